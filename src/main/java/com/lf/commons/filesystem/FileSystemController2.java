/*
 * Drives a file-browser panel. It reacts to button, popup-menu, combo-box and table-selection
 * events, lists the folder chosen in the navigation box into the panel's row array, and creates,
 * deletes and renames entries through dialogs that offer retry. A disk change that succeeds ends
 * with listDirectory(true), which runs the listing on a BackgroundWorker and then re-enables the
 * panel and calls updateButtonStates. The enabled states set there are copied into the popup-menu
 * items, so the menu mirrors the toolbar. Button and menu clicks are queued to the Swing event
 * thread before they act.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.Utils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;

/**
 * Handles the actions, selection and popup menu events of a {@link FileSystemPanel}:
 * lists directories and creates, deletes and renames entries.
 */
public class FileSystemController2
implements ActionListener, ItemListener, ListSelectionListener, PopupMenuListener
{


  /**
   * The panel whose widgets, selection, rows and column names every method reads and writes; it
   * stays null only after the design-time constructor.
   */
  protected FileSystemPanel window = null;

  /**
   * Holds the running worker of an entertainment listing; finalRun sets it back to null when the
   * listing ends.
   */
  protected BackgroundWorker worker = null;
  /**
   * Folder of the latest listing, read from the navigation box when listDirectory starts; the
   * rescan command clears it before listing again.
   */
  protected File currentDirectory = null;

  /**
   * Default texts looked up by key through CommonsCore.getText and getDefaultTextWithArgs; the
   * %entry%, %newentry% and %dir% markers are replaced with the affected names or paths before
   * display.
   */
  @Translations(entries={
      @TranslationEntry(key="COMPUTER_NODE", value="Computer Node"),
      @TranslationEntry(key="DRIVE", value="Drive"),
      @TranslationEntry(key="FILE_SYSTEM", value="File System"),
      @TranslationEntry(key="FILE_SYSTEM_ROOT", value="File System Root"),
      @TranslationEntry(key="FLOPPY_DRIVE", value="Floppy Drive"),
      @TranslationEntry(key="HIDDEN_FILE", value="Hidden File"),
      @TranslationEntry(key="FILE", value="File"),
      @TranslationEntry(key="DIRECTORY", value="Directory"),
      @TranslationEntry(key="ASK_ENTER_DIR", value="Please enter directory name"),
      @TranslationEntry(key="UNALLOWED_CHARS", value="<html><i>The following characters are often not allowed:&nbsp;&nbsp;&nbsp;\\ / : * ? \" &lt; &gt; |</i></html>"),
      @TranslationEntry(key="ASK_DELETE_ENTRY", value="<html>Shall the entry and its contents be deleted?<br>You will not be able to restore it, "
          + "the data will be lost!<br>&nbsp;<br>%entry%<br>"),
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
      @TranslationEntry(key="MSG_READING", value="Reading %dir%..."),
      @TranslationEntry(key="MSG_READ_ERROR", value="Error reading %dir%"),
  })
  public FileSystemController2()
  throws InstantiationException
  {
    super();

    // Outside a design-time tool (Beans.isDesignTime) this constructor always throws, so at run
    // time a controller needs a panel.
    if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  }


  public FileSystemController2(FileSystemPanel window)
  {
    this.window = window;
  }


  /**
   * Derives each toolbar button's enabled state from the current folder and the selected table
   * rows. Delete needs at least one selected entry, and every selected entry must be writable and
   * must not be a computer node, drive, floppy drive, file-system root, symbolic link or the
   * navigate-up marker. Rename also needs exactly one selected entry.
   */
  protected void updateButtonStates()
  {
    FileSystemView fileSystemView = FileSystemView.getFileSystemView();
    File[] files = window.getSelectedFiles2();
    File file = window.getCurrentFolder();

    // Starts false for an empty selection, so Delete and Rename stay disabled with nothing
    // selected; the loop stops at the first entry that forbids deletion.
    boolean deleteOk = files.length != 0;
    File fx;
    for (int i = 0, m = files.length; i < m; i++)
    {
      fx = files[i];

      if (!fx.canWrite()
          || fileSystemView.isComputerNode(fx)
          || fileSystemView.isDrive(fx)
          || fileSystemView.isFloppyDrive(fx)
          || fileSystemView.isFileSystemRoot(fx)
          || FileUtils.isSymbolicLink(fx)
          || fx.equals(FileSystemWindow.NAVIGATION_UP)
          )
      {
        deleteOk = false;

        break;
      }
    }

    // Up is disabled at a root folder or when no folder is selected, and New needs a writable
    // current folder; Home is enabled in every case.
    window.buttonUp_I18N.setEnabled(file != null && !fileSystemView.isRoot(file));
    window.buttonHome_I18N.setEnabled(true);
    window.buttonNew_I18N.setEnabled(file != null && file.canWrite());
    window.buttonDelete_I18N.setEnabled(deleteOk);
    window.buttonRename_I18N.setEnabled(deleteOk && files.length == 1);
  }


  /**
   * Reads the folder selected in the navigation box and rebuilds window.rows with one row per
   * entry. The work has three steps: runRun disables the panel and shows the wait cursor and a
   * progress message, workRun reads the folder into a row array, and finalRun hands that array to
   * the table model and re-enables the panel. With entertainment true the steps go to a
   * BackgroundWorker and the started worker is returned. Otherwise they run from the calling
   * thread, the GUI steps are moved to the event thread when needed, and null is returned.
   */
  protected BackgroundWorker listDirectory(boolean entertainment)
  {
    CommonsCore.logWithPrefix(Level.CONFIG, Utils.getCallingMethod(false)
        + ": entertainment=" + entertainment);
    File file = ((DisplayItem)window.navigationBox.getSelectedItem())
        == null
            ? null
            : (File) ((DisplayItem)window.navigationBox.getSelectedItem()).userObject;
    CommonsCore.logWithPrefix(Level.CONFIG,
        "Listing directory "+FileUtils.getDisplayPath(String.valueOf(file))+" ("+FileSystemController2.class.getSimpleName()+")");
    currentDirectory = file;
    // Carries the result from workRun to finalRun: one row array on success and no element after a
    // failure, so finalRun can tell the two apart.
    Vector vector = new Vector(0);
    // Progress is shown only for entertainment listings, and only when the panel has a progress
    // holder.
    MemoryMonitorPanel monitor = window.progressHolder == null || !entertainment
        ? null
        : window.progressHolder.getMemoryMonitor();

    Runnable runRun = () -> {
      try
      {
        // Disabling every child and then re-enabling the panel itself blocks input to the controls
        // while the panel stays able to show the wait cursor.
        GuiUtils.setEnabledRecursive(window, false);
        window.setEnabled(true);
        window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (monitor != null)
        {
          monitor.resetCancel();
          monitor.getMemoryBar().setIndeterminate(true);
          String message = CommonsCore.getDefaultTextWithArgs(FileSystemController2.class,
              "MSG_READING", new String[] {"(%dir%)"},
              new String[] {FileUtils.getDisplayPath(String.valueOf(file))});
          window.progressHolder.showMessage(message);
        }
      }
      catch (Exception e)
      {
        CommonsCore.logException(e);
      }
    };

    Runnable workRun = () -> {
      String tp;
      File fx;

      try
      {
        if (file != null)
        {
          window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          Object[][] tmp;
          File parent = file.getParentFile();
          File[] files;
          // With a type filter, plain files must pass it while directories are always kept, so the
          // user can still navigate; without a filter every entry is listed.
          FileNameFilter fileNameFilter = window.getSelectedFileType();
          if (fileNameFilter != null)
          {
            files = listFilesFiltered(file, fileNameFilter);
          }
          else {
            files = FileUtils
              .listFilesSafe(file);
          }

          files = FileUtils.filterFiles(files, false);
          // Row 0 is reserved for the navigate-up row whenever the folder has a parent, and
          // entries start after it. Example: three entries under a parent give four rows, with the
          // entries in rows 1 to 3.
          int fileCount = parent == null ? 0 : 1;
          // Cells are filled in the order item, display name, length, type and date, so
          // window.columnNames must hold at least five names.
          tmp = new Object[files.length + fileCount][window.columnNames.length];
          if (parent != null)
          {
            fx = parent;
            Date fileDate = new Date(fx.lastModified());
            String fileType = getTypeDescription(fx);
            // The first cell carries the NAVIGATION_UP marker so the row is recognisable
            // elsewhere, while the name, size, type and date describe the real parent folder.
            tmp[0][0] = DisplayItem.fromNavigableFile(FileSystemWindow.NAVIGATION_UP);
            tp = FileUtils.getDisplayName(fx);
            tmp[0][1] = tp;
            tmp[0][2] = Long.valueOf(fx.length());
            tmp[0][3] = fileType;
            tmp[0][4] = fileDate;
          }

          Date fileDate;
          for (int i = 0; i < files.length; i++)
          {
            fx = files[i];
            fileDate = new Date(fx.lastModified());
            tp = getTypeDescription(fx);
            tmp[i + fileCount][0] = DisplayItem.fromNavigableFile(files[i]);
            tmp[i + fileCount][1] = FileUtils.getDisplayName(files[i]);
            tmp[i + fileCount][2] = Long.valueOf(files[i].length());
            tmp[i + fileCount][3] = tp;
            tmp[i + fileCount][4] = fileDate;
          }

          vector.addElement(tmp);
        } else
        {
          // With no folder selected the table is emptied rather than left showing the previous
          // listing.
          vector.addElement(new Object[0][window.columnNames.length]);
        }

      } catch (Exception e)
      {
        CommonsCore.logException(e);
        // An empty vector is the signal finalRun uses to report a read error.
        vector.removeAllElements();
      }
    };

    Runnable finalRun = () -> {
      try
      {

        // After a failed read, MSG_READ_ERROR is shown and an empty table is used, so elementAt(0)
        // below always has an element.
        if (vector.isEmpty())
        {
          String message = CommonsCore.getDefaultTextWithArgs(FileSystemController2.class,
              "MSG_READ_ERROR", new String[] {"(%dir%)"},
              new String[] {FileUtils.getDisplayPath(String.valueOf(file))});
          if (window.progressHolder != null) window.progressHolder.showMessage(message);
          vector.addElement(new Object[0][window.columnNames.length]);
        }

        if (file != null)
        {
          // Clearing the selection before the rows are replaced keeps old selected indices from
          // pointing into the new listing.
          window.fileTable.clearSelection();
        }
        window.rows = (Object[][]) vector.elementAt(0);
        ((AbstractTableModel) window.fileTable.getModel()).fireTableDataChanged();
        window.fileTable.invalidate();
        window.fileTable.repaint();
      } catch (Exception e)
      {
        CommonsCore.logException(e);
      } finally
      {
        // The finally block runs even when publishing the rows fails, so the panel is always
        // re-enabled, the cursor restored, the buttons re-evaluated and the worker reference
        // released.
        GuiUtils.setEnabledRecursive(window, true);
        if (monitor != null)
        {
          monitor.getMemoryBar().setIndeterminate(false);
          monitor.endCancel();
          window.progressHolder.showMessage((String) null);
        }

        window.setCursor(Cursor.getDefaultCursor());
        updateButtonStates();
        worker = null;
        vector.removeAllElements();
      }
    };

    if (entertainment)
    {
      worker = BackgroundWorker.createWorker(1, runRun, 500, workRun, finalRun);
      worker.start();
      return worker;
    }

    // Swing components should be touched only on the event thread; off it, runRun and finalRun are
    // queued with invokeLater while workRun runs at once in the calling thread.
    if (!SwingUtilities.isEventDispatchThread())
      SwingUtilities.invokeLater(runRun);
    else
      runRun.run();

    workRun.run();

    if (!SwingUtilities.isEventDispatchThread())
      SwingUtilities.invokeLater(finalRun);
    else
      finalRun.run();

    return null;
  }


  /**
   * Lists a folder, keeping every entry that is not a plain file and only those plain files the
   * filter accepts; a null listing yields an empty array.
   */
  private static File[] listFilesFiltered(File directory, FileNameFilter filter)
  {
    File[] files = FileUtils.listFilesSafe(directory);
    if (files == null) return new File[0];

    Vector passed = new Vector(0);
    File file;
    for (int i = 0, m = files.length; i < m; i++)
    {
      file = files[i];
      if (!file.isFile() || filter.accept(file)) passed.addElement(file);
    }

    int n = passed.size();
    File[] ret = new File[n];
    for (int i = 0; i < n; i++) ret[i] = (File) passed.elementAt(i);
    passed.removeAllElements();

    return ret;
  }


  // Tries to read the system file-type description.
  protected static String getTypeDescription(File file)
  {
    // A missing entry gets an empty type column without asking the platform.
    if (!file.exists()) return "";

    String ret;
    FileSystemView fsv = FileSystemView.getFileSystemView();

    ret = fsv.getSystemTypeDescription(file);

    // When the platform gives no description, a generic label is used instead. The checks run in a
    // fixed order and the first match wins, e.g. a hidden plain file is labelled Hidden File, not
    // File.
    if (ret == null || ret.trim().isEmpty())
    {
      if (fsv.isComputerNode(file))
        ret = CommonsCore.getText(FileSystemController2.class, "COMPUTER_NODE");
      else if (fsv.isDrive(file))
        ret = CommonsCore.getText(FileSystemController2.class, "DRIVE");
      else if (fsv.isFileSystemRoot(file))
        ret = CommonsCore.getText(FileSystemController2.class, "FILE_SYSTEM_ROOT");
      else if (fsv.isFloppyDrive(file))
        ret = CommonsCore.getText(FileSystemController2.class, "FLOPPY_DRIVE");
      else if (fsv.isHiddenFile(file))
        ret = CommonsCore.getText(FileSystemController2.class, "HIDDEN_FILE");
      else if (file.isFile())
        ret = CommonsCore.getText(FileSystemController2.class, "FILE");
      else if (file.isDirectory())
        ret = CommonsCore.getText(FileSystemController2.class, "DIRECTORY");
      else if (fsv.isFileSystem(file))
        ret = CommonsCore.getText(FileSystemController2.class, "FILE_SYSTEM");
      else
        ret = "";
    }

    return ret;
  }


  // Moves one directory up (if possible)
  protected void navigateUp(Runnable finalRun)
  {
    DisplayItem selectedItem = (DisplayItem) window.navigationBox.getSelectedItem();
    File file = selectedItem == null ? null : (File) selectedItem.userObject;

    if (file != null && file.getParentFile() != null && file.getParentFile().exists())
      window.navigationBox.navigateTo(file.getParentFile(), finalRun);
  }



  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    // Ignores intermediate events while a selection is still changing, so the path field is
    // updated once per change.
    if (event.getValueIsAdjusting()) return;

    updateButtonStates();

    File currentFolder = window.navigationBox.getSelectedFolder();
    File[] files = window.getSelectedFiles2();
    // In selection mode 0 the path field keeps its text unless at least one plain file is
    // selected.
    if (window.selectionMode == 0
      && (files.length == 0 || Arrays.stream(files).noneMatch(f -> f.isFile())))
    {
      return;
    }

    // A single entry shows its name; several entries are each quoted and joined by spaces, e.g.
    // "a.txt" "b.txt". The navigate-up row is skipped in both cases.
    String displayedName = "";
    if (files.length == 1)
    {
      if (!files[0].equals(FileSystemWindow.NAVIGATION_UP))
      {
        displayedName = files[0].getName();

        File currentFile = new File(currentFolder.getAbsolutePath() + File.separator + displayedName);
        // In modes 1 and 2 a directory shows its absolute path instead of its name when the name
        // is empty, as for a root, or when it is not directly inside the current folder.
        if ((displayedName.isEmpty() || !currentFile.equals(files[0]))
          && files[0].isDirectory()
          && (window.selectionMode == 1
            || window.selectionMode == 2))
        {
          displayedName = files[0].getAbsolutePath();
        }
      }
    }
    else
    {
      DelimitedBuilder db = new DelimitedBuilder(" ");

      for (File f : files)
      {
        if (!f.equals(FileSystemWindow.NAVIGATION_UP))
        {
          displayedName = f.getName();

          File currentFile = new File(currentFolder.getAbsolutePath() + File.separator + displayedName);
          if ((displayedName.isEmpty() || !currentFile.equals(f))
            && f.isDirectory()
            && (window.selectionMode == 1
              || window.selectionMode == 2))
          {
            displayedName = f.getAbsolutePath();
          }

          db.append("\"" + displayedName + "\"");
        }
      }

      displayedName = db.toString();
    }

    window.pathField.setText(displayedName);
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Queued with invokeLater, so each command runs on the event thread after the current event is
    // done; the buttons are re-evaluated after every command.
    SwingUtilities.invokeLater(() -> {
      // Passed to navigation so the buttons are updated once the new folder is in place.
      Runnable finalRun = this::updateButtonStates;
      String actionCommand = event.getActionCommand();

      if (actionCommand.equals(window.buttonUp_I18N.getActionCommand()))
      {
        navigateUp(finalRun);
      }
      else if (actionCommand.equals(window.buttonHome_I18N.getActionCommand()))
      {
        String homeDir = System.getProperty("user.home");
        window.navigationBox.navigateTo(new File(homeDir), finalRun);
      }
      else if (actionCommand.equals(window.buttonNew_I18N.getActionCommand()))
      {
        createDirectory();
      }
      else if (actionCommand.equals(window.buttonDelete_I18N.getActionCommand()))
      {
        deleteEntries();
      }
      else if (actionCommand.equals(window.buttonRename_I18N.getActionCommand()))
      {
        renameEntry();
      }
      else if (actionCommand.equals("rescan"))
      {
        // The "rescan" command is set only by the popup menu's rescan item; it relists the same
        // folder with progress shown.
        currentDirectory = null;
        listDirectory(true);
      }

      updateButtonStates();
    });
  }


  @Override
  public void itemStateChanged(ItemEvent event)
  {
    // A combo-box change fires both a DESELECTED and a SELECTED event; only the second one starts
    // a listing, so the folder is read once.
    if (event.getStateChange() == ItemEvent.DESELECTED) return;

    Object src = event.getSource();

    // A new folder and a new file type both trigger a new listing; an index of -1 means nothing is
    // selected and is ignored.
    if (src == window.navigationBox && window.navigationBox.getSelectedIndex() != -1)
    {
      listDirectory(true);
    }
    else if (src == window.typeCombo && window.typeCombo.getSelectedIndex() != -1)
    {
      listDirectory(true);
    }
  }


  /**
   * Asks for a folder name and creates that folder inside the current folder. After a failed mkdir
   * the user can Retry or Cancel, until creation works or the user gives up, and then the folder
   * is relisted. A missing current folder, a cancelled dialog or a name that already exists ends
   * the method with no listing.
   */
  protected void createDirectory()
  {
    File currentDir = window.getCurrentFolder();
    if (currentDir == null || !currentDir.isDirectory() || !currentDir.exists()) return;

    int userOptionCallback;
    String eventName;

    String displayedInfo = CommonsCore.getText(FileSystemController2.class, "ASK_ENTER_DIR");
    String additionalInfo = CommonsCore.getText(FileSystemController2.class, "UNALLOWED_CHARS");
    InputDialog inputDialog = InputDialog.createDefaultDialog(window, window.buttonNew_I18N.getIcon(),
        displayedInfo, additionalInfo);
    inputDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_CREATE_FOLDER"));
    inputDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    CommonsCore.getInstance().applyMenuItemsToDialog(inputDialog);

    eventName = "Commons_FileSystemFolder";
    // Each modal execute call is bracketed by publishEvent and notifyEvent under one event name,
    // with the open dialog passed to publishEvent.
    CommonsCore.publishEvent(eventName, inputDialog);
    userOptionCallback = inputDialog.execute();
    CommonsCore.notifyEvent(eventName);

    if (userOptionCallback != InputDialog.BUTTON_OK) return;

    // The input is appended verbatim to the current folder path, e.g. folder /tmp and input new
    // give /tmp/new.
    File newDir = new File(currentDir + File.separator + inputDialog.getInput());
    if (newDir.exists()) return;

    try
    {
      while (true)
      {
        // Creation counts as done only when mkdir returns true and the folder exists afterwards.
        if (!newDir.mkdir() || !newDir.exists())
        {
          ChoiceDialog choiceDialog = ChoiceDialog.createErrorDialog(window);
          String message = CommonsCore.getText(FileSystemController2.class, "DIR_ERROR")
              .replaceAll("(%dir%)", Matcher.quoteReplacement(newDir.toString()));
          choiceDialog.setMessageText(message);
          choiceDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance().applyMenuItemsToDialog(choiceDialog);
          choiceDialog.setHelpID(
              CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_CREATE_RETRY"));
          JButton b;
          b = choiceDialog.addButton(ChoiceDialog.BUTTON_RETRY);
          b.setName("BUTTON_RETRY");
          b = choiceDialog.addButton(ChoiceDialog.BUTTON_CANCEL);
          b.setName("BUTTON_CANCEL");
          choiceDialog.setDefaultButton(0);

          eventName = "Commons_FileSystemFolderCreateRetry";
          CommonsCore.publishEvent(eventName, choiceDialog);
          userOptionCallback = choiceDialog.execute();
          CommonsCore.notifyEvent(eventName);

          // Result 1, the second button added (Cancel), and -1 stop retrying; any other result
          // runs mkdir again.
          if (userOptionCallback == 1
            || userOptionCallback == -1) break;
        }
        else
        {
          break;
        }
      }
    }
    catch (Exception e) {}

    listDirectory(true);
  }


  /**
   * Deletes the selected entries in turn, asking for each one unless Delete All was chosen. A
   * directory's contents are removed by FileUtils.deleteRecursively before the directory itself is
   * deleted. Each failure opens an error dialog with Retry, Continue and Cancel. The folder is
   * relisted only when at least one entry was removed.
   */
  protected void deleteEntries()
  {
    File[] files = window.getSelectedFiles2();
    int deletionCount = 0;
    // unatt is set by Delete All and skips all later confirmations; retried is set by Retry so the
    // repeated attempt skips the confirmation already given.
    boolean retried = false, unatt = false;
    int userOptionCallback;
    String eventName;
    JButton b;

    for (int i = 0, m = files.length; i < m; i++)
    {
      try
      {
        if (!unatt && !retried)
        {
          ChoiceDialog confirmDialog = ChoiceDialog.createWarningDialog(window);
          confirmDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
          String message = CommonsCore.getText(FileSystemController2.class, "ASK_DELETE_ENTRY")
              .replaceAll("(%entry%)", Matcher.quoteReplacement(FileUtils.getDisplayName(files[i])));
          confirmDialog.setMessageText(message);
          confirmDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance().applyMenuItemsToDialog(confirmDialog);
          confirmDialog.setSize(new Dimension(440, 220));
          b = confirmDialog
              .addButton(CommonsCore.getText(FileSystemController2.class, "BUTTON_DELETE"));
          b.setName("BUTTON_DELETE");
          b = confirmDialog
              .addButton(CommonsCore.getText(FileSystemController2.class, "BUTTON_DELETE_ALL"));
          b.setName("BUTTON_DELETE_ALL");
          // Delete All, like Continue below, is enabled only while entries remain after this one.
          b.setEnabled(i + 1 < m);
          b = confirmDialog.addButton(CommonsCore.getText(FileSystemController2.class, "BUTTON_KEEP"));
          b.setName("BUTTON_KEEP");
          b = confirmDialog.addButton(ChoiceDialog.BUTTON_CANCEL);
          b.setName("BUTTON_CANCEL");
          // The default is the third button added, Keep, so confirming by default does not delete.
          confirmDialog.setDefaultButton(2);

          eventName = "Commons_FileSystemDialogFileDelete";
          CommonsCore.publishEvent(eventName, confirmDialog);
          userOptionCallback = confirmDialog.execute();
          CommonsCore.notifyEvent(eventName);

          // 1 (Delete All) deletes this and the later entries without asking, 2 (Keep) skips this
          // entry, and 3 (Cancel) and -1 end the loop; 0 (Delete) falls through to the deletion.
          if (userOptionCallback == 1)
            unatt = true;
          else if (userOptionCallback == 2)
          {
            continue;
          } else if (userOptionCallback == 3
            || userOptionCallback == -1) break;
        }

        retried = false;
        if (files[i].isDirectory())
          FileUtils.deleteRecursively(files[i], false);
        // A deletion fails when delete returns false or the entry still exists afterwards.
        if (!files[i].delete() || files[i].exists())
        {
          ChoiceDialog errorDialog = ChoiceDialog.createErrorDialog(window);
          errorDialog.setHelpID(
              CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
          String message = CommonsCore.getText(FileSystemController2.class, "ERROR_DELETE_ENTRY")
              .replaceAll("(%entry%)", Matcher.quoteReplacement(FileUtils.getDisplayName(files[i])));
          errorDialog.setMessageText(message);
          errorDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance().applyMenuItemsToDialog(errorDialog);

          b = errorDialog.addButton(ChoiceDialog.BUTTON_RETRY);
          b.setName("BUTTON_RETRY");
          b = errorDialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
          b.setName("BUTTON_CONTINUE");
          b.setEnabled(i + 1 < m);
          b = errorDialog.addButton(ChoiceDialog.BUTTON_CANCEL);
          b.setName("BUTTON_CANCEL");
          errorDialog.setDefaultButton(0);

          eventName = "Commons_FileSystemDialogDeleteRetry";
          CommonsCore.publishEvent(eventName, errorDialog);
          userOptionCallback = errorDialog.execute();
          CommonsCore.notifyEvent(eventName);

          // Retry lowers i so the loop's increment comes back to the same entry, with retried set
          // to skip its confirmation; 1 (Continue) moves on, and 2 (Cancel) and -1 stop.
          if (userOptionCallback == 0)
          {
            i--;
            retried = true;
          }
          else if (userOptionCallback == 2
            || userOptionCallback == -1)
          {
            break;
          }
        }
        else
        {
          deletionCount++;
        }
      }

      catch (Exception e) {}
    }

    if (deletionCount > 0) listDirectory(true);
  }


  /**
   * Renames the single selected entry inside its parent folder to the name typed in a dialog that
   * is pre-filled with the current name. A failed rename offers Retry, which tries again with the
   * same input, or Cancel. The folder is relisted only after a rename succeeds; any selection
   * other than exactly one entry returns at once.
   */
  protected void renameEntry()
  {
    File[] files = window.getSelectedFiles2();
    if (files == null || files.length != 1) return;

    int userOptionCallback;
    String eventName;

    String displayedInfo = CommonsCore.getText(FileSystemController2.class, "ASK_ENTER_ENTRY");
    String additionalInfo = CommonsCore.getText(FileSystemController2.class, "UNALLOWED_CHARS");
    InputDialog inputDialog = InputDialog.createDefaultDialog(window,
        window.buttonRename_I18N.getIcon(), displayedInfo, additionalInfo);
    inputDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
    inputDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    CommonsCore.getInstance().applyMenuItemsToDialog(inputDialog);
    inputDialog.setInputText(files[0].getName(), true);

    eventName = "Commons_FileSystemRename";
    CommonsCore.publishEvent(eventName, inputDialog);
    userOptionCallback = inputDialog.execute();
    CommonsCore.notifyEvent(eventName);

    if (userOptionCallback != InputDialog.BUTTON_OK) return;

    boolean rescanNeeded = false, done = false;
    while (!done)
    {
      try
      {
        // The new name is resolved in the same parent folder, so a plain name renames the entry in
        // place.
        File newFile = new File(files[0].getParent() + File.separator + inputDialog.getInput());
        if (!files[0].renameTo(newFile) || !newFile.exists())
        {
          ChoiceDialog choiceDialog = ChoiceDialog.createErrorDialog(window);
          choiceDialog.setHelpID(
              CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
          String message = CommonsCore.getText(FileSystemController2.class, "ERROR_RENAME_ENTRY")
              .replaceAll("(%entry%)", Matcher.quoteReplacement(FileUtils.getDisplayName(files[0])))
              .replaceAll("(%newentry%)", Matcher.quoteReplacement(inputDialog.getInput()));
          choiceDialog.setMessageText(message);
          choiceDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance().applyMenuItemsToDialog(choiceDialog);
          choiceDialog.setSize(new Dimension(400, 220));
          JButton b;
          b = choiceDialog.addButton(ChoiceDialog.BUTTON_RETRY);
          b.setName("BUTTON_RETRY");
          b = choiceDialog.addButton(ChoiceDialog.BUTTON_CANCEL);
          b.setName("BUTTON_CANCEL");
          choiceDialog.setDefaultButton(0);

          eventName = "Commons_FileSystemDialogRenameRetry";
          CommonsCore.publishEvent(eventName, choiceDialog);
          userOptionCallback = choiceDialog.execute();
          CommonsCore.notifyEvent(eventName);

          // Cancel (1) and -1 leave the loop with rescanNeeded still false, so no listing follows.
          if (userOptionCallback == 1
            || userOptionCallback == -1) break;
        }
        else
        {
          done = true;
          rescanNeeded = true;
        }
      } catch (Exception e) {}
    }
    if (rescanNeeded) listDirectory(true);
  }



  /**
   * Nothing to do here; the menu is rebuilt each time it opens.
   */
  @Override
  public void popupMenuCanceled(PopupMenuEvent event) {}


  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}


  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent event)
  {
    // The menu is rebuilt each time it opens; with no selected entry or several, it stays empty.
    window.popupMenu.removeAll();
    File[] selectedFiles = window.getSelectedFiles2();
    if (selectedFiles == null || selectedFiles.length != 1) return;

    JMenuItem item;

    item = new JMenuItem(CommonsCore.getText(FileSystemController2.class, "ITEM_CREATE_DIR"));
    // Each item copies the enabled state and action command of its toolbar button, so
    // actionPerformed handles a menu click the same way as the button.
    item.setEnabled(window.buttonNew_I18N.isEnabled());
    item.setActionCommand(window.buttonNew_I18N.getActionCommand());
    item.addActionListener(this);
    window.popupMenu.add(item);

    item = new JMenuItem(CommonsCore.getText(FileSystemController2.class, "ITEM_DELETE"));
    item.setEnabled(window.buttonDelete_I18N.isEnabled());
    item.setActionCommand(window.buttonDelete_I18N.getActionCommand());
    item.addActionListener(this);
    window.popupMenu.add(item);

    item = new JMenuItem(CommonsCore.getText(FileSystemController2.class, "ITEM_RENAME"));
    item.setEnabled(window.buttonRename_I18N.isEnabled());
    item.setActionCommand(window.buttonRename_I18N.getActionCommand());
    item.addActionListener(this);
    window.popupMenu.add(item);

    window.popupMenu.addSeparator();

    item = new JMenuItem(CommonsCore.getText(FileSystemController2.class, "ITEM_RESCAN"));
    item.setEnabled(true);
    // Rescan is always enabled, and actionPerformed matches this literal command.
    item.setActionCommand("rescan");
    item.addActionListener(this);
    window.popupMenu.add(item);
  }

}
