package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.sql.Timestamp;

/**
 * SQLTimestamp Type Handler
 */
public class SQLTimestampHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Timestamp.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return Timestamp.class;
  }

  /**
   * Performs a serilization of an SQL Timestamp into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // Gives yyyy-mm-dd hh:mm:ss with fractional seconds, which Timestamp.valueOf reads back in
      // full.
      return ((Timestamp)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the SQL Timestamp
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Any other form, or null, becomes IllegalArgumentException.
      return Timestamp.valueOf(data);
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
