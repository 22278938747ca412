package com.lf.commons.swing.button;

import com.lf.commons.i18n.Translations;
import com.lf.commons.table.SelectionFilter;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Button with a drop-down arrow. A release left of the rightmost 20 pixels fires the current
 * action command. A release in that right strip opens a menu built from the MenuEntry list.
 * Choosing a menu item makes its command the button's current command.
 */
public class DropDownButton extends JButton implements ActionListener, MouseListener {
  /**
   * The '▼' character
   */
  public static final char ARROW = (char) 0x25bc;

  /**
   * A vector of MenuEntry objects
   */
  private Vector menuItems;

  /**
   * The popup menu associated with this button (null for none)
   */
  private JPopupMenu popupMenu = null;

  /**
   * Array of action listeners
   */
  private Vector listeners;

  /**
   * @see javax.swing.JButton
   */
  @Translations(entries = {})
  public DropDownButton() {
    initialize();
  }

  /**
   * @see javax.swing.JButton
   */
  public DropDownButton(Action a) {
    super(a);
    initialize();
  }

  /**
   * @see javax.swing.JButton
   */
  public DropDownButton(Icon icon) {
    super(icon);
    initialize();
  }

  /**
   * @see javax.swing.JButton
   */
  public DropDownButton(String text) {
    // The two trailing spaces leave room for the arrow that paint() draws on the right.
    super(text + "  ");

    initialize();
  }

  /**
   * @see javax.swing.JButton
   */
  public DropDownButton(String text, Icon icon) {
    super(text + "  ", icon);

    initialize();
  }

  /**
   * Initialize the button
   */
  private void initialize() {
    // Goes through the overridden setText, so even an empty label gets the two spaces of arrow
    // room.
    if ((getText() == null) || getText().isEmpty()) {
      setText("");
    }
    super.setHorizontalAlignment(SwingConstants.RIGHT);

    menuItems = new Vector(0);

    // The button listens to its own actions and mouse events. Outside listeners are kept in a
    // separate list by the addActionListener override.
    super.addActionListener(this);
    super.addMouseListener(this);

    if (listeners == null) {
      listeners = new Vector(0);
    }
  }

  /**
   * For garbage collection.
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    if (menuItems != null) {
      menuItems.removeAllElements();
    }

    if (listeners != null) {
      listeners.removeAllElements();
    }
  }

  @Override
  public void setText(String s) {
    if (s == null) {
      s = "";
    }

    // Null becomes empty text, and two spaces are always appended. Text read back with getText()
    // therefore carries those spaces.
    super.setText(s + "  ");
  }

  @Override
  public void addActionListener(ActionListener al) {
    // Listeners are kept privately and are called only from mouseReleased and menu selections, not
    // by JButton's own firing.
    if (listeners == null) {
      listeners = new Vector(0);
    }
    listeners.addElement(al);
  }

  @Override
  public void removeActionListener(ActionListener al) {
    listeners.removeElement(al);
  }

  /**
   * Add a menu entry to the dropdown button
   */
  public void addItem(MenuEntry entry) {
    menuItems.addElement(entry);

    // Make the popup menu go away
    popupMenu = null;
  }

  /**
   * Get all menu entries from the dropdown button
   */
  public MenuEntry[] getItems() {
    int nItems = menuItems.size();

    MenuEntry[] items = new MenuEntry[nItems];
    for (int i = 0; i < nItems; i++) {
      items[i] = (MenuEntry) menuItems.elementAt(i);
    }

    return items;
  }

  /**
   * Sets the action command for the dropdown button.
   *
   * @param ac The action command
   */
  @Override
  public void setActionCommand(String ac) {
    super.setActionCommand(ac);

    // Make the popup menu go away
    popupMenu = null;
  }

  /**
   * Paint the button.
   *
   * @param g The graphics engine
   */
  @Override
  public void paint(Graphics g) {
    super.paint(g);

    g.setPaintMode();
    g.setColor(getForeground());
    // The arrow is drawn on top of the normal painting, at fixed offsets from the right edge. The
    // offsets differ slightly for toolbar buttons.
    g.setFont(new Font("Dialog", Font.PLAIN, 8));

    if (g instanceof Graphics2D) {
      RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      ((Graphics2D) g).addRenderingHints(rh);
    }

    if (getParent() instanceof JToolBar) {
      g.drawString("" + ARROW, getWidth() - 12, 12);
    } else {
      g.drawString("" + ARROW, getWidth() - 14, 13);
    }
  }

  /**
   * The callback routine for the popup menu.<p>
   * Note, this method will be called in the AWT thread.
   */
  public void actionPerformed(final ActionEvent evt) {
    // Runs later on the event thread, so the popup can close before listeners act. Only events
    // from menu items are passed on, re-sourced to this button and carrying the item's command.
    SwingUtilities.invokeLater(() -> {
	// Make sure the event is JMenuItem
	if (evt.getSource() instanceof JMenuItem) {
	  JMenuItem mi = (JMenuItem) evt.getSource();
	
	  // Create a modified ActionEvent
	  ActionEvent newEvt = new ActionEvent(this, evt.getID(), mi.getActionCommand(), evt.getWhen(), evt.getModifiers());
	
	  // The chosen item becomes the default command for later clicks on the main area of the
	  // button.
	  setActionCommand(mi.getActionCommand());
	
	  // Dispatch to the registered listeners
	  for (ActionListener al : (Vector<ActionListener>) listeners) {
	    al.actionPerformed(newEvt);
	  }
	}
    });
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    // Ignore right-clicks
    if (e.getButton() == MouseEvent.BUTTON3) {
      return;
    }

    // Example: on a 100-pixel-wide button, x below 80 runs the command and x from 80 up opens the
    // menu.
    if (e.getPoint().getX() < (super.getWidth() - 20)) {
	//Execute original command
	ActionEvent newEvt = new ActionEvent(e.getSource(), e.getID(), getActionCommand(), e.getWhen(), e.getModifiers());
	Iterator it = listeners.iterator();
	while (it.hasNext()) {
	   ActionListener al = (ActionListener)it.next();
	   al.actionPerformed(newEvt);
	}
    } else {
      // *Always* create a clean popup menu
      if (popupMenu == null) {
        popupMenu = new JPopupMenu();
      } else {
        // The popup is rebuilt from menuItems every time it opens, so filters and the italic
        // marking reflect the current state.
        popupMenu.removeAll();
      }
        
      // A handle to all the menu items
      Enumeration menuItemEnum = menuItems.elements();
        
      // Item loop
      while (menuItemEnum.hasMoreElements()) {
        // Get the item
        MenuEntry entry = (MenuEntry) menuItemEnum.nextElement();
    
        addMenuEntry(popupMenu, entry);
      }
    
      // Show it
      popupMenu.show(this, e.getX(), e.getY());
    }
  }

  /**
   * Add a menu entry to a container
   */
  private void addMenuEntry(Container container, MenuEntry menuEntry) {
    // The current command, used below to italicise the matching entry.
    String ac = super.getActionCommand();

    // Separator?
    if (menuEntry == MenuEntry.SEPARATOR) {
      if (container instanceof JPopupMenu) {
        ((JPopupMenu) container).addSeparator();
      } else {
        ((JMenu) container).addSeparator();
      }

      return;
    }

    // Create the new menu
    if (menuEntry instanceof SubMenuEntry) {
      SubMenuEntry submenuEntry = (SubMenuEntry) menuEntry;

      JMenu menu = new JMenu();
      menu.setText(submenuEntry.getText());

      container.add(menu);

      MenuEntry children[] = submenuEntry.getChildren();
      for (MenuEntry child : children) {
        addMenuEntry(menu, child);
      }
    } else {
      ImageIcon icon = menuEntry.getIcon();
      String text = menuEntry.getText();
      SelectionFilter sf = menuEntry.getSelectionFilter();
      String ac2 = menuEntry.getActionCommand();
      // With no filter the item is always enabled. Otherwise the filter decides, based on the
      // entry's component.
      boolean enabled = (sf == null) || (sf.acceptSelection(menuEntry.getComponent()));

      // Only an enabled item whose command equals the current one is shown in italics, using HTML
      // text.
      if ((ac2 != null) && ac2.equals(ac) && enabled) {
        text = "<html><i>" + text + "</i></html>";
      }

      JMenuItem menuItem = (icon != null) ? new JMenuItem(text, icon) : new JMenuItem(text);
      menuItem.setEnabled(enabled);

      menuItem.setActionCommand(ac2);
      menuItem.addActionListener(this);

      container.add(menuItem);
    }
  }
}
