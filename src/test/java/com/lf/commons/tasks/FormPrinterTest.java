/*
 * Prints key-value sections through FormPrinter as a background task and checks the page count of
 * its first printing job. Sections are FormatProperties entries that map a title to rows of label
 * and value. The task arguments are the same every time; only the rows and the orientation byte
 * change.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.printing.PrintingJob;
import com.lf.commons.util.FormatProperties;

import org.junit.jupiter.api.Test;

class FormPrinterTest
{
  /**
   * Two short sections, with two and three rows, that fit on one page.
   */
  private static BackgroundTask run(final byte orientation) throws Exception
  {
    final FormatProperties rows = new FormatProperties();
    rows.put("Customer", new String[][] {{"Name", "Ada Lovelace"}, {"City", "London"}});
    rows.put("Order", new String[][] {{"Number", "4711"}, {"Total", "12.50"}, {"Paid", "yes"}});
    return run(rows, orientation);
  }

  private static BackgroundTask run(final FormatProperties rows, final byte orientation) throws Exception
  {
    // The task is polled for at most 400 × 50 ms, about 20 seconds.
    final BackgroundTask task = FormPrinter.createTask(rows, orientation, 1f, "Form", 6, "Order form", null, null, null,
      null, "footer", true, null, null, 0, null, null, false);
    final TaskManager manager = new TaskManager();
    manager.startTask(task);
    for (int i = 0; i < 400 && manager.isTaskInstanceAlive(task); i++)
    {
      Thread.sleep(50);
    }
    manager.checkFinishedTasks();
    return task;
  }

  @Test
  void printsTheSectionsOnAPage() throws Exception
  {
    final BackgroundTask task = run((byte) 1);
    assertEquals(BackgroundTask.COMPLETED, task.getStatus(), String.valueOf(task.getLastOutput()));
    final PrintingJob job = (PrintingJob) ((FormPrinter) task.getRunnable()).getPrintingJobs().firstElement();
    assertEquals(1, job.getPageCount());
  }

  @Test
  void printsALongSectionOnSeveralPages() throws Exception
  {
    // 150 rows in a single section must spread over at least three pages.
    final String[][] lines = new String[150][];
    for (int i = 0; i < lines.length; i++)
    {
      lines[i] = new String[] {"Item " + (i + 1), "1.00"};
    }
    final FormatProperties rows = new FormatProperties();
    rows.put("Items", lines);
    final BackgroundTask task = run(rows, (byte) 1);
    assertEquals(BackgroundTask.COMPLETED, task.getStatus(), String.valueOf(task.getLastOutput()));
    final PrintingJob job = (PrintingJob) ((FormPrinter) task.getRunnable()).getPrintingJobs().firstElement();
    assertTrue(job.getPageCount() >= 3, "pages for 150 rows: " + job.getPageCount());
  }

  @Test
  void anUnknownOrientationIsRefused() throws Exception
  {
    // Orientation 3 makes the task fail and leaves it with no printing job.
    final BackgroundTask task = run((byte) 3);
    assertEquals(BackgroundTask.FAILED, task.getStatus());
    assertTrue(((FormPrinter) task.getRunnable()).getPrintingJobs().isEmpty());
  }
}
