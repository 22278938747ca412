package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stacks collapsibles in one column. An expanded collapsible fills the spare height and a
 * collapsed one takes its preferred height.
 */
public class CollapsibleContainer extends JPanel implements CollapsibleListener, ConfigurableUnit {

  /**
   * Whether to use <code>JScrollPanes</code> to contain the collapsibles.
   */
  protected boolean scrolling = false;

  /**
   * Collapsibles by key.
   */
  protected FormatProperties collapsibles = null;

  /**
   * Contained components by key.
   */
  protected FormatProperties components = null;

  /**
   * Whether only one collapsible may be expanded at a time.
   */
  protected boolean singleExpand = false;

  private JPanel noScrollPanel;

  private JPanel componentsPanel;

  private JScrollPane scrollPane;

  public CollapsibleContainer() {

    // Construct the panel
    initComponents();

    // Create maps
    this.collapsibles = new FormatProperties(0);
    this.components = new FormatProperties(0);
  }

  /*
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {

    super.finalize();

    // Clean up
    if (this.collapsibles != null) {
      this.collapsibles.clear();
    }
    if (this.components != null) {
      this.components.clear();
    }
  }

  /**
   * Sets the use of <code>JScrollPane</code> to contain collapsibles.
   *
   * @param scrolling
   *          use scrollpanes or not
   */
  public void setScrolling(final boolean scrolling) {

    if (scrolling == this.scrolling) {
      return;
    }

    // Remember state
    this.scrolling = scrolling;

    if (scrolling) {
      // Change parent
      this.noScrollPanel.remove(this.componentsPanel);
      this.scrollPane.setViewportView(this.componentsPanel);

      // Swap panel
      ((CardLayout) getLayout()).show(this, "scroll");
    } else {
      // Change parent
      this.scrollPane.setViewportView(null);
      this.noScrollPanel.add(this.componentsPanel, BorderLayout.CENTER);

      // Swap panel
      ((CardLayout) getLayout()).show(this, "noscroll");
    }

    // Gui has changed
    relayout();
  }

  /**
   * Returns whether <code>JScrollPane</code> are used to contain the component.
   *
   * @return has scrollpanes or not
   */
  public boolean isScrolling() {
    return this.scrolling;
  }

  /**
   * <p>
   * Adds a new collapsible to the container.
   * </p>
   *
   * @param key
   *          unique id for this collapsible
   * @param comp
   *          component which needs to be placed inside collapsible
   * @param title
   *          title for the collapsible
   * @param expanded
   *          whether collapsible should be expanded
   * @param closable
   *          whether a close button is available
   * @throws IllegalArgumentException
   *           if the key already exists
   * @return the collapsible which was created.
   */
  public CollapsiblePanel addCollapsible(final String key, final Component comp, final String title, final boolean expanded, final boolean closable) {

    // Keys must be unique because both maps are indexed by them.
    if (this.collapsibles.containsKey(key)) {
      throw new IllegalArgumentException("Given id " + key + " does already exist");
    }

    final CollapsiblePanel collapsible = new CollapsiblePanel();
    collapsible.setTitle(title);
    collapsible.setClosable(closable);

    // Add properties
    this.collapsibles.put(key, collapsible);
    // Both maps must keep the same key order, since relayout walks them side by side.
    this.components.put(key, comp);

    // Add to panel
    relayout();

    // Listen to events
    collapsible.addListener(this);

    // Initiate state
    if (expanded) {
      collapsible.expand();
    } else {
      collapsible.collapse();
    }

    // Return new collapsible
    return collapsible;
  }

  public void removeCollapsible(final CollapsiblePanel collapsible) {

    // The collapsible is looked up by value, so the same panel stored under another key still
    // passes this check.
    if (!this.collapsibles.contains(collapsible)) {
      throw new IllegalArgumentException("Given collapsible does not exist");
    }

    // Remove properties
    final String name = findId(collapsible);
    // The panel's listeners are removed so it no longer calls back into this container.
    this.collapsibles.remove(name);
    collapsible.removeAllListeners();
    this.components.remove(name);

    // Gui has changed
    relayout();
  }

  public void removeAllCollapsibles() {
    // removeCollapsible changes the map while this enumeration is walking it. The clear calls
    // below make sure both maps end up empty anyway.
    final Enumeration keys = this.collapsibles.keys();
    while (keys.hasMoreElements()) {
      final String id = (String) keys.nextElement();
      removeCollapsible((CollapsiblePanel) this.collapsibles.get(id));
    }

    // Make sure both maps are empty
    this.collapsibles.clear();
    this.components.clear();
  }

  /**
   * <p>
   * Expands the given collapsible.
   * </p>
   *
   * @param collapsible
   *          to expand
   */
  public void expandCollapsible(final CollapsiblePanel collapsible) {
    updateExpandedState(true, collapsible);
  }

  /**
   * <p>
   * Collapses the given collapsible.
   * </p>
   *
   * @param collapsible
   *          to collapse
   */
  public void collapseCollapsible(final CollapsiblePanel collapsible) {
    updateExpandedState(false, collapsible);
  }

  /**
   * <p>
   * Updates the expanded state of the given collapsible.
   * </p>
   *
   * @param expanded
   *          state of the collapsible
   * @param collapsible
   *          to update
   */
  private void updateExpandedState(final boolean expanded, final CollapsiblePanel collapsible) {

    final String key = findId(collapsible);

    // Expanding moves the entry up one place and collapsing moves it down. Both orders are changed
    // the same way so they stay paired.
    final Vector collapsibles = this.collapsibles.getOrder();
    if (expanded) {
      Utils.moveElementUp(collapsibles, key);
      collapsible.expand();
    } else {
      Utils.moveElementDown(collapsibles, key);
      collapsible.collapse();
    }

    final Vector comps = this.components.getOrder();
    if (expanded) {
      Utils.moveElementUp(comps, key);
    } else {
      Utils.moveElementDown(comps, key);
    }

    // Change layout
    relayout();
  }

  @SuppressWarnings("unused")
  private void printOrder() {

    final Vector collapsibles = this.collapsibles.getValues();
    int		 pos		  = 0;
    final int	 size		  = collapsibles.size();

    for (pos = 0; pos < size; pos++) {
      System.out.println("Pos " + pos + ": " + ((CollapsiblePanel) collapsibles.elementAt(pos)).getTitle());
    }
  }

  /**
   * <p>
   * Rebuilds the rows of the components panel from the collapsibles.
   * </p>
   */
  protected void relayout() {

    this.componentsPanel.removeAll();

    final TableLayout layout = (TableLayout) this.componentsPanel.getLayout();
    // There is one row per collapsible. With 3 collapsibles where only the middle one is expanded,
    // the rows become PREFERRED, FILL, PREFERRED.
    final double[] rows = new double[this.collapsibles.size()];
    int i = 0;

    // Relayout collapsibles
    double rowSize;
    CollapsiblePanel collapsible;
    Component comp;
    String name;
    final Enumeration collapsibleKeys = this.collapsibles.keys();
    final Enumeration componentKeys = this.components.keys();
    while (collapsibleKeys.hasMoreElements()) {
      // Get next collapsible
      collapsible = (CollapsiblePanel) this.collapsibles.get(collapsibleKeys.nextElement());
      // The component enumeration assumes the same order and size as the collapsible one.
      name = (String) componentKeys.nextElement();
      comp = (Component) this.components.get(name);

      // Set their components
      if (this.scrolling) {
	collapsible.setContent(comp);
      } else if (!GuiUtils.containsScrollPane(comp)) {
	final JScrollPane pane = new JScrollPane(comp);
	collapsible.setContent(pane);
      } else {
	collapsible.setContent(comp);
      }

      // Layout in panel
      this.componentsPanel.add(collapsible, new TableLayoutConstraints(0, i, 0, i, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

      // Get correct row size
      rowSize = collapsible.isExpanded() ? TableLayout.FILL : TableLayout.PREFERRED;
      rows[i] = rowSize;

      // Next row
      i++;
    }

    // Update layout manager
    layout.setRow(rows);
    layout.layoutContainer(this.componentsPanel);

    // Redraw
    this.componentsPanel.repaint();
  }

  @Override
  public void configureUnit(final String name, final Configuration configuration) {}

  @Override
  public void storeUnit(final String name, final Configuration configuration) {}

  @Override
  public void unitRegistered(final Workspace workspace, final String name) {}

  @Override
  public void unitUnregistered(final Workspace workspace, final String name) {}

  /**
   * <p>
   * Finds the key of the given collapsible.
   * </p>
   *
   * @param collapsible
   *          the collapsible to look for
   * @return the key, or <code>null</code> if not found
   */
  public String findId(final CollapsiblePanel collapsible) {

    // Search collapsible
    final Enumeration elements = this.collapsibles.keys();
    while (elements.hasMoreElements()) {
      final String key = (String) elements.nextElement();
      if (this.collapsibles.get(key) == collapsible) {
	return key;
      }
    }

    // Not found
    return null;
  }

  public FormatProperties getCollapsibles() {
    return this.collapsibles;
  }

  public synchronized void renameCollapsible(final CollapsiblePanel collapsible, final String key) {
    if (this.collapsibles.containsKey(key) && this.collapsibles.get(key) != collapsible) {
      throw new IllegalArgumentException("Given id " + key + " does already exist");
    }
    // The maps are rebuilt in the same order, with only the matching entry stored under the new
    // key.
    final FormatProperties map_ = new FormatProperties();
    final FormatProperties components_ = new FormatProperties();
    final Enumeration keys = this.collapsibles.keys();
    final Enumeration cKeys = this.components.keys();
    while (keys.hasMoreElements()) {
      final String id = (String) keys.nextElement();
      final Component comp = (Component) this.components.get(cKeys.nextElement());
      final CollapsiblePanel value = (CollapsiblePanel) this.collapsibles.get(id);
      if (value == collapsible) {
	// The new key also becomes the visible title.
	collapsible.setTitle(key);
	map_.put(key, value);
	components_.put(key, comp);
      } else {
	map_.put(id, value);
	components_.put(id, comp);
      }
    }

    this.collapsibles.clear();
    this.collapsibles = map_;
    this.components.clear();
    this.components = components_;

    relayout();
  }

  /**
   * @param singleExpand
   *          The singleExpand to set.
   */
  public void setSingleExpand(final boolean singleExpand) {

    if (singleExpand == this.singleExpand) {
      return;
    }

    this.singleExpand = singleExpand;

    // Turning single-expand on collapses every collapsible, including the one that was expanded.
    if (this.singleExpand) {
      // Forcefully collapse rest
      CollapsiblePanel collapsible;
      final Enumeration keys = this.collapsibles.keys();
      while (keys.hasMoreElements()) {
	collapsible = (CollapsiblePanel) this.collapsibles.get(keys.nextElement());
	collapsible.collapse();
      }
    }

    relayout();
  }

  /**
   * @return Returns the singleExpand.
   */
  public boolean isSingleExpand() {
    return this.singleExpand;
  }

  private void initComponents() { // GEN-BEGIN:initComponents
    // JFormDesigner - Component initialization - DO NOT MODIFY
    // //GEN-BEGIN:initComponents
    this.noScrollPanel = new JPanel();
    this.componentsPanel = new JPanel();
    this.scrollPane = new JScrollPane();

    setName("this");
    setLayout(new CardLayout());

    this.noScrollPanel.setName("panelNoScroll");
    this.noScrollPanel.setLayout(new BorderLayout());

    this.componentsPanel.setName("panelComps");
    // These starting rows are replaced by relayout.
    this.componentsPanel.setLayout(new TableLayout(new double[][] {
      // Columns
      { TableLayout.FILL
      },
      // Rows
      { TableLayout.PREFERRED, TableLayout.PREFERRED
      }
    }));
    this.noScrollPanel.add(this.componentsPanel, BorderLayout.CENTER);

    add(this.noScrollPanel, "noscroll");

    this.scrollPane.setName("scrollPane");
    add(this.scrollPane, "scroll");
    // JFormDesigner - End of component initialization
    // //GEN-END:initComponents
  }// GEN-END:initComponents

  /* ********************************* CollapsibleListener ********************************* */

  @Override
  public void panelExpanded(final CollapsiblePanel collapsible) {

    // Only one collapsible may be expanded
    if (this.singleExpand) {
      final Enumeration keys = this.collapsibles.keys();
      CollapsiblePanel otherCollapsible;
      while (keys.hasMoreElements()) {
	// Get next collapsible
	otherCollapsible = (CollapsiblePanel) this.collapsibles.get(keys.nextElement());

	// Collapse collapsible
	if (otherCollapsible != collapsible) {
	  otherCollapsible.collapse();
	}
      }
    }

    // Get its index
    Vector keys = this.collapsibles.getValues();
    // The row index is the collapsible's position in the value order, which matches the rows built
    // by relayout.
    final int index = keys.indexOf(collapsible);

    // Get properties
    final TableLayout layout = (TableLayout) this.componentsPanel.getLayout();
    final double[] rows = layout.getRow();

    // Change the properties for this collapsible
    for (int i = 0; i < rows.length; i++) {
      if (i == index) {
	rows[i] = TableLayout.FILL;
      }
    }

    // Set then again
    layout.setRow(rows);
    layout.layoutContainer(this.componentsPanel);
  }

  @Override
  public void panelCollapsed(final CollapsiblePanel collapsible) {

    // Get its index
    final Vector keys = this.collapsibles.getValues();
    final int index = keys.indexOf(collapsible);

    // Get properties
    final TableLayout layout = (TableLayout) this.componentsPanel.getLayout();
    final double[] rows = layout.getRow();

    // Change the properties for this collapsible
    for (int i = 0; i < rows.length; i++) {
      if (i == index) {
	rows[i] = TableLayout.PREFERRED;
      }
    }

    // Set then again
    layout.setRow(rows);
    layout.layoutContainer(this.componentsPanel);
  }

  @Override
  public void panelClosed(final CollapsiblePanel collapsible) {}

}
