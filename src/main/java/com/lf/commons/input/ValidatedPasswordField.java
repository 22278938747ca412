package com.lf.commons.input;

import com.lf.commons.ui.TextValidator;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentListener;

/**
 * A labelled password field with a validator and a toggle that shows the password in clear text.
 */
public class ValidatedPasswordField extends JPanel {

  protected TextValidator validator = null;

  /** The echo character of the password field while the password is hidden. */
  protected char echoChar;

  /**
   * Creates a new ValidatedPasswordField.
   */
  public ValidatedPasswordField() {
    // This must run first, because the fields used below are only assigned in initComponents.
    initComponents();
    // The look-and-feel echo character is saved so hiding the password can restore it; (char) 0
    // shows clear text.
    echoChar = passwordField.getEchoChar();
    labelPassword.setLabelFor(passwordField);
    // Selected, the toggle shows the password as clear text.
    cleartextToggle.addItemListener(e -> passwordField.setEchoChar(cleartextToggle.isSelected() ? (char) 0 : echoChar));
  }

  /**
   * Sets the password; null clears the field. The passed array is not kept.
   */
  public void setPassword(char[] password) {
    // This goes through a String, because JPasswordField has no char[] setter.
    passwordField.setText(password == null ? null : new String(password));
  }

  public char[] getPassword() {
    // Each call returns a new array, which the caller may clear after use.
    return passwordField.getPassword();
  }

  public JPasswordField getPasswordField() {
    return passwordField;
  }

  public JToggleButton getCleartextToggle() {
    return cleartextToggle;
  }

  public JLabel getLabelPassword() {
    return labelPassword;
  }

  public void setPasswordLabelText(String text) {
    labelPassword.setText(text);
  }

  public void setCleartextToolTip(String text) {
    cleartextToggle.setToolTipText(text);
  }

  public void setValidator(TextValidator validator) {
    this.validator = validator;
  }

  public TextValidator getValidator() {
    return validator;
  }

  /**
   * Validates the password with the validator; without a validator any text is valid.
   */
  public boolean validateText() {
    // The validator is given the field itself, not its text.
    return validator == null || validator.validate(passwordField);
  }

  public void addDocumentListener(DocumentListener listener) {
    passwordField.getDocument().addDocumentListener(listener);
  }

  /**
   * Sets the tool tip shown at the password field.
   */
  @Override
  public void setToolTipText(String s) {
    passwordField.setToolTipText(s);
  }

  @Override
  public String getToolTipText() {
    return passwordField.getToolTipText();
  }

  @Override
  public void requestFocus() {
    passwordField.requestFocus();
    // Selecting the text makes typing replace the current password.
    passwordField.selectAll();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Child components do not follow the panel's enabled state, so each one is set as well.
    super.setEnabled(enabled);
    passwordField.setEnabled(enabled);
    cleartextToggle.setEnabled(enabled);
  }

  private void initComponents() {
    labelPassword = new JLabel();
    passwordField = new JPasswordField();
    cleartextToggle = new JToggleButton();

    setBorder(null);
    setName("this");
    setLayout(new BorderLayout(5, 0));

    labelPassword.setText("Password:");
    labelPassword.setName("labelPassword");
    add(labelPassword, BorderLayout.WEST);

    passwordField.setColumns(20);
    passwordField.setName("passwordField");
    add(passwordField, BorderLayout.CENTER);

    cleartextToggle.setText("abc");
    cleartextToggle.setToolTipText("Show the password as clear text");
    cleartextToggle.setName("cleartextToggle");
    add(cleartextToggle, BorderLayout.EAST);
  }

  /**
   * These fields are assigned in initComponents, not where they are declared.
   */
  JLabel labelPassword;
  JPasswordField passwordField;
  JToggleButton cleartextToggle;
}
