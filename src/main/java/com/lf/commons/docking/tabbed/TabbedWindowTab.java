package com.lf.commons.docking.tabbed;

import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;

import java.awt.Component;

import javax.swing.Icon;

/**
 * This interface is used to represent a tab in the tabbed dockable view mode.
 * 
 */
public interface TabbedWindowTab {

	/**
	 * Indicates the title of the tab.
	 * 
	 * @return The shown title.
	 */
	public String getTitle();

	/**
	 * Indicates the tooltip of the tab.
	 * 
	 * @return The tooltip of the shown tab.
	 */
	public String getToolTip();

	/**
	 * Indicates the icon of the tab.
	 * 
	 * @return The displayed icon of the tab.
	 */
	public Icon getIcon();

	/**
	 * Provides the component that visualizes the tab in the tabbed pane.
	 * 
	 * @return The component which will be put inside the window.
	 */
	public Component getComponent();

	/**
	 * Asks the tab for a message to be displayed to the user.
	 * 
	 * @return The message to be displayed in the tab.
	 */
	public ActionDescriptor getMessage();

	/**
	 * Indicates whether the tab can be closed.
	 * 
	 * @return true when the tab can be closed, false for a non-closeable tab.
	 */
	public boolean isCloseAllowed();

	/**
	 * Called when the tab has been added to a window.
	 * 
	 * @param window
	 *            The window where the tab has been added.
	 * @param groupID
	 *            The group ID of the window instance.
	 */
	public void tabAdded(final TabbedWindow window, final String groupID);

	/**
	 * Called when the tab becomes removed.
	 */
	public void tabBecomesRemoved();

	/**
	 * Called when the tab has been removed from a window.
	 * 
	 * @param window
	 *            The window where the tab has been removed from.
	 * @param groupID
	 *            The group ID of the window instance.
	 */
	public void tabRemoved(final TabbedWindow window, final String groupID);

	/**
	 * Called when the tab becomes shown.
	 */
	public void tabBecomesShown();

	/**
	 * Called when the tab becomes hidden.
	 */
	public void tabBecomesHidden();

	/**
	 * Called when the tab is showing.
	 */
	public void tabIsShowing();

	/**
	 * Called when the tab is hiding.
	 */
	public void tabIsHiding();

	/**
	 * Returns the instance of the tabbed view mode that uses this tab.
	 * 
	 * @return The instance of the tabbed view mode.
	 */
	public TabbedWindow getTabbedWindow();

	/**
	 * Tells the tab to update/refresh its data.
	 */
	public void refresh();

	/**
	 * The action delegate to execute a set of menu actions for the tab.
	 * 
	 * @return The delegate to be used by the menu items corresponding to this tab.
	 */
	public Controllable getActionDelegate();

}
