/*
 * Worker whose thread can sleep for a delay, then run a task on the EDT and wait for it, then run
 * the required completion task on its own thread. The base class then posts finished, which runs
 * the optional finished task on the EDT.
 */
package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;

import javax.swing.SwingUtilities;

class DelayedWorker extends BackgroundWorker {
  final Runnable delayedTask;
  final int delay;

  final Runnable completionTask;
  final Runnable finishedTask;

  DelayedWorker(int priority, Runnable run, int delay, Runnable task, Runnable finish) {
      super(priority);

      this.delayedTask = run;
      this.delay = delay;

      this.completionTask = task;
      this.finishedTask = finish;
  }

  @Override
  public Object construct() {
    final Thread thread = Thread.currentThread();

    try {
      if (this.delayedTask != null) {
            Runnable task = this.delayedTask;
            // The worker thread is checked again on the EDT, because it may have been interrupted
            // while the event was queued; invokeAndWait blocks the worker until the task returns.
            final Runnable guarded = () -> {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        if (thread.isAlive() && !thread.isInterrupted()) {
                            task.run();
                        }
                    });
                }
                catch (Exception e) {
                    CommonsCore.logException(e);
                }
            };

        // wait before running the task
        if (this.delay > 0) {
          try {
            // An interrupted sleep clears the interrupt flag, so it is set again below.
            Thread.sleep(this.delay);
          }
          catch (InterruptedException e) {
            thread.interrupt();
          }
        }
        // A zero or negative delay skips the sleep; an interrupt during the sleep skips the EDT
        // task, but the completion task below still runs.
        if (!thread.isInterrupted()) {
          guarded.run();
        }
      }
    }
    catch (Exception e) {
      // ignore, but still do cleanup
    }

    // always report back!
    try {
      this.completionTask.run();
    }
    catch (Exception e) {
      CommonsCore.logException(e);
    }

    return null;
  }

  @Override
  public void finished() {
    try {
      if (this.finishedTask != null) {
        this.finishedTask.run();
      }
    }
    catch (Exception e) {
      CommonsCore.logException(e);
    }
  }
}
