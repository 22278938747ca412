package com.lf.commons.docking.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.Controllable;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.Icon;

/**
 * Abstract base class of the tabs of a {@link TabbedOptionsWindow}.
 */
public abstract class OptionsTab implements TabbedWindowTab, Controllable {

	/**
	 * {@inheritDoc}
	 * 
	 * @throws InstantiationException
	 *             Use another constructor here.
	 */
	public OptionsTab() throws InstantiationException {
		// The no-argument constructor exists only for bean design tools; at runtime it always
		// throws.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Creates a new tab. Stores the title, tooltip and icon in the instance
	 * but does not create any UI components.
	 * 
	 * @param title   The title of the tab.
	 * @param tooltip The tooltip of the tab.
	 * @param icon    The icon of the tab.
	 */
	public OptionsTab(final String title, final String tooltip, final Icon icon) {
		// No component is built here, so getComponent returns null until a subclass assigns comp.
		CommonsCore.registerObject(this, OptionsTab.class);
		this.tabTitle = title;
		this.tabTooltip = tooltip;
		this.icon = icon;
	}

	@Override
	public String getTitle() {
		return this.tabTitle;
	}

	@Override
	public String getToolTip() {
		return this.tabTooltip;
	}

	@Override
	public Icon getIcon() {
		return this.icon;
	}

	@Override
	public Component getComponent() {
		return this.comp;
	}

	@Override
	public boolean isCloseAllowed() {
		return this.closeAllowed;
	}

	@Override
	public void tabAdded(final TabbedWindow window, final String tabId) {
		// The window is recorded when the tab is added; until then getTabbedWindow returns null.
		this.tabbedWindow = window;
	}

	@Override
	public TabbedWindow getTabbedWindow() {
		return this.tabbedWindow;
	}

	@Override
	public Controllable getActionDelegate() {
		// Actions for the tab are handled by the tab itself.
		return this;
	}

	@Override
	public String[] getSupportedActions() {
		return this.supportedActions;
	}

	/**
	 * Clears the cached actions.
	 */
	@Override
	public void stopControl() {
		// Only the cached array is dropped; the enabled state of the commands is not reset.
		this.actions = null;
	}

	/**
	 * Gets the current configuration of the tab.
	 * 
	 * @return Configuration of the tab.
	 */
	public abstract Configuration getConfiguration();

	/**
	 * Sets the ID of the help page for the option window.
	 * 
	 * @param helpID The help ID.
	 */
	public void setHelpID(final String helpID) {
		this.helpID = helpID;
	}

	/**
	 * The window this tab belongs to or <code>null</code> if it does not belong to
	 * a windows.
	 */
	protected TabbedWindow tabbedWindow = null;

	/**
	 * If <code>true</code> the tab can be closed, otherwise it must be
	 * <code>false</code>.
	 */
	protected boolean closeAllowed = false;

	/**
	 * The title of the tab.
	 */
	protected String tabTitle = null;

	/**
	 * The tooltip of the tab.
	 */
	protected String tabTooltip = null;

	/**
	 * The content component of the tab.
	 */
	protected Component comp = null;

	/**
	 * The icon of the tab.
	 */
	protected Icon icon = null;

	/**
	 * The actions supported by the tab.
	 */
	protected String[] supportedActions = null;

	/**
	 * Actions as set via {@link #startControl(ActionCommand[])}.
	 */
	protected ActionCommand[] actions = null;

	/**
	 * Online help ID (optional).
	 */
	protected String helpID = null;

}
