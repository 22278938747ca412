package com.lf.commons.lookandfeel;

import java.awt.Color;
import java.awt.Window;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The class <code>ThemedLookAndFeel</code> holds the names and themes of a single LAF.<br>
 * The name of a theme is used as a key to the associated data.
*/
public abstract class ThemedLookAndFeel {

  /** Stores the class name of the LookAndFeel */
  protected String className;
  /** Stores the display name of the LookAndFeel */
  protected String displayName;
  /** LookAndFeel themes */
  protected Hashtable themes = new Hashtable(0);
  
  /**
   * Get the name of the LookAndFeel class.
   * 
   * @return the class name of this look and feel
   */
  public String getClassName() {
    return className;
  }

  /**
   * Get the short name of the LookAndFeel class.
   * 
   * @return the short name of this look and feel (without package ID)
   */
  public String getShortName() {
    try {
      // Loads the class only to strip the package name. If the class is missing, the full class
      // name is returned.
      Class lafClass = Class.forName(className);
      return lafClass.getSimpleName();
    } catch (Exception ignore) { }
    return className;
  }

  /**
   * Get the name of the LookAndFeel.
   * 
   * @return the name of this look and feel
   */
  public String getLookAndFeelName() {
    try {
      // Creates a throwaway LookAndFeel just to read its name. If loading or instantiation fails,
      // the class name is returned instead.
      LookAndFeel laf = (LookAndFeel) Class.forName(className).newInstance();
      return laf.getName();
    } catch (Exception ignore) {
      return className;
    }
  }
  
  /**
   * Get the display name of the LookAndFeel class.
   * 
   * @return the class name of this look and feel for display purpose
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Checks, if the LookAndFeel is supported.
   * 
   * @return <code>true</code> if this LookAndFeel is supported
   */
  public abstract boolean isSupported();

  /**
   * Get the names of the themes of this LookAndFeel class.
   * 
   * @return an array of all theme names
   */
  public String[] getThemeNames() {
    try {
      Vector names = new Vector(themes.size());
      Enumeration enu = themes.keys();
      while (enu.hasMoreElements())
        names.addElement(enu.nextElement());
      // Sorted so that callers get a stable alphabetical order; Hashtable key order is undefined.
      Collections.sort(names);
      int count = names.size();
      String[] themeNames = new String[count];
      for (int idx = 0; idx < count; idx++)
        themeNames[idx] = (String) names.elementAt(idx);
      names.removeAllElements();
      return themeNames;
    } catch (Exception ex) {
      return new String[0];
    }
  }

  /**
   * Add a theme to this LookAndFeel class.
   *
   * @param name name of the theme
   * @param theme theme data
   */
  public void addTheme(String name, Properties theme) {
    // A null theme is stored as empty Properties, so getTheme never fails for a name that was
    // added.
    if (theme == null)
      theme = new Properties();
    themes.put(name, theme);
  }

  /**
   * Sets this L&F class as the current LAF.
   * 
   * @param name name of the theme
   * @return <code>true</code> if the LAF was applied, else <code>false</code>
   */
  public boolean applyTheme(String name) {
    // The theme name is ignored here; only the class is applied. Subclasses can override this to
    // use the theme.
    try {
      // Apply the whole LookAndFeel
      UIManager.setLookAndFeel(getClassName());
      // The hyperlink colors are set after setLookAndFeel, which replaces the defaults, and before
      // the update, so open windows pick them up.
      setHyperlinkColors();
      updateAllComponents();
      return true;
    } catch (Exception ignore) { }
    return false;
  }

  /**
   * Updates the UI of all available ComponentTrees.
   */
  protected static void updateAllComponents() {
    Window[] all = Window.getWindows();
    for (Window window : all) {
      try {
        // A single window that fails to update does not stop the others from being refreshed.
        SwingUtilities.updateComponentTreeUI(window);
      } catch (Exception ignore) { }
    }
  }
  
  /**
   * Check, whether this L&F class is active.
   * 
   * @return <code>true</code> if this theme is active
   */
  public boolean isActive() {
    try {
      // Compares the exact class, so a subclass of this look and feel does not count as active.
      return UIManager.getLookAndFeel().getClass().getName().equals(getClassName());
    } catch (Exception ignore) { }
    return false;
  }

  /**
   * Check, whether this L&F class has an theme with this name.
   * 
   * @param name name of the theme
   * @return <code>true</code> if this theme is supported
   */
  public abstract boolean acceptsTheme(String name);

  /**
   * Get the themes of a L&F class.
   * 
   * @param name name of the theme to get
   * @return the theme as a <code>Properties</code> object
   * @throws IllegalArgumentException if the theme doesn't exist
   */
  public Properties getTheme(String name) {
    Properties props = (Properties) themes.get(name);
    // Unlike getThemeNames, an unknown name throws instead of returning an empty result.
    if (props == null)
      throw new IllegalArgumentException("Theme does not exist");
    return props;
  }
 
  /**
   * Sets the default hyperlink colors in the <code>UIManager</code>.
   */
  public void setHyperlinkColors() {
    UIManager.put("Hyperlink.foreground", Color.BLUE);
    UIManager.put("Hyperlink.activeForeground", new Color(100, 100, 100));
    UIManager.put("Hyperlink.visitedForeground", new Color(100, 100, 100));
    UIManager.put("Hyperlink.drawUnderline", true);
  }
  
}
