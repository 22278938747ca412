package com.lf.commons.i18n;

/**
 * A binding for a translation key and value.
 */
public @interface TranslationEntry
{
    /**
     * The key for this translation.
     *
     * @return The key.
     */
    String key();

    /**
     * The value for the key to register.
     *
     * @return The value for the key.
     */
    String value();
}
