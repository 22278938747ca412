/*
 * Deletes a list of local File and VFS FileObject targets as a background task and reports
 * progress and results through the BackgroundTask it is bound to. createBackgroundTask builds the
 * deleter and its task and fills in the targets, owner window and connection. run then checks the
 * targets and deletes them in order, clearing a directory's contents first, and on a failure it
 * blocks on a retry/continue/cancel dialog. Each successful deletion is appended to
 * deletedTargets, which callers read through getDeletedTargets after the task has finished.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.apache.commons.vfs2.FileObject;

/**
 * File system deleter.
 * Use local File objects and VFS FileObject objects as targets.
 */
public class FileSystemDeleter implements Runnable
{
	/**
	 * Receives output, status and progress. Only createBackgroundTask sets it, and run uses it
	 * directly inside the loop.
	 */
	private BackgroundTask bgTask = null;
	/**
	 * Entries to delete, each of which must be a File or a FileObject. Their order sets the
	 * processing order and decides which entry counts as last in the retry dialog.
	 */
	private Object[] targets = null;
	/**
	 * Used to build the display URIs of VFS entries in progress messages and in the retry dialog.
	 */
	private VFSConnection vfsConn = null;
	/**
	 * Owner of the retry dialog; may be null.
	 */
	private DockingWindow parentWindow = null;
	
	private final String errorMsg = null;
	/**
	 * Starts empty and grows by one element per successful deletion, so it stays empty if the
	 * first entry fails and the user cancels.
	 */
	private Object[] deletedTargets = new Object[0];
	
	@Translations(entries =
	{
		@TranslationEntry(key = "DELETE_ENTRIES", value = "Delete Entries"),
		@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
		@TranslationEntry(key = "CANCELLED", value = "Deleting was cancelled"),
		@TranslationEntry(key = "SCANNING", value = "Scanning for entries to be deleted..."),
		@TranslationEntry(key = "PATHS_INVALID", value = "Targets paths are invalid"),
		@TranslationEntry(key = "DELETED_SINGLE", value = "Deleted %count% entry"),
		@TranslationEntry(key = "DELETED_MULTI", value = "Deleted %count% entries"),
		@TranslationEntry(key = "PROCESSING", value = "Deleting %entry%... "),
		@TranslationEntry(key = "SUCCESS", value = "OK"),
		@TranslationEntry(key = "FAILED", value = "failed!"),
	})
	public FileSystemDeleter()
	{
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	@Override
	public void run()
	{
		// checkParams has already reported FAILED for invalid targets, so run stops without
		// touching any entry.
		if(!this.checkParams())
			return;

		try
		{
			boolean success;
			// task status codes: 2 = success, 5 = error, 6 = interrupted
			int status = BackgroundTask.COMPLETED;

			// The index can step back on retry, so the same entry may be processed several times.
			for(int i = 0; i < this.targets.length; i++)
			{
				String msg = CommonsCore.getText(FileSystemDeleter.class, "PROCESSING");
				
				if(this.targets[i] instanceof File)
				{
					File file = (File)this.targets[i];
					
					// Printed without a line end; the OK or failed! line below completes it, e.g.
					// "Deleting /tmp/a... OK".
					this.setMessagePart(StringUtils2.replacePlaceholder(
						msg, "(%entry%)", FileUtils.getDisplayPath(file.getAbsolutePath())));
					
					// A directory's contents are removed first, and the delete call below then
					// removes the directory itself.
					if(file.isDirectory())
						FileUtils.deleteRecursively(file, false);

					success = file.delete();
					// A true return is not enough on its own: the entry must also be gone
					// afterwards to count as deleted.
					success = (success && !file.exists());
				}
				else
				{
					FileObject fo = (FileObject)this.targets[i];
					
					this.setMessagePart(StringUtils2.replacePlaceholder(
						msg, "(%entry%)", VFSUtils.getDisplayURIWithoutCredentials(fo, this.vfsConn)));
					
					// VFS directories are cleared first in the same way, before the entry itself
					// is deleted.
					if(VFSUtils.isDirectory(fo, false))
						VFSUtils.clearDirectory(fo);

					success = VFSUtils.delete(fo);
					success = (success && !VFSUtils.exists(fo, false));
				}
				
				if(!success)
				{
					this.setMessageLine(CommonsCore.getText(FileSystemDeleter.class, "FAILED"));
					
					// Continue (1) matches neither branch below, so the entry stays undeleted and
					// the loop moves on to the next index.
					int choice = this.showDeleteRetryDialog(this.targets[i]);
					
					// 0 = retry, 2 = cancel, -1 = dialog closed without a choice
					if(choice == 0)
						i--;
					else if((choice == 2) || (choice == -1))
					{
						status = BackgroundTask.CANCELLED;
						break;
					}
				}
				else
				{
					this.setMessageLine(CommonsCore.getText(FileSystemDeleter.class, "SUCCESS"));
					// The result of appendElement is assigned back, so the field holds the grown
					// array.
					this.deletedTargets = (Object[])Utils.appendElement(this.deletedTargets, this.targets[i]);
				}
				
				// Checked after every entry, including retried ones, so an ended task stops before
				// the next deletion.
				if(this.bgTask.hasEnded())
				{
					status = BackgroundTask.CANCELLED;
					break;
				}
				
				// Progress counts i+1 entries done out of targets.length; with 4 targets,
				// finishing the second gives 2 of 4.
				float progress = BackgroundTask.computeProgress(0, this.targets.length, i+1);
				this.bgTask.setProgress(progress);
			}
			
			// Cancellation is raised as an exception so that the catch block below reports it with
			// the CANCELLED message.
			if(status == BackgroundTask.CANCELLED)
				throw new InterruptedException();
			else if(status == BackgroundTask.ERROR)
			{
				this.setStatusAndMessage(BackgroundTask.ERROR, this.errorMsg);
				return;
			}
			
			this.bgTask.setProgress(100);

			String statusText;
			
			// The singular wording is used only for exactly one entry; zero takes the plural, e.g.
			// "Deleted 0 entries".
			if(this.deletedTargets.length == 1)
			{
				statusText = CommonsCore.getText(FileSystemDeleter.class, "DELETED_SINGLE")
					.replaceAll("(%count%)", String.valueOf(this.deletedTargets.length));
			}
			else
			{
				statusText = CommonsCore.getText(FileSystemDeleter.class, "DELETED_MULTI")
					.replaceAll("(%count%)", String.valueOf(this.deletedTargets.length));
			}

			this.setStatusAndMessage(BackgroundTask.COMPLETED, statusText);
		}
		catch(Exception e)
		{
			// Only an exception whose class is exactly InterruptedException counts as a
			// cancellation; anything else is reported as an error and logged.
			if(e.getClass().getName().equals("java.lang.InterruptedException"))
			{
				this.setStatusAndMessage(
					BackgroundTask.CANCELLED,
					CommonsCore.getText(FileSystemDeleter.class, "CANCELLED"));
			}
			else
			{
				this.setStatusAndMessage(
					BackgroundTask.ERROR, 
					CommonsCore.getText(FileSystemDeleter.class, "UNEXPECTED_ERROR"));
				
				CommonsCore.logException(e);
			}
		}
	}
	
	/**
	 * All three output helpers do nothing when no task is bound; status messages and full lines
	 * get a line separator appended.
	 */
	private void setStatusAndMessage(final int status, final String message)
	{
		if(this.bgTask != null) 
			this.bgTask.reportStatus(status, message + Utils.LINE_SEPARATOR);
	}
	
	private void setMessageLine(final String message)
	{
		if(this.bgTask != null)
			this.bgTask.printOutput(message + Utils.LINE_SEPARATOR);
	}
	
	private void setMessagePart(final String message)
	{
		if(this.bgTask != null)
			this.bgTask.printOutput(message);
	}//end of private void setMessagePart(final String message)
	
	/**
	 * Shows a modal dialog asking the user how to proceed after an entry 
	 * could not be deleted.
	 *
	 * @param target the object that failed to be deleted.
	 * @return index of the chosen button.
	 */
	private int showDeleteRetryDialog(Object target)
	{
		// Without a parentWindow the dialog has no owner; the dialog is modal and blocks the worker
		// until the user chooses.
		ChoiceDialog dialog = ChoiceDialog.createErrorDialog(
			(this.parentWindow != null) ? this.parentWindow.getComponent() : null);
		dialog.setHelpID(
			CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
		
		// The message text comes from FileSystemController's translations and has its %entry%
		// placeholder filled with the display path or URI of the failed target.
		String msgText = CommonsCore.getText(FileSystemController.class, "ERROR_DELETE_ENTRY");
		if(target instanceof File)
		{
			File file = (File)target;
			dialog.setMessageText(
				StringUtils2.replacePlaceholder(msgText, "(%entry%)", 
					FileUtils.getDisplayPath(file.getAbsolutePath())));
		}
		else
		{
			dialog.setMessageText(
				StringUtils2.replacePlaceholder(msgText, "(%entry%)", 
					VFSUtils.getDisplayURIWithoutCredentials((FileObject)target, this.vfsConn)));
		}
		
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)dialog);

		dialog.setSize(new Dimension(550, 220));
		// Buttons are added in the order retry, continue, cancel, which gives the indices 0, 1 and
		// 2 that run interprets.
		dialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
		JButton btn = dialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
		btn.setName("BUTTON_CONTINUE");
		// Continue is disabled when the target is the last array element (compared by reference),
		// so the user can then only retry or cancel.
		btn.setEnabled(target != this.targets[this.targets.length-1]);
		dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
		// Retry, which is button 0, is the default button.
		dialog.setDefaultButton(0);
		
		final String code = "Commons_FileSystemFileDeleteError";
		CommonsCore.getEventValue(code, dialog);
		// Returns the chosen button's index, which run maps to retry, continue or cancel.
		int result = dialog.execute();
		CommonsCore.notifyEvent(code);

		return result;
	}
	
	/**
	 * Accessor.
	 * 
	 * @return deleted targets
	 */
	public Object[] getDeletedTargets()
	{
		// Returns the field itself; it is complete only once run has finished.
		return this.deletedTargets;
	}
	
	/**
	 * A null targets array throws inside the loop and is caught, so it is reported as invalid,
	 * just like an entry that is neither a File nor a FileObject; an empty array passes.
	 */
	private boolean checkParams()
	{
		try
		{
			for(Object target : this.targets)
			{
				if(!(target instanceof File) && !(target instanceof FileObject))
					throw new IllegalArgumentException();
			}
		}
		catch(Exception e)
		{
			this.setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemDeleter.class, "PATHS_INVALID"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Creates a background task and all required environment for deleting 
	 * selected files and directories.
	 *
	 * @param targets File or FileObject entries to delete
	 * @param icon task icon if any
	 * @param parentWindow parent window if any
	 * @param phase background phase
	 * @param showInProgressBar flag
	 * @param vfsConn connection for VFS targets
	 * @return BackgroundTask object ready for scheduling.
	 */
	public static BackgroundTask createBackgroundTask(
		final Object[] targets,
		final Icon icon, 
		final DockingWindow parentWindow,
		final String phase,
		final boolean showInProgressBar,
		final VFSConnection vfsConn)
	{
		// Fixed task settings: not cancelable, removed and moved to the background on success, and
		// without a progress bar of its own.
		final int priority = 1;
		final String title = CommonsCore.getText(FileSystemDeleter.class, "DELETE_ENTRIES");
		final String loggerName = "[commons] File System Deleter";
		final boolean autoRemoveOnSuccess = true;
		final boolean autoBackgroundOnSuccess = true;
		final int minRunningTimeSecs = 0;
		final boolean showItsOwnProgressBar = false;
		final boolean runOnlyOnce = false;
		final boolean isCancelable = false;
		final boolean retainAsInstance = true;
		final boolean isVerbose = false;

		FileSystemDeleter deleter = new FileSystemDeleter();
		
		BackgroundTask bgTask = new BackgroundTask(
			deleter,
			title,
			title,
			loggerName,
			priority,
			autoRemoveOnSuccess,
			autoBackgroundOnSuccess,
			minRunningTimeSecs,
			showItsOwnProgressBar,
			icon,
			runOnlyOnce,
			isCancelable,
			retainAsInstance,
			isVerbose,
			phase,
			showInProgressBar);
			
		// The deleter's fields are filled in only after the task is constructed, so the task must
		// not run before this method returns.
		deleter.bgTask = bgTask;
		deleter.targets = targets;
		deleter.parentWindow = parentWindow;
		deleter.vfsConn = vfsConn;
		
		CommonsCore.getEventValue("Commons_DeleterTask", bgTask);
			
		return bgTask;
	}// end of public static BackgroundTask createBackgroundTask()
}
