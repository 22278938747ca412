/*
 * Swing action behind a JarInfoPanel's extract button: it holds the panel, the JAR's path and the
 * text bundle, and each click hands itself to a new JarExtractTask; the package-private static
 * getters expose those three fields within the package.
 */
package com.lf.commons.info;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * Action of a {@link JarInfoPanel} extracting its JAR into a directory the user chooses.
 */
public class JarExtractAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final JarInfoPanel panel;
	private final String jarPath;
	private final ResourceBundle bundle;

	JarExtractAction(JarInfoPanel panel, String jarPath, ResourceBundle bundle) {
		// The text under key JarInfo.extract becomes the action's name, which a JButton built on
		// this action shows as its label.
		super(bundle.getString("JarInfo.extract"));
		this.panel = panel;
		this.jarPath = jarPath;
		this.bundle = bundle;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// run() is called directly, not through a new Thread, so for a button click it starts on
		// the event dispatch thread.
		new JarExtractTask(this).run();
	}

	static ResourceBundle getBundle(JarExtractAction action) {
		return action.bundle;
	}

	static JarInfoPanel getPanel(JarExtractAction action) {
		return action.panel;
	}

	static String getJarPath(JarExtractAction action) {
		return action.jarPath;
	}
}
