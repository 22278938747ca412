package com.lf.commons.docking.vfs;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogConfigurator;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.VFSDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.filesys.FileSystemDeleter;
import com.lf.commons.docking.search.FileSearchOptionsPanel;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

/**
* <b>VFSSessionTabController - Provides controller code for the Commons-based navigator for VFS session tabs.</b>
* <p>
* Detailed description:
* <p>
* This class is the controller implementation for the user interface of a file system session.
* The event handling is implemented in this class. The controller
* gets a reference of the appropriate JavaBean to be able to access
* all GUI elements.
*/
public class VFSSessionTabController implements ActionListener, ListSelectionListener, TreeExpansionListener, TreeSelectionListener
{
	/****************************************************************************/
	/**
	 * The parent bean for this event handler.
	 */
	protected VFSSessionTab parent = null;

	/****************************************************************************/
	/**
	 * Creates an instance of this Commons bean containing the event handler.
	 *
	 * @exception InstantiationException If not used in a builder environment.
	 */
	@Translations (entries = {
		@TranslationEntry (key = "EMPTY", value = "(empty)"),
		@TranslationEntry (key = "ENTRY", value = "(1 entry)"),
		@TranslationEntry (key = "ENTRIES", value = "entries)"),
		@TranslationEntry (key = "DIRS_SELECTED", value = "directories selected"),
		@TranslationEntry (key = "FILE", value = "File"),
		@TranslationEntry (key = "DIRECTORY", value = "Directory"),
		@TranslationEntry (key = "NETWORK_FILE", value = "Network file"),
		@TranslationEntry (key = "NETWORK_DIRECTORY", value = "Network directory"),
		@TranslationEntry (key = "BYTES", value = "Bytes"),
		@TranslationEntry (key = "ENTRIES_SELECTED", value = "entries selected"),
		@TranslationEntry (key = "TOTALLY", value = "Totally"),
		@TranslationEntry (key = "COMPUTER_NODE", value = "Computer Node"),
		@TranslationEntry (key = "DRIVE", value = "Drive"),
		@TranslationEntry (key = "FILE_SYSTEM", value = "File System"),
		@TranslationEntry (key = "FILE_SYSTEM_ROOT", value = "File System Root"),
		@TranslationEntry (key = "FLOPPY_DRIVE", value = "Floppy Drive"),
		@TranslationEntry (key = "HIDDEN_FILE", value = "Hidden File"),
		@TranslationEntry (key = "FILE", value = "File"),
		@TranslationEntry (key = "PATTERN_INVALID", value = "The pattern is not a valid regular expression"),
		@TranslationEntry (key = "PATH_INVALID", value = "This path does not exist"),
		@TranslationEntry (key = "ASK_ENTER_DIR", value = "Please enter directory name"),
		@TranslationEntry (key = "UNALLOWED_CHARS", value = "<html><i>The following characters are often not allowed:"
																						+ "&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
		@TranslationEntry (key = "DIR_ERROR", value = "<html>The following directory could not be created:<br>&nbsp;"
																						+ "<br>%dir%</html>"),
		@TranslationEntry (key = "DIR_CREATED_SINGLE", value = "Successfully created %count% directory"),
		@TranslationEntry (key = "DIR_CREATED_MULTI", value = "Successfully created %count% directories"),
		@TranslationEntry (key = "FAILED", value = "failed"),
		@TranslationEntry (key = "ASK_DELETE", value = "<html>Shall the directory and its contents be deleted?<br>"
																					+ "You will not be able to restore it, the data will be lost!<br>"
																					+ "&nbsp;<br>%dir%</html>"),
		@TranslationEntry (key = "BUTTON_DELETE", value = "Delete"),
		@TranslationEntry (key = "BUTTON_DELETE_ALL", value = "Delete All"),
		@TranslationEntry (key = "BUTTON_KEEP", value = "Keep"),
		@TranslationEntry (key = "ERROR_DELETE", value = "<html>The following directory could not be deleted:<br>&nbsp;"
																						 + "<br>%dir%</html>"),
		@TranslationEntry (key = "ASK_DELETE_ENTRY", value = "<html>Shall the entry and its contents be deleted?<br>"
																						   + "You will not be able to restore it, the data will be lost!<br>"
																						   + "&nbsp;<br>%entry%<br>"),
		@TranslationEntry (key = "ERROR_DELETE_ENTRY", value = "<html>The following entry could not be deleted:<br>&nbsp;"
																									+ "<br>%entry%</html>"),
		@TranslationEntry (key = "ENTRY_DELETED_SINGLE", value = "Successfully deleted %count% entry"),
		@TranslationEntry (key = "ENTRY_DELETED_MULTI", value = "Successfully deleted %count% entries"),
		@TranslationEntry (key = "ASK_ENTER_ENTRY", value = "Please enter new name"),
		@TranslationEntry (key = "ERROR_RENAME_ENTRY", value = "<html>The following entry could not be renamed:<br>&nbsp;"
																								  + "<br>%entry%<br>New name: <i>%newentry%</i></html>"),
		@TranslationEntry (key = "RENAME_SUCCESS", value = "Successfully renamed entry"),
		@TranslationEntry (key = "SPECIFY_DIRS", value = "Please specify directories to be searched"),
		@TranslationEntry (key = "ITEM_PARENT_DIR", value = "Parent Directory"),
		@TranslationEntry (key = "ITEM_HOME_DIR", value = "Home Directory"),
		@TranslationEntry (key = "ITEM_RESET_VIEW", value = "Reset View"),
		@TranslationEntry (key = "ITEM_SYSTEM_OPEN", value = "Open"),
		@TranslationEntry (key = "ITEM_SYSTEM_EDIT", value = "Edit"),
		@TranslationEntry (key = "ITEM_SYSTEM_HEXEDIT", value = "Hexedit"),
		@TranslationEntry (key = "ITEM_CREATE_DIR", value = "Create Directory..."),
		@TranslationEntry (key = "ITEM_CREATE_FILE", value = "Create File..."),
		@TranslationEntry (key = "ITEM_DELETE", value = "Delete..."),
		@TranslationEntry (key = "ITEM_CUT", value = "Cut..."),
		@TranslationEntry (key = "ITEM_COPY", value = "Copy"),
		@TranslationEntry (key = "ITEM_PASTE", value = "Paste"),
		@TranslationEntry (key = "ITEM_MOVE", value = "Move"),
		@TranslationEntry (key = "ITEM_RENAME", value = "Rename..."),
		@TranslationEntry (key = "ITEM_SEARCH", value = "Search"),
		@TranslationEntry (key = "BUTTON_SEARCH", value = "Search"),
		@TranslationEntry (key = "ITEM_CLOSE_SEARCH", value = "Close Search"),
		@TranslationEntry (key = "MSG_READING_FILE_SYSTEM", value = "Reading network file system..."),
		@TranslationEntry (key = "MSG_READ_ERROR_FILE_SYSTEM", value = "Error reading file system"),
		@TranslationEntry (key = "MSG_READING", value = "Reading directory %dir%..."),
		@TranslationEntry (key = "MSG_READ_ERROR", value = "Error reading directory %dir%"),
		@TranslationEntry (key = "ASK_ENTER_FILE", value = "Please enter file name"),
		@TranslationEntry (key = "FILE_ERROR", value = "<html>The following network file could not be created:<br>&nbsp;"
																					 + "<br>%dir%</html>"),
		@TranslationEntry (key = "FILE_CREATED_SINGLE", value = "Successfully created %count% network file"),
		@TranslationEntry (key = "FILE_CREATED_MULTI", value = "Successfully created %count% network files"),
		@TranslationEntry (key = "ITEM_USE_SYSTEM", value = "(System)")
	})
	public VFSSessionTabController() throws InstantiationException
	{
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/****************************************************************************/
	/**
	 * Creates an instance and provides a reference to the bean
	 * to construct the event handler.
	 *
	 * @param parent The parent bean for this event handler.
	 */
	public VFSSessionTabController(VFSSessionTab parent)
	{
		super();
		this.parent = parent;
	}

	/****************************************************************************/
	/**
	 * Updates the active component depending on the selection in the
	 * components of the bean.<br>
	 * Also changes the visibility of the selection.<br>
	 * <p>
	 * Called from {@link #treeSelectionChanged()}, {@link #tableSelectionChanged()},
	 * {@link #createFolders()}, {@link #createFiles()}, {@link #deleteEntries(FileObject[])}
	 * and {@link #renameEntry()}.
	 */
	protected void updateActiveComponent()
	{
		if (this.parent.tableFiles.getSelectedRowCount() > 0)
		{
			//switch active component
			if (!this.parent.treeFolders.hasFocus()) this.parent.activeComponent = this.parent.tableFiles;
				else this.parent.activeComponent = this.parent.treeFolders;
		}
		else
		{
			if (this.parent.getSelectedFolders().length > 0) this.parent.activeComponent = this.parent.treeFolders;
				else this.parent.activeComponent = null; //nothing selected at the moment
		}
		//update selection visibility
		if (this.parent.activeComponent == this.parent.treeFolders)
		{
			((DefaultTreeCellRenderer) this.parent.treeFolders.getCellRenderer()).setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			this.parent.tableFiles.setSelectionBackground(Color.LIGHT_GRAY);
		}
		else if (this.parent.activeComponent == this.parent.tableFiles)
		{
			if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive())
				this.parent.tableFiles.setSelectionBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			else this.parent.tableFiles.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
			((DefaultTreeCellRenderer) this.parent.treeFolders.getCellRenderer()).setBackgroundSelectionColor(Color.LIGHT_GRAY);
		}
		this.parent.tableFiles.repaint();
		this.parent.treeFolders.repaint();
	}

	/****************************************************************************/
	/**
	 * Updates the user interface to show information about the current table selection.<br>
	 * If the table is the active component, the selected entries are described.
	 * If neither the table nor the tree is the active component, the information is cleared.<br>
	 * The update runs in a worker thread.<br>
	 * <p>
	 * Called from {@link #treeSelectionChanged()}, {@link #tableSelectionChanged()},
	 * {@link #createFolders()}, {@link #createFiles()}, {@link #deleteEntries(FileObject[])}
	 * and {@link #renameEntry()}.
	 *
	 * @param previousTask If provided, the worker thread will wait for this to
	 *                     finish before actually starting the update operation.
	 *                     May be <code>null</code>.
	 */
	protected void updateSelectionInfoTable(BackgroundWorker previousTask)
	{
		BackgroundWorker.createWorker(1, null, //no helpID
			() ->
			{
				// Waiting for the previous worker ensures the selection is read from the refreshed
				// table, not from stale rows.
				if (previousTask != null) previousTask.join();
				if (this.parent.activeComponent == this.parent.tableFiles)
				{
					FileObject[] selectedFiles = this.parent.getSelectedFiles();
					if (selectedFiles.length == 1)
					{
						String type = "";
						if (VFSUtils.isFile(selectedFiles[0], false))
							type = CommonsCore.getText(VFSSessionTabController.class, "NETWORK_FILE") + " ";
						else if (VFSUtils.isDirectory(selectedFiles[0], false))
							if (selectedFiles[0] == VFSSessionTab.NAVIGATION_UP)
							{
								this.parent.statusBar.showMessage(" ");
								//display no data
								this.parent.contentGetter.setUserObject(null);
								this.parent.labelSize.setText(" ");
								this.parent.labelSize.setToolTipText(null);
								return;
							}
							else type = CommonsCore.getText(VFSSessionTabController.class, "NETWORK_DIRECTORY") + " ";
						this.parent.statusBar.showMessage(type + VFSUtils.getDisplayPath(selectedFiles[0], this.parent.vfsConn));
						this.parent.contentGetter.setUserObject(selectedFiles[0]);
						if (VFSUtils.isFile(selectedFiles[0], false))
						{
							String bytesString = CommonsCore.getText(VFSSessionTabController.class, "BYTES") + " ";
							String size = Utils.formatNumber(VFSUtils.getLength(selectedFiles[0], 0L));
							this.parent.labelSize.setText(size + " " + bytesString);
							this.parent.labelSize.setToolTipText(this.parent.labelSize.getText());
						}
						else
						{
							this.parent.labelSize.setText("");
							this.parent.labelSize.setToolTipText(null);
						}
					}
					else if (selectedFiles.length > 1)
					{
						//summary of sizes for files only
						long totallySize = 0;
						for (FileObject entry : selectedFiles)
						{
							if (!VFSUtils.isFile(entry, false))
							{
								// -1 marks "selection contains a directory": the total is then
								// hidden rather than shown as a partial sum. A set of files whose
								// lengths summed to -1 cannot occur because unknown lengths
								// default to 0.
								totallySize = -1; //reset (-> contains directories)
								break;
							}
							totallySize += VFSUtils.getLength(entry, 0L);
						}
						String entriesSelected = CommonsCore.getText(VFSSessionTabController.class, "ENTRIES_SELECTED");
						this.parent.statusBar.showMessage(selectedFiles.length + " " + entriesSelected);
						//display no data
						this.parent.contentGetter.setUserObject(null);
						if (totallySize != -1)
						{
							String totally = CommonsCore.getText(VFSSessionTabController.class, "TOTALLY");
							// The label shows a formatted size such as "Totally 2 MB", and the
							// tool tip shows the exact count, e.g. 2,097,152 Bytes.
							this.parent.labelSize.setText(totally + " " + Utils.formatSize(totallySize));
							final String sizeString = Utils.formatNumber(totallySize);
							String bytesString = CommonsCore.getText(getClass(), "BYTES") + " ";
							this.parent.labelSize.setToolTipText(sizeString + " " + bytesString);
						}
						else
						{
							this.parent.labelSize.setText("");
							this.parent.labelSize.setToolTipText(null);
						}
					}
					else
					{
						this.parent.statusBar.showMessage(" ");
						//display no data
						this.parent.contentGetter.setUserObject(null);
						this.parent.labelSize.setText(" ");
						this.parent.labelSize.setToolTipText(null);
					}
				}
				else if (this.parent.activeComponent != this.parent.treeFolders)
				{
					this.parent.statusBar.showMessage(" ");
					//display no data
					this.parent.contentGetter.setUserObject(null);
					this.parent.labelSize.setText(" ");
					this.parent.labelSize.setToolTipText(null);
				}
			},
			() ->
			{
				//nothing to do here
			}).start();
	}

	/****************************************************************************/
	/**
	 * Updates the user interface to show information about the current tree selection.<br>
	 * If a current directory and its entries are known, the directory is described,
	 * otherwise the number of selected directories is shown.<br>
	 * <p>
	 * Called from {@link #treeSelectionChanged()}.
	 *
	 * @param selectedFiles Can be <code>null</code> when changing the component's
	 *                      selection.
	 */
	protected void updateSelectionInfoTree(FileObject[] selectedFiles)
	{
		//get the selection
		TreePath[] selectedPaths = this.parent.treeFolders.getSelectionPaths();
		// A tree selection is only described as a directory with its entry count when the caller
		// passes the loaded children and currentDir is known; treeSelectionChanged passes null, so
		// it always shows just the number of selected directories.
		if ((this.parent.currentDir != null) && (selectedFiles != null))
		{
			String indicator;
			if (selectedFiles.length == 0)
				indicator = CommonsCore.getText(VFSSessionTabController.class, "EMPTY");
			else if (selectedFiles.length == 1)
				indicator = CommonsCore.getText(VFSSessionTabController.class, "ENTRY");
			else
				indicator = "(" + selectedFiles.length + " " + CommonsCore.getText(VFSSessionTabController.class, "ENTRIES");
			String type = CommonsCore.getText(VFSSessionTabController.class, "NETWORK_DIRECTORY");
			this.parent.statusBar.showMessage(type + " " + VFSUtils.getDisplayPath(this.parent.currentDir, this.parent.vfsConn) + "  " + indicator);
			//display this directory as parameter
			this.parent.contentGetter.setUserObject(this.parent.currentDir);
			this.parent.labelSize.setText(" ");
			this.parent.labelSize.setToolTipText(null);
		}
		else if (selectedPaths != null)
		{
			String count = CommonsCore.getText(VFSSessionTabController.class, "DIRS_SELECTED");
			this.parent.statusBar.showMessage(selectedPaths.length + " " + count);
			//display no data
			this.parent.contentGetter.setUserObject(null);
			this.parent.labelSize.setText(" ");
			this.parent.labelSize.setToolTipText(null);
		}
	}

	/****************************************************************************/
	/**
	 * Retrieves a string that indicates the type of the provided network file object.
	 * Languages are translated.
	 *
	 * @param fileObject The network file object. Must not be <code>null</code>.
	 * @return The type of this entry.
	 */
	public static String getEntryType(FileObject fileObject)
	{
		String type;
		if (VFSUtils.isFile(fileObject, false))
			type = CommonsCore.getText(VFSSessionTabController.class, "FILE");
		else if (VFSUtils.isDirectory(fileObject, false))
			type = CommonsCore.getText(VFSSessionTabController.class, "DIRECTORY");
		else type = "";
		return type;
	}

	/****************************************************************************/
	/**
	 * Checks whether the currently set search pattern is a valid
	 * regular expression.<br>
	 * If it is not, the pattern field is colored, and a tool tip regarding
	 * this is set to the combo box component.<br>
	 * If it is valid, the mark is removed again, if any.<br>
	 * The regular expression check only takes place if the search mode requires this.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 *
	 * @param force If <code>true</code>, the regular expression check is
	 *              performed forcefully, regardless of the corresponding option.
	 * @return <code>true</code> if the pattern is usable, <code>false</code>
	 *         if not or if there are no search options.
	 */
	protected boolean checkPattern(boolean force)
	{
		if (this.parent.searchOptions == null) return false;
		String pattern = this.parent.searchField.getText();
		FileSearchOptionsPanel options = this.parent.searchOptions.getOptionsPanel();
		int searchType = options.getSearchMode();
		Color background = UIManager.getDefaults().getColor("TextField.background");
		// The regex search mode is the one whose pattern is checked as a regular expression; an
		// empty pattern skips the check.
		if ((searchType == FileSearchOptionsPanel.SEARCH_MODE_REGEX) && !pattern.isEmpty())
		{
			//regular expression, check depending on option...
			if (force || options.getCheckOnTheFly())
			{
				if (!StringUtils2.isValidRegex(pattern))
				{
					this.parent.searchField.getEditorField().setOpaque(true);
					this.parent.searchField.getEditorField().setBackground(Color.PINK);
					String tip = CommonsCore.getText(VFSSessionTabController.class, "PATTERN_INVALID");
					this.parent.searchField.setToolTipText(tip);
					return false;
				}
				this.parent.searchField.getEditorField().setBackground(background);
				this.parent.searchField.setToolTipText(null);
				return true;
			}
			this.parent.searchField.getEditorField().setBackground(background);
			this.parent.searchField.setToolTipText(null);
			return true;
		}
		this.parent.searchField.getEditorField().setBackground(background);
		this.parent.searchField.setToolTipText(null);
		// Outside that mode, or with an empty pattern, the pattern is only usable if it is not
		// empty, so an empty search field in regex mode returns true here but false in the final
		// branch.
		return !this.parent.searchField.getText().isEmpty();
	}

	/****************************************************************************/
	/**
	 * Checks whether the currently set path is an existing
	 * network path.<br>
	 * If it is not, the path field component is colored, and a tool tip regarding
	 * this is set to the combo box component.<br>
	 * If it is valid, the mark is removed again, if any.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 *
	 * @return <code>true</code> if the path exists or is empty,
	 *         <code>false</code> if it does not exist.
	 */
	protected boolean checkPath()
	{
		String path = this.parent.pathField.getText().trim();
		Color background = UIManager.getDefaults().getColor("TextField.background");
		if (!path.isEmpty())
		{
			boolean result = false;
			try
			{
				FileObject fo = this.parent.getVFSConnection().getFileSystemManager().resolveFile(path, this.parent.vfsConn);
				// Any failure while resolving counts as a nonexistent path; exists may return
				// null, so only an explicit TRUE is accepted.
				result = Boolean.TRUE.equals(VFSUtils.exists(fo));
			}
			catch (Exception e)
			{ /*ignore*/
			}
			this.parent.buttonGo_I18N.setEnabled(result);
			if (!result)
			{
				this.parent.pathField.getEditorField().setOpaque(true);
				this.parent.pathField.getEditorField().setBackground(Color.PINK);
				String tip = CommonsCore.getText(VFSSessionTabController.class, "PATH_INVALID");
				this.parent.pathField.setToolTipText(tip);
				return false;
			}
			this.parent.pathField.getEditorField().setBackground(background);
			this.parent.pathField.setToolTipText(null);
			return true;
		}
		this.parent.buttonGo_I18N.setEnabled(false);
		this.parent.pathField.getEditorField().setBackground(background);
		this.parent.pathField.setToolTipText(null);
		// An empty path is not marked as wrong, but the Go button stays disabled.
		return true; //not erroneous but empty
	}

	/****************************************************************************/
	/**
	 * Launches a dialog and creates a new directory in each selected
	 * tree directory.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void createFolders()
	{
		// Dialogs are executed and network calls made on a separate thread, so the method
		// re-launches itself off the event dispatch thread and returns; tree changes are then
		// pushed back with invokeAndWait.
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::createFolders, "[commons] VFS Session Tab").start();
			return;
		}
		//get the selected directories
		TreePath[] paths = this.parent.treeFolders.getSelectionPaths();
		String question = CommonsCore.getText(VFSSessionTabController.class, "ASK_ENTER_DIR");
		String hint = CommonsCore.getText(VFSSessionTabController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.createDefaultDialog(this.parent, this.parent.buttonNewDirectory_I18N.getIcon(), question, hint);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
		//close the dialog on Escape
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
		String eventID = "Commons_FileSystemFolder";
		CommonsCore.getEventValue(eventID, dialog);
		int result = dialog.execute();
		CommonsCore.notifyEvent(eventID);
		if (result != InputDialog.BUTTON_OK) return;
		//loop for possible error recovery
		int ok = 0;
		// Throws NullPointerException if nothing is selected in the tree; that exception escapes
		// the method because the loop's try only encloses the body.
		for (int i = 0; i < Objects.requireNonNull(paths).length; i++)
		{
			try
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				DisplayItem di = (DisplayItem) node.getUserObject();
				FileObject fileObject = (FileObject) di.userObject;
				// The typed name is appended as-is to the parent URI; the dialog hint only warns
				// about characters such as \ / : * ? that many file systems reject.
				String pathString = fileObject.toString() + "/" + dialog.getInput();
				final FileObject file = this.parent.vfsConn.getFileSystemManager().resolveFile(pathString, this.parent.vfsConn);
				try
				{
					file.createFolder();
				}
				catch (Exception e)
				{
					CommonsCore.logException(e);
				}
				// Success is judged by the result on the server, not by createFolder throwing,
				// because the exception is only logged; an already existing directory of that name
				// therefore also counts as created.
				if (VFSUtils.exists(file, false) && VFSUtils.isDirectory(file, false))
				{
					//if successful and only one item is created, refresh and show the node
					ok++;
					if (paths.length == 1)
					{
						final DefaultMutableTreeNode node1 = node;
						//expand node
						DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(DisplayItem.fromFileObject(VFSSessionTab.DUMMY_URL));
						SwingUtilities.invokeAndWait(() ->
						{
							node1.removeAllChildren();
							node1.add(dummy);
							//show new directory
							this.parent.model.nodeStructureChanged(node1);
							TreePath path = new TreePath(node1.getPath());
							if (!this.parent.treeFolders.isExpanded(path))
							{
								// Clearing currentDir makes the files table rebuild for this node
								// instead of treating it as already shown.
								this.parent.currentDir = null;
								//expand node to show dummy
								this.parent.treeFolders.expandPath(path);
							}
							else this.parent.createChildNodes(node1);
						});
					}
				}
				else
				{
					ChoiceDialog choice = ChoiceDialog.createErrorDialog(this.parent);
					choice.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					choice.setMessageText(CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "DIR_ERROR",
						new String[] {"(%dir%)"},
						new String[] {VFSUtils.getDisplayURIUsernameOnly(file, this.parent.vfsConn)}));
					//close the dialog on Escape
					choice.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(choice);
					JButton retry = choice.addButton(ChoiceDialog.BUTTON_RETRY);
					retry.setName("BUTTON_RETRY");
					JButton cont = choice.addButton(ChoiceDialog.BUTTON_CONTINUE);
					cont.setName("BUTTON_CONTINUE");
					// Continue is only offered while a further selected directory remains, e.g. it
					// is disabled for the 3rd of 3 paths.
					cont.setEnabled(i + 1 < paths.length); //if there is no next yet...
					JButton cancel = choice.addButton(ChoiceDialog.BUTTON_CANCEL);
					cancel.setName("BUTTON_CANCEL");
					choice.setDefaultButton(0);
					String eventID2 = "Commons_FileSystemFolderError";
					CommonsCore.getEventValue(eventID2, choice);
					int result2 = choice.execute();
					CommonsCore.notifyEvent(eventID2);
					// Retry decrements i so the loop processes the same tree directory again with
					// the same name; Continue falls through to the next one, and Cancel or closing
					// the window stops the whole loop.
					if (result2 == JOptionPane.YES_OPTION) i--;
					else if ((result2 == JOptionPane.CANCEL_OPTION) || (result2 == JOptionPane.CLOSED_OPTION)) break;
				}
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
			}
		}
		if (ok > 0)
		{
			String message;
			if (ok == 1)
				message = CommonsCore.getText(VFSSessionTabController.class, "DIR_CREATED_SINGLE");
			else message = CommonsCore.getText(VFSSessionTabController.class, "DIR_CREATED_MULTI");
			// replaceAll treats "(%count%)" as a regular expression whose group matches the
			// literal "%count%", e.g. "Successfully created %count% directories" with ok = 3 reads
			// "Successfully created 3 directories".
			message = message.replaceAll("(%count%)", String.valueOf(ok));
			URL messageIcon = MessageLabel.informationIcon;
			// With 4 selected directories and 3 created, the message gets ", 1 failed" and the
			// warning icon instead of the information icon.
			if (ok < paths.length)
			{
				message = message + ", " + (paths.length - ok) + " " + CommonsCore.getText(VFSSessionTabController.class, "FAILED");
				messageIcon = MessageLabel.warningIcon;
			}
			this.parent.tabbedWindow.getDockingManager().getStatusBar().showMessage(message, messageIcon, 5000);
			//ensure that the table is updated -> adjust currentDir so that it is determined again
			updateActiveComponent();
			this.parent.currentDir = null;
			this.parent.currentChildren = null;
			//memorize scroll bar position
			this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
			this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
			// The worker returned by updateFilesTable is passed on so the selection info waits
			// until the table has been filled.
			updateSelectionInfoTable(this.parent.updateFilesTable(null, true));
		}
	}

	/****************************************************************************/
	/**
	 * Launches a dialog and creates a new file in each selected
	 * tree directory.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void createFiles()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::createFiles, "[commons] VFS Session Tab").start();
			return;
		}
		//get the selected directories
		TreePath[] paths = this.parent.treeFolders.getSelectionPaths();
		String question = CommonsCore.getText(VFSSessionTabController.class, "ASK_ENTER_FILE");
		String hint = CommonsCore.getText(VFSSessionTabController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.createDefaultDialog(this.parent, this.parent.buttonNewFile_I18N.getIcon(), question, hint);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FILE"));
		//close the dialog on Escape
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
		String eventID = "Commons_FileSystemFileCreate";
		CommonsCore.getEventValue(eventID, dialog);
		int result = dialog.execute();
		CommonsCore.notifyEvent(eventID);
		if (result != InputDialog.BUTTON_OK) return;
		//loop for possible error recovery
		int ok = 0;
		for (int i = 0; i < Objects.requireNonNull(paths).length; i++)
		{
			try
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				DisplayItem di = (DisplayItem) node.getUserObject();
				FileObject parentDir = (FileObject) di.userObject;
				String pathString = parentDir.toString() + "/" + dialog.getInput();
				FileObject file = this.parent.vfsConn.getFileSystemManager().resolveFile(pathString, this.parent.vfsConn);
				try
				{
					file.createFile();
				}
				catch (Exception e)
				{
					/*ignore*/
				}
				// A file counts as created if anything exists at the path afterwards, so an
				// existing entry of that name, even a directory, is reported as a success.
				if (VFSUtils.exists(file, false))
				{
					ok++;
				}
				else
				{
					ChoiceDialog choice = ChoiceDialog.createErrorDialog(this.parent);
					choice.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					choice.setMessageText(CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "FILE_ERROR",
						new String[] {"(%dir%)"},
						new String[] {VFSUtils.getDisplayURIUsernameOnly(parentDir, this.parent.vfsConn)}));
					//close the dialog on Escape
					choice.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(choice);
					JButton retry = choice.addButton(ChoiceDialog.BUTTON_RETRY);
					retry.setName("BUTTON_RETRY");
					JButton cont = choice.addButton(ChoiceDialog.BUTTON_CONTINUE);
					cont.setName("BUTTON_CONTINUE");
					cont.setEnabled(i + 1 < paths.length);
					JButton cancel = choice.addButton(ChoiceDialog.BUTTON_CANCEL);
					cancel.setName("BUTTON_CANCEL");
					choice.setDefaultButton(0);
					String eventID2 = "Commons_FileSystemFileCreateError";
					CommonsCore.getEventValue(eventID2, choice);
					int result2 = choice.execute();
					CommonsCore.notifyEvent(eventID2);
					// Same retry scheme as for folders: YES re-runs the current index, Cancel or
					// close ends the loop.
					if (result2 == JOptionPane.YES_OPTION) i--;
					else if ((result2 == JOptionPane.CANCEL_OPTION) || (result2 == JOptionPane.CLOSED_OPTION)) break;
				}
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
			}
		}
		if (ok > 0)
		{
			String message;
			if (ok == 1)
				message = CommonsCore.getText(VFSSessionTabController.class, "FILE_CREATED_SINGLE");
			else message = CommonsCore.getText(VFSSessionTabController.class, "FILE_CREATED_MULTI");
			message = message.replaceAll("(%count%)", String.valueOf(ok));
			URL messageIcon = MessageLabel.informationIcon;
			if (ok < paths.length)
			{
				message = message + ", " + (paths.length - ok) + " " + CommonsCore.getText(VFSSessionTabController.class, "FAILED");
				messageIcon = MessageLabel.warningIcon;
			}
			this.parent.tabbedWindow.getDockingManager().getStatusBar().showMessage(message, messageIcon, 5000);
			//ensure that the table is updated -> adjust currentDir so that it is determined again
			updateActiveComponent();
			this.parent.currentDir = null;
			this.parent.currentChildren = null;
			//memorize scroll bar position
			this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
			this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
			updateSelectionInfoTable(this.parent.updateFilesTable(null, true));
		}
	}

	/****************************************************************************/
	/**
	 * Deletes the passed entries. Before deletion, the user is asked for
	 * each entry, unless "Delete All" was chosen.<br>
	 * The user can cancel the operation by pressing cancel on the
	 * question dialog.<br>
	 * The deletion itself runs as a background task.
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 *
	 * @param entries The network entries that shall be deleted.
	 */
	@SuppressWarnings({"unchecked", "WeakerAccess"})
	protected void deleteEntries(FileObject[] entries)
	{
		boolean deleteAll = false;
		FileObject[] entriesToDelete = FileObject.EMPTY_ARRAY;
		for (int i = 0; i < entries.length; i++)
		{
			try
			{
				if (!deleteAll)
				{
					ChoiceDialog choice = ChoiceDialog.createWarningDialog(this.parent);
					choice.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					String message = CommonsCore.getText(VFSSessionTabController.class, "ASK_DELETE_ENTRY");
					message = message.replace("%entry%", VFSUtils.getDisplayURIUsernameOnly(entries[i], this.parent.vfsConn));
					choice.setMessageText(message);
					choice.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(choice);
					choice.setSize(new Dimension(440, 220));
					JButton del = choice.addButton(CommonsCore.getText(VFSSessionTabController.class, "BUTTON_DELETE"));
					del.setName("BUTTON_DELETE");
					JButton delAll = choice.addButton(CommonsCore.getText(VFSSessionTabController.class, "BUTTON_DELETE_ALL"));
					delAll.setName("BUTTON_DELETE_ALL");
					// Delete All is only offered when at least one more entry follows the current
					// one.
					delAll.setEnabled(i + 1 < entries.length);
					JButton keep = choice.addButton(CommonsCore.getText(VFSSessionTabController.class, "BUTTON_KEEP"));
					keep.setName("BUTTON_KEEP");
					JButton cancel = choice.addButton(ChoiceDialog.BUTTON_CANCEL);
					cancel.setName("BUTTON_CANCEL");
					choice.setDefaultButton(2);
					String eventID = "Commons_FileSystemFileDelete";
					CommonsCore.getEventValue(eventID, choice);
					int result = choice.execute();
					CommonsCore.notifyEvent(eventID);
					//buttons: 0 = delete, 1 = delete all, 2 = keep, 3 = cancel
					if (result == 1) deleteAll = true;
					else if (result == 2) continue;
					else if ((result == 3) || (result == -1)) return;
				}
				//mark it for deletion
				entriesToDelete = (FileObject[]) Utils.appendElement(entriesToDelete, entries[i]);
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
			}
		}
		//nothing to delete anymore?
		if (entriesToDelete.length == 0) return;
		FileObject[] targets = entriesToDelete;
		Icon icon = this.parent.getIcon();
		String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_DELETE");
		BackgroundTask task = FileSystemDeleter.createBackgroundTask(
			targets, icon, this.parent.tabbedWindow, helpID, true, null);
		// This listener runs when the task's state changes; nodes are removed for whatever was
		// deleted, but the success message and table refresh only happen for a completed task with
		// at least one deletion.
		task.addListener((state) ->
		{
			//update structure
			FileSystemDeleter deleter = (FileSystemDeleter) task.getRunnable();
			Object[] del = deleter.getDeletedTargets();
			if (del.length > 0)
			{
				for (int i = 0; i < del.length; i++)
				{
					DefaultMutableTreeNode node = this.parent.findTreeNode((FileObject) del[i]);
					//if delete was successful, remove node
					try
					{
						if (node != null)
						{
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
							node.removeFromParent();
							this.parent.model.nodeStructureChanged(parent);
							// removeFromParent shifts nothing in del, so decrementing i makes the
							// loop look up the same target again; findTreeNode then returns null
							// once the node is gone, which ends the repeat. A node without a
							// parent cannot be removed, so it is not looked up again.
							if (parent != null) i--;
						}
					}
					catch (Exception e)
					{
						/*ignore*/
					}
				}
			}
			if ((task.getStatus() == BackgroundTask.COMPLETED) && (del.length > 0))
			{
				//on status bar, display label that states success
				String message = CommonsCore.getText(VFSSessionTabController.class, "ENTRY_DELETED_SINGLE");
				if (del.length >= 2) message = CommonsCore.getText(VFSSessionTabController.class, "ENTRY_DELETED_MULTI");
				message = message.replaceAll("(%count%)", String.valueOf(del.length));
				URL messageIcon = MessageLabel.informationIcon;
				// With 5 targets and 3 deleted, the text reads "Successfully deleted 3 entries, 2
				// failed" with the warning icon.
				if (del.length < targets.length)
				{
					String failed = CommonsCore.getText(VFSSessionTabController.class, "FAILED");
					message = message + ", " + (targets.length - del.length) + " " + failed;
					messageIcon = MessageLabel.warningIcon;
				}
				this.parent.tabbedWindow.getDockingManager().getStatusBar().showMessage(message, messageIcon, 5000);
				//ensure that the table is updated -> adjust currentDir so that it is determined again
				updateActiveComponent();
				this.parent.currentDir = null;
				this.parent.currentChildren = null;
				//memorize scroll bar position
				this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
				this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
				updateSelectionInfoTable(this.parent.updateFilesTable(null, true));
			}
		});
		DockingManager manager = this.parent.tabbedWindow.getDockingManager();
		manager.startBackgroundTask(task, icon, "Commons_DeleteTaskDialog", null);
	}

	/****************************************************************************/
	/**
	 * Renames the selected entry.
	 * The user can cancel the operation by pressing cancel on a
	 * question dialog.<br>
	 * The name to set is requested in a prompt dialog.
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	protected void renameEntry()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::renameEntry, "[commons] VFS Session Tab").start();
			return;
		}
		//determine selection
		FileObject[] entries = null;
		if (this.parent.activeComponent == this.parent.treeFolders)
			entries = this.parent.getSelectedFolders();
		else if (this.parent.activeComponent == this.parent.tableFiles)
			entries = this.parent.getSelectedFiles();
		//only a single entry can be renamed
		if ((entries == null) || (entries.length != 1)) return;
		// Whether the entry is a directory is read before the rename, because afterwards the old
		// object no longer exists.
		boolean directory = VFSUtils.isDirectory(entries[0], false);
		String question = CommonsCore.getText(VFSSessionTabController.class, "ASK_ENTER_ENTRY");
		String hint = CommonsCore.getText(VFSSessionTabController.class, "UNALLOWED_CHARS");
		InputDialog dialog = InputDialog.createDefaultDialog(this.parent, this.parent.buttonRename_I18N.getIcon(), question, hint);
		dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
		//close the dialog on Escape
		dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
		dialog.setInputText(VFSUtils.getDisplayBaseName(entries[0], this.parent.vfsConn), true);
		String eventID = "Commons_FileSystemRename";
		CommonsCore.getEventValue(eventID, dialog);
		int result = dialog.execute();
		CommonsCore.notifyEvent(eventID);
		if (result != InputDialog.BUTTON_OK) return;
		//loop for possible error recovery
		boolean success = false;
		boolean stop = false;
		FileObject newEntry = null;
		while (!stop)
		{
			try
			{
				//rename
				// The new name is resolved next to the old entry, so a name containing "/" points
				// into a subdirectory instead of renaming in place.
				String pathString = entries[0].getParent().toString() + "/" + dialog.getInput();
				newEntry = this.parent.vfsConn.getFileSystemManager().resolveFile(pathString, this.parent.vfsConn);
				try
				{
					entries[0].moveTo(newEntry);
				}
				catch (Exception e)
				{
					CommonsCore.logException(e);
				}
				// The move is judged only by whether the new path exists afterwards, so renaming
				// to the name of an existing entry reports success.
				if (VFSUtils.exists(newEntry, false))
				{
					success = true;
					stop = true;
				}
				else
				{
					ChoiceDialog choice2 = ChoiceDialog.createErrorDialog(this.parent);
					choice2.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					choice2.setMessageText(CommonsCore.getDefaultTextWithArgs(VFSSessionTabController.class, "ERROR_RENAME_ENTRY",
						new String[] {"(%entry%)", "(%newentry%)"},
						new String[] {VFSUtils.getDisplayURIWithoutCredentials(entries[0], this.parent.vfsConn),
							dialog.getInput()}));
					choice2.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog(choice2);
					choice2.setSize(new Dimension(400, 220));
					JButton retry = choice2.addButton(ChoiceDialog.BUTTON_RETRY);
					retry.setName("BUTTON_RETRY");
					JButton cancel = choice2.addButton(ChoiceDialog.BUTTON_CANCEL);
					cancel.setName("BUTTON_CANCEL");
					choice2.setDefaultButton(0);
					String eventID2 = "Commons_FileSystemDialogRenameRetry";
					CommonsCore.getEventValue(eventID2, choice2);
					int result2 = choice2.execute();
					CommonsCore.notifyEvent(eventID2);
					//buttons: 0 = retry, 1 = cancel
					if ((result2 == 1) || (result2 == -1)) stop = true;
				}
			}
			catch (Exception e)
			{
				// Any unexpected error ends the loop without success, so no status message or
				// refresh follows.
				CommonsCore.logException(e);
				stop = true;
			}
		}
		if (success)
		{
			try
			{
				//on status bar, display label that states success
				final String message = CommonsCore.getText(VFSSessionTabController.class, "RENAME_SUCCESS");
				this.parent.tabbedWindow.getDockingManager().getStatusBar().showMessage(message, MessageLabel.informationIcon, 5000);
				//update structure
				if (this.parent.activeComponent == this.parent.treeFolders)
				{
					//update node
					TreePath[] selectedPaths = this.parent.treeFolders.getSelectionPaths();
					if (selectedPaths != null)
					{
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
						final DisplayItem di = DisplayItem.fromFileObject(newEntry);
						SwingUtilities.invokeAndWait(() ->
						{
							//update own entry
							node.setUserObject(di);
							//show
							this.parent.model.nodeStructureChanged(node);
						});
					}
				}
				else if (this.parent.activeComponent == this.parent.tableFiles)
				{
					//memorize scroll bar position
					this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
					this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
					//refresh the children of the selected node
					TreePath[] selectedPaths = this.parent.treeFolders.getSelectionPaths();
					// The tree is only rebuilt when a directory was renamed from the table, since
					// plain files do not appear in the tree.
					if ((selectedPaths != null) && directory)
					{
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
						//expand node
						DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(DisplayItem.fromFileObject(VFSSessionTab.DUMMY_URL));
						SwingUtilities.invokeAndWait(() ->
						{
							node.removeAllChildren();
							node.add(dummy);
							this.parent.model.nodeStructureChanged(node);
							TreePath path = new TreePath(node.getPath());
							if (!this.parent.treeFolders.isExpanded(path))
							{
								//expand node to show dummy
								this.parent.treeFolders.expandPath(path);
							}
							else this.parent.createChildNodes(node);
						});
					}
					//ensure that the table is updated -> adjust currentDir so that it is determined again
					updateActiveComponent();
					this.parent.currentDir = null;
					this.parent.currentChildren = null;
					updateSelectionInfoTable(this.parent.updateFilesTable(null, true));
				}
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
			}
		}
	}

	/****************************************************************************/
	/**
	 * Selects the parent node to the currently selected tree entry.
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	protected void goUp()
	{
		//update tree selection path and scroll pane
		TreePath[] paths = this.parent.treeFolders.getSelectionPaths();
		// Going up needs exactly one selected node; at the root the parent is null and nothing
		// changes.
		if ((paths == null) || (paths.length != 1)) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
		node = (DefaultMutableTreeNode) node.getParent();
		if (node != null)
		{
			TreePath path = new TreePath(node.getPath());
			this.parent.treeFolders.setSelectionPath(path);
			this.parent.treeFolders.scrollPathToVisible(path);
		}
	}

	/****************************************************************************/
	/**
	 * Searches the currently selected directories.
	 * If no directory is selected, the user is asked to specify them.
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void searchEntries()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::searchEntries, "[commons] VFS Session Tab").start();
			return;
		}
		//determine selection
		FileObject[] entries = null;
		if (this.parent.activeComponent == this.parent.treeFolders)
			entries = this.parent.getSelectedFolders();
		else if (this.parent.activeComponent == this.parent.tableFiles)
			entries = this.parent.getSelectedFiles();
		//determine only directories
		if ((entries != null) && (entries.length > 0))
		{
			// Only directories from the selection are searched; if it holds files only, the array
			// becomes empty and the user is asked for directories.
			Vector<FileObject> dirVector = new Vector<>(0);
			for (FileObject entry : entries)
				if (VFSUtils.isDirectory(entry, false)) dirVector.addElement(entry);
			//resize
			int newSize = dirVector.size();
			entries = new FileObject[newSize];
			for (int i = 0; i < entries.length; i++)
				entries[i] = dirVector.elementAt(i);
			dirVector.removeAllElements();
		}
		DockingManager manager = this.parent.tabbedWindow.getDockingManager();
		//no selection? - ask for it!
		if ((entries == null) || (entries.length == 0))
		{
			DialogConfigurator configurator = dialog1 ->
			{
				String approve = CommonsCore.getText(VFSSessionTabController.class, "BUTTON_SEARCH");
				if (dialog1 instanceof FileSystemDialog) ((FileSystemDialog) dialog1).setApproveButtonText(approve);
				else if (dialog1 instanceof JFileChooser) ((JFileChooser) dialog1).setApproveButtonText(approve);
			};
			boolean found = false;
			//loop for re-entering...
			while (!found)
			{
				Vector optionVector = new Vector<>(1);
				optionVector.addElement(this.parent.vfsConn);
				//Launch Commons file system dialog
				entries = VFSDialog.showDefaultDialog(
					this.parent,
					CommonsCore.getText(VFSSessionTabController.class, "SPECIFY_DIRS"),
					CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_NOSELECT"),
					null,
					true,
					null,
					JFileChooser.DIRECTORIES_ONLY,
					true, null,
					null,
					"Commons_FileSystemSearchDirs",
					FileSystemDialog.SHOW_OPEN,
					null, null,
					configurator,
					optionVector,
					this.parent.vfsConn,
					manager,
					false);
				optionVector.removeAllElements();
				//cancel?
				if (entries == null)
				{
					this.parent.searchField.requestFocus();
					return;
				}
				//check whether each entry exists as directory -> if not, display the dialog again
				found = true;
				for (FileObject object : entries)
				{
					if (!VFSUtils.exists(object, false) || !VFSUtils.isDirectory(object, false))
					{
						found = false;
						break;
					}
				}
			}
		}
		//hide the options window if it is automatic
		DockingWindow[] opt = manager.findWindows(MultiViewSearchOptionsWindow.class);
		if (opt.length >= 1)
		{
			MultiViewSearchOptionsWindow searchWindow = (MultiViewSearchOptionsWindow) opt[0];
			if ((this.parent.searchOptions != null) && DockingManager.isAutomatic(searchWindow))
			{
				try
				{
					manager.hideWindow(searchWindow);
				}
				catch (Exception e)
				{
					/*ignore*/
				}
			}
		}
		if (this.parent.resultsWindow != null)
		{
			String pattern = this.parent.searchField.getText();
			Icon icon = this.parent.buttonSearch_I18N.getIcon();
			// searchOptions is dereferenced without a check, so a non-null resultsWindow requires
			// search options to be set.
			Configuration config = this.parent.searchOptions.getConfiguration();
			String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_SEARCHER");
			BackgroundTask task = VFSSearcher.createBackgroundTask(pattern, icon, entries, config,
				this.parent.resultsWindow, helpID, true, this.parent.vfsConn, this.parent);
			//transfer all listeners
			for (TabListener listener : (Vector<TabListener>) this.parent.tabListeners)
				((VFSSearcher) task.getRunnable()).addTabListener(listener);
			manager.startBackgroundTask(task, icon, "Commons_SearchTaskDialog", null);
		}
	}

	/****************************************************************************/
	/**
	 * Does nothing.
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event)
	{
	}

	/****************************************************************************/
	/**
	 * Expands the next level of nodes below the current entry if the
	 * node contains a dummy entry.
	 *
	 * @param event The event that characterizes the change.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event)
	{
		DefaultMutableTreeNode expanded = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
		//create the node's children if they contain an "expander dummy"
		if (hasDummyChild(expanded)) this.parent.createChildNodes(expanded);
	}

	/****************************************************************************/
	/**
	 * Calls {@link #treeSelectionChanged()}.
	 *
	 * @param event The event that characterizes the change.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		treeSelectionChanged();
	}

	/***************************************************************************/
	/**
	 * Called from {@link #valueChanged(TreeSelectionEvent)}.<br>
	 * <p>
	 * Updates the active component, the files table and the information
	 * about the current selection.<br>
	 * <p>
	 * Additionally, also triggers updating the buttons.<br>
	 * Also forwards state changes to the {@link VFSSessionWindow}'s change listeners.
	 */
	@SuppressWarnings("unchecked")
	protected void treeSelectionChanged()
	{
		//an active component has (probably) been selected, store it
		updateActiveComponent();
		//update the list of files too
		BackgroundWorker task = this.parent.updateFilesTable(null, true);
		//update selection info
		if (this.parent.activeComponent == this.parent.treeFolders)
			updateSelectionInfoTree(null);
		else updateSelectionInfoTable(task);
		//update buttons
		this.parent.updateButtons();
		//notify the window's change listeners
		try
		{
			VFSSessionWindow window = (VFSSessionWindow) this.parent.tabbedWindow;
			ChangeEvent changeEvent = new ChangeEvent(this.parent);
			// The cast fails if the tab sits in a different window type; that failure and listener
			// exceptions are swallowed so a selection change never aborts.
			for (ChangeListener listener : (Vector<ChangeListener>) window.changeListeners)
				listener.stateChanged(changeEvent);
		}
		catch (Exception e)
		{ /*ignore*/ }
	}

	/****************************************************************************/
	/**
	 * Calls {@link #tableSelectionChanged()} unless the selection is still adjusting.
	 *
	 * @param event The event that characterizes the change.
	 */
	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		// Only the final event of a selection drag is handled, so the table info is not rebuilt
		// for every intermediate row.
		if (event.getValueIsAdjusting()) return;
		tableSelectionChanged();
	}

	/***************************************************************************/
	/**
	 * Updates the active component and the information about the current selection.<br>
	 * <p>
	 * Additionally, also triggers updating the buttons.<br>
	 * Also forwards state changes to the {@link VFSSessionWindow}'s change listeners.
	 */
	@SuppressWarnings("unchecked")
	protected void tableSelectionChanged()
	{
		//an active component has (probably) been selected, store it
		updateActiveComponent();
		//update selection info
		updateSelectionInfoTable(null);
		//update buttons
		this.parent.updateButtons();
		//notify the window's change listeners
		try
		{
			VFSSessionWindow window = (VFSSessionWindow) this.parent.tabbedWindow;
			ChangeEvent changeEvent = new ChangeEvent(this.parent);
			for (ChangeListener listener : (Vector<ChangeListener>) window.changeListeners)
				listener.stateChanged(changeEvent);
		}
		catch (Exception e)
		{ /*ignore*/ }
	}

	/****************************************************************************/
	/**
	 * Evaluates the button click and executes the desired operation.<br>
	 * The calling button is identified by its action command.<br>
	 * The whole method is encapsulated in a <code>invokeLater</code> call, so the
	 * dispatching is executed in the Event Dispatching thread.<br>
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// All actions are deferred to the event dispatch thread; methods that need the network or
		// block on dialogs then move themselves to their own thread.
		SwingUtilities.invokeLater(() ->
		{
			//get docking manager instance
			DockingManager manager = this.parent.tabbedWindow.getDockingManager();
			//get the action
			String action = event.getActionCommand();
			//which button do we have?
			if (action.equals(this.parent.buttonSearch_I18N.getActionCommand()))
			{
				//if the search panel is shown, start the search, otherwise show the panel
				if (this.parent.panelSearch.isShowing())
				{
					// The regular expression is checked forcefully here, regardless of the
					// on-the-fly option, so an invalid pattern never starts a search.
					if (!checkPattern(true)) return;
					searchEntries();
				}
				else
				{
					this.parent.panelSearch.setVisible(true);
					this.parent.searchField.requestFocus();
				}
			}
			else if (action.equals(this.parent.buttonClose_I18N.getActionCommand()))
			{
				this.parent.panelSearch.setVisible(false);
				this.parent.buttonSearch_I18N.setEnabled(true);
				if (manager != null)
				{
					//set options window to hide if automatic
					DockingWindow[] opt = manager.findWindows(MultiViewSearchOptionsWindow.class);
					if (opt.length >= 1)
					{
						MultiViewSearchOptionsWindow searchWindow = (MultiViewSearchOptionsWindow) opt[0];
						if ((this.parent.searchOptions != null) && DockingManager.isAutomatic(searchWindow))
						{
							try
							{
								manager.hideWindow(searchWindow);
							}
							catch (Exception ex)
							{ /*ignore*/ }
						}
					}
				}
			}
			else if (action.equals(this.parent.buttonNewDirectory_I18N.getActionCommand()))
			{
				createFolders();
			}
			else if (action.equals(this.parent.buttonNewFile_I18N.getActionCommand()))
			{
				createFiles();
			}
			else if (action.equals(this.parent.buttonDelete_I18N.getActionCommand()))
			{
				//determine selection
				if (this.parent.activeComponent == this.parent.treeFolders)
					deleteEntries(this.parent.getSelectedFolders());
				else if (this.parent.activeComponent == this.parent.tableFiles)
					deleteEntries(this.parent.getSelectedFiles());
			}
			else if (action.equals(this.parent.buttonRename_I18N.getActionCommand()))
			{
				renameEntry();
			}
			else if (action.equals(this.parent.buttonUp_I18N.getActionCommand()))
			{
				goUp();
			}
			else if (action.equals(this.parent.buttonReset_I18N.getActionCommand()) || action.equals(this.parent.buttonHome_I18N.getActionCommand()))
			{
				// Reset and Home share this path; Reset first clears the selection and collapses
				// every expanded node, then both resolve the connection's home URI and show it off
				// the event dispatch thread, so the network lookup cannot freeze the GUI.
				new Thread(() ->
				{
					// before a connection the tree has no root and nothing to collapse
					if (action.equals(this.parent.buttonReset_I18N.getActionCommand()) && this.parent.model.getRoot() != null)
					{
						this.parent.treeFolders.setSelectionPaths(null);
						//collect the expanded nodes
						Vector objVector = new Vector<>(0);
						GuiUtils.collectExpandedNodes(objVector, (DefaultMutableTreeNode) this.parent.model.getRoot(), this.parent.treeFolders);
						//walk it back and collapse each element -> +/- anti-chronological
						for (int i = objVector.size() - 1; i >= 0; i--)
						{
							DefaultMutableTreeNode expandedNode = (DefaultMutableTreeNode) objVector.elementAt(i);
							TreePath path = new TreePath(expandedNode.getPath());
							this.parent.treeFolders.collapsePath(path);
						}
					}
					try
					{
						//resolve the home directory of the connection
						FileObject dir = this.parent.vfsConn.getFileSystemManager().resolveFile(
							this.parent.vfsConn.getURI(
								this.parent.vfsConn.getUser(null),
								this.parent.vfsConn.getPassword(null)), this.parent.vfsConn);
						//go to home directory
						if (VFSUtils.isDirectory(dir, false))
							this.parent.showFolder(dir, true, true);
					}
					catch (Exception ex)
					{
						//ignore
					}
					this.parent.updateButtons();
				}, "[commons] VFS Session Tab").start();
				// These branches return early because their worker thread updates the buttons
				// itself after finishing; the shared update at the end would run too soon.
				return;
			}
			else if (action.equals(this.parent.buttonSystemOpen_I18N.getActionCommand()))
			{
				openEntries();
			}
			else if (action.equals(this.parent.buttonSystemEdit_I18N.getActionCommand()))
			{
				editEntries();
			}
			else if (action.equals(this.parent.buttonSystemHexEdit_I18N.getActionCommand()))
			{
				hexEditEntries();
			}
			else if (action.equals(this.parent.buttonGo_I18N.getActionCommand()))
			{
				new Thread(() ->
				{
					try
					{
						// checkPath also returns true for an empty path; resolving the empty value
						// then fails and is only logged.
						if (!checkPath()) return;
						final FileObject file = this.parent.vfsConn.getFileSystemManager().resolveFile(
							this.parent.pathField.getText(), this.parent.vfsConn);
						//show directory or file
						if (Boolean.TRUE.equals(VFSUtils.isDirectory(file)))
							this.parent.showFolder(file, true, true);
						else this.parent.showFile(file, true);
					}
					catch (Exception ex)
					{
						CommonsCore.logException(ex);
					}
					this.parent.updateButtons();
				}, "[commons] VFS Session Tab").start();
				return;
			}
			else if (action.equals("copy"))
			{
				this.parent.copyURLs();
			}
			else if (action.equals("paste"))
			{
				this.parent.pasteEntries(false);
			}
			else if (action.equals("move"))
			{
				this.parent.pasteEntries(true);
			}
			this.parent.updateButtons();
		});
	}

	/****************************************************************************/
	/**
	 * Populates the popup menu and clears all existing items.<br>
	 * Must be called on each popup if something has changed in the states
	 * or the contents will be outdated.<br>
	 * The file system checks and the file handler items are done in a
	 * worker thread, the standard items are added afterwards.<br>
	 */
	protected void populatePopupMenu()
	{
		//need container
		final boolean[] canPaste = new boolean[1];
		final boolean[] canMove = new boolean[1];
		final boolean[] canOpen = new boolean[1];
		final boolean[] canEdit = new boolean[1];
		//do the checks in a worker thread
		BackgroundWorker.createWorker(1, null, //no helpID
			() ->
			{
				//may take a long time
				canPaste[0] = checkPaste(false);
				canMove[0] = checkPaste(true);
				canOpen[0] = checkSystemOpen();
				canEdit[0] = checkSystemEdit();
				//create popup
				this.parent.popupMenu.removeAll();
				//file handlers first
				//determine the selection
				FileObject[] selFiles;
				if (this.parent.activeComponent == this.parent.treeFolders)
					selFiles = this.parent.getSelectedFolders();
				else if (this.parent.activeComponent == this.parent.tableFiles)
					selFiles = this.parent.getSelectedFiles();
				else selFiles = FileObject.EMPTY_ARRAY;
				int handlerCount = this.parent.fileHandlers.size();
				for (int i = 0; i < handlerCount; i++)
				{
					JMenuItem[] items = ((FileHandler) this.parent.fileHandlers.elementAt(i)).handle(selFiles);
					if (items != null)
						for (JMenuItem item : items)
							if (item != null) this.parent.popupMenu.add(item);
							else this.parent.popupMenu.addSeparator();
				}
				//add separator only if there are file handlers
				if (handlerCount > 0) this.parent.popupMenu.addSeparator();
			},
			() ->
			{
				JMenuItem cut = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_CUT"));
				cut.setEnabled(this.parent.buttonDelete_I18N.isEnabled());
				// Cut only reuses the delete command, so choosing it deletes the selection rather
				// than placing it on the clipboard.
				cut.setActionCommand(this.parent.buttonDelete_I18N.getActionCommand());
				cut.addActionListener(this);
				this.parent.popupMenu.add(cut);
				JMenuItem copy = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_COPY"));
				copy.setEnabled(this.parent.buttonDelete_I18N.isEnabled());
				copy.setActionCommand("copy");
				copy.addActionListener(this);
				this.parent.popupMenu.add(copy);
				//paste and move use the same method
				JMenuItem paste = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_PASTE"));
				paste.setEnabled(canPaste[0]);
				paste.setActionCommand("paste");
				paste.addActionListener(this);
				this.parent.popupMenu.add(paste);
				//paste and move use the same method
				JMenuItem move = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_MOVE"));
				move.setEnabled(canMove[0]);
				move.setActionCommand("move");
				move.addActionListener(this);
				this.parent.popupMenu.add(move);
				this.parent.popupMenu.addSeparator();
				//indicate if system default program will be used for "open"
				String appendUseSystem = canOpen[0] ? " " + CommonsCore.getText(VFSSessionTabController.class, "ITEM_USE_SYSTEM") : "";
				JMenuItem open = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_SYSTEM_OPEN") + appendUseSystem);
				open.setEnabled(this.parent.buttonSystemOpen_I18N.isEnabled());
				open.setActionCommand(this.parent.buttonSystemOpen_I18N.getActionCommand());
				open.addActionListener(this);
				this.parent.popupMenu.add(open);
				//indicate if system default program will be used for "edit"
				String editUseSystem = canEdit[0] ? " " + CommonsCore.getText(VFSSessionTabController.class, "ITEM_USE_SYSTEM") : "";
				JMenuItem edit = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_SYSTEM_EDIT") + editUseSystem);
				edit.setEnabled(this.parent.buttonSystemEdit_I18N.isEnabled());
				edit.setActionCommand(this.parent.buttonSystemEdit_I18N.getActionCommand());
				edit.addActionListener(this);
				this.parent.popupMenu.add(edit);
				JMenuItem hexedit = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_SYSTEM_HEXEDIT"));
				hexedit.setEnabled(this.parent.buttonSystemHexEdit_I18N.isEnabled());
				hexedit.setActionCommand(this.parent.buttonSystemHexEdit_I18N.getActionCommand());
				hexedit.addActionListener(this);
				this.parent.popupMenu.add(hexedit);
				this.parent.popupMenu.addSeparator();
				JMenuItem createDir = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_CREATE_DIR"));
				createDir.setEnabled(this.parent.buttonNewDirectory_I18N.isEnabled());
				createDir.setActionCommand(this.parent.buttonNewDirectory_I18N.getActionCommand());
				createDir.addActionListener(this);
				this.parent.popupMenu.add(createDir);
				JMenuItem createFile = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_CREATE_FILE"));
				createFile.setEnabled(this.parent.buttonNewFile_I18N.isEnabled());
				createFile.setActionCommand(this.parent.buttonNewFile_I18N.getActionCommand());
				createFile.addActionListener(this);
				this.parent.popupMenu.add(createFile);
				JMenuItem delete = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_DELETE"));
				delete.setEnabled(this.parent.buttonDelete_I18N.isEnabled());
				delete.setActionCommand(this.parent.buttonDelete_I18N.getActionCommand());
				delete.addActionListener(this);
				this.parent.popupMenu.add(delete);
				JMenuItem rename = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_RENAME"));
				rename.setEnabled(this.parent.buttonRename_I18N.isEnabled());
				rename.setActionCommand(this.parent.buttonRename_I18N.getActionCommand());
				rename.addActionListener(this);
				this.parent.popupMenu.add(rename);
				this.parent.popupMenu.addSeparator();
				JMenuItem search = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_SEARCH"));
				search.setEnabled(this.parent.buttonSearch_I18N.isEnabled());
				search.setActionCommand(this.parent.buttonSearch_I18N.getActionCommand());
				search.addActionListener(this);
				this.parent.popupMenu.add(search);
				JMenuItem close = new JMenuItem(CommonsCore.getText(VFSSessionTabController.class, "ITEM_CLOSE_SEARCH"));
				close.setEnabled(this.parent.buttonClose_I18N.isEnabled());
				close.setActionCommand(this.parent.buttonClose_I18N.getActionCommand());
				close.addActionListener(this);
				this.parent.popupMenu.add(close);
			}).start();
	}

	/****************************************************************************/
	/**
	 * Opens the selected files.<br>
	 * This is done by trying the installed {@link FileHandler} elements.
	 * Files that no handler opened are opened via the operating system.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void openEntries()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::openEntries, "[commons] VFS Session Tab").start();
			return;
		}
		//only for table, tree has no files
		if (this.parent.activeComponent == this.parent.treeFolders) return;
		//no selection? - do nothing
		FileObject[] entries = this.parent.getSelectedFiles();
		if ((entries == null) || (entries.length == 0)) return;
		//try the file handlers - can open multiple files
		for (FileHandler handler : (Vector<FileHandler>) this.parent.fileHandlers)
		{
			FileObject[] openFiles = handler.open(entries, false);
			//remove the handled files from the array
			FileObject[] notOpened = FileObject.EMPTY_ARRAY;
			for (FileObject file : entries)
			{
				if (!Utils.arrayContains(file, openFiles))
					notOpened = (FileObject[]) Utils.appendElement(notOpened, file);
			}
			entries = notOpened;
		}
		//not handled? use operating system
		for (FileObject entry : entries)
		{
			//prepare UI
			DockingManager manager = this.parent.tabbedWindow.getDockingManager();
			StatusBar statusBar = manager.getStatusBar();
			GuiUtils.openUrl(entry, this.parent, statusBar);
		}
	}

	/***************************************************************************/
	/**
	 * Checks whether the selected files would be opened by the operating system,
	 * i.e. no installed {@link FileHandler} handles the current selection.<br>
	 * <p>
	 * Called from {@link #populatePopupMenu()}.
	 *
	 * @return <code>true</code> if files are selected in the table and no file handler
	 *         handles them, <code>false</code> otherwise.
	 */
	@SuppressWarnings("unchecked")
	protected boolean checkSystemOpen()
	{
		//only for table, tree has no files
		if (this.parent.activeComponent == this.parent.treeFolders) return false;
		//no selection? - do not do anything
		FileObject[] selectedFiles = this.parent.getSelectedFiles();
		if ((selectedFiles == null) || (selectedFiles.length == 0)) return false;
		//ask the file handlers
		for (FileHandler handler : (Vector<FileHandler>) this.parent.fileHandlers)
		{
			// The true argument only asks whether the handler would open the files, without
			// opening them.
			FileObject[] openFiles = handler.open(selectedFiles, true);
			//if any of the files would be handled, the system is not used
			if ((openFiles != null) && (openFiles.length >= 1))
				return false;
		}
		return true;
	}

	/****************************************************************************/
	/**
	 * Edits the selected files.<br>
	 * This is done by trying the installed {@link FileHandler} elements.
	 * Files that no handler edited are edited via the operating system.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void editEntries()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::editEntries, "[commons] VFS Session Tab").start();
			return;
		}
		//only for table, tree has no files
		if (this.parent.activeComponent == this.parent.treeFolders) return;
		//no selection? - do nothing
		FileObject[] selectedFiles = this.parent.getSelectedFiles();
		if ((selectedFiles == null) || (selectedFiles.length == 0)) return;
		//try the file handlers - can edit multiple files
		for (FileHandler handler : (Vector<FileHandler>) this.parent.fileHandlers)
		{
			FileObject[] editFiles = handler.edit(selectedFiles, false);
			//remove the handled files from the array
			FileObject[] notEdited = FileObject.EMPTY_ARRAY;
			for (FileObject file : selectedFiles)
			{
				if (!Utils.arrayContains(file, editFiles))
					notEdited = (FileObject[]) Utils.appendElement(notEdited, file);
			}
			selectedFiles = notEdited;
		}
		//not handled? use operating system
		for (FileObject file : selectedFiles)
		{
			//prepare UI
			DockingManager manager = this.parent.tabbedWindow.getDockingManager();
			StatusBar statusBar = manager.getStatusBar();
			GuiUtils.editUrl(file, this.parent, statusBar);
		}
	}

	/***************************************************************************/
	/**
	 * Checks whether the selected files would be edited by the operating system,
	 * i.e. no installed {@link FileHandler} handles the current selection.<br>
	 * <p>
	 * Called from {@link #populatePopupMenu()}.
	 *
	 * @return <code>true</code> if files are selected in the table and no file handler
	 *         handles them, <code>false</code> otherwise.
	 */
	@SuppressWarnings("unchecked")
	protected boolean checkSystemEdit()
	{
		//only for table, tree has no files
		if (this.parent.activeComponent == this.parent.treeFolders) return false;
		//no selection? - do not do anything
		FileObject[] selectedFiles = this.parent.getSelectedFiles();
		if ((selectedFiles == null) || (selectedFiles.length == 0)) return false;
		//ask the file handlers
		for (FileHandler handler : (Vector<FileHandler>) this.parent.fileHandlers)
		{
			FileObject[] editFiles = handler.edit(selectedFiles, true);
			//if any of the files would be handled, the system is not used
			if ((editFiles != null) && (editFiles.length >= 1))
				return false;
		}
		return true;
	}

	/****************************************************************************/
	/**
	 * Edits the selected files in hexadecimal way.<br>
	 * This is done by trying the installed {@link FileHandler} elements.<br>
	 * <p>
	 * Called from {@link #actionPerformed(ActionEvent)}.
	 */
	@SuppressWarnings("unchecked")
	protected void hexEditEntries()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			new Thread(this::hexEditEntries, "[commons] VFS Session Tab").start();
			return;
		}
		//only for table, tree has no files
		if (this.parent.activeComponent == this.parent.treeFolders) return;
		//no selection? - do nothing
		FileObject[] entries = this.parent.getSelectedFiles();
		if ((entries == null) || (entries.length == 0)) return;
		//try the file handlers - can open multiple files
		for (FileHandler handler : (Vector<FileHandler>) this.parent.fileHandlers)
		{
			// Unlike open and edit, files no handler accepts are not passed to the operating
			// system; they are simply not hex-edited.
			FileObject[] openFiles = handler.hexedit(entries);
			//remove the handled files from the array
			FileObject[] notOpened = FileObject.EMPTY_ARRAY;
			for (FileObject file : entries)
			{
				if (!Utils.arrayContains(file, openFiles))
					notOpened = (FileObject[]) Utils.appendElement(notOpened, file);
			}
			entries = notOpened;
		}
	}

	/****************************************************************************/
	/**
	 * Checks whether the clipboard seems to contain files to paste.<br>
	 * The following checks will take place:<br>
	 * <ul>
	 * <li>Clipboard data available</li>
	 * <li>Transferable is file list or URI list flavor</li>
	 * <li>Transferable data is a list</li>
	 * <li>List is not empty</li>
	 * <li>Each element is an existing file or network file object</li>
	 * <li>Each element is accessible for reading (and for writing if moving)</li>
	 * <li>The selected entries in the tree/table are existing
	 * directories accessible for writing</li>
	 * <li>In case of moving, a single entry is selected</li>
	 * </ul>
	 * <p>
	 * Called from {@link #populatePopupMenu()}.
	 *
	 * @param move <code>true</code> if the command is cut+paste and the corresponding source files have to
	 *             be checked as well.
	 * @return <code>true</code> if possible to paste/move, <code>false</code> if not
	 */
	@SuppressWarnings("unchecked")
	protected boolean checkPaste(boolean move)
	{
		//no content to paste?
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (!GuiUtils.hasClipboardData(systemClipboard)) return false;
		//check flavor
		boolean result = true;
		if (!systemClipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) &&
				!(systemClipboard.isDataFlavorAvailable(GuiUtils.uriListFlavor))) result = false;
		if (result)
		{
			try
			{
				//get transferable data
				Object data;
				// The URI list flavor is preferred when both are offered.
				if (systemClipboard.isDataFlavorAvailable(GuiUtils.uriListFlavor))
					data = systemClipboard.getData(GuiUtils.uriListFlavor);
				else data = systemClipboard.getData(DataFlavor.javaFileListFlavor);
				//it shall be a list...
				if (data instanceof List)
				{
					List<?> entries = (List<?>) data;
					//must not be empty
					if (entries.isEmpty()) result = false;
					else
					{
						for (Object element : entries)
						{
							if (element instanceof File)
							{
								File file = (File) element;
								//file must exist and be readable (and writable if moving)
								if (!file.exists() || !file.canRead()
										|| (move && !file.canWrite()))
								{
									result = false;
									break;
								}
							}
							else if (element instanceof FileObject)
							{
								FileObject fileObject = (FileObject) element;
								//file must exist and be readable (and writable if moving)
								if (!VFSUtils.exists(fileObject, false) || !VFSUtils.canRead(fileObject, false)
										|| (move && !VFSUtils.canWrite(fileObject, false)))
								{
									result = false;
									break;
								}
							}
							else
							{
								result = false;
								break;
							}
						}
						//finally, check active component if ok
						if (result)
						{
							//determine the selection
							FileObject[] selFiles = null;
							if (parent.activeComponent == this.parent.treeFolders)
								selFiles = this.parent.getSelectedFolders();
							else if (parent.activeComponent == this.parent.tableFiles)
								selFiles = this.parent.getSelectedFiles();
							//paste only into selected network folders
							if ((selFiles != null) && (selFiles.length != 0))
							{
								//moving is only possible into a single selected entry
								if (move && (selFiles.length >= 2))
									result = false;
								else
									for (int i = 0; i < selFiles.length; i++)
									{
										//target must be an existing, writable directory
										if (!VFSUtils.exists(selFiles[i], false) ||
												!VFSUtils.isDirectory(selFiles[i], false) ||
												!VFSUtils.canWrite(selFiles[i], false))
										{
											result = false;
											break;
										}
									}
							}
							else result = false;
						}
					}
				}
				else result = false;
			}
			catch (Exception e)
			{
				//if an error occurs, do not paste...
				result = false;
			}
		}
		return result;
	}

	/***************************************************************************/
	/**
	 * Determines if the specified node has exactly one child and it is a dummy.
	 * <p>
	 * Called from {@link #treeExpanded(TreeExpansionEvent)} and
	 * {@link #expandAndWait(DefaultMutableTreeNode)}.
	 *
	 * @param node The node to determine the child state.
	 * @return <code>true</code> if the child is a dummy, <code>false</code> if not.
	 */
	protected boolean hasDummyChild(DefaultMutableTreeNode node)
	{
		return getDummyChild(node) != null;
	}

	/***************************************************************************/
	/**
	 * Returns the dummy child of a node.
	 * <p>
	 * Called from {@link #hasDummyChild(DefaultMutableTreeNode)}.
	 *
	 * @param node The node to determine the child state.
	 * @return The dummy child if it is a dummy, <code>null</code> if not.
	 */
	protected DefaultMutableTreeNode getDummyChild(DefaultMutableTreeNode node)
	{
		if (node.getChildCount() == 1)
		{
			try
			{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
				FileObject entry = (FileObject) ((DisplayItem) child.getUserObject()).userObject;
				// A node whose only child carries DUMMY_URL has not been populated yet; the
				// placeholder exists so the tree shows an expand handle before the real children
				// are read from the network.
				if (entry.equals(VFSSessionTab.DUMMY_URL)) return child;
				else return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	/***************************************************************************/
	/**
	 * Forces to expand the passed node and blocks the current thread until this
	 * is done.<br>
	 * Must not be called from the event dispatch thread, otherwise the whole
	 * GUI will block!<br>
	 *
	 * @param currentNode The node to expand in waiting mode.
	 */
	protected void expandAndWait(DefaultMutableTreeNode currentNode)
	{
		//only if child is dummy
		if (hasDummyChild(currentNode))
		{
			//make sure that this method is NOT called from EDT, otherwise the GUI will freeze
			if (SwingUtilities.isEventDispatchThread())
			{
				CommonsCore.reportException(new IllegalStateException("Do not call expandAndWait() from EDT (GUI may block)!"));
				return;
			}
			try
			{
				//disable tree expansion events while the children are created
				this.parent.treeFolders.removeTreeExpansionListener(this);
				BackgroundWorker update = this.parent.createChildNodes(currentNode);
				//wait until the children are created
				update.join();
				TreePath path = new TreePath(currentNode.getPath());
				this.parent.treeFolders.expandPath(path);
			}
			catch (Exception ex)
			{
				//ignore
			}
			finally
			{
				this.parent.treeFolders.addTreeExpansionListener(this);
			}
		}
		else
		{
			//show at least one level...
			TreePath path = new TreePath(currentNode.getPath());
			this.parent.treeFolders.expandPath(path);
		}
	}
}
