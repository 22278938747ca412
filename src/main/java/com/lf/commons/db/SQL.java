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
     * @return array of <code>SQL.Statement</code> objects.
     */
    Statement[] value();

    /**
     * Annotates an SQL statement for the collection's owner class using string constants to allow
     * their injection as properties to SQLConfiguration class.
     */
    public @interface Statement {
        /**
         * Returns the SQL statement id, that must be unique inside its owner collection.
         * @return a string definining the statement id.
         */
        String id();

        /**
         * Returns the SQL statement value as a string constant.
         * @return a string defining the SQL statement value.
         */
        String value();

        /**
         * Returns the SQL statement method, <i>executeQuery</i> | <i>executeUpdate</i>, <i>execute</i>.
         * @return a string defining the SQL statement method, <i>executeQuery</i> by default.
         */
        String method() default "executeQuery";

        /**
         * Returns the <code>java.sql.ResultSet</code> concurrency of the statement value.
         * @return a string defining the SQL statement JDBC concurrency, <i>CONCUR_READ_ONLY</i> by default.
         */
        String concurrency() default "CONCUR_READ_ONLY";

        /**
         * Returns the <code>java.sql.ResultSet</code> type of the statement value.
         * @return a string defining the SQL statement JDBC result set type, <i>TYPE_SCROLL_SENSITIVE</i> by default.
         */
        String rstype() default "TYPE_SCROLL_SENSITIVE";

        /**
         * Returns the test property of the statement, telling whether it shall be tested for execution.
         * @return a boolean value defining the statement test property, <i>true</i> by default.
         */
        boolean test() default true;

        /**
         * Returns the database management system for which the statement is defined.
         * @return a string defining the SQL statement DBMS property, <i>ALL</i> by default.
         */
        String dbms() default "ALL";

        /**
         * Returns the prepare property of the the statement, that identifies a predefined prepared statement.
         * @return a boolean value defining the statement prepare property, <i>false</i> by default.
         */
        boolean prepare() default false;

        /**
         * Returns the pvalues property of the the statement, applicable for non static statements.
         * @return a string that contains the value of the SQL statement's pvalues property.
         */
        String pvalues() default "";

        /**
         * Returns the replace property of the the statement, applicable for non static statements.
         * @return a boolean value defining the statement replace property, <i>false</i> by default.
         */
        boolean replace() default false;

        /**
         * Returns the replace patterns associated with the replace property of the the statement, applicable
         * for non static statements.
         * @return the replace patterns (a single string may hold several, separated by commas).
         */
        String[] rpatterns() default {};

        /**
         * Returns the replace values associated with the replace property of the the statement, applicable
         * for non static statements.
         * @return the replace values (a single string may hold several, separated by commas).
         */
        String[] rvalues() default {};
    }

}
