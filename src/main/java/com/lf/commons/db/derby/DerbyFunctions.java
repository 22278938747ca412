package com.lf.commons.db.derby;

import java.beans.Beans;
import java.util.Properties;

/**
 * Helper functions for Apache Derby (JavaDB).
 */
public class DerbyFunctions
{
  public DerbyFunctions() throws InstantiationException
  {
    // The class has static helpers only; instances are allowed only at design time.
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Extracts the attributes of a connection URL in the form
   * <code>jdbc:subprotocol:database;name1=value1;name2=value2</code> (the form Derby and SQL Server
   * use). The part before the first semicolon is not an attribute.
   *
   * @param url the connection URL
   * @return the attributes by name, e.g. "user" and "password"
   */
  public static Properties extractJavaDBParams(String url)
  {
    final Properties result = new Properties();
    if (url == null)
    {
      return result;
    }
    // "jdbc:derby:db;user=a;password=b" gives user=a and password=b. A part without "=", or
    // starting with it, is skipped. Names are trimmed, values are not.
    final String[] parts = url.split(";");
    for (int i = 1; i < parts.length; i++)
    {
      final int pos = parts[i].indexOf('=');
      if (pos > 0)
      {
        result.setProperty(parts[i].substring(0, pos).trim(), parts[i].substring(pos + 1));
      }
    }
    return result;
  }
}
