/*
 * Names the JTattoo Smart look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Smart L&F
 */
public class SmartLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.smart.SmartLookAndFeel";

   public SmartLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Smart");
   }
}
