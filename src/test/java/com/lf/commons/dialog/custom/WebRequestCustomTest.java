package com.lf.commons.dialog.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lf.commons.combo.ComboItem;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.Gui;
import com.lf.commons.web.WebServiceUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * The web request tester: a chosen template is posted to its web service and the reply shown.
 */
class WebRequestCustomTest {

  @Test
  void templateIsSentAndTheReplyShown() throws Exception {
    // Port 0 lets the system pick a free port, which getAddress reports when the URL is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ws", exchange -> {
      byte[] request = exchange.getRequestBody().readAllBytes();
      byte[] reply = ("echo:" + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    try {
      Gui.workspace();
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
      ComboItem ping = new ComboItem(new String[] {"<ping/>", url, "UTF-8", "text/xml"}, "Ping");
      List<Object> seen = new ArrayList<>();
      Gui.Script script = Gui.whenShowing(CustomDialog.class, d -> {
        JButton send = Gui.named(d.getContentPane(), JButton.class, "buttonSend_I18N");
        Gui.edt(() -> seen.add(send.isEnabled()));                       // placeholder chosen
        Gui.edt(() -> Gui.named(d.getContentPane(), JComboBox.class, "comboBoxTemplates").setSelectedIndex(1));
        Gui.click(send, "Send");
        JTextArea response = Gui.named(d.getContentPane(), JTextArea.class, "textAreaResponse");
        // The wait yields null until the area has text, then the text itself; "echo:<ping/>" shows
        // the template body was sent unchanged.
        seen.add(Gui.await("the reply shown", () -> response.getText().isEmpty() ? null : response.getText()));
        Gui.click(d.getButtonOK(), "OK");
      });
      WebServiceUtils.showTemplateDialog(Gui.ownerPanel(), "Web service", "Templates", new ComboItem[] {ping});
      script.done();
      assertEquals(List.of(false, "echo:<ping/>"), seen);
    } finally {
      server.stop(0);
    }
  }
}
