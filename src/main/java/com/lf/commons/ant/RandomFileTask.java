package com.lf.commons.ant;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import com.lf.commons.license.RandomWriter;

/**
 * Ant task that fills a file with random bytes via RandomWriter.
 */
public class RandomFileTask extends Task {

	/** File which is filled with pure random bytes. */
	private String file = null;

	/** Length of the random file. */
	private String length = null;

	/** Decide if task fails or not in case of exception. */
	private boolean failOnError = false;

	/**
	 * Sets the name of the file to fill with random bytes.
	 */
	public void setFile(String fm) {
		file = fm;
	}

	/**
	 * Sets the length of the random file.
	 */
	public void setLength(String s) {
		length = s;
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
		// Default size, kept when the length attribute is absent or not a number and failOnError
		// is off.
		int len = 1024;

		if (length != null) {
			try {
				len = Integer.parseInt(length);
			} catch (Exception e) {
				if (failOnError) {
					throw new BuildException("Length " + length + " is not valid", getLocation());
				}
			}
		}

		// An I/O failure is ignored unless failOnError is set, leaving the file possibly missing
		// or partial.
		try {
			RandomWriter write = new RandomWriter();
			write.writeRandom(file, len);
		} catch (IOException e) {
			if (failOnError) {
				throw new BuildException("File " + file + " could not be created", getLocation());
			}
		}
	}
}
