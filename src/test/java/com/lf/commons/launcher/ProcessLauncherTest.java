/*
 * Runs LaunchMain through JavaProcess and checks that ProcessLauncher passes on the command's
 * standard output and error. The launcher must exit with the command's code, 3 here, and with 255
 * when the command cannot be started.
 */
package com.lf.commons.launcher;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.i18n.JavaProcess;

import java.io.File;

import org.junit.jupiter.api.Test;

class ProcessLauncherTest {

	@Test
	void copiesTheOutputAndExitsWithTheCommandsCode() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		JavaProcess p = JavaProcess.run(dir, LaunchMain.class, "sh", "-c", "for i in 1 2 3 4 5 6 7 8 9 10; do echo line$i; done; echo oops >&2; exit 3");
		assertEquals(3, p.exit);
		assertTrue(p.out.contains("line1") && p.out.strip().endsWith("line10"), p.out);
		assertTrue(p.err.contains("oops"), p.err);
		assertEquals(255, JavaProcess.run(dir, LaunchMain.class, "/no/such/command").exit);
	}
}
