/*
 * A Swing panel that browses one remote file system through a VFS connection, with a folder tree
 * on the left, a file table on the right, a path field, a search panel and a status bar. connect
 * resolves the connection's URI off the event thread and passes it to showFolder, which rebuilds
 * the tree down to the folder and then fills the table through updateFilesTable; expanding a node
 * runs createChildNodes. The shared flags treeUpdateRunning and tableUpdateRunning keep these
 * workers from overlapping and gate the buttons. checkConnected and activated decide whether the
 * panel is enabled, which actions are offered and whether a keep-alive task exists. Clipboard
 * pastes and drops both end in pasteEntries, which checks sources and targets before starting a
 * copy task.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.filesys.FileSystemCopier;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.search.FileSearchOptionsPanel;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.ConnectionProbeTask;
import com.lf.commons.tasks.ScheduledJob;
import com.lf.commons.tasks.SessionCreatorTask;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.ContentProvider;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.FileTableCellRenderer;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.renderer.ItemTreeCellRenderer;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * A tab of a file system browser to display a tree with the folders and a table to show the files. A VFS
 * connection to describe the target system must be assigned. Additionally this class handles the session life cycle
 * and provides an editable path.
 */
public class VFSSessionTab extends JPanel implements TabbedWindowTab, Controllable, ConfigurableUnit {
    
    /**
     * Fixed FileObject used as the user object of the table's first row whenever the shown folder
     * has a parent. getSelectedFiles drops it by identity and updateButtons and dropTarget compare
     * it with equals, so that row is never taken for a real entry.
     */
    public static final FileObject NAVIGATION_UP = com.lf.commons.mail.FileUtils.getHomeDirectory();
    /**
     * Icon resource for a connected tab; getIcon picks this or the disconnected icon by
     * checkConnected and fetches the image from IconCache by the URL's string form.
     */
    public static URL ICON_CONNECTED =
            VFSSessionTab.class.getResource("/com/lf/commons/resource/client_network_16.png");
    public static URL ICON_DISCONNECTED =
            VFSSessionTab.class.getResource("/com/lf/commons/resource/plug_delete_16.png");
    /**
     * Placeholder FileObject, named by the READING_CONTENTS text, that is added as the only child
     * of each new folder node so the tree draws an expand handle before the folder has been
     * listed. updateFilesTable ignores a selected placeholder and dropTarget refuses it as a
     * target.
     */
    public static FileObject DUMMY_URL =
            com.lf.commons.mail.FileUtils.getHomeSubdirectory(CommonsCore.getText(VFSSessionTab.class, "READING_CONTENTS"));
    
    /**
     * Set by tabAdded. Most action, refresh and paste paths dereference it, so they need the tab
     * to be added to a window first.
     */
    protected TabbedWindow tabbedWindow = null;
    
    protected boolean closeAllowed = false;
    protected VFSConnection vfsConn = null;
    protected String tabTitle = null;
    protected String tabTooltip = null;
    
    /**
     * Action names this tab offers to the docking manager; processAction switches on the same
     * strings, so a name added here also needs a case there.
     */
    protected String[] supportedActions = new String[]{"Find", "Refresh", "Delete", "Cut", "Copy", "Paste", "Rename",
            "VFS Connect", "VFS Disconnect", "Close Tab", "Hide Window", "Help"};
    /**
     * Commands handed over by startControl and cleared by stopControl. While null, startControl
     * returns early and updateButtons leaves the menu commands alone and updates only the panel's
     * own buttons.
     */
    protected ActionCommand[] actions = null;
    
    /**
     * Last known connection state. connect sets it true and sets it false when resolving fails;
     * disconnect and a dead peer found by checkConnection also clear it. It selects the tab icon,
     * the connect or disconnect action, and whether refresh and updateEnabledState enable or
     * disable the panel.
     */
    protected boolean checkConnected = true;
    /**
     * Set by disconnect and cleared by connect. While it is true, checkConnection counts the tab
     * as disconnected whatever the connection itself reports.
     */
    protected boolean forceDisconnect = false;
    protected FileSearchOptionsView searchOptions = null;
    protected FindWindow resultsWindow = null;
    /**
     * Column headers built from translated texts in the constructor. Their count also sets the
     * width of every row array created for filesData.
     */
    protected String[] filesColumns = null;
    /**
     * Column classes in the order of filesColumns: the name item, the permission string, the size,
     * the type and the modification date.
     */
    protected Class[] filesClasses =
            new Class[]{DisplayItem.class, String.class, Long.class, String.class, Date.class};
    /**
     * Row data behind the table model, five cells per row. updateFilesTable replaces the whole
     * array instead of changing rows, and each replacement is followed by fireTableDataChanged.
     */
    protected Object[][] filesData = null;
    
    /**
     * Tree model shown by treeFolders. clearTree and showFolder replace it with a new instance,
     * and findTreeNode searches whichever instance is current.
     */
    protected javax.swing.tree.DefaultTreeModel model;
    
    protected VFSSessionTabController controller = null;
    
    protected JPopupMenu popupMenu;
    
    protected Vector fileHandlers = new Vector(0);
    
    /**
     * Created only by the connection constructor, so it stays null in the design-time instance;
     * finalize checks for that.
     */
    protected Vector tabListeners;
    
    protected String helpID = null;
    protected boolean dragEnabled = false;
    protected ContentProvider contentGetter = null;
    protected FileTableCellRenderer renderer = null;
    
    /**
     * Starts true, but the constructor ends by calling deactivatePanel, so a new tab is disabled
     * until a connection attempt enables it.
     */
    protected boolean activated = true;
    /**
     * Picks whether copy, delete, paste and the button checks work on the tree selection or on the
     * table selection; any other value gives an empty selection.
     */
    protected Component activeComponent = null;
    
    /**
     * True from just before a tree worker starts until the last step of its final block.
     * showFolder and the Reset and Up buttons check it, and showFile waits on it.
     */
    protected boolean treeUpdateRunning = false;
    /**
     * Same guard for table loads: updateFilesTable returns null while it is set, createChildNodes
     * waits for it to clear before it reuses the table's listing, and showFile waits on it too.
     */
    protected boolean tableUpdateRunning = false;
    
    /**
     * Folder the table currently lists. updateFilesTable skips the reload when the selected folder
     * equals it, so callers set it to null to force a new read.
     */
    protected FileObject currentDir = null;
    /**
     * Listing of currentDir as last read from the server. createChildNodes reuses it when the
     * folder being expanded is the one in the table. It stays null when the table was filled from
     * showFolder's cache.
     */
    protected FileObject[] currentChildren = null;
    
    /**
     * Table scroll positions saved before a refresh or paste; -1 means there is nothing to
     * restore. The final step of updateFilesTable applies both values once and resets them to -1.
     */
    protected int valueScrollBarV = -1;
    protected int valueScrollBarH = -1;
    
    /**
     * One-shot flag: when set, the next deactivatePanel call only clears it and leaves the panel
     * as it is.
     */
    protected boolean treeDoubleClicked = false;
    
    /**
     * Tree or table that had the focus when the panel was last disabled; deactivatePanel gives it
     * the focus back after disabling all components.
     */
    protected JComponent previousFocus = null;
    private JSplitPane splitPane;
    protected JToolBar toolBar;
    protected JButton buttonHome_I18N;
    protected JButton buttonReset_I18N;
    protected JButton buttonSystemOpen_I18N;
    protected JButton buttonSystemEdit_I18N;
    protected JButton buttonSystemHexEdit_I18N;
    protected JButton buttonNewDirectory_I18N;
    protected JButton buttonNewFile_I18N;
    protected JButton buttonDelete_I18N;
    protected JButton buttonRename_I18N;
    protected JButton buttonSearch_I18N;
    protected JPanel panelSearch;
    private JLabel labelSearch_I18N;
    protected HistoryComboBox searchField;
    private JToolBar toolBar2;
    protected JButton buttonClose_I18N;
    private JScrollPane scrollPaneTree;
    protected JTree treeFolders;
    private JToolBar toolBar5;
    protected JButton buttonUp_I18N;
    private JLabel labelPath_I18N;
    protected HistoryComboBox pathField;
    private JToolBar toolBar1;
    protected JButton buttonGo_I18N;
    protected JScrollPane scrollPaneTable;
    protected JTable tableFiles;
    protected StatusBar statusBar;
    protected JPanel panelSize;
    protected JLabel labelSize;
    
    /**
     * This is for visual designer only.
     * 
     * @throws InstantiationException
     *             if use in application
     */
    @Translations(entries = {
            @TranslationEntry(key = "COPIED_SELECTION", value = "Selection copied to clipboard"),
            @TranslationEntry(key = "PASTE_EMPTY", value = "Clipboard is empty"),
            @TranslationEntry(key = "PASTE_NO_ENTRIES", value = "No entries available"),
            @TranslationEntry(key = "PASTE_EMPTY_LIST", value = "Clipboard contains empty entry list"),
            @TranslationEntry(key = "PASTE_INVALID_ENTRY", value = "Invalid entries from clipboard"),
            @TranslationEntry(key = "PASTE_INVALID_DATA", value = "Invalid data from clipboard"),
            @TranslationEntry(key = "PASTE_NO_TARGETS", value = "No target directories selected"),
            @TranslationEntry(key = "MOVE_TOO_MANY_TARGETS", value = "Multiple target directories selected"),
            @TranslationEntry(key = "PASTE_INVALID_TARGET", value = "Targets are not all directories"),
            @TranslationEntry(key = "PASTE_UNKNOWN_ERROR", value = "Unknown paste error"),
            @TranslationEntry(key = "COLUMN_NAME", value = "Name"),
            @TranslationEntry(key = "COLUMN_DRWX", value = "drwx"),
            @TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
            @TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
            @TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified"),
            @TranslationEntry(key = "CONNECT_SUCCESS", value = "Connection established"),
            @TranslationEntry(key = "CONNECT_FAILED", value = "Could not connect to file system, maybe the server is down"),
            @TranslationEntry(key = "DISCONNECT_SUCCESS", value = "Session has been disconnected"),
            @TranslationEntry(key = "DISCONNECT_FAILED", value = "Could not disconnect"),
            @TranslationEntry(key = "SHOW_FOLDER_FAILED", value = "Folder %dir% could not be found"),
            @TranslationEntry(key = "MISSING_SESSION", value = "Please connect to this server first"),
            @TranslationEntry(key = "READING_CONTENTS", value = "Reading...") })
    public VFSSessionTab() throws InstantiationException {
        // Beans.isDesignTime is true only inside a visual builder, so applications that call this
        // constructor get the exception and must use the one that takes a connection.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        
        initComponents();
    }
    
    /**
     * Constructs a new <code>VFSSessionTab</code>.
     * 
     * @param vfsConn
     *            the VFS connection to use
     * @param tabTitle
     *            the title to display in the tab button
     * @param tabTooltip
     *            the tool tip to display for the tab button
     * @param closeAllowed
     *            <code>true</code> if the tab may be closed
     */
    public VFSSessionTab(VFSConnection vfsConn, String tabTitle, String tabTooltip, boolean closeAllowed) {
        super();
        
        // The connection is checked before any component is built, because connect, checkKeepAlive
        // and the keep-alive lookups all read it.
        if (vfsConn == null) {
            throw new NullPointerException();
        }
        
        initComponents();
        
        CommonsCore.registerObject(this, VFSSessionTab.class);
        
        this.vfsConn = vfsConn;
        this.tabTitle = tabTitle;
        this.tabTooltip = tabTooltip;
        this.closeAllowed = closeAllowed;
        
        tabListeners = new Vector(0);
        
        // One controller listens to the tree, the table and every toolbar button, so it must exist
        // before the listener registrations below.
        controller = new VFSSessionTabController(this);
        
        // configure status bar
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        // The memory monitor's progress bar is moved into panelSize as the "progress" card and the
        // GC button is removed. Background work can then switch panelSize between the size label
        // and an indeterminate bar.
        memoryMonitor.setCancelThreshold(100);
        memoryMonitor.getGcButton().getParent().remove(memoryMonitor.getGcButton());
        
        JProgressBar bar = memoryMonitor.getMemoryBar();
        bar.getParent().remove(bar);
        panelSize.add(bar, "progress");
        
        // set up content getter
        contentGetter = new FileUriProvider(this);
        // The copy popup on the status message copies what contentGetter provides; each status
        // change resets its user object to null, so nothing stale is copied.
        contentGetter.setUserObject(null);
        GuiUtils.addCopyPopup(statusBar.getMessageLabel(), contentGetter);
        
        // configure tree, handle roots by code to implement dummy node for display
        treeFolders.setShowsRootHandles(false);
        
        treeFolders.addTreeSelectionListener(controller);
        // Discontiguous selection lets several folders be selected, which is why
        // getSelectedFolders returns an array and why a paste can have more than one target.
        treeFolders.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        ToolTipManager.sharedInstance().registerComponent(treeFolders);
        treeFolders.setCellRenderer(new ItemTreeCellRenderer());
        treeFolders.setLargeModel(true);
        treeFolders.addTreeExpansionListener(controller);
        
        // initialize selection info label
        statusBar.showMessage(" ");
        // A single space, not empty text, keeps the label's height while it shows nothing.
        labelSize.setText(" ");
        
        // set up table
        filesColumns =
                new String[]{CommonsCore.getText(VFSSessionTab.class, "COLUMN_NAME"),
                        CommonsCore.getText(VFSSessionTab.class, "COLUMN_DRWX"),
                        CommonsCore.getText(VFSSessionTab.class, "COLUMN_SIZE"),
                        CommonsCore.getText(VFSSessionTab.class, "COLUMN_TYPE"),
                        CommonsCore.getText(VFSSessionTab.class, "COLUMN_MODIFIED")};
        // The table starts with zero rows; each row later needs one cell per column header.
        filesData = new Object[0][filesColumns.length];
        
        FilesTableModel filesModel = new FilesTableModel(this);
        // The new model is installed on the event thread, and invokeAndWait blocks an off-thread
        // caller until that is done, so the column model read below already has the five columns.
        // Failures of that hand-off are ignored.
        Runnable runnable = () -> {
            tableFiles.setModel(filesModel);
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeAndWait(runnable);
            }
        } catch (Exception e) {
            // ignore
        }
        
        // Base widths are scaled by 1.28 and truncated: 135 becomes 172, 45 becomes 57, 80 becomes
        // 102, 100 becomes 128 and 130 becomes 166 pixels.
        double widthScale = 1.28;
        tableFiles.getColumnModel().getColumn(0).setPreferredWidth((int) (135 * widthScale));
        tableFiles.getColumnModel().getColumn(1).setPreferredWidth((int) (45 * widthScale));
        tableFiles.getColumnModel().getColumn(2).setPreferredWidth((int) (80 * widthScale));
        tableFiles.getColumnModel().getColumn(3).setPreferredWidth((int) (100 * widthScale));
        tableFiles.getColumnModel().getColumn(4).setPreferredWidth((int) (130 * widthScale));
        
        // One file renderer is registered per column class, and it also serves the second String
        // column. Date is skipped so that it gets the date renderer set below.
        renderer = new FileTableCellRenderer();
        for (int i = 0; i < tableFiles.getColumnCount(); i++) {
            if (tableFiles.getColumnClass(i) != Date.class) {
                tableFiles.setDefaultRenderer(tableFiles.getColumnClass(i), renderer);
            }
        }
        
        // The date renderer gets a compact pattern and a full date-time format whose locale comes
        // from the translated DATE_TIME_LOCALE text.
        Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        DateFormat dateTimeInstance =
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
        DateTableCellRenderer dateRenderer = new DateTableCellRenderer(format, dateTimeInstance);
        tableFiles.setDefaultRenderer(Date.class, dateRenderer);
        
        tableFiles.setShowGrid(false);
        tableFiles.setIntercellSpacing(new Dimension(0, 0));
        tableFiles.getSelectionModel().addListSelectionListener(controller);
        tableFiles.getTableHeader().setReorderingAllowed(false);
        FileTableDoubleClickListener mouseListener = new FileTableDoubleClickListener(this);
        tableFiles.addMouseListener(mouseListener);
        
        // add controller to action buttons and menu items
        Vector toolBarButtons = new Vector(0);
        // Every JButton in the four toolbars shares the controller as its listener; the controller
        // tells them apart by the action command set in initComponents.
        GuiUtils.collectComponents(toolBar, toolBarButtons, JButton.class.getName());
        GuiUtils.collectComponents(toolBar1, toolBarButtons, JButton.class.getName());
        GuiUtils.collectComponents(toolBar2, toolBarButtons, JButton.class.getName());
        GuiUtils.collectComponents(toolBar5, toolBarButtons, JButton.class.getName());
        
        int size = toolBarButtons.size();
        for (int i = 0; i < size; i++) {
            ((JButton) toolBarButtons.elementAt(i)).addActionListener(controller);
        }
        toolBarButtons.removeAllElements();
        
        // add listener to remove placeholder in search field
        GuiUtils.addClearOnFocusListener((JTextComponent) searchField.getEditorField());
        searchField.addKeyListener(new SearchFieldEnterKeyListener(this));
        searchField.addDocumentListener(new SearchFieldDocumentListener(this));
        searchField.addFocusListener(new SearchFieldFocusListener(this));
        
        // The search panel stays hidden until it is opened; updateButtons enables the Close button
        // and the options' search button only while it is showing.
        panelSearch.setVisible(false);
        
        // monitor focus gain of tree and table
        treeFolders.addFocusListener(new FolderTreeFocusListener(this));
        tableFiles.addFocusListener(new FileTableFocusListener(this));
        
        pathField.addKeyListener(new PathFieldEnterKeyListener(this));
        GuiUtils.addClearOnFocusListener(pathField.getEditorComponent());
        // Go starts disabled; the path field listeners decide when a path can be followed.
        buttonGo_I18N.setEnabled(false);
        
        // add popup menu
        popupMenu = new JPopupMenu();
        PopupMouseListener popupListener = new PopupMouseListener(this);
        tableFiles.addMouseListener(popupListener);
        treeFolders.addMouseListener(popupListener);
        
        // add keystroke listeners to support cut, copy and paste
        VFSSessionTabCutAction cutAction = new VFSSessionTabCutAction(this, "cut");
        // "cut", "copy" and "paste" are the action names Swing's default key bindings for JTree
        // and JTable call. Replacing them routes the keyboard shortcuts of both views to this
        // tab's own actions.
        treeFolders.getActionMap().put("cut", cutAction);
        tableFiles.getActionMap().put("cut", cutAction);
        
        VFSSessionTabCopyAction copyAction = new VFSSessionTabCopyAction(this, "copy");
        treeFolders.getActionMap().put("copy", copyAction);
        tableFiles.getActionMap().put("copy", copyAction);
        
        PasteAction pasteAction = new PasteAction(this, "paste");
        treeFolders.getActionMap().put("paste", pasteAction);
        tableFiles.getActionMap().put("paste", pasteAction);
        
        // transfer handler to enable drag&drop
        TransferHandler handler = new TransferHandler();
        // One handler serves both views. DropMode.ON makes the drop location name a node or row
        // rather than an insertion point between them, which dropTarget relies on.
        treeFolders.setTransferHandler(handler);
        tableFiles.setTransferHandler(handler);
        treeFolders.setDropMode(DropMode.ON);
        tableFiles.setDropMode(DropMode.ON);
        
        // create empty tree model
        model = new javax.swing.tree.DefaultTreeModel(null);
        // An empty model has a null root, which makes the next showFolder rebuild the whole path.
        // The call that follows then disables the panel until a connection is made.
        treeFolders.setModel(model);
        
        // disable all components on panel
        deactivatePanel();
    }
    
    @Override
    protected void finalize() throws Throwable {
        
        // The super call comes first; afterwards the handler and listener lists are emptied, each
        // only if it was created.
        super.finalize();
        
        if (fileHandlers != null) {
            fileHandlers.removeAllElements();
        }
        
        if (tabListeners != null) {
            tabListeners.removeAllElements();
        }
    }
    
    /**
     * Opens a connection to the file system of the configured VFS connection.
     * 
     * @param showProgress
     *            if {@code true} the connection attempt will be shown in the status bar
     */
    public void connect(boolean showProgress) {
        
        // unlock tab before connection attempt
        if (!showProgress) {
            // Without progress display the panel is enabled at once; with progress the inner
            // connect disables it itself and the final step of showFolder enables it again.
            activatePanel();
        }
        
        connect(vfsConn, tabTitle, tabTooltip, showProgress);
    }
    
    /**
     * Opens a connection to the file system of the specified VFS connection.
     * 
     * @param vfsConn
     *            the VFS connection
     * @param tabTitle
     *            the title to display in the tab button
     * @param tabTooltip
     *            the tool tip to display for the tab button
     * @param showProgress
     *            if {@code true} the connection attempt will be shown in the status bar
     */
    protected void connect(VFSConnection vfsConn, String tabTitle, String tabTooltip, boolean showProgress) {
        
        // Resolving the connection contacts the server, so a call from the event thread is run
        // again on a new thread and returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                connect(vfsConn, tabTitle, tabTooltip, showProgress);
            }, "[commons] VFS Session Tab").start();
            return;
        }
        
        // Stores the connection and clears forceDisconnect first, so that a checkConnection
        // running meanwhile sees a live, not forced-off state.
        this.vfsConn = vfsConn;
        forceDisconnect = false;
        checkConnected = true;
        
        // update title/tooltip of tab panel
        if (tabTitle != null) {
            // A null title or tooltip keeps the current one; reconnect passes nulls when it reuses
            // the same connection.
            this.tabTitle = tabTitle;
        }
        if (tabTooltip != null) {
            this.tabTooltip = tabTooltip;
        }
        
        // Only the first VFS session window of the docking manager is updated, and it is
        // remembered so that a failure below can refresh its tab texts and icons again.
        DockingManager manager = DockingUtils.findDockingManager(this);
        VFSSessionWindow window = null;
        if (manager != null) {
            DockingWindow[] windows = manager.findWindows(VFSSessionWindow.class);
            window = windows.length >= 1 ? (VFSSessionWindow) windows[0] : null;
            if (window != null) {
                window.updateTabTexts();
                window.updateTabToolTips();
            }
        }
        
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        
        // set background process indicators
        if (showProgress) {
            // Progress mode disables the panel, shows the wait cursor and the indeterminate bar
            // card, and prints the reading message before the server is contacted.
            deactivatePanel();
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            memoryMonitor.resetCancel();
            memoryMonitor.getMemoryBar().setIndeterminate(true);
            ((CardLayout) (panelSize.getLayout())).show(panelSize, "progress");
            String readingMessage = CommonsCore.getText(VFSSessionTabController.class, "MSG_READING_FILE_SYSTEM");
            statusBar.showMessage(readingMessage, MessageLabel.gearIcon);
            contentGetter.setUserObject(null);
        }
        
        try {
            // The URI is built with the connection's user and password and resolved through its
            // own file system manager. Only failures of this step reach the catch block below.
            FileObject file =
                    this.vfsConn.getFileSystemManager().resolveFile(
                            this.vfsConn.getURI(this.vfsConn.getUser(null), this.vfsConn.getPassword(null)),
                            this.vfsConn);
            // showFolder works in the background, so connect returns before the tree exists; read
            // errors inside that worker are reported by showFolder and do not reach the catch
            // below.
            showFolder(file, true, true);
        } catch (Exception e) {
            CommonsCore.logException(e);
            
            // connection failed, tab layout must be adapted
            checkConnected = false;
            if (window != null) {
                window.updateTabTexts();
                window.updateTabToolTips();
                window.updateTabIcons();
            }
            // The progress indicators were set only in progress mode, so only then are they reset
            // here and the failure shown in the tab's status bar.
            if (showProgress) {
                try {
                    updateEnabledState();
                    memoryMonitor.getMemoryBar().setIndeterminate(false);
                    ((CardLayout) (panelSize.getLayout())).show(panelSize, "label");
                    memoryMonitor.endCancel();
                    statusBar.showMessage((String) null);
                    contentGetter.setUserObject(null);
                    setCursor(Cursor.getDefaultCursor());
                } catch (Exception e2) {
                    // ignore
                }
                // Clears the tree flag in case it was left set, then updates the controller's view
                // of the active component, the selection info and the buttons, in that order.
                treeUpdateRunning = false;
                controller.updateActiveComponent();
                controller.updateSelectionInfoTable(null);
                updateButtons();
                
                String failedMessage = CommonsCore.getText(VFSSessionTab.class, "CONNECT_FAILED");
                statusBar.showMessage(failedMessage, MessageLabel.warningIcon);
                CommonsCore.logMessage(Level.WARNING, "Detected dead peer " + this.vfsConn.getName("?"));
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getTitle()
     */
    @Override
    public String getTitle() {
        
        return tabTitle;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getToolTip()
     */
    @Override
    public String getToolTip() {
        
        return tabTooltip;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getIcon()
     */
    @Override
    public Icon getIcon() {
        
        // Starts from the disconnected icon and switches only when checkConnected is true;
        // IconCache returns one cached image per URL string.
        String iconUrl = ICON_DISCONNECTED.toString();
        if (checkConnected) {
            iconUrl = ICON_CONNECTED.toString();
        }
        
        return (ImageIcon) IconCache.getInstance().request(iconUrl);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getComponent()
     */
    @Override
    public Component getComponent() {
        
        return this;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getMessage()
     */
    @Override
    public ActionDescriptor getMessage() {
        
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#isCloseAllowed()
     */
    @Override
    public boolean isCloseAllowed() {
        
        return closeAllowed;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabAdded(com.lf.commons.docking.tabbed.TabbedWindow,
     * java.lang.String)
     */
    @Override
    public void tabAdded(TabbedWindow tabbedWindow, String tabId) {
        
        this.tabbedWindow = tabbedWindow;
        
        updateButtons();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabBecomesRemoved()
     */
    @Override
    public void tabBecomesRemoved() {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabRemoved(com.lf.commons.docking.tabbed.TabbedWindow,
     * java.lang.String)
     */
    @Override
    public void tabRemoved(TabbedWindow window, String tabId) {
        
        // stop keep alive task if no other tab uses the connection
        try {
            // Keep-alive tasks are keyed by the connection ID in the window's task manager. The
            // task is removed only when no other tab in the window still has that connection
            // active, so a shared connection stays alive.
            String id = vfsConn.getID(null);
            if (((VFSSessionWindow) window).getActiveVFSConnections(id).length == 0) {
                ((VFSSessionWindow) window).taskManager.removeTask(id);
            }
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabBecomesShown()
     */
    @Override
    public void tabBecomesShown() {
        
        // Showing the tab makes it the target of the docking manager's menu and toolbar actions.
        tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabBecomesHidden()
     */
    @Override
    public void tabBecomesHidden() {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabIsShowing()
     */
    @Override
    public void tabIsShowing() {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#tabIsHiding()
     */
    @Override
    public void tabIsHiding() {
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getTabbedWindow()
     */
    @Override
    public TabbedWindow getTabbedWindow() {
        
        return tabbedWindow;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#refresh()
     */
    @Override
    public void refresh() {
        
        refreshThreaded();
    }
    
    /**
     * Updates the tab in a separate thread.
     * 
     * @return the started refresh thread or <code>null</code>
     */
    public Thread refreshThreaded() {
        
        // Scroll positions are saved before anything is reloaded; the final step of
        // updateFilesTable restores them.
        valueScrollBarV = scrollPaneTable.getVerticalScrollBar().getValue();
        valueScrollBarH = scrollPaneTable.getHorizontalScrollBar().getValue();
        
        // check if the table has the focus, if yes, refresh the visible contents
        if (tableFiles.hasFocus()) {
            // When the table has the focus, only the table is reloaded: clearing currentDir stops
            // updateFilesTable from treating the selected folder as already shown. No thread is
            // created, so null is returned.
            if (currentDir != null) {
                currentDir = null;
                currentChildren = null;
                updateFilesTable(null, true);
                return null;
            }
        }
        
        Thread result = null;
        
        // The first selected folder and whether its node is expanded are captured now, because the
        // tree is cleared before the refresh thread starts.
        FileObject[] selectedFolders = getSelectedFolders();
        DefaultMutableTreeNode currentNode = null;
        if (selectedFolders.length >= 1) {
            currentNode = findTreeNode(selectedFolders[0]);
        }
        boolean expanded = (currentNode == null) ? false : treeFolders.isExpanded(new TreePath(currentNode.getPath()));
        
        // refresh only if connected
        if (checkConnected) {
            
            // This local shadows the field and records whether this call enabled the panel. If it
            // did, activatePanel has already updated the action delegate and the thread is
            // returned at once.
            boolean activated = false;
            if (!isActivated()) {
                activated = true;
                activatePanel();
            }
            
            // refresh current folder
            result = new Thread(() -> {
                if (selectedFolders.length >= 1) {
                    showFolder(selectedFolders[0], true, expanded);
                } else {
                    connect(false);
                }
            }, "[commons] VFS Session Tab");
            
            final Thread startThread = result;
            // Clearing on the event thread before the thread starts leaves a model with a null
            // root, so showFolder takes its full rebuild path instead of only selecting an
            // existing node.
            SwingUtilities.invokeLater(() -> {
                clearTree();
                startThread.start();
            });
            
            if (activated) {
                return result;
            }
        } else {
            // A disconnected tab that is still enabled gets disabled, and deactivatePanel already
            // updates the action delegate.
            if (isActivated()) {
                deactivatePanel();
                return result;
            }
        }
        tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
        
        return result;
    }
    
    /**
     * Brings the panel's enabled state in line with checkConnected. It calls updateActionDelegate
     * itself only when nothing toggles, because activatePanel and deactivatePanel do it on their
     * own; that branch needs tabbedWindow to be set.
     */
    protected void updateEnabledState() {
        
        if (checkConnected) {
            if (!isActivated()) {
                activatePanel();
            } else {
                tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
            }
        } else {
            if (isActivated()) {
                deactivatePanel();
            } else {
                tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.docking.tabbed.TabbedWindowTab#getActionDelegate()
     */
    @Override
    public Controllable getActionDelegate() {
        
        return this;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.ui.Controllable#getSupportedActions()
     */
    @Override
    public String[] getSupportedActions() {
        
        return supportedActions;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.ui.Controllable#startControl(com.lf.commons.ui.ActionCommand[])
     */
    @Override
    public void startControl(ActionCommand[] actions) {
        
        this.actions = actions;
        
        // A null array means no menu is attached, so nothing is set up.
        if (this.actions == null) {
            return;
        }
        
        // parametrize actions
        ActionCommand command = ActionCommand.find(actions, "Hide Window");
        if (command != null) {
            command.setEnabled(true);
        }
        
        // Connect and Disconnect are offered as opposites of the current state; for example a tab
        // marked disconnected enables only Connect.
        command = ActionCommand.find(actions, "VFS Connect");
        if (command != null) {
            command.setEnabled(!checkConnected);
        }
        
        command = ActionCommand.find(actions, "VFS Disconnect");
        if (command != null) {
            command.setEnabled(checkConnected);
        }
        
        command = ActionCommand.find(actions, "Close Tab");
        if (command != null) {
            command.setEnabled(true);
        }
        
        // Help is enabled when either the tab or its window has a help ID; this method never
        // disables it.
        String wtHelpID = (tabbedWindow != null) ? tabbedWindow.getHelpID() : null;
        command = ActionCommand.find(actions, "Help");
        if ((command != null) && ((helpID != null) || (wtHelpID != null))) {
            command.setEnabled(true);
        }
        
        updateButtons();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.ui.Controllable#stopControl()
     */
    @Override
    public void stopControl() {
        
        actions = null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.ui.Controllable#processAction(com.lf.commons.ui.ActionCommand)
     */
    @Override
    public void processAction(ActionCommand action) {
        
        // The docking manager is read up front, so processAction needs the tab to be in a window
        // even for actions that do not use the manager.
        DockingManager dockingManager = tabbedWindow.getDockingManager();
        switch (action.getName()) {
            
            case "Find": {
                
                // Find clicks the toolbar search button, so the menu item goes through the same
                // controller handling as the button.
                buttonSearch_I18N.doClick();
                break;
            }
            
            case "Refresh": {
                
                refresh();
                break;
            }
            
            case "Hide Window": {
                
                if (dockingManager != null) {
                    dockingManager.hideWindow(tabbedWindow);
                }
                break;
            }
            
            case "VFS Connect": {
                
                // Connect reuses the current connection and shows its dialog only if the
                // connection asks for it.
                reconnect(false);
                break;
            }
            
            case "VFS Disconnect": {
                
                disconnect();
                break;
            }
            
            case "Rename": {
                
                controller.renameEntry();
                break;
            }
            
            case "Copy": {
                
                copyURLs();
                break;
            }
            
            case "Paste": {
                
                // The Paste action always copies; moving goes through pasteEntries(true) from
                // elsewhere.
                pasteEntries(false);
                break;
            }
            
            // Delete and Cut share this branch, and both pass the active selection to the
            // controller's deleteEntries; with neither view active, nothing happens.
            case "Delete":
            case "Cut": {
                
                if (activeComponent == treeFolders) {
                    controller.deleteEntries(getSelectedFolders());
                } else if (activeComponent == tableFiles) {
                    controller.deleteEntries(getSelectedFiles());
                }
                break;
            }
            
            case "Close Tab": {
                
                tabbedWindow.closeSelectedTab();
                break;
            }
            
            case "Help": {
                
                // check for ID to open
                String wtHelpID = (tabbedWindow != null) ? tabbedWindow.getHelpID() : null;
                // The tab's own help ID takes precedence over the window's.
                if (helpID != null) {
                    Utils.browseUrl(helpID);
                } else if (wtHelpID != null) {
                    Utils.browseUrl(wtHelpID);
                }
                
                break;
            }
        }
    }
    
    /**
     * Returns an array of <code>FileObject</code>s which represent the folder currently selected by the user. If no
     * folder is selected, an empty array is returned.
     * 
     * @return the selected folders
     */
    public FileObject[] getSelectedFolders() {
        
        // getSelectionPaths returns null when nothing is selected, which is mapped to the shared
        // empty array.
        TreePath[] selection = treeFolders.getSelectionPaths();
        if (selection == null) {
            return FileObject.EMPTY_ARRAY;
        }
        
        Vector uris = new Vector(0);
        for (TreePath element : selection) {
            // Each node holds a DisplayItem whose userObject is the FileObject, so a selected
            // placeholder node yields DUMMY_URL. The order follows the selection paths.
            uris.addElement((FileObject) ((DisplayItem) ((javax.swing.tree.DefaultMutableTreeNode) element
                    .getLastPathComponent()).getUserObject()).userObject);
        }
        
        int size = uris.size();
        FileObject[] result = new FileObject[size];
        for (int i = 0; i < size; i++) {
            result[i] = (FileObject) uris.elementAt(i);
        }
        uris.removeAllElements();
        
        return result;
    }
    
    /**
     * Returns an array of <code>FileObject</code>s which represent the files currently selected by the user. If no file
     * is selected, an empty array is returned.
     * 
     * @return the selected files
     */
    public FileObject[] getSelectedFiles() {
        
        // The selected row indices are mapped to FileObjects below.
        int[] selection = tableFiles.getSelectedRows();
        if (selection == null) {
            return FileObject.EMPTY_ARRAY;
        }
        
        Vector uris = new Vector(0);
        for (int element : selection) {
            // Rows at or past the row count are skipped, which guards against a selection that
            // outlives a table replacement.
            if (element < tableFiles.getRowCount()) {
                FileObject uri = (FileObject) ((DisplayItem) tableFiles.getValueAt(element, 0)).userObject;
                // The "up" row is dropped by identity; selecting it together with two files
                // returns only the two files.
                if (uri != NAVIGATION_UP) {
                    uris.addElement(uri);
                }
            }
        }
        
        int size = uris.size();
        FileObject[] result = new FileObject[size];
        for (int i = 0; i < size; i++) {
            result[i] = (FileObject) uris.elementAt(i);
        }
        uris.removeAllElements();
        
        return result;
    }
    
    /**
     * Returns the files or folders of whichever view last became active, and an empty array when
     * neither did.
     */
    public FileObject[] getActiveSelection() {
        
        if (activeComponent == tableFiles) {
            return getSelectedFiles();
        } else if (activeComponent == treeFolders) {
            return getSelectedFolders();
        } else {
            return FileObject.EMPTY_ARRAY;
        }
    }
    
    /**
     * Shows a folder in the tree. If a tree update is already running, this method returns <code>null</code>.
     * 
     * @param folder
     *            the folder to display
     * @param select
     *            <code>true</code> if the nodes/files shall be selected
     * @param expand
     *            <code>true</code> if the nodes shall be expanded
     * @return the started BackgroundWorker
     */
    public BackgroundWorker showFolder(FileObject folder, boolean select, boolean expand) {
        
        // The folder is logged with its credentials removed from the URI.
        CommonsCore.logWithPrefix(
                Level.CONFIG,
                Utils.getCallingMethod(true) + ": folder=" + VFSUtils.getDisplayURIWithoutCredentials(folder, vfsConn)
                        + ", select=" + select);
        
        // A request made while a tree update runs is dropped, not queued; callers get null and the
        // old view stays.
        if (treeUpdateRunning) {
            return null;
        }
        
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        
        // State shared by the two runnables: the new root node, the path of folders from the top
        // down, each folder's prepared listing, the child folders found, and the first read error.
        Vector changes = new Vector(0);
        Vector folders = new Vector(0);
        TreeMap cachechildren = new TreeMap(VFSUtils.getFileObjectComparator());
        Vector uris = new Vector(0);
        Vector errors = new Vector(0);
        
        // prepare UI
        Runnable prepare = () -> {
            try {
                // Disables the panel and shows the wait cursor, the progress card and the reading
                // message before the load starts.
                deactivatePanel();
                
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                memoryMonitor.resetCancel();
                memoryMonitor.getMemoryBar().setIndeterminate(true);
                ((CardLayout) (panelSize.getLayout())).show(panelSize, "progress");
                String readingMessage = CommonsCore.getText(VFSSessionTabController.class, "MSG_READING_FILE_SYSTEM");
                statusBar.showMessage(readingMessage, MessageLabel.gearIcon);
                contentGetter.setUserObject(null);
                
                // A folder not yet in a non-empty tree clears the tree, so the load rebuilds from
                // the top. A folder already present keeps the tree, and the load only expands and
                // selects its node.
                if ((findTreeNode(folder) == null) && (model.getRoot() != null)) {
                    clearTree();
                }
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        };
        
        // retrieve data for path
        Runnable load = () -> {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // refresh the tree if necessary
                DefaultMutableTreeNode root = (model != null) ? ((DefaultMutableTreeNode) model.getRoot()) : null;
                // The path is read only when the tree is empty; otherwise the existing nodes are
                // reused.
                if (root == null) {
                    
                    // Walks from the folder up to the top. For the directory /a/b the list becomes
                    // [/, /a, /a/b]. For the file /a/f.txt it becomes [/, /a], because the folder
                    // itself is added only if it is a directory.
                    FileObject currentURI = folder;
                    if (VFSUtils.isDirectory(currentURI, false)) {
                        folders.addElement(currentURI);
                    }
                    while (currentURI.getParent() != null) {
                        currentURI = currentURI.getParent();
                        folders.insertElementAt(currentURI, 0);
                    }
                    
                    // handle case where folder is actually a file
                    if (folders.isEmpty()) {
                        // The list is empty only for a non-directory without a parent; that entry
                        // itself is then used as the top.
                        folders.addElement(currentURI);
                    }
                    
                    // The topmost folder becomes the root node, and the root is made visible so it
                    // can be selected like any other folder.
                    currentURI = (FileObject) folders.elementAt(0);
                    DefaultMutableTreeNode firstChild =
                            new javax.swing.tree.DefaultMutableTreeNode(DisplayItem.fromFileObject(currentURI));
                    treeFolders.setRootVisible(true);
                    changes.addElement(firstChild);
                    
                    Iterator iter = folders.iterator();
                    while (iter.hasNext()) {
                        currentURI = (FileObject) iter.next();
                        try {
                            // listings show the server's current state
                            reread(currentURI);
                            // Each folder on the path is read anew before it is listed, so the
                            // tree reflects the server's current state.
                            CommonsCore.logWithPrefix(Level.CONFIG, "Reading directory "
                                    + VFSUtils.getDisplayURIWithoutCredentials(currentURI, null));
                            FileObject[] contents = FileUtils.prepareListing(currentURI.getChildren(), false);
                            // The prepared listing is cached per folder; the node loop below and
                            // updateFilesTable reuse it, so no folder is listed twice.
                            cachechildren.put(currentURI, contents);
                            
                            Arrays.stream(contents).forEach((child) -> {
                                
                                // isDirectory here may give null, which Boolean.TRUE.equals counts
                                // as not a directory.
                                if (Boolean.TRUE.equals(VFSUtils.isDirectory(child))) {
                                    uris.add(child);
                                }
                            });
                        } catch (Exception e2) {
                            CommonsCore.logException(e2);
                            // Only the first failure is recorded, and reading stops there, so
                            // deeper folders get no listing and the node loop below stops at them.
                            errors.addElement(ActionDescriptor.createWithIconTwo(
                                    CommonsCore.getDefaultTextWithArgs(VFSSessionTab.class, "SHOW_FOLDER_FAILED",
                                            new String[]{"(%dir%)"}, new String[]{VFSUtils
                                                    .getDisplayURIWithoutCredentials(currentURI, null)}), 15000));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
            
            // Maps each folder to the node created for it, so the next level of the path can find
            // its parent node.
            TreeMap currentNodes = new TreeMap(VFSUtils.getFileObjectComparator());
            
            try {
                // first handle the root for the tree
                if (!changes.isEmpty()) {
                    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) changes.elementAt(0);
                    // The new model is installed and the worker waits on the event thread until it
                    // is set, so the node edits below work on the shown model.
                    model = new DefaultTreeModel(rootNode);
                    SwingUtilities.invokeAndWait(() -> {
                        treeFolders.setModel(model);
                    });
                    
                    // Holders for the nodes shared with the event-thread lambdas. aFirstNode
                    // starts at the root, so when the folder is the top entry the root itself gets
                    // selected.
                    AtomicReference<DefaultMutableTreeNode> aCurrentNode = new AtomicReference<>();
                    AtomicReference<DefaultMutableTreeNode> aAddedNode = new AtomicReference<>();
                    AtomicReference<DefaultMutableTreeNode> aFirstNode = new AtomicReference<>(rootNode);
                    
                    int i = 0, j = folders.size();
                    while (i < j) {
                        FileObject uri = (FileObject) folders.elementAt(i);
                        // A folder without a cached listing failed to read; the else branch ends
                        // the walk there.
                        if (cachechildren.containsKey(uri)) {
                            int j2 = i;
                            AtomicBoolean removeNode = new AtomicBoolean(false);
                            
                            SwingUtilities.invokeAndWait(() -> {
                                // on first entry the current node is the root
                                if (j2 == 0) {
                                    // The first path entry is the root node built above.
                                    aCurrentNode.set(rootNode);
                                } else {
                                    // Deeper entries use the node created one level up. If the
                                    // walk found no such node, this level is skipped and no
                                    // children are added for it.
                                    aCurrentNode.set((DefaultMutableTreeNode) currentNodes.get(uri));
                                    
                                    if (aCurrentNode.get() == null) {
                                        removeNode.set(true);
                                        return;
                                    }
                                    // The placeholder child is removed before the real children
                                    // are added.
                                    aCurrentNode.get().removeAllChildren();
                                    model.nodeStructureChanged(aCurrentNode.get());
                                }
                            });
                            
                            if (!removeNode.get()) {
                                FileObject[] list = (FileObject[]) cachechildren.get(uri);
                                Iterator iter = Arrays.asList(list).iterator();
                                while (iter.hasNext()) {
                                    FileObject value = (FileObject) iter.next();
                                    
                                    // only add directories
                                    if (uris.contains(value)) {
                                        // Only children recorded as directories get nodes, and
                                        // each one gets a placeholder child so it can be expanded
                                        // later.
                                        aAddedNode.set(new DefaultMutableTreeNode(DisplayItem.fromFileObject(value)));
                                        aAddedNode.get().add(
                                                new DefaultMutableTreeNode(DisplayItem.fromFileObject(DUMMY_URL)));
                                        SwingUtilities.invokeAndWait(() -> {
                                            aCurrentNode.get().add(aAddedNode.get());
                                            model.nodeStructureChanged(aCurrentNode.get());
                                        });
                                        
                                        currentNodes.put(value, aAddedNode.get());
                                        // The node of the requested folder becomes the one to
                                        // select.
                                        if (value.equals(folder)) {
                                            aFirstNode.set(aAddedNode.get());
                                        }
                                    }
                                }
                                
                                // Each level is expanded when asked and scrolled into view, so the
                                // path opens step by step.
                                SwingUtilities.invokeAndWait(() -> {
                                    TreePath path = new TreePath(aCurrentNode.get().getPath());
                                    if (expand) {
                                        treeFolders.expandPath(path);
                                    }
                                    treeFolders.scrollPathToVisible(path);
                                });
                            }
                        } else {
                            // contents of this folder are not available, stop here
                            aFirstNode.set(null);
                            // With the walk broken off, aFirstNode is null, so neither the
                            // selection nor the table is touched.
                            break;
                        }
                        i++;
                    }
                    
                    if (select) {
                        if (aFirstNode.get() != null) {
                            try {
                                // The controller stops listening while the selection is set, so
                                // the selection change does not start its own table load; it
                                // listens again in the finally block even when setting fails.
                                treeFolders.removeTreeSelectionListener(controller);
                                
                                SwingUtilities.invokeAndWait(() -> {
                                    TreePath path = new TreePath(aFirstNode.get().getPath());
                                    treeFolders.setSelectionPath(path);
                                });
                            } catch (Exception e) {
                                // ignore
                            } finally {
                                treeFolders.addTreeSelectionListener(controller);
                            }
                            
                            // The table is filled from the cached listings without a separate
                            // progress display; it reads the folder from the selection just set.
                            updateFilesTable(cachechildren, false);
                        }
                    }
                } else {
                    // With the tree kept, the existing node is expanded, scrolled to and selected
                    // while the controller still listens, so the controller handles the selection
                    // as a user click.
                    DefaultMutableTreeNode node = findTreeNode(folder);
                    if (node != null) {
                        SwingUtilities.invokeAndWait(() -> {
                            TreePath path = new TreePath(node.getPath());
                            if (expand) {
                                treeFolders.expandPath(path);
                            }
                            treeFolders.scrollPathToVisible(path);
                            treeFolders.setSelectionPath(path);
                        });
                    }
                }
            } catch (Exception e2) {
                // ignore
            } finally {
                // The final step empties the temporary collections, restores the enabled state and
                // the indicators, and shows the first read error in the docking manager's status
                // bar.
                try {
                    folders.removeAllElements();
                    cachechildren.clear();
                    currentNodes.clear();
                    changes.removeAllElements();
                    
                    updateEnabledState();
                    memoryMonitor.getMemoryBar().setIndeterminate(false);
                    ((CardLayout) (panelSize.getLayout())).show(panelSize, "label");
                    memoryMonitor.endCancel();
                    statusBar.showMessage((String) null);
                    contentGetter.setUserObject(null);
                    setCursor(Cursor.getDefaultCursor());
                    
                    if (!(errors.isEmpty())) {
                        tabbedWindow.getDockingManager().getStatusBar().showMessage(
                                (ActionDescriptor) errors.elementAt(0));
                    }
                    errors.removeAllElements();
                } catch (Exception e2) {
                    // ignore
                }
                // The flag is cleared only after the UI has been reset, so the controller and
                // updateButtons that follow see no running update.
                treeUpdateRunning = false;
                controller.updateActiveComponent();
                controller.updateSelectionInfoTable(null);
                updateButtons();
            }
        };
        
        // The flag is set before the worker starts, so a second call that arrives meanwhile
        // returns null at once.
        treeUpdateRunning = true;
        BackgroundWorker worker = BackgroundWorker.createWorker(1, prepare, load, null);
        
        try {
            worker.start();
        } catch (Exception e1) {
            // ignore
        }
        updateButtons();
        
        return worker;
    }
    
    /**
     * Has the folder read anew from the server. Its file system is locked first, as the file tests of
     * VFSUtils do, and the folder's type is read again under that lock, so that the listing that
     * follows finds it.
     * 
     * @param folder
     *            the folder to read anew
     * @throws FileSystemException
     *             if the folder cannot be read
     */
    private static void reread(FileObject folder) throws FileSystemException {
        
        synchronized (folder.getFileSystem()) {
            // Dropping the cached state and reading the type again happen under the same lock, so
            // no other holder of that lock sees the folder in between.
            folder.refresh();
            folder.getType();
        }
    }
    
    /**
     * Shows a file in the table by showing its parent folder and then selecting the file.
     * 
     * @param file
     *            the file to display
     * @param select
     *            <code>true</code> if the file shall be selected
     */
    public void showFile(FileObject file, boolean select) {
        
        // The method waits for background work below, so a call from the event thread moves to a
        // new thread.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                showFile(file, select);
            }, "[commons] VFS Session Tab").start();
            return;
        }
        
        // A failure to get the parent is logged and leaves the parent null.
        FileObject parent = null;
        try {
            parent = file.getParent();
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
        
        // Only an existing regular file is shown; anything else makes the call a no-op.
        if (!((file != null) && (VFSUtils.exists(file, false)) && (VFSUtils.isFile(file, false)))) {
            return;
        }
        
        CommonsCore.logWithPrefix(Level.CONFIG, "showFile() "
                + VFSUtils.getDisplayURIObfuscated(file, null));
        
        // showFolder sets treeUpdateRunning before it returns, so the wait loop below cannot pass
        // before the update has begun. If an update is already running, the request is dropped and
        // the search runs over whatever the table shows.
        showFolder(parent, true, true);
        
        // Looks for the file's row in the table data, selects it if asked, scrolls it into view
        // and stops at the first match; with no match nothing changes.
        Runnable runnable = () -> {
            for (int i = 0; i < filesData.length; i++) {
                if (((DisplayItem) filesData[i][0]).userObject.equals(file)) {
                    if (select) {
                        tableFiles.getSelectionModel().setSelectionInterval(i, i);
                    }
                    Rectangle rect = tableFiles.getCellRect(i, 0, true);
                    tableFiles.scrollRectToVisible(rect);
                    
                    return;
                }
            }
        };
        
        // Polls every 10 ms until both the tree and the table flags are clear. The table load is
        // started inside the tree load's body, so its flag is set before the tree flag is cleared.
        new Thread(() -> {
            
            try {
                while (treeUpdateRunning || tableUpdateRunning) {
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // ignore
            }
            
            SwingUtilities.invokeLater(runnable);
        }, "[commons] VFS Session Tab").start();
    }
    
    /**
     * Returns a <code>BackgroundWorker</code> for updating the child nodes.
     * 
     * @param node
     *            the parent node
     * @return the <code>BackgroundWorker</code> for updating the child nodes
     */
    protected BackgroundWorker createChildNodes(final DefaultMutableTreeNode node) {
        
        // Only whether a node was passed is logged, not its path.
        CommonsCore.logWithPrefix(Level.CONFIG, Utils.getCallingMethod(false) + ": node=" + ((node != null)));
        
        if (node == null) {
            return null;
        }
        
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        
        // Every tree node holds a DisplayItem whose userObject is its folder.
        final FileObject folder = (FileObject) ((DisplayItem) node.getUserObject()).userObject;
        
        // prepare UI
        Runnable prepare = () -> {
            // The panel is disabled and the reading message names the folder, with its credentials
            // removed.
            try {
                deactivatePanel();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                memoryMonitor.resetCancel();
                memoryMonitor.getMemoryBar().setIndeterminate(true);
                ((CardLayout) (panelSize.getLayout())).show(panelSize, "progress");
                
                String message =
                        CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "MSG_READING", new String[]{
                                "(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(folder, vfsConn)});
                statusBar.showMessage(message);
                contentGetter.setUserObject(null);
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        };
        
        // load directory contents
        final Vector files = new Vector(0);
        // Holds the folder's child directories; only these become child nodes.
        final Vector uris = new Vector(0);
        Runnable load = () -> {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // update the child nodes, wait for availability of files table contents
                try {
                    // Waits for a running table load, so currentChildren is final when the folder
                    // being expanded is the one in the table.
                    while (tableUpdateRunning) {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    // ignore
                }
                
                FileObject[] contents = null;
                // When the table already lists this folder, its raw listing is prepared and reused
                // instead of asking the server again.
                if ((currentDir != null) && currentDir.equals(folder) && (currentChildren != null)) {
                    // the cached listing is filtered as a fresh one is below
                    FileObject[] cached = FileUtils.prepareListing(currentChildren, false);
                    files.addElement(cached);
                    
                    Arrays.stream(cached).forEach((child) -> {
                        
                        if (Boolean.TRUE.equals(VFSUtils.isDirectory(child, false))) {
                            uris.add(child);
                        }
                    });
                    
                    CommonsCore.logWithPrefix(Level.CONFIG, "Recycled directory contents for "
                            + VFSUtils.getDisplayURIWithoutCredentials(folder, null)
                            + " (createChildNodes)");
                } else {
                    CommonsCore.logWithPrefix(
                            Level.CONFIG,
                            "Reading directory " + VFSUtils.getDisplayURIWithoutCredentials(folder, null));
                    // get contents of the current directory, as the server has them now
                    reread(folder);
                    // A null listing becomes an empty array, so a folder that cannot be listed
                    // ends up with no children instead of an exception.
                    contents = VFSUtils.getChildren(folder);
                    if (contents == null) {
                        contents = FileObject.EMPTY_ARRAY;
                    }
                    
                    List<FileObject> entries = Arrays.asList(FileUtils.prepareListing(contents, false));
                    files.addElement(entries.toArray(new FileObject[0]));
                    
                    entries.stream().forEach((child) -> {
                        
                        if (Boolean.TRUE.equals(VFSUtils.isDirectory(child, false))) {
                            uris.add(child);
                        }
                    });
                }
                
                try {
                    if (files.isEmpty()) {
                        String message =
                                CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "MSG_READ_ERROR",
                                        new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIWithoutCredentials(
                                                folder, vfsConn)});
                        statusBar.showMessage(message);
                        contentGetter.setUserObject(null);
                    } else {
                        // clear nodes before adding the new ones
                        DefaultMutableTreeNode dummyNode = controller.getDummyChild(node);
                        // Children are pruned only when the controller finds a placeholder child
                        // under the node, and the listed folders are then added.
                        if (dummyNode != null) {
                            GuiUtils.pruneNodes(node);
                        }
                        
                        contents = ((FileObject[]) files.elementAt(0));
                        FileObject current = null;
                        for (int i = 0, j = contents.length; i < j; i++) {
                            current = contents[i];
                            
                            // only add directories
                            if (uris.contains(current)) {
                                // Each new folder node gets a placeholder child, and both are
                                // attached on the event thread while the worker waits.
                                final FileObject value = current;
                                final DefaultMutableTreeNode newNode =
                                        new javax.swing.tree.DefaultMutableTreeNode(DisplayItem.fromFileObject(value));
                                final DefaultMutableTreeNode parentNode = node;
                                final DefaultMutableTreeNode subNode =
                                        new javax.swing.tree.DefaultMutableTreeNode(
                                                DisplayItem.fromFileObject(DUMMY_URL));
                                SwingUtilities.invokeAndWait(() -> {
                                    parentNode.add(newNode);
                                    newNode.add(subNode);
                                });
                            }
                        }
                        
                        // Enqueue to dispatch event thread
                        SwingUtilities.invokeAndWait(() -> {
                            // One structure change event after all additions makes the tree redraw
                            // the node's children once.
                            model.nodeStructureChanged(node);
                        });
                    }
                } catch (Exception e2) {
                    CommonsCore.logException(e2);
                }
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        };
        
        // reset the UI after loading has finished
        Runnable finish = () -> {
            // Mirrors showFolder's final step: restores the panel state and indicators, clears the
            // tree flag, then updates the controller and the buttons.
            try {
                updateEnabledState();
                memoryMonitor.getMemoryBar().setIndeterminate(false);
                ((CardLayout) (panelSize.getLayout())).show(panelSize, "label");
                memoryMonitor.endCancel();
                statusBar.showMessage((String) null);
                contentGetter.setUserObject(null);
                setCursor(Cursor.getDefaultCursor());
            } catch (Exception e) {
                // ignore
            }
            
            treeUpdateRunning = false;
            controller.updateActiveComponent();
            controller.updateSelectionInfoTable(null);
            updateButtons();
        };
        
        // The tree flag is set before the worker starts, so showFolder and further expansions
        // return early until the final step runs.
        treeUpdateRunning = true;
        BackgroundWorker worker =
                BackgroundWorker.createWorker(1, prepare, 250, load, finish);
        
        try {
            worker.start();
        } catch (Exception e1) {
            // ignore
        }
        updateButtons();
        
        return worker;
    }
    
    /**
     * Adds a <code>FileHandler</code> to this instance.
     * 
     * @param handler
     *            the <code>FileHandler</code> to add
     */
    public void addFileHandler(FileHandler handler) {
        
        // Duplicate handlers, compared with equals, are ignored.
        if (!fileHandlers.contains(handler)) {
            fileHandlers.addElement(handler);
        }
    }
    
    /**
     * Removes a <code>FileHandler</code> from this instance.
     * 
     * @param handler
     *            the <code>FileHandler</code> to remove
     */
    public void removeFileHandler(FileHandler handler) {
        
        fileHandlers.removeElement(handler);
    }
    
    /**
     * Returns a reference to the internal <code>Vector</code> of <code>FileHandler</code>s.
     * 
     * @return a reference to the internal <code>Vector</code> of <code>FileHandler</code>s
     */
    public Vector getFileHandlers() {
        
        // The live list is returned, so changes by the caller affect this tab directly.
        return fileHandlers;
    }
    
    /**
     * Copies the URIs of the current selection to the clipboard.
     */
    protected void copyURLs() {
        
        try {
            
            // The active view decides whether folders or files are copied.
            FileObject[] objects = null;
            if (activeComponent == treeFolders) {
                objects = getSelectedFolders();
            } else if (activeComponent == tableFiles) {
                objects = getSelectedFiles();
            }
            
            GuiUtils.copyFileObjectsToClipboard(objects);
            
            // Success is reported in the docking manager's status bar, and only when there is a
            // manager.
            if (tabbedWindow.getDockingManager() != null) {
                String copiedMessage = CommonsCore.getText(VFSSessionTab.class, "COPIED_SELECTION");
                tabbedWindow.getDockingManager().getStatusBar().showMessage(copiedMessage, MessageLabel.informationIcon,
                        5000);
            }
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }
    
    /**
     * Pastes file entries from the clipboard to the current selection.
     * 
     * @param move
     *            <code>true</code> if data shall be moved instead of copied
     */
    protected void pasteEntries(boolean move) {
        
        pasteEntries(null, null, move);
    }
    
    /**
     * Pastes file entries from the clipboard to the current selection, or dropped entries into the
     * folder they were dropped on.
     * 
     * @param dropped
     *            the dropped entries, or <code>null</code> for the clipboard's
     * @param dropTarget
     *            the folder dropped on, or <code>null</code> for the selected folders
     * @param move
     *            <code>true</code> if data shall be moved instead of copied
     */
    protected void pasteEntries(List dropped, FileObject dropTarget, boolean move) {
        
        // Checking entries and targets reaches the server, so an event-thread call moves to a new
        // thread and returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                pasteEntries(dropped, dropTarget, move);
            }, "[commons] VFS Session Tab").start();
            return;
        }
        
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        
        // check available formats
        if (dropped == null && !(GuiUtils.hasClipboardData(clipboard))) {
            // The clipboard checks apply only to a paste; a drop arrives with its entries already
            // read.
            displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_EMPTY"));
            return;
        }
        
        // check if URI list or file list is available
        if (dropped == null && !(clipboard.isDataFlavorAvailable(GuiUtils.uriListFlavor)
                || clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor))) {
            displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_NO_ENTRIES"));
            return;
        }
        
        try {
            Object obj = dropped;
            // A URI list is preferred over a plain file list when both flavors are offered.
            if (dropped == null && clipboard.isDataFlavorAvailable(GuiUtils.uriListFlavor)) {
                obj = clipboard.getData(GuiUtils.uriListFlavor);
            } else if (dropped == null) {
                obj = clipboard.getData(DataFlavor.javaFileListFlavor);
            }
            
            // Only a list from either flavor is pasted; any other result falls through to the
            // unknown error message.
            if (obj instanceof List) {
                
                // An empty list is reported and nothing is pasted.
                List list = (List) obj;
                if (list.isEmpty()) {
                    displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_EMPTY_LIST"));
                    return;
                }
                
                // check if all entries are available and readable
                int index = 0;
                Object[] data = new Object[list.size()];
                File file = null;
                FileObject entry = null;
                for (Object object : list) {
                    
                    if (object instanceof File) {
                        
                        file = (File) object;
                        // Local files must exist and be readable, and for a move also writable,
                        // since the source is removed afterwards.
                        if (!(file.exists() && file.canRead() && (!move || file.canWrite()))) {
                            displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_INVALID_ENTRY"));
                            return;
                        }
                        data[index] = file;
                    } else if (object instanceof FileObject) {
                        
                        entry = (FileObject) object;
                        // Remote entries pass the same tests as local files, made through
                        // VFSUtils.
                        if (!(VFSUtils.exists(entry, false) && VFSUtils.canRead(entry, false) && (!move || VFSUtils
                                .canWrite(entry, false)))) {
                            displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_INVALID_ENTRY"));
                            return;
                        }
                        data[index] = entry;
                    } else {
                        // Any other element type aborts the whole paste, even when the earlier
                        // elements were valid.
                        displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_INVALID_DATA"));
                        return;
                    }
                    index++;
                }
                
                // get target(s)
                FileObject[] targets = null;
                // Target precedence: the drop folder, else the selected tree folders, else the
                // selected table entries.
                if (dropTarget != null) {
                    targets = new FileObject[]{dropTarget};
                } else if (activeComponent == treeFolders) {
                    targets = getSelectedFolders();
                } else if (activeComponent == tableFiles) {
                    targets = getSelectedFiles();
                }
                if ((targets == null) || (targets.length == 0)) {
                    displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_NO_TARGETS"));
                    return;
                }
                if (move) {
                    // A move accepts exactly one target folder; two or more are refused.
                    if (targets.length >= 2) {
                        displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "MOVE_TOO_MANY_TARGETS"));
                        return;
                    }
                }
                
                // check all targets
                for (FileObject target : targets) {
                    // Every target must exist and be a writable directory, so a table selection
                    // that includes a file fails here.
                    if (!(target.exists() && VFSUtils.isDirectory(target, false) && VFSUtils.canWrite(target,
                            false))) {
                        displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_INVALID_TARGET"));
                        return;
                    }
                }
                
                // create task to paste data
                Icon icon = getIcon();
                // Conflicts are asked about, and the task dialog's help ID is read from the core
                // cache.
                int overwrite = FileSystemCopier.OVERWRITE_ASK;
                String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_PASTE");
                final BackgroundTask backgroundTask =
                        FileSystemCopier.createBackgroundTask(data, icon, targets, tabbedWindow, overwrite, helpID, true,
                                vfsConn, move);
                // Final copy of the targets for the completion listener.
                final FileObject[] pasteTargets = targets;
                
                backgroundTask.addListener((source) -> {
                    
                    try {
                        // task finished
                        if (backgroundTask.getStatus() == BackgroundTask.COMPLETED) {
                            
                            // For a copy to one folder of the tree, only that node is reset to a
                            // placeholder and the table is reloaded; moves, several targets or a
                            // folder shown only in the table refresh this tab and all other tabs.
                            if ((pasteTargets.length == 1) && !move && (findTreeNode(pasteTargets[0]) != null)) {
                                // Scroll positions are saved so the table reload below can restore
                                // them.
                                valueScrollBarV =
                                        scrollPaneTable.getVerticalScrollBar().getValue();
                                valueScrollBarH =
                                        scrollPaneTable.getHorizontalScrollBar().getValue();
                                
                                AtomicReference<DefaultMutableTreeNode> node = new AtomicReference<>();
                                AtomicReference<TreePath> path = new AtomicReference<>();
                                AtomicBoolean expanded = new AtomicBoolean();
                                // On the event thread the target's node is found, its expanded
                                // state remembered, and its children reset to a placeholder.
                                SwingUtilities.invokeAndWait(() -> {
                                    node.set(findTreeNode(pasteTargets[0]));
                                    path.set(new TreePath(node.get().getPath()));
                                    expanded.set(treeFolders.isExpanded(path.get()));
                                    GuiUtils.resetNode(treeFolders, model, node.get(), DisplayItem.fromFileObject(DUMMY_URL));
                                });
                                // Clearing currentDir makes the table reload the selected folder,
                                // which is not necessarily the paste target.
                                currentDir = null;
                                updateFilesTable(null, false);
                                
                                SwingUtilities.invokeAndWait(() -> {
                                    // A collapsed target is expanded, which reads its children
                                    // anew; an already expanded one has its children recreated
                                    // directly with createChildNodes.
                                    if (!(expanded.get())) {
                                        treeFolders.expandPath(path.get());
                                    } else {
                                        createChildNodes(node.get());
                                    }
                                });
                            } else {
                                // This tab is refreshed first, then every other tab in the same
                                // window, because they may show the changed folders.
                                refresh();
                                
                                // refresh other tabs
                                VFSSessionWindow sessionWindow = (VFSSessionWindow) tabbedWindow;
                                if (sessionWindow != null) {
                                    try {
                                        for (TabbedWindowTab tab : sessionWindow.getAllTabs()) {
                                            if (tab != this) {
                                                tab.refresh();
                                            }
                                        }
                                    } catch (Exception e) {
                                        CommonsCore.logException(e);
                                    }
                                }
                            }
                            
                            // refresh local file system window if open
                            DockingManager dockingManager = DockingUtils.findDockingManager(this);
                            // The first local file system window, if one is open, is refreshed as
                            // well, since a copy may have touched local files.
                            DockingWindow[] windows = dockingManager.findWindows(FileSystemWindow.class);
                            FileSystemWindow fsWindow =
                                    (windows.length >= 1) ? (FileSystemWindow) windows[0] : null;
                            if (fsWindow != null) {
                                fsWindow.refresh();
                            }
                        }
                    } catch (Exception e) {
                        CommonsCore.logException(e);
                    }
                });
                
                // The task runs under the docking manager. The return keeps the started paste from
                // falling through to the unknown error message.
                tabbedWindow.getDockingManager().startBackgroundTask(backgroundTask, icon, null, null);
                
                return;
            }
            
        } catch (Exception e) {
            // ignore
        }
        
        // Reached when the data is not a list or when any step above threw.
        displayStatusMessage(CommonsCore.getText(VFSSessionTab.class, "PASTE_UNKNOWN_ERROR"));
    }
    
    private void displayStatusMessage(String message) {
        
        // Warnings go to the docking manager's status bar and are dropped when there is no
        // manager.
        if (tabbedWindow.getDockingManager() != null) {
            tabbedWindow.getDockingManager().getStatusBar().showMessage(message, MessageLabel.warningIcon, 5000);
        }
    }
    
    /**
     * Sets the search options.
     * 
     * @param searchOptions
     *            the search options
     */
    public void setSearchOptions(FileSearchOptionsView searchOptions) {
        
        this.searchOptions = searchOptions;
        // A null view is logged and leaves the tab without search options; updateButtons then
        // keeps search disabled.
        if (this.searchOptions == null) {
            CommonsCore.logException(new Throwable("Search options for VFSSessionTab is null!"));
            return;
        }
        
        FileSearchOptionsPanel options = this.searchOptions.getOptionsPanel();
        // Each change in the options rechecks the search pattern and the buttons on the event
        // thread.
        options.addActionListener((event) -> {
            SwingUtilities.invokeLater(() -> {
                controller.checkPattern(false);
                updateButtons();
            });
        });
        JButton searchButton = options.getSearchButton();
        // The options panel's search button takes the toolbar button's action command, so the
        // controller handles both the same way.
        searchButton.setActionCommand(buttonSearch_I18N.getActionCommand());
        searchButton.addActionListener(controller);
    }
    
    /**
     * Sets the find window.
     * 
     * @param resultsWindow
     *            the find window
     */
    public void setFindWindow(FindWindow resultsWindow) {
        
        this.resultsWindow = resultsWindow;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.config2.ConfigurableUnit#configureUnit(java.lang.String,
     * com.lf.commons.config.Configuration)
     */
    @Override
    public void configureUnit(String unitName, Configuration config) {
        
        // Split pane, table layout and both combo box indices are restored under this unit's keys,
        // the same keys storeUnit writes.
        ComponentStateUtils.restoreSplitPane(unitName, config, splitPane, "splitPane");
        ComponentStateUtils.restoreTable(unitName, config, tableFiles, "tableFiles");
        ComponentStateUtils.restoreComboBoxIndex(unitName, config, pathField.getComboBox(), "pathField");
        ComponentStateUtils.restoreComboBoxIndex(unitName, config, searchField.getComboBox(), "searchField");
        
        // The path listener is added only after the path index has been restored, so the restore
        // itself does not trigger it.
        pathField.addDocumentListener(new PathFieldDocumentListener(this));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.config2.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.config.Configuration)
     */
    @Override
    public void storeUnit(String unitName, Configuration config) {
        
        ComponentStateUtils.saveSplitPane(unitName, config, splitPane, "splitPane");
        ComponentStateUtils.saveTable(unitName, config, tableFiles, "tableFiles");
        ComponentStateUtils.saveComboBoxIndex(unitName, config, pathField.getComboBox(), "pathField");
        ComponentStateUtils.saveComboBoxIndex(unitName, config, searchField.getComboBox(), "searchField");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.config2.ConfigurableUnit#unitRegistered(com.lf.commons.config2.Workspace, java.lang.String)
     */
    @Override
    public void unitRegistered(Workspace workspace, String unitName) {
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lf.commons.config2.ConfigurableUnit#unitUnregistered(com.lf.commons.config2.Workspace,
     * java.lang.String)
     */
    @Override
    public void unitUnregistered(Workspace workspace, String unitName) {
        
    }
    
    /**
     * Adds a <code>TabListener</code> to get notifications about changes in the tabs of this instance.
     * 
     * @param listener
     *            the <code>TabListener</code>
     */
    public void addTabListener(TabListener listener) {
        
        // Duplicate listeners, compared with equals, are ignored.
        if (!tabListeners.contains(listener)) {
            tabListeners.addElement(listener);
        }
    }
    
    /**
     * Removes a <code>TabListener</code> to stop getting notifications about changes in the tabs of this instance.
     * 
     * @param listener
     *            the <code>TabListener</code>
     */
    public void removeTabListener(TabListener listener) {
        
        tabListeners.remove(listener);
    }
    
    /**
     * Sets the Help ID.
     * 
     * @param helpID
     *            the Help ID
     */
    public void setHelpID(String helpID) {
        
        this.helpID = helpID;
    }
    
    /**
     * Searches for a file system box window and shows the specified entry there.
     * 
     * @param uri1
     *            the URI to show
     * @param dockingManager
     *            the encapsulating instance
     */
    public static void searchWindowAndShowEntry(FileObject uri1, DockingManager dockingManager) {
        
        // Does nothing when the manager has no VFS session window.
        VFSSessionWindow window = DockingUtils.getVFSSessionWindow(dockingManager);
        if (window == null) {
            return;
        }
        
        // check whether connection to show a file for is already available
        final VFSConnection conn1 =
                VFSLibSettings.getManagerNetwork().getBestConnection(String.valueOf(uri1));
        // The connection is found from the string form of the URI, and its tab is then looked up
        // in the window.
        VFSSessionTab tab1 = (conn1 != null) ? window.findVFSSessionTab(conn1) : null;
        
        // Without a tab for the connection, or when the tab is marked disconnected, a warning is
        // shown and nothing opens.
        if ((tab1 == null) || (!tab1.isConnected())) {
            String message = CommonsCore.getText(VFSSessionTab.class, "MISSING_SESSION");
            dockingManager.getStatusBar().showMessage(message, MessageLabel.warningIcon, 15000);
        } else {
            final VFSSessionWindow window1 = window;
            final FileObject uri2 = uri1;
            final VFSSessionTab tab2 = tab1;
            // A new thread shows the window, selects the tab, and then opens a folder in the tree
            // or a file in its parent's listing.
            new Thread(() -> {
                
                dockingManager.showWindow(window1, true);
                tab2.getTabbedWindow().setSelectedTab(tab2);
                
                if (VFSUtils.isDirectory(uri2, false)) {
                    tab2.showFolder(uri2, true, true);
                } else {
                    tab2.showFile(uri2, true);
                }
            }).start();
        }
    }
    
    public static void searchWindowAndShowEntry(VFSURI uri1, DockingManager dockingManager) {
        
        VFSSessionWindow window = DockingUtils.getVFSSessionWindow(dockingManager);
        if (window == null) {
            return;
        }
        
        // check whether connection to show a file for is already available
        final VFSConnection conn1 =
                VFSLibSettings.getManagerNetwork().getBestConnection(String.valueOf(uri1));
        // Same lookup as the FileObject variant, keyed by the URI's string form.
        VFSSessionTab tab1 = (conn1 != null) ? window.findVFSSessionTab(conn1) : null;
        
        if ((tab1 == null) || (!tab1.isConnected())) {
            String message = CommonsCore.getText(VFSSessionTab.class, "MISSING_SESSION");
            dockingManager.getStatusBar().showMessage(message, MessageLabel.warningIcon, 15000);
        } else {
            final VFSSessionWindow window1 = window;
            final VFSURI uri2 = uri1;
            final VFSSessionTab tab2 = tab1;
            new Thread(() -> {
                
                dockingManager.showWindow(window1, true);
                tab2.getTabbedWindow().setSelectedTab(tab2);
                
                try {
                    // The URI is resolved inside the thread through the network manager and the
                    // connection found above; a failure is only logged.
                    FileObject uri =
                            VFSLibSettings.getManagerNetwork().resolveFile(String.valueOf(uri2), conn1);
                    if (VFSUtils.isDirectory(uri, false)) {
                        tab2.showFolder(uri, true, true);
                    } else {
                        tab2.showFile(uri, true);
                    }
                } catch (Exception e) {
                    CommonsCore.logException(e);
                }
            }).start();
        }
    }
    
    /**
     * Sets the drag enabled state of the tree and the table.
     * 
     * @param dragEnabled
     *            the drag enabled state set for the tree and the table
     */
    public void setDragEnabled(boolean dragEnabled) {
        
        // The flag is stored as well, because the transfer handler checks it before it offers or
        // creates a drag.
        this.dragEnabled = dragEnabled;
        treeFolders.setDragEnabled(dragEnabled);
        tableFiles.setDragEnabled(dragEnabled);
    }
    
    /**
     * Returns the VFS connection assigned to this instance.
     * 
     * @return the VFS connection assigned to this instance
     */
    public com.lf.vfslib.net.VFSConnection getVFSConnection() {
        
        return vfsConn;
    }
    
    /**
     * Checks if the VFS connection is connected and updates the window tab button accordingly.
     * 
     * @return the <code>Thread</code> checking the connection
     */
    public Thread checkConnection() {
        
        final DockingManager dockingManager = tabbedWindow.getDockingManager();
        
        // return immediately if VFS connection is empty
        if (vfsConn == null) {
            // A tab without a connection is marked disconnected at once and no thread is started.
            checkConnected = false;
            dockingManager.updateActionDelegate(tabbedWindow);
            
            return null;
        }
        
        // The connection is queried on a new thread, because isConnected may contact the server.
        Thread result = new Thread(() -> {
            boolean connected = !forceDisconnect;
            if (!SwingUtilities.isEventDispatchThread()) {
                connected = ((vfsConn != null) && (vfsConn.isConnected()) && (!forceDisconnect));
            } else {
                CommonsCore.logException(new Throwable("Do not check connection from EDT!"));
            }
            
            // update button states if connection state has changed
            if (checkConnected && !connected) {
                // A live-to-dead change marks the tab disconnected, updates the actions and
                // refreshes the tab; since checkConnected is false, the refresh disables the
                // panel.
                checkConnected = connected;
                dockingManager.updateActionDelegate(tabbedWindow);
                
                refresh();
                CommonsCore.logMessage(Level.WARNING, "Detected dead peer " + vfsConn.getName("?"));
                return;
            } else if (!checkConnected && connected) {
                // A dead-to-live change only updates the actions; checkConnected stays false, so
                // the tab stays marked disconnected until connect runs.
                dockingManager.updateActionDelegate(tabbedWindow);
                return;
            }
            // Reached when the state did not change, so the assignment keeps the same value.
            checkConnected = connected;
        }, "[commons] VFS Session Tab");
        result.start();
        
        return result;
    }
    
    /**
     * Reconnects a VFS connection to the current server.
     * 
     * @param forceDialog
     *            if {@code true} a dialog will be shown before the connection attempt
     */
    public void reconnect(boolean forceDialog) {
        
        if (vfsConn == null) {
            return;
        }
        
        // search for open window
        DockingManager dockingManager = DockingUtils.findDockingManager(this);
        // Only the first VFS session window is used; without one, reconnect does nothing.
        DockingWindow[] windows = dockingManager.findWindows(VFSSessionWindow.class);
        VFSSessionWindow window =
                (windows.length >= 1) ? (VFSSessionWindow) windows[0] : null;
        
        if (window == null) {
            return;
        }
        
        // The dialog appears when asked for or when the connection is set to show it before
        // connecting.
        if (forceDialog || vfsConn.getDisplayBefore(false)) {
            
            // query VFS connection with dialog
            VFSConnectionDialog dialog = window.getController().editConnections(vfsConn, null, true);
            // Cancel ends the reconnect without connecting.
            if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_CANCEL) {
                // Cancel ends the reconnect without connecting.
                return;
            }
            
            // take the edited connection
            VFSConnection newConn = null;
            // The edited connection is picked by matching ID and cloned. A clone failure leaves it
            // null and nothing is connected.
            VFSConnection[] conns = dialog.getSelectedConnections();
            if ((conns != null) && (conns.length >= 1)) {
                for (VFSConnection element : conns) {
                    if (element.getID("").equals(vfsConn.getID(" "))) {
                        try {
                            newConn = element.clone();
                        } catch (Exception e) {
                            // ignore
                        }
                        break;
                    }
                }
            }
            if (newConn != null) {
                
                // connect with the edited connection
                String tabTitle =
                        newConn.getName(CommonsCore.getText(SessionCreatorTask.class, "UNKNOWN_CONNECTION"));
                // The tab takes the edited connection's name, with a fallback text, and its
                // display URI.
                String tabTooltip = newConn.getDisplayURI();
                
                // The panel is enabled first; connect with progress then disables it again until
                // the tree is loaded.
                activatePanel();
                connect(newConn, tabTitle, tabTooltip, true);
            }
        } else {
            // The current connection is reused, and the null title and tooltip keep the current
            // tab texts.
            connect(vfsConn, null, null, true);
        }
    }
    
    /**
     * Disconnects the assigned VFS connection.
     */
    public void disconnect() {
        
        if (vfsConn == null) {
            return;
        }
        
        // The connection state is cleared before anything else, so concurrent button and action
        // updates already see the tab as disconnected.
        checkConnected = false;
        DockingManager dockingManager = tabbedWindow.getDockingManager();
        
        // update actions if VFS connection is empty
        if (vfsConn == null) {
            dockingManager.updateActionDelegate(tabbedWindow);
        }
        
        // stop connection check and deactivate panel
        forceDisconnect = true;
        // Disabling the panel also re-evaluates the keep-alive task, which is removed when no
        // other tab uses the connection.
        deactivatePanel();
    }
    
    /**
     * Deactivates all components in this panel.
     */
    public void deactivatePanel() {
        
        // A pending double-click skips exactly one deactivation and clears the flag.
        if (treeDoubleClicked) {
            treeDoubleClicked = false;
            return;
        }
        
        // The focus owner is remembered because disabling the components moves the focus away.
        if (treeFolders.hasFocus()) {
            previousFocus = treeFolders;
        } else if (tableFiles.hasFocus()) {
            previousFocus = tableFiles;
        }
        
        CommonsCore.logWithPrefix(Level.CONFIG, "Network session tab deactivated");
        
        activated = false;
        
        // Every descendant of the panel is collected and disabled.
        Vector components = new Vector(0);
        for (int i = 0, j = getComponentCount(); i < j; i++) {
            GuiUtils.collectComponents(getComponent(i), components, null);
        }
        for (Iterator iter = components.iterator(); iter.hasNext();) {
            ((Component) iter.next()).setEnabled(false);
        }
        
        // The status bar is enabled again so messages and its copy popup keep working on a
        // disabled tab.
        GuiUtils.setEnabledRecursive(statusBar, true);
        
        updateButtons();
        // With activated now false, the keep-alive check takes its removal path.
        checkKeepAlive();
        
        if (tabbedWindow != null) {
            DockingManager dockingManager = tabbedWindow.getDockingManager();
            if (dockingManager != null) {
                dockingManager.updateActionDelegate(tabbedWindow);
            }
        }
        
        // The remembered view gets the focus back after everything has been disabled.
        if (previousFocus == treeFolders) {
            treeFolders.requestFocus();
        } else if (previousFocus == tableFiles) {
            tableFiles.requestFocus();
        }
    }
    
    /**
     * Activates all components in this panel.
     */
    public void activatePanel() {
        
        CommonsCore.logWithPrefix(Level.CONFIG, "Network session tab activated");
        
        // The flag is set before the components are enabled, so isActivated already reports true
        // to updateButtons.
        activated = true;
        
        Vector components = new Vector(0);
        for (int i = 0, j = getComponentCount(); i < j; i++) {
            GuiUtils.collectComponents(getComponent(i), components, null);
        }
        // Everything is enabled first and updateButtons then disables what the selection does not
        // allow. Called on the event thread, updateButtons moves to another thread, so those
        // refined states arrive a little later.
        for (Iterator iter = components.iterator(); iter.hasNext();) {
            ((Component) iter.next()).setEnabled(true);
        }
        
        updateButtons();
        checkKeepAlive();
        
        if (tabbedWindow != null) {
            DockingManager dockingManager = tabbedWindow.getDockingManager();
            if (dockingManager != null) {
                dockingManager.updateActionDelegate(tabbedWindow);
            }
        }
    }
    
    /**
     * Checks whether the panel is active.
     * 
     * @return the activation state of the panel
     */
    public boolean isActivated() {
        
        return activated;
    }
    
    /**
     * Checks if the connection needs to be kept alive.
     */
    protected void checkKeepAlive() {
        
        VFSSessionWindow window = (VFSSessionWindow) tabbedWindow;
        
        // Needs both a connection and a session window; otherwise no task is added or removed.
        if ((vfsConn == null) || (window == null)) {
            return;
        }
        
        String id = vfsConn.getID(null);
        // Tasks are keyed by the connection ID, so tabs sharing a connection share one task.
        boolean available = window.taskManager.hasTask(id);
        
        // create keep alive task if required, otherwise remove it
        if (isActivated() && vfsConn.getKeepAlive(false)) {
            
            // An existing task is kept as it is, so settings changed later do not reach it until
            // it is removed and added again.
            if (!available) {
                
                // check whether ping or resolving is to be used for keep alive task
                Runnable action = null;
                String description = null;
                // Either the connection's host is pinged or its URI is resolved through its file
                // system manager, depending on the connection's ping setting, which defaults to
                // ping.
                if (vfsConn.getKeepAlivePing(true)) {
                    action = ConnectionProbeTask.createPingTask(vfsConn.getURIHost(), 1000);
                    description = CommonsCore.getText(getClass(), "DESCRIPTION_PING");
                } else {
                    action =
                            ConnectionProbeTask.createResolveTask(vfsConn.getFileSystemManager(), vfsConn.getURI(),
                                    vfsConn.getDisplayURI());
                    description = CommonsCore.getText(getClass(), "DESCRIPTION_RESOLVE");
                }
                
                // get the number of seconds between consecutive calls to the runnable action
                int delay = vfsConn.getKeepAliveSeconds(30);
                
                // create the keep alive task
                String name = "Keep Alive Task " + vfsConn.getName("");
                // The description gets the connection name appended in parentheses.
                description += " (" + vfsConn.getName("") + ")";
                // The job repeats the probe with the connection's keep-alive delay, which is 30
                // when the connection sets none.
                ScheduledJob task =
                        new ScheduledJob(action, description, name, delay, 1, false);
                window.taskManager.addTask(id, task);
            }
            
        } else {
            
            // remove keep alive task if no other tab uses the connection
            if (window.getActiveVFSConnections(id).length == 0) {
                // Removed only when no tab in the window still has this connection active.
                window.taskManager.removeTask(id);
            }
        }
    }
    
    /**
     * Checks the state of the VFS connection.
     * 
     * @return the VFS connection state
     */
    public boolean isConnected() {
        
        return checkConnected;
    }
    
    /**
     * Finds the DefaultMutableTreeNode for the given uri.
     * 
     * @param uri
     *            the uri to search
     * @return the tree node if found or <code>null</code>
     */
    protected DefaultMutableTreeNode findTreeNode(FileObject uri) {
        
        // Flattens the whole tree and compares each node's FileObject with equals, so the cost
        // grows with every node the tree holds.
        Vector vector = new Vector(0);
        
        try {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            if (root != null) {
                GuiUtils.collectNodes(vector, root);
            } else {
                // An empty tree finds nothing.
                return null;
            }
            
            Iterator iter = vector.iterator();
            while (iter.hasNext()) {
                DefaultMutableTreeNode element = (DefaultMutableTreeNode) iter.next();
                if (((FileObject) ((DisplayItem) element.getUserObject()).userObject).equals(uri)) {
                    return element;
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure while walking the nodes is logged and counts as not found.
            CommonsCore.logException(e);
            return null;
        } finally {
            vector.removeAllElements();
        }
    }
    
    /**
     * Shows the contents of the currently selected directory in the files table. If a table update is already running,
     * this method returns <code>null</code>.
     * 
     * @param cachedChildren
     *            the TreeMap containing cached children
     * @param showProgressOnStatusBar
     *            <code>true</code> if a progress shall be shown in the status bar
     * @return the started BackgroundWorker if a progress is shown, otherwise <code>null</code>
     */
    protected BackgroundWorker updateFilesTable(final TreeMap cachedChildren, final boolean showProgressOnStatusBar) {
        
        CommonsCore.logWithPrefix(Level.CONFIG, Utils.getCallingMethod(false) + ": cachechildren="
                + ((cachedChildren != null)) + ", entertainment=" + showProgressOnStatusBar);
        
        // A call made while the table loads is dropped and returns null.
        if (tableUpdateRunning) {
            return null;
        }
        
        // check if the contents of the current directory need to be displayed
        TreePath[] paths = treeFolders.getSelectionPaths();
        FileObject uri = null;
        // Only a single selected folder is listed; no selection or several folders leave the
        // target null, which empties the table.
        if ((paths != null) && (paths.length == 1)) {
            uri = (FileObject) ((DisplayItem) ((DefaultMutableTreeNode) paths[0]
                    .getLastPathComponent()).getUserObject()).userObject;
        }
        final FileObject uri2 = uri;
        // The same folder as before only updates the selection info. This also covers both values
        // being null, so callers clear currentDir to force a reload.
        if (Utils.nullSafeEquals(uri2, currentDir)) {
            controller.updateSelectionInfoTree(null);
            return null;
        }
        // A selected placeholder node is ignored.
        if (Utils.nullSafeEquals(uri2, DUMMY_URL)) {
            return null;
        }
        
        // remember the dir to display in the table
        currentDir = uri2;
        // The old raw listing is discarded at once, so createChildNodes cannot reuse a listing of
        // another folder.
        currentChildren = null;
        if (uri2 == null) {
            // The table is emptied on the event thread without setting the table flag.
            Runnable runnable = () -> {
                filesData = new Object[0][filesColumns.length];
                ((AbstractTableModel) tableFiles.getModel()).fireTableDataChanged();
                tableFiles.invalidate();
                tableFiles.repaint();
                
                return;
            };
            SwingUtilities.invokeLater(runnable);
            
            return null;
        }
        
        // create vector to store result
        final Vector changes = new Vector(0);
        
        // Progress mode uses the tab's memory monitor bar, like the tree workers.
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        
        // prepare the tab
        Runnable prepare = () -> {
            // Progress mode disables the panel and shows the indicators; in every mode the old
            // rows are cleared first.
            try {
                // reset tab etc. if necessary
                if (showProgressOnStatusBar) {
                    deactivatePanel();
                    
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate(true);
                    ((CardLayout) (panelSize.getLayout())).show(panelSize, "progress");
                    
                    String message =
                            CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "MSG_READING",
                                    new String[]{"(%dir%)"},
                                    new String[]{VFSUtils.getDisplayURIWithoutCredentials(uri2, vfsConn)});
                    statusBar.showMessage(message);
                    contentGetter.setUserObject(null);
                }
                
                filesData = new Object[0][filesColumns.length];
                ((AbstractTableModel) tableFiles.getModel()).fireTableDataChanged();
                tableFiles.invalidate();
                tableFiles.repaint();
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        };
        
        // get contents of current directory
        Runnable load = () -> {
            
            try {
                // get the contents of the directory
                FileObject[] list = null;
                // The wait cursor is set again at the start of the load.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // get parent
                FileObject parent = uri2.getParent();
                
                // The listing cached by showFolder is reused when it contains this folder;
                // currentChildren then stays null.
                if (cachedChildren != null) {
                    if (cachedChildren.containsKey(uri2)) {
                        list = (FileObject[]) cachedChildren.get(uri2);
                        CommonsCore.logWithPrefix(
                                Level.CONFIG,
                                "Recycled directory contents for "
                                        + VFSUtils.getDisplayURIWithoutCredentials(uri2, null)
                                        + " (updateFilesTable)");
                    }
                }
                if (list == null) {
                    CommonsCore.logWithPrefix(
                            Level.CONFIG,
                            "Listing directory " + VFSUtils.getDisplayURIWithoutCredentials(uri2, null) + " ("
                                    + VFSSessionTab.class.getSimpleName() + ")");
                    // Otherwise the folder is read anew and listed, and that raw listing is kept
                    // for createChildNodes.
                    reread(uri2);
                    list = VFSUtils.getChildren(uri2);
                    currentChildren = list;
                }
                
                // Cached or fresh, the listing goes through the same preparation before rows are
                // built.
                FileObject[] items = FileUtils.prepareListing(list, false);
                
                // create all UI data
                int offset = (parent != null) ? 1 : 0;
                // One extra row for the parent: 7 entries under a folder with a parent give 8
                // rows, with the "up" row at 0 and the entries at 1 to 7. A top folder gives 7
                // rows.
                Object[][] newData = new Object[items.length + offset][filesColumns.length];
                
                if (parent != null) {
                    Date modified = new Date(VFSUtils.lastModified(parent, 0L));
                    String type = VFSSessionTabController.getEntryType(parent);
                    // The "up" row shows the sentinel as its name but the parent folder's
                    // permissions, size, type and date.
                    newData[0][0] =
                            DisplayItem.fromFileObjectWithConnection(NAVIGATION_UP, vfsConn);
                    newData[0][1] = VFSUtils.getDRWX(parent);
                    newData[0][2] = VFSUtils.getLength(parent, 0L);
                    newData[0][3] = type;
                    newData[0][4] = modified;
                }
                
                for (int i = 0; i < items.length; i++) {
                    // A missing modification time or size becomes 0, which shows as the epoch date
                    // and a zero size.
                    Date modified = new Date(VFSUtils.lastModified(items[i], 0L));
                    String type = VFSSessionTabController.getEntryType(items[i]);
                    newData[i + offset][0] =
                            DisplayItem.fromFileObjectWithConnection(items[i], vfsConn);
                    newData[i + offset][1] = VFSUtils.getDRWX(items[i]);
                    newData[i + offset][2] = VFSUtils.getLength(items[i], 0L);
                    newData[i + offset][3] = type;
                    newData[i + offset][4] = modified;
                }
                changes.addElement(newData);
                
                // The controller's selection info gets the prepared entries, without the "up" row.
                controller.updateSelectionInfoTree(items);
            } catch (Exception e) {
                CommonsCore.logException(e);
                // On any failure the result is discarded, so the final step reports a read error.
                changes.removeAllElements();
            }
        };
        
        // update table
        Runnable finish = () -> {
            
            try {
                // handle invalid results
                if (changes.isEmpty()) {
                    // A failed load shows the read error and falls back to an empty row array, so
                    // the table is still replaced.
                    String message =
                            CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "MSG_READ_ERROR",
                                    new String[]{"(%dir%)"},
                                    new String[]{VFSUtils.getDisplayURIWithoutCredentials(uri2, vfsConn)});
                    statusBar.showMessage(message);
                    contentGetter.setUserObject(null);
                    changes.addElement(new Object[0][filesColumns.length]);
                }
                
                // update table with new valid results
                tableFiles.clearSelection();
                
                // The selection was cleared just before, so old row indices do not carry over to
                // the new rows.
                filesData = (Object[][]) changes.elementAt(0);
                ((AbstractTableModel) tableFiles.getModel()).fireTableDataChanged();
                tableFiles.invalidate();
                tableFiles.repaint();
                
                // Scroll positions are restored only when the GUIUnitScrollRestore event value
                // allows it, true by default, and both positions were saved.
                if (((Boolean) (CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.valueOf(true))))
                        .booleanValue()) {
                    if ((valueScrollBarH != -1) && (valueScrollBarV != -1)) {
                        // The restore runs after the pending table events, then resets both values
                        // to -1 so it happens only once.
                        SwingUtilities.invokeLater(() -> {
                            scrollPaneTable.getVerticalScrollBar().setValue(
                                    valueScrollBarV);
                            scrollPaneTable.getHorizontalScrollBar().setValue(
                                    valueScrollBarH);
                            valueScrollBarV = -1;
                            valueScrollBarH = -1;
                        });
                    }
                }
            } catch (Exception e) {
                CommonsCore.logException(e);
            } finally {
                try {
                    
                    // Only progress mode changed the panel state and the indicators, so only then
                    // are they reset here.
                    if (showProgressOnStatusBar) {
                        updateEnabledState();
                        memoryMonitor.getMemoryBar().setIndeterminate(false);
                        ((CardLayout) (panelSize.getLayout())).show(panelSize, "label");
                        memoryMonitor.endCancel();
                        setCursor(Cursor.getDefaultCursor());
                    }
                    changes.removeAllElements();
                } catch (Exception e) {
                    // ignore
                }
                // The flag is cleared last, so updateButtons sees the table as idle.
                tableUpdateRunning = false;
                updateButtons();
            }
        };
        
        // The flag is set before either path starts, so a second call returns at once.
        tableUpdateRunning = true;
        
        // if progress state shall be shown, create a BackgroundWorker
        if (showProgressOnStatusBar) {
            
            // Progress mode runs prepare, load and finish through a worker and returns it.
            BackgroundWorker worker =
                    BackgroundWorker.createWorker(1, prepare, 250, load, finish);
            try {
                worker.start();
            } catch (Exception e1) {
                // ignore
            }
            updateButtons();
            
            return worker;
        }
        // depending on the calling thread, the runnables are processed now separately to show the UI
        // changes
        if (SwingUtilities.isEventDispatchThread()) {
            // Without a worker, prepare runs on the event thread, the load on a new thread, and
            // finish is posted back to the event thread.
            prepare.run();
            new Thread(() -> {
                load.run();
                SwingUtilities.invokeLater(finish);
            }).start();
        } else {
            // From another thread the whole chain is first posted to the event thread, so prepare
            // still runs there.
            SwingUtilities.invokeLater(() -> {
                prepare.run();
                new Thread(() -> {
                    load.run();
                    SwingUtilities.invokeLater(finish);
                }).start();
            });
        }
        // Nothing is returned in this mode, so callers cannot wait for the load.
        return null;
    }
    
    /**
     * Resets the tree model to an empty model.
     */
    protected void clearTree() {
        
        // Tree changes happen on the event thread, so a call from elsewhere re-posts itself and
        // returns before the tree is cleared.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> {
                clearTree();
            });
            return;
        }
        try {
            // clear the current tree model
            DefaultMutableTreeNode currentRoot = (DefaultMutableTreeNode) model.getRoot();
            // Removing the children and firing the change before the model is swapped lets the old
            // view drop its nodes.
            if (currentRoot != null) {
                currentRoot.removeAllChildren();
                model.nodeStructureChanged(currentRoot);
            }
            
            // create empty tree model
            model = new javax.swing.tree.DefaultTreeModel(null);
            // The empty model makes findTreeNode return null and sends the next showFolder down
            // its rebuild path.
            treeFolders.setModel(model);
            
        } catch (Exception e) {
            CommonsCore.logException(e);
        }
    }
    
    /**
     * Updates the enabled state of all buttons in this panel.
     */
    protected void updateButtons() {
        
        // Checking the selected entries may reach the server, so an event-thread call moves the
        // whole update to a new thread.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                updateButtons();
            }).start();
            return;
        }
        
        // determine which actions can be done with the currently selected entries
        FileObject[] selection = null;
        if (activeComponent == treeFolders) {
            selection = getSelectedFolders();
        } else if (activeComponent == tableFiles) {
            selection = getSelectedFiles();
        } else {
            selection = FileObject.EMPTY_ARRAY;
        }
        
        // Each flag starts true for a non-empty selection and any entry can clear it. Two writable
        // files give systemAction and deleteAction true and openAction false; a single read-only
        // file also clears deleteAction.
        boolean openAction = (selection.length != 0);
        boolean systemAction = (selection.length != 0);
        boolean directoryAction = (selection.length != 0);
        boolean deleteAction = (selection.length != 0);
        
        boolean activated = isActivated();
        
        for (FileObject element2 : selection) {
            // Open-type actions need every selected entry to be a directory other than the "up"
            // entry.
            if ((!(VFSUtils.isDirectory(element2, false))) || element2.equals(NAVIGATION_UP)) {
                openAction = false;
            }
            // System open and edit need no directories in the selection.
            if (VFSUtils.isDirectory(element2, false)) {
                systemAction = false;
            }
            
            if ((!(VFSUtils.canWrite(element2, false))) || element2.equals(NAVIGATION_UP)) {
                directoryAction = false;
            }
            if ((!(VFSUtils.canWrite(element2, false))) || element2.equals(NAVIGATION_UP)) {
                deleteAction = false;
            }
        }
        
        // Up needs exactly one selected folder that is not a root; folders[0] is read only after
        // the length test passes.
        FileObject[] folders = getSelectedFolders();
        boolean threadRunning = ((treeUpdateRunning) || (tableUpdateRunning));
        
        // update toolbar and menu states
        buttonUp_I18N.setEnabled(activated && !threadRunning && (folders.length == 1)
                && !(VFSUtils.isRoot(folders[0])));
        
        buttonReset_I18N.setEnabled(activated && (!threadRunning));
        buttonHome_I18N.setEnabled(activated && (!threadRunning));
        // New directory needs the tree active and all selected folders writable; new file follows
        // its state.
        buttonNewDirectory_I18N.setEnabled(activated && !threadRunning && openAction
                && directoryAction && (activeComponent == treeFolders));
        buttonNewFile_I18N.setEnabled(activated && (buttonNewDirectory_I18N.isEnabled()));
        buttonDelete_I18N.setEnabled(activated && !threadRunning && deleteAction);
        if (actions != null) {
            // Delete, Cut and Copy all use the writable-selection condition.
            ActionCommand command = ActionCommand.find(actions, "Delete");
            if (command != null) {
                command.setEnabled(activated && !threadRunning && deleteAction);
            }
            command = ActionCommand.find(actions, "Cut");
            if (command != null) {
                command.setEnabled(activated && !threadRunning && deleteAction);
            }
            command = ActionCommand.find(actions, "Copy");
            if (command != null) {
                command.setEnabled(activated && !threadRunning && deleteAction);
            }
            command = ActionCommand.find(actions, "Paste");
            if (command != null) {
                // Paste asks the controller whether the clipboard holds usable entries.
                command.setEnabled(activated && !threadRunning && controller.checkPaste(false));
            }
            command = ActionCommand.find(actions, "Refresh");
            if (command != null) {
                command.setEnabled(activated && !threadRunning);
            }
        }
        // Rename additionally needs exactly one selected entry.
        buttonRename_I18N.setEnabled(activated && !threadRunning && deleteAction && (selection.length == 1));
        if (actions != null) {
            ActionCommand command = ActionCommand.find(actions, "Rename");
            if (command != null) {
                command.setEnabled(activated && !threadRunning && deleteAction && (selection.length == 1));
            }
        }
        
        // System open and edit also need the desktop to support the matching action; the hex
        // editor button does not check this.
        boolean desktopSupported = (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN));
        buttonSystemOpen_I18N.setEnabled(activated && !threadRunning && desktopSupported && systemAction);
        desktopSupported = (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT));
        buttonSystemEdit_I18N.setEnabled(activated && !threadRunning && desktopSupported && systemAction);
        buttonSystemHexEdit_I18N.setEnabled(activated && !threadRunning && systemAction);
        
        buttonClose_I18N.setEnabled(activated && !threadRunning && panelSearch.isShowing());
        
        // Search needs a docking manager, search options and a results window. A pattern is
        // checked only while the search panel shows; otherwise it counts as valid.
        boolean availSearch =
                ((tabbedWindow != null) && (tabbedWindow.getDockingManager() != null) && (searchOptions != null) && (resultsWindow != null));
        boolean patternOK = true;
        if (((tabbedWindow != null) && (tabbedWindow.getDockingManager() != null)) && panelSearch.isShowing()) {
            patternOK = controller.checkPattern(true);
        }
        buttonSearch_I18N.setEnabled(activated && !threadRunning && availSearch && patternOK && openAction);
        
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(() -> {
                controller.checkPath();
            }).start();
        }
        
        // if no menu is available, return
        if (actions == null) {
            return;
        }
        
        // Every menu button bound to Find follows the toolbar search button's state.
        AbstractButton[] buttons = ActionCommand.findButtons(actions, "Find");
        if (buttons == null) {
            return;
        }
        
        boolean enabled = buttonSearch_I18N.isEnabled();
        for (AbstractButton element : buttons) {
            element.setEnabled(activated && !threadRunning && enabled);
        }
        
        // The options panel's search button also needs the search panel to be showing.
        if (searchOptions != null) {
            boolean searchPanel = panelSearch.isShowing();
            searchOptions.getOptionsPanel().getSearchButton().setEnabled(
                    activated && !threadRunning && enabled && searchPanel);
        }
    }
    
    /**
     * Transfer handler of the tree and the table to enable drag&drop.
     */
    protected class TransferHandler extends javax.swing.TransferHandler {
        
        @Override
        public boolean canImport(TransferSupport support) {
            
            // Entries are taken when dropped on a folder of the tree or the table, or on the
            // table's free space (the folder it shows).
            return support.isDrop()
                    && (support.isDataFlavorSupported(GuiUtils.uriListFlavor) || support
                            .isDataFlavorSupported(DataFlavor.javaFileListFlavor)) && (dropTarget(support) != null);
        }
        
        @Override
        public boolean importData(TransferSupport support) {
            
            // canImport is checked again, so an import that is not a drop, or has no target, is
            // refused.
            if (!canImport(support)) {
                return false;
            }
            try {
                // A URI list is preferred when both flavors are offered.
                DataFlavor flavor =
                        support.isDataFlavorSupported(GuiUtils.uriListFlavor) ? GuiUtils.uriListFlavor
                                : DataFlavor.javaFileListFlavor;
                // Drops always copy. pasteEntries hands off to another thread, so true means the
                // drop was accepted, not that the copy finished.
                pasteEntries((List) support.getTransferable().getTransferData(flavor), dropTarget(support), false);
                return true;
            } catch (Exception e) {
                CommonsCore.logException(e);
                return false;
            }
        }
        
        /**
         * The folder under the drop point: a folder of the tree or the table, else the folder the
         * table shows.
         */
        protected FileObject dropTarget(TransferSupport support) {
            
            FileObject target = null;
            if (support.getDropLocation() instanceof JTree.DropLocation) {
                TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
                if (path != null) {
                    target = (FileObject) ((DisplayItem) ((DefaultMutableTreeNode) path.getLastPathComponent())
                            .getUserObject()).userObject;
                }
            } else if (support.getDropLocation() instanceof JTable.DropLocation) {
                // A drop outside any row gives a negative row and falls back to the folder the
                // table shows.
                int row = ((JTable.DropLocation) support.getDropLocation()).getRow();
                target = currentDir;
                if ((row >= 0) && (row < filesData.length)) {
                    FileObject entry = (FileObject) ((DisplayItem) filesData[row][0]).userObject;
                    // Only a directory row other than the "up" row replaces that fallback.
                    if (!entry.equals(NAVIGATION_UP) && Boolean.TRUE.equals(VFSUtils.isDirectory(entry))) {
                        target = entry;
                    }
                }
            }
            // A placeholder node is not a valid target.
            return (target != null) && !target.equals(DUMMY_URL) ? target : null;
        }
        
        @Override
        public int getSourceActions(JComponent c) {
            
            // Drags from tree and table offer copy only, and nothing while dragging is off.
            return dragEnabled ? COPY : NONE;
        }
        
        @Override
        public Transferable createTransferable(JComponent c) {
            
            // With dragging off, no data is offered.
            if (!dragEnabled) {
                return null;
            }
            FileObject[] selection = null;
            if (c == treeFolders) {
                selection = getSelectedFolders();
            } else if (c == tableFiles) {
                selection = getSelectedFiles();
            }
            // A component other than the tree and the table has no selection to drag.
            if (selection == null) {
                return null;
            }
            
            Vector files = new Vector();
            Vector uris = new Vector();
            Vector entries = new Vector();
            FileObject currentEntry = null;
            File localFile = null;
            
            for (int i = 0; i < selection.length; i++) {
                currentEntry = selection[i];
                
                // protect against invalid entries
                if (currentEntry == null) {
                    continue;
                }
                
                try {
                    // A local file is added only when the entry's display URI passes the
                    // isAncestor check against the connection URI; otherwise only its URI and
                    // FileObject are offered.
                    if (VFSUtils.getDisplayURI(currentEntry, null).isAncestor(vfsConn.getURI(null))) {
                        localFile = VFSUtils.getLocalFile(currentEntry, false, null);
                    } else {
                        localFile = null;
                    }
                    if (localFile != null) {
                        files.addElement(localFile);
                    }
                    uris.addElement(VFSUtils.getDisplayURI(currentEntry, null));
                    entries.addElement(currentEntry);
                } catch (Exception e) {
                    CommonsCore.logException(e);
                }
            }
            
            // The transferable carries three lists: local files, display URIs and the FileObjects.
            return new BulkTransferrableVFS(files, uris, entries);
        }
    }
    
    /**
     * Builds the layout: a split pane with the toolbar, search panel and tree on the left and the
     * up button, path field, Go button and table on the right, above a status row. Each button's
     * action command is what the shared controller uses to tell it apart.
     */
    private void initComponents() {
        
        splitPane = new JSplitPane();
        JPanel panel1 = new javax.swing.JPanel();
        JPanel panel4 = new javax.swing.JPanel();
        JPanel panel2 = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        buttonHome_I18N = new javax.swing.JButton();
        buttonReset_I18N = new javax.swing.JButton();
        buttonSystemOpen_I18N = new javax.swing.JButton();
        buttonSystemEdit_I18N = new javax.swing.JButton();
        buttonSystemHexEdit_I18N = new javax.swing.JButton();
        buttonNewDirectory_I18N = new javax.swing.JButton();
        buttonNewFile_I18N = new javax.swing.JButton();
        buttonDelete_I18N = new javax.swing.JButton();
        buttonRename_I18N = new javax.swing.JButton();
        buttonSearch_I18N = new javax.swing.JButton();
        panelSearch = new javax.swing.JPanel();
        labelSearch_I18N = new javax.swing.JLabel();
        searchField = new com.lf.commons.input.HistoryComboBox();
        toolBar2 = new javax.swing.JToolBar();
        buttonClose_I18N = new javax.swing.JButton();
        scrollPaneTree = new javax.swing.JScrollPane();
        treeFolders = new javax.swing.JTree();
        JPanel panel3 = new javax.swing.JPanel();
        JPanel panel5 = new javax.swing.JPanel();
        toolBar5 = new javax.swing.JToolBar();
        buttonUp_I18N = new javax.swing.JButton();
        labelPath_I18N = new javax.swing.JLabel();
        pathField = new com.lf.commons.input.HistoryComboBox();
        toolBar1 = new javax.swing.JToolBar();
        buttonGo_I18N = new javax.swing.JButton();
        scrollPaneTable = new javax.swing.JScrollPane();
        tableFiles = new javax.swing.JTable();
        JPanel panel6 = new javax.swing.JPanel();
        statusBar = new com.lf.commons.ui.StatusBar();
        panelSize = new javax.swing.JPanel();
        labelSize = new javax.swing.JLabel();
        
        setBorder(new javax.swing.border.EtchedBorder());
        setName("this");
        setLayout(new java.awt.BorderLayout());
        
        splitPane.setContinuousLayout(true);
        // The divider starts 260 pixels from the left; configureUnit may restore a saved position
        // later.
        splitPane.setDividerLocation(260);
        splitPane.setName("splitPane");
        panel1.setName("panel1");
        panel1.setLayout(new java.awt.BorderLayout());
        
        panel4.setName("panel4");
        panel4.setLayout(new java.awt.BorderLayout());
        
        panel2.setMinimumSize(new java.awt.Dimension(0, 31));
        panel2.setName("panel2");
        panel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));
        
        toolBar.setFloatable(false);
        toolBar.setMinimumSize(new java.awt.Dimension(0, 31));
        toolBar.setName("toolBar");
        buttonHome_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/home_16.png")));
        buttonHome_I18N.setToolTipText("Go to the connection's base directory");
        buttonHome_I18N.setActionCommand("home");
        buttonHome_I18N.setName("buttonHome_I18N");
        toolBar.add(buttonHome_I18N);
        
        buttonReset_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/folder_closed_16.png")));
        buttonReset_I18N.setToolTipText("Close all open directories and create initial view");
        buttonReset_I18N.setActionCommand("reset");
        buttonReset_I18N.setName("buttonReset_I18N");
        toolBar.add(buttonReset_I18N);
        
        buttonSystemOpen_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/media_play_green_16.png")));
        buttonSystemOpen_I18N.setToolTipText("Let the system open/execute the entry if an application is configured");
        buttonSystemOpen_I18N.setActionCommand("sysopen");
        buttonSystemOpen_I18N.setName("buttonSystemOpen_I18N");
        toolBar.add(buttonSystemOpen_I18N);
        
        buttonSystemEdit_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/pencil2_16.png")));
        buttonSystemEdit_I18N.setToolTipText("Let the system start an editor for the entry if configured");
        buttonSystemEdit_I18N.setActionCommand("sysedit");
        buttonSystemEdit_I18N.setName("buttonSystemEdit_I18N");
        toolBar.add(buttonSystemEdit_I18N);
        
        buttonSystemHexEdit_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/text_binary_16.png")));
        buttonSystemHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the entry if configured");
        buttonSystemHexEdit_I18N.setActionCommand("syshexedit");
        buttonSystemHexEdit_I18N.setName("buttonSystemHexEdit_I18N");
        toolBar.add(buttonSystemHexEdit_I18N);
        
        buttonNewDirectory_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/folder_add_16.png")));
        buttonNewDirectory_I18N.setToolTipText("Create new directories in the selected folders");
        buttonNewDirectory_I18N.setActionCommand("newdirectory");
        buttonNewDirectory_I18N.setName("buttonNewDirectory_I18N");
        toolBar.add(buttonNewDirectory_I18N);
        
        buttonNewFile_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/document_add_16.png")));
        buttonNewFile_I18N.setToolTipText("Create new files in the selected folders");
        buttonNewFile_I18N.setActionCommand("newfile");
        buttonNewFile_I18N.setName("buttonNewFile_I18N");
        toolBar.add(buttonNewFile_I18N);
        
        buttonDelete_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/delete2_16.png")));
        buttonDelete_I18N.setToolTipText("Delete the selected entries");
        buttonDelete_I18N.setActionCommand("delete");
        buttonDelete_I18N.setName("buttonDelete_I18N");
        toolBar.add(buttonDelete_I18N);
        
        buttonRename_I18N.setToolTipText("Renames the selected entry");
        buttonRename_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/folder_edit_16.png")));
        buttonRename_I18N.setActionCommand("rename");
        buttonRename_I18N.setName("buttonRename_I18N");
        toolBar.add(buttonRename_I18N);
        
        buttonSearch_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/view_16.png")));
        buttonSearch_I18N.setToolTipText("Shows the search panel or starts searching after a valid pattern was entered");
        buttonSearch_I18N.setActionCommand("search");
        buttonSearch_I18N.setName("buttonSearch_I18N");
        toolBar.add(buttonSearch_I18N);
        
        panel2.add(toolBar);
        
        panel4.add(panel2, java.awt.BorderLayout.NORTH);
        
        panelSearch.setBorder(new javax.swing.border.EmptyBorder(3, 3, 5, 3));
        panelSearch.setMinimumSize(new java.awt.Dimension(0, 28));
        panelSearch.setName("panelSearch");
        // TableLayout sizes: -2 is preferred size and -1 fills, so the label and close button keep
        // their size and the search field takes the rest.
        panelSearch.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2, -1, -2}, {-2}}));
        
        labelSearch_I18N.setText("Search:  ");
        labelSearch_I18N.setName("labelSearch_I18N");
        panelSearch.add(labelSearch_I18N, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        searchField.setName("searchField");
        panelSearch.add(searchField, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        toolBar2.setFloatable(false);
        toolBar2.setName("toolBar2");
        buttonClose_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/delete2_16.png")));
        buttonClose_I18N.setToolTipText("Close the search panel");
        buttonClose_I18N.setActionCommand("close");
        buttonClose_I18N.setName("buttonClose_I18N");
        toolBar2.add(buttonClose_I18N);
        
        panelSearch.add(toolBar2, new info.clearthought.layout.TableLayoutConstraints(2, 0, 2, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        panel4.add(panelSearch, java.awt.BorderLayout.SOUTH);
        
        panel1.add(panel4, java.awt.BorderLayout.NORTH);
        
        scrollPaneTree.setName("scrollPaneTree");
        treeFolders.setName("treeFolders");
        scrollPaneTree.setViewportView(treeFolders);
        
        panel1.add(scrollPaneTree, java.awt.BorderLayout.CENTER);
        
        splitPane.setLeftComponent(panel1);
        
        panel3.setName("panel6");
        panel3.setLayout(new java.awt.BorderLayout());
        
        panel5.setBorder(new javax.swing.border.EmptyBorder(0, 3, 0, 1));
        panel5.setName("panel7");
        // Up button and label at preferred size, a 5-pixel spacer column, the path field filling
        // the rest and the Go button at preferred size, with 5 pixels between columns.
        panel5.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-2, -2, 5, -1, -2}, {-2}}));
        ((info.clearthought.layout.TableLayout) (panel5.getLayout())).setHGap(5);
        
        toolBar5.setFloatable(false);
        toolBar5.setName("toolBar5");
        buttonUp_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/nav_up_blue_16.png")));
        buttonUp_I18N.setToolTipText("Go one directory level up");
        buttonUp_I18N.setActionCommand("up");
        buttonUp_I18N.setName("buttonUp_I18N");
        toolBar5.add(buttonUp_I18N);
        
        panel5.add(toolBar5, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        labelPath_I18N.setText("Path:");
        labelPath_I18N.setName("labelPath_I18N");
        panel5.add(labelPath_I18N, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        pathField.setName("pathField");
        panel5.add(pathField, new info.clearthought.layout.TableLayoutConstraints(3, 0, 3, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        toolBar1.setFloatable(false);
        toolBar1.setName("toolBar1");
        buttonGo_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/com/lf/commons/resource/folder_goto_16.png")));
        buttonGo_I18N.setToolTipText("Show path in tree or table");
        buttonGo_I18N.setActionCommand("go");
        buttonGo_I18N.setName("buttonGo_I18N");
        toolBar1.add(buttonGo_I18N);
        
        panel5.add(toolBar1, new info.clearthought.layout.TableLayoutConstraints(4, 0, 4, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        panel3.add(panel5, java.awt.BorderLayout.NORTH);
        
        scrollPaneTable.setName("scrollPaneTable");
        // One empty row keeps the table usable in a visual builder; the connection constructor
        // replaces the model.
        tableFiles.setModel(new VFSSessionTabReadOnlyTableModel(this, new Object[][]{{null, null, null, null, null}},
                new String[]{"Name", "drwx", "Size", "Type", "Modified"}));
        tableFiles.setShowHorizontalLines(false);
        tableFiles.setShowVerticalLines(false);
        tableFiles.setFocusTraversalPolicyProvider(true);
        // Without auto-resize the column widths set in the constructor hold, and wide content
        // scrolls horizontally, which is the position valueScrollBarH saves.
        tableFiles.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tableFiles.setName("tableFiles");
        scrollPaneTable.setViewportView(tableFiles);
        
        panel3.add(scrollPaneTable, java.awt.BorderLayout.CENTER);
        
        splitPane.setRightComponent(panel3);
        
        add(splitPane, java.awt.BorderLayout.CENTER);
        
        panel6.setBorder(new javax.swing.border.EmptyBorder(0, 5, 0, 5));
        panel6.setName("panel3");
        // The status bar fills the width and the size panel keeps its preferred size.
        panel6.setLayout(new info.clearthought.layout.TableLayout(new double[][]{{-1, -2}, {-2}}));
        ((info.clearthought.layout.TableLayout) (panel6.getLayout())).setHGap(10);
        
        statusBar.setBordersVisible(false);
        statusBar.setTimeVisible(false);
        statusBar.setBorder(null);
        statusBar.setName("statusBar");
        panel6.add(statusBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        panelSize.setName("panelSize");
        // The card layout starts with the "label" card; the constructor adds the "progress" card
        // that the workers switch to.
        panelSize.setLayout(new java.awt.CardLayout());
        
        // The connection constructor replaces this text with a single space.
        labelSize.setText("203 KB");
        labelSize.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 10));
        labelSize.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelSize.setName("labelSize");
        panelSize.add(labelSize, "label");
        
        panel6.add(panelSize, new info.clearthought.layout.TableLayoutConstraints(1, 0, 1, 0,
                info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.CENTER));
        
        add(panel6, java.awt.BorderLayout.SOUTH);
    }
}
