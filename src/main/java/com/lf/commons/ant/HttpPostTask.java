/*
 * Posts the bytes of a local file to a URL. When a result property is named and not yet defined,
 * it stores the response body there, decoded with the given encoding. execute checks the
 * attributes, reads the whole file into memory and hands it to post. post writes the bytes to the
 * connection, reads the full response and returns null instead of throwing on failure. Errors fail
 * the build only with failOnError.
 */
package com.lf.commons.ant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class HttpPostTask extends Task
{
  private String sourceFile = null;
  private String responseEncoding = null;
  private String resultProperty = null;
  private String contentType = null;
  private String url = null;

  private boolean failOnError = false;

  public void setSourceFile(final String sourceFile)
  {
    this.sourceFile = sourceFile;
  }

  public void setResponseEncoding(final String responseEncoding)
  {
    this.responseEncoding = responseEncoding;
  }

  public void setResultProperty(final String resultProperty)
  {
    this.resultProperty = resultProperty;
  }

  public void setContentType(final String contentType)
  {
    this.contentType = contentType;
  }

  public void setUrl(final String url)
  {
    this.url = url;
  }

  public void setFailOnError(final boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  public void execute()
  {
    File sourceFile = new File(this.sourceFile);

    // The source file and URL checks throw only with failOnError; otherwise a bad file or URL
    // fails later and is swallowed.
    if (((this.sourceFile.trim().isEmpty())
      || (!sourceFile.exists()))
      && failOnError)
    {
      throw new BuildException("Source file " + this.sourceFile + " is not valid", getLocation() );
    }

    URL targetUrl = null;
    try
    {
      targetUrl = new URL(this.url);
    }
    catch (final Exception e) {}

    // A URL that cannot be parsed leaves targetUrl null.
    if ((targetUrl == null) && (this.failOnError))
    {
      throw new BuildException("Target URL " + this.url + " is not valid", getLocation() );
    }

    // Returns before reading the file or sending anything when the result property is already set.
    // With no result property at all, the request is still sent and the response is thrown away.
    if ((this.resultProperty != null)
      && (getProject().getProperty(this.resultProperty) != null))
    {
      return;
    }

    try
    {
      // The file is read in 1024-byte chunks into a single in-memory array.
      final byte[] buffer = new byte[1024];
      int len = 0;

      final ByteArrayOutputStream bos = new ByteArrayOutputStream();

      final FileInputStream fis = new FileInputStream(sourceFile);

      while ((len = fis.read(buffer)) != -1)
      {
        bos.write(buffer, 0, len);
      }

      bos.flush();

      final byte[] sourceData = bos.toByteArray();

      final byte[] targetData = post(targetUrl, sourceData, this.contentType);

      if ((targetData == null) && this.failOnError)
      {
        throw new BuildException("Request to " + url + " failed", getLocation() );
      }

      if (this.resultProperty != null)
      {
        // The response bytes are decoded using responseEncoding as a charset name.
        getProject().setProperty(this.resultProperty, new String(targetData, this.responseEncoding));
      }

    }
    catch (final Exception e)
    {
      if (this.failOnError)
      {
        // Any failure, including the BuildException just above, ends up as this one message with
        // no cause attached.
        throw new BuildException("Request to " + url + " failed", getLocation() );
      }
    }
  }

  private static byte[] post(final URL url, final byte[] sourceData, final String contentType)
  {
    byte[] response = null;
    try
    {
      final byte[] buffer = new byte[1024];
      int len = 0;

      final URLConnection urlc = url.openConnection();
      // The User-Agent header carries the class's simple name, HttpPostTask.
      urlc.setRequestProperty("User-Agent", HttpPostTask.class.getSimpleName());
      if (contentType != null)
      {
        urlc.setRequestProperty("Content-Type", contentType);
      }
      // Content-Length is the exact byte count of the file, so a 2048-byte file sends 2048.
      urlc.setRequestProperty("Content-Length", String.valueOf(sourceData.length));
      urlc.setDoInput(true);
      // Enabling output makes an HTTP connection send the body with POST.
      urlc.setDoOutput(true);

      final OutputStream out = urlc.getOutputStream();

      final ByteArrayInputStream bin = new ByteArrayInputStream(sourceData);

      while ((len = bin.read(buffer)) != -1)
      {
        out.write(buffer, 0, len);
      }

      out.flush();
      out.close();

      // Getting the input stream completes the request. For HTTP, an error status makes it throw,
      // so post returns null.
      final InputStream in = urlc.getInputStream();

      final ByteArrayOutputStream bos = new ByteArrayOutputStream();

      while ((len = in.read(buffer)) != -1)
      {
        bos.write(buffer, 0, len);
      }

      in.close();
      bos.flush();

      response = bos.toByteArray();
    }
    catch (final Exception e)
    {
      // Failures are printed and null is returned; the caller treats a null as a failed request.
      e.printStackTrace();
    }
    return(response);
  }

}
