/*
 * Starts an InfluxDbStandIn server on a free port before each test and stops it after. The server
 * accepts only the token given at construction. The write helper sends one record through
 * InfluxWriter.write with fixed bucket, org and two tags, and returns its boolean result. The
 * tests then inspect the records the server kept: their order, tags, field values and timestamp
 * unit, and that a refused or rejected write stores nothing.
 */
package com.lf.commons.influx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.util.FormatProperties;

import influxdb.InfluxDbStandIn;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InfluxWriterTest
{
  private InfluxDbStandIn influx;

  @BeforeEach
  void startServer() throws Exception
  {
    // Port 0 picks a free port, which getPort reports. The second argument is the only token the
    // server accepts.
    influx = new InfluxDbStandIn(0, "secret-token");
    influx.start();
  }

  @AfterEach
  void stopServer()
  {
    influx.stop();
  }

  private boolean write(final String token, final String measurement, final FormatProperties fields)
  {
    final FormatProperties tags = new FormatProperties();
    tags.put("host", "test");
    tags.put("region", "eu");
    // The base URL is built from the server's actual port. The bucket is "metrics" and the org is
    // "lab".
    return InfluxWriter.write("http://127.0.0.1:" + influx.getPort(), "metrics", "lab", token, measurement, tags, fields);
  }

  @Test
  void writesEachRecordWithTagsFieldsAndTimestamp()
  {
    final FormatProperties fields = new FormatProperties();
    fields.put("availability", 9.43);
    fields.put("mem", 88);
    final long before = System.currentTimeMillis();
    assertTrue(write("secret-token", "sdcard", fields));
    assertTrue(write("secret-token", "battery", fields));
    final List<InfluxDbStandIn.Record> records = influx.getRecords();
    assertEquals(2, records.size());
    final InfluxDbStandIn.Record first = records.get(0);
    assertEquals("metrics", first.bucket);
    assertEquals("lab", first.org);
    assertEquals("sdcard", first.measurement);
    assertEquals("test", first.tags.get("host"));
    assertEquals("eu", first.tags.get("region"));
    assertEquals(9.43, first.fields.get("availability"));
    // The integer 88 comes back as 88.0, so the fields are compared as doubles.
    assertEquals(88.0, first.fields.get("mem"));
    // The timestamp is in nanoseconds. Dividing by 1,000,000 gives milliseconds, which can be
    // compared with the time taken before the write.
    assertTrue(first.timestamp / 1_000_000 >= before, "nanoseconds");
    assertEquals("battery", records.get(1).measurement);
  }

  @Test
  void aWrongTokenOrNoFieldIsRefused()
  {
    final FormatProperties fields = new FormatProperties();
    fields.put("mem", 88);
    // A wrong token returns false instead of throwing. An empty field set throws
    // IllegalArgumentException before anything is sent, and neither case stores a record.
    assertFalse(write("other-token", "sdcard", fields));
    assertThrows(IllegalArgumentException.class, () -> write("secret-token", "sdcard", new FormatProperties()));
    assertTrue(influx.getRecords().isEmpty());
  }
}
