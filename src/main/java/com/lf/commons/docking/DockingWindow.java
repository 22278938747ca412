/*
 * Contract for a window a DockingManager can hold: its identity and content, its size, mode and
 * button state while docked, and the position, size, state and visibility of the frame it can
 * float in. DockingUtils.configure and store persist most of these through the getters and
 * setters, but not the growing flag or the button's pressed state.
 */
package com.lf.commons.docking;

import com.lf.commons.ui.Controllable;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface DockingWindow
{

	public String getID();

	public String getTitle();

	public String getToolTip();

	public ImageIcon getIcon();

	public Component getComponent();

	public int getPreferredWidth();

	public void setPreferredWidth(int width);

	public int getPreferredHeight();

	public void setPreferredHeight(int height);

	public int getMode();

	public void setMode(int mode);

	public boolean isAutomatic();

	public void setAutomatic(boolean automatic);

	public boolean isGrowing();

	public void setGrowing(boolean growing);

	public boolean isButtonVisible();

	public void setButtonVisible(boolean buttonVisible);

	public boolean isButtonPressed();

	public void setButtonPressed(boolean buttonPressed);

	public boolean isWindowMode();

	public void setWindowMode(boolean windowMode);

	public int getWindowLocationX();

	public void setWindowLocationX(int windowLocationX);

	public int getWindowLocationY();

	public void setWindowLocationY(int windowLocationY);

	public int getWindowWidth();

	public void setWindowWidth(int windowWidth);

	public int getWindowHeight();

	public void setWindowHeight(int windowHeight);

	public int getWindowState();

	public void setWindowState(int windowState);

	public boolean isWindowVisible();

	public void setWindowVisible(boolean visible);

	/**
	 * These callbacks share names and parameters with DockingWindowListener's methods.
	 */
	public void windowAdded(DockingManager dockingManager, int dockingLocation);

	public void windowRemoved(DockingManager dockingManager, int dockingLocation);

	public void windowClosed(int dockingLocation);

	public void windowBecomesShown(int dockingLocation);

	public void windowBecomesHidden(int dockingLocation);

	public void windowIsShowing(int dockingLocation);

	public void windowIsHiding(int dockingLocation);

	public void windowIsActive(int dockingLocation);

	public void windowIsInactive(int dockingLocation);

	public DockingManager getDockingManager();
	
	public void refresh();
	
	public Controllable getActionDelegate();
	
	/**
	 * Side number that DockingUtils.store writes under "location"; getWindowLocation accepts only
	 * 1 to 4 when reading it back.
	 */
	public int getWindowLocation();

}
