/*
 * Tests lf:helpsetminimizer on a copy of the example help in ant/example/help. Before each test
 * Ant's Copy task puts a fresh copy into the temporary folder, so each test changes its own files.
 * One test checks that PNG images named in map.jhm and those in the icons dirset become GIF files,
 * that map and HTML references are rewritten and that shrink scales the images; the other checks
 * that an out-of-range shrink fails only with failOnError.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpSetMinimizerTest
{
  @TempDir
  Path dir;

  @BeforeEach
  void copyHelp()
  {
    final Project project = new Project();
    project.init();
    final Copy copy = new Copy();
    copy.setProject(project);
    copy.setTodir(dir.resolve("help").toFile());
    final FileSet files = new FileSet();
    // Resolved against the working directory, so the tests must run from the project folder.
    files.setDir(Paths.get("ant/example/help").toAbsolutePath().toFile());
    copy.addFileset(files);
    copy.execute();
  }

  private void minimize(final String shrink, final boolean failOnError) throws Exception
  {
    // The dirset adds the icons folder, whose PNG files are converted even when map.jhm does not
    // name them.
    AntBuild.run(dir, "<lf:helpsetminimizer mapFile='" + dir.resolve("help/map.jhm") + "' shrink='" + shrink
      + "' failOnError='" + failOnError + "'><dirset dir='help' includes='icons'/></lf:helpsetminimizer>");
  }

  @Test
  void convertsMappedAndDirectPngImagesToGif() throws Exception
  {
    minimize("50", true);
    for (final String name : new String[] {"images/logo", "images/icon", "icons/toolbar"})
    {
      assertFalse(Files.exists(dir.resolve("help/" + name + ".png")), name);
      assertTrue(Files.exists(dir.resolve("help/" + name + ".gif")), name);
    }
    final BufferedImage logo = ImageIO.read(dir.resolve("help/images/logo.gif").toFile());
    // The unscaled logo is 120 pixels wide, as the other test shows, so shrink 50 halves it to 60.
    assertEquals(60, logo.getWidth());
    assertEquals(20, logo.getHeight());
    final String map = Files.readString(dir.resolve("help/map.jhm"));
    // No PNG reference may remain in the map.
    assertTrue(map.contains("url=\"images/logo.gif\"") && !map.contains(".png"), map);
    final String html = Files.readString(dir.resolve("help/intro.html"));
    assertTrue(html.contains("images/logo.gif") && html.contains("icons/toolbar.gif") && !html.contains(".png"), html);
  }

  @Test
  void aBadShrinkFactorFailsOnlyWithFailOnError() throws Exception
  {
    // A shrink of 150 is rejected with failOnError.
    assertThrows(BuildException.class, () -> minimize("150", true));
    minimize("150", false);
    // Without failOnError the run goes on: logo.gif is still written, at its full width of 120.
    assertEquals(120, ImageIO.read(dir.resolve("help/images/logo.gif").toFile()).getWidth(), "not scaled");
  }
}
