/*
 * Checks that the echo servlet at /echo sends back what it receives as text/plain: the request
 * line with its query string, the request headers, then the body. A second test posts a multipart
 * form through the client helper WebServiceUtils.postMultipart and looks for each field in the
 * echo.
 */
package com.lf.commons.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.util.FormatProperties;
import com.lf.commons.web.WebServiceUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestEchoServletTest
{
  @Test
  void echoesRequestLineHeadersAndBody() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      // The query string, including the bare log flag, must come back unchanged in the echoed
      // request line.
      final WebApp.Answer answer = app.request("POST", "/echo?log&a=1", Map.of("X-Probe", "one",
        "Content-Type", "text/plain"), "first line\nsecond line\n");
      assertEquals(200, answer.status());
      assertTrue(answer.contentType().startsWith("text/plain"), answer.contentType());
      final String body = answer.body();
      assertTrue(body.startsWith("POST /echo?log&a=1 HTTP/1.1\n"), body);
      assertTrue(body.contains("X-Probe: one\n"), body);
      // The body follows the headers after an empty line, so it ends the echo exactly as sent.
      assertTrue(body.endsWith("\nfirst line\nsecond line\n"), body);
    }
  }

  @Test
  void echoesAMultipartPostOfTheClient() throws Exception
  {
    try (WebApp app = new WebApp())
    {
      final FormatProperties params = new FormatProperties();
      params.put("name", "Ada");
      params.put("city", "London");
      // postMultipart returns the raw answer bytes, which are decoded here as UTF-8.
      final String body = new String(WebServiceUtils.postMultipart(new URL(app.url("/echo")), params),
        StandardCharsets.UTF_8);
      assertTrue(body.contains("Content-Type: multipart/form-data; boundary="), body);
      assertTrue(body.contains("Content-Disposition: form-data; name=\"name\"\n\nAda\n"), body);
      assertTrue(body.contains("Content-Disposition: form-data; name=\"city\"\n\nLondon\n"), body);
    }
  }
}
