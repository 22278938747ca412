/*
 * Runs a quick job and a slow job every second under PeriodicTaskManager. It checks that a job
 * still running is not started again, that stop halts all runs, and that start resumes them.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PeriodicTaskManagerTest
{
  @Test
  void runsEachJobEveryIntervalButNeverTwiceAtOnce() throws Exception
  {
    final AtomicInteger quick = new AtomicInteger();
    final AtomicInteger slow = new AtomicInteger();
    final PeriodicTaskManager manager = new PeriodicTaskManager("test");
    manager.addTask("quick", new ScheduledJob(quick::incrementAndGet, "quick", null, 1, Thread.NORM_PRIORITY, true));
    // Sleeps five seconds, longer than the whole 3.5 second run, so any second start would push
    // the count above one.
    manager.addTask("slow", new ScheduledJob(() -> {
      slow.incrementAndGet();
      try
      {
        Thread.sleep(5000);
      }
      catch (final InterruptedException e)
      {
        // ends the run
      }
    }, "slow", null, 1, Thread.NORM_PRIORITY, true));
    manager.start();
    // 3.5 seconds at a one-second interval allow at least three quick runs.
    Thread.sleep(3500);
    manager.stop();
    assertTrue(quick.get() >= 3, "quick ran " + quick.get());
    assertEquals(quick.get(), manager.getTask("quick").getExecutionCount());
    assertEquals(1, slow.get(), "the slow job is still running");
    final int before = quick.get();
    // No run may happen while the manager is stopped.
    Thread.sleep(1500);
    assertEquals(before, quick.get(), "stopped");
    manager.start();
    Thread.sleep(2500);
    manager.stop();
    assertTrue(quick.get() > before, "restarted");
  }
}
