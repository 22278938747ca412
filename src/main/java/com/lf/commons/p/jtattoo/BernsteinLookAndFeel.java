/*
 * Names the JTattoo Bernstein look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Bernstein L&F
 */
public class BernsteinLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.bernstein.BernsteinLookAndFeel";

   public BernsteinLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Bernstein");
   }
}
