package com.lf.commons.ui;

/**
 * Abstract class for action tasks
 * <p>
 */
public abstract class ActionTask
implements Runnable
{
	
    /**
     * Priority of the task
     */
    protected int priority = 0;

    /**
     * Action to run
     */
    protected ActionDescriptor action = null;

    /**
     * Flag is <code>true</code> if the task is running
     */
    protected boolean running = false;

    /**
     * @return task priority
     */
    public int getPriority()
    {
        return this.priority;

    } // end getPriority()

    /**
     * @return action to run
     */
    public ActionDescriptor getAction()
    {
        return this.action;

    } // end getAction()

    /**
     * Set the task running flag
     * @param running <code>true</code> if the action is running
     */
    public void setRunning(boolean running)
    {
        // Only the flag is stored; nothing here starts or stops the task.
        this.running = running;

    } // end setRunning()

    /**
     * Indicate whether the task is running.
     * @return <code>true</code> if the task is running
     */
    public boolean isRunning()
    {
        return this.running;

    } // end isRunning()

    /**
     * Return <code>true</code> if the task is ready to be run and 
     * there is no reason it cannot be run.
     * @return <code>true</code> if the action is ready to be scheduled
     */
    public abstract boolean isReady();
    
} // end class ActionTask
