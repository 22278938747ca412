/*
 * Shows an optional text label beside a single combo box of ComboItem entries. The panel remembers
 * the last item selected through setSelectedItem; setResetState snapshots that item as the reset
 * target. reset selects the snapshot again, and isReset compares the current selection with it by
 * identity. Each item event asks the owning unit's options panel to refresh its buttons.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.combo.ComboItem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComboBoxPanel extends JPanel implements ItemListener {
    public static final ComboItem ITEM_NONE = new ComboItem("", "");

    protected ComboItem resetItem;
    /**
     * Updated only by setSelectedItem; a selection the user makes in the combo box does not change
     * it.
     */
    protected ComboItem previousItem;
    protected ComboBoxUnit unit;

    public ComboBoxPanel() {
        super();
        unit = null;
        resetItem = null;
        previousItem = null;

        initComponents();

        // test for run time
        if (Beans.isDesignTime())
            return;

        // Clears the designer's placeholder text at run time.
        label.setText("");

        comboBox.addItemListener(this);
    }

    public void setText(final String text) {
        final TableLayout tl;
        int textGap = 0;

        label.setText(text);

        // A non-null text opens a 5-pixel gap between label and combo box; null keeps it at 0.
        if (text != null)
            textGap = 5;

        tl = (TableLayout) getLayout();
        tl.setColumn(new double[] { TableLayout.PREFERRED, textGap,
                TableLayout.PREFERRED, TableLayout.FILL });

        tl.layoutContainer(this);

        // cleans up the piffelituffel
        repaint();
    }

    public JComboBox<ComboItem> getComboBox() {
        return comboBox;
    }

    public void addItem(final ComboItem ci) {
        comboBox.addItem(ci);
    }

    public void setItems(final ComboItem[] ci) {
        // Clearing first means the array fully replaces the current items; removing them can fire
        // item events and refresh the buttons.
        comboBox.removeAllItems();

        for (ComboItem item : ci) {
            comboBox.addItem(item);
        }
    }

    public ComboItem getSelectedItem() {
        return (ComboItem) comboBox.getSelectedItem();
    }

    public void setSelectedItem(ComboItem item) {
        comboBox.setSelectedItem(item);
        // Recording the item here is what gives setResetState something to snapshot.
        previousItem = item;
    }

    /**
     * Call setSelectedItem with the initial item first; before that the snapshot is null.
     */
    public void setResetState() {
        resetItem = previousItem;
    }

    protected void reset() {
        // With no snapshot, reset does nothing.
        if (resetItem != null)
            setSelectedItem(resetItem);
    }

    protected boolean isReset() {
        // A reference test, not equals: an equal but separate ComboItem counts as changed. With no
        // snapshot it is true only while nothing is selected.
        return resetItem == getSelectedItem();
    }

    protected void setUnit(ComboBoxUnit unit) {
        this.unit = unit;
    }

    /**
     * Requests the first focus from the component.
     */
    public void requestFocus() {
        comboBox.requestFocus();
    }

    private void initComponents() {
        label = new JLabel();
        comboBox = new JComboBox<ComboItem>();

        // ======== this ========
        setName("this");
        setLayout(new TableLayout(new double[][] { {
                TableLayout.PREFERRED, 0, TableLayout.PREFERRED,
                TableLayout.FILL }, { TableLayout.PREFERRED } }));

        // ---- label ----
        label.setText("Text");
        label.setName("label");
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // ---- comboBox ----
        comboBox.setName("comboBox");
        add(comboBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }

    public void itemStateChanged(ItemEvent event) {
        try {
            // Any exception is swallowed, including the NullPointerException raised when setUnit
            // was never called.
            unit.getOptionsPanel().updateButtons();
        } catch (final Exception ex) {
        }
    }

    private JLabel label;
    private JComboBox<ComboItem> comboBox;
}
