/*
 * Callbacks for a docked window's lifecycle, registered per window through
 * DockingManager.addDockingWindowListener, as DockingUtils.addDestroyListener does.
 */
package com.lf.commons.docking;

public interface DockingWindowListener
{

	public void windowAdded(DockingManager dockingManager, int dockingLocation);

	public void windowRemoved(DockingManager dockingManager, int dockingLocation);

	public void windowClosed(int dockingLocation);

	public void windowBecomesShown(int dockingLocation);

	public void windowBecomesHidden(int dockingLocation);

	public void windowIsShowing(int dockingLocation);

	public void windowIsHiding(int dockingLocation);

	public void windowIsActive(int dockingLocation);

	public void windowIsInactive(int dockingLocation);

}
