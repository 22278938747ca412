/*
 * Builds a dialog that collects what a restore needs: one database connector, an existing backup
 * file, and then a check page. The constructor chains connector, then file system, then check
 * page. The file chooser opens in load mode and offers xml, zip and pgp filters, whose labels come
 * from the entries declared on BackupCreateWizard. After Finish, getConfiguration returns the
 * connector settings plus the chosen paths under SELECTION. Only the file page takes part in
 * configureUnit and storeUnit.
 */
package com.lf.commons.wizard;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.backup.BackupCheckPage;
import com.lf.commons.wizard.page.DatabaseConnectorPage;
import com.lf.commons.wizard.page.FileSystemPage;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class BackupRestoreWizard extends WizardDialog {

	protected DatabaseConnectorPage pageConnector = null;
	protected FileSystemPage pageFileSystem = null;
	protected BackupCheckPage pageCheck = null;

	/**
	 * Instantiates a Backup Restore Wizard
	 * 
	 * WARNING: Do not use this constructor. It only exists due to
	 * JavaBeans requirements and will issue an InstantiationException if
	 * called during run time!
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Backup Restore Wizard"),
			@TranslationEntry(key = "TITLE_FILE_PAGE", value = "Please specify a backup file to be restored"),
			@TranslationEntry(key = "OVERVIEW_FILE_PAGE", value = "Target file")
	})
	public BackupRestoreWizard() throws InstantiationException
	{
		super();

		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Instantiates a Backup Restore Wizard
	 *
	 * @param owner frame owner
	 * @param manager database manager
	 * @param connectors database connectors
	 */
	public BackupRestoreWizard(Frame owner, DatabaseManager manager, DatabaseConnector[] connectors)
	{
		super(owner);

		super.setTitle(CommonsCore.getText(BackupRestoreWizard.class, "TITLE"));
		URL icon = BackupRestoreWizard.class.getResource("/com/lf/commons/resource/data_into_16.png");
		super.setIconImage(((ImageIcon) IconCache.getInstance().request(icon.toString())).getImage());

		pageConnector = new DatabaseConnectorPage();
		pageConnector.setMultiSelectionEnabled(false);
		pageConnector.setDatabaseManager(manager);
		pageConnector.setDatabaseConnectors(connectors);

		pageFileSystem = new FileSystemPage();
		String des_file_title = CommonsCore.getText(BackupRestoreWizard.class, "TITLE_FILE_PAGE");
		String des_file_overview = CommonsCore.getText(BackupRestoreWizard.class, "OVERVIEW_FILE_PAGE");
		pageFileSystem.setTitle(des_file_title);
		pageFileSystem.setOverviewText(des_file_overview);
		// Cleared here, then pointed at the check page further down once that page exists.
		pageFileSystem.setNextPage(null);
		pageFileSystem.setCurrentDirectory(new File(System.getProperty("user.home")));
		pageFileSystem.setFileSelectionMode(JFileChooser.FILES_ONLY);
		pageFileSystem.setMultiSelectionEnabled(false);
		// Load mode, since the chooser must pick a backup that already exists.
		pageFileSystem.setSaveMode(false);
		pageFileSystem.setStatusBar(statusBar);

		pageFileSystem.resetChoosableFileFilter();

		// These labels are looked up on BackupCreateWizard.class because that class declares the
		// suffix entries; this class declares only its title and file-page keys.
		String xml_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_XML_SUFFIX");
		// The filters are locals here rather than fields, so this wizard offers no getters for
		// them; they use the same event keys as the create wizard.
		FileNameFilter filterXML = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupXML",
						new FileNameFilter(new String[] {"xml"}, xml_suffix, true, "xml"));

		pageFileSystem.addChoosableFileFilter(filterXML);

		String zip_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_ZIP_SUFFIX");
		FileNameFilter filterZIP = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupZIP",
						new FileNameFilter(new String[] {"zip"}, zip_suffix, true, "zip"));

		pageFileSystem.addChoosableFileFilter(filterZIP);

		String pgp_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_PGP_SUFFIX");
		FileNameFilter filterPGP = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupPGP",
						new FileNameFilter(new String[] {"pgp"}, pgp_suffix, true, "pgp"));

		pageFileSystem.addChoosableFileFilter(filterPGP);

		// There is no format page in this sequence, so the connector page leads straight to the
		// file page.
		pageConnector.setNextPage(pageFileSystem);

		pageCheck = new BackupCheckPage();
		pageFileSystem.setNextPage(pageCheck);

		super.setStartingPage(pageConnector);
	}

	/**
	 * Unlike the create wizard, no extension is added, and SELECTION is passed on exactly as the
	 * file page reported it.
	 */
	public Configuration getConfiguration()
	{
		// Don't return anything if wizard has been cancelled...
		if (super.getExitButton() != BUTTON_FINISH)
			return null;

		Configuration config = new Configuration();
		ConfigUtils.copyVariables(pageConnector.getConfiguration(), config);
		config.setObject("SELECTION", (String[]) pageFileSystem.getConfiguration().getObject("SELECTION", String[].class));

		return config;
	}

	/**
	 * Only the file page is restored; the connector and check pages receive nothing from the
	 * stored unit.
	 */
	@Override
	public void configureUnit(String id, Configuration config)
	{
		super.configureUnit(id, config);

		pageFileSystem.configureUnit(id, config);
	}
	/**
	 * Mirrors configureUnit and stores only the wizard and the file page.
	 */
	@Override
	public void storeUnit(String id, Configuration config)
	{
		super.storeUnit(id, config);

		pageFileSystem.storeUnit(id, config);
	}

	@Override
	public void unitRegistered(Workspace workspace, String id) {
	}
	@Override
	public void unitUnregistered(Workspace workspace, String id) {
	}

	public DatabaseConnectorPage getPageConnector()
	{
		return pageConnector;
	}
	public BackupCheckPage getPageCheck()
	{
		return pageCheck;
	}
	public FileSystemPage getPageFileSystem()
	{
		return pageFileSystem;
	}
}
