package com.lf.commons.web;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Password authenticator class.
 */
class BasicAuthenticator extends Authenticator {

  /**
   * Credentials are returned for every authentication request this authenticator answers.
   */
  final String username;
  final String password;
  
  /**
   * Constructor.
   * @param username user
   * @param password password
   */       
  BasicAuthenticator(String username, String password) {
    super();
    this.username = username;
    this.password = password;
  }

  /**
   * Returns the network password authentication object.
   * @return account password
   */        
  public PasswordAuthentication getPasswordAuthentication() {
    // The password must be non-null or toCharArray throws; a new char array is built on each call.
    return (
    	new PasswordAuthentication(
    		username, 
    		password.toCharArray()
    	)
    );
  }

}
