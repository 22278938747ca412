/*
 * Renders Double cells right-aligned through a DecimalFormat, with the unformatted value as
 * tooltip, and reuses the formatted text for search matching and printing. Filtering via accept
 * compares the raw numbers: exact equality, list membership, or an inclusive range whose bounds
 * may arrive as either a double[] or a Double[].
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
 * To display a Double value in a table's cell textually, according to a given
 * {@link DecimalFormat} instance. If no format is specified the default
 * <b>###,###,###.#########</b> is used.
 */
public class FormattedDoubleCellRenderer extends SearchHighlightRenderer
		implements ConstraintFilter, PrintTextProvider {

	/**
	 * Shared by every renderer built without its own format, so changing it affects all of them.
	 * Up to nine fraction digits: 1.0/3 shows as 0.333333333 while the tooltip shows
	 * 0.3333333333333333.
	 */
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###.#########");

	private DecimalFormat format = null;

	public FormattedDoubleCellRenderer() {
		this(DEFAULT_FORMAT);
	}

	public FormattedDoubleCellRenderer(final DecimalFormat format) {
		this.format = (format != null) ? format : DEFAULT_FORMAT;
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Null clears text and tooltip explicitly, since the same component draws each cell and
		// would otherwise keep the previous cell's values.
		if (value == null) {
			super.setText("");
			super.setToolTipText(null);
			super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			return this;
		}
		// A non-Double value throws here.
		final double dvalue = ((Double) value).doubleValue();
		super.setText(this.format.format(dvalue));
		super.setToolTipText(String.valueOf(dvalue));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	@Override
	public boolean checkPatternMatch(final Object value) {
		try {
			// A null or non-Double value throws and is reported as no match.
			final double dvalue = ((Double) value).doubleValue();
			final String strDouble = this.format.format(dvalue);
			return super.checkPatternMatch(strDouble);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Double constraintValue = (Double) constraint.getValue();
				// Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 are
				// not equal.
				return ((Double) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Object constraintValue = constraint.getValue();
				// The primitive value is passed with the untyped constraint value, leaving the
				// array-type handling to Utils.arrayContains.
				return Utils.arrayContains(((Double) value).doubleValue(), constraintValue);
			} else if (type == Constraint.TYPE_RANGE) {
				Object constraintValues = constraint.getValue();
				// Each bound is read from a double[] if the constraint holds one, otherwise from a
				// Double[]; any other type throws and ends in false. Bounds are inclusive: with
				// 1.5 and 3.0, a value of 3.0 passes and 3.01 does not.
				double value1 = constraintValues instanceof double[]
						? ((double[]) constraint.getValue())[0]
						: ((Double[]) constraint.getValue())[0].doubleValue(),
						value2 = constraintValues instanceof double[]
								? ((double[]) constraint.getValue())[1]
								: ((Double[]) constraint.getValue())[1].doubleValue();
				double testValue = ((Double) value).doubleValue();
				return testValue >= value1 && testValue <= value2;
			} else {
				String typeName = Constraint.typeName(type);
				// Unhandled constraint types are only logged at CONFIG level; the method then
				// falls through to false.
				CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + typeName);
			}
		} catch (Exception e) {
			// must continue
		}
		return false;
	}

	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component component) {
		double dvalue = ((Double) value).doubleValue();
		return this.format.format(dvalue);
	}

}
