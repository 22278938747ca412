package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.listeners.TabClosedListener;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel holding a tab's title (label and icon) and a close button if the tab is closable.
 *
 * <p>Pressing the mouse on the title or the close button selects the tab of this panel.
 * {@link #createTabSelectionListener(JTabbedPane)} keeps the close buttons of a tabbed pane up to date.
 *
 * @see #updateCloseButton()
 * @see #createTabSelectionListener(JTabbedPane)
 *
 */
public class ClosableTabPanel extends JPanel implements ActionListener {
  private boolean closable;
  private Vector closeListeners;

  private javax.swing.JLabel labelTitle_I18N;
  private javax.swing.JButton buttonClose_I18N;

  public ClosableTabPanel() throws InstantiationException {
    super();

    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }

    initComponents();
  }

  public ClosableTabPanel(String title, Icon icon, String tooltip, boolean closable) {
    super();

    initComponents();

    // Registration happens after initComponents, so the labels and buttons already exist.
    CommonsCore.registerObject(this, getClass());

    if (title != null) {
      this.labelTitle_I18N.setText(title);
    }
    // The icon is always set, even to null, which clears the placeholder icon.
    this.labelTitle_I18N.setIcon(icon);
    if (tooltip != null) {
      this.labelTitle_I18N.setToolTipText(tooltip);
    }

    this.closable = closable;

    // Pressing on either the title or the close button selects this tab.
    TabSelectListener listener = new TabSelectListener(this);
    this.labelTitle_I18N.addMouseListener(listener);
    this.buttonClose_I18N.addMouseListener(listener);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    if (this.closeListeners != null) {
      this.closeListeners.removeAllElements();
    }
  }

  /**
   * Add a listener that is notified when the user clicks the panel's close button.
   *
   * @param l new listener.
   */
  public void addCloseActionListener(java.awt.event.ActionListener l) {
    this.buttonClose_I18N.addActionListener(l);
  }

  /**
   * Remove a listener that is notified when the user clicks the panel's close button.
   *
   * @param l listener to remove.
   */
  public void removeCloseActionListener(java.awt.event.ActionListener l) {
    this.buttonClose_I18N.removeActionListener(l);
  }

  @Override
  public void addMouseListener(MouseListener l) {
    // Mouse listeners go to the child components, because they cover the panel and receive its
    // mouse events.
    this.labelTitle_I18N.addMouseListener(l);
    this.buttonClose_I18N.addMouseListener(l);
  }

  @Override
  public void removeMouseListener(MouseListener l) {
    this.labelTitle_I18N.removeMouseListener(l);
    this.buttonClose_I18N.removeMouseListener(l);
  }

  /**
   * Return the action command of the close button.
   *
   * @see #updateCloseButton()
   * @see #addCloseActionListener(java.awt.event.ActionListener)
   */
  public static String getCloseCommand() {
    // This string is also set as the close button's action command in initComponents.
    return "Close Tab";
  }

  /**
   * Update the visible state and the column width of the close button.
   * <p>The close button is visible if the panel is closable.
   *
   * <p>{@link #createTabSelectionListener(JTabbedPane)} calls this whenever the selected tab changes.
   *
   * @see #createTabSelectionListener(JTabbedPane)
   */
  public void updateCloseButton() {
    // Does nothing until the panel has been placed inside a tabbed pane.
    Container[] parents = DialogUtils.findParents(this, JTabbedPane.class);
    if (parents.length == 0) {
      return;
    }

    int tabindex = -1;
    JTabbedPane pane = (JTabbedPane) parents[0];
    int count = pane.getTabCount();
    for (int i = 0; i < count; i++) {
      // The loop keeps going to the end, so if the panel appears more than once, the last index
      // wins.
      if (pane.getTabComponentAt(i) == this) {
        tabindex = i;
      }
    }

    boolean selected = (pane.getSelectedIndex() == tabindex);

    this.buttonClose_I18N.setVisible(this.closable);
    // The close column gets 18 pixels: the 14-pixel button plus some room. Width 0 hides the
    // column.
    if (this.closable) {
      ((TableLayout) getLayout()).setColumn(1, 18);
    }
    else {
      ((TableLayout) getLayout()).setColumn(1, 0);
    }
    if (this.closable) {
    }
  }

  /**
   * Set the icon displayed at the tab's title.
   * @param icon the new icon.
   */
  public void setTitleIcon(Icon icon) {
    this.labelTitle_I18N.setIcon(icon);
  }

  /** Set the tab's title.
   * @param title The new new title to set.
   */
  public void setTitle(String title) {
    this.labelTitle_I18N.setText(title);
  }

  /** Set the tab's title tooltip.
   * @param tooltip The tooltip text to set.
   */
  public void setTooltip(String tooltip) {
    this.labelTitle_I18N.setToolTipText(tooltip);
  }

  /**
   * Find the panel that contains the passed button.
   *
   * @param button The button to look for.
   * @return The parent panel or <code>null</code> if no panel is found.
   */
  public static ClosableTabPanel findOwner(JButton button) {
    Container[] parents = DialogUtils.findParents(button, ClosableTabPanel.class);
    return parents.length >= 1 ? (ClosableTabPanel) parents[0] : null;
  }

  /**
   * Add a new listener to the panel that is fired when the panel is being closed.
   * @param listener New listener to notify.
   */
  public synchronized void addTabListener(TabClosedListener listener) {
    if (this.closeListeners == null) {
      this.closeListeners = new Vector(0);

      // This panel subscribes to its own close button only once, when the first tab listener is
      // added.
      this.buttonClose_I18N.addActionListener(this);
    }

    this.closeListeners.addElement(listener);
  }

  /**
   * Remove a tab listener.
   * @param listener Listener to remove.
   */
  public void removeTabListener(TabClosedListener listener) {
    if (this.closeListeners == null) {
      return;
    }

    // Removing the last listener leaves this panel subscribed to the button; later clicks then
    // notify nobody.
    this.closeListeners.remove(listener);
  }

  /**
   * Notifies registered listeners of a closed tab.
   */
  public void fireTabClosed() {
    if (this.closeListeners == null) {
      return;
    }

    for (Object closeListener : new Vector(this.closeListeners)) {
      TabClosedListener listener = (TabClosedListener) closeListener;

      listener.tabClosed(this);
    }
  }

  /**
   * Create a tab selection listener and attach it to the passed tabbed pane.<br>
   * The tab selection listener scans for all instances of {@link ClosableTabPanel}
   * and in turn calls their {@link ClosableTabPanel#updateCloseButton() updateCloseButton}
   * method when the selected tab of the passed tabbed pane changes.
   *
   * <p>Remove the listener if the tabbed pane is no longer in use.
   * @param tabbedPane A tabbed pane to use with ClosableTabPanels.
   * @return Newly registered listener.
   */
  public static ChangeListener createTabSelectionListener(JTabbedPane tabbedPane) {
    // Every closable panel in the pane is refreshed, because a change of selection touches two
    // tabs.
    ChangeListener listener = (ChangeEvent e) -> {
            JTabbedPane pane = (JTabbedPane) e.getSource();
            int count = pane.getTabCount();
            for (int i = 0; i < count; i++) {
                Component c = pane.getTabComponentAt(i);
                if (c instanceof ClosableTabPanel) {
                    ((ClosableTabPanel) c).updateCloseButton();
                }
            }
    };

    tabbedPane.addChangeListener(listener);

    return listener;
  }

  // builds the title label and the close button

  private void initComponents() {
    this.labelTitle_I18N = new javax.swing.JLabel();
    JToolBar jToolBar1 = new JToolBar();
    this.buttonClose_I18N = new javax.swing.JButton();

    setBorder(null);
    setOpaque(false);
    setName("this");
    setLayout(new TableLayout(
      new double[][]{
        {TableLayout.FILL, TableLayout.PREFERRED},
        {TableLayout.FILL}
      }));
    ((TableLayout) getLayout()).setHGap(5);
    ((TableLayout) getLayout()).setVGap(5);

    this.labelTitle_I18N.setText("This is the tab title");
    this.labelTitle_I18N.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/commons/resource/recycle_blue_16.png")));
    this.labelTitle_I18N.setName("labelTitle_I18N");
    // The title fills column 0 and is left-aligned and vertically centred.
    add(this.labelTitle_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 1));

    jToolBar1.setFloatable(false);
    jToolBar1.setOpaque(false);
    jToolBar1.setName("toolBar");
    this.buttonClose_I18N.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
    this.buttonClose_I18N.setToolTipText("Close tab");
    this.buttonClose_I18N.setActionCommand(getCloseCommand());
    this.buttonClose_I18N.setRolloverIcon(null);
    this.buttonClose_I18N.setPressedIcon(null);
    this.buttonClose_I18N.setBorder(BorderFactory.createEmptyBorder());
    // Fixing all three sizes at 14x14 keeps the toolbar from stretching the button.
    this.buttonClose_I18N.setMaximumSize(new Dimension(14, 14));
    this.buttonClose_I18N.setMinimumSize(new Dimension(14, 14));
    this.buttonClose_I18N.setPreferredSize(new Dimension(14, 14));
    this.buttonClose_I18N.setOpaque(false);
    this.buttonClose_I18N.setName("buttonClose_I18N");
    jToolBar1.add(this.buttonClose_I18N);

    // The close button sits centred in column 1, whose width updateCloseButton sets.
    add(jToolBar1, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));
  }


  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    // notify close listeners

    if (this.closeListeners == null) {
      return;
    }

    for (Object closeListener : new Vector(this.closeListeners)) {
      TabClosedListener listener = (TabClosedListener) closeListener;

      listener.tabClosed(this);
    }
  }
}
