package com.lf.commons.util2;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

/**
 * NamedValue are simple objects holding a value, additionally having a
 * human readable name and further to assist differentiation between multiple
 * items a category and description.
 */
public class NamedValue {

	/**
	 * Default constructor. <b>IMPORTANT:</b> <i>ALWAYS</i> check return value
	 * of development helper method 'Beans.isDesignTime()' for receiving a
	 * <code>true</code> value first before calling. Will raise an exception
	 * otherwise. Added solely for Java Bean compliance, although do not support
	 * Java Bean interface in first place.
	 * 
	 * @see java.lang.InstantiationException
	 */
	public NamedValue() throws InstantiationException {
		// Beans.isDesignTime() is true only inside a bean builder, so at run time this constructor
		// always throws and every instance must come from the five-argument constructor.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Constructor. Initializes instance with passed values.
	 * 
	 * @param name
	 *            the name (human readable identifier)
	 * @param id
	 *            the associated identifier
	 * @param category
	 *            the category
	 * @param description
	 *            the description
	 * @param value
	 *            the value
	 */
	public NamedValue(String name, String id, String category,
			String description, Object value) {
		// Fields are stored as passed, with no null checks; any of them may be null, and
		// toString() and matches() must cope with that.
		this.name = name;
		this.id = id;
		this.category = category;
		this.description = description;
		this.value = value;
	}

	/**
	 * Returns the name if non-<code>null</code> and the empty string otherwise.
	 * 
	 * @return the name or the empty string in case the name is
	 *         <code>null</code>
	 */
	@Override
	public String toString() {
		// Keeps toString() from returning null so list and combo renderers always get a string.
		if (name == null)
			return "";
		else
			return name;
	}

	/**
	 * Returns whether this instance matches the passed one. i.e. returns
	 * <code>true</code> if
	 * <code>true == FieldAccessor.fieldsEqual(this, other)</code>.
	 * 
	 * @param other
	 *            the object to check
	 * @return boolean <code>true</code> on match and <code>false</code>
	 *         otherwise
	 * @see com.lf.commons.util.FieldAccessor
	 */
	public boolean matches(NamedValue other) {
		// Compares field by field through FieldAccessor rather than by identity, so two distinct
		// instances with equal contents match.
		return (FieldAccessor.fieldsEqual(this, other));
	}

	/**
	 * Gets/sets the human readable name.
	 */
	public String name;

	/**
	 * Gets/sets an arbitrary identifier.
	 */
	public String id;

	/**
	 * An arbitrary text used for categorization.
	 */
	public String category;

	/**
	 * Can hold an arbitrary user object.
	 */
	public Object value;

	/**
	 * An arbitrary description/comment for documentation purpose.
	 */
	public String description;
}
