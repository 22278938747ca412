/*
 * Draws each PrintingJob in a list as a single centered label, with the job name below an icon
 * that shows its page orientation. The same label instance is reconfigured and returned for every
 * cell, so every property is set again on each call. Colors follow the list's selection state, a
 * null name shows as empty text, and icons come from IconCache keyed by the resource URL string.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.printing.PrintingJob;
import com.lf.commons.printing.PrintingPage;
import com.lf.commons.ui.IconCache;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Printing job renderer.
 */	
public class PrintingJobRenderer extends JLabel implements ListCellRenderer {

	/**
	 * Both URLs are resolved once, when the class loads, through PrintingPage's class loader.
	 */
	public static final URL ICON_PORTRAIT =  PrintingPage.class.getResource("/com/lf/commons/resource/portrait_167.png");
	public static final URL ICON_LANDSCAPE = PrintingPage.class.getResource("/com/lf/commons/resource/landscape_167.png");
	/**
	 * Constructor
	 */
	public PrintingJobRenderer() {
		super();
		super.setOpaque(true);
		super.setVerticalTextPosition(JLabel.BOTTOM);
		super.setHorizontalTextPosition(JLabel.CENTER);
		super.setHorizontalAlignment(JLabel.CENTER);
		super.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Returns with which component a list cell shall be rendered
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		PrintingJob pj = (PrintingJob)value;
		setText((pj.getName() != null ? pj.getName() : ""));
		setFont(list.getFont());
		// Only PORTRAIT gets the portrait icon; every other orientation, including reverse
		// landscape, gets the landscape icon.
		if(pj.getOrientation() == PageFormat.PORTRAIT) {
			setIcon(IconCache.getIcon(ICON_PORTRAIT.toString()));
		}
		else {
			setIcon(IconCache.getIcon(ICON_LANDSCAPE.toString()));
		}
		return this;
	}
}
