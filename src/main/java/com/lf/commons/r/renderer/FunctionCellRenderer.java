/*
 * Shows any cell value as its String.valueOf text, then hands a CellContext built from the call's
 * arguments to an optional render function, whose return value is not used. Printing goes through
 * an optional print function, with the plain text as fallback. Filtering treats values as Strings.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.renderer.CellContext;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class FunctionCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  /**
   * Both stay null until set; the setters reject null, so once set, a function can be replaced but
   * not removed.
   */
  private Function renderFunction = null;
  private Function printFunction = null;

  @Translations(entries = {})
  public FunctionCellRenderer() {
    super.setHorizontalAlignment(SwingConstants.LEFT);
  }

  public void setRenderFunction(Function function) {
    if (function == null) throw new NullPointerException();

    this.renderFunction = function;
  }

  public void setPrintFunction(Function function) {
    if (function == null) throw new NullPointerException();

    this.printFunction = function;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // A null value leaves both text and tooltip null rather than the text "null".
    String text = (value != null ? String.valueOf(value) : null);

    super.setText(text);
    super.setToolTipText(text);

    if (renderFunction != null) {
      CellContext context = new CellContext(table, value, isSelected, hasFocus, row, column);
      // Runs on each call, after the default text and tooltip are set.
      renderFunction.apply(context);
    }

    return this;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // 1: equality, 2: membership in a set of values
      if (type == Constraint.TYPE_FIXED_VALUE) {
        String condition = (String) constraint.getValue();

        // A non-String cell or constraint value fails the cast and yields false.
        return ((String) value).equals(condition);
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        String[] condition = (String[]) constraint.getValue();

        return Utils.arrayContains((String) value, condition);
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
    if (printFunction != null) {
      // The function's result must be a String or null; null falls back to String.valueOf, which
      // prints a null value as "null".
      String printText = (String) printFunction.apply(value);

      if (printText != null) return printText;
    }

    return String.valueOf(value);
  }

}
