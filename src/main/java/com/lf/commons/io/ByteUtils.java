package com.lf.commons.io;

import java.io.IOException;
import java.util.Base64;

/**
 * Byte array helpers: a reversible printable encoding of binary data (Base64) for settings,
 * armored archives and licence files.
 */
public class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * Encodes binary data as printable ASCII text (Base64, one line; callers wrap it as they need).
	 * @param data the bytes to encode
	 * @return the encoded text as ASCII bytes
	 */
	public static byte[] encode(byte[] data) {
		// The basic encoder writes no line breaks; for example, 3 bytes become 4 characters.
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Decodes text made by {@link #encode(byte[])}; line breaks in the text are skipped.
	 * @param data the encoded text as ASCII bytes
	 * @return the original bytes
	 * @throws IllegalArgumentException if the text is not validly encoded
	 */
	public static byte[] decode(byte[] data) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped text decodes too.
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * Opens the code's own hidden constants; this build opens none of them.
	 * @throws IOException always
	 */
	public static byte[] inflate(byte[] data) throws IOException {
		throw new IOException("Hidden data is not opened in this build");
	}

	/**
	 * Opens the code's own hidden constants; this build opens none of them.
	 * @throws IOException always
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		throw new IOException("Hidden data is not opened in this build");
	}
}
