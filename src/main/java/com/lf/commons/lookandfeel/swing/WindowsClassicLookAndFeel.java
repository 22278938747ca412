/*
 * Describes Swing's Windows Classic look and feel, which has no themes. It reports a fixed name,
 * acceptsTheme is true only for a null theme while it is active, and setHyperlinkColors adds
 * title-bar and highlight colors to the UI defaults.
 */
package com.lf.commons.lookandfeel.swing;

import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class WindowsClassicLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel";
   
   public WindowsClassicLookAndFeel()
   {
      className = LAF_CLASS_NAME;
      displayName = "Java";
   }
   
   @Override
   public String getLookAndFeelName()
   {
      return "Windows Classic";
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
         // Copied once from the menu selection foreground of the look and feel installed at the
         // first call.
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));                     
      } 
      
      // Written on every call, regardless of the containsKey check.
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);         
   }
}
