/*
 * Action listener that copies the selected state of the clicked toggle button to each other button
 * in the array and replays those buttons' other action listeners with a new event.
 */
package com.lf.commons.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Synchronize two or more toggle buttons.
 *
 */
class ToggleGroupSync implements ActionListener {
    final JToggleButton[] buttons;

	ToggleGroupSync(JToggleButton[] buttons) {
		super();

	    this.buttons = buttons;
	}

	@Override
  public void actionPerformed(ActionEvent e) {
		JToggleButton source = (JToggleButton) e.getSource();

		for (JToggleButton button : this.buttons) {
			if (button != source) {
        button.setSelected(source.isSelected());

        // also propagate actions
        for (ActionListener listener : button.getListeners(ActionListener.class)) {
					// Skips this listener so that a replayed event does not start another round of
					// syncing.
					if (listener != this) {
						listener.actionPerformed(
              new ActionEvent(button, 0, button.getActionCommand()));
					}
				}
			}
		}
	}
}
