package com.lf.commons.tasks;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.beans.Beans;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A task to run in background.
 * Background tasks can be managed using a task manager
 */
public class BackgroundTask implements ConfigurableUnit
{

    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETED = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 4;
    public static final int ERROR = 5;
    public static final int CANCELLED = 6;
    public static final int TIMED_OUT = 7;
    public static final int INTERRUPTED = 8;

    public static final String STREAM_OUT = "out";
    public static final String STREAM_ERR = "err";

    /** Event tag of a component that is enabled or disabled by {@link #notifyTargets(boolean)}. */
    public static final String TAG_TARGET = "target";

    /** Event tag of the primary progress, dispatched by {@link #dispatchEvent(String, int)}. */
    public static final String TAG_PRIMARY_PROGRESS = "primaryProgress";

    private Runnable runnable;
    private String title;
    private String subtitle;
    private String description;
    private int priority;
    private boolean stoppable;
    private boolean exclusive;
    private int closeDelay = -1;
    private boolean showDialog;
    private boolean autoClose;
    private boolean showProgress;
    private boolean closable;
    private boolean autoBackground;
    private Date startTime = null;
    private Date endTime = null;
    private float progress = 0f;
    private String lastOutput = null;
    private Vector output = null;
    private int status = IDLE;
    private Icon icon;
    private boolean cancelled = false;
    private Workspace registry = null;
    private boolean registered = false;
    protected Vector/*<TaskFinishedListener>*/ listeners;
    private String tag = null;
    private WeakReference<TaskDialog> dialogRef = null;
    private boolean ownRun = false;
    private final Vector/*<Object[] {tag, target, value}>*/ events = new Vector(0);

    public BackgroundTask() throws InstantiationException
    {
        // Only bean design tools may create an empty task; at runtime this always throws.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Initializes a background task whose work is its own {@link #run()}, for subclasses.
     * @param title task title (optional)
     */
    protected BackgroundTask(final String title)
    {
        this.runnable = this::run;
        this.ownRun = true;
        this.priority = Thread.NORM_PRIORITY;
        this.listeners = new Vector(0);
        this.title = title;
        this.stoppable = true;
    }

    /**
     * Initializes a new background task.
     * @param runnable runnable class for the task
     * @param title task title (optional)
     * @param subtitle task subtitle (optional)
     * @param description task description (optional)
     * @param priority priority cannot be less than MIN_PRIORITY and more than MAX_PRIORITY
     * @param stoppable task can be stopped
     * @param exclusive task is exclusive
     * @param delay close timeout in seconds
     * @param showDetails show details window when task starts
     * @param icon custom icon taken as parameter (optional)
     * @param autoClose automatically close window when task completes
     * @param showProgress show progress bar
     * @param closable put a close button
     * @param autoBackground auto-background the task when it starts
     * @param tag tag (optional)
     * @param withOutput initialize output vector
     */
    public BackgroundTask(final Runnable runnable, final String title, final String subtitle, final String description,
            final int priority, final boolean stoppable, final boolean exclusive, final int delay, final boolean showDetails,
            final Icon icon, final boolean autoClose, final boolean showProgress, final boolean closable, final boolean autoBackground,
            final String tag, final boolean withOutput)
    {
        if (runnable == null) {
            throw new NullPointerException();
        }
        // Priority must be within Thread.MIN_PRIORITY to Thread.MAX_PRIORITY because it is applied
        // directly to the worker thread.
        if ((priority < Thread.MIN_PRIORITY) || (priority > Thread.MAX_PRIORITY)) {
            throw new IllegalArgumentException("Thread priority is invalid");
        }
        this.runnable = runnable;
        this.priority = priority;
        this.listeners = new Vector(0);
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.stoppable = stoppable;
        this.exclusive = exclusive;
        this.closeDelay = delay;
        this.showDialog = showDetails;
        this.icon = icon;
        this.autoClose = autoClose;
        this.showProgress = showProgress;
        this.closable = closable;
        this.autoBackground = autoBackground;
        this.tag = tag;
        // Without withOutput the output vector stays null and printed lines only update the last
        // printed output.
        if (withOutput == true) {
            this.output = new Vector(0);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (this.listeners != null) {
            this.listeners.removeAllElements();
        }
    }

    @Override
    public String toString()
    {
        return this.getTitle() == null ? "" : this.getTitle();
    }

    /**
     * Compares this task to another task.
     * @param task another task
     * @return boolean
     */
    public boolean isSameTask(BackgroundTask task)
    {
        // runnable
        if (!Utils.nullSafeEquals(this.getRunnable(), task.getRunnable())) {
            return false;
        }
        // title
        if (!Utils.nullSafeEquals(this.getTitle(), task.getTitle())) {
            return false;
        }
        // subtitle
        if (!Utils.nullSafeEquals(this.getSubtitle(), task.getSubtitle())) {
            return false;
        }
        // description
        if (!Utils.nullSafeEquals(this.getDescription(), task.getDescription())) {
            return false;
        }
        return true;
    }

    /**
     * Gets the runnable task.
     * @return runnable
     */
    public Runnable getRunnable()
    {
        return this.runnable;
    }

    /**
     * Gets the task title.
     * @return the title
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Gets the task subtitle.
     * @return subtitle
     */
    public String getSubtitle()
    {
        return this.subtitle;
    }

    /**
     * Gets the task description.
     * @return the description
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Gets the task priority.
     * @return thread priority
     */
    public int getPriority()
    {
        return this.priority;
    }

    /**
     * Checks if the background task can be stopped as soon as it is started.
     * @return boolean
     */
    public boolean isStoppable()
    {
        return this.stoppable;
    }

    /**
     * Checks if the background task is exclusive.
     * Exclusive tasks can run only in one instance at a time.
     * @return boolean
     */
    public boolean isExclusive()
    {
        return this.exclusive;
    }

    /**
     * Gets the close delay in seconds.
     * @return delay in seconds
     */
    public int getCloseDelay()
    {
        return this.closeDelay;
    }

    /**
     * Checks if the details window has to be shown at startup.
     * @return boolean
     */
    public boolean isShowDialog()
    {
        return this.showDialog;
    }

    /**
     * Checks if the window must be automatically closed if the task is completed.
     * @return boolean
     */
    public boolean isAutoClose()
    {
        return this.autoClose;
    }

    /**
     * Set close flag.
     * @param close autoclose flag
     */
    public void setAutoClose(final boolean close)
    {
        this.autoClose = close;
    }

    /**
     * Checks if the task is auto-backgrounded.
     * @return boolean
     */
    public boolean isAutoBackground()
    {
        return this.autoBackground;
    }

    /**
     * Sets the background state.
     * @param background background state
     */
    public void setAutoBackground(final boolean background)
    {
        this.autoBackground = background;
    }

    /**
     * Gets start time.
     * @return Date
     */
    public Date getStartTime()
    {
        return this.startTime;
    }

    /**
     * Sets the start time.
     * @param time start time
     */
    public void setStartTime(final Date time)
    {
        this.startTime = time;
    }

    /**
     * Gets end time.
     * @return Date
     */
    public Date getEndTime()
    {
        return this.endTime;
    }

    /**
     * Sets the end time.
     * @param time end time
     */
    public void setEndTime(final Date time)
    {
        this.endTime = time;
    }

    /**
     * Gets progress.
     * @return float progress (0-100)
     */
    public float getProgress()
    {
        return this.progress;
    }

    /**
     * Sets the progress.
     * @param progress current progress (0-100)
     */
    public void setProgress(final float progress)
    {
        // Values outside 0 to 100 are dropped silently and the previous progress is kept.
        if ((progress < 0) || (progress > 100)) {
            return;
        }
        this.progress = progress;
    }

    /**
     * Resets progress to zero.
     */
    public void resetProgress()
    {
        this.progress = 0f;
    }

    /**
     * Set fractional progress value.
     * @param min minimum value
     * @param max maximum value
     * @param value current value
     */
    public void setProgressValue(final long min, final long max, final long value)
    {
        this.setProgress(BackgroundTask.computeProgress(min, max, value));
    }

    /**
     * Computes fractional progress value between 0 and 100.
     * @param min minimum value
     * @param max maximum value
     * @param value current value
     * @return float fractional value between 0 and 100
     */
    public static float computeProgress(final long min, final long max, final long value)
    {
        if (min > max) {
            throw new IllegalArgumentException("The minimum must be less or equal than the maximum");
        }
        if (value < min) {
            throw new IllegalArgumentException("The value is out of range (" + value + ")");
        }
        // An empty range yields 0 rather than dividing by zero.
        if (min == max) {
            return 0f;
        }
        // Values above max are capped at 100; for min 10, max 60, value 35 the result is 25/50*100
        // = 50.
        return Math.min((float) (((double) (value - min) / (max - min)) * 100.0), 100f);
    }

    /**
     * Gets last printed output line.
     * @return last printed output line
     */
    public String getLastOutput()
    {
        return this.lastOutput;
    }

    /**
     * Get output.
     * Output supports multiple lines. A line is automatically generated when the printOutput method is called.
     * @return output
     */
    public Vector getOutput()
    {
        return this.output;
    }

    /**
     * Assigns a new output container.
     * @param vector output vector
     */
    public void setOutput(final Vector vector)
    {
        if (vector == null) {
            throw new NullPointerException();
        }
        this.output = vector;
    }

    /**
     * Prints a line to the output stream.
     * This function prints the message in the output stream.
     * Null or blank lines only update the last printed output.
     * The stream must have been initialized, either by calling setOutput or
     * by creating the BackgroundTask with the withOutput=true parameter.
     * @param line line to print
     */
    public void printOutput(final String line)
    {
        this.appendOutput(line, BackgroundTask.STREAM_OUT);
    }

    /**
     * Appends a line to the output stream.
     * This function appends the text to the current output.
     * The stream must have been initialized, either by calling setOutput or
     * by creating the BackgroundTask with the withOutput=true parameter.
     * @param line line to print
     * @param stream stream to write to, "out" for normal output and "err" for error output
     */
    public void appendOutput(final String line, final String stream)
    {
        // The last output is updated before the checks, so null or blank lines still replace it.
        this.lastOutput = line;
        if (this.output == null) {
            return;
        }
        if ((line == null) || line.trim().isEmpty()) {
            return;
        }
        String realStream = BackgroundTask.STREAM_OUT;
        // Any stream name other than "err" is written as normal output.
        if ((stream != null) && stream.equals(BackgroundTask.STREAM_ERR)) {
            realStream = BackgroundTask.STREAM_ERR;
        }
        // Each entry is a two-element array holding the line text and the stream name.
        String[] message = new String[2];
        message[0] = line;
        message[1] = realStream;
        this.output.addElement(message);
    }

    /**
     * Indicates the state of the task to an external observer.
     * The call to this function will take care of updating the
     * task state and to put the line in the output stream.
     * If the specified status is FAILED or ERROR then the line is printed to the
     * error stream.
     * @param status status
     * @param message message for the observer
     */
    public void reportStatus(final int status, final String message)
    {
        String mod = BackgroundTask.STREAM_OUT;
        // Only FAILED and ERROR go to the error stream; CANCELLED and the other states go to
        // normal output.
        if ((status == BackgroundTask.FAILED) || (status == BackgroundTask.ERROR)) {
            mod = BackgroundTask.STREAM_ERR;
        }
        this.setStatus(status);
        this.appendOutput(message, mod);
    }

    /**
     * Gets the current status.
     * @return status
     */
    public int getStatus()
    {
        return this.status;
    }

    /**
     * Sets the status.
     * @param status status
     */
    public void setStatus(final int status)
    {
        // Valid statuses are 0 through 8, from IDLE to INTERRUPTED.
        if ((status < BackgroundTask.IDLE) || (status > BackgroundTask.INTERRUPTED)) {
            throw new IllegalArgumentException("Invalid status");
        }
        this.status = status;
    }

    /**
     * Gets the icon associated to the task.
     * @return icon or null
     */
    public Icon getIcon()
    {
        return this.icon;
    }

    /**
     * Checks whether to show the progress bar in the dialog.
     * @return boolean
     */
    public boolean isShowProgress()
    {
        return this.showProgress;
    }

    /**
     * Sets the flag specifying whether to show the progress bar in the dialog.
     * @param show flag to indicate if progress bar must be shown
     */
    public void setShowProgress(final boolean show)
    {
        this.showProgress = show;
    }

    /**
     * Checks whether the user can close the task at any time.
     * @return boolean
     */
    public boolean isClosable()
    {
        return this.closable;
    }

    /**
     * Sets the flag specifying whether the user can close the task at any time.
     * @param closable flag to indicate whether the user can close the task at any time
     */
    public void setClosable(final boolean closable)
    {
        this.closable = closable;
    }

    /**
     * Checks is task was cancelled by the user.
     *
     * @return boolean
     */
    public boolean isCancelled()
    {
        return this.cancelled;
    }

    /**
     * Sets the cancelled flag.
     *
     * @param cancelled flag to indicate whether the task was cancelled
     */
    public void setCancelled(final boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    /**
     * Instructs the receiver to configure itself from
     * the speficied configuration under the specified prefix.
     *
     * @param prefix configuration prefix to be used
     * @param config configuration to be used
     */
    @Override
    public void configureUnit(final String prefix, final Configuration config)
    {
        try {
            // A missing or unreadable key keeps the current value instead of failing.
            this.autoClose = config.getBoolean(prefix + ":autoClose");
        } catch (Exception e) {
        }
        try {
            this.autoBackground = config.getBoolean(prefix + ":autoBackground");
        } catch (Exception e) {
        }
    }

    /**
     * Instructs the receiver to store itself into
     * the speficied configuration under the specified prefix.
     *
     * @param prefix configuration prefix to be used
     * @param config configuration to be used
     */
    @Override
    public void storeUnit(final String prefix, final Configuration config)
    {
        config.setBoolean(prefix + ":autoClose", this.autoClose);
        config.setBoolean(prefix + ":autoBackground", this.autoBackground);
    }

    /**
     * Called when the unit is registered in the workspace.
     *
     * @param workspace workspace
     * @param prefix configuration prefix
     */
    @Override
    public void unitRegistered(final Workspace workspace, final String prefix)
    {
        this.registry = workspace;
        this.registered = true;
    }

    /**
     * Called when the unit is unregistered in the workspace.
     *
     * @param workspace workspace
     * @param prefix configuration prefix
     */
    @Override
    public void unitUnregistered(final Workspace workspace, final String prefix)
    {
        this.registry = null;
        this.registered = false;
    }

    /**
     * Checks if the task is registered with a workspace.
     * @return boolean
     */
    public boolean isRegistered()
    {
        return this.registered;
    }

    /**
     * Unregisters this unit from the current workspace.
     */
    public void unregister()
    {
        if (this.isRegistered()) {
            // registry is set together with the registered flag, so it is non-null here.
            this.registry.unregisterUnit(this);
        }
    }

    /**
     * Add background task finished listener.
     * @param listener listener
     */
    public void addListener(TaskFinishedListener listener)
    {
        this.listeners.addElement(listener);
    }

    /**
     * Remove background task finished listener.
     * @param listener listener
     */
    public void removeListener(TaskFinishedListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Get background task finished listeners.
     * @return TaskFinishedListener[]
     */
    public TaskFinishedListener[] getListeners()
    {
        int elements = this.listeners.size();
        TaskFinishedListener[] list = new TaskFinishedListener[elements];
        for (int i = 0; i < elements; i++) {
            list[i] = (TaskFinishedListener) this.listeners.elementAt(i);
        }
        return list;
    }

    /**
     * Gets task tag.
     * @return tag associated with the task or null
     */
    public String getTag()
    {
        return this.tag;
    }

    /**
     * Check if task has ended
     */
    public boolean hasEnded()
    {
        return this.endTime != null;
    }

    //--------------- USER INTERFACE ----------------------//
    /**
     * Attached dialog, null when detached
     *
     * @param dialog
     */
    public void setDialog(TaskDialog dialog)
    {
        // Held weakly so that a closed dialog can be collected; getDialog then returns null.
        this.dialogRef = new WeakReference(dialog);
    }

    public TaskDialog getDialog()
    { 
        return this.dialogRef != null ? this.dialogRef.get() : null;
    }

    /**
     * The work of the task: runs the runnable given to the constructor; subclasses made with
     * {@link #BackgroundTask(String)} override it.
     */
    public void run()
    {
        if (!this.ownRun) {
            this.runnable.run();
        }
    }

    /**
     * Registers an event target.
     * @param tag event tag, e.g. {@link #TAG_TARGET} or {@link #TAG_PRIMARY_PROGRESS}
     * @param target target object, e.g. a component
     * @param value value for the target, e.g. the enabled state of a {@link #TAG_TARGET} while the task runs
     */
    public void addEvent(final String tag, final Object target, final Object value)
    {
        this.events.addElement(new Object[] {tag, target, value});
    }

    /**
     * Dispatches a value to the targets of a tag; {@link #TAG_PRIMARY_PROGRESS} also sets the
     * progress of the task (a negative value resets it).
     * @param tag event tag
     * @param value value
     */
    public void dispatchEvent(final String tag, final int value)
    {
        if (TAG_PRIMARY_PROGRESS.equals(tag)) {
            if (value < 0) {
                this.resetProgress();
            } else {
                this.setProgress(value);
            }
        }
        for (final Object[] event : (Object[][]) this.events.toArray(new Object[0][])) {
            if (tag.equals(event[0]) && (event[1] instanceof JProgressBar)) {
                final JProgressBar bar = (JProgressBar) event[1];
                SwingUtilities.invokeLater(() -> bar.setValue(value < 0 ? bar.getMinimum() : value));
            }
        }
    }

    /**
     * Enables or disables the {@link #TAG_TARGET} components: while the task runs each gets the
     * value it was registered with, afterwards the opposite.
     * @param running true when the task starts, false when it has ended
     */
    public void notifyTargets(final boolean running)
    {
        for (final Object[] event : (Object[][]) this.events.toArray(new Object[0][])) {
            if (TAG_TARGET.equals(event[0]) && (event[1] instanceof Component) && (event[2] instanceof Boolean)) {
                final Component component = (Component) event[1];
                final boolean enabled = running == ((Boolean) event[2]).booleanValue();
                SwingUtilities.invokeLater(() -> component.setEnabled(enabled));
            }
        }
    }

    /**
     * Runs the task: in its own thread when threaded, otherwise in the calling thread.
     * @param threaded true to start {@link #run()} in a new thread
     */
    public void setThreaded(final boolean threaded)
    {
        if (threaded) {
            final Thread thread = new Thread(this::run, (this.title != null) ? this.title : "[commons] Background Task");
            thread.setPriority(this.priority);
            thread.start();
        } else {
            this.run();
        }
    }
}
