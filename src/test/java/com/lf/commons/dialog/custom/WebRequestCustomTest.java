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
      Gui.whenShowing(CustomDialog.class, d -> {
        JButton send = Gui.named(d.getContentPane(), JButton.class, "buttonSend_I18N");
        Gui.edt(() -> seen.add(send.isEnabled()));                       // placeholder chosen
        Gui.edt(() -> Gui.named(d.getContentPane(), JComboBox.class, "comboBoxTemplates").setSelectedIndex(1));
        Gui.edt(send::doClick);
        JTextArea response = Gui.named(d.getContentPane(), JTextArea.class, "textAreaResponse");
        for (int i = 0; i < 50 && response.getText().isEmpty(); i++)
          Gui.pause(100);
        Gui.edt(() -> seen.add(response.getText()));
        Gui.edt(() -> d.getButtonOK().doClick());
      });
      WebServiceUtils.showTemplateDialog(Gui.ownerPanel(), "Web service", "Templates", new ComboItem[] {ping});
      assertEquals(List.of(false, "echo:<ping/>"), seen);
    } finally {
      server.stop(0);
    }
  }
}
