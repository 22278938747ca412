package com.lf.commons.localization;

import com.lf.commons.i18n.LocaleId;

import org.apache.commons.vfs2.FileObject;

/**
 * An interface providing a {@link LocalizationManager} with the localization 
 * file objects for a specific locale.
 *
 */
public interface LocalizationProvider {
  	
	/**
	 * Returns the localization file object for the given locale or <code>null</code> if not present.
	 * 
	 * @param locale The locale
	 * @return The localization root folder
	 */
	public abstract FileObject getLocalization(LocaleId locale);
}
