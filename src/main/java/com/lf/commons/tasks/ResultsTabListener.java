/*
 * Listens on a decryption results tab and, when that tab is removed, notifies the same event name
 * under which PgpDecryptorTask published the tab; the other tab callbacks do nothing.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

/**
 * Whenever a results tab is removed, notify the published results tab event
 *
 */
class ResultsTabListener implements TabListener
{
	final PgpDecryptorTask owner;

	ResultsTabListener(PgpDecryptorTask task)
	{
		owner = task;
	}

	public void tabAdded(TabbedWindow window, String key, TabbedWindowTab theTab) { }
	public void tabBecomesRemoved(TabbedWindowTab tab) { }
	/**
	 * The window, key and tab arguments are ignored, so removing any tab this listener is attached
	 * to sends the notification.
	 */
	public void tabRemoved(TabbedWindow window, String key, TabbedWindowTab theTab)
	{
		// notify event, that we are finished
		CommonsCore.notifyEvent("Commons_PGPDecryptorResultsTab");
	}

	public void tabBecomesShown(TabbedWindowTab tab) { }
	public void tabBecomesHidden(TabbedWindowTab tab) { }
	public void tabIsShowing(TabbedWindowTab tab) { }
	public void tabIsHiding(TabbedWindowTab tab) { }
}
