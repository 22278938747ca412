/*
 * Shows a caption label, a text field for a numeric range and a trailing label describing the
 * allowed range, all driven by a NumberRangeValidator given at construction. Each insertion or
 * removal in the field reruns the validator and marks the field's error state. Once a unit is
 * linked through setUnit, each edit also asks that unit's options panel to refresh its buttons.
 * NumericRangeUnit reads the parsed bounds through getMinimum and getMaximum, uses checkRange for
 * validity, and treats an empty field as reset.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.validation.NumberRangeValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * Simple panel containing a label, a text field for a numeric range and a label showing the possible range.
 * </p>
 */
@SuppressWarnings("Duplicates")
public class NumericRangePanel extends JPanel {

    /**
     * Set only by the validator constructor; parsing, validation and the range description all go
     * through it.
     */
    protected NumberRangeValidator verifier = null;
    /**
     * Stays null until setUnit; the document listener checks it, so edits made before linking
     * touch no options panel.
     */
    protected NumericRangeUnit unit = null;
    private JLabel label;
    private JTextField textField_I18N;
    private JLabel labelBehind;

    public NumericRangePanel() throws InstantiationException {
        initComponents();

        // Always throws at run time; working panels need the validator constructor.
        if (!java.beans.Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public NumericRangePanel(NumberRangeValidator verifier) {
        initComponents();

        // In a design environment the generated layout is enough, so validator, listener and
        // registration are skipped.
        if (java.beans.Beans.isDesignTime()) return;

        // Rejected immediately because the listener and getters dereference the validator on later
        // calls.
        if (verifier == null) throw new NullPointerException();

        this.verifier = verifier;
        // The description from the validator replaces the placeholder text set in initComponents.
        labelBehind.setText(this.verifier.describe());

        // Add listener
        textField_I18N.getDocument().addDocumentListener(new DocumentListener() {
            // Attribute changes leave the text unchanged, so only insertions and removals trigger
            // validation.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Validation runs first so the error state is current before the options panel
                // re-evaluates its buttons.
                checkRange();
                if (unit != null) {
                    unit.getOptionsPanel().updateButtons();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkRange();
                if (unit != null) {
                    unit.getOptionsPanel().updateButtons();
                }
            }
        });

        GuiUtils.addClearOnFocusListener((JTextComponent) textField_I18N);
        CommonsCore.registerObject(this, NumericRangePanel.class);

        // Clears the placeholder caption until setText supplies one.
        label.setText("");
    }

    public void setText(String s) {
        label.setText(s);

        // A non-null caption gets a gap column 5 wide after the label, and null collapses it to 0.
        // The array keeps the seven-column shape from initComponents, because components are
        // placed by column index.
        int widthMin = s != null ? 5 : 0;
        TableLayout layout = (TableLayout) getLayout();
        layout.setColumn(new double[] { TableLayout.PREFERRED, widthMin, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL });
        // The layout is applied immediately so the new column widths take effect at once.
        layout.layoutContainer(this);

        repaint();
    }

    public void setShowPossibleRange(boolean enable) {
        // Disabling only greys out the description; the text is refreshed from the validator only
        // when enabling.
        labelBehind.setEnabled(enable);
        if (enable) {
            labelBehind.setText(verifier.describe());
        }
    }

    public JTextField getTextField() {
        return textField_I18N;
    }

    /**
     * Both bounds are parsed from the current field text by the validator. Their Number subtype
     * decides the array type built in NumericRangeUnit.getFilterConstraint.
     */
    public Number getMinimum() {
        return verifier.parseMinimum(textField_I18N);
    }

    public Number getMaximum() {
        return verifier.parseMaximum(textField_I18N);
    }

    public NumberRangeValidator getVerifier() {
        return verifier;
    }

    protected boolean checkRange() {
        // Besides returning the result, marks the field as erroneous when invalid, so any caller
        // of this method also updates the display.
        boolean valid = verifier.validate(textField_I18N);
        GuiUtils.setFieldErrorState(textField_I18N, !valid);
        return valid;
    }

    protected void reset() {
        textField_I18N.setText("");
    }

    public boolean isReset() {
        // Only an empty field counts as reset; text made only of spaces does not.
        return textField_I18N.getText().isEmpty();
    }

    protected void setUnit(NumericRangeUnit unit) {
        this.unit = unit;
    }

    /**
     * Passes the focus request on to the text field.
     */
    @Override
    public void requestFocus() {
        textField_I18N.requestFocus();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        label = new JLabel();
        textField_I18N = new JTextField();
        labelBehind = new JLabel();

        setName("this"); // NOI18N

        setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));

        label.setText("Text");
        label.setName("label"); // NOI18N
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        textField_I18N.setToolTipText("Please enter range in the format [minval]-[maxval], minval/maxval may be omitted, negative numbers need to be surrounded with round brackets");
        textField_I18N.setColumns(6);
        textField_I18N.setName("textField_I18N"); // NOI18N
        add(textField_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        labelBehind.setText("0 - 255");
        labelBehind.setName("labelBehind"); // NOI18N
        // The trailing label spans columns 4 and 5, its value column and the gap after it.
        add(labelBehind, new TableLayoutConstraints(4, 0, 5, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }// </editor-fold>
}
