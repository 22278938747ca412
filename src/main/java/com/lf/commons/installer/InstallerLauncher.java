package com.lf.commons.installer;

import com.install4j.api.launcher.ApplicationLauncher;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Helpers to launch the installer for restart, uninstallation and update checks.
 *
 */
public final class InstallerLauncher {

  /**
   * System property naming the launcher module of the installer.
   */
  public static final String MODULE_NAME_PROPERTY = "exe4j.moduleName";

  /**
   * creates a no-op instance. always use static methods
   *
   * @throws java.lang.InstantiationException always when called at runtime
   */
  @Translations(entries = {
  })
  public InstallerLauncher() throws InstantiationException {
    // Bean builders may instantiate at design time; at runtime only the static methods are meant
    // to be used.
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  /**
   * Determine if the launchable module exists
   *
   * @return whether the installer can be launched generally
   */
  public static boolean isModuleLaunchable() {
    // When the property is unset the empty path names no file, so the checks below fail and
    // nothing is launched.
    String dModuleDesc = System.getProperty(MODULE_NAME_PROPERTY, "");
    File dModule = new File(dModuleDesc);
    if (Utils.isMacOs()) {
      /* here the module need not be an executable file, so only existence is checked */
      return dModule.exists();
    }
    // The exists() test is redundant after isFile(); the decisive extra test is executability.
    return dModule.isFile() && dModule.exists() && dModule.canExecute();
  }

  /**
   * Gets the file to launch to invoke the installer
   *
   * @return the launchable module
   */
  public static File getModuleFile() {
    String dModuleDesc = System.getProperty(MODULE_NAME_PROPERTY, "");
    File dModule = new File(dModuleDesc);
    if (dModule.isFile() && dModule.exists())
      return dModule;
    return null;
  }

  /**
   * Sets the maximum memory for the installer in its vmoptions file
   *
   * @param aMemMb the new max installer memory in MB
   * @return null on success, otherwise the file that could not be modified
   */
  public static File setMaxMemory(int aMemMb) {
    // Kept outside the try so that a path is still available for the return value after an
    // exception.
    File testFile = null;
    CommonsCore.logWithPrefix(Level.INFO,
        "Adjusting installer maximum memory to " + aMemMb + " MB");
    try {
      // Example: a module "/opt/app/tool.exe" gives "/opt/app/tool.vmoptions".
      String fileName = FileUtils.truncateAtLastDot(System.getProperty(MODULE_NAME_PROPERTY, "")) + ".vmoptions";
      testFile = new File(fileName);
      if (testFile.isFile() && testFile.exists() && testFile.canRead() && testFile.canWrite()) {
        File temp = new File(testFile + ".temp");
        // The original is renamed aside first and rewritten from the copy, so the temp file still
        // holds the old contents if writing fails.
        if (testFile.renameTo(temp)) {
          StringBuilder output = new StringBuilder(0);
          FileInputStream input = new FileInputStream(temp);
          InputStreamReader isr = new InputStreamReader(input, StandardCharsets.ISO_8859_1);
          LineNumberReader reader = new LineNumberReader(isr);
          String line;
          while ((line = reader.readLine()) != null) {
            // Only values in whole megabytes with an uppercase M are replaced. For example, with
            // 2048, "-Xmx512M" becomes "-Xmx2048M", while "-Xmx1g" is left as it is.
            output.append(line.replaceAll("(-Xmx[0-9]+M)", "-Xmx" + aMemMb + "M"));
            output.append(System.getProperty("line.separator", "\n"));
          }
          reader.close();
          input.close();
          FileOutputStream output1 = new FileOutputStream(testFile);
          // The result is written in the platform default charset, not the ISO-8859-1 used for
          // reading.
          OutputStreamWriter osw = new OutputStreamWriter(output1);
          osw.write(output.toString());
          osw.flush();
          osw.close();
          output1.close();
          temp.delete();
          temp.deleteOnExit();
          return null;
        } else {
          CommonsCore.logWithPrefix(Level.WARNING,
              "Sorry, installer file " + fileName + " could not be modified for new memory size");
          CommonsCore.logWithPrefix(Level.WARNING,
              "isfile=" + testFile.isFile() + ", exists=" + testFile.exists() + ", canread=" +
                  testFile.canRead() + ", canwrite=" + testFile.canWrite());
        }
      } else {
        CommonsCore.logWithPrefix(Level.WARNING,
            "Sorry, installer file " + fileName + " could not be modified for new memory size");
        CommonsCore.logWithPrefix(Level.WARNING,
            "isfile=" + testFile.isFile() + ", exists=" + testFile.exists() + ", canread=" +
                testFile.canRead() + ", canwrite=" + testFile.canWrite());
      }
    } catch (Exception e) {
      CommonsCore.logException(e);
    }
    // Never returns null after a failure. A placeholder file stands in when no path was
    // determined, so callers can treat any non-null result as failure.
    return testFile != null ? testFile : new File("?");
  }

  /**
   * restart the application
   *
   * @param applicationId the id of the application to restart
   * @param onShutdown the code to run before the application shuts down
   */
  public static void restartApplication(String applicationId, Runnable onShutdown) {
    // Does nothing, and logs nothing, when the installer module is absent, for example when
    // running outside an installed build.
    if (!isModuleLaunchable())
      return;
    CommonsCore.logWithPrefix(Level.INFO,
        "Initiating application restart (applicationId=" + applicationId + ")");
    launchWithShutdown(applicationId, onShutdown);
  }

  /**
   * uninstall the application
   *
   * @param applicationId the id of the application to uninstall
   * @param onShutdown the code to run before the application shuts down
   */
  public static void uninstallApplication(String applicationId, Runnable onShutdown) {
    if (!isModuleLaunchable())
      return;
    CommonsCore.logWithPrefix(Level.INFO,
        "Initiating application uninstallation (applicationId=" + applicationId + ")");
    launchWithShutdown(applicationId, onShutdown);
  }

  /**
   * check for updates using the embedded updater
   *
   * @param applicationId the id of the updater application
   * @param onShutdown the code to run before the application shuts down
   */
  public static void checkForUpdates(String applicationId, Runnable onShutdown) {
    if (!isModuleLaunchable())
      return;
    CommonsCore.logWithPrefix(Level.INFO,
        "Checking for installer updates (applicationId=" + applicationId + ")");
    launchWithShutdown(applicationId, onShutdown);
  }

  /**
   * launch the installer application with the given id
   *
   * @param applicationId the id of the application to launch
   * @param onShutdown the code to run before the application shuts down
   */
  private static void launchWithShutdown(String applicationId, Runnable onShutdown) {
    if (applicationId == null)
      throw new IllegalArgumentException("applicationId must be specified");
    if (onShutdown == null)
      throw new IllegalArgumentException("onShutdown must not be specified");
    try {
      // The caller blocks until the launched installer finishes; the callback lets it run the
      // shutdown code when asked to.
      ApplicationLauncher
          .launchApplication(applicationId, null, true,
              new ShutdownCallback(onShutdown));
    } catch (IOException e) {
      CommonsCore.logException(e);
    }
  }

  /**
   * prints a fixed set of vm options with some export options removed
   *
   * @param aArgs the command line arguments
   */
  public static void printVmOptions(String[] aArgs) {
    // The regex strips the Windows and Apple look-and-feel export lines together with their
    // trailing line break, leaving the rest in order.
    String dOut = "-Xmx512M\n--add-exports java.desktop/com.sun.java.swing.plaf.windows=ALL-UNNAMED\n--add-exports java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED\n--add-exports=java.desktop/com.apple.laf=ALL-UNNAMED\n-Dapple.laf.useScreenMenuBar=true\n-Dapple.laf.useNativeFileChooser=true".replaceAll("(--add-exports java.desktop/com.sun.java.swing.plaf.windows=ALL-UNNAMED(\\r\\n|\\n\\r|[\\r\\n])?|--add-exports=java.desktop/com.apple.laf=ALL-UNNAMED(\\r\\n|\\n\\r|[\\r\\n])?)", "");
    System.out.println(dOut);
  }

}
