package com.lf.commons.mail;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Desktop;
import java.beans.Beans;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lombok.SneakyThrows;

/**
 * Mail message sending utility.
 * <p>
 *
 */
public final class MailSender {
  
  public MailSender() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Sends (immediately) a MIME message.
   * 
   * @param smtp The SMTP server
   * @param from The sender
   * @param to The list of recipients
   * @param cc The cc recipients
   * @param bcc The bcc recipients
   * @param subject The message subject
   * @param text The message text
   * @param charset The character set
   * @param attachments The attachment or <code>null</code>
   * @return Returns <code>true</code> if the message was sent successfully
   */
  public static boolean send(String smtp,
                             String from,
                             String[] to,
                             String[] cc,
                             String[] bcc,
                             String subject,
                             String text,
                             String charset,
                             ActionDataSource[] attachments) {
    // A port of -1 keeps the default SMTP port, and no authentication or TLS is used.
    return send(smtp, -1, false, false, false, null, null, from, to, cc, bcc, 
                subject, text, charset, null, attachments, null);
  }
  
  /**
   * Sends (immediately) a MIME message.
   * 
   * @param smtp The SMTP server
   * @param port The SMTP server port or -1
   * @param useAuth Set to <code>true</code> to enable SMTP authentication
   * @param useStartTls Set to <code>true</code> to enable STARTTLS
   * @param useTls Set to <code>true</code> to enable TLS
   * @param username The SMTP user name or <code>null</code>
   * @param password The SMTP password or <code>null</code>
   * @param from The sender
   * @param to The list of recipients
   * @param cc The cc recipients
   * @param bcc The bcc recipients
   * @param subject The message subject
   * @param text The message text
   * @param charset The character set
   * @param protocol Additional protocol properties
   * @param attachments The attachment or <code>null</code>
   * @param messageIdDomain The message id domain or <code>null</code>
   * @return Returns <code>true</code> if the message was sent successfully
   */
  @SneakyThrows
  public static boolean send(String smtp,
                             int port,
                             boolean useAuth,
                             boolean useStartTls,
                             boolean useTls,
                             String username,
                             String password,
                             String from,
                             String[] to,
                             String[] cc,
                             String[] bcc,
                             String subject,
                             String text,
                             String charset,
                             Properties protocol,
                             ActionDataSource[] attachments,
                             String messageIdDomain) {
    if (smtp == null) {
      throw new NullPointerException("SMTP host must be specified");
    }
    if (from == null) {
      throw new NullPointerException("Sender address must be specified");
    }
    if (to == null) {
      throw new NullPointerException("Recipient address must be specified");
    }
    
    // Address parsing runs before the try block, so invalid addresses throw instead of returning
    // false.
    InternetAddress ifrom = new InternetAddress(from, true);
    // Any malformed recipient makes the whole send fail, because ignoreNonMail is false.
    InternetAddress[] ito = toInternetAddresses(to, false);
    if (ito.length == 0) {
      throw new IllegalArgumentException("At least one recipient address must be specified");
    }
    InternetAddress[] icc = toInternetAddresses(cc, false);
    InternetAddress[] ibcc = toInternetAddresses(bcc, false);
    
    try {
      Properties cnProperties = new java.util.Properties();
      cnProperties.setProperty("mail.transport.protocol", "smtp");
      cnProperties.setProperty("mail.smtp.host", smtp);
      if (port != -1) {
        cnProperties.setProperty("mail.smtp.port", String.valueOf(port));
      }
      
      if (useAuth) {
        cnProperties.setProperty("mail.smtp.auth","true");
      }
      if (useStartTls) {
        cnProperties.setProperty("mail.smtp.starttls.enable", "true");
      }
      if (useTls) {
        cnProperties.setProperty("mail.smtp.ssl.enable", "true");
      }
            
      SmtpAuthenticator auth;
      auth = null;
      if (username != null) {
        cnProperties.setProperty("mail.smtp.user", username);
      }
      if (password != null) {
        // The password is also placed in session properties under "mail.password".
        cnProperties.setProperty("mail.password", password);
      }
      // The authenticator is set only when both a user name and a password are given.
      if (username != null && password != null) {
        auth = new SmtpAuthenticator(username, password);
      }
            
      Session session = Session.getInstance(cnProperties, auth);
      session.setDebug(false);
            
      // A null or empty domain keeps the default Message-ID.
      MimeMessage message = new DomainMimeMessage(session, messageIdDomain);
      if (subject != null) {
        if (charset != null) {
          message.setSubject(subject, charset);
        } else {
          message.setSubject(subject);
        }
      }
      message.setFrom(ifrom);
      message.setRecipients(Message.RecipientType.TO, ito);
      if (icc.length > 0) {
        message.setRecipients(Message.RecipientType.CC, icc);
      }
      if (ibcc.length > 0) {
        message.setRecipients(Message.RecipientType.BCC, ibcc);
      }
      message.setSentDate(new Date());
      // The message is always multipart, even with no text and no attachments.
      MimeMultipart rootMultipart = new MimeMultipart();
      if (text != null) {
        MimeBodyPart bodyPart = new MimeBodyPart();
        if (charset != null) {
          bodyPart.setText(text, charset);
        } else {
          bodyPart.setText(text);
        }
        rootMultipart.addBodyPart(bodyPart);
      }
      if (attachments != null) {
        for (int i = 0, cnt = attachments.length; i < cnt; i++) {
          MimeBodyPart bodyPart = new MimeBodyPart();
          bodyPart.setDataHandler(new DataHandler(attachments[i]));
          String tempName = attachments[i].getName();
          if (tempName != null) {
            bodyPart.setFileName(tempName);
          }
          rootMultipart.addBodyPart(bodyPart);
        }
      }
      message.setContent(rootMultipart);
      // The extra protocol entries are set as message headers after the content, so they can
      // override earlier headers.
      if (protocol != null && !protocol.isEmpty()) {
        Enumeration enume = protocol.keys();
        while (enume.hasMoreElements()) {
          String key = (String)enume.nextElement();
          message.setHeader(key, protocol.getProperty(key));
        }
      }
      Transport.send(message);
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      return false;
    }
    return true;
  }
  
  /**
   * Utility method to transform a list of string into a list of 
   * <code>InternetAddress</code> objects.
   * 
   * @param addresses The address list to translate
   * @param ignoreNonMail Defines whether errors are to be ignored or not
   * @return The resulting list of addresses
   */
  @SneakyThrows
  public static InternetAddress[] toInternetAddresses(String[] addresses, boolean ignoreNonMail) {
    // A null list yields an empty array, so optional cc and bcc need no special handling.
    if (addresses == null) {
      return new InternetAddress[0];
    }

    Vector v = new Vector(0);
    if (ignoreNonMail) {
      // Invalid entries are logged and skipped, and the result may be shorter than the input.
      for (String s : addresses) {
        try {
          InternetAddress addr = new InternetAddress(s, true);
          v.addElement(addr);
        } catch (Exception ex) {
          CommonsCore.logException(ex);
        }
      }
    } else {
      for (String s : addresses) {
        v.addElement(new InternetAddress(s, true));
      }
    }
    InternetAddress[] result = new InternetAddress[v.size()];
    result = (InternetAddress[])Utils.copyToArray(v, result);
    return result;
  }
  
  /**
   * Sends the Mailto URI to the systems e-mail client.
   * 
   * @param p Map of supported fields
   */
  public static void openMailto(Properties p) {
    try {
      String charSet = "UTF-8";
      StringBuilder sb = new StringBuilder(7);
      sb.append("mailto:");

      int fieldCounter = 0;
      // Iteration order follows the Properties hash order, not insertion order.
      if (!p.isEmpty()) {
        Enumeration enume = p.keys();
        while (enume.hasMoreElements()) {
          String field = (String)enume.nextElement();
          String value = p.getProperty(field);
          if (fieldCounter == 0) {
            sb.append('?');
          } else {
            sb.append('&');
          }
          // URLEncoder turns spaces into '+', so those are rewritten as %20, which mail clients
          // expect in a mailto query.
          sb.append(field).append('=').append(URLEncoder.encode(value, charSet).replaceAll("([\\+])", "%20"));
          fieldCounter++;
        }
        
        String message = "mailto URI: "+sb;
        CommonsCore.logMessage(Level.CONFIG, message);
        // Without desktop support the URI is only logged.
        if (Desktop.isDesktopSupported()) {
          Desktop.getDesktop().mail(new URI(sb.toString()));
        }
      } else {
        CommonsCore.logMessage(Level.CONFIG, "No supported e-mail header fields specified");
      }
    } catch (Exception ex) {
      CommonsCore.logException(ex);
    }
  }
  
  /**
   * Determines a given e-mail address is valid.
   * 
   * @param email The e-mail address
   * @param allowComment Set to <code>true</code> if the comment is to be accepted
   * @return Returns <code>true</code> if the e-mail address is valid
   */
  public static boolean isValidEmail(String email, boolean allowComment) {
    if (email == null || email.isEmpty()) {
      return false;
    }
    try {
      // The top-level domain must have at least two letters.
      String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
      if (allowComment == true) {
        // This allows an optional display name of letters, digits, spaces and parentheses,
        // followed by an address optionally wrapped in angle brackets.
        regEx = "^([\\(\\) _A-Za-z0-9-]+)?[<]?[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})[>]?$";
      }
      return StringUtils2.matches(email, regEx);
    } catch (Exception ex) {
      // failed to determine if e-mail address is valid
    }
    return false;
  }

  /**
   * Tries to extract the "e-mail only" part from a valid e-mail (MAIL-FROM-like) 
   * value like "Name &lt;address&gt;".
   * 
   * @param raw The raw e-mail (MAIL-FROM-like) value
   * @param allowComment Set to <code>true</code> if the comment is to be accepted
   * @return The e-mail address
   */
  public static String[] extractEmails(String raw, boolean allowComment) {
    try {
      String regEx = "([_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,}))";
      if (allowComment == true) {
        regEx = "(([\\(\\) _A-Za-z0-9-]+)?[<]?[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})[>]?)";
      }
      
      // Each match may include its display name; surrounding whitespace is trimmed.
      Vector v = StringUtils2.findAll(raw, regEx);
      int cnt = v.size();
      String[] emails = new String[cnt];
      for (int i = 0; i < cnt; i++) {
        emails[i] = ((String)v.elementAt(i)).trim();
      }
      return emails;
    } catch (Exception ex) {
      CommonsCore.logException(ex);
    }
    // On failure an empty array is returned, never null.
    return new String[0];
  }
  
  /**
   * Main method for testing purposes...
   * 
   * @param args Method arguments
   */
  public static void main(String[] args) {
    String testEmail = "UN World Food Programme (WFP) <community@donate.wfp.org>, user@mail.example, eBay Seller Team <eBay@reply.ebay.de>";
    String[] emails = MailSender.extractEmails(testEmail, true);
    System.out.println("raw="+testEmail);
    for (String email  : emails) {
      System.out.println("   e-mail="+email);
    }
    System.exit(0);
  }
}
