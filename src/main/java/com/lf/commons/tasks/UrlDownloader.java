package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;

import javax.swing.Icon;

/**
 * Runnable that downloads a URL into a target file, reporting progress and deleting the file on
 * failure.
 */
public class UrlDownloader implements Runnable {

	/**
	 * Icon URL for this task
	 */
	public static final URL ICON_URL = UrlDownloader.class.getResource("/com/lf/commons/resource/download_16.png");

	/**
	 * Target url
	 */
	private String sourceUrl = null;

	/**
	 * Listener (UI model)
	 */
	private BackgroundTask listener = null;

	/**
	 * Target file
	 */
	private File targetFile = null;

	@Translations(entries = {
			@TranslationEntry(key = "DOWNLOADING", value = "Downloading %url%"),
			@TranslationEntry(key = "SUCCESSFUL", value = "Download successful"),
			@TranslationEntry(key = "NOT_AVAILABLE", value = "Target URL is not available"),
			@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
			@TranslationEntry(key = "CANCELLED", value = "Download was cancelled"),
			@TranslationEntry(key = "URL_INVALID", value = "Target URL is invalid"),
			@TranslationEntry(key = "DOWNLOAD_TARGET", value = "Downloaded to %target%"),
			})
	public UrlDownloader() {
	}

	/** 
	 * Creates background task to download an URL
	 * @param sourceUrl The URL to be downloaded
	 * @param icon Icon to use to render the task
	 * @param targetFile The target file
	 * @param description The task description (may be null)
	 * @param hidden Specifies if this task should be hidden (true) or not (false)
	 * @return The background task
	 */
	public static BackgroundTask create(String sourceUrl, Icon icon, File targetFile, String description, boolean hidden) {
		int priority = 1;
		// Backslashes are turned into slashes before substitution because a backslash in a
		// replaceAll replacement is an escape character.
		String title = CommonsCore.getText(UrlDownloader.class, "DOWNLOADING").replaceAll("(%url%)", sourceUrl.replaceAll("([\\\\])", "/"));
		String group = "[commons] URL Downloader";
		boolean passive = true;
		boolean autoSwitchToBackground = false;
		int autoCloseDelay = -1;
		boolean useTableModel = false;
		boolean allowBgSwitch = false;
		boolean allowCancel = true;
		boolean allowForceStop = false;
		boolean allowRestart = false;
		// Without an icon, the bundled download icon is used.
		if (icon == null) icon = IconCache.getIcon(ICON_URL.toString());
		UrlDownloader runnable = new UrlDownloader();
		BackgroundTask bgm = new BackgroundTask(runnable, title, title, group, priority, passive, autoSwitchToBackground, autoCloseDelay, useTableModel, icon, allowBgSwitch, allowCancel, allowForceStop, allowRestart, description, hidden);
		runnable.listener = bgm;
		runnable.sourceUrl = sourceUrl;
		runnable.targetFile = targetFile;
		CommonsCore.publishEvent("Commons_URLDownloadTask", bgm);
		return bgm;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (!isUrlValid()) return;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			sendLine(sourceUrl);
			URL url = new URL(sourceUrl);
			// A server that sends no length gives -1, which is passed on to computeProgress as the
			// total.
			long sz = url.openConnection().getContentLength();
			is = url.openStream();
			// Opening the file creates or truncates it before any data arrives.
			fos = new FileOutputStream(targetFile);
			long position = 0;
			byte[] data = new byte[1024];
			int i = 0;
			while ((i = is.read(data)) != -1) {
				fos.write(data, 0, i);
				position += i;
				// Progress is updated after every block of up to 1024 bytes.
				float progress = BackgroundTask.computeProgress(0, sz, position);
				listener.setProgress(progress);
			}
			// Streams are closed here on success; on an exception they are closed in the handler below.
			try {
				is.close();
				fos.close();
			} catch (Exception e2) {
			}
			report(BackgroundTask.COMPLETED, CommonsCore.getText(UrlDownloader.class, "DOWNLOAD_TARGET").replaceAll("(%target%)", Matcher.quoteReplacement(String.valueOf(targetFile).replaceAll("([\\\\])", "/"))));
			report(BackgroundTask.COMPLETED, CommonsCore.getText(UrlDownloader.class, "SUCCESSFUL"));
		} catch (Exception e) {
			String s = e.getClass().getName();
			if (s.equals("java.lang.InterruptedException")) {
				report(BackgroundTask.CANCELLED, CommonsCore.getText(UrlDownloader.class, "CANCELLED"));
			} else if (s.startsWith("java.io.") || s.startsWith("java.net.")) {
				report(BackgroundTask.ERROR, CommonsCore.getText(UrlDownloader.class, "NOT_AVAILABLE"));
			} else {
				report(BackgroundTask.ERROR, CommonsCore.getText(UrlDownloader.class, "UNEXPECTED_ERROR"));
				CommonsCore.logException(e);
			}
			try {
				if (is != null) is.close();
			} catch (Exception e3) {
			}
			try {
				if (fos != null) fos.close();
			} catch (Exception e3) {
			}
			// delete file so that partial download doesn't remain anywhere
			try {
				// The target is deleted on any failure so no partial download remains.
				targetFile.delete();
			} catch (Exception e2) {
			}
		} finally {
			// Progress is forced to 100 on success and failure alike, so the task always appears
			// finished.
			listener.setProgress(100f);
		}
	}

	/**
	 * Reports task status change (optional)
	 * @param status The status code
	 * @param message Information message (optional)
	 */
	private void report(int status, String message) {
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
			new URL(sourceUrl);
			return true;
		} catch (Exception e) {
			report(BackgroundTask.FAILED, CommonsCore.getText(UrlDownloader.class, "URL_INVALID"));
			return false;
		}
	}
}
