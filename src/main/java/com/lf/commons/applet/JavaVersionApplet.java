/*
 * Applet whose init builds a single status label on the Swing event thread by running
 * VersionCheckRunnable, which stores the label through the static setLabel and getLabel pair
 * because the field is private; start, stop and destroy do nothing.
 */
package com.lf.commons.applet;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Checks the Java version and shows the status as string.
 */
public class JavaVersionApplet extends JApplet {
	private JLabel label;

	@Override
	public void init() {
		try {
			// invokeAndWait holds init until the runnable finishes; any exception it raises is
			// swallowed, leaving the applet without the status text.
			SwingUtilities.invokeAndWait(new VersionCheckRunnable(this));
		} catch (Exception e) {
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public String getAppletInfo() {
		return "Checks the Java version on the client and prints the status for a desired version.";
	}

	@Override
	public String[][] getParameterInfo() {
		String[][] info = { { "version", "regex",
				"Regular expression to check Java version (required)" }, { "gomsg", "string",
						"Terms for output like \"Good\" (optional)" }, { "nogomsg", "string",
								"Terms for output like \"Please install Java 1.6\" (optional)" } };

		return info;
	}

	static JLabel setLabel(JavaVersionApplet applet, JLabel label) {
		applet.label = label;
		return label;
	}

	static JLabel getLabel(JavaVersionApplet applet) {
		return applet.label;
	}
}
