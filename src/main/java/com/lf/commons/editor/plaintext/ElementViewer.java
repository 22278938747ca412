/*
 * Contract for panels that show an XML element. A viewer is bound to an XmlEditorPanel, declares
 * which elements it accepts and receives them through setElement.
 */
package com.lf.commons.editor.plaintext;

import java.awt.Component;

import org.jdom.Element;

public interface ElementViewer {

  public void setController(XmlEditorPanel controller);

  public Component getComponent();

  public boolean accepts(Element element);

  public void setElement(Element element);

  public void refresh();

  public boolean isEditable();

  public void clear();

  public boolean isRemovable();

}
