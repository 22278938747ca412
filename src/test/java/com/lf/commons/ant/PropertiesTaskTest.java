/*
 * Runs lf:properties and compares the written host properties with what InetAddress reports for
 * the local host. It then checks that a destination inside a missing directory fails the build
 * only with failOnError and that no file is written.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTaskTest
{
  @TempDir
  Path dir;

  @Test
  void writesTheHostPropertiesForScopeNet() throws Exception
  {
    AntBuild.run(dir, "<lf:properties scope='net' destFile='" + dir.resolve("host.properties") + "'/>");
    final Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(dir.resolve("host.properties").toFile()))
    {
      props.load(in);
    }
    assertEquals(InetAddress.getLocalHost().getHostAddress(), props.getProperty("ant.lf.ip"));
    // The host name is expected in lower case, so the comparison holds whatever case the resolver
    // returns.
    assertEquals(InetAddress.getLocalHost().getCanonicalHostName().toLowerCase(), props.getProperty("ant.lf.hostname"));
  }

  @Test
  void anUnwritableDestinationFailsOnlyWithFailOnError() throws Exception
  {
    // The parent directory does not exist, so the file cannot be written there.
    final Path dest = dir.resolve("no-such-dir/host.properties");
    assertThrows(BuildException.class,
      () -> AntBuild.run(dir, "<lf:properties destFile='" + dest + "' failOnError='true'/>"));
    AntBuild.run(dir, "<lf:properties destFile='" + dest + "' failOnError='false'/>");
    assertFalse(Files.exists(dest));
  }
}
