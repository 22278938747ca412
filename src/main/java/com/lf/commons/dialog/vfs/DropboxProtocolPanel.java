/*
 * Connection panel for Dropbox that adds access token and account name rows below the common
 * server fields, keeping both in the connection's FileSystemOptions through the shared
 * DbxFileSystemConfigBuilder. setConnection fills them after the base class has filled the common
 * fields, and getFileSystemOptions writes them into the options the base class returns.
 */
package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.net.VFSConnection;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Connection panel for Dropbox: besides the common fields, the access token and the account's display
 * name, kept in the connection's FileSystemOptions.
 */
public class DropboxProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;

	protected JPasswordField textFieldToken_I18N = new JPasswordField(20);
	protected JTextField textFieldAccount_I18N = new JTextField(20);

	public DropboxProtocolPanel() {
		textFieldToken_I18N.setName("textFieldToken_I18N");
		textFieldAccount_I18N.setName("textFieldAccount_I18N");
		addRow("Access token:", textFieldToken_I18N, "labelToken_I18N");
		addRow("Account name:", textFieldAccount_I18N, "labelAccount_I18N");
	}

	@Override
	protected int getDefaultPort() {
		// Used for the port field when the connection stores no positive port.
		return 443;
	}

	@Override
	public void setConnection(VFSConnection connection, VFSConnectionDialog dialog) {
		super.setConnection(connection, dialog);
		FileSystemOptions options = connection.getFileSystemOptions();
		DbxFileSystemConfigBuilder builder = DbxFileSystemConfigBuilder.getSharedInstance();
		// Missing options or an unset value each leave the field empty.
		String token = options == null ? null : builder.getAccessToken(options);
		String account = options == null ? null : builder.getAccountDisplayName(options);
		textFieldToken_I18N.setText(token == null ? "" : token);
		textFieldAccount_I18N.setText(account == null ? "" : account);
	}

	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		FileSystemOptions options = super.getFileSystemOptions(encoding);
		DbxFileSystemConfigBuilder builder = DbxFileSystemConfigBuilder.getSharedInstance();
		// The token is taken untrimmed from the password field; only the account name is trimmed.
		builder.setAccessToken(options, new String(textFieldToken_I18N.getPassword()));
		builder.setAccountDisplayName(options, textFieldAccount_I18N.getText().trim());
		return options;
	}
}
