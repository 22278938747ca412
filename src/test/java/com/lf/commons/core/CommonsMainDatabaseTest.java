package com.lf.commons.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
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
	@TempDir
	File dir;

	CommonsMain main;

	@BeforeEach
	void start() throws Exception
	{
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		main = CommonsMainTest.start(dir);
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
		try
		{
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
		assertTrue(new File(dir, "database/service.properties").isFile());

		SwingUtilities.invokeAndWait(main::save);
		SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
		main = CommonsMainTest.start(dir);
		assertEquals("Embedded database", main.databaseManager.getAllDatabaseConnection()[0].getName(null));
	}

	@Test
	void connectOpensASessionListingTheTables() throws Exception
	{
		runWizard(false);
		sql("create table ITEMS (ITID int not null primary key, ITNAME varchar(20))", "insert into ITEMS values (1, 'one'), (2, 'two')");

		SwingUtilities.invokeLater(() -> CommonsMainTest.item(main, "Database connections").doClick());
		DatabaseConnectionDialog dialog = CommonsMainTest.showing(DatabaseConnectionDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.setSelectedConnection("Embedded database"));
		click(dialog, "Connect");

		waitFor(() -> main.databaseWindow.getSelectedConnector() != null);
		DatabaseTabbedSession session = (DatabaseTabbedSession) main.databaseWindow.findFirstTab(main.databaseWindow.getSelectedConnector());
		Object[][] rows = ((DatabaseTablesTab) session.getSelectedTab()).getTablePanel().getRows();
		assertEquals(1, rows.length);
		assertArrayEquals(new Object[] { "ITEMS", 2 }, rows[0]);
	}

	@Test
	void backupWithNoSessionOpenThenRestoreGivesTheSameRows() throws Exception
	{
		runWizard(false);
		sql("create table ITEMS (ITID int not null primary key, ITNAME varchar(20))", "insert into ITEMS values (1, 'one'), (2, null)");
		List<String> before = rows();

		SwingUtilities.invokeLater(() -> CommonsMainTest.item(main, "Backup").doClick());
		// with no session open, the connection is picked from a list
		CustomDialog picker = CommonsMainTest.showing(CustomDialog.class);
		assertNotNull(picker, "the list of connections shows");
		JList<?> list = (JList<?>) find(picker, c -> c instanceof JList);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		click(picker, "OK");
		BackupCreateWizard backup = CommonsMainTest.showing(BackupCreateWizard.class);
		assertNotNull(backup, "the backup wizard shows");
		DatabaseConnector connector = main.databaseManager.getAllConnectors()[0];
		backup.getPageFileSystem().setCurrentDirectory(dir);
		SwingUtilities.invokeAndWait(() -> backup.getPageConnector().setSelectedConnector(connector));
		click(backup, WizardDialog.BUTTON_NEXT);
		click(backup, "Plain XML file");
		click(backup, WizardDialog.BUTTON_NEXT);
		waitFor(() -> dir.equals(backup.getPageFileSystem().getFileSystemPanel().getCurrentFolder()));
		JTextField path = (JTextField) find(backup.getPageFileSystem().getFileSystemPanel(), c -> "textFieldPath".equals(c.getName()));
		SwingUtilities.invokeAndWait(() -> path.setText("backup.xml"));
		click(backup, WizardDialog.BUTTON_FINISH);
		File file = new File(dir, "backup.xml");
		waitFor(() -> file.isFile() && new String(read(file)).contains("</database_data>"));
		assertTrue(new String(read(file)).contains("<field>one</field>"));

		sql("delete from ITEMS");
		SwingUtilities.invokeLater(() -> CommonsMainTest.item(main, "Restore").doClick());
		BackupRestoreWizard restore = CommonsMainTest.showing(BackupRestoreWizard.class);
		SwingUtilities.invokeAndWait(() -> restore.getPageConnector().setSelectedConnector(connector));
		click(restore, WizardDialog.BUTTON_NEXT);
		JTextField source = (JTextField) find(restore.getPageFileSystem().getFileSystemPanel(), c -> "textFieldPath".equals(c.getName()));
		waitFor(() -> restore.getPageFileSystem().getFileSystemPanel().isInitialized());
		SwingUtilities.invokeAndWait(() -> source.setText(file.getPath()));
		click(restore, WizardDialog.BUTTON_NEXT);
		click(restore, WizardDialog.BUTTON_FINISH);
		waitFor(() -> rows().equals(before));
	}

	/** Runs the database wizard from the menu to its end; the embedded database is its default. */
	void runWizard(boolean session) throws Exception
	{
		SwingUtilities.invokeLater(() -> CommonsMainTest.item(main, "Database wizard").doClick());
		DatabaseWizard wizard = CommonsMainTest.showing(DatabaseWizard.class);
		click(wizard, WizardDialog.BUTTON_NEXT);
		if (!session)
			click(wizard, "Create new session");
		click(wizard, WizardDialog.BUTTON_FINISH);
	}

	/** Clicks the wizard's button once it is enabled; after Next, waits for the next page. */
	static void click(WizardDialog wizard, int button) throws Exception
	{
		WizardPage page = wizard.getCurrentPage();
		waitFor(() -> wizard.isButtonEnabled(button));
		SwingUtilities.invokeAndWait(() -> wizard.clickButton(button));
		if (button == WizardDialog.BUTTON_NEXT)
			waitFor(() -> wizard.getCurrentPage() != page);
	}

	/** Clicks the button with the text once it shows in the window. */
	static void click(Container window, String text) throws Exception
	{
		Predicate<Component> match = c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
		waitFor(() -> find(window, match) != null);
		SwingUtilities.invokeAndWait(((AbstractButton) find(window, match))::doClick);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	static Component find(Container container, Predicate<Component> match)
	{
		for (Component component : container.getComponents())
		{
			if (match.test(component))
				return component;
			Component found = component instanceof Container ? find((Container) component, match) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static byte[] read(File file)
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}

	Connection connection() throws Exception
	{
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
			throw new AssertionError(e);
		}
		return result;
	}
}
