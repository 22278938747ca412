/*
 * Stand-in for com.lf.vfslib.net.VFSFileSystemManager (the maker's VFS library, served by no registry).
 * A commons-vfs2 StandardFileSystemManager, ready after its constructor, that also keeps the list of
 * named connections and resolves paths through one of them (with its options and credentials).
 */
package com.lf.vfslib.net;

import java.util.Vector;

import com.lf.vfslib.VFSLib;

import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.http4.Http4FileProvider;
import org.apache.commons.vfs2.provider.http4s.Http4sFileProvider;

public class VFSFileSystemManager extends StandardFileSystemManager {
	private Vector connections = new Vector();

	public VFSFileSystemManager() {
		try {
			// the providers list lies beside StandardFileSystemManager, not beside this subclass
			setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
			// commons-vfs2 2.9 deadlocks when a resolve refreshes an SFTP file that another thread is
			// reading (file system lock against file lock), so resolved files are refreshed here,
			// outside that lock, and only for the local schemes (see resolveFile below)
			setCacheStrategy(CacheStrategy.MANUAL);
			init();
			// commons-vfs2's own "http"/"https" providers need the old commons-httpclient 3; take the
			// HttpClient 4 ones for those schemes when they are missing
			if (!hasProvider("http"))
				addProvider("http", new Http4FileProvider());
			if (!hasProvider("https"))
				addProvider("https", new Http4sFileProvider());
			// the cloud schemes: their services can't be reached from this replacement, see CloudFileProvider
			addProvider(VFSLib.getSharedInstance().getSchemeDropbox(), new CloudFileProvider("POST", "/2/users/get_current_account"));
			addProvider(VFSLib.getSharedInstance().getSchemeGoogleDrive(), new CloudFileProvider("GET", "/drive/v3/about?fields=user"));
			addProvider(VFSLib.getSharedInstance().getSchemeAmazonS3(), new CloudFileProvider("GET", "/"));
		} catch (FileSystemException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	/**
	 * Resolves like the standard manager; files of the local schemes are read anew each time they are
	 * resolved, remote files keep what was read until they are refreshed or their file system is closed.
	 */
	@Override
	public FileObject resolveFile(FileObject baseFile, String uri, FileSystemOptions options) throws FileSystemException {
		FileObject file = super.resolveFile(baseFile, uri, options);
		String scheme = file.getName().getScheme();
		if (scheme.equals("file") || scheme.equals("ram") || scheme.equals("tmp"))
			file.refresh();
		return file;
	}

	/**
	 * Returns the live list of connections.
	 */
	public Vector getConnections() {
		return connections;
	}

	public void setConnections(Vector connections) {
		this.connections = connections != null ? connections : new Vector();
	}

	/**
	 * Returns the connection whose root is the nearest ancestor of the URI (same scheme, host and
	 * port; the same user where the URI names one), or <code>null</code>.
	 */
	public VFSConnection getBestConnection(String uri) {
		FileName target;
		try {
			target = resolveURI(uri);
		} catch (Exception ex) {
			return null;
		}
		VFSConnection best = null;
		int bestDepth = -1;
		for (Object element : new Vector(connections)) {
			VFSConnection connection = (VFSConnection) element;
			FileName root;
			try {
				root = resolveURI(connection.getURI());
			} catch (Exception ex) {
				continue;
			}
			if (!VFSUtils.isSameServer(root, target))
				continue;
			if (target instanceof GenericFileName && ((GenericFileName) target).getUserName() != null
					&& !((GenericFileName) target).getUserName().equals(connection.getUser("")))
				continue;
			String rootPath = root.getPath();
			String targetPath = target.getPath();
			if (!(targetPath.equals(rootPath) || rootPath.equals(FileName.ROOT_PATH) || targetPath.startsWith(rootPath + FileName.SEPARATOR)))
				continue;
			if (root.getDepth() > bestDepth) {
				best = connection;
				bestDepth = root.getDepth();
			}
		}
		return best;
	}

	/**
	 * Resolves a URI with the options and credentials of a connection. A path without a scheme is
	 * taken relative to the connection's root (an absolute path from the root of its file system).
	 * Once its file system has been opened, the connection is connected.
	 */
	public FileObject resolveFile(String uri, VFSConnection connection) throws FileSystemException {
		if (connection == null)
			return resolveFile(uri);
		FileSystemOptions options = connection.getResolveOptions();
		FileObject file;
		if (uri == null || VFSUtils.getScheme(uri) == null) {
			FileObject root = resolveFile(connection.getURI(), options);
			file = uri == null || uri.isEmpty() ? root : root.resolveFile(uri);
		} else {
			file = resolveFile(uri, options);
		}
		// the file system stands now: the connection counts as connected until it is closed
		connection.opened(file.getFileSystem());
		return file;
	}
}
