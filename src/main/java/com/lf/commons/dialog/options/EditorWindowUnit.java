package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;

/**
 * Options of the editor window, read from the unit's configuration like those of
 * {@link FileSystemWindowUnit}: the documents opened on start, what happens to unsaved documents when
 * the window closes, and the limits of open files and of a file's length.
 */
public class EditorWindowUnit {
	/** Start without documents. */
	public static final int MODE_INITIAL_NONE = 1;
	/** Reopen the documents that were open at the last exit. */
	public static final int MODE_INITIAL_RESTORE = 2;
	/** Ask whether unsaved documents are saved on close. */
	public static final int MODE_CLOSE_ASK = 1;
	/** Refuse to close while documents are unsaved. */
	public static final int MODE_CLOSE_REJECT = 2;
	/** Save unsaved documents on close. */
	public static final int MODE_CLOSE_SAVE = 3;

	public static int getInitialDocumentsMode(String key, Configuration config, int defaultMode) {
		try {
			if (config.getBoolean(key + ":radioButtonInitialNone.selected", false)) return MODE_INITIAL_NONE;
			if (config.getBoolean(key + ":radioButtonInitialRestore.selected", false)) return MODE_INITIAL_RESTORE;
		} catch (Exception e) {
			// default
		}
		return defaultMode;
	}

	public static int getCloseAction(String key, Configuration config, int defaultMode) {
		try {
			if (config.getBoolean(key + ":radioButtonCloseAsk.selected", false)) return MODE_CLOSE_ASK;
			if (config.getBoolean(key + ":radioButtonCloseReject.selected", false)) return MODE_CLOSE_REJECT;
			if (config.getBoolean(key + ":radioButtonCloseSave.selected", false)) return MODE_CLOSE_SAVE;
		} catch (Exception e) {
			// default
		}
		return defaultMode;
	}

	/**
	 * The most documents open at once; below 1 there is no limit.
	 */
	public static int getMaxFiles(String key, Configuration config, int defaultValue) {
		try {
			return Integer.parseInt(config.getObject(key + ":textFieldMaxFiles.text", String.class, String.valueOf(defaultValue)).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The longest file opened, as a size text such as "5M".
	 */
	public static String getMaxLength(String key, Configuration config, String defaultValue) {
		try {
			String value = config.getObject(key + ":textFieldMaxLength.text", String.class, defaultValue);
			return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
