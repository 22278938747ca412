/*
 * Describes a plain-text resource by giving the shared content descriptor base the MIME type
 * looked up for text/plain, along with offset, location and content.
 */
package com.lf.commons.resource;

import com.lf.commons.config2.ContentDescriptor;
import com.lf.commons.util.MimeTypes;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain text content descriptor.
 * <P>
 *
 */
public class TextResource extends ContentDescriptor {
  
  /**
   * Only bean design tools may call this; everywhere else it throws InstantiationException.
   */
  public TextResource() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
  
  public TextResource(String offset, String location, String content) {
    super(offset, MimeTypes.getMimeType("text/plain"), location, content);
  }
  
  public void write(OutputStream out, String encoding) {

  }
  
  public void read(InputStream in, String encoding) {

  }
}
