package com.lf.commons.dialog.vfs;

/**
 * Connection panel for every other scheme (HTTP(S), WebDAV, local files...): server, port, user,
 * password and path, no options of its own.
 */
public class GenericProtocolPanel extends ServerProtocolPanel {
	private static final long serialVersionUID = 1L;

	public GenericProtocolPanel() {
	}

	@Override
	protected int getDefaultPort() {
		String protocol = connection != null ? connection.getProtocol("") : "";
		// "https" and "http4s" give 443, any other scheme starting with "http" gives 80, and every
		// other scheme gives -1 (no default).
		return protocol.equals("https") || protocol.equals("http4s") ? 443 : protocol.startsWith("http") ? 80 : -1;
	}

	@Override
	public void setConnection(com.lf.vfslib.net.VFSConnection connection, com.lf.commons.dialog.VFSConnectionDialog dialog) {
		super.setConnection(connection, dialog);
		// The base wrote "-1" into the port field here; clear it so an unknown port shows as
		// empty.
		if (getDefaultPort() < 0 && connection.getServerPort(-1) < 0)
			textFieldPort_I18N.setText("");
	}
}
