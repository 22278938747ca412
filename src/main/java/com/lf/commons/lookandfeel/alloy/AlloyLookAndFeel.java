/*
 * Wraps the Alloy look and feel, loaded by reflection, as a ThemedLookAndFeel with four named
 * themes. The constructor registers the theme names and passes a license code to the library.
 * applyTheme maps a name to a theme class, builds a new look-and-feel instance, sets the theme on
 * it and installs it through UIManager, then adjusts UI defaults and refreshes components. The
 * static currentTheme and licenseCode are shared by every instance, and acceptsTheme matches only
 * the name that last applied successfully.
 */
package com.lf.commons.lookandfeel.alloy;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.GuiUtils;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The Alloy L&F
 * 
 */
public class AlloyLookAndFeel extends ThemedLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.incors.plaf.alloy.AlloyLookAndFeel";
   
   private static final String DEFAULT_THEME = "Default";
   private static final String BEDOUIN_THEME = "Bedouin";
   private static final String GLASS_THEME = "Glass";
   private static final String ACID_THEME = "Acid";
   
   // the license code passed to Alloy
   protected static String licenseCode;
   
   // the currently applied theme
   protected static String currentTheme;
     
   public AlloyLookAndFeel()
   {
      className = LAF_CLASS_NAME;
      displayName = "Alloy";
      
      // Themes are registered with null values because applyTheme resolves each name to its class
      // itself, so any name added here also needs a matching case there.
      super.addTheme(DEFAULT_THEME, null);
      super.addTheme(BEDOUIN_THEME, null);
      super.addTheme(GLASS_THEME, null);
      super.addTheme(ACID_THEME, null);
    
      // Runs on every construction, so creating another instance overwrites the shared
      // licenseCode.
      setLicenseCode("YOUR_ALLOY_LICENSE_CODE");
   }
   
   @Override
   public boolean isSupported()
   {
      return true;
   }
   
   @Override
   public boolean applyTheme(String name)
   {     
      try
      {
         Class cTheme = null;
         
         // A null name makes the switch throw NullPointerException and an unknown name throws
         // IllegalArgumentException; both reach the catch, are logged and make the method return
         // false.
         switch (name)
         {
            case DEFAULT_THEME:
               cTheme = Class.forName("com.incors.plaf.alloy.DefaultAlloyTheme");
               break;
            case BEDOUIN_THEME:
               cTheme = Class.forName("com.incors.plaf.alloy.themes.bedouin.BedouinTheme");
               break;
            case GLASS_THEME:
               cTheme = Class.forName("com.incors.plaf.alloy.themes.glass.GlassTheme");
               break;
            case ACID_THEME:
               cTheme = Class.forName("com.incors.plaf.alloy.themes.acid.AcidTheme");
               break;
            default:
               throw new IllegalArgumentException("Invalid Alloy theme: " + name);
         }
         
         Object theme = cTheme.newInstance();
         
         Class cLaf = Class.forName(this.className);
         Class cAlloyTheme = Class.forName("com.incors.plaf.alloy.AlloyTheme");
         // Looks up the instance method setTheme(AlloyTheme, boolean) by reflection, since the
         // library types are known here only by name.
         Method setterMethod = cLaf.getMethod("setTheme", new Class[] { cAlloyTheme, boolean.class });
         
         LookAndFeel plaf = (LookAndFeel) cLaf.newInstance();                     
                                 
         // The theme is set on the new instance before it is installed, so UIManager installs it
         // with that theme already in place.
         setterMethod.invoke(plaf, new Object[] { theme, false });
         UIManager.setLookAndFeel(plaf);
         
         // Runs after setLookAndFeel so the colors read from the defaults come from the newly
         // installed look and feel.
         setHyperlinkColors();
         updateAllComponents();
         
         // Recorded only after every step above succeeds; a failure keeps the previous theme name.
         currentTheme = name;
         
         return true;
      }
      
      catch (Exception e)
      {
         CommonsCore.logException(e);
         return false;
      }
   }
   
   public static void setLicenseCode(String code)
   {
      // Stored even when null, but only a non-null code is passed on to the library.
      licenseCode = code;
      
      if (code != null)
      {        
         try
         {
            Class cLaf = Class.forName(LAF_CLASS_NAME);
            Method setterMethod = cLaf.getMethod("setProperty", new Class[] { String.class, String.class });
            
            // Invoking with a null target calls setProperty as a static method; any failure is
            // logged, and the field keeps the new value anyway.
            setterMethod.invoke(null, new Object[] { "alloy.licenseCode", code });
         }

         catch (Exception e)
         {
            CommonsCore.logException(e);
         }
      }
   }
   
   public static String getLicenseCode()
   {
      return licenseCode;
   }
   
   @Override
   public boolean acceptsTheme(String theme)
   {
      if (!super.isActive())
         return false;
      
      try
      {   
         // Example: after applyTheme("Glass") succeeds, acceptsTheme("Glass") is true and
         // acceptsTheme("Acid") is false while this look and feel is active.
         return (currentTheme != null && currentTheme.equals(theme));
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
         
      UIDefaults d = UIManager.getDefaults();
         
      // SimpleInternalFrame keys not defined yet
      if (!d.containsKey("SimpleInternalFrame.activeTitleBackground"))
      {
         // The containsKey check means the title colors are written only while the key is absent;
         // once it is set, later calls leave both title colors and the foreground as they are.
         d.put("InternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         d.put("SimpleInternalFrame.activeTitleBackground", GuiUtils.darkGreenColor);
         d.put("SimpleInternalFrame.activeTitleForeground", d.getColor("Menu.selectionForeground"));                     
      } 
      
      // These three custom keys are rewritten on every call, whatever the check above decided.
      d.put("ui.lf.TextField.errorBackground", Color.PINK);  
      d.put("ui.lf.highlightBackground", Color.YELLOW);
      d.put("ui.lf.highlightForeground", Color.BLACK);
   }
}
