/*
 * Checks the dump servlet at /dump in the test web application. A GET, even with a query string,
 * answers 200 with an empty body, while a form POST answers a text dump that starts with the
 * request line.
 */
package com.lf.commons.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestDumpServletTest
{
  @Test
  void getAnswersEmptyAndPostEchoesTheFormParameters() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      final WebApp.Answer get = app.request("GET", "/dump?x=1", Map.of(), null);
      assertEquals(200, get.status());
      assertEquals("", get.body());
      final WebApp.Answer post = app.request("POST", "/dump",
        Map.of("Content-Type", "application/x-www-form-urlencoded"), "name=Ada&city=London");
      assertEquals(200, post.status());
      final String dump = post.body();
      assertTrue(dump.startsWith("POST /dump HTTP/1.1\n"), dump);
      // The line params=2 counts the two posted form fields, and each field then follows as
      // name=value on its own line.
      assertTrue(dump.contains("\nparams=2\n") && dump.contains("\nname=Ada\n") && dump.contains("\ncity=London\n"), dump);
    }
  }
}
