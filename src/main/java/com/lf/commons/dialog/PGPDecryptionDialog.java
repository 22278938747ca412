/*
 * Shows a modal dialog where the user picks a PGP private key from a key list panel, enters its
 * passphrase and closes the dialog with OK, Skip or Cancel; execute shows it and returns which one
 * was chosen. When the key selection changes, the key manager is asked for a stored passphrase,
 * which then fills the password field. Each selection change and each passphrase edit re-runs
 * updateButtons, which enables OK only while a key is selected and the password field validates
 * against errorState. Button clicks land in actionPerformed, which records the exit code before
 * hiding the dialog, so the blocked execute call can return it. Key panel, cleartext toggle and
 * dialog state are saved and restored through the ConfigurableUnit methods.
 */
package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TextValidator;
import com.lf.commons.filesystem.KeyListPanel;
import com.lf.commons.input.ValidatedPasswordField;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The dialog is its own validator for the password field, its own listener for the buttons and the
 * escape keystroke, and its own document listener for passphrase edits, so every one of these
 * changes ends up in updateButtons or actionPerformed.
 */
public class PGPDecryptionDialog extends JDialog implements TextValidator,
		ConfigurableUnit, ActionListener, DocumentListener {
	/**
	 * Exit codes returned by execute and getExitButton: OK is 1, Skip 2 and Cancel 3. Cancel is
	 * the value left by every close path other than the OK and Skip buttons.
	 */
	public static final int BUTTON_OK = 1;

	public static final int BUTTON_SKIP = 2;

	public static final int BUTTON_CANCEL = 3;

	/** Determines which button was clicked to exit the dialog. */
	protected int exitButton = BUTTON_CANCEL;

	/**
	 * Help topic id. setHelpID enables the help button only while this is non-null, and the help
	 * action passes it to CommonsCore.clearCacheValue.
	 */
	private String helpID = null;

	/**
	 * When true, validate reports the passphrase as invalid and OK stays disabled. The code here
	 * only ever resets it to false, on each passphrase edit and each finished key selection
	 * change, so a true value lasts until the user changes one of them.
	 */
	protected boolean errorState = false;

	/**
	 * Source of stored passphrases for the selected key. The owner constructors reject null, while
	 * setCryptoManager accepts any value.
	 */
	protected PgpKeyManager cryptoManager = null;

	/**
	 * Default constructor of this class, only usable at design time.
	 * 
	 * @throws InstantiationException
	 *             throws an exception if class is instantiated outside of design time
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Please choose the private key and enter passphrase"),
			@TranslationEntry(key = "TITLE_COMMON", value = "PGP Decryption Dialog"),
			@TranslationEntry(key = "PASSWORD_LABEL", value = "Enter passphrase"),
			@TranslationEntry(key = "PASSWORD_TOOLTIP", value = "Please enter the passphrase to unlock the private key"),
			@TranslationEntry(key = "PASSWORD_CLEARTEXT_TOOLTIP", value = "Activate this flag to show the passphrase as typed and not masked") })
	public PGPDecryptionDialog() throws InstantiationException {
		super();
		// Outside a GUI builder this constructor always throws, so runtime code must use a
		// constructor that takes an owner and a key manager.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		initComponents();
	}

	public PGPDecryptionDialog(Frame frame, PgpKeyManager cryptoManager) {
		super(frame);
		// The owner check comes after super because the superclass constructor call must be the
		// first statement.
		if (frame == null) {
			throw new NullPointerException("Frame owner must not be null");
		}
		// Modal, so that setVisible(true) in execute blocks until the dialog is hidden again.
		super.setModal(true);
		if (cryptoManager == null) {
			throw new NullPointerException();
		}
		this.cryptoManager = cryptoManager;
		initComponents();
		// In design time only the layout is built; the listeners, translated texts and passphrase
		// lookup wired in init are left out.
		if (Beans.isDesignTime()) {
			return;
		}
		init();
	}

	/**
	 * Follows the same sequence as the Frame constructor, for a dialog owned by another dialog.
	 */
	public PGPDecryptionDialog(Dialog dialog, PgpKeyManager cryptoManager) {
		super(dialog);
		if (dialog == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}
		super.setModal(true);
		if (cryptoManager == null) {
			throw new NullPointerException();
		}
		this.cryptoManager = cryptoManager;
		initComponents();
		if (Beans.isDesignTime()) {
			return;
		}
		init();
	}

	/**
	 * Attaches runtime behaviour to the components created by initComponents, so it must run after
	 * them; both owner constructors call it last.
	 */
	private void init() {
		CommonsCore.registerObject(this, PGPDecryptionDialog.class);
		super.setTitle(CommonsCore.getText(PGPDecryptionDialog.class, "TITLE"));

		// catch the window manager closing event
		super.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// nothing else to do than hiding the dialog
				PGPDecryptionDialog.this.setVisible(false);
			}
		});
		// Replaces the 530 x 395 size set at the end of initComponents.
		super.setSize(new Dimension(640, 480));
		// attach all action listeners
		buttonOK_I18N.addActionListener(this);
		buttonSkip_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		buttonHelp.addActionListener(this);

		this.passwordField
				.setPasswordLabelText(CommonsCore.getText(PGPDecryptionDialog.class,
						"PASSWORD_LABEL"));
		this.passwordField.setToolTipText(CommonsCore.getText(PGPDecryptionDialog.class,
				"PASSWORD_TOOLTIP"));
		this.passwordField.setCleartextToolTip(CommonsCore.getText(PGPDecryptionDialog.class,
				"PASSWORD_CLEARTEXT_TOOLTIP"));
		this.passwordField.setValidator(this);
		// The password label and the file label sit in different rows of the layout; giving them
		// equal preferred widths makes the password and file fields start at the same x position.
		GuiUtils.equalizePreferredWidth(new Component[] {
				this.passwordField.getLabelPassword(), this.labelFile_I18N });
		// clear the file field
		this.textFieldFile_I18N.setText(null);
		// a double click on a single key row confirms the dialog
		final JTable table = panelKeys.getTable();
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Fires only on a double click while exactly one row is selected. updateButtons
				// runs first so that OK reflects the current state, and doClick goes through
				// actionPerformed just like a real click.
				if ((e.getClickCount() == 2) && (table.getSelectedRowCount() == 1)) {
					// just validate the component
					updateButtons();
					if (buttonOK_I18N.isEnabled()) {
						buttonOK_I18N.doClick();
					}
				}
			}
		});
		// Ignores adjusting events, so the lookup runs once per finished selection instead of for
		// each intermediate step of a drag.
		panelKeys.getTable().getSelectionModel().addListSelectionListener((ee) -> {
            if (ee.getValueIsAdjusting()) {
                return;
            }
            KeyPairInformation info = null;
            // In multi-selection mode a key is taken only when exactly one is selected. With two
            // or more selected, info stays null and the password field is cleared.
            if (panelKeys.isMultiSelectionEnabled()) {
                KeyPairInformation[] information = panelKeys.getSelectedKeys();
                if ((information != null) && (information.length == 1)) {
                    info = information[0];
                }
            } else {
                info = panelKeys.getSelectedKey();
            }
            if (info != null) {
                // lookup passphrase
                try {
                    // Looks the passphrase up by the key's first user id. If the manager returns
                    // null, the field keeps its current text. Any exception, for example from a
                    // key with an empty user-id array, is logged and the field is left unchanged.
                    String pw = cryptoManager.getPassphraseForUser(info.getUserIDs()[0]);
                    if (pw != null) {
                        passwordField.setPassword(pw.toCharArray());
                    }
                } catch (Exception ex) {
                    CommonsCore.logException(ex);
                }
            } else {
                passwordField.setPassword((char[]) null);
            }
            // set the focus to the password
            passwordField.requestFocus();
            // Clearing errorState before updateButtons lets a newly chosen key enable OK again.
            errorState = false;
            updateButtons();
        });
		// Pressing Enter in the focused table acts like the double click: validate first, then
		// click OK only if it is enabled.
		table.registerKeyboardAction((ee) -> {
            // just validate the component
            updateButtons();
            if (buttonOK_I18N.isEnabled()) {
                buttonOK_I18N.doClick();
            }
        }, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				JComponent.WHEN_FOCUSED);
		// connect the password field
		this.passwordField.addDocumentListener(this);
		// bind key stroke
		GuiUtils.bindKeyToButton(this.passwordField.getPasswordField(), this.buttonOK_I18N);
		GuiUtils.addClearOnFocusListener((JTextComponent) this.passwordField.getPasswordField());
		// Single selection is the default; callers can switch it later with
		// setMultiSelectionEnabled.
		panelKeys.setMultiSelectionEnabled(false);
		// initial state
		updateButtons();
	}

	/**
	 * Shows the dialog and returns the exit code once it is hidden. Because setVisible(true)
	 * blocks on a modal dialog, invokeAndWait keeps a caller on another thread waiting until the
	 * user closes it; on the event thread the call blocks directly. If invokeAndWait throws, the
	 * exception is logged and the current exitButton, Cancel after the reset in setVisible, is
	 * returned.
	 */
	public int execute() {
		Runnable theAction = () -> PGPDecryptionDialog.this.setVisible(true);
		// should I do it in the current thread or
		// should I dispatch the method process within the
		// event-thread?
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				// show the dialog synchronously within the event thread
				SwingUtilities.invokeAndWait(theAction);
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		} else {
			PGPDecryptionDialog.this.setVisible(true);
		}
		return exitButton;
	}

	/**
	 * Overridden to reset the exit button before showing the dialog.
	 * 
	 * @param b
	 *            true to show the dialog, false to hide it
	 * @see javax.swing.JDialog#setVisible(boolean)
	 */
	public void setVisible(boolean b) {
		// shown
		if (b && !super.isVisible()) {
			// reset exit button
			this.exitButton = BUTTON_CANCEL;
			// The reset happens only on a hidden-to-shown change, so calling setVisible(true) on a
			// dialog that is already visible keeps the recorded choice; updateButtons then sets OK
			// for the current selection.
			updateButtons();
		}
		super.setVisible(b);
	}

	/**
	 * Registers the given key, for example KeyEvent.VK_ESCAPE, on the root pane with this dialog
	 * as the listener. Its events carry the root pane as source, which actionPerformed handles as
	 * cancel.
	 */
	public void allowEscapeOnKeyStroke(int keyEvent) {
		KeyStroke stroke = KeyStroke.getKeyStroke(keyEvent, 0);
		super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// With DO_NOTHING_ON_CLOSE, closing the window is also turned into a root-pane action
		// event, so the close box and the key end the same way and leave exitButton at Cancel.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent a) {
				actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
			}
		});
	}

	// Implementation of the interface ConfigurableUnit
	// *************************************************************************************************

	@Override
	public void configureUnit(String oid, Configuration cfg) {
		// configure all panels
		panelKeys.configureUnit(oid, cfg);
		// The names "cleartext" and "this" must match those used in storeUnit so that saved state
		// is restored onto the same components.
		ComponentStateUtils.restoreState(oid, cfg, this.passwordField.getCleartextToggle(),
				"cleartext");
		ComponentStateUtils.restoreDialog(oid, cfg, this, "this");
	}

	@Override
	public void unitRegistered(Workspace workspace, String oid) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String oid) {
	}

	@Override
	public void storeUnit(String oid, Configuration cfg) {
		// configure all panels
		panelKeys.storeUnit(oid, cfg);
		// Mirrors configureUnit name for name; renaming a key on only one side would stop that
		// state from being restored.
		ComponentStateUtils.saveState(oid, cfg, this.passwordField.getCleartextToggle(),
				"cleartext");
		ComponentStateUtils.saveDialog(oid, cfg, this, "this");
	}

	// getter / setter methods on some objects
	// ********************************************************************************************

	public int getExitButton() {
		return this.exitButton;
	}

	/**
	 * Passing null disables the help button again.
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
		buttonHelp.setEnabled(this.helpID != null);
	}

	public void setMultiSelectionEnabled(boolean multi) {
		panelKeys.setMultiSelectionEnabled(multi);
	}

	public boolean isMultiSelectionEnabled() {
		return (panelKeys.isMultiSelectionEnabled());
	}

	public KeyPairInformation[] getSelectedKeys() {
		return (panelKeys.getSelectedKeys());
	}

	public void setSelectedKeys(KeyPairInformation[] keys) {
		panelKeys.setSelectedKeys(keys);
	}

	public KeyPairInformation getSelectedKey() {
		return (panelKeys.getSelectedKey());
	}

	public void setSelectedKey(KeyPairInformation keyVO) {
		panelKeys.setSelectedKey(keyVO);
	}

	public void addKeySet(String keyId, String displayString, ImageIcon keySetImage,
			KeyPairInformation[] keys) {
		panelKeys.addKeySet(keyId, displayString, keySetImage, keys);
	}

	public void setTextLabelKeySet(String text) {
		panelKeys.setTextLabelKeySet(text);
	}

	/**
	 * Puts the dialog back into a blank state for reuse: key panel reset, empty passphrase and
	 * file path, exit code Cancel. updateButtons then sets OK to match the cleared state.
	 */
	public void reset() {
		panelKeys.reset();
		this.passwordField.setPassword((char[]) null);
		this.textFieldFile_I18N.setText(null);
		exitButton = BUTTON_CANCEL;
		// we also have to update the buttons
		updateButtons();
	}

	public void setSelectedKeySet(String keyID) {
		panelKeys.setSelectedKeySet(keyID);
	}

	public KeyListPanel getKeyPanel() {
		return (panelKeys);
	}

	/**
	 * Returns the typed passphrase as a new String. If the field returns null, the String
	 * constructor throws, and the catch turns that into a null result instead of an exception.
	 */
	public String getPassphrase() {
		try {
			char[] pass = this.passwordField.getPassword();
			String rv = new String(pass);
			return rv;
		} catch (Exception ex) {
			return null;
		}
	}

	public JButton getSkipButton() {
		return (this.buttonSkip_I18N);
	}

	public JLabel getFileLabel() {
		return (this.labelFile_I18N);
	}

	public JTextField getFileField() {
		return (this.textFieldFile_I18N);
	}

	public int getKeySetCount() {
		return (panelKeys.getKeySetCount());
	}

	/**
	 * Off the event thread the change is queued with invokeLater, so the method returns before the
	 * text is set; on the event thread the text is set at once.
	 */
	public void setFilePath(final String filePath) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setFilePath(filePath));
			return;
		}
		this.textFieldFile_I18N.setText(filePath);
	}

	/**
	 * Replaces the manager used by later selection lookups; unlike the constructors it does not
	 * check for null.
	 */
	public void setCryptoManager(PgpKeyManager cryptoManager) {
		this.cryptoManager = cryptoManager;
	}

	/**
	 * Builds only the component tree and layout, with no listeners, so the design-time constructor
	 * can call it on its own.
	 */
	private void initComponents() {
		// //GEN-BEGIN:initComponents
		// generate view

		// generate view
		dialogPane = new JPanel();
		panelKeys = new KeyListPanel();
		passwordField = new ValidatedPasswordField();
		panelFile = new JPanel();
		labelFile_I18N = new JLabel();
		textFieldFile_I18N = new JTextField();
		JPanel buttonBar = new JPanel();
		JPanel panel2 = new JPanel();
		buttonOK_I18N = new JButton();
		buttonSkip_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();
		// generate layout
		// create componets
		setTitle("Decryption Dialog");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");

		// create container hierarchy
		{
			Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());

			// add component
			{
				// ======== dialogPane ========
				{
					dialogPane.setBorder(new EmptyBorder(10, 10, 5, 10));
					dialogPane.setName("dialogPane");
					{
						// ======== dialogPane ========
						{
							// One full-width column. The key list fills the remaining height, and
							// the password field, file row and button bar below it take their
							// preferred heights.
							dialogPane.setLayout(new TableLayout(new double[][] {
									{ TableLayout.FILL },
									{ TableLayout.FILL, TableLayout.PREFERRED,
											TableLayout.PREFERRED, TableLayout.PREFERRED } }));
						}

						// ---- panelKeys ----
						panelKeys.setName("panelKeys");
						dialogPane.add(panelKeys, new TableLayoutConstraints(0, 0, 0, 0,
								TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						// ---- passwordField ----
						passwordField.setBorder(new EmptyBorder(10, 0, 0, 0));
						passwordField.setName("passwordField");
						dialogPane.add(passwordField, new TableLayoutConstraints(0, 1, 0, 1,
								TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						// ======== panelFile ========
						{
							panelFile.setBorder(new EmptyBorder(10, 0, 0, 0));
							panelFile.setName("panelFile");
							panelFile.setLayout(new TableLayout(new double[][] {
									{ TableLayout.PREFERRED, TableLayout.FILL },
									{ TableLayout.PREFERRED } }));
							((TableLayout) panelFile.getLayout()).setHGap(5);

							// ---- labelFile_I18N ----
							labelFile_I18N.setText("Target file:");
							labelFile_I18N.setName("labelFile_I18N");
							panelFile.add(labelFile_I18N, new TableLayoutConstraints(0, 0, 0, 0,
									TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

							// ---- textFieldFile_I18N ----
							textFieldFile_I18N.setText("C:\\Temp\\test.pgp");
							// The file field is read-only; init clears this placeholder text, and
							// setFilePath or getFileField are the ways to fill it.
							textFieldFile_I18N.setEditable(false);
							textFieldFile_I18N.setName("textFieldFile_I18N");
							panelFile.add(textFieldFile_I18N, new TableLayoutConstraints(1, 0, 1, 0,
									TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
						}
						dialogPane.add(panelFile, new TableLayoutConstraints(0, 2, 0, 2,
								TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

						// ======== buttonBar ========
						{
							buttonBar.setBorder(new EmptyBorder(10, 0, 5, 0));
							buttonBar.setName("buttonBar");
							buttonBar.setLayout(new BorderLayout());

							// ======== panel2 ========
							{
								panel2.setName("panel2");
								// Four preferred-width columns hold OK, Skip, Cancel and the help
								// toolbar, and the whole group is placed at the east edge of the
								// button bar.
								panel2.setLayout(new TableLayout(new double[][] {
										{ TableLayout.PREFERRED, TableLayout.PREFERRED,
												TableLayout.PREFERRED, TableLayout.PREFERRED },
										{ TableLayout.PREFERRED } }));
								((TableLayout) panel2.getLayout()).setHGap(5);

								// ---- buttonOK_I18N ----
								buttonOK_I18N.setText("OK");
								buttonOK_I18N.setName("buttonOK_I18N");
								panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0,
										TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

								// ---- buttonSkip_I18N ----
								buttonSkip_I18N.setText("Skip");
								buttonSkip_I18N.setName("buttonSkip_I18N");
								panel2.add(buttonSkip_I18N, new TableLayoutConstraints(1, 0, 1, 0,
										TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

								// ---- buttonCancel_I18N ----
								buttonCancel_I18N.setText("Cancel");
								buttonCancel_I18N.setName("buttonCancel_I18N");
								panel2.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0,
										TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

								// ======== toolBar ========
								{
									toolBar.setFloatable(false);
									toolBar.setName("toolBar");

									// ---- buttonHelp ----
									buttonHelp.setIcon(new ImageIcon(getClass().getResource(
											"/com/lf/commons/resource/help2_16.png")));
									// Stays disabled until setHelpID supplies a non-null id.
									buttonHelp.setEnabled(false);
									buttonHelp.setName("buttonHelp");
									toolBar.add(buttonHelp);
								}
								panel2.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0,
										TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
							}
							buttonBar.add(panel2, BorderLayout.EAST);
						}
						dialogPane.add(buttonBar, new TableLayoutConstraints(0, 3, 0, 3,
								TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
					}
					contentPane.add(dialogPane, BorderLayout.CENTER);
				}
			}
		}
		setSize(530, 395);
		setLocationRelativeTo(getOwner());
		// //GEN-END:initComponents
	}

	/**
	 * Handles each event later on the event thread. For OK and Skip, exitButton is assigned before
	 * setVisible(false), so the code is already set when the modal wait in execute ends. Cancel
	 * and the root-pane source only hide the dialog and keep the Cancel value set when it was
	 * shown. Any other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            if (source == buttonOK_I18N) {
                exitButton = BUTTON_OK;
                PGPDecryptionDialog.this.setVisible(false);
            } else if (source == buttonSkip_I18N) {
                exitButton = BUTTON_SKIP;
                PGPDecryptionDialog.this.setVisible(false);
            } else if (source == buttonCancel_I18N) {
                PGPDecryptionDialog.this.setVisible(false);
            } else if (source == buttonHelp) {
                // The help action keeps the dialog open and passes helpID to
                // CommonsCore.clearCacheValue.
                CommonsCore.clearCacheValue(helpID);
            } else if (source == getRootPane()) {
                // cancel signal
                PGPDecryptionDialog.this.setVisible(false);
            }
        });
	}

	// Implementation of DocumentListener interface *******************************************************

	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * Each insertion into or removal from the passphrase clears errorState and re-checks OK;
	 * attribute changes reported through changedUpdate are ignored.
	 */
	public void insertUpdate(DocumentEvent e) {
		errorState = false;
		updateButtons();
	}

	public void removeUpdate(DocumentEvent e) {
		errorState = false;
		updateButtons();
	}

	/**
	 * Updates the state of the buttons.
	 */
	protected void updateButtons() {
		// check the selected private key and one is clear to enable the OK
		// button
		KeyPairInformation[] keySet = panelKeys.getSelectedKeys();
		// OK needs at least one selected key and a passing validateText. For example, with a key
		// selected but errorState true, validate returns false and OK stays disabled.
		boolean textValidated = this.passwordField.validateText();
		buttonOK_I18N.setEnabled(keySet.length > 0 && textValidated);
	}

	// Implementation of TextValidator interface
	// ************************************************************************************************

	public boolean validate(JTextComponent source) {
		// we do not care about the field, we just check the error flag
		return (!errorState);
	}

	// the variables declaration

	private JPanel dialogPane;

	/**
	 * Protected so that subclasses can reach the key list directly; getKeyPanel exposes the same
	 * instance.
	 */
	protected KeyListPanel panelKeys;

	private ValidatedPasswordField passwordField;

	private JPanel panelFile;

	private JLabel labelFile_I18N;

	private JTextField textFieldFile_I18N;

	/**
	 * actionPerformed matches event sources against these exact instances, so each button keeps
	 * its exit code only while the field still holds the instance init attached the listener to.
	 */
	protected JButton buttonOK_I18N;

	protected JButton buttonSkip_I18N;

	protected JButton buttonCancel_I18N;

	protected JButton buttonHelp;
}
