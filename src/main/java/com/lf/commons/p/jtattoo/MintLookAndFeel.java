/*
 * Names the JTattoo Mint look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo Mint L&F
 */
public class MintLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.mint.MintLookAndFeel";

   public MintLookAndFeel()
   {
      super(LAF_CLASS_NAME, "Mint");
   }
}
