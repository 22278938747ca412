/*
 * Registers an energy unit whose stored standby command touches a marker file, and places a status
 * bar on the owner panel. performAutoOff runs with its confirmation dialog answered by a script.
 * Yes makes it return false, and the marker appears. Cancel makes it return true, and no marker
 * exists half a second later.
 */
package com.lf.commons.dialog.options;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config2.Workspace;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.Gui;
import com.lf.commons.ui.StatusBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The auto-off step of the status bar: after the countdown the stored command runs, unless the
 * user cancels.
 */
class EnergyUnitTest {

  @TempDir
  Path dir;

  StatusBar statusBarWithStandby(File marker) {
    Workspace ws = Gui.workspace();
    ws.registerUnit("energy", new EnergyUnit());
    // The marker name contains a space, so the path is quoted to stay a single argument of touch.
    EnergyUnit.storeDefaultValues("energy", ws.getConfiguration(), "touch '" + marker + "'", "", "", "");
    JPanel panel = Gui.ownerPanel();
    StatusBar[] bar = new StatusBar[1];
    Gui.edt(() -> {
      bar[0] = new StatusBar();
      panel.add(bar[0]);
      panel.revalidate();
    });
    return bar[0];
  }

  @Test
  void standbyCommandRunsAfterConfirmation() throws Exception {
    File marker = new File(dir.toFile(), "in standby");
    StatusBar bar = statusBarWithStandby(marker);
    Gui.Script script = Gui.whenShowing(ChoiceDialog.class, d -> Gui.click(Gui.named(d.getContentPane(), JButton.class, "BUTTON_YES"), "Yes"));
    assertFalse(EnergyUnit.performAutoOff("standby", bar));
    script.done();
    // The command runs apart from the call, so the test polls for the marker instead of checking
    // it at once.
    Gui.waitFor("the standby command run", marker::exists);
  }

  @Test
  void cancelledCountdownRunsNothing() throws Exception {
    File marker = new File(dir.toFile(), "cancelled");
    StatusBar bar = statusBarWithStandby(marker);
    Gui.Script script = Gui.whenShowing(ChoiceDialog.class, d -> Gui.click(Gui.named(d.getContentPane(), JButton.class, "BUTTON_CANCEL"), "Cancel"));
    assertTrue(EnergyUnit.performAutoOff("standby", bar));
    script.done();
    Thread.sleep(500);
    assertFalse(Files.exists(marker.toPath()));
  }
}
