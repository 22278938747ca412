/*
 * Stand-in for com.lf.vfslib.net.VFSConnection (the maker's VFS library, served by no registry).
 * A named connection to a file system: protocol, host, port, user, password, path and the expert values
 * live in its settings (Properties), the protocol options in its commons-vfs2 FileSystemOptions.
 * It builds its URI, opens and closes its file system and checks itself.
 */
package com.lf.vfslib.net;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

public class VFSConnection implements Cloneable {
	public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
	public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
	public static final String VAR_CONNECTION_ALIAS = "VAR_CONNECTION_ALIAS";
	public static final String VAR_PROTOCOL = "VAR_PROTOCOL";
	public static final String PARAM_SERVER_NAME = "PARAM_SERVER_NAME";
	public static final String PARAM_SERVER_PORT = "PARAM_SERVER_PORT";
	public static final String PARAM_SERVER_PATH = "PARAM_SERVER_PATH";
	public static final String PARAM_USER_NAME = "PARAM_USER_NAME";
	public static final String PARAM_USER_PWD = "PARAM_USER_PWD";
	public static final String PARAM_SAVE_PWD = "PARAM_SAVE_PWD";

	private final VFSFileSystemManager manager;
	private Properties settings;
	private FileSystemOptions options;
	private FileSystem fileSystem;

	protected VFSConnection(VFSFileSystemManager manager, Properties settings, FileSystemOptions options) {
		this.manager = manager;
		this.settings = settings != null ? settings : new Properties();
		this.options = options;
	}

	/**
	 * Creates a connection with the default options of the protocol, or <code>null</code> without a protocol.
	 */
	public static VFSConnection createConnection(VFSFileSystemManager manager, String protocol, String id) {
		return createConnection(manager, protocol, id, new Properties(), getDefaultFileSystemOptions(protocol, null));
	}

	public static VFSConnection createConnection(VFSFileSystemManager manager, String protocol, String id, Properties settings,
			FileSystemOptions options) {
		if (protocol == null || protocol.isEmpty() || id == null)
			return null;
		Properties props = settings != null ? settings : new Properties();
		props.setProperty(VAR_CONNECTION_ID, id);
		props.setProperty(VAR_PROTOCOL, protocol);
		return new VFSConnection(manager, props, options != null ? options : getDefaultFileSystemOptions(protocol, null));
	}

	/**
	 * The options a new connection of the protocol starts with: no host-key prompt for SFTP, absolute
	 * paths and passive mode for FTP(S). The second argument is not used.
	 */
	public static FileSystemOptions getDefaultFileSystemOptions(String protocol, Object unused) {
		FileSystemOptions options = new FileSystemOptions();
		if ("sftp".equals(protocol)) {
			SftpFileSystemConfigBuilder builder = SftpFileSystemConfigBuilder.getInstance();
			try {
				builder.setStrictHostKeyChecking(options, "no");
			} catch (FileSystemException ex) {
				// only "yes", "no" and "ask" are refused otherwise
			}
			builder.setUserDirIsRoot(options, false);
		} else if ("ftp".equals(protocol)) {
			FtpFileSystemConfigBuilder.getInstance().setPassiveMode(options, true);
			FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
		} else if ("ftps".equals(protocol)) {
			FtpsFileSystemConfigBuilder.getInstance().setPassiveMode(options, true);
			FtpsFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
		}
		return options;
	}

	/**
	 * Returns an id that none of the connections has.
	 */
	public static String getUniqueConnectionID(Vector connections) {
		while (true) {
			String id = UUID.randomUUID().toString();
			boolean used = false;
			if (connections != null)
				for (Object connection : connections)
					used |= connection instanceof VFSConnection && id.equals(((VFSConnection) connection).getID(null));
			if (!used)
				return id;
		}
	}

	@Override
	public VFSConnection clone() {
		Properties copy = new Properties();
		copy.putAll(settings);
		return new VFSConnection(manager, copy, options != null ? (FileSystemOptions) options.clone() : null);
	}

	// settings

	public Properties getSettings() {
		return settings;
	}

	public boolean hasSettings() {
		return settings != null && !settings.isEmpty();
	}

	public FileSystemOptions getFileSystemOptions() {
		return options;
	}

	public void setFileSystemOptions(FileSystemOptions options) {
		this.options = options;
	}

	public VFSFileSystemManager getFileSystemManager() {
		return manager;
	}

	private String get(String key, String def) {
		return settings.getProperty(key, def);
	}

	private void set(String key, String value) {
		if (value == null)
			settings.remove(key);
		else
			settings.setProperty(key, value);
	}

	private boolean getBoolean(String key, boolean def) {
		String value = settings.getProperty(key);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	private int getInt(String key, int def) {
		try {
			return Integer.parseInt(settings.getProperty(key, "").trim());
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public String getID(String def) {
		return get(VAR_CONNECTION_ID, def);
	}

	public String getName(String def) {
		return get(VAR_CONNECTION_NAME, def);
	}

	public void setName(String name) {
		set(VAR_CONNECTION_NAME, name);
	}

	/**
	 * Returns the alias, or the name when no alias is set.
	 */
	public String getAlias(String def) {
		return get(VAR_CONNECTION_ALIAS, getName(def));
	}

	public void setAlias(String alias) {
		set(VAR_CONNECTION_ALIAS, alias);
	}

	public String getProtocol(String def) {
		return get(VAR_PROTOCOL, def);
	}

	/**
	 * Sets the protocol; a new protocol starts from its default options.
	 */
	public void setProtocol(String protocol) {
		if (protocol != null && !protocol.equals(getProtocol(null)))
			options = getDefaultFileSystemOptions(protocol, null);
		set(VAR_PROTOCOL, protocol);
	}

	public String getServerName(String def) {
		return get(PARAM_SERVER_NAME, def);
	}

	public void setServerName(String serverName) {
		set(PARAM_SERVER_NAME, serverName);
	}

	public int getServerPort(int def) {
		return getInt(PARAM_SERVER_PORT, def);
	}

	public String getServerPath(String def) {
		return get(PARAM_SERVER_PATH, def);
	}

	public void setServerPath(String serverPath) {
		set(PARAM_SERVER_PATH, serverPath);
	}

	public String getUser(String def) {
		return get(PARAM_USER_NAME, def);
	}

	public void setUser(String user) {
		set(PARAM_USER_NAME, user);
	}

	public String getPassword(String def) {
		return get(PARAM_USER_PWD, def);
	}

	public void setPassword(String password) {
		set(PARAM_USER_PWD, password);
	}

	public boolean getSavePassword(boolean def) {
		return getBoolean(PARAM_SAVE_PWD, def);
	}

	public String getEncoding(String def) {
		return get("VAR_EXPERT_ENCODING", def);
	}

	public boolean getDisplayBefore(boolean def) {
		return getBoolean("VAR_EXPERT_DISPLAY_BEFORE", def);
	}

	public boolean getKeepAlive(boolean def) {
		return getBoolean("VAR_EXPERT_KEEP_ALIVE", def);
	}

	public boolean getKeepAlivePing(boolean def) {
		return getBoolean("VAR_EXPERT_KEEP_ALIVE_PING", def);
	}

	public boolean getKeepAliveResolve(boolean def) {
		return getBoolean("VAR_EXPERT_KEEP_ALIVE_RESOLVE", def);
	}

	public int getKeepAliveSeconds(int def) {
		return getInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", def);
	}

	public boolean getMaxWait(boolean def) {
		return getBoolean("VAR_EXPERT_MAX_WAIT", def);
	}

	public int getMaxWaitSeconds(int def) {
		return getInt("VAR_EXPERT_MAX_WAIT_SECONDS", def);
	}

	// URIs

	private boolean isLocal() {
		String protocol = getProtocol("");
		return protocol.equals("file") || protocol.equals("ram") || protocol.equals("tmp") || protocol.equals("res");
	}

	/**
	 * Returns the URI of the connection's root, with the user name but without a password.
	 */
	public String getURI() {
		return getURI(getUser(null), null);
	}

	/**
	 * Returns the URI of the connection's root with the given credentials in it (either may be
	 * <code>null</code>).
	 */
	public String getURI(String user, String password) {
		String protocol = getProtocol("");
		String path = getServerPath("");
		if (protocol.equals("file")) {
			if (path.isEmpty())
				path = System.getProperty("user.home");
			return new File(path).toURI().toASCIIString();
		}
		if (!path.startsWith("/"))
			path = "/" + path;
		try {
			if (isLocal())
				return new URI(protocol, null, "", -1, path, null, null).toASCIIString().replaceFirst(":/+", ":///");
			String userInfo = null;
			if (user != null && !user.isEmpty())
				userInfo = (password != null && !password.isEmpty()) ? user + ":" + password : user;
			return new URI(protocol, userInfo, getServerName(""), getServerPort(-1), path, null, null).toASCIIString();
		} catch (URISyntaxException ex) {
			return protocol + "://" + getServerName("") + path;
		}
	}

	/**
	 * Returns the file name of the connection's root, or of the given path below it.
	 */
	public FileName getURI(String path) {
		try {
			FileName root = manager.resolveURI(getURI());
			return path == null || path.isEmpty() ? root : manager.resolveName(root, path);
		} catch (FileSystemException ex) {
			return null;
		}
	}

	/**
	 * Returns the URI to show: without password.
	 */
	public String getDisplayURI() {
		return getURI();
	}

	public String getURIHost() {
		return getServerName("");
	}

	/**
	 * The options to resolve files of this connection with: its own options plus its credentials and wait time.
	 */
	FileSystemOptions getResolveOptions() {
		FileSystemOptions resolve = options != null ? (FileSystemOptions) options.clone() : new FileSystemOptions();
		String user = getUser(null);
		if (user != null && !user.isEmpty())
			DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(resolve,
					new StaticUserAuthenticator(null, user, getPassword(null)));
		if (getMaxWait(false)) {
			Duration wait = Duration.ofSeconds(getMaxWaitSeconds(30));
			String protocol = getProtocol("");
			if (protocol.equals("sftp"))
				SftpFileSystemConfigBuilder.getInstance().setConnectTimeout(resolve, wait);
			else if (protocol.equals("ftp"))
				FtpFileSystemConfigBuilder.getInstance().setConnectTimeout(resolve, wait);
			else if (protocol.equals("ftps"))
				FtpsFileSystemConfigBuilder.getInstance().setConnectTimeout(resolve, wait);
		}
		return resolve;
	}

	// checks

	/**
	 * Whether the file system manager has a provider for the protocol.
	 */
	public boolean isAvailable() {
		String protocol = getProtocol("");
		return !protocol.isEmpty() && manager != null && manager.hasProvider(protocol);
	}

	public boolean isConnected() {
		return fileSystem != null;
	}

	/**
	 * Whether the host name can be resolved (always for local protocols).
	 */
	public boolean isResolvable() {
		if (isLocal())
			return true;
		try {
			InetAddress.getByName(getServerName(""));
			return !getServerName("").isEmpty();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Checks the connection; returns <code>null</code> when it is valid, else the reason.
	 */
	public String isValid(Vector connections) {
		if (getName("").trim().isEmpty())
			return "The connection has no name.";
		if (connections != null && !checkUniqueName(connections))
			return "The connection name \"" + getName("") + "\" is used more than once.";
		if (getProtocol("").isEmpty())
			return "The connection has no protocol.";
		if (!isLocal() && getServerName("").trim().isEmpty())
			return "The connection has no server name.";
		String port = settings.getProperty(PARAM_SERVER_PORT, "").trim();
		if (!port.isEmpty() && (getServerPort(-1) < 1 || getServerPort(-1) > 65535))
			return "The port " + port + " is not valid.";
		return null;
	}

	/**
	 * Whether no other connection in the list has the same name.
	 */
	public boolean checkUniqueName(Vector connections) {
		String name = getName("");
		for (Object element : connections) {
			if (element == this || !(element instanceof VFSConnection))
				continue;
			VFSConnection other = (VFSConnection) element;
			if (name.equals(other.getName("")) && !getID("").equals(other.getID(null)))
				return false;
		}
		return true;
	}

	// file system

	/**
	 * Opens the file system of the connection and reaches its root. The UI and the name are not used.
	 */
	public FileSystem create(Object ui, Object unused) throws FileSystemException {
		FileObject root = manager.resolveFile(getURI(), this);
		root.exists();
		return fileSystem;
	}

	/**
	 * Notes the file system that resolving through this connection opened.
	 */
	void opened(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
		ClientPool.getSharedInstance().register(fileSystem);
	}

	public FileSystem create(Object ui, String name, Object task) throws FileSystemException {
		return create(ui, name);
	}

	/**
	 * Closes the file system of the connection; the task is not used.
	 */
	public void close(Object task) {
		FileSystem current = fileSystem;
		fileSystem = null;
		if (current != null) {
			ClientPool.getSharedInstance().unregister(current);
			manager.closeFileSystem(current);
		}
	}

	/**
	 * Returns the root folders of the open file system (the connection's root), an empty array before
	 * {@link #create}.
	 */
	public Object getRoots() {
		if (fileSystem == null)
			return new FileObject[0];
		try {
			return new FileObject[] { manager.resolveFile(getURI(), this) };
		} catch (FileSystemException ex) {
			return new FileObject[0];
		}
	}

	@Override
	public String toString() {
		return getName("");
	}
}
