/*
 * Shows a char array cell as the string of its characters, left-aligned, and uses that string for
 * tooltip, search matching and printing. A null array shows and prints as empty text. Filtering
 * compares whole arrays, against one array or against a list of arrays, through Utils.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CharArrayCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  public CharArrayCellRenderer() {
    super.setHorizontalAlignment(SwingConstants.LEFT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    char[] charArray = (char[]) value;

    super.setText(charArray != null ? String.valueOf(charArray) : "");
    // A null array is not passed to String.valueOf(char[]), the array overload (not the Object
    // one), which throws on null.
    super.setToolTipText(charArray != null ? String.valueOf(charArray) : "");

    super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

    return this;
  }

  @Override
  public boolean checkPatternMatch(Object value) {
    try {
      // A null array makes String.valueOf(char[]) throw, so the catch turns an empty cell into no
      // match.
      return super.checkPatternMatch(String.valueOf((char[]) value));
    } catch (Exception e) {
    }

    return false;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // 1: equality, 2: membership in a set of values
      if (type == Constraint.TYPE_FIXED_VALUE) {
        return Utils.arrayEquals((char[]) constraint.getValue(), (char[]) value);
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        // A list constraint holds a char[][]; a cast failure or an unsupported type ends in false.
        char[][] condition = (char[][]) constraint.getValue();

        return Utils.arrayContains((char[]) value, condition);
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
    char[] charArray = (char[]) value;

    return (charArray != null ? String.valueOf(charArray) : "");
  }

}
