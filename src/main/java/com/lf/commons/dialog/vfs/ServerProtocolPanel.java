/*
 * Abstract base for the protocol panels of servers reached by host, port, user and password. The
 * constructor lays out six common rows through addRow, and subclass constructors, which run after
 * it, append their own rows below. setConnection copies the connection's values into the fields
 * and keeps the connection that subclasses consult, getConfiguration returns the edited values as
 * Properties under VFSConnection's parameter names, and getFileSystemOptions supplies the options
 * that subclasses extend.
 */
package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.ui.FocusRequester;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Base of the protocol panels for servers reached by host, port, user and password: builds the
 * common fields and moves them to and from the connection's settings. Subclasses add their own rows
 * and options.
 */
abstract class ServerProtocolPanel extends JPanel implements VFSConnectionPanel {
	private static final long serialVersionUID = 1L;

	protected VFSConnection connection;
	protected VFSConnectionDialog dialog;
	/**
	 * Next free grid row; addRow uses and advances it, so rows appear in call order.
	 */
	protected int row = 0;

	protected JTextField textFieldHost_I18N = new JTextField(20);
	protected JTextField textFieldPort_I18N = new JTextField(6);
	protected JTextField textFieldUser_I18N = new JTextField(20);
	protected JPasswordField textFieldPassword_I18N = new JPasswordField(20);
	protected JCheckBox checkBoxSavePassword_I18N = new JCheckBox("Save password");
	protected JTextField textFieldPath_I18N = new JTextField(20);

	ServerProtocolPanel() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addRow("Server:", textFieldHost_I18N, "labelHost_I18N");
		addRow("Port:", textFieldPort_I18N, "labelPort_I18N");
		addRow("User:", textFieldUser_I18N, "labelUser_I18N");
		addRow("Password:", textFieldPassword_I18N, "labelPassword_I18N");
		addRow("", checkBoxSavePassword_I18N, "labelSavePassword");
		addRow("Directory:", textFieldPath_I18N, "labelPath_I18N");
		textFieldHost_I18N.setName("textFieldHost_I18N");
		textFieldPort_I18N.setName("textFieldPort_I18N");
		textFieldUser_I18N.setName("textFieldUser_I18N");
		textFieldPassword_I18N.setName("textFieldPassword_I18N");
		checkBoxSavePassword_I18N.setName("checkBoxSavePassword_I18N");
		textFieldPath_I18N.setName("textFieldPath_I18N");
	}

	/**
	 * Adds a labelled row below the existing ones.
	 */
	protected void addRow(String label, JComponent field, String labelName) {
		JLabel jLabel = new JLabel(label);
		jLabel.setName(labelName);
		// The label sits in column 0 with no stretch, while the field in column 1 takes all extra
		// width (weightx 1) and fills it horizontally; both leave a 5 pixel gap below.
		add(jLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 10), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		row++;
	}

	/**
	 * The port shown when the connection has none.
	 */
	protected abstract int getDefaultPort();

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void setConnection(VFSConnection connection, VFSConnectionDialog dialog) {
		// The connection is stored before the port is set because getDefaultPort in subclasses
		// such as FTPProtocolPanel reads it, e.g. an ftps connection without a port shows 990.
		this.connection = connection;
		this.dialog = dialog;
		textFieldHost_I18N.setText(connection.getServerName(""));
		int port = connection.getServerPort(-1);
		// Zero or negative, including the -1 returned when no port is stored, is replaced by the
		// protocol's default.
		textFieldPort_I18N.setText(String.valueOf(port > 0 ? port : getDefaultPort()));
		textFieldUser_I18N.setText(connection.getUser(""));
		textFieldPassword_I18N.setText(connection.getPassword(""));
		checkBoxSavePassword_I18N.setSelected(connection.getSavePassword(false));
		textFieldPath_I18N.setText(connection.getServerPath(""));
	}

	@Override
	public VFSConnection getConnection() {
		return connection;
	}

	@Override
	public Properties getConfiguration() {
		// Text fields are trimmed but the password is kept as typed; the port is stored as the
		// entered text without a check, so it may not be a number.
		Properties properties = new Properties();
		properties.setProperty(VFSConnection.PARAM_SERVER_NAME, textFieldHost_I18N.getText().trim());
		properties.setProperty(VFSConnection.PARAM_SERVER_PORT, textFieldPort_I18N.getText().trim());
		properties.setProperty(VFSConnection.PARAM_USER_NAME, textFieldUser_I18N.getText().trim());
		properties.setProperty(VFSConnection.PARAM_USER_PWD, new String(textFieldPassword_I18N.getPassword()));
		properties.setProperty(VFSConnection.PARAM_SAVE_PWD, String.valueOf(checkBoxSavePassword_I18N.isSelected()));
		properties.setProperty(VFSConnection.PARAM_SERVER_PATH, textFieldPath_I18N.getText().trim());
		return properties;
	}

	/**
	 * Starts from the connection's options (or the protocol's defaults); subclasses add theirs.
	 */
	@Override
	public FileSystemOptions getFileSystemOptions(String encoding) {
		// Without a connection, or when it has no options, the defaults for its protocol are used,
		// with an empty protocol when there is no connection.
		FileSystemOptions options = connection != null ? connection.getFileSystemOptions() : null;
		if (options == null)
			options = VFSConnection.getDefaultFileSystemOptions(connection != null ? connection.getProtocol("") : "", null);
		return options;
	}

	@Override
	public void setEditable(boolean editable) {
		// Enables or disables every direct child, labels included.
		for (Component component : getComponents())
			component.setEnabled(editable);
	}

	@Override
	public FocusRequester setPasswordFocus() {
		return new FocusRequester(textFieldPassword_I18N);
	}
}
