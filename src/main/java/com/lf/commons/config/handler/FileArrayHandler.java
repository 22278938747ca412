/*
 * Stores a File array as a Configuration that holds a COUNT entry and one FIELD_n entry per file,
 * numbered from 1. That Configuration goes through the Configuration handler to become a string.
 * deserialize reads the same keys back into an array of size COUNT, and any failure ends in
 * IllegalArgumentException.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;

import java.io.File;

/**
 * <p>
 * <code>FileArrayHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for java.io.File[] type.
 * </p>
 * 
 * 
 */
public class FileArrayHandler implements TypeHandler {

	/**
	 * <p>
	 * Create java.io.File[] type handler.
	 * </p>
	 * 
	 */
	public FileArrayHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return File[].class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return File[].class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			Configuration configuration = new Configuration();
			configuration.setCompression("GZIPPED");
			configuration.setEncoding("UTF-8");
			File[] files = (File[]) object;
			configuration.setInt("COUNT", files.length);
			for (int i=0; i<files.length; i++) {
				// Keys are 1-based, so a two-file array gives COUNT 2, FIELD_1 and FIELD_2, and an
				// empty array gives only COUNT 0.
				configuration.setObject("FIELD_" + (i+1), files[i]);
			}
			return ConfigFactory.createTypeHandler(Configuration.class).serialize(configuration);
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
			Configuration configuration = (Configuration) ConfigFactory.createTypeHandler(Configuration.class).deserialize(serialized);
			int count =  configuration.getInt("COUNT");
			File[] files = new File[count];
			for (int i=1; i<=count; i++) {
				// Key FIELD_i fills slot i-1, which matches the numbering used by serialize.
				files[i-1] = (File) configuration.getObject("FIELD_" + i, File.class);
			}
			return files;
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

}
