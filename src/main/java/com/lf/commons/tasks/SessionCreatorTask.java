package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.vfs.VFSSessionTab;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;

import java.net.URL;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * A task that creates multiple network sessions in a tabbed session window.
 */
public class SessionCreatorTask implements Runnable {

    // ========= CONSTANTS =====================================
    
    /** The icon URL for the icon of this task. */
    public static final URL iconUrl = SessionCreatorTask.class.getResource( "/com/lf/commons/resource/client_network_16.png" );
    
    // ========= MEMBER VARIABLES ==============================
    
    /**
     * The list of VFS connection instances to create corresponding VFS sessions for.
     */
    private Vector               connections = null;
    
    /**
     * The main window that will receive the new sessions.
     */
    private VFSSessionWindow     window = null;
    
    /**
     * The progress task that is managing the background operation of this session creator.
     */
    private BackgroundTask       progressTask = null;
    
    // ========= CONSTRUCTION =====================================
    
    /**
     * Creates a new VFS session creator.
     */
    @Translations( entries={
        @TranslationEntry( key="CREATING", value="Creating new network session" ),
        @TranslationEntry( key="SUCCESSFUL", value="Successful" ),
        @TranslationEntry( key="SUCCESSFUL_WITH_ERRORS", value="Successful (%winners%), some connections failed (%losers%)" ),
        @TranslationEntry( key="UNEXPECTED_ERROR", value="Unexpected error, check log" ),
        @TranslationEntry( key="CANCELLED", value="Session creation was cancelled" ),
        @TranslationEntry( key="PARAMS_INVALID", value="Task parameters invalid" ),
        @TranslationEntry( key="NEW_CONNECTION", value="Creating session for %conn%..." ),
        @TranslationEntry( key="OK", value="OK" ),
        @TranslationEntry( key="FAILED", value="failed" ),
        @TranslationEntry( key="UNKNOWN_CONNECTION", value="<Unknown>" )
    } )
    public SessionCreatorTask() {
        super();
    }
    
    // ========= INTERFACE ========================================

    @Override
    public void run() {
        // Missing connections or window produce an error status and no tabs.
        if ( !this.validateParams() ) return;
        
        DockingManager dm = this.window.getDockingManager();
        Vector tabs = new Vector( 0 );
        try {
            try {
                
                /*
                 * Get search window if available!
                 */
                FindWindow fw = (FindWindow) dm.findFirstBestWindow( FindWindow.class );

                /*
                 * Create new session tabs for each connection.
                 */
                for ( VFSConnection connection : ((Vector<VFSConnection>) this.connections) ) {
                    this.reportText( CommonsCore.getDefaultTextWithArgs( SessionCreatorTask.class, "NEW_CONNECTION", new String[]{"(%conn%)"}, new String[]{connection.getName( "?" )} ) );
                    String name = connection.getName( CommonsCore.getText( SessionCreatorTask.class, "UNKNOWN_CONNECTION" ) );
                    String uri = connection.getDisplayURI();
                    /*
                     * Test the connection before adding the new tab.
                     */
                    try {
                        // Resolving the URI with credentials tests the connection before a tab is
                        // built; a failure skips only this connection.
                        connection.getFileSystemManager().resolveFile( connection.getURI( connection.getUser( null ), connection.getPassword( null ) ), connection );
                        this.reportStatus( BackgroundTask.COMPLETED, " " + CommonsCore.getText( SessionCreatorTask.class, "OK" ) );
                        VFSSessionTab session = new VFSSessionTab( connection, name, uri, true );
                        if ( this.window.getSearchOptions() != null ) session.setSearchOptions( this.window.getSearchOptions() );
                        if ( fw != null ) session.setFindWindow( fw );
                        tabs.addElement( session );
                    } catch ( Exception ex ) {
                        CommonsCore.logException( ex );
                        this.reportStatus( BackgroundTask.FAILED, " " + CommonsCore.getText( SessionCreatorTask.class, "FAILED" ) );
                    }
                };
                
                // Partial success counts as the warning state 4, with the number of working and
                // failed connections.
                if ( tabs.size() == this.connections.size() ) {
                    reportStatus( BackgroundTask.COMPLETED, CommonsCore.getText( SessionCreatorTask.class, "SUCCESSFUL" ) );
                } else {
                    reportStatus( BackgroundTask.FAILED, CommonsCore.getDefaultTextWithArgs( SessionCreatorTask.class, "SUCCESSFUL_WITH_ERRORS", new String[]{"(%winners%)", "(%losers%)"}, new String[]{String.valueOf( tabs.size() ), String.valueOf( this.connections.size() - tabs.size() )} ) );
                }
            } catch ( Exception ex ) {
                String ex_name = ex.getClass().getName();
                if ( ex_name.equals( "java.lang.InterruptedException" ) ) {
                    this.reportStatus( BackgroundTask.CANCELLED, CommonsCore.getText( SessionCreatorTask.class, "CANCELLED" ) );
                } else {
                    this.reportStatus( BackgroundTask.ERROR, CommonsCore.getText( SessionCreatorTask.class, "UNEXPECTED_ERROR" ) );
                    CommonsCore.logException( ex );
                }
            }
        } finally {
            // Clears the caller's vector, since the same object was passed into create().
            this.connections.removeAllElements();
            // After a cancel, the tabs already prepared are dropped so nothing is added or
            // connected.
            if ( this.progressTask.isCancelled() ) tabs.removeAllElements();
            
            /*
             * Register the new created tabs in the session window.
             */
            for ( VFSSessionTab tab : ((Vector<VFSSessionTab>) tabs) ) {
                // Tabs are added on the Swing event thread because run() executes in the
                // background.
                SwingUtilities.invokeLater( () -> window.addTab( tab ) );
            };
            
            /*
             * Show the session window.
             */
            if ( !tabs.isEmpty() ) {
                if ( DockingManager.isAutomatic( this.window ) ) {
                    try { SwingUtilities.invokeLater( () -> dm.showWindow( window, true ) ); } catch ( Exception ex2 ) {}
                }
            }
            
            /*
             * Connect the new tabs in a separate thread once the dialog is closed.
             */
            if ( !tabs.isEmpty() ) {
                // Without a dialog the tabs are added but never connected here.
                TaskDialog dialer = this.progressTask.getDialog();
                if ( dialer != null ) {
                    Thread thread = new Thread( () -> {
                        // Waits until the progress dialog closes, polling every 50 ms, then
                        // connects each tab in turn; a failing tab does not stop the others.
                        try { while ( dialer.isShowing() ) Thread.sleep( 50 ); } catch ( Exception ex2 ) {}
                        for ( VFSSessionTab tab : ((Vector<VFSSessionTab>) tabs) ) {
                            try { tab.connect( false ); } catch ( Exception ex2 ) {}
                        };
                    }, "[commons] Network Session Creator" );
                    thread.start();
                }
            }
        }
    }
    
    // ========= CHECKS & DELEGATES ===========================
    
    /** Reports a status update to the status of the background task. */
    private void reportStatus( int state, String text ) {
        if ( this.progressTask != null ) this.progressTask.reportStatus( state, text + Utils.LINE_SEPARATOR );
    }

    /** Reports a line to the output of the background task. */
    private void reportMessage( String text ) {
        if ( this.progressTask != null ) this.progressTask.printOutput( text + Utils.LINE_SEPARATOR );
    }
    
    /** Reports a text to the output of the background task. */
    private void reportText( String text ) {
        if ( this.progressTask != null ) this.progressTask.printOutput( text );
    }
    
    /**
     * Checks all parameters and returns result.
     * @return true when all parameters are valid.
     */
    private boolean validateParams() {
        try {
            if ( this.connections == null ) throw new NullPointerException();
            if ( this.window == null ) throw new NullPointerException();
        } catch ( Exception ex ) {
            this.reportStatus( BackgroundTask.FAILED, CommonsCore.getText( SessionCreatorTask.class, "PARAMS_INVALID" ) );
            return false;
        }
        return true;
    }
    
    /**
     * Creates a new file session task with given parameters.
     * @param _connections The vector with VFS connection objects.
     * @param _icon The icon for display as shown in dialog e.g.
     * @param _window The window instance of type <code>VFSSessionWindow</code> receiving the session tabs.
     * @param _id The ID of this task.
     * @param _saveTask The save flag of the task.
     * @param _closeDelay The close delay of the task.
     * @return The created background task object.
     */
    public static BackgroundTask create( Vector _connections, Icon _icon, VFSSessionWindow _window, String _id, boolean _saveTask, int _closeDelay ) {
        int a_priority = 1;
        String a_label = CommonsCore.getText( SessionCreatorTask.class, "CREATING" );
        String a_iconId = "[commons] Network Session Creator";
        boolean a_autoClose = true;
        // Cancelable and exclusive; the subtitle reuses the title label.
        boolean a_autoBackground = true;
        int a_closeDelay = _closeDelay;
        boolean a_cancelable = true;
        boolean a_exclusive = true;
        boolean a_stoppable = false;
        boolean a_logOutput = false;
        boolean a_blockInput = false;
        if ( _icon == null ) _icon = IconCache.getIcon( SessionCreatorTask.iconUrl.toString() );
        
        SessionCreatorTask t = new SessionCreatorTask();
        BackgroundTask b = new BackgroundTask( t, a_label, a_label, a_iconId, a_priority, a_autoClose, a_autoBackground, a_closeDelay, a_cancelable, _icon, a_exclusive, a_stoppable, a_logOutput, a_blockInput, _id, _saveTask );
        t.progressTask = b;
        t.connections = _connections;
        t.window = _window;
        CommonsCore.publishEvent( "Commons_NetworkSessionTask", b );
        return b;
    }
}
