/*
 * Presents the table-search options as a dockable options view by wrapping a
 * TableSearchOptionsPanel and passing configuration, listener, search-button and workspace calls
 * on to it. The named constructor builds the panel, declares the "Hide Window" and "Help" actions
 * and reads the help ID. startControl enables those actions, and processAction carries them out
 * through the docking manager or the browser.
 */
package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.ConfigurationListener;
import com.lf.commons.config2.Workspace;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

public class TableSearchOptionsView extends com.lf.commons.docking.options.OptionsView implements com.lf.commons.ui.Controllable, com.lf.commons.config2.ConfigurableUnit {
  protected javax.swing.JPanel panel;
  /** Design-time only constructor. */
  @Translations(entries = {
  })
  public TableSearchOptionsView() throws InstantiationException {
    // Outside a design tool this constructor always fails, so real instances must use the named
    // constructor.
    if(!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  }
  /**
   * Creates a new TableSearchOptionsView with the specified name
   * @param name the name of the view
   */
  public TableSearchOptionsView(final String name) {
    super(name);

    // A subclass returns here with no panel, comp, actions or help ID set, so it must supply a
    // TableSearchOptionsPanel itself before any of the casting methods below are called.
    if(!getClass().getSimpleName().equals(TableSearchOptionsView.class.getSimpleName()))
      return; //only set up for this exact class, not for subclasses
    
    com.lf.commons.core.CommonsCore.registerObject(this, TableSearchOptionsView.class);

    this.panel = new TableSearchOptionsPanel();
    this.comp = panel;

    // These names must match the ones looked up in startControl and processAction.
    supportedActions = new String[] {"Hide Window", "Help"};

    // help
    helpID = com.lf.commons.core.CommonsCore.getCacheValue("COMMONS_HELP_ID_TABLE_SEARCH_VIEW");
  }
  public com.lf.commons.ui.ActionDescriptor getMessage() {
    return null;
  }
  public void viewRemoved(com.lf.commons.docking.multiview.MultiViewWindow w, String viewID) {
  }
  public void viewBecomesShown() {
  }
  public void viewBecomesHidden() {
  }
  public void viewIsShowing() {
  }
  public void viewIsHiding() {
  }
  public void refresh() {
  }
/** Stores the actions and enables the supported ones. */
  public void startControl(com.lf.commons.ui.ActionCommand[] actions) {
    this.actions = actions;
    // With a null array, the null is stored and no action is enabled.
    if(this.actions == null) return;

    com.lf.commons.ui.ActionCommand a;
    a = com.lf.commons.ui.ActionCommand.find(actions, "Hide Window");
    if(a != null) {
      a.setEnabled(true);
    }
    a = com.lf.commons.ui.ActionCommand.find(actions, "Help");
    // Help stays disabled when the cache had no value for the help ID.
    if(a != null && helpID != null) {
      a.setEnabled(true);
    }
  }
  /** Invoked when an action occurs. */
  public void processAction(com.lf.commons.ui.ActionCommand action) {
    if(action.getName().equals("Hide Window")) {//Hide window button pressed
      // The docking manager is found from comp, the wrapped panel; when none is found, the request
      // is ignored.
      com.lf.commons.docking.DockingManager mgr = com.lf.commons.docking.DockingUtils.findDockingManager(comp);
      if(mgr != null) {
        mgr.hideWindow(multiViewWindow);
      }
    }
    else
    if(action.getName().equals("Help")) {//Help button pressed
      if(helpID != null) {
        com.lf.commons.util.Utils.browseUrl(helpID);
      }
    }
  }
  /** @return the configuration of this bean */
  public com.lf.commons.config.Configuration getConfiguration() {
    // The panel builds a new Configuration on each call, holding the seven checkbox and
    // radio-button states as booleans.
    return ((TableSearchOptionsPanel)panel).getConfiguration();
  }
  /** Adds a configuration listener. */
  public void addConfigurationListener(ConfigurationListener l) {
    ((TableSearchOptionsPanel)panel).addConfigurationListener(l);
  }
  /** Removes a configuration listener. */
  public void removeConfigurationListener(ConfigurationListener l) {
    ((TableSearchOptionsPanel)panel).removeConfigurationListener(l);
  }
  /**
   * The panel creates this button disabled, so the caller must enable it and attach the search
   * action.
   */
  public javax.swing.JButton getSearchButton() {
    return ((TableSearchOptionsPanel)panel).getSearchButton();
  }

  public void configureUnit(String unitId, Configuration c) {
    ((TableSearchOptionsPanel)panel).configureUnit(unitId, c);
  }

  public void storeUnit(String unitId, Configuration c) {
    ((TableSearchOptionsPanel)panel).storeUnit(unitId, c);
  }
  public void unitRegistered(final Workspace ws, final String unitId) {
    ((TableSearchOptionsPanel)panel).unitRegistered(ws, unitId);
  }
  public void unitUnregistered(final Workspace ws, final String unitId) {
    ((TableSearchOptionsPanel)panel).unitUnregistered(ws, unitId);
  }
}
