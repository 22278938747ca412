package com.lf.commons.jnlp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The web application (src/main/webapp with its web.xml) in Jetty on a free port of 127.0.0.1.
 */
public final class WebApp implements AutoCloseable
{
  /** Answer of one request. */
  public record Answer(int status, String contentType, String body)
  {
  }

  private final Server server = new Server();
  private final ServerConnector connector = new ServerConnector(server);

  public WebApp() throws Exception
  {
    this("/");
  }

  public WebApp(final String contextPath) throws Exception
  {
    connector.setHost("127.0.0.1");
    // Port 0 lets the system choose a free port, which getLocalPort in url reports once the server
    // has started.
    connector.setPort(0);
    server.addConnector(connector);
    final WebAppContext context = new WebAppContext();
    context.setContextPath(contextPath);
    context.setWar("src/main/webapp");
    context.setParentLoaderPriority(true);
    // Makes server.start throw when the web application fails to start, so the constructor fails
    // rather than later requests.
    context.setThrowUnavailableOnStartupException(true);
    server.setHandler(context);
    server.start();
  }

  public String url(final String path)
  {
    return "http://127.0.0.1:" + connector.getLocalPort() + path;
  }

  public Answer request(final String method, final String path, final Map<String, String> headers, final String body)
    throws Exception
  {
    final HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
    conn.setRequestMethod(method);
    headers.forEach(conn::setRequestProperty);
    if (body != null)
    {
      conn.setDoOutput(true);
      try (OutputStream out = conn.getOutputStream())
      {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    final int status = conn.getResponseCode();
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // For error statuses HttpURLConnection keeps the body on the error stream, which may be null
    // when there is none, hence the null check.
    try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream())
    {
      if (in != null)
      {
        in.transferTo(bytes);
      }
    }
    // The body is always decoded as UTF-8, whatever charset the Content-Type names.
    return new Answer(status, conn.getContentType(), bytes.toString(StandardCharsets.UTF_8));
  }

  @Override
  public void close() throws Exception
  {
    server.stop();
  }
}
