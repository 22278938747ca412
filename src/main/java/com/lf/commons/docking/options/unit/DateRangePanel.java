/*
 * Shows a label with start and end date fields on two rows, plus a format label after the start
 * field. One shared listener on both fields' text asks the owning unit's options panel to refresh
 * its buttons. isInputValid accepts two blank fields, or two valid dates where the start is not
 * later than the end. Reset clears both fields, and the panel counts as reset only while both
 * texts are empty.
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

public class DateRangePanel extends JPanel {

    protected DateRangeUnit unit;

    /**
     * Builds the components so the designer can show them, then throws outside the designer.
     */
    public DateRangePanel() throws InstantiationException {
        super();
        
        initComponents();

        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * @param datePattern
     *            the date pattern
     * @param validationPattern
     *            the validation pattern
     */
    public DateRangePanel(String datePattern, String validationPattern) { 
    	// Unlike the no-argument constructor, this one has no design-time check and always wires
    	// the fields.
    	super();
    	
    	initComponents();

        dateFieldStart.setDatePattern(datePattern);
        dateFieldEnd.setDatePattern(datePattern);

        dateFieldStart.setValidationPattern(validationPattern);
        dateFieldEnd.setValidationPattern(validationPattern);

        labelBehind.setText(datePattern);

        CommonsCore.registerObject(this, DateRangePanel.class);

        // One listener instance serves both documents, so an edit in either field refreshes the
        // buttons.
        DocumentListener dl = new DocumentListener() {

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
        };

        dateFieldStart.getTextField().getDocument().addDocumentListener(dl);

        dateFieldEnd.getTextField().getDocument().addDocumentListener(dl);
        
        // Clears the designer's placeholder text.
        label.setText("");
    }

    public void setText(String labelText) {
        final TableLayout tl;
        int textGap = 0;

        label.setText(labelText);

        if (labelText != null)
            textGap = 5;

        tl = (TableLayout) getLayout();
        // Nine columns: label, gap, Start/End labels, 5, date fields, 5, format label, 5 and
        // filler. This replaces the designer's 10-pixel column 3 with 5; the gap is 5 when text is
        // given and 0 for null.
        tl.setColumn(new double[] { TableLayout.PREFERRED, textGap,
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5, TableLayout.FILL });

        tl.layoutContainer(this);

        // clean the piffelituffel
        repaint();
    }

    public void setShowFormat(boolean showFormat) {
        labelBehind.setEnabled(showFormat);

        if (showFormat)
            labelBehind.setText(dateFieldStart.getValidator().getFormat());
    }

    public JTextField getStartTextField() {
        return dateFieldStart.getTextField();
    }

    public JTextField getEndTextField() {
        return dateFieldEnd.getTextField();
    }

    public DateField getStartDateField() {
        return dateFieldStart;
    }

    public DateField getEndDateField() {
        return dateFieldEnd;
    }

    public Date getStartDate() {
        return dateFieldStart.getDate();
    }

    public Date getEndDate() {
        return dateFieldEnd.getDate();
    }

    protected boolean isInputValid() {
        // Clears the required flag left by an earlier start-after-end failure before checking
        // again.
        dateFieldEnd.setRequired(false);
        try {
            // Trimmed texts are tested, so two fields holding only spaces count as valid here,
            // although isReset treats them as changed.
            if (dateFieldStart.getText().trim().isEmpty()
                    && dateFieldEnd.getText().trim().isEmpty())
                return true;

            if (!dateFieldStart.validateInput() || !dateFieldEnd.validateInput())
                return false;

            // When the start is later than the end, the end field is marked required and checked
            // again, then false is returned.
            if (dateFieldStart.getDate().getTime() > dateFieldEnd.getDate()
                    .getTime()) {
                dateFieldEnd.setRequired(true);

                dateFieldEnd.validateInput();
                return false;
            }
        } catch (Exception ex) {
            // Any exception during the checks, such as a date that cannot be read, makes the input
            // invalid.
            return false;
        }

        return true;
    }

    protected void reset() {
        dateFieldStart.getTextField().setText("");
        dateFieldEnd.getTextField().setText("");
    }

    protected boolean isReset() {
        // Untrimmed test: whitespace in either field means not reset.
        return dateFieldStart.getTextField().getText().isEmpty()
                && dateFieldEnd.getTextField().getText().isEmpty();
    }

    protected void setUnit(DateRangeUnit unit) {
        this.unit = unit;
    }

    public void requestFocus() {
        dateFieldStart.requestFocus();
    }

    /**
     * Sets the same quick format on both fields so they accept the same input.
     */
    public void setQuickFormat(String format) {
        dateFieldStart.setQuickFormatPattern(format);
        dateFieldEnd.setQuickFormatPattern(format);
    }

    private void initComponents() {
        label = new JLabel();
        labelStart_I18N = new JLabel();
        dateFieldStart = new DateField();
        labelBehind = new JLabel();
        labelEnd_I18N = new JLabel();
        dateFieldEnd = new DateField();

        // ======== this ========
        setName("this");
        // Rows 0 and 2 hold the start and end fields, with a 5-pixel spacer row between them.
        setLayout(new TableLayout(new double[][] { {
                TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        // ---- label ----
        label.setText("Text");
        label.setName("label");
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));

        // ---- labelStart_I18N ----
        labelStart_I18N.setText("Start");
        labelStart_I18N.setName("labelStart_I18N");
        add(labelStart_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.RIGHT, TableLayoutConstraints.FULL));

        // ---- dateFieldStart ----
        dateFieldStart.setName("dateFieldStart");
        add(dateFieldStart, new TableLayoutConstraints(4, 0, 4, 0, 0, TableLayoutConstraints.FULL));

        // ---- labelBehind ----
        labelBehind.setText("yyyy-MM-dd");
        labelBehind.setName("labelBehind");
        // The format label spans columns 6 and 7 on the start row only.
        add(labelBehind, new TableLayoutConstraints(6, 0, 7, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // ---- labelEnd_I18N ----
        labelEnd_I18N.setText("End");
        labelEnd_I18N.setName("labelEnd_I18N");
        // The End label sits in the same column as the Start label, one row pair below.
        add(labelEnd_I18N, new TableLayoutConstraints(2, 2, 2, 2, 0, TableLayoutConstraints.FULL));

        // ---- dateFieldEnd ----
        dateFieldEnd.setName("dateFieldEnd");
        add(dateFieldEnd, new TableLayoutConstraints(4, 2, 4, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }

    private JLabel label;
    private JLabel labelStart_I18N;
    private DateField dateFieldStart;
    private JLabel labelBehind;
    private JLabel labelEnd_I18N;
    private DateField dateFieldEnd;
}
