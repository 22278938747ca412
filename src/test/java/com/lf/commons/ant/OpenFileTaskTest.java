/*
 * Checks that lf:openfile fails for a missing file only when failOnError is set. The test is
 * skipped when java.awt.Desktop is not supported, as on a machine without a display.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Desktop;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenFileTaskTest
{
  @TempDir
  Path dir;

  @Test
  void aMissingFileFailsOnlyWithFailOnError() throws Exception
  {
    Assumptions.assumeTrue(Desktop.isDesktopSupported(), "needs a display (DISPLAY=:99)");
    final String missing = dir.resolve("missing.html").toString();
    assertThrows(BuildException.class, () -> AntBuild.run(dir, "<lf:openfile file='" + missing + "' failOnError='true'/>"));
    // This call must not throw: with failOnError false the missing file is tolerated.
    AntBuild.run(dir, "<lf:openfile file='" + missing + "' failOnError='false'/>");
  }
}
