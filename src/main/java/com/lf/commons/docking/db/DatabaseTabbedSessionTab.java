package com.lf.commons.docking.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.ui.Controllable;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.Icon;

/**
 * The abstract skeleton for tabs to be added to a database tabbed session
 * window.
 */
public abstract class DatabaseTabbedSessionTab
{
    /** The database session window in which the tab is placed. */
    protected DatabaseTabbedSession tabbedSession = null;

    /** The tab title. */
    protected String tabTitle = null;

    /** The tab tooltip. */
    protected String tabTooltip = null;

    /** If true, the tab can be closed. */
    protected boolean closeAllowed = false;

    /** The component showing in the tabbed pane. */
    protected Component comp = null;

    /** The tab icon. */
    protected Icon tabIcon = null;

    /** The help ID of the concrete database session tab. */
    protected String helpID = null;

    /** Flag whether the tab got initialized. */
    protected boolean initialized = false;

    /**
     * Creates a tab for a database session.
     *
     * @throws InstantiationException
     *             if the constructor is called outside of design time.
     */
    public DatabaseTabbedSessionTab() throws InstantiationException
    {
        // At runtime only the full constructor may be used; this one exists for design tools.
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a tab for a database session.
     *
     * @param key
     *            the tab title
     * @param toolTipKey
     *            the tooltip
     * @param closeAllowed
     *            if <code>true</code>, the tab can be closed.
     * @param icon
     *            the tab icon
     */
    public DatabaseTabbedSessionTab(final String key, final String toolTipKey, final boolean closeAllowed, final Icon icon)
    {
        CommonsCore.registerObject(this, DatabaseTabbedSessionTab.class);

        tabTitle = key;
        tabTooltip = toolTipKey;
        this.closeAllowed = closeAllowed;
        tabIcon = icon;
    }

    /**
     * Answers the title.
     *
     * @return the title
     */
    public String getTitle()
    {
        return tabTitle;
    }

    /**
     * Answers the tool tip.
     *
     * @return the tool tip
     */
    public String getToolTip()
    {
        return tabTooltip;
    }

    /**
     * Provides the tab icon.
     *
     * @return the tab icon.
     */
    public Icon getIcon()
    {
        return tabIcon;
    }

    /**
     * Answers the component.
     *
     * @return the component.
     */
    public Component getComponent()
    {
        return comp;
    }

    /**
     * Answers whether the window tabbed panes are put closable.
     *
     * @return <code>true</code> if closable
     */
    public boolean isCloseAllowed()
    {
        return closeAllowed;
    }

    /**
     * Method is invoked on tabs after the tab has been added to a tabbed pane.
     *
     * @param wnd
     *            the tabbed session
     */
    public void tabAdded(final DatabaseTabbedSession wnd)
    {
        // The session set here is what getConnector reads; it stays null until the tab has been
        // added.
        tabbedSession = wnd;
    }

    /** Method is invoked on tabs if the tab is removed from the pane. */
    public abstract void tabBecomesRemoved();

    /** Method is invoked on tabs if the tab has been removed from the pane. */
    public void tabRemoved()
    {
        // delete the tab reference
        tabbedSession = null;
    }

    /** Method is invoked on tabs that are currently selected. */
    public abstract void tabBecomesShown();

    /** Method is invoked on tabs that are currently not selected. */
    public abstract void tabBecomesHidden();

    /** Method is invoked when the tab is docking in. */
    public abstract void tabIsShowing();

    /** Method is invoked when the tab is docking out. */
    public abstract void tabIsHiding();

    /** Updates the tab when the connection state changed. */
    public abstract void refresh();

    /**
     * Answers the window of the tab.
     *
     * @return the database session window
     */
    public DatabaseTabbedSession getTabbedSession()
    {
        return tabbedSession;
    }

    /**
     * Answers the delegate of actions.
     *
     * @return the action delegate
     */
    public abstract Controllable getActionDelegate();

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
     * Get the database connector.
     * @return the database connector
     */
    public DatabaseConnector getConnector()
    {
        // Before tabAdded or after tabRemoved the tab has no connector and this returns null.
        if (tabbedSession == null)
        {
            return null;
        }
        // The connector is read from the session, so every tab in one session shares it.
        return tabbedSession.dbConnector;
    }

    /**
     * Checks whether this tab has been initialized.
     * 
     * @return true or false
     */
    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Sets whether this tab is initialized.
     * 
     * @param initialized
     *            set to true or false
     */
    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

}
