/*
 * Connection panel for FTP and FTPS that adds a passive mode check box to the common server
 * fields. isSecure tells the two apart by the connection's protocol and so picks the default port
 * and the config builder that reads and writes the passive flag and control encoding.
 */
package com.lf.commons.dialog.vfs;

import javax.swing.JCheckBox;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;

/**
 * Connection panel for FTP and FTPS: server, port, user, password, directory and passive mode; the
 * encoding goes to the control channel.
 */
public class FTPProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;

	protected JCheckBox checkBoxPassive_I18N = new JCheckBox("Passive mode");

	public FTPProtocolPanel() {
		checkBoxPassive_I18N.setName("checkBoxPassive_I18N");
		addRow("", checkBoxPassive_I18N, "labelPassive");
	}

	private boolean isSecure() {
		// False until setConnection has stored a connection, so the default port is 21 before
		// that.
		return connection != null && connection.getProtocol("").equals("ftps");
	}

	@Override
	protected int getDefaultPort() {
		return isSecure() ? 990 : 21;
	}

	@Override
	public void setConnection(com.lf.vfslib.net.VFSConnection connection, com.lf.commons.dialog.VFSConnectionDialog dialog) {
		super.setConnection(connection, dialog);
		FileSystemOptions options = connection.getFileSystemOptions();
		Boolean passive = options == null ? null
				: isSecure() ? FtpsFileSystemConfigBuilder.getInstance().getPassiveMode(options)
						: FtpFileSystemConfigBuilder.getInstance().getPassiveMode(options);
		// Passive mode is on unless the options explicitly store false, including when there are
		// no options at all.
		checkBoxPassive_I18N.setSelected(passive == null || passive);
	}

	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		FileSystemOptions options = super.getFileSystemOptions(encoding);
		// FtpsFileSystemConfigBuilder is a subclass of FtpFileSystemConfigBuilder, so one variable
		// serves both protocols.
		FtpFileSystemConfigBuilder builder = isSecure() ? FtpsFileSystemConfigBuilder.getInstance() : FtpFileSystemConfigBuilder.getInstance();
		builder.setPassiveMode(options, checkBoxPassive_I18N.isSelected());
		// A null or empty encoding leaves the control encoding in the options untouched.
		if (encoding != null && !encoding.isEmpty())
			builder.setControlEncoding(options, encoding);
		return options;
	}
}
