/*
 * Names the JTattoo Luna look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Luna L&F
 */
public class LunaLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.luna.LunaLookAndFeel";

   public LunaLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Luna");
   }
}
