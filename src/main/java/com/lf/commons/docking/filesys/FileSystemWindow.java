package com.lf.commons.docking.filesys;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.options.FileSystemWindowUnit;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.docking.search.FileSearchOptionsPanel;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.ContentProvider;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.FileTableCellRenderer2;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.renderer.ItemTreeCellRenderer;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.beans.Beans;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractButton;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.vfs2.FileObject;

/**
 * A docking window component that displays the local file system.
 */
public class FileSystemWindow extends JPanel implements DockingWindow, Controllable, ConfigurableUnit
        {
    /**
     * Special file pointing to the parent directory.
     */
    public static final File NAVIGATION_UP = new File( "  .." );
    /**
     * Special file used as a placeholder child for directories whose contents have not been read yet.
     */
    public static File DUMMY_FILE = new File( CommonsCore.getText( FileSystemController.class, "READING_CONTENTS" ) );
    /**
     * Holds every docking property the DockingWindow getters and setters expose. Docked state is
     * tracked by whether dockingManager is null.
     */
    protected WindowParamDef windowParams;
    protected boolean checkConnected = true;
    protected FileSearchOptionsView searchOptions = null;
    protected FindWindow resultsWindow = null;
    protected String[] filesColumns = null;
    /**
     * Column classes in table order: name item, access string, size, type, modified date. The Date
     * class selects the date renderer.
     */
    protected Class[] filesClasses = new Class[] { DisplayItem.class, String.class, Long.class, String.class, Date.class };
    /**
     * The current table rows, replaced wholesale by updateFilesTable. Each row has
     * filesColumns.length cells, and cell 0 is a DisplayItem wrapping a File.
     */
    protected Object[][] filesData = null;
    protected DefaultTreeModel model;
    protected FileSystemController controller = null;
    protected JPopupMenu popupMenu;
    protected Vector changeListeners = new Vector( 0 );
    protected Vector fileHandlers = new Vector( 0 );
    protected Vector tabListeners;
    protected String helpID = null;
    protected boolean dragEnabled = false;
    protected ContentProvider contentGetter = null;
    protected boolean activated = true;
    protected Component activeComponent = null;
    /**
     * Busy flags polled by showFile and by the tree worker. They also disable most buttons while
     * set.
     */
    protected boolean treeUpdateRunning = false;
    protected boolean tableUpdateRunning = false;
    /**
     * The directory currently listed in the table, together with its cached unfiltered listing.
     * Setting currentDir to null forces a re-read.
     */
    protected File currentDir = null;
    protected File[] currentChildren = null;
    /**
     * The table scroll position saved before a reload, with -1 meaning none saved. It is restored
     * once after the next listing.
     */
    protected int valueScrollBarV = -1;
    protected int valueScrollBarH = -1;
    /**
     * When set, the next deactivatePanel call is skipped.
     */
    protected boolean treeDoubleClicked = false;
    protected JComponent previousFocus = null;
    protected String unitID = null;

    /**
     * Creates new form FileSystemWindow
     */
    @Translations( entries = {
            @TranslationEntry( key = "TITLE", value = "File System" ),
            @TranslationEntry( key = "TOOLTIP", value = "Shows files and directories of the local file system" ),
            @TranslationEntry( key = "COPIED_SELECTION", value = "Selection copied to clipboard" ),
            @TranslationEntry( key = "PASTE_EMPTY", value = "Clipboard is empty" ),
            @TranslationEntry( key = "PASTE_NO_FILES", value = "No files available" ),
            @TranslationEntry( key = "PASTE_EMPTY_LIST", value = "Clipboard contains empty files list" ),
            @TranslationEntry( key = "PASTE_INVALID_FILE", value = "Invalid files from clipboard" ),
            @TranslationEntry( key = "PASTE_INVALID_DATA", value = "Invalid data from clipboard" ),
            @TranslationEntry( key = "PASTE_NO_TARGETS", value = "No target directories selected" ),
            @TranslationEntry( key = "MOVE_TOO_MANY_TARGETS", value = "Multiple target directories selected" ),
            @TranslationEntry( key = "PASTE_INVALID_TARGET", value = "Targets are not all directories" ),
            @TranslationEntry( key = "PASTE_UNKNOWN_ERROR", value = "Unknown paste error" ),
            @TranslationEntry( key = "COLUMN_NAME", value = "Name" ),
            @TranslationEntry( key = "COLUMN_DRWX", value = "drwx" ),
            @TranslationEntry( key = "COLUMN_SIZE", value = "Size" ),
            @TranslationEntry( key = "COLUMN_TYPE", value = "Type" ),
            @TranslationEntry( key = "COLUMN_MODIFIED", value = "Modified" ),
            @TranslationEntry( key = "SHOW_FOLDER_FAILED", value = "Folder %dir% could not be found" ) } )
    public FileSystemWindow() {
        // system classes
        super();
        // creates and initialized the GUI
        initComponents();
        // exit if running in designer
        if (Beans.isDesignTime()) {
            // In a GUI designer only the form is built. No controller, listeners or translations
            // are set up.
            return;
        }
        // finish construction of the object, register for translations etc.
        CommonsCore.registerObject( this, FileSystemWindow.class );
        // window params
        windowParams = new WindowParamDef();
        windowParams.title = CommonsCore.getText( FileSystemWindow.class, "TITLE" );
        windowParams.tooltip = CommonsCore.getText( FileSystemWindow.class, "TOOLTIP" );
        windowParams.icon = FileSystemWindow.class.getResource( "/com/lf/commons/resource/folder_16.png" );
        windowParams.width = 100;
        windowParams.height = 100;
        windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
        windowParams.automatic = true;
        windowParams.growing = false;
        windowParams.buttonVisible = true;
        windowParams.buttonPressed = false;
        windowParams.windowMode = false;
        windowParams.windowVisible = false;
        windowParams.windowLocationX = -1;
        windowParams.windowLocationY = -1;
        windowParams.windowWidth = -1;
        windowParams.windowHeight = -1;
        windowParams.windowState = -1;
        windowParams.dockingManager = null;
        windowParams.supportedActions = new String[] {
                "Find",
                "Refresh", "Delete", "Cut",
                "Copy", "Paste", "Rename",
                "Hide Window", "Help" };
        windowParams.actions = null;
        windowParams.windowID = FileSystemWindow.class.getSimpleName();
        // vector containing the listeners registered for the window
        tabListeners = new Vector( 0 );
        // create controller
        controller = new FileSystemController( this );
        // setup status bar
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        // Sets the memory monitor's cancel threshold to 100.
        memoryMonitor.setCancelThreshold( 100 );
        // hide the button not needed
        memoryMonitor.getGcButton().getParent().remove( memoryMonitor.getGcButton() );
        // get the memory progress bar
        JProgressBar bar = memoryMonitor.getMemoryBar();
        // remove from the memory panel
        bar.getParent().remove( bar );
        // add directly to the panel
        panelSize.add( bar, "progress" );
        // content copier for notify listener
        contentGetter = new FilePathProvider( this );
        // make sure that userObject is initialized
        contentGetter.setUserObject( null );
        // use this to create a popup menu that allow the user to copy the contents to the clipboard
        GuiUtils.addCopyPopup( statusBar.getMessageLabel(), contentGetter );
        // initialize the tree
        treeFolders.setShowsRootHandles( false );
        treeFolders.addTreeSelectionListener( controller );
        // set multiple interval selection
        treeFolders.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
        // register for tooltips
        ToolTipManager.sharedInstance().registerComponent( treeFolders );
        // set the cellrenderer
        treeFolders.setCellRenderer( new ItemTreeCellRenderer() );
        // make it a large model
        treeFolders.setLargeModel( true );
        // listen to expansions
        treeFolders.addTreeExpansionListener( controller );
        // update status bar contents
        statusBar.showMessage( " " );
        labelSize.setText( " " );
        // table of files and folders contents
        filesColumns = new String[] {
                CommonsCore.getText( FileSystemWindow.class, "COLUMN_NAME" ),
                CommonsCore.getText( FileSystemWindow.class, "COLUMN_DRWX" ),
                CommonsCore.getText( FileSystemWindow.class, "COLUMN_SIZE" ),
                CommonsCore.getText( FileSystemWindow.class, "COLUMN_TYPE" ),
                CommonsCore.getText( FileSystemWindow.class, "COLUMN_MODIFIED" ) };
        // Starts with an empty table of the right width until a folder is listed.
        filesData = new Object[0][ filesColumns.length ];
        // define a table model
        FilesTableModel tableModel = new FilesTableModel( this );
        // set model in the gui thread
        try {
            // The model swap must happen on the EDT. invokeAndWait makes sure the column model
            // below already reflects the new model.
            Runnable runnable = () -> tableFiles.setModel( tableModel );
            if ( SwingUtilities.isEventDispatchThread() ) {
                runnable.run();
            } else {
                SwingUtilities.invokeAndWait( runnable );
            }
        } catch ( Exception e ) {
            // ignore
        }
        // set widths of columns
        double scale = 1.28;
        tableFiles.getColumnModel().getColumn( 0 ).setPreferredWidth( ( int ) ( scale * 135 ) );
        tableFiles.getColumnModel().getColumn( 1 ).setPreferredWidth( ( int ) ( scale * 45 ) );
        tableFiles.getColumnModel().getColumn( 2 ).setPreferredWidth( ( int ) ( scale * 80 ) );
        tableFiles.getColumnModel().getColumn( 3 ).setPreferredWidth( ( int ) ( scale * 100 ) );
        tableFiles.getColumnModel().getColumn( 4 ).setPreferredWidth( ( int ) ( scale * 130 ) );
        // register default renderers for filesystem viewing
        FileTableCellRenderer2 renderer = new FileTableCellRenderer2();
        // The shared file renderer is installed for every column class except Date.
        for ( int column = 0; column < tableFiles.getColumnCount(); column++ ) {
            if ( tableFiles.getColumnClass( column ) != Date.class ) {
                tableFiles.setDefaultRenderer( tableFiles.getColumnClass( column ), renderer );
            }
        }
        // date column is rendered using a special cell renderer
        Locale locale = new Locale( CommonsCore.getText( StatusBar.class, "DATE_TIME_LOCALE" ) );
        // The short pattern is a fixed format. The full locale format comes from the translated
        // DATE_TIME_LOCALE string.
        SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd  HH:mm" );
        DateFormat fmt2 = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.FULL, locale );
        DateTableCellRenderer dateRenderer = new DateTableCellRenderer( fmt, fmt2 );
        tableFiles.setDefaultRenderer( Date.class, dateRenderer );
        // disable table grid
        tableFiles.setShowGrid( false );
        tableFiles.setIntercellSpacing( new Dimension( 0, 0 ) );
        // set listener
        tableFiles.getSelectionModel().addListSelectionListener( controller );
        // disable reordering of columns
        tableFiles.getTableHeader().setReorderingAllowed( false );
        // mouse listener of the table
        tableFiles.addMouseListener( new FileTableDoubleClickListener( this ) );
        // register the controller at all toolbar buttons
        Vector buttons = new Vector( 0 );
        GuiUtils.collectComponents( toolBar, buttons, JButton.class.getName() );
        GuiUtils.collectComponents( toolBar1, buttons, JButton.class.getName() );
        GuiUtils.collectComponents( toolBar2, buttons, JButton.class.getName() );
        GuiUtils.collectComponents( toolBar5, buttons, JButton.class.getName() );
        int size = buttons.size();
        for ( int i = 0; i < size; i++ ) {
            ( ( JButton ) buttons.elementAt( i ) ).addActionListener( controller );
        }
        // The vector is only used for registering the buttons.
        buttons.removeAllElements();
        // searchField focuses entire text
        GuiUtils.addClearOnFocusListener( ( JTextComponent ) searchField.getEditorField() );
        searchField.addKeyListener( new SearchFieldEnterKeyListener( this ) );
        searchField.addDocumentListener( new SearchFieldDocumentListener( this ) );
        searchField.addFocusListener( new SearchFieldFocusListener( this ) );
        // search panel is hidden by default
        panelSearch.setVisible( false );
        // focus listener of the tree
        treeFolders.addFocusListener( new FolderTreeFocusListener( this ) );
        // focus listener of the table
        tableFiles.addFocusListener( new FileTableFocusListener( this ) );
        // key listener of the pathfield
        pathField.addKeyListener( new PathFieldEnterKeyListener( this ) );
        // path focuses entire text
        GuiUtils.addClearOnFocusListener( pathField.getEditorComponent() );
        // go button disabled by default
        buttonGo_I18N.setEnabled( false );
        // context popupmenu
        popupMenu = new JPopupMenu();
        // mouse listener shared by tree and table
        PopupMouseListener popupListener = new PopupMouseListener( this );
        tableFiles.addMouseListener( popupListener );
        treeFolders.addMouseListener( popupListener );
        // cut
        FileSystemWindowCutAction cutAction = new FileSystemWindowCutAction( this, "cut" );
        // Both tree and table map the standard cut, copy and paste keys to the same actions.
        treeFolders.getActionMap().put( "cut", cutAction );
        tableFiles.getActionMap().put( "cut", cutAction );
        // copy
        FileSystemWindowCopyAction copyAction = new FileSystemWindowCopyAction( this, "copy" );
        treeFolders.getActionMap().put( "copy", copyAction );
        tableFiles.getActionMap().put( "copy", copyAction );
        // paste
        PasteAction pasteAction = new PasteAction( this, "paste" );
        treeFolders.getActionMap().put( "paste", pasteAction );
        tableFiles.getActionMap().put( "paste", pasteAction );
        // drag and drop support
        TransferHandler handler = new TransferHandler( this );
        // use same transfer handler for both
        treeFolders.setTransferHandler( handler );
        tableFiles.setTransferHandler( handler );
        treeFolders.setDropMode( DropMode.ON );
        tableFiles.setDropMode( DropMode.ON );
        // initialize model
        model = new DefaultTreeModel( null );
        treeFolders.setModel( model );
        // help url
        helpID = CommonsCore.getCacheValue( "COMMONS_HELP_ID_FILE_SYSTEM_WINDOW" );
    }

    @Override
	protected void finalize() throws Throwable {
        super.finalize();
        // Only the listener vectors are emptied. No other resources are released here.
        if ( changeListeners != null ) {
            changeListeners.removeAllElements();
        }
        if ( fileHandlers != null ) {
            fileHandlers.removeAllElements();
        }
        if ( tabListeners != null ) {
            tabListeners.removeAllElements();
        }
    }

    @Override
    public String getID() {
        return windowParams.windowID;
    }

    public void setID( String id ) {
        windowParams.windowID = id;
    }

    @Override
    public String getTitle() {
        return windowParams.title;
    }

    @Override
    public String getToolTip() {
        return windowParams.tooltip;
    }

    @Override
    public ImageIcon getIcon() {
        IconCache cache = IconCache.getInstance();
        // Icons are looked up by the resource URL string, so the same URL always returns the
        // cached icon.
        return ( ImageIcon ) cache.request( windowParams.icon.toString() );
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public int getPreferredWidth() {
        return windowParams.width;
    }

    @Override
    public void setPreferredWidth( int width ) {
        windowParams.width = width;
    }

    @Override
    public int getPreferredHeight() {
        return windowParams.height;
    }

    @Override
    public void setPreferredHeight( int height ) {
        windowParams.height = height;
    }

    @Override
    public int getMode() {
        return windowParams.mode;
    }

    @Override
    public void setMode( int mode ) {
        windowParams.mode = mode;
    }

    @Override
    public boolean isAutomatic() {
        return windowParams.automatic;
    }

    @Override
    public void setAutomatic( boolean automatic ) {
        windowParams.automatic = automatic;
    }

    @Override
    public boolean isGrowing() {
        return windowParams.growing;
    }

    @Override
    public void setGrowing( boolean growing ) {
        windowParams.growing = growing;
    }

    @Override
    public boolean isButtonVisible() {
        return windowParams.buttonVisible;
    }

    @Override
    public void setButtonVisible( boolean buttonVisible ) {
        windowParams.buttonVisible = buttonVisible;
    }

    @Override
    public boolean isButtonPressed() {
        return windowParams.buttonPressed;
    }

    @Override
    public void setButtonPressed( boolean buttonActivated ) {
        windowParams.buttonPressed = buttonActivated;
    }

    @Override
    public boolean isWindowMode() {
        return windowParams.windowMode;
    }

    @Override
    public void setWindowMode( boolean windowMode ) {
        windowParams.windowMode = windowMode;
    }

    @Override
    public boolean isWindowVisible() {
        return windowParams.windowVisible;
    }

    @Override
    public void setWindowVisible( boolean windowVisible ) {
        windowParams.windowVisible = windowVisible;
    }

    @Override
    public int getWindowLocationX() {
        return windowParams.windowLocationX;
    }

    @Override
    public void setWindowLocationX( int windowLocationX ) {
        windowParams.windowLocationX = windowLocationX;
    }

    @Override
    public int getWindowLocationY() {
        return windowParams.windowLocationY;
    }

    @Override
    public void setWindowLocationY( int windowLocationY ) {
        windowParams.windowLocationY = windowLocationY;
    }

    @Override
    public int getWindowWidth() {
        return windowParams.windowWidth;
    }

    @Override
    public void setWindowWidth( int windowWidth ) {
        windowParams.windowWidth = windowWidth;
    }

    @Override
    public int getWindowHeight() {
        return windowParams.windowHeight;
    }

    @Override
    public void setWindowHeight( int windowHeight ) {
        windowParams.windowHeight = windowHeight;
    }

    @Override
    public int getWindowState() {
        return windowParams.windowState;
    }

    @Override
    public void setWindowState( int windowState ) {
        windowParams.windowState = windowState;
    }

    @Override
    public void windowAdded( DockingManager manager, int location ) {
        // docking manager reference
        windowParams.dockingManager = manager;
        // use the status bar of the docking manager to notify about longer activity
        pathField.setNotifier( manager.getStatusBar() );
        // dispatch event to listeners
        ChangeEvent ev = new ChangeEvent( this );
        // Every add, remove, show and hide event fires the same ChangeEvent to all change
        // listeners.
        for ( Iterator it = changeListeners.iterator(); it.hasNext(); ) {
            ( ( ChangeListener ) it.next() ).stateChanged( ev );
        }
    }

    @Override
    public void windowRemoved( DockingManager manager, int location ) {
        // docking manager reference
        windowParams.dockingManager = null;
        // dispatch event to listeners
        ChangeEvent ev = new ChangeEvent( this );
        for ( Iterator it = changeListeners.iterator(); it.hasNext(); ) {
            ( ( ChangeListener ) it.next() ).stateChanged( ev );
        }
    }

    @Override
    public void windowClosed( int location ) {
        // NOP
    }

    @Override
    public void windowBecomesShown( int location ) {
        // Sets up the search options view when the window is shown. If no options view is set or
        // the cast fails, the exception is ignored.
        try {
            // refresh the search options
            this.searchOptions.refresh();
            // select search options tab
            MultiViewOptionsWindow window = ( MultiViewOptionsWindow ) this.searchOptions.getMultiViewWindow();
            window.setVisibleView( this.searchOptions.getComponent() );
            // The options window is hidden again right away if it is in automatic mode.
            if ( window.isAutomatic() ) {
                // hide automatic options window
                window.getDockingManager().hideWindow( window );
            }
        } catch ( Exception e ) {
            // ignore
        }
    }

    @Override
    public void windowBecomesHidden( int location ) {
        // NOP
    }

    @Override
    public void windowIsShowing( int location ) {
        // dispatch event to listeners
        ChangeEvent ev = new ChangeEvent( this );
        for ( Iterator it = changeListeners.iterator(); it.hasNext(); ) {
            ( ( ChangeListener ) it.next() ).stateChanged( ev );
        }
    }

    @Override
    public void windowIsHiding( int location ) {
        // dispatch event to listeners
        ChangeEvent ev = new ChangeEvent( this );
        for ( Iterator it = changeListeners.iterator(); it.hasNext(); ) {
            ( ( ChangeListener ) it.next() ).stateChanged( ev );
        }
    }

    @Override
    public void windowIsActive( int location ) {
        // NOP
    }

    @Override
    public void windowIsInactive( int location ) {
        // NOP
    }

    @Override
    public DockingManager getDockingManager() {
        return windowParams.dockingManager;
    }

    /**
     * Refresh the internal data structures of the window, this might involve I/O.
     */
    @Override
    public void refresh() {
        refreshThreaded();
    }

    public Thread refreshThreaded() {
        // save current scrollbar position of the table view
        valueScrollBarV = scrollPaneTable.getVerticalScrollBar().getValue();
        valueScrollBarH = scrollPaneTable.getHorizontalScrollBar().getValue();
        // special case for table component
        if ( tableFiles.hasFocus() ) {
            if ( currentDir != null ) {
                // unset current folder
                currentDir = null;
                currentChildren = null;
                // clear current contents if folder is set
                updateFilesTable( null, true );
                // updateFilesTable will update enabled state of buttons
                return null;
            }
        }
        // get selected folders in tree view
        Thread t = null;
        final File[] children = getSelectedFolders();
        DefaultMutableTreeNode parentTN = null;
        // Only the first selected folder is restored after the tree is rebuilt. Any other
        // selections are lost.
        if ( children.length >= 1 ) {
            // locate parent tree node (only the first folder is used)
            parentTN = findTreeNode( children[ 0 ] );
        }
        // The expansion state is captured before the tree is cleared, because clearTree discards
        // the nodes and their state.
        final boolean expand = ( parentTN != null && treeFolders.isExpanded( new TreePath( parentTN.getPath() ) ) );
        // if connection check is enabled and component is disabled, enable it
        if ( checkConnected ) {
            boolean enable = false;
            if ( !isActivated() ) {
                activatePanel();
                enable = true;
            }
            // The tree rebuild must finish (join) before showFolder walks the new nodes. Otherwise
            // findTreeNode-style lookups would see the old or an empty model.
            t = new Thread( () -> {
                // clear contents
                Thread rt = clearTree( false );
                // wait for cleanup to finish
                try {
                    rt.join();
                } catch ( Exception e ) {
                    // ignore
                }
                // see if there are folders to display
                if ( children.length >= 1 ) {
                    // show previously selected folder
                    SwingUtilities.invokeLater( () -> showFolder( children[ 0 ], true, expand ) );
                }
            }, "[commons] File System Selector" );
            t.start();
            // If the panel was just re-enabled, activatePanel already notified the docking
            // manager, so this returns without a second updateActionDelegate.
            if ( enable ) {
                // return immediately since everything is asyncronous anyway
                return t;
            }
        } else {
            // With connection checking off, the panel is disabled and this returns null without
            // refreshing.
            if ( isActivated() ) {
                deactivatePanel();
                return t;
            }
        }
        // notify listeners of action delegate about change of state
        getDockingManager().updateActionDelegate( this );
        return t;
    }

    protected void updateEnabledState() {
        // if connection check is enabled and component is disabled, enable it
        if ( checkConnected ) {
            // The same activation logic as refreshThreaded, without reloading anything.
            if ( !isActivated() ) {
                activatePanel();
                // return immediately since everything is asyncronous anyway
                return;
            }
        } else {
            if ( isActivated() ) {
                deactivatePanel();
                // return immediately since everything is asyncronous anyway
                return;
            }
        }
        // notify listeners of action delegate about change of state
        getDockingManager().updateActionDelegate( this );
    }

    // Controllable Interface
    @Override
    public Controllable getActionDelegate() {
        return this;
    }

    @Override
    public int getWindowLocation() {
        // check if window is managed
        if ( windowParams.dockingManager != null ) {
            // Returns -1 while the window is not docked.
            return windowParams.dockingManager.getWindowLocation( this );
        } else {
            return -1;
        }
    }

    @Override
    public String[] getSupportedActions() {
        return windowParams.supportedActions;
    }

    @Override
    public void startControl( ActionCommand[] commands ) {
        // store reference to actions
        windowParams.actions = commands;
        // no actions
        if ( windowParams.actions == null ) {
            return;
        }
        // refresh
        ActionCommand action = ActionCommand.find( commands, "Refresh" );
        if ( action != null ) {
            action.setEnabled( true );
        }
        // windowhide
        action = ActionCommand.find( commands, "Hide Window" );
        if ( action != null ) {
            action.setEnabled( true );
        }
        // help
        action = ActionCommand.find( commands, "Help" );
        // Help is enabled only when a help topic was configured.
        if ( action != null && helpID != null ) {
            action.setEnabled( true );
        }
        // enable/disable actions according to pane
        updateButtons();
    }

    @Override
    public void stopControl() {
        // unregister actions
        windowParams.actions = null;
    }

    @Override
    public void processAction( ActionCommand command ) {
        switch ( command.getName() ) {
            case "Find":
                buttonSearch_I18N.doClick();
                break;
            case "Refresh":
                refresh();
                break;
            case "Delete":
            // Cut deletes right away, exactly like Delete. Nothing is placed on the clipboard
            // here.
            case "Cut":
                // check what is selected
                if ( activeComponent == treeFolders ) {
                    // delete from folder (currently selected files have no impact)
                    controller.deleteEntries( getSelectedFolders() );
                } else if ( activeComponent == tableFiles ) {
                    // delete from file selection
                    controller.deleteEntries( getSelectedFiles() );
                }
                break;
            case "Copy":
                // copy selected files to the clipboard
                copyFiles();
                break;
            case "Paste":
                // paste clipboard contents
                pasteEntries( false );
                break;
            case "Rename":
                controller.renameEntry();
                break;
            case "Hide Window":
                // check if searchfield is visible
                if ( panelSearch.isVisible() ) {
                    buttonClose_I18N.doClick();
                } else {
                    // check if window is managed
                    if ( windowParams.dockingManager != null ) {
                        windowParams.dockingManager.hideWindow( this );
                    }
                }
                break;
            case "Help":
                // open the help topic of this window
                if ( helpID != null ) {
                    Utils.browseUrl( helpID );
                }
                break;
        }
    }

    // end Controllable Interface

    /**
     * Returns the selected folders in the tree.
     *
     * @return selected folders in the tree
     */
    public File[] getSelectedFolders() {
        // get the selected tree items
        TreePath[] selectedPath = treeFolders.getSelectionPaths();
        // none selected
        if ( selectedPath == null ) {
            return new File[ 0 ];
        }
        // collect folders
        Vector<File> collect = new Vector<File>( 0 );
        for ( TreePath path : selectedPath ) {
            // get node
            DefaultMutableTreeNode parent = ( DefaultMutableTreeNode ) path.getLastPathComponent();
            // rendered display item
            DisplayItem item = ( DisplayItem ) parent.getUserObject();
            // file or folder
            File current = ( File ) item.userObject;
            // keep it for lookup later
            collect.addElement( current );
        }
        // convert items from vector to array
        int size = collect.size();
        File[] folders = new File[ size ];
        for ( int i = 0; i < size; i++ ) {
            folders[ i ] = collect.elementAt( i );
        }
        collect.removeAllElements();
        // return folders array
        return folders;
    }

    /**
     * Returns the selected entries in the table view.
     *
     * @return selected entries
     */
    public File[] getSelectedFiles() {
        // get selected rows in the table
        int[] selectedRows = tableFiles.getSelectedRows();
        // none selected
        if ( selectedRows == null ) {
            return new File[ 0 ];
        }
        // collect folders
        Vector<File> collect = new Vector<File>( 0 );
        for ( int row : selectedRows ) {
            // Guards against selection indexes left over from a longer table while the data is
            // being replaced.
            if ( row < tableFiles.getRowCount() ) {
                DisplayItem item = ( DisplayItem ) tableFiles.getValueAt( row, 0 );
                File entry = ( File ) item.userObject;
                // The ".." row is identified by its trimmed name, which matches NAVIGATION_UP's
                // padded "  ..". That row is never part of the returned selection.
                if ( !entry.toString().trim().equals( ".." ) ) {
                    // keep it for lookup later
                    collect.addElement( entry );
                }
            }
        }
        // convert items from vector to array
        int size = collect.size();
        File[] entries = new File[ size ];
        for ( int i = 0; i < size; i++ ) {
            entries[ i ] = collect.elementAt( i );
        }
        collect.removeAllElements();
        // return folders array
        return entries;
    }

    /**
     * Returns the selected items of the focused component.
     *
     * @return selected items from the focused component
     */
    public File[] getActiveSelection() {
        // check what is selected
        if ( activeComponent == tableFiles ) {
            return getSelectedFiles();
        } else if ( activeComponent == treeFolders ) {
            return getSelectedFolders();
        } else {
            return new File[ 0 ];
        }
    }

    /**
     * Shows the specified folder in the tree view.
     *
     * @param entry full path to the folder
     * @param selectTree selects the entry in the tree view (which will select contents in the tableview)
     * @param expandTree expand the entry in the tree view
     * @return thread running the task when called on the event dispatch thread, else null
     */
    public Thread showFolder( final File entry, final boolean selectTree, final boolean expandTree ) {
        // directory exists and is a directory
        if ( entry.exists() && entry.isDirectory() ) {
            // log
            CommonsCore.logWithPrefix( Level.CONFIG, "showFolder() " + entry );
            // parse
            Runnable task = () -> {
                // build list of ancestors to reach the expanded folders
                Vector dirTree = FileUtils.getParentDirectories( entry + "" );
                // put the full path of the node in front
                dirTree.insertElementAt( entry, 0 );
                // top most directory/drive
                File topchild = ( File ) dirTree.elementAt( dirTree.size() - 1 );
                // top level node
                DefaultMutableTreeNode parentNode = null;
                // get root node
                DefaultMutableTreeNode root = ( DefaultMutableTreeNode ) model.getRoot();
                // get all nodes
                Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>( 0 );
                GuiUtils.collectNodes( nodes, root );
                // check all nodes to find current one
                for ( DefaultMutableTreeNode current : nodes ) {
                    // directory item is contained in the node
                    DisplayItem item = ( DisplayItem ) current.getUserObject();
                    // file reference in the item
                    File file = ( File ) item.userObject;
                    // check if item references the sought entry
                    if ( file.equals( topchild ) ) {
                        parentNode = current;
                        break;
                    }
                }
                // free extracted nodes
                nodes.removeAllElements();
                // check if was found
                if ( parentNode == null ) {
                    dirTree.removeAllElements();
                    CommonsCore.logMessage( Level.WARNING, "Top-level node could not be found for " + entry );
                    return;
                }
                // special handling for '/' since ancestors cannot be found
                if ( entry.getPath().equals( "/" ) ) {
                    // scroll to it
                    TreePath path = new TreePath( parentNode.getPath() );
                    treeFolders.scrollPathToVisible( path );
                    // make selection
                    if ( selectTree ) {
                        controller.selectAndWait( parentNode );
                    }
                    // free mem
                    dirTree.removeAllElements();
                    // only thing to do for root
                    return;
                }
                // show all ancestors
                // get real top level node
                DefaultMutableTreeNode topTN = null;
                // the node of the top most directory
                DefaultMutableTreeNode topChildTN = parentNode;
                // Tree nodes above the matched top entry are added to dirTree, so the walk below
                // starts from the real tree root and expands each level on the way.
                parentNode = ( DefaultMutableTreeNode ) parentNode.getParent();
                // find top level node
                if ( parentNode != null ) {
                    // copy top level node
                    topTN = parentNode;
                    // loop up until top node is found
                    while ( parentNode != null ) {
                        // get user object
                        DisplayItem userObject = ( DisplayItem ) parentNode.getUserObject();
                        File file = ( File ) userObject.userObject;
                        // next
                        parentNode = ( DefaultMutableTreeNode ) parentNode.getParent();
                        // check if top level ancestor was found
                        if ( parentNode != null ) {
                            // set new reference to top level folder
                            topTN = parentNode;
                            // only add ancestor when not at top level
                            dirTree.addElement( file );
                        }
                    }
                    // continue from the top level node
                    parentNode = topTN;
                } else {
                    // no ancestors => top level directory, remove from list and continue from its node
                    dirTree.removeElementAt( dirTree.size() - 1 );
                    parentNode = topChildTN;
                }
                // loop through ancestors starting top down
                for ( int i = dirTree.size() - 1; i >= 0; i-- ) {
                    // get next level ancestor
                    File onchild = ( File ) dirTree.elementAt( i );
                    // expand current level
                    TreePath path = new TreePath( parentNode.getPath() );
                    // expand it
                    controller.expandAndWait( parentNode );
                    // scroll to it
                    treeFolders.scrollPathToVisible( path );
                    // sought node
                    boolean found = false;
                    // find node to be expanded 
                    int childNum = parentNode.getChildCount();
                    // loop through each item of the current level
                    for ( int k = 0; k < childNum; k++ ) {
                        // get the next child of the current level
                        DefaultMutableTreeNode cTN = ( DefaultMutableTreeNode ) parentNode.getChildAt( k );
                        // get the user object of the current node
                        DisplayItem uo = ( DisplayItem ) cTN.getUserObject();
                        // get file/folder pointer
                        File file = ( File ) uo.userObject;
                        // sought, the node for the next level (one below this level)
                        if ( onchild.equals( file ) ) {
                            // new parent for next level
                            parentNode = ( DefaultMutableTreeNode ) parentNode.getChildAt( k );
                            // check if it is entry that is sought
                            if ( file.equals( entry ) ) {
                                // mark the current sought entry in the tree
                                TreePath parentPath = new TreePath( parentNode.getPath() );
                                // expand it if needed (expandTree is true)
                                if ( expandTree ) {
                                    treeFolders.expandPath( parentPath );
                                }
                                // scroll it to visible
                                treeFolders.scrollPathToVisible( parentPath );
                                // select it
                                if ( selectTree ) {
                                    controller.selectAndWait( parentNode );
                                }
                            }
                            // done
                            found = true;
                            break;
                        }
                    }
                    // check if found
                    if ( found == false ) {
                        // free elements
                        dirTree.removeAllElements();
                        // done
                        CommonsCore.logMessage( Level.WARNING, "Parent node could not be found for " + entry );
                        return;
                    }
                }
                // free dirTree
                dirTree.removeAllElements();
            };
            // run task on a new thread when on edt, else directly
            Thread t = null;
            // On the EDT, the walk runs on a new thread and the thread is returned. From any other
            // thread it runs synchronously and null is returned.
            if ( SwingUtilities.isEventDispatchThread() ) {
                t = new Thread( task, "[commons] File System Window Displayer" );
                t.start();
            } else {
                task.run();
            }
            return t;
        }
        return null;
    }

    /**
     * Show the specified file system entry in the table view.
     *
     * @param entry full path to the entry, return immediately if not a file or if the file doesen't exist
     * @param selectTable selects/highlights the entry in the table view
     */
    public void showFile( final File entry, final boolean selectTable ) {
        File folder = null;
        try {
            // getParent is evaluated before the null and existence checks. A file without a parent
            // leaves folder null.
            folder = new File( entry.getParent() );
        } catch ( Exception ex ) {
            CommonsCore.logException( ex );
        }
        // check status
        if ( entry == null || entry.exists() == false || entry.isFile() == false ) {
            return;
        }
        // folder contents log string
        CommonsCore.logWithPrefix( Level.CONFIG, "showFile() " + entry );
        // expand parent directory and show contents in table
        showFolder( folder, true, true );
        // parse
        final Runnable task = () -> {
            // match entry in table view to be able to highlight it
            for ( int i = 0; i < filesData.length; i++ ) {
                DisplayItem item = ( DisplayItem ) filesData[ i ][ 0 ];
                if ( item.userObject.equals( entry ) ) {
                    // select entry
                    if ( selectTable ) {
                        tableFiles.getSelectionModel().setSelectionInterval( i, i );
                    }
                    // scroll to show entry
                    Rectangle rect = tableFiles.getCellRect( i, 0, true );
                    tableFiles.scrollRectToVisible( rect );
                    break;
                }
            }
        };
        // run tasks
        Thread t = new Thread( () -> {
            // wait for showfolder to finish on another background thread
            try {
                // Polls every 10 ms until both the tree and the table workers have cleared their
                // running flags, so the highlight search below sees the filesData that showFolder
                // produced. If either flag is never reset, this thread keeps looping.
                while ( treeUpdateRunning || tableUpdateRunning ) {
                    Thread.sleep( 10 );
                }
            } catch ( Exception e ) {
                // ignore
            }
            // run on edt
            SwingUtilities.invokeLater( task );
        }, "[commons] File System Displayer" );
        t.start();
    }

    /**
     * Creates immediate children of the specified node in the directory tree.
     *
     * @param parent parent node to read in child entries.
     * @return worker used to update the tree in background thread
     */
    protected BackgroundWorker createChildNodes( DefaultMutableTreeNode parent ) {
        // Only logs whether a node was given, never its path.
        CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) + ": node=" + ( parent != null ) );
        // return if parent is null
        if ( parent == null ) {
            return null;
        }
        // get memory panel
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        // get user object
        final File folder = ( File ) ( ( DisplayItem ) parent.getUserObject() ).userObject;
        // start task
        Runnable startTask = () -> {
            try {
                // disable
                deactivatePanel();
                // get gui
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                // determinate
                memoryMonitor.resetCancel();
                memoryMonitor.getMemoryBar().setIndeterminate( true );
                // show memory bar instead of fixed message
                CardLayout sizeCardLayout = ( CardLayout ) panelSize.getLayout();
                sizeCardLayout.show( panelSize, "progress" );
                // message
                String msg = CommonsCore.getDefaultTextWithArgs( FileSystemController.class, "MSG_READING", new String[] { "(%dir%)" }, new String[] { FileUtils.getDisplayPath( folder ) } );
                statusBar.showMessage( msg );
                // restore data
                contentGetter.setUserObject( null );
            } catch ( Exception ex ) {
                CommonsCore.logException( ex );
            }
        };
        // do background action
        Vector<File[]> listedChildren = new Vector<File[]>( 0 );
        Runnable backgroundTask = () -> {
            try {
                // set shared cursor
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                // wait for the table update to finish listing
                try {
                    // The tree worker waits for any running table listing before it checks
                    // currentDir/currentChildren. Those fields are written by updateFilesTable's
                    // background task, and reading them mid-update could pick up a half-set cache.
                    while ( tableUpdateRunning == true ) {
                        // sleep 10 ms
                        Thread.sleep( 10 );
                    }
                } catch ( Exception e ) {
                    // ignore
                }
                File[] children = null;
                // check if contents are already cached
                // or reread the contents
                if ( currentDir != null && currentDir.equals( folder ) && currentChildren != null ) {
                    // filter the cached entries
                    children = FileUtils.filterFiles( currentChildren, false );
                    // success, mark object for getters
                    listedChildren.addElement( children );
                    // log
                    CommonsCore.logWithPrefix( Level.CONFIG, "Recycled directory contents for " + FileUtils.getDisplayPath( folder ) + " (createChildNodes)" );
                } else {
                    // log
                    CommonsCore.logWithPrefix( Level.CONFIG, "Reading directory " + FileUtils.getDisplayPath( folder ) );
                    // read in the directory contents
                    children = folder.listFiles();
                    // ensure 0-size array
                    if ( children == null ) {
                        // File.listFiles returns null on an I/O error or when the path is not a
                        // directory. An empty array keeps the loop below uniform, so an unreadable
                        // folder simply ends up with no child nodes.
                        children = new File[ 0 ];
                    }
                    // filter the entries
                    children = FileUtils.filterFiles( children, false );
                    // success, mark object for getters
                    listedChildren.addElement( children );
                }
                // read has failed
                if ( listedChildren.isEmpty() == true ) {
                    // message
                    String msg = CommonsCore.getDefaultTextWithArgs( FileSystemController.class, "MSG_READ_ERROR", new String[] { "(%dir%)" }, new String[] { FileUtils.getDisplayPath( folder ) } );
                    statusBar.showMessage( msg );
                    // store data
                    contentGetter.setUserObject( null );
                } else {
                   // Pruning only happens when the placeholder child is still present. A folder
                   // that was already expanded keeps its nodes, and the loop below appends the new
                   // ones.
                   SwingUtilities.invokeAndWait( () -> {
                        // get dummy element/child
                        DefaultMutableTreeNode dummyNode = controller.getDummyChild( parent );
                        // clean up the parent node
                        if ( dummyNode != null ) {
                            GuiUtils.pruneNodes( parent );
                        }
                    } );
                    // construct tree model
                    for ( File current : listedChildren.elementAt( 0 ) ) {
                        // check if it is a directory to add it to the tree
                        if ( current.isDirectory() == true ) {
                            // create folder and add to parent
                            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode( DisplayItem.fromFile( current ) );
                           // The node is attached to the live tree on the EDT. Its placeholder
                           // child is added afterwards from this worker thread, and
                           // nodeStructureChanged below repaints both.
                           SwingUtilities.invokeAndWait( () -> parent.add( treeNode ) );
                            // add dummy child until the folder is read
                            treeNode.add( new DefaultMutableTreeNode( DisplayItem.fromFile( FileSystemWindow.DUMMY_FILE ) ) );
                        }
                    }
                    // notify model about structure change
                    SwingUtilities.invokeAndWait( () -> model.nodeStructureChanged( parent ) );
                }
            } catch ( Exception ex ) {
                CommonsCore.logException( ex );
            }
        };
        // stop condition
        Runnable endTask = () -> {
            try {
                // update enabled state to turn on button etc
                updateEnabledState();
                // indeterminate
                memoryMonitor.getMemoryBar().setIndeterminate( false );
                // hide memory bar from panel
                CardLayout sizeCardLayout = ( CardLayout ) panelSize.getLayout();
                sizeCardLayout.show( panelSize, "label" );
                // reset
                memoryMonitor.endCancel();
                // update steps messages with default data
                statusBar.showMessage( ( String ) null );
                contentGetter.setUserObject( null );
                // restore cursor
                setCursor( Cursor.getDefaultCursor() );
            } catch ( Exception ignored ) {
            }
            // done
            treeUpdateRunning = false;
            // update status bar of contents of object
            controller.updateActiveComponent();
            controller.updateSelectionInfoTable();
            // update states of buttons
            updateButtons();
        };
        // updating the tree has begun
        treeUpdateRunning = true;
        // create worker and start
        BackgroundWorker worker = BackgroundWorker.createWorker( 1, startTask, 250, backgroundTask, endTask );
        try {
            worker.start();
        } catch ( Exception e2 ) {
            // ignore
        }
        // update button states
        updateButtons();
        // return worker
        return worker;
    }

    /**
     * Creates a tool tip on file system level (works for system that have a file system view).
     *
     * @param entry file system entry to get the tool tip for
     * @return html formatted tool tip
     */
    public static String createDebugFileToolTip( File entry ) {
        // systemview
        FileSystemView fileView = FileSystemView.getFileSystemView();
        // format with html
        StringBuilder description = new StringBuilder( 0 );
        description.append( "<html><table>" );
        description.append( "<tr><td>Name:</td><td>" ).append( entry.toString() ).append( "</td></tr>" );
        description.append( "<tr><td colspan='2'><hr></td></tr>" );
        // check if not floppy drive
        if ( !fileView.isFloppyDrive( entry ) ) {
            // add debug info
            description.append( "<tr><td>File:</td><td>" ).append( entry.isFile() ).append( "</td></tr>" );
            description.append( "<tr><td>Directory:</td><td>" ).append( entry.isDirectory() ).append( "</td></tr>" );
            description.append( "<tr><td>Length:</td><td>" ).append( entry.length() ).append( "</td></tr>" );
            description.append( "<tr><td>Last Modified:</td><td>" ).append( new Date( entry.lastModified() ) ).append( "</td></tr>" );
            description.append( "<tr><td>Access:</td><td>" ).append( FileUtils.getAccessString( entry ) ).append( "</td></tr>" );
            description.append( "<tr><td colspan='2'><hr></td></tr>" );
        }
        description.append( "<tr><td>Computer Node:</td><td>" ).append( fileView.isComputerNode( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>Drive:</td><td>" ).append( fileView.isDrive( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>File System:</td><td>" ).append( fileView.isFileSystem( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>File System Root:</td><td>" ).append( fileView.isFileSystemRoot( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>Floppy Drive:</td><td>" ).append( fileView.isFloppyDrive( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>Hidden:</td><td>" ).append( fileView.isHiddenFile( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>Root:</td><td>" ).append( fileView.isRoot( entry ) ).append( "</td></tr>" );
        description.append( "<tr><td>Traversable:</td><td>" ).append( fileView.isTraversable( entry ) ).append( "</td></tr>" );
        description.append( "</table></html>" );
        return description.toString();
    }

    public void addChangeListener( ChangeListener listener ) {
        changeListeners.addElement( listener );
    }

    public void removeChangeListener( ChangeListener listener ) {
        changeListeners.removeElement( listener );
    }

    public void addFileHandler( FileHandler handler ) {
        fileHandlers.addElement( handler );
    }

    public void removeFileHandler( FileHandler handler ) {
        fileHandlers.removeElement( handler );
    }

    public Vector getFileHandlers() {
        return fileHandlers;
    }

    protected void copyFiles() {
        {
            try {
                // get selection
                File[] selected = null;
                if ( activeComponent == treeFolders ) {
                    selected = getSelectedFolders();
                } else if ( activeComponent == tableFiles ) {
                    selected = getSelectedFiles();
                }
                // copy selected files to clipboard
                GuiUtils.copyFilesToClipboard( selected );
                // notify user on statusbar
                if ( windowParams.dockingManager != null ) {
                    String msg = CommonsCore.getText( FileSystemWindow.class, "COPIED_SELECTION" );
                    windowParams.dockingManager.getStatusBar().showMessage( msg, MessageLabel.informationIcon, 5000 );
                }
            } catch ( Exception ex ) {
                // ignore
            }
        }
    }

	protected void pasteEntries( boolean move ) {
        pasteEntries( null, null, move );
    }

    /**
     * Pastes the entries on the clipboard into the selected folders, or the dropped entries into
     * the folder they were dropped on.
     *
     * @param dropped the dropped entries, or null for the clipboard's
     * @param dropTarget the folder dropped on, or null for the selected folders
     * @param move true to move the entries
     */
    @SuppressWarnings("unchecked")
	protected void pasteEntries( List dropped, File dropTarget, boolean move ) {
        // run off the event dispatch thread
        if ( SwingUtilities.isEventDispatchThread() ) {
            // Clipboard access and file checks run on a separate thread, which re-enters this
            // method off the EDT.
            new Thread( () -> pasteEntries( dropped, dropTarget, move ) ).start();
        } else {
            // get clipboard
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // check if clipboard is empty
            if ( dropped == null && GuiUtils.hasClipboardData( clipboard ) == false ) {
                // directly show message
                displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_EMPTY" ) );
                // done
                return;
            }
            // check if any supported flavor is available on the clipboard
            if ( dropped == null && clipboard.isDataFlavorAvailable( GuiUtils.uriListFlavor ) == false && clipboard.isDataFlavorAvailable( DataFlavor.javaFileListFlavor ) == false ) {
                // direct error message
                displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_NO_FILES" ) );
                // done
                return;
            }
            try {
                // clipboard contents
                Object contents = dropped;
                // try to get list of files in decreasing preference order
                if ( dropped == null && clipboard.isDataFlavorAvailable( GuiUtils.uriListFlavor ) ) {
                    contents = clipboard.getData( GuiUtils.uriListFlavor );
                } else if ( dropped == null ) {
                    contents = clipboard.getData( DataFlavor.javaFileListFlavor );
                }
                // check for list of entries
                if ( contents instanceof List ) {
                    // clipboard contents
                    List list = null;
                    // cast to real type
                    list = ( List ) contents;
                    // nonempty list
                    if ( list.isEmpty() ) {
                        // directly show message
                        displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_EMPTY_LIST" ) );
                        // done
                        return;
                    }
                    // files on clipboard
                    Object[] files = new Object[ list.size() ];
                    // copy files/folders to array
                    int i = 0;
                    for ( Iterator it = list.iterator(); it.hasNext(); ) {
                        Object current = it.next();
                        boolean result = true;
                        // check if local file
                        if ( current instanceof File ) {
                            // cast to correct type
                            File entry = ( File ) current;
                            // check if files exists, is readable and is writable when moving
                            if ( entry.exists() == false || entry.canRead() == false || ( move && entry.canWrite() == false ) ) {
                                result = false;
                            }
                        } else {
                            // try VFS object
                            if ( current instanceof FileObject ) {
                                // cast to correct type
                                FileObject entry = ( FileObject ) current;
                                // check if files exists, is readable and is writable when moving
                                if ( VFSUtils.exists( entry, false ) == false || VFSUtils.canRead( entry, false ) == false || ( move && VFSUtils.canWrite( entry, false ) == false ) ) {
                                    result = false;
                                }
                            } else {
                                // direct error message
                                displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_INVALID_DATA" ) );
                                // done
                                return;
                            }
                        }
                        // check for existence
                        if ( result == false ) {
                            // direct error message
                            displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_INVALID_FILE" ) );
                            // done
                            return;
                        }
                        // add to list
                        files[ i++ ] = current;
                    }

                    // get selection
                    File[] selected = null;
                    // get active selection
                    if ( activeComponent == treeFolders ) {
                        selected = getSelectedFolders();
                    } else if ( activeComponent == tableFiles ) {
                        selected = getSelectedFiles();
                    }
                    // get target
                    File[] targets = dropTarget != null ? new File[] { dropTarget } : selected;
                    // check if empty
                    if ( targets == null || targets.length == 0 ) {
                        // directly show message
                        displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_NO_TARGETS" ) );
                        // done
                        return;
                    }
                    // more than one target is not allowed when moving
                    if ( move && targets.length >= 2 ) {
                        // direct error message
                        displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "MOVE_TOO_MANY_TARGETS" ) );
                        // done
                        return;
                    }
                    // check if targets are directories and also that we have write access
                    for ( File current : targets ) {
                        // Every target must be an existing, writable directory, otherwise nothing
                        // is pasted.
                        if ( current.exists() == false || current.isDirectory() == false || current.canWrite() == false ) {
                            // direct error message
                            displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_INVALID_TARGET" ) );
                            // done
                            return;
                        }
                    }

                    // create task dialog
                    ImageIcon icon = getIcon();
                    BackgroundTask pasteTask = FileSystemCopier.createBackgroundTask( files, icon, targets, this, FileSystemCopier.OVERWRITE_ASK, CommonsCore.getCacheValue( "COMMONS_HELP_ID_TASK_DIALOG_PASTE" ), true, null, move );
                    // add listener for data source change
                    pasteTask.addListener( ( ev ) -> {
                        // refresh only for status 2
                        if ( pasteTask.getStatus() == BackgroundTask.COMPLETED ) {
                            // only 1 target
                            if ( targets.length == 1 && move == false && findTreeNode( targets[ 0 ] ) != null ) {
                                valueScrollBarV = scrollPaneTable.getVerticalScrollBar().getValue();
                                valueScrollBarH = scrollPaneTable.getHorizontalScrollBar().getValue();
                                // find tree node
                                DefaultMutableTreeNode node = findTreeNode( targets[ 0 ] );
                                // new tree path with node
                                TreePath parentPath = new TreePath( node.getPath() );
                                // remember expansion state of the target
                                boolean expand = treeFolders.isExpanded( parentPath );
                                // remove contents & add dummy element, the node kept selected
                                GuiUtils.resetNode( treeFolders, model, node, DisplayItem.fromFile( FileSystemWindow.DUMMY_FILE ) );
                                // clear folder cache
                                currentDir = null;
                                // clear contents
                                updateFilesTable( null, false );
                                // expand when it is not yet expanded
                                if ( expand == false ) {
                                    treeFolders.expandPath( parentPath );
                                } else {
                                    // reread the children
                                    createChildNodes( node );
                                }
                            } else {
                                refresh();
                            }
                            // find session windows
                            DockingWindow[] results = DockingUtils.findDockingManager( this ).findWindows( VFSSessionWindow.class );
                            // pick first found (if any) 
                            VFSSessionWindow sessionWindow = null;
                            if ( results.length >= 1 ) {
                                sessionWindow = ( VFSSessionWindow ) results[ 0 ];
                            }
                            // check if ok
                            if ( sessionWindow != null ) {
                                // refresh selected tab/session
                                final VFSSessionWindow window = sessionWindow;
                                new Thread( () -> {
                                    try {
                                        // get selected tab
                                        TabbedWindowTab tab = window.getSelectedTab();
                                        // check if ok
                                        if ( tab != null ) {
                                            // refresh active tab
                                            tab.refresh();
                                        }
                                    } catch ( Exception ex ) {
                                        CommonsCore.logException( ex );
                                    }
                                }, "[commons] File System Window Selector" ).start();
                            }
                        }
                    } );
                    // add task dialog to queue and let it run
                    windowParams.dockingManager.startBackgroundTask( pasteTask, icon, "Commons_PasteTaskDialog", null );
                    // and done (operation is async now)
                    return;
                }
            } catch ( Exception e ) {
                // ignore
            }
            // direct error message
            displayStatusMessage( CommonsCore.getText( FileSystemWindow.class, "PASTE_UNKNOWN_ERROR" ) );
        }
    }

    /**
     * Notifies user about a status message.
     */
    private void displayStatusMessage( String msg ) {
        // check if manager is present
        if ( windowParams.dockingManager != null ) {
            windowParams.dockingManager.getStatusBar().showMessage( msg, MessageLabel.warningIcon, 5000 );
        }
    }

    /**
     * Sets the file search options window component that takes over the responsibility of searching for files/folders according to the entered options.
     *
     * @param searchOptions search options view
     */
    public void setSearchOptions( FileSearchOptionsView searchOptions ) {
        this.searchOptions = searchOptions;
        // should not happen
        if ( this.searchOptions == null ) {
            CommonsCore.logException( new Throwable( "Search options for FileSystemWindow is null!" ) );
            return;
        }
        // further configuration
        FileSearchOptionsPanel panel = this.searchOptions.getOptionsPanel();
        // update buttons when something changes on the options panel
        panel.addActionListener( ( ev ) -> SwingUtilities.invokeLater( () -> {
            controller.checkPattern( false );
            updateButtons();
        } ) );
        // search button activated
        JButton searchButton = panel.getSearchButton();
        // The panel's search button reuses the window's search action command, so the controller
        // treats both the same.
        searchButton.setActionCommand( buttonSearch_I18N.getActionCommand() );
        searchButton.addActionListener( controller );
    }

    /**
     * Sets the find window where to put the results.
     *
     * @param resultsWindow window receiving the search results
     */
    public void setFindWindow( FindWindow resultsWindow ) {
        this.resultsWindow = resultsWindow;
    }

    /**
     * Configures the filesystem window unit.
     *
     * @param windowUnitID id of the window
     * @param configuration settings with window unit configuration
     */
    @Override
    public void configureUnit( String windowUnitID, Configuration configuration ) {
        // keep unit reference
        this.unitID = windowUnitID;
        // restore workspace data
        DockingUtils.configure( windowUnitID, configuration, this );
        // restore gui data
        ComponentStateUtils.restoreSplitPane( windowUnitID, configuration, splitPane, "splitPane" );
        ComponentStateUtils.restoreTable( windowUnitID, configuration, tableFiles, "tableFiles" );
        ComponentStateUtils.restoreComboBoxIndex( windowUnitID, configuration, pathField.getComboBox(), "pathField" );
        ComponentStateUtils.restoreComboBoxIndex( windowUnitID, configuration, searchField.getComboBox(), "searchField" );
        // listen to changes of the path field
        pathField.addDocumentListener( new PathFieldDocumentListener( this ) );
        // load tree contents
        clearTree( true );
    }

    /**
     * Stores the filesystem window unit.
     *
     * @param windowUnitID id of the window
     * @param configuration settings with window unit configuration
     */
    @Override
    public void storeUnit( String windowUnitID, Configuration configuration ) {
        // store workspace data
        DockingUtils.store( windowUnitID, configuration, this );
        // store gui data
        ComponentStateUtils.saveSplitPane( windowUnitID, configuration, splitPane, "splitPane" );
        ComponentStateUtils.saveTable( windowUnitID, configuration, tableFiles, "tableFiles" );
        ComponentStateUtils.saveComboBoxIndex( windowUnitID, configuration, pathField.getComboBox(), "pathField" );
        ComponentStateUtils.saveComboBoxIndex( windowUnitID, configuration, searchField.getComboBox(), "searchField" );
        // store folder in tree view
        try {
            // get selection
            File[] folders = getSelectedFolders();
            // retrieve directory from selected folder, else use empty string
            String directory = ( folders != null && folders.length >= 1 ? folders[ 0 ].getAbsolutePath() : "" );
            // store to configurable unit store
            configuration.setObject( windowUnitID + ":directory", directory );
        } catch ( Exception ignored ) {
        }
    }

    // ignore by default
    @Override
    public void unitRegistered( Workspace workspace, String windowUnitID ) {
        // NOP
    }

    // ignore by default
    @Override
    public void unitUnregistered( Workspace workspace, String windowUnitID ) {
        // NOP
    }

    /**
     * Registers a new tab lifecycle listener.
     *
     * @param listener listener to be registered for lifecycle events
     */
    public void addTabListener( TabListener listener ) {
        // register listener if not already present
        if ( tabListeners.contains( listener ) == false ) {
            tabListeners.addElement( listener );
        }
    }

    /**
     * Removes a tab lifecycle listener.
     *
     * @param listener listener to be removed
     */
    public void removeTabListener( TabListener listener ) {
        tabListeners.remove( listener );
    }

    /**
     * Sets the id of the help document associated with this window.
     *
     * @param id alias name of the topic in the help system
     */
    public void setHelpID( String id ) {
        helpID = id;
    }

    /**
     * Searches a DockingManager for an active FileSystemWindow and displays the specified file or folder.
     *
     * @param entry file or folder to display
     * @param manager reference to the docking manager
     */
    public static void searchWindowAndShowEntry( File entry, DockingManager manager ) {
        // check if filesystem window is availble
        DockingWindow[] windows = manager.findWindows( FileSystemWindow.class );
        // none found
        if ( windows.length == 0 ) {
            return;
        }
        // cast to correct type
        final FileSystemWindow window = ( FileSystemWindow ) windows[ 0 ];
        // highlight window and make sure it is displayed and shown
        final Runnable runnable = () -> {
            // make sure it is shown
            manager.showWindow( window, true );
            // show and select entry
            if ( entry.isDirectory() ) {
                window.showFolder( entry, true, true );
            } else {
                window.showFile( entry, true );
            }
        };
        // run on its own thread
        new Thread( runnable, "[commons] File System Window Searcher" ).start();
    }

    /**
     * Returns whether drag support is enabled.
     *
     * @return whether drag support is enabled
     */
    public boolean getDragEnabled() {
        return dragEnabled;
    }

    /**
     * Sets whether drag support is enabled.
     *
     * @param enable whether drag support is enabled
     */
    public void setDragEnabled( boolean enable ) {
        this.dragEnabled = enable;
        // enable drag support in both sub-components
        treeFolders.setDragEnabled( enable );
        tableFiles.setDragEnabled( enable );
    }

    /**
     * Disables the panel and invalidates data.
     */
    public void deactivatePanel() {
        // check if it comes from treeview to skip the disabling
        if ( treeDoubleClicked ) {
            // reset state
            treeDoubleClicked = false;
            return;
        }
        // which component has focus?
        if ( treeFolders.hasFocus() ) {
            previousFocus = treeFolders;
        } else if ( tableFiles.hasFocus() ) {
            previousFocus = tableFiles;
        }
        CommonsCore.logWithPrefix( Level.CONFIG, "File system deactivated" );
        activated = false;
        // process components
        Vector comps = new Vector( 0 );
        int size = getComponentCount();
        for ( int i = 0; i < size; i++ ) {
            GuiUtils.collectComponents( getComponent( i ), comps, null );
        }
        // loop disabling them
        for ( Iterator it = comps.iterator(); it.hasNext(); ) {
            Component comp = ( Component ) it.next();
            comp.setEnabled( false );
        }
        // The status bar stays enabled while the rest of the panel is disabled, so progress and
        // messages remain visible.
        GuiUtils.setEnabledRecursive( statusBar, true );
        // update buttons
        updateButtons();
        // notify listeners of action delegate about change of state
        DockingManager manager = getDockingManager();
        if ( manager != null ) {
            manager.updateActionDelegate( this );
        }
    }

    /**
     * Enables the panels for usage.
     */
    public void activatePanel() {
        CommonsCore.logWithPrefix( Level.CONFIG, "File system activated" );
        activated = true;
        // process components
        Vector comps = new Vector( 0 );
        int size = getComponentCount();
        for ( int i = 0; i < size; i++ ) {
            GuiUtils.collectComponents( getComponent( i ), comps, null );
        }
        // loop enabling them
        for ( Iterator it = comps.iterator(); it.hasNext(); ) {
            Component comp = ( Component ) it.next();
            comp.setEnabled( true );
        }
        // update buttons
        updateButtons();
        // notify listeners of action delegate about change of state
        DockingManager manager = getDockingManager();
        if ( manager != null ) {
            manager.updateActionDelegate( this );
        }
        // restore focus after reactivation
        if ( previousFocus == treeFolders ) {
            treeFolders.requestFocus();
        } else if ( previousFocus == tableFiles ) {
            tableFiles.requestFocus();
        }
    }

    /**
     * Returns whether panel is activated.
     *
     * @return whether panel is activated
     */
    public boolean isActivated() {
        return activated;
    }

    // search for tree item referencing the specified directory
    protected DefaultMutableTreeNode findTreeNode( File directory ) {
        Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>( 0 );
        try {
            // root node
            DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) model.getRoot();
            // check it
            if ( node != null ) {
                // collect the nodes
                GuiUtils.collectNodes( nodes, node );
                // loop all items
                for ( DefaultMutableTreeNode item : nodes ) {
                    // cast user object to correct type
                    DisplayItem userObject = ( DisplayItem ) item.getUserObject();
                    File file = ( File ) userObject.userObject;
                    // compare to specified directory
                    if ( file.equals( directory ) ) {
                        // found
                        return item;
                    }
                }
            }
        } catch ( Exception e ) {
            CommonsCore.logException( e );
        } finally {
            // free mem
            nodes.removeAllElements();
        }
        // not found
        return null;
    }

    /**
     * Read the contents of the directory selected in the tree.
     *
     * @param cacheChildren cached directory contents, may be null
     * @param entertainment whether to show progress and disable the panel while reading
     * @return background worker that handles the update
     */
    @SuppressWarnings("unchecked")
	protected BackgroundWorker updateFilesTable( final TreeMap cacheChildren, final boolean entertainment ) {
        CommonsCore.logWithPrefix( Level.CONFIG, Utils.getCallingMethod( false ) + ": cachechildren=" + ( cacheChildren != null ) + ", entertainment=" + entertainment );
        // check status
        if ( tableUpdateRunning ) {
            return null;
        }
        // get selection
        TreePath[] selectedPath = treeFolders.getSelectionPaths();
        // selected directory
        final File selectedDirectory;
        // get the single selected directory
        File folder = null;
        // With zero or several tree selections, folder stays null and the table is cleared further
        // down.
        if ( selectedPath == null || selectedPath.length != 1 ) {
            ;
        } else {
            // get node
            DefaultMutableTreeNode parent = ( DefaultMutableTreeNode ) selectedPath[ 0 ].getLastPathComponent();
            // rendered display item
            DisplayItem item = ( DisplayItem ) parent.getUserObject();
            // file or selectedDirectory
            folder = ( File ) item.userObject;
        }
        selectedDirectory = folder;
        // directory is same => no change
        if ( Utils.nullSafeEquals( selectedDirectory, currentDir ) ) {
            // only update the selection info
            controller.updateSelectionInfoTree( null );
            return null;
        }
        // dummy entry selected
        if ( Utils.nullSafeEquals( selectedDirectory, FileSystemWindow.DUMMY_FILE ) ) {
            return null;
        }
        // set new active folder
        currentDir = selectedDirectory;
        // invalidate children
        currentChildren = null;
        // clear files when nothing is selected
        if ( selectedDirectory == null ) {
            // clear table contents
            Runnable clearTask = () -> {
                // update table data in ui thread
                filesData = new Object[ 0 ][ filesColumns.length ];
                // update table with data
                ( ( AbstractTableModel ) tableFiles.getModel() ).fireTableDataChanged();
                // get gui to process update
                tableFiles.invalidate();
                tableFiles.repaint();
            };
            // clear table without doing anything in the background
            SwingUtilities.invokeLater( clearTask );
            // done
            return null;
        }
        // do background action
        Vector listedRows = new Vector( 0 );
        // get memory panel
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        // run the action
        Runnable startTask = () -> {
            try {
                // show entertainment
                if ( entertainment ) {
                    // disable
                    deactivatePanel();
                    // get gui
                    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    // determinate
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate( true );
                    // show memory bar instead of fixed message
                    CardLayout sizeCardLayout = ( CardLayout ) panelSize.getLayout();
                    sizeCardLayout.show( panelSize, "progress" );
                    // message
                    String msg = CommonsCore.getDefaultTextWithArgs( FileSystemController.class, "MSG_READING", new String[] { "(%dir%)" }, new String[] { FileUtils.getDisplayPath( selectedDirectory ) } );
                    statusBar.showMessage( msg );
                    // restore data
                    contentGetter.setUserObject( null );
                }
                // clear table contents
                filesData = new Object[ 0 ][ filesColumns.length ];
                // update table with data
                ( ( AbstractTableModel ) tableFiles.getModel() ).fireTableDataChanged();
                // get gui to process update
                tableFiles.invalidate();
                tableFiles.repaint();
            } catch ( Exception ex ) {
                CommonsCore.logException( ex );
            }
        };
        // do background action
        Runnable backgroundTask = () -> {
            try {
                File[] children = null;
                // get cursor
                setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                // parent folder
                File parent = selectedDirectory.getParentFile();
                // The folder itself is the cache key. cacheChildren maps a directory to its File[]
                // listing.
                File key = selectedDirectory;
                // check if contents are already cached
                if ( cacheChildren != null && cacheChildren.containsKey( key ) ) {
                    // use cached children
                    children = ( File[] ) cacheChildren.get( key );
                    // log
                    CommonsCore.logWithPrefix( Level.CONFIG, "Recycled directory contents for " + FileUtils.getDisplayPath( key ) + " (updateFilesTable)" );
                }
                if ( children == null ) {
                    // read in the contents of the folder
                    CommonsCore.logWithPrefix( Level.CONFIG, "Listing directory " + FileUtils.getDisplayPath( key ) + " (" + FileSystemWindow.class.getSimpleName() + ")" );
                    // Only fresh reads are stored in currentChildren. A listing taken from
                    // cacheChildren leaves currentChildren null.
                    children = key.listFiles();
                    // cache content data
                    currentChildren = children;
                }
                // clean up
                children = FileUtils.filterFiles( children, false );
                // support for parent folder
                int parentOffset = ( parent == null ? 0 : 1 );
                // temporary data structure
                Object[][] data = new Object[ children.length + parentOffset ][ filesColumns.length ];
                // check if we have a parent
                if ( parent != null ) {
                    // last modified date
                    Date dateModified = new Date( parent.lastModified() );
                    // type
                    String type = FileSystemController.getEntryType( parent );
                    // add ..
                    data[ 0 ][ 0 ] = DisplayItem.fromNavigableFile( NAVIGATION_UP );
                    data[ 0 ][ 1 ] = FileUtils.getAccessString( parent );
                    data[ 0 ][ 2 ] = Long.valueOf( parent.length() );
                    data[ 0 ][ 3 ] = type;
                    data[ 0 ][ 4 ] = dateModified;
                }
                // contents
                for ( int i = 0; i < children.length; i++ ) {
                    // last modified date
                    Date dateModified = new Date( children[ i ].lastModified() );
                    // type
                    String type = FileSystemController.getEntryType( children[ i ] );
                    // add data
                    data[ i + parentOffset ][ 0 ] = DisplayItem.fromNavigableFile( children[ i ] );
                    data[ i + parentOffset ][ 1 ] = FileUtils.getAccessString( children[ i ] );
                    data[ i + parentOffset ][ 2 ] = Long.valueOf( children[ i ].length() );
                    data[ i + parentOffset ][ 3 ] = type;
                    data[ i + parentOffset ][ 4 ] = dateModified;
                }
                // keep the data for the stop condition
                listedRows.addElement( data );
                // update summary text
                controller.updateSelectionInfoTree( children );
            } catch ( Exception e ) {
                // read has failed
                CommonsCore.logException( e );
                listedRows.removeAllElements();
            }
        };
        // stop condition
        Runnable stopCondition = () -> {
            try {
                // read has failed
                if ( listedRows.isEmpty() == true ) {
                    String msg = CommonsCore.getDefaultTextWithArgs( FileSystemController.class, "MSG_READ_ERROR", new String[] { "(%dir%)" }, new String[] { FileUtils.getDisplayPath( selectedDirectory ) } );
                    statusBar.showMessage( msg );
                    // store data
                    contentGetter.setUserObject( null );
                    // add empty table data
                    listedRows.addElement( new Object[ 0 ][ filesColumns.length ] );
                }
                // clear selection
                tableFiles.clearSelection();
                // update table data
                filesData = ( Object[][] ) listedRows.elementAt( 0 );
                // update
                ( ( AbstractTableModel ) tableFiles.getModel() ).fireTableDataChanged();
                // get gui to process update
                tableFiles.invalidate();
                tableFiles.repaint();
                // restore table scroll position (another invokeLater waits for repainting of the table contents)
                if ( ( ( Boolean ) CommonsCore.getEventValue( "GUIUnitScrollRestore", Boolean.valueOf( true ) ) ).booleanValue() && valueScrollBarH != -1 && valueScrollBarV != -1 ) {
                    // This second invokeLater runs after the table has processed
                    // fireTableDataChanged. Setting the scroll values earlier would be clamped
                    // against the old row count.
                    SwingUtilities.invokeLater( () -> {
                        // restore scroll position
                        scrollPaneTable.getVerticalScrollBar().setValue( valueScrollBarV );
                        scrollPaneTable.getHorizontalScrollBar().setValue( valueScrollBarH );
                        // reset values
                        valueScrollBarV = -1;
                        valueScrollBarH = -1;
                    } );
                }
            } catch ( Exception ex ) {
                CommonsCore.logException( ex );
            } finally {
                try {
                    // update enabled state to turn on button etc
                    if ( entertainment ) {
                        // update status
                        updateEnabledState();
                        // indeterminate
                        memoryMonitor.getMemoryBar().setIndeterminate( false );
                        // hide memory bar from panel
                        CardLayout sizeCardLayout = ( CardLayout ) panelSize.getLayout();
                        sizeCardLayout.show( panelSize, "label" );
                        // reset
                        memoryMonitor.endCancel();
                        // restore cursor
                        setCursor( Cursor.getDefaultCursor() );
                    }
                    // free data table
                    listedRows.removeAllElements();
                } catch ( Exception ignored ) {
                }
                // done
                tableUpdateRunning = false;
                // update states of buttons
                updateButtons();
            }
        };
        // updating the table has begun
        tableUpdateRunning = true;
        // show entertainment
        if ( entertainment ) {
            // create worker and start
            BackgroundWorker worker = BackgroundWorker.createWorker(
                1, startTask,
                250, backgroundTask, stopCondition );
            try {
                worker.start();
            } catch ( Exception e2 ) {
                // ignore
            }
            // update button states
            updateButtons();
            // return worker
            return worker;
        } else {
            // run on edt
            if ( SwingUtilities.isEventDispatchThread() ) {
                // run start task in this thread
                startTask.run();
                // run the background task in a new thread
                new Thread( () -> {
                    // run backgroundTask	
                    backgroundTask.run();
                    // run tasks
                    SwingUtilities.invokeLater( stopCondition );
                } ).start();
            } else {
                // start run
                SwingUtilities.invokeLater( () -> {
                    // run start task on the edt
                    startTask.run();
                    // run the background task in a new thread
                    new Thread( () -> {
                        // run backgroundTask	
                        backgroundTask.run();
                        // run tasks
                        SwingUtilities.invokeLater( stopCondition );
                    } ).start();
                } );
            }
            // tasks will be run on different threads
            return null;
        }
    }

    // initialize the directory tree
    protected Thread clearTree( final boolean applyUnitMode ) {
        // prepare the initial tree
        BackgroundWorker worker = controller.prepareInitialTree();
        // worker thread for filling tree
        Thread workerThread = new Thread( () -> {
            // run task
            worker.start();
            // wait for completion
            worker.join();
            // update tree
            SwingUtilities.invokeLater( () -> {
                // root node
                DefaultMutableTreeNode root = ( DefaultMutableTreeNode ) model.getRoot();
                // new tree path with root
                TreePath rpath = new TreePath( root.getPath() );
                // expand path
                treeFolders.expandPath( rpath );
                // make visible
                treeFolders.makeVisible( rpath );
                // scroll root node to first position
                treeFolders.scrollPathToVisible( rpath );
                // add windows drives when on Windows OS
                if ( Utils.isWindows() ) {
                    controller.showWindowsDrives( root );
                }
                // show initial folder according to the configured unit mode
                if ( applyUnitMode ) {
					// The unit mode defaults to MODE_ROOT, which only shows the expanded root.
					int mode = ( ( Integer ) CommonsCore.getEventValue( "FileSystemUnitMode", Integer.valueOf( FileSystemWindowUnit.MODE_ROOT ) ) ).intValue();
                    if ( mode == FileSystemWindowUnit.MODE_HOME ) {
                        File home = new File( System.getProperty( "user.home" ) );
                        showFolder( home, true, true );
                    } else if ( mode == FileSystemWindowUnit.MODE_RESTORE ) {
                        // MODE_RESTORE reads the directory saved by storeUnit under
                        // "<unitID>:directory".
                        String dir = CommonsCore.getInstance().getEventDispatcher().getWorkspace().getConfiguration().getObject( unitID + ":directory", String.class, null );
                        if ( ( dir != null && dir.trim().isEmpty() == false ) ) {
                            showFolder( new File( dir ), true, true );
                        }
                    } else if ( mode == FileSystemWindowUnit.MODE_FIXED ) {
                        // MODE_FIXED is skipped silently when the configured directory no longer
                        // exists.
                        File fixed = new File( ( String ) CommonsCore.getEventValue( "FileSystemUnitDir", "" ) );
                        // check if fixed dir still exists
                        if ( fixed.exists() && fixed.isDirectory() ) {
                            // show folder
                            showFolder( fixed, true, true );
                        }
                    }
                }
                // update the buttons
                updateButtons();
            } );
        }, "[commons] File System Window Filler" );
        workerThread.start();
        // return filler worker thread
        return workerThread;
    }

    // updates button states
    // when called on the event dispatch thread, the update runs on a new thread
    protected void updateButtons() {
        // updateButtons runs file-system checks (canWrite, FileSystemView queries, the clipboard
        // check) for every selected entry. On the EDT it therefore hands itself to a new thread
        // and returns at once.
        if ( SwingUtilities.isEventDispatchThread() ) {
            // update button states on separate thread
            new Thread( () -> updateButtons() ).start();
        } else {
            FileSystemView fileView = FileSystemView.getFileSystemView();
            // get selection
            File[] selected = new File[ 0 ];
            // get active selection
            if ( activeComponent == treeFolders ) {
                selected = getSelectedFolders();
            } else if ( activeComponent == tableFiles ) {
                selected = getSelectedFiles();
            }
            // check if selected entries are all directories
            boolean selectedDirectories = ( selected.length == 0 ? false : true );
            boolean selectedFiles = ( selected.length == 0 ? false : true );
            boolean selectedWriteable = ( selected.length == 0 ? false : true );
            boolean selectedDeletable = ( selected.length == 0 ? false : true );
            boolean activated = isActivated();
            for ( File file : selected ) {
                // check if directory or not
                if ( file.isDirectory() == false || file.equals( NAVIGATION_UP ) ) {
                    selectedDirectories = false;
                }
                // selectedFiles stays true only if no selected entry is a directory, and is false
                // for an empty selection.
                if ( file.isDirectory() == true ) {
                    selectedFiles = false;
                }
                // check if we have write access
                if ( file.canWrite() == false || file.equals( NAVIGATION_UP ) ) {
                    selectedWriteable = false;
                }
                // check if selected entry can be deleted
                if ( file.canWrite() == false || fileView.isComputerNode( file ) || fileView.isDrive( file ) || fileView.isFloppyDrive( file ) || fileView.isFileSystemRoot( file ) || FileUtils.isSpecialFile( file ) || file.equals( NAVIGATION_UP ) ) {
                    selectedDeletable = false;
                }
            }
            // folder contents
            File[] folders = getSelectedFolders();
            // is task running
            boolean isTaskRunning = ( treeUpdateRunning || tableUpdateRunning );
            // up button requires a single selected folder that is not a root
            buttonUp_I18N.setEnabled( activated && isTaskRunning == false && folders.length == 1 && fileView.isRoot( folders[ 0 ] ) == false );
            buttonReset_I18N.setEnabled( activated && isTaskRunning == false );
            // home button goes to user's home directory
            buttonHome_I18N.setEnabled( activated && isTaskRunning == false );
            // create buttons can only be enabled if the selected folder is writeable
            buttonNewDirectory_I18N.setEnabled( activated && isTaskRunning == false && selectedDirectories == true && selectedWriteable == true && activeComponent == treeFolders );
            // add create file buttons as well
            buttonNewFile_I18N.setEnabled( activated && buttonNewDirectory_I18N.isEnabled() == true );
            // highlight buttons when selected item is deletable
            buttonDelete_I18N.setEnabled( activated && isTaskRunning == false && selectedDeletable == true );
            if ( windowParams.actions != null ) {
                boolean deletableVal = activated && isTaskRunning == false && selectedDeletable == true;
                ActionCommand action = ActionCommand.find( windowParams.actions, "Delete" );
                if ( action != null ) {
                    action.setEnabled( deletableVal );
                }
                action = ActionCommand.find( windowParams.actions, "Cut" );
                if ( action != null ) {
                    action.setEnabled( deletableVal );
                }
                // copy is disabled when selected item is not deletable
                action = ActionCommand.find( windowParams.actions, "Copy" );
                // Copy uses the same "deletable" gate as Delete and Cut.
                if ( action != null ) {
                    action.setEnabled( deletableVal );
                }
                // check if there is anything usable on the clipboard
                action = ActionCommand.find( windowParams.actions, "Paste" );
                if ( action != null ) {
                    // checkPaste inspects the clipboard, which is one reason this method keeps off
                    // the EDT.
                    action.setEnabled( activated && isTaskRunning == false && controller.checkPaste( false ) == true );
                }
                // refresh
                action = ActionCommand.find( windowParams.actions, "Refresh" );
                if ( action != null ) {
                    action.setEnabled( activated && isTaskRunning == false );
                }
            }
            // Rename needs exactly one deletable entry.
            buttonRename_I18N.setEnabled( activated && isTaskRunning == false && selectedDeletable == true && selected.length == 1 );
            if ( windowParams.actions != null ) {
                boolean renameVal = activated && isTaskRunning == false && selectedDeletable == true && selected.length == 1;
                ActionCommand action = ActionCommand.find( windowParams.actions, "Rename" );
                if ( action != null ) {
                    action.setEnabled( renameVal );
                }
            }
            // gui: open entry external
            boolean hasDesktopSupport = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN );
            // buttonSystemOpen is only enabled if OPEN action is supported and selected entries are not directories
            buttonSystemOpen_I18N.setEnabled( activated && isTaskRunning == false && hasDesktopSupport == true && selectedFiles == true );
            // gui: edit entry external
            boolean hasDesktopEditSupport = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.EDIT );
            // buttonSystemEdit is only enabled if EDIT action is supported and selected entries are not directories
            buttonSystemEdit_I18N.setEnabled( activated && isTaskRunning == false && hasDesktopEditSupport == true && selectedFiles == true );
            // buttonSystemHexEdit is only enabled if selected entries are not directories
            buttonSystemHexEdit_I18N.setEnabled( activated && isTaskRunning == false && selectedFiles == true );
            // close button depends on visibility of search panel
            buttonClose_I18N.setEnabled( activated && isTaskRunning == false && panelSearch.isShowing() == true );
            // docking manager, searchOptions and findWindow must be available
            boolean searchActive = ( windowParams.dockingManager != null && searchOptions != null && resultsWindow != null );
            // The pattern is only validated while the search panel is showing. When it is hidden,
            // the pattern counts as valid.
            boolean patternCorrect = true;
            if ( windowParams.dockingManager != null && panelSearch.isShowing() == true ) {
                // check if pattern is valid (only if panel is shown)
                patternCorrect = controller.checkPattern( true );
            }
            // at least one folder is selected (to limit search to)
            buttonSearch_I18N.setEnabled( activated && isTaskRunning == false && searchActive == true && patternCorrect == true && selectedDirectories == true );
            // no actions registered
            if ( windowParams.actions == null ) {
                return;
            }
            // find buttons of the find action and enable/disable them according to the search button state
            AbstractButton[] buttons = ActionCommand.findButtons( windowParams.actions, "Find" );
            // no button to be enabled/disabled
            if ( buttons == null ) {
                return;
            }
            // search enabled
            boolean search = buttonSearch_I18N.isEnabled();
            // enable/disable search buttons
            for ( AbstractButton current : buttons ) {
                // The toolbar buttons for the "Find" action simply mirror buttonSearch_I18N.
                current.setEnabled( activated && isTaskRunning == false && search == true );
            }
            // enable/disable search button of the search options panel
            if ( searchOptions != null ) {
                boolean active = panelSearch.isShowing();
                JButton searchButton = searchOptions.getOptionsPanel().getSearchButton();
                searchButton.setEnabled( activated && isTaskRunning == false && search == true && active == true );
            }
            // check path field
            controller.checkPath( false );
        }
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        splitPane = new JSplitPane();
        JPanel panel1 = new JPanel();
        JPanel panel4 = new JPanel();
        JPanel panel2 = new JPanel();
        toolBar = new JToolBar();
        buttonHome_I18N = new JButton();
        buttonReset_I18N = new JButton();
        buttonSystemOpen_I18N = new JButton();
        buttonSystemEdit_I18N = new JButton();
        buttonSystemHexEdit_I18N = new JButton();
        buttonNewDirectory_I18N = new JButton();
        buttonNewFile_I18N = new JButton();
        buttonDelete_I18N = new JButton();
        buttonRename_I18N = new JButton();
        buttonSearch_I18N = new JButton();
        panelSearch = new JPanel();
        labelSearch_I18N = new JLabel();
        searchField = new HistoryComboBox();
        toolBar2 = new JToolBar();
        buttonClose_I18N = new JButton();
        scrollPaneTree = new JScrollPane();
        treeFolders = new JTree();
        JPanel panel6 = new JPanel();
        JPanel panel7 = new JPanel();
        toolBar5 = new JToolBar();
        buttonUp_I18N = new JButton();
        labelPath_I18N = new JLabel();
        pathField = new HistoryComboBox();
        toolBar1 = new JToolBar();
        buttonGo_I18N = new JButton();
        scrollPaneTable = new JScrollPane();
        tableFiles = new JTable();
        JPanel panel3 = new JPanel();
        statusBar = new StatusBar();
        panelSize = new JPanel();
        labelSize = new JLabel();

        //======== this ========
        setBorder(new EtchedBorder());
        setName("this"); // NOI18N
        setLayout(new BorderLayout());

        //======== splitPane ========
        splitPane.setContinuousLayout(true);
        // The initial divider position is 260 px, which configureUnit may override with the saved
        // split pane state.
        splitPane.setDividerLocation(260);
        splitPane.setName("splitPane"); // NOI18N

        //======== panel1 ========
        panel1.setName("panel1"); // NOI18N
        panel1.setLayout(new BorderLayout());

        //======== panel4 ========
        panel4.setName("panel4"); // NOI18N
        panel4.setLayout(new BorderLayout());

        //======== panel2 ========
        panel2.setMinimumSize(new Dimension(0, 31));
        panel2.setName("panel2"); // NOI18N
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        //======== toolBar ========
        toolBar.setFloatable(false);
        toolBar.setMinimumSize(new Dimension(0, 31));
        toolBar.setName("toolBar"); // NOI18N

        //---- buttonHome_I18N ----
        buttonHome_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/home_16.png")));
        buttonHome_I18N.setToolTipText("Go to the user's home directory");
        buttonHome_I18N.setActionCommand("home");
        buttonHome_I18N.setName("buttonHome_I18N"); // NOI18N
        toolBar.add(buttonHome_I18N);

        //---- buttonReset_I18N ----
        buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_closed_16.png")));
        buttonReset_I18N.setToolTipText("Close all open directories and create initial view");
        buttonReset_I18N.setActionCommand("reset");
        buttonReset_I18N.setName("buttonReset_I18N"); // NOI18N
        toolBar.add(buttonReset_I18N);

        //---- buttonSystemOpen_I18N ----
        buttonSystemOpen_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
        buttonSystemOpen_I18N.setToolTipText("Let the system open/execute the file if an application is configured");
        buttonSystemOpen_I18N.setActionCommand("sysopen");
        buttonSystemOpen_I18N.setName("buttonSystemOpen_I18N"); // NOI18N
        toolBar.add(buttonSystemOpen_I18N);

        //---- buttonSystemEdit_I18N ----
        buttonSystemEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
        buttonSystemEdit_I18N.setToolTipText("Let the system start an editor for the file if configured");
        buttonSystemEdit_I18N.setActionCommand("sysedit");
        buttonSystemEdit_I18N.setName("buttonSystemEdit_I18N"); // NOI18N
        toolBar.add(buttonSystemEdit_I18N);

        //---- buttonSystemHexEdit_I18N ----
        buttonSystemHexEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png")));
        buttonSystemHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the file if configured");
        buttonSystemHexEdit_I18N.setActionCommand("syshexedit");
        buttonSystemHexEdit_I18N.setName("buttonSystemHexEdit_I18N"); // NOI18N
        toolBar.add(buttonSystemHexEdit_I18N);

        //---- buttonNewDirectory_I18N ----
        buttonNewDirectory_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_add_16.png")));
        buttonNewDirectory_I18N.setToolTipText("Create new directories in the selected folders");
        buttonNewDirectory_I18N.setActionCommand("newdirectory");
        buttonNewDirectory_I18N.setName("buttonNewDirectory_I18N"); // NOI18N
        toolBar.add(buttonNewDirectory_I18N);

        //---- buttonNewFile_I18N ----
        buttonNewFile_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/document_add_16.png")));
        buttonNewFile_I18N.setToolTipText("Create new files in the selected folders");
        buttonNewFile_I18N.setActionCommand("newfile");
        buttonNewFile_I18N.setName("buttonNewFile_I18N"); // NOI18N
        toolBar.add(buttonNewFile_I18N);

        //---- buttonDelete_I18N ----
        buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
        buttonDelete_I18N.setToolTipText("Delete the selected entries");
        buttonDelete_I18N.setActionCommand("delete");
        buttonDelete_I18N.setName("buttonDelete_I18N"); // NOI18N
        toolBar.add(buttonDelete_I18N);

        //---- buttonRename_I18N ----
        buttonRename_I18N.setToolTipText("Renames the selected entry");
        buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png")));
        buttonRename_I18N.setActionCommand("rename");
        buttonRename_I18N.setName("buttonRename_I18N"); // NOI18N
        toolBar.add(buttonRename_I18N);

        //---- buttonSearch_I18N ----
        buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
        buttonSearch_I18N.setToolTipText("Shows the search panel or starts searching after a valid pattern was entered");
        buttonSearch_I18N.setActionCommand("search");
        buttonSearch_I18N.setName("buttonSearch_I18N"); // NOI18N
        toolBar.add(buttonSearch_I18N);

        panel2.add(toolBar);

        panel4.add(panel2, BorderLayout.NORTH);

        //======== panelSearch ========
        panelSearch.setBorder(new EmptyBorder(3, 3, 5, 3));
        panelSearch.setMinimumSize(new Dimension(0, 28));
        panelSearch.setName("panelSearch"); // NOI18N
        panelSearch.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
            {TableLayout.PREFERRED}}));

        //---- labelSearch_I18N ----
        labelSearch_I18N.setText("Search:  ");
        labelSearch_I18N.setName("labelSearch_I18N"); // NOI18N
        panelSearch.add(labelSearch_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

        //---- searchField ----
        searchField.setName("searchField"); // NOI18N
        panelSearch.add(searchField, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

        //======== toolBar2 ========
        toolBar2.setFloatable(false);
        toolBar2.setName("toolBar2"); // NOI18N

        //---- buttonClose_I18N ----
        buttonClose_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
        buttonClose_I18N.setToolTipText("Close the search panel");
        buttonClose_I18N.setActionCommand("close");
        buttonClose_I18N.setName("buttonClose_I18N"); // NOI18N
        toolBar2.add(buttonClose_I18N);

        panelSearch.add(toolBar2, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

        panel4.add(panelSearch, BorderLayout.SOUTH);

        panel1.add(panel4, BorderLayout.NORTH);

        //======== scrollPaneTree ========
        scrollPaneTree.setName("scrollPaneTree"); // NOI18N

        //---- treeFolders ----
        treeFolders.setName("treeFolders"); // NOI18N
        scrollPaneTree.setViewportView(treeFolders);

        panel1.add(scrollPaneTree, BorderLayout.CENTER);

        splitPane.setLeftComponent(panel1);

        //======== panel6 ========
        panel6.setName("panel6"); // NOI18N
        panel6.setLayout(new BorderLayout());

        //======== panel7 ========
        panel7.setBorder(new EmptyBorder(0, 3, 0, 1));
        panel7.setName("panel7"); // NOI18N
        panel7.setLayout(new TableLayout(new double[][] {
            {TableLayout.PREFERRED, TableLayout.PREFERRED, 5.0, TableLayout.FILL, TableLayout.PREFERRED},
            {TableLayout.PREFERRED}}));
        ((TableLayout)panel7.getLayout()).setHGap(5);

        //======== toolBar5 ========
        toolBar5.setFloatable(false);
        toolBar5.setName("toolBar5"); // NOI18N

        //---- buttonUp_I18N ----
        buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/nav_up_blue_16.png")));
        buttonUp_I18N.setToolTipText("Go one directory level up");
        buttonUp_I18N.setActionCommand("up");
        buttonUp_I18N.setName("buttonUp_I18N"); // NOI18N
        toolBar5.add(buttonUp_I18N);

        panel7.add(toolBar5, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

        //---- labelPath_I18N ----
        labelPath_I18N.setText("Path:");
        labelPath_I18N.setName("labelPath_I18N"); // NOI18N
        panel7.add(labelPath_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

        //---- pathField ----
        pathField.setName("pathField"); // NOI18N
        panel7.add(pathField, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));

        //======== toolBar1 ========
        toolBar1.setFloatable(false);
        toolBar1.setName("toolBar1"); // NOI18N

        //---- buttonGo_I18N ----
        buttonGo_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png")));
        buttonGo_I18N.setToolTipText("Show path in tree or table");
        buttonGo_I18N.setActionCommand("go");
        buttonGo_I18N.setName("buttonGo_I18N"); // NOI18N
        toolBar1.add(buttonGo_I18N);

        panel7.add(toolBar1, new TableLayoutConstraints(4, 0, 4, 0, TableLayout.FULL, TableLayout.CENTER));

        panel6.add(panel7, BorderLayout.NORTH);

        //======== scrollPaneTable ========
        scrollPaneTable.setName("scrollPaneTable"); // NOI18N

        //---- tableFiles ----
        tableFiles.setModel(new FileSystemWindowReadOnlyTableModel(this,
            new Object[][] {
                {null, null, null, null, null},
            },
            new String[] {
                "Name", "drwx", "Size", "Type", "Modified"
            }
        ));
        tableFiles.setShowHorizontalLines(false);
        tableFiles.setShowVerticalLines(false);
        tableFiles.setFocusTraversalPolicyProvider(true);
        // Auto-resize is turned off so the scaled preferred column widths set in the constructor
        // are kept and the table scrolls horizontally.
        tableFiles.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableFiles.setName("tableFiles"); // NOI18N
        scrollPaneTable.setViewportView(tableFiles);

        panel6.add(scrollPaneTable, BorderLayout.CENTER);

        splitPane.setRightComponent(panel6);

        add(splitPane, BorderLayout.CENTER);

        //======== panel3 ========
        panel3.setBorder(new EmptyBorder(0, 5, 0, 5));
        panel3.setName("panel3"); // NOI18N
        panel3.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL, TableLayout.PREFERRED},
            {TableLayout.PREFERRED}}));
        ((TableLayout)panel3.getLayout()).setHGap(10);

        //---- statusBar ----
        statusBar.setTimeVisible(false);
        statusBar.setBordersVisible(false);
        statusBar.setBorder(null);
        statusBar.setName("statusBar"); // NOI18N
        panel3.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

        //======== panelSize ========
        panelSize.setName("panelSize"); // NOI18N
        panelSize.setLayout(new CardLayout());

        //---- labelSize ----
        labelSize.setText("203 KB");
        labelSize.setBorder(new EmptyBorder(0, 0, 0, 10));
        labelSize.setHorizontalAlignment(SwingConstants.RIGHT);
        labelSize.setName("labelSize"); // NOI18N
        // Card "label" is the default, and card "progress" (the memory bar) is shown during reads.
        panelSize.add(labelSize, "label");
        panel3.add(panelSize, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

        add(panel3, BorderLayout.SOUTH);
    }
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
	protected JScrollPane scrollPaneTree;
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
     * Transfer handler of the tree and the table: drags copy the selected files (of whichever of
     * them starts the drag) as a file list, while dragging is enabled; files dropped on a folder of
     * the tree or the table, or on the table's free space, are copied into that folder.
     */
    protected static class TransferHandler extends javax.swing.TransferHandler {
        final FileSystemWindow window;

        public TransferHandler( FileSystemWindow window ) {
            this.window = window;
        }

        @Override
        public boolean canImport( TransferSupport support ) {
            return support.isDrop() && ( support.isDataFlavorSupported( GuiUtils.uriListFlavor ) || support.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) && dropTarget( support ) != null;
        }

        @Override
        public boolean importData( TransferSupport support ) {
            if ( !canImport( support ) )
                return false;
            try {
                DataFlavor flavor = support.isDataFlavorSupported( GuiUtils.uriListFlavor ) ? GuiUtils.uriListFlavor : DataFlavor.javaFileListFlavor;
                window.pasteEntries( ( List ) support.getTransferable().getTransferData( flavor ), dropTarget( support ), false );
                return true;
            } catch ( Exception ex ) {
                CommonsCore.logException( ex );
                return false;
            }
        }

        /** The folder under the drop point: a folder of the tree or the table, else the folder the table shows. */
        protected File dropTarget( TransferSupport support ) {
            File target = null;
            if ( support.getDropLocation() instanceof JTree.DropLocation ) {
                TreePath path = ( ( JTree.DropLocation ) support.getDropLocation() ).getPath();
                if ( path != null )
                    target = ( File ) ( ( DisplayItem ) ( ( DefaultMutableTreeNode ) path.getLastPathComponent() ).getUserObject() ).userObject;
            } else if ( support.getDropLocation() instanceof JTable.DropLocation ) {
                int row = ( ( JTable.DropLocation ) support.getDropLocation() ).getRow();
                target = window.currentDir;
                if ( row >= 0 && row < window.filesData.length ) {
                    File entry = ( File ) ( ( DisplayItem ) window.filesData[ row ][ 0 ] ).userObject;
                    if ( entry.isDirectory() && !entry.equals( NAVIGATION_UP ) )
                        target = entry;
                }
            }
            return target != null && target.isDirectory() ? target : null;
        }

        @Override
        public int getSourceActions( JComponent component ) {
            return window.dragEnabled ? COPY : NONE;
        }

        @Override
        protected java.awt.datatransfer.Transferable createTransferable( JComponent component ) {
            if ( !window.dragEnabled )
                return null;
            File[] selected = null;
            if ( component == window.treeFolders )
                selected = window.getSelectedFolders();
            else if ( component == window.tableFiles )
                selected = window.getSelectedFiles();
            if ( selected == null || selected.length < 1 )
                return null;
            final java.util.List<File> files = java.util.Arrays.asList( selected );
            return new java.awt.datatransfer.Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                }

                public boolean isDataFlavorSupported( DataFlavor flavor ) {
                    return DataFlavor.javaFileListFlavor.equals( flavor );
                }

                public Object getTransferData( DataFlavor flavor ) throws java.awt.datatransfer.UnsupportedFlavorException {
                    if ( !isDataFlavorSupported( flavor ) )
                        throw new java.awt.datatransfer.UnsupportedFlavorException( flavor );
                    return files;
                }
            };
        }
    }
}
