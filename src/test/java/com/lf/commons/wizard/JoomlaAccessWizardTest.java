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
    Files.writeString(dir.resolve("guarded.php"), "<?php\ndefined('_JEXEC') or die;\necho 1;\n");
    Files.writeString(dir.resolve("open.php"), "<?php\necho 2;\n");
    Gui.workspace();
    JPanel panel = Gui.ownerPanel();
    DockingManager manager = new DockingManager();
    Gui.edt(() -> {
      panel.add(manager);
      panel.revalidate();
    });

    Gui.whenShowing(JoomlaAccessWizard.class, w -> {
      FileSystemPanel files = w.pageSources.getFileSystemPanel();
      for (int i = 0; i < 100 && files.getCurrentFolder() == null; i++)
        Gui.pause(100);
      Gui.edt(() -> files.getPathField().setText(dir.toString()));
      Gui.edt(() -> w.getButtonFinish().doClick());
    });
    String[] status = new String[1];
    Gui.whenShowing(TaskDialog.class, d -> {
      for (int i = 0; i < 100 && !d.getButton(TaskDialog.BUTTON_CLOSE).isEnabled(); i++)
        Gui.pause(100);
      Gui.edt(() -> status[0] = d.getLabelMessage().getMessageText());
      Gui.edt(() -> d.getButton(TaskDialog.BUTTON_CLOSE).doClick());
    });
    JoomlaAccessWizard.checkDirectAccess((Frame) DialogUtils.getWindowParent(panel), manager);

    // only open.php lacks the guard
    assertTrue(status[0].contains("Found 1 file(s) with direct access"), status[0]);
  }
}
