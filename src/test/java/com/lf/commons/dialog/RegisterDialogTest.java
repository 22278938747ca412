/*
 * Opens the register dialog on the event thread with a license that holds no registration. Each
 * tab must be enabled only if its component is named "panelKey", and the status bar must show the
 * invalid-license text. A made-up PGP message is then pasted and registered. Afterwards the info
 * tab stays disabled, the license has no raw license and the status text is unchanged.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.license.License2;
import com.lf.commons.license.PgpKeyManagerTest;
import com.lf.commons.ui.StatusBar;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Without a license the register dialog shows the unlicensed state, and registering a made-up key is refused. */
class RegisterDialogTest {

	@Test
	void unlicensedStateAndRefusedRegistration() throws Exception {
		License2 license = new License2("Test 1.0.0", new Date(), "Licensee <licensee@example.org>", "password", null,
				new PgpKeyManagerTest.Secrets(), new PgpKeyManagerTest.Secrets());
		// A one-element array lets the lambda that runs on the event thread hand the dialog back
		// to the test thread.
		RegisterDialog[] dlg = new RegisterDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dlg[0] = new RegisterDialog(JOptionPane.getRootFrame());
			dlg[0].setLicenseManager(license);
		});
		JTabbedPane tabs = find(dlg[0], JTabbedPane.class, "tabbedPane");
		StatusBar statusBar = find(dlg[0], StatusBar.class, null);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// The tab title is passed as the failure message, so a failing case names the tab.
				assertEquals(tabs.getComponentAt(i).getName().equals("panelKey"), tabs.isEnabledAt(i), tabs.getTitleAt(i));
			}
			assertEquals(CommonsCore.getText(License2.class, "INVALID_LICENSE"), statusBar.getMessage());
		});

		SwingUtilities.invokeAndWait(() -> {
			dlg[0].textAreaKey_I18N.setText("-----BEGIN PGP MESSAGE-----\n\nhQEMA1234567890\n-----END PGP MESSAGE-----\n");
			find(dlg[0], JButton.class, "buttonRegister_I18N").doClick();
		});
		// the register action was queued on the event thread before this check
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(tabs.isEnabledAt(tabs.indexOfComponent(find(dlg[0], Component.class, "scrollPaneInfo"))));
			assertNull(license.getRawLicense());
			assertEquals(CommonsCore.getText(License2.class, "INVALID_LICENSE"), statusBar.getMessage());
			dlg[0].dispose();
		});
	}

	/**
	 * Depth-first search in component order that returns the first component of the given type
	 * whose name equals name, or of any name when name is null. A matching container is returned
	 * before its children are searched, and null comes back when nothing in the tree matches.
	 */
	static <T> T find(Container root, Class<T> type, String name) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (name == null || name.equals(c.getName()))) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, name);
				if (found != null) return found;
			}
		}
		return null;
	}
}
