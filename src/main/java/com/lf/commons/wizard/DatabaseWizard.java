/*
 * Builds a dialog for defining a database connection. It starts at a chooser page that is handed
 * the panel, setup and import pages instead of one fixed next page. The panel page links back to
 * the chooser and on to setup. The import page, which picks an XML connection definition file,
 * leads to setup as well. After Finish, getConfiguration merges the chooser, panel and setup
 * settings and adds the import page's SELECTION. The wizard also holds an embedded connection,
 * which reset clears along with the chooser, panel and setup pages.
 */
package com.lf.commons.wizard;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.license.EventHandler;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.db.DatabaseChooserPage;
import com.lf.commons.wizard.db.DatabasePanelPage;
import com.lf.commons.wizard.db.DatabaseSetupPage;
import com.lf.commons.wizard.page.FileSystemPage;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class DatabaseWizard extends WizardDialog {

	/*
	 * Database Panel Pages
	 */
	protected DatabaseChooserPage pageChooser = null;
	protected DatabasePanelPage pagePanel = null;
	protected DatabaseSetupPage pageSetup = null;

	/*
	 * Importing database file definitions
	 */
	protected FileSystemPage pageImport = null;

	/*
	 * Embedded connection for a database definition
	 */
	protected DatabaseConnection embeddedConn = null;

	/**
	 * Instantiates a Database Wizard
	 * 
	 * WARNING: Do not use this constructor. It only exists due to
	 * JavaBeans requirements and will issue an InstantiationException if
	 * called during run time!
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Database Wizard"),
			@TranslationEntry(key = "TITLE_FILE_PAGE", value = "Please specify a connection definition file to import"),
			@TranslationEntry(key = "OVERVIEW_FILE_PAGE", value = "Connection file")
	})
	public DatabaseWizard() throws InstantiationException
	{
		super();

		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Instantiates a Database Wizard
	 *
	 * @param owner frame to which the wizard is bound
	 * @param manager database manager
	 * @param lic_check license-checker instance
	 */
	public DatabaseWizard(Frame owner, DatabaseManager manager, EventHandler lic_check)
	{
		super(owner);

		super.setTitle(CommonsCore.getText(DatabaseWizard.class, "TITLE"));
		URL icon = DatabaseWizard.class.getResource("/com/lf/commons/resource/data_16.png");
		super.setIconImage(((ImageIcon) IconCache.getInstance().request(icon.toString())).getImage());

		// Create description pages
		pageChooser = new DatabaseChooserPage();
		pageChooser.setDatabaseManager(manager);
		// The license checker goes to the chooser page only; no other page receives it.
		pageChooser.setLicenseChecker(lic_check);

		pagePanel = new DatabasePanelPage();
		pagePanel.setDatabaseManager(manager);

		// Create import database page
		pageImport = new FileSystemPage();
		// getClass() is used here, unlike the title lookup above, so a subclass instance passes
		// its own class to getText for these two keys.
		String des_file_title = CommonsCore.getText(getClass(), "TITLE_FILE_PAGE");
		String des_file_overview = CommonsCore.getText(getClass(), "OVERVIEW_FILE_PAGE");
		pageImport.setTitle(des_file_title);
		pageImport.setOverviewText(des_file_overview);
		pageImport.setCurrentDirectory(new File(System.getProperty("user.home")));
		pageImport.setFileSelectionMode(JFileChooser.FILES_ONLY);
		pageImport.setMultiSelectionEnabled(false);
		pageImport.setSaveMode(false);
		pageImport.setStatusBar(statusBar);

		pageImport.resetChoosableFileFilter();
		// The filter label is taken from DatabaseConnectionDialog's DBCONN_XML_SUFFIX entry, not
		// from the entries declared on this class.
		String sand_suffix = CommonsCore.getText(DatabaseConnectionDialog.class, "DBCONN_XML_SUFFIX");
		FileNameFilter filter = (FileNameFilter)
				CommonsCore.getEventValue("FilterDBConnXML",
						new FileNameFilter(new String[] {"xml"}, sand_suffix, true, "xml"));

		pageImport.addChoosableFileFilter(filter);
		// Unlike the backup wizards, which only add their filters, this also makes the XML filter
		// the active one.
		pageImport.setFileFilter(filter);

		// Create setup page
		pageSetup = new DatabaseSetupPage();
		pageSetup.setDatabaseManager(manager);

		// Connect pages
		pageChooser.setSetupPage(pageSetup);
		pageChooser.setPanelPage(pagePanel);
		pageChooser.setImportPage(pageImport);

		pagePanel.setChooserPage(pageChooser);
		pagePanel.setSetupPage(pageSetup);

		// An imported definition file leads to the same setup page as the panel route.
		pageImport.setNextPage(pageSetup);

		super.setStartingPage(pageChooser);
	}

	public Configuration getConfiguration()
	{
		// Don't return anything if Wizard has been cancelled...
		if (super.getExitButton() != BUTTON_FINISH)
			return null;

		// Settings are copied in the order chooser, panel, setup; SELECTION from the import page
		// is set last.
		Configuration config = new Configuration();

		// Fill in required information
		ConfigUtils.copyVariables(pageChooser.getConfiguration(), config);
		ConfigUtils.copyVariables(pagePanel.getConfiguration(), config);
		ConfigUtils.copyVariables(pageSetup.getConfiguration(), config);
		config.setObject("SELECTION", (String[]) pageImport.getConfiguration().getObject("SELECTION", String[].class));

		return config;
	}

	@Override
	public void configureUnit(String id, Configuration config)
	{
		super.configureUnit(id, config);

		// All four pages are configured with the same id and configuration, in the same order that
		// storeUnit uses.
		pageChooser.configureUnit(id, config);
		pagePanel.configureUnit(id, config);
		pageSetup.configureUnit(id, config);

		pageImport.configureUnit(id, config);
	}
	@Override
	public void storeUnit(String id, Configuration config)
	{
		super.storeUnit(id, config);

		pageChooser.storeUnit(id, config);
		pagePanel.storeUnit(id, config);
		pageSetup.storeUnit(id, config);

		pageImport.storeUnit(id, config);
	}

	@Override
	public void unitRegistered(Workspace workspace, String id) {
	}
	@Override
	public void unitUnregistered(Workspace workspace, String id) {
	}

	/**
	 * The import page is not reset, so its chooser state survives a reset.
	 */
	public void reset()
	{
		embeddedConn = null;
		pagePanel.reset();
		pageChooser.reset();
		pageSetup.reset();
	}

	public DatabaseChooserPage getChooserPage()
	{
		return pageChooser;
	}
	public DatabasePanelPage getPanelPage()
	{
		return pagePanel;
	}
	public DatabaseSetupPage getSetupPage()
	{
		return pageSetup;
	}
	public FileSystemPage getImportPage()
	{
		return pageImport;
	}

	/*
	 * setEmbeddedConnection() and getEmbeddedConnection()
	 *
	 * Sets or returns the embedded connection
	 *
	 * @param conn connection to be set as embedded
	 * @throws NullPointerException if the connection is null
	 */
	public void setEmbeddedConnection(DatabaseConnection conn)
	{
		if(conn == null)
			throw new NullPointerException();
		embeddedConn = conn;
	}
	public DatabaseConnection getEmbeddedConnection()
	{
		return embeddedConn;
	}
}
