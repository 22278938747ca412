/*
 * Contract for supplying menu items that act on a given array of XML elements.
 */
package com.lf.commons.editor.plaintext;

import javax.swing.JMenuItem;

import org.jdom.Element;

public interface ElementMenuProvider {

  JMenuItem[] createMenuItems(Element[] elements);

}
