/*
 * Part of the stand-in for the maker's VFS library (served by no registry): the file provider of its
 * cloud schemes (Dropbox, Google Drive, Amazon S3), whose services can't be had here. Opening a file
 * system asks the service's account end-point on the connection's host (HTTPS, port 443 unless the URI
 * names one) with the connection's credentials and fails with the service's answer, or with the
 * network's error; file operations on these services are not part of this replacement.
 */
package com.lf.vfslib.net;

import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;

public class CloudFileProvider extends AbstractOriginatingFileProvider {
	private final String method;
	private final String path;

	/**
	 * @param method the HTTP method of the service's account end-point
	 * @param path the path of the service's account end-point
	 */
	public CloudFileProvider(String method, String path) {
		this.method = method;
		this.path = path;
		setFileNameParser(new HostFileNameParser(443));
	}

	@Override
	protected FileSystem doCreateFileSystem(FileName rootName, FileSystemOptions options) throws FileSystemException {
		GenericFileName root = (GenericFileName) rootName;
		String scheme = root.getScheme();
		String token = null;
		if (options != null && scheme.equals("dropbox"))
			token = DbxFileSystemConfigBuilder.getSharedInstance().getAccessToken(options);
		else if (options != null && scheme.equals("gdrive"))
			token = GDriveFileSystemConfigBuilder.getSharedInstance().getAccessToken(options);
		else if (options != null)
			token = S3FileSystemConfigBuilder.getSharedInstance().getAccessKey(options);
		String address = "https://" + root.getHostName() + ":" + root.getPort() + path;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address)).timeout(Duration.ofSeconds(30))
				.method(method, HttpRequest.BodyPublishers.noBody());
		if (token != null && !token.isEmpty())
			request.header("Authorization", "Bearer " + token);
		HttpResponse<String> response;
		try {
			response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build().send(request.build(),
					HttpResponse.BodyHandlers.ofString());
		} catch (Exception ex) {
			throw new FileSystemException("The " + scheme + " service at " + address + " could not be reached: " + ex, ex);
		}
		if (response.statusCode() / 100 != 2)
			throw new FileSystemException("The " + scheme + " service at " + address + " answered " + response.statusCode() + ": "
					+ response.body());
		throw new FileSystemException("The " + scheme + " service at " + address
				+ " accepted the account, but its files can't be reached through this replacement");
	}

	@Override
	public Collection<Capability> getCapabilities() {
		return Collections.emptyList();
	}
}
