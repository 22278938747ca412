/*
 * Stand-in for com.lf.vfslib.net.ClientPool (the maker's VFS library, served by no registry).
 * Keeps the file systems that connections opened, so that they can be released at once; commons-vfs2
 * opens its clients (FTP clients, SSH sessions) again on demand afterwards.
 */
package com.lf.vfslib.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemManager;

public class ClientPool {
	private static final ClientPool INSTANCE = new ClientPool();

	private final List<FileSystem> fileSystems = new ArrayList<>();

	public static ClientPool getSharedInstance() {
		return INSTANCE;
	}

	synchronized void register(FileSystem fileSystem) {
		if (fileSystem != null && !fileSystems.contains(fileSystem))
			fileSystems.add(fileSystem);
	}

	synchronized void unregister(FileSystem fileSystem) {
		fileSystems.remove(fileSystem);
	}

	/**
	 * Closes every pooled file system and its clients, in use or not, so the next access connects anew
	 * with the current settings.
	 */
	public void releaseForced() {
		List<FileSystem> copy;
		synchronized (this) {
			copy = new ArrayList<>(fileSystems);
			fileSystems.clear();
		}
		for (FileSystem fileSystem : copy) {
			try {
				FileSystemManager manager = fileSystem.getFileSystemManager();
				manager.closeFileSystem(fileSystem);
			} catch (Exception ex) {
				// already closed
			}
		}
	}
}
