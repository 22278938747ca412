/*
 * Renders Date cells as text through one DateFormat and uses a second format for the tooltip. The
 * cell format is also used for search matching and print output, so what is searched and printed
 * is the same text that is shown. Filtering through accept works on the Date values themselves,
 * not on the text: exact value, list membership or an inclusive range.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * To display a Date value in a table's cell textually, according to a given
 * format. If no format is specified the ISO8601 date format <b>yyyy-MM-dd</b>
 * is used. Works also for the Timestamp class, since it is a subclass of Date
 */
public class DateCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * Both formats are set once by the constructor, are never null afterwards, and are reused for
	 * every cell drawn.
	 */
	private DateFormat dateFormat = null, tooltipFormat = null;

	public DateCellRenderer() {
		this(null, null);
	}

	public DateCellRenderer(final DateFormat dateFormat, final DateFormat tooltipFormat) {
		// The locale comes from a translated text entry and affects only the default tooltip
		// format, yet it is built even when both formats are supplied.
		final Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		if (dateFormat != null) {
			this.dateFormat = dateFormat;
		} else {
			this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		if (tooltipFormat != null) {
			this.tooltipFormat = tooltipFormat;
		} else {
			this.tooltipFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
		}
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		// The superclass call runs first, so text, tooltip and border set after it take
		// precedence; they are set on every call because one component draws every cell.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final Date date = (Date) value;
		super.setText(date != null ? this.dateFormat.format(date) : "");
		super.setToolTipText(date != null ? this.tooltipFormat.format(date) : null);
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	@Override
	public boolean checkPatternMatch(final Object value) {
		// Any exception, such as a value that is not a Date, makes the cell count as not matching.
		try {
			final Date date = (Date) value;
			final String strDate = this.dateFormat.format(date);
			return super.checkPatternMatch(strDate);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Date constraintValue = (Date) constraint.getValue();
				return ((Date) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Date[] constraintValue = (Date[]) constraint.getValue();
				return Utils.arrayContains(((Date) value), constraintValue);
			} else if (type == Constraint.TYPE_RANGE) {
				Date[] constraintValues = (Date[]) constraint.getValue();
				Date date1 = constraintValues[0], date2 = constraintValues[1];
				Date testValue = (Date) value;
				// Both bounds are inclusive and compared in milliseconds: with bounds 1000 and
				// 2000, a value of 2000 passes and 2001 does not. A range array with fewer than
				// two elements throws and ends in false.
				return testValue.getTime() >= date1.getTime() && testValue.getTime() <= date2.getTime();
			} else {
				// Constraint types other than fixed value, list and range are logged at CONFIG
				// level and rejected.
				String typeName = Constraint.typeName(type);
				CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + typeName);
			}
		} catch (Exception e) {
			// must continue
		}
		return false;
	}

	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component component) {
		final Date date = (Date) value;
		return date != null ? this.dateFormat.format(date) : "";
	}

}
