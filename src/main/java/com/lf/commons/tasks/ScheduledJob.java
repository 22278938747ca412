package com.lf.commons.tasks;

import com.lf.commons.util.Utils;

import java.beans.Beans;
import java.util.Date;

/**
 * Represents a scheduled job.
 *
 */

public class ScheduledJob {

    private Runnable task = null;
    private String name= null;
    private String description = null;
    private int intervalSeconds = 0;
    private Date lastRun = null;
    private int errorCount = 0;
    private int executionCount = 0;
    private int priority = 0;
    private boolean runImmediately = false;
    private Date nextRun = null;

    /**
     * Creates a bean instance for design time only.
     *
     * @throws InstantiationException If the bean is instantiated outside a bean builder.
     */

    public ScheduledJob() throws InstantiationException {

        // Outside a bean builder this always throws, so real jobs must use the full constructor.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Creates a scheduled job.
     *
     * @param task           The task to be run.
     * @param name           Name of the task.
     * @param description    Description of the task.
     * @param intervalSecs   Interval in which the job is to be repetitively run, in seconds.
     * @param priority       Priority of the task (1 is lowest, 10 is highest).
     * @param runImmediately If true, run the job immediately.
     */

    public ScheduledJob(Runnable task, String name, String description, int intervalSecs, int priority, boolean runImmediately) {

        super();

        if (task == null) {
            throw new java.lang.NullPointerException();
        }

        this.task = task;

        // Intervals below one second are rejected, so intervalSeconds is always at least 1.
        if (intervalSecs <= 0) {
            throw new java.lang.IllegalArgumentException("Interval must be >= 1 second");
        }

        // Assigns the field to itself, so the count starts at 0.
        this.setErrorCount(this.errorCount);

        // The priority must be a valid thread priority, 1 to 10.
        if (priority < java.lang.Thread.MIN_PRIORITY || priority > java.lang.Thread.MAX_PRIORITY) {
            throw new java.lang.IllegalArgumentException("Thread priority is invalid");
        }

        this.priority = priority;
        this.name = name;
        this.description = description;
        this.intervalSeconds = intervalSecs;
        this.runImmediately = runImmediately;

        // When runImmediately is true, nextRun stays null.
        if (!runImmediately) {
            // Multiplying by 1000L keeps the math in long. In int, 3,000,000 s times 1000 would
            // overflow.
            this.nextRun = new Date(new Date().getTime() + (this.intervalSeconds * 1000L));
        }
    }

    /**
     * Returns a string representation of the job.
     */

    @Override
    public String toString() {

        // A null name gives an empty string instead of "null".
        return ((this.getName() == null) ? "" : this.getName());
    }

    /**
     * Determines whether this job has the same data as another job.
     *
     * @param another Another job.
     * @return True if both jobs match, or false otherwise.
     */

    public boolean sameAs(ScheduledJob another) {

        // Priority and nextRun are not compared. A null argument throws NullPointerException.
        if (!Utils.nullSafeEquals(this.getTask(), another.getTask())) {
            return false;
        }
        if (!Utils.nullSafeEquals(this.getName(), another.getName())) {
            return false;
        }
        if (!Utils.nullSafeEquals(this.getLastRun(), another.getLastRun())) {
            return false;
        }
        if (!Utils.nullSafeEquals(this.getDescription(), another.getDescription())) {
            return false;
        }
        if (this.getErrorCount() != another.getErrorCount()) {
            return false;
        }
        if (this.getIntervalSeconds() != another.getIntervalSeconds()) {
            return false;
        }
        if (this.isRunImmediately() != another.isRunImmediately()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the runnable called for job execution.
     *
     * @return the runnable.
     */

    public Runnable getTask() {
        return task;
    }

    /**
     * Returns the name given to the job.
     *
     * @return the name.
     */

    public String getName() {
        return name;
    }

    /**
     * Returns description of job.
     *
     * @return the description.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Returns interval in seconds at which repeated calls to job are made.
     *
     * @return interval in seconds.
     */

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * Returns when job was last run.
     *
     * @return Date of last run.
     */

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    /**
     * Returns the error count of the job.
     *
     * @return the error count.
     */

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Gets how many times the job was started.
     * @return the execution count
     */
    public int getExecutionCount() {
        return executionCount;
    }

    /**
     * Sets how many times the job was started.
     * @param executionCount the execution count
     */
    public void setExecutionCount(int executionCount) {
        this.executionCount = executionCount;
    }

    /**
     * Returns the priority of the job (thread priority), ranging from 1 (lowest) to 10 (highest).
     *
     * @return the priority.
     */

    public int getPriority() {
        return priority;
    }

    /**
     * Returns whether job is run as soon as it's scheduled.
     *
     * @return true if job is run upon scheduling.
     */

    public boolean isRunImmediately() {
        return runImmediately;
    }

    /**
     * Returns the next scheduled run.
     *
     * @return the date of next run.
     */

    public Date getNextRun() {
        return nextRun;
    }
}
