package com.lf.commons.io;

import java.io.InputStream;

/**
 * Implementation of this interface provides access to an <CODE>InputStream</CODE>.
 */
public interface StreamSource {

  /**
   * Returns an <CODE>InputStream</CODE>-object for reading content. The required opening of the
   * internal stream(s) happens within this function implicitly.
   * 
   * @return an <CODE>InputStream</CODE>-object, or <CODE>null</CODE>, if an error occurs
   */
  public InputStream open();
  
} // interface StreamSource
