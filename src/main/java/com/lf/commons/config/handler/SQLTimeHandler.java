package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.sql.Time;

/**
 * SQL Time Handler
 */
public class SQLTimeHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Time.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return Time.class;
  }

  /**
   * Performs a serilization of an SQL Time into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // Gives the form hh:mm:ss, which Time.valueOf reads back; milliseconds are dropped.
      return ((Time)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the SQL Time
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Any other form, or null, becomes IllegalArgumentException.
      return Time.valueOf(data);
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
