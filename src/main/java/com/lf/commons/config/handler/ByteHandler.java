package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>ByteHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Byte type.
 * </p>
 * 
 * 
 */
public class ByteHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Byte type handler.
	 * </p>
	 * 
	 */
	public ByteHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Byte.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Byte.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// A null or non-Byte argument throws here and becomes the bare
			// IllegalArgumentException below.
			return ((Byte) object).toString();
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
			// Only -128 to 127 parse; "128" is out of range and fails.
			return Byte.parseByte(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
