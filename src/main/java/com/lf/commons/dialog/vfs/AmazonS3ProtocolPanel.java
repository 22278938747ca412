/*
 * Connection panel for Amazon S3 that adds access key and secret key rows below the common server
 * fields and keeps both values in the connection's FileSystemOptions through the shared
 * S3FileSystemConfigBuilder. setConnection fills these fields from the options after the base
 * class has filled the common ones, and getFileSystemOptions writes them into the options the base
 * class returns.
 */
package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Connection panel for Amazon S3: besides the common fields, the access key and the secret key, kept
 * in the connection's FileSystemOptions.
 */
public class AmazonS3ProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;

	protected JTextField textFieldAccessKey_I18N = new JTextField(20);
	protected JPasswordField textFieldSecretKey_I18N = new JPasswordField(20);

	public AmazonS3ProtocolPanel() {
		textFieldAccessKey_I18N.setName("textFieldAccessKey_I18N");
		textFieldSecretKey_I18N.setName("textFieldSecretKey_I18N");
		addRow("Access key:", textFieldAccessKey_I18N, "labelAccessKey_I18N");
		addRow("Secret key:", textFieldSecretKey_I18N, "labelSecretKey_I18N");
	}

	@Override
	protected int getDefaultPort() {
		// Shown in the port field when the connection stores no positive port.
		return 443;
	}

	@Override
	public void setConnection(VFSConnection connection, VFSConnectionDialog dialog) {
		super.setConnection(connection, dialog);
		FileSystemOptions options = connection.getFileSystemOptions();
		S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
		// Missing options and an unset value both show as an empty field.
		String access = options == null ? null : builder.getAccessKey(options);
		String secret = options == null ? null : builder.getSecretKey(options);
		textFieldAccessKey_I18N.setText(access == null ? "" : access);
		textFieldSecretKey_I18N.setText(secret == null ? "" : secret);
	}

	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		FileSystemOptions options = super.getFileSystemOptions(encoding);
		S3FileSystemConfigBuilder builder = S3FileSystemConfigBuilder.getSharedInstance();
		// The access key is trimmed, while the secret key is stored exactly as typed, spaces
		// included.
		builder.setAccessKey(options, textFieldAccessKey_I18N.getText().trim());
		builder.setSecretKey(options, new String(textFieldSecretKey_I18N.getPassword()));
		return options;
	}
}
