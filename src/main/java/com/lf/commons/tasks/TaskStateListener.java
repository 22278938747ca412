package com.lf.commons.tasks;

/**
 * Interface used to communicate task state events.
 *
 * @see BackgroundTask
 */
public interface TaskStateListener {

    /**
     * Is called when the observed background task is started
     * 
     * @param task the task that has been started
     */
    void taskStarted(BackgroundTask task);

    /**
     * Is called when the observed background task has been stopped, i.e.
     * is no longer running.
     * 
     * @param task the task that has been stopped
     */
    void taskStopped(BackgroundTask task);

    /**
     * Is called when the observed background task has been removed from
     * its background tasks list.
     * 
     * @param task the task that was removed
     */
    void taskRemoved(BackgroundTask task);

}
