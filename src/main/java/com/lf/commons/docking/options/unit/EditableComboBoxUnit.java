/*
 * Wraps an EditableComboBoxPanel as a collapsible filter unit whose value is the free text in the
 * combo box editor. Focus, reset and reset checks go to the panel, and any input is accepted. A
 * non-reset panel yields a fixed-value constraint holding the editor's text. Persistence reads and
 * writes that editor text directly, under a key made of an optional subKey prefix, a key derived
 * by Localizer.deriveKey from unitID plus .comboBox, and the suffix .selection.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.i18n.Localizer;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.TableColumnSpec;

import java.awt.Container;

import javax.swing.text.JTextComponent;

/**
 * <p>
 * Implements a collapsible unit with an editable combo box.
 * </p>
 * <p>
 * <b>Configuration, storage, keys:</b><br>
 * <ul>
 * <li>key derived from &lt;unitID&gt;.comboBox, followed by .selection: "":{@link String}</li>
 * </ul>
 * </p>
 */
@SuppressWarnings("Duplicates")
public class EditableComboBoxUnit extends CollapsibleUnit {

    /**
     * Creates new form EditableComboBoxUnit
     *
     * @throws InstantiationException
     *             if used outside a design environment
     */
    public EditableComboBoxUnit() throws InstantiationException {
        super();

        // Always throws outside a design environment; real units use the constructor taking a
        // header title.
        if (!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");

    }

    /** Creates a new instance of EditableComboBoxUnit */
    public EditableComboBoxUnit(String headerTitle) {

        // View
        super.setHeaderTitle(headerTitle);
        EditableComboBoxPanel panel = new EditableComboBoxPanel();
        // The back reference lets the panel's item listener reach this unit's options panel to
        // refresh buttons.
        panel.setUnit(this);
        super.setMainComponent(panel);
    }

    /**
     * Exposes the panel which represents this unit.
     */
    public EditableComboBoxPanel getEditableComboBoxPanel() {
        return (EditableComboBoxPanel) comp;
    }

    @Override
    public void expand() {
        ((EditableComboBoxPanel) comp).requestFocus();
        super.expand();
    }

    @Override
    public void reset() {
        ((EditableComboBoxPanel) comp).reset();
    }

    @Override
    public boolean isReset() {
        // The panel counts as reset only after setResetState has recorded a text and the editor
        // still shows it. A panel on which setResetState was never called therefore always yields
        // a constraint, even with empty text.
        return ((EditableComboBoxPanel) comp).isReset();
    }

    @Override
    public TableColumnSpec getAlignmentDef() {
        return new TableColumnSpec((Container) comp, 2, 1);
    }

    @Override
    public boolean isInputValid() {
        // No validation: any text, including empty, is accepted.
        return true;
    }

    @Override
    public Constraint getFilterConstraint() {
        if (isReset()) return null;

        EditableComboBoxPanel panel = (EditableComboBoxPanel) comp;
        // Reads the editor component's text rather than the selected item, so typed text that
        // matches no item is still used.
        String value = ((JTextComponent) panel.getComboBox().getEditor().getEditorComponent()).getText();
        return new Constraint(Constraint.TYPE_FIXED_VALUE, value);
    }

    @Override
    public void configureUnit(String subKey, Configuration config) {
        EditableComboBoxPanel panel = (EditableComboBoxPanel) comp;
        // A subKey of "main" gives the prefix "main:" before the derived key, and a null subKey
        // adds no prefix. The full key ends in .selection, mirrored exactly in storeUnit.
        String key = subKey != null ? subKey + ":" : "";
        key += Localizer.deriveKey(unitID + ".comboBox", comp);
        // The stored String is written straight into the editor, bypassing setSelectedText, so the
        // panel's previousText is not updated here.
        String selectedID = config.getObject(key + ".selection", String.class);
        ((JTextComponent) panel.getComboBox().getEditor().getEditorComponent()).setText(selectedID);
    }

    @Override
    public void storeUnit(String subKey, Configuration config) {
        EditableComboBoxPanel panel = (EditableComboBoxPanel) comp;
        String key = subKey != null ? subKey + ":" : "";
        key += Localizer.deriveKey(unitID + ".comboBox", comp);
        String selectedID = ((JTextComponent) panel.getComboBox().getEditor().getEditorComponent()).getText();
        // Stores the editor text as-is under the same key that configureUnit reads.
        config.setObject(key + ".selection", selectedID);
    }

    @Override
    public void unitRegistered(Workspace workspace, String subKey) {
        // do nothing
    }

    @Override
    public void unitUnregistered(Workspace workspace, String subKey) {
        // do nothing
    }
}
