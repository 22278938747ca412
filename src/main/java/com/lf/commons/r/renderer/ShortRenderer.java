package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Right-aligned renderer for Short cell values, displayed and searched using a DecimalFormat.
 */
public class ShortRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * Default display format (pattern is <code>###,###,###</code>)
	 */
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("###,###,###");

	private DecimalFormat decimalFormat = null;

	/**
	 * Constructs this renderer with default format (see {@link #DEFAULT_FORMAT})
	 */
	public ShortRenderer() {
		this(DEFAULT_FORMAT);
	}

	/**
	 * Constructs this renderer with given format.
	 * @param format The format to use (if null, default format is used)
	 */
	public ShortRenderer(DecimalFormat format) {
		this.decimalFormat = format != null ? format : DEFAULT_FORMAT;
		super.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/**
	 * Returns the renderer component. This implementation moves to superclass to apply search result
	 * highlighting.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Runs the base selection and highlight logic before the text is replaced with the
		// formatted number.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A non-Short value throws ClassCastException here, unlike the base class; a null value
		// keeps the text set by the base class.
		if (value == null) {
			super.setToolTipText(null);
			super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			return this;
		}
		short s = ((Short) value).shortValue();
		// Displayed text is grouped, e.g. 12345 shows as "12,345", while the tooltip keeps
		// "12345".
		super.setText(decimalFormat.format(s));
		super.setToolTipText(String.valueOf(s));
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	/**
	 * Checks the search pattern against the value. This method overrides superclass method in order to convert value properly
	 * since in this class, short values must be treated using the specified number format
	 * @see com.lf.commons.r.renderer.SearchHighlightRenderer#checkPatternMatch(Object)
	 */
	@Override
	public boolean checkPatternMatch(Object value) {
		try {
			short s = ((Short) value).shortValue();
			// Pattern matching runs on the formatted text, so "12,3" matches 12345 in contents
			// mode and "12345" does not.
			return super.checkPatternMatch(decimalFormat.format(s));
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Checks constraint against value. <code>value</code> must be of type <code>Short</code>.
	 * @see com.lf.commons.table.ConstraintFilter#accept(com.lf.commons.table.Constraint, java.lang.Object)
	 */
	@Override
	public boolean accept(Constraint constraint, Object value) {
		try {
			int type = constraint.getType();
			// 1: equals
			if (type == Constraint.TYPE_FIXED_VALUE) {
				Short other = (Short) constraint.getValue();
				return ((Short) value).equals(other);
			// 2: belongs to
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				Object array = constraint.getValue();
				return Utils.arrayContains((Short) value, array);
			// 3: between
			} else if (type == Constraint.TYPE_RANGE) {
				Object array = constraint.getValue();
				// The range may be given as short[] or Short[]; index 0 is the minimum and index 1
				// the maximum, both inclusive.
				short min = array instanceof short[] ? ((short[]) constraint.getValue())[0] : ((Short[]) constraint
						.getValue())[0].shortValue();
				short max = array instanceof short[] ? ((short[]) constraint.getValue())[1] : ((Short[]) constraint
						.getValue())[1].shortValue();
				short s = ((Short) value).shortValue();
				return s >= min && s <= max;
			}
			// Reached only for unsupported types; casting failures skip the log and still return
			// false.
			String tn = Constraint.typeName(type);
			CommonsCore.logMessage(Level.CONFIG, "Unsupported constraint type " + tn);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * @see com.lf.commons.table.PrintTextProvider#getPrintText(Object, int, int, Component)
	 */
	@Override
	public String getPrintText(Object value, int row, int column, Component sourceComponent) {
		short s = ((Short) value).shortValue();
		return decimalFormat.format(s);
	}
}
