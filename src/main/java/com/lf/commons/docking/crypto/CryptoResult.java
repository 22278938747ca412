/*
 * Holds the outcome of turning one source file into a target file. The source file, the target
 * file and a format code are fixed when the object is built. Duration, status, comment and key
 * list are set afterwards through setters. Status values are checked against the five STATUS_
 * constants, and mapFromStatus turns them back into names for displayFields. Only the
 * three-argument constructor gives a usable instance at run time.
 */
package com.lf.commons.docking.crypto;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.io.File;

public class CryptoResult {


	/**
	 * Status codes run from 0 to 4. setStatus rejects any other int, and mapFromStatus returns
	 * null for one.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_ERROR = 3;
	public static final int STATUS_IGNORED = 4;

	
	private File sourceFile = null;
	private File targetFile = null;
	/**
	 * Stays -1 until setDuration is called, which marks a duration that was never set.
	 */
	private int duration = -1;
	private int status = STATUS_UNKNOWN;
	private String comment = null;
	private KeyPairInformation[] cryptKeys = null;
	/**
	 * Stays -1 only on a design-time instance, because the working constructor always stores 1, 2
	 * or 4.
	 */
	private int format = -1;


	/**
	 * Translated texts for the comment field, registered under these keys. No code in this class
	 * reads them.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "COMMENT_TARGET_EXISTS", value = "Target file exists (no overwrite)"),
			@TranslationEntry(key = "COMMENT_SOURCE_MISSING", value = "Source file does not exist"),
			@TranslationEntry(key = "COMMENT_SOURCE_UNREADABLE", value = "Source file cannot be read"),
			@TranslationEntry(key = "COMMENT_SOURCE_NO_FILE", value = "Source file is not a valid file"),
			@TranslationEntry(key = "COMMENT_OK", value = "OK"),
			@TranslationEntry(key = "COMMENT_OK_NO_VERIFY", value = "OK, no signatures found"),
			@TranslationEntry(key = "COMMENT_ENCRYPT_ERROR", value = "Encryption failed"),
			@TranslationEntry(key = "COMMENT_DECRYPT_ERROR", value = "Decryption failed"),
			@TranslationEntry(key = "COMMENT_VERIFY_ERROR", value = "Decrypted, but verification failed")
	})
	public CryptoResult() throws InstantiationException {
		// Outside a GUI builder's design mode this always throws. At design time every field keeps
		// its default, including a null source file.
		if(Beans.isDesignTime() == false) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	public CryptoResult(File sourceFile, File targetFile, int format) {
		super();
		// A null source is refused, but a null target is stored as given, so the getters and
		// equals can meet a null target.
		if(sourceFile == null) throw new NullPointerException();
		// accepted package formats
		if(format != 1
				&& format != 2
				&& format != 4) {
			throw new IllegalArgumentException("Parameter format is invalid");
		}
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
		this.format = format;
	}
	
	@Override
	public String toString() {
		// A null source only occurs on the design-time instance, and it then prints as empty text.
		return sourceFile == null ? "" : sourceFile.toString();
	}

	/**
	 * Compares files and comment with null-safe equality, keys with null-safe array comparison,
	 * and duration and status by value. Format is not compared. A null argument throws
	 * NullPointerException on the first field access.
	 */
	public boolean equals(CryptoResult cryptoResult) {
		if(Utils.nullSafeEquals(sourceFile, cryptoResult.sourceFile) == false) return false;
		if(Utils.nullSafeEquals(targetFile, cryptoResult.targetFile) == false) return false;
		if(duration != cryptoResult.duration) return false;
		if(status != cryptoResult.status) return false;
		if(Utils.nullSafeEquals(comment, cryptoResult.comment) == false) return false;
		if(Utils.nullSafeArrayEquals(cryptKeys, cryptoResult.cryptKeys) == false) return false;
		return true;
	}


	public File getSourceFile() {
		return sourceFile;
	}

	public File getTargetFile() {
		return targetFile;
	}

	public int getFormat() {
		return format;
	}

	public int getDuration() {
		return duration;
	}

	public int getStatus() {
		return status;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to its elements show up in this
	 * result.
	 */
	public KeyPairInformation[] getCryptKeys() {
		return cryptKeys;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * For example, setStatus(5) throws IllegalArgumentException and leaves the previous status in
	 * place.
	 */
	public void setStatus(int status) {
		if(status != STATUS_UNKNOWN
				&& status != STATUS_OK
				&& status != STATUS_WARNING
				&& status != STATUS_ERROR
				&& status != STATUS_IGNORED) {
			throw new IllegalArgumentException("Status is invalid");
		}
		this.status = status;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCryptKeys(KeyPairInformation[] cryptKeys) {
		this.cryptKeys = cryptKeys;
	}
	

	public void displayFields() {
		System.out.println("----------------------------------------");
		System.out.println("sourceFile=" + sourceFile);
		System.out.println("targetFile=" + targetFile);
		System.out.println("format=" + format);
		System.out.println("duration=" + duration);
		System.out.println("status=" + CryptoResult.mapFromStatus(status));
		System.out.println("comment=" + comment);
		
		// Key ids are joined with ", ". Null keys leave the builder empty, so the line then holds
		// only the label.
		DelimitedBuilder sb = new DelimitedBuilder(", ");
		if(cryptKeys != null) {
			for(KeyPairInformation info : cryptKeys) {
				sb.append(PgpHelper.formatKeyId(info.getKeyID()));
			}
		}
		System.out.println("cryptKeys=" + sb);
		System.out.println("----------------------------------------");
	}


	public static String mapFromStatus(int status) {
		switch (status) {
			case(CryptoResult.STATUS_UNKNOWN):	return("STATUS_UNKNOWN");
			case CryptoResult.STATUS_OK:		return("STATUS_OK");
			case CryptoResult.STATUS_WARNING:	return("STATUS_WARNING");
			case CryptoResult.STATUS_ERROR:		return("STATUS_ERROR");
			case CryptoResult.STATUS_IGNORED:	return("STATUS_IGNORED");
		}
		return null;	
	}


}
