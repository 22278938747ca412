package com.lf.commons.config;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;
import java.lang.reflect.Field;

/**
 * Class representing the definition of an indexed field.
 */
public class FieldDef {
	/** Variable name within configuration. */
	public String variable;
	
	/** Type identifier. */
	public String type;
	
	/** Containing reflect field. */
	public Field field;

	/**
	 * Simple default constructor for beans.
	 */
	public FieldDef() throws InstantiationException {
		// Instances are allowed only in a bean design tool; code uses the three-argument
		// constructor.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Constructor with data.
	 */
	public FieldDef(String variable, String type, Field field) {
		this.variable = variable;
		this.type = type;
		this.field = field;
	}

	/**
	 * String representation for serialization.
	 */
	@Override
	public String toString() {
		// The field is left out, so only variable and type survive this form.
		return variable + "|" + type;
	}
	
	/**
	 * Equal comparison.
	 */
	public boolean equals(FieldDef fd) {
		// An overload taking FieldDef, not an override of equals(Object), so hash collections and
		// equals(Object) callers do not use it.
		return FieldAccessor.areEqual(this, fd);
	}
}
