/*
 * Tells the user that an evaluation period has run out, in one of two ways chosen by
 * GraphicsEnvironment.isHeadless. Without a display, the reminder text is logged and the calling
 * thread waits a fixed time before returning -1. With a display, a three-button ChoiceDialog is
 * sized and centered on the owner. CommonsCore events are sent before and after the dialog runs.
 * Its result is returned, and when that result is 2 and a URL was given, the buy URL is opened
 * first.
 */
package com.lf.commons.license;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.Utils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.JButton;

/** Shows a dialog reminding the user of the exceeded evaluation period. */
public final class EvaluationReminder {
  /**
   * Default texts for the keys looked up below. The %days% and %timeout% placeholders are replaced
   * through getDefaultTextWithArgs. The GUI message uses HTML tags, while the CLI message uses
   * newlines for the log.
   */
  @Translations(entries={
    @TranslationEntry(key="EVALUATION_EXCEEDED_TITLE", value="Friendly Reminder"),
    @TranslationEntry(key="EVALUATION_EXCEEDED_MESSAGE_CLI", value="Hi, the evaluation period of %days% days has been exceeded.\n"
      + "Feel free to continue for personal use at home\nor academic use in schools or universities.\n"
      + "For commercial use, please obtain a commercial license.\n"
      + "This message automatically disappears after %timeout% seconds."),
    @TranslationEntry(key="EVALUATION_EXCEEDED_MESSAGE_GUI", value="<html>Hi, the evaluation period of %days% days has been exceeded.<br>"
      + "Feel free to continue for <b>personal use at home</b><br>or <b>academic use in schools or universities</b>.<br><br>"
      + "For commercial use, please obtain a license for the Enterprise Edition.</html>"),
    @TranslationEntry(key="EVALUATION_EXCEEDED_CONTINUE", value="I confirm non-commercial use"),
    @TranslationEntry(key="EVALUATION_EXCEEDED_REGISTER", value="Register..."),
    @TranslationEntry(key="EVALUATION_EXCEEDED_BUY", value="Buy license...")
  })
  /** Designtime constructor only. Do not use! */
  public EvaluationReminder() throws InstantiationException {
    // Outside design time every call fails, so the static method is the only way to use this
    // class.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /** Shows the dialog taking the length of the evaluation period in days,
    * the URL for buying licenses, the parent window and the event name. */
  public static int showEvaluationDialog(final int days, String buyUrl, final Window owner, String eventName) {
    // The same value is inserted into the CLI text as %timeout%, so the announced and the actual
    // pause stay equal.
    final int timeout = 15; // 15 seconds before continuation in headless environment

    // Headless server environment?
    if (GraphicsEnvironment.isHeadless()) {
      String msg = CommonsCore.getDefaultTextWithArgs(EvaluationReminder.class, "EVALUATION_EXCEEDED_MESSAGE_CLI",
        new String[] { "%days%", "%timeout%" }, new String[] { String.valueOf(days),
        String.valueOf(timeout) });
      // Surrounding newlines set the multi-line message apart from other log lines.
      CommonsCore.logWithPrefix(Level.CONFIG, "\n" + msg + "\n");
      try {
        // 15 * 1000 = 15000 ms. An interruption or any other exception only ends the wait early,
        // and -1 is still returned.
        Thread.sleep(timeout * 1000);
      } catch (Exception x) {}
      return -1; // continue
    }

    // Dialog
    ChoiceDialog jd = ChoiceDialog.createInfoDialog(owner);
    jd.setTitle(CommonsCore.getText(EvaluationReminder.class, "EVALUATION_EXCEEDED_TITLE"));
    jd.setMessageText(CommonsCore.getDefaultTextWithArgs(EvaluationReminder.class,
      "EVALUATION_EXCEEDED_MESSAGE_GUI", new String[] { "%days%" }, new String[] { String.valueOf(days) }));
    JButton btnContinue = jd.addButton(8);
    btnContinue.setName("BUTTON_CONTINUE");
    btnContinue.setText(CommonsCore.getText(EvaluationReminder.class, "EVALUATION_EXCEEDED_CONTINUE"));
    JButton btnRegister = jd.addButton(1);
    btnRegister.setName("BUTTON_OK");
    btnRegister.setText(CommonsCore.getText(EvaluationReminder.class, "EVALUATION_EXCEEDED_REGISTER"));
    JButton btnBuyLicense = jd.addButton(7);
    btnBuyLicense.setName("BUTTON_IGNORE");
    btnBuyLicense.setText(CommonsCore.getText(EvaluationReminder.class, "EVALUATION_EXCEEDED_BUY"));
    // Without a buy URL the button is disabled, and the branch after execute repeats the same null
    // test.
    btnBuyLicense.setEnabled(buyUrl != null);
    jd.setDefaultButton(0);

    Dimension jdSize = new Dimension(470, 230);
    jd.setSize(jdSize.width, jdSize.height);
    // The position is computed from the same 470x230 size that was set, so it matches the dialog's
    // real extent.
    Point p = DialogUtils.centerForWindow(owner, jdSize.width, jdSize.height);
    jd.setLocation(p);
    // The dialog is published under eventName before execute and the event is notified after it
    // returns. This order gives listeners access to the open dialog.
    CommonsCore.publishEvent(eventName, jd);
    Toolkit.getDefaultToolkit().beep();
    int result = jd.execute();
    CommonsCore.notifyEvent(eventName);

    // Buy license option
    if (result == 2 && buyUrl != null) {
      try {
        Utils.browseUrl(buyUrl);
      } catch (Exception x) {
        CommonsCore.logException(x);
      }
    }
    return result;
  }
}
