/*
 * Converts a JDBCConfiguration to and from a string. serialize adds the connector URL, table, SQL
 * insert and updater class name as extra entries keyed by the JDBCConfiguration class name plus a
 * suffix, writes the configuration with forced GZIPPED and UTF-8 settings, and passes the bytes to
 * the byte[] type handler. deserialize reverses this, resolving the connector through the
 * DatabaseManager given to the constructor.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfigUpdater;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * JDBC Configuration Handler
 */
public class JDBCConfigurationHandler implements TypeHandler
{
  // local data
  private DatabaseManager manager        = null;

  /**
   * Use this constuctor!
   */
  public JDBCConfigurationHandler(
    DatabaseManager manager)
  {
    // A manager is required because deserialize looks up connectors in it by URL.
    if (manager == null)
    {
      throw new NullPointerException();
    }
    this.manager = manager;
  }

  /**
   * Do not use this constructor!
   */
  public JDBCConfigurationHandler() throws InstantiationException
  {
    // Only a builder tool in design time may create a handler without a manager; anywhere else
    // construction fails at once.
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Returns the Type
   */
  @Override
  public String getType()
  {
    return JDBCConfiguration.class.getName();
  }

  /**
   * Returns the Class type
   */
  @Override
  @SuppressWarnings("rawtypes")
  public Class getClassType()
  {
    return JDBCConfiguration.class;
  }

  /**
   * Performs a serilization of a JDBC Configuration into a string
   * The configuration would be GZIPPED with UTF8 encoding
   */
  @Override
  public String serialize(Object data)
  {
    try
    {
      JDBCConfiguration config = (JDBCConfiguration)data;
      // Holds the configuration's lock while its settings are switched and restored, so other code
      // synchronized on it does not see the temporary values.
      synchronized (config)
      {
        String compression = config.getCompression();
        String encoding    = config.getEncoding();
        String result = null;
        try
        {
          config.setCompression("GZIPPED");
          config.setEncoding("UTF-8");
          // Only the connector's default connection URL is kept; deserialize maps it back to a
          // connector by matching that URL.
          if (config.getConnector() != null)
          {
            config.setObject(JDBCConfiguration.class.getName()+".connector", config.getConnector().getDefaultConnectionURL());
          }
          if (config.getTable() != null)
          {
            config.setObject(JDBCConfiguration.class.getName()+".table", config.getTable());
          }
          if (config.getSQLInsert() != null)
          {
            config.setObject(JDBCConfiguration.class.getName()+".sqlinsert", config.getSQLInsert());
          }
          // The updater is stored by class name and recreated on read, so only its type survives,
          // not its state.
          if (config.getUpdater() != null)
          {
            config.setObject(JDBCConfiguration.class.getName()+".updater", config.getUpdater().getClass().getName());
          }
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          config.write(baos);
          // The byte[] handler turns the written bytes into the returned string; deserialize uses
          // the same handler to get them back.
          TypeHandler handler = ConfigFactory.createTypeHandler(byte[].class);
          result = handler.serialize(baos.toByteArray());
          baos.close();
        }
        catch(Exception ex)
        {
          // do not handle exception!
        }
        finally
        {
          // A null original is not written back, so the forced value stays in that case.
          if (compression != null)
          {
            config.setCompression(compression);
          }
          if (encoding != null)
          {
            try
            {
              config.setEncoding(encoding);
            } catch (Exception e)
            {
              // do not handle exception!
            }
          }
        }

        // result stays null if any step above threw, which ends in the IllegalArgumentException
        // below.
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
   * Deserializes the Configuration
   */
  @Override
  public Object deserialize(String data)
  {
    try
    {
      TypeHandler handler = ConfigFactory.createTypeHandler(byte[].class);
      byte[] bytes = (byte[])handler.deserialize(data);
      ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
      JDBCConfiguration config = new JDBCConfiguration();
      config.read(bais);
      bais.close();
      String connector = (String)config.getObject(JDBCConfiguration.class.getName()+".connector", String.class, null);
      if (connector != null)
      {
        // The first connector whose default URL equals the stored one is used; if none matches,
        // the connector stays unset.
        for (DatabaseConnector c : manager.getAllConnectors())
        {
          if (c.getDefaultConnectionURL().equals(connector))
          {
            config.setConnector(c);
            break;
          }
        }
      }
      String table = (String)config.getObject(JDBCConfiguration.class.getName()+".table", String.class, null);
      if (table != null)
      {
        config.setTable(table);
      }
      String sqlinsert = (String)config.getObject(JDBCConfiguration.class.getName()+".sqlinsert", String.class, null);
      if (sqlinsert != null)
      {
        config.setSQLInsert(sqlinsert);
      }
      String updater = (String)config.getObject(JDBCConfiguration.class.getName()+".updater", String.class, null);
      if (updater != null)
      {
        // Creates the updater from its class name with no arguments; a null result leaves the
        // updater unset.
        JDBCConfigUpdater up = (JDBCConfigUpdater)FieldAccessor.createInstance(true, updater, null, new Object[] { });
        if (up != null)
        {
          config.setUpdater(up);
        }
      }
      // The helper keys are removed so the returned configuration holds only its own entries.
      config.remove(JDBCConfiguration.class.getName()+".connector");
      config.remove(JDBCConfiguration.class.getName()+".table");
      config.remove(JDBCConfiguration.class.getName()+".sqlinsert");
      config.remove(JDBCConfiguration.class.getName()+".updater");
      return config;
    }
    catch(Exception ex)
    {
      // Any failure, such as malformed data, is logged and then reported as
      // IllegalArgumentException.
      CommonsCore.logException(ex);
    }
    throw new IllegalArgumentException();
  }

}
