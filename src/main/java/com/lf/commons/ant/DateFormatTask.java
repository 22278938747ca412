/*
 * Reads a date from one Ant property using one pattern and locale, and writes it, reformatted with
 * another pattern and locale, to a second property. The attribute checks, and the parse, format
 * and other errors, fail the build only when failOnError is set; otherwise errors are swallowed
 * and the run goes on with what it has.
 */
package com.lf.commons.ant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DateFormatTask extends Task
{
  private String fromProperty = null;
  private String fromPattern = null;
  private String fromLocale = null;
  private String toProperty = null;
  private String toPattern = null;
  private String toLocale = null;
  private boolean failOnError = false;

  public void setFromProperty(final String fromProperty)
  {
    this.fromProperty = fromProperty;
  }

  public void setFromPattern(final String fromPattern)
  {
    this.fromPattern = fromPattern;
  }

  public void setFromLocale(final String fromLocale)
  {
    this.fromLocale = fromLocale;
  }

  public void setToProperty(final String toProperty)
  {
    this.toProperty = toProperty;
  }

  public void setToPattern(final String toPattern)
  {
    this.toPattern = toPattern;
  }

  public void setToLocale(final String toLocale)
  {
    this.toLocale = toLocale;
  }

  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  public void execute()
  {
    // These checks run only with failOnError. Without it, a blank name or pattern reaches the code
    // below, and the exception it causes there is swallowed.
    if ( ((fromProperty == null) || (fromProperty.trim().isEmpty()))
      && failOnError )
    {
      throw new BuildException( "From property " + fromProperty + " is not valid",
        getLocation() );
    }

    if ( ((toProperty == null) || (toProperty.trim().isEmpty()))
      && failOnError )
    {
      throw new BuildException( "To property " + toProperty + " is not valid",
        getLocation() );
    }

    if ( ((fromPattern == null) || (fromPattern.trim().isEmpty()))
      && failOnError )
    {
      throw new BuildException( "From pattern " + fromPattern + " is not valid",
        getLocation() );
    }

    if ( ((toPattern == null) || (toPattern.trim().isEmpty()))
      && failOnError )
    {
      throw new BuildException( "To pattern " + toPattern + " is not valid",
        getLocation() );
    }

    try
    {
      Date _fromDate = null;

      try
      {
        // The locale string is used only as a language code, such as de, through the one-argument
        // Locale constructor; without it the default locale applies.
        if (fromLocale != null) {
          _fromDate = new SimpleDateFormat(fromPattern, new Locale(fromLocale)).parse(getProject().getProperty(fromProperty));
        } else {
          _fromDate = new SimpleDateFormat(fromPattern).parse(getProject().getProperty(fromProperty));
        }
      }
      catch (final Exception e)
      {
        // Without failOnError, a parse failure leaves _fromDate null and execution continues into
        // the formatting step.
        if (failOnError)
        {
          throw new BuildException("From date " + getProject().getProperty(fromProperty) + " could not be parsed", getLocation() );
        }
      }

      String _toDate = null;

      try
      {
        if (this.toLocale != null) {
          _toDate = new SimpleDateFormat(toPattern, new Locale(toLocale)).format(_fromDate);
        } else {
          _toDate = new SimpleDateFormat(toPattern).format(_fromDate);
        }
      }
      catch (final Exception e)
      {
        if (failOnError)
        {
          throw new BuildException("Original date " + _fromDate.toString() + " could not be formatted", getLocation() );
        }
      }

      // An already defined target property is never overwritten, in keeping with Ant properties
      // being set once.
      if (getProject().getProperty(toProperty) == null)
      {
        getProject().setProperty(toProperty, _toDate);
      }

    }
    catch (final Exception e)
    {
      if (failOnError)
      {
        // BuildExceptions raised above are also caught here and wrapped once more when failOnError
        // is set.
        throw new BuildException(e);
      }
    }
  }

}
