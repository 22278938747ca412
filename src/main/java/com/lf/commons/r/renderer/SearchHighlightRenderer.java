package com.lf.commons.r.renderer;

import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.table.SearchHighlighter;
import com.lf.commons.table.SearchManager;
import com.lf.commons.util.StringUtils2;

import java.awt.Color;
import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that paints selection colors and, for unselected cells, a highlight when the
 * value matches either the attached search manager or the on-the-fly pattern.
 */
public class SearchHighlightRenderer extends DefaultTableCellRenderer implements PrintTextProvider, SearchHighlighter {

	/**
	 * The search manager instance used if there is one
	 */
	protected SearchManager manager = null;

	/**
	 * The color used in search result highlighting to colorize the highlight background
	 */
	protected Color highlightBackground = null;

	/**
	 * The color used in search result highlighting to colorize the highlight foreground
	 */
	protected Color highlightForeground = null;

	/**
	 * Search mode: 1 for contents search, 2 for regular expression search
	 */
	protected int searchMode = -1;

	/**
	 * If true, search mode is case sensitive
	 */
	protected boolean caseSensitive = false;

	/**
	 * in contents search mode, specifies whether result must contain whole search words or not
	 */
	protected boolean wholeWords = false;

	/**
	 * If true, highlight will be applied on the fly without relying on a search manager using pattern content
	 */
	protected boolean highlightOnTheFly = false;

	/**
	 * If highlighting is done on the fly, this field contains the search pattern
	 */
	protected String searchPattern = null;

	/**
	 * If searchPattern is not null, this field is initialized with search pattern words array
	 */
	protected String patternWords[] = null;

	/**
	 * Returns the renderer component. This implementation takes into account the current look and feel.
	 * It also supports selected rows and search results highlighting.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row,
			int column) {
		// Called first so the base renderer state is set; every property set below overrides what
		// it chose.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String s = value != null ? value.toString() : "";
		super.setText(s != null ? s : "");
		super.setToolTipText(s);
		// Two pixels of right padding only; subclasses replace this border after calling this
		// method.
		super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		if (isSelected) {
			// Custom look and feels expose selection colors under different UIManager keys than
			// the standard ones.
			if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
				super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
				super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				super.setForeground(UIManager.getColor("Table.selectionForeground"));
				super.setBackground(UIManager.getColor("Table.selectionBackground"));
			}
		} else {
			// no selection
			super.setForeground(UIManager.getColor("Table.foreground"));
			super.setBackground(UIManager.getColor("Table.background"));
			boolean isMatch = false;
			// A manager with matches takes precedence; on-the-fly highlighting is used only when
			// there is no manager or it has no matches.
			if (manager != null && manager.hasMatches()) {
				if (manager != null) {
					isMatch = manager.isMatch(value);
				}
			} else if (highlightOnTheFly) {
				// Dispatches to the subclass override, so the value is converted the way that
				// subclass displays it.
				isMatch = checkPatternMatch(value);
			}
			// if search result is a match, change look (special background)
			if (isMatch) {
				// A null highlight color leaves the default table color in place for that
				// property.
				if (highlightForeground != null) {
					super.setForeground(highlightForeground);
				}
				if (highlightBackground != null) {
					super.setBackground(highlightBackground);
				}
			}
		}
		return this;
	}

	@Override
	public void setManager(SearchManager manager) {
		this.manager = manager;
	}

	@Override
	public void setHighlightBackground(Color background) {
		this.highlightBackground = background;
	}

	@Override
	public void setHighlightForeground(Color foreground) {
		this.highlightForeground = foreground;
	}

	@Override
	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	@Override
	public void setWholeWords(boolean wholeWords) {
		this.wholeWords = wholeWords;
	}

	@Override
	public void setHighlightOnTheFly(boolean highlightOnTheFly) {
		this.highlightOnTheFly = highlightOnTheFly;
	}

	/**
	 * Sets the expected search pattern. For highlighting techniques relying on the search pattern alone (see checkPatternMatch)
	 * pattern must be set prior to any call to checkPatternMatch
	 * @param searchPattern The pattern. Pattern must not be null
	 */
	@Override
	public void setSearchPattern(String searchPattern) {
		this.searchPattern = searchPattern;
		// A null pattern throws here; patternWords keeps only the non-empty space-separated words,
		// e.g. "a  b" gives ["a", "b"].
		StringTokenizer st = new StringTokenizer(this.searchPattern, " ");
		patternWords = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			patternWords[i] = st.nextToken();
			i++;
		}
	}

	/**
	 * Checks whether the value matches the search pattern. Used for on the fly highlighting when no
	 * search manager is attached; works as long as the search pattern has been properly set.
	 * Subclasses may override it since the default implementation is very basic
	 */
	@Override
	public boolean checkPatternMatch(Object value) {
		// A null value never matches, even with an empty pattern.
		if (value == null) {
			return false;
		}
		// Any failure, such as a null pattern or an invalid regular expression, is treated as no
		// match.
		try {
			String s = value.toString();
			boolean isMatch = false;
			// 1: contents search
			if (searchMode == 1) {
				if (wholeWords) {
					// must at least contain one word
					for (String pw : patternWords) {
						if (caseSensitive) {
							if (StringUtils2.contains(s, pw)) {
								isMatch = true;
								break;
							}
						} else {
							if (StringUtils2.containsIgnoreCase(s, pw)) {
								isMatch = true;
								break;
							}
						}
					}
				} else {
					if (caseSensitive) {
						isMatch = StringUtils2.contains(s, searchPattern);
					} else {
						isMatch = StringUtils2.containsIgnoreCase(s, searchPattern);
					}
				}
			// 2: regular expression search
			} else if (searchMode == 2) {
				// The value matches only if the expression's first match consumes the whole text,
				// e.g. pattern "\d+" matches "123" but not "123a".
				s = s.replaceFirst(searchPattern, "");
				isMatch = s.length() == 0;
			}
			// Any other search mode, including the initial -1, never matches.
			return isMatch;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * @see com.lf.commons.table.PrintTextProvider#getPrintText(Object, int, int, Component)
	 */
	@Override
	public String getPrintText(Object value, int row, int column, Component sourceComponent) {
		String s = value != null ? value.toString() : "";
		return s != null ? s : "";
	}
}
