/*
 * Shows a Character cell as a one-letter text, left-aligned, and uses the same text for search
 * matching and printing. Filtering compares the Character itself, against one value or a
 * Character[] list.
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

public class CharacterCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  public CharacterCellRenderer() {
    super.setHorizontalAlignment(SwingConstants.LEFT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    Character character = (Character) value;

    super.setText(character != null ? String.valueOf(character) : "");
    // Unlike the text, the tooltip goes through String.valueOf(Object), so a null cell gets the
    // tooltip "null".
    super.setToolTipText(String.valueOf(character));

    super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

    return this;
  }

  @Override
  public boolean checkPatternMatch(Object value) {
    try {
      // This call also resolves to String.valueOf(Object), so a null cell is matched as the text
      // "null".
      return super.checkPatternMatch(String.valueOf((Character) value));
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
        Character condition = (Character) constraint.getValue();

        // A null cell or a non-Character constraint value throws and is caught, giving false.
        return (((Character) value).equals(condition));
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        Character[] condition = (Character[]) constraint.getValue();

        return Utils.arrayContains((Character) value, condition);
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
    Character character = (Character) value;

    return (character != null ? String.valueOf(character) : "");
  }

}
