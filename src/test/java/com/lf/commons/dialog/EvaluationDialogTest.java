/*
 * Points the evaluation dialog at a local HTTP server that records the request body and answers
 * 403. The dialog runs modally on its own thread; the test waits for it to show, presses OK and
 * waits for the refusal text in the status bar. It then checks that the request carried the
 * license checksum of the entered user data, that the dialog stayed open without license data, and
 * that Cancel ends it with BUTTON_CANCEL.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.StatusBar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A trial request that the web service refuses (a stand-in on 127.0.0.1) leaves the dialog open with the refusal shown. */
class EvaluationDialogTest {

	@Test
	void refusedTrialRequestIsShownAndGivesNoLicense() throws Exception {
		AtomicReference<String> request = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/trial", exchange -> {
			request.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		try {
			EvaluationDialog[] dlg = new EvaluationDialog[1];
			// The dialog is built and given its URL and edition on the event thread; the user data
			// below is set from the test thread.
			SwingUtilities.invokeAndWait(() -> {
				dlg[0] = EvaluationDialog.createDefaultDialog(null, "Trial", "Your data");
				try {
					dlg[0].setWebServiceURL(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/trial"));
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
				dlg[0].addEdition("Basic Edition", "Basic Edition", true);
			});
			dlg[0].setUserName("Tester");
			dlg[0].setOrganization("Example Org");
			dlg[0].setEMail("tester@example.org");

			AtomicInteger exit = new AtomicInteger();
			// execute() blocks until the dialog closes, so it runs on its own thread and its
			// result is kept in exit.
			Thread shown = new Thread(() -> exit.set(dlg[0].execute()));
			shown.start();
			// The refusal text expected in the status bar once the 403 answer has arrived.
			String refusal = CommonsCore.getText(EvaluationDialog.class, "NO_LICENSE");
			// await gives back the status bar only once the dialog shows, so the later wait can
			// read it.
			StatusBar statusBar = Gui.await("the evaluation dialog showing", () -> dlg[0].isShowing() ? dlg[0].statusBar : null);
			Gui.click(dlg[0].getButtonOK(), "OK");
			Gui.await("the refusal shown", () -> refusal.equals(statusBar.getMessage()));

			assertTrue(request.get().contains(EvaluationDialog.getLicenseChecksum("Tester", "Example Org", "tester@example.org")));
			assertTrue(dlg[0].isShowing());
			assertNull(dlg[0].getLicenseData());

			SwingUtilities.invokeAndWait(() -> dlg[0].getButtonCancel().doClick());
			// Waits at most 10 s for execute() to return, before its exit code is checked.
			shown.join(10000);
			assertEquals(EvaluationDialog.BUTTON_CANCEL, exit.get());
		} finally {
			server.stop(0);
		}
	}

}
