/*
 * Wraps a start/end date panel as a collapsible filter unit. The labelled constructor builds a
 * DateRangePanel, links it back to this unit and installs it as the main component, and most later
 * methods cast that component back and delegate to it. When the panel is not in its reset state,
 * getFilterConstraint turns its start and end dates into a range constraint. Both text fields are
 * persisted under keys built from the unit ID. Once an options panel is attached, both fields are
 * bound to its apply button.
 */
package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleOptionsPanel;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TableColumnSpec;

import java.awt.Container;
import java.util.Date;

/**
 * <p>
 * Allows selection of a date range.
 * </p>
 * <p>
 * <b>Configuration, storage, keys:</b><br>
 * <ul>
 * <li>&lt;unitID&gt;.textFieldStart</li>
 * <li>&lt;unitID&gt;.textFieldEnd</li>
 * </ul>
 * </p>
 */
public class DateRangeUnit extends CollapsibleUnit {
    
    /**
     * Creates new form DateRangeUnit
     * 
     * @throws InstantiationException
     *             if used outside a design environment
     */
    public DateRangeUnit() throws InstantiationException {
        super();
        
        // Always throws at run time, so only a design environment can create a unit this way; real
        // units must use the labelled constructor.
        if (!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
        
    }
    
    /** Creates a new instance of DateRangeUnit */
    public DateRangeUnit(String headerTitle, String labelStart, String labelEnd) {
        
        // View
        super.setHeaderTitle(headerTitle);
        // The panel gets its back reference before it becomes the main component that the other
        // methods read through comp.
        DateRangePanel dateRangePanel = new DateRangePanel(labelStart, labelEnd);
        dateRangePanel.setUnit(this);
        super.setMainComponent(dateRangePanel);
    }
    
    /**
     * Exposes the panel which represents this unit.
     */
    public DateRangePanel getDateRangePanel() {
        // The cast holds only for units built with the labelled constructor.
        return (DateRangePanel) comp;
    }
    
    /**
     * Focus is requested on the panel before the superclass expands the unit.
     */
    @Override
    public void expand() {
        ((DateRangePanel) comp).requestFocus();
        super.expand();
    }
    
    @Override
    public void reset() {
        ((DateRangePanel) comp).reset();
    }
    
    @Override
    public boolean isReset() {
        return ((DateRangePanel) comp).isReset();
    }
    
    @Override
    public TableColumnSpec getAlignmentDef() {
        // Uses the same alignment arguments, 2 and 1, as the other units in this package.
        return new TableColumnSpec((Container) comp, 2, 1);
    }
    
    @Override
    public boolean isInputValid() {
        return ((DateRangePanel) comp).isInputValid();
    }
    
    @Override
    public Constraint getFilterConstraint() {
        // A reset panel yields null instead of a constraint, so an untouched unit adds no range.
        if (isReset()) return null;
        
        DateRangePanel panel = (DateRangePanel) comp;
        
        // Start goes to index 0 and end to index 1, as returned by the panel, with no further
        // checks here.
        Date start = panel.getStartDate();
        Date end = panel.getEndDate();
        return new Constraint(Constraint.TYPE_RANGE, new Date[] { start, end });
    }
    
    @Override
    public void configureUnit(String subKey, Configuration config) {
        DateRangePanel panel = (DateRangePanel) comp;

        // Keys are formed from unitID: a unitID of "created" gives created.textFieldStart and
        // created.textFieldEnd. storeUnit writes the same keys, so the suffixes must stay in step.
        ComponentStateUtils.restoreTextField(subKey, config, panel.getStartTextField(), unitID + ".textFieldStart");
        ComponentStateUtils.restoreTextField(subKey, config, panel.getEndTextField(), unitID + ".textFieldEnd");
    }
    
    @Override
    public void storeUnit(String subKey, Configuration config) {
        DateRangePanel panel = (DateRangePanel) comp;

        ComponentStateUtils.saveTextField(subKey, config, panel.getStartTextField(), unitID + ".textFieldStart");
        ComponentStateUtils.saveTextField(subKey, config, panel.getEndTextField(), unitID + ".textFieldEnd");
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
        // Bound after super.setOptionsPanel runs, with a separate binding from each text field to
        // the attached panel's apply button.
        GuiUtils.bindKeyToButton(getDateRangePanel().getStartTextField(), optionsPanel.getApplyButton());
        GuiUtils.bindKeyToButton(getDateRangePanel().getEndTextField(), optionsPanel.getApplyButton());
    }
    
}
