/*
 * Stand-in for com.lf.vfslib.s3.S3FileSystemConfigBuilder (the maker's VFS library, served by no
 * registry). Only keeps the Amazon S3 options in the FileSystemOptions; no S3 provider exists here.
 */
package com.lf.vfslib.s3;

import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemConfigBuilder;
import org.apache.commons.vfs2.FileSystemOptions;

public class S3FileSystemConfigBuilder extends FileSystemConfigBuilder {
	private static final S3FileSystemConfigBuilder INSTANCE = new S3FileSystemConfigBuilder();

	public static S3FileSystemConfigBuilder getSharedInstance() {
		return INSTANCE;
	}

	public void setAccessKey(FileSystemOptions options, String key) {
		setParam(options, "accessKey", key);
	}

	public String getAccessKey(FileSystemOptions options) {
		return getString(options, "accessKey");
	}

	public void setSecretKey(FileSystemOptions options, String key) {
		setParam(options, "secretKey", key);
	}

	public String getSecretKey(FileSystemOptions options) {
		return getString(options, "secretKey");
	}

	@Override
	protected Class<? extends FileSystem> getConfigClass() {
		return FileSystem.class;
	}
}
