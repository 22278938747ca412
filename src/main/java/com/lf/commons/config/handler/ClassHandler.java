package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * <p>
 * <code>ClassHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.lang.Class type.
 * </p>
 * 
 * 
 */
public class ClassHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.lang.Class type handler.
	 * </p>
	 * 
	 */
	public ClassHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Class.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Class.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// getName gives the binary name, e.g. "[I" for int[], which Class.forName reads back.
			return ((Class) object).getName();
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
			// Null is rejected up front and falls through to the throw below.
			if (serialized != null)
				return Class.forName(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
