/*
 * Plain JGoodies Plastic look and feel; its class is the one the shared base queries for themes.
 */
package com.lf.commons.p.jgoodies;

/**
 * The JGoodies Plastic L&F
 */
public class PlasticLookAndFeel extends JGoodiesPlasticLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jgoodies.looks.plastic.PlasticLookAndFeel";

   public PlasticLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Plastic");
   }
}
