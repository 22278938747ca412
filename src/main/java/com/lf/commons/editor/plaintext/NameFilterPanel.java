/*
 * Empty viewer panel that accepts only elements whose tag name matches one of the names given at
 * construction. It stores the controller and the last element passed to setElement but shows
 * nothing. Its layout has one cell and no child components, and refresh and clear do nothing.
 */
package com.lf.commons.editor.plaintext;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JPanel;

import org.jdom.Element;

public class NameFilterPanel extends JPanel implements ElementViewer {

  protected XmlEditorPanel owner = null;
  protected Element element = null;
  /**
   * Starts empty, so a panel built with the no-arg constructor accepts no element.
   */
  protected String[] names = new String[0];

  public NameFilterPanel(String... names) {
    // Runs initComponents through the no-arg constructor, then replaces the empty default name
    // list.
    this();
    this.names = names;
  }

  public void setController(XmlEditorPanel controller) {
    this.owner = controller;
  }

  public NameFilterPanel() {
    initComponents();
  }

  public Component getComponent() {
    return this;
  }

  @Override
  public boolean accepts(Element element) {
    // Exact, case-sensitive match on the element's local name. For example, names {"item", "row"}
    // accept <row> but not <Row>.
    return Arrays.stream(names).anyMatch(s -> s.equals(element.getName()));
  }

  public void setElement(Element element) {
    this.element = element;
  }

  public void refresh() {

  }

  public boolean isEditable() {
    return false;
  }

  public void clear() {

  }

  public boolean isRemovable() {
    return true;
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

    //======== this ========
    setName("this");
    setLayout(
        new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
    ((TableLayout) getLayout()).setHGap(10);
    ((TableLayout) getLayout()).setVGap(5);
    // JFormDesigner - End of component initialization  //GEN-END:initComponents
  }
}
