/*
 * Abstract base for Hashtables whose string values hold bytes encoded by a ByteArrayHandler.
 * Subclasses override get and put to encrypt, while getRaw and putRaw read and write the stored
 * strings directly.
 */
package com.lf.commons.license;

import com.lf.commons.config.handler.ByteArrayHandler;

import java.util.Hashtable;
import java.util.Map;

public abstract class SecureHashtable extends Hashtable {

    protected static final String CHARSET_NAME = "UTF-8";

    protected ByteArrayHandler serializer = new ByteArrayHandler();



    public SecureHashtable() { }

    public SecureHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    public SecureHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public SecureHashtable(Map t) {
        super(t);
    }


    
    public String getRaw(Object key) {
        // super.get is Hashtable's own lookup, so a subclass's decrypting get is bypassed.
        return (String)super.get(key);
    }

    public String putRaw(Object key, String value) {
        return (String)super.put(key, value);
    }
        
}
