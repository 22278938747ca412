/*
 * Names the JTattoo McWin look and feel; its own class supplies the theme names.
 */
package com.lf.commons.p.jtattoo;

/**
 * The JTattoo McWin L&F
 */
public class McWinLookAndFeel extends JTattooLookAndFeel
{
   public static final String LAF_CLASS_NAME = "com.jtattoo.plaf.mcwin.McWinLookAndFeel";

   public McWinLookAndFeel()
   {
      super(LAF_CLASS_NAME, "McWin");
   }
}
