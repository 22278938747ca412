/*
 * Builds a key manager in a temporary directory, generates two key pairs and records their
 * formatted key ids. The controller fills a menu, and its item with action command
 * "actionPGPManage" is clicked. The test then waits for a showing key dialog whose table holds two
 * rows, checks that the first cells of those rows equal the recorded ids, and closes the dialog
 * with Cancel.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.license.PgpKeyManagerTest;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The key manager entry of the menu that populateMenu builds opens the key dialog listing the manager's keys. */
class PGPKeyDialogControllerTest {

	@TempDir
	Path tmp;

	@Test
	void keyManagerMenuItemListsTheKeys() throws Exception {
		PgpKeyManager pkm = new PgpKeyManager("", "store-pw", tmp.toFile(), new PgpKeyManagerTest.Secrets());
		// Sorted sets make the final comparison independent of the order in which keys are
		// generated or listed.
		Set<String> ids = new TreeSet<>();
		for (String user : new String[] {"Alice <alice@example.org>", "Bob <bob@example.org>"}) {
			ids.add(PgpHelper.formatKeyId(pkm.generateKeyPair(1024, user, "RSA", "pw", PgpHelper.getCompressionAlgorithms(),
					PgpHelper.getHashAlgorithms(), PgpHelper.getCipherAlgorithms(), 0).getKeyID()));
		}
		PGPKeyDialogController controller = new PGPKeyDialogController(pkm);
		JMenu menu = new JMenu("PGP");
		SwingUtilities.invokeAndWait(() -> controller.populateMenu(menu));
		JMenuItem manage = null;
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && "actionPGPManage".equals(menu.getItem(i).getActionCommand())) manage = menu.getItem(i);
		}
		JMenuItem item = manage;
		SwingUtilities.invokeAndWait(item::doClick);

		// The dialog may show before its table is filled, so the wait accepts only a showing
		// dialog that already lists both rows.
		PGPKeyDialog dialog = Gui.await("the key dialog listing both keys", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof PGPKeyDialog && w.isShowing() && ((PGPKeyDialog) w).tablePanel.getRows().length == 2) return (PGPKeyDialog) w;
			}
			return null;
		});
		Set<String> shown = new TreeSet<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Object[] row : dialog.tablePanel.getRows()) shown.add((String) row[0]);
			dialog.buttonCancel_I18N.doClick();
		});
		assertEquals(ids, shown);
		Gui.await("the key dialog closed", () -> !dialog.isShowing());
	}
}
