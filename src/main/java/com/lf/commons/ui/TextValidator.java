package com.lf.commons.ui;

/**
 * Interface to allow the validation of text input.
 *
 */
public interface TextValidator {
  /**
   * Validate the text in a component.
   *
   * @param component Validation is to be performed on the passed component's contents.
   * @return Validation result: <code>true</code> if the input is valid or <code>false</code>
   * if validation failed.
   */
  public boolean validate(javax.swing.text.JTextComponent component);
}
