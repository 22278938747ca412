/*
 * Names the JTattoo HiFi look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo HiFi L&F
 */
public class HiFiLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.hifi.HiFiLookAndFeel";

   public HiFiLookAndFeel()
   {
      super(LAF_CLASS_NAME, "HiFi");
   }
}
