package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>CharacterHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Character type.
 * </p>
 * 
 * 
 */
public class CharacterHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Character type handler.
	 * </p>
	 * 
	 */
	public CharacterHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Character.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Character.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// The result is always one char long.
			return ((Character) object).toString();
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
			// Only the first char is kept, so "ab" reads back as 'a'; an empty string fails.
			return serialized.charAt(0);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
