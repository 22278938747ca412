/*
 * Renders Date cell values in a table with one format for the cell text and another for the tool
 * tip, and getPrintText gives the same cell text for printing. A date whose millisecond time is
 * zero or negative shows the translated NOT_AVAILABLE text. Non-date values fall back to their
 * toString form, or to that text when null.
 */
package com.lf.commons.renderer;

import java.awt.Component;
import java.beans.Beans;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.PrintTextProvider;

/**
 * Cell renderer for table date objects.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer implements PrintTextProvider {
	/** default format for dates in JTable rows */
	private DateFormat dateFormat = null;
	/** default format for dates in tool tips */
	private DateFormat tooltipFormat = null;

	/**
	 * Design-time constructor only.
	 * 
	 * @throws InstantiationException if not in design time
	 */
	@Translations(entries = {
		@TranslationEntry(key = "NOT_AVAILABLE", value = "N/A"),
	})
	public DateTableCellRenderer() throws InstantiationException{
		super();
		// This form leaves both formats null, so rendering a date would throw a
		// NullPointerException; only design tools may use it.
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param dateFormat
	 * @param tooltipFormat
	 */
	public DateTableCellRenderer(final DateFormat dateFormat, final DateFormat tooltipFormat) {
		super();
		this.dateFormat = dateFormat;
		this.tooltipFormat = tooltipFormat;
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// The superclass sets colors and the border first; the text and tool tip set below replace
		// its value text.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final String notAvail = CommonsCore.getText(DateTableCellRenderer.class, "NOT_AVAILABLE");
		if(value instanceof Date) {
			final Date date = (Date)value;
			// Example: new Date(0) has time 0, so the cell reads the NOT_AVAILABLE text while the
			// tool tip still shows that instant formatted by tooltipFormat.
			super.setText(date.getTime() > 0 ? this.dateFormat.format(date) : notAvail);
			super.setToolTipText(this.tooltipFormat.format(date));
		} else {
			super.setText(value != null ? value.toString() : notAvail);
			super.setToolTipText(value != null ? value.toString() : "");
		}
		
		return this;
	}
	
	@Override
	public String getPrintText(Object obj, int row, int col, Component renderer) {
		final String notAvail = CommonsCore.getText(DateTableCellRenderer.class, "NOT_AVAILABLE");
		if(obj instanceof Date) {
			final Date date = (Date) obj;
			return date.getTime() > 0 ? this.dateFormat.format(date) : notAvail;
		} else {
			return obj != null ? obj.toString() : notAvail;
		}
	}
}
