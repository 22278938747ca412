package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Color;
import java.io.File;
import java.net.URI;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Connection panel for SFTP: server, port, user, password, directory and a private key file, with a
 * URI field kept in step with them both ways (URIFieldUpdater and URIFieldParser).
 */
public class SFTPProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;
	public static final String PARAM_PRIVATE_KEY = "PARAM_PRIVATE_KEY";

	/** Off while the fields are filled by the program, so the listeners don't echo the changes. */
	boolean detectChanges = false;
	JTextField textFieldURI_I18N = new JTextField(30);
	JTextField textFieldPrivateKey_I18N = new JTextField(20);

	public SFTPProtocolPanel() {
		textFieldURI_I18N.setName("textFieldURI_I18N");
		textFieldPrivateKey_I18N.setName("textFieldPrivateKey_I18N");
		addRow("Private key file:", textFieldPrivateKey_I18N, "labelPrivateKey_I18N");
		addRow("URI:", textFieldURI_I18N, "labelURI_I18N");

		URIFieldUpdater uriUpdater = new URIFieldUpdater(this);
		// Only these four fields feed the URI; password and private key never appear in it.
		for (JTextComponent field : new JTextComponent[] { textFieldHost_I18N, textFieldPort_I18N, textFieldUser_I18N, textFieldPath_I18N })
			field.getDocument().addDocumentListener(uriUpdater);
		textFieldURI_I18N.getDocument().addDocumentListener(new URIFieldParser(this));
		textFieldPrivateKey_I18N.getDocument().addDocumentListener(new PrivateKeyFieldChecker(this));
	}

	@Override
	protected int getDefaultPort() {
		return 22;
	}

	@Override
	public void setConnection(VFSConnection connection, VFSConnectionDialog dialog) {
		// Listeners stay quiet while the base fills the fields one by one, so the URI is not
		// rebuilt or reparsed half-way; the finally turns them on even if filling throws.
		detectChanges = false;
		try {
			super.setConnection(connection, dialog);
			// A connection without a stored key shows an empty field.
			textFieldPrivateKey_I18N.setText(connection.getSettings().getProperty(PARAM_PRIVATE_KEY, ""));
			// The URI is built once, after all fields hold their final values.
			updateURIField();
			updatePrivateKeyField();
		} finally {
			detectChanges = true;
		}
	}

	@Override
	public Properties getConfiguration() {
		Properties properties = super.getConfiguration();
		// Saved trimmed under PARAM_PRIVATE_KEY, the key setConnection reads it back from.
		properties.setProperty(PARAM_PRIVATE_KEY, textFieldPrivateKey_I18N.getText().trim());
		return properties;
	}

	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		FileSystemOptions options = super.getFileSystemOptions(encoding);
		SftpFileSystemConfigBuilder builder = SftpFileSystemConfigBuilder.getInstance();
		String key = textFieldPrivateKey_I18N.getText().trim();
		// An empty field passes no identity, so a key left in the stored options is not kept.
		if (key.isEmpty())
			builder.setIdentityProvider(options);
		else
			builder.setIdentityProvider(options, new IdentityInfo(new File(key)));
		if (encoding != null && !encoding.isEmpty())
			builder.setFileNameEncoding(options, encoding);
		return options;
	}

	/**
	 * Writes the URI built from the other fields into the URI field.
	 */
	void updateURIField() {
		// The flag is saved and restored, so both listener calls (flag on) and setConnection calls
		// (flag off) leave it as they found it.
		boolean detect = detectChanges;
		detectChanges = false;
		try {
			String user = textFieldUser_I18N.getText().trim();
			String path = textFieldPath_I18N.getText().trim();
			int port;
			try {
				port = Integer.parseInt(textFieldPort_I18N.getText().trim());
			} catch (NumberFormatException ex) {
				port = -1;
			}
			String uri = new URI("sftp", user.isEmpty() ? null : user, textFieldHost_I18N.getText().trim(), port == 22 ? -1 : port,
					path.isEmpty() || path.startsWith("/") ? (path.isEmpty() ? null : path) : "/" + path, null, null).toString();
			// This fires URIFieldParser, but the flag is off here.
			textFieldURI_I18N.setText(uri);
		} catch (Exception ex) {
			// an unusable field leaves the URI as it is
		} finally {
			detectChanges = detect;
		}
	}

	/**
	 * Fills server, port, user and directory from the URI field.
	 */
	void updateOtherFields() {
		boolean detect = detectChanges;
		detectChanges = false;
		try {
			URI uri = new URI(textFieldURI_I18N.getText().trim());
			// A URI without a host, for instance one still being typed, changes no field.
			if (uri.getHost() == null)
				return;
			textFieldHost_I18N.setText(uri.getHost());
			// A URI without a port puts the default 22 into the port field.
			textFieldPort_I18N.setText(String.valueOf(uri.getPort() > 0 ? uri.getPort() : getDefaultPort()));
			String userInfo = uri.getUserInfo();
			// Only the part before the first ':' is used; a password in the URI is not copied. A
			// URI without user info leaves the user field as it is.
			if (userInfo != null)
				textFieldUser_I18N.setText(userInfo.contains(":") ? userInfo.substring(0, userInfo.indexOf(':')) : userInfo);
			textFieldPath_I18N.setText(uri.getPath() == null ? "" : uri.getPath());
		} catch (Exception ex) {
			// an incomplete URI is left alone while it is typed
		} finally {
			detectChanges = detect;
		}
	}

	/**
	 * Marks the private key field when the file it names does not exist.
	 */
	void updatePrivateKeyField() {
		String key = textFieldPrivateKey_I18N.getText().trim();
		// An empty field is not marked, since no key is a valid choice; a directory counts as
		// missing.
		boolean missing = !key.isEmpty() && !new File(key).isFile();
		// The look-and-feel colour restores the normal foreground once the file exists.
		Color color = UIManager.getColor("TextField.foreground");
		textFieldPrivateKey_I18N.setForeground(missing ? Color.RED : color);
	}
}
