/*
 * Stand-in for com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder (the maker's VFS library, served by no
 * registry). Only keeps the Google Drive options in the FileSystemOptions; no provider exists here.
 */
package com.lf.vfslib.gdrive;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class GDriveFileSystemConfigBuilder extends FileSystemConfigBuilder {
	private static final GDriveFileSystemConfigBuilder INSTANCE = new GDriveFileSystemConfigBuilder();

	public static GDriveFileSystemConfigBuilder getSharedInstance() {
		return INSTANCE;
	}

	public void setAccessToken(FileSystemOptions options, String token) {
		setParam(options, "accessToken", token);
	}

	public String getAccessToken(FileSystemOptions options) {
		return getString(options, "accessToken");
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return FileSystem.class;
	}
}
