package com.lf.commons.license;

/**
 * A callback for events identified by an integer id with optional extra data.
 */
public interface EventHandler {
  /**
   * Dispatches an event. The type of the event is determined by <code>id</code> and additional data 
   * is provided by <code>data</code>.
   * 
   * @param id the id of the event
   * @param data additional data for the event
   * @return <code>true</code> if the event was handled, <code>false</code> otherwise
   */
  boolean dispatch(int id, Object... data);
}
