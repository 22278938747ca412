/*
 * Names the JTattoo Aero look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Aero L&F
 */
public class AeroLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.aero.AeroLookAndFeel";

   public AeroLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Aero");
   }
}
