package com.lf.commons.io;

/**
 * provide a representation from the object as a byte buffer
 *
 */
public interface ByteProvider {

  /**
   * gets the provided byte buffer
   *
   * @return the byte content
   */
  byte[] getBytes();

}
