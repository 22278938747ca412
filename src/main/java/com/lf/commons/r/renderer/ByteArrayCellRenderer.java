/*
 * Shows a byte array cell as text built by Utils.bytesToHex, optionally cut to a leading number of
 * bytes with "..." appended. The same text serves as tooltip, search text and print text. The
 * static toText does the conversion for all three paths. Filtering compares whole arrays, either
 * against one array or against a list of arrays.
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

public class ByteArrayCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

  /**
   * A limit of 1 or more cuts the shown bytes; the constructor turns any negative into -1, and
   * both -1 and 0 show the whole array.
   */
  private int maxBytes = -1;
  private boolean hexMode = false;

  public ByteArrayCellRenderer() {
    this(-1, false);
  }

  public ByteArrayCellRenderer(int maxBytes, boolean hexMode) {
    this.maxBytes = (maxBytes >= 0 ? maxBytes : -1);
    this.hexMode = hexMode;

    super.setHorizontalAlignment(SwingConstants.LEFT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    byte[] byteArray = (byte[]) value;
    // A null array shows empty text instead of going through toText.
    String text = (byteArray != null ? toText(byteArray, maxBytes, hexMode) : "");

    super.setText(text);
    super.setToolTipText(text);

    super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

    return this;
  }

  @Override
  public boolean checkPatternMatch(Object value) {
    try {
      byte[] byteArray = (byte[]) value;
      return super.checkPatternMatch(byteArray != null ? toText(byteArray, maxBytes, hexMode) : "");
    } catch (Exception e) {
    }

    return false;
  }

  public static String toText(byte[] byteArray, int maxBytes, boolean hexMode) {
    try {
      String text = "";

      if (byteArray != null) {
        if (maxBytes >= 1) {
          // Example: a 10-byte array with maxBytes 4 copies bytes 0 to 3, converts them and
          // appends "..." because 10 > 4; a 3-byte array with the same limit is converted whole
          // with no suffix.
          byte[] prefix = new byte[Math.min(byteArray.length, maxBytes)];
          System.arraycopy(byteArray, 0, prefix, 0, prefix.length);

          text = Utils.bytesToHex(prefix, hexMode);
          if (byteArray.length > prefix.length) text += "...";
        } else text = Utils.bytesToHex(byteArray, hexMode);
      }

      return text;
    } catch (Exception e) {
    }

    // Any exception from the conversion gives null, not empty text.
    return null;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // 1: equality, 2: membership in a set of values
      if (type == Constraint.TYPE_FIXED_VALUE) {
        return Utils.arrayEquals((byte[]) constraint.getValue(), (byte[]) value);
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        // A list constraint holds a byte[][]; membership is decided by Utils.arrayContains.
        byte[][] condition = (byte[][]) constraint.getValue();

        return Utils.arrayContains((byte[]) value, condition);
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
    byte[] byteArray = (byte[]) value;

    // A null array prints as the text "null" through String.valueOf(Object), unlike the empty text
    // shown in the cell.
    return (byteArray != null ? toText(byteArray, maxBytes, hexMode) : String.valueOf(byteArray));
  }

}
