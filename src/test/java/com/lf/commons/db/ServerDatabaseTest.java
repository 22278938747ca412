/*
 * Integration tests that run the connectors against live servers: MariaDB and MySQL connectors on
 * port 3306, PostgreSQL on 5432, all built from the same parameter helper. Each test connects,
 * creates throwaway objects with DBUtils, exercises one connector feature and cleans up in a
 * finally block ending with cleanup(). They cover the result code for a wrong password, the HTML
 * schema dump, a decimal string bound to a numeric column, null and failing bytea values, and
 * sequences.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.db.exchange.DBDumper;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The connectors against the MariaDB (3306) and PostgreSQL (5432) servers on 127.0.0.1, database
 * commons_test, user commons with password commons (started by .ci/run).
 */
class ServerDatabaseTest
{
	/**
	 * Builds connection properties under the PARAM_DB_* keys; only port and password vary, so one
	 * helper gives both a failing and a working login.
	 */
	static Properties params(String port, String password)
	{
		Properties p = new Properties();
		p.setProperty("PARAM_DB_HOST", "127.0.0.1");
		p.setProperty("PARAM_DB_PORT", port);
		p.setProperty("PARAM_DB_NAME", "commons_test");
		p.setProperty("PARAM_DB_USER", "commons");
		p.setProperty("PARAM_DB_USER_PWD", password);
		return p;
	}

	@Test
	void postgresqlSchemaIsDumpedAsHtml() throws Exception
	{
		SimpleDatabaseManager manager = new SimpleDatabaseManager();
		DatabaseConnector wrong = new PostgreSQLConnector(params("5432", "wrong"), manager, "pg-wrong");
		// A wrong password yields the CONNECT_AUTH_REQUIRED code from connect() rather than an
		// exception.
		assertEquals(DatabaseConnector.CONNECT_AUTH_REQUIRED, wrong.connect());

		DatabaseConnector connector = new PostgreSQLConnector(params("5432", "commons"), manager, "pg");
		assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect());
		try
		{
			// The schema is dropped first so a leftover from an aborted run cannot make the create
			// fail; orders references customer so the dump has a foreign key to show.
			for (String sql : new String[] { "drop schema if exists dumptest cascade", "create schema dumptest",
					"create table dumptest.customer (cuid int not null primary key, cuname varchar(40))",
					"create table dumptest.orders (orid int not null primary key, orcuid int references dumptest.customer(cuid))" })
				DBUtils.execute(connector.getDefaultConnection(), sql);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// No catalog, schema dumptest, only objects of type TABLE, written as UTF-8 into
			// memory.
			new DBDumper(connector).dumpSchema(null, "dumptest", new String[] { "TABLE" }, out, "UTF-8");
			String html = out.toString(StandardCharsets.UTF_8);
			// Expects a named anchor per table, the primary key column underlined and bold, and
			// the foreign key column named as orders.orcuid.
			assertTrue(html.contains("<a name='customer'>") && html.contains("<a name='orders'>"), html);
			assertTrue(html.contains("<u><b>cuid</b></u>"), html);
			assertTrue(html.contains("orders.orcuid"), html);
		}
		finally
		{
			// Cascade drops both tables along with the schema.
			DBUtils.execute(connector.getDefaultConnection(), "drop schema if exists dumptest cascade");
			connector.cleanup();
		}
	}

	@Test
	void postgresqlNumericColumnTakesADecimalValue() throws Exception
	{
		DatabaseConnector connector = new PostgreSQLConnector(params("5432", "commons"), new SimpleDatabaseManager(), "pg-numeric");
		assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect());
		try
		{
			// numeric(14,2) allows 12 digits before the point; 12345678901.25 has 11, so it fits.
			for (String sql : new String[] { "drop table if exists bindtest", "create table bindtest (btid int not null primary key, btamount numeric(14,2) not null)",
					"insert into bindtest values (1, 0)" })
				DBUtils.execute(connector.getDefaultConnection(), sql);
			// The result set must be updatable for updateBindingString and updateRow.
			ResultSet rs = DBUtils.executeQuery(connector.getDefaultConnection(), "select btid, btamount from bindtest", ResultSet.CONCUR_UPDATABLE);
			try
			{
				assertTrue(rs.next());
				// The column name is given in upper case and the value as a string; the connector
				// must bind it to the numeric column.
				connector.updateBindingString(rs, "BTAMOUNT", "12345678901.25");
				connector.updateRow(rs);
			}
			finally
			{
				DBUtils.closeRSAndStatement(rs);
			}
			rs = DBUtils.executeQuery(connector.getDefaultConnection(), "select btamount from bindtest");
			try
			{
				assertTrue(rs.next());
				// BigDecimal.equals also compares scale, so the value must come back with exactly
				// the two decimals of the column.
				assertEquals(new BigDecimal("12345678901.25"), rs.getBigDecimal(1));
			}
			finally
			{
				DBUtils.closeRSAndStatement(rs);
			}
		}
		finally
		{
			DBUtils.execute(connector.getDefaultConnection(), "drop table if exists bindtest");
			connector.cleanup();
		}
	}

	@Test
	void postgresqlNullByteaStreamIsNull() throws Exception
	{
		DatabaseConnector connector = new PostgreSQLConnector(params("5432", "commons"), new SimpleDatabaseManager(), "pg-bytea");
		assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect());
		// A single-row query yields a null bytea without any table.
		ResultSet rs = DBUtils.executeQuery(connector.getDefaultConnection(), "select cast(null as bytea) as b");
		try
		{
			assertTrue(rs.next());
			// A null SQL value must come back as null, not as an empty array.
			assertNull(connector.getBytes("b", rs));
		}
		finally
		{
			DBUtils.closeRSAndStatement(rs);
			connector.cleanup();
		}
	}

	@Test
	void postgresqlByteaUpdateFromAFailingStreamFailsAndKeepsTheValue() throws Exception
	{
		DatabaseConnector connector = new PostgreSQLConnector(params("5432", "commons"), new SimpleDatabaseManager(), "pg-update");
		assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect());
		Connection connection = connector.getDefaultConnection();
		// Scroll-insensitive and updatable so rs.updateRow works below; try-with-resources closes
		// the statement.
		try (Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE))
		{
			// A temporary table lives only for this session, so no drop is needed.
			statement.execute("create temporary table blobs (id int primary key, b bytea)");
			statement.execute("insert into blobs values (1, 'kept')");
			ResultSet rs = statement.executeQuery("select id, b from blobs");
			assertTrue(rs.next());
			InputStream failing = new InputStream()
			{
				public int read() throws IOException
				{
					throw new IOException("read failed");
				}
			};
			// The stream fails on its first read; the connector must report that as an
			// SQLException.
			assertThrows(SQLException.class, () -> connector.updateBytes(rs, "b", failing));
			// Writing the row after the failed update must leave the stored bytes unchanged.
			rs.updateRow();
			rs.close();
			ResultSet kept = statement.executeQuery("select b from blobs");
			assertTrue(kept.next());
			assertArrayEquals("kept".getBytes(), kept.getBytes(1));
		}
		finally
		{
			connector.cleanup();
		}
	}

	@Test
	void mariadbAndMysqlConnectorsLogInAndCount() throws Exception
	{
		SimpleDatabaseManager manager = new SimpleDatabaseManager();
		// Each row pairs a connector with a wrong password and one with the right password, all
		// sharing one manager.
		DatabaseConnector[][] pairs = {
			{ new MariaDBConnector(params("3306", "wrong"), manager, "m1"), new MariaDBConnector(params("3306", "commons"), manager, "m2") },
			{ new MySQLConnector(params("3306", "wrong"), manager, "y1"), new MySQLConnector(params("3306", "commons"), manager, "y2") } };
		for (DatabaseConnector[] pair : pairs)
		{
			assertEquals(DatabaseConnector.CONNECT_AUTH_REQUIRED, pair[0].connect(), pair[0].getClass().getName());
			DatabaseConnector connector = pair[1];
			assertEquals(DatabaseConnector.CONNECT_SUCCESS, connector.connect(), connector.getClass().getName());
			try
			{
				// Removes a leftover sequence so the create below does not fail.
				if (connector.checkSequenceExists(null, "ITEM"))
					connector.dropSequence(null, "ITEM");
				assertTrue(connector.createSequence(null, "ITEM", 5));
				// Created with 5, the first next value is 6, and the current value afterwards is
				// still 6.
				assertEquals(6, connector.getSequenceNextValue(null, "ITEM"));
				assertEquals(6, connector.getSequenceCurrentValue(null, "ITEM"));
			}
			finally
			{
				// Dropped in finally so the next run and the next connector type start without the
				// sequence.
				connector.dropSequence(null, "ITEM");
				connector.cleanup();
			}
		}
	}
}
