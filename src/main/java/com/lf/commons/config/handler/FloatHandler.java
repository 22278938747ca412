package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>FloatHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Float type.
 * </p>
 * 
 * 
 */
public class FloatHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Float type handler.
	 * </p>
	 * 
	 */
	public FloatHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Float.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Float.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// toString writes NaN and Infinity as words that parseFloat accepts.
			return ((Float) object).toString();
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
			// Leading and trailing whitespace is trimmed; a null or malformed string fails.
			return Float.parseFloat(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
