/*
 * Chooses the Nimbus class name once, when the class loads, and each instance copies it for
 * installation. acceptsTheme is true only for a null theme while it is active, and
 * setHyperlinkColors adjusts title, menu and highlight colors in the UI defaults.
 */
package com.lf.commons.lookandfeel.swing;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.Utils;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class NimbusLookAndFeel extends ThemedLookAndFeel
{
   /**
    * Public and not final; the constructor copies it, so a later change affects only instances
    * built afterwards.
    */
   public static String nimbusClassName = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
   
   static
   {
      try
      {
         // Nimbus moved to javax.swing in Java 7
         if (Utils.getJavaMajorVersion() >= 7)
            nimbusClassName = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
      }
      
      catch (Exception e)
      {
         CommonsCore.logException(e);
      }
   }
   
   public NimbusLookAndFeel()
   {
      className = nimbusClassName;
      displayName = "Java";
   }
   
   @Override
   public boolean isSupported()
   {
      return false;
   }
   
   @Override
   public boolean acceptsTheme(String theme)
   {
      return (super.isActive() && theme == null);
   }
   
   @Override
   public void setHyperlinkColors()
   {
      super.setHyperlinkColors();
      
      UIDefaults d = UIManager.getDefaults();
      
      // SimpleInternalFrame keys not defined yet
      if (!d.containsKey("SimpleInternalFrame.activeTitleBackground"))
      {
         d.put("InternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         d.put("SimpleInternalFrame.activeTitleBackground", GuiUtils.darkGreenColor); 
         // Inside the first-time branch, so Menu.selectionBackground is replaced with the tree
         // selection color only while the title key is still absent.
         d.put("Menu.selectionBackground", d.getColor("Tree.selectionBackground"));
      }
      
      // Refreshed on every call, unlike the title background.
      d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Tree.selectionForeground"));
      
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);         
   }
}
