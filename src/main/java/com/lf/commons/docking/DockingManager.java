package com.lf.commons.docking;

import com.jgoodies.uif_lite.panel.SimpleInternalFrame;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.TaskDialogCustom;
import com.lf.commons.dialog.custom.LogHistoryCustom;
import com.lf.commons.dialog.options.DockingUnit;
import com.lf.commons.docking.task.TaskWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.TaskManager;
import com.lf.commons.ui.ActionRouter;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.CollapsiblePanel;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The main docking manager. Bars for docking windows appear on the four sides (top, bottom, 
 * left and right) of the panel. Docking windows can be shown, hidden,
 * activated and deactivated. All docking windows are attached to a bar as buttons.
 * <p>
 * Bar locations are passed as integers: 1 = top, 2 = left, 3 = bottom, 4 = right.
 */
public class DockingManager extends JPanel {
	/** Pinned docking mode. */
	public static final int MODE_DOCKING_PINNED = 1;
	/** Unpinned docking mode. */
	public static final int MODE_DOCKING_UNPINNED = 2;
	/** Exclusive docking mode. */
	public static final int MODE_DOCKING_EXCLUSIVE = 3;
	
	// a cache for "get window by button" operations
	protected Hashtable cacheWindowByButton = new Hashtable(0); 
	// the pressed buttons of each bar, the topmost one is shown
	protected Stack stackTop = new Stack();
	protected Stack stackBottom = new Stack();
	protected Stack stackLeft = new Stack();
	protected Stack stackRight = new Stack();
	// a list represents the global stack of pressed window ids
	protected Stack stackGlobal = new Stack();
	protected JMenu menu;
	// a cache for "get button by action command" operations
	protected Hashtable cacheButtonsByActionCmd = new Hashtable(0); 
	protected DockingCenter dockingView; // currently active docking view, either non center or center view
	protected DockingCenterView dockingCenterView; // set when center component is available
	protected DockingNonCenterView dockingNonCenterView; // default view for non center state
	protected boolean exclusiveMode = false; // true when some window is in exclusive mode
	protected DockingWindow exclusiveModeActive = null;
	// the popup menu for docking mode changes
	protected MouseListener popupListener; // triggers the popup menu
	protected JPopupMenu popupMenu; // the menu which can be invoked by popupListener
	protected JMenuItem popupItemClose; // close the window
	protected JMenuItem popupItemHide; // hide the window
	protected JMenu popupMenuMove; // menu for moving this window to another bar
	protected JMenuItem popupItemMoveTop; // move window into the top bar
	protected JMenuItem popupItemMoveBottom; // move window into the bottom bar
	protected JMenuItem popupItemMoveLeft; // move window into the left bar
	protected JMenuItem popupItemMoveRight; // move window into the right bar
	protected JMenuItem popupItemShiftUp; // shift window up within the actual bar
	protected JMenuItem popupItemShiftDown; // shift window down within the actual bar
	protected JMenuItem popupItemShiftLeft; // shift window left within the actual bar
	protected JMenuItem popupItemShiftRight; // shift window right within the actual bar
	protected JMenuItem popupItemShow; // show the window
	protected JCheckBoxMenuItem popupItemPinned; // set pinned mode
	protected JCheckBoxMenuItem popupItemUnpinned; // set unpinned mode
	protected JCheckBoxMenuItem popupItemExclusive; // set exclusive mode
	protected JCheckBoxMenuItem popupItemWindow; // enable window mode
	protected JCheckBoxMenuItem popupItemAutomatic; // set whether it can be automatically managed
	// the status bar object
	protected StatusBar statusBar;
	// background task manager
	protected TaskManager bgTaskManager = new TaskManager();
	// listener to focus events of the components of the docking windows
	protected FocusListener unpinnedListener;
	// represents the currently active window
	protected DockingWindow activeWindow = null;
	// handles notifications and menu item states
	protected DockingManagerController controller = null;
	// receives the action delegate of the active window
	protected ActionRouter actionManager = null;
	protected Window window = null;
	protected WindowFocusListener windowListener;
	// array of menu items which have assigned accelerators
	protected JMenuItem[] acceleratorItems = null;
	// whether ESC should hide the window
	protected boolean hideOnEscape = true;
	// defines the close action
	protected int windowCloseAction = DockingUnit.CLOSE_DOCK_SHOW;
	protected Vector appStateListeners = null;
	// main window actions
	protected boolean iconify = true;
	protected boolean deiconify = true;
	protected boolean tofront = true;
	protected WindowListener frameListener;
	// event management
	protected Hashtable windowListeners = null; // DockingWindow --> Vector (DockingWindowListener)
	private JLabel spacerTopLeft;
	protected JPanel panelTop;
	private JLabel spacerTopRight;
	protected JPanel panelLeft;
	protected JPanel panelRight;
	private JLabel spacerBottomLeft;
	protected JPanel panelBottom;
	private JLabel spacerBottomRight;
	protected JPanel panelCenter;
	protected SimpleInternalFrame decoCenter;

	
	@Translations(entries = {
			@TranslationEntry(key = "MENU_DOCKING_MODE", value = "Docking Mode"),
			@TranslationEntry(key = "MENU_PINNED", value = "Pinned"),
			@TranslationEntry(key = "MENU_UNPINNED", value = "Unpinned"),
			@TranslationEntry(key = "MENU_EXCLUSIVE", value = "Exclusive"),
			@TranslationEntry(key = "MENU_WINDOW", value = "Window"),
			@TranslationEntry(key = "MENU_AUTOMATIC", value = "Automatic"),
			@TranslationEntry(key = "MENU_MOVE_UP", value = "Move Up"),
			@TranslationEntry(key = "MENU_MOVE_DOWN", value = "Move Down"),
			@TranslationEntry(key = "MENU_MOVE_LEFT", value = "Move Left"),
			@TranslationEntry(key = "MENU_MOVE_RIGHT", value = "Move Right"),
			@TranslationEntry(key = "MENU_MOVE_TO", value = "Move To"),
			@TranslationEntry(key = "MENU_SHOW", value = "Show"),
			@TranslationEntry(key = "MENU_HIDE", value = "Hide"),
			@TranslationEntry(key = "MENU_CLOSE", value = "Close"),
			@TranslationEntry(key = "MENU_TOP_BAR", value = "Tool Bar"),
			@TranslationEntry(key = "MENU_BOTTOM_BAR", value = "Bottom Bar"),
			@TranslationEntry(key = "MENU_LEFT_BAR", value = "Left Bar"),
			@TranslationEntry(key = "MENU_RIGHT_BAR", value = "Right Bar"),
			@TranslationEntry(key = "MESSAGE_INTERRUPT_FAILED", value = "The task could not be interrupted, please try again later"),
			@TranslationEntry(key = "MESSAGE_INTERRUPTED", value = "The task was cancelled") 
	})
	public DockingManager() {
		initComponents();
		
		// In a GUI builder only the layout is built; controller, popup menu and listeners stay
		// null, so the other methods must not be used then.
		if (Beans.isDesignTime()) {
			return;
		}		
		
		controller = new DockingManagerController(this);
		LookAndFeels.getSettings().addListener(controller);

		// Create the popup menu
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(controller);
		
		JMenu menu = new JMenu(CommonsCore.getText(DockingManager.class, "MENU_DOCKING_MODE"));
		popupMenu.add(menu);

			popupItemPinned = new JCheckBoxMenuItem(CommonsCore.getText(DockingManager.class, "MENU_PINNED"));
			popupItemPinned.addActionListener(controller);
			menu.add(popupItemPinned);
			popupItemUnpinned = new JCheckBoxMenuItem(CommonsCore.getText(DockingManager.class, "MENU_UNPINNED"));
			popupItemUnpinned.addActionListener(controller);
			menu.add(popupItemUnpinned);
			popupItemExclusive = new JCheckBoxMenuItem(CommonsCore.getText(DockingManager.class, "MENU_EXCLUSIVE"));
			popupItemExclusive.addActionListener(controller);
			menu.add(popupItemExclusive);
			menu.addSeparator();
			popupItemWindow = new JCheckBoxMenuItem(CommonsCore.getText(DockingManager.class, "MENU_WINDOW"));
			popupItemWindow.addActionListener(controller);
			menu.add(popupItemWindow);

		popupItemAutomatic = new JCheckBoxMenuItem(CommonsCore.getText(DockingManager.class, "MENU_AUTOMATIC"));
		popupItemAutomatic.addActionListener(controller);
		popupMenu.add(popupItemAutomatic);
		
		popupMenu.addSeparator();
		
		popupItemShiftUp = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_MOVE_UP"));
		popupItemShiftUp.addActionListener(controller);
		popupMenu.add(popupItemShiftUp);
		popupItemShiftDown = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_MOVE_DOWN"));
		popupItemShiftDown.addActionListener(controller);
		popupMenu.add(popupItemShiftDown);
		popupItemShiftLeft = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_MOVE_LEFT"));
		popupItemShiftLeft.addActionListener(controller);
		popupMenu.add(popupItemShiftLeft);
		popupItemShiftRight = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_MOVE_RIGHT"));
		popupItemShiftRight.addActionListener(controller);
		popupMenu.add(popupItemShiftRight);
		popupMenuMove = new JMenu(CommonsCore.getText(DockingManager.class, "MENU_MOVE_TO"));
		popupMenu.add(popupMenuMove);
		
		popupMenu.addSeparator();
		
		popupItemShow = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_SHOW"));
		popupItemShow.addActionListener(controller);
		popupMenu.add(popupItemShow);
		popupItemHide = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_HIDE"));
		popupItemHide.addActionListener(controller);
		popupMenu.add(popupItemHide);
		popupItemClose = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_CLOSE"));
		popupItemClose.addActionListener(controller);
		popupMenu.add(popupItemClose);
		
		// the move items are not added to a menu here
		popupItemMoveTop = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_TOP_BAR"));
		popupItemMoveTop.addActionListener(controller);
		popupItemMoveBottom = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_BOTTOM_BAR"));
		popupItemMoveBottom.addActionListener(controller);
		popupItemMoveLeft = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_LEFT_BAR"));
		popupItemMoveLeft.addActionListener(controller);
		popupItemMoveRight = new JMenuItem(CommonsCore.getText(DockingManager.class, "MENU_RIGHT_BAR"));
		popupItemMoveRight.addActionListener(controller);
		
		popupListener = new BarButtonPopupListener(this);
		
		unpinnedListener = new ComponentFocusListener(this);
		// while hideOnEscape is set, Escape hides the shown window that holds the focus
		registerKeyboardAction(e -> {
			if (hideOnEscape && activeWindow != null && SwingUtilities.isDescendingFrom(
					KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), activeWindow.getComponent())) {
				hideWindow(activeWindow);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		windowListener = new FrameFocusListener(this);
		
		// create the dockingview
		dockingNonCenterView = new DockingNonCenterView();
		// The non center view fills the center until setCenterComponent supplies a component.
		add("Center", dockingNonCenterView);
		dockingView = dockingNonCenterView;
	}
	
	/**
	 * Empties caches, stacks and listener lists when the object is collected; each field is
	 * checked for null because finalize may run on a partly built instance.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (cacheWindowByButton != null) { cacheWindowByButton.clear(); }
		if (stackTop != null) { stackTop.clear(); }
		if (stackBottom != null) { stackBottom.clear(); }
		if (stackLeft != null) { stackLeft.clear(); }
		if (stackRight != null) { stackRight.clear(); }
		if (cacheButtonsByActionCmd != null) { cacheButtonsByActionCmd.clear(); }
		if (appStateListeners != null) { appStateListeners.removeAllElements(); }
		if (windowListeners != null) {
			Enumeration<Object> keysWins = windowListeners.keys();
			while (keysWins.hasMoreElements()) {
				((Vector)windowListeners.get(keysWins.nextElement())).removeAllElements();
			}
			windowListeners.clear();
		}
	}
		
	/**
	 * Adds a new window to the bar at the top, bottom, left or right. The window title is used as
	 * the button name.
	 * @param window the new <code>DockingWindow</code> instance
	 * @param position the bar location (1 = top, 2 = left, 3 = bottom, 4 = right)
	 * @return a <code>JToggleButton</code> serving as a bar tab
	 * @throws IllegalArgumentException is thrown when an invalid <code>position</code> is used
	 */
	public synchronized JToggleButton addWindow(DockingWindow window, int position) {
		JToggleButton button = new JToggleButton();
		button.setName(window.getTitle());
		// the selection symbolizes whether the window is currently shown
		button.setRolloverEnabled(true);
		button.addActionListener(controller);
		button.addMouseListener(popupListener);
		configureButton(button, window, position);
		if (position == 1) {
			addButton(button, panelTop);
		} else if (position == 3) {
			addButton(button, panelBottom);
		} else if (position == 2) {
			addButton(button, panelLeft);
		} else if (position == 4) {
			addButton(button, panelRight);
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}
		// Visibility is applied after the bar placement because addButton always leaves the button
		// visible.
		button.setVisible(window.isButtonVisible());
		// Put primary window/button mapping into the cache
		cacheWindowByButton.put(button, window);
		activateObservation(window);
		window.windowAdded(this, position);
		Vector vectorListeners = getDockingWindowListeners(window);
		if (vectorListeners != null) {
			for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
				try {
					((DockingWindowListener)it.next()).windowAdded(this, position);
				} catch (Exception e) {}
			}
		}
		// The initial click happens after the button is cached and observed, so the controller can
		// resolve the window for the click.
		if (window.isButtonPressed()) {
			DockingUtils.doClickImmediately(button);
		}
		// automatically managed if window implements ApplicationStateListener
		if (window instanceof ApplicationStateListener) {
			addApplicationStateListener((ApplicationStateListener)window);
		}
		return button;
	}
	
	public void activateObservation(DockingWindow window) {
		activateObservation(window.getComponent());
	}

	public void activateObservation(Component comp) {
		Vector vector = new Vector(0);
		GuiUtils.collectComponents(comp, vector, null);
		// buttons and already observed components are skipped
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			Component component = (Component)vector.elementAt(i);
			if (component instanceof JButton) {
				continue;
			} else if (Utils.arrayContains(unpinnedListener, component.getFocusListeners())) {
				continue;
			} else {
				((Component)vector.elementAt(i)).addFocusListener(unpinnedListener);
			}
		}
		vector.removeAllElements();
	}

	public void deactivateObservation(DockingWindow window) {
		deactivateObservation(window.getComponent());		
	}
	
	public void deactivateObservation(Component comp) {
		Vector vector = new Vector(0);
		GuiUtils.collectComponents(comp, vector, null);
		int size = vector.size();
		for (int i = 0; i < size; i++) {
			((Component)vector.elementAt(i)).removeFocusListener(unpinnedListener);
		}
		vector.removeAllElements();	
	}

	private void addButton(JToggleButton button, JPanel panel) {
		GridBagLayout layout = (GridBagLayout)panel.getLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		if (panel == panelTop) {
			// Top and bottom bars grow horizontally and left and right bars vertically; the count
			// of existing buttons gives the next free cell, e.g. a third button goes to gridx 2.
			gbc.gridx = panel.getComponentCount();
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 0, 0, 2);
		} else if (panel == panelBottom) {
			gbc.gridx = panel.getComponentCount();
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 0, 0, 2);	
		} else if (panel == panelLeft) {
			gbc.gridx = 0;
			gbc.gridy = panel.getComponentCount();
			gbc.insets = new Insets(0, 0, 2, 0);
		} else if (panel == panelRight) {
			gbc.gridx = 0;
			gbc.gridy = panel.getComponentCount();
			gbc.insets = new Insets(0, 0, 2, 0);
		}
		layout.setConstraints(button, gbc);
		panel.add(button);
		// toggle the visibility to refresh the bar
		button.setVisible(false);
		button.setVisible(true);
	}

	/**
	 * Gets all windows of a bar.
	 * @param position the bar location (1 = top, 2 = left, 3 = bottom, 4 = right)
	 */
	public DockingWindow[] getAllWindows(int position) {
		Component[] componentButtons;
		if (position == 1) {
			componentButtons = panelTop.getComponents();
		} else if (position == 3) {
			componentButtons = panelBottom.getComponents();
		} else if (position == 2) {
			componentButtons = panelLeft.getComponents();
		} else if (position == 4) {
			componentButtons = panelRight.getComponents();
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}
		// Assumes every bar child is a toggle button registered in the cache; an unknown button
		// yields a null entry.
		DockingWindow[] windows = new DockingWindow[componentButtons.length];
		for (int i = 0; i < componentButtons.length; i++) {
			JToggleButton b = (JToggleButton)componentButtons[i];
			windows[i] = (DockingWindow)cacheWindowByButton.get(b);
		}
		return windows;
	}
		
	/**
	 * Sets the order of the buttons bar at a given location. Existing windows which ids are
	 * not specified will not change their position.
	 * @param ids the order of the existing window ids
	 * @param position the bar location (1 = top, 2 = left, 3 = bottom, 4 = right)
	 */
	public void setPositions(String[] ids, int position) {
		for (int i = 0; i < ids.length; i++) {
			CommonsCore.logMessage(Level.CONFIG, "location=" + position + ", id=" + ids[i]);
		}		
		JPanel panelLocation;
		if (position == 1) {
			panelLocation = panelTop;
		} else if (position == 3) {
			panelLocation = panelBottom;
		} else if (position == 2) {
			panelLocation = panelLeft;
		} else if (position == 4) {
			panelLocation = panelRight;
		} else {
			throw new IllegalArgumentException("Unknown window location");
		}
		Component[] components = panelLocation.getComponents();
		int posToChange = 0; // where to shift in next switch operation
		for (int i = 0; i < ids.length; i++) {
			// Ids beyond the number of buttons in the bar are ignored; ids matching no button
			// leave posToChange unchanged so the next id targets the same slot.
			if (posToChange >= components.length) { break; }
			String id = ids[i];
			JToggleButton buttonRef = (JToggleButton)components[posToChange];
			// nothing to do if already in place
			if (((DockingWindow)cacheWindowByButton.get(buttonRef)).getID().equals(id)) {
				posToChange++;
				continue;
			}
			// Only buttons after posToChange are searched, so buttons already placed are never
			// moved again; an id listed twice does not pull a placed button back.
			for (int j = posToChange + 1; j < components.length; j++) {
				JToggleButton buttonShift = (JToggleButton)components[j];
				if (((DockingWindow)cacheWindowByButton.get(buttonShift)).getID().equals(id)) {
					controller.switchButtons(buttonRef, buttonShift);
					// switchButtons reorders the panel children, so the snapshot must be reread
					// before the next comparison.
					components = panelLocation.getComponents(); // update positions
					posToChange++;
					break;
				}
			}
		}
	}
	
	/**
	 * Gets the button for a given window.
	 * @param window the window to get the button from
	 * @return the corresponding button of the passed window or null when not found
	 */
	public JToggleButton getButton(DockingWindow window) {
		// A linear search over all buttons, so the cost grows with the number of windows.
		Enumeration<Object> keys = cacheWindowByButton.keys();
		while (keys.hasMoreElements()) {
			JToggleButton b = (JToggleButton)keys.nextElement();
			if ((DockingWindow)cacheWindowByButton.get(b) == window) {
				return b;
			}
		}
		return null;
	}
	
	/**
	 * Removes a window from the docking manager and deselects the button if shown.
	 */
	public synchronized void removeWindow(DockingWindow window) {
		JToggleButton button = getButton(window);
		if (button == null) {
			// already removed
			return;
		}
		// The location is read before the button leaves the bar; afterwards getWindowLocation
		// would return -1.
		int bar = getWindowLocation(window);
		// A shown window is hidden first so its stacks and notifications are updated while the
		// button is still in the bar (the controller's click would run later, after the removal).
		if (button.isSelected()) {
			hideWindow(window);
		}
		
		// rebuild the bar without the removed button, keeping the visibilities
		JPanel parent = (JPanel)button.getParent();
		Component[] components = parent.getComponents();
		// Visibility is saved before rebuilding since addButton forces every button visible.
		Hashtable htVisibilities = new Hashtable(components.length);
		for (int i = 0; i < components.length; i++) {
			htVisibilities.put(components[i], Boolean.valueOf(components[i].isVisible()));
		}
		parent.removeAll();
		parent.setLayout(new GridBagLayout());
		
		for (int i = 0; i < components.length; i++) {
			if (components[i] == button) {
				continue;
			} else {
				JToggleButton b = (JToggleButton)components[i];
				addButton(b, parent);
				b.setVisible(((Boolean)htVisibilities.get(b)).booleanValue());
			}
		}
		htVisibilities.clear();

		// remove primary window/button mapping from cache
		cacheWindowByButton.remove(button);
		// no longer automatically managed if removed from docking manager
		if (window instanceof ApplicationStateListener) {
			removeApplicationStateListener((ApplicationStateListener)window);
		}
		if (bar != -1) {
			window.windowRemoved(this, bar);
			Vector vectorListeners = getDockingWindowListeners(window);
			if (vectorListeners != null) {
				for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
					try {
						((DockingWindowListener)it.next()).windowRemoved(this, bar);
					} catch (Exception e) {}
				}
			}
		}
		// Listeners are dropped after windowRemoved was delivered, so they get the removal notice
		// but nothing later.
		Vector vectorListeners = getDockingWindowListeners(window);
		if (vectorListeners != null) {
			vectorListeners.removeAllElements();
			windowListeners.remove(window);
		}
	}
	
	/**
	 * Defines the main center component. Passing <code>null</code> switches back to the
	 * non center view.
	 */
	public void setCenterComponent(Component component) {
		if (component != null) {
			// When the center view is already showing, only its component is swapped and the
			// layout is left alone.
			if (dockingView == dockingCenterView) {
				// center view has been created, its component only needs to be replaced
				dockingCenterView.setCenterComponent(component);
			} else {
				if (dockingCenterView == null) { 
					dockingCenterView = new DockingCenterView();
				} else {
					// A reused center view is reset before it receives the new component.
					dockingCenterView.reset();
				}
				dockingCenterView.setCenterComponent(component);
				// replace component at the center
				Component oldCenter = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER);
				if (oldCenter != null) {
					remove(oldCenter);
				}
				add(BorderLayout.CENTER, dockingCenterView);
				// refresh view
				dockingCenterView.setVisible(false);
				dockingCenterView.setVisible(true);
				dockingView = dockingCenterView;
			}
		// remove center component
		} else if (dockingView != dockingNonCenterView) {
			// remove center view and put the non center view to that place
			Component oldCenter = ((BorderLayout)getLayout()).getLayoutComponent(BorderLayout.CENTER);
			if (oldCenter != null) {
				remove(oldCenter);
			}
			dockingNonCenterView.reset();
			add(BorderLayout.CENTER, dockingNonCenterView);
			// refresh view
			dockingNonCenterView.setVisible(false);
			dockingNonCenterView.setVisible(true);
			dockingView = dockingNonCenterView;
		}
	}
	
	/**
	 * Sets the background component of the non center view.
	 */
	public void setNonCenterBackgroundComponent(Component backgroundComponent) {
		dockingNonCenterView.setNonCenterBackgroundComponent(backgroundComponent);
	}

	/** 
	 * Defines the menu which is observed by the controller.
	 */
	public void setMenu(JMenu menu) {
		this.menu = menu;
		// The menu must not be null, and the controller is added on each call, so calling twice
		// registers it twice.
		this.menu.addMenuListener(controller);
	}

	public void updateBar(Stack stack) {
		JPanel panel;
		int position;
		if (stack == stackTop) {
			panel = panelTop;
			position = 1;
		} else if (stack == stackBottom) {
			panel = panelBottom;
			position = 3;
		} else if (stack == stackLeft) {
			panel = panelLeft;
			position = 2;
		} else if (stack == stackRight) {
			panel = panelRight;
			position = 4;
		} else {
			return;
		}
		Component[] components = panel.getComponents();
		// An empty stack means no window of this bar is pressed; all its buttons are deselected
		// and the bar's area is hidden.
		JToggleButton topMostButton = (!stack.isEmpty() ? (JToggleButton)stack.peek() : null);
		if (topMostButton != null) {
			// only the topmost button is selected and its window shown
			for (Component c : components) {
				JToggleButton b = (JToggleButton)c;
				b.setSelected(b == topMostButton);
				// A selected but invisible button keeps its selection yet its window is not shown.
				if (b.isSelected() && b.isVisible()) {
					DockingWindow window = (DockingWindow)cacheWindowByButton.get(b);
					// The bar area is cleared before showing, so at most one window per bar is
					// displayed.
					dockingView.hideWindow(position);
					dockingView.showWindow(window, position);
				}
			}
		} else {
			// deselect all tabs
			for (Component c : components) {
				JToggleButton b = (JToggleButton)c;
				b.setSelected(false);
			}
			dockingView.hideWindow(position);
		}
	}
	
	private static boolean hasVisibleButtons(JPanel panel) {
		Component[] components = panel.getComponents();
		for (Component c : components) {
			if (c.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the size of the dividers of the docking view.
	 */
	public void setDividerSize(int size) {
		dockingView.setDividerSize(size);
	}

	/**
	 * Gets all active unpinned windows.
	 */
	private DockingWindow[] getActiveUnpinnedWindows() {
		// In exclusive mode no unpinned window is reported, so hideUnpinnedWindows hides nothing.
		if (exclusiveMode) {
			return new DockingWindow[0];
		}
		Vector vector = new Vector(0);
		// Walks each bar stack from the top down and stops at the first window that is not
		// unpinned, so only an unbroken run of unpinned windows on top is collected.
		for (int i = stackTop.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackTop.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (window.getMode() != MODE_DOCKING_UNPINNED) {
				break;
			} else {
				vector.addElement(window);
			}
		}
		for (int i = stackBottom.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackBottom.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (window.getMode() != MODE_DOCKING_UNPINNED) {
				break;
			} else {
				vector.addElement(window);
			}
		}
		for (int i = stackLeft.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackLeft.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (window.getMode() != MODE_DOCKING_UNPINNED) {
				break;
			} else {
				vector.addElement(window);
			}
		}
		for (int i = stackRight.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackRight.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (window.getMode() != MODE_DOCKING_UNPINNED) {
				break;
			} else {
				vector.addElement(window);
			}
		}
		int size = vector.size();
		DockingWindow[] windows = new DockingWindow[size];
		for (int i = 0; i < size; i++) {
			windows[i] = (DockingWindow)vector.elementAt(i);			
		}
		vector.removeAllElements();
		return windows;
	}

	/**
	 * Gets all shown windows in the docking manager. 
	 */
	final DockingWindow[] getShownWindowsInDock() {
		Vector vector = new Vector(0);
		for (int i = stackTop.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackTop.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (button.isSelected()) {
				vector.addElement(window);				
			}
		}
		for (int i = stackBottom.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackBottom.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (button.isSelected()) {
				vector.addElement(window);				
			}
		}
		for (int i = stackLeft.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackLeft.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (button.isSelected()) {
				vector.addElement(window);				
			}
		}
		for (int i = stackRight.size() - 1; i >= 0; i--) {
			JToggleButton button = (JToggleButton)stackRight.elementAt(i);
			DockingWindow window = (DockingWindow)cacheWindowByButton.get(button);
			if (button.isSelected()) {
				vector.addElement(window);				
			}
		}
		int size = vector.size();
		DockingWindow[] windows = new DockingWindow[size];
		for (int i = 0; i < size; i++) {
			windows[i] = (DockingWindow)vector.elementAt(i);			
		}
		vector.removeAllElements();
		return windows;
	}

	/**
	 * Returns all docking windows from every location of the docking manager.
	 * 
	 * @return all docking windows
	 * @see DockingWindow
	 */
	public DockingWindow[] getAllWindows() {
		Vector vector = new Vector(0);
		Enumeration enumeration = cacheWindowByButton.elements();
		while (enumeration.hasMoreElements()) {
			vector.addElement((DockingWindow)enumeration.nextElement());
		}
		int size = vector.size();
		DockingWindow[] allWindows = new DockingWindow[size];
		for (int i = 0; i < size; i++) {
			allWindows[i] = (DockingWindow)vector.elementAt(i);
		}
		vector.removeAllElements();
		return allWindows;
	}
	
	/**
	 * Gets all windows which are in window mode.
	 */
	public DockingWindow[] getSeparateWindows() {
		DockingWindow[] separateWindows = new DockingWindow[0];
		DockingWindow[] allWindows = getAllWindows();
		for (DockingWindow w : allWindows) {
			if (w.isWindowMode()) {
				separateWindows = (DockingWindow[])Utils.appendElement(separateWindows, w);
			}
		}
		return separateWindows;
	}
	
	/**
	 * Gets the bar location of a window. 
	 * 
	 * @return 1 = top, 2 = left, 3 = bottom, 4 = right and -1 in case the window could not be found
	 */
	public int getWindowLocation(DockingWindow window) {
		Enumeration keys = cacheWindowByButton.keys();
		while (keys.hasMoreElements()) {
			JToggleButton b = (JToggleButton)keys.nextElement();
			if (cacheWindowByButton.get(b) != window) {
				continue;
			} else {
				// A button not in any bar, e.g. already removed, gives -1.
				Container tray = b.getParent();
				if (tray == panelTop) {
					return 1;
				} else if (tray == panelBottom) {
					return 3;
				} else if (tray == panelLeft) {
					return 2;
				} else if (tray == panelRight) {
					return 4;
				} else {
					break;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Closes a window with the configured close action. If the window has already been closed then
	 * nothing happens (returning true).
	 *  
	 * @return true on success and false on any failure
	 */
	public boolean closeWindow(DockingWindow window) {
		return closeWindow(window, windowCloseAction, true);
	}
	
	public boolean closeWindow(DockingWindow window, boolean notifyWindowListeners) {
		return closeWindow(window, windowCloseAction, notifyWindowListeners);
	}

	/**
	 * Closes a window with the given close action. 
	 * 
	 * @return true on success and false on any failure
	 */
	public boolean closeWindow(DockingWindow window, int closeAction, boolean notifyWindowListeners) {
		try {
			int location = getWindowLocation(window);
			if (window.isWindowMode()) {
				controller.closeSeparateWindow(window, closeAction);
				if (notifyWindowListeners) {
					try {	
						window.windowClosed(location);
					} catch (Exception e) {}
					Vector vectorListeners = getDockingWindowListeners(window);
					if (vectorListeners != null) {
						for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
							try {
								((DockingWindowListener)it.next()).windowClosed(location);
							} catch (Exception e) {}
						}
					}
				}
				return true;
			} else {
				JToggleButton button = getButton(window);
				// An invisible button means the window is already closed, so it counts as success.
				if (!button.isVisible()) {
					// already closed
					return true;
				}
				// A shown window is closed through a click so the controller updates stacks; a
				// pressed but hidden window is only removed from its stacks.
				if (button.isSelected()) {
					DockingUtils.doClickImmediately(button);
				} else {
					Stack stack = null;
					if (button.getParent() == panelTop) {
						stack = stackTop;
					} else if (button.getParent() == panelBottom) {
						stack = stackBottom;
					} else if (button.getParent() == panelLeft) {
						stack = stackLeft;
					} else if (button.getParent() == panelRight) {
						stack = stackRight;
					}
					if (stack != null) {
						stack.remove(button);
						stackGlobal.remove(window.getID());
						updateBar(stack);
						if (!stackGlobal.isEmpty()) {
							setActiveWindow((String)stackGlobal.peek());
						}
					}
				}
				button.setVisible(false);
				window.setButtonVisible(false);
				if (window == activeWindow) {
					setActiveWindow((DockingWindow)null);
				}
				if (notifyWindowListeners) {
					try {
						window.windowClosed(location);
					} catch (Exception e) {}
					Vector vectorListeners = getDockingWindowListeners(window);
					if (vectorListeners != null) {
						for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
							try {
								((DockingWindowListener)it.next()).windowClosed(location);
							} catch (Exception e) {}
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}	
	}
	
	/**
	 * Shows and activates the window.
	 * 
	 * @return true on success and false on any failure or when the window is in window mode
	 */
	public boolean showWindow(DockingWindow window) {
		return showWindow(window, true);
	}
	
	/**
	 * Shows the window and optionally clicks its button to activate it.
	 * 
	 * @return true on success and false on any failure or when the window is in window mode
	 */
	public boolean showWindow(DockingWindow window, boolean selectButton) {
		try {
			if (window.isWindowMode()) {
				// In window mode the frame is restored and raised, created if missing, and false
				// is returned since nothing was docked.
				JFrame windowFrame = (JFrame)DialogUtils.getWindowParent(window.getComponent());
				if (windowFrame == null) {
					windowFrame = controller.enableWindowMode(window);
				}
				windowFrame.setState(JFrame.NORMAL);
				windowFrame.toFront(); 
				return false;
			} else {
				JToggleButton button = getButton(window);
				if (!button.isVisible()) {
					button.setVisible(true);
				}
				window.setButtonVisible(true);
				if (selectButton && !button.isSelected()) {
					DockingUtils.doClickImmediately(button);
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}	
	}
	
	/**
	 * Shows the window without making it the active window.
	 * 
	 * @return true on success and false on any failure or when the window is in window mode
	 */	
	public boolean showWindowNonActive(DockingWindow window) {
		CommonsCore.logMessage(Level.CONFIG, "showWindowNonActive(): " + window.getTitle());
		try {
			if (window.isWindowMode()) {
				JFrame windowFrame = (JFrame)DialogUtils.getWindowParent(window.getComponent());
				if (windowFrame == null) {
					windowFrame = controller.enableWindowMode(window);
				}
				windowFrame.setState(JFrame.NORMAL);
				// The main frame is raised later on the event thread so the separate window does
				// not take focus.
				SwingUtilities.invokeLater(() -> {
					((JFrame)DialogUtils.getWindowParent(DockingManager.this)).toFront();
				});
				return false;
			} else {
				JToggleButton button = getButton(window);
				if (!button.isVisible()) {
					button.setVisible(true);
				}
				if (!button.isSelected()) { // window is not shown, shall become shown
					// The button is selected directly instead of clicked, so the controller's
					// click handling is skipped and the active window stays unchanged.
					button.setSelected(true);
					if (window.getMode() == MODE_DOCKING_EXCLUSIVE) {
						controller.enableExclusiveMode(window);
					} else {
						Stack stack;
						JToggleButton buttonLast = null; // the button of the window being hidden
						if (button.getParent() == panelTop) {
							stack = stackTop;
						} else if (button.getParent() == panelBottom) {
							stack = stackBottom;
						} else if (button.getParent() == panelLeft) {
							stack = stackLeft;
						} else if (button.getParent() == panelRight) {
							stack = stackRight;
						} else {
							return false;
						}
						if (!stack.isEmpty()) {
							buttonLast = (JToggleButton)stack.peek();
						}
						// The former top of this bar is the window that will be replaced, since
						// only one window per bar is shown.
						DockingWindow windowLast = buttonLast != null ? (DockingWindow)cacheWindowByButton.get(buttonLast) : null;
						// notify the hiding window that it will be hidden 
						if (windowLast != null) {
							try {
								windowLast.windowBecomesHidden(windowLast.getWindowLocation());
							} catch (Exception e) {}	
						}
						if (windowLast != null) {
							Vector vectorListeners = getDockingWindowListeners(windowLast);
							if (vectorListeners != null) {
								for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
									try {
										((DockingWindowListener)it.next()).windowBecomesHidden(windowLast.getWindowLocation());
									} catch (Exception e) {}
								}
							}
						}
						// notify the current window that it becomes shown 
						try {
							window.windowBecomesShown(getWindowLocation(window));
						} catch (Exception e) {}
						// This check is always true here because window was already dereferenced
						// above.
						if (window != null) {
							Vector vectorListeners = getDockingWindowListeners(window);
							if (vectorListeners != null) {
								for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
									try {
										((DockingWindowListener)it.next()).windowBecomesShown(getWindowLocation(window));
									} catch (Exception e) {}
								}
							}
						}
						// put the button to the top of the stack
						stack.remove(button);
						stack.push(button);
						stackGlobal.remove(window.getID());
						stackGlobal.push(window.getID());
						// update bar
						updateBar(stack);
						if (windowLast != null) {
							try {
								windowLast.windowIsHiding(windowLast.getWindowLocation());
							} catch (Exception e) {}
							Vector vectorListeners = getDockingWindowListeners(windowLast);
							if (vectorListeners != null) {
								for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
									try {
										((DockingWindowListener)it.next()).windowIsHiding(windowLast.getWindowLocation());
									} catch (Exception e) {}
								}
							}
						}
						try {
							window.windowIsShowing(window.getWindowLocation());
						} catch (Exception e) {}
						Vector vectorListeners = getDockingWindowListeners(window);
						if (vectorListeners != null) {
							for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
								try {
									((DockingWindowListener)it.next()).windowIsShowing(window.getWindowLocation());
								} catch (Exception e) {}
							}
						}
					}
					window.setButtonPressed(true);
					window.setButtonVisible(true);
				}
				return true;
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
			return false;
		}
		
	}
	
	/**
	 * Hides a docking window and thereby automatically updates the docking manager.
	 * A window in window mode is iconified.
	 * 
	 * @return true on success and false on any failure or when the window is in window mode
	 */
	public boolean hideWindow(DockingWindow window) {
		try {
			if (window.isWindowMode()) {
				((JFrame)DialogUtils.getWindowParent(window.getComponent())).setState(JFrame.ICONIFIED);
				return false;
			} else {
				JToggleButton button = getButton(window);
				if (!button.isVisible()) {
					// already hidden
					return true;
				}
				if (button.isSelected()) { // window is shown, shall become hidden
					// An exclusive window is hidden through a click so the controller leaves
					// exclusive mode.
					if (window.getMode() == MODE_DOCKING_EXCLUSIVE) {
						DockingUtils.doClickImmediately(button);
						window.setButtonVisible(false);
						return true;
					} else {
						Stack stack;
						if (button.getParent() == panelTop) {
							stack = stackTop;
						} else if (button.getParent() == panelBottom) {
							stack = stackBottom;
						} else if (button.getParent() == panelLeft) {
							stack = stackLeft;
						} else if (button.getParent() == panelRight) {
							stack = stackRight;
						} else {
							// A button outside all four bars cannot be hidden and counts as
							// failure.
							return false;
						}
						
						// notify component that hiding follows
						try {
							window.windowBecomesHidden(getWindowLocation(window));
						} catch (Exception e) {}
						Vector vectorListeners = getDockingWindowListeners(window);
						if (vectorListeners != null) {
							for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
								try {
									((DockingWindowListener)it.next()).windowBecomesHidden(getWindowLocation(window));
								} catch (Exception e) {}
							}
						}
						
						// pop removes the topmost button, which is only this window's button
						// because a selected button is always the top of its bar stack; updateBar
						// selects only the peeked button.
						stack.pop();
						stackGlobal.remove(window.getID());
						// After the pop the next button on the same bar, if any, becomes the shown
						// window, so it gets the becomes-shown and is-showing notifications.
						JToggleButton buttonNow = null; // the button of the window shown next
						if (!stack.isEmpty()) {
							buttonNow = (JToggleButton)stack.peek();
						}
						DockingWindow windowNow = buttonNow != null ? (DockingWindow)cacheWindowByButton.get(buttonNow) : null;
						if (windowNow != null) {
							try {
								windowNow.windowBecomesShown(windowNow.getWindowLocation());
							} catch (Exception e) {}
							Vector vectorNowListeners = getDockingWindowListeners(windowNow);
							if (vectorNowListeners != null) {
								for (Iterator it = vectorNowListeners.iterator(); it.hasNext(); ) {
									try {
										((DockingWindowListener)it.next()).windowBecomesShown(windowNow.getWindowLocation());
									} catch (Exception e) {}
								}
							}
						}
						// updateBar runs between the "becomes" and the "is" notifications, so
						// listeners see the state both before and after the bar changes.
						updateBar(stack);
						if (window == activeWindow) {
							setActiveWindow((DockingWindow)null);
						}
						window.setButtonPressed(false);
						// notify component that it is now hidden 
						try {
							window.windowIsHiding(getWindowLocation(window));
						} catch (Exception e) {}
						Vector vectorListeners2 = getDockingWindowListeners(window);
						if (vectorListeners2 != null) {
							for (Iterator it = vectorListeners2.iterator(); it.hasNext(); ) {
								try {
									((DockingWindowListener)it.next()).windowIsHiding(getWindowLocation(window));
								} catch (Exception e) {}
							}
						}
						if (windowNow != null) {
							try {
								windowNow.windowIsShowing(windowNow.getWindowLocation());
							} catch (Exception e) {}
							Vector vectorNowListeners = getDockingWindowListeners(windowNow);
							if (vectorNowListeners != null) {
								for (Iterator it = vectorNowListeners.iterator(); it.hasNext(); ) {
									try {
										((DockingWindowListener)it.next()).windowIsShowing(windowNow.getWindowLocation());
									} catch (Exception e) {}
								}
							}
						}
						// The most recently pressed window left in the global stack becomes
						// active, which may be on another bar.
						if (!stackGlobal.isEmpty()) {
							setActiveWindow((String)stackGlobal.peek());
						}
						return true;
					}
				}
				return true;
			}
		} catch (Exception e) {
			return false;
		}	
	}

	/**
	 * Refreshes the currently active window.
	 */
	public void refresh() {
		if (activeWindow != null) {
			activeWindow.refresh();
		}
	}

	/**
	 * Gets a docking window reference by its ID.
	 * 
	 * @param id the id returned by <code>DockingWindow.getID()</code>
	 * @return the <code>DockingWindow</code> object or null when not found
	 */
	protected DockingWindow getWindow(String id) {
		DockingWindow[] windows = getAllWindows();
		for (DockingWindow dw : windows) {
			// Returns the first window whose id matches; duplicate ids cannot be told apart.
			if (dw.getID().equals(id)) {
				return dw;
			}
		}
		return null;
	}
	
	protected void setActiveWindow(String id) {
		setActiveWindow(getWindow(id));
	}

	/**
	 * Informs the docking manager which window is active. 
	 */
	public void setActiveWindow(DockingWindow window) {
		// Notifications fire only on a real change, but the decorations are refreshed on every
		// call.
		if (activeWindow != window) {
			String title = window != null ? window.getTitle() : "null";
			CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false) + ": " + title);
			if (activeWindow != null) {
				try {
					activeWindow.windowIsInactive(getWindowLocation(activeWindow));
				} catch (Exception e) {}
				Vector vectorListeners = getDockingWindowListeners(activeWindow);
				if (vectorListeners != null) {
					for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
						try {
							((DockingWindowListener)it.next()).windowIsInactive(getWindowLocation(activeWindow));
						} catch (Exception e) {}
					}
				}
			}
			activeWindow = window;
			if (actionManager != null) {
				if (activeWindow != null) {
					actionManager.setControl(activeWindow.getActionDelegate());
				} else {
					actionManager.setControl((Controllable)null);
				}
			}
			if (activeWindow != null) {
				try {
					activeWindow.windowIsActive(getWindowLocation(activeWindow));
				} catch (Exception e) {
				}
				Vector vectorListeners = getDockingWindowListeners(activeWindow);
				if (vectorListeners != null) {
					for (Iterator it = vectorListeners.iterator(); it.hasNext(); ) {
						try {
							((DockingWindowListener)it.next()).windowIsActive(getWindowLocation(activeWindow));
						} catch (Exception e) {}
					}
				}
			}
		}
		// mark the decoration of the active window as selected
		DockingWindow[] windows = getShownWindowsInDock();
		for (DockingWindow w : windows) {
			SimpleInternalFrame decoration = getWindowDecoration(w);
			if (decoration != null) {
				decoration.setSelected(w == activeWindow);
			}
		}
	}
	
	public DockingWindow getActiveWindow() {
		return activeWindow;
	}
	
	public DockingWindow getActiveWindowInDock() {
		DockingWindow window = null;
		// The last pressed id names the active window in the dock, or null if nothing is pressed.
		String[] sequence = getPressedSequence();
		if (sequence != null && sequence.length >= 1) {
			window = getWindow(sequence[sequence.length - 1]);
		}
		return window;
	}
	
	public void updateActionDelegate(DockingWindow window) {
		// Only the active window's delegate is pushed to the action manager.
		if (window != activeWindow) {
			return;
		}
		if (actionManager != null) {
			if (activeWindow != null) {
				actionManager.setControl(activeWindow.getActionDelegate());
			} else {
				actionManager.setControl((Controllable)null);
			}
		}
	}
	
	public Controllable getActionDelegate() {
		if (actionManager != null && activeWindow != null) {
			return activeWindow.getActionDelegate();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the decoration object that contains the <code>DockingWindow</code>'s components or
	 * null when there is none.
	 */
	public static SimpleInternalFrame getWindowDecoration(DockingWindow window) {
		// Expects the component's parent to use a BorderLayout with the decoration in NORTH;
		// another layout makes this cast fail.
		Container parent = window.getComponent().getParent();
		if (parent == null) {
			return null;
		} else {
			BorderLayout layout = (BorderLayout)parent.getLayout();
			Component decoration = layout.getLayoutComponent(BorderLayout.NORTH); 
			if (decoration instanceof SimpleInternalFrame) {
				return ((SimpleInternalFrame)decoration);
			} else {
				return null;
			}
		}
	}

	/**
	 * Sets a status bar which may be used by dockable components.
	 * 
	 * @param statusBar - a StatusBar instance
	 * @see #getStatusBar
	 */
	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}
	
	/**
	 * Gets the status bar which may be used by dockable components. 
	 * 
	 * @see #setStatusBar
	 */
	public StatusBar getStatusBar() {
		return statusBar;
	}
	
	/**
	 * Returns all docking windows whose class name matches <code>className</code>.
	 * @param className - the fully qualified class name, i.e. separated by '.'
	 * @return a possible empty <code>DockingWindow</code> array; never null
	 * @see #findFirstBestWindow(Class)
	 */
	public DockingWindow[] findWindows(String className) {
		Vector vectorFound = new Vector(0);
		Enumeration enumeration = cacheWindowByButton.elements();
		while (enumeration.hasMoreElements()) {
			DockingWindow runnable = (DockingWindow)enumeration.nextElement();
			if (runnable.getClass().getName().equals(className)) {
				vectorFound.addElement(runnable);
			}
		}
		int size = vectorFound.size();
		DockingWindow[] windows = new DockingWindow[vectorFound.size()];
		for (int i = 0; i < size; i++) {
			windows[i] = (DockingWindow)vectorFound.elementAt(i);
		}
		vectorFound.removeAllElements();
		return windows;
	}
	
	/**
	 * Returns the first found docking window whose class name matches <code>className</code>. If there
	 * is no such instance <code>null</code> will be returned.
	 * @param className - the fully qualified class name, i.e. separated by '.'
	 * @return null on failure 
	 * @see #findWindows(Class)
	 */
	public DockingWindow findFirstBestWindow(String className) {
		DockingWindow[] windows = findWindows(className);
		return windows.length >= 1 ? windows[0] : null;
	}
	
	/**
	 * Returns all docking windows whose class is exactly <code>windowClass</code>.
	 * @param windowClass - the window class
	 * @return a possible empty <code>DockingWindow</code> array; never null
	 * @see #findFirstBestWindow(Class)
	 */
	public DockingWindow[] findWindows(Class windowClass) {
		return findWindows(windowClass.getName());
	}
	
	/**
	 * Returns the first found docking window whose class is exactly <code>windowClass</code>. If there
	 * is no such instance <code>null</code> will be returned.
	 * @param windowClass - the window class
	 * @return null on failure 
	 * @see #findWindows(Class)
	 */
	public DockingWindow findFirstBestWindow(Class windowClass) {
		DockingWindow[] windows = findWindows(windowClass);
		return windows.length >= 1 ? windows[0] : null;
	}
	
	/**
	 * Returns all docking windows of the docking manager of <code>component</code> whose class name
	 * matches className.
	 * @see #findWindows
	 */
	public static DockingWindow[] findWindows(Component component, String className) {
		DockingManager manager = DockingUtils.findDockingManager(component);
		if (manager != null) {
			return manager.findWindows(className);
		} else {
			return new DockingWindow[0];
		}
	}
	
	/**
	 * Returns all docking windows of the docking manager of <code>component</code> whose class is
	 * exactly <code>windowClass</code>.
	 * @param component a component used to find the docking manager
	 * @see #findFirstBestWindow
	 */
	public static DockingWindow[] findWindows(Component component, Class windowClass) {
		return findWindows(component, windowClass.getName());
	}
	
	/**
	 * Starts a new background task. If a task window exists and the task shall run in the background,
	 * no dialog is shown and null is returned. Otherwise a task dialog is shown and updated every 250
	 * milliseconds while the task is alive.
	 * 
	 * @param task the task to run
	 * @param taskIcon the icon that symbolizes the task kind, may be <code>null</code>
	 * @param taskDialogName the dialog name for publishing to application events
	 * @param customComponent a custom component for the dialog, may be <code>null</code>
	 * @return the task dialog or null
	 */
	public TaskDialog startBackgroundTask(BackgroundTask task, Icon taskIcon, String taskDialogName, TaskDialogCustom customComponent) {
		DockingWindow[] windows = findWindows(TaskWindow.class);
		// A task window is only used when exactly one exists; zero or several mean the dialog path
		// is taken.
		TaskWindow manager = windows.length == 1 ? (TaskWindow)windows[0] : null;
		boolean closeWhenFinished = task.isAutoClose();
		boolean runOnBackground = task.isAutoBackground();
		// With a task window and background mode, the task is started without any dialog and null
		// is returned.
		if (manager != null && runOnBackground) {
			bgTaskManager.startTask(task);
			try {
				// invoke manager update to display the new task
				manager.refresh();
				// Only windows marked automatic are brought into view when a task is added.
				if (DockingManager.isAutomatic(manager)) { // honor property "automatic"
					showWindow(manager);
				}
			} catch (Exception e) {}
			return null;
		}
		
		TaskDialog taskDialog; 
		Window windowParent = DialogUtils.getWindowParent(this);		
		taskDialog = TaskDialog.createDefaultDialog(windowParent, taskIcon, task.getTitle(), task.getDescription());
		task.setDialog(taskDialog); // assign the task a dialog

		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)taskDialog);
		// The dialog size before any custom component is kept so the log panel listener can
		// restore it on collapse.
		Dimension sizeDeco = taskDialog.getSize();
		if (customComponent != null) {
			taskDialog.setCustomComponent(customComponent);
			Dimension sizeComponent = taskDialog.getSize();
			try {
				Dimension size = customComponent.getComponent().getPreferredSize();
				taskDialog.setSize(size.width, sizeComponent.height + size.height);
				size = taskDialog.getSize();
				if (windowParent != null) {
					taskDialog.setLocation(DialogUtils.centerForWindow(windowParent, size.width, size.height));
				}
			} catch (Exception e) {}
		} else {
			Vector vectorOutput = task.getOutput();
			if (vectorOutput != null) {
				LogHistoryCustom logHistory = new LogHistoryCustom(vectorOutput);
				CollapsiblePanel collapsible = logHistory.getCollapsiblePanel();
				collapsible.expand();
				collapsible.addListener(new TaskDialogResizeListener(this, taskDialog, sizeDeco, logHistory));
				taskDialog.setCustomComponent(logHistory);
				Dimension size = taskDialog.getSize();
				// The height grows by 145 pixels to make room for the expanded log panel.
				taskDialog.setSize(size.width, size.height + 145); // room for the log panel
				size = taskDialog.getSize();
				if (windowParent != null) {
					taskDialog.setLocation(DialogUtils.centerForWindow(windowParent, size.width, size.height));
				}
			}
		}

		// make the checkbox ("Close When Finished") reflect the current state
		JCheckBox cbClose = taskDialog.getAutoClose();
		cbClose.setSelected(closeWhenFinished);
		
		// make the checkbox ("Run on Background") reflect the current state
		JCheckBox cbRunOnBackground = taskDialog.getAutoBackground();
		cbRunOnBackground.setVisible(manager != null);
		if (cbRunOnBackground.isVisible()) {
			cbRunOnBackground.setSelected(runOnBackground);
		}

		// the background button is only shown when a task window exists
		taskDialog.getButton(TaskDialog.BUTTON_BACKGROUND).setVisible(manager != null);
		
		taskDialog.setDefaultButton(0);
		
		taskDialog.setTask(task);
		// The task is started only after the dialog is set up so the updater thread has a dialog
		// to refresh.
		final String taskID = bgTaskManager.startTask(task);
		
		// update the dialog until the task has finished, in an own thread
		Runnable runnable = () -> {
			try {
				// The dialog is refreshed on the event thread every 250 milliseconds while the
				// task runs, and once more after it ends.
				while (bgTaskManager.isTaskInstanceAlive(task)) {
					SwingUtilities.invokeLater(taskDialog::update);
					Thread.sleep(250); // milliseconds
				}
				SwingUtilities.invokeLater(taskDialog::update);
			} catch (Exception e) {}
			// After an interrupt the task may still be alive; then the final update is skipped.
			if (!bgTaskManager.isTaskInstanceAlive(task)) {
				bgTaskManager.checkFinishedTasks();
				SwingUtilities.invokeLater(taskDialog::updateFinal);
			}
			CommonsCore.getInstance().getLogger().log(Level.CONFIG, "Task dialog updater terminated");
		};
		Thread threadUpdate = new Thread(runnable, "[commons] Task Dialog Updater");
		threadUpdate.setPriority(Thread.MIN_PRIORITY);
		threadUpdate.start();
		requestFocus();
		String eventName = taskDialogName != null ? taskDialogName : "Commons_TaskDialog";
		CommonsCore.publishEvent(eventName, taskDialog);
		// execute blocks until the dialog closes; its result selects the branch below.
		int result = taskDialog.execute();
		CommonsCore.notifyEvent(eventName);
		try {
			// Stops the updater thread once the dialog is closed, ending its sleep early.
			threadUpdate.interrupt();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		task.setAutoClose(taskDialog.getAutoClose().isSelected());
		// The background choice is stored only if the checkbox was offered, i.e. a task window
		// exists.
		task.setAutoBackground(cbRunOnBackground.isVisible() && cbRunOnBackground.isSelected());
		// Background moves the task to the background, Close closes it, Cancel stops it.
		if (result == TaskDialog.BUTTON_BACKGROUND) { // moved to background
			try {
				if (manager != null) {
					// invoke manager update to display the new output
					manager.refresh();
					if (DockingManager.isAutomatic(manager)) { // honor property "automatic"
						showWindow(manager);
					}
				}
			} catch (Exception e) {}
		} else if (result == TaskDialog.BUTTON_CLOSE) { // close the task
			if (task.getStatus() != BackgroundTask.RUNNING) {
				if (taskID != null) {
					// remove task from working memory
					bgTaskManager.removeTask(taskID);
				}
			}
		} else if (result == TaskDialog.BUTTON_CANCEL) {
			Runnable runnableStop = () -> {
				int reason;
				if (taskDialog.isTimeout()) {
					reason = BackgroundTask.TIMED_OUT; // timeout
				} else {
					reason = BackgroundTask.CANCELLED; // cancelled
				}
				// A non-null result means the stop succeeded; otherwise the task is either still
				// running or already done.
				if (bgTaskManager.stopTask(taskID, reason) != null) { // task was stopped
					bgTaskManager.removeTask(taskID);
					String statusMessage = CommonsCore.getText(DockingManager.class, "MESSAGE_INTERRUPTED");
					ImageIcon taskStateIcon = (ImageIcon)IconCache.getInstance().request(TaskDialog.ICON_INFO.toString());
					getStatusBar().showMessage(statusMessage, taskStateIcon, 5000);
				} else if (bgTaskManager.getTask(taskID).getStatus() == BackgroundTask.RUNNING) { // task is still running
					// invoke manager update to display the new output
					try {
						if (manager != null) {
							manager.refresh();
							if (DockingManager.isAutomatic(manager)) { // honor property "automatic"
								showWindow(manager);
							}
						}
					} catch (Exception e) {}
					String statusMessage = CommonsCore.getText(DockingManager.class, "MESSAGE_INTERRUPT_FAILED");
					ImageIcon taskStateIcon = (ImageIcon)IconCache.getInstance().request(TaskDialog.ICON_WARNING.toString());
					getStatusBar().showMessage(statusMessage, taskStateIcon, 10000);
				} else { // task already finished, remove it silently
					bgTaskManager.removeTask(taskID);
				}
			};
			// Stopping may block, so on the event thread it runs in a separate thread to keep the
			// UI responsive.
			if (!SwingUtilities.isEventDispatchThread()) {
				runnableStop.run(); // run directly outside the EDT
			} else {
				Thread threadStop = new Thread(runnableStop, "[commons] Task Stopper");
				threadStop.setPriority(Thread.MIN_PRIORITY);
				threadStop.start(); // executed in a spawned thread
			}
		}
		return taskDialog;
	}
	
	/**
	 * Gets the internal background task manager. An instance of such manager is always created by the 
	 * docking manager even if unused.
	 */
	public TaskManager getBackgroundTaskManager() {
		return bgTaskManager;
	}
	
	@Override
	public void doLayout() {
		Dimension dimLeft = panelLeft.getPreferredSize();
		Dimension dimRight = panelRight.getPreferredSize();
		Dimension dimTop = panelTop.getPreferredSize();
		Dimension dimBottom = panelBottom.getPreferredSize();
		// Corner spacers match the side bar width and top or bottom bar height so the horizontal
		// bars line up with the side bars.
		spacerTopLeft.setPreferredSize(new Dimension(dimLeft.width, dimTop.height));
		spacerTopRight.setPreferredSize(new Dimension(dimRight.width, dimTop.height));
		spacerBottomLeft.setPreferredSize(new Dimension(dimLeft.width, dimBottom.height));
		spacerBottomRight.setPreferredSize(new Dimension(dimRight.width, dimBottom.height));
		// Spacers are shown only when the side bar has a visible button, so an empty side bar
		// leaves no gap.
		boolean leftContainsButtons = hasVisibleButtons(panelLeft);
		spacerTopLeft.setVisible(leftContainsButtons);
		spacerBottomLeft.setVisible(leftContainsButtons);
		boolean rightContainsButtons = hasVisibleButtons(panelRight);
		spacerTopRight.setVisible(rightContainsButtons);
		spacerBottomRight.setVisible(rightContainsButtons);
		// continue working
		super.doLayout();
	}
	
	/**
	 * Defines an action manager for this docking manager which receives the action delegate of the
	 * active window.
	 */
	public void setActionManager(ActionRouter manager) {
		actionManager = manager;
	}
	
	final void hideUnpinnedWindows(Component leaveOpenComponent) {
		// Hides all shown unpinned windows except the active one and the one
		// which is or contains the given component.
		DockingWindow[] activeUnpinnedWindows = getActiveUnpinnedWindows();
		for (DockingWindow w : activeUnpinnedWindows) {
			// Only windows still shown are hidden; the active window and the window containing the
			// focused component are kept.
			if (getButton(w).isSelected()) { // window is shown, shall become hidden
				if (w == activeWindow) {
					continue;
				}
				Component component = w.getComponent();
				if (component instanceof Container) {
					// do not hide the window when its component contains this one
					if (GuiUtils.isDescendantOf(leaveOpenComponent, (Container)component)) {						
					} else if (leaveOpenComponent == component) {
					} else {
						try {
							hideWindow(w);
						} catch (Exception e) {
						}
					}
				} else {
					if (leaveOpenComponent == component) {
					} else {
						try {
							hideWindow(w);
						} catch (Exception e) {
						}
					}
				}
			} else {
				continue;
			}
		}
	}
	
	/**
	 * Returns the ids of the pressed windows in the order they were pressed. The last element
	 * represents the most recently pressed window.
	 *
	 * @return an array that may be reused by the method {@code setPressedSequence()}
	 */
	public String[] getPressedSequence() {
		Object[] buttonsPressed = stackGlobal.toArray();
		String[] ids = new String[buttonsPressed.length];
		for (int i = 0; i < buttonsPressed.length; i++) {
			ids[i] = (String)buttonsPressed[i];
		}
		// Logs the sequence under the caller's name at CONFIG level.
		CommonsCore.logMessage(Level.CONFIG, Utils.getCallingMethod(false) + ": " + StringUtils2.join(ids, ", "));
		return ids;
	}
	
	/**
	 * Sets the pressed sequence to a certain history. The windows are clicked in the order of the
	 * ids.
	 * 
	 * @param windowIDs an array obtained by {@code getPressedSequence()} or any similar array reference
	 */
	public void setPressedSequence(String[] windowIDs) {
		CommonsCore.logMessage(Level.CONFIG, "setPressedSequence(): " + StringUtils2.join(windowIDs, ", "));
		DockingWindow windowActive = null;
		try {
			// Each id is clicked in order and the loop waits up to 5000 milliseconds for it to
			// become active, so the global stack is rebuilt in the given order; unknown ids are
			// skipped.
			for (String id : windowIDs) {
				Enumeration enumeration = cacheWindowByButton.keys();
				while (enumeration.hasMoreElements()) {
					JToggleButton button = (JToggleButton)enumeration.nextElement();
					windowActive = (DockingWindow)cacheWindowByButton.get(button);
					if (!windowActive.getID().equals(id)) {
						continue;
					} else {
						try {
							DockingUtils.doClickImmediately(button);
						} catch (Exception e) {
							CommonsCore.logException(e);
						}
						// wait until the window has been activated
						ThreadUtils.waitUntil(5000, windowActive, w -> {
							return getActiveWindow() == w;
						});
						break;
					}
				}
			}
		} catch (Exception e) {
			return;
		} finally {
			// windowActive holds the window examined last, which is the last matching one when the
			// final id is found; it is set active even after an exception.
			setActiveWindow(windowActive);
		}
	}

	public void updateButton(DockingWindow window) {
		JToggleButton button = getButton(window);
		if (button != null) {
			int position = getWindowLocation(window);
			configureButton(button, window, position);
		}
	}
	
	private void configureButton(JToggleButton button, DockingWindow window, int position) {
		JLabel buttonLabel = new JLabel();
		JFrame jframe = null;
		if (window.isWindowMode()) {
			Window windowParent = DialogUtils.getWindowParent(window.getComponent());
			if (windowParent instanceof JFrame) {
				jframe = (JFrame)windowParent;
			}
		}

		int labelHeight = 22;
		ImageIcon icon = window.getIcon();
		if (icon != null) {
			if (position == 2) {
				// Width and height are swapped so the rotated icon fits; it is then rotated the
				// opposite way of the button image, so after the whole label is rotated the icon
				// appears upright.
				BufferedImage image = new BufferedImage(icon.getIconHeight(), icon.getIconWidth(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = image.createGraphics();
				graphics.drawImage(icon.getImage(), 0, 0, this);
				buttonLabel.setIcon(new ImageIcon(GuiUtils.rotateClockwise(image)));
			} else if (position == 4) {
				BufferedImage image = new BufferedImage(icon.getIconHeight(), icon.getIconWidth(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = image.createGraphics();
				graphics.drawImage(icon.getImage(), 0, 0, this);
				buttonLabel.setIcon(new ImageIcon(GuiUtils.rotateCounterClockwise(image)));
			} else {
				buttonLabel.setIcon(icon);
			}
			buttonLabel.setIconTextGap(4);
			// The label is at least 22 pixels high, or the icon height plus 6, e.g. a 20 pixel
			// icon gives 26.
			labelHeight = Math.max(labelHeight, icon.getIconHeight() + 6);
			if (jframe != null) {
				jframe.setIconImage(icon.getImage());
			}
		}

		String strTitle = window.getTitle();
		if (strTitle != null) {
			buttonLabel.setText(strTitle);
			if (jframe != null) {
				jframe.setTitle(strTitle);
			}
		}
		
		buttonLabel.setPreferredSize(new Dimension(buttonLabel.getPreferredSize().width, labelHeight));
		buttonLabel.setSize(new Dimension(buttonLabel.getPreferredSize().width, labelHeight));
		
		// paint the label into an image which is used as the button icon
		Dimension size = buttonLabel.getPreferredSize(); 
		// The label is painted into an image that becomes the button icon, which lets the left and
		// right bars show it rotated.
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		buttonLabel.paint(graphics);
		
		Insets ins = button.getInsets();
		if (position == 1) {
			button.setIcon(new ImageIcon(image));
			button.setPreferredSize(
					new Dimension(size.width + ins.left + ins.right, size.height)
			);
		} else if (position == 3) {
			button.setIcon(new ImageIcon(image));
			button.setPreferredSize(
					new Dimension(size.width + ins.left + ins.right, size.height)
			);
		} else if (position == 2) {
			button.setIcon(new ImageIcon(GuiUtils.rotateCounterClockwise(image)));
			int correction = 1;
			// For the side bars the button is rotated, so the label height becomes the width and
			// the label width plus insets becomes the height; correction minus one adds nothing.
			button.setPreferredSize(
				new Dimension(size.height + correction - 1, size.width + ins.left + ins.right)			
			);
		} else if (position == 4) {
			button.setIcon(new ImageIcon(GuiUtils.rotateClockwise(image)));
			int correction = 1;
			button.setPreferredSize(
				new Dimension(size.height + correction - 1, size.width + ins.left + ins.right)			
			);
		} else {
			// Reached only for an unknown location; addWindow calls this before its own position
			// check, so the exception comes from here.
			throw new IllegalArgumentException("Unknown window location " + position);
		}	

		String strToolTip = window.getToolTip();
		if (strToolTip != null) {
			button.setToolTipText(strToolTip);
		}
	}
	
	public static boolean isAutomatic(DockingWindow window) {
		return window.isAutomatic();
	}
	
	/**
	 * Defines menu items that have been associated with accelerator keys.
	 * 
	 * @param menuItems the array or null for deregistering
	 */
	public void setDockingAccelerators(JMenuItem[] menuItems) {
		// Passing null removes the accelerators; installDockingAccelerators then does nothing.
		acceleratorItems = menuItems; // may be null
	}
	
	/**
	 * Installs the docking accelerators to a given frame if any are defined.
	 */
	public void installDockingAccelerators(JFrame root) {
		if (acceleratorItems != null && acceleratorItems.length >= 1) {
			GuiUtils.bindMenuAcceleratorsToFrame(root, acceleratorItems);
		}
	}

	/**
	 * Gets the frame this docking manager is shown in, or null when it is not inside a frame.
	 */
	public JFrame getFrame() {
		Window parent = DialogUtils.getWindowParent(this);
		return parent instanceof JFrame ? (JFrame)parent : null;
	}

	public void setParentWindow(Window parentWindow) {
		parentWindow.addWindowFocusListener(new ParentWindowFocusListener(this));
	}

	public void setWindowCloseOnEscape(boolean windowCloseOnEscape) {
		this.hideOnEscape = windowCloseOnEscape;
	}
	
	/**
	 * Defines the action used when a window is closed.
	 *  
	 * @param paramClose either <em>CLOSE_DOCK_SHOW</em>, <em>CLOSE_DOCK_HIDE</em> or <em>CLOSE_FULL</em>
	 */
	public void setWindowCloseAction(int paramClose) {
		// Any value outside the three close actions is rejected and the previous action stays.
		if (paramClose != DockingUnit.CLOSE_DOCK_SHOW && 
			paramClose != DockingUnit.CLOSE_DOCK_HIDE &&
			paramClose != DockingUnit.CLOSE_FULL) {
			throw new IllegalArgumentException("Parameter closeaction is invalid");
		}
		windowCloseAction = paramClose;
	}
	
	/**
	 * Registers a new application state listener that will be notified at exit points. If the object already
	 * exists, it will be registered twice.
	 */
	public synchronized void addApplicationStateListener(ApplicationStateListener appListener) {
		if (appStateListeners == null) {
			appStateListeners = new Vector(0);
		}
		appStateListeners.addElement(appListener);
	}
	
	/**
	 * Deregisters an already registered application state listener. If the object does
	 * not exist, no exception will be thrown. If the object exists more than once it will only
	 * be deregistered once.
	 */
	public void removeApplicationStateListener(ApplicationStateListener appListener) {
		if (appStateListeners != null) {
			// Vector.remove drops only the first occurrence, so a listener added twice stays
			// registered once.
			appStateListeners.remove(appListener);
		}
	}
	
	/**
	 * Determines whether the application is allowed to be closed. All registered application state listeners will
	 * be asked.
	 *
	 * @return <em>true</em> when all listeners allow the application to be closed or when there are no
	 * 		registered listeners, <em>false</em> when at least one listener denies closing the application.
	 */
	public boolean canExit() {
		if (appStateListeners == null) { // no veto
			return true;
		}
		Enumeration enumeration = appStateListeners.elements();
		while (enumeration.hasMoreElements()) {
			ApplicationStateListener appListener = (ApplicationStateListener)enumeration.nextElement();
			// The first listener that refuses ends the check; later listeners are not asked.
			if (!appListener.canExit()) {
				return false;
			}
		}
		// if reached here then all listeners have consented 
		return true;
	}
	
	/**
	 * Informs all application state listeners that the application exits.
	 */
	public void doOnExit() {
		if (appStateListeners == null) {
			return;
		}
		Enumeration enumeration = appStateListeners.elements();
		while (enumeration.hasMoreElements()) {
			ApplicationStateListener appListener = (ApplicationStateListener)enumeration.nextElement();
			// One failing listener does not stop the others from being told about the exit.
			try {
				appListener.doOnExit();
			} catch (Throwable t) {
				CommonsCore.logException(t);
			}
		}
	}
	
	/**
	 * Defines the actions on the main window for iconifying, deiconifying and bringing it to front.
	 * The window listener is installed on the first invocation.
	 */
	public synchronized void setMainWindowActions(boolean iconify, boolean deiconify, boolean tofront) {
		// Assumes this manager sits inside a JFrame; another parent type makes this cast fail.
		JFrame mainFrame = (JFrame)DialogUtils.getWindowParent(this);
		
		this.iconify = iconify;
		this.deiconify = deiconify;
		this.tofront = tofront;
		// The frame listener is installed only once; later calls just change the flags it reads.
		if (frameListener == null) {
			frameListener = new MainFrameListener(this, mainFrame);
			mainFrame.addWindowListener(frameListener);
		}
	}
	
	/**
	 * Hides all automatically managed windows of the given class.
	 * 
	 * @param windowClass the window class that must match exactly
	 * @return true when at least one window succeeded
	 */
	public boolean hideWindowAuto(Class windowClass) {
		int count = 0;
		DockingWindow[] windows = findWindows(windowClass);
		if (windows != null) {
			for (DockingWindow w : windows) {
				if (w.isAutomatic()) {
					if (hideWindow(w)) {
						count++;
					}
				}
			}
		}
		return count >= 1;
	}
	
	/**
	 * Shows all automatically managed windows of the given class.
	 * 
	 * @param windowClass the window class that must match exactly
	 * @return true when at least one window succeeded
	 */
	public boolean showWindowAuto(Class windowClass) {
		int count = 0;
		DockingWindow[] windows = findWindows(windowClass);
		if (windows != null) {
			for (DockingWindow w : windows) {
				if (w.isAutomatic()) {
					if (showWindow(w)) {
						count++;
					}
				}
			}
		}
		return count >= 1;		
	}
	
	/**
	 * Registers a listener for a dockable window.
	 * 
	 * @param dockingWindow the observable dockable window
	 * @param windowListener a new listener
	 */
	public synchronized void addDockingWindowListener(DockingWindow dockingWindow, DockingWindowListener windowListener) {
		if (windowListeners == null) {
			windowListeners = new Hashtable(1);
		}
		// Listener lists are created per window on first use; the same listener added twice is
		// notified twice.
		Vector vectorListeners = (Vector)windowListeners.computeIfAbsent(dockingWindow, wnd -> new Vector(1));
		vectorListeners.addElement(windowListener);
	}
	
	/**
	 * Deregisters a listener from a dockable window. If non existent it will fail silently. 
	 * 
	 * @param dockingWindow the observable dockable window
	 * @param windowListener the listener to remove
	 */
	public void removeDockingWindowListener(DockingWindow dockingWindow, DockingWindowListener windowListener) {
		if (windowListeners != null) {
			Vector vectorListeners = (Vector)windowListeners.get(dockingWindow);
			if (vectorListeners != null) {
				vectorListeners.removeElement(windowListener);
			}			
		}
	}
	
	protected Vector getDockingWindowListeners(DockingWindow dockingWindow) {
		if (windowListeners != null) {
			return (Vector)windowListeners.get(dockingWindow);
		}
		return null;
	}
	
	/**
	 * Determines whether a dockable window is visible, i.e. its button is visible or it is in window
	 * mode with a parent frame.
	 */
	public boolean isWindowVisible(DockingWindow dockingWindow) {
		JToggleButton button = getButton(dockingWindow);
		Frame windowFrame = DialogUtils.getFrameParent(dockingWindow.getComponent());
		// Visible means the bar button is shown, or the window is in window mode and has a parent
		// frame.
		return button != null && button.isVisible() || 
			(dockingWindow.isWindowMode() && windowFrame != null);
	}

	private void initComponents() {
		JPanel panel1 = new JPanel();
		spacerTopLeft = new JLabel();
		JPanel panel10 = new JPanel();
		panelTop = new JPanel();
		spacerTopRight = new JLabel();
		JPanel panel5 = new JPanel();
		panelLeft = new JPanel();
		JPanel panel6 = new JPanel();
		panelRight = new JPanel();
		JPanel panel2 = new JPanel();
		spacerBottomLeft = new JLabel();
		JPanel panel11 = new JPanel();
		panelBottom = new JPanel();
		spacerBottomRight = new JLabel();
		panelCenter = new JPanel();
		decoCenter = new SimpleInternalFrame();

		//======== this ========
		setBorder(new EmptyBorder(2, 2, 2, 2));
		setName("this");
		setLayout(new BorderLayout());

		//======== panel1 ========
		{
			panel1.setName("panel1");
			panel1.setLayout(new BorderLayout());

			//---- spacerTopLeft ----
			spacerTopLeft.setPreferredSize(new Dimension(14, 0));
			spacerTopLeft.setName("spacerTopLeft");
			panel1.add(spacerTopLeft, BorderLayout.WEST);

			//======== panel10 ========
			{
				panel10.setName("panel10");
				panel10.setLayout(new BorderLayout());

				//======== panelTop ========
				{
					panelTop.setBorder(new EmptyBorder(0, 0, 2, 0));
					panelTop.setOpaque(false);
					panelTop.setName("panelTop");
					panelTop.setLayout(new GridBagLayout());
					((GridBagLayout)panelTop.getLayout()).columnWidths = new int[] {0};
					((GridBagLayout)panelTop.getLayout()).rowHeights = new int[] {0};
					((GridBagLayout)panelTop.getLayout()).columnWeights = new double[] {1.0E-4};
					((GridBagLayout)panelTop.getLayout()).rowWeights = new double[] {1.0E-4};
				}
				panel10.add(panelTop, BorderLayout.WEST);
			}
			panel1.add(panel10, BorderLayout.CENTER);

			//---- spacerTopRight ----
			spacerTopRight.setPreferredSize(new Dimension(14, 0));
			spacerTopRight.setName("spacerTopRight");
			panel1.add(spacerTopRight, BorderLayout.EAST);
		}
		add(panel1, BorderLayout.NORTH);

		//======== panel5 ========
		{
			panel5.setName("panel5");
			panel5.setLayout(new BorderLayout());

			//======== panelLeft ========
			{
				panelLeft.setBorder(new EmptyBorder(0, 0, 0, 2));
				panelLeft.setOpaque(false);
				panelLeft.setName("panelLeft");
				panelLeft.setLayout(new GridBagLayout());
				((GridBagLayout)panelLeft.getLayout()).columnWidths = new int[] {0};
				((GridBagLayout)panelLeft.getLayout()).rowHeights = new int[] {0};
				((GridBagLayout)panelLeft.getLayout()).columnWeights = new double[] {1.0E-4};
				((GridBagLayout)panelLeft.getLayout()).rowWeights = new double[] {1.0E-4};
			}
			panel5.add(panelLeft, BorderLayout.NORTH);
		}
		add(panel5, BorderLayout.WEST);

		//======== panel6 ========
		{
			panel6.setBorder(new EmptyBorder(0, 1, 0, 0));
			panel6.setName("panel6");
			panel6.setLayout(new BorderLayout());

			//======== panelRight ========
			{
				panelRight.setBorder(new EmptyBorder(0, 2, 0, 0));
				panelRight.setOpaque(false);
				panelRight.setName("panelRight");
				panelRight.setLayout(new GridBagLayout());
				((GridBagLayout)panelRight.getLayout()).columnWidths = new int[] {0};
				((GridBagLayout)panelRight.getLayout()).rowHeights = new int[] {0};
				((GridBagLayout)panelRight.getLayout()).columnWeights = new double[] {1.0E-4};
				((GridBagLayout)panelRight.getLayout()).rowWeights = new double[] {1.0E-4};
			}
			panel6.add(panelRight, BorderLayout.NORTH);
		}
		add(panel6, BorderLayout.EAST);

		//======== panel2 ========
		{
			panel2.setName("panel2");
			panel2.setLayout(new BorderLayout());

			//---- spacerBottomLeft ----
			spacerBottomLeft.setPreferredSize(new Dimension(14, 0));
			spacerBottomLeft.setName("spacerBottomLeft");
			panel2.add(spacerBottomLeft, BorderLayout.WEST);

			//======== panel11 ========
			{
				panel11.setBorder(new EmptyBorder(1, 0, 0, 0));
				panel11.setName("panel11");
				panel11.setLayout(new BorderLayout());

				//======== panelBottom ========
				{
					panelBottom.setBorder(new EmptyBorder(2, 0, 0, 0));
					panelBottom.setOpaque(false);
					panelBottom.setName("panelBottom");
					panelBottom.setLayout(new GridBagLayout());
					((GridBagLayout)panelBottom.getLayout()).columnWidths = new int[] {0};
					((GridBagLayout)panelBottom.getLayout()).rowHeights = new int[] {0};
					((GridBagLayout)panelBottom.getLayout()).columnWeights = new double[] {1.0E-4};
					((GridBagLayout)panelBottom.getLayout()).rowWeights = new double[] {1.0E-4};
				}
				panel11.add(panelBottom, BorderLayout.WEST);
			}
			panel2.add(panel11, BorderLayout.CENTER);

			//---- spacerBottomRight ----
			spacerBottomRight.setPreferredSize(new Dimension(14, 0));
			spacerBottomRight.setName("spacerBottomRight");
			panel2.add(spacerBottomRight, BorderLayout.EAST);
		}
		add(panel2, BorderLayout.SOUTH);

		//======== panelCenter ========
		{
			panelCenter.setBorder(new EmptyBorder(2, 0, 0, 0));
			panelCenter.setName("panelCenter");
			panelCenter.setLayout(new BorderLayout());

			//======== decoCenter ========
			{
				decoCenter.setName("decoCenter");
				decoCenter.getContentPane().setLayout(new BorderLayout());
			}
			panelCenter.add(decoCenter, BorderLayout.NORTH);
		}
	}

}
