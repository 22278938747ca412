/*
 * Routes user actions on a docking manager's side-bar toggle buttons, their context popup menu and
 * a view menu into changes of docking state, by reading and writing the manager's fields directly.
 * Each button maps to a docking window through the manager's button cache. Pressing or releasing a
 * button moves that button within its side's stack of buttons and within a global stack of window
 * IDs, then refreshes the bar. Exclusive mode moves one window's component into the manager's
 * center and disables the other buttons. Window mode moves a component into its own frame and
 * back. Around every visible change, the window and its registered listeners get a "becomes"
 * callback first and an "is" callback once the layout has changed.
 */
package com.lf.commons.docking;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.ui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Receives action, menu, popup and look-and-feel events for one docking manager. Every handler
 * reads or changes that manager's caches, stacks, panels and popup items.
 */
public class DockingManagerController implements LookAndFeelListener, ActionListener, MenuListener, PopupMenuListener
{
	/**
	 * The manager whose panels, stacks and caches every method works on; the one-argument
	 * constructor sets it, and handlers assume it is not null.
	 */
	protected DockingManager parent = null;
	
	/**
	 * The annotation gives the default text for the keys looked up later through
	 * CommonsCore.getText: the placeholder for an empty menu and the labels of the two submenu
	 * entries.
	 */
	@Translations
		(
			entries =
				{
					@TranslationEntry(key = "NOT_AVAILABLE", value = "<Not Available>"),
					@TranslationEntry(key = "SUBMENU_DOCK", value = "Show in Dock"),
					@TranslationEntry(key = "SUBMENU_WINDOW", value = "Show in Window"),
				}
		)
	public DockingManagerController() throws InstantiationException
	{
		// Outside a bean-design tool the no-argument form always throws, so a working controller
		// must come from the constructor that takes a manager.
		if (!Beans.isDesignTime()) 
		{
		    throw new InstantiationException("Do not use this constructor!");
		}		
	}
	
	/**
	 * Keeps the manager this controller works on; nothing is built here, and listeners are
	 * attached elsewhere.
	 */
	public DockingManagerController(DockingManager parent) 
	{
		this.parent = parent; 
	}
	
	/**
	 * Appends one menu entry for each button in the panel and returns the panel's component count,
	 * so a caller can tell whether the panel added anything. Each action command it creates is
	 * stored in cacheButtonsByActionCmd, which actionPerformed uses to find the button again.
	 */
	private int setupMenu(JMenu menu, JPanel panel)
	{
		JToggleButton button;
		DockingWindow window;
		JMenu menusubitem;
		String key;
		// The casts below need every child of the panel to be a JToggleButton that has an entry in
		// cacheWindowByButton.
		Component[] list = panel.getComponents();
		JMenuItem menuitem;
		
		for (Component b : list)
		{
			button = (JToggleButton)b;
			window = (DockingWindow)parent.cacheWindowByButton.get(button);
			Frame frameParent = DialogUtils.getFrameParent(window.getComponent()); 
			
			// A window whose bar button is visible, or that is open in its own frame, gets a
			// checked item; choosing it closes the window. Any other window gets a submenu
			// offering to show it in the dock or in a window.
			if (button.isVisible() || (window.isWindowMode() && (frameParent != null)))
			{
				menuitem = new JCheckBoxMenuItem();			
									
				menuitem.setText(window.getTitle());				
				menuitem.setIcon(window.getIcon());		
				((JCheckBoxMenuItem)menuitem).setSelected(true);
				menuitem.setEnabled(button.isEnabled());
				menuitem.addActionListener(this);
				// The key is the menu's item count before the item is added, separators included.
				// With two earlier entries and one separator the key is "3"; because the count
				// only grows, keys stay unique for this build of the menu.
				key = String.valueOf(menu.getItemCount());
				menuitem.setActionCommand(key);
				menu.add(menuitem);
				
				parent.cacheButtonsByActionCmd.put(key, button);
			}
			else {
				// The submenu is added before its keys are made, so both keys use the count that
				// already includes it. With three entries before it, the keys are "4_DOCK" and
				// "4_WINDOW"; the suffix keeps them apart from plain numeric keys.
				menusubitem = new JMenu();
				
				menusubitem.setText(window.getTitle());	
				menusubitem.setIcon(window.getIcon());	
				menu.add(menusubitem);
				
				menuitem = new JMenuItem();
				
				menuitem.setText(CommonsCore.getText(this.getClass(), "SUBMENU_DOCK"));
				menuitem.addActionListener(this);
				key = String.valueOf(menu.getItemCount()) + "_DOCK";
				menuitem.setActionCommand(key);		
				menusubitem.add(menuitem);
				
				parent.cacheButtonsByActionCmd.put(key, button);
				
				menuitem = new JMenuItem();
				
				menuitem.setText(CommonsCore.getText(this.getClass(), "SUBMENU_WINDOW"));
				menuitem.addActionListener(this);
				// Items are added to the submenu, not to the menu, so the count here is unchanged
				// and matches the number in the DOCK key.
				key = String.valueOf(menu.getItemCount()) + "_WINDOW";
				menuitem.setActionCommand(key);		
				menusubitem.add(menuitem);
				
				parent.cacheButtonsByActionCmd.put(key, button);	
			}
		}
		
		// This is the number of buttons, not of menu items, but each button adds exactly one
		// top-level entry, so the two numbers are equal.
		return list.length;
	}
	
	/**
	 * Swaps the positions of two buttons in the same bar panel by rebuilding the panel from
	 * scratch. Both buttons must share a parent panel that uses a GridBagLayout.
	 */
	protected void switchButtons(JToggleButton btnFrom, JToggleButton btnTo)
	{
		JPanel panel = (JPanel)btnFrom.getParent();	
		GridBagLayout layout = (GridBagLayout)panel.getLayout();
		
		Component[] list = panel.getComponents();
		Component btnTrade;
		GridBagConstraints constraints;
		
		// The children are copied into list before removal, so the loop can re-add them in their
		// old order with only the two buttons swapped.
		panel.removeAll();
		
		for (int i=0; i < list.length; i++)
		{
			if (list[i] == btnFrom) 
				btnTrade = btnTo; 
			else if (list[i] == btnTo)
				btnTrade = btnFrom;
			else
				btnTrade = list[i];
			
			constraints = new GridBagConstraints();
			
			// Top and bottom bars lay out in one row with a 2-pixel gap on the right; left and
			// right bars lay out in one column with a 2-pixel gap below. In each case the new slot
			// index is i.
			if (panel == parent.panelTop)
			{
				constraints.gridx = i;
				constraints.gridy = 0;
				constraints.insets = new Insets(0, 0, 0, 2);
			}
			else if (panel == parent.panelBottom)
			{
				constraints.gridx = i;
				constraints.gridy = 0;
				constraints.insets = new Insets(0, 0, 0, 2);
			}
			else if (panel == parent.panelLeft)
			{
				constraints.gridx = 0;
				constraints.gridy = i;
				constraints.insets = new Insets(0, 0, 2, 0);
			}
			else if (panel == parent.panelRight)
			{
				constraints.gridx = 0;
				constraints.gridy = i;
				constraints.insets = new Insets(0, 0, 2, 0);
			}
			
			layout.setConstraints(btnTrade, constraints);
			
			panel.add(btnTrade);
			
			// Toggling visibility makes Swing revalidate and repaint each re-added button, so the
			// panel shows the new order.
			btnTrade.setVisible(false);
			btnTrade.setVisible(true);
		}
	}
	
	/**
	 * Makes the given window the only one shown by placing its component in panelCenter, which
	 * replaces whatever sits in the manager's BorderLayout center. The previously active window is
	 * saved so that disableExclusiveMode can restore it.
	 */
	protected void enableExclusiveMode(DockingWindow window)
	{
		JToggleButton buttonTmp;
		DockingWindow windowTmp;
		Component comp = window.getComponent();
		
		// This must be saved before setActiveWindow is called further down, or the window that was
		// active before exclusive mode would be lost.
		parent.exclusiveModeActive = parent.activeWindow;
		
		// First pass: every other window whose button is pressed gets told it becomes hidden
		// before the layout changes. A second pass after the change tells the same windows that
		// they are hiding.
		for (Enumeration enumeration = parent.cacheWindowByButton.keys(); enumeration.hasMoreElements(); )
		{
			buttonTmp = (JToggleButton)enumeration.nextElement();
			windowTmp = (DockingWindow)parent.cacheWindowByButton.get(buttonTmp);
			
			if ((windowTmp != window) && buttonTmp.isSelected()) 
			{
				// Each callback runs in its own try block, so an exception from one window or
				// listener does not stop the others from being notified.
				try 
				{
					windowTmp.windowBecomesHidden(windowTmp.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
				
				Vector docklisteners = parent.getDockingWindowListeners(windowTmp);
				
				if (docklisteners != null)
				{
					for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
					{
						try 
						{
							docklistener.windowBecomesHidden(windowTmp.getWindowLocation());
						}
						catch (Exception e) 
						{
							// do nothing
						}
					}
				}
			}
		}
		
		try 
		{
			window.windowBecomesShown(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners = parent.getDockingWindowListeners(window);
		
		if (docklisteners != null)
		{
			for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
			{
				try 
				{
					docklistener.windowBecomesShown(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
		
		// Whatever is in the center slot, whether a docking view or an earlier panelCenter, is
		// removed first, because a BorderLayout slot holds only one component.
		Component compTmp = ((BorderLayout)parent.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		
		if (compTmp != null)
		{
			parent.remove(compTmp);
		}

		parent.panelCenter.add(BorderLayout.CENTER, comp);		

		parent.add(BorderLayout.CENTER, parent.panelCenter);
		
		// Toggling visibility forces panelCenter to revalidate and repaint with its new content.
		parent.panelCenter.setVisible(false);
		parent.panelCenter.setVisible(true);
		
		// All toggle buttons under the manager are collected, but only those in
		// cacheWindowByButton are disabled, so unrelated toggle buttons stay as they are.
		Vector list = new Vector(0);
		GuiUtils.collectComponents(parent, list, JToggleButton.class.getName());
		
		for (int i=0, j=list.size(); i < j; i++)
		{
			buttonTmp = (JToggleButton)list.elementAt(i);
			
			if (parent.cacheWindowByButton.containsKey(buttonTmp) && (parent.cacheWindowByButton.get(buttonTmp) != window)) 
			{
				buttonTmp.setEnabled(false);
			}
		}
		
		list.removeAllElements();
		
		// The flag is set before the window is activated, so the activation already sees that
		// exclusive mode is on.
		parent.exclusiveMode = true;	
		parent.setActiveWindow(window);
		
		for (Enumeration enumeration = parent.cacheWindowByButton.keys(); enumeration.hasMoreElements(); )
		{
			buttonTmp = (JToggleButton)enumeration.nextElement();
			windowTmp = (DockingWindow)parent.cacheWindowByButton.get(buttonTmp);
			
			if ((windowTmp != window) && buttonTmp.isSelected()) 
			{
				try 
				{
					windowTmp.windowIsHiding(windowTmp.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
				
				Vector docklisteners1 = parent.getDockingWindowListeners(windowTmp);
				
				if (docklisteners1 != null)
				{
					for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
					{
						try 
						{
							docklistener1.windowIsHiding(windowTmp.getWindowLocation());
						}
						catch (Exception e) 
						{
							// do nothing
						}
					}
				}
			}
		}
		
		try 
		{
			window.windowIsShowing(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}		
		
		 Vector docklisteners1 = parent.getDockingWindowListeners(window);
		
		if (docklisteners1 != null)
		{
			for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
			{
				try 
				{
					docklistener1.windowIsShowing(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}		
	}
	
	/**
	 * Reverses enableExclusiveMode. The window's component leaves the center, the docking view
	 * that was current is put back, every docking button is enabled again and the window that was
	 * active before exclusive mode is restored.
	 */
	protected void disableExclusiveMode(DockingWindow window)
	{
		JToggleButton buttonTmp;
		DockingWindow windowTmp;
		Component comp = window.getComponent();
		
		// Other pressed windows get the "becomes shown" callback here and the "is showing"
		// callback after the layout is restored. The exclusive window itself gets the hidden pair.
		for (Enumeration enumeration = parent.cacheWindowByButton.keys(); enumeration.hasMoreElements(); )
		{
			buttonTmp = (JToggleButton)enumeration.nextElement();
			windowTmp = (DockingWindow)parent.cacheWindowByButton.get(buttonTmp);
			
			if ((windowTmp != window) && buttonTmp.isSelected()) 
			{
				try 
				{
					windowTmp.windowBecomesShown(windowTmp.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
				
				Vector docklisteners = parent.getDockingWindowListeners(windowTmp);
				
				if (docklisteners != null)
				{
					for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
					{
						try 
						{
							docklistener.windowBecomesShown(windowTmp.getWindowLocation());
						}
						catch (Exception e) 
						{
							// do nothing
						}
					}
				}
			}
		}
		
		try 
		{
			window.windowBecomesHidden(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners = parent.getDockingWindowListeners(window);
		
		if (docklisteners != null)
		{
			for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
			{
				try 
				{
					docklistener.windowBecomesHidden(window.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
		
		// Removes panelCenter, which holds the exclusive component, from the center slot before
		// the docking view goes back in.
		Component compTmp = ((BorderLayout)parent.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		
		if (compTmp != null)
		{
			parent.remove(compTmp);
		}

		// Only the view the manager currently uses is put back; if dockingView is neither of the
		// two known views, the center stays empty.
		if (parent.dockingView == parent.dockingCenterView)
		{
			parent.add(BorderLayout.CENTER, parent.dockingCenterView);
			
			parent.dockingCenterView.setVisible(false);
			parent.dockingCenterView.setVisible(true);
		}
		else if (parent.dockingView == parent.dockingNonCenterView)
		{
			parent.add(BorderLayout.CENTER, parent.dockingNonCenterView);
			
			parent.dockingNonCenterView.setVisible(false);
			parent.dockingNonCenterView.setVisible(true);			
		}
		
		// Keeps the component's current preferred width and resets its height to the window's
		// stored preferred height, so a size gained in the center does not carry over into the
		// dock.
		comp.setPreferredSize(new Dimension(comp.getPreferredSize().width, window.getPreferredHeight()));
		
		Vector list = new Vector(0);
		GuiUtils.collectComponents(parent, list, JToggleButton.class.getName());
		
		for (int i=0, j=list.size(); i < j; i++)
		{
			buttonTmp = (JToggleButton)list.elementAt(i);
			
			// Unlike the disabling pass, this enables every cached button, including the one for
			// the window that just left exclusive mode.
			if (parent.cacheWindowByButton.containsKey(buttonTmp)) 
			{
				buttonTmp.setEnabled(true);
			}
		}
		
		list.removeAllElements();
		
		// exclusiveModeActive was saved by enableExclusiveMode; it is restored as the active
		// window and then cleared, so a later exclusive mode starts fresh.
		parent.exclusiveMode = false;
		parent.setActiveWindow(parent.exclusiveModeActive);
		parent.exclusiveModeActive = null;
		
		for (Enumeration enumeration = parent.cacheWindowByButton.keys(); enumeration.hasMoreElements(); )
		{
			buttonTmp = (JToggleButton)enumeration.nextElement();
			windowTmp = (DockingWindow)parent.cacheWindowByButton.get(buttonTmp);
			
			if ((windowTmp != window) && buttonTmp.isSelected()) 
			{
				try 
				{
					windowTmp.windowIsShowing(windowTmp.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
				
				Vector docklisteners1 = parent.getDockingWindowListeners(windowTmp);
				
				if (docklisteners1 != null)
				{
					for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
					{
						try 
						{
							docklistener1.windowIsShowing(windowTmp.getWindowLocation());
						}
						catch (Exception e) 
						{
							// do nothing
						}
					}
				}
			}
		}
		
		try 
		{
			window.windowIsHiding(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners2 = parent.getDockingWindowListeners(window);
		
		if (docklisteners2 != null)
		{
			for (DockingWindowListener docklistener2 : (Vector<DockingWindowListener>)docklisteners2)
			{
				try 
				{
					docklistener2.windowIsHiding(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
	}	
	
	/**
	 * Handles every action the controller is registered for, with the source type choosing the
	 * branch: a bar button press or release, a checkbox item from the popup or view menu, or a
	 * plain menu item. JCheckBoxMenuItem is tested before JMenuItem because it is a subclass and
	 * would otherwise fall into the plain-item branch.
	 */
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// The work is queued on the event thread, so it runs after the current event has finished.
		// By then the button's selected state already reflects the click.
		SwingUtilities.invokeLater
			(
					()-> 
					{		
						Object source = event.getSource();
						Stack stack = null;
						JToggleButton button;
						DockingWindow window;
						boolean pressed;
						JFrame frame;
						
						if (source instanceof JToggleButton)
						{
							button = (JToggleButton)source;
							window = (DockingWindow)parent.cacheWindowByButton.get(button);
							
							// Exclusive windows are switched through enable/disableExclusiveMode;
							// every other mode uses the per-side button stacks below.
							pressed = button.isSelected();
							
							// mode 3 is the exclusive mode
							if (window.getMode() == DockingManager.MODE_DOCKING_EXCLUSIVE)
							{
								if (pressed) 
								{
									enableExclusiveMode(window);
								}
								else 
								{
									disableExclusiveMode(window);
								}
							}
							else {
								// The button's parent panel picks the stack for that side; a
								// button in any other container is ignored.
								if (button.getParent() == parent.panelTop) 
								{
									stack = parent.stackTop;
								}
								else if (button.getParent() == parent.panelBottom) 
								{
									stack = parent.stackBottom;
								}
								else if (button.getParent() == parent.panelLeft) 
								{
									stack = parent.stackLeft;
								}
								else if (button.getParent() == parent.panelRight) 
								{
									stack = parent.stackRight;
								}
								else return;
								
								// The top of a side's stack is the window shown on that side.
								// Pressing a button hides the current top window and puts the
								// pressed button on top.
								if (pressed)
								{
									JToggleButton buttontmp = (stack.isEmpty()) ? null : (JToggleButton)stack.peek();
									DockingWindow windowtmp = (buttontmp != null) ? (DockingWindow)parent.cacheWindowByButton.get(buttontmp) : null;
									
									if (windowtmp != null) 
									{
										try 
										{
											windowtmp.windowBecomesHidden(windowtmp.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners = parent.getDockingWindowListeners(windowtmp);
										
										if (docklisteners != null)
										{
											for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
											{
												try 
												{
													docklistener.windowBecomesHidden(windowtmp.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
									}
									
									try 
									{
										window.windowBecomesShown(window.getWindowLocation());
									}
									catch (Exception e) 
									{
										// do nothing
									}
									
									Vector docklisteners = parent.getDockingWindowListeners(window);
									
									if (docklisteners != null)
									{
										for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
										{
											try 
											{
												docklistener.windowBecomesShown(window.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
										}
									}
									
									// Removing the button before pushing it keeps it in the stack
									// only once. If a stack holds [A, B] and A is pressed again,
									// it becomes [B, A]. The global stack does the same with
									// window IDs across all sides.
									stack.remove(button);
									stack.push(button);
									parent.stackGlobal.remove(window.getID());
									parent.stackGlobal.push(window.getID());	
									
									// updateBar is given the side's stack after it has been
									// changed, and the "is" callbacks fire only after this.
									parent.updateBar(stack);
									
									if (windowtmp != null) 
									{
										try 
										{
											windowtmp.windowIsHiding(windowtmp.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners1 = parent.getDockingWindowListeners(windowtmp);
										
										if (docklisteners1 != null)
										{
											for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
											{
												try 
												{
													docklistener1.windowIsHiding(windowtmp.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
									}
									
									try 
									{
										window.windowIsShowing(window.getWindowLocation());
									}
									catch (Exception e) 
									{
										// do nothing
									}
									
									Vector docklisteners1 = parent.getDockingWindowListeners(window);
									
									if (docklisteners1 != null)
									{
										for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
										{
											try 
											{
												docklistener1.windowIsShowing(window.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
										}
									}									
								}
								else {
									try 
									{
										window.windowBecomesHidden(window.getWindowLocation());
									}
									catch (Exception e) 
									{
										// do nothing
									}
									
									Vector docklisteners = parent.getDockingWindowListeners(window);
									
									if (docklisteners != null)
									{
										for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
										{
											try 
											{
												docklistener.windowBecomesHidden(window.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
										}
									}
									
									// A release pops the top of the side's stack, which is taken
									// to be the released button, and drops the window's ID from
									// the global stack. The next button down, if there is one,
									// becomes the shown window.
									stack.pop();
									parent.stackGlobal.remove(window.getID());
									
									JToggleButton buttontmp = (stack.isEmpty()) ? null : (JToggleButton)stack.peek();
									DockingWindow windowtmp = (buttontmp != null) ? (DockingWindow)parent.cacheWindowByButton.get(buttontmp) : null;
									
									if (windowtmp != null) 
									{
										try 
										{
											windowtmp.windowBecomesShown(windowtmp.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners1 = parent.getDockingWindowListeners(windowtmp);
										
										if (docklisteners1 != null)
										{
											for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
											{
												try 
												{
													docklistener1.windowBecomesShown(windowtmp.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
									}									
									
									parent.updateBar(stack);
									
									try 
									{
										window.windowIsHiding(window.getWindowLocation());
									}
									catch (Exception e) 
									{
										// do nothing
									}
									
									Vector docklisteners2 = parent.getDockingWindowListeners(window);
									
									if (docklisteners2 != null)
									{
										for (DockingWindowListener docklistener2 : (Vector<DockingWindowListener>)docklisteners2)
										{
											try 
											{
												docklistener2.windowIsHiding(window.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
										}
									}
									
									if (windowtmp != null) 
									{
										try 
										{
											windowtmp.windowIsShowing(windowtmp.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners3 = parent.getDockingWindowListeners(windowtmp);
										
										if (docklisteners3 != null)
										{
											for (DockingWindowListener docklistener3 : (Vector<DockingWindowListener>)docklisteners3)
											{
												try 
												{
													docklistener3.windowIsShowing(windowtmp.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
									}
								}
								
								// After a press the pressed window becomes active. After a release
								// the most recently pressed window still in the global stack
								// becomes active; if the stack is empty, the active window is left
								// as it is.
								if (pressed)
								{
									parent.setActiveWindow(window);
								}
								else if (parent.stackGlobal.isEmpty() == false)
								{
									parent.setActiveWindow((String)parent.stackGlobal.peek());
								}		
							}
							
							window.setButtonPressed(pressed);
						}	
						else if (source instanceof JCheckBoxMenuItem)
						{
							// Mode items act on the window whose button opened the popup.
							// getInvoker returns that button because the popup was shown from it.
							if (source == parent.popupItemPinned)
							{
								JPopupMenu popupmenu = GuiUtils.getPopupMenuOf((JCheckBoxMenuItem)source);
								button = (JToggleButton)popupmenu.getInvoker();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);
								
								// When a pressed exclusive window changes mode, the button is
								// clicked once before and once after the mode change, so its press
								// is released and repeated around the switch.
								if (button.isSelected() && (window.getMode() == DockingManager.MODE_DOCKING_EXCLUSIVE)) 
								{
									DockingUtils.doClickImmediately(button);
									window.setMode(DockingManager.MODE_DOCKING_PINNED);
									DockingUtils.doClickImmediately(button);
								}
								else {
									window.setMode(DockingManager.MODE_DOCKING_PINNED);
								}
							}
							else if (source == parent.popupItemUnpinned)
							{
								JPopupMenu popupmenu = GuiUtils.getPopupMenuOf((JCheckBoxMenuItem)source);
								button = (JToggleButton)popupmenu.getInvoker();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);					
								
								if (button.isSelected() && (window.getMode() == DockingManager.MODE_DOCKING_EXCLUSIVE)) 
								{
									DockingUtils.doClickImmediately(button);
									window.setMode(DockingManager.MODE_DOCKING_UNPINNED);
									DockingUtils.doClickImmediately(button);
								}
								else {
									window.setMode(DockingManager.MODE_DOCKING_UNPINNED);
								}
							}	
							else if (source == parent.popupItemExclusive)
							{
								JPopupMenu popupmenu = GuiUtils.getPopupMenuOf((JCheckBoxMenuItem)source);
								button = (JToggleButton)popupmenu.getInvoker();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);
								
								// The mode is set first; if the button is pressed, the window is
								// taken out of the docking view and switched to exclusive at once,
								// and if it is not pressed, exclusive mode starts on the next
								// press.
								window.setMode(DockingManager.MODE_DOCKING_EXCLUSIVE);
								
								if (button.isSelected()) 
								{
									if (window.getComponent().isVisible())
									{
										parent.dockingView.hideWindow(window);
									}
									
									enableExclusiveMode(window);
								}
							}
							else if (source == parent.popupItemWindow)
							{
								JPopupMenu popupmenu = GuiUtils.getPopupMenuOf((JCheckBoxMenuItem)source);
								button = (JToggleButton)popupmenu.getInvoker();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);	
								
								// Moves the window into its own frame, restores the frame if it
								// was minimized and brings it in front of other windows.
								frame = enableWindowMode(window);						
								frame.setState(Frame.NORMAL);
								frame.toFront();
							}
							else if  (source == parent.popupItemAutomatic)
							{
								JPopupMenu popupMenu = GuiUtils.getPopupMenuOf((JCheckBoxMenuItem)source);	
								button = (JToggleButton)popupMenu.getInvoker();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);
								
								window.setAutomatic(((JCheckBoxMenuItem)source).isSelected());
							}		
							else {
								// Any other checkbox item comes from setupMenu, so its action
								// command finds its button in cacheButtonsByActionCmd.
								JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)source;
								JToggleButton buttonTmp = (JToggleButton)parent.cacheButtonsByActionCmd.get(menuItem.getActionCommand());
								DockingWindow windowTmp = (DockingWindow)parent.cacheWindowByButton.get(buttonTmp);
								// Reduces to: not in window mode, or the close action is
								// CLOSE_FULL. A docked window always closes fully, while a framed
								// window does so only when the manager is set to CLOSE_FULL.
								boolean closeComp = (!windowTmp.isWindowMode() || (windowTmp.isWindowMode() && (parent.windowCloseAction == DockingUnit.CLOSE_FULL)));
								
								parent.closeWindow(windowTmp, closeComp);		
							}
						}
						else if (source instanceof JMenuItem)
						{
							JMenuItem item = (JMenuItem)source;
							JPopupMenu popupMenu = GuiUtils.getPopupMenuOf(item);
							
							// Items in the button popup find their button through the popup
							// invoker; items for which no popup is found are handled below as
							// submenu entries from setupMenu.
							if (popupMenu != null)
							{
								button = (JToggleButton)popupMenu.getInvoker();
								pressed = button.isSelected();
								window = (DockingWindow)parent.cacheWindowByButton.get(button);
								
								if (item == parent.popupItemClose)
								{
									parent.closeWindow(window, true);
								}
								else if (item == parent.popupItemHide)
								{
									// An exclusive window is hidden by clicking its button, which
									// leads to disableExclusiveMode. Other modes hide the window
									// here directly, with the same stack steps as a button
									// release.
									if (window.getMode() == DockingManager.MODE_DOCKING_EXCLUSIVE)
									{
										DockingUtils.doClickImmediately(button);
									}
									else {
										if (button.getParent() == parent.panelTop) 
										{
											stack = parent.stackTop;
										}
										else if (button.getParent() == parent.panelBottom) 
										{
											stack = parent.stackBottom;
										}
										else if (button.getParent() == parent.panelLeft) 
										{
											stack = parent.stackLeft;
										}
										else if (button.getParent() == parent.panelRight) 
										{
											stack = parent.stackRight;
										}
										else return;
										
										try 
										{
											window.windowBecomesHidden(window.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners = parent.getDockingWindowListeners(window);
										
										if (docklisteners != null)
										{
											for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
											{
												try 
												{
													docklistener.windowBecomesHidden(window.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
										
										// The top of the side's stack is popped, the same step a
										// button release takes.
										stack.pop();
										parent.stackGlobal.remove(window.getID());
										
										JToggleButton buttontmp = (stack.isEmpty()) ? null : (JToggleButton)stack.peek();
										DockingWindow windowtmp = (buttontmp != null) ? (DockingWindow)parent.cacheWindowByButton.get(buttontmp) : null;
										
										if (windowtmp != null) 
										{
											try 
											{
												windowtmp.windowBecomesShown(windowtmp.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
											
											Vector docklisteners1 = parent.getDockingWindowListeners(windowtmp);
											
											if (docklisteners1 != null)
											{
												for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
												{
													try 
													{
														docklistener1.windowBecomesShown(windowtmp.getWindowLocation());
													}
													catch (Exception e) 
													{
														// do nothing
													}
												}
											}
										}									
										
										parent.updateBar(stack);
										
										// The active window is cleared only if it was this one;
										// the release path picks the next entry in the global
										// stack instead.
										if (window == parent.activeWindow)
										{
											parent.setActiveWindow((DockingWindow)null);
										}
										
										try 
										{
											window.windowIsHiding(window.getWindowLocation());
										}
										catch (Exception e) 
										{
											// do nothing
										}
										
										Vector docklisteners2 = parent.getDockingWindowListeners(window);
										
										if (docklisteners2 != null)
										{
											for (DockingWindowListener docklistener2 : (Vector<DockingWindowListener>)docklisteners2)
											{
												try 
												{
													docklistener2.windowIsHiding(window.getWindowLocation());
												}
												catch (Exception e) 
												{
													// do nothing
												}
											}
										}
										
										if (windowtmp != null) 
										{
											try 
											{
												windowtmp.windowIsShowing(windowtmp.getWindowLocation());
											}
											catch (Exception e) 
											{
												// do nothing
											}
											
											Vector docklisteners3 = parent.getDockingWindowListeners(windowtmp);
											 
											if (docklisteners3 != null)
											{
												for (DockingWindowListener docklistener3 : (Vector<DockingWindowListener>)docklisteners3)
												{
													try 
													{
														docklistener3.windowIsShowing(windowtmp.getWindowLocation());
													}
													catch (Exception e) 
													{
														// do nothing
													}
												}
											}
										}
									}
								}							
								else if (item == parent.popupItemShow)
								{
									DockingUtils.doClickImmediately(button);
								}
								else if (item == parent.popupItemMoveTop)
								{
									// Moving re-creates the button on the target side; the numbers
									// are the side codes top 1, left 2, bottom 3, right 4. If the
									// old button was pressed, the new one is clicked so the window
									// stays open.
									parent.removeWindow(window);
									button = parent.addWindow(window, 1);					
									
									if (pressed) 
									{
										DockingUtils.doClickImmediately(button);
									}
								}
								else if (item == parent.popupItemMoveLeft)
								{
									parent.removeWindow(window);
									button = parent.addWindow(window, 2);		
									
									if (pressed) 
									{
										DockingUtils.doClickImmediately(button);
									}
								}
								else if (item == parent.popupItemMoveRight)
								{
									parent.removeWindow(window);
									button = parent.addWindow(window, 4);					
									
									if (pressed) 
									{
										DockingUtils.doClickImmediately(button);
									}
								}
								else if (item == parent.popupItemMoveBottom)
								{
									parent.removeWindow(window);
									button = parent.addWindow(window, 3);					
									
									if (pressed) 
									{
										DockingUtils.doClickImmediately(button);
									}
								}
								else if ((item == parent.popupItemShiftUp) || (item == parent.popupItemShiftLeft))
								{
									// The neighbour at index minus one must exist.
									// popupMenuWillBecomeVisible enables the shift-up and
									// shift-left items only when the index is at least 1.
									JPanel panel = (JPanel)button.getParent();
									
									switchButtons(button, (JToggleButton)panel.getComponent(GuiUtils.indexOfComponent(panel, button)-1));
								}
								else if ((item == parent.popupItemShiftDown) || (item == parent.popupItemShiftRight))
								{
									JPanel panel = (JPanel)button.getParent();
									
									switchButtons(button, (JToggleButton)panel.getComponent(GuiUtils.indexOfComponent(panel, button)+1));
								}
							}
							else {
								// Keys ending in DOCK or WINDOW come from the submenu that
								// setupMenu builds for windows that are neither on the bar nor
								// framed.
								String actionCommand = item.getActionCommand();
								button = (JToggleButton)parent.cacheButtonsByActionCmd.get(actionCommand);
								window = (DockingWindow)parent.cacheWindowByButton.get(button);	
								
								// Docking puts the button back on the bar and clicks it if it is
								// not yet pressed, so the window opens in the dock.
								if (actionCommand.endsWith("DOCK")) 
								{
									window.setWindowMode(false);
									button.setVisible(true);
									window.setButtonVisible(true);
									window.setButtonPressed(button.isSelected());
									
									if (button.isSelected() == false) 
									{
										DockingUtils.doClickImmediately(button);
									}
								}
								else if (actionCommand.endsWith("WINDOW"))
								{
									frame = enableWindowMode(window);						
									frame.setState(Frame.NORMAL);
									frame.toFront();									
								}
							}
						}
					}		
			);
	}

	/**
	 * Nothing is done when the popup closes, because its items are set up again each time it
	 * opens.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent event) 
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) 
	{
	}

	/**
	 * Sets up the shared popup for the button that opened it. Show, hide and close follow the
	 * button's state; the shift items follow the button's index; the move submenu offers the three
	 * other sides; and the mode items mark the current mode.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) 
	{
		JToggleButton button = (JToggleButton)parent.popupMenu.getInvoker();
		DockingWindow window = (DockingWindow)parent.cacheWindowByButton.get(button);
		
		// A disabled button disables every popup action that changes its window.
		boolean compEnabled = button.isEnabled();
		
		parent.popupItemShow.setEnabled(compEnabled && !button.isSelected());
		parent.popupItemHide.setEnabled(compEnabled && button.isSelected());
		parent.popupItemClose.setEnabled(compEnabled);
		
		// The move submenu is rebuilt each time, so the button's own side is never listed.
		parent.popupMenuMove.removeAll();
		
		JPanel panel = (JPanel)button.getParent();
		int index = GuiUtils.indexOfComponent(panel, button);
		
		if (panel == parent.panelTop)
		{
			parent.popupItemShiftUp.setVisible(false);
			parent.popupItemShiftDown.setVisible(false);
			parent.popupItemShiftLeft.setVisible(true);
			parent.popupItemShiftRight.setVisible(true);
			// Shifts are enabled only where a neighbour exists. With three buttons, index 0 allows
			// only a shift right, index 2 only a shift left, and index 1 both.
			parent.popupItemShiftLeft.setEnabled(compEnabled && (index >= 1));
			parent.popupItemShiftRight.setEnabled(compEnabled && (index < panel.getComponentCount()-1));
			parent.popupItemMoveLeft.setEnabled(compEnabled);
			parent.popupItemMoveRight.setEnabled(compEnabled);			
			parent.popupItemMoveBottom.setEnabled(compEnabled);
			
			parent.popupMenuMove.add(parent.popupItemMoveLeft);
			parent.popupMenuMove.add(parent.popupItemMoveRight);
			parent.popupMenuMove.add(parent.popupItemMoveBottom);
		}
		else if (panel == parent.panelBottom)
		{
			parent.popupItemShiftUp.setVisible(false);
			parent.popupItemShiftDown.setVisible(false);
			parent.popupItemShiftLeft.setVisible(true);
			parent.popupItemShiftRight.setVisible(true);			
			parent.popupItemShiftLeft.setEnabled(compEnabled && (index >= 1));
			parent.popupItemShiftRight.setEnabled(compEnabled && (index < panel.getComponentCount()-1));			
			parent.popupItemMoveTop.setEnabled(compEnabled);
			parent.popupItemMoveLeft.setEnabled(compEnabled);
			parent.popupItemMoveRight.setEnabled(compEnabled);			
			
			parent.popupMenuMove.add(parent.popupItemMoveTop);
			parent.popupMenuMove.add(parent.popupItemMoveLeft);
			parent.popupMenuMove.add(parent.popupItemMoveRight);
		}
		else if (panel == parent.panelLeft)
		{
			parent.popupItemShiftUp.setVisible(true);
			parent.popupItemShiftDown.setVisible(true);
			parent.popupItemShiftUp.setEnabled(compEnabled && (index >= 1));
			parent.popupItemShiftDown.setEnabled(compEnabled && (index < panel.getComponentCount()-1));			
			parent.popupItemShiftLeft.setVisible(false);
			parent.popupItemShiftRight.setVisible(false);			
			parent.popupItemMoveTop.setEnabled(compEnabled);
			parent.popupItemMoveRight.setEnabled(compEnabled);			
			parent.popupItemMoveBottom.setEnabled(compEnabled);
			
			parent.popupMenuMove.add(parent.popupItemMoveTop);
			parent.popupMenuMove.add(parent.popupItemMoveRight);
			parent.popupMenuMove.add(parent.popupItemMoveBottom);			
		}
		else if (panel == parent.panelRight)
		{
			parent.popupItemShiftUp.setVisible(true);
			parent.popupItemShiftDown.setVisible(true);
			parent.popupItemShiftUp.setEnabled(compEnabled && (index >= 1));
			parent.popupItemShiftDown.setEnabled(compEnabled && (index < panel.getComponentCount()-1));			
			parent.popupItemShiftLeft.setVisible(false);
			parent.popupItemShiftRight.setVisible(false);
			parent.popupItemMoveTop.setEnabled(compEnabled);
			parent.popupItemMoveLeft.setEnabled(compEnabled);			
			parent.popupItemMoveBottom.setEnabled(compEnabled);
			
			parent.popupMenuMove.add(parent.popupItemMoveTop);
			parent.popupMenuMove.add(parent.popupItemMoveLeft);
			parent.popupMenuMove.add(parent.popupItemMoveBottom);						
		}
		
		// mode 1 = pinned, 2 = unpinned, 3 = exclusive
		int mode = window.getMode();
		
		// The current mode is shown checked and disabled, so choosing it again cannot fire a
		// change.
		parent.popupItemPinned.setSelected((mode == DockingManager.MODE_DOCKING_PINNED));
		parent.popupItemPinned.setEnabled(compEnabled && (mode != DockingManager.MODE_DOCKING_PINNED));
		parent.popupItemUnpinned.setSelected((mode == DockingManager.MODE_DOCKING_UNPINNED));
		parent.popupItemUnpinned.setEnabled(compEnabled && (mode != DockingManager.MODE_DOCKING_UNPINNED));
		parent.popupItemExclusive.setSelected((mode == DockingManager.MODE_DOCKING_EXCLUSIVE));		
		parent.popupItemExclusive.setEnabled(compEnabled && (mode != DockingManager.MODE_DOCKING_EXCLUSIVE));		
		parent.popupItemWindow.setSelected(false);		
		parent.popupItemWindow.setEnabled(compEnabled);
		
		boolean autom = window.isAutomatic();
		
		parent.popupItemAutomatic.setSelected(autom);
	}
	
	@Override
	public void menuCanceled(MenuEvent event) 
	{
	}

	@Override
	public void menuDeselected(MenuEvent event) 
	{
	}
	
	/**
	 * Rebuilds the view menu each time it opens, listing top, left, right and bottom windows in
	 * that order. Action commands are numbered from the menu's item count, so the command cache is
	 * cleared and refilled along with the menu.
	 */
	@Override
	public void menuSelected(MenuEvent event) 
	{
		parent.menu.removeAll();
		parent.cacheButtonsByActionCmd.clear();
		
		// A separator follows the top, left and right groups only when that panel has any buttons;
		// there is none after the bottom group.
		if (setupMenu(parent.menu, parent.panelTop) > 0) parent.menu.addSeparator();		
		if (setupMenu(parent.menu, parent.panelLeft) > 0) parent.menu.addSeparator();
		if (setupMenu(parent.menu, parent.panelRight) > 0) parent.menu.addSeparator();
		setupMenu(parent.menu, parent.panelBottom);	
		
		// If no panel has buttons, a disabled placeholder keeps the menu from opening empty.
		if (parent.menu.getItemCount() == 0)
		{
			JMenuItem item = new JMenuItem();
			
			item.setText(CommonsCore.getText(DockingManagerController.class, "NOT_AVAILABLE"));
			item.setEnabled(false);
			parent.menu.add(item);
		}
	}	
	
	/**
	 * Refreshes the look and feel of docked components whose button is not pressed. The two
	 * class-name arguments are not used.
	 */
	@Override
	public void lookAndFeelChanged(String oldClass, String newClass) 
	{
		JToggleButton button;
		Component comp;
		
		for (Enumeration enumeration = parent.cacheWindowByButton.keys(); enumeration.hasMoreElements(); )
		{
			button = (JToggleButton)enumeration.nextElement();
			comp = ((DockingWindow)parent.cacheWindowByButton.get(button)).getComponent();
			
			// Pressed windows are skipped here. A failure on one component is ignored so the
			// others still update.
			if (button.isSelected()) continue;
			
			try 
			{
				SwingUtilities.updateComponentTreeUI(comp);
			}
			catch (Exception e) 
			{
				// do nothing
			}
		}
	}	
	
	/**
	 * Runs the same refresh as a look-and-feel change, passing null for both unused class names.
	 */
	@Override
	public void updateComponentTreeUI() 
	{
		this.lookAndFeelChanged(null, null);
	}		
		
	/**
	 * Moves a window's component into a new frame and returns the frame. The size comes from saved
	 * frame dimensions or is derived from the dock side. The button's pressed state is kept across
	 * the docking close. Closing the frame hides it, and a FrameCloseListener is attached.
	 */
	protected JFrame enableWindowMode(DockingWindow window)
	{
		Window winParent = DialogUtils.getWindowParent(window.getDockingManager());
		
		window.setWindowMode(false);
		
		if (window.getComponent().isShowing())
		{
			parent.hideWindow(window);
		}
		
		Dimension size = null;
		
		// A saved frame width of at least 1 means the window was framed before, so its saved width
		// and height are reused.
		if ((window.getWindowWidth() >= 1)) 
		{
			size = new Dimension(window.getWindowWidth(), window.getWindowHeight());
		}
		else
		{
			Component comp = window.getComponent();
			
			// A component with zero width or height gets a size from its dock side. On the left
			// (2) with preferred width 250 and a manager 600 high, it becomes 250x600. On the top
			// (1) with preferred height 180 and a manager 800 wide, it becomes 800x180. Otherwise
			// the current size is kept.
			if ((comp.getSize().width == 0) || (comp.getSize().height == 0))
			{
				int location = window.getWindowLocation();
				
				// 2 = left, 4 = right, 1 = top, 3 = bottom
				if ((location == 2) || (location == 4))
				{
					size = new Dimension(window.getPreferredWidth(), parent.getHeight());
				}
				else if ((location == 1) || (location == 3))
				{
					size = new Dimension(parent.getWidth(), window.getPreferredHeight());
				}
			}			
		}
		
		if (size != null)
		{
			window.getComponent().setSize(size);
		}
		
		JFrame frame = DialogUtils.createComponentFrame(window.getComponent(), winParent, window.getTitle(), window.getIcon());
		
		// Observation of the window is stopped before closeWindow runs below, and
		// disableWindowMode starts it again once the frame is gone.
		parent.deactivateObservation(window);
		
		// A value of -1 means no saved location or state, so the frame keeps the placement and
		// state it was created with.
		if (window.getWindowLocationX() != -1)
		{
			frame.setLocation(window.getWindowLocationX(), window.getWindowLocationY());			
		}
		
		if (window.getWindowState() != -1)
		{
			frame.setState(window.getWindowState());			
		}
		
		// The pressed state is read before closeWindow and set again afterwards, so closing the
		// docked side does not lose it.
		boolean pressed = window.isButtonPressed();		
		
		parent.closeWindow(window, false);
		
		window.setWindowMode(true);
		window.setWindowVisible(true);
		window.setButtonPressed(pressed);
		
		frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		
		parent.installDockingAccelerators(frame);
		CommonsCore.getInstance().applyMenuItemsToFrame(frame);
		
		try 
		{
			window.windowBecomesShown(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners = parent.getDockingWindowListeners(window);
		
		if (docklisteners != null)
		{
			for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
			{
				try 
				{
					docklistener.windowBecomesShown(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
		
		// The close listener is added before the frame is shown, so any close of the visible frame
		// is observed.
		frame.addWindowListener(new FrameCloseListener(this, window));		
		
		frame.setVisible(true);
		
		try 
		{
			window.windowIsShowing(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners1 = parent.getDockingWindowListeners(window);
		
		if (docklisteners1 != null)
		{
			for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
			{
				try 
				{
					docklistener1.windowIsShowing(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
		
		frame.addWindowFocusListener(parent.windowListener);		
		
		return frame;
	}
	
	/**
	 * Stores the frame's size, location and state on the window for the next enableWindowMode,
	 * hides the frame with the usual callbacks, and hands the given close action to
	 * disableWindowMode.
	 */
	protected void closeSeparateWindow(DockingWindow window, int action)
	{
		Frame frame = DialogUtils.getFrameParent(window.getComponent());	
		
		// It does nothing if the component has no frame or sits in the manager's own frame, that
		// is, when it is not in a separate window.
		if ((frame == null) || (frame == DialogUtils.getFrameParent(parent))) return;
		
		Dimension size = window.getComponent().getSize();
		
		window.setPreferredWidth(size.width);
		window.setPreferredHeight(size.height);
		window.setWindowWidth(size.width);
		window.setWindowHeight(size.height);
		window.setWindowLocationX(frame.getLocation().x);
		window.setWindowLocationY(frame.getLocation().y);
		window.setWindowState(frame.getState());
		
		try 
		{
			window.windowBecomesHidden(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners = parent.getDockingWindowListeners(window);
		
		if (docklisteners != null)
		{
			for (DockingWindowListener docklistener : (Vector<DockingWindowListener>)docklisteners)
			{
				try 
				{
					docklistener.windowBecomesHidden(window.getWindowLocation());
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}		
		
		frame.setVisible(false);		
		
		try 
		{
			window.windowIsHiding(parent.getWindowLocation(window));
		}
		catch (Exception e) 
		{
			// do nothing
		}
		
		Vector docklisteners1 = parent.getDockingWindowListeners(window);
		
		if (docklisteners1 != null)
		{
			for (DockingWindowListener docklistener1 : (Vector<DockingWindowListener>)docklisteners1)
			{
				try 
				{
					docklistener1.windowIsHiding(parent.getWindowLocation(window));
				}
				catch (Exception e) 
				{
					// do nothing
				}
			}
		}
		
		disableWindowMode(window, action);	
	}
	
	/**
	 * Takes the component out of its separate frame and disposes of the frame. For the two dock
	 * actions it also returns the window to the dock, pressed or not.
	 */
	protected void disableWindowMode(DockingWindow window, int action)
	{
		Component comp = window.getComponent();
		Frame frame = DialogUtils.getFrameParent(comp);		
		
		// If the component is already in the manager's frame, there is no separate frame to close,
		// so the method returns.
		if (frame == DialogUtils.getFrameParent(this.parent)) return;
		
		// The component is detached before the frame is disposed, so it can be placed in the dock
		// again.
		Container cont = comp.getParent();
		
		if (cont != null)
		{
			cont.remove(comp);		
		}
			
		if (frame != null)
		{
			frame.removeWindowFocusListener(parent.windowListener);	
			frame.dispose();
		}
		
		parent.activateObservation(window);
		
		window.setWindowVisible(false);
		
		// Only CLOSE_DOCK_SHOW and CLOSE_DOCK_HIDE dock the window again, pressed only for SHOW.
		// For any other action the window stays undocked and its window-mode flag is left as it
		// is.
		if (action == DockingUnit.CLOSE_DOCK_SHOW || action == DockingUnit.CLOSE_DOCK_HIDE)
		{
			window.setWindowMode(false);
			window.setButtonPressed(action == DockingUnit.CLOSE_DOCK_SHOW);
			this.parent.showWindow(window, action == DockingUnit.CLOSE_DOCK_SHOW);
		}
	}
	
}
