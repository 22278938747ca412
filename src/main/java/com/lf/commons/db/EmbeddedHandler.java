package com.lf.commons.db;

/**
 * Helper for an embedded database type; registered at the {@link DatabaseManager} under its type,
 * the class name of the connector it serves.
 */
public interface EmbeddedHandler
{
  /**
   * @return the embedded type (the connector class name)
   */
  String getEmbeddedType();
}
