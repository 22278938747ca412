package com.lf.commons.core.i18n.eng_US;

import com.lf.commons.i18n.spi.CommonsLocalization;

/**
 * The eng_US localization of the commons core; marks the folder of its texts and message pages.
 */
public class CommonsLocalization_eng_US implements CommonsLocalization {

	/**
	 * The name given here is the folder holding the eng_US texts and message pages.
	 */
	@Override
	public String getLocaleName() {
		return "eng_US";
	}
}
