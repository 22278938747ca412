package com.lf.commons.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Translation entries attached to a constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR})
public @interface Translations
{
    // Read at runtime from constructors, because of the retention and target declared above.
    // The entries are given as entries={...}, value={...} or in the bare form {...}; LocaleUtils.getEntries joins both.
    TranslationEntry[] entries() default {};

    TranslationEntry[] value() default {};
}
