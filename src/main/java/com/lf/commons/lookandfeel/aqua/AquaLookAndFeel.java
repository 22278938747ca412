/*
 * Installs the look-and-feel class named by LAF_CLASS_NAME through UIManager, with no selectable
 * themes, and then sets a few UI defaults. applyTheme ignores its argument, and acceptsTheme
 * accepts only a null theme while this look and feel is active.
 */
package com.lf.commons.lookandfeel.aqua;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class AquaLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.apple.laf.AquaLookAndFeel";
   
   public AquaLookAndFeel()
   {
      className = LAF_CLASS_NAME;
      displayName = "Apple";
   }
   
   @Override
   public boolean isSupported()
   {
      return false;
   }
   
   @Override
   public boolean applyTheme(String name)
   {      
      try
      {
         // Class.forName first checks that the class loads; a missing class throws, is logged and
         // makes the method return false before any defaults change.
         UIManager.setLookAndFeel(Class.forName(className).getName());
         setHyperlinkColors();
         updateAllComponents();
         
         return true;
      }
      
      catch (Exception e)
      {
         CommonsCore.logException(e);
         return false;
      }
   }
   
   @Override
   public boolean acceptsTheme(String theme)
   {
      // Example: while active, acceptsTheme(null) is true and acceptsTheme("Ocean") is false.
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
      } 
      
      // Sits outside the containsKey check, so the title foreground is refreshed from
      // Tree.selectionForeground on every call, while the background is set only once.
      d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Tree.selectionForeground")); 
      
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);         
   }
}
