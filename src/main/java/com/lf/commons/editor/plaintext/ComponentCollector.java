/*
 * Collects dialogs into a shared vector: each configureDialog call appends the given component to
 * the vector passed in at construction, next to a stored owner panel.
 */
package com.lf.commons.editor.plaintext;

import com.lf.commons.dialog.DialogConfigurator;

import java.awt.Component;
import java.util.Vector;

class ComponentCollector
  implements DialogConfigurator
{
  final Vector components;
  final ImageEditorPanel owner;




  ComponentCollector(
    ImageEditorPanel owner,
    Vector components)
  {
    this.owner = owner;
    this.components = components;
  }


  @Override
  public void configureDialog(Component dialog)
  {
    components.addElement(dialog);
  }
}
