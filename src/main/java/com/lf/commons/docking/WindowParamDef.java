/*
 * Plain holder of the settings for one docking window, used through its public fields; numbers
 * start at -1, flags at false and references at null.
 */
package com.lf.commons.docking;

import com.lf.commons.ui.ActionCommand;
import com.lf.commons.util.FieldAccessor;

import java.net.URL;

/**
 * Bean holding parameters of a docking window.
 * 
 */
public class WindowParamDef
{
	public String title = null;
	public String tooltip = null;
	public URL icon = null;

	public int width = -1;
	public int height = -1;
	public int mode = -1;
	public boolean automatic = false;
	public boolean growing = false;
	public boolean buttonVisible = false;
	public boolean buttonPressed = false;

	public boolean windowMode = false;
	public boolean windowVisible = false;
	public int windowLocationX = -1;
	public int windowLocationY = -1;
	public int windowWidth = -1;
	public int windowHeight = -1;
	public int windowState = -1;

	public DockingManager dockingManager = null;
	public String[] supportedActions = null;
	public ActionCommand[] actions = null;
	public String windowID = null;
	
	@Override
	public String toString()
	{
		return (title == null) ? "" : title;
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is WindowParamDef; the comparison itself is left to FieldAccessor.equalFields.
	 */
	public boolean equals(WindowParamDef arg)
	{
		return FieldAccessor.equalFields(this, arg);
	}
}
