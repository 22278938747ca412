/*
 * Stores a secret through SecureStore in two ways: with a PGP key from an in-memory key manager,
 * and with a 16-character AES secret from a provider. Both times getSecret must return the plain
 * value while getDefaultSecret does not. PasswordSecuredTable and a too-short AES secret are
 * checked as well.
 */
package com.lf.commons.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SecureStore keeps its secrets encrypted, with a PGP key or with an AES key of 16, 24 or 32 bytes. */
class SecureStoreTest {

	static final String USER = "Store <store@example.org>";

	@Test
	void secretsAreStoredEncryptedAndReadBack(@TempDir Path tmp) {
		PgpKeyManager pkm = new PgpKeyManager("", "store-pw", tmp.toFile(), new PgpKeyManagerTest.Secrets());
		pkm.generateKeyPair(1024, USER, "RSA", "pgp-pw", PgpHelper.getCompressionAlgorithms(), PgpHelper.getHashAlgorithms(),
				PgpHelper.getCipherAlgorithms(), 0);
		// The stored passphrase lets the store use the private key without asking for it.
		pkm.storePassphraseForUser(USER, "pgp-pw");
		SecureStore pgp = new SecureStore(pkm, USER);
		pgp.setSecret("db", "s3cret");
		assertEquals("s3cret", pgp.getSecret("db"));
		assertNotEquals("s3cret", pgp.getDefaultSecret("db"));

		PgpKeyManagerTest.Secrets boot = new PgpKeyManagerTest.Secrets();
		boot.setSecret("boot", "0123456789abcdef");
		SecureStore aes = new SecureStore(boot, "boot");
		aes.setSecret("db", "s3cret");
		assertEquals("s3cret", aes.getSecret("db"));
		assertNotEquals("s3cret", aes.getDefaultSecret("db"));

		PasswordSecuredTable table = new PasswordSecuredTable(boot, "boot");
		table.put("db", "s3cret");
		// toString shows the plain value, and get still returns it afterwards.
		assertTrue(table.toString().contains("s3cret"));
		assertEquals("s3cret", table.get("db"), "the secret after toString");

		// Ten characters is none of the 16, 24 or 32 bytes allowed, so the constructor throws.
		boot.setSecret("short", "0123456789");
		assertThrows(IllegalArgumentException.class, () -> new SecureStore(boot, "short"));
	}
}
