package com.lf.commons.config;

/**
 * Interface for listener of changes.
 */
public interface ConfigurationListener {

	/**
	 * Changed value of the given bean.
	 */
	public void configurationChanged(Configuration object);
}
