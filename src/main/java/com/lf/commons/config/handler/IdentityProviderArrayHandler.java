/*
 * Stores an array of SFTP identity providers as a Configuration, then passes it through the
 * Configuration handler to get a string. Entry n, counted from 1, gets a PROVIDERCLASS_n key
 * holding the entry's runtime class name and a PASSPHRASE_n key. An IdentityInfo also gets
 * PRIVATEKEY_n and PUBLICKEY_n, and a BytesIdentityInfo gets PRIVATEKEYBYTES_n and
 * PUBLICKEYBYTES_n. deserialize reads COUNT, then rebuilds each slot from the class name it finds,
 * and any failure ends in IllegalArgumentException.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;

import java.io.File;

import org.apache.commons.vfs2.provider.sftp.BytesIdentityInfo;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;

/**
 * <p>
 * <code>IdentityProviderArrayHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for org.apache.commons.vfs2.provider.sftp.IdentityProvider[] type.
 * </p>
 * 
 * 
 */
public class IdentityProviderArrayHandler implements TypeHandler {

	/**
	 * <p>
	 * Create Apache Commons VFS SFTP IdentityProvider[] type handler.
	 * </p>
	 * 
	 */
	public IdentityProviderArrayHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return IdentityProvider[].class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return IdentityProvider[].class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			Configuration configuration = new Configuration();
			configuration.setCompression("GZIPPED");
			configuration.setEncoding("UTF-8");
			IdentityProvider[] identityProviders = (IdentityProvider[]) object;
			configuration.setInt("COUNT", identityProviders.length);
			for (int i=0; i<identityProviders.length; i++) {
				// IdentityInfo is tested first. An entry of neither type writes no keys, though
				// COUNT still counts it.
				if (identityProviders[i] instanceof IdentityInfo) {
					IdentityInfo identityInfo = (IdentityInfo) identityProviders[i];
					// For a two-entry array holding an IdentityInfo then a BytesIdentityInfo, this
					// gives COUNT 2, then PROVIDERCLASS_1 with the IdentityInfo name and its two
					// key files, then PROVIDERCLASS_2 with the BytesIdentityInfo name and its two
					// byte arrays.
					configuration.setObject("PROVIDERCLASS_" + (i+1), identityInfo.getClass().getName());
					configuration.setObject("PASSPHRASE_" + (i+1), identityInfo.getPassPhrase());
					configuration.setObject("PRIVATEKEY_" + (i+1), identityInfo.getPrivateKey());
					configuration.setObject("PUBLICKEY_" + (i+1), identityInfo.getPublicKey());
				} else if (identityProviders[i] instanceof BytesIdentityInfo) {
					BytesIdentityInfo bytesIdentityInfo = (BytesIdentityInfo) identityProviders[i];
					configuration.setObject("PROVIDERCLASS_" + (i+1), bytesIdentityInfo.getClass().getName());
					configuration.setObject("PASSPHRASE_" + (i+1), bytesIdentityInfo.getPassPhrase());
					configuration.setObject("PRIVATEKEYBYTES_" + (i+1), bytesIdentityInfo.getPrivateKeyBytes());
					configuration.setObject("PUBLICKEYBYTES_" + (i+1), bytesIdentityInfo.getPublicKeyBytes());
				}
			}
			// An empty configuration falls through to the IllegalArgumentException below.
			if (!configuration.isEmpty()) {
				return ConfigFactory.createTypeHandler(Configuration.class).serialize(configuration);
			}
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Object deserialize(final String serialized) {
		try {
			Configuration configuration = (Configuration) ConfigFactory.createTypeHandler(Configuration.class).deserialize(serialized);
			int count =  configuration.getInt("COUNT");
			IdentityProvider[] identityProviders = new IdentityProvider[count];
			for (int i=0; i<count; i++) {
				String providerClass = (String) configuration.getObject("PROVIDERCLASS_" + (i+1), String.class);
				// The stored name is compared for exact equality, so any name other than these two
				// class names leaves that slot null in the returned array.
				if (providerClass.equals(IdentityInfo.class.getName())) {
					File privateKey = (File) configuration.getObject("PRIVATEKEY_" + (i+1), File.class);
					File publicKey = (File) configuration.getObject("PUBLICKEY_" + (i+1), File.class);
					// The passphrase is read back as a byte array and passed as the third
					// constructor argument, after the private and public keys.
					byte[] passPhrase = (byte[]) configuration.getObject("PASSPHRASE_" + (i+1), byte[].class);
					identityProviders[i] = new IdentityInfo(privateKey, publicKey, passPhrase);
				} else if (providerClass.equals(BytesIdentityInfo.class.getName())) {
					byte[] privateKeyBytes = (byte[]) configuration.getObject("PRIVATEKEYBYTES_" + (i+1), byte[].class);
					byte[] publicKeyBytes = (byte[]) configuration.getObject("PUBLICKEYBYTES_" + (i+1), byte[].class);
					byte[] passPhrase = (byte[]) configuration.getObject("PASSPHRASE_" + (i+1), byte[].class);
					identityProviders[i] = new BytesIdentityInfo(privateKeyBytes, publicKeyBytes, passPhrase);
				}
			}
			return identityProviders;
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

}
