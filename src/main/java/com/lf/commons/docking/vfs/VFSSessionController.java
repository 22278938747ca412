package com.lf.commons.docking.vfs;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.dialog.VFSNetMonitor;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.SessionCreatorTask;
import com.lf.commons.ui.IconCache;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * special controller for network sessions
 */
public class VFSSessionController implements ActionListener {

	protected VFSSessionWindow parent = null;

	/**
	 * Create a new VFSSessionController.
	 * 
	 * @throws InstantiationException
	 *             if called programmatically
	 */
	@Translations(entries = {
			@TranslationEntry(key = "ITEM_CLOSE_SEARCH", value = "Close Search"),
			@TranslationEntry(key = "CONNECTIONS_UNCHANGED", value = "Network connection settings have not been changed"),
			@TranslationEntry(key = "DESCRIPTION_PING", value = "Send PINGs to keep connection alive"),
			@TranslationEntry(key = "DESCRIPTION_RESOLVE", value = "Resolve entries to keep connection alive"),
			@TranslationEntry(key = "NET_MONITOR_NOGO", value = "The net monitor dialog is currently not available, sorry"),
			@TranslationEntry(key = "RELEASE_POOL", value = "Unused connections from the pool have been released") })
	public VFSSessionController() throws InstantiationException {
		// This constructor exists only for design-time tools; at run time a parent window is
		// required.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Create a new VFSSessionController.
	 * 
	 * @param aParent
	 *            the session window this controller belongs to
	 */
	public VFSSessionController(VFSSessionWindow aParent) {
		parent = aParent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The work is queued to run after the current event has been handled, so the modal dialogs
		// here do not open inside the listener call itself.
		SwingUtilities.invokeLater(() -> {
			String cmd = null;

			Object object = e.getSource();

			if (object instanceof JMenuItem) {
				cmd = ((JMenuItem) object).getActionCommand();
			} else if (object instanceof JButton) {
				cmd = ((JButton) object).getActionCommand();
			}
			// Only menu items and buttons carry a command; events from any other source are
			// ignored.
			if (cmd == null) {
				return;
			}

			if (cmd.equals(parent.menuItemEditConnections.getActionCommand())) {
				// edit connection list
				VFSConnectionDialog dialog = editConnections(null, null, false);
				// Connect is the only exit button that opens sessions here; other exit codes only
				// mean the dialog closed, and connection changes were already applied inside
				// editConnections.
				if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_CONNECT) {
					VFSConnection[] connections = dialog.getSelectedConnections();
					if ((connections == null) || (connections.length < 1)) {
						return;
					}
					createNewSessions(connections, false, false);
				}

			} else if (cmd.equals(parent.menuItemNewSession.getActionCommand())) {
				// create a new session

				// get the selected connection from toolbar
				VFSConnection connection = (VFSConnection) ((ComboItem) parent.comboBoxConnections
						.getSelectedItem()).getValue();
				// getDisplayBefore decides whether the dialog opens before connecting, and the
				// password field gets focus in that case.
				createNewSessions(new VFSConnection[] { connection }, connection.getDisplayBefore(false), true);

			} else if (cmd.equals(parent.menuItemMonitor.getActionCommand())) {
				// net monitor dialog
				VFSNetMonitor netMonitor = (VFSNetMonitor) CommonsCore.getInstance().getEventDispatcher()
						.getSetting("NetMonitor", (Object) null);
				if (netMonitor != null) {
					// execute
					netMonitor.execute();
				} else {
					DockingManager docking = parent.getDockingManager();
					if (docking != null) {
						String text = CommonsCore.getText(VFSSessionController.class, "NET_MONITOR_NOGO");
						// The warning stays in the status bar for 15000 ms, that is 15 seconds.
						docking.getStatusBar().showMessage(text, MessageLabel.warningIcon, 15000);
					}
				}

			} else if (cmd.equals(parent.menuItemRelease.getActionCommand())) {
				// release unused connections
				ClientPool.getSharedInstance().releaseForced();

				// status bar feedback
				DockingManager docking = parent.getDockingManager();
				if (docking != null) {
					String text = CommonsCore.getText(VFSSessionController.class, "RELEASE_POOL");
					docking.getStatusBar().showMessage(text, MessageLabel.informationIcon, 15000);
				}

			} else {
				CommonsCore.logWithPrefix(Level.CONFIG,
						Utils.getCallingMethod(false) + ": unprocessed cmd=" + cmd);
			}
		});
	}

	/**
	 * Display the connection dialog with all available connections. If a connection contained in conn is passed, this
	 * one will be preselected.
	 * 
	 * @param conn
	 *            the connection to preselect, or null for the one selected in the combobox
	 * @param dialog
	 *            an existing dialog to reuse, or null to create a new one
	 * @param focusPassword
	 *            the password field gets set focus
	 * @return ConnectionDialog the created connection dialog
	 */
	public VFSConnectionDialog editConnections(VFSConnection conn, VFSConnectionDialog dialog,
			boolean focusPassword) {
		final String EVENT_NAME = "Commons_VFSConnectionDialog";
		Dimension dm = null;
		Window window = null;

		// A reused dialog skips size, owner, help and menu setup, which keeps it in place while
		// createNewSessions edits several connections in one dialog.
		if (dialog == null) {
			window = DialogUtils.getActiveWindow(parent);
			if (window instanceof Frame) {
				dialog = new VFSConnectionDialog((Frame) window, VFSLibSettings.getManagerNetwork());
			} else if (window instanceof Dialog) {
				dialog = new VFSConnectionDialog((Dialog) window, VFSLibSettings.getManagerNetwork());
			} else {
				// With no active Frame or Dialog the warning is logged and the shared root frame is
				// used as owner; the centering call gets a null window.
				CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
				dialog = new VFSConnectionDialog(JOptionPane.getRootFrame(), VFSLibSettings.getManagerNetwork());
			}
			// set size before displaying
			dm = new Dimension(700, 520);
			dialog.setSize(dm);
			dialog.setLocation(DialogUtils.centerForWindow(window, dm.width, dm.height));
			CommonsCore.getEventValue(EVENT_NAME, dialog);
			dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_VFS_CONNECTION_DIALOG"));

			// install escape keystroke
			dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

			// apply the menu items to the dialog
			CommonsCore.getInstance().applyMenuItemsToDialog(dialog);

			dialog.setDockingManager(parent.getDockingManager());
		}

		// get all the connections
		Vector<VFSConnection> connections = VFSLibSettings.getManagerNetwork().getConnections();

		// put all this connections into a new vector
		Vector<VFSConnection> cons = new Vector<>(0);
		for (VFSConnection con : connections) cons.addElement(con);

		// set the connections to the dialog
		dialog.setConnections(cons);

		if (conn == null) {
			// select in connection list
			conn = parent.getSelectedComboConnection();
		}
		// A connection without an ID cannot be preselected, so the dialog opens with its default
		// selection.
		if ((conn != null) && (conn.getID(null) != null)) {
			dialog.setSelectedConnection(conn.getID(null));
		}

		if (focusPassword) {
			dialog.setPasswordFocus();
		}

		// execute dialog
		int exitButton = dialog.execute();
		// The event is raised after execute returns, so listeners see the dialog after it has
		// closed.
		CommonsCore.notifyEvent(EVENT_NAME);

		// OK and Connect both save the dialog's connections, so the list changes in the
		// manager even when no session is opened afterwards.
		if ((exitButton == VFSConnectionDialog.BUTTON_OK) || (exitButton == VFSConnectionDialog.BUTTON_CONNECT)) {
			// set the updated connections to VFS connection manager and save it
			VFSLibSettings.getManagerNetwork().setConnections(dialog.getConnections());
			parent.updateConnections();

			// release the vfs-pool to take over the new settings
			ClientPool.getSharedInstance().releaseForced();

			// get selected connection and enable it in the connection combobox
			VFSConnection[] selCon = dialog.getSelectedConnections();
			// The first selected connection wins for the combo box; when nothing was selected, the
			// connection passed in or taken from the combo stays selected.
			if (selCon != null && selCon.length >= 1) {
				parent.setSelectedComboConnection(selCon[0].getID(""));
			} else if (conn != null) {
				parent.setSelectedComboConnection(conn.getID(""));
			}

		} else {
			DockingManager docking = parent.getDockingManager();
			if (docking != null) {
				String text = CommonsCore.getText(getClass(), "CONNECTIONS_UNCHANGED");
				docking.getStatusBar().showMessage(text, MessageLabel.informationIcon, 5000);
			}
		}

		return dialog;
	}

	/**
	 * Create new sessions under VFS using the passed DSNs.
	 * 
	 * @param connections
	 *            the selected connections
	 * @param editConnection
	 *            edit the connection first
	 * @param focusPassword
	 *            the password value gets the focus when editing the connection
	 */
	public void createNewSessions(VFSConnection[] connections, boolean editConnection,
			boolean focusPassword) {
		int i;

		// A null or empty array starts nothing and shows no dialog.
		if ((connections == null) || (connections.length == 0)) {
			return;
		}

		VFSConnectionDialog dialog = null;
		Vector<VFSConnection> cons = new Vector<>(0);
		int maxWait = 0;
		if (editConnection) {
			for (VFSConnection con : connections) {
				// edit connections one by one
				dialog = editConnections(con, dialog, focusPassword);
				// Cancel stops the whole batch, so connections not yet edited never get a
				// dialog and no task is started for the ones already collected.
				if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_CANCEL) {
					// the cancel button has been hit
					return;
				}
				VFSConnection[] selConns = dialog.getSelectedConnections();
				if ((selConns == null) || (selConns.length < 1)) {
					// nothing was selected
					continue;
				}
				// Each selected connection is cloned so the background task works on its own copy;
				// a connection whose clone throws is skipped silently and adds nothing to maxWait.
				for (VFSConnection selConn : selConns) try {
					cons.addElement((VFSConnection) selConn.clone());
					// maxWait sums the per-connection wait, using 30 seconds when none is set; for
					// example, three selections with 20, none and 40 give 90 seconds for the task.
					maxWait += selConn.getMaxWaitSeconds(30);
				} catch (Exception ignored) {
				}
			}

		} else {
			// just collect the DSNs
			for (i = 0; i < connections.length; i++) {
				try {
					cons.addElement((VFSConnection) connections[i].clone());
				} catch (Exception ignored) {
				}
			}
		}

		// No task is started when every connection was skipped or failed to clone.
		if (cons.isEmpty()) {
			return;
		}

		// get icon for displaying status
		CommonsCore.logWithPrefix(Level.INFO, "Creating " + cons.size() + " new network session(s)");
		ImageIcon icon = IconCache.getIcon(String
				.valueOf(VFSSessionWindow.class.getResource("/com/lf/commons/resource/client_network_16.png")));

		// create a task for creating sessions
		BackgroundTask task = SessionCreatorTask.create(cons, icon, parent, "COMMONS_HELP_ID_NETWORK_SESSION_CREATOR",
				true, maxWait > 0 ? maxWait : 30);
		parent.getDockingManager().startBackgroundTask(task, icon, null, null);
	}
}
