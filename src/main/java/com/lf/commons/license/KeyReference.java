package com.lf.commons.license;

import com.lf.commons.i18n.LocaleId;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * One localized agreement text of a license: the user id of the key it belongs to, its locale and the text.
 */
public class KeyReference {

	private final String userId;
	private final LocaleId keyInfo;
	private final String keyData;

	public KeyReference(String userId, LocaleId keyInfo, String keyData) {
		this.userId = userId;
		this.keyInfo = keyInfo;
		this.keyData = keyData;
	}

	public String getUserId() {
		return userId;
	}

	/** The locale of the text. */
	public LocaleId getKeyInfo() {
		return keyInfo;
	}

	/** The text. */
	public String getKeyData() {
		return keyData;
	}

	/**
	 * The lower-case hex digest of the text.
	 * @param algorithm a MessageDigest algorithm, e.g. "SHA-1"
	 * @param charset the charset the text is encoded with
	 */
	public String digest(String algorithm, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// keyData must not be null. SHA-1, for example, gives 40 hex digits.
			return HexFormat.of().formatHex(md.digest(keyData.getBytes(charset)));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
			// An unknown algorithm or charset name becomes an unchecked exception.
			throw new IllegalArgumentException(ex);
		}
	}
}
