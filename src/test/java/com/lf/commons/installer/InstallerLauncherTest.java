/*
 * Checks InstallerLauncher.setMaxMemory, which finds the .vmoptions file named after the module in
 * the MODULE_NAME_PROPERTY system property and rewrites its -Xmx line. It also checks that
 * restartApplication starts nothing when there is no launchable module.
 */
package com.lf.commons.installer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerLauncherTest {

	@TempDir
	File dir;

	@AfterEach
	void clear() {
		// The system property is JVM-wide state, so it is cleared after each test so that it
		// cannot leak into other tests.
		System.clearProperty(InstallerLauncher.MODULE_NAME_PROPERTY);
	}

	@Test
	void setMaxMemoryRewritesTheVmOptionsOfTheModule() throws Exception {
		File options = new File(dir, "app.vmoptions");
		Files.writeString(options.toPath(), "-Xms64M\n-Xmx512M\n-Dfoo=bar\n");
		// A module path ending in app.exe leads to app.vmoptions in the same folder.
		System.setProperty(InstallerLauncher.MODULE_NAME_PROPERTY, new File(dir, "app.exe").getPath());
		// null means the file was rewritten. Only the -Xmx line changes, and the other lines keep
		// their order.
		assertNull(InstallerLauncher.setMaxMemory(2048));
		assertEquals(java.util.List.of("-Xms64M", "-Xmx2048M", "-Dfoo=bar"), Files.readAllLines(options.toPath()));

		System.setProperty(InstallerLauncher.MODULE_NAME_PROPERTY, new File(dir, "other.exe").getPath());
		// With no options file for other.exe, the file that was looked for is returned instead of
		// null.
		assertEquals(new File(dir, "other.vmoptions"), InstallerLauncher.setMaxMemory(1024));
		// without a launchable module nothing is started and the callback is not run
		InstallerLauncher.restartApplication("42", () -> fail("no restart without installer"));
	}
}
