package com.lf.commons.web;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS certificate manager which verifies certificates against the platform's default trust store.
 */
class TrustAllManager implements X509TrustManager {
  
  /**
   * Returns the platform's default X509 trust manager.
   * @return Default trust manager
   * @throws CertificateException if no default trust manager is available
   */
	private static X509TrustManager defaultManager() throws CertificateException {
		// A new default trust manager is looked up on every call, so changes to the default trust
		// store are picked up.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm()
			);
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return ((X509TrustManager) manager);
				}
			}
		} catch (Exception exception) {
			throw new CertificateException(exception);
		}
		throw new CertificateException("No default X509 trust manager available");
	}
  
  /**
   * Returns the accepted certificate issuers.
   * @return Issuers accepted by the default trust store
   */
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return (defaultManager().getAcceptedIssuers());
		} catch (CertificateException exception) {
			// An empty array is returned when no default manager exists, so callers see no
			// accepted issuers rather than an exception.
			return (new X509Certificate[0]);
		}
	}
  
  /**
   * Verifies a client certificate chain.
   * @param chain Initial certificate chain
   * @param authType Authorization type
   */
	public void checkClientTrusted(
		X509Certificate[] chain, 
		String authType
	) throws CertificateException {
		// Verification is delegated entirely, so this class accepts exactly the chains the default
		// manager accepts.
		defaultManager().checkClientTrusted(chain, authType);
	}
  
  /**
   * Verifies a server certificate chain.
   * @param chain Initial certificate chain
   * @param authType Authorization type
   */
	public void checkServerTrusted(
		X509Certificate[] chain, 
		String authType
	) throws CertificateException {
		defaultManager().checkServerTrusted(chain, authType);
	}
  
}
