/*
 * Renders Float cells right-aligned through a DecimalFormat, with the plain float text as tooltip,
 * and reuses the formatted string for search matching and printing. Filtering via accept works on
 * the numbers: exact Float equality, list membership, or an inclusive range read from either a
 * float[] or a Float[].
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
 * To display a Float value in a table's cell textually, according to a given
 * {@link DecimalFormat} instance. If no format is specified the default
 * <b>###,###,###.######</b> is used.
 */
public class FormattedFloatCellRenderer extends SearchHighlightRenderer
		implements ConstraintFilter, PrintTextProvider {

	/**
	 * Shared by every renderer built without its own format. Up to six fraction digits: 0.1f
	 * widens to about 0.10000000149 as a double and still shows as 0.1.
	 */
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###.######");

	private DecimalFormat format = null;

	public FormattedFloatCellRenderer() {
		this(DEFAULT_FORMAT);
	}

	public FormattedFloatCellRenderer(final DecimalFormat format) {
		this.format = (format != null) ? format : DEFAULT_FORMAT;
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Null clears text and tooltip explicitly because one component draws every cell and would
		// otherwise show the previous cell's content.
		if (value == null) {
			super.setText("");
			super.setToolTipText(null);
			super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			return this;
		}
		// A non-Float value throws here.
		final float fvalue = ((Float) value).floatValue();
		super.setText(this.format.format(fvalue));
		super.setToolTipText(String.valueOf(fvalue));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	@Override
	public boolean checkPatternMatch(final Object value) {
		try {
			// A null or non-Float value throws and counts as no match.
			final float fvalue = ((Float) value).floatValue();
			final String strFloat = this.format.format(fvalue);
			return super.checkPatternMatch(strFloat);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Float constraintValue = (Float) constraint.getValue();
				// Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f are
				// not equal; a constraint value of another boxed type fails the cast and yields
				// false.
				return ((Float) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Object constraintValue = constraint.getValue();
				return Utils.arrayContains(((Float) value).floatValue(), constraintValue);
			} else if (type == Constraint.TYPE_RANGE) {
				Object constraintValues = constraint.getValue();
				// Bounds come from a primitive float[] when present, otherwise from a Float[]; any
				// other type throws and ends in false. Both bounds are inclusive: with 1.5f and
				// 3.0f, a value of 3.0f passes.
				float value1 = constraintValues instanceof float[]
						? ((float[]) constraint.getValue())[0]
						: ((Float[]) constraint.getValue())[0].floatValue(),
						value2 = constraintValues instanceof float[]
								? ((float[]) constraint.getValue())[1]
								: ((Float[]) constraint.getValue())[1].floatValue();
				float testValue = ((Float) value).floatValue();
				return testValue >= value1 && testValue <= value2;
			} else {
				String typeName = Constraint.typeName(type);
				// Types other than fixed value, list and range are logged at CONFIG level and
				// rejected.
				CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + typeName);
			}
		} catch (Exception e) {
			// must continue
		}
		return false;
	}

	@Override
	public String getPrintText(final Object value, final int row, final int column, final Component component) {
		float fvalue = ((Float) value).floatValue();
		return this.format.format(fvalue);
	}

}
