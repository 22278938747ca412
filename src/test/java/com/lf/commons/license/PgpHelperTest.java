/*
 * Checks the PgpHelper helpers for key ids and user ids, the AES encryption with and without
 * armor, decryption with a wrong key, and format detection.
 */
package com.lf.commons.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

/** The formats and the AES encryption the key management and the license code rest on. */
class PgpHelperTest {

	@Test
	void keyIdsRoundTripAsSixteenHexDigits() {
		long id = 0xD2897ACC76696173L; // the high bit set: a negative long
		// The negative long is printed as its unsigned 64-bit value in upper-case hex.
		assertEquals("D2897ACC76696173", PgpHelper.formatKeyId(id));
		assertEquals(id, PgpHelper.parseKeyId("D2897ACC76696173"));
		// Parsing accepts a 0x prefix and lower-case digits.
		assertEquals(id, PgpHelper.parseKeyId("0xd2897acc76696173"));
		// Short ids are padded with leading zeros to 16 digits, so 255 becomes FF after fourteen
		// zeros.
		assertEquals("00000000000000FF", PgpHelper.formatKeyId(255));
	}

	@Test
	void userIdsSplitIntoNameAndEmail() {
		String userId = PgpHelper.formatUserId("Alice Example", "work", "alice@example.org");
		assertEquals("Alice Example (work) <alice@example.org>", userId);
		assertEquals("Alice Example", PgpHelper.getNameOnly(userId));
		assertEquals("alice@example.org", PgpHelper.getEmail(userId));
		// An empty comment drops the parentheses, and a user id without angle brackets has an
		// empty email.
		assertEquals("Bob <bob@example.org>", PgpHelper.formatUserId("Bob", "", "bob@example.org"));
		assertEquals("", PgpHelper.getEmail("Bob"));
	}

	@Test
	void aesRoundTripNeedsTheSameKey() throws Exception {
		byte[] data = "secret text".getBytes(StandardCharsets.UTF_8);
		byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);
		byte[] armored = PgpHelper.aesEncrypt(data, key, true);
		assertArrayEquals(data, PgpHelper.aesDecrypt(armored, key, true));
		// This unarmored round trip uses a 16-byte key, while the armored one above uses a 32-byte
		// key.
		assertArrayEquals(data, PgpHelper.aesDecrypt(PgpHelper.aesEncrypt(data, "0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1), false),
				"0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1), false));
		byte[] otherKey = "fedcba9876543210fedcba9876543210".getBytes(StandardCharsets.ISO_8859_1);
		// A wrong key makes decryption throw rather than return other bytes.
		assertThrows(GeneralSecurityException.class, () -> PgpHelper.aesDecrypt(armored, otherKey, true));
		// armored AES data is not taken for PGP data
		assertEquals(2, PgpHelper.detectFormat(armored));
		assertEquals(0, PgpHelper.detectFormat(new byte[0]));
	}
}
