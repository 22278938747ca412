/*
 * Stand-in for com.didisoft.pgp.exceptions.WrongPasswordException of a commercial OpenPGP library that no registry
 * serves. Thrown by the BouncyCastle-based replacement when a key store or a private key cannot be opened with the
 * given password. Unchecked, as the project calls the throwing members outside try blocks.
 */
package com.didisoft.pgp.exceptions;

public class WrongPasswordException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrongPasswordException(String message) {
		super(message);
	}

	public WrongPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
