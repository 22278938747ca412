/*
 * Launcher callback that logs a message and then runs the given Runnable when asked to prepare
 * shutdown; exited ignores the exit value.
 */
package com.lf.commons.installer;

import com.install4j.api.launcher.ApplicationLauncher;
import com.lf.commons.core.CommonsCore;

import java.util.logging.Level;

class ShutdownCallback implements ApplicationLauncher.Callback {
  final Runnable shutdownHook;
  ShutdownCallback(Runnable aShutdownHook) {
    shutdownHook = aShutdownHook;
  }
  @Override
  public void exited(int exitValue) {
  }

  @Override
  public void prepareShutdown() {
    CommonsCore.logWithPrefix(Level.INFO,
        "Shutting down application");
    shutdownHook.run();
  }
}
