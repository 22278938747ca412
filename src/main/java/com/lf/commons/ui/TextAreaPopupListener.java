/*
 * Rebuilds a text area's popup menu each time it is about to show, with an autoscroll checkbox, a
 * clear item and a copy item. All three report to the single listener al, which tells them apart
 * by the action commands autoscroll, clear and copy.
 */
package com.lf.commons.ui;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class TextAreaPopupListener implements PopupMenuListener {
  final JTextArea textArea;
  final JPopupMenu menu;
  final Configuration cfg;
  final boolean autoscrollEnabled;
  final ActionListener al;
  final boolean clearEnabled;
  final boolean copyEnabled;

  TextAreaPopupListener(JTextArea textArea, JPopupMenu menu, Configuration cfg, boolean autoscrollEnabled, 
                        ActionListener al, boolean clearEnabled, boolean copyEnabled) {
    this.textArea = textArea;
    this.menu = menu;
    this.cfg = cfg;
    this.autoscrollEnabled = autoscrollEnabled;
    this.al = al;
    this.clearEnabled = clearEnabled;
    this.copyEnabled = copyEnabled;
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    boolean hasText = !textArea.getText().isEmpty();
    // Emptied first so that repeated openings do not pile up copies of the three items.
    menu.removeAll();

    // Add autoscroll checkbox entry
    JCheckBoxMenuItem cbItem = new JCheckBoxMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_AUTOSCROLL"));
    // Read from the configuration on each opening, so the tick follows the stored autoscroll
    // value.
    cbItem.setSelected(cfg.getBoolean("autoscroll"));
    cbItem.setEnabled(autoscrollEnabled);
    cbItem.setActionCommand("autoscroll");
    cbItem.addActionListener(al);
    menu.add(cbItem);

    // Add clear entry
    JMenuItem item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_CLEAR_TEXT"));
    // Needs both text and the flag: an empty text area disables clear even when clearEnabled is
    // true.
    item.setEnabled(hasText && clearEnabled);
    item.setActionCommand("clear");
    item.addActionListener(al);
    menu.add(item);
    
    // Add copy entry
    item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_COPY_TO_CLIPBOARD"));
    item.setEnabled(hasText && copyEnabled);
    item.setActionCommand("copy");
    item.addActionListener(al);
    menu.add(item);
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }
}
