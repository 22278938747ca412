package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A modal dialog to set a new password (or passphrase): the current password (login), the new one
 * and its confirmation, a check box showing the entries as clear text and an optional custom
 * component below them.
 */
public class PasswordDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {

  /** Returned by execute() when the dialog was left with OK. */
  public static final int BUTTON_OK = 1;
  /** Returned by execute() when the dialog was cancelled. */
  public static final int BUTTON_CANCEL = 2;

  /**
   * When false, OK needs a non-empty new password. The current password never affects OK.
   */
  private boolean emptyAllowed = false;
  /**
   * Reset to cancel by every execute(), so any exit other than OK reports cancel.
   */
  private int exitButton = BUTTON_CANCEL;
  private String helpID = null;
  /**
   * Kept only for getCustomComponent; panelCustom holds the displayed instance.
   */
  private JComponent customComponent = null;
  /** The echo character the password fields had at the start. */
  private char echoChar;

  private JPanel panelPassword;
  private JLabel labelHint;
  private JLabel labelLogin_I18N;
  private JPasswordField fieldLogin;
  private JLabel labelNewPassword_I18N;
  private JPasswordField fieldNewPassword;
  private JLabel labelConfirm_I18N;
  private JPasswordField fieldConfirm;
  private JCheckBox checkBoxCleartext_I18N;
  private JPanel panelCustom;
  private JButton buttonOK_I18N;
  private JButton buttonCancel_I18N;
  private JButton buttonHelp;

  /**
   * Creates new dialog.
   *
   * @param frame the owner of the dialog, may be null
   */
  @Translations(entries = {
      @TranslationEntry(key = "labelLogin_I18N", value = "Current password:"),
      @TranslationEntry(key = "labelNewPassword_I18N", value = "New password:"),
      @TranslationEntry(key = "labelConfirm_I18N", value = "Confirm:"),
      @TranslationEntry(key = "checkBoxCleartext_I18N", value = "Show as clear text")})
  public PasswordDialog(Frame frame) {
    // true makes the dialog modal; initComponents then widens it to application modal.
    super(frame, true);
    initComponents();
  }

  /**
   * Creates new dialog.
   *
   * @param dialog the owner of the dialog, may be null
   */
  public PasswordDialog(Dialog dialog) {
    super(dialog, true);
    initComponents();
  }

  /**
   * Creates a dialog to set a new password, centred over the frame.
   *
   * @param frame the owner, may be null
   * @param subtitle the title of the border around the fields
   * @param hint the text shown above the fields
   */
  public static PasswordDialog createSetPasswordDialog(Frame frame, String subtitle, String hint) {
    // Unlike LoginDialog's factory, the owner must be a Frame, and a null owner logs no warning.
    PasswordDialog dialog = new PasswordDialog(frame);
    dialog.panelPassword.setBorder(new TitledBorder((subtitle == null) ? "" : subtitle));
    dialog.labelHint.setText((hint == null) ? "" : hint);
    dialog.setTitle(subtitle);
    // Packs again because the hint and border title change the preferred size, then centres using
    // the new size.
    dialog.pack();
    dialog.setLocation(DialogUtils.centerForWindow(frame, dialog.getWidth(), dialog.getHeight()));
    return dialog;
  }

  private void initComponents() {
    JPanel dialogPane = new JPanel(new BorderLayout());
    panelPassword = new JPanel();
    labelHint = new JLabel();
    labelLogin_I18N = new JLabel("Current password:");
    // 20 columns set the preferred width of each field.
    fieldLogin = new JPasswordField(20);
    labelNewPassword_I18N = new JLabel("New password:");
    fieldNewPassword = new JPasswordField(20);
    labelConfirm_I18N = new JLabel("Confirm:");
    fieldConfirm = new JPasswordField(20);
    // Read from a fresh field before any change, so leaving clear text mode restores the
    // look-and-feel default.
    echoChar = fieldNewPassword.getEchoChar();
    checkBoxCleartext_I18N = new JCheckBox("Show as clear text");
    panelCustom = new JPanel(new BorderLayout());
    buttonOK_I18N = new JButton("OK");
    buttonCancel_I18N = new JButton("Cancel");
    java.net.URL helpIcon = getClass().getResource("/com/lf/commons/resource/help2_16.png");
    buttonHelp = helpIcon != null ? new JButton(new ImageIcon(helpIcon)) : new JButton("?");

    // While shown, it blocks every window of the application, not only the owner.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setName("this");
    labelLogin_I18N.setName("labelLogin_I18N");
    labelNewPassword_I18N.setName("labelNewPassword_I18N");
    labelConfirm_I18N.setName("labelConfirm_I18N");
    // These names equal the @Translations keys.
    checkBoxCleartext_I18N.setName("checkBoxCleartext_I18N");
    buttonOK_I18N.setName("buttonOK_I18N");
    buttonCancel_I18N.setName("buttonCancel_I18N");

    dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    panelPassword.setBorder(new TitledBorder(""));
    // Six rows: hint, current, new, confirm, check box and custom panel. The hint, check box and
    // custom panel span both columns.
    TableLayout layout = new TableLayout(new double[][] {
        {TableLayout.PREFERRED, TableLayout.FILL},
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
         TableLayout.PREFERRED, TableLayout.PREFERRED}});
    layout.setHGap(5);
    layout.setVGap(5);
    panelPassword.setLayout(layout);
    panelPassword.add(labelHint, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(labelLogin_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(fieldLogin, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(labelNewPassword_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(fieldNewPassword, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(labelConfirm_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(fieldConfirm, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(checkBoxCleartext_I18N, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.FULL, TableLayout.CENTER));
    panelPassword.add(panelCustom, new TableLayoutConstraints(0, 5, 1, 5, TableLayout.FULL, TableLayout.CENTER));
    dialogPane.add(panelPassword, BorderLayout.CENTER);

    JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    buttonHelp.setEnabled(false);
    toolBar.add(buttonHelp);
    buttonBar.add(buttonOK_I18N);
    buttonBar.add(buttonCancel_I18N);
    buttonBar.add(toolBar);
    dialogPane.add(buttonBar, BorderLayout.SOUTH);
    Container contentPane = getContentPane();
    contentPane.add(dialogPane, BorderLayout.CENTER);
    getRootPane().setDefaultButton(buttonOK_I18N);

    buttonOK_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    buttonHelp.addActionListener(this);
    // The check box reports through actionPerformed to switch the echo character.
    checkBoxCleartext_I18N.addActionListener(this);
    // fieldLogin gets no listener because it never influences OK.
    fieldNewPassword.getDocument().addDocumentListener(this);
    fieldConfirm.getDocument().addDocumentListener(this);
    CommonsCore.registerObject(this, PasswordDialog.class);
    pack();
    // Both fields start empty and equal, so only the empty rule disables OK at first.
    updateButtons();
  }

  /**
   * Makes the key (e.g. KeyEvent.VK_ESCAPE) and closing the window cancel the dialog.
   */
  public void allowEscapeOnKeyStroke(int keycode) {
    getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(keycode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The close button then takes the cancel path instead of disposing.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        // A root pane source reaches the cancel branch of actionPerformed.
        actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
      }
    });
  }

  /** Sets the help ID; null disables the help button. */
  public void setHelpID(String id) {
    helpID = id;
    buttonHelp.setEnabled(helpID != null);
  }

  /** Whether an empty new password may be confirmed. */
  public void setEmptyAllowed(boolean b) {
    emptyAllowed = b;
    updateButtons();
  }

  public void setLabelNewPassword(String text) {
    labelNewPassword_I18N.setText(text);
  }

  /** Hides the row of the current password. */
  public void hideLogin() {
    labelLogin_I18N.setVisible(false);
    fieldLogin.setVisible(false);
  }

  /** Hides the confirmation row; the new password then needs no confirmation. */
  public void hideConfirm() {
    labelConfirm_I18N.setVisible(false);
    fieldConfirm.setVisible(false);
    // Re-evaluated because a hidden confirmation no longer has to match.
    updateButtons();
  }

  /** Hides the clear text check box. */
  public void hideCleartext() {
    // Deselecting first makes updateEchoChar mask all three fields again.
    checkBoxCleartext_I18N.setSelected(false);
    checkBoxCleartext_I18N.setVisible(false);
    updateEchoChar();
  }

  public JTextComponent getFieldNewPassword() {
    return fieldNewPassword;
  }

  public String getNewPassword() {
    return new String(fieldNewPassword.getPassword());
  }

  /** Sets a component shown below the fields (e.g. a "remember" check box). */
  public void setCustomComponent(JComponent component) {
    // The previous component is removed first, so at most one is shown; null just empties the
    // panel.
    panelCustom.removeAll();
    customComponent = component;
    if (component != null)
      panelCustom.add(component, BorderLayout.CENTER);
    // Packs so the dialog resizes to fit the new component.
    pack();
  }

  public JComponent getCustomComponent() {
    return customComponent;
  }

  /**
   * OK is enabled when the new password is not empty (unless allowed) and, with a visible
   * confirmation row, equals its confirmation.
   */
  protected void updateButtons() {
    char[] newPassword = fieldNewPassword.getPassword();
    boolean valid = emptyAllowed || newPassword.length > 0;
    // isVisible reflects hideConfirm, not whether the dialog is on screen.
    if (fieldConfirm.isVisible())
      valid = valid && Arrays.equals(newPassword, fieldConfirm.getPassword());
    // Overwrites the returned copy of the new password once it has been compared.
    Arrays.fill(newPassword, ' ');
    buttonOK_I18N.setEnabled(valid);
  }

  private void updateEchoChar() {
    // Echo character 0 shows the text in clear; otherwise the saved original is restored.
    char echo = checkBoxCleartext_I18N.isSelected() ? (char) 0 : echoChar;
    fieldLogin.setEchoChar(echo);
    fieldNewPassword.setEchoChar(echo);
    fieldConfirm.setEchoChar(echo);
  }

  /**
   * Shows the dialog and waits until it is left.
   *
   * @return BUTTON_OK or BUTTON_CANCEL
   */
  public int execute() {
    // Reset here so a previous OK does not carry over into this run.
    exitButton = BUTTON_CANCEL;
    // Off the event thread, invokeAndWait runs the modal setVisible there and blocks until the
    // dialog is hidden.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> setVisible(true));
      } catch (Exception exc) {
        CommonsCore.logException(exc);
      }
    } else {
      setVisible(true);
    }
    return exitButton;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    // The root pane is the source for the escape key and for window closing.
    if (src == getRootPane() || src == buttonCancel_I18N) {
      exitButton = BUTTON_CANCEL;
      setVisible(false);
    } else if (src == buttonOK_I18N) {
      exitButton = BUTTON_OK;
      // Hiding rather than disposing ends the modal wait and keeps the dialog reusable.
      setVisible(false);
    } else if (src == checkBoxCleartext_I18N) {
      updateEchoChar();
    } else if (src == buttonHelp) {
      CommonsCore.clearCacheValue(helpID);
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    updateButtons();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    updateButtons();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }

  // Configuration methods
  @Override
  public void configureUnit(String id, Configuration configuration) {
    // Restores the dialog state stored under id; "this" is the name given to the dialog in
    // initComponents.
    ComponentStateUtils.restoreDialog(id, configuration, this, "this");
  }

  @Override
  public void storeUnit(String id, Configuration configuration) {
    // Saves under the same id and the name "this" that configureUnit reads back.
    ComponentStateUtils.saveDialog(id, configuration, this, "this");
  }

  /**
   * Registration and unregistration need no action.
   */
  @Override
  public void unitRegistered(Workspace workspace, String id) {
  }

  @Override
  public void unitUnregistered(Workspace workspace, String id) {
  }
}
