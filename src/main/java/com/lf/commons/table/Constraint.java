package com.lf.commons.table;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

/**
 * A <code>Constraint</code> object binds a rule of a certain type to a given value.
 * 
 */
public class Constraint {

	/**
	 * Default constructor. <b>IMPORTANT:</b> <i>ALWAYS</i> check return value of development helper
	 * method 'Beans.isDesignTime()' for receiving a <code>true</code> value first before calling.
	 * Will raise an exception otherwise. Added solely for Java Bean compliance, although do not
	 * support Java Bean interface in first place.
	 * 
	 * @see java.lang.InstantiationException
	 */
	public Constraint() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Constructor. Initializes instance with passed values.
	 * 
	 * @param type
	 *            the flag to define the kind of constraint
	 * @param value
	 *            the value assigned to the constraint
	 */
	public Constraint(int type, Object value) {
		// Only the four TYPE_ constants are accepted, and every one of them requires a non-null
		// value.
		if ((type == TYPE_CUSTOM) || (type == TYPE_FIXED_VALUE) || (type == TYPE_LIST_OF_VALUES)
				|| (type == TYPE_RANGE)) {
			if (value == null)
				throw new NullPointerException();
		} else
			throw new IllegalArgumentException("Unsupported constraint type: " + type);
		this.type = type;
		this.value = value;
	}

	/**
	 * Returns the value as string representation.
	 * 
	 * @return the value as string
	 */
	public String toString() {
		// This never fails for instances made through the constructor, but a null assigned
		// directly to the public value field makes it throw.
		return value.toString();
	}

	/**
	 * Returns the name for constants <code>TYPE_CUSTOM</code>, <code>TYPE_FIXED_VALUE</code>,
	 * <code>TYPE_LIST_OF_VALUES</code> or <code>TYPE_RANGE</code> respectively.
	 * 
	 * @param type
	 *            constant value
	 * @return the name for the type passed
	 */
	public static String typeName(int type) {

		// define label for type
		if (type == TYPE_CUSTOM)
			return "TYPE_CUSTOM";
		else if (type == TYPE_FIXED_VALUE)
			return "TYPE_FIXED_VALUE";
		else if (type == TYPE_LIST_OF_VALUES)
			return "TYPE_LIST_OF_VALUES";
		else if (type == TYPE_RANGE)
			return "TYPE_RANGE";

		// non-supported type; throw exception
		else
			throw new IllegalArgumentException("Unsupported constraint type: " + type);
	}

	/**
	 * Returns whether this instance matches the passed one. i.e. returns
	 * <code>true</code> if
	 * <code>true == FieldAccessor.fieldsEqual(this, other)</code>.
	 * 
	 * @param other
	 *            the other <code>Constraint</code>
	 * @return boolean <code>true</code> on match and <code>false</code>
	 *         otherwise
	 */
	public boolean matches(Constraint other) {
		// Compares field by field through FieldAccessor, so type and value are both included in
		// the match.
		return FieldAccessor.fieldsEqual(this, other);
	}

	/**
	 * Returns the type of constraint.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns the value assigned to the constraint.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * These constants feed the constructor check and typeName(). A new type must be added to both.
	 */
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_FIXED_VALUE = 1;
	public static final int TYPE_LIST_OF_VALUES = 2;
	public static final int TYPE_RANGE = 3;

	/**
	 * Public and writable, so the constructor's checks can be bypassed after construction.
	 */
	public int type;
	public Object value;
}
