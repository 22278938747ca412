/*
 * Writes XML messages to bytes and reads them back. One is a ParameterMessage whose values need
 * escaping, the other a DateMessage whose date must be the current time.
 */
package com.lf.commons.message2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class XmlMessageTest {

	@Test
	void parameterMessageRoundTrip() {
		Properties props = new Properties();
		props.setProperty("Id", "42");
		// The umlauts, the ampersand and the angle brackets must survive escaping and the UTF-8
		// encoding.
		props.setProperty("name", "Grüße & <Tags>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(new ParameterMessage("1.0", props).write(out, "UTF-8"));

		ParameterMessage read = new ParameterMessage();
		assertTrue(read.canProcess(new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(out.toByteArray()))));
		assertTrue(read.read(out.toByteArray()));
		assertEquals(props, read.getParameters(false));
		// Asked with true, getParameters gives the key Id in lower case.
		assertEquals("42", read.getParameters(true).getProperty("id"));

		// A cut-off document is refused, and a PingMessage does not accept a parameter message.
		assertFalse(new ParameterMessage().read("<parameter_message".getBytes(StandardCharsets.UTF_8)));
		assertFalse(new PingMessage().canProcess(new java.io.BufferedInputStream(new java.io.ByteArrayInputStream(out.toByteArray()))));
	}

	@Test
	void dateMessageCarriesTheCurrentDate() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DateMessage("1.0", "yyyy-MM-dd HH:mm:ss", "en").write(out, "UTF-8");
		DateMessage read = new DateMessage();
		assertTrue(read.read(out.toByteArray()));
		// The message is written and read within the test, so its date may differ from now by less
		// than five seconds.
		assertTrue(Math.abs(read.getDate().getTime() - new Date().getTime()) < 5000);
	}
}
