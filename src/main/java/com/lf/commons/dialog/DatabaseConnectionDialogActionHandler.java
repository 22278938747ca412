/*
 * Picks the branch by comparing the event source with the dialog's components in a fixed order,
 * and the first match wins. Most branches call saveConfiguration first, so edits in the data panel
 * are written into the current connection before the list, the selection or the driver changes.
 * The handler reads and writes the dialog's state directly: connections, currentConnection,
 * checker and exitButton. A connection check runs on a daemon thread and posts its result back
 * through SwingUtilities.invokeLater.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.ConnectionCheckTasks;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

/**
 * Handles one action of the DatabaseConnectionDialog (buttons, check boxes, the DBMS combo box and
 * the keys bound to the dialog) on the event dispatch thread.
 */
class DatabaseConnectionDialogActionHandler implements Runnable
{
	final DatabaseConnectionDialog dialog;
	final ActionEvent event;

	DatabaseConnectionDialogActionHandler(DatabaseConnectionDialog dialog, ActionEvent event)
	{
		this.dialog = dialog;
		this.event = event;
	}

	@Override
	public void run()
	{
		final DatabaseConnectionDialog d = dialog;
		final Object source = event.getSource();
		// The selection is read before any branch changes the list, so the sort branch can select
		// the same value again afterwards.
		final Object[] selected = d.listConnections_I18N.getSelectedValues();
		final int index = d.listConnections_I18N.getSelectedIndex();

		if (source == d.buttonAdd_I18N) {
			d.addConnection();
		} else if (source == d.buttonRemove_I18N
				|| (source == d.listConnections_I18N && Objects.equals(d.buttonRemove_I18N.getActionCommand(), event.getActionCommand()))) {
			// The Delete key is bound to the list; it removes only what the button may remove
			if (d.buttonRemove_I18N.isEnabled()) {
				d.deleteConnections();
			}
		} else if (source == d.buttonClone_I18N) {
			d.copyConnection();
		} else if (source == d.buttonLoad_I18N) {
			d.loadConnection();
		} else if (source == d.buttonStore_I18N) {
			d.saveConfiguration();
			d.storeConnection();
		} else if ((source == d.buttonUp_I18N && index >= 1) || (source == d.buttonDown_I18N && index >= 0 && index < d.connections.size() - 1)) {
			d.saveConfiguration();
			final int other = source == d.buttonUp_I18N ? index - 1 : index + 1;
			final Object tmp = d.connections.elementAt(index);
			d.connections.setElementAt(d.connections.elementAt(other), index);
			d.connections.setElementAt(tmp, other);
			d.updateList();
			// updateList rebuilds the list, so the moved entry is selected again here.
			d.listConnections_I18N.setSelectedIndex(other);
		} else if (source == d.toggleButtonSort_I18N) {
			d.saveConfiguration();
			d.updateList();
			// A value is selected again only when exactly one was selected before sorting.
			if (selected.length == 1) {
				d.listConnections_I18N.setSelectedValue(selected[0], true);
			}
			d.updateButtons();
		} else if (source == d.buttonCheck_I18N && selected.length == 1) {
			checkConnection((DatabaseConnection) selected[0]);
		} else if (source == d.comboBoxConnectorDefs_I18N) {
			if (d.currentConnection != null) {
				// The values of the old panel stay in the connection, so a new panel finds them
				d.saveConfiguration();
				final DatabaseDriverDef driverDef = d.comboBoxConnectorDefs_I18N.getSelectedDriver();
				d.currentConnection.setConnectorType(driverDef != null ? driverDef.getType() : null);
				d.updateDataArea();
				d.checkForErrors();
			}
		} else if (source == d.buttonOK_I18N) {
			close(DatabaseConnectionDialog.BUTTON_OK);
		} else if (source == d.buttonConnect_I18N) {
			close(DatabaseConnectionDialog.BUTTON_CONNECT);
		} else if (source == d.buttonCancel_I18N || (source == d.getRootPane() && event.getActionCommand() == null)) {
			close(DatabaseConnectionDialog.BUTTON_CANCEL);
		} else if (source == d.buttonHelp) {
			CommonsCore.clearCacheValue(d.helpID);
		} else if (source instanceof JCheckBox) {
			d.updateComponents();
			d.updateButtons();
		}
	}

	private void close(int button)
	{
		// The dialog configuration is saved before exitButton is set and the dialog is hidden, so
		// the caller sees the edited values.
		dialog.saveConfiguration();
		dialog.exitButton = button;
		dialog.setVisible(false);
	}

	/**
	 * Checks the connection in the background; the check button stays disabled until the result is
	 * shown in the status bar.
	 */
	private void checkConnection(final DatabaseConnection connection)
	{
		final DatabaseConnectionDialog d = dialog;
		d.saveConfiguration();
		// The connection's own wait in seconds is used only when its max wait is enabled;
		// otherwise the wait is 60 seconds.
		final int maxWait = connection.getMaxWait(false) ? connection.getMaxWaitSeconds(60) : 60;
		final BackgroundTask task = ConnectionCheckTasks.createDialog(null, CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_CONNECTION_CHECK"), connection, maxWait, false, -1, true);
		// checker is set before updateButtons, so the check button is already disabled while the
		// task runs.
		d.checker = task;
		d.updateButtons();
		final Thread thread = new Thread(() -> {
			try {
				task.getRunnable().run();
			} finally {
				SwingUtilities.invokeLater(() -> {
					final String message;
					if (task.getStatus() == BackgroundTask.COMPLETED) {
						message = CommonsCore.getText(DatabaseConnectionDialog.class, "MESSAGE_CHECK_OK").replace("%name%", connection.getName(""));
						d.statusBar.showMessage(message, MessageLabel.checkIcon, 10000);
					} else {
						// Any status other than COMPLETED or CANCELLED is reported as a failed
						// check.
						message = CommonsCore.getText(DatabaseConnectionDialog.class, task.getStatus() == BackgroundTask.CANCELLED ? "MESSAGE_CHECK_CANCELLED" : "MESSAGE_CHECK_FAILED");
						d.statusBar.showMessage(message, MessageLabel.warningIcon, 10000);
					}
					d.checker = null;
					d.updateButtons();
				});
			}
		}, "[commons] Database connection check");
		// As a daemon, the check thread does not keep the JVM running after the application exits.
		thread.setDaemon(true);
		thread.start();
	}
}
