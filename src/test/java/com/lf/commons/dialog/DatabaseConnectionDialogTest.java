/*
 * Runs the connection editor on the event thread through invokeAndWait, without showing it
 * modally, and reaches its package-visible components directly. After each action, flush drains
 * the event queue so the dialog's deferred updates have reached the connection objects before
 * anything is asserted. One test adds a connection, sets its connector type and checks that a name
 * already in use blocks OK; the other checks that a name typed for the selected connection is
 * saved into that object, not into another with the same name, when the selection moves.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The connection editor (needs a display): a new connection gets a type and a name; a name that is
 * already used blocks OK.
 */
class DatabaseConnectionDialogTest
{
	/**
	 * Must be called from the test thread, since invokeAndWait throws when called on the event
	 * dispatch thread.
	 */
	static void flush() throws Exception
	{
		// the dialog defers its work with invokeLater, up to three levels deep
		for (int i = 0; i < 4; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void newConnectionIsTypedAndNamed() throws Exception
	{
		SimpleDatabaseManager manager = new SimpleDatabaseManager();
		// The manager is given every known driver definition, so the connector combo box can offer
		// the Derby embedded type.
		for (DatabaseDriverDef def : DBUtils.getAllDatabaseDriverDefs())
			manager.addDatabaseDriverDef(def);
		DatabaseConnection main = new DatabaseConnection("id-1", new Configuration(), manager);
		main.setName("Main");
		main.setConnectorType(DerbyEmbeddedConnector.class.getName());
		Vector connections = new Vector();
		connections.add(main);

		DatabaseConnectionDialog[] holder = new DatabaseConnectionDialog[1];
		// The dialog is built on the event thread; the one-element array carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new DatabaseConnectionDialog(new JFrame());
			holder[0].setDatabaseManager(manager);
			holder[0].setConnections(connections);
		});
		DatabaseConnectionDialog dialog = holder[0];

		SwingUtilities.invokeAndWait(() -> dialog.buttonAdd_I18N.doClick());
		flush();
		// The add button puts a new connection beside the existing one, and it is the selected
		// connection read next.
		assertEquals(2, dialog.getConnections().size());
		DatabaseConnection added = dialog.getSelectedConnections()[0];

		SwingUtilities.invokeAndWait(() -> {
			dialog.comboBoxConnectorDefs_I18N.selectDriverByType(DerbyEmbeddedConnector.class.getName(), false);
			// The action event is sent by hand after the combo selection, so the dialog applies
			// the chosen type to the added connection.
			dialog.actionPerformed(new ActionEvent(dialog.comboBoxConnectorDefs_I18N, ActionEvent.ACTION_PERFORMED, null));
		});
		flush();
		assertEquals(DerbyEmbeddedConnector.class.getName(), added.getConnectorType(null));

		// Main is already taken by the first connection, so OK must go disabled; a fresh name
		// enables it again.
		SwingUtilities.invokeAndWait(() -> dialog.textFieldName_I18N.setText("Main"));
		flush();
		assertFalse(dialog.buttonOK_I18N.isEnabled());

		SwingUtilities.invokeAndWait(() -> dialog.textFieldName_I18N.setText("Second"));
		flush();
		assertTrue(dialog.buttonOK_I18N.isEnabled());

		SwingUtilities.invokeAndWait(() -> dialog.buttonOK_I18N.doClick());
		flush();
		assertEquals(DatabaseConnectionDialog.BUTTON_OK, dialog.getExitButton());
		// Pressing OK has written the typed name into the added connection.
		assertEquals("Second", added.getName(null));
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	@Test
	void editOfSecondSameNamedConnectionIsSavedIntoIt() throws Exception
	{
		SimpleDatabaseManager manager = new SimpleDatabaseManager();
		for (DatabaseDriverDef def : DBUtils.getAllDatabaseDriverDefs())
			manager.addDatabaseDriverDef(def);
		// Both connections are named Main, so only object identity tells them apart; the edit must
		// land in the second one.
		Vector connections = new Vector();
		for (String id : new String[] {"id-1", "id-2"})
		{
			DatabaseConnection connection = new DatabaseConnection(id, new Configuration(), manager);
			connection.setName("Main");
			connection.setConnectorType(DerbyEmbeddedConnector.class.getName());
			connections.add(connection);
		}

		DatabaseConnectionDialog[] holder = new DatabaseConnectionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			holder[0] = new DatabaseConnectionDialog(new JFrame());
			holder[0].setDatabaseManager(manager);
			holder[0].setConnections(connections);
		});
		DatabaseConnectionDialog dialog = holder[0];
		DatabaseConnection first = (DatabaseConnection) dialog.getConnections().get(0);
		DatabaseConnection second = (DatabaseConnection) dialog.getConnections().get(1);

		SwingUtilities.invokeAndWait(() -> dialog.listConnections_I18N.setSelectedValue(second, false));
		flush();
		SwingUtilities.invokeAndWait(() -> dialog.textFieldName_I18N.setText("Imported"));
		flush();
		// Moving the selection away is what saves the typed name into the connection that was
		// selected.
		SwingUtilities.invokeAndWait(() -> dialog.listConnections_I18N.setSelectedValue(first, false));
		flush();
		assertEquals("Imported", second.getName(null), "the name typed for the selected second connection");
		assertEquals("Main", first.getName(null), "the name of the first connection, not edited");
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}
}
