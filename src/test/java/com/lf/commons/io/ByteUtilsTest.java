/*
 * Checks ByteUtils: encoded text uses only letters, digits, plus, slash and equals. Decoding
 * accepts that text when it is wrapped into lines, and malformed or non-compressed input is
 * refused.
 */
package com.lf.commons.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

	@Test
	void encodedBytesArePrintableAndDecodeBackEvenWhenWrapped() {
		byte[] data = new byte[300];
		// A fixed seed gives the same 300 bytes on every run.
		new Random(7).nextBytes(data);
		String text = new String(ByteUtils.encode(data), StandardCharsets.ISO_8859_1);
		assertTrue(text.matches("[A-Za-z0-9+/=]+"), text);
		// armored form: lines of 64 characters, as PgpEncryptorTask writes it
		String wrapped = text.replaceAll("(.{64})", "$1\r\n");
		assertArrayEquals(data, ByteUtils.decode(wrapped.getBytes(StandardCharsets.ISO_8859_1)));
		assertArrayEquals(new byte[0], ByteUtils.decode(ByteUtils.encode(new byte[0])));
	}

	@Test
	void brokenTextAndHiddenConstantsAreRefused() {
		// Padding in the middle of the text is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ByteUtils.decode("QUJD=QUJD".getBytes(StandardCharsets.ISO_8859_1)));
		// Plain encoded text is not compressed data, so inflate and decompress fail with
		// IOException.
		assertThrows(IOException.class, () -> ByteUtils.inflate(ByteUtils.encode(new byte[] {1, 2})));
		assertThrows(IOException.class, () -> ByteUtils.decompress(new byte[] {1, 2}));
	}
}
