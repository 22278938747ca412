package com.lf.commons.license;

import java.beans.Beans;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Hashtable whose values are encrypted for the PGP key keyId held in pgpKeys, then stored as
 * serialized strings.
 */
public class KeySecuredTable extends SecureHashtable {
    
    protected static final String CHARSET_NAME3 = "UTF-8";
    
    protected PgpKeyManager pgpKeys = null;
    
    protected String keyId = null;
    
    
    
    /**
     * Only allowed at design time, so a run-time instance always has keys.
     */
    public KeySecuredTable() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }
    
    /**
     * Both arguments are required; a null throws before any field is set.
     */
    public KeySecuredTable(PgpKeyManager pgpKeys, String keyId) {
        super();
        if (pgpKeys == null)
            throw new NullPointerException();
        if (keyId == null)
            throw new NullPointerException();
        this.pgpKeys = pgpKeys;
        this.keyId = keyId;
        }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity.
     * @param initialCapacity  the initial capacity of the hashtable.
     */
    public KeySecuredTable(PgpKeyManager pgpKeys, String keyId, int initialCapacity) {
        super(initialCapacity);
        if (pgpKeys == null)
            throw new NullPointerException();
        if (keyId == null)
            throw new NullPointerException();
        this.pgpKeys = pgpKeys;
        this.keyId = keyId;
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and the specified load factor.
     * @param initialCapacity   the initial capacity of the hashtable.
     * @param loadFactor the load factor of the hashtable.
     */
    public KeySecuredTable(PgpKeyManager pgpKeys, String keyId, int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        if (pgpKeys == null)
            throw new NullPointerException();
        if (keyId == null)
            throw new NullPointerException();
        this.pgpKeys = pgpKeys;
        this.keyId = keyId;
    }

    /**
     * Constructs a new hashtable with the same mappings as the given
     * Map.
     * @param t the map whose mappings are to be placed in this map.
     */
    public KeySecuredTable(PgpKeyManager pgpKeys, String keyId, Map t) {
        super(t);
        if (pgpKeys == null)
            throw new NullPointerException();
        if (keyId == null)
            throw new NullPointerException();
        this.pgpKeys = pgpKeys;
        this.keyId = keyId;
    }
    

 
    /**
     * Any exception during deserializing or decrypting returns null instead of propagating.
     */
    public String getDecrypted(Object key) {
        String value = (String)super.get(key);
        try {
            byte[] data = pgpKeys.decryptBytes((byte[])serializer.deserialize(value), keyId, null);
            return new String(data, CHARSET_NAME3);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns an enumeration of the decrypted values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     * @return an enumeration of the values in this hashtable.
     * @see java.util.Enumeration
     */
    @Override
    public Enumeration elements() {
        // Returned values are decrypted lazily, one by one, as the enumeration is consumed.
        return new PgpTableIterator(this);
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
                byte[] data = pgpKeys.decryptBytes((byte[])serializer.deserialize(value), keyId, null);
                value = new String(data, CHARSET_NAME3);
            } catch (Exception ex) {
            }
            set.add(new AbstractMap.SimpleEntry(entry.getKey(), value));
        }
        return set;
    }

    public String putEncrypted(Object key, String value) {
        try {
            // Encodes with the inherited CHARSET_NAME while decoding uses CHARSET_NAME3. Both are
            // UTF-8, so text round-trips. If encryption fails, the exception is thrown and nothing
            // is stored.
            byte[] data = pgpKeys.encryptBytes(value.getBytes(CHARSET_NAME), keyId, null);
            value = serializer.serialize(data);
        } catch (Exception ex) {
            throw ex instanceof RuntimeException ? (RuntimeException)ex : new IllegalStateException(ex);
        }
        return (String)super.put(key, value);
    }

    @Override
    public void putAll(Map t) {
        // Encrypts each entry separately; an entry whose encryption fails is stored as given.
        Set set = t.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String value = (String)entry.getValue();
            try {
                byte[] data = pgpKeys.encryptBytes(value.getBytes(CHARSET_NAME), keyId, null);
                value = serializer.serialize(data);
            } catch (Exception ex) {
            }
            super.put(entry.getKey(), value);
        }
    }

    @Override
    public Collection values() {
        // Detached snapshot of plaintext values. Values that fail to decrypt are left out, so its
        // size can be below size().
        Vector vector = new Vector(0);
        Enumeration en = super.elements();
        while (en.hasMoreElements()) {
            String value = (String)en.nextElement();
            try {
                byte[] data = pgpKeys.decryptBytes((byte[])serializer.deserialize(value), keyId, null);
                vector.addElement(new String(data, CHARSET_NAME3));
            } catch (Exception ex) {
            }
        }
        return vector;
    }



    public PgpKeyManager getPgpKeys() {
        return pgpKeys;
    }

    public String getKeyId() {
        return keyId;
    }

    // Gives the enumeration helper access to the raw, still encrypted values.
    protected Enumeration superElements() {
        return super.elements();
    }

    @Override
    public Object put(Object key, Object value) {
        // Routes every put, including inherited callers, through encryption. A non-String value
        // throws ClassCastException.
        return putEncrypted(key, (String)value);
    }

    @Override
    public Object get(Object key) {
        // Always decrypts; use getRaw for the stored form.
        return getDecrypted(key);
    }

}
