package com.lf.commons.db;

/*
 * This interface designates classes as SQL statement providers.
 */

public interface SQLProvider {

	/** returns an SQL statement */
	public String getSQLQuery();

}
