package com.lf.commons.core;

import com.lf.commons.config2.Workspace;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SimpleDatabaseManager;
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
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.dialog.options.FileTypeDef;
import com.lf.commons.dialog.options.FileTypeUnit;
import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.WindowConfigurator;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.DefaultFileHandler;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.tabbed.ResultsWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.filesystem.ToolbarStatusPanel;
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
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionRouter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.FormatProperties;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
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
		remoteConnections.addActionListener(e -> editRemoteConnections());
		file.add(remoteConnections);
		JMenuItem databaseConnections = new JMenuItem("Database connections");
		databaseConnections.addActionListener(e -> editDatabaseConnections(licenseChecker));
		file.add(databaseConnections);
		file.addSeparator();
		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(e -> exit());
		file.add(exit);
		bar.add(file);
		joinFiles(bar, file, exit);

		JMenu tools = new JMenu("Tools");
		add(tools, "Database wizard", () -> new DatabaseWizard(frame, databaseManager, licenseChecker));
		add(tools, "Manage database sequences", () -> custom(new ManageDBSequencesCustom()));
		add(tools, "Manage database tables", () -> custom(new ManageDBTablesCustom()));
		add(tools, "Backup", () -> new BackupCreateWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		add(tools, "Restore", () -> new BackupRestoreWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		add(tools, "Encrypt", () -> new PGPEncryptWizard(frame));
		add(tools, "Decrypt", () -> new PGPDecryptionDialog(frame, keyManager));
		JMenuItem joomla = new JMenuItem("Joomla check");
		joomla.addActionListener(e -> JoomlaAccessWizard.checkDirectAccess(frame, dockingManager));
		tools.add(joomla);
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

	/**
	 * Joins the local file system, remote session and editor windows: the remote window's menu and
	 * toolbar, the editor's file menu items and toolbar, the file handler that opens files in the
	 * editor, drag and drop, the periodic task manager, and the two file windows as workspace units.
	 */
	protected void joinFiles(JMenuBar bar, JMenu file, JMenuItem exit) {
		String typesID = FileTypeUnit.class.getName();
		FileTypeUnit fileTypes = new FileTypeUnit();
		FormatProperties types = new FormatProperties(0);
		types.put("text", new FileTypeDef("text", "txt text log ini conf cfg properties xml html htm csv sql java sh md", 1, "text/plain", 3, true, true));
		types.put("png", FileTypeDef.createImagePNGTypeDef("png", 3, true, true));
		types.put("jpeg", FileTypeDef.createImageJPEGTypeDef("jpeg", 3, true, true));
		types.put("gif", FileTypeDef.createImageGIFTypeDef("gif", 3, true, true));
		fileTypes.addFileType("text", "Text");
		fileTypes.addFileType("png", "PNG image");
		fileTypes.addFileType("jpeg", "JPEG image");
		fileTypes.addFileType("gif", "GIF image");
		if (!workspace.getConfiguration().contains(typesID + ":text.pattern"))
			FileTypeUnit.storeDefaultValues(typesID, workspace.getConfiguration(), true, types);
		DefaultFileHandler handler = new DefaultFileHandler(workspace, typesID, fileTypes, editorWindow, null, null, null);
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
		// the active window's actions: the editor's save and the file windows' refresh
		ActionRouter router = new ActionRouter();
		JMenuItem save = editorWindow.getMenuItemSave();
		router.register(ActionCommand.createSave(new AbstractButton[] { save, GuiUtils.getToolBarButton(toolBar, save.getActionCommand()) }));
		router.register(ActionCommand.createSaveAs(new AbstractButton[] { editorWindow.getMenuItemSaveAs() }));
		router.register(ActionCommand.createSaveAsNetworkFile(new AbstractButton[] { editorWindow.getMenuItemSaveAsURL() }));
		router.register(ActionCommand.createRefresh(new AbstractButton[] { refresh }));
		dockingManager.setActionManager(router);

		remoteWindow.setPeriodicTaskManager(periodicManager);
		remoteWindow.setDragEnabled(true);
		fileSystemWindow.setDragEnabled(true);
		workspace.registerUnit(FileSystemWindow.class.getName(), fileSystemWindow);
		workspace.registerUnit(VFSSessionWindow.class.getName(), remoteWindow);
		remoteWindow.updateMenuAndToolbar();
		editorWindow.updateMenuAndToolbar();
	}

	/** Edits the remote connections through the remote window; Connect opens a session for each connection chosen. */
	protected void editRemoteConnections() {
		VFSConnectionDialog dialog = remoteWindow.editConnections(null, null, false);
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
		int result = dialog.execute();
		if (result == DatabaseConnectionDialog.BUTTON_OK || result == DatabaseConnectionDialog.BUTTON_CONNECT)
			databaseManager.updateDatabaseConnections(dialog.getConnections());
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
