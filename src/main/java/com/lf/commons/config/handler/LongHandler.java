package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * Long Type Handler
 */
public class LongHandler implements TypeHandler
{
  /**
   * Constructor
   */
  public LongHandler()
  {
    super();
  }

  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Long.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  public Class getClassType()
  {
    return Long.class;
  }

  /**
   * Performs a serilization of a Long into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // A null or non-Long argument becomes IllegalArgumentException.
      return ((Long)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the Long
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Text outside the long range, with spaces, or null becomes IllegalArgumentException.
      return (Long.parseLong(data));
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
