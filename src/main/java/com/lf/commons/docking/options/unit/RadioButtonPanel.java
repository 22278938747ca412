package com.lf.commons.docking.options.unit;

import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for managing radio buttons including optional radio button labels. Each radio
 * button is identified by a unique key and carries an associated value.
 */
public class RadioButtonPanel extends JPanel implements ChangeListener {

  /** 
   * The cached radio buttons, maps the name (or ID) of the radio buttons to the radio
   * buttons. 
   */
  protected Hashtable cacheButtons = null;
  
  /**
   * Key of the button most recently passed to setSelectedKey; setResetState copies it into
   * resetKey.
   */
  protected String previousKey = null;

  /**
   * Key reselected by reset(); set by the first setSelectedKey call or by setResetState. While
   * null, reset() clears every button and isReset() expects no selection.
   */
  protected String resetKey = null;
  
  /**
   * The gap between the label and the radio button controls, defaults to zero indicating
   * that no label is shown.
   */
  protected int textGap = 0;
  
  /** The corresponding unit containing the panel. */
  protected RadioButtonUnit unit = null;
  
  /** The first radio button that is added to the panel. */
  protected JRadioButton firstButton = null;
    
  /**
   * The cached values, maps the name of the corresponding item to the value associated
   * with the corresponding radio button. All values must be of the same type.
   */
  protected Hashtable cacheValues = null;

  /**
   * Class of the first value added; every later value must have exactly this class, so subclasses
   * are rejected too.
   */
  protected Class objectType = null;
  
  /**
   * Groups all buttons so that at most one is selected at a time.
   */
  private ButtonGroup buttonGroup;


    
  /** Constructs an initialized radio button panel. */
  public RadioButtonPanel() {
    super();
    initComponents();
    // At design time the caches stay null and the placeholder components from initComponents
    // remain visible for the builder.
    if (Beans.isDesignTime()) {
      return;
    }
    
    cacheButtons = new Hashtable(0);
    cacheValues = new Hashtable(0);
    // Removes the placeholder label and button so that rows are numbered from zero as buttons are
    // added.
    removeAll();
  } // RadioButtonPanel()


  /**
   * Empties both caches; the buttons themselves are not detached from the group.
   */
  protected void finalize() throws Throwable
  {
    super.finalize();
    if (cacheButtons != null) {
      cacheButtons.clear();
    }
    if (cacheValues != null) {
      cacheValues.clear();
    }
  } // finalize()


  /**
   * Returns the specified radio button.
   * 
   * @param key    The key, name, identifying the radio button.
   * 
   * @return   The corresponding JRadioButton instance.
   * 
   * @see   #getRadioButtons()
   */
  protected JRadioButton getRadioButton(String key) {
  	// Returns null for an unknown key.
  	return (JRadioButton)cacheButtons.get(key);
  } // getRadioButton(String)
  
  
  
  /**
   * Returns all radio buttons.
   * 
   * @return   The radio buttons as Hashtable, having the radio button keys (names) as key. 
   * 
   * @see   #getRadioButton(String)
   */
  protected Hashtable getRadioButtons() {
    // Returns the live table, so changes made by the caller affect this panel.
    return cacheButtons;
  } // getRadioButtons()
  
  
  /**
   * Returns the value associated with the specified key. If no corresponding pair could be 
   * found, null is returned.
   * 
   * @param key   The key (name) of the item, for which the corresponding object will be
   *              returned. 
   * 
   * @return   The object corresponding to the specified key. 
   */
	protected Object getValue(String key) {
		// Returns null if no button was added with this key.
		return cacheValues.get(key);
	} // getValue(String)
  
  
  
  /**
   * Adds a new radio button using the specified properties.
   * 
   * @param key     The internal identifier (or 'key') of the radio button; each key must
   *                be unique.
   * @param value   The value to be associated with the radio button; all values must be of
   *                the same type.
   * @param label   The text of the corresponding (optional) label; if omitted, only the
   *                radio button is shown.
   * @param text    The text of the radio button; specify the required label here, if you
   *                want every radio button having a label.
   * 
   * @throws IllegalArgumentException   If the given key already exists or the value is
   *                                    of another type than the previous values.
   */
  public void addRadioButton(String key, Object value, String label,
                             String text) {
    // Duplicate keys are rejected before any state changes, so a failed call leaves the panel
    // untouched.
    if (cacheButtons.containsKey(key)) {
      throw new IllegalArgumentException("Given key " + key + " does already exist");
    }
    
    // A null value fails here once a type is set, and fails below when it is the first value.
    if (objectType != null && !objectType.equals(value.getClass())) {
      String s = objectType.getName();
      throw new IllegalArgumentException("Invalid object type " + value.getClass().getName() + 
                                         ", should be " + s);
    }

    // Create space for the new component, more precisely update the layout
    TableLayout tl = (TableLayout)getLayout();
    // Once any button has a label, the gap stays 5 for every later button, including those without
    // labels.
    if (label != null) {
      textGap = 5;
    }
    // Columns: 0 holds the label, 1 the gap, 2 the button and 3 takes the remaining width.
    tl.setColumn(new double[] { TableLayout.PREFERRED, textGap, TableLayout.PREFERRED, TableLayout.FILL });
    // The new button goes in row i, where i is the number of existing buttons; for example, with 2
    // buttons the layout gets 3 rows and the new one lands in row 2.
    int i = cacheButtons.size();
    double[] arrayRow = new double[i+1];
    for (int j = 0; j <= i; j++) {
      arrayRow[j] = TableLayout.PREFERRED;
    } // for j
    tl.setRow(arrayRow);
    
    // Optionally create and add the associated label
    if (label != null) {
      add(new JLabel(label), new TableLayoutConstraints(0, i, 0, i, 2, 2));
    }

    // Create and add the radio button, using the specified properties
    JRadioButton rb = new JRadioButton();
    if (text != null) {
      rb.setText(text);
    }
    rb.setName(key);
    // Every state change of a button calls stateChanged, which asks the options panel to refresh
    // its buttons.
    rb.addChangeListener(this);
    // The first button added receives focus in requestFocus.
    if (firstButton == null) {
      firstButton = rb;
    }
    
    cacheValues.put(key, value);
    if (objectType == null) {
      // First time, used for objectType check
      objectType = value.getClass();
    }
    buttonGroup.add(rb);
    cacheButtons.put(key, rb);

    add(rb, new TableLayoutConstraints(2, i, 2, i, 2, 2));

    // Update the display
    tl.layoutContainer(this);
    repaint();
  } // addRadioButton(String, Object, String, String)


  /**
   * Specifies which of the currently available radio buttons has to be selected; the
   * specified key.
   * 
   * @param key    The unique key of the radio button, which has to be switched on.
   * 
   * @throws IllegalArgumentException   If the given key does not map to an existing radio
   *                                    button.
   * 
   * @see   #getSelectedKey
   */
  public void setSelectedKey(String key) {
    // Selecting through the group deselects the previously selected button.
    JRadioButton rb = (JRadioButton)cacheButtons.get(key);
    if (rb == null) {
      throw new IllegalArgumentException("Given key " + key + " does not exist");
    }
    rb.setSelected(true); 

    /** 
     * This is the first time, been here with a key, so use that as a reset key. If later,
     * again a reset is processed, the reset key is used and not the very first key.
     */
    if (resetKey == null) {
      resetKey = key; 
    }
    
    previousKey = key;
  } // setSelectedKey(String)



  /**
   * Returns the key of the actual selected radio button.
   * 
   * @return   The key, or null if no radio button is switched on. 
   * 
   * @see   #setSelectedKey
   */
  public String getSelectedKey() {
  	String key = null;
  	JRadioButton rb;
    // Hashtable order is unspecified, but the button group allows at most one selected button, so
    // the result does not depend on it.
    for (Enumeration e = cacheButtons.keys(); e.hasMoreElements(); ) {
    	key = (String)e.nextElement();
    	rb = (JRadioButton)cacheButtons.get(key);
    	if (rb.isSelected()) {
    		return key;
    	}
  	}
    return null;
  } // getSelectedKey()


  /** 
   * The most recently selected key serves as new reset state.
   */
  public void setResetState() {
    // If setSelectedKey was never called, this clears the reset state, so reset() then deselects
    // all buttons.
    resetKey = previousKey;
  } // setResetState()


  /**
   * Restores the selection held in resetKey, or clears the selection if none is set.
   */
  protected void reset() {
    if (resetKey == null) {
      // No reset key is defined - let no radio button be selected
      String key = null;
      JRadioButton rb;
      for (Enumeration e = cacheButtons.keys(); e.hasMoreElements(); ) {
        key = (String)e.nextElement();
        rb = (JRadioButton)cacheButtons.get(key);
        // A ButtonGroup does not allow its selected button to be deselected directly, so each
        // button is removed, cleared and added back.
        buttonGroup.remove(rb);
        rb.setSelected(false);
        buttonGroup.add(rb);
      } 
    } else {
      // Reset key defined, select the radio button, the key belongs to
      ((JRadioButton)cacheButtons.get(resetKey)).setSelected(true);
    }
  } // reset()
  
  
  /**
   * True when the current selection matches resetKey, including the case where both are null.
   */
  protected boolean isReset() {
    String key = null;
    for (Enumeration e = cacheButtons.keys(); e.hasMoreElements(); ) {
      key = (String)e.nextElement();
      if (((JRadioButton)cacheButtons.get(key)).isSelected()) {
        break;
      }
      // Clears key for buttons that are not selected, so that key is null after the loop when no
      // button is selected.
      key = null;
    }
    return Utils.nullSafeEquals(resetKey, key);
  } // isReset()


  /**
   * Sets the unit containing this panel. Its options panel is notified whenever a radio
   * button changes its state.
   * 
   * @param unit   The unit containing this panel.
   */
  protected void setUnit(RadioButtonUnit unit) {
    this.unit = unit;
  } // setUnit(RadioButtonUnit)


  /**
   * Sends focus to the first added button instead of the panel; does nothing while the panel is
   * empty.
   */
  public void requestFocus() {
    if (firstButton != null) {
      firstButton.requestFocus();
    }
  } // requestFocus()


  /** Re-initializes the controls of this panel. Called from the constructor. */
  private void initComponents() 
  {
    JLabel label = new JLabel();
    JRadioButton radioButton = new JRadioButton();

    buttonGroup = new ButtonGroup();

    setName("this");

    // The initial gap column is 0, matching the label-less default of textGap.
    setLayout(new TableLayout(new double[][] {{ TableLayout.PREFERRED, 0.0, 
                                                TableLayout.PREFERRED, TableLayout.FILL }, 
                                              {TableLayout.PREFERRED}}));

    label.setText("Text");
    label.setName("label");

    add(label, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
                                                     TableLayoutConstraints.FULL));

    radioButton.setText("Option");
    radioButton.setName("radioButton");

    add(radioButton, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
                                                TableLayoutConstraints.FULL));

    buttonGroup.add(radioButton);

  } // initComponents()


  /**
   * Called if one of the radio buttons changes its state.
   * 
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public void stateChanged(ChangeEvent e) {
    try {
      // Exceptions are swallowed, which also covers events raised before setUnit is called, when
      // unit is still null.
      unit.getOptionsPanel().updateButtons();
    } catch (Exception ex) {
      /*** ignore ***/
    }
  } // stateChanged()
  
} // RadioButtonPanel
