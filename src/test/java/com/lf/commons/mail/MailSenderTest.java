package com.lf.commons.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.FileDataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailSenderTest
{
  @TempDir
  Path dir;

  private GreenMail mail;

  @BeforeEach
  void startServer()
  {
    mail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
      new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort()});
    // The account the send helper logs in with when a password is given.
    mail.setUser("sender@example.org", "sender", "secret");
    mail.start();
  }

  @AfterEach
  void stopServer()
  {
    mail.stop();
  }

  /**
   * Authentication is on exactly when password is not null, with the user name sender. The last
   * argument is the domain that ends each Message-ID, as the first test checks.
   */
  private boolean send(final int port, final boolean tls, final String password, final String to,
    final ActionDataSource[] attachments)
  {
    return MailSender.send("127.0.0.1", port, password != null, false, tls, password != null ? "sender" : null, password,
      "Sender <sender@example.org>", new String[] {to, "second@example.org"}, new String[] {"copy@example.org"}, null,
      "Report", "Nightly report", "UTF-8", null, attachments, "reports.example.org");
  }

  @Test
  void sendsTextAndAttachmentsToEachRecipientWithAuthentication() throws Exception
  {
    Files.writeString(dir.resolve("a.txt"), "alpha");
    Files.writeString(dir.resolve("b.txt"), "beta");
    final ActionDataSource[] files = {
      new FileDataSource("text/plain", dir.resolve("a.txt").toFile(), ActionDataSource.ACTION_FILE_OPEN),
      new FileDataSource("text/plain", dir.resolve("b.txt").toFile(), ActionDataSource.ACTION_FILE_OPEN)};
    assertTrue(send(mail.getSmtp().getPort(), false, "secret", "first@example.org", files));
    final MimeMessage[] received = mail.getReceivedMessages();
    // GreenMail stores one copy per recipient, so the two To addresses and the Cc address give
    // three messages.
    assertEquals(3, received.length, "to, to and cc each get a copy");
    final MimeMessage message = received[0];
    assertEquals("Report", message.getSubject());
    assertTrue(message.getMessageID().endsWith("@reports.example.org>"), message.getMessageID());
    // Every copy carries both To addresses in its header.
    assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
    final MimeMultipart parts = (MimeMultipart) message.getContent();
    // The text body comes first, then one part for each attachment in array order.
    assertEquals(3, parts.getCount());
    assertEquals("Nightly report", GreenMailUtil.getBody(parts.getBodyPart(0)));
    assertEquals("a.txt", parts.getBodyPart(1).getFileName());
    assertEquals("beta", GreenMailUtil.getBody(parts.getBodyPart(2)));
  }

  @Test
  void sendsOverTls() throws Exception
  {
    final SSLContext trustAll = SSLContext.getInstance("TLS");
    // The trust manager's checks do nothing, so the handshake with the local SMTPS server goes
    // through whatever certificate it shows.
    trustAll.init(null, new TrustManager[] {new X509TrustManager()
    {
      public void checkClientTrusted(final X509Certificate[] chain, final String type)
      {
      }

      public void checkServerTrusted(final X509Certificate[] chain, final String type)
      {
      }

      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    }}, null);
    // The default context is swapped only for this send and restored in finally, so later tests
    // see the previous one.
    final SSLContext previous = SSLContext.getDefault();
    SSLContext.setDefault(trustAll);
    try
    {
      assertTrue(send(mail.getSmtps().getPort(), true, null, "first@example.org", null));
    }
    finally
    {
      SSLContext.setDefault(previous);
    }
    assertEquals(3, mail.getReceivedMessages().length);
  }

  @Test
  void aMalformedAddressThrowsAndAWrongPasswordFails()
  {
    // The malformed address throws out of send rather than making it return false.
    assertThrows(AddressException.class, () -> send(mail.getSmtp().getPort(), false, null, "first@@example", null));
    assertFalse(send(mail.getSmtp().getPort(), false, "wrong", "first@example.org", null));
    // Neither failed send delivered a message.
    assertEquals(0, mail.getReceivedMessages().length);
  }
}
