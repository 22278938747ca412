/*
 * Renders cells of the search-result table by column index: columns 0 and 1 expect DisplayItem
 * values, columns 2 and 4 show the value's toString text, and column 3 formats a Long size. The
 * superclass call runs first, and each branch then overrides text, tooltip, icon, alignment and
 * border. One component instance is returned for every cell, so a property set for one cell stays
 * until a later call changes it.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FindTabCellRenderer extends DefaultTableCellRenderer 
{
	protected VFSConnection vfsConn = null;


	public void setVFSConnection(VFSConnection vfsConn)
  {
		this.vfsConn = vfsConn;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, 
    boolean isSelected, boolean hasFocus, int row, int column) 
  {
    // Runs first so the superclass applies selection and focus colours and its own border before
    // the column branches change the content.
    super.getTableCellRendererComponent(table, value, isSelected, 
      hasFocus, row, column);

    if (column == 0)
    {
    	// The cast throws ClassCastException if the model puts any other type in this column.
    	DisplayItem m_item = (DisplayItem) value;

      setText(m_item.text);
      setToolTipText(m_item.tooltip);
      setIcon(m_item.icon);
      setHorizontalAlignment(LEFT);
      
      // Three pixels of left inset keep the text off the cell's left edge.
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 1)
    {
      DisplayItem m_item = (DisplayItem) value;

      setText(m_item.text);
      setToolTipText(m_item.tooltip);
      setIcon(m_item.icon);
      setHorizontalAlignment(LEFT);
    }
    else if (column == 2)
    {
      if (value != null)
        setText(value.toString());
      else
        setText(null);

      setIcon(null);
      setHorizontalAlignment(LEFT);
      
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 3) // size
    {
      // The three trailing spaces, right alignment and the right inset together keep the size
      // digits away from the cell's right edge.
      setText(Utils.formatSize(((Long)value).longValue()) + "   ");

      StringBuilder m_tooltip = new StringBuilder();
      // The tooltip shows the full number grouped by Utils.formatNumber, followed by the localized
      // BYTES word.
      String m_nmbr = Utils.formatNumber(((Long)value).longValue());
      // The label is looked up with the filesys package's FindTabCellRenderer class as key.
      String m_bytes = CommonsCore.getText(com.lf.commons.docking.filesys.FindTabCellRenderer.class, "BYTES") + " ";
      m_tooltip.append(m_nmbr).append(" ").append(m_bytes);

      setToolTipText(m_tooltip.toString());
      setIcon(null);
      setHorizontalAlignment(RIGHT);
      
      super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
    }
    else if (column == 4)
    {
      if (value != null)
        setText(value.toString());
      else
        setText(null);
      // The tooltip repeats the full text so text cut off by a narrow column can still be read on
      // hover.
      setToolTipText(getText());
      setIcon(null);
      setHorizontalAlignment(LEFT);
      
      super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }
    else if (column == 5)
    {
      // not implemented
    }
    else 
    {
      CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " + value.toString());
    }

    return this;
  }
}
