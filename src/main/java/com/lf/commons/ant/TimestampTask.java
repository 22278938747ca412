package com.lf.commons.ant;

import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task that sets a property to the current time in milliseconds since the epoch.
 */
public class TimestampTask extends Task {
	/** Name of the property. */
	private String property = null;

	/** Decide if task fails or not in case of exception. */
	private boolean failOnError = false;

	/**
	 * Sets the name of the property.
	 */
	public void setProperty(String p) {
		property = p;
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
		// Without failOnError a null or blank name falls through to the lookup below.
		if ((property == null || property.trim().isEmpty()) && failOnError) {
			throw new BuildException("Property " + property + " is not valid", getLocation());
		}

		// An existing property is never overwritten, matching Ant's immutable properties.
		if (getProject().getProperty(property) == null) {
			getProject().setProperty(property, String.valueOf(new Date().getTime()));
		}
	}
}
