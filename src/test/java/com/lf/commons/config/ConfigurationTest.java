/*
 * Checks Configuration end to end. Every supported value kind is written and read back in each
 * compression and encoding. Missing or unreadable keys fall back to a default or throw. Ordered
 * reading and sorted XML writing are checked, and so is the insertion order kept by
 * FormatProperties.
 */
package com.lf.commons.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.util.FormatProperties;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ConfigurationTest {

	/** Each value kind goes through its type handler, the list form and back, in each format. */
	@ParameterizedTest
	@CsvSource({ "UNCOMPRESSED,UTF-8", "GZIPPED,UTF-8", "DEFLATED,ISO-8859-1 Unicode Escapes" })
	void roundTripOfEachValueKind(String compression, String encoding) throws Exception {
		Configuration nested = new Configuration();
		nested.setInt("n", 3);
		Properties props = new Properties();
		props.setProperty("p", "q=r");
		// A fixed instant in milliseconds, so the Date compared after reading is the same one
		// written, whatever the clock says.
		Date date = new Date(1234567890000L);

		Configuration config = new Configuration();
		// Compression and encoding are set before any value and are part of each CSV case. Only
		// the reader's encoding is set again below; its compression is expected to come back from
		// the stream itself.
		config.setCompression(compression);
		config.setEncoding(encoding);
		config.setComment("two\nlines");
		// The text holds the characters a properties line treats specially (=, #, newline,
		// backslash) plus non-Latin-1 characters. This exercises the escaping in each encoding,
		// including the Unicode-escape one. The true result means the value kind was accepted.
		assertTrue(config.setObject("text", "a=b #c\nd\\e \u00e4\u20ac"));
		config.setInt("int", -5);
		// 1L << 40 is 1099511627776, beyond the int range, so a narrowing anywhere on the way
		// would show up.
		config.setLong("long", 1L << 40);
		config.setShort("short", (short) 7);
		config.setByte("byte", (byte) -2);
		config.setChar("char", 'x');
		config.setFloat("float", 1.5f);
		config.setDouble("double", -2.25);
		config.setBoolean("bool", true);
		config.setObject("bytes", new byte[] { 0, -1, 127 });
		config.setObject("chars", new char[] { 'a', '\u00df' });
		config.setObject("strings", new String[] { "x", "", "y=z" });
		config.setObject("date", date);
		config.setObject("color", new Color(1, 2, 3, 4));
		// The scale of 12.50 must survive, since BigDecimal.equals treats 12.5 and 12.50 as
		// different.
		config.setObject("decimal", new BigDecimal("12.50"));
		// A path with a space checks that the separator inside a value is kept.
		config.setObject("file", new File("/tmp/a b"));
		config.setObject("files", new File[] { new File("/x"), new File("/y") });
		config.setObject("props", props);
		// A Configuration stored as a value of another; only its key n is checked after reading.
		config.setObject("nested", nested);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.write(out);
		Configuration read = new Configuration();
		read.setEncoding(encoding);
		// Reading into a fresh object means nothing can come from the writer's state; every value
		// below is rebuilt from the bytes.
		read.read(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(compression, read.getCompression());
		assertEquals("two\nlines", read.getComment());
		// Equal sizes show that no key was lost or split on the way.
		assertEquals(config.size(), read.size());
		assertEquals("a=b #c\nd\\e \u00e4\u20ac", read.getObject("text", String.class));
		assertEquals(-5, read.getInt("int"));
		assertEquals(1L << 40, read.getLong("long"));
		assertEquals(7, read.getShort("short"));
		assertEquals(-2, read.getByte("byte"));
		assertEquals('x', read.getChar("char"));
		assertEquals(1.5f, read.getFloat("float"));
		assertEquals(-2.25, read.getDouble("double"));
		assertTrue(read.getBoolean("bool"));
		assertArrayEquals(new byte[] { 0, -1, 127 }, read.getObject("bytes", byte[].class));
		assertArrayEquals(new char[] { 'a', '\u00df' }, read.getObject("chars", char[].class));
		assertArrayEquals(new String[] { "x", "", "y=z" }, read.getObject("strings", String[].class));
		assertEquals(date, read.getObject("date", Date.class));
		assertEquals(new Color(1, 2, 3, 4), read.getObject("color", Color.class));
		assertEquals(new BigDecimal("12.50"), read.getObject("decimal", BigDecimal.class));
		assertEquals(new File("/tmp/a b"), read.getObject("file", File.class));
		assertArrayEquals(new File[] { new File("/x"), new File("/y") }, read.getObject("files", File[].class));
		assertEquals(props, read.getObject("props", Properties.class));
		assertEquals(3, read.getObject("nested", Configuration.class).getInt("n"));
	}

	@Test
	void missingKeyThrowsOrGivesTheDefault() {
		Configuration config = new Configuration();
		config.setInt("present", 1);
		assertFalse(config.contains("absent"));
		// Without a default, a missing key is an IllegalArgumentException, for the typed getters
		// as well as getObject.
		assertThrows(IllegalArgumentException.class, () -> config.getObject("absent", String.class));
		assertThrows(IllegalArgumentException.class, () -> config.getInt("absent"));
		assertEquals(9, config.getInt("absent", 9));
		assertEquals("d", config.getObject("absent", String.class, "d"));
		// a value of another type is unreadable, so the default is answered
		config.setObject("word", "abc");
		// "abc" cannot be read as an int, so the default 4 is answered instead of an exception.
		assertEquals(4, config.getInt("word", 4));
		// A Thread has no handler, so setObject answers false and, as the next line checks, stores
		// nothing.
		assertFalse(config.setObject("thread", Thread.currentThread()));
		assertFalse(config.contains("thread"));
	}

	@Test
	void orderedAndSortedWriting(@TempDir Path dir) throws Exception {
		File file = dir.resolve("c.conf").toFile();
		// The comment line is expected to become the configuration's comment, with the # and the
		// space removed.
		java.nio.file.Files.writeString(file.toPath(), "# head\nz=1\na=2\nm=3\n");
		Configuration config = new Configuration();
		// Ordered must be set before read, so that the cache keeps the keys in file order z, a, m.
		config.setOrdered(true);
		config.read(file);
		assertEquals(Arrays.asList("z", "a", "m"), Collections.list(config.getCache().keys()));
		assertEquals("head", config.getComment());

		// Sorting affects writing only: the XML is written a, m, z, and the ordered reader keeps
		// that order.
		config.setSorting(true);
		File xml = dir.resolve("c.xml").toFile();
		config.writeXML(xml);
		Configuration fromXml = new Configuration();
		fromXml.setOrdered(true);
		fromXml.readXML(xml);
		assertEquals(Arrays.asList("a", "m", "z"), Collections.list(fromXml.getCache().keys()));
		// The value comes back as an int after an XML round trip.
		assertEquals(2, fromXml.getInt("a"));
	}

	@Test
	void formatPropertiesKeepInsertionOrder() {
		// put on an existing key keeps its place but takes the new value, so z stays first with 4.
		// Removing a closes the gap. All four views agree on z, m.
		FormatProperties fp = new FormatProperties(0);
		fp.put("z", 1);
		fp.put("a", 2);
		fp.put("m", 3);
		fp.put("z", 4);
		fp.remove("a");
		assertEquals(Arrays.asList("z", "m"), fp.getKeys());
		assertEquals(Arrays.asList(4, 3), fp.getValues());
		assertEquals(Arrays.asList("z", "m"), Collections.list(fp.keys()));
		assertEquals(Arrays.asList("z", "m"), fp.getKeyList());
	}
}
