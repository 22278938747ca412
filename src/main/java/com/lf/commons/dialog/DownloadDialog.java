/*
 * Presents a modal dialog listing network files as rows of a checkbox table, lets the user tick
 * the ones to fetch, and reports whether the dialog closed through Download or Cancel. Rows come
 * either from setURLs/addToList or from a checker runnable that execute() starts on a background
 * worker once the dialog is showing. A candidate checker resolves each URL string and appends the
 * readable files on the event thread. Every row lives in the shared tableData array, which the
 * anonymous table model reads directly, so each change is followed by fireTableDataChanged.
 * updateButtons keeps Download enabled only when at least one row is ticked and no check is
 * running.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileProperties;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.vfs2.FileObject;

/**
 * Download-Dialog für Internet-Ressourcen.
 */
public class DownloadDialog extends JDialog implements ConfigurableUnit,
    ActionListener {

    /** Return code for the OK button. */
    public static final int BUTTON_OK = 1;
    /** Return code for the cancel button and closing the window. */
    public static final int BUTTON_CANCEL = 2;

    /**
     * Localized header texts for the four visible columns; stays null until init() runs, so the
     * table model is only valid after init.
     */
    protected String[] tableColumns = null;
    /**
     * Per-column value classes in row-slot order: Get flag, file, size in bytes, type description,
     * type icon. The icon occupies a fifth slot, but the model reports only tableColumns.length
     * (four) columns, so it is stored without being shown as its own column.
     */
    protected Class[] tableClasses = new Class[] { Boolean.class,
	FileObject.class, Long.class, String.class, Icon.class };
    /**
     * Row storage read and written in place by the table model; each row has tableClasses.length
     * (five) slots, and an empty array means an empty table.
     */
    protected Object[][] tableData = new Object[0][tableClasses.length];

    protected DefaultTreeModel model = null;
    /**
     * Resize listener attached while the dialog is visible; setVisible adds it on show and removes
     * it on hide, so repeated executions never stack listeners.
     */
    protected HierarchyBoundsListener resizeListener = null;
    /**
     * Optional source of icon and description per file; addToList falls back to an empty
     * description and a blank icon when it is unset or fails.
     */
    protected FileProperties typeProvider = null;

    /**
     * Stays -1 until Download or Cancel handling in actionPerformed sets BUTTON_OK or
     * BUTTON_CANCEL.
     */
    protected int exitButton = -1;
    /**
     * Runnable run by execute() on a background thread; when it is null, execute only shows the
     * dialog.
     */
    protected Runnable checker = null;
    /**
     * Key passed to CommonsCore.clearCacheValue when the help button is pressed.
     */
    protected String helpID = null;

    /**
     * Constructor.
     * 
     * @throws InstantiationException
     *             if "Beans.isDesignTime()" returns false
     */
    @Translations(entries = {
	    @TranslationEntry(key = "TITLE", value = "Download Dialog"),
	    @TranslationEntry(key = "BORDER_TITLE", value = "Please select URLs to be downloaded"),
	    @TranslationEntry(key = "CHECKING", value = "Checking URL (%index%/%count%)..."),
	    @TranslationEntry(key = "COLUMN_GET", value = "Get"),
	    @TranslationEntry(key = "COLUMN_URL", value = "URL"),
	    @TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
	    @TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
	    @TranslationEntry(key = "DOWNLOAD_NO_FILES", value = "No network resources available") })
    public DownloadDialog()

    throws InstantiationException {
	// Only GUI builders at design time may use this constructor; at run time it always throws, and
	// it never calls init(), so no localization or table model is set up.
	if (!Beans.isDesignTime())
	    throw new InstantiationException("Do not use this constructor!");
	initComponents();
    }

    /**
     * Constructor.
     * 
     * @param owner
     *            the owner of this dialog
     * @throws NullPointerException
     *             if the owner is null
     */
    public DownloadDialog(Frame owner) {

	super(owner);

	if (owner == null)
	    throw new NullPointerException("Frame owner must not be null");

	// Made modal before the components are built, so setVisible(true) blocks the caller until the
	// dialog is hidden again.
	super.setModal(true);
	initComponents();

	// In a design-time environment only the static layout is built; init() needs the running
	// CommonsCore for texts and registration.
	if (Beans.isDesignTime())
	    return;

	init();
    }

    /**
     * Constructor.
     * 
     * @param owner
     *            the owner of this dialog
     * @throws NullPointerException
     *             if the owner is null
     */
    public DownloadDialog(Dialog owner) {

	super(owner);

	if (owner == null)
	    throw new NullPointerException("Dialog owner must not be null");

	super.setModal(true);
	initComponents();

	if (Beans.isDesignTime())
	    return;

	init();
    }

    /**
     * Init dialog.
     */
    private void init() {

	super.setTitle(CommonsCore.getText(DownloadDialog.class, "TITLE"));
	setBorderTitle(CommonsCore.getText(DownloadDialog.class,
	    "BORDER_TITLE"));

	// Registers the dialog with CommonsCore under this class, alongside the localized texts read
	// above.
	CommonsCore.registerObject(this, DownloadDialog.class);

	tableColumns = new String[] {
		CommonsCore.getText(DownloadDialog.class, "COLUMN_GET"),
		CommonsCore.getText(DownloadDialog.class, "COLUMN_URL"),
		CommonsCore.getText(DownloadDialog.class, "COLUMN_SIZE"),
		CommonsCore.getText(DownloadDialog.class, "COLUMN_TYPE") };

	// Model that views tableData in place: row count and cell values come straight from the array,
	// so callers that replace or fill tableData must fire a data-changed event themselves.
	AbstractTableModel tableModel = new AbstractTableModel() {

	    public int getColumnCount() {
		return tableColumns.length;
	    }

	    public String getColumnName(int column) {
		return tableColumns[column];
	    }

	    public Class getColumnClass(int colIndex) {
		return tableClasses[colIndex];
	    }

	    public int getRowCount() {
		return tableData.length;
	    }

	    public Object getValueAt(int rowIndex, int columnIndex) {
		return tableData[rowIndex][columnIndex];
	    }

	    public void setValueAt(Object value, int rowIndex, int columnIndex) {
		tableData[rowIndex][columnIndex] = value;
	    }

	    // Only the Get checkbox column may be edited; the URL, size and type are read-only.
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	    }
	};

	// The model is installed on the event thread, synchronously if already there, otherwise
	// through invokeAndWait, so the column setup below sees the four-column model; any exception
	// from invokeAndWait is swallowed.
	try {
	    Runnable runnable = () -> {
		tableURLs.setModel(tableModel);
	    };
	    if (SwingUtilities.isEventDispatchThread())
		runnable.run();
	    else
		SwingUtilities.invokeAndWait(runnable);
	} catch (Exception ex) { // ignore
	}

	// Widths of 50, 395, 65 and 130 pixels add up to 640, which fits within the 680-pixel width
	// chosen by createDefaultDialog.
	tableURLs.getColumnModel().getColumn(0).setPreferredWidth(50);
	tableURLs.getColumnModel().getColumn(1).setPreferredWidth(395);
	tableURLs.getColumnModel().getColumn(2).setPreferredWidth(65);
	tableURLs.getColumnModel().getColumn(3).setPreferredWidth(130);

	// One shared renderer is registered for the class of every column except column 0, which keeps
	// the standard Boolean checkbox renderer; with the four columns this covers FileObject, Long
	// and String.
	URLTableCellRenderer renderer = new URLTableCellRenderer();
	for (int i = 0; i < tableURLs.getColumnCount(); i++) {
	    if (i != 0)
		tableURLs.setDefaultRenderer(tableURLs.getColumnClass(i),
		    renderer);
	}

	Locale locale = new Locale(CommonsCore.getText(StatusBar.class,
	    "DATE_TIME_LOCALE"));
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	DateFormat jvmFormat = DateFormat.getDateTimeInstance(
	    DateFormat.FULL, DateFormat.FULL, locale);
	DateTableCellRenderer dateCellRenderer = new DateTableCellRenderer(
	    format, jvmFormat);
	tableURLs.setDefaultRenderer(Date.class, dateCellRenderer);

	tableURLs.setShowGrid(true);

	tableURLs.getTableHeader().setReorderingAllowed(false);
	tableURLs.setRowSelectionAllowed(false);

	// Ticking or unticking a row ends an edit of the Boolean editor, and the listener then
	// re-evaluates whether Download may be enabled.
	tableURLs.getDefaultEditor(Boolean.class).addCellEditorListener(
	    new CellEditorListener() {
		@Override
		public void editingCanceled(ChangeEvent e) {
		    updateButtons();
		}

		@Override
		public void editingStopped(ChangeEvent e) {
		    updateButtons();
		}
	    });

	buttonSelectAll_I18N.addActionListener(this);
	buttonSelectNone_I18N.addActionListener(this);
	buttonOK_I18N.addActionListener(this);
	buttonCancel_I18N.addActionListener(this);
	buttonHelp.addActionListener(this);

	// hide the garbage collection button of the memory panel
	MemoryMonitorPanel memoryPanel = statusBar.getMemoryController();
	// The memory panel of the status bar is reused as a busy indicator; its garbage collection
	// button is detached from its parent so it does not appear.
	memoryPanel.setCancelThreshold(100);
	memoryPanel.getGcButton().getParent().remove(memoryPanel.getGcButton());

	buttonOK_I18N.requestFocus();

	// The help ID starts from the cached value under this key; setHelpID can replace it later and
	// also enables the help button.
	helpID = CommonsCore
	    .getCacheValue("COMMONS_HELP_ID_DOWNLOAD_DIALOG");
    }

    /**
     * Allow "hidden" actionPerformed() to be executed by other keyboard events.
     * 
     * @param keyEvent
     *            keyboard event to handle
     */
    public void allowEscapeOnKeyStroke(int keyEvent) {

	// Key code with no modifiers; the stroke fires while any component in this window has focus.
	KeyStroke stroke = KeyStroke.getKeyStroke(keyEvent, 0);

	// The keyboard action delivers an event whose source is the root pane, which actionPerformed
	// treats like Cancel.
	super.getRootPane().registerKeyboardAction(this, stroke,
	    JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Closing the window is routed through the same root-pane event, so the title-bar close button
	// also records BUTTON_CANCEL and hides the dialog. Without this call, the close operation set
	// in initComponents leaves the close button without effect.
	super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	super.addWindowListener(new WindowAdapter() {

	    public void windowClosing(WindowEvent e) {
		DownloadDialog.this.actionPerformed(new ActionEvent(
		    getRootPane(), 0, "allowEscapeOnKeyStroke"));
	    }

	});
    }

    /**
     * Set title for the (internal, inner) border.
     * 
     * @param title
     *            title to use
     */
    public void setBorderTitle(String title) {
	// A null title shows an empty border caption instead of failing.
	panel1.setBorder(new TitledBorder(title == null ? "" : title));
    }

    /**
     * Set text for the checkbox.
     * 
     * @param text
     *            text for the checkbox, or null if the checkbox should not be
     *            visible
     * @param selected
     *            true for selected
     * @see #isFlagSelected()
     */
    public void setFlagText(String text, boolean selected) {

	// Passing null text hides the checkbox but still applies the selected state, so isFlagSelected
	// can still return true for an invisible box.
	checkBoxFlag_I18N.setVisible(text != null);
	checkBoxFlag_I18N.setText(text == null ? "" : text);

	checkBoxFlag_I18N.setSelected(selected);
    }

    /**
     * Select or deselect text for the checkbox.
     * 
     * @param selected
     *            true for an selected flag
     * @see #isFlagSelected()
     */
    public void setFlagSelected(boolean selected) {
	checkBoxFlag_I18N.setSelected(selected);
    }

    /**
     * Retrieve state of checkbox.
     * 
     * @return true for a selected flag
     * @see #setFlagSelected(boolean)
     * @see #setFlagText(String, boolean)
     */
    public boolean isFlagSelected() {
	return checkBoxFlag_I18N.isSelected();
    }

    /**
     * Execute this modal dialog. May run URL checker code if available.
     * 
     * @return exit button value, valid values are:
     *         <ul>
     *         <li>BUTTON_OK</li>
     *         <li>BUTTON_CANCEL</li>
     *         </ul>
     */
    public int execute() {

	// Work queued while the modal dialog is showing: it empties the table, then starts a
	// one-thread background worker that runs the checker and refreshes the table afterwards.
	Runnable runnable = () -> {

	    // clear
	    tableData = new Object[0][tableClasses.length];
	    ((AbstractTableModel) tableURLs.getModel()).fireTableDataChanged();
	    tableURLs.invalidate();
	    tableURLs.repaint();

	    // execute background thread
	    new BackgroundWorker(1) {

		// Runs off the event thread; the indeterminate memory bar serves as the busy flag that
		// updateButtons reads to disable Download, Select All and Select None during the check.
		@Override
		public Object construct() {

		    try {

			statusBar.getMemoryController().getMemoryBar()
			    .setIndeterminate(true);
			updateButtons();

			// Any exception from the checker is logged, and finished() still runs to restore the
			// buttons.
			checker.run();

		    } catch (Exception ex) {
			CommonsCore.logException(ex);
		    }

		    return null;
		}

		// On completion the busy flag is cleared first, so the final updateButtons call can enable
		// the buttons again.
		@Override
		public void finished() {

		    statusBar.getMemoryController().getMemoryBar()
			.setIndeterminate(false);
		    // An empty result shows an information message for 10000 ms (10 seconds); otherwise
		    // the status text is cleared.
		    if (tableData.length == 0) {
			String message = CommonsCore.getText(
			    DownloadDialog.class, "DOWNLOAD_NO_FILES");
			statusBar.showMessage(message,
			    MessageLabel.informationIcon, 10000);
		    } else {
			statusBar.showMessage("");
		    }

		    ((AbstractTableModel) tableURLs.getModel())
			.fireTableDataChanged();
		    tableURLs.invalidate();
		    tableURLs.repaint();

		    updateButtons();
		}
	    }.start();
	};

	// Variant used when the caller is not on the event thread: it queues the check and then shows
	// the dialog, both on the event thread.
	Runnable runnable2 = () -> {

	    if (checker != null) {
		SwingUtilities.invokeLater(runnable);
	    }

	    setVisible(true);
	};

	// invokeAndWait returns only after setVisible(true) inside runnable2 comes back, which for
	// this modal dialog means after it was hidden, so exitButton below already holds the user's
	// choice.
	if (!SwingUtilities.isEventDispatchThread()) {
	    try {
		SwingUtilities.invokeAndWait(runnable2);
	    } catch (Exception ex) {
		CommonsCore.logException(ex);
	    }
	} else {

	    // invokeLater defers the check until the modal dialog's event loop is running, because
	    // setVisible(true) blocks on the next line.
	    if (checker != null) {
		SwingUtilities.invokeLater(runnable);
	    }

	    setVisible(true);
	}

	// -1 if the dialog was hidden without Download or Cancel handling having set a code.
	return exitButton;
    }

    @Override
    public void setVisible(boolean visible_p) {

	// The listener is created only on the first show and removed on hide, so calling
	// setVisible(true) twice attaches it only once.
	if (visible_p && resizeListener == null) {
	    resizeListener = GuiUtils
		.addDialogResizeListener(statusBar, this);
	} else if (!visible_p && resizeListener != null) {
	    GuiUtils.removeDialogResizeListener(this, resizeListener);
	    resizeListener = null;
	}

	super.setVisible(visible_p);
    }

    /**
     * Configure this dialog.
     * 
     * @param files
     *            files to add
     * @param selected
     *            true to mark them as selected
     */
    public void setURLs(FileObject[] files, boolean selected) {

	// Replaces all existing rows; an empty array leaves an empty table.
	tableData = new Object[0][tableClasses.length];
	for (FileObject file : files) {
	    addToList(file, selected);
	}

	((AbstractTableModel) tableURLs.getModel()).fireTableDataChanged();
	tableURLs.invalidate();
	tableURLs.repaint();
    }

    /**
     * Configure this dialog. The URLs will only be added if they refer to
     * existing files.
     * 
     * @param candidates
     *            URL candidates
     * @param selected
     *            true for an selected flag
     */
    public void setURLCandidates(String[] candidates, boolean selected) {

	// Only installs a checker; no URL is resolved until execute() runs it on the background
	// worker.
	setURLChecker(() -> {
	    try {

		VFSFileSystemManager manager = VFSLibSettings
		    .getManagerNetwork();

		// For three candidates the status bar shows "(1/3)", "(2/3)" and "(3/3)" in turn, using
		// the one-based index i + 1.
		for (int i = 0; i < candidates.length; i++) {

		    String message = CommonsCore
			.getDefaultTextWithArgs(
			    DownloadDialog.class, "CHECKING", new String[] {
				"%index%", "%count%" }, new String[] {
				String.valueOf(i + 1), String.valueOf(candidates.length) });

		    statusBar.showMessage(message, MessageLabel.gearIcon);
		    CommonsCore.logWithPrefix(Level.CONFIG,
			"Checking URL " + candidates[i]);

		    // Candidates that fail to resolve or throw are skipped silently, so one bad URL does
		    // not stop the others.
		    try {
			final FileObject object = manager.resolveFile(candidates[i]);
			// Only readable entries that VFSUtils reports as files become rows.
			if (VFSUtils.isFile(object, false) && object.isReadable()) {
			    // Rows are appended on the event thread because tableData and the table model are
			    // read there.
			    SwingUtilities.invokeLater(() -> {
				addToList(object, selected);
				((AbstractTableModel) tableURLs.getModel())
				    .fireTableDataChanged();
				tableURLs.invalidate();
				tableURLs.repaint();
			    });
			}
		    } catch (Exception ex) { // ignore
		    }

		    // Hiding the dialog (Download or Cancel) ends the loop after the current candidate, so
		    // the remaining URLs are not resolved.
		    if (!isVisible()) // stop once dialog has been canceled
			return;
		}

	    } catch (Exception ex) {
		CommonsCore.logException(ex);
	    }
	});
    }

    /**
     * Configure this dialog.
     * 
     * @param checker
     *            checker runnable
     */
    public void setURLChecker(Runnable checker) {
	// Replaces any earlier checker, including one installed by setURLCandidates.
	this.checker = checker;
    }

    /**
     * Add an URL to the list.
     * 
     * @param file
     *            URL to add
     * @param selected
     *            true for an selected flag
     */
    public void addToList(FileObject file, boolean selected) {

	// Grows tableData by one empty five-slot row; the new row is then filled in below. For
	// example, with 2 rows the array becomes length 3 and the new row index is 2.
	tableData = (Object[][]) Utils.appendElement(tableData,
	    new Object[tableClasses.length]);

	Icon iconType = null;
	String description = null;

	// A missing type provider or failing lookup throws here and is swallowed, leaving icon and
	// description null for the fallbacks below.
	try {
	    Hashtable properties = typeProvider.getProperties(file);
	    iconType = (Icon) properties.get("KEY_ICON");
	    description = (String) properties
		.get("KEY_TYPE_DESCRIPTION");
	} catch (Exception ex) { // ignore
	}

	if (description == null) {
	    description = "";
	}

	// Rows without a type icon get the shared empty 16-pixel icon from IconCache instead of null.
	if (iconType == null) {
	    String path = String.valueOf(getClass().getResource(
		"/com/lf/commons/resource/empty_16.png"));
	    iconType = IconCache.getIcon(path);
	}

	int index = tableData.length - 1;
	tableData[index][0] = selected;
	tableData[index][1] = file;

	// A file whose size cannot be read gets 0 in the size column instead of null.
	try {
	    tableData[index][2] = Long.valueOf(file.getContent().getSize());
	} catch (Exception ex) {
	    // ignore
	}
	if (tableData[index][2] == null) {
	    tableData[index][2] = Long.valueOf(0);
	}
	tableData[index][3] = description;
	tableData[index][4] = iconType;
    }

    /**
     * Set type provider.
     * 
     * @param provider
     *            type provider
     */
    public void setTypeProvider(FileProperties provider) {
	typeProvider = provider;
    }

    /**
     * Configure this dialog. This method will only check/uncheck the given URLs
     * but not add/remove anything.
     * 
     * @param enabled
     *            URLs to be enabled
     */
    public void setEnabledURLs(FileObject[] enabled) {

	// Rewrites the Get flag of every existing row: files found in the given array become checked,
	// all others unchecked; no rows are added or removed.
	for (int i = 0; i < tableData.length; i++) {

	    // enable if in array
	    FileObject file = (FileObject) tableData[i][1];
	    tableData[i][0] = Utils.arrayContains(file, enabled);
	}

	((AbstractTableModel) tableURLs.getModel()).fireTableDataChanged();
	tableURLs.invalidate();
	tableURLs.repaint();
	updateButtons();
    }

    /**
     * Return currently selected URLs.
     * 
     * @return URLs; can be empty, but not null
     * @see #isURLSelected(FileObject)
     */
    public FileObject[] getSelectedURLs() {

	// Starts from the shared empty array, so a table with no checked rows returns an empty array,
	// never null.
	FileObject[] result = FileObject.EMPTY_ARRAY;

	for (Object[] element : tableData) {

	    // Relies on column 0 holding a Boolean in every row, as addToList and the select actions
	    // store.
	    if (((Boolean) element[0]).booleanValue()) {
	        result = (FileObject[]) Utils
		    .appendElement(result, element[1]);
	    }
	}

	return result;
    }

    /**
     * Return an instance of the default download dialog.
     * 
     * @param owner
     *            the dialog's or frame's shared parent component
     * @param dialogTitle
     *            the title of the dialog, or null to use default
     * @param borderTitle
     *            the titled border's text, or null to use default
     * @return instance to use
     */
    public static DownloadDialog createDefaultDialog(Component owner,
	String dialogTitle, String borderTitle) {

	// With no Frame or Dialog ancestor, the warning is logged and the shared root frame is used as
	// owner.
	Window owningWindow = (owner == null ? null : DialogUtils
	    .getWindowParent(owner));
	// A null owner also takes the fallback branch, since owningWindow is then null.
	DownloadDialog dialog;

	if (owningWindow instanceof Frame)
	    dialog = new DownloadDialog((Frame) owningWindow);
	else if (owningWindow instanceof Dialog)
	    dialog = new DownloadDialog((Dialog) owningWindow);
	else {
	    CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
	    dialog = new DownloadDialog(JOptionPane.getRootFrame());
	}

	if (dialogTitle != null) {
	    dialog.setTitle(dialogTitle);
	}
	if (borderTitle != null) {
	    dialog.setBorderTitle(borderTitle);
	}

	// The fixed 680 x 440 size is applied before centering, so the centered position uses those
	// dimensions.
	dialog.setSize(680, 440);
	Dimension size = dialog.getSize();

	// Without an owning window the position set by setLocationRelativeTo in initComponents stays
	// in effect.
	if (owningWindow != null)
	    dialog.setLocation(DialogUtils.centerForWindow(owningWindow,
		size.width, size.height));

	return dialog;
    }

    @Override
    public void configureUnit(String id, Configuration configuration) {

	// Restores dialog bounds and table layout from the configuration under this unit's id; the
	// keys "this" and "tableURLs" must match those used in storeUnit.
	ComponentStateUtils.restoreDialog(id, configuration, this, "this");
	ComponentStateUtils.restoreTable(id, configuration, tableURLs,
	    "tableURLs");
    }

    @Override
    public void storeUnit(String id, Configuration configuration) {

	// Saves the same two states under the same keys that configureUnit reads back.
	ComponentStateUtils.saveDialog(id, configuration, this, "this");
	ComponentStateUtils.saveTable(id, configuration, tableURLs,
	    "tableURLs");
    }

    @Override
    public void unitRegistered(Workspace workspace, String id) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String id) {
    }

    /**
     * Set ID in book in cached messages.
     * 
     * @param id
     *            ID in book
     */
    public void setHelpID(String id) {
	helpID = id;
	// The help button is usable only while a help ID is set; passing null disables it again.
	buttonHelp.setEnabled(helpID != null);
    }

    /**
     * Get OK button.
     * 
     * @return OK button
     */
    public JButton getButtonOK() {
	return buttonOK_I18N;
    }

    /**
     * Get cancel button.
     * 
     * @return cancel button
     */
    public JButton getButtonCancel() {
	return buttonCancel_I18N;
    }

    /**
     * Update buttons.
     */
    protected void updateButtons() {

	// The indeterminate memory bar is the busy flag set during a URL check by execute().
	boolean indeterminate = statusBar.getMemoryController().getMemoryBar()
	    .isIndeterminate();

	// Download needs at least one checked row and no running check; Select All and Select None
	// depend only on the check.
	buttonOK_I18N.setEnabled(getSelectedURLs().length >= 1
	    && !indeterminate);
	buttonSelectAll_I18N.setEnabled(!indeterminate);
	buttonSelectNone_I18N.setEnabled(!indeterminate);
    }

    /**
     * Get table.
     * 
     * @return table
     */
    public JTable getTable() {
	return tableURLs;
    }

    /**
     * Get status bar.
     * 
     * @return status bar
     */
    public StatusBar getStatusBar() {
	return statusBar;
    }

    /**
     * Check if a certain URL is selected.
     * 
     * @param file
     *            URL to check
     * @return true for a selected URL
     */
    public boolean isURLSelected(FileObject file) {

	for (int i = 0; i < tableData.length; i++) {

	    // Values are read through the table, whose row order matches tableData since no sorter is
	    // installed; the first row equal to the file decides the result.
	    FileObject url = (FileObject) tableURLs.getValueAt(i, 1);
	    if (url != null && url.equals(file)) {
	        return ((Boolean) tableURLs.getValueAt(i, 0)).booleanValue();
	    }
	}

	return false;
    }

    /**
     * Get number of items in URL table.
     * 
     * @return number of items in URL table
     */
    public int getItemCount() {
	return tableData.length;
    }

    /**
     * Return exit code.
     * 
     * @return one of: BUTTON_OK, BUTTON_CANCEL; -1 if no button has been pressed
     */
    public int getExitCode() {
	// Same value that execute() returns.
	return exitButton;
    }

    /**
     * Builds the static layout; the placeholder default model and texts set here are replaced by
     * init() with the localized model and texts.
     */
    private void initComponents() {
	JPanel dialogPane = new JPanel();
	panel1 = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	tableURLs = new JTable();
	JPanel panel5 = new JPanel();
	checkBoxFlag_I18N = new JCheckBox();
	JPanel panel4 = new JPanel();
	buttonSelectAll_I18N = new JButton();
	buttonSelectNone_I18N = new JButton();
	JPanel panelBottom = new JPanel();
	statusBar = new StatusBar();
	buttonOK_I18N = new JButton();
	buttonCancel_I18N = new JButton();
	JToolBar toolBar = new JToolBar();
	buttonHelp = new JButton();

	//======== this ========
	setTitle("Download Dialog");
	// Application modality blocks input to all other windows of the application while the dialog
	// is shown.
	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	// Closing the window does nothing by itself; allowEscapeOnKeyStroke adds a listener that turns
	// a close into Cancel.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	setName("this");
	Container contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());

	//======== dialogPane ========
	{
	    dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	    dialogPane.setName("dialogPane");
	    dialogPane.setLayout(new BorderLayout());

	    //======== panel1 ========
	    {
		panel1.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
		panel1.setName("panel1");
		// One filling column; the table takes the filling first row and the checkbox and selection
		// buttons take the preferred-height second row.
		panel1.setLayout(new TableLayout(new double[][] {
		    {TableLayout.FILL},
		    {TableLayout.FILL, TableLayout.PREFERRED}}));
		((TableLayout)panel1.getLayout()).setHGap(5);

		//======== scrollPane ========
		{
		    scrollPane.setName("scrollPane");

		    //---- tableURLs ----
		    tableURLs.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
			    "Get", "URL", "Size", "Type"
			}
		    ));
		    // Single selection combined with the setRowSelectionAllowed(false) call in init keeps
		    // rows from being highlighted as selected.
		    tableURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		    tableURLs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		    tableURLs.setName("tableURLs");
		    scrollPane.setViewportView(tableURLs);
		}
		panel1.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== panel5 ========
		{
		    panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
		    panel5.setName("panel5");
		    panel5.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL, TableLayout.PREFERRED},
			{TableLayout.PREFERRED}}));
		    ((TableLayout)panel5.getLayout()).setHGap(5);

		    //---- checkBoxFlag_I18N ----
		    checkBoxFlag_I18N.setText("Do not show again");
		    checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
		    panel5.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.CENTER));

		    //======== panel4 ========
		    {
			panel4.setName("panel4");
			panel4.setLayout(new FlowLayout());

			//---- buttonSelectAll_I18N ----
			buttonSelectAll_I18N.setText("Select All");
			buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
			panel4.add(buttonSelectAll_I18N);

			//---- buttonSelectNone_I18N ----
			buttonSelectNone_I18N.setText("Select None");
			buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
			panel4.add(buttonSelectNone_I18N);
		    }
		    panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		panel1.add(panel5, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	    }
	    dialogPane.add(panel1, BorderLayout.CENTER);

	    //======== panelBottom ========
	    {
		panelBottom.setBorder(new EmptyBorder(10, 0, 5, 0));
		panelBottom.setName("panelBottom");
		// Columns: the status bar fills the remaining width, a 20-pixel spacer, then Download,
		// Cancel and the help toolbar at their preferred widths.
		panelBottom.setLayout(new TableLayout(new double[][] {
		    {TableLayout.FILL, 20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
		    {TableLayout.PREFERRED}}));
		((TableLayout)panelBottom.getLayout()).setHGap(5);

		//---- statusBar ----
		statusBar.setBordersVisible(false);
		statusBar.setTimeVisible(false);
		statusBar.setName("statusBar");
		panelBottom.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- buttonOK_I18N ----
		buttonOK_I18N.setText("Download");
		buttonOK_I18N.setName("buttonOK_I18N");
		panelBottom.add(buttonOK_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- buttonCancel_I18N ----
		buttonCancel_I18N.setText("Cancel");
		buttonCancel_I18N.setName("buttonCancel_I18N");
		panelBottom.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//======== toolBar ========
		{
		    toolBar.setFloatable(false);
		    toolBar.setName("toolBar");

		    //---- buttonHelp ----
		    buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
		    // Disabled until setHelpID supplies a non-null ID.
		    buttonHelp.setEnabled(false);
		    buttonHelp.setName("buttonHelp");
		    toolBar.add(buttonHelp);
		}
		panelBottom.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	    }
	    dialogPane.add(panelBottom, BorderLayout.SOUTH);
	}
	contentPane.add(dialogPane, BorderLayout.CENTER);
	pack();
	setLocationRelativeTo(getOwner());
    }

    @Override
    public void actionPerformed(final ActionEvent e_p) {

	// Each action is handled later on the event thread, so table changes and closing happen after
	// the current event has been dispatched.
	SwingUtilities.invokeLater(() -> {

	    Object source = e_p.getSource();

	    // Select All and Select None rewrite column 0 of every row, then refresh the table and the
	    // button states.
	    if (source == buttonSelectAll_I18N) {
		// update value
		for (int i = 0; i < tableData.length; i++) {
		    tableData[i][0] = Boolean.TRUE;
		}

		// update table
		((AbstractTableModel) tableURLs.getModel())
		    .fireTableDataChanged();
		tableURLs.invalidate();
		tableURLs.repaint();
		updateButtons();
	    } else if (source == buttonSelectNone_I18N) {
		// update value
		for (int i = 0; i < tableData.length; i++) {
		    tableData[i][0] = Boolean.FALSE;
		}

		// update table
		((AbstractTableModel) tableURLs.getModel())
		    .fireTableDataChanged();
		tableURLs.invalidate();
		tableURLs.repaint();
		updateButtons();
	    } else if (source == getRootPane() || source == buttonCancel_I18N) {
		exitButton = BUTTON_CANCEL;
		setVisible(false);
	    } else if (source == buttonOK_I18N) {
		exitButton = BUTTON_OK;
		setVisible(false);
	    } else if (source == buttonHelp) {
		// The help button only clears the cached value under helpID and leaves the dialog open.
		CommonsCore.clearCacheValue(helpID);
	    }
	});
    }

    private JPanel panel1;
    /**
     * Package-visible rather than private, unlike most other components here.
     */
    JTable tableURLs;
    private JCheckBox checkBoxFlag_I18N;
    private JButton buttonSelectAll_I18N;
    private JButton buttonSelectNone_I18N;
    /**
     * Shows checker progress and messages; its memory bar doubles as the busy indicator read by
     * updateButtons.
     */
    StatusBar statusBar;
    private JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton buttonHelp;
}
