/*
 * Stand-in for com.didisoft.pgp.KeyStore of a commercial OpenPGP library that no registry serves.
 * A key-ring store built on BouncyCastle (bcpg-jdk18on): kept in memory for an empty file name, otherwise saved as
 * an OpenPGP message encrypted with the store password (AES-256, integrity protected). Imports and exports armored
 * or binary keys, generates key pairs. Only the members the project calls.
 */
package com.didisoft.pgp;

import com.didisoft.pgp.exceptions.WrongPasswordException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.generators.ElGamalKeyPairGenerator;
import org.bouncycastle.crypto.generators.ElGamalParametersGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DSAParameterGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.ElGamalKeyGenerationParameters;
import org.bouncycastle.crypto.params.ElGamalParameters;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.bouncycastle.util.io.Streams;

public class KeyStore {

	private final String fileName;
	private final String password;
	/** public and secret key rings by master key id, in import order */
	private final Map<Long, PGPPublicKeyRing> publicRings = new LinkedHashMap<>();
	private final Map<Long, PGPSecretKeyRing> secretRings = new LinkedHashMap<>();
	private boolean autoSave = true;
	private boolean backupOnSave = true;
	private boolean fastElGamalGeneration = false;
	private String asciiVersionHeader = null;

	/**
	 * Opens the key store file (created on the first save), or a store in memory for an empty file name.
	 * @throws WrongPasswordException if the existing file can't be opened with the password
	 */
	public KeyStore(String fileName, String password) {
		this.fileName = fileName == null ? "" : fileName;
		this.password = password == null ? "" : password;
		File file = new File(this.fileName);
		if (!this.fileName.isEmpty() && file.isFile() && file.length() > 0) {
			load(file);
		}
	}

	private void load(File file) {
		byte[] content;
		try (InputStream in = PGPUtil.getDecoderStream(new BufferedInputStream(new FileInputStream(file)))) {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(in);
			Object o = factory.nextObject();
			while (o != null && !(o instanceof PGPEncryptedDataList)) o = factory.nextObject();
			if (o == null) throw new IOException("Not a key store file: " + file);
			PGPPBEEncryptedData data = (PGPPBEEncryptedData) ((PGPEncryptedDataList) o).get(0);
			try {
				InputStream clear = data.getDataStream(new BcPBEDataDecryptorFactory(password.toCharArray(), new BcPGPDigestCalculatorProvider()));
				PGPLiteralData literal = (PGPLiteralData) new BcPGPObjectFactory(clear).nextObject();
				content = Streams.readAll(literal.getInputStream());
				if (!data.verify()) throw new org.bouncycastle.openpgp.PGPException("integrity check failed");
			} catch (org.bouncycastle.openpgp.PGPException | ClassCastException | IOException ex) {
				throw new WrongPasswordException("The key store " + file + " cannot be opened with this password", ex);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(new IOException("The key store " + file + " cannot be read", ex));
		}
		readRings(new ByteArrayInputStream(content), new ArrayList<>());
	}

	/** Reads armored or binary key rings (several armored blocks may follow each other) into this store. */
	private void readRings(InputStream in, List<Long> imported) {
		try {
			InputStream buffered = new BufferedInputStream(in);
			InputStream decoded = PGPUtil.getDecoderStream(buffered);
			if (decoded instanceof ArmoredInputStream) {
				ArmoredInputStream armored = (ArmoredInputStream) decoded;
				while (true) {
					readRingObjects(armored, imported);
					if (armored.isEndOfStream()) break;
					buffered.mark(1);
					if (buffered.read() < 0) break;
					buffered.reset();
					armored = new ArmoredInputStream(buffered);
				}
			} else {
				readRingObjects(decoded, imported);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private void readRingObjects(InputStream in, List<Long> imported) throws IOException {
		BcPGPObjectFactory factory = new BcPGPObjectFactory(in);
		Object o;
		while ((o = factory.nextObject()) != null) {
			if (o instanceof PGPPublicKeyRing) {
				addPublicRing((PGPPublicKeyRing) o, imported);
			} else if (o instanceof PGPSecretKeyRing) {
				PGPSecretKeyRing ring = (PGPSecretKeyRing) o;
				long id = ring.getPublicKey().getKeyID();
				PGPSecretKeyRing old = secretRings.get(id);
				if (old != null) {
					for (Iterator<PGPSecretKey> it = ring.getSecretKeys(); it.hasNext();) {
						PGPSecretKey key = it.next();
						if (old.getSecretKey(key.getKeyID()) == null) old = PGPSecretKeyRing.insertSecretKey(old, key);
					}
					ring = old;
				}
				secretRings.put(id, ring);
				List<PGPPublicKey> keys = new ArrayList<>();
				ring.getPublicKeys().forEachRemaining(keys::add);
				addPublicRing(new PGPPublicKeyRing(keys), imported);
			} else if (o instanceof PGPPublicKeyRingCollection || o instanceof PGPSecretKeyRingCollection) {
				for (Object ring : (Iterable<?>) o) readRingObjects(new ByteArrayInputStream(encode(ring)), imported);
			}
		}
	}

	private static byte[] encode(Object ring) throws IOException {
		return ring instanceof PGPPublicKeyRing ? ((PGPPublicKeyRing) ring).getEncoded() : ((PGPSecretKeyRing) ring).getEncoded();
	}

	private void addPublicRing(PGPPublicKeyRing ring, List<Long> imported) {
		long id = ring.getPublicKey().getKeyID();
		PGPPublicKeyRing old = publicRings.get(id);
		if (old != null) {
			try {
				ring = PGPPublicKeyRing.join(old, ring);
			} catch (org.bouncycastle.openpgp.PGPException ex) {
				ring = old;
			}
		}
		publicRings.put(id, ring);
		if (!imported.contains(id)) imported.add(id);
	}

	private KeyPairInformation[] infos(List<Long> ids) {
		KeyPairInformation[] ret = new KeyPairInformation[ids.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new KeyPairInformation(publicRings.get(ids.get(i)), secretRings.get(ids.get(i)));
		}
		return ret;
	}

	private void changed() {
		if (autoSave && !fileName.isEmpty()) save();
	}

	/** Saves the store into its file, encrypted with the store password; nothing for a store in memory. */
	public void save() {
		if (fileName.isEmpty()) return;
		try {
			ByteArrayOutputStream rings = new ByteArrayOutputStream();
			for (PGPPublicKeyRing ring : publicRings.values()) ring.encode(rings);
			for (PGPSecretKeyRing ring : secretRings.values()) ring.encode(rings);
			byte[] plain = rings.toByteArray();

			File file = new File(fileName);
			File tmp = new File(fileName + ".tmp");
			try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
				PGPEncryptedDataGenerator gen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
						.setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
				gen.addMethod(new BcPBEKeyEncryptionMethodGenerator(password.toCharArray()));
				try (OutputStream enc = gen.open(out, new byte[1 << 12])) {
					try (OutputStream lit = new PGPLiteralDataGenerator().open(enc, PGPLiteralData.BINARY, "keystore", plain.length, new Date())) {
						lit.write(plain);
					}
				}
			}
			if (backupOnSave && file.isFile()) {
				Files.copy(file.toPath(), new File(fileName + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | org.bouncycastle.openpgp.PGPException ex) {
			throw new IllegalStateException("The key store " + fileName + " cannot be saved", ex);
		}
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public boolean isBackupOnSave() {
		return backupOnSave;
	}

	public void setBackupOnSave(boolean backupOnSave) {
		this.backupOnSave = backupOnSave;
	}

	/** With fast generation, ElGamal keys use published standard groups instead of freshly generated primes. */
	public void setFastElGamalGeneration(boolean fast) {
		this.fastElGamalGeneration = fast;
	}

	public String getAsciiVersionHeader() {
		return asciiVersionHeader;
	}

	public void setAsciiVersionHeader(String header) {
		this.asciiVersionHeader = header;
	}

	public String getKeystoreFileName() {
		return fileName;
	}

	public String getKeystorePassword() {
		return password;
	}

	/** Imports armored or binary public and secret key rings. */
	public KeyPairInformation[] importKeyRing(InputStream in) {
		List<Long> imported = new ArrayList<>();
		readRings(in, imported);
		changed();
		return infos(imported);
	}

	public KeyPairInformation[] importKeyRing(String path) {
		try (InputStream in = Files.newInputStream(new File(path).toPath())) {
			return importKeyRing(in);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** Imports all keys of another store. */
	public KeyPairInformation[] importKeyStore(KeyStore other) throws IOException {
		ByteArrayOutputStream rings = new ByteArrayOutputStream();
		for (PGPPublicKeyRing ring : other.publicRings.values()) ring.encode(rings);
		for (PGPSecretKeyRing ring : other.secretRings.values()) ring.encode(rings);
		return importKeyRing(new ByteArrayInputStream(rings.toByteArray()));
	}

	public KeyPairInformation[] getKeys() {
		return infos(new ArrayList<>(publicRings.keySet()));
	}

	public String[] getKeyHexIds() {
		List<String> ids = new ArrayList<>();
		for (Long id : publicRings.keySet()) ids.add(String.format("%016X", id));
		return ids.toArray(new String[0]);
	}

	/** Prints the keys to standard output. */
	public void listKeys() {
		for (KeyPairInformation kpi : getKeys()) {
			System.out.println((kpi.hasPrivateKey() ? "sec " : "pub ") + String.format("%016X", kpi.getKeyID()) + " "
					+ String.format("%tF", kpi.getCreationTime()) + " " + String.join(", ", kpi.getUserIDs()));
		}
	}

	PGPPublicKeyRing findPublicRing(long keyId) {
		for (PGPPublicKeyRing ring : publicRings.values()) {
			if (ring.getPublicKey(keyId) != null) return ring;
		}
		return null;
	}

	PGPSecretKeyRing findSecretRing(long keyId) {
		for (PGPSecretKeyRing ring : secretRings.values()) {
			if (ring.getSecretKey(keyId) != null) return ring;
		}
		return null;
	}

	/** The ring of the key with the given user id. */
	PGPPublicKeyRing findPublicRing(String userId) throws PGPException {
		for (PGPPublicKeyRing ring : publicRings.values()) {
			for (Iterator<String> it = ring.getPublicKey().getUserIDs(); it.hasNext();) {
				if (it.next().equals(userId)) return ring;
			}
		}
		throw new PGPException("No key found for user id " + userId);
	}

	public boolean containsKey(long keyId) {
		return findPublicRing(keyId) != null || findSecretRing(keyId) != null;
	}

	public boolean containsPublicKey(long keyId) {
		return findPublicRing(keyId) != null;
	}

	public boolean containsPrivateKey(long keyId) {
		return findSecretRing(keyId) != null;
	}

	/** Deletes the public and secret key rings holding the key. */
	public void deleteKeyPair(long keyId) throws PGPException {
		PGPPublicKeyRing pub = findPublicRing(keyId);
		PGPSecretKeyRing sec = findSecretRing(keyId);
		if (pub == null && sec == null) throw new PGPException("No key found with id " + String.format("%016X", keyId));
		if (pub != null) publicRings.remove(pub.getPublicKey().getKeyID());
		if (sec != null) secretRings.remove(sec.getPublicKey().getKeyID());
		changed();
	}

	public long getKeyIdForUserId(String userId) throws PGPException {
		return findPublicRing(userId).getPublicKey().getKeyID();
	}

	public void exportPublicKey(OutputStream out, long keyId, boolean ascii) throws IOException, PGPException {
		PGPPublicKeyRing ring = findPublicRing(keyId);
		if (ring == null) throw new PGPException("No public key found with id " + String.format("%016X", keyId));
		write(ring.getEncoded(), out, ascii, asciiVersionHeader);
	}

	public void exportPrivateKey(OutputStream out, long keyId, boolean ascii) throws IOException, PGPException {
		PGPSecretKeyRing ring = findSecretRing(keyId);
		if (ring == null) throw new PGPException("No private key found with id " + String.format("%016X", keyId));
		write(ring.getEncoded(), out, ascii, asciiVersionHeader);
	}

	static void write(byte[] data, OutputStream out, boolean ascii, String versionHeader) throws IOException {
		if (ascii) {
			ArmoredOutputStream armored = armor(out, versionHeader);
			armored.write(data);
			armored.close();
		} else {
			out.write(data);
		}
		out.flush();
	}

	static ArmoredOutputStream armor(OutputStream out, String versionHeader) {
		ArmoredOutputStream armored = new ArmoredOutputStream(out);
		if (versionHeader != null) armored.setHeader(ArmoredOutputStream.VERSION_HDR, versionHeader);
		return armored;
	}

	/**
	 * Generates a key pair and adds it to the store.
	 * @param bits key length
	 * @param userId user id of the key
	 * @param algorithm "RSA" (RSA signing key with an RSA encryption subkey) or "ELGAMAL" (DSA signing key with an
	 *        ElGamal encryption subkey)
	 * @param passphrase protects the secret keys
	 * @param compression preferred compression algorithms, e.g. "ZLIB"
	 * @param hash preferred hash algorithms, e.g. "SHA256"
	 * @param cipher preferred ciphers, e.g. "AES_256"
	 * @param validDays days the key stays valid, 0 for no expiry
	 */
	public KeyPairInformation generateKeyPair(int bits, String userId, String algorithm, String passphrase, String[] compression,
			String[] hash, String[] cipher, long validDays) throws PGPException {
		try {
			SecureRandom random = new SecureRandom();
			Date now = new Date();
			PGPKeyPair master;
			PGPKeyPair sub;
			if ("RSA".equalsIgnoreCase(algorithm)) {
				RSAKeyPairGenerator rsa = new RSAKeyPairGenerator();
				rsa.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), random, bits, 80));
				master = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(), now);
				sub = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa.generateKeyPair(), now);
			} else if ("ELGAMAL".equalsIgnoreCase(algorithm)) {
				int dsaBits = bits >= 2048 ? 2048 : 1024;
				DSAParameters dsaParams = fastElGamalGeneration
						? CryptoServicesRegistrar.<DSAParameters>getSizedProperty(CryptoServicesRegistrar.Property.DSA_DEFAULT_PARAMS, dsaBits)
						: null;
				if (dsaParams == null) {
					DSAParametersGenerator pg;
					if (dsaBits > 1024) {
						pg = new DSAParametersGenerator(new SHA256Digest());
						pg.init(new DSAParameterGenerationParameters(dsaBits, 256, 80, random));
					} else {
						pg = new DSAParametersGenerator();
						pg.init(1024, 80, random);
					}
					dsaParams = pg.generateParameters();
				}
				DSAKeyPairGenerator dsa = new DSAKeyPairGenerator();
				dsa.init(new DSAKeyGenerationParameters(random, dsaParams));
				master = new BcPGPKeyPair(PublicKeyAlgorithmTags.DSA, dsa.generateKeyPair(), now);

				ElGamalParameters elgParams = fastElGamalGeneration ? standardGroup(bits) : null;
				if (elgParams == null) {
					ElGamalParametersGenerator pg = new ElGamalParametersGenerator();
					pg.init(bits, 80, random);
					elgParams = pg.generateParameters();
				}
				ElGamalKeyPairGenerator elg = new ElGamalKeyPairGenerator();
				elg.init(new ElGamalKeyGenerationParameters(random, elgParams));
				AsymmetricCipherKeyPair elgPair = elg.generateKeyPair();
				sub = new BcPGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, elgPair, now);
			} else {
				throw new PGPException("Unsupported key algorithm " + algorithm);
			}

			PGPSignatureSubpacketGenerator masterSub = new PGPSignatureSubpacketGenerator();
			masterSub.setKeyFlags(false, KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA);
			masterSub.setPreferredSymmetricAlgorithms(false, Algorithms.ciphers(cipher));
			masterSub.setPreferredHashAlgorithms(false, Algorithms.hashes(hash));
			masterSub.setPreferredCompressionAlgorithms(false, Algorithms.compressions(compression));
			PGPSignatureSubpacketGenerator subSub = new PGPSignatureSubpacketGenerator();
			subSub.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
			if (validDays > 0) {
				masterSub.setKeyExpirationTime(false, validDays * 24L * 60 * 60);
				subSub.setKeyExpirationTime(false, validDays * 24L * 60 * 60);
			}

			PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master, userId,
					new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), masterSub.generate(), null,
					new BcPGPContentSignerBuilder(master.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
					new BcPBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256,
							new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA256)).setSecureRandom(random)
									.build((passphrase == null ? "" : passphrase).toCharArray()));
			gen.addSubKey(sub, subSub.generate(), null);

			List<Long> imported = new ArrayList<>();
			ByteArrayOutputStream rings = new ByteArrayOutputStream();
			gen.generateSecretKeyRing().encode(rings);
			readRings(new ByteArrayInputStream(rings.toByteArray()), imported);
			changed();
			return infos(imported)[0];
		} catch (IOException | org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Key pair generation failed: " + ex.getMessage(), ex);
		}
	}

	private static ElGamalParameters standardGroup(int bits) {
		DHParameters dh;
		if (bits <= 1024) dh = DHStandardGroups.rfc2409_1024;
		else if (bits <= 1536) dh = DHStandardGroups.rfc3526_1536;
		else if (bits <= 2048) dh = DHStandardGroups.rfc3526_2048;
		else if (bits <= 3072) dh = DHStandardGroups.rfc3526_3072;
		else if (bits <= 4096) dh = DHStandardGroups.rfc3526_4096;
		else return null;
		return new ElGamalParameters(dh.getP(), dh.getG());
	}

	/** The names of the algorithm preferences, as in the OpenPGP standard. */
	static final class Algorithms {

		static int[] ciphers(String[] names) {
			return tags(names, new String[] {"IDEA", "TRIPLE_DES", "CAST5", "BLOWFISH", "AES_128", "AES_192", "AES_256", "TWOFISH"},
					new int[] {SymmetricKeyAlgorithmTags.IDEA, SymmetricKeyAlgorithmTags.TRIPLE_DES, SymmetricKeyAlgorithmTags.CAST5,
						SymmetricKeyAlgorithmTags.BLOWFISH, SymmetricKeyAlgorithmTags.AES_128, SymmetricKeyAlgorithmTags.AES_192,
						SymmetricKeyAlgorithmTags.AES_256, SymmetricKeyAlgorithmTags.TWOFISH});
		}

		static int[] hashes(String[] names) {
			return tags(names, new String[] {"MD5", "SHA1", "RIPEMD160", "SHA256", "SHA384", "SHA512", "SHA224"},
					new int[] {HashAlgorithmTags.MD5, HashAlgorithmTags.SHA1, HashAlgorithmTags.RIPEMD160, HashAlgorithmTags.SHA256,
						HashAlgorithmTags.SHA384, HashAlgorithmTags.SHA512, HashAlgorithmTags.SHA224});
		}

		static int[] compressions(String[] names) {
			return tags(names, new String[] {"UNCOMPRESSED", "ZIP", "ZLIB", "BZIP2"},
					new int[] {CompressionAlgorithmTags.UNCOMPRESSED, CompressionAlgorithmTags.ZIP, CompressionAlgorithmTags.ZLIB,
						CompressionAlgorithmTags.BZIP2});
		}

		private static int[] tags(String[] names, String[] known, int[] tags) {
			List<Integer> ret = new ArrayList<>();
			if (names != null) {
				for (String name : names) {
					String n = name.toUpperCase().replace("-", "").replace(" ", "_");
					for (int i = 0; i < known.length; i++) {
						if (known[i].replace("_", "").equals(n.replace("_", ""))) ret.add(tags[i]);
					}
				}
			}
			return ret.stream().mapToInt(Integer::intValue).toArray();
		}
	}

	/** The secret key that signs for a user id (the master key). */
	PGPSecretKey findSigningKey(String userId) throws PGPException {
		long id = getKeyIdForUserId(userId);
		PGPSecretKeyRing ring = secretRings.get(id);
		if (ring == null) throw new PGPException("No private key found for user id " + userId);
		for (Iterator<PGPSecretKey> it = ring.getSecretKeys(); it.hasNext();) {
			PGPSecretKey key = it.next();
			if (key.isSigningKey() && !key.isPrivateKeyEmpty()) return key;
		}
		throw new PGPException("No signing key found for user id " + userId);
	}

	/** The key that encrypts for a user id: a valid encryption subkey first, else the master key. */
	PGPPublicKey findEncryptionKey(String userId) throws PGPException {
		PGPPublicKeyRing ring = findPublicRing(userId);
		PGPPublicKey fallback = null;
		for (Iterator<PGPPublicKey> it = ring.getPublicKeys(); it.hasNext();) {
			PGPPublicKey key = it.next();
			if (!key.isEncryptionKey() || key.hasRevocation()) continue;
			if (!key.isMasterKey()) return key;
			fallback = key;
		}
		if (fallback == null) throw new PGPException("No encryption key found for user id " + userId);
		return fallback;
	}

	PGPSecretKey findSecretKey(long keyId) {
		PGPSecretKeyRing ring = findSecretRing(keyId);
		return ring == null ? null : ring.getSecretKey(keyId);
	}

	PGPPublicKey findPublicKey(long keyId) {
		PGPPublicKeyRing ring = findPublicRing(keyId);
		return ring == null ? null : ring.getPublicKey(keyId);
	}
}
