/*
 * Hosts a hex editor for one document inside a panel that also has a toolbar, a card switch
 * between the byte view and a resource properties view, and a status bar that a container can
 * replace. Loading and saving run as three-step background workers (initialization, operation,
 * termination). These disable the panel, show progress on the current status bar, and end by
 * clearing the worker field and refreshing button states. Toolbar buttons and external action
 * commands share the same doSave and reload paths, and registered editor listeners are notified
 * after loads and after successful save-as operations. updateButtons derives the toolbar states
 * from the loaded, readOnly and worker fields plus whether the data source is writable, and it
 * does nothing while a worker is set.
 */
package com.lf.commons.editor.plaintext;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.editor.EditorTab;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.filesystem.PropertiesPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.io.ds.PropertiesDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.FieldAccessor;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.vfs2.FileObject;
import org.fife.ui.hex.event.HexEditorListener;
import org.fife.ui.hex.swing.HexEditor;
import org.fife.ui.hex.swing.HexTableModel;

/**
 * Commons' HexEditor Panel.
 * The HexEditor Panel embeds an <b>org.fife hex</b> component to edit
 * document data in hexadecimal form.
 *
 */
public class HexEditorPanel extends JPanel implements Controllable, EditorPart, ConfigurableUnit
{
  /** Save mode: save. */
  public final static int MODE_SAVE = 1;
  /** Save mode: quiet save. */
  public final static int MODE_SAVE_QUIET = 2;
  /** Save mode: save as. */
  public final static int MODE_SAVE_AS = 3;
  /** Save mode: save as URL. */
  public final static int MODE_SAVE_AS_URL = 4;


  /** The underlying data source. */
  protected ActionDataSource              dataSource  = null;

  /** Flag indicating whether the document was loaded. */
  protected boolean                         loaded      = false;

  /** Custom Status Bar to use instead of local one. */
  protected StatusBar                     customStatusBar = null;


  /** Unit registry name. */
  protected String                        unitName        = null;
  /** Unit registry. */
  protected Workspace                unitRegistry    = null;


  /** Modification flag. */
  protected boolean                       modified        = false;
  /** Read only flag. */
  protected boolean                       readOnly        = false;
                                                        

  /** Supported action names. */
  protected String[]                    actionNames     = {"Save", "Save As", "Save As Network File", "Refresh"};
  /** Assigned action commands. */
  protected ActionCommand[]             controls      = null;

  /** Selected files and primary selection files. */
  protected FileNameFilter[]               selectedFiles  = null;
  /** Selected files and primary selection files. */
  protected FileNameFilter               primarySelection  = null;


  /** Edited hex document listener. */
  protected HexEditorListener             editorListener = null;
  /** Registered listeners. */
  protected Vector                        listeners;


  /** Background worker thread. */
  protected BackgroundWorker                 worker = null;


  /**
   * Toolbar row at the top; its TableLayout puts the toolbar in the preferred-width first column.
   */
  private JPanel headerPanel;
  private JToolBar toolBar;
  private JButton buttonSave_I18N;
  private JButton buttonSaveAs_I18N;
  private JButton buttonSaveAsURL_I18N;
  protected JButton buttonReload_I18N;
  private JToggleButton buttonProperties_I18N;
  /**
   * CardLayout holder that switches between the hex editor, under the name content, and the
   * properties scroll pane, under the name properties.
   */
  private JPanel cardPanel;
  private HexEditor hexEditor;
  protected JScrollPane propertiesScroll;
  private PropertiesPanel propertiesPanel;
  /**
   * South panel wrapping the internal status bar; setHandler removes it from this panel when a
   * container supplies its own status bar.
   */
  protected JPanel buttonBar;
  protected StatusBar statusBar;


  /** Construct Panel. */
  @Translations(entries = {
    @TranslationEntry(key = "MSG_LOADING", value = "Loading document from %target%"),
    @TranslationEntry(key = "MSG_SAVING", value = "Saving document..."),
    @TranslationEntry(key = "MSG_SAVING_TARGET", value = "Saving document to %target%"),
    @TranslationEntry(key = "ERROR_DATA", value = "Sorry, document data could not be loaded"),
    @TranslationEntry(key = "ERROR_SAVE", value = "Sorry, document data could not be saved"),
    @TranslationEntry(key = "DISPLAY_NAME", value = "Hexadecimal Editor")
  })
  public HexEditorPanel()
  {
    // The widgets are built before the design-time check, so a designer still shows the full
    // layout; everything after that check is skipped at design time, including creating the
    // listener vector, which leaves listeners null.
    buildUi();


    // prevent interceptions in designer
    if (Beans.isDesignTime())
      return;


    // register object
    CommonsCore.registerObject(
      this, HexEditorPanel.class);


    // create listener list
    listeners = new Vector(0);


    // create listeners
    GuiUtils.addActionListenerToAll(

      (ActionEvent e) -> {
        // One shared listener serves all five toolbar buttons and dispatches by comparing the
        // event source against each button reference.
        Object source = e.getSource();

        if (source == buttonSave_I18N)
          doSave(MODE_SAVE);

        else if (source == buttonSaveAs_I18N)
          doSave(MODE_SAVE_AS);

        else if (source == buttonSaveAsURL_I18N)
          doSave(MODE_SAVE_AS_URL);

        else if (source == buttonReload_I18N)
        {
          // Called from a button press, reload hands itself to a new thread and returns at once,
          // so this updateButtons call runs before the reload has finished.
          reload();
          updateButtons();
        }

        else if (source == buttonProperties_I18N)
        {
          // switch between editor and properties
          CardLayout cl = (CardLayout)cardPanel.getLayout();

          // The toggle state picks the card: selected shows the properties view and deselected
          // returns to the hex bytes; the names must match those used in buildUi.
          if (buttonProperties_I18N.isSelected())
            cl.show(cardPanel, "properties");
          else
            cl.show(cardPanel, "content");


          // update buttons
          updateButtons();
        }

      },


      // specify buttons
      new AbstractButton[] {
        buttonSave_I18N,
        buttonSaveAs_I18N,
        buttonSaveAsURL_I18N,
        buttonReload_I18N,
        buttonProperties_I18N
      });


    // create editor listener
    editorListener = (evt) -> {
      // toggle modification flag
      modified = true;

      // update buttons
      updateButtons();
    };


    // install editor listener
    hexEditor.addHexEditorListener(editorListener);


    // set default card
    ((CardLayout)cardPanel.getLayout()).show(cardPanel, "content");


    // set cancel threshold and remove the garbage collector button
    final MemoryMonitorPanel monitor = statusBar.getMemoryController();
    // These settings apply to the internal status bar's memory monitor; the garbage-collector
    // button is detached from whatever parent currently holds it.
    monitor.setCancelThreshold(100);
    monitor.getGcButton().getParent().remove(monitor.getGcButton());

    // hide time
    statusBar.setTimeVisible(false);
  }


  /**
   * The listener vector is null when the panel was built at design time, hence the null check.
   */
  @Override
  protected void finalize() throws Throwable
  {
    // call super first
    super.finalize();

    // purge listeners
    if (listeners != null)
      listeners.removeAllElements();
  }




  /**
   * Records the data source. For a synchronous call it only sets loaded to whether the source is
   * non-null and returns null without reading any bytes. For an asynchronous call it resets
   * loaded, enables reload from the source's canReload (so the source must be non-null here), and
   * builds a worker that is returned unstarted; the caller must start it, as reload does.
   */
  @Override
  public BackgroundWorker openDocument(
    ActionDataSource protocol, final boolean async)
  {
    // setup data source
    this.dataSource = protocol;


    // synchronous load?
    if (!async)
    {
      // setup flag and return
      loaded = (protocol != null);
      return null;
    }


    // initialize flag
    loaded = false;


    // obtain memory monitor
    final MemoryMonitorPanel monitor = getCurrentStatusBar().getMemoryController();


    // setup reload functionality
    buttonReload_I18N.setEnabled(protocol.canReload());


    // create worker
    worker = BackgroundWorker.createWorker(
      1,

      // initialization
      new Runnable() {
        // Initialization step: close first resets the modified flag, then the panel's children are
        // disabled for the duration of the load.
        public void run()
        {
          try
          {
            // close first
            close();


            // tune GUI
            GuiUtils.setEnabledRecursive(HexEditorPanel.this, false);
            // The panel itself and the current status bar are re-enabled after the recursive
            // disable, so messages and the memory bar stay usable while the children are locked.
            setEnabled(true);

            GuiUtils.setEnabledRecursive(getCurrentStatusBar(), true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


            // set memory monitor state
            monitor.resetCancel();
            // The bar stays indeterminate for the whole load; the termination step turns it back
            // off and closes the cancel state opened by resetCancel.
            monitor.getMemoryBar().setIndeterminate(true);


            // set text message
            String message = CommonsCore.getDefaultTextWithArgs(
              HexEditorPanel.class,
              "MSG_LOADING",
              new String[] {"(%target%)"},
              new String[] {FileUtils.formatPath(protocol.getPath())});
            // The target placeholder is replaced by the formatted path of the source being loaded.
            getCurrentStatusBar().showMessage(message);
          }
          catch (Exception e)
          {
            CommonsCore.logException(e);
          }
        }
      },


      0,

      // operation
      new Runnable() {
        public void run()
        {
          // The editor listener is detached while the bytes are replaced, so filling the editor
          // does not set modified; the finally block reattaches it whether or not the load
          // succeeded.
          try
          {
            // wait
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


            // remove hex listener for changes
            hexEditor.removeHexEditorListener(editorListener);


            // set resource
            propertiesPanel.setResource(protocol, HexEditorPanel.this);


            // check if specified protocol is a java.util.Properties data source
            InputStream in;

            // Properties and configuration sources are serialized into an in-memory byte array
            // first, so the editor shows their stored text form; any other source supplies its own
            // input stream.
            if (protocol instanceof PropertiesDataSource)
            {
              // obtain properties and store
              Properties p = ((PropertiesDataSource)protocol).getProperties();
              ByteArrayOutputStream bout = new ByteArrayOutputStream();
              // A null comment is passed, but Properties.store still writes a timestamp comment
              // line before the entries.
              p.store(bout, null);
              bout.flush();
              bout.close();


              // use input stream from the byte array
              in = new ByteArrayInputStream(bout.toByteArray());
            }

            // check if specified protocol is a configuration data source
            else if (protocol instanceof ConfigurationDataSource)
            {
              // obtain configuration and write
              Configuration config = (
                (ConfigurationDataSource)protocol).getConfiguration();
              // Configuration sources are written the same way, through their own write method
              // into the byte buffer.
              ByteArrayOutputStream bout = new ByteArrayOutputStream();
              config.write(bout);
              bout.flush();
              bout.close();


              // use input stream from the byte array
              in = new ByteArrayInputStream(bout.toByteArray());
            }

            // open input stream otherwise
            else
              in = protocol.getInputStream();


            // load editor from stream
            hexEditor.open(in);


            // close input stream
            in.close();


            // mark as loaded
            loaded = true;
          }
          catch (Exception e)
          {
            // Any exception while reading leaves loaded false, so the finally block shows the data
            // error message on the status bar.
            CommonsCore.logException(e);
          }
          finally
          {
            // release listener
            hexEditor.addHexEditorListener(editorListener);


            // set status bar text
            if (!loaded)
              getCurrentStatusBar().showMessage(
                CommonsCore.getText(HexEditorPanel.class, "ERROR_DATA"),
                MessageLabel.flashIcon);
          }


          // broadcast changes
          for (Iterator i = listeners.iterator(); i.hasNext();)
          {
            // This loop sits after the try block, so listeners are notified after every load
            // attempt, whether it succeeded or not.
            EditorListener listener = (EditorListener)i.next();
            listener.editorChanged(HexEditorPanel.this, EditorListener.KIND_DEFAULT);
          }
        }
      },


      // termination
      new Runnable() {
        // Termination step: asking for a 1x1 rectangle at the origin scrolls the editor to its
        // top-left corner, then the editor gets focus.
        public void run()
        {
          try
          {
            // scroll to top
            hexEditor.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

            // focus hex editor
            hexEditor.requestFocus();
          }
          catch (Exception e)
          {
            // log exception
            CommonsCore.logException(e);
          }
          finally
          {
            //
            // release gui
            //

            // tune GUI
            GuiUtils.setEnabledRecursive(HexEditorPanel.this, true);


            // set memory monitor state
            monitor.getMemoryBar().setIndeterminate(false);
            monitor.endCancel();


            // set cursor
            setCursor(Cursor.getDefaultCursor());


            // remove worker
            worker = null;


            // update buttons
            updateButtons();
          }
        }
      });
    // While the returned worker is set, updateButtons returns early; the termination step clears
    // the field before its own updateButtons call so the buttons do get refreshed.
    return worker;
  }


  @Override
  public boolean isModified()
  {
    return loaded;
  }


  @Override
  public ActionDataSource getFile()
  {
    return dataSource;
  }


  @Override
  public Component getComponent()
  {
    return this;
  }


  /**
   * Moves status reporting to a container-supplied bar by removing the internal button bar from
   * this panel; a null handler throws NullPointerException. From then on getCurrentStatusBar
   * returns the new bar, while the constructor's memory monitor settings were applied to the
   * internal one only.
   */
  @Override
  public void setHandler(final StatusBar handler)
  {
    // set handler
    if (handler != null)
    {
      // swap status bar
      super.remove(buttonBar);
      customStatusBar = handler;
    }
    else
      throw new NullPointerException();
  }


  /**
   * Return the most appropriate status bar to interact with.
   *
   * @return The current status bar, either set by the container or
   *         internal of this document panel.
   */
  protected StatusBar getCurrentStatusBar()
  {
    return (customStatusBar != null) ? customStatusBar : statusBar;
  }


  @Override
  public void configureUnit(String unitName, Configuration config)
  {

  }


  @Override
  public void storeUnit(String unitName, Configuration config)
  {

  }


  /**
   * Remembers the workspace registration; unitUnregistered clears both the name and the registry
   * back to null.
   */
  @Override
  public void unitRegistered(Workspace registry, String unitName)
  {
    this.unitName     = unitName;
    this.unitRegistry = registry;
  }


  @Override
  public void unitUnregistered(Workspace registry, String unitName)
  {
    this.unitName     = null;
    this.unitRegistry = null;
  }


  /**
   * Return the underlying hex editor handle.
   *
   * @return The embedded hex editor.
   */
  public HexEditor getHexEditor()
  {
    return hexEditor;
  }


  @Override
  public boolean canClose()
  {
    return modified;
  }


  /**
   * Clears modified without touching the editor contents; openDocument calls this first in its
   * initialization step.
   */
  @Override
  public void close()
  {
    // reset flag
    modified = false;


    // update buttons
    updateButtons();
  }


  @Override
  public boolean isReadOnly()
  {
    return readOnly;
  }


  @Override
  public void setModified(boolean value)
  {
    this.readOnly = value;


    // update buttons
    updateButtons();
  }


  @Override
  public String getTitle()
  {
    // With no data source yet, the title falls back to an empty string; description and icon fall
    // back to an empty string and null in the same way.
    return (dataSource != null) ? dataSource.getName() : "";
  }


  @Override
  public String getDescription()
  {
    return (dataSource != null) ? dataSource.getPath() : "";
  }


  @Override
  public Icon getIcon()
  {
    return (dataSource != null) ? dataSource.getIcon() : null;
  }


  /**
   * The selection is stored as given and passed, together with the lead, to the save-as and
   * network save prompts in doSave.
   */
  @Override
  public void setSelection(FileNameFilter[] files, FileNameFilter lead)
  {
    this.selectedFiles = files;
    this.primarySelection = lead;
  }


  @Override
  public FileNameFilter[] getSelection()
  {
    return selectedFiles;
  }


  @Override
  public FileNameFilter getSelectedNode()
  {
    return primarySelection;
  }


  /**
   * The returned names are the exact keys that startControl and processAction match against, so
   * renaming one here requires changing both.
   */
  @Override
  public String[] getSupportedActions()
  {
    return actionNames;
  }


  /**
   * Keeps the commands and copies each toolbar button's enabled state onto the command with the
   * same name. Names not found among the commands are skipped, and a null array only clears the
   * stored controls.
   */
  @Override
  public void startControl(ActionCommand[] commands)
  {
    this.controls = commands;


    // adjust buttons
    if (this.controls == null)
    {
      // no controls required;
      return;
    }


    // set state
    updateButtons();


    ActionCommand cmd = null;


    // more actions
    if ((cmd = ActionCommand.find(commands, "Save")) != null)
      cmd.setEnabled(buttonSave_I18N.isEnabled());

    // more actions
    if ((cmd = ActionCommand.find(commands, "Save As")) != null)
      cmd.setEnabled(buttonSaveAs_I18N.isEnabled());

    // more actions
    if ((cmd = ActionCommand.find(commands, "Save As Network File")) != null)
      cmd.setEnabled(buttonSaveAsURL_I18N.isEnabled());

    // more actions
    if ((cmd = ActionCommand.find(commands, "Refresh")) != null)
      cmd.setEnabled(buttonReload_I18N.isEnabled());
  }


  /**
   * Routes an external command to the same paths the toolbar buttons use; a name not listed in the
   * switch is ignored.
   */
  @Override
  public void processAction(ActionCommand ac)
  {
    // process action
    switch (ac.getName())
    {
      // save
      case "Save":
        doSave(MODE_SAVE);
        break;

      // save as
      case "Save As":
        doSave(MODE_SAVE_AS);
        break;

      // save as network file
      case "Save As Network File":
        doSave(MODE_SAVE_AS_URL);
        break;

      // refresh
      case "Refresh":
        reload();
        updateButtons();
        break;
    }
  }


  @Override
  public void stopControl()
  {
    this.controls = null;
  }


  /**
   * Start document saving in worker thread.
   *
   * @param mode The save mode.
   * @return The started worker.
   */
  protected BackgroundWorker doSave(final int mode)
  {
    // obtain memory monitor
    final MemoryMonitorPanel monitor = getCurrentStatusBar().getMemoryController();


    // create worker
    worker = BackgroundWorker.createWorker(
      1,

      // initialization
      new Runnable() {
        // Initialization step, the same as for loading: the children are disabled while the panel
        // and the status bar stay enabled, and the memory bar turns indeterminate.
        public void run()
        {
          try
          {
            // tune GUI
            GuiUtils.setEnabledRecursive(HexEditorPanel.this, false);
            setEnabled(true);

            GuiUtils.setEnabledRecursive(getCurrentStatusBar(), true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


            // set memory monitor state
            monitor.resetCancel();
            monitor.getMemoryBar().setIndeterminate(true);


            // set status message
            String message = null;

            // Plain and quiet saves name the target in the message, using the current data
            // source's formatted path; save-as and network modes show the generic message without
            // a path.
            if (!((mode == MODE_SAVE) || (mode == MODE_SAVE_QUIET)))
              message = CommonsCore.getText(HexEditorPanel.class, "MSG_SAVING");
            else
              message = CommonsCore.getDefaultTextWithArgs(
                HexEditorPanel.class,
                "MSG_SAVING_TARGET",
                new String[] {"(%target%)"},
                new String[] {FileUtils.formatPath(dataSource.getPath())});
            getCurrentStatusBar().showMessage(message);
          }
          catch (Exception e)
          {
            CommonsCore.logException(e);
          }
        }
      },


      0,

      // operation
      new Runnable() {
        public void run()
        {
          // success stays false unless one of the store calls returns true, and it decides the
          // cleanup done in finally.
          boolean success = false;


          try
          {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));


            // save
            if ((mode == MODE_SAVE) || (mode == MODE_SAVE_QUIET))
            {
              // Both plain and quiet saves write back to the current data source; the third
              // argument is true only for MODE_SAVE, which is the single difference between the
              // two modes.
              success = EditorStore.saveWithRetryPrompt(
                HexEditorPanel.this, dataSource, (mode == MODE_SAVE), getCurrentStatusBar());
            }
            // save as
            else if (mode == MODE_SAVE_AS)
            {
              // call prompt
              success = EditorStore.saveLocalWithPrompt(
                HexEditorPanel.this, dataSource, true,
                getCurrentStatusBar(), selectedFiles, true, primarySelection);


              // broadcast
              if (success)
                for (Iterator i = listeners.iterator(); i.hasNext();)
                {
                  // Only a successful save-as notifies listeners; plain and quiet saves do not.
                  EditorListener listener = (EditorListener)i.next();
                  listener.editorChanged(HexEditorPanel.this, EditorListener.KIND_DEFAULT);
                }
            }
            // save as url
            else if (mode == MODE_SAVE_AS_URL)
            {
              // obtain docking manager
              DockingManager manager = DockingUtils.findDockingManager(HexEditorPanel.this);


              // A network save needs both a docking manager and a VFS session window; if either is
              // missing nothing is saved, success stays false and the status message is cleared.
              if (manager != null)
              {
                VFSSessionWindow window = (VFSSessionWindow)
                  manager.findFirstBestWindow(VFSSessionWindow.class);


                if (window != null)
                {
                  // get connections
                  Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
                  // The prompt gets the full list of known connections plus the one currently
                  // selected in the session window's combo.
                  VFSConnection selected = window.getSelectedComboConnection();


                  // call prompt
                  success = EditorStore.saveRemoteWithPrompt(
                    HexEditorPanel.this, dataSource, true, getCurrentStatusBar(),
                    selectedFiles, true, primarySelection, connections, selected, manager, true);


                  // broadcast
                  if (success)
                    for (Iterator i = listeners.iterator(); i.hasNext();)
                    {
                      EditorListener listener = (EditorListener)i.next();
                      listener.editorChanged(HexEditorPanel.this, EditorListener.KIND_DEFAULT);
                    }
                }
              }
            }
          }
          catch (Exception e)
          {
            // Exceptions are only logged; afterwards the finally block clears the status message
            // when success is false, or resets modified and refreshes the properties panel when it
            // is true.
            CommonsCore.logException(e);
          }
          finally
          {
            // status message
            if (!success)
              getCurrentStatusBar().showMessage((String) null);


            // saved
            else
            {
              // reset modification flag
              modified = false;


              // set properties panel
              propertiesPanel.setResource(dataSource, HexEditorPanel.this);
            }
          }
        }
      },


      // termination
      new Runnable() {
        // Termination first re-enables every child, then clears the worker so that updateButtons
        // is not skipped and can disable again whatever the new state does not allow.
        public void run()
        {
          //
          // release gui
          //

          // tune GUI
          GuiUtils.setEnabledRecursive(HexEditorPanel.this, true);


          // set memory monitor state
          monitor.getMemoryBar().setIndeterminate(false);
          monitor.endCancel();


          // set cursor
          setCursor(Cursor.getDefaultCursor());


          // remove worker
          worker = null;


          // update buttons
          updateButtons();
        }
      });


    // start worker
    worker.start();
    // Unlike openDocument, this method starts the worker before returning it, so callers such as
    // reload only join it.
    return worker;
  }


  /**
   * Reload current document.
   */
  protected void reload()
  {
    // run in background thread
    if (SwingUtilities.isEventDispatchThread())
    {
      // On the event dispatch thread, reload reruns itself on a new named thread and returns at
      // once, because the joins below would otherwise block the event dispatch thread.
      Thread t = new Thread(
        this::reload, "[commons] Commons HexEditor Reloader");
      t.start();

      return;
    }


    // obtain editor tab
    Optional optional = EditorStore.findEditorTab(this);


    // When no editor tab is found for this panel, the Optional is empty and nothing is reloaded.
    if (optional.isPresent())
    {
      // The tab's answer decides the path: null or any value other than 0 and 2 reloads directly,
      // 0 saves first and waits for the save, and 2 cancels the reload.
      Integer value = ((EditorTab)optional.get()).checkForChangesBeforeReload();


      // check for saving
      if (value != null)
      {
        if (value.intValue() == 0)
        {
          // save first
          BackgroundWorker saver = doSave(MODE_SAVE);


          // wait for save
          if (saver != null)
            try
            {
              // Joining makes the reload read the data that was just saved; a failed join is only
              // logged and the reload still goes ahead.
              saver.join();
            }
            catch (Exception e)
            {
              CommonsCore.logException(e);
            }
        }
        else if (value.intValue() == 2)
          // document not reloaded
          return;
      }


      // now reload
      BackgroundWorker loader;

      // A fresh asynchronous load is built from the same data source, then started and joined, so
      // this thread ends only after the document has been read again.
      try
      {
        // load
        loader = openDocument(dataSource, true);


        // start and wait
        if (loader != null)
        {
          loader.start();

          try
          {
            loader.join();
          }
          catch (Exception e)
          {
            CommonsCore.logException(e);
          }
        }
      }
      catch (Exception e)
      {
        CommonsCore.logException(e);
      }
    }
  }


  /**
   * Update editor and button states outside the event dispatch thread.
   */
  protected void updateButtons()
  {
    // skip while a worker is running
    if (worker != null)
      return;


    // The Swing setters below must run on the event dispatch thread; calls from other threads
    // are re-posted there.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(
        this::updateButtons);

      return;
    }


    // check for local file
    boolean writable = false;

    // Writability gates Save. Network sources are checked through VFS for existence, being a file
    // and write access; other sources are checked as a local file built from the path. Any
    // exception, such as one from a null data source, leaves writable false. For example, a
    // loaded, editable document whose local file is write-protected gets Save disabled but Save As
    // enabled.
    if (dataSource instanceof URLDataSource)
    {
      try
      {
        FileObject url = ((URLDataSource)dataSource).getURL();
        writable = (VFSUtils.exists(url, false) && VFSUtils.isFile(url, false) && VFSUtils.canWrite(url, false));
      }
      catch (Exception e)
      {
        writable = false;
      }
    }
    else
    {
      try
      {
        File f = new File(dataSource.getPath());
        writable = (f.exists() && f.isFile() && f.canWrite());
      }
      catch (Exception e)
      {
        writable = false;
      }
    }


    // toggle hex editor
    hexEditor.setEnabled(!readOnly);


    // toggle all components inside the hex editor
    Vector stack = new Vector(0);
    // The read-only state is pushed to every component collected inside the editor, because
    // Swing's setEnabled on a container does not propagate to its children.
    GuiUtils.collectComponents(hexEditor, stack, null);

    for (Iterator i = stack.iterator(); i.hasNext();)
      ((Component)i.next()).setEnabled(!readOnly);

    stack.removeAllElements();


    // save requires a loaded, editable and writable document
    buttonSave_I18N.setEnabled(loaded && !readOnly && writable);

    // save as requires a loaded document
    buttonSaveAs_I18N.setEnabled(loaded);


    // obtain session window
    boolean session = false;

    // Save As URL is enabled only while the docking manager can find a VFS session window; with no
    // manager, session stays false.
    DockingManager dm = DockingUtils.findDockingManager(this);
    if (dm != null)
    {
      VFSSessionWindow sessionWindow = (VFSSessionWindow)
        dm.findFirstBestWindow(VFSSessionWindow.class);


      session = (sessionWindow != null);
    }


    // save as URL requires a VFS session window
    buttonSaveAsURL_I18N.setEnabled(loaded && session);


    // reload
    buttonReload_I18N.setEnabled(loaded && dataSource.canReload());

    // properties should always be possible
    buttonProperties_I18N.setEnabled(true);
  }


  @Override
  public InputStream openStream()
  {
    // Builds the stream from the editor's current bytes, not from the data source. It reads the
    // HexEditor's field named table, takes that table's HexTableModel and copies every byte by
    // index into a new array; any failure is logged and null is returned instead.
    try
    {
      // obtain model
      HexTableModel model = (HexTableModel)((JTable)FieldAccessor.getFieldValue(
        hexEditor, "table")).getModel();


      // extract all bytes
      int count = model.getByteCount();
      // For example, a model holding 3 bytes yields an array of length 3 filled from indexes 0, 1
      // and 2, and an empty model yields an empty stream.
      byte[] bytes = new byte[count];

      for (int i = 0; i < count; i++)
        bytes[i] = model.getByte(i);


      // return stream from bytes
      return new ByteArrayInputStream(bytes);
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);
    }


    return null;
  }


  @Override
  public void refresh()
  {
    // Focus is requested on the event dispatch thread, so refresh may be called from any thread.
    SwingUtilities.invokeLater(

      () -> hexEditor.requestFocus()
    );
  }


  @Override
  public BackgroundWorker getPanel()
  {
    return doSave(MODE_SAVE_QUIET);
  }


  @Override
  public boolean canOpen(ActionDataSource source)
  {
    return true;
  }


  /**
   * Listeners are kept in the order they were added; the vector allows duplicates, so a listener
   * added twice is notified twice and removeElement drops only its first occurrence.
   */
  @Override
  public void addEditorListener(EditorListener listener)
  {
    listeners.addElement(listener);
  }


  @Override
  public void removeEditorListener(EditorListener listener)
  {
    listeners.removeElement(listener);
  }


  @Override
  public String getDisplayName()
  {
    // The text is looked up for the runtime class, so a subclass resolves DISPLAY_NAME against
    // itself.
    return CommonsCore.getText(
      this.getClass(), "DISPLAY_NAME");
  }




  /**
   * Creates and lays out every widget; the constructor needs all of these fields set before it
   * attaches its listeners and configures the status bar.
   */
  private void buildUi()
  {
    headerPanel = new JPanel();
    toolBar = new JToolBar();
    buttonSave_I18N = new JButton();
    buttonSaveAs_I18N = new JButton();
    buttonSaveAsURL_I18N = new JButton();
    buttonReload_I18N = new JButton();
    buttonProperties_I18N = new JToggleButton();
    cardPanel = new JPanel();
    hexEditor = new HexEditor();
    propertiesScroll = new JScrollPane();
    propertiesPanel = new PropertiesPanel();
    buttonBar = new JPanel();
    statusBar = new StatusBar();

    setName("this");
    setLayout(new BorderLayout());

    headerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    headerPanel.setName("panelHeader");
    // Two columns, preferred then fill, and one preferred row; the toolbar fills only the first
    // cell.
    headerPanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
    ((TableLayout)headerPanel.getLayout()).setHGap(5);
    ((TableLayout)headerPanel.getLayout()).setVGap(5);

    toolBar.setFloatable(false);
    toolBar.setName("toolBar");

    buttonSave_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png")));
    buttonSave_I18N.setToolTipText("Save");
    buttonSave_I18N.setName("buttonSave_I18N");
    toolBar.add(buttonSave_I18N);

    buttonSaveAs_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_into_16.png")));
    buttonSaveAs_I18N.setToolTipText("Save as...");
    buttonSaveAs_I18N.setName("buttonSaveAs_I18N");
    toolBar.add(buttonSaveAs_I18N);

    buttonSaveAsURL_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_into_16.png")));
    buttonSaveAsURL_I18N.setToolTipText("Save as network file...");
    buttonSaveAsURL_I18N.setName("buttonSaveAsURL_I18N");
    toolBar.add(buttonSaveAsURL_I18N);

    toolBar.addSeparator();

    buttonReload_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png")));
    buttonReload_I18N.setToolTipText("Reload this document");
    buttonReload_I18N.setActionCommand("reload");
    buttonReload_I18N.setName("buttonReload_I18N");
    toolBar.add(buttonReload_I18N);

    buttonProperties_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png")));
    buttonProperties_I18N.setToolTipText("Show resource properties");
    buttonProperties_I18N.setName("buttonProperties_I18N");
    toolBar.add(buttonProperties_I18N);

    headerPanel.add(toolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    add(headerPanel, BorderLayout.NORTH);

    cardPanel.setName("panelMain");
    cardPanel.setLayout(new CardLayout());

    hexEditor.setName("hexEditor");
    // The card names content and properties are the keys that the constructor passes to
    // CardLayout.show.
    cardPanel.add(hexEditor, "content");

    propertiesScroll.setName("scrollPaneProperties");

    propertiesPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    propertiesPanel.setName("panelProperties");
    propertiesScroll.setViewportView(propertiesPanel);

    cardPanel.add(propertiesScroll, "properties");

    add(cardPanel, BorderLayout.CENTER);

    buttonBar.setBorder(new EmptyBorder(2, 5, 0, 5));
    buttonBar.setName("buttonBar");
    // A single fill cell, so the status bar spans the whole bottom strip.
    buttonBar.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));

    statusBar.setTimeVisible(false);
    statusBar.setBordersVisible(false);
    statusBar.setVisibilityThreshold(100);
    statusBar.setName("statusBar");
    buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    add(buttonBar, BorderLayout.SOUTH);
  }
}
