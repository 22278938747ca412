/*
 * Task that connects a VfsPanel to one VFSConnection. construct disables the panel, shows a busy
 * message, clears the navigation combo box and tries to connect, recording in connected whether
 * the connection ended up connected. finished clears the progress display. Only when construct
 * recorded a connection does it enable the panel, lock the login fields and start a thread that
 * checks the current selection against the connection root; otherwise it deactivates the panel
 * again. Both methods reach straight into the panel's package-visible fields.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.vfslib.net.VFSConnection;

import org.apache.commons.vfs2.FileObject;

class ConnectTask extends BackgroundWorker {

  final VfsPanel panel;

  final MemoryMonitorPanel progress;

  final VFSConnection connection;

  private boolean connected = false;

  ConnectTask(final VfsPanel panel,
	      final int priority,
	      final MemoryMonitorPanel progress,
	      final VFSConnection connection) {
    super(priority);
    this.panel = panel;
    this.progress = progress;
    this.connection = connection;
  }

  @Override
  public Object construct() {
    try {
      // Deactivate the panel and enable when the connection has been established
      this.panel.deactivate(false, false);

      if (this.progress != null) {
	this.progress.resetCancel();
	this.progress.getMemoryBar().setIndeterminate(true);

	final String text = CommonsCore.getText(VfsPanel.class, "MSG_READING");
	this.panel.statusReporter.getMessageLabel().setMessageText(text, MessageLabel.gearIcon);
      }

      this.panel.naviComboBox.clear();
      this.panel.eventHandler.setBusy(false);

      // Initiate new connection
      if (this.connection != null && this.connection.isValid(this.panel.connections) == null) {
	try {
	  this.panel.naviComboBox.connect(this.connection, this.connection.getUser(""), this.connection.getPassword(""));

	} catch (final Exception exception) {
	  CommonsCore.logException(exception);
	}
	// Read even after a failed connect, which is only logged, so connected reflects the
	// connection's actual state.
	this.connected = this.connection.isConnected();
      }

    } catch (final Exception exception) {
      CommonsCore.logException(exception);
    }
    return null;
  }

  @Override
  public void finished() {
    try {
      if (this.progress != null) {
	this.progress.getMemoryBar().setIndeterminate(false);
	this.progress.endCancel();
	this.panel.statusReporter.getMessageLabel().setMessageText((String) null);
      }

      // Enable components for a valid connection
      if (this.connected) {
	this.panel.activate();
	this.panel.buttonEdit_I18N.setEnabled(false);
	this.panel.buttonConnect_I18N.setEnabled(false);
	this.panel.buttonDisconnect_I18N.setEnabled(true);
	this.panel.textFieldUser_I18N.setEnabled(false);
	this.panel.textFieldPassword_I18N.setEnabled(false);

	this.panel.eventHandler.reset();

	final VFSConnection connection = this.connection;

	(new Thread(() -> {
	  // Store the current selection
	  final DisplayItem current = (DisplayItem) ConnectTask.this.panel.naviComboBox.getSelectedItem();
	  final FileObject selection = current != null ? (FileObject) current.userObject : null;
	  FileObject	  root = null;
	  final String uri = connection.getURI();
	  try {
	    root = connection.getFileSystemManager().resolveFile(uri, connection);
	  } catch (final Exception | Error exception) {}
	  // If the root cannot be resolved or is already the selected item, the handler is marked
	  // busy; otherwise its reset runs once the selection changes.
	  if (root == null || root.equals(selection)) {
	    ConnectTask.this.panel.eventHandler.setBusy(true);
	  } else {
	    final Runnable cleaner = ConnectTask.this.panel.eventHandler::reset;
	    ConnectTask.this.panel.eventHandler.executeWhenChanged(cleaner);
	  }
	}, "[commons] VFS Panel")).start();
      } else {
	this.panel.deactivate(true, true);
      }

    } catch (final Exception exception) {
      return;
    } finally {
      // Runs on every path, including the silent return from the catch.
      this.panel.connectThread = null;
    }
  }
}
