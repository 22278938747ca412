/*
 * Wraps a DidiSoft PGP KeyStore that lives either in memory or in a file, and adds key import,
 * lookup, deletion, export, encryption, decryption, signing and verification on top of it. Nearly
 * every operation first calls isStrongCryptoAvailable and returns null, false or an empty result
 * when the JVM limits AES to 128 bits. Passphrases for private keys sit in an optional
 * SecretProvider under formatted hex key ids; configureUnit loads them from a Configuration and
 * storeUnit writes them back after dropping those whose key is gone. Key set changes are sent
 * straight to the registered PropertyChangeListeners under the "keystore" property. reloadKeyStore
 * and restoreFromKeyStore replace the store object, so events then carry the old and the new
 * instance.
 */
package com.lf.commons.license;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.didisoft.pgp.PGPLib;
import com.didisoft.pgp.exceptions.WrongPasswordException;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.PGPKeyDialog;
import com.lf.commons.dialog.PasswordDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Security;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileObject;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PgpKeyManager implements ConfigurableUnit {

	/**
	 * Property name passed to every firePropertyChange call in this class.
	 */
	public final static String KEYSTORE_UNIT = "keystore";
	/**
	 * Configuration key segment; entries are laid out as "<unit>:passphrases.count" plus
	 * "<unit>:passphrases.<i>.key" and ".passphrase", with i counting from 1.
	 */
	public final static String PASSPHRASES_KEY = "passphrases";
	
	/**
	 * True when the keystore path was null or empty; save becomes a no-op, and copyKeyStore and
	 * restoreFromKeyStore skip their file steps.
	 */
	protected boolean inMemory = false; 
	/**
	 * Current store; reloadKeyStore and restoreFromKeyStore assign a new instance here.
	 */
	protected KeyStore keyStore = null;
	/**
	 * Remembered by configureUnit together with configuration so saveToConfiguration can call
	 * storeUnit without arguments; both stay null until configureUnit runs.
	 */
	protected String unitName = null;
	protected Configuration configuration = null;
	/**
	 * Raw Vector of PropertyChangeListener, created empty by the main constructor and walked by
	 * firePropertyChange.
	 */
	protected Vector listeners = null;
	/**
	 * Directory that copyKeyStore writes its temporary ".asc" copy of the keystore file into.
	 */
	protected File exportDir = null; 
	/**
	 * Optional; while null, storePassphrase and storePassphraseForUser throw IllegalStateException
	 * and the passphrase getters return null.
	 */
	protected SecretProvider passphraseProvider = null;
	
	/** 
	 * This constructor is provided to satisfy bean requirements for 
	 * classes with no properties. Using this constructor at runtime
	 * will invariably result in an {@code InstantiationException}!
	 */
	@Translations(
			entries = {	
				@TranslationEntry(key = "PASSWORD_TITLE", value = "Passphrase Dialog"),
				@TranslationEntry(key = "PASSWORD_SUBTITLE", value = "Please enter passphrase for %userid%"),
				@TranslationEntry(key = "PASSWORD_PASSPHRASE", value = "Passphrase"),
				@TranslationEntry(key = "PASSWORD_REMEMBER", value = "Remember passphrase"),
				@TranslationEntry(key = "PASSWORD_HINT", value = "<html>A passphrase is required to unlock a private PGP key<br>and may consist of arbitrary letters, symbols, and numbers.<br>Private keys must be unlocked to create signature files.<br></html>")
			}
	)
	public PgpKeyManager() 
		throws InstantiationException
	{
		super();
		// Beans.isDesignTime is false unless a builder tool switched it on, so at runtime this
		// constructor always throws.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/** 
	 * Creates a new PGP keystore in memory. 
	 * @param pPassword used to protect the keystore from unauthorized access.
	 * @param pExportDir is used as a temporary export directory.
	 */	
	public PgpKeyManager(String pPassword, File pExportDir) {
		// A null path is turned into "" by the main constructor, which selects in-memory mode.
		this(null, pPassword, pExportDir);
	}
	
	/** 
	 * Creates a new PGP keystore. 
	 * @param pKeystoreFile is the path to a PGP keystore file; an empty or {@code null} path keeps the keystore in memory.
	 * @param pPassword used to protect the keystore from unauthorized access.
	 * @param pExportDir is used as a temporary export directory.
	 */
	public PgpKeyManager(String pKeystoreFile, String pPassword, File pExportDir) {
		super();
		// ensure the Bouncy Castle provider is installed
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		
		// Normalising null to "" lets the isEmpty check below cover both cases.
		if (pKeystoreFile == null) pKeystoreFile = "";
		
		this.inMemory = pKeystoreFile.isEmpty();
		try {
			this.keyStore = new KeyStore(pKeystoreFile, pPassword);
		} catch (WrongPasswordException wpe) {
			// On WrongPasswordException an existing regular file at the path is deleted, dropping
			// every key it held, and an empty store is created there with the given password.
			File kf = new File(pKeystoreFile);
			if (kf.exists() && kf.isFile()) {
				// the keystore file cannot be opened with this password, recreate it
				kf.delete();
				this.keyStore = new KeyStore(pKeystoreFile, pPassword);
			}
		}
		// Auto-save and backup need a backing file, so both follow the storage mode.
		this.keyStore.setAutoSave(this.inMemory ? false : true);
		this.keyStore.setBackupOnSave(this.inMemory ? false : true);
		this.keyStore.setFastElGamalGeneration(true);
		CommonsCore core = CommonsCore.getInstance();
		// Initial ASCII armour header comes from the build properties; encryptStreamFull and
		// detachedSignStream may override it for a single call.
		this.keyStore.setAsciiVersionHeader(core.getBuildProperties().getVersionHeader());
		this.exportDir = pExportDir;
		this.listeners = new Vector(0);
	}
	
	/** 
	 * Creates a new PGP keystore in memory. 
	 * @param pPassword used to protect the keystore from unauthorized access.
	 * @param pExportDir is used as a temporary export directory.
	 * @param pPassphraseProvider provides passphrases for the integration of password-protected private keys.
	 */	
	public PgpKeyManager(String pPassword, File pExportDir, SecretProvider pPassphraseProvider) {
		this(null, pPassword, pExportDir, pPassphraseProvider);
	}
	
	/**
	 * Creates a new PGP keystore. 
	 * @param pKeystoreFile is the path to a PGP keystore file; an empty or {@code null} path keeps the keystore in memory.
	 * @param pPassword used to protect the keystore from unauthorized access.
	 * @param pExportDir is used as a temporary export directory.
	 * @param pPassphraseProvider provides passphrases for the integration of password-protected private keys.
	 */
	public PgpKeyManager(String pKeystoreFile, String pPassword, File pExportDir, SecretProvider pPassphraseProvider) {
		this(pKeystoreFile, pPassword, pExportDir);
		// Assigned after the delegated constructor has set up the keystore.
		this.passphraseProvider = pPassphraseProvider;
	}
	
	@Override
	protected void finalize() 
		throws Throwable 
	{
		super.finalize();
		// Drops the listener references when the manager is finalized.
		if (this.listeners != null) this.listeners.removeAllElements();
	}
	
	public void setAutoSaveEnabled(boolean pEnabled) {
		// Checked before the crypto test, so enabling in memory mode fails even without strong
		// crypto; disabling is always accepted.
		if (pEnabled && this.inMemory) throw new IllegalStateException("Auto-save cannot be activated in memory mode");
		// Without strong crypto the call is silently ignored.
		if (PgpKeyManager.isStrongCryptoAvailable()) this.keyStore.setAutoSave(pEnabled);
	}
	
	public void setBackupEnabled(boolean pEnabled) {
		if (pEnabled && this.inMemory) throw new IllegalStateException("Backup cannot be activated in memory mode");
		if (PgpKeyManager.isStrongCryptoAvailable()) this.keyStore.setBackupOnSave(pEnabled);
	}
	
	public void setAsciiHeader(String pAsciiHeader) {
		// The header persists for later operations that pass no header of their own.
		if (PgpKeyManager.isStrongCryptoAvailable()) this.keyStore.setAsciiVersionHeader(pAsciiHeader);	
	}
	
	public void save() {
		if (this.inMemory) return;
		if (PgpKeyManager.isStrongCryptoAvailable()) this.keyStore.save();
	}
	
	public KeyPairInformation[] importKeysFromPath(String pKeyringPath) throws IOException {
		File file = new File(pKeyringPath);
		return importKeysFromFile(file);
	}	
	
	public KeyPairInformation[] importKeysFromFile(File pKeyringFile) throws IOException {
		// Reads the whole keyring file through importKeyRing, which also fires the keystore change
		// event.
		InputStream in = Files.newInputStream(pKeyringFile.toPath());
		KeyPairInformation[] result = importKeyRing(in);
		in.close();
		return result;
	}	
	
	public KeyPairInformation[] importKeysFromFileObject(FileObject pKeyringFile) {
		InputStream in = null;
		try {
			in = pKeyringFile.getContent().getInputStream();
			KeyPairInformation[] result = importKeyRing(in);
			in.close();
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}	
	
	public KeyPairInformation[] importKeysFromBytes(byte[] pKeys) 
		throws IOException 
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(pKeys);
		KeyPairInformation[] ret = this.importKeyRing(bin);
		bin.close();
		return ret;
	}
	
	/**
	 * Common path for every importKeys variant; without strong crypto the stream is not read and
	 * null is returned.
	 */
	public synchronized KeyPairInformation[] importKeyRing(InputStream pInputStream) {
		KeyPairInformation[] ret = null;
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			ret = this.keyStore.importKeyRing(pInputStream);
			// Listeners are called directly, not through PropertyChangeSupport, so they are
			// notified even though old and new value are the same object.
			this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, this.keyStore, this.keyStore);
		}
		return ret;
	}
	
	public synchronized KeyPairInformation[] importKeyStore(KeyStore pKeyStore) {
		KeyPairInformation[] ret = null;
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				// A source store without keys yields null and fires no event.
				if (pKeyStore.getKeyHexIds().length == 0) {
					return null;
				}
				// In file mode the source store is saved before its keys are copied.
				if (!this.inMemory) pKeyStore.save();
				ret = this.keyStore.importKeyStore(pKeyStore);
				this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, this.keyStore, this.keyStore);
			} catch (Exception ex) {
				// Any failure is logged and the method returns null.
				CommonsCore.logException(ex);
			}
		}		
		return ret;
	}
	
	public synchronized KeyPairInformation[] importFromManager(PgpKeyManager pKeyManager) {
		// Reads the other manager's protected keyStore field directly.
		return this.importKeyStore(pKeyManager.keyStore);
	}
	
	public void listKeys() {
		if (PgpKeyManager.isStrongCryptoAvailable()) this.keyStore.listKeys();
	}
	
	public SecretProvider getPassphraseProvider() {
		return this.passphraseProvider;
	}
	
	public void setPassphraseProvider(SecretProvider pPassphraseProvider) {
		this.passphraseProvider = pPassphraseProvider;
	}
	
	/**
	 * Stores a passphrase in the internal passphrase provider.
	 * @param pName
	 * @param pSecret
	 * @throws IllegalStateException if there is no passphrase provider currently installed.
	 */
	public void storePassphrase(String pName, String pSecret) {
		// Stores under the exact name given; storePassphraseForUser instead translates a user id
		// to its key id first.
		if (this.passphraseProvider == null) throw new IllegalStateException("Install passphrase provider first to store passphrases");
		this.passphraseProvider.setSecret(pName, pSecret);
	}
	
	public String getPassphrase(String pName) {
		return this.passphraseProvider != null ? this.passphraseProvider.getSecret(pName) : null;
	}

	public void storePassphraseForUser(String pUserId, String pSecret) {
		if (this.passphraseProvider == null) throw new IllegalStateException("Install passphrase provider first to store passphrases");
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			for (KeyPairInformation kpi : this.keyStore.getKeys()) {
				// Matches only the first user id of each key, exactly; the secret is stored under
				// the formatted hex id of the first matching key.
				if (kpi.getUserIDs()[0].equals(pUserId)) {
					this.passphraseProvider.setSecret(PgpHelper.formatKeyId(kpi.getKeyID()), pSecret);
					// If no key matches, or strong crypto is missing, nothing is stored and no
					// error is raised.
					return;
				}
			}
		}
	}

	public String getPassphraseForUser(String pUserId) {
		String ret = null;
		// Uses the same first-user-id match as storePassphraseForUser; returns null without a
		// provider, a match or a stored secret.
		if (PgpKeyManager.isStrongCryptoAvailable() && this.passphraseProvider != null) {
			for (KeyPairInformation kpi : this.keyStore.getKeys()) {
				if (kpi.getUserIDs()[0].equals(pUserId)) {
					ret = this.passphraseProvider.getSecret(PgpHelper.formatKeyId(kpi.getKeyID()));
					break;
				}
			}
		}
		return ret;
	}
	
	public void reloadKeyStore() {
		if (!PgpKeyManager.isStrongCryptoAvailable()) return;
		try {
			KeyStore obsoleteKeystore = this.keyStore;
			// Reopens from the same file name and password; if construction throws, the field
			// still holds the old store.
			this.keyStore = new KeyStore(this.keyStore.getKeystoreFileName(), this.keyStore.getKeystorePassword());
			this.keyStore.setAutoSave(this.inMemory ? false : true);
			this.keyStore.setBackupOnSave(this.inMemory ? false : true);
			this.keyStore.setFastElGamalGeneration(true);
			this.keyStore.setAsciiVersionHeader(obsoleteKeystore.getAsciiVersionHeader());
			// Every successful reload clears the provider's cached secrets.
			if (this.passphraseProvider != null) this.passphraseProvider.clearSecrets();
			// Old and new value are different instances here, unlike most other events.
			this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, obsoleteKeystore, this.keyStore);
		} catch (Exception ex) {
			// reload errors are ignored
		}
	}
	
	public KeyPairInformation[] getKeysByUserId(String pUserId) {
		return PgpKeyManager.filterKeys(this.keyStore, pUserId);
	}
	
	public static KeyPairInformation[] filterKeys(KeyStore pKeyStore, String pUserId) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				KeyPairInformation[] allKeys = pKeyStore.getKeys();
				// A null user id returns every key.
				if (pUserId == null) return allKeys;
				else {
					for (KeyPairInformation kpi : allKeys) {
						// Matches the id anywhere in a key's user id list, unlike getKeyByUserId,
						// and returns only the first such key, so a non-null id gives at most one
						// element.
						if (Utils.arrayContains(pUserId, kpi.getUserIDs())) {
							return new KeyPairInformation[]{kpi};
						}
					}
				}
			} catch (Exception ex) {			
			}
		}		
		// Errors and missing strong crypto give an empty array, never null.
		return new KeyPairInformation[0];
	}
	
	public KeyPairInformation getKeyByHexId(String pHexId) {
		return PgpKeyManager.findKeyByHexId(this.keyStore, pHexId);
	}

	public static KeyPairInformation findKeyByHexId(KeyStore pKeyStore, String pHexId) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				for (KeyPairInformation kpi : pKeyStore.getKeys()) {
					// Compares formatted strings, so pHexId must be in exactly the form
					// PgpHelper.formatKeyId produces.
					if (Objects.equals(PgpHelper.formatKeyId(kpi.getKeyID()), pHexId)) {
						return kpi;
					}
				}
			} catch (Exception ex) {			
			}
		}
		return null;
	}
	
	public KeyPairInformation getKeyByUserId(String pUserId) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				for (KeyPairInformation kpi : this.keyStore.getKeys()) {
					// Only the first user id of each key is compared; null when none matches.
					if (kpi.getUserIDs()[0].equals(pUserId)) {
						return kpi;
					}
				}
			} catch (Exception ex) {			
			}
		}
		return null;
	}

	public KeyPairInformation[] getPrivateKeysForUser(String pUserId) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				KeyPairInformation[] ret = new KeyPairInformation[0];
				// For a non-null user id getKeysByUserId yields at most one key, so the result has
				// zero or one element; a null id yields every key that holds a private part.
				for (KeyPairInformation kpi : this.getKeysByUserId(pUserId)) {
					try {
						// A failing check skips only that key instead of the whole result.
						if (this.keyStore.containsPrivateKey(kpi.getKeyID())) {
							ret = (KeyPairInformation[]) Utils.appendElement(ret, kpi);
						}
					} catch (Exception ex) {}
				}
				return ret;
			} catch (Exception ex) {			
			}
		}
		return new KeyPairInformation[0];
	}

	public KeyPairInformation getPrivateKeyById(String pKeyId) {
		long kid = PgpHelper.parseKeyId(pKeyId);
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				for (KeyPairInformation kpi : this.keyStore.getKeys()) {
					try {
						// A key is returned only when its id matches and the store holds its
						// private part; otherwise null.
						if ((kpi.getKeyID() == kid) && this.keyStore.containsPrivateKey(kpi.getKeyID())) return kpi;
					} catch (Exception ex) {}
				}
			} catch (Exception ex) {			
			}
		}
		return null;
	}	
	
	public boolean isEmpty() {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			return (this.keyStore.getKeyHexIds().length == 0);
		} else {
			// Without strong crypto the store is reported empty whatever it holds.
			return true;
		}
	}
	
	public byte[] encryptBytes(byte[] pBytes, String pUserId, String pVersionHeader) {
		byte[] ret = null;
		try (ByteArrayInputStream bin = new ByteArrayInputStream(pBytes); ByteArrayOutputStream bout = new ByteArrayOutputStream();) {
			// Binary output, no signer and an empty internal file name; any failure, including a
			// false result, yields null.
			if (this.encryptStreamFull(bin, bout, pUserId, false, null, null, "", pVersionHeader)) {
				bout.flush();
				ret = bout.toByteArray();
			}
		} catch (Exception ex) {}
		return ret;
	}
	
	public boolean encryptStream(InputStream pInput, OutputStream pOutput, String pUserId, boolean pAsciiArmor, String pInternalFileName, String pVersionHeader) {
		// Forwards with no signer, so the output is encrypted but not signed.
		return this.encryptStreamFull(pInput, pOutput, pUserId, pAsciiArmor, null, null, pInternalFileName, pVersionHeader);
	}
	
	public synchronized boolean encryptStreamFull(InputStream pInput, OutputStream pOutput, String pUserId, boolean pAsciiArmor, String pSignerId, String pSignerPassphrase, String pInternalFileName, String pVersionHeader) {
		boolean ret = false;
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			// the keystore's header is restored afterwards
			String prevHeader = this.keyStore.getAsciiVersionHeader();
			try {
				PGPLib pgp = new PGPLib();
				if (pVersionHeader != null) {
					pgp.setAsciiVersionHeader(pVersionHeader);
					this.keyStore.setAsciiVersionHeader(pVersionHeader);
				} else {
					// Without a per-call header, the keystore's current header is used.
					pgp.setAsciiVersionHeader(this.keyStore.getAsciiVersionHeader());
				}
				if (pSignerId != null) {
					if (pSignerPassphrase == null) {
						// With a signer but no passphrase, the passphrase is read from the
						// provider under the formatted key id of the signer's user id.
						long signerId = this.keyStore.getKeyIdForUserId(pSignerId);
						pSignerPassphrase = this.passphraseProvider.getSecret(PgpHelper.formatKeyId(signerId));
					}
					pgp.signAndEncryptStream(pInput, pInternalFileName, this.keyStore, pSignerId, pSignerPassphrase, pUserId, pOutput, pAsciiArmor, true);
				} else {
					pgp.encryptStream(pInput, pInternalFileName, this.keyStore, pUserId, pOutput, pAsciiArmor, true);
				}
				// Returning here still runs the finally block; ret stays false only when an
				// exception was logged.
				return true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			} finally {
				this.keyStore.setAsciiVersionHeader(prevHeader);
			}
		}
		return ret;		
	}
	
	public byte[] decryptBytes(byte[] pBytes, String pUserId, String pPassphrase) {
		byte[] ret = null;
		try (ByteArrayInputStream bin = new ByteArrayInputStream(pBytes); ByteArrayOutputStream bout = new ByteArrayOutputStream();) {
			// Mirrors encryptBytes: a null passphrase is looked up in the provider, and null is
			// returned on failure.
			if (this.decryptAndMaybeVerifyStream(bin, bout, pUserId, pPassphrase, false)) {
				bout.flush();
				ret = bout.toByteArray();
			}
		} catch (Exception ex) {}
		return ret;
	}
	
	public boolean decryptStream(InputStream pInput, OutputStream pOutput, String pUserId, String pPassphrase) {
		return this.decryptAndMaybeVerifyStream(pInput, pOutput, pUserId, pPassphrase, false);
	}
	
	public synchronized boolean decryptAndMaybeVerifyStream(InputStream pInput, OutputStream pOutput, String pUserId, String pPassphrase, boolean pVerify) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				PGPLib pgp = new PGPLib();
				if (pPassphrase == null) {
					// The passphrase for the decryption key is read from the provider under the
					// formatted key id that belongs to pUserId.
					long signerId = this.keyStore.getKeyIdForUserId(pUserId);
					pPassphrase = this.passphraseProvider.getSecret(PgpHelper.formatKeyId(signerId));
				}
				if (pVerify) {
					// With verification, the library's boolean result is returned as is.
					return pgp.decryptAndVerifyStream(pInput, this.keyStore, pPassphrase, pOutput);
				} else {
					pgp.decryptStream(pInput, this.keyStore, pPassphrase, pOutput);
					// Without verification, success simply means no exception was thrown.
					return true;
				}
			} catch (Exception ex) {
				CommonsCore.logException(ex);
				return false;
			} 
		}
		return false;		
	}
	
	public synchronized boolean detachedSignStream(InputStream pData, OutputStream pSignature, boolean pAsciiArmor, String pSignerId, String pVersionHeader) {
		boolean ret = false;
		
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			// the keystore's header is restored afterwards
			String prevHeader = this.keyStore.getAsciiVersionHeader();
			try {
				PGPLib pgp = new PGPLib();
				if (pVersionHeader != null) {
					pgp.setAsciiVersionHeader(pVersionHeader);
					this.keyStore.setAsciiVersionHeader(pVersionHeader);
				} else {
					pgp.setAsciiVersionHeader(this.keyStore.getAsciiVersionHeader());
				}
				long signerId = this.keyStore.getKeyIdForUserId(pSignerId);
				String passphrase = null;
				// The signing passphrase always comes from the provider; this method offers no
				// parameter for passing one.
				passphrase = this.passphraseProvider.getSecret(PgpHelper.formatKeyId(signerId));
				pgp.detachedSignStream(pData, this.keyStore, pSignerId, passphrase, pSignature, pAsciiArmor);
				return true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			} finally {
				this.keyStore.setAsciiVersionHeader(prevHeader);
			}
		}
		
		return ret;
	}	

	/** Verifies a detached signature against the public keys read from the given keyring stream. */
	public synchronized boolean verifyDetachedSignature(InputStream pData, InputStream pSignature, InputStream pKeyring) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				PGPLib pgp = new PGPLib();
				// Uses only the supplied keyring stream, not this manager's store, so keys that
				// were never imported can verify.
				return pgp.detachedVerifyStream(pData, pSignature, pKeyring);
			} catch (Exception ex) {
				CommonsCore.logException(ex);
				return false;
			} 
		}
		return false;		
	}

	@Override
	public void configureUnit(String pUnitName, Configuration pConfiguration) {
		// Unit name and configuration are remembered even without a provider, which
		// saveToConfiguration relies on.
		this.unitName = pUnitName;
		this.configuration = pConfiguration;
		if (this.passphraseProvider != null) {
			this.passphraseProvider.clearSecrets();
			// A missing count gives 0 and loads nothing; with unit "pgp" and count 2 it reads
			// "pgp:passphrases.1.key" and ".passphrase", then the same for index 2.
			int iCount = pConfiguration.getInt(pUnitName + ":" + PASSPHRASES_KEY + ".count", 0);
			for (int i = 1; i <= iCount; i++) {
				String name = (String)pConfiguration.getObject(pUnitName + ":" + PASSPHRASES_KEY + "." + i + ".key", String.class);
				String secret = (String)pConfiguration.getObject(pUnitName + ":" + PASSPHRASES_KEY + "." + i + ".passphrase", String.class);
				this.passphraseProvider.setDefaultSecret(name, secret);
			}
			// Fired only when a provider exists and strong crypto is available.
			if (PgpKeyManager.isStrongCryptoAvailable()) this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, this.keyStore, this.keyStore);
		}
	}
	
	@Override
	public void storeUnit(String pUnitName, Configuration pConfiguration) {
		// In file mode the keystore is written to disk before the passphrases are stored.
		if (!this.inMemory && PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				this.keyStore.save();
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		// Drops secrets whose name is not a current key id, so configuration keeps passphrases
		// only for existing keys.
		this.removeUnknownPassphrases();
		// Removes every old entry, ".count" included, so a shorter list leaves no stale indexes:
		// going from three names to one deletes indexes 1 to 3 and then writes count 1 and index
		// 1.
		pConfiguration.removeStartsWith(pUnitName + ":" + PASSPHRASES_KEY + ".");
		// Without a provider the entries are removed and nothing is written back.
		if (this.passphraseProvider != null) {
			int i = 1;
			String[] names = this.passphraseProvider.listNames();
			pConfiguration.setInt(pUnitName + ":" + PASSPHRASES_KEY + ".count", names.length);
			for (String name : names) {
				// Default secrets are what gets persisted, matching configureUnit, which loads
				// entries through setDefaultSecret.
				String secret = this.passphraseProvider.getDefaultSecret(name);
				pConfiguration.setObject(pUnitName + ":" + PASSPHRASES_KEY + "." + i + ".key", name);
				pConfiguration.setObject(pUnitName + ":" + PASSPHRASES_KEY + "." + i + ".passphrase", secret);
				i++;
			}
		}
	}
	
	public void saveToConfiguration() {
		// Does nothing until configureUnit has run.
		if ((this.unitName == null) || (this.configuration == null)) return;		
		this.storeUnit(this.unitName, this.configuration);
	}
	
	@Override
	public void unitRegistered(Workspace pWorkspace, String pUnitName) {}

	@Override
	public void unitUnregistered(Workspace pWorkspace, String pUnitName) {}

	public void removeUnknownPassphrases() {
		if (this.passphraseProvider == null) return;
		// Without strong crypto no names are removed.
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			Vector deadSecrets = new Vector(0);
			KeyPairInformation[] keys = this.keyStore.getKeys();		
			for (String secretName : this.passphraseProvider.listNames()) {
				boolean keyKnown = false;
				for (KeyPairInformation kpi : keys) {
					// Names are compared against formatted hex key ids, so a secret stored under a
					// user id, which promptPassphrase also reads, is removed here too.
					if (Objects.equals(PgpHelper.formatKeyId(kpi.getKeyID()), secretName)) {
						keyKnown = true;
						break;						
					}
				}
				if (!keyKnown) deadSecrets.addElement(secretName);
			}
			// Unknown names are collected first and removed in a second pass.
			for (String deadSecret : (Vector<String>)deadSecrets) {
				this.passphraseProvider.removeSecret(deadSecret);
			}
			deadSecrets.clear();
		}
	}
	
	/**
	 * Removes a set of keys from the keystore. 
	 * @param pKeyHexIds
	 * @return {@code true} if all keys have been successfully removed elsewise {@code false}.
	 */
	public boolean deleteKeys(String[] pKeyHexIds) {
		int keysDeleted = 0;
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			for (String hexId : pKeyHexIds) {
				try {
					// The secret is removed under the hexId string exactly as the caller passed
					// it.
					long longId = PgpHelper.parseKeyId(hexId);
					if (this.keyStore.containsKey(longId)) {
						this.keyStore.deleteKeyPair(longId);
						keysDeleted++;
						if (this.passphraseProvider != null) this.passphraseProvider.removeSecret(hexId);
					}
				} catch (Exception ex) {
					CommonsCore.logException(ex);
				}
			}
			// Fires one event for the whole batch, and only when at least one key was deleted.
			if (keysDeleted >= 1) this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, this.keyStore, this.keyStore);
		}
		// For ["A","B","C"] with B missing, keysDeleted is 2 and the result is false; an empty
		// array returns true even without strong crypto.
		return (keysDeleted == pKeyHexIds.length);
	}

	private PasswordDialog showSetPassphraseDialog(Component pParent, String pUserId) {
		Frame parentFrame = DialogUtils.getFrameParent(pParent);
		// Returns null without a parent frame, when the dialog is not confirmed, and on any error.
		if (parentFrame == null) return null;
		String eventIdentifier = "Commons_PGPSetPassphraseDialog";
		
		try {
			// Prompt for password...
			String title = CommonsCore.getText(this.getClass(), "PASSWORD_TITLE");
			PasswordDialog dlg = PasswordDialog.createSetPasswordDialog(parentFrame,
					CommonsCore.getDefaultTextWithArgs(this.getClass(), "PASSWORD_SUBTITLE", new String[]{"(%userid%)"}, new String[] {pUserId}),
					CommonsCore.getText(this.getClass(), "PASSWORD_HINT"));
			dlg.setTitle(title);
			dlg.setLabelNewPassword(CommonsCore.getText(this.getClass(), "PASSWORD_PASSPHRASE"));
			dlg.setIconImage(((ImageIcon)IconCache.getInstance().request(PGPKeyDialog.ICON_KEY.toString())).getImage());

			dlg.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_PASSWORD_DIALOG_PASSPHRASE"));
			
			// Only the new-passphrase field stays visible; login and confirm fields are hidden.
			dlg.hideLogin();
			dlg.hideConfirm();
			
			dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			
			CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)dlg);

			// Empty not allowed for new PGP keys...
			dlg.setEmptyAllowed(false);
			
			GuiUtils.addClearOnFocusListener((JTextComponent)dlg.getFieldNewPassword());

			// The dialog is published before it runs and the event is notified after it closes.
			CommonsCore.publishEvent(eventIdentifier, dlg);
			int option = dlg.execute();
			CommonsCore.notifyEvent(eventIdentifier);
			// the dialog was confirmed only if execute() returned 1
			if (option != 1) return null;
			return dlg;
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			return null;
		}
	}
	
	public KeyStore copyKeyStore() {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				File f = null;
				// In file mode the store is saved and its file copied into a temp file in
				// exportDir; in memory mode the copy starts as an empty in-memory store.
				if (!this.inMemory) {
					this.save();
					FileInputStream fis = new FileInputStream(this.keyStore.getKeystoreFileName());
					f = FileUtils.createTempFile(this.exportDir, fis, ".asc");
					try {
						fis.close();
					} catch (Exception ex) {}
				}
				// The copy reuses the source password and takes over its auto-save, backup and
				// header settings.
				KeyStore keyStoreCopy = new KeyStore(f != null ? f.getAbsolutePath() : "", this.keyStore.getKeystorePassword());
				keyStoreCopy.setAutoSave(this.keyStore.isAutoSave());
				keyStoreCopy.setBackupOnSave(this.keyStore.isBackupOnSave());
				keyStoreCopy.setFastElGamalGeneration(true);
				keyStoreCopy.setAsciiVersionHeader(this.keyStore.getAsciiVersionHeader());
				// Importing the keys fills the in-memory copy in both modes; a file-mode copy also
				// starts from the copied file.
				keyStoreCopy.importKeyStore(this.keyStore);
				return keyStoreCopy;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		return null;
	}
	
	public boolean restoreFromKeyStore(KeyStore pKeyStore) {
		// A null argument throws before the crypto check.
		if (pKeyStore == null) throw new NullPointerException();
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				if (!this.inMemory) {
					this.save();
					FileInputStream fis = new FileInputStream(pKeyStore.getKeystoreFileName());
					// In file mode the source file is copied over the current one only when their
					// contents differ.
					if (!FileUtils.contentEquals(this.keyStore.getKeystoreFileName(), fis)) {
						Files.copy(new File(pKeyStore.getKeystoreFileName()).toPath(), new File(this.keyStore.getKeystoreFileName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					try {
						fis.close();
					} catch (Exception ex) {}
				}
				KeyStore obsoleteKeystore = this.keyStore;
				// Reopens the store from its own file name, so in file mode the copied file
				// content becomes the new key set.
				this.keyStore = new KeyStore(this.keyStore.getKeystoreFileName(), this.keyStore.getKeystorePassword());
				this.keyStore.setAutoSave(pKeyStore.isAutoSave());
				this.keyStore.setBackupOnSave(pKeyStore.isBackupOnSave());
				this.keyStore.setFastElGamalGeneration(true);
				this.keyStore.setAsciiVersionHeader(pKeyStore.getAsciiVersionHeader());
				// In memory mode the reopened store is filled from pKeyStore; its settings are
				// taken from pKeyStore in both modes.
				if (this.inMemory) this.keyStore.importKeyStore(pKeyStore);
				// Passphrases of keys that are no longer present are dropped before listeners see
				// the new store.
				this.removeUnknownPassphrases();
				this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, obsoleteKeystore, this.keyStore);
				return true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		return false;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pPropertyChangeListener) {
		// No duplicate check; a listener added twice is called twice per event.
		this.listeners.addElement(pPropertyChangeListener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener pPropertyChangeListener) {
		this.listeners.remove(pPropertyChangeListener);
	}
	
	protected void firePropertyChange(String pPropertyName, Object pOldValue, Object pNewValue) {
		// Each listener gets its own event, and an exception from one listener is swallowed so the
		// rest are still called.
		for (PropertyChangeListener pcl : (Vector<PropertyChangeListener>)this.listeners) {
			try {
				pcl.propertyChange(new PropertyChangeEvent(this, pPropertyName, pOldValue, pNewValue));
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Generates a new PGP keypair in the current internal keystore.
	 * @param pNumBits number of private key bits in the keypair. 
	 * @param pUserId the keypair will belong to this user. 
	 * @param pPassphrase is used to protect the keypair. 
	 * @param pDescription allows to provide a description for the keypair.
	 * @param pCipherOrder preferred ciphers.
	 * @param pHashOrder preferred hashes.
	 * @param pCompressionOrder preferred compressions.
	 * @param pExpiresAt allows to manually set the expiration time.
	 *
	 * @return information about the generated keypair or {@code null} on failure.
	 */	
	public KeyPairInformation generateKeyPair(int pNumBits, String pUserId, String pPassphrase, String pDescription, String[] pCipherOrder, String[] pHashOrder, String[] pCompressionOrder, long pExpiresAt) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				// Fast ElGamal generation is set again before every key generation.
				this.keyStore.setFastElGamalGeneration(true);
				KeyPairInformation kpi = this.keyStore.generateKeyPair(pNumBits, pUserId, pPassphrase, pDescription, pCipherOrder, pHashOrder, pCompressionOrder, pExpiresAt);
				// A null result fires no event.
				if (kpi == null) return null;				
				this.firePropertyChange(PgpKeyManager.KEYSTORE_UNIT, this.keyStore, this.keyStore);
				return kpi;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
				return null;
			}
		}
		return null;
	}

	public boolean exportKeys(OutputStream pOutputStream, String[] pKeyHexIds, boolean pAscii, boolean pIncludePrivateKeys, boolean pIncludePublicKeys) {
		return PgpKeyManager.exportKeysTo(this.keyStore, pOutputStream, pKeyHexIds, pAscii, pIncludePrivateKeys, pIncludePublicKeys);
	}
	
	public static boolean exportKeysTo(KeyStore pKeyStore, OutputStream pOutputStream, String[] pKeyHexIds, boolean pAscii, boolean pIncludePrivateKeys, boolean pIncludePublicKeys) {
		if (PgpKeyManager.isStrongCryptoAvailable()) {
			try {
				// A null id list means every key in the store, collected as formatted hex ids.
				if (pKeyHexIds == null) {
					pKeyHexIds = new String[0];
					KeyPairInformation[] allKeys = PgpKeyManager.filterKeys(pKeyStore, null);
					for (KeyPairInformation kpi : allKeys) {
						pKeyHexIds = (String[]) Utils.appendElement(pKeyHexIds, PgpHelper.formatKeyId(kpi.getKeyID()));
					}
				}
				ByteArrayOutputStream privateKeys = new ByteArrayOutputStream();
				if (pIncludePrivateKeys) {
					for (String hexId : pKeyHexIds) {				
						KeyPairInformation kpi = PgpKeyManager.findKeyByHexId(pKeyStore, hexId);
						if (kpi != null && pKeyStore.containsPrivateKey(kpi.getKeyID())) {
							try {
								// A key that fails to export is logged and skipped, and the method
								// still returns true.
								pKeyStore.exportPrivateKey(privateKeys, kpi.getKeyID(), pAscii);
							} catch (Exception ex) {
								CommonsCore.logException(ex);
							}
						}
					}
					// An empty buffer becomes null so nothing is written for it.
					if (privateKeys.toByteArray().length == 0) {
						privateKeys = null;
					} else {
						privateKeys.flush();
						privateKeys.close();
					}
				}
				ByteArrayOutputStream publicKeys = new ByteArrayOutputStream();
				if (pIncludePublicKeys) {
					for (String hexId : pKeyHexIds) {
						KeyPairInformation kpi = PgpKeyManager.findKeyByHexId(pKeyStore, hexId);
						if (kpi != null && pKeyStore.containsPublicKey(kpi.getKeyID())) {
							try {
								pKeyStore.exportPublicKey(publicKeys, kpi.getKeyID(), pAscii);				
							} catch (Exception ex) {
								CommonsCore.logException(ex);
							} 
						}
					}
					if (publicKeys.toByteArray().length == 0) {
						publicKeys = null;
					} else {
						publicKeys.flush();
						publicKeys.close();
					}
				}
				// Private keys are written before public keys: for ["A","B"], where A has both
				// parts and B only a public one, the output is A private, A public, B public.
				if (privateKeys != null) pOutputStream.write(privateKeys.toByteArray());
				if (publicKeys != null) pOutputStream.write(publicKeys.toByteArray());
				// With both include flags false, or an empty id list, nothing is written and true
				// is returned.
				pOutputStream.flush();
				return true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
				return false;
			}
		}
		return false;
	}
	
	public byte[] exportKeysToBytes(String[] pKeyHexIds, boolean pAscii, boolean pIncludePrivateKeys, boolean pIncludePublicKeys) {
		return PgpKeyManager.exportKeysBytesFrom(this.keyStore, pKeyHexIds, pAscii, pIncludePrivateKeys, pIncludePublicKeys);
	}
	
	public static byte[] exportKeysBytesFrom(KeyStore pKeyStore, String[] pKeyHexIds, boolean pAscii, boolean pIncludePrivateKeys, boolean pIncludePublicKeys) {
		// An empty id array returns an empty array before the crypto check; null ids mean all
		// keys, and any failure gives null.
		if ((pKeyHexIds != null) && (pKeyHexIds.length == 0)) return new byte[0]; 
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			if (!PgpKeyManager.exportKeysTo(pKeyStore, bout, pKeyHexIds, pAscii, pIncludePrivateKeys, pIncludePublicKeys)) return null;
			bout.flush();
			bout.close();
			return bout.toByteArray();
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
		return null;
	}
	
	/**
	 * Checks whether the current Java installation allows AES keys longer than 128 bits
	 *   and logs a warning if it does not.
	 */
	public static boolean isStrongCryptoAvailable() {	
		boolean b = false;
		try {
			// Unlimited JCE policy reports Integer.MAX_VALUE here, while a restricted policy
			// reports 128.
			b = Cipher.getMaxAllowedKeyLength("AES") > 128;
		} catch (java.lang.Exception ex) {
			// ignored
		}
		// The warning is logged on every false result, and nearly every method calls this check,
		// so a restricted JVM logs once per operation.
		if (!b) {
			CommonsCore core = CommonsCore.getInstance();
			String warning = core.getMessages().getMessage("COMMONS-0025", core.getDefaultLocale(), true);
			core.getLogger().log(Level.WARNING, "[commons] " + warning);
		}
		return b;
	}

	/**
	 * Request/prompt a key passphrase. The passphrase provider is asked first by key id, 
	 * then by user id; if neither is known and a parent is given, the user is prompted.
	 * @param pKeyHexId Prompted for the account with this key.
	 * @param pParent The parent to center the prompt dialog to.
	 * @return The entered password or {@code null} if the user surrendered.
	 */
	public synchronized String promptPassphrase(String pKeyHexId, Component pParent) {
		KeyPairInformation foundAccount = null;
		try {
			// Only a key whose formatted id equals pKeyHexId is used; otherwise the result is
			// null.
			for (KeyPairInformation accountToProtect : this.getKeysByUserId(null)) {
				if (PgpHelper.formatKeyId(accountToProtect.getKeyID()).equals(pKeyHexId)) {
					foundAccount = accountToProtect;
					break;
				}
			}
		} catch (Exception ex) {
			return null;
		}
		if (foundAccount == null) return null;
		boolean rememberPassword = false;
		String password = null;
		// The loop body always returns or breaks on its first pass.
		while (true) {
			String effectivePassword = null;
			try {
				KeyPairInformation outerAccountToProtect = foundAccount;
				// Request password...
				effectivePassword = this.passphraseProvider.getSecret(pKeyHexId);
				// The first user id of the key is the fallback lookup name in the provider.
				if (effectivePassword == null) effectivePassword = this.passphraseProvider.getSecret(outerAccountToProtect.getUserIDs()[0]);
				// With no stored secret and no parent, the method ends with null.
				if ((effectivePassword == null) && (pParent != null)) {
					// Prompt for..
					PasswordDialog dlg = PgpHelper.showPassphraseDialog(pParent, foundAccount.getUserIDs()[0], rememberPassword);
					if (dlg == null) return null; // Canceled
					effectivePassword = dlg.getNewPassword();
					// The remember choice comes from the dialog's checkbox, which starts unchecked
					// because rememberPassword is still false here.
					rememberPassword = ((JCheckBox) dlg.getCustomComponent()).isSelected();
				}
				if (effectivePassword == null) {
					return null; // No password given
				}
				if (rememberPassword) {					
					// A remembered passphrase is stored under the key id of the first key whose
					// first user id matches.
					this.storePassphraseForUser(foundAccount.getUserIDs()[0], effectivePassword);
				}		
				password = effectivePassword;
				break;

			} catch (Exception x) {
				CommonsCore.logException(x);
				return null;
			}
		}
		return password;
	}
	
	public void removeBouncyCastleProvider() {
		// Removes the provider from the whole JVM; the next manager constructed registers it
		// again.
		if (Security.getProvider("BC") != null) Security.removeProvider("BC");
	}
	
	public static void unregisterBouncyCastle() {
		// Does the same as removeBouncyCastleProvider but needs no instance.
		if (Security.getProvider("BC") != null) Security.removeProvider("BC") ;
	}
	
	// rethrows any throwable without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable pThrown) throws T {
		// T is erased at runtime, so the original throwable is rethrown unwrapped; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(t)".
		throw (T) pThrown;
	}
	
}
