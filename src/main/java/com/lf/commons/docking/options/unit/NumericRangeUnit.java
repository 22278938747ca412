/*
 * Wraps a NumericRangePanel as a final collapsible filter unit for numeric ranges checked by a
 * caller-supplied NumberRangeValidator. Focus, reset, reset checks and validity are delegated to
 * the panel. A non-empty field becomes a range constraint whose payload is a two-element primitive
 * array matching the Number subtype of the parsed minimum. The field's text is persisted under
 * unitID plus .textField and is bound to the options panel's apply button once one is attached.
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
import com.lf.commons.validation.NumberRangeValidator;

import java.awt.Container;

/**
 * <p>
 * Manages a numeric range.
 * </p>
 * <p>
 * <b>Configuration, storage, keys:</b><br>
 * <ul>
 * <li>&lt;unitID&gt;.textField: "":{@link String}</li>
 * </ul>
 * </p>
 */
public final class NumericRangeUnit extends CollapsibleUnit {
    
    /**
     * Creates new form NumericRangeUnit
     * 
     * @throws InstantiationException
     *             if this constructor is used outside design environment
     */
    public NumericRangeUnit() throws InstantiationException {
        super();
        
        // Always throws outside a design environment; real units pass a header title and a
        // validator.
        if (!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
        
    }

    public NumericRangeUnit(String headerTitle, NumberRangeValidator verifier) {
        // In a design environment no panel is created, so the unit keeps no main component of this
        // type.
        if (java.beans.Beans.isDesignTime()) return;
        
        // View
        super.setHeaderTitle(headerTitle);
        // The panel constructor throws NullPointerException for a null validator, so that failure
        // surfaces here, before the unit is linked.
        NumericRangePanel numericRangePanel = new NumericRangePanel(verifier);
        numericRangePanel.setUnit(this);
        super.setMainComponent(numericRangePanel);
        
    }
    
    /**
     * Exposes the panel which represents this unit.
     */
    public NumericRangePanel getNumericRangePanel() {
        return (NumericRangePanel) comp;
    }
    
    @Override
    public void expand() {
        ((NumericRangePanel) comp).requestFocus();
        super.expand();
    }
    
    @Override
    public void reset() {
        ((NumericRangePanel) comp).reset();
    }
    
    @Override
    public boolean isReset() {
        return ((NumericRangePanel) comp).isReset();
    }
    
    @Override
    public TableColumnSpec getAlignmentDef() {
        return new TableColumnSpec((Container) comp, 2, 1);
    }
    
    @Override
    public boolean isInputValid() {
        // Validity is recomputed from the current text on each call, which also refreshes the
        // field's error marking.
        return ((NumericRangePanel) comp).checkRange();
    }
    
    @Override
    public Constraint getFilterConstraint() {
        // An empty field gives null, so no range is applied.
        if (isReset()) return null;
        
        NumericRangePanel panel = (NumericRangePanel) comp;
        Number num1 = panel.getMinimum();
        Number num2 = panel.getMaximum();
        
        Object range;
        // The array type follows the minimum's class only, and the maximum is converted to the
        // same primitive. For example, an Integer minimum 3 and maximum 10 give int[] {3, 10}.
        if (num1 instanceof Byte) {
            range = new byte[] { num1.byteValue(), num2.byteValue() };
        }
        else if (num1 instanceof Double) {
            range = new double[] { num1.doubleValue(), num2.doubleValue() };
        }
        else if (num1 instanceof Float) {
            range = new float[] { num1.floatValue(), num2.floatValue() };
        }
        else if (num1 instanceof Integer) {
            range = new int[] { num1.intValue(), num2.intValue() };
        }
        else if (num1 instanceof Long) {
            range = new long[] { num1.longValue(), num2.longValue() };
        }
        else if (num1 instanceof Short) {
            range = new short[] { num1.shortValue(), num2.shortValue() };
        }
        else {
            // Any other Number subtype, such as BigDecimal, or a null minimum ends here with no
            // constraint.
            return null;
        }
        
        return new Constraint(Constraint.TYPE_RANGE, range);
    }
    
    @Override
    public void configureUnit(String subKey, Configuration config) {
        // Uses the key unitID plus .textField, the same key that storeUnit writes.
        ComponentStateUtils.restoreTextField(subKey, config, ((NumericRangePanel) comp).getTextField(), unitID + ".textField");
    }
    
    @Override
    public void storeUnit(String subKey, Configuration config) {
        ComponentStateUtils.saveTextField(subKey, config, ((NumericRangePanel) comp).getTextField(), unitID + ".textField");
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
        // Bound after the superclass records the options panel, tying the text field to that
        // panel's apply button.
        GuiUtils.bindKeyToButton(getNumericRangePanel().getTextField(), optionsPanel.getApplyButton());
    }
    
}
