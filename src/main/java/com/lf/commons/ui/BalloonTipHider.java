package com.lf.commons.ui;

import com.lf.commons.listeners.TipClosedListener;

import java.util.Date;
import java.util.function.Predicate;

import net.java.balloontip.BalloonTip;

/**
 * <p>
 * Hides a <code>BalloonTip</code> in a background thread after the given
 * amounts of seconds and calls the registered listener when it is hidden.
 * </p>
 *
 * @see TipClosedListener
 */
class BalloonTipHider extends BackgroundWorker {

    final int delaySeconds;
    final BalloonTip tip;
    final Predicate closeCondition;
    final TipClosedListener listener;


    BalloonTipHider(int priority, int delaySeconds, BalloonTip tip,
                    Predicate closeCondition, TipClosedListener listener) {
        super(priority);
        this.delaySeconds = delaySeconds;
        this.tip = tip;
        this.closeCondition = closeCondition;
        this.listener = listener;
    }

    /**
     * Waits until the delay time has passed, the close condition is met or
     * the tip is no more visible.
     * This returns no value and does not have any direct side-effect.
     *
     * @return Always <code>null</code>
     */
    public Object construct() {
        // The delay is widened to long before multiplying so large values do not overflow int.
        long endTime = new Date().getTime() + delaySeconds * 1000L;
        while (true) {
            // wait a little before checking again
            try {
                // Polls every 100 ms, so closing can lag the condition by up to that long.
                Thread.sleep(100);
            } catch (Exception ignore) {
            }
            // leave if the tip is no longer showing
            if (!tip.isShowing())
                break;
            // leave if the close condition is met
            if (closeCondition != null && closeCondition.test(tip))
                break;
            // leave if the delay time has passed
            if (new Date().getTime() >= endTime)
                break;
        }
        // Runs off the event thread; hiding is left to finished.
        return null;
    } // End of construct()

    /**
     * Hides the balloon tip and calls the registered listener, if any.
     */
    public void finished() {
        // Skipped when the tip was closed some other way, so the listener is told only once.
        if (tip.isShowing()) {
            tip.setVisible(false);
            // signal the registered listener if it is installed
            if (listener != null)
                listener.tipClosed(tip);
        }
    } // End of #finished()

} // End of class
