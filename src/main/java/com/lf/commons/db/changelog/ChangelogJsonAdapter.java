/*
 * Writes a JDBCConfiguration's cache as one flat JSON object of string names to string values,
 * escaping each key and value through ConfigUtils first. read returns null, so the adapter only
 * serializes; ChangelogUtils uses it to build the BEFORE and AFTER column text.
 */
package com.lf.commons.db.changelog;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.db.JDBCConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A stateless TypeAdapter for writing ('<code>AFTER</code>' or '<code>BEFORE</code>') data information for
 * {@link ChangelogUtils}.
 */
public class ChangelogJsonAdapter extends TypeAdapter<JDBCConfiguration> {

    @Override
    public void write(final JsonWriter out, final JDBCConfiguration value) throws IOException {
        String k;

        String v;

        // The encoding must be non-null, or equals throws; the properties-style converter gets
        // true for keys and false for values, while other encodings use writeConvert for both.
        final boolean isISO_8859 = value.getEncoding().equals("ISO-8859-1 Unicode Escapes");

        out.beginObject();

        if (value.isSorting()) {

            // Keys are copied and sorted so output order is repeatable, for example keys NAME and
            // ID are written as ID then NAME; every key and value must be a String or the casts
            // throw.
            final Vector<String> s = new Vector<String>(0);

            Enumeration<?> e = value.getCache().keys();

            while (e.hasMoreElements()) {

                s.addElement((String) e.nextElement());
            }

            Collections.sort(s);

            for (int i = 0, l = s.size(); i < l; i++) {

                k = (String) s.elementAt(i);

                v = (String) value.getCache().get(k);

                k = isISO_8859 ? ConfigUtils.writeConvertProperties(k, true) : ConfigUtils.writeConvert(k);

                v = isISO_8859 ? ConfigUtils.writeConvertProperties(v, false) : ConfigUtils.writeConvert(v);

                out.name(k);
                out.value(v);
            }

            s.removeAllElements();

        } else {

            // Without sorting, fields follow the cache's own enumeration order.
            final Enumeration<?> e = value.getCache().keys();

            while (e.hasMoreElements()) {

                k = (String) e.nextElement();

                v = (String) value.getCache().get(k);

                k = isISO_8859 ? ConfigUtils.writeConvertProperties(k, true) : ConfigUtils.writeConvert(k);

                v = isISO_8859 ? ConfigUtils.writeConvertProperties(v, false) : ConfigUtils.writeConvert(v);

                out.name(k);
                out.value(v);
            }
        }

        out.endObject();
    }

    @Override
    public JDBCConfiguration read(final JsonReader in) {
        return null;
    }

}
