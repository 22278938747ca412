/*
 * Shows the files found by a search as a six-column table inside a tabbed docking window, and lets
 * the user open, edit, hex-edit, delete, rename, copy and reveal the selected entries. The
 * caller's files vector is the single source of rows: updateFilesTable rebuilds filesData from it,
 * and deletions, renames and refreshes edit that vector and then rebuild. Any selection change
 * runs updateButtons and updateSelectionInfo, which read the selected rows through
 * getSelectedFiles. Toolbar buttons and popup items are handled through actionPerformed, and menu
 * commands arrive through processAction once startControl has supplied the ActionCommand array.
 * Open, edit, hex-edit, show and the popup's handler entries need a FileSystemWindow, found at
 * call time, whose FileHandlers are tried in turn.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.docking.vfs.VFSSessionTabController;
import com.lf.commons.io.FileUtils;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**<p>Tab for the file system window which shows the result files from a find operation.
 * The tab displays the found entries in a table together with information on the selected
 * entries and offers actions to open, edit, hex-edit, delete, rename and show them.</p>
 * <p>On configuration the tab stores and restores the table state and the sort toggle.</p>
 * <p>The actions which use file handlers require an opened file system window, whose
 * file handlers are called from the methods in the tab.</p>
 */
public class FileSystemFindTab extends javax.swing.JPanel implements TabbedWindowTab, Controllable, ConfigurableUnit, java.awt.event.ActionListener, javax.swing.event.ListSelectionListener, javax.swing.event.PopupMenuListener
{
 //-- Members
 protected String title = null;
 protected Icon icon = null;
 /**
  * Descriptor handed back unchanged through getMessage; the tab does not read it.
  */
 protected com.lf.commons.ui.ActionDescriptor message = null;
 /**
  * Set in tabAdded and null before it. Close Tab in processAction dereferences it without a check,
  * and startControl and Help treat null as "no window help ID".
  */
 protected TabbedWindow tabbedWindow = null;
 protected boolean closeAllowed = true;
 /**
  * Translated header texts in model column order: name, directory, permissions, size, type,
  * modified. The length of this array also sets the width of each filesData row.
  */
 protected String[] filesColumns = null;
 /**
  * Column classes by index, matching the values stored in updateFilesTable: index 3 holds
  * file.length() boxed as Long and index 5 holds a Date, the class that the date renderer is
  * registered for.
  */
 protected Class[] filesClasses = {DisplayItem.class,DisplayItem.class,String.class,Long.class,String.class,Date.class};
 /**
  * Row data rebuilt by updateFilesTable, one row per entry of files (or of filesSorted when
  * sorting is on), with each cell at the column index given by filesColumns.
  */
 protected Object[][] filesData = null;
 /**
  * The vector passed to the constructor, kept by reference, so refresh, deleteFiles, renameEntry
  * and finalize change the caller's vector too.
  */
 protected Vector files = null;
 /**
  * Context menu whose contents are thrown away and rebuilt in popupMenuWillBecomeVisible every
  * time it opens.
  */
 protected javax.swing.JPopupMenu popupMenu;
 /**
  * Sorted copy of files, rebuilt only while the sort toggle is selected; with sorting off it keeps
  * the last sorted result.
  */
 protected File[] filesSorted = null;
 /**
  * Mirror of the sort toggle state, taken at the start of each table rebuild.
  */
 protected boolean sorted = false;
 /**
  * Action names offered to the host; each must match a case in processAction and the names
  * searched with ActionCommand.find.
  */
 protected String[] supportedActions = {"Close Tab","Delete","Cut","Copy","Refresh","Rename","Hide Window","Help"};
 /**
  * Host-supplied commands between startControl and stopControl, null otherwise; updateButtons
  * enables and disables them only while set.
  */
 protected com.lf.commons.ui.ActionCommand[] actions = null;
 /**
  * TabListeners notified of each tab lifecycle call, in the order they were added.
  */
 protected Vector listeners;
 /**
  * Help target used before the tabbed window's help ID; it is read from the cache in the
  * constructor and may be null.
  */
 protected String helpID = null;

 //-- Components
 private javax.swing.JScrollPane scrollPane;
 /**
  * Rows are fetched with view indices and column 0 is read as the name cell, which depends on
  * column reordering being switched off in the constructor.
  */
 protected javax.swing.JTable tableFiles;
 /**
  * Its selected state decides between sorted and found order; it is restored and saved with the
  * configuration.
  */
 private javax.swing.JToggleButton toggleButtonSort_I18N;
 private javax.swing.JButton buttonOpen_I18N;
 private javax.swing.JButton buttonEdit_I18N;
 private javax.swing.JButton buttonHexEdit_I18N;
 private javax.swing.JButton buttonDelete_I18N;
 private javax.swing.JButton buttonRename_I18N;
 private javax.swing.JButton buttonShow_I18N;
 /**
  * Shows the kind and path for a single selection or the count for several; the size label next to
  * it shows bytes or a total.
  */
 protected javax.swing.JLabel labelSelection;
 protected javax.swing.JLabel labelSize;

 //-- Constructors
 /** Designer Constructor
  * @throws InstantiationException if not called at design time
  */
 @com.lf.commons.i18n.Translations(entries={
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_NAME", value = "Name"),
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_DIR", value = "Directory"),
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_DRWX", value = "drwx"),
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
  @com.lf.commons.i18n.TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified"),
  @com.lf.commons.i18n.TranslationEntry(key = "ASK_DELETE", value = "<html>Shall the entry and its contents be deleted?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%entry%</html>"),
  @com.lf.commons.i18n.TranslationEntry(key = "BUTTON_DELETE", value = "Delete"),
  @com.lf.commons.i18n.TranslationEntry(key = "BUTTON_DELETE_ALL", value = "Delete All"),
  @com.lf.commons.i18n.TranslationEntry(key = "BUTTON_DELETE_KEEP", value = "Keep"),
  @com.lf.commons.i18n.TranslationEntry(key = "ERROR_DELETE", value = "<html>The following entry could not be deleted:<br>&nbsp;<br>%entry%</html>"),
  @com.lf.commons.i18n.TranslationEntry(key = "ENTRY_DELETED_SINGLE", value = "Successfully deleted %count% entry"),
  @com.lf.commons.i18n.TranslationEntry(key = "ENTRY_DELETED_MULTI", value = "Successfully deleted %count% entries"),
  @com.lf.commons.i18n.TranslationEntry(key = "FAILED", value = "failed"),
  @com.lf.commons.i18n.TranslationEntry(key = "FILE", value = "File"),
  @com.lf.commons.i18n.TranslationEntry(key = "DIRECTORY", value = "Directory"),
  @com.lf.commons.i18n.TranslationEntry(key = "BYTES", value = "Bytes"),
  @com.lf.commons.i18n.TranslationEntry(key = "SELECTED_SINGLE", value = "%count% entry selected"),
  @com.lf.commons.i18n.TranslationEntry(key = "SELECTED_MULTI", value = "%count% entries selected"),
  @com.lf.commons.i18n.TranslationEntry(key = "TOTAL_LENGTH", value = "Totally %length% Bytes"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_OPEN", value = "Open"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_EDIT", value = "Edit"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_HEXEDIT", value = "Hexedit"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_RENAME", value = "Rename..."),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_SHOW_ENTRY", value = "Show Entry"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_CUT", value = "Cut..."),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_COPY", value = "Copy"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_PASTE", value = "Paste"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_MOVE", value = "Move"),
  @com.lf.commons.i18n.TranslationEntry(key = "COPIED_SELECTION", value = "Checksum copied to clipboard"),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_DELETE", value = "Delete..."),
  @com.lf.commons.i18n.TranslationEntry(key = "ITEM_USE_SYSTEM", value = "(System)")
 })
 public FileSystemFindTab() throws InstantiationException
 {
  // Outside a GUI builder this constructor always throws, so the working instance comes only from
  // the four-argument constructor.
  if(!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  initComponents();
 }
 
 /** Standard Constructor
  * @param files the found files to display
  * @param title the title of the tab, also used as tool tip
  * @param icon title bar icon to use
  * @param message message
  */
 public FileSystemFindTab(Vector files,String title,Icon icon,com.lf.commons.ui.ActionDescriptor message)
 {
  // Components must exist before the design-time return and before the code below, which uses the
  // table, scroll pane and buttons.
  initComponents();

  // At design time only the generated layout is shown; no registration, data or listeners are set
  // up.
  if (java.beans.Beans.isDesignTime()) return;

  //Register object with core engine
  com.lf.commons.core.CommonsCore.registerObject(this,FileSystemFindTab.class);

  //Internalize values
  this.listeners = new Vector(0);
  // The vector is stored as-is, not copied; rows appear in its order unless the sort toggle is on.
  this.files = files;
  this.title = title;
  this.icon = icon;
  this.message = message;

  //Init
  this.filesColumns = new String[]{
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_NAME"),
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_DIR"),
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_DRWX"),
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_SIZE"),
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_TYPE"),
   CommonsCore.getText(FileSystemFindTab.class,"COLUMN_MODIFIED")
  };
  // The table is filled before the final model is installed. The fill runs on the calling
  // thread and has finished before the model swap.
  this.updateFilesTable();
  this.updateSelectionInfo();
  // The model from FoundFilesTableModel replaces the designer model from initComponents. It is
  // set on the Event Dispatch Thread, and when called from another thread invokeAndWait waits for
  // it, so the column widths below see the final columns. Exceptions from invokeAndWait are
  // swallowed.
  FoundFilesTableModel model = new FoundFilesTableModel(this);
  try {
   Runnable runnable = new Runnable() {public void run(){tableFiles.setModel(model);}};
   if (SwingUtilities.isEventDispatchThread()) runnable.run();
   else javax.swing.SwingUtilities.invokeAndWait(runnable);
  } catch (Exception e) {}
  // Scales all base widths equally; with AUTO_RESIZE_OFF they stay as set. For example 140 × 1.28
  // = 179.2 is cast to 179 for the name column and 45 × 1.28 = 57.6 to 57 for the permissions
  // column.
  double factor = 1.28;
  this.tableFiles.getColumnModel().getColumn(0).setPreferredWidth((int)(140.0*factor));
  this.tableFiles.getColumnModel().getColumn(1).setPreferredWidth((int)(135.0*factor));
  this.tableFiles.getColumnModel().getColumn(2).setPreferredWidth((int)(45.0*factor));
  this.tableFiles.getColumnModel().getColumn(3).setPreferredWidth((int)(80.0*factor));
  this.tableFiles.getColumnModel().getColumn(4).setPreferredWidth((int)(100.0*factor));
  this.tableFiles.getColumnModel().getColumn(5).setPreferredWidth((int)(150.0*factor));
  // One renderer instance serves every column class the installed model reports; it is registered
  // by class, so columns of the same class share it.
  FindTabCellRenderer cellRenderer = new FindTabCellRenderer();
  for (int ii = 0;ii < this.tableFiles.getColumnCount(); ii++) this.tableFiles.setDefaultRenderer(this.tableFiles.getColumnClass(ii),cellRenderer);
  // The locale comes from a translated text of the status bar, so the long date format follows the
  // user interface language rather than the system default.
  Locale locale = new Locale(CommonsCore.getText(StatusBar.class,"DATE_TIME_LOCALE"));
  // The short form is drawn in the cell, for example a file changed at 14:05 on 2 March shows as
  // "yyyy-MM-dd  HH:mm" filled in with two spaces between date and time; the FULL long form is
  // passed alongside.
  SimpleDateFormat dateFormatShort = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
  DateFormat dateFormatLong = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,locale);
  DateTableCellRenderer dateRenderer = new DateTableCellRenderer(dateFormatShort,dateFormatLong);
  // Registered after the loop above on purpose: it replaces the generic renderer that the loop set
  // for Date, so the modified column gets date formatting.
  this.tableFiles.setDefaultRenderer(Date.class,dateRenderer);
  this.tableFiles.setShowGrid(false);
  this.tableFiles.setIntercellSpacing(new Dimension(0,0));
  
  //Attach listeners
  this.tableFiles.getSelectionModel().addListSelectionListener(this);
  // Keeps column 0 as the name column in view order, which getSelectedFiles relies on when it
  // reads the DisplayItem from column 0.
  this.tableFiles.getTableHeader().setReorderingAllowed(false);
  this.popupMenu = new javax.swing.JPopupMenu();
  this.popupMenu.addPopupMenuListener(this);
  // The mouse listener gets this tab and is the path by which the popup menu and its
  // willBecomeVisible rebuild are reached.
  this.tableFiles.addMouseListener(new FoundFilesMouseListener(this));
  // All toolbar buttons share this tab as listener; actionPerformed tells them apart by their
  // action commands set in initComponents.
  this.toggleButtonSort_I18N.addActionListener(this);
  this.buttonOpen_I18N.addActionListener(this);
  this.buttonEdit_I18N.addActionListener(this);
  this.buttonHexEdit_I18N.addActionListener(this);
  this.buttonDelete_I18N.addActionListener(this);
  this.buttonRename_I18N.addActionListener(this);
  this.buttonShow_I18N.addActionListener(this);
  // Storing under "cut" and "copy" replaces the table's standard transfer actions, so the usual
  // cut and copy key strokes reach these tab-specific actions.
  FileSystemFindTabCutAction cutAction = new FileSystemFindTabCutAction(this,"cut");
  this.tableFiles.getActionMap().put("cut",cutAction);
  FileSystemFindTabCopyAction copyAction = new FileSystemFindTabCopyAction(this,"copy");
  this.tableFiles.getActionMap().put("copy",copyAction);
  // Sets the initial enabled states for an empty selection: with no rows selected every modify and
  // execute button starts disabled.
  this.updateButtons();
  
  //Set help ID from cache
  this.helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_FIND_RESULTS_TAB");
 }

 /** Disposes and cleans up the object
  * @throws Throwable if the super class fails
  */
 @Override
 protected void finalize() throws Throwable
 {
  super.finalize();
  // Empties the shared files vector, so the caller's vector is cleared as well when this tab is
  // finalized.
  if (this.files != null) this.files.removeAllElements();
  if (this.listeners != null) this.listeners.removeAllElements();
 }

 //-- Methods
 @Override
 public String getTitle() {return this.title;}
 @Override
 public String getToolTip() {return this.title;}
 @Override
 public Icon getIcon() {return this.icon;}
 @Override
 public java.awt.Component getComponent() {return this;}
 @Override
 public com.lf.commons.ui.ActionDescriptor getMessage() {return this.message;}
 @Override
 public boolean isCloseAllowed() {return this.closeAllowed;}
 
 @Override
 public void tabAdded(TabbedWindow tabbedWindow,String id)
 {
  // Stored before the listeners run so any listener calling getTabbedWindow sees the new window.
  this.tabbedWindow = tabbedWindow;
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabAdded(tabbedWindow,id,this);
 }
 
 @Override
 public void tabBecomesRemoved()
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabBecomesRemoved(this);
 }
 
 @Override
 public void tabRemoved(TabbedWindow tabbedWindow,String id)
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabRemoved(tabbedWindow,id,this);
 }
 
 @Override
 public void tabBecomesShown()
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabBecomesShown(this);
 }
 
 @Override
 public void tabBecomesHidden()
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabBecomesHidden(this);
 }

 @Override
 public void tabIsShowing()
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabIsShowing(this);
 }
 
 @Override
 public void tabIsHiding()
 {
  for (TabListener listener : (Vector<TabListener>)this.listeners) listener.tabIsHiding(this);
 }

 @Override
 public TabbedWindow getTabbedWindow() {return this.tabbedWindow;}
 /**
  * Drops entries that no longer exist, then rebuilds rows, labels and buttons in that order
  * because the latter two read the new selection. The removal runs from the last index down so a
  * removal never shifts an index still to be visited; with three entries where indexes 0 and 2 are
  * gone, index 2 is removed, then index 0, leaving the former index 1.
  */
 @Override
 public void refresh()
 {
  //Remove non-existent files
  for (int ii = this.files.size() - 1; ii >= 0; ii--) {if (!((File)this.files.elementAt(ii)).exists()) this.files.removeElementAt(ii);}
  this.updateFilesTable();
  this.updateSelectionInfo();
  this.updateButtons();
 }
 
 @Override
 public Controllable getActionDelegate() {return this;}
 @Override
 public String[] getSupportedActions() {return this.supportedActions;}
 @Override
 public void startControl(com.lf.commons.ui.ActionCommand[] actions)
 {
  //Save actions
  this.actions = actions;
  
  //Enable actions
  if (this.actions == null) return;
  // Close Tab, Refresh and Hide Window are enabled regardless of selection; selection-dependent
  // actions are left to updateButtons at the end.
  com.lf.commons.ui.ActionCommand closeTab = com.lf.commons.ui.ActionCommand.find(actions,"Close Tab");
  if (closeTab != null) closeTab.setEnabled(true);
  com.lf.commons.ui.ActionCommand refresh = com.lf.commons.ui.ActionCommand.find(actions,"Refresh");
  if (refresh != null) refresh.setEnabled(true);
  com.lf.commons.ui.ActionCommand hideWindow = com.lf.commons.ui.ActionCommand.find(actions,"Hide Window");
  if (hideWindow != null) hideWindow.setEnabled(true);
  com.lf.commons.ui.ActionCommand help = com.lf.commons.ui.ActionCommand.find(actions,"Help");
  // Help is enabled only if the tab or its window has a help ID, matching the lookup order used by
  // the Help case in processAction.
  String windowHelpID = this.tabbedWindow != null ? this.tabbedWindow.getHelpID(): null;
  if (help != null && (this.helpID != null || windowHelpID != null)) help.setEnabled(true);
  this.updateButtons();
 }
 
 @Override
 public void stopControl() {this.actions = null;}
 
 @Override
 public void processAction(com.lf.commons.ui.ActionCommand action)
 {
  // Dispatches by action name; names not listed are ignored. "Cut" shares the delete path, and
  // "Close Tab" expects tabAdded to have set tabbedWindow.
  String actionName = action.getName();
  switch(actionName)
  {
   case "Close Tab":
   {
    this.tabbedWindow.closeSelectedTab();
    break;
   }
   case "Delete":
   case "Cut":
   {
    this.deleteFiles();
    break;
   }
   case "Copy":
   {
    this.copyFiles();
    break;
   }
   case "Rename":
   {
    this.renameEntry();
    break;
   }
   case "Refresh":
   {
    this.refresh();
    break;
   }
   case "Hide Window":
   {
    // The docking manager is searched from this component; without one nothing is hidden.
    DockingManager manager = DockingUtils.findDockingManager(this);
    if (manager != null) manager.hideWindow(this.tabbedWindow);
    break;
   }
   case "Help":
   {
    // The tab's own help ID wins over the window's; when neither exists the case ends without
    // opening anything, and the chosen ID is handed to browseUrl as the address.
    String windowHelpID = this.tabbedWindow != null ? this.tabbedWindow.getHelpID(): null;
    String url = null;
    if (this.helpID != null) url = this.helpID;
    else if (windowHelpID != null) url = windowHelpID;
    if (url == null) break;
    com.lf.commons.util.Utils.browseUrl(url);
    break;
   }
  }
 }

 /** Fills the files table from the files vector, sorted if the sort toggle is selected,
  * otherwise in order of finding. The update runs on the calling thread.
  */
 protected synchronized void updateFilesTable()
 {
  // The runnable is executed directly below, not posted, so the whole rebuild completes inside
  // this synchronized method and two callers cannot interleave their rebuilds.
  Runnable run = new Runnable()
  {
   @Override
   public void run()
   {
    //Internalize scrollbar positions
    int verticalPosition = scrollPane.getVerticalScrollBar().getValue();
    int horizontalPosition = scrollPane.getHorizontalScrollBar().getValue();

    //Prepare data
    FileSystemFindTab.this.sorted = FileSystemFindTab.this.toggleButtonSort_I18N.isSelected();
    if (FileSystemFindTab.this.sorted)
    {
     // The vector is copied into an array for FileUtils.sortFiles; the result is kept in
     // filesSorted and used for the rows, while files keeps the found order.
     int size = FileSystemFindTab.this.files.size();
     FileSystemFindTab.this.filesSorted = new File[size];
     //Sort files
     for (int ii = 0; ii < size; ii++) FileSystemFindTab.this.filesSorted[ii] = (File)FileSystemFindTab.this.files.elementAt(ii);
     FileSystemFindTab.this.filesSorted = FileUtils.sortFiles(FileSystemFindTab.this.filesSorted,true);
     //Take data
     FileSystemFindTab.this.filesData = new Object[size][FileSystemFindTab.this.filesColumns.length];
     for (int ii = 0;ii < size; ii++)
     {
      File file = FileSystemFindTab.this.filesSorted[ii];
      File directory = file.getParentFile();
      Date date = new Date(file.lastModified());
      String type = FileSystemController.getEntryType(file);
      //Store values
      FileSystemFindTab.this.filesData[ii][0] = DisplayItem.fromNavigableFile(file);
      FileSystemFindTab.this.filesData[ii][1] = DisplayItem.fromPlainFile(directory);
      FileSystemFindTab.this.filesData[ii][2] = FileUtils.getPermissionString(file);
      FileSystemFindTab.this.filesData[ii][3] = file.length();
      FileSystemFindTab.this.filesData[ii][4] = type;
      FileSystemFindTab.this.filesData[ii][5] = date;
     }
    }
    else
    {
     // Unsorted branch: same cell layout as the sorted branch, taken straight from files so the
     // table shows the order in which entries were found.
     int size = FileSystemFindTab.this.files.size();
     FileSystemFindTab.this.filesData = new Object[size][FileSystemFindTab.this.filesColumns.length];
     //Keep find sequence
     for (int ii = 0;ii < size; ii++)
     {
      File file = (File)FileSystemFindTab.this.files.elementAt(ii);
      File directory = file.getParentFile();
      Date date = new Date(file.lastModified());
      String type = FileSystemController.getEntryType(file);
      //Store values
      FileSystemFindTab.this.filesData[ii][0] = DisplayItem.fromNavigableFile(file);
      FileSystemFindTab.this.filesData[ii][1] = DisplayItem.fromPlainFile(directory);
      FileSystemFindTab.this.filesData[ii][2] = FileUtils.getPermissionString(file);
      FileSystemFindTab.this.filesData[ii][3] = file.length();
      FileSystemFindTab.this.filesData[ii][4] = type;
      FileSystemFindTab.this.filesData[ii][5] = date;
     }
    }
    
    //Update table, refresh and reposition
    ((javax.swing.table.AbstractTableModel)FileSystemFindTab.this.tableFiles.getModel()).fireTableDataChanged();
    FileSystemFindTab.this.tableFiles.invalidate();
    FileSystemFindTab.this.tableFiles.repaint();
    // Restoring the scroll position can be switched off through the GUIUnitScrollRestore event
    // value; when it is not set, true is passed as the default.
    boolean restoreScroll = (Boolean)CommonsCore.getEventValue("GUIUnitScrollRestore",(Boolean)true);
    if (restoreScroll)
    {
     // Deferred so the scroll bars are set after the table has processed the data change and laid
     // out its new size; setting them at once could be undone by that layout.
     SwingUtilities.invokeLater(new Runnable()
     {
      @Override
      public void run()
      {
       scrollPane.getVerticalScrollBar().setValue(verticalPosition);
       scrollPane.getHorizontalScrollBar().setValue(horizontalPosition);
      }
     });
    }
   }
  };
  // The rebuild runs on the calling thread, so filesData is filled before the method returns and
  // callers like updateSelectionInfo read the new rows. On the Event Dispatch Thread, filesData
  // and fireTableDataChanged are touched only there.
  run.run();
 }
 
 /** Updates the enabled state of the buttons and actions according to the selection.
  * Modifying actions require all selected entries to be writable and to be no computer
  * nodes, drives or roots; open, edit and hex-edit require a single selected file;
  * showing an entry requires a single selected entry.
  */
 protected void updateButtons()
 {
  // Both flags start true only for a non-empty selection and can only be cleared by the loop.
  // Example: a writable file plus a directory keeps modify true but clears execute, and rename
  // stays off because two entries are selected.
  FileSystemView fsv = FileSystemView.getFileSystemView();
  File[] files = this.getSelectedFiles();
  boolean enabledModify = files.length != 0;
  boolean enabledExecute = files.length != 0;
  for (File file:files)
  {
   // Any one unwritable, root, drive, computer node, special file or navigation-up entry disables
   // every modifying action for the whole selection.
   if (!file.canWrite() || fsv.isComputerNode(file) || fsv.isDrive(file) || fsv.isFloppyDrive(file) || fsv.isFileSystemRoot(file) || FileUtils.isSpecialFile(file) || file.equals(com.lf.commons.docking.filesys.FileSystemWindow.NAVIGATION_UP)) enabledModify = false;
   if (file.isDirectory()) enabledExecute = false;
  }
  // Show needs exactly one entry of any kind, since it reveals one file or folder.
  this.buttonShow_I18N.setEnabled(files.length == 1);
  this.buttonDelete_I18N.setEnabled(enabledModify);
  if (this.actions != null)
  {
   com.lf.commons.ui.ActionCommand delete = com.lf.commons.ui.ActionCommand.find(this.actions,"Delete");
   if (delete != null) delete.setEnabled(enabledModify);
   com.lf.commons.ui.ActionCommand cut = com.lf.commons.ui.ActionCommand.find(this.actions,"Cut");
   if (cut != null) cut.setEnabled(enabledModify);
   com.lf.commons.ui.ActionCommand copy = com.lf.commons.ui.ActionCommand.find(this.actions,"Copy");
   if (copy != null) copy.setEnabled(enabledModify);
  }
  // Open and edit also need the platform Desktop to support the action; hex-edit does not check
  // Desktop because it only goes through file handlers.
  boolean enabledOpen = java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
  this.buttonOpen_I18N.setEnabled(enabledOpen && enabledExecute && files.length == 1);
  boolean enabledEdit = java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(Desktop.Action.EDIT);
  this.buttonEdit_I18N.setEnabled(enabledEdit && enabledExecute && files.length == 1);
  this.buttonHexEdit_I18N.setEnabled(enabledExecute && files.length == 1);
  this.buttonRename_I18N.setEnabled(enabledModify && files.length == 1);
  if (this.actions != null)
  {
   com.lf.commons.ui.ActionCommand rename = com.lf.commons.ui.ActionCommand.find(this.actions,"Rename");
   if (rename != null) rename.setEnabled(enabledModify && files.length == 1);
  }
 }

 /** Returns the selected files
  * @return the selected files
  */
 public File[] getSelectedFiles()
 {
  // getSelectedRows gives view indices; getValueAt is also view-based, so the result follows what
  // is shown, in top-to-bottom selection order. An empty selection gives an empty array.
  int[] rows = this.tableFiles.getSelectedRows();
  if (rows == null) return new File[0];
  Vector files = new Vector(0);
  for (int row : rows) files.addElement((File)((DisplayItem)this.tableFiles.getValueAt(row,0)).userObject);
  int size = files.size();
  File[] selection = new File[size];
  for (int ii = 0; ii < size; ii++) selection[ii] = (File)files.elementAt(ii);
  files.removeAllElements();
  return selection;
 }
 
 /** Deletes the selected files. The method prompts for each entry unless all
  * remaining entries are confirmed at once, errors will be handled with a
  * retry/continue option.
  */
 protected void deleteFiles()
 {
  // Confirmation, deletion and error handling all run per entry inside one loop. Exceptions from
  // an entry are swallowed and the loop moves on to the next entry.
  File[] selectedFiles = this.getSelectedFiles();
  boolean deleteAll = false;
  boolean retry = false;
  // Counts only entries actually removed; it decides whether the table is refreshed and which
  // status message is shown.
  int count = 0;
  for (int ii = 0; ii < selectedFiles.length; ii++)
  {
   try
   {
    //Ask for deletion
    if (!deleteAll && !retry)
    {
     //Call confirmation dialog
     ChoiceDialog dialog = ChoiceDialog.createWarningDialog(this);
     // The confirmation buttons are, in order, 0 Delete, 1 Delete All, 2 Keep and 3 Cancel, and
     // the result is matched against these indexes.
     dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
     dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileSystemFindTab.class, "ASK_DELETE",new String[]{"(%entry%)"},new String[]{FileUtils.getDisplayPath(selectedFiles[ii])}));
     dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
     CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)dialog);
     dialog.setSize(new Dimension(440,220));
     dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE")).setName("BUTTON_DELETE");
     JButton buttonDeleteRest = dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE_ALL"));
     buttonDeleteRest.setName("BUTTON_DELETE_ALL");
     // Delete All is disabled on the last entry, where it would mean the same as Delete.
     buttonDeleteRest.setEnabled(ii + 1 < selectedFiles.length);
     dialog.addButton(CommonsCore.getText(FileSystemFindTab.class, "BUTTON_DELETE_KEEP")).setName("BUTTON_DELETE_KEEP");
     dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
     // Keep is the default button, so accepting the dialog without choosing deletes nothing.
     dialog.setDefaultButton(2);
     String eventName = "Commons_FileSystemFindFileDelete";
     CommonsCore.publishEvent(eventName,dialog);
     // Result 0 deletes this entry; 1 deletes it and suppresses later prompts; 2 skips to the next
     // entry; 3 or -1 (closed) stops the whole run. Example with three entries: Delete on the
     // first and Delete All on the second deletes the third without a prompt.
     int result = dialog.execute();
     CommonsCore.notifyEvent(eventName);
     //Process result: delete all, keep, cancel or closed
     if (result == 1) deleteAll = true;
     else if (result == 2) continue;
     else if (result == 3 || result == -1) break;
    }
    
    //-- Now delete after confirmation
    //Reset retry
    retry = false;
    // A directory's contents are removed first, since File.delete only succeeds on an empty
    // directory.
    if (selectedFiles[ii].isDirectory()) FileUtils.deleteDirectoryContents(selectedFiles[ii],false);
    // Failure is reported if delete returns false or the entry is still there afterwards.
    if (!selectedFiles[ii].delete() || selectedFiles[ii].exists())
    {
     ChoiceDialog dialog = ChoiceDialog.createErrorDialog(this);
     dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE_RETRY"));
     dialog.setMessageText(CommonsCore.getDefaultTextWithArgs(FileSystemFindTab.class, "ERROR_DELETE",new String[]{"(%entry%)"},new String[]{FileUtils.getDisplayPath(selectedFiles[ii])}));
     dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
     CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)dialog);
     dialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
     JButton buttonContinue = dialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
     buttonContinue.setName("BUTTON_CONTINUE");
     // Continue is disabled on the last entry, where there is nothing to continue to.
     buttonContinue.setEnabled(ii + 1 < selectedFiles.length);
     dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
     dialog.setDefaultButton(0);
     String eventName = "Commons_FileSystemFindDeleteRetry";
     CommonsCore.publishEvent(eventName,dialog);
     // Retry (0) steps ii back by one so the loop's increment returns to the same entry, and sets
     // retry so that entry is not confirmed again. Continue (1) leaves the entry uncounted, while
     // Cancel (2) or closing (-1) ends the run.
     int result = dialog.execute();
     CommonsCore.notifyEvent(eventName);
     //Process result: retry, cancel or closed
     if (result == 0) {retry = true; ii -= 1;}
     else if (result == 2 || result == -1) break;
    }
    else {count = count + 1;}
   }
   catch(Exception e) {}
  }
  // Nothing is refreshed when no entry was deleted; otherwise vanished entries are pruned from the
  // shared vector before the rebuild.
  if (count > 0) {
   //Remove non-existent files
   for (int ii = this.files.size() - 1; ii >= 0; ii--) {if (!((File)this.files.elementAt(ii)).exists()) this.files.removeElementAt(ii);}
   //Show success message
   String message = count == 1 ? CommonsCore.getText(FileSystemFindTab.class, "ENTRY_DELETED_SINGLE") : CommonsCore.getText(FileSystemFindTab.class, "ENTRY_DELETED_MULTI");
   // "(%count%)" is a regex group around the literal placeholder, so all occurrences are replaced
   // with the number.
   message = message.replaceAll("(%count%)",String.valueOf(count));
   java.net.URL icon = MessageLabel.informationIcon;
   // The failed figure is selected minus deleted, so it also includes entries kept or skipped.
   // Example: five selected and three deleted gives "Successfully deleted 3 entries, 2 failed"
   // with the warning icon.
   if (count < selectedFiles.length) {message += ", " + (selectedFiles.length - count) + " " + CommonsCore.getText(FileSystemFindTab.class, "FAILED"); icon = MessageLabel.warningIcon;}
   DockingManager manager = DockingUtils.findDockingManager(this);
   if (manager != null) manager.getStatusBar().showMessage(message,icon,5000);
   this.updateFilesTable();
   this.updateSelectionInfo();
   this.updateButtons();
  }
 }

 /** Updates the selection and size information according to the selection
  */
 protected void updateSelectionInfo()
 {
  // Three cases: one entry shows its kind and path plus byte size for files; several show a count
  // and, if all are files, a total; none blanks both labels with a space.
  File[] selectedFiles = this.getSelectedFiles();
  if (selectedFiles.length == 1)
  {
   String type = "";
   if (selectedFiles[0].isFile()) type = CommonsCore.getText(FileSystemFindTab.class, "FILE") + " ";
   else if (selectedFiles[0].isDirectory()) type = CommonsCore.getText(FileSystemFindTab.class, "DIRECTORY") + " ";
   this.labelSelection.setText(type + selectedFiles[0].toString());
   // The size label is only filled for a plain file; for a directory it is blanked and its tooltip
   // removed.
   if (selectedFiles[0].isFile())
   {
    String bytes = CommonsCore.getText(FileSystemFindTab.class, "BYTES");
    String size = Utils.formatNumber(selectedFiles[0].length());
    this.labelSize.setText(size + " " + bytes);
    this.labelSize.setToolTipText(this.labelSize.getText());
   }
   else {this.labelSize.setText(" "); this.labelSize.setToolTipText(null);}
  }
  else if (selectedFiles.length > 1)
  {
   //Compute length, -1 if any entry is no file
   long length = 0;
   // A single non-file ends the sum at -1, so no partial total is shown. Example: files of 100 and
   // 250 bytes give 350, while adding a directory gives -1 and a blank size label.
   for (File file : selectedFiles)
   {
    if (!file.isFile()) {length = -1; break;}
    length += file.length();
   }
   String selected = CommonsCore.getText(VFSSessionTabController.class, "ENTRIES_SELECTED");
   this.labelSelection.setText(selectedFiles.length + " " + selected);
   // The label shows the formatted size, and the tooltip carries the exact byte count.
   if (length != -1)
   {
    String totally = CommonsCore.getText(VFSSessionTabController.class, "TOTALLY");
    this.labelSize.setText(totally + " " + Utils.formatSize(length));
    String bytes = Utils.formatNumber(length) + " " + CommonsCore.getText(this.getClass(), "BYTES") + " ";
    this.labelSize.setToolTipText(bytes);
   }
   else {this.labelSize.setText(" "); this.labelSize.setToolTipText(null);}
  }
  else {this.labelSelection.setText(" "); this.labelSize.setText(" "); this.labelSize.setToolTipText(null);}
 }

 /** Opens the selected entries */
 protected void openEntries()
 {
  // Acts only on exactly one selected file and only when a FileSystemWindow is found; the first
  // window found supplies the handlers and the status bar.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return;
  if (!entries[0].isFile()) return;
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length < 1) return;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  // Handlers are chained: each one receives only the entries no earlier handler claimed. Example:
  // if the first handler returns the single file, later handlers get an empty array and the system
  // open below is skipped.
  for (FileHandler fileHandler : (Vector<FileHandler>)fsw.fileHandlers)
  {
   File[] handled = fileHandler.open(entries,false);
   //Remove handled files to start default action
   File[] unhandled = new File[0];
   // Rebuilds the remaining entries by leaving out those in the handled result, one append at a
   // time.
   for (File entry:entries) {if (!Utils.arrayContains(entry,handled)) {unhandled = (File[])Utils.appendElement(unhandled,entry);}}
   entries = unhandled;
  }
  //Perform default action for unhandled files
  for (File entry:entries) GuiUtils.openFile(entry,fsw,fsw.getDockingManager().getStatusBar());
 }
 
 /** Edits the selected entries */
 protected void editEntries()
 {
  // Same handler chain as openEntries but through edit, with GuiUtils.editFile as the fallback for
  // entries no handler claimed.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return;
  if (!entries[0].isFile()) return;
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length < 1) return;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  for (FileHandler fileHandler : (Vector<FileHandler>)fsw.fileHandlers)
  {
   File[] handled = fileHandler.edit(entries,false);
   //Remove handled files to start default action
   File[] unhandled = new File[0];
   for (File entry:entries) {if (!Utils.arrayContains(entry,handled)) {unhandled = (File[])Utils.appendElement(unhandled,entry);}}
   entries = unhandled;
  }
  //Perform default action for unhandled files
  for (File entry:entries) GuiUtils.editFile(entry,fsw,fsw.getDockingManager().getStatusBar());
 }
 
 /** Hex-Edits the selected entries */
 protected void hexEditEntries()
 {
  // Same chain through hexedit, but with no fallback: if no handler claims the file, nothing
  // happens.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return;
  if (!entries[0].isFile()) return;
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length < 1) return;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  for (FileHandler fileHandler : (Vector<FileHandler>)fsw.fileHandlers)
  {
   File[] handled = fileHandler.hexedit(entries);
   //Remove handled files
   File[] unhandled = new File[0];
   for (File entry:entries) {if (!Utils.arrayContains(entry,handled)) {unhandled = (File[])Utils.appendElement(unhandled,entry);}}
   entries = unhandled;
  }
 }
 
 /** Renames the selected entries */
 protected void renameEntry()
 {
  // Works on a single selected entry only; unlike open and edit it also accepts directories.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return;

  //Ask for new file name
  String message = CommonsCore.getText(FileSystemController.class, "ASK_ENTER_ENTRY");
  String error = CommonsCore.getText(FileSystemController.class, "UNALLOWED_CHARS");
  // The dialog reuses the rename button's icon and takes its prompt and invalid-character text
  // from FileSystemController's translations.
  InputDialog dialog = InputDialog.createDefaultDialog(this,this.buttonRename_I18N.getIcon(),message,error);
  dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_INPUT_DIALOG_RENAME_ENTRY"));
  dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
  CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)dialog);
  // Pre-fills the current name so the user edits it rather than typing it anew.
  dialog.setInputText(entries[0].getName(),true);
  String eventName = "Commons_FileSystemRename";
  CommonsCore.publishEvent(eventName,dialog);
  int result = dialog.execute();
  CommonsCore.notifyEvent(eventName);
  // Anything but OK, including closing the dialog, leaves the entry untouched.
  if (result != InputDialog.BUTTON_OK) return;
  
  //Now rename file, create new and check existance
  boolean success = false;
  boolean finished = false;
  File newFile = null;
  // Repeats the rename until it succeeds or the user cancels; each retry uses the same input text,
  // because the input dialog is not shown again.
  while (!finished)
  {
   try
   {
    // The new path keeps the old parent directory, so renaming never moves the entry elsewhere.
    newFile = new File(entries[0].getParent() + File.separator + dialog.getInput());
    // Success needs both renameTo to report true and the new path to exist afterwards.
    if (!entries[0].renameTo(newFile) || !newFile.exists())
    {
     ChoiceDialog errorDialog = ChoiceDialog.createErrorDialog(this);
     errorDialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RENAME_RETRY"));
     message = CommonsCore.getDefaultTextWithArgs(FileSystemController.class, "ERROR_RENAME_ENTRY",new String[]{"(%entry%)","(%newentry%)"},new String[]{FileUtils.getDisplayPath(entries[0]),dialog.getInput()});
     errorDialog.setMessageText(message);
     errorDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
     CommonsCore.getInstance().applyMenuItemsToDialog((JDialog)errorDialog);
     errorDialog.setSize(new Dimension(400,220));
     errorDialog.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
     errorDialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
     errorDialog.setDefaultButton(0);
     eventName = "Commons_FileSystemFindRenameRetry";
     CommonsCore.publishEvent(eventName,errorDialog);
     // Retry is button 0 and Cancel button 1; only Cancel or closing (-1) ends the loop without
     // success.
     result = errorDialog.execute();
     CommonsCore.notifyEvent(eventName);
     //Finish on cancel or closed, retry otherwise
     if (result == 1 || result == -1) finished = true;
    }
    else {finished = true; success = true;}
   }
   catch(Exception e)
   {
    // Exceptions are logged and the loop runs again with the same input.
    CommonsCore.logException(e);
   }
  }
  
  //Reset find result vector and refresh
  if (!success) return;
  // The new file takes the old one's index, so in found order the renamed entry keeps its row.
  int index = this.files.indexOf(entries[0]);
  this.files.removeElement(entries[0]);
  this.files.insertElementAt(newFile, index);
  //Remove non-existent files (should not be the case)
  for (int ii = this.files.size() - 1; ii >= 0; ii--) {if (!((File)this.files.elementAt(ii)).exists()) this.files.removeElementAt(ii);}
  this.updateFilesTable();
  this.updateSelectionInfo();
  this.updateButtons();

  //Show success message
  DockingManager manager = DockingUtils.findDockingManager(this);
  if (manager != null)
  {
   message = CommonsCore.getText(FileSystemController.class, "RENAME_SUCCESS");
   manager.getStatusBar().showMessage(message,MessageLabel.informationIcon,5000);
  }
 }

 /** Copies the files to the clipboard */
 protected void copyFiles()
 {
  // Copies the current selection; the status message appears only when a docking manager is found,
  // and exceptions are swallowed.
  try {
   //Copy files to clipboard
   GuiUtils.copyFilesToClipboard(this.getSelectedFiles());
   DockingManager manager = DockingUtils.findDockingManager(this);
   if (manager != null) manager.getStatusBar().showMessage(CommonsCore.getText(FileSystemFindTab.class, "COPIED_SELECTION"),MessageLabel.informationIcon,5000);
  } catch (Exception e) {}
 }

 @Override
 public void configureUnit(String unit,Configuration config)
 {
  //Restore table state and layout
  ComponentStateUtils.restoreTable(unit,config,this.tableFiles,"tableFiles");
  ComponentStateUtils.restoreToggleButton(unit,config,this.toggleButtonSort_I18N,"toggleButtonSort");
  // Rebuilds after restoring because the restored toggle may change the row order.
  this.updateFilesTable();
  this.updateSelectionInfo();
 }
 
 @Override
 public void storeUnit(String unit,Configuration config)
 {
  //Store table state and layout
  ComponentStateUtils.saveTable(unit,config,this.tableFiles,"tableFiles");
  ComponentStateUtils.saveToggleButton(unit,config,this.toggleButtonSort_I18N,"toggleButtonSort");
 }

 @Override
 public void unitRegistered(Workspace workspace,String unit) {}
 @Override
 public void unitUnregistered(Workspace workspace,String unit) {}
 
 /** Adds a tab listener to the visible instance
  * @param listener the tab listener to add
  */
 public void addTabListener(TabListener listener)
 {
  // Duplicates, judged by equals, are ignored, so a listener is notified once per event.
  if (!this.listeners.contains(listener)) this.listeners.addElement(listener);
 }
 
 /** Removes a tab listener from the visible instance
  * @param listener tab listener to remove
  */
 public void removeTabListener(TabListener listener)
 {
  // Removes one occurrence; since add never stores duplicates, that removes the listener
  // completely.
  this.listeners.remove(listener);
 }

 /** Sets the help ID to the file system find tab. The help ID takes
  * precedence over the help ID of the tabbed window.
  * @param helpID help ID to set
  */
 public void setHelpID(String helpID)
 {
  this.helpID = helpID;
 }

 /** Sets the help ID for renaming entries. The value is stored as the
  * help ID of the tab.
  * @param helpID help ID to set
  */
 public void setHelpIDRenameDialog(String helpID)
 {
  this.helpID = helpID;
 }

 /** Checks whether the selection can be opened through the system default
  * @return whether the selection can be opened through the system default
  */
 protected boolean checkSystemOpen()
 {
  // Returns true (use the system default) unless exactly one file is selected, a FileSystemWindow
  // exists and some handler claims the file; the first claiming handler ends the search with
  // false.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return true;
  if (!entries[0].isFile()) return true;
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length < 1) return true;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  for (FileHandler fileHandler : (Vector<FileHandler>)fsw.fileHandlers)
  {
   // Passes true where openEntries passes false; the result only tells whether any handler
   // returned at least one entry.
   File[] handled = fileHandler.open(entries,true);
   if (handled != null && handled.length >= 1) return false;
  }
  return true;
 }
 
 /** Checks whether the selection can be edited through the system default
  * @return whether the selection can be edited through the system default
  */
 protected boolean checkSystemEdit()
 {
  // Mirror of checkSystemOpen through the handlers' edit method; it decides the "(System)" suffix
  // on the popup's Edit item.
  File[] entries = this.getSelectedFiles();
  if (entries == null || entries.length != 1) return true;
  if (!entries[0].isFile()) return true;
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length < 1) return true;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  for (FileHandler fileHandler : (Vector<FileHandler>)fsw.fileHandlers)
  {
   File[] handled = fileHandler.edit(entries,true);
   if (handled != null && handled.length >= 1) return false;
  }
  return true;
 }

 @SuppressWarnings("unchecked")
 // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
 private void initComponents()
 {

 javax.swing.JPanel panelFiles = new javax.swing.JPanel();
 this.scrollPane = new javax.swing.JScrollPane();
 this.tableFiles = new javax.swing.JTable();
 javax.swing.JToolBar toolBarFiles = new javax.swing.JToolBar();
 this.toggleButtonSort_I18N = new javax.swing.JToggleButton();
 this.buttonOpen_I18N = new javax.swing.JButton();
 this.buttonEdit_I18N = new javax.swing.JButton();
 this.buttonHexEdit_I18N = new javax.swing.JButton();
 this.buttonDelete_I18N = new javax.swing.JButton();
 this.buttonRename_I18N = new javax.swing.JButton();
 this.buttonShow_I18N = new javax.swing.JButton();
 javax.swing.JPanel panelSelectionInfo = new javax.swing.JPanel();
 this.labelSelection = new javax.swing.JLabel();
 this.labelSize = new javax.swing.JLabel();

 this.setBorder(null);
 this.setName("this"); // NOI18N
 this.setLayout(new java.awt.BorderLayout());

 panelFiles.setName("panelFiles"); // NOI18N
 // Two columns (fill, preferred) and three rows (preferred, fill, preferred): the scroll pane
 // fills column 0 over rows 0–1, the toolbar column 1 over all rows, and the info panel row 2 of
 // column 0.
 panelFiles.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{TableLayout.FILL, TableLayoutConstraints.PREFERRED}, {TableLayoutConstraints.PREFERRED, TableLayout.FILL, TableLayoutConstraints.PREFERRED}}));

 this.scrollPane.setName("scrollPane"); // NOI18N

 // Placeholder model with one empty row and five headers; the constructor replaces it with the
 // six-column FoundFilesTableModel.
 this.tableFiles.setModel(new FileSystemFindTabReadOnlyTableModel(this,
  new Object [][] {
   {null, null, null, null, null}
  },
  new String [] {
   "Name", "drwx", "Size", "Type", "Modified"
  }
 ));
 this.tableFiles.setShowHorizontalLines(false);
 this.tableFiles.setShowVerticalLines(false);
 this.tableFiles.setFocusTraversalPolicyProvider(true);
 // With auto-resize off the preferred widths set in the constructor are kept and wide content
 // scrolls horizontally.
 this.tableFiles.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
 this.tableFiles.setName("tableFiles"); // NOI18N
 this.scrollPane.setViewportView(this.tableFiles);

 panelFiles.add(this.scrollPane, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

 toolBarFiles.setFloatable(false);
 toolBarFiles.setRollover(true);
 // Orientation 1 is SwingConstants.VERTICAL, so the buttons stack in the right-hand column.
 toolBarFiles.setOrientation(1);
 toolBarFiles.setName("toolBar"); // NOI18N

 this.toggleButtonSort_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png"))); // NOI18N
 this.toggleButtonSort_I18N.setToolTipText("Sort alphabetically or show in order of finding");
 // These action command strings ("sort", "open", "edit", "hexedit", "delete", "rename", "show")
 // are what actionPerformed compares against, and the popup items copy them.
 this.toggleButtonSort_I18N.setActionCommand("sort");
 this.toggleButtonSort_I18N.setName("toggleButtonSort_I18N"); // NOI18N
 toolBarFiles.add(this.toggleButtonSort_I18N);

 this.buttonOpen_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png"))); // NOI18N
 this.buttonOpen_I18N.setToolTipText("Let the system open/execute the file if an application is configured");
 this.buttonOpen_I18N.setActionCommand("open");
 this.buttonOpen_I18N.setName("buttonOpen_I18N"); // NOI18N
 toolBarFiles.add(this.buttonOpen_I18N);

 this.buttonEdit_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png"))); // NOI18N
 this.buttonEdit_I18N.setToolTipText("Let the system start an editor for the file if configured");
 this.buttonEdit_I18N.setActionCommand("edit");
 this.buttonEdit_I18N.setName("buttonEdit_I18N"); // NOI18N
 toolBarFiles.add(this.buttonEdit_I18N);

 this.buttonHexEdit_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/text_binary_16.png"))); // NOI18N
 this.buttonHexEdit_I18N.setToolTipText("Let the system start an hexeditor for the file if configured");
 this.buttonHexEdit_I18N.setActionCommand("hexedit");
 this.buttonHexEdit_I18N.setName("buttonHexEdit_I18N"); // NOI18N
 toolBarFiles.add(this.buttonHexEdit_I18N);

 this.buttonDelete_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png"))); // NOI18N
 this.buttonDelete_I18N.setToolTipText("Delete the selected entries");
 this.buttonDelete_I18N.setActionCommand("delete");
 this.buttonDelete_I18N.setName("buttonDelete_I18N"); // NOI18N
 toolBarFiles.add(this.buttonDelete_I18N);

 this.buttonRename_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png"))); // NOI18N
 this.buttonRename_I18N.setToolTipText("Renames the selected entry");
 this.buttonRename_I18N.setActionCommand("rename");
 this.buttonRename_I18N.setName("buttonRename_I18N"); // NOI18N
 toolBarFiles.add(this.buttonRename_I18N);

 this.buttonShow_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png"))); // NOI18N
 this.buttonShow_I18N.setToolTipText("Show entry in file system window");
 this.buttonShow_I18N.setActionCommand("show");
 this.buttonShow_I18N.setName("buttonShow_I18N"); // NOI18N
 toolBarFiles.add(this.buttonShow_I18N);

 panelFiles.add(toolBarFiles, new TableLayoutConstraints(1, 0, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

 panelSelectionInfo.setBorder(new javax.swing.border.EmptyBorder(3, 0, 0, 0));
 panelSelectionInfo.setName("panel3"); // NOI18N
 panelSelectionInfo.setLayout(new java.awt.BorderLayout(10, 0));

 // Sample texts for the designer; updateSelectionInfo overwrites both labels when the tab is
 // built.
 this.labelSelection.setText("C:\\Temp\\somefile.txt");
 this.labelSelection.setName("labelSelection"); // NOI18N
 panelSelectionInfo.add(this.labelSelection, java.awt.BorderLayout.CENTER);

 this.labelSize.setText("203 KB");
 this.labelSize.setBorder(new javax.swing.border.EmptyBorder(0, 0, 0, 10));
 this.labelSize.setName("labelSize"); // NOI18N
 panelSelectionInfo.add(this.labelSize, java.awt.BorderLayout.EAST);

 panelFiles.add(panelSelectionInfo, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

 this.add(panelFiles, java.awt.BorderLayout.CENTER);
 }// </editor-fold>//GEN-END:initComponents

 @Override
 public void valueChanged(javax.swing.event.ListSelectionEvent e)
 {
  // Skips intermediate events while a selection is being dragged, so buttons and labels update
  // once when it settles.
  if (e.getValueIsAdjusting()) return;
  this.updateButtons();
  this.updateSelectionInfo();
 }
 
 @Override
 public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {}
 @Override
 public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {}
 
 /**
  * Rebuilt on every opening: items from each handler come first, then cut, copy, paste and move,
  * then open, edit and hex-edit, then delete and rename, then show. Without a FileSystemWindow the
  * menu stays empty.
  */
 @Override
 public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e)
 {
  //Call registered file handlers
  this.popupMenu.removeAll();
  DockingWindow[] windows = DockingManager.findWindows(this,FileSystemWindow.class);
  if (windows.length == 0) return;
  FileSystemWindow fsw = (FileSystemWindow)windows[0];
  File[] loaded = this.getSelectedFiles();
  Vector fileHandlers = fsw.getFileHandlers();
  int size = fileHandlers.size();
  for (int ii = 0; ii < size; ii++)
  {
   FileHandler fileHandler = (FileHandler)fileHandlers.elementAt(ii);
   // Handlers get the current selection; a null element in the returned array becomes a separator.
   JMenuItem[] registeredMenuEntries = fileHandler.handle(loaded);
   if (registeredMenuEntries != null) for (JMenuItem item:registeredMenuEntries)
   {
    if (item != null) this.popupMenu.add(item);
    else this.popupMenu.addSeparator();
   }
  }
  // The separator is added whenever at least one handler exists, even if none contributed items.
  if (size > 0) this.popupMenu.addSeparator();
  
  //Handler-independent entries: cut, copy, paste, move
  JMenuItem menuEntryCut_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_CUT"));
  // Cut copies both the enabled state and the "delete" command of the delete button, so choosing
  // it runs deleteFiles.
  menuEntryCut_I18N.setEnabled(this.buttonDelete_I18N.isEnabled());
  menuEntryCut_I18N.setActionCommand(this.buttonDelete_I18N.getActionCommand());
  menuEntryCut_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryCut_I18N);
  JMenuItem menuEntryCopy_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_COPY"));
  // Copy follows the delete button's state, matching updateButtons, which gates the Copy action on
  // the same condition.
  menuEntryCopy_I18N.setEnabled(this.buttonDelete_I18N.isEnabled());
  menuEntryCopy_I18N.setActionCommand("copy");
  menuEntryCopy_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryCopy_I18N);
  JMenuItem menuEntryPaste_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_PASTE"));
  // Paste and Move are always disabled here; their commands match no branch in actionPerformed.
  menuEntryPaste_I18N.setEnabled(false);
  menuEntryPaste_I18N.setActionCommand("paste");
  menuEntryPaste_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryPaste_I18N);
  JMenuItem menuEntryMove_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_MOVE"));
  menuEntryMove_I18N.setEnabled(false);
  menuEntryMove_I18N.setActionCommand("move");
  menuEntryMove_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryMove_I18N);
  
  //Handler-dependent or adapted default entries: open, edit, hex-edit
  this.popupMenu.addSeparator();
  // The "(System)" suffix marks that no handler claims the selection and the system default will
  // be used.
  String systemOpen = this.checkSystemOpen() ? " " + CommonsCore.getText(FileSystemFindTab.class,"ITEM_USE_SYSTEM") : "";
  JMenuItem menuEntryOpen_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_OPEN") + systemOpen);
  menuEntryOpen_I18N.setEnabled(this.buttonOpen_I18N.isEnabled());
  menuEntryOpen_I18N.setActionCommand(this.buttonOpen_I18N.getActionCommand());
  menuEntryOpen_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryOpen_I18N);
  String systemEdit = this.checkSystemEdit() ? " " + CommonsCore.getText(FileSystemFindTab.class,"ITEM_USE_SYSTEM") : "";
  JMenuItem menuEntryEdit_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_EDIT") + systemEdit);
  menuEntryEdit_I18N.setEnabled(this.buttonEdit_I18N.isEnabled());
  menuEntryEdit_I18N.setActionCommand(this.buttonEdit_I18N.getActionCommand());
  menuEntryEdit_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryEdit_I18N);
  JMenuItem menuEntryHexEdit_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_HEXEDIT"));
  menuEntryHexEdit_I18N.setEnabled(this.buttonHexEdit_I18N.isEnabled());
  menuEntryHexEdit_I18N.setActionCommand(this.buttonHexEdit_I18N.getActionCommand());
  menuEntryHexEdit_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryHexEdit_I18N);
  
  //Handler-independent entries: delete, rename
  this.popupMenu.addSeparator();
  JMenuItem menuEntryDelete_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_DELETE"));
  menuEntryDelete_I18N.setEnabled(this.buttonDelete_I18N.isEnabled());
  menuEntryDelete_I18N.setActionCommand(this.buttonDelete_I18N.getActionCommand());
  menuEntryDelete_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryDelete_I18N);
  JMenuItem menuEntryRename_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_RENAME"));
  menuEntryRename_I18N.setEnabled(this.buttonRename_I18N.isEnabled());
  menuEntryRename_I18N.setActionCommand(this.buttonRename_I18N.getActionCommand());
  menuEntryRename_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryRename_I18N);
  
  //Show entry
  this.popupMenu.addSeparator();
  JMenuItem menuEntryShow_I18N = new JMenuItem(CommonsCore.getText(FileSystemFindTab.class,"ITEM_SHOW_ENTRY"));
  menuEntryShow_I18N.setEnabled(this.buttonShow_I18N.isEnabled());
  menuEntryShow_I18N.setActionCommand(this.buttonShow_I18N.getActionCommand());
  menuEntryShow_I18N.addActionListener(this);
  this.popupMenu.add(menuEntryShow_I18N);
 }

 /**
  * Every action is posted to the Event Dispatch Thread and run later, so dialogs and table changes
  * happen there; after each branch the buttons are refreshed.
  */
 @Override
 public void actionPerformed(java.awt.event.ActionEvent evt)
 {
  //Process later on the Event Dispatch Thread
  SwingUtilities.invokeLater(new Runnable()
  {
   @Override
   public void run()
   {
    String command = evt.getActionCommand();
    // Show needs exactly one existing entry and a FileSystemWindow; returning here also skips the
    // final updateButtons.
    if (command.equals(FileSystemFindTab.this.buttonShow_I18N.getActionCommand()))
    {
     File[] entries = FileSystemFindTab.this.getSelectedFiles();
     if (entries.length != 1 || !entries[0].exists()) return;
     DockingWindow[] windows = DockingManager.findWindows(FileSystemFindTab.this,FileSystemWindow.class);
     if (windows.length == 0) return;
     FileSystemWindow fsw = (FileSystemWindow)windows[0];
     // Directories are shown as folders and files are shown within their folder, each through the
     // first FileSystemWindow found.
     if (entries[0].isDirectory()) fsw.showFolder(entries[0],true,true);
     else fsw.showFile(entries[0],true);
    }
    else if (command.equals(FileSystemFindTab.this.buttonDelete_I18N.getActionCommand()))
    {
     FileSystemFindTab.this.deleteFiles();
    }
    else if (command.equals(FileSystemFindTab.this.toggleButtonSort_I18N.getActionCommand()))
    {
     // Toggling only rebuilds; updateFilesTable reads the toggle's new state itself.
     FileSystemFindTab.this.updateFilesTable();
     FileSystemFindTab.this.updateSelectionInfo();
    }
    else if (command.equals(FileSystemFindTab.this.buttonOpen_I18N.getActionCommand()))
    {
     FileSystemFindTab.this.openEntries();
    }
    else if (command.equals(FileSystemFindTab.this.buttonEdit_I18N.getActionCommand()))
    {
     FileSystemFindTab.this.editEntries();
    }
    else if (command.equals(FileSystemFindTab.this.buttonHexEdit_I18N.getActionCommand()))
    {
     FileSystemFindTab.this.hexEditEntries();
    }
    else if (command.equals(FileSystemFindTab.this.buttonRename_I18N.getActionCommand()))
    {
     FileSystemFindTab.this.renameEntry();
    }
    else if (command.equals("copy"))
    {
     // "copy" is only set by the popup's Copy item; the keyboard path uses the copy action
     // installed in the constructor.
     FileSystemFindTab.this.copyFiles();
    }
    //Update buttons
    FileSystemFindTab.this.updateButtons();
   }
  });
 }
}
