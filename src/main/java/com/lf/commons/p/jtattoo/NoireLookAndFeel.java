/*
 * Names the JTattoo Noire look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Noire L&F
 */
public class NoireLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.noire.NoireLookAndFeel";

   public NoireLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Noire");
   }
}
