/*
 * Shows a status column as icons only. The codes "A", "I" and "D" each map to an icon and a
 * translated tooltip, and any other value leaves the cell empty. Filtering compares the raw code
 * strings. Printing replaces the icon with a translated word through the static getStatusText,
 * which can also be called on its own.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.ui.IconCache;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Used to represent the status of a dataset: 'A' means Active, 'I' Inactive,
 * and 'D' Deleted. Such statuses are stored as single-char Strings; this
 * renderer displays corresponding icons instead.
 */
public class StatusCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * Resolved once when the class loads, from classpath resources; the string form of each URL is
	 * the key under which IconCache is asked for the icon.
	 */
	public static final URL ACTIVE_ICON_URL = StatusCellRenderer.class
			.getResource("/com/lf/commons/resource/bullet_ball_green_16.png"),
			INACTIVE_ICON_URL = StatusCellRenderer.class
					.getResource("/com/lf/commons/resource/bullet_ball_grey_16.png"),
			DELETED_ICON_URL = StatusCellRenderer.class
					.getResource("/com/lf/commons/resource/garbage_can_16.png");

	/**
	 * The translation entries pair each key read through getText in this class with its default
	 * text: TOOLTIP_* for cell tooltips, PRINT_* for printed output.
	 */
	@Translations(entries = { @TranslationEntry(key = "TOOLTIP_ACTIVE", value = "This dataset is active"),
			@TranslationEntry(key = "TOOLTIP_INACTIVE", value = "This dataset is inactive"),
			@TranslationEntry(key = "TOOLTIP_DELETED", value = "This dataset has been deleted"),
			@TranslationEntry(key = "PRINT_ACTIVE", value = "Active"),
			@TranslationEntry(key = "PRINT_INACTIVE", value = "Inactive"),
			@TranslationEntry(key = "PRINT_DELETED", value = "Deleted") })
	public StatusCellRenderer() {
		super.setHorizontalAlignment(SwingConstants.LEFT);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ImageIcon icon = null;
		String tooltip = null;
		final String strvalue = (String) value;
		if (strvalue != null) {
			// Matching is exact and case-sensitive, so "a" or " A" falls to the default branch and
			// gets no icon and no tooltip.
			switch (strvalue) {
				case "A":
					icon = (ImageIcon) IconCache.getInstance().request(ACTIVE_ICON_URL.toString());
					tooltip = CommonsCore.getText(getClass(), "TOOLTIP_ACTIVE");
					break;
				case "I":
					icon = (ImageIcon) IconCache.getInstance().request(INACTIVE_ICON_URL.toString());
					tooltip = CommonsCore.getText(getClass(), "TOOLTIP_INACTIVE");
					break;
				case "D":
					icon = (ImageIcon) IconCache.getInstance().request(DELETED_ICON_URL.toString());
					tooltip = CommonsCore.getText(getClass(), "TOOLTIP_DELETED");
					break;
				default:
					break;
			}
		}
		// Text is cleared and icon and tooltip are set on every call, even to null, because the
		// same component draws each cell and would otherwise keep the previous cell's icon.
		super.setText(null);
		super.setIcon(icon);
		super.setToolTipText(tooltip);
		return this;
	}

	@Override
	public boolean accept(final Constraint constraint, final Object value) {
		try {
			int type = constraint.getType();
			if (type == Constraint.TYPE_FIXED_VALUE) {
				String constraintValue = (String) constraint.getValue();
				// Compares the stored codes, not the translated words, so a constraint must hold
				// "A" rather than "Active".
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
			return getStatusText(strvalue);
		}
		// For a null value, String.valueOf(Object) yields the text "null".
		return String.valueOf(value);
	}

	/**
	 * To translate the status, retrieving a human-friendly textual representation
	 * of it, as used for printing.
	 */
	public static String getStatusText(final String status) {
		// Uses the same three exact codes as the rendering switch; a code added to one place
		// should be added to the other too.
		if (status != null) {
			if (status.equals("A")) {
				return CommonsCore.getText(StatusCellRenderer.class, "PRINT_ACTIVE");
			} else if (status.equals("I")) {
				return CommonsCore.getText(StatusCellRenderer.class, "PRINT_INACTIVE");
			} else if (status.equals("D")) {
				return CommonsCore.getText(StatusCellRenderer.class, "PRINT_DELETED");
			}
		}
		// Unknown codes are returned unchanged, e.g. "X" prints as "X"; a null status also reaches
		// here and becomes "null".
		return String.valueOf(status);
	}

}
