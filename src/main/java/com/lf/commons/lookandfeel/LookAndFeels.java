package com.lf.commons.lookandfeel;

import com.lf.commons.lookandfeel.swing.GtkLookAndFeel;
import com.lf.commons.lookandfeel.swing.MetalLookAndFeel;
import com.lf.commons.lookandfeel.swing.MotifLookAndFeel;
import com.lf.commons.lookandfeel.swing.NimbusLookAndFeel;
import com.lf.commons.lookandfeel.swing.WindowsClassicLookAndFeel;
import com.lf.commons.lookandfeel.swing.WindowsLookAndFeel;
import com.lf.commons.p.jtattoo.HiFiLookAndFeel;
import com.lf.commons.p.jtattoo.LunaLookAndFeel;
import com.lf.commons.p.jtattoo.McWinLookAndFeel;
import com.lf.commons.p.jtattoo.MintLookAndFeel;
import com.lf.commons.p.jtattoo.NoireLookAndFeel;
import com.lf.commons.p.jtattoo.SmartLookAndFeel;

import java.beans.Beans;
import java.util.Hashtable;

/**
 * The class <code>LookAndFeels</code> provides a cache for all created
 * <code>ThemedLookAndFeel</code> objects.<br>
 * <p>
 * Example: get the
 * <code>ThemedLookAndFeel</code> for Java's <code>MetalLookAndFeel</code>.<br>
 * <pre><code>
 ThemedLookAndFeel laf = LookAndFeels.getLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
 * </code></pre>
 * 
 * @see ThemedLookAndFeel
*/
public class LookAndFeels  {

  /** Stores the registered LookAndFeels */
  protected static Hashtable cache;

  /** Stores the shared manager settings */
  protected static LookAndFeelManager sharedSettings;

  static {  
    // Every later call gets and puts through this single table.
    cache = new Hashtable(0);
  }

  /**
   * Public only so bean builders can create it at design time; any other call throws, which keeps
   * the class static-only.
   */
  public LookAndFeels() throws InstantiationException {
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }
  
  /**
   * Get the shared instance of a LookAndFeel.
   * 
   * @param name the name of the look and feel class
   * @return the shared instance for this look and feel class or
   *           <code>null</code> if the class is not known
   */
  public static synchronized ThemedLookAndFeel getLookAndFeel(String name) {
    // Each class name gets one instance that is created lazily and shared on later calls. Access
    // is synchronized so two threads cannot create duplicates.
    ThemedLookAndFeel laf = (ThemedLookAndFeel) cache.get(name);
    if (laf == null) {
      // A null name throws NullPointerException, both here in the switch and already in the
      // Hashtable lookup above.
      switch (name) {
        case "javax.swing.plaf.metal.MetalLookAndFeel":
          laf = new MetalLookAndFeel();
          break;
        case "com.sun.java.swing.plaf.motif.MotifLookAndFeel":
          laf = new MotifLookAndFeel();
          break;
        case "com.sun.java.swing.plaf.windows.WindowsLookAndFeel":
          laf = new WindowsLookAndFeel();
          break;
        case "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel":
          laf = new WindowsClassicLookAndFeel();
          break;
        case "com.sun.java.swing.plaf.gtk.GTKLookAndFeel":
          laf = new GtkLookAndFeel();
          break;
        // Both the old and the current Nimbus class names map to the same wrapper, but each name
        // gets its own cached instance.
        case "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel":
        case "javax.swing.plaf.nimbus.NimbusLookAndFeel":
          laf = new NimbusLookAndFeel();
          break;
        case "com.jtattoo.plaf.acryl.AcrylLookAndFeel":
          laf = new com.lf.commons.p.jtattoo.AcrylLookAndFeel();
          break;
        case "com.jtattoo.plaf.aero.AeroLookAndFeel":
          laf = new com.lf.commons.p.jtattoo.AeroLookAndFeel();
          break;
        case "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel":
          laf = new com.lf.commons.p.jtattoo.AluminiumLookAndFeel();
          break;
        case "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel":
          laf = new com.lf.commons.p.jtattoo.BernsteinLookAndFeel();
          break;
        case "com.jtattoo.plaf.fast.FastLookAndFeel":
          laf = new com.lf.commons.p.jtattoo.FastLookAndFeel();
          break;
        case "com.jtattoo.plaf.hifi.HiFiLookAndFeel":
          laf = new HiFiLookAndFeel();
          break;
        case "com.jtattoo.plaf.luna.LunaLookAndFeel":
          laf = new LunaLookAndFeel();
          break;
        case "com.jtattoo.plaf.mcwin.McWinLookAndFeel":
          laf = new McWinLookAndFeel();
          break;
        case "com.jtattoo.plaf.mint.MintLookAndFeel":
          laf = new MintLookAndFeel();
          break;
        case "com.jtattoo.plaf.noire.NoireLookAndFeel":
          laf = new NoireLookAndFeel();
          break;
        case "com.jtattoo.plaf.smart.SmartLookAndFeel":
          laf = new SmartLookAndFeel();
          break;
        case "com.jgoodies.looks.windows.WindowsLookAndFeel":
          laf = new com.lf.commons.p.jgoodies.WindowsJGoodiesLookAndFeel();
          break;
        case "com.jgoodies.looks.plastic.PlasticLookAndFeel":
          laf = new com.lf.commons.p.jgoodies.PlasticLookAndFeel();
          break;
        case "com.jgoodies.looks.plastic.Plastic3DLookAndFeel":
          laf = new com.lf.commons.p.jgoodies.Plastic3DLookAndFeel();
          break;
        case "com.jgoodies.looks.plastic.PlasticXPLookAndFeel":
          laf = new com.lf.commons.p.jgoodies.PlasticXPLookAndFeel();
          break;
        case "com.incors.plaf.alloy.AlloyLookAndFeel":
          laf = new com.lf.commons.lookandfeel.alloy.AlloyLookAndFeel();
          break;
        case "com.birosoft.liquid.LiquidLookAndFeel":
          laf = new com.lf.commons.p.liquid.LiquidLookAndFeel();
          break;
        case "com.apple.laf.AquaLookAndFeel":
          laf = new com.lf.commons.lookandfeel.aqua.AquaLookAndFeel();
          break;
        default:
          break;
      }
      // Unknown names are not cached, so asking for them again retries the switch and returns null
      // again.
      if (laf != null)
        cache.put(name, laf);
    }
    return laf;
  }
   
  /**
   * Clears the cached <code>LookAndFeel</code> objects.
   */
  public static void clearCache() {
    // Unlike getLookAndFeel, this is not synchronized. After clearing, new instances are created,
    // while callers that kept old ones still hold them.
    cache.clear();
  }

  /**
   * Returns <code>true</code> if there is a cached shared instance
   * of a specified LookAndFeel.
   * 
   * @param name the name of the look and feel class
   * @return <code>true</code> if there is such a LookAndFeel object
   */
  public static boolean hasLookAndFeel(String name) {
    return cache.containsKey(name);
  }
  
  /**
   * Returns the shared instance of LookAndFeelManager.
   *
   * @return THE global LookAndFeelManager object.
   */
  public static synchronized LookAndFeelManager getSettings() {
    // Created lazily on first access. The method is synchronized, so two threads cannot create
    // separate managers.
    if (sharedSettings == null)
      sharedSettings = new LookAndFeelManager();
    return sharedSettings;
  }

  /**
   * Reset the LookAndFeelManager.
   * A later call of getSettings creates a new object.
   */
  public static void resetSettings() {
    // Not synchronized. Callers that already hold the old manager keep using it.
    sharedSettings = null;
  }

  /**
   * Returns <code>true</code> if there is a LookAndFeelManager.
   * 
   * @return <code>true</code> if there is a LookAndFeelManager
   */
  public static boolean hasSettings() {
    return sharedSettings != null;
  }
  
}
