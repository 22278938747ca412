package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.Icon;

/**
 * Runnable that posts a file's bytes to a URL and can keep the server response.
 */
public class UrlUploader implements Runnable {

	/**
	 * Icon URL for this task
	 */
	public static final URL ICON_URL = UrlUploader.class.getResource("/com/lf/commons/resource/upload_16.png");

	/**
	 * Target url
	 */
	private String targetUrl = null;

	/**
	 * Listener (UI model)
	 */
	private BackgroundTask listener = null;

	/**
	 * Source file to upload
	 */
	private File sourceFile = null;

	/**
	 * tells whether uploader should read server response
	 */
	private boolean readResponse = false;

	/**
	 * contains uploaded file response data
	 */
	private byte[] responseData = null;

	/**
	 * Authenticator used for the upload connection
	 */
	private Authenticator authenticator = null;

	@Translations(entries = {
			@TranslationEntry(key = "UPLOADING", value = "Uploading data..."),
			@TranslationEntry(key = "RECEIVING", value = "Receiving response..."),
			@TranslationEntry(key = "SUCCESSFUL", value = "Upload has been completed"),
			@TranslationEntry(key = "NOT_AVAILABLE", value = "Upload URL is not available"),
			@TranslationEntry(key = "CANCELLED", value = "Upload was cancelled"),
			@TranslationEntry(key = "URL_INVALID", value = "Upload URL is invalid"),
			})
	public UrlUploader() {
	}

	/** 
	 * Creates background task to upload URL
	 * @param targetUrl The target URL to upload to
	 * @param icon Icon to use to render the task
	 * @param sourceFile The source file to upload
	 * @param readResponse Specifies whether uploader should read the server response
	 * @param description The task description (may be null)
	 * @param hidden Specifies if this task should be hidden (true) or not (false)
	 * @param title The task title (if null, translated default text is used)
	 * @param user Authentication user
	 * @param password Authentication password
	 * @return The background task
	 */
	public static BackgroundTask create(String targetUrl, Icon icon, File sourceFile, boolean readResponse, String description, boolean hidden, String title, String user, String password) {
		int priority = 1;
		String _title = title != null ? title : CommonsCore.getText(UrlUploader.class, "UPLOADING");
		String group = "[commons] URL Uploader";
		boolean passive = true;
		boolean autoSwitchToBackground = false;
		int autoCloseDelay = -1;
		boolean useTableModel = true;
		boolean allowBgSwitch = false;
		// Not cancellable; only force stop is allowed.
		boolean allowCancel = false;
		boolean allowForceStop = true;
		boolean allowRestart = false;
		if (icon == null) icon = IconCache.getIcon(ICON_URL.toString());
		UrlUploader runnable = new UrlUploader();
		BackgroundTask bgm = new BackgroundTask(runnable, _title, _title, group, priority, passive, autoSwitchToBackground, autoCloseDelay, useTableModel, icon, allowBgSwitch, allowCancel, allowForceStop, allowRestart, description, hidden);
		runnable.listener = bgm;
		runnable.targetUrl = targetUrl;
		runnable.sourceFile = sourceFile;
		runnable.readResponse = readResponse;
		// Credentials are used only when both user and password are given.
		if (user != null && password != null) {
			runnable.authenticator = new CredentialAuthenticator(user, password);
		}
		CommonsCore.publishEvent("Commons_URLUploadTask", bgm);
		return bgm;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (!isUrlValid()) return;
		FileInputStream fis = null;
		byte[] data = new byte[1024];
		int i = 0;
		int sr = 0;
		try {
			sendLine(CommonsCore.getText(UrlUploader.class, "UPLOADING"));
			URL url = new URL(targetUrl);
			// The declared length is read before streaming, so a file that changes size afterwards
			// sends a mismatched length.
			long sz = sourceFile.length();
			URLConnection uc = url.openConnection();
			// The authenticator applies only to this connection.
			if (authenticator != null && uc instanceof HttpURLConnection) ((HttpURLConnection) uc).setAuthenticator(authenticator);
			// The content type is always declared as zip, whatever the source file holds.
			uc.setRequestProperty("Content-Type", "application/zip");
			uc.setRequestProperty("Content-Length", String.valueOf(sz));
			uc.setUseCaches(false);
			uc.setDoInput(true);
			uc.setDoOutput(true);
			OutputStream os = uc.getOutputStream();
			fis = new FileInputStream(sourceFile);
			while ((sr = fis.read(data)) != -1) {
				os.write(data, 0, sr);
				i += sr;
			}
			os.flush();
			os.close();
			// Getting the input stream sends the request and waits for the response even when it
			// is not read.
			InputStream is = uc.getInputStream();
			if (readResponse) {
				sendLine(CommonsCore.getText(UrlUploader.class, "RECEIVING"));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((i = is.read(data)) != -1) {
					baos.write(data, 0, i);
				}
				is.close();
				baos.flush();
				// responseData remains null unless readResponse was set and the upload succeeded.
				responseData = baos.toByteArray();
				try {
					is.close();
					baos.close();
				} catch (Exception e2) {
				}
			}
			report(BackgroundTask.COMPLETED, CommonsCore.getText(UrlUploader.class, "SUCCESSFUL"));
		} catch (Exception e) {
			// Every failure is logged, unlike the checker and downloader which log only unexpected
			// ones.
			CommonsCore.logException(e);
			if (e.getClass().getName().equals("java.lang.InterruptedException")) {
				report(BackgroundTask.CANCELLED, CommonsCore.getText(UrlUploader.class, "CANCELLED"));
			} else {
				report(BackgroundTask.ERROR, CommonsCore.getText(UrlUploader.class, "NOT_AVAILABLE"));
			}
		} finally {
			try {
				// fis is null if the failure happened before the file was opened; the exception is
				// ignored.
				fis.close();
			} catch (Exception e2) {
			}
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

	/**
	 * Available only after run finishes; null if no response was read.
	 */
	public byte[] getResponseData() {
		return responseData;
	}

	private boolean isUrlValid() {
		try {
			new URL(targetUrl);
			return true;
		} catch (Exception e) {
			report(BackgroundTask.FAILED, CommonsCore.getText(UrlUploader.class, "URL_INVALID"));
			return false;
		}
	}
}
