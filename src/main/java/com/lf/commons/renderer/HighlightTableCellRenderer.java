/*
 * Renders table cells as plain left-padded text and recolors unselected cells for which the
 * supplied HighlightChecker returns true. Selection colors come from UIManager keys, chosen by
 * whether LookAndFeelManager reports a custom look and feel. getPrintText gives the same text for
 * printing, so printed tables match the screen apart from colors.
 */
package com.lf.commons.renderer;

import com.lf.commons.lookandfeel.LookAndFeelManager;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.i18n.Translations;
import com.lf.commons.table.PrintTextProvider;

/**
 * Table cell renderer that highlights the cells chosen by a highlight checker.
 */
public class HighlightTableCellRenderer extends DefaultTableCellRenderer implements PrintTextProvider {
	/** highlight checker */
	protected HighlightChecker highlighter = null;
	/** highlight colors */
	protected Color highlightBackground = null;
	protected Color highlightForeground = null;
	
	/**
	 * Design-time constructor only.
	 * 
	 * @throws InstantiationException if not in design time
	 */
	@Translations(entries = {
	})
	public HighlightTableCellRenderer() throws InstantiationException{
		super();
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param highlighter
	 * @param highlightBackgroundColor
	 * @param highlightTextColor
	 */
	public HighlightTableCellRenderer(final HighlightChecker highlighter, final Color highlightBackgroundColor, final Color highlightTextColor) {
		// All three arguments are required; a null one throws NullPointerException here instead of
		// later while painting.
		super();
		if(highlighter == null) throw new NullPointerException();
		if(highlightBackgroundColor == null) throw new NullPointerException();
		if(highlightTextColor == null) throw new NullPointerException();
		this.highlighter = highlighter;
		this.highlightBackground = highlightBackgroundColor;
		this.highlightForeground = highlightTextColor;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// set text
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A null value renders as an empty string, and the tool tip repeats the cell text.
		final String text = value != null ? value.toString() : "";
		super.setText(text != null ? text : "");
		super.setToolTipText(text);
		// Replaces the border the superclass just set, including its focus border, with a 3-pixel
		// left inset, so focused cells show no focus frame.
		super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		
		// selection style
		if(isSelected) {
			// A custom look and feel is asked for its own selected-row keys; otherwise the
			// standard Table.selection keys apply.
			if(LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
				super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
				super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				super.setForeground(UIManager.getColor("Table.selectionForeground"));
				super.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
		} else {
			// default style
			super.setForeground(UIManager.getColor("Table.foreground"));
			// The defaults are set before the checker is asked, so a false result leaves the
			// standard table colors. The checker is never consulted for selected cells, so
			// selection always wins over highlighting.
			super.setBackground(UIManager.getColor("Table.background"));
			
			// highlight entries
			if(this.highlighter.displayHighlight(table, row, column)) {
				// override colors
				if(this.highlightForeground != null) super.setForeground(this.highlightForeground);
				if(this.highlightBackground != null) super.setBackground(this.highlightBackground);
			}
		}
		
		return this;
	}
	
	@Override
	public String getPrintText(Object obj, int row, int col, Component renderer) {
		// Same text as the rendered cell, so a null value prints as an empty string.
		final String text = obj != null ? obj.toString() : "";
		return text != null ? text : "";
	}
}
