/*
 * Renders cells of the find results table by column index. Columns 0 and 1 expect DisplayItem
 * values, column 3 expects a Long size, and columns 2 and 4 show toString. Column 5 keeps the
 * superclass setup, and any other column is logged as a warning.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * FindTab cell renderer.
 */
public class FindTabCellRenderer extends DefaultTableCellRenderer
{
	public static final URL ICON_ERROR = 
		FindTabCellRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");
	
	@Translations(entries =
	{
		@TranslationEntry(key = "BYTES", value = "Bytes"),
	})
	public FindTabCellRenderer()
	{
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		// initialize
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// One renderer instance draws every cell, so each branch resets the text, icon and
		// alignment; otherwise settings from the previous cell would carry over.
		if(column == 0)
		{
			DisplayItem item = (DisplayItem)value;
			this.setText(item.text);
			this.setToolTipText(item.tooltip);
			this.setIcon(item.icon);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
			this.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else if(column == 1)
		{
			// Unlike column 0, no border is set here, so the border from the superclass call
			// stays.
			DisplayItem item = (DisplayItem)value;
			this.setText(item.text);
			this.setToolTipText(item.tooltip);
			this.setIcon(item.icon);
			this.setHorizontalAlignment(SwingConstants.LEFT);
		}
		else if(column == 2)
		{
			this.setText(value.toString());
			this.setToolTipText(this.getText());
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		}
		else if(column == 3)
		{
			// The formatted size is padded with three trailing spaces and given a 3-pixel right
			// inset, so right-aligned sizes sit off the edge.
			this.setText(Utils.formatSize(((Long)value).longValue()) + "   ");
			
			// The tooltip gives the exact byte count followed by the translated unit, while the
			// cell text shows the formatted size.
			this.setToolTipText(Utils.formatNumber(((Long)value).longValue()) + 
				' ' + CommonsCore.getText(this.getClass(), "BYTES") + ' ');
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		}
		else if(column == 4)
		{
			this.setText(value.toString());
			this.setToolTipText(this.getText());
			this.setIcon(null);
			this.setHorizontalAlignment(SwingConstants.LEFT);
			super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		}
		else if(column == 5)
		{
			// left as initialized by the superclass
		}
		else
			CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value "+value.toString());
		
		// Returns the same configured component for every cell.
		return this;
	}// end of public Component getTableCellRendererComponent()
}
