package com.lf.commons.docking.db;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;

import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * A database session tab that shows its own tabbed pane of {@link DatabaseTabbedSessionTab}s, all
 * working on the session's connector. Actions go to the selected inner tab; without a delegate
 * there, Refresh lists all tabs again.
 */
public class DatabaseTabbedSession extends DatabaseSessionTab
{
    /** The inner tabbed pane. */
    protected JTabbedPane tabbedPane = null;

    /** The inner tabs in the order of the pane. */
    protected Vector<DatabaseTabbedSessionTab> tabs = new Vector<>(0);

    public DatabaseTabbedSession(final DatabaseConnector connector, final String key, final String toolTipKey, final boolean closeAllowed)
    {
        super(connector, key, toolTipKey, closeAllowed);
        tabbedPane = new JTabbedPane();
        comp = tabbedPane;
        // Refresh is the only action the session itself offers.
        supportedActions = new String[] { ActionCommand.REFRESH };
        // On every selection change the selected inner tab hears it is shown and every other tab
        // that it is hidden. With no selection, all are told hidden.
        tabbedPane.addChangeListener(e -> {
            for (DatabaseTabbedSessionTab tab : tabs)
            {
                if (tab == getSelectedTab())
                {
                    tab.tabBecomesShown();
                }
                else
                {
                    tab.tabBecomesHidden();
                }
            }
        });
    }

    /**
     * Adds an inner tab and tells it that it belongs to this session.
     *
     * @param tab the tab
     */
    public void addTab(final DatabaseTabbedSessionTab tab)
    {
        // The pane selects its first tab while adding it; the tab is listed only once it is added.
        tabbedPane.addTab(tab.getTitle(), tab.getIcon(), tab.getComponent(), tab.getToolTip());
        tabs.addElement(tab);
        tab.tabAdded(this);
    }

    /**
     * Removes an inner tab.
     *
     * @param tab the tab
     */
    public void removeTab(final DatabaseTabbedSessionTab tab)
    {
        // The list and the pane share indexes, so the list position is also the pane position. A
        // tab not in the list is ignored.
        final int index = tabs.indexOf(tab);
        if (index < 0)
        {
            return;
        }
        // The tab hears it is being removed before it leaves the list and the pane, and hears
        // tabRemoved only after both are gone.
        tab.tabBecomesRemoved();
        tabs.removeElementAt(index);
        tabbedPane.removeTabAt(index);
        tab.tabRemoved();
    }

    /**
     * @return the selected inner tab, or null if there is none
     */
    public DatabaseTabbedSessionTab getSelectedTab()
    {
        final int index = tabbedPane.getSelectedIndex();
        // Also returns null while addTab has put a tab into the pane but not yet into the list, as
        // happens when the pane fires its change event during addTab.
        return index >= 0 && index < tabs.size() ? tabs.elementAt(index) : null;
    }

    @Override
    public ActionDescriptor getMessage()
    {
        return null;
    }

    @Override
    public void tabRemoved(final TabbedWindow wnd, final String id)
    {
        // Iterates over a copy because removeTab changes the list. All inner tabs are removed
        // before the session itself.
        for (DatabaseTabbedSessionTab tab : new Vector<>(tabs))
        {
            removeTab(tab);
        }
        super.tabRemoved(wnd, id);
    }

    @Override
    public void tabIsShowing()
    {
        super.tabIsShowing();
        tabs.forEach(DatabaseTabbedSessionTab::tabIsShowing);
    }

    @Override
    public void tabIsHiding()
    {
        super.tabIsHiding();
        tabs.forEach(DatabaseTabbedSessionTab::tabIsHiding);
    }

    @Override
    public void refresh()
    {
        // Refreshes every inner tab, not only the selected one.
        tabs.forEach(DatabaseTabbedSessionTab::refresh);
    }

    @Override
    public Controllable getActionDelegate()
    {
        final DatabaseTabbedSessionTab tab = getSelectedTab();
        final Controllable delegate = tab != null ? tab.getActionDelegate() : null;
        // Falls back to the session itself, which handles only Refresh.
        return delegate != null ? delegate : this;
    }

    @Override
    public void startControl(final ActionCommand[] commands)
    {
        // The commands are kept. Only Refresh is enabled here, and only if it is among them.
        actions = commands;
        final ActionCommand refresh = ActionCommand.find(commands, ActionCommand.REFRESH);
        if (refresh != null)
        {
            refresh.setEnabled(true);
        }
    }

    @Override
    public void processAction(final ActionCommand action)
    {
        // Without a delegating inner tab the session takes only Refresh, for all its tabs
        if (ActionCommand.REFRESH.equals(action.getName()))
        {
            refresh();
        }
    }
}
