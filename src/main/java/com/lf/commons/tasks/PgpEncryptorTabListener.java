package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

/**
 * Only tab removal is acted on. It fires the event key that run() used for the results tab, so
 * listeners can release state.
 */
class PgpEncryptorTabListener implements TabListener {

	/**
	 * The owning encryptor task.
	 */

	final PgpEncryptorTask owner;

	/**
	 * Creates a new tab listener for pgp encryptor tasks.
	 *
	 * @param owner PGP encryptor task.
	 */

	PgpEncryptorTabListener(PgpEncryptorTask owner) {

		this.owner = owner;
	}

	@Override
	public void tabAdded(TabbedWindow tw, String area, TabbedWindowTab tab) {
	}

	@Override
	public void tabBecomesRemoved(TabbedWindowTab tab) {
	}

	@Override
	public void tabRemoved(TabbedWindow tw, String area, TabbedWindowTab tab) {

		// Same key that run() publishes the tab under when it creates the tab.
		CommonsCore.notifyEvent("Commons_PGPEncryptorResultsTab");
	}

	@Override
	public void tabBecomesShown(TabbedWindowTab tab) {
	}

	@Override
	public void tabBecomesHidden(TabbedWindowTab tab) {
	}

	@Override
	public void tabIsShowing(TabbedWindowTab tab) {
	}

	@Override
	public void tabIsHiding(TabbedWindowTab tab) {
	}
}
