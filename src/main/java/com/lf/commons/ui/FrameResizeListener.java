package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.message.MessageLabel;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JFrame;

/**
 * Implementation of a listener for the ancestor resize events that would
 * be fired by a frame. This one displays in a status bar the new width
 * and height of the main window.
 * <p>
 * Only application internal.
 */
class FrameResizeListener extends HierarchyBoundsAdapter {

    final JFrame frame;
    final StatusBar notifier;

    FrameResizeListener(JFrame frame, StatusBar notifier) {
        super();
        this.frame = frame;
        this.notifier = notifier;
    }

    public void ancestorResized(HierarchyEvent e) {
        // Events while hidden or not on screen are ignored.
        if (!frame.isShowing() || !frame.isVisible())
            return;
        // Unlike the dialog listener, every resize is reported, including one back to the start
        // size.
        String args[] = {"(%width%)", "(%height%)"};
        String items[] = {String.valueOf(frame.getWidth()),
                String.valueOf(frame.getHeight()), };
        String text = CommonsCore.getDefaultTextWithArgs(GuiUtils.class,
                "WINDOW_SIZE",
                args,
                items);
        notifier.showMessage(text, MessageLabel.informationIcon,
                5000);
    } // End of #ancestorResized(

}
