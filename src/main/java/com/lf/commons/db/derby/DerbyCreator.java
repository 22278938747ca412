/*
 * Creates an embedded Derby database inside a background task and reports progress and outcome
 * through that task. The static factory builds a creator, wraps it in a BackgroundTask with fixed
 * display options, attaches the handler and passes the task to an event. When the task runs, run
 * checks the handler, calls createEmbedded and maps the result or any exception to a task status
 * with a translated message.
 */
package com.lf.commons.db.derby;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.net.URL;

import javax.swing.Icon;

public class DerbyCreator implements Runnable {

	public static final URL ICON_CREATE_DB = DerbyCreator.class.getResource("/com/lf/commons/resource/data_new_16.png"); //$NON-NLS-1$

	private BackgroundTask bgTask = null;

	private DerbyEmbeddedHandler handler = null;

	@Translations(entries = {
			@TranslationEntry(key = "CREATE_DATABASE", value = "Creating Embedded Database"),
			@TranslationEntry(key = "CREATE_PLEASE_WAIT", value = "Please wait while the database is being created..."),
			@TranslationEntry(key = "CREATE_SUCCESS", value = "Database successfully created"),
			@TranslationEntry(key = "CREATE_FAILED", value = "Error: The database could not be created!"),
			@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@TranslationEntry(key = "CANCELLED", value = "Creation was cancelled"),
			@TranslationEntry(key = "INVALID_HANDLER", value = "Handler is invalid") })
	public DerbyCreator() {
		// In a design-time environment the creator is not registered with CommonsCore.
		if (Beans.isDesignTime())
			return;
		CommonsCore.registerObject(this, DerbyCreator.class);
	}

	@Override
	public void run() {
		// When the check fails, checkParams has already reported FAILED, so nothing else runs.
		if (!checkParams())
			return;
		try {
			setStatusAndMessage(BackgroundTask.RUNNING, CommonsCore.getText(DerbyCreator.class, "CREATE_PLEASE_WAIT"));
			boolean res = handler.createEmbedded();
			if (res)
				setStatusAndMessage(BackgroundTask.COMPLETED, CommonsCore.getText(DerbyCreator.class, "CREATE_SUCCESS"));
			else
				setStatusAndMessage(BackgroundTask.ERROR, CommonsCore.getText(DerbyCreator.class, "CREATE_FAILED"));
		} catch (Exception e) {
			// The exact class name is compared, so only InterruptedException itself, not a
			// subclass, is reported as cancellation.
			if (e.getClass().getName().equals("java.lang.InterruptedException"))
				setStatusAndMessage(BackgroundTask.CANCELLED, CommonsCore.getText(DerbyCreator.class, "CANCELLED"));
			else {
				setStatusAndMessage(BackgroundTask.ERROR, CommonsCore.getText(DerbyCreator.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(e);
			}
		}
	}

	/**
	 * A line separator is appended to each message so that successive messages start on new lines;
	 * with no task attached, nothing is reported.
	 */
	private void setStatusAndMessage(int status, String msg) {
		if (bgTask != null)
			bgTask.reportStatus(status, msg + Utils.LINE_SEPARATOR);
	}

	private boolean checkParams() {
		try {
			// An already running embedded database is rejected by throwing into the catch. A null
			// handler or a failing check ends the same way, as FAILED with the INVALID_HANDLER
			// text.
			if (handler.isEmbeddedRunning())
				throw new IllegalArgumentException();
			return true;
		} catch (Exception e) {
			setStatusAndMessage(BackgroundTask.FAILED, CommonsCore.getText(DerbyCreator.class, "INVALID_HANDLER"));
			return false;
		}
	}

	public static BackgroundTask createBackgroundTask(Icon icon, String message, DerbyEmbeddedHandler handler, boolean background) {
		int threadCount = ThreadUtils.recommendedThreadCount();
		String taskGroup = CommonsCore.getText(DerbyCreator.class, "CREATE_DATABASE");
		String taskName = "[commons] Apache Derby Creator";
		boolean showThreadCount = false;
		boolean showElapsedTime = true;
		int statusTimeout = -1;
		boolean cancelable = true;
		boolean onTop = true;
		boolean modal = false;
		boolean showWaitMessage = false;
		boolean resetProgressOnNetChange = false;
		// Without a caller icon, the bundled create-database icon is looked up by its URL string.
		Icon taskIcon = (icon == null) ? IconCache.getIcon(ICON_CREATE_DB.toString()) : icon;

		DerbyCreator creator = new DerbyCreator();
		// The creator itself is the task's runnable, and the translated group text fills two
		// arguments.
		creator.bgTask = new BackgroundTask(creator, taskGroup, taskGroup, taskName, threadCount, showThreadCount, showElapsedTime, statusTimeout, cancelable, taskIcon, onTop, modal,
				showWaitMessage, resetProgressOnNetChange, message, background);
		creator.handler = handler;
		// The return value of this event call is ignored.
		CommonsCore.getEventValue("Commons_CreateJavaDBTask", creator.bgTask);

		return creator.bgTask;
	}

}
