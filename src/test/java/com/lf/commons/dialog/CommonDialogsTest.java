/*
 * Drives each common dialog from a Gui.whenShowing script thread while the test thread blocks in
 * execute(), which returns once the script clicks a button or closes the window. Scripts read
 * Swing state through Gui.edt and record it in lists, which the test thread asserts after
 * Script.done has joined the script. The owner panel from setUp is the parent of most dialogs.
 * Each test checks the return code and then what the dialog exposes afterwards.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.db.DBUtils;
import com.lf.commons.tasks.BackgroundTask;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Message boxes, text input and the login and set-passphrase prompts, driven as a user would.
 */
class CommonDialogsTest {

  /**
   * Set once before all tests and shared as the parent of the dialogs; its frame stays shown for
   * the whole class.
   */
  static JPanel owner;

  @BeforeAll
  static void setUp() {
    // Installs a fresh workspace on the core before the owner frame is shown, so every dialog in
    // this class runs against it.
    Gui.workspace();
    owner = Gui.ownerPanel();
  }

  @Test
  void questionBoxReturnsIndexOfPressedButton() {
    ChoiceDialog dialog = ChoiceDialog.createAskingDialog(owner);
    dialog.setMessageText("Delete it?");
    JButton yes = dialog.addButton(ChoiceDialog.BUTTON_YES);
    JButton no = dialog.addButton(ChoiceDialog.BUTTON_NO);
    // The script starts before execute() because execute() blocks the test thread until the dialog
    // ends; No is the second button added, so pressing it gives index 1.
    Gui.Script script = Gui.whenShowing(ChoiceDialog.class, d -> Gui.click(no, "No"));
    assertEquals(1, dialog.execute());
    script.done();
    assertFalse(dialog.isShowing());
    // Yes was never pressed, but it must still carry a non-empty label.
    assertTrue(yes.getText().length() > 0);
  }

  @Test
  void messageBoxForComponentOutsideAnyWindowShows() {
    // This panel is not inside any window, yet the dialog must still show and return 0 for its
    // only button.
    ChoiceDialog dialog = ChoiceDialog.createInfoDialog(new JPanel());
    JButton ok = dialog.addButton(ChoiceDialog.BUTTON_OK);
    Gui.Script script = Gui.whenShowing(ChoiceDialog.class, d -> Gui.click(ok, "OK"));
    assertEquals(0, dialog.execute());
    script.done();
  }

  @Test
  void questionBoxClosedWhenShownAgainReturnsMinusOne() {
    ChoiceDialog dialog = ChoiceDialog.createAskingDialog(owner);
    dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    JButton retry = dialog.addButton(ChoiceDialog.BUTTON_RETRY);
    dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
    Gui.Script script = Gui.whenShowing(ChoiceDialog.class, d -> Gui.click(retry, "Retry"));
    assertEquals(0, dialog.execute());
    script.done();
    // The same dialog is shown a second time and ended by a WINDOW_CLOSING event instead of a
    // button, which must give -1, not the 0 left over from the first run.
    script = Gui.whenShowing(ChoiceDialog.class,
        d -> Gui.edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING))));
    assertEquals(-1, dialog.execute(), "the result of closing the dialog shown again");
    script.done();
  }

  @Test
  void inputDialogRefusesEmptyTextAndReturnsTyped() {
    InputDialog dialog = InputDialog.createDefaultDialog(owner, null, "Name", "Enter a name");
    List<Boolean> okEnabled = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(InputDialog.class, d -> {
      JTextField field = Gui.named(d.getContentPane(), JTextField.class, "textFieldInput");
      // OK is read before and after typing: disabled while the field is empty, enabled once it
      // holds text, so the list becomes false then true.
      Gui.edt(() -> okEnabled.add(d.getButtonOK().isEnabled()));
      Gui.edt(() -> field.setText("first"));
      Gui.edt(() -> okEnabled.add(d.getButtonOK().isEnabled()));
      Gui.click(d.getButtonOK(), "OK");
    });
    assertEquals(InputDialog.BUTTON_OK, dialog.execute());
    script.done();
    assertEquals(List.of(false, true), okEnabled);
    assertEquals("first", dialog.getInput());
  }

  @Test
  void customDialogWrapsAComponentWithOkAndCancel() {
    JTextField field = new JTextField("inside");
    CustomDialog dialog = CustomDialog.createDialog(owner, "Title", "Border", "Hint", field);
    List<Boolean> shown = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(CustomDialog.class, d -> {
      // Recorded while the dialog shows, to prove the wrapped field is part of the shown dialog.
      Gui.edt(() -> shown.add(field.isShowing()));
      Gui.click(dialog.getButtonOK(), "OK");
    });
    assertEquals(CustomDialog.BUTTON_OK, dialog.execute());
    script.done();
    assertEquals(List.of(true), shown);
  }

  @Test
  void newTemplateNameMustDifferFromBaseTemplates() {
    NewTemplateDialog dialog = NewTemplateDialog.createDefaultDialog(owner, "New template", "Name");
    // The second argument, letter, is what getBaseTemplate must give back after OK.
    dialog.setTemplates(new String[] {"invoice", "letter"}, "letter");
    List<Boolean> okEnabled = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(NewTemplateDialog.class, d -> {
      JTextField field = Gui.named(d.getContentPane(), JTextField.class, "textFieldInput");
      JButton ok = Gui.named(d.getContentPane(), JButton.class, "buttonOK_I18N");
      // A name equal to a base template keeps OK disabled; a different name enables it, giving
      // false then true.
      Gui.edt(() -> field.setText("letter"));
      Gui.edt(() -> okEnabled.add(ok.isEnabled()));
      Gui.edt(() -> field.setText("my letter"));
      Gui.edt(() -> okEnabled.add(ok.isEnabled()));
      Gui.click(ok, "OK");
    });
    assertEquals(NewTemplateDialog.BUTTON_OK, dialog.execute());
    script.done();
    assertEquals(List.of(false, true), okEnabled);
    assertEquals("my letter", dialog.getTemplateName());
    assertEquals("letter", dialog.getBaseTemplate());
  }

  @Test
  void taskDialogShowsTheLastOutputOnceTheTaskEnded() {
    // The task is marked COMPLETED with one output line before the dialog exists, so the dialog is
    // handed a task that has already ended.
    BackgroundTask task = new BackgroundTask(() -> { }, "Copy", null, "Copying files", Thread.NORM_PRIORITY, true, false,
                                             0, false, null, false, true, true, false, null, true);
    task.printOutput("42 files copied");
    task.setStatus(BackgroundTask.COMPLETED);
    TaskDialog dialog = TaskDialog.createDefaultDialog(owner, new ImageIcon(new BufferedImage(16, 16,
                                                       BufferedImage.TYPE_INT_ARGB)), "Copy", "Copying files");
    dialog.setTask(task);
    List<Object> seen = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(TaskDialog.class, d -> {
      JButton close = d.getButton(TaskDialog.BUTTON_CLOSE);
      // Close is disabled until updateFinal runs; afterwards it is enabled and the message label
      // holds the last printed output, giving false, true and that text.
      Gui.edt(() -> seen.add(close.isEnabled()));
      Gui.edt(d::updateFinal);
      Gui.edt(() -> {
        seen.add(close.isEnabled());
        seen.add(d.getLabelMessage().getMessageText());
      });
      Gui.click(close, "Close");
    });
    assertEquals(TaskDialog.BUTTON_CLOSE, dialog.execute());
    script.done();
    assertEquals(List.of(false, true, "42 files copied"), seen);
  }

  @Test
  void loginDialogNeedsPasswordAndReturnsUserAndPassword() {
    // Only the user is preset, so OK stays disabled until a password is typed.
    LoginDialog dialog = DBUtils.createDatabaseLoginDialog(owner, "Login", false, true, true, "Remember", true, null);
    dialog.setUser("scott");
    List<Boolean> okEnabled = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(LoginDialog.class, d -> {
      JButton ok = Gui.named(d.getContentPane(), JButton.class, "buttonOK_I18N");
      Gui.edt(() -> okEnabled.add(ok.isEnabled()));
      Gui.edt(() -> Gui.named(d.getContentPane(), JPasswordField.class, "passwordField").setText("tiger"));
      Gui.edt(() -> okEnabled.add(ok.isEnabled()));
      Gui.click(ok, "OK");
    });
    // This dialog reports a confirmed login as the plain value 1.
    assertEquals(1, dialog.execute());
    script.done();
    assertEquals(List.of(false, true), okEnabled);
    assertEquals("scott", dialog.getUser());
    assertEquals("tiger", dialog.getPassword());
    // The flag is asserted selected although the script never touched it.
    assertTrue(dialog.isFlagSelected());
  }

  @Test
  void setPassphraseNeedsMatchingConfirmation() {
    // The dialog takes a Frame, so the owner panel's window parent is cast; Gui.ownerPanel places
    // the panel in a JFrame.
    PasswordDialog dialog = PasswordDialog.createSetPasswordDialog((Frame) DialogUtils.getWindowParent(owner),
                                                                   "Key", "Choose a passphrase");
    // With the login part hidden, the visible password fields found below are taken as the new
    // passphrase and its confirmation, in that order.
    dialog.hideLogin();
    List<Boolean> okEnabled = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(PasswordDialog.class, d -> {
      JButton ok = Gui.named(d.getContentPane(), JButton.class, "buttonOK_I18N");
      List<JPasswordField> fields = new ArrayList<>();
      Gui.edt(() -> {
        // The predicate adds each visible password field in tree order and always returns false,
        // so find walks the whole tree instead of stopping at the first match.
        Gui.find(d.getContentPane(), JPasswordField.class, f -> f.isVisible() && fields.add(f) && false);
        fields.get(0).setText("secret");
        // A confirmation that differs only in letter case keeps OK disabled; the matching one
        // enables it.
        fields.get(1).setText("secreT");
        okEnabled.add(ok.isEnabled());
        fields.get(1).setText("secret");
        okEnabled.add(ok.isEnabled());
      });
      Gui.click(ok, "OK");
    });
    assertEquals(1, dialog.execute());
    script.done();
    assertEquals(List.of(false, true), okEnabled);
    assertEquals("secret", dialog.getNewPassword());
  }
}
