package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TextValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A modal, generic dialog to input some data. This is a very simple dialog for input, however it should be suited to most needs.
 * For a more enhanced experience (e.g. multiline text input), this dialog is missing.
 */
public class InputDialog extends JDialog implements ConfigurableUnit, ActionListener, DocumentListener {

    /**
     * Returns from execute() method to specify OK button press (allowed return value).
     */
    public static final int BUTTON_OK = 1;
    /**
     * Returns from execute() method to specify Cancel button press (allowed return value).
     */
    public static final int BUTTON_CANCEL = 2;
    /**
     * Whether an empty input is allowed.
     */
    private boolean emptyallowed = false;
    /**
     * Which button was used to leave the dialog. The default value is the cancel button.
     */
    private int exitButton = BUTTON_CANCEL;
    /**
     * The document validators.
     */
    private final Vector verifiers = new Vector(0);
    /**
     * If non null, this GUI override the textFieldInput instance one.
     */
    private JComboBox comboBoxInput = null;
    /**
     * The ID of the help. When the value is null, the help button must be disabled. Otherwise it is enabled and clicking will have consequence.
     */
    private String helpID = null;
    /**
     * If true, it is the initial run of the dialog.
     */
    private boolean initial = true;
    //GEN-BEGIN:variables
    private JPanel panel1;
    private JPanel panel4;
    private JTextField textFieldInput;
    private JLabel labelIcon;
    private JLabel labelHelp;
    private JPanel buttonBar;
    JButton buttonOK_I18N;
    private JButton buttonCancel_I18N;
    private JButton buttonHelp;
    //GEN-END:variables

    /**
     * Creates new form InputDialog.
     *
     * @throws InstantiationException  the exception thrown in case of non-allowed instantiation.
     */
    @Translations(entries =
    @TranslationEntry(key = "TITLE", value = "Input Dialog"))
    public InputDialog() throws InstantiationException {
        super();
        // This constructor exists only for GUI builders. At run time it always throws.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
        initComponents();
    }

    /**
     * Creates new dialog.
     *
     * @param frame the owner of the dialog. The dialog is modal. The owner must not be null.
     */
    public InputDialog(Frame frame) {
        super(frame);
        // The owner is checked after the super call, which has already run with it.
        if (frame == null) {
            throw new NullPointerException("Frame owner must not be null");
        }
        // Together with the application modality set in initComponents, this makes execute block
        // until the dialog hides.
        super.setModal(true);
        initComponents();
        // In design mode, registration and listeners are skipped, so the form stays inert.
        if (Beans.isDesignTime()) {
            return;
        }
        init();
    }

    /**
     * Creates new dialog.
     *
     * @param dialog the owner of the dialog. The dialog is modal. The owner must not be null.
     */
    public InputDialog(Dialog dialog) {
        super(dialog);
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
     * The desctructor: it cleans some components.
     *
     * @throws java.lang.Throwable to specify errors.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The listed validators are released when the dialog is finalized.
        if (verifiers != null) {
            verifiers.removeAllElements();
        }
    }

    /**
     * Initializes the GUI components.
     */
    private void init() {
        CommonsCore.registerObject(this, InputDialog.class);
        // This clears the title set in initComponents. createDefaultDialog sets it again from the
        // border title.
        super.setTitle("");
        Vector vector = new Vector(0);
        // Every button found in the button bar, including Help, reports to actionPerformed.
        GuiUtils.collectComponents(buttonBar, vector, JButton.class.getName());
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            ((JButton) vector.elementAt(i)).addActionListener(this);
        }
        vector.removeAllElements();
        textFieldInput.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // doClick has no effect while OK is disabled, so Enter cannot accept input
                    // that fails validation.
                    buttonOK_I18N.doClick();
                }
            }
        });
        textFieldInput.getDocument().addDocumentListener(this);
        // The instance is created only for its side effect on the field's focus. No reference is
        // kept.
        new FocusRequester(textFieldInput);
        // This sets the starting OK state, which is disabled when the field is empty and empty
        // input is not allowed.
        updateButtons();
    }

    /**
     * Makes the dialog invoke when a user presses a specific keystroke, e.g. allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE) will invoke the Cancel button
     * when the user presses the 'Escape' key. The invocation results the dialog to be cancelled when the event is received.
     *
     * @param keycode  the code for the stroke on keyboard. Keys commonly used are VK_ESCAPE or VK_ENTER.
     */
    public void allowEscapeOnKeyStroke(int keycode) {
        KeyStroke stroke = KeyStroke.getKeyStroke(keycode, 0);
        super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Closing the window no longer hides it directly. It is routed through actionPerformed so
        // that exitButton is set before the dialog hides.
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        super.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                // The event is built with the root pane as its source, so closing the window is
                // handled exactly like the registered keystroke, that is, as Cancel.
                actionPerformed(new ActionEvent(getRootPane(), 0, "allowEscapeOnKeyStroke"));
            }
        });
    }

    /**
     * Sets the title around of the input.
     *
     * @param title the title.
     */
    public void setBorderTitle(String title) {
        // A null title becomes an empty border title.
        panel1.setBorder(new TitledBorder((title == null) ? "" : title));
    }

    /**
     * Sets the icon for the input.
     *
     * @param icon the icon.
     */
    public void setInputIcon(Icon icon) {
        labelIcon.setIcon(icon);
    }

    /**
     * Sets the help for the input.
     *
     * @param help the help hint.
     */
    public void setHint(String help) {
        // A null hint clears the label.
        labelHelp.setText((help == null) ? "" : help);
    }

    /**
     * Sets an empty value for the component allowed or not.
     *
     * @param b true if it is allowed to put empty data in the input.
     */
    public void setEmptyAllowed(boolean b) {
        emptyallowed = b;
    }

    /**
     * Sets the initial text in the input text field.
     *
     * @param input  the string to be set.
     * @param forceselect  if true the data in the text box must be selected immediately after the method call (i.e. the user itself can clear text).
     */
    public void setInputText(String input, final boolean forceselect) {
        // Off the event dispatch thread, the update is only queued. A getInput call made right
        // after this one may still return the old text.
        if (!SwingUtilities.isEventDispatchThread()) {
            final String st = input;
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setInputText(st, forceselect);
                }
            });
        } else {
            textFieldInput.setText(input);
            if (forceselect) {
                textFieldInput.selectAll();
            }
        }
    }

    /**
     * Gets the input.
     *
     * @return the input.
     */
    public String getInput() {
        return textFieldInput.getText();
    }

    /**
     * Updates buttons state according the verifiers.
     */
    protected void updateButtons() {
        boolean valid = true;
        Iterator i = verifiers.iterator();
        while (i.hasNext()) {
            TextValidator verifier = (TextValidator) i.next();
            if (!verifier.validate(textFieldInput)) {
                valid = false;
                // Validation stops at the first validator that rejects the text, so the later
                // validators are not called for that text.
                break;
            }
        }
        // OK is enabled only when every validator accepts the text and the text is non-empty,
        // unless empty input was allowed. Validators are not run again when setEmptyAllowed
        // changes.
        buttonOK_I18N.setEnabled(valid && (emptyallowed || !getInput().isEmpty()));
        // The field's error state is shown only after the first edit. A freshly opened dialog with
        // empty input is therefore not flagged, although OK is still disabled.
        if (!initial) {
            GuiUtils.setFieldErrorState(textFieldInput, !buttonOK_I18N.isEnabled());
        }
    }

    /**
     * Executes the dialog.
     *
     * @return the button pressed to exit the dialog: the value.
     */
    public int execute() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                InputDialog.this.setVisible(true);
            }
        };
        // For a modal dialog, setVisible(true) returns only after the dialog is hidden. Both paths
        // therefore block until the user leaves the dialog.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception exc) {
                // If showing fails, the exception is only logged, and the method returns whatever
                // exitButton already holds.
                CommonsCore.logException(exc);
            }
        } else {
            setVisible(true);
        }
        // The result is not reset between runs. A reused dialog reports its previous exit unless a
        // button press or setExitButton changes it. The first run defaults to Cancel.
        return exitButton;
    }


    /**
     * Creates a standard InputDialog dialog.
     *
     * @param parent the parent of the InputDialog.
     * @param dialogIcon the icon for the icon label.
     * @param dialogTitle the title of the border.
     * @param helpMessage the hint.
     * @return a generic dialog to handle.
     */
    public static InputDialog createDefaultDialog(Component parent, Icon dialogIcon, String dialogTitle, String helpMessage) {
        // Only a Frame or Dialog ancestor can become the owner.
        Window window = DialogUtils.getWindowParent(parent);
        InputDialog dialog;
        if (window instanceof Frame) {
            dialog = new InputDialog((Frame) window);
        } else {
            if (window instanceof Dialog) {
                dialog = new InputDialog((Dialog) window);
            } else {
                dialog = new InputDialog(JOptionPane.getRootFrame());
                // The warning is logged when no Frame or Dialog ancestor was found.
                CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
            }
        }
        dialog.setInputIcon(dialogIcon);
        dialog.setBorderTitle(dialogTitle);
        dialog.setTitle(dialogTitle);
        dialog.setHint(helpMessage);
        // The fixed size of 550 by 260 replaces the packed size. The dialog is centered only when
        // an owner window was found.
        dialog.setSize(550, 260);
        Dimension dim = dialog.getSize();
        if (window != null) {
            Point point = DialogUtils.centerForWindow(window, dim.width, dim.height);
            dialog.setLocation(point);
        }
        return dialog;
    }

    // Configuration methods
    @Override
    public void configureUnit(String id, Configuration configuration) {
        // The key "this" matches the component name set in initComponents, so stored and restored
        // state use the same entry.
        ComponentStateUtils.restoreDialog(id, configuration, this, "this");
    }

    @Override
    public void storeUnit(String id, Configuration configuration) {
        ComponentStateUtils.saveDialog(id, configuration, this, "this");
    }

    @Override
    public void unitRegistered(Workspace workspace, String id) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String id) {
    }

    // Input validator methods
    /**
     * Adds a validator used for input.
     *
     * @param verifier the verifier.
     */
    public void addDocumentVerifier(TextValidator verifier) {
        // The OK state is re-evaluated right away, so a new validator takes effect without waiting
        // for an edit.
        verifiers.addElement(verifier);
        updateButtons();
    }

    /**
     * Removes a validator used for input.
     *
     * @param verifier the verifier.
     */
    public void removeDocumentVerifier(TextValidator verifier) {
        // The OK state is not refreshed here. It reflects the removal only after the next edit or
        // an added validator.
        verifiers.removeElement(verifier);
    }

    /**
     * Sets a list of values in a combo box.
     *
     * @param items  the items.
     */
    public void setItems(String[] items) {
        if (comboBoxInput == null) {
            comboBoxInput = new JComboBox();
            comboBoxInput.setEditable(true);
            // The combo's editor field replaces textFieldInput. After this, getInput, the
            // validators and updateButtons all read the combo's text. Listeners are attached again
            // because this is a different component.
            textFieldInput = (JTextField) comboBoxInput.getEditor().getEditorComponent();
            textFieldInput.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        buttonOK_I18N.doClick();
                    }
                }
            });
            textFieldInput.getDocument().addDocumentListener(this);
            // The plain text field is dropped from the layout here.
            panel4.removeAll();
            panel4.add(comboBoxInput, BorderLayout.CENTER);
            // labelIcon is added again because removeAll detached it from panel4.
            panel4.add(labelIcon, BorderLayout.EAST);
            panel4.doLayout();
            panel4.repaint();
        } else {
            // On later calls, the item list is replaced rather than appended to.
            comboBoxInput.removeAllItems();
        }
        // A null array is not accepted here.
        for (int i = 0; i < items.length; i++) {
            comboBoxInput.addItem(items[i]);
        }
    }

    /**
     * Sets the help ID.
     *
     * @param id the ID. When you put <i>null</i> value, the help button will be disabled.
     */
    public void setHelpID(String id) {
        helpID = id;
        // A null id disables Help. Any other value enables it.
        buttonHelp.setEnabled(helpID != null);
    }

    /**
     * Returns the help ID.
     *
     * @return the ID.
     */
    public String getHelpID() {
        return helpID;
    }

    /**
     * Returns the OK button.
     *
     * @return the instance.
     */
    public JButton getButtonOK() {
        return buttonOK_I18N;
    }

    /**
     * Returns the Cancel button.
     *
     * @return the instance.
     */
    public JButton getButtonCancel() {
        return buttonCancel_I18N;
    }

    /**
     * Returns the Help button.
     *
     * @return the instance.
     */
    public JButton getButtonHelp() {
        return buttonHelp;
    }

    /**
     * Sets the button value, i.e. the dialog result, to distinguish which one caused the exit of the dialog.
     *
     * @param button the value, that will be returned as result of execute() method.
     */
    public void setExitButton(int button) {
        exitButton = button;
    }

    //GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        JPanel dialogPane = new JPanel();
        panel1 = new JPanel();
        panel4 = new JPanel();
        textFieldInput = new JTextField();
        labelIcon = new JLabel();
        JPanel panel5 = new JPanel();
        labelHelp = new JLabel();
        buttonBar = new JPanel();
        JPanel panel3 = new JPanel();
        JPanel panel2 = new JPanel();
        buttonOK_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        buttonHelp = new JButton();

        //======== this ========
        setTitle("Input Dialog");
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
                panel1.setBorder(new TitledBorder(null, "Please enter...", TitledBorder.LEADING, TitledBorder.TOP));
                panel1.setName("panel1");
                panel1.setLayout(new TableLayout(new double[][]{
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.FILL}}));
                ((TableLayout) panel1.getLayout()).setHGap(5);
                ((TableLayout) panel1.getLayout()).setVGap(5);

                //======== panel4 ========
                {
                    panel4.setBorder(new EmptyBorder(10, 5, 5, 5));
                    panel4.setName("panel4");
                    panel4.setLayout(new BorderLayout(5, 0));

                    //---- textFieldInput ----
                    textFieldInput.setEditable(true);
                    textFieldInput.setName("textFieldInput");
                    panel4.add(textFieldInput, BorderLayout.CENTER);

                    //---- labelIcon ----
                    labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
                    labelIcon.setName("labelIcon");
                    panel4.add(labelIcon, BorderLayout.EAST);
                }
                panel1.add(panel4, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

                //======== panel5 ========
                {
                    panel5.setBorder(new EmptyBorder(0, 5, 0, 5));
                    panel5.setName("panel5");
                    panel5.setLayout(new TableLayout(new double[][]{
                            {TableLayout.FILL},
                            {TableLayout.FILL}}));
                    ((TableLayout) panel5.getLayout()).setHGap(5);
                    ((TableLayout) panel5.getLayout()).setVGap(5);

                    //---- labelHelp ----
                    labelHelp.setText("<html><i>This is not allowed...</i></html>");
                    labelHelp.setVerticalAlignment(SwingConstants.TOP);
                    labelHelp.setName("labelHelp");
                    panel5.add(labelHelp, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
                }
                panel1.add(panel5, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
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
                        panel2.setLayout(new TableLayout(new double[][]{
                                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                        ((TableLayout) panel2.getLayout()).setHGap(5);

                        //---- buttonOK_I18N ----
                        buttonOK_I18N.setText("OK");
                        buttonOK_I18N.setName("buttonOK_I18N");
                        panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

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
                            buttonHelp.setEnabled(false);
                            buttonHelp.setName("buttonHelp");
                            toolBar.add(buttonHelp);
                        }
                        panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                    }
                    panel3.add(panel2);
                }
                buttonBar.add(panel3, BorderLayout.EAST);
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // Packing happens before positioning, so the centering relative to the owner uses the
        // packed size. Callers that resize afterwards must reposition.
        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles actions too.
     *
     * @param event the event arrived.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The handling is deferred to a later turn of the event dispatch thread. This lets a key
        // binding or window-closing event finish before the dialog hides. The buttons in the
        // button bar, the registered keystroke and the window-closing handler all arrive here.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                Object src = event.getSource();
                // The root pane is the source both for the keystroke registered in
                // allowEscapeOnKeyStroke and for the synthetic window-closing event. Either one
                // ends the dialog as Cancel, whatever key was registered.
                if ((src == getRootPane()) || (src == buttonCancel_I18N)) {
                    exitButton = BUTTON_CANCEL;
                    InputDialog.this.setVisible(false);
                    return;
                }
                if (src == buttonOK_I18N) {
                    exitButton = BUTTON_OK;
                    InputDialog.this.setVisible(false);
                    return;
                }
                if (src == buttonHelp) {
                    // Only a help press reaches here. Any other source falls through without a
                    // change.
                    CommonsCore.clearCacheValue(helpID);
                }
            }
        });
    }

    /**
     * The current form data has modified (i.e. the only text field indeed 8-).
     *
     * @param e the document event.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * The current form data has modified (i.e. the only text field indeed 8-).
     *
     * @param e the document event.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Any insert or remove ends the initial state for the lifetime of this dialog.
        initial = false;
        updateButtons();
    }

    /**
     * The current form data has modified (i.e. the only text field indeed 8-).
     *
     * @param e the document event.
     */
    @Override
    public void removeUpdate(DocumentEvent e) {
        initial = false;
        updateButtons();
    }
}
