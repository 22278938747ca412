/*
 * Persists a DockingManager's overall layout as a ConfigurableUnit: the window IDs on each of four
 * sides, the pressed sequence and the active window, each keyed as prefix, colon and a CONFIG_
 * name. storeUnit writes side numbers 1 to 4 under top, left, bottom and right, and configureUnit
 * hands them back to setPositions with the same numbers. On restore, sides and sequence come
 * first, then windows saved as floating and visible are switched into window mode, and the active
 * window is chosen last.
 */
package com.lf.commons.docking;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import java.beans.Beans;

public class WindowConfigurator implements ConfigurableUnit
{

	protected static final String CONFIG_TOP = "top";
	protected static final String CONFIG_LEFT = "left";
	protected static final String CONFIG_BOTTOM = "bottom";
	protected static final String CONFIG_RIGHT = "right";
	protected static final String CONFIG_SEQUENCE = "sequence";
	protected static final String CONFIG_ACTIVE = "active";
	
	/**
	 * Set only by the DockingManager constructor; every configure and store call goes through it.
	 */
	private DockingManager manager = null;
	
	/**
	 * Reserved for design-time bean tools; at run time it throws.
	 */
	public WindowConfigurator() throws InstantiationException
	{
		super();
		if (Beans.isDesignTime() == false)
			throw new InstantiationException("Do not use this constructor!");	
	}
	
	public WindowConfigurator(DockingManager manager)
	{
		super();
		this.manager = manager;
	}
	
	@Override
	public void configureUnit(String prefix, Configuration config)
	{		
		// configure positions			
		try
		{				
			// Each entry is read only when present and in its own try block, so a missing or
			// malformed side keeps the manager's current layout for it and later entries still
			// run.
			String item = prefix + ":" + CONFIG_TOP;
			if (config.contains(item))
			{
				String array[] = (String[]) config.getObject(item, String[].class);
				manager.setPositions(array, 1);
			}
		}
		catch(Exception e)
		{
		}
		
		try
		{				
			String item = prefix + ":" + CONFIG_LEFT;
			if (config.contains(item))
			{
				String array[] = (String[]) config.getObject(item, String[].class);
				manager.setPositions(array, 2);
			}
		}
		catch(Exception e)
		{
		}

		try
		{				
			String item = prefix + ":" + CONFIG_BOTTOM;
			if (config.contains(item))
			{
				String array[] = (String[]) config.getObject(item, String[].class);
				manager.setPositions(array, 3);
			}
		}
		catch(Exception e)
		{
		}
		
		try
		{				
			String item = prefix + ":" + CONFIG_RIGHT;
			if (config.contains(item))
			{
				String array[] = (String[]) config.getObject(item, String[].class);
				manager.setPositions(array, 4);
			}
		}
		catch(Exception e)
		{
		}

		// pressed sequence
		try
		{				
			String item = prefix + ":" + CONFIG_SEQUENCE;
			if (config.contains(item))
			{
				String array[] = (String[]) config.getObject(item, String[].class);
				manager.setPressedSequence(array);
			}
		}
		catch(Exception e)
		{
		}
		

		// safety pass and activation of the window mode if necessary
		for (DockingWindow window: manager.getAllWindows())
		{
			// Both flags are required: a window saved in window mode but hidden is not passed to
			// enableWindowMode.
			if ((window.isWindowMode() == true) && (window.isWindowVisible() == true))
				manager.controller.enableWindowMode(window);
		}
		
		// set current window
		try
		{
			String item = prefix + ":" + CONFIG_ACTIVE;
			if (config.contains(item))
			{
				String ID = (String) config.getObject(item, String.class);
				manager.setActiveWindow(ID);
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public void storeUnit(String prefix, Configuration config)
	{
		
		// Each side is reduced to its window IDs in the order getAllWindows returns them; an empty
		// side is stored as an empty array.
		DockingWindow wins[] = manager.getAllWindows(1);
		String array[] = new String[wins.length];
		for (int c=0; c < wins.length; c++)
			array[c] = wins[c].getID();
		config.setObject(prefix + ":" + CONFIG_TOP, array);
	
		wins = manager.getAllWindows(2);
		array = new String[wins.length];
		for (int c=0; c < wins.length; c++)
			array[c] = wins[c].getID();
		config.setObject(prefix + ":" + CONFIG_LEFT, array);

		wins = manager.getAllWindows(3);
		array = new String[wins.length];
		for (int c=0; c < wins.length; c++)
			array[c] = wins[c].getID();
		config.setObject(prefix + ":" + CONFIG_BOTTOM, array);
		
		wins = manager.getAllWindows(4);
		array = new String[wins.length];
		for (int c=0; c < wins.length; c++)
			array[c] = wins[c].getID();
		config.setObject(prefix + ":" + CONFIG_RIGHT, array);
		
		array = manager.getPressedSequence();
		config.setObject(prefix + ":" + CONFIG_SEQUENCE, array);
		
		// store active window
		DockingWindow active = manager.getActiveWindow();
		// With no active window the entry is set to null.
		config.setObject(prefix + ":" + CONFIG_ACTIVE, 
				(active != null) ? active.getID() : null);
	}

	@Override
	public void unitRegistered(Workspace manager, String id)
	{
	}

	@Override
	public void unitUnregistered(Workspace manager, String id)
	{
	}
}
