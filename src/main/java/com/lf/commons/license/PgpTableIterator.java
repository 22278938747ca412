/*
 * Enumerates a KeySecuredTable's stored values and decrypts each one with the table's PGP key
 * manager and key ID as it is fetched. A value that fails to deserialize or decrypt is returned as
 * stored.
 */
package com.lf.commons.license;

import java.util.Enumeration;

class PgpTableIterator implements Enumeration {

    private final Enumeration source;

    final KeySecuredTable table;



    PgpTableIterator(KeySecuredTable table) {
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
            byte[] data = table.pgpKeys.decryptBytes((byte[])table.serializer.deserialize(value), table.keyId, null);
            // Uses the shared UTF-8 constant, matching the charset used when KeySecuredTable
            // encrypts.
            return new String(data, PasswordSecuredTable.CHARSET_NAME);
        } catch (Exception ex) {
        }
        return value;
    }

}
