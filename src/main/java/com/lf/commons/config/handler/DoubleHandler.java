package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>DoubleHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Double type.
 * </p>
 * 
 * 
 */
public class DoubleHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Double type handler.
	 * </p>
	 * 
	 */
	public DoubleHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Double.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Double.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// Double.toString keeps enough digits that parseDouble gives back the same value.
			return ((Double) object).toString();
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
			// A null string throws here, and so does any text that is not a valid number.
			return Double.parseDouble(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
