package com.lf.commons.tasks;

/**
 * Interface used to communicate task finished events.
 *
 * @see BackgroundTask
 */
public interface TaskFinishedListener {

    /**
     * Is called when the observed background task has finished.
     * 
     * @param task the task that has finished
     */
    void taskFinished(BackgroundTask task);

}
