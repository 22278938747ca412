/*
 * Encrypts a list of files on a background task, each with PGP, AES or a ZIP holding both, and
 * shows the outcomes in a results tab. createTask builds the task and its BackgroundTask and fills
 * in every setting. run then calls validate, sums the sizes still to do, and handles each pending
 * CryptoResult in order, recording its status, comment and duration in place. When a signer is
 * set, signFile first tries to rewrite the source as a License before it is encrypted. Progress
 * and cancellation go through the shared BackgroundTask, and afterwards the same results Vector is
 * handed to a CryptoResultsTab.
 */
package com.lf.commons.tasks;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.docking.crypto.CryptoResultsTab;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ByteUtils;
import com.lf.commons.io.FileUtils;
import com.lf.commons.license.License;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.license.SecretProvider;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Implements encryption and (optional) signing of multiple files via PGP.
 */

public class PgpEncryptorTask implements Runnable {

	/**
	 * Shared with the BackgroundTask that createTask builds; used both for status output and for
	 * polling cancellation between files.
	 */
	private BackgroundTask progress = null;
	private StatusBar notifier = null;
	private String recipient = null;
	private String signer = null;
	private PgpKeyManager cryptoManager = null;
	private boolean armored = true;
	/**
	 * Vector of CryptoResult whose status, comment and duration run updates in place before
	 * passing the same Vector to the results tab.
	 */
	private Vector results = null;
	private TabbedWindow resultWindow = null;
	private ImageIcon resultsTabIcon = null;
	private ImageIcon successIcon = null;
	private ImageIcon failureIcon = null;
	private ImageIcon cancelIcon = null;
	/**
	 * Handed to encryptStreamFull for every PGP encryption, in both the PGP and the ZIP branch.
	 */
	private String passphrase = null;
	/**
	 * The secret of its first listed name, taken as ISO-8859-1 bytes, is the AES key in both the
	 * AES and the ZIP branch.
	 */
	private SecretProvider keyProvider = null;

	/**
	 * Creates a new PGP encryptor task.
	 */

	@Translations(entries = { @TranslationEntry(key = "ENCRYPTOR_TITLE", value = "Encryption"), @TranslationEntry(key = "ENCRYPTOR_SIGN_TITLE", value = "Encrypt & Sign"), @TranslationEntry(key = "ENCRYPTOR_DESCRIPTION", value = "Please wait while files are being encrypted"), @TranslationEntry(key = "ENCRYPTOR_SIGN_DESCRIPTION", value = "Please wait while files are being encrypted and signed"), @TranslationEntry(key = "ENCRYPTING_FILE", value = "Encrypting file"), @TranslationEntry(key = "ENCRYPT_SUCCESS", value = "Files have been successfully encrypted"), @TranslationEntry(key = "ENCRYPT_FAILED", value = "Error: Files could not be encrypted!"), @TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"), @TranslationEntry(key = "CANCELLED", value = "File encryption was cancelled"), @TranslationEntry(key = "INVALID_FILES", value = "Target files are invalid"), @TranslationEntry(key = "INVALID_RECIPIENTS", value = "Recipient keys are invalid"), @TranslationEntry(key = "INVALID_MANAGER", value = "Crypto manager is invalid"), @TranslationEntry(key = "INVALID_FORMAT", value = "Target file format is invalid"), @TranslationEntry(key = "INVALID_SIGNER", value = "Signer key is invalid"), @TranslationEntry(key = "NO_RESULT_WINDOW", value = "No result window specified"), @TranslationEntry(key = "ENCRYPT_TITLE", value = "Encrypt"), @TranslationEntry(key = "ENCRYPT_SIGN_TITLE", value = "Encrypt & Sign") })

	public PgpEncryptorTask() {

		// At design time the instance is not registered with CommonsCore.
		if (Beans.isDesignTime()) {
			return;
		}

		CommonsCore.registerObject(this, PgpEncryptorTask.class);
	}

	/**
	 * Runs the task.
	 */

	@Override
	public void run() {

		// validate only returns false for setup problems; unusable source files are marked
		// STATUS_ERROR there and simply skipped by the loops below.
		if (!validate()) {
			return;
		}

		InputStream is = null;
		FileOutputStream os = null;
		int nFailed = 0;
		long nTotalSize = 0;
		long nProcessedSize = 0;
		// Collects every target opened so far; the outer finally deletes them if processing ends
		// early by cancel or exception.
		Vector tempFiles = new Vector(0);

		try {

			// Only results still STATUS_UNKNOWN count toward the total, matching the files the
			// second loop processes. For example, pending sources of 300 and 700 bytes give a
			// total of 1000.
			for (CryptoResult result : (Vector<CryptoResult>) results) {
				if (result.getStatus() != CryptoResult.STATUS_UNKNOWN) {
					continue;
				}

				nTotalSize += result.getSourceFile().length();
			}

			for (CryptoResult result : (Vector<CryptoResult>) results) {
				if (result.getStatus() != CryptoResult.STATUS_UNKNOWN) {
					continue;
				}

				boolean pgp = result.getFormat() == 1;
				boolean aes = result.getFormat() == 2;
				boolean zip = result.getFormat() == 4;

				try {

					Date startTime = new Date();
					// Compared with nFailed after the branches to tell whether this file failed,
					// since the branches only increment the counter.
					int failedBefore = nFailed;
					File src = result.getSourceFile();
					String s = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPTING_FILE") + " " + src.getAbsolutePath();

					if (pgp) {
						s += " (PGP)";
					}
					else
						if (aes) {
							s += " (AES)";
						}
						else
							if (zip) {
								s += " (ZIP)";
							}

					reportStatus(BackgroundTask.RUNNING, s);

					is = signFile(src);

					if (is == null) {
						is = Files.newInputStream(src.toPath());
					}

					// signFile returns a ByteArrayInputStream, which ignores the read limit, so
					// the ZIP branch can reset it after reading it completely.
					is.mark(0);

					os = new FileOutputStream(result.getTargetFile());

					// Recorded before writing, so a partly written target is removed as well if
					// the run is cancelled or aborts.
					tempFiles.addElement(result.getTargetFile());

					if (pgp) {

						if (!cryptoManager.encryptStreamFull(is, os, recipient, armored, signer, passphrase, src.getName(), null)) {
							nFailed ++;
						}
						else {
							nProcessedSize += src.length();
						}
					}
					else if (aes) {
						// The whole source is read into memory, encrypted and written to the
						// target by path, so the stream opened on that target stays empty here.
						byte[] encrypted = PgpHelper.aesEncrypt(FileUtils.readAllBytes(is), keyProvider.getSecret(keyProvider.listNames()[0]).getBytes(StandardCharsets.ISO_8859_1), armored);

						if (!FileUtils.writeBytes(result.getTargetFile().getAbsolutePath(), encrypted)) {
							nFailed ++;
						}
						else {
							nProcessedSize += src.length();
						}
					}
					else if (zip) {
						boolean ok = true;

						try {

							// The ZIP is assembled fully in memory and written to the target only
							// after both entries succeed; if the PGP step fails, nothing reaches
							// the target.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							ZipOutputStream zipos = new ZipOutputStream(baos);

							zipos.setLevel(Deflater.BEST_COMPRESSION);

							ByteArrayOutputStream pgpOut = new ByteArrayOutputStream();
							// The PGP entry below is added even when this returns false; ok then
							// only skips the AES entry and the final write.
							ok = cryptoManager.encryptStreamFull(is, pgpOut, recipient, armored, signer, passphrase, src.getName(), null);
							pgpOut.flush();
							pgpOut.close();

							// Both entries are named after the target file name as cut by
							// truncateAtLastDot, with ".pgp" and ".txt" added.
							String name = FileUtils.truncateAtLastDot(result.getTargetFile().getName());

							zipos.putNextEntry(new ZipEntry(name + ".pgp"));
							zipos.write(pgpOut.toByteArray());
							zipos.closeEntry();

							if (ok) {
								// plain file streams cannot be reset, so they are opened again
								if (is.markSupported()) {
									is.reset();
								}
								else {
									is.close();
									is = Files.newInputStream(src.toPath());
								}

								// The second entry holds the same input AES-encrypted, read again
								// from the start so it does not see the already consumed stream.
								byte[] aesEncrypted = PgpHelper.aesEncrypt(FileUtils.readAllBytes(is), keyProvider.getSecret(keyProvider.listNames()[0]).getBytes(StandardCharsets.ISO_8859_1), armored);

								zipos.putNextEntry(new ZipEntry(name + ".txt"));
								zipos.write(aesEncrypted);
								zipos.closeEntry();

								zipos.flush();
								zipos.close();
								baos.flush();
								baos.close();

								byte[] zipped = baos.toByteArray();
								byte[] encoded = ByteUtils.encode(zipped);
								String linear = new String(encoded, StandardCharsets.ISO_8859_1);
								// The encoded ZIP is broken into lines of 64 characters joined by
								// the platform separator; a 130-character encoding becomes lines
								// of 64, 64 and 2.
								String formatted = StringUtils2.join(StringUtils2.splitByLength(linear, 64), System.getProperty("line.separator"));

								byte[] encodedBytes = formatted.getBytes(StandardCharsets.ISO_8859_1);

								os.write(encodedBytes);
							}
						}
						catch (Exception e) {
							ok = false;
							CommonsCore.logException(e);
						}

						if (!ok) {
							nFailed ++;
						}
						else {
							nProcessedSize += src.length();
						}
					}

					// A file its branch counted as failed is marked failed, any other one done.
					boolean done = nFailed == failedBefore;
					result.setStatus(done ? CryptoResult.STATUS_OK : CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, done ? "COMMENT_OK" : "COMMENT_ENCRYPT_ERROR"));

					// Progress advances only after a whole file finishes; with pending sizes 300
					// and 700, it reports 300 of 1000 after the first file.
					progress.setProgressValue(0, nTotalSize, nProcessedSize);

					// Cancellation is only noticed after a file is fully processed and its status
					// recorded.
					if (progress.isCancelled()) {
						throw new InterruptedException();
					}

					int duration = (int) (new Date().getTime() - startTime.getTime());

					// A file finished within the same millisecond records a duration of 1 instead
					// of 0.
					result.setDuration(duration == 0 ? 1 : duration);
				}
				catch (Exception e) {
					// The exact class name check lets the cancellation signal escape to the outer
					// handler, while every other exception only fails this one file.
					if (e.getClass().getName().equals("java.lang.InterruptedException")) {
						throw e;
					}

					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_ENCRYPT_ERROR"));
					nFailed ++;
				}
				finally {
					// Each step has its own try, so a failed flush still lets both streams close;
					// in the ZIP branch is may be the reopened stream.
					try {
						os.flush();
					}
					catch (Exception e) {}
					try {
						os.close();
					}
					catch (Exception e) {}
					try {
						is.close();
					}
					catch (Exception e) {}
				}
			}

			String s;

			// Success is reported only when no pending file failed; a single failure turns the
			// summary into an error.
			if (nFailed == 0) {
				s = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPT_SUCCESS");
				reportStatus(BackgroundTask.COMPLETED, s);

				if (notifier != null) {
					notifier.showMessage(s, MessageLabel.informationIcon, 5000);
				}
			}
			else {
				s = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPT_FAILED");
				reportStatus(BackgroundTask.ERROR, s);

				if (notifier != null) {
					notifier.showMessage(s, MessageLabel.flashIcon);
				}
			}

			// Reached only when the loop completes without cancellation or an escaping exception.
			progress.setProgress(100.0F);

			// Clearing the list here keeps the finished targets, because the finally below deletes
			// whatever is still listed.
			tempFiles.removeAllElements();

			if (resultWindow != null) {
				ActionDescriptor ad = ActionDescriptor.createWithIconOne(s, 10000);
				int encryptType = CryptoResultsTab.MODE_ENCRYPT;

				// A set signer selects both the signing mode and the signing title for the results
				// tab.
				if (signer != null) {
					encryptType = CryptoResultsTab.MODE_ENCRYPT_SIGN;
				}

				String type = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPT_TITLE");
				if (signer != null) {
					type = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPT_SIGN_TITLE");
				}

				CryptoResultsTab crt = new CryptoResultsTab(results, type, progress.getIcon(), ad, encryptType, resultsTabIcon, successIcon, failureIcon, cancelIcon);

				String helpId = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_ENCRYPTOR_RESULTS_TAB");

				if (helpId != null) {
					crt.setHelpID(helpId);
				}

				String eventKey = "Commons_PGPEncryptorResultsTab";

				// Publishing the results tab restores its table settings and fills its table.
				CommonsCore.publishEvent(eventKey, crt);

				// The listener raises the same event key again when the tab is removed.
				crt.addTabListener(new PgpEncryptorTabListener(this));
				resultWindow.addTab(crt);

				// Failures while showing the window are ignored, since the results are already
				// complete.
				if (DockingManager.isAutomatic(resultWindow)) {
					try {
						resultWindow.getDockingManager().showWindow(resultWindow);
					}
					catch (Exception e) {}
				}
			}
			else {
				// Without a result window the outcome is recorded as FAILED, after the success or
				// error summary above.
				reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "NO_RESULT_WINDOW"));
			}
		}
		catch (Exception e) {
			// Also reached when cancellation escapes the per-file handler; that case is reported
			// as cancelled, and anything else is logged.
			if (e.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(PgpEncryptorTask.class, "CANCELLED"));
			}
			else {
				reportStatus(BackgroundTask.ERROR, CommonsCore.getText(PgpEncryptorTask.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(e);
			}
		}
		finally {
			try {
				os.flush();
			}
			catch (Exception e) {}
			try {
				os.close();
			}
			catch (Exception e) {}
			try {
				is.close();
			}
			catch (Exception e) {}

			// Deletes only targets still listed, meaning those opened before a cancel or an
			// unexpected exception.
			for (File file : (Vector<File>) tempFiles) {
				file.delete();
			}

			tempFiles.removeAllElements();
		}
	}

	// Rewrites the file's signature with the SHA-512 hex digest of the signer's exported key
	private InputStream signFile(File file) {
		// Returning null makes run encrypt the source file unchanged.
		if (signer == null) {
			return null;
		}

		try {
			License license = new License();

			FileInputStream fis = new FileInputStream(file);

			license.read(fis);
			fis.close();

			String digest = null;

			// Scans all keys and uses only the first whose first user ID equals the signer
			// exactly; the break stops at that match.
			for (KeyPairInformation info : cryptoManager.getKeysByUserId(null)) {
				if (!info.getUserIDs()[0].equals(signer)) {
					continue;
				}

				byte[] keys = cryptoManager.exportKeysToBytes(new String[] { PgpHelper.formatKeyId(info.getKeyID()) }, false, false, true);
				MessageDigest sha512 = MessageDigest.getInstance("SHA-512");

				sha512.update(keys);

				// The 64 digest bytes are appended one by one as hex to form the signature text.
				byte[] digestBytes = sha512.digest();
				StringBuilder sb = new StringBuilder();

				for (byte b : digestBytes) {
					sb.append(Utils.toHex(b, false));
				}

				digest = sb.toString();
				break;
			}

			// With no matching key, null sends run back to the raw file.
			if (digest == null) {
				return null;
			}

			license.setSignature(digest);
			license.computeDigest(true);

			// The rewritten license is kept in memory so run receives a stream that supports mark
			// and reset.
			ByteArrayOutputStream tmp = new ByteArrayOutputStream();

			license.write(tmp, "UTF-8");
			tmp.flush();
			tmp.close();

			return new ByteArrayInputStream(tmp.toByteArray());
		}
		catch (Exception e) {
			// A file that cannot be read as a License also yields null, so it is encrypted as it
			// is.
			return null;
		}
	}

	/**
	 * Without a BackgroundTask, status reports are dropped; otherwise a line separator is appended
	 * to the text.
	 */
	private void reportStatus(int status, String text) {

		if (progress != null) {
			progress.reportStatus(status, text + Utils.LINE_SEPARATOR);
		}
	}

	/**
	 * Appends a line separator, unlike showProgress, which prints the text as given.
	 */
	private void reportMessage(String text) {

		if (progress != null) {
			progress.printOutput(text + Utils.LINE_SEPARATOR);
		}
	}

	private void showProgress(String text) {

		if (progress != null) {
			progress.printOutput(text);
		}
	}

	private boolean validate() {

		try {
			// The checks run in order and each overwrites the comment, so a missing file, which
			// fails all three, ends with COMMENT_SOURCE_MISSING.
			for (CryptoResult result : (Vector<CryptoResult>) results) {
				File src = result.getSourceFile();

				if (!src.isFile()) {
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_NO_FILE"));
				}
				if (!src.canRead()) {
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_UNREADABLE"));
				}
				if (!src.exists()) {
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_MISSING"));
				}
			}
		}
		catch (Exception e) {
			// Reached, for example, when results is null or a source file is null, and ends the
			// run before anything is processed.
			reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "INVALID_FILES"));
			return false;
		}

		if (cryptoManager == null) {
			reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "INVALID_MANAGER"));
			return false;
		}

		try {
			// A recipient not known to the manager throws here and is reported the same way as a
			// key without a public ring.
			if (cryptoManager.getKeyByUserId(this.recipient).getRawPublicKeyRing() == null) {
				throw new IllegalArgumentException();
			}
		}
		catch (Exception e) {
			reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "INVALID_RECIPIENTS"));
			return false;
		}

		// Signing requires both a private key ring and a passphrase stored for the signer; either
		// missing stops the run.
		if (this.signer != null) {
			try {
				if (cryptoManager.getKeyByUserId(this.signer).getRawPrivateKeyRing() == null) {
					throw new IllegalArgumentException();
				}
			}
			catch (Exception e) {
				reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "INVALID_SIGNER"));
				return false;
			}

			try {
				if (cryptoManager.getPassphraseForUser(this.signer) == null) {
					throw new IllegalArgumentException();
				}
			}
			catch (Exception e) {
				reportStatus(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class, "INVALID_SIGNER"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Creates a new background task.
	 *
	 * @param icon          Passed icon for the background task.
	 * @param backgroundMsg Text for the background button.
	 * @param notifier      An optional notifier.
	 * @param results       The crypto results to be processed.
	 * @param recipient     User ID of the recipient for encryption.
	 * @param signer        User ID for signing, or null if none.
	 * @param cryptoManager The crypto manager; must have valid secret keys if signing is active.
	 * @param armored       Whether to create armored files.
	 * @param resultWindow  The tabbed window to be used for results.
	 * @param resTabIcon    Icon to be used for results tab.
	 * @param successIcon   Icon for successful results in tab.
	 * @param failureIcon   Icon for failed results in tab.
	 * @param cancelIcon    Icon for cancelled results in tab.
	 * @param passphrase    Passphrase passed to the crypto manager.
	 * @param showDialog    Whether to show dialog.
	 * @param keyProvider   Provides the secret used for AES encryption.
	 * @return A BackgroundTask representing the activity.
	 */

	public static BackgroundTask createTask(Icon icon, String backgroundMsg, StatusBar notifier, Vector results, String recipient, String signer, PgpKeyManager cryptoManager, boolean armored, TabbedWindow resultWindow, ImageIcon resTabIcon, ImageIcon successIcon, ImageIcon failureIcon, ImageIcon cancelIcon, String passphrase, boolean showDialog, SecretProvider keyProvider) {

		int priority = ThreadUtils.recommendedThreadCount();
		String msg1 = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPTOR_TITLE");
		String msg2 = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPTOR_DESCRIPTION");

		if (signer != null) {
			msg1 = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPTOR_SIGN_TITLE");
			msg2 = CommonsCore.getText(PgpEncryptorTask.class, "ENCRYPTOR_SIGN_DESCRIPTION");
		}

		String name = "[commons] PGP Encryptor";
		boolean showProgress = true;
		boolean showBackground = false;
		int autoCloseDelay = -1;
		boolean modalBackground = false;
		boolean closable = true;
		boolean autoClose = true;
		boolean hasCancel = true;
		boolean hasStop = false;

		// The constructor registers the instance with CommonsCore unless running at design time.
		PgpEncryptorTask service = new PgpEncryptorTask();
		BackgroundTask progress = new BackgroundTask(service, msg1, msg2, name, priority, showProgress, showBackground, autoCloseDelay, modalBackground, icon, closable, autoClose, hasCancel, hasStop, backgroundMsg, showDialog);

		// Every field run depends on is set here, after the BackgroundTask is built but before it
		// is returned.
		service.progress = progress;
		service.notifier = notifier;
		service.results = results;
		service.recipient = recipient;
		service.signer = signer;
		service.cryptoManager = cryptoManager;
		service.armored = armored;
		service.resultWindow = resultWindow;
		service.resultsTabIcon = resTabIcon;
		service.successIcon = successIcon;
		service.failureIcon = failureIcon;
		service.cancelIcon = cancelIcon;
		service.passphrase = passphrase;
		service.keyProvider = keyProvider;

		String eventKey = "Commons_PGPEncryptorTask";

		CommonsCore.getEventValue(eventKey, progress);

		return progress;
	}
}
