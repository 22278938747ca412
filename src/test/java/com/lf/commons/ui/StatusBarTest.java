package com.lf.commons.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The status bar: messages and the tasks of its update loop (the task window refreshes itself
 * through it). Needs a display.
 */
class StatusBarTest {

	@Test
	void showsMessagesAndRunsItsTasks() throws Exception {
		StatusBar[] bar = new StatusBar[1];
		SwingUtilities.invokeAndWait(() -> {
			bar[0] = new StatusBar();
			bar[0].showMessage("Saved");
			assertEquals("Saved", bar[0].getMessage());
			bar[0].showMessage("Printed", com.lf.commons.ui.message.MessageType.INFORMATION, 5000);
			assertEquals("Printed", bar[0].getMessage());
			assertThrows(IllegalArgumentException.class, () -> bar[0].setVisibilityThreshold(101));
		});
		CountDownLatch ran = new CountDownLatch(2);
		Runnable task = ran::countDown;
		bar[0].addTask(task);
		bar[0].startUpdater();
		try {
			assertTrue(ran.await(10, TimeUnit.SECONDS));
		} finally {
			bar[0].removeTask(task);
			bar[0].stopUpdater();
		}
	}
}
