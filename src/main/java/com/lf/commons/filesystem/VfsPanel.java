/*
 * Lets the user pick entries on a remote file system, like a file chooser, through a connection
 * chosen from a list. The panel switches between an inactive state, where only the connection row
 * can be used, and an active state set by activate. A folder requested while inactive waits in
 * pendingFolder until NaviComboBox.connect opens the file system. NaviComboBox holds the folder
 * chain and hands listing to EventHandler, which also runs a queued task once that listing's
 * worker ends. rows and columnNames back FileTableModel, and table state, entry type and last
 * connection id go to a Configuration.
 */
package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.vfs2.FileObject;

/**
 * File chooser style panel for remote file systems, the counterpart of {@link FileSystemPanel}: a
 * connection row (connection, user, password, connect, disconnect, edit), a navigation combo with the
 * folders from the root down to the current one, a table of its entries (listed by
 * {@link FileBrowserActions}) and a bottom area with the selection field, the entry type combo and an
 * optional custom component. A connection is opened by {@link ConnectTask}.
 */
public class VfsPanel extends JPanel implements ConfigurableUnit {
	private static final long serialVersionUID = 1L;
	/**
	 * Suffix of the configuration key for the selected connection's id, stored as "<unit
	 * name>:lastConnection".
	 */
	public static final String LAST_CONNECTION_KEY = "lastConnection";

	/**
	 * Stays null until the constructor sets translated names; deactivate falls back to 5 columns
	 * while it is null.
	 */
	protected String[] columnNames = null;
	/** One class per table column, in the order of columnNames. */
	protected Class[] columnClasses = new Class[] { DisplayItem.class, String.class, Long.class, String.class, Date.class };
	/**
	 * Empty listing with five columns; the constructor replaces it with one sized to the
	 * translated column names.
	 */
	protected Object[][] rows = new Object[0][5];
	/**
	 * Raw Vector of VFSConnection items, copied into connectionComboBox by setConnections.
	 */
	protected Vector connections = new Vector();
	protected FileNameFilter localEntryType = null;
	/**
	 * One of the three JFileChooser modes accepted by setSelectionMode2.
	 */
	protected int selectionMode = JFileChooser.FILES_ONLY;
	protected Component customComponent = null;
	protected StatusBar statusReporter = null;
	protected DockingManager dockingManager = null;
	protected EventHandler eventHandler = null;
	/**
	 * connect does nothing while this is non-null.
	 */
	protected BackgroundWorker connectThread = null;
	/**
	 * True only between activate and the next deactivate; it decides whether loadFolder lists at
	 * once or marks the listing as pending.
	 */
	protected boolean active = false;
	/**
	 * Folder to show once connected. NaviComboBox.connect uses it only if it is on the same
	 * server, and clears it either way.
	 */
	protected FileObject pendingFolder = null;
	/** A folder was shown while the panel was inactive; it is listed once the panel is activated. */
	protected boolean pendingListing = false;
	/**
	 * Id read from the configuration; setConnections reselects it when no connection was selected
	 * before the refill.
	 */
	protected String lastConnectionID = null;

	protected JComboBox connectionComboBox;
	protected JTextField textFieldUser_I18N;
	protected JPasswordField textFieldPassword_I18N;
	protected JButton buttonConnect_I18N;
	protected JButton buttonDisconnect_I18N;
	protected JButton buttonEdit_I18N;
	protected NaviComboBox naviComboBox;
	protected JButton buttonUp_I18N;
	protected JButton buttonHome_I18N;
	protected JButton buttonNew_I18N;
	protected JButton buttonDelete_I18N;
	protected JButton buttonRename_I18N;
	protected JTable fileTable;
	protected JPopupMenu popupMenu;
	protected JTextField pathField;
	protected JComboBox typeComboBox;
	private JPanel bottomPanel;
	private JPanel customPanel;

	@Translations(entries = { @TranslationEntry(key = "COLUMN_NAME", value = "Name"),
			@TranslationEntry(key = "COLUMN_DRWX", value = "drwx"),
			@TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
			@TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
			@TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified"),
			@TranslationEntry(key = "MSG_READING", value = "Connecting...") })
	public VfsPanel() {
		// The components are built before the design-time check, so a GUI builder still gets the
		// full layout.
		initComponents();

		// In a GUI builder only the bare components are built.
		if (Beans.isDesignTime())
			return;

		CommonsCore.registerObject(this, VfsPanel.class);
		// The all-files filter becomes the first entry type. The same instance is kept so
		// hasLocalEntryType can find it by identity.
		localEntryType = FileNameFilter.createAllFilesFilter(true);
		typeComboBox.addItem(localEntryType);

		columnNames = new String[] { CommonsCore.getText(VfsPanel.class, "COLUMN_NAME"),
				CommonsCore.getText(VfsPanel.class, "COLUMN_DRWX"),
				CommonsCore.getText(VfsPanel.class, "COLUMN_SIZE"),
				CommonsCore.getText(VfsPanel.class, "COLUMN_TYPE"),
				CommonsCore.getText(VfsPanel.class, "COLUMN_MODIFIED") };
		// The empty rows are resized to the translated column count before FileTableModel is
		// installed.
		rows = new Object[0][columnNames.length];
		// Replaces the placeholder model from initComponents. The columns are rebuilt from the new
		// model, which is why the widths are set after this step.
		fileTable.setModel(new FileTableModel(this));
		// Preferred widths in column order: name 185, drwx 45, size 65, type 120, modified 120.
		// With auto resize off, these are the widths shown on screen.
		int[] widths = { 185, 45, 65, 120, 120 };
		for (int i = 0; i < widths.length; i++)
			fileTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		FileTableCellRenderer2 renderer = new FileTableCellRenderer2();
		// One shared renderer is registered for every class the table reports for a column, except
		// Date.
		for (int i = 0; i < fileTable.getColumnCount(); ++i) {
			if (fileTable.getColumnClass(i) != Date.class)
				fileTable.setDefaultRenderer(fileTable.getColumnClass(i), renderer);
		}
		// Dates get a renderer built from a short fixed pattern and a full date-time format in the
		// locale named by a StatusBar translation.
		Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		fileTable.setDefaultRenderer(Date.class, new DateTableCellRenderer(new SimpleDateFormat("yyyy-MM-dd  HH:mm"),
				DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale)));
		fileTable.setShowGrid(false);
		fileTable.setIntercellSpacing(new Dimension(0, 0));
		// A fixed column order keeps view and model column indexes equal. getSelectedEntries
		// relies on this when it reads column 0 through the table.
		fileTable.getTableHeader().setReorderingAllowed(false);

		// One handler serves the table selection, the buttons, the combo boxes, the shortcut keys
		// and the popup menu.
		eventHandler = new EventHandler(this);
		fileTable.getSelectionModel().addListSelectionListener(eventHandler);
		fileTable.addMouseListener(new FileTableMouseListener(this));
		for (JButton button : new JButton[] { buttonConnect_I18N, buttonDisconnect_I18N, buttonEdit_I18N, buttonUp_I18N,
				buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N })
			button.addActionListener(eventHandler);
		connectionComboBox.addActionListener(eventHandler);
		naviComboBox.addItemListener(eventHandler);
		typeComboBox.addItemListener(eventHandler);
		// Delete sends the delete button's action command and F5 sends "rescan" to the handler.
		// WHEN_IN_FOCUSED_WINDOW makes both keys work while any component of the window has focus.
		fileTable.registerKeyboardAction(eventHandler, buttonDelete_I18N.getActionCommand(),
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		fileTable.registerKeyboardAction(eventHandler, "rescan", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(eventHandler);
		GuiUtils.attachPopupMenu(fileTable, popupMenu);

		// Starts inactive: browsing is off, the connection row is enabled and the listing is
		// empty.
		deactivate(true, true);
	}

	// connections

	public void setConnections(Vector connections) {
		// The selection is read before the refill, so it can be restored by id afterwards.
		VFSConnection selected = getSelectedConnection();
		this.connections = connections != null ? connections : new Vector();
		// The listener is detached while refilling, so removeAllItems and addItem do not send
		// action events to the handler.
		connectionComboBox.removeActionListener(eventHandler);
		connectionComboBox.removeAllItems();
		for (Object connection : this.connections)
			connectionComboBox.addItem(connection);
		connectionComboBox.addActionListener(eventHandler);
		// The order of reselection is: the previously selected connection by id, else the
		// configured id, else the first item. The listener is attached again by then, so this
		// selection does reach the handler.
		if (selected != null)
			selectConnection(selected);
		else if (lastConnectionID != null)
			selectConnectionByID(lastConnectionID);
		else if (connectionComboBox.getItemCount() > 0)
			connectionComboBox.setSelectedIndex(0);
	}

	public Vector getConnections() {
		return connections;
	}

	/**
	 * Selects the connection, or the one with the same id.
	 */
	public void selectConnection(VFSConnection connection) {
		if (connection != null)
			selectConnectionByID(connection.getID(""));
	}

	private void selectConnectionByID(String id) {
		for (int i = 0; i < connectionComboBox.getItemCount(); i++) {
			// Every item is cast to VFSConnection. The first match wins, and no match leaves the
			// selection unchanged.
			if (((VFSConnection) connectionComboBox.getItemAt(i)).getID("").equals(id)) {
				connectionComboBox.setSelectedIndex(i);
				return;
			}
		}
	}

	public VFSConnection getSelectedConnection() {
		return (VFSConnection) connectionComboBox.getSelectedItem();
	}

	/**
	 * Opens the connection in the background; the panel is active once it stands.
	 */
	public void connect(VFSConnection connection) {
		// Ignored while a connect task is still referenced or when no connection is given.
		if (connectThread != null || connection == null)
			return;
		// Progress goes to the status bar's memory monitor, or nowhere when there is no status
		// bar.
		MemoryMonitorPanel progress = statusReporter != null ? statusReporter.getMemoryMonitor() : null;
		connectThread = new ConnectTask(this, Thread.NORM_PRIORITY, progress, connection);
		connectThread.start();
	}

	/**
	 * Enables browsing (after a connection stands) and lists the folder shown meanwhile, once the
	 * caller has set up the connection buttons.
	 */
	public void activate() {
		// Only the browsing components are enabled here. The navigation button states come from
		// the handler, and the connection row is left to the caller.
		active = true;
		for (JComponent component : new JComponent[] { naviComboBox, typeComboBox, fileTable, pathField })
			component.setEnabled(true);
		eventHandler.updateButtonStates();
		if (pendingListing) {
			pendingListing = false;
			// The pending listing is posted to a later event, so it runs after the caller's
			// current work on the event thread has finished.
			SwingUtilities.invokeLater(() -> eventHandler.listDirectory(true));
		}
	}

	/**
	 * Disables browsing.
	 *
	 * @param clear whether the listing is cleared
	 * @param connectable whether the connection row is enabled for a new connection
	 */
	public void deactivate(boolean clear, boolean connectable) {
		// Browsing components are always disabled; connection-row components follow connectable.
		// For example, deactivate(false, false) leaves nothing in the panel enabled but keeps the
		// current listing.
		active = false;
		for (JComponent component : new JComponent[] { naviComboBox, typeComboBox, fileTable, pathField, buttonUp_I18N,
				buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N, buttonDisconnect_I18N })
			component.setEnabled(false);
		for (JComponent component : new JComponent[] { connectionComboBox, textFieldUser_I18N, textFieldPassword_I18N,
				buttonConnect_I18N, buttonEdit_I18N })
			component.setEnabled(connectable);
		if (clear) {
			rows = new Object[0][columnNames != null ? columnNames.length : 5];
			// The notification is skipped while the table still has the placeholder model from
			// initComponents.
			if (fileTable.getModel() instanceof FileTableModel)
				((FileTableModel) fileTable.getModel()).fireTableDataChanged();
		}
	}

	// folders and selection

	public FileObject getCurrentFolder() {
		DisplayItem item = (DisplayItem) naviComboBox.getSelectedItem();
		// The selected item's userObject is the folder; the result is null when the combo box is
		// empty.
		return item != null ? (FileObject) item.userObject : null;
	}

	/**
	 * Shows the folder now when connected, else once the next connection stands.
	 */
	public void setCurrentFolder(FileObject folder) {
		// When inactive, or when the folder is null, the value is stored as pending; a null
		// therefore drops any folder waiting to be shown.
		if (active && folder != null)
			loadFolder(folder, null);
		else
			pendingFolder = folder;
	}

	public void loadFolder(FileObject folder, Runnable runnable) {
		naviComboBox.loadFolder(folder, runnable);
	}

	/**
	 * The entries selected in the table.
	 */
	public FileObject[] getSelectedEntries() {
		int[] selected = fileTable.getSelectedRows();
		FileObject[] entries = new FileObject[selected.length];
		for (int i = 0; i < selected.length; i++)
			entries[i] = (FileObject) ((DisplayItem) fileTable.getValueAt(selected[i], 0)).userObject;
		return entries;
	}

	/**
	 * The entries named in the selection field: one name or URI, or in multiple selection quoted
	 * names such as "a.txt" "b.txt", taken relative to the current folder.
	 */
	public FileObject[] getSelectedFileObjects2() {
		String text = pathField.getText().trim();
		FileObject current = getCurrentFolder();
		if (text.isEmpty() || current == null)
			return new FileObject[0];
		Vector<String> names = new Vector<>();
		// Example: the text "a.txt" "b.txt" (with its quotes) split on quotes gives "", "a.txt", "
		// ", "b.txt", and the blank parts are dropped. Parts are not trimmed. Outside multiple
		// selection, or without a leading quote, the whole text is one name.
		if (isMultipleSelection() && text.startsWith("\"")) {
			for (String part : text.split("\""))
				if (!part.trim().isEmpty())
					names.add(part);
		} else {
			names.add(text);
		}
		Vector<FileObject> files = new Vector<>();
		for (String name : names) {
			try {
				// Names containing "://" are resolved as full URIs by the current folder's file
				// system manager with that file system's options; other names are resolved
				// relative to the current folder.
				if (name.contains("://"))
					files.add(current.getFileSystem().getFileSystemManager().resolveFile(name, current.getFileSystem().getFileSystemOptions()));
				else
					files.add(current.resolveFile(name));
			} catch (Exception ex) {
				// Names that cannot be resolved are logged and skipped, so the result can hold
				// fewer entries than there are names.
				CommonsCore.logWithPrefix(Level.CONFIG, "Cannot resolve " + name + ": " + ex.getMessage());
			}
		}
		return files.toArray(new FileObject[0]);
	}

	/**
	 * The one entry named in the selection field, <code>null</code> in multiple selection or when
	 * there is not exactly one.
	 */
	public FileObject getSelectedFileObject() {
		// Returns null in multiple selection even when the field names exactly one entry.
		if (isMultipleSelection())
			return null;
		FileObject[] files = getSelectedFileObjects2();
		return files.length == 1 ? files[0] : null;
	}

	public void setMultipleSelection(boolean multiple) {
		fileTable.clearSelection();
		// Any selection is cleared before the mode changes.
		fileTable.getSelectionModel().setSelectionMode(
				multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public boolean isMultipleSelection() {
		return fileTable.getSelectionModel().getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	/**
	 * Accepts the three JFileChooser modes only.
	 */
	public void setSelectionMode2(int mode) {
		// Any value other than the three JFileChooser constants throws.
		if (mode != JFileChooser.FILES_ONLY && mode != JFileChooser.FILES_AND_DIRECTORIES && mode != JFileChooser.DIRECTORIES_ONLY)
			throw new IllegalArgumentException();
		selectionMode = mode;
	}

	public int getSelectionMode2() {
		return selectionMode;
	}

	/**
	 * Same as getSelectionMode2.
	 */
	public int getMode() {
		return selectionMode;
	}

	// entry types

	public FileNameFilter[] getEntryTypes() {
		FileNameFilter[] types = new FileNameFilter[typeComboBox.getItemCount()];
		for (int i = 0; i < types.length; i++)
			types[i] = (FileNameFilter) typeComboBox.getItemAt(i);
		return types;
	}

	public void addEntryType(FileNameFilter filter) {
		typeComboBox.addItem(filter);
	}

	public boolean removeEntryType(FileNameFilter filter) {
		int before = typeComboBox.getItemCount();
		typeComboBox.removeItem(filter);
		// removeItem does nothing for an absent item, so comparing the counts tells whether the
		// filter was removed.
		return before > typeComboBox.getItemCount();
	}

	public void clearEntryTypes() {
		typeComboBox.removeAllItems();
	}

	public void setSelectedEntryType(FileNameFilter filter) {
		// Setting the item is skipped when the same instance is already selected.
		if (filter != getSelectedEntryType())
			typeComboBox.setSelectedItem(filter);
	}

	public FileNameFilter getSelectedEntryType() {
		return (FileNameFilter) typeComboBox.getSelectedItem();
	}

	/**
	 * The "all files" entry type.
	 */
	public FileNameFilter getLocalEntryType() {
		return localEntryType;
	}

	public boolean hasLocalEntryType() {
		for (int i = 0; i < typeComboBox.getItemCount(); i++)
			if (typeComboBox.getItemAt(i) == localEntryType)
				return true;
		return false;
	}

	public void setLocalEntryTypeEnabled(boolean enabled) {
		boolean has = hasLocalEntryType();
		if (enabled && !has)
			typeComboBox.addItem(localEntryType);
		else if (!enabled && has)
			typeComboBox.removeItem(localEntryType);
	}

	// parts

	public JTable getTable() {
		return fileTable;
	}

	public JTable getFileTable() {
		return fileTable;
	}

	public JTextField getPathField() {
		return pathField;
	}

	public void setStatusReporter(StatusBar statusReporter) {
		this.statusReporter = statusReporter;
	}

	public StatusBar getStatusReporter() {
		return statusReporter;
	}

	public void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}

	/**
	 * Shows or hides the button that edits the connections.
	 */
	public void setEditEnabled(boolean enabled) {
		// Uses visibility, not the enabled state, so deactivate and the connection-row enabling
		// cannot bring a hidden button back.
		buttonEdit_I18N.setVisible(enabled);
	}

	/**
	 * Puts the component beside the entry type combo, or across the bottom area.
	 */
	public void setCustomComponent(Component component, boolean beside) {
		customComponent = component;
		customPanel.removeAll();
		// The custom panel is removed and added again to change its TableLayout constraints.
		// Beside places it in column 1 of row 2; otherwise it spans columns 0 to 1 of that row.
		// The old component is removed even when the new one is null.
		bottomPanel.remove(customPanel);
		bottomPanel.add(customPanel, beside ? new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL)
				: new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		if (component != null)
			customPanel.add(component, BorderLayout.CENTER);
		revalidate();
	}

	public Component getCustomComponent() {
		return customComponent;
	}

	// state

	@Override
	public void configureUnit(String name, Configuration config) {
		ComponentStateUtils.restoreTable(name, config, fileTable, "tableFiles");
		ComponentStateUtils.restoreComboBoxIndex(name, config, typeComboBox, "comboBoxType");
		// The key is "<name>:lastConnection". A missing value gives null and leaves the selection
		// as it is.
		lastConnectionID = config.getObject(name + ":" + LAST_CONNECTION_KEY, String.class, null);
		if (lastConnectionID != null)
			selectConnectionByID(lastConnectionID);
	}

	@Override
	public void storeUnit(String name, Configuration config) {
		ComponentStateUtils.saveTable(name, config, fileTable, "tableFiles");
		ComponentStateUtils.saveComboBoxIndex(name, config, typeComboBox, "comboBoxType");
		VFSConnection connection = getSelectedConnection();
		// The id is written only when a connection is selected; otherwise the stored id stays.
		if (connection != null)
			config.setObject(name + ":" + LAST_CONNECTION_KEY, connection.getID(""));
	}

	@Override
	public void unitRegistered(Workspace workspace, String name) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String name) {
	}

	private static ImageIcon icon(String name) {
		// Icons are loaded from the class path; a missing resource yields null.
		URL url = VfsPanel.class.getResource("/com/lf/commons/resource/" + name);
		return url != null ? new ImageIcon(url) : null;
	}

	private static JButton button(String name, String command, String icon, String tooltip) {
		JButton button = new JButton();
		button.setName(name);
		button.setActionCommand(command);
		button.setIcon(icon(icon));
		button.setToolTipText(tooltip);
		// Without an icon, the button shows its action command, such as "connect", as text.
		if (button.getIcon() == null)
			button.setText(command);
		return button;
	}

	private void initComponents() {
		connectionComboBox = new JComboBox();
		connectionComboBox.setName("comboBoxConnection");
		textFieldUser_I18N = new JTextField(8);
		textFieldUser_I18N.setName("textFieldUser_I18N");
		textFieldPassword_I18N = new JPasswordField(8);
		textFieldPassword_I18N.setName("textFieldPassword_I18N");
		buttonConnect_I18N = button("buttonConnect_I18N", "connect", "plug_16.png", "Connect to the server");
		buttonDisconnect_I18N = button("buttonDisconnect_I18N", "disconnect", "plug_delete_16.png", "Disconnect from the server");
		buttonEdit_I18N = button("buttonEdit_I18N", "edit", "data_edit_16.png", "Edit the connections");
		naviComboBox = new NaviComboBox();
		naviComboBox.setName("comboBoxNavi");
		buttonUp_I18N = button("buttonUp_I18N", "up", "nav_up_blue_16.png", "Go one directory level up");
		buttonHome_I18N = button("buttonHome_I18N", "home", "home_16.png", "Go to the connection's directory");
		buttonNew_I18N = button("buttonNew_I18N", "new", "folder_add_16.png", "Create new directory");
		buttonDelete_I18N = button("buttonDelete_I18N", "delete", "delete2_16.png", "Delete the selected entries");
		buttonRename_I18N = button("buttonRename_I18N", "rename", "folder_edit_16.png", "Renames the selected entry");
		// Placeholder model with English column names; the constructor replaces it outside design
		// time.
		fileTable = new JTable(new EditableTableModel2(this, new Object[][] {}, new String[] { "Name", "drwx", "Size", "Type", "Modified" }));
		fileTable.setName("tableFiles");
		// With auto resize off, columns keep their widths and the scroll pane scrolls horizontally
		// instead.
		fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// A zero preferred viewport keeps the table from driving the panel's preferred size; the
		// FILL row gives it the remaining space.
		fileTable.setPreferredScrollableViewportSize(new Dimension(0, 0));
		pathField = new JTextField();
		pathField.setName("textFieldPath");
		typeComboBox = new JComboBox();
		typeComboBox.setName("comboBoxType");

		setBorder(BorderFactory.createEmptyBorder());
		// Four rows: the connection row, the navigation row, the table (which fills), and the
		// bottom area.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED } }));

		JPanel connectionPanel = new JPanel(new TableLayout(new double[][] {
				{ TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED } }));
		((TableLayout) connectionPanel.getLayout()).setHGap(5);
		connectionPanel.setBorder(new EmptyBorder(0, 0, 7, 0));
		connectionPanel.add(connectionComboBox, "0, 0");
		connectionPanel.add(textFieldUser_I18N, "1, 0");
		connectionPanel.add(textFieldPassword_I18N, "2, 0");
		connectionPanel.add(buttonConnect_I18N, "3, 0");
		connectionPanel.add(buttonDisconnect_I18N, "4, 0");
		connectionPanel.add(buttonEdit_I18N, "5, 0");
		add(connectionPanel, "0, 0");

		JPanel naviPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
		((TableLayout) naviPanel.getLayout()).setHGap(5);
		naviPanel.setBorder(new EmptyBorder(0, 0, 7, 0));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		for (JButton button : new JButton[] { buttonUp_I18N, buttonHome_I18N, buttonNew_I18N, buttonDelete_I18N, buttonRename_I18N })
			toolBar.add(button);
		naviPanel.add(naviComboBox, "0, 0");
		naviPanel.add(toolBar, "1, 0");
		add(naviPanel, "0, 1");

		add(new JScrollPane(fileTable), "0, 2");

		// Two columns (labels, fields) and three rows: selection, entry type, and custom
		// component.
		bottomPanel = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
		((TableLayout) bottomPanel.getLayout()).setHGap(5);
		((TableLayout) bottomPanel.getLayout()).setVGap(4);
		bottomPanel.setBorder(new EmptyBorder(7, 0, 0, 0));
		JLabel labelPath = new JLabel("Selection:");
		labelPath.setName("labelPath_I18N");
		JLabel labelType = new JLabel("File type:");
		labelType.setName("labelType_I18N");
		bottomPanel.add(labelPath, "0, 0");
		bottomPanel.add(pathField, "1, 0");
		bottomPanel.add(labelType, "0, 1");
		bottomPanel.add(typeComboBox, "1, 1");
		customPanel = new JPanel(new BorderLayout());
		customPanel.setName("panelCustom");
		// The custom panel starts in column 1 of row 2, the position setCustomComponent uses for
		// beside.
		bottomPanel.add(customPanel, "1, 2");
		add(bottomPanel, "0, 3");
	}

	/**
	 * The folders from the root of the connected file system down to the current one; selecting one
	 * lists it.
	 */
	protected class NaviComboBox extends JComboBox {
		private static final long serialVersionUID = 1L;
		/**
		 * The connection whose file system is shown. Each display item is built with it, and
		 * clearItems closes it.
		 */
		protected VFSConnection connection = null;

		/**
		 * Opens the connection's file system and shows its directory (or the folder waiting to be
		 * shown, when it lies on the same server). The password goes with the connection's options,
		 * not into the URIs of the listed entries.
		 */
		public void connect(VFSConnection connection, String user, String password) throws Exception {
			connection.create(VfsPanel.this, null);
			this.connection = connection;
			// The connection's own start folder, resolved with the connection as file system
			// options.
			FileObject folder = connection.getFileSystemManager().resolveFile(connection.getURI(user, null), connection);
			// The waiting folder replaces the start folder only when both are on the same server;
			// a folder on another server is dropped.
			if (pendingFolder != null && VFSUtils.isSameServer(pendingFolder, folder))
				folder = pendingFolder;
			// Cleared in every case, so a stale folder never applies to a later connection.
			pendingFolder = null;
			loadFolder(folder, null);
		}

		/**
		 * Shows the folder and lists it, then runs the task (if any).
		 */
		public void loadFolder(FileObject folder, Runnable runnable) {
			if (folder == null)
				return;
			Vector parents = VFSUtils.getParents(folder);
			Vector<DisplayItem> items = new Vector<>();
			// The parents are added from the last index to the first, and the folder itself goes
			// last. The combo box then reads from the root down, and the last item is the one
			// selected.
			for (int i = parents.size() - 1; i >= 0; i--)
				items.add(DisplayItem.fromFileObjectWithConnection((FileObject) parents.elementAt(i), connection));
			items.add(DisplayItem.fromFileObjectWithConnection(folder, connection));
			// The items are built on the calling thread; only the changes to the combo box run on
			// the event thread.
			Runnable update = () -> {
				// The listener is off during the refill, so removing items and selecting the last
				// one trigger no listing. The explicit listDirectory below lists once instead.
				removeItemListener(eventHandler);
				removeAllItems();
				for (DisplayItem item : items)
					addItem(item);
				setSelectedIndex(items.size() - 1);
				addItemListener(eventHandler);
				if (runnable != null)
					eventHandler.executeWhenChanged(runnable);
				if (active)
					eventHandler.listDirectory(true);
				else
					pendingListing = true;
			};
			// Runs at once when already on the event thread, otherwise it is posted there.
			if (SwingUtilities.isEventDispatchThread())
				update.run();
			else
				SwingUtilities.invokeLater(update);
		}

		public void navigateTo(FileObject folder, Runnable runnable) {
			// Same as loadFolder.
			loadFolder(folder, runnable);
		}

		/**
		 * Removes all folders.
		 */
		public void clear() {
			removeItemListener(eventHandler);
			removeAllItems();
			addItemListener(eventHandler);
		}

		/**
		 * Removes all folders and closes the connection.
		 */
		public void clearItems() {
			clear();
			// The connection is forgotten even when it was null, so the next connect starts with
			// no connection.
			if (connection != null)
				connection.close(null);
			connection = null;
		}
	}

	/**
	 * The panel's actions, which also run tasks once a listing has finished.
	 */
	protected static class EventHandler extends FileBrowserActions {
		/**
		 * Only set and read through the accessors, and cleared by reset.
		 */
		private boolean busy = false;
		/**
		 * At most one task waits; a later executeWhenChanged replaces an earlier one.
		 */
		private Runnable pending = null;

		EventHandler(VfsPanel panel) {
			super(panel);
		}

		public void setBusy(boolean busy) {
			this.busy = busy;
		}

		public boolean isBusy() {
			return busy;
		}

		/**
		 * Forgets the tasks waiting for a listing.
		 */
		public void reset() {
			busy = false;
			pending = null;
		}

		/**
		 * Runs the task after the next listing.
		 */
		public void executeWhenChanged(Runnable runnable) {
			pending = runnable;
		}

		/**
		 * Goes up one folder, then runs the task.
		 */
		public void execute(Runnable runnable) {
			// Delegates to goUp of FileBrowserActions with the task.
			goUp(runnable);
		}

		@Override
		protected void listDirectory(boolean background) {
			super.listDirectory(background);
			// Read after the super call, so it is whatever worker the superclass left in
			// listingWorker for this listing, or null.
			BackgroundWorker worker = listingWorker;
			Runnable task = pending;
			// The task is taken and cleared before it runs, so each task runs at most once even if
			// listDirectory runs again.
			pending = null;
			if (task == null)
				return;
			// With no worker, the task runs at once on the current thread. Otherwise a helper
			// thread waits for the worker and posts the task to the event thread, so the task sees
			// the finished listing without blocking the event thread.
			if (worker == null) {
				task.run();
			} else {
				new Thread(() -> {
					worker.join();
					SwingUtilities.invokeLater(task);
				}, "[commons] VFS Panel").start();
			}
		}
	}
}
