package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer for String[] cell values, shown as one comma-separated line optionally limited to
 * maxItems entries.
 */
public class StringArrayRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * At most, how many items are to be displayed ; -1 means there is no limit (default value)
	 */
	private int maxItems = -1;

	/**
	 * Constructs this renderer with no limitation for the number of string items to display
	 */
	public StringArrayRenderer() {
		this(-1);
	}

	/**
	 * Constructs this renderer with a max value for the number of string items to display
	 * @param maxItems The maximum number of items to display (negative means no limit)
	 */
	public StringArrayRenderer(int maxItems) {
		// Any negative limit is normalized to -1, meaning no limit.
		this.maxItems = maxItems >= 0 ? maxItems : -1;
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	/**
	 * Returns the renderer component. This implementation moves to superclass to apply search result
	 * highlighting.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A non-array value throws ClassCastException here, after the base class has already
		// rendered it.
		String s = StringUtils2.join((String[]) value, ", ", maxItems);
		super.setText(s);
		super.setToolTipText(s);
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		return this;
	}

	/**
	 * Checks the search pattern against the value. This method overrides superclass method in order to convert value properly
	 * since in this class, values are actually displayed as a list of string comma separated on the same row,
	 * so superclass search pattern check is triggered with such a string.
	 * @see com.lf.commons.r.renderer.SearchHighlightRenderer#checkPatternMatch(Object)
	 */
	@Override
	public boolean checkPatternMatch(Object value) {
		try {
			// Search runs on the same joined text that is displayed, so items beyond maxItems are
			// not searched.
			String s = StringUtils2.join((String[]) value, ", ", maxItems);
			return super.checkPatternMatch(s);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Checks constraint against value. <code>value</code> must be an array of String.
	 * @see com.lf.commons.table.ConstraintFilter#accept(com.lf.commons.table.Constraint, java.lang.Object)
	 */
	@Override
	public boolean accept(Constraint constraint, Object value) {
		try {
			int type = constraint.getType();
			// 1: equals
			if (type == Constraint.TYPE_FIXED_VALUE) {
				// Equality compares the whole array with the constraint array.
				String[] d = (String[]) constraint.getValue();
				return Utils.arrayEquals(d, (String[]) value);
			// 2: belongs to
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				// For membership the constraint value is an array of arrays, each a candidate
				// whole value.
				String[] d[] = (String[][]) constraint.getValue();
				return Utils.arrayContains((String[]) value, d);
			}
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
		String[] s = (String[]) value;
		return StringUtils2.join(s, ", ", maxItems);
	}
}
