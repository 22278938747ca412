package com.lf.commons.tasks;

import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides means to manage periodic tasks. The manager checks
 * periodically whether a registered task needs starting and does so in an
 * extra thread. Access to the task list is synchronized where tasks are
 * added, removed or the manager is started and stopped.
 */
public class PeriodicTaskManager {

    /**
     * Contains objects of type {@code ScheduledJob} with {@code String}
     * keys.
     */
    protected Hashtable tasks = new Hashtable(0);

    /**
     * Time interval (milliseconds) between two subsequent checks whether
     * periodic tasks need to be run.
     */
    private final int tickMillis = 1000;

    /**
     * Priority of manager thread.
     */
    private int threadPriority = Thread.MIN_PRIORITY;

    /**
     * Thread running the manager.
     */
    private Thread managerThread;

    /**
     * Name used for manager thread.
     */
    private String managerName;

    /**
     * Threads of the currently running tasks, keyed by task identifier.
     */
    protected Hashtable runningThreads = new Hashtable(0);

    /**
     * Bean constructor, only usable at design time.
     *
     * @throws InstantiationException when called outside of design time.
     */
    public PeriodicTaskManager() throws InstantiationException {
        // Throwing outside design time keeps the no-argument constructor for bean tools only, so a
        // runtime instance always has a manager name for its thread.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Creates a new periodic task manager object. The manager will have to be
     * started in a separate step.
     * 
     * @param name (can be {@code null} and is only used for a friendlier
     *        thread naming)
     */
    public PeriodicTaskManager(String name) {
        // Store the given name
        this.managerName = (name != null) ? name : "Periodic Task Manager";
    }

    /**
     * Clears the task lists and interrupts the manager thread when the
     * object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {

        // Clean out all the object's referenced
        super.finalize();
        // Both tables are created at declaration, so these null checks only guard a partly
        // constructed object.
        if (this.tasks != null)
            this.tasks.clear();
        if (this.runningThreads != null)
            this.runningThreads.clear();

        // Stop the manager thread
        try {
            // The manager thread is null unless start() was called, so interrupt() can throw a
            // NullPointerException here, which the catch swallows.
            this.managerThread.interrupt();
        } catch (Exception e) {
            // do nothing, we just tried and failed
        }

    }

    /**
     * Adds the given task to the list of known periodic tasks. If a task with
     * the same identifier is already contained an exception is thrown. 
     * 
     * @param taskIdentifier unique identifier
     * @param scheduledTask the periodic task to add
     * 
     * @exception IllegalArgumentException when there is already a task
     *            submitted with the given identifier
     */
    synchronized public void addTask(String taskIdentifier,
            ScheduledJob scheduledTask) {

        // We assume a task should be unique, otherwise we cannot
        // individually remove a single task.
        if (this.tasks.containsKey(taskIdentifier))
            throw new IllegalArgumentException(
                    "Given task identifier does already exist");

        // Add the task to the list of managed tasks
        this.tasks.put(taskIdentifier, scheduledTask);

    }

    /**
     * Removes the periodic task with the given identifier from the list.
     * This prevents the task to be invoked in future. If the appropriate
     * job is currently running this method will not finish it though.
     * 
     * @param taskIdentifier unique identifier
     * @return the task previously attached to the given identifier, or
     *         {@code null} if none was registered.
     */
    synchronized public ScheduledJob removeTask(String taskIdentifier) {

        // Return the previous value or null if none existed
        return (ScheduledJob) this.tasks.remove(taskIdentifier);

    }

    /**
     * Removes the given periodic task from the list. This prevents the task
     * to be invoked in future. If the appropriate job is currently running
     * this method will not finish it though.
     * <p>
     * The method will do nothing if the {@code ScheduledJob} is not
     * contained in the list. Note that this requires an additional reverse
     * lookup to get the key for a value.
     * 
     * @param task the periodic task to remove
     * @return the removed task, or {@code null} if it was not registered.
     */
    synchronized public ScheduledJob removeTask(ScheduledJob task) {

        // Try to get the key (we assume it is only mapped once to the hash
        // table) and on success remove it.
        String taskIdentifier = (String) Utils
                .findKeyByValue(this.tasks, task);
        // A task object that was never registered gives a null key and the method returns null
        // without touching the table.
        if (taskIdentifier != null)
            return (ScheduledJob) this.tasks.remove(taskIdentifier);

        // Else return null
        return null;

    }

    /**
     * Starts the manager thread which checks in regular intervals which task
     * should be running - and starts them accordingly.
     */
    synchronized public void start() {

        // Check whether already running
        if (this.managerThread != null)
            return;

        // Get an instance of the worker
        Runnable worker = this.createWorker();

        // Create a thread and start it
        this.managerThread = new Thread(worker,
                "[commons] " + this.managerName);
        // The priority must be set before start(); the default is MIN_PRIORITY, so the scheduler
        // never competes with normal application threads.
        this.managerThread.setPriority(this.threadPriority);
        this.managerThread.start();

    }

    /**
     * Stops the manager, but not the application threads spawned. 
     */
    synchronized public void stop() {

        // Stop the manager thread
        try {
            // Calling stop() before start() leaves the thread null; the resulting exception is
            // swallowed and the reference is cleared anyway.
            this.managerThread.interrupt();
        } catch (Exception e) {
            // Just clean up the reference
        }
        // Clearing the reference lets a later start() create a fresh thread, since start() returns
        // early while the field is non-null.
        this.managerThread = null;

    }

    /**
     * Returns an implementation of the manager thread's run method.
     */
    public Runnable createWorker() {
        // The worker reads and writes the task tables without taking the manager's lock, so it
        // relies on Hashtable's per-call synchronization only.
        return () -> {
            try {
                // Loop until interrupted
                for (;;) {

                    // Clean up all threads that finished in between
                    this.purgeFinishedThreads();

                    // Check which tasks need to be run
                    Date now = new Date();
                    // Hashtable enumerations do not fail fast, so tasks added or removed during a
                    // pass may or may not be seen in that pass.
                    Enumeration eTasks = this.tasks.keys();
                    while (eTasks.hasMoreElements()) {

                        // Get the task and see whether we need to run it now
                        String taskIdentifier = (String) eTasks
                                .nextElement();
                        // A task removed after its key was enumerated yields null here and is
                        // skipped.
                        ScheduledJob task = (ScheduledJob) this.tasks
                                .get(taskIdentifier);
                        if (task == null)
                            continue;
                        Date taskLastRun = task.getLastRun();
                        // Multiplying by 1000L widens to long, so large second counts cannot
                        // overflow int; for example 3,000,000 seconds gives 3,000,000,000 ms.
                        long taskIntervalMillis = (task
                                .getIntervalSeconds() * 1000L);

                        // 1. never run yet: run if it is to be run
                        //    immediately or its first run is due
                        // 2. run before: run if the interval has passed and
                        //    the previous execution has finished
                        if (((taskLastRun == null) && ((task
                                .isRunImmediately()) || (now.getTime() >= task
                                        .getNextRun().getTime())))
                                || ((taskLastRun != null)
                                        && (now.getTime() >= (taskLastRun
                                                .getTime()
                                                + taskIntervalMillis))
                                        && !this.runningThreads.containsKey(
                                                taskIdentifier))) {

                            // Start the job in a separate thread
                            task.setLastRun(now);
                            // Every start is counted.
                            task.setExecutionCount(task.getExecutionCount() + 1);

                            // Invalid priorities fall back to MIN_PRIORITY
                            int priority = task.getPriority();
                            // Thread.setPriority rejects values outside MIN_PRIORITY..MAX_PRIORITY
                            // (1..10) with an IllegalArgumentException, so out-of-range values are
                            // clamped first.
                            if ((priority < Thread.MIN_PRIORITY)
                                    || (priority > Thread.MAX_PRIORITY))
                                priority = Thread.MIN_PRIORITY;

                            // Failures to start a task are ignored
                            try {
                                // The last run time is already set before this block, so a failed
                                // start still waits a full interval before the next try.
                                String taskName = "[commons] Periodic Task "
                                        + taskIdentifier;
                                Thread th = new Thread(task.getTask(),
                                        taskName);
                                th.setPriority(priority);
                                th.start();
                                // The thread is recorded only after a successful start; the
                                // running check above then blocks overlapping runs until it is
                                // purged.
                                this.runningThreads.put(taskIdentifier, th);
                            } catch (Exception e) {
                                // ignored
                            }

                        }

                    }

                    // Sleep for a number of milliseconds until next iteration
                    // will be done.
                    Thread.sleep(this.tickMillis);

                }
            } // Thrown if somebody interrupted the manager thread
            catch (Exception e) {
                // Simply clean up because we are not running anymore
                synchronized (this) {
                    if (this.managerThread == Thread.currentThread())
                        this.managerThread = null;
                }
                // Any exception, not only an interrupt, ends the loop here and clears the thread
                // reference if it still holds this thread, so start() can be called again
                // afterwards.
                this.purgeFinishedThreads();
            }
        };
    }

    /**
     * Removes the threads of finished tasks from the running list.
     */
    private void purgeFinishedThreads() {

        // Collect all tasks that finished in between
        Vector finishedTasks = new Vector(0);
        // Finished identifiers are collected first and removed afterwards, so the table is not
        // changed while its keys are enumerated.
        Enumeration eRunning = this.runningThreads.keys();
        while (eRunning.hasMoreElements()) {
            String taskIdentifier = (String) eRunning.nextElement();
            // isAlive() is false once the task thread has ended, whether it finished normally or
            // threw.
            if (!((Thread) this.runningThreads.get(taskIdentifier))
                    .isAlive())
                finishedTasks.addElement(taskIdentifier);
        }

        // Now remove them from the running list
        Iterator iFinished = finishedTasks.iterator();
        while (iFinished.hasNext()) {
            this.runningThreads.remove((String) iFinished.next());
        }

        // Lazy cleanup
        finishedTasks.removeAllElements();
    }

    /**
     * Returns an array with the task identifiers of all registered tasks,
     * sorted.
     * 
     * @return array with contained task names. If none are contained an
     *         empty array is returned, but never null.
     */
    public String[] getTaskNames() {

        // First put the Strings in a temporary vector for sorting
        Vector identifiers = new Vector(3);
        // If enumeration fails, the method returns an empty array instead of a partial list.
        try {
            Enumeration keys = this.tasks.keys();
            while (keys.hasMoreElements())
                identifiers.addElement((String) keys.nextElement());
        } catch (Exception e) {
            // Something went wrong? Then simply clear the vector
            identifiers.removeAllElements();
        }
        // Keys are Strings, so natural ordering sorts them lexicographically and case-sensitively.
        Collections.sort(identifiers);

        // Copy them in an array
        int size = identifiers.size();
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = (String) identifiers.elementAt(i);
        }
        identifiers.removeAllElements();

        // Finally return the list
        return list;

    }

    /**
     * Returns the task with the given name.
     * 
     * @param taskIdentifier name of the task as provided
     * @return the according object or {@code null} if no task with that name
     */
    public ScheduledJob getTask(String taskIdentifier) {
        // Not synchronized; Hashtable's own locking is enough for a single get.
        return (ScheduledJob) this.tasks.get(taskIdentifier);
    }

    /**
     * Returns whether a task with the given identifier is registered. If
     * it is, adding a task with this identifier would fail.
     * 
     * @param taskIdentifier to lookup
     * @return true when registered, false otherwise
     */
    public boolean hasTask(String taskIdentifier) {
        // Not synchronized, so a true result can be outdated by the time addTask is called.
        return this.tasks.containsKey(taskIdentifier);
    }

}
