/*
 * Shows a vector of VFS FileObject search results in a table and lets the user open, edit,
 * hex-edit, delete, rename, copy or show the selected entries, while acting as a tab of a tabbed
 * docking window that forwards its lifecycle events to registered listeners. The urls vector
 * passed in by the caller is the one list of results: updateFilesTable builds the filesData rows
 * from it, optionally sorted, and delete, rename and refresh remove entries that no longer exist
 * before rebuilding. Table rebuilds, button states and selection labels each run in a
 * BackgroundWorker, and callers chain them by passing the rebuild worker so the others join it
 * first. Toolbar buttons, popup items and the action bar all lead into actionPerformed or
 * processAction, keyed by action command or action name strings.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.filesys.FileSystemController;
import com.lf.commons.docking.filesys.FileSystemFindTab;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Tab that represents search results.
 */
public class VFSFindTab extends JPanel implements TabbedWindowTab, Controllable, ConfigurableUnit, ActionListener, ListSelectionListener, PopupMenuListener {
	
	/**
	 * helpID is set from a cache value at the end of the working constructor, or later by the
	 * setters; an own helpID takes precedence over the tabbed window's help id in startControl and
	 * processAction.
	 */
	protected String title = null, helpID = null;
	protected Icon icon = null;
	protected ActionDescriptor message = null;
	/**
	 * Null until tabAdded stores it; Close Tab and Hide Window in processAction use it without a
	 * null check, so they rely on the tab having been added first.
	 */
	protected TabbedWindow tabbedWindow = null;
	protected boolean closeAllowed = true;
	protected String[] filesColumns = null;
	protected Class[] filesClasses = new Class[] { FileObject.class, FileObject.class, String.class, Long.class, String.class, Date.class };
	/**
	 * One row per entry in urls with filesColumns.length cells: name item, parent path item, drwx
	 * string, length, entry type and modification date, in that order; replaced as a whole on
	 * every rebuild.
	 */
	protected Object[][] filesData = null;
	/**
	 * The caller's vector, held by reference rather than copied, so removals made by refresh,
	 * delete and rename also show up in the caller's vector.
	 */
	protected Vector urls = null;
	protected JPopupMenu popupMenu;
	/**
	 * Filled only while the sort toggle is selected; holds the same entries as urls, in the order
	 * returned by FileUtils.sortFileObjects.
	 */
	protected FileObject[] filesSorted = null;
	protected boolean sorted = false;
	private JButton buttonOpen_I18N;
	private JButton buttonDelete_I18N;
	/**
	 * These names must match the strings looked up by ActionCommand.find in startControl and
	 * updateButtons and the cases in processAction.
	 */
	protected String[] supportedActions = new String[] {
		"Close Tab", "Delete", "Cut", "Copy", "Refresh", "Rename", "Hide Window", "Help"
	};
	/**
	 * Non-null only between startControl and stopControl; updateButtons checks it so it touches
	 * action bar commands only while this tab controls the bar.
	 */
	protected ActionCommand[] actions = null;
	/**
	 * Created only by the working constructor; the design-time constructor leaves it null.
	 */
	protected Vector listeners;
	protected JLabel labelSize, labelSelection;
	protected JTable tableFiles;
	private JScrollPane scrollPane;
	protected VFSSessionTab vfsTab = null;
	private JToggleButton toggleButtonSort_I18N;
	private JButton buttonShow_I18N;
	private JButton buttonEdit_I18N;
	private JButton buttonHexEdit_I18N;
	private JButton buttonRename_I18N;

	/**
	 * Empty constructor for GUI builders.
	 */
	public VFSFindTab() throws InstantiationException {
		super();
		// Outside a GUI builder this constructor always throws, so the working constructor below
		// is the only usable one at run time.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
		initComponents();
	}

	/**
	 * Constructor with initialization.
	 * @param urls Vector containing search results as VFS FileObject URL.
	 * @param title Search string.
	 * @param icon Associated icon.
	 * @param message Message to display.
	 * @param vfsTab Underlying VFS session window.
	 */
	public VFSFindTab(Vector urls, String title, Icon icon, ActionDescriptor message, VFSSessionTab vfsTab) {
		// initComponents must run first: updateFilesTable reads the scroll pane's scroll bars, and
		// every later step uses tableFiles and the buttons it creates.
		initComponents();
		// In a GUI builder only the designed components are built; no model, listeners or data are
		// set up.
		if (Beans.isDesignTime()) return;
		CommonsCore.registerObject(this, VFSFindTab.class);
		this.listeners = new Vector(0);
		this.urls = urls;
		this.title = title;
		this.icon = icon;
		this.message = message;
		this.vfsTab = vfsTab;
		filesColumns = new String[] {
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_NAME"),
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_DIR"),
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_DRWX"),
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_SIZE"),
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_TYPE"),
			CommonsCore.getText(FileSystemFindTab.class, "COLUMN_MODIFIED")
		};
		// The first rebuild starts before the real model is installed; updateSelectionInfo and the
		// later updateButtons both receive this worker so they join it before reading the
		// selection.
		final BackgroundWorker worker = updateFilesTable(null);
		updateSelectionInfo(worker);
		// Replaces the placeholder model from initComponents; the model is set on the event
		// dispatch thread, waiting for it when called from another thread, and any exception from
		// that wait is dropped.
		FoundFilesTableModel tableModel = new FoundFilesTableModel(this);
		try {
			Runnable runnable = () -> tableFiles.setModel(tableModel);
			if (SwingUtilities.isEventDispatchThread()) runnable.run();
			else SwingUtilities.invokeAndWait(runnable); 
		} catch (Exception e) {}
		// Preferred widths are base pixel values multiplied by 1.28 and truncated; for example
		// column 0 gets (int)(140 * 1.28) = (int)179.2 = 179 and column 2 gets (int)(45 * 1.28) =
		// 57. Indices 0 to 5 assume the model reports the six columns of filesColumns.
		double scale = 1.28;
		tableFiles.getColumnModel().getColumn(0).setPreferredWidth((int) (140 * scale));
		tableFiles.getColumnModel().getColumn(1).setPreferredWidth((int) (135 * scale));
		tableFiles.getColumnModel().getColumn(2).setPreferredWidth((int) (45 * scale));
		tableFiles.getColumnModel().getColumn(3).setPreferredWidth((int) (80 * scale));
		tableFiles.getColumnModel().getColumn(4).setPreferredWidth((int) (100 * scale));
		tableFiles.getColumnModel().getColumn(5).setPreferredWidth((int) (150 * scale));
		FindTabCellRenderer renderer = new FindTabCellRenderer();
		renderer.setVFSConnection(vfsTab.getVFSConnection());
		// One renderer instance becomes the default for the class of every column; the Date
		// renderer set just below replaces it for Date columns because it is registered later.
		for (int i = 0; i < tableFiles.getColumnCount(); i++) {
			tableFiles.setDefaultRenderer(tableFiles.getColumnClass(i), renderer);
		}
		// The locale comes from a text resource, so the full date-time format follows the language
		// bundle rather than the platform default.
		Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		DateFormat dateTimeInstance = java.text.DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
		DateTableCellRenderer dateRenderer = new DateTableCellRenderer(format, dateTimeInstance);
		tableFiles.setDefaultRenderer(Date.class, dateRenderer);
		tableFiles.setShowGrid(false);
		tableFiles.setIntercellSpacing(new Dimension(0, 0));
		// Selection changes drive updateSelectionInfo and updateButtons through valueChanged.
		tableFiles.getSelectionModel().addListSelectionListener(this);
		tableFiles.getTableHeader().setReorderingAllowed(false);
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(this);
		FoundFilesMouseListener mouseAdapter = new FoundFilesMouseListener(this);
		tableFiles.addMouseListener(mouseAdapter);
		toggleButtonSort_I18N.addActionListener(this);
		buttonOpen_I18N.addActionListener(this);
		buttonEdit_I18N.addActionListener(this);
		buttonHexEdit_I18N.addActionListener(this);
		buttonDelete_I18N.addActionListener(this);
		buttonRename_I18N.addActionListener(this);
		buttonShow_I18N.addActionListener(this);
		// Registering under the names "cut" and "copy" in the table's action map puts this tab's
		// actions behind the table's key bindings that look up those action names.
		VFSFindTabCutAction cutAction = new VFSFindTabCutAction(this, "cut");
		tableFiles.getActionMap().put("cut", cutAction);
		VFSFindTabCopyAction copyAction = new VFSFindTabCopyAction(this, "copy");
		tableFiles.getActionMap().put("copy", copyAction);
		// Joins the initial rebuild before reading the selection, so buttons start in the state
		// that matches the loaded rows.
		updateButtons(worker);
		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_URL_FIND_RESULTS_TAB");
	}

	/**
	 * Clean up on finalize.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		// urls is the caller's vector, so clearing it here also empties the caller's copy of the
		// results.
		if (this.urls != null) this.urls.removeAllElements();
		if (this.listeners != null) this.listeners.removeAllElements();
	}

	/**
	 * Returns the title.
	 * @return Title.
	 */
	@Override
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the tooltip.
	 * @return ToolTip.
	 */
	@Override
	public String getToolTip() {
		return this.title;
	}

	/**
	 * Returns the icon.
	 * @return Icon.
	 */
	@Override
	public Icon getIcon() {
		return this.icon;
	}

	/**
	 * Returns this component.
	 * @return Component.
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Returns the message object.
	 * @return Message.
	 */
	@Override
	public ActionDescriptor getMessage() {
		return this.message;
	}

	/**
	 * Returns whether the tab can be closed.
	 * @return Flag.
	 */
	@Override
	public boolean isCloseAllowed() {
		return this.closeAllowed;
	}

	/**
	 * Called when this tab was added to a tabbed window.
	 * @param tabbedWindow Underlying tabbed window.
	 * @param preset Preset value.
	 */
	@Override
	public void tabAdded(TabbedWindow tabbedWindow, String preset) {
		// Stored before the listeners are told, so a listener reacting to the event already sees
		// getTabbedWindow return the new window.
		this.tabbedWindow = tabbedWindow;
		// Each lifecycle method below walks the listener vector in registration order and forwards
		// the same event with this tab added as the source.
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabAdded(tabbedWindow, preset, this);
		}
	}

	/**
	 * Called when this tab will be removed from a tabbed window.
	 */
	@Override
	public void tabBecomesRemoved() {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabBecomesRemoved(this);
		}
	}

	/**
	 * Called when the tab was removed from a tabbed window.
	 * @param tabbedWindow Underlying tabbed window.
	 * @param mode Removal mode.
	 */
	@Override
	public void tabRemoved(TabbedWindow tabbedWindow, String mode) {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabRemoved(tabbedWindow, mode, this);
		}
	}

	/**
	 * Called when the tab becomes visible.
	 */
	@Override
	public void tabBecomesShown() {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabBecomesShown(this);
		}
	}

	/**
	 * Called when the tab becomes hidden.
	 */
	@Override
	public void tabBecomesHidden() {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabBecomesHidden(this);
		}
	}

	/**
	 * Called when the tab is becoming shown, even if this tab was not hidden before.
	 */
	@Override
	public void tabIsShowing() {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabIsShowing(this);
		}
	}

	/**
	 * Called when the tab will be hid. Used to allow or prohibit hiding.
	 */
	@Override
	public void tabIsHiding() {
		for (Iterator it = this.listeners.iterator(); it.hasNext();) {
			TabListener l = (TabListener) it.next();
			l.tabIsHiding(this);
		}
	}

	/**
	 * Returns the underlying tabbed window.
	 * @return Tabbed window or null.
	 */
	@Override
	public TabbedWindow getTabbedWindow() {
		return this.tabbedWindow;
	}

	/**
	 * Performs the refresh operation.
	 */
	@Override
	public void refresh() {
		// The prune runs in its own worker; updateFilesTable receives that worker and joins it, so
		// the rebuild sees the vector only after the missing entries are gone.
		final BackgroundWorker refreshWorker = BackgroundWorker.createWorker(1, null,
		() -> {
			// Walks backwards so removing index i does not shift the indices still to be visited;
			// for a vector [a, b, c] with b gone, c is checked, then b is removed, then a is
			// checked.
			for (int i = urls.size()-1; i >= 0; i--) {
				// if not exists any more it will be removed
				if (VFSUtils.exists((FileObject) urls.elementAt(i), false)) continue;
				urls.removeElementAt(i);
			}
		}, () -> {});
		refreshWorker.start();
		BackgroundWorker tableWorker = updateFilesTable(refreshWorker);
		updateSelectionInfo(tableWorker);
		updateButtons(tableWorker);
	}

	/**
	 * Returns the action delegate for this tab.
	 * @return Controllable or null.
	 */
	@Override
	public Controllable getActionDelegate() {
		return this;
	}

	/**
	 * Returns the supported actions.
	 * @return Actions.
	 */
	@Override
	public String[] getSupportedActions() {
		return this.supportedActions;
	}

	/**
	 * Allows to modify the action bar.
	 * @param actions Action bar elements.
	 */
	@Override
	public void startControl(ActionCommand[] actions) {
		this.actions = actions;
		if (this.actions == null) return;
		// Close, Refresh and Hide are always enabled while this tab controls the bar; Delete, Cut,
		// Copy and Rename are left to updateButtons because they depend on the selection.
		ActionCommand command = ActionCommand.find(actions, "Close Tab");
		if (command != null) command.setEnabled(true);
		command = ActionCommand.find(actions, "Refresh");
		if (command != null) command.setEnabled(true);
		command = ActionCommand.find(actions, "Hide Window");
		if (command != null) command.setEnabled(true);
		command = ActionCommand.find(actions, "Help");
		String s = this.tabbedWindow != null ? this.tabbedWindow.getHelpID() : null;
		// Help is enabled if either this tab or its tabbed window has a help id; processAction
		// uses the same two sources in the same order.
		if (command != null && (this.helpID != null || s != null)) command.setEnabled(true);
		// Passing null means no worker is joined; the selection is read as it is at this moment.
		updateButtons(null);
	}

	/**
	 * Stops the modification of the action bar.
	 */
	@Override
	public void stopControl() {
		this.actions = null;
	}

	/**
	 * Processes a action event for a supported action.
	 * @param command Action command.
	 */
	@Override
	public void processAction(ActionCommand command) {
		switch (command.getName()) {
			case "Close Tab":
				this.tabbedWindow.closeSelectedTab();
				break;
			// Delete and Cut both end in deleteFiles; updateButtons enables both from the same
			// deletable flag.
			case "Delete":
				// no break here
			case "Cut":
				this.deleteFiles();
				break;
			case "Copy":
				this.copyEntries();
				break;
			case "Rename":
				this.renameEntry();
				break;
			case "Refresh":
				this.refresh();
				break;
			case "Hide Window":
				// Hides the whole tabbed window holding this tab, not only this tab; nothing
				// happens if no docking manager is found above this component.
				DockingManager manager = DockingUtils.findDockingManager(this);
				if (manager != null) manager.hideWindow(this.tabbedWindow);
				break;
			case "Help":
				String s = this.tabbedWindow != null ? this.tabbedWindow.getHelpID() : null;
				if (this.helpID != null) Utils.browseUrl(this.helpID);
				else if (s != null) Utils.browseUrl(s);
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the files table.
	 * @param worker Background worker to wait for.
	 */
	protected synchronized BackgroundWorker updateFilesTable(BackgroundWorker worker) {
		// Scroll positions are captured on the calling thread before the rebuild, because firing a
		// data change can reset them; they are put back afterwards unless the GUIUnitScrollRestore
		// event value is false.
		final int value = scrollPane.getVerticalScrollBar().getValue();
		final int value1 = scrollPane.getHorizontalScrollBar().getValue();
		// The synchronized lock covers only creating and starting the worker, not the row building
		// that runs inside it.
		BackgroundWorker tableWorker = BackgroundWorker.createWorker(1, null,
		() -> {
			// Waiting here lets a caller such as refresh make sure the urls vector has been pruned
			// before rows are built from it.
			if (worker != null) worker.join();
			// The sort toggle's state is read on every rebuild, so clicking it or restoring it in
			// configureUnit takes effect through the next call of this method.
			sorted = this.toggleButtonSort_I18N.isSelected();
			if (sorted) {
				int size = this.urls.size();
				// The entries are copied into an array so they can be sorted without changing the
				// order of urls, which keeps the order in which they were found.
				filesSorted = new FileObject[size];
				for (int i = 0; i < size; i++) filesSorted[i] = (FileObject) this.urls.elementAt(i);
				filesSorted = FileUtils.sortFileObjects(filesSorted, true);
				filesData = new Object[size][this.filesColumns.length];
				for (int i = 0; i < size; i++) {
					FileObject fo = filesSorted[i];
					// Column 1 shows the parent's path, so each row tells where the entry was
					// found.
					FileObject parent = VFSUtils.getParent(fo);
					Date date = new Date(VFSUtils.lastModified(fo,0));
					String entryType = VFSSessionTabController.getEntryType(fo);
					this.filesData[i][0] = DisplayItem.fromFileObjectWithConnection(fo, vfsTab.getVFSConnection());
					this.filesData[i][1] = DisplayItem.fromFileObjectPath(parent, vfsTab.getVFSConnection());
					this.filesData[i][2] = VFSUtils.getDRWX(fo);
					this.filesData[i][3] = VFSUtils.getLength(fo, 0);
					this.filesData[i][4] = entryType;
					this.filesData[i][5] = date;
				}
			} else {
				int size = this.urls.size();
				this.filesData = new Object[size][this.filesColumns.length];
				for (int i = 0; i < size; i++) {
					FileObject fo = (FileObject) this.urls.elementAt(i);
					FileObject parent = VFSUtils.getParent(fo);
					Date date = new Date(VFSUtils.lastModified(fo,0));
					String entryType = VFSSessionTabController.getEntryType(fo);
					this.filesData[i][0] = DisplayItem.fromFileObjectWithConnection(fo, vfsTab.getVFSConnection());
					this.filesData[i][1] = DisplayItem.fromFileObjectPath(parent, vfsTab.getVFSConnection());
					this.filesData[i][2] = VFSUtils.getDRWX(fo);
					this.filesData[i][3] = VFSUtils.getLength(fo,0);
					this.filesData[i][4] = entryType;
					this.filesData[i][5] = date;
				}
			}
		}, () -> {
			((AbstractTableModel) tableFiles.getModel()).fireTableDataChanged();
			tableFiles.invalidate();
			tableFiles.repaint();
			boolean GUIUnitScrollRestore = (Boolean) CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.valueOf(true));
			if (GUIUnitScrollRestore) {
				SwingUtilities.invokeLater(() -> {
					scrollPane.getVerticalScrollBar().setValue(value);
					scrollPane.getHorizontalScrollBar().setValue(value1);
				});
			}
		});
		tableWorker.start();
		return tableWorker;
	}

	/**
	 * Updates the current buttons.
	 * @param worker Background worker to wait for.
	 */
	protected void updateButtons(BackgroundWorker worker) {
		BackgroundWorker.createWorker(1, null,
		() -> {
			if (worker != null) worker.join();
			FileObject[] files = getSelectedFiles();
			// Both flags start true only for a non-empty selection; a single entry that fails a
			// check turns the flag off for the whole selection.
			boolean deletable = files.length != 0, openable = files.length != 0;
			for (FileObject fileObject : files) {
				// The navigation-up entry is never deletable, even when writable.
				if (!VFSUtils.canWrite(fileObject, false) || fileObject.equals(VFSSessionTab.NAVIGATION_UP)) {
					deletable = false;
				}
				// Any directory in the selection disables open, edit and hex-edit; for a directory
				// plus a file only delete, cut, copy and show can remain on, and show only for a
				// single entry.
				if (VFSUtils.isDirectory(fileObject, false)) {
					openable = false;
				}
			}
			// Show needs exactly one entry of any kind; actionPerformed then chooses showFolder or
			// showFile.
			this.buttonShow_I18N.setEnabled(files.length == 1);
			this.buttonDelete_I18N.setEnabled(deletable);
			if (actions != null) {
				ActionCommand command = ActionCommand.find(actions, "Delete");
				if (command != null) command.setEnabled(deletable);
				command = ActionCommand.find(actions, "Cut");
				if (command != null) command.setEnabled(deletable);
				command = ActionCommand.find(actions, "Copy");
				// Copy follows the same deletable flag as Delete and Cut.
				if (command != null) command.setEnabled(deletable);
			}
			// Open and Edit also require the platform Desktop to support the matching action;
			// Hex-edit does not, since it only goes through the file handlers.
			boolean openSupported = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
			this.buttonOpen_I18N.setEnabled(openSupported && openable && files.length == 1);
			boolean editSupported = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT);
			this.buttonEdit_I18N.setEnabled(editSupported && openable && files.length == 1);
			this.buttonHexEdit_I18N.setEnabled(openable && files.length == 1);
			// Rename requires a single deletable entry; for example one writable file enables it,
			// while two writable files or one read-only file disable it.
			this.buttonRename_I18N.setEnabled(deletable && files.length == 1);
			if (actions != null) {
				ActionCommand command = ActionCommand.find(actions, "Rename");
				if (command != null) command.setEnabled(deletable && files.length == 1);
			}
		}, () -> {}).start();
	}

	/**
	 * Returns the selected FileObject entries.
	 * @return List of selected FileObject URLs.
	 */
	public FileObject[] getSelectedFiles() {
		// Row indices are view indices and getValueAt reads the view, so the returned order
		// follows the rows as displayed, sorted or not; an empty selection gives an empty array.
		int[] selectedRows = tableFiles.getSelectedRows();
		if (selectedRows == null) return FileObject.EMPTY_ARRAY;
		Vector temp = new Vector(0);
		for (int i: selectedRows) {
			// Column 0 holds a DisplayItem whose userObject is the FileObject put there by
			// updateFilesTable.
			DisplayItem item = (DisplayItem) tableFiles.getValueAt(i, 0);
			temp.addElement((FileObject) item.userObject);
		}
		FileObject[] selectedFiles = new FileObject[temp.size()];
		for (int i = 0; i < selectedFiles.length; i++) selectedFiles[i] = (FileObject) temp.elementAt(i);
		temp.removeAllElements();
		return selectedFiles;
	}

	/**
	 * Asks for confirmation and deletes the selected files.
	 */
	protected void deleteFiles() {
		// When called on the event dispatch thread it starts itself again on a new thread and
		// returns, so the modal dialogs and VFS calls below run off that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::deleteFiles, "[commons] VFS Finder").start();
			return;
		}
		FileObject[] files = getSelectedFiles();
		// f is non-zero only right after the user chose Retry; it skips the confirmation for the
		// retried entry and is reset to zero before the next delete attempt.
		int f = 0;
		boolean deleteAll = false;
		int deleted = 0;
		for (int i = 0; i < files.length; i++) {
			try {
				// The confirmation is shown for every entry until Delete All sets deleteAll.
				if (!deleteAll && f == 0) {
					ChoiceDialog dialog = ChoiceDialog.createWarningDialog(VFSFindTab.this);
					dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileSystemFindTab.class,
						"ASK_DELETE", new String[] { "(%entry%)" }, new String[] {
						VFSUtils.getDisplayURIUsernameOnly(files[i], vfsTab.getVFSConnection())
					}));
					dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
					dialog.setSize(new Dimension(440, 220));
					JButton button = dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE"));
					button.setName("BUTTON_DELETE");
					button = dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE_ALL"));
					button.setName("BUTTON_DELETE_ALL");
					// Delete All is only offered when entries remain after this one.
					button.setEnabled(i + 1 < files.length);
					button = dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE_KEEP"));
					button.setName("BUTTON_DELETE_KEEP");
					button = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
					button.setName("BUTTON_CANCEL");
					// Keep, at index 2, is the default button.
					dialog.setDefaultButton(2);
					String key = "Commons_FileSystemFindFileDelete";
					CommonsCore.getEventValue(key, dialog);
					int answer = dialog.execute();
					CommonsCore.notifyEvent(key);
					// Answer 0 (Delete) and 1 (Delete All) both go on to delete this entry; 2
					// (Keep) skips to the next entry; 3 (Cancel) or -1 (escape or closing) stops
					// the whole loop.
					if (answer == 1) deleteAll = true;
					else if (answer == 2) continue;
					else if (answer == 3 || answer == -1) break;
				}
				f = 0;
				// A directory is emptied first so the delete below can remove it.
				if (VFSUtils.isDirectory(files[i], false)) VFSUtils.clearDirectory(files[i]);
				try {
					files[i].delete();
				} catch (Exception e) {
					CommonsCore.logException(e);
				}
				// Success is judged by whether the entry still exists, not by the delete call,
				// whose exceptions are only logged.
				if (VFSUtils.exists(files[i], false)) {
					// failed
					ChoiceDialog dialog = ChoiceDialog.createErrorDialog(VFSFindTab.this);
					dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
					dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileSystemFindTab.class,
						"ERROR_DELETE", new String[] { "(%entry%)" }, new String[] {
						VFSUtils.getDisplayURIUsernameOnly(files[i], vfsTab.getVFSConnection())
					}));
					dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
					JButton button = dialog.addButton(ChoiceDialog.BUTTON_RETRY);
					button.setName("BUTTON_RETRY");
					button = dialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
					button.setName("BUTTON_CONTINUE");
					// Continue is only offered when entries remain after this one.
					button.setEnabled(i + 1 < files.length);
					button = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
					button.setName("BUTTON_CANCEL");
					dialog.setDefaultButton(0);
					String key = "Commons_FileSystemFindDeleteRetry";
					CommonsCore.getEventValue(key, dialog);
					int answer = dialog.execute();
					CommonsCore.notifyEvent(key);
					// Retry steps i back so the loop's increment lands on the same entry, and f
					// makes it skip the confirmation; for two files with the first failing, i goes
					// 0, back to -1, then 0 again.
					if (answer == 0) {
						i--;
						f++;
					} else if (answer == 2 || answer == -1) {
						break;
					}
				} else {
					deleted++;
				}
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}
		// Results are refreshed only if at least one entry was removed; the prune removes every
		// entry of urls that no longer exists, not only the ones just deleted.
		if (deleted > 0) {
			for (int i = this.urls.size()-1; i >= 0; i--) {
				// if not exists any more it will be removed
				if (VFSUtils.exists((FileObject) this.urls.elementAt(i), false)) continue;
				this.urls.removeElementAt(i);
			}
			String s = "";
			if (deleted == 1) s = CommonsCore.getText(FileSystemFindTab.class, "ENTRY_DELETED_SINGLE");
			else s = CommonsCore.getText(FileSystemFindTab.class, "ENTRY_DELETED_MULTI");
			// replaceAll treats the pattern as a regular expression, so the parentheses form a
			// group and the text %count% is what gets replaced by the number.
			s = s.replaceAll("(%count%)", String.valueOf(deleted));
			URL iconUrl = MessageLabel.informationIcon;
			// Any selected entry not deleted, whether kept, skipped or failed, counts here; for 5
			// selected and 3 deleted the message gets ", 2" followed by the failed text and the
			// warning icon.
			if (deleted < files.length) {
				s += ", " + (files.length - deleted) + " " + CommonsCore.getText(FileSystemFindTab.class, "FAILED");
				iconUrl = MessageLabel.warningIcon;
			}
			DockingManager manager = DockingUtils.findDockingManager(this);
			if (manager != null) manager.getStatusBar().showMessage(s, iconUrl, 5000);
			BackgroundWorker worker = updateFilesTable(null);
			updateSelectionInfo(worker);
			updateButtons(worker);
		}
	}

	/**
	 * Updates the selection information.
	 * @param worker Background worker to wait for.
	 */
	protected void updateSelectionInfo(BackgroundWorker worker) {
		BackgroundWorker.createWorker(1, null,
		() -> {
			if (worker != null) worker.join();
			FileObject[] filesSelected = getSelectedFiles();
			// For one entry the label shows a file or directory prefix and its display path; the
			// size label is filled only for a file.
			if (filesSelected.length == 1) {
				String s = "";
				if (VFSUtils.isFile(filesSelected[0], false)) {
					s = CommonsCore.getText(VFSSessionTabController.class, "NETWORK_FILE") + " ";
				} else if (VFSUtils.isDirectory(filesSelected[0], false)) {
					s = CommonsCore.getText(VFSSessionTabController.class, "NETWORK_DIRECTORY") + " ";
				}
				this.labelSelection.setText(s + VFSUtils.getDisplayPath(filesSelected[0], vfsTab.getVFSConnection()));
				if (VFSUtils.isFile(filesSelected[0], false)) {
					// single file
					String s1 = CommonsCore.getText(FileSystemFindTab.class, "BYTES");
					// The exact byte count is formatted with Utils.formatNumber, and the tooltip
					// repeats the same text.
					String s2 = Utils.formatNumber(VFSUtils.getLength(filesSelected[0],0));
					this.labelSize.setText(s2 + " " + s1);
					this.labelSize.setToolTipText(this.labelSize.getText());
				} else {
					this.labelSize.setText(" ");
					this.labelSize.setToolTipText(null);
				}
			} else if (filesSelected.length > 1) {
				// -1 marks a selection that contains non-files
				long len = 0;
				// Sums the lengths of all selected files; as soon as one entry is not a file the
				// sum is set to -1 and the loop stops, so no total is shown. For two files of 1000
				// and 2500 bytes the total is 3500.
				for (FileObject fileObject : filesSelected) {
					if (VFSUtils.isFile(fileObject, false)) {
						len += VFSUtils.getLength(fileObject,0);
					} else {
						len = -1;
						break;
					}
				}
				String s = CommonsCore.getText(VFSSessionTabController.class, "ENTRIES_SELECTED");
				this.labelSelection.setText(filesSelected.length + " " + s);
				if (len != -1) {
					// multiple files
					String s1 = CommonsCore.getText(VFSSessionTabController.class, "TOTALLY");
					// The label shows the total through Utils.formatSize, while the tooltip shows
					// the exact count through Utils.formatNumber.
					this.labelSize.setText(s1 + " " + Utils.formatSize(len));
					String s2 = Utils.formatNumber(len);
					String s3 = CommonsCore.getText(getClass(), "BYTES") + " ";
					this.labelSize.setToolTipText(s2 + " " + s3);
				} else {
					this.labelSize.setText(" ");
					this.labelSize.setToolTipText(null);
				}
			} else {
				// With no selection both labels are set to a single space and the tooltip is
				// cleared.
				this.labelSelection.setText(" ");
				this.labelSize.setText(" ");
				this.labelSize.setToolTipText(null);
			}
		}, () -> {}).start();
	}

	/**
	 * Performs file opening operations.
	 */
	protected void openEntries() {
		// Runs itself again on a new thread when called on the event dispatch thread, so the
		// handlers and VFS calls do not run on that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::openEntries, "[commons] VFS Finder").start();
			return;
		}
		FileObject[] selectedFiles = getSelectedFiles();
		// Only a single selected entry is opened, and only when it is a file.
		if (!(selectedFiles != null && selectedFiles.length == 1)) return;
		if (VFSUtils.isFile(selectedFiles[0], false)) {
			// let file handlers handle the operation
			for (FileHandler handler: (Vector<FileHandler>) vfsTab.fileHandlers) {
				FileObject[] handledFiles = handler.open(selectedFiles, false);
				FileObject[] unhandledFiles = FileObject.EMPTY_ARRAY;
				for (FileObject fileObject : selectedFiles) {
					// keep the entries the handler did not take
					if (!Utils.arrayContains(fileObject, handledFiles)) {
						unhandledFiles = (FileObject[]) Utils.appendElement(unhandledFiles, fileObject);
					}
				}
				selectedFiles = unhandledFiles;
			}
			// Entries no handler took are passed to GuiUtils.openUrl together with the status bar,
			// if a docking manager is found.
			for (FileObject fileObject : selectedFiles) {
				DockingManager manager = DockingUtils.findDockingManager(this);
				GuiUtils.openUrl(fileObject, this, manager != null ? manager.getStatusBar() : null);
			}
		}
	}

	/**
	 * Performs file editing operations.
	 */
	protected void editEntries() {
		// Same thread switch as openEntries, so the handlers and VFS calls run off the event
		// dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::editEntries, "[commons] VFS Finder").start();
			return;
		}
		FileObject[] selectedFiles = getSelectedFiles();
		if (!(selectedFiles != null && selectedFiles.length == 1)) return;
		if (VFSUtils.isFile(selectedFiles[0], false)) {
			// Same handler chain as openEntries but through edit; entries still untaken afterwards
			// go to GuiUtils.editUrl.
			for (FileHandler handler: (Vector<FileHandler>) vfsTab.fileHandlers) {
				FileObject[] handledFiles = handler.edit(selectedFiles, false);
				FileObject[] unhandledFiles = FileObject.EMPTY_ARRAY;
				for (FileObject fileObject : selectedFiles) {
					// keep the entries the handler did not take
					if (!Utils.arrayContains(fileObject, handledFiles)) {
						unhandledFiles = (FileObject[]) Utils.appendElement(unhandledFiles, fileObject);
					}
				}
				selectedFiles = unhandledFiles;
			}
			for (FileObject fileObject : selectedFiles) {
				DockingManager manager = DockingUtils.findDockingManager(this);
				GuiUtils.editUrl(fileObject, this, manager != null ? manager.getStatusBar() : null);
			}
		}
	}

	/**
	 * Performs file hex-editing operations.
	 */
	protected void hexEditEntries() {
		// Same thread switch as openEntries.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::hexEditEntries, "[commons] VFS Finder").start();
			return;
		}
		FileObject[] selectedFiles = getSelectedFiles();
		if (!(selectedFiles != null && selectedFiles.length == 1)) return;
		if (VFSUtils.isFile(selectedFiles[0], false)) {
			// Hex editing passes the single selected file through the handlers' hexedit calls in
			// the same chain as openEntries, each handler receiving only what the previous ones
			// did not take.
			for (FileHandler handler: (Vector<FileHandler>) vfsTab.fileHandlers) {
				FileObject[] handledFiles = handler.hexedit(selectedFiles);
				FileObject[] unhandledFiles = FileObject.EMPTY_ARRAY;
				for (FileObject fileObject: selectedFiles) {
					// keep the entries the handler did not take
					if (!Utils.arrayContains(fileObject, handledFiles)) {
						unhandledFiles = (FileObject[]) Utils.appendElement(unhandledFiles, fileObject);
					}
				}
				selectedFiles = unhandledFiles;
			}
		}
	}

	/**
	 * Asks for confirmation and renames the selected single entry.
	 */
	protected void renameEntry() {
		// Same thread switch as the other entry operations, so the modal dialogs run off the event
		// dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::renameEntry, "[commons] VFS Finder").start();
			return;
		}
		FileObject[] selectedFiles = getSelectedFiles();
		if (!(selectedFiles != null && selectedFiles.length == 1)) return;
		String s1, s2;
		s1 = CommonsCore.getText(FileSystemController.class, "ASK_ENTER_ENTRY");
		s2 = CommonsCore.getText(FileSystemController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.createDefaultDialog(VFSFindTab.this, this.buttonRename_I18N.getIcon(), s1, s2);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
		// The input starts with the entry's display base name; the second argument true is passed
		// on to InputDialog.setInputText.
		dialog.setInputText(VFSUtils.getDisplayBaseName(selectedFiles[0], vfsTab.getVFSConnection()), true);
		String key = "Commons_FileSystemRename";
		CommonsCore.getEventValue(key, dialog);
		int answer = dialog.execute();
		CommonsCore.notifyEvent(key);
		// Only OK renames; anything else, including escape, leaves the entry unchanged.
		if (answer != InputDialog.BUTTON_OK) return;
		boolean renamed = false;
		FileObject fo = null;
		do {
			// single
			try {
				// The new path is the old parent's string form, a slash and the typed name,
				// resolved through the session's file system manager and connection.
				String pathString = selectedFiles[0].getParent().toString() + "/" + dialog.getInput();
				fo = vfsTab.getVFSConnection().getFileSystemManager().resolveFile(pathString, vfsTab.getVFSConnection());
				try {
					selectedFiles[0].moveTo(fo);
				} catch (Exception e) {
					CommonsCore.logException(e);
				}
				// Success is judged by whether the target now exists; exceptions from moveTo are
				// only logged.
				if (VFSUtils.exists(fo, false)) {
					renamed = true;
				} else {
					ChoiceDialog choice = ChoiceDialog.createErrorDialog(VFSFindTab.this);
					choice.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					String path = VFSUtils.getDisplayURIObfuscated(selectedFiles[0], vfsTab.getVFSConnection());
					s1 = CommonsCore.getDefaultTextWithArgs(FileSystemController.class,
						"ERROR_RENAME_ENTRY", new String[] { "(%entry%)", "(%newentry%)" },
						new String[] { path, dialog.getInput() });
					choice.setMessageText(s1);
					choice.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(choice);
					choice.setSize(new Dimension(400, 220));
					JButton button = choice.addButton(ChoiceDialog.BUTTON_RETRY);
					button.setName("BUTTON_RETRY");
					button = choice.addButton(ChoiceDialog.BUTTON_CANCEL);
					button.setName("BUTTON_CANCEL");
					choice.setDefaultButton(0);
					String key1 = "Commons_FileSystemFindRenameRetry";
					CommonsCore.getEventValue(key1, choice);
					int answer1 = choice.execute();
					CommonsCore.notifyEvent(key1);
					// Retry (answer 0) continues the loop and tries again with the same typed
					// name, without asking for a new one; Cancel (1) or escape (-1) reaches the
					// break and ends the loop without a rename.
					if (answer1 != 1 && answer1 != -1) continue;
				}
				break;
			} catch (Exception e) {
				CommonsCore.logException(e);
				break;
			}
		} while (!renamed);
		if (renamed) {
			// The renamed entry replaces the old one at the same index, so the order in which
			// entries were found is kept.
			int index = this.urls.indexOf(selectedFiles[0]);
			this.urls.removeElement(selectedFiles[0]);
			this.urls.insertElementAt(fo, index);
			// Also removes any other entries that no longer exist before the table is rebuilt.
			for (int i = this.urls.size()-1; i >= 0; i--) {
				if (VFSUtils.exists((FileObject) this.urls.elementAt(i), false)) continue;
				this.urls.removeElementAt(i);
			}
			BackgroundWorker worker = updateFilesTable(null);
			updateSelectionInfo(worker);
			updateButtons(worker);
			DockingManager manager = DockingUtils.findDockingManager(this);
			if (manager != null) {
				String message = CommonsCore.getText(FileSystemController.class, "RENAME_SUCCESS");
				manager.getStatusBar().showMessage(message, MessageLabel.informationIcon, 5000);
			}
		}
	}

	/**
	 * Copies the selected entries to the clipboard.
	 */
	protected void copyEntries() {
		try {
			// Copies the currently selected entries; an empty selection is passed on unchanged,
			// and any exception is logged instead of shown.
			GuiUtils.copyFileObjectsToClipboard(getSelectedFiles());
			DockingManager manager = DockingUtils.findDockingManager(this);
			if (manager != null) {
				String s = CommonsCore.getText(FileSystemFindTab.class, "COPIED_SELECTION");
				manager.getStatusBar().showMessage(s, MessageLabel.informationIcon, 5000);
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

	/*# Implementations. -------------------------------- */
	
	/**
	 * Configures this unit with the given configuration.
	 * @param name Unit name.
	 * @param configuration Configuration object.
	 */
	@Override
	public void configureUnit(String name, Configuration configuration) {
		// Restores the table and the sort toggle, then rebuilds so the restored sort state is
		// applied to the rows.
		ComponentStateUtils.restoreTable(name, configuration, this.tableFiles, "tableFiles");
		ComponentStateUtils.restoreToggleButton(name, configuration, this.toggleButtonSort_I18N, "toggleButtonSort");
		BackgroundWorker worker = updateFilesTable(null);
		updateSelectionInfo(worker);
	}

	/**
	 * Stores the configuration of this unit.
	 * @param name Unit name.
	 * @param configuration Configuration object.
	 */
	@Override
	public void storeUnit(String name, Configuration configuration) {
		// The keys "tableFiles" and "toggleButtonSort" must match the ones read in configureUnit.
		ComponentStateUtils.saveTable(name, configuration, this.tableFiles, "tableFiles");
		ComponentStateUtils.saveToggleButton(name, configuration, this.toggleButtonSort_I18N, "toggleButtonSort");
	}

	/**
	 * Called when this unit registers for a workspace.
	 * @param workspace Workspace.
	 * @param name Name of loaded Workspace.
	 */
	@Override
	public void unitRegistered(Workspace workspace, String name) {
	}

	/**
	 * Called when this unit unregisters from a workspace.
	 * @param workspace Workspace.
	 * @param name Name of loaded Workspace.
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String name) {
	}
	
	/*# Custom methods. -------------------------------- */

	/**
	 * Adds the give tab listener.
	 * @param listener TabListener.
	 */
	public void addTabListener(TabListener listener) {
		// A listener already present is not added twice, so it gets each event once.
		if (!this.listeners.contains(listener)) this.listeners.addElement(listener);
	}

	/**
	 * Removes the give tab listener.
	 * @param listener TabListener.
	 */
	public void removeTabListener(TabListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Sets the id of the resource.
	 * @param helpID URL or filename.
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}

	/**
	 * Sets the id of the help resource.
	 * @param helpID URL or filename.
	 */
	public void setHelpIDRenameDialog(String helpID) {
		this.helpID = helpID;
	}

	/**
	 * Checks if the selection can be opened via system open.
	 * @return Flag.
	 */
	private boolean checkSystemOpen() {
		FileObject[] files = this.getSelectedFiles();
		// Returns true unless the selection is a single file that a handler claims; the result
		// decides whether the popup's Open item gets the system suffix.
		if (!(files != null && files.length == 1 && VFSUtils.isFile(files[0], false))) return true;
		// Only the first VFSSessionWindow found is asked; its handlers are called with true, and
		// any non-empty result means a handler takes the file.
		DockingWindow[] windows = DockingManager.findWindows(this, VFSSessionWindow.class);
		if (windows.length >= 1) {
			for (FileHandler handler: (Vector<FileHandler>) ((VFSSessionWindow) windows[0]).fileHandlers) {
				FileObject[] fileObjects = handler.open(files, true); 
				if (fileObjects != null && fileObjects.length >= 1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks if the selection can be opened via system edit.
	 * @return Flag.
	 */
	private boolean checkSystemEdit() {
		FileObject[] files = this.getSelectedFiles();
		// Same check as checkSystemOpen but through the handlers' edit call; the result decides
		// the suffix of the popup's Edit item.
		if (!(files != null && files.length == 1 && VFSUtils.isFile(files[0], false))) return true;
		DockingWindow[] windows = DockingManager.findWindows(this, VFSSessionWindow.class);
		if (windows.length >= 1) {
			for (FileHandler handler: (Vector<FileHandler>) ((VFSSessionWindow) windows[0]).fileHandlers) {
				FileObject[] fileObjects = handler.edit(files, true); 
				if (fileObjects != null && fileObjects.length >= 1) {
					return false;
				}
			}
		}
		return true;
	}
	
	/*# Designer generated components. -------------------------------- */
	
	private void initComponents() {
		JPanel panelFiles = new JPanel();
		this.scrollPane = new JScrollPane();
		this.tableFiles = new JTable();
		JToolBar toolBar = new JToolBar();
		this.toggleButtonSort_I18N = new JToggleButton();
		this.buttonOpen_I18N = new JButton();
		this.buttonEdit_I18N = new JButton();
		this.buttonHexEdit_I18N = new JButton();
		this.buttonDelete_I18N = new JButton();
		this.buttonRename_I18N = new JButton();
		this.buttonShow_I18N = new JButton();
		JPanel panel3 = new JPanel();
		this.labelSelection = new JLabel();
		this.labelSize = new JLabel();
		
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		panelFiles.setName("panelFiles");
		// In TableLayout, -1 means fill and -2 means preferred size: the left column fills and the
		// toolbar column takes its preferred width; the first and last rows take their preferred
		// height and the middle row fills.
		panelFiles.setLayout(new TableLayout(new double[][] {
			{-1, -2},
			{-2, -1, -2}}));

		this.scrollPane.setName("scrollPane");
		
		// A placeholder model with five columns for the GUI builder; the working constructor
		// replaces it with the real table model.
		this.tableFiles.setModel(new VFSFindTabReadOnlyTableModel(this, new Object[][] {
			{null, null, null, null, null},
			},
			new String[] {
				"Name", "drwx", "Size", "Type", "Modified"
			}
		));
		this.tableFiles.setShowHorizontalLines(false);
		this.tableFiles.setShowVerticalLines(false);
		this.tableFiles.setFocusTraversalPolicyProvider(true);
		// Auto-resize is off so the preferred widths set in the constructor are kept and wide
		// tables scroll horizontally.
		this.tableFiles.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.tableFiles.setName("tableFiles");
		scrollPane.setViewportView(tableFiles);
		
		// The scroll pane spans rows 0 and 1 of the left column; the toolbar spans all three rows
		// on the right.
		panelFiles.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setOrientation(JToolBar.VERTICAL);
		toolBar.setName("toolBar");
		this.toggleButtonSort_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
		this.toggleButtonSort_I18N.setToolTipText("Sort alphabetically or show in order of finding");
		// Each button's action command is what actionPerformed compares against, and the popup
		// items reuse these commands to reach the same branches.
		this.toggleButtonSort_I18N.setActionCommand("sort");
		this.toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
		toolBar.add(toggleButtonSort_I18N);
		this.buttonOpen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
		this.buttonOpen_I18N.setToolTipText("Let the system open/execute the file if an application is configured");
		this.buttonOpen_I18N.setActionCommand("open");
		this.buttonOpen_I18N.setName("buttonOpen_I18N");
		toolBar.add(buttonOpen_I18N);
		this.buttonEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
		this.buttonEdit_I18N.setToolTipText("Let the system start an editor for the file if configured");
		this.buttonEdit_I18N.setActionCommand("edit");
		this.buttonEdit_I18N.setName("buttonEdit_I18N");
		toolBar.add(buttonEdit_I18N);
		this.buttonHexEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png")));
		this.buttonHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the file if configured");
		this.buttonHexEdit_I18N.setActionCommand("hexedit");
		this.buttonHexEdit_I18N.setName("buttonHexEdit_I18N");
		toolBar.add(buttonHexEdit_I18N);
		this.buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		this.buttonDelete_I18N.setToolTipText("Delete the selected entries");
		this.buttonDelete_I18N.setActionCommand("delete");
		this.buttonDelete_I18N.setName("buttonDelete_I18N");
		toolBar.add(buttonDelete_I18N);
		this.buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png")));
		this.buttonRename_I18N.setToolTipText("Renames the selected entry");
		this.buttonRename_I18N.setActionCommand("rename");
		this.buttonRename_I18N.setName("buttonRename_I18N");
		toolBar.add(buttonRename_I18N);
		this.buttonShow_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_goto_16.png")));
		this.buttonShow_I18N.setToolTipText("Show entry in network files window");
		this.buttonShow_I18N.setActionCommand("show");
		this.buttonShow_I18N.setName("buttonShow_I18N");
		toolBar.add(buttonShow_I18N);
		
		panelFiles.add(toolBar, new TableLayoutConstraints(1, 0, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		panel3.setBorder(new EmptyBorder(new Insets(3, 5, 3, 5)));
		panel3.setName("panel3");
		panel3.setLayout(new BorderLayout(10, 0));

		// Placeholder texts for the GUI builder; updateSelectionInfo overwrites both labels.
		this.labelSelection.setText("C:\\Temp\\somefile.txt");
		this.labelSelection.setName("labelSelection");
		panel3.add(labelSelection, BorderLayout.CENTER);

		this.labelSize.setText("203 KB");
		this.labelSize.setBorder(new EmptyBorder(new Insets(0, 0, 0, 10)));
		this.labelSize.setName("labelSize");
		panel3.add(labelSize, BorderLayout.EAST);
		
		panelFiles.add(panel3, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		add(panelFiles, BorderLayout.CENTER);
	}

	/*# List selection listener. -------------------------------- */

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events while the user is still dragging the selection are ignored, so the
		// labels and buttons update once the selection settles.
		if (e.getValueIsAdjusting()) return;
		updateSelectionInfo(null);
		updateButtons(null);
	}

	/*# Popup menu listener. -------------------------------- */
	
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// One-element arrays let the worker's lambda store results that the second lambda reads,
		// since locals captured by a lambda cannot be reassigned.
		boolean[] useSystemOpen = new boolean[1];
		boolean[] useSystemEdit = new boolean[1];
		BackgroundWorker.createWorker(1, null,
		() -> {
			useSystemOpen[0] = checkSystemOpen();
			useSystemEdit[0] = checkSystemEdit();
			// The menu is rebuilt from scratch each time it is shown: handler items first, then a
			// separator if any handlers exist, then the fixed items.
			popupMenu.removeAll();
			FileObject[] selectedFiles = getSelectedFiles();
			for (FileHandler handler: (Vector<FileHandler>) vfsTab.fileHandlers) {
				JMenuItem[] items = handler.handle(selectedFiles);
				if (items == null) continue;
				// A null element in a handler's item array stands for a separator.
				for (JMenuItem menuItem : items) {
					if (menuItem != null) popupMenu.add(menuItem);
					else popupMenu.addSeparator();
				}
			}
			if (!vfsTab.fileHandlers.isEmpty()) popupMenu.addSeparator();
		}, () -> {
			// menu
			JMenuItem menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_CUT"));
			menuItem.setEnabled(buttonDelete_I18N.isEnabled());
			// The Cut item carries the delete command, so choosing it deletes the selected entries
			// through actionPerformed.
			menuItem.setActionCommand(buttonDelete_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_COPY"));
			// Copy is enabled from the delete button's state, matching the deletable flag used for
			// Copy in updateButtons.
			menuItem.setEnabled(buttonDelete_I18N.isEnabled());
			menuItem.setActionCommand("copy");
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_PASTE"));
			// Paste and Move are always disabled, and actionPerformed has no branch for their
			// commands.
			menuItem.setEnabled(false);
			menuItem.setActionCommand("paste");
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_MOVE"));
			menuItem.setEnabled(false);
			menuItem.setActionCommand("move");
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			// The suffix is added when checkSystemOpen found no handler claiming the file, or when
			// the selection is not a single file.
			String s = useSystemOpen[0] ? " " + CommonsCore.getText(FileSystemFindTab.class, "ITEM_USE_SYSTEM") : "";
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_OPEN") + s);
			// Enabled states are copied from the toolbar buttons, so the popup follows what
			// updateButtons last set.
			menuItem.setEnabled(buttonOpen_I18N.isEnabled());
			menuItem.setActionCommand(buttonOpen_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			s = useSystemEdit[0] ? " " + CommonsCore.getText(FileSystemFindTab.class, "ITEM_USE_SYSTEM") : "";
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_EDIT") + s);
			menuItem.setEnabled(buttonEdit_I18N.isEnabled());
			menuItem.setActionCommand(buttonEdit_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_HEXEDIT"));
			menuItem.setEnabled(buttonHexEdit_I18N.isEnabled());
			menuItem.setActionCommand(buttonHexEdit_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_DELETE"));
			menuItem.setEnabled(buttonDelete_I18N.isEnabled());
			menuItem.setActionCommand(buttonDelete_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_RENAME"));
			menuItem.setEnabled(buttonRename_I18N.isEnabled());
			menuItem.setActionCommand(buttonRename_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			menuItem = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class, "ITEM_SHOW_ENTRY"));
			menuItem.setEnabled(buttonShow_I18N.isEnabled());
			menuItem.setActionCommand(buttonShow_I18N.getActionCommand());
			menuItem.addActionListener(this);
			popupMenu.add(menuItem);
		}).start();
	}

	/*# Action listener delegate. ----------------------------------- */

	@Override
	public void actionPerformed(final ActionEvent evt) {
		// All work is moved to a later event queue task; the entry operations then start their own
		// threads as needed.
		SwingUtilities.invokeLater(() -> {
			BackgroundWorker worker = null;
			String action = evt.getActionCommand();
			if (action.equals(this.buttonShow_I18N.getActionCommand())) {
				final FileObject[] files = getSelectedFiles();
				if (files.length == 1) {
					// Show runs in a worker: a directory is shown as a folder, anything else as a
					// file in the session window.
					worker = BackgroundWorker.createWorker(1, null,
					() -> {
						if (VFSUtils.isDirectory(files[0], false)) {
							vfsTab.showFolder(files[0], true, true);
						} else {
							vfsTab.showFile(files[0], true);
						}
					}, () -> {});
					worker.start();
				}
			} else if (action.equals(this.buttonDelete_I18N.getActionCommand())) {
				this.deleteFiles();
			} else if (action.equals(this.toggleButtonSort_I18N.getActionCommand())) {
				// Clicking the sort toggle rebuilds the rows; the selection labels are then
				// updated after the rebuild.
				worker = updateFilesTable(null);
				updateSelectionInfo(worker);
			} else if (action.equals(this.buttonOpen_I18N.getActionCommand())) {
				this.openEntries();
			} else if (action.equals(this.buttonEdit_I18N.getActionCommand())) {
				this.editEntries();
			} else if (action.equals(this.buttonHexEdit_I18N.getActionCommand())) {
				this.hexEditEntries();
			} else if (action.equals(this.buttonRename_I18N.getActionCommand())) {
				this.renameEntry();
			} else if (action.equals("copy")) {
				this.copyEntries();
			}
			// Runs after every action; it joins the show or sort worker when one was started and
			// otherwise reads the selection right away.
			updateButtons(worker);
		});
	}
	
}
