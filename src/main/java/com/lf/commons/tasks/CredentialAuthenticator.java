package com.lf.commons.tasks;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * An authenticator class for network authentication.
 * It holds an username and a password, and it is used to supply
 * credentials when authenticating.
 */
class CredentialAuthenticator extends Authenticator
{
    final String username;
    final String password;

    /**
     * Initializes a new authenticator.
     * @param username username
     * @param password plain-text password
     */
    CredentialAuthenticator(String username, String password)
    {
        super();
        this.username = username;
        this.password = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
        // A new char array is built for each request from the stored password.
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
