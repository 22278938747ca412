package com.lf.commons.util;

import java.util.Properties;

/**
 * A status report as read from support data: its entries as properties.
 */
public class StatusReport2 {

	private final Properties properties;

	public StatusReport2(Properties properties) {
		// A null argument gives an empty set, so getProperties never returns null.
		this.properties = properties != null ? properties : new Properties();
	}

	public Properties getProperties() {
		return properties;
	}
}
