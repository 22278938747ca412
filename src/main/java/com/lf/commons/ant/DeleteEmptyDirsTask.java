/*
 * Removes empty directories under a target directory and prints each attempt. The directory list
 * comes from FileUtils.collectDirectories and is processed from its end.
 */
package com.lf.commons.ant;

import com.lf.commons.io.FileUtils;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DeleteEmptyDirsTask extends Task
{
  private String targetDir = null;
  private boolean failOnError = false;

  public void setTargetDir(final String targetDir)
  {
    this.targetDir = targetDir;
  }

  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  public void execute()
  {
    File targetDir = new File(this.targetDir);

    // A relative path that does not exist as given is retried against the project's base
    // directory.
    if (!(targetDir.exists()) && !(targetDir.isAbsolute()))
    {
      targetDir = new File(super.getProject().getBaseDir(), this.targetDir);
    }

    if (((this.targetDir == null)
      || (this.targetDir.trim().isEmpty())
      || (!(targetDir.exists())))
      && this.failOnError)
    {
      throw new BuildException("Target dir " + this.targetDir + " is not valid", getLocation() );
    }

    try
    {
      final Vector dirList = new Vector(0);

      FileUtils.collectDirectories(dirList, targetDir);

      // When collectDirectories lists parents before children, walking backwards deletes a child
      // before its parent is checked. A parent emptied in this run is then removed too.
      for (int i = dirList.size() - 1; i >= 0; i--)
      {
        final File delDir = (File)dirList.elementAt(i);
        final File[] files = delDir.listFiles();

        // listFiles returns null for an entry that is not a readable directory, and such an entry
        // is skipped.
        if ((files != null) && (files.length == 0))
        {
          try
          {
            System.out.print("Deleting empty directory " + delDir + "... ");
            // A false return from delete is only reported as failed, even with failOnError set.
            if (!(delDir.delete()))
            {
              System.out.println("failed");
            }
            else
            {
              System.out.println("done");
            }
          }
          catch (final Exception e)
          {
            if (this.failOnError)
            {
              System.out.println("failed");
              throw new BuildException(e);
            }
            System.out.println("failed");
          }
        }
      }
    }
    catch (final Exception e)
    {
      if (this.failOnError)
      {
        throw new BuildException(e);
      }
    }
  }

}
