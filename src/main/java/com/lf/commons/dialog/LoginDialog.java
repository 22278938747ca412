package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A modal dialog asking for a user name and a password, with an optional check box (the flag),
 * e.g. to log into a database or a web service.
 */
public class LoginDialog extends JDialog implements ActionListener, DocumentListener {

  /** Returned by execute() when the dialog was left with OK. */
  public static final int BUTTON_OK = 1;
  /** Returned by execute() when the dialog was cancelled. */
  public static final int BUTTON_CANCEL = 2;

  /**
   * When false, OK stays disabled until the password field holds at least one character.
   */
  private boolean emptyAllowed = false;
  /**
   * Reset to cancel at the start of every execute(), so any exit other than OK reports cancel.
   */
  private int exitButton = BUTTON_CANCEL;
  /**
   * While null, the help button stays disabled.
   */
  private String helpID = null;

  private JPanel panelLogin;
  private JLabel labelUser_I18N;
  private JTextField textFieldUser;
  private JLabel labelPassword_I18N;
  private JPasswordField passwordField;
  private JCheckBox checkBoxFlag;
  private JButton buttonOK_I18N;
  private JButton buttonCancel_I18N;
  private JButton buttonHelp;

  /**
   * Creates new dialog.
   *
   * @param frame the owner of the dialog, may be null
   */
  @Translations(entries = {
      @TranslationEntry(key = "labelUser_I18N", value = "User:"),
      @TranslationEntry(key = "labelPassword_I18N", value = "Password:")})
  public LoginDialog(Frame frame) {
    // true makes the dialog modal; initComponents then widens it to application modal.
    super(frame, true);
    initComponents();
  }

  /**
   * Creates new dialog.
   *
   * @param dialog the owner of the dialog, may be null
   */
  public LoginDialog(Dialog dialog) {
    super(dialog, true);
    initComponents();
  }

  /**
   * Creates a login dialog owned by the window of the given component and centred over it.
   *
   * @param parent a component of the owner window, or null
   * @param title the title of the dialog and of the border around the fields
   * @param flagLabel the text of the check box
   */
  public static LoginDialog createDefaultDialog(Component parent, String title, String flagLabel) {
    // The owner window's type decides which constructor fits.
    Window window = DialogUtils.getWindowParent(parent);
    LoginDialog dialog;
    if (window instanceof Frame)
      dialog = new LoginDialog((Frame) window);
    else if (window instanceof Dialog)
      dialog = new LoginDialog((Dialog) window);
    else {
      // With neither a Frame nor a Dialog as owner, the dialog is unowned and a warning is logged.
      dialog = new LoginDialog((Frame) null);
      CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
    }
    dialog.setTitle(title);
    // A null title leaves the border untitled.
    dialog.panelLogin.setBorder(new TitledBorder((title == null) ? "" : title));
    dialog.checkBoxFlag.setText(flagLabel);
    // The size used for centring is the one pack() gave in initComponents.
    dialog.setLocation(DialogUtils.centerForWindow(window, dialog.getWidth(), dialog.getHeight()));
    return dialog;
  }

  private void initComponents() {
    JPanel dialogPane = new JPanel(new BorderLayout());
    panelLogin = new JPanel();
    labelUser_I18N = new JLabel("User:");
    textFieldUser = new JTextField();
    labelPassword_I18N = new JLabel("Password:");
    passwordField = new JPasswordField();
    checkBoxFlag = new JCheckBox();
    buttonOK_I18N = new JButton("OK");
    buttonCancel_I18N = new JButton("Cancel");
    // Without the icon resource, the help button falls back to a "?" label.
    java.net.URL helpIcon = getClass().getResource("/com/lf/commons/resource/help2_16.png");
    buttonHelp = helpIcon != null ? new JButton(new ImageIcon(helpIcon)) : new JButton("?");

    // While shown, it blocks every window of the application, not only the owner.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // The names of the _I18N components equal the @Translations keys.
    setName("this");
    labelUser_I18N.setName("labelUser_I18N");
    labelPassword_I18N.setName("labelPassword_I18N");
    buttonOK_I18N.setName("buttonOK_I18N");
    buttonCancel_I18N.setName("buttonCancel_I18N");
    textFieldUser.setName("textFieldUser");
    passwordField.setName("passwordField");
    checkBoxFlag.setName("checkBoxFlag");

    dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    panelLogin.setBorder(new TitledBorder(""));
    // Two columns: labels, then fields taking the remaining width. Three rows: user, password, and
    // the check box spanning both columns.
    TableLayout layout = new TableLayout(new double[][] {
        {TableLayout.PREFERRED, TableLayout.FILL},
        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}});
    layout.setHGap(5);
    layout.setVGap(5);
    panelLogin.setLayout(layout);
    panelLogin.add(labelUser_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
    panelLogin.add(textFieldUser, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
    panelLogin.add(labelPassword_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.CENTER));
    panelLogin.add(passwordField, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.CENTER));
    panelLogin.add(checkBoxFlag, new TableLayoutConstraints(0, 2, 1, 2, TableLayout.FULL, TableLayout.CENTER));
    dialogPane.add(panelLogin, BorderLayout.CENTER);

    JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // Stays disabled until setHelpID supplies an ID.
    buttonHelp.setEnabled(false);
    toolBar.add(buttonHelp);
    buttonBar.add(buttonOK_I18N);
    buttonBar.add(buttonCancel_I18N);
    buttonBar.add(toolBar);
    dialogPane.add(buttonBar, BorderLayout.SOUTH);
    Container contentPane = getContentPane();
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // Enter triggers OK only while updateButtons has it enabled.
    getRootPane().setDefaultButton(buttonOK_I18N);

    buttonOK_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    buttonHelp.addActionListener(this);
    // Any edit of either field re-evaluates the OK button.
    textFieldUser.getDocument().addDocumentListener(this);
    passwordField.getDocument().addDocumentListener(this);
    CommonsCore.registerObject(this, LoginDialog.class);
    // emptyAllowed is still false here, so OK starts disabled.
    pack();
    updateButtons();
  }

  /**
   * Makes the key (e.g. KeyEvent.VK_ESCAPE) and closing the window cancel the dialog.
   */
  public void allowEscapeOnKeyStroke(int keycode) {
    // Registered on the root pane, so the event source is the root pane, which actionPerformed
    // treats as cancel.
    getRootPane().registerKeyboardAction(this, KeyStroke.getKeyStroke(keycode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The close button no longer disposes; it takes the same cancel path through the listener
    // below.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        // A synthetic event with the root pane as source reaches the cancel branch.
        actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
      }
    });
  }

  /** Sets the help ID; null disables the help button. */
  public void setHelpID(String id) {
    helpID = id;
    buttonHelp.setEnabled(helpID != null);
  }

  /** Whether an empty password may be confirmed. */
  public void setEmptyAllowed(boolean b) {
    emptyAllowed = b;
    updateButtons();
  }

  /** Hides the user name row. */
  public void hideUser() {
    labelUser_I18N.setVisible(false);
    textFieldUser.setVisible(false);
  }

  /** Hides the check box. */
  public void hideFlag() {
    checkBoxFlag.setVisible(false);
  }

  public void setFlagSelected(boolean b) {
    checkBoxFlag.setSelected(b);
  }

  public boolean isFlagSelected() {
    return checkBoxFlag.isSelected();
  }

  public void setUser(String user) {
    textFieldUser.setText(user);
    // With a user given, typing starts in the password field.
    if (user != null && !user.isEmpty())
      SwingUtilities.invokeLater(() -> passwordField.requestFocusInWindow());
  }

  public String getUser() {
    return textFieldUser.getText();
  }

  public String getPassword() {
    return new String(passwordField.getPassword());
  }

  /** OK is enabled only with a password, unless an empty one is allowed. */
  protected void updateButtons() {
    // Counts document characters, so a password of only spaces counts as non-empty.
    buttonOK_I18N.setEnabled(emptyAllowed || passwordField.getDocument().getLength() > 0);
  }

  /**
   * Shows the dialog and waits until it is left.
   *
   * @return BUTTON_OK or BUTTON_CANCEL
   */
  public int execute() {
    // Reset here so a previous OK does not carry over into this run.
    exitButton = BUTTON_CANCEL;
    // Off the event thread, invokeAndWait runs the modal setVisible there and blocks the caller
    // until the dialog is hidden.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> setVisible(true));
      } catch (Exception exc) {
        // If showing fails, exitButton stays at cancel.
        CommonsCore.logException(exc);
      }
    } else {
      // On the event thread, the modal setVisible itself blocks until the dialog is hidden.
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
      // Hiding rather than disposing ends the modal wait and keeps the dialog usable for another
      // execute().
      setVisible(false);
    } else if (src == buttonOK_I18N) {
      exitButton = BUTTON_OK;
      setVisible(false);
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

  /**
   * Attribute changes leave the text as it is, so the OK state cannot change.
   */
  @Override
  public void changedUpdate(DocumentEvent e) {
  }
}
