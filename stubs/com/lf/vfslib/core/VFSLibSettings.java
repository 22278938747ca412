/*
 * Stand-in for com.lf.vfslib.core.VFSLibSettings (the maker's VFS library, served by no registry).
 * Holds the one network file system manager of the program.
 */
package com.lf.vfslib.core;

import com.lf.vfslib.net.VFSFileSystemManager;

public class VFSLibSettings {
	private static VFSFileSystemManager managerNetwork;

	/**
	 * Returns the shared manager for network (and local) files, created on first use.
	 */
	public static synchronized VFSFileSystemManager getManagerNetwork() {
		if (managerNetwork == null)
			managerNetwork = new VFSFileSystemManager();
		return managerNetwork;
	}
}
