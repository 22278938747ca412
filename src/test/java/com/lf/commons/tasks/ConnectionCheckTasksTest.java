/*
 * Creates an embedded Derby database in a temporary folder and checks three cases through the
 * ConnectionCheckTasks dialog task: a connection to that database, one to a name with no database,
 * and a null connection. Each connection is registered with a shared SimpleDatabaseManager. The
 * created database is shut down after each test.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.config.Configuration;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.SimpleDatabaseManager;
import com.lf.commons.db.derby.DerbyCreator;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.derby.DerbyEmbeddedHandler;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionCheckTasksTest
{
  @TempDir
  File dir;

  /**
   * Used by connection(), which takes a unique id from it and registers each connection it builds.
   */
  private final SimpleDatabaseManager manager = new SimpleDatabaseManager();

  /**
   * Points an embedded Derby connection at a path under the temporary folder, with the same user
   * and password that were used to create the database.
   */
  private DatabaseConnection connection(final String path)
  {
    final DatabaseConnection result = new DatabaseConnection(manager.getUniqueDatabaseConnectionID(), new Configuration(),
      manager);
    result.setName(path);
    result.setConnectorType(DerbyEmbeddedConnector.class.getName());
    result.getCache().setObject("PARAM_DB_NAME", new File(dir, path).getPath());
    result.getCache().setObject("PARAM_DB_USER", "commons");
    result.getCache().setObject("PARAM_DB_USER_PWD", "commons");
    manager.addDatabaseConnection(result.getID(null), result);
    return result;
  }

  private static int check(final DatabaseConnection connection) throws Exception
  {
    // Builds the check task; the polling below waits at most 200 × 50 ms, about 10 seconds.
    final BackgroundTask task = ConnectionCheckTasks.createDialog(null, "check", connection, 10, false, 0, true);
    final TaskManager tasks = new TaskManager();
    tasks.startTask(task);
    for (int i = 0; i < 200 && tasks.isTaskInstanceAlive(task); i++)
    {
      Thread.sleep(50);
    }
    tasks.checkFinishedTasks();
    return task.getStatus();
  }

  @AfterEach
  void shutdown()
  {
    try
    {
      // Asks the embedded driver to shut down the created database through its URL.
      DBUtils.findDriver(DerbyEmbeddedConnector.DRIVER_NAME).connect("jdbc:derby:" + new File(dir, "db").getPath()
        + ";shutdown=true", new Properties());
    }
    catch (final Exception e)
    {
      // Derby reports a successful shutdown as an exception
    }
  }

  @Test
  void checksEachConnectionOnce() throws Exception
  {
    // Sends Derby's log file into the temporary folder.
    System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
    final Properties params = new Properties();
    params.setProperty("PARAM_DB_NAME", new File(dir, "db").getPath());
    params.setProperty("PARAM_DB_USER", "commons");
    params.setProperty("PARAM_DB_USER_PWD", "commons");
    // Runs the creator's runnable directly on this thread, so the database exists before any check
    // starts.
    DerbyCreator.createBackgroundTask(null, "test", new DerbyEmbeddedHandler(params), false).getRunnable().run();
    assertEquals(BackgroundTask.COMPLETED, check(connection("db")));
    // A name for which no database was created fails, and so does a null connection.
    assertEquals(BackgroundTask.FAILED, check(connection("missing")));
    assertEquals(BackgroundTask.FAILED, check(null));
  }
}
