/*
 * Swing tests that build a DockingManager inside a visible JFrame on the event thread, then drive
 * it through a series of invokeAndWait steps. The frame field is shared between createManager and
 * closeFrame; closeFrame disposes it after each test, and tests that build a second manager also
 * call it in between. The tests cover showing, hiding and restoring the window layout through
 * WindowConfigurator, hiding on Escape, stopping and deleting a background task from the task
 * window, and dragging the top divider.
 */
package com.lf.commons.docking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lf.commons.config.Configuration;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.OutputWindow;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;

/**
 * The main window: the docking manager with its task, output and find windows around a center
 * component (needs a display, DISPLAY=:99).
 */
class DockingManagerTest {

	/**
	 * Only the most recent frame is held, so a test that calls createManager twice must close the
	 * first frame before the second call.
	 */
	private JFrame frame;

	private DockingManager createManager(DockingWindow... windows) throws Exception {
		// One-element array to carry the manager out of the lambda run on the event thread.
		DockingManager[] result = new DockingManager[1];
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("DockingManagerTest");
			DockingManager dm = new DockingManager();
			dm.setStatusBar(new StatusBar());
			frame.getContentPane().add(dm, BorderLayout.CENTER);
			for (DockingWindow w : windows) {
				// FindWindow goes to bar 2, every other window to bar 3.
				dm.addWindow(w, w instanceof FindWindow ? 2 : 3);
			}
			dm.setCenterComponent(new JLabel("center"));
			frame.setSize(800, 600);
			frame.setVisible(true);
			dm.setParentWindow(frame);
			result[0] = dm;
		});
		return result[0];
	}

	@AfterEach
	void closeFrame() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (frame != null) {
				frame.dispose();
			}
		});
	}

	@Test
	void showsHidesAndRestoresWindowLayout() throws Exception {
		OutputWindow output = new OutputWindow();
		FindWindow find = new FindWindow();
		DockingManager dm = createManager(new TaskWindow(), output, find);
		Configuration config = new Configuration();
		// the controller handles the bar buttons in later events, so each step is checked in the next one
		SwingUtilities.invokeAndWait(() -> {
			// Each location equals the bar number passed to addWindow in createManager.
			assertEquals(3, dm.getWindowLocation(output));
			assertEquals(2, dm.getWindowLocation(find));
			assertTrue(dm.showWindow(output));
		});
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(Arrays.asList(dm.getShownWindowsInDock()).contains(output));
			assertTrue(output.getComponent().isShowing());
			assertTrue(dm.hideWindow(output));
		});
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(Arrays.asList(dm.getShownWindowsInDock()).contains(output));
			// a bar position other than 1 to 4 is refused
			assertThrows(IllegalArgumentException.class, () -> dm.addWindow(new OutputWindow(), 5));
			dm.showWindow(find);
		});
		// The layout is written under the unit name "docking" into the config that the second
		// manager reads.
		SwingUtilities.invokeAndWait(() -> new WindowConfigurator(dm).storeUnit("docking", config));
		// Closed here because the next createManager replaces the frame field, and the first frame
		// would otherwise never be disposed.
		closeFrame();

		// a new main window with the bottom bar in another order takes the stored layout
		FindWindow find2 = new FindWindow();
		OutputWindow output2 = new OutputWindow();
		TaskWindow task2 = new TaskWindow();
		// Bar 3 gets output before task, the reverse of the first manager.
		DockingManager dm2 = createManager(output2, task2, find2);
		SwingUtilities.invokeAndWait(() -> {
			// Before configuring, bar 3 follows the order of addWindow.
			assertArrayEquals(new DockingWindow[] {output2, task2}, dm2.getAllWindows(3));
			new WindowConfigurator(dm2).configureUnit("docking", config);
		});
		SwingUtilities.invokeAndWait(() -> {
			// After configuring, the stored order task then output is back, find is shown again
			// and is the only pressed button.
			assertArrayEquals(new DockingWindow[] {task2, output2}, dm2.getAllWindows(3));
			assertTrue(Arrays.asList(dm2.getShownWindowsInDock()).contains(find2));
			assertArrayEquals(new String[] {find2.getID()}, dm2.getPressedSequence());
		});
	}

	@Test
	void escapeHidesTheShownWindowWithTheFocusWhileTheOptionIsOn() throws Exception {
		TaskWindow tasks = new TaskWindow();
		DockingManager dm = createManager(tasks);
		// Finds the task table by its component name; get(0) throws if it is missing.
		JTable table = (JTable) GuiUtils.findComponents(tasks, JTable.class, c -> "tableTasks".equals(((JTable) c).getName())).get(0);
		// The same manager is used twice, first with the option off and then on; the window is
		// shown again at the start of each pass.
		for (boolean on : new boolean[] {false, true}) {
			SwingUtilities.invokeAndWait(() -> {
				dm.setWindowCloseOnEscape(on);
				dm.showWindow(tasks);
			});
			SwingUtilities.invokeAndWait(table::requestFocusInWindow);
			boolean[] focused = new boolean[1];
			// Focus arrives in later events, so it is polled up to 100 times at 50 ms, about 5
			// seconds.
			for (int i = 0; i < 100 && !focused[0]; i++) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> focused[0] = table.isFocusOwner());
			}
			assertTrue(focused[0], "the focus in the shown task window");
			// The key press is dispatched straight to the table, so it needs no keyboard input.
			SwingUtilities.invokeAndWait(() -> table.dispatchEvent(
					new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
			// With the option off the window stays shown, so the expected value is !on.
			SwingUtilities.invokeAndWait(() -> assertEquals(!on, Arrays.asList(dm.getShownWindowsInDock()).contains(tasks),
					"the task window shown after Escape with hiding on Escape " + (on ? "on" : "off")));
		}
	}

	@Test
	void backgroundTaskIsStoppedAndDeletedInTaskWindow() throws Exception {
		TaskWindow taskWindow = new TaskWindow();
		DockingManager dm = createManager(taskWindow);
		CountDownLatch release = new CountDownLatch(1);
		// The body waits on the latch for up to 10 seconds, so the task stays alive until it is
		// stopped or released.
		BackgroundTask task = new BackgroundTask(() -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "Counting", null, "counts", Thread.NORM_PRIORITY, true, false, 0, false, null, false, true, true, true, null, true);

		// run on background: no dialog, the task shows up in the task window
		assertNull(dm.startBackgroundTask(task, null, null, null));
		JTable table = (JTable) GuiUtils.findComponents(taskWindow, JTable.class, c -> "tableTasks".equals(((JTable) c).getName())).get(0);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, table.getRowCount());
			assertTrue(dm.getBackgroundTaskManager().isTaskInstanceAlive(task));
		});
		// stop it from the task window, then delete it there
		JButton stop = (JButton) GuiUtils.findComponents(taskWindow, JButton.class, c -> "buttonStop_I18N".equals(((JButton) c).getName())).get(0);
		JButton delete = (JButton) GuiUtils.findComponents(taskWindow, JButton.class, c -> "buttonDelete_I18N".equals(((JButton) c).getName())).get(0);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			stop.doClick();
		});
		// Waits up to 5 seconds for the stop to end the task.
		long end = System.currentTimeMillis() + 5000;
		while (dm.getBackgroundTaskManager().isTaskInstanceAlive(task) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// The state is read before the latch is released, so releasing it cannot end the task and
		// hide a failed stop; releasing before the asserts keeps the thread from waiting the full
		// 10 seconds when they fail.
		boolean alive = dm.getBackgroundTaskManager().isTaskInstanceAlive(task);
		release.countDown();
		assertFalse(alive);
		// A stopped task must end as CANCELLED.
		assertEquals(BackgroundTask.CANCELLED, task.getStatus());
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			delete.doClick();
		});
		// Row removal is checked in a later event, after the delete has been handled.
		SwingUtilities.invokeAndWait(() -> assertEquals(0, table.getRowCount()));
	}

	@Test
	void draggingTheTopDividerPastTheBottomStopsShrinkingTheBottomAtZero() throws Exception {
		// The same drag is checked once with a center component and once without.
		for (boolean center : new boolean[] {true, false}) {
			OutputWindow top = new OutputWindow();
			TaskWindow bottom = new TaskWindow();
			DockingManager dm = createManager(bottom);
			SwingUtilities.invokeAndWait(() -> {
				// without a center component the non center view holds the docked windows
				if (!center)
					dm.setCenterComponent(null);
				dm.addWindow(top, 1);
				dm.showWindow(top);
				dm.showWindow(bottom);
			});
			// Each view is a field reachable from this package; the one to drag depends on whether
			// a center component is set.
			dragTopPastBottom(center ? dm.dockingCenterView : dm.dockingNonCenterView);
			closeFrame();
		}
	}

	private static void dragTopPastBottom(JPanel view) throws Exception {
		Component divider = (Component) GuiUtils.findComponents(view, JPanel.class, c -> "panelTopDivider".equals(((JPanel) c).getName())).get(0);
		Component panelBottom = (Component) GuiUtils.findComponents(view, JPanel.class, c -> "panelBottom".equals(((JPanel) c).getName())).get(0);
		boolean[] shown = new boolean[1];
		// getLocationOnScreen needs a showing component, so this polls up to 5 seconds until both
		// panels show.
		for (int i = 0; i < 100 && !shown[0]; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> shown[0] = divider.isShowing() && panelBottom.isShowing());
		}
		assertTrue(shown[0], "the top divider and the bottom panel showing in " + view.getClass().getSimpleName());
		int[] height = new int[1];
		// 200 drags, each followed by a check, so a height that goes negative on any one of them
		// fails the test.
		for (int i = 0; i < 200; i++) {
			// each drag is its own event, so the layout of the previous one is done
			SwingUtilities.invokeAndWait(() -> {
				// A screen y 100 pixels below the bottom of the view.
				int y = view.getLocationOnScreen().y + view.getHeight() + 100;
				// Only the absolute screen y is set; the local x and y are 0.
				divider.dispatchEvent(new MouseEvent(divider, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, 0, 0, 0, y, 0, false, 0));
			});
			SwingUtilities.invokeAndWait(() -> height[0] = panelBottom.getPreferredSize().height);
			assertTrue(height[0] >= 0, "the bottom panel height in " + view.getClass().getSimpleName() + " not below 0 after drag " + (i + 1) + ": " + height[0]);
		}
	}
}
