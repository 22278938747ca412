package com.lf.commons.table;

import com.lf.commons.swing.button.MenuEntry;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.beans.Beans;

import javax.swing.ImageIcon;

/**
 * This class represents one item of a table configuration structure. As well,
 * the class serves as a container for a button config item and menu config item.
 * 
 * Format of the pattern: A pattern is a string with one or more of the
 * following allowed tokens:
 * <ul>
 * <li>
 * '*' for 0..n
 * </li>
 * <li>
 * '?' for 0..1
 * </li>
 * <li>
 * '+' for 1..n
 * </li>
 * <li>
 * >n< with 0..9 for exact match of number of selected rows
 * </li>
 * <li>
 * >n,< when at least 'n' rows selected
 * </li>
 * <li>
 * >n,m< for a range of rows selected
 * </li>
 * <li>
 * always
 * </li>
 * <li>
 * never
 * </li>
 * </ul>
 */
public class ConfigItem {

	/**
	 * Default constructor. <b>IMPORTANT:</b> <i>ALWAYS</i> check return value of development helper
	 * method 'Beans.isDesignTime()' for receiving a <code>true</code> value first before calling.
	 * Will raise an exception otherwise. Added solely for Java Bean compliance, although do not
	 * support Java Bean interface in first place.
	 * 
	 * @see java.lang.InstantiationException
	 */
	@SuppressWarnings("unused")
	public ConfigItem() throws InstantiationException {
		// This always throws outside design time; use a constructor that takes a name.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Create config item with given name as parameter.
	 * 
	 * @param name
	 *            the unique name of the config item
	 */
	public ConfigItem(String name) {
		// The name is required because toString() returns it and matches() compares it.
		if (name == null)
			throw new NullPointerException();
		this.name = name;
	}
	
	/**
	 * Create config item with given name and display label as parameter.
	 * 
	 * @param name
	 *            the unique name of the config item
	 * @param label
	 *            the label or <code>null</code> for no label
	 */
	public ConfigItem(String name, String label) {
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.label = label;
	}

	/**
	 * Create config item with given name, display label and icon as parameter.
	 * 
	 * @param name
	 *            the unique name of the config item
	 * @param label
	 *            the label or <code>null</code> for no label
	 * @param icon
	 *            the image or <code>null</code> for no icon
	 */
	public ConfigItem(String name, String label, ImageIcon icon) {
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.label = label;
		this.icon = icon;
	}

	/**
	 * Create config item with given name as parameter. Also label and tooltip can be defined.
	 * 
	 * @param name
	 *            the unique name of the config item
	 * @param label
	 *            the label or <code>null</code> for no label
	 * @param tooltip
	 *            the tooltip or <code>null</code> for no tooltip
	 */
	public ConfigItem(String name, String label, String tooltip) {
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.label = label;
		this.tooltip = tooltip;
	}

	/**
	 * Create config item with given name as parameter. Also display label, icon,
	 * auto-enabling-pattern and tooltip can be defined.
	 * 
	 * @param name
	 *            the unique name of the config item
	 * @param label
	 *            the label or <code>null</code> for no label
	 * @param icon
	 *            the image or <code>null</code> for no icon
	 * @param autoEnablePattern
	 *            the auto-enable-pattern or <code>null</code> for no pattern
	 * @param tooltip
	 *            the tooltip or <code>null</code> for no tooltip
	 */
	public ConfigItem(String name, String label, ImageIcon icon, String autoEnablePattern,
			String tooltip) {

		if (name == null)
			throw new NullPointerException();
		// The pattern is validated before any field is assigned, so an invalid pattern leaves no
		// half-built item.
		if ((autoEnablePattern != null) && (!isValidPattern(autoEnablePattern)))
			throw new IllegalArgumentException("Auto-enable pattern is invalid");

		this.name = name;
		this.label = label;
		this.icon = icon;
		this.autoEnablePattern = autoEnablePattern;
		this.tooltip = tooltip;
	}

	/**
	 * Create config item with given name as parameter. Also display label, icon, selection
	 * filter and tooltip can be defined.
	 * 
	 * @param name
	 *            the unique name of the config item
	 * @param label
	 *            the label or <code>null</code> for no label
	 * @param icon
	 *            the image or <code>null</code> for no icon
	 * @param selectionFilter
	 *            the selection filter or <code>null</code> for no filter
	 * @param tooltip
	 *            the tooltip or <code>null</code> for no tooltip
	 */
	public ConfigItem(String name, String label, ImageIcon icon, SelectionFilter selectionFilter,
			String tooltip) {

		if (name == null)
			throw new NullPointerException();

		this.name = name;
		this.label = label;
		this.icon = icon;
		this.selectionFilter = selectionFilter;
		this.tooltip = tooltip;
	}

	/**
	 * Create config item with given name as parameter. Additionally display label and tooltip
	 * string can be defined and properties for a menu entry, which will be linked to this button.
	 * 
	 * @param name
	 *            the unique name of the config button item
	 * @param label
	 *            the menu item watermark or <code>null</code>
	 * @param icon
	 *            the menu item image or <code>null</code>
	 * @param tooltip
	 *            the tool tip or <code>null</code>
	 * @param subItems
	 *            subentries for the opening button
	 * @param helpId
	 *            the help ID
	 */
	public ConfigItem(String name, String label, ImageIcon icon, String tooltip,
			MenuEntry[] subItems, String helpId) {

		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.label = label;
		this.icon = icon;
		this.tooltip = tooltip;
		this.subItems = subItems;
		this.helpId = helpId;
	}

	/**
	 * Create config item with given name as parameter. Additionally display label and tooltip
	 * string can be defined and properties for a menu entry, which will be linked to this button.
	 * 
	 * @param name
	 *            the unique name of the config button item
	 * @param label
	 *            the menu item watermark or <code>null</code>
	 * @param icon
	 *            the menu item image or <code>null</code>
	 * @param tooltip
	 *            the tool tip or <code>null</code>
	 * @param subItems
	 *            subentries for the opening button
	 * @param helpId
	 *            the help ID
	 * @param autoEnablePattern
	 *            the auto-enable-pattern or <code>null</code> for no pattern
	 */
	public ConfigItem(String name, String label, ImageIcon icon, String tooltip,
			MenuEntry[] subItems, String helpId, String autoEnablePattern) {

		if (name == null)
			throw new NullPointerException();
		if ((autoEnablePattern != null) && (!isValidPattern(autoEnablePattern)))
			throw new IllegalArgumentException("Auto-enable pattern is invalid");

		this.name = name;
		this.label = label;
		this.icon = icon;
		this.autoEnablePattern = autoEnablePattern;
		this.tooltip = tooltip;
		this.subItems = subItems;
		this.helpId = helpId;
	}

	/**
	 * Create config item with given name as parameter. The tooltip and auto-enable-pattern are not
	 * set. Catches all other needed data for custom menu items.
	 * 
	 * @param name
	 *            the unique name of the config button item
	 * @param subItems
	 *            subentries for the opening button
	 * @param helpId
	 *            the help ID
	 */
	public ConfigItem(String name, MenuEntry[] subItems, String helpId) {
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.subItems = subItems;
		this.helpId = helpId;
	}

	@Override
	public String toString() {
		// Never null for instances made through the public constructors, since they all reject a
		// null name.
		return name;
	}

	/**
	 * Returns whether this instance matches the passed one. i.e. whether all contained members are
	 * equal.
	 * 
	 * @param candidate
	 *            the object to compare
	 * @return boolean <code>true</code> upon match
	 */
	public boolean matches(ConfigItem candidate) {
		
		// A null candidate throws a NullPointerException here.
		if (!Utils.nullSafeEquals(name, candidate.name))
			return false;

		if (!Utils.nullSafeEquals(label, candidate.label))
			return false;

		// Icons compare through equals, which for ImageIcon is identity, so equal images from
		// separate loads do not match.
		if (!Utils.nullSafeEquals(icon, candidate.icon))
			return false;

		if (!Utils.nullSafeEquals(autoEnablePattern, candidate.autoEnablePattern))
			return false;

		if (!Utils.nullSafeEquals(selectionFilter, candidate.selectionFilter))
			return false;

		if (!Utils.nullSafeEquals(tooltip, candidate.tooltip))
			return false;

		if (!Utils.arrayEquals(subItems, candidate.subItems))
			return false;

		if (!Utils.nullSafeEquals(helpId, candidate.helpId))
			return false;
		
		return true;
	}

	/**
	 * Check the format of a pattern.
	 * 
	 * @param pattern
	 *            the pattern to be checked (e.g. "+", "2,").
	 * @return <code>true</code> if the pattern is a valid pattern (e.g. if the
	 *         start value of a range is bigger than the end value of that range
	 *         the pattern would be invalid)
	 */
	public static boolean isValidPattern(String pattern) {

		// check pattern syntax first
		if (!((pattern.equals("?")) || (pattern.equals("*")) || (pattern.equals("+"))
				|| (StringUtils2.matches(pattern, "([0-9+])"))
				|| (StringUtils2.matches(pattern, "([0-9+][,])"))
				|| (StringUtils2.matches(pattern, "([0-9+][,][0-9+])"))
				|| (pattern.equals("never")) || pattern.equals("always")))
			return false;

		if (StringUtils2.matches(pattern, "([0-9+][,][0-9+])")) {

			int start = -1;
			int end = -1;

			// retrieve first value, when possible
			try {
				// For "+,3", parseInt("+") throws, start stays -1, and the pattern is rejected.
				start = Integer.parseInt(pattern.substring(0, pattern.indexOf(',')));
			} catch (Exception e) {
			}

			// retrieve second value, when possible
			try {
				end = Integer.parseInt(pattern.substring(pattern.indexOf(',') + 1));
			} catch (Exception e) {
			}

			// check values
			if ((start == -1) || (end == -1) || (start > end))
				return false;
		}
		return true;
	}

	/**
	 * Checks, if a pattern applies to a given number.
	 * 
	 * @param pattern
	 *            the pattern to be checked (e.g. "+", "2,").
	 * @param number
	 *            the number of rows selected
	 * @return <code>true</code> if the pattern applies to the number given
	 */
	public static boolean appliesTo(String pattern, int number) {

		// allowed syntax
		if (!isValidPattern(pattern))
			throw new IllegalArgumentException("Auto-enable pattern is invalid");

		// simple cases first
		if (pattern.equals("?"))
			return ((number == 0) || (number == 1));
		else if ((pattern.equals("*")) || pattern.equals("always"))
			return true;
		else if (pattern.equals("never"))
			return false;
		else if (pattern.equals("+"))
			return number >= 1;

		// single number
		else if (StringUtils2.matches(pattern, "([0-9+])")) {
			// A lone "+" was handled above, so only one digit reaches this line.
			return ((number == Integer.parseInt(pattern)));

			// at least...
		} else if (StringUtils2.matches(pattern, "([0-9+][,])")) {
			// "2," accepts number >= 2. A "+," pattern passes syntax validation but throws a
			// NumberFormatException here.
			return (number >= Integer.parseInt(pattern.substring(0, pattern.indexOf(','))));

			// range
		} else if (StringUtils2.matches(pattern, "([0-9+][,][0-9+])")) {
			// Both ends are inclusive: "1,3" accepts 1, 2 and 3.
			return ((number >= Integer.parseInt(pattern.substring(0, pattern.indexOf(','))))
					&& (number <= Integer.parseInt(pattern.substring(pattern.indexOf(',') + 1))));
		}

		// involved illegal
		return false;
	}

	/**
	 * Set the auto-enable pattern.
	 * 
	 * @param autoEnablePattern
	 *            the pattern or <code>null</code> if no pattern shall be used.
	 * @return this instance for call-chaining
	 */
	public ConfigItem setAutoEnablePattern(String autoEnablePattern) {

		// check validity
		if ((autoEnablePattern != null) && (!isValidPattern(autoEnablePattern)))
			throw new IllegalArgumentException("Auto-enable pattern is invalid");

		// set pattern
		this.autoEnablePattern = autoEnablePattern;

		// return passed
		return this;
	}

	/**
	 * Set the selection filter.
	 * 
	 * @param selectionFilter
	 *            the selection filter or <code>null</code> for no filter
	 * @return this instance for call-chaining
	 */
	public ConfigItem setSelectionFilter(SelectionFilter selectionFilter) {

		this.selectionFilter = selectionFilter;

		return this;
	}

	// variables
	/**
	 * The name of the config item.
	 */
	public String name = null;

	/**
	 * The label (watermark) of the config item.
	 */
	public String label = null;

	/**
	 * The tooltip of the config item.
	 */
	public String tooltip = null;

	/**
	 * The icon of the config item.
	 */
	public ImageIcon icon = null;

	/**
	 * The autoEnablePattern of the config item.
	 */
	public String autoEnablePattern = null;

	/**
	 * The selection filter of the config item.
	 */
	public SelectionFilter selectionFilter = null;

	/**
	 * If this item is the container for a menu config item, the submenu items will be
	 * listed here.
	 */
	public MenuEntry[] subItems = null;

	/**
	 * By representing a button, this value contains the helpID.
	 */
	public String helpId = null;
}
