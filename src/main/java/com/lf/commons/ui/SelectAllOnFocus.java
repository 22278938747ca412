package com.lf.commons.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Listen for focus gained events. Selects all the contents of the target
 * text component when the focus is gained.
 * <p>
 * Only application internal.
 */
class SelectAllOnFocus extends FocusAdapter {

  /**
   * Assumes every source is a JTextComponent; any other throws ClassCastException.
   */
  public void focusGained(FocusEvent e) {
    ((JTextComponent) e.getSource()).selectAll();
  }

}
