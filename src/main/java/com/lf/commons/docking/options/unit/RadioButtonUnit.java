package com.lf.commons.docking.options.unit;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.table.Constraint;
import com.lf.commons.ui.TableColumnSpec;

import java.awt.Container;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JRadioButton;

/**
 * Options unit whose main component is a RadioButtonPanel; its filter constraint carries the value
 * of the selected button.
 */
public class RadioButtonUnit extends CollapsibleUnit {

  /**
   * Construsts an empty instance of this RadioButtonUnit instance.
   * Do not use this constructor at application runtime!
   * 
   * @throws InstantiationException   If called at runtime.
   */
  public RadioButtonUnit() throws InstantiationException {
    super();
    if (! Beans.isDesignTime()) {
      // Only bean builders may use this constructor, because it creates no panel.
      throw new InstantiationException("Do not use this constructor!");
    }
  } // RadioButtonUnit()

  
  /**
   * Creates and initializes a new instance of a RadioButtonUnit with the
   * specified properties.
   * 
   * @param headerTitle   The text (or title) of the header of this unit.
   */
  public RadioButtonUnit(String headerTitle) {
    super();
    super.setHeaderTitle(headerTitle);
    // The panel keeps a reference to this unit so that changes to its buttons can refresh the
    // options panel.
    RadioButtonPanel panel = new RadioButtonPanel();
    panel.setUnit(this);
    super.setMainComponent(panel);
  } // RadioButtonUnit(String)
  
  
  /**
   * Returns the panel containing the radio buttons.
   * 
   * Note, radio buttons are intended to be managed by using the radio button's
   * API, that is using addRadioButton.
   * 
   * @see RadioButtonPanel#addRadioButton(String, Object, String, String)
   */
  public RadioButtonPanel getRadioButtonPanel() {
    // comp is the panel set in the constructor; the cast fails if another main component has
    // replaced it.
    return (RadioButtonPanel)comp;
  } // getRadioButtonPanel()
  

  /**
   * Sets the focus to the radio buttons panel before expanding.
   * 
   * @see com.lf.commons.docking.options.CollapsibleUnit#expand()
   */
  public void expand() {
    RadioButtonPanel panel = (RadioButtonPanel)comp;
    // Focus is requested before the superclass expands the unit.
    panel.requestFocus();
    super.expand();
  } // expand()


  /** Resets the radio buttons to their initial state. */
  public void reset() {
    RadioButtonPanel panel = (RadioButtonPanel)comp;
    panel.reset();
  } // reset()


  /**
   * True when the selection equals the panel's reset key.
   */
  public boolean isReset() {
    RadioButtonPanel panel = (RadioButtonPanel)comp;
    return panel.isReset();
  } // isReset()


  /**
   * @see com.lf.commons.docking.options.CollapsibleUnit#getAlignmentDef()
   */
  public TableColumnSpec getAlignmentDef() {
    // The arguments 2 and 1 are passed through unchanged to TableColumnSpec.
    return new TableColumnSpec((Container) comp, 2, 1);
  } // getAlignmentDef()


  /** This unit cannot be directly modified by the user, hence is always valid. */
  public boolean isInputValid() {
    return true;
  } // isInputValid()


  /**
   * Returns null if the unit is in its reset state; otherwise a Constraint holding the
   * value of the selected radio button, or null as value if no radio button is selected.
   * 
   * @see   com.lf.commons.docking.options.CollapsibleUnit#getFilterConstraint()
   */
  public Constraint getFilterConstraint() {
    // No constraint while the selection is in its reset state, so the reset selection never
    // filters.
    if (isReset()) {
      return null;
    }
    
    RadioButtonPanel panel = (RadioButtonPanel)comp;

    String selection = panel.getSelectedKey();
    Object constrainValue = null;
    if (selection != null) {
      constrainValue = panel.getValue(selection);
    }
    
    // A null value means no button is selected while the reset state expects one.
    return new Constraint(Constraint.TYPE_FIXED_VALUE, constrainValue);
  } // getFilterConstraint()
  
  
  /**
   * Loads and applies the configuration properties used by this unit.
   * 
   * @param id             The unique idenfifier of the corresponding unit instance; the
   *                       properties are all prefixed by this id.
   * @param bm             The configuration to read the properties from.
   * 
   * @see #storeUnit(String, Configuration)
   */
  public void configureUnit(String id, Configuration bm) {
    RadioButtonPanel panel = (RadioButtonPanel)comp;
    Hashtable radioButtons = panel.getRadioButtons();
    String key = null;
    // Only buttons added so far are restored, so buttons must be added before configuring; each
    // property key is unitID plus "." plus the button key.
    for (Enumeration e = radioButtons.keys(); e.hasMoreElements(); ) {
      key = (String)e.nextElement();
      ComponentStateUtils.restoreRadioButton(id, bm, 
                                             (JRadioButton)radioButtons.get(key), 
                                             unitID + "." + key);
    } // for
  } // configureUnit()


  /**
   * Saves the configuration properties used by this unit.
   * 
   * @param id            The unique idenfifier of the corresponding unit instance; the
   *                      properties that will be saved are all prefixed by this id.
   * @param bm            The configuration, into which the values of the necessary
   *                      properties will be written.
   * 
   * @see #configureUnit(String, Configuration)
   */
  public void storeUnit(String id, Configuration bm) {
    RadioButtonPanel panel = (RadioButtonPanel)comp;
    Hashtable radioButtons = panel.getRadioButtons();
    String key;
    // Stores under the same keys that configureUnit reads back.
    for (Enumeration e = radioButtons.keys(); e.hasMoreElements(); ) {
      key = (String)e.nextElement();
      ComponentStateUtils.saveRadioButton(id, bm, 
                                          (JRadioButton)radioButtons.get(key), 
                                          unitID + "." + key);
    } // for

  } // storeUnit()


  public void unitRegistered(Workspace workspace, String parentId) {
    // nothing
  } // unitRegistered()


  public void unitUnregistered(Workspace workspace, String parentId) {
    // nothing
  } // unitUnregistered()

} // RadioButtonUnit
