/*
 * Stand-in for com.didisoft.pgp.PGPLib of a commercial OpenPGP library that no registry serves.
 * Encrypts, signs, decrypts and verifies OpenPGP streams with the keys of the KeyStore replacement, doing the work
 * with BouncyCastle (bcpg-jdk18on). Only the members the project calls.
 */
package com.didisoft.pgp;

import com.didisoft.pgp.exceptions.WrongPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

public class PGPLib {

	private static final int BUFFER_SIZE = 1 << 16;

	private String asciiVersionHeader = null;

	public PGPLib() {
	}

	public void setAsciiVersionHeader(String header) {
		this.asciiVersionHeader = header;
	}

	/** Encrypts a stream for the key of the recipient's user id. */
	public void encryptStream(InputStream in, String innerName, KeyStore keyStore, String recipientUserId, OutputStream out,
			boolean armor, boolean integrity) throws PGPException, IOException {
		encrypt(in, innerName, keyStore, null, null, recipientUserId, out, armor, integrity);
	}

	/** Signs a stream with the signer's private key and encrypts it for the key of the recipient's user id. */
	public void signAndEncryptStream(InputStream in, String innerName, KeyStore keyStore, String signerUserId, String signerPassword,
			String recipientUserId, OutputStream out, boolean armor, boolean integrity) throws PGPException, IOException {
		encrypt(in, innerName, keyStore, signerUserId, signerPassword, recipientUserId, out, armor, integrity);
	}

	private void encrypt(InputStream in, String innerName, KeyStore keyStore, String signerUserId, String signerPassword,
			String recipientUserId, OutputStream out, boolean armor, boolean integrity) throws PGPException, IOException {
		PGPPublicKey recipient = keyStore.findEncryptionKey(recipientUserId);
		PGPSignatureGenerator signer = null;
		if (signerUserId != null) {
			PGPSecretKey secret = keyStore.findSigningKey(signerUserId);
			signer = signatureGenerator(secret, extractPrivateKey(secret, signerPassword), signerUserId);
		}
		try {
			OutputStream target = armor ? KeyStore.armor(out, asciiVersionHeader) : out;
			PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
					.setWithIntegrityPacket(integrity).setSecureRandom(new SecureRandom()));
			encGen.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(recipient));
			OutputStream encOut = encGen.open(target, new byte[BUFFER_SIZE]);
			PGPCompressedDataGenerator compGen = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
			OutputStream compOut = compGen.open(encOut);
			if (signer != null) signer.generateOnePassVersion(false).encode(compOut);
			PGPLiteralDataGenerator litGen = new PGPLiteralDataGenerator();
			OutputStream litOut = litGen.open(compOut, PGPLiteralData.BINARY, innerName == null ? "" : innerName, new Date(),
					new byte[BUFFER_SIZE]);
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buf)) > 0) {
				litOut.write(buf, 0, n);
				if (signer != null) signer.update(buf, 0, n);
			}
			litGen.close();
			if (signer != null) signer.generate().encode(compOut);
			compGen.close();
			encGen.close();
			if (armor) target.close();
			out.flush();
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Encryption failed: " + ex.getMessage(), ex);
		}
	}

	/** Decrypts a stream with a private key of the store, ignoring a signature it may hold. */
	public void decryptStream(InputStream in, KeyStore keyStore, String password, OutputStream out) throws PGPException, IOException {
		decrypt(in, keyStore, password, out);
	}

	/**
	 * Decrypts a stream with a private key of the store and checks the signature it holds.
	 * @return {@code true} if the data is signed and the signature is verified with a public key of the store
	 */
	public boolean decryptAndVerifyStream(InputStream in, KeyStore keyStore, String password, OutputStream out)
			throws PGPException, IOException {
		return decrypt(in, keyStore, password, out);
	}

	private boolean decrypt(InputStream in, KeyStore keyStore, String password, OutputStream out) throws PGPException, IOException {
		try {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in));
			Object o = factory.nextObject();
			while (o != null && !(o instanceof PGPEncryptedDataList)) o = factory.nextObject();
			if (o == null) throw new PGPException("The data is not PGP encrypted");
			PGPPublicKeyEncryptedData encrypted = null;
			PGPSecretKey secret = null;
			for (Object data : (PGPEncryptedDataList) o) {
				if (data instanceof PGPPublicKeyEncryptedData) {
					secret = keyStore.findSecretKey(((PGPPublicKeyEncryptedData) data).getKeyID());
					if (secret != null) {
						encrypted = (PGPPublicKeyEncryptedData) data;
						break;
					}
				}
			}
			if (encrypted == null) throw new PGPException("No private key found to decrypt the data");
			PGPPrivateKey privateKey = extractPrivateKey(secret, password);

			BcPGPObjectFactory plain = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
			Object message = plain.nextObject();
			if (message instanceof PGPCompressedData) {
				plain = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream());
				message = plain.nextObject();
			}
			PGPOnePassSignature onePass = null;
			if (message instanceof PGPOnePassSignatureList) {
				onePass = ((PGPOnePassSignatureList) message).get(0);
				message = plain.nextObject();
			}
			if (!(message instanceof PGPLiteralData)) throw new PGPException("The encrypted data holds no literal data");
			PGPPublicKey signerKey = onePass != null ? keyStore.findPublicKey(onePass.getKeyID()) : null;
			if (signerKey != null) onePass.init(new BcPGPContentVerifierBuilderProvider(), signerKey);

			InputStream literal = ((PGPLiteralData) message).getInputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = literal.read(buf)) > 0) {
				out.write(buf, 0, n);
				if (signerKey != null) onePass.update(buf, 0, n);
			}
			out.flush();
			boolean verified = false;
			if (signerKey != null) {
				Object sigs = plain.nextObject();
				verified = sigs instanceof PGPSignatureList && onePass.verify(((PGPSignatureList) sigs).get(0));
			}
			if (encrypted.isIntegrityProtected() && !encrypted.verify()) throw new PGPException("The encrypted data failed the integrity check");
			return verified;
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Decryption failed: " + ex.getMessage(), ex);
		}
	}

	/** Writes a detached signature of the data, made with the signer's private key. */
	public void detachedSignStream(InputStream in, KeyStore keyStore, String signerUserId, String password, OutputStream signature,
			boolean armor) throws PGPException, IOException {
		PGPSecretKey secret = keyStore.findSigningKey(signerUserId);
		PGPSignatureGenerator signer = signatureGenerator(secret, extractPrivateKey(secret, password), signerUserId);
		byte[] buf = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buf)) > 0) signer.update(buf, 0, n);
		try {
			ByteArrayOutputStream sig = new ByteArrayOutputStream();
			signer.generate().encode(sig);
			KeyStore.write(sig.toByteArray(), signature, armor, asciiVersionHeader);
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Signing failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Verifies a detached signature of the data with the public keys read from a key ring stream.
	 * @return {@code true} if the signature is valid
	 */
	public boolean detachedVerifyStream(InputStream data, InputStream signature, InputStream publicKeyRing) throws PGPException, IOException {
		KeyStore keys = new KeyStore("", "");
		keys.importKeyRing(publicKeyRing);
		try {
			BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(signature));
			Object o = factory.nextObject();
			if (o instanceof PGPCompressedData) o = new BcPGPObjectFactory(((PGPCompressedData) o).getDataStream()).nextObject();
			if (!(o instanceof PGPSignatureList)) throw new PGPException("The signature data holds no signature");
			PGPSignature sig = ((PGPSignatureList) o).get(0);
			PGPPublicKey key = keys.findPublicKey(sig.getKeyID());
			if (key == null) throw new PGPException("No public key found for the signature key id " + String.format("%016X", sig.getKeyID()));
			sig.init(new BcPGPContentVerifierBuilderProvider(), key);
			byte[] buf = new byte[BUFFER_SIZE];
			int n;
			while ((n = data.read(buf)) > 0) sig.update(buf, 0, n);
			return sig.verify();
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Verification failed: " + ex.getMessage(), ex);
		}
	}

	private static PGPPrivateKey extractPrivateKey(PGPSecretKey secret, String password) {
		try {
			return secret.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
					.build((password == null ? "" : password).toCharArray()));
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new WrongPasswordException("The private key " + String.format("%016X", secret.getKeyID())
					+ " cannot be unlocked with this password", ex);
		}
	}

	private static PGPSignatureGenerator signatureGenerator(PGPSecretKey secret, PGPPrivateKey privateKey, String userId)
			throws PGPException {
		try {
			PGPSignatureGenerator gen = new PGPSignatureGenerator(
					new BcPGPContentSignerBuilder(secret.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
			gen.init(PGPSignature.BINARY_DOCUMENT, privateKey);
			PGPSignatureSubpacketGenerator sub = new PGPSignatureSubpacketGenerator();
			sub.setSignerUserID(false, userId);
			sub.setSignatureCreationTime(false, new Date());
			gen.setHashedSubpackets(sub.generate());
			return gen;
		} catch (org.bouncycastle.openpgp.PGPException ex) {
			throw new PGPException("Signing failed: " + ex.getMessage(), ex);
		}
	}
}
