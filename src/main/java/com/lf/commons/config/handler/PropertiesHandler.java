/*
 * Converts a Properties object to and from a string by storing it as XML in UTF-8 and passing the
 * bytes through the byte[] type handler; deserialize reverses both steps. Failures in either
 * direction end in IllegalArgumentException, and deserialize logs the cause first.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties Handler
 */
public class PropertiesHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return Properties.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return Properties.class;
  }

  /**
   * Performs a serilization of a Properties object into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      Properties pro = (Properties)data;
      // Holds the object's lock while it is stored, so changes through its own synchronized
      // methods wait until the XML is complete.
      synchronized (pro)
      {
        String result = null;
        try
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The encoding name is the UTF_8 charset's name, which also goes into the XML
          // declaration.
          pro.storeToXML(baos, null, String.valueOf(StandardCharsets.UTF_8));
          TypeHandler handler = ConfigFactory.createTypeHandler(byte[].class);
          result = handler.serialize(baos.toByteArray());
          baos.close();
        }
        catch(Exception ex)
        {
          // do not handle exception!
        }

        // result is null only when storing or encoding threw, which leads to the exception below.
        if (result != null) return result;
      }
    }
    catch(Exception ex)
    {
      // do not handle exception!
    }
    throw new IllegalArgumentException();
  }

  /**
   * Deserializes the Properties object
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      TypeHandler handler = ConfigFactory.createTypeHandler(byte[].class);
      byte[] bytes = (byte[])handler.deserialize(data);
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      Properties result = new Properties();
      // loadFromXML reads the encoding from the XML declaration that serialize wrote.
      result.loadFromXML(bais);
      bais.close();
      return result;
    }
    catch(Exception ex)
    {
      CommonsCore.logException(ex);
    }
    throw new IllegalArgumentException();
  }

}
