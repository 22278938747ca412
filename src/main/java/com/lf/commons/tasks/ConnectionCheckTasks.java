package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Commons - Tasks for checking connections.
 */
public class ConnectionCheckTasks implements Runnable {
	/**
	 * Dialog.
	 */
	private BackgroundTask dialog = null;

	/**
	 * Connection.
	 */
	private DatabaseConnection connection = null;

	/**
	 * Retry on failure?
	 */
	private boolean retry = false;

	/**
	 * Retry delay in seconds.
	 */
	private int retryDelaySeconds = 5;

	/**
	 * Constructor.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Database Connection Check"),
			@TranslationEntry(key = "DIALOG_SUBTITLE", value = "Please wait for %maxwait% seconds while the connection is being checked"),
			@TranslationEntry(key = "CHECK_MESSAGE", value = "Checking connection %name%, retrying in %penalty% seconds"),
			@TranslationEntry(key = "SUCCESS", value = "Connection successfully established"),
			@TranslationEntry(key = "FAILED", value = "Connection to target database failed"),
			@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@TranslationEntry(key = "CANCELLED", value = "Checking was cancelled"),
			@TranslationEntry(key = "CONNECTION_INVALID", value = "Database connection is invalid"),
			@TranslationEntry(key = "CONNECTION_NOT_AVAILABLE", value = "Database connection is not available") })
	public ConnectionCheckTasks() {
	}

	/**
	 * Perform the connection check.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Check that we can do anything with a passed connection
		if(!isConnectionUsable()) {
			// Nothing needs cleaning up here because no connector exists yet, and the reason has
			// already been reported.
			return;
		}

		// Prepare check
		DatabaseManager dm = null;
		DatabaseConnector connector = null;
		try {
			dm = connection.getDatabaseManager();
			connector = dm.createNewConnector(connection, true);

			// Run checks until connected
			boolean ok = false;
			// Without retry the loop makes a single attempt. With retry it runs until connect
			// returns 0 or the thread is interrupted.
			while(true) {

				// Show user penalty (again and again ...)
				reportMessage(CommonsCore.getDefaultTextWithArgs(ConnectionCheckTasks.class, "CHECK_MESSAGE", new String[] { "(%name%)", "(%penalty%)" }, new String[] { connection.getName(""), String.valueOf(retryDelaySeconds) }));

				// Try to connect
				// connect signals success with 0, and any other value counts as a failed attempt.
				if(connector.connect() != DatabaseConnector.CONNECT_SUCCESS) {

					// Do we want to retry?
					if(retry == false) {
						reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTasks.class, "FAILED"));
						return;
					}

					// Wait for retry
					if(retryDelaySeconds >= 1) {
						// The long factor keeps the millisecond product from overflowing int for
						// large delays.
						Thread.sleep(retryDelaySeconds * 1000L);
					} else {
						// Delays below one second still pause for one second, so interruption is noticed.
						Thread.sleep(1000L);
					}
				} else {
					ok = true;
					break;
				}
			}

			// Report success
			if(ok) {
				reportStatus(BackgroundTask.COMPLETED, CommonsCore.getText(ConnectionCheckTasks.class, "SUCCESS"));
			}
		} catch(Exception e) {
			// This is an exact class-name test, so subclasses of InterruptedException are treated
			// as unexpected errors and logged.
			if(e.getClass().getName().equals("java.lang.InterruptedException")) {
				reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(ConnectionCheckTasks.class, "CANCELLED"));
			} else {
				reportStatus(BackgroundTask.ERROR, CommonsCore.getText(ConnectionCheckTasks.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(e);
			}
		} finally {

			// Remove check connector
			if(dm != null && connector != null) {
				connector.cleanup();
				dm.removeConnector(connector);
			}
		}
	}

	/**
	 * Report task result to class user.
	 * 
	 * @param status Type of message to report.
	 * @param text   Text.
	 */
	private void reportStatus(int status, String text) {
		// Reports are dropped while no dialog is attached.
		if(dialog != null) {
			dialog.reportStatus(status, text + Utils.LINE_SEPARATOR);
		}
	}

	/**
	 * Report message to class user (with additional line separator).
	 * 
	 * @param text Text.
	 */
	private void reportMessage(String text) {
		if(dialog != null) {
			dialog.printOutput(text + Utils.LINE_SEPARATOR);
		}
	}

	/**
	 * Print a text.
	 * 
	 * @param text Text.
	 */
	@SuppressWarnings("unused")
	private void reportText(String text) {
		if(dialog != null) {
			dialog.printOutput(text);
		}
	}

	/**
	 * Check if database connection is usable.
	 * 
	 * @return True or false.
	 */
	private boolean isConnectionUsable() {

		// Valid connection?
		if(connection == null) {
			reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTasks.class, "CONNECTION_INVALID"));
			return false;
		}
		if(!connection.isAvailable()) {
			reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTasks.class, "CONNECTION_NOT_AVAILABLE"));
			return false;
		}

		// Ok
		return true;
	}

	/**
	 * Create background dialog task.
	 * 
	 * @param icon         Dialog icon or null for the default check icon.
	 * @param type         Check type.
	 * @param con          Connection to check.
	 * @param maxWait      Maximum number of seconds to wait until timeout.
	 * @param retry        Should the tool retry if the first connection attempt fails?
	 * @param retryDelay   Delay between retries in seconds.
	 * @param showBackgroundStop Is the task stoppable?
	 * @return Task.
	 */
	public static BackgroundTask createDialog(Icon icon, String type, DatabaseConnection con, int maxWait, boolean retry, int retryDelay, boolean showBackgroundStop) {

		// Create dialog prerequisites
		int idleThreshold = 1;
		String title = CommonsCore.getText(ConnectionCheckTasks.class, "TITLE");
		String parentTitle = "[commons] Database Connection Checker";
		boolean showIcon = true;
		boolean showButtons = true;
		// The dialog's check-back time equals maxWait, the same value shown in the subtitle.
		int checkbackSeconds = maxWait;
		boolean interruptible = true;
		boolean showOutput = true;
		boolean modal = false;
		boolean hasHelp = false;
		boolean showSubtitle = false;
		String subtitle = CommonsCore.getDefaultTextWithArgs(ConnectionCheckTasks.class, "DIALOG_SUBTITLE", new String[] { "(%maxwait%)" }, new String[] { String.valueOf(maxWait) });
		if(icon == null) {
			// A null icon falls back to the shared check icon from the cache.
			icon = (ImageIcon) IconCache.getInstance().request(DatabaseConnectionDialog.ICON_CHECK.toString());
		}

		// Create dialog and task
		ConnectionCheckTasks task = new ConnectionCheckTasks();
		BackgroundTask result = new BackgroundTask(task, title, subtitle, parentTitle, idleThreshold, showIcon, showButtons, checkbackSeconds, interruptible, icon, showOutput, modal, hasHelp, showSubtitle, type, showBackgroundStop);
		// Without this link, reportStatus and reportMessage print nothing.
		task.dialog = result;

		// Set up task
		task.connection = con;
		task.retry = retry;
		task.retryDelaySeconds = retryDelay;

		// Notify
		CommonsCore.publishEvent("Commons_DatabaseConnectionCheckTask", result);

		// Connection, retry flag and delay are all set before the event is published, so anything
		// reacting to it sees a configured task.
		return result;
	}
}
