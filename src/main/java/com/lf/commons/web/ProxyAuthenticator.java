package com.lf.commons.web;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Password authenticator class.
 */
class ProxyAuthenticator extends Authenticator {

  /**
   * These credentials are given to any caller the authenticator answers, not only proxy
   * challenges.
   */
  final String username;
  final String password;
        
  /**
   * Constructor.
   * @param username user
   * @param password password
   */       
  ProxyAuthenticator(String username, String password) {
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
