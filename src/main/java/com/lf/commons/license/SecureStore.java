/*
 * Implements SecretProvider over a SecureHashtable chosen at construction. With a PGP key ring it
 * uses a KeySecuredTable, provided the key for the user ID has a private part. With another
 * provider it uses a PasswordSecuredTable, provided that provider's secret under the key ID is a
 * 16, 24 or 32 byte AES key. Secrets pass through the table's encrypting put and decrypting get,
 * while the default-secret methods read and write stored strings unencrypted.
 */
package com.lf.commons.license;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.util.Enumeration;

/**
 * Secure storage based on PGP (key with private part) or AES 128/192/256 keys.
 */
public final class SecureStore implements SecretProvider {
    
    private SecureHashtable table = null;
    private PgpKeyManager keyRing = null;
    private String keyId = null;
    
    
    public SecureStore() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }
    
    public SecureStore(PgpKeyManager keyRing, String keyId) {
        // The table must decrypt as well as encrypt, so a key without a private part is refused.
        if (!keyRing.getKeyByUserId(keyId).hasPrivateKey()) {
            throw new IllegalArgumentException("Invalid PGP key, encrypt/decrypt is not possible");
        }
        this.keyRing = keyRing;
        this.keyId = keyId;
        table = new KeySecuredTable(keyRing, keyId);
        }
    
    public SecureStore(SecretProvider secretProvider, String keyId) {
        byte[] key = null;
        String bootKey = secretProvider.getSecret(keyId);
        try {
            key = bootKey.getBytes(PasswordSecuredTable.KEY_CHARSET);
        } catch (Exception ex) { }
        // Length is counted in ISO-8859-1 bytes, one per character. For example, a 32-character
        // secret gives a 32-byte key and is accepted, while a 20-character one is rejected. A null
        // secret makes getBytes throw; key stays null and is rejected.
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32)) {
            throw new IllegalArgumentException("Invalid AES key, encrypt/decrypt is not possible");
            }
        // keyRing stays null on this path; copy takes the provider back from the table instead.
        this.keyId = keyId;
        table = new PasswordSecuredTable(secretProvider, keyId);
        }

    
    
    @Override
    public String[] listNames() {
        // Builds the array one key at a time, in the Hashtable's key order.
        String[] list = new String[0];
        Enumeration en = table.keys();
        while (en.hasMoreElements()) {
            list = (String[])Utils.appendElement(list, (String)en.nextElement());
        }
        return list;
    }

    @Override
    public String getSecret(String name) {
        return (String)table.get(name);
    }

    @Override
    public String getDefaultSecret(String name) {
        // Returns the stored form, which for a value set through setSecret is the serialized
        // ciphertext.
        return (String)table.getRaw(name);
    }

    @Override
    public void setSecret(String name, String value) {
        table.put(name, value);
    }

    @Override
    public void setDefaultSecret(String name, String value) {
        table.putRaw(name, value);
    }

    @Override
    public void removeSecret(String name) {
        table.remove(name);
    }

    @Override
    public void clearSecrets() {
        table.clear();
    }

    
    @Override
    public SecretProvider copy() {
        SecureStore result;
        // Each value is decrypted from this table and encrypted again into the new one. In the PGP
        // branch a failing entry is logged and skipped. In the AES branch an exception propagates
        // and ends the copy.
        if (table instanceof KeySecuredTable) {
            result = new SecureStore(keyRing, keyId);
            Enumeration en = table.keys();
            while (en.hasMoreElements()) {
                String key = (String)en.nextElement();
                try {
                    result.table.put(key, (String)table.get(key));
                } catch (Exception ex) {
                    CommonsCore.logException(ex);
                }
            }
        } else {
            PasswordSecuredTable pst = (PasswordSecuredTable)table;
            result = new SecureStore(pst.getKeyStore(), keyId);
            Enumeration en = table.keys();
            while (en.hasMoreElements()) {
                String key = (String)en.nextElement();
                result.table.put(key, (String)table.get(key));
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
