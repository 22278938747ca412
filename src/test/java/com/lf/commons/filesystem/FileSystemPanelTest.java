/*
 * Checks how a folder-listing panel orders and labels entries and resolves a typed path, and how
 * an animated label panel copes with a shorter icon set. Each folder test fills a fresh temp
 * folder, builds the panel on the Swing event thread, points it at a folder, then polls its rows
 * from the test thread before asserting.
 */
package com.lf.commons.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.Gui;
import com.lf.commons.renderer.DisplayItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local chooser panel lists a folder (needs a display).
 */
class FileSystemPanelTest {

	@Test
	void listsFoldersFirstAndLeavesHiddenEntriesOut(@TempDir Path dir) throws Exception {
		// One plain file, one dot-named file and one folder, so the expected list checks both the
		// folder-first order and that the dot-named entry is dropped.
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.writeString(dir.resolve(".hidden"), "h");
		Files.createDirectory(dir.resolve("sub"));
		CommonsCore.getInstance();
		AtomicReference<FileSystemPanel> created = new AtomicReference<>();
		// The panel is built inside invokeAndWait and handed back through the AtomicReference,
		// since the lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> created.set(new FileSystemPanel()));
		FileSystemPanel panel = created.get();
		panel.showFolder2(dir.toFile());
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, until rows holds entries;
		// if it never fills, the loop just ends and the reads below fail.
		for (int i = 0; i < 200 && (panel.rows == null || panel.rows.length == 0); i++)
			Thread.sleep(50);
		// An empty invokeAndWait returns only after the event thread has run everything queued
		// before it, so rows read afterwards reflect finished updates.
		SwingUtilities.invokeAndWait(() -> {});

		List<String> names = new ArrayList<>();
		// row 0 leads up to the parent folder
		for (int row = 1; row < panel.rows.length; row++)
			names.add(((File) ((DisplayItem) panel.rows[row][0]).userObject).getName());
		assertEquals(List.of("sub", "a.txt"), names);
	}

	@Test
	void labelsFilesAndFoldersByTheirType(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.createDirectory(dir.resolve("sub"));
		CommonsCore.getInstance();
		AtomicReference<FileSystemPanel> created = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> created.set(new FileSystemPanel()));
		FileSystemPanel panel = created.get();
		panel.showFolder2(dir.toFile());
		for (int i = 0; i < 200 && (panel.rows == null || panel.rows.length == 0); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});

		// the system gives no type description here, so the fallback labels are shown
		assertEquals(List.of("Directory", "File"), List.of(panel.rows[1][3], panel.rows[2][3]));
	}

	@Test
	void takesAnAbsolutePathForANewFileAsTyped(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("current"));
		CommonsCore.getInstance();
		AtomicReference<FileSystemPanel> created = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> created.set(new FileSystemPanel()));
		FileSystemPanel panel = created.get();
		panel.showFolder2(dir.resolve("current").toFile());
		for (int i = 0; i < 200 && (panel.rows == null || panel.rows.length == 0); i++)
			Thread.sleep(50);
		// a key export or a backup typed as a new file in another folder
		File typed = dir.resolve("other/new.asc").toFile();
		AtomicReference<File> selected = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			panel.setMultiSelectionEnabled(false);
			panel.pathField.setText(typed.getPath());
			selected.set(panel.getSelectedFile());
		});
		assertEquals(typed, selected.get(), "the file of an absolute path typed for a file that does not exist yet");
	}

	@Test
	void anAnimationGoesOnWithFewerIcons() throws Exception {
		Icon[] icons = new Icon[4];
		for (int i = 0; i < icons.length; i++)
			icons[i] = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
		AnimatedPanel panel = Gui.onEdt(AnimatedPanel::new);
		assertEquals(1, (int) Gui.onEdt(panel::getComponentCount), "one label, the animated one");
		JLabel label = Gui.onEdt(() -> (JLabel) panel.getComponent(0));
		panel.setIcons(new Icon[] {icons[0], icons[1], icons[2]});
		panel.setDelay(1000);
		panel.start();
		Gui.await("the first icon shown", () -> label.getIcon() == icons[0]);
		// Swapping in a one-icon set while the animation runs; the label must then show that icon,
		// so the running animation has to keep going on the shorter array.
		panel.setIcons(new Icon[] {icons[3]});
		Gui.await("the one new icon shown", () -> label.getIcon() == icons[3]);
		panel.stop();
	}
}
