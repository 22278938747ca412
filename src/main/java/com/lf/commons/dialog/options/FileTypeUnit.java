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
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.r.renderer.StringRenderer;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * A <code>FileTypeUnit</code> is used to manage the various known file types of an application.
 * <p>
 * The unit maintains an array of {@link FileTypeDef} objects, which are stored in
 * a <code>Configuration</code> and restored from there. Default values can be stored with
 * {@link #storeDefaultValues(String, Configuration, boolean, FormatProperties)}.
 * <p>
 * The following file type information is managed by this unit:<ul>
 * <li>the pattern definition to identify files of this file type (a simple list of typical 
 * 	extensions, or a regular expression),</li>
 * <li>the pattern type: <code>1</code> (simple), <code>2</code> (simple, case sensitive),
 *  or <code>4</code> (regular expression),</li>
 * <li>an optional MIME type,</li>
 * <li>a mask that specifies what actions can be done (open, edit) with the file type
 * 	by this application,</li>
 * <li>a boolean that specifies if the application or the system shall open files of this type,</li>
 * <li>a boolean that specifies if the application or the system shall edit files of this type.</li>
 * </ul>
 * To read all definitions from a configuration, use
 * {@link #getFileTypes(Configuration, String)}.</p>
 */
@SuppressWarnings("all")
public class FileTypeUnit extends JPanel implements OptionsUnit, ConfigurableUnit, ActionListener, DocumentListener,
                                                    ListSelectionListener {

  /** the small icon of this unit */
  public static URL ICON_SMALL = FileTypeUnit.class.getResource("/com/lf/commons/resource/document_music_16.png");

  /** the column titles of the list of file types */
  protected String[] typesColumns = null;

  /** the column classes of the list of file types */
  protected Class[] typesClasses = new Class[]{ String.class, String.class, String.class, FileTypeDef.class };

  /** the rows of the list of file types */
  protected Object[][] typesData = new Object[0][4];

  protected DefaultTreeModel model = null;

  /** <code>true</code> if the GUI has been initialized */
  protected boolean initialized = false;


  // -------------------- search/highlight --------------------

  /** all matching components */
  protected Vector matches = null;


  // -------------------- other vars --------------------

  /** the available file type IDs, mapped to their names */
  protected FormatProperties allowedTypeIDs = null;

  /** the help ID for the help button */
  protected String helpID = null;


  // ---------- identifiers and vars ----------

  /** the pattern options panel */
  private JPanel panelPattern;

  /** if set, the filter is case sensitive */
  private JCheckBox checkBoxCase_I18N;

  /** if set, the filter is a regular expression */
  private JRadioButton radioButtonRegex_I18N;

  /** the help button for the RegEx option */
  private JButton buttonHelp;

  /** if set, the pattern is checked on-the-fly while it is edited */
  private JCheckBox checkBoxOnTheFly_I18N;

  /** the label of the pattern */
  private JLabel labelPattern_I18N;

  /** the input field to enter a pattern to match for a file type */
  private JTextField textFieldPattern_I18N;

  /** the table of all managed file types */
  private JTable tableTypes;

  /** the extension list type radio button */
  private JRadioButton radioButtonSimple_I18N;

  /** the open options panel */
  private JPanel panelOpen;

  /** the open option for the application */
  private JRadioButton radioButtonOpenApp_I18N;

  /** the open option for the system */
  private JRadioButton radioButtonOpenSystem_I18N;

  /** the edit options panel */
  private JPanel panelEdit;

  /** the edit option for the application */
  private JRadioButton radioButtonEditApp_I18N;

  /** the edit option for the system */
  private JRadioButton radioButtonEditSystem_I18N;


  // -------------------- methods --------------------


  /**
   * Sole constructor.
   */
  @Translations(entries= {
  @TranslationEntry(key="OVERVIEW_TEXT", value="File Types"),
  @TranslationEntry(key="TITLE", value="The tool to configure the various file types for this application"),
  @TranslationEntry(key="COLUMN_TYPE", value="File Type"),
  @TranslationEntry(key="COLUMN_EXTENSIONS", value="Extensions"),
  @TranslationEntry(key="COLUMN_MIME", value="MIME"),
  @TranslationEntry(key="PATTERN_INVALID", value="The pattern is not a valid regular expression"),
  @TranslationEntry(key="BORDER_PATTERN", value="Pattern Options"),
  @TranslationEntry(key="BORDER_OPEN", value="Open Options"),
  @TranslationEntry(key="BORDER_EDIT", value="Edit Options")
  })
  public FileTypeUnit() {
    super();

    // design-time check
    if (Beans.isDesignTime())
      initComponents();
  }


  /**
   * Initializes the GUI once.
   */
  protected void init() {
    // The check makes repeated calls from unitBecomesShown cheap and keeps listeners from being
    // registered twice.
    if (initialized)
      return;
    initialized = true;

    // All components must exist before the border titles, the model and the listeners below are
    // set up.
    initComponents();

    // I18N
    CommonsCore.registerObject(this, FileTypeUnit.class);
    // The titled borders are created in initComponents, so the localized titles can only be set
    // after it has run.
    LocaleUtils.setBorderTitle(panelPattern, CommonsCore.getText(getClass(), "BORDER_PATTERN"));
    LocaleUtils.setBorderTitle(panelOpen, CommonsCore.getText(getClass(), "BORDER_OPEN"));
    LocaleUtils.setBorderTitle(panelEdit, CommonsCore.getText(getClass(), "BORDER_EDIT"));

    typesColumns = new String[]{ CommonsCore.getText(FileTypeUnit.class, "COLUMN_TYPE"),
                                 CommonsCore.getText(FileTypeUnit.class, "COLUMN_EXTENSIONS"),
                                 CommonsCore.getText(FileTypeUnit.class, "COLUMN_MIME") };
    // This replaces the DefaultTableModel from initComponents. The column widths below act on the
    // columns of this new model, so they must follow the model change.
    FileTypeTableModel tableModel = new FileTypeTableModel(this);

    try {
      // The model is swapped on the event dispatch thread, as Swing requires. invokeAndWait makes
      // sure the swap is finished before the columns are configured below.
      Runnable runnable = () -> {
        tableTypes.setModel(tableModel);
      };

      // invokeAndWait throws an Error when it is called on the event dispatch thread, so in that
      // case the runnable is run directly.
      if (SwingUtilities.isEventDispatchThread())
        runnable.run();
      else
        SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception exc) {
    }

    tableTypes.getColumnModel().getColumn(0).setPreferredWidth(180);
    tableTypes.getColumnModel().getColumn(1).setPreferredWidth(130);
    tableTypes.getColumnModel().getColumn(2).setPreferredWidth(141);
    tableTypes.setShowGrid(true);
    tableTypes.setIntercellSpacing(new Dimension(0, 0));
    tableTypes.getTableHeader().setReorderingAllowed(false);
    // This listener keeps the radio buttons and the pattern field in step with the selected row.
    tableTypes.getSelectionModel().addListSelectionListener(this);

    // the renderers
    tableTypes.setDefaultRenderer(String.class, new StringRenderer());

    // the listeners
    radioButtonSimple_I18N.addActionListener(this);
    checkBoxCase_I18N.addActionListener(this);
    radioButtonRegex_I18N.addActionListener(this);
    checkBoxOnTheFly_I18N.addActionListener(this);
    radioButtonOpenApp_I18N.addActionListener(this);
    radioButtonOpenSystem_I18N.addActionListener(this);
    radioButtonEditApp_I18N.addActionListener(this);
    radioButtonEditSystem_I18N.addActionListener(this);
    // updateComps takes this listener off and puts it back while it sets the text itself, so that
    // programmatic text changes do not write back into a definition.
    textFieldPattern_I18N.getDocument().addDocumentListener(this);

    // the help button for the RegEx option 
    setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_REGEX"));
    // The button stays disabled unless setHelpID received a non-null ID.
    buttonHelp.addActionListener(this);
  }


  /**
   * This implementation will clear any temporary variables.
   * 
   * @throws Throwable if anything weird happens
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    if (matches != null)
      matches.removeAllElements();

    if (allowedTypeIDs != null)
      allowedTypeIDs.clear();
  }


  /**
   * Adds the specified file type. Its id will be mapped to the specified I18N name.
   * 
   * @param id the id of the file type
   * @param nameI18N the I18N name of the file type
   * @throws NullPointerException if <code>nameI18N</code> is <code>null</code>
   */
  public synchronized void addFileType(String id, String nameI18N) {
    // The map is created on first use, so configureUnit and getFileTypes need at least one call of
    // this method beforehand.
    if (allowedTypeIDs == null)
      allowedTypeIDs = new FormatProperties(1);
    // The null check comes after the map is created, so a rejected call still leaves an empty map
    // behind.
    if (nameI18N == null)
      throw new NullPointerException();
    allowedTypeIDs.put(id, nameI18N);
  }


  /**
   * {@inheritDoc}
   * 
   * @param prefix the prefix to use for the storage
   * @param config the interface to persistently save or load information
   */
  @Override
  public void configureUnit(String prefix, Configuration config) {
    ComponentStateUtils.restoreTable(prefix, config, tableTypes, "tableTypes");
    ComponentStateUtils.restoreCheckBox(prefix, config, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");

    // load file types
    Vector types = new Vector(0);
    // Throws NullPointerException if no file type was added before, because allowedTypeIDs stays
    // null until addFileType is called. Only the IDs registered through addFileType are read; keys
    // for other IDs in the configuration are ignored.
    Enumeration enumFileTypeIDs = allowedTypeIDs.keys();
    while (enumFileTypeIDs.hasMoreElements()) {
      String fileTypeID = (String) enumFileTypeIDs.nextElement();
      try {
        // Keys have the form prefix + ":" + id + ".suffix", so with prefix "opts" and id "txt" the
        // pattern is read from "opts:txt.pattern". storeUnit, storeDefaultValues and
        // storeOverrideValues write the same keys, so the suffixes must stay in step across all of
        // them.
        String pattern = config.getObject(prefix + ":" + fileTypeID + ".pattern", String.class);
        // A missing type falls back to -1, which is none of the known values 1, 2 or 4.
        // valueChanged then selects neither the simple nor the regular expression radio button for
        // such a row.
        int type = config.getInt(prefix + ":" + fileTypeID + ".type", -1);
        String mime = config.getObject(prefix + ":" + fileTypeID + ".mime", String.class);
        // A missing mask falls back to -1, which has every bit set, so both the open options (bit
        // 1) and the edit options (bit 2) become enabled in updateComps.
        int appMask = config.getInt(prefix + ":" + fileTypeID + ".appmask", -1);
        boolean appOpen = config.getBoolean(prefix + ":" + fileTypeID + ".appopen", false);
        boolean appEdit = config.getBoolean(prefix + ":" + fileTypeID + ".appedit", false);
        types.addElement(new FileTypeDef(fileTypeID, pattern, type, mime, appMask, appOpen, appEdit));
      }
      catch (Exception exc) {
        CommonsCore.logException(exc);
      }
    }
    int size = types.size();
    // Column 3 holds the FileTypeDef itself. The other methods take the definition of a row from
    // typesData[row][3], so this layout must stay in step with FileTypeTableModel and
    // getRowIndex.
    typesData = new Object[size][4];
    for (int i = 0; i < size; i++) {
      FileTypeDef def = (FileTypeDef) types.elementAt(i);
      try {
        // Column 0 shows the I18N name that was registered for the ID, not the ID itself.
        typesData[i][0] = allowedTypeIDs.get(def.id);
        typesData[i][1] = def.pattern;
        typesData[i][2] = def.mime;
        typesData[i][3] = def;
      }
      catch (Exception exc) {
        CommonsCore.logException(exc);
      }
    }
    types.removeAllElements(); // help the GC

    // update GUI
    ((AbstractTableModel) tableTypes.getModel()).fireTableDataChanged();
    tableTypes.invalidate();
    tableTypes.repaint();
  }


  /**
   * Stores the table state, the check box state and the file types.
   *
   * @param prefix the prefix
   * @param config the configuration
   */
  @Override
  public void storeUnit(String prefix, Configuration config) {
    ComponentStateUtils.saveTable(prefix, config, tableTypes, "tableTypes");
    ComponentStateUtils.saveCheckBox(prefix, config, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");

    // save file types 
    // Only the rows in typesData are written. File types that failed to load in configureUnit are
    // left unchanged in the configuration.
    for (Object[] object : typesData) {
      FileTypeDef def = (FileTypeDef) object[3];
      String id = def.id;
      config.setObject(prefix + ":" + id + ".pattern", def.pattern);
      config.setInt(prefix + ":" + id + ".type", def.type);
      config.setObject(prefix + ":" + id + ".mime", def.mime);
      config.setInt(prefix + ":" + id + ".appmask", def.appmask);
      config.setBoolean(prefix + ":" + id + ".appopen", def.appopen);
      config.setBoolean(prefix + ":" + id + ".appedit", def.appedit);
    }
  }


  /**
   * Stores the specified file type defaults to the specified configuration using the specified prefix.
   * All properties of the specified file types are written.
   * 
   * @param prefix the prefix
   * @param config the configuration
   * @param stateCheckBoxOnTheFly the state to set for the "check on-the-fly" check box
   * @param fileTypes the set of file types
   * @throws NullPointerException if <code>prefix</code> is <code>null</code>
   * @see #storeOverrideValues(String, Configuration, FormatProperties)
   */
  public static void storeDefaultValues(String prefix, Configuration config, boolean stateCheckBoxOnTheFly, FormatProperties fileTypes) {
    if (prefix == null)
      throw new NullPointerException();

    // The key must match what ComponentStateUtils.restoreCheckBox reads for "checkBoxOnTheFly"
    // under the same prefix.
    config.setBoolean(prefix + ":checkBoxOnTheFly.selected", stateCheckBoxOnTheFly);
    Enumeration enumFileTypes = fileTypes.keys();
    while (enumFileTypes.hasMoreElements()) {
      String id = (String) enumFileTypes.nextElement();
      FileTypeDef def = (FileTypeDef) fileTypes.get(id);
      config.setObject(prefix + ":" + id + ".pattern", def.pattern);
      config.setInt(prefix + ":" + id + ".type", def.type);
      config.setObject(prefix + ":" + id + ".mime", def.mime);
      config.setInt(prefix + ":" + id + ".appmask", def.appmask);
      config.setBoolean(prefix + ":" + id + ".appopen", def.appopen);
      config.setBoolean(prefix + ":" + id + ".appedit", def.appedit);
    }
  }


  /**
   * Stores the specified file type overrides to the specified configuration using the specified prefix.
   * <p>
   * <b>Note:</b> only the properties
   * <li>MIME
   * <li>App Support Mask
   * <li>App Open
   * <li>App Edit
   * <p>
   * may become overridden. The open and edit flags are only written if the stored mask differs
   * from the specified one.
   * 
   * @param prefix the prefix
   * @param config the configuration
   * @param fileTypes the set of file types
   * @throws NullPointerException if <code>prefix</code> is <code>null</code>
   * @see #storeDefaultValues(String, Configuration, boolean, FormatProperties)
   */
  public static void storeOverrideValues(String prefix, Configuration config, FormatProperties fileTypes) {
    if (prefix == null)
      throw new NullPointerException();

    Enumeration enumFileTypes = fileTypes.keys();
    while (enumFileTypes.hasMoreElements()) {
      String id = (String) enumFileTypes.nextElement();
      FileTypeDef def = (FileTypeDef) fileTypes.get(id);
      config.setObject(prefix + ":" + id + ".mime", def.mime);

      // The stored mask is read before it is overwritten. A missing mask counts as 0, so a new
      // entry with a nonzero mask also writes its open and edit flags.
      int oldMask = config.getInt(prefix + ":" + id + ".appmask", 0);
      config.setInt(prefix + ":" + id + ".appmask", def.appmask);
      // If the mask is unchanged, the open and edit choices already stored are kept, so the user's
      // existing selections survive a new set of defaults.
      if (def.appmask != oldMask) {
        config.setBoolean(prefix + ":" + id + ".appopen", def.appopen);
        config.setBoolean(prefix + ":" + id + ".appedit", def.appedit);
      }
    }
  }


  /**
   * This call-back method is inherited via <code>ConfigurableUnit</code>.<br>
   * This implementation does nothing.
   * 
   * @param workspace the workspace to which the unit was added
   * @param prefix the prefix used to register the unit
   */
  @Override
  public void unitRegistered(Workspace workspace, String prefix) {
  }


  /**
   * This call-back method is inherited via <code>ConfigurableUnit</code>.<br>
   * This implementation does nothing.
   * 
   * @param workspace the workspace from which the unit was removed
   * @param prefix the prefix used to register the unit
   */
  @Override
  public void unitUnregistered(Workspace workspace, String prefix) {
  }


  /**
   * Adjusts the states of the components that correspond with the currently managed
   * file type.
   */
  protected void updateComps() {
    FileTypeDef def = null;
    int row = tableTypes.getSelectedRow();
    if (row != -1)
      def = (FileTypeDef) typesData[row][3];

    // pattern options
    textFieldPattern_I18N.getDocument().removeDocumentListener(this); // don't react to the programmatic change
    textFieldPattern_I18N.setText(def != null ? def.pattern : "");
    textFieldPattern_I18N.getDocument().addDocumentListener(this);
    textFieldPattern_I18N.setEnabled(row != -1);
    // With a null argument the field is only validated when a row is selected, the regular
    // expression option is set and on-the-fly checking is on. Otherwise any earlier error color
    // and tooltip are cleared.
    checkPattern(null);
    radioButtonSimple_I18N.setEnabled(row != -1);
    // Case sensitivity only applies to simple patterns, so the check box is disabled while the
    // regular expression option is set.
    checkBoxCase_I18N.setEnabled(row != -1 && radioButtonSimple_I18N.isSelected());
    radioButtonRegex_I18N.setEnabled(row != -1);

    // the open options (mask bit 1)
    boolean enabled = (def != null && (def.appmask & FileTypeDef.APP_OPEN) == FileTypeDef.APP_OPEN);
    radioButtonOpenApp_I18N.setEnabled(row != -1 && enabled);
    radioButtonOpenSystem_I18N.setEnabled(row != -1 && enabled);
    radioButtonOpenApp_I18N.setSelected(def != null && def.appopen);
    // With no row selected the System option is shown as selected, which matches the initial state
    // set up in initComponents.
    radioButtonOpenSystem_I18N.setSelected(def == null || !def.appopen);

    // the edit options (mask bit 2)
    enabled = (def != null && (def.appmask & FileTypeDef.APP_EDIT) == FileTypeDef.APP_EDIT);
    radioButtonEditApp_I18N.setEnabled(row != -1 && enabled);
    radioButtonEditSystem_I18N.setEnabled(row != -1 && enabled);
    radioButtonEditApp_I18N.setSelected(def != null && def.appedit);
    radioButtonEditSystem_I18N.setSelected(def == null || !def.appedit);
  }


  /**
   * Collects the pattern options and updates the managed definition.
   */
  protected void updatePatternOptions() {

    // safety first
    int index = tableTypes.getSelectedRow();
    // Text events can arrive while no row is selected, for example while the field is being
    // cleared.
    if (index == -1)
      return;

    FileTypeDef def = (FileTypeDef) typesData[index][3];

    // pattern
    def.pattern = textFieldPattern_I18N.getText();
    // Column 1 mirrors def.pattern and has to be kept in step by hand, because the table reads
    // typesData.
    typesData[index][1] = def.pattern;

    // type: 1 = simple, 2 = simple and case sensitive, 4 = regular expression
    int type = FileNameFilter.TYPE_REGEX;
    if (radioButtonSimple_I18N.isSelected()) {
      type = FileNameFilter.TYPE_EXTENSION_IGNORE_CASE;
      if (checkBoxCase_I18N.isSelected())
        type = FileNameFilter.TYPE_EXTENSION;
    }
    def.type = type;

    tableTypes.repaint();
  }


  /**
   * Validates the {@link #textFieldPattern_I18N} and returns whether the pattern is okay. If the pattern
   * is not a valid regular expression, a specific message will be shown in the tooltip of
   * {@link #textFieldPattern_I18N} (the user sees immediate feedback).
   *
   * @param pattern the pattern to check; if <code>null</code>, the text of the input field is checked
   * 	when a row is selected, the regular expression option is set and {@link #checkBoxOnTheFly_I18N} is set
   * @return <code>true</code> if the pattern is okay; if no pattern was checked, <code>true</code> if the
   * 	input field is not empty
   * @see DocumentListener
   */
  protected boolean checkPattern(String pattern) {
    // The look-and-feel default background is used to undo the pink error color.
    Color color = UIManager.getDefaults().getColor("TextField.background");
    if (pattern == null && tableTypes.getSelectedRow() != -1 && radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected())
      pattern = textFieldPattern_I18N.getText();
    if (pattern != null) {
      // Invalid patterns turn the field pink and give it a localized tooltip. Valid ones restore
      // the default background.
      if (!StringUtils2.isValidRegex(pattern)) {
        textFieldPattern_I18N.setOpaque(true);
        textFieldPattern_I18N.setBackground(Color.PINK);
        String text = CommonsCore.getText(FileTypeUnit.class, "PATTERN_INVALID");
        textFieldPattern_I18N.setToolTipText(text);
        return false;
      }

      textFieldPattern_I18N.setBackground(color);
      textFieldPattern_I18N.setToolTipText(null);
      return true;
    }
    textFieldPattern_I18N.setBackground(color);
    textFieldPattern_I18N.setToolTipText(null);

    // When nothing was validated, the result only tells whether the field holds any text.
    return !textFieldPattern_I18N.getText().isEmpty();
  }


  /**
   * Updates the file type definition with the radio button selections for the
   * open and/or edit action.
   */
  protected void updateOpenEditOptions() {

    // safety first
    int index = tableTypes.getSelectedRow();
    if (index == -1)
      return;

    // open action
    FileTypeDef def = (FileTypeDef) typesData[index][3];
    // The button groups make App and System mutually exclusive, so each flag is just whether the
    // App button is selected.
    def.appopen = radioButtonOpenApp_I18N.isSelected();

    // edit action
    def.appedit = radioButtonEditApp_I18N.isSelected();
  }


  /**
   * Selects the file type identified by the specified ID in the file types table.
   * <p>
   * Usually you would call {@link #getFileTypeCount()} before you call this
   * method to check whether there are any entries to select.
   * 
   * @param fileTypeID the identifier of the file type to select
   * @throws IllegalArgumentException if the specified file type identifier is unknown
   */
  public void setSelectedFileType(String fileTypeID) {
    int row = getRowIndex(fileTypeID);
    if (row == -1)
      throw new IllegalArgumentException("Unknown file type: " + fileTypeID);

    // Selecting the row fires valueChanged, which reloads the pattern and option components for
    // that row.
    tableTypes.getSelectionModel().setSelectionInterval(row, row);
  }


  /**
   * Returns the row index of the file type definition that is associated with
   * the specified file type ID.
   * 
   * @param fileTypeID the identifier of the file type
   * @return the row index, or <code>-1</code> if the file type is unknown
   */
  protected int getRowIndex(String fileTypeID) {
    // This is a linear search that compares ids with equals. An id that occurs twice resolves to
    // its first row.
    for (int index = 0; index < typesData.length; index++)
      if (((FileTypeDef) typesData[index][3]).id.equals(fileTypeID))
        return index;

    return -1;
  }


  /**
   * Returns the number of file types that are currently managed.
   * 
   * @return the number of file types
   */
  public int getFileTypeCount() {
    return typesData.length;
  }


  // ---------- interface OptionsUnit ----------


  /**
   * Returns the name of this tab. It will appear in the left-hand extended list view.
   * This implementation returns the name of this tab (I18N).
   * 
   * @return the name of this tab (never <code>null</code>)
   */
  @Override
  public String getText() {
    return CommonsCore.getText(FileTypeUnit.class, "OVERVIEW_TEXT");
  }


  /**
   * This implementation returns a standard big icon which represents files.
   * 
   * @return this implementation returns a standard big icon that represent files
   */
  @Override
  public ImageIcon getBigIcon() {
    return GuiUtils.getIconOfSize(getSmallIcon(), 32);
  }


  /**
   * This implementation returns a standard small icon which represents files.
   * 
   * @return  a standard small icon that represents files
   */
  @Override
  public ImageIcon getSmallIcon() {
    return (ImageIcon) IconCache.getInstance().request(FileTypeUnit.ICON_SMALL.toString());
  }


  /**
   * Returns the (component) title of this tab which will be displayed in the top border of this unit.
   * 
   * @return the (component) title of this tab (never <code>null</code>)
   */
  @Override
  public String getTitle() {
    return CommonsCore.getText(FileTypeUnit.class, "TITLE");
  }


  /**
   * Returns the main component of this unit.
   * 
   * @return the main component of this unit
   */
  @Override
  public Component getComponent() {
    return this;
  }


  /**
   * Collects all components that match the specified search term.
   * 
   * @param searchTerm the term to find
   * @return the number of components that this unit contains which match the specified search term
   */
  @Override
  public synchronized int find(String searchTerm) {
    // Each search builds a new match list. resetSearch expects that find was called first, because
    // it dereferences matches.
    matches = new Vector(0);
    GuiUtils.collectComponents(this, matches, null);
    // Components that do not match the search term are dropped from the list, so only the matches
    // are counted.
    ComponentHighlighter.removeNonMatching(matches, searchTerm);

    return matches.size();
  }


  /**
   * Resets all matching components to their normal background color.
   * 
   * @param searchTerm the term that was searched
   */
  @Override
  public synchronized void resetSearch(String searchTerm) {
    ComponentHighlighter.resetComponents(matches, searchTerm);
    // Throws NullPointerException if no find came before, because matches is null at that point.
    matches.removeAllElements();
    matches = null;
  }


  /**
   * This implementation returns <code>true</code> if all GUI elements have been initialized.
   * 
   * @return <code>true</code> if the options managed by this unit have been modified
   */
  @Override
  public boolean isModified() {
    // This returns true once the unit has been shown, whether or not anything was changed, so
    // every unit that was shown gets stored.
    return initialized;
  }


  /**
   * Called to allow the unit to validate the user input.
   * All file types with a regular expression pattern are checked.
   * <p>
   * If any file type is invalid, it will become selected in the file types list, and the method will
   * return <code>false</code>.
   * 
   * @return <code>true</code> if the input is valid and processing can go on
   */
  @Override
  public boolean isInputValid() {
    for (Object[] obj1 : typesData) {
      FileTypeDef def = (FileTypeDef) obj1[3];
      // Only regular expression definitions are checked. checkPattern also colors the input field,
      // even though the pattern tested here may belong to another row.
      if (def.type == FileNameFilter.TYPE_REGEX && def.pattern != null && !checkPattern(def.pattern)) {
        setSelectedFileType(def.id);

        return false;
      }
    }

    return true;
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation does nothing.
   * 
   * @param options the dialog where the unit is about to be added to
   * @param position the position at which the unit is going to be added
   */
  @Override
  public void unitAdded(OptionsDialog options, String position) {
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation does nothing.
   * 
   * @param options the dialog where the unit is about to be removed from
   * @param message the message, if any
   */
  @Override
  public void unitRemoved(OptionsDialog options, String message) {
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation calls {@link #init()} and updates the components.
   */
  @Override
  public void unitBecomesShown() {
    // The GUI is built lazily, on the first time the unit is shown and not in the constructor.
    init();

    // some comps' states
    updateComps();

    // The definition is synchronized from the radio buttons after updateComps has set them from
    // it, so it gets its own values back.
    updateOpenEditOptions();
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation does nothing.
   */
  @Override
  public void unitBecomesHidden() {
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation does nothing.
   */
  @Override
  public void unitIsShowing() {
  }


  /**
   * This call-back method is inherited via <code>OptionsUnit</code>.<br>
   * This implementation does nothing.
   */
  @Override
  public void unitIsHiding() {
  }


  // ---------- other static methods ----------


  /**
   * Returns the <code>FileNameFilter</code> that was defined by the end-user.
   * 
   * @param config the <code>Configuration</code> instance
   * @param prefix the prefix into the configuration
   * @param id the unique file type id
   * @param desc the description of the filter
   * @param caseSensitive if the filter is case sensitive
   * @param action the action to check against
   * @return the file name filter, or <code>null</code> it there was an exception
   * @see com.lf.commons.io.FileNameFilter#FileNameFilter(String, int, String, boolean, String)
   */
  public static FileNameFilter getSuffixFilter(Configuration config, String prefix, String id, String desc,
                                               boolean caseSensitive, String action) {
    FileNameFilter filter = null;
    try {
      String pattern = config.getObject(prefix + ":" + id + ".pattern", String.class);
      int type = config.getInt(prefix + ":" + id + ".type", -1);
      // A missing type is passed on as -1. Every exception is logged together with the id, and the
      // method then returns null.
      filter = new FileNameFilter(pattern, type, desc, caseSensitive, action);
    }
    catch (Exception exc) {
      CommonsCore.logException(exc);
      CommonsCore.logWithPrefix(Level.WARNING, "filterid=" + id);
    }

    return filter;
  }


  /**
   * Returns the file types table.
   * 
   * @return the file types table or <code>null</code> if nothing is specified yet
   */
  public JTable getTypesTable() {
    return tableTypes;
  }


  /**
   * Reads the definitions of all allowed file types from the specified configuration.
   * 
   * @param config the configuration
   * @param prefix the prefix into the configuration
   * @return the file type definitions
   */
  public FileTypeDef[] getFileTypes(Configuration config, String prefix) {
    FileTypeDef[] set = new FileTypeDef[0];

    // Throws NullPointerException unless addFileType was called before. The result is appended to
    // one element at a time and follows the key order of allowedTypeIDs.
    Enumeration enumFileTypeIDs = allowedTypeIDs.keys();
    while (enumFileTypeIDs.hasMoreElements()) {
      String fileTypeID = (String) enumFileTypeIDs.nextElement();
      try {
        String pattern = config.getObject(prefix + ":" + fileTypeID + ".pattern", String.class);
        int type = config.getInt(prefix + ":" + fileTypeID + ".type", -1);
        String mime = config.getObject(prefix + ":" + fileTypeID + ".mime", String.class);
        int appMask = config.getInt(prefix + ":" + fileTypeID + ".appmask", -1);
        boolean appOpen = config.getBoolean(prefix + ":" + fileTypeID + ".appopen", false);
        boolean appEdit = config.getBoolean(prefix + ":" + fileTypeID + ".appedit", false);
        set = (FileTypeDef[]) Utils.appendElement(set, new FileTypeDef(fileTypeID, pattern, type, mime, appMask, appOpen, appEdit));
      }
      catch (Exception exc) {
        CommonsCore.logException(exc);
      }
    }

    return set;
  }


  // ---------- other public methods ----------


  /**
   * Returns the I18N name of the specified file type.
   * 
   * @param def the file type definition
   * @param defaultName the name to return if the specified file type is unknown within the context of {@link #allowedTypeIDs}
   * @return the file type name / label
   */
  public String getFileTypeName(FileTypeDef def, String defaultName) {
    // Throws NullPointerException if no file type was ever added, because allowedTypeIDs is then
    // null.
    String name = (String) allowedTypeIDs.get(def.id);

    return name != null ? name : defaultName;
  }


  /**
   * Sets the help ID which is used by the help button.
   * 
   * @param helpID the help ID
   */
  public void setHelpID(String helpID) {
    this.helpID = helpID;

    // update the help button state
    buttonHelp.setEnabled(this.helpID != null);
  }


  // ---------- GUI methods ----------


  /**
   * Creates and lays out the GUI components.
   */
  private void initComponents() {

    JPanel panel3 = new JPanel();
    labelPattern_I18N = new JLabel();
    textFieldPattern_I18N = new JTextField();
    JPanel panel1 = new JPanel();
    JScrollPane scrollPane1 = new JScrollPane();
    tableTypes = new JTable();
    JPanel panel4 = new JPanel();
    JPanel panel2 = new JPanel();
    panelPattern = new JPanel();
    radioButtonSimple_I18N = new JRadioButton();
    JLabel label1 = new JLabel();
    checkBoxCase_I18N = new JCheckBox();
    JPanel panel5 = new JPanel();
    radioButtonRegex_I18N = new JRadioButton();
    JToolBar toolBar1 = new JToolBar();
    buttonHelp = new JButton();
    checkBoxOnTheFly_I18N = new JCheckBox();
    panelOpen = new JPanel();
    radioButtonOpenApp_I18N = new JRadioButton();
    radioButtonOpenSystem_I18N = new JRadioButton();
    panelEdit = new JPanel();
    radioButtonEditApp_I18N = new JRadioButton();
    radioButtonEditSystem_I18N = new JRadioButton();

    setBorder(new EmptyBorder(10, 5, 5, 5));
    setName("this");
    setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.PREFERRED},
                                             {TableLayout.PREFERRED, TableLayout.FILL}
    }));
    ((TableLayout) getLayout()).setHGap(10);
    ((TableLayout) getLayout()).setVGap(5);

    //======== panel3 ========
    {
      panel3.setName("panel3");
      panel3.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                                                      {TableLayout.PREFERRED}
      }));
      ((TableLayout) panel3.getLayout()).setHGap(5);
      ((TableLayout) panel3.getLayout()).setVGap(5);

      //---- labelPattern_I18N ----
      labelPattern_I18N.setText("Extensions");
      labelPattern_I18N.setName("labelPattern_I18N");
      panel3.add(labelPattern_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

      //---- textFieldPattern_I18N ----
      textFieldPattern_I18N.setName("textFieldPattern_I18N");
      panel3.add(textFieldPattern_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
    }
    add(panel3, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

    //======== panel1 ========
    {
      panel1.setBorder(new EmptyBorder(5, 0, 0, 0));
      panel1.setName("panel1");
      panel1.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},
                                                      {TableLayout.FILL}
      }));
      ((TableLayout) panel1.getLayout()).setHGap(10);
      ((TableLayout) panel1.getLayout()).setVGap(10);

      //======== scrollPane1 ========
      {
        scrollPane1.setName("scrollPane1");

        //---- tableTypes ----
        tableTypes.setModel(new DefaultTableModel(
          new Object[][]{
          },
          new String[]{
            "File Type", "Extensions", "MIME"
          }
        ));
        tableTypes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableTypes.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableTypes.setName("tableTypes");
        scrollPane1.setViewportView(tableTypes);
      }
      panel1.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
    }
    add(panel1, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

    //======== panel4 ========
    {
      panel4.setName("panel4");
      panel4.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED},
                                                      {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
      }));
      ((TableLayout) panel4.getLayout()).setHGap(10);
      ((TableLayout) panel4.getLayout()).setVGap(5);

      //======== panel2 ========
      {
        panel2.setName("panel2");
        panel2.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                                                        {TableLayout.PREFERRED}
        }));
        ((TableLayout) panel2.getLayout()).setHGap(10);
        ((TableLayout) panel2.getLayout()).setVGap(10);

        //======== panelPattern ========
        {
          panelPattern.setBorder(new TitledBorder(null, "Pattern Options", TitledBorder.LEADING, TitledBorder.CENTER));
          panelPattern.setName("panelPattern");
          panelPattern.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},
                                                                {TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED}
          }));

          //---- radioButtonSimple_I18N ----
          radioButtonSimple_I18N.setText("Simple extensions");
          // This is the default before any row is selected. valueChanged overwrites it from the
          // definition of the selected row.
          radioButtonSimple_I18N.setSelected(true);
          radioButtonSimple_I18N.setToolTipText("SPACE separated list of extensions, the pattern is matched directly (no wildcards)");
          radioButtonSimple_I18N.setName("radioButtonSimple_I18N");
          panelPattern.add(radioButtonSimple_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

          //---- label1 ----
          label1.setText("      ");
          label1.setName("label1");
          panelPattern.add(label1, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

          //---- checkBoxCase_I18N ----
          checkBoxCase_I18N.setText("Case sensitive");
          checkBoxCase_I18N.setToolTipText("The case of the pattern elements matters");
          checkBoxCase_I18N.setName("checkBoxCase_I18N");
          panelPattern.add(checkBoxCase_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL));

          //======== panel5 ========
          {
            panel5.setName("panel5");
            panel5.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                                                            {TableLayout.PREFERRED}
            }));

            //---- radioButtonRegex_I18N ----
            radioButtonRegex_I18N.setText("Regular expression");
            radioButtonRegex_I18N.setToolTipText("The pattern requires to be a valid regular expression");
            radioButtonRegex_I18N.setName("radioButtonRegex_I18N");
            panel5.add(radioButtonRegex_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

            //======== toolBar1 ========
            {
              toolBar1.setFloatable(false);
              toolBar1.setName("toolBar");

              //---- buttonHelp ----
              buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              buttonHelp.setEnabled(false);
              buttonHelp.setName("buttonHelp");
              toolBar1.add(buttonHelp);
            }
            panel5.add(toolBar1, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
          }
          panelPattern.add(panel5, new TableLayoutConstraints(0, 3, 1, 3, TableLayout.FULL, TableLayout.FULL));

          //---- checkBoxOnTheFly_I18N ----
          checkBoxOnTheFly_I18N.setText("Check on-the-fly");
          checkBoxOnTheFly_I18N.setToolTipText("The pattern is checked on-the-fly while it is entered");
          // On-the-fly checking is on by default. configureUnit can restore the saved state
          // instead.
          checkBoxOnTheFly_I18N.setSelected(true);
          checkBoxOnTheFly_I18N.setName("checkBoxOnTheFly_I18N");
          panelPattern.add(checkBoxOnTheFly_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayout.LEFT, TableLayout.FULL));
        }
        panel2.add(panelPattern, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
      }
      panel4.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

      //======== panelOpen ========
      {
        panelOpen.setBorder(new TitledBorder(null, "Open Options", TitledBorder.LEADING, TitledBorder.CENTER));
        panelOpen.setName("panelOpen");
        panelOpen.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                                                           {TableLayout.PREFERRED, TableLayout.PREFERRED}
        }));

        //---- radioButtonOpenApp_I18N ----
        radioButtonOpenApp_I18N.setText("Application");
        radioButtonOpenApp_I18N.setToolTipText("Shall files of this type be opened by this application?");
        radioButtonOpenApp_I18N.setName("radioButtonOpenApp_I18N");
        panelOpen.add(radioButtonOpenApp_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

        //---- radioButtonOpenSystem_I18N ----
        radioButtonOpenSystem_I18N.setText("System");
        radioButtonOpenSystem_I18N.setToolTipText("Shall files of this type be opened by the operating system?");
        radioButtonOpenSystem_I18N.setSelected(true);
        radioButtonOpenSystem_I18N.setName("radioButtonOpenSystem_I18N");
        panelOpen.add(radioButtonOpenSystem_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));
      }
      panel4.add(panelOpen, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

      //======== panelEdit ========
      {
        panelEdit.setBorder(new TitledBorder(null, "Edit Options", TitledBorder.LEADING, TitledBorder.CENTER));
        panelEdit.setName("panelEdit");
        panelEdit.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                                                           {TableLayout.PREFERRED, TableLayout.PREFERRED}
        }));

        //---- radioButtonEditApp_I18N ----
        radioButtonEditApp_I18N.setText("Application");
        radioButtonEditApp_I18N.setToolTipText("Shall files of this type be edited by this application?");
        radioButtonEditApp_I18N.setName("radioButtonEditApp_I18N");
        panelEdit.add(radioButtonEditApp_I18N, new TableLayoutConstraints(0, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

        //---- radioButtonEditSystem_I18N ----
        radioButtonEditSystem_I18N.setText("System");
        radioButtonEditSystem_I18N.setToolTipText("Shall files of this type be edited by the operating system?");
        radioButtonEditSystem_I18N.setSelected(true);
        radioButtonEditSystem_I18N.setName("radioButtonEditSystem_I18N");
        panelEdit.add(radioButtonEditSystem_I18N, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));
      }
      panel4.add(panelEdit, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
    }
    add(panel4, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

    // ---- buttonGroup1 ----
    ButtonGroup buttonGroup1 = new ButtonGroup();
    buttonGroup1.add(radioButtonSimple_I18N);
    buttonGroup1.add(radioButtonRegex_I18N);

    // ---- buttonGroup2 ----
    ButtonGroup buttonGroup2 = new ButtonGroup();
    buttonGroup2.add(radioButtonOpenApp_I18N);
    buttonGroup2.add(radioButtonOpenSystem_I18N);

    // ---- buttonGroup3 ----
    ButtonGroup buttonGroup3 = new ButtonGroup();
    buttonGroup3.add(radioButtonEditApp_I18N);
    buttonGroup3.add(radioButtonEditSystem_I18N);
  }


  // ---------- interface ActionListener ----------


  /**
   * Called on button clicks.
   * From {@link ActionListener}.
   * 
   * @param evt the event which was fired
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // The handling is deferred until the button group and the selection state have settled, so the
    // handler reads the final button states.
    SwingUtilities.invokeLater(() -> {
      Object source = evt.getSource();
      if (source == radioButtonSimple_I18N || source == checkBoxCase_I18N || source == radioButtonRegex_I18N) {
        updatePatternOptions();
        // Switching between simple and regular expression mode re-runs validation, so a pattern
        // that was flagged as a regular expression loses its error color.
        checkPattern(null);
      }
      else if (source == checkBoxOnTheFly_I18N)
        checkPattern(null);
      else if (source == radioButtonOpenApp_I18N || source == radioButtonOpenSystem_I18N
               || source == radioButtonEditApp_I18N || source == radioButtonEditSystem_I18N)
        updateOpenEditOptions();
      else if (source == buttonHelp)
        CommonsCore.clearCacheValue(helpID);

      // update possibly changed comps
      updateComps();
    });
  }


  // ---------- interface ListSelectionListener ----------


  /**
   * From {@link ListSelectionListener}.
   * 
   * @param evt the event that characterizes the change
   */
  @Override
  public void valueChanged(ListSelectionEvent evt) {
    // Only the final selection event is handled. The intermediate events of a drag are ignored.
    if (evt.getValueIsAdjusting())
      return;

    int row = tableTypes.getSelectedRow();
    if (row != -1) {
      FileTypeDef def = (FileTypeDef) typesData[row][3];
      // Unknown types such as -1 leave both radio buttons unselected.
      radioButtonSimple_I18N.setSelected(def.type == FileNameFilter.TYPE_EXTENSION_IGNORE_CASE || def.type == FileNameFilter.TYPE_EXTENSION);
      checkBoxCase_I18N.setSelected(def.type == FileNameFilter.TYPE_EXTENSION);
      radioButtonRegex_I18N.setSelected(def.type == FileNameFilter.TYPE_REGEX);
    }

    updateComps();
    updateOpenEditOptions();
  }


  // ---------- interface DocumentListener ----------


  /**
   * From {@link DocumentListener}.<br>
   * This implementation does nothing.
   * 
   * @param evt the document event
   */
  @Override
  public void changedUpdate(DocumentEvent evt) {
    // source is plain text - no attributes changed
  }


  /**
   * From {@link DocumentListener}.<br>
   * This implementation forwards to {@link #updatePatternOptions()}.
   * 
   * @param evt the document event
   */
  @Override
  public void insertUpdate(DocumentEvent evt) {
    updatePatternOptions();
    // Each keystroke updates the definition, and the regular expression is only checked live while
    // both options are set.
    if (radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected())
      checkPattern(null);
  }


  /**
   * From {@link DocumentListener}.<br>
   * This implementation forwards to {@link #updatePatternOptions()}.
   * 
   * @param evt the document event
   */
  @Override
  public void removeUpdate(DocumentEvent evt) {
    updatePatternOptions();
    if (radioButtonRegex_I18N.isSelected() && checkBoxOnTheFly_I18N.isSelected())
      checkPattern(null);
  }

}
