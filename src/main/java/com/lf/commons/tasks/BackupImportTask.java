/*
 * Restores a backup stream into a connected database as a background task. createImportTask stores
 * the connector, an already opened DatabaseData reader and its root element in a new
 * BackupImportTask, and hands that task to a BackgroundTask, which is what the caller gets back.
 * run() checks these inputs, reads the totals from the root element and refreshes the connector's
 * schema tables and views. It then walks the reader in a fixed order: a table element, its columns
 * block, one row block per counted row (each inserted by importRow through an empty updatable
 * result set), an optional sequence reset, then two more table reads before the next table. The
 * task and its BackgroundTask share progress, and every status message goes through it.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.NumberUtils;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * This is a database import task class.
 */
@SQL(@SQL.Statement(id = "FETCH_NONE", value = "select %table%.* from %table% where 1=0", concurrency = "CONCUR_UPDATABLE", rpatterns = "%table%", rvalues = "%BATTMANDATA%.BATTERY", replace = true))
public class BackupImportTask implements Runnable {

    /**
     * Background task to be performed
     */
    private BackgroundTask progress = null;

    /**
     * File name to import from
     */
    private String fileName = null;

    /**
     * Database connection
     */
    private DatabaseConnector connector = null;

    /**
     * Status bar that will display informations to the user
     */
    private StatusBar listener = null;

    /**
     * Xml data to import
     */
    private DatabaseData importData = null;
    /**
     * Root of the backup document; its "tables" and "rows" attributes feed only the totals shown
     * to the user, and run refuses to start when it is null.
     */
    private Element rootElement = null;

    /**
     * Translation string
     */
    @Translations(entries={
        @TranslationEntry(
            key = "IMPORT_BACKUP_TITLE",
            value = "Importing Backup"
        ),
        @TranslationEntry(
            key = "IMPORT_BACKUP_DESCRIPTION",
            value = "Importing backup for %database%"
        ),
        @TranslationEntry(
            key = "IMPORT_FILE",
            value = "Backup file to be restored is %file%"
        ),
        @TranslationEntry(
            key = "IMPORT_STATS",
            value = "Importing totally %tables% tables with %rows% datasets"
        ),
        @TranslationEntry(
            key = "IMPORT_PLEASE_WAIT",
            value = "Please wait while the backup is being imported"
        ),
        @TranslationEntry(
            key = "IMPORT_TABLE_STATS",
            value = "Importing table %table% (%rows% datasets)..."
        ),
        @TranslationEntry(
            key = "IMPORT_DONE",
            value = "done"
        ),
        @TranslationEntry(
            key = "IMPORT_SEQUENCE",
            value = "Resetting sequence for table %table%..."
        ),
        @TranslationEntry(
            key = "IMPORT_SUCCESS",
            value = "Backup was successfully imported"
        ),
        @TranslationEntry(
            key = "IMPORT_REFRESH",
            value = "Please refresh the session lists now"
        ),
        @TranslationEntry(
            key = "IMPORT_FAILED",
            value = "Error: Backup could not be imported!"
        ),
        @TranslationEntry(
            key = "UNEXPECTED_ERROR",
            value = "Unexpected error, check log"
        ),
        @TranslationEntry(
            key = "CANCELLED",
            value = "Backup import was cancelled"
        ),
        @TranslationEntry(
            key = "INVALID_PARAMS",
            value = "Task parameters are invalid"
        ),
    })
    public BackupImportTask() {

        // In design-time mode the object is built but not registered with CommonsCore.
        if (Beans.isDesignTime()) {return;}

        CommonsCore.registerObject(this, BackupImportTask.class);
    }

    /**
     * The big method regarding the import backup task.
     */
    @Override
    public void run() {

        // isParamsValid has already reported FAILED, and this return comes before the try, so the
        // finally block (progress set to 100, reader closed) does not run in this case.
        if (!isParamsValid()) {
            return;
        }

        // Import the datamodel...
        int curRows = 0;
        // One result set per table, held here so the finally block can close whatever is still
        // open after a failure.
        ResultSet srcRS = null;
        // Fetched lazily from the connector once the first columns block has been read, then
        // reused for every table.
        Connection con = null;

        // Create the internal xml data model...
        try {

            // Get the statistics ready...
            reportStatus(CommonsCore.getDefaultTextWithArgs(BackupImportTask.class, "IMPORT_FILE", new String[]{"(%file%)"}, new String[]{fileName}));
            // Missing or non-numeric counts become 0; these totals drive only messages and
            // progress, while the loop is driven by the table elements and each table's own count.
            int totTables = NumberUtils.parseIntOrDefault(rootElement.getAttributeValue("tables"), 0);
            int totRows = NumberUtils.parseIntOrDefault(rootElement.getAttributeValue("rows"), 0);

            progress.setProgressValue(0L, totRows, curRows);
            reportStatus(CommonsCore.getDefaultTextWithArgs(BackupImportTask.class, "IMPORT_STATS", new String[]{"(%tables%)", "(%rows%)"}, new String[]{String.valueOf(totTables), String.valueOf(totRows)}));
            reportProgress(BackgroundTask.RUNNING, CommonsCore.getText(BackupImportTask.class, "IMPORT_PLEASE_WAIT"));

            // Reload the dictionary
            DatabaseManager mgr = connector.getDatabaseManager();
            // Without a manager the dictionary refresh is skipped; the table check below uses JDBC
            // metadata and does not depend on it.
            if (mgr != null) {
                connector.updateSchemaTables(mgr.getApplicationSchemas());
                connector.updateSchemaViews(mgr.getApplicationSchemas());
            }

            // Read the tables...
            Element tableElement = importData.readElementTable();
            // A backup with no table element at all ends as ERROR rather than as an empty success.
            if (tableElement == null) {
                throw new IllegalAccessException("Expected <table> element not found");
            }

            // The loop ends when readElementTable returns null.
            while (tableElement != null) {

                // Fetch table information...
                final String tableName = tableElement.getAttributeValue("name");
                // parseBoolean gives false for a missing attribute or any text other than "true"
                // in any case; a missing nextval becomes -1, which later skips the sequence reset,
                // and a missing count becomes 0, so no row blocks are read for that table.
                final boolean tableSequence = Boolean.parseBoolean(tableElement.getAttributeValue("sequence"));
                final int tableNextval = NumberUtils.parseIntOrDefault(tableElement.getAttributeValue("nextval"), -1);
                final int tableRows = NumberUtils.parseIntOrDefault(tableElement.getAttributeValue("count"), 0);

                // Information...
                reportText(CommonsCore.getDefaultTextWithArgs(BackupImportTask.class, "IMPORT_TABLE_STATS", new String[]{"(%table%)", "(%rows%)"}, new String[]{tableName, String.valueOf(tableRows)}));

                // Get the columns element...
                Element columnsElement = importData.readColumnsBlock();
                // Its "column" children are matched to each row's "field" children by position in
                // importRow.
                if (columnsElement == null) {
                    throw new IllegalAccessException("Expected <columns> element not found");
                }

                if (con == null) {
                    con = connector.getDefaultConnection();
                    // With auto-commit on, each inserted row is committed at once, so rows and
                    // tables imported before a later failure stay in the database.
                    con.setAutoCommit(true);
                }

                // The table must exist in the target database
                if (!isExistingTable(con, tableName)) {
                    // The name is matched case-insensitively against every table name the driver
                    // reports.
                    throw new IllegalAccessException("Table " + tableName + " not found in the database");
                }

                // Read all rows...
                if (tableRows >= 1) {

                    // Empty resultset...
                    String sql = CommonsCore.getSqlStatement(BackupImportTask.class, "FETCH_NONE", connector)
                            .replaceAll("(%table%)", "%" + tableName + "%");
                    // The "%table%" placeholder has been rewritten to "%" + tableName + "%", and
                    // the statement then goes through connector.replaceTableFQN; FETCH_NONE's
                    // "where 1=0" returns no rows, so the result set serves only as an insert
                    // target for this table's columns.
                    sql = connector.replaceTableFQN(sql, tableName);

                    // CONCUR_UPDATABLE is required for the moveToInsertRow and insertRow calls
                    // made in importRow.
                    srcRS = DBUtils.executeQuery(con, sql, ResultSet.CONCUR_UPDATABLE);

                    // Deserialize all rows...
                    for (int row = 1; row <= tableRows; row++) {

                        // Get the row element...
                        Element rowElement = importData.readRowBlock();

                        // Valid element?
                        if (!importRow(srcRS, rowElement, columnsElement, tableName, row)) {
                            // One bad row aborts the whole import through the catch below; it is
                            // reported as ERROR, not as a partial success.
                            throw new IllegalAccessException("Error importing row " + row + " for table " + tableName);
                        }

                        // Visual bar reporting...
                        curRows++;
                        // curRows keeps counting across tables, so with totRows 500 and two tables
                        // of 200 rows the value reaches 400.
                        progress.setProgressValue(0L, totRows, curRows);
                    }
                }

                // Information...
                DBUtils.closeRSAndStatement(srcRS);
                // The leading space finishes the line started by reportText, e.g. "Importing table
                // X (3 datasets)... done".
                reportStatus(" " + CommonsCore.getText(BackupImportTask.class, "IMPORT_DONE"));

                // Reset sequences...
                if (tableSequence && tableNextval >= 0) {

                    // Report...
                    String msg = CommonsCore.getDefaultTextWithArgs(BackupImportTask.class, "IMPORT_SEQUENCE", new String[]{"(%table%)"}, new String[]{tableName});
                    reportText(msg);
                    CommonsCore.logWithPrefix(Level.CONFIG, msg + " nextval=" + tableNextval);

                    // Sequence exists?
                    if (connector.checkSequenceExists(connector.getTableSchema(tableName), tableName) && !connector.resetSequence(connector.getTableSchema(tableName), tableName, tableNextval)) {
                        // A table without an existing sequence is skipped quietly, but a sequence
                        // that exists and cannot be reset aborts the import; e.g. sequence="true"
                        // nextval="42" calls resetSequence with 42.
                        throw new IllegalAccessException("Sequence for " + tableName + " could not be reset to " + tableNextval);
                    }

                    // Information...
                    reportStatus(" " + CommonsCore.getText(BackupImportTask.class, "IMPORT_DONE"));
                }

                // Read once more before fetching the next table element
                importData.readElementTable();

                // Get the next table element
                tableElement = importData.readElementTable();
            }

            // Feed back information
            String msg = CommonsCore.getText(BackupImportTask.class, "IMPORT_SUCCESS");
            // Reached only after every table element has been processed without an exception.
            reportProgress(BackgroundTask.COMPLETED, msg);
            reportStatus(CommonsCore.getText(BackupImportTask.class, "IMPORT_REFRESH"));

            // Display short information
            if (listener != null) {
                listener.showMessage(msg, MessageLabel.informationIcon, 5000);
            }

        }
        // Interrupted or failed...
        catch (Exception e) {

            // Only an exception whose class is exactly InterruptedException counts as a cancel;
            // everything else, including the IllegalAccessException thrown above for malformed
            // input or missing tables, is logged and reported as ERROR.
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                String msg = CommonsCore.getText(BackupImportTask.class, "CANCELLED");
                reportProgress(BackgroundTask.CANCELLED, msg);
            } else {
                String msg = CommonsCore.getText(BackupImportTask.class, "UNEXPECTED_ERROR");
                reportProgress(BackgroundTask.ERROR, msg);
                CommonsCore.logException(e);
            }

        }
        // Finally...
        finally {

            // Runs after success, error and cancel alike; readClose failures are swallowed so the
            // result set is still closed.
            progress.setProgress(100.0F);
            try {importData.readClose();} catch (Exception ex) {}
            DBUtils.closeRSAndStatement(srcRS);
        }
    }

    /**
     * Inserts one row element into the updatable result set.
     * @param srcRS
     * @param rowElement
     * @param columnsElement
     * @param tableName
     * @param row
     * @return true if the row was inserted
     */
    private boolean importRow(ResultSet srcRS, Element rowElement, Element columnsElement, String tableName, int row) {

        // Collects one line per field of this row and is logged only when the row fails, to show
        // the values that led to the failure.
        StringBuilder debug = new StringBuilder();
        try {

            // Move to insert row...
            srcRS.moveToInsertRow();

            // Put the field value into the column...
            Iterator columns = columnsElement.getChildren("column").iterator();
            // The number of fields decides how many columns are set; a row with more fields than
            // columns makes columns.next() throw, which ends in a false result, while a row with
            // fewer leaves the trailing columns unassigned.
            List rowList = rowElement.getChildren("field");
            int maxrows = rowList.size();
            Iterator fields = rowList.iterator();

            for (int i = 1; i <= maxrows; i++) {

                Element columnElement = (Element) columns.next();
                Element fieldElement = (Element) fields.next();

                final String columnName = columnElement.getAttributeValue("name");
                final String isNull = fieldElement.getAttributeValue("null");
                // Only null="true" (exact case) yields a SQL null; any other value or a missing
                // attribute uses the element text, so an empty field imports as "" and not as
                // null.
                final String columnText = isNull != null && isNull.equals("true") ? null : fieldElement.getText();

                // Debug
                debug.append("\nfield " + tableName + "." + columnName + ", value=[" + columnText + "], isnull=" + isNull + ", row=" + row);

                // Assign...
                if (!connector.updateSerializedField(srcRS, columnName, columnText, null)) {
                    // Caught just below, so the failure is logged together with the debug trail
                    // and the method returns false.
                    throw new IllegalAccessException("Deserialization of field " + tableName + "." + columnName + " failed, value=[" + columnText + "], row=" + row);
                }
            }

            // Insert...
            connector.insertRow(srcRS);
            return true;

        } catch (Exception e) {
            CommonsCore.logException(e);
            CommonsCore.logWithPrefix(Level.CONFIG, debug.toString());
        }

        // run turns this false into an exception naming the row and table.
        return false;
    }

    /**
     * Checks whether the given name is a table or view known to the database.
     * @param con
     * @param tableName
     * @return true if the table exists
     * @throws SQLException
     */
    private static boolean isExistingTable(Connection con, String tableName) throws SQLException {

        // A table element without a "name" attribute therefore fails with "Table null not found".
        if (tableName == null) {return false;}

        // All-null arguments ask the driver for every table of every catalog, schema and type, and
        // the list is scanned again for each imported table.
        ResultSet rs = con.getMetaData().getTables(null, null, null, null);
        try {
            while (rs.next()) {
                if (tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {return true;}
            }
        } finally {
            // Closed in finally so a failing next() does not leave the metadata result set open.
            rs.close();
        }

        return false;
    }

    /**
     * This is a wrapper method to display a progress message.
     * @param state
     * @param msg
     */
    private void reportProgress(int state, String msg) {

        // Appends a line separator and also sets the task state, unlike the two methods below.
        if (progress != null) {progress.reportStatus(state, msg + Utils.LINE_SEPARATOR);}
    }

    /**
     * This is a wrapper method to display a message.
     * @param msg
     */
    private void reportStatus(String msg) {

        if (progress != null) {progress.printOutput(msg + Utils.LINE_SEPARATOR);}
    }

    /**
     * This is a wrapper method to display a message without line separator.
     * @param msg
     */
    private void reportText(String msg) {

        // Leaves the line open so a following reportStatus(" done") appends to the same line.
        if (progress != null) {progress.printOutput(msg);}
    }

    /**
     * Checks parameters for being valid.
     * @return true if connector, data and root element are usable
     */
    private boolean isParamsValid() {

        try {

            // A null connector throws here too; any exception in these checks counts as invalid
            // parameters.
            if (!connector.isAvailable() || !connector.isConnected()) throw new IllegalArgumentException();
            if (importData == null) {throw new NullPointerException();}
            if (rootElement == null) {throw new NullPointerException();}

        } catch (Exception e) {

            String msg = CommonsCore.getText(BackupImportTask.class, "INVALID_PARAMS");
            reportProgress(BackgroundTask.FAILED, msg);
            return false;
        }

        return true;
    }

    /**
     * Builds the task and its BackgroundTask; fileName is used only in the status message, and
     * importData must already be positioned so that readElementTable returns the first table
     * element.
     */
    public static BackgroundTask createImportTask(

            Icon icon,
            String resourceName,           // Resource name passed to the background task
            StatusBar listener,            // Optional status bar for short messages
            String fileName,
            DatabaseConnector connector,
            DatabaseData importData,
            Element rootElement,
            boolean autoClose
    ) {

        // The value from ThreadUtils.recommendedThreadCount() is passed as the BackgroundTask
        // priority.
        int priority = ThreadUtils.recommendedThreadCount();
        String database = null;
        if (connector != null) {

            try {
                // A failing name lookup is swallowed, leaving database null so the description
                // shows "?".
                database = connector.getDatabaseManager().getDatabaseConnection(connector).getName("?");
            } catch (Exception ex) {}
        }

        String name = CommonsCore.getText(BackupImportTask.class, "IMPORT_BACKUP_TITLE");
        // String.replace substitutes the placeholder literally, without regex handling.
        String description = CommonsCore.getText(BackupImportTask.class, "IMPORT_BACKUP_DESCRIPTION").replace("%database%", (database != null) ? database : "?");
        String operation = "[commons] Backup Importer";

        boolean showOutputDetails = true;
        boolean showLogDetails = true;
        int state = -1;
        // These flags are passed to BackgroundTask by position, so their order must match its
        // constructor.
        boolean abortable = false;
        boolean pausable = false;
        boolean progress = false;
        boolean hideWhenOK = true;
        boolean hideWhenCanceled = false;

        BackupImportTask task = new BackupImportTask();
        // The task and its BackgroundTask refer to each other; all report methods write through
        // this progress field.
        task.progress = new BackgroundTask(task, name, description, operation, priority, showOutputDetails, showLogDetails, state, abortable, icon, pausable, progress, hideWhenOK, hideWhenCanceled, resourceName, autoClose);
        task.listener = listener;
        task.fileName = fileName;
        task.connector = connector;
        task.importData = importData;
        task.rootElement = rootElement;

        // CommonsCore.getEventValue is called with the event key and the BackgroundTask before it
        // is returned; its return value is not used.
        CommonsCore.getEventValue("Commons_ImportBackupTask", task.progress);
        return task.progress;
    }
}
