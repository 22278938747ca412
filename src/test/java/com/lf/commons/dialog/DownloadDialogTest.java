/*
 * Serves one file from a local HTTP server on a free port and offers the dialog two URLs, one
 * served and one not. The script waits until the dialog's check has ended, records how many
 * candidates it lists and presses OK; the test expects one listed candidate and one chosen URL
 * naming the served file.
 */
package com.lf.commons.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.Test;

/**
 * Download from candidate URLs: only candidates that exist are listed, the chosen ones returned.
 */
class DownloadDialogTest {

  @Test
  void onlyExistingCandidatesAreOffered() throws Exception {
    // Port 0 lets the system pick a free port, read back below to build the URLs.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/setup.zip", exchange -> {
      byte[] body = "PK-data".getBytes(StandardCharsets.UTF_8);
      // A HEAD request gets length -1, meaning no body; any other request gets the bytes.
      exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
      if (!"HEAD".equals(exchange.getRequestMethod()))
        exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      Gui.workspace();
      JPanel owner = Gui.ownerPanel();
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      DownloadDialog dialog = DownloadDialog.createDefaultDialog(owner, "Download", null);
      dialog.setURLCandidates(new String[] {base + "/setup.zip", base + "/missing.zip"}, true);
      int[] rows = new int[1];
      Gui.Script script = Gui.whenShowing(DownloadDialog.class, d -> {
        // OK is disabled from the start of the check until its end
        Gui.await("the check ended (a candidate listed, OK enabled)", () -> d.getItemCount() > 0 && d.getButtonOK().isEnabled());
        Gui.edt(() -> rows[0] = d.getItemCount());
        Gui.click(d.getButtonOK(), "OK");
      });
      assertEquals(DownloadDialog.BUTTON_OK, dialog.execute());
      script.done();
      assertEquals(1, rows[0]);
      FileObject[] chosen = dialog.getSelectedURLs();
      assertEquals(1, chosen.length);
      assertEquals("setup.zip", chosen[0].getName().getBaseName());
    } finally {
      // Stopped in finally so a failing test does not leave the server running.
      server.stop(0);
    }
  }
}
