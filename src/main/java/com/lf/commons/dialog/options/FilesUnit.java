package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Options page for file settings. Components are built lazily on first show (or at once at design
 * time), and their state is saved and restored through the workspace configuration under keys of
 * the form "<groupId>:<componentName>.<property>".
 */
public class FilesUnit extends JPanel implements OptionsUnit, ConfigurableUnit {

  // the icons used
  public static URL ICON_SMALL = FilesUnit.class.getResource("/com/lf/commons/resource/folder3_document_16.png");

  // some components used
  private JRadioButton radioButtonLocalData_I18N;
  private JRadioButton radioButtonDefaultData_I18N;
  private JTextField textFieldPGPHeaderVersion_I18N;
  private JCheckBox checkBoxCaching_I18N;
  private JLabel labelPGPHeaderVersion_I18N;
  private JPanel panelDirectory_I18N;
  private JPanel panelPGPHeader_I18N;

  // some state information
  protected boolean initialized = false;

  // the vector which stores the reference to all components that had a match for the last search
  protected Vector matches = null;

  /**
   * Creates a new FilesUnit object for displaying and setting commonly used file settings. 
   */
  @Translations(entries = {
          @TranslationEntry(key = "OVERVIEW_TEXT", value = "Files"),
          @TranslationEntry(key = "TITLE", value = "Here you can finetune common settings to deal with files"), 
          @TranslationEntry(key = "BORDER_PGP_HEADER", value = "OpenPGP File Header"),
          @TranslationEntry(key = "BORDER_NETWORK", value = "Network File Display") 
  })
  public FilesUnit() {
    // build the components right away only at design time
    if (Beans.isDesignTime()) {
      // Outside design time the fields stay null until init() runs from unitBecomesShown().
      // Anything touching the components, such as configureUnit or storeUnit, expects the unit to
      // have been shown once.
      initComponents();
    }
  }

  /**
   * Initialize the component.
   */
  protected void init() {

    // initialize only once
    if (initialized) {
      // init() runs on every show, so this guard keeps the components from being rebuilt and the
      // unit from being registered again.
      return;
    }
    // Set before building the components, so a nested call during initComponents() returns here as
    // well.
    initialized = true;

    // init components and register this unit with the common core
    initComponents();
    // Registration comes after initComponents(), so the core only ever sees this unit with its
    // components in place.
    CommonsCore.registerObject(this, FilesUnit.class);

    // set the border titles
    LocaleUtils.setBorderTitle(panelPGPHeader_I18N, CommonsCore.getText(getClass(), "BORDER_PGP_HEADER"));
    // These translated titles replace the fixed English titles set in initComponents(). They must
    // run after it, or the panels would still be null.
    LocaleUtils.setBorderTitle(panelDirectory_I18N, CommonsCore.getText(getClass(), "BORDER_NETWORK"));

    // bind the "Use local data" radio button to the enable of the caching check box
    GuiUtils.bindEnabledToRadioButton(radioButtonLocalData_I18N, new Component[]{checkBoxCaching_I18N});

  }

  /**
   * Clears the match vector when this unit is finalized.
   * 
   * @see java.lang.Object#finalize()
   */
  protected void finalize() throws Throwable {
    // The match vector is cleared after the superclass finalizer has run. A null vector means no
    // search is active.
    super.finalize();

    // clear the match vector
    if (matches != null) {
      matches.removeAllElements();
    }

  }

  /**
   * Configures the visible components of this unit.
   * 
   * @param groupId the identifier used for this unit
   * @param configuration the workspace configuration
   * @see com.lf.commons.config2.ConfigurableUnit#configureUnit(java.lang.String, com.lf.commons.config.Configuration)
   */
  public void configureUnit(String groupId, Configuration configuration) {

    // restore the state of all important UI components
    ComponentStateUtils.restoreTextField(groupId, configuration, textFieldPGPHeaderVersion_I18N,
            "textFieldPGPHeaderVersion");
    // The default button is restored before the local button. Both are in one ButtonGroup, so a
    // selected local button deselects the default one, and the local button's stored state wins.
    ComponentStateUtils.restoreRadioButton(groupId, configuration, radioButtonDefaultData_I18N, "radioButtonDefaultData");
    ComponentStateUtils.restoreRadioButton(groupId, configuration, radioButtonLocalData_I18N, "radioButtonLocalData");
    // The checkbox state is restored whether or not it ends up enabled by the local-data binding.
    ComponentStateUtils.restoreCheckBox(groupId, configuration, checkBoxCaching_I18N, "checkBoxCaching");
  } // configureUnit

  /**
   * Stores the state of the visible components of this unit.
   * 
   * @param groupId the identifier of this unit
   * @param configuration the workspace configuration
   * @see com.lf.commons.config2.ConfigurableUnit#storeUnit(java.lang.String,
   *      com.lf.commons.config.Configuration)
   */
  public void storeUnit(String groupId, Configuration configuration) {

    // save the state of all important UI components
    ComponentStateUtils.saveTextField(groupId, configuration, textFieldPGPHeaderVersion_I18N,
            "textFieldPGPHeaderVersion");
    // The key names match those used by restoreRadioButton and by the static helpers below.
    // Renaming one side splits the stored state from the UI.
    ComponentStateUtils.saveRadioButton(groupId, configuration, radioButtonDefaultData_I18N,
            "radioButtonDefaultData");
    ComponentStateUtils.saveRadioButton(groupId, configuration, radioButtonLocalData_I18N,
            "radioButtonLocalData");
    ComponentStateUtils.saveCheckBox(groupId, configuration, checkBoxCaching_I18N, "checkBoxCaching");
  } // storeUnit

  /**
   * This method stores the data so that the given default option values settings are set when this
   * unit is first requested by the user.
   * 
   * @param groupId the identifier of this unit
   * @param configuration the configuration to exchange the data
   * @param newPGPHeaderVersion the default text for the OpenPGP header version
   * @param newUseLocalData true sets the default of using local data of network files, false for not doing so
   * @param newLocalDataCaching true sets the default of enabling caching for local data, false for not doing so
   * @see com.lf.commons.config2.ConfigurableUnit#storeUnit(java.lang.String, com.lf.commons.config.Configuration)
   */
  public static void storeDefaultValues(String groupId, Configuration configuration,
          String newPGPHeaderVersion, boolean newUseLocalData, boolean newLocalDataCaching) {

    // An explicit check, because string concatenation would otherwise quietly build keys such as
    // "null:checkBoxCaching.selected".
    if (groupId == null) {
      throw new NullPointerException();
    }

    // save default values
    configuration.setObject(groupId + ":textFieldPGPHeaderVersion.text", newPGPHeaderVersion);
    // Both radio keys are written as exact complements, so exactly one is selected on restore. For
    // example, newUseLocalData = true stores default=false and local=true.
    configuration.setBoolean(groupId + ":radioButtonDefaultData.selected", !newUseLocalData);
    configuration.setBoolean(groupId + ":radioButtonLocalData.selected", newUseLocalData);
    // This key uses the same suffix as saveCheckBox, so the value shows up in the checkbox the
    // first time the unit is configured.
    configuration.setBoolean(groupId + ":checkBoxCaching.selected", newLocalDataCaching);
  }

  /**
   * Called when this unit has been added to a specified group.
   * 
   * @param workspace the workspace this unit resides in
   * @param groupId the identifier of the group this unit has been added to
   * @see com.lf.commons.config2.ConfigurableUnit#unitRegistered(com.lf.commons.config2.Workspace,
   *      java.lang.String)
   */
  public void unitRegistered(Workspace workspace, String groupId) {
  } // unitRegistered

  /**
   * Called when this unit is about to be removed from a specified group.
   * 
   * @param workspace the workspace this unit resides in
   * @param groupId the identifier of the group this unit is about to be removed
   * @see com.lf.commons.config2.ConfigurableUnit#unitUnregistered(com.lf.commons.config2.Workspace,
   *      java.lang.String)
   */
  public void unitUnregistered(Workspace workspace, String groupId) {
  } // unitUnregistered

  // ################################################################################### //
  // ############################## Options Unit interface ############################# //
  // ################################################################################### //

  /**
   * Provides a short default text used for browsing within a group of options units.
   * 
   * @return the default text shown in the overwiew
   */
  public String getText() {
    // The lookup uses FilesUnit.class rather than getClass(), so a subclass still reads this
    // class's OVERVIEW_TEXT entry. init() instead resolves the border titles through getClass().
    return CommonsCore.getText(FilesUnit.class, "OVERVIEW_TEXT");
  } // getText

  /**
   * Provides the large icon used for browsing options panes within overview mode.
   * 
   * @return the large icon used for overview mode
   */
  public ImageIcon getBigIcon() {

    // return 32 x 32 instance of small icon
    return GuiUtils.getIconOfSize(getSmallIcon(), 32);

  } // getBigIcon

  /**
   * Provides the small icon used for browsing options pane within list mode.
   * 
   * @return the small icon used for list mode
   */
  public ImageIcon getSmallIcon() {

    // request the image from the icon cache
    return (ImageIcon) IconCache.getInstance().request(ICON_SMALL.toString());
  } // getSmallIcon

  /**
   * Returns the descriptive title of the options unit which shall be used as the tab title.
   * 
   * @return the title of the options unit
   */
  public String getTitle() {
    // The TITLE key resolves against FilesUnit.class, like getText().
    return CommonsCore.getText(FilesUnit.class, "TITLE");
  } // getTitle

  /**
   * Returns the component which represents the options custom GUI.
   * 
   * @return the component which represents the options custom GUI.
   */
  public Component getComponent() {
    // The panel itself is the options GUI. No wrapper component is created.
    return this;
  } // getComponent

  /**
   * Used to search _all_ components of the options pane for occurences of the given text. Note that
   * any previous find results must be removed by a call to {@link #resetSearch(String)} before this
   * method can be used again.
   * 
   * @param regexp the regular expression used for searching
   * @return the number of components with a match
   */
  public synchronized int find(String regexp) {

    // start with a fresh match vector
    matches = new Vector(0);

    // collect all components of this unit into the match vector
    GuiUtils.collectComponents(this, matches, null);

    // keep only the components matching the regular expression
    ComponentHighlighter.removeNonMatching(matches, regexp);

    // return the amount of matches found
    return matches.size();
  } // find

  /**
   * Resets the searching feature by resetting all matched components and removing the internal
   * match vector.
   * 
   * @param regexp the regular expression used for searching
   */
  public synchronized void resetSearch(String regexp) {

    // reset all matched components (in the vector)
    ComponentHighlighter.resetComponents(matches, regexp);

    // remove all elements from the vector
    matches.removeAllElements();

    // remove the vector itself, finally
    matches = null;
  } // resetSearch

  /**
   * Defines if some options of this panel have been modified so that the "apply" button is enabled.
   * 
   * @return true if the settings of this options panel has been modified
   */
  public boolean isModified() {

    // this unit is modified when it is initialized
    return initialized;
  } // isModified

  /**
   * Defines if all input made to this options panel is valid and that its options may be applied.
   * 
   * @return true if the inputs were valid and can be applied, false otherwise
   */
  public boolean isInputValid() {

    // there currently is no required input
    return true;
  } // isInputValid

  /**
   * Called when the user adds this unit.
   * 
   * @param optionsDialog the instance of the options dialog this unit has been added to
   * @param groupId the identifier which has been used to add this unit
   */
  public void unitAdded(OptionsDialog optionsDialog, String groupId) {
  } // unitAdded

  /**
   * Called when the user removed this unit.
   * 
   * @param optionsDialog the instance of the options dialog from which this unit has been removed
   * @param groupId the identifier of the group which has been removed with this unit
   */
  public void unitRemoved(OptionsDialog optionsDialog, String groupId) {
  } // unitRemoved

  /**
   * Called when this unit will become shown.
   */
  public void unitBecomesShown() {

    init();
  } // unitBecomesShown

  /**
   * Called when this unit will become hidden.
   */
  public void unitBecomesHidden() {
  } // unitBecomesHidden

  /**
   * Called when the dialog notifies this unit to show its options.
   */
  public void unitIsShowing() {
  } // unitIsShowing

  /**
   * Called when the dialog notifies this unit to hide its options.
   */
  public void unitIsHiding() {
  } // unitIsHiding

  // ################################################################################### //
  // #################################### public helpers ############################### //
  // ################################################################################### //

  public static String getPGPHeaderVersion(String groupId, Configuration configuration,
          String defaultVersion) {
    // This reads the same key that storeUnit and storeDefaultValues write for the text field.
    try {
      return (String) configuration.getObject(groupId + ":textFieldPGPHeaderVersion.text",
              String.class, defaultVersion);
    } catch (Exception e) {
      // Read failures are logged and reduced to the caller's default, so callers never see a
      // configuration exception.
      CommonsCore.logException(e);
      return defaultVersion;
    } // catch
  } // getPGPHeaderVersion(String, Configuration, String)

  /**
   * This writes the same key the text field is restored from, so the value appears in the dialog
   * the next time the unit is configured.
   */
  public static void setPGPHeaderVersion(String groupId, Configuration configuration,
          String pgpHeaderVersion) {
    try {
      configuration.setObject(groupId + ":textFieldPGPHeaderVersion.text", pgpHeaderVersion);
    } catch (Exception e) {
      // Write failures are only logged. The caller gets no sign that the value was not stored.
      CommonsCore.logException(e);
    } // catch
  } // setPGPHeaderVersion

  /**
   * True means local icons and types are in use. The value is the stored selection of the
   * local-data radio button.
   */
  public static boolean getUseLocalData(String groupId, Configuration configuration, boolean defaultUseLocalData) {
    try {
      // Only the local-data key is consulted. The default-data key is not read here.
      return configuration.getBoolean(groupId + ":radioButtonLocalData.selected", defaultUseLocalData);
    } catch (Exception e) {
      CommonsCore.logException(e);
      // On any failure the caller's default is returned.
      return defaultUseLocalData;
    } // catch
  } // getUseLocalData

  /**
   * Only the local-data radio key is written.
   */
  public static void setUseLocalData(String groupId, Configuration configuration, boolean useLocalData) {
    try {
      configuration.setBoolean(groupId + ":radioButtonLocalData.selected", useLocalData);
    } catch (Exception e) {
      // Write failures are only logged.
      CommonsCore.logException(e);
    } // catch
  } // setUseLocalData

  /**
   * This key holds the stored selection of the caching checkbox.
   */
  public static boolean getLocalDataCaching(String groupId, Configuration configuration, boolean defaultCaching) {
    try {
      return configuration.getBoolean(groupId + ":checkBoxCaching.selected", defaultCaching);
    } catch (Exception e) {
      CommonsCore.logException(e);
      // On any failure the caller's default is returned.
      return defaultCaching;
    } // catch
  } // getLocalDataCaching

  /**
   * This writes the same key the caching checkbox is restored from.
   */
  public static void setLocalDataCaching(String groupId, Configuration configuration, boolean useCaching) {
    try {
      configuration.setBoolean(groupId + ":checkBoxCaching.selected", useCaching);
    } catch (Exception e) {
      // Write failures are only logged.
      CommonsCore.logException(e);
    } // catch
  } // setLocalDataCaching

  /**
   * Creates and lays out the components of this unit.
   */
  private void initComponents() {

    // Only panels referenced later are kept as fields. The two inner panels stay local.
    panelPGPHeader_I18N = new JPanel();
    labelPGPHeaderVersion_I18N = new JLabel();
    textFieldPGPHeaderVersion_I18N = new JTextField();
    panelDirectory_I18N = new JPanel();
    radioButtonDefaultData_I18N = new JRadioButton();
    JPanel panel8 = new JPanel();
    radioButtonLocalData_I18N = new JRadioButton();
    JPanel panel11 = new JPanel();
    checkBoxCaching_I18N = new JCheckBox();

    // EmptyBorder(top, left, bottom, right) leaves a 5 pixel margin on every side of the page.
    setBorder(new EmptyBorder(5, 5, 5, 5));
    setName("this"); // NOI18N
    // In TableLayout, -1.0 is FILL and -2.0 is PREFERRED. One column fills the width. Two rows
    // take their preferred height, and the last row absorbs the remaining space, which keeps both
    // groups at the top.
    setLayout(new TableLayout(new double[][]{{-1.0}, {-2.0, -2.0, -1.0}}));
    ((TableLayout) (getLayout())).setHGap(10);
    ((TableLayout) (getLayout())).setVGap(5);

    // This fixed English title is shown until init() replaces it with the translated one.
    panelPGPHeader_I18N.setBorder(new TitledBorder(null, "OpenPGP File Header", TitledBorder.LEADING, TitledBorder.TOP));
    panelPGPHeader_I18N.setName("panelPGPHeader_I18N"); // NOI18N
    // The label column takes its preferred width, and the text field column fills the rest.
    panelPGPHeader_I18N.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-2.0}}));
    ((TableLayout) (panelPGPHeader_I18N.getLayout())).setHGap(5);
    ((TableLayout) (panelPGPHeader_I18N.getLayout())).setVGap(5);

    labelPGPHeaderVersion_I18N.setText("Version");
    labelPGPHeaderVersion_I18N.setName("labelPGPHeaderVersion_I18N"); // NOI18N
    panelPGPHeader_I18N.add(labelPGPHeaderVersion_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    // The tooltip states the rule that an empty text suppresses the version header in written PGP
    // files.
    textFieldPGPHeaderVersion_I18N.setToolTipText("The text for the version header of written PGP files, leave empty to suppress version info");
    textFieldPGPHeaderVersion_I18N.setName("textFieldPGPHeaderVersion_I18N"); // NOI18N
    panelPGPHeader_I18N.add(textFieldPGPHeaderVersion_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

    // Row 0 of the outer layout holds the PGP header group.
    add(panelPGPHeader_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    panelDirectory_I18N.setBorder(new TitledBorder("Network File Display"));
    panelDirectory_I18N.setName("panelDirectory_I18N"); // NOI18N
    // Two preferred-height rows: row 0 holds the default-data button, row 1 holds the local-data
    // button and its checkbox.
    panelDirectory_I18N.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -2.0}}));

    radioButtonDefaultData_I18N.setText("Use default icons and types");
    // Default data is selected until a stored state is restored.
    radioButtonDefaultData_I18N.setSelected(true);
    radioButtonDefaultData_I18N.setToolTipText("Display default icons for network files and directories (fast)");
    radioButtonDefaultData_I18N.setName("radioButtonDefaultData_I18N"); // NOI18N
    panelDirectory_I18N.add(radioButtonDefaultData_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    panel8.setName("panel1"); // NOI18N
    panel8.setLayout(new TableLayout(new double[][]{{-2.0, -1.0}, {-2.0, -2.0}}));
    ((TableLayout) (panel8.getLayout())).setHGap(20);

    radioButtonLocalData_I18N.setText("Use local icons and types (costly)");
    radioButtonLocalData_I18N.setToolTipText("The application creates temporary files to determine the local icons and types");
    radioButtonLocalData_I18N.setName("radioButtonLocalData_I18N"); // NOI18N
    // The local-data button sits in row 0 of the inner panel, and its caching option sits below
    // it.
    panel8.add(radioButtonLocalData_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    // The 20 pixel left inset indents the caching checkbox under the local-data button, marking it
    // as a sub-option.
    panel11.setBorder(new EmptyBorder(0, 20, 0, 0));
    panel11.setName("panel2"); // NOI18N
    panel11.setLayout(new TableLayout(new double[][]{{-2.0}, {-2.0}}));
    ((TableLayout) (panel11.getLayout())).setHGap(20);

    checkBoxCaching_I18N.setText("Use fast cache");
    checkBoxCaching_I18N.setToolTipText("The icons and types of network files are cached for faster operation, the memory consumption may grow significantly if enabled");
    // Caching is on until a stored state is restored.
    checkBoxCaching_I18N.setSelected(true);
    checkBoxCaching_I18N.setName("checkBoxCaching_I18N"); // NOI18N
    panel11.add(checkBoxCaching_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    panel8.add(panel11, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

    // The constraints (0, 1, 1, 1) span columns 0 to 1, so the inner panel takes the full width of
    // row 1.
    panelDirectory_I18N.add(panel8, new TableLayoutConstraints(0, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

    // Row 1 of the outer layout holds the network display group. Row 2 is left empty as filler.
    add(panelDirectory_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

    // Grouping makes the two radio buttons mutually exclusive. The group is held only by the
    // buttons' models, so no field is needed.
    ButtonGroup encodingButtonGroup_I18N = new ButtonGroup();
    encodingButtonGroup_I18N.add(radioButtonDefaultData_I18N);
    encodingButtonGroup_I18N.add(radioButtonLocalData_I18N);
  }

} // class FilesUnit
