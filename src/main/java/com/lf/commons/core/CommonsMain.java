package com.lf.commons.core;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Settings;
import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.ConfigUtils;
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
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.DownloadDialog;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.dialog.PGPDecryptionDialog;
import com.lf.commons.dialog.PGPKeyDialogController;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.ReleaseNotesDialog;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.dialog.options.DatabaseSessionUnit;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.dialog.options.DragAndDropUnit;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.dialog.options.EnergyUnit;
import com.lf.commons.dialog.options.FileSystemWindowUnit;
import com.lf.commons.dialog.options.FileTypeDef;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.dialog.options.FilesUnit;
import com.lf.commons.dialog.options.GUIUnit;
import com.lf.commons.dialog.options.OptionsUnit;
import com.lf.commons.dialog.options.SupportUnit;
import com.lf.commons.dialog.options.SuppressedDialogUnit;
import com.lf.commons.dialog.options.VFSWindowUnit;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.ApplicationTab;
import com.lf.commons.dialog.status.ArgumentTab;
import com.lf.commons.dialog.status.ConnectionTab;
import com.lf.commons.dialog.status.ConnectorTab;
import com.lf.commons.dialog.status.CronTab;
import com.lf.commons.dialog.status.EncodingTab;
import com.lf.commons.dialog.status.FactoryTab;
import com.lf.commons.dialog.status.FontTab;
import com.lf.commons.dialog.status.JavaTab;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.dialog.status.OSTab;
import com.lf.commons.dialog.status.PeriodicTab;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.dialog.status.UIDefaultsTab;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowConfigurator;
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseTablesTab;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.DefaultFileHandler;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputLogFileTab;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.tabbed.ResultsWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.filesystem.ArmorFormatPanel;
import com.lf.commons.filesystem.ToolbarStatusPanel;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.io.FileUtils;
import com.lf.commons.license.EventHandler;
import com.lf.commons.license.License2;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.resource.ResourceLocator;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.tasks.UrlDownloader;
import com.lf.commons.mail.VfsConnectionsUnit;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.tasks.BackupCreateTask;
import com.lf.commons.tasks.BackupImportTask;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.license.PgpResources;
import com.lf.commons.license.RandomSeed;
import com.lf.commons.license.RandomWriter;
import com.lf.commons.license.SecretProvider;
import com.lf.commons.license.SecureStore;
import com.lf.commons.tasks.PgpDecryptorTask;
import com.lf.commons.tasks.PgpEncryptorTask;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionRouter;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.JoomlaAccessWizard;
import com.lf.commons.wizard.PGPEncryptWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.commons.wizard.backup.BackupCheckPage;
import com.lf.commons.wizard.page.DatabaseConnectorPage;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.logging.SimpleFormatter;

import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.vfs2.FileObject;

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
	/** The system property naming the update service of the status dialog; it points at this machine by default. */
	public static final String UPDATE_URL = "lf.commons.updateUrl";
	/** The workspace variable keeping the chosen look-and-feel. */
	protected static final String LOOK_AND_FEEL = "CommonsMain:lookAndFeel";

	protected final File settingsDir;
	protected final Workspace workspace;
	protected final JFrame frame;
	protected final DockingManager dockingManager;
	protected final WindowConfigurator layout;
	protected final PgpKeyManager keyManager;
	/** The secret of the key that encrypts the PGP passphrases, read from the settings folder. */
	protected SecretProvider keySeed;
	protected final SessionDatabaseManager databaseManager = new SessionDatabaseManager();
	protected final License2 license;
	protected final CronTaskManager cronManager = new CronTaskManager(null);
	protected final PeriodicTaskManager periodicManager = new PeriodicTaskManager(null);
	/** The Updates tab of every status dialog, made once: its auto-check reports to it while no dialog shows it. */
	protected UpdateTab updates;
	protected final FileSystemWindow fileSystemWindow;
	protected final VFSSessionWindow remoteWindow;
	protected final DatabaseSessionWindow databaseWindow;
	protected final EditorWindow editorWindow;
	protected final OutputWindow outputWindow;
	protected final FindWindow findWindow;
	protected final ResultsWindow resultsWindow;
	protected final TaskWindow taskWindow;
	protected OptionsDialog options;
	/** The file types of the options, which the file handler opens files by. */
	protected FileTypeUnit fileTypes;

	public static void main(String[] args) throws Exception {
		File dir = new File(System.getProperty("user.home"), SETTINGS_DIR);
		// The frame and its windows are built on the event dispatch thread; invokeAndWait lets an
		// exception of the constructor end main.
		SwingUtilities.invokeAndWait(() -> new CommonsMain(dir).frame.setVisible(true));
	}

	public CommonsMain(File settingsDir) {
		this.settingsDir = settingsDir;
		CommonsCore core = CommonsCore.getInstance();
		// The logger is set before logToFile, which adds its file handler to this logger.
		core.setLogger(Logger.getLogger("com.lf.commons"));
		core.getLogger().setLevel(Level.INFO);
		// Opened before the windows, as the Output window gets a tab showing this file.
		File logFile = logToFile();
		core.setLocale(new LocaleId("eng", "US"));
		// The workspace comes before every step that registers a unit or reads a setting.
		workspace = new Workspace(new File(settingsDir, "workspace.conf"), core.getBuildProperties());
		core.setEventDispatcher(workspace);
		// before the windows, whose print buttons ask for it when they are made
		CommonsCore.setEventValue(Settings.PRINTING_MANAGER, new PrintingManager());
		// Applied before the frame and windows are made, so they are created with the saved
		// look-and-feel; it reads the workspace, so it comes after it.
		joinLookAndFeel();
		try {
			// Without the help set the program runs on; the failure is only logged.
			HelpSet helpSet = new HelpSet(null, HelpDialog.class.getResource("commons.hs"));
			HelpDialog help = new HelpDialog(helpSet);
			// the help buttons of modal dialogs open it, so the dialogs must not block it
			help.getHelpFrame().setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			core.setCacheStore(help);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		// The key manager is made before the licence, which takes it, and after the workspace,
		// where it registers.
		keyManager = keyManager();
		// the licence is read from the settings folder; without one every check refuses
		license = new License2(core.getBuildProperties().getApplication(), core.getBuildProperties().getDate(),
			core.getBuildProperties().getApplication(), null, keyManager, null, null);
		// Without the file the licence stays unloaded and the checker below refuses.
		File licenseFile = new File(settingsDir, "license.key");
		try {
			if (licenseFile.isFile())
				license.load(licenseFile);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		// The licence is validated at each check, so a licence loaded later by Register or
		// Evaluate counts at once.
		EventHandler licenseChecker = (id, data) -> "OK".equals(license.validate());
		for (DatabaseDriverDef def : DBUtils.getAllDatabaseDriverDefs())
			databaseManager.addDatabaseDriverDef(def);

		frame = new JFrame(core.getBuildProperties().getDisplayName());
		frame.setName(CommonsMain.class.getName());
		StatusBar statusBar = new StatusBar();
		dockingManager = new DockingManager();
		// Published before the windows are made, for those that ask for the docking manager when
		// they are made.
		CommonsCore.setEventValue(Settings.DOCKING_MANAGER, dockingManager);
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
		outputWindow.addTab(new OutputLogFileTab(logFile));
		dockingManager.setCenterComponent(new JDesktopPane());
		dockingManager.setParentWindow(frame);
		statusBar.setTaskManager(dockingManager.getBackgroundTaskManager());
		statusBar.startUpdater();
		cronManager.start();
		periodicManager.start();
		workspace.registerUnit(VfsConnectionsUnit.class.getName(), new VfsConnectionsUnit(VFSLibSettings.getManagerNetwork()));
		// The side is used only while the workspace holds no saved location for the window.
		dock(taskWindow, 3);
		dock(outputWindow, 3);
		dock(findWindow, 3);
		dock(resultsWindow, 3);
		dock(fileSystemWindow, 2);
		dock(databaseWindow, 4);
		dock(editorWindow, 1);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		// Options come first: joinOptions makes fileTypes, which joinFiles hands to the file
		// handler; the other way round the handler would get null.
		joinOptions(file);
		act(file, "Remote connections", this::editRemoteConnections);
		act(file, "Database connections", () -> editDatabaseConnections(licenseChecker));
		file.addSeparator();
		// The Exit item is kept so the editor can place its items in the File menu around it.
		JMenuItem exit = act(file, "Exit", this::exit);
		bar.add(file);
		joinFiles(bar, file, exit);
		joinFind();
		// Registered after every window is docked (joinFiles and joinFind dock the last ones),
		// since registering configures it from the workspace at once.
		layout = new WindowConfigurator(dockingManager);
		workspace.registerUnit(WindowConfigurator.class.getName(), layout);

		JMenu tools = new JMenu("Tools");
		joinDatabases(tools, licenseChecker);
		act(tools, "Encrypt", this::encrypt);
		act(tools, "Decrypt", this::decrypt);
		act(tools, "Joomla check", () -> JoomlaAccessWizard.checkDirectAccess(frame, dockingManager));
		add(tools, "Screen capture", () -> {
			CaptureFrame capture = new CaptureFrame();
			capture.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			capture.setDockingManager(dockingManager);
			return capture;
		});
		act(tools, "Download", this::download);
		JMenu keys = new JMenu("PGP keys");
		PGPKeyDialogController keyController = new PGPKeyDialogController(keyManager);
		keyController.setDockingManager(dockingManager);
		keyController.populateMenu(keys);
		tools.add(keys);
		JMenu lookAndFeel = new JMenu("Look and feel");
		LookAndFeels.getSettings().attachToMenu(lookAndFeel, false, LookAndFeelManager.POSITION_AFTER);
		tools.add(lookAndFeel);
		bar.add(tools);

		JMenu help = new JMenu("Help");
		joinHelp(help);
		act(help, "Register", this::register);
		act(help, "Evaluate", this::evaluate);
		bar.add(help);
		frame.setJMenuBar(bar);

		// Closing the frame goes through exit, which a window can refuse and which saves the
		// workspace.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.setSize(1024, 768);
	}

	/**
	 * Joins the local file system, remote session and editor windows: the remote window's menu and
	 * toolbar, the editor's file menu items and toolbar, the file handler that opens files in the
	 * editor, the periodic task manager, and the two file windows as workspace units.
	 */
	protected void joinFiles(JMenuBar bar, JMenu file, JMenuItem exit) {
		// The identifier is the one fileTypes is registered under in joinOptions, so the handler
		// finds that unit in the workspace.
		DefaultFileHandler handler = new DefaultFileHandler(workspace, FileTypeUnit.class.getName(), fileTypes, editorWindow, null, null, null);
		fileSystemWindow.addFileHandler(handler);
		remoteWindow.addFileHandler(handler);
		editorWindow.populateMenu(file, exit, handler, true);

		JMenu network = new JMenu("Network");
		remoteWindow.populateMenu(network);
		network.addSeparator();
		JMenuItem refresh = new JMenuItem("Refresh");
		refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		network.add(refresh);
		bar.add(network);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		for (ToolbarStatusPanel[] tools : new ToolbarStatusPanel[][] { remoteWindow.createToolBarComps(toolBar, 16, false, true, true),
				editorWindow.createToolBarComps(toolBar, 16, false) })
			for (ToolbarStatusPanel component : tools) {
				// the buttons leave the focus, and so the active window, where it is
				component.getToolComponent().setFocusable(false);
				toolBar.add(component);
			}
		frame.getContentPane().add(toolBar, BorderLayout.NORTH);
		// the active window's actions: the editor's save and print, the file windows' refresh, and those of joinEdit
		ActionRouter router = new ActionRouter();
		JMenuItem save = editorWindow.getMenuItemSave();
		// The toolbar button is found by the menu item's action command, so both are routed as one
		// Save command.
		router.register(ActionCommand.createSave(new AbstractButton[] { save, GuiUtils.getToolBarButton(toolBar, save.getActionCommand()) }));
		router.register(ActionCommand.createSaveAs(new AbstractButton[] { editorWindow.getMenuItemSaveAs() }));
		router.register(ActionCommand.createSaveAsNetworkFile(new AbstractButton[] { editorWindow.getMenuItemSaveAsURL() }));
		router.register(ActionCommand.createRefresh(new AbstractButton[] { refresh }));
		// Print goes right after the Save-as-URL item, at that item's index plus one in the menu.
		JMenuItem print = file.insert(new JMenuItem("Print"), file.getPopupMenu().getComponentIndex(editorWindow.getMenuItemSaveAsURL()) + 1);
		router.register(ActionCommand.createPrint(new AbstractButton[] { print }));
		// All commands are registered before the router goes to the docking manager.
		joinEdit(bar, network, router);
		dockingManager.setActionManager(router);

		// The remote window gets its periodic task manager before it is docked and configured.
		remoteWindow.setPeriodicTaskManager(periodicManager);
		// a unit only once its connections toolbar is built, which its state is kept in; its menu
		// and toolbar are enabled once it is docked
		dock(remoteWindow, 2);
		remoteWindow.updateMenuAndToolbar();
		editorWindow.updateMenuAndToolbar();
	}

	/**
	 * The other actions the docking windows take from the program, routed to the active window as Save and
	 * Refresh are: Edit holds those on its selection and Find (which the file windows' Search buttons follow),
	 * Window its Close Tab, Hide Window and Help.
	 */
	protected void joinEdit(JMenuBar bar, JMenu network, ActionRouter router) {
		JMenu edit = new JMenu("Edit");
		// JMenu.add(String) returns the item it makes, which the command enables and runs.
		router.register(ActionCommand.createCut(new AbstractButton[] { edit.add("Cut") }));
		router.register(ActionCommand.createCopy(new AbstractButton[] { edit.add("Copy") }));
		router.register(ActionCommand.createPaste(new AbstractButton[] { edit.add("Paste") }));
		router.register(ActionCommand.createDelete(new AbstractButton[] { edit.add("Delete") }));
		router.register(ActionCommand.createRename(new AbstractButton[] { edit.add("Rename") }));
		edit.addSeparator();
		router.register(ActionCommand.createFind(new AbstractButton[] { edit.add("Find") }));
		// Edit takes Network's index, so it comes before Network in the menu bar.
		bar.add(edit, bar.getComponentIndex(network));
		JMenu window = new JMenu("Window");
		router.register(ActionCommand.createCloseTab(new AbstractButton[] { window.add("Close Tab") }));
		router.register(ActionCommand.createHideWindow(new AbstractButton[] { window.add("Hide Window") }));
		router.register(ActionCommand.createHelp(new AbstractButton[] { window.add("Help") }));
		bar.add(window);
	}

	/** Edits the remote connections through the remote window; Connect opens a session for each connection chosen. */
	protected void editRemoteConnections() {
		VFSConnectionDialog dialog = remoteWindow.editConnections(null, null, false);
		// Only Connect opens sessions; other buttons leave the connections as edited.
		if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_CONNECT)
			remoteWindow.getController().createNewSessions(dialog.getSelectedConnections(), false, false);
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
		// Connect saves the edited connections as OK does, before the sessions are opened.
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
		// Registered before the embedded connection is looked up, since registering loads the
		// saved connections from the workspace.
		workspace.registerUnit(DatabaseConnectionsUnit.class.getName(), new DatabaseConnectionsUnit(databaseManager));
		DatabaseConnection embedded = DBUtils.findConnection(databaseManager.getAllDatabaseConnection(), DerbyEmbeddedConnector.class.getName());
		// Without a saved embedded connection a new one is made over a database folder in the
		// settings folder; it is given to the handler and the wizard and not added to the manager
		// here.
		if (embedded == null) {
			embedded = new DatabaseConnection(databaseManager.getUniqueDatabaseConnectionID(), ConfigUtils.convertFromProperties(
					DerbyEmbeddedConnector.createParams(new File(settingsDir, "database").getPath(), "APP", "", false, "", "")), databaseManager);
			embedded.setName("Embedded database");
			embedded.setConnectorType(DerbyEmbeddedConnector.class.getName());
		}
		databaseManager.addEmbeddedHandler(new DerbyEmbeddedHandler(ConfigUtils.convertToProperties(embedded.getCache())));
		// A final copy, since the lambda below cannot capture the reassigned variable.
		DatabaseConnection embeddedConnection = embedded;

		act(tools, "Database wizard", () -> runDatabaseWizard(embeddedConnection, licenseChecker));
		act(tools, "Manage database sequences", () -> manageDatabase("Manage database sequences", licenseChecker, new ManageDBSequencesCustom(),
				ManageDBSequencesCustom::setStatusBar, ManageDBSequencesCustom::setDatabaseConnector));
		act(tools, "Manage database tables", () -> manageDatabase("Manage database tables", licenseChecker, new ManageDBTablesCustom(),
				ManageDBTablesCustom::setStatusBar, ManageDBTablesCustom::setDatabaseConnector));
		act(tools, "Backup", () -> backupDatabase(licenseChecker));
		act(tools, "Restore", () -> restoreDatabase(licenseChecker));
	}

	/** Opens a session for the connection: its task runs in the background task manager. */
	protected void openDatabaseSession(DatabaseConnection connection) {
		BackgroundTask task = databaseManager.createNewSession(connection, false, false, false, false);
		dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
	}

	/** The tab creator of the sessions: connects and lists the connection's tables. */
	protected DatabaseSessionTab createDatabaseSession(DatabaseSessionWindow window, DatabaseConnection connection, DatabaseConnector connector,
			String title, String toolTip, boolean closeAllowed) {
		// A connection that fails ends the tab creation with an exception instead of returning an
		// unconnected tab.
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
		// The two setters let one method serve both management panels.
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
		DatabaseConnection connection = (DatabaseConnection) choose("Database connection", databaseManager.getAllDatabaseConnection());
		if (connection == null)
			return null;
		// The refusal text is null when the connection may be used.
		String refusal = connection.isValid(databaseManager.getAllDatabaseConnectionsVector(), licenseChecker);
		if (refusal != null) {
			dockingManager.getStatusBar().showMessage(refusal, MessageLabel.warningIcon, 10000);
			return null;
		}
		// A connector already connected for the connection is reused instead of a new one.
		connector = databaseManager.getFirstBestConnectedConnector(connection.getID(null));
		if (connector != null)
			return connector;
		connector = databaseManager.createNewConnector(connection, false);
		if (databaseManager.connect(connector, true, null, true))
			return connector;
		// A connector that fails to connect is taken out of the manager again.
		databaseManager.removeConnector(connector);
		return null;
	}

	/** The item the user picks from a list in a dialog; null when cancelled. */
	protected Object choose(String title, Object[] items) {
		JList list = new JList(items);
		CustomDialog dialog = CustomDialog.createDialog(frame, title, null, null, new JScrollPane(list));
		GuiUtils.bindButtonToLists(dialog.getButtonOK(), new JList[] { list });
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		// Null also when OK is left with nothing selected.
		return dialog.execute() == CustomDialog.BUTTON_OK ? list.getSelectedValue() : null;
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
		// A connection the manager already knows by its ID is not added again.
		if (databaseManager.getDatabaseConnection(connection.getID(null)) == null)
			databaseManager.addDatabaseConnection(connection.getID(null), connection);
		// The session check box counts as off when the wizard did not store it.
		if (config.getBoolean("checkBoxSession", false))
			openDatabaseSession(connection);
	}

	/**
	 * The connectors the backup and restore wizards list: the manager's, else the one
	 * {@link #selectDatabaseConnector} gives; null when there is none.
	 */
	protected DatabaseConnector[] backupConnectors(EventHandler licenseChecker) {
		DatabaseConnector[] connectors = databaseManager.getAllConnectors();
		// Any connector the manager holds is offered; only with none is the user asked for one.
		if (connectors.length > 0)
			return connectors;
		DatabaseConnector selected = selectDatabaseConnector(licenseChecker);
		return selected == null ? null : new DatabaseConnector[] { selected };
	}

	/** Runs the backup wizard and writes the backup it asks for. */
	protected void backupDatabase(EventHandler licenseChecker) {
		DatabaseConnector[] connectors = backupConnectors(licenseChecker);
		if (connectors == null)
			return;
		BackupCreateWizard wizard = new BackupCreateWizard(frame, databaseManager, connectors);
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (wizard.execute() != WizardDialog.BUTTON_FINISH)
			return;
		Configuration config = wizard.getConfiguration();
		// The ZIP flag is read first, so with both flags set the format is 4.
		int format = config.getBoolean("radioButtonZIP", false) ? 4 : config.getBoolean("radioButtonPGP", false) ? 16 : 2;
		// an encrypted backup is for the key of a user id of the key store
		String recipient = null;
		// Each key is listed by its first user id; cancelling the choice cancels the backup.
		if (format == 16 && (recipient = (String) choose("Backup recipient",
				Arrays.stream(keyManager.getKeysByUserId(null)).map(key -> key.getUserIDs()[0]).toArray())) == null)
			return;
		ImageIcon icon = IconCache.getIcon(String.valueOf(CommonsMain.class.getResource("/com/lf/commons/resource/data_out_16.png")));
		// Only the first chosen path is used; a missing connector index reads as -1.
		BackgroundTask task = BackupCreateTask.createBackupTask(icon, null, dockingManager.getStatusBar(),
				new File(((String[]) config.getObject(FileSystemPage.VARIABLE, String[].class))[0]), DatabaseData.getDefaultBackupParams(),
				databaseManager.getConnector(config.getInt(DatabaseConnectorPage.VARIABLE, -1)), databaseManager.getBackupSchemas(), null,
				databaseManager.getApplicationSchemas(), CommonsCore.getInstance().getBuildProperties(), license, format, null, keyManager, recipient,
				wizard.getPGPFormatPanel().getFormat() == ArmorFormatPanel.ASCII_FORMAT, CommonsCore.getInstance().getBuildProperties().getVersionHeader(), true);
		dockingManager.startBackgroundTask(task, icon, null, null);
	}

	/** Runs the restore wizard and imports the backup it checked. */
	protected void restoreDatabase(EventHandler licenseChecker) {
		DatabaseConnector[] connectors = backupConnectors(licenseChecker);
		if (connectors == null)
			return;
		BackupRestoreWizard wizard = new BackupRestoreWizard(frame, databaseManager, connectors);
		// The check page is set up before the wizard runs, as it checks the backup on its page.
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

	/** The file types of the options, each id naming the file filter setting it defines; the text and image types open in the editor. */
	protected static final FileTypeDef[] FILE_TYPES = {
		new FileTypeDef("text", "txt text log ini conf cfg properties xml html htm csv sql java sh md", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "text/plain", 3, true, true),
		FileTypeDef.createConfigZIPTypeDef(Settings.FILTER_BACKUP_ZIP, 0, false, false),
		FileTypeDef.createLicensePGPTypeDef(Settings.FILTER_LICENSE_PGP, 0, false, false),
		FileTypeDef.createImageBMPTypeDef(Settings.FILTER_IMAGE_BMP, 0, false, false),
		FileTypeDef.createImageJPEGTypeDef(Settings.FILTER_IMAGE_JPEG, 3, true, true),
		FileTypeDef.createImageWBMPTypeDef(Settings.FILTER_IMAGE_WBMP, 0, false, false),
		FileTypeDef.createImagePNGTypeDef(Settings.FILTER_IMAGE_PNG, 3, true, true),
		FileTypeDef.createImageGIFTypeDef(Settings.FILTER_IMAGE_GIF, 3, true, true),
		FileTypeDef.createPGPKeyringTypeDef(Settings.FILTER_PGP_KEYRING, 0, false, false)};
	/**
	 * Kept in step with FILE_TYPES by index; the loops of joinOptions and applyOptions read both
	 * arrays with one index, so both must have the same length.
	 */
	protected static final String[] FILE_TYPE_NAMES = {"Text", "Backup archive", "Licence file", "BMP image", "JPEG image",
		"WBMP image", "PNG image", "GIF image", "PGP key ring"};
	/** The dialogs a user may switch off, by the setting each one reads. */
	protected static final String[][] SUPPRESSED_DIALOGS = {
		{Settings.SHOW_DIALOG_VFS_TAB_CLOSE, "Close remote sessions", "Asks before the remote session tabs are closed"},
		{Settings.SHOW_DIALOG_DB_TAB_CLOSE, "Close database sessions", "Asks before the database session tabs are closed"},
		{Settings.SHOW_DIALOG_SYNC_TABLE_NAVI, "Synchronize table pages", "Asks before the pages of joined tables follow each other"}};
	/** The kinds of support data the support data dialog collects. */
	protected static final String[][] SUPPORT_CATEGORIES = {
		{"logfiles", "Log files", "The log files of the settings folder"},
		{"statusinfo", "Status info", "The status of the program, Java, the system and the tasks"},
		{"screenshots", "Screen shots", "A picture of the main window"}};

	/**
	 * File > Options: the options dialog with a unit for each part the start holds. Each unit is
	 * registered in the workspace under its class name, so its state is kept with the workspace and
	 * the parts that look a unit up there find it; its settings are applied at the start and on OK.
	 */
	protected void joinOptions(JMenu file) {
		Configuration config = workspace.getConfiguration();
		options = new OptionsDialog(frame, workspace);
		options.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		options.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_OPTIONS_DIALOG"));
		// a unit's defaults are stored while the configuration has none, since its settings are
		// read before the dialog ever shows it
		fileTypes = new FileTypeUnit();
		// The type definitions by id, in the order of FILE_TYPES, for the defaults below.
		FormatProperties types = new FormatProperties(FILE_TYPES.length);
		for (int i = 0; i < FILE_TYPES.length; i++) {
			fileTypes.addFileType(FILE_TYPES[i].id, FILE_TYPE_NAMES[i]);
			types.put(FILE_TYPES[i].id, FILE_TYPES[i]);
		}
		// One variable of a unit stands for all its defaults: when it exists, the defaults are not
		// stored again and the user's values stay.
		if (!config.contains(FileTypeUnit.class.getName() + ":checkBoxOnTheFly.selected"))
			FileTypeUnit.storeDefaultValues(FileTypeUnit.class.getName(), config, true, types);
		SupportUnit support = new SupportUnit();
		FormatProperties categories = new FormatProperties(SUPPORT_CATEGORIES.length);
		for (String[] category : SUPPORT_CATEGORIES) {
			support.addCategory(category[0], category[1], category[2]);
			categories.put(category[0], Boolean.TRUE);
		}
		if (!config.contains(SupportUnit.class.getName() + ":count"))
			SupportUnit.storeDefaultValues(SupportUnit.class.getName(), config, categories);
		SuppressedDialogUnit dialogs = new SuppressedDialogUnit();
		for (String[] dialog : SUPPRESSED_DIALOGS)
			dialogs.addDialog(dialog[0], dialog[1], dialog[2]);
		DragAndDropUnit dragAndDrop = new DragAndDropUnit();
		dragAndDrop.addGesture("filesystem", "Local files", "Drag files out of the local file system window");
		dragAndDrop.addGesture("remote", "Remote files", "Drag files between remote sessions and local folders");
		if (!config.contains(DragAndDropUnit.class.getName() + ":count")) {
			FormatProperties gestures = new FormatProperties(2);
			gestures.put("filesystem", Boolean.TRUE);
			gestures.put("remote", Boolean.TRUE);
			DragAndDropUnit.storeDefaultValues(DragAndDropUnit.class.getName(), config, gestures);
			DragAndDropUnit.setDragAndDropEnabled(DragAndDropUnit.class.getName(), config, true);
		}
		if (!config.contains(GUIUnit.class.getName() + ":sliderMC.value"))
			GUIUnit.storeDefaultValues(GUIUnit.class.getName(), config, 75, false, 30, 100, true, Level.INFO, false, false, 10);
		if (!config.contains(DockingUnit.class.getName() + ":checkBoxEscape.selected"))
			DockingUnit.storeDefaultValues(DockingUnit.class.getName(), config, true, DockingUnit.CLOSE_DOCK_SHOW, true, true, true);
		if (!config.contains(FileSystemWindowUnit.class.getName() + ":textFieldFixed.text"))
			FileSystemWindowUnit.storeDefaultValues(FileSystemWindowUnit.class.getName(), config, FileSystemWindowUnit.MODE_ROOT, "");

		OptionsUnit[] units = {new GUIUnit(), new DockingUnit(), dragAndDrop, new FileSystemWindowUnit(), new VFSWindowUnit(),
			new EditorWindowUnit(), new DatabaseSessionUnit(), fileTypes, new FilesUnit(), support, dialogs, new EnergyUnit()};
		for (OptionsUnit unit : units) {
			// The class name is the prefix the defaults above were stored under and the one the
			// unit is configured from.
			String id = unit.getClass().getName();
			options.addUnit(id, unit, null);
			// as the dialog does before it registers a unit: the components first, then their state
			unit.unitBecomesShown();
			// Every unit of the list must also be a ConfigurableUnit, else this cast fails at the
			// start.
			workspace.registerUnit(id, (ConfigurableUnit) unit);
		}
		// The dialog itself is registered after its units.
		workspace.registerUnit(OptionsDialog.class.getName(), options);
		// Applied at the start so the stored settings work before the dialog is ever opened.
		applyOptions();

		act(file, "Options", () -> {
			// Only OK applies; a cancelled dialog changes nothing the parts have read.
			if (options.execute() == OptionsDialog.BUTTON_OK)
				applyOptions();
		});
	}

	/** Hands the settings of the options to the parts that read them. */
	protected void applyOptions() {
		Configuration config = workspace.getConfiguration();
		String gui = GUIUnit.class.getName(), docking = DockingUnit.class.getName();
		// The log level comes from the GUI unit, INFO while none is stored.
		CommonsCore.getInstance().getLogger().setLevel(GUIUnit.getLogLevel(gui, config, Level.INFO));
		CommonsCore.setEventValue(Settings.GUI_UNIT_SCROLL_RESTORE, GUIUnit.getScrollRestore(gui, config, true));
		dockingManager.setWindowCloseOnEscape(DockingUnit.getCloseOnEscape(docking, config, true));
		dockingManager.setWindowCloseAction(DockingUnit.getCloseAction(docking, config, DockingUnit.CLOSE_DOCK_SHOW));
		dockingManager.setMainWindowActions(DockingUnit.getMainIconify(docking, config, true),
			DockingUnit.getMainDeiconify(docking, config, true), DockingUnit.getMainToFront(docking, config, true));
		String fileSystem = FileSystemWindowUnit.class.getName();
		CommonsCore.setEventValue(Settings.FILE_SYSTEM_UNIT_MODE,
			FileSystemWindowUnit.getInitialDirectoryMode(fileSystem, config, FileSystemWindowUnit.MODE_ROOT));
		CommonsCore.setEventValue(Settings.FILE_SYSTEM_UNIT_DIR, FileSystemWindowUnit.getInitialDirectory(fileSystem, config, ""));
		CommonsCore.setEventValue(Settings.VFS_UNIT_MODE,
			VFSWindowUnit.getInitialSessionMode(VFSWindowUnit.class.getName(), config, VFSWindowUnit.MODE_NONE));
		CommonsCore.setEventValue(Settings.URL_LOCAL_DATA, FilesUnit.getUseLocalData(FilesUnit.class.getName(), config, false));
		String dnd = DragAndDropUnit.class.getName();
		boolean drag = DragAndDropUnit.getDragAndDropEnabled(dnd, config);
		// A window drags only while drag and drop is on as a whole and its own gesture is on.
		fileSystemWindow.setDragEnabled(drag && DragAndDropUnit.getGestureEnabled(dnd, config, "filesystem"));
		remoteWindow.setDragEnabled(drag && DragAndDropUnit.getGestureEnabled(dnd, config, "remote"));
		for (String[] dialog : SUPPRESSED_DIALOGS)
			CommonsCore.setEventValue(dialog[0], SuppressedDialogUnit.getShowDialog(SuppressedDialogUnit.class.getName(), config, dialog[0], true));
		// Each file type's filter is published under its id, the setting name the type defines.
		for (int i = 0; i < FILE_TYPES.length; i++)
			CommonsCore.setEventValue(FILE_TYPES[i].id, FileTypeUnit.getSuffixFilter(config, FileTypeUnit.class.getName(),
				FILE_TYPES[i].id, FILE_TYPE_NAMES[i], true, FILE_TYPES[i].id));
	}

	/** Help > Contents (F1), Status with the Updates tab and its auto-check, Support data and Release notes. */
	protected void joinHelp(JMenu help) {
		// "intro" is the home page of help/commons.hs
		act(help, "Contents", () -> CommonsCore.clearCacheValue("intro")).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		// One tab for all status dialogs, so the auto-check can report to it while no dialog shows
		// it.
		updates = new UpdateTab();
		// The system property, when set, replaces the default address; a malformed one stops the
		// start with an IllegalArgumentException.
		updates.setUpdateURL(url(System.getProperty(UPDATE_URL, "http://127.0.0.1:8080/update")));
		updates.setAppID(CommonsCore.getInstance().getBuildProperties().getId());
		updates.setCronManager(periodicManager);
		updates.setLicenseManager(license);
		// the auto-check choice and the last check are kept in the workspace
		workspace.registerUnit(UpdateTab.class.getName(), updates);
		// Scheduled only after registering, so the check follows the auto-check choice from the
		// workspace.
		updates.scheduleCheck();
		add(help, "Status", this::createStatusDialog);
		act(help, "Support data", this::showSupportData);
		add(help, "Release notes", this::createReleaseNotesDialog);
	}

	/** The status dialog with the tabs of dialog/status, fed by the start's managers and its update service. */
	protected StatusDialog createStatusDialog() {
		StatusDialog dialog = new StatusDialog(frame);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_STATUS_DIALOG"));
		for (Class<?> tab : new Class<?>[] {AboutTab.class, ApplicationTab.class, ArgumentTab.class, JavaTab.class, OSTab.class,
				EncodingTab.class, FontTab.class, LookAndFeelTab.class, UIDefaultsTab.class, FactoryTab.class, ThreadTab.class,
				CronTab.class, PeriodicTab.class, ConnectionTab.class})
			dialog.addTab(StatusDialog.createStatusTab(CommonsCore.getDefaultText(tab, "TITLE")));
		// The same Updates tab joins every status dialog made.
		dialog.addTab(updates);
		ConnectorTab connectors = new ConnectorTab();
		connectors.setDatabaseManager(databaseManager);
		dialog.addTab(connectors);
		ApplicationInfo info = CommonsCore.getInstance().getBuildProperties();
		AboutTab about = (AboutTab) dialog.getTab(AboutTab.class);
		about.setTitleText(info.getApplication());
		about.setBuildText(info.getVersionHeader());
		about.setInfoText(info.getCopyright());
		// the tab's own list: the computer, printing and PDF support, and the build properties
		((ApplicationTab) dialog.getTab(ApplicationTab.class)).setPropertyProvider(() -> ApplicationTab.getDefaultProperties(info));
		((ArgumentTab) dialog.getTab(ArgumentTab.class)).setArguments(USAGE, new String[0]);
		((CronTab) dialog.getTab(CronTab.class)).setManager(cronManager);
		((PeriodicTab) dialog.getTab(PeriodicTab.class)).setManager(periodicManager);
		return dialog;
	}

	/** How the program is started; it takes no arguments. */
	private static final String USAGE = "java " + CommonsMain.class.getName();

	/** The build properties of the program, as the core reads them. */
	private static Properties buildProperties() {
		Properties properties = new Properties();
		// A missing resource gives a null stream, so load fails; that is logged and the properties
		// stay empty.
		try (InputStream in = ResourceLocator.class.getResourceAsStream("deploy.properties")) {
			properties.load(in);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		return properties;
	}

	/**
	 * The support data dialog filled with the kinds of data the support options allow: the log files
	 * of the settings folder, the status of the program and a picture of the main window. Save writes
	 * the chosen items into a file the user names.
	 */
	protected void showSupportData() {
		SupportDataDialog dialog = SupportDataDialog.createDefaultDialog(frame, null, null);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER"));
		Configuration config = workspace.getConfiguration();
		String support = SupportUnit.class.getName();
		// Null when the settings folder is missing or cannot be listed; then no log files are
		// offered.
		File[] logs = settingsDir.listFiles((dir, name) -> name.endsWith(".log"));
		if (logs != null && SupportUnit.getCategoryEnabled(support, config, "logfiles"))
			for (File log : logs)
				try {
					dialog.addLogFile(new TextDataSource(log.getName(), log.getPath(), new Date(log.lastModified()), "text/plain", log,
						"UTF-8", null, null, ActionDataSource.ACTION_FILE_OPEN));
				} catch (IllegalArgumentException ex) {
					CommonsCore.logException(ex);
				}
		if (SupportUnit.getCategoryEnabled(support, config, "statusinfo")) {
			ApplicationInfo info = CommonsCore.getInstance().getBuildProperties();
			// the about tab of the viewer needs both icons
			ImageIcon small = new ImageIcon(ResourceLocator.class.getResource("about_16.png"));
			ImageIcon big = new ImageIcon(ResourceLocator.class.getResource("about_32.png"));
			for (ActionDataSource status : StatusDialog.getCompleteStatusInfo(buildProperties(), cronManager, periodicManager, USAGE,
					new String[0], info.getApplication(), info.getVersionHeader(), small, big, info.getCopyright(), true))
				if (status != null)
					dialog.addStatusInfo(status);
		}
		if (SupportUnit.getCategoryEnabled(support, config, "screenshots"))
			dialog.addScreenShot(new ImageDataSource(frame.getTitle(), null, new Date(), DialogUtils.getScreenShot(frame), "image/png",
				ActionDataSource.ACTION_FILE_OPEN));
		if (dialog.execute() == SupportDataDialog.BUTTON_SAVE)
			saveSupportData(dialog);
		// Disposed whether or not the data was saved.
		dialog.dispose();
	}

	/** Writes the chosen items of the support data dialog, one entry each, into a ZIP file the user names. */
	protected void saveSupportData(SupportDataDialog dialog) {
		// The whole ZIP is built in memory before the user picks a file; if building fails,
		// nothing is offered for saving.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			int n = 0;
			for (ActionDataSource[] items : new ActionDataSource[][] {dialog.getSelectedMessages(), dialog.getSelectedAttachments(),
					dialog.getSelectedLicense(), dialog.getSelectedLogFiles(), dialog.getSelectedStatusInfo(), dialog.getSelectedScreenShots()})
				for (int i = 0; items != null && i < items.length; i++) {
					// The running number keeps entry names apart: two items named commons.log
					// become "1 commons.log" and "2 commons.log", as a ZIP rejects a repeated
					// entry name.
					zip.putNextEntry(new ZipEntry(++n + " " + items[i].getName()));
					try (InputStream in = items[i].getInputStream()) {
						in.transferTo(zip);
					}
					zip.closeEntry();
				}
		} catch (Exception ex) {
			CommonsCore.reportException(ex);
			return;
		}
		FileNameFilter filter = new FileNameFilter(new String[] {"zip"}, "Support data", true, "zip");
		DialogUtils.saveData(new ByteArrayInputStream(bytes.toByteArray()), frame, SupportDataDialog.class.getName(), workspace,
			"support-data.zip", new FileNameFilter[] {filter}, false, filter, null);
	}

	/** The release notes shipped with the program (resource/release_notes.xml). */
	protected ReleaseNotesDialog createReleaseNotesDialog() {
		ReleaseNotesDialog dialog = new ReleaseNotesDialog(frame);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_NOTES_DIALOG"));
		ApplicationInfo info = CommonsCore.getInstance().getBuildProperties();
		dialog.setReleaseNotes(CommonsCore.getInstance().loadReleaseNotes(), info.getId(), info.getApplication(), info.getDate());
		return dialog;
	}

	/** Sends the program's log also to a file in the settings folder, the one the Output window shows. */
	protected File logToFile() {
		File logFile = new File(settingsDir, "commons.log");
		try {
			settingsDir.mkdirs();
			// Appends, so entries of earlier runs stay; a failure is only logged and the file is
			// still returned for the Output tab.
			FileHandler handler = new FileHandler(logFile.getPath(), true);
			handler.setFormatter(new SimpleFormatter());
			CommonsCore.getInstance().getLogger().addHandler(handler);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		return logFile;
	}

	/**
	 * Registers the window with the workspace, which restores its size and modes, and adds it at its
	 * saved side, else at the given one.
	 */
	protected void dock(DockingWindow window, int side) {
		// Registered before it is added, so its saved size and modes are restored first; the
		// window must be a ConfigurableUnit.
		workspace.registerUnit(window.getID(), (ConfigurableUnit) window);
		dockingManager.addWindow(window, DockingUtils.getWindowLocation(window.getID(), workspace.getConfiguration(), side));
	}

	/** The file system window searches with the options of a search window and lists its hits in the Find window. */
	protected void joinFind() {
		MultiViewSearchOptionsWindow searchWindow = new MultiViewSearchOptionsWindow();
		FileSearchOptionsView searchOptions = new FileSearchOptionsView(fileSystemWindow.getTitle());
		dock(searchWindow, 4);
		searchWindow.addView(searchOptions);
		fileSystemWindow.setSearchOptions(searchOptions);
		fileSystemWindow.setFindWindow(findWindow);
	}

	/** Applies the look-and-feel saved in the workspace and saves each one chosen, as "class:theme" like the menu. */
	protected void joinLookAndFeel() {
		Configuration config = workspace.getConfiguration();
		// The value holds the class and theme split at the first colon: "name:" gives no theme,
		// "name:dark" the theme "dark". The listener below always writes the colon.
		String saved = config.getObject(LOOK_AND_FEEL, String.class, null);
		if (saved != null) {
			int colon = saved.indexOf(':');
			LookAndFeels.getSettings().setLookAndFeel(saved.substring(0, colon),
				colon + 1 < saved.length() ? saved.substring(colon + 1) : null);
		}
		LookAndFeels.getSettings().addListener(new LookAndFeelListener() {
			@Override
			public void lookAndFeelChanged(String name, String theme) {
				// Only the configuration in memory changes; the choice reaches the file when the
				// workspace is saved.
				config.setObject(LOOK_AND_FEEL, name + ":" + (theme != null ? theme : ""));
			}

			@Override
			public void updateComponentTreeUI() {
			}
		});
	}

	/** Asks for file addresses, lets the user choose among those found and a folder, and downloads them there. */
	protected void download() {
		InputDialog input = InputDialog.createDefaultDialog(frame, null, "Download", "Addresses of the files, separated by spaces");
		input.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		input.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_DOWNLOAD_DIALOG"));
		if (input.execute() != InputDialog.BUTTON_OK)
			return;
		DownloadDialog dialog = DownloadDialog.createDefaultDialog(frame, null, null);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_DOWNLOAD_DIALOG"));
		dialog.setFlagText(null, false);
		// Split on runs of white space after trimming, so " a  b " gives two addresses.
		dialog.setURLCandidates(input.getInput().trim().split("\\s+"), true);
		if (dialog.execute() != DownloadDialog.BUTTON_OK)
			return;
		File[] folder = FileSystemDialog.showDefaultDialog(frame, "Download to", null, null, true, null, JFileChooser.DIRECTORIES_ONLY,
			false, null, workspace, "Commons_DownloadFolder", FileSystemDialog.SHOW_OPEN, null, null, null, null);
		// The first chosen folder is the target; cancelling the chooser ends the download.
		if (folder == null || folder[0] == null)
			return;
		for (FileObject file : dialog.getSelectedURLs()) {
			BackgroundTask task = UrlDownloader.create(file.getName().getURI(), null,
				new File(folder[0], file.getName().getBaseName()), null, false);
			dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
		}
	}

	/**
	 * The PGP key store in the settings folder, with its passphrases kept encrypted in the workspace by
	 * a key made from a random file of the settings folder.
	 */
	protected PgpKeyManager keyManager() {
		File seedFile = new File(settingsDir, "keystore.seed");
		try {
			settingsDir.mkdirs();
			// The seed file is made once with random bytes and kept; a new seed file gives a new
			// key, and passphrases stored under the old key are no longer read back.
			if (!seedFile.isFile())
				new RandomWriter().writeRandom(seedFile, 1024);
			keySeed = new RandomSeed("keystore", Files.readAllBytes(seedFile.toPath()), 32);
		} catch (IOException ex) {
			// Without the seed the start cannot go on, so the failure ends the constructor.
			throw new UncheckedIOException(ex);
		}
		PgpKeyManager manager = new PgpKeyManager(new File(settingsDir, "keystore.pgp").getPath(), "",
			new File(System.getProperty("java.io.tmpdir")), new SecureStore(keySeed, "keystore"));
		// Registered so its state is kept with the workspace.
		workspace.registerUnit(PgpKeyManager.class.getName(), manager);
		return manager;
	}

	/** Encrypts and signs the files the wizard names for its recipient, in the background. */
	protected void encrypt() {
		PGPEncryptWizard wizard = new PGPEncryptWizard(frame);
		wizard.setCryptoManager(keyManager);
		// the task encrypts for one recipient
		wizard.setMultipleRecipients(false);
		wizard.setupPages();
		KeyPairInformation[] keys = keyManager.getKeysByUserId(null);
		wizard.getPageRecipients().addKeySet("keys", "All keys", null, keys);
		wizard.getPageSigner().addKeySet("private", "Private keys", null, privateKeys(keys));
		wizard.setSize(800, 510);
		wizard.setLocationRelativeTo(frame);
		wizard.setDividerLocation(170);
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (wizard.execute() != WizardDialog.BUTTON_FINISH)
			return;
		Configuration settings = wizard.getConfiguration();
		// Only the first selection of each page is read, as there is one recipient and one signer.
		String recipient = userId(settings.getObject("pageRecipients.selection.0", String.class));
		String signer = userId(settings.getObject("pageSigner.selection.0", String.class));
		boolean armored = wizard.getFileFormat() == ArmorFormatPanel.ASCII_FORMAT;
		Vector<CryptoResult> results = new Vector<>();
		for (String file : settings.getObject("pageFileSystem." + FileSystemPage.VARIABLE, String[].class)) {
			for (String format : settings.getObject("pageFormats." + CheckBoxPage.VARIABLE, String[].class)) {
				// the format codes of the task: 1 PGP, 2 AES, 4 ZIP
				int code = format.endsWith("PGP") ? 1 : format.endsWith("AES") ? 2 : 4;
				// Example: report.txt gives report.txt.asc for armored PGP, report.txt.pgp
				// otherwise, report.txt.aes and report.txt.zip.
				String suffix = code == 1 ? (armored ? ".asc" : ".pgp") : code == 2 ? ".aes" : ".zip";
				// One result per file and format: 2 files in 3 formats give 6 results.
				results.add(new CryptoResult(new File(file), new File(file + suffix), code));
			}
		}
		if (!keepOverwrites(results))
			return;
		// the task signs with the passphrase the key manager holds for the signer
		String passphrase = settings.getObject("pageSigner.passphrase", String.class);
		// Stored before the task is made, as the task reads it from the key manager.
		keyManager.storePassphraseForUser(signer, passphrase);
		BackgroundTask task = PgpEncryptorTask.createTask(PgpResources.loadIcon(PgpResources.KEY_ICON), null,
			dockingManager.getStatusBar(), results, recipient, signer, keyManager, armored, resultsWindow,
			PgpResources.loadIcon(PgpResources.LOCK_ICON), PgpResources.loadIcon(PgpResources.CERTIFICATE_ICON), null, null,
			passphrase, true, keySeed);
		dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
	}

	/**
	 * Decrypts the chosen files in the background, each with the private key and passphrase the
	 * decryption dialog is given for it.
	 */
	protected void decrypt() {
		FileSystemDialog chooser = new FileSystemDialog(frame);
		chooser.setMultiSelectionEnabled(true);
		chooser.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		chooser.showOpenDialog();
		if (chooser.getExitButton() != FileSystemDialog.BUTTON_APPROVE)
			return;
		PGPDecryptionDialog dialog = new PGPDecryptionDialog(frame, keyManager);
		dialog.addKeySet("private", "Private keys", null, privateKeys(keyManager.getKeysByUserId(null)));
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		Vector<CryptoResult> results = new Vector<>();
		for (File file : chooser.getSelectedFiles()) {
			// One dialog serves every file, so it is reset before each.
			dialog.reset();
			dialog.setFilePath(file.getPath());
			int button = dialog.execute();
			if (button == PGPDecryptionDialog.BUTTON_CANCEL)
				return;
			if (button == PGPDecryptionDialog.BUTTON_SKIP)
				continue;
			// the task decrypts with the passphrase the key manager holds for the key
			KeyPairInformation key = dialog.getSelectedKey();
			keyManager.storePassphraseForUser(key.getUserIDs()[0], dialog.getPassphrase());
			String name = file.getName();
			// A name without a dot gets ".out", so the target never has the name of the file it is
			// read from.
			File target = new File(file.getParentFile(), name.contains(".") ? FileUtils.truncateAtLastDot(name) : name + ".out");
			CryptoResult result = new CryptoResult(file, target, PgpHelper.FORMAT_PGP);
			result.setCryptKeys(new KeyPairInformation[] {key});
			results.add(result);
		}
		if (!keepOverwrites(results))
			return;
		BackgroundTask task = PgpDecryptorTask.create(PgpResources.loadIcon(PgpResources.KEY_ICON), null,
			dockingManager.getStatusBar(), results, resultsWindow, keyManager, false, null, null,
			PgpResources.loadIcon(PgpResources.LOCK_OPEN_ICON), PgpResources.loadIcon(PgpResources.CERTIFICATE_ICON), true);
		dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
	}

	/** Leaves out the results whose existing target file the user keeps; false if none is left or the user cancels. */
	private boolean keepOverwrites(Vector<CryptoResult> results) {
		File[] targets = results.stream().map(CryptoResult::getTargetFile).toArray(File[]::new);
		File[] writable = ChoiceDialog.showFileOverwriteDialog(frame, targets, null);
		// Null means the user cancelled the overwrite dialog.
		if (writable == null)
			return false;
		// Results are kept by File equality of their targets with those the dialog returns.
		results.removeIf(result -> !Arrays.asList(writable).contains(result.getTargetFile()));
		return !results.isEmpty();
	}

	private static KeyPairInformation[] privateKeys(KeyPairInformation[] keys) {
		return Arrays.stream(keys).filter(KeyPairInformation::hasPrivateKey).toArray(KeyPairInformation[]::new);
	}

	private String userId(String keyHexId) {
		// The first user id of the key with that hex id.
		return keyManager.getKeyByHexId(keyHexId).getUserIDs()[0];
	}

	/**
	 * Requests an evaluation licence for the product and edition of the build properties; a licence
	 * the web service sends is kept in the settings folder and loaded.
	 */
	protected void evaluate() {
		EvaluationDialog dialog = evaluationDialog(frame);
		if (dialog.execute() != EvaluationDialog.BUTTON_OK)
			return;
		File licenseFile = new File(settingsDir, "license.key");
		try {
			// The licence file is overwritten and loaded at once, so the checker sees the new
			// licence.
			Files.write(licenseFile.toPath(), dialog.getLicenseData());
			license.load(licenseFile);
		} catch (IOException ex) {
			CommonsCore.reportException(ex);
		}
	}

	/** The evaluation dialog for the product and edition of the build properties, asking the evaluation web service. */
	protected EvaluationDialog evaluationDialog(Component parent) {
		ApplicationInfo build = CommonsCore.getInstance().getBuildProperties();
		EvaluationDialog dialog = EvaluationDialog.createDefaultDialog(parent, null, null);
		dialog.setWebServiceURL(url(System.getProperty(EVALUATION_URL, "http://127.0.0.1:8080/evaluate")));
		dialog.setProduct(build.getIdPrefix());
		dialog.addEdition(build.getApplication(), build.getDisplayName(), true);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		return dialog;
	}

	/**
	 * Registers a licence key, typed, read from a file or brought back by the dialog's evaluation
	 * link; the licence of a dialog left with OK, its manager kept, is kept in the settings folder.
	 */
	protected void register() {
		RegisterDialog dialog = new RegisterDialog(frame);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_REGISTER_DIALOG"));
		dialog.setLicenseManager(license);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		// Published with the register dialog as parent before it runs, so its evaluation link
		// opens this dialog.
		CommonsCore.setEventValue(Settings.EVALUATE_DIALOG, evaluationDialog(dialog));
		dialog.execute();
		// Written only while the dialog still holds the licence manager and the licence has raw
		// data.
		if (dialog.getLicenseManager() != null && license.getRawLicense() != null) {
			try {
				Files.write(new File(settingsDir, "license.key").toPath(), license.getRawLicense());
			} catch (IOException ex) {
				CommonsCore.reportException(ex);
			}
		}
		dialog.dispose();
	}

	/** Adds a menu item that opens the window the factory creates. */
	protected void add(JMenu menu, String text, Supplier<? extends Window> factory) {
		act(menu, text, () -> {
			try {
				factory.get().setVisible(true);
			} catch (Exception ex) {
				// A window that cannot be made is reported instead of ending the menu action with
				// an exception.
				CommonsCore.reportException(ex);
			}
		});
	}

	/** Adds a menu item that runs the action. */
	protected JMenuItem act(JMenu menu, String text, Runnable action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> action.run());
		menu.add(item);
		return item;
	}

	private static URL url(String text) {
		try {
			return new URL(text);
		} catch (Exception ex) {
			// A malformed address ends with an IllegalArgumentException that names it.
			throw new IllegalArgumentException(text, ex);
		}
	}

	/** Saves the workspace with the window layout and ends the program when the windows allow it. */
	protected void exit() {
		// Any window may refuse the exit; then nothing is stopped or saved.
		if (!dockingManager.canExit())
			return;
		dockingManager.doOnExit();
		// The task managers stop before the workspace is saved, so no scheduled task runs during
		// the save.
		cronManager.stop();
		periodicManager.stop();
		// A failed save is only logged; the program ends anyway.
		save();
		frame.dispose();
		System.exit(0);
	}

	/** Saves the workspace, with the window layout, into the settings folder. */
	public void save() {
		try {
			// Units store their state first, among them the window layout, then the file is
			// written.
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
