package com.lf.commons.p.jgoodies;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The common part of the JGoodies Plastic look and feels: the themes are the installed Plastic
 * themes (PlasticLookAndFeel.getInstalledThemes(), by their names) and a theme is chosen with the
 * static PlasticLookAndFeel.setPlasticTheme before the look and feel is installed. JGoodies Looks
 * is reached through reflection by class name.
 */
abstract class JGoodiesPlasticLookAndFeel extends ThemedLookAndFeel
{
   private static final String PLASTIC_CLASS_NAME = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
   private static final String THEME_CLASS_NAME = "com.jgoodies.looks.plastic.PlasticTheme";

   /**
    * Registers every installed Plastic theme by name. If JGoodies Looks cannot be reached, the
    * list stays empty and the exception is swallowed.
    */
   protected JGoodiesPlasticLookAndFeel(String lafClassName, String lafDisplayName)
   {
      className = lafClassName;
      displayName = lafDisplayName;

      try
      {
         for (Object theme : getInstalledThemes())
            super.addTheme(getThemeName(theme), null);
      }
      catch (Exception e)
      {
         // JGoodies Looks not on the class path: no themes, isSupported() reports false
      }
   }

   private static List getInstalledThemes() throws Exception
   {
      // getInstalledThemes is static, so it is invoked with a null target.
      return (List) Class.forName(PLASTIC_CLASS_NAME).getMethod("getInstalledThemes").invoke(null);
   }

   private static String getThemeName(Object theme) throws Exception
   {
      return (String) theme.getClass().getMethod("getName").invoke(theme);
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
         Object theme = null;
         // The loop does not stop at the first hit, so when names repeat the last matching theme
         // is used.
         for (Object t : getInstalledThemes())
            if (getThemeName(t).equals(name))
               theme = t;

         // An unknown name ends up in the catch below: it is logged and false is returned.
         if (theme == null)
            throw new IllegalArgumentException("Invalid " + displayName + " theme: " + name);

         Class cPlastic = Class.forName(PLASTIC_CLASS_NAME);
         Method setterMethod = cPlastic.getMethod("setPlasticTheme", new Class[] { Class.forName(THEME_CLASS_NAME) });
         // setPlasticTheme is static and must run before setLookAndFeel so the new look and feel uses it
         setterMethod.invoke(null, new Object[] { theme });

         UIManager.setLookAndFeel(this.getClassName());

         // Runs after setLookAndFeel so that Menu.selectionForeground is read from the new look
         // and feel's defaults.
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
      // The theme is compared with Plastic's current static theme, not with a stored name, so a
      // theme set elsewhere also matches.
      if (!super.isActive())
         return false;

      try
      {
         Object current = Class.forName(PLASTIC_CLASS_NAME).getMethod("getPlasticTheme").invoke(null);
         // With no current theme, nothing matches, not even null.
         return current != null && getThemeName(current).equals(theme);
      }
      catch (Exception e)
      {
         return false;
      }
   }

   @Override
   public void setHyperlinkColors()
   {
      super.setHyperlinkColors();

      // The SimpleInternalFrame pair is set only when absent, so values a theme already defines
      // are kept.
      UIDefaults d = UIManager.getDefaults();

      // SimpleInternalFrame keys not defined yet
      if (!d.containsKey("SimpleInternalFrame.activeTitleBackground"))
      {
         d.put("SimpleInternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         // If Menu.selectionForeground is undefined, getColor gives null and UIDefaults.put with
         // null stores nothing.
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));
      }

      // These three keys are overwritten on every call, whatever the theme set.
      d.put("ui.lf.TextField.errorBackground", Color.PINK);
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);
   }
}
