/*
 * Builds a SimpleDatabaseManager with every known driver definition and one connection named
 * "Main", then drives the wizard's chooser page on the event dispatch thread. Choosing an external
 * PostgreSQL database under the name "Main" must leave Next disabled. Renaming it to "Reports"
 * must enable Next and make the panel page the next page.
 */
package com.lf.commons.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.combo.DatabaseDriverComboBox;
import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.db.postgresql.PostgreSQLConnector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The connection wizard (needs a display): an external database needs a name no other connection
 * has before the next page can be reached.
 */
class DatabaseWizardTest
{
	@Test
	void externalConnectionNeedsUniqueName() throws Exception
	{
		SimpleDatabaseManager manager = new SimpleDatabaseManager();
		for (DatabaseDriverDef def : DBUtils.getAllDatabaseDriverDefs())
			manager.addDatabaseDriverDef(def);
		DatabaseConnection main = new DatabaseConnection("id-1", new Configuration(), manager);
		main.setName("Main");
		manager.addDatabaseConnection("id-1", main);

		DatabaseWizard[] holder = new DatabaseWizard[1];
		// The dialog is created on the event dispatch thread, as Swing components should be.
		SwingUtilities.invokeAndWait(() -> holder[0] = new DatabaseWizard(new JFrame(), manager, null));
		DatabaseWizard wizard = holder[0];
		SwingUtilities.invokeAndWait(() -> {
			// shown without blocking, so the pages get their wizard
			wizard.setModal(false);
			wizard.setVisible(true);
			wizard.pageChooser.getRadioButtonExternal().doClick();
			((DatabaseDriverComboBox) wizard.pageChooser.getComboBoxDBMS()).selectDriverByType(PostgreSQLConnector.class.getName(), true);
			wizard.pageChooser.getTextFieldName().setText("Main");
		});
		// An empty invokeAndWait lets the events queued by the text change be handled before the
		// test thread reads the Next button.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(wizard.getButtonNext().isEnabled());

		SwingUtilities.invokeAndWait(() -> wizard.pageChooser.getTextFieldName().setText("Reports"));
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(wizard.getButtonNext().isEnabled());
		assertEquals(wizard.pagePanel, wizard.pageChooser.getNextPage());
		// Disposing on the event dispatch thread closes the non-modal dialog, so no window
		// outlives the test.
		SwingUtilities.invokeAndWait(() -> wizard.dispose());
	}
}
