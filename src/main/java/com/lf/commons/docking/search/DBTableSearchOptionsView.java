/*
 * A search-options view that holds a DBTableSearchOptionsPanel and forwards configuration,
 * listener, search-button and unit-lifecycle calls to it. The string constructor creates the
 * panel; every other method casts the inherited panel field back to DBTableSearchOptionsPanel, so
 * it relies on that constructor having run. The no-argument constructor is for design-time bean
 * tools only.
 */
package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config.ConfigurationListener;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.Controllable;

import java.beans.Beans;

import javax.swing.JButton;

public class DBTableSearchOptionsView extends TableSearchOptionsView implements Controllable, ConfigurableUnit {

  /**
   * Creates an empty DBTableSearchOptionsView instance, which can be used with
   * Java Beans only.
   * 
   * @throws InstantiationException   If called at runtime.
   */
  @Translations(entries = {
  })
  public DBTableSearchOptionsView() throws InstantiationException {
    super();
    // This constructor never assigns panel, so refusing it at runtime keeps the forwarding methods
    // from running without a panel.
    if (! Beans.isDesignTime()) {
      InstantiationException e = new InstantiationException("Do not use this constructor!");
      throw e;
    }
  } // DBTableSearchOptionsView()


  /**
   * Constructs an instance of this DBTableSearchOptionsView with the given id.
   * 
   * @param viewID   The ID of this view.
   */
  public DBTableSearchOptionsView(String viewID) {
    super(viewID);
    CommonsCore.registerObject(this, DBTableSearchOptionsView.class);
    // The same instance goes into panel, which the forwarding methods cast, and comp; both fields
    // must refer to it.
    panel = new DBTableSearchOptionsPanel();
    comp = panel;
    supportedActions = new String[] {"Hide Window", "Help"};
    helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_DB_TABLE_SEARCH_VIEW");
  } // DBTableSearchOptionsView(String)


  /**
   * The panel builds a new Configuration on each call: the search flags are fixed, and only the
   * highlight-on-the-fly flag reflects the check box.
   */
  public Configuration getConfiguration() {
    return ((DBTableSearchOptionsPanel)panel).getConfiguration();
  } // getConfiguration()
  
  
  public DBTableSearchOptionsPanel getDBTableSearchOptionsPanel() {
    return (DBTableSearchOptionsPanel)panel;
  } // getDBTableSearchOptionsPanel()
  
  
  /**
   * The panel notifies listeners later on the Swing event thread after a field check box action or
   * a highlight toggle, passing each a fresh getConfiguration() result.
   */
  public void addConfigurationListener(ConfigurationListener listener) {
    ((DBTableSearchOptionsPanel)panel).addConfigurationListener(listener);
  } // addConfigurationListener(ConfigurationListener)
  
  
  public void removeConfigurationListener(ConfigurationListener listener) {
    ((DBTableSearchOptionsPanel)panel).removeConfigurationListener(listener);
  } // removeConfigurationListener(ConfigurationListener)


  public JButton getSearchButton() {
    return ((DBTableSearchOptionsPanel)panel).getSearchButton();
  } // getSearchButton()
  
  
  /**
   * Only field check boxes already added are restored, so fields should be added before this call.
   */
  public void configureUnit(String id, Configuration configuration) {
    ((DBTableSearchOptionsPanel)panel).configureUnit(id, configuration);
  } // configureUnit(String, Configuration)


  /**
   * Saving first removes every key starting with id + ":field", so fields no longer present leave
   * no stale entries.
   */
  public void storeUnit(String id, Configuration configuration) {
    ((DBTableSearchOptionsPanel)panel).storeUnit(id, configuration);
  } // storeUnit(String, Configuration)
  
  
  public void unitRegistered(Workspace workspace, String id) {
    ((DBTableSearchOptionsPanel)panel).unitRegistered(workspace, id);
  } // unitRegistered()


  public void unitUnregistered(Workspace workspace, String id) {
    ((DBTableSearchOptionsPanel)panel).unitUnregistered(workspace, id);
  } // unitUnregistered()

} // DBTableSearchOptionsView
