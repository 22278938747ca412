package com.lf.commons.docking.editor;

import static java.time.Duration.ofSeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lf.commons.config.Configuration;
import com.lf.commons.io.ds.FileDataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's recent-files history (needs a display).
 */
class EditorWindowTest {

	@TempDir
	File dir;

	private FileDataSource opened(String name) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), name);
		return new FileDataSource(null, file, 0);
	}

	private static List<String> stored(EditorWindow window) {
		Configuration config = new Configuration();
		window.storeUnit("editor", config);
		List<String> names = new ArrayList<>();
		for (int i = 1; i <= config.getInt("editor.history.count", 0); i++)
			names.add(new File((String) config.getObject("editor.history." + i, String.class)).getName());
		return names;
	}

	@Test
	void historyKeepsTheNewestFilesFirst() throws Exception {
		AtomicReference<EditorWindow> created = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> created.set(new EditorWindow()));
		EditorWindow window = created.get();
		window.setMaxHistoryItems(3);
		for (String name : new String[] {"a", "b", "c", "d"})
			window.addHistoryItem(opened(name));
		// a file opened again moves to the front
		window.addHistoryItem(opened("b"));
		assertEquals(List.of("b", "d", "c"), stored(window));

		// a maximum below the number held drops the oldest on the next file
		window.setMaxHistoryItems(2);
		FileDataSource a = opened("a");
		assertTimeoutPreemptively(ofSeconds(10), () -> window.addHistoryItem(a));
		assertEquals(List.of("a", "b"), stored(window));
	}
}
