package com.lf.commons.web;

import java.beans.Beans;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * HTTP operation failed exception.
 * Exposes the status code and error body of a failed URL connection.
 */
public final class HttpResponseException extends Exception {
	
	public URLConnection connection;
	
  /**
   * Constructor.
   */
	public HttpResponseException() throws InstantiationException {
		this.connection = null;
    if (!Beans.isDesignTime()) {
      throw (
      	new InstantiationException(
      		"Do not use this constructor!"
      	)
      );
    }
  }
	
	/**
	 * Constructor.
	 * @param connection The exception host connection
	 */
	public HttpResponseException(URLConnection connection) {
		this(connection, null, null);
	}
	
  /**
   * Constructor.
   */
	public HttpResponseException(
		URLConnection connection, 
		Throwable causeException
	) throws IOException {
		// For an HttpURLConnection the message is built from the live status and URL, which may
		// throw IOException; for other connections causeException must be non-null.
		super(
			connection instanceof HttpURLConnection
			?
			"Server returned HTTP response code: " + 
			((HttpURLConnection) connection).getResponseCode() + " " + 
			((HttpURLConnection) connection).getResponseMessage() + " " + 
			"for URL: " + 
			connection.getURL()
			:
			(
				causeException.getMessage()
			),
			causeException
		);
		this.connection = connection;
  }
	
  /**
   * Constructor.
   */
	public HttpResponseException(
		URLConnection connection, 
		String message, 
		Throwable causeException
	) {
		super(message, causeException);
		this.connection = connection;
  }
  
  public URLConnection getConnection() {
    return (connection);
  }
	
  /**
   * Returns the URLConnection response code.
   * @return Response code or -1 if no response code can be found
   */
	public int getResponseCode2() {
		// Returns -1 both for non-HTTP connections and when the status cannot be read.
		if (connection instanceof HttpURLConnection) {
			try {
				return (((HttpURLConnection) connection).getResponseCode());
			} catch (Exception exception) {
			  ;
			}
		}
		return (-1);
	}
	
  /**
   * Returns the URLConnection response message.
   * @return Response message or null if no response message can be found
   */
	public String getResponseMessage2() {
		if (connection instanceof HttpURLConnection) {
			try {
				return (((HttpURLConnection) connection).getResponseMessage());
			} catch (Exception exception) {
			  ;
			}
		}
		return (null);
	}
	
  /**
   * Returns the message body from an HttpURLConnection error response.
   * @param exception Current exception
   * @return Message body or null, if no body data can be retrieved.
   */
	public static String getBody(Exception exception) {
		if (exception instanceof HttpResponseException) {
			byte errorBytes[] = ((HttpResponseException) exception).getErrorBytes();
			return (
				errorBytes != null
				?
				new String(errorBytes)
  			:
  			null
			);
  	}
		return (null);
	}

	
  /**
   * Returns the HttpURLConnection error stream.
   * @return Error stream bytes or null if no error stream data can be retrieved.
   */
	public byte[] getErrorBytes() {
		if (connection instanceof HttpURLConnection) {
			try {
        // getErrorStream can return null when there is no error body; the resulting exception is
        // swallowed and null is returned.
        InputStream inputStream = ((HttpURLConnection) connection).getErrorStream();
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int count = -1;
        while ((count = inputStream.read(buffer)) != -1) {
          tempStream.write(buffer, 0, count);
        }
        inputStream.close();
        tempStream.flush();
        tempStream.close();
        return (tempStream.toByteArray());
			} catch (Exception readException) {
			  ;
			}
		}
		return (null);
	}
}
