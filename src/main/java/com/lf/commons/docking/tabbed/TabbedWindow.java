package com.lf.commons.docking.tabbed;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.message.TransparentLabel;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class TabbedWindow extends JPanel implements DockingWindow, Controllable, ConfigurableUnit, ActionListener, ChangeListener, PopupMenuListener
{
    protected WindowParamDef windowParams;
    protected JPopupMenu popupMenu;
    protected int counter = 0;
    protected FormatProperties cacheTabByID = new FormatProperties(0);
    protected int maxTitleLength = 25;

    protected java.awt.event.MouseListener popupListener;
    
    protected java.net.URL iconError = DockingWindow.class.getResource("/com/lf/commons/resource/flash_16.png");
    
    protected String helpID = null;
    
    protected TabbedWindowTab previous = null;
    
    protected Hashtable cacheTabByRenderer = new Hashtable(0);
    
    protected boolean autoHide = true;
    
    protected Vector listeners;
    
    @Translations(entries = {
            @TranslationEntry(key = "ITEM_CLOSE_TAB", value = "Close Tab"),
            @TranslationEntry(key = "ITEM_CLOSE_OTHER_TABS", value = "Close Other Tabs"),
            @TranslationEntry(key = "ITEM_CLOSE_ALL_TABS", value = "Close All Tabs"),
            @TranslationEntry(key = "ITEM_CLOSE_ALL", value = "Close All"),
            @TranslationEntry(key = "MESSAGE_EMPTY_LIST", value = "No data available")
    })
    public TabbedWindow()
    {
        initComponents();
        // In a GUI builder the components are built but not registered, and listeners stays null,
        // so every method that iterates listeners would fail at design time.
        if (Beans.isDesignTime()) return;
        CommonsCore.registerObject(this, TabbedWindow.class);
        listeners = new Vector(0);
        // Initialise the window's state
        this.windowParams = new WindowParamDef();
        windowParams.title = "Results";
        windowParams.tooltip = "Shows results from operations";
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
        windowParams.windowID = TabbedWindow.class.getSimpleName();
        
        // The window listens to its own popup so that popupMenuWillBecomeVisible can rebuild the
        // menu items each time it opens.
        this.popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(this);
        
        // The same mouse listener goes on the pane and on each tab renderer. Its class name begins
        // with this class's name, which keeps it from being removed in stateChanged.
        this.popupListener = new TabbedWindowPopupListener(this);

        tabbedPane.addMouseListener(popupListener);
        tabbedPane.addChangeListener(this);
        // Shows the "empty" card at first, because cacheTabByID is empty at construction.
        updateMainArea();
    }   
    
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (this.cacheTabByID != null) this.cacheTabByID.clear();
        if (this.cacheTabByRenderer != null) this.cacheTabByRenderer.clear();
        if (this.listeners != null) this.listeners.removeAllElements();
    }

    /**
     * Returns the window's identifier.
     * @return the window's identifier.
     */
    @Override
    public String getID()
    {
        return windowParams.windowID;
    }
    
    /**
     * Sets the window's identifier.
     * @param windowID the window's identifier.
     */
    public void setID(String windowID)
    {
        windowParams.windowID = windowID;
    }

    /**
     * Returns the window's title.
     * @return the window's title.
     */
    @Override
    public String getTitle()
    {
        return windowParams.title;
    }
    
    /**
     * Returns the window's tooltip.
     * @return the window's tooltip.
     */
    @Override
    public String getToolTip()
    {
        return windowParams.tooltip;
    }
    
    /**
     * Returns the window's icon.
     * @return the window's icon.
     */
    @Override
    public ImageIcon getIcon()
    {
        // Throws if windowParams.icon has been set to null, since toString is called on it.
        return (ImageIcon) IconCache.getInstance().request(windowParams.icon.toString());
    }
    
    /**
     * Returns the window's component.
     * @return the window's component.
     */
    @Override
    public Component getComponent()
    {
        return this;
    }
    
    /**
     * Returns the window's preferred width.
     * @return the window's preferred width.
     */
    @Override
    public int getPreferredWidth()
    {
        return windowParams.width;
    }
    
    /**
     * Sets the window's preferred width.
     * @param width the window's preferred width.
     */
    @Override
    public void setPreferredWidth(int width)
    {
        windowParams.width = width;
    }
    
    /**
     * Returns the window's preferred height.
     * @return the window's preferred height.
     */
    @Override
    public int getPreferredHeight()
    {
        return windowParams.height;
    }
    
    /**
     * Sets the window's preferred height.
     * @param height the window's preferred height.
     */
    @Override
    public void setPreferredHeight(int height)
    {
        windowParams.height = height;
    }
    
    /**
     * Returns the window's mode.
     * @return the window's mode.
     */
    @Override
    public int getMode()
    {
        return windowParams.mode;
    }
    
    /**
     * Sets the window's mode.
     * @param mode the window's mode.
     */
    @Override
    public void setMode(int mode)
    {
        this.windowParams.mode = mode;
    }
    
    /**
     * Returns true if the window is automatic (automatically shown/hidden).
     * @return true if the window is automatic (automatically shown/hidden).
     */
    @Override
    public boolean isAutomatic()
    {
        return windowParams.automatic;
    }
    
    /**
     * Sets the window as automatic.
     * @param automatic true if the window should be automatic (automatically shown/hidden), false otherwise.
     */
    @Override
    public void setAutomatic(boolean automatic)
    {
        windowParams.automatic = automatic;
    }
    
    /**
     * Returns true if the window is growing in size.
     * @return true if the window is growing in size.
     */
    @Override
    public boolean isGrowing()
    {
        return windowParams.growing;
    }
    
    /**
     * Sets the window to growing mode.
     * @param growing true if the window should grow in size, false otherwise.
     */
    @Override
    public void setGrowing(boolean growing)
    {
        windowParams.growing = growing;
    }
    
    /**
     * Returns true if the button is visible on the docking frame.
     * @return true if the button is visible on the docking frame.
     */
    @Override
    public boolean isButtonVisible()
    {
        return windowParams.buttonVisible;
    }
    
    /**
     * Sets the button visibility on the docking frame to true or false.
     * @param buttonVisible true if the button should be visible on the docking frame, false otherwise.
     */
    @Override
    public void setButtonVisible(boolean buttonVisible)
    {
        windowParams.buttonVisible = buttonVisible;
    }
    
    /**
     * Returns true if the button is pressed on the docking frame.
     * @return true if the button is pressed on the docking frame.
     */
    @Override
    public boolean isButtonPressed()
    {
        return windowParams.buttonPressed;
    }
    
    /**
     * Sets the button to pressed or unpressed on the docking frame.
     * @param buttonPressed true if the button should be pressed on the docking frame, false otherwise.
     */
    @Override
    public void setButtonPressed(boolean buttonPressed)
    {
        windowParams.buttonPressed = buttonPressed;
    }
    
    /**
     * Returns true if the window can be shown in a window.
     * @return true if the window can be shown in a window.
     */
    @Override
    public boolean isWindowMode()
    {
        return windowParams.windowMode;
    }
    
    /**
     * Sets the window to windowed or unwindowed mode.
     * @param windowMode true if the window can be shown in a window, false otherwise.
     */
    @Override
    public void setWindowMode(boolean windowMode)
    {
        windowParams.windowMode = windowMode;
    }

    /**
     * Returns true if the window is visible in the window area.
     * @return true if the window is visible in the window area.
     */
    @Override
    public boolean isWindowVisible()
    {
        return windowParams.windowVisible;
    }
    
    /**
     * Sets the window's window visibility.
     * @param windowVisible true if the window is visible or false otherwise.
     */
    @Override
    public void setWindowVisible(boolean windowVisible)
    {
        windowParams.windowVisible = windowVisible;
    }
    
    /**
     * Returns the window's window's x location.
     * @return the window's window's x location.
     */
    @Override
    public int getWindowLocationX()
    {
        return windowParams.windowLocationX;
    }
    
    /**
     * Sets the window's x location.
     * @param windowLocationX the window's x location.
     */
    @Override
    public void setWindowLocationX(int windowLocationX)
    {
        windowParams.windowLocationX = windowLocationX;
    }
    
    /**
     * Returns the window's window's y location.
     * @return the window's window's y location.
     */
    @Override
    public int getWindowLocationY()
    {
        return windowParams.windowLocationY;
    }
    
    /**
     * Sets the window's y location.
     * @param windowLocationY the window's y location.
     */
    @Override
    public void setWindowLocationY(int windowLocationY)
    {
        windowParams.windowLocationY = windowLocationY;
    }
    
    /**
     * Returns the window's window width or -1 if it hasn't been set.
     * @return the window's window width or -1 if it hasn't been set.
     */
    @Override
    public int getWindowWidth()
    {
        return windowParams.windowWidth;
    }
    
    /**
     * Sets the window's window width.
     * @param windowWidth the window's window width.
     */
    @Override
    public void setWindowWidth(int windowWidth)
    {
        windowParams.windowWidth = windowWidth;
    }
    
    /**
     * Returns the window's window height or -1 if it hasn't been set.
     * @return the window's window height or -1 if it hasn't been set.
     */
    @Override
    public int getWindowHeight()
    {
        return windowParams.windowHeight;
    }
    
    /**
     * Sets the window's window's height.
     * @param windowHeight the window's window's height.
     */
    @Override
    public void setWindowHeight(int windowHeight)
    {
        windowParams.windowHeight = windowHeight;
    }
    
    /**
     * Returns the window's state shown in the window area.
     * @return the window's state shown in the window area.
     */
    @Override
    public int getWindowState()
    {
        return windowParams.windowState;
    }
    
    /**
     * Sets the window's state shown in the window area.
     * @param windowState the window's state shown in the window area.
     */
    @Override
    public void setWindowState(int windowState)
    {
        windowParams.windowState = windowState;
    }
    
    /**
     * Event sent when the window is added to the docking manager.
     * @param dockingManager the docking manager responsible for the new window.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowAdded(DockingManager dockingManager, int index)
    {
        windowParams.dockingManager = dockingManager;
    }
    
    @Override
    public void windowRemoved(DockingManager manager, int index)
    {
        windowParams.dockingManager = null;
    }
    
    /**
     * Event sent when the window is closed.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowClosed(int index)
    {
        
    }
    
    /**
     * Event sent to window when it becomes shown.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowBecomesShown(int index)
    {
        TabbedWindowTab tab = getSelectedTab();
        
        if (tab != null)
        {
            try
            {
                tab.tabBecomesShown();
                
                // Notification order is always the tab first, then listeners in registration
                // order. An exception from any of them skips all the listeners after it.
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabBecomesShown(tab);
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
    }
    
    /**
     * Event sent to window when it has been hidden.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowBecomesHidden(int index)
    {
        TabbedWindowTab tab = getSelectedTab();
        
        if (tab != null)
        {
            try
            {
                tab.tabBecomesHidden();
                
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabBecomesHidden(tab);
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
    }
    
    /**
     * Event sent to window when it becomes active.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowIsActive(int index)
    {
        
    }
    
    /**
     * Event sent when the window's status changes from showing to hiding.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowIsHiding(int index)
    {
        TabbedWindowTab tab = getSelectedTab();
        
        if (tab != null)
        {
            try
            {
                tab.tabIsHiding();
                
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabIsHiding(tab);
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
    }
    
    /**
     * Event sent to window when it becomes inactive.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowIsInactive(int index)
    {
        
    }
    
    /**
     * Event sent to window when its status changes from hidden to showing.
     * @param index the window's index in the docking manager.
     */
    @Override
    public void windowIsShowing(int index)
    {
        TabbedWindowTab tab = getSelectedTab();
        
        if (tab != null)
        {
            try
            {
                tab.tabIsShowing();
                
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabIsShowing(tab);
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
        
        // The status bar is cleared whenever the window starts showing, which drops any message
        // left by an earlier tab.
        if (windowParams.dockingManager != null)
        {
            windowParams.dockingManager.getStatusBar().showMessage("");
        }
        
        // With no tabs, the blank status message just written is replaced by a two-second info
        // message stating that no data is available.
        if (this.cacheTabByID.isEmpty())
        {
            if (windowParams.dockingManager != null)
            {
                String emptyText = com.lf.commons.core.CommonsCore.getText(TabbedWindow.class, "MESSAGE_EMPTY_LIST");
                ImageIcon icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_INFO.toString());
                
                windowParams.dockingManager.getStatusBar().showMessage(emptyText, icon, 2000);
            }
        }
        
        tabbedPane.requestFocus(true);
    }
    
    /**
     * Returns a reference to the docking manager that manages this window. 
     * @return a reference to the docking manager that manages this window.
     */
    @Override
    public DockingManager getDockingManager()
    {
        return this.windowParams.dockingManager;
    }

    @Override
    public synchronized void refresh()
    {
        // Each tab is refreshed in its own try block, so one failing tab does not stop the
        // remaining tabs from refreshing.
        for (java.util.Enumeration elements = cacheTabByID.elements(); elements.hasMoreElements(); )
        {
            try
            {
                ((TabbedWindowTab) elements.nextElement()).refresh();
            }
            catch (Exception e)
            {
                CommonsCore.logException(e);
            }
        }
    }
    
    @Override
    public Controllable getActionDelegate()
    {
        // Actions are delegated to the selected tab's own controller when it has one. Otherwise
        // this window handles them, which covers only hiding and help.
        Component component = tabbedPane.getSelectedComponent();

        if (component != null)
        {
            TabbedWindowTab tab = findTab(component);
            if (tab != null)
            {
                Controllable ctrl = tab.getActionDelegate();
                if (ctrl != null)
                {
                    return ctrl;
                }
            }
        }
        return this;
    }
    
    /**
     * Returns the window's location in the docking container.
     * If the location cannot be calculated then -1 is returned.
     * @return the window's location in the docking container.
     */
    @Override
    public int getWindowLocation()
    {
        if (windowParams.dockingManager != null)
            return windowParams.dockingManager.getWindowLocation(this);
        else
            return -1;
    }
    
    @Override
    public String[] getSupportedActions()
    {
        return windowParams.supportedActions;
    }
    
    @Override
    public void startControl(ActionCommand[] actions)
    {
        windowParams.actions = actions;
        
        // A null action array just clears the stored actions, and nothing is enabled.
        if (windowParams.actions == null)
            return;
        
        ActionCommand actionHide = ActionCommand.find(actions, "Hide Window");

        if (actionHide != null)
            actionHide.setEnabled(true);

        ActionCommand actionHelp = ActionCommand.find(actions, "Help");

        // Help is enabled only after a help ID has been set. The ID is later opened as a URL by
        // processAction.
        if (actionHelp != null && helpID != null)
            actionHelp.setEnabled(true);
    }
    
    @Override
    public void stopControl()
    {
        windowParams.actions = null;
    }
    
    @Override
    public void processAction(ActionCommand action)
    {
        if (action.getName().equals("Hide Window"))
        {
            if (windowParams.dockingManager != null)
                windowParams.dockingManager.hideWindow(this);
        }
        else if (action.getName().equals("Help"))
        {
            if (helpID != null)
                Utils.browseUrl(helpID);
        }
    }

    public synchronized String addTab(TabbedWindowTab tab)
    {
        Component component = tab.getComponent();
        String title = tab.getTitle();
        Icon icon = tab.getIcon();
        ActionDescriptor statusMessage = tab.getMessage();
        String toolTip = tab.getToolTip();
        
        if (title == null) title = "";
        else if (title.length() > maxTitleLength) title = title.substring(0, maxTitleLength) + "...";
        // IDs come from a counter that only ever grows, so an ID is never reused after its tab is
        // removed. The first tab gets "1", the second "2", and so on.
        counter++;
        String id = String.valueOf(counter);
        cacheTabByID.put(id, tab);
        
        // The card switches to "tabs" before the component is actually added to the pane, because
        // cacheTabByID is already non-empty at this point.
        updateMainArea();
        
        // Add a tabAdded message
        tab.tabAdded(this, id);
        
        for (TabListener listener : (Vector<TabListener>) listeners)
            listener.tabAdded(this, id, tab);
        
        tabbedPane.addTab(title, icon, component);
        // Selecting the new component fires stateChanged, so shown and showing notifications reach
        // the new tab before its renderer exists.
        tabbedPane.setSelectedComponent(component);
        
        if (toolTip != null)
            tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, toolTip);
        
        ClosableTabPanel renderer = new ClosableTabPanel(title, icon, toolTip, tab.isCloseAllowed());
        renderer.addCloseActionListener(this);
        renderer.addMouseListener(popupListener);
        // The renderer goes to the selected index, which is the index of the tab just added
        // because of the selection one line above. Changing that order would attach it to the
        // wrong tab.
        tabbedPane.setTabComponentAt(tabbedPane.getSelectedIndex(), renderer);
        renderer.updateCloseButton();
        
        // cacheTabByRenderer maps each tab-header renderer to its tab. getAllTabs and
        // getTabRenderer depend on this entry being kept in step with cacheTabByID.
        cacheTabByRenderer.put(renderer, tab);
        
        if (windowParams.dockingManager != null)
        {
            windowParams.dockingManager.activateObservation(tab.getComponent());
            
            if (statusMessage != null)
                windowParams.dockingManager.getStatusBar().showMessage(statusMessage);
        }
        
        return id;
    }
    
    public synchronized TabbedWindowTab removeTab(String id)
    {
        // Removing by ID takes the entry out of the map before any notification, so listeners
        // called from here already see the tab as gone.
        TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.remove(id);
        
        if (tab != null)
        {
            updateMainArea();
            
            // Add a tabRemoved message
            tab.tabBecomesRemoved();
            
            for (TabListener listener : (Vector<TabListener>) listeners)
                listener.tabBecomesRemoved(tab);
            
            tabbedPane.remove(tab.getComponent());
            // getTabRenderer scans every renderer, so each removal costs time in proportion to the
            // number of open tabs.
            cacheTabByRenderer.remove(getTabRenderer(tab));
            tab.tabRemoved(this, id);
            
            for (TabListener listener : (Vector<TabListener>) listeners)
                listener.tabRemoved(this, id, tab);
        }
        
        return tab;
    }
    
    public ClosableTabPanel getTabRenderer(TabbedWindowTab tab)
    {
        for (Enumeration renderers = cacheTabByRenderer.keys(); renderers.hasMoreElements(); )
        {
            ClosableTabPanel renderer = (ClosableTabPanel) renderers.nextElement();
            TabbedWindowTab node = (TabbedWindowTab) cacheTabByRenderer.get(renderer);
            
            if (node == tab)
                return renderer;
        }
        
        return null;
    }
    
    public synchronized TabbedWindowTab removeTab(TabbedWindowTab tab)
    {
        Enumeration keys = cacheTabByID.keys();
        
        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab node = (TabbedWindowTab) cacheTabByID.get(id);
            
            // Identity comparison is used, so a tab registered twice under two IDs is only removed
            // under the first ID the enumeration meets.
            if (node == tab)
            {
                // Add a tabRemoved message
                tab.tabBecomesRemoved();
                
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabBecomesRemoved(tab);
                
                // Here the map entry is removed after tabBecomesRemoved, unlike removeTab(String),
                // which removes it first. Listeners therefore observe a different state depending
                // on which overload was called.
                cacheTabByID.remove(id);
                updateMainArea();
                tabbedPane.remove(node.getComponent());
                cacheTabByRenderer.remove(getTabRenderer(tab));
                tab.tabRemoved(this, id);
                
                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabRemoved(this, id, tab);
                
                return tab;
            }
        }
        
        return null;
    }
    
    public String getSelectedTabID()
    {
        Component component = tabbedPane.getSelectedComponent();
        
        if (component == null)
            return null;
        
        TabbedWindowTab tab = findTab(component);
        Enumeration keys = cacheTabByID.keys();
        
        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab node = (TabbedWindowTab) cacheTabByID.get(id);
            
            if (node == tab)
                return id;
        }
        
        return null;
    }
    
    public TabbedWindowTab getSelectedTab()
    {
        Component component = tabbedPane.getSelectedComponent();
        
        if (component == null)
        {
            return null;
        }

        return findTab(component);
    }
    
    public TabbedWindowTab[] getAllTabs()
    {
        TabbedWindowTab[] result = new TabbedWindowTab[tabbedPane.getTabCount()];
        
        for (int i = 0; i < result.length; i++)
        {
            // Relies on every tab index having a ClosableTabPanel renderer. Components added to
            // tabbedPane by other means yield a null entry here, or a ClassCastException if they
            // carry another tab component.
            result[i] = findTab((ClosableTabPanel) this.tabbedPane.getTabComponentAt(i));
        }
        
        return result;
    }
    
    public void setSelectedTab(String id)
    {
        TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);
        
        if (tab != null)
            tabbedPane.setSelectedComponent(tab.getComponent());
    }
    
    public void setSelectedTab(Component component)
    {
        Enumeration keys = cacheTabByID.keys();
        
        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);
            
            if (tab.getComponent() == component)
                tabbedPane.setSelectedComponent(tab.getComponent());
        }
    }

    public TabbedWindowTab findTab(Component component)
    {
        for (Enumeration keys = cacheTabByID.keys(); keys.hasMoreElements(); )
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);
            if (tab.getComponent() == component)
                return tab;
        }
        return null;
    }
    
    public TabbedWindowTab findTab(ClosableTabPanel renderer)
    {
        return (TabbedWindowTab) this.cacheTabByRenderer.get(renderer);
    }
    
    public TabbedWindowTab findTab(String id)
    {
        return (TabbedWindowTab) this.cacheTabByID.get(id);
    }
    
    public void setState(TabbedWindowTab tab, boolean inError)
    {
        final int index = this.tabbedPane.indexOfComponent(tab.getComponent());
        final boolean error = inError;
        
        // Tabs not present in the pane are rejected up front, because indexOfComponent reports -1
        // and setIconAt would fail with that index.
        if (index == -1) throw new IllegalArgumentException("Tab not currently managed");

        java.lang.Runnable runnable = () -> {
            Icon showIcon = tab.getIcon();

            if (error) {
                showIcon = (ImageIcon) IconCache.getInstance().request(iconError.toString());
            }
            tabbedPane.setIconAt(index, showIcon);
        };

        // The lambda updates the icon inline when called on the event thread and is handed to the
        // event thread when called from any other thread. The index is captured before the lambda
        // runs, so a tab added or removed in between makes it point at a different tab.
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }

    }

    @Override
    public void configureUnit(String name, Configuration cfg) {
        DockingUtils.configure(name, cfg, this);
    }
    
    @Override
    public void storeUnit(String name, Configuration cfg) {
        DockingUtils.store(name, cfg, this);
    }
    
    @Override
    public void unitRegistered(Workspace workspace, String name)
    {
        
    }
    
    @Override
    public void unitUnregistered(Workspace workspace, String name)
    {
        
    }
    
    public void setHelpID(String helpID)
    {
        this.helpID = helpID;
    }
    
    public String getHelpID()
    {
        return this.helpID;
    }
    
    public void updateTabIcons()
    {
        Enumeration keys = cacheTabByID.keys();

        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);

            // Assumes every cached tab is still present in the pane; an index of -1 would make
            // setIconAt throw. The same holds for updateTabTexts and updateTabToolTips.
            int index = this.tabbedPane.indexOfComponent(tab.getComponent());
            tabbedPane.setIconAt(index, tab.getIcon());
            ClosableTabPanel render = (ClosableTabPanel) this.tabbedPane.getTabComponentAt(index);

            if (render != null) render.setTitleIcon(tab.getIcon());
        }
    }

    public void updateTabTexts()
    {
        Enumeration keys = cacheTabByID.keys();

        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);

            int index = this.tabbedPane.indexOfComponent(tab.getComponent());
            // The full title is written here without the truncation applied in addTab, so a title
            // longer than maxTitleLength shows at full length after a refresh.
            tabbedPane.setTitleAt(index, tab.getTitle());
            ClosableTabPanel render = (ClosableTabPanel) this.tabbedPane.getTabComponentAt(index);

            if (render != null) render.setTitle(tab.getTitle());
        }
    }

    public void updateTabToolTips()
    {
        Enumeration keys = cacheTabByID.keys();

        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);

            int index = this.tabbedPane.indexOfComponent(tab.getComponent());
            tabbedPane.setToolTipTextAt(index, tab.getToolTip());
            ClosableTabPanel render = (ClosableTabPanel) this.tabbedPane.getTabComponentAt(index);

            if (render != null) render.setTooltip(tab.getToolTip());
        }
    }

    public void addTabChangeListener(ChangeListener listener)
    {
        this.tabbedPane.addChangeListener(listener);
    }

    public void removeTabChangeListener(ChangeListener listener)
    {
        this.tabbedPane.removeChangeListener(listener);
    }

    public void setToolTipTextForTab(final TabbedWindowTab tab, String tooltip)
    {
        // If the tab is not in the pane the index is -1, and setToolTipTextAt below throws before
        // the try block is reached. Only the renderer lookup is guarded.
        final int index = this.tabbedPane.indexOfComponent(tab.getComponent());

        tabbedPane.setToolTipTextAt(index, tooltip);

        try
        {
            ClosableTabPanel render = (ClosableTabPanel) this.tabbedPane.getTabComponentAt(index);

            if (render != null) render.setTooltip(tooltip);
        }
        catch (Exception e) {}
    }

    public void addTabListener(TabListener listener)
    {
        // Duplicate registrations are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeTabListener(TabListener listener)
    {
        listeners.remove(listener);
    }

    public Vector getTabListeners()
    {
        // Returns the live vector rather than a copy; changing it changes who is notified.
        return this.listeners;
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        panelMain = new JPanel();
        panelEmpty = new JPanel();
        labelEmpty_I18N = new TransparentLabel();
        tabbedPane = new JTabbedPane();

        setName("this"); // NOI18N
        setLayout(new BorderLayout());

        panelMain.setName("panelMain"); // NOI18N
        panelMain.setLayout(new CardLayout());

        panelEmpty.setOpaque(false);
        panelEmpty.setName("panelEmpty"); // NOI18N
        panelEmpty.setLayout(new BorderLayout());

        labelEmpty_I18N.setText("<No tabs available>");
        labelEmpty_I18N.setTransparency(0);
        labelEmpty_I18N.setOpaque(true);
        labelEmpty_I18N.setBackground(Color.lightGray);
        labelEmpty_I18N.setHorizontalAlignment(0);
        labelEmpty_I18N.setName("labelEmpty_I18N"); // NOI18N
        panelEmpty.add(labelEmpty_I18N, java.awt.BorderLayout.CENTER);

        panelMain.add(panelEmpty, "empty");

        tabbedPane.setName("tabbedPane"); // NOI18N
        panelMain.add(tabbedPane, "tabs");

        add(panelMain, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // The close work is deferred to a later event-thread cycle, so the popup or button event
        // finishes processing before any tab components are removed from the pane.
        SwingUtilities.invokeLater
        (
            () ->
            {
                Object source = ev.getSource();

                if (source instanceof JMenuItem)
                {
                    switch (((JMenuItem) source).getActionCommand())
                    {
                        case "closeSelectedTab":
                            closeSelectedTab();
                            break;
                        case "closeOtherTabs":
                            closeOtherTabs();
                            break;
                        case "closeAllTabs":
                            closeAllTabs();
                            break;
                    }
                }
                else if (source instanceof JButton)
                {
                    String command = ((JButton) source).getActionCommand();

                    CommonsCore.logWithPrefix(Level.CONFIG, command); // pure logging statement

                    // A close button on any tab's header closes the selected tab, not necessarily
                    // the tab whose button was pressed.
                    if (command.equals(ClosableTabPanel.getCloseCommand()))
                    {
                        closeSelectedTab();
                    }
                    else if (command.equals("closeAllTabs"))
                    {
                        closeAllTabs();
                    }
                }
            }
        );
    }

    public void closeSelectedTab()
    {
        TabbedWindowTab tab = getSelectedTab();

        boolean selectedCloseable = tab != null && tab.isCloseAllowed();

        if (!selectedCloseable)
            return;

        tabbedPane.requestFocus();
        removeTab(tab);

        // The window hides itself only when its last tab was closed, automatic docking is on for
        // it, autoHide is set, and it is currently docked.
        if (tabbedPane.getTabCount() == 0)
        {
            boolean automatic = DockingManager.isAutomatic(this);
            if (automatic && autoHide && windowParams.dockingManager != null)
            {
                windowParams.dockingManager.hideWindow(this);
            }
        }
    }

    public void closeOtherTabs()
    {
        TabbedWindowTab selected = getSelectedTab();
        TabbedWindowTab tab;

        // Closing other tabs is all-or-nothing: a single non-closable tab other than the selected
        // one aborts the whole operation and leaves every tab open.
        for (java.util.Enumeration elements = cacheTabByID.keys(); elements.hasMoreElements(); )
        {
            String id = (String) elements.nextElement();
            tab = (TabbedWindowTab) cacheTabByID.get(id);

            if (tab != selected && !tab.isCloseAllowed())
            {
                return;
            }
        }

        Component selectedComponent = selected != null ? selected.getComponent() : null;
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++)
        {
            Component  closableTabPanel = tabbedPane.getComponentAt(i);
            if (closableTabPanel != selectedComponent)
            {
                if (closableTabPanel instanceof TabbedWindowTab)
                {
                    removeTab((TabbedWindowTab)closableTabPanel);
                    // After a removal the following tabs shift down by one, so both the index and
                    // the bound are stepped back to avoid skipping the next tab.
                    tabCount--;
                    i--;
                }
                else
                {

                    // A component that matches no tab is left in the pane without adjusting the
                    // counters. The loop still ends, because i keeps rising past it.
                    TabbedWindowTab twt = findTab(closableTabPanel);
                    if (twt != null) {
                        removeTab(twt);
                        tabCount--;
                        i--;
                    }
                }
            }
        }

        if (tabbedPane.getTabCount() == 0)
        {
            boolean automatic = DockingManager.isAutomatic(this);
            if (automatic && autoHide && windowParams.dockingManager != null)
            {
                windowParams.dockingManager.hideWindow(this);
            }
        }

        updateMainArea();
    }

    public void closeAllTabs()
    {
        TabbedWindowTab tab;

        for (java.util.Enumeration elements = cacheTabByID.keys(); elements.hasMoreElements(); )
        {
            String id = (String) elements.nextElement();
            tab = (TabbedWindowTab) cacheTabByID.get(id);

            // Any non-closable tab cancels closing all tabs, so either every tab closes or none
            // does.
            if (!tab.isCloseAllowed())
            {
                return;
            }
        }

        // Always removes at index 0 until the pane is empty. If index 0 holds a component that
        // matches no tab, nothing is removed and this loop never ends.
        while (tabbedPane.getTabCount() > 0)
        {
            Component closableTabPanel = tabbedPane.getComponentAt(0);
            if (closableTabPanel instanceof TabbedWindowTab)
            {
                removeTab((TabbedWindowTab)closableTabPanel);
            }
            else
            {
                TabbedWindowTab twt = findTab(closableTabPanel);
                if (twt != null) {
                    removeTab(twt);
                }
            }
        }

        if (tabbedPane.getTabCount() == 0)
        {
            boolean automatic = DockingManager.isAutomatic(this);
            if (automatic && autoHide && windowParams.dockingManager != null)
            {
                windowParams.dockingManager.hideWindow(this);
            }
        }

        updateMainArea();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel panelEmpty;
    protected com.lf.commons.message.TransparentLabel labelEmpty_I18N;
    private JPanel panelMain;
    protected JTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables
    
    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
        
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        JMenuItem menuItem;
        
        // The menu is rebuilt every time it opens, so the enabled states follow the current tabs
        // and close flags.
        this.popupMenu.removeAll();
        
        TabbedWindowTab selected = getSelectedTab();
        boolean selectedCloseable = selected != null && selected.isCloseAllowed();
        // anyCloseable starts out true for any non-empty pane and is cleared by any non-closable
        // tab. siblingCloseable also needs at least two tabs and ignores the selected tab's own
        // flag.
        boolean anyCloseable = this.tabbedPane.getTabCount() > 0;
        boolean siblingCloseable = this.tabbedPane.getTabCount() > 1;
        
        for (java.util.Enumeration elements = cacheTabByID.keys(); elements.hasMoreElements(); )
        {
            String id = (String) elements.nextElement();
            TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(id);
            
            if (!tab.isCloseAllowed())
            {
                anyCloseable = false;
            }
            
            if (!tab.isCloseAllowed() && tab != selected)
            {
                siblingCloseable = false;
            }
        }
        
        menuItem = new JMenuItem(CommonsCore.getText(TabbedWindow.class, "ITEM_CLOSE_TAB"));
        menuItem.setEnabled(selectedCloseable);
        menuItem.setActionCommand("closeSelectedTab");
        menuItem.addActionListener(this);
        this.popupMenu.add(menuItem);

        menuItem = new JMenuItem(CommonsCore.getText(TabbedWindow.class, "ITEM_CLOSE_OTHER_TABS"));
        menuItem.setEnabled(siblingCloseable);
        menuItem.setActionCommand("closeOtherTabs");
        menuItem.addActionListener(this);
        this.popupMenu.add(menuItem);

        menuItem = new JMenuItem(CommonsCore.getText(TabbedWindow.class, "ITEM_CLOSE_ALL_TABS"));
        menuItem.setEnabled(anyCloseable);
        menuItem.setActionCommand("closeAllTabs");
        menuItem.addActionListener(this);
        this.popupMenu.add(menuItem);

    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // update the renderes ...
        int size = this.tabbedPane.getTabCount();
        
        // The strip of foreign mouse listeners runs once per tab that has a renderer, not once per
        // event; with no custom tab components it never runs at all.
        for (int i = 0; i < size; i++)
        {
            ClosableTabPanel render = (ClosableTabPanel) tabbedPane.getTabComponentAt(i);

            if (render != null)
            {
                render.updateCloseButton();
                
                // remove any spurious MouseListeners here
                java.awt.event.MouseListener[] listeners = tabbedPane.getMouseListeners();
                
                for (java.awt.event.MouseListener listener : listeners)
                {
                    String className = listener.getClass().getName();
                    
                    // Strips every mouse listener on the tab pane except the tooltip manager's and
                    // this package's own (TabbedWindow and its nested or same-prefixed classes
                    // such as TabbedWindowPopupListener). Any other listener attached to tabbedPane is
                    // silently removed on each selection change, so outside code must not rely on
                    // registering mouse listeners there.
                    if (!className.equals("javax.swing.ToolTipManager") && !className.startsWith("com.lf.commons.docking.tabbed.TabbedWindow"))
                    {
                        tabbedPane.removeMouseListener(listener);
                    }
                }
            }
        }

        // The previously selected tab gets its hidden and hiding notifications before the new one
        // gets shown and showing. Each pair is wrapped separately, so a failing tab or listener in
        // one step cannot stop the next step from running.
        if (previous != null)
        {
            try
            {
                previous.tabBecomesHidden();

                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabBecomesHidden(previous);
            }
            catch (Exception ex)
            {
                CommonsCore.logException(ex);
            }

            try
            {
                previous.tabIsHiding();

                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabIsHiding(previous);
            }
            catch (Exception ex)
            {
                CommonsCore.logException(ex);
            }
        }

        TabbedWindowTab selected = getSelectedTab();

        if (selected != null)
        {
            try
            {
                selected.tabBecomesShown();

                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabBecomesShown(selected);
            }
            catch (Exception ex)
            {
                CommonsCore.logException(ex);
            }

            try
            {
                selected.tabIsShowing();

                for (TabListener listener : (Vector<TabListener>) listeners)
                    listener.tabIsShowing(selected);
            }
            catch (Exception ex)
            {
                CommonsCore.logException(ex);
            }
        }

        // Remembers the selection so the next change can notify it as hidden. If the selected tab
        // was just removed, it still receives the hidden and hiding calls on the next change.
        previous = selected;

        // Activation is only forwarded while the component is actually on screen, so selection
        // changes made while the window is hidden do not steal focus from another docked window.
        if (windowParams.dockingManager != null && this.isShowing())
        {
            windowParams.dockingManager.setActiveWindow(this);
            windowParams.dockingManager.updateActionDelegate(this);
        }
    }

    private void updateMainArea()
    {
        // Switches between the "empty" and "tabs" cards registered in initComponents, using the
        // cached tabs as the test rather than the pane's own tab count.
        CardLayout cards = (CardLayout) this.panelMain.getLayout();

        if (cacheTabByID.isEmpty())
        {
            cards.show(this.panelMain, "empty");
        }
        else
        {
            cards.show(this.panelMain, "tabs");
        }
    }

}
