/*
 * Checks TaskManager in several ways: starting tasks and getting end notices through listeners,
 * output and status of completed and failing tasks, and starting a finished task again. It also
 * checks cancelling and restarting under the same id, and an exclusive task blocking others. task
 * builds a BackgroundTask in which only the runnable and the exclusive flag vary. waitUntilEnded
 * polls for up to 5 seconds and then calls checkFinishedTasks before any end state is read.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TaskManagerTest
{
  private static BackgroundTask task(final Runnable runnable, final boolean exclusive)
  {
    // All arguments except the runnable and the exclusive flag are fixed values.
    return new BackgroundTask(runnable, "title", null, "worker", Thread.NORM_PRIORITY, true, exclusive, -1, false, null,
      false, true, true, false, null, true);
  }

  private static void waitUntilEnded(final TaskManager manager, final BackgroundTask task) throws Exception
  {
    for (int i = 0; i < 100 && manager.isTaskInstanceAlive(task); i++)
    {
      Thread.sleep(50);
    }
    manager.checkFinishedTasks();
  }

  @Test
  void runsTasksAndReportsTheirEnd() throws Exception
  {
    final TaskManager manager = new TaskManager();
    // The runnable must print through its own task, which does not exist yet when the lambda is
    // written, so the reference is filled in right after.
    final AtomicReference<BackgroundTask> self = new AtomicReference<>();
    final BackgroundTask first = task(() -> self.get().printOutput("first done"), false);
    self.set(first);
    // Throws, so the second task ends in failure while still ending and notifying its listener.
    final BackgroundTask second = task(() -> {
      throw new IllegalStateException("boom");
    }, false);
    final Vector<BackgroundTask> finished = new Vector<>();
    first.addListener(finished::add);
    second.addListener(finished::add);
    assertNotNull(manager.startTask(first));
    assertNotNull(manager.startTask(second));
    waitUntilEnded(manager, first);
    waitUntilEnded(manager, second);
    assertEquals(BackgroundTask.COMPLETED, first.getStatus());
    assertEquals("first done", first.getLastOutput());
    // Both tasks, the one that completed and the one that threw, reach their listeners once each.
    assertEquals(2, finished.size());
    assertTrue(first.hasEnded() && second.hasEnded());
  }

  @Test
  void startingAFinishedTaskAgainKeepsReportingOtherTasks() throws Exception
  {
    final TaskManager manager = new TaskManager();
    final BackgroundTask again = task(() -> { }, false);
    final BackgroundTask other = task(() -> { }, false);
    final Vector<BackgroundTask> finished = new Vector<>();
    other.addListener(finished::add);
    assertNotNull(manager.startTask(again));
    waitUntilEnded(manager, again);
    // Starting the same finished task again is accepted and returns an id.
    assertNotNull(manager.startTask(again));
    assertNotNull(manager.startTask(other));
    waitUntilEnded(manager, again);
    waitUntilEnded(manager, other);
    // The other task's listener must still fire exactly once after the repeated start.
    assertEquals(1, finished.size(), "finished events of the other task");
  }

  @Test
  void cancelAndRestartKeepTheIdAndAnExclusiveTaskBlocksOthers() throws Exception
  {
    final TaskManager manager = new TaskManager();
    // Counts down once per start, so it reaches zero only after the restart has run the task a
    // second time.
    final CountDownLatch started = new CountDownLatch(2);
    final BackgroundTask looping = task(() -> {
      started.countDown();
      try
      {
        Thread.sleep(60_000);
      }
      catch (final InterruptedException e)
      {
        // cancelled
      }
    }, true);
    final String id = manager.startTask(looping);
    // While the exclusive task runs, a task that is not exclusive is refused with null.
    assertNull(manager.startTask(task(() -> { }, false)), "an exclusive task is running");
    // Stopping by id returns the stopped task and marks it cancelled.
    assertSame(looping, manager.stopTask(id, BackgroundTask.CANCELLED));
    assertEquals(BackgroundTask.CANCELLED, looping.getStatus());
    assertTrue(looping.isCancelled());
    // The restart reuses the same id.
    assertEquals(id, manager.restartTask(looping));
    assertTrue(started.await(5, TimeUnit.SECONDS));
    assertFalse(looping.isCancelled());
    assertEquals(BackgroundTask.RUNNING, looping.getStatus());
    // Stops the restarted task, which would otherwise sleep for up to a minute.
    manager.stopTask(id, BackgroundTask.CANCELLED);
  }
}
