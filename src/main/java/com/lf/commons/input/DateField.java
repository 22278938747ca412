/*
 * Single-line date input wrapped in a panel that validates and normalizes entered dates.
 * DateFieldDocumentListener calls validateInput on each insertion into or removal from the text.
 * validateInput checks the text with the DateValidator and sets the field's error state. On focus
 * loss, DateFieldFocusListener rewrites text with the length of the quick pattern into the display
 * pattern. The three pattern setters rebuild the validator or formats and do nothing at design
 * time; the constructor likewise skips the formats and listeners then.
 */
package com.lf.commons.input;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.validation.DateValidator;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.Beans;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * A text field to enter a date in a particular pattern.
 */
public class DateField extends JPanel {

  // ============================================================
  // instance variables
  // ============================================================

  protected DateValidator validator = null;
  /**
   * Display pattern used by dateFormat and by the validator. The default validationPattern regex
   * matches its shape: four digits, dash, two digits, dash, two digits.
   */
  protected String datePattern = "yyyy-MM-dd";
  protected SimpleDateFormat dateFormat = null;
  protected String quickPattern = "yyMMdd";
  protected SimpleDateFormat quickFormat = null;
  /**
   * setDatePattern keeps this regex, so a new date pattern usually needs a matching regex too.
   */
  protected String validationPattern = "([0-9]{4}[\\-][0-9]{2}[\\-][0-9]{2})";
  protected boolean required = false;

  /**
   * Creates a new DateField.
   */
  public DateField() {
    initComponents();

    // Built before the design-time check, so getValidator never returns null. dateFormat and
    // quickFormat stay null at design time.
    validator = new DateValidator(datePattern, validationPattern);

    if (Beans.isDesignTime()) {
      return;
    }

    dateFormat = new SimpleDateFormat(datePattern);
    quickFormat = new SimpleDateFormat(quickPattern);
    CommonsCore.registerObject(this, DateField.class);

    GuiUtils.addClearOnFocusListener(textField_I18N);

    textField_I18N.getDocument().addDocumentListener(new DateFieldDocumentListener(this));

    textField_I18N.addFocusListener(new DateFieldFocusListener(this));
  }

  public boolean validateInput() {
    // Empty text counts as valid, so a blank field passes. Otherwise the validator checks the text
    // field's content.
    boolean valid = textField_I18N.getText().isEmpty() || validator.validate(textField_I18N);
    GuiUtils.setFieldErrorState(textField_I18N, !valid || required);
    return valid;
  }

  public void setDatePattern(String datePattern) {
    if (Beans.isDesignTime()) {
      return;
    }
    // Rebuilt with the new date pattern and the current regex. The quick pattern and quickFormat
    // are left unchanged.
    validator = new DateValidator(datePattern, validationPattern);
    this.datePattern = datePattern;
    this.dateFormat = new SimpleDateFormat(this.datePattern);
  }

  public String getDatePattern() {
    return datePattern;
  }

  public void setValidationPattern(String pattern) {
    if (Beans.isDesignTime()) {
      return;
    }
    // Keeps the current date pattern; only the regex changes.
    validator = new DateValidator(datePattern, pattern);
    this.validationPattern = pattern;
  }

  public String getValidationPattern() {
    return validationPattern;
  }

  public void setQuickFormatPattern(String pattern) {
    if (Beans.isDesignTime()) {
      return;
    }
    // SimpleDateFormat throws IllegalArgumentException for an illegal pattern and
    // NullPointerException for null. Both are turned into an IllegalArgumentException naming the
    // pattern, and quickPattern stays unchanged.
    try {
      quickFormat = new SimpleDateFormat(pattern);
    } catch (Exception e) {
      throw new IllegalArgumentException("Given quick format " + pattern + " is not a valid date format");
    }
    // Stored only after the format was built, because the focus listener compares the text length
    // against quickPattern.
    this.quickPattern = pattern;
  }

  public String getQuickFormatPattern() {
    return quickPattern;
  }

  // ============================================================
  // methods
  // ============================================================

  public DateValidator getValidator() {
    return validator;
  }

  public void setText(String s) {
    textField_I18N.setText(s);
  }

  public String getText() {
    return textField_I18N.getText();
  }

  public void selectAll() {
    textField_I18N.selectAll();
  }

  @Override
  public void requestFocus() {
    textField_I18N.requestFocus();
    // Selects the whole text after focusing, so typing replaces the current date.
    selectAll();
  }

  /**
   * Key, focus and document listeners go to the inner text field, where the typing and focus
   * events occur, not to the wrapping panel.
   */
  public void addKeyListener(KeyListener listener) {
    textField_I18N.addKeyListener(listener);
  }

  public void addFocusListener(FocusListener listener) {
    textField_I18N.addFocusListener(listener);
  }

  public void addDocumentListener(DocumentListener listener) {
    textField_I18N.getDocument().addDocumentListener(listener);
  }

  public JTextField getTextField() {
    return textField_I18N;
  }

  /**
   * Sets the tool tip shown at the text field.
   */
  @Override
  public void setToolTipText(String s) {
    textField_I18N.setToolTipText(s);
  }

  /**
   * Returns the tool tip shown at the text field.
   */
  @Override
  public String getToolTipText() {
    return textField_I18N.getToolTipText();
  }

  public Date getDate() {
    // Parsing is left to the validator and the quick pattern is not tried here. Shorthand input
    // becomes a date only after the focus listener has reformatted it.
    return validator.parseDate(textField_I18N.getText());
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public void setDate(Date date) {
    // Formats with the current date pattern. The resulting text change fires the document
    // listener, which revalidates the field.
    setText(dateFormat.format(date));
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

    textField_I18N = new JTextField();

    //======== this ========
    setBorder(null);
    setName("this");
    setLayout(new BorderLayout());

    //---- textField_I18N ----
    textField_I18N.setEditable(true);
    // Default tool tip; setToolTipText replaces it on the text field.
    textField_I18N.setToolTipText("Please enter a date value here");
    // Ten columns fit text in the default yyyy-MM-dd pattern.
    textField_I18N.setColumns(10);
    textField_I18N.setName("textField_I18N");
    add(textField_I18N, BorderLayout.CENTER);
    // JFormDesigner - End of component initialization  //GEN-END:initComponents
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  JTextField textField_I18N;
  // JFormDesigner - End of variables declaration  //GEN-END:variables

}
