package com.lf.commons.ui;

/**
 * Class to maintain reference to current worker thread under separate synchronization control.
 */
class ThreadHolder {
  private Thread thread;

  /**
   * Not synchronized; the holder is created in the worker constructor, before the thread starts.
   */
  ThreadHolder(Thread t) {
      this.thread = t;
  }

  /**
   * Synchronized so the worker thread's clearThread is seen by callers of get, start and
   * interrupt.
   */
  synchronized Thread getThread() {
      return this.thread;
  }

  synchronized void clearThread() {
      this.thread = null;
  }
}
