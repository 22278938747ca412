/*
 * Keeps string values in a Hashtable encrypted with AES and serialized to strings by the inherited
 * serializer. The AES password is the secret that a SecretProvider returns for a fixed key name.
 * put and putAll encrypt before storing, while get, elements, entrySet and values decrypt on the
 * way out; putRaw and the inherited getRaw bypass both steps. The password is fetched from the
 * provider on each operation, so a changed secret applies to later calls. Keys are stored
 * unchanged.
 */
package com.lf.commons.license;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PasswordSecuredTable extends SecureHashtable {

    protected static final String CHARSET_NAME2 = "UTF-8";

    /**
     * ISO-8859-1 maps each character to exactly one byte, so the password's byte length equals the
     * secret's character count.
     */
    protected static final String KEY_CHARSET = String.valueOf(StandardCharsets.ISO_8859_1);

    protected SecretProvider keyStore = null;

    protected String keyName = null;



    /**
     * Usable only while java.beans reports design time; at run time it always throws.
     */
    public PasswordSecuredTable() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public PasswordSecuredTable(SecretProvider keyStore, String keyName) {
        super();
        if (keyStore == null)
            throw new NullPointerException();
        if (keyName == null)
            throw new NullPointerException();
        this.keyStore = keyStore;
        this.keyName = keyName;
        }

    public PasswordSecuredTable(SecretProvider keyStore, String keyName, int initialCapacity) {
        super(initialCapacity);
        if (keyStore == null)
            throw new NullPointerException();
        if (keyName == null)
            throw new NullPointerException();
        this.keyStore = keyStore;
        this.keyName = keyName;
        }

    public PasswordSecuredTable(SecretProvider keyStore, String keyName, int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        if (keyStore == null)
            throw new NullPointerException();
        if (keyName == null)
            throw new NullPointerException();
        this.keyStore = keyStore;
        this.keyName = keyName;
    }

    public PasswordSecuredTable(SecretProvider keyStore, String keyName, Map t) {
        super(t);
        if (keyStore == null)
            throw new NullPointerException();
        if (keyName == null)
            throw new NullPointerException();
        this.keyStore = keyStore;
        this.keyName = keyName;
    }



    /**
     * Any exception in deserializing, fetching the password or decrypting yields null. entrySet
     * and the enumeration instead fall back to the stored value.
     */
    public String getDecrypted(Object key) {
        String value = (String)super.get(key);
        try {
            byte[] password = keyStore.getSecret(keyName).getBytes(KEY_CHARSET);
            byte[] data = PgpHelper.aesDecrypt(
                (byte[])serializer.deserialize(value), password, false);
            // CHARSET_NAME and CHARSET_NAME2 are both UTF-8, so decoding matches the encoding in
            // putEncrypted.
            return new String(data, CHARSET_NAME);
        } catch (Exception ex) {
        }
        return null;
        }

    @Override
    public Enumeration elements() {
        // Values are decrypted lazily as the enumeration is read, not copied up front.
        return new AesTableIterator(this);
    }

    @Override
    public Set entrySet() {
        // Detached snapshot of entries with plaintext values; the table itself is not changed.
        // An entry that fails to decrypt keeps its stored value.
        Set set = new HashSet();
        Iterator it = super.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String value = (String)entry.getValue();
            try {
                byte[] password = keyStore.getSecret(keyName).getBytes(KEY_CHARSET);
                byte[] data = PgpHelper.aesDecrypt(
                    (byte[])serializer.deserialize(value), password, false);
                value = new String(data, CHARSET_NAME);
            } catch (Exception ex) {
            }
            set.add(new AbstractMap.SimpleEntry(entry.getKey(), value));
        }
        return set;
    }

    public String putEncrypted(Object key, String value) {
        try {
            byte[] password = keyStore.getSecret(keyName).getBytes(KEY_CHARSET);
            // If encryption fails, the exception is thrown and nothing is stored. A null value
            // throws NullPointerException.
            byte[] data = PgpHelper.aesEncrypt(value.getBytes(CHARSET_NAME), password, false);
            value = serializer.serialize(data);
        } catch (Exception ex) {
            throw ex instanceof RuntimeException ? (RuntimeException)ex : new IllegalStateException(ex);
        }
        return (String)super.put(key, value);
    }

    /**
     * Stores the value exactly as given, with no encryption. get on such an entry returns null
     * unless it happens to decrypt.
     */
    @Override
    public String putRaw(Object key, String value) {
        return (String)super.put(key, value);
    }

    /**
     * Unlike putEncrypted, a failure here is swallowed and the entry is stored as given. A single
     * call can therefore leave a mix of encrypted and unencrypted values.
     */
    @Override
    public void putAll(Map t) {
        Set set = t.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String value = (String)entry.getValue();
            try {
                byte[] password = keyStore.getSecret(keyName).getBytes(KEY_CHARSET);
                byte[] data = PgpHelper.aesEncrypt(value.getBytes(CHARSET_NAME), password, false);
                value = serializer.serialize(data);
            } catch (Exception ex) {
            }
            super.put(entry.getKey(), value);
        }
    }

    @Override
    public Collection values() {
        // Entries that fail to decrypt are left out, so the result can be smaller than size().
        // Order follows the Hashtable's enumeration.
        Vector vector = new Vector(0);
        Enumeration en = super.elements();
        while (en.hasMoreElements()) {
            String value = (String)en.nextElement();
            try {
                byte[] password = keyStore.getSecret(keyName).getBytes(KEY_CHARSET);
                byte[] data = PgpHelper.aesDecrypt(
                    (byte[])serializer.deserialize(value), password, false);
                vector.addElement(new String(data, CHARSET_NAME));
            } catch (Exception ex) {
            }
        }
        return vector;
    }



    public SecretProvider getKeyStore() {
        return keyStore;
    }

    public String getKeyName() {
        return keyName;
    }

    // Gives the enumeration helper access to the raw, still encrypted values.
    protected Enumeration superElements() {
        return super.elements();
    }

    @Override
    public Object put(Object key, Object value) {
        // The cast means a non-String value throws ClassCastException before anything is stored.
        return putEncrypted(key, (String)value);
    }

    @Override
    public Object get(Object key) {
        // Routes the standard Map lookup through decryption, so callers of get see plaintext or
        // null.
        return getDecrypted(key);
    }

}
