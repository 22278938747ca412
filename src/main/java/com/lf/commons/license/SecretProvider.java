package com.lf.commons.license;

/** Defines methods for objects that provide secret keys. */
public interface SecretProvider {
  /** Gets the list of names associated with the stored secrets. */
  String[] listNames();

  /** Gets the secret associated with the supplied name. */
  String getSecret(String name);

  /** Gets the default secret. */
  String getDefaultSecret(String defaultName);

  /** Stores the supplied name/secret pair for later retrieval. */
  void setSecret(String name, String secret);

  /** Stores the supplied secret as the default secret. */
  void setDefaultSecret(String defaultName, String secret);

  /** Removes a secret. */
  void removeSecret(String name);

  /** Deletes all secrets. */
  void clearSecrets();

  /** Makes a copy of the secret provider. */
  SecretProvider copy();
}
