/*
 * Tests lf:filesize through AntBuild: a size is written to the property in the given unit and
 * decimal pattern, here with English number formatting. A missing file must fail only with
 * failOnError and otherwise yield "0"; an unknown unit must fail in either case.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSizeTaskTest
{
  @TempDir
  Path dir;

  @Test
  void formatsEachFileSizeInItsUnit() throws Exception
  {
    Files.write(dir.resolve("a.bin"), new byte[2560]);
    Files.write(dir.resolve("b.bin"), new byte[1234]);
    final Project project = AntBuild.run(dir,
      "<lf:filesize property='a' file='a.bin' unit='KB' displayPattern='#,##0.0' locale='en'/>"
      + "<lf:filesize property='b' file='b.bin' unit='BY' displayPattern='#,##0' locale='en'/>");
    // 2560 bytes in KB are 2560 / 1024 = 2.5, shown with one decimal.
    assertEquals("2.5", project.getProperty("a"));
    // 1234 bytes in BY stay 1234 and gain a grouping comma.
    assertEquals("1,234", project.getProperty("b"));
  }

  @Test
  void aMissingFileFailsOnlyWithFailOnErrorAndAnUnknownUnitAlways() throws Exception
  {
    assertThrows(BuildException.class,
      () -> AntBuild.run(dir, "<lf:filesize property='s' file='missing.bin' unit='BY' failOnError='true'/>"));
    // Without failOnError the missing file gives the size "0".
    assertEquals("0", AntBuild.run(dir, "<lf:filesize property='s' file='missing.bin' unit='BY'/>").getProperty("s"));
    Files.write(dir.resolve("a.bin"), new byte[10]);
    // The unknown unit XB fails even though failOnError is not set.
    assertThrows(BuildException.class, () -> AntBuild.run(dir, "<lf:filesize property='s' file='a.bin' unit='XB'/>"));
  }
}
