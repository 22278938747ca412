package com.lf.commons.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that writes host information as prefixed properties into a properties file.
 */
public class PropertiesTask extends Task {
	/** Scope of the operation - net or all. */
	private String scope = "all";

	/** Property file where to write the new props. */
	private String destFile = null;

	/** Decide if task fails or not in case of exception. */
	private boolean failOnError = false;

	/** Prefix for the additional properties. */
	public static String prefix = "ant.lf.";

	/** Value used when a property could not be determined. */
	public static String unknownValue = "?";

	/**
	 * Sets the flag for the required scope.
	 */
	public void setScope(String p) {
		scope = p;
	}

	/**
	 * Sets the name of the output file.
	 */
	public void setDestFile(String fm) {
		destFile = fm;
	}

	/**
	 * Sets the flag for changing fail on error property.
	 */
	public void setFailOnError(boolean fail) {
		failOnError = fail;
	}

	/**
	 * The main method which has access to all the ant capabilities.
	 */
	@Override
	public void execute() {
		Properties props = new Properties();

		// Any scope other than "net" or "all" writes a file with only the header comment.
		if (scope.equals("net") || scope.equals("all")) {
			addHostProperties(props);
		}

		try {
			File f = new File(destFile);
			FileOutputStream prop_out = new FileOutputStream(f);
			props.store(prop_out,
					"Additional properties created with Commons PropertiesTask.\n#Copyright (c) 2005-2026 Example Vendor. All rights reserved.\n#Use is subject to license terms.");
			prop_out.close();
		} catch (IOException e) {
			if (failOnError) {
				throw new BuildException("File " + destFile + " could not be created", getLocation());
			}
		}
	}

	/**
	 * Each property is looked up on its own, so a failure of one still lets the other be set.
	 */
	private void addHostProperties(Properties props) {
		// Holds the current key so the error message names the property that failed.
		String key = "";

		try {
			key = prefix + "ip";
			props.setProperty(key, InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			if (failOnError) {
				throw new BuildException("Property " + key + " could not be determined", getLocation());
			}

			// Without failOnError a failed lookup stores "?" instead of leaving the key out.
			props.setProperty(key, unknownValue);
		}

		try {
			key = prefix + "hostname";
			InetAddress addr = InetAddress.getLocalHost();
			// The name is lowercased so the value does not depend on the resolver's casing.
			props.setProperty(key, addr.getCanonicalHostName().toLowerCase());
		} catch (Exception e) {
			if (failOnError) {
				throw new BuildException("Property " + key + " could not be determined", getLocation());
			}

			props.setProperty(key, unknownValue);
		}
	}
}
