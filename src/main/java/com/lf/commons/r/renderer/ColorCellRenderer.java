/*
 * Paints a Color cell as a swatch: the cell background takes the color and the text stays empty.
 * The tooltip gives its RGB parts and the hex form from GuiUtils, and that hex form is also the
 * printed text. It extends DefaultTableCellRenderer directly and defines no search matching.
 * Filtering compares Color objects, against one value or a Color[] list.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ColorCellRenderer extends DefaultTableCellRenderer implements ConstraintFilter, PrintTextProvider {

  public ColorCellRenderer() {
    super.setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    Color color = (Color) value;
    String tooltip = null;

    if (color != null) {
      // Example: pure red gives "RGB=(255, 0, 0)" followed by two spaces and the HTML form.
      String rgbText = "RGB=" + "(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
      tooltip = rgbText + "  " + "HTML=" + GuiUtils.toHexString(color);
    }

    // Set before the selection branch below, which replaces this background for a selected cell,
    // so a selected swatch shows the selection background.
    if (color != null) super.setBackground(color);

    super.setText("");
    super.setToolTipText(tooltip);

    super.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    if (isSelected) {
      // The selection colors come from different UIManager keys depending on whether the custom
      // look and feel is active.
      if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
        super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
      } else {
        super.setForeground(UIManager.getColor("Table.selectionForeground"));
        super.setBackground(UIManager.getColor("Table.selectionBackground"));
      }
    } else {
      super.setForeground(UIManager.getColor("Table.foreground"));

      // One component is reused for every cell, so a null color must reset the background rather
      // than keep the previous cell's swatch.
      if (color == null) super.setBackground(UIManager.getColor("Table.background"));
    }

    return this;
  }

  @Override
  public boolean accept(Constraint constraint, Object value) {
    try {
      int type = constraint.getType();

      // 1: equality, 2: membership in a set of values
      if (type == Constraint.TYPE_FIXED_VALUE) {
        Color condition = (Color) constraint.getValue();

        // Color.equals compares the packed RGB and alpha value.
        return (((Color) value).equals(condition));
      } else if (type == Constraint.TYPE_LIST_OF_VALUES) {
        Color[] condition = (Color[]) constraint.getValue();

        return Utils.arrayContains((Color) value, condition);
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
    Color color = (Color) value;

    return (color != null ? GuiUtils.toHexString(color) : "");
  }

}
