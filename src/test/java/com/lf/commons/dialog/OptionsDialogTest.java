/*
 * Drives the preferences dialog with two option units whose defaults are first written to the
 * workspace configuration. While the dialog shows, a script reads the stored standby command and
 * edits it. It then picks a fixed start directory that does not exist and presses OK, which must
 * leave the dialog open. Next it enters the temp directory and presses OK again. After execute
 * returns OK, the stored values are read back from the same configuration through the units'
 * static getters.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.dialog.options.EnergyUnit;
import com.lf.commons.dialog.options.FileSystemWindowUnit;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Preferences: units show the values kept in the workspace, OK stores the edited ones and an
 * invalid entry keeps the dialog open.
 */
class OptionsDialogTest {

  @Test
  void okStoresEditedValuesAndRefusesInvalidDirectory() {
    Workspace ws = Gui.workspace();
    Configuration cfg = ws.getConfiguration();
    EnergyUnit.storeDefaultValues("energy", cfg, "standby-cmd", "", "", "");
    FileSystemWindowUnit.storeDefaultValues("fs", cfg, FileSystemWindowUnit.MODE_HOME, "");

    OptionsDialog dialog = new OptionsDialog((Frame) DialogUtils.getWindowParent(Gui.ownerPanel()), ws);
    EnergyUnit energy = new EnergyUnit();
    FileSystemWindowUnit fs = new FileSystemWindowUnit();
    dialog.addUnit("energy", energy, null);
    dialog.addUnit("fs", fs, null);

    // Collects what the script observes, in order: the standby text before it is edited, then
    // whether the dialog still shows after the first OK.
    List<Object> seen = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(OptionsDialog.class, d -> {
      Gui.edt(() -> d.setSelectedUnit("energy"));
      Gui.edt(() -> {
        JTextField standby = Gui.named(energy, JTextField.class, "textFieldStandby_I18N");
        seen.add(standby.getText());
        standby.setText("systemctl suspend");
      });
      Gui.edt(() -> d.setSelectedUnit("fs"));
      Gui.edt(() -> {
        Gui.named(fs, JRadioButton.class, "radioButtonFixed_I18N").setSelected(true);
        Gui.named(fs, JTextField.class, "textFieldFixed_I18N").setText("/no/such/dir");
      });
      JButton ok = Gui.named(d.getContentPane(), JButton.class, "buttonOK_I18N");
      // With "/no/such/dir" in fixed mode this OK is refused, so the dialog stays showing for the
      // second attempt with a directory that exists.
      Gui.click(ok, "OK");
      Gui.edt(() -> {
        seen.add(d.isShowing());
        Gui.named(fs, JTextField.class, "textFieldFixed_I18N").setText(System.getProperty("java.io.tmpdir"));
      });
      Gui.click(ok, "OK");
    });

    assertEquals(OptionsDialog.BUTTON_OK, dialog.execute());
    script.done();
    assertEquals("standby-cmd", seen.get(0));
    assertTrue((Boolean) seen.get(1));
    assertEquals("systemctl suspend", EnergyUnit.getStandbyCommand(ws.findOptionUnitId(EnergyUnit.class), cfg, null));
    assertEquals(FileSystemWindowUnit.MODE_FIXED, FileSystemWindowUnit.getInitialDirectoryMode("fs", cfg, 0));
    assertEquals(System.getProperty("java.io.tmpdir"), FileSystemWindowUnit.getInitialDirectory("fs", cfg, null));
  }
}
