/*
 * Checks ZipUtils and FileUtils against files in a JUnit temp folder. The tests cover a zip and
 * unzip round trip, comparing a file with a stream, picking a free file name, and checking a URL.
 */
package com.lf.commons.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelpersTest {

	@TempDir
	File dir;

	@Test
	void zipKeepsTheTreeOfListedFoldersAndUnzipRestoresIt() throws Exception {
		File base = new File(dir, "base");
		new File(base, "docs/sub").mkdirs();
		Files.writeString(new File(base, "top.txt").toPath(), "top");
		Files.writeString(new File(base, "docs/sub/deep.txt").toPath(), "deep");
		File zip = new File(dir, "a.zip");
		// Lists a file and a folder. The folder's whole subtree goes into the archive with paths
		// relative to base, which is why docs/sub/deep.txt comes back at the same relative path.
		assertTrue(ZipUtils.zipFiles(zip, base, new File[] {new File(base, "top.txt"), new File(base, "docs")}));
		File out = new File(dir, "out");
		assertTrue(ZipUtils.unzipFile(zip, out));
		assertEquals("deep", Files.readString(new File(out, "docs/sub/deep.txt").toPath()));
		assertEquals("top", Files.readString(new File(out, "top.txt").toPath()));
		// A missing archive yields false rather than an exception.
		assertFalse(ZipUtils.unzipFile(new File(dir, "missing.zip"), out));
	}

	@Test
	void contentEqualsComparesFileWithStream() throws Exception {
		File f = new File(dir, "k.asc");
		Files.writeString(f.toPath(), "key data");
		// The result is true only when every byte matches and both end together, so one extra byte
		// in the stream gives false.
		assertTrue(FileUtils.contentEquals(f.getPath(), new ByteArrayInputStream("key data".getBytes())));
		assertFalse(FileUtils.contentEquals(f.getPath(), new ByteArrayInputStream("key data!".getBytes())));
		// A missing file throws IOException instead of returning false.
		assertThrows(IOException.class, () -> FileUtils.contentEquals(new File(dir, "none").getPath(), new ByteArrayInputStream(new byte[0])));
	}

	@Test
	void uniqueFileStaysInADottedFolder() throws Exception {
		File folder = new File(dir, ".config");
		folder.mkdir();
		Files.writeString(new File(folder, "report.txt").toPath(), "taken");
		// The taken name gets 0 inserted before the extension. The dot in the folder name .config
		// must not be taken for the extension's dot.
		assertEquals(new File(folder, "report0.txt"), FileUtils.uniqueFile(new File(folder, "report.txt")));
	}

	@Test
	void checkUrlThrowsForUnreachableTargets() throws Exception {
		File f = new File(dir, "page.html");
		Files.writeString(f.toPath(), "<html/>");
		// A reachable file URL returns without error. A missing one throws IOException. Both calls
		// pass 2.
		FileUtils.checkUrl(f.toURI().toURL(), 2);
		assertThrows(IOException.class, () -> FileUtils.checkUrl(new File(dir, "gone.html").toURI().toURL(), 2));
	}
}
