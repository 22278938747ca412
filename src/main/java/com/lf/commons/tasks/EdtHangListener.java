package com.lf.commons.tasks;

import java.util.Date;

/**
 * The listener interface for detecting that the 
 * event dispatch thread is busy for some time.
 * @see EdtHangDetector
 */
public interface EdtHangListener
{
  /**
   * Method called when the hang threshold was passed.
   * @param threadStartTime The time the current stack was first seen.
   * @param stackTrace The stack trace of the event dispatch thread.
   */
  public void timeoutReached(Date threadStartTime, StackTraceElement[] stackTrace);
}
