/*
 * Worker that, with no delay, runs an optional task on the EDT and waits for it, then runs the
 * required completion task on the worker thread. The base class then posts finished, which runs
 * the optional finished task on the EDT.
 */
package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;

import javax.swing.SwingUtilities;

class ImmediateWorker extends BackgroundWorker {
  final Runnable delayedTask;

  final Runnable completionTask;
  final Runnable finishedTask;

  ImmediateWorker(int priority, Runnable run, Runnable task, Runnable finish) {
      super(priority);

      this.delayedTask = run;

      this.completionTask = task;
      this.finishedTask = finish;
  }

  @Override
  public Object construct() {
    final Thread thread = Thread.currentThread();

    try {
      if (this.delayedTask != null) {
            Runnable task = this.delayedTask;
            final Runnable guarded = () -> {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        // Exceptions from the task are logged here on the EDT; failures of
                        // invokeAndWait itself are dropped by the outer catch.
                        try {
                            if (thread.isAlive() && !thread.isInterrupted()) {
                                task.run();
                            }
                        }
                        catch (Exception e) {
                            CommonsCore.logException(e);
                        }
                    });
                }
                catch (Exception e) {
                    // cannot do anything about it
                }
            };

        guarded.run();
      }
    }
    catch (Exception e) {
      // ignore, but still do cleanup
    }

    // always report back!
    try {
      // Runs even when the EDT task failed or was skipped because the thread was interrupted.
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
