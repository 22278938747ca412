package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

import java.sql.Date;

/**
 * SQL Date Handler
 */
public class SQLDateHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Date.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return Date.class;
  }

  /**
   * Performs a serilization of a Date into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // Gives the form yyyy-mm-dd, the only form Date.valueOf reads back.
      return ((Date)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the Date
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Any other form, or null, becomes IllegalArgumentException.
      return Date.valueOf(data);
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
