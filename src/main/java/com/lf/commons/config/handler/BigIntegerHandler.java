package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.math.BigInteger;

/**
 * <p>
 * <code>BigIntegerHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.math.BigInteger type.
 * </p>
 * 
 * 
 */
public class BigIntegerHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.math.BigInteger type handler.
	 * </p>
	 * 
	 */
	public BigIntegerHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return BigInteger.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return BigInteger.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// Decimal text with an optional leading minus, e.g. -42, as the BigInteger string
			// constructor accepts.
			return ((BigInteger) object).toString();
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
			// A null, empty or malformed string, or one with leading or trailing spaces, fails
			// here and becomes the bare IllegalArgumentException below.
			return new BigInteger(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
