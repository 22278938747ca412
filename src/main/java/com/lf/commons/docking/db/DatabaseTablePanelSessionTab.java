package com.lf.commons.docking.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.table.ActionToolBar;
import com.lf.commons.table.TablePanel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The panel for showing JDBC tables.
 */
public abstract class DatabaseTablePanelSessionTab extends DatabaseTabbedSessionTab implements ConfigurableUnit, MenuListener
{
    /** The panel of the tab showing the data of the JDBC connection. */
    protected TablePanel tablePanel = null;

    /** The menu which is filled with the tool bar items when selected. */
    protected JMenu buttonMenu = null;

    /**
     * Creates a tab for a database session.
     *
     * @throws InstantiationException
     *             if the constructor is called outside of design time.
     */
    public DatabaseTablePanelSessionTab() throws InstantiationException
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
     * @param title
     *            the tab title
     * @param tooltip
     *            the tabs tooltip
     * @param closeAllowed
     *            if <code>true</code>, the tab can be closed.
     * @param icon
     *            the tab icon
     * @param buttonMenu
     *            the button menu, may be <code>null</code>
     */
    public DatabaseTablePanelSessionTab(final String title, final String tooltip, final boolean closeAllowed, final Icon icon, final JMenu buttonMenu)
    {
        super(title, tooltip, closeAllowed, icon);

        CommonsCore.registerObject(this, DatabaseTablePanelSessionTab.class);

        // The table panel is created once and also serves as the tab component, so the component
        // and getTablePanel always refer to the same panel.
        this.tablePanel = new TablePanel();
        this.comp = this.tablePanel;
        this.buttonMenu = buttonMenu;
    }

    /**
     * Method is invoked on tabs after the tab has been added to a tabbed pane.
     *
     * @param wnd
     *            the tabbed session
     */
    @Override
    public void tabAdded(final DatabaseTabbedSession wnd)
    {
        super.tabAdded(wnd);
        if (buttonMenu != null)
        {
            // The listener is added here, not in the constructor, so a menu shared by several tabs
            // only talks to tabs that are on a pane; tabRemoved takes it off again.
            buttonMenu.addMenuListener(this);
        }
    }

    /** Method is invoked on tabs if the tab is removed from the pane. */
    @Override
    public void tabBecomesRemoved()
    {
    };

    /** Method is invoked on tabs if the tab has been removed from the pane. */
    @Override
    public void tabRemoved()
    {
        // This must run before super.tabRemoved, which clears tabbedSession; calling them the
        // other way round causes a NullPointerException.
        TabbedWindow tabbedWindow = tabbedSession.getTabbedWindow();
        if (tabbedWindow != null)
        {
            tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
            // The action delegate and icons are refreshed because the tab set of the window has
            // changed.
            tabbedWindow.updateTabIcons();
        }
        if (buttonMenu != null)
        {
            buttonMenu.removeMenuListener(this);
        }
        super.tabRemoved();
    }

    /** Method is invoked on tabs that are currently selected. */
    @Override
    public void tabBecomesShown()
    {
        TabbedWindow tabbedWindow = tabbedSession.getTabbedWindow();
        if (tabbedWindow != null)
        {
            tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
        }
    }

    /** Method is invoked on tabs that are currently not selected. */
    @Override
    public void tabBecomesHidden()
    {
    }

    /** Method is invoked when the tab is docking in. */
    @Override
    public void tabIsShowing()
    {
    }

    /** Method is invoked when the tab is docking out. */
    @Override
    public void tabIsHiding()
    {
    }

    /** Updates the tab when the connection state changed. */
    @Override
    public void refresh()
    {
        // This requires the tab to be added; tabbedSession is dereferenced without a check.
        if (tabbedSession.dbConnector.isConnected())
        {
            // The enabled state is checked first so that enableComponents and disableComponents
            // run only on a real change.
            if (!tablePanel.isEnabledState())
            {
                tablePanel.enableComponents();
            }

            // Rows are cleared before reload so rows from an earlier connection cannot remain. On
            // disconnect the rows are cleared too, so no stale data is shown.
            tablePanel.clearRows();
            // The scroll position is restored unless the event value says otherwise.
            boolean scrollRestore = (Boolean) CommonsCore.getEventValue("GUIUnitScrollRestore", true);
            tablePanel.reload(scrollRestore);
        }
        else
        {
            if (tablePanel.isEnabledState())
            {
                tablePanel.disableComponents();
            }
            tablePanel.clearRows();
        }
        // The tab counts as initialized after a refresh even when disconnected.
        initialized = true;

        TabbedWindow tabbedWindow = tabbedSession.getTabbedWindow();
        if (tabbedWindow != null)
        {
            tabbedWindow.getDockingManager().updateActionDelegate(tabbedWindow);
            tabbedWindow.updateTabIcons();
        }
    }

    /**
     * Answers the table panel.
     * 
     * @return the table panel
     */
    public TablePanel getTablePanel()
    {
        return tablePanel;
    }

    /**
     * Invoked when the menu has canceled.
     * 
     * @param e
     *            the menu event which led to this
     */
    @Override
    public void menuCanceled(MenuEvent e)
    {
        // do nothing
    }

    /**
     * Invoked when the menu hides.
     * 
     * @param e
     *            the menu event which led to this
     */
    @Override
    public void menuDeselected(MenuEvent e)
    {
        // do nothing
    }

    /**
     * If the menu is selected while this tab is active, fills it with the tool
     * bar items of the table panel.
     * 
     * @param e
     *            the menu event which led to this
     */
    @Override
    public void menuSelected(MenuEvent e)
    {
        ActionToolBar tools = tablePanel.getButtonPanel();
        Component[] comps = tools.getToolButtons();
        TabbedWindow tw = tabbedSession.getTabbedWindow();

        if (tw != null)
        {
            DockingManager manager = tw.getDockingManager();
            if (manager != null)
            {
                // The menu is shared, so it is refilled only when this tab is the selected tab of
                // the selected session in the active window; otherwise another tab's items stay.
                boolean tws = manager.getActiveWindow() == tw;
                boolean tbs = tw.getSelectedTab() == tabbedSession;
                boolean ttb = tabbedSession.getSelectedTab() == this;

                // With no tool buttons the old menu items are kept rather than emptied.
                if (comps.length < 1 || !tws || !tbs || !ttb)
                {
                    // no tool buttons or this tab is not the active one
                    return;
                }

                // replace the menu items
                buttonMenu.removeAll();
                GuiUtils.addToolBarItemsToMenu(buttonMenu, tools.getToolBar(), true);
            }
        }
    }

};
