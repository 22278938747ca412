/*
 * Connection panel for Google Drive that adds an access token row to the common server fields and
 * keeps the token in the connection's FileSystemOptions through the shared
 * GDriveFileSystemConfigBuilder, read in setConnection and written in getFileSystemOptions.
 */
package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;

import javax.swing.JPasswordField;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Connection panel for Google Drive: besides the common fields, the access token, kept in the
 * connection's FileSystemOptions.
 */
public class GoogleDriveProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;

	protected JPasswordField textFieldToken_I18N = new JPasswordField(20);

	public GoogleDriveProtocolPanel() {
		textFieldToken_I18N.setName("textFieldToken_I18N");
		addRow("Access token:", textFieldToken_I18N, "labelToken_I18N");
	}

	@Override
	protected int getDefaultPort() {
		// Port shown when the connection stores none.
		return 443;
	}

	@Override
	public void setConnection(VFSConnection connection, VFSConnectionDialog dialog) {
		super.setConnection(connection, dialog);
		FileSystemOptions options = connection.getFileSystemOptions();
		// Missing options or no stored token leave the field empty.
		String token = options == null ? null : GDriveFileSystemConfigBuilder.getSharedInstance().getAccessToken(options);
		textFieldToken_I18N.setText(token == null ? "" : token);
	}

	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		FileSystemOptions options = super.getFileSystemOptions(encoding);
		// The token is taken untrimmed from the password field.
		GDriveFileSystemConfigBuilder.getSharedInstance().setAccessToken(options, new String(textFieldToken_I18N.getPassword()));
		return options;
	}
}
