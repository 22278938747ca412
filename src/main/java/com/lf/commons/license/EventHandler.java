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

  /**
   * Checks an event without additional data, e.g. whether a transfer is allowed.
   * 
   * @param id the id of the event
   * @return the result of {@link #dispatch(int, Object...)}
   */
  default boolean check(int id) {
    return dispatch(id);
  }

  /**
   * Asks whether the license covers a function.
   * 
   * @param function the id of the function
   * @return the result of {@link #dispatch(int, Object...)} for the function id
   */
  default boolean isLicensed(int function) {
    return dispatch(function);
  }
}
