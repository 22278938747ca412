package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * Short Type Handler
 */
public class ShortHandler implements TypeHandler
{
  /**
   * Constructor
   */
  public ShortHandler()
  {
    super();
  }

  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Short.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  public Class getClassType()
  {
    return Short.class;
  }

  /**
   * Performs a serilization of a Short into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // A null or non-Short argument becomes IllegalArgumentException.
      return ((Short)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the Short
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Values outside -32768 to 32767, or null, become IllegalArgumentException.
      return (Short.parseShort(data));
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
