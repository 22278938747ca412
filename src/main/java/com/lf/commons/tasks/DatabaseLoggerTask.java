package com.lf.commons.tasks;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.handler.JDBCConfigurationHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.JDBCConfiguration;
import com.lf.commons.db.changelog.ChangelogInsertProcessor;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.Icon;

/**
 * Task that writes the queued datasets of a connector into the database and
 * falls back to writing them into files when the queue grows too large.
 */
public class DatabaseLoggerTask implements Runnable
{
  /** Status value of connected with database. */
  public static final int STATE_CONNECTED = 1;
  /** Status value of retrying connection. */
  public static final int STATE_RETRYING = 2;
  /** Status value of writing logs to file. */
  public static final int STATE_FILE_MODE = 4;

  /**
   * The standard icon's image resource URL.
   */
  public static final URL dataIconUrl = DatabaseLoggerTask.class.
        getResource("/com/lf/commons/resource/data_into_16.png");


  /** Connector holding instances to store. */
  private DatabaseConnector connector = null;
  /** Temp/log directory to write files to. */
  private File outputDir = null;
  /** Sleep interval in milliseconds to wait after each loop run. */
  private int sleepInterval = 0;


  /** The holder task. */
  private BackgroundTask task = null;
  /** Temporary file streams. */
  private Hashtable/*<String,FileOutputStream>*/ fileStreams = null;
  /** State - connected, retrying or file mode. */
  private int state = STATE_CONNECTED;
  /**
   * The processor for changelog records.
   */
  private ChangelogInsertProcessor changelogProcessor = null;
  
  @Translations(entries = {
    @TranslationEntry(key = "LOGGING", value = "Logging datasets"),
    @TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
    @TranslationEntry(key = "CANCELLED", value = "Logging was cancelled"),
    @TranslationEntry(key = "PARAMS_INVALID", value = "Task parameters invalid"),
    @TranslationEntry(key = "MSG_OK", value = "Logged %count% datasets"),
    @TranslationEntry(key = "MSG_ERROR", value = "Logged %count% datasets, but %losers% pending (reconnect?)"),
    @TranslationEntry(key = "MSG_FILEMODE", value = "Datasets are logged into files due to database errors")
  })
  /** The public constructor. */
  public DatabaseLoggerTask()
  {
  }

  /**
   * The executing engine.
   */
  @Override
  public void run()
  {
    // Only a missing connector or a missing or nonexistent output directory stops the task here;
    // the status is reported and the queue is left untouched.
    if(!checkParams())
    {
      return;
    }
    // Starts below any computed progress so the first computed value is always pushed to the task.
    float lastKnownProgress = -1.0f;
    int itemsWritten = 0;
    DatabaseManager databaseManager = connector.getDatabaseManager();
    boolean lastInsertSuccessful = true;
    // Pause used only while in retry state and the queue is still at or below the file threshold,
    // in seconds; 10 gives a 10000 ms sleep.
    int sleepIntervalDB = 10; //wait 10 seconds between restoring operations
    // Stays null until file mode is entered, where it is built once and reused for every file
    // write.
    Configuration config = null;

    //init names
    String connName = connector.getDatabaseManager().getDatabaseConnection(connector).
      getName("?");
    String logPrefix = " [" + connName + "]";

    try
    {
      CommonsCore.logWithPrefix(Level.CONFIG, "DatabaseLogger for " + logPrefix + " started");

      /*
       * Insert data into the DB. If it fails, retry after a pause. If the queue grows beyond
       * the threshold, switch to writing the datasets into files.
       */
      String stringInfo = CommonsCore.getText(DatabaseLoggerTask.class, "MSG_OK");
      String stringError = CommonsCore.getText(DatabaseLoggerTask.class, "MSG_ERROR");
      // Runs until the queue hands out its terminator or an exception leaves the loop; file mode
      // is never left again once entered.
      while(true)
      {
        // The threshold is re-read on every pass, so listeners of this event can change it at
        // runtime; 2500 is used as the default.
        int fileCheckThreshold = ((Integer)CommonsCore.getEventValue("FileLogThreshold", Integer.valueOf(2500))).intValue();
        if(state == STATE_FILE_MODE)
        {
          // In file mode the queue is drained regardless of its size, so the threshold no longer
          // matters.
          JDBCConfiguration tuple = databaseManager.takeQueueElement(connector);
          if(tuple == DatabaseManager.QUEUE_TERMINATOR) //already closed?
          {
            break;
          }
          // A failed write puts the element back at the head, so it is retried on the next pass
          // before any later element and order is kept.
          if(!writeTuplesToFile(config, tuple))
          {
            databaseManager.offerFirstQueueElement(connector, tuple); //repair damage
          }
          else
          {
            itemsWritten++;
          }
          // Progress counts finished items against finished plus still queued; with 30 written and
          // 70 queued the task shows the share 30 of 100.
          float progress = BackgroundTask.computeProgress(0L, itemsWritten + databaseManager.getQueueSize(connector),
                             itemsWritten);

          // Only changed values are forwarded, to avoid flooding the task with identical progress
          // updates.
          if(progress != lastKnownProgress)
          {
            task.setProgress(progress);
            lastKnownProgress = progress;
          }
        }
        else
        {
          // A successful last insert reports the running count as output; a failed one reports the
          // pending count as a status instead.
          if(lastInsertSuccessful)
          {
            reportMessage(
              (stringInfo).
              replaceAll("(%count%)", String.valueOf(itemsWritten))
            );
          }
          else //state = retry
          {
            reportStatus(BackgroundTask.FAILED, (
              StringUtils2.replaceArguments(stringError,
                                            new String[] {"(%count%)", "(%losers%)"},
                                            new String[] {String.valueOf(itemsWritten),
                                                          String.valueOf(databaseManager.getQueueSize(connector))}))
            );

            // Above the threshold the retry pause is skipped, so the branch below switches to file
            // mode without waiting another 10 seconds.
            if(databaseManager.getQueueSize(connector) > fileCheckThreshold);
            else
            {
              Thread.sleep(sleepIntervalDB * 1000); //seconds
            }
          }

          //Write to the DB as long as the queue does not exceed the file threshold
          if(databaseManager.getQueueSize(connector) <= fileCheckThreshold)
          {
            // Blocks until an element or the terminator is available; the terminator ends the loop
            // without writing anything.
            JDBCConfiguration tuple = databaseManager.takeQueueElement(connector);
            if(tuple == DatabaseManager.QUEUE_TERMINATOR)
            {
              break;
            }
            // The state is updated from every single insert, so one success returns from retrying
            // to connected.
            lastInsertSuccessful = insertTuples(tuple, changelogProcessor);
            if(!lastInsertSuccessful)
            {
              state = STATE_RETRYING;
              // The failed element goes back to the head of the queue so no dataset is lost and
              // insert order is kept for the retry.
              databaseManager.offerFirstQueueElement(connector, tuple); //repair damage
            }
            else
            {
              state = STATE_CONNECTED;
              itemsWritten++;
            }
            float progress = BackgroundTask.computeProgress(0L, itemsWritten + databaseManager.getQueueSize(connector),
                               itemsWritten);

            if(progress != lastKnownProgress)
            {
              task.setProgress(progress);
              lastKnownProgress = progress;
            }
          }
          else
          {
            // Reached only when the queue exceeds the threshold; the stream table and the write
            // configuration must exist before the first file write on the next pass.
            state = STATE_FILE_MODE;
            CommonsCore.logWithPrefix(Level.INFO, "STATUS_FILEMODE");
            reportStatus(BackgroundTask.FAILED, CommonsCore.getText(DatabaseLoggerTask.class, "MSG_FILEMODE"));
            // Progress is set to full when switching because file mode counts progress from the
            // items written to files only.
            task.setProgress(100.0f);
            fileStreams = new Hashtable(0);
            config = new Configuration(); //needed for writing stuff to the file
            config.removeAllHandlers();
            config.setHandler(new JDBCConfigurationHandler(databaseManager));
          }
        }
        //sleep according to the optioned sleep interval, after every loop run-through
        if(sleepInterval >= 1)
        {
          // The optional extra pause is applied after each pass in every state, in addition to the
          // retry pause.
          Thread.sleep(sleepInterval);
        }
      }
    }
    //catch all to check for termination
    catch(Exception e)
    {
      // Interruption is matched by class name, so only that exact class counts as a cancel; any
      // other exception is logged as unexpected.
      if(e.getClass().getName().equals("java.lang.InterruptedException"))
      {
        reportStatus(BackgroundTask.CANCELLED,
                                 CommonsCore.getText(DatabaseLoggerTask.class, "CANCELLED")
        );
      }
      else
      {
        reportStatus(BackgroundTask.ERROR,
                                 CommonsCore.getText(DatabaseLoggerTask.class, "UNEXPECTED_ERROR")
        );
        CommonsCore.logException(e);
      }
    }
    finally
    {
      //Close all the file streams
      if(fileStreams != null)
      {
        // Every file opened in file mode is flushed and closed here, also after errors or
        // cancellation; a failure on one stream does not stop the others.
        Enumeration enumeration = fileStreams.keys();
        while(enumeration.hasMoreElements())
        {
          Object key = enumeration.nextElement();
          FileOutputStream fileStream = (FileOutputStream)fileStreams.get(key);
          try
          {
            fileStream.flush();
            fileStream.close();
          }
          catch(Exception x) //nothing to do about it
          {
          }
        }
      }
      //remove task from the task manager once it has ended
      if(task != null)
      {
        // Removal is done on a separate thread that waits for this task instance to stop being
        // alive, because it cannot be removed while this method is still running.
        DockingManager manager = (DockingManager) CommonsCore.getInstance().getEventDispatcher().
                              getSetting("DockingManager", (Object)null);
        if(manager != null)
        {
          final TaskManager taskManager = manager.getBackgroundTaskManager();
          Thread terminator = new Thread(() ->
          {
            try
            {
              while(taskManager.isTaskInstanceAlive(task))
              {
                // Polls every 10 ms until the task manager no longer sees the instance as alive;
                // on an exception the task simply stays registered.
                Thread.sleep(10);
              }
              taskManager.removeTaskInstance(task);
            }
            catch(Exception x)
            {
              //ignored, the task is not removed then.
            }
          }
          );
          terminator.start();
        }
      }
    }

    // Reached after normal termination and after handled exceptions alike, since the catch block
    // does not rethrow.
    CommonsCore.logWithPrefix(Level.CONFIG, "DatabaseLogger for " + logPrefix +
                           " terminated, connections and files closed");
  }

  /**
   * Inserts the given tuple data into the database.
   * @param tuple The tuple data to insert.
   * @param changelogProcessor The processor for changelog records.
   * @return True if all went fine.
   */
  private boolean insertTuples(JDBCConfiguration tuple, ChangelogInsertProcessor changelogProcessor)
  {
    Connection conn = null;
    ResultSet rsCurrent = null;
    try
    {
      // Any failure, including errors from getting the connection, yields false so the caller
      // keeps the tuple and retries.
      conn = connector.getConnectionFromPool();
      rsCurrent = DBUtils.executeQuery(conn, tuple.getSQLInsert(), ResultSet.CONCUR_UPDATABLE);
      return DBUtils.insertTupleData(rsCurrent, tuple, changelogProcessor);
    }
    catch(Throwable t)
    {
      CommonsCore.logException(t);
      return false;
    }
    finally
    {
      // Result set and connection are released on every path, so a failing insert does not keep a
      // pooled connection.
      DBUtils.closeRSAndStatement(rsCurrent);
      DBUtils.releaseConnectionFromPool(connector, conn);
    }
  }


  /**
   * Writes the tuple data into the file of its connection and table, creating the file if needed.
   * @param config The config used for writing.
   * @param tuple The set of tuples to store.
   * @return True if all went fine.
   */
  private boolean writeTuplesToFile(Configuration config,
                                         JDBCConfiguration tuple)
  {
    boolean success = false;
    try
    {
      //one file per connection and table
      String table = tuple.getTable();
      // The stream key joins the connection id and the table name, so all datasets of one table
      // share one file for the whole run.
      String id = connector.getDatabaseManager().getDatabaseConnection(connector).getID(connector.toString()) +
                  "_" + table;
      FileOutputStream fileStream = (FileOutputStream)fileStreams.get(id);
      if(fileStream == null)
      {
        // A new temp file is created in the output directory the first time a key is seen; later
        // tuples for the key append to the same stream.
        File targetFile = FileUtils.createTempFile(outputDir, null, "data");
        fileStream = new FileOutputStream(targetFile);
        fileStreams.put(id, fileStream);
      }
      // Stays false when any step throws, so the caller puts the tuple back into the queue.
      success = DBUtils.writeTupleData(fileStream, config, tuple);
    }
    catch(Exception x)
    {
      CommonsCore.logException(x);
    }

    return success;
  }

  /**
   * Returns the current state.
   * @return The current state.
   */
  public int getState()
  {
    return state;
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
   * Checks the params for not null.
   * @return True if they are not null.
   */
  private boolean checkParams()
  {
    try
    {
      if(connector == null)
      {
        throw new NullPointerException();
      }
      if(outputDir == null || !outputDir.exists())
      {
        throw new IllegalArgumentException();
      }
      return true;
    }
    catch(Exception x)
    {
      reportStatus(BackgroundTask.FAILED,
                   CommonsCore.getText(DatabaseLoggerTask.class, "PARAMS_INVALID"));
      return false;
    }
  }

  /**
   * Creates a runnable for logging the connector instances.
   *
   * @param connector The connector whose instances should be stored.
   * @param outputDir The directory for storing files.
   * @param sleepInterval The time to sleep after each loop run, in milliseconds,
   *    or 0 if no sleeping is wanted.
   * @param icon The option for a custom icon.
   * @param Id Task id for identification.
   * @param active Shall task start immediately?
   * @param title   The optional title for the background task, if null chosen automatically.
   * @param description  The optional description for the bg task, if null, chosen automatically.
   * @param changelogProcessor The processor for changelog records.
   * @return The task instance to execute.
   */
  public static BackgroundTask createTask(DatabaseConnector connector, File outputDir, int sleepInterval,
                                          Icon icon, String Id, boolean active, String title, String description,
                                          ChangelogInsertProcessor changelogProcessor)
  {
    // Built before the runnable gets its fields; the runnable reads them only when run, so all
    // fields are set before the task can be executed.
    int priority = 1;
    String connectionName = CommonsCore.getText(DatabaseLoggerTask.class, "LOGGING");

    // With a null connector the title keeps just the base text; the run then stops in the
    // parameter check.
    if(connector != null)
    {
      connectionName += " [" + connector.getDatabaseManager().
                          getDatabaseConnection(connector).
                          getName("?") + "]";
    }

    if(title == null)
    {
      title = connectionName;
    }
    if(description == null)
    {
      description = connectionName;
    }
    if(icon == null)
    {
      icon = IconCache.getIcon(dataIconUrl.toString());
    }
    String cluster = "[commons] Database Logger";
    boolean queued = false, autoClose = false, autoBackground = false, showProgress = true,
      cancelled = false, closable = false;
    int waitTime = 10;
    boolean global = true;

    DatabaseLoggerTask queuer = new DatabaseLoggerTask();
    BackgroundTask task = new BackgroundTask(
     queuer,
     title,
     description,
     cluster,
     priority,
     queued,
     autoClose,
     waitTime,
     autoBackground,
     icon,
     showProgress,
     cancelled,
     closable,
     global,
     Id,
     active);
    // The task reference is required by progress and status reporting; without it those calls are
    // silently skipped.
    queuer.task = task;
    queuer.connector = connector;
    queuer.outputDir = outputDir;
    queuer.sleepInterval = sleepInterval;
    queuer.changelogProcessor = changelogProcessor;

    // Published so listeners can access the new task before it is returned.
    CommonsCore.publishEvent("Commons_DatabaseLoggerTask", task);

    return task;
  }
}
