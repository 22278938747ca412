/*
 * Shows a vertical list of check boxes, one row each, with an optional text label to the left of
 * each box; the list grows through addCheckBox. Three tables kept in step map each id to its box,
 * each box to its default state, and each id to the value it stands for. Every value must have
 * exactly the class of the first value added. Any toggle asks the owning unit's options panel to
 * refresh its buttons, and reset/isReset compare the boxes against their recorded defaults.
 */
package com.lf.commons.docking.options.unit;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CheckBoxPanel extends JPanel implements ChangeListener {
    protected Hashtable<String, JCheckBox> cacheBoxes;
    protected Hashtable<JCheckBox, Boolean> cacheDefaults;
    protected Hashtable<String, Object> cacheValues;
    /**
     * Width of layout column 1, between labels and boxes; set to 5 once any label is given and
     * never set back to 0.
     */
    protected int textGap;

    protected CheckBoxUnit unit;

    /**
     * First box added; requestFocus sends focus here.
     */
    protected JCheckBox firstBox;
    /**
     * Class of the first value added; later values must have this exact class, so a subclass or a
     * different numeric type is rejected.
     */
    protected Class<?> objectType;

    public CheckBoxPanel() {
        super();
        this.textGap = 0;
        this.unit = null;
        this.firstBox = null;
        this.objectType = null;
        
        initComponents();

        // test for run time
        if (Beans.isDesignTime())
            return;

        // The tables exist only at run time; at design time they stay null and any call that reads
        // them throws NullPointerException.
        this.cacheBoxes = new Hashtable<String, JCheckBox>(0);
        this.cacheDefaults = new Hashtable<JCheckBox, Boolean>(0);
        this.cacheValues = new Hashtable<String, Object>(0);
        
        // Drops the placeholder label and box from initComponents so the first addCheckBox starts
        // on an empty row 0.
        this.removeAll();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Null checks are needed because the tables are never created at design time.
        if (cacheBoxes != null)
            cacheBoxes.clear();

        if (cacheDefaults != null)
            cacheDefaults.clear();

        if (cacheValues != null)
            cacheValues.clear();
    }

    protected JCheckBox getCheckBox(String id) {
        return cacheBoxes.get(id);
    }

    protected Hashtable<String, JCheckBox> getCheckBoxes() {
        return cacheBoxes;
    }

    protected Object getValue(final String id) {
        return cacheValues.get(id);
    }

    protected Class<?> getObjectType() {
        return objectType;
    }

    public void addCheckBox(final String id, final Object value,
            final String label, final boolean defaultSelected,
            final String boxLabel) {
        int n;
        TableLayoutConstraints tlc;
        TableLayout tl;
        JCheckBox cb;
        JLabel l;

        // Both checks run before the layout is touched, so a rejected call leaves the panel
        // unchanged.
        if (cacheBoxes.containsKey(id))
            throw new IllegalArgumentException("Given key " + id
                    + " does already exist");

        // check value
        if (null != objectType) {
            // Compared with equals on Class: after an Integer value, adding a Long throws even
            // though both are numbers.
            if (!objectType.equals(value.getClass())) {
                final String ot = objectType.getName();
                throw new IllegalArgumentException("Invalid object type "
                        + value.getClass().getName() + ", should be " + ot);
            }
        }

        tl = (TableLayout) getLayout();
        if (label != null)
            textGap = 5;

        // Columns are rebuilt on every call so a label added later widens the gap for all rows.
        tl.setColumn(new double[] { TableLayout.PREFERRED, textGap,
                TableLayout.PREFERRED, TableLayout.FILL });

        // n is the row index of the new entry; after two boxes n is 2, so the row array gets three
        // PREFERRED entries and the new box goes in row 2.
        n = cacheBoxes.size();
        double[] dl = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            dl[i] = TableLayout.PREFERRED;
        }
        tl.setRow(dl);

        if (label != null) {
            l = new JLabel(label);

            tlc = new TableLayoutConstraints(0, n, 0, n, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);

            add(l, tlc);
        }

        cb = new JCheckBox();
        if (boxLabel != null)
            cb.setText(boxLabel);
        cb.setSelected(defaultSelected);
        cb.setName(id);
        // Each box reports its changes to this panel, which forwards them to the unit in
        // stateChanged.
        cb.addChangeListener(this);

        cacheBoxes.put(id, cb);
        // The default is stored per box so reset and isReset can compare against it.
        cacheDefaults.put(cb, defaultSelected);

        if (firstBox == null)
            firstBox = cb;

        cacheValues.put(id, value);

        if (objectType == null)
            objectType = value.getClass();

        tlc = new TableLayoutConstraints(2, n, 2, n, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL);
        add(cb, tlc);

        // The layout is rerun and the panel repainted so the new row shows at once.
        tl.layoutContainer(this);

        // kill piffelituffel
        repaint();
    }

    /**
     * Restores each box to its stored default; each change can fire stateChanged and refresh the
     * buttons.
     */
    protected void reset() {
        Enumeration<JCheckBox> en;
        JCheckBox cb;

        en = cacheDefaults.keys();
        while (en.hasMoreElements()) {
            cb = en.nextElement();
            cb.setSelected(cacheDefaults.get(cb).booleanValue());
        }
    }

    /**
     * True only when every box matches its default; a panel with no boxes counts as reset.
     */
    protected boolean isReset() {
        Enumeration<JCheckBox> en;
        JCheckBox cb;

        en = cacheDefaults.keys();

        while (en.hasMoreElements()) {
            cb = en.nextElement();
            if (cacheDefaults.get(cb).booleanValue() != cb.isSelected())
                return false;
        }

        return true;
    }

    protected void setUnit(CheckBoxUnit unit) {
        this.unit = unit;
    }

    /**
     * Requests the first focus from the component.
     */
    public void requestFocus() {
        if (firstBox != null)
            firstBox.requestFocus();
    }

    /**
     * Builds a placeholder label and box for the GUI designer; at run time the constructor removes
     * them.
     */
    private void initComponents() {
        final JLabel label = new JLabel();
        final JCheckBox checkBox = new JCheckBox();

        // ======== this ========
        setName("this");
        setLayout(new TableLayout(new double[][] { {
                TableLayout.PREFERRED, 0, TableLayout.PREFERRED,
                TableLayout.FILL }, { TableLayout.PREFERRED } }));

        // ---- label ----
        label.setText("Text");
        label.setName("label");
        add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // ---- checkBox ----
        checkBox.setText("Flag");
        checkBox.setName("checkBox");
        add(checkBox, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
    }

    /**
     * Any exception here is swallowed, including the NullPointerException raised when setUnit was
     * never called.
     */
    public void stateChanged(ChangeEvent event) {
        try {
            unit.getOptionsPanel().updateButtons();
        } catch (final Exception ex) {
        }
    }
}
