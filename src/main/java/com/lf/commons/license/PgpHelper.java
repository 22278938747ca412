package com.lf.commons.license;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.PasswordDialog;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.swing.JCheckBox;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;

/**
 * Helpers of the PGP and AES code: key id and user id formats, algorithm preferences, digests, AES encryption and
 * the detection of the encryption format.
 */
public final class PgpHelper {

	/** detectFormat result: OpenPGP encrypted data */
	public static final int FORMAT_PGP = 1;
	/** detectFormat result: AES encrypted or an encoded archive */
	public static final int FORMAT_OTHER = 2;

	private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private PgpHelper() {
	}

	/** Formats a key id as 16 upper-case hex digits, the form key ids are shown and stored in. */
	public static String formatKeyId(long keyId) {
		// A negative id prints as its two's complement, e.g. -1 gives "FFFFFFFFFFFFFFFF".
		return String.format("%016X", keyId);
	}

	/** Parses a key id formatted by {@link #formatKeyId(long)}; a leading "0x" is allowed. */
	public static long parseKeyId(String keyId) {
		String hex = keyId.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
		// Unsigned parsing reads back all 16-digit ids, including those above Long.MAX_VALUE.
		return Long.parseUnsignedLong(hex, 16);
	}

	/** Builds a user id of the form "Name (Comment) &lt;mail&gt;", leaving out empty parts. */
	public static String formatUserId(String name, String comment, String mail) {
		StringBuilder sb = new StringBuilder(name == null ? "" : name.trim());
		// For example, ("Name", "", "a@b") gives "Name <a@b>", and (null, "C", null) gives "(C)".
		if (comment != null && !comment.trim().isEmpty()) sb.append(sb.length() > 0 ? " " : "").append('(').append(comment.trim()).append(')');
		if (mail != null && !mail.trim().isEmpty()) sb.append(sb.length() > 0 ? " " : "").append('<').append(mail.trim()).append('>');
		return sb.toString();
	}

	/** The name part of a user id, without comment and e-mail. */
	public static String getNameOnly(String userId) {
		if (userId == null) return "";
		int end = userId.length();
		int comment = userId.indexOf('(');
		int mail = userId.indexOf('<');
		// The name ends at whichever of '(' and '<' comes first.
		if (comment >= 0) end = Math.min(end, comment);
		if (mail >= 0) end = Math.min(end, mail);
		return userId.substring(0, end).trim();
	}

	/** The e-mail part of a user id (between angle brackets), or "" if it has none. */
	public static String getEmail(String userId) {
		if (userId == null) return "";
		int start = userId.indexOf('<');
		int end = userId.indexOf('>', start + 1);
		// When there is no '<', start is -1 and the search for '>' starts at 0, so the start >= 0
		// check is what rejects it.
		return (start >= 0 && end > start) ? userId.substring(start + 1, end).trim() : "";
	}

	/** The date some days after another; {@code null} for no date or no days (a key that never expires). */
	public static Date addDays(Date date, int days) {
		if (date == null || days <= 0) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding to the day of year rolls over into the next year; the default time zone applies.
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTime();
	}

	/** Preferred hash algorithms of new keys, strongest first. */
	public static String[] getHashAlgorithms() {
		return new String[] {"SHA512", "SHA384", "SHA256", "SHA224", "SHA1"};
	}

	/** Preferred compression algorithms of new keys. */
	public static String[] getCompressionAlgorithms() {
		return new String[] {"ZLIB", "ZIP", "BZIP2", "UNCOMPRESSED"};
	}

	/** Preferred ciphers of new keys, strongest first. */
	public static String[] getCipherAlgorithms() {
		return new String[] {"AES_256", "AES_192", "AES_128", "TWOFISH", "CAST5"};
	}

	/** The lower-case hex SHA-1 digest of the data. */
	public static String sha1Hex(byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Encrypts data with AES (CBC, a random IV in front of the cipher text).
	 * @param key 16, 24 or 32 bytes
	 * @param armored {@code true} for Base64 text in lines of 64 characters, {@code false} for binary output
	 */
	public static byte[] aesEncrypt(byte[] data, byte[] key, boolean armored) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV for each call makes equal data encrypt differently under one key.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		// The output is IV then cipher text. For example, 20 data bytes pad to 32, giving 48
		// bytes.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		// The MIME decoder in aesDecrypt skips the "\n" breaks.
		return armored ? Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encode(out) : out;
	}

	/**
	 * Decrypts data written by {@link #aesEncrypt(byte[], byte[], boolean)}.
	 * @throws GeneralSecurityException if the data is not AES encrypted with that key
	 */
	public static byte[] aesDecrypt(byte[] data, byte[] key, boolean armored) throws GeneralSecurityException {
		byte[] in;
		try {
			in = armored ? Base64.getMimeDecoder().decode(data) : data;
		} catch (IllegalArgumentException ex) {
			throw new GeneralSecurityException("The data is not Base64 encoded", ex);
		}
		// The minimum is 32 bytes: the IV plus at least one padded block.
		if (in.length < 2 * IV_LENGTH) throw new GeneralSecurityException("The data is too short to be AES encrypted");
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
		// A wrong key or damaged data usually fails here on the padding check.
		return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
	}

	/**
	 * Detects how data is encrypted.
	 * @return {@link #FORMAT_PGP} for OpenPGP encrypted data (armored or binary), {@link #FORMAT_OTHER} for other
	 *         data (AES encrypted or an encoded archive), 0 for no data
	 */
	public static int detectFormat(byte[] data) {
		if (data == null || data.length == 0) return 0;
		try {
			// The decoder stream handles both armored and binary input.
			BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(data)));
			// Packets before the encrypted data list are skipped. Input that is signed only, or
			// holds only keys, reaches the end without one.
			Object o = factory.nextObject();
			while (o != null && !(o instanceof PGPEncryptedDataList)) o = factory.nextObject();
			if (o != null) return FORMAT_PGP;
		} catch (Exception ex) {
			// not OpenPGP data
		}
		// Both a parse error and the end of the packets without encrypted data end up here.
		return FORMAT_OTHER;
	}

	/**
	 * Prompts for the passphrase of a private key.
	 * @param parent the component to center the dialog on
	 * @param userId the user id of the key, shown in the dialog
	 * @param remember the initial state of the "remember passphrase" check box (the dialog's custom component)
	 * @return the confirmed dialog, {@code null} if it was cancelled
	 */
	public static PasswordDialog showPassphraseDialog(Component parent, String userId, boolean remember) {
		// "(%userid%)" in the subtitle text is replaced by the user id.
		PasswordDialog dlg = PasswordDialog.createSetPasswordDialog(DialogUtils.getFrameParent(parent),
				CommonsCore.getDefaultTextWithArgs(PgpKeyManager.class, "PASSWORD_SUBTITLE", new String[] {"(%userid%)"}, new String[] {userId}),
				CommonsCore.getText(PgpKeyManager.class, "PASSWORD_HINT"));
		dlg.setTitle(CommonsCore.getText(PgpKeyManager.class, "PASSWORD_TITLE"));
		dlg.setLabelNewPassword(CommonsCore.getText(PgpKeyManager.class, "PASSWORD_PASSPHRASE"));
		// Login and confirmation are hidden, so the dialog asks for the passphrase once.
		dlg.hideLogin();
		dlg.hideConfirm();
		dlg.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		dlg.setCustomComponent(new JCheckBox(CommonsCore.getText(PgpKeyManager.class, "PASSWORD_REMEMBER"), remember));
		// The caller reads the "remember" choice from the check box of the returned dialog.
		return dlg.execute() == PasswordDialog.BUTTON_OK ? dlg : null;
	}
}
