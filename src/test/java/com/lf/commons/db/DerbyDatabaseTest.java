/*
 * Runs the database jobs against an embedded Derby database made new in each test's temporary
 * directory. Setup builds a connection profile, runs the Derby creator's task on the test thread
 * and connects; teardown releases the connector and shuts the database down. Tests then create
 * tables through the shared connector and check sequences, CSV loading, schema updates, the XML
 * backup and its read-back, the table and sequence panels, paged query reading and the storing of
 * a session window. The execute and count helpers use the connector's default connection, so they
 * rely on createAndConnect having connected first.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Configuration;
import com.lf.commons.db.changelog.ChangelogDeleteProcessor;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.db.derby.DerbyCreator;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.derby.DerbyEmbeddedHandler;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.db.update.CSVTask;
import com.lf.commons.db.update.DatabaseUpdateTest;
import com.lf.commons.db.update.DatabaseUpdater;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.ApplicationInfo;

import com.lf.commons.dialog.custom.ManageDBSequencesCustom;
import com.lf.commons.dialog.custom.ManageDBTablesCustom;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.docking.db.DatabaseTabbedSession;
import com.lf.commons.r.source.QueryResultReader;
import com.lf.commons.table.Setting;
import com.lf.commons.table.TablePanel;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs on an embedded Apache Derby database in a temporary directory.
 */
class DerbyDatabaseTest
{
	/**
	 * Holds the database folder db and derby.log; each test gets a new directory, so each starts
	 * from an empty database.
	 */
	@TempDir
	File dir;

	/**
	 * Set up anew before each test: the manager holds the profile, and the connector is the one
	 * open connection that execute and count use.
	 */
	SimpleDatabaseManager manager;
	DatabaseConnection connection;
	DatabaseConnector connector;

	/** Creates the embedded database through DerbyCreator and connects to it. */
	@BeforeEach
	void createAndConnect()
	{
		// Derby reads this system property to place its error log; pointing it here keeps
		// derby.log inside the test's directory.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		manager = new SimpleDatabaseManager();
		connection = connection("Local", new File(dir, "db").getPath());
		// Registered under its own ID, so the manager can create connectors for it and the stored
		// session can name it by that ID.
		manager.addDatabaseConnection(connection.getID(null), connection);

		// Run through getRunnable().run() on this thread, so the status is final when checked; a
		// first creation is expected to end with status 2, a second creation of the same database
		// with 4.
		BackgroundTask create = DerbyCreator.createBackgroundTask(null, "test", handler(), false);
		create.getRunnable().run();
		assertEquals(2, create.getStatus());

		connector = manager.createNewConnector(connection, false);
		// Every test needs this connection; if it fails, setup stops here.
		assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect());
	}

	/** Closes the connector and shuts the database down, so the directory can go. */
	@AfterEach
	void shutdown()
	{
		// Null when setup failed before the connector was made.
		if (connector != null)
			connector.cleanup();
		try
		{
			// Derby's shutdown URL for this one database path; it has to match the path the
			// database was created under.
			DBUtils.findDriver(DerbyEmbeddedConnector.DRIVER_NAME).connect("jdbc:derby:" + new File(dir, "db").getPath() + ";shutdown=true", new Properties());
		}
		catch (Exception e)
		{
			// Derby reports a successful shutdown as an exception
		}
	}

	/**
	 * Each call takes a fresh unique ID from the manager, so two profiles may share a name while
	 * their IDs differ, which connectionProfileChecks uses to test the name check.
	 */
	DatabaseConnection connection(String name, String path)
	{
		DatabaseConnection result = new DatabaseConnection(manager.getUniqueDatabaseConnectionID(), new Configuration(), manager);
		result.setName(name);
		result.setConnectorType(DerbyEmbeddedConnector.class.getName());
		result.getCache().setObject("PARAM_DB_NAME", path);
		result.getCache().setObject("PARAM_DB_USER", "commons");
		result.getCache().setObject("PARAM_DB_USER_PWD", "commons");
		return result;
	}

	/**
	 * The same path and credentials as connection(), as plain properties, for the creator and for
	 * isEmbeddedRunning.
	 */
	DerbyEmbeddedHandler handler()
	{
		Properties params = new Properties();
		params.setProperty("PARAM_DB_NAME", new File(dir, "db").getPath());
		params.setProperty("PARAM_DB_USER", "commons");
		params.setProperty("PARAM_DB_USER_PWD", "commons");
		return new DerbyEmbeddedHandler(params);
	}

	/**
	 * Statements run one by one, in the order given, on the shared default connection.
	 */
	void execute(String... statements) throws Exception
	{
		for (String sql : statements)
			DBUtils.execute(connector.getDefaultConnection(), sql);
	}

	/**
	 * Takes the first column of the first row as an int, so the query must yield one row, as
	 * select count(*) does; the result set and its statement are closed in finally even when the
	 * read fails.
	 */
	int count(String sql) throws Exception
	{
		ResultSet rs = DBUtils.executeQuery(connector.getDefaultConnection(), sql);
		try
		{
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
		}
	}

	@Test
	void createdDatabaseIsUsedAndNotCreatedTwice() throws Exception
	{
		assertTrue(handler().isEmbeddedRunning());
		assertEquals("Apache Derby", connector.getDatabaseProductName());
		// a booted database is refused by the creator
		BackgroundTask again = DerbyCreator.createBackgroundTask(null, "test", handler(), false);
		again.getRunnable().run();
		assertEquals(4, again.getStatus());
		// sequences are emulated by tables
		assertTrue(connector.createSequence(null, "ITEM", 5));
		// The sequence made at 5 gives 6 as its next value, and the current value read afterwards
		// is also 6: next advances, current only reads.
		assertEquals(6, connector.getSequenceNextValue(null, "ITEM"));
		assertEquals(6, connector.getSequenceCurrentValue(null, "ITEM"));
	}

	@Test
	void connectionProfileChecks()
	{
		Vector all = new Vector();
		all.add(connection);
		// Same name "Local" as the registered profile, so isValid returns a non-null result while
		// the names clash, null once it is renamed, and non-null again for a connector class that
		// cannot be found, which also makes isAvailable false.
		DatabaseConnection other = connection("Local", "elsewhere");
		all.add(other);
		assertNotNull(other.isValid(all, null));
		assertFalse(DatabaseConnection.checkUniqueName("Local", all));
		other.setName("Remote");
		assertNull(other.isValid(all, null));
		other.setConnectorType("org.example.NoSuchConnector");
		assertNotNull(other.isValid(all, null));
		assertFalse(other.isAvailable());
	}

	/** Loads customers.csv without change log. */
	public static class CustomerLoader extends CSVTask
	{
		@Override
		public ChangelogInsertProcessor getInsertProcessor(DatabaseConnector con)
		{
			return null;
		}

		@Override
		public ChangelogDeleteProcessor getDeleteProcessor(DatabaseConnector con)
		{
			return null;
		}
	}

	@Test
	void csvResourceIsLoadedIntoTable() throws Exception
	{
		// The row inserted beforehand puts the replace mode against data already in the table.
		execute("create table CUSTOMER (CUID int not null primary key, CUNAME varchar(40), CUNOTE varchar(40))",
				"insert into CUSTOMER values (9, 'Old', null)");
		Properties params = new Properties();
		params.setProperty(CSVTask.PARAM_LOCATOR, DerbyDatabaseTest.class.getName());
		params.setProperty(CSVTask.PARAM_RESOURCE, "customers.csv");
		params.setProperty(CSVTask.PARAM_ENCODING, "UTF-8");
		params.setProperty(CSVTask.PARAM_TABLE, "CUSTOMER");
		params.setProperty(CSVTask.PARAM_MODE, CSVTask.MODE_REPLACE);
		Connection conn = connector.getDefaultConnection();
		assertTrue(new CustomerLoader().execute(connector, conn, params));
		assertEquals(3, count("select count(*) from CUSTOMER"));
		// The note checks that embedded quotes and a semicolon stay inside one field when the CSV
		// is read.
		assertEquals(1, count("select count(*) from CUSTOMER where CUNOTE = 'says \"hi\"; twice'"));

		// A mode string the task does not know is refused with IllegalArgumentException.
		params.setProperty(CSVTask.PARAM_MODE, "APPEND");
		assertThrows(IllegalArgumentException.class, () -> new CustomerLoader().execute(connector, conn, params));
	}

	@Test
	void updateIsAppliedUpToTheTargetVersion() throws Exception
	{
		// The updater writes to its schema property table and to the update log tables, so these
		// and their sequences must exist before it runs.
		execute("create table SYSSCHEMAPROP (PROPKEY varchar(100) not null primary key, PROPVALUE varchar(200))",
				"create table SYSUPDATELOG (ULID int not null primary key, ULSTART timestamp, ULEND timestamp, ULSTATUS int, ULUSERID varchar(40), ULAPPVERSION varchar(20), ULSCHEMAVERSION varchar(20))",
				"create table SYSUPDATELOGENTRY (UEID int not null primary key, UEULID int, UEACTIONNO int, UEACTIONTYPE varchar(20), UEACTIONVERSID varchar(20), UEGROUPNO int, UESTEPTYPE varchar(10), UESTEPDESC varchar(100), UESTATUS int)");
		connector.createSequence(null, "SYSUPDATELOG", 1);
		connector.createSequence(null, "SYSUPDATELOGENTRY", 1);
		Properties deploy = new Properties();
		deploy.setProperty("APPLICATION", "Test");
		deploy.setProperty("VERSION", "1.0");
		deploy.setProperty("BUILD", "1");
		// The target schema version: the updater stops at 1.1, and both the stored property and
		// props end there.
		deploy.setProperty("SCHEMA_VERSION", "1.1");
		SchemaProps props = new SchemaProps();

		BackgroundTask task = DatabaseUpdater.createBackgroundTask(null, "test", connector, props, DatabaseUpdateTest.load(), null, null,
				new ApplicationInfo(deploy), "SYSSCHEMAPROP", null, new String[0], false, null, null, null, null, null, null, null, null);
		task.getRunnable().run();
		// The task's output is the failure message, so a failed update shows its log.
		assertEquals(2, task.getStatus(), String.valueOf(task.getOutput()));

		// 1.0 and 1.1 applied, only the Derby command of 1.1, the refused group skipped, 1.2 not
		assertEquals(1, count("select count(*) from CUSTOMER where CUNAME = 'Derby'"));
		assertEquals(1, count("select count(*) from CUSTOMER"));
		// SYS.SYSTABLES is Derby's catalog of tables.
		assertEquals(0, count("select count(*) from SYS.SYSTABLES where TABLENAME = 'LATER'"));
		assertEquals(1, count("select count(*) from SYSSCHEMAPROP where PROPKEY = 'db.lf.schema.version' and PROPVALUE = '1.1'"));
		assertEquals(1, count("select count(*) from SYSUPDATELOG where ULSTATUS >= 0"));
		assertEquals("1.1", props.getSchemaVersion());
	}

	@Test
	void backupListsReferencedTablesFirst() throws Exception
	{
		// The names are chosen so alphabetical order would put A_CHILD first; the assertion below
		// shows the backup orders the referenced table first instead.
		execute("create table ORDERS_PARENT (PAID int not null primary key, PANAME varchar(20))",
				"create table A_CHILD (CHID int not null primary key, CHPAID int references ORDERS_PARENT(PAID), CHTEXT varchar(20))",
				"insert into ORDERS_PARENT values (1, 'one'), (2, 'two')",
				"insert into A_CHILD values (10, 1, 'x'), (11, 2, null)");
		// Maps the logical schema APPDATA to COMMONS, the schema Derby gives the user commons,
		// where the tables were created.
		connector.addSchemaMapping("APPDATA", "COMMONS");
		Vector exportSchemas = new Vector();
		// Schema, then a table name pattern; ".*" takes every table of the schema.
		exportSchemas.add(new String[] { "APPDATA", ".*", null });
		DatabaseData data = new DatabaseData(connector, exportSchemas, null, new String[] { "APPDATA" }, null, null, false, true, false, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		data.write(out, null);
		String xml = out.toString(StandardCharsets.UTF_8);
		assertTrue(xml.indexOf("name=\"ORDERS_PARENT\"") < xml.indexOf("name=\"A_CHILD\""), xml);
		// Comes from the A_CHILD row 11, whose CHTEXT is null.
		assertTrue(xml.contains("null=\"true\""), xml);
		// Two tables and 4 rows: 2 in ORDERS_PARENT plus 2 in A_CHILD.
		assertTrue(xml.contains("tables=\"2\" rows=\"4\""), xml);

		// the backup is read back block by block
		data.read(new ByteArrayInputStream(out.toByteArray()), null);
		assertEquals("Apache Derby", data.readDatabaseBlock().getChild("product").getChildText("name"));
		assertEquals("4", data.readElementTabledata().getAttributeValue("rows"));
		assertEquals("ORDERS_PARENT", data.readElementTable().getAttributeValue("name"));
		assertEquals("2", data.readColumnsBlock().getAttributeValue("count"));
		assertEquals(2, data.readRowBlock().getChildren("field").size());
	}

	@Test
	void backupTakesAWhereClauseWithADollarSign() throws Exception
	{
		execute("create table PRICE (PRID int not null primary key, PRTEXT varchar(20))",
				"insert into PRICE values (1, 'US$'), (2, 'EUR')");
		connector.addSchemaMapping("APPDATA", "COMMONS");
		Vector exportSchemas = new Vector();
		exportSchemas.add(new String[] { "APPDATA", ".*", null });
		Map wheres = new HashMap();
		// The where clause for PRICE must reach the query with its $ intact, leaving only row 1:
		// one table, one row, and no EUR in the output.
		wheres.put("PRICE", "PRTEXT = 'US$'");
		DatabaseData data = new DatabaseData(connector, exportSchemas, wheres, new String[] { "APPDATA" }, null, null, false, true, false, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		data.write(out, null);
		String xml = out.toString(StandardCharsets.UTF_8);
		assertTrue(xml.contains("tables=\"1\" rows=\"1\""), xml);
		assertTrue(xml.contains("US$") && !xml.contains("EUR"), xml);
	}

	@Test
	void tablePanelListsTablesWithRowCounts() throws Exception
	{
		execute("create table PARENT (PAID int not null primary key)", "create table CHILD (CHID int not null primary key, CHPAID int references PARENT(PAID))",
				"insert into PARENT values (1), (2)", "insert into CHILD values (5, 1)");
		connector.addSchemaMapping("APPDATA", "COMMONS");
		manager.addBackupSchema("APPDATA", ".*", null);
		manager.addApplicationSchema("APPDATA");
		ManageDBTablesCustom panel = new ManageDBTablesCustom();
		panel.setDatabaseConnector(connector);
		// The panel's table fills later, so this polls up to 100 times at 100 ms, about 10 s, for
		// both rows.
		JTable table = (JTable) find(panel, JTable.class);
		for (int i = 0; i < 100 && table.getRowCount() < 2; i++)
			Thread.sleep(100);
		assertEquals(2, table.getRowCount());
		for (int row = 0; row < 2; row++)
			assertEquals("PARENT".equals(table.getValueAt(row, 1)) ? 2 : 1, ((Number) table.getValueAt(row, 4)).intValue());
	}

	@Test
	void tablePanelLoadsEveryRowOfAQuery() throws Exception
	{
		execute("create table ITEM (ITID int not null primary key, ITNAME varchar(20), ITCITY varchar(20))");
		for (int i = 1; i <= 25; i++)
			execute("insert into ITEM values (" + i + ", 'Row " + i + "', 'Berlin')");
		TablePanel panel = new TablePanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.setColumns(new Setting[] {new Setting("Id", "id", true), new Setting("Name", "name", true), new Setting("City", "city", true)});
			// A page size of 50 over 25 rows, so a single page holds them all.
			panel.getNavigation().selectCountValue(50);
		});
		QueryResultReader reader = new QueryResultReader(connector, "select count(*) from ITEM", "select ITID, ITNAME, ITCITY from ITEM order by ITID");
		// join waits until the rows are loaded before the counts are read.
		panel.setDataSources(reader, null, null, true).join();
		assertEquals(25, panel.getNavigation().getTotalCount());
		Object[][] rows = panel.getCurrentRows();
		assertEquals(25, rows.length);
		// Ordered by ITID, index 6 is the seventh row, 'Row 7'.
		assertEquals("Row 7", rows[6][1]);
	}

	@Test
	void readerStartsAtTheFirstRowOfALaterPage() throws Exception
	{
		execute("create table ITEM (ITID int not null primary key)");
		for (int i = 1; i <= 25; i++)
			execute("insert into ITEM values (" + i + ")");
		QueryResultReader reader = new QueryResultReader(connector, null, "select ITID from ITEM order by ITID");
		// Rows 11 to 20 counted from 1, both ends included: 10 rows starting at ITID 11.
		Object[][] rows = reader.loadRows(11, 20);
		assertEquals(10, rows.length);
		assertEquals(11, ((Number) rows[0][0]).intValue());
		// With no count query given, the row count here is the 10 rows of that page.
		assertEquals(10, reader.getRowCount());
	}

	@Test
	void sequencePanelFindsSequenceBehindTheTable() throws Exception
	{
		execute("create table ITEMS (ITID int not null primary key)", "insert into ITEMS values (1), (9)");
		connector.createSequence("COMMONS", "ITEMS", 3);
		connector.addSchemaMapping("APPDATA", "COMMONS");
		// The table pattern "ITEMS" limits the panel to that one table.
		manager.addBackupSchema("APPDATA", "ITEMS", null);
		manager.addApplicationSchema("APPDATA");
		ManageDBSequencesCustom panel = new ManageDBSequencesCustom();
		panel.setDatabaseConnector(connector);
		JTable table = (JTable) find(panel, JTable.class);
		for (int i = 0; i < 100 && table.getRowCount() < 1; i++)
			Thread.sleep(100);
		assertEquals(1, table.getRowCount());
		assertEquals("SEQ_ITEMS", table.getValueAt(0, 1));
		// the sequence (3) is behind the highest key (9): a case for the repair
		assertEquals(3, ((Number) table.getValueAt(0, 4)).intValue());
		assertEquals(9, ((Number) table.getValueAt(0, 5)).intValue());
	}

	@Test
	void sessionWindowKeepsATabPerConnection() throws Exception
	{
		DatabaseSessionWindow window = new DatabaseSessionWindow("Sessions", "Open connections");
		DatabaseTabbedSession session = new DatabaseTabbedSession(connector, "Local", "Local database", true);
		SwingUtilities.invokeAndWait(() -> window.addTab(session));
		// The session is found again by its connector.
		assertEquals(session, window.findFirstTab(connector));
		assertEquals(1, window.getAllConnectedConnectors().length);

		Configuration config = new Configuration();
		// The expected keys show the format: a count under the prefix "sessions:derby.", and for
		// each index the connection's ID, here "sessions:derby.0.connection" holding the profile's
		// ID.
		DBUtils.storeSessionWindow("sessions", config, window, "derby");
		assertEquals(1, config.getInt("sessions:derby.count"));
		assertEquals(connection.getID(null), config.getObject("sessions:derby.0.connection", String.class));
	}

	/**
	 * Returns the first match in depth-first order, testing each child before searching inside it;
	 * null when nothing below the container matches.
	 */
	static Component find(Container container, Class type)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
				return component;
			if (component instanceof Container && find((Container) component, type) != null)
				return find((Container) component, type);
		}
		return null;
	}
}
