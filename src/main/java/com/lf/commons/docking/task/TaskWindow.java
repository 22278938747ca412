package com.lf.commons.docking.task;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.DockingWindow;
import com.lf.commons.docking.WindowParamDef;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.TaskManager;
import com.lf.commons.tasks.TaskStateListener;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.Controllable;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.renderer.HyperlinkRenderer;
import com.lf.commons.renderer.LocationEntry;
import com.lf.commons.util.DateUtils;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

/**
 * Shows the tasks that have been registered in the task manager and manages
 * them in a table.
 */
public class TaskWindow extends JPanel implements DockingWindow, Controllable,
        ConfigurableUnit, TaskStateListener, ActionListener,
        ListSelectionListener, PopupMenuListener {

    /** Defines the parameters of the docking window */
    protected WindowParamDef windowParams;
    /** Logical names of table columns */
    protected String[] tasksColumns = null;
    /** Types of table columns */
    protected Class<?>[] tasksClasses = new Class[] {
            BackgroundTask.class,
            String.class,
            String.class,
            Integer.class,
            String.class,
            String.class,
            LocationEntry.class};
    /** Table content, one row per task */
    protected Object[][] tasksData = null;
    /** Keeps track of ETA values to avoid its recalculation if not needed */
    protected String[] tasksETA = null;
    /** Creation time of ETA value (is the fixpoint for next update cycle) */
    protected Date[] tasksETAUpdate = null;
    /** Updates local task table and statusbar buttons */
    protected Runnable updater = null;
    /** Pops up menu on table */
    protected JPopupMenu popupMenu;
    /** Stores ID of help resource */
    protected String helpID = null;

    /**
     * Creates new task window, the task window shows all tasks currently
     * running in the background. It allows to stop these tasks
     */
    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Tasks"),
            @TranslationEntry(key = "TOOLTIP", value = "Displays the current background tasks"),
            @TranslationEntry(key = "COLUMN_TASK", value = "Task"),
            @TranslationEntry(key = "COLUMN_PRIO", value = "Prio"),
            @TranslationEntry(key = "COLUMN_DURATION", value = "Duration"),
            @TranslationEntry(key = "COLUMN_STATUS", value = "Status"),
            @TranslationEntry(key = "COLUMN_ETA", value = "ETA"),
            @TranslationEntry(key = "COLUMN_MESSAGE", value = "Message"),
            @TranslationEntry(key = "COLUMN_DETAILS", value = ""),
            @TranslationEntry(key = "ITEM_STOP_TASKS", value = "Stop Task"),
            @TranslationEntry(key = "ITEM_RESTART_TASKS", value = "Execute Again"),
            @TranslationEntry(key = "ITEM_DELETE_TASKS", value = "Delete Task"),
            @TranslationEntry(key = "ITEM_DELETE_FINISHED_TASKS", value = "Clear List"),
            @TranslationEntry(key = "MESSAGE_EMPTY_LIST", value = "No tasks available"),
            @TranslationEntry(key = "ITEM_RESET_AUTO_MODE", value = "Reset Auto Mode"),
            @TranslationEntry(key = "LINK_TEXT", value = "All messages"),
            @TranslationEntry(key = "LINK_TOOLTIP", value = "Show all messages generated by the task"),
            @TranslationEntry(key = "DETAILS_TITLE", value = "Task Messages"),
            @TranslationEntry(key = "DETAILS_CLOSE", value = "Close")
    })
    public TaskWindow() {
        initComponents();
        // In a GUI builder only the components are created; no registration, model or listeners
        // are set up.
        if (Beans.isDesignTime()) {
            return;
        }
        CommonsCore.registerObject(this, TaskWindow.class);

        // Initialise fixed window parameters
        windowParams = new WindowParamDef();
        windowParams.title = CommonsCore.getText(TaskWindow.class, "TITLE");
        windowParams.tooltip = CommonsCore.getText(TaskWindow.class, "TOOLTIP");
        windowParams.icon = TaskWindow.class.getResource(
                "/com/lf/commons/resource/media_play_green_16.png");
        windowParams.width = 190;
        windowParams.height = 190;
        windowParams.mode = DockingManager.MODE_DOCKING_UNPINNED;
        windowParams.automatic = true;
        windowParams.growing = false;
        windowParams.buttonVisible = true;
        windowParams.buttonPressed = false;
        windowParams.windowMode = false;
        windowParams.windowVisible = false;
        windowParams.windowLocationX = -1;
        windowParams.windowLocationY = -1;
        windowParams.windowWidth = -1;
        windowParams.windowHeight = -1;
        windowParams.windowState = -1;
        windowParams.dockingManager = null;
        windowParams.supportedActions = new String[] {
                "Delete",
                "Hide Window",
                "Help"};
        windowParams.actions = null;
        windowParams.windowID = TaskWindow.class.getSimpleName();

        // Create column structure
        tasksColumns = new String[] {
                CommonsCore.getText(TaskWindow.class, "COLUMN_TASK"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_PRIO"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_DURATION"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_STATUS"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_ETA"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_MESSAGE"),
                CommonsCore.getText(TaskWindow.class, "COLUMN_DETAILS")};

        // Create initial data content
        tasksData = new Object[0][tasksColumns.length];
        tasksETA = new String[0];
        tasksETAUpdate = new Date[0];

        // Create table model
        final TaskTableModel model = new TaskTableModel(this);

        // Set renderers, adjust column widths and define table policies
        try {
            // The model must be set on the event thread; invokeAndWait is used off that thread so
            // that the column setup below sees the new columns. Exceptions from this are ignored.
            Runnable r = () -> {
                tableTasks.setModel(model);
            };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (Exception e) {
        }
        // The base column widths are scaled by 1.28. Example: 170 becomes (int) 217.6 = 217.
        final double scale = 1.28;
        tableTasks.getColumnModel().getColumn(0).setPreferredWidth(
                (int) (170 * scale));
        tableTasks.getColumnModel().getColumn(1).setPreferredWidth(
                (int) (35  * scale));
        tableTasks.getColumnModel().getColumn(2).setPreferredWidth(
                (int) (70 * scale));
        tableTasks.getColumnModel().getColumn(3).setPreferredWidth(
                (int) (100 * scale));
        tableTasks.getColumnModel().getColumn(4).setPreferredWidth(
                (int) (70 * scale));
        tableTasks.getColumnModel().getColumn(5).setPreferredWidth(
                (int) (250 * scale));
        tableTasks.getColumnModel().getColumn(6).setPreferredWidth(
                (int) (120 * scale));
        final TaskTableCellRenderer renderer =
                new TaskTableCellRenderer(this);
        // Renderers are registered by column class rather than by column, so column 3 (Integer)
        // gets the progress renderer and every other class gets the shared cell renderer.
        for (int i = 0; i < tableTasks.getColumnCount(); i++) {
            if (i != 3) {
                tableTasks.setDefaultRenderer(
                        tableTasks.getColumnClass(i), renderer);
            } else {
                tableTasks.setDefaultRenderer(tableTasks.getColumnClass(i),
                        new TaskTableProgressRenderer(this));
            }
        }
        final HyperlinkRenderer linkRenderer = new HyperlinkRenderer();
        // This runs after the loop so that it replaces the generic renderer that was set for
        // LocationEntry.
        tableTasks.setDefaultRenderer(LocationEntry.class, linkRenderer);
        tableTasks.setShowGrid(false);
        tableTasks.setIntercellSpacing(new Dimension(0, 0));
        tableTasks.getSelectionModel().addListSelectionListener(this);
        tableTasks.getTableHeader().setReorderingAllowed(false);

        // Popup menu and mouse handling
        popupMenu = new JPopupMenu();
        popupMenu.addPopupMenuListener(this);
        tableTasks.addMouseListener(new RowSelectionMouseListener(this));

        // Create updater for subcomponents
        updater = () -> {
            // A failure in checking finished tasks is ignored so the table still repaints,
            // including when no docking manager is set yet.
            try {
                windowParams.dockingManager.getBackgroundTaskManager()
                        .checkFinishedTasks();
            } catch (Exception e) {
            }
            tableTasks.invalidate();
            tableTasks.repaint();
            updateButtons();
        };

        // Add action listeners
        buttonStop_I18N.addActionListener(this);
        buttonRestart_I18N.addActionListener(this);
        buttonDelete_I18N.addActionListener(this);
        buttonDeleteFinished_I18N.addActionListener(this);
        buttonReset_I18N.addActionListener(this);
        toggleButtonSortAsc_I18N.addActionListener(this);

        // A second mouse listener is added for the popup, alongside the selection listener added
        // earlier.
        tableTasks.addMouseListener(new PopupMenuMouseListener(this));

        // Help
        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_WINDOW");
    }

    /**
     * Called when this object is finalized
     *
     * @throws Throwable description of the exception generated by the call
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns the window ID
     *
     * @return the ID
     */
    @Override
    public String getID() {
        return windowParams.windowID;
    }

    /**
     * Sets a custom window ID
     *
     * @param id the new ID
     */
    public void setID(String id) {
        windowParams.windowID = id;
    }

    /**
     * Returns the title of the tab
     *
     * @return the title
     */
    @Override
    public String getTitle() {
        return windowParams.title;
    }

    /**
     * Returns the tooltip used for the tab
     *
     * @return the tool tip text
     */
    @Override
    public String getToolTip() {
        return windowParams.tooltip;
    }

    /**
     * Returns the docking window icon
     *
     * @return the icon shown for the button
     */
    @Override
    public ImageIcon getIcon() {
        return (ImageIcon) IconCache.getInstance()
                .request(windowParams.icon.toString());
    }

    /**
     * Returns the visual component
     *
     * @return the panel that contains the visual component
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * Returns the preferred width of the window
     *
     * @return the width
     */
    @Override
    public int getPreferredWidth() {
        return windowParams.width;
    }

    /**
     * Sets the window width
     *
     * @param width the new width
     */
    @Override
    public void setPreferredWidth(int width) {
        windowParams.width = width;
    }

    /**
     * Returns the preferred height of the window
     *
     * @return the height
     */
    @Override
    public int getPreferredHeight() {
        return windowParams.height;
    }

    /**
     * Sets the window height
     *
     * @param height the new height
     */
    @Override
    public void setPreferredHeight(int height) {
        windowParams.height = height;
    }

    /**
     * Returns the preferred placement of the window
     *
     * @return the placement mode
     */
    @Override
    public int getMode() {
        return windowParams.mode;
    }

    /**
     * Sets the mode of the window
     *
     * @param mode the placement mode
     */
    @Override
    public void setMode(int mode) {
        windowParams.mode = mode;
    }

    /**
     * Tells whether the visibility of the window should be controlled
     * automatically by the docking manager
     *
     * @return the status
     */
    @Override
    public boolean isAutomatic() {
        return windowParams.automatic;
    }

    /**
     * Enables or disables automatic visibility control by docking manager
     *
     * @param status the new status
     */
    @Override
    public void setAutomatic(boolean status) {
        windowParams.automatic = status;
    }

    /**
     * Determines if the preferred window size will change dynamically with
     * the content
     *
     * @return the status
     */
    @Override
    public boolean isGrowing() {
        return windowParams.growing;
    }

    /**
     * Enables or disables automatic size change of the window according to
     * its content and layout
     *
     * @param status the new status
     */
    @Override
    public void setGrowing(boolean status) {
        windowParams.growing = status;
    }

    /**
     * Determines if the window button in the docking rack is visible or not
     *
     * @return the status
     */
    @Override
    public boolean isButtonVisible() {
        return windowParams.buttonVisible;
    }

    /**
     * Allows to control the visibility of the button that is used
     * to display the window
     *
     * @param status the new status
     */
    @Override
    public void setButtonVisible(boolean status) {
        windowParams.buttonVisible = status;
    }

    /**
     * Returns if the button has been pressed or not
     *
     * @return the status
     */
    @Override
    public boolean isButtonPressed() {
        return windowParams.buttonPressed;
    }

    /**
     * Toggles the state of the button that is used to show the window
     *
     * @param status the new state
     */
    @Override
    public void setButtonPressed(boolean status) {
        windowParams.buttonPressed = status;
    }

    /**
     * Tells whether the window is currently opened as window frame
     *
     * @return the status
     */
    @Override
    public boolean isWindowMode() {
        return windowParams.windowMode;
    }

    /**
     * Updates the current state of the window if it is shown in a window frame
     * instead of a tab panel
     *
     * @param status true if window is a window frame
     */
    @Override
    public void setWindowMode(boolean status) {
        windowParams.windowMode = status;
    }

    /**
     * Returns the x location of the window not depending on its current mode
     *
     * @return the x location in pixels or -1
     */
    @Override
    public int getWindowLocationX() {
        return windowParams.windowLocationX;
    }

    /**
     * Sets the x location
     *
     * @param location the new value in pixels
     */
    @Override
    public void setWindowLocationX(int location) {
        windowParams.windowLocationX = location;
    }

    /**
     * Returns the y location of the window not depending on its current mode
     *
     * @return the y location in pixels or -1
     */
    @Override
    public int getWindowLocationY() {
        return windowParams.windowLocationY;
    }

    /**
     * Sets the y location
     *
     * @param location the new value in pixels
     */
    @Override
    public void setWindowLocationY(int location) {
        windowParams.windowLocationY = location;
    }

    /**
     * Returns the width of the window not depending on its current mode
     *
     * @return the width in pixels or -1
     */
    @Override
    public int getWindowWidth() {
        return windowParams.windowWidth;
    }

    /**
     * Sets the width of the window
     *
     * @param width the new value in pixels
     */
    @Override
    public void setWindowWidth(int width) {
        windowParams.windowWidth = width;
    }

    /**
     * Returns the height of the window not depending on its current mode
     *
     * @return the height in pixels or -1
     */
    @Override
    public int getWindowHeight() {
        return windowParams.windowHeight;
    }

    /**
     * Sets the height of the window
     *
     * @param height the new value in pixels
     */
    @Override
    public void setWindowHeight(int height) {
        windowParams.windowHeight = height;
    }

    /**
     * Returns the current state if the window is a window frame
     *
     * @return the state
     */
    @Override
    public int getWindowState() {
        return windowParams.windowState;
    }

    /**
     * Updates the state
     *
     * @param state the new state
     */
    @Override
    public void setWindowState(int state) {
        windowParams.windowState = state;
    }

    /**
     * Tells whether the window is currently shown
     *
     * @return the status
     */
    @Override
    public boolean isWindowVisible() {
        return windowParams.windowVisible;
    }

    /**
     * Sets the visual state of the window
     *
     * @param status the new status
     */
    @Override
    public void setWindowVisible(boolean status) {
        windowParams.windowVisible = status;
    }

    /**
     * Called when a new window has been added
     *
     * @param dm the docking manager
     * @param location of the window
     */
    @Override
    public void windowAdded(DockingManager dm, int location) {
        windowParams.dockingManager = dm;
        // Registration order matters: windowRemoved detaches the same listener and updater and
        // then clears the manager.
        windowParams.dockingManager.getBackgroundTaskManager().addListener(this);
        windowParams.dockingManager.getStatusBar().addTask(updater);
    }

    /**
     * Called when this window has been removed from the rack
     *
     * @param dm the docking manager
     * @param location of the window
     */
    @Override
    public void windowRemoved(DockingManager dm, int location) {
        windowParams.dockingManager.getBackgroundTaskManager().removeListener(this);
        windowParams.dockingManager.getStatusBar().removeTask(updater);
        windowParams.dockingManager = null;
    }

    /**
     * Called when the window is closed, either permanently or temporarily.
     *
     * @param location of the window
     */
    @Override
    public void windowClosed(int location) {
    }

    /**
     * Called when the user opens the window.
     *
     * @param location of the window
     */
    @Override
    public void windowBecomesShown(int location) {
        refresh();
    }

    /**
     * Called when the user closes the window.
     *
     * @param location of the window
     */
    @Override
    public void windowBecomesHidden(int location) {
    }

    /**
     * Called when the window is shown
     *
     * @param location of the window
     */
    @Override
    public void windowIsShowing(int location) {
        // The empty-list hint is shown for 2000 ms only while the manager has no task ids.
        if (windowParams.dockingManager != null) {
            windowParams.dockingManager.getStatusBar().showMessage("");
            if (windowParams.dockingManager.getBackgroundTaskManager().getTaskIds().length == 0) {
                final String message = CommonsCore.getText(TaskWindow.class, "MESSAGE_EMPTY_LIST");
                final ImageIcon icon = (ImageIcon) IconCache.getInstance().request(TaskDialog.ICON_INFO.toString());
                windowParams.dockingManager.getStatusBar().showMessage(message, icon, 2000);
            }
        }
        tableTasks.requestFocus(true);
        // Focus ends on the sort toggle; the earlier table request is overridden by this one.
        toggleButtonSortAsc_I18N.requestFocus(true);
    }

    /**
     * Called when the window gets hidden
     *
     * @param location of the window
     */
    @Override
    public void windowIsHiding(int location) {
    }

    /**
     * Called when the window becomes the active window
     *
     * @param location of the window
     */
    @Override
    public void windowIsActive(int location) {
    }

    /**
     * Called when the window becomes inactive
     *
     * @param location of the window
     */
    @Override
    public void windowIsInactive(int location) {
    }

    /**
     * Returns the owner of the docking window
     *
     * @return the docking manager
     */
    @Override
    public DockingManager getDockingManager() {
        return windowParams.dockingManager;
    }

    /**
     * Refreshes the local list of objects and updates the table. Synchronized
     * to update the table in a thread safe way.
     */
    @Override
    public synchronized void refresh() {
        // The link listener is created before the null check, so an instance is built even when
        // the method returns early.
        final DetailsLinkCallback linkListener = new DetailsLinkCallback(this);
        if (windowParams.dockingManager == null) {
            return;
        }
        final TaskManager backgroundTaskManager =
                windowParams.dockingManager.getBackgroundTaskManager();
        final String[] tasks = backgroundTaskManager.getTaskIds();
        // The data and both ETA caches are replaced together so that they always have the same row
        // count; getETA indexes the caches by table row.
        tasksData = new Object[tasks.length][tasksColumns.length];
        tasksETA = new String[tasks.length];
        tasksETAUpdate = new Date[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            final BackgroundTask task =
                    backgroundTaskManager.getTask(tasks[i]);
            // A task id that no longer resolves leaves its row full of nulls, because the arrays
            // were already sized to the full id count.
            if (task != null) {
                int offset;
                // Ascending order fills the rows from the bottom, so the first task id lands in
                // the last row. Example: with 3 tasks, i=0 goes to row 2 and i=2 goes to row 0.
                if (toggleButtonSortAsc_I18N.isSelected()) {
                    offset = tasks.length - i - 1;
                } else {
                    offset = i;
                }
                Vector<String[]> output = task.getOutput();
                String text;
                String tooltip;
                if (output != null) {
                    text = CommonsCore.getText(getClass(), "LINK_TEXT");
                    tooltip = CommonsCore.getText(getClass(), "LINK_TOOLTIP");
                } else {
                    text = "";
                    tooltip = null;
                }
                final LocationEntry entry = new LocationEntry(text,
                        (output != null) ? linkListener : null, tooltip);
                entry.setUserObject(task);
                tasksData[offset][0] = task;
                tasksData[offset][1] = task.getPriority();
                tasksData[offset][2] = "";
                tasksData[offset][3] = 0;
                tasksData[offset][4] = "";
                tasksData[offset][5] = "";
                tasksData[offset][6] = entry;
                tasksETA[offset] = "";
                // Taking the current time as the ETA timestamp means the first recalculation
                // happens no earlier than one second after a refresh.
                tasksETAUpdate[offset] = new Date(); // Initial ETA Date
            }
        }
        ((AbstractTableModel) tableTasks.getModel()).fireTableDataChanged();
        tableTasks.clearSelection();
        tableTasks.invalidate();
        tableTasks.repaint();
        updateButtons();
    }

    /**
     * Shows all messages generated by the task including the old ones
     *
     * @param task the task
     */
    final void showAllMessages(final BackgroundTask task) {
        // Create dialog that shows the task details
        final CustomDialog dialog =
                CustomDialog.createPlainTextDialog(this, task.getTitle(),
                task.getTitle(), null);
        final JScrollPane container = (JScrollPane)
                dialog.getMainComponent();
        final JTextArea text = (JTextArea) container.getViewport().getView();
        dialog.setSize(720, 480);
        Dimension size = dialog.getSize();
        Window parent = DialogUtils.getWindowParent(this);
        if (parent != null) {
            dialog.setLocation(DialogUtils.centerForWindow(
                    parent, size.width, size.height));
        }
        dialog.setTitle(CommonsCore.getText(TaskWindow.class, "DETAILS_TITLE"));
        // The cancel button is removed, so the dialog offers only the renamed OK button as Close.
        dialog.getButtonCancel().getParent().remove(dialog.getButtonCancel());
        dialog.getButtonOK().setText(CommonsCore.getText(
                TaskWindow.class, "DETAILS_CLOSE"));
        dialog.setHelpID(
                CommonsCore.getCacheValue("COMMONS_HELP_ID_CUSTOM_DIALOG_TASK_DETAILS"));
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dialog);

        // Start Details Updater
        text.setEditable(false);
        // Polls the task output every 250 ms and appends only the entries added since the last
        // pass, tracked by offset. It ends once the task has ended, or when interrupted after the
        // dialog closes.
        Thread updater = new Thread(() -> {
            try {
                int offset = 0;
                // The vector is fetched once, so if the task has no output this throws, and the
                // exception is silently ignored.
                Vector<String[]> output = task.getOutput();
                while (true) {
                    final int length = output.size();
                    // Nothing is appended while the output is empty or unchanged. Example: with
                    // offset 3 and length 5, entries 3 and 4 are appended and offset becomes 5.
                    if (length >= 1 && offset != length) {
                        final Document document = text.getDocument();
                        for (int i = offset; i < length; i++) {
                            final String message = output.elementAt(i)[0];
                            // Each insert is scheduled on the event thread; it goes before the
                            // document's final position, which keeps the text in arrival order.
                            SwingUtilities.invokeLater(() -> {
                                try {
                                    document.insertString(
                                    document.getEndPosition().getOffset()
                                    - 1, message, null);
                                } catch (Exception ex) {
                                }
                            });
                        }
                        offset = length;
                    }
                    Thread.sleep(250);
                    if (task.hasEnded() && offset == output.size()) {
                        break;
                    }
                }
                CommonsCore.logWithPrefix(Level.CONFIG, "Task Messages Updater terminated");
            } catch (Exception ex) {
            }
        }, "[commons] Task Messages Updater");
        updater.setPriority(Thread.MIN_PRIORITY);

        // Show dialog to user
        final String scope = "Commons_TaskDetails";
        Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
        Configuration configuration = (workspace != null) ? workspace.getConfiguration() : null;
        // The autoscroll preference is stored per workspace under the scope key and falls back to
        // false when there is no workspace configuration.
        boolean preferredAutoscroll = (configuration != null) ? 
            configuration.getBoolean( scope + ":autoscroll", false) : false;
        final Configuration provider = GuiUtils.createAutoScrollPopup(
            text, preferredAutoscroll, true, true, true);
        CommonsCore.getEventValue(scope, dialog);
        updater.start();
        // This blocks until the dialog closes, which is why the updater is interrupted only after
        // this call returns.
        dialog.execute();
        updater.interrupt();
        CommonsCore.notifyEvent(scope);
        if (configuration != null) {
            boolean autoscroll = provider.getBoolean("autoscroll", false);
            configuration.setBoolean(scope + ":autoscroll", autoscroll);
        }
    }

    /**
     * Returns the target for all control actions, this is within the docking
     * window itself the component
     *
     * @return the object that is controlled
     */
    @Override
    public Controllable getActionDelegate() {
        return this;
    }

    /**
     * Returns the location of the window within the workspace
     *
     * @return the location or -1
     */
    @Override
    public int getWindowLocation() {
        if (windowParams.dockingManager != null) {
            return windowParams.dockingManager.getWindowLocation(this);
        }
        return -1;
    }

    /**
     * Request all known actions that are currently supported by this delegate.
     *
     * @return the names of the supported actions
     */
    @Override
    public String[] getSupportedActions() {
        return windowParams.supportedActions;
    }

    /**
     * Called when the user has activated this window and allows to enable and
     * disable actions that are not applicable in this context
     *
     * @param actions the actions that are supported and shown on the various
     * user interface elements of the owner
     */
    @Override
    public void startControl(ActionCommand[] actions) {
        windowParams.actions = actions;
        // A null action list clears the stored actions and skips enabling; Help is enabled only
        // when a help id is set.
        if (windowParams.actions == null) {
            return;
        }
        ActionCommand item = ActionCommand.find(actions, "Hide Window");
        if (item != null) {
            item.setEnabled(true);
        }
        item = ActionCommand.find(actions, "Help");
        if (item != null) {
            if (helpID != null) {
                item.setEnabled(true);
            }
        }
        updateButtons();
    }

    /**
     * Removes all previous state information from the controlled component
     */
    @Override
    public void stopControl() {
        windowParams.actions = null;
    }

    /**
     * Called whenever an action is triggered.
     *
     * @param action the action to perform
     */
    @Override
    public void processAction(ActionCommand action) {
        switch (action.getName()) {
            case "Delete":
                deleteTasks();
                break;
            case "Hide Window":
                if (windowParams.dockingManager != null) {
                    windowParams.dockingManager.hideWindow(this);
                }
                break;
            case "Help":
                if (helpID != null) {
                    Utils.browseUrl(helpID);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the buttons in the toolbar to enabled or disabled satus according
     * to the selection
     */
    protected void updateButtons() {
        if (windowParams.dockingManager == null) {
            return;
        }
        final TaskManager backgroundTaskManager =
                windowParams.dockingManager.getBackgroundTaskManager();
        BackgroundTask[] task = getSelectedTasks();
        // With an empty selection every per-selection flag starts false, so only the clear-list
        // button can be enabled.
        boolean stoppable = (task.length != 0);
        boolean deletable = (task.length != 0);
        boolean resetable = (task.length != 0);
        boolean deletedfinished = (task.length != 0);
        boolean restartable = (task.length != 0);
        boolean cleanuppable = false;
        for (int i = 0; i < task.length; i++) {
            if (task[i].isStoppable() == false) {
                stoppable = false;
            }
            if (backgroundTaskManager.isTaskInstanceAlive(task[i])) {
                deletable = false;
            } else {
                resetable = false;
            }
            // Reset stays enabled only if every selected task has auto background or auto close
            // set and is closable.
            if (((task[i].isAutoBackground() == false) && (task[i].isAutoClose() == false))
                    || (task[i].isClosable() == false)) {
                deletedfinished = false;
            }
            if (task[i].isShowProgress() == false) {
                restartable = false;
            }
        }
        // The clear-list button depends on the whole task list rather than the selection: one task
        // that is not alive is enough to enable it.
        final String[] tasks = backgroundTaskManager.getTaskIds();
        for (String ID : tasks) {
            if (backgroundTaskManager.isTaskInstanceAlive(
                    backgroundTaskManager.getTask(ID)) == false) {
                cleanuppable = true;
                break;
            }
        }
        // Policy; buttonStop needs stoppable tasks that are alive;
        // buttonDelete needs tasks that are no longer alive
        buttonStop_I18N.setEnabled(stoppable && resetable);
        buttonDelete_I18N.setEnabled(deletable);
        if (windowParams.actions != null) {
            ActionCommand item = ActionCommand.find(windowParams.actions, "Delete");
            if (item != null) {
                item.setEnabled(deletable);
            }
        }
        buttonDeleteFinished_I18N.setEnabled(cleanuppable);
        // Restart requires that every selected task shows progress and that none of them is alive.
        buttonRestart_I18N.setEnabled(restartable && deletable);
        buttonReset_I18N.setEnabled(deletedfinished);
    }

    /**
     * Returns all selected tasks
     *
     * @return the objects that are selected or an empty array of size 0
     */
    public BackgroundTask[] getSelectedTasks() {
        final int[] selection = tableTasks.getSelectedRows();
        // An empty selection yields an empty array of length 0 rather than null.
        if (selection == null) {
            return new BackgroundTask[0];
        }
        final Vector<BackgroundTask> selectedTasks =
                new Vector<BackgroundTask>(0);
        for (int index : selection) {
            selectedTasks.addElement(
                    (BackgroundTask) tableTasks.getValueAt(index, 0));
        }
        final BackgroundTask[] stopTasks =
                new BackgroundTask[selectedTasks.size()];
        for (int i = 0; i < stopTasks.length; i++) {
            stopTasks[i] = selectedTasks.elementAt(i);
        }
        selectedTasks.removeAllElements();
        return stopTasks;
    }

    /**
     * Returns the estimated time of finish of the task taking the elapsed
     * duration and the progess info into account. The value is recalculated
     * at most once per second and cached per row.
     *
     * @param task the task
     * @param rowIndex the row index, used for quick cache access
     * @return a displayable string
     */
    public String getETA(final BackgroundTask task, final int rowIndex) {
        // Stays null when the row index is outside the cache arrays or the task throws, and that
        // exception is swallowed, so callers must accept a null ETA.
        String eta = null;
        try {
            Date now = new Date();
            Date start = task.getStartTime();

            // Recalculate ETA if more than 1s has passed
            float progress = task.getProgress();
            // The cache is refreshed at most once per 1000 ms per row; between refreshes the
            // stored string is returned unchanged. Example: a row updated at t=10.0 s and read at
            // t=10.6 s keeps the old text, a read at t=11.0 s recomputes it.
            if (now.getTime() - tasksETAUpdate[rowIndex].getTime() >= 1000) {
                // With zero progress the previous ETA text is kept (initially the empty string)
                // while the timestamp still advances, so the next attempt is again one second
                // later.
                if (progress > 0) {
                    tasksETA[rowIndex] = DateUtils.formatRemaining(start, now, progress, DateUtils.FORMAT_HOURS_MINUTES_SECONDS);
                }
                tasksETAUpdate[rowIndex] = now;
            }
            eta = tasksETA[rowIndex];
        } catch (Exception e) {
        }
        return eta;
    }

    /**
     * Configures this unit
     *
     * @param ID the ID of the unit that was registered before
     * @param config the configuration
     */
    @Override
    public void configureUnit(String ID, Configuration config) {
        DockingUtils.configure(ID, config, this);
        ComponentStateUtils.restoreToggleButton(ID, config, toggleButtonSortAsc_I18N, "toggleButtonSortAsc");
        ComponentStateUtils.restoreTable(ID, config, tableTasks, "tableTasks");
        // Refresh after restoring so the row order follows the restored sort toggle.
        refresh();
    }

    /**
     * Stores the current configuration of this object
     *
     * @param ID the ID of the unit
     * @param config the configuration
     */
    @Override
    public void storeUnit(String ID, Configuration config) {
        DockingUtils.store(ID, config, this);
        ComponentStateUtils.saveToggleButton(ID, config, toggleButtonSortAsc_I18N, "toggleButtonSortAsc");
        ComponentStateUtils.saveTable(ID, config, tableTasks, "tableTasks");
    }

    /**
     * Notifies the unit that it has been registered
     *
     * @param workspace the workspace
     * @param ID the ID it has been registered with
     */
    @Override
    public void unitRegistered(Workspace workspace, String ID) {
    }

    /**
     * Notifies that the unit has been removed from the managed context
     *
     * @param workspace the workspace
     * @param ID the name of unit
     */
    @Override
    public void unitUnregistered(Workspace workspace, String ID) {
    }

    /**
     * Sets the ID of the help page
     *
     * @param id the new ID value as a URL
     */
    public void setHelpID(String id) {
        helpID = id;
    }
    private JToggleButton toggleButtonSortAsc_I18N;
    private JButton buttonDeleteFinished_I18N;
    private JButton buttonStop_I18N;
    private JButton buttonRestart_I18N;
    private JButton buttonDelete_I18N;
    private JButton buttonReset_I18N;
    private JTable tableTasks;

    private void initComponents() {
        JPanel panelTasks = new JPanel();
        JToolBar toolBarTasks = new JToolBar();
        toggleButtonSortAsc_I18N = new JToggleButton();
        buttonDeleteFinished_I18N = new JButton();
        buttonStop_I18N = new JButton();
        buttonRestart_I18N = new JButton();
        buttonDelete_I18N = new JButton();
        buttonReset_I18N = new JButton();
        JScrollPane scrollPane1 = new JScrollPane();
        tableTasks = new JTable();

        //======== this ========
        setBorder(new EtchedBorder());
        setName("this");
        setLayout(new BorderLayout());

        //======== panelTasks ========
        {
            panelTasks.setName("panelTasks");
            panelTasks.setLayout(new TableLayout(new double[][] {
                {TableLayout.PREFERRED, TableLayout.FILL},
                {25, TableLayout.FILL}}));

            //======== toolBarTasks ========
            {
                toolBarTasks.setFloatable(false);
                toolBarTasks.setRollover(true);
                toolBarTasks.setOrientation(SwingConstants.VERTICAL);
                toolBarTasks.setName("toolBarTasks");

                //---- toggleButtonSortAsc_I18N ----
                toggleButtonSortAsc_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_ascending_16.png")));
                toggleButtonSortAsc_I18N.setToolTipText("Show tasks in ascending order (newest on top)");
                toggleButtonSortAsc_I18N.setActionCommand("sort");
                toggleButtonSortAsc_I18N.setName("toggleButtonSortAsc_I18N");
                toolBarTasks.add(toggleButtonSortAsc_I18N);

                //---- buttonDeleteFinished_I18N ----
                buttonDeleteFinished_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/table_16.png")));
                buttonDeleteFinished_I18N.setToolTipText("Delete all finished tasks from the list (clear)");
                buttonDeleteFinished_I18N.setActionCommand("deleteFinished");
                buttonDeleteFinished_I18N.setName("buttonDeleteFinished_I18N");
                toolBarTasks.add(buttonDeleteFinished_I18N);

                //---- buttonStop_I18N ----
                buttonStop_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_stop_red_16.png")));
                buttonStop_I18N.setToolTipText("Stop selected tasks if possible");
                buttonStop_I18N.setActionCommand("stop");
                buttonStop_I18N.setName("buttonStop_I18N");
                toolBarTasks.add(buttonStop_I18N);

                //---- buttonRestart_I18N ----
                buttonRestart_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_play_green_16.png")));
                buttonRestart_I18N.setToolTipText("Execute the selected task again if supported");
                buttonRestart_I18N.setActionCommand("restart");
                buttonRestart_I18N.setName("buttonRestart_I18N");
                toolBarTasks.add(buttonRestart_I18N);

                //---- buttonDelete_I18N ----
                buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
                buttonDelete_I18N.setToolTipText("Remove selected tasks from list");
                buttonDelete_I18N.setActionCommand("delete");
                buttonDelete_I18N.setName("buttonDelete_I18N");
                toolBarTasks.add(buttonDelete_I18N);

                //---- buttonReset_I18N ----
                buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/magic-wand2_16.png")));
                buttonReset_I18N.setToolTipText("Reset auto backgrounding mode (ask with dialog)");
                buttonReset_I18N.setActionCommand("reset");
                buttonReset_I18N.setName("buttonReset_I18N");
                toolBarTasks.add(buttonReset_I18N);
            }
            panelTasks.add(toolBarTasks, new TableLayoutConstraints(0, 0, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //======== scrollPane1 ========
            {
                scrollPane1.setName("scrollPane1");

                //---- tableTasks ----
                tableTasks.setModel(new DefaultTableModel(
                    new Object[][] {
                        {null, null, null, null, null, null, null},
                    },
                    new String[] {
                        "Task", "Priority", "Duration", "Status", "ETA", "Message", " "
                    }
                ));
                tableTasks.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                tableTasks.setName("tableTasks");
                scrollPane1.setViewportView(tableTasks);
            }
            panelTasks.add(scrollPane1, new TableLayoutConstraints(1, 0, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        add(panelTasks, BorderLayout.CENTER);
    }

    /** Called whenever the state of the selection in the table has
     * been updated
     *
     * @param e the event that has been generated
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Ignore event that does not update selection state
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Fix status bar
        if (windowParams.dockingManager != null) {
            windowParams.dockingManager.getStatusBar().showMessage("");
        }

        // Update buttons and status bar
        BackgroundTask[] task = getSelectedTasks();
        if ((task.length == 1) && (windowParams.dockingManager != null)) {
            String message = task[0].getLastOutput();
            if (message != null) {
                int status = task[0].getStatus();
                ImageIcon icon;
                // Statuses 3, 4 and 5 map to the info, warning and error icons; any other status
                // gets the OK icon.
                if (status == BackgroundTask.PAUSED) {
                    icon = (ImageIcon) IconCache.getInstance().request(
                            TaskDialog.ICON_INFO.toString());
                } else if (status == BackgroundTask.FAILED) {
                    icon = (ImageIcon) IconCache.getInstance().request(
                            TaskDialog.ICON_WARNING.toString());
                } else if (status == BackgroundTask.ERROR) {
                    icon = (ImageIcon) IconCache.getInstance().request(
                            TaskDialog.ICON_ERROR.toString());
                } else {
                    icon = (ImageIcon) IconCache.getInstance().request(
                            TaskDialog.ICON_OK.toString());
                }
                windowParams.dockingManager.getStatusBar().showMessage(
                        message, icon, 5000);
            }
        }
        updateButtons();
    }

    /**
     * Called when the user pressed some button or menu item
     *
     * @param e the event that has been generated
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The work is deferred to the event thread, so the selection is read at that later time
        // rather than when the event fired. Assumes a docking manager is set; without one the
        // first line throws.
        SwingUtilities.invokeLater(() -> {
            final TaskManager backgroundTaskManager =
                    windowParams.dockingManager.getBackgroundTaskManager();
            final String action = e.getActionCommand();
            if (action.equals(buttonStop_I18N.getActionCommand())) {
                // Stopping runs on its own thread so a slow stop call does not block the UI; the
                // selection is read again on that thread.
                Runnable r = () -> {
                    for (BackgroundTask task : getSelectedTasks()) {
                        if (backgroundTaskManager.isTaskInstanceAlive(task)) {
                            // The argument 6 is passed through as given. A null result is treated
                            // as a failed interrupt and shows a warning for 10 s instead of 5 s.
                            if (backgroundTaskManager.stopTaskInstance(task, BackgroundTask.CANCELLED) != null) {
                                final String message = CommonsCore.getText(
                                        DockingManager.class, "MESSAGE_INTERRUPTED");
                                final ImageIcon icon = (ImageIcon) IconCache.getInstance().request(
                                        TaskDialog.ICON_INFO.toString());
                                windowParams.dockingManager.getStatusBar().showMessage(
                                        message, icon, 5000);
                            } else {
                                final String message = CommonsCore.getText(
                                        DockingManager.class, "MESSAGE_INTERRUPT_FAILED");
                                final ImageIcon icon = (ImageIcon) IconCache.getInstance().request(
                                        TaskDialog.ICON_WARNING.toString());
                                windowParams.dockingManager.getStatusBar().showMessage(
                                        message, icon, 10000);
                            }
                        }
                    }
                };
                new Thread(r, "[commons] Task Stopper").start();
            } else if (action.equals(buttonDelete_I18N.getActionCommand())) {
                deleteTasks();
            } else if (action.equals(buttonDeleteFinished_I18N.getActionCommand())) {
                deleteFinishedTasks();
            } else if (action.equals(buttonRestart_I18N.getActionCommand())) {
                restartTasks();
            } else if (action.equals(buttonReset_I18N.getActionCommand())) {
                // Reset only clears the flags on the tasks; the table is not refreshed here, only
                // the buttons are.
                for (BackgroundTask task : getSelectedTasks()) {
                    task.setAutoBackground(false);
                    task.setAutoClose(false);
                }
            } else if (action.equals(toggleButtonSortAsc_I18N.getActionCommand())) {
                refresh();
            }
            updateButtons();
        });
    }

    /**
     * Deletes all tasks from the current list that are selected
     */
    public void deleteTasks() {
        final TaskManager backgroundTaskManager =
                windowParams.dockingManager.getBackgroundTaskManager();
        for (BackgroundTask task : getSelectedTasks()) {
            if (backgroundTaskManager.isTaskInstanceAlive(task) == false) {
                backgroundTaskManager.removeTaskInstance(task);
            }
        }
        refresh();

        // Handle auto hiding after this operation
        if ((tasksData.length == 0) && (DockingManager.isAutomatic(this))) {
            windowParams.dockingManager.hideWindow(this);
        }
    }

    /**
     * Deletes all finished tasks from the list independent of their selection
     */
    public void deleteFinishedTasks() {
        final TaskManager backgroundTaskManager =
                windowParams.dockingManager.getBackgroundTaskManager();
        String[] IDs = backgroundTaskManager.getTaskIds();
        for (String ID : IDs) {
            final BackgroundTask task = backgroundTaskManager.getTask(ID);
            if (backgroundTaskManager.isTaskInstanceAlive(task) == false) {
                backgroundTaskManager.removeTaskInstance(task);
            }
        }
        refresh();

        // Handle auto hiding after this operation
        if ((tasksData.length == 0) && (DockingManager.isAutomatic(this))) {
            windowParams.dockingManager.hideWindow(this);
        }
    }

    /**
     * Restarts the selected tasks
     */
    public void restartTasks() {
        final TaskManager backgroundTaskManager =
                windowParams.dockingManager.getBackgroundTaskManager();
        for (BackgroundTask task : getSelectedTasks()) {
            // Only tasks that show progress are restarted; others in the selection are skipped.
            if (task.isShowProgress()) {
                backgroundTaskManager.restartTask(task);
            }
        }
        refresh();
    }

    /**
     * Called after the popup menu has been cancelled
     *
     * @param e the event that has been generated
     */
    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Called after the popup menu has become invisible
     *
     * @param e the event that has been generated
     */
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * Called before the popup menu becomes visible
     *
     * @param e the event that has been generated
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // The menu is rebuilt each time it opens, so each item copies the enabled state and action
        // command of its toolbar button. Selecting an item takes the same path as clicking that
        // button.
        popupMenu.removeAll();
        JMenuItem item = new JMenuItem(CommonsCore.getText(
                TaskWindow.class, "ITEM_DELETE_FINISHED_TASKS"));
        item.setEnabled(buttonDeleteFinished_I18N.isEnabled());
        item.setActionCommand(buttonDeleteFinished_I18N.getActionCommand());
        item.addActionListener(this);
        popupMenu.add(item);
        item = new JMenuItem(CommonsCore.getText(
                TaskWindow.class, "ITEM_STOP_TASKS"));
        item.setEnabled(buttonStop_I18N.isEnabled());
        item.setActionCommand(buttonStop_I18N.getActionCommand());
        item.addActionListener(this);
        popupMenu.add(item);
        item = new JMenuItem(CommonsCore.getText(
                TaskWindow.class, "ITEM_RESTART_TASKS"));
        item.setEnabled(buttonRestart_I18N.isEnabled());
        item.setActionCommand(buttonRestart_I18N.getActionCommand());
        item.addActionListener(this);
        popupMenu.add(item);
        item = new JMenuItem(CommonsCore.getText(
                TaskWindow.class, "ITEM_DELETE_TASKS"));
        item.setEnabled(buttonDelete_I18N.isEnabled());
        item.setActionCommand(buttonDelete_I18N.getActionCommand());
        item.addActionListener(this);
        popupMenu.add(item);
        item = new JMenuItem(CommonsCore.getText(
                TaskWindow.class, "ITEM_RESET_AUTO_MODE"));
        item.setEnabled(buttonReset_I18N.isEnabled());
        item.setActionCommand(buttonReset_I18N.getActionCommand());
        item.addActionListener(this);
        popupMenu.add(item);
    }

    /**
     * Notifies this task listener that the given task has been started
     *
     * @param task the task that has started
     */
    @Override
    public void taskStarted(BackgroundTask task) {
    }

    /**
     * Notifies this task listener that the given task has terminated
     *
     * @param task the task that just ended
     */
    @Override
    public void taskStopped(BackgroundTask task) {
        // The refresh happens before the null check; refresh itself returns early when no docking
        // manager is set.
        refresh();
        if (windowParams.dockingManager == null) {
            return;
        }
        // The window is hidden only when no task is running, it is automatic and it is on screen
        // at the moment the check runs.
        if ((windowParams.dockingManager.getBackgroundTaskManager()
                .getRunningTasks().length == 0) && (isAutomatic())
                && (isShowing())) {
            Runnable hideWindowLater = () -> {
                // Wait for some seconds and then close this window
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                // The docking manager is read again after the wait, so if the window was removed
                // in the meantime this call fails on null.
                windowParams.dockingManager.hideWindow(this);
            };
            // On the event thread the 3 s wait moves to a low-priority thread so the UI is not
            // frozen. On any other thread the calling thread itself sleeps for 3 s before hiding.
            if (SwingUtilities.isEventDispatchThread()) {
                Thread hider = new Thread(hideWindowLater, "[commons] Final Task Detector");
                hider.setPriority(Thread.MIN_PRIORITY);
                hider.start();
            } else {
                hideWindowLater.run();
            }
        }
    }

    /**
     * Notifies this task listener that the given task has been removed.
     *
     * @param task the removed task
     */
    @Override
    public void taskRemoved(BackgroundTask task) {
        refresh();
    }
}
