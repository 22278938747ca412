/*
 * Fills files with random bytes through lf:randomfile and checks their sizes, that two files
 * differ, and what happens when the length is not a number.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomFileTaskTest
{
  @TempDir
  Path dir;

  @Test
  void fillsEachFileWithItsLengthOfRandomBytes() throws Exception
  {
    AntBuild.run(dir, "<lf:randomfile file='" + dir.resolve("a.bin") + "' length='100'/>"
      + "<lf:randomfile file='" + dir.resolve("b.bin") + "' length='2048'/>");
    final byte[] a = Files.readAllBytes(dir.resolve("a.bin"));
    final byte[] b = Files.readAllBytes(dir.resolve("b.bin"));
    assertEquals(100, a.length);
    assertEquals(2048, b.length);
    // Comparing a with the first 100 bytes of b checks that two calls do not produce the same
    // bytes; an equal run by chance is vanishingly unlikely.
    assertFalse(Arrays.equals(a, Arrays.copyOf(b, 100)));
  }

  @Test
  void aLengthThatIsNoNumberFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> AntBuild.run(dir,
      "<lf:randomfile file='" + dir.resolve("c.bin") + "' length='ten' failOnError='true'/>"));
    AntBuild.run(dir, "<lf:randomfile file='" + dir.resolve("c.bin") + "' length='ten' failOnError='false'/>");
    // When length cannot be parsed and failOnError is false, the task still writes a file, here of
    // 1024 bytes.
    assertEquals(1024, Files.size(dir.resolve("c.bin")));
  }
}
