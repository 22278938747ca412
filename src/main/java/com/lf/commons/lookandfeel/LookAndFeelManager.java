package com.lf.commons.lookandfeel;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.FontUIResource;

import net.java.balloontip.BalloonTip;

/**
 * Manages the application's look and feels
 */
public class LookAndFeelManager implements ActionListener, MenuListener {

   /**
    * Places the original items of the parent menu after the look and feel
    * entries.
    */
   public static final int POSITION_AFTER = 1;
   /**
    * Places the original items of the parent menu before the look and feel
    * entries.
    */
   public static final int POSITION_BEFORE = 2;
   public static final String ERROR_BACKGROUND_KEY = "ui.lf.TextField.errorBackground";
   public static final String ERROR_FOREGROUND_KEY = "ui.lf.TextField.errorForeground";
   public static final String HIGHLIGHT_BACKGROUND_KEY = "ui.lf.highlightBackground";
   public static final String HIGHLIGHT_FOREGROUND_KEY = "ui.lf.highlightForeground";
   /**
    * Stores the ThemedLookAndFeel instances
    *
    * Key: String(L&F Class Name)
    */
   protected Hashtable lookAndFeels;
   /**
    * Listeners
    */
   protected Vector listeners;
   private JMenu menu;
   private boolean groupByCategory = false;
   private Component[] savedComponents;
   private int itemPosition;
   protected int scalePercent = 100;
   protected Hashtable originalFonts;

   static {
      ImageIcon icon = null;
      ImageIcon selectedIcon = null;
      icon = new ImageIcon(BalloonTip.class.getResource("/com/lf/commons/resource/balloon_close_16.png"));
      selectedIcon = new ImageIcon(BalloonTip.class.getResource("/com/lf/commons/resource/balloon_close_pressed_16.png"));
      BalloonTip.setDefaultCloseButtonIcons(icon, selectedIcon, selectedIcon);
   }


   @Translations(entries = {@TranslationEntry(key = "OTHERS", value = "Others"), @TranslationEntry(key = "NOT_AVAILABLE", value = "<Not Available>")})
   public LookAndFeelManager() {
      super();
      listeners = new Vector(0);
      lookAndFeels = new Hashtable(11);
      // -- Default Look and Feels
      for (UIManager.LookAndFeelInfo lookAndFeelInfo : UIManager.getInstalledLookAndFeels()) {
         // If an installed look and feel is already registered under the same class name, the
         // later put replaces it.
         addLookAndFeel(LookAndFeels.getLookAndFeel(lookAndFeelInfo.getClassName()));
         CommonsCore.logMessage(Level.CONFIG, "Found look & feel " + lookAndFeelInfo.getClassName());
      }
      // -- JTattoo Look and Feels
      String prefix = "com.jtattoo.plaf.";
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "acryl.AcrylLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "aero.AeroLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "aluminium.AluminiumLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "bernstein.BernsteinLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "fast.FastLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "hifi.HiFiLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "luna.LunaLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "mcwin.McWinLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "mint.MintLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "noire.NoireLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "smart.SmartLookAndFeel"));
      // -- JGoodies Look and Feels
      prefix = "com.jgoodies.looks.";
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "windows.WindowsLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "plastic.PlasticLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "plastic.Plastic3DLookAndFeel"));
      addLookAndFeel(LookAndFeels.getLookAndFeel(prefix + "plastic.PlasticXPLookAndFeel"));
      // -- Other Look and Feels
      // - Alloy
      addLookAndFeel(LookAndFeels.getLookAndFeel("com.incors.plaf.alloy.AlloyLookAndFeel"));
      // - Liquid
      addLookAndFeel(LookAndFeels.getLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel"));
      // - Mac OSX
      addLookAndFeel(LookAndFeels.getLookAndFeel("com.apple.laf.AquaLookAndFeel"));
   }

   @Override
   protected void finalize() throws Throwable {
      // Clearing the collections here only drops references; listeners receive no notification.
      super.finalize();
      if (lookAndFeels != null) {
         lookAndFeels.clear();
      }
      if (listeners != null) {
         listeners.removeAllElements();
      }
   }

   /**
    * Adds a Look and Feel to the repository, keyed by its class name
    *
    * @return  True if the Look and Feel could be added successfully
    */
   public boolean addLookAndFeel(ThemedLookAndFeel lookAndFeel) {
      // A null argument makes getClassName throw, and the exception results in false instead of
      // propagating.
      try {
         lookAndFeels.put(lookAndFeel.getClassName(), lookAndFeel);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /** @return  Returns a ThemedLookAndFeel instance */
   public ThemedLookAndFeel getLookAndFeel(String key) {
      try {
         return (ThemedLookAndFeel) lookAndFeels.get(key);
      } catch (Exception e) {
         return null;
      }
   }


   /** @return  Returns true if the Look and Feel could be removed successfully */
   public boolean removeLookAndFeel(String key) {
      try {
         lookAndFeels.remove(key);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /** @return  Returns true if all Look and Feels could be removed successfully */
   public boolean removeAllLookAndFeels() {
      try {
         lookAndFeels.clear();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /** @return  Returns the available themes of the specified Look and Feel Implementation */
   public String[] getThemes(String key) {
      try {
         return ((ThemedLookAndFeel) lookAndFeels.get(key)).getThemeNames();
      } catch (Exception e) {
         return new String[0];
      }
   }

   /**
    * Adds a theme with the given name and properties to the specified Look
    * and Feel
    */
   public void setParameters(String key, String parameters, Properties systemProperties) {
      ((ThemedLookAndFeel) lookAndFeels.get(key)).addTheme(parameters, systemProperties);
   }

   /**
    * Activates the specified Look and Feel implementation.
    *
    * @param name
    * @param parameters     arguments for theme if needed
    *
    * @return true if successful
    */
   public boolean setLookAndFeel(String name, String parameters) {
      boolean ok = false;
      String msg = "Activating new look & feel " + name;
      // The scale is captured before reset because setScale(100) below changes scalePercent, and
      // the captured value is needed to re-apply it afterwards.
      boolean fontScaled = isFontScaled();
      int scale = scalePercent;

      // if font size changed etc. -> when activating a new LnF, restore original font sizes
      if (fontScaled) {
         setScale(100, false);
         restoreFonts();
      }

      try {
         // A name must both load from the classpath and be registered here, otherwise activation
         // is reported as failed.
         if (!isClassAvailable(name) || !containsLookAndFeel(name)) {
            ok = false;
         } else {
            ThemedLookAndFeel def = (ThemedLookAndFeel) lookAndFeels.get(name);
            // using params
            msg += " with parameters";
            ok = def.applyTheme(parameters);

         }
      } catch (Exception ex) {
         ok = false;
      }
      CommonsCore.logMessage(Level.CONFIG, msg + (ok ? ": successful" : ": failed"));

      // Listeners are notified and the scale restored only on success; after a failure the fonts
      // stay at 100% and scalePercent is left at 100.
      if (ok) {
         // inform listeners about LnF change
         for (LookAndFeelListener listener : (Vector<LookAndFeelListener>) listeners) {
            listener.lookAndFeelChanged(name, parameters);
         }
         // activate previously set scale
         if (fontScaled) {
            setScale(scale, true);
         }
      }

      return ok;
   }

   /**
    * Returns true if the given class is available in the classpath
    *
    * @param className
    *
    * @return boolean
    */
   public static boolean isClassAvailable(String className) {
      try {
         Class.forName(className);
         return true;
      } catch (Throwable e) {
         // NoClassDefFoundError may be thrown for classes that extend classes that are not in the classpath
         if (!(e instanceof NoClassDefFoundError) && !(e instanceof ClassNotFoundException)) {
            CommonsCore.reportException(e);
         }
         return false;
      }
   }

   /** @return  boolean -> Returns true if the look&feel is defined otherwise false */
   public boolean containsLookAndFeel(String name) {
      try {
         return lookAndFeels.containsKey(name);
      } catch (Exception e) {
         return false;
      }
   }

   /** @return  String[] -> Returns the sorted class names of the registered Look and Feels whose classes are available */
   public String[] getAvailableNames() {
      // Keys whose class cannot be loaded are skipped. If the enumeration fails, an empty array is
      // returned instead of a partial list.
      Vector<String> v = new Vector(3);
      try {
         Enumeration<String> enm = lookAndFeels.keys();
         while (enm.hasMoreElements()) {
            String name = enm.nextElement();
            if (isClassAvailable(name)) {
               v.addElement(name);
            }
         }
      } catch (Exception e) {
         v.removeAllElements();
      }
      Collections.sort(v);
      String[] s = new String[v.size()];
      int numItems = s.length;
      for (int i = 0; i < numItems; i++) {
         s[i] = (String) v.elementAt(i);
      }
      v.removeAllElements();
      return s;
   }

   /** @return  the currently active Look and Feel */
   public ThemedLookAndFeel getActiveLookAndFeel() {
      // The first active entry found is returned; the hashtable order decides which one wins if
      // several report active.
      try {
         Enumeration<?> keys = lookAndFeels.keys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            ThemedLookAndFeel lookAndFeel = (ThemedLookAndFeel) lookAndFeels.get(key);
            if (lookAndFeel.isActive()) {
               return lookAndFeel;
            }
         }
         return null;
      } catch (Exception e) {
         return null;
      }
   }

   /** @return  String[] -> Returns the sorted available names that are also defined in this manager */
   public String[] getDefinedAvailableNames() {
      Vector<String> v = new Vector(3);
      try {
         // getAvailableNames already returns only registered keys, so this check filters out only
         // entries removed meanwhile.
         for (String name : getAvailableNames()) {
            if (containsLookAndFeel(name)) {
               v.addElement(name);
            }
         }
      } catch (Exception e) {
         v.removeAllElements();
      }
      Collections.sort(v);
      String[] s = new String[v.size()];
      int numItems = s.length;
      for (int i = 0; i < numItems; i++) {
         s[i] = (String) v.elementAt(i);
      }
      v.removeAllElements();
      return s;
   }

   /**
    * Allows this manager to modify a Look&Feel menu. Each Look&Feel
    * corresponds with one menu item in the specified parent menu.
    *
    * @param  parentMenu   Specifies the parent menu, for example Settings or
    *                      View.
    * @param  isGrouping   Specifies if the Look&Feel items should be grouped
    *                      into sub menus.
    * @param  itemPosition Places the original menu items before or after the
    *                      Look&Feel items.
    *
    * @see #getAvailableNames()
    */
   public void attachToMenu(JMenu parentMenu, boolean isGrouping, int itemPosition) {
      if (parentMenu == null) {
         throw new NullPointerException();
      }
      if (itemPosition != POSITION_AFTER && itemPosition != POSITION_BEFORE) {
         throw new IllegalArgumentException("Item position invalid");
      }

      // The parent menu's current items are snapshotted once here, and every later opening of the
      // menu rebuilds its content around this snapshot.
      this.menu = parentMenu;
      this.groupByCategory = isGrouping;
      menu.addMenuListener(this);
      int itemCount = menu.getMenuComponentCount();
      savedComponents = new java.awt.Component[itemCount];
      for (int i = 0; i < itemCount; i++) {
         savedComponents[i] = menu.getMenuComponent(i);
      }
      this.itemPosition = itemPosition;
   }

   /* ================================================
     Interface MenuListener
   ================================================ */

   public void menuCanceled(MenuEvent e) {
      /* do nothing yet */
   }

   public void menuDeselected(MenuEvent e) {
      /* do nothing yet*/
   }

   public void menuSelected(MenuEvent e) {
      // The menu is rebuilt from scratch each time it is opened, so changes to the registered look
      // and feels appear without reattaching.
      menu.removeAll();
      if (itemPosition == POSITION_BEFORE) {
         for (java.awt.Component component : savedComponents) {
            menu.add(component);
         }
      }
      // -- Populate the menu
      String[] names = getAvailableNames();
      Hashtable defToMenu = new Hashtable(0);
      // -- Groups and Items ordering and grouping
      String keyStr = CommonsCore.getText(LookAndFeelManager.class, "OTHERS");
      Vector groups = new Vector(0);
      JMenu othersMenu = null;
      // The Others group exists only when grouping, and is removed further below if no item ends
      // up in it.
      if (groupByCategory) {
         groups.addElement(keyStr);
         othersMenu = new JMenu(keyStr);
         defToMenu.put(keyStr, othersMenu);
      }
      Vector vector = new Vector(names.length);
      for (String name : names) {
         ThemedLookAndFeel lafDef = getLookAndFeel(name);
         String group = lafDef.getDisplayName();
         // Groups are keyed by display name; the first look and feel with a new name creates the
         // submenu for it.
         if (group != null && !groups.contains(group)) {
            groups.addElement(group);
            JMenu menu = new JMenu(group);
            defToMenu.put(group, menu);
         }

         // Outside grouping these group menus are never added to the parent, so the marking only
         // shows when grouping is on.
         if (lafDef.isActive() && group != null) {
            // the little extra...
            // mark the menu of the active look&feel
            JMenu lfMenu = (JMenu) defToMenu.get(group);
            if (lfMenu != null) {
               if (Utils.isMacOs()) {
                  lfMenu.setText(group);
               } else {
                  lfMenu.setText("<html><i>" + group + "</i></html>");
               }
            }
         }
         vector.addElement(lafDef);
      }
      vector.sort(new LookAndFeelTitleComparator(this));
      groups.sort(new CaseInsensitiveComparator(this));
      if (groupByCategory) {
         int num = groups.size();
         for (int i = 0; i < num; i++) {
            menu.add((JMenuItem) defToMenu.get(groups.elementAt(i)));
         }
      }

      // Adds look and feels to the groups
      int numItems = vector.size();
      for (int i = 0; i < numItems; i++) {
         try {
            ThemedLookAndFeel lafDef = ((ThemedLookAndFeel) vector.elementAt(i));
            String group = lafDef.getDisplayName();
            if (group == null) {
               group = CommonsCore.getText(LookAndFeelManager.class, "OTHERS");
            }
            String[] defaultThemes = lafDef.getThemeNames();
            // A single theme gives one check item carrying that theme; two or more give a submenu
            // with one item per theme; none gives a plain item with an empty theme.
            boolean hasSubItems = defaultThemes.length == 1;
            if (hasSubItems) {
               // Default Menu Item
               JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
               menuItem.setText(lafDef.getLookAndFeelName());
               boolean on = lafDef.acceptsTheme(defaultThemes[0]);
               menuItem.setSelected(on);
               // The active entry is disabled so selecting it again cannot trigger a redundant
               // switch.
               menuItem.setEnabled(!on);
               menuItem.addActionListener(this);
               // The action command is the class name and the theme joined by ':'. actionPerformed
               // splits it at the first colon, so a theme name may contain further colons.
               menuItem.setActionCommand(lafDef.getClassName() + ":" + defaultThemes[0]);
               if (groupByCategory) {
                  JMenu menuGroup = (JMenu) defToMenu.get(group);
                  if (menuGroup != null) {
                     menuGroup.add(menuItem);
                  } else {
                     menu.add(menuItem);
                  }
               } else {
                  menu.add(menuItem);
               }

            } else if (defaultThemes.length >= 2) {
               // New SubMenu
               JMenu subMenu = new JMenu();
               String title = lafDef.getLookAndFeelName();
               if (lafDef.isActive() && !Utils.isMacOs()) {
                  // the little extra...
                  // mark the menu of the active look&feel
                  title = "<html><i>" + title + "</i></html>";
               }
               subMenu.setText(title);
               if (groupByCategory) {
                  JMenu menuGroup = (JMenu) defToMenu.get(group);
                  if (menuGroup != null) {
                     menuGroup.add(subMenu);
                  } else {
                     menu.add(subMenu);
                  }
               } else {
                  menu.add(subMenu);
               }

               // Adds submenu items
               for (String defaultTheme : defaultThemes) {
                  JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
                  menuItem.setText(defaultTheme + " Theme");
                  boolean on = lafDef.acceptsTheme(defaultTheme);
                  menuItem.setSelected(on);
                  menuItem.setEnabled(!on);
                  menuItem.addActionListener(this);
                  menuItem.setActionCommand(lafDef.getClassName() + ":" + defaultTheme);
                  subMenu.add(menuItem);
               }

            } else {
               // Menu Item
               JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
               menuItem.setText(lafDef.getLookAndFeelName());
               boolean on = lafDef.isActive();
               menuItem.setSelected(on);
               menuItem.setEnabled(!on);
               menuItem.addActionListener(this);
               menuItem.setActionCommand(lafDef.getClassName() + ":");
               if (groupByCategory) {
                  JMenu menuGroup = (JMenu) defToMenu.get(group);
                  if (menuGroup != null) {
                     menuGroup.add(menuItem);
                  } else {
                     menu.add(menuItem);
                  }
               } else {
                  menu.add(menuItem);
               }
            }
         } catch (Exception e1) { /* do nothing yet */ }
      }
      // removes "Others" group if it's empty
      if (othersMenu != null && othersMenu.getMenuComponentCount() == 0) {
         menu.remove(othersMenu);
      }
      if (itemPosition == POSITION_AFTER) {
         for (java.awt.Component savedComponent : savedComponents) {
            menu.add(savedComponent);
         }
      }
      // Shows a disabled "not available" entry if the menu is empty
      if (menu.getItemCount() == 0) {
         JMenuItem menuItem = new JMenuItem();
         menuItem.setText(CommonsCore.getText(LookAndFeelManager.class, "NOT_AVAILABLE"));
         menuItem.setEnabled(false);
         menu.add(menuItem);
      }
      // Clears memory
      vector.removeAllElements();
      defToMenu.clear();
      groups.removeAllElements();
   }

   /* ================================================
     Interface ActionListener
   ================================================ */

   public void actionPerformed(final ActionEvent e) {
      // The switch is deferred until after menu event processing finishes.
      SwingUtilities.invokeLater(() -> {
         if (e.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
            String keyStr = menuItem.getActionCommand();
            int delimPos = keyStr.indexOf(':');
            String className = keyStr.substring(0, delimPos);
            // An empty theme after the colon becomes null, as produced by items that have no
            // themes.
            String param = (delimPos + 1 < keyStr.length()) ? keyStr.substring(delimPos + 1) : null;
            setLookAndFeel(className, param);
         }
      });
   }

   /* ================================================
     Listener Handling
   ================================================ */

   public void addListener(LookAndFeelListener l) {
      listeners.addElement(l);
   }

   public void removeListener(LookAndFeelListener l) {
      listeners.remove(l);
   }


   /* ================================================
     Scale UI
   ================================================ */

   /**
    * if updateUI is true the user interface gets updated, otherwise only the
    * scale status is set so that a new LnF picks up the set scale
    *
    * @param percent
    * @param updateUI
    */
   public void setScale(int percent, boolean updateUI) {
      // Zero is accepted and scales every font to size 0.
      if (percent < 0) {
         throw new IllegalArgumentException("Scale factor must be >= 0");
      }
      // Returning early means a call with the current percent never triggers a UI update, even
      // when updateUI is true.
      if (percent == scalePercent) {
         // don't do anything if the font percentage doesn't change
         return;
      }

      UIDefaults defaults = UIManager.getDefaults();

      if (originalFonts != null) {
         CommonsCore.logMessage(Level.CONFIG, "Scaling font sizes with factor " + percent + "% (using original values)");
         // only use the original fonts to scale from
         Enumeration<Object> keys = originalFonts.keys();
         while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Font font = (Font) originalFonts.get(key);
            // At exactly 100% the remembered original font object is put back unchanged instead of
            // a derived copy.
            if (percent != 100) { // only scale if != 100
               // Each scaled font is derived from the remembered original, never from the current
               // default, so repeated scaling does not compound. For example 12pt at 150% gives
               // 18pt, and a later 80% gives 9.6pt, not 14.4pt.
               font = font.deriveFont((float) ((double) font.getSize2D() * percent / 100.0)); // only if font is not 100%
               font = new FontUIResource(font);
            }
            // this updates the font. a manual UI update is necessary.
            defaults.remove(key);
            defaults.put(key, font);
         }
      } else {
         CommonsCore.logMessage(Level.CONFIG, "Scaling font sizes with factor " + percent + "% (remembering original values)");
         // The first scaling captures every Font currently in the defaults, and these become the
         // base for all later scales until restoreFonts clears them.
         originalFonts = new Hashtable(0);
         Enumeration<Object> keys = defaults.keys();
         while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (defaults.get(key) instanceof Font) {
               Font font = (Font) defaults.get(key);
               originalFonts.put(key, font);
               // scale font
               font = font.deriveFont((float) ((double) font.getSize2D() * percent / 100.0));
               font = new FontUIResource(font);
               // this updates the font. a manual UI update is necessary.
               defaults.remove(key);
               defaults.put(key, font);
            }
         }
      }
      scalePercent = percent;
      if (updateUI) {
         ThemedLookAndFeel.updateAllComponents();
         for (LookAndFeelListener l : (Vector<LookAndFeelListener>) listeners) {
            l.updateComponentTreeUI();
         }
      }
   }

   public boolean isFontScaled() {
      return originalFonts != null;
   }

   /**
    * After this runs, isFontScaled reports false and the next setScale captures fresh originals
    * from whatever look and feel is active by then.
    */
   protected synchronized void restoreFonts() {
      if (originalFonts != null) {
         // restore original fonts
         UIDefaults defaults = UIManager.getDefaults();
         Enumeration<Object> keys = originalFonts.keys();
         while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Only the entries that were overwritten are removed from the defaults, so lookups
            // fall back to the values the look and feel installed.
            defaults.remove(key);
         }
         originalFonts.clear();
         originalFonts = null;
      }
   }

   public static LookAndFeelManager getInstance() {
      return LookAndFeels.getSettings();
   }

   public boolean isCustomLookAndFeelActive() {
      ThemedLookAndFeel lookAndFeel = getActiveLookAndFeel();
      return lookAndFeel instanceof com.lf.commons.lookandfeel.swing.NimbusLookAndFeel;
   }

   /** @return  Returns the percentage of how the UI has been scaled */
   public int getScalePercent() {
      return scalePercent;
   }

}
