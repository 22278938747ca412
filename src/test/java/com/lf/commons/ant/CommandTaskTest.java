/*
 * Runs a command task with touch as its executable and one quoted path argument holding a space,
 * then checks that exactly that file was made.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line that the command tasks build and run.
 */
class CommandTaskTest
{
  @TempDir
  File dir;

  @Test
  void aQuotedValueWithASpaceStaysOneArgument()
  {
    final CommandTask task = new CommandTask() { };
    task.setProject(new Project());
    task.setExecutable("/usr/bin/touch");
    final File spaced = new File(dir, "a b");
    task.appendQuoted(spaced.getPath());
    task.execute();
    // Had the space split the argument, touch would have got two paths and this file would not
    // exist.
    assertTrue(spaced.isFile(), "the file named with a space made");
  }
}
