package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.message.MessageLabel;

import java.awt.Dimension;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.JDialog;

/**
 * Implementation of a listener for the ancestor resize events that would
 * be fired by a dialog. This has a similar task as the
 * <code>FrameResizeListener</code> but as the dialogs are resizable too, the
 * information about the new size needs to be passed to the status bar.
 * <p>
 * Only application internal.
 */
class DialogResizeListener extends HierarchyBoundsAdapter {

    // keep a reference to the initial size of the dialog
    final private Dimension originalSize;

    /**
     * The dialog is tracked in its own right, since hierarchy events can also come from other
     * ancestors.
     */
    final JDialog dialog;
    final StatusBar notifier;

    DialogResizeListener(JDialog dialog, StatusBar notifier) {
        super();
        this.dialog = dialog;
        this.notifier = notifier;
        // obtain the size of the dialog
        originalSize = dialog.getSize();
    }

    /**
     * Shows the width and height of the resized dialog in the status bar.
     * <p>
     * Conditions are that the resized dialog must be
     * showing and visible and the size not being the original size of the
     * dialog.
     */
    public void ancestorResized(HierarchyEvent e) {
        if (!dialog.isShowing() || !dialog.isVisible())
            return;
        // Compared with the size taken at construction, so resizing back to it shows nothing.
        if (originalSize.equals(dialog.getSize()))
            return;
        // The placeholders in the WINDOW_SIZE text are replaced by width and height in the same
        // order.
        String args[] = {"(%width%)", "(%height%)"};
        String items[] = {String.valueOf(dialog.getWidth()),
                String.valueOf(dialog.getHeight()), };
        String text = CommonsCore.getDefaultTextWithArgs(GuiUtils.class,
                "WINDOW_SIZE",
                args,
                items);
        // The message is shown for 5000 ms.
        notifier.showMessage(text, MessageLabel.informationIcon,
                5000);
    } // End of #ancestorResized()

}
