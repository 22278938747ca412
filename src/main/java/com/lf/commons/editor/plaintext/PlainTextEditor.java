/*
 * Swing panel that shows a text resource in a syntax-highlighting text area, with a toolbar for
 * save, save-as (local or network), reload and a properties view, and hooks into the editor,
 * control and workspace frameworks. Loading and saving each run a three-phase BackgroundWorker: a
 * pre phase disables the panel and shows a status message, a work phase reads or writes the data,
 * and a post phase re-enables everything, clears the worker field and recomputes the buttons. The
 * worker field doubles as a busy flag, so updateButtons does nothing while it is set. reload runs
 * off the event thread so that it can block on the save and load workers.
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
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.io.ds.PropertiesDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

public class PlainTextEditor extends JPanel implements Controllable, EditorPart, ConfigurableUnit {

    /**
     * Resource being edited. openDocument sets it, and save, reload, button recomputation and the
     * title getters read it; most of them dereference it without a null check.
     */
    protected ActionDataSource dataSource = null;	
    protected boolean loaded = false;
    /**
     * Characters read in the load phase; they are copied into the text area only in the post phase
     * and only when loaded is true.
     */
    protected char[] textData = null;

    /**
     * When setHandler has set this, status messages and the memory monitor come from this bar
     * instead of the internal one.
     */
    protected StatusBar statusBarOverride = null;
    protected String unitName = null;
    protected Workspace unitRegistry = null;
    protected DocumentListener documentListener = null;
    /**
     * DocumentChangeListener sets this on each edit; close and a successful save clear it.
     */
    protected boolean modified = false; // whether document was changed, threaded access!
    protected boolean readOnly = false;
    /**
     * These names are matched by the switch in processAction and by the find calls in
     * startControl, so all three places must use the same strings.
     */
    protected String[] supportedActions = new String[] {
        "Save", "Save As", 
        "Save As Network File",
        "Refresh"
    };
    protected ActionCommand[] controls = null;
    protected FileNameFilter[] contextFiles = null;
    protected FileNameFilter contextFile = null;
    /**
     * Raw Vector holding EditorListener instances, cast at each loop; it stays null when the panel
     * is built at design time.
     */
    protected Vector listeners = null;
    /**
     * Non-null from the creation of a load or save worker until the end of its post phase;
     * updateButtons treats it as a busy flag.
     */
    protected BackgroundWorker worker = null;

    /** Creates new form PlainTextEditor */
    @Translations(
        entries = {
            @TranslationEntry(key = "STORE_SUCCESS", value = "Successfully stored document"),
            @TranslationEntry(key = "COPIED_SELECTION", value = "Text data copied to clipboard"),
            @TranslationEntry(key = "DISPLAY_NAME", value = "Plain Text Editor")
        }
    )
    public PlainTextEditor() {
        initComponents();
        // At design time only the generated components are built; registration, listeners and
        // status-bar tweaks are skipped.
        if (Beans.isDesignTime()) {
            return;
        }

        CommonsCore.registerObject(this, PlainTextEditor.class);
        listeners = new Vector(0);
        
        /* Configure buttons */
        ActionListener listener = e -> {
            final Object source = e.getSource();
            if (source == buttonSave_I18N) {
                startSave(1);
            } else if (source == buttonSaveAs_I18N) {
                startSave(3);
            } else if (source == buttonSaveAsURL_I18N) {
                startSave(4);
            } else if (source == buttonReload_I18N) {
                reload();
                updateButtons();
            } else if (source == buttonProperties_I18N) {
                // The toggle's selected state picks the card: selected shows the properties panel,
                // and deselected returns to the text.
                CardLayout layout = (CardLayout)cardPanel.getLayout();
                if (buttonProperties_I18N.isSelected()) {
                    layout.show(cardPanel, "properties");
                } else {
                    layout.show(cardPanel, "content");
                }
                updateButtons();
            }
        };
        GuiUtils.addActionListenerToAll(listener, new AbstractButton[] {
            buttonSave_I18N, buttonSaveAs_I18N, buttonSaveAsURL_I18N, buttonReload_I18N,
            buttonProperties_I18N
        });
        // Both scroll bars move 10 pixels per unit step.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        // Registered once here; openDocument removes and re-adds it around each load, so filling
        // the text area does not count as an edit.
        documentListener = new DocumentChangeListener(this);

        /* Grab changes */
        textArea.getDocument().addDocumentListener(documentListener);
        
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, "content");
        MemoryMonitorPanel memoryMonitor = statusBar.getMemoryController();
        memoryMonitor.setCancelThreshold(100);
        // The garbage-collection button is detached from its parent container, so it does not
        // appear in this editor's status bar.
        memoryMonitor.getGcButton().getParent().remove(memoryMonitor.getGcButton());
        statusBar.setTimeVisible(false);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (listeners != null) {
            listeners.removeAllElements();
        }
    }

    /* EditorPart implementation */
    public BackgroundWorker openDocument(
        final ActionDataSource dataSource, final boolean threadedLoad
    ) {
        this.dataSource = dataSource;
        // Without a threaded load, only the data source and the loaded flag are set and null is
        // returned; the text area keeps its current content. With a threaded load, the returned
        // worker is not started here, so the caller must start it, as reload does before joining
        // it.
        if (!threadedLoad) {
            this.loaded = (dataSource != null);
            return null;
        }
        this.loaded = false;
        // The monitor is captured now, so this load keeps using the bar that was active when it
        // began.
        final MemoryMonitorPanel memoryMonitor = getActiveStatusBar().getMemoryController();
        // This dereferences dataSource, so a threaded load needs a non-null source.
        buttonReload_I18N.setEnabled(dataSource.canReload());
        worker = BackgroundWorker.createWorker(
            1,
            /* Pre actions */
            () -> {
                try {
                    // close clears the modified flag before the new content arrives.
                    this.close();
                    // Disables every child, then re-enables the panel itself and the status bar,
                    // so the progress and cancel controls stay usable during the load.
                    GuiUtils.setEnabledRecursive(this, false);
                    this.setEnabled(true);
                    GuiUtils.setEnabledRecursive(this.getActiveStatusBar(), true);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate(true);
                    String path = dataSource.getPath();
                    // A null path is shown as an empty target in the loading message.
                    if (path == null) {
                        path = "";
                    }
                    final String message = CommonsCore.getDefaultTextWithArgs(
                        HexEditorPanel.class, "MSG_LOADING",
                        new String[] {"(%target%)"}, new String[] {
                            FileUtils.formatPath(path)
                        }
                    );
                    this.getActiveStatusBar().showMessage(message);
                } catch(Exception e) {
                    CommonsCore.logException(e);
                }
            },
            /* Load actions */
            0,
            () -> {
                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Detaching the listener here and re-attaching it at the end of the post phase
                    // keeps setText from flagging the freshly loaded document as modified.
                    textArea.getDocument().removeDocumentListener(this.documentListener);
                    propertiesPanel.setResource(dataSource, this);
                    // A content type that the text area rejects only costs highlighting; the
                    // exception is logged and the load continues.
                    try {
                        textArea.setSyntaxEditingStyle(dataSource.getContentType());
                    } catch(Exception e) {
                        CommonsCore.logException(e);
                    }
                    // Properties and Configuration sources are serialized to an in-memory byte
                    // stream and read back as characters with a null encoding; other non-text
                    // sources are read directly with the source's own encoding.
                    if (dataSource instanceof TextDataSource) {
                        textData = ((TextDataSource) dataSource).getTextData();
                    } else if (dataSource instanceof PropertiesDataSource) {
                        final Properties object = ((PropertiesDataSource) dataSource).getProperties();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        object.store(baos, null);
                        baos.flush();
                        baos.close();
                        final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                        textData = FileUtils.readChars(bais, null);
                        bais.close();
                    } else if (dataSource instanceof ConfigurationDataSource) {
                        final Configuration object = ((ConfigurationDataSource) dataSource).getConfiguration();
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        object.write(baos);
                        baos.flush();
                        baos.close();
                        final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                        textData = FileUtils.readChars(bais, null);
                        bais.close();
                    } else {
                        textData = FileUtils.readChars(dataSource, dataSource.getEncoding());
                    }
                    // Set only after the read succeeded. Any exception leaves loaded false, which
                    // shows the error message below and skips setText in the post phase.
                    loaded = true;
                } catch(Exception e) {
                    CommonsCore.logException(e);
                } finally {
                    if (!loaded) {
                        getActiveStatusBar().showMessage(
                            CommonsCore.getText(HexEditorPanel.class, "ERROR_DATA"),
                            MessageLabel.flashIcon
                        );
                    }
                }
                // Listeners are notified whether or not the load succeeded.
                for (EditorListener editorListener : (Vector<EditorListener>) listeners) {
                    editorListener.editorChanged(this, EditorListener.KIND_DEFAULT);
                }
            },
            /* Post load actions */
            () -> {
                try {
                    // On failure the previous text is left in the area, because nothing earlier
                    // clears it.
                    if (loaded) {
                        textArea.setText(new String(textData));
                    }
                    // Scrolls to the top and puts the caret at offset 0 even when nothing was
                    // loaded.
                    textArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                    textArea.requestFocus();
                    textArea.setCaretPosition(0);
                } catch(Exception e) {
                    CommonsCore.logException(e);
                } finally {
                    // The finally block restores the UI and re-attaches the document listener. It
                    // clears worker before updateButtons, which would otherwise return early.
                    GuiUtils.setEnabledRecursive(this, true);
                    memoryMonitor.getMemoryBar().setIndeterminate(false);
                    memoryMonitor.endCancel();
                    this.getActiveStatusBar().showMessage((String) null);
                    this.setCursor(Cursor.getDefaultCursor());
                    textArea.getDocument().addDocumentListener(this.documentListener);
                    worker = null;
                    updateButtons();
                }
            }
        );
        return worker;
    }

    public boolean isModified() {
        return loaded;
    }

    public ActionDataSource getFile() {
        return dataSource;
    }

    public Component getComponent() {
        return this;
    }

    /**
     * Switches status output to an external bar by removing buttonBar, which contains the internal
     * one; a null argument throws NullPointerException and changes nothing.
     */
    public void setHandler(StatusBar statusBar) {
        if (statusBar != null) {
            super.remove(buttonBar);
            statusBarOverride = statusBar;
        } else {
            throw new NullPointerException();
        }
    }

    protected StatusBar getActiveStatusBar() {
        return (statusBarOverride != null ? statusBarOverride : statusBar);
    }

    public void configureUnit(String unitName, Configuration config) {
        /* No configuration */
    }

    public void storeUnit(String unitName, Configuration config) {
        /* No configuration */
    }

    /**
     * Remembers the workspace and the unit name this editor is registered under; unitUnregistered
     * clears both.
     */
    public void unitRegistered(Workspace registry, String unitName) {
        this.unitName = unitName;
        this.unitRegistry = registry;
    }

    public void unitUnregistered(Workspace registry, String unitName) {
        this.unitName = null;
        this.unitRegistry = null;
    }

    public RSyntaxTextArea getTextArea() {
        return textArea;
    }

    public boolean canClose() {
        return modified;
    }

    public void close() {
        modified = false;
        updateButtons();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setModified(boolean modified) {
        this.readOnly = modified;
        updateButtons();
    }

    /**
     * Title, description and icon fall back to an empty string or null before any document is set.
     */
    public String getTitle() {
        return (dataSource != null ? dataSource.getName() : "");
    }

    public String getDescription() {
        return (dataSource != null ? dataSource.getPath() : "");
    }

    public Icon getIcon() {
        return (dataSource != null ? dataSource.getIcon() : null);
    }

    /**
     * Stores the context selection that modes 3 and 4 of startSave pass on to the save-as prompts.
     */
    public void setSelection(FileNameFilter[] contextFiles, FileNameFilter contextFile) {
        this.contextFiles = contextFiles;
        this.contextFile = contextFile;
    }

    public FileNameFilter[] getSelection() {
        return contextFiles;
    }

    public FileNameFilter getSelectedNode() {
        return contextFile;
    }

    public String[] getSupportedActions() {
        return supportedActions;
    }

    public void startControl(ActionCommand[] controls) {
        this.controls = controls;
        if (this.controls == null) {
            return;
        }
        // Runs first so the button states are current. On the event thread the recalculation
        // runs synchronously, so the copied states reflect it.
        updateButtons();
        // Each known command copies the enabled state of its matching toolbar button; commands
        // missing from the array are skipped.
        ActionCommand command = ActionCommand.find(controls, "Save");
        if (command != null) {
            command.setEnabled(buttonSave_I18N.isEnabled());
        }
        command = ActionCommand.find(controls, "Save As");
        if (command != null) {
            command.setEnabled(buttonSaveAs_I18N.isEnabled());
        }
        command = ActionCommand.find(controls, "Save As Network File");
        if (command != null) {
            command.setEnabled(buttonSaveAsURL_I18N.isEnabled());
        }
        command = ActionCommand.find(controls, "Refresh");
        if (command != null) {
            command.setEnabled(buttonReload_I18N.isEnabled());
        }
    }

    public void processAction(ActionCommand command) {
        // Unknown command names fall through the switch and are ignored; the cases mirror
        // supportedActions and the toolbar listener.
        switch (command.getName()) {
            case "Save":
                startSave(1);
                break;
            case "Save As":
                startSave(3);
                break;
            case "Save As Network File":
                startSave(4);
                break;
            case "Refresh":
                reload();
                updateButtons();
                break;
        }
    }

    public void stopControl() {
        this.controls = null;
    }

    /* saveMode: 1 = save, 2 = quiet save, 3 = save as local file, 4 = save as network file */
    protected BackgroundWorker startSave(final int saveMode) {
        final MemoryMonitorPanel memoryMonitor = getActiveStatusBar().getMemoryController();
        // The worker is stored in the field before it starts, so updateButtons calls made during
        // the save return early until the post phase clears it. Unlike openDocument, this method
        // starts the worker itself.
        worker = BackgroundWorker.createWorker(
            1,
            () -> {
                try {
                    GuiUtils.setEnabledRecursive(this, false);
                    this.setEnabled(true);
                    GuiUtils.setEnabledRecursive(this.getActiveStatusBar(), true);
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate(true);
                    final String message;
                    // Modes 1 and 2 name the current path in the status message, so they need a
                    // data source with a path; modes 3 and 4 show a generic message.
                    if (saveMode == 1 ||
                        saveMode == 2) {
                        message = CommonsCore.getDefaultTextWithArgs(
                            HexEditorPanel.class, "MSG_SAVING_TARGET",
                            new String[] {"(%target%)"}, new String[] {
                                FileUtils.formatPath(dataSource.getPath())
                            }
                        );
                    } else {
                        message = CommonsCore.getText(HexEditorPanel.class, "MSG_SAVING");
                    }
                    this.getActiveStatusBar().showMessage(message);
                } catch(Exception e) {
                    CommonsCore.logException(e);
                }
            },
            0,
            () -> {
                boolean success = false;
                try {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (saveMode == 1 ||
                        saveMode == 2) {
                        // The third argument is true only for mode 1; this flag is the only
                        // difference between modes 1 and 2 in this method.
                        success = EditorStore.saveWithRetryPrompt(
                            this, dataSource,
                            saveMode == 1, getActiveStatusBar()
                        );
                    } else if (saveMode == 3) {
                        success = EditorStore.saveLocalWithPrompt(
                            this, dataSource, true,
                            getActiveStatusBar(), contextFiles,
                            true, contextFile
                        );
                        // Listeners are notified only after a successful local save-as.
                        if (success) {
                            for (EditorListener editorListener : (Vector<EditorListener>) listeners) {
                                editorListener.editorChanged(this, EditorListener.KIND_DEFAULT);
                            }
                        }
                    } else if (saveMode == 4) {
                        // A network save needs both a docking manager above this panel and an open
                        // VFS session window; without either one, no save is attempted and success
                        // stays false.
                        final DockingManager controller = DockingUtils.findDockingManager(this);
                        if (controller != null) {
                            final VFSSessionWindow connectionsWindow = (VFSSessionWindow) controller.findFirstBestWindow(VFSSessionWindow.class);
                            if (connectionsWindow != null) {
                                final Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
                                // The full connection list and the connection currently selected
                                // in the session window are both passed to the remote save prompt.
                                final VFSConnection selectedConnection = connectionsWindow.getSelectedComboConnection();
                                success = EditorStore.saveRemoteWithPrompt(
                                    this, dataSource, true,
                                    getActiveStatusBar(), contextFiles,
                                    true, contextFile, connections,
                                    selectedConnection, controller, true
                                );
                                if (success) {
                                    for (EditorListener editorListener : (Vector<EditorListener>) listeners) {
                                        editorListener.editorChanged(this, EditorListener.KIND_DEFAULT);
                                    }
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    CommonsCore.logException(e);
                } finally {
                    // A failed or cancelled save only clears the status message. A successful save
                    // clears modified and refreshes the properties panel from dataSource.
                    if (!success) {
                        getActiveStatusBar().showMessage((String) null);
                    } else {
                        modified = false;
                        propertiesPanel.setResource(dataSource, this);
                    }
                }
            },
            () -> {
                // Restores the UI and clears worker before updateButtons, so the recomputation is
                // not skipped.
                GuiUtils.setEnabledRecursive(this, true);
                memoryMonitor.getMemoryBar().setIndeterminate(false);
                memoryMonitor.endCancel();
                this.setCursor(Cursor.getDefaultCursor());
                worker = null;
                this.updateButtons();
            }
        );
        worker.start();
        return worker;
    }

    protected void reload() {
        // Joining workers below would block the event thread, so a call from it restarts reload on
        // a new thread and returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            Thread thread = new Thread(
                () -> {
                    reload();
                }, "[commons] Commons HexEditor Reloader"
            );
            thread.start();
            return;
        }
        // If no editor tab contains this panel, reload does nothing.
        Optional opt = EditorStore.findEditorTab(this);
        if (opt.isPresent()) {
            Integer reloadAction = ((EditorTab) opt.get()).checkForChangesBeforeReload();
            // A null action means no prompt result; it and any value other than 0 or 2 go straight
            // to reloading without a save.
            if (reloadAction != null) {
                /* 0 = save changes first, 2 = cancel the reload */
                if (reloadAction.intValue() == 0) {
                    // The save worker is joined, so the load starts only after the save has
                    // finished.
                    BackgroundWorker worker = startSave(1);
                    if (worker != null) {
                        try {
                            worker.join();
                        } catch(Exception e) {
                            CommonsCore.logException(e);
                        }
                    }
                } else if (reloadAction.intValue() == 2) {
                    return;
                }
            }
            try {
                // openDocument returns an unstarted worker for a threaded load; starting and
                // joining it holds this thread until the text has been loaded.
                BackgroundWorker worker = openDocument(dataSource, true);
                if (worker != null) {
                    worker.start();
                    try {
                        worker.join();
                    } catch(Exception e) {
                        CommonsCore.logException(e);
                    }
                }
            } catch(Exception e) {
                CommonsCore.logException(e);
            }
        }
    }

    protected void updateButtons() {
        // Skipped while a load or save worker exists; each worker's post phase calls this again
        // after clearing the field.
        if (worker != null) {
            return;
        }
        // The Swing setters below must run on the event thread; calls from other threads are
        // re-posted there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(
                () -> {
                    updateButtons();
                }
            );
            return;
        }
        // Writability affects only the plain Save button. URL sources are checked through VFS, and
        // anything else is treated as a local file path. Any exception, for example from a null
        // path, leaves the source non-writable.
        boolean dataSourceWritable = false;
        if (dataSource instanceof URLDataSource) {
            try {
                FileObject url = ((URLDataSource) dataSource).getURL();
                dataSourceWritable = (
                    VFSUtils.exists(url, false) &&
                    VFSUtils.isFile(url, false) &&
                    VFSUtils.canWrite(url, false)
                );
            } catch(Exception e) {}
        } else {
            try {
                final File file = new File(dataSource.getPath());
                dataSourceWritable = (
                    file.exists() && file.isFile() &&
                    file.canWrite()
                );
            } catch(Exception e) {}
        }
        // readOnly blocks both editing and Save; once a document is loaded, Save As and network
        // save stay available even when it is read-only.
        textArea.setEditable(!readOnly);
        buttonSave_I18N.setEnabled(loaded && !readOnly && dataSourceWritable);
        buttonSaveAs_I18N.setEnabled(loaded);
        // Network save is offered only when a VFS session window can be found through the docking
        // manager, which is the same lookup that mode 4 of startSave performs.
        boolean controllerAvailable = false;
        DockingManager controller = DockingUtils.findDockingManager(this);
        if (controller != null) {
            controllerAvailable = (VFSSessionWindow) controller.findFirstBestWindow(
                VFSSessionWindow.class
            ) != null;
        }
        buttonSaveAsURL_I18N.setEnabled(loaded && controllerAvailable);
        // loaded becomes true only after openDocument received a non-null source, so dataSource is
        // non-null whenever this reaches canReload.
        buttonReload_I18N.setEnabled(loaded && dataSource.canReload());
        buttonProperties_I18N.setEnabled(true); // Always enabled!
    }

    /**
     * Encodes the current editor text, not the loaded textData, using the source's encoding or the
     * platform default when the source has none. An unsupported encoding is logged and yields
     * null.
     */
    public InputStream openStream() {
        try {
            String text = textArea.getText();
            String encoding = dataSource.getEncoding();
            byte[] bytes = (encoding != null) ?
                text.getBytes(encoding) : text.getBytes();
            return new ByteArrayInputStream(bytes);
        } catch(Exception e) {
            CommonsCore.logException(e);
            return null;
        }
    }

    @Override
    public void refresh() {
        // Focus is requested later on the event thread, so this method can be called from any
        // thread.
        SwingUtilities.invokeLater(
            () -> {
                textArea.requestFocus();
            }
        );
    }

    /**
     * Starts a save in mode 2 and returns its already-started worker.
     */
    @Override
    public BackgroundWorker getPanel() {
        return startSave(2);
    }

    /**
     * A resource is accepted only when its content type equals one of the strings collected by
     * getSyntaxStyleNames; a null content type is rejected.
     */
    public boolean canOpen(ActionDataSource dataSource) {
        String contentType = dataSource.getContentType();
        if (contentType != null) {
            return Utils.arrayContains(contentType, PlainTextEditor.getSyntaxStyleNames());
        }
        return false;
    }

    /**
     * Collects the value of every declared field of SyntaxConstants through reflection, appending
     * one value at a time; field.get(null) reads them as static fields. If reading a field throws,
     * the exception is logged and the names gathered before it are returned.
     */
    public static String[] getSyntaxStyleNames() {
        String[] styleNames = new String[0];
        try {
            Field[] fields = SyntaxConstants.class.getDeclaredFields();
            for (Field field : fields) {
                styleNames = (String[]) Utils.appendElement(
                    styleNames, field.get(null)
                );
            }
        } catch(Exception e) {
            CommonsCore.logException(e);
        }
        return styleNames;
    }

    /**
     * Registered listeners receive editorChanged after each threaded load and after each
     * successful local or network save-as.
     */
    public void addEditorListener(EditorListener listener) {
        listeners.addElement(listener);
    }

    public void removeEditorListener(EditorListener listener) {
        listeners.removeElement(listener);
    }
    
    public String getDisplayName() {
        return CommonsCore.getText(getClass(), "DISPLAY_NAME");
    }
 
    /**
     * Builds the layout: the toolbar in the north header, a card panel in the centre holding the
     * text area and the properties panel, and the status bar inside buttonBar in the south.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        headerPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        buttonSave_I18N = new javax.swing.JButton();
        buttonSaveAs_I18N = new javax.swing.JButton();
        buttonSaveAsURL_I18N = new javax.swing.JButton();
        buttonReload_I18N = new javax.swing.JButton();
        buttonProperties_I18N = new javax.swing.JToggleButton();
        cardPanel = new javax.swing.JPanel();
        scrollPane = new org.fife.ui.rtextarea.RTextScrollPane();
        textArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        propertiesScrollPane = new javax.swing.JScrollPane();
        propertiesPanel = new com.lf.commons.filesystem.PropertiesPanel();
        buttonBar = new javax.swing.JPanel();
        statusBar = new com.lf.commons.ui.StatusBar();

        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        headerPanel.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
        headerPanel.setName("panelHeader"); // NOI18N
        // Two columns: the toolbar sits in the first, preferred-size column and the fill column
        // after it stays empty.
        headerPanel.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{info.clearthought.layout.TableLayout.PREFERRED, info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.PREFERRED}}));
        ((info.clearthought.layout.TableLayout)headerPanel.getLayout()).setHGap(5);
        ((info.clearthought.layout.TableLayout)headerPanel.getLayout()).setVGap(5);

        toolBar.setFloatable(false);
        toolBar.setName("toolBar"); // NOI18N

        buttonSave_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png"))); // NOI18N
        buttonSave_I18N.setToolTipText("Save...");
        buttonSave_I18N.setActionCommand("save");
        buttonSave_I18N.setName("buttonSave_I18N"); // NOI18N
        toolBar.add(buttonSave_I18N);

        buttonSaveAs_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_into_16.png"))); // NOI18N
        buttonSaveAs_I18N.setToolTipText("Save as...");
        buttonSaveAs_I18N.setActionCommand("saveas");
        buttonSaveAs_I18N.setName("buttonSaveAs_I18N"); // NOI18N
        toolBar.add(buttonSaveAs_I18N);

        buttonSaveAsURL_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/client_network_into_16.png"))); // NOI18N
        buttonSaveAsURL_I18N.setToolTipText("Save as network file...");
        buttonSaveAsURL_I18N.setActionCommand("saveasurl");
        buttonSaveAsURL_I18N.setName("buttonSaveAsURL_I18N"); // NOI18N
        toolBar.add(buttonSaveAsURL_I18N);

        toolBar.addSeparator();

        buttonReload_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/refresh_16.png"))); // NOI18N
        buttonReload_I18N.setToolTipText("Reload this document");
        buttonReload_I18N.setActionCommand("reload");
        buttonReload_I18N.setName("buttonReload_I18N"); // NOI18N
        toolBar.add(buttonReload_I18N);

        buttonProperties_I18N.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/about_16.png"))); // NOI18N
        buttonProperties_I18N.setToolTipText("Show resource properties");
        buttonProperties_I18N.setActionCommand("props");
        buttonProperties_I18N.setName("buttonProperties_I18N"); // NOI18N
        toolBar.add(buttonProperties_I18N);

        headerPanel.add(toolBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        add(headerPanel, java.awt.BorderLayout.NORTH);

        cardPanel.setName("panelMain"); // NOI18N
        cardPanel.setLayout(new java.awt.CardLayout());

        scrollPane.setName("scrollPaneFile"); // NOI18N

        textArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        textArea.setCurrentLineHighlightColor(new java.awt.Color(255, 255, 215));
        textArea.setBorder(null);
        // No popup menu is installed on the text area.
        textArea.setPopupMenu(null);
        textArea.setName("syntaxTextArea"); // NOI18N
        scrollPane.setViewportView(textArea);

        // The card names "content" and "properties" must match the strings passed to
        // CardLayout.show in the constructor.
        cardPanel.add(scrollPane, "content");

        propertiesScrollPane.setName("scrollPaneProperties"); // NOI18N

        propertiesPanel.setBorder(new javax.swing.border.EmptyBorder(10, 10, 10, 10));
        propertiesPanel.setName("panelProperties"); // NOI18N
        propertiesScrollPane.setViewportView(propertiesPanel);

        cardPanel.add(propertiesScrollPane, "properties");

        add(cardPanel, java.awt.BorderLayout.CENTER);

        buttonBar.setBorder(new javax.swing.border.EmptyBorder(2, 5, 0, 5));
        buttonBar.setName("buttonBar"); // NOI18N
        buttonBar.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{info.clearthought.layout.TableLayout.FILL}, {info.clearthought.layout.TableLayout.FILL}}));

        statusBar.setTimeVisible(false);
        statusBar.setBordersVisible(false);
        statusBar.setVisibilityThreshold(100);
        statusBar.setBorder(null);
        statusBar.setName("statusBar"); // NOI18N
        buttonBar.add(statusBar, new info.clearthought.layout.TableLayoutConstraints(0, 0, 0, 0, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        // buttonBar is the component that setHandler removes when an external status bar takes
        // over.
        add(buttonBar, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents
    // </editor-fold>
 
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton buttonProperties_I18N;
    protected javax.swing.JPanel buttonBar;
    protected javax.swing.JButton buttonReload_I18N;
    private javax.swing.JButton buttonSaveAsURL_I18N;
    private javax.swing.JButton buttonSaveAs_I18N;
    private javax.swing.JButton buttonSave_I18N;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JPanel headerPanel;
    private com.lf.commons.filesystem.PropertiesPanel propertiesPanel;
    protected javax.swing.JScrollPane propertiesScrollPane;
    private org.fife.ui.rtextarea.RTextScrollPane scrollPane;
    /**
     * Internal bar used by getActiveStatusBar unless an override has been set.
     */
    protected com.lf.commons.ui.StatusBar statusBar;
    private org.fife.ui.rsyntaxtextarea.RSyntaxTextArea textArea;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables

}
