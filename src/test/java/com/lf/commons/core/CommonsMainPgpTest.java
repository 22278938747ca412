/*
 * Drives the started program through its PGP and licence menus, wizards and dialogs, and checks
 * what each leaves in the key manager, the files and the settings folder. Anything that opens a
 * dialog is queued with invokeLater so the test thread stays free to wait for it with showing or
 * await; field edits go through invokeAndWait. The static helpers are shared steps: generate makes
 * keys directly, encrypt runs the encryption wizard, and results reads a task's tab in the results
 * window. refusingEvaluations starts a local HTTP service and sets a system property, so each test
 * that calls it clears that property and stops the server in its finally block. A second start on
 * the same temporary folder reads back what the first saved.
 */
package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.core.CommonsMainTest.click;
import static com.lf.commons.core.CommonsMainTest.closeAll;
import static com.lf.commons.core.CommonsMainTest.find;
import static com.lf.commons.core.CommonsMainTest.item;
import static com.lf.commons.core.CommonsMainTest.named;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.dialog.Gui.showing;
import static com.lf.commons.core.CommonsMainTest.start;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.EvaluationDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.PGPDecryptionDialog;
import com.lf.commons.dialog.PGPKeyDialog;
import com.lf.commons.dialog.RegisterDialog;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.filesystem.FileSystemPanel;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.input.ValidatedPasswordField;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.wizard.PGPEncryptWizard;
import com.lf.commons.wizard.PGPGenKeyWizard;
import com.lf.commons.wizard.pgp.PGPGenKeyPage;
import com.lf.commons.wizard.WizardDialog;
import com.sun.net.httpserver.HttpServer;

/** The PGP keys, encryption, decryption and evaluation request of the start, through its menus. */
class CommonsMainPgpTest {

	/**
	 * Full user IDs, name and address, as the key manager looks keys and passphrases up by them.
	 */
	static final String ALICE = "Alice Example <alice@example.org>";
	static final String BOB = "Bob Example <bob@example.org>";

	/**
	 * The settings folder handed to start; a later start on it reads the keystore and passphrases
	 * saved there.
	 */
	@TempDir
	File dir;

	/**
	 * Runs after every test, pass or fail, so windows left open by one test are closed before the
	 * next.
	 */
	@AfterEach
	void closeWindows() throws Exception {
		closeAll();
	}

	@Test
	void keyPairMadeFromTheMenuIsKeptWithItsPassphraseOverARestart() throws Exception {
		CommonsMain main = start(dir);
		// Queued rather than run with invokeAndWait, which would not return while a modal window
		// opened by the click stays open.
		SwingUtilities.invokeLater(() -> pgpItem(main, "Create New Key...").doClick());
		PGPGenKeyWizard wizard = showing(PGPGenKeyWizard.class);
		// a name typed, the e-mail field still holding its hint text
		SwingUtilities.invokeAndWait(() -> named(wizard.getPageKey(), "textFieldRealName_I18N", HistoryComboBox.class).setText("Alice Example"));
		// Read on the event thread; with only the name typed, Next must stay disabled.
		assertFalse(onEdt(() -> named(wizard, "buttonNext_I18N", AbstractButton.class).isEnabled()), "Next with the e-mail hint text");
		// Setting the page's whole configuration fills every key field at once; Next then moves to
		// the passphrase page, where matching fields and a ticked save box let the passphrase be
		// kept.
		SwingUtilities.invokeAndWait(() -> {
			Configuration key = new Configuration();
			key.setObject("textFieldRealName", "Alice Example");
			key.setObject("textFieldComment", "");
			key.setObject("textFieldEmail", "alice@example.org");
			key.setObject("comboBoxKeyType", "RSA");
			key.setObject("comboBoxKeySize", "1024");
			key.setObject("dateFieldExpireDate", "");
			wizard.getPageKey().setConfiguration(key);
			wizard.clickButton(WizardDialog.BUTTON_NEXT);
			named(wizard.getPagePassphrase(), "passwordField", JTextComponent.class).setText("alice-pw");
			named(wizard.getPagePassphrase(), "passwordFieldConfirm", JTextComponent.class).setText("alice-pw");
			named(wizard.getPagePassphrase(), "checkBoxSave", AbstractButton.class).setSelected(true);
		});
		// Queued, because Finish starts the generation and shows a task dialog.
		SwingUtilities.invokeLater(() -> wizard.clickButton(WizardDialog.BUTTON_FINISH));
		TaskDialog task = showing(TaskDialog.class);
		String added = CommonsCore.getText(PGPKeyDialog.class, "GENERATED_KEY");
		// The task dialog's label shows the localized GENERATED_KEY text once generation has
		// ended.
		await("the key generation's outcome in its task dialog", () -> added.equals(task.getLabelMessage().getText()));
		// Polled, as the passphrase reaches the key manager after the dialog's message; save then
		// writes the keystore and passphrases to the folder.
		waitFor("Alice's passphrase kept", () -> main.keyManager.getPassphraseForUser(ALICE) != null);
		SwingUtilities.invokeAndWait(main::save);

		// A fresh start on the same folder must find keystore.pgp, Alice's private key and her
		// saved passphrase.
		CommonsMain again = start(dir);
		assertTrue(new File(dir, "keystore.pgp").isFile());
		assertTrue(again.keyManager.getKeyByUserId(ALICE).hasPrivateKey());
		assertEquals("alice-pw", again.keyManager.getPassphraseForUser(ALICE));
	}

	@Test
	void keyPageKeepsItsKeyTypeForASettingOfAnUnknownOne() throws Exception {
		// Only the core is created here; no program window is started for this test.
		CommonsCore.getInstance();
		Configuration settings = onEdt(() -> {
			PGPGenKeyPage page = new PGPGenKeyPage();
			Configuration key = page.getConfiguration();
			// An unknown type is pushed into the page; the page must keep ELGAMAL, the type its
			// own configuration started with.
			key.setObject("comboBoxKeyType", "NO-SUCH-TYPE");
			page.setConfiguration(key);
			return page.getConfiguration();
		});
		assertEquals("ELGAMAL", settings.getObject("comboBoxKeyType", String.class), "the default key type kept");
	}

	@Test
	void keyDialogDeletesTheSelectedKeyOnlyAndItsOkKeepsTheChange() throws Exception {
		CommonsMain main = start(dir);
		// Both keys are made straight through the key manager, each with its passphrase stored.
		generate(main.keyManager, ALICE, "alice-pw");
		generate(main.keyManager, BOB, "bob-pw");
		SwingUtilities.invokeLater(() -> pgpItem(main, "PGP Keys...").doClick());
		PGPKeyDialog dialog = showing(PGPKeyDialog.class);
		// Any JTable in the dialog; the key dialog is expected to hold one.
		JTable table = onEdt(() -> named(dialog, null, JTable.class));
		await("both keys listed", () -> table.getRowCount() == 2);
		SwingUtilities.invokeAndWait(() -> {
			// Column 1 is compared as a prefix of Alice's ID, so her row is found in either order:
			// if row 0 shows her name, row 0 is selected, otherwise row 1.
			int row = ALICE.startsWith(String.valueOf(table.getValueAt(0, 1))) ? 0 : 1;
			table.setRowSelectionInterval(row, row);
		});
		// await returns the button once found; Delete is sought only among enabled buttons, which
		// it becomes after the row selection.
		AbstractButton delete = (AbstractButton) await("Delete enabled", () -> find(dialog, c -> c instanceof AbstractButton
			&& c.isEnabled() && "Delete".equals(((AbstractButton) c).getActionCommand())));
		SwingUtilities.invokeLater(delete::doClick);
		await("one key listed", () -> table.getRowCount() == 1);
		// The deletion reaches the key manager only after OK, hence the waitFor on its lookup.
		click(dialog, "buttonOK_I18N");
		waitFor("Alice's key deleted", () -> main.keyManager.getKeyByUserId(ALICE) == null);

		// A restart reads the saved keystore; the null user ID is expected to list every kept key,
		// here only Bob's.
		KeyPairInformation[] kept = start(dir).keyManager.getKeysByUserId(null);
		assertEquals(1, kept.length);
		assertEquals(BOB, kept[0].getUserIDs()[0]);
	}

	@Test
	void filesSignedWithATypedPassphraseDecryptToTheSameBytesAfterAWrongOneIsRefused() throws Exception {
		CommonsMain main = start(dir);
		// Alice's passphrase is not saved: the encryption signs with the one typed in the wizard
		main.keyManager.generateKeyPair(1024, ALICE, "RSA", "alice-pw", PgpHelper.getCompressionAlgorithms(), PgpHelper.getHashAlgorithms(),
			PgpHelper.getCipherAlgorithms(), 0);
		// Bob's passphrase is stored, so the decryption dialogs below are confirmed without typing
		// one.
		KeyPairInformation bob = generate(main.keyManager, BOB, "bob-pw");
		File one = Files.write(new File(dir, "one.txt").toPath(), "first file".getBytes(StandardCharsets.UTF_8)).toFile();
		// Bytes such as 0 and 255 make the second file binary, so the round trip is checked on
		// non-text content too.
		File two = Files.write(new File(dir, "two.bin").toPath(), new byte[] {0, 1, 2, (byte) 255}).toFile();

		// With a wrong signing passphrase both files must fail; this run fills the first results
		// tab.
		CryptoResult[] refused = encrypt(main, one, two, "wrong", 1);
		assertEquals(CryptoResult.STATUS_ERROR, refused[0].getStatus());
		assertEquals(CryptoResult.STATUS_ERROR, refused[1].getStatus());
		// The second run fills tab 2 and, as encrypt expects for any run after the first, answers
		// the overwrite question.
		CryptoResult[] encrypted = encrypt(main, one, two, "alice-pw", 2);
		assertEquals(CryptoResult.STATUS_OK, encrypted[0].getStatus());
		assertEquals(CryptoResult.STATUS_OK, encrypted[1].getStatus());

		// The encrypted files are moved into their own folder, so the decrypted one.txt and
		// two.txt land there instead of over the originals they are compared with.
		File sealed = new File(dir, "sealed");
		sealed.mkdir();
		File[] sources = new File[2];
		for (int i = 0; i < 2; i++) {
			sources[i] = new File(sealed, encrypted[i].getTargetFile().getName());
			Files.move(encrypted[i].getTargetFile().toPath(), sources[i].toPath());
		}
		SwingUtilities.invokeLater(() -> item(main, "Decrypt").doClick());
		FileSystemDialog chooser = showing(FileSystemDialog.class);
		// The path field takes several paths, each in double quotes and separated by a space.
		String chosen = "\"" + sources[0] + "\" \"" + sources[1] + "\"";
		SwingUtilities.invokeAndWait(() -> named(chooser, null, FileSystemPanel.class).getPathField().setText(chosen));
		click(chooser, "buttonApprove_I18N");
		PGPDecryptionDialog dialog = showing(PGPDecryptionDialog.class);
		// One decryption dialog serves both files in turn; the await makes sure it shows the
		// current file before Bob's key is chosen and OK pressed.
		for (File source : sources) {
			await("the decryption dialog for " + source, () -> dialog.isShowing() && source.getPath().equals(dialog.getFileField().getText()));
			SwingUtilities.invokeAndWait(() -> dialog.setSelectedKey(bob));
			click(dialog, "buttonOK_I18N");
		}
		// Decryption fills the third tab, after the two encryption runs.
		CryptoResult[] decrypted = results(main, 3);
		assertEquals(CryptoResult.STATUS_OK, decrypted[0].getStatus());
		assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(sealed, "one.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(sealed, "two.bin").toPath()));
	}

	@Test
	void evaluationRequestCarriesTheBuildsProductAndEditionAndShowsTheRefusal() throws Exception {
		// Held in an AtomicReference because the handler writes it on the server's thread while
		// the test reads it here.
		AtomicReference<String> request = new AtomicReference<>();
		HttpServer server = refusingEvaluations(request);
		try {
			CommonsMain main = start(dir);
			SwingUtilities.invokeLater(() -> item(main, "Evaluate").doClick());
			EvaluationDialog dialog = showing(EvaluationDialog.class);
			requestRefused(dialog);
			// The request body must carry the build's ID prefix and application name, and the
			// refused dialog must stay open with no licence data.
			assertTrue(request.get().contains(CommonsCore.getInstance().getBuildProperties().getIdPrefix()));
			assertTrue(request.get().contains(CommonsCore.getInstance().getBuildProperties().getApplication()));
			assertTrue(onEdt(dialog::isShowing));
			assertEquals("Evaluation Dialog", dialog.getTitle());
			assertNull(dialog.getLicenseData());
		} finally {
			// Cleared and stopped even when an assertion fails, so later starts are not pointed at
			// a stopped server.
			System.clearProperty(CommonsMain.EVALUATION_URL);
			server.stop(0);
		}
	}

	@Test
	void registerRefusesAMadeUpKeyKeepsNothingAndItsEvaluateLinkOpensTheEvaluationDialog() throws Exception {
		HttpServer server = refusingEvaluations(new AtomicReference<>());
		try {
			CommonsMain main = start(dir);
			SwingUtilities.invokeLater(() -> item(main, "Register").doClick());
			RegisterDialog dialog = showing(RegisterDialog.class);
			// The register dialog's evaluate link opens an evaluation dialog on top of it.
			click(dialog, "hyperlinkButtonEval_I18N");
			EvaluationDialog evaluation = showing(EvaluationDialog.class);
			requestRefused(evaluation);
			click(evaluation, "buttonCancel_I18N");
			await("the evaluation dialog closed", () -> !evaluation.isShowing());

			// A made-up key is registered and the dialog closed; the licence must still fail
			// validation and no license.key file may appear.
			SwingUtilities.invokeAndWait(() -> named(dialog, "textAreaKey_I18N", JTextComponent.class).setText("MADE-UP-LICENCE-KEY"));
			click(dialog, "buttonRegister_I18N");
			click(dialog, "buttonOK_I18N");
			await("the register dialog closed", () -> !dialog.isShowing());
			assertNotEquals("OK", main.license.validate());
			assertFalse(new File(dir, "license.key").exists());
		} finally {
			System.clearProperty(CommonsMain.EVALUATION_URL);
			server.stop(0);
		}
	}

	/** An evaluation web service on 127.0.0.1, named by the system property the start reads, that keeps each request and refuses it. */
	static HttpServer refusingEvaluations(AtomicReference<String> request) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/evaluate", exchange -> {
			// The body is kept for the caller before the refusal is sent.
			request.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Status 403 with length -1 sends no response body.
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		// Set after start so the URL holds the port actually bound.
		System.setProperty(CommonsMain.EVALUATION_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/evaluate");
		return server;
	}

	/** Sends the evaluation dialog's request for a tester and waits for the refusal in its status bar. */
	static void requestRefused(EvaluationDialog dialog) throws Exception {
		// Both fields are filled first, since the request is sent only when OK is clicked.
		SwingUtilities.invokeAndWait(() -> {
			dialog.getFieldUserName().setText("Tester");
			dialog.getFieldEMail().setText("tester@example.org");
		});
		click(dialog, "buttonOK_I18N");
		String refusal = CommonsCore.getText(EvaluationDialog.class, "NO_LICENSE");
		// The refusal counts once the dialog's status bar shows the localized NO_LICENSE text.
		await("the refusal in the evaluation dialog", () -> refusal.equals(named(dialog, null, StatusBar.class).getMessage()));
	}

	/** Encrypts the files for Bob, signed by Alice with the passphrase typed into the signer page; the results of the task's tab. */
	static CryptoResult[] encrypt(CommonsMain main, File one, File two, String passphrase, int tabs) throws Exception {
		// Queued, so this thread can wait for the wizard with showing.
		SwingUtilities.invokeLater(() -> item(main, "Encrypt").doClick());
		PGPEncryptWizard wizard = showing(PGPEncryptWizard.class);
		SwingUtilities.invokeAndWait(() -> {
			// Both files given as quoted paths; the second Next passes the page after the file
			// page unchanged before Bob is chosen as recipient and Alice as signer.
			wizard.getPageFileSystem().getFileSystemPanel().getPathField().setText("\"" + one + "\" \"" + two + "\"");
			wizard.clickButton(WizardDialog.BUTTON_NEXT);
			wizard.clickButton(WizardDialog.BUTTON_NEXT);
			wizard.getPageRecipients().setSelectedKey(main.keyManager.getKeyByUserId(BOB));
			wizard.clickButton(WizardDialog.BUTTON_NEXT);
			wizard.getPageSigner().setSelectedKey(main.keyManager.getKeyByUserId(ALICE));
			named(wizard.getPageSigner(), "passwordField", ValidatedPasswordField.class).setPassword(passphrase.toCharArray());
		});
		// Queued, because Finish starts the task while the test goes on waiting.
		SwingUtilities.invokeLater(() -> wizard.clickButton(WizardDialog.BUTTON_FINISH));
		// For any run after the first, the test expects an overwrite question and searches every
		// showing window for its Overwrite All button, then clicks it.
		if (tabs > 1)
			click(await("the overwrite question", () -> {
				for (Window window : Window.getWindows())
					if (window.isShowing() && named(window, "BUTTON_OVERWRITE_ALL", AbstractButton.class) != null)
						return window;
				return null;
			}), "BUTTON_OVERWRITE_ALL");
		// The run's results are read from the tab with this run's number.
		return results(main, tabs);
	}

	/**
	 * The results of the tab the task puts into the results window as its tabs-th tab; the task adds
	 * it off the event thread, so the tab counts once its header is recorded.
	 */
	static CryptoResult[] results(CommonsMain main, int tabs) throws Exception {
		// await polls until the lambda returns a non-null array.
		return await("results tab " + tabs, () -> {
			TabbedWindowTab[] all = main.resultsWindow.getAllTabs();
			// The tab counts only when there are exactly tabs tabs and the last slot is filled;
			// for tabs 2, two tabs must exist and the second be non-null.
			JTable table = all.length == tabs && all[tabs - 1] != null ? named(all[tabs - 1].getComponent(), null, JTable.class) : null;
			if (table == null)
				return null;
			CryptoResult[] results = new CryptoResult[table.getModel().getRowCount()];
			for (int i = 0; i < results.length; i++)
				results[i] = (CryptoResult) table.getModel().getValueAt(i, 5);
			return results;
		});
	}

	static KeyPairInformation generate(PgpKeyManager manager, String user, String passphrase) {
		// A 1024-bit RSA pair with the helper's default compression, hash and cipher lists.
		KeyPairInformation key = manager.generateKeyPair(1024, user, "RSA", passphrase, PgpHelper.getCompressionAlgorithms(),
			PgpHelper.getHashAlgorithms(), PgpHelper.getCipherAlgorithms(), 0);
		// The stored passphrase lets later signing or decryption go ahead without typing one.
		manager.storePassphraseForUser(user, passphrase);
		return key;
	}

	static JMenuItem pgpItem(CommonsMain main, String text) {
		// JMenu.getItem returns null for separators, hence the null check in the loop.
		JMenu keys = (JMenu) item(main, "PGP keys");
		for (int i = 0; i < keys.getItemCount(); i++)
			if (keys.getItem(i) != null && text.equals(keys.getItem(i).getText()))
				return keys.getItem(i);
		// null when no item has that text; a caller's doClick would then throw.
		return null;
	}
}
