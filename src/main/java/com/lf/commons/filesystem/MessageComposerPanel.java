package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.GuiUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Font;
import java.awt.event.FocusListener;
import java.beans.Beans;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * <p>This component allows to specify subject and message. The message can be
 * retrieved as data source using {@link #toDataSource(java.lang.String) }
 * method.
 * <p>Subject and message can be configured in textual form using {@link #setSubjectAndMessage(java.lang.String, java.lang.String) }.
 * When a {@code ActionDataSource } is given it must be of type {@link com.lf.commons.io.ds.ConfigurationDataSource }
 * otherwise an exception is thrown.
 */
public class MessageComposerPanel extends GradientPanel {

    protected FocusListener messageFocusListener = null;
    protected FocusListener subjectFocusListener = null;

    /**
     * Creates a new panel.
     */
    public MessageComposerPanel() {
        // initComponents must run before the listeners are attached, because it creates the text
        // fields they use.
        super();
        initComponents();
        
        // Register focus listeners
        if (Beans.isDesignTime()) {
            // At design time no focus listeners are registered, so both listener fields stay null.
            return;
        }

        // Focusing the message selects its text, and focusing the subject clears it. This lets the
        // user type over the placeholder texts.
        messageFocusListener = GuiUtils.addSelectOnFocusListener(textAreaMessage_I18N);
        subjectFocusListener = GuiUtils.addClearOnFocusListener((JTextComponent) textFieldSubject_I18N);
    }

    /**
     * Returns a data source that represents the current subject and message.
     * @param name The name of the data source.
     * @return The requested data source or {@code null} in an error case.
     */
    public ActionDataSource toDataSource(final String name) {
        return createDataSource(name, textFieldSubject_I18N.getText(), textAreaMessage_I18N.getText());
    }
    
    /**
     * Creates a data source that contains the given subject and message configuration.
     * @param name The name of the data source.
     * @param subject The subject.
     * @param message The message.
     * @return The requested data source or {@code null} in an error case.
     */
    public static ActionDataSource createDataSource(final String name, final String subject, final String message) {
        // Any failure while building the configuration is caught and reported as a null return,
        // not an exception.
        try {
            final Configuration conf = new Configuration();
            conf.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
            // The data is stored uncompressed as UTF-8 with sorted keys. The keys "subject" and
            // "text" must match those read back in loadDataSource.
            conf.setCompression("UNCOMPRESSED");
            conf.setEncoding("UTF-8");
            conf.setSorting(true);

            conf.setObject("subject", subject);
            conf.setObject("text", message);

            // The two null arguments and -1 are passed through unchanged to
            // ConfigurationDataSource.
            return new ConfigurationDataSource(name, null, new Date(), null, conf, ActionDataSource.ACTION_UNKNOWN);
        } catch (Exception exp) {
            return null;
        }
    }

    /**
     * Populates the current panel from the given data source. The data source
     * must be of type {@link com.lf.commons.io.ds.ConfigurationDataSource }
     * otherwise an exception is thrown.
     * @param ds The data source to load.
     * @throws java.lang.IllegalArgumentException If the parameter is invalid.
     */
    public void loadDataSource(final ActionDataSource ds) {
        // A null data source also fails this check and throws.
        if (!(ds instanceof ConfigurationDataSource)) {
            throw new IllegalArgumentException("Given content is invalid");
        }
        
        // Read errors are swallowed, so a field may be left updated while the other keeps its
        // previous text.
        try {
            ConfigurationDataSource cds = (ConfigurationDataSource) ds;            
            Configuration conf = cds.getConfiguration();
            
            // Set subject
            final String subject = (String) conf.getObject("subject", String.class);
            textFieldSubject_I18N.setText(subject);

            // Set text
            final String text = (String) conf.getObject("text", String.class);
            textAreaMessage_I18N.setText(text);
            // Once real content is loaded, the select-on-focus and clear-on-focus behaviors are
            // removed so they do not act on that content.
            textAreaMessage_I18N.removeFocusListener(messageFocusListener);
            textFieldSubject_I18N.removeFocusListener(subjectFocusListener);
        } catch (Exception exp) {
            // Suppress error
        }
    }
    
    /**
     * Sets the subject and message to display in the panel.
     * @param subject The subject.
     * @param text The text.
     */
    public void setSubjectAndMessage(final String subject, final String text) {
        textFieldSubject_I18N.setText(subject);
        textAreaMessage_I18N.setText(text);
        // Removing the listeners is done for the same reason as in loadDataSource.
        textAreaMessage_I18N.removeFocusListener(messageFocusListener);
        textFieldSubject_I18N.removeFocusListener(subjectFocusListener);
    }
    
    /**
     * Changes the panels editability state.
     * @param editable The new editability state.
     */
    public void setEditable(final boolean editable) {
        textFieldSubject_I18N.setEditable(editable);
        textAreaMessage_I18N.setEditable(editable);
        if (!editable) {
            // A read-only subject must not be cleared on focus. The listener is never added back
            // when the field becomes editable again.
            textFieldSubject_I18N.removeFocusListener(subjectFocusListener);
        }
    }
    
    /**
     * Returns the subject field.
     * @return The subject field.
     */
    public JTextField getSubjectField() {
        return textFieldSubject_I18N;
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private JLabel labelSubject_I18N;

    private JTextField textFieldSubject_I18N;

    private JTextArea textAreaMessage_I18N;
    // </editor-fold>

    private void initComponents() {

        JPanel panelSubject = new JPanel();
        labelSubject_I18N = new JLabel();
        textFieldSubject_I18N = new JTextField();
        JPanel panelMain = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        textAreaMessage_I18N = new JTextArea();

        setBorder(BorderFactory.createEmptyBorder());
        setLeftColor(UIManager.getColor("Panel.background"));
        setRightColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
        setName("this"); // NOI18N
        // Two 15 pixel side margins surround the content. The rows are a 5 pixel top gap, the
        // subject row, the message area that fills the rest, and a 1 pixel bottom row.
        setLayout(new TableLayout(new double[][]{
            {15, TableLayout.FILL, 15},
            {5, TableLayout.PREFERRED, TableLayout.FILL, 1}}));
        ((TableLayout) getLayout()).setVGap(20);

        panelSubject.setOpaque(false);
        panelSubject.setName("panelSubject"); // NOI18N
        panelSubject.setLayout(new TableLayout(new double[][]{
            {TableLayout.PREFERRED, TableLayout.FILL, 10},
            {TableLayout.FILL}}));
        ((TableLayout) panelSubject.getLayout()).setHGap(5);
        ((TableLayout) panelSubject.getLayout()).setVGap(5);

        labelSubject_I18N.setText("Subject:");
        labelSubject_I18N.setName("labelSubject_I18N"); // NOI18N
        panelSubject.add(labelSubject_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        textFieldSubject_I18N.setToolTipText("Please enter the subject of the message (English is preferred)");
        textFieldSubject_I18N.setName("textFieldSubject_I18N"); // NOI18N
        panelSubject.add(textFieldSubject_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
        // The subject spans columns 1 to 2, so it reaches into the right margin.
        add(panelSubject, new TableLayoutConstraints(1, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

        panelMain.setOpaque(false);
        panelMain.setName("panelMain"); // NOI18N
        panelMain.setLayout(new TableLayout(new double[][]{
            {TableLayout.FILL},
            {TableLayout.FILL}}));
        ((TableLayout) panelMain.getLayout()).setHGap(5);
        ((TableLayout) panelMain.getLayout()).setVGap(5);

        scrollPane1.setOpaque(false);
        scrollPane1.setName("scrollPane"); // NOI18N

        textAreaMessage_I18N.setText("<Please enter your message text here. English language is preferred.>");
        // In the Font constructor, style 0 is Font.PLAIN.
        textAreaMessage_I18N.setFont(new Font("Monospaced", 0, 12));
        textAreaMessage_I18N.setName("textAreaMessage_I18N"); // NOI18N
        scrollPane1.setViewportView(textAreaMessage_I18N);
        panelMain.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
        add(panelMain, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
    }
}
