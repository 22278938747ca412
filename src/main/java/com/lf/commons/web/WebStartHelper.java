package com.lf.commons.web;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.io.FileUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Convenience methods for Web Start applications.
 */
public final class WebStartHelper {
  
  /**
   * Constructor.
   */
  @Translations(
    entries = {
    }
  )
  public WebStartHelper() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw (
        new InstantiationException(
          "Do not use this constructor!"
        )
      );
    }
  }
  
  /**
   * System property name for restartable Web Start applications.
   */
  public static final String RESTART_URL_PROPERTY = "com.lf.restart.url";
  
  /**
   * System property name for applications using custom locales.
   */
  public static final String LOCALES_PROPERTY = "com.lf.locales";
  
  /**
   * System property name for custom base URLs.
   */
  public static final String BASE_URL_PROPERTY = "com.lf.base.url";
  
  /**
   * System property name for deployment ID override.
   */
  public static final String DEPLOY_ID_PROPERTY = "com.lf.deploy.id";
  
  /**
   * Tests whether the Web Start application is restartable.
   * @return True if application can be restarted
   */
  public static boolean isRestartable() {
    // Both a non-blank restart URL and a running Web Start runtime are required.
    if (System.getProperty(RESTART_URL_PROPERTY, "").trim().isEmpty()) {
      return (false);
    }
    return (!System.getProperty("javawebstart.version", "").trim().isEmpty());
  }
  
  /**
   * Restarts a Web Start application.
   * @param fileName JWS executable file
   * @param codeBase JWS codeBase URL
   */
  public static void restartApplication(File fileName, String codeBase) {
    if (!isRestartable()) {
      return;
    }
    try {
      // The download is given at most 10 seconds; after that the restart proceeds whether or not
      // the file was refreshed.
      Thread thread = new Thread(
        new Runnable() {
          public void run() {
            try {
              FileUtils.downloadFile(
                codeBase, 
                fileName.toString()
              );
            } catch (Exception exception) {
              ;
            }
          }
        }, 
        "[commons] Restart URL Checker" 
      );
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      try {
        thread.join(10 * 1000);
      } catch (Exception thrownException) {
        ;
      }
    } catch (Exception thrownException) {
      ;
    }
    String logMsg = (
      "Restarting Web Start application " + 
      codeBase
    );
    CommonsCore.logMessage(
      Level.CONFIG, 
      logMsg
    );
    try {
      // Launches the local file only if it is a readable regular file; otherwise it opens the
      // codebase in a browser.
      if (fileName.exists() && fileName.isFile() && fileName.canRead()) { 
        Runtime.getRuntime().exec(
          new String[] {
            "javaws", 
            fileName.toString()
          }
        );
      } else {
        Utils.browseUrl(codeBase);
      }
    } catch (Exception thrownException) {
      thrownException.printStackTrace();
    }
  }
  
  /**
   * Gets a list of locales to use for a custom locale set.
   * This method parses the {@link #LOCALES_PROPERTY} property.
   * @return Vector of LocaleId objects, or null if no properties to parse
   */
  public static Vector parseLocales() {
    Vector localeList = null;
    String localeText = System.getProperty(LOCALES_PROPERTY);
    if (localeText != null) {
      localeList = new Vector(0);
      // Tokens are split on spaces only; unparsable tokens are dropped, so a set property can
      // still yield an empty list.
      StringTokenizer st = new StringTokenizer(localeText, " ");
      while (st.hasMoreTokens()) {
        try {
          localeList.addElement(
            LocaleId.parse(
              st.nextToken()
            )
          );
        } catch (Exception thrownException) {
          ;
        }
      }
    }
    return (localeList);
  }
  
  /**
   * Launches a Web Start application using JAWS.
   * @param targetFile Optional target argument to launch
   */
  public static void launchWebStart(String targetFile) {
    try {
      // The array exec form keeps a target containing spaces as a single argument.
      String[] arguments = (
        targetFile == null
        ?
        new String[] {"javaws"}
        :
        new String[] {"javaws", targetFile}
      );
      Runtime.getRuntime().exec(
        arguments
      );
    } catch (Exception thrownException) {
      thrownException.printStackTrace();
    }
  }

}
