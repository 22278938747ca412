package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * A wizard page that displays a list of checkboxes.
 * 
 */
public class CheckBoxPage extends JPanel implements ConfigurableUnit, WizardPage, ItemListener {
  /** Configuration key of the selected item ids */
  public static final String VARIABLE = "SELECTION_ARRAY";

  /** The default image */
  private static final URL IMAGE = CheckBoxPage.class.getResource("/com/lf/commons/resource/checks_16.png");

  /** The title of the page */
  private String title = null;

  /** The overview text of the page */
  private String overviewText = null;

  /** The image */
  private ImageIcon icon = null;

  /** The wizard */
  private WizardDialog parent = null;

  /** All items */
  private final Hashtable items = new Hashtable(0);

  /** The next page */
  private WizardPage nextPage = null;

  /** The vertical gap */
  private int verticalGap = 10;

  /** The first box */
  private JCheckBox firstBox = null;

  /** The minimum number of selected items */
  private int minimumSelection = 0;

  /** The grid layout, or null if an auto layout should be generated */
  private GridLayout layout = null;

  private javax.swing.JPanel panelSurrounder;
  private javax.swing.JPanel panelMain;

  /**
   * Constructor.
   */
  @Translations(entries = { @TranslationEntry(key = "TITLE", value = "Please specify the options"),
      @TranslationEntry(key = "OVERVIEW_TEXT", value = "Options") })
  public CheckBoxPage() {
    super();

    initComponents();

    // In a GUI builder only the components are built. The translated texts are not looked up.
    if (Beans.isDesignTime())
      return;

    // Load title and text
    this.title = CommonsCore.getText(CheckBoxPage.class, "TITLE");
    this.overviewText = CommonsCore.getText(CheckBoxPage.class, "OVERVIEW_TEXT");
  }

  @SuppressWarnings("deprecation")
  protected void finalize() throws Throwable {
    super.finalize();

    if (items != null)
      items.clear();
  }

  // ///////////////////////////////////////////////////////////////////
  // WIZARDPAGE INTERFACE
  // ///////////////////////////////////////////////////////////////////

  public String getTitle() {
    return title;
  }

  public String getOverviewText() {
    return overviewText;
  }

  public ImageIcon getIcon() {
    if (this.icon != null)
      return icon;

    // Without an icon set by the caller, the default image is fetched from the shared cache by its
    // URL string.
    return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
  }

  public Component getComponent() {
    return this;
  }

  public void pageAdded(WizardDialog parent) {
    this.parent = parent;
  }

  public void pageBecomesShown() {
    updateBoxes();
  }

  private void updateBoxes() {
    // Before pageAdded has supplied the wizard there are no buttons to update. Ticks made earlier,
    // such as through setSelectedItem, only take effect on the next update.
    if (parent == null)
      return;

    Vector boxes = getSelection();
    int boxCount = boxes.size();
    // Next is offered only when a page follows, and Finish only when none does. Both also need the
    // minimum count: with a minimum of 2 and one box ticked, both stay disabled.
    parent.setEnabledNext(boxCount >= minimumSelection && nextPage != null);
    parent.setEnabledFinish(boxCount >= minimumSelection && nextPage == null);
    // Focus goes to a ticked box if there is one, else to the first box added. Which ticked box
    // comes first follows the Hashtable's key order, not the display order.
    if (!boxes.isEmpty())
      new FocusRequester((JComponent) boxes.elementAt(0));
    else if (firstBox != null)
      new FocusRequester(firstBox);

    boxes.removeAllElements();
  }

  public void pageBecomesHidden() {
  }

  public void pageIsShowing() {
  }

  public void pageIsHiding() {
  }

  public WizardPage getNextPage() {
    return nextPage;
  }

  public WizardPage[] getPossibleNextPages() {
    // Returns null, not an empty array, when no page follows.
    return nextPage != null ? new WizardPage[] { nextPage } : null;
  }

  public Configuration getConfiguration() {
    Configuration config = null;

    Vector selection = getSelection();
    // With nothing ticked the result is null, not a configuration holding an empty array.
    if (!selection.isEmpty()) {
      int size = selection.size();

      // The ids appear in Hashtable enumeration order, which need not match the order in which the
      // items were added.
      final String[] array = new String[size];
      for (int i = 0; i < size; i++)
        array[i] = ((JCheckBox) selection.elementAt(i)).getActionCommand();

      config = new Configuration();
      config.setObject(VARIABLE, array);
    }

    selection.removeAllElements();

    return config;
  }

  // ///////////////////////////////////////////////////////////////////
  // PUBLIC METHODS
  // ///////////////////////////////////////////////////////////////////

  /**
   * Sets the title.
   * 
   * @param title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Sets the overview text.
   * 
   * @param overviewText
   */
  public void setOverviewText(String overviewText) {
    this.overviewText = overviewText;
  }

  /**
   * Sets the icon.
   * 
   * @param icon
   */
  public void setIcon(ImageIcon icon) {
    this.icon = icon;
  }

  /**
   * Adds a new item.
   * 
   * @param id
   * @param text
   */
  public JCheckBox addItem(String id, String text) {
    // Ids must be unique because they are both the map key and the value stored in the
    // configuration. A null id makes the Hashtable throw NullPointerException.
    if (items.containsKey((Object) id))
      throw new IllegalArgumentException("Choice id does already exist");

    // A layout set through setGridLayout is used unchanged, so its row count must already fit the
    // number of items.
    if (layout != null)
      panelMain.setLayout(layout);
    else
      panelMain.setLayout(new GridLayout(items.size() + 1, 1, 0, this.verticalGap));

    final JCheckBox cb = new JCheckBox(text);
    // The id is kept as the action command for getConfiguration and as the name for storing and
    // restoring state.
    cb.setActionCommand(id);
    cb.setName(id);
    cb.addItemListener(this);
    panelMain.add(cb);

    // This check runs before the put, so firstBox is always the first box added.
    if (items.isEmpty())
      firstBox = cb;

    items.put((Object) id, (Object) cb);

    return cb;
  }

  /**
   * Sets the next page.
   * 
   * @param nextPage
   */
  public void setNextPage(WizardPage nextPage) {
    this.nextPage = nextPage;
  }

  /**
   * Sets the selected item.
   * 
   * @param id
   */
  public void setSelectedItem(String id) {
    // Unknown ids are ignored. Selecting a box fires itemStateChanged, which refreshes the wizard
    // buttons.
    JCheckBox cb = ((JCheckBox) items.get((Object) id));
    if (cb != null)
      cb.setSelected(true);
  }

  /**
   * Sets the empty border.
   * 
   * @param border
   */
  public void setEmptyBorder(javax.swing.border.EmptyBorder border) {
    panelSurrounder.setBorder(border);
  }

  /**
   * Sets the vertical gap.
   * 
   * @param verticalGap
   */
  public void setVerticalGap(int verticalGap) {
    this.verticalGap = verticalGap;
    // No +1 here, because every item is already stored. Changing the gap also drops any custom
    // layout set earlier.
    panelMain.setLayout(new GridLayout(items.size(), 1, 0, this.verticalGap));
  }

  /**
   * Sets the grid layout. If <code>null</code> is passed an auto layout will
   * be generated.
   * 
   * @param layout
   */
  public void setGridLayout(GridLayout layout) {
    this.layout = layout;

    if (this.layout != null)
      panelMain.setLayout(this.layout);
    else
      panelMain.setLayout(new GridLayout(items.size(), 1, 0, this.verticalGap));
  }

  /**
   * Returns the user selection.
   * 
   * @return the selected checkboxes
   */
  private Vector getSelection() {
    Vector vector = new Vector(0);
    Enumeration keys = items.keys();

    while (keys.hasMoreElements()) {
      JCheckBox box = (JCheckBox) items.get(keys.nextElement());
      if (box.isSelected())
        vector.addElement(box);
    }

    return vector;
  }

  /**
   * Sets the minimum selection.
   * 
   * @param selection The minimum selection
   */
  public void setMinimumSelection(int selection) {
    // A minimum of 0 lets the user go on with no box ticked.
    if (selection < 0)
      throw new IllegalArgumentException("Minimum selection must be >= 0");
    this.minimumSelection = selection;
  }

  /**
   * Returns true if an item has been selected, false if not.
   * 
   * @param selection
   * @param item
   * @return
   */
  public static boolean isItemSelected(String[] selection, String item) {
    // The selection array must not be null. Null entries in it are skipped.
    for (int i = 0; i < selection.length; i++)
      if (selection[i] != null && selection[i].equals(item))
        return true;

    return false;
  }

  // ///////////////////////////////////////////////////////////////////
  // CONFIGURABLEUNIT INTERFACE
  // ///////////////////////////////////////////////////////////////////

  /**
   * Configures the unit.
   * 
   * @param unitName
   * @param config
   */
  public void configureUnit(String unitName, Configuration config) {
    // Every child of panelMain is assumed to be a JCheckBox. Its name, which is the item id,
    // serves as the key under the unit name.
    for (Component c : panelMain.getComponents())
      ComponentStateUtils.restoreCheckBox(unitName, config, (JCheckBox) c, c.getName());
  }

  /**
   * Stores the unit.
   * 
   * @param unitName
   * @param config
   */
  public void storeUnit(String unitName, Configuration config) {
    // Uses the same id-as-key scheme as configureUnit, so a restore finds what was stored.
    for (Component c : panelMain.getComponents())
      ComponentStateUtils.saveCheckBox(unitName, config, (JCheckBox) c, c.getName());
  }

  /**
   * This unit has been registered.
   * 
   * @param ws
   * @param unitName
   */
  public void unitRegistered(Workspace ws, String unitName) {
  }

  /**
   * This unit has been unregistered.
   * 
   * @param ws
   * @param unitName
   */
  public void unitUnregistered(Workspace ws, String unitName) {
  }

  /**
   * Installs the group checkbox menu.
   */
  public void installGroupPopup() {
    Vector vector = new Vector(0);
    GuiUtils.collectComponents(panelMain, vector, JCheckBox.class.getName());
    GuiUtils.installCheckBoxSelectionMenu(vector);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
    panelSurrounder = new javax.swing.JPanel();
    panelMain = new javax.swing.JPanel();

    setBorder(null);
    setName("this"); // NOI18N
    setLayout(new java.awt.BorderLayout());

    scrollPane.setViewportBorder(null);
    scrollPane.setBorder(null);
    scrollPane.setName("scrollPane"); // NOI18N

    panelSurrounder.setBorder(new javax.swing.border.EmptyBorder(15, 15, 15, 15));
    panelSurrounder.setName("panelSurrounder"); // NOI18N
    panelSurrounder.setLayout(new java.awt.BorderLayout());

    panelMain.setBorder(null);
    panelMain.setName("panelMain"); // NOI18N
    // This 10-row grid is only a placeholder; the first addItem or layout setter replaces it.
    panelMain.setLayout(new java.awt.GridLayout(10, 1, 0, 10));
    // Placing the grid at NORTH keeps the boxes at their preferred height instead of stretching
    // them over the scroll area.
    panelSurrounder.add(panelMain, java.awt.BorderLayout.NORTH);

    scrollPane.setViewportView(panelSurrounder);

    add(scrollPane, java.awt.BorderLayout.CENTER);

  }

  /**
   * Updates the wizard buttons when an item changes.
   */
  public void itemStateChanged(ItemEvent e) {
    // Every tick or untick re-checks the minimum and also moves the keyboard focus.
    updateBoxes();
  }
}
