/*
 * Starts a local HTTP server on a free port before each test and runs UrlChecker, UrlDownloader
 * and UrlUploader as background tasks against it. The server sends a fixed 3000-byte body at
 * /file.bin. At /upload it answers with the number of bytes received, but only after basic
 * authentication succeeds. Paths with no context get the server's not-found reply. Each task runs
 * through a fresh TaskManager and is polled for up to about 10 seconds.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlTasksTest
{
  @TempDir
  Path dir;

  private HttpServer server;
  /**
   * The payload both served and uploaded, filled with one byte value before each server start.
   */
  private final byte[] file = new byte[3000];

  @BeforeEach
  void startServer() throws Exception
  {
    Arrays.fill(file, (byte) 'x');
    // Port 0 lets the system pick a free port, which url() reads back later.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/file.bin", ex -> {
      // Sends the body length in the headers before writing the body.
      ex.sendResponseHeaders(200, file.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(file);
      }
    });
    // Keeps the returned context so the authenticator applies to this path only.
    final HttpContext upload = server.createContext("/upload", ex -> {
      final byte[] answer = ("got " + ex.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, answer.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(answer);
      }
    });
    upload.setAuthenticator(new BasicAuthenticator("upload")
    {
      @Override
      public boolean checkCredentials(final String user, final String password)
      {
        // Only this one user and password pair is accepted; any other makes the authenticator
        // refuse the request.
        return "ada".equals(user) && "secret".equals(password);
      }
    });
    server.start();
  }

  @AfterEach
  void stopServer()
  {
    // A delay of 0 stops the server at once, before the next test starts a new one.
    server.stop(0);
  }

  private String url(final String path)
  {
    // Builds the address from the port the server actually bound.
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static BackgroundTask run(final BackgroundTask task) throws Exception
  {
    final TaskManager manager = new TaskManager();
    assertNotNull(manager.startTask(task));
    for (int i = 0; i < 200 && manager.isTaskInstanceAlive(task); i++)
    {
      Thread.sleep(50);
    }
    manager.checkFinishedTasks();
    return task;
  }

  @Test
  void checksEachUrl() throws Exception
  {
    // An existing path completes, a missing path ends in ERROR, and text that is not a URL fails.
    assertEquals(BackgroundTask.COMPLETED, run(UrlChecker.create(url("/file.bin"), null, null, false, "t", "l")).getStatus());
    assertEquals(BackgroundTask.ERROR, run(UrlChecker.create(url("/missing"), null, null, false, "t", "l")).getStatus());
    assertEquals(BackgroundTask.FAILED, run(UrlChecker.create("no url", null, null, false, "t", "l")).getStatus());
  }

  @Test
  void downloadsAndRemovesAPartialTarget() throws Exception
  {
    final Path target = dir.resolve("file.bin");
    final BackgroundTask ok = run(UrlDownloader.create(url("/file.bin"), null, target.toFile(), null, false));
    assertEquals(BackgroundTask.COMPLETED, ok.getStatus());
    assertEquals(100f, ok.getProgress());
    assertArrayEquals(file, Files.readAllBytes(target));
    final Path missing = dir.resolve("missing.bin");
    // A download that gets an error reply must leave no target file behind.
    assertEquals(BackgroundTask.ERROR, run(UrlDownloader.create(url("/missing"), null, missing.toFile(), null, false)).getStatus());
    assertFalse(Files.exists(missing));
  }

  @Test
  void uploadsWithCredentialsAndReadsTheAnswer() throws Exception
  {
    final Path source = dir.resolve("data.zip");
    Files.write(source, file);
    // With the wrong password the server refuses the request, so the upload ends in ERROR.
    assertEquals(BackgroundTask.ERROR, run(UrlUploader.create(url("/upload"), null, source.toFile(), true, null, false, "t",
      "ada", "wrong")).getStatus());
    final BackgroundTask ok = run(UrlUploader.create(url("/upload"), null, source.toFile(), true, null, false, "t", "ada",
      "secret"));
    assertEquals(BackgroundTask.COMPLETED, ok.getStatus());
    // The answer reports the received byte count, 3000, which shows the whole file was sent.
    assertEquals("got 3000", new String(((UrlUploader) ok.getRunnable()).getResponseData(), StandardCharsets.UTF_8));
  }
}
