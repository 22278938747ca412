/*
 * A modal Swing dialog shows StatusTab pages in a tabbed pane and fills each page the first time
 * it is selected during a showing. Callers add tabs with addTab, may pick the first page with
 * setSelectedTab or setSelectedIndex, and then call execute. Showing the dialog clears the set of
 * initialized tabs and reselects the initial index, so stateChanged fires and updateThreaded runs
 * the tab's update in a BackgroundWorker. Hiding the dialog stops the memory monitor and resets
 * each tab updated during that showing. The static helpers build per-tab status data, or create a
 * tab from its default title, without a dialog instance.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.ApplicationTab;
import com.lf.commons.dialog.status.ArgumentTab;
import com.lf.commons.dialog.status.ConnectionTab;
import com.lf.commons.dialog.status.CronTab;
import com.lf.commons.dialog.status.EncodingTab;
import com.lf.commons.dialog.status.FactoryTab;
import com.lf.commons.dialog.status.FontTab;
import com.lf.commons.dialog.status.JavaTab;
import com.lf.commons.dialog.status.LookAndFeelTab;
import com.lf.commons.dialog.status.OSTab;
import com.lf.commons.dialog.status.PeriodicTab;
import com.lf.commons.dialog.status.ThreadTab;
import com.lf.commons.dialog.status.UIDefaultsTab;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.tasks.PeriodicTaskManager;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog that shows status information in tabs.
 */
public class StatusDialog extends JDialog implements ConfigurableUnit, ActionListener, ChangeListener {

    /**
     * Holds the tabs in the same order as the tabbed pane's pages, so a page index is also an
     * index into this vector. addTab keeps the two in step, and stateChanged, setEnabled and the
     * refresh action rely on that.
     */
    private final Vector tabs = new Vector(0); // StatusTab
    /**
     * Holds the tabs already updated since the dialog was last shown. stateChanged uses it to
     * update a tab only on its first selection, and hiding the dialog resets exactly these tabs.
     */
    private final Vector initialized = new Vector(0); // StatusTab
    /**
     * Page index applied each time the dialog is shown; setSelectedTab and setSelectedIndex set
     * it, and it defaults to the first page.
     */
    private int initialSelection = 0;
    /**
     * Cache key that the help button clears. init reads it from the CommonsCore cache, and
     * setHelpID replaces it.
     */
    private String helpID = null;
    //---- GUI Fields ----
    private JTabbedPane tabbedPane;

    /**
     * While a tab update runs, the memory panel of this status bar shows indeterminate progress
     * and has its cancel state reset.
     */
    StatusBar statusBar;

    /**
     * Enabled only while the selected tab reports isUpdatable and no update is running; the F5
     * binding clicks it.
     */
    JButton buttonRefresh_I18N;

    private JButton buttonClose_I18N;

    private JButton buttonHelp;

    /**
     * For design-time usage only.
     *
     * @throws InstantiationException Always, if it was called outside design time.
     */
    @Translations(entries = @TranslationEntry(key = "TITLE", value = "Status Dialog"))
    public StatusDialog() throws InstantiationException {
        super();
        // Outside design time this throws InstantiationException before any component is built.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * Del. to JDialog(Frame)
     * Initializes the dialog.
     *
     * @param Parent the parent frame
     */
    public StatusDialog(Frame Parent) {
        super(Parent);
        // The null check can only follow super(Parent), because the super call must come first, so
        // a null owner fails here.
        if (Parent == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        super.setModal(true);
        initComponents();
        // In design time the components are built, but the translated title, listeners, F5 binding
        // and help ID are not set up.
        if (Beans.isDesignTime()) {
            return;
        }
        init();
    }

    /**
     * Del. to JDialog(Dialog)
     * Initializes the dialog.
     *
     * @param Parent the parent dialog
     */
    public StatusDialog(Dialog Parent) {
        super(Parent);
        if (Parent == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        super.setModal(true);
        initComponents();
        if (Beans.isDesignTime()) {
            return;
        }
        init();
    }

    private void init() {
        CommonsCore.registerObject(this, StatusDialog.class);
        // Replaces the literal title set by initComponents with the translated TITLE text that
        // @Translations declares on the design-time constructor.
        super.setTitle(CommonsCore.getText(StatusDialog.class, "TITLE"));

        super.getRootPane().registerKeyboardAction(
                new AbstractAction("HotkeyF5") {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // doClick on a disabled button does nothing, so F5 cannot start a second
                        // update while one is running.
                        SwingUtilities.invokeLater(() -> buttonRefresh_I18N.doClick());
                    }

                }, KeyStroke.getKeyStroke("F5"),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.buttonRefresh_I18N.addActionListener(this);
        this.buttonClose_I18N.addActionListener(this);
        this.buttonHelp.addActionListener(this);

        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_STATUS_DIALOG");

        // eliminate GC button
        MemoryMonitorPanel panel = this.statusBar.getMemoryController();
        // The GC button is taken out of its parent container, so the memory panel shows no garbage
        // collection control in this dialog.
        panel.getGcButton().getParent().remove(panel.getGcButton());
        panel.setCancelThreshold(0);
    }

    /**
     * Adds the tab to the vector and to the tabbed pane together, keeping their indices aligned,
     * and gives the tab a back reference to this dialog.
     */
    public void addTab(StatusTab tab) {
        this.tabs.addElement(tab);
        this.tabbedPane.add(tab.getTitle(), tab.getComponent());
        tab.setDialog(this);
    }

    /**
     * Linear search that compares fully qualified class names rather than using instanceof, so a
     * subclass of type does not match. Returns the first match, or null when none matches.
     */
    public StatusTab getTab(Class type) {
        StatusTab tab;
        for (final Object value : this.tabs) {
            tab = (StatusTab) value;
            if (tab.getClass().getName().equals(type.getName())) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Performs the same lookup keyed by a class name string such as
     * "com.lf.commons.dialog.status.JavaTab", and returns null when no tab matches.
     */
    public StatusTab getTab(String type) {
        StatusTab tab;
        for (final Object value : this.tabs) {
            tab = (StatusTab) value;
            if (tab.getClass().getName().equals(type)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Stores the index of the first tab whose class name equals type. It takes effect only the
     * next time the dialog is shown, because setVisible applies initialSelection.
     */
    public void setSelectedTab(String type) {
        int index = -1;
        StatusTab tab;
        int length = this.tabs.size();
        for (int i = 0; i < length; i++) {
            tab = (StatusTab) this.tabs.elementAt(i);
            if (tab.getClass().getName().equals(type)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            throw new IllegalArgumentException("Tab does not exist");
        }
        this.initialSelection = index;
    }

    public void setSelectedIndex(int index) {
        // JTabbedPane.getComponentAt throws IndexOutOfBoundsException for an index outside the
        // pages. The IllegalArgumentException below is therefore reached only for a page whose
        // component is null.
        if (this.tabbedPane.getComponentAt(index) == null) {
            throw new IllegalArgumentException("Index does not exist");
        }
        this.initialSelection = index;
    }

    /**
     * Shows the dialog on the event dispatch thread.
     */
    public void execute() {
        // setVisible defers the real super.setVisible through invokeLater. On either thread,
        // execute therefore returns once the showing is scheduled, not when the dialog closes.
        // invokeAndWait exceptions are logged.
        Runnable action = () -> setVisible(true);
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(action);
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        } else {
            action.run();
        }
    }

    /**
     * @see javax.swing.JDialog#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean state) {
        // Work is done only on a real transition: showing a hidden dialog or hiding a visible one.
        // Repeated calls with the same state go straight to the deferred super.setVisible.
        if (state && !super.isVisible()) {
            ChangeListener list;
            boolean contains = false;
            // The listener array is scanned so that this dialog is registered as a change listener
            // only once across showings; a duplicate registration would update each tab twice.
            ChangeListener[] array = this.tabbedPane.getChangeListeners();
            for (int i = 0, n = array.length; i < n; i++) {
                list = array[i];
                if (list == this) {
                    contains = true;
                    break;
                }
            }
            // Clearing this list makes every tab update again on its first selection during this
            // showing.
            this.initialized.removeAllElements();
            if (!contains) {
                this.tabbedPane.addChangeListener(this);
            }
            // Selecting -1 first makes the next call a real change that fires stateChanged, even
            // if that page is still selected. For example, with initialSelection 0 and page 0
            // still selected from the last showing, setSelectedIndex(0) alone would fire nothing
            // and the tab would not update.
            this.tabbedPane.setSelectedIndex(-1);
            this.tabbedPane.setSelectedIndex(this.initialSelection);
            this.statusBar.getMemoryController().startMonitor();
        } else if (!state && super.isVisible()) {
            // Only the tabs updated during this showing are reset; tabs that were never selected
            // are left alone.
            this.statusBar.getMemoryController().stopMonitor();
            for (final Object o : this.initialized) {
                StatusTab tab = (StatusTab) o;
                tab.reset();
            }
        }
        // The actual show or hide runs in a later event, so this method returns without blocking
        // even though the dialog is modal.
        SwingUtilities.invokeLater(() -> {
            super.setVisible(state);
            if (state) {
                new FocusRequester(this.buttonClose_I18N);
            }
        });
    }

    /**
     * Runs tab.update in a BackgroundWorker while the refresh button is disabled and the memory
     * bar shows indeterminate progress. finished restores the button and clears the progress
     * state. An exception from update is logged and not rethrown, so construct still returns
     * normally.
     */
    private void updateThreaded(final StatusTab tab) {
        CommonsCore.logMessage(Level.CONFIG, "StatusDialog.updateThreaded(" + tab.getTitle() + ")");
        // The state is captured before disabling so that finished restores it. For example, it
        // stays false for a tab that is not updatable, because stateChanged has already set it,
        // rather than enabling refresh unconditionally.
        final boolean enabled = this.buttonRefresh_I18N.isEnabled();
        this.buttonRefresh_I18N.setEnabled(false);
        this.statusBar.getMemoryController().resetCancel();
        this.statusBar.getMemoryController().getMemoryBar().setIndeterminate(true);
        BackgroundWorker bw = new BackgroundWorker(1) {

            @Override
            public Object construct() {
                try {
                    tab.update();
                } catch (Exception e) {
                    CommonsCore.logException(e);
                }
                return null;
            }

            @Override
            public void finished() {
                StatusDialog.this.buttonRefresh_I18N.setEnabled(enabled);
                StatusDialog.this.statusBar.getMemoryController().getMemoryBar().setIndeterminate(false);
                StatusDialog.this.statusBar.getMemoryController().endCancel();
            }
        };
        bw.start();
    }

    public MemoryMonitorPanel getMemoryController() {
        return this.statusBar.getMemoryController();
    }

    /**
     * Blocks refresh, close and tab switching until setEnabled is called. With progress true, it
     * also makes the memory bar indeterminate and resets the cancel state.
     */
    public void setDisabled(boolean progress) {
        this.buttonRefresh_I18N.setEnabled(false);
        this.buttonClose_I18N.setEnabled(false);
        this.tabbedPane.setEnabled(false);
        if (progress) {
            this.statusBar.getMemoryController().getMemoryBar().setIndeterminate(true);
            this.statusBar.getMemoryController().resetCancel();
        }
    }

    /**
     * With no page selected, this returns without re-enabling anything. Refresh follows the
     * selected tab's isUpdatable. Progress is cleared, and endCancel called, only if the bar is
     * still indeterminate, which is the case after setDisabled(true).
     */
    public void setEnabled() {
        int index = this.tabbedPane.getSelectedIndex();
        if (index == -1) {
            return;
        }
        StatusTab tab = (StatusTab) this.tabs.elementAt(index);
        this.buttonRefresh_I18N.setEnabled(tab.isUpdatable());
        this.buttonClose_I18N.setEnabled(true);
        this.tabbedPane.setEnabled(true);
        if (this.statusBar.getMemoryController().getMemoryBar().isIndeterminate()) {
            this.statusBar.getMemoryController().getMemoryBar().setIndeterminate(false);
            this.statusBar.getMemoryController().endCancel();
        }
    }

    /**
     * Registers a key stroke on the root pane that closes the dialog and
     * lets the window closing button act the same way.
     *
     * @param stroke the key code
     */
    public void allowEscapeOnKeyStroke(int stroke) {
        // Registers the key code with no modifiers, for example KeyEvent.VK_ESCAPE. A keyboard
        // action's event has the root pane as its source, so both the key and the window closing
        // event reach the root pane branch of actionPerformed, which hides the dialog and resets
        // its tabs. initComponents already sets DO_NOTHING_ON_CLOSE, so until this is called the
        // window's close button does nothing.
        KeyStroke key = KeyStroke.getKeyStroke(stroke, 0);
        super.getRootPane().registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
        super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                StatusDialog.this.actionPerformed(new ActionEvent(StatusDialog.this.getRootPane(), 0, "allowEscapeOnKeyStroke"));
            }
        });
    }

    // ConfigurableUnit implementation

    @Override
    public void configureUnit(String unit, Configuration config) {
        // Dialog state is restored and saved under the component name "this" that initComponents
        // assigns.
        ComponentStateUtils.restoreDialog(unit, config, this, "this");
    }

    @Override
    public void storeUnit(String unit, Configuration config) {
        ComponentStateUtils.saveDialog(unit, config, this, "this");
    }

    @Override
    public void unitRegistered(Workspace workspace, String unit) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String unit) {
    }

    /**
     * Gathers each tab's status data from static getStatusStatic methods, without creating a
     * dialog or any tab instances. The result holds 13 entries, starting with About and ending
     * with UIDefaults, plus ConnectionTab's entry last when connectionStatus is true.
     */
    public static ActionDataSource[] getCompleteStatusInfo(
            Properties applicationProperties,
            CronTaskManager cronInformation,
            PeriodicTaskManager tm,
            String actionName,
            String[] argumentData,
            String applicationName,
            String applicationVersion,
            ImageIcon iconSmall,
            ImageIcon iconBig,
            String copyright,
            boolean connectionStatus) {

        // Starts as an empty array; each appendElement call returns a longer array that replaces
        // it, so the order of the calls below is the order of the result.
        ActionDataSource[] sources = new ActionDataSource[]{};
        sources = (ActionDataSource[]) Utils.appendElement(sources, AboutTab.getStatusStatic(
                applicationName, applicationVersion, iconSmall, iconBig, copyright));
        sources = (ActionDataSource[]) Utils.appendElement(sources, ApplicationTab.getStatusStatic(
                applicationProperties));
        sources = (ActionDataSource[]) Utils.appendElement(sources, ArgumentTab.getStatusStatic(
                actionName, argumentData));
        sources = (ActionDataSource[]) Utils.appendElement(sources, CronTab.getStatusStatic(
                cronInformation));
        sources = (ActionDataSource[]) Utils.appendElement(sources, EncodingTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, FactoryTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, FontTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, JavaTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, LookAndFeelTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, OSTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, PeriodicTab.getStatusStatic(tm));
        sources = (ActionDataSource[]) Utils.appendElement(sources, ThreadTab.getStatusStatic());
        sources = (ActionDataSource[]) Utils.appendElement(sources, UIDefaultsTab.getStatusStatic());
        if (connectionStatus) {
            sources = (ActionDataSource[]) Utils.appendElement(sources, ConnectionTab.getStatusStatic());
        }
        return sources;
    }

    /**
     * Compares key with each tab class's default TITLE text from getDefaultText, one class after
     * another, and returns a new instance of the first match. It covers 15 classes, including
     * UpdateTab, which getCompleteStatusInfo leaves out. An unknown key returns null, and a null
     * key throws NullPointerException from equals.
     */
    public static StatusTab createStatusTab(String key) {
        if (key.equals(CommonsCore.getDefaultText(AboutTab.class, "TITLE"))) {
            return new AboutTab();
        } else if (key.equals(CommonsCore.getDefaultText(ApplicationTab.class, "TITLE"))) {
            return new ApplicationTab();
        } else if (key.equals(CommonsCore.getDefaultText(ArgumentTab.class, "TITLE"))) {
            return new ArgumentTab();
        } else if (key.equals(CommonsCore.getDefaultText(CronTab.class, "TITLE"))) {
            return new CronTab();
        } else if (key.equals(CommonsCore.getDefaultText(EncodingTab.class, "TITLE"))) {
            return new EncodingTab();
        } else if (key.equals(CommonsCore.getDefaultText(FactoryTab.class, "TITLE"))) {
            return new FactoryTab();
        } else if (key.equals(CommonsCore.getDefaultText(FontTab.class, "TITLE"))) {
            return new FontTab();
        } else if (key.equals(CommonsCore.getDefaultText(JavaTab.class, "TITLE"))) {
            return new JavaTab();
        } else if (key.equals(CommonsCore.getDefaultText(LookAndFeelTab.class, "TITLE"))) {
            return new LookAndFeelTab();
        } else if (key.equals(CommonsCore.getDefaultText(OSTab.class, "TITLE"))) {
            return new OSTab();
        } else if (key.equals(CommonsCore.getDefaultText(PeriodicTab.class, "TITLE"))) {
            return new PeriodicTab();
        } else if (key.equals(CommonsCore.getDefaultText(ThreadTab.class, "TITLE"))) {
            return new ThreadTab();
        } else if (key.equals(CommonsCore.getDefaultText(UIDefaultsTab.class, "TITLE"))) {
            return new UIDefaultsTab();
        } else if (key.equals(CommonsCore.getDefaultText(UpdateTab.class, "TITLE"))) {
            return new UpdateTab();
        } else if (key.equals(CommonsCore.getDefaultText(ConnectionTab.class, "TITLE"))) {
            return new ConnectionTab();
        }
        return null;
    }

    public void setHelpID(String helpID) {
        this.helpID = helpID;
        // Enables the help button only for a non-null ID. The lookup in init does not touch the
        // button, so it stays disabled, as initComponents leaves it, until this is called.
        this.buttonHelp.setEnabled(this.helpID != null);
    }

    public JButton getButtonClose() {
        return this.buttonClose_I18N;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Builds the content: the tabbed pane fills the center, and the bottom bar has two columns.
     * The status bar takes the filling left column, and the refresh, close and help controls take
     * the preferred-width right column. The name "this" set here is the key used by configureUnit
     * and storeUnit.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        this.tabbedPane = new JTabbedPane();
        JPanel buttonBar = new JPanel();
        this.statusBar = new StatusBar();
        JPanel panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        this.buttonRefresh_I18N = new JButton();
        this.buttonClose_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        this.buttonHelp = new JButton();

        // ======== this ========
        setTitle("Status Dialog");
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setModal(true);
        // APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal
        // dialogs.
        setModalExclusionType(JDialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // ======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            // ======== tabbedPane ========
            {
                this.tabbedPane.setName("tabbedPane");
            }
            dialogPane.add(this.tabbedPane, BorderLayout.CENTER);

            // ======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new TableLayout(new double[][]{
                    {TableLayout.FILL, TableLayout.PREFERRED},
                    {TableLayout.FILL}}));
                ((TableLayout) buttonBar.getLayout()).setHGap(20);

                // ---- statusBar ----
                this.statusBar.setBordersVisible(false);
                this.statusBar.setTimeVisible(false);
                this.statusBar.setVisibilityThreshold(0);
                this.statusBar.setName("statusBar");
                buttonBar.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                // ======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    // ======== panel2 ========
                    {
                        panel2.setName("panel2");
                        panel2.setLayout(new TableLayout(new double[][]{
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                            {TableLayout.PREFERRED}}));
                        ((TableLayout) panel2.getLayout()).setHGap(5);

                        // ---- buttonRefresh_I18N ----
                        this.buttonRefresh_I18N.setText("Refresh");
                        this.buttonRefresh_I18N.setName("buttonRefresh_I18N");
                        panel2.add(this.buttonRefresh_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        // ---- buttonClose_I18N ----
                        this.buttonClose_I18N.setText("Close");
                        this.buttonClose_I18N.setName("buttonClose_I18N");
                        panel2.add(this.buttonClose_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        // ======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            // ---- buttonHelp ----
                            this.buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            this.buttonHelp.setEnabled(false);
                            this.buttonHelp.setName("buttonHelp");
                            toolBar.add(this.buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        setSize(555, 455);
    }

    //---- Listener Implementation ----
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Each action is handled in a later event, not inline. The root pane source comes from the
        // key stroke and window closing paths set up in allowEscapeOnKeyStroke, and that path
        // hides the dialog just like the close button.
        SwingUtilities.invokeLater(() -> {
            Object source = evt.getSource();
            if (source == StatusDialog.this.getRootPane()) {
                StatusDialog.this.setVisible(false);
            } else if (source == StatusDialog.this.buttonClose_I18N) {
                StatusDialog.this.setVisible(false);
            } else if (source == StatusDialog.this.buttonRefresh_I18N) {
                // Uses the selected page index as the index into tabs. With no page selected,
                // elementAt(-1) throws ArrayIndexOutOfBoundsException.
                StatusTab tab = (StatusTab) StatusDialog.this.tabs.elementAt(StatusDialog.this.tabbedPane.getSelectedIndex());
                StatusDialog.this.updateThreaded(tab);
            } else if (source == StatusDialog.this.buttonHelp) {
                CommonsCore.clearCacheValue(StatusDialog.this.helpID);
            }
        });

    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        // Runs on every selection change; -1 occurs during the reselect in setVisible and is
        // ignored. Refresh follows each selected tab's isUpdatable. A tab not yet in initialized
        // is recorded and updated once per showing, so returning to it later shows its earlier
        // data until refresh is pressed.
        if (evt.getSource() == this.tabbedPane) {
            int selectedIndex = this.tabbedPane.getSelectedIndex();
            if (selectedIndex == -1) {
                return;
            }
            StatusTab tab = (StatusTab) this.tabs.elementAt(selectedIndex);
            this.buttonRefresh_I18N.setEnabled(tab.isUpdatable());
            if (this.initialized.contains(tab)) {
                return;
            }
            this.initialized.addElement(tab);
            this.updateThreaded(tab);
        }
    }
}
