package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Listen for the popup menu becoming visible and fills it with the copy item.
 * <p>
 * Only application internal.
 */
class CopyMenuListener implements PopupMenuListener {

    /**
     * Asked for the text each time the menu opens, so the enabled state follows the current
     * content.
     */
    final ContentProvider source;
    final Component component;
    final JPopupMenu menu;
    final ActionListener listener;

    CopyMenuListener(ContentProvider source, Component component,
                     JPopupMenu menu, ActionListener listener) {
        this.source = source;
        this.component = component;
        this.menu = menu;
        this.listener = listener;
    }

    /**
     * Called just after the popup menu becomes visible. This always subscribe
     * the action listener to the menu populated, as the components are
     * regenerated on each call to this method.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // register the menu item
        String content = source.getContent(component);
        // Both null and empty content disable the copy item.
        boolean enabled = content != null && content.length() != 0;
        // The menu is cleared first so repeated openings do not stack copy items.
        menu.removeAll();
        JMenuItem itemCopy = new JMenuItem(CommonsCore.getText(GuiUtils.class,
                "ITEM_COPY_TO_CLIPBOARD"));
        itemCopy.setEnabled(enabled);
        // The shared listener tells this item apart by the "copy" command.
        itemCopy.setActionCommand("copy");
        itemCopy.addActionListener(listener);
        menu.add(itemCopy);
    } // End of #popupMenuWillBecomeVisible()

    /**
     * Nothing to do here. Exists only to be compatible with the
     * <code>PopupMenuListener</code> interface
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * Nothing to do here. Exists only to be compatible with the
     * <code>PopupMenuListener</code> interface
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
