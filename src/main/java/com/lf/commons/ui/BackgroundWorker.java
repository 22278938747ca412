package com.lf.commons.ui;

import javax.swing.SwingUtilities;

/**
 * This class allows computationally intensive tasks to be performed in the background (not on the event dispatch thread)
 * and then produce the result on the event dispatch thread. It is also possible to let a piece of code run delayed by a
 * certain amount of time and then run another piece of code when the first piece completed.
 */
public abstract class BackgroundWorker {
  private Object value;  // see getValue(), setValue()
  /**
   * Holds null once construct has returned or the worker was interrupted; get and start check for
   * that.
   */
  final ThreadHolder threadVar;

  private boolean finished;

  /**
   * Compute the value to be returned by the <code>get</code> method.
   */
  public abstract Object construct();

  /**
   * Called on the event dispatch thread after the <code>construct</code> method has returned.
   */
  public void finished() {
  }

  /**
   * Interrupt the worker thread and release the reference to it.
   */
  public void interrupt() {
    Thread thread = this.threadVar.getThread();
    if (thread != null) {
      thread.interrupt();
    }
    // After this, get returns the stored value at once, without waiting, and start does nothing.
    this.threadVar.clearThread();
  }

  /**
   * Return the value created by the <code>construct</code> method. Waits for the underlying thread to complete.
   * @return The value or <code>null</code> if the waiting thread was interrupted.
   */
  public Object get() {
    // The loop re-reads the thread after join, because clearThread may not have run yet.
    while (true) {
      Thread thread = this.threadVar.getThread();
      if (thread == null) {
        return getValue(); //already finished
      }
      //wait for the thread to finish
      try {
        thread.join();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt(); //propagate
        return null;
      }
    }
  }

  /**
   * Create an unstarted thread that will call the <code>construct</code> method and then
   * run {@link #finished()} on the event dispatch thread using {@link SwingUtilities#invokeLater(Runnable)}.
   */
  public BackgroundWorker() {
    final Runnable doFinished = () -> {
        try {
            finished();
        }
        catch (Exception e) {
            // cannot do anything about it
        }
        finally {
            // Set even when finished throws, so join never waits forever on a failing callback.
            finished = true;
        }
    };

    final Runnable doConstruct = new WorkerRunnable(this, doFinished);

    Thread workerThread = new Thread(doConstruct, "[commons] Swing Worker");
    this.threadVar = new ThreadHolder(workerThread);
  }

  /**
   * Create an unstarted thread with the given priority that will call the <code>construct</code> method and then
   * run {@link #finished()} on the event dispatch thread using {@link SwingUtilities#invokeLater(Runnable)}.
   */
  public BackgroundWorker(int priority) {
    final Runnable doFinished = () -> {
        try {
            finished();
        }
        catch (Exception e) {
            // cannot do anything about it
        }
        finally {
            finished = true;
        }
    };

    final Runnable doConstruct = new PriorityWorkerRunnable(this, doFinished);

    Thread workerThread = new Thread(doConstruct, "[commons] Swing Worker");
    // Priority applies only to this constructor's thread; createWorker checks it is in range
    // before it gets here.
    workerThread.setPriority(priority);
    this.threadVar = new ThreadHolder(workerThread);
  }

  /**
   * Start the worker thread.
   */
  public void start() {
    Thread thread = this.threadVar.getThread();
    // A worker that has finished or was interrupted cannot be started again.
    if (thread != null) {
      thread.start();
    }
  }

  /**
   * Waits for completion of the worker.
   * @throws IllegalStateException If called on the EDT.
   */
  public void join() {
    // join polls until finished has run on the EDT, so calling it from the EDT would never return.
    if (SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException("Do not join SwingWorker from EDT (blocks GUI)!");
    }

    try {
      // finished is polled every 10 ms; the field is not volatile, so the change may be seen late.
      while (!this.finished) {
        Thread.sleep(10);
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Return a {@link BackgroundWorker worker} that, if a delayed task is given, waits for the delay and then runs the
   * delayed task on the EDT unless the worker thread was interrupted. Afterwards the completion task is run on the
   * worker thread and finally the finished task on the EDT.
   * @param priority Priority of the worker thread.
   * @param delayedTask Optional task to run on the EDT after the delay.
   * @param delay Delay time in ms.
   * @param completionTask Task to run on the worker thread (must not be <code>null</code>).
   * @param finishedTask Optional task to run on the EDT when the worker has finished.
   * @return Newly allocated worker.
   * @throws NullPointerException If the completion task is <code>null</code>.
   * @throws IllegalArgumentException If the priority is out of range.
   */
  public static BackgroundWorker createWorker(int priority, final Runnable delayedTask, final int delay, final Runnable completionTask, final Runnable finishedTask) {
    if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
      throw new IllegalArgumentException("Priority must be >= Thread.MIN_PRIORITY and <= Thread.MAX_PRIORITY");
    }
    if (completionTask == null) {
      throw new NullPointerException("Task must not be null");
    }
    // Not started; the caller must call start().
    return new DelayedWorker(priority, delayedTask, delay, completionTask, finishedTask);
  }

  /**
   * Return a {@link BackgroundWorker worker} that runs the delayed task on the EDT without waiting unless the worker
   * thread was interrupted. Afterwards the completion task is run on the worker thread and finally the finished task
   * on the EDT.
   * @param priority Priority of the worker thread.
   * @param delayedTask Optional task to run on the EDT.
   * @param completionTask Task to run on the worker thread (must not be <code>null</code>).
   * @param finishedTask Optional task to run on the EDT when the worker has finished.
   * @return Newly allocated worker.
   * @throws NullPointerException If the completion task is <code>null</code>.
   * @throws IllegalArgumentException If the priority is out of range.
   */
  public static BackgroundWorker createWorker(int priority, final Runnable delayedTask, final Runnable completionTask, final Runnable finishedTask) {
    if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
      throw new IllegalArgumentException("Priority must be >= Thread.MIN_PRIORITY and <= Thread.MAX_PRIORITY");
    }
    if (completionTask == null) {
      throw new NullPointerException("Task must not be null");
    }
    return new ImmediateWorker(priority, delayedTask, completionTask, finishedTask);
  }

  protected synchronized Object getValue() {
      return this.value;
  }

  synchronized final void setValue(Object x) {
      this.value = x;
  }
}
