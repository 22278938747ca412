package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.mail.MailSender;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.web.WebServiceUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The trial license registration dialog.<br>
 * <br>
 * Allows the user to enter his/her personal data to request a trial license
 * from a web service.
 */
public class EvaluationDialog extends JDialog implements ConfigurableUnit,
		ActionListener, DocumentListener {

	/**
	 * These are the values returned by execute() and getExitButton().
	 */
	public final static int BUTTON_OK = 1;
	public final static int BUTTON_CANCEL = 2;

	// the button the dialog was closed with; default cancel
	int exitButton = BUTTON_CANCEL;

	private String helpID = null;
	private ButtonGroup buttonGroupEditions = null;

	private URL webserviceurl = null;

	/**
	 * This field is package-visible and read directly by main. It is reset to null at the start of
	 * every execute().
	 */
	byte[] licensedata = null;

	private String product = null;

	/**
	 * Creates the dialog (design time only).
	 * 
	 * @throws InstantiationException
	 *             If not called at design time
	 */
	@Translations({
			@TranslationEntry(key = "TITLE", value = "Evaluation Dialog"),
			@TranslationEntry(key = "TRANSMITTING", value = "Requesting license..."),
			@TranslationEntry(key = "NO_LICENSE", value = "License is not available") })
	public EvaluationDialog() throws InstantiationException {
		// only allowed at design time
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}

		// The GUI must be built on the EDT. Off the EDT, construction returns before the
		// components exist.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::initComponents);
		} else {
			initComponents();
		}
	}

	/**
	 * Creates the evaluation dialog.
	 * 
	 * @param frame
	 *            The frame owner (not {@code null})
	 * @throws NullPointerException
	 *             If frame is {@code null}
	 */
	public EvaluationDialog(Frame frame) {
		// The superclass constructor must run first, so the null check can only follow it.
		super(frame);

		// we do not accept null owner
		if (frame == null) {
			throw new NullPointerException("Frame owner must not be null");
		}

		// The dialog is modal, which is what lets execute() block until it closes.
		super.setModal(true);

		initComponents();

		// At design time the visual part is built but no listeners or registrations are installed.
		if (Beans.isDesignTime()) {
			return;
		}

		init();
	}

	/**
	 * Creates the evaluation dialog.
	 * 
	 * @param dialog
	 *            The dialog owner (not {@code null})
	 * @throws NullPointerException
	 *             If dialog is {@code null}
	 */
	public EvaluationDialog(Dialog dialog) {
		super(dialog);

		// we do not accept null parameters
		if (dialog == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}

		super.setModal(true);

		initComponents();

		if (Beans.isDesignTime()) {
			return;
		}

		init();
	}

	/**
	 * Inits the dialog.
	 */
	private void init() {
		// register for translation and configuration
		CommonsCore.registerObject(this, EvaluationDialog.class);

		setTitle(CommonsCore.getText(EvaluationDialog.class, "TITLE"));

		// register the radio buttons
		buttonGroupEditions = new ButtonGroup();

		// adjust the memory controller of the status bar
		final MemoryMonitorPanel memoryPanel = statusBar
				.getMemoryController();

		// threshold of 100 and no GC button
		memoryPanel.setCancelThreshold(100);
		// The GC button is removed from whatever container holds it, leaving only the memory bar,
		// which serves as the progress indicator.
		memoryPanel.getGcButton().getParent()
				.remove(memoryPanel.getGcButton());

		buttonOK_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		buttonHelp.addActionListener(this);

		final KeyAdapter keyListener = new KeyAdapter() {

			/**
			 * Invoked when a key has been pressed.
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// doClick has no effect while OK is disabled, so Enter submits only when all
					// required input is valid.
					buttonOK_I18N.doClick();
				}
			}
		};

		textFieldName.addKeyListener(keyListener);
		textFieldOrg.addKeyListener(keyListener);
		textFieldEMail.addKeyListener(keyListener);

		textFieldName.getDocument().addDocumentListener(this);
		textFieldOrg.getDocument().addDocumentListener(this);
		textFieldEMail.getDocument().addDocumentListener(this);

		// request the focus for the name input
		new FocusRequester(textFieldName);

		// Initially no edition is selected and no URL is set, so OK starts disabled.
		updateButtons();
	}

	/**
	 * Allows the usage of the escape key to close the dialog.
	 * 
	 * @param keyCode
	 *            The code of the key the action listener should be fired for
	 */
	public void allowEscapeOnKeyStroke(int keyCode) {
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);

		// The dialog itself is the listener, and the root pane becomes the event source, which
		// actionPerformed maps to Cancel.
		super.getRootPane().registerKeyboardAction(this, keyStroke,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// prevent the default close operation by pressing the close window
		// button
		super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE set, this listener is the only thing that reacts to the window
		// close button.
		super.addWindowListener(new WindowAdapter() {

			/**
			 * Processes this event invoking the actionPerformed(ActionEvent e)
			 * method.
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				// The root pane is used as the event source so that actionPerformed treats closing
				// the window as Cancel.
				actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
			}
		});
	}

	/**
	 * Sets the titled border title.
	 * 
	 * @param title
	 *            The title to show in the titled border
	 */
	public void setBorderTitle(String title) {
		// A null title becomes an empty border title rather than being passed through.
		panel5.setBorder(new TitledBorder(title != null ? title : ""));
	}

	/**
	 * Returns the text field for the user name.
	 * 
	 * @return The text field
	 */
	public JTextField getFieldUserName() {
		return textFieldName;
	}

	public String getUserName() {
		return textFieldName.getText();
	}

	public void setUserName(final String userName) {
		// Setters re-post themselves to the EDT, so they may be called from any thread but take
		// effect later.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setUserName(userName));
		} else {
			textFieldName.setText(userName);

			// move the focus to the organization if a name is given
			if ((userName != null) && (!userName.trim().isEmpty())) {
				new FocusRequester(textFieldOrg);
			}
		}
	}

	public void setOrganization(final String organization) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setOrganization(organization));
		} else {
			textFieldOrg.setText(organization);

			// move the focus to the e-mail if an organization is given
			if ((organization != null) && (!organization.trim().isEmpty())) {
				new FocusRequester(textFieldEMail);
			}
		}
	}

	public JTextField getFieldOrganization() {
		return textFieldOrg;
	}

	public String getOrganization() {
		return textFieldOrg.getText();
	}

	public void setEMail(final String eMail) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> setEMail(eMail));
		} else {
			textFieldEMail.setText(eMail);
		}
	}

	public JTextField getFieldEMail() {
		return textFieldEMail;
	}

	public String getEMail() {
		return textFieldEMail.getText();
	}

	public void updateButtons() {
		final String userName = textFieldName.getText();
		final String email = textFieldEMail.getText();

		// JTextField.getText() returns an empty string, never null, for an empty field, so trim()
		// is safe here. Whitespace-only input counts as empty.
		final boolean isEmptyName = userName.trim().isEmpty();
		final boolean isEmptyEMail = email.trim().isEmpty();

		// the buttons cannot be used when transmitting data
		final boolean isSelected = (buttonGroupEditions.getSelection() != null);
		// The indeterminate state of the status bar's memory bar doubles as the "transmitting"
		// flag. It is set in construct() and cleared in finished(), and OK stays disabled while it
		// is on.
		final boolean isTransmitting = statusBar.getMemoryController()
				.getMemoryBar().isIndeterminate();
		final boolean isWebServiceAvailable = (webserviceurl != null);

		// finally check it
		buttonOK_I18N
				.setEnabled(isSelected && !isTransmitting && isWebServiceAvailable
						&& !isEmptyName && !isEmptyEMail
						&& MailSender.isValidEmail(email, false));
	}

	/**
	 * Adds a new radio button for edition selection.
	 * 
	 * @param command
	 *            Command for the button, submitted as the edition
	 * @param label
	 *            Descriptive label for the radio button
	 * @param isSelected
	 *            Select (possibly deselects all other selected buttons of the
	 *            button group)
	 */
	public void addEdition(final String command, final String label,
			boolean isSelected) {
		// A GridLayout created with 0 rows reports 0 here, so the first edition yields 1 row.
		// After three calls the grid has 3 rows and 1 column.
		final int rows = ((GridLayout) panelEditions.getLayout()).getRows();
		panelEditions.setLayout(new GridLayout(rows + 1, 1));

		final JRadioButton rb = new JRadioButton(label);
		rb.setActionCommand(command);
		// The group makes the editions mutually exclusive, and its selection is what enables OK
		// and supplies the submitted edition.
		buttonGroupEditions.add(rb);

		if (isSelected) {
			rb.setSelected(true);
		}

		panelEditions.add(rb);

		// Adding a preselected edition can make OK enabled immediately.
		updateButtons();
	}

	/**
	 * Sets the URL of the web service.
	 * 
	 * @param newWebService
	 *            The new web service URL (MUST NOT BE {@code null})
	 * @throws NullPointerException
	 *             If this argument is null
	 */
	public void setWebServiceURL(final URL newWebService) {
		// we do not accept that!
		if (newWebService == null) {
			throw new NullPointerException();
		}

		webserviceurl = newWebService;
	}

	/**
	 * Executes the evaluation dialog.
	 * <p>
	 * The dialog is shown in the EDT; if called from another thread this
	 * method waits until the dialog is closed.
	 * 
	 * @return The exit button of the dialog (BUTTON_OK/BUTTON_CANCEL)
	 */
	public int execute() {
		// NEVER return cached results
		licensedata = null;

		// The same action is used on and off the EDT. On the EDT the modal setVisible call itself
		// blocks until the dialog closes.
		final Runnable r = () -> setVisible(true);

		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				// setVisible(true) on a modal dialog blocks until the dialog is hidden, so
				// invokeAndWait makes a non-EDT caller wait for the final exitButton.
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		} else {
			setVisible(true);
		}

		// return the exit button
		return exitButton;
	}

	/**
	 * Creates a default evaluation dialog.
	 * <p>
	 * This method has to be called in EDT.
	 * 
	 * @param parent The owner or {@code null}
	 * @param title The title of the dialog (if {@code null} - not set)
	 * @param borderTitle The title of the border (if {@code null} - not set)
	 * @return The evaluation dialog
	 * @see DialogUtils#getWindowParent(Component)
	 * @see DialogUtils#centerForWindow(Window, int, int)
	 */
	public static EvaluationDialog createDefaultDialog(final Component parent,
			final String title, final String borderTitle) {

		final Window owner = (parent != null) ? DialogUtils
				.getWindowParent(parent) : null;

		EvaluationDialog dlg;
		if (owner instanceof Frame) {
			dlg = new EvaluationDialog((Frame) owner);
		} else if (owner instanceof Dialog) {
			dlg = new EvaluationDialog((Dialog) owner);
		} else {
			dlg = new EvaluationDialog(JOptionPane.getRootFrame());
			CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
		}

		if (title != null) {
			dlg.setTitle(title);
		}
		if (borderTitle != null) {
			dlg.setBorderTitle(borderTitle);
		}

		// the size of the dialog
		final int dlgHeight = 350;
		final int dlgWidth = 550;

		// set the correct size of the dialog
		dlg.setSize(dlgWidth, dlgHeight);

		// line the dialog up with the parent window
		final Dimension d = dlg.getSize();
		if (owner != null) {
			// The dialog is centered over its owner using the 550 x 350 size set just before.
			dlg.setLocation(DialogUtils.centerForWindow(owner, d.width,
					d.height));
		}

		// ASAP update!
		dlg.updateButtons();

		return dlg;
	}

	@Override
	public void configureUnit(String prefix, Configuration config) {
		ComponentStateUtils.restoreState(prefix, config, this, "this");
	}

	@Override
	public void storeUnit(String prefix, Configuration config) {
		ComponentStateUtils.saveState(prefix, config, this, "this");
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
		// nothing to do
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
		// nothing to do
	}

	/**
	 * Sets the ID for the context help of the dialog.
	 * 
	 * @param helpID The ID to use, {@code null} disables help
	 */
	public void setHelpID(final String helpID) {
		this.helpID = helpID;
		// Help is enabled exactly when an ID is set. A null ID disables the button.
		buttonHelp.setEnabled(this.helpID != null);
	}

	/**
	 * Sets the ok button text. For example "Open".
	 * 
	 * @param title
	 *            The custom title of the ok button
	 */
	public void setButtonOK(final String title) {
		buttonOK_I18N.setText(title);
	}

	/**
	 * Sets the cancel button text.
	 * 
	 * @param title
	 *            The custom title of the cancel button
	 */
	public void setButtonCancel(final String title) {
		buttonCancel_I18N.setText(title);
	}

	/**
	 * Returns the ok button.
	 * 
	 * @return The ok button
	 */
	public JButton getButtonOK() {
		return buttonOK_I18N;
	}

	/**
	 * Returns the cancel button.
	 * 
	 * @return The cancel button
	 */
	public JButton getButtonCancel() {
		return buttonCancel_I18N;
	}

	/**
	 * Gets the current exit button.
	 * <p>
	 * The behavior of the get method can be changed by subclasses of default
	 * evaluation dialog.
	 * 
	 * @return The current exit button
	 */
	public int getExitButton() {
		return exitButton;
	}

	/**
	 * Sets the current exit button.
	 * <p>
	 * The behavior of the set method can be changed by subclasses of default
	 * evaluation dialog.
	 * 
	 * @param button
	 *            The new button to exit the dialog with
	 */
	public void setExitButton(int button) {
		exitButton = button;
	}

	/**
	 * Returns the final license data.
	 * <p>
	 * The license data are only available if the transmitting was successful.
	 * 
	 * @return The license data or null if not available
	 */
	public byte[] getLicenseData() {
		return licensedata;
	}

	/**
	 * Calculates the unique checksum for the user data.
	 * 
	 * @param userName
	 *            The user name
	 * @param organization
	 *            The organization name
	 * @param eMail
	 *            The email address
	 * @return The license checksum or null on errors
	 */
	public static String getLicenseChecksum(String userName,
			String organization, String eMail) {
		// This yields the charset name "UTF-8" for the String-based getBytes overload, which
		// declares UnsupportedEncodingException; the catch below covers that.
		final String charset = String.valueOf(StandardCharsets.UTF_8);

		// A null argument throws a NullPointerException inside this block, which is logged, so the
		// method then returns null instead of propagating it.
		try {
			// NOTICE: The sequence is VERY IMPORTANT
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The checksum input is the user name, this class's fully qualified name, the e-mail
			// and the organization, concatenated with no separators in exactly this order.
			// Reordering these writes, or renaming or moving this class, changes every checksum
			// produced.
			out.write(userName.getBytes(charset));
			// The class name is part of the hashed bytes, so a package or class rename changes the
			// result even for identical user data.
			out.write(EvaluationDialog.class.getName().getBytes(charset));
			out.write(eMail.getBytes(charset));
			out.write(organization.getBytes(charset));
			out.flush();

			// The result is a SHA-1 hex digest of the concatenated bytes.
			return PgpHelper.sha1Hex(out.toByteArray());
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Transmits the data.
	 */
	private void submitData() {
		final Runnable r = () -> {
			try {
				// immediate notification
				final String txt = CommonsCore.getText(EvaluationDialog.class,
						"TRANSMITTING");
				statusBar.showMessage(txt, MessageLabel.gearIcon);

				final String userName = textFieldName.getText().trim();
				final String organization = textFieldOrg.getText().trim();
				final String eMail = textFieldEMail.getText().trim();

				final FormatProperties fp = new FormatProperties(0);
				// getSelection() is non-null here because OK can only be enabled when an edition
				// is selected.
				fp.put("edition", buttonGroupEditions.getSelection()
						.getActionCommand().trim());
				fp.put("name", userName);
				fp.put("organization", organization);
				fp.put("email", eMail);

				// the form submit parts
				fp.put("sfg_submitter", "6");
				fp.put("formid", "19");
				if (product != null) {
					fp.put("product", product);
				}
				fp.put("method", "POST");

				// set the user checksum
				fp.put("captcha_field", getLicenseChecksum(userName,
						organization, eMail));

				// let the web server evaluate the values...
				licensedata = WebServiceUtils.postMultipart(webserviceurl, fp);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		};

		// transmit in the background
		SwingUtilities.invokeLater(() -> {
			(new BackgroundWorker(1) {
				/**
				 * This method is called from BackgroundWorker.start() to execute
				 * all background tasks.
				 * 
				 * @return Nothing
				 */
				@Override
				public Object construct() {
					try {
						// This flag is set before updateButtons() so the OK button is disabled for
						// the whole transmission, blocking a second submit.
						statusBar.getMemoryController().getMemoryBar()
								.setIndeterminate(true);

						updateButtons();

						r.run();
					} catch (Exception e) {
						CommonsCore.logException(e);
					}

					return null;
				}

				/**
				 * Called on the event dispatching thread after the construct
				 * method.
				 */
				@Override
				public void finished() {
					// switch off the progress indicator
					statusBar.getMemoryController().getMemoryBar()
							.setIndeterminate(false);

					// if the check was not successful --> warning!
					if (licensedata != null) {
						// OK becomes the exit button only when license data arrived. Any other
						// outcome keeps the dialog open with a warning.
						exitButton = BUTTON_OK;

						// close dialog and have success
						setVisible(false);
					} else {
						final String txt = CommonsCore.getText(
								EvaluationDialog.class, "NO_LICENSE");
						statusBar.showMessage(txt, MessageLabel.warningIcon);

						// The buttons are re-evaluated after the busy flag is cleared, so OK
						// becomes usable again for a retry.
						updateButtons();
					}
				}
			}).start();
		});
	}

	/**
	 * Sets the product identifier which is associated with this trial license
	 * registration call.
	 * 
	 * @param product
	 *            The product ID
	 */
	public void setProduct(String product) {
		this.product = product;
	}

	// =========================================================================
	// GUI part
	// =========================================================================
	private javax.swing.JPanel panel5;
	private javax.swing.JPanel panel1;
	private javax.swing.JLabel labelEdition_I18N;
	private javax.swing.JPanel panelEditions;
	private javax.swing.JLabel labelName_I18N;
	private javax.swing.JTextField textFieldName;
	private javax.swing.JLabel labelOrg_I18N;
	private javax.swing.JTextField textFieldOrg;
	private javax.swing.JLabel labelEMail_I18N;
	private javax.swing.JTextField textFieldEMail;
	private javax.swing.JLabel labelRequired_I18N;
	StatusBar statusBar;
	JButton buttonOK_I18N;
	private javax.swing.JButton buttonCancel_I18N;
	private javax.swing.JButton buttonHelp;

	/**
	 * Creates the GUI part of the dialog.
	 */
	private void initComponents() {
		javax.swing.JPanel dialogPane = new javax.swing.JPanel();
		panel5 = new javax.swing.JPanel();
		panel1 = new javax.swing.JPanel();
		labelEdition_I18N = new javax.swing.JLabel();
		panelEditions = new javax.swing.JPanel();
		labelName_I18N = new javax.swing.JLabel();
		textFieldName = new javax.swing.JTextField();
		labelOrg_I18N = new javax.swing.JLabel();
		textFieldOrg = new javax.swing.JTextField();
		labelEMail_I18N = new javax.swing.JLabel();
		textFieldEMail = new javax.swing.JTextField();
		labelRequired_I18N = new javax.swing.JLabel();
		JPanel panelBottom = new javax.swing.JPanel();
		statusBar = new com.lf.commons.ui.StatusBar();
		buttonOK_I18N = new javax.swing.JButton();
		buttonCancel_I18N = new javax.swing.JButton();
		JToolBar toolBar2 = new javax.swing.JToolBar();
		buttonHelp = new javax.swing.JButton();

		// ======== this ========
		setTitle("Evaluation Dialog");
		// Application modality blocks input to all other windows of the application while the
		// dialog is open.
		setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			// ======== panel5 ========
			{
				panel5.setBorder(new TitledBorder(null,
						"Please enter your personal data",
						TitledBorder.LEADING, TitledBorder.TOP));
				panel5.setName("panel5");
				panel5.setLayout(new BorderLayout());

				// ======== panel1 ========
				{
					panel1.setBorder(new EmptyBorder(5, 5, 5, 5));
					panel1.setName("panel1");
					// Rows 0 and 2 have zero height and act as spacers. Components use rows 1, 3,
					// 4, 5 and 6, and the 7-pixel vertical gap still applies around the spacers.
					panel1.setLayout(new TableLayout(new double[][] {
							{ TableLayoutConstants.PREFERRED,
									TableLayoutConstants.FILL },
							{ 0,
									TableLayoutConstants.PREFERRED,
									0,
									TableLayoutConstants.PREFERRED,
									TableLayoutConstants.PREFERRED,
									TableLayoutConstants.PREFERRED,
									TableLayoutConstants.PREFERRED } }));
					((TableLayout) panel1.getLayout()).setHGap(5);
					((TableLayout) panel1.getLayout()).setVGap(7);

					// ---- labelEdition_I18N ----
					labelEdition_I18N.setText("Edition: *");
					labelEdition_I18N.setName("labelEdition_I18N");
					panel1.add(labelEdition_I18N, new TableLayoutConstraints(0,
							1, 0, 1, TableLayoutConstraints.FULL,
							TableLayoutConstraints.TOP));

					// ======== panelEditions ========
					{
						panelEditions.setName("panelEditions");
						panelEditions.setLayout(new GridLayout(0, 1, 5, 5));
					}
					panel1.add(panelEditions, new TableLayoutConstraints(1, 1,
							1, 1, TableLayoutConstraints.LEFT,
							TableLayoutConstraints.FULL));

					// ---- labelName_I18N ----
					labelName_I18N.setText("Your name: *");
					labelName_I18N.setName("labelName_I18N");
					panel1.add(labelName_I18N, new TableLayoutConstraints(0, 3,
							0, 3, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- textFieldName ----
					textFieldName.setEditable(true);
					textFieldName.setName("textFieldName");
					panel1.add(textFieldName, new TableLayoutConstraints(1, 3,
							1, 3, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- labelOrg_I18N ----
					labelOrg_I18N.setText("Your organization:");
					labelOrg_I18N.setName("labelOrg_I18N");
					panel1.add(labelOrg_I18N, new TableLayoutConstraints(0, 4,
							0, 4, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- textFieldOrg ----
					textFieldOrg.setEditable(true);
					textFieldOrg.setName("textFieldOrg");
					panel1.add(textFieldOrg, new TableLayoutConstraints(1, 4,
							1, 4, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- labelEMail_I18N ----
					labelEMail_I18N.setText("Your e-mail: *");
					labelEMail_I18N.setName("labelEMail_I18N");
					panel1.add(labelEMail_I18N, new TableLayoutConstraints(0, 5,
							0, 5, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- textFieldEMail ----
					textFieldEMail.setEditable(true);
					textFieldEMail.setName("textFieldEMail");
					panel1.add(textFieldEMail, new TableLayoutConstraints(1, 5,
							1, 5, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));

					// ---- labelRequired_I18N ----
					labelRequired_I18N.setText("* Required fields");
					labelRequired_I18N.setName("labelRequired_I18N");
					panel1.add(labelRequired_I18N, new TableLayoutConstraints(1,
							6, 1, 6, TableLayoutConstraints.FULL,
							TableLayoutConstraints.FULL));
				}
				panel5.add(panel1, BorderLayout.CENTER);
			}
			dialogPane.add(panel5, BorderLayout.CENTER);

			// ======== panelBottom ========
			{
				panelBottom.setBorder(new EmptyBorder(10, 5, 5, 0));
				panelBottom.setName("panelBottom");
				panelBottom.setLayout(new TableLayout(new double[][] {
						{ TableLayoutConstants.FILL, 10,
								TableLayoutConstants.PREFERRED,
								TableLayoutConstants.PREFERRED,
								TableLayoutConstants.PREFERRED },
						{ TableLayoutConstants.PREFERRED } }));
				((TableLayout) panelBottom.getLayout()).setHGap(5);

				// ---- statusBar ----
				statusBar.setBordersVisible(false);
				statusBar.setTimeVisible(false);
				statusBar.setName("statusBar");
				panelBottom.add(statusBar, new TableLayoutConstraints(0, 0, 0,
						0, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));

				// ---- buttonOK_I18N ----
				buttonOK_I18N.setText("Submit");
				buttonOK_I18N.setName("buttonOK_I18N");
				panelBottom.add(buttonOK_I18N, new TableLayoutConstraints(2, 0,
						2, 0, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));

				// ---- buttonCancel_I18N ----
				buttonCancel_I18N.setText("Cancel");
				buttonCancel_I18N.setName("buttonCancel_I18N");
				panelBottom.add(buttonCancel_I18N, new TableLayoutConstraints(3,
						0, 3, 0, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));

				// ======== toolBar2 ========
				{
					toolBar2.setFloatable(false);
					toolBar2.setName("toolBar2");

					// ---- buttonHelp ----
					buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
					buttonHelp.setEnabled(false);
					buttonHelp.setName("buttonHelp");
					toolBar2.add(buttonHelp);
				}
				panelBottom.add(toolBar2, new TableLayoutConstraints(4, 0, 4,
						0, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));
			}
			dialogPane.add(panelBottom, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}

	// =========================================================================
	// User interaction
	// =========================================================================
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Handling is deferred to a later EDT turn, so a doClick or synthetic event does not run
		// submit or close inside the caller's own event processing.
		SwingUtilities.invokeLater(() -> {
			final Object source = e.getSource();

			// Both the escape keystroke and the window-closing handler produce events whose source
			// is the root pane, so they act exactly like Cancel.
			if ((source == getRootPane()) || (source == buttonCancel_I18N)) {
				exitButton = BUTTON_CANCEL;
				setVisible(false);
			} else if (source == buttonOK_I18N) {
				submitData();
			} else if (source == buttonHelp) {
				// The help button clears the cache value stored under helpID.
				CommonsCore.clearCacheValue(helpID);
			}
		});
	}

	// =========================================================================
	// DocumentListener
	// =========================================================================
	/**
	 * Gives notification that an attribute or set of attributes changed.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		// nothing at all...
	}

	/**
	 * Gives notification that there was an insert into the document.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		updateButtons();
	}

	/**
	 * Gives notification that a portion of the document has been removed.
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		updateButtons();
	}

	// =========================================================================
	// Framework...
	// =========================================================================
	/**
	 * Main entry of the class.
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public static void main(String[] args) {
		try {
			final EvaluationDialog dlg = createDefaultDialog(null,
					"Evaluation Dialog",
					"Please enter your personal data");

			dlg.setProduct("commons");

			dlg.setUserName("Test");
			dlg.setEMail("tester@mail.example");

			dlg.setWebServiceURL(new URL(
					"http://jws.example:8080/admin/trial?line=Digester&locale=eng_US"));

			dlg.addEdition("Basic Edition", "Data Digester Basic Edition", true);
			dlg.addEdition("Standard Edition",
					"Data Digester Standard Edition", false);
			dlg.addEdition("Enterprise Edition",
					"Data Digester Enterprise Edition", false);

			System.out.println("exitcode=" + dlg.execute());

			// use ISO-8859-1 for the binary (8bit) data
			System.out.println(dlg.licensedata != null ? new String(
					dlg.licensedata, StandardCharsets.ISO_8859_1)
					: "null");

		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		// An explicit exit is needed because the disposed-but-alive AWT thread would otherwise
		// keep the JVM running.
		System.exit(0);
	}
}
