package com.lf.commons.r.renderer;

import com.lf.commons.i18n.Translations;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * To display a String value in a table's cell textually, the translation being
 * provided by a Hashtable, where a value like 'A' can be shown as 'Active'.
 */
public class LookupCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * A raw Hashtable from code values to display strings. Both keys and values are expected to be
	 * Strings.
	 */
	public Hashtable lookup = null;

	@Translations(entries = {})
	public LookupCellRenderer() {
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	public void setLookup(final Hashtable constants) {
		if (constants == null) {
			// A null lookup is rejected here, but assigning the public field directly can still
			// set it to null.
			throw new NullPointerException();
		}
		this.lookup = constants;
	}

	public Hashtable getLookup() {
		return this.lookup;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final String strvalue = (String) value;
		String s = null;
		if ((strvalue != null) && (this.lookup != null)) {
			// A code with no entry gives null, so the cell is blank. Printing falls back to the
			// code itself instead.
			s = (String) this.lookup.get(strvalue);
		}
		super.setText(s);
		super.setToolTipText(s);
		return this;
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				String constraintValue = (String) constraint.getValue();
				// Filtering uses the raw code, not the translated text.
				return ((String) value).equals(constraintValue);
			} else if (type == Constraint.TYPE_LIST_OF_VALUES) {
				String[] constraintValue = (String[]) constraint.getValue();
				return Utils.arrayContains(((String) value), constraintValue);
			} else {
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
		final String strvalue = (String) value;
		if (strvalue != null) {
			return translate(strvalue);
		}
		// A null cell prints as "null".
		return String.valueOf(value);
	}

	/**
	 * To retrieve the corresponding translation for the given
	 * <code>constant</code>. If the lookup is null (didn't set any yet) the
	 * <i>constant</i> itself is returned; also, if there isn't any entry for the
	 * <i>constant</i>, the constant itself is returned too.
	 */
	protected String translate(final String constant) {
		if ((constant != null) && (this.lookup != null)) {
			final String ret = (String) this.lookup.get(constant);
			if (ret != null) {
				return ret;
			}
		}
		// The fallback is the constant itself, so an unknown "X" prints as "X".
		return String.valueOf(constant);
	}

}
