/*
 * Gives every DockingWindowListener method an empty body so that a subclass overrides only the
 * events it needs, as DockingUtils.addDestroyListener does with windowClosed.
 */
package com.lf.commons.docking;

/**
 * Adapter for the <code>DockingWindowListener</code>.
 *
 */
public class DockingWindowAdapter implements DockingWindowListener
{
	
	public void windowAdded(DockingManager dockingManager, int dockingLocation){};
	public void windowRemoved(DockingManager dockingManager, int dockingLocation){};
	public void windowClosed(int dockingLocation){};
	public void windowBecomesShown(int dockingLocation){};
	public void windowBecomesHidden(int dockingLocation){};
	public void windowIsShowing(int dockingLocation){};
	public void windowIsHiding(int dockingLocation){};
	public void windowIsActive(int dockingLocation){};
	public void windowIsInactive(int dockingLocation){};
	
	
}
