/*
 * Lays out a white, left-aligned label on the applet and fills it with a verdict on the running
 * Java version, checked against the regular expression in the "version" applet parameter, using
 * the optional "gomsg" and "nogomsg" texts.
 */
package com.lf.commons.applet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Runnable to put label onto applet.
 */
class VersionCheckRunnable implements Runnable {
	private final JavaVersionApplet applet;

	VersionCheckRunnable(JavaVersionApplet app) {
		applet = app;
	}

	@Override
	public void run() {
		applet.getContentPane().setBackground(Color.WHITE);
		applet.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JavaVersionApplet.setLabel(applet, new JLabel());
		JavaVersionApplet.getLabel(applet).setForeground(Color.BLACK);
		JavaVersionApplet.getLabel(applet).setBackground(Color.WHITE);
		JavaVersionApplet.getLabel(applet).setOpaque(true);
		JavaVersionApplet.getLabel(applet).setFont(JavaVersionApplet.getLabel(applet).getFont().deriveFont(Font.PLAIN));
		JavaVersionApplet.getLabel(applet).setVerticalAlignment(SwingConstants.TOP);
		applet.add(JavaVersionApplet.getLabel(applet));

		// "Unknown" stays the status when anything in the try block throws, for example a missing
		// "version" parameter (a null regex) or an invalid pattern.
		String status = "Unknown";
		String goMsg = "Good";
		String noGoMsg = "Not suitable";

		try {
			String regex = applet.getParameter("version");
			String javaversion = System.getProperty("java.version");
			String param = applet.getParameter("gomsg");

			if (param != null) {
				goMsg = param;
			}

			param = applet.getParameter("nogomsg");

			if (param != null) {
				noGoMsg = param;
			}

			// Only the first match is removed, so the version passes only when that match covers
			// the whole string: regex "1\\.6.*" on "1.6.0_45" leaves "" and gives goMsg, while on
			// "1.7.0" nothing matches, "1.7.0" remains and noGoMsg is shown.
			String test = javaversion.replaceFirst(regex, "");

			if (test.length() == 0) {
				status = goMsg;
			} else {
				status = noGoMsg;
			}
		} catch (Exception e) {
		}

		JavaVersionApplet.getLabel(applet).setText(status);
	}
}
