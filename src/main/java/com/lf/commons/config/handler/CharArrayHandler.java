package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>CharArrayHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for char array type.
 * </p>
 * 
 * 
 */
public class CharArrayHandler implements TypeHandler {

	/**
	 * <p>
	 * Create char array type handler.
	 * </p>
	 * 
	 */
	public CharArrayHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return char[].class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return char[].class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// The chars are copied one for one, so the text is exactly the array content.
			return new String((char[]) object);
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
			// Null input throws here; an empty string gives an empty array.
			return serialized.toCharArray();
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
