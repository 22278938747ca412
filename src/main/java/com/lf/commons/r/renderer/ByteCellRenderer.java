/*
 * Shows a Byte cell right-aligned through a DecimalFormat, and uses the same formatted text for
 * search matching and printing, while the tooltip holds the plain number. Filtering works on the
 * byte value itself and supports a single value, a list of values and an inclusive range.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ByteCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  /**
   * Shared by every instance built without a format; the grouping pattern never shows a separator
   * because a byte lies between -128 and 127.
   */
  private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###");

  private DecimalFormat format = null;

  public ByteCellRenderer() {
    this(DEFAULT_FORMAT);
  }

  public ByteCellRenderer(DecimalFormat format) {
    // A null format falls back to the shared default.
    this.format = (format != null ? format : DEFAULT_FORMAT);

    super.setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    Byte typedValue = (Byte) value;

    // A null cell shows empty text and gets no tooltip.
    super.setText(typedValue == null ? "" : format.format(typedValue.byteValue()));
    super.setToolTipText(typedValue == null ? null : String.valueOf(typedValue));

    super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

    return this;
  }

  @Override
  public boolean checkPatternMatch(Object value) {
    try {
      // A null value throws on unboxing and ends in false, so empty cells never match a search.
      return super.checkPatternMatch(format.format(((Byte) value).byteValue()));
    } catch (Exception e) {
    }

    return false;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // 1: equality, 2: membership in a set of values, 3: inclusive range
      if (type == Constraint.TYPE_FIXED_VALUE) {
        Byte condition = (Byte) constraint.getValue();

        return (((Byte) value).equals(condition));
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        Object condition = constraint.getValue();

        return Utils.arrayContains((Byte) value, condition);
      } else if (type == Constraint.TYPE_RANGE) {
        Object condition = constraint.getValue();
        // The bounds come as a two-element byte[] or Byte[], lower bound first. Example: bounds
        // {-5, 10} accept 10, since both tests hold, and reject 11.
        byte lowerBound = (condition instanceof byte[] ? ((byte[]) constraint.getValue())[0] : ((Byte[]) constraint.getValue())[0]);
        byte upperBound = (condition instanceof byte[] ? ((byte[]) constraint.getValue())[1] : ((Byte[]) constraint.getValue())[1]);

        // A null cell throws here and is caught, giving false.
        byte cellValue = (Byte) value;

        return ((cellValue >= lowerBound) && (cellValue <= upperBound));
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
    Byte typedValue = (Byte) value;

    return (typedValue == null ? "" : format.format(typedValue.byteValue()));
  }

}
