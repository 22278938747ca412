/*
 * Tests DateFormatTask in an Ant project that declares it with its own taskdef, reading property
 * "in" set to 2024-03-07 and writing property "out" in the pattern dd.MM.yyyy. One test checks the
 * reformatting; the other checks that an input not matching fromPattern throws BuildException with
 * failOnError and leaves "out" unset without it.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DateFormatTaskTest
{
  @TempDir
  Path dir;

  private Project run(final String fromPattern, final boolean failOnError) throws Exception
  {
    final File build = dir.resolve("build.xml").toFile();
    Files.writeString(build.toPath(), "<project name='t' default='t'>"
      + "<taskdef name='dateformat' classname='com.lf.commons.ant.DateFormatTask'/>"
      + "<property name='in' value='2024-03-07'/>"
      + "<target name='t'><dateformat fromProperty='in' fromPattern='" + fromPattern + "' toProperty='out'"
      + " toPattern='dd.MM.yyyy' failOnError='" + failOnError + "'/></target></project>");
    final Project project = new Project();
    project.init();
    ProjectHelper.configureProject(project, build);
    project.executeTarget("t");
    return project;
  }

  @Test
  void reformatsTheDateIntoTheTargetProperty() throws Exception
  {
    // Parsing 2024-03-07 with yyyy-MM-dd and formatting with dd.MM.yyyy gives 07.03.2024.
    assertEquals("07.03.2024", run("yyyy-MM-dd", true).getProperty("out"));
  }

  @Test
  void aDateThatDoesNotParseFailsOnlyWithFailOnError() throws Exception
  {
    // The pattern HH:mm cannot parse a date like 2024-03-07.
    assertThrows(BuildException.class, () -> run("HH:mm", true));
    assertNull(run("HH:mm", false).getProperty("out"));
  }
}
