package com.lf.commons.table;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

/**
 * A <code>Setting</code> object maps a true/false state to a named key.
 * 
 */
public class Setting {

	/**
	 * Default constructor. <b>IMPORTANT:</b> <i>ALWAYS</i> check return value of
	 * development helper method 'Beans.isDesignTime()' for receiving a
	 * <code>true</code> value first before calling. Will raise an exception
	 * otherwise. Added solely for Java Bean compliance, although do not support
	 * Java Bean interface in first place.
	 * 
	 * @see java.lang.InstantiationException
	 */
	@SuppressWarnings("unused")
	public Setting() throws InstantiationException {
		// This always throws outside design time; use the three-argument constructor.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Constructor. Initializes instance with passed values.
	 * 
	 * @param name
	 *            the display name
	 * @param key
	 *            the key of the setting
	 * @param value
	 *            the state for the key
	 */
	public Setting(String name, String key, boolean value) {
		// Both name and key are required. toString() returns the name, and the key is where the
		// state is stored.
		if (name == null)
			throw new NullPointerException();
		if (key == null)
			throw new NullPointerException();
		this.name = name;
		this.key = key;
		this.enabled = value;
	}

	/**
	 * Returns name as string representation.
	 * @return the name
	 */
	public String toString() {
		return name;
	}

	/**
	 * Returns whether this instance matches the passed one. i.e. returns
	 * <code>true</code> if
	 * <code>true == FieldAccessor.fieldsEqual(this, other)</code>.
	 * 
	 * @param other
	 *            the other <code>Setting</code>
	 * @return boolean <code>true</code> on match and <code>false</code>
	 *         otherwise
	 */
	public boolean matches(Setting other) {
		// Compares field by field through FieldAccessor, so name, key and enabled must all be
		// equal.
		return FieldAccessor.fieldsEqual(this, other);
	}

	/**
	 * The name of the setting.
	 */
	public String name;

	/**
	 * The key, where the value is stored.
	 */
	public String key;

	/**
	 * The state for the setting.
	 */
	public boolean enabled;
}
