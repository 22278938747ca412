/*
 * Names the JTattoo Acryl look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Acryl L&F
 */
public class AcrylLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.acryl.AcrylLookAndFeel";

   public AcrylLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Acryl");
   }
}
