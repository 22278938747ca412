/*
 * Wraps a CheckBoxPanel in a collapsible options unit. The unit turns the selected boxes into a
 * list-of-values filter constraint, or into no constraint while the panel is at its defaults. It
 * saves and restores each box's state under the key unitID + "." + the box id. Reset and reset
 * checks are handed to the panel.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.TableColumnSpec;
import com.lf.commons.util.Utils;

import java.awt.Container;
import java.beans.Beans;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;

public class CheckBoxUnit extends CollapsibleUnit {
    /**
     * Only the GUI designer may use this constructor; at run time it throws.
     */
    public CheckBoxUnit() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public CheckBoxUnit(final String title) {
        super();

        super.setHeaderTitle(title);

        CheckBoxPanel panel = new CheckBoxPanel();
        // The back link lets the panel's change events reach this unit's options panel.
        panel.setUnit(this);

        super.setMainComponent(panel);
    }

    public CheckBoxPanel getCheckBoxPanel() {
        // The cast relies on the main component being the CheckBoxPanel set by the titled
        // constructor.
        return (CheckBoxPanel) comp;
    }

    @Override
    public void expand() {
        CheckBoxPanel cbp = ((CheckBoxPanel) comp);

        // Focus moves to the first box before the unit expands.
        cbp.requestFocus();

        super.expand();
    }

    @Override
    public void reset() {
        ((CheckBoxPanel) comp).reset();
    }

    @Override
    public boolean isReset() {
        return ((CheckBoxPanel) comp).isReset();
    }

    @Override
    public TableColumnSpec getAlignmentDef() {
        return new TableColumnSpec((Container) comp, 2, 1);
    }

    @Override
    public boolean isInputValid() {
        return true;
    }

    @Override
    public Constraint getFilterConstraint() {
        // A unit at its defaults adds no filter.
        if (isReset())
            return null;

        final CheckBoxPanel cbp = (CheckBoxPanel) comp;
        String id;
        Object values = null;
        final Hashtable<String, JCheckBox> t = cbp.getCheckBoxes();

        if (!t.isEmpty()) {
            // Starts with an empty array typed by the panel's value class and appends the value of
            // each selected box. With ids a→1, b→2 and c→3 and only b and c selected, the result
            // holds 2 and 3 in Hashtable key order, which is unspecified. If no box exists, values
            // stays null.
            values = Array.newInstance(cbp.getObjectType(), 0);
            final Enumeration<String> en = t.keys();

            while (en.hasMoreElements()) {
                id = en.nextElement();

                if (t.get(id).isSelected())
                    values = Utils.appendElement(values, cbp.getValue(id));
            }
        }

        return new Constraint(Constraint.TYPE_LIST_OF_VALUES, values);
    }

    @Override
    public void configureUnit(final String group,
            final Configuration configuration) {
        Hashtable<String, JCheckBox> checkBoxes;
        Enumeration<String> en;
        String key;

        checkBoxes = ((CheckBoxPanel) comp).getCheckBoxes();

        en = checkBoxes.keys();

        while (en.hasMoreElements()) {
            key = en.nextElement();
            // Each box is restored under unitID.id, so ids must stay the same between runs for
            // saved states to match.
            ComponentStateUtils.restoreCheckBox(group, configuration,
                    checkBoxes.get(key), unitID + "." + key);
        }
    }

    @Override
    public void storeUnit(final String group, final Configuration configuration) {
        Hashtable<String, JCheckBox> checkBoxes;
        Enumeration<String> en;
        String key;

        checkBoxes = ((CheckBoxPanel) comp).getCheckBoxes();

        en = checkBoxes.keys();

        while (en.hasMoreElements()) {
            key = en.nextElement();
            // Uses the same unitID.id key as configureUnit, so saved and restored states line up.
            ComponentStateUtils.saveCheckBox(group, configuration,
                    checkBoxes.get(key), unitID + "." + key);
        }
    }

    @Override
    public void unitRegistered(Workspace workspace, String name) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String name) {
    }
}
