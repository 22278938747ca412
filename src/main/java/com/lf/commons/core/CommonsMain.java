package com.lf.commons.core;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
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
import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowConfigurator;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputLogFileTab;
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
import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.tasks.UrlDownloader;
import com.lf.commons.mail.VfsConnectionsUnit;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.JoomlaAccessWizard;
import com.lf.commons.wizard.PGPEncryptWizard;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.function.Supplier;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.help.HelpSet;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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
	/** The workspace variable keeping the chosen look-and-feel. */
	protected static final String LOOK_AND_FEEL = "CommonsMain:lookAndFeel";

	protected final File settingsDir;
	protected final Workspace workspace;
	protected final JFrame frame;
	protected final DockingManager dockingManager;
	protected final WindowConfigurator layout;
	protected final DatabaseManager databaseManager = new SimpleDatabaseManager();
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
		File logFile = logToFile();
		core.setLocale(new LocaleId("eng", "US"));
		workspace = new Workspace(new File(settingsDir, "workspace.conf"), core.getBuildProperties());
		core.setEventDispatcher(workspace);
		joinLookAndFeel();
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
		outputWindow.addTab(new OutputLogFileTab(logFile));
		dockingManager.setCenterComponent(new JDesktopPane());
		dockingManager.setParentWindow(frame);
		statusBar.setTaskManager(dockingManager.getBackgroundTaskManager());
		statusBar.startUpdater();
		cronManager.start();
		periodicManager.start();
		workspace.registerUnit(VfsConnectionsUnit.class.getName(), new VfsConnectionsUnit(VFSLibSettings.getManagerNetwork()));
		dock(taskWindow, 3);
		dock(outputWindow, 3);
		dock(findWindow, 3);
		dock(resultsWindow, 3);
		dock(fileSystemWindow, 2);
		// not a unit yet: its storeUnit needs the connections toolbar of createToolBarComps
		dockingManager.addWindow(remoteWindow, DockingUtils.getWindowLocation(remoteWindow.getID(), workspace.getConfiguration(), 2));
		dock(databaseWindow, 4);
		dock(editorWindow, 1);
		joinFind();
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
		add(tools, "Database wizard", () -> new DatabaseWizard(frame, databaseManager, licenseChecker));
		add(tools, "Manage database sequences", () -> custom(new ManageDBSequencesCustom()));
		add(tools, "Manage database tables", () -> custom(new ManageDBTablesCustom()));
		add(tools, "Backup", () -> new BackupCreateWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		add(tools, "Restore", () -> new BackupRestoreWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		add(tools, "Encrypt", () -> new PGPEncryptWizard(frame));
		add(tools, "Decrypt", () -> new PGPDecryptionDialog(frame, keyManager));
		add(tools, "Joomla check", () -> new JoomlaAccessWizard(frame, dockingManager));
		add(tools, "Screen capture", () -> {
			CaptureFrame capture = new CaptureFrame();
			capture.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			capture.setDockingManager(dockingManager);
			return capture;
		});
		JMenuItem download = new JMenuItem("Download");
		download.addActionListener(e -> download());
		tools.add(download);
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
		int result = dialog.execute();
		if (result == DatabaseConnectionDialog.BUTTON_OK || result == DatabaseConnectionDialog.BUTTON_CONNECT)
			databaseManager.updateDatabaseConnections(dialog.getConnections());
	}

	/** Sends the program's log also to a file in the settings folder, the one the Output window shows. */
	protected File logToFile() {
		File logFile = new File(settingsDir, "commons.log");
		try {
			settingsDir.mkdirs();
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
		String saved = config.getObject(LOOK_AND_FEEL, String.class, null);
		if (saved != null) {
			int colon = saved.indexOf(':');
			LookAndFeels.getSettings().setLookAndFeel(saved.substring(0, colon),
				colon + 1 < saved.length() ? saved.substring(colon + 1) : null);
		}
		LookAndFeels.getSettings().addListener(new LookAndFeelListener() {
			@Override
			public void lookAndFeelChanged(String name, String theme) {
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
		if (input.execute() != InputDialog.BUTTON_OK)
			return;
		DownloadDialog dialog = DownloadDialog.createDefaultDialog(frame, null, null);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dialog.setFlagText(null, false);
		dialog.setURLCandidates(input.getInput().trim().split("\\s+"), true);
		if (dialog.execute() != DownloadDialog.BUTTON_OK)
			return;
		File[] folder = FileSystemDialog.showDefaultDialog(frame, "Download to", null, null, true, null, JFileChooser.DIRECTORIES_ONLY,
			false, null, workspace, "Commons_DownloadFolder", FileSystemDialog.SHOW_OPEN, null, null, null, null);
		if (folder == null || folder[0] == null)
			return;
		for (FileObject file : dialog.getSelectedURLs()) {
			BackgroundTask task = UrlDownloader.create(file.getName().getURI(), null,
				new File(folder[0], file.getName().getBaseName()), null, false);
			dockingManager.startBackgroundTask(task, task.getIcon(), null, null);
		}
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
