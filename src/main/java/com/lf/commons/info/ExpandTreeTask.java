/*
 * Runnable that hands the stored entries to JarInfoPanel.showEntries for the panel's entry tree,
 * expanding them only when the context property reads exactly "true".
 */
package com.lf.commons.info;

import java.util.Vector;

/**
 * Task to show the JAR entries tree, expanded if so configured
 */
class ExpandTreeTask implements Runnable {

  private final Vector entries;

  private final JarInfoPanel installer;

  ExpandTreeTask(JarInfoPanel aInstaller, Vector aEntries) {
    installer = aInstaller;
    entries = aEntries;
  }

  @Override
  public void run() {
    // A missing key falls back to "false", so the tree stays collapsed.
    boolean dRead = installer.context.properties.getProperty(
        "JAVAINFO_ENTRIES_EXPAND_TREE", "false").equals(
        "true");
    JarInfoPanel.showEntries(installer, installer.entryTree, entries, dRead);
  }
}
