/*
 * Builds a License2 from in-memory secret providers and checks that validate returns the
 * INVALID_LICENSE text in three cases. These are: before any load, after loading an encrypted
 * license whose signature does not match, and after loading the encrypted bytes with one byte
 * changed, which also leaves no raw license.
 */
package com.lf.commons.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lf.commons.core.CommonsCore;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Without a license, and with a key that was tampered with, the license stays invalid. */
class License2Test {

	static final String USER = "Licensee <licensee@example.org>";
	static final String AES_SECRET = "0123456789abcdef0123456789abcdef";

	/**
	 * The password provider maps the licensee to the AES secret that encrypts the document below.
	 * The digest provider holds one entry under the name password, the same name passed to the
	 * constructor.
	 */
	License2 newLicense() {
		PgpKeyManagerTest.Secrets passwords = new PgpKeyManagerTest.Secrets();
		passwords.setSecret(USER, AES_SECRET);
		PgpKeyManagerTest.Secrets digestKeys = new PgpKeyManagerTest.Secrets();
		digestKeys.setSecret("password", "digest secret");
		return new License2("Test 1.0.0", new Date(), USER, "password", null, passwords, digestKeys);
	}

	@Test
	void noLicenseAndTamperedKeysAreRefused() throws Exception {
		String invalid = CommonsCore.getText(License2.class, "INVALID_LICENSE");
		License2 license = newLicense();
		assertEquals(invalid, license.validate());

		// a license document whose signature does not match its content
		String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><license version=\"1.0\"><info><product><name>Test</name></product>"
				+ "<valid_from>2000-01-01</valid_from></info><signature>" + "0".repeat(128) + "</signature></license>";
		byte[] key = PgpHelper.aesEncrypt(doc.getBytes(StandardCharsets.UTF_8), AES_SECRET.getBytes(StandardCharsets.ISO_8859_1), true);
		assertFalse(license.load(key));
		assertEquals(invalid, license.validate());

		// the encrypted key with one character changed
		byte[] tampered = key.clone();
		// Choosing B when the byte is A, and A otherwise, guarantees that the byte really changes.
		tampered[10] = (byte) (tampered[10] == 'A' ? 'B' : 'A');
		assertFalse(license.load(tampered));
		assertNull(license.getRawLicense());
		assertEquals(invalid, license.validate());
	}
}
