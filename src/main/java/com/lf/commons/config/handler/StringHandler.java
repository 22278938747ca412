package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;

/**
 * String Type Handler
 */
public class StringHandler implements TypeHandler
{
  /**
   * Constructor
   */
  public StringHandler()
  {
    super();
  }

  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return String.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  public Class getClassType()
  {
    return String.class;
  }

  /**
   * Performs a serilization of a String into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // A null argument is returned as null; only a non-String argument throws.
      return (String)data;
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the String
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Null input is rejected here, unlike serialize, which passes null through.
      if (data != null) return data;
    }
    catch(Exception ex)
    {
      // do not handle exception!
    }
    throw new IllegalArgumentException();
  }

}
