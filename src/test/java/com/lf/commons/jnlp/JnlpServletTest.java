/*
 * Checks the install.jnlp answer of a WebApp. The tests cover its content type, codebase, and jar
 * list with the help jar of the chosen locale only. They also cover heap sizes, other query
 * parameters passed on as application arguments, the base URL property, and the behaviour under a
 * context path ending in .x.
 */
package com.lf.commons.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class JnlpServletTest
{
  @Test
  void generatesTheJnlpForTheJarsLocaleHeapAndArguments() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      // The query gives a locale, a heap size, a URL-encoded quoted title, and a config folder.
      final WebApp.Answer answer = app.request("GET",
        "/install.jnlp?locale=deu_DE&max-heap-size=1g&title=%22My%20App%22&configdir=/etc/app", Map.of(), null);
      assertEquals(200, answer.status());
      assertTrue(answer.contentType().startsWith("application/x-java-jnlp-file"), answer.contentType());
      final String jnlp = answer.body();
      assertTrue(jnlp.contains("codebase=\"" + app.url("") + "\""), jnlp);
      assertTrue(jnlp.contains("<title>Commons</title>"), jnlp);
      assertTrue(jnlp.contains("<jar href=\"lib/commons-1.0.0.jar\" main=\"true\"/>"), jnlp);
      assertTrue(jnlp.contains("<jar href=\"lib/commons-help-deu_DE-1.0.0.jar\"/>"), jnlp);
      // Only the help jar of the requested locale is listed.
      assertFalse(jnlp.contains("commons-help-eng_US"), "only the help of the chosen locale");
      assertTrue(jnlp.contains("<jar href=\"extlib/commons-ext-1.0.0.jar\"/>"), jnlp);
      assertTrue(jnlp.contains("max-heap-size=\"1g\""), jnlp);
      // The initial heap stays at 64m because the query does not set it.
      assertTrue(jnlp.contains("initial-heap-size=\"64m\""), jnlp);
      // The title parameter becomes the argument pair -title and My App, with the quotes removed.
      // The document title itself stays Commons.
      assertTrue(jnlp.contains("<argument>-title</argument>") && jnlp.contains("<argument>My App</argument>"), jnlp);
      assertTrue(jnlp.contains("<argument>-configdir</argument>") && jnlp.contains("<argument>/etc/app</argument>"), jnlp);
      // max-heap-size goes into the heap attribute and is not repeated as an argument.
      assertFalse(jnlp.contains("<argument>-max-heap-size</argument>"), jnlp);
    }
  }

  @Test
  void theBaseUrlPropertyIsTheApplicationBase() throws Exception
  {
    try (WebApp app = new WebApp("/commons"))
    {
      final String jnlp = app.request("GET", "/commons/install.jnlp", Map.of(), null).body();
      // The property value is the app URL with its context path. The match includes the exact line
      // break and indentation the servlet writes.
      assertTrue(jnlp.contains("name=\"com.lf.base.url\"\n                  value=\"" + app.url("/commons") + "\"/>"), jnlp);
    }
  }

  @Test
  void anUnknownLocaleFallsBackToEnglishAndADotXCodebaseTakesTheAutomaticSettings() throws Exception
  {
    // A context path ending in .x selects the automatic update title.
    try (WebApp app = new WebApp("/commons.x"))
    {
      // An unknown locale falls back to the eng_US help jar.
      final String jnlp = app.request("GET", "/commons.x/install.jnlp?locale=xx_YY", Map.of(), null).body();
      assertTrue(jnlp.contains("<title>Commons (automatic update)</title>"), jnlp);
      assertTrue(jnlp.contains("<jar href=\"lib/commons-help-eng_US-1.0.0.jar\"/>"), jnlp);
      assertFalse(jnlp.contains("commons-help-deu_DE"), jnlp);
    }
  }
}
