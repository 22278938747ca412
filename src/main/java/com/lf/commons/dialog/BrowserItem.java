package com.lf.commons.dialog;

import com.lf.vfslib.net.VFSUtils;

import org.apache.commons.vfs2.FileObject;

/**
 * An entry (file or folder) shown by a {@link BrowserDialog}.
 */
public class BrowserItem {
	protected final FileObject fileObject;

	public BrowserItem(FileObject fileObject) {
		this.fileObject = fileObject;
	}

	public FileObject getFileObject() {
		return fileObject;
	}

	/**
	 * The base name, or the URI without credentials for a root.
	 */
	public String getName() {
		return VFSUtils.getDisplayBaseName(fileObject, null);
	}

	/**
	 * The text shown in the browser.
	 */
	public String getLabel() {
		// Subclasses may override the label; toString follows it, so views that print items show
		// the label.
		return getName();
	}

	/**
	 * The absolute path inside the file system, folders without a trailing separator.
	 */
	public String getPath() {
		// Taken from the VFS name, so it does not change when the label is overridden.
		return fileObject.getName().getPath();
	}

	public boolean isFolder() {
		return VFSUtils.isDirectory(fileObject, false);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
