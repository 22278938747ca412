package com.lf.commons.db;

import javax.swing.ImageIcon;

/**
 * Definition of a database driver (connector type): the connector class name as type, a display
 * name, an icon and whether the JDBC driver is available.
 */
public class DatabaseDriverDef
{
  /** Connector class name, the key of the definition */
  public String type = null;

  protected String name = null;

  protected ImageIcon icon = null;

  /**
   * Fixed when the definition is built; never updated afterwards.
   */
  protected boolean available = false;

  public DatabaseDriverDef(String type, String name, ImageIcon icon, boolean available)
  {
    this.type = type;
    this.name = name;
    this.icon = icon;
    this.available = available;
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
    return icon;
  }

  public boolean isAvailable()
  {
    return available;
  }

  /**
   * Swing lists display the definition by its name; this is null when no name was given.
   */
  @Override
  public String toString()
  {
    return name;
  }
}
