/*
 * Converts a String array to and from a string by packing it into a Configuration, GZIPPED with
 * UTF-8 encoding, and passing that through the Configuration type handler. The entry COUNT holds
 * the length and FIELD_1 to FIELD_n hold the elements in order.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;

/**
 * String Array Handler
 */
public class StringArrayHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return String[].class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return String[].class;
  }

  /**
   * Performs a serilization of a String array into a string
   * The configuration would be GZIPPED with UTF8 encoding
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      Configuration config = new Configuration();
      config.setCompression("GZIPPED");
      config.setEncoding("UTF-8");
      // A null or non-String[] argument fails here or on length and is reported as
      // IllegalArgumentException.
      String[] strings = (String[])data;
      // For {"a","b"} this stores COUNT=2, FIELD_1=a and FIELD_2=b; an empty array stores only
      // COUNT=0.
      config.setInt("COUNT", strings.length);
      for (int i=0; i<strings.length; i++)
      {
        config.setObject("FIELD_"+(i+1), strings[i]);
      }
      TypeHandler handler = ConfigFactory.createTypeHandler(Configuration.class);
      return handler.serialize(config);
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the String array
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      TypeHandler handler = ConfigFactory.createTypeHandler(Configuration.class);
      Configuration config = (Configuration)handler.deserialize(data);
      int count = config.getInt("COUNT");
      // Field numbers start at 1, so index i-1 of the result takes FIELD_i.
      String[] result = new String[count];
      for (int i=1; i<=count; i++)
      {
        result[i-1] = (String)config.getObject("FIELD_"+i, String.class);
      }
      return result;
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
