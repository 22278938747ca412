/*
 * Button that paints itself through a ColoredButtonUI. The five JButton-style constructors let
 * JButton store the text, icon or action first, then call applyTheme, which installs the UI with
 * the ButtonColors.LIGHT palette. The two color constructors build the UI from the given colors
 * instead and never call applyTheme. showDemo opens a window with a 4 by 4 grid of these buttons,
 * including a disabled one.
 */
package com.lf.commons.swing.button;

import com.lf.commons.button.ColoredButtonUI;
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

public class BorderedButton extends JButton {
  @Translations(entries = {})
  public BorderedButton() {
    super();
    
    applyTheme();
  }
  
  public BorderedButton(Action a) {
    super(a);
    
    applyTheme();
  }
  
  public BorderedButton(Icon icon) {
    super(icon);
    
    applyTheme();
  }
  
  public BorderedButton(String text) {
    super(text);

    applyTheme();
  }
  
  public BorderedButton(String text, Icon icon) {
    super(text, icon);
    
    applyTheme();
  }
  
  public BorderedButton(Color normalBackground, 
                             Color pressedBackground, 
                             Color rolloverBackground,
                             Color disabledBackground,
                             Color normalForeground, 
                             Color pressedForeground, 
                             Color rolloverForeground,
                             Color disabledForeground) {
    super();
    
    // Backgrounds come first, then foregrounds, each in normal, pressed, rollover, disabled order,
    // which is the same order the ButtonColors constructor below passes its fields.
    super.setUI(new ColoredButtonUI(normalBackground, pressedBackground, rolloverBackground, disabledBackground, 
                            normalForeground, pressedForeground, rolloverForeground, disabledForeground));
  }
  
  public BorderedButton(ButtonColors buttonColors) {
    super();
    
    super.setUI(new ColoredButtonUI(buttonColors.normalBackground, 
                            buttonColors.pressedBackground, 
                            buttonColors.rolloverBackground, 
                            buttonColors.disabledBackground, 
                            buttonColors.normalForeground, 
                            buttonColors.pressedForeground, 
                            buttonColors.rolloverForeground, 
                            buttonColors.disabledForeground));
  }
  
  /**
   * Overridable hook used only by the JButton-style constructors, so replacing it changes their
   * default look but not the color constructors.
   */
  protected void applyTheme() {
    super.setUI(new ColoredButtonUI(ButtonColors.LIGHT));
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
          BorderedButton b = new BorderedButton(ButtonColors.LIGHT);
          // Labels read [column,row] because i counts columns and j rows, so the second button of
          // the first row shows [1,0].
          b.setText("[" + i + "," + j + "]");
          b.setBorder(BorderFactory.createLineBorder(Color.GRAY));
          
          // Only the top-left button, [0,0], is disabled, so the disabled colors can be seen
          // beside the normal ones.
          if (j == 0 && i == 0) {
            b.setEnabled(false);
          }
          
          panel.add(b);
        }
      }

      JFrame f = new JFrame();
      f.setContentPane(panel);
      f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      f.setTitle(BorderedButton.class.getName());
      f.setIconImage((new ImageIcon(BorderedButton.class.getResource("/com/lf/commons/resource/cubes_16.png"))).getImage());
      f.pack();

      Dimension screenSize = f.getToolkit().getScreenSize();
      int w = 500;
      int h = 500;
      // Centers a 500 by 500 frame and then lifts it 10 pixels. For example, on a 1920 by 1080
      // screen x is 710 and y is 280.
      int x = (int) ((screenSize.width - w) / 2.0);
      int y = (int) ((screenSize.height - h) / 2.0) - 10;
      f.setSize(w, h);
      f.setLocation(x, y);
      f.setVisible(true);
    } catch (Exception ex) {
      // Any exception while building or showing the window is logged here instead of being passed
      // to the caller.
      CommonsCore.logException(ex);
    }
  }
}
