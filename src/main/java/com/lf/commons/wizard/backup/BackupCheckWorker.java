/*
 * Checks a backup file against the connected target database and fills the labels of the owning
 * BackupCheckPage with target and source details. construct reads the target's details through the
 * page's connector and counts rows across the export tables. It then opens the backup as a zip or
 * a plain file and reads its application, license and database blocks. Next it sets four status
 * icons and stores the combined result in success. finished reads that flag to enable Next or
 * Finish on the page's parent dialog and to show a status message, so it depends on construct
 * having run first. The worker shares state through the page's fields and writes dbData and
 * tabledata back onto the page.
 */
package com.lf.commons.wizard.backup;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.xml.XmlUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

import org.jdom.Element;

class BackupCheckWorker extends BackgroundWorker {
    /**
     * Written only at the end of construct and read by finished, so it stays false until construct
     * has completed.
     */
    private boolean success = false;
    
    /**
     * Only its memory bar is used: finished switches it out of indeterminate mode.
     */
    final MemoryMonitorPanel monitor;
    
    /**
     * Receives the MSG_SUCCESS or MSG_ERROR text when the check ends.
     */
    final StatusBar statusBar;
    
    /**
     * Supplies the connector, target file, deploy props, license manager and regex, holds every
     * label this worker fills, and receives dbData and tabledata.
     */
    final BackupCheckPage page;
    
    BackupCheckWorker(BackupCheckPage page, int priority, MemoryMonitorPanel monitor, StatusBar statusBar) {
        super(priority);
        this.page = page;
        this.monitor = monitor;
        this.statusBar = statusBar;
    }
    
    @Override
    public Object construct() {
        // Every flag starts false, so an exception thrown before a flag is set leaves its icon
        // showing an error and keeps success false.
        boolean data_ok = false, success_prog = false, success_schema = false, success_empty = false;
        
        InputStream is_real = null;
        ZipInputStream zis = null;
        FileInputStream istream = null;
        try {
            DatabaseManager dbManager = this.page.dbConnector.getDatabaseManager();
            DatabaseConnection connection = dbManager.getDatabaseConnection(this.page.dbConnector);
            Vector schemas = dbManager.getBackupSchemas();
            String[] schemas_extra = dbManager.getApplicationSchemas();
            Connection connectionDefault = this.page.dbConnector.getDefaultConnection();
            SchemaProps props = dbManager.getSchemaProps(this.page.dbConnector, connectionDefault);
            // Each target label falls back to an empty string when the deploy props, license
            // manager or schema props are missing.
            this.page.labelAppNameTarget_I18N.setText((this.page.deployProps != null) ? this.page.deployProps.getDisplayName() : "");
            this.page.labelLicenseTarget_I18N.setText((this.page.licenseManager != null) ? this.page.licenseManager.getProductType() : "");
            this.page.labelSchemaTarget_I18N.setText((props != null) ? props.getSchemaVersion() : "");
            this.page.labelConnectionTarget_I18N.setText(connection.getName(""));
            this.page.labelDBHostTarget_I18N.setText(this.page.dbConnector.getParamDatabaseHost());
            String db_name = this.page.dbConnector.getDatabaseProductName();
            // A null product name or version becomes "" so the case-insensitive prefix test below
            // cannot throw.
            if (db_name == null)
                db_name = ""; 
            String db_version = this.page.dbConnector.getDatabaseProductVersion();
            if (db_version == null)
                db_version = ""; 
            // The version is used alone when it already starts with the product name. For example,
            // name "PostgreSQL" with version "PostgreSQL 12.3" stays "PostgreSQL 12.3", while
            // version "12.3" becomes "PostgreSQL 12.3". An empty name always keeps the version
            // alone.
            String guessed_target_full_name = db_version;
            if (!db_version.toLowerCase().startsWith(db_name.toLowerCase()))
                guessed_target_full_name = db_name + " " + db_version; 
            this.page.labelDBTarget_I18N.setText(guessed_target_full_name);
            this.page.labelDBTarget_I18N.setToolTipText(guessed_target_full_name);
            // Kept so it can be compared with the source name when success_prog is decided.
            String target_full_name = guessed_target_full_name;
            this.page.dbData = new DatabaseData(this.page.dbConnector, schemas, null, schemas_extra, this.page.deployProps, this.page.licenseManager, true, true, true, null);
            Hashtable ht = this.page.dbData.getExportTablesAndRows(null);
            // Sums the Integer row counts across all export tables. For example, two tables with 0
            // and 3 rows give a table count of 2 and totalrows of 3, which makes success_empty
            // false.
            int totalrows = 0;
            for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                totalrows += ((Integer)ht.get(key)).intValue();
            } 
            this.page.labelTablesTarget_I18N.setText(CommonsCore.getDefaultTextWithArgs(BackupCheckPage.class, "DB_TOTALS", new String[] { "(%tables%)", "(%rows%)" }, new String[] { String.valueOf(ht.size()), String.valueOf(totalrows) }));
            // The target check passes only when every export table has zero rows.
            success_empty = (totalrows == 0);
            // the backup file may be zipped or plain
            istream = new FileInputStream(this.page.targetFile);
            // 2 marks a plain file and 4 marks a zip whose first entry was found, which then
            // becomes the stream to read.
            int state = 2;
            try {
                // A file that is not a zip either yields no entry or throws, and both outcomes
                // leave state at 2.
                zis = new ZipInputStream(istream);
                if (zis.getNextEntry() != null) {
                    state = 4;
                    is_real = zis;
                } 
            } catch (Exception exx) {}
            // The zip probe has already read bytes from istream, so both streams are closed and
            // the file is reopened from its start for plain reading.
            if (state == 2) {
                try {
                    zis.close();
                } catch (Exception exx) {}
                try {
                    istream.close();
                } catch (Exception exx) {}
                is_real = Files.newInputStream(this.page.targetFile.toPath(), new java.nio.file.OpenOption[0]);
            } 
            Properties param = new Properties();
            param.setProperty("PARAM_ENCODING", "UTF-8");
            this.page.dbData.read(is_real, param);
            // Each block that turns out null skips its section below, leaving those source labels
            // and flags unchanged.
            Element elem_application = this.page.dbData.readApplicationBlock();
            CommonsCore.logMessage(Level.CONFIG, "elem_application=\n" + XmlUtils.elementToString(elem_application, String.valueOf(StandardCharsets.ISO_8859_1), null));
            if (elem_application != null) {
                // A missing child element throws here, and the outer handler catches it, leaving
                // data_ok and success_schema false.
                String app_name = elem_application.getChild("name").getText();
                String app_version = elem_application.getChild("version").getText();
                String app_build = elem_application.getChild("build").getText();
                this.page.labelAppNameSource_I18N.setText(ApplicationInfo.formatDisplayNameParts(app_name, app_version, app_build));
                String app_id = elem_application.getChild("id").getText();
                // The program check passes when the backup's application id matches the page's
                // appRegex.
                data_ok = StringUtils2.matchesRegex(app_id, this.page.appRegex);
                String app_schema = elem_application.getChild("schema_version").getText();
                // The schema check requires an exact match of version strings; with no schema
                // props the backup's version is compared with "".
                success_schema = app_schema.equals((props != null) ? props.getSchemaVersion() : "");
                this.page.labelSchemaSource_I18N.setText(app_schema);
            } 
            Element elem_license = this.page.dbData.readLicenseBlock();
            CommonsCore.logMessage(Level.CONFIG, "elem_license=\n" + XmlUtils.elementToString(elem_license, String.valueOf(StandardCharsets.ISO_8859_1), null));
            if (elem_license != null) {
                String prod_type = elem_license.getChild("product_type").getText();
                this.page.labelLicenseSource_I18N.setText(prod_type);
            } 
            Element elem_database = this.page.dbData.readDatabaseBlock();
            CommonsCore.logMessage(Level.CONFIG, "elem_database=\n" + XmlUtils.elementToString(elem_database, String.valueOf(StandardCharsets.ISO_8859_1), null));
            if (elem_database != null) {
                String con_name = elem_database.getAttributeValue("name");
                this.page.labelConnectionSource_I18N.setText(con_name);
                String db_host = elem_database.getChild("server").getChild("hostname").getText();
                this.page.labelDBHostSource_I18N.setText(db_host);
                db_name = elem_database.getChild("product").getChild("name").getText();
                if (db_name == null)
                    db_name = ""; 
                db_version = elem_database.getChild("product").getChild("version").getText();
                if (db_version == null)
                    db_version = ""; 
                // The source name is built with the same prefix rule as the target name, so the
                // two can be compared directly.
                String guessed_source_full_name = db_version;
                if (!db_version.toLowerCase().startsWith(db_name.toLowerCase()))
                    guessed_source_full_name = db_name + " " + db_version; 
                this.page.labelDBSource_I18N.setText(guessed_source_full_name);
                this.page.labelDBSource_I18N.setToolTipText(guessed_source_full_name);
                String source_full_name = guessed_source_full_name;
                this.page.tabledata = this.page.dbData.readElementTabledata();
                CommonsCore.logMessage(Level.CONFIG, "elem_tabledata=\n" + XmlUtils.elementToString(this.page.tabledata, String.valueOf(StandardCharsets.ISO_8859_1), null));
                // A non-numeric tables or rows attribute throws NumberFormatException, which the
                // outer handler catches, leaving success_prog false.
                int tables_total = Integer.parseInt(this.page.tabledata.getAttributeValue("tables"));
                int rows_total = Integer.parseInt(this.page.tabledata.getAttributeValue("rows"));
                this.page.labelTablesSource_I18N.setText(CommonsCore.getDefaultTextWithArgs(BackupCheckPage.class, "DB_TOTALS", new String[] { "(%tables%)", "(%rows%)" }, new String[] { String.valueOf(tables_total), String.valueOf(rows_total) }));
                // success_prog is true unless the names differ, a transferChecker is present and
                // its check(-1) returns false. Identical names pass without consulting the
                // checker, and a missing database block leaves the flag false.
                boolean differs = !source_full_name.equals(target_full_name);
                success_prog = !(differs && this.page.transferChecker != null && 
                    
                    !this.page.transferChecker.check(-1));
            } 
        } catch (Throwable thr) {
            CommonsCore.logException(thr);
        }
        ImageIcon icon = data_ok ? (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_OK)) : (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_ERROR));
        this.page.labelProgramVersionIcon_I18N.setIcon(icon);
        icon = success_schema ? (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_OK)) : (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_ERROR));
        this.page.labelSchemaVersionIcon_I18N.setIcon(icon);
        icon = success_prog ? (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_OK)) : (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_ERROR));
        this.page.labelEditionIcon_I18N.setIcon(icon);
        // This icon is applied only after the optional schema-management hyperlink has been
        // handled.
        icon = success_empty ? (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_OK)) : (ImageIcon) IconCache.getInstance().request(String.valueOf(BackupCheckPage.IMAGE_ERROR));
        // The hyperlink is shown only when the target is not empty and the page has a link
        // listener.
        if (!success_empty && this.page.linkListener != null) {
            this.page.hyperlinkTablesEmpty.setText(CommonsCore.getText(BackupCheckPage.class, "MANAGE_SCHEMA"));
            this.page.hyperlinkTablesEmpty.setToolTipText(CommonsCore.getText(BackupCheckPage.class, "MANAGE_SCHEMA"));
            this.page.hyperlinkTablesEmpty.setVisible(true);
        } 
        this.page.labelTablesEmptyIcon_I18N.setIcon(icon);
        // The schema match affects only its own icon; success requires the program, edition and
        // empty-target checks.
        this.success = (data_ok && success_prog && success_empty);
        // Nothing is returned because the outcome travels through success.
        return null;
    }
    
    @Override
    public void finished() {
        // Stops the indeterminate animation that signalled the check was running.
        this.monitor.getMemoryBar().setIndeterminate(false);
        // When the page has a following page the result gates Next; otherwise it gates Finish.
        if (this.page.getNextPage() != null) {
            this.page.parent.setEnabledNext(this.success);
        } else {
            this.page.parent.setEnabledFinish(this.success);
        } 
        if (this.success) {
            this.statusBar.showMessage(CommonsCore.getText(BackupCheckPage.class, "MSG_SUCCESS"), MessageLabel.checkIcon);
        } else {
            this.statusBar.showMessage(CommonsCore.getText(BackupCheckPage.class, "MSG_ERROR"), MessageLabel.warningIcon);
        } 
    }
}
