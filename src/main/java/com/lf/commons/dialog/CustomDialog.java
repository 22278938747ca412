package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.custom.JWSUpdateCustom;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.commons.wizard.page.RadioButtonPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultCaret;

/**
 * <code>CustomDialog</code> is a <code>JDialog</code> subclass with custom contents inserted with <code>Layout</code>
 * mechanism.
 * <p>
 * The dialog is using <b>Internationalized Text</b>, so all the hard-coded labels specified at design-time, are
 * resolved via Translations method.
 * </p>
 */
public class CustomDialog extends JDialog implements ConfigurableUnit, ActionListener {

	/** Predefined value representing 'ButtonOK' code, for Dialog to disappear nicely */
	public static final int BUTTON_OK = 1;
	/** Predefined value representing 'ButtonCancel' code, for Dialog to disappear nicely */
	public static final int BUTTON_CANCEL = 2;
	/**
	 * Extra attributes to store which button was kicked by user. It's either BUTTON_OK, BUTTON_CANCEL or the code of
	 * any Custom button registered via #addCustomButton method;
	 */
	protected int exitButton = BUTTON_CANCEL;
	/** Help object, used by buttonHelp */
	protected String helpID = null;
	/** Main configurable component inserted into panelCenter */
	protected Component maincomp = null;
	/** Main dialog resize listener */
	protected HierarchyBoundsListener resizeListener = null;

	/**
	 * Array of custom buttons. These don't accept value '1' or '2' - these are reserved for OK and Cancel button of the
	 * Dialog. User can add here as many buttons as he want with any other integer constants - the dialog exit button
	 * will be set to this value (so the caller can decide what to do)
	 */
	protected Hashtable customButtons = null;

	private JPanel panelCenter;
	private JPanel panel5;
	private JLabel labelHelp;
	private JCheckBox checkBoxFlag_I18N;
	private JPanel buttonBar;
	private JPanel panelButtons;
	private JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton buttonHelp;
	private StatusBar statusBar;

	/**
	 * Default constructor. This constructor does not push owner window.
	 *
	 * @throws InstantiationException
	 *             when not instantiated in context of IDE
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Custom Dialog"),
			@TranslationEntry(key = "JWS_UPDATE_TITLE", value = "Web Start Update Check"),
			@TranslationEntry(key = "JWS_UPDATE", value = "Update"),
			@TranslationEntry(key = "JWS_UPDATE_TIP", value = "Install selected versions but keep this version"),
			@TranslationEntry(key = "JWS_UPDATE_REMOVE", value = "Update & Remove"),
			@TranslationEntry(key = "JWS_UPDATE_REMOVE_TIP", value = "Install selected versions and remove this version (replace)")

	})
	public CustomDialog() throws InstantiationException {
		super();
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");

		initComponents();
	}

	/**
	 * Creates instance with specified frame as parent.
	 *
	 * @param frame
	 *            parent frame for this dialog. Cannot be null.
	 */
	public CustomDialog(Frame frame) {
		super(frame);
		if (frame == null)
			throw new NullPointerException("Frame owner must not be null");
		super.setModal(true);
		this.initComponents();
		if (Beans.isDesignTime())
			return;
		init();
	}

	/**
	 * Creates instance with specified dialog as parent.
	 *
	 * @param dialog
	 *            parent dialog for this dialog. Cannot be null.
	 */
	public CustomDialog(Dialog dialog) {
		super(dialog);
		if (dialog == null)
			throw new NullPointerException("Dialog owner must not be null");
		super.setModal(true);
		this.initComponents();
		if (Beans.isDesignTime())
			return;
		init();
	}

	/**
	 * Creates instance without owner window, used by {@link #createDialog} when the parent lies in
	 * no frame or dialog.
	 */
	private CustomDialog(Window owner) {
		super(owner);
		super.setModal(true);
		this.initComponents();
		init();
	}

	/**
	 * Init method called always at instance creation
	 */
	private void init() {
		CommonsCore.registerObject(this, CustomDialog.class);

		// The flag checkbox is detached at start; setFlagText re-attaches it, so dialogs that
		// never call it show no checkbox.
		this.panel5.remove(this.checkBoxFlag_I18N);
		// The design-time title is cleared so callers set their own; createDialog always sets one.
		super.setTitle("");
		Vector vector = new Vector(0);
		// Every JButton already in the button bar, including OK, Cancel and Help, is routed to
		// actionPerformed; custom buttons added later register themselves in addCustomButton.
		GuiUtils.collectComponents(this.buttonBar, vector, JButton.class.getName());
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			((JButton) vector.elementAt(i)).addActionListener(this);
		}
		vector.removeAllElements();

		MemoryMonitorPanel monitor = this.statusBar.getMemoryController();

		// The memory monitor is reduced here: its GC button is detached from its parent, so it no
		// longer appears in this dialog's status bar.
		monitor.setCancelThreshold(100);
		monitor.getGcButton().getParent().remove(monitor.getGcButton());
	}

	/**
	 * Finalizer - free resources
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.customButtons != null)
			this.customButtons.clear();
	}

	/**
	 * Hide or show the dialog. You usually will not call this directly, but use <code>execute</code> method instead.
	 */
	@Override
	public void setVisible(boolean flag) {
		// Only one resize listener exists at a time: showing adds it once, hiding removes it, so
		// repeated show/hide cycles do not stack listeners.
		if (flag && this.resizeListener == null) {
			this.resizeListener = GuiUtils.addDialogResizeListener(this.statusBar, this);
		} else if (!flag && this.resizeListener != null) {
			GuiUtils.removeDialogResizeListener(this, this.resizeListener);
			this.resizeListener = null;
		}
		super.setVisible(flag);
	}

	/**
	 * This method tweaks KeyMappings to accept provided KeyStroke to send the same event to the dialog as normally
	 * BUTTON_CANCEL event.
	 *
	 * @param keyStrokeCode
	 *            keystroke code to accept e.g. KeyEvent.VK_ESCAPE
	 * @see KeyStroke#getKeyStroke(int, int)
	 */
	public void allowEscapeOnKeyStroke(int keyStrokeCode) {
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(keyStrokeCode, 0);
		// The root pane is the event source for the keystroke, and actionPerformed treats the root
		// pane as Cancel.
		super.getRootPane().registerKeyboardAction(this, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Closing via the window frame must not simply dispose; the listener below turns it into
		// the same Cancel path so exitButton is set consistently.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new WindowAdapter() {

			/**
			 * Simulate clicking on cancel button
			 */
			@Override
			public void windowClosing(WindowEvent e) {
				// The root pane as source makes actionPerformed take the Cancel branch.
				CustomDialog.this.actionPerformed(new ActionEvent(CustomDialog.this.getRootPane(), 0, "allowEscapeOnKeyStroke"));
			}
		});
	}

	/**
	 * Changes (name of) title of the internal border.
	 *
	 * @param title
	 *            String containing title. When null, then the border title will be cleared.
	 * @see TitledBorder#TitledBorder(javax.swing.border.Border, String)
	 */
	public void setBorderTitle(String title) {
		TitledBorder border = new TitledBorder(title != null ? title : "");
		this.panelCenter.setBorder(border);
	}

	/**
	 * Inits showing (or not) border (of main area) This method allow switching between usual border-less, labeless
	 * look.
	 *
	 * @param flag
	 *            when true border shown, when false then not.
	 * @see #setBorderTitle
	 */
	public void setShowBorder(boolean flag) {
		if (flag == false)
			this.panelCenter.setBorder(null);
		else {
			// Uses the same default title as initComponents, so any title set earlier with
			// setBorderTitle is lost when the border is turned back on.
			TitledBorder border = new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP);
			this.panelCenter.setBorder(border);
		}
	}

	/**
	 * Sets long help text displayed in the footer area
	 *
	 * @param text
	 *            text to place, or null to clear it
	 */
	public void setHint(String text) {
		this.labelHelp.setText(text != null ? text : "");
	}

	/**
	 * Toggles visibility of footer area
	 */
	public void setVisibleFooter(boolean flag) {
		this.panel5.setVisible(flag);
	}

	/**
	 * Main execute method to run modal dialog. Basically, it should return result as BUTTON_OK, BUTTON_CANCEL, or any
	 * code of a custom button.
	 *
	 * @see #BUTTON_OK
	 * @see #BUTTON_CANCEL
	 */
	public int execute() {
		// setVisible(true) blocks until the modal dialog is hidden, so exitButton is read only
		// after the user has chosen.
		Runnable runner = () -> setVisible(true);

		if (!SwingUtilities.isEventDispatchThread()) {
			// if this is not called from EDT we need to do invokeAndWait call
			try {
				// invokeAndWait keeps the caller waiting until the modal dialog closes; if it
				// fails, the exception is logged and the current exitButton, Cancel by default, is
				// returned.
				SwingUtilities.invokeAndWait(runner);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		} else {
			// we are in EDT already so simply run it
			setVisible(true);
		}
		// Stays BUTTON_CANCEL unless a button handler changed it, so an unexpected close reads as
		// Cancel.
		return this.exitButton;
	}

	/**
	 * Convenience method to construct and install the 'inner' component
	 *
	 * @param parent
	 *            parent component of new dialog
	 * @param title
	 *            title of the new dialog
	 * @param label border title
	 * @param hint dialog help text
	 * @param maincomp component within dialog
	 * @return new CustomDialog with maincomp inside
	 */
	public static CustomDialog createDialog(Component parent, String title, String label, String hint, Component maincomp) {
		// A null parent gives no owner window; the dialog then opens without owner.
		Window parentWindow = parent != null ? DialogUtils.getWindowParent(parent) : null;

		CustomDialog dialog = null;
		if (parentWindow instanceof Frame)
			dialog = new CustomDialog((Frame) parentWindow);
		else if (parentWindow instanceof Dialog)
			dialog = new CustomDialog((Dialog) parentWindow);
		else {
			dialog = new CustomDialog((Window) null);
			CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
		}
		dialog.setTitle(title);
		dialog.setBorderTitle(label);
		dialog.setHint(hint);
		// The size is fixed before centring, so the location is computed for 500 x 290; the JWS
		// dialog re-centres after resizing.
		dialog.setSize(500, 290);

		Dimension dialogSize = dialog.getSize();
		if (parentWindow != null) {
			Point location = DialogUtils.centerForWindow(parentWindow, dialogSize.width, dialogSize.height);
			dialog.setLocation(location);
		}
		// maincomp must not be null: getClass() below would throw.
		dialog.panelCenter.add(maincomp, "Center");
		dialog.maincomp = maincomp;
		// The component is named after its class, for example "JScrollPane", which is the name the
		// state utilities see.
		maincomp.setName(maincomp.getClass().getSimpleName());
		return dialog;
	}

	/**
	 * Creates and configures a simple dialog containing a <b>scrollable</b> read-only JEditorPane component via
	 * {@link #createDialog}.
	 *
	 * @return the custom dialog bearing JPanel with JEditorPane
	 */
	public static CustomDialog createStyledTextDialog(Component parent, String title, String label, String hint) {
		JEditorPane editorPane = new JEditorPane();

		editorPane.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(editorPane);
		return CustomDialog.createDialog(parent, title, label, hint, scrollPane);
	}

	/**
	 * Creates and configures a simple dialog containing plain <b>scrollable</b> text area.
	 *
	 * @return the custom dialog bearing JPanel with JTextArea
	 */
	public static CustomDialog createPlainTextDialog(Component parent, String title, String label, String hint) {
		JTextArea textArea = new JTextArea();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.setEditable(false);

		// caret does not follow text changes
		(((DefaultCaret) textArea.getCaret())).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		JScrollPane scrollPane = new JScrollPane(textArea);

		return createDialog(parent, title, label, hint, scrollPane);
	}

	/**
	 * Creates and configures a simple dialog containing <b>checkbox</b> list, which is handy when you need user to
	 * select more than one option via {@link #createDialog} method.
	 *
	 * @return the custom dialog bearing JPanel with JCheckboxes
	 */
	public static CustomDialog createCheckBoxDialog(Component parent, String title, String label, String hint) {
		CheckBoxPage checkBoxPage = new CheckBoxPage();
		return createDialog(parent, title, label, hint, checkBoxPage);
	}

	/**
	 * Creates and configures a simple dialog containing <b>radiobox</b> list, which is handy when you need user to
	 * select one of many options via {@link #createDialog} method.
	 *
	 * @return the custom dialog bearing JPanel with radio buttons
	 */
	public static CustomDialog createRadioButtonDialog(Component parent, String title, String label, String hint) {
		RadioButtonPage page = new RadioButtonPage();
		return createDialog(parent, title, label, hint, page);
	}

	/**
	 * Creates and configures a simple dialog containing <b>JList</b> component, which is handy when you need user to
	 * select one of many options via {@link #createDialog} method.
	 *
	 * @return the custom dialog bearing a scrollable JList
	 */
	public static CustomDialog createListDialog(Component parent, String title, String border, String hint) {
		JList list = new JList();
		CustomDialog dialog = createDialog(parent, title, border, hint, new JScrollPane(list));

		/* Bind OK button to list's events ( selection, double click) */
		GuiUtils.bindButtonToLists(dialog.getButtonOK(), new JList[] { list });
		return dialog;
	}

	/**
	 * Creates the Web Start update check dialog.
	 *
	 * @param parent
	 *            parent component of new dialog
	 * @param deployProperties
	 *            deployment properties passed to the update panel
	 * @return the configured update dialog
	 */
	public static CustomDialog createJWSUpdateDialog(Component parent, ApplicationInfo deployProperties) {
		JWSUpdateCustom custom = new JWSUpdateCustom();
		CustomDialog dialog = createDialog(parent, CommonsCore.getText(CustomDialog.class,"JWS_UPDATE_TITLE"), null, null, custom);
		dialog.getButtonOK().setText(CommonsCore.getText(CustomDialog.class,"JWS_UPDATE"));
		dialog.getButtonOK().setToolTipText(CommonsCore.getText(CustomDialog.class,"JWS_UPDATE_TIP"));

		dialog.addCustomButton(CommonsCore.getText(CustomDialog.class,"JWS_UPDATE_REMOVE"),
				CommonsCore.getText(CustomDialog.class,"JWS_UPDATE_REMOVE_TIP"), 3, 1);

		dialog.setVisibleFooter(false);
		Dimension size = new Dimension(800, 450);
		dialog.setSize(size);
		// Only a Window parent is re-centred for the new 800 x 450 size; any other parent keeps
		// the position from createDialog's 500 x 290 centring.
		if (parent instanceof Window) {
			Point location = DialogUtils.centerForWindow((Window) parent, size.width, size.height);
			dialog.setLocation(location);
		}
		custom.setDialog(dialog);
		custom.setDeployProps(deployProperties);

		/* register esc key, so is Cancel handler */
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dialog);
		return dialog;
	}

	@Override
	public void configureUnit(String subNode, Configuration config) {
		ComponentStateUtils.restoreState(subNode, config, this, "this");
		// The flag checkbox state is persisted even while it is detached from the footer.
		ComponentStateUtils.restoreCheckBox(subNode, config, this.checkBoxFlag_I18N, "checkBoxFlag");

		if (this.maincomp instanceof ConfigurableUnit) {
			((ConfigurableUnit) this.maincomp).configureUnit(subNode, config);
		}
	}

	@Override
	public void storeUnit(String subNode, Configuration config) {
		ComponentStateUtils.saveState(subNode, config, this, "this");
		ComponentStateUtils.saveCheckBox(subNode, config, this.checkBoxFlag_I18N, "checkBoxFlag");
		if (this.maincomp instanceof ConfigurableUnit) {
			((ConfigurableUnit) this.maincomp).storeUnit(subNode, config);
		}
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
	}

	/**
	 * Sets help ID used by the help button. If null is provided then help will be disabled.
	 *
	 * @param helpID
	 *            help ID to use or null to disable help
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
		this.buttonHelp.setEnabled(this.helpID != null);
	}

	/**
	 * Gets ok button.
	 */
	public JButton getButtonOK() {
		return this.buttonOK_I18N;
	}

	/**
	 * Gets cancel button.
	 */
	public JButton getButtonCancel() {
		return this.buttonCancel_I18N;
	}

	/**
	 * Gets custom button registered previously, if any.
	 *
	 * @param code
	 *            custom button code
	 * @return the custom JButton registered previously via {@link #addCustomButton} or null
	 */
	public JButton getCustomButton(int code) {
		// Throws NullPointerException if no custom button was ever added, since the table is
		// created lazily.
		return (JButton) this.customButtons.get(code);
	}

	/**
	 * Retrieves main component which is inside the middle JPanel
	 *
	 * @return main component inside the panelCenter
	 */
	public Component getMainComponent() {
		return this.maincomp;
	}

	/**
	 * Retrieves statusbar component
	 *
	 * @return nonnull statusbar object
	 */
	public StatusBar getStatusBar() {
		return this.statusBar;
	}

	/**
	 * Helper method to set the text/title and it's selection of the checkbox
	 *
	 * @param flagText
	 *            new text/title for the flag
	 * @param selected
	 *            selection to be set
	 */
	public void setFlagText(String flagText, boolean selected) {
		// The checkbox is re-attached only while visible; re-adding an attached component moves it
		// rather than duplicating it.
		if (this.checkBoxFlag_I18N.isVisible())
			this.panel5.add(this.checkBoxFlag_I18N,  new TableLayoutConstraints(0, 1, 1, 1,0, 2));
		else
			this.panel5.remove(this.checkBoxFlag_I18N);
		this.checkBoxFlag_I18N.setText(flagText != null ? flagText : "");
		this.checkBoxFlag_I18N.setSelected(selected);
	}

	/**
	 * Returns flag selection
	 *
	 * @return true if is this flag selected
	 */
	public boolean isFlagSelected() {
		return this.checkBoxFlag_I18N.isSelected();
	}

	/**
	 * Adds custom button with specific code
	 *
	 * @param text
	 *            text of the button
	 * @param tip
	 *            tip message or null if no tip needed
	 * @param code
	 *            custom button unique code that will be function as exit button code (must not be 1 or 2, or be
	 *            already used, otherwise exception)
	 * @param index
	 *            index where to add button or negative value to add at end
	 * @return newly created JButton
	 */
	public JButton addCustomButton(String text, String tip, int code, int index) {
		// Codes 1 and 2 are reserved for OK and Cancel; a duplicate code would make the exit code
		// ambiguous.
		if (code == BUTTON_OK || code == BUTTON_CANCEL || (this.customButtons != null && this.customButtons.containsKey(code)))
			throw new IllegalArgumentException("Button code " + code + " is already used");

		if (this.customButtons == null)
			this.customButtons = new Hashtable(0);

		JButton newOne = new JButton();
		newOne.setText(text);
		newOne.setToolTipText(tip);
		newOne.addActionListener(this);
		this.customButtons.put(code, newOne);
		// An out-of-range index, negative or at least the component count, appends at the end.
		if (index >= 0 && index < this.panelButtons.getComponentCount())
			this.panelButtons.add(newOne, index);
		else
			this.panelButtons.add(newOne);
		return newOne;
	}

	/**
	 * Builds the dialog components.
	 */
	private void initComponents() {
		//GEN-BEGIN:initComponents
		JPanel dialogPane = new JPanel();
		panelCenter = new JPanel();
		panel5 = new JPanel();
		labelHelp = new JLabel();
		checkBoxFlag_I18N = new JCheckBox();
		buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		panelButtons = new JPanel();
		buttonOK_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();
		statusBar = new StatusBar();

		//======== this ========
		setTitle("Custom Dialog");
		// Application-modal blocks every other window of the application while shown.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== panelCenter ========
			{
				panelCenter.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
				panelCenter.setName("panelCenter");
				panelCenter.setLayout(new BorderLayout());

				//======== panel5 ========
				{
					panel5.setBorder(new EmptyBorder(0, 5, 0, 5));
					panel5.setName("panel5");
					panel5.setLayout(new TableLayout(new double[][] { { 5, TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.PREFERRED } }));
					((TableLayout) panel5.getLayout()).setVGap(5);

					//---- labelHelp ----
					labelHelp.setText("<html><i>This is not allowed...</i></html>");
					labelHelp.setVerticalAlignment(SwingConstants.TOP);
					labelHelp.setName("labelHelp");
					panel5.add(labelHelp,  new TableLayoutConstraints(1, 0, 1, 0,2, 2));

					//---- checkBoxFlag_I18N ----
					checkBoxFlag_I18N.setText("Do not show again");
					checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
					panel5.add(checkBoxFlag_I18N,  new TableLayoutConstraints(0, 1, 1, 1,0, 2));
				}
				panelCenter.add(panel5, BorderLayout.SOUTH);
			}
			dialogPane.add(panelCenter, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, TableLayout.PREFERRED }, { TableLayout.FILL } }));
				((TableLayout) buttonBar.getLayout()).setHGap(10);

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== panelButtons ========
					{
						panelButtons.setName("panelButtons");
						panelButtons.setLayout(new FlowLayout());

						//---- buttonOK_I18N ----
						buttonOK_I18N.setText("OK");
						buttonOK_I18N.setName("buttonOK_I18N");
						panelButtons.add(buttonOK_I18N);

						//---- buttonCancel_I18N ----
						buttonCancel_I18N.setText("Cancel");
						buttonCancel_I18N.setName("buttonCancel_I18N");
						panelButtons.add(buttonCancel_I18N);

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- buttonHelp ----
							buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							buttonHelp.setEnabled(false);
							buttonHelp.setName("buttonHelp");
							toolBar.add(buttonHelp);
						}
						panelButtons.add(toolBar);
					}
					panel3.add(panelButtons);
				}
				buttonBar.add(panel3,  new TableLayoutConstraints(1, 0, 1, 0,2, 2));

				//---- statusBar ----
				statusBar.setTimeVisible(false);
				statusBar.setBordersVisible(false);
				statusBar.setName("statusBar");
				buttonBar.add(statusBar,  new TableLayoutConstraints(0, 0, 0, 0,2, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
		//GEN-END:initComponents

	}

	/**
	 * Implementation of the button actor (cancel, ok, help, custom buttons)
	 *
	 * @see CommonsCore#clearCacheValue
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Handling is deferred to the EDT queue, so exitButton is set and the dialog hidden after
		// the current event finishes.
		SwingUtilities.invokeLater(() -> {
			Object source = event.getSource();
			if (source == getRootPane() || source == buttonCancel_I18N) {
				exitButton = BUTTON_CANCEL;
				setVisible(false);
			} else if (source == buttonOK_I18N) {
				exitButton = BUTTON_OK;
				setVisible(false);
			} else if (source == buttonHelp) {
				// Help does not close the dialog or change exitButton.
				CommonsCore.clearCacheValue(helpID);
			} else if (source instanceof JButton && customButtons != null && customButtons.containsValue((JButton) source)) {
				Enumeration enumeration = customButtons.keys();
				while (enumeration.hasMoreElements()) {
					// A linear scan over the keys is needed because the table maps code to button,
					// not button to code.
					int key = (Integer) enumeration.nextElement();
					if ((JButton) customButtons.get(key) == source) {
						exitButton = key;
						setVisible(false);
						break;
					}
				}
			}
		});
	}
}
