/*
 * Switches Swing's Metal look and feel between its default theme and Ocean. applyTheme builds the
 * matching MetalTheme, sets it as Metal's static current theme by reflection, then reinstalls the
 * look and feel by class name so the theme takes effect, and finally adjusts UI defaults and
 * refreshes components. acceptsTheme reads the current theme back the same way and keeps no state
 * of its own.
 */
package com.lf.commons.lookandfeel.swing;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.plaf.metal.OceanTheme;

public class MetalLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "javax.swing.plaf.metal.MetalLookAndFeel";
   
   private static final String DEFAULT_METAL_THEME = "Default Metal";
   private static final String OCEAN_THEME = "Ocean";
   
   public MetalLookAndFeel()
   {
      className = LAF_CLASS_NAME;
      displayName = "Java";
      
      super.addTheme(DEFAULT_METAL_THEME, null);
      super.addTheme(OCEAN_THEME, null);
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
         // Declared as DefaultMetalTheme because OceanTheme extends it, so one variable can hold
         // either choice.
         DefaultMetalTheme theme = null;
         
         // A null name throws NullPointerException here; that and an unknown name are both caught,
         // logged and reported as false.
         if (name.equals(DEFAULT_METAL_THEME))         
            theme = new DefaultMetalTheme();
         
         else if (name.equals(OCEAN_THEME))
            theme = new OceanTheme(); 
         
         else
            throw new IllegalArgumentException("Invalid Metal theme: " + name);
            
         Class cLaf = Class.forName(className);
         Method setterMethod = cLaf.getMethod("setCurrentTheme", new Class[] { MetalTheme.class });
         
         // setCurrentTheme is static, hence the null target, and it must run before
         // setLookAndFeel, which is when Metal reads the current theme.
         setterMethod.invoke(null, new Object[] { theme });   
         
         UIManager.setLookAndFeel(this.getClassName());
         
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
      if (!super.isActive())
         return false;
      
      try
      {
         Class cLaf = Class.forName(className);
         Method getterMethod = cLaf.getMethod("getCurrentTheme");
         MetalTheme currentTheme = (MetalTheme) getterMethod.invoke(null);
         
         // OceanTheme is a subclass of DefaultMetalTheme, so the first branch must exclude it.
         // Example: with Ocean current, "Default Metal" fails the first test and "Ocean" passes
         // the second. A null theme makes equals throw once a type test passes, and the catch
         // turns that into false.
         return ((currentTheme instanceof DefaultMetalTheme) && !(currentTheme instanceof OceanTheme) && theme.equals(DEFAULT_METAL_THEME))
                  || ((currentTheme instanceof OceanTheme) && theme.equals(OCEAN_THEME));
      }
      
      catch (Exception e)
      {
         CommonsCore.logException(e);
         return false;
      }
   }
   
   @Override
   public void setHyperlinkColors()
   {
      super.setHyperlinkColors();
      
      UIDefaults d = UIManager.getDefaults();
      
      // SimpleInternalFrame keys not defined yet
      if (!d.containsKey("SimpleInternalFrame.activeTitleBackground"))
      {
         // Title colors are written only while the key is still absent from the defaults.
         d.put("InternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         d.put("SimpleInternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));                     
      } 
      
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);         
   }
}
