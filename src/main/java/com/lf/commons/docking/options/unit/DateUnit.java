/*
 * Wraps a single-date DatePanel as a collapsible filter unit, in the same pattern as the date
 * range unit. The labelled constructor installs the panel with a back reference, and the overrides
 * delegate to it through a cast. A non-reset panel yields a fixed-value constraint holding its
 * Date. The one text field is persisted under unitID plus .textField, and attaching an options
 * panel binds that field to the apply button.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleOptionsPanel;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TableColumnSpec;

import java.awt.Container;
import java.util.Date;

/**
 * <p>
 * Manages a single date.
 * </p>
 */
public class DateUnit extends CollapsibleUnit {
    
    /**
     * Declares translation entries with defaults for a day format, a short day format and a regex.
     * The regex takes four digits, a dash, two digits, a dash and two digits, which matches the
     * shape of the yyyy-MM-dd format.
     */
    @Translations(entries = { @TranslationEntry(key = "DAY_FORMAT", value = "yyyy-MM-dd"),
            @TranslationEntry(key = "DAY_QUICK_FORMAT", value = "yyMMdd"),
            @TranslationEntry(key = "DAY_REGEX", value = "([0-9]{4}[\\-][0-9]{2}[\\-][0-9]{2})") })
    
    /**
     * Creates new form DateUnit
     * 
     * @throws InstantiationException
     *             if this constructor is used outside design environment
     */
    public DateUnit() throws InstantiationException {
        super();
        // Always throws outside a design environment; real units use the labelled constructor.
        if (!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }
    
    /**
     * Creates a new instance of DateUnit with the given header title.
     */
    public DateUnit(String headerTitle, String labelDate, String tip) {
        super.setHeaderTitle(headerTitle);
        
        // View
        DatePanel datePanel = new DatePanel(labelDate, tip);
        // The back reference is set before the panel becomes the main component that every
        // delegating method reads through comp.
        datePanel.setUnit(this);
        super.setMainComponent(datePanel);
    }
    
    /**
     * Exposes the panel which represents this unit.
     */
    public DatePanel getDatePanel() {
        return (DatePanel) comp;
    }
    
    @Override
    public void expand() {
        ((DatePanel) comp).requestFocus();
        // The panel takes focus before the superclass expands the unit, the same order as in the
        // other units.
        super.expand();
    }
    
    @Override
    public void reset() {
        ((DatePanel) comp).reset();
    }
    
    @Override
    public boolean isReset() {
        return ((DatePanel) comp).isReset();
    }
    
    @Override
    public TableColumnSpec getAlignmentDef() {
        return new TableColumnSpec((Container) comp, 2, 1);
    }
    
    @Override
    public boolean isInputValid() {
        return ((DatePanel) comp).isInputValid();
    }
    
    @Override
    public Constraint getFilterConstraint() {
        // An unchanged panel gives null rather than a constraint, so no date filter is applied.
        if (isReset()) return null;
        
        Date date = ((DatePanel) comp).getDate();
        // The single Date is passed as one fixed value, unlike the two-element array of the range
        // unit.
        return new Constraint(Constraint.TYPE_FIXED_VALUE, date);
    }
    
    @Override
    public void configureUnit(String subKey, Configuration config) {
        // The key is unitID plus .textField, the same key storeUnit writes, so saved text
        // round-trips between the two methods.
        ComponentStateUtils.restoreTextField(subKey, config, ((DatePanel) comp).getTextField(), unitID + ".textField");
    }
    
    @Override
    public void storeUnit(String subKey, Configuration config) {
        ComponentStateUtils.saveTextField(subKey, config, ((DatePanel) comp).getTextField(), unitID + ".textField");
    }
    
    @Override
    public void unitRegistered(Workspace workspace, String subKey) {
        // do nothing
    }
    
    @Override
    public void unitUnregistered(Workspace workspace, String subKey) {
        // do nothing
    }
    
    @Override
    protected void setOptionsPanel(CollapsibleOptionsPanel optionsPanel) {
        super.setOptionsPanel(optionsPanel);
        // Bound after the superclass records the options panel, so the apply button comes from the
        // panel passed in.
        GuiUtils.bindKeyToButton(getDatePanel().getTextField(), optionsPanel.getApplyButton());
    }
    
}
