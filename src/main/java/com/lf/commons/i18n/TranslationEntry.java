package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A binding for a translation key and value.
 * The value is given as <code>value</code>; <code>text</code>, <code>default_</code> and
 * <code>defaultText</code> are other names for it, read by {@link LocaleUtils#getEntryValue(TranslationEntry)}.
 */
@Retention(RetentionPolicy.RUNTIME)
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
    String value() default "";

    /** Other name for {@link #value()}. */
    String text() default "";

    /** Other name for {@link #value()}. */
    String default_() default "";

    /** Other name for {@link #value()}. */
    String defaultText() default "";
}
