/*
 * Stand-in for com.didisoft.pgp.PGPException of a commercial OpenPGP library that no registry serves.
 * The checked exception of the replacement built on BouncyCastle (bcpg-jdk18on); only the members the project calls.
 */
package com.didisoft.pgp;

public class PGPException extends Exception {

	private static final long serialVersionUID = 1L;

	public PGPException(String message) {
		super(message);
	}

	public PGPException(String message, Throwable cause) {
		super(message, cause);
	}
}
