package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>IntegerHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Integer type.
 * </p>
 * 
 * 
 */
public class IntegerHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Integer type handler.
	 * </p>
	 * 
	 */
	public IntegerHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Integer.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Integer.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// Plain decimal form, e.g. -5, which parseInt reads back.
			return ((Integer) object).toString();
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
			// Values outside the int range, e.g. "2147483648", fail to parse.
			return Integer.parseInt(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

}
