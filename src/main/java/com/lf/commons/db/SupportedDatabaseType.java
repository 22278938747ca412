package com.lf.commons.db;

/**
 * Supported database types with their display and Docker names.
 *
 */
public enum SupportedDatabaseType {

    /**
     * The Apache Derby embedded database.
     */
    APACHE_DERBY("Apache Derby", "derby"),

    /**
     * MariaDB open source relational database.
     */
    MARIADB("MariaDB", "mariadb"),

    /**
     * The Microsoft SQL Server database.
     */
    MS_SQL_SERVER("Microsoft SQL Server", "mssql"),

    /**
     * The MySQL open source relational database.
     */
    MYSQL("MySQL", "mysql"),

    /**
     * The Oracle database.
     */
    ORACLE("Oracle", "oracle"),

    /**
     * PostgreSQL open source object-relational database.
     */
    POSTGRESQL("PostgreSQL", "postgresql");

    /**
     * The name.
     */
    public final String name;

    /**
     * The docker name.
     */
    public final String dockername;

    /**
     * Both values are fixed per constant: name is the display label and dockername is the short
     * lowercase key, for example "mssql" for MS_SQL_SERVER.
     */
    private SupportedDatabaseType(final String name, final String dockername) {

        this.name = name;

        this.dockername = dockername;
    }

}
