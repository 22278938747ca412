/*
 * Names the JGoodies Plastic 3D look and feel; the shared Plastic base lists and applies its
 * themes.
 */
package com.lf.commons.p.jgoodies;

/**
 * The JGoodies Plastic 3D L&F
 */
public class Plastic3DLookAndFeel extends JGoodiesPlasticLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";

   public Plastic3DLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Plastic 3D");
   }
}
