/*
 * Stores a file's size in an Ant property that is not yet defined, formatted with a pattern, a
 * locale and an optional unit. The attribute checks fail the build only with failOnError, except
 * an unknown unit, which always fails.
 */
package com.lf.commons.ant;

import com.lf.commons.util.Utils;

import java.io.File;
import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class FileSizeTask extends Task
{
 private String		property = null;
 private String		file = null;
 private String		displayPattern = null;
 private String		unit = null;
 private String		locale = null;

 private boolean	failOnError = false;

 public void setProperty(final String property)
 {
  this.property = property;
 }

 public void setFile(final String file)
 {
  this.file = file;
 }

 public void setDisplayPattern(final String displayPattern)
 {
  this.displayPattern = displayPattern;
 }

 public void setUnit(final String unit)
 {
  this.unit = unit;
 }

 public void setLocale(final String locale)
 {
  this.locale = locale;
 }

 public void setFailOnError(final boolean failOnError)
 {
  this.failOnError = failOnError;
 }

 @Override
 public void execute()
 {
  if( ((property == null) || (property.trim().isEmpty())) && failOnError)
  {
   throw new BuildException( "Property " + this.property + " is not valid", getLocation() );
  }

  // A missing file attribute is resolved as an empty path and rejected by the file checks below.
  File _file = new File(this.file == null ? "" : this.file);

  // A relative name that does not exist as given is retried against the project's base directory.
  if ((this.file != null) && (!_file.exists()) && (!_file.isAbsolute()))
  {
   _file = new File(super.getProject().getBaseDir(), this.file);
  }

  if (((this.file == null) || (this.file.trim().isEmpty()) || (!_file.exists())) && failOnError)
  {
   throw new BuildException( "Target file " + this.file + " is not valid", getLocation() );
  }

  // Unit names are matched ignoring case, and BY means the raw byte count. This check throws
  // whether or not failOnError is set.
  if ((unit != null) && (!(this.unit.equalsIgnoreCase("BY") || this.unit.equalsIgnoreCase("KB") || this.unit.equalsIgnoreCase("MB") || this.unit.equalsIgnoreCase("GB") || this.unit.equalsIgnoreCase("TB"))))
  {
   throw new BuildException( "File size unit " + this.unit + " is not valid", getLocation() );
  }

  try
  {
   // The defaults, pattern # and language en, are written into the fields, so a reused task
   // instance keeps them.
   if (this.displayPattern == null)
   {
    displayPattern = "#";
   }

   if (this.locale == null)
   {
    this.locale = "en";
   }

   // An existing property is left untouched, and the size is then not formatted at all.
   if (getProject().getProperty(this.property) == null)
   {
    try
    {
     final Locale l = new Locale(this.locale);

     String _size = null;

     // The KB to TB cases leave the scaling to Utils; with no unit, Utils.formatSize chooses how
     // the size is shown.
     if (this.unit != null)
     {
      if (this.unit.equalsIgnoreCase("BY"))
      {
       // File.length returns 0 for a missing file, so without failOnError a missing file yields a
       // formatted zero.
       _size = Utils.formatWithPattern(_file.length(), this.displayPattern, l);
      }
      else if (this.unit.equalsIgnoreCase("KB"))
      {
       _size = Utils.formatKilobytes(_file.length(), this.displayPattern, l);
      }
      else if (this.unit.equalsIgnoreCase("MB"))
      {
       _size = Utils.formatMegabytes(_file.length(), this.displayPattern, l);
      }
      else if (this.unit.equalsIgnoreCase("GB"))
      {
       _size = Utils.formatGigabytes(_file.length(), this.displayPattern, l);
      }
      else if (this.unit.equalsIgnoreCase("TB"))
      {
       _size = Utils.formatTerabytes(_file.length(), this.displayPattern, l);
      }
     }
     else
     {
      _size = Utils.formatSize(_file.length(), this.displayPattern, l);
     }

     getProject().setProperty(property, _size);
    }
    catch (final Exception e)
    {
     // Any failure in this block is reported as an invalid pattern, whatever its cause.
     if (failOnError)
     {
      throw new BuildException("Invalid pattern " + this.displayPattern, getLocation() );
     }
    }
   }

  }
  catch (final Exception e)
  {
   if (failOnError)
   {
    throw new BuildException(e);
   }
  }
 }

}
