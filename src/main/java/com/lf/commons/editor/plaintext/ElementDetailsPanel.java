/*
 * Read-only viewer that shows an XML element as serialized text in a scrolling text area inside a
 * titled panel. setController stores the editor panel, and setElement replaces the text with the
 * element's serialized form. accepts returns true, so this viewer takes any element. The
 * constructor replaces the border title with the translated BORDER_TITLE text, which needs
 * initComponents to have run first. refresh and clear do nothing, so the text changes only on the
 * next setElement.
 */
package com.lf.commons.editor.plaintext;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jdom.Element;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.xml.XmlUtils;

public class ElementDetailsPanel extends JPanel implements ElementViewer {

  protected XmlEditorPanel owner = null;
  protected Element element = null;

  @Translations(entries = {
      @TranslationEntry(key = "BORDER_TITLE", value = "Element Details")
  })
  public ElementDetailsPanel() {
    initComponents();
    CommonsCore.registerObject(this, ElementDetailsPanel.class);
    // Runs after initComponents, so panelText exists when the translated title replaces the
    // placeholder title.
    LocaleUtils.setBorderTitle(panelText, CommonsCore.getText(getClass(), "BORDER_TITLE"));
  }

  public void setController(XmlEditorPanel controller) {
    this.owner = controller;
  }

  public Component getComponent() {
    return this;
  }

  public boolean accepts(Element element) {
    return true;
  }

  public void setElement(Element element) {
    this.element = element;
    // Concatenating the ISO-8859-1 Charset with an empty string yields its name, so the serializer
    // receives the encoding as a string.
    textArea.setText(XmlUtils.elementToString(element, StandardCharsets.ISO_8859_1 + "", null));
    // Queued with invokeLater so the scroll to the top-left corner runs after the text area has
    // taken the size of the new text. Done at once, the scroll could act on the old layout.
    SwingUtilities.invokeLater(() -> textArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
  }

  public void refresh() {

  }

  public boolean isEditable() {
    // Reports false to match the text area, which initComponents sets not editable.
    return false;
  }

  public void clear() {

  }

  public boolean isRemovable() {
    return true;
  }

  public JTextArea getTextArea() {
    return textArea;
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

    panelText = new JPanel();
    scrollPane = new JScrollPane();
    textArea = new JTextArea();

    //======== this ========
    setName("this");
    // A single cell fills the whole panel, so the gaps matter only if more cells are added.
    setLayout(
        new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL } }));
    ((TableLayout) getLayout()).setHGap(10);
    ((TableLayout) getLayout()).setVGap(5);

    //======== panelText ========
    {
      // Placeholder title that the constructor overwrites with the translated text.
      panelText.setBorder(
          new TitledBorder(null, "Element Details", TitledBorder.LEADING,
              TitledBorder.TOP));
      panelText.setName("panelText");
      panelText.setLayout(new BorderLayout());

      //======== scrollPane ========
      {
        scrollPane.setName("scrollPane");

        //---- textArea ----
        textArea.setEditable(false);
        textArea.setName("textArea");
        scrollPane.setViewportView(textArea);
      }
      panelText.add(scrollPane, BorderLayout.CENTER);
    }
    add(panelText,
        new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL,
            TableLayout.FULL));
    // JFormDesigner - End of component initialization  //GEN-END:initComponents
  }

  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  private JPanel panelText;
  private JScrollPane scrollPane;
  private JTextArea textArea;
  // JFormDesigner - End of variables declaration  //GEN-END:variables
}
