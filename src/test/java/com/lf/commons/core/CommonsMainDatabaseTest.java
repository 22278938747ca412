/*
 * Drives the program's database menus through its windows. The database wizard creates an embedded
 * Derby database in the temporary settings folder. Each case starts the program in that folder and
 * clicks menu items. It then waits on the event thread for dialogs and results, and checks the
 * database through its own JDBC connections. Each test closes every window afterwards and shuts
 * that database down, so the next test can open the folder again.
 */
package com.lf.commons.core;

import static com.lf.commons.dialog.Gui.await;
import static com.lf.commons.core.CommonsMainTest.click;
import static com.lf.commons.core.CommonsMainTest.item;
import static com.lf.commons.core.CommonsMainTest.named;
import static com.lf.commons.dialog.Gui.onEdt;
import static com.lf.commons.dialog.Gui.showing;
import static com.lf.commons.dialog.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.docking.db.DatabaseTablesTab;
import com.lf.commons.wizard.BackupCreateWizard;
import com.lf.commons.wizard.BackupRestoreWizard;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs from the program's start, on the embedded Derby database the wizard creates
 * in the settings folder.
 */
class CommonsMainDatabaseTest
{
	/**
	 * A new folder for each test, holding the settings, the Derby database and any backup file.
	 */
	@TempDir
	File dir;

	CommonsMain main;

	@BeforeEach
	void start() throws Exception
	{
		// Keeps Derby's log in the temporary folder; it must be set before Derby first starts.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		main = CommonsMainTest.start(dir);
	}

	@AfterEach
	void close() throws Exception
	{
		CommonsMainTest.closeAll();
		try
		{
			// A Derby URL with shutdown=true closes this database and releases its files. Without
			// it, the next test's database in a new folder would still share the running engine
			// with this one.
			DriverManager.getConnection("jdbc:derby:" + new File(dir, "database") + ";shutdown=true");
		}
		catch (Exception e)
		{
			// Derby reports a shutdown as an exception
		}
	}

	@Test
	void wizardCreatesTheEmbeddedDatabaseAndTheConnectionIsKept() throws Exception
	{
		runWizard(false);
		// Derby writes service.properties into every database folder it creates, so this file
		// shows the database exists.
		assertTrue(new File(dir, "database/service.properties").isFile());

		// Saving and disposing on the event thread, then starting again in the same folder, shows
		// the connection was written to the settings and read back.
		SwingUtilities.invokeAndWait(main::save);
		SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
		main = CommonsMainTest.start(dir);
		assertEquals("Embedded database", main.databaseManager.getAllDatabaseConnection()[0].getName(null));
	}

	@Test
	void connectOpensASessionListingTheTables() throws Exception
	{
		runWizard(false);
		// The table is made here over JDBC and not through the program, so the session only has to
		// list it.
		sql("create table ITEMS (ITID int not null primary key, ITNAME varchar(20))", "insert into ITEMS values (1, 'one'), (2, 'two')");

		// invokeLater, not invokeAndWait, because the menu item opens a modal dialog that would
		// block until closed.
		SwingUtilities.invokeLater(() -> item(main, "Database connections").doClick());
		DatabaseConnectionDialog dialog = showing(DatabaseConnectionDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.setSelectedConnection("Embedded database"));
		click(dialog, "Connect");

		// await polls until the database window has a selected connector, which happens once the
		// session opened.
		DatabaseConnector connector = await("a session", main.databaseWindow::getSelectedConnector);
		Object[][] rows = onEdt(() -> ((DatabaseTablesTab) ((DatabaseTabbedSession) main.databaseWindow.findFirstTab(connector))
				.getSelectedTab()).getTablePanel().getRows());
		assertEquals(1, rows.length);
		// One row for the one table, with its name and its row count of 2.
		assertArrayEquals(new Object[] { "ITEMS", 2 }, rows[0]);
	}

	@Test
	void backupWithNoSessionOpenThenRestoreGivesTheSameRows() throws Exception
	{
		runWizard(false);
		// The second row has a null name, so the restore must also bring back a null.
		sql("create table ITEMS (ITID int not null primary key, ITNAME varchar(20))", "insert into ITEMS values (1, 'one'), (2, null)");
		// Taken before the backup, so it is the reference the restored rows must equal.
		List<String> before = rows();

		SwingUtilities.invokeLater(() -> item(main, "Backup").doClick());
		// with no session open, the connection is picked from a list
		CustomDialog picker = showing(CustomDialog.class);
		// The picker lists the connections; index 0 is the one connection the wizard made.
		SwingUtilities.invokeAndWait(() -> named(picker, null, JList.class).setSelectedIndex(0));
		click(picker, "OK");
		BackupCreateWizard backup = showing(BackupCreateWizard.class);
		DatabaseConnector connector = main.databaseManager.getAllConnectors()[0];
		// Makes the backup's file page start in the temporary folder, which the await below waits
		// to see.
		backup.getPageFileSystem().setCurrentDirectory(dir);
		SwingUtilities.invokeAndWait(() -> backup.getPageConnector().setSelectedConnector(connector));
		clickButton(backup, WizardDialog.BUTTON_NEXT);
		click(backup, "Plain XML file");
		clickButton(backup, WizardDialog.BUTTON_NEXT);
		await("the backup folder shown", () -> dir.equals(backup.getPageFileSystem().getFileSystemPanel().getCurrentFolder()));
		SwingUtilities.invokeAndWait(() -> named(backup.getPageFileSystem().getFileSystemPanel(), "textFieldPath", JTextField.class).setText("backup.xml"));
		clickButton(backup, WizardDialog.BUTTON_FINISH);
		File file = new File(dir, "backup.xml");
		// A file can exist while it is still being written. Waiting for the closing database_data
		// tag shows the writer has finished.
		waitFor("the backup written", () -> file.isFile() && new String(read(file)).contains("</database_data>"));
		assertTrue(new String(read(file)).contains("<field>one</field>"));

		// Empties the table so that only the restore can bring the rows back.
		sql("delete from ITEMS");
		SwingUtilities.invokeLater(() -> item(main, "Restore").doClick());
		BackupRestoreWizard restore = showing(BackupRestoreWizard.class);
		SwingUtilities.invokeAndWait(() -> restore.getPageConnector().setSelectedConnector(connector));
		clickButton(restore, WizardDialog.BUTTON_NEXT);
		// The text field is filled only after the panel is initialised, or the path could be
		// reset.
		await("the restore file panel", () -> restore.getPageFileSystem().getFileSystemPanel().isInitialized());
		SwingUtilities.invokeAndWait(() -> named(restore.getPageFileSystem().getFileSystemPanel(), "textFieldPath", JTextField.class).setText(file.getPath()));
		clickButton(restore, WizardDialog.BUTTON_NEXT);
		clickButton(restore, WizardDialog.BUTTON_FINISH);
		// Rows are compared as id:name strings, so a lost null or a changed order would fail the
		// check.
		waitFor("the rows restored", () -> rows().equals(before));
	}

	/** Runs the database wizard from the menu to its end; the embedded database is its default. */
	void runWizard(boolean session) throws Exception
	{
		// invokeLater, since the wizard is a modal dialog.
		SwingUtilities.invokeLater(() -> item(main, "Database wizard").doClick());
		DatabaseWizard wizard = showing(DatabaseWizard.class);
		clickButton(wizard, WizardDialog.BUTTON_NEXT);
		// When session is false, the page's Create new session option is clicked; every call here
		// passes false.
		if (!session)
			click(wizard, "Create new session");
		clickButton(wizard, WizardDialog.BUTTON_FINISH);
	}

	/** Clicks the wizard's button once it is enabled; after Next, waits for the next page. */
	static void clickButton(WizardDialog wizard, int button) throws Exception
	{
		// The page is taken before the click so that the wait after Next can tell when it has
		// changed.
		WizardPage page = onEdt(wizard::getCurrentPage);
		// The button may stay disabled until the page has checked its input, so clicking early
		// could do nothing.
		await("wizard button " + button + " enabled", () -> wizard.isButtonEnabled(button));
		SwingUtilities.invokeAndWait(() -> wizard.clickButton(button));
		if (button == WizardDialog.BUTTON_NEXT)
			await("the next page", () -> wizard.getCurrentPage() != page);
	}

	static byte[] read(File file)
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (Exception e)
		{
			// An unreadable or missing file answers no bytes, so waitFor simply tries again.
			return new byte[0];
		}
	}

	Connection connection() throws Exception
	{
		// user=APP makes unqualified table names resolve in Derby's default APP schema, where the
		// program's tables are expected.
		return DriverManager.getConnection("jdbc:derby:" + new File(dir, "database") + ";user=APP");
	}

	void sql(String... statements) throws Exception
	{
		try (Connection connection = connection(); Statement statement = connection.createStatement())
		{
			for (String sql : statements)
				statement.execute(sql);
		}
	}

	List<String> rows()
	{
		List<String> result = new ArrayList<>();
		try (Connection connection = connection(); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("select ITID, ITNAME from ITEMS order by ITID"))
		{
			while (rs.next())
				result.add(rs.getInt(1) + ":" + rs.getString(2));
		}
		catch (Exception e)
		{
			// A failed query fails the test at once instead of answering a partial list.
			throw new AssertionError(e);
		}
		return result;
	}
}
