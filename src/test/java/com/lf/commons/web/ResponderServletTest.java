/*
 * Starts the web app in process and sends messages to its /responder endpoint, then checks the
 * type of the reply. A ping is echoed back. A parameter message, or the same parameters sent as a
 * GET query, is answered with a date. A message type the servlet has no responder for is answered
 * with an error. Each test closes the app through try-with-resources.
 */
package com.lf.commons.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.jnlp.WebApp;
import com.lf.commons.message2.DateMessage;
import com.lf.commons.message2.ErrorMessage;
import com.lf.commons.message2.ParameterMessage;
import com.lf.commons.message2.PingMessage;

import java.net.URL;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class ResponderServletTest
{
  /**
   * The class names the client may decode a reply as; the same list is passed to every request.
   */
  private static final String[] ANSWERS = {PingMessage.class.getName(), DateMessage.class.getName(),
    ErrorMessage.class.getName()};

  @Test
  void eachMessageIsAnsweredByItsResponder() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      final URL url = new URL(app.url("/responder"));
      final MessageHandler pong = WebServiceUtils.requestPostMessage(url, new PingMessage("1.0", "hello"), "UTF-8", ANSWERS);
      assertEquals("hello", assertInstanceOf(PingMessage.class, pong).getContent());

      final Properties params = new Properties();
      params.setProperty("a", "1");
      params.setProperty("b", "2");
      // Together with the extra 1000 at the assertion below, the reply date may be up to two
      // seconds earlier than the moment the request was built.
      final long before = System.currentTimeMillis() - 1000;
      final MessageHandler date = WebServiceUtils.requestPostMessage(url, new ParameterMessage("1.0", params), "UTF-8",
        ANSWERS);
      assertTrue(assertInstanceOf(DateMessage.class, date).getDate().getTime() >= before - 1000);

      // The same a=1 and b=2 go in the query string, and a GET must also be answered with a date.
      final MessageHandler viaGet = WebServiceUtils.requestGetMessage(new URL(app.url("/responder?a=1&b=2")), ANSWERS);
      assertInstanceOf(DateMessage.class, viaGet);
    }
  }

  @Test
  void aMessageWithoutResponderIsAnsweredWithAnError() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      // DateMessage is accepted as a reply type, but here it is posted as the request, for which
      // no responder exists.
      final MessageHandler error = WebServiceUtils.requestPostMessage(new URL(app.url("/responder")),
        new DateMessage("1.0", "yyyy-MM-dd", "en"), "UTF-8", ANSWERS);
      final ErrorMessage message = assertInstanceOf(ErrorMessage.class, error);
      assertEquals("Invalid POST request", message.getStatus());
      assertEquals("Request message cannot be processed", message.getDescription());
    }
  }
}
