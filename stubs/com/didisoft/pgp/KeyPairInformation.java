/*
 * Stand-in for com.didisoft.pgp.KeyPairInformation of a commercial OpenPGP library that no registry serves.
 * Describes one key of the BouncyCastle-based KeyStore replacement: its public key ring and, when present, its
 * secret key ring (bcpg-jdk18on). Only the members the project calls.
 */
package com.didisoft.pgp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyPairInformation {

	private final PGPPublicKeyRing publicRing;
	private final PGPSecretKeyRing secretRing;

	KeyPairInformation(PGPPublicKeyRing publicRing, PGPSecretKeyRing secretRing) {
		this.publicRing = publicRing;
		this.secretRing = secretRing;
	}

	private PGPPublicKey getMasterKey() {
		return publicRing.getPublicKey();
	}

	/** The id of the master key. */
	public long getKeyID() {
		return getMasterKey().getKeyID();
	}

	public String[] getUserIDs() {
		List<String> ids = new ArrayList<>();
		for (Iterator<String> it = getMasterKey().getUserIDs(); it.hasNext();) {
			ids.add(it.next());
		}
		return ids.toArray(new String[0]);
	}

	public Date getCreationTime() {
		return getMasterKey().getCreationTime();
	}

	/** Days the key stays valid after its creation, 0 if it never expires. */
	public int getValidDays() {
		return (int) (getMasterKey().getValidSeconds() / (24L * 60 * 60));
	}

	public PGPPublicKeyRing getRawPublicKeyRing() {
		return publicRing;
	}

	/** The secret key ring, {@code null} for a public key only. */
	public PGPSecretKeyRing getRawPrivateKeyRing() {
		return secretRing;
	}

	public boolean hasPrivateKey() {
		return secretRing != null;
	}

	/** Whether the ring holds a key that can encrypt. */
	public boolean isEncryptionKey() {
		for (Iterator<PGPPublicKey> it = publicRing.getPublicKeys(); it.hasNext();) {
			if (it.next().isEncryptionKey()) return true;
		}
		return false;
	}

	@Override
	public String toString() {
		String[] ids = getUserIDs();
		return String.format("%016X", getKeyID()) + (ids.length > 0 ? " " + ids[0] : "");
	}
}
