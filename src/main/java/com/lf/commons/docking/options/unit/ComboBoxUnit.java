/*
 * Wraps a ComboBoxPanel in a collapsible options unit. The unit turns the selected item's value
 * into a fixed-value filter constraint, or into none while the panel is at its reset item. It
 * saves and restores the selection under unitID + ".comboBox". Reset and reset checks are handed
 * to the panel.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.TableColumnSpec;
import com.lf.commons.combo.ComboItem;

import java.awt.Container;
import java.beans.Beans;

public class ComboBoxUnit extends CollapsibleUnit {
    /**
     * Only the GUI designer may use this constructor; at run time it throws.
     */
    public ComboBoxUnit() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    public ComboBoxUnit(final String title) {
        super();

        super.setHeaderTitle(title);

        ComboBoxPanel panel = new ComboBoxPanel();
        // The back link lets the panel's item events reach this unit's options panel.
        panel.setUnit(this);

        super.setMainComponent(panel);
    }

    public ComboBoxPanel getComboBoxPanel() {
        return (ComboBoxPanel) comp;
    }

    @Override
    public void expand() {
        ComboBoxPanel cbp = ((ComboBoxPanel) comp);
        cbp.requestFocus();
        super.expand();
    }

    @Override
    public void reset() {
        ((ComboBoxPanel) comp).reset();
    }

    @Override
    public boolean isReset() {
        return ((ComboBoxPanel) comp).isReset();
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
        // At the reset item the unit adds no filter.
        if (isReset())
            return null;

        final ComboBoxPanel cbp = (ComboBoxPanel) comp;
        final ComboItem selectedItem = cbp.getSelectedItem();

        // The constraint carries the item's value, not its display text.
        return new Constraint(Constraint.TYPE_FIXED_VALUE, selectedItem.getValue());
    }

    @Override
    public void configureUnit(String group, Configuration configuration) {
        // The key is fixed per unit, so each unit needs its own unitID to keep selections apart.
        ComponentStateUtils.restoreComboBoxSelection(group, configuration,
                ((ComboBoxPanel) comp).getComboBox(), unitID + ".comboBox");
    }

    @Override
    public void storeUnit(String group, Configuration configuration) {
        ComponentStateUtils.saveComboBoxSelection(group, configuration,
                ((ComboBoxPanel) comp).getComboBox(), unitID + ".comboBox");
    }

    @Override
    public void unitRegistered(Workspace workspace, String name) {
    }

    @Override
    public void unitUnregistered(Workspace workspace, String name) {
    }
}
