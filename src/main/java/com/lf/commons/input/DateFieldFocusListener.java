/*
 * When the owning DateField loses focus, expands shorthand input typed in the quick pattern into
 * the full date pattern. Text that does not parse is left as it is.
 */
package com.lf.commons.input;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

class DateFieldFocusListener extends FocusAdapter {
  final DateField owner;

  DateFieldFocusListener(DateField owner) {
    super();
    this.owner = owner;
  }

  public void focusLost(FocusEvent event) {
    String text = owner.textField_I18N.getText();

    // quick format input
    if (owner.quickFormat != null && text.length() == owner.quickPattern.length()) {
      try {
        Date date = owner.quickFormat.parse(text);
        owner.textField_I18N.setText(owner.dateFormat.format(date));
      } catch (Exception ignored) {
      }
    }
  }
}
