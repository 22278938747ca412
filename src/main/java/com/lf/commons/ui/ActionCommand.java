package com.lf.commons.ui;

import com.lf.commons.util.Utils;

import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * This is a JavaBean storing information about a command to be shown
 * as a button (<code>AbstractButton</code>). The command can use
 * multiple controls (including toolbar and menu buttons). The name of
 * the command is the English version of the name.
 * <p>
 */
public class ActionCommand
{
	/**
	 * Stock commands. SAVE_AS_NETWORK_FILE is used for saving
	 * files to the network. The HIDE_WINDOW command pertains
	 * to keeping a window in memory but hiding it until later.
	 */
	public static final String SAVE              = "Save";
	public static final String SAVE_AS           = "Save As";
	public static final String SAVE_AS_NETWORK_FILE
		                         = "Save As Network File";
	public static final String PRINT             = "Print";
	public static final String REFRESH           = "Refresh";
	public static final String FIND              = "Find";
	public static final String HELP              = "Help";
	public static final String CLOSE_TAB         = "Close Tab";
	public static final String DELETE = "Delete";
	public static final String RENAME = "Rename";
	public static final String CUT = "Cut";
	public static final String COPY = "Copy";
	public static final String PASTE = "Paste";
	public static final String HIDE_WINDOW = "Hide Window";
	public static final String DB_CONNECT        = "DB Connect";
	public static final String DB_DISCONNECT     = "DB Disconnect";
	public static final String DB_RECONNECT      = "DB Reconnect";
	public static final String IMPORT_DATA       = "Import Data";
	public static final String EXPORT_DATA       = "Export Data";
	public static final String VFS_CONNECT       = "VFS Connect";
	public static final String VFS_DISCONNECT    = "VFS Disconnect";

	/**
	 * Fields for the action
	 */
	private String            name;
	private AbstractButton[]  buttons;

	/**
	 * Constructor
	 */
	public ActionCommand()
	throws InstantiationException
	{
		// The no-argument constructor exists only for bean design tools and throws at run time.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");

	} // end constructor

	/**
	 * Standard constructor
	 * @param actionName
	 * @param buttons - array of buttons using this command
	 */
	public ActionCommand(String actionName, AbstractButton[] buttons)
	{
		if (actionName == null)
			throw new NullPointerException();
		this.name = actionName;

		if (buttons == null)
			throw new NullPointerException();
		// Every element is checked, so an empty array is accepted while a null element is refused.
		for (AbstractButton button : buttons)
		{
			if (button == null)
				throw new IllegalArgumentException(
					"Component array is invalid");
		} // end for

		// The array is kept as given, not copied, so later changes by the caller show up here.
		this.buttons = buttons;

	} // end constructor(String, AbstractButton[])

	/**
	 * @return name of this command
	 */
	@Override
	public String toString()
	{
		return this.getName() == null ? "" : this.getName();

	} // end toString()

	/**
	 * Determine if two ActionCommands are equivalent. They are
	 * equivalent if their names and buttons are equal.
	 * @param ac to compare with this command
	 * @return <code>true</code> if the commands are
	 * equivalent
	 */
	public boolean isEquivalent(ActionCommand ac)
	{
		// A null argument throws a NullPointerException.
		if (!Utils.nullSafeEquals(this.getName(), ac.getName()))
		 return false;
		if (!Utils.arrayEquals(this.getButtons(), ac.getButtons()))
		 return false;
		return true;

	} // end isEquivalent()

	/**
	 * Return the name of the command. For example, this might
	 * be "Save" for a "Save" command.
	 * @return name of the command
	 */
	public String getName()
	{
		return this.name;

	} // end getName()

	/**
	 * Return the buttons used by this command.
	 * @return array of buttons for this command
	 */
	public AbstractButton[] getButtons()
	{
		return this.buttons;

	}	// end getButtons()

	/**
	 * Enable all buttons associated with this command
	 * @param enable all buttons
	 */
	public void setEnabled(boolean enable)
	{
		for (AbstractButton button : this.buttons)
			button.setEnabled(enable);

	} // end setEnabled()

	/**
	 * Add the specified listener to all buttons associated with this command
	 * @param listener to add to all buttons for this command
	 */
	public void addListener(ActionListener listener)
	{
		for (AbstractButton button : this.buttons)
			button.addActionListener(listener);

	} // end addListener()

	/**
	 * Remove the specified listener from all buttons associated with this command
	 * @param listener to remove from all buttons for this command
	 */
	public void removeListener(ActionListener listener)
	{
		for (AbstractButton button : this.buttons)
			button.removeActionListener(listener);

	} // end removeListener()

	/**
	 * Return the command with the given name.
	 * @param commands to search
	 * @param command to return
	 * @return <code>ActionCommand</code> for the command
	 */
	public static ActionCommand find(ActionCommand[] commands, String command)
	{
		if (commands == null)
			return null;
		ActionCommand retVal = null;
		for (ActionCommand actionCommand : commands)
		{
			// Names are matched exactly and case-sensitively; the first match wins, and a null
			// entry in the array throws.
			if (actionCommand.getName().equals(command))
			{
				retVal = actionCommand;
				break;
			}
		} // end for
		return retVal;

	} // end find()

	/**
	 * Return the buttons of the command with the given name.
	 * @param commands to search
	 * @param command whose buttons are returned
	 * @return buttons for the command
	 */
	public static AbstractButton[] findButtons(ActionCommand[] commands,
		String command)
	{
		AbstractButton[] retVal = null;
		// Unlike find, a null commands array throws rather than returning null.
		for (ActionCommand actionCommand : commands)
		{
			if (actionCommand.getName().equals(command))
			{
				retVal = actionCommand.getButtons();
				break;
			}
		} // end for
		return retVal;

	} // end findButtons()

	/**
	 * Static helper method to add all Strings from an array to the first
	 * String array as long as they are not already in it.
	 * @param arrays variable number of arrays being merged
	 * @return String array
	 */
	public static String[] mergeArrays(String[] ... arrays)
	{
		if (arrays == null)
			return null;
		String[] retVal = new String[0];
		for (String[] array : arrays)
		{
			// A null inner array throws; duplicates keep the position of their first appearance.
			for (String string : array)
			{
				if (!Utils.arrayContains(string, retVal))
					retVal = (String[])Utils.appendElement(retVal, string);
			} // end for
		} // end for
		return retVal;

	} // end mergeArrays()

	/**
	 * Create an "Save" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Save" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createSave(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(SAVE, buttons);
		return retVal;

	} // end createSave()

	/**
	 * Create an "Save As" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Save As" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createSaveAs(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(SAVE_AS, buttons);
		return retVal;

	} // end createSaveAs()

	/**
	 * Create an "Save As Network File" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Save As Network File" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createSaveAsNetworkFile(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(SAVE_AS_NETWORK_FILE, buttons);
		return retVal;

	} // end createSaveAsNetworkFile()

	/**
	 * Create an "Print" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Print" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createPrint(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(PRINT, buttons);
		return retVal;

	} // end createPrint()

	/**
	 * Create an "Refresh" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Refresh" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createRefresh(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(REFRESH, buttons);
		return retVal;

	} // end createRefresh()

	/**
	 * Create an "Find" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Find" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createFind(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(FIND, buttons);
		return retVal;

	} // end createFind()

	/**
	 * Create an "Help" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Help" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createHelp(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(HELP, buttons);
		return retVal;

	} // end createHelp()

	/**
	 * Create an "Close Tab" <code>ActionCommand</code> instance
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Close Tab" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createCloseTab(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(CLOSE_TAB, buttons);
		return retVal;

	} // end createCloseTab()

	/**
	 * Create an <code>ActionCommand</code> instance for the Delete command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Delete" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createDelete(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(DELETE, buttons);
		return retVal;

	} // end createDelete()

	/**
	 * Create an <code>ActionCommand</code> instance for the Rename command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Rename" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createRename(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(RENAME, buttons);
		return retVal;

	} // end createRename()

	/**
	 * Create an <code>ActionCommand</code> instance for the Cut command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Cut" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createCut(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(CUT, buttons);
		return retVal;

	} // end createCut()

	/**
	 * Create an <code>ActionCommand</code> instance for the Copy command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Copy" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createCopy(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(COPY, buttons);
		return retVal;

	} // end createCopy()

	/**
	 * Create an <code>ActionCommand</code> instance for the Paste command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Paste" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createPaste(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(PASTE, buttons);
		return retVal;

	} // end createPaste()

	/**
	 * Create an <code>ActionCommand</code> instance for the Hide Window command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Hide Window" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createHideWindow(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(HIDE_WINDOW, buttons);
		return retVal;

	} // end createHideWindow()

	/**
	 * Create an <code>ActionCommand</code> instance for the DB Connect command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "DB Connect" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createDbConnect(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(DB_CONNECT, buttons);
		return retVal;

	} // end createDbConnect()

	/**
	 * Create an <code>ActionCommand</code> instance for the DB Disconnect command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "DB Disconnect" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createDbDisconnect(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(DB_DISCONNECT, buttons);
		return retVal;

	} // end createDbDisconnect()

	/**
	 * Create an <code>ActionCommand</code> instance for the DB Reconnect command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "DB Reconnect" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createDbReconnect(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(DB_RECONNECT, buttons);
		return retVal;

	} // end createDbReconnect()

	/**
	 * Create an <code>ActionCommand</code> instance for the Import Data command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Import Data" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createImportData(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(IMPORT_DATA, buttons);
		return retVal;

	} // end createImportData()

	/**
	 * Create an <code>ActionCommand</code> instance for the Export Data command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "Export Data" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createExportData(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(EXPORT_DATA, buttons);
		return retVal;

	} // end createExportData()

	/**
	 * Create an <code>ActionCommand</code> instance for the VFS Connect command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "VFS Connect" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createVfsConnect(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(VFS_CONNECT, buttons);
		return retVal;

	} // end createVfsConnect()

	/**
	 * Create an <code>ActionCommand</code> instance for the VFS Disconnect command
	 * with an array of buttons.
	 * @param buttons for this Action Command
	 * @return an "VFS Disconnect" <code>ActionCommand</code> instance
	 */
	public static ActionCommand createVfsDisconnect(AbstractButton[] buttons)
	{
		ActionCommand retVal = new ActionCommand(VFS_DISCONNECT, buttons);
		return retVal;

	} // end createVfsDisconnect()

	/**
	 * Click the first button associated with this action. For example,
	 * this method maybe invoked to save a file or clear a text area.
	 */
	public void clickFirstButton()
	{
		/* signfies that the buttons have not been loaded
		 * yet or the action does not have a button.
		 */
		if (this.buttons != null)
		{
			/* if this thread is not running on the event dispatch thread
			 * then call this method on the event dispatch thread and
			 * wait until it is done. If the button cannot be invoked
			 * on the event dispatch thread because of an error, do not
			 * complain -- just execute it on the current thread.
			 */
			if (!SwingUtilities.isEventDispatchThread())
			{
				// On failure, execution falls through and the click happens on the calling thread.
				try
				{
					// make this call on the event dispatch thread
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							clickFirstButton();
						} // end run();
					}); // end invokeAndWait();
					return;
				} // end try
				catch (Exception exc)
				{
					// do nothing and continue
				} // end catch
			} // end if

			// if this point of the code is reached, simply execute the button
			if (this.buttons.length > 0)
			{
				AbstractButton button = this.buttons[0];
				boolean enabled = button.isEnabled();
				// The button is enabled just for the click, because doClick on a disabled button
				// fires nothing, and then its previous state is put back.
				button.setEnabled(true);
				button.doClick();
				button.setEnabled(enabled);
			} // end if

		} // end if

	} // end clickFirstButton()

} // end class ActionCommand
