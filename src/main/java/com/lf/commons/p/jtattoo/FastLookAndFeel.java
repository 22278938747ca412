/*
 * Names the JTattoo Fast look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Fast L&F
 */
public class FastLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.fast.FastLookAndFeel";

   public FastLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Fast");
   }
}
