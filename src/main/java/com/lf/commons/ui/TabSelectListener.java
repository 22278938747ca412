/*
 * Mouse listener that selects the tab whose tab component is the given panel, in the first tabbed
 * pane that DialogUtils.findParents returns for that panel.
 */
package com.lf.commons.ui;

import com.lf.commons.dialog.DialogUtils;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;

/**
 * Selects the tab of a {@link ClosableTabPanel} when the mouse is pressed on it.
 */
class TabSelectListener extends MouseAdapter {
  final ClosableTabPanel tab;

  TabSelectListener(ClosableTabPanel tab) {
    super();

    this.tab = tab;
  }


  @Override
  public void mousePressed(MouseEvent e) {
    Container[] parents = DialogUtils.findParents(this.tab, JTabbedPane.class);
    if (parents.length == 0) {
      return;
    }

    int tabindex = -1;
    JTabbedPane pane = (JTabbedPane) parents[0];
    int count = pane.getTabCount();
    for (int i = 0; i < count; i++) {
      if (pane.getTabComponentAt(i) == this.tab) {
        tabindex = i;
      }
    }
    // The index stays -1 when the panel is not a tab component of that pane; then the current
    // selection is left unchanged.
    if (tabindex != -1) {
      pane.setSelectedIndex(tabindex);
    }
  }

}
