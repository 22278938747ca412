/*
 * Shows a modal Swing dialog for editing a list of network file system connections, with a list
 * and toolbar on the left and an editor on the right. The dialog works on its own cloned
 * `connections` vector: `setConnections` and `getConnections` copy in and out, so the caller's
 * objects are never edited in place. Selecting exactly one entry makes it `currentConnection` and
 * loads the cached protocol panel for it into the Server tab, with the shared fields in the Expert
 * tab. `saveConfiguration` writes the editor back before the selection changes, before reordering
 * and protocol switches, and on OK, Connect and Cancel. The refresh methods `updateComponents`,
 * `updateButtons` and `updateErrorMessage` recompute enabled and error states from the widgets'
 * current text. Callers construct the dialog with an owner and a manager, call `setConnections`,
 * and optionally `setDockingManager` (needed for Check and Browse); `execute` then returns the
 * pressed exit button.
 */
package com.lf.commons.dialog;

import com.jgoodies.forms.factories.Borders;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.vfs.AmazonS3ProtocolPanel;
import com.lf.commons.dialog.vfs.DropboxProtocolPanel;
import com.lf.commons.dialog.vfs.FTPProtocolPanel;
import com.lf.commons.dialog.vfs.GenericProtocolPanel;
import com.lf.commons.dialog.vfs.GoogleDriveProtocolPanel;
import com.lf.commons.dialog.vfs.SFTPProtocolPanel;
import com.lf.commons.dialog.vfs.VFSConnectionPanel;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.TaskCancelledException;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.Utils;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * CLASS VFSConnectionDialog - dialog to handle server connections.
 */
public class VFSConnectionDialog extends JDialog 
  implements	ConfigurableUnit,
  				ActionListener,
  				DocumentListener,
  				ListSelectionListener
{
	/**
	 * The leading slash makes each resource path absolute from the classpath root, so the class
	 * used for the lookup does not change the result. `init` turns `ICON_VFS` into the window icon
	 * through `IconCache`.
	 */
	public static URL ICON_VFS = DatabaseConnectionDialog.class.getResource("/com/lf/commons/resource/client_network_16.png");
	public static URL ICON_CHECK = DatabaseConnectionDialog.class.getResource("/com/lf/commons/resource/plug_16.png");
	
	/**
	 * Codes returned by `execute` and `getExitButton`. `setVisible(true)` resets the value to
	 * `BUTTON_CANCEL` on every show, so any close that sets nothing else reports cancel.
	 */
	public static final int BUTTON_OK 		= 1;
	public static final int BUTTON_CONNECT 	= 2;
	public static final int BUTTON_CANCEL 	= 3;

	/**
	 * Editor panel now shown in the Server tab. It is null unless exactly one connection is
	 * selected, and `saveConfiguration` does nothing while it is null.
	 */
	protected VFSConnectionPanel currentPanel = null;
	/**
	 * Connection picked by a single selection in `valueChanged`. The name listener renames it, and
	 * the unique-name checks in `updateComponents` and `updateButtons` test it; null means there
	 * is nothing to check.
	 */
	protected VFSConnection currentConnection = null;
	/**
	 * Maps a protocol string to its editor panel. Only one panel instance exists per protocol, and
	 * it is reused for every connection of that protocol.
	 */
	protected Hashtable cachePanels = null;
	/**
	 * Working list of cloned connections. It is the same vector the list displays and the renderer
	 * reads, and the index-based up/down swaps rely on that.
	 */
	protected Vector connections = null;
	protected String helpID = null;
	protected int exitButton = BUTTON_CANCEL;
	/**
	 * Stays null unless the caller sets it. While it is null, Check and Browse remain disabled,
	 * and both use its frame as the owner window.
	 */
	protected DockingManager dockingManager = null;
	protected HierarchyBoundsListener resizeListener = null;
	/**
	 * Empty-label entry inserted at combo index 0. It means "no protocol chosen" and is selected
	 * whenever the list selection is not single.
	 */
	protected ComboItem comboItemChoose = null;
	protected VFSFileSystemManager vfsManager = null;
	/**
	 * Set by `setPasswordFocus`. When present, the next show focuses through it instead of
	 * focusing the OK button.
	 */
	protected FocusRequester focusRequester = null;
	/**
	 * Non-null only while a connection check runs. `updateButtons` keeps Check and Browse disabled
	 * until the task's finally block clears it.
	 */
	protected BackgroundTask checker = null;
	/**
	 * Writes the name field into the current connection.
	 */
	protected DocumentListener nameListener = null;
	
	private JSplitPane splitPane;
	JList listConnections_I18N;
	protected JButton buttonAdd_I18N;
	protected JButton buttonRemove_I18N;
	protected JButton buttonClone_I18N;
	JToggleButton toggleButtonSort_I18N;
	protected JButton buttonUp_I18N;
	protected JButton buttonDown_I18N;
	JButton buttonCheck_I18N;
	JButton buttonBrowse_I18N;
	private JLabel labelName_I18N;
	JTextField textFieldName_I18N;
	private JLabel labelProtocol_I18N;
	JComboBox comboBoxProtocols_I18N;
	private JTabbedPane tabbedPaneData;
	private JScrollPane tabServer;
	private JScrollPane tabExpert;
	private JPanel panelExpert;
	private JPanel panelVirtual_I18N;
	JCheckBox checkBoxMaxWait_I18N;
	private JTextField textFieldMaxWait_I18N;
	private JLabel labelSeconds2_I18N;
	JCheckBox checkBoxKeepAlive_I18N;
	private JTextField textFieldKeepAlive_I18N;
	private JLabel labelSeconds1_I18N;
	private JRadioButton radioButtonPing_I18N;
	private JRadioButton radioButtonResolve_I18N;
	private JPanel panelMisc;
	private JCheckBox checkBoxDisplay_I18N;
	private JLabel checkBoxEncoding_I18N;
	JComboBox comboBoxEncoding_I18N;
	private JPanel panel3;
	JButton buttonOK_I18N;
	JButton buttonConnect_I18N;
	JButton buttonCancel_I18N;
	JButton buttonHelp;
	StatusBar statusBar;
	
  /**
   * Keys read through `CommonsCore.getText` in this class. In `MESSAGE_CHECK_OK`, `%name%` is
   * replaced by the connection name when a check succeeds.
   */
  @Translations(entries={@TranslationEntry(key="TITLE", value="Network Connection Dialog"),
 		  				 @TranslationEntry(key="MESSAGE_INITIAL", value="You are ready to create a new connection now"),
 		  				 @TranslationEntry(key="NAME_INITIAL", value="New connection"),
 		  				 @TranslationEntry(key="TOOLTIP_CHECK_OK", value="Click here to check the selected connection"),
 		  				 @TranslationEntry(key="TOOLTIP_CHECK_NOT_AVAILABLE", value="Sorry, the protocol type is not available"),
 		  				 @TranslationEntry(key="TOOLTIP_BROWSE_OK", value="Click here to browse the selected connection"),
 		  				 @TranslationEntry(key="TOOLTIP_BROWSE_NOT_AVAILABLE", value="Sorry, the protocol type is not available"),
 		  				 @TranslationEntry(key="MESSAGE_CHECK_OK", value="Connection %name% is OK"),
 		  				 @TranslationEntry(key="MESSAGE_CHECK_CANCELLED", value="Connection check has been cancelled"),
						 @TranslationEntry(key="MESSAGE_CHECK_FAILED", value="Sorry, the connection could not be established"),
 		  				 @TranslationEntry(key="ADD_CHOOSER_TITLE", value="Network Connection Browser"),
 		  				 @TranslationEntry(key="TAB_SERVER",	value="Server"),
 		  				 @TranslationEntry(key="TAB_EXPERT",	value="Expert"),
 		  				 @TranslationEntry(key="BORDER_VIRTUAL",	value="Virtual Networks"),
 		  				 @TranslationEntry(key="BORDER_MISC",	value="Miscellaneous"),
 		  				 @TranslationEntry(key="INVALID_NOT_AVAILABLE", value="Connection driver is not available"),
  						})
	/**
	 * @throws InstantiationException used for Swing beans only
	 */
	public VFSConnectionDialog() throws InstantiationException {
		// This constructor exists only for GUI builders. At run time it throws, which forces
		// callers to use a constructor that supplies an owner and a file system manager.
		if (Beans.isDesignTime() == false)
			throw new InstantiationException("Do not use this constructor!");

		initComponents();
	}

	/**
	 * Initializes a new modal VFSConnectionDialog - parent is set to <CODE>frame</CODE>.
	 * @param frame the parent frame
	 * @param vfsManager the file system manager to use
	 */
	public VFSConnectionDialog(Frame frame, VFSFileSystemManager vfsManager) {
		// The Java language requires `super` to be called first, so the owner null check can only
		// follow it.
		super(frame);

		if (frame == null)
			throw new NullPointerException("Frame owner must not be null");

		// modal behaviour
		super.setModal(true);
		
		// The components are built before the design-time return so a GUI builder can render the
		// layout. `init` needs a real manager, so it runs only at run time.
		initComponents();

		if (Beans.isDesignTime())
			return;

		if (vfsManager == null)
			throw new NullPointerException();
		
		init(vfsManager);
	}

	/**
	 * Initializes a new modal VFSConnectionDialog - parent is set to <CODE>dialog</CODE>.
	 * @param dialog the parent dialog
	 * @param vfsManager the file system manager to use
	 */
	public VFSConnectionDialog(Dialog dialog, VFSFileSystemManager vfsManager) {
		// Same sequence as the frame constructor: owner check, modal flag, component build, then
		// `init` only outside design time.
		super(dialog);

		if (dialog == null)
			throw new NullPointerException("Dialog owner must not be null");

		// modal behaviour
		super.setModal(true);

		initComponents();

		if (Beans.isDesignTime())
			return;
		
		if (vfsManager == null)
			throw new NullPointerException();

		init(vfsManager);
	}
	
	/**
	 * Final init function
	 * @param vfsManager
	 */
	private void init(VFSFileSystemManager vfsManager) {
		// The order of steps matters here. `cachePanels` and `connections` must exist before the
		// renderer is installed and before `updateButtons`, which reads `connections.size()`. The
		// action listener on the protocol combo is attached only after that combo has been filled.
		this.vfsManager = vfsManager;
		
		// i18n
		CommonsCore.registerObject(this, VFSConnectionDialog.class);

		// Index 0 is Server and index 1 is Expert, matching the order of the `addTab` calls in
		// `initComponents`.
		tabbedPaneData.setTitleAt(0, CommonsCore.getText(getClass(), "TAB_SERVER"));
		tabbedPaneData.setTitleAt(1, CommonsCore.getText(getClass(), "TAB_EXPERT"));
		
		LocaleUtils.setBorderTitle(panelVirtual_I18N, CommonsCore.getText(getClass(), "BORDER_VIRTUAL"));
		LocaleUtils.setBorderTitle(panelMisc, CommonsCore.getText(getClass(), "BORDER_MISC"));

		super.setTitle(CommonsCore.getText(VFSConnectionDialog.class, "TITLE"));
		super.setIconImage((((ImageIcon) IconCache.getInstance().request(ICON_VFS.toString())).getImage()));
		cachePanels = new Hashtable(0);
		// The renderer is built around this vector instance. That is why `setConnections` installs
		// a new renderer whenever it replaces the vector.
		connections = new Vector(0);

		// events
		buttonAdd_I18N.addActionListener(this);
		buttonRemove_I18N.addActionListener(this);
		buttonClone_I18N.addActionListener(this);
		buttonUp_I18N.addActionListener(this);
		buttonDown_I18N.addActionListener(this);
		buttonCheck_I18N.addActionListener(this);
		buttonBrowse_I18N.addActionListener(this);

		// Every button reports to `actionPerformed`, which identifies the pressed control by
		// comparing the event source.
		buttonOK_I18N.addActionListener(this);
		buttonConnect_I18N.addActionListener(this);
		buttonCancel_I18N.addActionListener(this);
		buttonHelp.addActionListener(this);
		
		listConnections_I18N.setCellRenderer(new VFSConnectionDialogRenderer(connections));
		listConnections_I18N.addListSelectionListener(this);

		GuiUtils.installKeyFilter(textFieldMaxWait_I18N, false);
		GuiUtils.installKeyFilter(textFieldKeepAlive_I18N, false);
		
		checkBoxMaxWait_I18N.addActionListener(this);
		checkBoxKeepAlive_I18N.addActionListener(this);

		// Each edit of the max-wait or keep-alive field reaches `changedUpdate` and then
		// `checkForErrors`. That refreshes the field error colours and the OK button while the
		// user types.
		textFieldMaxWait_I18N.getDocument().addDocumentListener(this);
		textFieldKeepAlive_I18N.getDocument().addDocumentListener(this);
		
		// no connections available
		textFieldName_I18N.setEnabled(false);
		// These stay disabled, and the Expert tab stays empty, until a single connection is
		// selected and `updateDataArea` enables them.
		comboBoxProtocols_I18N.setEnabled(false);
		tabExpert.setViewportView(null);
		
		// Runs when the name field loses focus and on the key bound below. In sorted mode a
		// renamed entry may need a new position, so the list is rebuilt and the previous selection
		// restored. In manual order only the states are refreshed, on a later turn of the event
		// queue.
		final Runnable runnable = () -> {
			if (toggleButtonSort_I18N.isSelected()) {
				// The selection is captured before `updateList`, because `setListData` replaces
				// the list model and drops the selection.
				Object[] oldélected = listConnections_I18N.getSelectedValues();
				updateList();
				if (oldélected != null && oldélected.length >= 1)
					GuiUtils.selectListItems(listConnections_I18N, connections, oldélected);
			}
			else {
				SwingUtilities.invokeLater(() -> {
					updateComponents();
					updateErrorMessage();
					updateButtons();
				});
			}
		};

		// name text field events
		
		textFieldName_I18N.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				// Both handlers check the source, so they act only on the name field.
				if (event.getSource() == textFieldName_I18N) {
					updateButtons();
				}
			}

			@Override
			public void focusLost(FocusEvent event) {
				if (event.getSource() == textFieldName_I18N) {
					runnable.run();
				}
			}
		});
		
		// Renames `currentConnection` on every keystroke, so the list and the uniqueness checks
		// always see the text as typed.
		nameListener = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent ev) {
				updateData();	
			}

			@Override
			public void insertUpdate(DocumentEvent ev) {
				updateData();
			}

			@Override
			public void removeUpdate(DocumentEvent ev) {
				updateData();
			}
			
			private void updateData() {
				if (currentConnection == null)
					return;
				currentConnection.setName(textFieldName_I18N.getText());
				// Removing and re-adding moves the connection to the end of the vector. For
				// example, renaming A in `[A, B, C]` leaves `[B, C, A]`.
				connections.remove(currentConnection);
				connections.add(currentConnection);
				// the selection moves with the edited connection
				listConnections_I18N.removeListSelectionListener(VFSConnectionDialog.this);
				listConnections_I18N.setSelectedValue(currentConnection, false);
				listConnections_I18N.addListSelectionListener(VFSConnectionDialog.this);
				listConnections_I18N.repaint();
				updateErrorMessage();
				updateButtons();
			}
		};
		textFieldName_I18N.getDocument().addDocumentListener(nameListener);

		// Runs the same refresh as focus loss on the key that `GuiUtils` binds to this field.
		GuiUtils.bindKeyToRunnable(textFieldName_I18N, runnable);
		
		// clear on focus
		GuiUtils.addClearOnFocusListener((JTextComponent) textFieldName_I18N);
		GuiUtils.addClearOnFocusListener((JTextComponent) textFieldMaxWait_I18N);
		GuiUtils.addClearOnFocusListener((JTextComponent) textFieldKeepAlive_I18N);

		// sort button event
		toggleButtonSort_I18N.addActionListener(this);

		// delete key removes the selected connections
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// The key is registered `WHEN_FOCUSED` with the remove button's action command, so it
		// fires only while the list owns the focus.
		listConnections_I18N.registerKeyboardAction(this, buttonRemove_I18N.getActionCommand(), keyStroke, JComponent.WHEN_FOCUSED);
		
		// The status bar's GC button is taken out of its parent. The stop button stays, because a
		// connection check later attaches its task to it.
		MemoryMonitorPanel memoryController = statusBar.getMemoryController();
		memoryController.setCancelThreshold(100);
		memoryController.getGcButton().getParent().remove(memoryController.getGcButton());
		
		// protocol
		
		String[] filter = {"sftp", "ftp", "smb", "http"};

		// After filling, the empty item is inserted at index 0 and selected, so no protocol is
		// chosen at first. The action listener is attached only after these setup changes, so they
		// do not reach `actionPerformed`.
		ComboBoxUtils.populateSchemes(comboBoxProtocols_I18N, vfsManager, filter);
		comboItemChoose = ComboItem.of("");
		comboBoxProtocols_I18N.insertItemAt(comboItemChoose, 0);
		comboBoxProtocols_I18N.setSelectedIndex(0);
		comboBoxProtocols_I18N.addActionListener(this);

		// encoding
		
		ComboBoxUtils.populateCharsets(comboBoxEncoding_I18N, "", true);
		
		// update components
		updateComponents();
		
		// Sets the button states for an empty list: only Add enabled (and OK, when the numeric
		// fields hold valid values).
		updateButtons();
		
		// update the data area
		updateDataArea();
	}

	/**
	 * Clears the cached panels and the connection list when the dialog is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (cachePanels != null)
			cachePanels.clear();
		if (connections != null)
			connections.removeAllElements();
	}
	
	/**
	 * Allow a key (normally VK_ESCAPE) to automatically close the dialog and
	 * return <code>CANCEL</code> state.
	 * 
	 * @param keyCode the key code, i.e. KeyEvent.VK_ESCAPE
	 */
	public void allowEscapeOnKeyStroke(int keyCode) {
		// `WHEN_IN_FOCUSED_WINDOW` makes the key work from any child component. Its events arrive
		// with the root pane as source, which `actionPerformed` treats like Cancel.
		// `DO_NOTHING_ON_CLOSE` hands the window close button to the adapter below, which also
		// saves and reports cancel.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0);
		super.getRootPane().registerKeyboardAction(this, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				saveConfiguration();
				exitButton = VFSConnectionDialog.BUTTON_CANCEL;
				VFSConnectionDialog.this.setVisible(false);
			}
		});
	}
	
	// interface ConfigurableUnit
	
	/**
	 * Configure the component settings from the workspace.
	 * @param unitId the unit identifier
	 * @param configuration the configuration to use
	 * @see #storeUnit
	 */
	@Override
	public void configureUnit(String unitId, Configuration configuration) {
		// Restores the dialog bounds, split divider and sort toggle under the same keys that
		// `storeUnit` writes. Buttons are refreshed because sort mode gates Up and Down.
		ComponentStateUtils.restoreDialog(unitId, configuration, this, "this");
		ComponentStateUtils.restoreSplitPane(unitId, configuration, splitPane, "splitPane");
		ComponentStateUtils.restoreToggleButton(unitId, configuration, toggleButtonSort_I18N, "toggleButtonSort");
		updateButtons();
	}
	
	/**
	 * Stores workspace settings from the component.
	 * @param unitId the unit identifier
	 * @param configuration the configuration to use
	 * @see #configureUnit
	 */
	@Override
	public void storeUnit(String unitId, Configuration configuration) {
		// The keys must match the ones read in `configureUnit`, or the restored state will not
		// find them.
		ComponentStateUtils.saveDialog(unitId, configuration, this, "this");
		ComponentStateUtils.saveSplitPane(unitId, configuration, splitPane, "splitPane");
		ComponentStateUtils.saveToggleButton(unitId, configuration, toggleButtonSort_I18N, "toggleButtonSort");
	}
	
	/**
	 * Called after a unit has finally be attached to the caller.
	 * @param workspace the workspace to use
	 * @param unitId the unit identifier
	 */
	@Override
	public void unitRegistered(Workspace workspace, String unitId) {
	}
	
	/**
	 * Called after a unit is soon to be detached from the caller.
	 * @param workspace workspace to use
	 * @param unitId the unit identifier
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String unitId) {
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Set the help context; the help button is enabled only for a non-null id.
	 * @param helpID the help context id or <CODE>null</CODE> (=disabled)
	 * @return void
	 * @throws None
	 */
	public void setHelpID(String helpID) {
		// The Help button is enabled only for a non-null id.
		this.helpID = helpID;		
		buttonHelp.setEnabled(this.helpID != null);
	}
	
	/**
	 * Update all components.
	 * @return void
	 * @throws None
	 */
  public void updateComponents() {
  	// Each checkbox enables its own seconds field. The keep-alive box also enables both keep-alive
  	// radio buttons.
  	boolean enabled = checkBoxMaxWait_I18N.isSelected();
  	textFieldMaxWait_I18N.setEnabled(enabled);
  		
  	enabled = checkBoxKeepAlive_I18N.isSelected();
  	textFieldKeepAlive_I18N.setEnabled(enabled);
  	radioButtonPing_I18N.setEnabled(enabled);
  	radioButtonResolve_I18N.setEnabled(enabled);
  	
  	// update error states
  	boolean valid = (currentConnection != null) ? currentConnection.checkUniqueName(connections) : true;
  	GuiUtils.setFieldErrorState(textFieldName_I18N, !valid);
  	// An empty field is flagged. Unticking a checkbox empties its field (see `actionPerformed`),
  	// so that field then shows the error state.
  	GuiUtils.setFieldErrorState(textFieldMaxWait_I18N, textFieldMaxWait_I18N.getText().isEmpty());
  	GuiUtils.setFieldErrorState(textFieldKeepAlive_I18N, textFieldKeepAlive_I18N.getText().isEmpty());

  	listConnections_I18N.invalidate();
  	listConnections_I18N.repaint();
  	
  	// Deferred so the message reflects the list selection after the pending events have run.
  	SwingUtilities.invokeLater(() -> {
  		updateErrorMessage();
  	});
  }
	
	/**
	 * Display the error message of the selected connection, if it is not already shown.
	 * @return void
	 * @throws None
	 */
  protected void updateErrorMessage() {
  	// The message is shown only for a single selection. A validity message from `isValid` takes
  	// priority; without one, an unavailable driver gives `INVALID_NOT_AVAILABLE`. A message
  	// already on screen is not posted again, so repeated calls do not restart its 15-second
  	// display.
  	String message = statusBar.getMessage();

  	Object[] selected = listConnections_I18N.getSelectedValues();
  	if (selected.length != 1)
  		return;
  	
  	VFSConnection conn = (VFSConnection) selected[0];
  	String errorMessage = conn.isValid(connections);
  	if (errorMessage == null && conn.isAvailable() == false) {
  		errorMessage = CommonsCore.getText(getClass(), "INVALID_NOT_AVAILABLE");
  	}
  	if (errorMessage != null) {
	  	if ((message == null || message.equals(errorMessage) == false)) {
	  		statusBar.showMessage(errorMessage, MessageLabel.warningIcon, 15000);
	  	}
  	}
  }
	
	/**
	 * Update the dialog's buttons.
	 * @return void
	 * @throws None
	 */
  protected void updateButtons() {
  	// A field that does not parse keeps the -1 default. For example, "30" passes, while "0", ""
  	// and "abc" all fail the `>= 1` test below.
  	int maxWait = -1;
  	// check max wait value
  	try {
  		maxWait = Integer.parseInt(textFieldMaxWait_I18N.getText());
  	}
  	catch (Exception ex) {
  		// nop
  	}

  	boolean maxWaitSuccess = (maxWait >= 1);
  	
  	int keepAlive = -1;  	
  	// check keep alive value
  	try {
  		keepAlive = Integer.parseInt(textFieldKeepAlive_I18N.getText());
  	}
  	catch (Exception ex) {
  		// nop
  	}

  	boolean keepAliveSuccess = (keepAlive >= 1);
  	
  	Object[] selected = listConnections_I18N.getSelectedValues();
  	boolean sort = toggleButtonSort_I18N.isSelected();
  	int count = connections.size();
  	// `getSelectedIndex` is the lowest selected index and -1 when nothing is selected. With three
  	// entries and index 2, `canMoveDown` is false (2 < 2). Both values only matter together with
  	// the single-selection check.
  	boolean canMoveUp = (listConnections_I18N.getSelectedIndex() >= 1);
  	boolean canMoveDown = (listConnections_I18N.getSelectedIndex() < count - 1);
  	boolean available = true;
  	boolean valid = true;
  	
  	// A single unavailable or invalid connection among the selected ones is enough to clear the
  	// matching flag for the whole selection.
  	for (Object value : selected) {
  		VFSConnection conn = (VFSConnection) value;
  		if (conn.isAvailable() == false)
  			available = false;
  		if (conn.isValid(connections) != null)
  			valid = false;
  	}

  	buttonAdd_I18N.setEnabled(true);
  	buttonRemove_I18N.setEnabled(selected.length >= 1);
  	buttonClone_I18N.setEnabled(selected.length == 1);
  	buttonUp_I18N.setEnabled(selected.length == 1 && !sort && canMoveUp);
  	buttonDown_I18N.setEnabled(selected.length == 1 && !sort && canMoveDown);
  	// Check needs exactly one available connection, a docking manager, and no check already
  	// running. Browse copies Check's enabled state.
  	buttonCheck_I18N.setEnabled((selected.length == 1 && available == true) && (dockingManager != null) && (checker == null));
  	buttonBrowse_I18N.setEnabled(buttonCheck_I18N.isEnabled());

  	String tooltip = CommonsCore.getText(VFSConnectionDialog.class, "TOOLTIP_CHECK_OK");
  	if (selected.length == 1 && available == false)
  		tooltip = CommonsCore.getText(VFSConnectionDialog.class, "TOOLTIP_CHECK_NOT_AVAILABLE");
  	buttonCheck_I18N.setToolTipText(tooltip);
  	
  	tooltip = CommonsCore.getText(VFSConnectionDialog.class, "TOOLTIP_BROWSE_OK");
  	if (selected.length == 1 && available == false)
  		tooltip = CommonsCore.getText(VFSConnectionDialog.class, "TOOLTIP_BROWSE_NOT_AVAILABLE");
  	buttonBrowse_I18N.setToolTipText(tooltip);
  	
  	// OK depends only on the two numeric fields and the current name being unique. Connect also
  	// needs at least one selected connection, all of them available and valid.
  	boolean uniqueName = (currentConnection != null) ? currentConnection.checkUniqueName(connections) : true;
  	buttonOK_I18N.setEnabled(keepAliveSuccess && maxWaitSuccess && uniqueName);
  	buttonConnect_I18N.setEnabled((selected.length >= 1 && available == true && valid == true) && uniqueName);
  }
	
	/**
	 * Update the data area with the current container.
	 * @return void
	 * @throws None
	 */
  protected void updateDataArea() {
  	
  	// remove current panel from editor
  	if (currentPanel != null) {
  		// The old panel is detached first. If the new selection is not single, both tabs are left
  		// empty.
  		tabServer.setViewportView(null);
  		currentPanel = null;
  	}
  	tabExpert.setViewportView(null);
  	
  	VFSConnectionPanel panel = null;
  	VFSConnection conn = null;
  	Object[] selected = listConnections_I18N.getSelectedValues();
  	// Only a single selection gets an editor; a multiple selection leaves the tabs empty.
  	if (selected.length == 1) {
	  	conn = (VFSConnection) selected[0];
	  	if (conn != null)
	  		panel = getConnectionPanel(conn);
  	}
  	if (panel != null) {
  		// Panels are shared per protocol, so `setConnection` must load this connection's values
  		// into the reused panel before it is shown.
  		tabServer.setViewportView(panel.getComponent());
  		currentPanel = panel;
  		tabExpert.setViewportView(panelExpert);
  		
	  	// get runtime data
	  	currentPanel.setConnection(conn, this);
	  	
	  	// expert data
	  	
	  	// if no keep-alive method is set, default to ping
	  	boolean maxWait = conn.getMaxWait(false);
	  	// The fallbacks of 30 and 60 seconds match the initial field texts in `initComponents` and
	  	// the parse fallbacks in `saveConfiguration`.
	  	int maxWaitSeconds = conn.getMaxWaitSeconds(30);
	  	boolean keepAlive = conn.getKeepAlive(false);
	  	int keepAliveSeconds = conn.getKeepAliveSeconds(60); // 60s
	  	boolean keepAlivePing = conn.getKeepAlivePing(false);
	  	boolean keepAliveResolve = conn.getKeepAliveResolve(false);
	  	if (keepAlivePing == false && keepAliveResolve == false)
	  		keepAlivePing = true;
	  	
	  	boolean displayBefore = conn.getDisplayBefore(false);
	  	
	  	String encoding = conn.getEncoding("");
	  	
	  	// update properties
	  	checkBoxMaxWait_I18N.setSelected(maxWait);
	  	// Setting the text fires the dialog's document listener, so the error states update as the
	  	// values load.
	  	textFieldMaxWait_I18N.setText(String.valueOf(maxWaitSeconds));
	  	checkBoxKeepAlive_I18N.setSelected(keepAlive);
	  	textFieldKeepAlive_I18N.setText(String.valueOf(keepAliveSeconds));
	  	radioButtonPing_I18N.setSelected(keepAlivePing);
	  	radioButtonResolve_I18N.setSelected(keepAliveResolve);
	  	
	  	checkBoxDisplay_I18N.setSelected(displayBefore);
	  	// An encoding never set gives "", which selects the item whose value text is "".
	  	ComboBoxUtils.selectItemByValueText(comboBoxEncoding_I18N, encoding);
	  	
	  	textFieldName_I18N.setEnabled(true);
	  	comboBoxProtocols_I18N.setEnabled(true);
	  	
	  	currentPanel.setEditable(true);
	  	GuiUtils.setEnabledRecursive(panelExpert, true);
	  	
	  	// Recomputed after the fields are filled, since field enablement follows the checkbox
	  	// states just set.
	  	updateComponents();
  	}
  	else {
  		// Reached when the selection is not single. `getConnectionPanel` always returns a panel
  		// for a non-null connection, so a single-selection case comes here only for a null list
  		// entry.
  		textFieldName_I18N.setEnabled(selected.length == 1);
  		comboBoxProtocols_I18N.setEnabled(selected.length == 1);
  	}
  	tabbedPaneData.doLayout();
  	tabbedPaneData.repaint();
  }
	
	/**
	 * Lets an FTPS connection check its server's certificate against the certificates of the JVM's
	 * trust store; other protocols need none.
	 * @param statusBar the status bar of the check
	 * @param connection the connection to check
	 */
	protected void loadCertificates(StatusBar statusBar, VFSConnection connection) {
		// Acts only for "ftps" connections that have options. It installs commons-net's validating
		// trust manager into those options, so the TLS handshake checks the server certificate
		// against the JVM's default trust store.
		if (connection.getProtocol("").equals("ftps") && connection.getFileSystemOptions() != null)
			org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder.getInstance().setTrustManager(
					connection.getFileSystemOptions(), org.apache.commons.net.util.TrustManagerUtils.getValidateServerCertificateTrustManager());
	}

	/**
	 * Get or create the cached editor panel for the connection's protocol.
	 * @param connection the connection to fill into <code>VFSConnectionPanel</code>
	 * @return VFSConnectionPanel the panel to return
	 */
  protected VFSConnectionPanel getConnectionPanel(VFSConnection connection) {
  	// Panels are created lazily and keyed by protocol string. "ftp" and "ftps" use the same panel
  	// class but get separate cache entries. For example, the first "sftp" connection creates an
  	// `SFTPProtocolPanel` and later ones reuse that instance. Any scheme not matched below gets a
  	// generic panel.
  	String protocol = connection.getProtocol("");
  	
		if (cachePanels.containsKey(protocol) == false) {
      if (protocol.equals("ftp") || protocol.equals("ftps"))
      	cachePanels.put(protocol, new FTPProtocolPanel());
      else if (protocol.equals("sftp"))
      	cachePanels.put(protocol, new SFTPProtocolPanel());
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeDropbox()))
      	cachePanels.put(protocol, new DropboxProtocolPanel());
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeGoogleDrive()))
      	cachePanels.put(protocol, new GoogleDriveProtocolPanel());
      else if (protocol.equals(VFSLib.getSharedInstance().getSchemeAmazonS3()))
      	cachePanels.put(protocol, new AmazonS3ProtocolPanel());
      else 
      	cachePanels.put(protocol, new GenericProtocolPanel());
  	}
  	return (VFSConnectionPanel) cachePanels.get(protocol);
  }
	
  /**
   * Handles modal execution of the dialog.
   * @return int the pressed exit button
   */
	public int execute() {
		// `setVisible(true)` blocks on a modal dialog until it is hidden. Off the event thread,
		// `invokeAndWait` waits for that too, so `exitButton` holds the handler's choice when it
		// is read.
		Runnable runnable = () -> {
			setVisible(true);
		};
		
		if (SwingUtilities.isEventDispatchThread() == false) {
			try {
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		else {
			runnable.run();
		}
		
		return exitButton;
	}
	
	// override setVisible() to do some stuff prior showing
	
	/**
	 * Dialog visible/close.
	 * @param visible	true, if the dialog should be displayed
	 * @return void
	 * @throws None
	 */
	@Override
	public void setVisible(boolean visible) {
		// The exit code is reset on each show. The first show with no stored requester focuses OK,
		// and hiding drops any requester.
		if (visible) {
			exitButton = BUTTON_CANCEL;			
			if (focusRequester == null)
				new FocusRequester(buttonOK_I18N);
			else
				focusRequester.focusComponent();
		}
		else
			focusRequester = null;
		
		// When the list is empty, a hint shows for 10 seconds; otherwise any old message is
		// cleared.
		if (visible && connections.isEmpty()) {
			String message = CommonsCore.getText(VFSConnectionDialog.class, "MESSAGE_INITIAL");
			statusBar.showMessage(message, MessageLabel.informationIcon, 10 * 1000);
		}
		else
			statusBar.showMessage("", MessageLabel.informationIcon);
			
		// Each show starts on the Server tab.
		tabbedPaneData.setSelectedIndex(0);
		
  	// set listeners
  	if (visible && resizeListener == null)
  		resizeListener = GuiUtils.addDialogResizeListener(statusBar, this);
  	else if(!visible && resizeListener != null) {
  		GuiUtils.removeDialogResizeListener(this, resizeListener);
  		resizeListener = null;
  	}

		// Called last, because for a modal dialog `super.setVisible(true)` blocks; everything
		// above has to be done before the dialog appears.
		super.setVisible(visible);
	}
	
	/**
	 * Add a network connection.
	 * @return void
	 * @throws None
	 */
	protected void addConnection() {
		// The default name is made unique against the existing names through `Utils.uniqueKey`.
		String name = CommonsCore.getText(VFSConnectionDialog.class, "NAME_INITIAL");

		Hashtable hashtable = convertForCheck();
		if (hashtable.containsKey(name))
			name = Utils.uniqueKey(name, hashtable);
		hashtable.clear();

		// The protocol comes from the combo, and may be the empty entry's label. If
		// `createConnection` returns null, nothing is added.
		String protocol = getSelectedProtocol();
		String id = VFSConnection.getUniqueConnectionID(connections);
		
		VFSConnection conn = VFSConnection.createConnection(vfsManager, protocol, id);
		if (conn == null)
			return;
		
		conn.setName(name);

		connections.add(conn);
		// `updateList` may re-sort the list. Selecting by value then fires `valueChanged`, which
		// loads the editor. The error message is deferred until that has run.
		updateList();
		listConnections_I18N.setSelectedValue(conn, true);
		SwingUtilities.invokeLater(() -> {
			updateErrorMessage();
		});
		textFieldName_I18N.setEnabled(true);
		comboBoxProtocols_I18N.setEnabled(true);
		textFieldName_I18N.selectAll();
		// The default name is selected and focused so typing replaces it.
		new FocusRequester(textFieldName_I18N);
	}
	
	/**
	 * Convert vector to hashtable.
	 * @return Hashtable the new list
	 * @throws None
	 */
	protected Hashtable convertForCheck() {
		// Name-to-name table used only for `containsKey`, so duplicate names collapse into a
		// single key.
		Hashtable hashtable = new Hashtable(0);
		for (VFSConnection conn : (Vector<VFSConnection>) connections) {
			String name = conn.getName(null);
			hashtable.put(name, name);
		}
		return hashtable;
	}
	
	/**
	 * Populate the connection list.
	 * @return void
	 * @throws None
	 */
	protected void updateList() {
		// The dialog stops listening while the list data is replaced, so no `saveConfiguration` or
		// editor reload runs midway. The finally block re-attaches the listener even after an
		// exception.
		listConnections_I18N.removeListSelectionListener(this);

		try {
			listConnections_I18N.removeAll();

			if (toggleButtonSort_I18N.isSelected()) {
				// Plain `String.compareTo` is case-sensitive, so "Zeta" sorts before "alpha".
				// Sorting changes the vector itself, so its indices keep matching the list rows.
				Comparator comparator = (Comparator<VFSConnection>) (connection1, connection2) -> {
					return connection1.getName("").compareTo(connection2.getName(""));
				};

				connections.sort(comparator);
			}

			// The list shows this vector, which keeps list rows and vector indices aligned for the
			// up/down swaps.
			listConnections_I18N.setListData(connections);
		}
		catch (Exception ex) {
			// nop
			return;
		}
		finally {
			listConnections_I18N.addListSelectionListener(this);
		}
	}

	/**
	 * Delete all selected connections.
	 * @return void
	 * @throws None
	 */
	protected void deleteConnections() {
		// Connections are removed by equality from the working vector.
		Object[] values = listConnections_I18N.getSelectedValues();
		for (int i = 0, n = values.length; i < n; i++) {
			VFSConnection conn = (VFSConnection) values[i];
			connections.remove(conn);
		}
		updateList();

		// `updateList` ran with the listener detached, so a selection event is sent by hand. This
		// refreshes `currentConnection`, the editor and the buttons for the new empty selection.
		valueChanged(new ListSelectionEvent(listConnections_I18N, 0, 0, false));
	}
	
	/**
	 * Copy a single selected connection.
	 * @return void
	 * @throws None
	 */
	protected void copyConnection() {
		Object[] values = listConnections_I18N.getSelectedValues();
		if (values.length != 1)
			return;

		VFSConnection connection = (VFSConnection) values[0];

		// The source's own name is always in the table, so the copy always gets a derived unique
		// name.
		String name = connection.getName(null);
		Hashtable hashtable = convertForCheck();
		if (hashtable.containsKey(name))
			name = Utils.uniqueKey(name, hashtable);
		hashtable.clear();
		
		// The settings are copied into a new `Properties`, and the options are cloned instead of
		// shared with the source.
		Properties settings = new Properties();
		
		ConfigUtils.copyVariables(connection.getSettings(), settings);
		
		FileSystemOptions options = connection.getFileSystemOptions();
		if (options != null)
			options = (FileSystemOptions) options.clone();
		
		String protocol = getSelectedProtocol();
		String id = VFSConnection.getUniqueConnectionID(connections);
		
		// The copy uses the source's file system manager, the protocol from the combo, and a fresh
		// unique id.
		VFSConnection copiedConnection = VFSConnection.createConnection(connection.getFileSystemManager(), protocol, id, settings, options);
		if (copiedConnection == null)
			return;
		
		copiedConnection.setName(name);
		
		connections.add(copiedConnection);
		updateList();
		listConnections_I18N.setSelectedValue(copiedConnection, true);
		SwingUtilities.invokeLater(() -> {
			updateErrorMessage();
		});
		textFieldName_I18N.selectAll();
		new FocusRequester(textFieldName_I18N);
	}
	
	/**
	 * Find a named connection.
	 * @param name	the connection name
	 * @return VFSConnection the connection
	 * @throws None
	 */
	protected VFSConnection findConnectionByName(String name) {
		// Linear scan in vector order; the first match wins, and null means no match.
		for (VFSConnection conn : (Vector<VFSConnection>) connections) {
			if (conn.getName("").equals(name))
				return conn;
		}
		return null;
	}
	
	/**
	 * Find a connection with a named id.
	 * @param id	the connection id
	 * @return VFSConnection the connection
	 * @throws None
	 */
	protected VFSConnection findConnectionByID(String id) {
		// Same scan by id. `setSelectedConnection` uses it to find a connection by id.
		for (VFSConnection conn : (Vector<VFSConnection>) connections) {
			if (conn.getID("").equals(id))
				return conn;
		}
		return null;
	}

	/**
	 * Save configuration which has been done to the panel.
	 * @return void
	 * @throws None
	 */
	public void saveConfiguration() {
		// Writes to the connection held by the panel, which is the one that was loaded, not
		// necessarily `currentConnection`. Name and protocol come from the header, panel data is
		// merged into the settings, and the options are rebuilt with the chosen encoding.
		if (currentPanel == null)
			return;
		
		VFSConnection connection = currentPanel.getConnection();
		if (connection == null) 
			return;

		connection.setName(textFieldName_I18N.getText());
		connection.setProtocol(getSelectedProtocol());
		
		// Assumes the encoding combo always has a `ComboItem` selected.
		String encoding = ((ComboItem) comboBoxEncoding_I18N.getSelectedItem()).getValue().toString();
		
		Properties settings = connection.getSettings();
		ConfigUtils.copyVariables(currentPanel.getConfiguration(), settings);
		connection.setFileSystemOptions(currentPanel.getFileSystemOptions(encoding));
		
		//  max wait
		settings.setProperty("VAR_EXPERT_MAX_WAIT", String.valueOf(checkBoxMaxWait_I18N.isSelected()));
		// A field that does not parse is stored as the fallback. For example, "" saves max wait as
		// "30" and keep alive as "60"; the flags are saved as "true" or "false".
		int maxWait = 30;
		try {
			maxWait = Integer.parseInt(textFieldMaxWait_I18N.getText());
		}
		catch (Exception ex) {
			// nop
		}
		settings.setProperty("VAR_EXPERT_MAX_WAIT_SECONDS", String.valueOf(maxWait));
		
		// keep alive
		settings.setProperty("VAR_EXPERT_KEEP_ALIVE", String.valueOf(checkBoxKeepAlive_I18N.isSelected()));
		int keepAlive = 60;
		try {
			keepAlive = Integer.parseInt(textFieldKeepAlive_I18N.getText());
		}
		catch (Exception ex) {
			// nop
		}
		settings.setProperty("VAR_EXPERT_KEEP_ALIVE_SECONDS", String.valueOf(keepAlive));
		settings.setProperty("VAR_EXPERT_KEEP_ALIVE_PING", String.valueOf(radioButtonPing_I18N.isSelected()));
		settings.setProperty("VAR_EXPERT_KEEP_ALIVE_RESOLVE", String.valueOf(radioButtonResolve_I18N.isSelected()));
		settings.setProperty("VAR_EXPERT_DISPLAY_BEFORE", String.valueOf(checkBoxDisplay_I18N.isSelected()));
		settings.setProperty("VAR_EXPERT_ENCODING", encoding);
	}
	
	/**
	 * Get the last exit button.
	 * @return int the last pressed connect button
	 */
	public int getExitButton() {
		// Gives the same value `execute` returns, for callers that showed the dialog another way.
		return exitButton;
	}
	
	/**
	 * Get all connections.
	 * @return	Vector a copy of the current connections
	 */
	public Vector getConnections() {
		// The caller gets clones, so changing them does not touch the dialog's working list.
		return cloneList(connections);
	}
	
	/**
	 * Set all connections and update the list.
	 * @param connections	the new connections
	 * @throws NullPointerException in case of an invalid connection
	 */
	public void setConnections(Vector connections) {
		// A null vector is rejected with `NullPointerException`. The renderer is rebuilt because
		// it referenced the old vector.
		if (connections == null)
			throw new NullPointerException();
		
		this.connections = cloneList(connections);
		listConnections_I18N.setCellRenderer(new VFSConnectionDialogRenderer(this.connections));
		updateList();
	}
	
	/**
	 * Clone the connections list.
	 * @param connections	the original list
	 * @return Vector		the cloned list
	 * @throws None
	 */
	private Vector cloneList(Vector connections) {
		// A connection whose `clone` throws is logged and skipped, so the result can be shorter
		// than the input.
		int count = connections.size();
		Vector cloned = new Vector(count);
		for (VFSConnection connection : (Vector<VFSConnection>) connections) {
			try {
				Object object = connection.clone();
				cloned.addElement(object);
			}
			catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		return cloned;
	}

	/**
	 * Set the selected connection in list.
	 * @param id	the connection id
	 * @return void
	 * @throws None
	 */
	public void setSelectedConnection(String id) {
		// A null id throws; an unknown id leaves the selection unchanged.
		if (id == null)
			throw new NullPointerException();

		VFSConnection connection = findConnectionByID(id);
		if (connection == null)
			return;
		listConnections_I18N.setSelectedValue(connection, true);
		SwingUtilities.invokeLater(() -> {
			updateErrorMessage();
		});
	}
	
	/**
	 * Get selected connections.
	 * @return <code>VFSConnection[]</code> the array of connections
	 */
	public VFSConnection[] getSelectedConnections() {
		// The array grows by one element per selected value; with nothing selected it stays empty.
		Object[] values = listConnections_I18N.getSelectedValues();
		VFSConnection[] connections = new VFSConnection[0];
		
		for (Object value : values) {
			connections = (VFSConnection[]) Utils.appendElement(connections, (VFSConnection)value);
		}
		return connections;
	}
	
	/**
	 * Set the docking manager.
	 */
	public void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}
	
	/**
	 * Get the toggle button.
	 * @return JToggleButton	the button
	 * @throws None
	 */
	public JToggleButton getToggleButtonSort() {
		return toggleButtonSort_I18N;
	}
	
	/**
	 * Get the selected network protocol.
	 * @return String the protocol
	 * @throws None
	 */
	public String getSelectedProtocol() {
		// Returns the item's label, which is the empty item's label when nothing was chosen, and
		// null when the combo has no selection.
		ComboItem item = (ComboItem) comboBoxProtocols_I18N.getSelectedItem();
		String protocol = (item != null) ? item.getLabel() : null;
		return protocol;
	}
	
	/**
	 * Select a network protocol.
	 * @param protocol	the protocol
	 * @return void
	 * @throws None
	 */
	public void setSelectedProtocol(String protocol) {
		// The dialog stops listening so this programmatic selection does not re-enter the protocol
		// branch of `actionPerformed`. An unmatched protocol leaves the selection unchanged, and
		// errors are swallowed.
		comboBoxProtocols_I18N.removeActionListener(this);
		try {
			ComboItem item;
			for (int i = 0, n = comboBoxProtocols_I18N.getItemCount(); i < n; i++) {
				item = (ComboItem) comboBoxProtocols_I18N.getItemAt(i);
				if (item.getLabel().equals(protocol)) {
					comboBoxProtocols_I18N.setSelectedIndex(i);
					break;
				}
			}
		}
		catch (Exception ex) {
			// nop
		}
		finally {
			comboBoxProtocols_I18N.addActionListener(this);
		}
	}
	
	/**
	 * Clear the passwords but only for connections with deactivated password flag.
	 * @param connections	the vector of used connections
	 * @return void
	 * @throws None
	 */
	public static void clearPasswords(Vector connections) {
		// `getSavePassword(false)` treats a missing flag as false, so those connections also have
		// their password set to "".
		for (VFSConnection connection : (Vector<VFSConnection>) connections) {
			if (connection.getSavePassword(false) == false) {
				connection.setPassword("");
			}
		}
	}
	
	/**
	 * Return the internal OK button.
	 * @return JButton the OK button
	 * @throws None
	 */
	public JButton getButtonOK() {
		return buttonOK_I18N;
	}
	
	/**
	 * The requester is stored so the next `setVisible(true)` focuses the password field instead of
	 * OK.
	 */
	public void setPasswordFocus() {
		if (currentPanel != null)
			focusRequester = currentPanel.setPasswordFocus();
	}
	
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	/**
	 * Builds the widget tree only; `init` adds behaviour. The initial texts "30" and "60", the
	 * preselected Ping button and the selected sort toggle match the defaults used elsewhere in
	 * this class.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		splitPane = new JSplitPane();
		JPanel panel1 = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		listConnections_I18N = new JList<>();
		JPanel panel4 = new JPanel();
		JToolBar toolBar2 = new JToolBar();
		buttonAdd_I18N = new JButton();
		buttonRemove_I18N = new JButton();
		buttonClone_I18N = new JButton();
		JPopupMenu.Separator separator1 = new JPopupMenu.Separator();
		toggleButtonSort_I18N = new JToggleButton();
		buttonUp_I18N = new JButton();
		buttonDown_I18N = new JButton();
		JPanel panel7 = new JPanel();
		buttonCheck_I18N = new JButton();
		JToolBar toolbar = new JToolBar();
		buttonBrowse_I18N = new JButton();
		JPanel panel5 = new JPanel();
		JPanel panel6 = new JPanel();
		labelName_I18N = new JLabel();
		textFieldName_I18N = new JTextField();
		labelProtocol_I18N = new JLabel();
		comboBoxProtocols_I18N = new JComboBox<>();
		tabbedPaneData = new JTabbedPane();
		tabServer = new JScrollPane();
		tabExpert = new JScrollPane();
		panelExpert = new JPanel();
		panelVirtual_I18N = new JPanel();
		JPanel panel8 = new JPanel();
		checkBoxMaxWait_I18N = new JCheckBox();
		textFieldMaxWait_I18N = new JTextField();
		labelSeconds2_I18N = new JLabel();
		JPanel panel9 = new JPanel();
		checkBoxKeepAlive_I18N = new JCheckBox();
		textFieldKeepAlive_I18N = new JTextField();
		labelSeconds1_I18N = new JLabel();
		radioButtonPing_I18N = new JRadioButton();
		radioButtonResolve_I18N = new JRadioButton();
		panelMisc = new JPanel();
		checkBoxDisplay_I18N = new JCheckBox();
		checkBoxEncoding_I18N = new JLabel();
		comboBoxEncoding_I18N = new JComboBox<>();
		JPanel buttonBar = new JPanel();
		panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonOK_I18N = new JButton();
		buttonConnect_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();
		statusBar = new StatusBar();

		//======== this ========
		setTitle("VFS Connection Dialog");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== splitPane ========
			{
				// With a resize weight of 0.25, a quarter of any extra width goes to the list side
				// and the rest to the editor.
				splitPane.setResizeWeight(0.25);
				splitPane.setContinuousLayout(true);
				splitPane.setDividerLocation(200);
				splitPane.setLastDividerLocation(180);
				splitPane.setName("splitPane");

				//======== panel1 ========
				{
					panel1.setName("panel1");
					panel1.setLayout(new BorderLayout());

					//======== scrollPane1 ========
					{
						scrollPane1.setName("scrollPane1");

						//---- listConnections_I18N ----
						listConnections_I18N.setFixedCellHeight(20);
						listConnections_I18N.setName("listConnections_I18N");
						scrollPane1.setViewportView(listConnections_I18N);
					}
					panel1.add(scrollPane1, BorderLayout.CENTER);

					//======== panel4 ========
					{
						panel4.setBorder(new EmptyBorder(5, 5, 5, 5));
						panel4.setName("panel4");
						panel4.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED}}));

						//======== toolBar2 ========
						{
							toolBar2.setFloatable(false);
							toolBar2.setName("toolBar2");

							//---- buttonAdd_I18N ----
							buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
							buttonAdd_I18N.setToolTipText("Add new connection");
							buttonAdd_I18N.setActionCommand("add");
							buttonAdd_I18N.setName("buttonAdd_I18N");
							toolBar2.add(buttonAdd_I18N);

							//---- buttonRemove_I18N ----
							buttonRemove_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
							buttonRemove_I18N.setToolTipText("Remove selected connections");
							buttonRemove_I18N.setActionCommand("remove");
							buttonRemove_I18N.setName("buttonRemove_I18N");
							toolBar2.add(buttonRemove_I18N);

							//---- buttonClone_I18N ----
							buttonClone_I18N.setToolTipText("Create a new connection based on the selected connection (copy)");
							buttonClone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/copy_16.png")));
							buttonClone_I18N.setActionCommand("clone");
							buttonClone_I18N.setName("buttonClone_I18N");
							toolBar2.add(buttonClone_I18N);

							//---- separator1 ----
							separator1.setName("separator1");
							toolBar2.add(separator1);

							//---- toggleButtonSort_I18N ----
							toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
							toggleButtonSort_I18N.setToolTipText("Sort the connection list alphabetically (descending), manually sorted otherwise");
							// The list starts sorted unless `configureUnit` restores another
							// toggle state.
							toggleButtonSort_I18N.setSelected(true);
							toggleButtonSort_I18N.setActionCommand("sort");
							toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
							toolBar2.add(toggleButtonSort_I18N);

							//---- buttonUp_I18N ----
							buttonUp_I18N.setToolTipText("Move selected connection up");
							buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_up_blue_16.png")));
							buttonUp_I18N.setActionCommand("moveup");
							buttonUp_I18N.setName("buttonUp_I18N");
							toolBar2.add(buttonUp_I18N);

							//---- buttonDown_I18N ----
							buttonDown_I18N.setToolTipText("Move selected connection down");
							buttonDown_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/arrow_down_blue_16.png")));
							buttonDown_I18N.setActionCommand("movedown");
							buttonDown_I18N.setName("buttonDown_I18N");
							toolBar2.add(buttonDown_I18N);
						}
						panel4.add(toolBar2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					panel1.add(panel4, BorderLayout.NORTH);

					//======== panel7 ========
					{
						panel7.setBorder(Borders.createEmptyBorder("5dlu, 5dlu, 0dlu, 5dlu"));
						panel7.setName("panel7");
						panel7.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel7.getLayout()).setHGap(5);
						((TableLayout)panel7.getLayout()).setVGap(5);

						//---- buttonCheck_I18N ----
						buttonCheck_I18N.setText("Check...");
						buttonCheck_I18N.setToolTipText("Checks if the connection can be established");
						buttonCheck_I18N.setName("buttonCheck_I18N");
						panel7.add(buttonCheck_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						//======== toolbar ========
						{
							toolbar.setFloatable(false);
							toolbar.setName("toolbar");

							//---- buttonBrowse_I18N ----
							buttonBrowse_I18N.setSelectedIcon(null);
							buttonBrowse_I18N.setToolTipText("Connect to the server and list the folder contents");
							buttonBrowse_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_16.png")));
							buttonBrowse_I18N.setName("buttonBrowse_I18N");
							toolbar.add(buttonBrowse_I18N);
						}
						panel7.add(toolbar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
					}
					panel1.add(panel7, BorderLayout.SOUTH);
				}
				splitPane.setLeftComponent(panel1);

				//======== panel5 ========
				{
					panel5.setName("panel5");
					panel5.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.FILL}}));
					((TableLayout)panel5.getLayout()).setVGap(10);

					//======== panel6 ========
					{
						panel6.setBorder(new EmptyBorder(10, 5, 0, 5));
						panel6.setName("panel6");
						panel6.setLayout(new TableLayout(new double[][] {
							{5, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, 5},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel6.getLayout()).setHGap(5);
						((TableLayout)panel6.getLayout()).setVGap(5);

						//---- labelName_I18N ----
						labelName_I18N.setText("Name:");
						labelName_I18N.setName("labelName_I18N");
						panel6.add(labelName_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

						//---- textFieldName_I18N ----
						textFieldName_I18N.setColumns(20);
						textFieldName_I18N.setToolTipText("Please enter the name of the connection");
						textFieldName_I18N.setName("textFieldName_I18N");
						panel6.add(textFieldName_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

						//---- labelProtocol_I18N ----
						labelProtocol_I18N.setText("Protocol:");
						labelProtocol_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
						labelProtocol_I18N.setName("labelProtocol_I18N");
						panel6.add(labelProtocol_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

						//---- comboBoxProtocols_I18N ----
						comboBoxProtocols_I18N.setToolTipText("Please choose one of the supported network protocols");
						comboBoxProtocols_I18N.setName("comboBoxProtocols_I18N");
						panel6.add(comboBoxProtocols_I18N, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.FULL));
					}
					panel5.add(panel6, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

					//======== tabbedPaneData ========
					{
						tabbedPaneData.setName("tabbedPaneData");

						//---- tabServer ----
						tabServer.setName("tabServer");
						tabbedPaneData.addTab("Server", tabServer);

						//---- tabExpert ----
						tabExpert.setName("tabExpert");

						//======== panelExpert ========
						{
							panelExpert.setBorder(new EmptyBorder(10, 10, 10, 10));
							panelExpert.setName("panelExpert");
							panelExpert.setLayout(new TableLayout(new double[][] {
								{TableLayout.FILL, TableLayout.PREFERRED},
								{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
							((TableLayout)panelExpert.getLayout()).setHGap(5);
							((TableLayout)panelExpert.getLayout()).setVGap(5);

							//======== panelVirtual_I18N ========
							{
								panelVirtual_I18N.setBorder(new TitledBorder(null, "Virtual Networks", TitledBorder.LEADING, TitledBorder.TOP));
								panelVirtual_I18N.setName("panelVirtual_I18N");
								panelVirtual_I18N.setLayout(new TableLayout(new double[][] {
									{10, TableLayout.PREFERRED},
									{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
								((TableLayout)panelVirtual_I18N.getLayout()).setHGap(5);
								((TableLayout)panelVirtual_I18N.getLayout()).setVGap(5);

								//======== panel8 ========
								{
									panel8.setName("panel8");
									panel8.setLayout(new TableLayout(new double[][] {
										{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
										{TableLayout.PREFERRED}}));
									((TableLayout)panel8.getLayout()).setHGap(5);
									((TableLayout)panel8.getLayout()).setVGap(5);

									//---- checkBoxMaxWait_I18N ----
									checkBoxMaxWait_I18N.setText("Retry to connect for max.");
									checkBoxMaxWait_I18N.setToolTipText("Retry to connect for on-demand connections like ISDN or VPN?");
									checkBoxMaxWait_I18N.setName("checkBoxMaxWait_I18N");
									panel8.add(checkBoxMaxWait_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

									//---- textFieldMaxWait_I18N ----
									textFieldMaxWait_I18N.setColumns(5);
									textFieldMaxWait_I18N.setToolTipText("Please enter a time period measured in seconds to wait for connection");
									textFieldMaxWait_I18N.setText("30");
									textFieldMaxWait_I18N.setName("textFieldMaxWait_I18N");
									panel8.add(textFieldMaxWait_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

									//---- labelSeconds2_I18N ----
									labelSeconds2_I18N.setText("seconds");
									labelSeconds2_I18N.setName("labelSeconds2_I18N");
									panel8.add(labelSeconds2_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
								}
								panelVirtual_I18N.add(panel8, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

								//======== panel9 ========
								{
									panel9.setName("panel9");
									panel9.setLayout(new TableLayout(new double[][] {
										{10, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
										{TableLayout.PREFERRED}}));
									((TableLayout)panel9.getLayout()).setHGap(5);
									((TableLayout)panel9.getLayout()).setVGap(5);

									//---- checkBoxKeepAlive_I18N ----
									checkBoxKeepAlive_I18N.setText("Keep connection alive every");
									checkBoxKeepAlive_I18N.setToolTipText("Keep connections over physical connections with timeout automatically (ISDN/VPN)?");
									checkBoxKeepAlive_I18N.setName("checkBoxKeepAlive_I18N");
									panel9.add(checkBoxKeepAlive_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

									//---- textFieldKeepAlive_I18N ----
									textFieldKeepAlive_I18N.setColumns(5);
									textFieldKeepAlive_I18N.setToolTipText("Please enter an interval measured in seconds to send a keep-alive signal");
									textFieldKeepAlive_I18N.setText("60");
									textFieldKeepAlive_I18N.setName("textFieldKeepAlive_I18N");
									panel9.add(textFieldKeepAlive_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

									//---- labelSeconds1_I18N ----
									labelSeconds1_I18N.setText("seconds");
									labelSeconds1_I18N.setName("labelSeconds1_I18N");
									panel9.add(labelSeconds1_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
								}
								panelVirtual_I18N.add(panel9, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

								//---- radioButtonPing_I18N ----
								radioButtonPing_I18N.setText("Send PING");
								radioButtonPing_I18N.setSelected(true);
								radioButtonPing_I18N.setName("radioButtonPing_I18N");
								panelVirtual_I18N.add(radioButtonPing_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));

								//---- radioButtonResolve_I18N ----
								radioButtonResolve_I18N.setText("Resolve server URI");
								radioButtonResolve_I18N.setName("radioButtonResolve_I18N");
								panelVirtual_I18N.add(radioButtonResolve_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));
							}
							panelExpert.add(panelVirtual_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

							//======== panelMisc ========
							{
								panelMisc.setBorder(new TitledBorder(null, "Miscellaneous", TitledBorder.LEADING, TitledBorder.TOP));
								panelMisc.setName("panelMisc");
								panelMisc.setLayout(new TableLayout(new double[][] {
									{0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
									{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
								((TableLayout)panelMisc.getLayout()).setHGap(5);
								((TableLayout)panelMisc.getLayout()).setVGap(5);

								//---- checkBoxDisplay_I18N ----
								checkBoxDisplay_I18N.setText("Display settings before connection is established");
								checkBoxDisplay_I18N.setToolTipText("Shall the settings be displayed everytime a connection is established?");
								checkBoxDisplay_I18N.setName("checkBoxDisplay_I18N");
								panelMisc.add(checkBoxDisplay_I18N, new TableLayoutConstraints(0, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

								//---- checkBoxEncoding_I18N ----
								checkBoxEncoding_I18N.setText("File system encoding:");
								checkBoxEncoding_I18N.setToolTipText("The virtual file system may use a special encoding/charset for the entry names");
								checkBoxEncoding_I18N.setName("checkBoxEncoding_I18N");
								panelMisc.add(checkBoxEncoding_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

								//---- comboBoxEncoding_I18N ----
								comboBoxEncoding_I18N.setToolTipText("The virtual file system may use a special encoding/charset for the entry names");
								comboBoxEncoding_I18N.setName("comboBoxEncoding_I18N");
								panelMisc.add(comboBoxEncoding_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));
							}
							panelExpert.add(panelMisc, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
						}
						// The Expert panel is placed here, but `init` clears the Expert tab until
						// a connection is selected.
						tabExpert.setViewportView(panelExpert);
						tabbedPaneData.addTab("Expert", tabExpert);
					}
					panel5.add(tabbedPaneData, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
				}
				splitPane.setRightComponent(panel5);
			}
			dialogPane.add(splitPane, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, 20, TableLayout.PREFERRED},
					{TableLayout.FILL}}));

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel2.getLayout()).setHGap(5);

						//---- buttonOK_I18N ----
						buttonOK_I18N.setText("OK");
						buttonOK_I18N.setName("buttonOK_I18N");
						panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

						//---- buttonConnect_I18N ----
						buttonConnect_I18N.setText("Connect");
						buttonConnect_I18N.setToolTipText("Close this dialog and open new sessions for the selected servers");
						buttonConnect_I18N.setName("buttonConnect_I18N");
						panel2.add(buttonConnect_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

						//---- buttonCancel_I18N ----
						buttonCancel_I18N.setText("Cancel");
						buttonCancel_I18N.setName("buttonCancel_I18N");
						panel2.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- buttonHelp ----
							buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							// Stays disabled until `setHelpID` receives a non-null id.
							buttonHelp.setEnabled(false);
							buttonHelp.setName("buttonHelp");
							toolBar.add(buttonHelp);
						}
						panel2.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					panel3.add(panel2);
				}
				buttonBar.add(panel3, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

				//---- statusBar ----
				statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
				statusBar.setTimeVisible(false);
				statusBar.setBordersVisible(false);
				statusBar.setName("statusBar");
				buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Centered on the owner. At design time the owner is null, so the dialog centers on the
		// screen.
		setSize(695, 555);
		setLocationRelativeTo(getOwner());

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(radioButtonPing_I18N);
		buttonGroup1.add(radioButtonResolve_I18N);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// All handling is deferred to a later turn of the event queue, so it sees the settled
		// widget state. The selection and index are read when the handler runs, not when the event
		// fired.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Component component = (Component) event.getSource();
				Object selected[] = listConnections_I18N.getSelectedValues();
				int index = listConnections_I18N.getSelectedIndex();

				if (component == buttonAdd_I18N)
					addConnection();
				else if (component == buttonRemove_I18N)
					deleteConnections();
				else if (component == buttonClone_I18N)
					copyConnection();
				else if (component == buttonUp_I18N && index >= 1) {
					// The editor is saved before the swap so its edits stay with the right
					// connection. For example, index 2 swaps with index 1 and the selection
					// follows to 1.
					if (listConnections_I18N.isSelectionEmpty() == false)
						saveConfiguration();

					VFSConnection tmp = (VFSConnection) connections.elementAt(index);
					connections.setElementAt((VFSConnection) connections.elementAt(index - 1), index);
					connections.setElementAt(tmp, index - 1);
					updateList();
					listConnections_I18N.setSelectedIndex(index - 1);
				}
				else if (component == buttonDown_I18N && index < connections.size() - 1) {
					if (listConnections_I18N.isSelectionEmpty() == false)
						saveConfiguration();

					VFSConnection tmp = (VFSConnection) connections.elementAt(index);
					connections.setElementAt((VFSConnection) connections.elementAt(index + 1), index);
					connections.setElementAt(tmp, index + 1);
					updateList();
					listConnections_I18N.setSelectedIndex(index + 1);
				}
				else if (component == toggleButtonSort_I18N) {
					// In sorted mode this re-sorts; otherwise the current manual order is shown
					// again.
					updateList();
					listConnections_I18N.setSelectedValue(selected, true);
				}
				else if (component == buttonCheck_I18N && connections.size() >= 1) {
					// save the current panel
					VFSConnectionDialog.this.saveConfiguration();
					Object[] connections = listConnections_I18N.getSelectedValues();

					if (connections.length == 1 &&
							connections[0] instanceof VFSConnection) {
						VFSConnection connection = (VFSConnection) connections[0];
						
						// For an unresolvable host, the pattern matches http, https, ftp and ftps,
						// which get a trust question; every other protocol gets an error popup.
						POST:
						if (connection.isResolvable() == false) {
							if (connection.getProtocol("").matches("(ht|f)tps?") == true) {
								if (GuiUtils.questionPopup(VFSConnectionDialog.this, CommonsCore.VFSLIB_NLS_BUNDLE, "CERTIFICATE_CONFIRM_TRUST_TEXT", JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION)
									break POST;
							}
							else {
								GuiUtils.errorPopup(VFSConnectionDialog.this, "The supplied host name could not be resolved.");
								break POST;
							}
						}
						
						// The targets marked `FALSE` are disabled while the task runs and the
						// status bar's stop button is enabled. `notifyTargets(true)` applies this,
						// and `setThreaded(true)` is called last, after the stop button has been
						// given the task.
						checker = new BackgroundTask((String) null) {
							{
								addEvent(TAG_TARGET, currentPanel.getComponent(), Boolean.FALSE);
								addEvent(TAG_TARGET, buttonOK_I18N, Boolean.FALSE);
								addEvent(TAG_TARGET, buttonCancel_I18N, Boolean.FALSE);
								addEvent(TAG_TARGET, buttonConnect_I18N, Boolean.FALSE);
								addEvent(TAG_TARGET, buttonCheck_I18N, Boolean.FALSE);
								addEvent(TAG_TARGET, buttonBrowse_I18N, Boolean.FALSE);
								addEvent(TAG_TARGET, statusBar.getMemoryController().getStopButton(), Boolean.TRUE);
							}
							@Override
							public void run() {
								String message = null;
								try {
									String name = CommonsCore.getText(VFSConnectionDialog.this.getClass(), "MESSAGE_CHECK_OK").
																replace("%name%", connection.getName(""));
									loadCertificates(statusBar, connection);
									// The task itself is passed as the monitor, so the stop button
									// can cancel it; cancelling ends in `TaskCancelledException`
									// and the cancelled message.
									connection.create(dockingManager.getFrame(), connection.getName(""), this);
									message = name;
								}
								catch (TaskCancelledException ex) {
									// nop
									message = CommonsCore.getText(VFSConnectionDialog.class, "MESSAGE_CHECK_CANCELLED");
								}
								catch (Exception ex) {
									CommonsCore.reportException(ex);
									CommonsCore.logException(ex);
									message = CommonsCore.getText(VFSConnectionDialog.class, "MESSAGE_CHECK_FAILED");
								}
								finally {
									// On every outcome the connection is closed, the targets are
									// re-enabled and `checker` is cleared. The queued
									// `updateButtons` then enables Check again.
									connection.close(this);
									// reset everything
									notifyTargets(false);
									SwingUtilities.invokeLater(() -> updateButtons());
									checker = null;
									dispatchEvent(TAG_PRIMARY_PROGRESS, -1);
									statusBar.showMessage(message);
									updateComponents();
								}
							}
						};
						statusBar.getMemoryController().setStopTask(checker);
						checker.notifyTargets(true);
						checker.setThreaded(true);
					}
				}
				else if (component == buttonBrowse_I18N && connections.size() >= 1) {
					// save the current panel
					VFSConnectionDialog.this.saveConfiguration();
					Object[] connections = listConnections_I18N.getSelectedValues();

					if (connections.length == 1 &&
							connections[0] instanceof VFSConnection) {
						VFSConnectionBrowserDialog dialog = null;
						VFSConnection connection = (VFSConnection) connections[0];
						
						POST:
						if (connection.isResolvable() == false) {
							if (connection.getProtocol("").matches("(ht|f)tps?") == true) {
								if (GuiUtils.questionPopup(VFSConnectionDialog.this, CommonsCore.VFSLIB_NLS_BUNDLE, "CERTIFICATE_CONFIRM_TRUST_TEXT", JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION)
									break POST;
							}
							else {
								GuiUtils.errorPopup(VFSConnectionDialog.this, "The supplied host name could not be resolved.");
								break POST;
							}
						}

						// Browsing runs on the event thread under a wait cursor; the browser
						// dialog is modal, so this branch blocks until it closes.
						Cursor cursor = getCursor();
						try {
							LocaleUtils.setWaitCursor(VFSConnectionDialog.this, true);
							FileSystem fileSystem = connection.create(statusBar, null);
							LocaleUtils.setWaitCursor(VFSConnectionDialog.this, false, cursor);

							String title = CommonsCore.getText(VFSConnectionDialog.this.getClass(), "ADD_CHOOSER_TITLE").replace("%name%", connection.getAlias(""));
							dialog = new VFSConnectionBrowserDialog(dockingManager.getFrame(), title, BrowseableFileSystem.of(fileSystem));
							dialog.allowSave(false);
							dialog.setRoots(connection.getRoots());
							dialog.setMultipleSelection(true);
							dialog.setFileFilter(new VFSConnectionBrowserFilter(), true);
							dialog.setMultipleSelection(true);
							
							if (dialog.execute() == BrowserDialog.BUTTON_OK &&
									dialog.getSelectedItem() != null) {
								listConnections_I18N.requestFocusInWindow();
								
								Object[] selectedItems = dialog.getSelectedItems();
								BrowserItem item;
								for (Object selectedItem : selectedItems) {
									item = (BrowserItem)selectedItem;
	
									// clone original item
									VFSConnection clonedConnection = (VFSConnection) connection.clone();
	
									// Each chosen item becomes a clone of the connection. With
									// server path ".", the search starts before the last
									// character, so a trailing slash is ignored. For example,
									// "docs/" has no earlier separator and the folder stays ".",
									// while "a/b/" finds one and derives a folder. Otherwise the
									// alias becomes the connection's alias, "/", and the item
									// label, for example "srv/docs".
									String dirName = connection.getServerPath("");
									String fileName = item.getPath();
									// (current directory in connection)
									if (dirName.equals(".")) {
										// the full path is in the filename
										if (fileName.lastIndexOf(FileName.SEPARATOR_CHAR, fileName.length() - 2) >= 0) {
											// we do not have the same directory
											String baseName = (item.isFolder() == true) ? fileName : Utils.buildPath(fileName, FileName.SEPARATOR);
	
											String shortName = Utils.upOneDir(baseName, FileName.SEPARATOR);
											dirName = Utils.extractSubtract(fileName, shortName, FileName.SEPARATOR_CHAR, false);
										}
										fileName = null;
										clonedConnection.setAlias(item.getName());
									}
									else
										clonedConnection.setAlias(connection.getAlias("") + "/" + item.getLabel());
									// set it: the chosen path, or the folder worked out above
									clonedConnection.setServerPath(Utils.trimFolderName(fileName != null ? fileName : dirName));
									clonedConnection.setName(item.getName());
									VFSConnectionDialog.this.connections.add(clonedConnection);
								}
								if (selectedItems.length >= 1)
									connection = (VFSConnection) connections[connections.length - 1];
								else
									connection = (VFSConnection) connections[0];
								
								// The list is rebuilt with the new clones and the selection is set
								// by value, which loads the editor through `valueChanged`.
								updateList();
								listConnections_I18N.setSelectedValue(connection, true);
								SwingUtilities.invokeLater(() -> {
									updateErrorMessage();
								});
								textFieldName_I18N.setEnabled(true);
								comboBoxProtocols_I18N.setEnabled(true);
								textFieldName_I18N.selectAll();
							}
						}
						catch (TaskCancelledException ex) {
							// nop
						}
						catch (Exception ex) {
							CommonsCore.logException(ex);
						}
						finally {
							// Runs on success, cancellation and failure alike: the cursor is
							// restored, the connection and the browser dialog are closed, and the
							// status is cleared.
							LocaleUtils.setWaitCursor(VFSConnectionDialog.this, false, cursor);
							connection.close(null);
							if (dialog != null)
								dialog.close();
							dialog = null;
							statusBar.showMessage("");
						}
					}
				}
				else if (component == buttonOK_I18N) {
					// The editor is saved before hiding, since hiding returns control to
					// `execute`'s caller.
					saveConfiguration();
					exitButton = BUTTON_OK;
					setVisible(false);
				}
				else if (component == buttonConnect_I18N) {
					saveConfiguration();
					exitButton = BUTTON_CONNECT;
					setVisible(false);
				}
				else if (component == buttonCancel_I18N || component == getRootPane()) {
					// Cancel, and Escape registered on the root pane by allowEscapeOnKeyStroke,
					// also write the panel back into the current connection; only exitButton
					// tells the caller to discard.
					saveConfiguration();
					exitButton = BUTTON_CANCEL;
					setVisible(false);
				}
				else if (component == buttonHelp) {
					// The root pane is blocked around the call and unblocked even if it throws.
					GuiUtils.blockComponent(getRootPane(), true);
		
					try {
						// as the other dialogs' Help buttons do
						CommonsCore.clearCacheValue(helpID);
					}
					catch(Throwable ex) {
						CommonsCore.logException(ex);
					}
						
					GuiUtils.blockComponent(getRootPane(), false);
				}
				else if (component == checkBoxMaxWait_I18N ||
						component == checkBoxKeepAlive_I18N) {
					// Both fields are handled whichever box was clicked. An unticked box empties
					// its field; a ticked box keeps the text it has.
					textFieldMaxWait_I18N.setText((checkBoxMaxWait_I18N.isSelected()) ? textFieldMaxWait_I18N.getText() : "");
					textFieldKeepAlive_I18N.setText((checkBoxKeepAlive_I18N.isSelected()) ? textFieldKeepAlive_I18N.getText() : "");
					updateComponents();
					// update buttons
					updateButtons();
				}
				// from the protocol list
				else if (component == comboBoxProtocols_I18N) {
					// `saveConfiguration` first stores the newly chosen protocol in the
					// connection. When the connection has settings, the combo is set back to that
					// stored protocol, which is now the new one. `updateDataArea` then shows the
					// panel for it. With nothing selected, the combo returns to the empty item.
					if (listConnections_I18N.isSelectionEmpty() == false)
						saveConfiguration();

					VFSConnection connection = (VFSConnection) listConnections_I18N.getSelectedValue();
					if (connection != null) {
						if (connection.hasSettings() == true)
							setSelectedProtocol(connection.getProtocol(""));
					}
					else {
						setSelectedProtocol(comboItemChoose.getLabel());
					}
					updateDataArea();
					updateButtons();
				}
			}
		});
	}

	/**
	 * The three document callbacks all end in `checkForErrors`.
	 */
	@Override
	public void insertUpdate(DocumentEvent event) {
		changedUpdate(event);
	}
	
	@Override
	public void removeUpdate(DocumentEvent event) {
		changedUpdate(event);
	}
	
	@Override
	public void changedUpdate(DocumentEvent event) {
		checkForErrors();
	}
	
	/**
	 * `updateButtons` is deferred so it runs after the error states and the message are set.
	 */
	public void checkForErrors() {
		updateComponents();
		updateErrorMessage();
		SwingUtilities.invokeLater(() -> {
			updateButtons();
		});
	}
	
	@Override
	public void valueChanged(ListSelectionEvent ev) {
		// Adjusting events are skipped, so a drag selection is handled once, when it ends.
		if (ev.getValueIsAdjusting() == true)
			return;
		
		if (ev.getSource() == listConnections_I18N) {
			Object[] selectedValues = listConnections_I18N.getSelectedValues();
			boolean singleSelect = (selectedValues.length == 1);

			// Runs before `currentConnection` changes, so the edits are written into the
			// connection that was shown.
			saveConfiguration();
			
			if (singleSelect) {
				currentConnection = (VFSConnection)selectedValues[0];
				String name = currentConnection.getName("");
				if (currentConnection.hasSettings())
					setSelectedProtocol(currentConnection.getProtocol(""));
				// The name listener is removed while the text loads, so loading a name does not
				// rename or reorder the connection.
				textFieldName_I18N.getDocument().removeDocumentListener(nameListener);
				textFieldName_I18N.setText(name);
				textFieldName_I18N.getDocument().addDocumentListener(nameListener);
				checkForErrors();
				updateComponents();
			}
			else {
				// Cleared before the text is reset, so the still-attached name listener returns
				// early and renames nothing.
				currentConnection = null;
				textFieldName_I18N.setText("");
				setSelectedProtocol(comboItemChoose.getLabel());
			}
			// Rebuilds the editor for the new selection, then refreshes the buttons and the
			// message for it.
			updateDataArea();
			updateButtons();
			updateErrorMessage();
		}
	}
}
