package com.lf.commons.db.derby;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.EmbeddedHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Creates and watches an embedded Apache Derby database described by the connector parameters
 * <code>PARAM_DB_NAME</code> (the database directory), <code>PARAM_DB_USER</code>,
 * <code>PARAM_DB_USER_PWD</code> and optionally <code>PARAM_DB_ENCRYPTION</code>,
 * <code>PARAM_DB_ENCRYPTION_ALGO</code> and <code>PARAM_DB_ENCRYPTION_KEY</code>.
 */
public class DerbyEmbeddedHandler implements EmbeddedHandler
{
  protected Properties params = null;

  public DerbyEmbeddedHandler(Properties params)
  {
    if (params == null)
    {
      // Every method reads the parameters without a null check.
      throw new NullPointerException();
    }
    this.params = params;
  }

  @Override
  public String getEmbeddedType()
  {
    return DerbyEmbeddedConnector.class.getName();
  }

  public Properties getParams()
  {
    return params;
  }

  /**
   * Creates the database (Derby creates the directory); an existing database is only booted.
   *
   * @return {@code true} if the database exists afterwards
   * @throws Exception if the database can not be created
   */
  public boolean createEmbedded() throws Exception
  {
    final Properties info = new Properties();
    // With create=true Derby creates a missing database; an existing one is only booted, and Derby
    // reports a warning.
    info.setProperty("create", "true");
    info.setProperty("user", params.getProperty("PARAM_DB_USER", ""));
    info.setProperty("password", params.getProperty("PARAM_DB_USER_PWD", ""));
    if (Boolean.parseBoolean(params.getProperty("PARAM_DB_ENCRYPTION")))
    {
      info.setProperty("dataEncryption", "true");
      final String algorithm = params.getProperty("PARAM_DB_ENCRYPTION_ALGO");
      // Without an algorithm Derby uses its default encryption algorithm.
      if (algorithm != null && !algorithm.isEmpty())
      {
        info.setProperty("encryptionAlgorithm", algorithm);
      }
      // Derby encrypts the new database with this boot password and requires it again at every
      // later boot.
      info.setProperty("bootPassword", params.getProperty("PARAM_DB_ENCRYPTION_KEY", ""));
    }
    // Loading the connector class registers the embedded driver
    if (!DerbyEmbeddedConnector.isAvailableStatic())
    {
      return false;
    }
    // A missing PARAM_DB_NAME produces the URL "jdbc:derby:null".
    final String url = "jdbc:derby:" + params.getProperty("PARAM_DB_NAME");
    final Driver driver = DBUtils.findDriver(DerbyEmbeddedConnector.DRIVER_NAME);
    try (Connection connection = driver.connect(url, info))
    {
      CommonsCore.logWithPrefix(Level.INFO, "Embedded database created: " + params.getProperty("PARAM_DB_NAME"));
      // driver.connect returns null for a URL it does not accept, so null counts as failure; the
      // connection is closed right away.
      return connection != null;
    }
  }

  /**
   * @return {@code true} if the database is booted, i.e. Derby holds its lock file
   */
  public boolean isEmbeddedRunning()
  {
    final String name = params.getProperty("PARAM_DB_NAME");
    // db.lck exists only while Derby has the database booted. A relative name is resolved against
    // the working directory.
    return name != null && new File(name, "db.lck").exists();
  }
}
