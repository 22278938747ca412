package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.util.Date;

/**
 * <p>
 * <code>DateHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.util.Date type.
 * </p>
 * 
 * 
 */
public class DateHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.util.Date type handler.
	 * </p>
	 * 
	 */
	public DateHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Date.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Date.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// Written as epoch milliseconds so that no formatting or time zone affects the round
			// trip.
			return Long.toString(((Date) object).getTime());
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
			// Milliseconds since the epoch, e.g. 0 is the epoch itself; there is no time zone in
			// the text.
			return new Date(Long.parseLong(serialized));
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
