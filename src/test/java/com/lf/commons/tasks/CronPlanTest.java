/*
 * Checks CronPlan, which matches five-field cron expressions against a date, and CronTaskManager,
 * which runs the plans that are due. The manager test waits up to 65 seconds, long enough for a
 * minute boundary to pass. The other tests call isDue directly with fixed dates.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CronPlanTest
{
  private static CronPlan plan(final String expression, final Runnable task)
  {
    // Only the runnable and the expression change; the plan's other arguments stay fixed.
    return new CronPlan(task, "plan", null, expression, null, 0, Thread.NORM_PRIORITY);
  }

  /**
   * Takes the month 1-based and turns it into the 0-based month GregorianCalendar expects, so
   * at(2024, 1, 15, ...) is 15 January.
   */
  private static Date at(final int year, final int month, final int day, final int hour, final int minute)
  {
    return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
  }

  @Test
  void theManagerRunsTheDuePlansAtTheNextMinute() throws Exception
  {
    final AtomicInteger due = new AtomicInteger();
    final AtomicInteger never = new AtomicInteger();
    final CronTaskManager manager = new CronTaskManager("test");
    final CronPlan everyMinute = plan("* * * * *", due::incrementAndGet);
    manager.addTask(everyMinute);
    // February 31 never occurs, so this plan must never run.
    manager.addTask(plan("0 0 31 2 *", never::incrementAndGet));
    manager.start();
    try
    {
      // The window is just over one minute, so the start of the next minute always falls inside
      // it.
      final long end = System.currentTimeMillis() + 65_000;
      while (due.get() == 0 && System.currentTimeMillis() < end)
      {
        Thread.sleep(200);
      }
    }
    finally
    {
      manager.stop();
    }
    // The loop stops right after the first run is seen, so exactly one run is expected.
    assertEquals(1, due.get());
    assertEquals(1, everyMinute.getExecutionCount());
    assertEquals(0, never.get());
  }

  @Test
  void everyFieldMustMatchIncludingStepsNamesAndSunday()
  {
    // Matches minutes 5, 20, 35 and 50 and hours 10, 14, 18 and 22, on weekdays from January to
    // March.
    final CronPlan plan = plan("5-59/15 10-22/4 * jan-mar mon-fri", () -> { });
    // 15 January 2024 is a Monday, and both 35 and 14 lie on their steps.
    assertTrue(plan.isDue(at(2024, 1, 15, 14, 35)), "Monday 14:35 in January");
    assertFalse(plan.isDue(at(2024, 1, 15, 14, 30)), "minute off the step");
    assertFalse(plan.isDue(at(2024, 1, 15, 12, 35)), "hour off the step");
    assertFalse(plan.isDue(at(2024, 1, 13, 14, 35)), "Saturday");
    assertFalse(plan.isDue(at(2024, 4, 15, 14, 35)), "April");
    // 14 January 2024 is a Sunday. It is matched by 7, by a range ending at 7, and by the name
    // sun.
    assertTrue(plan("38 18 * * 7", () -> { }).isDue(at(2024, 1, 14, 18, 38)), "7 is Sunday");
    assertTrue(plan("38 18 * * 1-7", () -> { }).isDue(at(2024, 1, 14, 18, 38)), "1-7 ends on Sunday");
    assertTrue(plan("38 18 * * sun", () -> { }).isDue(at(2024, 1, 14, 18, 38)));
  }

  @Test
  void malformedExpressionsAreRejected()
  {
    // Each of these must throw: four fields only, minute 61, a hour range that wraps around, a
    // non-number, and day of month 0.
    for (final String bad : new String[] {"* * * *", "61 * * * *", "* 22-2 * * *", "x * * * *", "* * 0 * *"})
    {
      assertThrows(IllegalArgumentException.class, () -> plan(bad, () -> { }), bad);
    }
  }
}
