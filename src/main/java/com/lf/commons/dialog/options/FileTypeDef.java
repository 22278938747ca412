package com.lf.commons.dialog.options;

import com.lf.commons.io.FileNameFilter;
import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

/**
 * Describes one file type: name pattern, pattern kind, MIME type and flags for the open and edit
 * applications.
 */
public class FileTypeDef {

	public static final int APP_OPEN = 1;
	public static final int APP_EDIT = 2;

	/**
	 * MIME types produced by the image factory methods below.
	 */
	public static final String[] IMAGE_MIME_TYPES = new String[] {
		"image/bmp",
		"image/jpeg",
		"image/vnd.wap.wbmp",
		"image/png",
		"image/gif"
	};

	/**
	 * Unique ID for this file type
	 */
	public String id;
	/**
	 * File name pattern
	 */
	public String pattern;
	/**
	 * File name pattern type
	 */
	public int    type;
	/**
	 * Matching MIME type
	 */
	public String mime;
	/**
	 * Application mask
	 */
	public int    appmask;
	/**
	 * Open application flag of unit
	 */
	public boolean appopen;
	/**
	 * Edit application flag of unit
	 */
	public boolean appedit;

	/**
	 *  For internal use only!
	 */
	public FileTypeDef() throws InstantiationException {
		// Only bean tools at design time may build an empty instance; at run time every field must
		// come from the full constructor.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public FileTypeDef(
		String    id,        // unique ID, must not be null
		String    pattern,   // file name pattern, must not be null
		int       type,      // file name pattern type
		String    mime,      // matching MIME type
		int       appmask,   // application mask
		boolean   appopen,   // open application flag
		boolean   appedit    // edit application flag
	) {
		// Id and pattern are required because toString and the filter rely on them; mime may be
		// null.
		if (id == null || pattern == null)
			throw new NullPointerException();

		// The type must be one that FileNameFilter accepts, otherwise the definition could never
		// match a file.
		if (!FileNameFilter.isValidType(type))
			throw new IllegalArgumentException("Parameter type is invalid");

		this.id      = id;
		this.pattern = pattern;
		this.type    = type;
		this.mime    = mime;
		this.appmask = appmask;
		this.appopen = appopen;
		this.appedit = appedit;
	}

	public String toString() {
		return (id == null) ? "" : id;
	}

	/**
	 * This overloads equals rather than overriding it, so collections and Object comparisons still
	 * use identity. Fields are compared via FieldAccessor.
	 */
	public boolean equals(FileTypeDef f) {
		return FieldAccessor.equalFields(this, f);
	}

	/**
	 * Convenience method that creates an instance for ZIP archives.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createConfigZIPTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		// Factories pass pattern type 1 with space-separated extensions, such as "jpeg jpg", which
		// give two extensions for one type.
		return new FileTypeDef (
			id, "zip", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "application/zip", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for text armored PGP license files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createLicensePGPTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef(
			id, "pgp txt", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "text/plain", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for BMP files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createImageBMPTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "bmp", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "image/bmp", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for JPEG files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createImageJPEGTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "jpeg jpg", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "image/jpeg",
			appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for WBMP files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createImageWBMPTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "wbmp", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "image/vnd.wap.wbmp", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for PNG files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createImagePNGTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "png", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "image/png", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for GIF files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createImageGIFTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "gif", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "image/gif", appmask, appopen, appedit
		);
	}

	/**
	 * Convenience method that creates an instance for PGP keyring files.
	 *
	 * @param id       unique ID of this definition
	 * @param appmask  the application mask
	 * @param appopen  the flag for the open application
	 * @param appedit  the flag for the edit application
	 */
	public static FileTypeDef createPGPKeyringTypeDef(
		String id, int appmask, boolean appopen, boolean appedit
	) {
		return new FileTypeDef (
			id, "asc txt pgp gpg", FileNameFilter.TYPE_EXTENSION_IGNORE_CASE, "application/pgp-keys",
			appmask, appopen, appedit
		);
	}

}
