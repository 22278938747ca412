/*
 * Runs a file browser window built from a folder tree and a files table. It listens to tree
 * expansion, tree and table selection, and button or menu actions, and it reads and changes the
 * state held by its FileSystemWindow. The tree loads lazily: a node whose only child is a dummy
 * entry gets its real children from createChildNodes on first expansion. Creating, renaming and
 * searching rerun themselves on a new thread when started on the event dispatch thread, show their
 * dialogs there, and hand tree changes back through invokeLater or invokeAndWait. After a change,
 * updateActiveComponent, updateSelectionInfoTable and updateButtons bring the highlighting, labels
 * and buttons in line with the new selection.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.search.FileSearchOptionsPanel;
import com.lf.commons.docking.search.MultiViewSearchOptionsWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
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
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.vfs2.FileObject;

/**
 * The controller for a file browser view.
 */
public class FileSystemController implements ActionListener, ListSelectionListener, TreeExpansionListener,
		TreeSelectionListener {

	/**
	 * The 'parent' window.
	 */
	protected FileSystemWindow parent = null;

	/**
	 * Used internally by the beans framework.
	 *
	 * @throws InstantiationException
	 *             Called when not running in the visual design environment.
	 */
	@Translations(
			entries = { @TranslationEntry(key = "EMPTY", value = "(empty)"),
					@TranslationEntry(key = "ENTRY", value = "(1 entry)"),
					@TranslationEntry(key = "ENTRIES", value = "entries)"),
					@TranslationEntry(key = "DIRS_SELECTED", value = "directories selected"),
					@TranslationEntry(key = "FILE", value = "File"),
					@TranslationEntry(key = "DIRECTORY", value = "Directory"),
					@TranslationEntry(key = "BYTES", value = "Bytes"),
					@TranslationEntry(key = "ENTRIES_SELECTED", value = "entries selected"),
					@TranslationEntry(key = "TOTALLY", value = "Totally"),
					@TranslationEntry(key = "COMPUTER_NODE", value = "Computer Node"),
					@TranslationEntry(key = "DRIVE", value = "Drive"),
					@TranslationEntry(key = "FILE_SYSTEM", value = "File System"),
					@TranslationEntry(key = "FILE_SYSTEM_ROOT", value = "File System Root"),
					@TranslationEntry(key = "FLOPPY_DRIVE", value = "Floppy Drive"),
					@TranslationEntry(key = "HIDDEN_FILE", value = "Hidden File"),
					@TranslationEntry(key = "FILE", value = "File"),
					@TranslationEntry(key = "PATTERN_INVALID",
							value = "The pattern is not a valid regular expression"),
					@TranslationEntry(key = "PATH_INVALID", value = "This path does not exist"),
					@TranslationEntry(key = "ASK_ENTER_DIR", value = "Please enter directory name"),
					@TranslationEntry(key = "UNALLOWED_CHARS",
							value = "<html><i>The following characters are often not allowed:"
									+ "&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
					@TranslationEntry(key = "DIR_ERROR",
							value = "<html>The following directory could not be created:"
									+ "<br>&nbsp;<br>%dir%</html>"),
					@TranslationEntry(key = "DIR_CREATED_SINGLE",
							value = "Successfully created %count% directory"),
					@TranslationEntry(key = "DIR_CREATED_MULTI",
							value = "Successfully created %count% directories"),
					@TranslationEntry(key = "FAILED", value = "failed"),
					@TranslationEntry(key = "ASK_DELETE",
							value = "<html>Shall the directory and its contents be deleted?"
									+ "<br>You will not be able to restore "
									+ "it, the data will be lost!<br>&nbsp;<br>%dir%"
									+ "</html>"),
					@TranslationEntry(key = "BUTTON_DELETE", value = "Delete"),
					@TranslationEntry(key = "BUTTON_DELETE_ALL", value = "Delete All"),
					@TranslationEntry(key = "BUTTON_KEEP", value = "Keep"),
					@TranslationEntry(key = "ERROR_DELETE",
							value = "<html>The following directory could not be deleted:"
									+ "<br>&nbsp;<br>%dir%</html>"),
					@TranslationEntry(key = "ASK_DELETE_ENTRY",
							value = "<html>Shall the entry and its contents be deleted?"
									+ "<br>You will not be able to restore it, the data will be lost!"
									+ "<br>&nbsp;%entry%<br>"),
					@TranslationEntry(key = "ERROR_DELETE_ENTRY",
							value = "<html>The following entry could not be deleted:"
									+ "<br>&nbsp;<br>%entry%</html>"),
					@TranslationEntry(key = "ENTRY_DELETED_SINGLE",
							value = "Successfully deleted %count% entry"),
					@TranslationEntry(key = "ENTRY_DELETED_MULTI",
							value = "Successfully deleted %count% entries"),
					@TranslationEntry(key = "ASK_ENTER_ENTRY", value = "Please enter new name"),
					@TranslationEntry(key = "ERROR_RENAME_ENTRY",
							value = "<html>The following entry could not be renamed:<br>&nbsp;<br>"
									+ "%entry%<br>New name: <i>%newentry%</i></html>"),
					@TranslationEntry(key = "RENAME_SUCCESS",
							value = "Successfully renamed entry"),
					@TranslationEntry(key = "SPECIFY_DIRS",
							value = "Please specify directories to be searched"),
					@TranslationEntry(key = "ITEM_PARENT_DIR", value = "Parent Directory"),
					@TranslationEntry(key = "ITEM_HOME_DIR", value = "Home Directory"),
					@TranslationEntry(key = "ITEM_RESET_VIEW", value = "Reset View"),
					@TranslationEntry(key = "ITEM_SYSTEM_OPEN", value = "Open"),
					@TranslationEntry(key = "ITEM_SYSTEM_EDIT", value = "Edit"),
					@TranslationEntry(key = "ITEM_SYSTEM_HEXEDIT", value = "Hexedit"),
					@TranslationEntry(key = "ITEM_CREATE_DIR", value = "Create Directory..."),
					@TranslationEntry(key = "ITEM_CREATE_FILE", value = "Create File..."),
					@TranslationEntry(key = "ITEM_DELETE", value = "Delete..."),
					@TranslationEntry(key = "ITEM_CUT", value = "Cut..."),
					@TranslationEntry(key = "ITEM_COPY", value = "Copy"),
					@TranslationEntry(key = "ITEM_PASTE", value = "Paste"),
					@TranslationEntry(key = "ITEM_MOVE", value = "Move"),
					@TranslationEntry(key = "ITEM_RENAME", value = "Rename..."),
					@TranslationEntry(key = "ITEM_SEARCH", value = "Search"),
					@TranslationEntry(key = "BUTTON_SEARCH", value = "Search"),
					@TranslationEntry(key = "ITEM_CLOSE_SEARCH", value = "Close Search"),
					@TranslationEntry(key = "MSG_READING_FILE_SYSTEM",
							value = "Reading file system..."),
					@TranslationEntry(key = "MSG_READ_ERROR_FILE_SYSTEM",
							value = "Error reading file system"),
					@TranslationEntry(key = "MSG_READING", value = "Reading directory %dir%..."),
					@TranslationEntry(key = "MSG_READ_ERROR", value = "Error reading directory %dir%"),
					@TranslationEntry(key = "ASK_ENTER_FILE", value = "Please enter file name"),
					@TranslationEntry(key = "FILE_ERROR",
							value = "<html>The following file could not be created:"
									+ "<br>&nbsp;<br>%dir%</html>"),
					@TranslationEntry(key = "FILE_CREATED_SINGLE",
							value = "Successfully created %count% file"),
					@TranslationEntry(key = "FILE_CREATED_MULTI",
							value = "Successfully created %count% files"),
					@TranslationEntry(key = "ITEM_USE_SYSTEM", value = "(System)"),
					@TranslationEntry(key = "READING_CONTENTS", value = "Reading...") })
	public FileSystemController() throws InstantiationException {
		// The Translations annotation on this constructor holds the default texts for the keys
		// that the methods below look up through CommonsCore.getText with this class.
		super();
		// This constructor exists only for visual design tools. Outside design time it throws, so
		// running code must use the constructor that takes the parent window.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Create a new object.
	 *
	 * @param parent
	 *            The 'parent' window.
	 */
	public FileSystemController(final FileSystemWindow parent) {
		super();
		// All state this controller reads or changes (tree, table, labels, current directory,
		// listeners, handlers) lives in the parent window. The controller keeps no state of its
		// own besides this reference.
		this.parent = parent;
	}

	/**
	 * Figure out the active component.
	 */
	protected void updateActiveComponent() {

		// The table counts as active only while it has selected rows and the tree does not have
		// focus. So a focused tree wins even when table rows are selected. With no table rows, the
		// tree is active only if folders are selected; otherwise nothing is active.
		if (this.parent.tableFiles.getSelectedRowCount() > 0) {
			if (!this.parent.treeFolders.hasFocus()) {
				this.parent.activeComponent = this.parent.tableFiles;
			} else {
				this.parent.activeComponent = this.parent.treeFolders;
			}
		} else if (this.parent.getSelectedFolders().length > 0) {
			this.parent.activeComponent = this.parent.treeFolders;
		} else {
			this.parent.activeComponent = null;
		}

		// The active component gets the look-and-feel selection color and the other one light
		// gray, so the user can see which selection the buttons act on. With no active component,
		// neither color changes and only the repaints below run.
		if (this.parent.activeComponent == this.parent.treeFolders) {
			((DefaultTreeCellRenderer) this.parent.treeFolders.getCellRenderer())
					.setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			this.parent.tableFiles.setSelectionBackground(Color.LIGHT_GRAY);
		} else if (this.parent.activeComponent == this.parent.tableFiles) {
			// The custom look and feel stores the table selection color under a different
			// UIManager key, so the key depends on which look and feel is active.
			if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
				this.parent.tableFiles
						.setSelectionBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
			} else {
				this.parent.tableFiles.setSelectionBackground(UIManager.getColor("Table.selectionBackground"));
			}
			((DefaultTreeCellRenderer) this.parent.treeFolders.getCellRenderer())
					.setBackgroundSelectionColor(Color.LIGHT_GRAY);
		}

		this.parent.tableFiles.repaint();
		this.parent.treeFolders.repaint();
	}

	/**
	 * Update the information on the current selection, as it is displayed in the
	 * status bar or on the size label, respectively.
	 * <p>
	 * <b>Note:</b> This method is intended to be used only when the files table is
	 * the active component!
	 */
	protected void updateSelectionInfoTable() {
		// There are three cases. With the table active, the selected files are described. With the
		// tree active, the labels are left to updateSelectionInfoTree. With nothing active, the
		// status bar, content getter and size label are blanked.
		if (this.parent.activeComponent == this.parent.tableFiles) {
			File[] sel = this.parent.getSelectedFiles();
			// For a single entry, the status bar shows a type word plus the path, the content
			// getter receives the file, and the size label shows the exact byte count formatted by
			// Utils.formatNumber, followed by the BYTES text. For directories the size label is
			// cleared.
			if (sel.length == 1) {
				// The label stays empty for an entry that is neither a file nor a directory, for
				// example one that no longer exists. The status bar then shows only its path.
				String infoLabel = "";
				if (sel[0].isFile()) {
					infoLabel = CommonsCore.getText(FileSystemController.class, "FILE") + " ";
				} else if (sel[0].isDirectory()) {
					// The ".." row that leads to the parent directory is handled like an empty
					// selection: everything is blanked and the method returns before any status
					// message is shown.
					if (sel[0].toString().trim().equals("..")) {
						this.parent.statusBar.showMessage(" ");
						this.parent.contentGetter.setUserObject(null);
						this.parent.labelSize.setText(" ");
						this.parent.labelSize.setToolTipText(null);
						return;
					}
					infoLabel = CommonsCore.getText(FileSystemController.class, "DIRECTORY") + " ";
				}
				this.parent.statusBar.showMessage(infoLabel + sel[0].toString());
				this.parent.contentGetter.setUserObject(sel[0]);
				if (sel[0].isFile()) {
					String size = CommonsCore.getText(FileSystemController.class, "BYTES") + " ";
					String numSize = Utils.formatNumber(sel[0].length());
					this.parent.labelSize.setText(numSize + " " + size);
					this.parent.labelSize.setToolTipText(this.parent.labelSize.getText());
				} else {
					this.parent.labelSize.setText("");
					this.parent.labelSize.setToolTipText(null);
				}
			} else if (sel.length > 1) {
				// -1 marks a selection that contains more than plain files
				long totalSize = 0;
				for (File element : sel) {
					if (!element.isFile()) {
						totalSize = -1;
						break;
					}
					totalSize += element.length();
				}
				String infoLabel = CommonsCore.getText(FileSystemController.class, "ENTRIES_SELECTED");
				this.parent.statusBar.showMessage(sel.length + " " + infoLabel);
				// Several entries have no single object for the content getter, so it is cleared.
				this.parent.contentGetter.setUserObject(null);
				// Example: two files of 100 and 250 bytes add up to 350. The label then shows the
				// TOTALLY text with Utils.formatSize(350), and the tooltip shows the exact number
				// of bytes. If any selected entry is a directory, the loop stops at -1 and the
				// size label is cleared.
				if (totalSize != -1) {
					String infoLabel2 = CommonsCore.getText(FileSystemController.class, "TOTALLY");
					this.parent.labelSize.setText(infoLabel2 + " " + Utils.formatSize(totalSize));
					String numSize = Utils.formatNumber(totalSize);
					String size = CommonsCore.getText(this.getClass(), "BYTES") + " ";
					this.parent.labelSize.setToolTipText(numSize + " " + size);
				} else {
					this.parent.labelSize.setText("");
					this.parent.labelSize.setToolTipText(null);
				}
			} else {
				this.parent.statusBar.showMessage(" ");
				this.parent.contentGetter.setUserObject(null);
				this.parent.labelSize.setText(" ");
				this.parent.labelSize.setToolTipText(null);
			}
		} else if (this.parent.activeComponent == this.parent.treeFolders) {
			// do nothing
		} else {
			// Nothing is active, so the selection labels are reset the same way as for an empty
			// table selection.
			this.parent.statusBar.showMessage(" ");
			this.parent.contentGetter.setUserObject(null);
			this.parent.labelSize.setText(" ");
			this.parent.labelSize.setToolTipText(null);
		}
	}

	/**
	 * Update the information on the current selection, as it is displayed in the
	 * status bar or on the size label, respectively.
	 * <p>
	 * This method is intended to be used only when the tree of folders is the
	 * active component!
	 *
	 * @param contents
	 *            An array with the contents of the current folder.
	 */
	protected void updateSelectionInfoTree(final File[] contents) {
		// The selected paths are read first because the second branch uses them whenever there is
		// no current directory or no contents array.
		final TreePath[] selectedPaths = this.parent.treeFolders.getSelectionPaths();

		// With both a current directory and contents, the directory is described with its entry
		// count: 0 gives "(empty)", 1 gives "(1 entry)", and 7 gives "(7 entries)", built from "("
		// plus the count plus the ENTRIES text. treeSelectionChanged passes null, so it always
		// takes the second branch. If neither branch applies, the labels keep their old text.
		if ((this.parent.currentDir != null) && (contents != null)) {
			int contentsNum = contents.length;
			String contentsText = "";
			if (contentsNum == 0) {
				contentsText = CommonsCore.getText(FileSystemController.class, "EMPTY");
			} else if (contentsNum == 1) {
				contentsText = CommonsCore.getText(FileSystemController.class, "ENTRY");
			} else {
				contentsText = "(" + contentsNum + " " + CommonsCore.getText(FileSystemController.class, "ENTRIES");
			}
			String infoLabel = CommonsCore.getText(FileSystemController.class, "DIRECTORY");
			this.parent.statusBar.showMessage(infoLabel + " " + this.parent.currentDir + "  " + contentsText);
			this.parent.contentGetter.setUserObject(this.parent.currentDir);
			this.parent.labelSize.setText(" ");
		} else if (selectedPaths != null) {
			int dirsSelected = selectedPaths.length;
			String infoLabel = CommonsCore.getText(FileSystemController.class, "DIRS_SELECTED");
			this.parent.statusBar.showMessage(dirsSelected + " " + infoLabel);
			this.parent.contentGetter.setUserObject(null);
			this.parent.labelSize.setText(" ");
		}
	}

	/**
	 * Prepare a worker that shows the top-level tree with file systems.
	 */
	@SuppressWarnings("java:S2177")
	protected BackgroundWorker prepareInitialTree() {
		// The worker is returned without being started; the caller must start it, as the reset
		// action does with start and join. treeUpdateRunning stays true from this call until
		// finishRunnable runs.
		BackgroundWorker fillWorker = null;

		final MemoryMonitorPanel mmp = this.parent.statusBar.getMemoryController();
		// The prepare step disables the whole window recursively, then re-enables the window
		// itself and the status bar. While the file system is read, only the status bar with its
		// memory monitor stays usable. The size panel switches to its "progress" card.
		Runnable prepareRunnable = () -> {
			try {
				GuiUtils.setEnabledRecursive(this.parent, false);
				this.parent.setEnabled(true);
				GuiUtils.setEnabledRecursive(this.parent.statusBar, true);

				this.parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				mmp.resetCancel();
				mmp.getMemoryBar().setIndeterminate(true);
				((CardLayout) this.parent.panelSize.getLayout()).show(this.parent.panelSize, "progress");

				String msg = CommonsCore.getText(FileSystemController.class, "MSG_READING_FILE_SYSTEM");
				this.parent.statusBar.showMessage(msg);
				this.parent.contentGetter.setUserObject(null);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		};

		// The load step reads the file system roots. With exactly one root, that root becomes the
		// visible tree root and its listing forms the first level. With several roots, a hidden
		// dummy root holds them all as top-level nodes.
		Runnable loadRunnable = () -> {
			try {
				this.parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				File[] files = FileSystemView.getFileSystemView().getRoots();
				final DefaultMutableTreeNode firstRoot;
				if (files.length == 1) {
					firstRoot = new DefaultMutableTreeNode(DisplayItem.fromFile(files[0]));
					try {
						files = FileUtils.listFilesSafe(files[0]);
					} catch (Exception ex) {
						// nop
					}
					this.parent.treeFolders.setRootVisible(true);
				} else {
					firstRoot = new DefaultMutableTreeNode(DisplayItem.fromFile(FileSystemWindow.DUMMY_FILE));
					this.parent.treeFolders.setRootVisible(false);
				}

				try {
					// The new model is installed on the event dispatch thread and the load step
					// waits for it. This way the nodes that createInitialTree adds afterwards
					// attach to the root the tree already shows.
					SwingUtilities.invokeAndWait(() -> {
						this.parent.model = new DefaultTreeModel(firstRoot);
						this.parent.treeFolders.setModel(this.parent.model);
					});
				} catch (Exception ex) {
					// nop
				}

				// The tree content is built from the file system on this worker thread. Only the
				// single node additions are handed to the event dispatch thread.
				createInitialTree(files, firstRoot);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		};

		// The finish step undoes the prepare step: it re-enables the window, shows the "label"
		// card, ends the cancel state, clears the status bar and restores the cursor.
		// treeUpdateRunning is cleared before the refresh calls, so updateButtons sees that no
		// update is running.
		final Runnable finishRunnable = () -> {
			try {
				GuiUtils.setEnabledRecursive(this.parent, true);
				mmp.getMemoryBar().setIndeterminate(false);
				((CardLayout) this.parent.panelSize.getLayout()).show(this.parent.panelSize, "label");
				mmp.endCancel();
				this.parent.statusBar.showMessage((String) null);
				this.parent.contentGetter.setUserObject(null);
				this.parent.setCursor(Cursor.getDefaultCursor());
			} catch (Exception e) {
				CommonsCore.logException(e);
			}

			this.parent.treeUpdateRunning = false;

			// update selection-related GUI items
			updateActiveComponent();
			updateSelectionInfoTable();
			this.parent.updateButtons();
		};

		// The flag is set and the buttons are updated before the worker is returned, so the
		// buttons show the running update before the worker starts.
		this.parent.treeUpdateRunning = true;
		fillWorker = BackgroundWorker.createWorker(1, prepareRunnable, loadRunnable, finishRunnable);
		this.parent.updateButtons();
		return fillWorker;
	}

	/**
	 * Create the initial tree. This method is called recursively.
	 *
	 * @param contents
	 *            The contents of the current level.
	 * @param owner
	 *            The current node's owner.
	 */
	private void createInitialTree(final File[] contents, final DefaultMutableTreeNode owner) {
		// Depth rule: a node is read only while its level is at most 1. Trace: the root (level 0)
		// lists its folders as level-1 nodes, and each of those lists its folders as level-2
		// nodes. The recursive call for a level-2 node only adds one dummy child, even for an
		// empty folder, so that node looks expandable and treeExpanded reads it later.
		if ((contents == null) || (owner == null)) {
			return;
		}

		else if (owner.getLevel() > 1) {
			try {
				final DisplayItem ddd = DisplayItem.fromFile(FileSystemWindow.DUMMY_FILE);
				// Each tree change from this worker thread goes through invokeAndWait, so the
				// model is only touched on the event dispatch thread and nodes are added in
				// listing order.
				SwingUtilities.invokeAndWait(() -> owner.add(new DefaultMutableTreeNode(ddd)));
			} catch (Exception ex) {
				// nop
			}
			return;
		}

		FileSystemView fsv = FileSystemView.getFileSystemView();

		// Only directories become tree nodes; plain files in the listing are skipped.
		File[] filtered = FileUtils.filterFiles(contents, false);
		for (File element : filtered) {
			if (!element.isDirectory()) {
				continue;
			}
			final DefaultMutableTreeNode node = new DefaultMutableTreeNode(DisplayItem.fromFile(element));
			try {
				SwingUtilities.invokeAndWait(() -> owner.add(node));
			} catch (Exception ex) {
				// nop
			}
			// Floppy drives and computer nodes get a dummy child without being listed, so the
			// initial load does not read their contents. They are read when the user expands them.
			if (fsv.isFloppyDrive(element) || fsv.isComputerNode(element)) {
				try {
					final DisplayItem ddd = DisplayItem.fromFile(FileSystemWindow.DUMMY_FILE);
					SwingUtilities.invokeAndWait(() -> node.add(new DefaultMutableTreeNode(ddd)));
				} catch (Exception ex) {
					// nop
				}
				continue;
			}

			File[] files = null;
			try {
				files = FileUtils.listFilesSafe(element);
			} catch (Exception ex) {
				files = null;
			}
			CommonsCore.logMessage(Level.CONFIG,
					"Reading tree entries for " + element + ": OK (" + FileSystemController.class.getSimpleName()
							+ ")");
			// A folder whose listing failed or came back null keeps no children and shows as a
			// leaf.
			if (files == null) {
				continue;
			}
			createInitialTree(files, node);
		}
	}

	/**
	 * Find the windows drives.
	 *
	 * @param parent
	 *            The node containing the To-Be-Shown FS roots.
	 */
	protected void showWindowsDrives(final DefaultMutableTreeNode parent) {
		// Drives are searched for anywhere below the given node. For each drive found, its parent
		// is expanded and scrolled to, so the drives become visible. The cast expects every
		// collected node to hold a DisplayItem that wraps a File.
		FileSystemView fsv = FileSystemView.getFileSystemView();
		Vector<DefaultMutableTreeNode> list = new Vector<>(0);
		GuiUtils.collectNodes(list, parent);
		// The start node is removed from the collected nodes, so only its descendants are checked.
		list.remove(parent);
		for (DefaultMutableTreeNode node : list) {
			if (!fsv.isDrive((File) ((DisplayItem) node.getUserObject()).userObject)) {
				continue;
			}
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			if (parentNode == null) {
				continue;
			}
			TreePath path = new TreePath(parentNode.getPath());
			this.parent.treeFolders.expandPath(path);
			this.parent.treeFolders.makeVisible(path);
			this.parent.treeFolders.scrollPathToVisible(path);
		}
		list.removeAllElements();
	}

	/**
	 * Get the platform-independent file type.
	 *
	 * @param entry
	 *            The entry to be analyzed.
	 * @return The file's type.
	 */
	public static String getEntryType(final File entry) {
		// The operating system's description is used whenever it is not blank. Otherwise the order
		// of the checks decides the label when several apply. For example, a hidden directory is
		// reported with the HIDDEN_FILE text, because that test comes before isFile and
		// isDirectory. The result is an empty string if no test matches.
		FileSystemView fsv = FileSystemView.getFileSystemView();

		// try to get type from OS
		String type = fsv.getSystemTypeDescription(entry);

		// if null -> determine here
		if ((type == null) || type.trim().isEmpty()) {
			if (fsv.isComputerNode(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "COMPUTER_NODE");
			} else if (fsv.isDrive(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "DRIVE");
			} else if (fsv.isFileSystemRoot(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "FILE_SYSTEM_ROOT");
			} else if (fsv.isFloppyDrive(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "FLOPPY_DRIVE");
			} else if (fsv.isHiddenFile(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "HIDDEN_FILE");
			} else if (entry.isFile()) {
				type = CommonsCore.getText(FileSystemController.class, "FILE");
			} else if (entry.isDirectory()) {
				type = CommonsCore.getText(FileSystemController.class, "DIRECTORY");
			} else if (fsv.isFileSystem(entry)) {
				type = CommonsCore.getText(FileSystemController.class, "FILE_SYSTEM");
			} else {
				type = "";
			}
		}

		return type;
	}

	/**
	 * Check the search pattern.
	 *
	 * @param performSearch
	 *            Whether the regular expression should be checked even if
	 *            on-the-fly checking is switched off.
	 * @return Whether the pattern is OK.
	 */
	protected boolean checkPattern(final boolean performSearch) {
		// Without a search options panel no search is possible, so the pattern counts as not OK.
		if (this.parent.searchOptions == null) {
			return false;
		}

		String regex = this.parent.searchField.getText();
		FileSearchOptionsPanel panel = this.parent.searchOptions.getOptionsPanel();
		int searchMode = panel.getSearchMode();
		Color defaultBgr = UIManager.getDefaults().getColor("TextField.background");

		// The regex is only checked in regex mode, with non-empty text, and either on demand (the
		// search button passes true) or with on-the-fly checking switched on. An invalid pattern
		// turns the field pink and returns false. In all other cases the field is reset, and the
		// result is whether any text was entered, so an empty pattern is never accepted.
		if ((searchMode == FileSearchOptionsPanel.SEARCH_MODE_REGEX) && !regex.isEmpty()
				&& (performSearch || panel.getCheckOnTheFly())) {
			// check the pattern
			if (!StringUtils2.isValidRegex(regex)) {
				// mark the field (color and tooltip)
				this.parent.searchField.getEditorField().setOpaque(true);
				this.parent.searchField.getEditorField().setBackground(Color.PINK);
				String check_msg = CommonsCore.getText(FileSystemController.class, "PATTERN_INVALID");
				this.parent.searchField.setToolTipText(check_msg);
				return false;
			}
			this.parent.searchField.getEditorField().setBackground(defaultBgr);
			// tooltip
			this.parent.searchField.setToolTipText(null);
			return true;
		}
		this.parent.searchField.getEditorField().setBackground(defaultBgr);
		// tooltip
		this.parent.searchField.setToolTipText(null);
		return !this.parent.searchField.getText().isEmpty();
	}

	/**
	 * Check the current path input.
	 *
	 * @param okOnEmpty
	 *            What to do when the input path is empty.
	 * @return Whether the path is OK.
	 */
	protected boolean checkPath(final boolean okOnEmpty) {
		// A non-empty path passes only if it exists, and the Go button is enabled exactly when it
		// does. An empty path disables Go, resets the field's color and tooltip, and returns true.
		String path = this.parent.pathField.getText().trim();

		Color defaultBgr = UIManager.getDefaults().getColor("TextField.background");

		if (!path.isEmpty()) {
			File test = new File(path);
			boolean exists = test.exists();

			// activate button if path is valid (exists)
			this.parent.buttonGo_I18N.setEnabled(exists);

			if (!exists) {
				// mark the field (color and tooltip)
				this.parent.pathField.getEditorField().setOpaque(true);
				this.parent.pathField.getEditorField().setBackground(Color.PINK);
				String check_msg = CommonsCore.getText(FileSystemController.class, "PATH_INVALID");
				this.parent.pathField.setToolTipText(check_msg);
				return false;
			}

			this.parent.pathField.getEditorField().setBackground(defaultBgr);
			// tooltip
			this.parent.pathField.setToolTipText(null);

			return true;
		}

		this.parent.buttonGo_I18N.setEnabled(false);
		this.parent.pathField.getEditorField().setBackground(defaultBgr);
		// tooltip
		this.parent.pathField.setToolTipText(null);

		return true;
	}

	/**
	 * Create folders below the selected folder(s).
	 */
	protected void createFolders() {
		// Called on the event dispatch thread, this method restarts itself on a new thread and
		// returns. The dialogs and the creation of directories then run off that thread, and tree
		// updates go back to it through invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::createFolders, "[commons] File System Creator").start();
			return;
		}

		// currently selected folders
		TreePath[] selection = this.parent.treeFolders.getSelectionPaths();

		String titleText = CommonsCore.getText(FileSystemController.class, "ASK_ENTER_DIR");
		String infoText = CommonsCore.getText(FileSystemController.class, "UNALLOWED_CHARS");

		InputDialog id = InputDialog.createDefaultDialog(this.parent, this.parent.buttonNewDirectory_I18N.getIcon(),
				titleText, infoText);

		// the help ID
		id.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));

		id.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) id);

		String eventName = "Commons_FileSystemFolder";
		// CommonsCore.getEventValue before execute and notifyEvent after it use the same event
		// name. Each dialog in this class is bracketed by such a pair.
		CommonsCore.getEventValue(eventName, id);

		int execute = id.execute();
		CommonsCore.notifyEvent(eventName);
		if (execute != InputDialog.BUTTON_OK) {
			return;
		}

		int createSucc = 0;

		for (int i = 0; i < Objects.requireNonNull(selection).length; i++) {
			// An exception for one folder, for example a node whose user object is not a File,
			// skips that folder without a dialog. It is then counted as failed in the summary.
			try {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection[i].getLastPathComponent();
				File dir = (File) ((DisplayItem) node.getUserObject()).userObject;
				// The entered name is appended to each selected folder's path, so the same name is
				// created in every selected folder.
				dir = new File(dir + File.separator + id.getInput());
				// File.mkdir returns false when the directory already exists or its parent is
				// missing. An existing name therefore also opens the error dialog.
				boolean created = dir.mkdir();
				if (!created || !dir.exists() || !dir.isDirectory()) {
					// ERROR handling
					ChoiceDialog hd = ChoiceDialog.createErrorDialog(this.parent);
					hd.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					String errMsg = CommonsCore.getText(FileSystemController.class, "DIR_ERROR");
					hd.setMessageText(errMsg.replaceAll("(%dir%)", Matcher.quoteReplacement(FileUtils.getDisplayPath(dir))));
					hd.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) hd);
					JButton btnTry = hd.addButton(ChoiceDialog.BUTTON_RETRY);
					btnTry.setName("BUTTON_RETRY");
					JButton btnCont = hd.addButton(ChoiceDialog.BUTTON_CONTINUE);
					btnCont.setName("BUTTON_CONTINUE");
					// Continue is only offered when another selected folder follows this one.
					btnCont.setEnabled(i + 1 < selection.length);
					JButton btnCanc = hd.addButton(ChoiceDialog.BUTTON_CANCEL);
					btnCanc.setName("BUTTON_CANCEL");
					hd.setDefaultButton(0);

					String captchaErrID = "Commons_FileSystemFolderError";
					CommonsCore.getEventValue(captchaErrID, hd);

					int exec = hd.execute();

					CommonsCore.notifyEvent(captchaErrID);

					// The answer is the index of the button in the order added: 0 is Retry, 1 is
					// Continue, 2 is Cancel, and -1 means the dialog closed without a button,
					// which counts as cancel. Retry decrements i so the loop's increment repeats
					// the same folder. Example: three folders, the second fails, Continue is
					// chosen, the third succeeds, giving "Successfully created 2 directories, 1
					// failed" with the warning icon.
					if (exec == 0) {
						// try
						i--;
						continue;
					} else if ((exec == 2) || (exec == -1)) {
						// cancel
						break;
					}
					// cont
					continue;
				}

				createSucc++;

				// Only with a single target folder is its tree node refreshed: its children are
				// replaced by one dummy. If the node is collapsed, the current directory is
				// cleared and expanding it lets treeExpanded read it. If it is expanded,
				// createChildNodes reads it at once. With several targets the tree nodes stay as
				// they were.
				if (selection.length == 1) {
					final DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(
							DisplayItem.fromFile(FileSystemWindow.DUMMY_FILE));
					SwingUtilities.invokeLater(() -> {
						node.removeAllChildren();
						node.add(dummy);
						this.parent.model.nodeStructureChanged(node);
						TreePath path = new TreePath(node.getPath());
						if (!this.parent.treeFolders.isExpanded(path)) {
							this.parent.currentDir = null;
							this.parent.treeFolders.expandPath(path);
						} else {
							this.parent.createChildNodes(node);
						}
					});
				}
			} catch (Exception ex) {
				// nop
			}
		}

		// A summary and refresh happen only if at least one directory was made. The failure count
		// is the selection size minus the successes, so folders skipped by Continue, by exceptions
		// or by Cancel all count as failed.
		if (createSucc > 0) {
			String succText = null;
			if (createSucc == 1) {
				succText = CommonsCore.getText(FileSystemController.class, "DIR_CREATED_SINGLE");
			} else {
				succText = CommonsCore.getText(FileSystemController.class, "DIR_CREATED_MULTI");
			}
			String text = succText.replaceAll("(%count%)", String
					.valueOf(createSucc));
			URL icon = MessageLabel.informationIcon;
			// all created?
			if (createSucc < selection.length) {
				text += ", " + (selection.length - createSucc) + " " + CommonsCore.getText(FileSystemController.class,
						"FAILED");
				icon = MessageLabel.warningIcon;
			}
			this.parent.windowParams.dockingManager.getStatusBar().showMessage(text, icon, 5000);

			// update selection-related GUI items
			updateActiveComponent();

			// refresh the currently shown folder
			this.parent.currentDir = null;
			// Clearing the current directory and its cached children makes updateFilesTable read
			// the folder again instead of reusing the old listing. The table's scroll positions
			// are stored in the parent before the rebuild.
			this.parent.currentChildren = null;
			this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
			this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
			this.parent.updateFilesTable(null, true);
			updateSelectionInfoTable();
		}
	}

	/**
	 * Create files below the selected folder(s).
	 */
	protected void createFiles() {
		// Creating files follows the same pattern as creating folders, including the new thread
		// and the retry, continue and cancel dialog. No tree node is refreshed here, because files
		// do not appear in the folder tree.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::createFiles, "[commons] File System Creator").start();
			return;
		}

		// currently selected folders
		TreePath[] selection = this.parent.treeFolders.getSelectionPaths();

		String titleText = CommonsCore.getText(FileSystemController.class, "ASK_ENTER_FILE");
		String infoText = CommonsCore.getText(FileSystemController.class, "UNALLOWED_CHARS");

		InputDialog id = InputDialog.createDefaultDialog(this.parent, this.parent.buttonNewFile_I18N.getIcon(),
				titleText, infoText);

		// the help ID
		id.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FILE"));

		id.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) id);

		String eventName = "Commons_FileSystemFileCreate";
		CommonsCore.getEventValue(eventName, id);

		int execute = id.execute();
		CommonsCore.notifyEvent(eventName);
		if (execute != InputDialog.BUTTON_OK) {
			return;
		}

		int createSucc = 0;

		for (int i = 0; i < Objects.requireNonNull(selection).length; i++) {
			try {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection[i].getLastPathComponent();
				File file = (File) ((DisplayItem) node.getUserObject()).userObject;
				// The entered file name is created in every selected folder.
				file = new File(file + File.separator + id.getInput());
				// File.createNewFile returns false if the file already exists and throws on I/O
				// errors. A thrown error is caught below and only counts as failed, without a
				// dialog.
				boolean created = file.createNewFile();
				if (!created || !file.exists()) {
					// ERROR handling
					ChoiceDialog hd = ChoiceDialog.createErrorDialog(this.parent);
					hd.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
					String errMsg = CommonsCore.getText(FileSystemController.class, "FILE_ERROR");
					hd.setMessageText(errMsg.replaceAll("(%dir%)", Matcher.quoteReplacement(FileUtils.getDisplayPath(file))));
					hd.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) hd);
					JButton btnTry = hd.addButton(ChoiceDialog.BUTTON_RETRY);
					btnTry.setName("BUTTON_RETRY");
					JButton btnCont = hd.addButton(ChoiceDialog.BUTTON_CONTINUE);
					btnCont.setName("BUTTON_CONTINUE");
					// Continue is only enabled while further target folders remain.
					btnCont.setEnabled(i + 1 < selection.length);
					JButton btnCanc = hd.addButton(ChoiceDialog.BUTTON_CANCEL);
					btnCanc.setName("BUTTON_CANCEL");
					hd.setDefaultButton(0);

					String captchaErrID = "Commons_FileSystemFileCreateError";
					CommonsCore.getEventValue(captchaErrID, hd);

					int exec = hd.execute();

					CommonsCore.notifyEvent(captchaErrID);

					// The button indexes match those in createFolders: 0 retries the same folder
					// through i--, 2 or -1 stops, and 1 moves on.
					if (exec == 0) {
						// try
						i--;
						continue;
					} else if ((exec == 2) || (exec == -1)) {
						// cancel
						break;
					}
					// cont
					continue;
				}

				createSucc++;
			} catch (Exception ex) {
				// nop
			}
		}

		if (createSucc > 0) {
			String succText = null;
			if (createSucc == 1) {
				succText = CommonsCore.getText(FileSystemController.class, "FILE_CREATED_SINGLE");
			} else {
				succText = CommonsCore.getText(FileSystemController.class, "FILE_CREATED_MULTI");
			}
			String text = succText.replaceAll("(%count%)", String.valueOf(createSucc));
			URL icon = MessageLabel.informationIcon;
			// all created?
			if (createSucc < selection.length) {
				text += ", " + (selection.length - createSucc) + " " + CommonsCore.getText(FileSystemController.class,
						"FAILED");
				icon = MessageLabel.warningIcon;
			}
			this.parent.windowParams.dockingManager.getStatusBar().showMessage(text, icon, 5000);

			// update selection-related GUI items
			updateActiveComponent();

			// refresh the currently shown folder
			this.parent.currentDir = null;
			this.parent.currentChildren = null;
			this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
			this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
			this.parent.updateFilesTable(null, true);
			updateSelectionInfoTable();
		}
	}

	/**
	 * Delete the selected folders or files.
	 *
	 * @param targets
	 *            The targets that should be deleted.
	 */
	protected void deleteEntries(final File[] targets) {
		// This method runs on the calling thread; actionPerformed calls it on the event dispatch
		// thread. Only the confirmations happen here. The collected entries are deleted by a
		// FileSystemDeleter background task.
		boolean keepAll = false;
		ChoiceDialog hd = null;
		int exec = -1;

		// collect the entries to be deleted (the rest is done by the deleter task)
		File[] remaining = new File[0];
		// Each target is confirmed on its own until Delete All is chosen. Index 0 deletes this
		// entry, 1 deletes it and all following entries without asking again, 2 keeps it (Keep is
		// the default button), and 3 or -1 cancels everything, including entries already
		// confirmed. Example: a Delete, b Keep, c Delete All (plus d) results in deleting a, c and
		// d.
		for (int i = 0; i < targets.length; i++) {
			try {
				// confirm once for all?
				if (!keepAll) {
					hd = ChoiceDialog
							.createWarningDialog(this.parent);
					hd.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
					String errMsg = CommonsCore.getText(FileSystemController.class, "ASK_DELETE_ENTRY");
					String path = targets[i].getAbsolutePath();
					String displayPath = FileUtils.getDisplayPath(path);
					hd.setMessageText(errMsg.replaceAll("(%entry%)", Matcher.quoteReplacement(displayPath)));
					hd.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) hd);
					hd.setSize(new Dimension(440, 220));
					JButton btnDel = hd.addButton(CommonsCore.getText(FileSystemController.class, "BUTTON_DELETE"));
					btnDel.setName("BUTTON_DELETE");
					JButton btnAll = hd.addButton(CommonsCore
							.getText(FileSystemController.class, "BUTTON_DELETE_ALL"));
					btnAll.setName("BUTTON_DELETE_ALL");
					// Delete All is disabled for the last target, where it would mean the same as
					// Delete.
					btnAll.setEnabled(!(i + 1 >= targets.length));
					JButton btnSkip = hd.addButton(CommonsCore
							.getText(FileSystemController.class, "BUTTON_KEEP"));
					btnSkip.setName("BUTTON_KEEP");
					JButton btnCanc = hd.addButton(ChoiceDialog.BUTTON_CANCEL);
					btnCanc.setName("BUTTON_CANCEL");
					hd.setDefaultButton(2);

					String eventName = "Commons_FileSystemFileDelete";
					CommonsCore.getEventValue(eventName, hd);

					exec = hd.execute();

					CommonsCore.notifyEvent(eventName);

					if (exec == 1) {
						// delete this and all following entries without asking again
						keepAll = true;
					} else if (exec == 2) {
						// keep this entry
						// -> next
						continue;
					} else if ((exec == 3) || (exec == -1)) {
						// cancel -> delete nothing
						return;
					}
				}

				// add to remaining
				remaining = (File[]) Utils.appendElement(remaining, targets[i]);
			} catch (Exception ex) {
				// A failure while asking is logged, and the entry is not added for deletion.
				CommonsCore.logException(ex);
			}
		}

		// anything left?
		if (remaining.length == 0) {
			return;
		}

		// build and execute the task
		final File[] realFinalFileArray = remaining;
		final ImageIcon ico2 = this.parent.getIcon();
		final String msgID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_DELETE");
		final BackgroundTask bt = FileSystemDeleter.createBackgroundTask(realFinalFileArray, ico2, this.parent, msgID,
				true, null);

		// remove the deleted entries from the tree model
		bt.addListener(ev -> {
			Object[] deleted = ((FileSystemDeleter) bt.getRunnable()).getDeletedTargets();
			if (deleted.length > 0) {
				// remove all nodes of this entry from the tree model
				for (int i = 0; i < deleted.length; i++) {
					DefaultMutableTreeNode node = this.parent.findTreeNode((File) deleted[i]);
					try {
						if (node != null) {
							DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
							node.removeFromParent();
							this.parent.model.nodeStructureChanged(parentNode);
							// removeFromParent() only detaches the node; the loop repeats the same
							// index because findTreeNode may find further nodes for this entry,
							// and it moves on once none is left. A node without a parent cannot be
							// removed, so it is not looked up again.
							if (parentNode != null) i--;
						}
					} catch (Exception ex) {
						// nop
					}
				}
			}

			// The summary and table refresh run only once the task status is COMPLETED and
			// something was deleted. The failure count compares the deleted entries with the
			// confirmed ones. Example: 4 confirmed and 3 deleted gives "Successfully deleted 3
			// entries, 1 failed" with the warning icon.
			if ((bt.getStatus() == BackgroundTask.COMPLETED) && (deleted.length > 0)) {
				String delText = CommonsCore.getText(FileSystemController.class,
						"ENTRY_DELETED_SINGLE");
				if (deleted.length >= 2) {
					delText = CommonsCore.getText(FileSystemController.class,
							"ENTRY_DELETED_MULTI");
				}
				String text = delText.replaceAll("(%count%)", String.valueOf(deleted.length));
				URL icon = MessageLabel.informationIcon;
				// all deleted?
				if (deleted.length < realFinalFileArray.length) {
					text += ", " + (realFinalFileArray.length - deleted.length) + " "
							+ CommonsCore.getText(FileSystemController.class, "FAILED");
					icon = MessageLabel.warningIcon;
				}
				this.parent.getDockingManager().getStatusBar().showMessage(text, icon, 5000);

				// update selection-related GUI items
				updateActiveComponent();

				// refresh the currently shown folder
				this.parent.currentDir = null;
				this.parent.currentChildren = null;
				this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
				this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();
				this.parent.updateFilesTable(null, true);
				updateSelectionInfoTable();
			}
		});

		this.parent.getDockingManager().startBackgroundTask(bt, ico2, "Commons_DeleteTaskDialog", null);
	}

	/**
	 * Rename an entry.
	 */
	protected void renameEntry() {
		// Called on the event dispatch thread, the rename restarts on a new thread, so the dialogs
		// and the rename run off that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::renameEntry, "[commons] File System Renamer").start();
			return;
		}

		File[] sel = null;
		if (this.parent.activeComponent == this.parent.treeFolders) {
			sel = this.parent.getSelectedFolders();
		} else if (this.parent.activeComponent == this.parent.tableFiles) {
			sel = this.parent.getSelectedFiles();
		}
		// Exactly one entry, taken from the active component, can be renamed. No active component
		// or a multiple selection returns without a dialog.
		if ((sel == null) || (sel.length != 1)) {
			return;
		}
		boolean isDir = sel[0].isDirectory();

		String titleText = CommonsCore.getText(FileSystemController.class, "ASK_ENTER_ENTRY");
		String infoText = CommonsCore.getText(FileSystemController.class, "UNALLOWED_CHARS");

		InputDialog id = InputDialog.createDefaultDialog(this.parent, this.parent.buttonRename_I18N.getIcon(),
				titleText, infoText);

		// the help ID
		id.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));

		id.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
		CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) id);

		// default: entry name
		id.setInputText(sel[0].getName(), true);

		String eventName = "Commons_FileSystemRename";
		CommonsCore.getEventValue(eventName, id);

		int execute = id.execute();
		CommonsCore.notifyEvent(eventName);
		if (execute != InputDialog.BUTTON_OK) {
			return;
		}

		// The new name is placed in the same parent directory as the old entry.
		File renamed = new File(sel[0].getParent() + File.separator + id.getInput());
		boolean renSucc = false;

		boolean finished = false;
		// renameTo is repeated with the same name until it succeeds or the user stops. Retry (0)
		// tries again without asking for a new name; Cancel (1) or a closed dialog (-1) ends the
		// loop with no success. An exception is logged and the loop tries again.
		while (!finished) {
			try {
				boolean rena = sel[0].renameTo(renamed);
				if (!rena || !renamed.exists()) {
					// ERROR handling
					ChoiceDialog hd = ChoiceDialog.createErrorDialog(this.parent);
					hd.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
					String errMsg = CommonsCore.getText(FileSystemController.class, "ERROR_RENAME_ENTRY");
					hd.setMessageText(errMsg.replaceAll("(%entry%)", Matcher.quoteReplacement(FileUtils.getDisplayPath(sel[0])))
							.replaceAll("(%newentry%)", Matcher.quoteReplacement(id.getInput())));
					hd.allowEscapeOnKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE);
					CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) hd);
					hd.setSize(new Dimension(400, 220));
					JButton btnTry = hd.addButton(ChoiceDialog.BUTTON_RETRY);
					btnTry.setName("BUTTON_RETRY");
					JButton btnCanc = hd.addButton(ChoiceDialog.BUTTON_CANCEL);
					btnCanc.setName("BUTTON_CANCEL");
					hd.setDefaultButton(0);

					String captchaErrID = "Commons_FileSystemRenameError";
					CommonsCore.getEventValue(captchaErrID, hd);

					int exec = hd.execute();

					CommonsCore.notifyEvent(captchaErrID);

					if ((exec == 1) || (exec == -1)) {
						// cancel or stopped
						finished = true;
					}
					// otherwise try again
					continue;
				}

				// success
				finished = true;
				renSucc = true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}

		if (renSucc) {
			String text = CommonsCore.getText(FileSystemController.class, "RENAME_SUCCESS");
			URL icon = MessageLabel.informationIcon;
			this.parent.windowParams.dockingManager.getStatusBar().showMessage(text, icon, 5000);

			// After success, the display follows the active component. For the tree, the selected
			// node gets a DisplayItem for the new file, and a structure change is fired on the
			// event dispatch thread.
			if (this.parent.activeComponent == this.parent.treeFolders) {
				TreePath[] path = this.parent.treeFolders.getSelectionPaths();
				if (path != null) {
					final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[0].getLastPathComponent();
					node.setUserObject(DisplayItem.fromFile(renamed));
					SwingUtilities.invokeLater(() -> this.parent.model.nodeStructureChanged(node));
				}
			} else if (this.parent.activeComponent == this.parent.tableFiles) {
				// re-populate the table
				// keep offset
				this.parent.valueScrollBarV = this.parent.scrollPaneTable.getVerticalScrollBar().getValue();
				this.parent.valueScrollBarH = this.parent.scrollPaneTable.getHorizontalScrollBar().getValue();

				// a renamed folder: reload the children of the selected tree node
				TreePath[] path = this.parent.treeFolders.getSelectionPaths();
				// For a renamed directory shown in the table, the first selected tree node gets a
				// single dummy child. It is then read again by expanding it or by calling
				// createChildNodes, so the tree shows the new folder name.
				if ((path != null) && isDir) {
					final DefaultMutableTreeNode dummy = new DefaultMutableTreeNode(
							DisplayItem.fromFile(FileSystemWindow.DUMMY_FILE));
					SwingUtilities.invokeLater(() -> {
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[0].getLastPathComponent();
						node.removeAllChildren();
						node.add(dummy);
						this.parent.model.nodeStructureChanged(node);
						TreePath p2 = new TreePath(node.getPath());
						if (!this.parent.treeFolders.isExpanded(p2)) {
							this.parent.treeFolders.expandPath(p2);
						} else {
							this.parent.createChildNodes(node);
						}
					});
				}

				updateActiveComponent();

				// refresh the currently shown folder
				this.parent.currentDir = null;
				this.parent.currentChildren = null;
				// The current directory and its cached children are cleared so the table is read
				// again with the renamed entry.
				this.parent.updateFilesTable(null, true);
				updateSelectionInfoTable();
			}
		}
	}

	/**
	 * Select the parent directory.
	 */
	protected void goUp() {
		TreePath[] selPaths = this.parent.treeFolders.getSelectionPaths();
		// This only works with exactly one selected folder. The root has no parent, so nothing
		// happens there. Changing the selection fires valueChanged while this controller is
		// registered as a tree selection listener, which updates the table.
		if ((selPaths != null) && (selPaths.length == 1)) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPaths[0].getLastPathComponent();
			node = (DefaultMutableTreeNode) node.getParent();
			if (node != null) {
				TreePath path = new TreePath(node.getPath());
				this.parent.treeFolders.setSelectionPath(path);
				this.parent.treeFolders.scrollPathToVisible(path);
			}
		}
	}

	/**
	 * Search the sub-tree. Indicate the search progress.
	 */
	protected void searchEntries() {
		// Called on the event dispatch thread, the search restarts on a new thread, because the
		// folder prompt below may be shown repeatedly.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this::searchEntries, "[commons] File System Searcher").start();
			return;
		}

		File[] searchDirs = null;

		if (this.parent.activeComponent == this.parent.treeFolders) {
			searchDirs = this.parent.getSelectedFolders();
		} else if (this.parent.activeComponent == this.parent.tableFiles) {
			searchDirs = this.parent.getSelectedFiles();
		}

		// Only directories from the selection are searched. For example, a table selection of two
		// files and one folder searches only the folder. A selection of files only leaves an empty
		// array, which leads to the prompt.
		if ((searchDirs != null) && (searchDirs.length > 0)) {
			Vector<File> v = new Vector<>(0);
			for (File element : searchDirs) {
				if (element.isDirectory()) {
					// only directories are searched
					v.addElement(element);
				}
			}
			int newSize = v.size();
			searchDirs = new File[newSize];
			for (int i = 0; i < newSize; i++) {
				searchDirs[i] = v.elementAt(i);
			}
			v.removeAllElements();
		}

		DockingManager dm = this.parent.getDockingManager();

		// no active element?
		if ((searchDirs == null) || (searchDirs.length == 0)) {
			// prompt for the dirs
			boolean done = false;
			// The prompt repeats until every chosen entry exists and is a directory. A null result
			// (escape) returns focus to the search field and ends the search.
			while (!done) {
				SearchButtonConfigurator configurator = new SearchButtonConfigurator(this);
				String saveCap = CommonsCore.getText(FileSystemController.class, "SPECIFY_DIRS");
				searchDirs = FileSystemDialog
						.showDefaultDialog(this.parent, saveCap,
						CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_NOSELECT"), null, true, null, 1,
						true, null, null, "Commons_FileSystemSearchDirs", FileSystemDialog.SHOW_OPEN, null, null,
						null, configurator);
				if (searchDirs == null) {
					// escape pressed
					// --> return to key listener input field
					this.parent.searchField.requestFocus();
					return;
				}
				// validate
				done = true;
				for (File element : searchDirs) {
					if (!element.exists() || !element.isDirectory()) {
						done = false;
						break;
					}
				}
			}
		}

		// automatically hide search option dock window
		DockingWindow[] windows = dm.findWindows(MultiViewSearchOptionsWindow.class);
		// The search options window is hidden only if it is the first one found, is in automatic
		// mode, and search options exist.
		if (windows.length >= 1) {
			MultiViewSearchOptionsWindow mvow = (MultiViewSearchOptionsWindow) windows[0];
			if ((this.parent.searchOptions != null) && DockingManager.isAutomatic(mvow)) {
				try {
					dm.hideWindow(mvow);
				} catch (Exception ex) {
					// nop
				}
			}
		}

		// search the drive(s)/folder(s)
		if (this.parent.resultsWindow != null) {
			// launch worker
			String sstr = this.parent.searchField.getText();
			final Icon ico2 = this.parent.buttonSearch_I18N.getIcon();
			Configuration cfg = this.parent.searchOptions.getConfiguration();
			final String msgID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_SEARCHER");
			final BackgroundTask bt = FileSystemSearcher.createBackgroundTask(sstr, ico2, searchDirs, cfg, this.parent.resultsWindow, msgID, true);

			// ### [ other listeners ] ###
			for (TabListener tl : (Vector<TabListener>) this.parent.tabListeners) {
				((FileSystemSearcher) bt.getRunnable()).addTabListener(tl);
			}

			// #########################
			// start and show the task dialog
			// #########################
			dm.startBackgroundTask(bt, ico2, "Commons_SearchTaskDialog", null);
		}
	}

	/** **************************************************************************
	 * Handle the tree events.
	 * ****************************************************************************
	 */
	@Override
	public void treeCollapsed(final TreeExpansionEvent e) {
		// do nothing
	}

	@Override
	public void treeExpanded(final TreeExpansionEvent e) {
		// Children are read only while the node holds just the dummy child. Nodes that are already
		// loaded are not read again on later expansions.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		if (hasDummyChild(node)) {
			this.parent.createChildNodes(node);
		}
	}

	/**
	 * Update the client view (tree or files table).
	 *
	 * @param e
	 *            The event that triggered the action.
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent e) {
		treeSelectionChanged();
	}

	/**
	 * The active component is found first, because both the table refresh and the choice of label
	 * method depend on it. Change listeners get the window, not the controller, as event source.
	 * An exception from one listener stops the remaining ones without a message.
	 */
	protected void treeSelectionChanged() {
		// parent items
		updateActiveComponent();
		this.parent.updateFilesTable(null, true);

		if (this.parent.activeComponent == this.parent.treeFolders) {
			// update selection labels
			updateSelectionInfoTree(null);
		} else {
			// update selection labels
			updateSelectionInfoTable();
		}

		this.parent.updateButtons();

		// fire change event
		try {
			ChangeEvent ce = new ChangeEvent(this.parent);
			for (ChangeListener changeListener : (Vector<ChangeListener>) this.parent.changeListeners) {
				changeListener.stateChanged(ce);
			}
		} catch (Exception ex2) {
			// nop
		}
	}

	/**
	 * Update the client view (tree or files table).
	 *
	 * @param e
	 *            The event that triggered the action.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// the selection has finished
		// otherwise it would change several times
		if (e.getValueIsAdjusting()) {
			// Intermediate events while a selection is still being dragged are ignored; only the
			// final selection is handled.
			return;
		}

		tableSelectionChanged();
	}

	/**
	 * Unlike a tree selection change, the table is not reloaded here, because selecting rows does
	 * not change the folder shown.
	 */
	protected void tableSelectionChanged() {
		// parent items
		updateActiveComponent();

		// update parent items
		updateSelectionInfoTable();

		this.parent.updateButtons();
		// fire change event
		try {
			ChangeEvent ce = new ChangeEvent(this.parent);
			for (ChangeListener changeListener : (Vector<ChangeListener>) this.parent.changeListeners) {
				changeListener.stateChanged(ce);
			}
		} catch (Exception ex2) {
			// nop
		}
	}

	/**
	 * Handle actions detected by listeners.
	 *
	 * @param ae
	 *            The ActionEvent.
	 */
	@Override
	public void actionPerformed(final ActionEvent ae) {
		// invoke later
		SwingUtilities.invokeLater(() -> {
			// now evaluate the action
			String cmd = ae.getActionCommand();

			// Action commands are compared with the buttons' own commands. Popup menu items that
			// copy a button's command therefore run the same branch as the button.
			if (cmd.equals(this.parent.buttonSearch_I18N.getActionCommand())) {
				// The first press only shows the search bar. A press while the bar is visible
				// checks the pattern and then searches.
				if (this.parent.panelSearch.isShowing()) {
					// search pattern checking
					if (!checkPattern(true)) {
						return;
					}

					searchEntries();
				} else {
					// show the configuration bar
					this.parent.panelSearch.setVisible(true);
					this.parent.searchField.requestFocus();
				}
			} else if (cmd.equals(this.parent.buttonClose_I18N.getActionCommand())) {
				// hide the config panel
				this.parent.panelSearch.setVisible(false);
				// Closing the search bar enables the search button again.
				this.parent.buttonSearch_I18N.setEnabled(true);

				// automatically hide search option dock window
				DockingManager dm = this.parent.windowParams.dockingManager;
				DockingWindow[] windows = dm.findWindows(MultiViewSearchOptionsWindow.class);
				if (windows.length >= 1) {
					MultiViewSearchOptionsWindow mvow = (MultiViewSearchOptionsWindow) windows[0];
					if ((this.parent.searchOptions != null) && DockingManager.isAutomatic(mvow)) {
						try {
							dm.hideWindow(mvow);
						} catch (Exception ex) {
							// nop
						}
					}
				}
			} else if (cmd.equals(this.parent.buttonNewDirectory_I18N.getActionCommand())) {
				createFolders();
			} else if (cmd.equals(this.parent.buttonNewFile_I18N.getActionCommand())) {
				createFiles();
			} else if (cmd.equals(this.parent.buttonDelete_I18N.getActionCommand())) {
				// delete entries
				if (this.parent.activeComponent == this.parent.treeFolders) {
					deleteEntries(this.parent.getSelectedFolders());
				} else if (this.parent.activeComponent == this.parent.tableFiles) {
					deleteEntries(this.parent.getSelectedFiles());
				}
			} else if (cmd.equals(this.parent.buttonRename_I18N.getActionCommand())) {
				renameEntry();
			} else if (cmd.equals(this.parent.buttonUp_I18N.getActionCommand())) {
				goUp();
			} else if (cmd.equals(this.parent.buttonHome_I18N.getActionCommand())) {
				// run in background
				Thread t = new Thread(() -> {
					// showFolder runs on a new thread. The return below skips the final
					// updateButtons, because this thread calls it after showFolder.
					this.parent.showFolder(new File(System.getProperty("user.home")), true, true);
					this.parent.updateButtons();
				}, "[commons] File System Resetter");
				t.start();
				return;
			} else if (cmd.equals(this.parent.buttonReset_I18N.getActionCommand())) {
				// prepareInitialTree runs on the event dispatch thread. A separate thread then
				// starts the worker and waits for it, so the event dispatch thread is not held
				// while the tree is read. Afterwards the root is expanded and scrolled to on the
				// event dispatch thread.
				final BackgroundWorker[] bw = new BackgroundWorker[1];
				bw[0] = prepareInitialTree();
				Thread t = new Thread(() -> {
					bw[0].start();
					bw[0].join();

					SwingUtilities.invokeLater(() -> {
						final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.parent.model.getRoot();
						TreePath p = new TreePath(rootNode.getPath());
						this.parent.treeFolders.expandPath(p);
						this.parent.treeFolders.makeVisible(p);
						this.parent.treeFolders.scrollPathToVisible(p);

						// WINDOWS: look for drives, jump to them
						if (Utils.isWindows()) {
							showWindowsDrives(rootNode);
						}

						this.parent.updateButtons();
					});

				}, "[commons] File System Window Filler");
				t.start();
			} else if (cmd.equals(this.parent.buttonSystemOpen_I18N.getActionCommand())) {
				// open files
				openEntries();
			} else if (cmd.equals(this.parent.buttonSystemEdit_I18N.getActionCommand())) {
				// edit files
				editEntries();
			} else if (cmd.equals(this.parent.buttonSystemHexEdit_I18N.getActionCommand())) {
				// hex-edit files
				hexEditEntries();
			} else if (cmd.equals(this.parent.buttonGo_I18N.getActionCommand())) {
				// run in background
				Thread t = new Thread(() -> {
					// The path is checked on the background thread. An existing directory is shown
					// as a folder; any other existing entry is shown with showFile.
					try {
						// check the current path
						if (!checkPath(true)) {
							return;
						}

						// let the parent show the folder
						File f = new File(this.parent.pathField.getText());
						if (f.isDirectory()) {
							// show the folder
							this.parent.showFolder(f, true, true);
						} else {
							// show the file
							this.parent.showFile(f, true);
						}

					} catch (Exception ex) {
						CommonsCore.logException(ex);
					}
					this.parent.updateButtons();
				}, "[commons] File System Go");
				t.start();
				return;
			} else if (cmd.equals("copy")) {
				// copy entries
				this.parent.copyFiles();
			} else if (cmd.equals("paste")) {
				// paste entries from clipboard
				this.parent.pasteEntries(false);
			} else if (cmd.equals("move")) {
				// move entries from clipboard
				this.parent.pasteEntries(true);
			}

			// update buttons
			this.parent.updateButtons();
		});
	}

	/**
	 * The popup menu is rebuilt from the current selection each time. The file handlers' items
	 * come first, in handler order, and a null item becomes a separator. One separator follows the
	 * handler section whenever any handlers exist, even if they returned no items.
	 */
	protected void populatePopupMenu() {
		// clear old menu items
		this.parent.popupMenu.removeAll();

		File[] sel = null;
		if (this.parent.activeComponent == this.parent.treeFolders) {
			sel = this.parent.getSelectedFolders();
		} else if (this.parent.activeComponent == this.parent.tableFiles) {
			sel = this.parent.getSelectedFiles();
		} else {
			sel = new File[0];
		}

		// populate the standard options
		// generic and specific ones
		int fhs = this.parent.fileHandlers.size();
		for (int i = 0; i < fhs; i++) {
			FileHandler fileHandler = (FileHandler) this.parent.fileHandlers.elementAt(i);
			JMenuItem[] items = fileHandler.handle(sel);
			// add 'em all (null = add separator)
			if (items != null) {
				for (JMenuItem item : items) {
					if (item != null) {
						this.parent.popupMenu.add(item);
					} else {
						this.parent.popupMenu.addSeparator();
					}
				}
			}
		}
		// separator after the handlers' items
		if (fhs > 0) {
			this.parent.popupMenu.addSeparator();
		}

		// et cetera
		JMenuItem mCut = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_CUT"));
		// Cut uses the delete button's action command, so choosing it runs the delete branch of
		// actionPerformed for the current selection.
		mCut.setEnabled(this.parent.buttonDelete_I18N.isEnabled()); // delete = cut
		mCut.setActionCommand(this.parent.buttonDelete_I18N.getActionCommand());
		mCut.addActionListener(this);
		this.parent.popupMenu.add(mCut);

		JMenuItem mCopy = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_COPY"));
		mCopy.setEnabled(this.parent.buttonDelete_I18N.isEnabled()); // delete = copy
		mCopy.setActionCommand("copy");
		mCopy.addActionListener(this);
		this.parent.popupMenu.add(mCopy);

		JMenuItem mPaste = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_PASTE"));
		// Paste is enabled by checkPaste(false). Move uses checkPaste(true), which also requires
		// writable sources and a single target folder.
		mPaste.setEnabled(checkPaste(false));
		mPaste.setActionCommand("paste");
		mPaste.addActionListener(this);
		this.parent.popupMenu.add(mPaste);

		JMenuItem mMove = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_MOVE"));
		mMove.setEnabled(checkPaste(true));
		mMove.setActionCommand("move");
		mMove.addActionListener(this);
		this.parent.popupMenu.add(mMove);

		// separator in any case
		this.parent.popupMenu.addSeparator();

		String useSystem = "";
		// The "(System)" suffix is added when no file handler claims the selection, which means
		// the system opener would be used.
		if (checkSystemOpen()) {
			useSystem += " " + CommonsCore.getText(FileSystemController.class, "ITEM_USE_SYSTEM");
		}
		JMenuItem mSysOpen = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_SYSTEM_OPEN")
				+ useSystem);
		mSysOpen.setEnabled(this.parent.buttonSystemOpen_I18N.isEnabled());
		mSysOpen.setActionCommand(this.parent.buttonSystemOpen_I18N.getActionCommand());
		mSysOpen.addActionListener(this);
		this.parent.popupMenu.add(mSysOpen);

		useSystem = "";
		if (checkSystemEdit()) {
			useSystem += " " + CommonsCore.getText(FileSystemController.class, "ITEM_USE_SYSTEM");
		}
		JMenuItem mSysEdit = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_SYSTEM_EDIT")
				+ useSystem);
		mSysEdit.setEnabled(this.parent.buttonSystemEdit_I18N.isEnabled());
		mSysEdit.setActionCommand(this.parent.buttonSystemEdit_I18N.getActionCommand());
		mSysEdit.addActionListener(this);
		this.parent.popupMenu.add(mSysEdit);

		JMenuItem mSysHexEdit = new JMenuItem(CommonsCore.getText(FileSystemController.class,
				"ITEM_SYSTEM_HEXEDIT"));
		mSysHexEdit.setEnabled(this.parent.buttonSystemHexEdit_I18N.isEnabled());
		mSysHexEdit.setActionCommand(this.parent.buttonSystemHexEdit_I18N.getActionCommand());
		mSysHexEdit.addActionListener(this);
		this.parent.popupMenu.add(mSysHexEdit);

		// separator in any case
		this.parent.popupMenu.addSeparator();

		JMenuItem mNewDir = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_CREATE_DIR"));
		mNewDir.setEnabled(this.parent.buttonNewDirectory_I18N.isEnabled());
		mNewDir.setActionCommand(this.parent.buttonNewDirectory_I18N.getActionCommand());
		mNewDir.addActionListener(this);
		this.parent.popupMenu.add(mNewDir);

		JMenuItem mNewFile = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_CREATE_FILE"));
		mNewFile.setEnabled(this.parent.buttonNewFile_I18N.isEnabled());
		mNewFile.setActionCommand(this.parent.buttonNewFile_I18N.getActionCommand());
		mNewFile.addActionListener(this);
		this.parent.popupMenu.add(mNewFile);

		JMenuItem mDel = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_DELETE"));
		mDel.setEnabled(this.parent.buttonDelete_I18N.isEnabled());
		mDel.setActionCommand(this.parent.buttonDelete_I18N.getActionCommand());
		mDel.addActionListener(this);
		this.parent.popupMenu.add(mDel);

		JMenuItem mRen = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_RENAME"));
		mRen.setEnabled(this.parent.buttonRename_I18N.isEnabled());
		mRen.setActionCommand(this.parent.buttonRename_I18N.getActionCommand());
		mRen.addActionListener(this);
		this.parent.popupMenu.add(mRen);

		// separator in any case
		this.parent.popupMenu.addSeparator();

		JMenuItem mSearch = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_SEARCH"));
		mSearch.setEnabled(this.parent.buttonSearch_I18N.isEnabled());
		mSearch.setActionCommand(this.parent.buttonSearch_I18N.getActionCommand());
		mSearch.addActionListener(this);
		this.parent.popupMenu.add(mSearch);

		JMenuItem mSearchClose = new JMenuItem(CommonsCore.getText(FileSystemController.class, "ITEM_CLOSE_SEARCH"));
		mSearchClose.setEnabled(this.parent.buttonClose_I18N.isEnabled());
		mSearchClose.setActionCommand(this.parent.buttonClose_I18N.getActionCommand());
		mSearchClose.addActionListener(this);
		this.parent.popupMenu.add(mSearchClose);
	}

	protected void openEntries() {
		if (this.parent.activeComponent == this.parent.treeFolders) {
			return;
		}

		// Each handler gets the files that earlier handlers did not process. Example: a, b and c
		// are selected, the first handler processes a, and the second gets b and c. Whatever is
		// left after all handlers is opened through GuiUtils.openFile.
		File[] sel = this.parent.getSelectedFiles();
		if ((sel == null) || (sel.length == 0)) {
			return;
		}

		for (FileHandler fileHandler : (Vector<FileHandler>) this.parent.fileHandlers) {
			// first of all try the specific file handlers
			File[] processed = fileHandler.open(sel, false);
			File[] keep = new File[0];
			for (File element : sel) {
				if (!Utils.arrayContains(element, processed)) {
					keep = (File[]) Utils.appendElement(keep, element);
				}
			}

			sel = keep;
		}

		// proceed with the default handlers for the unhandled remaining entries
		for (File element : sel) {
			StatusBar sb = this.parent.getDockingManager().getStatusBar();
			GuiUtils.openFile(element, this.parent, sb);
		}
	}

	/**
	 * Handlers are asked with true as the second argument. The result is false as soon as one
	 * reports at least one file, and also for tree selections or an empty selection. It is true
	 * otherwise, including when there are no handlers.
	 */
	protected boolean checkSystemOpen() {
		if (this.parent.activeComponent == this.parent.treeFolders) {
			return false;
		}

		File[] sel = this.parent.getSelectedFiles();
		if ((sel == null) || (sel.length == 0)) {
			return false;
		}

		for (FileHandler fileHandler : (Vector<FileHandler>) this.parent.fileHandlers) {
			// first of all try the specific file handlers
			File[] processed = fileHandler.open(sel, true);
			if ((processed != null) && (processed.length >= 1)) {
				// handled by a specific handler
				return false;
			}
		}
		// unprocessed -> assume system
		return true;
	}

	protected void editEntries() {
		if (this.parent.activeComponent == this.parent.treeFolders) {
			return;
		}

		// Editing follows the same handler chain as openEntries. Files that no handler processed
		// go to GuiUtils.editFile.
		File[] sel = this.parent.getSelectedFiles();
		if ((sel == null) || (sel.length == 0)) {
			return;
		}

		for (FileHandler fileHandler : (Vector<FileHandler>) this.parent.fileHandlers) {
			// first of all try the specific file handlers
			File[] processed = fileHandler.edit(sel, false);
			File[] keep = new File[0];
			for (File element : sel) {
				if (!Utils.arrayContains(element, processed)) {
					keep = (File[]) Utils.appendElement(keep, element);
				}
			}

			sel = keep;
		}

		// proceed with the default handlers for the unhandled remaining entries
		for (File element : sel) {
			StatusBar sb = this.parent.getDockingManager().getStatusBar();
			GuiUtils.editFile(element, this.parent, sb);
		}
	}

	/**
	 * Same logic as checkSystemOpen, using the handlers' edit method. It decides whether the Edit
	 * menu item gets the "(System)" suffix.
	 */
	protected boolean checkSystemEdit() {
		if (this.parent.activeComponent == this.parent.treeFolders) {
			return false;
		}

		File[] sel = this.parent.getSelectedFiles();
		if ((sel == null) || (sel.length == 0)) {
			return false;
		}

		for (FileHandler fileHandler : (Vector<FileHandler>) this.parent.fileHandlers) {
			// first of all try the specific file handlers
			File[] processed = fileHandler.edit(sel, true);
			if ((processed != null) && (processed.length >= 1)) {
				// handled by a specific handler
				return false;
			}
		}
		// unprocessed -> assume system
		return true;
	}

	protected void hexEditEntries() {
		if (this.parent.activeComponent == this.parent.treeFolders) {
			return;
		}

		// Each handler's hexedit gets the files that earlier handlers did not take, and processed
		// files drop out of the selection before the next handler is asked.
		File[] sel = this.parent.getSelectedFiles();
		if ((sel == null) || (sel.length == 0)) {
			return;
		}

		for (FileHandler fileHandler : (Vector<FileHandler>) this.parent.fileHandlers) {
			// first of all try the specific file handlers
			File[] processed = fileHandler.hexedit(sel);
			File[] keep = new File[0];
			for (File element : sel) {
				if (!Utils.arrayContains(element, processed)) {
					keep = (File[]) Utils.appendElement(keep, element);
				}
			}

			sel = keep;
		}
	}

	protected boolean checkPaste(final boolean cut) {
		// check the clipboard
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste is only possible if the clipboard holds a file list or a URI list.
		if (!GuiUtils.hasClipboardData(cb)) {
			return false;
		}

		// are there file entries?
		if (!cb.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)
				&& !cb.isDataFlavorAvailable(GuiUtils.uriListFlavor)) {
			return false;
		}

		// -> check if the files can be read, write (cut) or exist
		try {
			Object ocontent = null;
			// If both flavors are present, the URI list is read in preference to the Java file
			// list.
			if (cb.isDataFlavorAvailable(GuiUtils.uriListFlavor)) {
				// retrieve value object
				ocontent = cb.getData(GuiUtils.uriListFlavor);
			} else {
				// retrieve value object
				ocontent = cb.getData(DataFlavor.javaFileListFlavor);
			}

			// Only a list of entries counts, as the paste takes.
			if (!(ocontent instanceof List<?> contents)) {
				return false;
			}

			// nothing?
			if (contents.isEmpty()) {
				return false;
			}

			// check if OK
			for (Object ocont : contents) {
				// File
				if (ocont instanceof File file) {
					if (!file.exists() || !file.canRead() || (cut && !file.canWrite())) {
						return false;
					}
				} else if (ocont instanceof FileObject fobj) {
					if (!VFSUtils.exists(fobj, false) || !VFSUtils.canRead(fobj, false)
							|| (cut && !VFSUtils.canWrite(fobj, false))) {
						return false;
					}
				}
				// not a file object
				else {
					return false;
				}
			}

			// check the selected target directories
			File[] sel = null;
			if (this.parent.activeComponent == this.parent.treeFolders) {
				sel = this.parent.getSelectedFolders();
			} else if (this.parent.activeComponent == this.parent.tableFiles) {
				sel = this.parent.getSelectedFiles();
			}

			// multiple dirs?
			if ((sel == null) || (sel.length == 0)) {
				return false;
			} else if (cut && (sel.length >= 2)) {
				// multiple targets not allowed for move operation
				return false;
			}

			// check the dirs
			for (File element : sel) {
				if (!element.exists() || !element.isDirectory() || !element.canWrite()) {
					return false;
				}
			}

			// everything is OK
			return true;
		} catch (Exception ex2) {
			// nop
		}

		return false;
	}

	/**
	 * Check for the dummy node.
	 *
	 * @param owner
	 *            The parent to be checked.
	 * @return Whether the node has a dummy child.
	 */
	protected boolean hasDummyChild(final DefaultMutableTreeNode owner) {
		return getDummyChild(owner) != null;
	}

	protected DefaultMutableTreeNode getDummyChild(final DefaultMutableTreeNode owner) {
		// A node counts as unloaded only if it has exactly one child whose File equals DUMMY_FILE.
		// Nodes with several children, or whose child holds something other than a DisplayItem
		// wrapping a File, return null.
		if (owner.getChildCount() == 1) {
			try {
				DefaultMutableTreeNode kid = (DefaultMutableTreeNode) owner.getChildAt(0);
				File file = (File) ((DisplayItem) kid.getUserObject()).userObject;
				if (file.equals(FileSystemWindow.DUMMY_FILE)) {
					return kid;
				}
			} catch (Exception ex) {
				// nop
			}
		}
		return null;
	}

	protected void expandAndWait(final DefaultMutableTreeNode node) {
		if (hasDummyChild(node)) {
			// This method waits for the loading thread, so it must not run on the event dispatch
			// thread. There it reports an exception and returns without expanding.
			if (SwingUtilities.isEventDispatchThread()) {
				CommonsCore.reportException(new IllegalStateException(
						"Do not call expandAndWait() from EDT (GUI may block)!"));
				return;
			}
			try {
				// expand and wait
				this.parent.treeFolders.removeTreeExpansionListener(this);
				this.parent.createChildNodes(node).join();
				TreePath path = new TreePath(node.getPath());
				this.parent.treeFolders.expandPath(path);
			} catch (Exception ex) {
				// nop
			} finally {
				this.parent.treeFolders.addTreeExpansionListener(this);
			}
		} else {
			// Nodes without a dummy child are already loaded or have no children, so they are only
			// expanded.
			TreePath path = new TreePath(node.getPath());
			this.parent.treeFolders.expandPath(path);
		}
	}

	protected void selectAndWait(final DefaultMutableTreeNode node) {
		// This method waits for the table update, so it must not run on the event dispatch thread.
		// There it reports an exception and does nothing.
		if (SwingUtilities.isEventDispatchThread()) {
			CommonsCore
					.reportException(new IllegalStateException(
							"Do not call selectAndWait() from EDT (GUI may block)!"));
			return;
		}
		try {
			// select node without notifying this listener
			this.parent.treeFolders.removeTreeSelectionListener(this);
			TreePath path = new TreePath(node.getPath());
			this.parent.treeFolders.setSelectionPath(path);
			this.parent.treeFolders.scrollPathToVisible(path);

			// only then update the table!
			this.parent.updateFilesTable(null, true).join();
		} catch (Exception ex) {
			// nop
		} finally {
			this.parent.treeFolders.addTreeSelectionListener(this);
		}
	}
}
