package com.lf.commons.swing.button;

import com.lf.commons.table.SelectionFilter;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.ImageIcon;

/**
 * One entry of a DropDownButton menu. Text and action command are required; icon, selection filter
 * and component may be null.
 */
public class MenuEntry {
  /**
   * Separator entry
   */
  public static final MenuEntry SEPARATOR = new MenuEntry("", "", null, null, null);

  /**
   * The menu text
   */
  protected String text;

  /**
   * The menu's action command
   */
  protected String actionCommand;

  /**
   * The menu icon
   */
  protected ImageIcon icon;

  /**
   * An object to test a menu item's selection status
   */
  protected SelectionFilter selectionFilter = null;

  /**
   * A component holding the selected rowIndex's or whatever
   */
  protected Component component = null;

  /**
   * Default constructor, for visual designers
   */
  public MenuEntry() throws InstantiationException {
    // Prevent usage of this constructor at runtime
    if (!java.beans.Beans.isDesignTime()) {
      // This constructor works only at design time. Used at runtime it throws and leaves both
      // required fields null.
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Constructor
   */
  public MenuEntry(String text, String actionCommand, ImageIcon icon, SelectionFilter selectionFilter, Component component) {
    // A null text or action command fails fast here, so both can be treated as non-null
    // afterwards.
    if (text == null) {
      throw new NullPointerException();
    }
    
    if (actionCommand == null) {
        throw new NullPointerException();
      }
    
    this.text = text;
    this.actionCommand = actionCommand;
    this.icon = icon;
    this.selectionFilter = selectionFilter;
    this.component = component;
  }

  /**
   * Create a string from this instance
   * @return A string for this instance
   */
  public String toString() {
    return text;
  }

  /**
   * Compares this menu entry to another menu entry
   * @param other The other menu entry
   * @return true if it's the same menu entry or false if not
   */
  public boolean isSameAs(MenuEntry other) {
    // Compares everything except component. Two entries that differ only in their component count
    // as the same. A null other throws.
    return Utils.nullSafeEquals(text, other.text) &&
           Utils.nullSafeEquals(actionCommand, other.actionCommand) &&
           Utils.nullSafeEquals(icon, other.icon) &&
           Utils.nullSafeEquals(selectionFilter, other.selectionFilter);
  }

  /**
   * Get the menu entry's text
   *
   * @return The menu entry's text
   */
  public String getText() {
    return text;
  }

  /**
   * Get the menu entry's action command
   *
   * @return The menu entry's action command
   */
  public String getActionCommand() {
    return actionCommand;
  }

  /**
   * Get the menu entry's icon
   *
   * @return The menu entry's icon
   */
  public ImageIcon getIcon() {
    return icon;
  }

  /**
   * Get the menu entry's selection filter
   *
   * @return The menu entry's selection filter
   */
  public SelectionFilter getSelectionFilter() {
    return selectionFilter;
  }

  /**
   * Get the component holding the menu entry's rowIndex's, or whatever
   *
   * @return The selected rowIndex component
   */
  public Component getComponent() {
    return component;
  }
}
