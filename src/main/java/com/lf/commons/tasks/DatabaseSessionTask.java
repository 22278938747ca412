package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.db.DatabaseSessionTab;
import com.lf.commons.docking.db.DatabaseSessionTabCreator;
import com.lf.commons.docking.db.DatabaseSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.EventHandler;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.net.URL;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Background task for database session creation.
 * Creates a session tab for each available and valid connection and adds
 * the tabs to the session window.
 */
public class DatabaseSessionTask implements Runnable
{
  /**
   * The standard data icon's image resource URL.
   */
  public final static URL dataIcon =
    DatabaseSessionTask.class.getResource("/com/lf/commons/resource/data_16.png");

  /** The connections. */
  private Vector/*DatabaseConnection*/ connections = null;
  /** The connectors. */
  private Vector/*DatabaseConnector*/ connectors = null;

  /** The session window. */
  private DatabaseSessionWindow window = null;
  /** The wrapping background task. */
  private BackgroundTask task = null;
  /** The optional validator. */
  private EventHandler validator = null;
  /** The tab creator. */
  private DatabaseSessionTabCreator tabCreator = null;
  /** Show the window after session creation? */
  private boolean autoShow = false;


  /** The created tabs. */
  private final Vector/*DatabaseSessionTab*/ tabs = new Vector(0);


  @Translations(entries = {
    @TranslationEntry(key = "CREATING", value = "Creating new database session"),
    @TranslationEntry(key = "SUCCESSFUL", value = "Successful"),
    @TranslationEntry(key = "SUCCESSFUL_WITH_ERRORS", value = "Successful (%winners%), some connections failed (%losers%)"),
    @TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
    @TranslationEntry(key = "CANCELLED", value = "Session creation was cancelled"),
    @TranslationEntry(key = "PARAMS_INVALID", value = "Task parameters invalid"),
    @TranslationEntry(key = "NEW_CONNECTION", value = "Creating session for %conn%..."),
    @TranslationEntry(key = "OK", value = "OK"),
    @TranslationEntry(key = "FAILED", value = "failed"),
    @TranslationEntry(key = "UNKNOWN_CONNECTION", value = "<Unknown>")
  })
  /** The public constructor. */
  public DatabaseSessionTask()
  {
  }

  /**
   * Runs all the stuff.
   */
  @Override
  public void run()
  {
    //check params
    if(!checkParams())
    {
      return;
    }

    //action
    final DockingManager dock = window.getDockingManager();
    try
    {
      DatabaseConnection connection;
      DatabaseConnector connector;
      DatabaseSessionTab tab;
      String tabName;
      String tabDescription;
      String text;
      // Connections and connectors are paired by index, which the parameter check guarantees by
      // requiring equal sizes.
      int j = connections.size();
      for(int i = 0; i < j; i++)
      {
        connection = (DatabaseConnection)connections.elementAt(i);
        connector = (DatabaseConnector)connectors.elementAt(i);

        text = CommonsCore.getDefaultTextWithArgs(DatabaseSessionTask.class, "NEW_CONNECTION", 
            new String[] { "(%conn%)" }, new String[] { connection.getName("?")} );

        reportRaw(text);

        tabName = connection.getName(CommonsCore.getText(DatabaseSessionTask.class, "UNKNOWN_CONNECTION"));
        tabDescription = DBUtils.getConnectorDetails(connector);
        Vector/*DatabaseConnection*/ connectionVector = connection.getDatabaseManager().getAllDatabaseConnectionsVector();

        //check availability and validity of the connection
        try
        {
          boolean isAvailable = connection.isAvailable();
          // A connection counts as valid only when the validity check returns null.
          boolean isValid = connection.isValid(connectionVector, validator) == null;

          // An unavailable or invalid connection adds no tab and prints no result text; it only
          // shows up in the final loser count.
          if(isAvailable && isValid)
          {
            reportStatus(BackgroundTask.COMPLETED, " " + CommonsCore.getText(DatabaseSessionTask.class, "OK"));
            tab = tabCreator.createTab(window, connection, connector, tabName,
                                       tabDescription, true);
            tabs.addElement(tab);
          }
        }
        catch(Exception x)
        {
          CommonsCore.logException(x);
          reportStatus(BackgroundTask.FAILED, " " + CommonsCore.getText(DatabaseSessionTask.class, "FAILED"));
        }
      } //next connection

      //report success
      if(tabs.size() == connections.size())
      {
        reportStatus(BackgroundTask.COMPLETED, CommonsCore.getText(DatabaseSessionTask.class, "SUCCESSFUL"));
      }
      else
      {
        text = CommonsCore.getDefaultTextWithArgs(DatabaseSessionTask.class, "SUCCESSFUL_WITH_ERRORS",
            new String[]{"(%winners%)", "(%losers%)"},
            new String[]{String.valueOf(tabs.size()),
                         String.valueOf(connections.size() - tabs.size())});

        reportStatus(BackgroundTask.FAILED, text);
      }

    }
    //catch all to check for termination
    catch(Exception e)
    {
      // Interruption is matched by exact class name; every other exception is logged and reported
      // as unexpected.
      if(e.getClass().getName().equals("java.lang.InterruptedException"))
      {
        reportStatus(BackgroundTask.CANCELLED,
                                 CommonsCore.getText(DatabaseSessionTask.class, "CANCELLED")
        );
      }
      else
      {
        reportStatus(BackgroundTask.ERROR,
                                 CommonsCore.getText(DatabaseSessionTask.class, "UNEXPECTED_ERROR")
        );
        CommonsCore.logException(e);
      }
    }
    finally
    {
      // On cancellation the created tabs are discarded, so none is added to the window and the
      // returned tab list is empty.
      if(task.isCancelled())
      {
        tabs.removeAllElements();
      }

      for(DatabaseSessionTab t: (Vector<DatabaseSessionTab>)tabs)
      {
        // Tabs are added on the event dispatch thread, and each add is awaited for up to 5000 ms
        // so the tabs appear in creation order.
        SwingUtilities.invokeLater(() ->
        {
          window.addTab(t);
        }
        );
        //wait until finished.
        ThreadUtils.waitUntil(5000, t,
          (Predicate<DatabaseSessionTab>) g -> window.findTab(g.getComponent()) != null
          );
      }
      // The window is shown only when requested, at least one tab exists and the window is handled
      // automatically by the docking manager.
      if(autoShow && !tabs.isEmpty() && DockingManager.isAutomatic(window))
      {
        try
        {
          SwingUtilities.invokeLater(() ->
          {
            dock.showWindow(window, true);
          }
          );
        }
        catch(Exception x) //might not work
        {
        }
      }
    }
  }

  /**
   * Forwards a message to set the task status.
   * @param status The status constant!
   * @param message The message to set.
   */
  private void reportStatus(int status, String message)
  {
    if(task != null)
    {
      task.reportStatus(status, message + Utils.LINE_SEPARATOR);
    }
  }

  /**
   * Forwards a message string to the task's output.
   * @param message The message to set.
   */
  private void reportMessage(String message)
  {
    if(task != null)
    {
      task.printOutput(message + Utils.LINE_SEPARATOR);
    }
  }

  /**
   * Forwards a message string to the task's output.
   * @param message The message to set.
   */
  private void reportRaw(String message)
  {
    if(task != null)
    {
      task.printOutput(message);
    }
  }

  /**
   * Returns the created and processed tabs.
   * @return The created tabs
   */
  public Vector/*DatabaseSessionTab*/ getTabs()
  {
    return tabs;
  }

  /**
   * Checks the passed parameters for correctness.
   * @return True if they are ok.
   */
  private boolean checkParams()
  {
    // Any missing argument or size mismatch between connections and connectors makes this false
    // and reports invalid parameters.
    boolean success = true;
    try
    {
      if(connections == null)
      {
        throw new NullPointerException();
      }
      if(connectors == null)
      {
        throw new NullPointerException();
      }
      if(connectors.size() != connections.size())
      {
        throw new IllegalArgumentException();
      }
      if(tabCreator == null)
      {
        throw new NullPointerException();
      }
      if(window == null)
      {
        throw new NullPointerException();
      }
   }
    catch(Exception x)
    {
      reportStatus(BackgroundTask.FAILED,
                   CommonsCore.getText(DatabaseSessionTask.class, "PARAMS_INVALID"));
      success = false;
    }
    return success;
  }


  /**
   * Creates the background task for the given set of model objects.
   * @param connections The vector of connections.
   * @param connectors The vector of connectors, with equal size.
   * @param validator The validator to check if the session may be started.
   * @param tabCreator The object to create the tabs.
   * @param menuIcon The optional icon, may be null. Then, a default icon is chosen.
   * @param showWindow Shall the window be shown after the creation?
   * @param window The session window.
   * @param Id Task id for identification.
   * @param active Shall task start immediately?
   * @param slowThreshold The wait time passed to the background task.
   * @return The generated and configured background task.
   */
  public static BackgroundTask createTask(Vector connections, Vector connectors, EventHandler validator,
                                    DatabaseSessionTabCreator tabCreator, boolean showWindow,
                                    Icon menuIcon, DatabaseSessionWindow window, String Id,
                                    boolean active, int slowThreshold)
  {
    int priority = 1;
    String title = CommonsCore.getText(DatabaseSessionTask.class, "CREATING");

    String cluster = "[commons] Database Session Creator";
    boolean queued = true, autoClose = true, autoBackground = true, showProgress = true,
      cancelled = false, closable = true, isGlobal = false;
    int waitTime = slowThreshold;


    if(menuIcon == null)
    {
      menuIcon = IconCache.getIcon(dataIcon.toString());
    }

    DatabaseSessionTask sessionTask = new DatabaseSessionTask();
    BackgroundTask task = new BackgroundTask(
     sessionTask,
     title,
     title,
     cluster,
     priority,
     queued,
     autoClose,
     waitTime,
     autoBackground,
     menuIcon,
     showProgress,
     cancelled,
     closable,
     isGlobal,
     Id,
     active);
    // All fields are set before return, so they are in place before the background task can run
    // the session task.
    sessionTask.task = task;
    sessionTask.connections = connections;
    sessionTask.connectors = connectors;
    sessionTask.validator = validator;
    sessionTask.tabCreator = tabCreator;
    sessionTask.autoShow = showWindow;
    sessionTask.window = window;

    CommonsCore.publishEvent("Commons_DatabaseSessionTask", task);

    return task;
  }


}
