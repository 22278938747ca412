package com.lf.commons.p.jgoodies;

import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The JGoodies Windows L&F. It has no named themes; it matches only when it is active and the
 * requested theme is null. It runs on Windows only.
 */
public class WindowsJGoodiesLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jgoodies.looks.windows.WindowsLookAndFeel";

   public WindowsJGoodiesLookAndFeel()
   {
      className = LAF_CLASS_NAME;
      displayName = "JGoodies Windows";
   }

   @Override
   public boolean isSupported()
   {
      try
      {
         // Creates an instance through the no-argument constructor and asks it. Any failure,
         // including a missing class, reports false.
         return ((LookAndFeel) Class.forName(className).getDeclaredConstructor().newInstance()).isSupportedLookAndFeel();
      }
      catch (Exception e)
      {
         return false;
      }
   }

   @Override
   public boolean acceptsTheme(String theme)
   {
      // No named themes, so only a null request matches, and only while active.
      return (super.isActive() && theme == null);
   }

   @Override
   public void setHyperlinkColors()
   {
      super.setHyperlinkColors();

      // Same keys as the other themed look and feels; keep them in step.
      UIDefaults d = UIManager.getDefaults();

      // SimpleInternalFrame keys not defined yet
      if (!d.containsKey("SimpleInternalFrame.activeTitleBackground"))
      {
         d.put("SimpleInternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         // A null Menu.selectionForeground makes this put store nothing.
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));
      }

      // Always overwritten, unlike the conditional pair above.
      d.put("ui.lf.TextField.errorBackground", Color.PINK);
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);
   }
}
