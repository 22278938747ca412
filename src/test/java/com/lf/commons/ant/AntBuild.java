package com.lf.commons.ant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a build file in a real Ant project: the tasks come from the antlib (namespace prefix "lf").
 */
final class AntBuild
{
  private AntBuild()
  {
  }

  /**
   * Writes build.xml into dir with the given XML as the body of target "t", replacing any earlier
   * build.xml, then runs it and returns the project so tests can read the properties it set.
   */
  static Project run(final Path dir, final String target) throws Exception
  {
    final File build = dir.resolve("build.xml").toFile();
    Files.writeString(build.toPath(), "<project name='t' default='t' basedir='.' xmlns:lf='antlib:com.lf.commons.ant'>"
      + "<target name='t'>" + target + "</target></project>");
    final Project project = new Project();
    project.init();
    // Surefire sets the system property "basedir", which Ant would take over the build file's folder.
    project.setUserProperty("basedir", dir.toString());
    ProjectHelper.configureProject(project, build);
    project.executeTarget("t");
    return project;
  }
}
