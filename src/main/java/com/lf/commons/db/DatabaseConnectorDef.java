package com.lf.commons.db;

import javax.swing.ImageIcon;

/**
 * Describes an open connector of the database manager for status displays: its type, name, icon,
 * the stack trace of its creation and whether it is connected.
 */
public class DatabaseConnectorDef
{
  protected String type = null;

  protected String name = null;

  protected ImageIcon icon = null;

  protected String[] stackTrace = null;

  protected boolean connected = false;

  /** The connector this definition stands for (null when built from plain values) */
  protected DatabaseConnector connector = null;

  /**
   * Stays -1 when the definition is built from plain values.
   */
  protected int connectorID = -1;

  public DatabaseConnectorDef(String type, String name, ImageIcon icon, String[] stackTrace, boolean connected)
  {
    this.type = type;
    this.name = name;
    this.icon = icon;
    this.stackTrace = stackTrace;
    this.connected = connected;
  }

  /**
   * Describes a connector created by the manager under the given ID; the stack trace is the one
   * of this creation.
   */
  public DatabaseConnectorDef(DatabaseConnector connector, int connectorID)
  {
    // The ID in the name keeps connectors of the same database apart, e.g. "MySQL #3". The
    // definition starts out as not connected.
    this(connector.getClass().getName(), connector.getDatabaseName() + " #" + connectorID, null, null, false);
    this.connector = connector;
    this.connectorID = connectorID;
    // A new Throwable records the call chain of this constructor, so status displays can show
    // where the connector was created; element 0 is this constructor.
    StackTraceElement[] elements = new Throwable().getStackTrace();
    this.stackTrace = new String[elements.length];
    for (int i = 0; i < elements.length; i++)
    {
      this.stackTrace[i] = String.valueOf(elements[i]);
    }
  }

  public String getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  public ImageIcon getIcon()
  {
    // The icon of a managed connector is taken from it when needed
    if (icon == null && connector != null)
    {
      icon = connector.getIcon();
    }
    return icon;
  }

  public String[] getStackTrace()
  {
    return stackTrace;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public void setConnected(boolean connected)
  {
    this.connected = connected;
  }

  public int getConnectorID()
  {
    return connectorID;
  }
}
