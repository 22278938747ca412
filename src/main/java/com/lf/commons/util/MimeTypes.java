package com.lf.commons.util;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * MIME type helpers.
 */
public final class MimeTypes {

	private MimeTypes() {
	}

	/**
	 * The MIME type of the text, e.g. "text/plain".
	 *
	 * @throws IllegalArgumentException when the text is no MIME type
	 */
	public static MimeType getMimeType(String type) {
		try {
			// The checked parse exception is wrapped, so e.g. "text" without a subtype throws
			// IllegalArgumentException.
			return new MimeType(type);
		} catch (MimeTypeParseException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
