/*
 * Runs lf:codesign and lf:notarize against a local MacSshServer, which executes the remote
 * commands with stubs/macos first on the PATH. Each test starts with a fresh server and a temp
 * directory holding dist/app.dmg, dist/tool.zip and a key file. remote builds the shared task
 * markup: login, a remoteDir under the temp directory, cleanup, overwrite, and a fileset of the
 * dmg and zip files. The tests check the markers expected in the returned files, the copy back to
 * dist, removal of the remote directory, and the Invalid status for an unsigned upload.
 */
package com.lf.commons.ant;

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

class NotarizeTaskTest
{
  @TempDir
  Path dir;

  private MacSshServer mac;

  @BeforeEach
  void startServer() throws Exception
  {
    Files.createDirectories(dir.resolve("dist"));
    Files.writeString(dir.resolve("dist/app.dmg"), "disk image");
    Files.writeString(dir.resolve("dist/tool.zip"), "archive");
    Files.writeString(dir.resolve("AuthKey.p8"), "key");
    // dir/mac becomes the server's state directory: its host key is kept there and every remote
    // command gets the path as NOTARY_STANDIN_DIR.
    mac = new MacSshServer(Files.createDirectories(dir.resolve("mac")));
  }

  @AfterEach
  void stopServer() throws Exception
  {
    mac.close();
  }

  private String remote(final String task, final String attributes, final boolean failOnError)
  {
    // remoteDir is a local path because the server shares the test machine's file system, so the
    // test can inspect it afterwards.
    return "<lf:" + task + " host='127.0.0.1' port='" + mac.port() + "' user='mac' password='secret' remoteDir='"
      + dir.resolve("remote") + "' cleanup='true' overwrite='true' " + attributes + " failOnError='" + failOnError
      + "'><fileset dir='dist' includes='*.dmg,*.zip'/></lf:" + task + ">";
  }

  private String notarize(final boolean failOnError)
  {
    return remote("notarize", "keyPath='" + dir.resolve("AuthKey.p8") + "' keyId='KEY123' issuer='issuer-1'", failOnError);
  }

  @Test
  void notarizesAndStaplesEachSignedFile() throws Exception
  {
    // codesign runs first in the same build, so the files sent for notarizing already carry the
    // signature marker.
    AntBuild.run(dir, remote("codesign", "identity='Developer ID Application: Example'", true) + notarize(true));
    for (final String name : new String[] {"app.dmg", "tool.zip"})
    {
      final String stapled = Files.readString(dir.resolve("dist/" + name));
      assertTrue(stapled.contains("--codesign-standin-signature--") && stapled.contains("--stapler-standin-ticket--"),
        stapled);
    }
    // With cleanup set, the remote directory is gone after a successful run.
    assertFalse(Files.exists(dir.resolve("remote")));
  }

  @Test
  void withoutOverwriteTheStapledFilesStillComeBack() throws Exception
  {
    AntBuild.run(dir, remote("codesign", "identity='Developer ID Application: Example'", true)
      + notarize(true).replace(" overwrite='true'", ""));
    final String stapled = Files.readString(dir.resolve("dist/app.dmg"));
    assertTrue(stapled.contains("--stapler-standin-ticket--"), "the stapled file is copied back: " + stapled);
  }

  @Test
  void anUnsignedFileIsNotAcceptedAndFailsOnlyWithFailOnError() throws Exception
  {
    // Without codesign the upload is rejected, and the remote log.json is kept with status
    // Invalid.
    assertThrows(BuildException.class, () -> AntBuild.run(dir, notarize(true)));
    final String log = Files.readString(dir.resolve("remote/log.json"));
    assertTrue(log.contains("\"status\":\"Invalid\""), log);
    AntBuild.run(dir, notarize(false));
    // With failOnError false the build finishes, but the local file is left unstapled.
    assertFalse(Files.readString(dir.resolve("dist/app.dmg")).contains("--stapler-standin-ticket--"));
  }
}
