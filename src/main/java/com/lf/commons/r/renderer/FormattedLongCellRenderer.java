/*
 * Renders Long cells right-aligned through a grouping DecimalFormat with the plain number as
 * tooltip, and reuses the formatted text for search matching and printing. Filtering via accept
 * compares long values: exact equality, list membership, or an inclusive range whose bounds may
 * come as a long[] or a Long[].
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
 * To display a Long value in a table's cell textually, according to a given
 * {@link DecimalFormat} instance. If no format is specified the default
 * <b>###,###,###</b> is used.
 */
public class FormattedLongCellRenderer extends SearchHighlightRenderer
		implements ConstraintFilter, PrintTextProvider {

	/**
	 * Shared by every renderer built without its own format. Grouping repeats every three digits,
	 * so 1234567890123 shows as 1,234,567,890,123 with the default locale's separator.
	 */
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###");

	private DecimalFormat format = null;

	public FormattedLongCellRenderer() {
		this(DEFAULT_FORMAT);
	}

	public FormattedLongCellRenderer(final DecimalFormat format) {
		this.format = (format != null) ? format : DEFAULT_FORMAT;
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Null clears text and tooltip explicitly because one component draws every cell.
		if (value == null) {
			super.setText("");
			super.setToolTipText(null);
			super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			return this;
		}
		// A non-Long value throws here.
		final long lvalue = ((Long) value).longValue();
		super.setText(this.format.format(lvalue));
		super.setToolTipText(String.valueOf(lvalue));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	@Override
	public boolean checkPatternMatch(final Object value) {
		try {
			// A null or non-Long value throws and counts as no match.
			final long lvalue = ((Long) value).longValue();
			final String strLong = this.format.format(lvalue);
			return super.checkPatternMatch(strLong);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Long constraintValue = (Long) constraint.getValue();
				// An Integer constraint value fails the cast to Long and yields false, even if it
				// is numerically equal.
				return ((Long) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Object constraintValue = constraint.getValue();
				return Utils.arrayContains(((Long) value).longValue(), constraintValue);
			} else if (type == Constraint.TYPE_RANGE) {
				Object constraintValues = constraint.getValue();
				// Bounds come from a long[] when present, otherwise from a Long[]; any other type
				// throws and ends in false. Both ends are inclusive: with 0 and 100, a value of
				// 100 passes and 101 does not.
				long value1 = constraintValues instanceof long[]
						? ((long[]) constraint.getValue())[0]
						: ((Long[]) constraint.getValue())[0].longValue(),
						value2 = constraintValues instanceof long[]
								? ((long[]) constraint.getValue())[1]
								: ((Long[]) constraint.getValue())[1].longValue();
				long testValue = ((Long) value).longValue();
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
		long lvalue = ((Long) value).longValue();
		return this.format.format(lvalue);
	}

}
