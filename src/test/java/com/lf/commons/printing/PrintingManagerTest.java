/*
 * Builds a portrait A4 PrintingJob, shows it in PrintingManager's modal preview, and checks that a
 * PrintingCustom with a viewer appeared. It then paints a single page onto an image and measures
 * column widths with PrintingUtils. A helper thread finds the preview dialog and disposes it,
 * which lets the blocking preview call return.
 */
package com.lf.commons.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lf.commons.dialog.custom.PrintingCustom;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.FormatProperties;

/**
 * A printing job with pages in both orientations, shown in the print preview (no printer
 * needed; the preview needs a display).
 */
class PrintingManagerTest {

	@Test
	void previewsJobWithTurnedPage() throws Exception {
		PrintingJob job = new PrintingJob((byte) 1, 1.0F, "TEST", PrintingPage.PAPER_A4);
		PrintingPage first = job.addEmptyPage();
		first.drawRectangle(1.0, 1.0, 5.0, 2.0, (byte) 1, Color.BLACK, null, 0);
		first.drawString(1.5, 1.5, "Hello", new Font(Font.SANS_SERIF, Font.PLAIN, 12), (byte) 0, (byte) 0, Color.BLACK, null);
		// a landscape page added to a portrait job is turned
		PrintingPage landscape = new PrintingPage((byte) 2, PrintingPage.PAPER_A4);
		// addPage returns a turned copy in the job's portrait orientation, not the landscape page
		// itself.
		PrintingPage added = job.addPage(landscape);
		assertNotSame(landscape, added);
		assertEquals(1, added.getOrientation());
		assertEquals(2, job.getPageCount());
		// a page on other paper is refused
		assertThrows(IllegalArgumentException.class, () -> job.addPage(new PrintingPage((byte) 1, PrintingPage.PAPER_LETTER)));

		// the preview is modal; a watcher checks the viewer and closes it
		AtomicReference<PrintingCustom> shown = new AtomicReference<>();
		// Polls every 100 ms for at most 20 seconds. Each look runs on the event dispatch thread,
		// takes the first showing dialog that holds a PrintingCustom, and disposes it.
		Thread closer = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (shown.get() == null && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								List found = GuiUtils.findComponents(w, PrintingCustom.class, c -> true);
								if (!found.isEmpty()) {
									shown.set((PrintingCustom) found.get(0));
									w.dispose();
								}
							}
						}
					});
				} catch (Exception e) {
					// On interruption or a failed look the thread quits, leaving shown null so the
					// assertion below fails.
					return;
				}
			}
		});
		closer.start();
		Vector jobs = new Vector();
		jobs.add(job);
		JFrame parent = new JFrame("PrintingManagerTest");
		try {
			// preview blocks while the modal dialog is open and returns once the thread disposes
			// it.
			assertTrue(new PrintingManager().preview(false, null, parent, true, jobs, null));
			// Joining ensures the thread has finished before shown is read.
			closer.join();
		} finally {
			parent.dispose();
		}
		assertNotNull(shown.get());
		assertNotNull(shown.get().getJRViewer());
	}

	@Test
	void paintsAPageOntoAnImage() {
		PrintingPage page = new PrintingPage((byte) 1, PrintingPage.PAPER_A4);
		page.drawRectangle(1.0, 1.0, 5.0, 2.0, (byte) 1, Color.RED, Color.RED, 0);
		// 595 by 842 matches the size of A4 in points.
		BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		assertTrue(PrintingUtils.paintPrintingPage(image, page));
		// A new TYPE_INT_RGB image starts black, so a non-black pixel at this spot shows the red
		// rectangle was painted. The mask drops the top byte.
		assertTrue((image.getRGB(100, 56) & 0xFFFFFF) != 0, "the rectangle is painted onto the image");
	}

	@Test
	void givesEachColumnItsOwnWidth() {
		FormatProperties rows = new FormatProperties();
		// One row of three cells whose middle cell is null, and that column gets width 0.0.
		rows.put("Order", new String[][] {{"No", null, "A much wider text"}});
		double[] widths = PrintingUtils.calculateMaxColumnWidths(rows, new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		assertEquals(3, widths.length, "number of column widths");
		assertEquals(0.0, widths[1]);
		assertTrue(widths[2] > widths[0], "the wide text sets the width of the third column");
	}
}
