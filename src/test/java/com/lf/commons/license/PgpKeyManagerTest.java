/*
 * Exercises PgpKeyManager on two 1024-bit key pairs created before each test in a store file under
 * a fresh temporary directory: an RSA pair for one user and an ELGAMAL pair for the other. The
 * tests cover signed encryption to one recipient, persistence, and public-only export into a
 * second manager. They also cover detached signatures and edits made on a copy of the key store
 * that take effect only through restoreFromKeyStore. Secrets is an in-memory SecretProvider that
 * the license tests reuse.
 */
package com.lf.commons.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Key management, encryption, decryption and detached signatures through PgpKeyManager, on keys generated here. */
public class PgpKeyManagerTest {

	static final String ALICE = "Alice Example <alice@example.org>";
	static final String BOB = "Bob Example <bob@example.org>";
	/**
	 * Fixed plaintext, compared byte for byte after each round trip.
	 */
	static final byte[] DATA = "The quick brown fox jumps over the lazy dog.".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path tmp;

	PgpKeyManager pkm;

	@BeforeEach
	void setUp() {
		// Because tmp is new for each test, every test starts from a key store holding just these
		// two pairs.
		pkm = new PgpKeyManager(tmp.resolve("keys.store").toString(), "store-pw", tmp.toFile(), new Secrets());
		// arguments in the order the key store takes them: bits, user id, algorithm, passphrase, compression, hash, cipher, days
		assertNotNull(pkm.generateKeyPair(1024, ALICE, "RSA", "alice-pw", PgpHelper.getCompressionAlgorithms(),
				PgpHelper.getHashAlgorithms(), PgpHelper.getCipherAlgorithms(), 0));
		assertNotNull(pkm.generateKeyPair(1024, BOB, "ELGAMAL", "bob-pw", PgpHelper.getCompressionAlgorithms(),
				PgpHelper.getHashAlgorithms(), PgpHelper.getCipherAlgorithms(), 30));
	}

	@Test
	void signedMessageForOneRecipientOpensOnlyWithItsKeyAndPassphrase() {
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		// Encrypts to the second user and signs with the first user's key and passphrase. The last
		// argument shows up as the armor Version header checked next.
		assertTrue(pkm.encryptStreamFull(new ByteArrayInputStream(DATA), enc, BOB, true, ALICE, "alice-pw", "data.txt", "Test 1.0"));
		assertTrue(enc.toString(StandardCharsets.US_ASCII).contains("Version: Test 1.0"));

		ByteArrayOutputStream dec = new ByteArrayOutputStream();
		assertTrue(pkm.decryptAndMaybeVerifyStream(new ByteArrayInputStream(enc.toByteArray()), dec, BOB, "bob-pw", true));
		assertArrayEquals(DATA, dec.toByteArray());

		// the other key holder and a wrong passphrase get nothing
		assertFalse(pkm.decryptStream(new ByteArrayInputStream(enc.toByteArray()), new ByteArrayOutputStream(), ALICE, "alice-pw"));
		assertFalse(pkm.decryptStream(new ByteArrayInputStream(enc.toByteArray()), new ByteArrayOutputStream(), BOB, "wrong"));
	}

	@Test
	void keysSurviveReopeningAndExportToAnotherManagerWithoutPrivateParts() throws Exception {
		// The three-argument constructor reads the same file with the same store password, which
		// shows the generated keys were saved to disk.
		PgpKeyManager reopened = new PgpKeyManager(tmp.resolve("keys.store").toString(), "store-pw", tmp.toFile());
		assertNotNull(reopened.getKeyByUserId(ALICE));

		byte[] publicKeys = pkm.exportKeysToBytes(null, true, false, true);
		// An empty path gives a store without a file, as the in-memory test below also uses.
		PgpKeyManager other = new PgpKeyManager("", "other-pw", tmp.toFile());
		KeyPairInformation[] imported = other.importKeysFromBytes(publicKeys);
		// Both public keys arrive, but the check below shows that no private key came with them.
		assertTrue(imported.length == 2);
		assertFalse(other.getKeyByUserId(BOB).hasPrivateKey());
		// public keys encrypt, but can't decrypt
		byte[] enc = other.encryptBytes(DATA, BOB, null);
		// Without the private key decryptBytes returns null, while the manager that holds the key
		// recovers the data.
		assertNull(other.decryptBytes(enc, BOB, "bob-pw"));
		assertArrayEquals(DATA, pkm.decryptBytes(enc, BOB, "bob-pw"));

		// Keys are deleted by the 16-digit hex id that formatKeyId produces.
		assertTrue(other.deleteKeys(new String[] {PgpHelper.formatKeyId(other.getKeyByUserId(BOB).getKeyID())}));
		assertNull(other.getKeyByUserId(BOB));
	}

	@Test
	void detachedSignatureVerifiesOnlyTheSignedData() {
		// With the passphrase stored for the user, detachedSignStream can be given null in its
		// place.
		pkm.storePassphraseForUser(ALICE, "alice-pw");
		ByteArrayOutputStream sig = new ByteArrayOutputStream();
		assertTrue(pkm.detachedSignStream(new ByteArrayInputStream(DATA), sig, true, ALICE, null));
		// The exported keys are the key source handed to the verification below.
		byte[] keys = pkm.exportKeysToBytes(null, false, false, true);

		assertTrue(pkm.verifyDetachedSignature(new ByteArrayInputStream(DATA), new ByteArrayInputStream(sig.toByteArray()),
				new ByteArrayInputStream(keys)));
		byte[] tampered = DATA.clone();
		// Flipping the lowest bit of the first byte is enough to break the signature.
		tampered[0] ^= 1;
		assertFalse(pkm.verifyDetachedSignature(new ByteArrayInputStream(tampered), new ByteArrayInputStream(sig.toByteArray()),
				new ByteArrayInputStream(keys)));
	}

	@Test
	void changesToTheKeyDialogsCopyAreCommittedByRestore() throws Exception {
		// The copy is detached: deleting from it leaves the manager untouched until
		// restoreFromKeyStore writes it back.
		KeyStore copy = pkm.copyKeyStore();
		copy.deleteKeyPair(pkm.getKeyByUserId(ALICE).getKeyID());
		assertNotNull(pkm.getKeyByUserId(ALICE));
		assertTrue(pkm.restoreFromKeyStore(copy));
		assertNull(pkm.getKeyByUserId(ALICE));
		assertNotNull(pkm.getKeyByUserId(BOB));
	}

	@Test
	void changesToAnInMemoryStoresCopyAreCommittedByRestore() throws Exception {
		// Same as the previous test, but for a store created with an empty path and filled by
		// importing the public keys.
		PgpKeyManager memory = new PgpKeyManager("", "memory-pw", tmp.toFile(), new Secrets());
		memory.importKeysFromBytes(pkm.exportKeysToBytes(null, true, false, true));
		KeyStore copy = memory.copyKeyStore();
		copy.deleteKeyPair(memory.getKeyByUserId(ALICE).getKeyID());
		assertTrue(memory.restoreFromKeyStore(copy), "restore of the in-memory store");
		assertNull(memory.getKeyByUserId(ALICE));
		assertNotNull(memory.getKeyByUserId(BOB));
	}

	@Test
	void aWrongKeyStorePasswordStartsAnEmptyStore() {
		// A wrong store password yields an empty store rather than an exception.
		PgpKeyManager wrong = new PgpKeyManager(tmp.resolve("keys.store").toString(), "not-the-password", tmp.toFile());
		assertTrue(wrong.isEmpty());
	}

	/** passphrases by name, in memory */
	public static class Secrets implements SecretProvider {
		/**
		 * LinkedHashMap keeps names in the order they were first set, and listNames returns them
		 * in that order.
		 */
		final Map<String, String> map = new LinkedHashMap<>();

		public String[] listNames() {
			return map.keySet().toArray(new String[0]);
		}

		public String getSecret(String name) {
			return map.get(name);
		}

		/**
		 * Default and current secrets share one map, so either setter overwrites what both getters
		 * return.
		 */
		public String getDefaultSecret(String name) {
			return map.get(name);
		}

		public void setSecret(String name, String secret) {
			map.put(name, secret);
		}

		public void setDefaultSecret(String name, String secret) {
			map.put(name, secret);
		}

		public void removeSecret(String name) {
			map.remove(name);
		}

		public void clearSecrets() {
			map.clear();
		}

		/**
		 * The copy gets its own map, so later changes to either provider do not reach the other.
		 */
		public SecretProvider copy() {
			Secrets s = new Secrets();
			s.map.putAll(map);
			return s;
		}
	}
}
