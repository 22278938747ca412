package com.lf.commons.dialog.options;

/**
 * Options of the VFS session window: which sessions it opens on start (read through the event value
 * "VFSUnitMode" by VFSSessionWindow), like the file system window's {@link FileSystemWindowUnit}.
 */
public class VFSWindowUnit {
	/** Start without sessions. */
	public static final int MODE_NONE = 1;
	/** Reopen the sessions that were open at the last exit. */
	public static final int MODE_RESTORE = 2;
}
