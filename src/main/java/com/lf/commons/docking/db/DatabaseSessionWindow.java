package com.lf.commons.docking.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ComponentStateUtils;

import java.awt.Component;
import java.beans.Beans;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;

/**
 * This window is the database session window. The workspace viewer shows a
 * database session for each database connection.
 *
 */
public class DatabaseSessionWindow extends TabbedWindow
{
    /** The updater scheduled for running in the status bar. */
    protected Runnable updater = null;

    /** The updater scheduled interval in seconds. */
    protected int updaterTimeout = 1;

    /** The last run. */
    protected Date lastRun = new Date();

    /** The action delegate for the controller. */
    protected DatabaseSessionController controller = null;

    /** The tasks of derived classes to be added if the window is selected. */
    protected Vector tasks = null;

    /**
     * This public constructor creates a database session window with the
     * default title and tooltip.
     */
    @Translations
    (
        entries =
        {
    	    @TranslationEntry(key = "TITLE_", value = "Sessions"),
    	    @TranslationEntry(key = "TOOLTIP", value = "Manages database connections"),
    	    @TranslationEntry(key = "DIALOG_TEXT", value = "<html>One or more database sessions will be closed.<br>Really close tabs now?<br>&nbsp;<br></html>"),
            @TranslationEntry(key = "DIALOG_BORDER", value = "Close database sessions?"),
            @TranslationEntry(key = "BUTTON_CLOSE", value = "Close Now")
    	}
    )
    public DatabaseSessionWindow()
    {
	// The translated default title and tooltip come from the keys declared in the annotation
	// above.
	this(CommonsCore.getText(DatabaseSessionWindow.class, "TITLE_"), CommonsCore.getText(DatabaseSessionWindow.class, "TOOLTIP"));
    }

    /**
     * This public constructor creates a database session window.
     *
     * @param title
     *            the title of this window
     * @param tooltip
     *            the tooltip for this window
     */
    public DatabaseSessionWindow(final String title, final String tooltip)
    {
        // At design time the window is left unconfigured; controller and updater stay null, so the
        // show and hide hooks are not usable then.
        if (Beans.isDesignTime())
        {
            return;
        }
        windowParams.title = title;
        windowParams.tooltip = tooltip;
        windowParams.icon = DatabaseSessionWindow.class.getResource("/com/lf/commons/resource/data_16.png");
        windowParams.width = 190;
        windowParams.height = 190;
        // Docking mode, size and visibility are fixed here; windowID is the simple class name, so
        // it is shared by every instance of this exact class.
        windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
        windowParams.buttonVisible = true;
        windowParams.windowID = DatabaseSessionWindow.class.getSimpleName();

        // create the action delegate
        controller = new DatabaseSessionController(this);
        // The window stays open while the database sessions are in use.
        autoHide = false;

        // prepare the updater
        updater = () ->
        {
            Date now = new Date();

            // The status bar may run the updater more often than updaterTimeout; this limits the
            // real work to once per interval. Example: with updaterTimeout 1, a call 400 ms after
            // lastRun does nothing and one at 1000 ms does the check.
            if (now.getTime() - lastRun.getTime() >= updaterTimeout * 1000L)
            {
        	Enumeration keys = cacheTabByID.keys();

        	while (keys.hasMoreElements())
        	{
        	    String id = (String) keys.nextElement();
        	    // The cast relies on addTab accepting only DatabaseSessionTab.
        	    DatabaseSessionTab stab = (DatabaseSessionTab) cacheTabByID.get(id);
        	    stab.checkConnector();
        	}

        	// Icons are updated after every tab has been checked, so they show the connection
        	// states just found.
        	updateTabIcons();
        	// lastRun only moves forward when the work actually ran, so skipped calls do not push
        	// the next check back.
        	lastRun = now;
            }
        };
        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_DATABASE_SESSION_WINDOW");
    }

    /**
     * Make sure that the members are purged.
     *
     * @throws Throwable in case of an exception
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        if (tasks != null)
        {
            tasks.removeAllElements();
        }
    }

    /**
     * Add a tab to the tabbed pane with the closable property depending on the
     * tab.
     *
     * @param tab
     *            the docking window
     * @return the id of the new tab
     */
    @Override
    public String addTab(final TabbedWindowTab tab)
    {
        // Only session tabs are accepted, so the casts in this class and in the updater cannot
        // fail.
        if (!(tab instanceof DatabaseSessionTab))
        {
            throw new IllegalArgumentException("Tabs must be of the type SessionTab here!");
        }

        return super.addTab(tab);
    }

    /**
     * Method is invoked after the tab is selected.
     *
     * @param ntab
     *            the index number of the tab in the tabbed pane
     */
    @Override
    public void windowBecomesShown(final int ntab)
    {
        super.windowBecomesShown(ntab);

        DockingManager manager = getDockingManager();

        if (manager != null)
        {
            StatusBar status = manager.getStatusBar();

            // The updater runs only while the window is shown; windowBecomesHidden removes it and
            // the tasks again, so the two must stay paired.
            status.addTask(updater);

            // add tasks
            if (tasks != null)
            {
        	for (Runnable runnable : (Vector<Runnable>) tasks)
        	{
        	    status.addTask(runnable);
        	}
            }
        }
    }

    /**
     * Method is invoked when the tab changes from selected to not selected.
     */
    @Override
    public void windowBecomesHidden(final int npos)
    {
        super.windowBecomesHidden(npos);

        DockingManager manager = getDockingManager();

        if (manager != null)
        {
            // The same updater instance must be removed as was added, which is why it is created
            // once in the constructor.
            manager.getStatusBar().removeTask(updater);

            if (tasks != null)
            {
        	for (Runnable runnable : (Vector<Runnable>) tasks)
        	{
                    manager.getStatusBar().removeTask(runnable);
        	}
            }
        }
    }

    /**
     * Returns the first found database session tab which is based on the passed
     * connector.
     *
     * @param connector
     *            the connector of a session window tab
     * @return the first found database session tab
     */
    public DatabaseSessionTab findFirstTab(final DatabaseConnector connector)
    {
        Enumeration keys = cacheTabByID.keys();

        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            DatabaseSessionTab tab = (DatabaseSessionTab) cacheTabByID.get(id);

            // Connectors are compared by identity, not by equals.
            if (tab.getConnector() == connector)
            {
                return tab;
            }
        }
        return null;
    }

    /**
     * Returns the last found database session tab which is based on the passed
     * connector.
     *
     * @param connector
     *            the connector of a session window tab
     * @return the last found database session tab
     */
    public DatabaseSessionTab findLastTab(final DatabaseConnector connector)
    {
        DatabaseSessionTab last = null;
        Enumeration keys = cacheTabByID.keys();

        while (keys.hasMoreElements())
        {
            String id = (String) keys.nextElement();
            DatabaseSessionTab curr = (DatabaseSessionTab) cacheTabByID.get(id);
            // Each tab's connection is looked up by its connector and assumed to exist; a tab with
            // no connection entry causes a NullPointerException here.
            DatabaseConnection cme = curr.getConnector().getDatabaseManager().getDatabaseConnection(curr.getConnector());
            DatabaseConnection move = connector.getDatabaseManager().getDatabaseConnection(connector);

            // IDs are built with different arguments on each side ("+" and "-"). Because every tab
            // is checked, the tab visited last that matches wins, and the order depends on the
            // hash table.
            if (cme.getID("+").equals(move.getID("-")))
            {
                last = curr;
            }
        }
        return last;
    }

    /**
     * Answers the database connector of the currently selected tab.
     *
     * @return the connector if present
     */
    public DatabaseConnector getSelectedConnector()
    {
        DatabaseSessionTab dbst = (DatabaseSessionTab) getSelectedTab();

        if (dbst != null)
        {
            return dbst.getConnector();
        }
        return null;
    }

    /**
     * Answers all known session target connectors of tabs.
     *
     * @return the connectors, possibly an empty array
     */
    public DatabaseConnector[] getAllConnectors()
    {
        DatabaseConnector[] connectors = new DatabaseConnector[0];
        // The pane's visual order is used here, unlike the hash order in the find methods, so the
        // result follows the tab order.
        int n, nmax = tabbedPane.getTabCount();

        for (n = 0; n < nmax; n += 1)
        {
            Component comp = tabbedPane.getTabComponentAt(n);
            // Tabs without a tab component are skipped.
            ClosableTabPanel ctp = (ClosableTabPanel) comp;

            if (ctp != null)
            {
                DatabaseSessionTab tab = (DatabaseSessionTab) super.findTab(ctp);

                if (tab != null)
                {
                    connectors = (DatabaseConnector[]) Utils.appendElement(connectors, tab.getConnector());
                }
            }
        }
        return connectors;
    }

    /**
     * Answers the connected database connectors of all tabs.
     *
     * @return all connected database connectors
     */
    public DatabaseConnector[] getAllConnectedConnectors()
    {
        DatabaseConnector[] all = getAllConnectors();
        DatabaseConnector[] connected = new DatabaseConnector[0];

        for (DatabaseConnector dbc : all)
        {
            if (dbc.isConnected())
            {
                connected = (DatabaseConnector[]) Utils.appendElement(connected, dbc);
            }
        }
        return connected;
    }

    /**
     * Answers the connected database connectors of all tabs with distinct
     * connections.
     *
     * @return the different database connectors
     */
    public DatabaseConnector[] getAllConnectedUniqueConnectors()
    {
        DatabaseConnector[] all = getAllConnectors();
        String[] connected = new String[0];
        DatabaseConnector[] different = new DatabaseConnector[0];

        for (DatabaseConnector dbc : all)
        {
            // Connections are told apart by name; of several connected connectors with the same
            // name, only the first in tab order is kept.
            String m = dbc.getDatabaseManager().getDatabaseConnectionName(dbc);

            if (dbc.isConnected() && !Utils.arrayContains(m, connected))
            {
                different = (DatabaseConnector[]) Utils.appendElement(different, dbc);
                connected = (String[]) Utils.appendElement(connected, m);
            }
        }
        return different;
    }

    /**
     * Adds a task to be called if the window is selected and removed if
     * de-selected.
     *
     * @param runnable
     *            the runnable which shall be added
     */
    public void addTask(final Runnable runnable)
    {
        // The vector is created lazily; an entry added while the window is shown takes effect only
        // on the next show.
        if (tasks == null)
        {
            tasks = new Vector(0);
        }

        tasks.addElement(runnable);
    }

    /**
     * Removes a task added if the window was selected.
     *
     * @param runnable
     *            the runnable which shall be removed
     */
    public void removeTask(final Runnable runnable)
    {
        if (tasks != null)
        {
            tasks.remove(runnable);
        }
    }

    /**
     * Reads the state of the unit from the configuration.
     *
     * @param unitID
     *            the unitID for example window identification
     * @param config
     *            the configuration
     */
    @Override
    public void configureUnit(final String unitID, final Configuration config)
    {
        super.configureUnit(unitID, config);
        // The pane state is stored under the key "tabbedPane"; storeUnit must use the same key for
        // the restore to match.
        ComponentStateUtils.restoreTabbedPane(unitID, config, tabbedPane, "tabbedPane");
    }

    /**
     * Saves the state of the unit to the configuration.
     *
     * @param unitID
     *            the unitID for example window identification
     * @param config
     *            the configuration
     */
    @Override
    public void storeUnit(final String unitID, final Configuration config)
    {
        super.storeUnit(unitID, config);
        ComponentStateUtils.saveTabbedPane(unitID, config, tabbedPane, "tabbedPane");
    }

    /** Closes the selected tab. */
    @Override
    public void closeSelectedTab()
    {
	// Each close variant asks first and does nothing if the user cancels.
	if (checkCloseTabs())
	{
	    super.closeSelectedTab();
	}
    }

    /** Closes all other tabs. */
    @Override
    public void closeOtherTabs()
    {
	if (checkCloseTabs())
	{
	    super.closeOtherTabs();
	}
    }

    /** Closes all tabs. */
    @Override
    public void closeAllTabs()
    {
	if (checkCloseTabs())
	{
	    super.closeAllTabs();
	}
    }

    /**
     * When closing a tab ask. The method checks the event
     * <em>ShowDialogDBTabClose</em> whether to ask. If the event is enabled by (
     * <code>true</code>) the choice dialog has the flag.
     *
     * @return <code>true</code> if tabs shall be closed
     */
    protected boolean checkCloseTabs()
    {
	boolean ret = true;

	// close tab or abort
	try 
	{
	    // A missing or non-Boolean event value goes to the catch and falls through to showing the
	    // dialog, so the user is still asked.
	    boolean dialog = (Boolean) CommonsCore.getEventValue("ShowDialogDBTabClose", true);
	    if (!dialog)
	    {
	        return true;
	    }
	} catch (Exception e)
	{
	    // no check if exception occurs
	}

	ChoiceDialog qbox = ChoiceDialog.createAskingDialog(DialogUtils.getWindowParent(this));
	qbox.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CLOSE_DBTAB"));
	// Close is added first so that it answers 0; the result check below depends on this order.
	JButton button = qbox.addButton(ChoiceDialog.BUTTON_YES);
	button.setText(CommonsCore.getText(DatabaseSessionWindow.class, "BUTTON_CLOSE")); // instead of yes
	button.setName("BUTTON_CLOSE");
	button = qbox.addButton(ChoiceDialog.BUTTON_CANCEL);
	button.setName("BUTTON_CANCEL");

	qbox.setMessageText(CommonsCore.getText(DatabaseSessionWindow.class, "DIALOG_TEXT"));
	qbox.setBorderTitle(CommonsCore.getText(DatabaseSessionWindow.class, "DIALOG_BORDER"));
	qbox.setFlagText(false);
	qbox.setDefaultButton(1);
	qbox.setSize(450, 220);

	String ename = "Commons_ChoiceDialogCloseDBTab";
	// The event is published before execute and notified after, so listeners can change the dialog
	// or see its result.
	CommonsCore.publishEvent(ename, qbox);
	int ret2 = qbox.execute();
	// A checked flag turns the question off for later calls; this happens even when the user
	// cancels.
	CommonsCore.setEventValue("ShowDialogDBTabClose", !qbox.isFlagSelected());
	CommonsCore.notifyEvent(ename);

	// the first added button (close) answers 0
	if (ret2 == 0)
	{
	    ret = true;
	}
	else
	{
	    ret = false;
	}

	return ret;
    }
}
