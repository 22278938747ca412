/*
 * Hands a fixed SMTP user name and password to a JavaMail session when the server asks for
 * authentication.
 */
package com.lf.commons.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP authenticator.
 * 
 */
class SmtpAuthenticator extends Authenticator {
  final String username;
  final String password; 
  
  SmtpAuthenticator(String u, String p) {
    super();
    username = u;
    password = p;
  }
  
  @Override
  public PasswordAuthentication getPasswordAuthentication() {
    // Builds new credentials from the stored pair on each call.
    return new PasswordAuthentication(username, password);
  }
}
