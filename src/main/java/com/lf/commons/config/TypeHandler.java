package com.lf.commons.config;

/**
 * Interface for serializing special types into string and back.
 */
public interface TypeHandler {
	/**
	 * Type of handling objects.
	 */
	public String getType();

	/**
	 * Handles the type in form of a class.
	 */
	public Class getClassType();
	
	/**
	 * Converts an instance to string.
	 */
	public String serialize(Object obj);
	
	/**
	 * Converts the string back to an instance.
	 */
	public Object deserialize(String text);
}
