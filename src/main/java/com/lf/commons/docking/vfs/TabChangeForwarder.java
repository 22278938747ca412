package com.lf.commons.docking.vfs;

import java.util.Enumeration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays the tab pane's changes to the listeners registered on the VFSSessionWindow.
 */
class TabChangeForwarder implements ChangeListener {
    final  VFSSessionWindow  window;

    TabChangeForwarder( VFSSessionWindow  vfssessionwindow) {
        window = vfssessionwindow;
    }

    /**
     * Passes each change on to the window's listeners with this forwarder as source; a listener's
     * exception stops the rest and is dropped.
     */
    public void stateChanged(ChangeEvent changeevent) {
        try {
            // One event is shared by all listeners.
            ChangeEvent forwarded = new ChangeEvent(this);
            ChangeListener changelistener;
            // The update clause calls the listener fetched in the body, so each listener is called
            // once, in list order.
            for (Enumeration enumeration = window.changeListeners.elements(); enumeration.hasMoreElements(); changelistener.stateChanged(forwarded))
                changelistener = (ChangeListener) enumeration.nextElement();

        }
        catch (Exception exception) {
        }
    }
}
