package com.lf.commons.docking.crypto;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.filesys.FileSystemWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.Utils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Container for crypto results.
 */
public class CryptoResultsTab
  extends JPanel
  implements TabbedWindowTab, Controllable, ConfigurableUnit,
    ActionListener, PopupMenuListener, ListSelectionListener
{
  // crypto operation modes //////////////////

  /** Encryption crypto operation mode. */
  public static final int MODE_ENCRYPT = 1;
  /** Cryptographic signature crypto operation mode. */
  public static final int MODE_ENCRYPT_SIGN = 2;
  /** Decryption crypto operation mode. */
  public static final int MODE_DECRYPT = 3;
  /** Verify signature of crypto operation mode. */
  public static final int MODE_DECRYPT_VERIFY = 4;

  // tab attributes //////////////////////////

  /** Tab title. */
  protected String title = null;

  /** Tab icon. */
  protected Icon icon = null;

  /** Current message. */
  protected ActionDescriptor message = null;

  /** Hosting tabbed window. */
  protected TabbedWindow tabbedWindow = null;

  /** Flag indicating that closing this tab is allowed. */
  protected boolean closeAllowed = true;

  // table attributes ////////////////////////

  /** Column labels for file table. */
  protected String[] filesColumns = null;

  /** Column classes for file table. */
  protected Class[] filesClasses = new Class[] {File.class, Long.class, File.class, Long.class,
      Integer.class, CryptoResult.class, KeyPairInformation[].class,
      KeyPairInformation[].class};
  /** Content data for file table. */
  protected Object[][] filesData = null;

  /** Vector of files. (<b>Contained items are {@link CryptoResult} objects.</b>) */
  protected Vector files = null;

  /** Popup menu. */
  protected JPopupMenu popupMenuFiles = null;

  /** Sorted list of input files. */
  protected File[] filesSorted = null;

  /** Flag indicating that sorted files are to be provided. */
  protected boolean sortedFiles = false;

  // registered commands /////////////////////

  /** List of supported actions. */
  protected String[] supportedActions = new String[] {
    "Close Tab", "Delete", "Refresh",
    "Hide Window", "Help"
  };

  // control attributes //////////////////////

  /** Commands assigned to the current control. */
  protected ActionCommand[] actions = null;

  /** Registered tab listeners. (<b>Contained items are {@link TabListener} objects.</b>) */
  protected Vector listeners = null;

  /** Help ID for the dockable tab. */
  protected String helpID = null;

  /** Crypto operation mode ({@link #MODE_ENCRYPT}, {@link #MODE_DECRYPT}...). */
  protected int mode;

  /** Icon for encryption mode. */
  protected ImageIcon iconEncrypt = null;

  /** Icon for signing mode. */
  protected ImageIcon iconSign = null;

  /** Icon for decryption mode. */
  protected ImageIcon iconDecrypt = null;

  /** Icon for signature verification mode. */
  protected ImageIcon iconVerify = null;

  ////////////////////////////////////////////

  /**
   * Constructor.
   */
  @Translations(entries={
    @TranslationEntry(key="COLUMN_ENCRYPT_SOURCE_FILE",  value="Source File"),
    @TranslationEntry(key="COLUMN_DECRYPT_SOURCE_FILE",  value="Encrypted File"),
    @TranslationEntry(key="COLUMN_SIZE", value="Size"),
    @TranslationEntry(key="COLUMN_ENCRYPT_TARGET_FILE",  value="Encrypted File"),
    @TranslationEntry(key="COLUMN_DECRYPT_TARGET_FILE",  value="Decrypted File"),
    @TranslationEntry(key="COLUMN_TMS",  value="t/ms"),
    @TranslationEntry(key="COLUMN_STATUS",  value="Status"),
    @TranslationEntry(key="ASK_DELETE",
         value="<html>Shall the entry and its contents be deleted?<br>"+
               "You will not be able to restore it, the data will be lost!<br>"+
               "&nbsp;<br>"+
               "%entry%</html>"),
    @TranslationEntry(key="BUTTON_DELETE", value="Delete"),
    @TranslationEntry(key="BUTTON_DELETE_ALL", value="Delete All"),
    @TranslationEntry(key="BUTTON_DELETE_KEEP", value="Keep"),
    @TranslationEntry(key="ERROR_DELETE",
         value="<html>The following entry could not be deleted:<br>"+
               "&nbsp;<br>"+
               "%entry%</html>"),
    @TranslationEntry(key="ENTRY_DELETED_SINGLE", value="Successfully deleted %count% entry"),
    @TranslationEntry(key="ENTRY_DELETED_MULTI", value="Successfully deleted %count% entries"),
    @TranslationEntry(key="FAILED", value="failed"),
    @TranslationEntry(key="ITEM_ENCRYPT_SHOW",   value="Show Encrypted File"),
    @TranslationEntry(key="ITEM_ENCRYPT_DELETE", value="Delete Encrypted File..."),
    @TranslationEntry(key="ITEM_ENCRYPT_OPEN",   value="Open Source File..."),
    @TranslationEntry(key="ITEM_ENCRYPT_EDIT",   value="Edit Source File..."),
    @TranslationEntry(key="ITEM_DECRYPT_SHOW",   value="Show Decrypted File"),
    @TranslationEntry(key="ITEM_DECRYPT_DELETE", value="Delete Decrypted File..."),
    @TranslationEntry(key="ITEM_DECRYPT_OPEN",   value="Open Decrypted File..."),
    @TranslationEntry(key="ITEM_DECRYPT_EDIT",   value="Edit Decrypted File..."),
    @TranslationEntry(key="TOOLTIP_OPEN_ENCRYPT", value="Let the system open/execute the source file if an "+
                                    "application is configured"),
    @TranslationEntry(key="TOOLTIP_EDIT_ENCRYPT", value="Let the system start an editor for the source file if configured"),
    @TranslationEntry(key="TOOLTIP_OPEN_DECRYPT", value="Let the system open/execute the decrypted file if an "+
                                    "application is configured"),
    @TranslationEntry(key="TOOLTIP_EDIT_DECRYPT", value="Let the system start an editor for the decrypted file if configured")
  })
  public CryptoResultsTab()
  {
    initComponents();
  } // end of CryptoResultsTab()

  /**
   * Constructor with file list.
   * @param anInputFiles    Vector of files. (<b>Contained items are {@link CryptoResult} objects.</b>)
   * @param aTitle          Tab title.
   * @param anIcon          Tab icon.
   * @param aMessage        Current message.
   * @param anOperationMode the crypt operation mode.
   */
  public CryptoResultsTab (Vector anInputFiles, String aTitle,
                           Icon anIcon, ActionDescriptor aMessage, int anOperationMode,
                           ImageIcon anIconEncrypt, ImageIcon anIconSign,
                           ImageIcon anIconDecrypt, ImageIcon anIconVerify)
  {
    super ();

    initComponents ();

    // In a GUI builder the component is only drawn, so mode validation, registration and listener
    // wiring are skipped; mode stays 0 and files stays null there.
    if (Beans.isDesignTime ()) return;

    // Only the four MODE_ constants are accepted. Later code picks texts and source/target columns
    // by testing for the decrypt modes, so an unknown value would silently act as encrypt.
    if (anOperationMode != MODE_ENCRYPT && anOperationMode != MODE_ENCRYPT_SIGN &&
        anOperationMode != MODE_DECRYPT && anOperationMode != MODE_DECRYPT_VERIFY) {
      throw new IllegalArgumentException ("Operational mode is invalid");
    }

    mode = anOperationMode;
    iconEncrypt = anIconEncrypt;
    iconSign = anIconSign;
    iconDecrypt = anIconDecrypt;
    iconVerify = anIconVerify;

    CommonsCore.registerObject (this, CryptoResultsTab.class);

    // Created before any tab callback can run; the tab* methods iterate this vector without a null
    // check.
    listeners = new Vector (0);

    // Both decrypt modes share the decrypt labels and tooltips; every other accepted mode falls
    // through to the encrypt labels.
    if (mode == MODE_DECRYPT || mode == MODE_DECRYPT_VERIFY)
    {
      filesColumns =
        new String[] { CommonsCore.getText (CryptoResultsTab.class, "COLUMN_DECRYPT_SOURCE_FILE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_SIZE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_DECRYPT_TARGET_FILE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_SIZE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_TMS"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_STATUS"),
                       "", "" };
      buttonOpenFiles.setToolTipText (CommonsCore.getText (CryptoResultsTab.class, "TOOLTIP_OPEN_DECRYPT"));
      buttonEditFiles.setToolTipText (CommonsCore.getText (CryptoResultsTab.class, "TOOLTIP_EDIT_DECRYPT"));
    } else {
      filesColumns =
        new String[] { CommonsCore.getText (CryptoResultsTab.class, "COLUMN_ENCRYPT_SOURCE_FILE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_SIZE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_ENCRYPT_TARGET_FILE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_SIZE"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_TMS"),
                       CommonsCore.getText (CryptoResultsTab.class, "COLUMN_STATUS"),
                       "", "" };
      buttonOpenFiles.setToolTipText (CommonsCore.getText (CryptoResultsTab.class, "TOOLTIP_OPEN_ENCRYPT"));
      buttonEditFiles.setToolTipText (CommonsCore.getText (CryptoResultsTab.class, "TOOLTIP_EDIT_ENCRYPT"));
    }

    // initialize data
    files = anInputFiles;

    // initialize properties
    title = aTitle;
    icon = anIcon;
    message = aMessage;

    // Initialize table model:
    final FilesTableModel model = new FilesTableModel (this);
    try {
      // Swing models must be set on the event dispatch thread. invokeAndWait is used off that
      // thread so the model exists before the column sizing below reads the column model.
      Runnable setTabelModel = () -> tableFiles.setModel (model);

      if (SwingUtilities.isEventDispatchThread ()) {
        setTabelModel.run ();
      } else {
        // A failure here is swallowed, and the column sizing that follows would then run against
        // the placeholder model.
        SwingUtilities.invokeAndWait (setTabelModel);
      }
    } catch (Exception e) { ; }

    // set column sizes
    double fontScaling = 1.28d;
    // Base widths scaled by 1.28, e.g. 150 becomes 192 px and 70 becomes 89 px (the int cast
    // truncates). Indexes 0 to 7 assume exactly eight columns.
    tableFiles.getColumnModel ().getColumn (0).setPreferredWidth ((int)(150d*fontScaling));
    tableFiles.getColumnModel ().getColumn (1).setPreferredWidth ((int)( 70d*fontScaling));
    tableFiles.getColumnModel ().getColumn (2).setPreferredWidth ((int)(150d*fontScaling));
    tableFiles.getColumnModel ().getColumn (3).setPreferredWidth ((int)( 70d*fontScaling));
    tableFiles.getColumnModel ().getColumn (4).setPreferredWidth ((int)( 50d*fontScaling));
    tableFiles.getColumnModel ().getColumn (5).setPreferredWidth ((int)(180d*fontScaling));
    tableFiles.getColumnModel ().getColumn (6).setPreferredWidth ((int)( 20d*fontScaling));
    tableFiles.getColumnModel ().getColumn (7).setPreferredWidth ((int)( 20d*fontScaling));

    // Set a TableCellRenderer to show status, type and size:
    CryptoResultRenderer tableRenderer = new CryptoResultRenderer (this);
    // Registers the renderer per column class rather than per column. Columns sharing a class
    // (File at 0 and 2, Long at 1 and 3, the two key arrays) therefore share one registration.
    for (int col = 0; col < tableFiles.getColumnCount (); col++) {
      tableFiles.setDefaultRenderer (
        tableFiles.getColumnClass (col),
        tableRenderer
      );
    }

    // Customize the table:
    tableFiles.setShowGrid (false);
    tableFiles.setIntercellSpacing (new Dimension (0, 0));
    tableFiles.getSelectionModel ().addListSelectionListener (this);
    // Column reordering is disabled because the selection helpers read the target and source files
    // by fixed model/view index 2 and 0.
    tableFiles.getTableHeader ().setReorderingAllowed (false);

    // Initialize popup menu:
    popupMenuFiles = new JPopupMenu ();
    popupMenuFiles.addPopupMenuListener (this);

    // mouse handling for the file table
    FileTableMouseListener mouseListener = new FileTableMouseListener (this, mode);
    // Passes the mode so the mouse handling can tell encrypt results from decrypt results.
    tableFiles.addMouseListener (mouseListener);

    // add listeners
    toggleButtonSortFiles_I18N.addActionListener (this);
    toggleButtonIgnoredFiles_I18N.addActionListener (this);
    buttonShowFiles_I18N.addActionListener (this);
    buttonDeleteFiles_I18N.addActionListener (this);
    buttonOpenFiles.addActionListener (this);
    buttonEditFiles.addActionListener (this);

    // initialize views
    updateButtons ();

  } // end of CryptoResultsTab(Vector, String, Icon, ActionDescriptor, int, ImageIcon...)

  // tab handling ////////////////////////////

  /**
   * Finalizes the instance.
   */
  protected void finalize ()
    throws Throwable
  {
    // Clears the shared vectors after the superclass finalizer. The files vector is the caller's
    // own vector, so the caller sees it emptied too.
    super.finalize ();

    // destroy properties
    if (files != null) files.removeAllElements ();
    if (listeners != null) listeners.removeAllElements ();

  } // end of finalize()

  /**
   * Returns the tab title.
   * @return Tab title to display in tabbed window.
   */
  public String getTitle ()
  {
    return title;
  }

  /**
   * Returns the tab title to display in a ToolTip, if present. However, this can be null
   * when you return the same text than in method {@link #getTitle()}.
   * @return Tab ToolTip.
   */
  public String getToolTip ()
  {
    // return the same title
    return title;
  }

  /**
   * Returns an icon for the tab, if present. If so, the icon is displayed before the text.
   * @return Icon for a tab, or null if no icon is present.
   */
  public Icon getIcon ()
  {
    return icon;
  }

  /**
   * Returns the associated component to display in the tabbed window's tab.
   * @return Associated Component to display in tabbed window's tab.
   */
  public Component getComponent ()
  {
    return this;
  }

  /**
   * Returns the associated message for the tab, if available. If so, the message is displayed
   * via the status bar when the tab is shown.
   * @return Current message associated with tab, or null if no message has been specified.
   */
  public ActionDescriptor getMessage ()
  {
    // return current message
    return message;
  }

  /**
   * Returns <code>true</code> if closing this dockable tab is allowed, or <code>false</code>
   * so the tab can't be closed directly. However, the tab will be still closed if you
   * remove the tab via program.
   * @return <code>true</code> if closing dockable tab is allowed.
   */
  public boolean isCloseAllowed ()
  {
    return closeAllowed;
  }

  /**
   * Informs a TabbedWindowTab that it has been added to a TabbedWindow.
   * @param tabbedWindow TabbedWindow (where tab has been registered).
   * @param tabName      New tab name, identifies the tab within the TabbedWindow.
   */
  public void tabAdded (TabbedWindow tabbedWindow, String tabName)
  {
    // store tabbed window
    this.tabbedWindow = tabbedWindow;

    // The raw Vector is cast for iteration. Only TabListener instances are added via
    // addTabListener; a listener that adds or removes listeners during notification would make the
    // iterator throw.
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabAdded (tabbedWindow, tabName, this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it is about to be removed from the TabbedWindow.
   */
  public void tabBecomesRemoved ()
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabBecomesRemoved (this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it has been removed from the TabbedWindow.
   * @param tabbedWindow TabbedWindow (where tab has been found).
   * @param tabName      Removed tab name, identifies the tab within the TabbedWindow.
   */
  public void tabRemoved (TabbedWindow tabbedWindow, String tabName)
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabRemoved (tabbedWindow, tabName, this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it has become shown inside the TabbedWindow.
   */
  public void tabBecomesShown ()
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabBecomesShown (this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it has become hidden inside the TabbedWindow.
   */
  public void tabBecomesHidden ()
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabBecomesHidden (this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it currently is visible inside the TabbedWindow.
   */
  public void tabIsShowing ()
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabIsShowing (this);
    }
  }

  /**
   * Informs a TabbedWindowTab that it currently is not visible inside the TabbedWindow.
   */
  public void tabIsHiding ()
  {
    for (TabListener l : (Vector<TabListener>)listeners)
    {
      l.tabIsHiding (this);
    }
  }

  /**
   * Returns the assigned TabbedWindow, or null if the tabbed window is not available.
   * @return Assigned TabbedWindow, or null if not available.
   */
  public TabbedWindow getTabbedWindow ()
  {
    return tabbedWindow;
  }

  // table handling //////////////////////////

  /**
   * Refreshs the current tab content.
   */
  public void refresh ()
  {
    updateButtons ();
  } // end of refresh()

  // docking control /////////////////////////

  /**
   * Returns the control to start for executing the commands registered for the content.
   * @return The control to start for executing the registered actions.
   */
  public Controllable getActionDelegate ()
  {
    return this;
  }

  /**
   * Returns a list of supported actions.
   * @return List of supported actions.
   */
  public String[] getSupportedActions ()
  {
    return supportedActions;
  }

  /**
   * Will be called if a new control is to get executed for the commands. When is has
   * been called the first time, the method {@link #stopControl()} will be executed
   * when the control becomes unassigned.
   * @param actions The commands assigned to the current control.
   */
  public void startControl (ActionCommand[] actions)
  {
    // store actions
    this.actions = actions;
    // With null actions nothing can be enabled, but the buttons also stay as they are until the
    // next updateButtons call.
    if (this.actions == null) return;

    ActionCommand action;

    // assign command actions (enable them if available)
    action = ActionCommand.find (actions, "Close Tab");
    if (action != null)
    {
      action.setEnabled (true);
    }

    action = ActionCommand.find (actions, "Refresh");
    if (action != null)
    {
      action.setEnabled (true);
    }

    action = ActionCommand.find (actions, "Hide Window");
    if (action != null)
    {
      action.setEnabled (true);
    }

    action = ActionCommand.find (actions, "Help");
    // Help is enabled if either this tab or its hosting window carries a help ID; processAction
    // applies the same order of preference.
    String helpTabbed = tabbedWindow != null ? tabbedWindow.getHelpID () : null;
    if (action != null && (helpID != null || helpTabbed != null))
    {
      action.setEnabled (true);
    }

    // update view
    updateButtons ();

  } // end of startControl(ActionCommand[])

  /**
   * Will be called if a the current control is not needed any longer. The method
   * {@link #startControl(ActionCommand[])} will be executed when a new control gets used.
   */
  public void stopControl ()
  {
    actions = null;
  } // end of stopControl()

  /**
   * Let the control for this content receive commands.
   * @param anAction Command action triggered.
   */
  public void processAction (ActionCommand anAction)
  {
    String action = anAction.getName ();
    switch (action)
    {
      case "Close Tab" : // simulate closing tab
        // Assumes the tab has been added to a window; tabbedWindow is null before tabAdded.
        tabbedWindow.closeSelectedTab ();
        break;
      case "Delete" : // delete selected target file
        File[] selected = getSelectedTargetFiles ();
        // An empty selection is ignored without any dialog.
        if (selected.length == 0)
        {
          return;
        }
        deleteFiles (selected);
        break;
      case "Refresh" : // refresh data
        refresh ();
        break;
      case "Hide Window" : // hide the window
        DockingManager manager = DockingUtils.findDockingManager (this);
        if (manager != null) manager.hideWindow (tabbedWindow);
        break;
      case "Help" : // start a help viewer
        String helpTabbed = tabbedWindow != null ? tabbedWindow.getHelpID () : null;
        if (helpID != null)
        {
          Utils.browseUrl (helpID);
        } else if (helpTabbed != null) {
          Utils.browseUrl (helpTabbed);
        }
        break;
      default :
        break;
    } // end of switch(action)
  } // end of processAction(ActionCommand)

  /**
   * Updates the table.
   */
  protected void updateTable ()
  {
    // Ignored entries are identified by status 4. The row count is reduced before allocation so
    // filesData has no trailing empty rows.
    boolean hideIgnoredFiles = !toggleButtonIgnoredFiles_I18N.isSelected ();

    CryptoResult res;
    // The files vector is dereferenced without a check, so this needs the full constructor with a
    // non-null vector.
    int entries = files.size ();
    if (hideIgnoredFiles)
    {
      for (Enumeration e = files.elements (); e.hasMoreElements (); )
      {
        res = (CryptoResult)e.nextElement ();
        if (res.getStatus () == CryptoResult.STATUS_IGNORED)
        {
          entries--;
        }
      }
    }

    sortedFiles = toggleButtonSortFiles_I18N.isSelected ();
    if (sortedFiles)
    {
      // sort and prepare file list
      int size = files.size ();
      // Maps each source file back to its result so the order returned by sortFiles can be
      // re-joined with the data. Two results with equal source files would collapse into one key,
      // and the second would be shown twice.
      Hashtable files2 = new Hashtable (0);
      filesSorted = new File[size];
      for (int i = 0; i < size; i++)
      {
        res = (CryptoResult)files.elementAt (i);
        File newFile = res.getSourceFile ();
        filesSorted[i] = newFile;
        files2.put (newFile, res);
      }
      // Replaces the array with the sorted copy. Both branches fill columns 0 to 7 identically:
      // source, its length, target, its length, duration, the result itself, keys, and an empty
      // key array.
      filesSorted = FileUtils.sortFiles (filesSorted, false);

      // display items
      File file;
      int index = 0;
      filesData = new Object[entries][filesColumns.length];
      for (int i = 0; i < filesSorted.length; i++)
      {
        res = (CryptoResult)files2.get (filesSorted[i]);
        if (hideIgnoredFiles && res.getStatus () == CryptoResult.STATUS_IGNORED) continue;

        file = res.getSourceFile ();
        filesData[index][0] = file;
        // File.length yields 0 for a missing file, so deleted targets show size 0 rather than
        // failing.
        filesData[index][1] = Long.valueOf (file.length ());
        file = res.getTargetFile ();
        filesData[index][2] = file;
        filesData[index][3] = Long.valueOf (file.length ());
        filesData[index][4] = res.getDuration ();
        filesData[index][5] = res;
        filesData[index][6] = res.getCryptKeys ();
        filesData[index][7] = new KeyPairInformation[0];
        index++;
      }

      // remove work data
      files2.clear ();
    } else { // display same order as files were found
      // display items directly in file order
      File file;
      int index = 0;
      filesData = new Object[entries][filesColumns.length];
      for (Enumeration e = files.elements (); e.hasMoreElements (); )
      {
        res = (CryptoResult)e.nextElement ();
        if (hideIgnoredFiles && res.getStatus () == CryptoResult.STATUS_IGNORED) continue;

        file = res.getSourceFile ();
        filesData[index][0] = file;
        filesData[index][1] = Long.valueOf (file.length ());
        file = res.getTargetFile ();
        filesData[index][2] = file;
        filesData[index][3] = Long.valueOf (file.length ());
        filesData[index][4] = res.getDuration ();
        filesData[index][5] = res;
        filesData[index][6] = res.getCryptKeys ();
        filesData[index][7] = new KeyPairInformation[0];
        index++;
      }
    } // end of if(sortedFiles)

    // refresh table
    ((AbstractTableModel)tableFiles.getModel ()).fireTableDataChanged ();
    tableFiles.invalidate ();
    tableFiles.repaint ();

  } // end of updateTable()

  /**
   * Updates display of the buttons.
   */
  protected void updateButtons ()
  {
    FileSystemView fileSystemView = FileSystemView.getFileSystemView ();
    File[] selected = getSelectedTargetFiles ();
    // Delete is allowed only for a non-empty selection in which every file is writable and is not
    // a drive, root, computer node, system entry or the navigation-up marker; one protected file
    // disables it for all.
    boolean unprotectedFiles = selected.length != 0;
    for (File file : selected) {
      if (file.canWrite () == false ||
          fileSystemView.isComputerNode (file) ||
          fileSystemView.isDrive (file) ||
          fileSystemView.isFloppyDrive (file)   || fileSystemView.isFileSystemRoot (file) ||
          FileUtils.isSymbolicLink (file) ||
          file.equals (FileSystemWindow.NAVIGATION_UP))
      {
        unprotectedFiles = false;
      }
    }
    // Show, open and edit act on exactly one file, so they are enabled only for a single-row
    // selection.
    buttonShowFiles_I18N.setEnabled (selected.length == 1);
    buttonOpenFiles.setEnabled (selected.length == 1);
    buttonEditFiles.setEnabled (selected.length == 1);
    buttonDeleteFiles_I18N.setEnabled (unprotectedFiles);

    if (actions != null)
    {
      ActionCommand action;

      // assign actions
      // - DELETE
      action = ActionCommand.find (actions, "Delete");
      if (action != null) action.setEnabled (unprotectedFiles);
    }

  } // end of updateButtons()

  /**
   * Returns a list of current selected target files.
   * @return List of current selected target files.
   */
  public File[] getSelectedTargetFiles ()
  {
    int[] rows = tableFiles.getSelectedRows ();
    // getSelectedRows returns an empty array when nothing is selected, so this branch adds no
    // behaviour beyond the loop producing an empty result.
    if (rows == null)
    {
      return new File[0];
    }
    Vector files = new Vector (0);
    for (int r = 0; r < rows.length; r++)
    {
      // Reads view column 2, the target file; the fixed index relies on reordering being disabled.
      files.addElement ((File)tableFiles.getValueAt (rows[r], 2));
    }
    int size = files.size ();
    File[] filesToDelete = new File[size];
    for (int f = 0; f < size; f++)
    {
      filesToDelete[f] = (File)files.elementAt (f);
    }
    files.removeAllElements ();
    return filesToDelete;
  }

  /**
   * Returns a list of current selected source files.
   * @return List of current selected source files.
   */
  public File[] getSelectedSourceFiles ()
  {
    int[] rows = tableFiles.getSelectedRows ();
    if (rows == null)
    {
      return new File[0];
    }
    Vector files = new Vector (0);
    for (int r = 0; r < rows.length; r++)
    {
      // Reads view column 0, the source file; in encrypt modes open and edit use this instead of
      // the target.
      files.addElement ((File)tableFiles.getValueAt (rows[r], 0));
    }
    int size = files.size ();
    File[] filesToDelete = new File[size];
    for (int f = 0; f < size; f++)
    {
      filesToDelete[f] = (File)files.elementAt (f);
    }
    files.removeAllElements ();
    return filesToDelete;
  }

  /**
   * Deletes a list of files.
   * @param theFiles List of files to delete.
   */
  protected void deleteFiles (File[] theFiles)
  {
    // skipAsking is set by Delete All and suppresses the prompt for the rest of the list.
    // agreeToRetry suppresses it only for the single repeated attempt after Retry.
    boolean skipAsking = false;

    boolean agreeToRetry = false;
    int deleted = 0;
    ChoiceDialog choiceDialog;
    String eventName;
    JButton deleteAll;
    int result = -1;
    for (int f = 0; f < theFiles.length; f++)
    {
      try
      {
        // ask for deletion
        if (skipAsking == false && agreeToRetry == false)
        {
          choiceDialog = ChoiceDialog.createWarningDialog (this);
          choiceDialog.setMessageText (CommonsCore.getText (
            CryptoResultsTab.class, "ASK_DELETE"
          ).replace ("%entry%", FileUtils.getDisplayName (theFiles[f])));
          choiceDialog.allowEscapeOnKeyStroke (KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance ().applyMenuItemsToDialog ((JDialog)choiceDialog);
          choiceDialog.setSize (new Dimension (440, 220));
          choiceDialog.setHelpID (CommonsCore.getCacheValue ("COMMONS_HELP_ID_CHOICE_DIALOG_DELETE"));
          choiceDialog.addButton (
            CommonsCore.getText (CryptoResultsTab.class, "BUTTON_DELETE")
          ).setName ("BUTTON_DELETE");
          deleteAll = choiceDialog.addButton (
            CommonsCore.getText (CryptoResultsTab.class, "BUTTON_DELETE_ALL")
          );
          deleteAll.setName ("BUTTON_DELETE_ALL");
          // Delete All is offered only when more files follow the current one.
          deleteAll.setEnabled (f+1 < theFiles.length);
          choiceDialog.addButton (
            CommonsCore.getText (CryptoResultsTab.class, "BUTTON_DELETE_KEEP")
          ).setName ("BUTTON_DELETE_KEEP");
          choiceDialog.addButton (2).setName ("BUTTON_CANCEL");
          choiceDialog.setDefaultButton (2);
          eventName = "Commons_CryptoResultDelete";
          CommonsCore.getEventValue (eventName, choiceDialog);
          result = choiceDialog.execute ();
          CommonsCore.notifyEvent (eventName);
          // The results are button indexes in insertion order: 0 Delete, 1 Delete All, 2 Keep, 3
          // Cancel; -1 is returned for Escape.
          if (result == 1) // DELETE_ALL
          {
            skipAsking = true;
          } else if (result == 2) { // KEEP
            continue;
          } else if (result == 3 || result == -1) // CANCEL or ESCAPE
          {
            break;
          }
        }

        // Cleared before the attempt so a retry asks again on the next file, unless Delete All was
        // chosen.
        agreeToRetry = false;

        // delete directory contents first
        if (theFiles[f].isDirectory ())
        {
          // File.delete removes only empty directories, so the contents are cleared first.
          FileUtils.deleteDirectoryContents (theFiles[f], false);
        }
        // A successful delete is counted only if the file is also gone afterwards.
        if (theFiles[f].delete () && !theFiles[f].exists ())
        {
          deleted++;
        } else {
          choiceDialog = ChoiceDialog.createErrorDialog (this);
          choiceDialog.setHelpID (CommonsCore.getCacheValue (
            "COMMONS_HELP_ID_CHOICE_DIALOG_CRYPTO_RESULT_DELETE_RETRY"
          ));
          choiceDialog.setMessageText (CommonsCore.getText (
            CryptoResultsTab.class, "ERROR_DELETE"
          ).replace ("%entry%", FileUtils.getDisplayName (theFiles[f])));
          choiceDialog.allowEscapeOnKeyStroke (KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance ().applyMenuItemsToDialog ((JDialog)choiceDialog);
          choiceDialog.addButton (9).setName ("BUTTON_RETRY");
          JButton continueButton = choiceDialog.addButton (8);
          continueButton.setName ("BUTTON_CONTINUE");
          // Continue is offered only when more files follow; the end of the list is reached the
          // same way by any result other than retry or cancel.
          continueButton.setEnabled (f+1 < theFiles.length);
          choiceDialog.addButton (2).setName ("BUTTON_CANCEL");
          choiceDialog.setDefaultButton (0);
          eventName = "Commons_CryptoResultDeleteRetry";
          CommonsCore.getEventValue (eventName, choiceDialog);
          result = choiceDialog.execute ();
          CommonsCore.notifyEvent (eventName);
          if (result == 0) // retry
          {
            // Stepping back one makes the loop's f++ repeat the same file.
            f--;
            agreeToRetry = true;
          } else if (result == 2 || result == -1) // cancel or ESCAPE
          {
            break;
          }
        }
      } catch (Exception e) {}

    } // end of for(f)

    // check for deletion ocurred and add message
    if (deleted > 0)
    {
      // check entries
      for (int f = files.size () - 1; f >= 0; f--)
      {
        if (((CryptoResult)files.elementAt (f)).getTargetFile ().exists ()) continue;
        files.removeElementAt (f);
      }
      // create message text
      String text;
      if (deleted == 1) {
        text = CommonsCore.getText (CryptoResultsTab.class, "ENTRY_DELETED_SINGLE");
      } else {
        text = CommonsCore.getText (CryptoResultsTab.class, "ENTRY_DELETED_MULTI");
      }
      text = text.replaceAll ("(%count%)", String.valueOf (deleted));
      URL iconFileName = MessageLabel.checkIcon;
      // Skipped, cancelled and failed files all count as not deleted. For example, deleting 2 of 5
      // gives "Successfully deleted 2 entries, 3 failed" with a warning icon.
      if (deleted < theFiles.length)
      {
        text += ", "+(theFiles.length-deleted)+" "+
                CommonsCore.getText (CryptoResultsTab.class, "FAILED");
        iconFileName = MessageLabel.warningIcon;
      }

      // add message
      DockingManager manager = DockingUtils.findDockingManager (this);
      if (manager != null)
      {
        manager.getStatusBar ().showMessage (text, iconFileName, 5000); // 5s
      }

      // refresh table
      updateTable ();
    } // end of if (deleted > 0)
  } // end of deleteFiles(File[])

  // control interface ///////////////////////

  /**
   * Configures a registered unit.
   * @param theUnit   Unit name to configure.
   * @param theConfig Configuration to read (displayed).
   */
  public void configureUnit (String theUnit, Configuration theConfig)
  {
    // read table configuration
    ComponentStateUtils.restoreState (
      theUnit, theConfig, tableFiles, "tableFiles"
    );
    // restore toggle buttons toggle states
    ComponentStateUtils.restoreToggleButton (
      theUnit, theConfig, toggleButtonSortFiles_I18N, "toggleButtonSortFiles"
    );
    ComponentStateUtils.restoreToggleButton (
      theUnit, theConfig, toggleButtonIgnoredFiles_I18N, "toggleButtonIgnoredFiles"
    );

    // update display
    updateTable ();
  } // end of configureUnit(String, Configuration)

  /**
   * Stores a registered unit to a configuration.
   * @param theUnit   Unit name to configure.
   * @param theConfig Configuration to store current data.
   */
  public void storeUnit (String theUnit, Configuration theConfig)
  {
    // store table configuration
    ComponentStateUtils.saveState (
      theUnit, theConfig, tableFiles, "tableFiles"
    );
    // store toggle buttons toggle states
    ComponentStateUtils.saveToggleButton (
      theUnit, theConfig, toggleButtonSortFiles_I18N, "toggleButtonSortFiles"
    );
    ComponentStateUtils.saveToggleButton (
      theUnit, theConfig, toggleButtonIgnoredFiles_I18N, "toggleButtonIgnoredFiles"
    );
  } // end of storeUnit(String, Configuration)

  /**
   * Informs that a new unit has been registered to the manager.
   * @param theWorkspace Workspace where the unit has been registered.
   * @param theUnit      Unit name to configure.
   */
  public void unitRegistered (Workspace theWorkspace, String theUnit)
  {
    ; // nothing to do here
  } // end of unitRegistered(Workspace, String)

  /**
   * Informs that a unit has been unregistered from the manager.
   * @param theWorkspace Workspace where the unit was unregistered.
   * @param theUnit      Unit name to configure.
   */
  public void unitUnregistered (Workspace theWorkspace, String theUnit)
  {
    ; // nothing to do here
  } // end of unitUnregistered(Workspace, String)

  /**
   * Attaches a new tab listener.
   * @param listener TabListener object to attach.
   */
  public void addTabListener (TabListener listener)
  {
    // check for attached object
    if (listeners.contains (listener) == false)
    {
      listeners.addElement (listener);
    }

  } // end of addTabListener()

  /**
   * Detaches a previously attached tab listener.
   * @param listener TabListener object to detach.
   */
  public void removeTabListener (TabListener listener)
  {
    // ensure attached object is removed
    listeners.remove (listener);

  } // end of removeTabListener()

  /**
   * Sets the Help ID for this dockable tab. This can be used to pass the context-related Help ID
   * for a tab which stands above other Help IDs of the tab's content.
   * @param helpID Help ID to start with when requesting help for this tab.
   */
  public void setHelpID (String helpID)
  {
    this.helpID = helpID;
  }

  /**
   * Builds the widget tree only. The no-argument constructor stops here, so listeners, renderers,
   * column titles and the mode are not set up and the collections stay null.
   */
  private void initComponents ()//GEN-BEGIN:initComponents
  {
    JPanel panelFiles = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    tableFiles = new JTable();
    JToolBar toolBar = new JToolBar();
    toggleButtonSortFiles_I18N = new JToggleButton();
    toggleButtonIgnoredFiles_I18N = new JToggleButton();
    buttonDeleteFiles_I18N = new JButton();
    buttonShowFiles_I18N = new JButton();
    buttonOpenFiles = new JButton();
    buttonEditFiles = new JButton();

    setBorder(null);
    setName("this"); // NOI18N
    setLayout(new BorderLayout());

    panelFiles.setName("panelFiles"); // NOI18N
    // Two columns (table fills, toolbar takes preferred width) and two rows (15 px, then fill).
    // The scroll pane and toolbar each span both rows.
    panelFiles.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED}, {15, TableLayout.FILL}}));

    scrollPane.setName("scrollPane"); // NOI18N

    // Placeholder model with one dummy row. The full constructor replaces it with the real model,
    // and column count 8 must match filesClasses and filesColumns.
    tableFiles.setModel(new PlaceholderTableModel(this,
      new Object [][] {
        {"", null, null, "", null, "", null, null}
      },
      new String [] {
        "Source File", "Size", "Target File", "Size", "t/ms", "Status", " ", " "
      }
    ));
    TableColumnModel columnModel = tableFiles.getColumnModel();
    columnModel.getColumn(6).setPreferredWidth(20);
    columnModel.getColumn(7).setPreferredWidth(20);
    tableFiles.setShowHorizontalLines(false);
    tableFiles.setShowVerticalLines(false);
    tableFiles.setFocusTraversalPolicyProvider(true);
    tableFiles.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    tableFiles.setName("tableFiles"); // NOI18N
    scrollPane.setViewportView(tableFiles);

    panelFiles.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 1, TableLayout.FULL, TableLayout.FULL));

    toolBar.setFloatable(false);
    toolBar.setRollover(true);
    toolBar.setOrientation(1);
    toolBar.setName("toolBar"); // NOI18N

    toggleButtonSortFiles_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png"))); // NOI18N
    toggleButtonSortFiles_I18N.setToolTipText("Sort alphabetically or show in order of finding"); // NOI18N
    toggleButtonSortFiles_I18N.setActionCommand("sortFiles"); // NOI18N
    toggleButtonSortFiles_I18N.setName("toggleButtonSortFiles_I18N"); // NOI18N
    toolBar.add(toggleButtonSortFiles_I18N);

    toggleButtonIgnoredFiles_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_forbidden_16.png"))); // NOI18N
    toggleButtonIgnoredFiles_I18N.setToolTipText("Show ignored source files"); // NOI18N
    toggleButtonIgnoredFiles_I18N.setActionCommand("filterIgnoredFiles"); // NOI18N
    // Starts selected, which means ignored entries are shown; updateTable hides status 4 entries
    // only while this button is deselected.
    toggleButtonIgnoredFiles_I18N.setSelected(true);
    toggleButtonIgnoredFiles_I18N.setName("toggleButtonIgnoredFiles_I18N"); // NOI18N
    toolBar.add(toggleButtonIgnoredFiles_I18N);

    buttonDeleteFiles_I18N.setToolTipText("Delete the selected target file"); // NOI18N
    buttonDeleteFiles_I18N.setActionCommand("deleteFile"); // NOI18N
    buttonDeleteFiles_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_delete_16.png"))); // NOI18N
    buttonDeleteFiles_I18N.setName("buttonDeleteFiles_I18N"); // NOI18N
    toolBar.add(buttonDeleteFiles_I18N);

    buttonShowFiles_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_goto_16.png"))); // NOI18N
    buttonShowFiles_I18N.setToolTipText("Show target file in file system window"); // NOI18N
    buttonShowFiles_I18N.setActionCommand("showFile"); // NOI18N
    buttonShowFiles_I18N.setName("buttonShowFiles_I18N"); // NOI18N
    toolBar.add(buttonShowFiles_I18N);

    buttonOpenFiles.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_run_16.png"))); // NOI18N
    buttonOpenFiles.setToolTipText("Let the system open/execute the file if an application is configured"); // NOI18N
    buttonOpenFiles.setActionCommand("openFile"); // NOI18N
    buttonOpenFiles.setName("buttonOpenFiles"); // NOI18N
    toolBar.add(buttonOpenFiles);

    buttonEditFiles.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_window_16.png"))); // NOI18N
    buttonEditFiles.setToolTipText("Let the system start an editor for the plain file if configured"); // NOI18N
    buttonEditFiles.setActionCommand("editFile"); // NOI18N
    buttonEditFiles.setName("buttonEditFiles"); // NOI18N
    toolBar.add(buttonEditFiles);

    panelFiles.add(toolBar, new TableLayoutConstraints(1, 0, 1, 1, TableLayout.FULL, TableLayout.FULL));

    add(panelFiles, java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  /**
          * Called whenever the value of the selection changes.
          * @param e the event that characterizes the change.
          */
  public void valueChanged (ListSelectionEvent e)
  {
    // skip intermediate results
    if (e.getValueIsAdjusting ())
    {
      return;
    }

    // update buttons
    updateButtons ();
  } // end of valueChanged()

  /**
   * This method gets called when a popup menu is canceled.
   * @param e the popup menu event.
   */
  public void popupMenuCanceled (PopupMenuEvent e)
  {
    ; // nothing to do here
  } // end of popupMenuCanceled()

  /**
   * This method gets called when a popup menu is made invisible.
   * @param e the popup menu event.
   */
  public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
  {
    ; // nothing to do here
  } // end of popupMenuWillBecomeInvisible()

  /**
   * This method gets called when a popup menu is made visible.
   * @param e the popup menu event.
   */
  public void popupMenuWillBecomeVisible (PopupMenuEvent e)
  {
    // The menu is rebuilt each time it opens, so item enablement mirrors the buttons' current
    // state.
    popupMenuFiles.removeAll ();
    JMenuItem item;
    String text;

    // delete menu item
    text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_ENCRYPT_DELETE");
    if (mode ==MODE_DECRYPT || mode == MODE_DECRYPT_VERIFY)
    {
      text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_DECRYPT_DELETE");
    }
    item = new JMenuItem (text);
    item.setEnabled (buttonDeleteFiles_I18N.isEnabled ());
    // Items reuse the buttons' action commands so actionPerformed handles both the same way.
    item.setActionCommand (buttonDeleteFiles_I18N.getActionCommand ());
    item.addActionListener (this);
    popupMenuFiles.add (item);

    // "show target file" menu item
    text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_ENCRYPT_SHOW");
    if (mode == MODE_DECRYPT || mode == MODE_DECRYPT_VERIFY)
    {
      text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_DECRYPT_SHOW");
    }
    item = new JMenuItem (text);
    item.setEnabled (buttonShowFiles_I18N.isEnabled ());
    item.setActionCommand (buttonShowFiles_I18N.getActionCommand ());
    item.addActionListener (this);
    popupMenuFiles.add (item);

    // open menu item
    text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_ENCRYPT_OPEN");
    if (mode == MODE_DECRYPT || mode == MODE_DECRYPT_VERIFY)
    {
      text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_DECRYPT_OPEN");
    }
    item = new JMenuItem (text);
    item.setEnabled (buttonOpenFiles.isEnabled ());
    item.setActionCommand (buttonOpenFiles.getActionCommand ());
    item.addActionListener (this);
    popupMenuFiles.add (item);

    // edit menu item
    text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_ENCRYPT_EDIT");
    if (mode == MODE_DECRYPT || mode == MODE_DECRYPT_VERIFY)
    {
      text = CommonsCore.getText (CryptoResultsTab.class, "ITEM_DECRYPT_EDIT");
    }
    item = new JMenuItem (text);
    item.setEnabled (buttonEditFiles.isEnabled ());
    item.setActionCommand (buttonEditFiles.getActionCommand ());
    item.addActionListener (this);
    popupMenuFiles.add (item);

  } // end of popupMenuWillBecomeVisible()

  /**
   * Invoked when an action occurs.
   * @param e Action event.
   */
  public void actionPerformed (final ActionEvent e)
  {
    // Work is deferred to a later event-queue turn so it runs after the current event, including
    // the toggle's state change, has finished.
    SwingUtilities.invokeLater (() -> {
        String command = e.getActionCommand ();
        if (command.equals (buttonShowFiles_I18N.getActionCommand ()))
        {
          File[] selected =  getSelectedTargetFiles ();
          if (selected.length != 1) return;
          if (selected[0].exists () == false) return;
          DockingWindow[] windows = DockingManager.findWindows (
            this, FileSystemWindow.class
          );
          if (windows.length == 0) return;
          FileSystemWindow fsw = (FileSystemWindow)windows[0];
          fsw.showFile (selected[0], true);
          // The window is brought up only if it is hidden and marked automatic. Failures while
          // showing it are ignored.
          if (fsw.isShowing () == false && fsw.isAutomatic ())
          {
            try {
              fsw.getDockingManager ().showWindow (fsw);
            } catch (Exception ex) { ; }
          }
        } else if (command.equals (buttonDeleteFiles_I18N.getActionCommand ()))
        {
          File[] selected = getSelectedTargetFiles ();
          if (selected.length == 0)
          {
            return;
          }
          deleteFiles (selected);

        } else if (command.equals (toggleButtonIgnoredFiles_I18N.getActionCommand ())) {
          updateTable ();
        } else if (command.equals (toggleButtonSortFiles_I18N.getActionCommand ())) {
          updateTable ();
        } else if (command.equals (buttonOpenFiles.getActionCommand ())) {
          File[] selected = getSelectedTargetFiles ();
          // Encrypt modes open and edit the plain source; decrypt modes use the decrypted target.
          if (mode == MODE_ENCRYPT || mode == MODE_ENCRYPT_SIGN)
          {
            selected = getSelectedSourceFiles ();
          }
          if (selected.length != 1) return;
          if (selected[0].exists () == false) return;
          DockingManager manager = DockingUtils.findDockingManager (this);
          StatusBar statusBar = manager != null ? manager.getStatusBar () : null;
          GuiUtils.openFile (selected[0], null, statusBar);
        } else if (command.equals (buttonEditFiles.getActionCommand ())) {
          File[] selected = getSelectedTargetFiles ();
          if (mode == MODE_ENCRYPT || mode == MODE_ENCRYPT_SIGN)
          {
            selected = getSelectedSourceFiles ();
          }
          if (selected.length != 1) return;
          if (selected[0].exists () == false) return;
          DockingManager manager = DockingUtils.findDockingManager (this);
          StatusBar statusBar = manager != null ? manager.getStatusBar () : null;
          GuiUtils.editFile (selected[0], null, statusBar);
        }
        // Refreshes enablement after every command, since deletion or a table rebuild can change
        // the selection.
        updateButtons ();
      });
  } // end of actionPerformed()


  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton buttonDeleteFiles_I18N;
  private JButton buttonEditFiles;
  private JButton buttonOpenFiles;
  private JButton buttonShowFiles_I18N;
  protected JTable tableFiles;
  private JToggleButton toggleButtonIgnoredFiles_I18N;
  private JToggleButton toggleButtonSortFiles_I18N;
  // End of variables declaration//GEN-END:variables

} // end of class CryptoResultsTab
