/*
 * Runs the lf:jarpath task over a temp tree and reads back the jars property. lib holds a.jar,
 * b.JAR and readme.txt, and ext holds c.jar. The tests compare sets, so the order of the joined
 * list does not matter, and they check the separator each mode uses.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarPathTaskTest
{
  @TempDir
  Path dir;

  @BeforeEach
  void jars() throws Exception
  {
    Files.createDirectories(dir.resolve("lib"));
    Files.createDirectories(dir.resolve("ext"));
    Files.writeString(dir.resolve("lib/a.jar"), "a");
    // The upper-case extension checks that the jar match ignores case, while readme.txt must be
    // left out.
    Files.writeString(dir.resolve("lib/b.JAR"), "b");
    Files.writeString(dir.resolve("lib/readme.txt"), "r");
    Files.writeString(dir.resolve("ext/c.jar"), "c");
  }

  private String path(final String jarDirs, final String mode, final boolean failOnError) throws Exception
  {
    return AntBuild.run(dir, "<lf:jarpath baseDir='" + dir + "' jarDirs='" + jarDirs + "' mode='" + mode
      + "' property='jars' failOnError='" + failOnError + "'/>").getProperty("jars");
  }

  private static Set<String> split(final String value, final String separator)
  {
    // A TreeSet drops the order, so the assertions hold whatever order the directories are walked
    // in; separator is a regex, hence the escaped bar at the call site.
    return new TreeSet<>(Arrays.asList(value.split(separator)));
  }

  @Test
  void listsTheJarsOfEachDirectory() throws Exception
  {
    // Absolute mode is expected to give entries like /lib/a.jar joined by a bar; relative mode
    // gives entries like lib\a.jar joined by a colon.
    assertEquals(Set.of("/lib/a.jar", "/lib/b.JAR", "/ext/c.jar"), split(path("lib ext", "absolute", true), "\\|"));
    assertEquals(Set.of("lib\\a.jar", "lib\\b.JAR", "ext\\c.jar"), split(path("lib ext", "relative", true), ":"));
  }

  @Test
  void aMissingDirectoryFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> path("lib missing", "absolute", true));
    // Without failOnError the missing directory still leaves the property set, to an empty string
    // rather than null.
    assertEquals("", path("lib missing", "absolute", false));
  }
}
