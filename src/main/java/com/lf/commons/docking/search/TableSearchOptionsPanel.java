package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.ConfigurationListener;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.event.ItemEvent;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class allows selecting the target of the search and the type of search to be used.
 * @see TableSearchOptionsView
 */
public class TableSearchOptionsPanel extends javax.swing.JPanel implements com.lf.commons.config2.ConfigurableUnit, java.awt.event.ActionListener, java.awt.event.ItemListener {
  public static final int SEARCH_MODE_SIMPLE = 1;
  public static final int SEARCH_MODE_REGEX = 2;
  /** The configuration listeners of this component. */
  protected java.util.Vector listeners;
  /** The help ID opened by the help button. */
  protected String helpID = null;
  /**
   * Creates a new TableSearchOptionsPanel.
   */
  @Translations(entries = {
    @TranslationEntry(key = "TITLE", value = "Search"),
    @TranslationEntry(key = "TOOLTIP", value = "Allows configuring the search for data"),
    @TranslationEntry(key = "BORDER_PATTERN", value = "Pattern Options"),
    @TranslationEntry(key = "BORDER_TARGET", value = "Target Options")
  })
  public TableSearchOptionsPanel() {
    initComponents();

    // At design time only the generated layout is built. Registration, translated borders, event
    // wiring and the listener list are skipped, so listeners stays null there.
    if(Beans.isDesignTime()) return;

    CommonsCore.registerObject(this, TableSearchOptionsPanel.class);

    // set borders
    panelPattern.setBorder(new TitledBorder(CommonsCore.getText(TableSearchOptionsPanel.class, "BORDER_PATTERN")));
    panelTarget.setBorder(new TitledBorder(CommonsCore.getText(TableSearchOptionsPanel.class, "BORDER_TARGET")));

    // configure comps
    radioButtonSimple_I18N.addActionListener(this);
    radioButtonRegex_I18N.addActionListener(this);
    checkBoxCase_I18N.addItemListener(this);
    checkBoxWords_I18N.addItemListener(this);
    checkBoxOnTheFly_I18N.addItemListener(this);
    checkBoxInvisible_I18N.addItemListener(this);
    checkBoxHighlightOnTheFly_I18N.addItemListener(this);

    // The listener list is created after the components are wired. Item and action events are
    // handled through invokeLater, so the list exists by the time any handler reads it.
    listeners = new java.util.Vector(0);

    // help
    setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_REGEX"));
    buttonHelp.addActionListener(this);

    // misc
    updateComps();
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if(listeners!=null) listeners.removeAllElements();
  }

  /**
   * Keeps option enablement consistent with the selected mode. On-the-fly checking applies only to
   * regular expressions, while case and whole-word matching apply only to simple search. Disabled
   * boxes keep their selection and are still reported and stored.
   */
  protected void updateComps() {
    checkBoxOnTheFly_I18N.setEnabled(radioButtonRegex_I18N.isSelected());
    checkBoxCase_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
    checkBoxWords_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
  }

  /**
   * Adds the specified configuration listener to this object.
   * @param listener the listener to be added
   */
  public void addConfigurationListener(ConfigurationListener listener) {
    // The same listener may be added twice and is then notified twice per change.
    listeners.addElement(listener);
  }

  /**
   * Removes the specified configuration listener from this object.
   * @param listener the listener to be removed
   */
  public void removeConfigurationListener(ConfigurationListener listener) {
    // Removes only the first occurrence of a listener added more than once.
    listeners.remove(listener);
  }

  /**
   * Creates and returns a configuration instance representing the current state of this object.
   * @return a Configuration instance representing the configuration of this object
   */
  public com.lf.commons.config.Configuration getConfiguration() {
      // A new instance is built on every call, so a listener holding one does not see later
      // changes. Both radio keys are written even though the button group keeps exactly one of
      // them true.
      com.lf.commons.config.Configuration configuration = new com.lf.commons.config.Configuration();
      configuration.setBoolean("radioButtonSimple", radioButtonSimple_I18N.isSelected());
      configuration.setBoolean("radioButtonRegex", radioButtonRegex_I18N.isSelected());
      configuration.setBoolean("checkBoxCase", checkBoxCase_I18N.isSelected());
      configuration.setBoolean("checkBoxWords", checkBoxWords_I18N.isSelected());
      configuration.setBoolean("checkBoxOnTheFly", checkBoxOnTheFly_I18N.isSelected());
      configuration.setBoolean("checkBoxInvisible", checkBoxInvisible_I18N.isSelected());
      configuration.setBoolean("checkBoxHighlightOnTheFly", checkBoxHighlightOnTheFly_I18N.isSelected());
      return configuration;
  }

  /**
   * Returns the search button.
   * @return the search button
   */
  public JButton getSearchButton() {
    return buttonSearch_I18N;
  }

  /**
   * This method can be used to configures the bean based on the given configuration.
   * @param unitId the ID of the unit to be configured
   * @param c the configuration to be read from
   */
  public void configureUnit(String unitId, Configuration c) {
    // Each radio button and check box is restored under its own key. The button group keeps the
    // two radio buttons exclusive, so if both keys were stored true, the later restore (regex)
    // wins.
    ComponentStateUtils.restoreRadioButton(unitId, c, radioButtonSimple_I18N, "radioButtonSimple");    
    ComponentStateUtils.restoreCheckBox(unitId, c, checkBoxCase_I18N, "checkBoxCase");    
    ComponentStateUtils.restoreCheckBox(unitId, c, checkBoxWords_I18N, "checkBoxWords");    
    ComponentStateUtils.restoreRadioButton(unitId, c, radioButtonRegex_I18N, "radioButtonRegex");    
    ComponentStateUtils.restoreCheckBox(unitId, c, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");    
    ComponentStateUtils.restoreCheckBox(unitId, c, checkBoxInvisible_I18N, "checkBoxInvisible");    
    ComponentStateUtils.restoreCheckBox(unitId, c, checkBoxHighlightOnTheFly_I18N, "checkBoxHighlightOnTheFly");    
    // Restoring may change selections without the matching enablement yet applied. This call
    // brings the dependent check boxes in line with the restored mode immediately.
    updateComps();
  }

  /**
   * This method can be used to store the state of the unit into the configuration.
   * @param unitId the ID of the unit to be configured
   * @param c the configuration to write to
   */
  public void storeUnit(String unitId, Configuration c) {
    ComponentStateUtils.saveRadioButton(unitId, c, radioButtonSimple_I18N, "radioButtonSimple");    
    ComponentStateUtils.saveCheckBox(unitId, c, checkBoxCase_I18N, "checkBoxCase");    
    ComponentStateUtils.saveCheckBox(unitId, c, checkBoxWords_I18N, "checkBoxWords");    
    ComponentStateUtils.saveRadioButton(unitId, c, radioButtonRegex_I18N, "radioButtonRegex");    
    ComponentStateUtils.saveCheckBox(unitId, c, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");    
    ComponentStateUtils.saveCheckBox(unitId, c, checkBoxInvisible_I18N, "checkBoxInvisible");    
    ComponentStateUtils.saveCheckBox(unitId, c, checkBoxHighlightOnTheFly_I18N, "checkBoxHighlightOnTheFly");    
  }

  /**
   * May be overriden by subclasses to react to the event where the unit with the specified unit ID has been registered in the workspace.<br>
   * This method does nothing by default.
   * @param ws the workspace
   * @param unitId the ID of the unit which has been registered
   */
  public void unitRegistered(Workspace ws, String unitId) {
  }

  /**
   * May be overriden by subclasses to react to the event where the unit with the specified unit ID has been unregistered in the workspace.<br>
   * This method does nothing by default.
   * @param ws the workspace
   * @param unitId the ID of the unit which has been unregistered
   */
  public void unitUnregistered(Workspace ws, String unitId) {
  }
  /**
   * Sets the help ID used by the help button; the button is disabled if it is null.
   * @param id the help ID
   */
  public void setHelpID(final String id) {
    this.helpID = id;
    // A null id disables the help button. Any non-null id, even an empty one, enables it.
    buttonHelp.setEnabled(this.helpID != null);
  }



private javax.swing.JPanel panelPattern;
private javax.swing.JRadioButton radioButtonSimple_I18N;
private javax.swing.JCheckBox checkBoxCase_I18N;
private javax.swing.JCheckBox checkBoxWords_I18N;
private javax.swing.JRadioButton radioButtonRegex_I18N;
private javax.swing.JButton buttonHelp;
private javax.swing.JCheckBox checkBoxOnTheFly_I18N;
private javax.swing.JPanel panelTarget;
private javax.swing.JCheckBox checkBoxInvisible_I18N;
private javax.swing.JCheckBox checkBoxHighlightOnTheFly_I18N;
private javax.swing.JButton buttonSearch_I18N;
private void initComponents() {//GEN-BEGIN:initComponents

  // Generated layout code. The literal texts and the border titles below are replaced by
  // translated values when the panel is not in design time.
  setName("this");    panelPattern = new javax.swing.JPanel();
  javax.swing.JPanel panel3 = new javax.swing.JPanel();
  radioButtonSimple_I18N = new javax.swing.JRadioButton();
  javax.swing.JLabel label1 = new javax.swing.JLabel();
  checkBoxCase_I18N = new javax.swing.JCheckBox();
  checkBoxWords_I18N = new javax.swing.JCheckBox();
  javax.swing.JPanel panel1 = new javax.swing.JPanel();
  radioButtonRegex_I18N = new javax.swing.JRadioButton();
  javax.swing.JToolBar toolBar = new javax.swing.JToolBar();
  buttonHelp = new javax.swing.JButton();
  checkBoxOnTheFly_I18N = new javax.swing.JCheckBox();
  panelTarget = new javax.swing.JPanel();
  javax.swing.JPanel panel4 = new javax.swing.JPanel();
  checkBoxInvisible_I18N = new javax.swing.JCheckBox();
  checkBoxHighlightOnTheFly_I18N = new javax.swing.JCheckBox();
  javax.swing.JPanel panel7 = new javax.swing.JPanel();
  buttonSearch_I18N = new javax.swing.JButton();

  // In TableLayout, -1.0 means fill and -2.0 means preferred size. Here a single filling column
  // holds three rows: pattern options (preferred), target options (taking the remaining height)
  // and the search button row (preferred).
  setLayout(new TableLayout(new double[][] {{-1.0},{-2.0,-1.0,-2.0}}));

  ((TableLayout)getLayout()).setVGap(5);
  // Justification 4 is LEADING and position 2 is TOP. The constructor replaces this border with
  // one carrying the translated title.
  panelPattern.setBorder(new javax.swing.border.TitledBorder(null, "Pattern Options", 4, 2));
  panelPattern.setName("panelPattern");
  // Row 3 is a fixed 10-pixel gap between the simple-search group (rows 0 to 2) and the regex
  // group (rows 4 and 5). Column 2 fills the remaining width.
  panelPattern.setLayout(new TableLayout(new double[][] {{-2.0,-2.0,-1.0,-2.0},{-2.0,-2.0,-2.0,10.0,-2.0,-2.0}}));

  panel3.setBorder(new EmptyBorder(0, 3, 0, 3));
  panel3.setName("panel3");
  panel3.setLayout(new java.awt.BorderLayout());

  // Constraint arguments are column 1, row 1, column 2, row 2, horizontal and vertical alignment,
  // where 2 means full. This empty panel spans rows 0 to 5 in column 0 and acts as a 6-pixel left
  // indent for the whole group.
  panelPattern.add(panel3, new TableLayoutConstraints(0, 0, 0, 5, 2, 2));

  radioButtonSimple_I18N.setText("Simple search");
  radioButtonSimple_I18N.setSelected(true);
  radioButtonSimple_I18N.setToolTipText("The pattern is searched directly (no wildcards)");
  radioButtonSimple_I18N.setName("radioButtonSimple_I18N");
  panelPattern.add(radioButtonSimple_I18N, new TableLayoutConstraints(1, 0, 2, 0, 0, 2));

  // The blank label gives column 1 a width, so the case and whole-word boxes in column 2 appear
  // indented under the simple-search radio button.
  label1.setText("      ");
  label1.setName("label1");
  panelPattern.add(label1, new TableLayoutConstraints(1, 1, 1, 1, 2, 2));

  checkBoxCase_I18N.setText("Case sensitive");
  checkBoxCase_I18N.setToolTipText("The case of the search pattern elements matters");
  checkBoxCase_I18N.setName("checkBoxCase_I18N");
  panelPattern.add(checkBoxCase_I18N, new TableLayoutConstraints(2, 1, 2, 1, 0, 2));

  checkBoxWords_I18N.setText("Whole words only");
  checkBoxWords_I18N.setToolTipText("The search concentrates on the whole words of the pattern only (OR)");
  checkBoxWords_I18N.setName("checkBoxWords_I18N");
  panelPattern.add(checkBoxWords_I18N, new TableLayoutConstraints(2, 2, 2, 2, 0, 2));

  panel1.setName("panel1");
  panel1.setLayout(new TableLayout(new double[][] {{-2.0,-2.0,-2.0,-2.0},{-2.0}}));

  radioButtonRegex_I18N.setText("Regular expressions");
  radioButtonRegex_I18N.setToolTipText("Search patterns must be valid regular expressions");
  radioButtonRegex_I18N.setName("radioButtonRegex_I18N");
  panel1.add(radioButtonRegex_I18N, new TableLayoutConstraints(0, 0, 2, 0, 0, 2));

  toolBar.setFloatable(false);
  toolBar.setName("toolBar");
  // getResource returns null if the icon resource is absent, and ImageIcon then fails, so this
  // path must stay on the classpath.
  buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
  // The button stays disabled until setHelpID receives a non-null id.
  buttonHelp.setEnabled(false);
  buttonHelp.setName("buttonHelp");
  toolBar.add(buttonHelp);

  panel1.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, 2, 2));

  panelPattern.add(panel1, new TableLayoutConstraints(1, 4, 2, 4, 2, 2));

  checkBoxOnTheFly_I18N.setText("Check on-the-fly");
  checkBoxOnTheFly_I18N.setToolTipText("The pattern is checked on-the-fly while it is entered");
  checkBoxOnTheFly_I18N.setSelected(true);
  checkBoxOnTheFly_I18N.setName("checkBoxOnTheFly_I18N");
  panelPattern.add(checkBoxOnTheFly_I18N, new TableLayoutConstraints(2, 5, 2, 5, 0, 2));

  add(panelPattern, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

  panelTarget.setBorder(new javax.swing.border.TitledBorder(null, "Target Options", 4, 2));
  panelTarget.setName("panelTarget");
  panelTarget.setLayout(new TableLayout(new double[][] {{-2.0,-2.0,-1.0},{-2.0,-2.0}}));

  panel4.setBorder(new EmptyBorder(0, 3, 0, 3));
  panel4.setName("panel4");
  panel4.setLayout(new java.awt.BorderLayout());

  panelTarget.add(panel4, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

  checkBoxInvisible_I18N.setText("Include invisible columns");
  checkBoxInvisible_I18N.setToolTipText("Search the data in columns that are currently not visible?");
  checkBoxInvisible_I18N.setSelected(true);
  checkBoxInvisible_I18N.setName("checkBoxInvisible_I18N");
  panelTarget.add(checkBoxInvisible_I18N, new TableLayoutConstraints(1, 0, 1, 0, 0, 2));

  checkBoxHighlightOnTheFly_I18N.setText("Highlight matches on-the-fly");
  checkBoxHighlightOnTheFly_I18N.setToolTipText("Matching cells are highlighted while the search pattern is typed");
  checkBoxHighlightOnTheFly_I18N.setSelected(true);
  checkBoxHighlightOnTheFly_I18N.setName("checkBoxHighlightOnTheFly_I18N");
  panelTarget.add(checkBoxHighlightOnTheFly_I18N, new TableLayoutConstraints(1, 1, 1, 1, 0, 2));

  add(panelTarget, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

  panel7.setName("panel7");
  // Alignment 0 is FlowLayout.LEFT.
  panel7.setLayout(new java.awt.FlowLayout(0));

  buttonSearch_I18N.setText("Search");
  // Starts disabled. The panel itself never enables it, so enabling is left to whoever obtains it
  // through getSearchButton.
  buttonSearch_I18N.setEnabled(false);
  buttonSearch_I18N.setToolTipText("Starts searching if a valid pattern is specified in the file system view");
  buttonSearch_I18N.setName("buttonSearch_I18N");
  panel7.add(buttonSearch_I18N);

  add(panel7, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

  // The group makes the simple and regex modes mutually exclusive. Simple is selected by default.
  javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
  buttonGroup1.add(radioButtonSimple_I18N);
  buttonGroup1.add(radioButtonRegex_I18N);
  
}//GEN-END:initComponents

public void actionPerformed(final java.awt.event.ActionEvent e) {
  if(e.getSource() == buttonHelp) {
      CommonsCore.clearCacheValue(helpID);
  }
  else {//radiobuttons
    // Deferred so that the radio group has finished updating selection before enablement is
    // recomputed and the configuration is read. Each listener receives its own freshly built
    // Configuration.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        updateComps();
        for(ConfigurationListener configurationListener : (java.util.Vector<ConfigurationListener>) TableSearchOptionsPanel.this.listeners)
          configurationListener.configurationChanged(getConfiguration());
      }
    });
  }
}

@Override
public void itemStateChanged(final ItemEvent e) {
    // Check box changes are handled like radio changes. Toggling a disabled box programmatically
    // still notifies listeners.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        updateComps();
        for(ConfigurationListener configurationListener : (java.util.Vector<ConfigurationListener>) TableSearchOptionsPanel.this.listeners)
          configurationListener.configurationChanged(getConfiguration());
      }
    });
}




}
