package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Manages background tasks, each running in its own thread.
 */
public class TaskManager 
{

    protected Hashtable/*<String, BackgroundTask>*/ tasks = new Hashtable(0);
    protected Hashtable/*<String, Thread>*/ threads = new Hashtable(0);
    protected int taskCounter = 0;
    protected Vector/*<TaskStateListener>*/ listeners = new Vector(0);

    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        if ( this.tasks != null ) this.tasks.clear();
        if ( this.threads != null ) this.threads.clear();
        if ( this.listeners != null ) this.listeners.removeAllElements();
    }

    /**
     * Starts the specified task.
     * This function will run the task in a background Thread, so the caller is never disturbed.
     * Before running the task all other tasks are checked. If another task which has the
     * exclusive flag set is already running, then this task cannot be executed and the
     * function returns null.
     *
     * @param task task to be started
     * @return started task id, null if the task couldn't be started
     * @throws NullPointerException if the task is null
     */
    public synchronized String startTask(final BackgroundTask task) 
    {
        BackgroundTask task1;
        Thread thr;
        Thread thr1;
        String threadTitle;
        String id;
        
        if ( task == null ) throw new NullPointerException();
        
        // Check if a task cannot start
        for (String taskId : this.getTaskIds()) {
            task1 = this.getTask(taskId);
            thr1 = (Thread) this.threads.get(taskId);
            // Check if an exclusive task is running
            if ( task1.isExclusive() && (thr1 != null) && thr1.isAlive() ) return null;
            // Check if task is already registered
            if ( task1 == task ) {
                this.tasks.remove(taskId);
                this.threads.remove(taskId);
            }
        }
        
        // Assign an implicit ID to the task
        this.taskCounter++;
        id = String.valueOf(this.taskCounter);

        this.tasks.put(id, task);

        // Create, initialize and start thread
        threadTitle = task.getDescription();
        if ( threadTitle == null ) threadTitle = "[commons] Background Task";
        thr = new Thread(task.getRunnable(), threadTitle);
        thr.setPriority(task.getPriority());
        task.setStartTime(new Date());
        task.setProgress(0f);
        // Printing null leaves the output vector alone but clears the last printed output line
        // from a previous run.
        task.printOutput(null);
        task.setStatus(BackgroundTask.RUNNING);
        // The thread is stored only after start, so a task that finishes at once is still recorded
        // under its id.
        thr.start();
        this.threads.put(id, thr);
        for (int i = 0; i < this.listeners.size(); i++) ((TaskStateListener) this.listeners.elementAt(i)).taskStarted(task);

        return id;        
    }
    
    /**
     * Stops a background task.
     * Please note that this function must not be called from the EDT!
     *
     * @param id task id
     * @param status status to set
     * @return task stopped, null if the task could not be stopped
     * @throws IllegalStateException if this function is invoked in the EDT
     */
    public synchronized BackgroundTask stopTask(final String id, final int status) 
    {
        // The join below can block for up to five seconds, which would freeze the Swing event
        // thread.
        if ( SwingUtilities.isEventDispatchThread() ) throw new IllegalStateException("Do not stop background tasks from the EDT!");
        
        BackgroundTask task = null;
        Thread thr;
        TaskFinishedListener[] listeners1;

        task = (BackgroundTask) this.tasks.get(id);
        if ( task == null ) return null;
        
        if ( !task.isStoppable() ) return null;
        
        try {
            task.setCancelled(true);
            thr = (Thread) this.threads.get(id);
            // Interrupt thread
            thr.interrupt();
            // The wait is capped at 5000 ms; if the thread ignores the interrupt and is still
            // alive, null is returned and the task keeps its status, end time and listeners
            // untouched.
            thr.join(5000); // Waits only 5 seconds thread to terminate
            if ( thr.isAlive() ) return null;
            
            task.setStatus(status);
            task.setEndTime(new Date());
            listeners1 = task.getListeners();
            for (TaskFinishedListener listener1 : listeners1) listener1.taskFinished(task);
            for (int i = 0; i < this.listeners.size(); i++) ((TaskStateListener) this.listeners.elementAt(i)).taskStopped(task);
        } catch (Exception e) {
            CommonsCore.logException(e);
            return null;
        }
        
        return task;        
    }

    /**
     * Stops a task given an instance of {@link BackgroundTask} which is registered with the manager.
     *
     * @param task task to stop
     * @param status status to be set
     * @return task stopped, null if the task could not be stopped
     */
    public synchronized BackgroundTask stopTaskInstance(final BackgroundTask task, final int status) 
    {
        BackgroundTask task1;
        String id;
        
        Enumeration en = this.tasks.keys();
        while ( en.hasMoreElements() ) {
            id = (String) en.nextElement();
            task1 = (BackgroundTask) this.tasks.get(id);
            if ( task1 == task ) return this.stopTask(id, status);
        }
        return null;        
    }

    /**
     * Removes a task with the specified id.
     *
     * @param id id of the task to be removed
     * @return task removed, null if the task could not be removed
     */
    public synchronized BackgroundTask removeTask(final String id) 
    {
        BackgroundTask task = null;

        task = (BackgroundTask) this.tasks.get(id);
        if ( task == null ) return null;
        
        // A running closable task is not removed.
        if ( (((Thread) this.threads.get(id)).isAlive()) && (task.isClosable()) ) return null;
        
        this.threads.remove(id);
        this.tasks.remove(id);
        for (int i = 0; i < this.listeners.size(); i++) ((TaskStateListener) this.listeners.elementAt(i)).taskRemoved(task);
        task.unregister();

        return task;        
    }

    /**
     * Removes a task given an instance of {@link BackgroundTask} which is registered with the manager.
     *
     * @param task task to be removed
     * @return task removed, null if the task could not be removed
     */
    public synchronized BackgroundTask removeTaskInstance(final BackgroundTask task) 
    {
        BackgroundTask task1;
        String id;
        
        Enumeration en = this.tasks.keys();
        while ( en.hasMoreElements() ) {
            id = (String) en.nextElement();
            task1 = (BackgroundTask) this.tasks.get(id);
            if ( task1 == task ) return this.removeTask(id);
        }
        return null;        
    }

    /**
     * Checks whether the task with the specified id is alive.
     * For a task to be alive is must have been started and not yet already stopped.
     *
     * @param id task id
     * @return boolean
     */
    public boolean isTaskAlive(final String id) 
    {
        try {
            return ((Thread) this.threads.get(id)).isAlive();
        } catch (Exception e) {
            return false;
        }        
    }

    /**
     * Checks whether a task registered with the manager is alive.
     * For a task to be alive is must have been started and not yet already stopped.
     *
     * @param task task
     * @return boolean
     */
    public boolean isTaskInstanceAlive(final BackgroundTask task) 
    {
        BackgroundTask task1;
        String id;
        
        Enumeration en = this.tasks.keys();
        while ( en.hasMoreElements() ) {
            id = (String) en.nextElement();
            task1 = (BackgroundTask) this.tasks.get(id);
            if ( task1 == task ) {
                try {
                    return ((Thread) this.threads.get(id)).isAlive();
                } catch (Exception e) {
                    return false;
                }        
            }
        }
        return false;        
    }

    /**
     * Gets the ids of all tasks handled by this manager.
     *
     * @return array containing task ids
     */
    public String[] getTaskIds() 
    {
        int elements;
        String[] list;
        Vector/*<String>*/ vector = new Vector(3);

        try {
            Enumeration en = this.tasks.keys();
            while ( en.hasMoreElements() ) vector.addElement((String) en.nextElement());
        } catch (Exception e) {
            vector.removeAllElements();
        }
        // Sort vector
        Collections.sort(vector);
        
        elements = vector.size();
        list = new String[elements];
        for (int i = 0; i < elements; i++) list[i] = (String) vector.elementAt(i);
        
        // Dispose vector
        vector.removeAllElements();
        
        return list;        
    }

    /**
     * Returns the task instance given its id, or null if no such task could be found.
     * @param id task id
     * @return BackgroundTask
     */
    public BackgroundTask getTask(final String id) {
        return (BackgroundTask) this.tasks.get(id);
    }

    /**
     * Gets an array of currently running background tasks.
     * If no tasks are running a zero-length array is returned.
     * @return array of running tasks
     */
    public BackgroundTask[] getRunningTasks()
    {
        BackgroundTask[] tasks1 = new BackgroundTask[0];
        
        String[] ids = this.getTaskIds();
        for (String id : ids) {
            BackgroundTask task = this.getTask(id);
            if ( this.isTaskInstanceAlive(task) ) tasks1 = (BackgroundTask[]) Utils.appendElement(tasks1, task);
        }
        
        return tasks1;
    }

    /**
     * Checks if one or more tasks are no longer running.
     * If this is the case they are marked as ended
     * and a finished event is raised.
     */
    public synchronized void checkFinishedTasks()
    {
        String id;
        Thread thr;
        BackgroundTask task;
        TaskFinishedListener[] listeners2;
        
        Enumeration en = this.threads.keys();
        while ( en.hasMoreElements() ) {
            id = (String) en.nextElement();
            thr = (Thread) this.threads.get(id);
            task = (BackgroundTask) this.tasks.get(id);
            
            // The end time marks a task as already handled, so listeners fire once per run even
            // though this method is called repeatedly.
            if ( !thr.isAlive() && !task.hasEnded() ) {
                // Only a task still RUNNING gets a status here; a status the runnable reported
                // itself, such as FAILED, is kept.
                if ( task.getStatus() == BackgroundTask.RUNNING ) {
                    if ( task.isCancelled() ) {
                        task.setStatus(BackgroundTask.CANCELLED);
                    } else {
                        task.setStatus(BackgroundTask.COMPLETED);
                    }
                }
                task.setEndTime(new Date());
                listeners2 = task.getListeners();
                for (TaskFinishedListener listener2 : listeners2) listener2.taskFinished(task);
                for (int i = 0; i < this.listeners.size(); i++) ((TaskStateListener) this.listeners.elementAt(i)).taskStopped(task);
            }
        }
    }

    /**
     * Checks if at least one task is alive.
     *
     * @return boolean
     */
    public boolean hasRunningTasks() 
    {
        try {
            Enumeration en = this.threads.keys();
            while ( en.hasMoreElements() ) if ( ((Thread) this.threads.get((String) en.nextElement())).isAlive() ) return true;
        } catch (Exception e1) {
            return false;
        }        
        return false;        
    }
    
    /**
     * In order to shutdown the application, there must not run any non-stoppable tasks.
     *
     * @return boolean
     */
    public boolean canShutdown() 
    {
        try {
            Thread thr;
            BackgroundTask task;
            String id;
            
            Enumeration en = this.threads.keys();
            while ( en.hasMoreElements() ) {
                id = (String) en.nextElement();
                thr = (Thread) this.threads.get(id);
                task = (BackgroundTask) this.tasks.get(id);
                if ( thr.isAlive() && !task.isStoppable() ) return false;
            }
        } catch (Exception e1) {
            return false;
        }        
        return true;        
    }
    
    /**
     * Starts the specified task if not already registered to a thread.
     * If the task is already registered, it is restarted under the same id.
     * This function will run the task in a background Thread, so the caller is never disturbed.
     * Before running the task all other tasks are checked. If another task which has the
     * exclusive flag set is already running, then this task cannot be executed and the
     * function returns null.
     *
     * @param task task instance to be restarted
     * @return id of started task or null on errors
     * @throws NullPointerException if the task is null
     */
    public synchronized String restartTask(final BackgroundTask task) 
    {
        String id;
        BackgroundTask task1;
        Thread thr;
        Thread thr1;
        String threadTitle;
        Vector output;
        
        if ( task == null ) throw new NullPointerException();

        // Check if we must register a new thread or update an existing one
        id = null;
        Object tobj = null;
        Enumeration en = this.tasks.keys();
        while ( en.hasMoreElements() ) {
            id = (String) en.nextElement();
            tobj = this.tasks.get(id);
            // When the loop ends without a match, id is reset to null so a foreign task falls
            // through to startTask.
            if ( (BackgroundTask) tobj == task ) break;
            id = null;
        }
        if ( id == null ) return this.startTask(task);

        // Check if the task can be started
        for (String taskId : this.getTaskIds()) {
            task1 = this.getTask(taskId);
            thr1 = (Thread) this.threads.get(taskId);
            if ( task1.isExclusive() && (thr1 != null) && thr1.isAlive() ) return null;
        }

        task.setCancelled(false);
        
        // Create, initialize and start thread
        threadTitle = task.getDescription();
        if ( threadTitle == null ) threadTitle = "[commons] Background Task";
        thr = new Thread(task.getRunnable(), threadTitle);
        thr.setPriority(task.getPriority());
        task.setStartTime(new Date());
        task.setEndTime(null);
        output = task.getOutput();
        // Old output lines are cleared in place, so any holder of the vector sees the reset.
        if ( output != null ) output.removeAllElements();
        task.resetProgress();
        task.printOutput(null);
        task.setStatus(BackgroundTask.RUNNING);
        thr.start();
        // Replacing the thread under the same id keeps the task's id stable, and no taskStarted
        // event is raised on restart.
        this.threads.put(id, thr);

        return id;        
    }
    
    /**
     * Stops all running tasks, setting their status to INTERRUPTED.
     */
    public void stopAllTasks() 
    {
        String id;
        
        try {
            Enumeration en = this.threads.keys();
            while ( en.hasMoreElements() ) {
                id = (String) en.nextElement();
                // stopTask returns null for non-stoppable tasks, so those keep running; exceptions
                // while walking the table end the loop silently.
                if ( ((Thread) this.threads.get(id)).isAlive() ) this.stopTask(id, BackgroundTask.INTERRUPTED);
            }
        } catch (Exception e1) {
        }        
    }
    
    
    /**
     * Add a task state listener.
     * @param listener listener to add
     */
    public void addListener(TaskStateListener listener)
    {
        // Duplicates are ignored so each listener gets an event once.
        if ( !this.listeners.contains(listener) ) this.listeners.addElement(listener);
    }

    /**
     * Remove a task state listener.
     * @param listener listener to remove
     */
    public void removeListener(TaskStateListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Get task state listeners.
     * @return TaskStateListener[] with registered listeners or zero-length array if there are no listeners
     */
    public TaskStateListener[] getListeners()
    {
        int elements = this.listeners.size();
        TaskStateListener[] list = new TaskStateListener[elements];
        for (int i = 0; i < elements; i++) {
            list[i] = (TaskStateListener) this.listeners.elementAt(i);
        }
        return list;
    }
    
    
    //--------------- MISCELLANEOUS ----------------------//
   /**
     * Checks if the given task is registered to the task manager.
     *
     * @param task task to check
     * @return boolean
     */
    public synchronized boolean isTaskRegistered(final BackgroundTask task) 
    {
        Enumeration en = this.tasks.keys();
        while ( en.hasMoreElements() ) if ( ((BackgroundTask) this.tasks.get((String) en.nextElement())) == task ) return true;
        return false;
    }


}
