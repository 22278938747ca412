package com.lf.commons.docking.options.unit;

import com.lf.commons.combo.ComboItem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * Simple panel containing a label and a combo box.
 * </p>
 */
public class EditableComboBoxPanel extends JPanel implements ItemListener {
    /**
     * Shared placeholder item with empty text and value.
     */
    public static final ComboItem ITEM_NONE = new ComboItem("", "");
    
    protected String resetText = null;

    /**
     * Last text set through setSelectedText; setResetState copies it as the reset baseline.
     */
    protected String previousText = null;
    protected EditableComboBoxUnit unit = null;
    private JLabel label;
    private JComboBox comboBox;
    
    public EditableComboBoxPanel() {
        initComponents();
        
        // Under a design tool the placeholder label text and the listener are left out.
        if (java.beans.Beans.isDesignTime()) return;
        
        label.setText("");
        
        comboBox.addItemListener(this);
        
    }
    
    public void setText(String s) {
        label.setText(s);

        // A 5-pixel gap column appears only when a label text is given; with null the label and
        // combo sit side by side.
        int widthMin = s != null ? 5 : 0;
        TableLayout layout = (TableLayout) getLayout();
        // Column 1 is the gap between label (column 0) and combo (column 2); the array must keep
        // four columns to match the constraints in initComponents.
        layout.setColumn(new double[] { TableLayout.PREFERRED, widthMin, TableLayout.PREFERRED, TableLayout.FILL });
        layout.layoutContainer(this);
        
        repaint();
    }
    
    public JComboBox getComboBox() {
        return comboBox;
    }
    
    public void addItem(ComboItem item) {
        comboBox.addItem(item);
    }
    
    public void setItems(ComboItem[] items) {
        comboBox.removeAllItems();
        for (ComboItem item : items) {
            comboBox.addItem(item);
        }
    }
    
    public String getSelectedText() {
        return ((JTextComponent) comboBox.getEditor().getEditorComponent()).getText();
    }
    
    public void setSelectedText(String selectionId) {
        ((JTextComponent) comboBox.getEditor().getEditorComponent()).setText(selectionId);
        // Remembered so a later setResetState can take this text as the reset baseline.
        previousText = selectionId;
    }
    
    public void setResetState() {
        resetText = previousText;
    }
    
    protected void reset() {
        // Without a reset state, reset leaves the text unchanged.
        if (resetText != null) setSelectedText(resetText);
    }
    
    /**
     * @return true if a reset state was set and the combo still holds its text
     */
    protected boolean isReset() {
        // without a reset state, nothing counts as unchanged
        String selection = getSelectedText();
        // Only a stored reset state makes the comparison meaningful; a null resetText means
        // isReset is always false.
        boolean isInReviewMode = resetText != null;
        boolean isUnchangedSinceReviewMode = isInReviewMode && resetText.equals(selection);
        return isUnchangedSinceReviewMode;
    }
    
    protected void setUnit(EditableComboBoxUnit unit) {
        this.unit = unit;
    }
    
    /**
     * Passes the focus request on to the combo box.
     */
    @Override
    public void requestFocus() {
        comboBox.requestFocus();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {

        label = new JLabel();
        comboBox = new JComboBox<>();

        setName("this"); // NOI18N

        setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 0, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));

        label.setText("Text");
        label.setName("label"); // NOI18N
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        comboBox.setEditable(true);
        comboBox.setName("comboBox"); // NOI18N
        add(comboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }// </editor-fold>

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Item changes can arrive before the unit or its options panel exists; any failure
            // here is swallowed so the combo stays usable.
            unit.getOptionsPanel().updateButtons();
        }
        catch (Exception ex) {
            // ignored while the unit or its options panel is not set
        }
    }
}
