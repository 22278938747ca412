/*
 * Runs the copier's background task synchronously on the test thread. Copying a local folder and a
 * file of the ram: file system into a target directory must create the folder under its own name,
 * holding both files. The ram: file must go straight into the target. A source that does not exist
 * must leave the target empty and the task not completed.
 */
package com.lf.commons.docking.filesys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.vfslib.core.VFSLibSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemCopierTest {

	@Test
	void copiesLocalFolderAndRemoteFileIntoTarget(@TempDir Path dir) throws Exception {
		CommonsCore.getInstance();
		Path source = Files.createDirectory(dir.resolve("copy-src"));
		Files.writeString(source.resolve("one.txt"), "1");
		Files.writeString(source.resolve("two.txt"), "22");
		FileObject memoryFile = VFSLibSettings.getManagerNetwork().resolveFile("ram:///copier/three.txt");
		try (var out = memoryFile.getContent().getOutputStream()) {
			out.write("333".getBytes());
		}
		Path target = Files.createDirectory(dir.resolve("copy-target"));

		// The sources mix a java.io.File and a VFS FileObject in one array; the task is only built
		// here and copies nothing until its runnable runs.
		BackgroundTask task = FileSystemCopier.createBackgroundTask(new Object[] { source.toFile(), memoryFile }, null,
				new Object[] { target.toFile() }, null, FileSystemCopier.OVERWRITE_ALWAYS, null, false, null, false);
		task.getRunnable().run();

		File copied = target.resolve(source.getFileName()).toFile();
		// list() returns names in no defined order, so they are sorted before comparing.
		assertArrayEquals(new String[] { "one.txt", "two.txt" }, java.util.Arrays.stream(copied.list()).sorted().toArray());
		assertEquals("22", Files.readString(copied.toPath().resolve("two.txt")));
		assertEquals("333", Files.readString(target.resolve("three.txt")));
	}

	@Test
	void refusesMissingSource(@TempDir Path target) throws Exception {
		CommonsCore.getInstance();
		File missing = new File(target.toFile(), "missing");

		BackgroundTask task = FileSystemCopier.createBackgroundTask(new Object[] { missing }, null,
				new Object[] { target.toFile() }, null, FileSystemCopier.OVERWRITE_ALWAYS, null, false, null, false);
		task.getRunnable().run();

		assertEquals(0, target.toFile().list().length);
		assertNotEquals(BackgroundTask.COMPLETED, task.getStatus());
	}
}
