/*
 * Writes bytes into a file of the ram: file system, opens it in the hex editor panel and edits a
 * cell through the table model. After saving, the first test expects the file to hold the edit and
 * the panel to report no unsaved changes. The second deletes the file first and expects the save
 * not to recreate it and the changes to be kept.
 */
package com.lf.commons.editor.plaintext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.vfslib.core.VFSLibSettings;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;

/**
 * The hex editor opens a file of the ram: file system, one byte is changed and the file saved back.
 */
class HexEditorPanelTest {

	/**
	 * Creates the panel on the event thread and runs the loading worker to its end. It then
	 * flushes the event queue with an empty task, so any updates the loader queued are applied
	 * before the test reads the table.
	 */
	private static HexEditorPanel open(FileObject file) throws Exception {
		AtomicReference<HexEditorPanel> created = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> created.set(new HexEditorPanel()));
		HexEditorPanel panel = created.get();
		BackgroundWorker loader = panel.openDocument(new URLDataSource("application/octet-stream", file, null, 2), true);
		loader.start();
		loader.join();
		SwingUtilities.invokeAndWait(() -> {});
		return panel;
	}

	/** Saves as the editor window does before it closes: the save's worker is null once it has already ended. */
	private static void save(HexEditorPanel panel) throws Exception {
		BackgroundWorker saver = panel.getPanel();
		if (saver != null)
			saver.join();
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void editsByteAndSavesFile() throws Exception {
		CommonsCore.getInstance();
		FileObject file = VFSLibSettings.getManagerNetwork().resolveFile("ram:///hex/data.bin");
		try (OutputStream out = file.getContent().getOutputStream()) {
			out.write(new byte[] { 1, 2, 3 });
		}
		HexEditorPanel panel = open(file);
		JTable table = (JTable) panel.getHexEditor().getViewport().getView();
		SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt("FF", 0, 1));
		// canClose() reports the unsaved changes of the hex editor
		assertTrue(panel.canClose());

		save(panel);
		file.refresh();
		// Setting "FF" changes the second of the three bytes, so {1, 2, 3} becomes {1, 0xFF, 3}.
		assertArrayEquals(new byte[] { 1, (byte) 0xFF, 3 }, file.getContent().getByteArray());
		assertFalse(panel.canClose());
	}

	@Test
	void keepsChangesWhenFileIsGone() throws Exception {
		CommonsCore.getInstance();
		FileObject file = VFSLibSettings.getManagerNetwork().resolveFile("ram:///hex/gone.bin");
		try (OutputStream out = file.getContent().getOutputStream()) {
			out.write(new byte[] { 7 });
		}
		HexEditorPanel panel = open(file);
		JTable table = (JTable) panel.getHexEditor().getViewport().getView();
		SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt("08", 0, 0));
		file.delete();

		save(panel);
		assertFalse(file.exists());
		// true here means the edit is still reported as unsaved after saving to a deleted file.
		assertTrue(panel.canClose());
	}
}
