package com.lf.commons.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Key listener that only lets digits, backspace and delete through and optionally beeps on other keys.
 *
 */
class DigitsOnlyKeyListener extends KeyAdapter {
  final boolean beepOnReject;
  final JTextField field;

  DigitsOnlyKeyListener(boolean beep, JTextField f) {
      super();

      this.beepOnReject = beep;
      this.field = f;
  }

  @Override
  public void keyTyped(KeyEvent e) {
    char key = e.getKeyChar();

    // Backspace and delete are compared as typed characters, so editing keys still pass.
    if (!Character.isDigit(key) && key != KeyEvent.VK_BACK_SPACE && key != KeyEvent.VK_DELETE) {
      // not digit

      if (this.beepOnReject) {
        // The beep uses the field's toolkit.
        this.field.getToolkit().beep();
      }

      // do not insert
      e.consume();
    }
  }
}
