/*
 * Shows Integer cells as plain decimal text, mapping null to -1 on screen and in print output, and
 * colours unselected cells with the table header's colours. Unlike the other numeric renderers it
 * has no search highlighting or constraint filtering.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.PrintTextProvider;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * To display an Integer value in a table's cell as is. If no value is passed,
 * '-1' will be assumed.
 */
public class IntegerCellRenderer extends DefaultTableCellRenderer implements PrintTextProvider {

	public IntegerCellRenderer() {
		super();
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final int ivalue = (value != null) ? ((Integer) value).intValue() : -1;
		super.setText(String.valueOf(ivalue));
		super.setToolTipText(String.valueOf(ivalue));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// Colours are set on every call because one component draws every cell. Selection colours
		// come from different UIManager keys depending on whether the custom look and feel is
		// active.
		if (isSelected) {
			if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
				super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
				super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				super.setForeground(UIManager.getColor("Table.selectionForeground"));
				super.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
		} else {
			super.setForeground(UIManager.getColor("TableHeader.foreground"));
			super.setBackground(UIManager.getColor("TableHeader.background"));
		}
		return this;
	}

	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component component) {
		// Keeps the same null-to-minus-one mapping as the display, so printed and shown values
		// agree.
		return String.valueOf((value != null) ? ((Integer) value).intValue() : -1);
	}

}
