/*
 * Borderless button that paints itself through a ThreeDButtonUI. Every constructor installs that
 * UI and then clears the border. The five JButton-style constructors do this through applyTheme
 * with the ButtonColors.LIGHT palette, and the two color constructors use the supplied colors.
 * showDemo lays out a 4 by 4 grid of these buttons in a window and disables one so its look can be
 * compared with the rest.
 */
package com.lf.commons.swing.button;

import com.lf.commons.button.ThreeDButtonUI;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class FlatButton extends JButton {
  @Translations(entries = {})
  public FlatButton() {
    super();
    
    applyTheme();
  }
  
  public FlatButton(Action a) {
    super(a);
    
    applyTheme();
  }
  
  public FlatButton(Icon icon) {
    super(icon);
    
    applyTheme();
  }
  
  public FlatButton(String text) {
    super(text);

    applyTheme();
  }
  
  public FlatButton(String text, Icon icon) {
    super(text, icon);
    
    applyTheme();
  }
  
  public FlatButton(Color normalBackground, 
                             Color pressedBackground, 
                             Color rolloverBackground,
                             Color disabledBackground,
                             Color normalForeground, 
                             Color pressedForeground, 
                             Color rolloverForeground,
                             Color disabledForeground) {
    super();
    
    super.setUI(new ThreeDButtonUI(normalBackground, pressedBackground, rolloverBackground, disabledBackground, 
                            normalForeground, pressedForeground, rolloverForeground, disabledForeground));
    // Cleared after setUI rather than before, so the button ends up with no border whatever the UI
    // installation left in place.
    setBorder(null);
  }
  
  public FlatButton(ButtonColors buttonColors) {
    super();
    
    super.setUI(new ThreeDButtonUI(buttonColors.normalBackground, 
                            buttonColors.pressedBackground, 
                            buttonColors.rolloverBackground, 
                            buttonColors.disabledBackground, 
                            buttonColors.normalForeground, 
                            buttonColors.pressedForeground, 
                            buttonColors.rolloverForeground, 
                            buttonColors.disabledForeground));
    setBorder(null);
  }
  
  /**
   * Called from the constructors, so an override runs before any subclass field initializers have
   * set their values.
   */
  protected void applyTheme() {
    super.setUI(new ThreeDButtonUI(ButtonColors.LIGHT));
    setBorder(null);
  }
  
  /**
   * For garbage collection
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();

  }

  /**
   * Show this class.
   * @param args Command line arguments (will be ignored)
   */
  public static void showDemo(String[] args) {
    final int nRows = 4;
    final int nColumns = 4;
    
    try {
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      panel.setLayout(new GridLayout(nRows, nColumns, 10, 10));
      for (int j = 0; j < nRows; j++) {
        for (int i = 0; i < nColumns; i++) {
          // Demo buttons get no border of their own; only the grid's 10-pixel gaps keep them
          // apart.
          FlatButton b = new FlatButton(ButtonColors.LIGHT);
          b.setText("[" + i + "," + j + "]");
          
          // Only [0,0], the top-left button, is disabled, to show the disabled colors next to the
          // normal ones.
          if (j == 0 && i == 0) {
            b.setEnabled(false);
          }
          
          panel.add(b);
        }
      }

      JFrame f = new JFrame();
      f.setContentPane(panel);
      f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      f.setTitle(FlatButton.class.getName());
      f.setIconImage((new ImageIcon(FlatButton.class.getResource("/com/lf/commons/resource/cubes_16.png"))).getImage());
      f.pack();

      Dimension screenSize = f.getToolkit().getScreenSize();
      int w = 500;
      int h = 500;
      // Centers a 500 by 500 frame and then lifts it 10 pixels. For example, on a 1280 by 1024
      // screen x is 390 and y is 252.
      int x = (int) ((screenSize.width - w) / 2.0);
      int y = (int) ((screenSize.height - h) / 2.0) - 10;
      // Replaces the size computed by pack(), so the window opens at 500 by 500 regardless of the
      // buttons' preferred sizes.
      f.setSize(w, h);
      f.setLocation(x, y);
      f.setVisible(true);
    } catch (Exception ex) {
      // Exceptions from building the window are logged, not thrown, so callers do not receive
      // them.
      CommonsCore.logException(ex);
    }
  }
}
