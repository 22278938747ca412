/*
 * Renders Integer cells right-aligned through a DecimalFormat with grouping, shows the ungrouped
 * number as tooltip, and reuses the formatted text for search matching and printing. Filtering via
 * accept compares the int values: exact equality, list membership, or an inclusive range whose
 * bounds may be an int[] or an Integer[]. Null cells stay empty.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * To display an Integer value in a table's cell textually, according to a given
 * {@link DecimalFormat} instance. If no format is specified the default
 * <b>###,###,###</b> is used.
 */
public class FormattedIntegerCellRenderer extends SearchHighlightRenderer
		implements ConstraintFilter, PrintTextProvider {

	/**
	 * Shared by every renderer built without its own format. No fraction digits and grouping by
	 * three, so 1234567 shows as 1,234,567 with the default locale's separator.
	 */
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###");

	private DecimalFormat format = null;

	public FormattedIntegerCellRenderer() {
		this(DEFAULT_FORMAT);
	}

	public FormattedIntegerCellRenderer(final DecimalFormat format) {
		this.format = (format != null) ? format : DEFAULT_FORMAT;
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Unlike IntegerCellRenderer, null is not mapped to -1 but shows an empty cell.
		if (value == null) {
			super.setText("");
			super.setToolTipText(null);
			super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			return this;
		}
		// A non-Integer value throws here.
		final int ivalue = ((Integer) value).intValue();
		super.setText(this.format.format(ivalue));
		// The tooltip keeps the plain digits, e.g. 1234567, so the exact value stays visible next
		// to the grouped text.
		super.setToolTipText(String.valueOf(ivalue));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	@Override
	public boolean checkPatternMatch(final Object value) {
		try {
			// A null or non-Integer value throws and counts as no match.
			final int ivalue = ((Integer) value).intValue();
			final String strInteger = this.format.format(ivalue);
			return super.checkPatternMatch(strInteger);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Integer constraintValue = (Integer) constraint.getValue();
				// A constraint value of another type, such as a Long, fails the cast and yields
				// false rather than a numeric comparison.
				return ((Integer) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Object constraintValue = constraint.getValue();
				// The primitive value is passed with the untyped constraint value, leaving the
				// array-type handling to Utils.arrayContains.
				return Utils.arrayContains(((Integer) value).intValue(), constraintValue);
			} else if (type == Constraint.TYPE_RANGE) {
				Object constraintValues = constraint.getValue();
				// Bounds are read from an int[] when present, otherwise from an Integer[]; any
				// other type throws and ends in false. Both ends are inclusive: a range of 1 to 10
				// accepts 10 and rejects 11.
				int value1 = constraintValues instanceof int[]
						? ((int[]) constraint.getValue())[0]
						: ((Integer[]) constraint.getValue())[0].intValue(),
						value2 = constraintValues instanceof int[]
								? ((int[]) constraint.getValue())[1]
								: ((Integer[]) constraint.getValue())[1].intValue();
				int testValue = ((Integer) value).intValue();
				return testValue >= value1 && testValue <= value2;
			} else {
				String typeName = Constraint.typeName(type);
				// Unhandled constraint types are logged at CONFIG level and rejected.
				CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + typeName);
			}
		} catch (Exception e) {
			// must continue
		}
		return false;
	}

	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component component) {
		int ivalue = ((Integer) value).intValue();
		return this.format.format(ivalue);
	}

}
