package com.lf.commons.license;

import com.lf.commons.combo.ComboItem;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icons and key algorithms of the PGP dialogs and wizards.
 */
public final class PgpResources {

	/**
	 * The names below are relative to the resource folder that loadIcon prepends.
	 */
	public static final String KEY_ICON = "key1_16.png";
	public static final String LOCK_ICON = "lock_16.png";
	public static final String LOCK_OPEN_ICON = "lock_open_16.png";
	public static final String CHECK_ICON = "check2_16.png";
	public static final String CERTIFICATE_ICON = "certificate_16.png";
	public static final String PENCIL_ICON = "pencil_16.png";

	private PgpResources() {
	}

	/** Loads one of the icons above from the resource folder. */
	public static ImageIcon loadIcon(String name) {
		// The leading slash makes the path absolute, so it resolves from the class path root and
		// not from this class's package.
		URL url = PgpResources.class.getResource("/com/lf/commons/resource/" + name);
		// A missing file gives null rather than an exception.
		return url != null ? new ImageIcon(url) : null;
	}

	/** The key algorithms the key generation offers, as passed to the key store: "ELGAMAL" (DSA/ElGamal) and "RSA". */
	public static ComboItem[] getKeyAlgorithms() {
		return new ComboItem[] {new ComboItem("ELGAMAL", "DSA/ElGamal"), new ComboItem("RSA", "RSA")};
	}
}
