package com.lf.commons.core;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnectionsUnit;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.SessionDatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.derby.DerbyEmbeddedHandler;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.PGPDecryptionDialog;
import com.lf.commons.dialog.PGPKeyDialogController;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.WindowConfigurator;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseTablesTab;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.tabbed.ResultsWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.docking.vfs.VFSSessionController;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.license.EventHandler;
import com.lf.commons.license.License2;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.mail.VfsConnectionsUnit;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.BackupCreateTask;
import com.lf.commons.tasks.BackupImportTask;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.JoomlaAccessWizard;
import com.lf.commons.wizard.PGPEncryptWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.backup.BackupCheckPage;
import com.lf.commons.wizard.page.DatabaseConnectorPage;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The program's start: creates the core, the workspace read from and saved to the user's home
 * folder, the help, and the main window with its docking windows and a menu that opens each
 * dialog and wizard.
 */
public class CommonsMain {

	/** The settings folder, below the user's home folder. */
	public static final String SETTINGS_DIR = ".lf-commons";
	/** The system property naming the evaluation web service; it points at this machine by default. */
	public static final String EVALUATION_URL = "lf.commons.evaluationUrl";

	protected final File settingsDir;
	protected final Workspace workspace;
	protected final JFrame frame;
	protected final DockingManager dockingManager;
	protected final WindowConfigurator layout;
	protected final SessionDatabaseManager databaseManager = new SessionDatabaseManager();
	protected final PgpKeyManager keyManager = new PgpKeyManager(null, "", new File(System.getProperty("java.io.tmpdir")));
	protected final License2 license;
	protected final CronTaskManager cronManager = new CronTaskManager(null);
	protected final PeriodicTaskManager periodicManager = new PeriodicTaskManager(null);
	protected final FileSystemWindow fileSystemWindow;
	protected final VFSSessionWindow remoteWindow;
	protected final DatabaseSessionWindow databaseWindow;
	protected final EditorWindow editorWindow;
	protected final OutputWindow outputWindow;
	protected final FindWindow findWindow;
	protected final ResultsWindow resultsWindow;
	protected final TaskWindow taskWindow;

	public static void main(String[] args) throws Exception {
		File dir = new File(System.getProperty("user.home"), SETTINGS_DIR);
		SwingUtilities.invokeAndWait(() -> new CommonsMain(dir).frame.setVisible(true));
	}

	public CommonsMain(File settingsDir) {
		this.settingsDir = settingsDir;
		CommonsCore core = CommonsCore.getInstance();
		core.setLogger(Logger.getLogger("com.lf.commons"));
		core.getLogger().setLevel(Level.INFO);
		core.setLocale(new LocaleId("eng", "US"));
		workspace = new Workspace(new File(settingsDir, "workspace.conf"), core.getBuildProperties());
		core.setEventDispatcher(workspace);
		try {
			HelpSet helpSet = new HelpSet(null, HelpDialog.class.getResource("commons.hs"));
			core.setCacheStore(new HelpDialog(helpSet));
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		// the licence is read from the settings folder; without one every check refuses
		license = new License2(core.getBuildProperties().getApplication(), core.getBuildProperties().getDate(),
			core.getBuildProperties().getApplication(), null, keyManager, null, null);
		File licenseFile = new File(settingsDir, "license.key");
		try {
			if (licenseFile.isFile())
				license.load(licenseFile);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		EventHandler licenseChecker = (id, data) -> "OK".equals(license.validate());
		for (DatabaseDriverDef def : DBUtils.getAllDatabaseDriverDefs())
			databaseManager.addDatabaseDriverDef(def);

		frame = new JFrame(core.getBuildProperties().getDisplayName());
		frame.setName(CommonsMain.class.getName());
		StatusBar statusBar = new StatusBar();
		dockingManager = new DockingManager();
		dockingManager.setStatusBar(statusBar);
		frame.getContentPane().add(dockingManager, BorderLayout.CENTER);
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		taskWindow = new TaskWindow();
		outputWindow = new OutputWindow();
		findWindow = new FindWindow();
		resultsWindow = new ResultsWindow();
		fileSystemWindow = new FileSystemWindow();
		remoteWindow = new VFSSessionWindow();
		databaseWindow = new DatabaseSessionWindow();
		editorWindow = new EditorWindow();
		dockingManager.addWindow(taskWindow, 3);
		dockingManager.addWindow(outputWindow, 3);
		dockingManager.addWindow(findWindow, 3);
		dockingManager.addWindow(resultsWindow, 3);
		dockingManager.addWindow(fileSystemWindow, 2);
		dockingManager.addWindow(remoteWindow, 2);
		dockingManager.addWindow(databaseWindow, 4);
		dockingManager.addWindow(editorWindow, 1);
		dockingManager.setCenterComponent(new JDesktopPane());
		dockingManager.setParentWindow(frame);
		statusBar.setTaskManager(dockingManager.getBackgroundTaskManager());
		statusBar.startUpdater();
		cronManager.start();
		periodicManager.start();
		workspace.registerUnit(VfsConnectionsUnit.class.getName(), new VfsConnectionsUnit(VFSLibSettings.getManagerNetwork()));
		layout = new WindowConfigurator(dockingManager);
		workspace.registerUnit(WindowConfigurator.class.getName(), layout);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		add(file, "Options", () -> new OptionsDialog(frame, workspace));
		JMenuItem remoteConnections = new JMenuItem("Remote connections");
		remoteConnections.addActionListener(e -> new VFSSessionController(remoteWindow).editConnections(null, null, false));
		file.add(remoteConnections);
		JMenuItem databaseConnections = new JMenuItem("Database connections");
		databaseConnections.addActionListener(e -> editDatabaseConnections(licenseChecker));
		file.add(databaseConnections);
		file.addSeparator();
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(e -> exit());
		file.add(exit);
		bar.add(file);

		JMenu tools = new JMenu("Tools");
		joinDatabases(tools, licenseChecker);
		add(tools, "Encrypt", () -> new PGPEncryptWizard(frame));
		add(tools, "Decrypt", () -> new PGPDecryptionDialog(frame, keyManager));
		add(tools, "Joomla check", () -> new JoomlaAccessWizard(frame, dockingManager));
		add(tools, "Screen capture", CaptureFrame::new);
		JMenu keys = new JMenu("PGP keys");
		new PGPKeyDialogController(keyManager).populateMenu(keys);
		tools.add(keys);
		JMenu lookAndFeel = new JMenu("Look and feel");
		LookAndFeels.getSettings().attachToMenu(lookAndFeel, false, LookAndFeelManager.POSITION_AFTER);
		tools.add(lookAndFeel);
		bar.add(tools);

		JMenu help = new JMenu("Help");
		add(help, "Status", () -> new StatusDialog(frame));
		add(help, "Support data", () -> new SupportDataDialog(frame));
		add(help, "Release notes", () -> new ReleaseNotesDialog(frame));
		add(help, "Register", () -> {
			RegisterDialog dialog = new RegisterDialog(frame);
			dialog.setLicenseManager(license);
			return dialog;
		});
		add(help, "Evaluate", () -> {
			EvaluationDialog dialog = new EvaluationDialog(frame);
			dialog.setWebServiceURL(url(System.getProperty(EVALUATION_URL, "http://127.0.0.1:8080/evaluate")));
			return dialog;
		});
		bar.add(help);
		frame.setJMenuBar(bar);

		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.setSize(1024, 768);
	}

	/** Edits the saved database connections and hands the result to the database manager. */
	protected void editDatabaseConnections(EventHandler licenseChecker) {
		DatabaseConnectionDialog dialog = new DatabaseConnectionDialog(frame);
		dialog.setLicenseChecker(licenseChecker);
		dialog.setDatabaseManager(databaseManager);
		dialog.setConnections(databaseManager.getAllDatabaseConnectionsVector());
		dialog.setDockingManager(dockingManager);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		int result = dialog.execute();
		if (result == DatabaseConnectionDialog.BUTTON_OK || result == DatabaseConnectionDialog.BUTTON_CONNECT)
			databaseManager.updateDatabaseConnections(dialog.getConnections());
		if (result == DatabaseConnectionDialog.BUTTON_CONNECT)
			for (DatabaseConnection selected : dialog.getSelectedConnections())
				openDatabaseSession(databaseManager.getDatabaseConnection(selected.getID(null)));
	}

	/**
	 * Joins the database part: sessions open in the session window, the connections are kept in
	 * the workspace, the embedded Derby database lives in the settings folder, and the tools menu
	 * gets the wizard, the management panels, backup and restore.
	 */
	protected void joinDatabases(JMenu tools, EventHandler licenseChecker) {
		databaseManager.setSessionWindow(databaseWindow, this::createDatabaseSession, licenseChecker);
		workspace.registerUnit(DatabaseConnectionsUnit.class.getName(), new DatabaseConnectionsUnit(databaseManager));
		DatabaseConnection embedded = DBUtils.findConnection(databaseManager.getAllDatabaseConnection(), DerbyEmbeddedConnector.class.getName());
		if (embedded == null) {
			embedded = new DatabaseConnection(databaseManager.getUniqueDatabaseConnectionID(), ConfigUtils.convertFromProperties(
					DerbyEmbeddedConnector.createParams(new File(settingsDir, "database").getPath(), "APP", "", false, "", "")), databaseManager);
			embedded.setName("Embedded database");
			embedded.setConnectorType(DerbyEmbeddedConnector.class.getName());
		}
		databaseManager.addEmbeddedHandler(new DerbyEmbeddedHandler(ConfigUtils.convertToProperties(embedded.getCache())));
		DatabaseConnection embeddedConnection = embedded;

		JMenuItem wizard = new JMenuItem("Database wizard");
		wizard.addActionListener(e -> runDatabaseWizard(embeddedConnection, licenseChecker));
		tools.add(wizard);
		JMenuItem sequences = new JMenuItem("Manage database sequences");
		sequences.addActionListener(e -> manageDatabase(sequences.getText(), licenseChecker, new ManageDBSequencesCustom(),
				ManageDBSequencesCustom::setStatusBar, ManageDBSequencesCustom::setDatabaseConnector));
		tools.add(sequences);
		JMenuItem tables = new JMenuItem("Manage database tables");
		tables.addActionListener(e -> manageDatabase(tables.getText(), licenseChecker, new ManageDBTablesCustom(),
				ManageDBTablesCustom::setStatusBar, ManageDBTablesCustom::setDatabaseConnector));
		tools.add(tables);
		JMenuItem backup = new JMenuItem("Backup");
		backup.addActionListener(e -> backupDatabase());
		tools.add(backup);
		JMenuItem restore = new JMenuItem("Restore");
		restore.addActionListener(e -> restoreDatabase(licenseChecker));
		tools.add(restore);
	}

	/** Opens a session for the connection: its task runs in the background task manager. */
	protected void openDatabaseSession(DatabaseConnection connection) {
		BackgroundTask task = databaseManager.createNewSession(connection, false, false, false, false);
		dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
	}

	/** The tab creator of the sessions: connects and lists the connection's tables. */
	protected DatabaseSessionTab createDatabaseSession(DatabaseSessionWindow window, DatabaseConnection connection, DatabaseConnector connector,
			String title, String toolTip, boolean closeAllowed) {
		if (!databaseManager.connect(connector, true, null, true))
			throw new IllegalStateException("Database connection " + title + " failed");
		DatabaseTabbedSession session = new DatabaseTabbedSession(connector, title, toolTip, closeAllowed);
		DatabaseTablesTab tab = new DatabaseTablesTab(connector.getIcon());
		session.addTab(tab);
		tab.refresh();
		return session;
	}

	/** Shows the management panel in a dialog, for the connector {@link #selectDatabaseConnector} gives. */
	protected <T extends Component> void manageDatabase(String title, EventHandler licenseChecker, T panel,
			BiConsumer<T, StatusBar> statusBar, BiConsumer<T, DatabaseConnector> connector) {
		DatabaseConnector selected = selectDatabaseConnector(licenseChecker);
		if (selected == null)
			return;
		CustomDialog dialog = CustomDialog.createDialog(frame, title, null, null, panel);
		statusBar.accept(panel, dialog.getStatusBar());
		connector.accept(panel, selected);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.execute();
	}

	/**
	 * The connector of the selected session, else of the saved connection the user picks, then
	 * connected; null when there is none or the connection is refused.
	 */
	protected DatabaseConnector selectDatabaseConnector(EventHandler licenseChecker) {
		DatabaseConnector connector = databaseWindow.getSelectedConnector();
		if (connector != null)
			return connector;
		JList list = new JList(databaseManager.getAllDatabaseConnection());
		CustomDialog dialog = CustomDialog.createDialog(frame, "Database connection", null, null, new JScrollPane(list));
		GuiUtils.bindButtonToLists(dialog.getButtonOK(), new JList[] { list });
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (dialog.execute() != CustomDialog.BUTTON_OK || list.getSelectedValue() == null)
			return null;
		DatabaseConnection connection = (DatabaseConnection) list.getSelectedValue();
		String refusal = connection.isValid(databaseManager.getAllDatabaseConnectionsVector(), licenseChecker);
		if (refusal != null) {
			dockingManager.getStatusBar().showMessage(refusal, MessageLabel.warningIcon, 10000);
			return null;
		}
		connector = databaseManager.getFirstBestConnectedConnector(connection.getID(null));
		if (connector != null)
			return connector;
		connector = databaseManager.createNewConnector(connection, false);
		if (databaseManager.connect(connector, true, null, true))
			return connector;
		databaseManager.removeConnector(connector);
		return null;
	}

	/** Runs the database wizard; a connection it defines is kept and, if asked for, gets a session. */
	protected void runDatabaseWizard(DatabaseConnection embedded, EventHandler licenseChecker) {
		DatabaseWizard wizard = new DatabaseWizard(frame, databaseManager, licenseChecker);
		wizard.setEmbeddedConnection(embedded);
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (wizard.execute() != WizardDialog.BUTTON_FINISH)
			return;
		Configuration config = wizard.getConfiguration();
		DatabaseConnection connection = wizard.getSetupPage().getDatabaseConnection();
		if (databaseManager.getDatabaseConnection(connection.getID(null)) == null)
			databaseManager.addDatabaseConnection(connection.getID(null), connection);
		if (config.getBoolean("checkBoxSession", false))
			openDatabaseSession(connection);
	}

	/** Runs the backup wizard and writes the backup it asks for. */
	protected void backupDatabase() {
		BackupCreateWizard wizard = new BackupCreateWizard(frame, databaseManager, databaseManager.getAllConnectors());
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (wizard.execute() != WizardDialog.BUTTON_FINISH)
			return;
		Configuration config = wizard.getConfiguration();
		int format = config.getBoolean("radioButtonZIP", false) ? 4 : config.getBoolean("radioButtonPGP", false) ? 16 : 2;
		ImageIcon icon = IconCache.getIcon(String.valueOf(CommonsMain.class.getResource("/com/lf/commons/resource/data_out_16.png")));
		BackgroundTask task = BackupCreateTask.createBackupTask(icon, null, dockingManager.getStatusBar(),
				new File(((String[]) config.getObject(FileSystemPage.VARIABLE, String[].class))[0]), DatabaseData.getDefaultBackupParams(),
				databaseManager.getConnector(config.getInt(DatabaseConnectorPage.VARIABLE, -1)), databaseManager.getBackupSchemas(), null,
				databaseManager.getApplicationSchemas(), CommonsCore.getInstance().getBuildProperties(), license, format, null, keyManager, null, false, null, true);
		dockingManager.startBackgroundTask(task, icon, null, null);
	}

	/** Runs the restore wizard and imports the backup it checked. */
	protected void restoreDatabase(EventHandler licenseChecker) {
		BackupRestoreWizard wizard = new BackupRestoreWizard(frame, databaseManager, databaseManager.getAllConnectors());
		BackupCheckPage check = wizard.getPageCheck();
		check.setDeployProps(CommonsCore.getInstance().getBuildProperties());
		check.setLicenseManager(license);
		check.setApplicationRegex(CommonsCore.getInstance().getBuildProperties().getUpdatesRegex());
		check.setTransferChecker(licenseChecker);
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (wizard.execute() != WizardDialog.BUTTON_FINISH)
			return;
		Configuration config = wizard.getConfiguration();
		ImageIcon icon = IconCache.getIcon(String.valueOf(CommonsMain.class.getResource("/com/lf/commons/resource/data_into_16.png")));
		BackgroundTask task = BackupImportTask.createImportTask(icon, null, dockingManager.getStatusBar(),
				((String[]) config.getObject(FileSystemPage.VARIABLE, String[].class))[0],
				databaseManager.getConnector(config.getInt(DatabaseConnectorPage.VARIABLE, -1)), check.getDatabaseData(), check.getTabledata(), true);
		dockingManager.startBackgroundTask(task, icon, null, null);
	}

	/** Adds a menu item that opens the window the factory creates. */
	protected void add(JMenu menu, String text, Supplier<? extends Window> factory) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> {
			try {
				factory.get().setVisible(true);
			} catch (Exception ex) {
				CommonsCore.reportException(ex);
			}
		});
		menu.add(item);
	}

	protected Window custom(java.awt.Component component) {
		return CustomDialog.createDialog(frame, component.getClass().getSimpleName(), null, null, component);
	}

	private static URL url(String text) {
		try {
			return new URL(text);
		} catch (Exception ex) {
			throw new IllegalArgumentException(text, ex);
		}
	}

	/** Saves the workspace with the window layout and ends the program when the windows allow it. */
	protected void exit() {
		if (!dockingManager.canExit())
			return;
		dockingManager.doOnExit();
		cronManager.stop();
		periodicManager.stop();
		save();
		frame.dispose();
		System.exit(0);
	}

	/** Saves the workspace, with the window layout, into the settings folder. */
	public void save() {
		try {
			workspace.save();
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
	}

	public JFrame getFrame() {
		return frame;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public DockingManager getDockingManager() {
		return dockingManager;
	}
}
