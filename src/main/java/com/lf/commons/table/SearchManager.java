package com.lf.commons.table;

/**
 * <code>SearchManager</code> is the central instance for any search operation. This is one layer of abstraction, so that
 * it is not important, if the data is accessed via a JTable implementation or any other data source.
 */
public interface SearchManager {
	
	/**
	 * Checks a value for matching in searching mode.
	 * @param value the value to be checked
	 * @return <code>true</code> if there is a match
	 */
	boolean isMatch(Object value);
	
	/**
	 * Returns whether there are any matches or not.
	 * @return <code>true</code> if matches exist
	 */
	boolean hasMatches();
}
