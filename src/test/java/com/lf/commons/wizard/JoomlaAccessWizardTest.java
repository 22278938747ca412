package com.lf.commons.wizard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.Gui;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.filesystem.FileSystemPanel;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Joomla! direct-access check: the chosen directory's PHP files are checked for the _JEXEC
 * guard, and those without it are reported.
 */
class JoomlaAccessWizardTest {

  @Test
  void phpFilesWithoutGuardAreReported(@TempDir Path dir) throws Exception {
    // Only this file has the _JEXEC guard; open.php lacks it and is the one to be reported.
    Files.writeString(dir.resolve("guarded.php"), "<?php\ndefined('_JEXEC') or die;\necho 1;\n");
    Files.writeString(dir.resolve("open.php"), "<?php\necho 2;\n");
    Gui.workspace();
    JPanel panel = Gui.ownerPanel();
    DockingManager manager = new DockingManager();
    Gui.edt(() -> {
      panel.add(manager);
      panel.revalidate();
    });

    // The scripts are registered before the call below, so they act on the dialogs that call
    // opens.
    Gui.Script wizard = Gui.whenShowing(JoomlaAccessWizard.class, w -> {
      FileSystemPanel files = w.pageSources.getFileSystemPanel();
      // The path is typed only once the panel shows a folder.
      Gui.await("the wizard's current folder", files::getCurrentFolder);
      Gui.edt(() -> files.getPathField().setText(dir.toString()));
      // the page enables Finish from its own thread once it has taken the typed path
      Gui.click(w.getButtonFinish(), "Finish with the typed path");
    });
    String[] status = new String[1];
    Gui.Script task = Gui.whenShowing(TaskDialog.class, d -> {
      JButton close = d.getButton(TaskDialog.BUTTON_CLOSE);
      // The message is final once Close is enabled, so it is read only after that.
      Gui.await("the task ended (Close enabled)", close::isEnabled);
      Gui.edt(() -> status[0] = d.getLabelMessage().getMessageText());
      Gui.click(close, "Close");
    });
    JoomlaAccessWizard.checkDirectAccess((Frame) DialogUtils.getWindowParent(panel), manager);
    wizard.done();
    task.done();

    // only open.php lacks the guard
    assertTrue(status[0].contains("Found 1 file(s) with direct access"), status[0]);
  }
}
