/*
 * Background task that expires a MessageLabel's message after a delay. construct sleeps in 100 ms
 * steps while the label still shows the expected text and the time has not run out. finished
 * blanks the label only when that text is still showing, which protects any message set later.
 */
package com.lf.commons.message;

import com.lf.commons.ui.BackgroundWorker;

import java.util.Date;

import javax.swing.ImageIcon;

class MessageExpiryTask extends BackgroundWorker {

    final MessageLabel label;
    final int durationMillis;
    final String expectedText;

    MessageExpiryTask(MessageLabel label, int threadPriority, int duration, String expected) {
        super(threadPriority);
        this.label = label;
        this.durationMillis = duration;
        this.expectedText = expected;
    }

    @Override
    public Object construct() {
        // The start time is taken once, so the wait is measured from here. A 500 ms duration gives
        // about five polls.
        final long startss = new Date().getTime();

        do {
            // sleep 100 milliseconds
            try {
                Thread.sleep(100);
            }
            catch (Exception ignore) { }
        } while (label.getText().equals(expectedText) && new Date().getTime() < startss + durationMillis);

        return null;
    }

    @Override
    public void finished() {
        if (label.getText().equals(expectedText))
            label.setMessageText(null, (ImageIcon) null);
    }
}
