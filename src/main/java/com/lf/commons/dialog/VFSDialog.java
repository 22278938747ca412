package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.filesystem.VfsPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * Modal dialog displaying file selection dialogs for the network
 *
 */
public class VFSDialog extends JDialog
        implements ConfigurableUnit, ActionListener, DocumentListener {

    // CONSTANTS
    /**
     * Default icon of this dialog (used with showDefaultDialog())
     */
    public static final URL DEFAULT_ICON = IconCache.class.getResource("/com/lf/commons/resource/client_network_16.png");
    //
    // EXIT BUTTONS DEFINE
    //
    /**
     * Exit button pressed by the user (2 = canceled, 1 = approved).
     */
    protected int exitButton = 2;
    /**
     * Current directory where dialog started if previously set.
     */
    protected FileObject initialDir = null;
    //
    // Others
    // ///////////////////////////////////////////
    /**
     * if true, dialog works in save mode, else in open mode.
     */
    protected boolean saveMode = false;
    //
    // Help button support
    // ///////////////////////////////////////////
    /**
     * Help button ID
     */
    protected String helpID = null;
    /**
     * Listener handling dialog resizing while visible
     */
    protected HierarchyBoundsListener resizeListener = null;
    /**
     * Sequence of button state checks; only the latest one is applied
     */
    private final AtomicInteger updateSeq = new AtomicInteger();
    protected VfsPanel vfsPanel;
    // UI components
    private StatusBar statusBar;
    protected JButton buttonApprove_I18N;
    protected JButton buttonCancel_I18N;
    protected JButton buttonHelp;

    /**
     * Creates new form <code>VFSDialog</code>; Do not use this
     * constructor! Used for design time support only.
     *
     * @throws InstantiationException is thrown if not called at design time
     */
    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Network File Dialog"),
            @TranslationEntry(key = "OPEN", value = "Open"),
            @TranslationEntry(key = "SAVE", value = "Save"),
            @TranslationEntry(key = "NO_APPROVE_FILES", value = "Selected entries must be existing files"),
            @TranslationEntry(key = "NO_APPROVE_DIRS", value = "Selected entries must be existing directories"),
            @TranslationEntry(key = "NO_APPROVE_FILES_SAVE", value = "Selected entries must be files"),
            @TranslationEntry(key = "NO_APPROVE_DIRS_SAVE", value = "Selected entries must be directories")
    })
    public VFSDialog() throws InstantiationException {
        // throw exception cause this constructor should be used for
        // designtime only
        if (!java.beans.Beans.isDesignTime()) {
            // Outside design time this constructor always throws, so production code must pass an
            // owner.
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * Creates a modal <code>VFSDialog</code> with the specified
     * {@link java.awt.Frame} as its parent.
     *
     * @param frame the parent frame
     * @see #setTitle
     */
    public VFSDialog(java.awt.Frame frame) {
        super(frame);

        // The superclass constructor has already run with the null owner, so this check can only
        // reject it afterwards.
        if (frame == null) {
            throw new NullPointerException("Frame owner must not be null");
        }

        super.setModal(true);
        initComponents();

        // At design time the form is built but no listeners or translations are attached.
        if (Beans.isDesignTime()) {
            return;
        }

        init();
    }

    /**
     * Creates a modal <code>VFSDialog</code> with the specified
     * {@link java.awt.Dialog} as its parent.
     *
     * @param dialog the parent dialog
     * @see #setTitle
     */
    public VFSDialog(final java.awt.Dialog dialog) {
        super(dialog);

        // A null owner is rejected here, after the superclass constructor has run.
        if (dialog == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }

        super.setModal(true);
        initComponents();

        if (Beans.isDesignTime()) {
            return;
        }

        init();
    }

    /**
     * Called after construction to initialize the remaining components.
     */
    private void init() {
        // I18NHelper support
        CommonsCore.registerObject(this, VFSDialog.class);

        // Set window title
        super.setTitle(CommonsCore.getText(VFSDialog.class, "TITLE"));

        // add window listener for closing avoidance
        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                setVisible(false);
            }
        });
        // double-click on a file approves the selection
        vfsPanel.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final java.awt.event.MouseEvent event) {
                // Only a double click with exactly one selected row counts as approval. With
                // several rows selected, a double click does nothing here.
                if (event.getClickCount() == 2 && vfsPanel.getTable().getSelectedRowCount() == 1) {
                    int selRow = vfsPanel.getTable().getSelectedRow();
                    DisplayItem item
                            = (DisplayItem) vfsPanel.getTable().getValueAt(selRow, 0);
                    // The row value may hold something other than a FileObject. In that case f is
                    // null and the double click is ignored.
                    Object obj = item.userObject;
                    final FileObject f
                            = (obj instanceof FileObject) ? (FileObject) obj : null;
                    // Checking whether the entry is a file may touch a remote file system, so the
                    // check runs off the event thread. It only approves when the panel mode is 0
                    // or 2.
                    new Thread(() -> {
                        int mode = vfsPanel.getMode();
                        if (f != null && VFSUtils.isFile(f, false)
                                && (mode == 0 || mode == 2)) {
                            // The exit code must be set before hiding, because execute() reads it
                            // as soon as the modal dialog returns.
                            exitButton = 1;
                            setVisible(false);
                        }
                    }, "[commons] VFS Dialog").start();

                }
            }
        });

        // This replaces the 555x440 size set in initComponents, so the default dialog opens at
        // 590x380.
        super.setSize(new Dimension(590, 380));
        buttonApprove_I18N.addActionListener(this);
        buttonCancel_I18N.addActionListener(this);
        buttonHelp.addActionListener(this);

        // register for operations on vfs panel
        vfsPanel.getPathField().getDocument().addDocumentListener(this);
        vfsPanel.getPathField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final java.awt.event.KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Pressing Enter in the path field acts like the approve button, including its
                    // enabled state, because doClick does nothing while the button is disabled.
                    buttonApprove_I18N.doClick();
                }
            }
        });
        vfsPanel.setStatusReporter(statusBar);
        updateButtons();
    }

    /**
     * Shows modal dialog, returns user selection
     *
     * @return exit button constant
     */
    public int execute() {
        // A modal setVisible(true) blocks until the dialog is hidden. exitButton is read only
        // after that, whether this was called on the event thread or off it.
        Runnable r = () -> setVisible(true);

        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                // If showing the dialog fails, the error is only logged. The method then returns
                // whatever exitButton holds, which normally is 2, canceled.
                CommonsCore.logException(e);
            }
        } else {
            setVisible(true);
        }

        return exitButton;
    }

    /**
     * Overrider to control behavior
     *
     * @param newVisible - visible or not
     */
    @Override
    public void setVisible(final boolean newVisible) {
        // reset user choice when the dialog is shown
        if (newVisible && !super.isVisible()) {
            // this is important,
            // setVisible are called in different places in code
            // not only from execute
            exitButton = 2;
        }

        // track resizing while visible
        if (newVisible && resizeListener == null) {
            // A listener is added at most once per showing and removed again on hide. The null
            // check keeps a repeated setVisible(true) from adding a second one.
            resizeListener = GuiUtils.addDialogResizeListener(statusBar, this);
        } else if (!newVisible && resizeListener != null) {
            GuiUtils.removeDialogResizeListener(this, resizeListener);
            resizeListener = null;
        }

        // pass to JDialog
        super.setVisible(newVisible);
    }

    /**
     * Must be called to allow escape
     *
     * @param keyStroke key code for escape action
     */
    public void allowEscapeOnKeyStroke(final int keyStroke) {
        KeyStroke escStroke = KeyStroke.getKeyStroke(keyStroke, 0);
        String dispatchWindowID = "allowEscapeOnKeyStroke";

        // The key stroke is routed to actionPerformed with the root pane as source, which closes
        // the dialog as canceled.
        this.getRootPane().registerKeyboardAction(this, escStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Closing from the window frame goes through actionPerformed too, so escape and the close
        // box take the same path. The window listener added in init() also hides the dialog on
        // closing.
        super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                // The root pane as source is what actionPerformed treats as escape. The command
                // string is not checked.
                actionPerformed(new ActionEvent(
                        getRootPane(), 0, dispatchWindowID));
            }
        });
    }

    // I18NHelper support
    // ///////////////////////////////////////////
    /**
     * Overrided to read dialog properties
     *
     * @param id identifier
     * @param set storage to reading data from
     */
    @Override
    public void configureUnit(final String id, final Configuration set) {
        vfsPanel.configureUnit(id, set);
        ComponentStateUtils.restoreDialog(id, set, this, "this");
    }

    /**
     * Overrided to save dialog properties
     *
     * @param id identififer
     * @param set already created storage
     */
    @Override
    public void storeUnit(final String id, final Configuration set) {
        vfsPanel.storeUnit(id, set);
        ComponentStateUtils.saveDialog(id, set, this, "this");
    }

    /**
     * Dummy impl
     *
     * @param workspace w
     * @param xmlID id
     */
    @Override
    public void unitRegistered(final Workspace workspace, final String xmlID) {
    }

    /**
     * Dummy impl
     *
     * @param workspace w
     * @param xmlID id
     */
    @Override
    public void unitUnregistered(final Workspace workspace, final String xmlID) {
    }

    public int getExitButton() {
        return this.exitButton;
    }

    /**
     * Gets all entry types
     *
     * @return all entry types array
     */
    public FileNameFilter[] getChoosableFileFilters() {
        return vfsPanel.getEntryTypes();
    }

    /**
     * Adds new entry type
     *
     * @param filter filter to be added
     */
    public void addChoosableFileFilter(final FileNameFilter filter) {
        vfsPanel.addEntryType(filter);
    }

    /**
     * Removes one entry type
     *
     * @param filter entry type to be removed
     * @return true on success
     */
    public boolean removeChoosableFileFilter(FileNameFilter filter) {
        return vfsPanel.removeEntryType(filter);
    }

    /**
     * Resets all entry types to scratch
     */
    public void resetChoosableFileFilter() {
        vfsPanel.clearEntryTypes();
    }

    /**
     * Returns local file type
     *
     * @return local entry type
     */
    public FileNameFilter getAcceptAllFileFilter() {
        return vfsPanel.getLocalEntryType();
    }

    /**
     * Indicates if local entry type is used or not
     *
     * @return true if used
     */
    public boolean isAcceptAllFileFilterUsed() {
        return vfsPanel.hasLocalEntryType();
    }

    /**
     * set local entry type used or not
     *
     * @param newValue - new value
     */
    public void setAcceptAllFileFilterUsed(final boolean newValue) {
        vfsPanel.setLocalEntryTypeEnabled(newValue);
    }

    public void setFileFilter(final FileNameFilter filter) {
        vfsPanel.setSelectedEntryType(filter);
    }

    public FileNameFilter getFileFilter() {
        return vfsPanel.getSelectedEntryType();
    }

    /**
     * Current folder getter
     *
     * @return currently selected directory
     */
    public FileObject getCurrentDirectory() {
        return vfsPanel.getCurrentFolder();
    }

    /**
     * Changes current folder, remembers it as initial directory if the change succeeded
     *
     * @param directory directory to open
     */
    public void setCurrentDirectory(final FileObject directory) {
        vfsPanel.setCurrentFolder(directory);
        FileObject newDir = getCurrentDirectory();
        // initialDir changes only if the panel really switched to the requested folder. A rejected
        // or failed change keeps the previous value.
        if (newDir != null && newDir.equals(directory)) { // was changed
            initialDir = directory;
        }
    }

    /**
     * Multiple selections enabler
     *
     * @param newValue - new value
     */
    public void setMultiSelectionEnabled(final boolean newValue) {
        vfsPanel.setMultipleSelection(newValue);
    }

    /**
     * Multiple selection enabled getter
     *
     * @return true if selection enabled
     */
    public boolean isMultiSelectionEnabled() {
        return vfsPanel.isMultipleSelection();
    }

    /**
     * Returns all selected files
     *
     * @return selected files
     */
    public FileObject[] getSelectedFiles() {
        return vfsPanel.getSelectedFileObjects2();
    }

    /**
     * Returns one selected files
     *
     * @return one selected files
     */
    public FileObject getSelectedFile() {
        return vfsPanel.getSelectedFileObject();
    }

    /**
     * Approve button text setter
     *
     * @param newValue - new value to set
     */
    public void setApproveButtonText(final String newValue) {
        buttonApprove_I18N.setText(newValue);
    }

    /**
     * Selection mode setter
     *
     * @param newMode - new directory selection mode
     */
    public void setFileSelectionMode(final int newMode) {
        vfsPanel.setSelectionMode2(newMode);
    }

    /**
     * Returns file selection mode
     *
     * @return file selection mode
     */
    public int getFileSelectionMode() {
        return vfsPanel.getSelectionMode2();
    }

    /**
     * Set save mode (true) or open (false)
     *
     * @param newMode new save mode
     */
    public void setSaveMode(final boolean newMode) {
        this.saveMode = newMode;
    }

    /**
     * Indicates if save mode used, else open mode
     *
     * @return true for save mode
     */
    public boolean getSaveMode() {
        return this.saveMode;
    }

    /**
     * "Open" mode shows get dialog
     */
    public void showOpenDialog() {
        // The button text and the validation rules follow the chosen mode. saveMode must be set
        // before updateButtons so the right checks run.
        setApproveButtonText(CommonsCore.getText(VFSDialog.class, "OPEN"));
        saveMode = false;
        updateButtons();

        if (vfsPanel.getPathField()
                .isEnabled()) {
            new FocusRequester(vfsPanel.getPathField());
        } else {
            new FocusRequester(buttonCancel_I18N);
        }

        // This blocks until the dialog closes. The result is available from getExitButton
        // afterwards.
        execute();
    }

    /**
     * "Save" mode shows save dialog
     */
    public void showSaveDialog() {
        setApproveButtonText(CommonsCore.getText(VFSDialog.class, "SAVE"));
        saveMode = true;
        updateButtons();

        if (vfsPanel.getPathField()
                .isEnabled()) {
            new FocusRequester(vfsPanel.getPathField());
        } else {
            new FocusRequester(buttonCancel_I18N);
        }

        execute();
    }

    /**
     * Sets help ID for displaying help page
     *
     * @param newID HelpID to set
     */
    public void setHelpID(final String newID) {
        this.helpID = newID;
        // The help button works only while a help ID is set. Passing null disables it again.
        buttonHelp.setEnabled(this.helpID != null);
    }

    /**
     * Sets custom component
     *
     * @param newValue - custom component or null
     * @param toTop - place component on top of components
     */
    public void setCustomComponent(final Component newValue, final boolean toTop) {
        vfsPanel.setCustomComponent(newValue, toTop);
    }

    /**
     * Returns custom component if any, null for no component
     *
     * @return custom component or null
     */
    public Component getCustomComponent() {
        return vfsPanel.getCustomComponent();
    }

    /**
     * Set open connections
     *
     * @param connections vector of connections
     */
    public void setConnections(final java.util.Vector connections) {
        vfsPanel.setConnections(connections);
    }

    /**
     * Gets vector of connections
     *
     * @return connections
     */
    public java.util.Vector getConnections() {
        return vfsPanel.getConnections();
    }

    /**
     * Set one opened (selected) connection
     *
     * @param selectedConnection The selectedConnection to set.
     */
    public void setSelectedConnection(VFSConnection selectedConnection) {
        vfsPanel.selectConnection(selectedConnection);
    }

    /**
     * Get one opened (selected) connection
     *
     * @return Returns the selectedConnection.
     */
    public VFSConnection getSelectedConnection() {
        return vfsPanel.getSelectedConnection();
    }

    // method for getting results
    // ///////////////////////////////////////////
    /**
     * Default display method
     *
     * @param parent parent for owner finding
     * @param title dialog title
     * @param helpID help page id
     * @param choosableFileFilters arra of other file filters
     * @param allusedAPI use the accept-all file filter or not
     * @param currentFileFilter current file filter for displaying
     * @param fileSelectionMode selection mode
     * @param multiSelectionEnabled multiple files selector
     * @param curDir start or current directory
     * @param window workspace
     * @param ii unit identifier for registration
     * @param saveOrLoadMode FileSystemDialog.SHOW_SAVE for save mode, else open mode
     * @param accessModes access modes
     * @param openedDialogs holder for all opened dialogs
     * @param config config listener if any,or null
     * @param connections already opened connections
     * @param selConnection selected connection
     * @param dockManager docking manager or null
     * @param externalEditorAllowed allow to edit files or not
     * @return selected object(s), or null if the dialog was canceled
     *
     */
    public static FileObject[] showDefaultDialog(final Component parent,
            final String title,
            final String helpID,
            final FileNameFilter[] choosableFileFilters,
            final boolean allusedAPI,
            final FileNameFilter currentFileFilter,
            final int fileSelectionMode,
            final boolean multiSelectionEnabled,
            final FileObject curDir,
            final Workspace window,
            final String ii,
            final int saveOrLoadMode,
            final String accessModes,
            final java.util.Vector openedDialogs,
            final DialogConfigurator config,
            final java.util.Vector connections,
            final VFSConnection selConnection,
            final DockingManager dockManager,
            final boolean externalEditorAllowed) {
        VFSDialog dialog;
        // get owner window for dialog
        Window ownerWindow = DialogUtils.getWindowParent(parent);

        // create dialog and store for blocking in case of need
        if (ownerWindow instanceof java.awt.Frame) {
            dialog = new VFSDialog((java.awt.Frame) ownerWindow);
        } else if (ownerWindow instanceof java.awt.Dialog) {
            dialog = new VFSDialog((java.awt.Dialog) ownerWindow);
        } else {
            // owner is neither Frame nor Dialog - create with the shared root frame and warn
            dialog = new VFSDialog(JOptionPane.getRootFrame());
            CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
        }

        // add checker dialog properly
        if (openedDialogs != null) {
            // The dialog is recorded before it is shown, so the holder can reach it while it is
            // open. It is never removed here.
            openedDialogs.addElement(dialog);
        }

        // configure dialog before show up
        dialog.setTitle(title);
        dialog.setIconImage(IconCache.getIcon(DEFAULT_ICON.toString()).getImage());
        dialog.setDockingManager(dockManager);
        dialog.setEditingAllowed(externalEditorAllowed);
        dialog.setConnections(connections);

        if (selConnection != null) {
            dialog.setSelectedConnection(selConnection);
        }

        // The size used for centering is the one set in init(), since nothing later changes it
        // before this point.
        Dimension dialogBounds = dialog.getSize();

        if (ownerWindow != null) {
            dialog.setLocation(DialogUtils.centerForWindow(ownerWindow, dialogBounds.width, dialogBounds.height));
        }

        // make escape valid for dialog
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.updateButtons();

        if (helpID != null) {
            dialog.setHelpID(helpID);
        }

        // set filters
        if (choosableFileFilters != null) {
            for (FileNameFilter element : choosableFileFilters) {
                dialog.addChoosableFileFilter(element);
            }
        }

        // change settings for dialog
        dialog.setAcceptAllFileFilterUsed(allusedAPI);
        dialog.setFileSelectionMode(fileSelectionMode);
        dialog.setMultiSelectionEnabled(multiSelectionEnabled);

        if (curDir != null) {
            dialog.setCurrentDirectory(curDir);
        }

        // register if config is given
        if (ii != null) {
            if (window != null) {
                window.registerUnit(ii, dialog);
            } else {
                CommonsCore.publishEvent(ii, dialog);
            }
        }

        if (config != null) {
            // The configurator runs after the defaults and the registration, so it can override
            // them. The current filter is applied after it, so that filter takes precedence.
            config.configureDialog(dialog);
        }

        if (currentFileFilter != null) {
            dialog.setFileFilter(currentFileFilter);
        }

        // show dialog, depending on save mode
        if (saveOrLoadMode == FileSystemDialog.SHOW_SAVE) {
            dialog.showSaveDialog();
        } else {
            dialog.showOpenDialog();
        }

        // A Workspace registration is matched by an unregister call. Without a Workspace, the
        // matching event is sent through CommonsCore instead.
        int flag = dialog.getExitButton();

        // check if config was set - broadcast close
        if (ii != null) {
            if (window != null) {
                window.unregisterUnit(dialog);
            } else {
                CommonsCore.broadcastEvent(dialog);
            }
        }

        // return success/fail flag and selections
        if (flag == 2) {
            // no selections available - was canceled
            return null;
        } else {
            // there are selections, return them depending on selection mode
            return multiSelectionEnabled ? dialog.getSelectedFiles() : new FileObject[]{
                dialog.getSelectedFile()
            };
        }
    }

    /**
     * Method for updating button text depending on selection mode and update
     * button
     */
    protected void updateButtons() {
        // Status checks on the selection may hit a remote file system, so when called on the event
        // thread the work is moved to a new thread and this call returns at once. The button state
        // is then set later on the event thread, and only by the latest check.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(
                    this::updateButtons, "[commons] VFS Dialog Displayer").start();
            return;
        }

        // Save mode checks the opposite kind of entry only when it already exists, so a new name
        // can be approved. Open mode also rejects entries that do not exist. In both modes an
        // empty selection leaves the button disabled.
        final int seq = updateSeq.incrementAndGet();
        FileObject[] selected = vfsPanel.getSelectedFileObjects2();
        // Approval starts enabled only if something is selected. Each loop below can only turn it
        // off, and stops at the first entry that fails.
        boolean active = selected.length > 0;
        String append = null;

        // save and open mode have different checks
        if (saveMode) {
            // With nothing selected in save mode, no tooltip text is set. Open mode below still
            // explains why the button is disabled.
            if (selected.length > 0) {
                // check selections
                if (vfsPanel.getMode() == 0) {
                    // file selection mode
                    // make disabled cause some is directory
                    for (FileObject selection : selected) {
                        if (VFSUtils.isDirectory(selection, false) && VFSUtils.exists(selection, false)) {
                            active = false;
                            break;
                        }
                    }
                } else if (vfsPanel.getMode() == 1) {
                    // directory selection mode
                    // make disabled cause some is file
                    for (FileObject selection : selected) {
                        if (VFSUtils.isFile(selection, false) && VFSUtils.exists(selection, false)) {
                            active = false;
                            break;
                        }
                    }
                }

                // Modes other than 0 and 1 run no per-entry check. In that case the button state
                // depends only on whether anything is selected, and no tooltip is set.
                if (!active) {
                    if (vfsPanel.getMode() == 0) {
                        append = CommonsCore.getText(VFSDialog.class,
                                "NO_APPROVE_FILES_SAVE");
                    } else if (vfsPanel.getMode() == 1) {
                        append = CommonsCore.getText(VFSDialog.class,
                                "NO_APPROVE_DIRS_SAVE");
                    }
                }
            }
        } else {
            if (selected.length > 0) {
                // check selections
                if (vfsPanel.getMode() == 0) {
                    // file selection mode
                    // make disabled cause some is directory or missing
                    for (FileObject selection : selected) {
                        if (VFSUtils.isDirectory(selection, false) || !VFSUtils.exists(selection, false)) {
                            active = false;
                            break;
                        }
                    }
                } else if (vfsPanel.getMode() == 1) {
                    // directory selection mode
                    // make disabled cause some is file or missing
                    for (FileObject selection : selected) {
                        if (VFSUtils.isFile(selection, false) || !VFSUtils.exists(selection, false)) {
                            active = false;
                            break;
                        }
                    }
                }
            }

            // Unlike save mode, this runs even with an empty selection, so a disabled button in
            // open mode always carries a reason in modes 0 and 1.
            if (!active) {
                if (vfsPanel.getMode() == 0) {
                    append = CommonsCore.getText(VFSDialog.class,
                            "NO_APPROVE_FILES");
                } else if (vfsPanel.getMode() == 1) {
                    append = CommonsCore.getText(VFSDialog.class,
                            "NO_APPROVE_DIRS");
                }
            }
        }

        // append stays null when approval is allowed, which clears any earlier tooltip.
        final boolean enabled = active;
        final String tip = append;
        SwingUtilities.invokeLater(() -> {
            if (seq == updateSeq.get()) {
                buttonApprove_I18N.setEnabled(enabled);
                buttonApprove_I18N.setToolTipText(tip);
            }
        });
    }

    /**
     * Sets docking manager to panel to share for sharing
     *
     * @param newMan manager or null
     */
    public void setDockingManager(final DockingManager newMan) {
        vfsPanel.setDockingManager(newMan);
    }

    /**
     * Enables/disables editing of files
     *
     * @param newValue enable or not
     */
    public void setEditingAllowed(final boolean newValue) {
        vfsPanel.setEditEnabled(newValue);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        vfsPanel = new VfsPanel();
        JPanel buttonBar = new JPanel();
        statusBar = new StatusBar();
        JPanel panel2 = new JPanel();
        buttonApprove_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar1 = new JToolBar();
        buttonHelp = new JButton();

        //======== this ========
        setTitle("Network File Dialog");
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(10, 10, 5, 10));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //---- vfsPanel ----
            vfsPanel.setName("vfsPanel");
            dialogPane.add(vfsPanel, "Center");

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(10, 0, 5, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new TableLayout(new double[][]{
                        {TableLayout.FILL, TableLayout.PREFERRED},
                        {TableLayout.FILL}}));
                ((TableLayout) buttonBar.getLayout()).setHGap(10);

                //---- statusBar ----
                statusBar.setIconVisible(false);
                statusBar.setProgressVisible(false);
                statusBar.setBorder(null);
                statusBar.setName("statusBar");
                buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //======== panel2 ========
                {
                    panel2.setName("panel2");
                    panel2.setLayout(new TableLayout(new double[][]{
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                    ((TableLayout) panel2.getLayout()).setHGap(5);

                    //---- buttonApprove_I18N ----
                    buttonApprove_I18N.setText("Open");
                    buttonApprove_I18N.setName("buttonApprove_I18N");
                    panel2.add(buttonApprove_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                    //---- buttonCancel_I18N ----
                    buttonCancel_I18N.setText("Cancel");
                    buttonCancel_I18N.setName("buttonCancel_I18N");
                    panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                    //======== toolBar1 ========
                    {
                        toolBar1.setFloatable(false);
                        toolBar1.setName("toolBar");

                        //---- buttonHelp ----
                        buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                        buttonHelp.setEnabled(false);
                        buttonHelp.setName("buttonHelp");
                        toolBar1.add(buttonHelp);
                    }
                    panel2.add(toolBar1, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                }
                buttonBar.add(panel2, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(buttonBar, "South");
        }
        contentPane.add(dialogPane, "Center");
        // init() replaces this size later, except at design time.
        setSize(555, 440);
        setLocationRelativeTo(getOwner());
    }

    // handles input
    @Override
    public void actionPerformed(final java.awt.event.ActionEvent event) {
        // Handling is deferred to the event thread because events can arrive from background
        // threads, such as the click on the approve button made by the Enter key.
        SwingUtilities.invokeLater(() -> {
            Object source = event.getSource();

            if (source == getRootPane()) { // escape button
                setVisible(false);
            } else if (source == buttonCancel_I18N) {
                setVisible(false);
            } else if (source == buttonApprove_I18N) {
                // Only the approve button sets the result to approved. Escape, cancel and window
                // closing leave it at 2.
                exitButton = 1;
                setVisible(false);
            } else if (source == buttonHelp) {
                CommonsCore.clearCacheValue(helpID);
            }
        });
    }

    // TEXT UPDATES
    // //////////////////////////////////////////////////////
    // if textfield contains correct entry - button active,
    // disable other way
    @Override
    public void changedUpdate(final javax.swing.event.DocumentEvent event) {
        // attribute changes are ignored
    }

    @Override
    public void insertUpdate(final javax.swing.event.DocumentEvent event) {
        // Every edit to the path field re-checks the current selection.
        updateButtons();
    }

    @Override
    public void removeUpdate(final javax.swing.event.DocumentEvent event) {
        updateButtons();
    }
}
