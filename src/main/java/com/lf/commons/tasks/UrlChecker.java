package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.Utils;

import java.net.URL;

import javax.swing.Icon;

/**
 * Runnable that checks a URL's availability and reports the result to its BackgroundTask.
 */
public class UrlChecker implements Runnable {

	/**
	 * Target url
	 */
	private String url = null;

	/**
	 * Listener (UI model)
	 */
	private BackgroundTask listener = null;

	@Translations(entries = {
			@TranslationEntry(key = "CHECKING", value = "Checking URL"),
			@TranslationEntry(key = "AVAILABLE", value = "Target URL is available"),
			@TranslationEntry(key = "NOT_AVAILABLE", value = "Target URL is not available"),
			@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@TranslationEntry(key = "CANCELLED", value = "Checking was cancelled"),
			@TranslationEntry(key = "URL_INVALID", value = "Target URL is invalid"),
			})
	public UrlChecker() {
	}

	/** 
	 * Creates background task to check the URL
	 * @param url The URL to be checked
	 * @param icon Icon to use to render the task
	 * @param description The task description (may be null)
	 * @param hidden Specifies if this task should be hidden (true) or not (false)
	 * @param title The task title (if null, translated default text is used) 
	 * @param label The task label (if null, translated default text is used) 
	 * @return The background task
	 */
	public static BackgroundTask create(String url, Icon icon, String description, boolean hidden, String title, String label) {
		int priority = 1;
		// Title and label both default to the same translated text.
		String _title = title != null ? title : CommonsCore.getText(UrlChecker.class, "CHECKING");
		String _label = label != null ? label : CommonsCore.getText(UrlChecker.class, "CHECKING");
		String group = "[commons] URL Checker";
		boolean passive = true;
		boolean autoSwitchToBackground = true;
		int autoCloseDelay = 10;
		boolean useTableModel = true;
		boolean allowBgSwitch = true;
		boolean allowCancel = true;
		boolean allowForceStop = false;
		boolean allowRestart = false;
		UrlChecker runnable = new UrlChecker();
		// Task is cancellable but cannot be force-stopped or restarted, and closes after a delay
		// of 10.
		BackgroundTask bgm = new BackgroundTask(runnable, _title, _label, group, priority, passive, autoSwitchToBackground, autoCloseDelay, useTableModel, icon, allowBgSwitch, allowCancel, allowForceStop, allowRestart, description, hidden);
		// Fields are set after the task is built, so they must be assigned before the task runs.
		runnable.listener = bgm;
		runnable.url = url;
		CommonsCore.publishEvent("Commons_URLCheckTask", bgm);
		return bgm;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// An unparseable URL is reported as status 4 and nothing is sent.
		if (!isUrlValid()) return;
		int timeout = 10;
		try {
			sendLine(url);
			FileUtils.checkUrl(new URL(url), timeout);
			report(BackgroundTask.COMPLETED, CommonsCore.getText(UrlChecker.class, "AVAILABLE"));
		} catch (Exception e) {
			String s = e.getClass().getName();
			// Classes are compared by name, so subclasses of InterruptedException fall into the
			// unexpected branch.
			if (s.equals("java.lang.InterruptedException")) {
				report(BackgroundTask.CANCELLED, CommonsCore.getText(UrlChecker.class, "CANCELLED"));
			} else if (s.startsWith("java.io.") || s.startsWith("java.net.")) {
				report(BackgroundTask.ERROR, CommonsCore.getText(UrlChecker.class, "NOT_AVAILABLE"));
			} else {
				report(BackgroundTask.ERROR, CommonsCore.getText(UrlChecker.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(e);
			}
		}
	}

	/**
	 * Reports task status change (optional)
	 * @param status The status code
	 * @param message Information message (optional)
	 */
	private void report(int status, String message) {
		// A line separator is appended to each status message.
		if (listener != null) listener.reportStatus(status, message + Utils.LINE_SEPARATOR);
	}

	/**
	 * Sends a line of output to the background process output device.
	 * @param message The message sent to output
	 */
	private void sendLine(String message) {
		if (listener != null) listener.printOutput(message + Utils.LINE_SEPARATOR);
	}

	/**
	 * Sends output to the background process output device, without line separator.
	 * @param message The message sent to output
	 */
	@SuppressWarnings("unused")
	private void sendMessage(String message) {
		if (listener != null) listener.printOutput(message);
	}

	private boolean isUrlValid() {
		try {
			new URL(url);
			return true;
		} catch (Exception e) {
			report(BackgroundTask.FAILED, CommonsCore.getText(UrlChecker.class, "URL_INVALID"));
			return false;
		}
	}
}
