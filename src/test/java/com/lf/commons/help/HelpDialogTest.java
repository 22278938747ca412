/*
 * Loads the help set packaged under the commons.hs name with JavaHelp and opens a HelpDialog on
 * the event thread at the files topic. It then checks the URL lookup for an ID, that an unknown ID
 * leaves the current page, and the back button's tooltip. The help frame is disposed on the event
 * thread in finally, even when an assertion fails.
 */
package com.lf.commons.help;

import static org.junit.jupiter.api.Assertions.*;

import javax.help.BackAction;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HelpDialogTest {

	@Test
	void showsTopicsOfTheShippedHelpSet() throws Exception {
		ClassLoader cl = HelpDialog.class.getClassLoader();
		HelpSet hs = new HelpSet(cl, HelpSet.findHelpSet(cl, "com/lf/commons/help/commons.hs"));
		// A one-element array lets the lambda hand the dialog out of invokeAndWait.
		HelpDialog[] dialog = new HelpDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new HelpDialog(hs);
			dialog[0].showTopic("files");
		});
		HelpDialog help = dialog[0];
		try {
			assertEquals("files", help.getCurrentID().id);
			assertTrue(help.getHelpUrl("intro").endsWith("pages/intro.html"), help.getHelpUrl("intro"));
			// getHelpUrl returns null for an ID that is not in the help set's map.
			assertNull(help.getHelpUrl("no.such.topic"));
			// an unknown topic leaves the page as it is
			SwingUtilities.invokeAndWait(() -> help.showTopic("no.such.topic"));
			assertEquals("files", help.getCurrentID().id);
			AbstractButton back = help.findButtonByAction(BackAction.class.getName());
			assertEquals("Show previous page", back.getToolTipText());
		} finally {
			SwingUtilities.invokeAndWait(() -> help.getHelpFrame().dispose());
		}
	}
}
