/*
 * Tests the lf:codesign Ant task end to end against a local SSH server from MacSshServer, rooted
 * in a temporary "mac" folder. Before each test two files are written to dist; the task then runs
 * through AntBuild, and the files in dist are checked afterwards. Signed files must carry a marker
 * with the identity, cleanup must remove the remote folder, and an empty identity must fail the
 * build with failOnError or leave the file untouched without it.
 */
package com.lf.commons.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodesignTaskTest
{
  @TempDir
  Path dir;

  /**
   * Created before each test and closed after it, so no server outlives a test.
   */
  private MacSshServer mac;

  @BeforeEach
  void startServer() throws Exception
  {
    Files.createDirectories(dir.resolve("dist"));
    Files.writeString(dir.resolve("dist/app.dmg"), "disk image");
    Files.writeString(dir.resolve("dist/tool.zip"), "archive");
    mac = new MacSshServer(Files.createDirectories(dir.resolve("mac")));
  }

  @AfterEach
  void stopServer() throws Exception
  {
    mac.close();
  }

  private void sign(final String identity, final boolean failOnError) throws Exception
  {
    // The fileset picks both files, and remoteDir lies in the temporary folder so the test can
    // check that cleanup removed it.
    AntBuild.run(dir, "<lf:codesign host='127.0.0.1' port='" + mac.port() + "' user='mac' password='secret'"
      + " remoteDir='" + dir.resolve("remote") + "' cleanup='true' overwrite='true' identity='" + identity
      + "' failOnError='" + failOnError + "'><fileset dir='dist' includes='*.dmg,*.zip'/></lf:codesign>");
  }

  @Test
  void signsEachFileRemotelyAndCopiesItBack() throws Exception
  {
    sign("Developer ID Application: Example", true);
    for (final String name : new String[] {"app.dmg", "tool.zip"})
    {
      final String signed = Files.readString(dir.resolve("dist/" + name));
      // Each file must hold the marker line followed by the identity it was signed with.
      assertTrue(signed.contains("--codesign-standin-signature--\nidentity=Developer ID Application: Example\n"), signed);
    }
    // cleanup='true' in sign makes the task delete the remote folder it created.
    assertFalse(Files.exists(dir.resolve("remote")), "the remote directory it created is cleaned up");
  }

  @Test
  void withoutOverwriteTheSignedFilesStillComeBack() throws Exception
  {
    // Leaves out overwrite and cleanup, unlike sign.
    AntBuild.run(dir, "<lf:codesign host='127.0.0.1' port='" + mac.port() + "' user='mac' password='secret'"
      + " remoteDir='" + dir.resolve("remote") + "' identity='Developer ID Application: Example' failOnError='true'>"
      + "<fileset dir='dist' includes='*.dmg'/></lf:codesign>");
    final String signed = Files.readString(dir.resolve("dist/app.dmg"));
    assertTrue(signed.contains("--codesign-standin-signature--"), "the signed file is copied back: " + signed);
  }

  @Test
  void anEmptyIdentityFailsOnlyWithFailOnError() throws Exception
  {
    // With failOnError the empty identity ends the build with a BuildException.
    assertThrows(BuildException.class, () -> sign("", true));
    // Without failOnError the same build completes, and the file keeps its unsigned content.
    sign("", false);
    assertEquals("disk image", Files.readString(dir.resolve("dist/app.dmg")));
  }
}
