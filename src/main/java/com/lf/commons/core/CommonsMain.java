package com.lf.commons.core;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.dialog.CaptureFrame;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.FileSystemDialog;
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
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.tabbed.ResultsWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.docking.vfs.VFSSessionController;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.filesystem.ArmorFormatPanel;
import com.lf.commons.help.HelpDialog;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.io.FileUtils;
import com.lf.commons.license.EventHandler;
import com.lf.commons.license.License2;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.license.PgpResources;
import com.lf.commons.license.RandomSeed;
import com.lf.commons.license.RandomWriter;
import com.lf.commons.license.SecretProvider;
import com.lf.commons.license.SecureStore;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.tasks.PgpDecryptorTask;
import com.lf.commons.tasks.PgpEncryptorTask;
import com.lf.commons.mail.VfsConnectionsUnit;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.JoomlaAccessWizard;
import com.lf.commons.wizard.PGPEncryptWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpSet;
import javax.swing.JDesktopPane;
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
	protected final DatabaseManager databaseManager = new SimpleDatabaseManager();
	protected final PgpKeyManager keyManager;
	/** The secret of the key that encrypts the PGP passphrases, read from the settings folder. */
	protected SecretProvider keySeed;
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
		keyManager = keyManager();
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
		add(tools, "Database wizard", () -> new DatabaseWizard(frame, databaseManager, licenseChecker));
		add(tools, "Manage database sequences", () -> custom(new ManageDBSequencesCustom()));
		add(tools, "Manage database tables", () -> custom(new ManageDBTablesCustom()));
		add(tools, "Backup", () -> new BackupCreateWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		add(tools, "Restore", () -> new BackupRestoreWizard(frame, databaseManager, databaseManager.getAllConnectors()));
		JMenuItem encrypt = new JMenuItem("Encrypt");
		encrypt.addActionListener(e -> encrypt());
		tools.add(encrypt);
		JMenuItem decrypt = new JMenuItem("Decrypt");
		decrypt.addActionListener(e -> decrypt());
		tools.add(decrypt);
		add(tools, "Joomla check", () -> new JoomlaAccessWizard(frame, dockingManager));
		add(tools, "Screen capture", CaptureFrame::new);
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
		add(help, "Status", () -> new StatusDialog(frame));
		add(help, "Support data", () -> new SupportDataDialog(frame));
		add(help, "Release notes", () -> new ReleaseNotesDialog(frame));
		add(help, "Register", () -> {
			RegisterDialog dialog = new RegisterDialog(frame);
			dialog.setLicenseManager(license);
			return dialog;
		});
		JMenuItem evaluate = new JMenuItem("Evaluate");
		evaluate.addActionListener(e -> evaluate());
		help.add(evaluate);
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

	/**
	 * The PGP key store in the settings folder, with its passphrases kept encrypted in the workspace by
	 * a key made from a random file of the settings folder.
	 */
	protected PgpKeyManager keyManager() {
		File seedFile = new File(settingsDir, "keystore.seed");
		try {
			settingsDir.mkdirs();
			if (!seedFile.isFile())
				new RandomWriter().writeRandom(seedFile, 1024);
			keySeed = new RandomSeed("keystore", Files.readAllBytes(seedFile.toPath()), 32);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		PgpKeyManager manager = new PgpKeyManager(new File(settingsDir, "keystore.pgp").getPath(), "",
			new File(System.getProperty("java.io.tmpdir")), new SecureStore(keySeed, "keystore"));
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
		String recipient = userId(settings.getObject("pageRecipients.selection.0", String.class));
		String signer = userId(settings.getObject("pageSigner.selection.0", String.class));
		boolean armored = wizard.getFileFormat() == ArmorFormatPanel.ASCII_FORMAT;
		Vector<CryptoResult> results = new Vector<>();
		for (String file : settings.getObject("pageFileSystem." + FileSystemPage.VARIABLE, String[].class)) {
			for (String format : settings.getObject("pageFormats." + CheckBoxPage.VARIABLE, String[].class)) {
				// the format codes of the task: 1 PGP, 2 AES, 4 ZIP
				int code = format.endsWith("PGP") ? 1 : format.endsWith("AES") ? 2 : 4;
				String suffix = code == 1 ? (armored ? ".asc" : ".pgp") : code == 2 ? ".aes" : ".zip";
				results.add(new CryptoResult(new File(file), new File(file + suffix), code));
			}
		}
		if (!keepOverwrites(results))
			return;
		BackgroundTask task = PgpEncryptorTask.createTask(PgpResources.loadIcon(PgpResources.KEY_ICON), null,
			dockingManager.getStatusBar(), results, recipient, signer, keyManager, armored, resultsWindow,
			PgpResources.loadIcon(PgpResources.LOCK_ICON), PgpResources.loadIcon(PgpResources.CERTIFICATE_ICON), null, null,
			settings.getObject("pageSigner.passphrase", String.class), true, keySeed);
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
		if (writable == null)
			return false;
		results.removeIf(result -> !Arrays.asList(writable).contains(result.getTargetFile()));
		return !results.isEmpty();
	}

	private static KeyPairInformation[] privateKeys(KeyPairInformation[] keys) {
		return Arrays.stream(keys).filter(KeyPairInformation::hasPrivateKey).toArray(KeyPairInformation[]::new);
	}

	private String userId(String keyHexId) {
		return keyManager.getKeyByHexId(keyHexId).getUserIDs()[0];
	}

	/**
	 * Requests an evaluation licence for the product and edition of the build properties; a licence
	 * the web service sends is kept in the settings folder and loaded.
	 */
	protected void evaluate() {
		ApplicationInfo build = CommonsCore.getInstance().getBuildProperties();
		EvaluationDialog dialog = EvaluationDialog.createDefaultDialog(frame, null, null);
		dialog.setWebServiceURL(url(System.getProperty(EVALUATION_URL, "http://127.0.0.1:8080/evaluate")));
		dialog.setProduct(build.getIdPrefix());
		dialog.addEdition(build.getApplication(), build.getDisplayName(), true);
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		if (dialog.execute() != EvaluationDialog.BUTTON_OK)
			return;
		File licenseFile = new File(settingsDir, "license.key");
		try {
			Files.write(licenseFile.toPath(), dialog.getLicenseData());
			license.load(licenseFile);
		} catch (IOException ex) {
			CommonsCore.reportException(ex);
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
