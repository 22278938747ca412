package com.lf.commons.tasks;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.PGPException;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.docking.crypto.CryptoResultsTab;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A PGP decryptor task, can decrypt & maybe verify at the same time
 */
public class PgpDecryptorTask implements Runnable
{
	/**
	 * Set only by create(). The public constructor leaves it null, and run() then fails at the
	 * first progress call after validation.
	 */
	private BackgroundTask progress         = null;     // the task progress/log
	private StatusBar statusListener        = null;     // the status bar
	/**
	 * Holds CryptoResult items. Status 0 means pending, 1 means decrypted and 3 means failed.
	 * run() and validateInputs() change these statuses in place, and the same Vector is handed to
	 * the results tab.
	 */
	private Vector results                  = null;     // the source results (needed)
	private TabbedWindow window             = null;     // tabbed window, optional
	private ImageIcon successIcon           = null;     // icon for success results
	private ImageIcon warningIcon           = null;     // icon for warning results
	private ImageIcon errorIcon             = null;     // icon for error results
	private ImageIcon infoIcon              = null;     // icon for info results
	private boolean verify                  = false;    // whether or not to do verification as well
	/**
	 * Must be set before run(). validateInputs() stops with INVALID_MANAGER when it is null.
	 */
	private PgpKeyManager keyManager        = null;     // pgp key manager (needed)

	// translations
	@Translations(entries = {
		@TranslationEntry(key = "DECRYPTOR_TITLE", value = "Decryption"),
		@TranslationEntry(key = "DECRYPTOR_VERIFY_TITLE", value = "Decrypt & Verify"),
		@TranslationEntry(key = "DECRYPTOR_DESCRIPTION", value = "Please wait while files are being decrypted"),
		@TranslationEntry(key = "DECRYPTOR_VERIFY_DESCRIPTION", value = "Please wait while files are being decrypted and verified"),
		@TranslationEntry(key = "DECRYPTING_FILE", value = "Decrypting file"),
		@TranslationEntry(key = "DECRYPT_SUCCESS", value = "Files have been successfully decrypted"),
		@TranslationEntry(key = "DECRYPT_FAILED", value = "Error: Files could not be decrypted!"),
		@TranslationEntry(key = "DECRYPTING_VERIFYING_FILE", value = "Decrypting and verifying file"),
		@TranslationEntry(key = "DECRYPT_VERIFY_SUCCESS", value = "Files have been successfully decrypted and verified"),
		@TranslationEntry(key = "DECRYPT_VERIFY_FAILED", value = "Error: Files could not be decrypted and verified!"),
		@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
		@TranslationEntry(key = "CANCELLED", value = "File decryption was cancelled"),
		@TranslationEntry(key = "INVALID_ENCRYPTED_FILES", value = "Encrypted files are invalid"),
		@TranslationEntry(key = "INVALID_DECRYPT_KEYS", value = "Decryption keys are invalid"),
		@TranslationEntry(key = "NO_RESULT_WINDOW", value = "No result window specified"),
		@TranslationEntry(key = "DECRYPT_TITLE", value = "Decrypt"),
		@TranslationEntry(key = "DECRYPT_VERIFY_TITLE", value = "Decrypt & Verify")
	})
	public PgpDecryptorTask()
	{
		// don't register pgp decryptor in design time
		if (Beans.isDesignTime())
			return;

		// register object for translations/configuration
		CommonsCore.registerObject(this, PgpDecryptorTask.class);
	}

	/**
	 * Run the decryptor task
	 */
	public void run()
	{
		// validate inputs
		if (!validateInputs()) return;

		// stream variables
		FileInputStream input   = null;
		// Both streams are shared by every file and by the outer finally. Once a file has been
		// opened, a later failure closes the last streams that were opened.
		FileOutputStream output = null;

		// internal parameter variables
		int failures = 0;                       // number of failures
		// This is the sum of the pending source sizes, with failed results left out.
		long totalBytes = 0;			        // total amount to do
		long processedBytes = 0;			    // amount done so far
		// Lists the targets that have been opened. The outer finally deletes each one, so on
		// cancel or an unexpected error every output from this run is removed, including files
		// that decrypted fine.
		Vector writtenFiles = new Vector(0);	// the files written to so far

		// now run the actual process
		try
		{
			// model items
			String title;

			// first sum up the size of all pending source files
			for (Iterator it = results.iterator(); it.hasNext();)
			{
				// get the result
				CryptoResult result = (CryptoResult)it.next();

				// skip failures
				if (result.getStatus() != CryptoResult.STATUS_UNKNOWN)
					continue;

				// increase source size
				totalBytes += result.getSourceFile().length();
			}

			// now go through the results once more, and now actually process
			for (Iterator it = results.iterator(); it.hasNext();)
			{
				// get the result
				CryptoResult result = (CryptoResult)it.next();

				// skip failures
				if (result.getStatus() != CryptoResult.STATUS_UNKNOWN) // only for pending result
					continue;

				// make sure we have an actual target file
				if (result.getTargetFile() == null)
					continue;

				// here we should do the file decryption
				boolean success = true;         // whether this file succeeded
				// Failures are per file: the file is marked status 3, its target is deleted and
				// the loop goes on. Only InterruptedException escapes and stops the whole run.
				try
				{
					// remember the start date
					Date startDate = new Date();

					// now report on the state
					title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTING_FILE");

					// check if we are doing verification
					if (verify)
						title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTING_VERIFYING_FILE");

					// get the source file
					File source = result.getSourceFile();

					// output the name of the file
					reportProgress(BackgroundTask.RUNNING, title + " " + source.getAbsolutePath());

					// create the streams
					input = new FileInputStream(source);
					// Opening the target truncates any existing file. It is recorded straight
					// after, so cleanup also covers a file that is left half written.
					output = new FileOutputStream(result.getTargetFile());

					// set the output file
					writtenFiles.addElement(result.getTargetFile());

					// get the decryption key
					KeyPairInformation cryptKey = result.getCryptKeys()[0];

					// call the decryptor
					if (keyManager.decryptAndMaybeVerifyStream
						(input, output, cryptKey.getUserIDs()[0], null, verify) == false)
						throw new PGPException("Verification of encrypted data failed!");

					// report how much we did
					processedBytes += source.length();
					progress.setProgressValue(0, totalBytes, processedBytes);

					// make sure we were not cancelled
					if (progress.isCancelled())
						throw new java.lang.InterruptedException();

					// close resources for next
					output.flush();
					// The streams are closed here and again in both finally blocks. The extra
					// closes are wrapped and their errors ignored, so closing twice does no harm.
					output.close();
					input.close();

					// mark as succeeded if still pending
					if (result.getStatus() == CryptoResult.STATUS_UNKNOWN)
					{
						// decrypted successfully
						result.setStatus(CryptoResult.STATUS_OK);
						// Only a pending result is promoted, so a status set elsewhere during
						// decryption is kept.
						result.setComment(
							CommonsCore.getText(CryptoResult.class, "COMMENT_OK"));
					}

					// calculate duration
					Date endDate = new Date();
					// Elapsed time in milliseconds, cast to int. A run that rounds to 0 ms is
					// stored as 1, so a duration of 0 is never recorded for a finished file.
					int milli = (int)(endDate.getTime() - startDate.getTime());
					result.setDuration((milli == 0) ? 1 : milli);
				}
				catch (Exception e)
				{
					// check if this is a cancel (should exit!)
					if (e.getClass().getName().equals("java.lang.InterruptedException"))
						throw e;

					// log the exception
					CommonsCore.logException(e);

					// mark this file as failed
					result.setStatus(CryptoResult.STATUS_ERROR);

					// change the comment
					result.setComment(CommonsCore.getText(CryptoResult.class,
						"COMMENT_DECRYPT_ERROR"));

					// increase failure count
					failures++;

					// failed...
					success = false;
				}
				finally
				{
					// whatever happens (failure, interruption), make sure to close what might still be open
					try { output.flush(); } catch (Exception ignore) {}
					try { output.close(); } catch (Exception ignore) {}
					try { input.close();  } catch (Exception ignore) {}

					// if not successful, we should remove that file
					if (!success)
						try { result.getTargetFile().delete();  } catch (Exception ignore) {}
				}
			}

			// give results
			if (failures == 0)
			{
				// With failures == 0 the run counts as a success even when no result was pending
				// or had a target.
				title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_SUCCESS");
				if (verify)
					title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_VERIFY_SUCCESS");

                // Report type 2 marks success. Type 5 below marks failure or an error, 4 marks a
                // validation or setup error, and 6 marks a cancel.
                reportProgress(BackgroundTask.COMPLETED, title);

                // add to listener
				if (statusListener != null)
					statusListener.showMessage(title, MessageLabel.informationIcon, 5000);
			}
			else
			{
				title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_FAILED");
				if (verify)
					title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_VERIFY_FAILED");

                // This is reached when at least one file failed. The files that succeeded are
                // kept, because writtenFiles is cleared below.
                reportProgress(BackgroundTask.ERROR, title);

                // add to listener
                if (statusListener != null)
					statusListener.showMessage(title, MessageLabel.flashIcon);
			}

			// make sure status is complete
			progress.setProgress(100.0F);

			// clear all files written so far, we should not kill them from now on
			writtenFiles.removeAllElements();

			// create and show the results tab (only when a window is given)
			if (window != null)
			{
				// set information
				ActionDescriptor descriptor = ActionDescriptor.createWithIconOne(
					title, 10000);

				// get the action type
				int operationMode = CryptoResultsTab.MODE_DECRYPT;
				// Action index 3 is plain decryption and 4 is decrypt and verify, passed on to
				// CryptoResultsTab.
				if (verify)
					operationMode = CryptoResultsTab.MODE_DECRYPT_VERIFY;

				// get the title
				String tabTitle = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_TITLE");
				if (verify)
					tabTitle = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPT_VERIFY_TITLE");

				// really create the output tab here
				CryptoResultsTab cryptoResultsTab = new CryptoResultsTab(results,
					tabTitle, progress.getIcon(), descriptor, operationMode,
					successIcon, warningIcon, errorIcon, infoIcon);

				// set help id
				String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_DECRYPTOR_RESULTS_TAB");
				// The help ID is taken from the cache and is applied only when one is present.
				if (helpID != null)
					cryptoResultsTab.setHelpID(helpID);

				// get the tab call name
				String tabCallName = "Commons_PGPDecryptorResultsTab";

				// publish the results tab
				CommonsCore.publishEvent(tabCallName, cryptoResultsTab);

				// notify when the results tab gets removed
				cryptoResultsTab.addTabListener(new ResultsTabListener(PgpDecryptorTask.this));

				// append the results tab as well
				window.addTab(cryptoResultsTab);

				// first make sure the tool is open
				if (DockingManager.isAutomatic(window))
					try
					{
						// A failure to show the window is ignored. The tab has already been added
						// at this point.
						window.getDockingManager().showWindow(window);
					}
					catch (Exception ignore) { }
			}
			else
			{
				// ERROR!
				reportProgress(BackgroundTask.FAILED, CommonsCore.getText(PgpDecryptorTask.class,
					"NO_RESULT_WINDOW"));
			}
		}
		catch (Exception e)
		{
			// check if this is an interrupted result, which means the user cancelled this action
			if (e.getClass().getName().equals("java.lang.InterruptedException"))
				reportProgress(BackgroundTask.CANCELLED, CommonsCore.getText(PgpDecryptorTask.class,
						"CANCELLED"));
			else
			{
				// any other exception is reported and logged
				reportProgress(BackgroundTask.ERROR, CommonsCore.getText(PgpDecryptorTask.class,
					"UNEXPECTED_ERROR"));
				// A cancel is only reported, while any other error is also logged. In both cases
				// the outer finally deletes all files written in this run.
				CommonsCore.logException(e);
			}
		}
		finally
		{
			// whatever happens (failure, interruption), make sure to close what might still be open
			try { output.flush(); } catch (Exception ignore) {}
			// input and output are still null when no file was opened. The NullPointerException
			// that follows is swallowed here.
			try { output.close(); } catch (Exception ignore) {}
			try { input.close();  } catch (Exception ignore) {}

			// for every file written so far, remove the file
			for (Enumeration e = writtenFiles.elements(); e.hasMoreElements();)
				((File)e.nextElement()).delete();

			// clear list
			writtenFiles.removeAllElements();
		}
	}

	/**
	 * Report progress to task, appends a line separator
	 *
	 * @param type the log type to report
	 * @param text the text to report
	 */
	private void reportProgress(int type, String text)
	{
		// Every report is dropped when no progress task is set, for example on an instance that
		// create() did not set up.
		if (progress != null)
			progress.reportStatus(type, text + Utils.LINE_SEPARATOR);

		return;
	}

	/**
	 * report to message
	 *
	 * @param text the text to report, will add line feed
	 */
	private void reportMessage(String text)
	{
		if (progress != null)
			progress.printOutput(text + Utils.LINE_SEPARATOR);

		return;
	}

	/**
	 * A character or line, without line feed
	 *
	 * @param text the text to report, no line feed is added
	 */
	private void reportText(String text)
	{
		if (progress != null)
			progress.printOutput(text);

		return;
	}

	/**
	 * validates the inputs
	 *
	 * @return true if input is validated
	 */
	private boolean validateInputs()
	{
		// check the results
		try
		{
			// check all results
			for (Iterator it = results.iterator(); it.hasNext();)
			{
				// get the result
				CryptoResult result = (CryptoResult)it.next();

				// make sure, the sourcefile is readable
				File sourceFile     = result.getSourceFile();
				// The three checks run in order and each can overwrite the comment. A missing file
				// fails all three, so COMMENT_SOURCE_MISSING is the comment that remains.
				if (!sourceFile.isFile())
				{
					// Status 3 makes run() skip this result. One bad source does not fail the
					// whole task.
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_NO_FILE"));
				}

				if (!sourceFile.canRead())
				{
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_UNREADABLE"));
				}

				if (!sourceFile.exists())
				{
					result.setStatus(CryptoResult.STATUS_ERROR);
					result.setComment(CommonsCore.getText(CryptoResult.class, "COMMENT_SOURCE_MISSING"));
				}
			}
		}
		catch (Exception e)
		{
			// An exception here, such as a null source file or a non-CryptoResult element, rejects
			// the whole batch before any file is written.
			reportProgress(BackgroundTask.FAILED, CommonsCore.getText(PgpDecryptorTask.class,
				"INVALID_ENCRYPTED_FILES"));
			return false;
		}

		// check the keys
		if (keyManager == null)
		{
			// The text is looked up under PgpEncryptorTask's translation keys. INVALID_MANAGER is
			// not among the keys declared here.
			reportProgress(BackgroundTask.FAILED, CommonsCore.getText(PgpEncryptorTask.class,
				"INVALID_MANAGER"));
			return false;
		}

		try
		{
			// check all results
			for (Iterator it = results.iterator(); it.hasNext();)
			{
				// get the result
				CryptoResult result = (CryptoResult)it.next();
				// Keys are checked even for results already marked failed above. Any result with a
				// missing private key ring or passphrase rejects the whole batch.
				KeyPairInformation[] keyInfos = result.getCryptKeys();

				// check private key
				if (keyInfos[0].getRawPrivateKeyRing() == null)
					throw new IllegalArgumentException();

				// Only the first key and its first user ID are used, the same ones run() passes to
				// the decryptor.
				if (keyManager.getPassphraseForUser(
					keyInfos[0].getUserIDs()[0]) == null)
					throw new IllegalArgumentException();
			}
		}
		catch (Exception e)
		{
			CommonsCore.logException(e);

			reportProgress(BackgroundTask.FAILED, CommonsCore.getText(PgpDecryptorTask.class,
				"INVALID_DECRYPT_KEYS"));
			return false;
		}

		// default is true
		return true;
	}

	/**
	 * Create a new pgp decryption task
	 */
	public static BackgroundTask create(Icon icon, String subtitle, StatusBar statusListener,
		Vector results, TabbedWindow window, PgpKeyManager keyManager,
		boolean verify, ImageIcon successIcon, ImageIcon warningIcon, ImageIcon errorIcon,
		ImageIcon infoIcon, boolean autoBackground)
	{
		// create a new job
		int priority = ThreadUtils.recommendedThreadCount();

		// create a new decryptor task
		String title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTOR_TITLE");
		String description = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTOR_DESCRIPTION");
		if (verify)
		{
			title = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTOR_VERIFY_TITLE");
			description = CommonsCore.getText(PgpDecryptorTask.class, "DECRYPTOR_VERIFY_DESCRIPTION");
		}

// Tag for the progress entry. hasStop is false, so the task offers no stop button, although run()
// still checks isCancelled().
String progressTitle = "[commons] PGP Decryptor";

boolean hasProgressBar = true;
boolean hasStop = false;
int placement = -1;
boolean isAutomatic = false;
boolean isActive = true;
boolean isBoth = true;
boolean activateNow = true;

		PgpDecryptorTask decryptor = new PgpDecryptorTask();
		// The task object is built first and wired to the decryptor, so reportProgress can reach
		// it once run() starts.
		decryptor.progress = new BackgroundTask(decryptor, title, description, progressTitle, priority,
			hasProgressBar, hasStop, placement, isAutomatic, icon, isActive, isBoth, activateNow, false, subtitle, autoBackground);
		decryptor.statusListener = statusListener;
		decryptor.results = results;
		decryptor.window = window;
		decryptor.keyManager = keyManager;
		decryptor.verify = verify;
		decryptor.successIcon = successIcon;
		decryptor.warningIcon = warningIcon;
		decryptor.errorIcon = errorIcon;
		decryptor.infoIcon = infoIcon;

		// get name of event to publish this decryption progress bar now to event pool
		String eventName = "Commons_PGPDecryptorTask";

		// also publish this decryptor to external
		CommonsCore.publishEvent(eventName, decryptor.progress);

		// return the task
		return decryptor.progress;
	}
}
