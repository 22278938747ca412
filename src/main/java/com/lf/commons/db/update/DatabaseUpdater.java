/*
 * Runs a database schema upgrade as a background task. createBackgroundTask validates its
 * arguments, copies them into a new updater, wraps the updater in a BackgroundTask and publishes
 * that task, and run() then drives the upgrade. run() checks the inputs and compares the stored
 * schema version with the one the application needs. It then creates missing schemas, applies
 * pre-update actions, the versioned update actions and post-update actions, and finally rewrites
 * the schema properties. updateSchema and applyPreOrPostActions share one rule that decides, per
 * SQL command or task definition, whether it fits the connected database, and both append results
 * to the shared UpdateLog, which run() saves in its finally block.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.changelog.ChangelogUpdateProcessor;
import com.lf.commons.docking.db.DatabaseUpdateLogTab;
import com.lf.commons.docking.db.DatabaseUpdateLogWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.installer.InstallerLauncher;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.DatabaseSessionTask;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;
import com.lf.commons.web.WebStartHelper;

import java.beans.Beans;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Declares the SCHEMAPROP select that updateSchemaProps fetches by id through
 * CommonsCore.getSqlStatement. The result set is requested with updatable concurrency, and
 * updateSchemaProps rewrites any remaining %table% token with the configured property table before
 * resolving the table name.
 */
@SQL(@SQL.Statement(id = "SCHEMAPROP", value = "select %table%.* from %table%", 
    concurrency = "CONCUR_UPDATABLE", rpatterns = "%table%",  
    rvalues = "%BATTMANSYS%.SYSSCHEMAPROP", replace = true))
public class DatabaseUpdater implements Runnable {
    /**
     * Default task icon: createBackgroundTask passes the string form of this URL to IconCache when
     * the caller supplies no icon.
     */
    public static final URL ICON_UPDATE_DB = DatabaseUpdater.class
            .getResource("/com/lf/commons/resource/data_edit_16.png");
    
    /**
     * Set by createBackgroundTask to the task that wraps this updater; statuses, output lines and
     * progress values are all reported through it.
     */
    private BackgroundTask bgTask = null;
    /**
     * Connection source. It supplies the default connection, the user name, placeholder
     * replacement, schema creation and table-name resolution used throughout a run.
     */
    private DatabaseConnector connector = null;
    /**
     * Holds the currently stored schema version, which run() reads, and the property set that
     * updateSchemaProps clears and rewrites.
     */
    private SchemaProps schemaProps = null;
    /**
     * Source of the pre-update, versioned and post-update actions, and of the final version
     * written to the schema properties. checkParams requires it to be armed.
     */
    private DatabaseUpdate dbUpdate = null;
    /**
     * Supplies the target schema version and the application name, version and build recorded in
     * the schema properties.
     */
    private ApplicationInfo deployProps = null;
    /**
     * Taken from the connector in createBackgroundTask rather than passed in; run() uses it to
     * compare the stored and target versions.
     */
    private DatabaseManager dbManager = null;
    /**
     * Name of the schema-properties table; it is substituted into the SCHEMAPROP statement and
     * passed to updateProps.
     */
    private String propTable = null;
    /**
     * Created anew at the start of each run and filled with one entry per processed command or
     * task definition. run() saves it in its finally block.
     */
    private UpdateLog updateLog = null;
    /**
     * Target of UpdateLog.save: the schema, the two table names and their prefixes are handed over
     * unchanged.
     */
    private String updateLogSchema = null;
    private String logTable = null;
    private String entryTable = null;
    private String logPrefix = null;
    private String entryPrefix = null;
    /**
     * Optional window; when it is present and a run succeeds, a tab showing the run's log is added
     * and selected.
     */
    private DatabaseUpdateLogWindow logwindow = null;
    /**
     * Parallel arrays: regex[k] is replaced by replacements[k] in every SQL command and task
     * parameter, after connector placeholders have been resolved. createBackgroundTask rejects
     * arrays of unequal length, and nothing is replaced unless both arrays are set.
     */
    private String[] regex = null;
    private String[] replacements = null;
    /**
     * Schemas whose table and view metadata the connector refreshes once the versioned actions
     * succeed.
     */
    private String[] dbSchemas = null;
    /**
     * Changelog processors, passed on to UpdateLog.save and SchemaProps.updateProps.
     */
    private ChangelogInsertProcessor insertProcessor = null;
    private ChangelogDeleteProcessor deleteProcessor = null;
    private ChangelogUpdateProcessor updateProcessor = null;
    
    /**
     * Default texts for the keys looked up through CommonsCore.getText with this class. The
     * %database% token is filled in by createBackgroundTask, and %VERSIONID%, %COUNT% and
     * %MAXCOUNT% are filled in by updateSchema.
     */
    @Translations(entries = {
        @TranslationEntry(key = "UPDATE_DATABASE", 
                value = "Updating Database"),
        @TranslationEntry(key = "UPDATE_DATABASE_SUBTITLE", 
                value = "Please wait while %database% is being updated"),    
        @TranslationEntry(key = "UPDATE_PLEASE_WAIT", 
                value = "Please wait while the database is being updated..."),  
        @TranslationEntry(key = "UPDATE_SUCCESS", 
                value = "Database successfully updated"),      
        @TranslationEntry(key = "UPDATE_FAILED", 
                value = "Error: The database could not be updated!"),  
        @TranslationEntry(key = "UNEXPECTED_ERROR", 
                value = "Unexpected error, check log"), 
        @TranslationEntry(key = "CANCELLED", 
                value = "Update was cancelled"),        
        @TranslationEntry(key = "INVALID_CONNECTOR", 
                value = "Connector is invalid"),      
        @TranslationEntry(key = "INVALID_SCHEMAPROPS", 
                value = "Schema properties are invalid"),    
        @TranslationEntry(key = "INVALID_ACTIONS", 
                value = "XML document with update actions is invalid"),
        @TranslationEntry(key = "INVALID_DEPLOYPROPS", 
                value = "Application deploy properties are invalid"),
        @TranslationEntry(key = "SCHEMA_UPTODATE", 
                value = "Database schema is up-to-date"),    
        @TranslationEntry(key = "SCHEMA_TOO_NEW", 
                value = "Database schema is too new, please update application first"),
        @TranslationEntry(key = "INVALID_DBMANAGER", 
                value = "Database manager is invalid"),
        @TranslationEntry(key = "UPDATING_PROPS_FAILED", 
                value = "Schema properties could not be updated"),
        @TranslationEntry(key = "NOT_CONNECTED", 
                value = "Not connected with database"), 
        @TranslationEntry(key = "PROGRESS_ACTION", 
                value = "Processing action with version id %VERSIONID% (%COUNT% of %MAXCOUNT%)"), 
        @TranslationEntry(key = "PRE_UPDATE_SUCCESS", 
                value = "Pre-update actions successful"), 
        @TranslationEntry(key = "PRE_UPDATE_FAILED", 
                value = "Error: Pre-update actions could not be applied!"),        
        @TranslationEntry(key = "POST_UPDATE_SUCCESS", 
                value = "Post-update actions successful"), 
        @TranslationEntry(key = "POST_UPDATE_FAILED", 
                value = "Error: Post-update actions could not be applied!"),    
        @TranslationEntry(key = "PROGRESS_PRE_ACTIONS", 
                value = "Processing pre-update actions"),
        @TranslationEntry(key = "PROGRESS_POST_ACTIONS", 
                value = "Processing post-update actions"),
        @TranslationEntry(key = "CREATE_SCHEMAS_FAILED", 
                value = "Error: Schemas could not be created!"),
        @TranslationEntry(key = "CREATE_SCHEMAS_SUCCESS", 
                value = "Schema creation successful"),
        @TranslationEntry(key = "DATABASE", 
                value = "database"),
        @TranslationEntry(key = "EMBEDDED_NAME", 
                value = "Embedded Database")})
    public DatabaseUpdater() {
        // Inside a visual designer the constructor stops here, so design-time instances are never
        // registered with CommonsCore.
        if (Beans.isDesignTime()) {
            return;
        }
        CommonsCore.registerObject(this, DatabaseUpdater.class);
    }    
    
    /**
     * Each stage after schema creation runs only while success is still true, so the first failing
     * stage reports its own status and skips the rest, including the schema-properties write. A
     * stage that reports COMPLETED is followed by later stages that report again, so the last
     * message shown belongs to the last stage reached.
     */
    @Override
    public void run() {
        // checkParams reports its own failure status. Returning here happens before the try, so no
        // log is created or saved.
        if (!checkParams()) {
            return;
        }
        Connection conn = connector.getDefaultConnection();
        // autoCommit keeps the connection's original mode so finally can restore it, and makeReset
        // decides whether that restore happens at all.
        boolean autoCommit = false;
        boolean success = false;
	boolean makeReset = true;
        
        // This return also lies outside the try, so neither the log save nor the auto-commit
        // restore in finally runs.
        if (!connector.isConnected()) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "NOT_CONNECTED"));  
            return;            
        }
        
        try {
            setStatusAndMessage(BackgroundTask.RUNNING, CommonsCore
                .getText(DatabaseUpdater.class, "UPDATE_PLEASE_WAIT"));
            // target is the version the application needs; fromVersion is the version the database
            // currently records.
            String target = deployProps.getSchemaVersion();
            String fromVersion = schemaProps.getSchemaVersion();
            String userName = connector.getDatabaseUserName();
            // The log is created before the null default below is applied, so it records the
            // stored version exactly as read, which may be null.
            updateLog = new UpdateLog(new Date(), userName, target, fromVersion);
            // A database with no recorded version is compared and passed on as version "0".
            if (fromVersion == null) {
                fromVersion = "0";
            }
            // Equal versions end the run as COMPLETED. makeReset is cleared because auto-commit
            // has not been read yet: autoCommit still holds its initial false, and restoring it
            // would switch the connection to manual commit. The finally block still saves the log.
            if (fromVersion.equals(target)) {
		makeReset = false;
                setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore
                    .getText(DatabaseUpdater.class, "SCHEMA_UPTODATE"));
                return;
            }
            // When isSchemaNewer holds for this pair, the run fails with SCHEMA_TOO_NEW only if
            // the installer module or Web Start can relaunch the application. If neither can,
            // execution continues into the steps below. In the else branch, the pending update is
            // only logged at CONFIG level.
            if (dbManager.isSchemaNewer(fromVersion, target)) {
                if (InstallerLauncher.isModuleLaunchable() || WebStartHelper.isRestartable()) {
                    success = false;
                    makeReset = false;
                    setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                            .getText(DatabaseUpdater.class, "SCHEMA_TOO_NEW"));
                    return;
                }
            }
            else {
                String message = "Database schema needs update (currently "+fromVersion+", application needs "+target+")";
                CommonsCore.logWithPrefix(Level.CONFIG, message);
            }
            // The original mode is saved before auto-commit is switched on, so from here each
            // executed statement commits on its own, and a later failure does not roll back
            // statements that already ran.
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(true);
            // Schema creation writes its output to the task's output stream. From here on, success
            // gates every following stage.
            success = connector.checkAndCreateSchemas(bgTask.getOutput());
            if (!success) {
                setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                    .getText(DatabaseUpdater.class, "CREATE_SCHEMAS_FAILED")); 
            }
            else {
                setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore
                    .getText(DatabaseUpdater.class, "CREATE_SCHEMAS_SUCCESS")); 
            } 
            if (success) {
                // Pre-update actions run only when at least one is defined; a null or empty array
                // leaves success as it is.
                PrePostAction[] preActions = dbUpdate.getPreActions();
                if ((preActions != null) && (preActions.length >= 1)) {
                    success = applyPreOrPostActions(conn, preActions, true);
                    if (!success) {
                        setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                            .getText(DatabaseUpdater.class, "PRE_UPDATE_FAILED"));
                    }
                    else {
                        setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore
                            .getText(DatabaseUpdater.class, "PRE_UPDATE_SUCCESS"));                        
                    }
                }
            }
            if (success) {
                // The versioned actions are the ones DatabaseUpdate returns for the from/target
                // pair, and updateSchema applies them in array order.
                success = updateSchema(conn, dbUpdate.getActionsForVersionID(
                        fromVersion, target));
                if (!success) {
                    setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                            .getText(DatabaseUpdater.class, "UPDATE_FAILED"));                    
                }
                else {
                    // Table and view metadata of dbSchemas is refreshed only after all versioned
                    // actions succeed, and before post-update actions run.
                    connector.updateSchemaTables(dbSchemas);
                    connector.updateSchemaViews(dbSchemas);
                }
            }
            if (success) {
                PrePostAction[] postActions = dbUpdate.getPostActions();
                if ((postActions != null) && (postActions.length >= 1)) {
                    success = applyPreOrPostActions(conn, postActions, false);
                    if (!success) {
                        setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                            .getText(DatabaseUpdater.class, "POST_UPDATE_FAILED"));
                    }
                    else {
                        setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore
                            .getText(DatabaseUpdater.class, "POST_UPDATE_SUCCESS"));                        
                    }
                }
            }                       
            if (success) {
                // The schema properties are written last, so a run that fails earlier never
                // rewrites the stored version.
                success = updateSchemaProps(conn, insertProcessor, deleteProcessor, 
                        updateProcessor);
                if (!success) {
                    setStatusAndMessage(BackgroundTask.FAILED, CommonsCore
                            .getText(DatabaseUpdater.class, "UPDATING_PROPS_FAILED"));                                        
                }
                else {
                    setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore
                        .getText(DatabaseUpdater.class, "UPDATE_SUCCESS"));                    
                }
            }
        }
        catch (Exception ex) {
            // Exceptions are told apart by exact class name, so subclasses such as
            // SQLSyntaxErrorException fall into the last branch and are logged. The
            // InterruptedException and SQLException branches return before logException, but the
            // finally block still runs.
            String exceptionClass = ex.getClass().getName();
            if (exceptionClass.equals("java.lang.InterruptedException")) {
                setStatusAndMessage(BackgroundTask.CANCELLED, 
                    CommonsCore.getText(DatabaseUpdater.class, "CANCELLED"));
                return;
            }
            else {
                if (exceptionClass.equals("java.sql.SQLException")) {
                    setStatusAndMessage(BackgroundTask.ERROR, 
                        CommonsCore.getText(DatabaseUpdater.class, "UPDATE_FAILED"));
                    return;                    
                }
                else {
                    setStatusAndMessage(BackgroundTask.ERROR, CommonsCore
                            .getText(DatabaseUpdater.class, "UPDATE_FAILED"));
                }
            }
            CommonsCore.logException(ex);
        }
        finally {
            // Runs on every exit from the try, including its early returns: the end time is
            // stamped, and the log is saved with the configured tables and prefixes.
            updateLog.setEnd(new Date());            
            updateLog.save(connector, conn, updateLogSchema, logTable, 
                entryTable, logPrefix, entryPrefix, false, insertProcessor, deleteProcessor);
            // Restores the auto-commit mode read at the start, unless the run ended before that
            // mode was read. A failure to restore is ignored.
            if (makeReset) {
                try {
                    conn.setAutoCommit(autoCommit);
                }
                catch (Exception ex) {}
            }
            // A result tab appears only after a fully successful run, and only when a log window
            // was supplied.
            if (success && (logwindow != null)) {
                // The UNKNOWN_CONNECTION text of DatabaseSessionTask serves both as the fallback
                // argument to getName and as the marker tested below.
                String unknownConnection = CommonsCore.getText(DatabaseSessionTask.class, 
                            "UNKNOWN_CONNECTION");
                String database = unknownConnection;
                try {
                    // Any failure while resolving the connection name leaves the
                    // UNKNOWN_CONNECTION text in place.
                    database = connector.getDatabaseManager().getDatabaseConnection(connector).getName(unknownConnection);
                }
                catch (Exception ex) {}
                // An embedded connection whose name could not be resolved is labelled with the
                // EMBEDDED_NAME text instead.
                if (database.equals(unknownConnection) && connector.isEmbedded()) {
                    database = CommonsCore.getText(DatabaseUpdater.class, "EMBEDDED_NAME");
                }
                ImageIcon icon = connector.getIcon();
                // The new tab is selected straight away, using the id that addTab returns.
                String tabID = logwindow.addTab(new DatabaseUpdateLogTab(database, 
                    icon, null, updateLog, connector));
                logwindow.setSelectedTab(tabID);
            }
        }
    }
    
    // Log entry results: 1 succeeded, 2 error ignored, 3 failed, -1 not applicable
    private boolean updateSchema(Connection conn, UpdateAction[] actions) {
        // Applies each action's groups in order and returns false at the first fatal problem: a
        // failed command or task with failOnError set, a required group in which nothing matched,
        // or an exception outside the per-command handlers. Each processed command or task
        // definition adds exactly one log entry: OK, WARNING for an ignored failure, ERROR just
        // before returning false, or IGNORED when it did not match.
        try {
            // The product name and version are read once and matched against every command's and
            // task's targeting attributes.
            DatabaseMetaData dbMeta = conn.getMetaData();
            String dbName = dbMeta.getDatabaseProductName();
            String dbVersion = dbMeta.getDatabaseProductVersion();
            String actionName = "update";
            for (int n = 0, x = actions.length; n < x; n++) {
                UpdateAction action = actions[n];
                String id = action.getVersionID();
                // For example, the second of five actions, with version id "7", prints "Processing
                // action with version id 7 (2 of 5)", and setProgressValue receives 1, 5 and 2.
                String progress = StringUtils2.replaceWithRegexes(
                       CommonsCore.getText(DatabaseUpdater.class, "PROGRESS_ACTION"), 
                       new String[] {"%VERSIONID%", "%COUNT%", "%MAXCOUNT%"}, 
                       new String[] { id, String.valueOf(n + 1), String.valueOf(x)});
                bgTask.setProgressValue(1L, x, n + 1); 
                setMessageLine(progress);
                // Groups are positional. stepCount always equals i + 1 because it grows at the end
                // of every iteration, including iterations for objects that are neither an
                // SQLGroup nor a TaskGroup; such objects are skipped.
                Object[] groups = action.getGroups();
		int stepCount = 1;
                for (int i = 0, y = groups.length; i < y; i++) {
                    Object grp = groups[i];
                    if (grp instanceof SQLGroup) {
                        SQLGroup sqlGroup = (SQLGroup)grp;
                        boolean isRequired = sqlGroup.isRequired();
                        String[] conditionClasses = sqlGroup.getConditionClasses();
                        // checked counts the commands that matched and were attempted. It is the
                        // only input to the required-group check below.
                        int checked = 0;
                        // A group with no condition classes is always processed. A group vetoed by
                        // its conditions is skipped whole: it writes no log entries and is never
                        // subject to the required check.
                        boolean allow = ((conditionClasses == null) || 
                                checkConditionTarget(sqlGroup));
                        if (allow) {
                            SQLCommand[] commands = sqlGroup.getSQLCommands();
                            for (SQLCommand sqlc : commands) {
                                String targetDBName = sqlc.getDBName();
                                String targetDBNameRegex = sqlc.getDBNameRegex();
                                String targetDBVersion = sqlc.getDBVersion();
                                String targetDBVersionRegex = sqlc.getDBVersionRegex();
                                String[] sqlClasses = sqlc.getConditionClasses();
                                // A command with no name, version, regex or condition-class
                                // targeting fits every database. A non-null but empty
                                // condition-class array counts as absent.
                                boolean globalAllow = ((targetDBName == null) && 
                                        (targetDBNameRegex == null) && 
                                        (targetDBVersion == null) &&
                                        (targetDBVersionRegex == null) &&
                                        ((sqlClasses == null) || (sqlClasses.length == 0)));
                                // Targets combine with OR, so one matching attribute is enough.
                                // For example, on a database named B, a command that targets name
                                // A still executes if its version regex matches the running
                                // version. Condition classes are consulted only when present, as
                                // one more alternative.
                                if (globalAllow ||
                                    ((targetDBName != null) && targetDBName.equals(
                                        dbName)) ||
                                    ((targetDBNameRegex != null) && 
                                        StringUtils2.matchesRegex(dbName, 
                                            targetDBNameRegex)) ||
                                    ((targetDBVersion != null) && targetDBVersion.equals(
                                        dbVersion)) ||
                                    ((targetDBVersionRegex != null) &&  
                                        StringUtils2.matchesRegex(dbVersion, 
                                        targetDBVersionRegex)) || 
                                    ((sqlClasses != null) && checkConditionTarget(sqlc))) {
                                    checked++;
                                    // Read before execution so that the catch block knows whether
                                    // a failure stops the whole update.
                                    boolean failOnError = sqlc.getFailOnError();
                                    try {
                                        // The statements of one command run in sequence with
                                        // auto-commit on, so a failure partway through leaves the
                                        // earlier ones applied. The command as a whole gets a
                                        // single log entry.
                                        String[] cmds = sqlc.getCommands();
                                        for (String cmd : cmds) {
                                            if (cmd.startsWith("//") || cmd.startsWith("/*")) {
                                                continue;
                                            }
                                            // Connector placeholders are resolved first, and the
                                            // regex pairs are then applied to that result, so
                                            // patterns can match text produced by replaceParams.
                                            String sql = connector.replaceParams(cmd);
                                            if ((regex != null) && (replacements != null)) {
                                                sql = StringUtils2.replaceWithRegexes(
                                                    sql, regex, replacements);
                                            }
                                            DBUtils.execute(conn, sql);
                                        }
                                        updateLog.addEntry(new UpdateLogEntry(
                                                n + 1, actionName, action.getVersionID(), i +
                                                1, "sql", sqlc.getDescription(), UpdateLogEntry.STATUS_OK));
                                    }
                                    catch (Exception ex) {
                                        // With failOnError the command is logged as ERROR and the
                                        // whole update stops. Without it, a warning goes to the
                                        // log, the entry is WARNING, and the next command runs.
                                        CommonsCore.logException(ex);
                                        if (failOnError) {
                                            updateLog.addEntry(new UpdateLogEntry(
                                                n + 1, actionName, action.getVersionID(), i +
                                                1, "sql", sqlc.getDescription(), UpdateLogEntry.STATUS_ERROR));                                            
                                            return false;
                                        }
                                        else {
                                            String message = "Error of SQL group #" + stepCount + 
                                                " of action " + id + " was ignored (failonerror=no)";
                                            CommonsCore.logWithPrefix(Level.WARNING, message);                                            
                                            updateLog.addEntry(new UpdateLogEntry(
                                                n + 1, actionName, action.getVersionID(), i +
                                                1, "sql", sqlc.getDescription(), UpdateLogEntry.STATUS_WARNING));                                              
                                        }
                                    }
                                }
                                else {
                                    // A command that targets another database is recorded as
                                    // IGNORED and does not raise checked.
                                    updateLog.addEntry(new UpdateLogEntry(
                                        n + 1, actionName, action.getVersionID(), i +
                                        1, "sql", sqlc.getDescription(), UpdateLogEntry.STATUS_IGNORED)); 
                                }
                            }
                            // Example: a required group whose two commands both target another
                            // database logs two IGNORED entries, leaves checked at 0 and fails the
                            // update.
                            if ((checked == 0) && isRequired) {
                                String message = "Required SQL group #" + stepCount + " of " +
                                    "action " + id + " did not match";
                                CommonsCore.logWithPrefix(Level.CONFIG, message);
                                return false;                                        
                            }
                        }
                    }
                    else {
                        // Task groups follow the same group conditions, matching rule and required
                        // check as SQL groups, but each matching definition instantiates and runs
                        // an UpdateTask.
                        if (grp instanceof TaskGroup) {                            
                            TaskGroup taskGroup = (TaskGroup)grp;
                            boolean isRequired = taskGroup.isRequired();
                            String[] conditionClasses = taskGroup.getConditionClasses();                            
                            int checked = 0;
                            boolean allow = ((conditionClasses == null) || 
                                checkConditionTarget(taskGroup));
                            if (allow) {
                                TaskDef[] defs = taskGroup.getTaskDefs();
                                for (TaskDef def : defs) {
                                    String targetDBName = def.getDBName();
                                    String targetDBNameRegex = def.getDBNameRegex();
                                    String targetDBVersion = def.getDBVersion();
                                    String targetDBVersionRegex = def.getDBVersionRegex();
                                    String[] sqlClasses = def.getConditionClasses();
                                    boolean globalAllow = ((targetDBName == null) && 
                                        (targetDBNameRegex == null) && 
                                        (targetDBVersion == null) &&
                                        (targetDBVersionRegex == null) &&
                                        ((sqlClasses == null) || (sqlClasses.length == 0)));
                                    if (globalAllow ||
                                        ((targetDBName != null) && targetDBName.equals(
                                            dbName)) ||
                                        ((targetDBNameRegex != null) && 
                                            StringUtils2.matchesRegex(dbName, 
                                                targetDBNameRegex)) ||
                                        ((targetDBVersion != null) && targetDBVersion.equals(
                                            dbVersion)) ||
                                        ((targetDBVersionRegex != null) &&  
                                            StringUtils2.matchesRegex(dbVersion, 
                                            targetDBVersionRegex)) || 
                                        ((sqlClasses != null) && checkConditionTarget(def))) {
                                        checked++;
                                        boolean failOnError = def.getFailOnError();
                                        boolean taskResult = false;
                                        try {
                                            // The task class is loaded by name and instantiated
                                            // through its no-argument constructor. Any failure
                                            // while loading, instantiating or executing it is
                                            // logged and leaves taskResult false, so it is handled
                                            // exactly like a task that returned false.
                                            UpdateTask updateTask = (UpdateTask)Class.forName(
                                                def.getTaskClass()).newInstance();
                                            // The task receives the definition's condition classes
                                            // and a copy of its parameters with placeholders and
                                            // regex pairs resolved.
                                            updateTask.setConditionClasses(def.getConditionClasses());
                                            Properties params = replaceParamsTask(def
                                                .getParams());
                                            taskResult = updateTask.execute(connector, 
                                                conn, params);
                                        }
                                        catch (Exception ex) {
                                            CommonsCore.logException(ex);
                                        }
                                        // A false result stops the update only when failOnError is
                                        // set; otherwise it is logged as WARNING and the next
                                        // definition runs.
                                        if (!taskResult) {
                                            if (failOnError) {
                                                updateLog.addEntry(new UpdateLogEntry(
                                                    n + 1, actionName, action.getVersionID(), i +
                                                    1, "task", def.getDescription(), UpdateLogEntry.STATUS_ERROR));                                            
                                                return false;
                                            }                                        
                                            else {
                                                String message = "Error of task group # " + 
                                                    stepCount + " of action " + id + " was ignored " +
                                                    "(failonerror=no)";
                                                CommonsCore.logWithPrefix(Level.WARNING, message);
                                                updateLog.addEntry(new UpdateLogEntry(
                                                    n + 1, actionName, action.getVersionID(), i +
                                                    1, "task", def.getDescription(), 
                                                    UpdateLogEntry.STATUS_WARNING));                                            
                                            }                                        
                                        }
                                        else {
                                            updateLog.addEntry(new UpdateLogEntry(
                                                    n + 1, actionName, action.getVersionID(), i +
                                                    1, "task", def.getDescription(), 
                                                    UpdateLogEntry.STATUS_OK));                                            
                                        }                                        
                                    }
                                    else {
                                        updateLog.addEntry(new UpdateLogEntry(
                                            n + 1, actionName, action.getVersionID(), i +
                                            1, "task", def.getDescription(), 
                                            UpdateLogEntry.STATUS_IGNORED));                                         
                                    }
                                }
                                // As with SQL groups, a required task group fails the update only
                                // if none of its definitions matched. Definitions that matched but
                                // failed with failOnError off still count.
                                if ((checked == 0) && isRequired) {
                                    String message = "Required task group #" + stepCount + 
                                        " of action " + id + " did not match";
                                    CommonsCore.logWithPrefix(Level.CONFIG, message);                                            
                                    return false;                 
                                }       
                            }
                        }
                    }				
                    stepCount++;
                }
            }
        }
        catch (Exception ex) {
            // Any other exception, such as a failure while reading the database metadata, ends the
            // update as failed.
            CommonsCore.logException(ex);
            return false;
        }
        return true;
    }
    
    private boolean applyPreOrPostActions(Connection conn, PrePostAction[] actions, 
            boolean pre) {
        // Applies the pre- or post-update actions chosen by the pre flag, using the same group and
        // matching logic as updateSchema. Differences: log entries carry no version id and use
        // "pre" or "post" as the action name, the label is printed once before the loop rather
        // than per action, and every statement is executed without a comment-prefix check.
        try {
            DatabaseMetaData dbMeta = conn.getMetaData();
            String dbName = dbMeta.getDatabaseProductName();
            String dbVersion = dbMeta.getDatabaseProductVersion();
            String label = CommonsCore.getText(DatabaseUpdater.class, 
                    "PROGRESS_PRE_ACTIONS");
            // preOrPost only feeds the log messages; actionName goes into the log entries.
            String preOrPost = "pre";
            String actionName = "pre";
            if (!pre) {
                label =  CommonsCore.getText(DatabaseUpdater.class, 
                    "PROGRESS_POST_ACTIONS");
                preOrPost = "post";
                actionName = "post";
            }
            setMessageLine(label);
            for (int n = 0, x = actions.length; n < x; n++) {
                PrePostAction action = actions[n];
                // Progress advances once per action. Example: the third of four actions sets 1, 4
                // and 3.
                bgTask.setProgressValue(1L, x, n + 1);
                Object[] groups = action.getGroups();
		int stepCount = 1;
                for (int i = 0, y = groups.length; i < y; i++) {
                    Object grp = groups[i];
                    if (grp instanceof SQLGroup) {
                        SQLGroup sqlGroup = (SQLGroup)groups[i];
                        boolean isRequired = sqlGroup.isRequired();
                        String[] conditionClasses = sqlGroup.getConditionClasses();                            
                        int checked = 0;
                        boolean allow = ((conditionClasses == null) || 
                                checkConditionTarget(sqlGroup));
                        if (allow) {
                            SQLCommand[] commands = sqlGroup.getSQLCommands();
                            for (SQLCommand sqlc : commands) {
                                String targetDBName = sqlc.getDBName();
                                String targetDBNameRegex = sqlc.getDBNameRegex();
                                String targetDBVersion = sqlc.getDBVersion();
                                String targetDBVersionRegex = sqlc.getDBVersionRegex();
                                String[] sqlClasses = sqlc.getConditionClasses();                                
                                boolean globalAllow = ((targetDBName == null) && 
                                    (targetDBNameRegex == null) && 
                                    (targetDBVersion == null) &&
                                    (targetDBVersionRegex == null) &&
                                    ((sqlClasses == null) || (sqlClasses.length == 0)));
                                // Same OR rule as in updateSchema: no targeting at all, or any one
                                // matching attribute, admits the command.
                                if (globalAllow ||
                                    ((targetDBName != null) && targetDBName.equals(
                                        dbName)) ||
                                    ((targetDBNameRegex != null) && 
                                        StringUtils2.matchesRegex(dbName, 
                                            targetDBNameRegex)) ||
                                    ((targetDBVersion != null) && targetDBVersion.equals(
                                        dbVersion)) ||
                                    ((targetDBVersionRegex != null) &&  
                                        StringUtils2.matchesRegex(dbVersion, 
                                        targetDBVersionRegex))  ||
                                     ((sqlClasses != null) && 
                                      checkConditionTarget(sqlc))) {
                                    checked++;
                                    boolean failOnError = sqlc.getFailOnError();
                                    try {
                                        String[] cmds = sqlc.getCommands();
                                        for (String cmd : cmds) {
                                            // As in updateSchema, connector placeholders are
                                            // resolved before the regex pairs are applied.
                                            String sql = connector.replaceParams(cmd);
                                            if ((regex != null) && (replacements != null)) {
                                                sql = StringUtils2.replaceWithRegexes(
                                                    sql, regex, replacements);
                                            }                                        
                                            DBUtils.execute(conn, sql);
                                        }
                                        updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                            null, i + 1, "sql",
                                            sqlc.getDescription(), UpdateLogEntry.STATUS_OK));                                        
                                    }
                                    catch (Exception ex) {
                                        CommonsCore.logException(ex);
                                        // A failure with failOnError set aborts the remaining pre-
                                        // or post-update actions. run() then reports
                                        // PRE_UPDATE_FAILED or POST_UPDATE_FAILED and skips every
                                        // later stage.
                                        if (failOnError) {
                                            updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                                null, i + 1, "sql",
                                                sqlc.getDescription(), UpdateLogEntry.STATUS_ERROR));                                            
                                            return false;
                                        }
                                        else {
                                            String message = "Error of SQL group #" + stepCount + 
                                                " of " + preOrPost + "-update action was " +
                                                "ignored (failonerror=no)";
                                            CommonsCore.logWithPrefix(Level.WARNING, message);                                            
                                            updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                                null, i + 1, "sql",
                                                sqlc.getDescription(), UpdateLogEntry.STATUS_WARNING));                                              
                                        }
                                    }
                                }
                                else {
                                    updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                        null, i + 1, "sql",
                                        sqlc.getDescription(), UpdateLogEntry.STATUS_IGNORED));                                     
                                }
                            }
                            // Nothing matched in a required SQL group, so the whole pre- or
                            // post-update phase fails.
                            if ((checked == 0) && isRequired) {
                                String message = "Required SQL group #" + stepCount + " of " + 
                                    preOrPost + "-update action did not match";
                                CommonsCore.logWithPrefix(Level.CONFIG, message);                                           
                                return false;                                        
                            }
                        }
                    }
                    else {
                        if (grp instanceof TaskGroup) {
                            TaskGroup taskGroup = (TaskGroup)groups[i];
                            boolean isRequired = taskGroup.isRequired();
                            String[] conditionClasses = taskGroup.getConditionClasses();                            
                            int checked = 0;
                            boolean allow = ((conditionClasses == null) || 
                                checkConditionTarget(taskGroup));
                            if (allow) {
                                TaskDef[] defs = taskGroup.getTaskDefs();
                                for (TaskDef def : defs) {
                                    String targetDBName = def.getDBName();
                                    String targetDBNameRegex = def.getDBNameRegex();
                                    String targetDBVersion = def.getDBVersion();
                                    String targetDBVersionRegex = def.getDBVersionRegex();
                                    String[] sqlClasses = def.getConditionClasses();                             
                                    boolean globalAllow = ((targetDBName == null) && 
                                        (targetDBNameRegex == null) && 
                                        (targetDBVersion == null) &&
                                        (targetDBVersionRegex == null) &&
                                        ((sqlClasses == null) || (sqlClasses.length == 0)));
                                    if (globalAllow ||
                                        ((targetDBName != null) && targetDBName.equals(
                                            dbName)) ||
                                        ((targetDBNameRegex != null) && 
                                            StringUtils2.matchesRegex(dbName, 
                                                targetDBNameRegex)) ||
                                        ((targetDBVersion != null) && targetDBVersion.equals(
                                            dbVersion)) ||
                                        ((targetDBVersionRegex != null) &&  
                                            StringUtils2.matchesRegex(dbVersion, 
                                            targetDBVersionRegex)) ||
                                         ((sqlClasses != null) && 
                                          checkConditionTarget(def))) {
                                        checked++;
                                        boolean failOnError = def.getFailOnError();
                                        boolean taskResult = false;
                                        try {
                                            // Loading, instantiation and execution failures all
                                            // leave taskResult false and are treated like a false
                                            // return.
                                            UpdateTask updateTask = (UpdateTask)Class.forName(
                                                def.getTaskClass()).newInstance();
                                            updateTask.setConditionClasses(def.getConditionClasses());
                                            Properties params = replaceParamsTask(def
                                                .getParams());
                                            taskResult = updateTask.execute(connector, 
                                                conn, params);
                                        }
                                        catch (Exception ex) {
                                            CommonsCore.logException(ex);
                                        }
                                        if (!taskResult) {
                                            if (failOnError) {
                                                updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                                    null, i + 1, "task",
                                                    def.getDescription(), UpdateLogEntry.STATUS_ERROR));                                                
                                                return false;
                                            }                                        
                                            else {
                                                String message = "Error of task group #" + 
                                                    stepCount + " of " + preOrPost + "-update action " +
                                                    "was ignored (failonerror=no)";
                                                CommonsCore.logWithPrefix(Level.WARNING, message);                                                   
                                                updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                                    null, i + 1, "task",
                                                    def.getDescription(), UpdateLogEntry.STATUS_WARNING));                                                  
                                            }                                        
                                        }
                                        else {
                                            updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                                null, i + 1, "task",
                                                def.getDescription(), UpdateLogEntry.STATUS_OK));                                            
                                        }                                        
                                    }
                                    else {
                                        updateLog.addEntry(new UpdateLogEntry(n + 1, actionName, 
                                            null, i + 1, "task",
                                            def.getDescription(), UpdateLogEntry.STATUS_IGNORED));                                         
                                    }
                                }
                                // Required task groups in which no definition matched end the
                                // phase as failed.
                                if ((checked == 0) && isRequired) {
                                    String message = "Required task group #" + stepCount + " of " + 
                                        preOrPost + "-update action did not match";
                                    CommonsCore.logWithPrefix(Level.CONFIG, message);                                            
                                    return false;                 
                                }                    
                            }
                        }
                    }                    
                    stepCount++;
                }
                
            }
        }
        catch (Exception ex) {
            // Any exception outside the per-command handlers ends the phase as failed.
            CommonsCore.logException(ex);
            return false;
        }
        return true;
    }
    
    private boolean updateSchemaProps(Connection conn, ChangelogInsertProcessor insertProc,
            ChangelogDeleteProcessor deleteProc, ChangelogUpdateProcessor updateProc) {
        // Rebuilds the schema properties and writes them back through the connection already in
        // use. Returns false on any exception, which run() reports as UPDATING_PROPS_FAILED.
        try {
            Properties props = schemaProps.getProps();
            // The property set is cleared first, so any key not set below is dropped from the set
            // handed to updateProps.
            props.clear();
            // The recorded version comes from dbUpdate's final version, not from the deploy
            // target, and the timestamp is formatted with SchemaProps.DATE_FORMAT.
            props.setProperty("db.lf.schema.version", dbUpdate
                .getFinalVersion());
            props.setProperty("db.lf.schema.updated", SchemaProps
                .DATE_FORMAT.format(new Date()));
            props.setProperty("db.lf.schema.user", connector
                .getDatabaseUserName());
            props.setProperty("db.lf.app.name", deployProps.getApplication());
            props.setProperty("db.lf.app.version", deployProps.getVersion());
            props.setProperty("db.lf.app.build", deployProps.getBuild());
            String defSql = CommonsCore.getSqlStatement(DatabaseUpdater.class, 
                    "SCHEMAPROP", connector);
            // Remaining %table% tokens become %propTable%. With a property table P, "select
            // %table%.* from %table%" turns into "select %P%.* from %P%", which replaceTableFQN
            // then resolves for P.
            defSql = defSql.replaceAll("(%table%)", 
                    "%" + propTable + "%");
            String sql = connector.replaceTableFQN(defSql, propTable);
            schemaProps.updateProps(connector, conn, sql, insertProc, propTable,
                    deleteProc, updateProc);
        }
        catch (Exception ex) {
            CommonsCore.logException(ex);
            return false;
        }
        return true;
    }
    
    /**
     * Builds a new Properties in which every value is resolved like SQL text: connector
     * placeholders first, then the regex pairs. The input is not modified. keys() lists only
     * entries stored directly, not defaults, and each key is cast to String.
     */
    private Properties replaceParamsTask(Properties params) {
        Properties props = new Properties();
        Enumeration enm = params.keys();
        while (enm.hasMoreElements()) {
            String key = (String)enm.nextElement();
            String value = params.getProperty(key);
            String newValue = connector.replaceParams(value);
            if ((regex != null) && (replacements != null)) {
                newValue = StringUtils2.replaceWithRegexes(newValue, 
                    regex, replacements);
            }
            props.setProperty(key, newValue);
        }
        return props;
    }
    
    /**
     * Instantiates each condition class by name and returns false as soon as one disallows the
     * target; this updater is passed along so that conditions can use the getters below. A class
     * that cannot be loaded, instantiated or evaluated is logged and skipped, so it never blocks.
     * A null or empty class list returns true.
     */
    private boolean checkConditionTarget(ConditionTarget target) {
        String[] classes = target.getConditionClasses();
        if (classes != null) {
            for (String clazz : classes) {
                try {
                    UpdateCondition cond = (UpdateCondition)Class.forName(
                        clazz).newInstance();
                    if (!cond.allow(target, this)) {
                        return false;
                    }
                }
                catch (Exception ex) {
                    CommonsCore.logException(ex);
                }
            }
        }
        return true;
    }
    
    /**
     * The getters expose the configuration set by createBackgroundTask, for instance to
     * UpdateCondition implementations, which receive this updater in allow.
     */
    public BackgroundTask getBgTask() {
        return bgTask;
    }
    
    public DatabaseConnector getConnector() {
        return connector;
    }
    
    public SchemaProps getSchemaProps() {
        return schemaProps;
    }
    
    public DatabaseUpdate getDbUpdate() {
        return dbUpdate;
    }
    
    public ApplicationInfo getDeployProps() {
        return deployProps;
    }
    
    public DatabaseManager getDbManager() {
        return dbManager;
    }
    
    public String getPropTable() {
        return propTable;
    }

    /**
     * Null until run() starts; each run replaces it with a fresh log.
     */
    public UpdateLog getUpdateLog() {
        return updateLog;
    }
    
    public DatabaseUpdateLogWindow getLogwindow() {
        return logwindow;
    }   
    
    public String[] getRegex() {
        return regex;
    }
    
    public String[] getReplacements() {
        return replacements;
    }
    
    public String[] getDbSchemas() {
        return dbSchemas;
    }    
    
    /**
     * Reports a status whose message is ended with the platform line separator. Does nothing when
     * there is no task.
     */
    private void setStatusAndMessage(int status, String message) {
        if (bgTask != null) {
            bgTask.reportStatus(status, message + Utils.LINE_SEPARATOR);
        }
    }
    
    /**
     * Prints a whole line to the task output, ending it with the platform line separator.
     */
    private void setMessageLine(String message) {
        if (bgTask != null) {
            bgTask.printOutput(message + Utils.LINE_SEPARATOR);
        }
    }
    
    /**
     * Prints text to the task output without a line separator.
     */
    private void setMessagePart(String message) {
        if (bgTask != null) {
            bgTask.printOutput(message);
        }
    }

    /**
     * Checks the inputs in a fixed order and reports only the first problem, as FAILED. A null
     * connector makes isAvailable throw, which is caught and reported as INVALID_CONNECTOR, just
     * like an unavailable one. deployProps must also carry a schema version, since run() compares
     * the stored version against it.
     */
    private boolean checkParams() {
        try {
            if (!connector.isAvailable()) {
                throw new IllegalArgumentException();
            }
        }
        catch (Exception ex) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "INVALID_CONNECTOR"));
            return false;
        }
        if (schemaProps == null) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "INVALID_SCHEMAPROPS"));
            return false;
        }        
        if ((dbUpdate == null) || !dbUpdate.isArmed()) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "INVALID_ACTIONS"));
            return false;
        }        
        if ((deployProps == null) || (deployProps.getSchemaVersion() == null)) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "INVALID_DEPLOYPROPS"));
            return false;
        }
        if (dbManager == null) {
            setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(
                    DatabaseUpdater.class, "INVALID_DBMANAGER"));
            return false;
        }
        return true;
    }
    
    /**
     * Validates the regex pairs, builds the localized title and subtitle, creates an updater
     * together with its BackgroundTask, copies every argument into the updater, then publishes the
     * task under the Commons_UpdateDatabaseTask event and returns it. The caller gets only the
     * task; the updater is reachable through it.
     */
    public static BackgroundTask createBackgroundTask(Icon icon, String description, 
            DatabaseConnector connector, SchemaProps schemaProps, 
            DatabaseUpdate dbUpdate, String[] regex, String[] replacements, 
            ApplicationInfo deployProps, String propTable, DatabaseUpdateLogWindow logwindow, 
            String[] dbSchemas, boolean showTicker, ChangelogInsertProcessor insertProcessor,
            String tableUpdateLog, String tableUpdateLogEntry, String logPrefix, 
            String entryPrefix, String updateLogSchema, ChangelogDeleteProcessor deleteProcessor,
            ChangelogUpdateProcessor updateProcessor) {
        // Only two non-null arrays of different lengths are rejected. If either array is null, the
        // other is ignored during runs.
        if ((regex != null) && (replacements != null) && 
            (regex.length != replacements.length)) {
            throw new IllegalArgumentException(
                "Parameters regex and replacements are invalid");
        }
        // The recommended thread count is passed to BackgroundTask as the task's importance.
        int importance = ThreadUtils.recommendedThreadCount();
        String title = CommonsCore.getText(DatabaseUpdater.class, "UPDATE_DATABASE");
        // The connector must be non-null here, since its manager is queried directly.
        String database = connector.getDatabaseManager()
            .getDatabaseConnectionName(connector);
        // Example: a connection named Main gives "Please wait while Main is being updated";
        // without a name, the DATABASE text is inserted instead.
        String message = CommonsCore.getText(DatabaseUpdater.class, 
                    "UPDATE_DATABASE_SUBTITLE").replaceAll("(%database%)", 
                            (database != null) ? database : CommonsCore.getText(
                            DatabaseUpdater.class, "DATABASE"));
        String tabID = "[commons] Database Updater";
        boolean autoClose = false;
        boolean showStatusDialog= true;
        int closeDelay = -1;
        boolean closeDialog = true;
        boolean closeEnabled = true;
        boolean stopped = false;
        boolean finished = false;
        boolean cancelled = false;
        // Without a caller-supplied icon, the bundled update icon is looked up in IconCache by its
        // URL string.
        if (icon == null) {
            icon = IconCache.getIcon(ICON_UPDATE_DB.toString());
        }
        // The updater is created through the public constructor, so it is registered with
        // CommonsCore outside design time, and it is handed to its own BackgroundTask as the first
        // argument.
        DatabaseUpdater task = new DatabaseUpdater();
        task.bgTask = new BackgroundTask(task, title, message, 
                tabID, importance, autoClose, showStatusDialog, closeDelay, 
                closeDialog, icon, closeEnabled, stopped, finished, cancelled, 
                description, showTicker);
        task.connector = connector;
        task.schemaProps = schemaProps;
        task.dbUpdate = dbUpdate;
        task.regex = regex;
        task.replacements = replacements;
        task.deployProps = deployProps;
        // The manager comes from the connector, so checkParams sees null only if the connector
        // returns none.
        task.dbManager = connector.getDatabaseManager();
        task.propTable = propTable;
        task.logwindow = logwindow;
        task.dbSchemas = dbSchemas;
        task.insertProcessor = insertProcessor;
        task.logTable = tableUpdateLog;
        task.entryTable = tableUpdateLogEntry;
        task.logPrefix = logPrefix;
        task.entryPrefix = entryPrefix;
        task.updateLogSchema = updateLogSchema;
        task.deleteProcessor = deleteProcessor;
        task.updateProcessor = updateProcessor;
        // The task is published before it is returned, carrying all fields assigned above.
        CommonsCore.publishEvent("Commons_UpdateDatabaseTask", task.bgTask);
        return task.bgTask;
    }
}
