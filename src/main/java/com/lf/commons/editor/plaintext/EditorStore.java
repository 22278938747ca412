package com.lf.commons.editor.plaintext;

import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.editor.EditorTab;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.BinaryDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.PropertiesDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.io.ds.XMLMessageDataSource;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.StringUtils2;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Optional;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * A class that provides static helper methods for handling different repositories in the {@link EditorPart} class.
 */
public class EditorStore {
  /**
   * Create new instance.
   */
  @Translations(entries={@TranslationEntry(key="STORE_SUCCESS",value="Successfully stored document"),@TranslationEntry(key="STORE_ERROR",value="An error occured while storing the document"),@TranslationEntry(key="SUBMENU_ALL",value="Open all")})
  public EditorStore() throws InstantiationException {
    // The constructor exists only so bean tooling can instantiate the class at design time; any
    // runtime call throws, so callers must use the static methods.
    super();
    // Only for design time instantiation!
    if(Beans.isDesignTime()) {
      // NOP
    } else {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * This method saves the content from the specified {@link InputStream} instance to the defined {@link FileObject}
   * or {@link File}. If the provided {@link FileObject} requires a <code>Content-Length</code> header, an additional
   * <code>Content-Length</code> attribute with the size of the data source is added to the object.
   * @return Returns <code>true</code> if the data was successfully stored, else <code>false</code>.
   */
  public static boolean writeStreamToTarget(ActionDataSource dataSource,
                                            InputStream stream,
                                            Object target,
                                            StatusBar statusBar) {
    // The source stream is never closed here; that stays with the caller.
    OutputStream output = null;
    // Failsafe
    boolean succeeded = false;
    // 1K copy buffer
    byte[] buffer = new byte[1024];
    int count = 0;

    // Anything that is not a FileObject is cast to File, so a target of another type raises
    // ClassCastException, which is logged and yields false.
    if(target instanceof FileObject) {
      try {
        FileObject vTarget = (FileObject)target;

        // Some remote file systems need the length before writing; failing to set it is ignored
        // and the write is tried regardless.
        try {
          if(VFSUtils.isContentLengthRequired(vTarget)) {
            vTarget.getContent().setAttribute("Content-Length",dataSource.getSize());
          }
        } catch(Exception cfe) {
          // Ignore...
        }

        // Getting output stream
        output = vTarget.getContent().getOutputStream();

        // Copy all bytes
        while(((count=stream.read(buffer)) != -1)) {
          output.write(buffer,0,count);
        }

        // Makes sure that all bytes are in the stream...
        // Flush and close errors reach the catch below and the write counts as failed, since the
        // remote store may commit the data only at this point.
        try {output.flush();} finally {output.close();}
        // Successfully written...
        succeeded = true;
        // Update document information...
        dataSource.setSize(VFSUtils.getLength(vTarget,0));
        dataSource.setDate(new Date(VFSUtils.lastModified(vTarget,0)));
      } catch(Exception e) {
        CommonsCore.logException(e);
      }
    } else {
      try {
        File file = (File)target;
        FileOutputStream iStream = new FileOutputStream(file);

        // Copy all bytes
        while(((count=stream.read(buffer)) != -1)) {
          iStream.write(buffer,0,count);
        }

        // Makes sure that all bytes are in the stream...
        try {iStream.flush();} catch(Exception ioe) {}
        try {iStream.close();} catch(Exception ioe) {}
        // Successfully written...
        succeeded = true;
        // Update document information...
        dataSource.setSize(file.length());
        dataSource.setDate(new Date(file.lastModified()));
      } catch(Exception e) {
        CommonsCore.logException(e);
      }
    }

    // Check for status bar
    if((statusBar != null) && succeeded == true) {
      statusBar.showMessage(CommonsCore.getText(EditorStore.class,"STORE_SUCCESS"),
                            MessageLabel.informationIcon,
                            5000);
    }

    // Return status
    return succeeded;
  }

  /**
   * This method will request the location and other information about where to store the local data from the provided stream.
   * @return Returns <code>true</code> if the data was successfully stored, else <code>false</code>.
   */
  public static boolean saveLocalData(ActionDataSource dataSource,
                                      InputStream stream,
                                      StatusBar statusBar,
                                      Component parent,
                                      FileNameFilter[] filters,
                                      boolean hasEncoding,
                                      FileNameFilter defaultFilter,
                                      Vector resultObject) {
    // Failsafe
    boolean succeeded = false;

    try {
      succeeded = DialogUtils.saveData(stream,
                                       parent,
                                       "Commons_DefaultEditorSaveAs",
                                       CommonsCore.getInstance().getEventDispatcher().getWorkspace(),
                                       dataSource.getName(),
                                       filters,
                                       hasEncoding,
                                       defaultFilter,
                                       resultObject);
      // Check result
      if(succeeded == true) {
        // On success the dialog is expected to leave the chosen File as the first element of
        // resultObject.
        File file = (File)resultObject.elementAt(0);

        if(dataSource instanceof FileDataSource) {
          ((FileDataSource)dataSource).setFile(file);
        }
        // Name, path, size and date are only refreshed if the file really exists after saving;
        // otherwise the source keeps its old values while the method still returns true.
        if(FileUtils.isExistingFile(file)) {
          dataSource.setName(file.getName());
          dataSource.setPath(file.getAbsolutePath());
          dataSource.setSize(file.length());
          dataSource.setDate(new Date(file.lastModified()));
        }
      }
    } catch(Exception e) {
      CommonsCore.logException(e);
    }

    // Check for status bar
    if((statusBar != null) && succeeded == true) {
      statusBar.showMessage(CommonsCore.getText(EditorStore.class,"STORE_SUCCESS"),
                            MessageLabel.informationIcon,
                            5000);
    }

    return succeeded;
  }

  /**
   * This method will request the location and other information about where to store the remote data from the provided stream.
   * @return Returns <code>true</code> if the data was successfully stored, else <code>false</code>.
   */
  public static boolean saveRemoteData(ActionDataSource dataSource,
                                       InputStream stream,
                                       StatusBar statusBar,
                                       Component parent,
                                       FileNameFilter[] filters,
                                       boolean hasEncoding,
                                       FileNameFilter defaultFilter,
                                       Vector resultObjects,
                                       Vector bookmarks,
                                       VFSConnection settings,
                                       DockingManager manager,
                                       boolean showWorkingCopiesCheckBox) {
    // Failsafe
    boolean succeeded = false;

    try {
      succeeded = DialogUtils.saveData(stream,
                                       parent,
                                       "Commons_DefaultEditorSaveAsURL",
                                       CommonsCore.getInstance().getEventDispatcher().getWorkspace(),
                                       dataSource.getName(),
                                       filters,
                                       hasEncoding,
                                       defaultFilter,
                                       resultObjects,
                                       bookmarks,
                                       settings,
                                       manager,
                                       showWorkingCopiesCheckBox);
      if(succeeded == true) {
        // On success the dialog is expected to leave the chosen FileObject as the first element of
        // resultObjects.
        FileObject remote = (FileObject)resultObjects.elementAt(0);

        if(dataSource instanceof URLDataSource) {
          ((URLDataSource)dataSource).setURL(remote);
        }
        if(VFSUtils.isExistingFile(remote)) {
          dataSource.setName(VFSUtils.getDisplayBaseName(remote,settings));
          // The path gets the plain base name while the name uses the display form built with the
          // connection settings.
          dataSource.setPath(remote.getName().getBaseName());
          dataSource.setSize(VFSUtils.getLength(remote,0));
          dataSource.setDate(new Date(VFSUtils.lastModified(remote,0)));
        }
      }
    } catch(Exception e) {
      CommonsCore.logException(e);
    }

    // Check for status bar
    if((statusBar != null) && succeeded == true) {
      statusBar.showMessage(CommonsCore.getText(EditorStore.class,"STORE_SUCCESS"),
                            MessageLabel.informationIcon,
                            5000);
    }

    return succeeded;
  }

  /**
   * Build editor menu for specific file depending on supported editors by given file.
   */
  public static void buildEditorMenus(JMenu menu,
                                      EditorWindow window,
                                      File resource,
                                      FileObject remote,
                                      boolean saveAllEnabled,
                                      File tempDir) {
    String openAllText = CommonsCore.getText(EditorStore.class,"SUBMENU_ALL");
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
    ImageIcon icon = new ImageIcon(EditorStore.class.getResource("/com/lf/commons/resource/disk_blue_16.png"));
    LocaleId localeId = LocaleId.forName("eng_US");
    StatusBar status = window.getDockingManager().getStatusBar();
    ReleaseNotes notes = new ReleaseNotes();

    // Reading the release notes from the remote object is best effort; on failure notes stays
    // empty and the XML source is built from it anyway. A null remote also lands here.
    try {
      InputStream stream = remote.getContent().getInputStream();

      notes.read(stream);
      stream.close();
    } catch(Exception e) {
      // Ignore...
    }
    // The icon description is the resource URL, so only its last path segment is kept as a display
    // file name.
    String filename = new File(icon.getDescription()).getName();
    ActionDataSource file[] = {new BinaryDataSource(BinaryDataSource.class.getSimpleName(),
                                                    "binary.txt",
                                                    new Date(),
                                                    "text/plain",
                                                    "Binary data...".getBytes(),
                                                    ActionDataSource.ACTION_UNKNOWN),
                               new ConfigurationDataSource(ConfigurationDataSource.class.getSimpleName(),
                                                           "model.conf",
                                                           new Date(),
                                                           "text/plain",
                                                           workspace.getConfiguration(),
                                                           ActionDataSource.ACTION_UNKNOWN),
                               new FileDataSource("text/plain",resource,ActionDataSource.ACTION_FILE_OPEN),
                               new URLDataSource("text/xml",remote,null,1),
                               new ImageDataSource(ImageDataSource.class.getSimpleName(),
                                                   filename,
                                                   new Date(),
                                                   icon,
                                                   "image/png",
                                                   ActionDataSource.ACTION_UNKNOWN),
                               new PropertiesDataSource(PropertiesDataSource.class.getSimpleName(),
                                                        "System.properties",
                                                        new Date(),
                                                        "text/properties",
                                                        System.getProperties(),
                                                        null,
                                                        ActionDataSource.ACTION_UNKNOWN),
                               new TextDataSource(TextDataSource.class.getSimpleName(),
                                                  resource.getAbsolutePath(),
                                                  new Date(),
                                                  "text/plain",
                                                  resource,
                                                  String.valueOf(StandardCharsets.ISO_8859_1),
                                                  LocaleId.toLocale(localeId),
                                                  localeId,
                                                  ActionDataSource.ACTION_FILE_OPEN),
                               new XMLMessageDataSource(XMLMessageDataSource.class.getSimpleName(),
                                                        "release_notes.xml",
                                                        new Date(),
                                                        "text/xml",
                                                        notes,
                                                        notes.getEncoding(),
                                                        1)};

    // Names must match the class names used in the menu commands
    file[2].setName(FileDataSource.class.getSimpleName());
    // The FileDataSource and URLDataSource constructors take no name, so both are renamed here;
    // without this their names would not equal the class name in the menu command and the
    // single-item entries would open nothing.
    file[3].setName(URLDataSource.class.getSimpleName());

    byte imageData[] = GuiUtils.getIconBytes(icon,"png");
    // The icon bytes are written to a temporary file so the file and URL data sources of the image
    // array have a real file to point at.
    File tempFile = FileUtils.createTempFile(tempDir,
                                             new ByteArrayInputStream(imageData),
                                             ".png");

    FileObject imageFile = null;

    // If the temp path cannot be resolved, imageFile stays null and the URL image source is built
    // with a null object.
    try {
      imageFile = CommonsCore.getFileSystemManager().resolveFile(tempFile.getAbsolutePath());
    } catch(Exception e) {
      // Ignore...
    }

    ActionDataSource image[] = {new BinaryDataSource(BinaryDataSource.class.getSimpleName(),
                                                     filename,
                                                     new Date(),
                                                     "image/png",
                                                     imageData,
                                                     ActionDataSource.ACTION_UNKNOWN),
                               new ConfigurationDataSource(),
                               new FileDataSource("image/png",tempFile,ActionDataSource.ACTION_FILE_OPEN),
                               new URLDataSource("image/png",
                                                 imageFile,
                                                 null,
                                                 1),
                               new ImageDataSource(ImageDataSource.class.getSimpleName(),
                                                   filename,
                                                   new Date(),
                                                   icon,
                                                   "image/png",
                                                   ActionDataSource.ACTION_UNKNOWN),
                               new PropertiesDataSource(),
                               new TextDataSource(),
                               new XMLMessageDataSource()};

    // Names must match the class names used in the menu commands
    image[2].setName(FileDataSource.class.getSimpleName());
    // Same renaming as for the file array, so the image entries at index 2 and 3 match their menu
    // commands.
    image[3].setName(URLDataSource.class.getSimpleName());

    /*
     * Action listener opening the selected data sources in the chosen editor.
     */
    ActionListener listenerActionListener = e -> {
      ActionDataSource dataSource[] = null;
      // Commands are either "EditorClass" (open every matching source) or
      // "EditorClass:DataSourceClass" (open one). className stays null for the first form, which
      // disables the name filter below; a command with more than one colon also yields null and so
      // opens all.
      String[] actionCommand = e.getActionCommand().split(":");
      String className = (actionCommand.length==2?actionCommand[1]:null);

      if(actionCommand[0].equals(HexEditorPanel.class.getSimpleName())) {
        // The hex, plain text and XML editors all share the file array; only the image editor uses
        // the image array.
        dataSource = file; 
        
        for(ActionDataSource source:dataSource) {
          // Matches on the data source name, not its class; this works only because every entry in
          // the arrays is named after its own class, which is why the two entries at index 2 and 3
          // get renamed above.
          if(className == null ||
             (source.getName() != null && source.getName().equals(className))) {
            try {
              HexEditorPanel editor = new HexEditorPanel();
              boolean opened = editor.canOpen(source);
              
              if(opened) {
                // A new tab is marked modified when saveAllEnabled is true, so the source is saved
                // later even though nothing was edited.
                editor.setModified(saveAllEnabled);
                
                /*
                 * Initialize the save dialog for both local and remote files
                 */
                FileNameFilter filterFile = findHandlerForSource(source);
                
                if(filterFile!=null) {
                  editor.setSelection(new FileNameFilter[] {filterFile},filterFile);
                }
                window.addTab(new EditorTab(source,editor,true,status));
              }
            } catch(Exception ex) {
              CommonsCore.logException(ex);
            }
          }
        }
      } else {
        if(actionCommand[0].equals(ImageEditorPanel.class.getSimpleName())) {
          dataSource = image;
          
          for(ActionDataSource source:dataSource) {
            if(className == null ||
               (source.getName() != null && source.getName().equals(className))) {
              try {
                ImageEditorPanel editor = new ImageEditorPanel();
                boolean opened = editor.canOpen(source);

                if(opened) {
                  editor.setModified(saveAllEnabled);
                  
                  /*
                   * Initialize the save dialog for both local and remote files
                   */
                  FileNameFilter filterFile = findHandlerForSource(source);
                  
                  if(filterFile!=null) {
                    editor.setSelection(new FileNameFilter[] {filterFile},filterFile);
                  }
                  window.addTab(new EditorTab(source,editor,true,status));
                }
              } catch(Exception ex) {
                CommonsCore.logException(ex);
              }
            }
          }
        } else {
          if(actionCommand[0].equals(PlainTextEditor.class.getSimpleName())) {
            dataSource = file;
            
            for(ActionDataSource source:dataSource) {
              if(className == null ||
                 (source.getName() != null && source.getName().equals(className))) {
                try {
                  PlainTextEditor editor = new PlainTextEditor();
                  boolean opened = editor.canOpen(source);

                  if(opened) {
                    editor.setModified(saveAllEnabled);
                    
                    /*
                     * Initialize the save dialog for both local and remote files
                     */
                    FileNameFilter filterFile = findHandlerForSource(source);
                    
                    if(filterFile!=null) {
                      editor.setSelection(new FileNameFilter[] {filterFile},filterFile);
                    }
                    window.addTab(new EditorTab(source,editor,true,status));
                  }
                } catch(Exception ex) {
                  CommonsCore.logException(ex);
                }
              }
            }
          } else {
            if(actionCommand[0].equals(XmlEditorPanel.class.getSimpleName())) {
              dataSource = file;
              
              for(ActionDataSource source:dataSource) {
                if(className == null ||
                   (source.getName() != null && source.getName().equals(className))) {
                  try {
                    XmlEditorPanel editor = new XmlEditorPanel();
                    boolean opened = editor.canOpen(source);

                    if(opened) {
                      editor.setModified(saveAllEnabled);
                      
                      /*
                       * Initialize the save dialog for both local and remote files
                       */
                      FileNameFilter filterFile = findHandlerForSource(source);
                      
                      if(filterFile!=null) {
                        editor.setSelection(new FileNameFilter[] {filterFile},filterFile);
                      }
                      window.addTab(new EditorTab(source,editor,true,status));
                    }
                  } catch(Exception ex) {
                    CommonsCore.logException(ex);
                  }
                }
              }
            }
          }
        }
      }
      // Runs after whichever editor branch matched, or none; an unknown command opens nothing but
      // can still bring a hidden automatic window to front.
      if(window.isShowing() == false && window.isAutomatic() == true) {
        window.getDockingManager().showWindow(window);
      }
    };

    /*
     * Class entries
     */
    JMenu subMenu = new JMenu(HexEditorPanel.class.getSimpleName());
    // One throwaway editor per submenu is used only to ask canOpen, deciding whether each item is
    // enabled; the listener creates fresh editors when an item is chosen.
    EditorPart editor = new HexEditorPanel();

    for(ActionDataSource entry:file) {
      boolean enabled = editor.canOpen(entry);

      subMenu.add(createMenuItem(entry.getClass().getSimpleName(),
                                 HexEditorPanel.class.getSimpleName()+":"+entry.getClass().getSimpleName(),
                                 listenerActionListener,
                                 enabled));
    }
    subMenu.addSeparator();
    // The "Open all" item carries the bare editor class name with no colon, so the listener sees
    // className as null and tries every source in the array.
    subMenu.add(createMenuItem(openAllText,
                               HexEditorPanel.class.getSimpleName(),
                               listenerActionListener,
                               true));
    menu.add(subMenu);
    // Install sub menu
    subMenu = new JMenu(ImageEditorPanel.class.getSimpleName());
    editor = new ImageEditorPanel();
    for(ActionDataSource entry:image) {
      boolean enabled = editor.canOpen(entry);

      subMenu.add(createMenuItem(entry.getClass().getSimpleName(),
                                 ImageEditorPanel.class.getSimpleName()+":"+entry.getClass().getSimpleName(),
                                 listenerActionListener,
                                 enabled));
    }
    subMenu.addSeparator();
    subMenu.add(createMenuItem(openAllText,
                               ImageEditorPanel.class.getSimpleName(),
                               listenerActionListener,
                               true));
    menu.add(subMenu);
    // Install sub menu
    subMenu = new JMenu(PlainTextEditor.class.getSimpleName());
    editor = new PlainTextEditor();
    for(ActionDataSource entry:file) {
      boolean enabled = editor.canOpen(entry);

      subMenu.add(createMenuItem(entry.getClass().getSimpleName(),
                                 PlainTextEditor.class.getSimpleName()+":"+entry.getClass().getSimpleName(),
                                 listenerActionListener,
                                 enabled));
    }
    subMenu.addSeparator();
    subMenu.add(createMenuItem(openAllText,
                               PlainTextEditor.class.getSimpleName(),
                               listenerActionListener,
                               true));
    menu.add(subMenu);
    // Install sub menu
    subMenu = new JMenu(XmlEditorPanel.class.getSimpleName());
    editor = new XmlEditorPanel();
    for(ActionDataSource entry:file) {
      boolean enabled = editor.canOpen(entry);

      subMenu.add(createMenuItem(entry.getClass().getSimpleName(),
                                 XmlEditorPanel.class.getSimpleName()+":"+entry.getClass().getSimpleName(),
                                 listenerActionListener,
                                 enabled));
    }
    subMenu.addSeparator();
    subMenu.add(createMenuItem(openAllText,
                               XmlEditorPanel.class.getSimpleName(),
                               listenerActionListener,
                               true));
    menu.add(subMenu);
  }

  /*
   * Menu helper
   */
  public static JMenuItem createMenuItem(String text,
                                         String command,
                                         ActionListener actionListener,
                                         boolean enabled) {
    JMenuItem menuItem = new JMenuItem(text);

    menuItem.setActionCommand(command);
    menuItem.addActionListener(actionListener);
    menuItem.setEnabled(enabled);
    return menuItem;
  }

  /**
   * This static methods writes the specified document to the assoicated repository. If dialogs are enabled
   * they are used if errors occur.
   * @param showDialogs Use dialogs if an error occur.
   * @param statusBar  The associated status bar.
   * @return Returns <code>true</code> if sucessfully stored, else <code>false</code>.
   */
  public static boolean saveWithRetryPrompt(EditorPart editor, ActionDataSource dataSource,boolean showDialogs,StatusBar statusBar) {
    boolean succeeded = false;
    Object target = null;
    VFSConnection connection = null;

    if(dataSource instanceof URLDataSource) {
      URLDataSource vDataSource = (URLDataSource)dataSource;

      target = vDataSource.getURL();
      connection = vDataSource.getConnection();

      // Only an existing target is written; a missing file or remote object returns false at once,
      // with no dialog even when showDialogs is true.
      if(VFSUtils.isExistingFile((FileObject)target) == false) {
        return false;
      }
    } else {
      target = new File(dataSource.getPath());

      if(FileUtils.isExistingFile((File)target) == false) {
        return false;
      }
    }

    try {
      // Write stream to file system
      succeeded = writeStreamToTarget(dataSource,editor.openStream(),target,statusBar);
    } catch(Exception e) {
      CommonsCore.logException(e);
    }

    /*
     * Handle errors from internal save...
     */
    if(succeeded == false && showDialogs == true) {
      try {
        // The loop first retries the write without asking, then shows the dialog; Retry loops
        // again, Cancel (1) or an error (-1) returns false at once.
        do {
          // Write stream to file system
          if(writeStreamToTarget(dataSource,editor.openStream(),target,statusBar) == true) {
            // A successful retry means the document was written.
            succeeded = true;
            break;
          }

          /*
           * Display a error popup window...
           */
          ChoiceDialog popup = ChoiceDialog.createWarningDialog(statusBar);
          String messageText = null;

          // Setup help ID
          popup.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
          // Modify message
          messageText = CommonsCore.getText(EditorWindow.class,"CAN_EXIT_ERROR");
          // Set instance specific information
          if(target instanceof FileObject) {
            messageText = StringUtils2.replace(messageText,
                                               "(%resource%)",
                                               VFSUtils.getDisplayURIWithoutCredentials((FileObject)target,
                                                                                        connection));
          } else {
            messageText = StringUtils2.replace(messageText,
                                               "(%resource%)",
                                               FileUtils.getDisplayPath(dataSource.getPath()));
          }
          // Finalize message information
          popup.setMessageText(messageText);
          // Allow dialog to be closed by escape key
          popup.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          // Apply all menu items from root cache...
          CommonsCore.getInstance().applyMenuItemsToDialog(popup);
          // Add default and additional buttons
          popup.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
          popup.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
          // Index 0 is the Retry button added first, so Enter retries.
          popup.setDefaultButton(0);

          String EVENT_EDITOR_CAN_EXIT = "Commons_EditorWindowCanExit";

          // The dialog is handed out under this event name before it is shown and the event is
          // signalled after it closes, so listeners see both ends of the dialog.
          CommonsCore.getEventValue(EVENT_EDITOR_CAN_EXIT,popup);

          int result = popup.execute();

          CommonsCore.notifyEvent(EVENT_EDITOR_CAN_EXIT);

          switch(result) {
            case 1:
            case -1:
              // Quit the operation if the cancel button was pressed or if an error code was returned...
              return false;
          }
        } while(true);
      } catch(Exception e) {
        CommonsCore.logException(e);
      }
    }
    // Return final result
    return succeeded;
  }

  /**
   * This static method stores the specified document to a local repository. This
   * includes the file save dialog if no file is currently assigned. It uses writable dialogs if an
   * error occur.
   * @param showDialogs Use dialogs if an error occur.
   * @return Returns <code>true</code> if sucessfully stored, else <code>false</code>.
   */
  public static boolean saveLocalWithPrompt(EditorPart editor, ActionDataSource dataSource,boolean showDialogs,StatusBar statusBar,
      FileNameFilter[] filters,boolean hasEncoding,FileNameFilter defaultFilter) {
    boolean succeeded = false;
    Vector v1 = new Vector(0);

    try {
      // The status bar is passed as the parent component of the save dialog too.
      succeeded = saveLocalData(dataSource,editor.openStream(),statusBar,statusBar,filters,hasEncoding,defaultFilter,v1);
      // Check if local file data source should be adapted
      if(succeeded == true && v1.isEmpty() == false && dataSource instanceof FileDataSource == false) {
        editor.openDocument(new FileDataSource(dataSource.getContentType(),(File)v1.elementAt(0),dataSource.getAction()),false);
      }
    } catch(Exception e) {
      CommonsCore.logException(e);
    }

    /*
     * Handle errors from internal save...
     */
    if(succeeded == false && v1.isEmpty() == false && showDialogs == true) {
      try {
        do {
          // Extract selected file...
          File file = (File)v1.elementAt(0);

          if(FileUtils.writeStream(file.toString(),editor.openStream()) == true) {
            // Check if local file data source should be adapted
            if(dataSource instanceof FileDataSource == false) {
              editor.openDocument(new FileDataSource(dataSource.getContentType(),file,dataSource.getAction()),false);
            }
            // A successful retry means the document was written.
            succeeded = true;
            break;
          }

          /*
           * Display a error popup window...
           */
          ChoiceDialog popup = ChoiceDialog.createWarningDialog(statusBar);

          // Setup help ID
          popup.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
          popup.setMessageText(StringUtils2.replace(CommonsCore.getText(EditorWindow.class,"CAN_EXIT_ERROR"),
                                                    "(%resource%)",
                                                    FileUtils.getDisplayPath(file.getAbsolutePath())));
          // Allow dialog to be closed by escape key
          popup.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          // Apply all menu items from root application
          CommonsCore.getInstance().applyMenuItemsToDialog(popup);
          // Add default and additional buttons
          popup.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
          popup.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
          popup.setDefaultButton(0);

          String EVENT_EDITOR_CAN_EXIT = "Commons_EditorWindowCanExit";

          CommonsCore.getEventValue(EVENT_EDITOR_CAN_EXIT,popup);

          int result = popup.execute();

          CommonsCore.notifyEvent(EVENT_EDITOR_CAN_EXIT);

          switch(result) {
            case 1:
            case -1:
              // Quit the operation if the cancel button was pressed or if an error code was returned...
              return false;
          }
        } while(true);
      } catch(Exception e) {
        CommonsCore.logException(e);
      }
    }

    // Clean up storage
    v1.removeAllElements();
    // Return final result
    return succeeded;
  }

  /**
   * This static method stores the specified document to a remote URL repository. This
   * includes the file save dialog if no file is currently assigned. It uses writable dialogs if an
   * error occur.
   * @param showDialogs Use dialogs if an error occur.
   * @return Returns <code>true</code> if sucessfully stored, else <code>false</code>.
   */
  @SuppressWarnings("unchecked")
  public static boolean saveRemoteWithPrompt(EditorPart editor, ActionDataSource dataSource,boolean showDialogs,StatusBar statusBar,
      FileNameFilter[] filters,boolean hasEncoding,FileNameFilter defaultFilter,Vector bookmarks,VFSConnection settings,
                                             DockingManager manager,boolean showWorkingCopiesCheckBox) {
    boolean succeeded = false;
    Vector v1 = new Vector(0);

    try {
      succeeded = saveRemoteData(dataSource,editor.openStream(),statusBar,statusBar,filters,hasEncoding,defaultFilter,v1,bookmarks,settings,manager,showWorkingCopiesCheckBox);
      // Check if remote file data source should be adapted
      if(succeeded == true && v1.isEmpty() == false && dataSource instanceof URLDataSource == false) {
        editor.openDocument(new URLDataSource(dataSource.getContentType(),(FileObject)v1.elementAt(0),settings,dataSource.getAction()),false);
      }
    } catch(Exception e) {
      CommonsCore.logException(e);
    }

    /*
     * Handle errors from internal save...
     */
    if(succeeded == false && v1.isEmpty() == false && showDialogs == true) {
      try {
        do {
          // Extract URL
          FileObject obj = (FileObject)v1.elementAt(0);

          // The length passed is the size recorded on the editor's current file, not that of the
          // new stream.
          if(VFSUtils.writeFile(obj,editor.openStream(),editor.getFile().getSize()) == true) {
            // Check if remote file data source should be adapted
            if(dataSource instanceof URLDataSource == false) {
              editor.openDocument(new URLDataSource(dataSource.getContentType(),obj,settings,dataSource.getAction()),false);
            }
            // A successful retry means the document was written.
            succeeded = true;
            break;
          }

          /*
           * Display a error popup window...
           */
          ChoiceDialog popup = ChoiceDialog.createWarningDialog(statusBar);

          // Setup help ID
          popup.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
          popup.setMessageText(StringUtils2.replace(CommonsCore.getText(EditorWindow.class,"CAN_EXIT_ERROR"),
                                                    "(%resource%)",
                                                    VFSUtils.getDisplayURIWithoutCredentials(obj,settings)));
          // Allow dialog to be closed by escape key
          popup.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
          // Apply all menu items from root application
          CommonsCore.getInstance().applyMenuItemsToDialog(popup);
          // Add default and additional buttons
          popup.addButton(ChoiceDialog.BUTTON_RETRY).setName("BUTTON_RETRY");
          popup.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");
          popup.setDefaultButton(0);

          String EVENT_EDITOR_CAN_EXIT = "Commons_EditorWindowCanExit";

          CommonsCore.getEventValue(EVENT_EDITOR_CAN_EXIT,popup);

          int result = popup.execute();

          CommonsCore.notifyEvent(EVENT_EDITOR_CAN_EXIT);

          switch(result) {
            case 1:
            case -1:
              // Quit the operation if the cancel button was pressed or if an error code was returned...
              return false;
          }
        } while(true);
      } catch(Exception e) {
        CommonsCore.logException(e);
      }
    }

    // Clean up storage
    v1.removeAllElements();
    // Return final result
    return succeeded;
  }

  /**
   * This method returns the {@link FileNameFilter} instance for the given {@link ActionDataSource} or <code>null</code>
   * if the content handler cannot be found.
   * @return Returns the {@link FileNameFilter} instance for the given {@link ActionDataSource} or <code>null</code>
   * if the content handler cannot be found.
   * @see FileNameFilter#accept(File)
   * @see FileNameFilter#acceptRemote(FileObject)
   */
  public static FileNameFilter findHandlerForSource(ActionDataSource dataSource) {
    try {
      if(dataSource instanceof URLDataSource) {
        return findHandlerForObject(((URLDataSource)dataSource).getURL());
      }
      // Any source that is not URL based is looked up by its path; a null path throws and the
      // lookup falls to null below.
      return findHandlerForFile(new File(dataSource.getPath()));
    } catch(Exception e) {
      // Ignore...
    }
    return null;
  }

  /**
   * This method searches all supported file filters with a matching content handler that can be used
   * to remain on the current options for this file.
   * @return Returns the {@link FileNameFilter} instance for the given {@link File} or <code>null</code>
   * if the content handler cannot be found.
   * @see FileNameFilter#accept(File)
   */
  public static FileNameFilter findHandlerForFile(File file) {
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();

    try {
      FileNameFilter[] stores = workspace.getStores();

      // The first store filter that accepts the file wins, so the order of the workspace stores
      // decides between overlapping filters.
      for(FileNameFilter filter:stores) {
        if(filter.accept(file) == true) {
          return filter;
        }
      }
    } catch(Exception e) {
      // Ignore...
    }
    return null;
  }

  /**
   * See {@link FileNameFilter#acceptRemote(FileObject)} for more details.
   * @return See {@link FileNameFilter#acceptRemote(FileObject)} for more details.
   */
  public static FileNameFilter findHandlerForObject(FileObject remote) {
    Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();

    try {
      FileNameFilter[] stores = workspace.getStores();

      // The first store filter that accepts the remote object wins, so the order of the workspace
      // stores decides.
      for(FileNameFilter filter:stores) {
        if(filter.acceptFileObject(remote) == true) {
          return filter;
        }
      }
    } catch(Exception e) {
        // Ignore...
    }
    return null;
  }

  /**
   * This searches the editor tab associated with the passed component.
   * @return Returns the editor tab associated with the passed component.
   * @see EditorTab
   */
  public static Optional findEditorTab(Component component) {
    DockingManager manager = DockingUtils.findDockingManager(component);

    if(manager != null) {
      DockingWindow windows[] = manager.findWindows(EditorWindow.class);

      // Only the first EditorTab found across all editor windows is returned; a tab of another
      // type is skipped and the search goes on.
      for(DockingWindow window:windows) {
        TabbedWindowTab tabs = ((EditorWindow)window).findTab(component);

        if(tabs instanceof EditorTab) {
          return Optional.of((EditorTab)tabs);
        }
      }
    }
    return Optional.empty();
  }
}
