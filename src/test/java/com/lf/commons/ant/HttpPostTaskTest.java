/*
 * Runs the lf:httppost Ant task against an in-process HTTP server on a free loopback port. For
 * each POST to /upload, the server answers with the request's Content-Type, a bar and the body in
 * upper case. startServer gives each test a fresh server and stopServer shuts it down. post builds
 * the task markup with the server's current port and returns the answer property. The tests check
 * the round trip, a 404 from an unmapped path, and a missing source file with and without
 * failOnError.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpPostTaskTest
{
  @TempDir
  Path dir;

  private HttpServer server;

  @BeforeEach
  void startServer() throws Exception
  {
    // Port 0 lets the system pick a free port; post reads it back through getAddress, so tests
    // never depend on a fixed port.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/upload", ex -> {
      final String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // Echoing the header ahead of the body lets one assertion check both that contentType
      // reached the request and that the file text arrived whole; for "first line\n" the answer
      // starts with text/plain|FIRST LINE.
      final byte[] answer = (ex.getRequestHeaders().getFirst("Content-Type") + "|" + body.toUpperCase())
        .getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, answer.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(answer);
      }
    });
    server.start();
  }

  @AfterEach
  void stopServer()
  {
    // A delay of 0 stops the server without waiting for open exchanges to finish.
    server.stop(0);
  }

  private String post(final String file, final boolean failOnError) throws Exception
  {
    // Returns the answer property of the finished project, which is null when the task set
    // nothing.
    return AntBuild.run(dir, "<lf:httppost sourceFile='" + file + "' url='http://127.0.0.1:" + server.getAddress().getPort()
      + "/upload' contentType='text/plain' responseEncoding='UTF-8' resultProperty='answer' failOnError='"
      + failOnError + "'/>").getProperty("answer");
  }

  @Test
  void postsTheFileAndKeepsTheAnswer() throws Exception
  {
    Files.writeString(dir.resolve("in.txt"), "first line\nsecond line\n");
    assertEquals("text/plain|FIRST LINE\nSECOND LINE\n", post(dir.resolve("in.txt").toString(), true));
  }

  @Test
  void aFailedRequestWithoutResultPropertyFailsWithFailOnError() throws Exception
  {
    Files.writeString(dir.resolve("in.txt"), "line\n");
    // No handler covers /missing, so the server answers 404; there is no resultProperty here, so
    // only the build failure itself is checked.
    assertThrows(BuildException.class, () -> AntBuild.run(dir, "<lf:httppost sourceFile='" + dir.resolve("in.txt")
      + "' url='http://127.0.0.1:" + server.getAddress().getPort() + "/missing' failOnError='true'/>"),
      "a request answered with 404 fails the build");
  }

  @Test
  void aMissingSourceFileFailsOnlyWithFailOnError() throws Exception
  {
    final String missing = dir.resolve("missing.txt").toString();
    assertThrows(BuildException.class, () -> post(missing, true));
    // With failOnError false the same missing file lets the build finish, but the answer property
    // stays unset.
    assertNull(post(missing, false));
  }
}
