/*
 * Opens a file with the application the desktop associates with it, through java.awt.Desktop.
 */
package com.lf.commons.ant;

import java.awt.Desktop;
import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class OpenFileTask extends Task
{
  private File file = null;

  private boolean failOnError = false;

  public void setFile(final String file)
  {
    this.file = new File(file);
  }

  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  public void execute()
  {
    // Where the desktop API is unsupported, for example on a headless system, the task does
    // nothing, whatever failOnError says.
    if (Desktop.isDesktopSupported())
    {
      try
      {
        Desktop.getDesktop().open(this.file);
      }
      catch (final Exception e)
      {
        if (this.failOnError)
        {
          throw new BuildException("File " + this.file + " could not be opened", getLocation() );
        }
      }
    }
  }

}
