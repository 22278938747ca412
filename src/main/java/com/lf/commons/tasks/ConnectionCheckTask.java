/*
 * Checks a VFS network connection in the background. createTask builds a BackgroundTask around a
 * new ConnectionCheckTask and then wires the task, the connection and the retry settings back into
 * the runnable. run validates the connection, resolves its URI (looping while retry is set) and
 * prints a table of the file system's capabilities. Every message goes through reportStatus or
 * reportOutput, which write to the owning task only when it is set, so a runnable made directly
 * with the constructor reports nothing.
 */
package com.lf.commons.tasks;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;

/**
 * A task that checks if a network connection is successful
 * by trying to resolve the remote location.
 */
public class ConnectionCheckTask implements Runnable
{

    /**
     * Connection to check; when null, checkConnection reports CONNECTION_INVALID and run stops.
     */
    private VFSConnection connection = null;
    private boolean retry = false;
    /**
     * Seconds to wait between resolve attempts when retry is set; a value below 1 retries at once
     * without sleeping.
     */
    private int retryInterval = 5;
    /**
     * Owning task that receives status and output lines; it is set only by createTask.
     */
    private BackgroundTask task = null;

    @Translations(entries = {
                @TranslationEntry(key = "TITLE", value = "Network Connection Check"),
                @TranslationEntry(key = "SUBTITLE", value = "Checking connection %name%"),
                @TranslationEntry(key = "SUCCESS", value = "Connection successfully established"),
                @TranslationEntry(key = "FAILED", value = "Connection to target host failed"),
                @TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
                @TranslationEntry(key = "CANCELLED", value = "Checking was cancelled"),
                @TranslationEntry(key = "CAPABILITIES", value = "File system capabilities:"),
                @TranslationEntry(key = "SUPPORTED", value = "Yes"),
                @TranslationEntry(key = "NOT_SUPPORTED", value = "No"),
                @TranslationEntry(key = "NOT_AVAILABLE", value = "N/A"),
                @TranslationEntry(key = "CONNECTION_INVALID", value = "Network connection is invalid"),
                @TranslationEntry(key = "CONNECTION_NOT_AVAILABLE", value = "Network connection is not available")
            })
    public ConnectionCheckTask()
    {
    }

    @Override
    public void run()
    {
        boolean ok;
        VFSFileSystemManager manager;
        FileObject fobj;
        String grantedStr;
        String deniedStr;
        String unsupportedStr;
        Object[][] data;
        Boolean hasCap;

        // A failed check has already reported FAILED, so run simply returns.
        ok = this.checkConnection();
        if (!ok) {
            return;
        }
        try {
            // A connection without its own manager falls back to the shared network manager.
            manager = this.connection.getFileSystemManager();
            if (manager == null) {
                manager = VFSLibSettings.getManagerNetwork();
            }
            this.reportOutput(this.connection.getDisplayURI());

            fobj = null;
            // The loop leaves only by break once the file resolves with a type, or by return.
            // Without retry, one failed attempt reports FAILED. With retry, it keeps trying until
            // it resolves or is interrupted.
            do {
                try {
                    fobj = manager.resolveFile(this.connection.getURI(), this.connection);
                } catch (Exception e) {
                    CommonsCore.logException(e);
                    // An interrupt while resolving ends run without reporting a status. The test
                    // compares the exact class name, so subclasses are logged and the loop goes
                    // on.
                    if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                        return;
                    }
                }
                // A resolved file object whose type is null still counts as unreachable.
                if ((fobj != null) && (fobj.getType() != null)) {
                    break;
                }
                if (!this.retry) {
                    this.reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTask.class, "FAILED"));
                    return;
                }
                if (this.retryInterval >= 1) {
                    // For example, retryInterval 5 sleeps 5000 ms. An interrupt here throws out of
                    // the loop into the outer handler, which reports CANCELLED.
                    Thread.sleep(1000L * this.retryInterval);
                }
            } while (true);
            this.reportOutput(CommonsCore.getText(ConnectionCheckTask.class, "CAPABILITIES"));
            grantedStr = CommonsCore.getText(ConnectionCheckTask.class, "SUPPORTED");
            deniedStr = CommonsCore.getText(ConnectionCheckTask.class, "NOT_SUPPORTED");
            unsupportedStr = CommonsCore.getText(ConnectionCheckTask.class, "NOT_AVAILABLE");
            // One row per Capability value: column 0 holds the translated Yes, No or N/A, and
            // column 1 holds the capability description.
            data = new Object[Capability.values().length][2];
            for (int i = 0; i < Capability.values().length; i++) {
                hasCap = null;
                Capability cap = Capability.values()[i];
                try {
                    // hasCap stays null when the lookup throws, and that row shows N/A.
                    hasCap = fobj.getFileSystem().hasCapability(cap);
                } catch (Exception e) {
                }
                data[i][0] = hasCap != null ? (hasCap.booleanValue() ? grantedStr : deniedStr) : unsupportedStr;
                data[i][1] = VFSUtils.getCapabilityDescription(cap);
            }
            this.reportOutput(StringUtils2.formatTable(data, 3, '-'));
            this.reportStatus(BackgroundTask.COMPLETED, CommonsCore.getText(ConnectionCheckTask.class, "SUCCESS"));
        } catch (Exception e) {
            // Only an exception whose class is exactly InterruptedException counts as a cancel;
            // any other exception is reported as ERROR and logged.
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                this.reportStatus(BackgroundTask.CANCELLED, CommonsCore.getText(ConnectionCheckTask.class, "CANCELLED"));
            } else {
                this.reportStatus(BackgroundTask.ERROR, CommonsCore.getText(ConnectionCheckTask.class, "UNEXPECTED_ERROR"));
                CommonsCore.logException(e);
            }
        }
    }

    /**
     * Report task status.
     * @param status status constant
     * @param msg message
     */
    private void reportStatus(final int status, final String msg)
    {
        // A null task drops the message. The line separator is appended so that each status
        // message ends its own line in the output.
        if (this.task != null) {
            this.task.reportStatus(status, msg + Utils.LINE_SEPARATOR);
        }
    }

    /**
     * Report output line.
     * @param msg message
     */
    private void reportOutput(final String msg)
    {
        if (this.task != null) {
            this.task.printOutput(msg + Utils.LINE_SEPARATOR);
        }
    }

    /**
     * Report output text without a line separator.
     * @param msg message
     */
    @SuppressWarnings("unused")
    private void reportMessage(final String msg)
    {
        if (this.task != null) {
            this.task.printOutput(msg);
        }
    }

    /**
     * Check connection before running.
     * @return true if OK
     */
    private boolean checkConnection()
    {
        // A non-null result from isValid(null) is treated as an invalid connection.
        if ((this.connection == null) || (this.connection.isValid(null) != null) || !this.connection.isAvailable()) {
            this.reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTask.class, "CONNECTION_INVALID"));
            return false;
        }
        if (!this.connection.isAvailable()) {
            this.reportStatus(BackgroundTask.FAILED, CommonsCore.getText(ConnectionCheckTask.class, "CONNECTION_NOT_AVAILABLE"));
            return false;
        }
        return true;
    }

    /**
     * Creates a background network check task.
     * @param icon custom icon taken as parameter (optional)
     * @param tag tag (optional)
     * @param conn network connection to be checked
     * @param delay close delay in seconds
     * @param retry retry if check fails
     * @param retryInterval retry interval in seconds
     * @param autoHide initialize the output vector of the task
     * @return background task
     */
    public static BackgroundTask createTask(final Icon icon, final String tag, final VFSConnection conn, final int delay,
            final boolean retry, final int retryInterval, final boolean autoHide)
    {
        BackgroundTask task;
        String title = CommonsCore.getText(ConnectionCheckTask.class, "TITLE");
        String description = "[commons] Network Connection Checker";
        int priority = Thread.MIN_PRIORITY;
        boolean stoppable = true;
        boolean exclusive = true;
        int closeDelay = delay;
        // This value is passed as the autoClose argument of BackgroundTask, so the task window is
        // set to close automatically when the task completes.
        final boolean closeLogError = true;
        boolean showDetails = true;
        boolean showProgress = false;
        boolean closable = false;
        boolean autoBackground = false;

        // The connection name is substituted into the subtitle, or "?" when conn is null.
        String varValue = CommonsCore.getDefaultTextWithArgs(ConnectionCheckTask.class, "SUBTITLE", new String[]{"(%name%)"}, new String[]{(conn != null) ? conn.getName("?") : "?"});
        String subTitle = varValue;

        // Without a caller icon, the connection dialog's check icon is taken from the icon cache.
        Icon icn = icon != null ? icon : (ImageIcon) IconCache.getInstance().request(VFSConnectionDialog.ICON_CHECK.toString());
        ConnectionCheckTask runnable = new ConnectionCheckTask();
        task = new BackgroundTask(runnable, title, subTitle, description, priority, stoppable, exclusive,
                closeDelay, showDetails, icn, closeLogError, showProgress, closable, autoBackground, tag, autoHide);
        // The runnable needs the task to report through, and the task must exist before it can be
        // set, so these assignments come after construction. They must complete before the task is
        // started.
        runnable.task = task;
        runnable.connection = conn;
        runnable.retry = retry;
        runnable.retryInterval = retryInterval;
        CommonsCore.getEventValue("Commons_VFSConnectionCheckTask", task);
        return task;
    }
}
