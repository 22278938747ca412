/*
 * Callback that receives the ClosableTabPanel whose tab was closed.
 */
package com.lf.commons.listeners;

import com.lf.commons.ui.ClosableTabPanel;

public interface TabClosedListener {

    public void tabClosed(ClosableTabPanel source);
}
