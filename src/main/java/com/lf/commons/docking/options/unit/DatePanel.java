/*
 * Shows a label, a date input field and a trailing label with the date format, all in one row.
 * Typing or deleting text asks the owning unit's options panel to refresh its buttons. Reset
 * clears the text, and the panel counts as reset only while the text is empty. Validity comes from
 * the date field itself. Only the two-argument constructor works at run time.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.input.DateField;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DatePanel extends JPanel {
    protected DateUnit unit;

    /**
     * Builds no child components and throws outside the designer.
     */
    public DatePanel() throws InstantiationException {
        super();
        this.unit = null;

        // test for run time
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public DatePanel(String datePattern, String validationPattern) {

        super();
        this.unit = null;

        initComponents();

        // test for run time
        if (Beans.isDesignTime())
            return;

        // The display pattern and the validation pattern are set separately; the trailing label
        // shows the display pattern.
        dateField.setDatePattern(datePattern);

        dateField.setValidationPattern(validationPattern);

        labelBehind.setText(datePattern);

        CommonsCore.registerObject(this, DatePanel.class);

        // Inserts and removals both change the text, so both refresh the buttons; changedUpdate
        // reports only attribute changes and is ignored.
        dateField.getTextField().getDocument()
                .addDocumentListener(new DocumentListener() {
                    // unimportant
                    public void changedUpdate(DocumentEvent arg0) {
                    }

                    // update the button states
                    public void insertUpdate(DocumentEvent arg0) {
                        // The unit is linked only after construction, so events before setUnit are
                        // skipped.
                        if (unit != null)
                            unit.getOptionsPanel().updateButtons();
                    }

                    // update the button state
                    public void removeUpdate(DocumentEvent arg0) {
                        if (unit != null)
                            unit.getOptionsPanel().updateButtons();
                    }
                });
        
        // Clears the designer's placeholder text at run time.
        label.setText("");
    }

    public void setText(String text) {
        final TableLayout tl;
        int textGap = 0;

        label.setText(text);

        if (text != null)
            textGap = 5;

        tl = (TableLayout) getLayout();
        // Seven columns: label, gap, date field, 5, format label, 5 and filler; the gap is 5 when
        // text is given and 0 for null.
        tl.setColumn(new double[] { TableLayout.PREFERRED, textGap,
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.FILL });

        tl.layoutContainer(this);

        // kill the piffelituffel
        repaint();
    }

    public void setShowFormat(boolean showFormat) {
        // Hiding only disables the label and keeps its text; showing replaces the text with the
        // validator's format.
        labelBehind.setEnabled(showFormat);
        if (showFormat)
            labelBehind.setText(dateField.getValidator().getFormat());
    }

    public JTextField getTextField() {
        return dateField.getTextField();
    }

    public DateField getDateField() {
        return dateField;
    }

    public Date getDate() {
        return dateField.getDate();
    }

    protected boolean isInputValid() {
        return dateField.validateInput();
    }

    protected void reset() {
        // Clearing the text is what isReset checks, so the two stay consistent.
        dateField.getTextField().setText("");
    }

    protected boolean isReset() {
        // Checks the text only: a single space counts as not reset, even though it holds no date.
        return dateField.getTextField().getText().isEmpty();
    }

    protected void setUnit(DateUnit unit) {
        this.unit = unit;
    }

    /**
     * Requests the first focus from the component.
     */
    public void requestFocus() {
        dateField.requestFocus();
    }

    private void initComponents() {
        label = new JLabel();
        dateField = new DateField();
        labelBehind = new JLabel();

        // ======== this ========
        setName("this");
        setLayout(new TableLayout(new double[][] { {
                TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED } }));

        // ---- label ----
        label.setText("Text");
        label.setName("label");
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // ---- dateField ----
        dateField.setName("dateField");
        add(dateField, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // ---- labelBehind ----
        labelBehind.setText("yyyy-MM-dd");
        labelBehind.setName("labelBehind");
        // The format label spans columns 4 and 5.
        add(labelBehind, new TableLayoutConstraints(4, 0, 5, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }

    private JLabel label;
    private DateField dateField;
    private JLabel labelBehind;
}
