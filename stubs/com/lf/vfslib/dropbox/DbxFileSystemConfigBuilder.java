/*
 * Stand-in for com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder (the maker's VFS library, served by no
 * registry). Only keeps the Dropbox options in the FileSystemOptions; no Dropbox provider exists here.
 */
package com.lf.vfslib.dropbox;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class DbxFileSystemConfigBuilder extends FileSystemConfigBuilder {
	private static final DbxFileSystemConfigBuilder INSTANCE = new DbxFileSystemConfigBuilder();

	public static DbxFileSystemConfigBuilder getSharedInstance() {
		return INSTANCE;
	}

	public void setAccessToken(FileSystemOptions options, String token) {
		setParam(options, "accessToken", token);
	}

	public String getAccessToken(FileSystemOptions options) {
		return getString(options, "accessToken");
	}

	public void setAccountDisplayName(FileSystemOptions options, String name) {
		setParam(options, "accountDisplayName", name);
	}

	public String getAccountDisplayName(FileSystemOptions options) {
		return getString(options, "accountDisplayName");
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return FileSystem.class;
	}
}
