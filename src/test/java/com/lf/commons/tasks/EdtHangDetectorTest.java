/*
 * Checks EdtHangDetector, a runnable that is called every 50 ms and reports when the AWT event
 * thread stays blocked beyond a threshold. An idle thread must give no report. A 1.5 second block
 * with a 300 ms threshold must give two or three reports within one second of watching.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class EdtHangDetectorTest
{
  private static void watch(final Runnable detector, final long millis) throws Exception
  {
    final long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      detector.run();
      Thread.sleep(50);
    }
  }

  @Test
  void reportsABlockedEventThreadButNotAnIdleOne() throws Exception
  {
    final AtomicInteger reports = new AtomicInteger();
    // Counts the reports; 300 ms is the time the event thread may stay busy before it counts as
    // blocked.
    final Runnable detector = EdtHangDetector.create((since, stack) -> reports.incrementAndGet(), 300);
    // Waits until the event thread has run an empty task, so it is started and idle before the
    // watching begins.
    EventQueue.invokeAndWait(() -> { });
    watch(detector, 1000);
    assertEquals(0, reports.get(), "idle");
    EventQueue.invokeLater(() -> {
      try
      {
        Thread.sleep(1500);
      }
      catch (final InterruptedException e)
      {
        // ends the block
      }
    });
    watch(detector, 1000);
    // The range of 2 to 3 allows for timing jitter within the one-second watch.
    assertTrue(reports.get() >= 2 && reports.get() <= 3, "blocked: one report per threshold, got " + reports.get());
    assertThrows(IllegalArgumentException.class, () -> EdtHangDetector.create((since, stack) -> { }, -1));
  }
}
