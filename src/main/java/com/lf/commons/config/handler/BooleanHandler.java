package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>BooleanHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Boolean type.
 * </p>
 * 
 * 
 */
public class BooleanHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Boolean type handler.
	 * </p>
	 * 
	 */
	public BooleanHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Boolean.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Boolean.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// String.valueOf turns a null Boolean into "null", so null is written out and reads
			// back as false.
			return String.valueOf((Boolean) object);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Object deserialize(final String serialized) {
		try {
			// parseBoolean never throws; any text other than a case-insensitive "true", null
			// included, yields false.
			return Boolean.parseBoolean(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
