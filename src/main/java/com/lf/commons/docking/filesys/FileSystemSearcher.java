package com.lf.commons.docking.filesys;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * Searches matching files and directories in a given path.
 */
public class FileSystemSearcher implements Runnable
{
	private String pattern = null;
	private String[] patternWords = null;
	private BackgroundTask bgTask = null;
	private File[] paths = null;
	private Configuration options = null;
	/**
	 * Counts every entry passed to checkTarget, including the root paths, whether or not it
	 * matches.
	 */
	private int countChecked = 0;
	private TabbedWindow results = null;
	private String title = null;
	protected Vector listeners = null;
	protected String helpID = null;
	protected String helpIDRenameDialog = null;
	
	// internal cache data
	private boolean
		radioButtonSimple = false,
		checkBoxCase = false,
		checkBoxWords = false,
		checkBoxFiles = false,
		checkBoxHidden = false,
		checkBoxDirectories = false;
	
	@Translations(entries =
	{
		@TranslationEntry(key = "FOUND_SINGLE", value = "Found %count% entry (%checked% checked)"),
		@TranslationEntry(key = "FOUND_MULTI", value = "Found %count% entries (%checked% checked)"),
		@TranslationEntry(key = "NO_RESULTS", value = "No results window specified"),
		@TranslationEntry(key = "UNEXPECTED_ERROR", value = "Unexpected error, check log"),
		@TranslationEntry(key = "CANCELLED", value = "Searching was cancelled"),
		@TranslationEntry(key = "PATHS_INVALID", value = "Search paths are invalid"),
		@TranslationEntry(key = "OPTIONS_INVALID", value = "Search options are invalid"),
		@TranslationEntry(key = "PATTERN_INVALID", value = "Search pattern is invalid"),
		@TranslationEntry(key = "FIND", value = "Find"),
		@TranslationEntry(key = "IN", value = "in"),
	})
	public FileSystemSearcher()
	{
		this.listeners = new Vector(0);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		
		if(this.options != null)
			this.options = null;
		
		if(this.listeners != null)
			this.listeners.removeAllElements();
	}//end of protected void finalize() throws Throwable

	@Override
	public void run()
	{
		if(!this.checkParams())
			return;
		
		try
		{
			this.countChecked = 0;
			Vector entries = new Vector(0);
			
			// A root path itself can be a result, and its subtree is searched after it.
			for(File p : this.paths)
			{
				if(this.checkTarget(p) && this.checkPattern(p))
					entries.add(p);
				
				try
				{
					// A failure while walking one root is ignored, so the other roots are still
					// searched.
					this.collectEntries(entries, p);
				}
				catch(Exception e)
				{
					// continue with next path
				}
				
				// Checked once per root; collectEntries also checks as it walks, so cancelling
				// stops the recursion early.
				if(this.bgTask.hasEnded())
					throw new InterruptedException();
			}
			
			// Without a results window nothing is shown and the run ends with an
			// invalid-parameters status, even though the search has run.
			if(this.results != null)
			{
				int size = entries.size();
				String msg;
				
				if(size == 1)
					msg = CommonsCore.getText(FileSystemSearcher.class, "FOUND_SINGLE");
				else
					msg = CommonsCore.getText(FileSystemSearcher.class, "FOUND_MULTI");
				
				msg = msg
					.replaceAll("(%count%)", String.valueOf(size))
					.replaceAll("(%checked%)", String.valueOf(this.countChecked));
				
				// The tab is created only when something was found; zero results still report
				// success with the count message.
				if(size > 0)
				{
					ActionDescriptor actionDesc = ActionDescriptor.createWithIconOne(
						msg, 10000);
					
					// create tab
					FileSystemFindTab tab = new FileSystemFindTab(
						entries, this.title, this.bgTask.getIcon(), actionDesc);
					
					// configure
					if(this.helpID != null)
						tab.setHelpID(this.helpID);
					if(this.helpIDRenameDialog != null)
						tab.setHelpIDRenameDialog(this.helpIDRenameDialog);
					
					final String eventCode = "Commons_FileSystemFindTab";
					CommonsCore.getEventValue(eventCode, tab);
					// add tab listeners
					Iterator listenerIterator = this.listeners.iterator();
					while(listenerIterator.hasNext())
						tab.addTabListener((TabListener)listenerIterator.next());
					
					this.results.addTab(tab);
					
					// make sure new tab will show
					try
					{
						this.results.refresh();
						if(DockingManager.isAutomatic(results))
							results.getDockingManager().showWindow(results);
					}
					catch(Exception e)
					{
						// ignore
					}
				}
				
				// task status codes: 2 = success, 4 = invalid parameters, 5 = error, 6 = interrupted
				this.setStatusAndMessage(BackgroundTask.COMPLETED, msg);
			}
			else
				this.setStatusAndMessage(BackgroundTask.FAILED, 
					CommonsCore.getText(FileSystemSearcher.class, "NO_RESULTS"));
		}
		catch(Exception e)
		{
			if(e.getClass().getName().equals("java.lang.InterruptedException"))
			{
				this.setStatusAndMessage(
					BackgroundTask.CANCELLED,
					CommonsCore.getText(FileSystemSearcher.class, "CANCELLED"));
			}
			else
			{
				this.setStatusAndMessage(
					BackgroundTask.ERROR, 
					CommonsCore.getText(FileSystemSearcher.class, "UNEXPECTED_ERROR"));
				
				CommonsCore.logException(e);
			}
		}//catch
	}// end of public void run()
	
	private void collectEntries(Vector entries, File dir)
	{
		if(this.bgTask.hasEnded())
			return;
		
		File[] entriesArr;
		
		this.setMessageLine(dir.getAbsolutePath());
		
		entriesArr = FileUtils.listFilesSafe(dir);
		
		// A null listing, which happens for unreadable directories, ends this branch quietly.
		if(entriesArr == null)
			return;
		
		for(File f : entriesArr)
		{
			if(this.checkTarget(f) && this.checkPattern(f))
				entries.add(f);
			
			// Recursion has no depth limit and follows whatever isDirectory reports, including
			// linked directories.
			if(f.isDirectory())
				this.collectEntries(entries, f);
			
			if(this.bgTask.hasEnded())
				break;
		}
		
		return;
	}//end of private void collectEntries(Vector entries, File dir)
	
	private boolean checkTarget(File f)
	{
		this.countChecked++;
		
		// An entry matches when any enabled kind applies; with all three flags false nothing
		// matches.
		return (this.checkBoxFiles && f.isFile()) ||
			(this.checkBoxHidden && f.isHidden()) ||
			(this.checkBoxDirectories && f.isDirectory());
	}//end of private boolean checkTarget(File f)

	/**
	 * Compares the name of File using the check methods relevant to pattern.
	 * 
	 * @param f file to check
	 * 
	 * @return true if file name corresponds to pattern
	 */
	private boolean checkPattern(File f)
	{
		// Simple mode with words set succeeds when any single word matches; without words the
		// whole pattern must match.
		if(this.radioButtonSimple)
		{
			if(this.checkBoxWords)
			{
				for(String word : this.patternWords)
				{
					if(this.checkBoxCase)
					{
						if(StringUtils2.matchesCase(f.getName(), word))
							return true;
					}
					else if(StringUtils2.matchesIgnoreCase(f.getName(), word))
						return true;
				}
				
				return false;
			}
			else
			{	
				if(this.checkBoxCase)
					return StringUtils2.matchesCase(f.getName(), this.pattern);
				else
					return StringUtils2.matchesIgnoreCase(f.getName(), this.pattern);
			}
		}
		else
		{
			String str = f.getName();
			
			// Regex mode skips empty names before calling the matcher.
			return !str.isEmpty() && StringUtils2.matchesRegex(str, this.pattern);
		}
	}// end of private boolean checkPattern(File f)
	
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
	
	private boolean checkParams()
	{
		try
		{
			// Every root must be an existing directory; a null array also ends up here as invalid
			// paths.
			for(File p : this.paths)
			{
				if(!p.isDirectory())
					throw new IllegalArgumentException();
			}
		}
		catch(Exception e)
		{
			this.setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "PATHS_INVALID"));
			return false;
		}
		
		try
		{
			// cache options
			this.radioButtonSimple = this.options.getBoolean("radioButtonSimple");
			this.checkBoxCase = this.options.getBoolean("checkBoxCase");
			this.checkBoxWords = this.options.getBoolean("checkBoxWords");
			this.options.getBoolean("radioButtonRegex");
			this.options.getBoolean("checkBoxOnTheFly");
			this.checkBoxFiles = this.options.getBoolean("checkBoxFiles");
			this.checkBoxHidden = this.options.getBoolean("checkBoxHidden");
			this.checkBoxDirectories = this.options.getBoolean("checkBoxDirectories");
		}
		catch(Exception e)
		{
			this.setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "OPTIONS_INVALID"));
			return false;
		}
		
		try
		{
			// A blank or null pattern is rejected before any search work starts.
			if(this.pattern.trim().isEmpty())
				throw new IllegalArgumentException();
			
			// The regex is compiled here only to check its syntax, so an invalid expression fails
			// early with PATTERN_INVALID.
			if(this.options.getBoolean("radioButtonRegex"))
				Pattern.compile(this.pattern);
			else if(this.checkBoxWords)
			{
				// Splits on single spaces only; "a  b" gives the two words "a" and "b".
				StringTokenizer st = new StringTokenizer(this.pattern, " ");
				this.patternWords = new String[st.countTokens()];
				int i = 0;
				while(st.hasMoreTokens())
				{
					this.patternWords[i] = st.nextToken();
					i++;
				}
			}
		}
		catch(Exception e)
		{
			this.setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "PATTERN_INVALID"));
			return false;
		}

		return true;
	}//end of private boolean checkParams()
	
	/**
	 * Adds a listener to be registered on the created result tab.
	 *
	 * @param listener new listener to be added.
	 */
	public void addTabListener(TabListener listener)
	{
		// A listener is kept only once, however often it is added.
		if(!this.listeners.contains(listener))
			this.listeners.addElement(listener);
	}// end of public void addTabListener(TabListener listener)
	
	/**
	 * Removes a previously added tab listener.
	 *
	 * @param listener listener to be removed.
	 */
	public void removeTabListener(TabListener listener)
	{
		this.listeners.remove(listener);
	}// end of public void removeTabListener(TabListener listener)
	
	/**
	 * Creates a background task and all required environment for searching 
	 * for entries that match a pattern in a given path.
	 * 
	 * @param pattern literal or regex pattern to search for
	 * @param icon task icon if any
	 * @param paths directories in which to search
	 * @param options configuration of the search widget
	 * @param results existing tabbed window where to display results
	 * @param phase background phase
	 * @param showInProgressBar flag
	 * 
	 * @return BackgroundTask object ready for scheduling.
	 */
	public static BackgroundTask createBackgroundTask(
		final String pattern, 
		final Icon icon, 
		final File[] paths,
		final Configuration options,
		final TabbedWindow results,
		final String phase,
		final boolean showInProgressBar)
	{
		final int priority = 1;
		StringBuilder titleBuilder = 
			new StringBuilder(CommonsCore.getText(FileSystemSearcher.class, "FIND"));
		
		// Example title: Find "*.txt" in /a, /b.
		if(pattern != null)
			titleBuilder.append(" \"").append(pattern).append('\"');
		if(paths != null)
		{
			titleBuilder.append(' ').append(
				CommonsCore.getText(FileSystemSearcher.class, "IN")).append(' ');
			
			for(int i = 0; i < paths.length; i++)
			{
				titleBuilder.append(paths[i]);
				if(i+1 < paths.length)
					titleBuilder.append(", ");
			}
		}
			
		final String loggerName = "[commons] File System Searcher";
		final boolean autoRemoveOnSuccess = true;
		final boolean autoBackgroundOnSuccess = false;
		final int minRunningTimeSecs = 0;
		final boolean showItsOwnProgressBar = true;
		final boolean runOnlyOnce = false;
		final boolean isCancelable = true;
		final boolean retainAsInstance = true;
		final boolean isVerbose = false;
		
		FileSystemSearcher searcher = new FileSystemSearcher();
		
		BackgroundTask bgTask = new BackgroundTask(
			searcher,
			titleBuilder.toString(),
			titleBuilder.toString(),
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
			
		searcher.bgTask = bgTask;
		searcher.paths = paths;
		searcher.options = options;
		searcher.pattern = pattern;
		searcher.results = results;
		// The task title is reused as the result tab's title.
		searcher.title = titleBuilder.toString();
		
		CommonsCore.getEventValue("Commons_SearchTask", bgTask);
			
		return bgTask;
	}// end of public static BackgroundTask createBackgroundTask()
}
