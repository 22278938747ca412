/*
 * Renders the cells of a file table by column index, on top of the default Swing renderer. Column
 * 0 takes text, tooltip and icon from a DisplayItem. Columns 1 and 3 show the value's string form,
 * and column 2 turns a Long byte count into a formatted size with the exact count in the tooltip.
 * Column 4 keeps the default rendering, and any other column index is logged as a warning. The
 * renderer returns itself for every cell, so each branch resets the icon, alignment and border it
 * uses rather than inheriting them from the previous cell.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that addresses the columns of a file row individually.
 * All columns are justified to the left except the size column, which is
 * justified to the right.
 */
public class FileTableCellRenderer extends DefaultTableCellRenderer
{
  public static final URL FLASH_ICON = FileTableCellRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");
  public static final URL DOCUMENT_ICON = FileTableCellRenderer.class.getResource("/com/lf/commons/resource/document_16.png");
  public static final URL FOLDER_CLOSED_ICON = FileTableCellRenderer.class.getResource("/com/lf/commons/resource/folder_closed_16.png");
  public static final URL FOLDER_NETWORK_ICON = FileTableCellRenderer.class.getResource("/com/lf/commons/resource/folder_network_16.png");
  
  @Translations(entries = {
    @TranslationEntry(key="LEVEL_UP", value="Parent directory"),
    @TranslationEntry(key="BYTES", value="Bytes")
  })
	public FileTableCellRenderer()
	{
	}
	
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
		// Lets the base class set colors, font, focus border and a default text for the cell; the
		// branches below then overwrite text, icon, alignment and border.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    
    if (column == 0)
    {
      // display name
      if (value instanceof DisplayItem)
      {
        DisplayItem item = (DisplayItem)value;
        this.setText(item.text);
        this.setToolTipText(item.tooltip);
        this.setIcon(item.icon);
      }
      else
      {
        // Any value that is not a DisplayItem, including null, leaves the name cell blank with no
        // tooltip or icon.
        this.setText(null);
        this.setToolTipText(null);
        this.setIcon(null);
      }
      this.setHorizontalAlignment(LEFT);
      // Adds 3 pixels of padding on the left for left-aligned columns; the size column mirrors
      // this with padding on the right.
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 1)
    {
      if (value != null)
        this.setText(value.toString());
      else
        this.setText(null);
      this.setIcon(null);
      this.setHorizontalAlignment(LEFT);
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 2)
    {
      // size
      if (value instanceof Long)
      {
        // The three trailing spaces add to the right-hand border, keeping the right-aligned size
        // away from the cell edge.
        this.setText(Utils.formatSize(((Long)value).longValue()) +"   ");
        
        String number = Utils.formatNumber(((Long)value).longValue());
        // The tooltip combines the grouped exact byte count, a space, and the translated BYTES
        // text followed by one more space.
        String bytes = CommonsCore.getText(this.getClass(), "BYTES") +" ";
        this.setToolTipText(number +" " +bytes);
      }
      else
        this.setText(null);
      this.setIcon(null);
      this.setHorizontalAlignment(RIGHT);
      super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
    }
    else if (column == 3)
    {
      if (value != null)
        this.setText(value.toString());
      else
        this.setText(null);
      // The tooltip repeats the cell text so a value cut off by a narrow column can still be read
      // in full.
      this.setToolTipText(this.getText());
      this.setIcon(null);
      this.setHorizontalAlignment(LEFT);
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 4)
    {
      // rendered by the defaults
    }
    else {
      // Cells of an unknown column keep whatever the base class rendered; the warning includes the
      // value.
      CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " +value);
    }
		return this;
	}
}
