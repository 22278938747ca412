/*
 * Runs lf:webstartresource over lib/app.12.jar and lib/ext/util.12.jar in write, check, rename and
 * copy modes, with resources.map as the shared map file. write records each jar. check compares
 * the jars on disk with that map, so it must come after a write. rename is expected to turn the
 * .12 in each name into .x, including in subdirectories.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebStartResourceTaskTest
{
  @TempDir
  Path dir;

  @BeforeEach
  void jars() throws Exception
  {
    Files.createDirectories(dir.resolve("lib/ext"));
    Files.writeString(dir.resolve("lib/app.12.jar"), "a");
    Files.writeString(dir.resolve("lib/ext/util.12.jar"), "u");
  }

  private void task(final String mode, final boolean failOnError) throws Exception
  {
    AntBuild.run(dir, "<lf:webstartresource mapFile='" + dir.resolve("resources.map") + "' mode='" + mode
      + "' failOnError='" + failOnError + "'><fileset dir='lib' includes='**/*.jar'/></lf:webstartresource>");
  }

  @Test
  void writesChecksAndRenamesTheResources() throws Exception
  {
    task("write", true);
    final List<String> map = Files.readAllLines(dir.resolve("resources.map"));
    assertEquals(2, map.size());
    // Each line of the map is the full path of one jar.
    assertTrue(map.contains(dir.resolve("lib/app.12.jar").toString()), map.toString());
    task("check", true);
    task("rename", true);
    // Both jars, including the one in the subdirectory, are expected under their new names.
    assertTrue(Files.exists(dir.resolve("lib/app.x.jar")) && Files.exists(dir.resolve("lib/ext/util.x.jar")));
  }

  @Test
  void aNewOrMissingResourceFailsTheCheckOnlyWithFailOnError() throws Exception
  {
    task("write", true);
    // A jar that is not in the map makes check fail.
    Files.writeString(dir.resolve("lib/new.jar"), "n");
    assertThrows(BuildException.class, () -> task("check", true));
    task("check", false);
    Files.delete(dir.resolve("lib/new.jar"));
    // A mapped jar that is gone makes check fail as well.
    Files.delete(dir.resolve("lib/app.12.jar"));
    assertThrows(BuildException.class, () -> task("check", true));
    task("check", false);
    // Mode copy fails the build with failOnError set.
    assertThrows(BuildException.class, () -> task("copy", true));
  }
}
