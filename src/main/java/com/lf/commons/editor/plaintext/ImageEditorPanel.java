/*
 * Shows an image taken from an ActionDataSource in a scrollable label, and lets the user save it
 * back, save it to a new local or network location, reload it, print it or view its properties.
 * Loading and saving run through BackgroundWorker instances in three steps. The before step
 * disables the panel and sets the memory bar to indeterminate. The run step does the work. The
 * after step re-enables the panel and sets the worker field back to null. That field also acts as
 * a busy flag: updateButtons returns at once while it is set, so buttons are recomputed after the
 * after step. Toolbar buttons and external ActionCommands lead to the same save modes, reload and
 * print. The save-as paths set formatName and currentFileFilter, which every later encoding of the
 * image uses.
 */
package com.lf.commons.editor.plaintext;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogConfigurator;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.FileSystemDialog;
import com.lf.commons.dialog.VFSDialog;
import com.lf.commons.dialog.options.FileTypeDef;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.editor.EditorTab;
import com.lf.commons.docking.editor.EditorWindow;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.PropertiesPanel;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Optional;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.vfs2.FileObject;

//region Extra Javadoc
/**
 * <p>
 * Implements a simple image editor
 */
//endregion
public class ImageEditorPanel extends JPanel implements Controllable, EditorPart, ConfigurableUnit
{

    // Fields

    protected ActionDataSource   dataSource    = null;
    /**
     * Set to true once the load worker has shown the decoded image. When openDocument is called
     * without reload it is simply true for any non-null source. Save, Save As, network Save As and
     * Reload all require it.
     */
    protected boolean            loaded        = false;
    /**
     * The decoded image used for encoding, printing and format properties. It is replaced on each
     * successful load.
     */
    protected BufferedImage      image         = null;
    /**
     * Encoder format name derived from the current filter's hint. It is null when no filter
     * accepts the path, and Save stays disabled while it is null.
     */
    protected String             formatName    = null;
    /**
     * External status bar given to setHandler. When set, activeStatusBar returns it instead of the
     * built-in statusBar.
     */
    protected StatusBar          handler       = null;
    protected String             unitName      = null;
    protected Workspace          unitRegistry  = null;
    /**
     * Cleared by close and by a successful save; canClose returns it.
     */
    protected boolean            modified      = false;
    /**
     * Written by setModified and returned by isReadOnly. When true, Save stays disabled.
     */
    protected boolean            readOnly      = false;

    /**
     * processAction and startControl match ActionCommand names against these exact strings, so
     * renaming one here means changing the switch cases and the find calls too.
     */
    protected String[]           supportedActionNames =
    {
        "Save",
        "Save As",
        "Save As Network File",
        "Refresh",
        "Print"
    };

    /**
     * Holds the commands passed to startControl until stopControl sets it back to null.
     */
    protected ActionCommand      controlActions[] = null;
    /**
     * Filled once in the constructor from GuiUtils.getImageFilters. It is offered in both save
     * dialogs and searched to find the format of the current path.
     */
    protected FileNameFilter     fileFilters[] = null;
    /**
     * Either the filter accepting the current path or the one chosen in the last save dialog. Its
     * hint selects formatName and, after a save, the MIME type.
     */
    protected FileNameFilter     currentFileFilter = null;
    /**
     * EditorListener instances told about loads and successful save-as calls. It stays null when
     * the panel is built at design time, because the constructor returns before creating it.
     */
    protected Vector             listeners;
    /**
     * The worker currently in progress, or null. Both worker builders assign it and their after
     * steps set it back to null.
     */
    protected BackgroundWorker   worker        = null;

    private JPanel          headerPanel;
    private JToolBar        toolBar;
    private JButton         buttonSave_I18N;
    private JButton         buttonSaveAs_I18N;
    private JButton         buttonSaveAsURL_I18N;
    protected JButton         buttonReload_I18N;
    private JButton         buttonPrint_I18N;
    private JToggleButton   buttonProperties_I18N;
    private JPanel          cardPanel;
    /**
     * Shown as the "properties" card, which the properties toggle selects.
     */
    protected JScrollPane   propertiesScroll;
    private PropertiesPanel propertiesPanel;
    private JScrollPane     imageScroll;
    private JPanel          imagePanel;
    private JLabel          labelImage_I18N;
    /**
     * Holds the built-in status bar at the bottom of the panel. setHandler removes it when an
     * external status bar takes over.
     */
    protected JPanel          buttonBar;
    protected StatusBar       statusBar;

    // Constructors

    //region Extra Javadoc
    /**
     * <p>
     * Creates and initializes a new {@code ImageEditorPanel} instance.
     */
    //endregion
    @Translations(entries = @TranslationEntry(key = "DISPLAY_NAME", value = "Image Editor"))
    public ImageEditorPanel()
    {
        // Initialize components
        initComponents();

        // Are we under design time ?
        if (Beans.isDesignTime())
        {
            // Yes, return now
            return;
        }

        // Register this object
        CommonsCore.registerObject(this, ImageEditorPanel.class);

        // Set listeners
        listeners = new Vector(0);
        // One listener serves all six buttons and tells them apart by event source. The save
        // buttons map to modes 1, 3 and 4 of startSaveWorker, the same numbers processAction uses
        // for the matching commands.
        GuiUtils.addActionListenerToAll(
            // Set listeners
            (ActionEvent event) ->
            {
                Object source = event.getSource();
                if (source == buttonSave_I18N)
                {
                    startSaveWorker(1);
                }
                else if (source == buttonSaveAs_I18N)
                {
                    startSaveWorker(3);
                }
                else if (source == buttonSaveAsURL_I18N)
                {
                    startSaveWorker(4);
                }
                else if (source == buttonPrint_I18N)
                {
                    // Print and reload are called directly from the event thread. reload moves
                    // itself to a new thread when it sees it is on the event dispatch thread.
                    print();
                    updateButtons();
                }
                else if (source == buttonReload_I18N)
                {
                    reload();
                    updateButtons();
                }
                else if (source == buttonProperties_I18N)
                {
                    // The toggle switches between the "properties" and "content" cards. These
                    // strings must match the names given to cardPanel.add in initComponents.
                    CardLayout layout =
                        (CardLayout)cardPanel.getLayout();
                    if (buttonProperties_I18N.isSelected())
                    {
                        layout.show(cardPanel, "properties");
                    }
                    else
                    {
                        layout.show(cardPanel, "content");
                    }
                    updateButtons();
                }
            },
            // to
            new AbstractButton[]
            {
                buttonSave_I18N,
                buttonSaveAs_I18N,
                buttonSaveAsURL_I18N,
                buttonReload_I18N,
                buttonPrint_I18N,
                buttonProperties_I18N
            });

        // Set increments of scroll bars
        imageScroll.getVerticalScrollBar().setUnitIncrement(10);
        imageScroll.getHorizontalScrollBar().setUnitIncrement(10);

        // Initialize file filters
        Vector filters = GuiUtils.getImageFilters();
        // The array is sized from the filter vector and then filled, so it holds exactly the
        // filters GuiUtils returned.
        fileFilters = new FileNameFilter[filters.size()];
        Utils.copyToArray(filters, fileFilters);

        // Show default panel
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, "content");

        // Update memory monitor
        MemoryMonitorPanel memoryMonitor =
            statusBar.getMemoryController();
        memoryMonitor.setCancelThreshold(100);
        // The garbage-collection button is removed from its parent container so this editor's
        // status bar does not show it. The time display is hidden as well.
        memoryMonitor.getGcButton().getParent()
            .remove(memoryMonitor.getGcButton());
        statusBar.setTimeVisible(false);
    }

    // Processing

    @Override
    protected void finalize()
        throws Throwable
    {
        // Empties the listener vector when the panel is finalized. The null check covers
        // design-time instances, where listeners is never assigned.
        super.finalize();
        if (listeners != null)
        {
            listeners.removeAllElements();
        }
    }

    /**
     * Stores the source first. With reload false nothing is read and null is returned; the save
     * paths use this branch to point the editor at the file just written while keeping the image
     * in memory. With reload true it builds a load worker but does not start it, so the caller
     * must call start, as reload does. In that case the source must not be null, because canReload
     * is called on it before the worker is built.
     */
    @Override
    public BackgroundWorker openDocument(
        ActionDataSource    dataSource,
        boolean             reload)
    {
        this.dataSource = dataSource;
        if (!reload)
        {
            // Example: after a local save-as, openDocument(new FileDataSource(...), false) makes
            // loaded true again without decoding the file.
            loaded = dataSource != null;
            return null;
        }

        // Cleared before loading so the buttons that need a loaded image stay off if decoding
        // fails.
        loaded = false;

        final MemoryMonitorPanel memoryMonitor =
            activeStatusBar().getMemoryController();
        // The Reload button follows the new source at once, before the worker is built.
        buttonReload_I18N.setEnabled(dataSource.canReload());

        worker = BackgroundWorker.createWorker(
            // Initialize
            1,

            // before
            () ->
            {
                // close clears modified. The recursive disable is followed by re-enabling the
                // panel itself and the whole status bar, so the status bar's cancel controls stay
                // usable while the other children are disabled.
                try
                {
                    // Reset modified state
                    close();
                    // Filter enabled state
                    GuiUtils.setEnabledRecursive(
                        ImageEditorPanel.this, false);
                    ImageEditorPanel.this.setEnabled(true);
                    GuiUtils.setEnabledRecursive(activeStatusBar(), true);
                    // Set wait cursor
                    ImageEditorPanel.this.setCursor(
                        Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // Setup status handler
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate(true);
                    // A source without a path is shown as an empty string in the loading message.
                    String path = dataSource.getPath();
                    if (path == null)
                    {
                        path = "";
                    }
                    // The message text uses HexEditorPanel's translation keys, with "(%target%)"
                    // replaced by the formatted path.
                    String loadingText =
                        CommonsCore.getDefaultTextWithArgs(
                            HexEditorPanel.class,
                            "MSG_LOADING",
                            new String []{ "(%target%)" },
                            new String []{ FileUtils.formatPath(path) });
                    activeStatusBar().showMessage(loadingText);
                }
                catch (Exception e1)
                {
                    CommonsCore.logException(e1);
                }
            },

            // run

            0,
            () ->
            {
                try
                {
                    // Set wait cursor
                    ImageEditorPanel.this.setCursor(
                        Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // An ImageDataSource gives its decoded image directly. Any other source is
                    // decoded from its input stream, and the icon is converted so that image
                    // always holds a BufferedImage after a successful read.
                    ImageIcon icon;
                    if (dataSource instanceof ImageDataSource)
                    {
                        // Use optimized access
                        image =
                            ((ImageDataSource)dataSource).getImage();
                        icon = new ImageIcon(image);
                    }
                    else
                    {
                        // Read image
                        icon = GuiUtils.readImageIcon(
                            dataSource.getInputStream());
                        image = GuiUtils.toBufferedImage(icon);
                    }
                    labelImage_I18N.setIcon(icon);
                    // loaded becomes true only after the icon is set. Any exception on the way
                    // leaves it false, and the finally block then shows the data error with a
                    // flashing icon.
                    loaded = true;
                }
                catch (Exception e1)
                {
                    CommonsCore.logException(e1);
                }
                finally
                {
                    if (!loaded)
                    {
                        // Show message
                        activeStatusBar().showMessage(
                            CommonsCore.getText(
                                HexEditorPanel.class,
                                "ERROR_DATA"),
                            MessageLabel.flashIcon);
                    }
                }
                // Populate properties
                FormatProperties formatProperties =
                    dataSource.getFormatProperties();
                // This step and those after it sit outside the try block, so they run whether or
                // not decoding succeeded. A failed read leaves image as it was before.
                ImageDataSource.populateFormatProperties(
                    image, formatProperties);
                propertiesPanel.setResource(
                    dataSource, ImageEditorPanel.this);
                // Derives the filter and format name from the new path, which decides whether Save
                // can be enabled.
                updateFormatInfo();
                // Update buttons
                updateButtons();
                // Notify listeners
                for (EditorListener listener :
                    (Vector<EditorListener>)listeners)
                {
                    // Listeners get KIND_DEFAULT after every load attempt, whether it succeeded or
                    // not.
                    listener.editorChanged(ImageEditorPanel.this, EditorListener.KIND_DEFAULT);
                }
            },

            // after
            () ->
            {
                // Filter enabled state
                GuiUtils.setEnabledRecursive(
                    ImageEditorPanel.this, true);
                // The after step re-enables everything, stops the indeterminate bar, ends the
                // cancel state and clears the loading message.
                memoryMonitor.getMemoryBar().setIndeterminate(false);
                memoryMonitor.endCancel();
                activeStatusBar().showMessage(
                    (String)null);
                // Set default cursor
                ImageEditorPanel.this.setCursor(
                    Cursor.getDefaultCursor());
                // worker must be null before updateButtons is called, because updateButtons
                // returns at once while a worker is set.
                worker = null;
                // Update buttons
                updateButtons();
            });

        // The worker is returned unstarted; the caller decides when to start it and whether to
        // join it.
        return worker;
    }

    //region Extra Javadoc
    /**
     * <p>
     * Updates format information
     */
    //endregion
    public void updateFormatInfo()
    {
        // Searches fileFilters for a filter accepting the path and maps its hint to an encoder
        // format name. Example: a path that no filter accepts, or a null path, leaves
        // currentFileFilter and formatName both null, so Save stays disabled. Exceptions are
        // logged and the fields keep whatever value they had reached.
        try
        {
            // Initialize
            String path = dataSource.getPath();
            currentFileFilter =
                (path != null) ?
                FileUtils.findAcceptingFilter(
                    fileFilters, path) : null;
            // Initialize
            formatName = null;
            if (currentFileFilter != null)
            {
                formatName =
                    GuiUtils.getFormatNameForFilter(currentFileFilter.getHint());
            }
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
        }
    }

    @Override
    public boolean isModified()
    {
        // Returns the loaded flag, not the modified field.
        return loaded;
    }

    @Override
    public ActionDataSource getFile()
    {
        return dataSource;
    }

    //region Extra Javadoc
    /**
     * <p>
     * Returns the image content.
     * </p>
     *
     * @return  The encoded image bytes, or {@code null} on error.
     */
    //endregion
    public byte[] getImageBytes()
    {
        // Encodes the current image in formatName's format each time it is called. On any
        // exception it logs and returns null. The remote save methods read bytes.length straight
        // away, so a null here ends that save attempt in their catch block with saved false.
        try
        {
            return GuiUtils.encodeImage(image, formatName);
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
            return null;
        }
    }

    @Override
    public InputStream openStream()
    {
        // Encodes again on every call, so each retry in saveWithRetry writes a freshly encoded
        // stream. It returns null after logging if encoding fails.
        try
        {
            byte[] bytes = GuiUtils.encodeImage(image, formatName);
            return new ByteArrayInputStream(bytes);
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
            return null;
        }
    }

    @Override
    public Component getComponent()
    {
        return this;
    }

    @Override
    public void setHandler(StatusBar handler)
    {
        // Takes the built-in buttonBar, with its status bar, out of the panel and sends all later
        // messages through the given bar. A null argument is rejected with NullPointerException.
        if (handler != null)
        {
            super.remove(buttonBar);
            this.handler = handler;
        }
        else
        {
            throw new NullPointerException();
        }
    }

    /**
     * Every status message, and the memory monitor used by the workers, comes from the bar this
     * method returns.
     */
    protected StatusBar activeStatusBar()
    {
        return
            (handler != null) ? handler :
                statusBar;
    }

    /**
     * This unit reads and stores no settings; configureUnit and storeUnit have empty bodies.
     */
    @Override
    public void configureUnit(
        String name,
        Configuration scope)
    {
    }

    @Override
    public void storeUnit(
        String name,
        Configuration scope)
    {
    }

    @Override
    public void unitRegistered(
        Workspace unitRegistry,
        String unitName)
    {
        // Registration keeps the workspace and unit name. Unregistration clears both whatever
        // arguments it receives.
        this.unitName = unitName;
        this.unitRegistry = unitRegistry;
    }

    @Override
    public void unitUnregistered(
        Workspace unitRegistry,
        String name)
    {
        this.unitName = null;
        this.unitRegistry = null;
    }

    @Override
    public boolean canClose()
    {
        // Returns the modified flag, which close and every successful save set to false.
        return modified;
    }

    @Override
    public void close()
    {
        // Clears only the modified flag and refreshes buttons; the source and the image are kept.
        // The load worker's before step calls it.
        modified = false;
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
        // The value is stored in readOnly, which isReadOnly returns and which keeps Save disabled
        // when true.
        readOnly = value;
        updateButtons();
    }

    @Override
    public String getTitle()
    {
        // Title and description fall back to an empty string, and the icon to null, when no source
        // is set.
        return
            (dataSource != null) ?
                dataSource.getName() :
                    "";
    }

    @Override
    public String getDescription()
    {
        return
            (dataSource != null) ?
                dataSource.getPath() :
                    "";
    }

    @Override
    public Icon getIcon()
    {
        return
            (dataSource != null) ?
                dataSource.getIcon() :
                    null;
    }

    /**
     * The arguments are ignored. getSelection always returns every image filter, and
     * getSelectedNode returns the current filter.
     */
    @Override
    public void setSelection(
        FileNameFilter[]    selection,
        FileNameFilter      selectedNode)
    {
    }

    @Override
    public FileNameFilter[] getSelection()
    {
        return fileFilters;
    }

    @Override
    public FileNameFilter getSelectedNode()
    {
        return currentFileFilter;
    }

    @Override
    public String[] getSupportedActions()
    {
        return supportedActionNames;
    }

    /**
     * After refreshing the toolbar, copies each toolbar button's enabled state to the
     * ActionCommand with the same name, skipping names not found. updateButtons may defer itself
     * to the event thread or return early while a worker runs, so the states copied are those the
     * buttons have at this moment.
     */
    @Override
    public void startControl(
        ActionCommand controlActions[])
    {
        this.controlActions = controlActions;
        if (this.controlActions == null)
        {
            return;
        }

        // Update actions
        updateButtons();
        ActionCommand action =
            ActionCommand.find(controlActions, "Save");
        if (action != null)
        {
            action.setEnabled(buttonSave_I18N.isEnabled());
        }
        action =
            ActionCommand.find(controlActions, "Save As");
        if (action != null)
        {
            action.setEnabled(buttonSaveAs_I18N.isEnabled());
        }
        action =
            ActionCommand.find(controlActions, "Save As Network File");
        if (action != null)
        {
            action.setEnabled(buttonSaveAsURL_I18N.isEnabled());
        }
        action =
            ActionCommand.find(controlActions, "Refresh");
        if (action != null)
        {
            action.setEnabled(buttonReload_I18N.isEnabled());
        }
        action =
            ActionCommand.find(controlActions, "Print");
        if (action != null)
        {
            action.setEnabled(buttonPrint_I18N.isEnabled());
        }
    }

    @Override
    public void processAction(ActionCommand action)
    {
        // Matches the names in supportedActionNames and ignores any other name. The save names map
        // to the same modes 1, 3 and 4 as the toolbar buttons.
        switch (action.getName())
        {
            case "Save": {
                startSaveWorker(1);
                break;
            }
            case "Save As": {
                startSaveWorker(3);
                break;
            }
            case "Save As Network File": {
                startSaveWorker(4);
                break;
            }
            case "Refresh": {
                reload();
                updateButtons();
                break;
            }
            case "Print": {
                print();
                updateButtons();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void stopControl()
    {
        // After this, no ActionCommands are held.
        this.controlActions = null;
    }

    // Modes: 1 save, 2 automatic save, 3 save as, 4 save as network file
    protected BackgroundWorker startSaveWorker(
        final int mode)
    {
        // Get memory monitor
        final MemoryMonitorPanel memoryMonitor =
            activeStatusBar().getMemoryController();
        // Unlike openDocument, this builds the worker and also starts it before returning it, so
        // reload can join it. Modes 1 and 2 write back to the current source through
        // EditorStore.saveWithRetryPrompt. Mode 3 runs a local save-as and mode 4 a network
        // save-as.
        worker = BackgroundWorker.createWorker(
            // Initialize
            1,

            // before
            () ->
            {
                try
                {
                    // Filter enabled state
                    GuiUtils.setEnabledRecursive(
                        ImageEditorPanel.this, false);
                    ImageEditorPanel.this.setEnabled(true);
                    GuiUtils.setEnabledRecursive(activeStatusBar(), true);
                    // Set wait cursor
                    ImageEditorPanel.this.setCursor(
                        Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));
                    // Setup status handler
                    memoryMonitor.resetCancel();
                    memoryMonitor.getMemoryBar().setIndeterminate(true);
                    String savingText;
                    // Modes 1 and 2 name the current path in the message. The save-as modes use a
                    // generic text because no target has been chosen yet.
                    if ((mode == 1) ||
                        (mode == 2))
                    {
                        savingText =
                            CommonsCore.getDefaultTextWithArgs(
                                HexEditorPanel.class,
                                "MSG_SAVING_TARGET",
                                new String []{ "(%target%)" },
                                new String []{ FileUtils.formatPath(dataSource.getPath()) });
                    }
                    else
                    {
                        savingText =
                            CommonsCore.getText(
                                HexEditorPanel.class,
                                "MSG_SAVING");
                    }
                    activeStatusBar().showMessage(savingText);
                }
                catch (Exception e1)
                {
                    CommonsCore.logException(e1);
                }
            },

            // run

            0,
            () ->
            {
                // saved starts false, so an exception or an unknown mode ends in the finally
                // branch that clears the status message.
                boolean saved = false;
                try
                {
                    // Set wait cursor
                    ImageEditorPanel.this.setCursor(
                        Cursor.getPredefinedCursor(
                            Cursor.WAIT_CURSOR));

                    // Store data
                    if ((mode == 1) ||
                        (mode == 2))
                    {
                        // The third argument is true for mode 1 and false for the automatic save,
                        // mode 2.
                        saved =
                            EditorStore.saveWithRetryPrompt(
                                ImageEditorPanel.this,
                                dataSource, mode == 1,
                                activeStatusBar());
                    }
                    else if (mode == 3)
                    {
                        // prompt is true, so a failed write after a file was chosen leads to the
                        // retry dialog. Listeners are told only when the save succeeded, because
                        // the source may now point at the new file.
                        saved = saveWithRetry(
                            dataSource, true,
                            activeStatusBar(), fileFilters,
                            false, currentFileFilter);
                        if (saved)
                        {
                            // Notify listeners
                            for (EditorListener listener :
                                (Vector<EditorListener>)listeners)
                            {
                                listener.editorChanged(ImageEditorPanel.this, EditorListener.KIND_DEFAULT);
                            }
                        }
                    }
                    else if (mode == 4)
                    {
                        // Find best docking manager
                        DockingManager manager =
                            DockingUtils.findDockingManager(
                                ImageEditorPanel.this);
                        // Mode 4 needs a docking manager and a VFSSessionWindow and uses the
                        // connection selected in that window. If either is missing, nothing is
                        // saved and saved stays false.
                        if (manager != null)
                        {
                            // Get docking window
                            VFSSessionWindow window = (VFSSessionWindow)
                                manager.findFirstBestWindow(
                                    VFSSessionWindow.class);
                            if (window != null)
                            {
                                // Get connections
                                Vector connections =
                                    VFSLibSettings.getManagerNetwork().
                                        getConnections();
                                VFSConnection connection =
                                    window.getSelectedComboConnection();
                                // Passing true as the last argument lets the remote dialog also
                                // allow local targets.
                                saved = saveWithRetryRemote(
                                    dataSource, true,
                                    activeStatusBar(), fileFilters,
                                    false, currentFileFilter,
                                    connections, connection,
                                    manager, true);
                                if (saved)
                                {
                                    // Notify listeners
                                    for (EditorListener listener :
                                        (Vector<EditorListener>)listeners)
                                    {
                                        listener.editorChanged(ImageEditorPanel.this, EditorListener.KIND_DEFAULT);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e1)
                {
                    CommonsCore.logException(e1);
                }
                finally
                {
                    // Handle result
                    if (!saved)
                    {
                        // Clear message
                        activeStatusBar().showMessage(
                            (String)null);
                    }
                    else
                    {
                        // Data were saved
                        modified = false;
                        // After a successful save, the properties panel and format info are
                        // refreshed from the source, which the save-as methods may have changed or
                        // replaced.
                        propertiesPanel.setResource(
                            dataSource, ImageEditorPanel.this);
                        updateFormatInfo();
                    }
                }
            },

            // after

            () ->
            {
                // Filter enabled state
                GuiUtils.setEnabledRecursive(
                    ImageEditorPanel.this, true);
                memoryMonitor.getMemoryBar().setIndeterminate(false);
                memoryMonitor.endCancel();
                // Set default cursor
                ImageEditorPanel.this.setCursor(
                    Cursor.getDefaultCursor());
                // The after step does not clear the status message, so the success message shown
                // by the save-as methods stays visible.
                worker = null;
                // Update buttons
                updateButtons();
            });
        // Started here; reload calls join on this returned worker when it saves before reloading.
        worker.start();
        return worker;
    }

    /**
     * reload blocks on join for both the save and the load worker, so a call on the event dispatch
     * thread starts a new named thread running reload and returns. On that thread, if no editor
     * tab is found for this panel, nothing is reloaded.
     */
    protected void reload()
    {
        // Are we in the Swing event dispatch thread ?
        if (SwingUtilities.isEventDispatchThread())
        {
            // Yes, continue on a different thread
            new Thread(this::reload,
                "[commons] Commons ImageEditor Reloader").start();
            return;
        }

        // Ask the user to store data
        Optional optional = EditorStore.findEditorTab(this);
        if (optional.isPresent())
        {
            // A null answer reloads without saving. Answer 0 saves first and answer 2 cancels. Any
            // other answer reloads without saving.
            Integer result =
                ((EditorTab)optional.get()).checkForChangesBeforeReload();
            if (result != null)
            {
                // Does the user want to save first ?
                if (result.intValue() == 0)
                {
                    // Save data first
                    BackgroundWorker loader = startSaveWorker(1);
                    // startSaveWorker has already started the worker. join waits for the save to
                    // finish so the reload reads the stored data.
                    if (loader != null)
                    {
                        try
                        {
                            loader.join();
                        }
                        catch (Exception e1)
                        {
                            CommonsCore.logException(e1);
                        }
                    }
                }
                else
                {
                    // Nope, cancel
                    if (result.intValue() == 2)
                    {
                        return;
                    }
                }
            }

            // Reload document
            try
            {
                // The load worker comes back unstarted, so it is started and joined here. reload
                // therefore returns only after the image is in place, and processAction's
                // following updateButtons call sees the final state.
                BackgroundWorker loader = openDocument(dataSource, true);
                if (loader != null)
                {
                    loader.start();
                    // Wait until loading has finished
                    try
                    {
                        loader.join();
                    }
                    catch (Exception e1)
                    {
                        CommonsCore.logException(e1);
                    }
                }
            }
            catch (Exception e1)
            {
                CommonsCore.logException(e1);
            }
        }
    }

    /**
     * Uses the printer stored under the DefaultPrinter event value only if PrintingManager reports
     * it available. Otherwise null is passed as the printer to printScreenShot.
     */
    protected void print()
    {
        // Check for default printer
        PrintService printer = (PrintService)CommonsCore.getEventValue(
            "DefaultPrinter", (Object)null);
        boolean available =
            (printer != null) &&
                PrintingManager.isPrinterAvailable(printer.getName(), true);

        // Print image
        DialogUtils.printScreenShot(
            image,
            "Screen Shot",
            available ? printer : null);
    }

    /**
     * Returns at once while a worker is set; each after step calls it again once worker is null.
     * When called off the event thread, for example from reload's thread, it re-posts itself with
     * invokeLater. Example: a loaded image from a file that cannot be written gives fileWritable
     * false, so Save is disabled while Save As stays enabled.
     */
    protected void updateButtons()
    {
        // Are we running a background worker ?
        if (worker != null)
        {
            // Yes, do nothing
            return;
        }

        // Are we outside the Swing event dispatch thread ?
        if (!SwingUtilities.isEventDispatchThread())
        {
            // Yes, move updater to the event dispatch thread
            SwingUtilities.invokeLater(this::updateButtons);
            return;
        }

        // Check file
        boolean fileWritable = false;
        // URL sources are checked through VFS: the target must exist, be a file and be writable.
        // Any exception leaves fileWritable false.
        if (dataSource instanceof URLDataSource)
        {
            try
            {
                FileObject url =
                    ((URLDataSource)dataSource).getURL();
                fileWritable =
                    VFSUtils.exists(url, false) &&
                    VFSUtils.isFile(url, false) &&
                    VFSUtils.canWrite(url, false);
            }
            catch (Exception e1)
            {
            }
        }
        else
        {
            try
            {
                // Any other source's path is treated as a local file path. A null path makes the
                // File constructor throw, which is caught and leaves fileWritable false.
                File file = new File(dataSource.getPath());
                fileWritable =
                    file.exists() &&
                    file.isFile() &&
                    file.canWrite();
            }
            catch (Exception e1)
            {
            }
        }

        // Update buttons
        buttonSave_I18N.setEnabled(
            loaded &&
            !readOnly &&
            fileWritable &&
            (formatName != null));
        buttonSaveAs_I18N.setEnabled(
            loaded);
        // Check for network file session
        boolean enableNetworkSaving = false;
        // Network Save As is offered only when the docking manager can find a VFSSessionWindow.
        DockingManager manager = DockingUtils.findDockingManager(this);
        if (manager != null)
        {
            enableNetworkSaving =
                (VFSSessionWindow)manager.findFirstBestWindow(
                    VFSSessionWindow.class) != null;
        }
        buttonSaveAsURL_I18N.setEnabled(
            loaded &&
            enableNetworkSaving);
        // Because of short-circuit evaluation, canReload is called only when loaded is true.
        buttonReload_I18N.setEnabled(
            loaded &&
            dataSource.canReload());
        // The properties toggle is always enabled, even when nothing is loaded.
        buttonProperties_I18N.setEnabled(true);
    }

    /**
     * The focus request is deferred to the event thread so the label receives it after pending
     * layout work.
     */
    @Override
    public void refresh()
    {
        // Request focus for the image
        SwingUtilities.invokeLater(labelImage_I18N::requestFocus);
    }

    /**
     * Starts an automatic save (mode 2) and returns the running worker.
     */
    @Override
    public BackgroundWorker getPanel()
    {
        return startSaveWorker(2);
    }

    @Override
    public boolean canOpen(ActionDataSource data)
    {
        // Accepts only content types listed in FileTypeDef.IMAGE_MIME_TYPES; a null content type
        // gives false.
        String contentType = data.getContentType();
        return
            (contentType != null) ?
                Utils.arrayContains(
                    contentType,
                    FileTypeDef.IMAGE_MIME_TYPES) :
                        false;
    }

    /**
     * saveToLocalFile adds the chosen file to targets before writing. So a false result with a
     * non-empty targets vector means a file was chosen but the write failed. Only that case, with
     * prompt true, enters the retry loop. The status bar is passed both as the message handler and
     * as the dialog's parent component.
     */
    public boolean saveWithRetry(
        ActionDataSource    data,
        boolean             prompt,
        StatusBar           handler,
        FileNameFilter      fileFilters[],
        boolean             isEditable,
        FileNameFilter      filter)
    {
        // Initialize
        Vector targets = new Vector(0);
        boolean saved = false;
        try
        {
            // Save to file
            saved = saveToLocalFile(
                data, handler, handler, fileFilters,
                isEditable, filter, targets);
            // After a successful save, a source that is not a FileDataSource is replaced with a
            // FileDataSource for the written file. openDocument is called with reload false, so
            // the image in memory is kept.
            if (saved && !targets.isEmpty())
            {
                if (!(data instanceof FileDataSource))
                {
                    // Switch data source
                    openDocument(
                        new FileDataSource(
                            data.getContentType(),
                            (File)targets.elementAt(0),
                            data.getAction()),
                        false);
                }
            }
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
        }

        // Check result
        if (!saved &&
            !targets.isEmpty() &&
            prompt)
        {
            try
            {
                // Retry until saved or cancelled
                File file = null;
                // Each pass rewrites the same file from a freshly encoded stream. If the write
                // fails, a warning offers Retry (the default, index 0) and Cancel. Results 1 and
                // -1 return false, and any other result loops again.
                do
                {
                    // Try again to save
                    file = (File)targets.elementAt(0);
                    if (FileUtils.writeStream(
                            file.toString(), openStream()))
                    {
                        if (!(data instanceof FileDataSource))
                        {
                            // Switch data source
                            openDocument(
                                new FileDataSource(
                                    data.getContentType(),
                                    (File)targets.elementAt(0),
                                    data.getAction()),
                                false);
                        }
                        // A successful retry means the image was written
                        saved = true;
                        break;
                    }
                    else
                    {
                        // Show dialog
                        ChoiceDialog dialog =
                            ChoiceDialog.createWarningDialog(handler);
                        dialog.setHelpID(
                            CommonsCore.getCacheValue(
                                "COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
                        dialog.setMessageText(
                            StringUtils2.replace(
                                CommonsCore.getText(
                                    EditorWindow.class, "CAN_EXIT_ERROR"),
                                "(%resource%)",
                                FileUtils.getDisplayPath(file.getAbsolutePath())));
                        // Escape is allowed to close the warning dialog.
                        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
                        CommonsCore.getInstance().applyMenuItemsToDialog(dialog);

                        dialog.addButton(ChoiceDialog.BUTTON_RETRY).
                            setName("BUTTON_RETRY");
                        dialog.addButton(ChoiceDialog.BUTTON_CANCEL).
                            setName("BUTTON_CANCEL");

                        dialog.setDefaultButton(0);

                        String eventName = "Commons_EditorWindowCanExit";
                        // The dialog is published under this event name before it is shown, and
                        // the event is notified after it closes.
                        CommonsCore.publishEvent(eventName, dialog);
                        int result = dialog.execute();
                        CommonsCore.notifyEvent(eventName);
                        if ((result == 1) ||
                            (result == -1))
                        {
                            // Save was cancelled
                            return false;
                        }
                    }
                }
                while (true);
            }
            catch (Exception e1)
            {
                CommonsCore.logException(e1);
            }
        }

        // targets is local to this call and is emptied before returning.
        targets.removeAllElements();
        return saved;
    }

    /**
     * Shows the save dialog. The ComponentCollector configurator records the dialog component in
     * chosen, which is later read for the selected filter. If no files come back or nothing was
     * collected, the save counts as cancelled. The suggested name comes from the editor's own
     * dataSource field, not from the data argument.
     */
    public boolean saveToLocalFile(
        ActionDataSource    data,
        StatusBar           handler,
        Component           parent,
        FileNameFilter      fileFilters[],
        boolean             isEditable,
        FileNameFilter      filter,
        Vector              targets)
    {
        boolean saved = false;
        try
        {
            // Get default workspace
            Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
            // Show save as dialog
            Vector chosen = new Vector(1);
            ComponentCollector configurator =
                new ComponentCollector(ImageEditorPanel.this, chosen);

            File files[] =
                FileSystemDialog.showDefaultDialog(
                    parent,
                    CommonsCore.getText(
                        DialogUtils.class, "DATA_TITLE"),
                    CommonsCore.getCacheValue(
                        "COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_DATA"),
                    fileFilters, isEditable, filter, 0,
                    false, null, workspace,
                    "Commons_DefaultEditorSaveAs",
                    FileSystemDialog.SHOW_SAVE,
                    dataSource.getName(), null, null, configurator);
            if ((files == null) ||
                chosen.isEmpty())
            {
                // Save was cancelled
                return false;
            }

            // Get file
            File file = files[0];

            // Check overwriting
            String helpId = CommonsCore.getCacheValue(
                "COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");
            // An existing file is overwritten only after the user confirms; refusing returns false
            // before targets is touched.
            if (file.exists() &&
                !ChoiceDialog.showFileOverwriteDialog(
                    parent, file, helpId))
            {
                // Save was cancelled
                return false;
            }

            // Get file format
            formatName = null;
            // If the collected component is neither a FileSystemDialog nor a JFileChooser,
            // currentFileFilter keeps its earlier value. If that value is null, the getHint call
            // below throws, and the exception is logged as a failed save.
            if (chosen.elementAt(0) instanceof FileSystemDialog)
            {
                currentFileFilter =
                    ((FileSystemDialog)chosen.elementAt(0)).getFileFilter();
            }
            else
            if (chosen.elementAt(0) instanceof JFileChooser)
            {
                currentFileFilter =
                    (FileNameFilter)((JFileChooser)
                        chosen.elementAt(0)).getFileFilter();
            }
            // The format follows the filter the user selected, not the file's extension.
            // openStream then encodes in that format. Example: choosing a filter whose hint maps
            // to a format name writes bytes in that format whatever name was typed.
            formatName =
                GuiUtils.getFormatNameForFilter(currentFileFilter.getHint());

            // Save data
            targets.addElement(file);
            saved =
                FileUtils.writeStream(
                    file.toString(), openStream());
            if (saved)
            {
                // A FileDataSource is pointed at the new file. Other source types are replaced by
                // the caller, saveWithRetry.
                if (data instanceof FileDataSource)
                {
                    ((FileDataSource)data).setFile(file);
                }
                // The name, path, size, date and MIME type are refreshed from the file as written
                // to disk.
                if (FileUtils.isExistingFile(file))
                {
                    // Update data model
                    data.setName(file.getName());
                    data.setPath(file.getAbsolutePath());
                    data.setSize(file.length());
                    data.setDate(new Date(file.lastModified()));
                    data.setContentType(
                        GuiUtils.getMimeTypeForFilter(currentFileFilter.getHint()));
                }
            }
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
        }

        // Restore status
        if ((handler != null) &&
            saved)
        {
            handler.showMessage(
                CommonsCore.getText(
                    EditorStore.class, "STORE_SUCCESS"),
                MessageLabel.informationIcon,
                5000);
        }
        return saved;
    }

    /**
     * Remote counterpart of saveWithRetry, using FileObject targets. On success a source that is
     * not a URLDataSource is replaced by a URLDataSource bound to the given connection, again
     * without reloading the image.
     */
    public boolean saveWithRetryRemote(
        ActionDataSource    data,
        boolean             prompt,
        StatusBar           handler,
        FileNameFilter      fileFilters[],
        boolean             isEditable,
        FileNameFilter      filter,
        Vector              connections,
        VFSConnection       connection,
        DockingManager      manager,
        boolean             allowLocal)
    {
        // Initialize
        Vector targets = new Vector(0);
        boolean saved = false;
        try
        {
            // Save to file
            saved = saveToRemoteFile(
                data, handler, handler, fileFilters,
                isEditable, filter, targets,
                connections, connection, manager, allowLocal);
            if (saved && !targets.isEmpty())
            {
                if (!(data instanceof URLDataSource))
                {
                    // Switch data source
                    openDocument(
                        new URLDataSource(
                            data.getContentType(),
                            (FileObject)targets.elementAt(0),
                            connection,
                            data.getAction()),
                        false);
                }
            }
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
        }

        // Check result
        if (!saved &&
            !targets.isEmpty() &&
            prompt)
        {
            try
            {
                // Retry until saved or cancelled
                FileObject file = null;
                do
                {
                    // Try again to save
                    file = (FileObject)targets.elementAt(0);
                    // Each retry encodes again through getImageBytes. A null result throws at
                    // bytes.length; the catch below logs it and the method returns false.
                    byte []bytes = getImageBytes();
                    if (VFSUtils.writeFile(
                            file, new ByteArrayInputStream(bytes), bytes.length))
                    {
                        if (!(data instanceof URLDataSource))
                        {
                            // Switch data source
                            openDocument(
                                new URLDataSource(
                                    data.getContentType(),
                                    (FileObject)targets.elementAt(0),
                                    connection,
                                    data.getAction()),
                                false);
                        }
                        // A successful retry means the image was written
                        saved = true;
                        break;
                    }
                    else
                    {
                        // Show dialog
                        ChoiceDialog dialog =
                            ChoiceDialog.createWarningDialog(handler);
                        dialog.setHelpID(
                            CommonsCore.getCacheValue(
                                "COMMONS_HELP_ID_CHOICE_DIALOG_EDITOR_CAN_EXIT"));
                        dialog.setMessageText(
                            StringUtils2.replace(
                                CommonsCore.getText(
                                    EditorWindow.class, "CAN_EXIT_ERROR"),
                                "(%resource%)",
                                VFSUtils.getDisplayURIWithoutCredentials(file, connection)));
                        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
                        CommonsCore.getInstance().applyMenuItemsToDialog(dialog);

                        dialog.addButton(ChoiceDialog.BUTTON_RETRY).
                            setName("BUTTON_RETRY");
                        dialog.addButton(ChoiceDialog.BUTTON_CANCEL).
                            setName("BUTTON_CANCEL");

                        dialog.setDefaultButton(0);

                        // Same published event and button layout as the local retry dialog. The
                        // message shows the file's URI without credentials.
                        String eventName = "Commons_EditorWindowCanExit";
                        CommonsCore.publishEvent(eventName, dialog);
                        int result = dialog.execute();
                        CommonsCore.notifyEvent(eventName);
                        if ((result == 1) ||
                            (result == -1))
                        {
                            // Save was cancelled
                            return false;
                        }
                    }
                }
                while (true);
            }
            catch (Exception e1)
            {
                CommonsCore.logException(e1);
            }
        }

        targets.removeAllElements();
        return saved;
    }

    /**
     * Remote counterpart of saveToLocalFile. It shows the network dialog with the given
     * connections, selected connection and docking manager. A lambda configurator collects the
     * dialog component used for filter lookup.
     */
    public boolean saveToRemoteFile(
        ActionDataSource    data,
        StatusBar           handler,
        Component           parent,
        FileNameFilter      fileFilters[],
        boolean             isEditable,
        FileNameFilter      filter,
        Vector              targets,
        Vector              connections,
        VFSConnection       connection,
        DockingManager      manager,
        boolean             allowLocal)
    {
        boolean saved = false;
        try
        {
            // Get default workspace
            Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
            // Show save as dialog
            final Vector chosen = new Vector(1);
            DialogConfigurator configurator = (Component component) ->
                chosen.addElement(component);

            FileObject files[] =
                VFSDialog.showDefaultDialog(
                    parent,
                    CommonsCore.getText(
                        DialogUtils.class, "DATA_TITLE_URL"),
                    CommonsCore.getCacheValue(
                        "COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_DATA"),
                    fileFilters, isEditable, filter, 0,
                    false, null, workspace,
                    "Commons_DefaultEditorSaveAs",
                    FileSystemDialog.SHOW_SAVE,
                    dataSource.getName(), null, configurator,
                    connections, connection,
                    manager, allowLocal);
            if ((files == null) ||
                chosen.isEmpty())
            {
                // Save was cancelled
                return false;
            }

            // Get file
            FileObject file = files[0];

            // Check overwriting
            String helpId = CommonsCore.getCacheValue(
                "COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE");
            // An existing remote file needs confirmation before it is overwritten; refusing
            // returns false before anything is recorded.
            if (VFSUtils.exists(file, false) &&
                !ChoiceDialog.showFileOverwriteDialog(
                    parent, file, connection, helpId))
            {
                // Save was cancelled
                return false;
            }

            // Get file format
            formatName = null;
            // The filter lookup works as in the local save. A collected component of another type
            // keeps the earlier currentFileFilter.
            if (chosen.elementAt(0) instanceof FileSystemDialog)
            {
                currentFileFilter =
                    ((FileSystemDialog)chosen.elementAt(0)).getFileFilter();
            }
            else
            if (chosen.elementAt(0) instanceof JFileChooser)
            {
                currentFileFilter =
                    (FileNameFilter)((JFileChooser)
                        chosen.elementAt(0)).getFileFilter();
            }
            formatName =
                GuiUtils.getFormatNameForFilter(currentFileFilter.getHint());

            // Save data
            targets.addElement(file);
            // The write length is the size of the freshly encoded byte array.
            byte []bytes = getImageBytes();
            saved = VFSUtils.writeFile(
                file, new ByteArrayInputStream(bytes), bytes.length);
            if (saved)
            {
                // A URLDataSource is pointed at the new file object. Other source types are
                // replaced by saveWithRetryRemote.
                if (data instanceof URLDataSource)
                {
                    ((URLDataSource)data).setURL(file);
                }
                if (VFSUtils.isExistingFile(file))
                {
                    // Update data model
                    data.setName(VFSUtils.getDisplayBaseName(file, connection));
                    // The name comes from the display base name computed with the connection,
                    // while the path is set to the file object's plain base name.
                    data.setPath(file.getName().getBaseName());
                    data.setSize(VFSUtils.getLength(file, 0L));
                    data.setDate(new Date(VFSUtils.lastModified(file, 0L)));
                    data.setContentType(
                        GuiUtils.getMimeTypeForFilter(currentFileFilter.getHint()));
                }
            }
        }
        catch (Exception e1)
        {
            CommonsCore.logException(e1);
        }

        // Restore status
        if ((handler != null) &&
            saved)
        {
            // As in the local save, success is reported only when a handler was given.
            handler.showMessage(
                CommonsCore.getText(
                    EditorStore.class, "STORE_SUCCESS"),
                MessageLabel.informationIcon,
                5000);
        }
        return saved;
    }

    @Override
    public void addEditorListener(EditorListener listener)
    {
        // Listeners are kept in a Vector, so the same listener can be added twice and is then
        // notified twice. removeElement removes one occurrence per call.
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
        // The display name is looked up under the DISPLAY_NAME key, declared with its default text
        // in the constructor's Translations annotation.
        return CommonsCore.getText(getClass(), "DISPLAY_NAME");
    }

    /**
     * Builds the panel: header toolbar to the north, a card panel in the center holding the
     * "properties" and "content" cards, and buttonBar with the built-in status bar to the south.
     * The constructor calls it first because all later setup uses these components.
     */
    private void initComponents()
    {
        headerPanel = new JPanel();
        toolBar = new JToolBar();
        buttonSave_I18N = new JButton();
        buttonSaveAs_I18N = new JButton();
        buttonSaveAsURL_I18N = new JButton();
        buttonReload_I18N = new JButton();
        buttonPrint_I18N = new JButton();
        buttonProperties_I18N = new JToggleButton();
        cardPanel = new JPanel();
        propertiesScroll = new JScrollPane();
        propertiesPanel = new PropertiesPanel();
        imageScroll = new JScrollPane();
        imagePanel = new JPanel();
        labelImage_I18N = new JLabel();
        buttonBar = new JPanel();
        statusBar = new StatusBar();

        //======== this ========
        setName("this");
        setLayout(new BorderLayout());

        //======== headerPanel ========
        {
            headerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            headerPanel.setName("panelHeader");
            // The toolbar sits in the first, preferred-width column; the second column fills the
            // remaining width.
            headerPanel.setLayout(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, TableLayout.FILL},
                {TableLayout.PREFERRED}}));
            ((TableLayout)headerPanel.getLayout()).setHGap(5);
            ((TableLayout)headerPanel.getLayout()).setVGap(5);

            //======== toolBar ========
            {
                toolBar.setFloatable(false);
                toolBar.setName("toolBar");

                //---- buttonSave_I18N ----
                buttonSave_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/disk_blue_16.png")));
                buttonSave_I18N.setToolTipText("Save...");
                buttonSave_I18N.setName("buttonSave_I18N");
                toolBar.add(buttonSave_I18N);

                //---- buttonSaveAs_I18N ----
                buttonSaveAs_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/folder_into_16.png")));
                buttonSaveAs_I18N.setToolTipText("Save as...");
                buttonSaveAs_I18N.setName("buttonSaveAs_I18N");
                toolBar.add(buttonSaveAs_I18N);

                //---- buttonSaveAsURL_I18N ----
                buttonSaveAsURL_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/client_network_into_16.png")));
                buttonSaveAsURL_I18N.setToolTipText("Save as network file...");
                buttonSaveAsURL_I18N.setName("buttonSaveAsURL_I18N");
                toolBar.add(buttonSaveAsURL_I18N);
                toolBar.addSeparator();

                //---- buttonReload_I18N ----
                buttonReload_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/refresh_16.png")));
                buttonReload_I18N.setToolTipText("Reload this document");
                // This action command is set, but the shared listener tells buttons apart by
                // source, not by command.
                buttonReload_I18N.setActionCommand("reload");
                buttonReload_I18N.setName("buttonReload_I18N");
                toolBar.add(buttonReload_I18N);

                //---- buttonPrint_I18N ----
                buttonPrint_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/printer_16.png")));
                buttonPrint_I18N.setToolTipText("Print...");
                buttonPrint_I18N.setName("buttonPrint_I18N");
                toolBar.add(buttonPrint_I18N);

                //---- buttonProperties_I18N ----
                buttonProperties_I18N.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lf/commons/resource/about_16.png")));
                buttonProperties_I18N.setToolTipText("Show image properties");
                buttonProperties_I18N.setName("buttonProperties_I18N");
                toolBar.add(buttonProperties_I18N);
            }
            headerPanel.add(toolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        add(headerPanel, BorderLayout.NORTH);

        //======== cardPanel ========
        {
            cardPanel.setName("panelMain");
            cardPanel.setLayout(new CardLayout());

            //======== propertiesScroll ========
            {
                propertiesScroll.setName("scrollPaneProperties");

                //======== propertiesPanel ========
                {
                    propertiesPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
                    propertiesPanel.setName("panelProperties");
                }
                propertiesScroll.setViewportView(propertiesPanel);
            }
            // Card name used by the properties toggle; it must match the string in the listener.
            cardPanel.add(propertiesScroll, "properties");

            //======== imageScroll ========
            {
                imageScroll.setName("scrollPaneImage");

                //======== imagePanel ========
                {
                    imagePanel.setName("panelImage");
                    imagePanel.setLayout(new BorderLayout());

                    //---- labelImage_I18N ----
                    labelImage_I18N.setVerticalAlignment(SwingConstants.TOP);
                    labelImage_I18N.setName("labelImage_I18N");
                    imagePanel.add(labelImage_I18N, BorderLayout.CENTER);
                }
                imageScroll.setViewportView(imagePanel);
            }
            // Card name the constructor shows first and the toggle returns to when deselected.
            cardPanel.add(imageScroll, "content");
        }
        add(cardPanel, BorderLayout.CENTER);

        //======== buttonBar ========
        {
            buttonBar.setBorder(new EmptyBorder(2, 5, 0, 5));
            buttonBar.setName("buttonBar");
            buttonBar.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {TableLayout.FILL}}));

            //======== statusBar ========
            {
                statusBar.setTimeVisible(false);
                statusBar.setBordersVisible(false);
                statusBar.setVisibilityThreshold(100);
                statusBar.setBorder(null);
                statusBar.setName("statusBar");
            }
            buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        // setHandler later removes this bottom bar when an external status bar is supplied.
        add(buttonBar, BorderLayout.SOUTH);
    }

}
