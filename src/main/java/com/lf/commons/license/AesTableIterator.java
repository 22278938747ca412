/*
 * Enumerates a PasswordSecuredTable's stored values and decrypts each one only when it is fetched,
 * using the table's secret provider, key name and serializer. Both methods read one underlying
 * enumeration of raw values.
 */
package com.lf.commons.license;

import java.util.Enumeration;

class AesTableIterator implements Enumeration {

    private final Enumeration source;

    final PasswordSecuredTable table;



    AesTableIterator(PasswordSecuredTable table) {
        this.table = table;
        this.source = table.superElements();
    }

    @Override
    public boolean hasMoreElements() {
        return source.hasMoreElements();
    }

    @Override
    public Object nextElement() {
        return nextDecrypted();
    }

    public String nextDecrypted() {
        String value = (String)source.nextElement();
        try {
            byte[] password = table.keyStore.getSecret(table.keyName).getBytes(PasswordSecuredTable.KEY_CHARSET);
            byte[] data = PgpHelper.aesDecrypt(
                (byte[])table.serializer.deserialize(value), password, false);
            return new String(data, PasswordSecuredTable.CHARSET_NAME2);
        } catch (Exception ex) {
        }
        // A value that fails to deserialize or decrypt is returned as stored, not skipped.
        return value;
    }

}
