package com.lf.commons.dialog;

import com.lf.vfslib.net.VFSUtils;

import java.util.Arrays;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;

/**
 * A file system as a {@link BrowserDialog} walks it: its root and the children of each entry.
 */
public class BrowseableFileSystem {
	protected final FileSystem fileSystem;

	/**
	 * Protected, so instances come from of() or from subclasses.
	 */
	protected BrowseableFileSystem(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	public static BrowseableFileSystem of(FileSystem fileSystem) {
		return new BrowseableFileSystem(fileSystem);
	}

	public BrowserItem getRoot() throws Exception {
		return new BrowserItem(fileSystem.getRoot());
	}

	/**
	 * The entries of a folder, sorted folders first; none for a file or an unreadable folder.
	 */
	@SuppressWarnings("unchecked")
	public BrowserItem[] getChildren(BrowserItem folder) {
		FileObject[] children = VFSUtils.getChildren(folder.getFileObject(), new FileObject[0]);
		// Sorted before wrapping, so the items keep the comparator's order.
		Arrays.sort(children, VFSUtils.getFileObjectComparator());
		BrowserItem[] items = new BrowserItem[children.length];
		for (int i = 0; i < children.length; i++)
			items[i] = new BrowserItem(children[i]);
		return items;
	}
}
