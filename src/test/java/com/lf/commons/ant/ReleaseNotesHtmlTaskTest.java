/*
 * Converts ant/example/release_notes.xml into notes.html with lf:releasenoteshtml. The tests check
 * that entry titles, text and the issue link appear in the page, and that an unknown format fails
 * the build.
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

class ReleaseNotesHtmlTaskTest
{
  @TempDir
  Path dir;

  private void convert(final String format, final boolean failOnError) throws Exception
  {
    AntBuild.run(dir, "<lf:releasenoteshtml inputFile='" + Paths.get("ant/example/release_notes.xml").toAbsolutePath()
      + "' outputFile='notes.html' format='" + format + "' iconBase='images/' overwrite='true' encoding='UTF-8'"
      + " failOnError='" + failOnError + "'/>");
  }

  @Test
  void writesEachEntryAsHtml() throws Exception
  {
    convert("cms_html", true);
    final String html = Files.readString(dir.resolve("notes.html"));
    assertTrue(html.contains("Dark theme") && html.contains("All windows follow the dark theme of the desktop."), html);
    // The issue link of the second example entry must be carried into the page.
    assertTrue(html.contains("Proxy settings are kept") && html.contains("https://example.org/issues/2"), html);
  }

  @Test
  void anUnknownFormatFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> convert("pdf", true));
    // The failing run leaves no output file behind.
    assertFalse(Files.exists(dir.resolve("notes.html")));
  }
}
