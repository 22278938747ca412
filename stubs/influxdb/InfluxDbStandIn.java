/*
 * Serves only the InfluxDB 2 write end-point, and only on the loopback address. Each line-protocol
 * line of a request becomes a Record in one shared in-memory list, and getRecords returns a copy
 * of that list. If any line of a request fails to parse, none of that request's lines are stored.
 */
package influxdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an InfluxDB 2 server (replaces the InfluxDB server that com.lf.commons.influx.InfluxWriter posts to,
 * which no registry serves). It answers only the write end-point {@code POST /api/v2/write?org=..&bucket=..&precision=..}
 * on 127.0.0.1: checks the {@code Authorization: Token ..} header, parses the line-protocol body and keeps the records
 * in memory (answer 204), or answers 400/401 with a JSON error as the real server does.
 * Run: {@code java influxdb.InfluxDbStandIn [port] [token]} (defaults 8086, "token").
 */
public class InfluxDbStandIn {

  /** One stored point. */
  public static final class Record {
    public final String org;
    public final String bucket;
    public final String measurement;
    public final Map<String, String> tags;
    public final Map<String, Object> fields;
    public final Long timestamp;

    Record(String org, String bucket, String measurement, Map<String, String> tags, Map<String, Object> fields,
        Long timestamp) {
      this.org = org;
      this.bucket = bucket;
      this.measurement = measurement;
      this.tags = tags;
      this.fields = fields;
      this.timestamp = timestamp;
    }

    @Override
    public String toString() {
      return bucket + "/" + measurement + tags + fields + " " + timestamp;
    }
  }

  private final String token;
  private boolean verbose;
  private final HttpServer server;
  private final List<Record> records = Collections.synchronizedList(new ArrayList<>());

  public InfluxDbStandIn(int port, String token) throws IOException {
    this.token = token;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/v2/write", this::write);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public List<Record> getRecords() {
    synchronized (records) {
      return new ArrayList<>(records);
    }
  }

  private void write(HttpExchange ex) throws IOException {
    try {
      if (!"POST".equals(ex.getRequestMethod())) {
        answer(ex, 405, "method not allowed");
        return;
      }
      if (!("Token " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        answer(ex, 401, "unauthorized access");
        return;
      }
      Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
      String org = query.get("org");
      String bucket = query.get("bucket");
      if (org == null || org.isEmpty() || bucket == null || bucket.isEmpty()) {
        answer(ex, 400, "org and bucket are required");
        return;
      }
      String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
      List<Record> parsed = new ArrayList<>();
      for (String line : body.split("\n")) {
        if (line.trim().isEmpty() || line.startsWith("#")) {
          continue;
        }
        try {
          parsed.add(parseLine(org, bucket, line));
        } catch (IllegalArgumentException e) {
          answer(ex, 400, "unable to parse '" + line + "': " + e.getMessage());
          return;
        }
      }
      records.addAll(parsed);
      if (verbose) {
        parsed.forEach(System.out::println);
      }
      ex.sendResponseHeaders(204, -1);
    } finally {
      ex.close();
    }
  }

  /** Parses one line: measurement[,tag=value...] field=value[,field=value...] [timestamp]. */
  static Record parseLine(String org, String bucket, String line) {
    List<String> parts = split(line, ' ');
    if (parts.size() < 2 || parts.size() > 3) {
      throw new IllegalArgumentException("expected measurement, fields and optional timestamp");
    }
    List<String> head = split(parts.get(0), ',');
    String measurement = unescape(head.get(0));
    if (measurement.isEmpty()) {
      throw new IllegalArgumentException("missing measurement");
    }
    Map<String, String> tags = new LinkedHashMap<>();
    for (String tag : head.subList(1, head.size())) {
      String[] kv = keyValue(tag);
      tags.put(kv[0], kv[1]);
    }
    Map<String, Object> fields = new LinkedHashMap<>();
    for (String field : split(parts.get(1), ',')) {
      String[] kv = keyValue(field);
      fields.put(kv[0], fieldValue(kv[1]));
    }
    Long timestamp = null;
    if (parts.size() == 3) {
      try {
        // The precision query parameter is never read, so the timestamp is kept exactly as sent,
        // and a line without one keeps null. The real server scales the timestamp by the precision
        // and gives a line without one its own current time.
        timestamp = Long.valueOf(parts.get(2));
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("invalid timestamp " + parts.get(2));
      }
    }
    return new Record(org, bucket, measurement, tags, fields, timestamp);
  }

  private static String[] keyValue(String pair) {
    List<String> kv = split(pair, '=');
    if (kv.size() != 2 || kv.get(0).isEmpty() || kv.get(1).isEmpty()) {
      throw new IllegalArgumentException("invalid key=value " + pair);
    }
    // Only the key is unescaped here, so a tag value keeps its backslash escapes, while the real
    // server stores tag values unescaped.
    return new String[] {unescape(kv.get(0)), kv.get(1)};
  }

  private static Object fieldValue(String v) {
    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
      return v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }
    switch (v) {
      case "t": case "T": case "true": case "True": case "TRUE":
        return Boolean.TRUE;
      case "f": case "F": case "false": case "False": case "FALSE":
        return Boolean.FALSE;
      default:
        break;
    }
    try {
      if (v.endsWith("i")) {
        return Long.valueOf(v.substring(0, v.length() - 1));
      }
      // An unsigned value is read as a signed Long, so any value above Long.MAX_VALUE is rejected
      // here, though the real server accepts unsigned integers up to 2^64-1.
      if (v.endsWith("u")) {
        return Long.valueOf(v.substring(0, v.length() - 1));
      }
      return Double.valueOf(v);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("invalid field value " + v);
    }
  }

  /** Splits at the separator outside double quotes and not escaped by a backslash. */
  private static List<String> split(String s, char sep) {
    List<String> out = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        sb.append(c).append(s.charAt(++i));
      } else if (c == '"') {
        quoted = !quoted;
        sb.append(c);
      } else if (c == sep && !quoted) {
        out.add(sb.toString());
        sb.setLength(0);
      } else {
        sb.append(c);
      }
    }
    out.add(sb.toString());
    return out;
  }

  private static String unescape(String s) {
    return s.replace("\\ ", " ").replace("\\,", ",").replace("\\=", "=");
  }

  private static Map<String, String> parseQuery(String q) {
    Map<String, String> map = new LinkedHashMap<>();
    if (q == null) {
      return map;
    }
    for (String p : q.split("&")) {
      int i = p.indexOf('=');
      String k = i < 0 ? p : p.substring(0, i);
      String v = i < 0 ? "" : p.substring(i + 1);
      map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return map;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }

  private static void answer(HttpExchange ex, int code, String message) throws IOException {
    String json = "{\"code\":\"" + (code == 401 ? "unauthorized" : "invalid") + "\",\"message\":\""
        + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(b);
    }
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
    String token = args.length > 1 ? args[1] : "token";
    InfluxDbStandIn standIn = new InfluxDbStandIn(port, token);
    standIn.verbose = true;
    standIn.start();
    System.out.println("InfluxDB stand-in listening on http://127.0.0.1:" + standIn.getPort() + "/api/v2/write");
  }
}
