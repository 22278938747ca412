/*
 * Provides a modal picker for files and folders built around a file system panel, plus a static
 * helper that shows either this picker or a standard Swing JFileChooser and returns the chosen
 * files. The dialog keeps its outcome in exitButton. Each time the dialog becomes visible,
 * exitButton is reset to cancel. The approve button or a qualifying double-click sets it to
 * approve before the dialog hides. Edits to the path field re-run updateButtons, which enables
 * approve only when the parsed selection fits the selection mode and the open or save rules.
 * Callers set filters, mode and selection through delegating setters, show the dialog, then read
 * getExitButton and the selected files after the blocking show call returns.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.FileSystemPanel;
import com.lf.commons.renderer.DisplayItem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog for selection of files or folders using an operating system-like interface.
 */
public class FileSystemDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {

   /**
    * Resolved against the IconCache class's classpath; showDefaultDialog loads it through
    * IconCache and uses it as the window icon of each dialog it creates.
    */
   public static final URL DEFAULT_ICON = IconCache.class.getResource("/com/lf/commons/resource/folder_16.png");

   /** Value of <code>getExitButton()</code> if the <b>OK</b> button has been pressed. */
   public static final int BUTTON_APPROVE = 1;

   /** Value of <code>getExitButton()</code> if the <b>Cancel</b> button has been pressed. */
   public static final int BUTTON_CANCEL = 2;

   /** Lets you select the Java (Metal) file chooser. */
   public static int STYLE_JAVA = 1;
   /** Lets you select the operating system file chooser. In the static <code>showDefaultDialog()</code> method
    * you either get <code>FileSystemDialog</code> or <code>JFileChooser</code>; other methods always use the Java (Metal)
    * file chooser. The default style is read from the value <code>FileChooserStyle</code>. */
   public static int STYLE_OS = 2;

   /** Directs the static <code>showDefaultDialog()</code> to show the file chooser as an "Open" dialog. */
   public static int SHOW_OPEN = 10;
   /** Directs the static <code>showDefaultDialog()</code> to show the file chooser as a "Save" dialog. */
   public static int SHOW_SAVE = 11;


   /**
    * Holds the outcome of the latest showing. A fresh setVisible(true) resets it to BUTTON_CANCEL.
    * Only the approve button (also pressed by Enter in the path field) or a double-click on a file
    * changes it to BUTTON_APPROVE.
    */
   protected int exitButton = BUTTON_CANCEL;
   /**
    * Directory chosen by the caller. While it is null, each fresh showing points the panel at the
    * user's home folder, or at the working directory when the home folder does not exist.
    */
   protected File initialDir = null;
   /**
    * Chooses which validation rules updateButtons applies; showOpenDialog and showSaveDialog set
    * it before showing.
    */
   protected boolean saveMode = false;
   /**
    * Passed to CommonsCore when the help button is pressed; setHelpID enables that button only
    * while this is non-null.
    */
   protected String helpID = null;
   /**
    * Non-null only while the dialog is visible: setVisible(true) installs it and setVisible(false)
    * removes it, so repeated showings do not stack resize listeners.
    */
   protected HierarchyBoundsListener resizeListener = null;

   /**
    * Holds the file table, the path field and the file type list; most public methods below simply
    * delegate to it.
    */
   protected FileSystemPanel fileSystemPanel;
   private StatusBar statusBar;
   protected JButton buttonApprove_I18N;
   protected JButton buttonCancel_I18N;
   protected JButton buttonHelp;

   /**
    * Constructor used at design time.
    */
   @Translations(entries = {
         @TranslationEntry(key = "TITLE",                 value = "File System Dialog"),
         @TranslationEntry(key = "OPEN",                  value = "Open"),
         @TranslationEntry(key = "SAVE",                  value = "Save"),
         @TranslationEntry(key = "NO_APPROVE_FILES",      value = "Selected entries must be existing files"),
         @TranslationEntry(key = "NO_APPROVE_DIRS",       value = "Selected entries must be existing directories"),
         @TranslationEntry(key = "NO_APPROVE_FILES_SAVE", value = "Selected entries must be files"),
         @TranslationEntry(key = "NO_APPROVE_DIRS_SAVE",  value = "Selected entries must be directories"),
   })
   public FileSystemDialog() throws InstantiationException {
      // Only GUI builders may create an ownerless instance; at run time this constructor always
      // throws.
      if (!Beans.isDesignTime())
         throw new InstantiationException("Do not use this constructor!");
      initComponents();
   }


   /**
    * Constructor.
    *
    * @param owner The non-null dialog owner.
    *
    * @throws NullPointerException If the owner is null.
    */
   public FileSystemDialog(Frame owner) {
      super(owner);
      // The null check comes after super(owner) because Java requires the superclass constructor
      // call to be the first statement.
      if (owner == null)
         throw new NullPointerException("Frame owner must not be null");
      super.setModal(true);
      initComponents();
      // At design time the listeners, translations and status bar setup done by init are skipped,
      // leaving only the bare layout.
      if (Beans.isDesignTime())
         return;
      this.init();
   }

   /**
    * Constructor.
    *
    * @param owner The non-null dialog owner.
    *
    * @throws NullPointerException If the owner is null.
    */
   public FileSystemDialog(Dialog owner) {
      super(owner);
      if (owner == null)
         throw new NullPointerException("Dialog owner must not be null");
      // Same order as the Frame constructor: the dialog is made modal, the components are built,
      // then init runs outside design time.
      super.setModal(true);
      initComponents();
      if (Beans.isDesignTime())
         return;
      this.init();
   }

   /**
    * Wires run-time behavior onto the components made by initComponents: translated title, close
    * handling, double-click approval, button and path-field listeners, and status bar setup. It
    * ends with updateButtons so the approve button's initial state matches the current path field.
    */
   private void init() {
      CommonsCore.registerObject(this, FileSystemDialog.class);
      super.setTitle(CommonsCore.getText(FileSystemDialog.class, "TITLE"));
      // Hide the dialog when the window's X-button is used
      super.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            // Closing through the title bar only hides the dialog, so the waiting caller of
            // setVisible(true) or execute resumes with the BUTTON_CANCEL set when the dialog was
            // shown.
            FileSystemDialog.this.setVisible(false);
         }
      });

      // Approve on double-click of a file
      MouseAdapter mouseListener = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            // Acts only on a second click while exactly one row is selected; single clicks, and
            // double-clicks with several rows selected, do nothing here.
            if (e.getClickCount() == 2 && fileSystemPanel.getTable().getSelectedRowCount() == 1) {
               int row = fileSystemPanel.getTable().getSelectedRow();
               // Column 0 holds a DisplayItem whose userObject is the File for that row.
               File f = (File)((DisplayItem)fileSystemPanel.getTable().getValueAt(row,0)).userObject;
               int mode = fileSystemPanel.getMode();
               // Only plain files in a mode that accepts files approve. Double-clicking a
               // directory, or any entry in DIRECTORIES_ONLY mode, leaves the dialog open.
               if (f.isFile() && (mode == JFileChooser.FILES_ONLY || mode == JFileChooser.FILES_AND_DIRECTORIES)) {
                  // exitButton is set before hiding so the blocked show call returns
                  // BUTTON_APPROVE.
                  FileSystemDialog.this.exitButton = BUTTON_APPROVE;
                  FileSystemDialog.this.setVisible(false);
               }
            }
         }
      };
      fileSystemPanel.getTable().addMouseListener(mouseListener);

      // Replaces the 475 by 380 size from initComponents with 590 by 380; showDefaultDialog reads
      // this size to center the dialog over its owner.
      super.setSize(new Dimension(590, 380));

      buttonApprove_I18N.addActionListener(this);
      buttonCancel_I18N.addActionListener(this);
      buttonHelp.addActionListener(this);

      // Handle changes in textfield
      fileSystemPanel.getPathField().getDocument().addDocumentListener(this);

      // Enter in the path field presses the approve button programmatically, so it goes through
      // actionPerformed like a mouse click.
      fileSystemPanel.getPathField().addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
               buttonApprove_I18N.doClick();
         }
      });

      // Setup status bar
      MemoryMonitorPanel memoryMonitor = this.statusBar.getMemoryController();
      memoryMonitor.setCancelThreshold(100);
      // The garbage-collection button is detached from the container that holds it, so the monitor
      // is shown without that control in this dialog.
      memoryMonitor.getGcButton().getParent().remove(memoryMonitor.getGcButton());
      // The panel reports progress of its work through this dialog's status bar.
      this.fileSystemPanel.setProgressHolder(this.statusBar);

      this.updateButtons(); // Sets whether "OK" should be enabled or not
   }

   /**
    * Show the dialog.
    *
    * @return An integer indicating which button has been pressed.
    */
   public int execute() {
      // Shows the dialog and, because it is modal, returns only after it is hidden again. Off the
      // event dispatch thread the showing runs through invokeAndWait, so the calling thread also
      // waits for the outcome. An exception there is logged, and the current exitButton value is
      // returned anyway.
      Runnable showDialog = ()-> {
         FileSystemDialog.this.setVisible(true);
      };

      if (!SwingUtilities.isEventDispatchThread()) {
         try {
            SwingUtilities.invokeAndWait(showDialog);
         } catch (Exception e) {
            CommonsCore.logException(e);
         }
      } else {
         this.setVisible(true);
      }

      return this.exitButton;
   }


   @Override
   public void setVisible(boolean b) {
      // Only a change from hidden to visible resets state: exitButton becomes BUTTON_CANCEL, and
      // without an initialDir the panel is pointed at the home folder, or at the working directory
      // when the home folder does not exist. Calling setVisible(true) on an already visible dialog
      // changes neither.
      if (b && !super.isVisible()) {
         this.exitButton = BUTTON_CANCEL;
         if (this.initialDir == null) {
            File dir = new File(System.getProperty("user.home"));
            if (!dir.exists()) dir = new File(System.getProperty("user.dir"));
            this.fileSystemPanel.setPendingFile(dir);
         }
      }

      // Track dialog resizing while the dialog is visible
      if (b && this.resizeListener == null) {
         // The status bar and the dialog are handed to GuiUtils to track resizing. The returned
         // listener is kept so that hiding can remove exactly that one.
         this.resizeListener = GuiUtils.addDialogResizeListener(this.statusBar, this);
      } else if (b == false && this.resizeListener != null) {
         GuiUtils.removeDialogResizeListener(this, this.resizeListener);
         this.resizeListener = null;
      }

      // Called last, so for a modal dialog every state change above is in place before this call
      // blocks.
      super.setVisible(b);
   }

   /**
    * Routes a key, given as a KeyEvent virtual key code such as VK_ESCAPE, through actionPerformed
    * with the root pane as source. It does the same for the window close button. Both paths hide
    * the dialog without approving. Each call adds one more window listener.
    */
   public void allowEscapeOnKeyStroke(int keyStroke) {
      KeyStroke stroke = KeyStroke.getKeyStroke(keyStroke, 0);

      // Intercept key strokes on dialogs
      super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

      // Closing is left to the listeners: the one added by init and the one below both end by
      // hiding the dialog.
      super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      super.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            // A synthetic event whose source is the root pane takes the same branch in
            // actionPerformed as the registered key stroke.
            FileSystemDialog.this.actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
         }
      });
   }


   // -- ConfigurableUnit stuff ----------------------------------------------------------------------------------------

   @Override
   public void configureUnit(String id, Configuration config) {
      // The panel restores its own state first and then starts its asynchronous initialization.
      // Dialog bounds are restored afterward under the key "this", which matches the name given to
      // the dialog in initComponents.
      this.fileSystemPanel.configureUnit(id, config);
      this.fileSystemPanel.initializeAsync();

      // Restore dialog bounds
      ComponentStateUtils.restoreDialog(id, config, this, "this");
   }

   @Override
   public void storeUnit(String id, Configuration config) {
      // Mirrors configureUnit: panel state first, then dialog bounds under the same key. A later
      // configureUnit with the same id and configuration restores both.
      this.fileSystemPanel.storeUnit(id, config);

      // Store dialog bounds
      ComponentStateUtils.saveDialog(id, config, this, "this");
   }


   /**
    * Registration callbacks need no action; the dialog's configuration work happens in
    * configureUnit and storeUnit.
    */
   @Override
   public void unitRegistered(Workspace component, String id){}

   @Override
   public void unitUnregistered(Workspace component, String id){}


   // -- Convenience methods  ------------------------------------------------------------------------------------------

   public int getExitButton() {
      return this.exitButton;
   }

   public FileNameFilter[] getChoosableFileFilters() {
      return this.fileSystemPanel.getFileTypes();
   }

   public void addChoosableFileFilter(FileNameFilter filter) {
      this.fileSystemPanel.addFileType(filter);
   }

   public boolean removeChoosableFileFilter(FileNameFilter filter) {
      return this.fileSystemPanel.removeFileType(filter);
   }

   public void resetChoosableFileFilter() {
      this.fileSystemPanel.resetFileTypes();
   }

   /**
    * The default filter in the list of file filters in a JFileChooser
    *  <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public FileNameFilter getAcceptAllFileFilter() {
      return this.fileSystemPanel.getAllFileType();
   }

   public boolean isAcceptAllFileFilterUsed() {
      return this.fileSystemPanel.containsAllFileType();
   }

   public void setAcceptAllFileFilterUsed(boolean b) {
      this.fileSystemPanel.setAllFileTypeEnabled(b);
   }

   public void setFileFilter(FileNameFilter filter) {
      this.fileSystemPanel.setSelectedFileType(filter);
   }

   public FileNameFilter getFileFilter() {
      return this.fileSystemPanel.getSelectedFileType();
   }

   public File getCurrentDirectory() {
      return this.fileSystemPanel.getCurrentFolder();
   }


   public void setCurrentDirectory(File dir) {
      // Besides moving the panel, recording initialDir keeps the next fresh showing from jumping
      // to the home folder.
      this.fileSystemPanel.setPendingFile(dir);
      this.initialDir = dir;
   }


   public void setMultiSelectionEnabled(boolean b) {
      this.fileSystemPanel.setMultiSelectionEnabled(b);
   }


   public boolean isMultiSelectionEnabled() {
      return this.fileSystemPanel.isMultiSelectionEnabled();
   }


   /**
    * Returns the selected files as parsed by the file system panel.
    */
   public File[] getSelectedFiles() {
      // The panel parses the path field into files. updateButtons checks the same parse result
      // when deciding whether approve is enabled.
      return this.fileSystemPanel.parseSelectedFiles();
   }


   /**
    * Returns the selected file.
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public File getSelectedFile() {
      return this.fileSystemPanel.getSelectedFile();
   }


   public void setSelectedFiles(File[] files) {
      this.fileSystemPanel.setSelectedFiles(files);
      // The panel receives the array even when it is null or empty; only the initialDir
      // bookkeeping is skipped for those.
      if (files == null || files.length == 0) return;

      File dir1 = this.getCurrentDirectory();
      File dir2 = files[0].getParentFile();
      // initialDir is recorded only when the panel's current folder equals the first file's
      // parent. For example, current folder /data with file /data/a.txt records /data, while
      // /data/sub/b.txt records nothing.
      if (dir1 != null && dir1.equals(dir2)) this.initialDir = dir1;
   }


   public void setSelectedFile(File file) {
      // Same folder rule as setSelectedFiles, applied to one file. The file must be non-null
      // because its parent is read right after.
      this.fileSystemPanel.setSelectedFile2(file);

      File dir1 = this.getCurrentDirectory();
      File dir2 = file.getParentFile();
      if (dir1 != null && dir1.equals(dir2)) this.initialDir = dir1;
   }


   /**
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public void setApproveButtonText(String text) {
      // Only the button text changes. showOpenDialog and showSaveDialog set their own translated
      // labels, so text set here before those calls is replaced.
      this.buttonApprove_I18N.setText(text);
   }

   /**
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public void setFileSelectionMode(int fileSelectionMode) {
      // The value goes to the panel. updateButtons and the double-click handler read the panel's
      // getMode and compare it with FILES_ONLY, DIRECTORIES_ONLY and FILES_AND_DIRECTORIES.
      this.fileSystemPanel.setSelectionMode3(fileSelectionMode);
   }


   /**
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public int getFileSelectionMode() {
      return this.fileSystemPanel.getSelectionMode3();
   }


   public void setSaveMode(boolean mode) {
      // Takes effect at the next updateButtons call; setting it alone does not re-evaluate the
      // approve button.
      this.saveMode = mode;
   }


   public boolean getSaveMode() {
      return this.saveMode;
   }


   /**
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public void showOpenDialog() {
      // The mode is set and the approve button re-evaluated before the dialog blocks in
      // setVisible. A FocusRequester is created for the path field before that blocking call.
      this.setApproveButtonText(CommonsCore.getText(FileSystemDialog.class, "OPEN"));
      this.saveMode = false;
      this.updateButtons();
      new FocusRequester(this.fileSystemPanel.getPathField());
      this.setVisible(true);
   }


   /**
    * <p>Mirrors: <code>javax.swing.JFileChooser</code>
    */
   public void showSaveDialog() {
      // Same sequence as showOpenDialog but with save rules, which also accept paths that do not
      // exist yet.
      this.setApproveButtonText(CommonsCore.getText(FileSystemDialog.class, "SAVE"));
      this.saveMode = true;
      this.updateButtons();
      new FocusRequester(this.fileSystemPanel.getPathField());
      this.setVisible(true);
   }


   public void setHelpID(String ID) {
      this.helpID = ID;
      // Enabling follows the id, so passing null disables the help button again.
      this.buttonHelp.setEnabled(this.helpID != null);
   }


   public void setCustomComponent(Component comp, boolean asLastComponent) {
      this.fileSystemPanel.setCustomComponent(comp, asLastComponent);
   }

   public Component getCustomComponent() {
      return this.fileSystemPanel.getCustomComponent();
   }


   // ------------------------------------------------------------------------------------------------------------------
   // ------------------------------------------------------------------------------------------------------------------


   /**
    * Shows either a <code>FileSystemDialog</code> or a <code>JFileChooser</code>, depending on the configured
    * style or the given origin, and returns the selected files.
    *
    * @param dialogTitle The dialog title to use, can be null
    * @param filters An array of filters to add to the list of possible choices, can be null
    * @param acceptAllEnabled Indicates whether the "accept all" filter should be used or not
    * @param filterSelected The filter to select, or null
    * @param selectionMode Types of files to allow entry of
    * @param multiSelectionEnabled Indicates whether multiple files can be selected or not
    * @param defaultDir The directory to default to
    * @param configUnitID Null, or a unit ID which this dialog will be configured using
    * @param showType Either <code>FileSystemDialog.SHOW_OPEN</code> or <code>.SHOW_SAVE</code>; if none
    *                 given then <code>SHOW_OPEN</code> is used
    * @param fileName If not null then this will be the file pre-selected for the dialog
    * @param createdDialogs If not null, receives the created dialog or file chooser
    *
    * @return <code>null</code> or the selected files
    */
   @SuppressWarnings("rawtypes")
   public static File[] showDefaultDialog(
         Component parent, String dialogTitle,
         String helpID,
         FileNameFilter[] filters, boolean acceptAllEnabled, FileNameFilter filterSelected,
         int selectionMode,
         boolean multiSelectionEnabled,
         File defaultDir,
         Workspace ws,
         String configUnitID,
         int showType,
         String fileName,
         Vector createdDialogs,
         Class origin, DialogConfigurator configurator) {

      // The configured style is read from the FileChooserStyle value and defaults to STYLE_JAVA.
      // An origin of FileSystemDialog.class or JFileChooser.class overrides it. Any other stored
      // value reaches the final else and throws IllegalArgumentException.
      int fcStyle = (Integer)CommonsCore.getEventValue("FileChooserStyle", STYLE_JAVA);
      if (origin != null && origin.equals(FileSystemDialog.class))
         fcStyle = STYLE_JAVA;
      else if (origin != null && origin.equals(JFileChooser.class))
         fcStyle = STYLE_OS;

      // -- Java (Metal) file chooser ------------------------------------------------------------------------------------

      if (fcStyle == FileSystemDialog.STYLE_JAVA) {

         // Setup dialog
         Window dialogOwner = DialogUtils.getWindowParent(parent);
         // The owner's type decides which constructor is used. With no Frame or Dialog ancestor,
         // JOptionPane's shared root frame becomes the owner and COMMONS-0006 is logged as a
         // warning.
         FileSystemDialog dialogInstance;
         if (dialogOwner instanceof Frame)
            dialogInstance = new FileSystemDialog((Frame)dialogOwner);
         else if (dialogOwner instanceof Dialog)
            dialogInstance = new FileSystemDialog((Dialog)dialogOwner);
         else {
            dialogInstance = new FileSystemDialog(JOptionPane.getRootFrame());
            CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
         }

         // Hand the created dialog back to the caller
         if (createdDialogs != null) createdDialogs.addElement(dialogInstance);

         // Title
         dialogInstance.setTitle(dialogTitle);
         dialogInstance.setIconImage(IconCache.getIcon(DEFAULT_ICON.toString()).getImage());
         // Read after construction, so centering uses the 590 by 380 size set in init.
         Dimension dialogSize = dialogInstance.getSize();
         // Location
         if (dialogOwner != null)
            dialogInstance.setLocation(DialogUtils.centerForWindow(dialogOwner, dialogSize.width, dialogSize.height));

         // From here on, Escape and the window close button cancel through actionPerformed.
         dialogInstance.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
         // This early check is repeated by showOpenDialog or showSaveDialog after the mode and
         // selection below have been set.
         dialogInstance.updateButtons();

         if (helpID != null)
            dialogInstance.setHelpID(helpID);
         // File types
         if (filters != null)
            for (FileNameFilter filter : filters)
               dialogInstance.addChoosableFileFilter(filter);

         // All file types option
         dialogInstance.setAcceptAllFileFilterUsed(acceptAllEnabled);

         // Selection option
         dialogInstance.setFileSelectionMode(selectionMode);

         // Multiple selection
         dialogInstance.setMultiSelectionEnabled(multiSelectionEnabled);

         // Without a defaultDir the working directory serves both as the current folder and as the
         // base for fileName. For example, base /work with fileName out.csv pre-selects
         // /work/out.csv.
         File fallBackDir = defaultDir != null ? defaultDir :
                            new File(System.getProperty("user.dir"));
         dialogInstance.setCurrentDirectory(fallBackDir);
         if (fileName != null)
            dialogInstance.setSelectedFile(new File(fallBackDir + File.separator + fileName));

         // With a unit id, the dialog is registered with the workspace, or published through
         // CommonsCore when there is no workspace. This happens before the configurator and the
         // filter selection run. After the dialog closes it is unregistered or broadcast the same
         // way.
         if (configUnitID != null) {
            if (ws != null)
               ws.registerUnit(configUnitID, dialogInstance);
            else
               CommonsCore.publishEvent(configUnitID, dialogInstance);
         }

         // The caller's configurator runs after the standard setup and registration, so its
         // changes override them; only filterSelected is applied later.
         if (configurator != null)
            configurator.configureDialog(dialogInstance);

         // Filter selected
         if (filterSelected != null)
            dialogInstance.setFileFilter(filterSelected);

         // Any showType other than SHOW_SAVE, including unrelated values, opens in open mode. Both
         // show methods block until the modal dialog hides.
         if (showType == FileSystemDialog.SHOW_SAVE)
            dialogInstance.showSaveDialog();
         else
            dialogInstance.showOpenDialog();

         // Read after the modal show returns, so it reflects how the dialog was closed.
         int result = dialogInstance.getExitButton();
         if (configUnitID != null) {
            if (ws != null)
               ws.unregisterUnit(dialogInstance);
            else
               CommonsCore.broadcastEvent(dialogInstance);
         }

         // Cancel yields null rather than an empty array. Approve returns the parsed files in
         // multi-selection mode, or otherwise a one-element array around getSelectedFile.
         if (result == FileSystemDialog.BUTTON_CANCEL)
            return null;

         return multiSelectionEnabled ? dialogInstance.getSelectedFiles() :
                                        new File[] { dialogInstance.getSelectedFile() };
      }
      else

      // -- Native Java file chooser -------------------------------------------------------------------------------------

      if (fcStyle == FileSystemDialog.STYLE_OS) {

         // Same fallback directory as the Java branch, used as the chooser's starting folder.
         File dir = defaultDir != null ? defaultDir : new File(System.getProperty("user.dir"));
         JFileChooser chooser = new JFileChooser(dir);

         // Hand the created chooser back to the caller
         if (createdDialogs != null) createdDialogs.addElement(chooser);

         // Unlike the Java branch, no file is pre-selected when defaultDir is null, even if
         // fileName is set.
         if (fileName != null && defaultDir != null)
            chooser.setSelectedFile(new File(defaultDir.toString() +
                                             File.separator + fileName));

         // Setup dialog
         Window dialogOwner = DialogUtils.getWindowParent(parent);

         // A missing owner is only logged; the chooser is still shown with a null parent.
         if (dialogOwner == null)
            CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);

         // Title
         chooser.setDialogTitle(dialogTitle);

         // Location
         Dimension dialogSize = chooser.getSize();
         if (dialogOwner != null)
            chooser.setLocation(DialogUtils.centerForWindow (dialogOwner, dialogSize.width, dialogSize.height));


         // Bind ESCAPE to cancel action
         JRootPane rootPane = chooser.getRootPane();
         // Escape is bound only when the chooser already sits in a root pane. The listener hides
         // the chooser when the event comes from that root pane.
         if (rootPane != null) {
            rootPane.registerKeyboardAction(new ActionListener() {
               public void actionPerformed(ActionEvent event) {
                  if (event.getSource() == chooser.getRootPane())
                     chooser.setVisible(false);
               }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
         }

         // All file types option
         chooser.setAcceptAllFileFilterUsed(acceptAllEnabled);

         // Filter setup
         if (filters != null)
            for (FileNameFilter filter : filters)
               chooser.addChoosableFileFilter(filter);

         // The mode is passed as given; JFileChooser throws IllegalArgumentException for values
         // other than its three mode constants.
         chooser.setFileSelectionMode(selectionMode);

         // Multiple selection
         chooser.setMultiSelectionEnabled(multiSelectionEnabled);

         // Register with config
         ConfigurableUnit unit = null;
         if (configUnitID != null) {
            // JFileChooser is not a ConfigurableUnit, so DialogUtils supplies one for it. The same
            // unit object is later unregistered or broadcast.
            unit = DialogUtils.getConfigurableUnit(chooser);
            if (ws != null)
               ws.registerUnit(configUnitID, unit);
            else
               CommonsCore.publishEvent(configUnitID, unit);
         }

         if (configurator != null)
            configurator.configureDialog(chooser);

         if (filterSelected != null)
            chooser.setFileFilter(filterSelected);

         // -- Show the file chooser ----------------------------------------------------------------------------------

         int result;
         // Both JFileChooser show methods block until the chooser closes and return
         // APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION.
         if (showType == FileSystemDialog.SHOW_SAVE)
            result = chooser.showSaveDialog(dialogOwner);
         else
            result = chooser.showOpenDialog(dialogOwner);

         if (unit != null) {
            if (ws != null)
               ws.unregisterUnit(unit);
            else
               CommonsCore.broadcastEvent(unit);
         }

         // Cancel and error both yield null; only APPROVE_OPTION reaches the return below.
         if (result == JFileChooser.CANCEL_OPTION || result == JFileChooser.ERROR_OPTION)
            return null;

         return multiSelectionEnabled ? chooser.getSelectedFiles() :
                                        new File[] {chooser.getSelectedFile()};
      }
      else
         throw new IllegalArgumentException("File chooser type could not be determined");
   }


   // ------------------------------------------------------------------------------------------------------------------
   // ------------------------------------------------------------------------------------------------------------------


   public void actionPerformed(final ActionEvent ev) {
      // Handling is posted with invokeLater, so it runs after the current event has been
      // processed. The root pane source (Escape or window closing) and Cancel only hide the
      // dialog, leaving exitButton at BUTTON_CANCEL. Approve sets BUTTON_APPROVE before hiding so
      // the blocked show call returns it. The help button passes helpID to
      // CommonsCore.clearCacheValue and leaves the dialog open.
      SwingUtilities.invokeLater(()-> {
         Object source = ev.getSource();

         if (source == getRootPane()) {
            setVisible(false);
         } else if (source == buttonCancel_I18N) {
            setVisible(false);
         } else if (source == buttonApprove_I18N) {
            exitButton = BUTTON_APPROVE;
            setVisible(false);
         } else if (source == buttonHelp) {
            CommonsCore.clearCacheValue(helpID);
         }
      });
   }


   /**
    * Attribute changes do not alter the path text, so only inserts and removals re-check the
    * approve button.
    */
   public void changedUpdate(DocumentEvent e) {}

   public void insertUpdate(DocumentEvent e) {
      this.updateButtons();
   }

   public void removeUpdate(DocumentEvent e) {
      this.updateButtons();
   }


   /**
    * Enables approve when the parsed selection is non-empty and every entry fits the mode. In
    * FILES_AND_DIRECTORIES mode any non-empty selection passes. A tooltip explains a refusal only
    * in FILES_ONLY and DIRECTORIES_ONLY modes.
    */
   protected void updateButtons() {
      File[] files = this.fileSystemPanel.parseSelectedFiles();

      boolean isSet = files.length > 0;
      String toolTip = null;

      // Save rules reject only entries that already exist as the wrong kind, so new names pass.
      // For example, in FILES_ONLY an existing folder /tmp blocks approve while a not-yet-existing
      // /tmp/new.txt does not.
      if (this.saveMode) {
         if (files.length > 0) {

            if (this.fileSystemPanel.getMode() == JFileChooser.FILES_ONLY) {
               for (File file : files)
                  if (file.isDirectory() && file.exists()){
                     isSet = false;
                     break;
                  }
            }
            else if (this.fileSystemPanel.getMode() == JFileChooser.DIRECTORIES_ONLY) {
               for (File file : files)
                  if (file.isFile() && file.exists()){
                     isSet = false;
                     break;
                  }
            }
            // In save mode an empty selection disables approve without a tooltip, because this
            // block is reached only when entries were parsed.
            if (!isSet) {
               if (this.fileSystemPanel.getMode() == JFileChooser.FILES_ONLY) {
                  toolTip = CommonsCore.getText(FileSystemDialog.class, "NO_APPROVE_FILES_SAVE");
               } else if (this.fileSystemPanel.getMode() == JFileChooser.DIRECTORIES_ONLY) {
                  toolTip = CommonsCore.getText(FileSystemDialog.class, "NO_APPROVE_DIRS_SAVE");
               }
            }
         }
      }
      else {
         // Open rules also require existence. In FILES_ONLY, /tmp/a.txt passes only if it exists
         // as a file, and one missing or directory entry among several disables approve.
         if (files.length > 0) {

            if (this.fileSystemPanel.getMode() == JFileChooser.FILES_ONLY) {
               for (File file : files)
                  if (file.isDirectory() || !file.exists()) {
                     isSet = false;
                     break;
                  }
            }
            else if (this.fileSystemPanel.getMode() == JFileChooser.DIRECTORIES_ONLY) {
               for (File file : files)
                  if (file.isFile() || !file.exists()) {
                     isSet = false;
                     break;
                  }
            }
         }
         // Unlike save mode, this check also runs for an empty selection, so an empty parse in
         // FILES_ONLY or DIRECTORIES_ONLY shows the refusal tooltip.
         if (!isSet) {
            if (this.fileSystemPanel.getMode() == JFileChooser.FILES_ONLY) {
               toolTip = CommonsCore.getText(FileSystemDialog.class, "NO_APPROVE_FILES");
            } else if (this.fileSystemPanel.getMode() == JFileChooser.DIRECTORIES_ONLY) {
               toolTip = CommonsCore.getText(FileSystemDialog.class, "NO_APPROVE_DIRS");
            }
         }
      }

      // A null tooltip clears any earlier explanation once the selection becomes valid.
      this.buttonApprove_I18N.setEnabled(isSet);
      this.buttonApprove_I18N.setToolTipText(toolTip);
   }


   /**
    * Builds the fixed layout: the file system panel in the center and, below it, a bar whose left
    * column holds the status bar. The right column holds approve, cancel and help at preferred
    * sizes. The dialog's name "this" set here is the key its bounds are stored and restored under.
    */
   private void initComponents() {
      JPanel dialogPane = new JPanel();
      fileSystemPanel = new FileSystemPanel();
      JPanel buttonBar = new JPanel();
      statusBar = new StatusBar();
      JPanel panel2 = new JPanel();
      buttonApprove_I18N = new JButton();
      buttonCancel_I18N = new JButton();
      JToolBar toolBar = new JToolBar();
      buttonHelp = new JButton();

      //======== this ========
      setTitle("File System Dialog");
      // Closing is handled by the listeners added in init and allowEscapeOnKeyStroke, not by the
      // default window behavior.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      setName("this");
      Container contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());

      //======== dialogPane ========
      {
         dialogPane.setBorder(new EmptyBorder(10, 10, 5, 10));
         dialogPane.setName("dialogPane");
         dialogPane.setLayout(new BorderLayout());

         //---- fileSystemPanel ----
         fileSystemPanel.setName("fileSystemPanel");
         dialogPane.add(fileSystemPanel, BorderLayout.CENTER);

         //======== buttonBar ========
         {
            buttonBar.setBorder(new EmptyBorder(10, 0, 5, 0));
            buttonBar.setName("buttonBar");
            // Column 0 fills the remaining width for the status bar; column 1 takes the button
            // panel's preferred width, with a 10 pixel gap between them.
            buttonBar.setLayout(new TableLayout(new double[][] {
               {TableLayout.FILL, TableLayout.PREFERRED},
               {TableLayout.FILL}}));
            ((TableLayout)buttonBar.getLayout()).setHGap(10);

            //---- statusBar ----
            statusBar.setTimeVisible(false);
            statusBar.setBordersVisible(false);
            statusBar.setBorder(null);
            statusBar.setName("statusBar");
            buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

            //======== panel2 ========
            {
               panel2.setName("panel2");
               panel2.setLayout(new TableLayout(new double[][] {
                  {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                  {TableLayout.PREFERRED}}));
               ((TableLayout)panel2.getLayout()).setHGap(5);

               //---- buttonApprove_I18N ----
               buttonApprove_I18N.setText("Open");
               buttonApprove_I18N.setName("buttonApprove_I18N");
               panel2.add(buttonApprove_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

               //---- buttonCancel_I18N ----
               buttonCancel_I18N.setText("Cancel");
               buttonCancel_I18N.setName("buttonCancel_I18N");
               panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

               //======== toolBar ========
               {
                  toolBar.setFloatable(false);
                  toolBar.setName("toolBar");

                  //---- buttonHelp ----
                  buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                  // Stays disabled until setHelpID receives a non-null id.
                  buttonHelp.setEnabled(false);
                  buttonHelp.setName("buttonHelp");
                  toolBar.add(buttonHelp);
               }
               panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
            }
            buttonBar.add(panel2, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
         }
         dialogPane.add(buttonBar, BorderLayout.SOUTH);
      }
      contentPane.add(dialogPane, BorderLayout.CENTER);
      // At run time init replaces this with 590 by 380, so this size stays in effect only at
      // design time.
      setSize(475, 380);
      // Positions the dialog relative to its owner at the initial size; showDefaultDialog
      // recenters it after init has resized it.
      setLocationRelativeTo(getOwner());
   }
}
