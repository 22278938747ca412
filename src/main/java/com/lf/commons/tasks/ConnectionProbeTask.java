package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.mail.NetUtils;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.sql.ResultSet;
import java.util.logging.Level;

import org.apache.commons.vfs2.FileSystemManager;

/**
 * Simple task which tests a connection to some kind of service or resource.<br>
 * It ignores any errors and informs the user with the global logging system.
 */
public class ConnectionProbeTask implements Runnable {
    
    // ========= CONSTANTS ================================================

    /** Constant which indicates the connection probe will ping a host. */
    public static final int     TYPE_PING = 1;
    
    /** Constant which indicates the connection probe will query an database. */
    public static final int     TYPE_QUERY = 2;
    
    /** Constant which indicates the connection probe resolve an URL. */
    public static final int     TYPE_RESOLVE = 3;

    // ========= MEMBER VARIABLES =============================================
    
    /** The probe type. */
    protected int               type = TYPE_PING;
    
    /** The host address to ping. */
    protected String            host = null;
    
    /** The timeout for pinging the host. */
    protected int               timeout = 0;
    
    /** The database connection to query. */
    protected DatabaseConnection connection = null;
    
    /** The SQL query to use for probing. */
    protected String            query = null;
    
    /** The file system manager which is required to execute a resolve task. */
    protected FileSystemManager fileSystemManager  = null;
    
    /** The URL to resolve. */
    protected String            url = null;
    
    /** The address to display in the log. */
    protected String            address = null;
 
    // ========= CONSTRUCTION =============================================
    
    public ConnectionProbeTask() throws InstantiationException {
        super();
        // Only bean builders may call this; elsewhere the type-checking constructor must be used.
        if ( !Beans.isDesignTime() ) {
            throw new InstantiationException( "Do not use this constructor!" );
        }
    }

    /**
     * Creates a new connection probe task with given probe type.
     * @param type The type of probe.
     * @throws IllegalArgumentException When given probe type is not supported.
     */
    public ConnectionProbeTask( int type ) {
        super();
        // Valid types are the range TYPE_PING..TYPE_RESOLVE, so that these constants must stay
        // consecutive.
        if ( type < TYPE_PING || type > TYPE_RESOLVE ) throw new IllegalArgumentException( "Given type is not valid: " + type );
        this.type = type;
    }
    
    // ========= INTERFACE =============================================
    
    @Override
    public void run() {
        // Probe failures show up only as success=false in the log and are never thrown to the
        // caller.
        boolean success = false;
        
        if ( type == TYPE_PING ) {
            try { success = NetUtils.isHostReachable( host, timeout ); } catch ( Exception ex ) {}
            CommonsCore.logWithPrefix( Level.CONFIG, "Pinging host " + this.host + " (" + success + ")" );
        } else if ( type == TYPE_QUERY ) {
            // Querying finds a connected connector for this connection's ID; when none is
            // connected the probe returns without any log line.
            DatabaseConnector dbc = this.connection.getDatabaseManager().getFirstBestConnectedConnector( connection.getID( null ) );
            if ( dbc == null ) return;
            ResultSet prepRS = null;
            // The result set and statement are closed even when the query fails; success is set
            // only when executeQuery returns.
            try { prepRS = DBUtils.executeQuery( dbc.getDefaultConnection(), query ); success = true; } catch ( Exception ex ) {} finally { DBUtils.closeRSAndStatement( prepRS ); }
            String dbHost = dbc.getParamDatabaseHost();
            CommonsCore.logWithPrefix( Level.CONFIG, "Querying host " + dbHost + " (" + success + ")" );
        } else if ( type == TYPE_RESOLVE ) {
            // A null manager is not rejected by the factory; any failure while resolving just
            // leaves success false.
            try { success = VFSUtils.available( VFSUtils.getURL( fileSystemManager, url ) ); } catch ( Exception ex ) {}
            CommonsCore.logWithPrefix( Level.CONFIG, "Resolving address " + this.address + " (" + success + ")" );
        }
    }
    
    // ========= STATIC INTERFACE =============================================

    /**
     * Creates a new connection probe with ping task.
     * @param host The host name/address to ping.
     * @param timeout The timeout before ping fails.
     * @return The created task object.
     * @throws NullPointerException When host is null.
     * @throws IllegalArgumentException When timeout is less than 0.
     */
    public static Runnable createPingTask( String host, int timeout ) {
        if ( host == null ) throw new NullPointerException();
        // A zero timeout is accepted and is handed on to NetUtils unchanged.
        if ( timeout < 0 ) throw new IllegalArgumentException( "Timeout needs to be >= 0" );
        ConnectionProbeTask t = new ConnectionProbeTask( TYPE_PING );
        t.host = host;
        t.timeout = timeout;
        return t;
    }
    
    /**
     * Creates a new connection probe with SQL query task.
     * @param connection The database connection to query.
     * @param query The SQL expression to use.
     * @return The created task object.
     * @throws NullPointerException When connection is null.
     * @throws NullPointerException When query is null.
     */
    public static Runnable createQueryTask( DatabaseConnection connection, String query ) {
        if ( connection == null ) throw new NullPointerException();
        if ( query == null ) throw new NullPointerException();
        ConnectionProbeTask t = new ConnectionProbeTask( TYPE_QUERY );
        t.connection = connection;
        t.query = query;
        return t;
    }
    
    /**
     * Creates a new connection probe with resolve task.
     * @param manager The file system manager used to resolve the connection.
     * @param url The URL to resolve.
     * @param uri The address to display in the log.
     * @return The created task object.
     * @throws NullPointerException When url is null.
     * @throws NullPointerException When uri is null.
     */
    public static Runnable createResolveTask( FileSystemManager manager, String url, String uri ) {
        // The manager may be null here; only the URL and the display address are required.
        if ( url == null || uri == null ) throw new NullPointerException();
        ConnectionProbeTask t = new ConnectionProbeTask( TYPE_RESOLVE );
        t.fileSystemManager = manager;
        t.url = url;
        t.address = uri;
        return t;
    }
}
