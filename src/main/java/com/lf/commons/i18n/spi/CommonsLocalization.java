package com.lf.commons.i18n.spi;

/**
 * Service interface of a localization: each locale ships a provider class
 * <code>CommonsLocalization_&lt;locale&gt;</code> in the folder that holds its texts
 * (e.g. <code>com/lf/commons/core/i18n/eng_US/</code>), registered in
 * <code>META-INF/services/com.lf.commons.i18n.spi.CommonsLocalization</code>.
 * {@link com.lf.commons.i18n.LocaleUtils} finds the available locales and their folders through it.
 */
public interface CommonsLocalization {

	/**
	 * @return the locale of this localization, e.g. "eng_US"
	 */
	String getLocaleName();
}
