/*
 * Declares what a connection panel exposes: its Swing component, setConnection taking a
 * VFSConnection with its VFSConnectionDialog, getters for the connection, a Properties
 * configuration and FileSystemOptions for a given string, an editable switch, and a password-focus
 * call returning a FocusRequester.
 */
package com.lf.commons.dialog.vfs;

import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.ui.FocusRequester;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.util.Properties;

import org.apache.commons.vfs2.FileSystemOptions;

public abstract interface VFSConnectionPanel {
	public abstract Component getComponent();

	public abstract void setConnection(VFSConnection paramConnection, VFSConnectionDialog paramVFSConnectionDialog);

	public abstract VFSConnection getConnection();

	public abstract Properties getConfiguration();

	public abstract FileSystemOptions getFileSystemOptions(String paramString);

	public abstract void setEditable(boolean paramBoolean);

	public abstract FocusRequester setPasswordFocus();
}
