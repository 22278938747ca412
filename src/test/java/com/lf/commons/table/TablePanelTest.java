/*
 * Drives a TablePanel on the Swing event thread to check paging, column keys and search, and
 * checks the static page splitter in TableUtils. Calls on the component run inside
 * SwingUtilities.invokeAndWait. Search finishes later, so the main test polls isSearchResetEnabled
 * off the event thread, then reads the results in a second invokeAndWait. A shown JFrame makes a
 * display necessary.
 */
package com.lf.commons.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.lf.commons.docking.search.TableSearchOptionsView;

/**
 * The data table: rows shown page by page and searched (needs a display).
 */
class TablePanelTest {

	/**
	 * These are static so that the lambdas passed to invokeAndWait and the polling loop between
	 * them all reach the same panel and frame.
	 */
	private static TablePanel panel;
	private static JFrame frame;

	/**
	 * Builds count rows of {nameN, city}, with N starting at 1. Even indexes get Berlin and odd
	 * ones Paris, so 45 rows hold 22 Paris rows (indexes 1, 3, ..., 43).
	 */
	private static Object[][] rows(int count) {
		Object[][] rows = new Object[count][];
		for (int i = 0; i < count; i++)
			rows[i] = new Object[] {"name" + (i + 1), i % 2 == 0 ? "Berlin" : "Paris"};
		return rows;
	}

	@Test
	void showsRowsPageByPageAndSearchesThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel = new TablePanel();
			frame = new JFrame("TablePanelTest");
			frame.getContentPane().add(panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			Setting name = new Setting("Name", "name", true), city = new Setting("City", "city", true);
			// Two settings that share the key "name" must be refused, even though their labels
			// differ.
			assertThrows(IllegalArgumentException.class, () -> panel.setColumns(new Setting[] {name, new Setting("Again", "name", true)}));
			panel.setColumns(new Setting[] {name, city});
			panel.setRows(rows(45));
			PageNavigator navigation = panel.getNavigation();
			// Twenty rows per page over 45 rows gives the pages 1-20, 21-40 and 41-45.
			navigation.selectCountValue(20);
			assertEquals(20, panel.getTable().getRowCount());
			assertEquals("name1", panel.getValueAt2(0, "name"));
			// Page 3 holds rows 41 to 45, so it shows 5 rows starting with name41.
			navigation.setCurrentPage(3);
			assertEquals(5, panel.getTable().getRowCount());
			assertEquals("name41", panel.getValueAt2(0, "name"));
			assertEquals("name45", panel.getValueAt2(4, "name"));
			// a page beyond the last one is ignored
			navigation.setCurrentPage(4);
			assertEquals(3, navigation.getCurrentPage());

			panel.setSearchOptionsView(new TableSearchOptionsView("search"));
			panel.getSearchField().setText("Paris");
			panel.getSearchButton().doClick();
		});
		// Polls for at most ten seconds, using the reset control becoming enabled as the sign that
		// the search has ended. The sleep runs off the event thread, which leaves the event thread
		// free to update the panel.
		long end = System.currentTimeMillis() + 10000;
		while (!panel.isSearchResetEnabled() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {
			Object[][] found = panel.getCurrentRows();
			// 22 is the number of odd indexes in 0..44, which are the rows that get the city
			// Paris.
			assertEquals(22, found.length);
			for (Object[] row : found)
				assertEquals("Paris", row[1]);
			assertTrue(panel.isMatch("Paris"));
			frame.dispose();
		});
	}

	@Test
	void newRowsStartAgainOnTheFirstPage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TablePanel table = new TablePanel();
			table.setColumns(new Setting[] {new Setting("Name", "name", true), new Setting("City", "city", true)});
			table.setRows(rows(45));
			table.getNavigation().selectCountValue(20);
			table.getNavigation().setCurrentPage(3);
			// Replacing the rows must go back to page 1 even though page 3 was selected; ten rows
			// fit on one 20-row page.
			table.setRows(rows(10));
			assertEquals(1, table.getNavigation().getFirstItem(), "first item after setting fewer rows");
			assertEquals(10, table.getTable().getRowCount(), "rows shown after setting fewer rows");
			assertEquals("name1", table.getValueAt2(0, "name"));
		});
	}

	@Test
	void columnKeysFollowTheShownColumns() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TablePanel table = new TablePanel();
			table.setColumns(new Setting[] {new Setting("Name", "name", true), new Setting("Id", "id", false),
					new Setting("City", "city", true)});
			// The hidden Id column is skipped, so view column 1 is City.
			assertEquals("city", table.getColumnKey(1));
			// Showing the index column moves every data column one place right, so view column 1
			// becomes Name and column 2 becomes City.
			table.setIndexColumnVisible(true);
			assertEquals("name", table.getColumnKey(1));
			assertEquals("city", table.getColumnKey(2));
		});
	}

	@Test
	void splitsRowsIntoPages() {
		// Pages are 1-based inclusive ranges, and the last page is cut short at the total.
		assertArrayEquals(new int[][] {{1, 20}, {21, 40}, {41, 45}}, TableUtils.splitIntoPages(45, 20));
		assertArrayEquals(new int[][] {{1, 20}}, TableUtils.splitIntoPages(20, 20));
		// Zero rows give no pages at all, while a page size of zero or a negative total throws.
		assertEquals(0, TableUtils.splitIntoPages(0, 20).length);
		assertThrows(IllegalArgumentException.class, () -> TableUtils.splitIntoPages(10, 0));
		assertThrows(IllegalArgumentException.class, () -> TableUtils.splitIntoPages(-1, 10));
	}
}
