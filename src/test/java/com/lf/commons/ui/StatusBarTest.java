/*
 * Exercises StatusBar in three tests: showing messages and rejecting a bad visibility threshold,
 * running tasks that were added to its updater loop, and the printer button's tooltip and
 * visibility. Each bar is built on the event dispatch thread. The tests that use the updater stop
 * it in a finally block. Each task counts down a latch of two, so a passing await means the
 * updater ran that task at least twice within ten seconds.
 */
package com.lf.commons.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.dialog.Gui;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The status bar: messages and the tasks of its update loop (the task window refreshes itself
 * through it). Needs a display.
 */
class StatusBarTest {

	@Test
	void showsMessagesAndRunsItsTasks() throws Exception {
		// A one-element array lets the lambda given to invokeAndWait hand the bar back to the test
		// thread, because a local variable assigned inside a lambda would have to be effectively
		// final.
		StatusBar[] bar = new StatusBar[1];
		SwingUtilities.invokeAndWait(() -> {
			bar[0] = new StatusBar();
			bar[0].showMessage("Saved");
			assertEquals("Saved", bar[0].getMessage());
			bar[0].showMessage("Printed", com.lf.commons.ui.message.MessageType.INFORMATION, 5000);
			assertEquals("Printed", bar[0].getMessage());
			assertThrows(IllegalArgumentException.class, () -> bar[0].setVisibilityThreshold(101));
		});
		// A count of two means one run of the task is not enough; the updater must call it on two
		// passes.
		CountDownLatch ran = new CountDownLatch(2);
		Runnable task = ran::countDown;
		bar[0].addTask(task);
		bar[0].startUpdater();
		try {
			assertTrue(ran.await(10, TimeUnit.SECONDS));
		} finally {
			// The task is removed and the updater stopped even when the await fails or times out,
			// so the background loop does not run on into later tests.
			bar[0].removeTask(task);
			bar[0].stopUpdater();
		}
	}

	@Test
	void aPrinterNotReadyAtTheFirstCheckIsShownAsNotReady() throws Exception {
		StatusBar bar = Gui.onEdt(StatusBar::new);
		bar.setPrinterName("No such printer");
		try {
			String tip = Gui.await("a tooltip naming the printer", () -> {
				// String.valueOf turns a missing tooltip into the text "null", so contains never
				// sees a null reference.
				JButton printer = Gui.find(bar, JButton.class, b -> String.valueOf(b.getToolTipText()).contains("No such printer"));
				return printer != null ? printer.getToolTipText() : null;
			});
			// The tooltip is passed as the failure message so a failing run shows what it actually
			// said.
			assertTrue(tip.contains("not ready"), tip);
		} finally {
			bar.stopUpdater();
		}
	}

	@Test
	void hiddenIconButtonsStayHiddenWhileTheUpdaterRuns() throws Exception {
		StatusBar bar = Gui.onEdt(StatusBar::new);
		bar.setPrinterName("No such printer");
		// The test waits for the printer button to be visible first, so hiding it afterwards is a
		// real change the updater could undo.
		Gui.await("the printer button to show", () -> Gui.find(bar, JButton.class, b -> b.isVisible() && isPrinterIcon(b)));
		Gui.edt(() -> bar.setIconVisible(false));
		CountDownLatch ran = new CountDownLatch(2);
		Runnable task = ran::countDown;
		bar.addTask(task);
		try {
			// the updater's tasks run after its button update, so it has updated the buttons since
			assertTrue(ran.await(10, TimeUnit.SECONDS), "the updater ran twice");
			// The search runs on the event dispatch thread because it walks Swing components; null
			// means no visible button shows a printer icon.
			assertNull(Gui.onEdt(() -> Gui.find(bar, JButton.class, b -> b.isVisible() && isPrinterIcon(b))),
				"the printer button stays hidden after setIconVisible(false)");
		} finally {
			bar.removeTask(task);
			bar.stopUpdater();
		}
	}

	private static boolean isPrinterIcon(JButton button) {
		// The instanceof check also fails for a button without an icon, and String.valueOf covers
		// an icon with no description.
		return button.getIcon() instanceof ImageIcon && String.valueOf(((ImageIcon) button.getIcon()).getDescription()).contains("printer_");
	}
}
