/*
 * Builds the status data the support bundle carries from application properties, a cron task
 * manager with one plan, an empty periodic task manager and a command line. The result must hold
 * thirteen non-null sources. Together their text must contain the plan's name and the command
 * line, which shows that live data reaches the snapshot.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.io.ActionDataSource;
import com.lf.commons.tasks.CronPlan;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The status snapshot the support data carries: one entry per status tab, holding the live data.
 */
class StatusDialogTest {

  @Test
  void snapshotHoldsEveryTabWithItsData() throws Exception {
    Gui.workspace();
    CronTaskManager cron = new CronTaskManager("cron");
    cron.addTask(new CronPlan(() -> { }, "Nightly backup", "backup", "0 3 * * *", null, 0, Thread.NORM_PRIORITY));
    Properties app = new Properties();
    app.setProperty("APPLICATION", "App");

    ActionDataSource[] sources = StatusDialog.getCompleteStatusInfo(app, cron, new PeriodicTaskManager("periodic"),
        "app -v", new String[] {"-v", "--trace"}, "App", "1.0", null, null, "(c) 2024", false);

    assertEquals(13, sources.length);
    StringBuilder all = new StringBuilder();
    for (ActionDataSource source : sources) {
      assertNotNull(source);
      // Each source's stream is read in full as UTF-8 and appended, so the checks below pass
      // whichever source carries the text.
      all.append(new String(source.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    assertTrue(all.indexOf("Nightly backup") >= 0);
    assertTrue(all.indexOf("app -v") >= 0);
  }
}
