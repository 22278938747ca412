package com.lf.commons.docking.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.IconCache;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The abstract skeleton for tabs to be added to a database session window. Tab
 * icons for disconnected and connected database connections are available. If
 * the database connector uses SSL, a lock icon is shown for connected
 * sessions.
 */
public abstract class DatabaseSessionTab implements TabbedWindowTab, Controllable
{
    /** URL to find the icon for database connections. */
    public static URL ICON_CONNECTED = DatabaseSessionTab.class.getResource("/com/lf/commons/resource/data_16.png");

    /** URL to find the icon for securely connected database connections. */
    public static URL ICON_CONNECTED_SECURE = DatabaseSessionTab.class.getResource("/com/lf/commons/resource/lock_16.png");

    /** URL to find the icon for disconnected database connections. */
    public static URL ICON_DISCONNECTED = DatabaseSessionTab.class.getResource("/com/lf/commons/resource/data_delete_16.png");

    /** The database session window in which the tab is placed. */
    protected TabbedWindow tabbedWindow = null;

    /** If true, the tab can be closed. */
    protected boolean closeAllowed = false;

    /** The database connector. */
    protected DatabaseConnector dbConnector = null;

    /** The database manager of the connector. */
    protected DatabaseManager dbManager = null;

    /** The tab title. */
    protected String tabTitle = null;

    /** The tab tooltip. */
    protected String tabTooltip = null;

    /** The component shown in the tab. */
    protected Component comp = null;

    /** Actions that are supported by tabs. */
    protected String[] supportedActions = null;

    /** Menu actions that are provided by tabs. */
    protected ActionCommand[] actions = null;

    /** The help ID of the concrete database session window. */
    protected String helpID = null;

    /** The flag to keep track of connector changes. */
    protected boolean checkConnected = false;

    /** The registered tab listeners. */
    protected Vector tabListeners;

    /** Listeners that get informed when the connection state changes. */
    protected Vector connectionStateListeners;

    /**
     * Creates a tab for a database session.
     *
     * @throws InstantiationException
     *             if the constructor is called outside of design time.
     */
    public DatabaseSessionTab() throws InstantiationException
    {
        // Runtime code must use the connector constructor, because every other method dereferences
        // dbConnector and would fail on a tab built here.
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a tab for a database session.
     *
     * @param connector
     *            the database connector
     * @param key
     *            the tab title
     * @param toolTipKey
     *            the tooltip
     * @param closeAllowed
     *            if <code>true</code>, the tab can be closed.
     */
    public DatabaseSessionTab(final DatabaseConnector connector, final String key, final String toolTipKey, final boolean closeAllowed)
    {
        // Registration comes first so the object is known to the core even if a later line throws.
        CommonsCore.registerObject(this, DatabaseSessionTab.class);

        dbConnector = connector;
        // The connector must not be null; it is dereferenced here without a check.
        dbManager = dbConnector.getDatabaseManager();
        tabTitle = key;
        tabTooltip = toolTipKey;
        this.closeAllowed = closeAllowed;
        // The first connection state is recorded so that the first checkConnector call reports
        // only real changes and not the start-up state.
        checkConnected = dbConnector.isConnected();

        // Both listener lists start empty rather than null, so the notify loops never have to
        // check for null.
        tabListeners = new Vector(0);
        connectionStateListeners = new Vector(0);

    }

    /**
     * Remove elements in vectors.
     *
     * @throws Throwable
     *             in case of an exception
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // The null checks are needed because the design-time constructor leaves both vectors null.
        if (tabListeners != null)
        {
            tabListeners.removeAllElements();
        }

        if (connectionStateListeners != null)
        {
            connectionStateListeners.removeAllElements();
        }
    }

    /**
     * Answers the title.
     *
     * @return the title
     */
    @Override
    public String getTitle()
    {
        return tabTitle;
    }

    /**
     * Answers the tooltip.
     *
     * @return the tooltip
     */
    @Override
    public String getToolTip()
    {
        return tabTooltip;
    }

    /**
     * Provides the icon depending on the connection state.
     *
     * @return the icon.
     */
    @Override
    public Icon getIcon()
    {
        // Disconnected is the fallback; the other icons apply only while the connector is
        // connected.
        String uri = ICON_DISCONNECTED.toString();

        if (dbConnector.isConnected())
        {
            Icon icon = dbConnector.getIcon();
            if (icon != null)
            {
                // The connector's own icon is used only without SSL; with SSL the lock icon
                // replaces it so the secure state stays visible.
                if (!dbConnector.getParamUseSSL())
                {
                    return icon;
                }
                else
                {
                    uri = ICON_CONNECTED_SECURE.toString();
                }
            }
            else
            {
                uri = ICON_CONNECTED.toString();
            }
        }

        IconCache cache = IconCache.getInstance();
        // The cast assumes the cache returns an ImageIcon for these resource URLs.
        return((ImageIcon) cache.request(uri));
    }

    /**
     * Answers the component. 
     *
     * @return the component.
     */
    @Override
    public Component getComponent()
    {
        return comp;
    }

    /**
     * Answers whether the window tabbed panes are put closable.
     *
     * @return <code>true</code> if closable
     */
    @Override
    public boolean isCloseAllowed()
    {
        return closeAllowed;
    }    

    /**
     * Method is invoked after the tab has been added to a tabbed pane.
     *
     * @param wnd
     *            the docking window
     * @param id
     *            the tab id of the window
     */
    @Override
    public void tabAdded(final TabbedWindow wnd, final String id)
    {
        // The window is stored before the listeners run so they can already reach it through
        // getTabbedWindow.
        tabbedWindow = wnd;

	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabAdded(wnd, id, this);
	}
    }

    /**
     * Method is invoked before the tab is removed from the pane.
     */
    @Override
    public void tabBecomesRemoved()
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabBecomesRemoved(this);
	}
    }

    /**
     * Method is invoked after the tab has been removed from the tabbed pane.
     *
     * @param wnd
     *            the docking window
     * @param id
     *            the tab id of the window
     */
    @Override
    public void tabRemoved(final TabbedWindow wnd, final String id)
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabRemoved(wnd, id, this);
	}
    }

    /**
     * Method is invoked after the tab is selected.
     */
    @Override
    public void tabBecomesShown()
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabBecomesShown(this);
	}
    }

    /**
     * Method is invoked when the tab changes from selected to not selected.
     */
    @Override
    public void tabBecomesHidden()
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabBecomesHidden(this);
	}
    }

    /**
     * Method is invoked when the tab is docking in.
     */
    @Override
    public void tabIsShowing()
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabIsShowing(this);
	}
    }

    /**
     * Method is invoked when the tab is docking out.
     */
    @Override
    public void tabIsHiding()
    {
	for (TabListener listener : (Vector<TabListener>) tabListeners)
	{
	    listener.tabIsHiding(this);
	}
    }

    /**
     * Sets the window for the tab.
     *
     * @param wnd
     *            the docking window
     */
    public void setTabbedWindow(final TabbedWindow wnd)
    {
        this.tabbedWindow = wnd;
    }

    /**
     * Answers the window of the tab.
     *
     * @return the docking window
     */
    @Override
    public TabbedWindow getTabbedWindow()
    {
        return tabbedWindow;
    }

    /**
     * Answers the delegate of actions.
     *
     * @return the action delegate
     */
    @Override
    public Controllable getActionDelegate()
    {
        return this;
    }

    /**
     * Answers the actions which are supported by the delegate.
     *
     * @return the supported actions
     */
    @Override
    public String[] getSupportedActions()
    {
        return supportedActions;
    }

    /**
     * Called when the action handler is not longer used.
     */
    @Override
    public void stopControl()
    {
        // Only the menu actions are dropped; supported actions and listeners stay in place.
        actions = null;
    }

    /**
     * Sets the help id of the tab.
     *
     * @param id
     *            the help id
     */
    public void setHelpID(final String id)
    {
        helpID = id;
    }

    /**
     * Checks the connector and calls refresh if connection state changed.
     */
    public void checkConnector()
    {
        CommonsCore.logMessage(Level.FINE, "Checking database connection");

        // This checks all connections of the connector, whereas getIcon checks isConnected; a tab
        // can show a connected icon while this reports a loss.
        boolean connected = dbConnector.isConnectedAllConnections();

        // Only a change from connected to disconnected counts as a loss. Listeners are told before
        // refresh, so they see the loss before the tab redraws.
        if (checkConnected && !connected)
        {
            DatabaseConnection conn = dbManager.getDatabaseConnection(dbConnector);
            // The name is optional; without a connection entry the warning leaves it out instead
            // of printing null.
            String title =  (conn != null ? conn.getName(null) : null);
            CommonsCore.logMessage(Level.WARNING, "Database connection " + (title != null ? title + " " : "") + "has been lost");

            connectionStateListeners.forEach(listener -> ((ConnectionStateChangeListener)listener).connectionLost(dbConnector));
            refresh();
        }
        else if (!checkConnected && connected)
        {
            refresh();
        }

        // The state is stored after any callbacks, so a listener that calls checkConnector again
        // sees the old state and may report the same change twice.
        checkConnected = connected;
    }

    /**
     * Answers the connector.
     *
     * @return the connector.
     */
    public DatabaseConnector getConnector()
    {
        return dbConnector;
    }

    /**
     * Add a listener interested in what's happening with the tab.
     *
     * @param listener
     *            the listener
     */
    public void addTabListener(final TabListener listener)
    {
        // Duplicates are not filtered; a listener added twice is notified twice.
        tabListeners.addElement(listener);
    }

    /**
     * Remove a tab listener.
     *
     * @param listener
     *            the listener
     */
    public void removeTabListener(final TabListener listener)
    {
        tabListeners.remove(listener);
    }

    /**
     * Adds a listener which gets notified whenever the connection state changes.
     * 
     * @param listener
     *            the listener which has to be notified
     */
    public synchronized void addConnectionStateChangeListener(final ConnectionStateChangeListener listener)
    {
	// The null check guards against the design-time constructor, which does not create the vector.
	if (connectionStateListeners == null)
	{
	    connectionStateListeners = new Vector(0);
	}

	connectionStateListeners.addElement(listener);
    }

    /**
     * Removes a listener which has been notified when the connection state
     * changed.
     *
     * @param listener
     *            the listener to be removed
     */
    public void removeConnectionStateChangeListener(final ConnectionStateChangeListener listener)
    {
        if (connectionStateListeners != null)
        {
            connectionStateListeners.remove(listener);
        }
    }

}
