package com.lf.commons.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/**
 * Action that forwards its invocation to the given listeners as an action of the menu item.
 *
 */
class AcceleratorForwarder extends AbstractAction {
  final JMenuItem menuItem;
  final ActionListener[] listeners;
  final String actionCommand;

	AcceleratorForwarder(String text, JMenuItem item, ActionListener[] l, String cmd) {
		super(text);

    this.menuItem = item;
    this.listeners = l;
		this.actionCommand = cmd;
	}

	@Override
  public void actionPerformed(ActionEvent e) {
    // Does nothing unless the menu item currently has an accelerator.
    if (this.menuItem.getAccelerator() == null) {
      // no accelerator set on the menu item
      return;
    }

    for (ActionListener listener : this.listeners) {
        // Listeners see the menu item as the source and the given command, not the original event.
        listener.actionPerformed(new ActionEvent(this.menuItem, e.getID(), this.actionCommand));
    }
  }
}
