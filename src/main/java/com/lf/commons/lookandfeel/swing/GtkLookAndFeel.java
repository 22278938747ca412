/*
 * Describes Swing's GTK look and feel, which has no themes. acceptsTheme is true only for a null
 * theme while it is active, and setHyperlinkColors adds title-bar and highlight colors to the
 * current UI defaults.
 */
package com.lf.commons.lookandfeel.swing;

import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class GtkLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
   
   public GtkLookAndFeel()
   {
      className = LAF_CLASS_NAME;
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
         // Copies the menu selection foreground from whatever look and feel is installed at the
         // first call, and does not update it later.
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));                     
      } 
      
      // Set unconditionally, so these keys are refreshed on every call even after the title keys
      // exist.
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);         
   }
}
