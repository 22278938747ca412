package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.awt.Color;

/**
 * <p>
 * <code>ColorHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.awt.Color type.
 * </p>
 * 
 * 
 */
public class ColorHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.awt.Color type handler.
	 * </p>
	 * 
	 */
	public ColorHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Color.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Color.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// getRGB packs alpha into the top byte, e.g. opaque red is 0xFFFF0000, written as
			// -65536.
			return Integer.toString(((Color) object).getRGB());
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
			// The alpha is in the top byte, as serialize writes it.
			return new Color(Integer.parseInt(serialized), true);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

}
