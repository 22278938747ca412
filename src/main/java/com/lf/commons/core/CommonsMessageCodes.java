/*
 * Declares the default English texts for the module's COMMONS message codes through a Translations
 * annotation on an otherwise empty constructor.
 */
package com.lf.commons.core;

import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

/**
 * Each entry maps a code to its text. Words between percent signs, such as %file% or %count%, are
 * placeholders; callers pass argument names and values with the code, as CommonsCore does for
 * COMMONS-0023 with the file name sql.conf.
 */
public class CommonsMessageCodes {
	/**
	 * Keys take the COMMONS- prefix and a four-digit number. The texts for 0002, 0003 and 0005
	 * match the ones checkResources writes directly into its SEVERE log lines together with those
	 * codes.
	 */
	@Translations(entries={ 
	@TranslationEntry(key ="COMMONS-0000",value ="Unknown message identifier" ),
	@TranslationEntry(key ="COMMONS-0001",value ="Module texts not available" ),
	@TranslationEntry(key ="COMMONS-0002",value ="Message codes not available" ),
	@TranslationEntry(key ="COMMONS-0003",value ="Build properties not available" ),
	@TranslationEntry(key ="COMMONS-0004",value ="Core resource path could not be found" ),
	@TranslationEntry(key ="COMMONS-0005",value ="Internationalization path could not be found" ),
	@TranslationEntry(key ="COMMONS-0006",value ="Owner frame or dialog could not be detected" ),
	@TranslationEntry(key ="COMMONS-0007",value ="License key is invalid (valid_from = %valid_from%, is %date%)" ),
	@TranslationEntry(key ="COMMONS-0008",value ="License key is invalid (valid_until = %valid_until%, is %date%)" ),
	@TranslationEntry(key ="COMMONS-0009",value ="License key is invalid (updates_until = %updates_until%, is %date%)" ),
	@TranslationEntry(key ="COMMONS-0010",value ="License key is invalid (updates_valid = %updates_valid%, is %version%)" ),
	@TranslationEntry(key ="COMMONS-0011",value ="Field could not be localized: %variable%" ),
	@TranslationEntry(key ="COMMONS-0012",value ="Successfully localized fields: %count% (%target%)" ),
	@TranslationEntry(key ="COMMONS-0013",value ="Field localization could not be retrieved: %variable%" ),
	@TranslationEntry(key ="COMMONS-0014",value ="Successfully retrieved localization fields: %count% (%target%)" ),
	@TranslationEntry(key ="COMMONS-0015",value ="Unknown argument %value% ignored" ),
	@TranslationEntry(key ="COMMONS-0016",value ="Illegal value %value% for option %option% ignored" ),
	@TranslationEntry(key ="COMMONS-0017",value ="Unknown option %option%=%value% ignored" ),
	@TranslationEntry(key ="COMMONS-0018",value ="Unknown option %option% ignored" ),
	@TranslationEntry(key ="COMMONS-0019",value ="Annotation localization could not be retrieved: %variable%" ),
	@TranslationEntry(key ="COMMONS-0020",value ="AWT event dispatching took %time% millisecond(s) for AWT event id=%id%" ),
	@TranslationEntry(key ="COMMONS-0021",value ="SQL statement could not be extracted: %id%" ),
	@TranslationEntry(key ="COMMONS-0022",value ="Successfully retrieved SQL statements: %count% (%target%)" ),
	@TranslationEntry(key ="COMMONS-0023",value ="SQL statements file %file% could not be loaded" ),
	@TranslationEntry(key ="COMMONS-0024",value ="Placeholder URL could not be determined" ),
	@TranslationEntry(key ="COMMONS-0025",value ="JRE allows for strong encryption only, please install unlimited strength jurisdiction policy files first" ),
	@TranslationEntry(key ="COMMONS-0026",value ="Form result set binding failed for field %field%" ),
	@TranslationEntry(key ="COMMONS-0027",value ="Successfully processed form field result set binding: %count% (%target%)" ),
	@TranslationEntry(key ="COMMONS-0028",value ="Internationalized release notes %file% could not be loaded" ),
	})
	public CommonsMessageCodes() {
	}
}
