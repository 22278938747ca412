/*
 * A modal progress dialog for a BackgroundTask. setTask configures the buttons and the progress
 * display from the task. update is called repeatedly to refresh elapsed time, progress, ETA, the
 * message and an optional close countdown, and updateFinal switches the dialog into its finished
 * state. execute shows the dialog and blocks until a button, Escape or the window close hides it,
 * then returns the exit taken as a BUTTON_ constant. Button clicks go through actionPerformed,
 * which defers to the event dispatch thread, records exitButton and hides the dialog. An optional
 * TaskDialogCustom lives in the custom panel and receives the same update, updateFinal and
 * configuration calls.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.DateUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class TaskDialog extends JDialog implements ConfigurableUnit, ActionListener {

    /**
     * Icon resource URLs; updateFinal uses their string form as IconCache keys to pick the final
     * message icon by task status.
     */
    public static URL ICON_OK = com.lf.commons.dialog.TaskDialog.class .getResource("/com/lf/commons/resource/check2_16.png");
    public static URL ICON_INFO = com.lf.commons.dialog.TaskDialog.class .getResource("/com/lf/commons/resource/information_16.png");
    public static URL ICON_ERROR = com.lf.commons.dialog.TaskDialog.class .getResource("/com/lf/commons/resource/flash_16.png");
    public static URL ICON_WARNING = com.lf.commons.dialog.TaskDialog.class .getResource("/com/lf/commons/resource/warning_16.png");

    /**
     * Values returned by execute and accepted by getButton; they are not indices into the button
     * panel (see setDefaultButton).
     */
    public static final int BUTTON_BACKGROUND = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_CANCEL = 3;


    /**
     * Stays BUTTON_CANCEL unless actionPerformed records another exit, so a dialog hidden any
     * other way reports cancel.
     */
    private int exitButton = BUTTON_CANCEL;

    private BackgroundTask task = null;

    /**
     * Kept so update can rebuild the border caption with the elapsed time appended.
     */
    private String borderTitle = null;

    /**
     * Time of the last ETA refresh; because it starts at construction, the first ETA is computed
     * no sooner than one second after the dialog is created.
     */
    private Date lastETAUpdate = new Date();

    /**
     * Set only when update's close countdown runs out and clicks Cancel by itself.
     */
    private boolean timeout = false;

    /**
     * Enables the help button when non-null; it comes from the task's tag or from setHelpID.
     */
    private String helpID = null;

    /**
     * Optional extra component shown in panelCustom; it gets update, updateFinal and configuration
     * calls alongside the dialog.
     */
    private TaskDialogCustom customComp = null;

    /**
     * Only a GUI builder at design time may use this; at runtime it throws, and even at design
     * time init is skipped.
     */
    @Translations(entries = @TranslationEntry(key = "TITLE", text = "Task Dialog"))
    public TaskDialog() throws InstantiationException {
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * The owner check runs after super(owner), so a null owner still ends in NullPointerException.
     * At design time only the components are built; registration, listeners and the reset happen
     * in init.
     */
    public TaskDialog(Frame owner) {
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        super.setModal(true);
        this.initComponents();
        if (Beans.isDesignTime()) {
            return;
        }
        this.init();

    }

    /**
     * Same sequence as the Frame constructor, for dialogs owned by another dialog.
     */
    public TaskDialog(Dialog owner) {
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }
        super.setModal(true);
        this.initComponents();
        if (Beans.isDesignTime()) {
            return;
        }
        this.init();
    }

    /**
     * Runs once per instance after initComponents, because it needs the built buttons.
     */
    private void init() {
        CommonsCore.registerObject(this, com.lf.commons.dialog.TaskDialog.class);
        super.setTitle(CommonsCore.getText(com.lf.commons.dialog.TaskDialog.class, "TITLE"));
        Vector vButtons = new Vector(0);
        // Every JButton that collectComponents finds under buttonBar reports to actionPerformed,
        // which tells them apart by source.
        GuiUtils.collectComponents(buttonBar, vButtons, JButton.class .getName());
        int nSize = vButtons.size();
        for (int i = 0; i < nSize; i++) {
            ((JButton) vButtons.elementAt(i)).addActionListener(this);
        }
        // The vector is only scratch space for the lookup.
        vButtons.removeAllElements();
        // The auto-background option is hidden; setTask still sets its enabled state.
        checkBoxAutoBackground_I18N.setVisible(false);

        setTitle("");
        // Clears the builder's sample text. Close stays disabled until updateFinal, so while the
        // task runs the buttons can only send it to the background or cancel it.
        labelMessage.setText("");
        buttonClose_I18N.setEnabled(false);
    }

    /**
     * Events from this key binding and from the window close button carry the root pane as source,
     * which actionPerformed treats as Close. For example, with VK_ESCAPE, pressing Escape anywhere
     * in the focused dialog hides it with BUTTON_CLOSE. Each call adds another window listener.
     */
    public void allowEscapeOnKeyStroke(int nKeyCode) {
        KeyStroke key = KeyStroke.getKeyStroke(nKeyCode, 0);
        getRootPane().registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The window listener below then handles the close instead of Swing.
        super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
            }
        });
    }

    public void setBorderTitle(String borderTitle) {
        this.borderTitle = borderTitle;
        panel1.setBorder(new TitledBorder(borderTitle == null ? "" : borderTitle));
    }

    public JCheckBox getAutoBackground() {
        return checkBoxAutoBackground_I18N;
    }

    public JCheckBox getAutoClose() {
        return checkBoxAutoClose_I18N;
    }

    /**
     * Because the dialog is modal, setVisible(true) blocks until actionPerformed hides it, so
     * exitButton holds the chosen exit on return. Off the event dispatch thread the call waits
     * through invokeAndWait; if that throws, the exception is logged and the current exitButton is
     * returned.
     */
    public int execute() {
        Runnable codeTask = () -> setVisible(true);
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(codeTask);
            } catch (Exception e) {
                CommonsCore.logException(e);
            }
        } else {
            setVisible(true);
        }
        return exitButton;
    }

    /**
     * Looks up the window that contains parent and delegates to the Window overload.
     */
    public static TaskDialog createDefaultDialog(Component parent, Icon icon, String title, String borderTitle) {
        Window window = DialogUtils.getWindowParent(parent);
        return createDefaultDialog(window, icon, title, borderTitle);
    }

    /**
     * A window that is neither Frame nor Dialog, null included, gets the shared Swing owner
     * frame as owner, and a warning is logged.
     */
    public static TaskDialog createDefaultDialog(Window window, Icon icon, String title, String borderTitle) {
        TaskDialog td;
        if (window instanceof Frame) {
            td = new TaskDialog((Frame) window);
        } else if (window instanceof Dialog) {
            td = new TaskDialog((Dialog) window);
        } else {
            td = new TaskDialog(JOptionPane.getRootFrame());
            CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
        }
        // icon must be an ImageIcon, otherwise the cast fails.
        td.setIconImage(((ImageIcon) icon).getImage());
        td.setTitle(title);
        td.setBorderTitle(borderTitle);
        // Fixed 650x250 size; the dialog is centered over the window only when there is one,
        // otherwise the location from initComponents stays.
        td.setSize(650, 250);
        Dimension dim = td.getSize();
        if (window != null) {
            td.setLocation(DialogUtils.centerForWindow(window, dim.width, dim.height));
        }
        return td;
    }

    /**
     * whichParam indexes panel2's children in layout order: 0 Background, 1 Close, 2 Cancel, 3
     * help toolbar. So it does not match the BUTTON_ constants (index 1 is Close, while
     * BUTTON_CLOSE is 2). Out-of-range values are ignored.
     */
    public void setDefaultButton(int whichParam) {
        Component[] comps = panel2.getComponents();
        if (whichParam < 0 || whichParam >= comps.length) {
            return;
        }
        comps[whichParam].requestFocus();
    }

    /**
     * Maps a BUTTON_ constant to its button; any other value gives null.
     */
    public JButton getButton(int whichButton) {
        if (whichButton == BUTTON_BACKGROUND) {
            return buttonBackground_I18N;
        }
        if (whichButton == BUTTON_CLOSE) {
            return buttonClose_I18N;
        }
        if (whichButton == BUTTON_CANCEL) {
            return buttonCancel_I18N;
        }
        return null;
    }

    public boolean isTimeout() {
        return timeout;
    }

    /**
     * Must be called with a non-null task before update or updateFinal, which read it without
     * checks. Cancel works only for stoppable tasks, and exclusive tasks can't be sent to the
     * background. isShowDialog selects indeterminate mode: the bar animates with no percentage and
     * the ETA is hidden.
     */
    public void setTask(BackgroundTask task) {
        this.task = task;
        helpID = task.getTag();
        buttonHelp.setEnabled(helpID != null);
        buttonCancel_I18N.setEnabled(task.isStoppable());
        buttonBackground_I18N.setEnabled(!task.isExclusive());
        checkBoxAutoBackground_I18N.setEnabled(!task.isExclusive());
        boolean blnIndeterminate = task.isShowDialog();
        progressBar.setIndeterminate(blnIndeterminate);
        if (blnIndeterminate) {
            progressBar.setString(" ");
        }
        // Percentage text is never painted, in either mode.
        progressBar.setStringPainted(false);
        labelETAPrefix_I18N.setVisible(!blnIndeterminate);
        labelETA.setVisible(!blnIndeterminate);
    }

    /**
     * Meant to be called repeatedly while the task runs; each call recomputes from the task's
     * start time and the current clock rather than accumulating.
     */
    public void update() {
        Date started = task.getStartTime();
        String dur;
        Date currd = new Date();
        // A task without a start time counts as starting now, so its elapsed time is zero.
        if (started == null) {
            started = currd;
        }
        if (!task.isShowDialog()) {
            dur = DateUtils.formatElapsed(started, currd, DateUtils.FORMAT_HOURS_MINUTES_SECONDS);
            if (dur != null) {
                dur = "["+dur+"]";
            }
            // The caption becomes the border title plus the bracketed elapsed time, with two
            // spaces between them only when a border title exists; without one, just the bracketed
            // time shows.
            String tt1 = (borderTitle != null ? borderTitle : "");
            if (dur != null) {
                tt1 = tt1 + (borderTitle != null ? "  " : "") +dur;
            }
            panel1.setBorder(new TitledBorder(tt1));

            String eta = null;
            float progress = task.getProgress();
            // Progress is rounded to the bar's integer value, e.g. 42.6 becomes 43.
            int ival = Math.round(progress);
            progressBar.setValue(ival);
            // The ETA and its labels change at most once per 1000 ms; between refreshes the
            // previous text stays.
            if (currd.getTime() - lastETAUpdate.getTime() >= 1000) {
                // With zero progress no estimate is made, so the ETA and its prefix are hidden.
                if (progress > 0) {
                    eta = DateUtils.formatRemaining(started, currd, progress, DateUtils.FORMAT_HOURS_MINUTES_SECONDS);
                }
                labelETA.setText(eta != null ? eta : "--:--:--");
                labelETA.setVisible(eta != null);
                labelETAPrefix_I18N.setVisible(eta != null);
                lastETAUpdate = currd;
            }
        }
        int delay = task.getCloseDelay();
        if (task.isExclusive() && delay > 0 && buttonCancel_I18N.isEnabled()) {      // Show the remaining time on the cancel button and cancel when it runs out
            // The deadline is the start plus the delay in seconds, e.g. a start at 10:00:00 with a
            // delay of 30 gives 10:00:30. The long multiplication avoids int overflow for large
            // delays. The button then reads the translated Cancel text followed by the bracketed
            // remaining time.
            Date nextd = new Date(started.getTime() + delay * 1000L);
            dur = DateUtils.formatElapsed(currd, nextd, DateUtils.FORMAT_MINUTES_SECONDS);
            if (dur != null) {
                dur = "["+dur+"]";
                String lblClose = CommonsCore.getText(com.lf.commons.dialog.TaskDialog.class, "buttonCancel.text");
                buttonCancel_I18N.setText(lblClose + " " + dur);
            }
            // Once the deadline has passed, the timeout flag is set and Cancel is clicked, which
            // makes execute return BUTTON_CANCEL. The return skips the message and custom update
            // for this call.
            if (currd.getTime() > nextd.getTime()) {
                timeout = true;
                buttonCancel_I18N.doClick();
                return;
            }
        }
        // The message line shows the task's latest output on every call.
        labelMessage.setText(task.getLastOutput());
        if (customComp != null) {
            customComp.update();
        }
    }

    /**
     * Called once the task has ended; afterwards only Close, Escape or the window close button
     * hide the dialog.
     */
    public void updateFinal() {
        if (!task.isShowDialog()) {
            labelETA.setText("00:00:00");
            try {
                // Sleeps 100 ms on the calling thread after setting the ETA to zero.
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        } else {
            progressBar.setIndeterminate(false);
        }
        buttonBackground_I18N.setEnabled(false);
        buttonClose_I18N.setEnabled(true);
        allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        buttonClose_I18N.requestFocus();
        buttonCancel_I18N.setEnabled(false);
        // Auto-close applies only to tasks that completed or were cancelled, and only if the check
        // box is shown and ticked. Any other status keeps the dialog open with its message.
        if (checkBoxAutoClose_I18N.isVisible() &&  checkBoxAutoClose_I18N.isSelected() && (task.getStatus() == BackgroundTask.COMPLETED || task.getStatus() == BackgroundTask.CANCELLED)) {
            new Thread(() -> {
                try {
                    // Waits for the TaskDialogTimeout event value, 2000 ms by default, then
                    // rechecks the box, so unticking it during the wait keeps the dialog open. The
                    // click reaches actionPerformed, which moves the work to the event dispatch
                    // thread.
                    Thread.sleep((Integer)CommonsCore.getEventValue("TaskDialogTimeout", 2000));
                    if (checkBoxAutoClose_I18N.isSelected()) {
                        buttonClose_I18N.doClick();
                    }
                } catch (Exception ex) {
                }
            }, "[commons] Task Dialog Final Updater").start();
            // Returning here skips the final message icon and the custom component's updateFinal.
            return;
        }
        String lastMsg = task.getLastOutput();
        if (lastMsg != null && !lastMsg.trim().isEmpty()) {   // A message was set. Display it with an icon matching the task status.

            ImageIcon ico;
            // PAUSED shows the info icon, FAILED the warning icon, ERROR the error icon, and every
            // other status the OK icon.
            int status = task.getStatus();
            if (status == BackgroundTask.PAUSED) {
                ico = (ImageIcon) IconCache.getInstance().request(ICON_INFO.toString());
            } else if (status == BackgroundTask.FAILED) {
                ico = (ImageIcon) IconCache.getInstance().request(ICON_WARNING.toString());
            } else if (status == BackgroundTask.ERROR) {
                ico = (ImageIcon) IconCache.getInstance().request(ICON_ERROR.toString());
            } else {
                ico = (ImageIcon) IconCache.getInstance().request(ICON_OK.toString());
            }
            labelMessage.setMessageText(lastMsg, ico);
        }
        if (customComp != null) {
            customComp.updateFinal();
        }

    }

    /**
     * Restores the custom component's settings first, then the dialog's own state and the
     * auto-close check box under the keys "this" and "checkBoxAutoClose". storeUnit writes the
     * same keys.
     */
    @Override
    public void configureUnit(String identifier, Configuration cfg) {
        if (customComp != null && customComp instanceof ConfigurableUnit) {
            ((ConfigurableUnit) customComp).configureUnit(identifier, cfg);
        }
        ComponentStateUtils.restoreState(identifier, cfg, this, "this");
        ComponentStateUtils.restoreCheckBox(identifier, cfg, checkBoxAutoClose_I18N, "checkBoxAutoClose");
    }

    /**
     * Workspace registration and unregistration need no action here.
     */
    @Override
    public void unitRegistered(Workspace workspace, String identifier) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String identifier) {
    }

    /**
     * Saves in the reverse order of configureUnit; the key names must stay in step with it.
     */
    @Override
    public void storeUnit(String ident, Configuration config) {
        ComponentStateUtils.saveState(ident, config, this, "this");
        ComponentStateUtils.saveCheckBox(ident, config, checkBoxAutoClose_I18N, "checkBoxAutoClose");
        if (customComp != null && customComp instanceof ConfigurableUnit) {
            ((ConfigurableUnit) customComp).storeUnit(ident, config);
        }
    }

    /**
     * Replaces the help identifier taken from the task's tag; the help button is enabled only
     * while it is non-null.
     */
    public void setHelpID(String helpID) {
        this.helpID = helpID;
        buttonHelp.setEnabled(this.helpID != null);
    }

    /**
     * A null comp, or one whose getComponent is null, fails with NullPointerException before
     * anything changes. The previous custom component is told it was removed before the panel is
     * cleared, and the new one is notified only after its component is in place.
     */
    public void setCustomComponent(TaskDialogCustom comp) {
        if (comp.getComponent() == null) {
            throw new NullPointerException();
        }
        if (customComp != null) {
            customComp.customRemoved(this);
        }
        customComp = comp;
        panelCustom.removeAll();
        panelCustom.add(customComp.getComponent(), BorderLayout.CENTER);
        comp.customAdded(this);
    }

    public MessageLabel getLabelMessage() {
        return labelMessage;
    }

    /**
     * Builds the component tree: a titled panel holding the progress bar, message line, custom
     * panel and a bottom row with check boxes and ETA, above a button bar. The sample texts set
     * here are replaced by init and setTask at runtime.
     */
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        panel1 = new JPanel();
        JPanel panel5 = new JPanel();
        progressBar = new JProgressBar();
        labelMessage = new MessageLabel();
        panelCustom = new JPanel();
        JPanel panel7 = new JPanel();
        checkBoxAutoClose_I18N = new JCheckBox();
        checkBoxAutoBackground_I18N = new JCheckBox();
        labelETAPrefix_I18N = new JLabel();
        labelETA = new JLabel();
        buttonBar = new JPanel();
        JPanel panel3 = new JPanel();
        panel2 = new JPanel();
        buttonBackground_I18N = new JButton();
        buttonClose_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        buttonHelp = new JButton();
        JPanel panel6 = new JPanel();

        //======== this ========
        setTitle("Task Dialog");
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
            dialogPane.setName("dialogPane");
            dialogPane.setLayout(new BorderLayout());

            //======== panel1 ========
            {
                panel1.setBorder(new TitledBorder(null, "Running background task",
                        TitledBorder.LEADING, TitledBorder.TOP));
                panel1.setName("panel1");
                panel1.setLayout(new TableLayout(
                        new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
                ((TableLayout) panel1.getLayout()).setHGap(5);
                ((TableLayout) panel1.getLayout()).setVGap(5);

                //======== panel5 ========
                {
                    panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
                    panel5.setName("panel5");
                    // Columns: one filling column and three preferred ones. Rows: progress bar
                    // (0), message fixed at 20 pixels (2), custom panel taking the remaining
                    // height (4) and the options and ETA row (6), with 5-pixel gap rows between
                    // them.
                    panel5.setLayout(new TableLayout(
                            new double[][]{{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 5, 20, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
                    ((TableLayout) panel5.getLayout()).setHGap(5);

                    //---- progressBar ----
                    progressBar.setName("progressBar");
                    panel5.add(progressBar, new TableLayoutConstraints(0, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));

                    //---- labelMessage ----
                    labelMessage.setText("<html><i>C:\\Temp\\sample.txt</i></html>");
                    labelMessage.setVerticalAlignment(SwingConstants.TOP);
                    labelMessage.setName("labelMessage");
                    panel5.add(labelMessage, new TableLayoutConstraints(0, 2, 3, 2, TableLayout.FULL, TableLayout.CENTER));

                    //======== panelCustom ========
                    {
                        panelCustom.setBorder(new EmptyBorder(5, 0, 0, 0));
                        panelCustom.setName("panelCustom");
                        panelCustom.setLayout(new BorderLayout());
                    }
                    panel5.add(panelCustom, new TableLayoutConstraints(0, 4, 3, 4, TableLayout.FULL, TableLayout.FULL));

                    //======== panel7 ========
                    {
                        panel7.setName("panel7");
                        panel7.setLayout(new TableLayout(
                                new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
                        ((TableLayout) panel7.getLayout()).setHGap(5);
                        ((TableLayout) panel7.getLayout()).setVGap(5);

                        //---- checkBoxAutoClose_I18N ----
                        checkBoxAutoClose_I18N.setText("Close when finished");
                        checkBoxAutoClose_I18N.setName("checkBoxAutoClose_I18N");
                        panel7.add(checkBoxAutoClose_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                        //---- checkBoxAutoBackground_I18N ----
                        checkBoxAutoBackground_I18N.setText("Always in background");
                        checkBoxAutoBackground_I18N.setName("checkBoxAutoBackground_I18N");
                        panel7.add(checkBoxAutoBackground_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
                    }
                    panel5.add(panel7, new TableLayoutConstraints(0, 6, 0, 6, TableLayout.FULL, TableLayout.FULL));

                    //---- labelETAPrefix_I18N ----
                    labelETAPrefix_I18N.setText("ETA");
                    labelETAPrefix_I18N.setName("labelETAPrefix_I18N");
                    panel5.add(labelETAPrefix_I18N, new TableLayoutConstraints(1, 6, 1, 6, TableLayout.FULL, TableLayout.FULL));

                    //---- labelETA ----
                    labelETA.setText("00:00:00");
                    labelETA.setName("labelETA");
                    panel5.add(labelETA, new TableLayoutConstraints(2, 6, 3, 6, TableLayout.FULL, TableLayout.FULL));
                }
                panel1.add(panel5, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
            }
            dialogPane.add(panel1, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
                buttonBar.setName("buttonBar");
                buttonBar.setLayout(new BorderLayout());

                //======== panel3 ========
                {
                    panel3.setName("panel3");
                    panel3.setLayout(new FlowLayout());

                    //======== panel2 ========
                    {
                        panel2.setName("panel2");
                        // The child order Background, Close, Cancel, help toolbar is what
                        // setDefaultButton indexes.
                        panel2.setLayout(new TableLayout(
                                new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
                        ((TableLayout) panel2.getLayout()).setHGap(5);

                        //---- buttonBackground_I18N ----
                        buttonBackground_I18N.setText("Background");
                        buttonBackground_I18N.setName("buttonBackground_I18N");
                        panel2.add(buttonBackground_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- buttonClose_I18N ----
                        buttonClose_I18N.setText("Close");
                        buttonClose_I18N.setName("buttonClose_I18N");
                        panel2.add(buttonClose_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                        //---- buttonCancel_I18N ----
                        buttonCancel_I18N.setText("Cancel");
                        buttonCancel_I18N.setName("buttonCancel_I18N");
                        panel2.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));

                        //======== toolBar ========
                        {
                            toolBar.setFloatable(false);
                            toolBar.setName("toolBar");

                            //---- buttonHelp ----
                            buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                            buttonHelp.setEnabled(false);
                            buttonHelp.setName("buttonHelp");
                            toolBar.add(buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, BorderLayout.EAST);

                //======== panel6 ========
                {
                    panel6.setBorder(new EmptyBorder(0, 5, 0, 0));
                    panel6.setName("panel6");
                    panel6.setLayout(new BorderLayout());
                }
                buttonBar.add(panel6, BorderLayout.WEST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Sizes the dialog to its preferred size and positions it over the owner;
        // createDefaultDialog may resize and move it afterwards.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel panel1;
    private JProgressBar progressBar;
    private MessageLabel labelMessage;
    private JPanel panelCustom;
    private JCheckBox checkBoxAutoClose_I18N;
    private JCheckBox checkBoxAutoBackground_I18N;
    private JLabel labelETAPrefix_I18N;
    private JLabel labelETA;
    private JPanel buttonBar;
    private JPanel panel2;
    private JButton buttonBackground_I18N;
    private JButton buttonClose_I18N;
    private JButton buttonCancel_I18N;
    private JButton buttonHelp;

    @Override
    public void actionPerformed(ActionEvent e) {
        // Handling is deferred to the event dispatch thread, so clicks made from other threads,
        // such as the auto-close thread, change exitButton and visibility there. Hiding the dialog
        // releases the modal wait in execute.
        SwingUtilities.invokeLater(() -> {
            Object source = e.getSource();
            if (source == buttonBackground_I18N) {
                exitButton = BUTTON_BACKGROUND;
                setVisible(false);
            } else if (source == getRootPane() || source == buttonClose_I18N) {
                exitButton = BUTTON_CLOSE;
                setVisible(false);
            } else if (source == getRootPane() || source == buttonCancel_I18N) {
                exitButton = BUTTON_CANCEL;
                setVisible(false);
            } else if (source == buttonHelp) {
                // Help only passes helpID to CommonsCore.clearCacheValue and leaves the dialog
                // open.
                CommonsCore.clearCacheValue(helpID);
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
