/*
 * Shows a Boolean cell as one of two texts, centered, and uses the same two texts for search
 * matching and printing, so what is shown, searched and printed agree. Filtering compares the
 * Boolean itself, not its text, and only for a fixed-value constraint.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  /**
   * Text shown for true and for false; the no-argument constructor fills them from the translation
   * keys YES and NO declared on it.
   */
  protected String trueText = null;
  protected String falseText = null;

  @Translations(entries = {@TranslationEntry(key = "YES", value = "Yes"), @TranslationEntry(key = "NO", value = "No")})
  public BooleanCellRenderer() {
    this(CommonsCore.getText(BooleanCellRenderer.class, "YES"),
        CommonsCore.getText(BooleanCellRenderer.class, "NO"));
  }

  public BooleanCellRenderer(String trueText, String falseText) {
    this.trueText = trueText;
    this.falseText = falseText;

    super.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // The cell value must be a non-null Boolean: a null or another type makes this cast or its
    // unboxing throw, and nothing here catches it.
    boolean isSelectedValue = (Boolean) value;

    super.setText((isSelectedValue ? trueText : falseText));
    super.setToolTipText((isSelectedValue ? trueText : falseText));

    return this;
  }

  @Override
  public boolean checkPatternMatch(Object value) {
    try {
      // Matches against the shown text rather than the Boolean, so a search for the true text
      // finds true cells; a null or non-Boolean value throws inside the try and yields false.
      return super.checkPatternMatch((((Boolean) value).booleanValue() ? trueText : falseText));
    } catch (Exception e) {
    }

    return false;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // equality constraint
      if (type == Constraint.TYPE_FIXED_VALUE) {
        // Both the constraint value and the cell value must be Booleans; a failed cast or a null
        // cell is caught below and yields false.
        Boolean condition = (Boolean) constraint.getValue();

        return ((Boolean) value).equals(condition);
      } else {
        String typeStr = Constraint.typeName(type);
        CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + typeStr);
      }
    } catch (Exception e) {
    }

    return false;
  }

  @Override
  public String getPrintText(Object value, int rowIndex, int columnIndex, Component component) {
    return (((Boolean) value) ? trueText : falseText);
  }

}
