package com.lf.commons.db;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.changelog.ChangelogUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A configuration that holds the values of one table row: the variable names are the column names,
 * the values are kept serialized like in any {@link Configuration}. Besides the values it knows the
 * connector, the target table, the SQL query used to insert the row and an optional updater that
 * completes the row right before it is inserted.
 */
public class JDBCConfiguration extends Configuration
{
  /** Index of the serialized value in the array of {@link #getSerializedField} */
  public static final int FIELD_VALUE = 0;

  /** Index of the value's Java class name */
  public static final int FIELD_TYPE = 1;

  /** Index of the SQL NULL flag ("true" or "false") */
  public static final int FIELD_NULL = 2;

  private DatabaseConnector connector = null;

  private String table = null;

  private String sqlInsert = null;

  private JDBCConfigUpdater updater = null;

  public JDBCConfiguration()
  {
    super();
  }

  public DatabaseConnector getConnector()
  {
    return connector;
  }

  public void setConnector(DatabaseConnector connector)
  {
    this.connector = connector;
  }

  public String getTable()
  {
    return table;
  }

  public void setTable(String table)
  {
    this.table = table;
  }

  public String getSQLInsert()
  {
    return sqlInsert;
  }

  public void setSQLInsert(String sqlInsert)
  {
    this.sqlInsert = sqlInsert;
  }

  public JDBCConfigUpdater getUpdater()
  {
    return updater;
  }

  public void setUpdater(JDBCConfigUpdater updater)
  {
    this.updater = updater;
  }

  /**
   * Reads a column of the current row in its serialized text form.
   *
   * @param connector the connector reading the data
   * @param resultSet the result set positioned on a row
   * @param field the column name
   *
   * @return three strings: the serialized value ("" for SQL NULL), the Java class name of the value
   *         and "true" if the value is SQL NULL, else "false"; {@code null} on an error
   */
  public String[] getSerializedField(DatabaseConnector connector, ResultSet resultSet, String field)
  {
    try
    {
      final ResultSetMetaData metaData = resultSet.getMetaData();
      final int index = resultSet.findColumn(field);
      final int type = metaData.getColumnType(index);
      Class javaType = connector.mapToJavaType(type, metaData.getColumnTypeName(index));
      Object value;

      // LOB columns are read through the connector and are always reported as byte[] or char[],
      // whatever type the column maps to.
      if (connector.isBLOB(type))
      {
        value = connector.getBytes(resultSet, index);
        javaType = byte[].class;
      }
      else if (connector.isCLOB(type))
      {
        value = connector.getCharacters(resultSet, index);
        javaType = char[].class;
      }
      else if (byte[].class.equals(javaType))
      {
        value = resultSet.getBytes(index);
      }
      else if (char[].class.equals(javaType))
      {
        final String text = resultSet.getString(index);
        value = text != null ? text.toCharArray() : null;
      }
      else
      {
        value = connector.getObject(resultSet, index);
      }

      // SQL NULL keeps the mapped class name so the type is not lost; a column with no mapped type
      // reports String.
      if (value == null)
      {
        return new String[] { "", javaType != null ? javaType.getName() : String.class.getName(), "true" };
      }

      // The value is written by the handler of its own class; types without a handler as text
      final Class valueType = value.getClass();
      final TypeHandler handler = ConfigFactory.createTypeHandler(valueType);
      if (handler == null)
      {
        // Without a handler the value is stored as its toString text, so the recorded class is
        // String.
        return new String[] { String.valueOf(value), String.class.getName(), "false" };
      }
      return new String[] { handler.serialize(value), valueType.getName(), "false" };
    }
    catch (Exception e)
    {
      // Any failure, including an unknown column name in findColumn, is logged and returned as
      // null instead of thrown.
      CommonsCore.logException(e);
      return null;
    }
  }

  /**
   * Stores a serialized value into a column of the current (or insert) row. The text is turned back
   * into the Java type the connector maps the column to.
   *
   * @param connector the connector writing the data
   * @param resultSet an updatable result set
   * @param field the column name
   * @param value the serialized value, {@code null} for SQL NULL
   * @param columns when not {@code null}, receives a pair (upper case column name, checksum
   *        placeholder) for each LOB column written, for the change log
   *
   * @return {@code true} if the column was updated
   */
  public boolean updateSerializedField(DatabaseConnector connector, ResultSet resultSet, String field, String value, List columns)
  {
    try
    {
      final ResultSetMetaData metaData = resultSet.getMetaData();
      final int index = resultSet.findColumn(field);
      final int type = metaData.getColumnType(index);
      // The change log key is the upper case column name, e.g. "Data" becomes "DATA".
      final String column = metaData.getColumnName(index).toUpperCase();
      Class javaType = connector.mapToJavaType(type, metaData.getColumnTypeName(index));

      if (connector.isBLOB(type))
      {
        javaType = byte[].class;
      }
      else if (connector.isCLOB(type))
      {
        javaType = char[].class;
      }

      // Only text columns, or columns with no mapped type, keep an empty string. For all others an
      // empty string writes SQL NULL, just like null does: "" into an INTEGER column gives NULL,
      // into a VARCHAR column it gives "".
      final boolean text = javaType == null || String.class.equals(javaType) || char[].class.equals(javaType);
      if (value == null || (value.isEmpty() && !text))
      {
        resultSet.updateNull(index);
        // Only LOB columns add a NULL placeholder to the change log; other NULL columns add
        // nothing.
        if (columns != null && byte[].class.equals(javaType))
        {
          columns.add(Pair.of(column, ChangelogUtils.PLACEHOLDER_BLOB_NULL));
        }
        else if (columns != null && char[].class.equals(javaType))
        {
          columns.add(Pair.of(column, ChangelogUtils.PLACEHOLDER_CLOB_NULL));
        }
        return true;
      }

      if (byte[].class.equals(javaType))
      {
        // The BLOB text is decoded by the byte[] type handler, the same handler getSerializedField
        // uses to write byte[] values.
        final byte[] bytes = (byte[]) ConfigFactory.createTypeHandler(byte[].class).deserialize(value);
        connector.updateBytes(resultSet, index, bytes);
        if (columns != null)
        {
          columns.add(Pair.of(column, ChangelogUtils.calculateChecksumPlaceholder(bytes)));
        }
      }
      else if (char[].class.equals(javaType))
      {
        // CLOB text is written as is, without a type handler; the checksum placeholder is taken
        // from the same text.
        connector.updateCharacters(resultSet, index, value.toCharArray());
        if (columns != null)
        {
          columns.add(Pair.of(column, ChangelogUtils.calculateChecksumPlaceholder(value)));
        }
      }
      else
      {
        // Columns with no mapped type or no handler are given the text itself.
        final TypeHandler handler = javaType != null ? ConfigFactory.createTypeHandler(javaType) : null;
        if (handler == null)
        {
          resultSet.updateString(index, value);
        }
        else
        {
          resultSet.updateObject(index, handler.deserialize(value));
        }
      }
      return true;
    }
    catch (Exception e)
    {
      // Any failure is logged and reported as false; the column may then be left unchanged.
      CommonsCore.logException(e);
      return false;
    }
  }
}
