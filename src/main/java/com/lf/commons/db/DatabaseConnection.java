package com.lf.commons.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.EventHandler;

import java.beans.Beans;
import java.util.Vector;

/**
 * A saved database connection profile. All values live in a {@link Configuration}: the
 * <code>VAR_*</code> entries describe the profile (ID, name, connector type, expert settings), the
 * <code>PARAM_DB_*</code> entries are handed to the connector when it is created.
 */
public class DatabaseConnection
{
  /**
   * These keys are stored in the cache under their own names and copied with a numbered prefix by
   * DatabaseConnectionsUnit, so changing a value leaves already stored entries unread.
   */
  public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
  public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
  public static final String VAR_CONNECTOR_TYPE = "VAR_CONNECTOR_TYPE";
  public static final String VAR_READ_ONLY = "VAR_READ_ONLY";
  public static final String VAR_SAVE_USER_PASSWORD = "VAR_SAVE_USER_PASSWORD";
  public static final String VAR_EXPERT_MAX_WAIT = "VAR_EXPERT_MAX_WAIT";
  public static final String VAR_EXPERT_MAX_WAIT_SECONDS = "VAR_EXPERT_MAX_WAIT_SECONDS";
  public static final String VAR_EXPERT_AUTO_RECONNECT = "VAR_EXPERT_AUTO_RECONNECT";
  public static final String VAR_EXPERT_KEEP_ALIVE = "VAR_EXPERT_KEEP_ALIVE";
  public static final String VAR_EXPERT_KEEP_ALIVE_SECONDS = "VAR_EXPERT_KEEP_ALIVE_SECONDS";
  public static final String VAR_EXPERT_KEEP_ALIVE_PING = "VAR_EXPERT_KEEP_ALIVE_PING";
  public static final String VAR_EXPERT_KEEP_ALIVE_QUERY = "VAR_EXPERT_KEEP_ALIVE_QUERY";
  public static final String VAR_EXPERT_DISPLAY_BEFORE = "VAR_EXPERT_DISPLAY_BEFORE";
  /**
   * This entry is handed to the connector. It is blanked when stored unless the profile saves
   * passwords.
   */
  public static final String PARAM_DB_USER_PWD = "PARAM_DB_USER_PWD";

  /** License function of connections to external (not embedded) databases */
  public static final int FUNCTION_EXTERNAL = 1;

  protected Configuration cache = null;

  protected DatabaseManager dbManager = null;

  @Translations(entries = {
    @TranslationEntry(key = "INVALID_NO_NAME", value = "The connection has no name"),
    @TranslationEntry(key = "INVALID_NAME_NOT_UNIQUE", value = "The connection name is already used"),
    @TranslationEntry(key = "INVALID_NO_TYPE", value = "No database type is chosen"),
    @TranslationEntry(key = "INVALID_NOT_SUPPORTED", value = "The database type is not supported"),
    @TranslationEntry(key = "INVALID_NOT_LICENSED", value = "Connections to external databases are not licensed")
  })
  public DatabaseConnection() throws InstantiationException
  {
    // The texts above are read from this constructor; it is meant for design tools only
    if (!Beans.isDesignTime())
    {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  public DatabaseConnection(String id, Configuration cache, DatabaseManager dbManager)
  {
    // The manager is not checked and may be null.
    if (id == null || cache == null)
    {
      throw new NullPointerException();
    }
    this.cache = cache;
    this.dbManager = dbManager;
    // This overwrites any ID already in the cache, so getID answers the given id until the cache
    // is changed.
    this.cache.setObject(VAR_CONNECTION_ID, id);
  }

  public Configuration getCache()
  {
    return cache;
  }

  public DatabaseManager getDatabaseManager()
  {
    return dbManager;
  }

  public String getID(String def)
  {
    return (String) cache.getObject(VAR_CONNECTION_ID, String.class, def);
  }

  public String getName(String def)
  {
    return (String) cache.getObject(VAR_CONNECTION_NAME, String.class, def);
  }

  public void setName(String name)
  {
    cache.setObject(VAR_CONNECTION_NAME, name);
  }

  public String getConnectorType(String def)
  {
    return (String) cache.getObject(VAR_CONNECTOR_TYPE, String.class, def);
  }

  /**
   * @param type the connector class name, or null for none
   */
  public void setConnectorType(String type)
  {
    if (type == null)
    {
      // Removing the entry instead of storing null lets getConnectorType fall back to the caller's
      // default.
      cache.remove(VAR_CONNECTOR_TYPE);
    }
    else
    {
      cache.setObject(VAR_CONNECTOR_TYPE, type);
    }
  }

  public boolean isReadOnly(boolean def)
  {
    return cache.getBoolean(VAR_READ_ONLY, def);
  }

  public void setReadOnly(boolean readOnly)
  {
    cache.setBoolean(VAR_READ_ONLY, readOnly);
  }

  public boolean getSaveUserPassword(boolean def)
  {
    return cache.getBoolean(VAR_SAVE_USER_PASSWORD, def);
  }

  public void setUserPassword(String password)
  {
    cache.setObject(PARAM_DB_USER_PWD, password);
  }

  public boolean getMaxWait(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_MAX_WAIT, def);
  }

  public int getMaxWaitSeconds(int def)
  {
    return cache.getInt(VAR_EXPERT_MAX_WAIT_SECONDS, def);
  }

  public boolean getAutoReconnect(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_AUTO_RECONNECT, def);
  }

  public boolean getKeepAlive(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_KEEP_ALIVE, def);
  }

  public int getKeepAliveSeconds(int def)
  {
    return cache.getInt(VAR_EXPERT_KEEP_ALIVE_SECONDS, def);
  }

  public boolean getKeepAlivePing(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_KEEP_ALIVE_PING, def);
  }

  public boolean getKeepAliveQuery(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_KEEP_ALIVE_QUERY, def);
  }

  public boolean getDisplayBefore(boolean def)
  {
    return cache.getBoolean(VAR_EXPERT_DISPLAY_BEFORE, def);
  }

  /**
   * @return {@code true} if the connector type is known and its JDBC driver can be loaded
   */
  public boolean isAvailable()
  {
    final String type = getConnectorType(null);
    if (type == null)
    {
      return false;
    }
    // An unknown type comes back as null rather than an exception, so this answers false.
    final DatabaseDriverDef def = getDriverDef(type);
    return def != null && def.isAvailable();
  }

  /**
   * @return the definition of a connector type, or null if the type is unknown
   */
  private static DatabaseDriverDef getDriverDef(String type)
  {
    try
    {
      // DBUtils signals an unknown type with IllegalArgumentException.
      return DBUtils.getDatabaseDriverDef(type);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  /**
   * Checks whether the connection can be used.
   *
   * @param connections all connections, to check the name for uniqueness (or {@code null})
   * @param licenseChecker the license checker for external databases (or {@code null})
   *
   * @return {@code null} if the connection is valid, else the reason
   */
  public String isValid(Vector connections, EventHandler licenseChecker)
  {
    // The checks run in this order and only the first failure is reported. A name of only blanks
    // counts as missing.
    final String name = getName(null);
    if (name == null || name.trim().isEmpty())
    {
      return CommonsCore.getText(DatabaseConnection.class, "INVALID_NO_NAME");
    }
    // Uniqueness is skipped when no list is given.
    if (connections != null && !checkUniqueName(connections))
    {
      return CommonsCore.getText(DatabaseConnection.class, "INVALID_NAME_NOT_UNIQUE");
    }
    final String type = getConnectorType(null);
    if (type == null || type.isEmpty())
    {
      return CommonsCore.getText(DatabaseConnection.class, "INVALID_NO_TYPE");
    }
    if (getDriverDef(type) == null)
    {
      return CommonsCore.getText(DatabaseConnection.class, "INVALID_NOT_SUPPORTED");
    }
    // The embedded Derby connector is always allowed. Any other type needs FUNCTION_EXTERNAL
    // unless no checker is given.
    if (licenseChecker != null && !type.equals(DerbyEmbeddedConnector.class.getName()) && !licenseChecker.isLicensed(FUNCTION_EXTERNAL))
    {
      return CommonsCore.getText(DatabaseConnection.class, "INVALID_NOT_LICENSED");
    }
    return null;
  }

  /**
   * @param connections all connections (this one may be among them)
   * @return {@code true} if no other connection has the same name
   */
  public boolean checkUniqueName(Vector connections)
  {
    // Missing names compare as empty, so two unnamed connections clash.
    final String name = getName("");
    for (Object object : connections)
    {
      final DatabaseConnection other = (DatabaseConnection) object;
      // This skips the instance itself and any entry with the same ID, so an edited copy of a
      // profile does not clash with its stored original. Names compare case-sensitively.
      if (other != this && other.getName("").equals(name) && !other.getID("").equals(getID("")))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * @param name a connection name
   * @param connections all connections
   * @return {@code true} if none of the connections has the name
   */
  public static boolean checkUniqueName(String name, Vector connections)
  {
    // No entry is excluded, which suits a name for a connection not yet in the list.
    for (Object object : connections)
    {
      if (((DatabaseConnection) object).getName("").equals(name))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString()
  {
    return getName("");
  }
}
