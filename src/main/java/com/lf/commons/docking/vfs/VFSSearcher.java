/*
 * Runs a recursive name search over Apache Commons VFS directories as a BackgroundTask job.
 * createBackgroundTask builds the task and fills in the searcher's fields; the task then calls
 * run. run validates the paths, options and pattern, walks each root depth-first, collects entries
 * whose type and base name match, and publishes them as a new VFSFindTab in the results window.
 * Progress lines, the final status and cancellation all go through the shared BackgroundTask,
 * which is polled between entries. checkParams sets the option flags that checkTarget and
 * checkPattern read, so it must run before them.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.filesys.FileSystemSearcher;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

public class VFSSearcher implements Runnable 
{
	/**
	 * The raw search text, used as a substring, as space-separated words or as a regular
	 * expression, depending on the options.
	 */
	private String pattern = null;

	/**
	 * Tokens of the pattern split on spaces. A name matches if it contains any one of them.
	 */
	private String[] patternWords = null;

	private BackgroundTask bgTask = null;

	private FileObject[] paths = null;

	private Configuration options = null;

	/**
	 * Counts every entry passed to checkTarget, roots included. The count fills %checked% in the
	 * final message.
	 */
	private int countChecked = 0;

	private TabbedWindow results = null;

	private String title = null;

	/**
	 * TabListeners that are attached to each result tab this searcher creates.
	 */
	protected Vector listeners;

	protected String helpID = null;

	protected String helpIDRenameDialog = null;

	protected VFSConnection vfsConn = null;
	
	protected VFSSessionTab vfsTab = null;

	/**
	 * This flag and the flags below are loaded from the options by checkParams.
	 */
	private boolean radioButtonSimple = false;

	private boolean checkBoxCase = false;

	private boolean checkBoxWords = false;

	private boolean checkBoxFiles = false;

	private boolean checkBoxDirectories = false;


	public VFSSearcher() 
	{
		listeners = new Vector(0);
	}

	/**
	 * Drops the options reference and empties the listener list when the searcher is collected.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();

		if (options != null)
			options = null;

		if (listeners != null)
			listeners.removeAllElements();
	}

	/**
	 * Cancellation is polled between entries and makes the search end with status CANCELLED.
	 */
	public void run() 
	{
		// checkParams has already reported FAILED with a reason.
		if (!checkParams()) 
		{
			return;
		}

		try 
		{
			countChecked = 0;

			Vector v = new Vector(0);

			// Each root is tested itself and then its subtree is walked. An exception in one
			// root's walk is swallowed, so the remaining roots are still searched.
			for (FileObject element : paths) 
			{
				if (checkTarget(element) && checkPattern(element))
				{
					v.add(element);
				}
				try 
				{
					collectEntries(v, element);
				}
				catch (Exception exc) {}

				// Cancellation is turned into an exception so that it skips the result publishing
				// below.
				if (bgTask.isCancelled())
					throw(new InterruptedException());
			}

			// show results
			if (results != null) 
			{
				int count = v.size();

				// A count of 1 picks the singular text. For example, 3 hits among 120 checked
				// entries turn %count% into 3 and %checked% into 120.
				String msg = count == 1? CommonsCore.getText(
					FileSystemSearcher.class, "FOUND_SINGLE") :
					CommonsCore.getText(FileSystemSearcher.class, "FOUND_MULTI");

				String r = msg.replaceAll("(%count%)", String.valueOf(count));
				String m = r.replaceAll("(%checked%)", String.valueOf(countChecked));

				// With zero hits no tab is created, but the status is still COMPLETED with the
				// message.
				if (count > 0) 
				{
					// create new tab on the docking window 
					ActionDescriptor vfslTreeDescriptor = ActionDescriptor.createWithIconOne(m, 10000);
					// The task description is used as the tab title, and the found message as the
					// descriptor's label.
					VFSFindTab filesTab = new VFSFindTab(v, this.title,
						bgTask.getIcon(), vfslTreeDescriptor, this.vfsTab);

					if (helpID != null) 
					{
						filesTab.setHelpID(helpID);
					}

					if (helpIDRenameDialog != null)
						filesTab.setHelpIDRenameDialog(helpIDRenameDialog);

					for (Iterator i = listeners.iterator(); i.hasNext();) 
					{
						TabListener tl = (TabListener) i.next();
						filesTab.addTabListener(tl);
					}

					results.addTab(filesTab);

					// The tab is already added, so failures while refreshing or showing the window
					// are ignored.
					try 
					{
						results.refresh();

						if (DockingManager.isAutomatic(this.results))
							this.results.getDockingManager().showWindow(this.results);
					}
					catch (Exception exc) {}
				}

				setStatusAndMessage(BackgroundTask.COMPLETED, m);
			}
			else 
			{
				setStatusAndMessage(BackgroundTask.FAILED,
					CommonsCore.getText(FileSystemSearcher.class, "NO_RESULTS"));
			}
		}

		catch (Exception exc) 
		{
			// The class name must match exactly, so only InterruptedException itself, not a
			// subclass, becomes CANCELLED.
			if (exc.getClass().getName().equals("java.lang.InterruptedException")) 
			{
				setStatusAndMessage(BackgroundTask.CANCELLED,
					CommonsCore.getText(FileSystemSearcher.class, "CANCELLED"));
			}
			else 
			{
				setStatusAndMessage(BackgroundTask.ERROR,
					CommonsCore.getText(FileSystemSearcher.class,
					"UNEXPECTED_ERROR"));
				CommonsCore.logException(exc);
			}
		}
	}

	/**
	 * Depth-first walk. Progress prints the directory's display URI without credentials. Each
	 * child is tested, and a directory child is descended into before its next sibling. An
	 * exception while listing or checking ends this directory's loop silently and returns to the
	 * parent.
	 */
	private void collectEntries(Vector vSearchResults, FileObject theDir) 
	{
		if (bgTask.isCancelled())
			return;

		setMessageLine(VFSUtils.getDisplayURIWithoutCredentials(theDir, vfsConn));

		try 
		{
			FileObject[] m_all_children = VFSUtils.getChildren(theDir);

			// A null listing ends this branch quietly.
			if (m_all_children == null)
				return;

			for (FileObject m_child_file : m_all_children) 
			{
				if (checkTarget(m_child_file) && checkPattern(m_child_file))
					vSearchResults.add(m_child_file);

				if (VFSUtils.isDirectory(m_child_file, false))
					collectEntries(vSearchResults, m_child_file);

				// Polled after each child so cancellation stops deep walks promptly.
				if (bgTask.isCancelled())
					return;

			}
		}
		catch (Exception exc) {}
	}

	/**
	 * Counts the entry, then accepts it if it is a file while files are enabled, or a directory
	 * while directories are enabled. With both flags off, nothing matches.
	 */
	private boolean checkTarget(FileObject uri) 
	{
		countChecked++;

		return (checkBoxFiles && VFSUtils.isFile(uri, false))
			|| (checkBoxDirectories && VFSUtils.isDirectory(uri, false));
	}

	/**
	 * Simple mode looks for substrings in the base name. For example, pattern "foo bar" with
	 * checkBoxWords accepts "bar.txt", because any one token is enough. Regex mode rejects an
	 * empty base name and otherwise defers to StringUtils2.matchesRegex.
	 */
	private boolean checkPattern(FileObject uri) 
	{
		if (radioButtonSimple) 
		{
			if (checkBoxWords) 
			{
				for (String element : patternWords) 
				{
					if (checkBoxCase) 
					{
						if (StringUtils2.containsCaseSensitive(uri.getName()
							.getBaseName(), element)) 
						{
							return (true);
						}
					}
					else 
					{
						if (StringUtils2.containsIgnoreCase(uri.getName()
							.getBaseName(), element)) 
						{
							return (true);
						}
					}
				}

				return (false);
			}
			else 
			{
				if (checkBoxCase) 
				{
					return (StringUtils2.containsCaseSensitive(uri.getName()
						.getBaseName(), this.pattern));
				}
				else 
				{
					return (StringUtils2.containsIgnoreCase(uri.getName()
						.getBaseName(), this.pattern));
				}
			}
		}

		// regexp
		else 
		{
			String m_name = uri.getName().getBaseName();
			if(m_name.isEmpty()) 
			{
				return(false);
			}

			return(StringUtils2.matchesRegex(m_name, this.pattern));
		}
	}

	/**
	 * Each report ends with a line separator. Without a task the call does nothing.
	 */
	private void setStatusAndMessage(int status, String message) 
	{
		if (bgTask != null)
			bgTask.reportStatus(status, message + Utils.LINE_SEPARATOR);
	}

	private void setMessageLine(String msg) 
	{
		if (bgTask != null) 
		{
			bgTask.printOutput(msg + Utils.LINE_SEPARATOR);
		}
	}

	private void setMessagePart(String msg) 
	{
		if (bgTask != null) 
		{
			bgTask.printOutput(msg);
		}
	}

	/**
	 * Requires every path to be a directory, the options to be readable, and a non-blank pattern;
	 * on failure it reports status FAILED and returns false.
	 */
	private boolean checkParams() 
	{
		try 
		{
			// A null paths array throws here, lands in the catch and reports PATHS_INVALID.
			for (FileObject element : paths) 
			{
				if (!VFSUtils.isDirectory(element, false)) 
				{
					throw (new IllegalArgumentException());
				}
			}

		}
		catch (Exception e) 
		{
			setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "PATHS_INVALID"));
			return (false);
		}

		// Flags are read in order. A failure on any key reports OPTIONS_INVALID, and flags read
		// before it keep their new values.
		try 
		{
			radioButtonSimple = options.getBoolean("radioButtonSimple");
			checkBoxCase = options.getBoolean("checkBoxCase");
			checkBoxWords = options.getBoolean("checkBoxWords");
			options.getBoolean("radioButtonRegex");
			options.getBoolean("checkBoxOnTheFly");
			checkBoxFiles = options.getBoolean("checkBoxFiles");
			checkBoxDirectories = options.getBoolean("checkBoxDirectories");
		}
		catch (Exception exc) 
		{
			setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "OPTIONS_INVALID"));
			return (false);
		}

		try 
		{
			// A null pattern throws here as well, so it also reports PATTERN_INVALID.
			if (this.pattern.trim().isEmpty())
				throw (new IllegalArgumentException());

			if (options.getBoolean("radioButtonRegex")) 
			{
				// validate the regular expression
				Pattern.compile(this.pattern);
			}
			else 
			{
				if (this.checkBoxWords) 
				{
					// For example, "a  b" gives the tokens {a, b}, because runs of spaces produce
					// no empty words.
					StringTokenizer tok = new StringTokenizer(this.pattern, " ");

					this.patternWords = new String[tok.countTokens()];

					int i = 0;
					while (tok.hasMoreTokens()) 
					{
						this.patternWords[i] = tok.nextToken();
						i++;
					}
				}
			}
		}
		catch (Exception exc) 
		{
			setStatusAndMessage(BackgroundTask.FAILED,
				CommonsCore.getText(FileSystemSearcher.class, "PATTERN_INVALID"));
			return (false);
		}

		return (true);
	}

	public void addTabListener(TabListener tl) 
	{
		// A listener that is already registered is not added twice.
		if (!listeners.contains(tl))
			listeners.addElement(tl);
	}

	public void removeTabListener(TabListener tl) 
	{
		listeners.remove(tl);
	}

	/**
	 * Builds a description such as Find "x" In uri1, uri2, with each path shown by
	 * getDisplayURIUsernameOnly. The description becomes both of the task's text arguments and the
	 * result tab's title.
	 */
	public static BackgroundTask createBackgroundTask(String pattern, Icon icon,
		FileObject[] paths, Configuration options, TabbedWindow resultsComp,
			String location, boolean logEnabled, VFSConnection vfsConn,
				VFSSessionTab vfsTab)
	{
		StringBuilder description = new StringBuilder(CommonsCore.getText(
			FileSystemSearcher.class, "FIND"));

		if (pattern != null) 
		{
			description.append(" \"").append(pattern).append('"');
		}

		if (paths != null) 
		{
			description.append(' ').append(CommonsCore.getText(FileSystemSearcher.
				class, "IN")).append(' ');
			for (int j = 0; j < paths.length; ++j) 
			{
				description.append(VFSUtils.getDisplayURIUsernameOnly(paths[j],
					vfsConn));

				if (j + 1 < paths.length) 
				{
					description.append(", ");
				}
			}
		}

		String logFilePattern = "[commons] Network File Searcher";
		int queue = 1;
		boolean isCancelable = true;
		boolean log = false;
		int priority = 0;
		boolean infoInTitleBar = true;
		boolean showTooltipInfo = false;
		boolean newTabAtEnd = true;
		boolean recurring = false;

		// The searcher is created before its task and wired to it afterwards, so the task must not
		// be started before the fields below are set.
		VFSSearcher searcher = new VFSSearcher();

		BackgroundTask bt = new BackgroundTask(searcher, description.toString(),
			description.toString(), logFilePattern, queue, isCancelable, log,
				priority, infoInTitleBar, icon, showTooltipInfo, newTabAtEnd,
					true, recurring, location, logEnabled);

		searcher.bgTask = bt;
		searcher.paths = paths;
		searcher.options = options;
		searcher.pattern = pattern;

		searcher.results = resultsComp;
		searcher.title = description.toString();

		searcher.vfsConn = vfsConn;
		searcher.vfsTab = vfsTab;
		
		// Hands the new task to CommonsCore.getEventValue under the "Commons_SearchTask" key. The
		// return value is not used.
		CommonsCore.getEventValue("Commons_SearchTask", bt);

		return (bt);
	}
}
