package com.lf.commons.db.changelog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.i18n.Translations;
import com.lf.commons.json.Json;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility class used for logging database changes to SYSCHANGELOG.
 *
 */
@SQL(@Statement(id = "QUERY_SYSCHANGELOG", value = "select %SYSCHANGELOG%.* from %SYSCHANGELOG% where 1=0", concurrency = "CONCUR_UPDATABLE", rpatterns = {
        "%SYSCHANGELOG%" }, rvalues = { "%BATTMANSYS%.SYSCHANGELOG" }, replace = true))
public class ChangelogUtils {

    /**
     * The hash algorithm (used for LOB data).
     */
    public static final String HASH_ALGORITHM = "SHA1";

    /**
     * The placeholder for BLOB data.
     */
    public static final String PLACEHOLDER_BLOB_NULL = "null";

    /**
     * The placeholder for CLOB data.
     */
    public static final String PLACEHOLDER_CLOB_NULL = "null";

    /**
     * The placeholder for LOB data.
     */
    public static final String PLACEHOLDER_LOB_UNKNOWN = "[Unknown LOB data]";

    /**
     * The '<code>INSERT</code>' SYSCHANGELOG.TYPE.
     */
    public static final char CHANGE_TYPE_INSERT = 'I';

    /**
     * The '<code>UPDATE</code>' SYSCHANGELOG.TYPE.
     */
    public static final char CHANGE_TYPE_UPDATE = 'U';

    /**
     * The '<code>DELETE</code>' SYSCHANGELOG.TYPE.
     */
    public static final char CHANGE_TYPE_DELETE = 'D';

    /**
     * Constructor.
     */
    @Translations(entries = {

    })
    public ChangelogUtils() throws InstantiationException {
        // Instances are refused outside design time, leaving only the static methods for runtime
        // use.
        super();
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Inserts a row to SYSCHANGELOG using action type '<code>INSERT</code>'.
     *
     * @param connector The connector.
     * @param table The class name.
     * @param after The AFTER data.
     * @param rowId The object class PK row ID.
     * @param userProperty The schema (login) user name.
     *
     * @return True if success.
     */
    public static boolean logINSERT(final DatabaseConnector connector, final String table, final JDBCConfiguration after, final Integer rowId, final String userProperty) {
        // A null snapshot or table name fails at once, before any connection is taken from the
        // pool.
        if ((null == after) || (null == table)) {
            return false;
        } else {

            final String after2 = createCompactRepresentation(after, connector);

            if (null == after2) {
                return false;
            } else {

                Connection connection = null;
                java.sql.ResultSet rs4D = null;
                int id;

                try {
                    // The statement matches no rows ("where 1=0"); it is only opened as an
                    // updatable cursor so that a new row can be inserted through the insert row.
                    final String sql = CommonsCore.getSqlStatementWithParams(ChangelogUtils.class, "QUERY_SYSCHANGELOG", connector);
                    connection = connector.getConnectionFromPool();
                    rs4D = DBUtils.executeQuery(connection, sql, ResultSet.CONCUR_UPDATABLE);
                    rs4D.moveToInsertRow();

                    // The ID is taken from the SYSCHANGELOG sequence after the cursor is opened,
                    // so a failure opening the cursor uses up no sequence value.
                    id = connector.getSequenceNextValue(connector.getTableSchema("SYSCHANGELOG"), "SYSCHANGELOG");

                    // Every column name is built from the userProperty prefix; a wrong prefix
                    // makes these updates fail, and the call then returns false.
                    rs4D.updateInt(userProperty + "ID", id);
                    rs4D.updateString(userProperty + "TYPE", String.valueOf(CHANGE_TYPE_INSERT));
                    rs4D.updateString(userProperty + "TABLE", table);

                    if (rowId != null) {
                        rs4D.updateInt(userProperty + "ROWID", rowId.intValue());
                    } else {
                        // A missing row ID is stored as SQL NULL rather than 0.
                        rs4D.updateObject(userProperty + "ROWID", null);
                    }
                    // An INSERT entry has no BEFORE snapshot, and the CHANGED and CHUSER columns
                    // stay NULL for every new entry.
                    rs4D.updateObject(userProperty + "BEFORE", null);
                    rs4D.updateString(userProperty + "AFTER", after2);
                    rs4D.updateTimestamp(userProperty + "CREATED", new Timestamp(new Date().getTime()));

                    rs4D.updateString(userProperty + "CRUSER", connector.getDatabaseManager().getSessionUserLogin(connector));

                    rs4D.updateObject(userProperty + "CHANGED", null);
                    rs4D.updateObject(userProperty + "CHUSER", null);
                    rs4D.updateString(userProperty + "ROWSTATE", "A");
                    rs4D.insertRow();

                    return true;

                } catch (final Exception e) {

                    CommonsCore.logException(e);

                    return false;

                } finally {
                    // The cursor is closed before the connection goes back to the pool, and both
                    // steps run on success and on failure.
                    DBUtils.closeRSAndStatement(rs4D);
                    DBUtils.releaseConnectionFromPool(connector, connection);
                }
            }
        }
    }

    /**
     * Inserts a row to SYSCHANGELOG using action type '<code>UPDATE</code>'.
     *
     * @param connector The connector.
     * @param table The class name.
     * @param before The BEFORE data.
     * @param after The AFTER data.
     * @param rowId The object class PK row ID.
     * @param userProperty The schema (login) user name.
     *
     * @return True if success.
     */
    public static boolean logUPDATE(final DatabaseConnector connector, final String table, final JDBCConfiguration before, final JDBCConfiguration after, final Integer rowId, final String userProperty) {
        // Both snapshots are needed; a null BEFORE or AFTER skips logging and returns false.
        if ((null == before) || (null == after) || (null == table)) {
            return false;
        } else {

            final String before2 = createCompactRepresentation(before, connector);

            if (null == before2) {
                return false;
            } else {

                final String after2 = createCompactRepresentation(after, connector);

                if (null == after2) {
                    return false;
                } else {

                    Connection connection = null;
                    java.sql.ResultSet rs4U = null;
                    int id;

                    try {
                        final String sql = CommonsCore.getSqlStatementWithParams(ChangelogUtils.class, "QUERY_SYSCHANGELOG", connector);
                        connection = connector.getConnectionFromPool();
                        rs4U = DBUtils.executeQuery(connection, sql, ResultSet.CONCUR_UPDATABLE);
                        rs4U.moveToInsertRow();

                        id = connector.getSequenceNextValue(connector.getTableSchema("SYSCHANGELOG"), "SYSCHANGELOG");

                        rs4U.updateInt(userProperty + "ID", id);
                        rs4U.updateString(userProperty + "TYPE", String.valueOf(CHANGE_TYPE_UPDATE));
                        rs4U.updateString(userProperty + "TABLE", table);

                        if (rowId != null) {
                            rs4U.updateInt(userProperty + "ROWID", rowId.intValue());
                        } else {
                            rs4U.updateObject(userProperty + "ROWID", null);
                        }
                        rs4U.updateString(userProperty + "BEFORE", before2);
                        rs4U.updateString(userProperty + "AFTER", after2);
                        rs4U.updateTimestamp(userProperty + "CREATED", new Timestamp(new Date().getTime()));

                        rs4U.updateString(userProperty + "CRUSER", connector.getDatabaseManager().getSessionUserLogin(connector));

                        rs4U.updateObject(userProperty + "CHANGED", null);
                        rs4U.updateObject(userProperty + "CHUSER", null);
                        rs4U.updateString(userProperty + "ROWSTATE", "A");
                        rs4U.insertRow();

                        return true;

                    } catch (final Exception e) {

                        CommonsCore.logException(e);

                        return false;

                    } finally {
                        DBUtils.closeRSAndStatement(rs4U);
                        DBUtils.releaseConnectionFromPool(connector, connection);
                    }
                }
            }
        }
    }

    /**
     * Inserts a row to SYSCHANGELOG using action type '<code>DELETE</code>'.
     *
     * @param connector The connector.
     * @param table The table name.
     * @param before The BEFORE data.
     * @param rowId The object class PK row ID.
     * @param userProperty The schema (login) user name.
     *
     * @return True if success.
     */
    public static boolean logDELETE(final DatabaseConnector connector, final String table, final JDBCConfiguration before, final Integer rowId, final String userProperty) {
        // A DELETE entry stores only the BEFORE snapshot; AFTER is written as NULL below.
        if ((null == before) || (null == table)) {
            return false;
        } else {

            final String before2 = createCompactRepresentation(before, connector);

            if (null == before2) {
                return false;
            } else {

                Connection connection = null;
                java.sql.ResultSet rs4D = null;
                int id;

                try {
                    final String sql = CommonsCore.getSqlStatementWithParams(ChangelogUtils.class, "QUERY_SYSCHANGELOG", connector);
                    connection = connector.getConnectionFromPool();
                    rs4D = DBUtils.executeQuery(connection, sql, ResultSet.CONCUR_UPDATABLE);
                    rs4D.moveToInsertRow();

                    id = connector.getSequenceNextValue(connector.getTableSchema("SYSCHANGELOG"), "SYSCHANGELOG");

                    rs4D.updateInt(userProperty + "ID", id);
                    rs4D.updateString(userProperty + "TYPE", String.valueOf(CHANGE_TYPE_DELETE));
                    rs4D.updateString(userProperty + "TABLE", table);

                    if (rowId != null) {
                        rs4D.updateInt(userProperty + "ROWID", rowId.intValue());
                    } else {
                        rs4D.updateObject(userProperty + "ROWID", null);
                    }
                    rs4D.updateString(userProperty + "BEFORE", before2);
                    rs4D.updateObject(userProperty + "AFTER", null);
                    rs4D.updateTimestamp(userProperty + "CREATED", new Timestamp(new Date().getTime()));

                    rs4D.updateString(userProperty + "CRUSER", connector.getDatabaseManager().getSessionUserLogin(connector));

                    rs4D.updateObject(userProperty + "CHANGED", null);
                    rs4D.updateObject(userProperty + "CHUSER", null);
                    rs4D.updateString(userProperty + "ROWSTATE", "A");
                    rs4D.insertRow();

                    return true;

                } catch (final Exception e) {

                    CommonsCore.logException(e);

                    return false;

                } finally {
                    DBUtils.closeRSAndStatement(rs4D);
                    DBUtils.releaseConnectionFromPool(connector, connection);
                }
            }
        }
    }

    /**
     * Returns a compact JSON representation of the specified configuration object.
     *
     * @param configuration The configuration object.
     *
     * @return A JSON representation or null.
     *
     * @see ChangelogJsonAdapter
     */
    private static String createCompactRepresentation(final JDBCConfiguration configuration, final DatabaseConnector connector) {
        // The JSON is written by ChangelogJsonAdapter, with keys sorted when the configuration
        // asks for sorting.
        if (null != configuration) {
            final ChangelogJsonAdapter jsonAdapter = new ChangelogJsonAdapter();
            return Json.toJsonWithAdapter(configuration, JDBCConfiguration.class, jsonAdapter);
        }

        return null;
    }

    /**
     * convert the tuple to JDBCConfiguration object. The BLOB and CLOB column values are not converted,
     * the placeholder like [Unknown LOB data] will be used instead.
     *
     * @param tuple The current row in the result set.
     * @param connector The connector.
     * @param trinities list of column name and placeholder pairs (may be null).
     *
     * @return A JDBCConfiguration object.
     */
    public static JDBCConfiguration convertTupleDataNoLOBs(final java.sql.ResultSet tuple, final DatabaseConnector connector, final List<Pair<String, String>> trinities) {

        // When the connector does not support the changelog feature, this returns null without
        // reading the row.
        if (!connector.isChangeLogFeatureSupported()) {
            return null;
        }

        JDBCConfiguration conf = null;

        try {

            final ResultSetMetaData metadata = tuple.getMetaData();

            final int cols = metadata.getColumnCount();

            conf = new JDBCConfiguration();

            conf.setConnector(connector);

            String colName;

            String ph;

            for (int i = 1; i <= cols; i++) {
                // Column names are upper-cased so that placeholder lookup and the stored keys are
                // independent of driver case.
                colName = metadata.getColumnName(i).toUpperCase();

                ph = findPlaceholder(colName, trinities);

                // A caller-supplied placeholder wins over LOB detection, so a LOB column can carry
                // a checksum instead of the generic marker.
                if (null != ph) {
                    conf.setObject(colName, ph);
                } else if (connector.isBLOB(metadata.getColumnType(i)) || connector.isCLOB(metadata.getColumnType(i))) {
                    conf.setObject(colName, PLACEHOLDER_LOB_UNKNOWN);
                } else {
                    conf.setObject(colName, connector.getObject(tuple, i));
                }
            }
        } catch (final Exception e) {
            // On any failure the partially filled configuration is cleared and null is returned,
            // so callers never get half a row.
            CommonsCore.logException(e);
            if (null != conf) {
                conf.clear();
                conf = null;
            }
        }
        return conf;
    }

    private static String findPlaceholder(final String columnName, final List<Pair<String, String>> trinities) {
        Pair<String, String> pair = null;

        if (null != trinities) {
            // Matching is exact and case-sensitive against the upper-cased name; only the first
            // matching pair counts.
            pair = trinities.stream().filter(p -> columnName.equals(p.getLeft())).findFirst().orElse(null);
        }

        return pair != null ? pair.getRight() : null;
    }

    /**
     * Returns the checksum placeholder for binary data.
     * <P>
     * The hashed checksum value is calculated by using the {@link #HASH_ALGORITHM HASH_ALGORITHM} standard.
     * <P>
     *
     * @param val An array of bytes to create checksum from.
     *
     * @return Returns a hexadecimal string with the following syntax:
     *
     *         <pre>
     * <samp>[<em>AlgorithmName</em>=<em>HexString</em>]</samp>
     * </pre>
     *         <p>
     *         For example: <samp>[SHA1=012345699abcdef]</samp>.
     */
    public static String calculateChecksumPlaceholder(final byte[] val) {
        if (null != val) {
            String hexHashString = null;

            try {
                final StringBuilder sb = new StringBuilder(0);
                final MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
                md.update(val);

                final byte[] byteData = md.digest();

                // Each digest byte becomes hex; with SHA1's 20 bytes that gives 40 hex characters
                // inside the brackets.
                for (final byte element : byteData) {
                    sb.append(Utils.toHex(element, false));
                }

                hexHashString = sb.toString();

                return "[" + HASH_ALGORITHM + "=" + hexHashString + "]";

            } catch (final Exception e) {
                return PLACEHOLDER_BLOB_NULL;
            }
        } else {
            return PLACEHOLDER_BLOB_NULL;
        }
    }

    /**
     * Returns the checksum placeholder for a CLOB value.
     * <P>
     * The hashed checksum value is calculated by using the {@link #HASH_ALGORITHM HASH_ALGORITHM} standard.
     * <P>
     *
     * @param val The string from the getCharacterStream in clob.
     *
     * @return Returns a hexadecimal string with the following syntax:
     *
     *         <pre>
     * <samp>[<em>AlgorithmName</em>=<em>HexString</em>]</samp>
     * </pre>
     *         <p>
     *         For example: <samp>[SHA1=012345699abcdef]</samp>.
     */
    public static String calculateChecksumPlaceholder(final String val) {
        if (null != val) {
            // The text is hashed as UTF-8, so the same text always gives the same checksum on any
            // platform.
            return calculateChecksumPlaceholder(val.getBytes(StandardCharsets.UTF_8));
        } else {
            return PLACEHOLDER_CLOB_NULL;
        }
    }
}
