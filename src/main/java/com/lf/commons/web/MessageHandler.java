package com.lf.commons.web;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * HTTP message writer.
 * This interface is implemented by HTTP objects that wish to read or write themselves to an HTTP 
 * socket stream. 
 * @see com.lf.commons.web.ResponderServlet
 * @see com.lf.commons.web.Responder
 */
public interface MessageHandler {
  
  /**
   * Tests whether an input stream holds a message of this handler's type. 
   * This method is called to read incoming HTTP requests that may be of this handler's type.  
   * @param inputStream The stream to read fields from
   * @return true if message class type matches this handler, false for any error
   */
  boolean canProcess(InputStream inputStream);

  /**
   * Reads fields from an input stream. 
   * This method is called to read incoming HTTP requests which have already been matched to 
   * this handler's type using {@link #canProcess(InputStream)}. 
   * @param inputStream The stream to read fields from
   * @return true if data read successfully, false for any error
   */
  boolean read(InputStream inputStream);
  
  /**
   * Writes message to an output stream.
   * @param outputStream The stream to write fields to
   * @param type The MIME type to write
   * @return true if data written successfully, false for any error
   */
  boolean write(OutputStream outputStream, String type);
  
  /**
   * Writes message to servlet response.
   * @param servletRequest The servlet request object
   * @param servletResponse The servlet response object
   * @return true if data written successfully, false for any error
   */
  boolean write(HttpServletRequest servletRequest, HttpServletResponse servletResponse);
  
  /**
   * Returns true if all data read from stream is valid.
   * This should be called after {@link #read(InputStream)}
   * @return true if data was valid after reading, false otherwise
   */
  boolean isArmed();
  
  /**
   * Returns true if the message is well-formed.
   * This should be called after {@link #read(InputStream)}.
   * @return true if the message class type is allowed, false otherwise
   */
  boolean isValid();
}
