package com.lf.commons.ui;

import javax.swing.SwingUtilities;

/**
 * Runs the worker's <code>construct</code> method, stores its value and then posts the given task to the EDT.
 */
class PriorityWorkerRunnable implements Runnable {
  final Runnable task;
  final BackgroundWorker worker;

  PriorityWorkerRunnable(BackgroundWorker w, Runnable t) {
    super();

    this.worker = w;
    this.task = t;
  }

  @Override
  public void run() {
    try {
      // The thread is cleared even when construct throws, so get never blocks on a dead thread.
      this.worker.setValue(worker.construct());
    }
    finally {
      this.worker.threadVar.clearThread();
    }
    // Skipped if construct throws, so finished and the finished flag never run in that case.
    SwingUtilities.invokeLater(this.task);
  }
}
