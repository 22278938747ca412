/*
 * A read-only SecretProvider with exactly one named entry. Its secret is a passphrase that
 * PassphraseGenerator derives from the stored bytes and encoding, recomputed on every request. The
 * write, remove and clear methods do nothing, and getDefaultSecret always returns null.
 */
package com.lf.commons.license;

import java.beans.Beans;
import java.io.ByteArrayInputStream;

public final class RandomSeed implements SecretProvider {
    
    private String entryName = null;
    
    private byte[] entryData = null;
    
    private int encoding = -1;
    
    
    
    /**
     * Only allowed while java.beans reports design time; otherwise it throws.
     */
    public RandomSeed() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }
    
    public RandomSeed(String entryName, byte[] entryData, int encoding) {
        this.entryName = entryName;
        this.entryData = entryData;
        this.encoding = encoding;
    }
    
    
    
    @Override
    public String[] listNames() {
        // Always a one-element array, even when entryName is null.
        return new String[] { entryName };
    }

    @Override
    public String getSecret(String name) {
        // A null name throws NullPointerException. An unknown name, or any exception from the
        // generator, gives null.
        if (name.equals(entryName)) {
            try {
                return PassphraseGenerator.generatePassphrase(new ByteArrayInputStream(entryData), encoding);
                } catch (Exception ex) { }
            }
        return null;
    }

    @Override
    public String getDefaultSecret(String name) {
        return null;
    }

    @Override
    public void setSecret(String name, String value) { }

    @Override
    public void setDefaultSecret(String name, String value) { }

    @Override
    public void removeSecret(String name) { }

    @Override
    public void clearSecrets() { }

    @Override
    public SecretProvider copy() {
        // The copy refers to the same byte array as this instance.
        RandomSeed result = new RandomSeed(entryName, entryData, encoding);
        result.entryData = entryData;
        result.encoding = encoding;
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
