package com.lf.commons.docking.multiview;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.message.TransparentLabel;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * This class is a docking window, that may contain several views associated with their own set of actions. Views can be added or removed on-the-fly,
 * as well as activated or made visible at will (only one can be visible at a time though), and this class deals with forwarding the action and state changes
 * to the components without indicating from which view the notification is coming.
 */
public abstract class MultiViewWindow extends JPanel implements DockingWindow, Controllable, ConfigurableUnit {
	/** The window parameters, as required by DockingWindow. */
	protected WindowParamDef windowParams;
	/** The counter used to build the view identifiers. */
	protected int counter = 0;
	/** The available views, by identifier. */
	protected Hashtable cacheViewByID = new Hashtable(0);
	/** The identifier of the help for the associated view. */
	protected String helpID = null;
	/** The orientation state. */
	protected int orientation = SwingConstants.HORIZONTAL;

	/**
	 * Creates the new components.
	 */
	@Translations(entries = {@TranslationEntry(key = "MESSAGE_EMPTY_LIST", value = "No data available")})
	public MultiViewWindow() {
		initComponents();

		// Stop here when running inside a GUI designer
		if (Beans.isDesignTime()) {
			// In a GUI designer the constructor stops here, so windowParams stays null and every
			// accessor that reads it would fail.
			return;
		}

		// Register the unit to support i18n
		CommonsCore.registerObject(this, MultiViewWindow.class);

		// Setup the window parameters
		windowParams = new WindowParamDef();
		windowParams.title = "Options";
		windowParams.tooltip = "Shows options for other docking windows";
		windowParams.icon = DockingWindow.class.getResource("/com/lf/commons/resource/document_16.png");
		windowParams.width = 190;
		windowParams.height = 190;
		windowParams.mode = DockingManager.MODE_DOCKING_UNPINNED;
		windowParams.automatic = true;
		windowParams.growing = false;
		windowParams.buttonVisible = true;
		windowParams.buttonPressed = false;
		windowParams.windowMode = false;
		windowParams.windowVisible = false;
		windowParams.windowLocationX = -1;
		windowParams.windowLocationY = -1;
		windowParams.windowWidth = -1;
		windowParams.windowHeight = -1;
		windowParams.windowState = -1;
		windowParams.dockingManager = null;
		windowParams.supportedActions = new String[] {"Hide Window", "Help"};
		windowParams.actions = null;
		windowParams.windowID = MultiViewWindow.class.getSimpleName();

		// By default, shows an empty panel
		((CardLayout) panelMain.getLayout()).show(panelMain, "empty");
	}

	/**
	 * Called before the object is garbage collected. Clears the view cache.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The null check covers the case where the cache field was cleared before finalization.
		if (cacheViewByID != null) {
			cacheViewByID.clear();
		}
	}

	/**
	 * Identifies the component so that the docking manager can store/restore it
	 * from state files.
	 */
	@Override
	public String getID() {
		return windowParams.windowID;
	}

	/**
	 * Changes the component ID.
	 */
	public void setID(String id) {
		windowParams.windowID = id;
	}

	/**
	 * Returns the short title of the window.
	 */
	@Override
	public String getTitle() {
		return windowParams.title;
	}

	/**
	 * Returns the short description of the window.
	 */
	@Override
	public String getToolTip() {
		return windowParams.tooltip;
	}

	/**
	 * Returns the icon representing the window.
	 */
	@Override
	public ImageIcon getIcon() {
		// The icon is looked up in the shared cache by the string form of its resource URL.
		return (ImageIcon) IconCache.getInstance().request(windowParams.icon.toString());
	}

	/**
	 * Returns the component containing the current window.
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Returns the preferred width of the window, in pixels. If the preferred
	 * width is <code>-1</code>, the docking manager is free to adjust the
	 * window's size automatically.
	 */
	@Override
	public int getPreferredWidth() {
		return windowParams.width;
	}

	/**
	 * Sets the preferred width of the component specified by
	 * <code>getComponent</code>. If the preferred width is <code>-1</code>, the
	 * docking manager is free to adjust the window's size automatically.
	 */
	@Override
	public void setPreferredWidth(int width) {
		windowParams.width = width;
	}

	/**
	 * Returns the preferred height of the window, in pixels. If the preferred
	 * height is <code>-1</code>, the docking manager is free to adjust the
	 * window's size automatically.
	 */
	@Override
	public int getPreferredHeight() {
		return windowParams.height;
	}

	/**
	 * Sets the preferred height of the component specified by
	 * <code>getComponent</code>. If the preferred height is <code>-1</code>, the
	 * docking manager is free to adjust the window's size automatically.
	 */
	@Override
	public void setPreferredHeight(int height) {
		windowParams.height = height;
	}

	/**
	 * Returns the current modality of the window as an integer, as defined by
	 * the {@link DockingManager} class.
	 */
	@Override
	public int getMode() {
		return windowParams.mode;
	}

	/**
	 * Changes the current modality of the window.
	 */
	@Override
	public void setMode(int mode) {
		windowParams.mode = mode;
	}

	/**
	 * Indicates if the window needs to be managed automatically by the docking
	 * responsible or not.
	 * 
	 * @return <code>true</code> if the docking manager can manage the window
	 *         automatically, and <code>false</code> otherwise.
	 */
	@Override
	public boolean isAutomatic() {
		return windowParams.automatic;
	}

	/**
	 * Setup the state informing of auto state or not.
	 */
	@Override
	public void setAutomatic(boolean bln) {
		windowParams.automatic = bln;
	}

	/**
	 * Indicates if the window may extend its width when opening it (when
	 * growing window are available).
	 */
	@Override
	public boolean isGrowing() {
		return windowParams.growing;
	}

	/**
	 * Setup the state informing if growing window.
	 */
	@Override
	public void setGrowing(boolean bln) {
		windowParams.growing = bln;
	}

	/**
	 * Indicates if the docking window button (representing it in the multi
	 * window aggregation area) is visible or not.
	 */
	@Override
	public boolean isButtonVisible() {
		return windowParams.buttonVisible;
	}

	/**
	 * Setup the state informing of button visible or not.
	 */
	@Override
	public void setButtonVisible(boolean bln) {
		windowParams.buttonVisible = bln;
	}

	/**
	 * Indicates if the docking window button (representing it in the multi
	 * window aggregation area) is selected (pressed) or not.
	 */
	@Override
	public boolean isButtonPressed() {
		return windowParams.buttonPressed;
	}

	/**
	 * Setup the state informing if selected or not.
	 */
	@Override
	public void setButtonPressed(boolean bln) {
		windowParams.buttonPressed = bln;
	}

	/**
	 * Indicates if the window was made as being independent of the area
	 * (floating) or not.
	 */
	@Override
	public boolean isWindowMode() {
		return windowParams.windowMode;
	}

	/**
	 * Setup the state informing if window mode or not.
	 */
	@Override
	public void setWindowMode(boolean bln) {
		windowParams.windowMode = bln;
	}

	/**
	 * Indicates if the window is actually shown or not.
	 */
	@Override
	public boolean isWindowVisible() {
		return windowParams.windowVisible;
	}

	/**
	 * Setup the state informing if windows visible or not.
	 */
	@Override
	public void setWindowVisible(boolean bln) {
		windowParams.windowVisible = bln;
	}

	/**
	 * Returns the X coordinate of the windows location.
	 */
	@Override
	public int getWindowLocationX() {
		return windowParams.windowLocationX;
	}

	/**
	 * Changes the X coordinate of the windows location.
	 */
	@Override
	public void setWindowLocationX(int x) {
		windowParams.windowLocationX = x;
	}

	/**
	 * Returns the Y coordinate of the windows location.
	 */
	@Override
	public int getWindowLocationY() {
		return windowParams.windowLocationY;
	}

	/**
	 * Changes the Y coordinate of the windows location.
	 */
	@Override
	public void setWindowLocationY(int y) {
		windowParams.windowLocationY = y;
	}

	/**
	 * Indicates the standard width which is used to resize the window when it is
	 * shown.
	 */
	@Override
	public int getWindowWidth() {
		return windowParams.windowWidth;
	}

	/**
	 * Setup the state informing width windows.
	 */
	@Override
	public void setWindowWidth(int width) {
		windowParams.windowWidth = width;
	}

	/**
	 * Indicates the standard height which is used to resize the window when it
	 * is shown.
	 */
	@Override
	public int getWindowHeight() {
		return windowParams.windowHeight;
	}

	/**
	 * Setup the state informing height windows.
	 */
	@Override
	public void setWindowHeight(int height) {
		windowParams.windowHeight = height;
	}

	/**
	 * Returns the state (e.g. window maximized) of window.
	 */
	@Override
	public int getWindowState() {
		return windowParams.windowState;
	}

	/**
	 * Changes the state of window.
	 */
	@Override
	public void setWindowState(int state) {
		windowParams.windowState = state;
	}

	/**
	 * Called as soon as the window has been added to the docking manager.
	 */
	@Override
	public void windowAdded(DockingManager manager, int windowIndex) {
		windowParams.dockingManager = manager;
	}

	/**
	 * Called as soon as the window has been removed from the docking manager.
	 */
	@Override
	public void windowRemoved(DockingManager manager, int windowIndex) {
		windowParams.dockingManager = null;
	}

	/**
	 * Called as soon as the window has been closed.
	 */
	@Override
	public void windowClosed(int windowIndex) {
	}

	/**
	 * Called as soon as the window has been shown.
	 */
	@Override
	public void windowBecomesShown(int windowIndex) {
		// Inform the views
		Enumeration enumViews = this.cacheViewByID.elements();
		// Each view is guarded separately, so one failing view is logged and the remaining views
		// are still notified. The notification order follows Hashtable enumeration and is
		// unspecified.
		while (enumViews.hasMoreElements()) {
			try {
				((WindowView) enumViews.nextElement()).viewBecomesShown();
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}
	}

	/**
	 * Called as soon as the window has been hidden.
	 */
	@Override
	public void windowBecomesHidden(int windowIndex) {
		// Inform the views
		Enumeration enumViews = this.cacheViewByID.elements();
		while (enumViews.hasMoreElements()) {
			try {
				((WindowView) enumViews.nextElement()).viewBecomesHidden();
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}
	}

	/**
	 * Called as soon as the window is showing.
	 */
	@Override
	public void windowIsShowing(int windowIndex) {
		// Inform the views
		Enumeration enumViews = this.cacheViewByID.elements();
		while (enumViews.hasMoreElements()) {
			try {
				((WindowView) enumViews.nextElement()).viewIsShowing();
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}

		// Refresh the status bar
		if (windowParams.dockingManager != null) {
			// The status bar is cleared first, so a message left by another window does not stay
			// while this one shows.
			windowParams.dockingManager.getStatusBar().showMessage("");
		}

		// Setup a message when no view is available
		if (this.cacheViewByID.isEmpty() && windowParams.dockingManager != null) {
			// Prepare the message
			String text = CommonsCore.getText(MultiViewWindow.class, "MESSAGE_EMPTY_LIST");
			ImageIcon icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_INFO.toString());

			// Show the message
			windowParams.dockingManager.getStatusBar().showMessage(text, icon, 2000);
		}
	}

	/**
	 * Called as soon as the window is hiding.
	 */
	@Override
	public void windowIsHiding(int windowIndex) {
		// Inform the views
		Enumeration enumViews = this.cacheViewByID.elements();
		while (enumViews.hasMoreElements()) {
			try {
				((WindowView) enumViews.nextElement()).viewIsHiding();
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}
	}

	/**
	 * Called as soon as the window has been activated.
	 */
	@Override
	public void windowIsActive(int windowIndex) {
		// Whenever the window is activated, give the focus to the tool bar.
		this.panelMain.requestFocus(true);
		if (this.toolBarLeft.isShowing()) {
			this.toolBarLeft.requestFocus(true);
		} else {
			this.toolBarTop.requestFocus(true);
		}
	}

	/**
	 * Called as soon as the window has been inactivated.
	 */
	@Override
	public void windowIsInactive(int windowIndex) {
	}

	/**
	 * Returns the docking manager responsible for the docking window.
	 */
	@Override
	public DockingManager getDockingManager() {
		return windowParams.dockingManager;
	}

	/**
	 * Refreshes all the views.
	 */
	@Override
	public synchronized void refresh() {
		// Inform the viewers
		Enumeration enumViews = this.cacheViewByID.elements();
		while (enumViews.hasMoreElements()) {
			try {
				((WindowView) enumViews.nextElement()).refresh();
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}
	}

	//
	// Controllable implementation
	//
	/**
	 * Returns the action delegate of the visible view if available, otherwise this window itself, so that it can be asked again later on
	 * for a delegate.
	 */
	@Override
	public Controllable getActionDelegate() {
		// Return the actual view delegate, if available
		WindowView viewVisible = this.getVisibleView();
		// The visible view's own delegate takes priority. If no view is showing, or it has no
		// delegate, the window returns itself so the manager can ask again later.
		if (viewVisible != null) {
			Controllable delegate = viewVisible.getActionDelegate();
			if (delegate != null) {
				return delegate;
			}
		}

		// Otherwise, use the place holder, so that the view's delegate can be retrieved later on
		return this;
	}

	/**
	 * Returns the location of the window, as known by the docking manager, or <code>-1</code> if it is not known.
	 */
	@Override
	public int getWindowLocation() {
		if (this.windowParams.dockingManager != null) {
			return this.windowParams.dockingManager.getWindowLocation(this);
		}

		// No location known
		return -1;
	}

	/**
	 * Returns the supported actions.
	 */
	@Override
	public String[] getSupportedActions() {
		return this.windowParams.supportedActions;
	}

	/**
	 * Starts to process those commands; enables the commands applicable
	 * to the window.
	 */
	@Override
	public void startControl(ActionCommand[] commands) {
		// Setup the commands
		this.windowParams.actions = commands;
		// A null command array is still stored, which leaves nothing to enable.
		if (this.windowParams.actions == null) {
			return;
		}

		// Enable hide action
		ActionCommand action = ActionCommand.find(commands, "Hide Window");
		if (action != null) {
			action.setEnabled(true);
		}

		// Enable help action
		action = ActionCommand.find(commands, "Help");
		// Help is enabled only when a help ID has been set. Setting the ID after startControl does
		// not enable the action until the next startControl.
		if (action != null && this.helpID != null) {
			action.setEnabled(true);
		}
	}

	/**
	 * Stops to process those commands.
	 */
	@Override
	public void stopControl() {
		// Drop the command
		this.windowParams.actions = null;
	}

	/**
	 * Processes the provided command.
	 */
	@Override
	public void processAction(ActionCommand action) {
		// Hide view
		if (action.getName().equals("Hide Window")) {
			if (this.windowParams.dockingManager != null) {
				this.windowParams.dockingManager.hideWindow(this);
			}
		} else 
		// Help
		if (action.getName().equals("Help")) {
			// The help ID is passed as-is to the browser call, so it has to be a URL.
			if (this.helpID != null) {
				Utils.browseUrl(this.helpID);
			}
		}
	}

	//
	// Views management
	//
	/**
	 * Adds a view to the list of already existing views.
	 */
	public synchronized String addView(WindowView view) {
		// Retrieve useful reference
		Component viewComp = view.getComponent();
		ActionDescriptor msg = view.getMessage();

		// Create the identifier and add to the main panel
		String id = String.valueOf(++this.counter);
		// Identifiers are "1", "2", "3" and so on, built from the pre-incremented counter, so the
		// first view gets "1". An identifier is never reused after its view is removed. Numeric
		// names cannot clash with the "empty" card.
		this.cacheViewByID.put(id, view);
		this.panelMain.add(viewComp, id);

		// Display the view
		((CardLayout) this.panelMain.getLayout()).show(this.panelMain, id);

		// Setup the menus and activate all sensitive information
		this.windowParams.dockingManager.updateActionDelegate(this);
		this.windowParams.dockingManager.activateObservation(viewComp);
		if (msg != null) {
			this.windowParams.dockingManager.getStatusBar().showMessage(msg);
		}

		// Notify of adding, so that subtasks can be scheduled in every views
		view.viewAdded(this, id);

		// Returns the newly created identifier
		return id;
	}

	/**
	 * Removes a view from the list of already existing views.
	 */
	public synchronized WindowView removeView(String id) {
		// Retrieve the view to remove
		WindowView view = (WindowView) this.cacheViewByID.get(id);
		if (view != null) {
			// Remove from the main panel too
			this.cacheViewByID.remove(id);
			// The view is dropped from the cache before the layout is touched. A later lookup by
			// id or by component then returns null even if the view's callback calls back in.
			this.panelMain.remove(view.getComponent());

			// Setup the empty panel when there are no more views available
			if (this.cacheViewByID.isEmpty()) {
				((CardLayout) this.panelMain.getLayout()).show(this.panelMain, "empty");
			}

			// Notify of removal
			view.viewRemoved(this, id);

			return view;
		}
		return null;
	}

	/**
	 * Removes the view from the list of already existing views.
	 */
	public synchronized WindowView removeView(WindowView viewToRemove) {
		// Retrieve the identifier to remove
		String id = null;
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			// Views are matched by reference, not by equals. The id is reset on each miss so that
			// it stays null when nothing matches.
			if (view != viewToRemove) {
				// Ignore
				id = null;
			} else {
				// Found the right one
				break;
			}
		}

		// Delegates
		if (id != null) {
			// This delegates to the id-based removal so that the cache, layout and notification
			// steps stay in one place.
			return removeView(id);
		}
		return null;
	}

	/**
	 * Returns the identifier of the visible view.
	 */
	public String getVisibleViewID() {
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			String id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			// The visible view is the one whose component is actually showing on screen. While the
			// whole window is hidden this returns null even though a card is selected.
			if (view.getComponent().isShowing()) {
				return id;
			}
		}
		return null;
	}

	/**
	 * Returns the visible view.
	 */
	public WindowView getVisibleView() {
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			String id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			// This uses the same isShowing rule as getVisibleViewID. While the window is hidden,
			// getActionDelegate therefore falls back to the window itself.
			if (view.getComponent().isShowing()) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Changes the visible view.
	 */
	public void setVisibleView(String id) {
		WindowView view = (WindowView) this.cacheViewByID.get(id);
		// An unknown id is ignored. For a known id, the docking manager must be set, because it is
		// dereferenced without a check.
		if (view != null) {
			// Display the view
			((CardLayout) this.panelMain.getLayout()).show(this.panelMain, id);

			// Setup the menus
			this.windowParams.dockingManager.updateActionDelegate(this);
		}
	}

	/**
	 * Changes the visible view.
	 */
	public void setVisibleView(Component c) {
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			String id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			// Components are matched by reference. The loop does not stop at the first match.
			if (view.getComponent() == c) {
				// Display the view
				((CardLayout) this.panelMain.getLayout()).show(this.panelMain, id);

				// Setup the menus
				this.windowParams.dockingManager.updateActionDelegate(this);
			}
		}
	}

	/**
	 * Find a view from the list of already existing views.
	 */
	public WindowView findView(Component viewComp) {
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			String id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			if (view.getComponent() == viewComp) {
				return view;
			}
		}
		return null;
	}

	public WindowView findView(String id) {
		return (WindowView) this.cacheViewByID.get(id);
	}

	public WindowView findView(Class viewClass) {
		Enumeration enumIDs = this.cacheViewByID.keys();
		while (enumIDs.hasMoreElements()) {
			String id = (String) enumIDs.nextElement();
			WindowView view = (WindowView) this.cacheViewByID.get(id);
			// Matching is by exact class name, so a view whose class is a subclass of viewClass is
			// not found. The first match in Hashtable enumeration order wins, and that order is
			// unspecified.
			if (view.getClass().getName().equals(viewClass.getName())) {
				return view;
			}
		}
		return null;
	}

	//
	// ConfigurableUnit implementation
	//
	/**
	 * Sets up the configuration.
	 */
	@Override
	public void configureUnit(String pathUnit, Configuration config) {
		// Delegates
		DockingUtils.configure(pathUnit, config, this);
	}

	/**
	 * Saves the configuration.
	 */
	@Override
	public void storeUnit(String pathUnit, Configuration config) {
		// Delegates
		DockingUtils.store(pathUnit, config, this);
	}

	/**
	 * Notifies when the unit has been registered on a workspace.
	 */
	@Override
	public void unitRegistered(Workspace workspace, String pathUnit) {
	}

	/**
	 * Notifies when the unit has been unregistered from a workspace.
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String pathUnit) {
	}

	/**
	 * Changes the help ID.
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}

	/**
	 * Changes the visibility of the buttons.
	 */
	public void setShowButtons(boolean bln) {
		if (bln) {
			// When re-added, the left tool bar spans rows 0 to 1 of column 0. This differs from
			// its initial single-cell placement in row 1.
			this.panel.add(this.toolBarLeft, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		} else {
			this.panel.remove(this.toolBarLeft);
		}
	}

	/**
	 * Returns the visibility of the buttons.
	 */
	public boolean getShowButtons() {
		return this.toolBarLeft.getParent() != null && this.toolBarLeft.isVisible();
	}

	/**
	 * Changes the orientation of the tool bar.
	 */
	public void setOrientation(int flag) {
		// Check the parameter
		if (flag == SwingConstants.HORIZONTAL) {
			// Only when changing
			if (this.orientation == SwingConstants.VERTICAL) {
				// Move the components to the left tool bar
				while (this.toolBarTop.getComponentCount() >= 1) {
					// Items are always taken from index 0 until the bar is empty. This moves them
					// all while keeping their order.
					Component c = this.toolBarTop.getComponentAtIndex(0);
					this.toolBarTop.remove(c);
					this.toolBarLeft.add(c);
				}

				// Change the flag
				this.orientation = SwingConstants.HORIZONTAL;
			}
		} else if (flag == SwingConstants.VERTICAL) {
			// Only when changing
			if (this.orientation == SwingConstants.HORIZONTAL) {
				// Move the components to the top tool bar
				while (this.toolBarLeft.getComponentCount() >= 1) {
					// The same index-0 loop moves everything to the top bar in order.
					Component c = this.toolBarLeft.getComponentAtIndex(0);
					this.toolBarLeft.remove(c);
					this.toolBarTop.add(c);
				}

				// Change the flag
				this.orientation = SwingConstants.VERTICAL;
			}
		} else {
			// Any value other than HORIZONTAL or VERTICAL is rejected before any state changes.
			throw new IllegalArgumentException("Orientation must be either SwingConstants.HORIZONTAL or SwingConstants.VERTICAL");
		}
	}

	/**
	 * Initializes the components.
	 */
	private void initComponents() {
		panel = new JPanel();
		toolBarTop = new JToolBar();
		toolBarLeft = new JToolBar();
		panelMain = new JPanel();
		panelEmpty = new JPanel();
		labelEmpty_I18N = new TransparentLabel();

		//======== this ========
		setName("this");
		setLayout(new BorderLayout());

		//======== panel ========
		{
			panel.setName("panel");
			// The layout has two columns (tool-bar width, then the remainder) and three rows (top
			// bar, left bar or content start, then the remainder).
			panel.setLayout(new TableLayout(new double[][] {
				{TableLayoutConstraints.PREFERRED, TableLayoutConstraints.FILL},
				{TableLayoutConstraints.PREFERRED, TableLayoutConstraints.PREFERRED, TableLayoutConstraints.FILL}
			}));

			//======== toolBarTop ========
			{
				toolBarTop.setFloatable(false);
				toolBarTop.setRollover(true);
				toolBarTop.setName("toolBarTop");
			}
			// The top tool bar sits above the content, in column 1 of row 0.
			panel.add(toolBarTop, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== toolBarLeft ========
			{
				toolBarLeft.setFloatable(false);
				toolBarLeft.setRollover(true);
				// The left bar is vertical even though the same items can be moved to the
				// horizontal top bar.
				toolBarLeft.setOrientation(SwingConstants.VERTICAL);
				toolBarLeft.setName("toolBarLeft");
			}
			panel.add(toolBarLeft, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panelMain ========
			{
				panelMain.setOpaque(false);
				panelMain.setName("panelMain");
				panelMain.setLayout(new CardLayout());

				//======== panelEmpty ========
				{
					panelEmpty.setOpaque(false);
					panelEmpty.setName("panelEmpty");
					panelEmpty.setLayout(new BorderLayout());

					//---- labelEmpty_I18N ----
					labelEmpty_I18N.setText("<No options available>");
					// The placeholder label uses transparency 0 with an opaque light-gray
					// background, so it reads as a solid block.
					labelEmpty_I18N.setTransparency(0);
					labelEmpty_I18N.setOpaque(true);
					labelEmpty_I18N.setBackground(Color.lightGray);
					labelEmpty_I18N.setHorizontalAlignment(SwingConstants.CENTER);
					labelEmpty_I18N.setName("labelEmpty_I18N");
					panelEmpty.add(labelEmpty_I18N, BorderLayout.CENTER);
				}
				// The "empty" card name is what the constructor and removeView show when there are
				// no views.
				panelMain.add(panelEmpty, "empty");
			}
			// The view cards fill column 1 across rows 1 and 2, beside the left tool bar.
			panel.add(panelMain, new TableLayoutConstraints(1, 1, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panel, BorderLayout.CENTER);
	}

	protected JPanel panelEmpty;
	private JPanel panel;
	private JToolBar toolBarTop;
	private JToolBar toolBarLeft;
	private JPanel panelMain;
	private TransparentLabel labelEmpty_I18N;
}
