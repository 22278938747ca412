/*
 * Turns textual flags into a centred icon plus tooltip, decides truth from the trimmed text, and
 * prints the same decision as a word such as Yes or No. Rendering and printing each repeat the
 * same truth test, so changing one without the other makes printed and displayed states disagree.
 * Public fields hold optional overrides; any left null fall back to the bundled check icon (for
 * true only) or to the translated TOOLTIP_* and PRINT_* texts. Filtering ignores truth and
 * compares the raw strings.
 */
package com.lf.commons.r.renderer;

import com.lf.commons.ui.IconCache;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.table.Constraint;
import com.lf.commons.table.ConstraintFilter;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Represents textual boolean values by way of an icon and a tooltip, according
 * to their truth value: <i>true</i> (ENABLED) or <i>false</i> (DISABLED).
 * "yes" and "true" (any case) always count as <i>true</i>; "y" does too unless
 * a true value is set. If a true value is set, the textual value is also tested
 * against it. Icons, tooltips and print texts can be customized.
 */
public class YesNoCellRenderer extends SearchHighlightRenderer implements ConstraintFilter, PrintTextProvider {

	/**
	 * Default icon for true values; false values have no default icon.
	 */
	public static final URL CHECK_ICON_URL = YesNoCellRenderer.class
			.getResource("/com/lf/commons/resource/check2_16.png");

	/**
	 * Null means the translated default is used; they are set through the four-argument
	 * constructor or directly, since the fields are public.
	 */
	public String enabledTooltip = null, enabledPrintText = null, disabledTooltip = null, disabledPrintText = null;
	public ImageIcon enabledIcon = null, disabledIcon = null;
	/**
	 * When set, it is checked first through StringUtils2.contains against the trimmed value, and
	 * it disables the built-in "y" spelling.
	 */
	public String trueValue = null;

	@Translations(entries = { @TranslationEntry(key = "TOOLTIP_ENABLED", value = "This feature is enabled"),
			@TranslationEntry(key = "TOOLTIP_DISABLED", value = "This feature is disabled"),
			@TranslationEntry(key = "PRINT_ENABLED", value = "Yes"),
			@TranslationEntry(key = "PRINT_DISABLED", value = "No") })
	public YesNoCellRenderer() {
		super.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public YesNoCellRenderer(final String enabledTooltip, final String enabledPrintText, final String disabledTooltip,
			final String disabledPrintText) {
		// this() applies the centred alignment; any null argument keeps the translated default for
		// that text.
		this();
		this.enabledTooltip = enabledTooltip;
		this.enabledPrintText = enabledPrintText;
		this.disabledTooltip = disabledTooltip;
		this.disabledPrintText = disabledPrintText;
	}

	public void setEnabledIcon(final ImageIcon icon) {
		this.enabledIcon = icon;
	}

	public void setDisabledIcon(final ImageIcon icon) {
		this.disabledIcon = icon;
	}

	public void setTrueValue(final String value) {
		this.trueValue = value;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		ImageIcon icon = null;
		String tooltip = null;
		final String strvalue = (String) value;
		if (strvalue != null) {
			// Trimming happens before every comparison, so " Yes " counts as true.
			final String strvaluet = strvalue.trim();
			boolean borco = (this.trueValue != null) && StringUtils2.contains(strvaluet, this.trueValue);
			// The "y" check runs only when no trueValue is set; with trueValue set, the else
			// branch still accepts "yes" and "true". With trueValue null, "Y" lower-cases to "y"
			// and is true, while "n" and the empty string are false.
			if (!borco && (this.trueValue == null) && strvaluet.toLowerCase().equals("y")) {
				borco = true;
			} else if (!borco
					&& (strvaluet.toLowerCase().equals("yes") || strvaluet.toLowerCase().equals("true"))) {
				borco = true;
			}
			// A false value shows no icon unless disabledIcon was set, leaving only the tooltip.
			if (!borco) { // disabled
				if (this.disabledIcon != null) {
					icon = this.disabledIcon;
				}
				if (this.disabledTooltip != null) {
					tooltip = this.disabledTooltip;
				} else {
					tooltip = CommonsCore.getText(getClass(), "TOOLTIP_DISABLED");
				}
			} else { // enabled
				if (this.enabledIcon != null) {
					icon = this.enabledIcon;
				} else {
					icon = (ImageIcon) IconCache.getInstance().request(CHECK_ICON_URL.toString());
				}
				if (this.enabledTooltip != null) {
					tooltip = this.enabledTooltip;
				} else {
					tooltip = CommonsCore.getText(getClass(), "TOOLTIP_ENABLED");
				}
			}
		}
		// Icon and tooltip are reset on every call, and stay null for a null value, because one
		// component is reused across cells.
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
				// Raw, case-sensitive comparison: "Yes" and "yes" are different values for a
				// filter even though both render as true.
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
			final String strvaluet = strvalue.trim();
			// Same truth test as the rendering method, including trimming and the "y" rule, so the
			// printed word matches the icon shown.
			boolean borco = (this.trueValue != null) && StringUtils2.contains(strvaluet, this.trueValue);
			if (!borco && (this.trueValue == null) && strvaluet.toLowerCase().equals("y")) {
				borco = true;
			} else if (!borco
					&& (strvaluet.toLowerCase().equals("yes") || strvaluet.toLowerCase().equals("true"))) {
				borco = true;
			}
			if (!borco) { // disabled
				if (this.disabledPrintText != null) {
					return this.disabledPrintText;
				} else {
					return CommonsCore.getText(getClass(), "PRINT_DISABLED");
				}
			} else { // enabled
				if (this.enabledPrintText != null) {
					return this.enabledPrintText;
				} else {
					return CommonsCore.getText(getClass(), "PRINT_ENABLED");
				}
			}
		}
		// A null value prints as the text "null", not as the disabled text.
		return String.valueOf(value);
	}

}
