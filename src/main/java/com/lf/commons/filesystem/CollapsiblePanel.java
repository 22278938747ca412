package com.lf.commons.filesystem;

import com.lf.commons.lookandfeel.LookAndFeelListener;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.util.StringUtils2;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * A panel with a clickable header that shows or hides its content. Listeners are told when it
 * expands, collapses or is closed.
 */
public class CollapsiblePanel extends JPanel implements LookAndFeelListener, ActionListener {

  protected Component content = null;

  protected boolean expanded = false;

  protected String key = null;

  protected Vector listeners;

  protected boolean closable = false;

  public CollapsiblePanel() {

    // Construct components
    initComponents();

    // Change icons
    this.iconLabel.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));

    // Only add effects in runtime
    if (Beans.isDesignTime()) {
      return;
    }

    // Collapse if clicked on header
    this.header.addMouseListener(new HeaderMouseListener(this));

    // Close
    this.buttonClose_I18N.setVisible(false);
    this.buttonClose_I18N.addActionListener(this);

    // Register listener
    LookAndFeels.getSettings().addListener(this);
  }

  /*
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable {

    super.finalize();

    // Clean events
    if (this.listeners != null) {
      this.listeners.removeAllElements();
    }

    // Unregister listeners
    this.buttonClose_I18N.removeActionListener(this);
  }

  /**
   * <p>
   * Shows the given component in the collapsible panel and replaces the previous one. If the parameter is <code>null</code>, no component
   * will be shown.
   * </p>
   *
   * @param component
   *          which needs to be added to collapsible
   */
  public void setContent(final Component component) {

    // Remove old content
    if (this.content != null) {
      remove(this.content);
    }

    // Set new content
    this.content = component;
    if (this.content != null) {
      add(component, BorderLayout.CENTER);
      // New content takes on the current expanded state instead of always being shown.
      this.content.setVisible(this.expanded);
    }
  }

  /**
   * Gets the content.
   *
   * @return the content
   */
  public Component getContent() {
    return this.content;
  }

  /**
   * Sets the title.
   *
   * @param title
   *          the new title
   */
  public void setTitle(String title) {
    if (title == null) {
      title = "";
    }
    // The title is wrapped in HTML for bold text. getTitle strips the HTML again.
    this.titleLabel.setText("<html><b>" + title + "</b></html>");
  }

  /**
   * Gets the title.
   *
   * @return the title
   */
  public String getTitle() {
    return StringUtils2.stripHtml(this.titleLabel.getText());
  }

  /**
   * Gets the header.
   *
   * @return the header
   */
  public GradientPanel getHeader() {
    return this.header;
  }

  /**
   * Gets the title label.
   *
   * @return the title label
   */
  public JLabel getTitleLabel() {
    return this.titleLabel;
  }

  /**
   * <p>
   * Sets the key of this component.
   * </p>
   *
   * @param key
   *          the id of this collapsible
   * @throws NullPointerException
   *           if the key is <code>null</code>
   */
  protected void setKey(final String key) {

    if (key == null) {
      throw new NullPointerException();
    }

    this.key = key;
  }

  /**
   * <p>
   * Expands the collapsible.
   * </p>
   */
  public void expand() {

    // Only a real state change fires events, so repeated calls do not notify listeners twice.
    if (this.expanded) {
      return;
    }

    // Change icons
    this.iconLabel.setIcon((Icon) UIManager.get("Tree.expandedIcon"));

    // Hide/Show contents
    if (this.content != null) {
      this.content.setVisible(true);
    }

    // Fire event
    this.expanded = true;
    if (this.listeners != null) {
      // A listener added or removed during this loop causes ConcurrentModificationException.
      for (CollapsibleListener listener : (Vector<CollapsibleListener>) this.listeners) {
	listener.panelExpanded(this);
      }
    }
  }

  /**
   * <p>
   * Collapses the collapsible.
   * </p>
   */
  public void collapse() {

    if (!this.expanded) {
      return;
    }

    // Change icon
    this.iconLabel.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));

    // Hide components
    if (this.content != null) {
      this.content.setVisible(false);
    }

    // Fire event
    this.expanded = false;
    if (this.listeners != null) {
      for (CollapsibleListener listener : (Vector<CollapsibleListener>) this.listeners) {
	listener.panelCollapsed(this);
      }
    }
  }

  /**
   * <p>
   * Returns whether the collapsible is expanded.
   * </p>
   *
   * @return <code>true</code> if collapsible is expanded
   */
  public boolean isExpanded() {
    return this.expanded;
  }

  /* ********************************* LookAndFeelListener ********************************* */

  @Override
  public void lookAndFeelChanged(final String package_, final String classname) {
    if (this.expanded) {
      this.iconLabel.setIcon((Icon) UIManager.get("Tree.expandedIcon"));
    } else {
      this.iconLabel.setIcon((Icon) UIManager.get("Tree.collapsedIcon"));
    }
  }

  @Override
  public void updateComponentTreeUI() {
    // Refreshes the header icon to match the current expanded state.
    lookAndFeelChanged(null, null);
  }

  /* ********************************* Listeners ********************************* */

  /**
   * <p>
   * Adds the listener to this collapsible.
   * </p>
   *
   * @param listener
   *          to add
   */
  public synchronized void addListener(final CollapsibleListener listener) {
    if (this.listeners == null) {
      this.listeners = new Vector(0);
    }
    this.listeners.addElement(listener);
  }

  /**
   * <p>
   * Removes the listener from this collapsible.
   * </p>
   *
   * @param listener
   *          to remove
   */
  public void removeListener(final CollapsibleListener listener) {
    // This throws NullPointerException if no listener was ever added.
    this.listeners.remove(listener);
  }

  /**
   * <p>
   * Removes all listeners.
   * </p>
   */
  public void removeAllListeners() {
    // This also throws NullPointerException if no listener was ever added.
    this.listeners.removeAllElements();
  }

  /* ********************************* Closable ********************************* */

  /**
   * @param closable
   *          whether the collapsible can be closed by user
   */
  public void setClosable(final boolean closable) {

    // The close button starts hidden, so only a change of state needs to update it.
    if (closable == this.closable) {
      return;
    }

    // Remember new state
    this.closable = closable;

    // Adjust components
    this.buttonClose_I18N.setVisible(this.closable);
  }

  /**
   * @return whether the collapsible is closable by user.
   */
  public boolean isClosable() {
    return this.closable;
  }

  /**
   * @return button with which the panel is closeable.
   */
  public JButton getCloseButton() {
    return this.buttonClose_I18N;
  }

  private void initComponents() { // GEN-BEGIN:initComponents
    // JFormDesigner - Component initialization - DO NOT MODIFY
    // //GEN-BEGIN:initComponents
    this.header = new GradientPanel();
    this.iconLabel = new JLabel();
    this.titleLabel = new JLabel();
    this.toolBar = new JToolBar();
    this.buttonClose_I18N = new JButton();
    this.sidePanel = new JPanel();

    setName("this");
    setLayout(new BorderLayout());

    this.header.setBorder(new EtchedBorder());
    this.header.setLeftColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
    this.header.setName("gradientPanel");
    this.header.setLayout(new TableLayout(new double[][] {
      // Columns
      { 5.0, TableLayout.PREFERRED, 7.0, TableLayout.FILL, TableLayout.PREFERRED
      },
      // Rows
      { TableLayout.PREFERRED
      }
    }));

    this.iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/expanded_9.png")));
    this.iconLabel.setName("labelIcon");
    this.header.add(this.iconLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

    this.titleLabel.setText("Options");
    this.titleLabel.setForeground(Color.white);
    this.titleLabel.setName("labelTitle");
    this.header.add(this.titleLabel, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

    this.toolBar.setFloatable(false);
    this.toolBar.setOpaque(false);
    this.toolBar.setName("toolBar");

    this.buttonClose_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
    this.buttonClose_I18N.setToolTipText("Close collapsible panel");
    this.buttonClose_I18N.setActionCommand("Close Tab");
    this.buttonClose_I18N.setRolloverIcon(null);
    this.buttonClose_I18N.setPressedIcon(null);
    this.buttonClose_I18N.setBorder(BorderFactory.createEmptyBorder());
    this.buttonClose_I18N.setMaximumSize(new Dimension(14, 14));
    this.buttonClose_I18N.setMinimumSize(new Dimension(14, 14));
    this.buttonClose_I18N.setPreferredSize(new Dimension(14, 14));
    this.buttonClose_I18N.setOpaque(false);
    this.buttonClose_I18N.setName("buttonClose_I18N");
    this.toolBar.add(this.buttonClose_I18N);

    this.header.add(this.toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

    add(this.header, BorderLayout.NORTH);

    this.sidePanel.setName("panel1");
    this.sidePanel.setLayout(new TableLayout(new double[][] {
      // Columns
      { 1.0
      },
      // Rows
      { TableLayout.FILL
      }
    }));
    add(this.sidePanel, BorderLayout.EAST);
    // JFormDesigner - End of component initialization
    // //GEN-END:initComponents
  }// GEN-END:initComponents

  private GradientPanel header;

  private JLabel iconLabel;

  private JLabel titleLabel;

  private JToolBar toolBar;

  private JButton buttonClose_I18N;

  private JPanel sidePanel;

  /*
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(final ActionEvent e) {

    // The close button only reports the close to listeners; the panel does not remove itself.
    if (this.listeners != null) {
      for (int i = 0; i < this.listeners.size(); i++) {
	((CollapsibleListener) this.listeners.elementAt(i)).panelClosed(this);
      }
    }

  }

}
