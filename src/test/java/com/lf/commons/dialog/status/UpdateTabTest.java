package com.lf.commons.dialog.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.Gui;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.tasks.update.UpdateChecker;
import com.lf.commons.web.MessageHandler;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The update check of the status dialog against a small update service on 127.0.0.1.
 */
class UpdateTabTest {

  /**
   * Offers a single release, App 2.0 build 7, which the tab must list as "App 2.0 Build 7" with
   * "Major" in its third column for the app id App-1.0.0_1.
   */
  static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<update_message version=\"1.0\"><request count=\"0\"/>"
      + "<updates count=\"1\"><release count=\"4\">"
      + "<property name=\"APPLICATION\">App</property><property name=\"VERSION\">2.0</property>"
      + "<property name=\"BUILD\">7</property><property name=\"ID\">App-2.0.0_7</property>"
      + "</release></updates><config count=\"0\"/></update_message>";

  HttpServer server;

  /**
   * Each call replaces the server field, which stop closes after the test; the body's UTF-8 byte
   * length is sent as its length.
   */
  URL serve(String body) throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/update", exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/update");
  }

  @AfterEach
  void stop() {
    if (server != null)
      server.stop(0);
  }

  @Test
  void checkNowListsTheOfferedRelease() throws Exception {
    Gui.workspace();
    URL url = serve(REPLY);
    StatusDialog dialog = new StatusDialog((Frame) DialogUtils.getWindowParent(Gui.ownerPanel()));
    UpdateTab tab = new UpdateTab();
    tab.setUpdateURL(url);
    tab.setAppID("App-1.0.0_1");
    dialog.addTab(tab);

    List<Object> row = new ArrayList<>();
    Gui.Script script = Gui.whenShowing(StatusDialog.class, d -> {
      JTable table = Gui.find(tab, JTable.class, t -> true);
      // The adds in the wait sit behind &&, so they run only once the row and its third cell are
      // filled; both return true, ending the wait with each value recorded once.
      Gui.click(tab.getButtonCheck(), "Check Now");
      // the tab fills the row's cells from the check's thread, after the row itself
      Gui.await("the offered release listed", () -> table.getRowCount() == 1 && table.getValueAt(0, 2) != null
          && row.add(table.getValueAt(0, 0)) && row.add(table.getValueAt(0, 2)));
      Gui.edt(() -> d.setVisible(false));
    });
    dialog.execute();                  // shows the dialog later, returns at once
    script.done();
    assertEquals(List.of("App 2.0 Build 7", "Major"), row);
  }

  @Test
  void noReplyIsReportedAsNull() throws Exception {
    URL url = serve("not an update message");
    // The holder starts non-null, so null afterwards shows the checker called back with null
    // rather than never calling.
    MessageHandler[] got = {new com.lf.commons.message2.ErrorMessage()};
    new UpdateChecker(url, m -> got[0] = m, 5, 1, 0).run();
    assertNull(got[0]);
  }
}
