/*
 * Stand-in for com.lf.vfslib.net.VFSURI (the maker's VFS library, served by no registry).
 * A small immutable URI value built on java.net.URI; written from the project's callers only.
 */
package com.lf.vfslib.net;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.vfs2.FileType;

/**
 * A URI of a (possibly remote) file; the string form is the URI itself.
 */
public class VFSURI {
	private final String uri;

	public VFSURI(String uri) {
		this.uri = uri == null ? "" : uri;
	}

	/**
	 * Builds the URI from its parts like {@link URI#URI(String, String, String, int, String, String, String)};
	 * the parts are quoted where needed.
	 */
	public VFSURI(String scheme, String userInfo, String host, int port, String path, String query, String fragment) {
		String text;
		try {
			if (path != null && !path.isEmpty() && !path.startsWith("/"))
				path = "/" + path;
			text = new URI(scheme, userInfo, host, port, path, query, fragment).toASCIIString();
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
		this.uri = text;
	}

	private URI parsed() {
		try {
			return new URI(uri);
		} catch (URISyntaxException ex) {
			return null;
		}
	}

	public String getScheme() {
		int idx = uri.indexOf(':');
		return idx > 0 ? uri.substring(0, idx) : null;
	}

	/**
	 * Returns the decoded path of the URI.
	 */
	public String getPath() {
		URI u = parsed();
		if (u != null)
			return u.isOpaque() ? u.getSchemeSpecificPart() : u.getPath();
		String rest = uri;
		int idx = rest.indexOf("://");
		if (idx >= 0) {
			rest = rest.substring(idx + 3);
			int slash = rest.indexOf('/');
			rest = slash >= 0 ? rest.substring(slash) : "/";
		}
		int q = rest.indexOf('?');
		return q >= 0 ? rest.substring(0, q) : rest;
	}

	public String toASCIIString() {
		URI u = parsed();
		return u != null ? u.toASCIIString() : uri;
	}

	/**
	 * Returns the type of the file as far as it is known without going to a server:
	 * local files are looked at, for other schemes <code>null</code> (unknown) is returned.
	 */
	public FileType getFileType() {
		if (!"file".equalsIgnoreCase(getScheme()))
			return null;
		try {
			File file = new File(new URI(uri));
			if (file.isDirectory())
				return FileType.FOLDER;
			if (file.isFile())
				return FileType.FILE;
			return FileType.IMAGINARY;
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public String toString() {
		return uri;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof VFSURI && ((VFSURI) obj).uri.equals(uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
