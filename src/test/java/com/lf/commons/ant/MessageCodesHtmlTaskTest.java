/*
 * Converts the message files under ant/example/messages into one HTML page with
 * lf:messagecodeshtml and checks the result, for a locale with messages and for one without.
 * convert always passes domain DEMO, format cms_html and overwrite, so only the locale and
 * failOnError vary.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageCodesHtmlTaskTest
{
  @TempDir
  Path dir;

  private void convert(final String locale, final boolean failOnError) throws Exception
  {
    AntBuild.run(dir, "<lf:messagecodeshtml inputDir='" + Paths.get("ant/example/messages").toAbsolutePath()
      + "' locale='" + locale + "' domain='DEMO' format='cms_html' outputFile='codes.html' overwrite='true'"
      + " failOnError='" + failOnError + "'/>");
  }

  @Test
  void writesAnIndexAndTheDetailsOfEachCode() throws Exception
  {
    convert("eng_US", true);
    final String html = Files.readString(dir.resolve("codes.html"));
    for (final String code : new String[] {"DEMO-0001", "DEMO-0002", "DEMO-0003"})
    {
      // Each code needs both an index link and a named anchor to jump to.
      assertTrue(html.contains("<a href=\"#" + code + "\">" + code + "</a>") && html.contains("<a name=\"" + code + "\">"),
        html);
    }
    assertTrue(html.contains("<h2>DEMO-0002:&nbsp;The connection was refused</h2>"), html);
    // This sentence comes from the separate details file of DEMO-0001, so its presence shows that
    // file was merged in.
    assertTrue(html.contains("Check the path and the access rights."), "details file of 0001");
    // Text from a comment block in the source must not reach the page.
    assertFalse(html.contains("Details of message"), "comment block left out");
  }

  @Test
  void aLocaleWithoutMessagesFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> convert("deu_DE", true));
    convert("deu_DE", false);
    // With failOnError false the build passes, but no page is written for deu_DE.
    assertFalse(Files.exists(dir.resolve("codes.html")));
  }
}
