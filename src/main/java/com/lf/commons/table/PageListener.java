package com.lf.commons.table;

/**
 * <p>
 * Mechanism that gets notified whenever a page event of the 
 * page navigator occurs.
 * </p>
 *
 */
public interface PageListener {

	/**
	 * Event fired when a page size is selected while all items were shown before
	 */
	int EVENT_PAGE_FIRST = 1;

	/**
	 * Event fired when all items are selected to be shown
	 */
	int EVENT_PAGE_PREVIOUS = 2;

	/**
	 * Event fired when the page size changes
	 */
	int EVENT_PAGE_NEXT = 3;

	/**
	 * Event fired when navigating to another page
	 */
	int EVENT_PAGE_LAST = 4;

	/**
	 * Handles page events of the page navigator.
	 */
	void onPageEvent(int eventType);
	
}
