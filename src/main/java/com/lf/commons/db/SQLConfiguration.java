package com.lf.commons.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.mysql.cj.util.StringUtils;

import java.util.logging.Level;

/**
 * Configuration class to read and manage property lists for database
 * SQL rules and <i>name=value pairs</i>.<br>
 */
public class SQLConfiguration extends Configuration {

    // Prefix for the statement property ID whe the class name is used to localize the statement
    public static final int PREFIX_CLASS       = 1;
    /**
     * With PREFIX_CLASS the id is qualified as "fully.qualified.Class:id"; with PREFIX_NONE the
     * bare id is used, so ids from different classes can overwrite each other.
     */
    public static final int PREFIX_NONE        = 2;

    /**
     * Extracts the SQL statements from the given SQL collection <i>SQL</i> annotated
     * class and injects them into this configuration.
     * @param    invoker the invoking class instance to extract the SQL statements from.
     * @param    prefix the SQL statement ID prefix mode, <i>PREFIX_CLASS | PREFIX_NONE</i>
     * @param    insproperties insert the non default statement properties <i>(method, concurrency,
     * rstype, test, dbms, prepare, pvalues, replace, rpatterns and rvalues)</i> into this configuration.
     * @return    the total of extracted and injected SQL statements.
     * @throws    NullPointerException is the invoking collection is null.
     * @throws    IllegalArgumentException is the prefix mode is invalid.
     */
    public synchronized int extractStatements(@SuppressWarnings("rawtypes") Class invoker, int prefix, boolean insproperties) {
        //Validate parameters
        if (invoker == null) throw new NullPointerException("Target class must not be null");
        if (prefix != PREFIX_CLASS && prefix != PREFIX_NONE) throw new IllegalArgumentException("Localization prefix mode is invalid");

        //Class level annotations
        SQL collection;

        //Statement ID
        String fieldname;
        //Number of statements loaded
        int nTotal = 0;

        try {
            collection = (SQL) invoker.getAnnotation(SQL.class);
            if (collection != null) {
                for (SQL.Statement statement: collection.value()) {
                    // Properties are keyed as the statement id plus a suffix, e.g.
                    // "pkg.Dao:findAll.method".
                    fieldname = prefix == PREFIX_CLASS ? invoker.getName() + ":" + statement.id(): statement.id();
                    // A failure on one statement is logged by its id and the remaining statements
                    // are still processed; the count includes only values actually stored.
                    try {
                        //Insert statement value first
                        String value = statement.value();
                        // Blank statement values are not stored or counted, but their properties
                        // are still inserted when requested.
                        if (value != null && !value.trim().isEmpty()) {
                            super.setObject(fieldname, value);
                            //Increase loader statement counter
                            nTotal++;
                        }

                        // Only values that differ from the annotation defaults are stored, so a
                        // reader must apply the same defaults when a property is absent.
                        if (insproperties) {
                            //If inserting properties, insert values as they are different than default
                            if (!StringUtils.isNullOrEmpty(statement.method()) && !"executeQuery".equals(statement.method()))
                                super.setObject(fieldname + ".method", statement.method());

                            if (!StringUtils.isNullOrEmpty(statement.concurrency()) && !"CONCUR_READ_ONLY".equals(statement.concurrency()))
                                super.setObject(fieldname + ".concurrency", statement.concurrency());

                            if (!StringUtils.isNullOrEmpty(statement.rstype()) && !"TYPE_SCROLL_SENSITIVE".equals(statement.rstype()))
                                super.setObject(fieldname + ".rstype", statement.rstype());

                            if (!statement.test())
                                super.setBoolean(fieldname + ".test", false);

                            if (!"ALL".equals(statement.dbms()))
                                super.setObject(fieldname + ".dbms", statement.dbms());

                            if (statement.prepare())
                                super.setBoolean(fieldname + ".prepare", true);

                            if (!statement.pvalues().isEmpty())
                                super.setObject(fieldname + ".pvalues", statement.pvalues());

                            if (statement.replace())
                                super.setObject(fieldname + ".replace", true);

                            if (statement.rpatterns().length > 0)
                                super.setObject(fieldname + ".rpatterns", String.join(",", statement.rpatterns()));

                            if (statement.rvalues().length > 0)
                                super.setObject(fieldname + ".rvalues", String.join(",", statement.rvalues()));
                        }
                    } catch (Exception e) {
                        //Log unloaded SQL statement
                        CommonsCore.logMessageCodeWithArg("COMMONS-0021", Level.WARNING, "(%id%)", fieldname);
                    }
                }
            }
        } catch (Exception e) {
            //Ignore annotation read failures
        }

        //Log loaded statement
        CommonsCore.logMessageCodeWithArgs("COMMONS-0022", Level.CONFIG, new String[] {"(%count%)", "(%target%)"}, new String[] {String.valueOf(nTotal), invoker.getName()});
        // A class without the SQL annotation returns zero and still logs the count.
        return nTotal;
    }
}
