/*
 * Describes a configuration resource as content tagged with the configuration MIME type, and
 * passes offset, location and content unchanged to the shared content descriptor base.
 */
package com.lf.commons.resource;

import com.lf.commons.config2.ContentDescriptor;
import com.lf.commons.util.MimeTypes;

import java.beans.Beans;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <code>com.lf.commons.config.Configuration</code>'s content descriptor.
 * <P>
 *
 */
public class ConfigResource extends ContentDescriptor {

  /**
   * Throws unless running in a bean design tool, so regular code must use the three-argument
   * constructor.
   */
  public ConfigResource() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
  
  public ConfigResource(String offset, String location, String content) {
    super(offset, MimeTypes.getMimeType("application/lf.config"), location, content);
  }
  
  public void write(OutputStream out, String encoding) {

  }
  
  public void read(InputStream in, String encoding) {

  }
}
