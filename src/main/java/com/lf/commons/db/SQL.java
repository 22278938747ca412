package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because extractStatements reads this annotation by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * Annotates a class that contains SQL statements.
 */
public @interface SQL {
    /**
     * Returns an array of annotated SQL statements in an SQL collection
     * @return array of <code>SQL$Statement</code> objects.
     */
    SQL$Statement[] value();
}
