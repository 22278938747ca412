/*
 * Runnable that lets the user pick a target directory and extracts the owner's JAR into it through
 * the panel's extractJar. Each outcome is shown as a status bar message for 10000 ms. The owner
 * supplies the panel, resource bundle and JAR path through static accessors on JarExtractAction. A
 * directory that does not exist is created, while an existing one needs confirmation before
 * extraction goes ahead.
 */
package com.lf.commons.info;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Task to extract the contents of a JAR into a chosen directory
 */
class JarExtractTask implements Runnable {

  private final JarExtractAction owner;

  JarExtractTask(JarExtractAction aOwner) {
    owner = aOwner;
  }

  @Override
  public void run() {
    JFileChooser dChooser = new JFileChooser();
    dChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    dChooser.setMultiSelectionEnabled(false);
    dChooser.setDialogTitle(JarExtractAction.getBundle(owner).getString("JarInfo.chooser.title"));
    Dimension dSize = dChooser.getSize();
    // The chooser's current size is passed so the location is computed from the panel and the
    // dialog's dimensions.
    dChooser.setLocation(JarInfoPanel.getCenteredLocation(JarExtractAction.getPanel(owner), dSize.width, dSize.height));
    if (dChooser.showSaveDialog(JarExtractAction.getPanel(owner)) == JFileChooser.APPROVE_OPTION) {
      File dDirectory = dChooser.getSelectedFile();
      try {
        if (!dDirectory.exists()) {
          // The result of mkdir is not checked here; the exists() test below catches a failed
          // creation.
          dDirectory.mkdir();
        } else {
          String[] dOptions = {JarExtractAction.getBundle(owner).getString("JarInfo.override.ok"), JarExtractAction
              .getBundle(owner).getString("JarInfo.override.cancel")};
          // The cancel label is the initial choice, so only answer 0 continues. Closing the dialog
          // returns -1, which also counts as cancel.
          int dAnswer = JOptionPane.showOptionDialog(JarExtractAction.getPanel(owner), JarExtractAction.getBundle(owner)
              .getString("JarInfo.override.msg"), JarExtractAction.getBundle(owner).getString(
              "JarInfo.override.title"), -1, JOptionPane.WARNING_MESSAGE, null,
              dOptions, dOptions[1]);
          if (dAnswer != 0) {
            JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
                "JarInfo.extract.cancelled"), null, 10000);
            return;
          }
        }

        // This check runs again because mkdir may have failed. extractJar's boolean result selects
        // a success status flagged TRUE or an error status flagged FALSE.
        if (dDirectory.exists()) {
          if (JarExtractAction.getPanel(owner).extractJar(new File(JarExtractAction.getJarPath(owner)),
              dDirectory, JarExtractAction.getBundle(owner))) {
            JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
                "JarInfo.extract.success"), Boolean.TRUE, 10000);
          } else {
            JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
                "JarInfo.extract.error"), Boolean.FALSE, 10000);
          }
        } else {
          // Reached only when the directory still does not exist after the attempt to create it.
          JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
              "JarInfo.extract.nodir"), Boolean.FALSE, 10000);
        }
      } catch (Exception dError) {
        // Any exception from creating the directory, the dialog or the extraction ends in the same
        // generic error status.
        JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
            "JarInfo.extract.error"), Boolean.FALSE, 10000);
      }
    } else {
      // The chooser was closed without approval, and this shows the same null-flagged cancel
      // status as declining the overwrite.
      JarInfoPanel.showStatus(JarInfoPanel.getStatusBar(JarExtractAction.getPanel(owner)), JarExtractAction.getBundle(owner).getString(
          "JarInfo.extract.cancelled"), null, 10000);
    }
  }
}
