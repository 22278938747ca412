package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.math.BigDecimal;

/**
 * <p>
 * <code>BigDecimalHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.math.BigDecimal type.
 * </p>
 * 
 * 
 */
public class BigDecimalHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.math.BigDecimal type handler.
	 * </p>
	 * 
	 */
	public BigDecimalHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return BigDecimal.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return BigDecimal.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// toString may use exponent notation, e.g. "1E+3", which the BigDecimal string
			// constructor reads back with the same scale.
			return ((BigDecimal) object).toString();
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
			// A null, empty or malformed string fails here and is reported only as the bare
			// IllegalArgumentException below.
			return new BigDecimal(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
