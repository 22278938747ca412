/*
 * List renderer that shows a DisplayItem's text, icon and tool tip; any other value keeps the
 * DefaultListCellRenderer rendering.
 */
package com.lf.commons.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List renderer for mixed entries.
 */
public class ItemListCellRenderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value instanceof DisplayItem) {
			final DisplayItem entry = (DisplayItem) value;
			super.setText(entry.text);
			super.setIcon(entry.icon);
			// Disabled lists show the same icon unchanged.
			super.setDisabledIcon(entry.icon);
			super.setToolTipText(entry.tooltip);
		}
		return this;
	}
}
