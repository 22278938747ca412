package com.lf.commons.dialog.options;

import com.lf.commons.dialog.OptionsDialog;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Basic interface for components used within the {@link OptionsDialog} to display and apply general
 * settings.
 */
public interface OptionsUnit {

  /**
   * Provides a short default text used for browsing.
   * 
   * @return the default text shown in the overwiew
   */
  public String getText();

  /**
   * Provides the large icon used for browsing.
   * 
   * @return the large icon used for overview mode
   */
  public ImageIcon getBigIcon();

  /**
   * Provides the small icon used for browsing.
   * 
   * @return the small icon used for list mode
   */
  public ImageIcon getSmallIcon();

  /**
   * Returns the descriptive title of the options unit which shall be used as the tab title.
   * 
   * @return the title of the options unit
   */
  public String getTitle();

  /**
   * Returns the component which represents the options custom GUI.
   * 
   * @return the component which represents the options custom GUI.
   */
  public Component getComponent();

  /**
   * Used to search _all_ components of the options pane for occurences of the given regular
   * expression. Note that any previous find results must be removed by a call to
   * {@link #resetSearch(String)} before this method can be used again.
   * 
   * @param regexp the regular expression used for searching
   * @return the number of components with a match
   */
  public int find(String regexp);

  /**
   * Resets the searching feature by resetting all matched components and removing the internal
   * match data.
   * 
   * @param regexp the regular expression used for searching
   */
  public void resetSearch(String regexp);

  /**
   * Defines if some options of this panel have been modified so that the "apply" button is enabled.
   * 
   * @return true if the settings of this options panel has been modified
   */
  public boolean isModified();

  /**
   * Defines if all input made to this options panel is valid and that its options may be applied.
   * 
   * @return true if the inputs were valid and can be applied, false otherwise
   */
  public boolean isInputValid();

  /**
   * Called when the user adds this unit.
   * 
   * @param optionsDialog the instance of the options dialog this unit has been added to
   * @param unitId the identifier which has been used to add this unit
   */
  public void unitAdded(OptionsDialog optionsDialog, String unitId);

  /**
   * Called when the user removed this unit.
   * 
   * @param optionsDialog the instance of the options dialog from which this unit has been removed
   * @param unitId the identifier of the group which has been removed with this unit
   */
  public void unitRemoved(OptionsDialog optionsDialog, String unitId);

  /**
   * Called when this unit will become shown.
   */
  public void unitBecomesShown();

  /**
   * Called when this unit will become hidden.
   */
  public void unitBecomesHidden();

  /**
   * Called when the dialog notifies this unit to show its options.
   */
  public void unitIsShowing();

  /**
   * Called when the dialog notifies this unit to hide its options.
   */
  public void unitIsHiding();

} // interface OptionsUnit
