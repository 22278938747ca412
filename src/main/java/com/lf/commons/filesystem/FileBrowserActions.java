/*
 * Handles user actions for a VfsPanel that browses a virtual file system: editing connections,
 * connecting and disconnecting, navigating, listing folders, and creating, deleting and renaming
 * entries. Swing events arrive through actionPerformed, itemStateChanged, valueChanged and
 * popupMenuWillBecomeVisible. actionPerformed defers its dispatch to the event dispatch thread,
 * while the navigation and file operations move to a new thread when they are called on it.
 * listDirectory is the common end point: changes in the navigation or type box, rescans and
 * successful create, delete or rename operations all list the folder selected in the navigation
 * box again, and each listing of a directory ends by calling updateButtonStates. Shared state is
 * the panel's widgets and rows plus the currentDirectory and listingWorker fields.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.VFSConnectionDialog;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.vfs.VFSSessionTab;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileInfoCache;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.vfslib.net.ClientPool;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileObject;

/**
 * Action listeners for a {@link VfsPanel}.
 *
 */
public class FileBrowserActions implements ActionListener, ItemListener, ListSelectionListener, PopupMenuListener {

  /** The panel where these actions are applied to.*/
  protected VfsPanel                    browser        = null;
  /** The folder that is currently loaded. */
  protected FileObject                  currentDirectory = null;
  /** A background worker that is used for background listing. */
  protected BackgroundWorker            listingWorker  = null;

  /**
   * Retained for {@link Beans}.
   */
  @Translations(entries={
    @TranslationEntry(key="ASK_ENTER_DIR", value="Please enter directory name"),
    @TranslationEntry(key="UNALLOWED_CHARS", value="<html><i>The following characters are often not allowed:&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
    @TranslationEntry(key="ASK_DELETE_ENTRY", value="<html>Shall the entry and its contents be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%entry%<br>"),
    @TranslationEntry(key="BUTTON_DELETE", value="Delete"),
    @TranslationEntry(key="BUTTON_DELETE_ALL", value="Delete All"),
    @TranslationEntry(key="BUTTON_KEEP", value="Keep"),
    @TranslationEntry(key="ERROR_DELETE_ENTRY", value="<html>The following entry could not be deleted:<br>&nbsp;<br>%entry%</html>"),
    @TranslationEntry(key="ASK_ENTER_ENTRY", value="Please enter new name"),
    @TranslationEntry(key="ERROR_RENAME_ENTRY", value="<html>The following entry could not be renamed:<br>&nbsp;<br>%entry%<br>New name: <i>%newentry%</i></html>"),
    @TranslationEntry(key="ITEM_CREATE_DIR", value="Create Directory..."),
    @TranslationEntry(key="ITEM_DELETE", value="Delete..."),
    @TranslationEntry(key="ITEM_RENAME", value="Rename..."),
    @TranslationEntry(key="ITEM_RESCAN", value="Rescan Directory"),
    @TranslationEntry(key="DIR_ERROR", value="<html>The following directory could not be created:<br>&nbsp;<br>%dir%</html>"),
    @TranslationEntry(key="RENAME_SUCCESS", value="Successfully renamed entry"),
    @TranslationEntry(key="CREATE_SUCCESS", value="Successfully created directory"),
    @TranslationEntry(key="ENTRY_DELETED_SINGLE", value="Successfully deleted %count% entry"),
    @TranslationEntry(key="ENTRY_DELETED_MULTI", value="Successfully deleted %count% entries"),
    @TranslationEntry(key="FAILED", value="failed"),
    @TranslationEntry(key="MSG_READING", value="Reading %dir%..."),
    @TranslationEntry(key="MSG_READ_ERROR", value="Error reading %dir%")})
  public FileBrowserActions() throws InstantiationException {
    // Outside design time this constructor refuses to build an instance, so runtime instances come
    // only through the constructor that takes a panel. The annotation lists the translation keys
    // and default texts that the text lookups in this class read.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Standard constructor.
   * 
   * @param someBrowser The {@link VfsPanel} this instance belongs to.
   */
  public FileBrowserActions(final VfsPanel someBrowser) {
    // Every handler reads and writes the panel's widgets through this reference, and it is not
    // checked for null.
    browser = someBrowser;
  }

  /**
   * Updates the enabled state of all buttons and action items dependent on
   * current selection and file browser state.<br>
   * Note that this method is run asynchronously if invoked from the event
   * dispatch thread. Therefore you cannot rely on its effects to be effective
   * after this method has returned.
   */
  protected void updateButtonStates() {
    // The update is skipped while the navigation box is disabled or the panel is inactive.
    // listDirectory calls this method again at the end of each directory listing, after it has
    // restored the widgets.
    if (!browser.naviComboBox.isEnabled() || !browser.active) {
      return;
    }
    // The selection is captured on the calling thread before the work may move to another thread,
    // so the checks below see the selection as it was when the update was requested.
    final FileObject[] objects = browser.getSelectedEntries();
    
    final Runnable runnable = () -> {
      // deleting needs a selection of writable entries
      boolean canDelete = objects.length != 0;
      // renaming needs the rename capability for the selection
      boolean canRename = objects.length != 0;
      
      // A single unwritable entry, or the navigation-up row, disables deleting for the whole
      // selection, and the rename capability is checked the same way. Example: a writable file
      // selected together with the up row leaves both flags false.
      for (FileObject obj : objects) {
        if (!VFSUtils.canWrite(obj, false) || obj.equals(VFSSessionTab.NAVIGATION_UP)) {
          canDelete = false;
        }
        if (!VFSUtils.hasCapability(obj, Capability.RENAME, false) || obj.equals(VFSSessionTab.NAVIGATION_UP)) {
          canRename = false;
        }
      }
      // The current folder, not the selection, decides whether Up and New are enabled.
      final FileObject folder = browser.getCurrentFolder();

      // going up needs a parent folder
      browser.buttonUp_I18N.setEnabled(folder != null && VFSUtils.getParent(folder) != null);

      // enable Home button always
      browser.buttonHome_I18N.setEnabled(true);
      
      browser.buttonNew_I18N.setEnabled(folder != null && VFSUtils.canWrite(folder, false));
      browser.buttonDelete_I18N.setEnabled(canDelete);
      // Rename also needs write access and exactly one entry. With two renameable, writable files
      // selected, Delete is enabled but Rename stays disabled.
      browser.buttonRename_I18N.setEnabled(canRename && canDelete && objects.length == 1);
    };
    
    // The capability and write checks go through the file system, so on the event dispatch thread
    // they run in a new thread. From any other thread they run inline, and the buttons are then
    // set from that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS Button Updater").start();
    } else {
      runnable.run();
    }
  }
  
  /**
   * Lists the files and directories belonging to the current directory.
   *
   * @param background Whether the listing should be run by a background worker.
   * <tt>false</tt> lists synchronously in the calling thread.
   */
  protected void listDirectory(final boolean background) {
    // The directory to list comes from the navigation box, not from currentDirectory. It is stored
    // in currentDirectory before anything else, so the field names the new target even if the
    // listing fails.
    DisplayItem item = (DisplayItem)browser.naviComboBox.getSelectedItem();
    final FileObject someDirectory = item != null ? (FileObject)item.userObject : null;
    currentDirectory = someDirectory;
    // Without a selected directory the table is emptied but keeps its column count, and the change
    // is moved to the event dispatch thread if needed. No buttons are recomputed on this path.
    if (someDirectory == null) {
      Runnable runnable = () -> {
        // no file -> clear everything
        browser.fileTable.clearSelection();
        browser.rows = new Object[0][browser.columnNames.length];
        ((AbstractTableModel)browser.fileTable.getModel()).fireTableDataChanged();
        browser.fileTable.invalidate();
        browser.fileTable.repaint();
      };
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(runnable);
      } else {
        runnable.run();
      }
        
        return;
    }
    
    CommonsCore.logWithPrefix(Level.CONFIG, "Listing directory " + VFSUtils.getDisplayURIObfuscated(someDirectory, null) + " (" + FileBrowserActions.class.getSimpleName() + ")");
    
    // The enabled states of the connection widgets are saved before asyncOutside disables the
    // whole panel. asyncInside can then restore each state as it was instead of enabling all of
    // them.
    final boolean editEnabled = browser.buttonEdit_I18N.isEnabled();
    final boolean connectEnabled = browser.buttonConnect_I18N.isEnabled();
    final boolean disconnectEnabled = browser.buttonDisconnect_I18N.isEnabled();
    final boolean userEnabled = browser.textFieldUser_I18N.isEnabled();
    final boolean passwordEnabled = browser.textFieldPassword_I18N.isEnabled();

    // The vector hands the finished rows from the listing task to asyncInside. It holds exactly
    // one Object[][] after a successful listing and is empty after a failure.
    final Vector vector = new Vector(0);
    // Progress feedback through the memory monitor is used only for background listings on a panel
    // with a status reporter. A synchronous listing shows no progress.
    final MemoryMonitorPanel monitor = browser.statusReporter != null && background ? browser.statusReporter.getMemoryMonitor() : null;
    
    // asynchronous operation to be run in Swing EDT
    Runnable asyncOutside = () -> {
      try {
        // Disabling recursively and then re-enabling only the panel itself greys out every child
        // widget while the panel stays enabled as a container.
        GuiUtils.setEnabledRecursive(browser, false);
        browser.setEnabled(true);
        browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (monitor != null) {
          monitor.resetCancel();
          monitor.getMemoryBar().setIndeterminate(true);
          final String message = CommonsCore.getDefaultTextWithArgs(FileBrowserActions.class, "MSG_READING", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(someDirectory, browser.getSelectedConnection())});
          browser.statusReporter.showMessage(message);
        }
      } catch (Exception e) {
        CommonsCore.logException(e);
      }
    };
    // background task
    Runnable runnable = () -> {
      try {
        // The listing task does the file system work. In background mode it runs under the
        // BackgroundWorker; in synchronous mode it runs in the caller's thread.
        browser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FileObject parent = VFSUtils.getParent(someDirectory);
        
        FileObject[] files;
        FileNameFilter filter = browser.getSelectedEntryType();
        // With a type filter, folders always stay and files must match the filter; without one,
        // all children are listed. Either result is sorted before any rows are built.
        if (filter != null) {
          files = filterChildren(someDirectory, filter);
        } else {
          files = VFSUtils.getChildren(someDirectory);
        }
        files = FileUtils.sortFileObjects(files, false);
        
        Object thread = null;
        // When the URLLocalData event value is true, the file info cache is forcibly released
        // before the rows are built.
        if ((boolean)CommonsCore.getEventValue("URLLocalData", false)) {
          FileInfoCache.getInstance().releaseForced();
        }
        // A parent folder adds one leading row for going up. Example: a folder with a parent and 3
        // children gives 4 rows, with the up row at index 0 and the children at 1 to 3. A root
        // folder with 3 children gives 3 rows.
        final int offset = parent == null ? 0 : 1;
        final Object[][] rows = new Object[files.length + offset][browser.columnNames.length];

        // The up row shows the shared NAVIGATION_UP marker as its item, but its rights, length and
        // date come from the actual parent folder.
        if (parent != null) {
          Date lastMod = null;
          try { lastMod = new Date(VFSUtils.lastModified(parent)); } catch (Exception ignore) {}
          String dir = "";
          long length = VFSUtils.getLength(parent, 0);
          rows[0][0] = DisplayItem.fromFileObjectWithConnection(VFSSessionTab.NAVIGATION_UP, browser.getSelectedConnection());
          rows[0][1] = VFSUtils.getDRWX(parent);
          rows[0][2] = length;
          rows[0][3] = dir;
          rows[0][4] = lastMod;
        }
        // Columns per row: 0 the display item, 1 the rights from getDRWX, 2 the length, 3 an empty
        // string and 4 the modification date. The date is left null when reading it throws.
        for (int index = 0; index < files.length; index++) {
          Date lastMod = null;
          try { lastMod = new Date(VFSUtils.lastModified(files[index])); } catch (Exception ignore) {}
          String dir = "";
          long length = VFSUtils.getLength(files[index], 0);
          rows[index + offset][0] = DisplayItem.fromFileObjectWithConnection(files[index], browser.getSelectedConnection());
          rows[index + offset][1] = VFSUtils.getDRWX(files[index]);
          rows[index + offset][2] = length;
          rows[index + offset][3] = dir;
          rows[index + offset][4] = lastMod;
        }
        vector.addElement(rows);
      } catch (Exception ex) {
        CommonsCore.logException(ex);
        vector.removeAllElements();
      }
    };
    // asynchronous operation to be run in Swing EDT
    Runnable asyncInside = () -> {
      try {
        // On failure the error message goes to the status reporter, if there is one. An empty
        // table with the right column count is then used, so the table is cleared rather than left
        // showing the previous folder.
        if (vector.isEmpty()) {
          String message = CommonsCore.getDefaultTextWithArgs(FileSystemController2.class, "MSG_READ_ERROR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(someDirectory, browser.getSelectedConnection())});
          if (browser.statusReporter != null) {
            browser.statusReporter.showMessage(message);
          }
          vector.addElement(new Object[0][browser.columnNames.length]);
        }
        // no selection
        browser.fileTable.clearSelection();
        
        // The table model reads the panel's rows array. The selection is cleared before the array
        // is swapped so that old selected indexes do not refer to the new rows.
        browser.rows = (Object[][])vector.elementAt(0);
        // notify model about new data
        ((AbstractTableModel)browser.fileTable.getModel()).fireTableDataChanged();
        // refresh
        browser.fileTable.invalidate();
        browser.fileTable.repaint();
      } catch (Exception ex) {
        CommonsCore.logException(ex);
      } finally {
        // The finally block runs even after a failure. It reactivates the panel, restores the
        // saved widget states, resets the monitor and cursor, recomputes the buttons, and clears
        // listingWorker and the vector for the next call.
        browser.activate();
        browser.buttonEdit_I18N.setEnabled(editEnabled);
        browser.buttonConnect_I18N.setEnabled(connectEnabled);
        browser.buttonDisconnect_I18N.setEnabled(disconnectEnabled);
        browser.textFieldUser_I18N.setEnabled(userEnabled);
        browser.textFieldPassword_I18N.setEnabled(passwordEnabled);
        if (monitor != null) {
          monitor.getMemoryBar().setIndeterminate(false);
          monitor.endCancel();
          browser.statusReporter.showMessage((String)null);
        }
        browser.setCursor(Cursor.getDefaultCursor());
        // The saved states above cover only the connection widgets. The file buttons are
        // recomputed here from the new folder and selection.
        updateButtonStates();
        listingWorker = null;
        vector.removeAllElements();
      }
    };
    
    // assembles a listing of some directory
    if (background) {
      // In background mode the BackgroundWorker receives asyncOutside, the listing task and
      // asyncInside. The worker is kept in listingWorker until asyncInside clears it.
      listingWorker = BackgroundWorker.createWorker(1, asyncOutside, 500, runnable, asyncInside);
      listingWorker.start();
    } else {
      // Synchronous mode keeps the order asyncOutside, listing, asyncInside. On the event dispatch
      // thread all three run inline. On any other thread the two UI steps are queued on the event
      // dispatch thread in that order, while the listing runs in the calling thread.
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(asyncOutside);
      } else {
        asyncOutside.run();
      }
      runnable.run();
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(asyncInside);
      } else {
        asyncInside.run();
      }
    }
  }
  
  /**
   * Lists the children of a directory, keeping all folders but only the files
   * that match the filter.
   * 
   * @param parent The directory to list.
   * @param someFilter The filter for files.
   * 
   * @return The folders and matching files. May be an empty array, but never <tt>null</tt>.
   */
  private static FileObject[] filterChildren(final FileObject parent, final FileNameFilter someFilter) {
    // A missing listing or any exception gives an empty array instead of null, so callers can read
    // its length directly.
    try {
      FileObject[] allFiles = VFSUtils.getChildren(parent);
      if (allFiles == null) {
        return FileObject.EMPTY_ARRAY;
      } else {
        Vector selection = new Vector(0);
        for (FileObject obj : allFiles) {
          // always add folders, only add files that match the selection filter
          if (!VFSUtils.isFile(obj, false) || someFilter.acceptFileObject(obj)) {
            selection.addElement(obj);
          }
        }
        // The kept entries are copied into an array in listing order.
        int length = selection.size();
        FileObject[] myFiles = new FileObject[length];
        for (int i = 0; i < length; i++) {
          myFiles[i] = (FileObject)selection.elementAt(i);
        }
        selection.removeAllElements();
        return myFiles;
      }
    } catch (Exception ex) {
      return FileObject.EMPTY_ARRAY;
    }
  }
  
  /**
   * Tries to go to the parent folder.
   * 
   * @param extraExecutionTask An extra task to run after navigation has been executed.
   */
  protected void goUp(final Runnable extraExecutionTask) {
    Runnable runnable = () -> {
      // Going up starts from the navigation box's selection, so the target is the parent of the
      // folder shown there.
      DisplayItem item = (DisplayItem)browser.naviComboBox.getSelectedItem();
      FileObject remoteDirectory = item != null ? (FileObject)item.userObject : null;
      try {
        // A folder is loaded only when a parent exists and can be checked. For a root, whose
        // parent is null, and after any exception, nothing is loaded and the extra task is not
        // passed on.
        if (remoteDirectory != null && VFSUtils.exists(remoteDirectory.getParent(), false)) {
          browser.naviComboBox.loadFolder(remoteDirectory.getParent(), extraExecutionTask);
        }
      } catch (Exception e) {
        // do nothing
      }
    };
    // As with the other navigation and file operations, the existence check leaves the event
    // dispatch thread when this method is called on it.
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS Go Up").start();
    } else {
      runnable.run();
    }
  }
  
  @Override
  public void valueChanged(ListSelectionEvent event) {
    if (event.getValueIsAdjusting()) {
      // intermediate selection event -> do not update button
      return;
    }
    // Buttons are recomputed only for final selection changes. updateButtonStates moves its own
    // checks off the event dispatch thread.
    updateButtonStates();
    
    // The path field mirrors the selection. Example: one selected file a.txt gives a.txt, and the
    // up row alone gives an empty field. a.txt together with b.txt gives both names, each in
    // double quotes and separated by a space, with the up row skipped.
    FileObject[] files = browser.getSelectedEntries();
    String path = "";
    try {
      if (files.length == 1) {
        if (!files[0].equals(VFSSessionTab.NAVIGATION_UP)) {
          path = files[0].getName().getBaseName();
        }
      } else {
        DelimitedBuilder delimBuilder = new DelimitedBuilder(" ");
        for (int i = 0; i < files.length; i++) {
          if (!files[i].equals(VFSSessionTab.NAVIGATION_UP)) {
            path = files[i].getName().getBaseName();
            delimBuilder.append("\"" + path + "\"");
          }
        }
        path = delimBuilder.toString();
      }
    } catch (Exception e) {
      CommonsCore.logException(e);
    }
    browser.pathField.setText(path);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // All handling is deferred with invokeLater, so it runs on the event dispatch thread after the
    // current event has been handled, whichever thread fired it.
    SwingUtilities.invokeLater(() -> {
      // Up and Home pass this task to the navigation call, so the buttons are recomputed once the
      // new folder has been loaded.
      Runnable extraSelectionUpdateTask = this::updateButtonStates;
      String command = event.getActionCommand();
      Object source = event.getSource();

      // Commands are matched against the buttons' action commands. The popup menu items copy those
      // commands, so a menu item and its button take the same branch.
      if (command.equals(browser.buttonEdit_I18N.getActionCommand())) {
        VFSSessionWindow frame = DockingUtils.getVFSSessionWindow(browser.dockingManager);
        if (frame != null) {
          VFSConnectionDialog dialog = frame.editConnections(browser.getSelectedConnection(), null, false);
          // Only OK and CONNECT apply the edited connection list, and the first selected
          // connection becomes the current one. CONNECT also clicks the Connect button, and that
          // click comes back through this method.
          if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_OK || dialog.getExitButton() == VFSConnectionDialog.BUTTON_CONNECT) {
            browser.setConnections(dialog.getConnections());
            VFSConnection[] connections = dialog.getSelectedConnections();
            if (connections != null && connections.length >= 1) {
              browser.selectConnection(connections[0]);
            }
            if (dialog.getExitButton() == VFSConnectionDialog.BUTTON_CONNECT) {
              browser.buttonConnect_I18N.doClick();
            }
          }
        }
      } else if (command.equals(browser.buttonConnect_I18N.getActionCommand())) {
        VFSConnection conn = browser.getSelectedConnection();
        String user = browser.textFieldUser_I18N.getText();
        String password = new String(browser.textFieldPassword_I18N.getPassword());
        try {
          // If the typed user or password differs from the stored connection, the shared client
          // pool is forcibly released. The credentials are then set on a clone, so this call does
          // not change the selected connection object.
          boolean changed = !(user.equals(conn.getUser("")) && password.equals(conn.getPassword("")));
          if (changed) {
            ClientPool.getSharedInstance().releaseForced();
          }
          conn = conn.clone();
          conn.setUser(user);
          conn.setPassword(password);
        } catch (Exception ignore) {}
        // An exception in the block above is ignored, and connect receives whatever conn holds at
        // that point: the selected connection, or the clone if cloning succeeded.
        browser.connect(conn);
      } else if (command.equals(browser.buttonDisconnect_I18N.getActionCommand())) {
        // Disconnecting empties the navigation box before the panel is deactivated.
        browser.naviComboBox.clearItems();
        browser.deactivate(false, true);
      } else if (command.equals(browser.buttonUp_I18N.getActionCommand())) {
        goUp(extraSelectionUpdateTask);
      } else if (command.equals(browser.buttonHome_I18N.getActionCommand())) {
        goHome(extraSelectionUpdateTask);
      } else if (command.equals(browser.buttonNew_I18N.getActionCommand())) {
        createFolder();
      } else if (command.equals(browser.buttonDelete_I18N.getActionCommand())) {
        deleteEntries();
      } else if (command.equals(browser.buttonRename_I18N.getActionCommand())) {
        renameEntry();
      } else if (command.equals("rescan")) {
        // forget the current directory and list it again
        currentDirectory = null;
        // listDirectory sets currentDirectory again from the navigation box, so the same folder is
        // listed anew in the background.
        listDirectory(true);
      } else if (source == browser.connectionComboBox) {
        // connection changes -> change user/password fields
        VFSConnection selected = browser.getSelectedConnection();
        // Selecting another connection copies its stored user and password into the fields, or
        // empties them when nothing is selected. No connect happens here.
        if (selected != null) {
          browser.textFieldUser_I18N.setText(selected.getUser(""));
          browser.textFieldPassword_I18N.setText(selected.getPassword(""));
        } else {
          browser.textFieldUser_I18N.setText("");
          browser.textFieldPassword_I18N.setText("");
        }
      }
      // could have changed selection -> update buttons
      updateButtonStates();
    });
  }


  @Override
  public void itemStateChanged(ItemEvent event) {
    // A combo box selection change fires DESELECTED for the old item and SELECTED for the new one.
    // Ignoring DESELECTED lists the directory once per change.
    if (event.getStateChange() == ItemEvent.DESELECTED) {
      return;
    }
    Object source = event.getSource();
    // A new folder in the navigation box and a new entry type both start a background listing. An
    // index of -1 means there is no selection and is ignored.
    if (source == browser.naviComboBox && browser.naviComboBox.getSelectedIndex() != -1) {
      listDirectory(true);
    } else if (source == browser.typeComboBox && browser.typeComboBox.getSelectedIndex() != -1) {
      listDirectory(true);
    }
  }

  /**
   * Tries to go to the home folder.
   * 
   * @param extraExecutionTask An extra task to run after navigation has been executed.
   */
  protected void goHome(final Runnable extraExecutionTask) {
    Runnable runnable = () -> {
      try {
        // Home is the URI of the selected connection, resolved through that connection's file
        // system manager. With no selected connection the resulting exception is logged and
        // nothing is loaded.
        VFSConnection current = browser.getSelectedConnection();
        String home = current.getURI();
        FileObject remoteFolder = current.getFileSystemManager().resolveFile(home, browser.getSelectedConnection());
        // Unlike goUp, this loads the folder through the panel rather than through the navigation
        // box.
        browser.loadFolder(remoteFolder, extraExecutionTask);
      } catch (Exception ex) {
        CommonsCore.logException(ex);
      }
    };
    
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS Go Home").start();
    } else {
      runnable.run();
    }
  }

  /**
   * Shows a dialog that lets the user enter a folder name and creates the
   * folder in the current folder, offering a retry if that fails.
   * The directory is listed again after the folder has been created.
   */
  protected void createFolder() {
    Runnable runnable = () -> {
      // The current folder must be an existing directory. Otherwise no dialog is shown.
      FileObject folder = browser.getCurrentFolder();
      if (!VFSUtils.isDirectory(folder, false) || !VFSUtils.exists(folder, false)) {
        // invalid!
        return;
      }
      String question = CommonsCore.getText(FileBrowserActions.class, "ASK_ENTER_DIR");
      String hint = CommonsCore.getText(FileBrowserActions.class, "UNALLOWED_CHARS");
      InputDialog inputDialog = InputDialog.createDefaultDialog(browser, browser.buttonNew_I18N.getIcon(), question, hint);
      inputDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
      inputDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      CommonsCore.getInstance().applyMenuItemsToDialog(inputDialog);
      final String string = "Commons_FileSystemFolder";
      // publishEvent receives the dialog under a key before the dialog executes, and notifyEvent
      // gets the same key afterwards. Every dialog in this class is wrapped in this pairing.
      CommonsCore.publishEvent(string, inputDialog);
      int okOptionExiter = inputDialog.execute();
      CommonsCore.notifyEvent(string);
      // Any result other than OK cancels without touching the file system.
      if (okOptionExiter != InputDialog.BUTTON_OK) {
        return;
      }
      boolean shouldRetry;
      boolean exists = false;
      // Each pass reuses the name that was entered once. The input dialog is not shown again on a
      // retry.
      do {
        try {
          VFSConnection connection = browser.getSelectedConnection();
          // The new URI is the current folder's string form, a slash and the raw input. Example: a
          // folder ending in /data and the input logs give a URI ending in /data/logs.
          String selectedURI = folder.toString() + "/" + inputDialog.getInput();
          FileObject newFolder = connection.getFileSystemManager().resolveFile(selectedURI, browser.getSelectedConnection());
          try {
            // Errors from createFolder are ignored, and success is judged only by whether the
            // target exists afterwards. A name that already exists therefore also counts as
            // success.
            newFolder.createFolder();
          } catch (Exception ignored) {}
          if (!VFSUtils.exists(newFolder, false)) {
            ChoiceDialog dialog = ChoiceDialog.createErrorDialog(browser);
            dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileBrowserActions.class, "DIR_ERROR", new String[]{"(%dir%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(newFolder, browser.getSelectedConnection())}));
            dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
            CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
            dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
            dialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
            dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
            dialog.setDefaultButton(0);
            final String string2 = "Commons_FileSystemFolderCreateRetry";
            CommonsCore.publishEvent(string2, dialog);
            int action = dialog.execute();
            CommonsCore.notifyEvent(string2);
            // The error dialog has Retry at index 0 and Cancel at index 1. A result of 1 or -1
            // ends the loop, and any other result retries.
            if (action != 1 && action != -1) {
              shouldRetry = true;
            } else {
              shouldRetry = false;
            }
          } else {
            shouldRetry = false;
            exists = true;
          }
        } catch (Exception e) {
          // An exception, for instance from resolving the URI, ends the loop without a message.
          shouldRetry = false;
        }
      } while (shouldRetry);
      // Only an existing target triggers a background listing and a success message in the status
      // reporter.
      if (exists) {
        listDirectory(true);
        // report success through the status reporter
        if (browser.getStatusReporter() != null) {
          browser.getStatusReporter().showMessage(CommonsCore.getText(FileBrowserActions.class, "CREATE_SUCCESS"), 5000);
        }
      }
    };
    
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS Folder Creator").start();
    } else {
      runnable.run();
    }
  }
  
  /**
   * Asks for confirmation and deletes the selected entries, offering a retry
   * for each entry that could not be deleted.
   * The directory is listed again if any entry has been deleted.
   */
  protected void deleteEntries() {
    Runnable runnable = () -> {
      // Entries are handled in selection order. deleteAll suppresses further confirmations, and
      // retrying suppresses the confirmation for an entry that is being tried again.
      FileObject[] entries = browser.getSelectedEntries();
      boolean deleteAll = false;
      boolean retrying = false;
      int successCount = 0;

      for (int i = 0; i < entries.length; i++) {
        try {
          // ask unless all entries are to be deleted or a failed deletion is retried
          if (!deleteAll && !retrying) {
            // Confirmation buttons by index: 0 Delete, 1 Delete All, 2 Keep, 3 Cancel. Keep is the
            // default, and Delete All is disabled for the last entry because no later entries
            // remain.
            ChoiceDialog dialog = ChoiceDialog.createWarningDialog(browser);
            dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
            dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileBrowserActions.class, "ASK_DELETE_ENTRY", new String[]{"(%entry%)"}, new String[]{VFSUtils.getDisplayURIUsernameOnly(entries[i], browser.getSelectedConnection())}));
            dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
            CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
            dialog.setSize(new Dimension(440, 220));
            dialog.addButton(CommonsCore.getText(FileBrowserActions.class, "BUTTON_DELETE")).setName("BUTTON_DELETE");
            JButton allButton = dialog.addButton(CommonsCore.getText(FileBrowserActions.class, "BUTTON_DELETE_ALL"));
            allButton.setName("BUTTON_DELETE_ALL");
            allButton.setEnabled(i + 1 < entries.length);
            dialog.addButton(CommonsCore.getText(FileBrowserActions.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
            dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
            dialog.setDefaultButton(2);
            final String string = "Commons_FileSystemDialogFileDelete";
            CommonsCore.publishEvent(string, dialog);

            int action = dialog.execute();

            CommonsCore.notifyEvent(string);
            // Result 1 deletes this and every later entry without asking, 2 skips this entry, and
            // 3 or -1 stop the whole run. Result 0 deletes just this entry and asks again for the
            // next one.
            if (action == 1) {
              deleteAll = true;
            } else {
              if (action == 2) {
                // keep this entry
                continue;
              }
              if (action == 3 || action == -1) {
                break;
              }
            }
          }
          // The retry flag is cleared before deleting, so a second failure of the same entry is
          // handled by the error dialog again without a new confirmation.
          retrying = false;
          try {
            // Folders are removed with deleteAll, which covers their contents. Errors are ignored,
            // and the outcome is judged by whether the entry still exists.
            if (entries[i].isFolder()) {
              entries[i].deleteAll();
            } else {
              entries[i].delete();
            }
          } catch (Exception ignored) {}
          
          if (VFSUtils.exists(entries[i], false)) {
            // Error buttons by index: 0 Retry, 1 Continue, 2 Cancel. Continue is disabled for the
            // last entry.
            ChoiceDialog dialog = ChoiceDialog.createErrorDialog(browser);
            dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
            dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileBrowserActions.class, "ERROR_DELETE_ENTRY", new String[]{"(%entry%)"}, new String[]{VFSUtils.getDisplayURIUsernameOnly(entries[i], browser.getSelectedConnection())}));
            dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
            CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
            dialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
            JButton continueButton = dialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
            continueButton.setName("BUTTON_CONTINUE");
            continueButton.setEnabled(i + 1 < entries.length);
            dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
            dialog.setDefaultButton(0);
            final String string = "Commons_FileSystemDialogDeleteRetry";
            CommonsCore.publishEvent(string, dialog);
            
            int retry = dialog.execute();

            CommonsCore.notifyEvent(string);
            
            // Example: a failure at i = 2 followed by Retry sets i to 1, the loop raises it back
            // to 2, and with retrying set the confirmation is skipped. Continue (1) moves to the
            // next entry, and 2 or -1 stop the run.
            if (retry == 0) {
              // handle the same entry again
              i--;
              retrying = true;
            } else if (retry == 2 || retry == -1) {
              break;
            }
          } else {
            successCount++;
          }
        } catch (Exception ignored) {}
      }
      // Nothing is listed again or reported when no entry was deleted.
      if (successCount > 0) {
        listDirectory(true);
        // report the result through the status reporter
        if (browser.getStatusReporter() != null) {
          String message;
          if (successCount == 1) {
            message = CommonsCore.getText(FileBrowserActions.class, "ENTRY_DELETED_SINGLE");
          } else {
            message = CommonsCore.getText(FileBrowserActions.class, "ENTRY_DELETED_MULTI");
          }
          // The %count% placeholder is replaced with the number of deleted entries. Example: with
          // 5 selected and 3 deleted, the plural text with 3 is shown and ", 2 failed" is
          // appended. That difference also counts entries that were kept or not reached after
          // Cancel.
          message = message.replaceAll("(%count%)", String.valueOf(successCount));
          if (successCount < entries.length) {
            // not all succeeded -> add message
            message += ", " + (entries.length - successCount) + " " + CommonsCore.getText(FileBrowserActions.class, "FAILED");
          }
          browser.getStatusReporter().showMessage(message, 5000);
        }
      }
    };
    
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS File Deleter").start();
    } else {
      runnable.run();
    }
  }

  /**
   * Shows a dialog that lets the user enter a new name for the selected entry
   * and renames the entry, offering a retry if that fails.
   * The directory is listed again after the entry has been renamed.
   */
  protected void renameEntry() {
    Runnable runnable = () -> {
      FileObject[] entries = browser.getSelectedEntries();
      // Renaming works only on a single selected entry; otherwise nothing happens.
      if (entries == null || entries.length != 1) {
        return;
      }
      String question = CommonsCore.getText(FileBrowserActions.class, "ASK_ENTER_ENTRY");
      String hint = CommonsCore.getText(FileBrowserActions.class, "UNALLOWED_CHARS");

      InputDialog inputDialog = InputDialog.createDefaultDialog(browser, browser.buttonRename_I18N.getIcon(), question, hint);
      inputDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
      inputDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      CommonsCore.getInstance().applyMenuItemsToDialog(inputDialog);
      // The input is prefilled with the entry's current base name.
      inputDialog.setInputText(entries[0].getName().getBaseName(), true);
      final String string = "Commons_FileSystemRename";
      CommonsCore.publishEvent(string, inputDialog);
      int okOptionExiter = inputDialog.execute();
      CommonsCore.notifyEvent(string);

      if (okOptionExiter != InputDialog.BUTTON_OK) {
        return;
      }
      boolean shouldRetry = false;
      boolean exists = false;
      do {
        try {
          VFSConnection connection = browser.getSelectedConnection();
          // The target lies in the entry's parent folder: the parent URI, a slash and the entered
          // name. Example: an entry /data/a.txt renamed to b.txt targets /data/b.txt.
          String selectedURI = entries[0].getParent().toString() + "/" + inputDialog.getInput();
          FileObject newFile = connection.getFileSystemManager().resolveFile(selectedURI, browser.getSelectedConnection());
          try {
            // Errors from moveTo are ignored, and success means the target exists afterwards.
            // Entering the unchanged name therefore also counts as success.
            entries[0].moveTo(newFile);
          } catch (Exception ignore) {}
          if (!VFSUtils.exists(newFile, false)) {
            ChoiceDialog dialog = ChoiceDialog.createErrorDialog(browser);
            dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
            dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileBrowserActions.class, "ERROR_RENAME_ENTRY", new String[]{"(%entry%)", "(%newentry%)"}, new String[]{VFSUtils.getDisplayURIObfuscated(entries[0], browser.getSelectedConnection()), inputDialog.getInput()}));
            dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
            CommonsCore.getInstance().applyMenuItemsToDialog(dialog);
            dialog.setSize(new Dimension(400, 220));
            dialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
            dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
            dialog.setDefaultButton(0);
            final String string2 = "Commons_FileSystemDialogRenameRetry";
            CommonsCore.publishEvent(string2, dialog);
            int action = dialog.execute();
            CommonsCore.notifyEvent(string2);
            // As in createFolder, Retry is index 0 and Cancel index 1. A result of 1 or -1 ends
            // the loop, and anything else retries with the same input.
            if (action != 1 && action != -1) {
              shouldRetry = true;
            } else {
              shouldRetry = false;
            }
          } else {
            shouldRetry = false;
            exists = true;
          }
        } catch (Exception e) {
          CommonsCore.logException(e);
          // As in createFolder, an exception here ends the retry loop.
          shouldRetry = false;
        }
      } while (shouldRetry);
      if (exists) {
        // A successful rename lists the folder again in the background before the success message
        // is shown.
        listDirectory(true);
        // report success through the status reporter
        if (browser.getStatusReporter() != null) {
          browser.getStatusReporter().showMessage(CommonsCore.getText(FileBrowserActions.class, "RENAME_SUCCESS"), 5000);
        }
      }
    };
    
    if (SwingUtilities.isEventDispatchThread()) {
      new Thread(runnable, "[commons] VFS Entry Renamer").start();
    } else {
      runnable.run();
    }
  }
  
  /**
   * The menu is rebuilt each time it opens, so closing or cancelling it needs no cleanup.
   */
  @Override
  public void popupMenuCanceled(PopupMenuEvent event) {
  }
  
  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
  }
  
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    // The menu is emptied first so that items from the previous opening do not accumulate. With no
    // selection or several selected entries it stays empty.
    browser.popupMenu.removeAll();
    FileObject[] entries = browser.getSelectedEntries();
    if (entries == null || entries.length != 1) {
      return;
    }
    // Each item copies the enabled state and action command of its button and reports to this
    // listener. Choosing it takes the same path in actionPerformed as clicking the button.
    JMenuItem createItem = new JMenuItem(CommonsCore.getText(FileBrowserActions.class, "ITEM_CREATE_DIR"));
    createItem.setEnabled(browser.buttonNew_I18N.isEnabled());
    createItem.setActionCommand(browser.buttonNew_I18N.getActionCommand());
    createItem.addActionListener(this);
    browser.popupMenu.add(createItem);
    JMenuItem deleteItem = new JMenuItem(CommonsCore.getText(FileBrowserActions.class, "ITEM_DELETE"));
    deleteItem.setEnabled(browser.buttonDelete_I18N.isEnabled());
    deleteItem.setActionCommand(browser.buttonDelete_I18N.getActionCommand());
    deleteItem.addActionListener(this);
    browser.popupMenu.add(deleteItem);
    JMenuItem renameItem = new JMenuItem(CommonsCore.getText(FileBrowserActions.class, "ITEM_RENAME"));
    renameItem.setEnabled(browser.buttonRename_I18N.isEnabled());
    renameItem.setActionCommand(browser.buttonRename_I18N.getActionCommand());
    renameItem.addActionListener(this);
    browser.popupMenu.add(renameItem);
    
    browser.popupMenu.addSeparator();
    
    // Rescan is always enabled and uses the fixed rescan command that actionPerformed handles.
    JMenuItem rescanItem = new JMenuItem(CommonsCore.getText(FileBrowserActions.class, "ITEM_RESCAN"));
    rescanItem.setEnabled(true);
    rescanItem.setActionCommand("rescan");
    rescanItem.addActionListener(this);
    browser.popupMenu.add(rescanItem);

  }

}
