package com.lf.commons.p.jtattoo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The common part of the JTattoo look and feels: the themes are the ones the JTattoo class lists
 * (static getThemes()) and a theme is chosen with its static setTheme(String) before the look and
 * feel is installed. JTattoo is reached through reflection by class name.
 */
abstract class JTattooLookAndFeel extends ThemedLookAndFeel
{
   // the theme last applied through applyTheme
   protected String currentTheme;

   protected JTattooLookAndFeel(String lafClassName, String lafDisplayName)
   {
      className = lafClassName;
      displayName = lafDisplayName;

      try
      {
         // getThemes is static and is called on the concrete look and feel class. Themes added
         // before an exception stay registered.
         List names = (List) Class.forName(className).getMethod("getThemes").invoke(null);
         for (Object name : names)
            super.addTheme((String) name, null);
      }
      catch (Exception e)
      {
         // JTattoo not on the class path: no themes, isSupported() reports false
      }
   }

   @Override
   public boolean isSupported()
   {
      try
      {
         // Only checks that the class loads; no instance is created.
         Class.forName(className);
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   @Override
   public boolean applyTheme(String name)
   {
      try
      {
         // Only names read in the constructor are accepted. Others are logged and return false.
         if (!themes.containsKey(name))
            throw new IllegalArgumentException("Invalid " + displayName + " theme: " + name);

         Class cLaf = Class.forName(className);
         // setTheme is looked up on the concrete class, taking a single String.
         Method setterMethod = cLaf.getMethod("setTheme", new Class[] { String.class });
         // setTheme is static and must run before setLookAndFeel so the new look and feel uses it
         setterMethod.invoke(null, new Object[] { name });

         UIManager.setLookAndFeel(this.getClassName());

         setHyperlinkColors();
         updateAllComponents();

         // Set only after every step succeeded, so a failed apply keeps the previous value.
         currentTheme = name;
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
      if (!super.isActive())
         return false;
      // Relies on the stored name, so a theme set on JTattoo outside applyTheme is not seen. A
      // null theme never matches.
      return currentTheme != null && currentTheme.equals(theme);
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
