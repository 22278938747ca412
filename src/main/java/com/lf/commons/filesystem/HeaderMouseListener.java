/*
 * Toggles a CollapsiblePanel between expanded and collapsed on header presses.
 */
package com.lf.commons.filesystem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HeaderMouseListener extends MouseAdapter {

  final CollapsiblePanel panel;

  HeaderMouseListener(final CollapsiblePanel panel) {
    this.panel = panel;
  }

  @Override
  public void mousePressed(final MouseEvent e) {

    // Right button presses (BUTTON3) are ignored; every other button toggles.
    if (e.getButton() == MouseEvent.BUTTON3) {
      return;
    }

    // Reverse state
    if (this.panel.expanded) {
      this.panel.collapse();
    } else {
      this.panel.expand();
    }
  }

}
