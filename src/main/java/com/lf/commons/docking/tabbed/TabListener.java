package com.lf.commons.docking.tabbed;

/**
 * A listener that is registered for tabs, being notified upon changes.
 * 
 */
public interface TabListener {

	/**
	 * Called when a new tab has been added.
	 * 
	 * @param window
	 *            The window where the tab has been added.
	 * @param groupID
	 *            The group ID of the window instance.
	 * @param tab
	 *            The newly added tab.
	 */
	void tabAdded(final TabbedWindow window, final String groupID, final TabbedWindowTab tab);

	/**
	 * Called when the tab becomes removed.
	 * 
	 * @param tab
	 *            The tab which will be removed.
	 */
	void tabBecomesRemoved(final TabbedWindowTab tab);

	/**
	 * Called when a tab has been removed from the window.
	 * 
	 * @param window
	 *            The window where the tab has been removed from.
	 * @param groupID
	 *            The group ID of the window instance.
	 * @param tab
	 *            The removed tab.
	 */
	void tabRemoved(final TabbedWindow window, final String groupID, final TabbedWindowTab tab);

	/**
	 * Called when the tab becomes shown.
	 * 
	 * @param tab
	 *            The tab which has just been shown.
	 */
	void tabBecomesShown(final TabbedWindowTab tab);

	/**
	 * Called when the tab becomes hidden.
	 * 
	 * @param tab
	 *            The tab which has just been hidden.
	 */
	void tabBecomesHidden(final TabbedWindowTab tab);

	/**
	 * Called when the tab is showing.
	 * 
	 * @param tab
	 *            The tab which is showing.
	 */
	void tabIsShowing(final TabbedWindowTab tab);

	/**
	 * Called when the tab is hiding.
	 * 
	 * @param tab
	 *            The tab which is hiding.
	 */
	void tabIsHiding(final TabbedWindowTab tab);

}
