/*
 * Checks that lf:timestamp stores the current time in milliseconds in a new property, leaves an
 * already set property alone, and fails on a blank property name with failOnError.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimestampTaskTest
{
  @TempDir
  Path dir;

  @Test
  void setsTheTimeOnceAndKeepsAnExistingProperty() throws Exception
  {
    final long before = System.currentTimeMillis();
    final Project project = AntBuild.run(dir, "<lf:timestamp property='t1'/><property name='t2' value='fixed'/>"
      + "<lf:timestamp property='t2'/>");
    final long t1 = Long.parseLong(project.getProperty("t1"));
    // The value must fall between the clock readings taken before and after the build.
    assertTrue(t1 >= before && t1 <= System.currentTimeMillis());
    // t2 is set by the property task first, so the later timestamp must not replace it.
    assertEquals("fixed", project.getProperty("t2"));
  }

  @Test
  void aBlankPropertyNameFailsWithFailOnError()
  {
    assertThrows(BuildException.class, () -> AntBuild.run(dir, "<lf:timestamp property=' ' failOnError='true'/>"));
  }
}
