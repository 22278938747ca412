package com.lf.commons.dialog.status;

import java.util.Properties;

/**
 * Property provider interface.
 */
public interface PropertyProvider {
	/**
	 * Gets the properties.
	 * 
	 * @return java.util.Properties
	 */
	public Properties getProperties();
}
