package com.lf.commons.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import com.lf.commons.license.PassphraseGenerator;

/**
 * Ant task that writes one generated passphrase into a properties file under a single key.
 */
public class PassphraseTask extends Task {
	/** File with binary data. */
	private String sourceFile = null;

	/** Property file where to write the new props. */
	private String destFile = null;

	/** Length of passphrase. */
	private String length = null;

	/** Name of the property. */
	private String property = null;

	/** Decide if task fails or not in case of exception. */
	private boolean failOnError = false;

	/**
	 * Sets the name of the base input file
	 */
	public void setSourceFile(String fm) {
		sourceFile = fm;
	}

	/**
	 * Sets the name of the output file.
	 */
	public void setDestFile(String fm) {
		destFile = fm;
	}

	/**
	 * Sets the length of the passphrase.
	 */
	public void setLength(String s) {
		length = s;
	}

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
		Properties props = new Properties();
		// Default length, kept when the length attribute is absent or not a number and failOnError
		// is off.
		int len = 32;
		// Default key reuses the prefix of PropertiesTask, e.g. "ant.lf.passphrase".
		String key = PropertiesTask.prefix + "passphrase";

		if (length != null) {
			try {
				len = Integer.parseInt(length);
			} catch (Exception e) {
				if (failOnError) {
					throw new BuildException("Length " + length + " is not valid", getLocation());
				}
			}
		}

		if (property != null) {
			// A blank name is rejected only with failOnError; otherwise the blank name is still
			// used as the key.
			if (property.trim().isEmpty() && failOnError) {
				throw new BuildException("Property " + property + " is not valid", getLocation());
			}

			key = property;
		}

		// If generation fails without failOnError, props stays empty and an empty properties file
		// is still written.
		try {
			props.setProperty(key, PassphraseGenerator.generatePassphrase(sourceFile, len));
		} catch (IOException e) {
			if (failOnError) {
				throw new BuildException("Passphrase could not be extracted from file " + sourceFile, getLocation());
			}
		}

		// The destination file is always overwritten, even when no property was set.
		try {
			File f = new File(destFile);
			FileOutputStream prop_out = new FileOutputStream(f);
			props.store(prop_out,
					"Additional properties created with Commons PassphraseTask.\n#Copyright (c) 2005-2026 Example Vendor. All rights reserved.\n#Use is subject to license terms.");
			prop_out.close();
		} catch (IOException e) {
			if (failOnError) {
				throw new BuildException("File " + destFile + " could not be created", getLocation());
			}
		}
	}
}
