/*
 * Checks that GET /log on a WebApp returns the contents of target/web.log, a path relative to the
 * working folder, with status 200, and status 500 once the file is gone.
 */
package com.lf.commons.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FileViewServletTest
{
  @Test
  void showsTheWebLogAndFailsWithoutIt() throws Exception
  {
    final Path log = Paths.get("target/web.log");
    Files.createDirectories(log.getParent());
    try (WebApp app = new WebApp())
    {
      // The log is written after the app has started, and the body must match it exactly,
      // including the final newline.
      Files.writeString(log, "first entry\nsecond entry\n");
      final WebApp.Answer answer = app.request("GET", "/log", Map.of(), null);
      assertEquals(200, answer.status());
      assertEquals("first entry\nsecond entry\n", answer.body());
      Files.delete(log);
      assertEquals(500, app.request("GET", "/log", Map.of(), null).status());
    }
  }
}
