/*
 * Swing combo box that lists the driver definitions of a DatabaseManager, each wrapped in a
 * ComboItem whose caption is the driver name, optionally turned into HTML with the driver icon. An
 * optional hint item can come first. Setting the manager, or changing the icon or hint flag,
 * rebuilds the list through reload, which reselects the previous driver by identity. The query and
 * selection methods skip the hint item and match drivers by their type string. reload reads
 * databaseManager, so changing either flag before setDatabaseManager throws a
 * NullPointerException.
 */
package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;

import javax.swing.JComboBox;

public class DatabaseDriverComboBox2
  extends JComboBox
{
  protected DatabaseManager databaseManager = null;
  
  protected boolean showIcons = true;
  
  protected boolean showHint = true;
  
  /**
   * Created on first need and then reused, so the identity checks against it keep working after
   * every rebuild; its value is the empty string.
   */
  protected ComboItem hintItem = null;
  

  @Translations(entries={@TranslationEntry(key="HINT_ITEM", value="Please choose")})
  public DatabaseDriverComboBox2() {}
  

  private synchronized void reload()
  {
    ComboItem item = (ComboItem)super.getSelectedItem();
    // Remembers the current driver so it can be selected again after the rebuild; the hint item
    // and an empty list both give null.
    DatabaseDriverDef prevDriver = item != null && item != this.hintItem ? (DatabaseDriverDef)item.getValue() : null;
    
    super.removeAllItems();
    
    int index = -1;
    
    if (this.showHint) {
      if (this.hintItem == null) {
        String hint = CommonsCore.getText(DatabaseDriverComboBox2.class, "HINT_ITEM");
        
        this.hintItem = new ComboItem("", hint);
      }
      super.addItem(this.hintItem);
    }
    
    DatabaseDriverDef[] drivers = this.databaseManager.getAllDatabaseDriverDefs();
    int i = 0;
    for (int l = drivers.length; i < l; i++) {
      DatabaseDriverDef def = drivers[i];
      
      String caption = def.getName();
      
      if (this.showIcons) {
        caption = GuiUtils.toHtmlWithIcon(caption, def.getIcon());
      }
      super.addItem(new ComboItem(def, caption));
      
      // Identity comparison, so the previous driver is found only if the manager returns the same
      // instances again. Example: with the hint shown and the old driver at drivers[2], index
      // becomes 3.
      if (def == prevDriver) {
        index = super.getItemCount() - 1;
      }
    }
    // With no match the selection is left to the model, which selects the first item added, the
    // hint when it is shown.
    if (index != -1) {
      super.setSelectedIndex(index);
    }
  }
  

  public void setDatabaseManager(DatabaseManager databaseManager)
  {
    if (databaseManager == null) {
      throw new NullPointerException();
    }
    this.databaseManager = databaseManager;
    
    reload();
  }
  

  public DatabaseManager getDatabaseManager()
  {
    return this.databaseManager;
  }
  

  public void setShowIcons(boolean showIcons)
  {
    // Setting the current value returns early and skips the rebuild.
    if (showIcons == this.showIcons) {
      return;
    }
    this.showIcons = showIcons;
    
    reload();
  }
  

  public boolean isShowIcons()
  {
    return this.showIcons;
  }
  

  public void setShowHint(boolean showHint)
  {
    if (showHint == this.showHint) {
      return;
    }
    this.showHint = showHint;
    
    reload();
  }
  

  public boolean isShowHint()
  {
    return this.showHint;
  }
  

  /**
   * Removes only the first item whose value equals def; nothing happens when none matches.
   */
  public void removeDriver(DatabaseDriverDef def)
  {
    if (def == null) {
      throw new NullPointerException();
    }
    int n = super.getItemCount();
    
    for (int i = 0; i < n; i++) {
      ComboItem item = (ComboItem)super.getItemAt(i);
      
      if (item.getValue().equals(def)) {
        super.removeItemAt(i);
        
        return;
      }
    }
  }
  

  public DatabaseDriverDef getSelectedDriver()
  {
    ComboItem item = (ComboItem)super.getSelectedItem();
    
    // The hint item is reported as no selection, so callers get either a driver or null.
    if ((this.showHint) && (item == this.hintItem)) {
      item = null;
    }
    return item != null ? (DatabaseDriverDef)item.getValue() : null;
  }
  

  public void selectByType(String type)
  {
    if (type == null) {
      throw new NullPointerException();
    }
    int n = super.getItemCount();
    
    for (int i = 0; i < n; i++) {
      ComboItem item = (ComboItem)super.getItemAt(i);
      
      if ((this.showHint) && (item == this.hintItem)) {
        continue;
      }
      
      // The first driver whose type equals the argument is selected; with no match the selection
      // stays as it was.
      if (((DatabaseDriverDef)item.getValue()).getType().equals(type)) {
        super.setSelectedItem(item);
        return;
      }
    }
  }
  

  public void selectHint()
  {
    // Does nothing while the hint is hidden, because the hint item is then not in the list.
    if (!this.showHint) {
      return;
    }
    super.setSelectedItem(this.hintItem);
  }
  

  public boolean hasType(String type)
  {
    if (type == null) {
      throw new NullPointerException();
    }
    int n = super.getItemCount();
    
    for (int i = 0; i < n; i++) {
      ComboItem item = (ComboItem)super.getItemAt(i);
      
      if ((this.showHint) && (item == this.hintItem)) {
        continue;
      }
      
      if (((DatabaseDriverDef)item.getValue()).getType().equals(type)) {
        return true;
      }
    }
    return false;
  }
}
