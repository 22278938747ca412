/*
 * Tests of EditorWindow's recent-files history, the tabs it stores, the tab state icon and the tab
 * title limit, using small files written to a temporary directory. History and tabs are read back
 * by calling storeUnit into a fresh Configuration. The Gui helpers create components on the event
 * thread and look them up in the window.
 */
package com.lf.commons.docking.editor;

import static java.time.Duration.ofSeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.Gui;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.editor.plaintext.HexEditorPanel;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.FileDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's recent-files history and its stored tabs (needs a display).
 */
class EditorWindowTest {

	@TempDir
	File dir;

	/**
	 * Writes the file again on each call, so opening a name twice gives a new source for the same
	 * file; the content is the name itself.
	 */
	private FileDataSource opened(String name) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), name);
		return new FileDataSource(null, file, 0);
	}

	/**
	 * Reads editor.history.count and entries 1 to count, keeping only file names so the temporary
	 * path does not matter; a missing count gives an empty list.
	 */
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
		EditorWindow window = Gui.onEdt(EditorWindow::new);
		// With a maximum of 3, after a to d "a" falls out; reopening "b" then gives b, d, c.
		window.setMaxHistoryItems(3);
		for (String name : new String[] {"a", "b", "c", "d"})
			window.addHistoryItem(opened(name));
		// a file opened again moves to the front
		window.addHistoryItem(opened("b"));
		assertEquals(List.of("b", "d", "c"), stored(window));

		// a maximum below the number held drops the oldest on the next file
		window.setMaxHistoryItems(2);
		FileDataSource a = opened("a");
		// The call must finish within 10 seconds or the test fails.
		assertTimeoutPreemptively(ofSeconds(10), () -> window.addHistoryItem(a));
		assertEquals(List.of("a", "b"), stored(window));
	}

	private static JTabbedPane tabs(EditorWindow window) throws Exception {
		// The first JTabbedPane inside the window's component.
		return Gui.onEdt(() -> Gui.find((java.awt.Container) window.getComponent(), JTabbedPane.class, p -> true));
	}

	private static void addTab(EditorWindow window, ActionDataSource source) throws Exception {
		// The hex panel is created on the event thread and the tab added there too.
		EditorTab tab = new EditorTab(source, Gui.onEdt(HexEditorPanel::new), true, null);
		SwingUtilities.invokeAndWait(() -> window.addTab(tab));
	}

	@Test
	void storedTabsAreNumberedFromOneWhenATabCannotBeStored() throws Exception {
		Gui.workspace();
		EditorWindow window = Gui.onEdt(EditorWindow::new);
		// a tab on data the window cannot store (no configurable unit) before a tab on a file
		addTab(window, new ActionDataSource() {
			public InputStream getInputStream() { return new ByteArrayInputStream(new byte[] {1}); }
			public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
			public void finish(OutputStream out) { }
			public Icon getIcon() { return null; }
			public boolean canReload() { return false; }
			public String getDisplayName() { return "memory"; }
		});
		addTab(window, opened("a"));
		Configuration config = new Configuration();
		SwingUtilities.invokeAndWait(() -> window.storeUnit("editor", config));
		assertEquals(1, config.getInt("editor.resources.count", 0), "only the file tab is counted");
		// The file tab is stored under index 1, even though it is the second tab.
		assertEquals(FileDataSource.class.getName(), config.getObject("editor.resources.1.class", String.class, null),
				"the file tab is stored as the first of the counted resources");
	}

	@Test
	void aTabStateSetOffTheEventThreadChangesTheIconOnIt() throws Exception {
		Gui.workspace();
		EditorWindow window = Gui.onEdt(EditorWindow::new);
		addTab(window, opened("a"));
		JTabbedPane pane = tabs(window);
		// The icon is cleared first so that a later non-null icon shows setState set it.
		SwingUtilities.invokeAndWait(() -> pane.setIconAt(0, null));
		// the event thread holds until the state is set; a change made on it comes after this read
		CountDownLatch set = new CountDownLatch(1);
		AtomicReference<Icon> seen = new AtomicReference<>();
		// This queued task holds the event thread on the latch, then records the icon it sees at
		// that moment.
		SwingUtilities.invokeLater(() -> {
			try {
				set.await();
			} catch (InterruptedException ignored) {
			}
			seen.set(pane.getIconAt(0));
		});
		// setState is called on the test thread while the event thread waits; an icon changed
		// directly here would already be seen by the queued read.
		window.setState(window.getAllTabs()[0], true);
		set.countDown();
		Gui.await("the error icon on the tab", () -> pane.getIconAt(0));
		// Null means the icon change came after the queued read, so it ran on the event thread.
		assertNull(seen.get(), "the icon was changed off the event thread");
	}

	@Test
	void aTabTitleIsCutAtTheWindowsOwnLimit() throws Exception {
		Gui.workspace();
		EditorWindow window = Gui.onEdt(EditorWindow::new);
		// the limit a subclass may set
		java.lang.reflect.Field limit = TabbedWindow.class.getDeclaredField("maxTitleLength");
		limit.setAccessible(true);
		limit.setInt(window, 10);
		// A name of 20 characters, longer than the limit of 10.
		addTab(window, opened("twenty-chars-name.tx"));
		JTabbedPane pane = tabs(window);
		// The first 10 characters followed by "...", 13 characters in all.
		assertEquals("twenty-cha...", Gui.onEdt(() -> pane.getTitleAt(0)));
	}
}
