/*
 * Stand-in for com.lf.vfslib.net.VFSUtils (the maker's VFS library, served by no registry).
 * Static helpers over commons-vfs2 FileObjects: tests that fall back to a default on errors, children
 * and parents, display forms of URIs without or with masked credentials, writing a stream to a file,
 * and comparators. Not final: the project's mail.FileUtils extends it.
 */
package com.lf.vfslib.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.provider.GenericFileName;

public class VFSUtils {

	public VFSUtils() {
	}

	// tests with a default on errors

	public static boolean exists(FileObject fo, boolean def) {
		try {
			return fo.exists();
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Returns whether the file exists, <code>null</code> when that can't be told.
	 */
	public static Boolean exists(FileObject fo) {
		try {
			return fo.exists();
		} catch (Exception ex) {
			return null;
		}
	}

	public static boolean isFile(FileObject fo, boolean def) {
		try {
			return fo.isFile();
		} catch (Exception ex) {
			return def;
		}
	}

	public static boolean isDirectory(FileObject fo, boolean def) {
		try {
			return fo.isFolder();
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Returns whether the file is a folder, <code>null</code> when that can't be told.
	 */
	public static Boolean isDirectory(FileObject fo) {
		try {
			return fo.isFolder();
		} catch (Exception ex) {
			return null;
		}
	}

	// The tests that read a file's attributes take its file system's lock first: commons-vfs2 2.9's SFTP
	// files lock themselves and then the file system to read them, while listing and typing lock the file
	// system and then the file, so the two orders deadlock once a refresh has dropped what was read.

	public static boolean canRead(FileObject fo, boolean def) {
		try {
			synchronized (fo.getFileSystem()) {
				return fo.isReadable();
			}
		} catch (Exception ex) {
			return def;
		}
	}

	public static boolean canWrite(FileObject fo, boolean def) {
		try {
			synchronized (fo.getFileSystem()) {
				return fo.isWriteable();
			}
		} catch (Exception ex) {
			return def;
		}
	}

	public static boolean hasCapability(FileObject fo, Capability capability, boolean def) {
		try {
			return fo.getFileSystem().hasCapability(capability);
		} catch (Exception ex) {
			return def;
		}
	}

	public static long getLength(FileObject fo) throws FileSystemException {
		return fo.getContent().getSize();
	}

	public static long getLength(FileObject fo, long def) {
		try {
			synchronized (fo.getFileSystem()) {
				return fo.isFile() ? fo.getContent().getSize() : def;
			}
		} catch (Exception ex) {
			return def;
		}
	}

	public static long lastModified(FileObject fo) throws FileSystemException {
		return fo.getContent().getLastModifiedTime();
	}

	public static long lastModified(FileObject fo, long def) {
		try {
			synchronized (fo.getFileSystem()) {
				return fo.getContent().getLastModifiedTime();
			}
		} catch (Exception ex) {
			return def;
		}
	}

	public static boolean isExistingFile(FileObject fo) {
		return exists(fo, false) && isFile(fo, false);
	}

	public static boolean available(FileObject fo) {
		return fo != null && exists(fo, false);
	}

	public static boolean isRoot(FileObject fo) {
		return fo != null && fo.getName().getDepth() == 0;
	}

	/**
	 * Whether the first file lies below the second one.
	 */
	public static boolean isChildOf(FileObject child, FileObject parent) {
		return child != null && parent != null && child.getName().isDescendent(parent.getName());
	}

	/**
	 * Whether the first file is a folder above the second one.
	 */
	public static boolean isParentOf(FileObject parent, FileObject child) {
		return isChildOf(child, parent);
	}

	/**
	 * Whether one of the files is, or lies below, the other.
	 */
	public static boolean isOverlapping(FileObject fo1, FileObject fo2) {
		if (fo1 == null || fo2 == null)
			return false;
		return fo1.getName().equals(fo2.getName()) || isChildOf(fo1, fo2) || isChildOf(fo2, fo1);
	}

	public static boolean isOverlapping(VFSURI uri1, VFSURI uri2) {
		if (uri1 == null || uri2 == null)
			return false;
		String a = withoutUserInfo(uri1.toString());
		String b = withoutUserInfo(uri2.toString());
		a = a.endsWith("/") ? a : a + "/";
		b = b.endsWith("/") ? b : b + "/";
		return a.startsWith(b) || b.startsWith(a);
	}

	/**
	 * Whether both files are on the same server (scheme, host and port).
	 */
	public static boolean isSameServer(FileObject fo1, FileObject fo2) {
		return fo1 != null && fo2 != null && isSameServer(fo1.getName(), fo2.getName());
	}

	static boolean isSameServer(FileName name1, FileName name2) {
		if (!name1.getScheme().equals(name2.getScheme()))
			return false;
		if (name1 instanceof GenericFileName && name2 instanceof GenericFileName) {
			GenericFileName g1 = (GenericFileName) name1;
			GenericFileName g2 = (GenericFileName) name2;
			return String.valueOf(g1.getHostName()).equalsIgnoreCase(String.valueOf(g2.getHostName())) && g1.getPort() == g2.getPort();
		}
		return withoutUserInfo(name1.getRootURI()).equals(withoutUserInfo(name2.getRootURI()));
	}

	/**
	 * Whether the size of the content must be known before it is written (uploads over HTTP and the
	 * cloud stores).
	 */
	public static boolean isContentLengthRequired(FileObject fo) {
		String scheme = fo.getName().getScheme().toLowerCase(Locale.ROOT);
		return scheme.startsWith("http") || scheme.startsWith("webdav") || scheme.equals("s3") || scheme.equals("dropbox")
				|| scheme.equals("gdrive");
	}

	// children and parents

	public static FileObject[] getChildren(FileObject fo) throws FileSystemException {
		return fo.getChildren();
	}

	public static FileObject[] getChildren(FileObject fo, FileObject[] def) {
		try {
			return fo.getChildren();
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * Returns the parent folder, <code>null</code> at the root.
	 */
	public static FileObject getParent(FileObject fo) {
		try {
			return fo.getParent();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the folders above the file, the nearest first.
	 */
	public static Vector getParents(FileObject fo) {
		Vector parents = new Vector();
		FileObject parent = getParent(fo);
		while (parent != null) {
			parents.addElement(parent);
			parent = getParent(parent);
		}
		return parents;
	}

	public static Comparator getFileObjectComparator() {
		return (Comparator<FileObject>) (fo1, fo2) -> {
			boolean dir1 = isDirectory(fo1, false);
			boolean dir2 = isDirectory(fo2, false);
			if (dir1 != dir2)
				return dir1 ? -1 : 1;
			int result = fo1.getName().getBaseName().compareToIgnoreCase(fo2.getName().getBaseName());
			return result != 0 ? result : fo1.getName().getURI().compareTo(fo2.getName().getURI());
		};
	}

	/**
	 * Returns the rights as in a listing: d (folder), r, w and x, or - for each one missing.
	 */
	public static String getDRWX(FileObject fo) {
		StringBuilder builder = new StringBuilder(4);
		builder.append(isDirectory(fo, false) ? 'd' : '-');
		builder.append(canRead(fo, false) ? 'r' : '-');
		builder.append(canWrite(fo, false) ? 'w' : '-');
		boolean executable;
		try {
			synchronized (fo.getFileSystem()) {
				executable = fo.isExecutable();
			}
		} catch (Exception ex) {
			executable = false;
		}
		builder.append(executable ? 'x' : '-');
		return builder.toString();
	}

	// display forms

	static String getScheme(String uri) {
		int idx = uri.indexOf(':');
		if (idx < 2)
			return null; // none or a Windows drive letter
		for (int i = 0; i < idx; i++) {
			char c = uri.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.'))
				return null;
		}
		return uri.substring(0, idx);
	}

	/**
	 * Removes the user info (user and password) from a URI.
	 */
	static String withoutUserInfo(String uri) {
		return replaceUserInfo(uri, 0);
	}

	/**
	 * mode 0: no user info; 1: the user only; 2: the user with the password masked.
	 */
	private static String replaceUserInfo(String uri, int mode) {
		int start = uri.indexOf("://");
		if (start < 0)
			return uri;
		start += 3;
		int end = uri.indexOf('/', start);
		if (end < 0)
			end = uri.length();
		int at = uri.lastIndexOf('@', end - 1);
		if (at < start)
			return uri;
		String userInfo = uri.substring(start, at);
		int colon = userInfo.indexOf(':');
		String user = colon >= 0 ? userInfo.substring(0, colon) : userInfo;
		String replacement;
		if (mode == 0)
			replacement = "";
		else if (mode == 1 || colon < 0)
			replacement = user + "@";
		else
			replacement = user + ":***@";
		return uri.substring(0, start) + replacement + uri.substring(at + 1);
	}

	public static String getDisplayURIWithoutCredentials(FileObject fo, VFSConnection connection) {
		return fo == null ? "" : withoutUserInfo(fo.getName().getURI());
	}

	public static String getDisplayURIWithoutCredentials(VFSURI uri, VFSConnection connection) {
		return uri == null ? "" : withoutUserInfo(uri.toString());
	}

	public static String getDisplayURIObfuscated(FileObject fo, VFSConnection connection) {
		return fo == null ? "" : replaceUserInfo(fo.getName().getURI(), 2);
	}

	public static String getDisplayURIUsernameOnly(FileObject fo, VFSConnection connection) {
		return fo == null ? "" : replaceUserInfo(fo.getName().getURI(), 1);
	}

	/**
	 * Returns the name of the file with the user but without the password in its URI.
	 */
	public static FileName getDisplayURI(FileObject fo, VFSConnection connection) {
		try {
			return fo.getFileSystem().getFileSystemManager().resolveURI(replaceUserInfo(fo.getName().getURI(), 1));
		} catch (Exception ex) {
			return fo.getName();
		}
	}

	/**
	 * Returns the path to show: the local path for local files, else the path on the server.
	 */
	public static String getDisplayPath(FileObject fo, VFSConnection connection) {
		if (fo == null)
			return "";
		FileName name = fo.getName();
		if ("file".equals(name.getScheme())) {
			try {
				return Paths.get(new URI(name.getURI())).toString();
			} catch (Exception ex) {
				// fall through
			}
		}
		return name.getPath();
	}

	/**
	 * Returns the base name, or the URI without credentials for a root.
	 */
	public static String getDisplayBaseName(FileObject fo, VFSConnection connection) {
		if (fo == null)
			return "";
		String baseName = fo.getName().getBaseName();
		return baseName.isEmpty() ? getDisplayURIWithoutCredentials(fo, connection) : baseName;
	}

	public static String getCapabilityDescription(Capability capability) {
		String name = capability.name().toLowerCase(Locale.ROOT).replace('_', ' ');
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public static String debugPrint(FileSystemOptions options) {
		return String.valueOf(options);
	}

	// files

	public static FileObject getURL(FileSystemManager manager, String url) throws FileSystemException {
		return manager.resolveFile(url);
	}

	public static VFSConnection findVFSConnection(VFSFileSystemManager manager, String id) {
		if (manager == null || id == null)
			return null;
		for (Object element : manager.getConnections()) {
			VFSConnection connection = (VFSConnection) element;
			if (id.equals(connection.getID(null)))
				return connection;
		}
		return null;
	}

	/**
	 * Returns the file as a local file: itself on the local file system, else (when asked to) a
	 * temporary copy of its content, else <code>null</code>. The last argument is not used.
	 */
	public static File getLocalFile(FileObject fo, boolean copy, Object unused) {
		try {
			if ("file".equals(fo.getName().getScheme()))
				return Paths.get(new URI(fo.getName().getURI())).toFile();
			if (!copy || !fo.isFile())
				return null;
			File temp = File.createTempFile("vfs", "-" + fo.getName().getBaseName());
			temp.deleteOnExit();
			try (InputStream in = fo.getContent().getInputStream()) {
				Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return temp;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Writes the stream to the file (creating it) and closes the stream; returns whether it worked.
	 * The length is the expected number of bytes, a hint only (commons-vfs2 needs none).
	 */
	public static boolean writeFile(FileObject fo, InputStream in, long length) {
		try (InputStream input = in; OutputStream out = fo.getContent().getOutputStream()) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
		} catch (IOException ex) {
			return false;
		} finally {
			try {
				fo.close();
			} catch (FileSystemException ex) {
				// nop
			}
		}
		return true;
	}

	/**
	 * Deletes everything in the folder, keeping the folder.
	 */
	public static void clearDirectory(FileObject fo) {
		try {
			fo.delete(Selectors.EXCLUDE_SELF);
		} catch (FileSystemException ex) {
			// nop
		}
	}

	/**
	 * Deletes the file or folder with its content; returns whether it is gone.
	 */
	public static boolean delete(FileObject fo) {
		try {
			fo.deleteAll();
			return !fo.exists();
		} catch (FileSystemException ex) {
			return false;
		}
	}
}
