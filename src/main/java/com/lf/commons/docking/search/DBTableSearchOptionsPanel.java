package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.ConfigurationListener;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.ui.GuiUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.beans.Beans;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This panel is responsible for specifying the search options for a database table model.
 * 
 *  <p>The class implements the ConfigurableUnit interface to provide support for
 *    configuring the state of the contained components.</p>
 *  <p>The class registers actions and listeners to the contained components. More precisely
 *    Items states in the Fields part.</p>
 */
public class DBTableSearchOptionsPanel extends javax.swing.JPanel
    implements ConfigurableUnit, java.awt.event.ActionListener, 
               java.awt.event.ItemListener {

  /**
   * Sub-panel holding the highlight-on-the-fly check box.
   */
  private JPanel panelTarget;
  private JCheckBox checkBoxHighlightOnTheFly_I18N;
  /**
   * Holds one check box per field; every component in it is assumed to be a JCheckBox named by its
   * field ID.
   */
  private JPanel panelFields;
  private JButton buttonSearch_I18N;

  /** The registered ConfigurationListeners. */
  protected Vector listeners; 



  /** Creates new form DBTableSearchOptionsPanel */
  @Translations(entries={
      @TranslationEntry(key="TITLE", value="Search"),
      @TranslationEntry(key="TOOLTIP", value="Allows configuring the search for database data"),
      @TranslationEntry(key="BORDER_TARGET", value="Target Options"),
      @TranslationEntry(key="BORDER_FIELDS", value="Included Fields")
  })
  public DBTableSearchOptionsPanel() {
    super();
    initComponents();
    if (Beans.isDesignTime()) {
      return;
    }
    // Registration runs before the getText calls, which replace the design-time border titles with
    // translated ones.
    CommonsCore.registerObject(this, DBTableSearchOptionsPanel.class);
    panelTarget.setBorder(new TitledBorder(CommonsCore.getText(DBTableSearchOptionsPanel.class, "BORDER_TARGET")));
    panelFields.setBorder(new TitledBorder(CommonsCore.getText(DBTableSearchOptionsPanel.class, "BORDER_FIELDS")));
    
    checkBoxHighlightOnTheFly_I18N.addItemListener(this);

    // Created only at runtime; at design time listeners stays null.
    listeners = new Vector(0);
  } // DBTableSearchOptionsPanel()


  protected void finalize() throws Throwable
  {
    super.finalize();
    if (listeners != null) {
      listeners.removeAllElements();
    }
  } // finalize()


  /**
   * Adds the specified field to the panel containing the field selectors of this panel.
   * 
   * @param fieldName    The name of the field, typically displayed as label.
   * @param selected     Specifies, whether the field is initially selected.
   * @param fieldID      The field ID, used for identifying the field; the fieldID
   *                     must be unique but it is not visible.
   * @return The created JCheckBox.
   * @throws IllegalArgumentException   If a field with the given field id already exists.
   */
  public JCheckBox addField(String fieldName, boolean selected, String fieldID) {
    // Check, whether a field having the given id already exists
    JCheckBox cb;
    // Linear scan; a child whose name is null would throw here.
    int componentCount = panelFields.getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      cb = (JCheckBox)panelFields.getComponent(i);
      if (cb.getName().equals(fieldID)) {
        throw new IllegalArgumentException("Search option field id must be unique: " + fieldID);
      }
    }
    
    cb = new JCheckBox(fieldName);
    cb.setSelected(selected);
    cb.setName(fieldID);
    cb.addActionListener(this);
    // Each field takes one row, so the new row index equals the current number of check boxes.
    int rowCount = componentCount;

    TableLayout tl = (TableLayout)panelFields.getLayout();
    double[] newRows = new double[rowCount+1];
    for (int i = 0; i <= rowCount; i++) {
      newRows[i] = TableLayout.PREFERRED;
    }
    tl.setRow(newRows);

    // Column 1 holds the check box; column 0 is a fixed 10-pixel indent.
    panelFields.add(cb, new TableLayoutConstraints(1, rowCount, 1, rowCount, 
                                                   TableLayoutConstraints.LEFT, 
                                                   TableLayoutConstraints.FULL));
    tl.layoutContainer(panelFields);
    panelFields.repaint();
    
    return cb;
  } // addField(String, boolean, String)


  /**
   * Adds the given ConfigurationListener to the internal list of registered listeners.
   * 
   * @param listener    The ConfigurationListener to be added, multiple occurrence are
   *                    not handled.
   */
  public void addConfigurationListener(com.lf.commons.config.ConfigurationListener listener)
  {
    // Adding the same listener twice makes it notified twice.
    listeners.addElement(listener);
  } // addConfigurationListener(ConfigurationListener)
  
  
  /**
   * Removes the given ConfigurationListener from the internal list of registered listeners.
   * 
   * @param listener    The ConfigurationListener to be removed.
   */
  public void removeConfigurationListener(com.lf.commons.config.ConfigurationListener listener)
  {
    listeners.remove(listener);
  } // removeConfigurationListener(ConfigurationListener)


  /**
   * Builds a new Configuration on each call; only the highlight flag reflects the panel, all other
   * entries are fixed values.
   */
  public Configuration getConfiguration() {
    Configuration bm = new Configuration();
    
    bm.setBoolean("radioButtonSimple", true);
    bm.setBoolean("radioButtonRegex", false);
    bm.setBoolean("checkBoxCase", false);
    bm.setBoolean("checkBoxWords", false);
    bm.setBoolean("checkBoxOnTheFly", false);
    bm.setBoolean("checkBoxInvisible", false);
    bm.setBoolean("checkBoxHighlightOnTheFly", checkBoxHighlightOnTheFly_I18N.isSelected());
    
    return bm;
  } // getConfiguration()
  
  
  public JButton getSearchButton() {
    return buttonSearch_I18N;
  } // getSearchButton()
  
  
  /**
   * Each field's state is stored under id + ":field_" + fieldID + ".selected"; a missing entry
   * keeps the current state.
   */
  public void configureUnit(String id, Configuration configuration) {
    ComponentStateUtils.restoreCheckBox(id, configuration, checkBoxHighlightOnTheFly_I18N, "checkBoxHighlightOnTheFly");
    JCheckBox cb;
    int componentCount = panelFields.getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      cb = (JCheckBox)panelFields.getComponent(i);
      cb.setSelected(configuration.getBoolean(id + ":field_" + cb.getName() + 
                     ".selected", cb.isSelected()));
    }
  } // configureUnit(String, Configuration)



  public void storeUnit(String id, Configuration configuration) {
    ComponentStateUtils.saveCheckBox(id, configuration, checkBoxHighlightOnTheFly_I18N, "checkBoxHighlightOnTheFly");
    // Entries of earlier fields are removed first, so fields that no longer exist leave no entries
    // behind.
    configuration.removeStartsWith(id + ":field");
    JCheckBox cb;
    int componentCount = panelFields.getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      cb = (JCheckBox)panelFields.getComponent(i);
      configuration.setObject(id + ":field_" + cb.getName() + ".selected", cb.isSelected());
    }
  } // storeUnit(String, Configuration)



  public void unitRegistered(com.lf.commons.config2.Workspace workspace, String id) {
    // nothing
  } // unitRegistered()


  public void unitUnregistered(com.lf.commons.config2.Workspace workspace, String id) {
    // nothing
  } // unitUnregistered()


  /**
   * Specifies, whether at least one of the fields is included into the search.
   * 
   * @return The value true, if at least one of the items is checked by the user,
   *         otherwise 'false'. 
   */
  public boolean checkFields() {
    // Returns false when no fields have been added.
    int componentCount = panelFields.getComponentCount();
    for (int i = 0; i < componentCount; i++) {
      if (((JCheckBox)panelFields.getComponent(i)).isSelected()) {
        return true;
      }
    }
    
    return false;
  } // checkFields()



  /**
   * Returns all item checkboxes held in the panelFields panel.
   *
   * @return    The checkboxes as Vector, never null.
   */
  public Vector getItemCheckBoxes() {
    Vector v = new Vector(0);
    GuiUtils.collectComponents(panelFields, v, JCheckBox.class.getName());
    return v;
  } // getItemCheckBoxes()



  /**
   * Initialises the controls of this panel. This method is called from within the
   * constructor to initialise the form.
   */
  private void initComponents() 
  {
    panelTarget = new JPanel();
    checkBoxHighlightOnTheFly_I18N = new JCheckBox();
    panelFields = new JPanel();
    JPanel panel7 = new JPanel();
    buttonSearch_I18N = new JButton();

    setName("this");

    setLayout(new TableLayout(new double[][] {{ TableLayout.FILL }, 
                                              { TableLayout.PREFERRED, 
                                                TableLayout.FILL,
                                                TableLayout.PREFERRED }}));

    ((TableLayout)getLayout()).setVGap(5);

    panelTarget.setBorder(new TitledBorder(null, "Target Options", 
                          TitledBorder.LEADING, TitledBorder.TOP));

    panelTarget.setName("panelTarget");

    panelTarget.setLayout(new TableLayout(new double[][] {{ 10, TableLayout.FILL }, 
                                                          { TableLayout.PREFERRED }}));


    checkBoxHighlightOnTheFly_I18N.setText("Highlight matches on-the-fly");

    checkBoxHighlightOnTheFly_I18N.setToolTipText("Matching cells are highlighted while the search pattern is typed");

    checkBoxHighlightOnTheFly_I18N.setSelected(true);

    checkBoxHighlightOnTheFly_I18N.setName("checkBoxHighlightOnTheFly_I18N");

    panelTarget.add(checkBoxHighlightOnTheFly_I18N, new TableLayoutConstraints(1, 0, 1, 0, 
                                                                               TableLayoutConstraints.LEFT, 
                                                                               TableLayoutConstraints.FULL));

    add(panelTarget, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, 
                                                            TableLayoutConstraints.FULL));


    panelFields.setBorder(new TitledBorder("Included Fields"));

    panelFields.setName("panelFields");

    // No rows at first; addField adds a row for each field.
    panelFields.setLayout(new TableLayout(new double[][] {{10, TableLayout.FILL}, {}}));

    add(panelFields, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, 
                                                            TableLayoutConstraints.FULL));


    panel7.setName("panel7");

    panel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    buttonSearch_I18N.setText("Search");

    // Starts disabled; the button is exposed through getSearchButton so that others can enable it.
    buttonSearch_I18N.setEnabled(false);

    buttonSearch_I18N.setToolTipText("Starts searching if a valid pattern is specified in the file system view");

    buttonSearch_I18N.setName("buttonSearch_I18N");

    panel7.add(buttonSearch_I18N);

    add(panel7, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, 
                                                        TableLayoutConstraints.FULL));

  } // initComponents()



  /**
   * The implementation of the ActionListener interface.
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    // Notification is deferred to the event thread, so listeners see the state after the event has
    // finished.
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          ConfigurationListener listener = null;
          // Each listener gets its own fresh Configuration.
          for (Enumeration em = listeners.elements(); em.hasMoreElements(); ) {
            listener = (ConfigurationListener)em.nextElement();
            listener.configurationChanged(getConfiguration());
          } // for
        } // run()
      }
    ); // invokeLater
  } // actionPerformed()



  /**
   * The implementation of the ItemListener interface.
   * 
   * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
   */
  public void itemStateChanged(java.awt.event.ItemEvent e) {
    // Fired by the highlight check box; notifies listeners the same way as actionPerformed.
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          ConfigurationListener listener = null;
          for (Enumeration em = listeners.elements(); em.hasMoreElements(); ) {
            listener = (ConfigurationListener)em.nextElement();
            listener.configurationChanged(getConfiguration());
          } // for
        } // run()
      }
    ); // invokeLater
  } // itemStateChanged()


} // DBTableSearchOptionsPanel
