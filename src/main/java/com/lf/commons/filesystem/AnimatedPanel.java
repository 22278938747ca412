package com.lf.commons.filesystem;

import java.awt.FlowLayout;
import java.security.InvalidParameterException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Cycles through a set of icons on a low-priority background thread.
 */
public class AnimatedPanel extends JPanel {

  private Icon[] icons;

  private int index;

  private Thread updaterThread;

  private int delay;

  private JLabel iconLabel;

  public AnimatedPanel() {

    initComponents();

    // the designer's label is replaced by the animated one, so only one icon shows
    remove(this.iconLabel);
    this.iconLabel = new JLabel();
    this.icons = new Icon[0];
    this.index = 0;
    this.delay = 1000;

    setLayout(new FlowLayout(FlowLayout.CENTER));
    add(this.iconLabel);
  }

  /*
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    try {
      // This throws and is swallowed when the animation was never started.
      this.updaterThread.interrupt();
    } catch (final Exception e) {}
  }

  /**
   * Sets the icons.
   *
   * @param icons
   *          the new icons
   */
  public void setIcons(final Icon icons[]) {

    // the new icons are shown from their first, so a running animation stays inside them
    this.index = 0;
    if (icons == null) {
      // A null array becomes empty, so advance() just returns.
      this.icons = new ImageIcon[0];
    } else {
      this.icons = icons;
    }
  }

  /**
   * Gets the icons.
   *
   * @return the icons
   */
  public Icon[] getIcons() {
    return this.icons;
  }

  /**
   * Sets the delay.
   *
   * @param ms
   *          the new delay
   */
  public void setDelay(int ms) {

    // A negative delay is clamped to zero, which makes the thread cycle without pausing.
    if (ms < 0) {
      ms = 0;
    }
    this.delay = ms;
  }

  /**
   * Gets the delay.
   *
   * @return the delay
   */
  public int getDelay() {
    return this.delay;
  }

  /**
   * Advance.
   */
  private void advance() {

    if (this.icons.length == 0) {
      return;
    }

    // With 3 icons the index runs 0, 1, 2 and then wraps back to 0.
    this.iconLabel.setIcon(this.icons[this.index]);

    this.index++;
    if (this.index >= this.icons.length) {
      this.index = 0;
    }
  }

  /**
   * Start.
   */
  public synchronized void start() {
    // Calling start again while the thread is running has no effect.
    if (this.updaterThread != null) {
      return;
    }

    this.updaterThread = new Thread(() -> {
      while (true) {
	advance();
	try {
	  Thread.sleep(AnimatedPanel.this.delay);
	} catch (final Exception e) {
	  // An interrupt from stop() ends the loop.
	  break;
	}
      }
    }, "[commons] Animated Panel Updater");
    this.updaterThread.setPriority(Thread.MIN_PRIORITY);
    this.updaterThread.start();
  }

  /**
   * Stop.
   */
  public synchronized void stop() {
    try {
      this.updaterThread.interrupt();
    } catch (final Exception e) {}
    this.updaterThread = null;
  }

  /**
   * Toggle.
   */
  public void toggle() {
    if (this.updaterThread != null) {
      stop();
    } else {
      start();
    }
  }

  /**
   * Show icon.
   *
   * @param index
   *          the index
   */
  public void showIcon(final int index) {

    // The index is checked against the current icons, so an empty array rejects every index.
    if (index < 0 || index >= this.icons.length) {
      throw new InvalidParameterException();
    }

    // The animation is stopped first, so it does not overwrite the chosen icon.
    stop();
    this.index = index;
    this.iconLabel.setIcon(this.icons[this.index]);
  }

  private void initComponents() { // GEN-BEGIN:initComponents
    // JFormDesigner - Component initialization - DO NOT MODIFY
    // //GEN-BEGIN:initComponents
    this.iconLabel = new JLabel();

    setName("this");
    setLayout(new FlowLayout());

    this.iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/molecule1.gif")));
    this.iconLabel.setName("label");
    add(this.iconLabel);
    // JFormDesigner - End of component initialization
    // //GEN-END:initComponents
  }// GEN-END:initComponents

}
