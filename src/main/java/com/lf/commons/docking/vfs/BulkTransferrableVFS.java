package com.lf.commons.docking.vfs;

import com.lf.commons.ui.GuiUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * Carries the entries dragged from a {@link VFSSessionTab}: the FileObjects as a URI list
 * ({@link GuiUtils#uriListFlavor}), the local files among them as a file list (only when there are
 * some), and their URIs without passwords as text, one a line.
 */
class BulkTransferrableVFS implements Transferable {
	final Vector files;
	final Vector uris;
	final Vector entries;

	BulkTransferrableVFS(Vector files, Vector uris, Vector entries) {
		this.files = files;
		this.uris = uris;
		this.entries = entries;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// The file-list flavor is offered only when local files exist, and isDataFlavorSupported
		// follows this same list.
		if (files.isEmpty())
			return new DataFlavor[] { GuiUtils.uriListFlavor, DataFlavor.stringFlavor };
		return new DataFlavor[] { GuiUtils.uriListFlavor, DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor supported : getTransferDataFlavors())
			if (supported.equals(flavor))
				return true;
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The URI-list flavor returns the entries vector itself, not the uris vector.
		if (flavor.equals(GuiUtils.uriListFlavor))
			return entries;
		if (flavor.equals(DataFlavor.javaFileListFlavor))
			return files;
		StringBuilder text = new StringBuilder();
		// Each URI is followed by a line separator, the last one too; for example, two URIs give
		// "a", separator, "b", separator.
		for (Object uri : uris)
			text.append(uri).append(System.lineSeparator());
		return text.toString();
	}
}
