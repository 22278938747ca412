package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.io.File;

/**
 * <p>
 * <code>FileHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.io.File type.
 * </p>
 * 
 * 
 */
public class FileHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.io.File type handler.
	 * </p>
	 * 
	 */
	public FileHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return File.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return File.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// The absolute path is stored, so a relative file reads back resolved against the
			// working directory at serialize time.
			return ((File) object).getAbsolutePath();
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
			// Any string is accepted, including the empty string; no check is made that the file
			// exists.
			return new File(serialized);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
