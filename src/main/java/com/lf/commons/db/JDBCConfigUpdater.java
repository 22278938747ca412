package com.lf.commons.db;

/**
 * Fills in or adapts values of a {@link JDBCConfiguration} right before it is inserted as a row.
 */
public interface JDBCConfigUpdater
{
  /**
   * Changes the given configuration in place; nothing is returned.
   */
  void update(JDBCConfiguration config);
}
