/*
 * On Enter, inserts the editor text at the top of the owning HistoryComboBox's list, unless the
 * list already holds maxItems entries or contains that text. Unlike addCurrentToHistory, the text
 * is not trimmed.
 */
package com.lf.commons.input;

import com.lf.commons.ui.GuiUtils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

class HistoryKeyListener extends KeyAdapter {
  final HistoryComboBox owner;

  HistoryKeyListener(HistoryComboBox owner) {
    super();
    this.owner = owner;
  }

  public void keyPressed(KeyEvent event) {
    try {
      JTextComponent editorComponent = (JTextComponent) owner.comboBox.getEditor().getEditorComponent();
      String text = editorComponent.getText();
      if (event.getKeyCode() == KeyEvent.VK_ENTER) {
        // add current value to the list
        if (owner.comboBox.getItemCount() < owner.maxItems && !GuiUtils.comboContainsItem(owner.comboBox, text)) {
          owner.comboBox.insertItemAt(text, 0);
          editorComponent.setText(text);
        }
      }
    } catch (Exception ignored) {
    }
  }
}
