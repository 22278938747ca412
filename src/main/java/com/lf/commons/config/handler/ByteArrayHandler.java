package com.lf.commons.config.handler;

import com.lf.commons.config.TypeHandler;
import com.lf.commons.io.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * <p>
 * <code>ByteArrayHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for byte array (byte[]) type.
 * </p>
 * 
 * 
 */
public class ByteArrayHandler implements TypeHandler {

	/**
	 * <p>
	 * Create byte array (byte[]) type handler.
	 * </p>
	 * 
	 */
	public ByteArrayHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return byte[].class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return byte[].class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			// ISO-8859-1 maps each byte to one char, so the ByteUtils output passes through the
			// string without loss.
			return new String(ByteUtils.encode((byte[]) object), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Object deserialize(final String serialized) {
		try {
			// Must use the same charset as serialize, or bytes above 0x7F would not decode to the
			// same values.
			return ByteUtils.decode(serialized.getBytes(StandardCharsets.ISO_8859_1));
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}
	
}
