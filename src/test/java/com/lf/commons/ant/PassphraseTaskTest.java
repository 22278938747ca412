/*
 * Writes two random source files with lf:randomfile, derives a passphrase from each into a
 * properties file with lf:passphrase, and loads the results with read. The tests check the length
 * and hex form of each value and that different sources give different values. They also check
 * that a missing source still leaves a readable, empty properties file when failOnError is false.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PassphraseTaskTest
{
  @TempDir
  Path dir;

  private Properties read(final String name) throws Exception
  {
    final Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(dir.resolve(name).toFile()))
    {
      props.load(in);
    }
    return props;
  }

  @Test
  void writesAPassphraseOfTheLengthFromEachSourceFile() throws Exception
  {
    // read looks in dir, so ${basedir} in this build is expected to resolve to the temp directory.
    AntBuild.run(dir, "<lf:randomfile file='${basedir}/a.bin' length='4096'/>"
      + "<lf:randomfile file='${basedir}/b.bin' length='4096'/>"
      + "<lf:passphrase sourceFile='${basedir}/a.bin' destFile='${basedir}/a.properties' length='16' property='db.key'/>"
      + "<lf:passphrase sourceFile='${basedir}/b.bin' destFile='${basedir}/b.properties' length='16' property='db.key'/>");
    final String a = read("a.properties").getProperty("db.key");
    final String b = read("b.properties").getProperty("db.key");
    // length='16' yields 16 hex characters, not 16 bytes.
    assertTrue(a.matches("[0-9a-fA-F]{16}"), a);
    assertTrue(b.matches("[0-9a-fA-F]{16}"), b);
    // The two sources hold different random bytes, so equal passphrases would mean the source
    // content is ignored.
    assertNotEquals(a, b);
  }

  @Test
  void aMissingSourceFileFailsOnlyWithFailOnError() throws Exception
  {
    assertThrows(BuildException.class, () -> AntBuild.run(dir,
      "<lf:passphrase sourceFile='${basedir}/missing.bin' destFile='${basedir}/c.properties' failOnError='true'/>"));
    AntBuild.run(dir, "<lf:passphrase sourceFile='${basedir}/missing.bin' destFile='${basedir}/c.properties' failOnError='false'/>");
    // The properties file is still created, just without entries.
    assertTrue(read("c.properties").isEmpty());
  }
}
