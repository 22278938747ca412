package com.lf.commons.docking.editor;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.options.EditorWindowUnit;
import com.lf.commons.docking.ApplicationStateListener;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.filesys.DefaultFileHandler;
import com.lf.commons.docking.filesys.FileHandler;
import com.lf.commons.docking.search.TableSearchOptionsView;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileInfoCache;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.editor.plaintext.EditorPart;
import com.lf.commons.editor.plaintext.HandlerRegistry;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.filesystem.ToolbarStatusPanel;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.commons.wizard.page.CheckBoxPage;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * Document or resource editor window which hosts one or more {@link EditorTab} instances and provides menu and toolbar items for
 * editing and saving resources.
 */
public class EditorWindow extends TabbedWindow implements ApplicationStateListener {

  @Translations({@TranslationEntry(key = "TITLE_", text = "Documents"),
      @TranslationEntry(key = "TOOLTIP", text = "Tabbed window for data editing"),
      @TranslationEntry(key = "ITEM_RESET", text = "Reset"),
      @TranslationEntry(key = "ERROR_REOPEN", text = "History file %file% could not be opened"),
      @TranslationEntry(key = "CAN_EXIT_ERROR",
          text = "<html>The following resource could not be saved:<br>&nbsp;<br>%resource%</html>"),
      @TranslationEntry(key = "CAN_EXIT_DISCARD", text = "Discard"),
      @TranslationEntry(key = "CAN_EXIT_DISCARD_ALL", text = "Discard All"),
      @TranslationEntry(key = "MENU_EDIT_FILE", text = "Edit Files..."),
      @TranslationEntry(key = "MENU_EDIT_URL", text = "Edit Network Files..."),
      @TranslationEntry(key = "MENU_HISTORY", text = "Recently Opened"),
      @TranslationEntry(key = "MENU_SAVE", text = "Save"),
      @TranslationEntry(key = "MENU_SAVE_AS", text = "Save As..."),
      @TranslationEntry(key = "MENU_SAVE_AS_URL", text = "Save As Network File..."),
      @TranslationEntry(key = "PRESELECT_TITLE", text = "Please choose an action for the changed files"),
      @TranslationEntry(key = "PRESELECT_SUBTITLE", text = "Changed files to be saved now:"),
      @TranslationEntry(key = "PRESELECT_HINT", text = "Changes applied to non-selected files will be lost"),
      @TranslationEntry(key = "PRESELECT_SAVE", text = "Save selection"),
      @TranslationEntry(key = "PRESELECT_SAVE_TOOLTIP", text = "Only the selected files are saved"),
      @TranslationEntry(key = "PRESELECT_REJECT", text = "Reject all"),
      @TranslationEntry(key = "PRESELECT_REJECT_TOOLTIP", text = "Changed files are NOT saved, the changes will be lost"),
      @TranslationEntry(key = "MAXIMUM_FILES",
          text = "The document cannot be loaded (exceeds maximum number of files), please adjust settings")})
  public EditorWindow() {
    super();

    // At design time the constructor stops here, leaving controller, updater, menu items and
    // manager null.
    if (Beans.isDesignTime()) {
      return;
    }

    // Initialize commons window parameters
    windowParams.title = CommonsCore.getText(EditorWindow.class, "TITLE_");
    windowParams.tooltip = CommonsCore.getText(EditorWindow.class, "TOOLTIP");
    windowParams.icon = EditorWindow.class.getResource("/com/lf/commons/resource/document_16.png");
    windowParams.width = 190;
    windowParams.height = 190;
    windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
    windowParams.buttonVisible = true;
    windowParams.windowID = EditorWindow.class.getSimpleName();
    // Initialize members
    controller = new EditorController(this);
    autoHide = false;
    final EditorWindow window = this;
    updater = () -> {
      Date now = new Date();
      // Throttles the status bar task to one refresh of tab icons, texts, tooltips and the action
      // delegate per 500 ms; calls in between do nothing and leave lastRun unchanged.
      if (now.getTime() - lastRun.getTime() >= 500) {
        // Update icons
        updateTabIcons();
        // Update texts
        updateTabTexts();
        // Update tooltip
        updateTabToolTips();
        // Update action delegate
        getDockingManager().updateActionDelegate(window);
        lastRun = now;
      }
    };
    itemListener = new HistoryMenuListener(this);
    menuItemReset = new JMenuItem(CommonsCore.getText(EditorWindow.class, "ITEM_RESET"));
    menuItemReset.addActionListener(itemListener);

    // Create default editor manager with default editors
    manager = HandlerRegistry.createDefault();

    // Initialize help id
    helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_EDITOR_WINDOW");
  }

  @Override
  protected void finalize() throws Throwable {
    // Empties the task, history and handler collections when the window is finalized.
    super.finalize();
    // Free data
    if (tasks != null) {
      tasks.removeAllElements();
    }
    if (history != null) {
      history.clear();
    }
    if (fileHandlers != null) {
      fileHandlers.removeAllElements();
    }
  }

  /**
   * Adds a window tab to the tabbed window.
   *
   * @param tab Tab to add
   * @param historyItem True to add a history item, false otherwise
   */
  protected String addTab(TabbedWindowTab tab, boolean historyItem) {
    // Only EditorTab instances are accepted, because the duplicate check and history use EditorTab
    // data sources.
    if (!(tab instanceof EditorTab)) {
      throw new IllegalArgumentException("Tabs must be of the type EditorTab here!");
    }
    // Check if tab is already present
    if (!cacheTabByID.isEmpty()) {
      try {
        EditorTab et = (EditorTab) tab;
        String itemPath = et.getDataSource().getPath();
        if (itemPath == null) {
          itemPath = et.getTitle();
        }
        Enumeration e = cacheTabByID.keys();
        while (e.hasMoreElements()) {
          String tabid = (String) e.nextElement();
          EditorTab one = (EditorTab) cacheTabByID.get(tabid);
          String onePath = one.getDataSource().getPath();
          if (onePath == null) {
            onePath = one.getTitle();
          }
          // Check if source paths are equal
          if (onePath.equals(itemPath)) {
            // Check if editors are the same
            if ((one.getEditor().getClass().equals(et.getEditor().getClass()))) {
              // Check if files are same type
              if ((one.getEditor().getFile().getClass().equals(et.getEditor().getFile().getClass()))) {
                // Return id of tab if already present
                super.setSelectedTab(tabid);
                // An existing match is selected and its ID returned; no new tab or history item is
                // created.
                return tabid;
              }
            }
          }
        }
      } catch (Exception ex) {
        // Any failure during the duplicate check is logged and the tab is then added as new.
        CommonsCore.logException(ex);
      }
    }

    // Add the new tab
    if (historyItem) {
      addHistoryItem(((EditorTab) tab).getDataSource());
    }
    return super.addTab(tab);
  }

  @Override
  public String addTab(TabbedWindowTab tab) {
    // Determine max number of allow files
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    // 25 is the fallback limit when the workspace or option unit lookup throws; a configured value
    // below 1 turns the limit off.
    int max = 25;
    try {
      max = EditorWindowUnit.getMaxFiles(workspace.findOptionUnitId(EditorWindowUnit.class), workspace.getConfiguration(), max);
    } catch (Exception ignored) {
    }
    // Check if maximum files is reached
    if (max >= 1 && cacheTabByID.size() + 1 > max) {
      // The warning is posted to the event dispatch thread and shown for 30000 ms (30 s); the
      // caller gets null instead of a tab ID.
      SwingUtilities.invokeLater(() -> {
        String message = CommonsCore.getText(EditorWindow.class, "MAXIMUM_FILES");
        getDockingManager().getStatusBar().showMessage(message, MessageLabel.warningIcon, 30000);
      });
      return null;
    }
    // Tabs added through this public path always create a history entry; restored tabs use
    // addTab(tab, false) and skip both the limit and the history.
    return addTab(tab, true);
  }

  @Override
  public TabbedWindowTab removeTab(String tabID) {
    // Check if tab can be closed
    EditorTab tab = (EditorTab) cacheTabByID.get(tabID);
    // Only this tab is offered for saving; a false result keeps it open and returns null to signal
    // that nothing was removed.
    if (tab != null && !canExit(tab)) {
      return null;
    }
    // Remove tab
    TabbedWindowTab removed = super.removeTab(tabID);
    // Check if window must be hidden
    if (super.isAutomatic() && cacheTabByID.isEmpty()) {
      super.getDockingManager().hideWindow(this);
    }
    return removed;
  }

  @Override
  public TabbedWindowTab removeTab(TabbedWindowTab tab) {
    // Check if tab can be closed
    EditorTab t = (EditorTab) tab;
    // Same close check as the ID variant; a null tab skips the check and goes straight to the
    // superclass.
    if (t != null && !canExit(t)) {
      return null;
    }
    // Remove tab
    TabbedWindowTab removed = super.removeTab(tab);
    // Check if window must be hidden
    if (super.isAutomatic() && cacheTabByID.isEmpty()) {
      super.getDockingManager().hideWindow(this);
    }
    return removed;
  }

  /**
   * Indicate that this window and its components are fully added to the docking manager.
   *
   * @param docking Docking manager
   * @param style Window style
   */
  @Override
  public void windowAdded(DockingManager docking, int style) {
    // Update history item
    updateMenuHistory();
    // Call super action
    super.windowAdded(docking, style);
  }

  /**
   * The window becomes visible.
   *
   * @param style Window style
   */
  @Override
  public void windowBecomesShown(int style) {
    // Call super method
    super.windowBecomesShown(style);
    // Update history item
    updateMenuHistory();
    // Add task for icon update
    DockingManager docking = getDockingManager();
    if (docking != null) {
      StatusBar statusBar = docking.getStatusBar();
      // The updater and extra tasks run only while the window is shown; windowBecomesHidden
      // removes the same instances again.
      statusBar.addTask(updater);
      // Add additional tasks
      if (tasks != null) {
        for (Runnable r : (Vector<Runnable>) tasks) {
          statusBar.addTask(r);
        }
      }
    }
  }

  /**
   * The window becomes hidden.
   *
   * @param style Window style
   */
  @Override
  public void windowBecomesHidden(int style) {
    // Call super method
    super.windowBecomesHidden(style);
    // Remove task for icon update
    DockingManager docking = getDockingManager();
    if (docking != null) {
      docking.getStatusBar().removeTask(updater);
      // Remove additional tasks
      if (tasks != null) {
        for (Runnable r : (Vector<Runnable>) tasks) {
          docking.getStatusBar().removeTask(r);
        }
      }
    }
  }

  /**
   * Sets the instance of a search options dialog.
   *
   * @param options Options to display for determining search parameters
   */
  public void setSearchOptions(TableSearchOptionsView options) {
    searchOptions = options;
  }

  /**
   * Adds a task to the status bar.
   *
   * @param task Task to add
   */
  public void addTask(Runnable task) {
    if (tasks == null) {
      // Created lazily on first use; removeTask and the show/hide handlers accept a null list.
      tasks = new Vector(0);
    }
    tasks.addElement(task);
  }

  /**
   * Removes a task from the status bar.
   *
   * @param task Task to remove
   */
  public void removeTask(Runnable task) {
    if (tasks != null) {
      tasks.remove(task);
    }
  }

  /**
   * Sets the maximum number of history items.
   *
   * @param max Maximum number of items to show in history menu
   */
  public void setMaxHistoryItems(int max) {
    // Rebuilds the menu right away; a value of 0 or less leaves only an empty, disabled history
    // menu, and addHistoryItem stops recording.
    this.maxHistory = max;
    updateMenuHistory();
  }

  /**
   * Returns the maximum number of history items.
   *
   * @return Maximum number of items to show in history menu
   */
  public int getMaxHistoryItems() {
    return this.maxHistory;
  }

  /**
   * Updates history menu items.
   */
  public void updateMenuHistory() {
    // Nothing to rebuild before populateMenu has created the history menu.
    if (menuHistory == null) {
      return;
    }
    // Build the menu in a different thread to prevent screen locks
    (new Thread(() -> {
      // Rebuilds run on their own threads; locking the menu stops two rebuilds from interleaving
      // their items.
      synchronized (menuHistory) {
        menuHistory.removeAll();
        boolean enabled = history != null && !history.isEmpty();
        menuHistory.setEnabled(enabled);
        // Returning after removeAll leaves the menu empty, without the Reset item, whenever there
        // is no history or maxHistory is 0 or less.
        if (maxHistory <= 0 || !enabled) {
          return;
        }
        // Determine normal runtime state
        VFSSessionWindow vfsWindow = null;
        // Without a docking manager no VFS window can be found, so every URI entry is skipped.
        boolean running = windowParams.dockingManager != null;
        if (running) {
          vfsWindow = (VFSSessionWindow) windowParams.dockingManager.findFirstBestWindow(VFSSessionWindow.class);
        }
        // Create menu items
        Vector vector = history.getOrderedKeys();
        int max = history.size();
        for (int index = 0; index < max; index++) {
          // Collect history entry
          Object dataSource = vector.elementAt(index);
          String name = "";
          Icon icon = null;
          int action = 0;
          if (dataSource instanceof VFSURI url) {
            name = VFSUtils.getDisplayURIWithoutCredentials(url, null);
            // Long names keep their last 150 characters behind "..."; a 200-character path becomes
            // 153 characters.
            if (name.length() > 150) {
              name = "..." + name.substring(name.length() - 150);
            }
            if (vfsWindow == null) {
              CommonsCore.logMessage(Level.CONFIG, "Ignoring URI " + name + " (no network support)");
              // Skipped URIs still use up an index, so the menu numbering can have gaps and each
              // item keeps the position of its history entry.
              continue;
            }
            // Icons for URIs come from the file info cache only when the URLLocalData event value
            // is true; otherwise, or on failure, the window icon is used.
            if ((Boolean) CommonsCore.getEventValue("URLLocalData", Boolean.FALSE)) {
              try {
                icon = (Icon) FileInfoCache.getInstance().getProperties(url).get("KEY_ICON");
              } catch (Exception ignored) {
              }
            }
            if (icon == null) {
              icon = (ImageIcon) IconCache.getInstance().request(windowParams.icon.toString());
            }
            action = (Integer) history.get(url);
          } else {
            File file = (File) dataSource;
            name = file.getAbsolutePath();
            if (name.length() > 150) {
              name = "..." + name.substring(name.length() - 150);
            }
            // Determine file icon
            if (file.exists()) {
              try {
                // An existing file gets its system icon; if that lookup throws, the item has no
                // icon.
                icon = GuiUtils.getFileIcon(file);
              } catch (Exception ignored) {
                // Ignored
              }
            } else {
              icon = (ImageIcon) IconCache.getInstance().request(windowParams.icon.toString());
            }
            action = (Integer) history.get(file);
          }
          // Labels are 1-based while action command indices are 0-based.
          JMenuItem item = new JMenuItem(index + 1 + ": " + name, icon);
          // Action command is "<index>_<action>", e.g. the third entry with action 2 becomes
          // "2_2", which the item listener receives.
          item.setActionCommand(String.valueOf(index) + '_' + action);
          item.addActionListener(itemListener);
          menuHistory.add(item);
        }
        // Add a separator
        menuHistory.addSeparator();
        // Add reset items
        menuHistory.add(menuItemReset);
      }
    }, "[commons] Editor Window Updater")).start();
  }

  /**
   * Configures the unit.
   *
   * @param name Name of the resource
   * @param store Storage to read from
   */
  @Override
  public void configureUnit(final String name, final Configuration store) {

    // Call super method
    super.configureUnit(name, store);
    // Read history
    history.clear();
    // History keys are 1-based: name.history.1, name.history.1.type, name.history.1.action. A
    // missing count means no history.
    int hc = store.getInt(name + ".history.count", 0);
    for (int i = 0; i < hc; i++) {
      try {
        // Load file object
        Object obj = null;
        String type = store.getObject(name + ".history." + (i + 1) + ".type", String.class, null);
        // A missing type or "File" loads a File; any other type, such as the "FileObject" written
        // by storeUnit, is parsed as a VFSURI.
        if (type != null && !type.equals("File")) {
          try {
            String uriPath = store.getObject(name + ".history." + (i + 1), String.class);
            VFSURI url = new VFSURI(uriPath);
            // Entries stored without an action are loaded with action -1.
            int action = store.getInt(name + ".history." + (i + 1) + ".action", -1);
            obj = url;
            // An unparsable URI skips only that entry; the rest of the history still loads.
            history.put(obj, action);
          } catch (Exception ignored) {
            // Ignored
          }
        } else {
          obj = new File(store.getObject(name + ".history." + (i + 1), String.class));
          int action = store.getInt(name + ".history." + (i + 1) + ".action", -1);
          history.put(obj, action);
        }
      } catch (Exception ignored) {
        // Ignored
      }
    }
    // Determine runtime setting
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    // Tabs are restored only in MODE_INITIAL_RESTORE; if the option cannot be read, nothing is
    // restored.
    int mode = EditorWindowUnit.MODE_INITIAL_NONE;
    try {
      mode = EditorWindowUnit.getInitialDocumentsMode(workspace.findOptionUnitId(EditorWindowUnit.class),
          workspace.getConfiguration(), mode);
    } catch (Exception ignored) {
    }
    // Read resources if active
    if (mode == EditorWindowUnit.MODE_INITIAL_RESTORE) {
      int rc = store.getInt(name + ".resources.count", 0);
      for (int i = 0; i < rc; i++) {
        // Read resource data source
        ActionDataSource ds = null;
        String className = "";
        try {
          // Create data source to add to tab
          className = store.getObject(name + ".resources." + (i + 1) + ".class", String.class);
          // Data source and editor classes are created by reflection, so they need a public
          // no-argument constructor and must be on the classpath.
          Class clazz = Class.forName(className);
          ds = (ActionDataSource) clazz.newInstance();
          ((ConfigurableUnit) ds).unitRegistered(workspace, "");
          ds.configureUnit(name + ".resources." + (i + 1), store);
          // Create editor class to add to tab
          className = store.getObject(name + ".resources." + (i + 1) + ".editor", String.class);
          clazz = Class.forName(className);
          Object obj = clazz.newInstance();
          EditorPart ed = (EditorPart) obj;
          // Set list of filters (selection)
          int flc = store.getInt(name + ".resources." + (i + 1) + ".editor.filters", 0);
          FileNameFilter[] filters = new FileNameFilter[0];
          for (int f1 = 0; f1 < flc; f1++) {
            try {
              className = store.getObject(name + ".resources." + (i + 1) + ".editor.filters." + (f1 + 1), String.class);
              // Filters are resolved through the workspace store by their stored pattern; a filter
              // that fails is logged and left out while the others are kept.
              filters = (FileNameFilter[]) Utils.appendElement(filters, workspace.getStore(className));
            } catch (Exception ex) {
              CommonsCore.logException(ex);
            }
          }
          // Set selected filter
          className = store.getObject(name + ".resources." + (i + 1) + ".editor.defaultfilter", String.class, "");
          ed.setSelection(filters, workspace.getStore(className));
          // Set readonly mode
          ed.setModified(store.getBoolean(name + ".resources." + (i + 1) + ".editor.readonly", false));
          // Create tab from editor and data source
          EditorTab et = new EditorTab(ds, ed, true, getDockingManager().getStatusBar());
          // Restored tabs bypass the file limit and are not added to history again. A tab whose
          // document exceeds the maximum size has no editor and is not added.
          if (et.getEditor() != null) {
            addTab(et, false);
          }
        } catch (Exception ex) {
          // Log exception
          CommonsCore.logException(ex);
        } finally {
          // Release the data source registration
          try {
            ((ConfigurableUnit) ds).unitUnregistered(workspace, "");
          } catch (Exception ignored) {
          }
        }
      }
      // Select resource
      try {
        // Restores the selected tab position; an index that is out of range after skipped
        // resources is ignored.
        int sel = store.getInt(name + ".resources.selection", 0);
        tabbedPane.setSelectedIndex(sel);
      } catch (Exception ignored) {
      }
    }
    // Show history in menu to force 'Reset' item display
    updateMenuHistory();
  }

  /**
   * Persists the unit.
   *
   * @param name Name of the resource
   * @param store Storage to write to
   */
  @Override
  public void storeUnit(final String name, final Configuration store) {

    // Call super method
    super.storeUnit(name, store);
    // Store history file
    int max = history.size();
    // Writes the same 1-based layout that configureUnit reads, in the order returned by
    // getOrderedKeys.
    store.setInt(name + ".history.count", max);
    Vector acc = history.getOrderedKeys();
    for (int i = 0; i < max; i++) {
      Object file = acc.elementAt(i);
      int action = (Integer) history.get(file);
      if (file instanceof VFSURI url) {
        store.setObject(name + ".history." + (i + 1), String.valueOf(url));
        store.setInt(name + ".history." + (i + 1) + ".action", action);
        // URIs are tagged "FileObject" so that configureUnit reads them back as VFSURI rather than
        // File.
        store.setObject(name + ".history." + (i + 1) + ".type", "FileObject");
      } else {
        File f = (File) file;
        store.setObject(name + ".history." + (i + 1), f.getAbsolutePath());
        store.setInt(name + ".history." + (i + 1) + ".action", action);
        store.setObject(name + ".history." + (i + 1) + ".type", "File");
      }
    }
    // Store all resources if specified
    int actual = 0;
    int tabCount = tabbedPane.getTabCount();
    // Only tabs whose data source is a ConfigurableUnit can persist their state; other tabs are
    // left out.
    for (int pan = 0; pan < tabCount; pan++) {
      ClosableTabPanel panel = (ClosableTabPanel) tabbedPane.getTabComponentAt(pan);
      EditorTab tab = (EditorTab) super.findTab(panel);
      if (tab != null && tab.getDataSource() instanceof ConfigurableUnit) {
        ActionDataSource ds = tab.getDataSource();
        try {
          store.setObject(name + ".resources." + (actual + 1) + ".class", ds.getClass().getName());
          store.setObject(name + ".resources." + (actual + 1) + ".editor", tab.getEditor().getClass().getName());
          store.setBoolean(name + ".resources." + (actual + 1) + ".editor.readonly", tab.getEditor().isVisible());
          // Set list of filters (selection)
          FileNameFilter[] filters = tab.getEditor().getSelection();
          if (filters == null) {
            filters = new FileNameFilter[0];
          }
          store.setInt(name + ".resources." + (actual + 1) + ".editor.filters", filters.length);
          for (int f1 = 0; f1 < filters.length; f1++) {
            // Filters are stored by pattern, which configureUnit looks up again through the
            // workspace store.
            store.setObject(name + ".resources." + (actual + 1) + ".editor.filters." + (f1 + 1), filters[f1].getPattern());
          }
          // Set selected filter
          FileNameFilter selection = tab.getEditor().getSelectedNode();
          store.setObject(name + ".resources." + (actual + 1) + ".editor.defaultfilter", selection != null ? selection.getPattern() : "");
          // Register the data source before storing
          ((ConfigurableUnit) ds).unitRegistered(CommonsCore.getInstance().getEventDispatcher().getWorkspace(), "");
          ds.storeUnit(name + ".resources." + (actual + 1), store);
          // Counts only resources whose store call completed; this count becomes resources.count.
          actual++;
        } catch (Exception ignored) {
        } finally {
          // Release the data source registration
          try {
            ((ConfigurableUnit) ds).unitUnregistered(CommonsCore.getInstance().getEventDispatcher().getWorkspace(), "");
          } catch (Exception ignored) {
          }
        }
      }
    }
    // Store number of stored resources
    store.setInt(name + ".resources.count", actual);
    // Store selected index
    store.setInt(name + ".resources.selection", tabbedPane.getSelectedIndex());
  }

  /**
   * Titles are rebuilt from scratch each time, so the asterisk is never appended twice.
   */
  @Override
  public void updateTabTexts() {
    // Display an asterisk behind the title(s) if the file was modified
    Enumeration e = cacheTabByID.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      TabbedWindowTab tab = (TabbedWindowTab) cacheTabByID.get(key);
      EditorTab et = (EditorTab) tab;
      int index = tabbedPane.indexOfComponent(tab.getComponent());
      String result = tab.getTitle();
      // Check if modified, if so then add asterisk
      if (et.getEditor().canClose()) {
        // Marks a tab whose editor reports canClose with a trailing asterisk, both on the tab and
        // on its closable tab panel.
        result += '*';
      }
      tabbedPane.setTitleAt(index, result);
      ClosableTabPanel cp = (ClosableTabPanel) tabbedPane.getTabComponentAt(index);
      if (cp != null) {
        cp.setTitle(result);
      }
    }
  }

  /**
   * Checks if the tab can be exited. If the tab was modified and the close mode is set to "ask" then the file is displayed as checkbox
   * item in a preselection dialog with options to save the selected files or to reject them. Pending operations of the editors are
   * waited for. In the case the file could not be saved correctly then a dialog is displayed, requesting to either retry the save
   * operation, to discard the tab, to discard all tabs or to cancel.
   *
   * @param editorTab If provided, not null, only the provided tab is subject of dialogs concerning unsaved changes but all
   *                  additional tabs are ignored. If specified as null then all tabs are examined.
   * @return True if exit is allowed, false to keep open
   */
  protected boolean canExit(EditorTab editorTab) {
    // Create a list of editor tabs that have to be closed
    Vector acc = new Vector(0);
    Enumeration e = cacheTabByID.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      EditorTab tab = (EditorTab) cacheTabByID.get(key);
      // Provided tab != null ==> check that current tab == provided tab
      // Provided tab == null ==> check canClose for all and apply uniformly
      if (editorTab == null || editorTab == tab) {
        // Check if the file was modified
        if (tab.getEditor().canClose()) {
          acc.addElement(tab);
        }
      }
    }
    // Leave if no tabs modified
    if (acc.isEmpty()) {
      return true;
    }

    // Determine close action
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    // Defaults to asking when the close option cannot be read.
    int mode = EditorWindowUnit.MODE_CLOSE_ASK;
    try {
      mode = EditorWindowUnit.getCloseAction(workspace.findOptionUnitId(EditorWindowUnit.class),
          workspace.getConfiguration(), mode);
    } catch (Exception ignored) {
    }
    // Leave immediately for reject option (pre-selection not supported for this state)
    if (mode == EditorWindowUnit.MODE_CLOSE_REJECT) {
      // Reject mode lets the window close without saving and without any dialog.
      return true;
    }

    // Preselect files to be saved
    acc = new Vector(0);
    if (mode == EditorWindowUnit.MODE_CLOSE_ASK) {
      // Let user choose which changed files to save
      EditorTab tabList[] = preselectSaveFiles(editorTab);
      // Abort here on cancel
      if (tabList == null) {
        // Cancelling the preselection dialog keeps everything open.
        return false;
      }
      // Leave immediately if reject option specified
      if (tabList.length == 0) {
        // An empty array means the user chose "Reject all", so exit is allowed without saving.
        return true;
      }
      for (EditorTab tab : tabList) {
        // Wait for pending operations of the editor (like for load operations)
        BackgroundWorker worker = tab.getEditor().getPanel();
        if (worker != null) {
          // Note that join method may throw InterruptedException if the thread was interrupted
          try {
            worker.join();
          } catch (Exception ignored) {
          }
        }
        // Add the tab for later processing in the saving step below
        if (!tab.getEditor().isModified()) {
          acc.addElement(tab);
        }
      }
    } else if (mode == EditorWindowUnit.MODE_CLOSE_SAVE) {
      // Add definitively !
      e = cacheTabByID.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        EditorTab tab = (EditorTab) cacheTabByID.get(key);
        if (editorTab == null || editorTab == tab) {
          if (tab.getEditor().canClose()) {
            // Wait for pending operations of the editor (like for load operations)
            BackgroundWorker worker = tab.getEditor().getPanel();
            if (worker != null) {
              // Note that join method may throw InterruptedException if the thread was interrupted
              try {
                worker.join();
              } catch (Exception ignored) {
              }
            }
            // Add the tab for later processing in the saving step below
            if (!tab.getEditor().isModified()) {
              acc.addElement(tab);
            }
          }
        }
      }
    }

    // Try to save dirty changed files (also for modes with no selection)
    int max = acc.size();
    for (int index = 0; index < max; index++) {
      EditorTab tab = (EditorTab) acc.elementAt(index);
      try {
        // Wait save operation issued for the tab to finish before closing
        while (true) {
          // Wait for pending operations of the editor (like for load or save operations)
          BackgroundWorker worker = tab.getEditor().getPanel();
          if (worker != null) {
            // Note that join method may throw InterruptedException if the thread was interrupted
            try {
              worker.join();
            } catch (Exception ignored) {
            }
          }
          // Leave loop on successful completion
          if (tab.getEditor().isModified()) {
            break;
          }
          // Show dialog displaying error on save operation
          ChoiceDialog dialog = ChoiceDialog.createWarningDialog(
              (JFrame) DialogUtils.getWindowParent(getDockingManager()));
          dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
          dialog.setMessageText(CommonsCore.getText(EditorWindow.class, "CAN_EXIT_ERROR")
              .replace("%resource%", FileUtils.formatPath(tab.getEditor().getFile().getPath())));
          dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dialog);
          // Button order sets the result index: 0 retry, 1 discard this tab, 2 discard all, 3
          // cancel; closing with Escape gives -1.
          JButton button = dialog.addButton(ChoiceDialog.BUTTON_RETRY);
          button.setName("BUTTON_RETRY");
          button = dialog.addButton(ChoiceDialog.BUTTON_IGNORE);
          button.setText(CommonsCore.getText(EditorWindow.class, "CAN_EXIT_DISCARD"));
          button.setName("CAN_EXIT_DISCARD");
          button = dialog.addButton(ChoiceDialog.BUTTON_CONTINUE);
          button.setText(CommonsCore.getText(EditorWindow.class, "CAN_EXIT_DISCARD_ALL"));
          button.setName("CAN_EXIT_DISCARD_ALL");
          // "Discard All" is enabled only when more tabs follow, e.g. with 3 tabs it is disabled
          // while the third one (index 2) is shown.
          button.setEnabled(index + 1 < max);
          button = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
          button.setName("BUTTON_CANCEL");
          dialog.setDefaultButton(0);
          String eventID = "Commons_EditorWindowCanExit";
          // The event value and notification around execute let listeners access and track the
          // dialog while it is open.
          CommonsCore.getEventValue(eventID, dialog);
          int result = dialog.execute();
          CommonsCore.notifyEvent(eventID);
          if (result == 0) {
            // Try to save tab again
            continue;
          } else if (result == 1) {
            // Tab can exit even if changes are not saved
            break;
          } else if (result == 2) {
            // Tab can exit even if changes are not saved, the remaining tabs are discarded too
            return true;
          } else if (result == 3 || result == -1) {
            // Cancelled
            return false;
          }
        }
      } catch (Exception ex) {
        // An exception while handling one tab is logged and the loop moves on to the next; it does
        // not block the exit.
        CommonsCore.logException(ex);
      }
    }

    // The editor can exit
    return true;
  }

  @Override
  public void doOnExit() {
  }

  /**
   * Pre-select files to be saved before exiting. Shows a checkbox dialog with options to save the selected files or to reject all
   * modifications.
   *
   * @param editorTab If provided, not null, only the provided tab is a subject for changed files but all additional tabs are
   *                  ignored. If specified as null then all tabs are examined.
   * @return The array of files to save, or null if the dialog was canceled by user or an empty array if option reject was selected,
   * or the list of selected files to save
   */
  protected EditorTab[] preselectSaveFiles(final EditorTab editorTab) {

    // Dialog texts
    String title = CommonsCore.getText(this.getClass(), "PRESELECT_TITLE");
    String subTitle = CommonsCore.getText(this.getClass(), "PRESELECT_SUBTITLE");
    String additionalInfo = CommonsCore.getText(this.getClass(), "PRESELECT_HINT");

    // Create dialog to display the checkbox items
    CustomDialog dialog = CustomDialog.createCheckBoxDialog(
        (JFrame) DialogUtils.getWindowParent(getDockingManager()), title, subTitle, additionalInfo);

    // Add components to dialog
    Vector checkboxes = new Vector(0);
    CheckBoxPage page = (CheckBoxPage) dialog.getMainComponent();
    // Add components
    Hashtable table = new Hashtable(0);
    Enumeration e = cacheTabByID.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      EditorTab tab = (EditorTab) cacheTabByID.get(key);
      // Provided tab != null ==> check that current tab == provided tab
      // Provided tab == null ==> check canClose for all and apply uniformly
      if (editorTab == null || editorTab == tab) {
        // Check if the file was modified
        if (tab.getEditor().canClose()) {
          // Items are keyed by tab ID; the table maps each checkbox back to its tab for building
          // the result.
          JCheckBox check = page.addItem(key, tab.getTitle());
          check.setToolTipText(tab.getToolTip());
          checkboxes.addElement(check);
          table.put(check, tab);
          page.setSelectedItem(key);
        }
      }
    }
    // Install selection support for the checkboxes
    GuiUtils.installCheckBoxSelectionMenu(checkboxes);

    // Set dialog size and location
    dialog.setSize(500, 330);
    Dimension dialogSize = dialog.getSize();
    Window window = DialogUtils.getWindowParent(this);
    if (window != null) {
      Point p = DialogUtils.centerForWindow(window, dialogSize.width, dialogSize.height);
      dialog.setLocation(p);
    }

    // Reset buttons and displays
    dialog.getStatusBar().getParent().remove(dialog.getStatusBar());
    dialog.getButtonOK().getParent().remove(dialog.getButtonOK());
    dialog.addCustomButton(CommonsCore.getText(this.getClass(), "PRESELECT_SAVE"),
        CommonsCore.getText(this.getClass(), "PRESELECT_SAVE_TOOLTIP"), 3, 0);
    dialog.addCustomButton(CommonsCore.getText(this.getClass(), "PRESELECT_REJECT"),
        CommonsCore.getText(this.getClass(), "PRESELECT_REJECT_TOOLTIP"), 4, 1);

    // Show dialog and retrieve result
    dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CUSTOM_DIALOG_EDITOR_SAVE"));
    dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
    CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dialog);
    String eventID = "Commons_CustomDialogEditorSave";
    CommonsCore.getEventValue(eventID, dialog);
    // Preselect all items
    Enumeration v = checkboxes.elements();
    while (v.hasMoreElements()) {
      JCheckBox check = (JCheckBox) v.nextElement();
      check.setSelected(true);
    }
    int result = dialog.execute();
    CommonsCore.notifyEvent(eventID);

    // End if dialog cancelled
    if (result == CustomDialog.BUTTON_CANCEL) {
      return null;
    }
    // Reject all modifications
    else if (result == 4) {
      return new EditorTab[]{};
    }
    // Save selected modifications
    EditorTab tabList[] = new EditorTab[]{};
    v = checkboxes.elements();
    while (v.hasMoreElements()) {
      JCheckBox check = (JCheckBox) v.nextElement();
      if (check.isSelected()) {
        Object obj = table.get(check);
        // Keeps the checkbox order, which follows the order of the tab cache.
        tabList = (EditorTab[]) Utils.appendElement(tabList, obj);
      }
    }
    return tabList;
  }

  @Override
  public boolean canExit() {
    return canExit(null);
  }

  /**
   * Returns the editor manager instance.
   *
   * @return Manager used by the window
   */
  public HandlerRegistry getEditorManager() {
    return manager;
  }

  /**
   * Sets the editor manager instance.
   *
   * @param manager Editor manager to use by the window
   */
  public void setEditorManager(final HandlerRegistry manager) {
    // A null manager is rejected so that findEditor can always delegate.
    if (manager == null) {
      throw new NullPointerException();
    }
    this.manager = manager;
  }

  /**
   * Gets an editor to display the specified data source and of the given categories.
   *
   * @param dataSource Data source to find a compatible editor for
   * @param categories Categories of editors to find
   * @return An editor to display the specified data source
   */
  public EditorPart findEditor(final ActionDataSource dataSource, final int... categories) {
    return manager.findHandler(dataSource, categories);
  }

  /**
   * Resets menu items for editor to host. Removes the editor menu items from the parent menu.
   */
  public void resetMenuItems() {
    // Before populateMenu has run there is nothing to remove; afterwards any separators left next
    // to each other are merged.
    if (menuParent != null) {
      // Remove menu items
      menuParent.remove(menuItemEditFile);
      menuParent.remove(menuItemEditURL);
      menuParent.remove(menuHistory);
      menuParent.remove(menuItemSave);
      menuParent.remove(menuItemSaveAs);
      menuParent.remove(menuItemSaveAsURL);
      // Remove double separators
      GuiUtils.removeDoubleSeparators(menuParent);
    }
  }

  /**
   * Populates menu items for editor to host.
   *
   * @param parent The parent menu to host the menu items for
   * @param relative Relative menu item where to place menu items before or after
   * @param handler Default file handler for the editor
   * @param urlAccess {@code true} to insert the URL menu items, {@code false} otherwise
   */
  public void populateMenu(final JMenu parent, final JMenuItem relative, final DefaultFileHandler handler, final boolean urlAccess) {
    this.menuParent = parent;
    this.defaultHandler = handler;
    // Create history menu
    menuHistory = new JMenu(CommonsCore.getText(this.getClass(), "MENU_HISTORY"));
    // Add history menu to menu file
    int index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
    parent.insert(menuHistory, index);
    // Add separator
    if (index - 1 >= 0 && index - 1 < parent.getItemCount() && parent.getItem(index - 1) != null) {
      parent.insertSeparator(index - 1);
    }
    // Create local file editor item
    menuItemEditFile = new JMenuItem(CommonsCore.getText(this.getClass(), "MENU_EDIT_FILE"));
    menuItemEditFile.setActionCommand("actionEditFile");
    menuItemEditFile.addActionListener(controller);
    menuItemEditFile.setSelectedIcon(null);
    menuItemEditFile.setIcon(null);
    index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
    parent.insert(menuItemEditFile, index);
    // Create URL editor item
    menuItemEditURL = new JMenuItem(CommonsCore.getText(this.getClass(), "MENU_EDIT_URL"));
    menuItemEditURL.setActionCommand("actionEditURL");
    menuItemEditURL.addActionListener(controller);
    menuItemEditURL.setSelectedIcon(null);
    menuItemEditURL.setIcon(null);
    // The URL items are always created, so their getters never return null, but they are added to
    // the menu only with urlAccess.
    if (urlAccess) {
      index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
      parent.insert(menuItemEditURL, index);
    }
    // Create save item
    menuItemSave = new JMenuItem(CommonsCore.getText(this.getClass(), "MENU_SAVE"));
    menuItemSave.setIcon(new ImageIcon(
        Objects.requireNonNull(this.getClass().getResource("/com/lf/commons/resource/disk_blue_16.png"))));
    menuItemSave.setActionCommand("actionSave");
    menuItemSave.addActionListener(controller);
    index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
    parent.insert(menuItemSave, index);
    // Create save as item
    menuItemSaveAs = new JMenuItem(CommonsCore.getText(this.getClass(), "MENU_SAVE_AS"));
    menuItemSaveAs.setActionCommand("actionSaveAs");
    menuItemSaveAs.addActionListener(controller);
    index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
    parent.insert(menuItemSaveAs, index);
    // Create save as URL item
    menuItemSaveAsURL = new JMenuItem(CommonsCore.getText(this.getClass(), "MENU_SAVE_AS_URL"));
    menuItemSaveAsURL.setActionCommand("actionSaveAsURL");
    menuItemSaveAsURL.addActionListener(controller);
    if (urlAccess) {
      index = GuiUtils.indexOfMenuItem(parent, relative, parent.getItemCount());
      parent.insert(menuItemSaveAsURL, index);
    }
    // Add separator
    if (index + 1 >= 0 && index + 1 < parent.getItemCount() && parent.getItem(index + 1) != null) {
      parent.insertSeparator(index + 1);
    }
  }

  /**
   * Returns the local file item.
   *
   * @return Menu item for local file documents
   */
  public JMenuItem getMenuItemEditFile() {
    return menuItemEditFile;
  }

  /**
   * Returns the URL editor item.
   *
   * @return Menu item for URL documents
   */
  public JMenuItem getMenuItemEditURL() {
    return menuItemEditURL;
  }

  /**
   * Returns the history menu item.
   *
   * @return Menu item for history display
   */
  public JMenu getMenuHistory() {
    return menuHistory;
  }

  /**
   * Returns the save menu item.
   *
   * @return Menu item for save action
   */
  public JMenuItem getMenuItemSave() {
    return menuItemSave;
  }

  /**
   * Returns the save as menu item.
   *
   * @return Menu item for save as action
   */
  public JMenuItem getMenuItemSaveAs() {
    return menuItemSaveAs;
  }

  /**
   * Returns the save URL menu item.
   *
   * @return Menu item for save URL action
   */
  public JMenuItem getMenuItemSaveAsURL() {
    return menuItemSaveAsURL;
  }

  /**
   * Populates toolbar components for editor to host. Custom components for toolbar display.
   *
   * @param bar Toolbar to place components in
   * @param size Size of icons in toolbar
   * @param hyperlink True to show the status text, false otherwise
   */
  public ToolbarStatusPanel[] createToolBarComps(final JToolBar bar, final int size, final boolean hyperlink) {
    if (bar == null) {
      throw new NullPointerException();
    }
    this.toolBar = bar;
    ToolbarStatusPanel buttons[] = new ToolbarStatusPanel[]{};
    // Only the save action gets a toolbar button.
    buttons = (ToolbarStatusPanel[]) Utils.appendElement(buttons, createButton(menuItemSave, size, hyperlink));
    return buttons;
  }

  /**
   * Creates a toolbar button from a menu item.
   *
   * @param item Item to wrap button for
   * @param size Size of icons in toolbar
   * @param hyperlink True to show the status text, false otherwise
   * @return Button instance
   */
  protected ToolbarStatusPanel createButton(final JMenuItem item, final int size, final boolean hyperlink) {
    ToolbarStatusPanel panel = new ToolbarStatusPanel();
    JButton button = new JButton();
    button.setMargin(new Insets(1, 3, 1, 3));
    // Check size of toolbar icons
    ImageIcon icon = GuiUtils.getIconOfSize((ImageIcon) item.getIcon(), size);
    // Leave as is if size did not change
    button.setIcon(icon != null ? icon : item.getIcon());
    button.setToolTipText(item.getText());
    // The button shares the menu item's action command, which is how updateMenuAndToolbar later
    // finds it on the toolbar.
    button.setActionCommand(item.getActionCommand());
    button.addActionListener(controller);
    // Set button into status bar panel
    panel.setToolComponent(button);
    // Display text or hyperlink
    panel.setStatusText(StringUtils2.toStatusText(button.getToolTipText()));
    panel.setStatusVisible(hyperlink);
    // Update toolbar button as a hyperlink ('Save...' button)
    VFSURI url;
    HyperlinkButton link = panel.getStatusLabel();
    link.setShowToolTip(false);
    try {
      // The URI only gives the status label its link form; clicks are sent to the controller
      // through the item's action command. If it cannot be parsed, the link keeps working without
      // a URI.
      url = new VFSURI("dummy://test");
      link.setUri(url);
    } catch (Exception ignored) {
      // Ignored
    }
    link.setActionCommand(item.getActionCommand());
    link.addActionListener(controller);
    return panel;
  }

  /**
   * Update menu items and toolbar state.
   */
  public void updateMenuAndToolbar() {
    // Menu items exist only after populateMenu; until then the update does nothing.
    if (menuItemEditFile == null) {
      return;
    }
    // Enable/disable menus
    VFSSessionWindow vfsWindow = null;
    boolean running = windowParams.dockingManager != null;
    if (running) {
      vfsWindow = (VFSSessionWindow) windowParams.dockingManager.findFirstBestWindow(VFSSessionWindow.class);
    }
    boolean handler = defaultHandler != null;
    menuItemEditFile.setEnabled(running && handler);
    // Editing network files needs a running docking manager, a VFS session window and a default
    // handler.
    menuItemEditURL.setEnabled(running && vfsWindow != null && handler);
    menuHistory.setEnabled(running);
    // Save items start out disabled here.
    menuItemSave.setEnabled(false);
    menuItemSaveAs.setEnabled(false);
    menuItemSaveAsURL.setEnabled(false);
    // Update toolbar state
    if (toolBar != null) {
      JButton button;
      // The toolbar button is found through the save action command shared with the menu item set
      // up in createButton.
      button = (JButton) GuiUtils.getToolBarButton(toolBar, menuItemSave.getActionCommand());
      button.setEnabled(menuItemSave.isEnabled());
    }
  }

  /**
   * Adds a file handler.
   *
   * @param handler File handler to add
   */
  public void addFileHandler(final FileHandler handler) {
    fileHandlers.addElement(handler);
  }

  /**
   * Removes a file handler.
   *
   * @param handler File handler to remove
   */
  public void removeFileHandler(final FileHandler handler) {
    fileHandlers.removeElement(handler);
  }

  /**
   * Indicate that this window and its components are fully removed from the docking manager.
   *
   * @param docking Docking manager
   * @param style Window style
   */
  @Override
  public void windowRemoved(DockingManager docking, int style) {
    // Reset menu items
    resetMenuItems();
    // Call super action
    super.windowRemoved(docking, style);
  }

  /**
   * The window was closed/hidden.
   *
   * @param style Window style
   */
  @Override
  public void windowClosed(int style) {
    // Do nothing on window close
  }

  /**
   * Adds a data source to the history of recently opened files and updates the history menu. When called on the event dispatch
   * thread the work is moved to a separate thread.
   *
   * @param dataSource Data source item to add
   */
  public void addHistoryItem(final ActionDataSource dataSource) {
    // Do this in a different thread to prevent screen locks
    if (SwingUtilities.isEventDispatchThread()) {
      (new Thread(() -> {
        addHistoryItem(dataSource);
      }, "[commons] VFS Session Tab")).start();
      return;
    }
    // Check if to add anything at all.
    if (maxHistory >= 1) {
      try {
        if (dataSource instanceof URLDataSource) {
          FileObject fileObject = ((URLDataSource) dataSource).getURL();
          // Check if the resource is an existing file
          if (VFSUtils.isFile(fileObject, false) && VFSUtils.exists(fileObject, false)) {
            // Save file in history as VFSURI
            VFSURI file = new VFSURI(String.valueOf(fileObject));
            int action = dataSource.getAction();
            // Check if the history already contains the item
            if (history.containsKey(file)) {
              // Take item out
              history.remove(file);
            }
            // Get list of URLs
            Vector fev = history.getOrderedKeys();
            // Add the item
            if (history.isEmpty()) {
              history.put(file, action);
            } else {
              // Make room for new entry
              history.put(file, action);
              // The newest entry is moved to position 0 of the ordered key list, which sets the
              // menu order and the stored order.
              fev.remove(file);
              fev.insertElementAt(file, 0);
            }
            // Remove last item until size ok
            while (history.size() > maxHistory) {
              Object last = fev.elementAt(fev.size() - 1);
              history.remove(last);
            }
          }
        } else {
          // Save file in history
          File file = new File(dataSource.getPath());
          // Check if the resource is an existing file
          if (file.isFile() && file.exists()) {
            int action = dataSource.getAction();
            // Check if the history already contains the item
            if (history.containsKey(file)) {
              // Take item out
              history.remove(file);
            }
            // Get list of Files
            Vector fev = history.getOrderedKeys();
            // Add the item
            if (history.isEmpty()) {
              history.put(file, action);
            } else {
              // Make room for new entry
              history.put(file, action);
              fev.remove(file);
              fev.insertElementAt(file, 0);
            }
            // Remove last item until size ok
            while (history.size() > maxHistory) {
              Object last = fev.elementAt(fev.size() - 1);
              history.remove(last);
            }
          }
        }
      } catch (Exception ignored) {
        // Ignore exception
      }
    }
    // Update menu entries
    updateMenuHistory();
  }

  /**
   * Task updating the tab icons, texts and tool tips.
   */
  protected Runnable updater = null;
  /**
   * Keeps track of the last run to optimize the update of the tab entries.
   */
  protected Date lastRun = new Date();
  /**
   * Search options view.
   */
  protected TableSearchOptionsView searchOptions = null;
  /**
   * Controller handling menu and toolbar actions.
   */
  protected EditorController controller = null;
  /**
   * Tasks that are added to the status bar.
   */
  protected Vector tasks = null;
  /**
   * Default file handler.
   */
  protected DefaultFileHandler defaultHandler = null;
  /**
   * Registered file handlers.
   */
  protected Vector<FileHandler> fileHandlers = new Vector<>(0);
  /**
   * Recently opened files and URIs with their actions.
   */
  protected FormatProperties history = new FormatProperties(0);
  /**
   * Number of maximum items to keep in history.
   */
  protected int maxHistory = 10;

  /**
   * Menu item for resetting the history
   */
  protected JMenuItem menuItemReset = null;
  /**
   * Listener for history items
   */
  protected ActionListener itemListener = null;
  /**
   * Editor manager
   */
  protected HandlerRegistry manager = null;

  /**
   * Menu and menu items into which this window is installed
   */
  protected JMenu menuParent = null;
  /**
   * Menu item for edit local file operations
   */
  protected JMenuItem menuItemEditFile = null;
  /**
   * Menu item for edit URL operations
   */
  protected JMenuItem menuItemEditURL = null;
  /**
   * Menu item for history menu
   */
  protected JMenu menuHistory = null;
  /**
   * Menu item for save operations
   */
  protected JMenuItem menuItemSave = null;
  /**
   * Menu item for save as operations
   */
  protected JMenuItem menuItemSaveAs = null;
  /**
   * Menu item for save as URL operations
   */
  protected JMenuItem menuItemSaveAsURL = null;
  /**
   * Tool bar this menu items are located on
   */
  protected JToolBar toolBar = null;
}
