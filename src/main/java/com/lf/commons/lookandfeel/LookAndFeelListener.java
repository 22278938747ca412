package com.lf.commons.lookandfeel;

/**
 * Classes implementing the <code>LookAndFeelListener</code> interface
 * receive LAF change notifications.
 * 
*/
public interface LookAndFeelListener {
  /**
   * Called when LAF is changed.
   *
   * @param oldLaf old LAF class name
   * @param newLaf new LAF class name
   */
  void lookAndFeelChanged(String oldLaf, String newLaf);

  /**
   * Updates the UI of the ComponentTree after a change of the
   * LookAndFeel.
   */
  void updateComponentTreeUI();
}
