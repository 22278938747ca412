/*
 * Builds a three-step dialog that collects what a backup needs: one database connector, a backup
 * format, and a target file to write. The constructor creates the pages and chains them connector,
 * then format, then file system. It also offers xml, zip and pgp filters on the file page and adds
 * an armor-format panel to it. After the dialog closes through Finish, getConfiguration merges the
 * connector and format settings, adds an extension matching the chosen format to any file name
 * that lacks one, and appends the panel's settings. configureUnit and storeUnit pass the same id
 * and configuration to the format page, the file page and the panel.
 */
package com.lf.commons.wizard;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.filesystem.ArmorFormatPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.backup.BackupFormatPage;
import com.lf.commons.wizard.page.DatabaseConnectorPage;
import com.lf.commons.wizard.page.FileSystemPage;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

public class BackupCreateWizard extends WizardDialog {

	protected DatabaseConnectorPage pageConnector = null;
	protected BackupFormatPage pageFormat = null;
	protected FileSystemPage pageFileSystem = null;

	protected FileNameFilter filterXML = null;
	protected FileNameFilter filterZIP = null;
	protected FileNameFilter filterPGP = null;
	/**
	 * Extra panel shown inside the file page; getConfiguration stores its settings into the result
	 * under its simple class name.
	 */
	protected ArmorFormatPanel panelFormat = null;

	/**
	 * Instantiates a Backup Creation Wizard
	 * 
	 * WARNING: Do not use this constructor. It only exists due to
	 * JavaBeans requirements and will issue an InstantiationException if
	 * called during run time!
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Backup Creation Wizard"),
			@TranslationEntry(key = "TITLE_FILE_PAGE", value = "Please specify a backup file to save table data"),
			@TranslationEntry(key = "OVERVIEW_FILE_PAGE", value = "Target file"),
			@TranslationEntry(key = "BACKUP_XML_SUFFIX", value = "Plain XML Backup File"),
			@TranslationEntry(key = "BACKUP_ZIP_SUFFIX", value = "ZIP Compressed Backup Archive"),
			@TranslationEntry(key = "BACKUP_PGP_SUFFIX", value = "PGP Encrypted Backup Archive")
	})
	public BackupCreateWizard() throws InstantiationException
	{
		super();

		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Instantiates a Backup Creation Wizard
	 *
	 * @param owner frame owner
	 * @param manager database manager
	 * @param connectors database connectors
	 */
	public BackupCreateWizard(Frame owner, DatabaseManager manager, DatabaseConnector[] connectors)
	{
		super(owner);

		super.setTitle(CommonsCore.getText(BackupCreateWizard.class, "TITLE"));
		URL icon = BackupCreateWizard.class.getResource("/com/lf/commons/resource/data_out_16.png");
		// The png must be on the classpath, because getResource returns null otherwise and the
		// toString call then throws.
		super.setIconImage(((ImageIcon) IconCache.getInstance().request(icon.toString())).getImage());

		pageConnector = new DatabaseConnectorPage();
		// Only one connector can be chosen, so the connector page yields a single source database.
		pageConnector.setMultiSelectionEnabled(false);
		pageConnector.setDatabaseManager(manager);
		pageConnector.setDatabaseConnectors(connectors);

		pageFormat = new BackupFormatPage();
		pageConnector.setNextPage(pageFormat);

		pageFileSystem = new FileSystemPage();
		String des_file_title = CommonsCore.getText(BackupCreateWizard.class, "TITLE_FILE_PAGE");
		String des_file_overview = CommonsCore.getText(BackupCreateWizard.class, "OVERVIEW_FILE_PAGE");
		pageFileSystem.setTitle(des_file_title);
		pageFileSystem.setOverviewText(des_file_overview);
		// The file page has no successor, so it ends the page sequence.
		pageFileSystem.setNextPage(null);
		pageFileSystem.setCurrentDirectory(new File(System.getProperty("user.home")));
		pageFileSystem.setFileSelectionMode(JFileChooser.FILES_ONLY);
		pageFileSystem.setMultiSelectionEnabled(false);
		// Save mode lets the chooser accept a file that does not exist yet; the restore wizard
		// uses false here.
		pageFileSystem.setSaveMode(true);
		pageFileSystem.setStatusBar(statusBar);

		// Filters are reset before the three backup filters are added.
		pageFileSystem.resetChoosableFileFilter();

		String xml_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_XML_SUFFIX");
		// getEventValue receives the key and a freshly built default filter, and whatever it
		// returns is cast and used; the restore wizard uses the same three keys.
		filterXML = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupXML",
						new FileNameFilter(new String[] {"xml"}, xml_suffix, true, "xml"));

		pageFileSystem.addChoosableFileFilter(filterXML);

		String zip_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_ZIP_SUFFIX");
		filterZIP = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupZIP",
						new FileNameFilter(new String[] {"zip"}, zip_suffix, true, "zip"));

		pageFileSystem.addChoosableFileFilter(filterZIP);

		String pgp_suffix = CommonsCore.getText(BackupCreateWizard.class, "BACKUP_PGP_SUFFIX");
		filterPGP = (FileNameFilter)
				CommonsCore.getEventValue("FilterBackupPGP",
						new FileNameFilter(new String[] {"pgp"}, pgp_suffix, true, "pgp"));

		pageFileSystem.addChoosableFileFilter(filterPGP);

		panelFormat = new ArmorFormatPanel();
		// Five pixels of top spacing separate the panel from the chooser above it.
		panelFormat.setBorder(new EmptyBorder(5, 0, 0, 0));

		pageFileSystem.getFileSystemPanel().addPanel(panelFormat, true);

		pageFormat.setNextPage(pageFileSystem);

		super.setStartingPage(pageConnector);
	}

	public Configuration getConfiguration()
	{
		// Don't return anything if Wizard has been cancelled...
		if (super.getExitButton() != BUTTON_FINISH)
			return null;

		Configuration config = new Configuration();
		ConfigUtils.copyVariables(pageConnector.getConfiguration(), config);

		Configuration formatConf = pageFormat.getConfiguration();
		ConfigUtils.copyVariables(formatConf, config);

		// Each flag defaults to false when missing; if several are true, the first of XML, ZIP and
		// PGP decides the suffix.
		boolean plainXML = formatConf.getBoolean("radioButtonXML", false);
		boolean zipComp = formatConf.getBoolean("radioButtonZIP", false);
		boolean pgpEnc = formatConf.getBoolean("radioButtonPGP", false);

		/* autocompletes selection with the proper extension */
		String[] vals = pageFileSystem.getConfiguration().getObject("SELECTION", String[].class);
		// Entries are changed in place. For example, with radioButtonZIP true and a selection of
		// "backup", getExtension returns null and the entry becomes "backup.zip", while
		// "backup.tar" keeps its name. If none of the flags is true, every name stays unchanged.
		for(int i = 0; i<vals.length;i++){
			if(FileUtils.getExtension(vals[i]) == null){
				if(plainXML)
					vals[i] = vals[i]+".xml";
				else if(zipComp)
					vals[i] = vals[i]+".zip";
				else if(pgpEnc)
					vals[i] = vals[i]+".pgp";
			}
		}
		/* ends autocompletes selection with the proper extension */
		config.setObject("SELECTION", vals);

		// The panel writes its settings into the same result configuration, using the key
		// "ArmorFormatPanel".
		panelFormat.storeUnit(ArmorFormatPanel.class.getSimpleName(), config);

		return config;
	}

	/**
	 * The connector page is not passed the configuration here, so its selection is not restored
	 * from a stored unit.
	 */
	@Override
	public void configureUnit(String id, Configuration config)
	{
		super.configureUnit(id, config);

		pageFormat.configureUnit(id, config);
		pageFileSystem.configureUnit(id, config);

		panelFormat.configureUnit(id, config);
	}
	/**
	 * Writes the same components with the same id as configureUnit does, so the values stored here
	 * are the ones configureUnit reads.
	 */
	@Override
	public void storeUnit(String id, Configuration config)
	{
		super.storeUnit(id, config);

		pageFormat.storeUnit(id, config);
		pageFileSystem.storeUnit(id, config);

		panelFormat.storeUnit(id, config);
	}

	/**
	 * Registering with a workspace needs no extra action for this wizard.
	 */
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
	public BackupFormatPage getPageFormat()
	{
		return pageFormat;
	}
	public FileSystemPage getPageFileSystem()
	{
		return pageFileSystem;
	}

	public FileNameFilter getFilterXML()
	{
		return filterXML;
	}
	public FileNameFilter getFilterZIP()
	{
		return filterZIP;
	}
	public FileNameFilter getFilterPGP()
	{
		return filterPGP;
	}

	/**
	 * Returns the armor-format panel that the constructor places inside the file page.
	 */
	public ArmorFormatPanel getPGPFormatPanel()
	{
		return panelFormat;
	}
}
