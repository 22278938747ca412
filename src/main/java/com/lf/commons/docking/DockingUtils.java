/*
 * Static helpers for docked windows: finding the DockingManager that owns a component, saving and
 * restoring a DockingWindow's docked and floating-frame settings in a Configuration, debug output,
 * firing a toggle button's actions at once, and removing a window from its manager after it
 * closes. Each stored entry is keyed as the caller's prefix, a colon and one of the CONFIG_ names.
 * So store and configure must be given the same prefix to round-trip; with prefix "editor" the
 * width lands under "editor:width".
 */
package com.lf.commons.docking;

import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.StringUtils2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class DockingUtils
{

	/**
	 * Keys for the docked layout; CONFIG_LOCATION is written by store but read back only through
	 * getWindowLocation.
	 */
	protected static final String CONFIG_WIDTH = "width";
	protected static final String CONFIG_HEIGHT = "height";
	protected static final String CONFIG_MODE = "mode";
	protected static final String CONFIG_AUTOMATIC = "automatic";
	protected static final String CONFIG_BUTTON_VISIBLE = "buttonVisible";
	protected static final String CONFIG_LOCATION = "location";
	
	/**
	 * Keys for the same window while it floats in its own frame.
	 */
	protected static final String CONFIG_WINDOW_MODE = "windowmode";
	protected static final String CONFIG_WINDOW_WIDTH = "windowwidth";
	protected static final String CONFIG_WINDOW_HEIGHT = "windowheight";
	protected static final String CONFIG_WINDOW_LOCX = "windowlocx";
	protected static final String CONFIG_WINDOW_LOCY = "windowlocy";
	protected static final String CONFIG_WINDOW_STATE = "windowstate";
	protected static final String CONFIG_WINDOW_VISIBLE = "windowvisible";
	
	/**
	 * Only a design-time bean builder may construct this class; at run time the constructor
	 * throws, so the static methods are the only way to use it.
	 */
	@Translations
	(
		value =
		{
		}
	)
	public DockingUtils() throws InstantiationException
	{
		super();
		if (Beans.isDesignTime() == false)
			throw new InstantiationException("Do not use this constructor!");		
	}
	
	/**
	 * Resolves the manager in two passes over the parents DialogUtils.findParents reports: first a
	 * parent matched by DockingManager's class name, else the first parent implementing
	 * DockingWindow, whose own manager is returned. Null when neither pass matches.
	 */
	public static DockingManager findDockingManager(Component comp)
	{
		Container[] parents = DialogUtils.findParents(comp, DockingManager.class.getName());
		if (parents.length >= 1)
			return (DockingManager) parents[0];

		// else search for DockingWindow implementation
		parents = DialogUtils.findParents(comp, (String) null);
		for (Container iter : parents)
		{
			if (iter instanceof DockingWindow == false)
				continue;
			DockingWindow win = (DockingWindow) iter;
			return win.getDockingManager();
		}
		return null;
	}

	/**
	 * Configures given docking window.
	 */
	public static void configure(String prefix, Configuration config, DockingWindow window)
	{
		// Each entry has its own try block, so a missing or unparsable value leaves that property
		// as the window already had it and the later entries are still read.
		try
		{
			window.setPreferredWidth(config.getInt(prefix + ":" + CONFIG_WIDTH));
		}
		catch(Exception e)
		{
		}
		
		try
		{
			window.setPreferredHeight(config.getInt(prefix + ":" + CONFIG_HEIGHT));
		}
		catch(Exception e)
		{
		}
		
		try
		{
			int mode = config.getInt(prefix + ":" + CONFIG_MODE);			
			// mode 4 is not restored; such windows come back pinned
			boolean pinInstead = (mode == 4);			
			if (pinInstead == false)
				window.setMode(mode);
			else
				window.setMode(DockingManager.MODE_DOCKING_PINNED);
		}
		catch(Exception e)
		{
		}
		
		try
		{
			window.setAutomatic(config.getBoolean(prefix + ":" + CONFIG_AUTOMATIC));
		}
		catch(Exception e)
		{
		}
		
		try
		{
			window.setButtonVisible(config.getBoolean(prefix + ":" + CONFIG_BUTTON_VISIBLE));
		}
		catch(Exception e)
		{
		}

		// The floating-frame values are applied whatever the docked mode; they only set fields on
		// the DockingWindow and open or move no frame here.
		try
		{
			window.setWindowMode(config.getBoolean(prefix + ":" + CONFIG_WINDOW_MODE));
		}
		catch(Exception e)
		{
		}

		try
		{
			window.setWindowVisible(config.getBoolean(prefix + ":" + CONFIG_WINDOW_VISIBLE));
		}
		catch(Exception e)
		{
		}

		
		try
		{
			window.setWindowLocationX(config.getInt(prefix + ":" + CONFIG_WINDOW_LOCX));
		}
		catch(Exception e)
		{
		}


		try
		{
			window.setWindowLocationY(config.getInt(prefix + ":" + CONFIG_WINDOW_LOCY));
		}
		catch(Exception e)
		{
		}
		
		try
		{
			window.setWindowWidth(config.getInt(prefix + ":" + CONFIG_WINDOW_WIDTH));
		}
		catch(Exception e)
		{
		}
		try
		{
			window.setWindowHeight(config.getInt(prefix + ":" + CONFIG_WINDOW_HEIGHT));
		}
		catch(Exception e)
		{
		}
		
		try
		{
			window.setWindowState(config.getInt(prefix + ":" + CONFIG_WINDOW_STATE));
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Stores configuration for given docking window.
	 */
	public static void store(String prefix, Configuration config, DockingWindow window)
	{
		config.setInt(prefix + ":" + CONFIG_WIDTH, window.getPreferredWidth());
		config.setInt(prefix + ":" + CONFIG_HEIGHT, window.getPreferredHeight());
		config.setInt(prefix + ":" + CONFIG_MODE, window.getMode());
		config.setBoolean(prefix + ":" + CONFIG_AUTOMATIC, window.isAutomatic());
		config.setBoolean(prefix + ":" + CONFIG_BUTTON_VISIBLE, window.isButtonVisible());		
		config.setInt(prefix + ":" + CONFIG_LOCATION, window.getWindowLocation());
		config.setBoolean(prefix + ":" + CONFIG_WINDOW_MODE, window.isWindowMode());
		config.setBoolean(prefix + ":" + CONFIG_WINDOW_VISIBLE, window.isWindowVisible());
				
		// When floating in a host window, the geometry is first refreshed from the live host so
		// the saved numbers match where the frame is now. The window's own fields are overwritten
		// as a side effect.
		Window winHost = DialogUtils.getWindowParent(window.getComponent());
		
		if (window.isWindowMode() && (winHost != null))
		{
			window.setWindowLocationX(winHost.getLocation().x);
			window.setWindowLocationY(winHost.getLocation().y);
			// The size is taken from the hosted component, not from the host window.
			window.setWindowWidth(window.getComponent().getSize().width);
			window.setWindowHeight(window.getComponent().getSize().height);
			
			JFrame winHostFrame = (JFrame) DialogUtils.getWindowParent(window.getComponent());
			if (winHostFrame != null)
				window.setWindowState(winHostFrame.getState());
		}			
		// Written on every call; for a docked window or one without a host these are whatever
		// values the window last held.
		config.setInt(prefix + ":" + CONFIG_WINDOW_LOCX, window.getWindowLocationX());
		config.setInt(prefix + ":" + CONFIG_WINDOW_LOCY, window.getWindowLocationY());
		config.setInt(prefix + ":" + CONFIG_WINDOW_WIDTH, window.getWindowWidth());
		config.setInt(prefix + ":" + CONFIG_WINDOW_HEIGHT, window.getWindowHeight());
		config.setInt(prefix + ":" + CONFIG_WINDOW_STATE, window.getWindowState());
	}

	/**
	 * Returns location constant for a docking window. 
	 */
	public static int getWindowLocation(String prefix, Configuration config, int defaultValue)
	{
		// Accepts only the side numbers WindowConfigurator pairs with top (1), left (2), bottom
		// (3) and right (4). A stored 7, a missing entry or an unreadable one all yield
		// defaultValue.
		try
		{
			int location = config.getInt(prefix + ":" + CONFIG_LOCATION);
			if ((location == 1) ||
				(location == 3) ||
				(location == 2) || 
				(location == 4))
			{
				return location;
			}
		}
		catch(Exception e)
		{
		}
		return defaultValue;
	}

	/**
	 * For debugging purposes.
	 */
	public static String mapFromDockingMode(int mode)
	{
	
		// Any other mode maps to null, which debugPrint prints as is.
		if (mode == DockingManager.MODE_DOCKING_PINNED)
			return "PINNED";
		if (mode == DockingManager.MODE_DOCKING_UNPINNED)
			return "UNPINNED";
		if (mode == DockingManager.MODE_DOCKING_EXCLUSIVE)
			return "EXCLUSIVE";
		return null;
	}
	
	/**
	 * Debug print of the window properties.
	 */
	public static void debugPrint(DockingWindow window)
	{
		// Label and value pairs, laid out as a text table by StringUtils2.toTable and written to
		// standard output.
		Object rows[][] =
		{
			new Object[]
			{
				"window id:", window.getID()
			},
			new Object[]
			{
				"title:", window.getTitle()
			},
			new Object[]
			{
				"tooltip:", window.getToolTip()
			},
			new Object[]
			{
				"component:", window.getComponent().getClass()
			},
			new Object[]
			{
				"preferred width:", window.getPreferredWidth()
			},
			new Object[]
			{
				"preferred height:", window.getPreferredHeight()
			},
			new Object[]
			{
				"mode:", mapFromDockingMode(window.getMode())
			},
			new Object[]
			{
				"automatic:", window.isAutomatic()
			},
			new Object[]
			{
				"button visible:", window.isButtonVisible()
			},
			new Object[]
			{
				"button pressed:", window.isButtonPressed()
			},
			new Object[]
			{
				"location:", GuiUtils.getAlignmentName(window.getWindowLocation())
			}
		};

		System.out.print("\n" + StringUtils2.toTable(rows, 5, null));
	}

	/**
	 * Flips the selection, then calls each registered ActionListener directly on the calling
	 * thread with one event carrying the action command. Unlike AbstractButton.doClick, there is
	 * no timed press. The first listener that throws ends the loop, and its exception is
	 * discarded.
	 */
	public static void doClickImmediately(JToggleButton button)
	{
		try
		{
			button.setSelected(!button.isSelected());
			ActionListener listeners[] = button
				.getListeners(ActionListener.class);
			ActionEvent evt = new ActionEvent(button, 0, button.getActionCommand());
			for (ActionListener listener : listeners)
			{
				listener.actionPerformed(evt);
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Returns VFS session window in docking manager (if any). 
	 * Returns null if was not found.
	 */
	public static VFSSessionWindow getVFSSessionWindow(DockingManager dockMan)
	{
		if (dockMan == null)
			return null;
		
		// If several VFSSessionWindow instances are registered, only the first one findWindows
		// returns is used.
		DockingWindow wins[] = dockMan.findWindows(VFSSessionWindow.class);
		if (wins.length >= 1)
			return (VFSSessionWindow) wins[0];
		
		// not found
		return null;
	}
	
	/**
	 * After window is to be destroyed, remove it from docking manager.
	 */
	public static void addDestroyListener(DockingWindow window)
	{
		final DockingManager dockingManager = window.getDockingManager();

		DockingWindowAdapter listener = new DockingWindowAdapter()
		{
			@Override
			public void windowClosed(int dockingCommand)
			{
				// Removal waits on the event queue until the close notification now running has
				// finished. Inside the lambda, this is the anonymous adapter, so the listener
				// unregisters itself.
				SwingUtilities.invokeLater(() -> {
					dockingManager.removeWindow(window);
					dockingManager.removeDockingWindowListener(window, this);
				});
			}
		};

		dockingManager.addDockingWindowListener(window, listener);
	}


}
