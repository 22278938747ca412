/*
 * Two tests drive the support data dialog with two file attachments written to a temporary
 * directory. The first unticks the check box named after trace.txt and saves. It then expects
 * execute to return Save, with the one message and only notes.txt selected. The second opens the
 * preview through Add message, counts its attachment tabs before and after unticking trace.txt,
 * and cancels.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.io.ds.FileDataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The support data bundle: the user picks the items to send and saves them.
 */
class SupportDataDialogTest {

  @Test
  void savedBundleHoldsOnlyTheTickedItems(@TempDir Path dir) throws Exception {
    Gui.workspace();
    // Files.writeString returns the path it wrote, so each file exists with content before it is
    // attached.
    File notes = Files.writeString(dir.resolve("notes.txt"), "details").toFile();
    File trace = Files.writeString(dir.resolve("trace.txt"), "stack").toFile();
    SupportDataDialog dialog = SupportDataDialog.createDefaultDialog(Gui.ownerPanel(), null, "Support data");
    dialog.addMessage(SupportDataDialog.createErrorMessage("Error", "Connection refused"));
    dialog.addAttachment(new FileDataSource(null, notes, 1));
    dialog.addAttachment(new FileDataSource(null, trace, 1));

    Gui.Script script = Gui.whenShowing(SupportDataDialog.class, d -> {
      // The attachment check boxes are looked up by file name, which is how the script finds the
      // one to untick.
      Gui.edt(() -> Gui.named(d.getContentPane(), JCheckBox.class, "trace.txt").setSelected(false));
      Gui.click(Gui.named(d.getContentPane(), JButton.class, "buttonSave_I18N"), "Save");
    });
    assertEquals(SupportDataDialog.BUTTON_SAVE, dialog.execute());
    script.done();
    assertEquals(1, dialog.getSelectedMessages().length);
    assertEquals(1, dialog.getSelectedAttachments().length);
    // Comparing the File shows that the one remaining attachment is notes.txt and not trace.txt.
    assertEquals(notes, dialog.getSelectedAttachments()[0].getFile());
  }

  @Test
  void previewOpenedByAddMessageFollowsUntickedItems(@TempDir Path dir) throws Exception {
    Gui.workspace();
    File notes = Files.writeString(dir.resolve("notes.txt"), "details").toFile();
    File trace = Files.writeString(dir.resolve("trace.txt"), "stack").toFile();
    SupportDataDialog dialog = SupportDataDialog.createDefaultDialog(Gui.ownerPanel(), null, "Support data");
    dialog.addAttachment(new FileDataSource(null, notes, 1));
    dialog.addAttachment(new FileDataSource(null, trace, 1));

    List<Integer> previewed = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(SupportDataDialog.class, d -> {
      Gui.click(Gui.named(d.getContentPane(), JButton.class, "buttonMessage_I18N"), "Add message");
      Gui.edt(() -> previewed.add(d.viewer.getAttachmentsTabbedPane().getTabCount()));
      Gui.edt(() -> Gui.named(d.getContentPane(), JCheckBox.class, "trace.txt").setSelected(false));
      Gui.edt(() -> previewed.add(d.viewer.getAttachmentsTabbedPane().getTabCount()));
      Gui.click(Gui.named(d.getContentPane(), JButton.class, "buttonCancel_I18N"), "Cancel");
    });
    dialog.execute();
    script.done();
    // Expecting 2 and then 1 shows that the preview that is already open follows the selection
    // instead of keeping what it was built with.
    assertEquals(List.of(2, 1), previewed, "attachments in the preview before and after unticking trace.txt");
  }
}
