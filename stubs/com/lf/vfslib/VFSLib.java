/*
 * Stand-in for com.lf.vfslib.VFSLib (the maker's VFS library, served by no registry).
 * Names the URI schemes of the cloud file systems; their provider (net.CloudFileProvider) only asks
 * the service for the account, since those services can't be reached from this replacement.
 */
package com.lf.vfslib;

public class VFSLib {
	private static final VFSLib INSTANCE = new VFSLib();

	public static VFSLib getSharedInstance() {
		return INSTANCE;
	}

	public String getSchemeDropbox() {
		return "dropbox";
	}

	public String getSchemeGoogleDrive() {
		return "gdrive";
	}

	public String getSchemeAmazonS3() {
		return "s3";
	}
}
