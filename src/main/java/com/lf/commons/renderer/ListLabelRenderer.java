/*
 * Plain JLabel list renderer that paints each value with the list's own colors and font and shows
 * null as the text "null". getPrintText returns the same text for printing.
 */
package com.lf.commons.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import com.lf.commons.table.PrintTextProvider;

/**
 * Default list renderer with default label.
 */
public class ListLabelRenderer extends JLabel implements PrintTextProvider, ListCellRenderer {
	/**
	 * Constructor.
	 */
	public ListLabelRenderer() {
		super();
		// Without opacity the label would not fill its background, and the selection color would
		// not appear.
		super.setOpaque(true);
	}
	
	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		// selection colors
		if (isSelected) {
			super.setBackground(list.getSelectionBackground());
			super.setForeground(list.getSelectionForeground());
		} else {
			super.setBackground(list.getBackground());
			super.setForeground(list.getForeground());
		}
		
		// set text
		super.setText(value != null ? String.valueOf(value) : "null");
		
		// set font
		super.setFont(list.getFont());
		
		// One label is reused for every cell; cellHasFocus is ignored, so no focus border is
		// drawn.
		return this;		
	}
	
	@Override
	public String getPrintText(Object obj, int row, int col, Component renderer) {
		return obj != null ? String.valueOf(obj) : "null";
	}
}
