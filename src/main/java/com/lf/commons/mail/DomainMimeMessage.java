package com.lf.commons.mail;

import com.lf.commons.util.StringUtils2;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Extension of {@link MimeMessage} class allowing to set a custom domain for the Message-ID header.
 *
 */
class DomainMimeMessage extends MimeMessage {
  final String domain;
  
  DomainMimeMessage(Session session, String domain) {
    super(session);
    this.domain = domain;
  }
  
  @Override
  protected void updateMessageID() throws MessagingException {
    // The parent generates the standard Message-ID first; only its domain part is replaced.
    super.updateMessageID();
    
    String ciId = super.getMessageID();
    if (ciId != null && domain != null && !domain.isEmpty()) {
      // The domain after '@' is replaced by the custom domain, and whitespace becomes '_' to
      // keep the header valid.
      ciId = StringUtils2.replaceAll(ciId, "@[^>]*", "@"+domain);
      ciId = StringUtils2.replaceAll(ciId, "[\\s]", "_");
      super.setHeader("Message-ID", ciId);
    }
  }
}
