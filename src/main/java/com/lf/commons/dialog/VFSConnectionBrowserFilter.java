package com.lf.commons.dialog;

/**
 * The entries a {@link VFSConnectionBrowserDialog} offers when new connections are made from a
 * server's folders: everything but hidden entries (names starting with a dot).
 */
public class VFSConnectionBrowserFilter {

	public VFSConnectionBrowserFilter() {
	}

	public boolean accept(BrowserItem item) {
		return !item.getName().startsWith(".");
	}
}
