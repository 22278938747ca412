/*
 * Checks an SFTP connection against a local SSH server that is started in a temporary folder, once
 * with the right password and once with a wrong one. Each check runs as a background task through
 * a fresh TaskManager and is polled for up to about 15 seconds.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.ant.MacSshServer;
import com.lf.commons.core.CommonsCore;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionCheckTaskTest
{
  @TempDir
  Path dir;

  private static BackgroundTask check(final VFSConnection connection) throws Exception
  {
    final BackgroundTask task = ConnectionCheckTask.createTask(null, "check", connection, -1, false, 0, false);
    final TaskManager manager = new TaskManager();
    manager.startTask(task);
    for (int i = 0; i < 300 && manager.isTaskInstanceAlive(task); i++)
    {
      Thread.sleep(50);
    }
    manager.checkFinishedTasks();
    return task;
  }

  @Test
  void checksTheSftpConnectionAndListsItsCapabilities() throws Exception
  {
    // Gets the core singleton first, so that it exists before the connection is created.
    CommonsCore.getInstance();
    try (MacSshServer server = new MacSshServer(Files.createDirectories(dir.resolve("ssh"))))
    {
      final VFSConnection connection = VFSConnection.createConnection(VFSLibSettings.getManagerNetwork(), "sftp", "test");
      connection.setName("test server");
      connection.setServerName("127.0.0.1");
      // The port the local server listens on is passed in through the connection's settings
      // property.
      connection.getSettings().setProperty("PARAM_SERVER_PORT", String.valueOf(server.port()));
      connection.setUser("mac");
      connection.setPassword("secret");
      connection.setServerPath(dir.toString());
      final BackgroundTask ok = check(connection);
      assertEquals(BackgroundTask.COMPLETED, ok.getStatus(), ok.getLastOutput());
      connection.setPassword("wrong");
      // Closes the connection before the second check, so that check starts from a closed
      // connection that carries the wrong password.
      connection.close(null);
      assertEquals(BackgroundTask.FAILED, check(connection).getStatus());
    }
  }
}
