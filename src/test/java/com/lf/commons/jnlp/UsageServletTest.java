/*
 * Checks the usage servlet at /usage. With type=SYSTEM it answers the server's system properties
 * as a plain-text properties file, and with any other type it answers an HTML usage page built
 * from the servlet's own URL.
 */
package com.lf.commons.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class UsageServletTest
{
  @Test
  void answersTheSystemPropertiesOrTheUsageText() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      final WebApp.Answer system = app.request("GET", "/usage?type=SYSTEM", Map.of(), null);
      assertTrue(system.contentType().startsWith("text/plain"), system.contentType());
      final Properties props = new Properties();
      // Parsing the body with Properties proves the format, and because the server runs in this
      // JVM, java.version must match.
      props.load(new StringReader(system.body()));
      assertEquals(System.getProperty("java.version"), props.getProperty("java.version"));
      // The German Accept-Language header still yields the lines asserted below.
      final WebApp.Answer usage = app.request("GET", "/usage?type=other", Map.of("Accept-Language", "de-DE"), null);
      assertTrue(usage.contentType().startsWith("text/html"), usage.contentType());
      assertTrue(usage.body().contains("Usage: " + app.url("/usage") + "?[parameters]"), usage.body());
      assertTrue(usage.body().contains("type=system     System properties as file"), usage.body());
    }
  }
}
