/*
 * Callback that receives the BalloonTip that was closed.
 */
package com.lf.commons.listeners;

import net.java.balloontip.BalloonTip;

public interface TipClosedListener {

    public void tipClosed(BalloonTip source);
}
