/*
 * Runs the barcode label printers as background tasks and checks their printing jobs, page counts,
 * progress and failure statuses. Each task is started by a fresh TaskManager and polled until it
 * is no longer alive. checkFinishedTasks is then called before the status is read.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.printing.PrintingJob;

import org.junit.jupiter.api.Test;

class BarcodePrinterTaskTest
{
  /**
   * Waits at most 400 × 50 ms, about 20 seconds. The call to checkFinishedTasks afterwards lets
   * the manager handle the task's end before the caller reads its status.
   */
  private static BackgroundTask run(final BackgroundTask task) throws Exception
  {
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
  void drawsOneLabelPerBarcodeOnAPage() throws Exception
  {
    // Three barcodes with matching alternative texts on paper 6. All three labels fit on one page
    // of one job, and progress ends at 100.
    final BackgroundTask task = run(BarcodePrinterTask.createBarcodeTask(new String[] {"ABC-0001", "ABC-0002", "ABC-0003"},
      new String[] {"A1", "A2", "A3"}, 100f, "labels", 6, "labels", null, null, true));
    assertEquals(BackgroundTask.COMPLETED, task.getStatus(), String.valueOf(task.getOutput()));
    final BarcodePrinterTask printer = (BarcodePrinterTask) task.getRunnable();
    assertEquals(1, printer.getPrintingJobs().size());
    assertEquals(1, ((PrintingJob) printer.getPrintingJobs().firstElement()).getPageCount());
    assertEquals(100f, task.getProgress());
  }

  @Test
  void missingAlternativesOrAnUnknownPaperAreRefused() throws Exception
  {
    // Two barcodes come with only one alternative text, so the task must fail.
    final BackgroundTask noAlternatives = run(BarcodePrinterTask.createBarcodeTask(new String[] {"ABC-0001", "ABC-0002"},
      new String[] {"A1"}, 100f, "labels", 6, null, null, null, true));
    assertEquals(BackgroundTask.FAILED, noAlternatives.getStatus());
    // Paper number 99 is not accepted, so the task fails and its last output starts with the paper
    // message.
    final BackgroundTask paper = run(BarcodePrinterTask.createBarcodeTask(new String[] {"ABC-0001"}, new String[] {"A1"}, 100f,
      "labels", 99, null, null, null, true));
    assertEquals(BackgroundTask.FAILED, paper.getStatus());
    assertTrue(paper.getLastOutput().startsWith("Paper is invalid"), paper.getLastOutput());
  }

  @Test
  void printsOneTapeLabelPerBarcodeAndRefusesAnUnknownTape() throws Exception
  {
    // On tape 23 each barcode gets its own page, so two barcodes give two pages; the same call
    // with tape 6 fails.
    final BackgroundTask task = run(BarcodeOnTapePrinterTask.createBarcodeTask(new String[] {"ABC-0001", "ABC-0002"},
      new String[] {"A1", "A2"}, "tape", 23, null, 2, true, null, true));
    assertEquals(BackgroundTask.COMPLETED, task.getStatus(), String.valueOf(task.getLastOutput()));
    final BarcodeOnTapePrinterTask printer = (BarcodeOnTapePrinterTask) task.getRunnable();
    assertEquals(2, ((PrintingJob) printer.getPrintingJobs().firstElement()).getPageCount());
    assertEquals(BackgroundTask.FAILED, run(BarcodeOnTapePrinterTask.createBarcodeTask(new String[] {"ABC-0001"},
      new String[] {"A1"}, "tape", 6, null, 2, true, null, true)).getStatus());
  }
}
