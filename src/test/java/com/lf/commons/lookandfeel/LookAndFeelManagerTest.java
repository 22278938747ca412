/*
 * Switches the Swing look and feel through the program's LookAndFeelManager, first to an Acryl
 * theme and then to the first Plastic theme. It checks the installed UIManager class, which themes
 * each entry accepts, and that listeners hear only successful switches. Refused requests leave the
 * current look and feel in place, and the original one is put back after each test.
 */
package com.lf.commons.lookandfeel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Switching the look and feel with a theme through the manager the program uses (needs a display).
 */
class LookAndFeelManagerTest {

	/**
	 * Captured when JUnit creates the instance for the test, before anything is switched.
	 */
	private final LookAndFeel original = UIManager.getLookAndFeel();

	@AfterEach
	void restore() throws Exception {
		// UIManager changes run on the event dispatch thread. The checked exception is rethrown
		// unchecked because the Runnable cannot declare it.
		SwingUtilities.invokeAndWait(() -> {
			try {
				UIManager.setLookAndFeel(original);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void switchesLookAndFeelWithThemeAndTellsListeners() throws Exception {
		LookAndFeelManager manager = LookAndFeels.getSettings();
		Vector<String> changes = new Vector<>();
		LookAndFeelListener listener = new LookAndFeelListener() {
			@Override
			public void lookAndFeelChanged(String name, String theme) {
				changes.add(name + "/" + theme);
			}

			@Override
			public void updateComponentTreeUI() {
			}
		};
		manager.addListener(listener);
		String acryl = "com.jtattoo.plaf.acryl.AcrylLookAndFeel";
		String plastic = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
		try {
			assertTrue(Arrays.asList(manager.getThemes(acryl)).contains("Green"));
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(manager.setLookAndFeel(acryl, "Green"));
				assertEquals(acryl, UIManager.getLookAndFeel().getClass().getName());
				assertTrue(manager.getLookAndFeel(acryl).acceptsTheme("Green"));
				assertFalse(manager.getLookAndFeel(acryl).acceptsTheme("Red"));

				String theme = manager.getThemes(plastic)[0];
				assertTrue(manager.setLookAndFeel(plastic, theme));
				assertEquals(plastic, UIManager.getLookAndFeel().getClass().getName());
				assertTrue(manager.getLookAndFeel(plastic).acceptsTheme(theme));
				// Once Plastic is installed, the Acryl entry no longer reports Green as accepted.
				assertFalse(manager.getLookAndFeel(acryl).acceptsTheme("Green"));

				// an unknown theme, and a look and feel that is not on the class path, are refused
				assertFalse(manager.setLookAndFeel(acryl, "No Such Theme"));
				assertFalse(manager.setLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel", null));
				assertEquals(plastic, UIManager.getLookAndFeel().getClass().getName());
			});
			// Only the two successful switches were reported, in order, and the refused calls
			// added nothing.
			assertEquals(Arrays.asList(acryl + "/Green", plastic + "/" + manager.getThemes(plastic)[0]), changes);
		} finally {
			// The listener is removed even when an assertion fails, so it does not stay registered
			// with the manager.
			manager.removeListener(listener);
		}
	}
}
