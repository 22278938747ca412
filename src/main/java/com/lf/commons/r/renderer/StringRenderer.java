package com.lf.commons.r.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Left-aligned renderer for plain string cell values, supporting equality and membership
 * constraints.
 */
public class StringRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * Constructs this renderer
	 */
	public StringRenderer() {
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	/**
	 * Returns the renderer component. This implementation moves to superclass to apply search result
	 * highlighting. It also overrides superclass method in order to set row background color depending
	 * on selection.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The base method already applies these colors and highlighting; the block below repeats
		// it after replacing text and border.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String s = value != null ? value.toString() : "";
		super.setText(s);
		super.setToolTipText(s);
		super.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		if (isSelected) {
			// selected
			if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
				super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
				super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				super.setForeground(UIManager.getColor("Table.selectionForeground"));
				super.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
		} else {
			// no selection
			super.setForeground(UIManager.getColor("Table.foreground"));
			super.setBackground(UIManager.getColor("Table.background"));
			boolean isMatch = false;
			// Manager matches take precedence over on-the-fly pattern matching.
			if (manager != null && manager.hasMatches()) {
				if (manager != null) {
					isMatch = manager.isMatch(value);
				}
			} else if (highlightOnTheFly) {
				isMatch = checkPatternMatch(value);
			}
			// if search result is a match, change look (special background)
			if (isMatch) {
				if (highlightForeground != null) {
					super.setForeground(highlightForeground);
				}
				if (highlightBackground != null) {
					super.setBackground(highlightBackground);
				}
			}
		}
		return this;
	}

	/**
	 * Checks constraint against value. <code>value</code> must be of type <code>String</code>.
	 * @see com.lf.commons.table.ConstraintFilter#accept(com.lf.commons.table.Constraint, java.lang.Object)
	 */
	@Override
	public boolean accept(Constraint constraint, Object value) {
		try {
			int type = constraint.getType();
			// 1: equals
			if (type == Constraint.TYPE_FIXED_VALUE) {
				String other = (String) constraint.getValue();
				// A non-String value throws ClassCastException, caught below, so it is never
				// accepted.
				return ((String) value).equals(other);
			// 2: belongs to
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				String[] array = (String[]) constraint.getValue();
				return Utils.arrayContains(((String) value), array);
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
		// Null values print as an empty string.
		String s = value != null ? value.toString() : "";
		return s;
	}
}
