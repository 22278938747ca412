/*
 * Menu entry whose children become a submenu; it has an empty action command and starts with no
 * children.
 */
package com.lf.commons.swing.button;

public class SubMenuEntry extends MenuEntry {
  protected MenuEntry[] children = new MenuEntry[0];

  public SubMenuEntry(String menu) {
    super(menu, "", null, null, null);
  }

  public void setChildren(MenuEntry children[]) {
    this.children = children;
  }

  public MenuEntry[] getChildren() {
    return children;
  }
}
