package com.lf.commons.influx;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.web.WebServiceUtils;

import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.logging.Level;

/**
 * InfluxDB data writer utility.
 *
 */
public final class InfluxWriter {

  /**
   * Non-instantiable.
   */
  public InfluxWriter() throws InstantiationException {
    // Only bean design tools may instantiate this class; all other callers get an exception.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
 
  /**
   * Writes a data line specified in InfluxDB line protocol format using
   * InfluxDB's write end-point.
   * 
   * <br>Example CURL:<br>
   * <pre>
   *   --url http://server.example:8080/api/v2/write?org=abc&bucket=test
   *   --header "Authorization: Token mytoken"
   *   --data "sdcard,host=test availability=9.43,mem=88,csq_dbm=-69,csq_snr=-10.5,usage=0.17,temp=-100"
   * </pre>
   * 
   * <b>Generated line protocol string:</b>
   * <br>measurement,tagKey=tagValue fieldKey1=1,fieldKey2=20.5 1709791200000000000
   * 
   * @param serverUrl Influx server URL (e.g. http://server.example:8080)
   * @param bucket Target bucket, or database (v1)
   * @param organization Target organization
   * @param token InfluxDB authentication token
   * @param measurement Measurement
   * @param tags Tags
   * @param fields Fields
   * @return Returns TRUE on success
   */
  public static boolean write(String serverUrl,
                              String bucket,
                              String organization,
                              String token,
                              String measurement,
                              FormatProperties tags,
                              FormatProperties fields) {
    if (serverUrl == null) {
      throw new NullPointerException();
    }
    if (bucket == null) {
      throw new NullPointerException();
    }
    if (organization == null) {
      throw new NullPointerException();
    }
    if (token == null) {
      throw new NullPointerException();
    }
    // A line protocol record needs at least one field, whereas tags and measurement may be absent.
    if (fields == null || fields.isEmpty()) {
      throw new IllegalArgumentException("Specify at least one field");
    }
    try {
      // Prepare HTTP POST request URL and header properties
      String postUrl = serverUrl+"/api/v2/write?org="+organization+"&bucket="+bucket+"&precision=ns";
      
      // Build line protocol.
      // Format: measurement,tagKey=tagValue,... fieldKey=fieldValue,... timestamp 
      StringBuilder referenceBuffer = new StringBuilder();
      referenceBuffer.append(measurement);
      if (tags != null && !tags.isEmpty()) {
        // Each tag is prefixed by a comma, so the first tag directly follows the measurement name,
        // as in "m,host=a".
        tags.getKeys().forEach(key -> {
          referenceBuffer.append(",");
          // Tag values must be Strings, because the cast throws otherwise and the whole write
          // returns false.
          referenceBuffer.append(key + "=" + (String)tags.get(key));
        });
      }
      // Format: fieldKey=fieldValue,... 
      StringBuilder fieldsBuffer = new StringBuilder();
      fields.getKeys().forEach(key -> {
        // An empty buffer means this is the first field, so no leading comma is added.
        if (fieldsBuffer.length() >= 1) {
          // If not first field:
          fieldsBuffer.append(",");
        } 
        fieldsBuffer.append(key + "=" + fields.get(key));
      });
      // Millisecond time padded to nanoseconds, so 1709791200000 becomes 1709791200000000000.
      String timestamp = new Date().getTime()+"000000";
      
      // The three parts are joined by single spaces: tags section, fields section, timestamp.
      String lineData = StringUtils2.join(new String[] {
        referenceBuffer.toString(), 
        fieldsBuffer.toString(),
        timestamp
      }, " ");
      
      // Setup HTTP POST header properties
      FormatProperties headers = new FormatProperties();
      headers.put("Authorization", "Token "+token);
      headers.put("Content-Type", "text/plain; charset=utf-8");
      headers.put("Accept", "application/json");
      
      // Any network or server error lands in the catch block and yields false rather than an
      // exception.
      byte[] result = WebServiceUtils.postWithHeaders(postUrl, lineData.getBytes(StandardCharsets.UTF_8), headers);
      String message = new String(result, StandardCharsets.UTF_8);
      CommonsCore.logWithPrefix(Level.CONFIG, message);
    } 
    catch (Exception ex) {
      CommonsCore.logException(ex);
      return false;
    }
    return true;
  }
}
