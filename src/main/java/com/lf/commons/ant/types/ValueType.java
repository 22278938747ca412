package com.lf.commons.ant.types;

import org.apache.tools.ant.types.DataType;

/**
 * Singleton value type for a string.
 */
public class ValueType extends DataType {
	private String value = null;

	/**
	 * Both setters write the same field, so the last one Ant calls wins.
	 */
	public void setValue(String v) {
		value = v;
	}

	/**
	 * Does the same as setValue.
	 */
	public void setText(String text) {
		value = text;
	}

	public String getValue() {
		return value;
	}
}
