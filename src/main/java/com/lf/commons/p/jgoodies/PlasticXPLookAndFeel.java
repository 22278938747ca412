/*
 * Names the JGoodies Plastic XP look and feel; the shared Plastic base lists and applies its
 * themes.
 */
package com.lf.commons.p.jgoodies;

/**
 * The JGoodies Plastic XP L&F
 */
public class PlasticXPLookAndFeel extends JGoodiesPlasticLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";

   public PlasticXPLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Plastic XP");
   }
}
