/*
 * Tests lf:deleteemptydirs through AntBuild. It must remove directories that end up empty,
 * including whole chains of nested empty ones, and keep any directory that still holds a file. A
 * missing target directory must fail the build only with failOnError.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteEmptyDirsTaskTest
{
  @TempDir
  Path dir;

  @Test
  void deletesTheEmptyDirectoriesBelowTheTarget() throws Exception
  {
    // Every directory in a/b/c is empty, so all three must go, not only the innermost.
    Files.createDirectories(dir.resolve("out/a/b/c"));
    Files.createDirectories(dir.resolve("out/d"));
    Files.createDirectories(dir.resolve("out/e/f"));
    // The file keeps e, while its empty child f is removed.
    Files.writeString(dir.resolve("out/e/keep.txt"), "k");
    AntBuild.run(dir, "<lf:deleteemptydirs targetDir='out' failOnError='true'/>");
    assertFalse(Files.exists(dir.resolve("out/a")), "a only held empty directories");
    assertFalse(Files.exists(dir.resolve("out/d")));
    assertFalse(Files.exists(dir.resolve("out/e/f")));
    assertTrue(Files.exists(dir.resolve("out/e/keep.txt")));
  }

  @Test
  void aMissingTargetFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> AntBuild.run(dir, "<lf:deleteemptydirs targetDir='missing' failOnError='true'/>"));
    // Passes as long as no exception is thrown.
    AntBuild.run(dir, "<lf:deleteemptydirs targetDir='missing' failOnError='false'/>");
  }
}
