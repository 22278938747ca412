/*
 * Builds and runs modal choice dialogs: a titled panel with an icon, an HTML message and an
 * optional check box, above a row of buttons. execute() shows the dialog and returns the
 * zero-based position of the clicked button in that row, or -1 when no row button was clicked, as
 * with the key registered by allowEscapeOnKeyStroke. Callers configure an instance, usually one
 * from createDefaultDialog, and add buttons in the order that defines those positions before
 * calling execute(); actionPerformed records the position and hides the dialog, which ends the
 * blocking setVisible call. The static show and create methods are ready-made dialogs for
 * overwriting files, invalid files, data loss, runtime and policy-file checks, active tasks and
 * auto-off countdowns, and each maps the returned position to its own result. Texts come from the
 * translation table on the constructor through CommonsCore.getText, and the window state is saved
 * and restored through the ConfigurableUnit methods.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.DropDownButton;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.swing.button.MenuEntry;
import com.lf.commons.tasks.TaskManager;
import com.lf.commons.util.StringUtils2;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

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
import java.beans.Beans;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.vfs2.FileObject;

/**
 * The dialog listens to itself for every row button, the drop-down button, the help button and the
 * escape key stroke, so every path that ends execute() through a click or key goes through
 * actionPerformed. As a ConfigurableUnit it lets the workspace keep its dialog state under the
 * component name "this".
 */
public class ChoiceDialog extends JDialog implements ConfigurableUnit, ActionListener
{
    /**
     * Classpath locations of the message icons; the factories pass their toString() form to
     * IconCache.getIcon as the key for the icon shown beside the message.
     */
    public static final URL ICON_INFO = ChoiceDialog.class.getResource("/com/lf/commons/resource/information_32.png");
    public static final URL ICON_WARNING = ChoiceDialog.class.getResource("/com/lf/commons/resource/warning_32.png");
    public static final URL ICON_ERROR = ChoiceDialog.class.getResource("/com/lf/commons/resource/flash_32.png");
    public static final URL ICON_ASKING = ChoiceDialog.class.getResource("/com/lf/commons/resource/help2_32.png");
    
    /**
     * Identifiers accepted by addButton(int) to choose a translated label. They are not what
     * execute() returns, which is the button's position in the row: in createDataLossDialog,
     * Cancel is added with BUTTON_CANCEL = 2 but yields 1, because it is the second button.
     */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    public static final int BUTTON_YES = 3;
    public static final int BUTTON_NO = 4;
    public static final int BUTTON_YES_TO_ALL = 5;
    public static final int BUTTON_NO_TO_ALL = 6;
    public static final int BUTTON_IGNORE = 7;
    public static final int BUTTON_CONTINUE = 8;
    public static final int BUTTON_RETRY = 9;
    public static final int BUTTON_SKIP = 10;
    public static final int BUTTON_CLOSE = 11;

    /**
     * Result of the current execute() call: reset to -1 before the dialog is shown, and set by
     * actionPerformed to the position of the clicked row button.
     */
    private int exitButton = -1;
    /**
     * Held for the help button; while it is null the help button stays disabled (see setHelpID).
     */
    private String helpID = null;
    
    /**
     * References kept from initComponents so that the setters can change the titled border, the
     * icon, the message, the check box and the two button panels after construction.
     */
    private JPanel panel1;
    private JLabel labelIcon;
    private JLabel labelHelp;
    private JCheckBox checkBoxFlag_I18N;
    private JPanel panelURL;
    private JPanel panelButtons;
    private JButton buttonHelp;
    
    /**
     * Default texts for every key this class passes to CommonsCore.getText. Placeholders such as
     * %file%, %url% and %version% are replaced by the factory methods before the text reaches
     * setMessageText; the HTML wrappers let JLabel break the lines at the br tags.
     */
    @Translations (entries = { 
          @TranslationEntry (key = "TITLE", value = "Choice Dialog"),
          @TranslationEntry (key = "OK", value = "OK"),
          @TranslationEntry (key = "CANCEL", value = "Cancel"),
          @TranslationEntry (key = "YES", value = "Yes"),
          @TranslationEntry (key = "NO", value = "No"),
          @TranslationEntry (key = "YES_TO_ALL", value = "Yes to all"),
          @TranslationEntry (key = "NO_TO_ALL", value = "No to all"),
          @TranslationEntry (key = "IGNORE", value = "Ignore"),
          @TranslationEntry (key = "CONTINUE", value = "Continue"),
          @TranslationEntry (key = "RETRY", value = "Retry"),
          @TranslationEntry (key = "SKIP", value = "Skip"),
          @TranslationEntry (key = "CLOSE", value = "Close"),
          
          @TranslationEntry (key = "INFO", value = "Info"),
          @TranslationEntry (key = "WARNING", value = "Warning"),
          @TranslationEntry (key = "ERROR", value = "Error"),
          @TranslationEntry (key = "QUESTION", value = "Question"),
          
          @TranslationEntry (key = "OVERWRITING", value = "Overwrite existing file"),
          @TranslationEntry (key = "ASK_OVERWRITING", value = "<html>Shall the existing file and its contents be overwritten?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%file%</html>"),
          @TranslationEntry (key = "ASK_OVERWRITING_URL", value = "<html>Shall the existing network file and its contents be overwritten?<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br>%url%</html>"),
          @TranslationEntry (key = "BUTTON_OVERWRITE", value = "Overwrite"),
          @TranslationEntry (key = "BUTTON_OVERWRITE_ALL", value = "Overwrite All"),
          @TranslationEntry (key = "BUTTON_KEEP", value = "Keep"),
          @TranslationEntry (key = "BUTTON_KEEP_ALL", value = "Keep All"),
          @TranslationEntry (key = "BUTTON_IGNORE", value = "Ignore"),
          @TranslationEntry (key = "BUTTON_IGNORE_ALL", value = "Ignore All"),
          @TranslationEntry (key = "IGNORE_LOSERS", value = "Ignore invalid files"),
          @TranslationEntry (key = "ASK_IGNORE_LOSERS", value = "<html>Some of the specified files are invalid and cannot be used here.<br>You may now continue with the appropriate files left.<br>&nbsp;<br>%file%</html>"),
          @TranslationEntry (key = "DATA_LOSS", value = "Data loss warning"),
          @TranslationEntry (key = "ASK_DATA_LOSS", value = "<html>Files or resources may be deleted for the current settings.<br>You will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),

          @TranslationEntry (key = "INVALID_JAVA", value = "Invalid Java version"),
          @TranslationEntry (key = "INVALID_JAVA_MSG", value = 
                "<html>This application requires Java %version% to execute properly.<br> <br>" +
                "Please install a valid Java runtime environment first<br>" +
                "or visit our website for newer application versions.<br>&nbsp;<br></html>"),

          @TranslationEntry (key = "INVALID_UKS", value = "Unlimited Key Strength Required"),
          @TranslationEntry (key = "INVALID_UKS_MSG", value =  
                "<html>This application requires unlimited key strength to execute properly.<br>" +
                "Please install the <b>JCE Unlimited Strength Jurisdiction Policy Files</b> first.<br> <br>" + 
                "Due to export/import regulations for very strong cryptography in some countries<br>" +
                "the standard Java Runtime Environment allows only for key lengths up to 128 bits.<br> <br>" +
                "You are advised to consult your export/import control counsel or attorney <br>" +
                "to determine the exact requirements for your country.</html>"),
          @TranslationEntry (key = "INVALID_UKS_INSTALL", value = "Install & Restart"),

          @TranslationEntry (key = "RESET_UKS", value = "Unlimited Key Strength Enabled"),
          @TranslationEntry (key = "RESET_UKS_MSG", value =
                "<html>This application currently uses unlimited key strength<br>" +
                "which can now be reset to limited key strength <= 128 Bits.</html>"),
          @TranslationEntry (key = "RESET_UKS_RESET", value = "Reset & Restart"),

          @TranslationEntry (key = "TERMINATE", value = "Terminate"),
          @TranslationEntry (key = "TERMINATE_TASKS_EXIT", value = "<html>There are active background tasks.<br>Do you want to terminate them now?</html>"),
          @TranslationEntry (key = "TERMINATE_TASKS_NO_EXIT", value = "<html>There are active background tasks.<br>Termination might result in corrupted data or data loss!<br>&nbsp;<p>Do you want to terminate them nevertheless?</html>"),
          
          @TranslationEntry (key = "TERMINATE_CANCEL", value = "Auto-off function"),
          @TranslationEntry (key = "TERMINATE_CANCEL_EXIT", value = "<html>This program will be closed automatically in an instant.<br>&nbsp;<p>Do you really want to exit now?</html>"),
          @TranslationEntry (key = "TERMINATE_CANCEL_STANDBY", value = "<html>Your computer will enter standby mode automatically in an instant.<br>&nbsp;<p>Do you really want to enter standby mode now?</html>"),
          @TranslationEntry (key = "TERMINATE_CANCEL_LOGOFF", value = "<html>You will be logged off automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to be logged off now?</html>"),
          @TranslationEntry (key = "TERMINATE_CANCEL_REBOOT", value = "<html>Your computer will be rebooted automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to reboot now?</html>"),
          @TranslationEntry (key = "TERMINATE_CANCEL_SHUTDOWN", value = "<html>You computer will be turned off automatically in an instant.<br>Please close all open programs to avoid corrupted data or data loss!<br>&nbsp;<p>Do you really want to turn it off now?</html>"),
          @TranslationEntry (key = "TERMINATE_NORMAL", value = "Normal"),
          @TranslationEntry (key = "TERMINATE_EXIT", value = "Exit"),
          @TranslationEntry (key = "TERMINATE_STANDBY", value = "Standby"),
          @TranslationEntry (key = "TERMINATE_LOGOFF", value = "Log Off"),
          @TranslationEntry (key = "TERMINATE_REBOOT", value = "Reboot"),
          @TranslationEntry (key = "TERMINATE_SHUTDOWN", value = "Shutdown"),
          
          @TranslationEntry (key = "FLAG_TEXT", value = "Do not show again")
       })
    public ChoiceDialog()
       throws InstantiationException
    {
       // Only a GUI builder at design time may use the no-argument constructor. At run time a
       // dialog needs a Frame or Dialog owner, so this constructor refuses with an
       // InstantiationException.
       if (!Beans.isDesignTime())
          throw new InstantiationException("Do not use this constructor!");
       
       initComponents();
    }
    public ChoiceDialog(Frame owner)
    {
        super(owner);
        // The null check follows super(owner) because a Java constructor must call super first; a
        // null owner ends construction with a NullPointerException before any components exist.
        if (owner == null)
            throw new NullPointerException("Frame owner must not be null");
                
        // Modal, so that execute() blocks in setVisible(true) until actionPerformed hides the
        // dialog. initComponents must run before init, because init uses buttonHelp and the check
        // box that initComponents creates.
        super.setModal(true);
        initComponents();
        // At design time init is skipped, so a builder never reaches CommonsCore registration or
        // the translation lookups.
        if (Beans.isDesignTime())
            return;
        
        init();
    }

    /**
     * Same sequence as the Frame constructor, for dialogs opened on top of another dialog.
     */
    public ChoiceDialog(Dialog owner)
    {
        super(owner);
        if (owner == null)
            throw new NullPointerException("Dialog owner must not be null");
                
        super.setModal(true);
        initComponents();
        if (Beans.isDesignTime())
            return;
        
        init();
    }
    
    /**
     * Registers the instance with CommonsCore, wires the help button to actionPerformed and hides
     * the check box until setFlagText shows it. The title ends up empty, so the factories call
     * setTitle afterwards.
     */
    private void init()
    {
        CommonsCore.registerObject(this, ChoiceDialog.class);
        super.setTitle(CommonsCore.getText(ChoiceDialog.class, "TITLE"));
        
        buttonHelp.addActionListener(this);
        checkBoxFlag_I18N.setVisible(false);
        setTitle("");
    }
        
    /**
     * Appends a translated standard button to the right-aligned row. Its position after earlier
     * additions is the value execute() returns when it is clicked: adding OK and then CANCEL gives
     * 0 and 1. An ID outside 1 to 11 adds nothing and returns null, so chained calls such as
     * setName need a valid ID.
     */
    public JButton addButton(int ID)
    {
        JButton button = null;
        if (ID == BUTTON_OK)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "OK"));
        else if (ID == BUTTON_CANCEL)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "CANCEL"));
        else if (ID == BUTTON_YES)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "YES"));
        else if (ID == BUTTON_NO)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "NO"));
        else if (ID == BUTTON_YES_TO_ALL)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "YES_TO_ALL"));
        else if (ID == BUTTON_NO_TO_ALL)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "NO_TO_ALL"));
        else if (ID == BUTTON_IGNORE)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "IGNORE"));
        else if (ID == BUTTON_CONTINUE)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "CONTINUE"));
        else if (ID == BUTTON_RETRY)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "RETRY"));
        else if (ID == BUTTON_SKIP)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "SKIP"));
        else if (ID == BUTTON_CLOSE)
            button = new JButton(CommonsCore.getText(ChoiceDialog.class, "CLOSE"));

        // Registering this dialog as listener is what lets a click on the button end execute().
        if (button != null)
        {
            panelButtons.add(button);
            button.addActionListener(this);
        }
        return button;
    }
    
    /**
     * Free-text variant of addButton. A null text becomes an empty label, and the button counts in
     * the row positions just as the standard ones do.
     */
    public JButton addButton(String text)
    {
        JButton button = new JButton(text != null ? text : "");
        panelButtons.add(button);
        button.addActionListener(this);
        return button;
    }
    
    /**
     * Adds a drop-down button to the same row. A plain click on it closes the dialog with its row
     * position, which showActiveTasksDialog reads as the auto-off choice.
     */
    public DropDownButton addComboButton(String text)
    {
        DropDownButton button = new DropDownButton(text != null ? text : "");
        panelButtons.add(button);
        button.addActionListener(this);
        return button;
    }
    
    /**
     * Places a link button in the separate left panel without a listener from this dialog.
     * Clicking it neither closes the dialog nor shifts the row positions that execute() reports.
     */
    public HyperlinkButton addHyperlinkButton(String text, String urlLink)
    {
        HyperlinkButton button = new HyperlinkButton(text != null ? text : "", null, urlLink);
        panelURL.add(button);
        return button;
    }
    
    /**
     * Makes the given key, pressed without modifiers, close the dialog with result -1: the key
     * action's source is the root pane, which actionPerformed treats as a dismissal. The window
     * close box is set to do nothing and is left to ChoiceDialogCloseListener. Each call registers
     * one more close listener, so call it once per dialog.
     */
    public void allowEscapeOnKeyStroke(int keyStroke)
    {
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(keyStroke, 0);
        super.getRootPane().registerKeyboardAction(this, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new ChoiceDialogCloseListener(this));
    }
    
    /**
     * Replaces the titled border of the message panel; a null title gives an empty one.
     */
    public void setBorderTitle(String borderTitle)
    {
        panel1.setBorder(new TitledBorder(borderTitle != null ? borderTitle : ""));
    }
    
    /**
     * A null icon leaves the icon label empty.
     */
    public void setMessageIcon(Icon icon)
    {
        labelIcon.setIcon(icon);
    }
    
    /**
     * The text may be HTML, as the translated messages are; null becomes an empty message.
     */
    public void setMessageText(String text)
    {
        labelHelp.setText(text != null ? text : "");
    }
       
    /**
     * Shows the check box with the given label, or hides it when text is null. Read its state
     * after execute() with isFlagSelected.
     */
    public void setFlagText(String text, boolean selected)
    {
       checkBoxFlag_I18N.setVisible(text != null);
       checkBoxFlag_I18N.setText(text != null ? text : "");
       checkBoxFlag_I18N.setSelected(selected);
    }
    
    /**
     * Shows the check box with the translated FLAG_TEXT label and the given initial state.
     */
    public void setFlagText(boolean selected)
    {
       checkBoxFlag_I18N.setVisible(true);
       checkBoxFlag_I18N.setText(CommonsCore.getText(ChoiceDialog.class, "FLAG_TEXT"));
       checkBoxFlag_I18N.setSelected(selected);
    }
    
    public boolean isFlagSelected()
    {
       return checkBoxFlag_I18N.isSelected();
    }
    
    /**
     * Shows the dialog, blocks until it is hidden because the dialog is modal, and then returns
     * the recorded position or -1. Off the event thread it waits through invokeAndWait; an
     * exception from that call is logged, and the method returns whatever exitButton then holds.
     */
    public int execute()
    {
        // Reset so that a reused dialog does not report the button from its previous run.
        exitButton = -1;
        Runnable runnable = () -> setVisible(true);
        // Swing windows must be shown on the event dispatch thread. On that thread the modal
        // setVisible call runs its own event loop, so clicks are still handled while this method
        // waits.
        if (!SwingUtilities.isEventDispatchThread())
        {
            try 
            {
                SwingUtilities.invokeAndWait(runnable);
            } 
            catch (Exception e) 
            {
                CommonsCore.logException(e);
            }
        }
        else
        {
            setVisible(true);
        }
        return exitButton;
    }
    
    /**
     * Dialog titled with the translated INFO text and the information icon; the caller adds the
     * message and the buttons before calling execute().
     */
    public static ChoiceDialog createInfoDialog(Component component)
    {
        String title = CommonsCore.getText(ChoiceDialog.class, "INFO");
        return ChoiceDialog.createDefaultDialog(component, ICON_INFO.toString(), title);
    }
    
    /**
     * Same as createInfoDialog, with the WARNING title and the warning icon.
     */
    public static ChoiceDialog createWarningDialog(Component component)
    {
        String title = CommonsCore.getText(ChoiceDialog.class, "WARNING");
        return ChoiceDialog.createDefaultDialog(component, ICON_WARNING.toString(), title);
    }
    
    /**
     * Same as createInfoDialog, with the ERROR title and the error icon.
     */
    public static ChoiceDialog createErrorDialog(Component component)
    {
        String title = CommonsCore.getText(ChoiceDialog.class, "ERROR");
        return ChoiceDialog.createDefaultDialog(component, ICON_ERROR.toString(), title);
    }
    
    /**
     * Same as createInfoDialog, with the QUESTION title and the asking icon.
     */
    public static ChoiceDialog createAskingDialog(Component component)
    {
        String title = CommonsCore.getText(ChoiceDialog.class, "QUESTION");
        return ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(), title);
    }
    
    /**
     * Common base for all the factories. It finds the owner window of component, builds the dialog
     * with the matching constructor, sets the icon, border title and window title, and centers a
     * 450 by 250 dialog over the owner. Callers that resize afterwards keep the position computed
     * for 450 by 250.
     */
    public static ChoiceDialog createDefaultDialog(Component component, String iconURLS, String title)
    {
        Window parent = DialogUtils.getWindowParent(component);
        ChoiceDialog dialog;
        // Frame and Dialog owners need different constructors. Any other result, such as no window
        // at all, falls back to the shared root frame of JOptionPane and logs message code
        // COMMONS-0006 as a warning.
        if (parent instanceof Frame)
        {
            dialog = new ChoiceDialog((Frame) parent);
        }
        else if (parent instanceof Dialog)
        {    
            dialog = new ChoiceDialog((Dialog) parent);
        }
        else
        {
            dialog = new ChoiceDialog(JOptionPane.getRootFrame());
            CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
        }
        dialog.setMessageIcon(IconCache.getIcon(iconURLS));
        dialog.setBorderTitle(title);
        dialog.setTitle(title);
        dialog.setSize(450, 250);
        // The size read back is the dialog's own, which centerForWindow uses to place it over the
        // parent. Without a parent the location set by initComponents stays.
        Dimension parentSize = dialog.getSize();
        if (parent != null)
            dialog.setLocation(DialogUtils.centerForWindow(parent, parentSize.width, parentSize.height));
        return dialog;
    }
    
    /**
     * Asks about overwriting one local file and returns true only for the first button, Overwrite
     * (0). Keep (1), Cancel (2) and escape (-1) all give false.
     */
    public static boolean showFileOverwriteDialog(Component component, File file, String helpID)
    {
        ChoiceDialog dialog = ChoiceDialog.createFileOverwriteDialog(component, file, helpID);
        String eventID = "Commons_ShowFileOverwrite";
        // Each ready-made dialog brackets execute() with getEventValue and notifyEvent under one
        // event ID. When adding a dialog, keep both calls paired with the same ID.
        CommonsCore.getEventValue(eventID, dialog);
        int ret = dialog.execute();
        CommonsCore.notifyEvent(eventID);
        return ret == 0;
    }
    
    /**
     * Builds the overwrite question without showing it, so a caller can adjust it before
     * execute(). The button order Overwrite, Keep, Cancel fixes the results 0, 1 and 2.
     */
    public static ChoiceDialog createFileOverwriteDialog(Component component, File file, String helpID)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                CommonsCore.getText(ChoiceDialog.class, "OVERWRITING"));
        
        // Backslashes become forward slashes for display, e.g. C:\data\a.txt is shown as
        // C:/data/a.txt.
        String textFile = file.toString().replaceAll("([\\\\])", "/");
        // quoteReplacement stops a $ or a backslash in the path from being read by replaceAll as a
        // group reference.
        dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "ASK_OVERWRITING").replaceAll("(%file%)", Matcher.quoteReplacement(textFile)));

        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(440, 230));
        dialog.setHelpID(helpID);
        
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
        dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
        // Focus starts on Keep (position 1), not on Overwrite.
        dialog.setDefaultButton(1);
        return dialog;
    }
    
    /**
     * Same question for a file object reached over a connection. The address shown is what
     * VFSUtils.getDisplayURIWithoutCredentials returns for the given connection, and the result is
     * true only for Overwrite (0).
     */
    public static boolean showFileOverwriteDialog(Component component, FileObject fileObject, 
            VFSConnection connection, String helpID)
    {
        ChoiceDialog dialog = ChoiceDialog.createFileOverwriteDialog(component, fileObject, connection, helpID);
        String eventID = "Commons_ShowFileOverwrite";
        CommonsCore.getEventValue(eventID, dialog);
        int ret = dialog.execute();
        CommonsCore.notifyEvent(eventID);
        return ret == 0;
    }
    
    public static ChoiceDialog createFileOverwriteDialog(Component component, FileObject fileObject, 
            VFSConnection connection, String helpID)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                CommonsCore.getText(ChoiceDialog.class, "OVERWRITING"));
                
        // The address is inserted at %url% through StringUtils2.replaceAll; the buttons and focus
        // match the local variant.
        String textURI = VFSUtils.getDisplayURIWithoutCredentials(fileObject, connection);
        dialog.setMessageText(StringUtils2.replaceAll(CommonsCore.getText(ChoiceDialog.class, "ASK_OVERWRITING_URL"), "(%url%)", textURI));

        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(440, 230));
        dialog.setHelpID(helpID);
        
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
        dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);
        return dialog;
    }
 
    
    /**
     * Checks a batch of files before they are written. Null or non-existing entries pass through
     * unchanged, existing ones are asked about one by one, and the array returned holds, in input
     * order, the entries the caller may write. The method returns null when the user cancels or
     * escapes, discarding earlier answers, and files itself must not be null because the loops
     * iterate over it.
     */
    public static File[] showFileOverwriteDialog(Component component, File[] files, String helpID)
    {
        boolean overwriteAll = false;
        boolean keepAll = false;
        Vector<Object> validFiles = new Vector<Object>(0);
        // The first pass counts existing files, so the two All buttons are enabled only when at
        // least two files would be asked about.
        int existing = 0;
        for (File file : files)
        {
            if (file != null && file.exists())
                existing++;
        }
            
        for (File file : files)
        {        
            if (file != null && file.exists())
            {
                // Once Overwrite All or Keep All has been chosen, later existing files are decided
                // without another dialog.
                if (overwriteAll)
                    validFiles.addElement(file);
                else if (keepAll) 
                    continue;
                else
                {
                    ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                            CommonsCore.getText(ChoiceDialog.class, "OVERWRITING"));
                    
                    String textFile = file.toString().replaceAll("([\\\\])", "/");
                    dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "ASK_OVERWRITING").replaceAll("(%file%)", Matcher.quoteReplacement(textFile)));

                    dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
                    dialog.setSize(new Dimension(550, 230));
                    dialog.setHelpID(helpID);
                    
                    // Button positions are Overwrite 0, Overwrite All 1, Keep 2, Keep All 3 and
                    // Cancel 4; the branches on ret below depend on this order.
                    dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
                    JButton buttonAll = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE_ALL"));
                    buttonAll.setName("BUTTON_OVERWRITE_ALL");
                    buttonAll.setEnabled(existing >= 2);
                    dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
                    buttonAll = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP_ALL"));
                    buttonAll.setName("BUTTON_KEEP_ALL");
                    buttonAll.setEnabled(existing >= 2);
                    dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
                    // Focus starts on Keep.
                    dialog.setDefaultButton(2);
                    
                    String eventID = "Commons_FilesOverwrite";
                    CommonsCore.getEventValue(eventID, dialog);
                    int ret = dialog.execute();
                    CommonsCore.notifyEvent(eventID);
                    // Example: with a, c and d existing and b new, Overwrite on a and then Keep
                    // All on c returns [a, b], while Overwrite All on a returns [a, b, c, d].
                    if (ret == 0)
                    {
                        validFiles.addElement(file);
                    }
                    else if (ret == 1)
                    {
                        overwriteAll = true;
                        validFiles.addElement(file);
                    }
                    else if (ret == 2)
                    {
                        continue;
                    }
                    else if (ret == 3)
                    {
                        // Keep All also leaves the current file out, as Keep does.
                        keepAll = true;
                    }
                    else if (ret == -1 || ret == 4)
                    {
                        // Reset all and abort
                        validFiles.removeAllElements();
                        return null;
                    }
                }
            }
            else
                validFiles.addElement(file);
        }
        
        // Create valid file array
        File[] array;
        // Copies the collected entries into a typed array of exactly that length; an empty input
        // gives an empty array.
        int valid = validFiles.size();
        array = new File[valid];
        for (int i = 0; i < valid; i++)
            array[i] = (File) validFiles.elementAt(i);
                
        // Reset buffer
        validFiles.removeAllElements();
        return array;
    }
    
    /**
     * FileObject version of the method above, with the same buttons, positions, results and
     * example outcomes. Existence is tested with VFSUtils.exists(fileObject, false) in both
     * passes, so both passes see the same count unless the files change in between.
     */
    public static FileObject[] showFileOverwriteDialog(Component component, FileObject[] fileObjects, String helpID)
    {
        boolean overwriteAll = false;
        boolean keepAll = false;
        Vector<Object> validFiles = new Vector<Object>(0);
        int existing = 0;
        for (FileObject fileObject : fileObjects)
        {
            if (fileObject != null && VFSUtils.exists(fileObject, false))
                existing++;
        }
            
        for (FileObject fileObject : fileObjects)
        {        
            if (fileObject != null && VFSUtils.exists(fileObject, false))
            {
                if (overwriteAll)
                    validFiles.addElement(fileObject);
                else if (keepAll) 
                    continue;
                else
                {
                    ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                            CommonsCore.getText(ChoiceDialog.class, "OVERWRITING"));
                    
                    // Display the URI with the user name only
                    String textFileName = VFSUtils.getDisplayURIUsernameOnly(fileObject, null);
                    // Reuses the local overwrite text, with the address from
                    // getDisplayURIUsernameOnly inserted at %file%.
                    dialog.setMessageText(StringUtils2.replaceAll(CommonsCore.getText(ChoiceDialog.class, "ASK_OVERWRITING"), "(%file%)", textFileName)); 
                   
                    dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
                    dialog.setSize(new Dimension(550, 230));
                    dialog.setHelpID(helpID);
                    
                    dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
                    JButton buttonAll = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE_ALL"));
                    buttonAll.setName("BUTTON_OVERWRITE_ALL");
                    buttonAll.setEnabled(existing >= 2);
                    dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
                    buttonAll = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP_ALL"));
                    buttonAll.setName("BUTTON_KEEP_ALL");
                    buttonAll.setEnabled(existing >= 2);
                    dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
                    dialog.setDefaultButton(2);
                    
                    String eventID = "Commons_FilesOverwrite";
                    CommonsCore.getEventValue(eventID, dialog);
                    int ret = dialog.execute();
                    CommonsCore.notifyEvent(eventID);
                    if (ret == 0)
                    {
                        validFiles.addElement(fileObject);
                    }
                    else if (ret == 1)
                    {
                        overwriteAll = true;
                        validFiles.addElement(fileObject);
                    }
                    else if (ret == 2)
                    {
                        continue;
                    }
                    else if (ret == 3)
                    {
                        keepAll = true;
                    }
                    else if (ret == -1 || ret == 4)
                    {
                        // Reset all and abort
                        validFiles.removeAllElements();
                        return null;
                    }
                }
            }
            else
                validFiles.addElement(fileObject);
        }
        
        // Create valid file array
        FileObject[] array;
        int valid = validFiles.size();
        array = new FileObject[valid];
        for (int i = 0; i < valid; i++)
            array[i] = (FileObject) validFiles.elementAt(i);
                
        // Reset buffer
        validFiles.removeAllElements();
        return array;
    }
    
    
    /**
     * Reports that the running Java is unsuitable: the message names requiredJavaVersion at
     * %version%, an optional link shows downloadURL as both its text and its target, and a single
     * Close button ends the dialog. The result of execute() is not used.
     */
    public static void showInvalidJavaDialog(Component component, String requiredJavaVersion, String downloadURL)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ERROR.toString(),
                CommonsCore.getText(ChoiceDialog.class, "INVALID_JAVA"));
                
        dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "INVALID_JAVA_MSG")
                .replaceAll("(%version%)", requiredJavaVersion));

        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(480, 260));
        if (downloadURL != null)
           dialog.addHyperlinkButton(downloadURL, downloadURL);
        dialog.addButton(BUTTON_CLOSE).setName("BUTTON_CLOSE");
        // Close is the only row button, so it has position 0.
        dialog.setDefaultButton(0);

        String eventID = "Commons_InvalidJava";
        CommonsCore.getEventValue(eventID, dialog);
        dialog.execute();
        CommonsCore.notifyEvent(eventID);
    }
        
    
    /**
     * Offers to install bundled policy files into the running runtime and returns true only after
     * both files were written. The buttons are Install & Restart (0) and Cancel (1). Each Install
     * attempt that cannot finish shows the dialog again, and Cancel or escape ends the loop with
     * false.
     */
    public static boolean showUnlimitedKeyStrengthDialog(Component component, String JCEVersion, String downloadURL)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_INFO.toString(),
                CommonsCore.getText(ChoiceDialog.class, "INVALID_UKS"));
                
        dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "INVALID_UKS_MSG"));

        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(600, 300));
        if (downloadURL != null)
           dialog.addHyperlinkButton(downloadURL, downloadURL);
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "INVALID_UKS_INSTALL")).setName("INVALID_UKS_INSTALL");
        dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CLOSE");
        dialog.setDefaultButton(1);

        String eventID = "Commons_InvalidUKS";
        CommonsCore.getEventValue(eventID, dialog);
        boolean canCloseDialog = false;
        // Each pass gets a fresh result, because execute() resets exitButton and shows the hidden
        // dialog again.
        while (dialog.execute() == 0)
        {
            try
            {
                // Find out JAR target path
                String homePath = System.getProperty("java.home");
                // Ensures a trailing separator so that the join works, e.g. /opt/jre becomes
                // /opt/jre/lib/security.
                if (!homePath.endsWith(File.separator))
                    homePath += File.separator;
                
                File directory = new File(homePath + "lib" + File.separator + "security");
                // Without a writable security directory nothing can be installed; continue shows
                // the dialog again.
                if (!directory.isDirectory() || !directory.exists() || !directory.canWrite())
                    continue;
                
                // These two file names are also the resource names read below, and the .orig
                // copies made next are what showResetKeyStrengthDialog renames back.
                File fileLocal =  new File(directory + File.separator + "local_policy.jar");
                File fileUS = new File(directory + File.separator + "US_export_policy.jar");
                
                // Back up the original files; failures are ignored
                try { fileLocal.renameTo(new File(fileLocal + ".orig")); } catch (Exception ex) { }
                try { fileUS.renameTo(new File(fileUS + ".orig")); } catch (Exception ex) { }
                
                // Overwrite with new files
                String resourcePath = "/com/lf/commons/resource/jcepolicy" + JCEVersion + "/";
                // The resources come from a folder named after JCEVersion; for example, JCEVersion
                // 8 reads /com/lf/commons/resource/jcepolicy8/local_policy.jar.
                InputStream streamLocal = ChoiceDialog.class.getResourceAsStream(resourcePath + fileLocal.getName());
                InputStream streamUS = ChoiceDialog.class.getResourceAsStream(resourcePath + fileUS.getName());
                
                // Close dialog if copying the files was successful
                if (FileUtils.writeStream(fileLocal.getAbsolutePath(), streamLocal, false) &&
                    FileUtils.writeStream(fileUS.getAbsolutePath(), streamUS, false))
                 {
                    // Reached only when both writes returned true. && skips the second write when
                    // the first fails, and any failure loops back to the dialog.
                    canCloseDialog = true;
                    break;
                 }
            }        
            catch (Exception ex)
            {
                // The exception is logged and the dialog is shown again.
                CommonsCore.logException(ex);
            }
        }
        CommonsCore.notifyEvent(eventID);
        return canCloseDialog;
    }
    
    
    /**
     * Moves the .orig backups made by showUnlimitedKeyStrengthDialog back over the installed
     * policy files and returns true once both renames succeeded. The buttons are Reset & Restart
     * (0) and Cancel (1); Cancel or escape returns false.
     */
    public static boolean showResetKeyStrengthDialog(Component component, String text)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_INFO.toString(), 
                CommonsCore.getText(ChoiceDialog.class, "RESET_UKS"));

        dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "RESET_UKS_MSG"));
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(600, 300));
        dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_RESET_UKS"));
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "RESET_UKS_RESET")).setName("RESET_UKS_RESET");
        dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);

        String eventID = "Commons_ResetUKS";
        CommonsCore.getEventValue(eventID, dialog);
        boolean canCloseDialog = false;
        // Testing canCloseDialog first ends the loop right after a successful restore, without
        // showing the dialog again. Every failed step continues into another execute().
        while (!canCloseDialog && dialog.execute() == 0)
        {
            try
            {
                // Find out file location
                String homePath = System.getProperty("java.home");
                if (!homePath.endsWith(File.separator))
                    homePath += File.separator;
                
                File directory = new File(homePath + "lib" + File.separator + "security");
                if (!directory.isDirectory() || !directory.exists() || !directory.canWrite())
                    continue;
                
                // Source files need to be replaced
                File sourceLocal = new File(directory + File.separator + "local_policy.jar");
                File sourceUS = new File(directory + File.separator + "US_export_policy.jar");
                
                // Backed up original files
                File targetLocal = new File(directory + File.separator + "local_policy.jar.orig");
                File targetUS = new File(directory + File.separator + "US_export_policy.jar.orig");
                
                // Copy abort if target files don't exist
                if (!targetLocal.exists() || !targetUS.exists())
                    continue;
                
                // Copy orig file back to main
                sourceLocal.delete();
                sourceUS.delete();
                // renameTo reports failure by returning false, which sends the loop back to the
                // dialog.
                if (!targetLocal.renameTo(sourceLocal) ||
                    !targetUS.renameTo(sourceUS))
                 {
                    continue;
                 }
                canCloseDialog = true;
            }        
            catch (Exception ex)
            {
                CommonsCore.logException(ex);
            }
        }
        CommonsCore.notifyEvent(eventID);
        return canCloseDialog;
    }
    
    
    /**
     * Asks whether to terminate running background tasks and returns true only for Terminate
     * (position 0). When the status bar's energy button is active, a drop-down for an auto-off
     * action takes position 1 before Cancel; choosing it runs that action on the status bar,
     * stores the choice and returns false. statusBar and taskManager are dereferenced and must not
     * be null.
     */
    public static boolean showActiveTasksDialog(Component component, StatusBar statusBar, TaskManager taskManager)
    {
        // Display raising dialog
        ChoiceDialog dialog = ChoiceDialog.createWarningDialog(component);
        // BUTTON_YES serves only to create the button; its label is replaced with the TERMINATE
        // text.
        JButton buttonTerminate = dialog.addButton(BUTTON_YES);
        buttonTerminate.setText(CommonsCore.getText(ChoiceDialog.class, "TERMINATE"));
        buttonTerminate.setName("TERMINATE");

        dialog.setSize(520, 220);
        dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_TASKS"));
        
        // Check if active tasks must not be terminated or not
        String message = "";
        // The message depends on taskManager.canShutdown(): the milder question when shutting down
        // is allowed, the data-loss warning when it is not.
        if (taskManager.canShutdown()) 
        {
           message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_TASKS_EXIT");
           dialog.setDefaultButton(0);
        }
        else
        {
           message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_TASKS_NO_EXIT");
           dialog.setDefaultButton(1);
        }
        dialog.setMessageText(message);
        
        String groupID = "CloseTerminate";
        DropDownButton buttonAutoOff = null;
        
        // Check if energy button is active
        if (statusBar.isEnergyButtonActive())
        {
            buttonAutoOff = dialog.addComboButton("");
            String storeID = "comboButtonAutoOff";
            // Restores the last chosen auto-off action from the workspace configuration under
            // group CloseTerminate and id comboButtonAutoOff, the same keys that saveActionCommand
            // uses below.
            ComponentStateUtils.restoreActionCommand(groupID, CommonsCore.getInstance().getEventDispatcher().getWorkspace().getConfiguration(), buttonAutoOff, storeID);

            // Fall back to the normal action command
            String command = buttonAutoOff.getActionCommand();
            // A missing or blank stored command falls back to normal.
            if (command == null || command.trim().isEmpty())
                command = "normal";
            
            // Update displayed values
            message = "TERMINATE_NORMAL";
            String tooltip = "TOOLTIP_NORMAL";
            ImageIcon icon = IconCache.getIcon("" + StatusBar.POWER_ON_ICON);

            // Maps the command to the button text key, the StatusBar tooltip key and the icon; for
            // example, exit selects TERMINATE_EXIT, TOOLTIP_BUTTON_EXIT and EXIT_ICON. An
            // unrecognised command keeps the normal values set above.
            switch (command)
            {
                case "exit":
                    message = "TERMINATE_EXIT";
                    tooltip = "TOOLTIP_BUTTON_EXIT";
                    icon = IconCache.getIcon("" + StatusBar.EXIT_ICON);
                    break;
                case "standby":
                    message = "TERMINATE_STANDBY";
                    tooltip = "TOOLTIP_BUTTON_STANDBY";
                    icon = IconCache.getIcon("" + StatusBar.STANDBY_ICON);
                    break;
                case "logoff":
                    message = "TERMINATE_LOGOFF";
                    tooltip = "TOOLTIP_BUTTON_LOGOFF";
                    icon = IconCache.getIcon("" + StatusBar.LOGOFF_ICON);
                    break;
                case "reboot":
                    message = "TERMINATE_REBOOT";
                    tooltip = "TOOLTIP_BUTTON_REBOOT";
                    icon = IconCache.getIcon("" + StatusBar.REBOOT_ICON);
                    break;
                case "shutdown":
                    message = "TERMINATE_SHUTDOWN";
                    tooltip = "TOOLTIP_BUTTON_SHUTDOWN";
                    icon = IconCache.getIcon("" + StatusBar.SHUTDOWN_ICON);
                    break;
            }
            buttonAutoOff.setText(CommonsCore.getText(ChoiceDialog.class, message));
            buttonAutoOff.setToolTipText(CommonsCore.getText(StatusBar.class, tooltip));
            buttonAutoOff.setIcon(icon);
            
            // Actions for available and unavailable menu entries
            AcceptAllSelectionFilter action = new AcceptAllSelectionFilter();
            // Normal and exit always get the accepting filter. Standby, log off, reboot and
            // shutdown get it only when the status bar reports them available, and the rejecting
            // filter otherwise.
            RejectAllSelectionFilter offAction = new RejectAllSelectionFilter();

            // Create menu items
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_NORMAL"), "normal", IconCache.getIcon("" + StatusBar.POWER_ON_ICON), action, null));
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_EXIT"), "exit", IconCache.getIcon("" + StatusBar.EXIT_ICON), action, null));
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_STANDBY"), "standby", IconCache.getIcon("" + StatusBar.STANDBY_ICON), statusBar.isStandbyAvailable() ? action : offAction, null));
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_LOGOFF"), "logoff", IconCache.getIcon("" + StatusBar.LOGOFF_ICON), statusBar.isLogOffAvailable() ? action : offAction, null));
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_REBOOT"), "reboot", IconCache.getIcon("" + StatusBar.REBOOT_ICON), statusBar.isRebootAvailable() ? action : offAction, null));
            buttonAutoOff.addItem(new MenuEntry(CommonsCore.getText(StatusBar.class, "POPUP_SHUTDOWN"), "shutdown", IconCache.getIcon("" + StatusBar.SHUTDOWN_ICON), statusBar.isShutdownAvailable() ? action : offAction, null));
        }
        // Cancel comes last, at position 1 without the drop-down and at 2 with it, so it never
        // yields 0 and never triggers the energy action.
        JButton buttonCancel = dialog.addButton(BUTTON_CANCEL);
        buttonCancel.setName("BUTTON_CANCEL");
        
        // Read and return user choice
        CommonsCore.getEventValue(groupID, dialog);
        int ret = dialog.execute();
        // Position 1 stands for the drop-down only when the drop-down exists; without it, position
        // 1 is Cancel. The drop-down's action command in effect at that point is performed and
        // stored for the next time.
        if (buttonAutoOff != null && ret == 1)
        {
            statusBar.performEnergyAction(buttonAutoOff.getActionCommand());
            String storeID = "comboButtonAutoOff";
            ComponentStateUtils.saveActionCommand(groupID, CommonsCore.getInstance().getEventDispatcher().getWorkspace().getConfiguration(), buttonAutoOff, storeID);
        }
        CommonsCore.notifyEvent(groupID);
        return ret == 0;
    }
    
    
    /**
     * Shows a countdown before an auto-off action and returns true only when Cancel (position 1)
     * was clicked. Yes (0), whether clicked or triggered by the countdown, and escape (-1) give
     * false. An unknown action logs a warning and returns true at once without any dialog.
     */
    public static boolean showAutoOffCancelDialog(Component component, int seconds, String action)
    {
        ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL"));

        // Add corresponding message and button text with action
        String buttonText = null;
        String message = null;
        // Each supported action selects its own question and the label for the Yes button.
        switch (action)
        {
            case "exit":
                message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL_EXIT");
                buttonText = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_EXIT");
                break;
            case "standby":
                message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL_STANDBY");
                buttonText = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_STANDBY");
                break;
            case "logoff":
                message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL_LOGOFF");
                buttonText = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_LOGOFF");
                break;
            case "reboot":
                message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL_REBOOT");
                buttonText = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_REBOOT");
                break;
            case "shutdown":
                message = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_CANCEL_SHUTDOWN");
                buttonText = CommonsCore.getText(ChoiceDialog.class, "TERMINATE_SHUTDOWN");
                break;
            default:
                CommonsCore.logWithPrefix(Level.WARNING, "Unknown command " + action + " for ChoiceDialog.showAutoOffCancelDialog()");
                return true;
        }
        
        dialog.setMessageText(message);

        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        dialog.setSize(new Dimension(520, 260));
        dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_EXIT_CANCEL"));
        JButton buttonOK = dialog.addButton(BUTTON_YES);
        buttonOK.setName("BUTTON_YES");
        buttonOK.setText(buttonText);
        // The plain label is kept apart because the countdown thread rewrites buttonOK's text
        // every second.
        String newButtonText = buttonText;
        dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
        dialog.setDefaultButton(1);

        // Timer which clicks the action button when the countdown runs out
        String eventID = "Commons_ExitCancel";
        CommonsCore.getEventValue(eventID, dialog);
        // Counts from seconds down to 0, one second per step, and clicks Yes once the count has
        // passed 0 while the dialog is still showing. For example, seconds = 3 shows [3], [2], [1]
        // and [0] and clicks after about four seconds. If the dialog is closed earlier, the thread
        // returns without clicking.
        Thread thread = new Thread(() ->
        {
            try
            {
                // Count down the given seconds
                int i = seconds;
                while (i >= 0)
                {
                    buttonOK.setText(newButtonText + " [" + i + "]");
                    Thread.sleep(1000);
                    if (!dialog.isShowing())
                        return;
                    i--;
                }
            }
            catch (Exception ex)
            {
            }
            // Also reached when a sleep is interrupted, so the click still happens if the dialog
            // is showing.
            if (!dialog.isShowing())
                return;
            
            // Trigger the action on timeout
            buttonOK.doClick();
        }, "[commons] Choice Dialog Auto-off");
        // Started before execute(), so the countdown runs while execute() blocks.
        thread.start();
        int ret = dialog.execute();
        CommonsCore.notifyEvent(eventID);
        return ret == 1;
    }
    
    
    /**
     * Requests keyboard focus for the row component at the given position; it does not set the
     * root pane's default button. An index outside the current row is ignored, so the call only
     * takes effect once that many buttons have been added.
     */
    public void setDefaultButton(int button)
    {
        Component[] components = panelButtons.getComponents();
        
        // Allow set individual default button
        if (button >= 0 && button < components.length)
            components[button].requestFocus();
    }
    
    
    
    /**
     * Restores the saved dialog state under group with the key "this", the name set in
     * initComponents.
     */
    @Override
    public void configureUnit(String group, Configuration config)
    {
        ComponentStateUtils.restoreDialog(group, config, this, "this");
    }

    /**
     * Saves the dialog state under the same key that configureUnit reads.
     */
    @Override
    public void storeUnit(String group, Configuration config)
    {
        ComponentStateUtils.saveDialog(group, config, this, "this");
    }
    
    @Override
    public void unitRegistered(Workspace space, String group)
    {
    }

    /**
     * The help button is enabled only while a help ID is set.
     */
    public void setHelpID(String helpID)
    {
        this.helpID = helpID;
        buttonHelp.setEnabled(this.helpID != null);
    }
    
    @Override
    public void unitUnregistered(Workspace space, String group)
    {
    }
    
    /**
     * Asks, for each non-null invalid file in turn, whether to carry on without it. It returns
     * true when every file was passed with Ignore (0), or at once on Ignore All (1), and false for
     * Cancel (2) or escape (-1). With no non-null invalid files it returns true without a dialog;
     * neither array may be null.
     */
    public static boolean createFileNotValidDialog(Component component, File[] validFiles, File[] invalidFiles, String helpID)
    { 
        for (File invalidFile : invalidFiles)
        {
            if (invalidFile != null)
            {
                ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_ASKING.toString(),
                        CommonsCore.getText(ChoiceDialog.class, "IGNORE_LOSERS"));
                
                String textFile = invalidFile.toString().replaceAll("([\\\\])", "/");
                dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "ASK_IGNORE_LOSERS").replaceAll("(%file%)", Matcher.quoteReplacement(textFile)));

                dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
                dialog.setSize(new Dimension(550, 230));
                dialog.setHelpID(helpID);
                
                JButton buttonIgnore = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_IGNORE"));
                buttonIgnore.setName("BUTTON_IGNORE");
                // Ignore needs at least one valid file to carry on with, and Ignore All also needs
                // more than one invalid file. For example, 3 valid and 2 invalid files enable
                // both, while 0 valid files leave only Cancel.
                buttonIgnore.setEnabled(validFiles.length >= 1);
                JButton buttonAll = dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_IGNORE_ALL"));
                buttonAll.setName("BUTTON_IGNORE_ALL");
                buttonAll.setEnabled(invalidFiles.length > 1 && validFiles.length >= 1);
                dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
                // Focus starts on Ignore All.
                dialog.setDefaultButton(1);
                
                String eventID = "Commons_FilesIgnore";
                CommonsCore.getEventValue(eventID, dialog);
                int ret = dialog.execute();
                CommonsCore.notifyEvent(eventID);
                if (ret == 0)
                {
                    // Continue with loop
                }
                else if (ret == 1)
                {
                    return true;
                }
                else if (ret == 2 || ret == -1)
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Shows the data-loss warning and returns true only for Continue (0); Cancel (1) and escape
     * (-1) give false.
     */
    public static boolean showDataLossDialog(Component component, String helpID)
    {
       // Display data-loss warning
       ChoiceDialog dialog = ChoiceDialog.createDataLossDialog(component, helpID);

       // Read return value
       String groupID = "Commons_ShowDataLoss";
       CommonsCore.getEventValue(groupID, dialog);
       int ret = dialog.execute();
       CommonsCore.notifyEvent(groupID);
       return ret == 0;
    }

    /**
     * Builds the warning without showing it, with Continue and then Cancel and with the focus on
     * Cancel.
     */
    public static ChoiceDialog createDataLossDialog(Component component, String helpID)
    {
      ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(component, ICON_WARNING.toString(),
                CommonsCore.getText(ChoiceDialog.class, "DATA_LOSS"));
        
      dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "ASK_DATA_LOSS"));

      dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
      dialog.setSize(new Dimension(440, 230));
      dialog.setHelpID(helpID);
      
      dialog.addButton(BUTTON_CONTINUE).setName("BUTTON_CONTINUE");
      dialog.addButton(BUTTON_CANCEL).setName("BUTTON_CANCEL");
      dialog.setDefaultButton(1);
      return dialog;
    }

    
    /**
     * Creates the component tree. The title, border text, icon and message set here are
     * placeholders that init and the setters overwrite, and the check box, the help button and the
     * two button panels are kept in fields for later changes.
     */
    private void initComponents() 
    {
      JPanel dialogPane = new JPanel();
      panel1 = new JPanel();
      JPanel panel4 = new JPanel();
      labelIcon = new JLabel();
      labelHelp = new JLabel();
      checkBoxFlag_I18N = new JCheckBox();      
      JPanel buttonBar = new JPanel();
      panelURL = new JPanel();
      panelButtons = new JPanel();
      JToolBar toolBar = new JToolBar();
      buttonHelp = new JButton();

      //======== this ========
      setTitle("Choice Dialog");
      // Application modality blocks input to the application's other windows while the dialog is
      // shown. The close box does nothing by default, so closing is left to the row buttons or to
      // allowEscapeOnKeyStroke.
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
              panel1.setBorder(new TitledBorder(null, "Please make your decision...", TitledBorder.LEADING, TitledBorder.TOP));
              panel1.setName("panel1");
              // Two columns, the icon at its preferred width and the message taking the rest, and
              // four rows: a spacer, the icon row, a filling row and the check box row.
              panel1.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL},{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));

              //======== panel4 ========
              {
                  panel4.setBorder(new EmptyBorder(5, 0, 0, 0));
                  panel4.setName("panel4");
                  panel4.setLayout(new BorderLayout());
              }
              // panel4 is an empty spacer across both columns that adds 5 pixels of space at the
              // top.
              panel1.add(panel4, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
              

              //---- labelIcon ----
              labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/information_32.png")));
              labelIcon.setBorder(new EmptyBorder(0, 5, 0, 5));
              labelIcon.setName("labelIcon");
              panel1.add(labelIcon, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

              //---- labelHelp ----
              labelHelp.setText("<html><i>Do you like to...</i></html>");
              labelHelp.setVerticalAlignment(SwingConstants.TOP);
              labelHelp.setBorder(new EmptyBorder(5, 5, 5, 5));
              labelHelp.setName("labelHelp");
              // The message spans rows 1 and 2, so long text can grow into the filling row below
              // the icon.
              panel1.add(labelHelp, new TableLayoutConstraints(1, 1, 1, 2, TableLayout.FULL, TableLayout.FULL));

              //---- checkBoxFlag_I18N ----
              checkBoxFlag_I18N.setText("Do not show again");
              checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
              // The check box spans both columns in the bottom row.
              panel1.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));              
          }
          dialogPane.add(panel1, BorderLayout.CENTER);

          //======== buttonBar ========
          {
              buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
              buttonBar.setName("buttonBar");
              buttonBar.setLayout(new BorderLayout());

              //======== panelURL ========
              {
                  panelURL.setBorder(new EmptyBorder(0, 10, 0, 0));
                  panelURL.setName("panelURL");
                  panelURL.setLayout(new FlowLayout(FlowLayout.RIGHT));
              }
              // Link buttons sit at the left of the bar, the result buttons in the centre aligned
              // right, and the help tool bar at the right edge. Only components in panelButtons
              // count toward the position that execute() returns.
              buttonBar.add(panelURL, BorderLayout.WEST);

              //======== panelButtons ========
              {
                  panelButtons.setName("panelButtons");
                  panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
              }
              buttonBar.add(panelButtons, BorderLayout.CENTER);

              //======== toolBar ========
              {
                  toolBar.setFloatable(false);
                  toolBar.setName("toolBar");

                  //---- buttonHelp ----
                  buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                  // Disabled until setHelpID supplies an ID.
                  buttonHelp.setEnabled(false);
                  buttonHelp.setName("buttonHelp");
                  toolBar.add(buttonHelp);
              }
              buttonBar.add(toolBar, BorderLayout.EAST);
          }
          dialogPane.add(buttonBar, BorderLayout.SOUTH);
      }
      contentPane.add(dialogPane, BorderLayout.CENTER);
      // Packs the dialog to its preferred size and centres it on the owner; createDefaultDialog
      // later resizes it and places it again.
      pack();
      setLocationRelativeTo(getOwner());
    }
        
    /**
     * Handles every registered source. The work is deferred with invokeLater, so recording the
     * result and hiding the dialog happen after the current event has been processed.
     */
    @Override
    public void actionPerformed(ActionEvent event) 
    {
        SwingUtilities.invokeLater(() ->
        {
            Object source = event.getSource();
            // The root pane is the source only for the key registered by allowEscapeOnKeyStroke,
            // so the result stays -1, as execute() set it.
            if (source == this.getRootPane())
            {
                setVisible(false);
            }
            else if (source == buttonHelp)
            {
                // The help button leaves the dialog open and does not change the result.
                CommonsCore.clearCacheValue(helpID);
            }
            else
            {
                // The result is the clicked component's position among the row's children; for
                // example, Keep in the single-file overwrite dialog is the second child and gives
                // 1. A source not found there leaves -1.
                Component[] components = panelButtons.getComponents();
                for (int i = 0; i < components.length; i++)
                {
                    if (components[i] == source)
                    {
                        exitButton = i;
                        break;
                    }
                }
                // Hiding ends the modal setVisible call inside execute(), which then returns
                // exitButton.
                setVisible(false);
            }
        });
    }
}
