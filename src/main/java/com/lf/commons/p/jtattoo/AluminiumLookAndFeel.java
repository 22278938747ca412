/*
 * Names the JTattoo Aluminium look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Aluminium L&F
 */
public class AluminiumLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.aluminium.AluminiumLookAndFeel";

   public AluminiumLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Aluminium");
   }
}
