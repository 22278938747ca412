/*
 * Lists the .jar files found directly inside named directories under a base directory and stores
 * the list in an Ant property that is not yet defined. The mode sets the format: relative joins
 * dir\name entries with colons, and absolute joins /dir/name entries with vertical bars. The
 * checks fail the build only with failOnError.
 */
package com.lf.commons.ant;

import com.lf.commons.io.FileUtils;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class JarPathTask extends Task
{
  private String baseDir = null;
  private String jarDirs = null;
  private String mode = null;
  private String property = null;

  private boolean failOnError = false;

  public void setBaseDir(final String baseDir)
  {
    this.baseDir = baseDir;
  }

  public void setJarDirs(final String jarDirs)
  {
    this.jarDirs = jarDirs;
  }

  public void setMode(final String mode)
  {
    this.mode = mode;
  }

  public void setProperty(final String property)
  {
    this.property = property;
  }

  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  public void execute()
  {
    if ( ((mode == null)
      || (!(mode.equals("relative") || mode.equals("absolute"))))
      && failOnError )
    {
      throw new BuildException( "Mode " + mode + " is not valid",
        getLocation() );
    }

    if ( ((property == null) || (property.trim().isEmpty()))
      && failOnError )
    {
      throw new BuildException( "Property " + property + " is not valid",
        getLocation() );
    }

    try
    {
      File basedirDir = new File(baseDir);

      // A base directory not found as given is looked up under the user.dir system property; if
      // that also fails, it becomes null.
      if ((!basedirDir.isDirectory() || !basedirDir.exists()))
      {
        basedirDir = new File(System.getProperty("user.dir") + File.separator + baseDir);

        if ((!basedirDir.isDirectory() || !basedirDir.exists()))
        {
          basedirDir = null;
        }
      }

      if ((basedirDir == null) && failOnError)
      {
        throw new BuildException("Basedir " + baseDir + " is not valid", getLocation() );
      }

      File[] jardirDirs = null;

      if (jarDirs != null)
      {
        // jarDirs is a space-separated list of names under the base directory. If any one of them
        // is not an existing directory, the whole list is dropped and no entries are produced.
        final StringTokenizer st = new StringTokenizer(jarDirs, " ");

        jardirDirs = new File[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); i++)
        {
          jardirDirs[i] = new File(basedirDir + File.separator + st.nextToken());

          if ((!jardirDirs[i].isDirectory() || !jardirDirs[i].exists()))
          {
            jardirDirs = null;
            break;
          }
        }
      }

      if (((jardirDirs == null) || (jardirDirs.length == 0)) && this.failOnError)
      {
        throw new BuildException("Jardirs " + this.jarDirs + " is not valid", getLocation() );
      }

      StringBuilder pathSep = new StringBuilder();

      if (jardirDirs != null)
      {
        if (mode.equals("relative"))
        {
          for (final File dir : jardirDirs)
          {
            // Only the directory's last name component goes into each entry, so a token such as
            // sub/lib yields entries that start with lib.
            final String _dir = dir.getName();

            for (final File file : FileUtils.listFilesSafe(dir))
            {
              // The extension test ignores case, so X.JAR counts as well; files appear in the
              // order listFilesSafe returns them.
              if (file.getName().toLowerCase().endsWith(".jar"))
              {
                if (pathSep.length() == 0)
                {
                  // For example, jarDirs lib ext, with a.jar and b.jar in lib and c.jar in ext,
                  // gives lib\a.jar:lib\b.jar:ext\c.jar.
                  pathSep = new StringBuilder(_dir + "\\" + file.getName());
                }
                else
                {
                  pathSep.append(':').append(_dir).append('\\').append(file.getName());
                }
              }
            }
          }

        } else if (mode.equals("absolute"))
        {
          for (final File dir : jardirDirs)
          {
            final String _dir = dir.getName();

            for (final File file : FileUtils.listFilesSafe(dir))
            {
              if (file.getName().toLowerCase().endsWith(".jar"))
              {
                if (pathSep.length() == 0)
                {
                  // The same inputs give /lib/a.jar|/lib/b.jar|/ext/c.jar in this mode.
                  pathSep = new StringBuilder("/" + _dir + "/" + file.getName());
                }
                else
                {
                  pathSep.append("|/").append(_dir).append('/').append(file.getName());
                }
              }
            }
          }
        }
      }

      // An existing property wins; when no jars are found, the property is set to an empty string.
      if (getProject().getProperty(property) == null)
      {
        getProject().setProperty(property, pathSep.toString());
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
