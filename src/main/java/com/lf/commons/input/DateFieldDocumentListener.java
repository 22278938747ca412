/*
 * Revalidates the owning DateField on every insertion into or removal from its text, so the error
 * state follows each keystroke. Attribute-only changes are ignored.
 */
package com.lf.commons.input;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DateFieldDocumentListener implements DocumentListener {

  final DateField owner;

  DateFieldDocumentListener(DateField owner) {
    this.owner = owner;
  }

  public void changedUpdate(DocumentEvent event) {
  }

  public void insertUpdate(DocumentEvent event) {
    owner.validateInput();
  }

  public void removeUpdate(DocumentEvent event) {
    owner.validateInput();

  }
}
