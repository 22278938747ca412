/*
 * Generates two key pairs in a temporary key store. It then encrypts a file for BOB with
 * PgpEncryptorTask, with ALICE signing, and decrypts it with PgpDecryptorTask. Both tasks run by
 * calling their runnable directly, so their CryptoResult objects hold the outcome as soon as run
 * returns. A wrong stored passphrase for BOB must fail the decryption and leave no output file;
 * the right one must give back the original bytes.
 */
package com.lf.commons.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.docking.crypto.CryptoResult;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.license.PgpKeyManagerTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Encrypting and signing files with PgpEncryptorTask, then decrypting and verifying them with PgpDecryptorTask. */
class PgpTasksTest {

	static final String ALICE = "Alice Example <alice@example.org>";
	static final String BOB = "Bob Example <bob@example.org>";

	@TempDir
	Path tmp;

	@Test
	void encryptedAndSignedFileIsDecryptedAndVerifiedByTheRecipientOnly() throws Exception {
		PgpKeyManager pkm = new PgpKeyManager("", "store-pw", tmp.toFile(), new PgpKeyManagerTest.Secrets());
		pkm.generateKeyPair(1024, ALICE, "RSA", "alice-pw", PgpHelper.getCompressionAlgorithms(), PgpHelper.getHashAlgorithms(),
				PgpHelper.getCipherAlgorithms(), 0);
		KeyPairInformation bob = pkm.generateKeyPair(1024, BOB, "RSA", "bob-pw", PgpHelper.getCompressionAlgorithms(),
				PgpHelper.getHashAlgorithms(), PgpHelper.getCipherAlgorithms(), 0);
		// Stores ALICE's passphrase, which the signing step needs to use her key.
		pkm.storePassphraseForUser(ALICE, "alice-pw");

		byte[] data = "report of the quarter".getBytes(StandardCharsets.UTF_8);
		File source = Files.write(tmp.resolve("report.txt"), data).toFile();
		File encrypted = tmp.resolve("report.txt.asc").toFile();
		Vector<CryptoResult> results = new Vector<>();
		// Each CryptoResult pairs a source with a target, and its status is read after the task
		// has run.
		results.add(new CryptoResult(source, encrypted, 1));
		PgpEncryptorTask.createTask(null, null, null, results, BOB, ALICE, pkm, true, null, null, null, null, null, null, false, null)
				.getRunnable().run();
		assertEquals(CryptoResult.STATUS_OK, results.get(0).getStatus());

		// a wrong stored passphrase fails the file and leaves no output behind
		File decrypted = tmp.resolve("report.out").toFile();
		// Only the stored passphrase changes between the two decrypt calls.
		pkm.storePassphraseForUser(BOB, "wrong");
		assertEquals(CryptoResult.STATUS_ERROR, decrypt(pkm, bob, encrypted, decrypted).getStatus());
		assertFalse(decrypted.exists());

		pkm.storePassphraseForUser(BOB, "bob-pw");
		assertEquals(CryptoResult.STATUS_OK, decrypt(pkm, bob, encrypted, decrypted).getStatus());
		assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
	}

	/**
	 * Decrypts one file with the given key pair and returns its result, whose status tells whether
	 * it succeeded.
	 */
	static CryptoResult decrypt(PgpKeyManager pkm, KeyPairInformation key, File source, File target) {
		CryptoResult result = new CryptoResult(source, target, 1);
		result.setCryptKeys(new KeyPairInformation[] {key});
		Vector<CryptoResult> results = new Vector<>();
		results.add(result);
		PgpDecryptorTask.create(null, null, null, results, null, pkm, true, null, null, null, null, false).getRunnable().run();
		return result;
	}
}
