package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;
import com.lf.commons.i18n.LocaleId;

/**
 * Locale Handler
 */
public class LocaleHandler implements TypeHandler
{
  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return LocaleId.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return LocaleId.class;
  }

  /**
   * Performs a serilization of an Locale into a string
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      // A null or non-LocaleId argument becomes IllegalArgumentException.
      return ((LocaleId)data).toString();
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Deserializes the Locale
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      // Any string LocaleId.fromString rejects, including null, becomes IllegalArgumentException.
      return (LocaleId.fromString(data));
    }
    catch(Exception ex)
    {
      throw new IllegalArgumentException();
    }
  }

}
