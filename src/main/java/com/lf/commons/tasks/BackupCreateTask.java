package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.License2;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;

/**
 * This is a database backup task class.
 */
public class BackupCreateTask implements Runnable {

    /**
     * Unicode encoding used.
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Background task to be performed
     */
    private BackgroundTask progress = null;

    /**
     * Output file name
     */
    private File outputFile = null;

    /**
     * Properties passed to the data writer
     */
    private Properties exportProperties = null;

    /**
     * Database connection
     */
    private DatabaseConnector connector = null;

    /**
     * Schemas to export
     */
    private Vector schemas = null;

    /**
     * Table map passed to the data model
     */
    protected Map tableMap = null;

    /**
     * The inspected schemas
     */
    private String[] inspectedSchemas = null;

    /**
     * The application options
     */
    private ApplicationInfo options = null;

    /**
     * Export settings passed to the data model
     */
    private License2 exportSettings = null;

    /**
     * Status bar that will display informations to the user
     */
    private StatusBar listener = null;

    /**
     * Backup format to be exported
     */
    private int format = -1;

    /**
     * Specifies extra information required by the format
     */
    private String extra = null;

    /**
     * The encryption tool
     */
    protected PgpKeyManager encryptor = null;

    /**
     * Encoding passed to the encryptor
     */
    private String encoding = null;

    /**
     * Flag passed to the encryptor
     */
    private boolean encrypt = true;

    /**
     * Specifies the password used to encrypt the file
     */
    private String password = null;

    /**
     * Translation string
     */
    @Translations(entries={
        @TranslationEntry(
            key = "CREATE_BACKUP_TITLE",
            value = "Creating Backup"
        ),
        @TranslationEntry(
            key = "CREATE_BACKUP_DESCRIPTION",
            value = "Creating backup for %database%"
        ),
        @TranslationEntry(
            key = "CREATE_PLEASE_WAIT",
            value = "Please wait while the backup is being written..."
        ),
        @TranslationEntry(
            key = "CREATE_SUCCESS",
            value = "Backup was successfully created"
        ),
        @TranslationEntry(
            key = "CREATE_FAILED",
            value = "Error: Backup could not be created!"
        ),
        @TranslationEntry(
            key = "UNEXPECTED_ERROR",
            value = "Unexpected error, check log"
        ),
        @TranslationEntry(
            key = "CANCELLED",
            value = "Backup creation was cancelled"
        ),
        @TranslationEntry(
            key = "INVALID_CONNECTOR",
            value = "Connector is invalid"
        )
    })
    public BackupCreateTask() {

        // Under a GUI builder the task is only instantiated for display, so registration with the
        // core is skipped.
        if (Beans.isDesignTime()) {return;}

        CommonsCore.registerObject(this, BackupCreateTask.class);
    }

    /**
     * The big method regarding the creation task.
     */
    @Override
    public void run() {

        // An unusable connector ends the run before any file is opened, so the output file is
        // neither created nor truncated.
        if (!isConnectorValid()) {
            return;
        }

        // Create the internal xml data model...
        boolean done = false;
        // Both streams start as null so the finally block can tell which of them were opened;
        // closing a null one throws and is swallowed there.
        FileOutputStream fileOut = null;
        ZipOutputStream zipOut = null;

        try {
            reportProgress(BackgroundTask.RUNNING, CommonsCore.getText(BackupCreateTask.class, "CREATE_PLEASE_WAIT"));

            DatabaseData data = new DatabaseData(
                    connector, schemas, tableMap, inspectedSchemas,
                    options, exportSettings,
                    true, true, true, progress
            );

            // The output file is opened for every format, so format 8 or an unknown format still
            // leaves an empty file behind while reporting failure.
            fileOut = new FileOutputStream(outputFile);

            //
            // Store as uncompressed xml
            //
            if (format == 2) {

                data.write(fileOut, exportProperties);
                done = true;
            }

            //
            // Store as compressed xml
            //
            else if (format == 4) {

                // The zip stream wraps fileOut, so closing zipOut in the finally block also closes
                // the file; the later close of fileOut then has no further effect.
                zipOut = new ZipOutputStream(fileOut);
                zipOut.setLevel(9);

                // The entry takes the output file's base name with an .xml suffix, for example
                // "backup.zip" gives the entry "backup.xml".
                String zipEntryName = FileUtils.truncateAtLastDot(outputFile.getName()) + ".xml";
                zipOut.putNextEntry(new ZipEntry(zipEntryName));

                data.write(zipOut, exportProperties);
                zipOut.closeEntry();
                zipOut.finish();
                done = true;
            }

            //
            // Nothing is written for this format
            //
            else if (format == 8) {

            }

            //
            // Encrypted file
            //
            else if (format == 16) {

                // Collect the data in memory before encrypting it
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                // The encryptor reads from an input stream, so the whole export is buffered in
                // memory first; memory use grows with the size of the exported data.
                data.write(bytesOut, exportProperties);
                bytesOut.flush();
                bytesOut.close();

                // Write to the stream
                ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytesOut.toByteArray());
                // The password must be non-null here; a null password throws NullPointerException,
                // which is reported as an unexpected error after the file was already opened.
                encryptor.encryptStream(bytesIn, fileOut, encoding, encrypt, outputFile.getName(), password.trim());
                done = true;
            }

            // Feed back information
            if (done) {
                // The done flag is set only for formats 2, 4 and 16, so format 8 and any other
                // value fall through to the failure message.
                String msg = CommonsCore.getText(BackupCreateTask.class, "CREATE_SUCCESS");
                reportProgress(BackgroundTask.COMPLETED, msg);

                // Display short information
                if (listener != null) {
                    // The success note is shown briefly (5000) while a failure stays with the
                    // flash icon, because errors need the user's attention.
                    listener.showMessage(msg, MessageLabel.informationIcon, 5000);
                }
            } else {
                String msg = CommonsCore.getText(BackupCreateTask.class, "CREATE_FAILED");
                reportProgress(BackgroundTask.ERROR, msg);

                // Display more verbose information
                if (listener != null) {
                    listener.showMessage(msg, MessageLabel.flashIcon);
                }
            }

        }
        // Interrupted or failed...
        catch (Exception e) {

            // Cancellation is recognised by the exact class name, so subclasses or wrapped
            // interrupts are reported as unexpected errors and logged.
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                String msg = CommonsCore.getText(BackupCreateTask.class, "CANCELLED");
                reportProgress(BackgroundTask.CANCELLED, msg);
            } else {
                String msg = CommonsCore.getText(BackupCreateTask.class, "UNEXPECTED_ERROR");
                reportProgress(BackgroundTask.ERROR, msg);
                CommonsCore.logException(e);
            }

        }
        // Finally...
        finally {

            // Each close is guarded separately, so a null zipOut (for any format other than 4) or
            // a failed close does not keep the file stream from being closed.
            try {zipOut.closeEntry(); zipOut.flush(); zipOut.close();} catch (Exception ex) {}
            try {fileOut.flush(); fileOut.close();} catch (Exception ex) {}
        }
    }

    /**
     * This is a wrapper method to display a message.
     * @param state
     * @param msg
     */
    private void reportProgress(int state, String msg) {

        // Every message gets a line separator appended so consecutive status messages appear on
        // separate lines.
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

        // No separator is added, so a following reportStatus call can finish the same line.
        if (progress != null) {progress.printOutput(msg);}
    }

    /**
     * Checks parameters for being valid.
     * @return true if the connector is available and connected
     */
    private boolean isConnectorValid() {

        try {

            // A null connector throws NullPointerException inside the try, so it is reported as
            // invalid instead of escaping run.
            if (!connector.isAvailable() || !connector.isConnected()) throw new IllegalArgumentException();

        } catch (Exception e) {

            String msg = CommonsCore.getText(BackupCreateTask.class, "INVALID_CONNECTOR");
            reportProgress(BackgroundTask.FAILED, msg);
            return false;
        }

        return true;
    }

    public static BackgroundTask createBackupTask(

            Icon icon,
            String resourceName,           // Resource name passed to the background task
            StatusBar listener,            // Optional status bar for short messages
            File outputFile,
            Properties exportProperties,
            DatabaseConnector connector,
            Vector schemas,
            Map tableMap,
            String[] inspectedSchemas,
            ApplicationInfo options,
            License2 exportSettings,
            int format,
            String extra,
            PgpKeyManager encryptor,       // The encryptor to use for encryption
            String encoding,               // The encoding to use for encryption
            boolean compress,              // Flag passed to the encryptor
            String password,               // The password to use for encryption
            boolean autoClose
    ) {
        // The recommended thread count is passed as the task's priority argument.
        int priority = ThreadUtils.recommendedThreadCount();

        String database = null;
        if (connector != null) {
            // The name is fetched without a try block, so a failure here throws out of the factory
            // and no task is created.
            database = connector.getDatabaseManager().getDatabaseConnection(connector).getName("?");
        }

        String name = CommonsCore.getText(BackupCreateTask.class, "CREATE_BACKUP_TITLE");
        // The key text is replaced literally, so a database name holding "$" or "\" is kept as
        // it is.
        String description = CommonsCore.getText(BackupCreateTask.class, "CREATE_BACKUP_DESCRIPTION").replace("%database%", (database != null) ? database : "?");
        String operation = "[commons] Backup Creator";

        boolean showOutputDetails = true;
        boolean showLogDetails = true;
        int state = -1;
        boolean abortable = false;
        boolean pausable = true;
        boolean progress = false;
        boolean hideWhenOK = true;
        boolean hideWhenCanceled = false;

        BackupCreateTask task = new BackupCreateTask();
        task.progress = new BackgroundTask(task, name, description, operation, priority, showOutputDetails, showLogDetails, state, abortable, icon, pausable, progress, hideWhenOK, hideWhenCanceled, resourceName, autoClose);
        task.listener = listener;
        task.outputFile = outputFile;
        task.exportProperties = exportProperties;
        task.connector = connector;
        task.schemas = schemas;
        task.tableMap = tableMap;
        task.inspectedSchemas = inspectedSchemas;
        task.options = options;
        task.exportSettings = exportSettings;
        task.format = format;
        task.extra = extra;
        task.encryptor = encryptor;
        task.encoding = encoding;
        // The flag called compress is stored as the encrypt flag that is passed on to the
        // encryptor.
        task.encrypt = compress;
        task.password = password;

		// Log some debug information
		try {

			// Each schema entry is taken to be a String array; any other element type or a null
			// vector ends the logging silently through the catch.
			for (String[] s : (Vector<String[]>) schemas) {
				CommonsCore.logWithPrefix(Level.CONFIG, "exportschemas=" + StringUtils2.join(s, ","));
			}

			CommonsCore.logWithPrefix(Level.CONFIG, "inspectedschemas=" + StringUtils2.join(inspectedSchemas, ","));

		} catch (Exception ex) {}

        // The task is published as an event value before it is returned, so listeners see it
        // before the caller does.
        CommonsCore.getEventValue("Commons_CreateBackupTask", task.progress);
        return task.progress;
    }
}
