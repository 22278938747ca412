package com.lf.commons.table;

import java.awt.Color;

/**
 * Interface for defining search and highlight patterns of text items of a
 * <code>JTable</code>. The search settings are kept in one place and shared
 * between all rendering items.
 */
public interface SearchHighlighter {

	/**
	 * Set manager for current table to allow callback capabilities.
	 * 
	 * @param manager
	 *            the search manager instance
	 */
	void setManager(SearchManager manager);

	/**
	 * Set background color for highlighting searched item.
	 * 
	 * @param background
	 *            the highlight background
	 */
	void setHighlightBackground(Color background);

	/**
	 * Set foreground color for highlighting searched item.
	 * 
	 * @param foreground
	 *            the highlight foreground
	 */
	void setHighlightForeground(Color foreground);

	/**
	 * Sets mode of search mechanism.
	 * 
	 * @param mode
	 *            the search mode
	 */
	void setSearchMode(int mode);

	/**
	 * Defines, whether search shall distinguish between upper and lower case characters.
	 * 
	 * @param caseSensitive
	 *            <code>true</code> for case sensitive search, <code>false</code> for
	 *            case-insensitive search
	 */
	void setCaseSensitive(boolean caseSensitive);

	/**
	 * Defines, whether search shall search only for complete words or for arbitrary sub-string.
	 * 
	 * @param wholeWords
	 *            <code>true</code> for searching whole words, only, <code>false</code>
	 *            for sub-string search
	 */
	void setWholeWords(boolean wholeWords);

	/**
	 * Defines, whether search-while-typing shall be enabled for the highlighters this object is
	 * attached to.
	 * 
	 * @param highlightOnTheFly
	 *            <code>true</code> for using search-while-typing, <code>false</code>
	 *            for the feature deactivated
	 */
	void setHighlightOnTheFly(boolean highlightOnTheFly);

	/**
	 * Set pattern to search for, might be partial search string.
	 * 
	 * @param pattern
	 *            the search pattern
	 */
	void setSearchPattern(String pattern);

	/**
	 * Check, if a given value matches the current search pattern.
	 * 
	 * @param value
	 *            the value to be check
	 * @return <code>true</code>, if value fits to highlight pattern
	 */
	boolean checkPatternMatch(Object value);
}
