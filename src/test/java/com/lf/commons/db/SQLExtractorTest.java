/*
 * Runs the SQL extractor tool in this JVM against a properties file that starts with one stale
 * key, then reads the file back through Configuration to check the merge. The run helper points
 * java.class.path at the compiled classes and turns System.exit into an exception, restoring both
 * afterwards. One test has unused keys removed. The other has unused keys commented out over two
 * runs and checks that the marker is not doubled.
 */
package com.lf.commons.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.lf.commons.config.Configuration;

import java.beans.Beans;
import java.io.File;
import java.security.Permission;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQL extractor tool: the @SQL statements of the selected classes are merged into a
 * properties file, unused keys are removed.
 */
class SQLExtractorTest
{
	/**
	 * Unchecked exception that carries the tool's exit status back to the test instead of letting
	 * the JVM stop.
	 */
	static class Exit extends SecurityException
	{
		final int status;

		Exit(int status)
		{
			this.status = status;
		}
	}

	/**
	 * The SecurityManager methods used here are deprecated for removal; the annotation silences
	 * those warnings.
	 */
	@SuppressWarnings("removal")
	private static void run(File file, String unknown, String artifacts) throws Exception
	{
		// the tool scans java.class.path; point it at the compiled classes
		String classPath = System.getProperty("java.class.path");
		// The path of the directory or jar that holds SQLConfiguration's compiled classes, taken
		// from its code source.
		System.setProperty("java.class.path", new File(SQLConfiguration.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		SecurityManager manager = System.getSecurityManager();
		// Any permission is allowed, so only exit is intercepted.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}
		});
		try
		{
			// The -classes pattern limits the scan to UpdateLog and CSVTask in the update package;
			// the constructor itself runs the tool.
			new SQLExtractor(new String[] { "-classes", "com\\.lf\\.commons\\.db\\.update\\.(UpdateLog|CSVTask)", "-files", file.getPath(),
					"-unknown", unknown, "-artifacts", artifacts });
			// Reaching this line means the tool returned without calling exit.
			fail("the tool ends with System.exit");
		}
		catch (Exit exit)
		{
			// Only exit status 0 passes.
			assertEquals(0, exit.status);
		}
		finally
		{
			System.setSecurityManager(manager);
			System.setProperty("java.class.path", classPath);
			// Resets the global design-time flag so later tests start with it off.
			Beans.setDesignTime(false);
		}
	}

	/** A file holding a key that no scanned class has. */
	private static File fileWithAnUnusedKey(File dir) throws Exception
	{
		File file = new File(dir, "sql.conf");
		Configuration old = new Configuration();
		// The key belongs to no scanned class, so each run treats it as unused.
		old.setObject("com.lf.commons.Gone:OLD", "select 1");
		old.write(file);
		return file;
	}

	@Test
	void statementsAreWrittenIntoTheFile(@TempDir File dir) throws Exception
	{
		File file = fileWithAnUnusedKey(dir);

		run(file, "add", "remove");

		Configuration result = new Configuration();
		result.read(file);
		// The stored statement keeps its %table% and %idlog% placeholders as written.
		assertEquals("select %table%.* from %table% where %idlog%=-1", result.getObject("com.lf.commons.db.update.UpdateLog:SELECT", String.class));
		assertTrue(result.contains("com.lf.commons.db.update.CSVTask:SELECT_FOR_DELETE"));
		assertFalse(result.contains("com.lf.commons.Gone:OLD"));
	}

	@Test
	void commentedEntriesAreKeptOnASecondRun(@TempDir File dir) throws Exception
	{
		File file = fileWithAnUnusedKey(dir);

		// Two identical runs: the second finds the already commented key and must leave it alone.
		run(file, "comment", "comment");
		run(file, "comment", "comment");

		Configuration result = new Configuration();
		result.read(file);
		// The commented entry is stored as its own key with an "*OLD* " prefix; the message lists
		// every key to help when it fails.
		assertTrue(result.contains("*OLD* com.lf.commons.Gone:OLD"), "keys: " + result.getCache().keySet());
		for (Object key : result.getCache().keySet())
		{
			assertFalse(((String)key).startsWith("*OLD* *OLD* "), "nested marker: " + key);
		}
	}
}
