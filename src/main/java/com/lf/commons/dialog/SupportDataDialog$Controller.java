/*
 * Handles the events of a SupportDataDialog and calls back into the dialog's package-visible
 * fields and methods. Button presses, popup menu items, check box changes, window state changes,
 * popup mouse triggers and closed preview tabs all arrive here. Submit, save and cancel set
 * exitButton to 1, 3 or 2 before hiding the dialog. Check box changes and closed tabs keep the
 * preview viewer and the boxes in agreement, and each ends by refreshing headers and buttons.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.listeners.TabClosedListener;
import com.lf.commons.filesystem.CollapsiblePanel;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JCheckBox;

class SupportDataDialog$Controller implements TabClosedListener, ActionListener, ItemListener, MouseListener, WindowStateListener {
    final SupportDataDialog dialog;

    SupportDataDialog$Controller(SupportDataDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == dialog.getRootPane()) {
            dialog.setVisible(false);

        } else if (source == dialog.buttonMessage_I18N) {
            dialog.showPreview(true);
            dialog.addMessage(SupportDataDialog.createUserMessage("", ""));
            dialog.collapsibleMessages.expand();
            dialog.updateHeaders();
            dialog.updateButtons();

        } else if (source == dialog.buttonAttach_I18N) {
            dialog.chooseAttachment();

        } else if (source == dialog.buttonSelectNone_I18N) {
            dialog.deselectAll(null);

        } else if (source == dialog.buttonSelectAll_I18N) {
            dialog.selectAll(null);

        } else if (source == dialog.buttonExpand_I18N) {
            dialog.expandAll();

        } else if (source == dialog.buttonCollapse_I18N) {
            dialog.collapseAll();

        } else if (source == dialog.toggleButtonPreview_I18N) {
            dialog.showPreview(dialog.toggleButtonPreview_I18N.isSelected());
            dialog.updateButtons();

        } else if (source == dialog.buttonSubmit_I18N || source == dialog.buttonSave_I18N) {
            // If checkUserAttachmentLength(0L) fails, the dialog stays open and exitButton is left
            // unchanged.
            if (!dialog.checkUserAttachmentLength(0L)) {
                return;
            }
            if (source == dialog.buttonSubmit_I18N) {
                dialog.exitButton = 1;
            } else {
                dialog.exitButton = 3;
            }
            dialog.setVisible(false);

        } else if (source == dialog.buttonCancel_I18N) {
            dialog.exitButton = 2;
            dialog.setVisible(false);

            // handle popup menu
        } else if (source == dialog.itemSelectAll) {
            // maybeShowPopup stores the section type as the popup item's action command just
            // before the menu opens. parseInt turns it back into the type so that only that
            // collapsible section is selected or cleared.
            int collapsibleType = Integer.parseInt(dialog.itemSelectAll.getActionCommand());
            dialog.selectAll(dialog.getCollapsiblePanel(collapsibleType));
        } else if (source == dialog.itemDeselectAll) {
            int collapsibleType = Integer.parseInt(dialog.itemDeselectAll.getActionCommand());
            dialog.deselectAll(dialog.getCollapsiblePanel(collapsibleType));
        } else if (source == dialog.buttonHelp) {
            CommonsCore.clearCacheValue(dialog.helpID);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        JCheckBox item = (JCheckBox) evt.getSource();
        ActionDataSource content = (ActionDataSource) dialog.cacheItemByBox.get(item);
        // The viewer changes only while the preview toggle is on and the box maps to content;
        // headers and buttons are refreshed in every case. The box's position within its parent is
        // passed as the index for addItem.
        if (dialog.toggleButtonPreview_I18N.isSelected() && content != null) {
            int type = dialog.getType(item);
            int index = GuiUtils.indexOfComponent(item.getParent(), (Component) item);
            // preview active, so manage content change
            if (item.isSelected()) {
                dialog.viewer.addItem(type, content, index);
            } else {
                // Unchecking the user message refreshes it before its item is removed from the
                // viewer.
                if (content == dialog.getUserMessage()) {
                    dialog.refreshUserMessage();
                }
                dialog.viewer.removeItem(content);
            }
        }
        dialog.updateHeaders();
        dialog.updateButtons();
    }

    @Override
    public void windowStateChanged(WindowEvent evt) {
        dialog.updateButtons();
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        maybeShowPopup(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        maybeShowPopup(evt);
    }

    protected void maybeShowPopup(MouseEvent event) {
        // Checked on both press and release because the popup trigger flag may be set on either,
        // depending on the platform. The source is cast to GradientPanel and mapped to its
        // collapsible panel, whose type is stored on both menu items.
        if (event.isPopupTrigger()) {
            GradientPanel source = (GradientPanel) event.getSource();
            CollapsiblePanel panel = dialog.getCollapsiblePanel(source);
            dialog.itemSelectAll.setActionCommand(String.valueOf(dialog.getType(panel)));
            dialog.itemDeselectAll.setActionCommand(String.valueOf(dialog.getType(panel)));
            dialog.popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
    }

    @Override
    public void tabClosed(ClosableTabPanel panel) {
        ActionDataSource content = dialog.viewer.findItemContent(panel);
        if (content != null) {
            // The box is found by a reverse lookup of the content in cacheItemByBox.
            JCheckBox item = (JCheckBox) Utils.findKeyByValue(dialog.cacheItemByBox, content);
            // deselect the box without firing item events
            item.removeItemListener(this);
            item.setSelected(false);
            item.addItemListener(this);
            // refresh the user message after its tab was closed
            if (content == dialog.getUserMessage()) {
                dialog.refreshUserMessage();
            }
            dialog.updateHeaders();
            dialog.updateButtons();
        }
    }

}
