package com.lf.commons.web;

import jakarta.servlet.http.HttpServletRequest;

/**
 * HTTP socket response handler.
 * Implementations of this interface accept a client HTTP request in and optionally 
 * return an HTTP response to the client socket stream. 
 * Implementations must be registered or un-registered with a {@link com.lf.commons.web.ResponderServlet}.
 * @see com.lf.commons.web.ResponderServlet
 * @see com.lf.commons.web.MessageHandler
 */
public interface Responder {
  
  /**
   * Returns the response message class type handled by this responder.
   * This class type must implement {@link com.lf.commons.web.MessageHandler}.
   * @return Response message class. Must not return null.
   */
  String getType();
  
  /**
   * Returns the HTTP "Accept" types that should be handled by this responder.
   * @return MIME types to be handled. May return a null value.
   */
  String[] getAliases();
  
  /**
   * Handles a received HTTP socket request.
   * @param servletRequest Current servlet request
   * @param requestMessage Request message object
   * @return MessageHandler object implemented by response message class. May return null.
   */
  MessageHandler respond(HttpServletRequest servletRequest, MessageHandler requestMessage);
}
