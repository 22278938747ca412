package com.lf.commons.license;

import com.didisoft.pgp.KeyPairInformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

/**
 * Creates a detached PGP signature: call initSigner, then feed the bytes to sign through update, then call finish
 * once; {@link DetachedSignatureVerifier} checks the result.
 */
public class PgpDetachedSigner {

	private PGPSignatureGenerator generator = null;
	private PGPSignature signature = null;
	private String versionHeader = null;

	/**
	 * Prepares signing with the private key of a user; its passphrase comes from the key manager's passphrase
	 * provider, stored under the key id.
	 */
	public void initSigner(PgpKeyManager pkm, String userId) throws PGPException {
		KeyPairInformation kpi = pkm.getKeyByUserId(userId);
		if (kpi == null || kpi.getRawPrivateKeyRing() == null) {
			throw new PGPException("No private key found for user id '" + userId + "'");
		}
		PGPSecretKey secretKey = null;
		for (Iterator<PGPSecretKey> it = ((PGPSecretKeyRing) kpi.getRawPrivateKeyRing()).getSecretKeys(); it.hasNext();) {
			PGPSecretKey key = it.next();
			// The first signing key of the ring is used, in the ring's own order.
			if (key.isSigningKey()) {
				secretKey = key;
				break;
			}
		}
		if (secretKey == null) throw new PGPException("No signing key found for user id '" + userId + "'");
		// The key id is looked up in the 16-digit form of PgpHelper.formatKeyId. A missing
		// passphrase is tried as "".
		String passphrase = pkm.getPassphrase(PgpHelper.formatKeyId(kpi.getKeyID()));
		PGPPrivateKey privateKey = secretKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
				.build((passphrase == null ? "" : passphrase).toCharArray()));
		// SHA-256 is always used, whatever the key prefers.
		generator = new PGPSignatureGenerator(new BcPGPContentSignerBuilder(secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
		// For a binary document the bytes are hashed exactly as given, with no line-end
		// conversion.
		generator.init(PGPSignature.BINARY_DOCUMENT, privateKey);
		PGPSignatureSubpacketGenerator sub = new PGPSignatureSubpacketGenerator();
		sub.setSignerUserID(false, userId);
		// The creation time is when initSigner ran, not when finish runs.
		sub.setSignatureCreationTime(false, new Date());
		// Hashed subpackets are covered by the signature, so the user id and the time cannot be
		// changed without breaking it.
		generator.setHashedSubpackets(sub.generate());
		// Any signature from an earlier round is dropped, so getSignature returns null until
		// finish is called.
		signature = null;
	}

	public void update(byte[] data) {
		generator.update(data);
	}

	/**
	 * Completes the signature.
	 * @param versionHeader the "Version" header of the armored form, {@code null} for none
	 */
	public void finish(String versionHeader) throws PGPException {
		// update and finish need initSigner first; otherwise generator is null.
		this.signature = generator.generate();
		this.versionHeader = versionHeader;
	}

	/** The encoded signature, armored or binary. */
	public byte[] getSignatureBytes(boolean armored) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		if (armored) {
			ArmoredOutputStream aout = new ArmoredOutputStream(bout);
			if (versionHeader != null) aout.setHeader(ArmoredOutputStream.VERSION_HDR, versionHeader);
			signature.encode(aout);
			// close writes the armor trailer, and must come before toByteArray.
			aout.close();
		} else {
			// This needs finish first; otherwise signature is null.
			signature.encode(bout);
		}
		return bout.toByteArray();
	}

	public PGPSignature getSignature() {
		return signature;
	}
}
