/*
 * Editable combo box that keeps a list of previously entered paths or other strings. A popup menu
 * on its editor pastes from or copies to the system clipboard and clears the list. Pressing Enter
 * is handled by HistoryKeyListener, which puts new text at the top of the list while it holds
 * fewer than maxItems entries; addCurrentToHistory appends to the end instead.
 * HistoryPopupListener sets which menu items are enabled each time the menu opens. actionPerformed
 * then carries out the chosen item and reports through the optional StatusBar. Most editor
 * accesses cast the combo editor's component to JTextComponent and swallow failures, returning
 * false, an empty string or null.
 */
package com.lf.commons.input;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.Beans;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * An editable combo box for a path or filename that remembers previously entered values.
 */
public class HistoryComboBox extends JPanel implements ActionListener {

  // ============================================================
  // instance variables
  // ============================================================

  int maxItems = 50;
  /**
   * The menu items are compared by identity in actionPerformed and enabled or disabled by
   * HistoryPopupListener, which needs them visible within the package.
   */
  JMenuItem pasteItem;
  JMenuItem copyItem;
  JMenuItem clearItem;
  /**
   * Optional; when null, the menu actions run without any status message.
   */
  private StatusBar notifier = null;

  /**
   * Creates a new HistoryComboBox.
   */
  @Translations(entries = {
      @TranslationEntry(key = "POPUP_FROM_CLIPBOARD", value = "Paste From Clipboard"),
      @TranslationEntry(key = "POPUP_TO_CLIPBOARD", value = "Copy To Clipboard"),
      @TranslationEntry(key = "POPUP_CLEAR_LIST", value = "Clear History"),
      @TranslationEntry(key = "COPIED_PATH", value = "Path copied to clipboard"),
      @TranslationEntry(key = "LIST_CLEARED", value = "History list contains no items"),
      @TranslationEntry(key = "CONTENTS_INVALID", value = "Clipboard holds no appropriate data")
  })
  public HistoryComboBox() {
    initComponents();

    // At design time no key listener or popup is attached, so the three menu item fields stay
    // null.
    if (Beans.isDesignTime()) {
      return;
    }

    try {
      // The cast fails if the editor component is not a text component. Then the key listener is
      // not added and construction goes on.
      JTextComponent editorComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
      editorComponent.setName(getClass().getSimpleName());
      editorComponent.addKeyListener(new HistoryKeyListener(this));
    } catch (Exception ignored) {
    }

    // prepare popup for copy/paste path from/to clipboard
    JPopupMenu menu = new JPopupMenu();
    String s = CommonsCore.getText(HistoryComboBox.class, "POPUP_FROM_CLIPBOARD");
    pasteItem = new JMenuItem(s);
    pasteItem.addActionListener(this);
    menu.add(pasteItem);
    String s1 = CommonsCore.getText(HistoryComboBox.class, "POPUP_TO_CLIPBOARD");
    copyItem = new JMenuItem(s1);
    copyItem.addActionListener(this);
    menu.add(copyItem);
    String s2 = CommonsCore.getText(HistoryComboBox.class, "POPUP_CLEAR_LIST");
    clearItem = new JMenuItem(s2);
    clearItem.addActionListener(this);
    menu.add(clearItem);
    menu.addPopupMenuListener(new HistoryPopupListener(this));
    GuiUtils.attachPopupMenu((Component) getEditorComponent(), menu);
  }

  public boolean setMaxItems(int maxItems) {
    // Values below 1 are rejected and leave the limit unchanged. For example, setMaxItems(0)
    // returns false and the default of 50 remains.
    if (maxItems >= 1) {
      this.maxItems = maxItems;
      return true;
    }
    return false;
  }

  public int getMaxItems() {
    return maxItems;
  }

  /**
   * Returns false instead of throwing when the editor is not a text component.
   */
  public boolean setText(String s) {
    try {
      ((JTextComponent) comboBox.getEditor().getEditorComponent()).setText(s);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public String getText() {
    try {
      return ((JTextComponent) comboBox.getEditor().getEditorComponent()).getText();
    } catch (Exception ex) {
      return "";
    }
  }

  public void selectAll() {
    try {
      JTextComponent editorComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
      if (editorComponent.getText().isEmpty()) {
        return;
      }
      editorComponent.selectAll();
    } catch (Exception ignored) {
    }
  }

  @Override
  public void requestFocus() {
    comboBox.getEditor().getEditorComponent().requestFocus();
    // Focus goes to the editor field, then its whole text is selected so typing replaces it.
    selectAll();
  }

  public String[] getItems() {
    int itemCount = comboBox.getItemCount();
    String[] ss = new String[itemCount];
    for (int i = 0; i < itemCount; i++) {
      // The cast assumes every item is a String, and the adding methods shown here only add
      // strings.
      ss[i] = (String) comboBox.getItemAt(i);
    }
    return ss;
  }

  /**
   * Adds the current text into the combo box, if it was not present yet.
   */
  public void addCurrentToHistory() {
    // Trimmed, so surrounding spaces never create a separate entry and blank text adds nothing.
    // The duplicate check below is exact and case-sensitive.
    String s = ((JTextComponent) comboBox.getEditor().getEditorComponent()).getText().trim();
    if (s.isEmpty()) {
      return;
    }
    // fetch all items
    String[] ss = getItems();
    // check if string is present
    for (String s1 : ss) {
      if (s1.equals(s)) {
        // found: return
        return;
      }
    }
    // not found: add to combo box
    comboBox.addItem(s);
  }

  /**
   * Rebuilding keeps the order of the remaining items and drops every copy of s. The editor text
   * is set last because removeAllItems and addItem can change it through selection changes. The
   * editor then shows s even if s was not in the list.
   */
  public void removeItem(String s) {
    // fetch all items
    String[] ss = getItems();
    // reset combobox
    comboBox.removeAllItems();
    // re-add items while excluding the one to remove
    for (String s1 : ss) {
      if (!s1.equals(s)) {
        comboBox.addItem(s1);
      }
    }
    // transfer removed item to text component
    ((JTextComponent) comboBox.getEditor().getEditorComponent()).setText(s);
  }

  public void setItems(String[] ss) {
    // The editor text is cleared last, because adding items may select the first one and show it
    // in the editor.
    comboBox.removeAllItems();
    for (String s : ss) {
      comboBox.addItem(s);
    }
    ((JTextComponent) comboBox.getEditor().getEditorComponent()).setText("");
  }

  /**
   * Attached to the editor text component, where typing happens. A non-text editor makes the cast
   * fail, and the failure is swallowed.
   */
  @Override
  public void addKeyListener(KeyListener listener) {
    try {
      ((JTextComponent) comboBox.getEditor().getEditorComponent()).addKeyListener(listener);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void addFocusListener(FocusListener listener) {
    try {
      ((JTextComponent) comboBox.getEditor().getEditorComponent()).addFocusListener(listener);
    } catch (Exception ignored) {
    }
  }

  public void addDocumentListener(DocumentListener listener) {
    try {
      ((JTextComponent) comboBox.getEditor().getEditorComponent()).getDocument().addDocumentListener(listener);
    } catch (Exception ignored) {
    }
  }

  /**
   * Returns null when the editor is not a text component. The paste branch of actionPerformed
   * catches the resulting exception from setText.
   */
  public JTextComponent getEditorComponent() {
    try {
      return (JTextComponent) comboBox.getEditor().getEditorComponent();
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Sets the tool tip shown at the text field.
   */
  @Override
  public void setToolTipText(String s) {
    comboBox.setToolTipText(s);
  }

  /**
   * Returns the tool tip shown at the text field.
   */
  @Override
  public String getToolTipText() {
    return comboBox.getToolTipText();
  }

  public void setNotifier(StatusBar notifier) {
    this.notifier = notifier;
  }

  public JComboBox getComboBox() {
    return comboBox;
  }

  /**
   * Unlike getEditorComponent, this cast is not guarded and throws ClassCastException for an
   * editor that is not a JTextField.
   */
  public JTextField getEditorField() {
    return (JTextField) comboBox.getEditor().getEditorComponent();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Enables or disables only the combo box; the panel's own enabled state stays as it was.
    comboBox.setEnabled(enabled);
  }

  private void initComponents() {
    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents

    comboBox = new JComboBox<>();

    //======== this ========
    setBorder(null);
    setName("this");
    setLayout(new BorderLayout());

    //---- comboBox ----
    comboBox.setEditable(true);
    comboBox.setName("comboBox");
    add(comboBox, BorderLayout.CENTER);
    // JFormDesigner - End of component initialization  //GEN-END:initComponents
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // The chosen action runs later on the event dispatch thread through invokeLater, not inside
    // the menu item's own event handling.
    SwingUtilities.invokeLater(() -> {
      Object source = event.getSource();
      if (source == pasteItem) {
        boolean success = false;

        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A file list is preferred over plain text when the clipboard offers both.
        if (systemClipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
          try {
            // Only the first file is used. For example, pasting three copied files fills in the
            // first path.
            File file = (File) ((java.util.List<?>) systemClipboard.getData(DataFlavor.javaFileListFlavor)).get(0);
            getEditorComponent().setText(file.toString());
            success = true;
          } catch (Exception ignored) {
          }
        } else if (systemClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
          try {
            Object data = systemClipboard.getData(DataFlavor.stringFlavor);
            getEditorComponent().setText(data.toString());
            success = true;
          } catch (Exception ignored) {
          }
        }

        // success stays false when neither flavor is available or reading the clipboard threw.
        if (!success && notifier != null) {
          // show message that no data was found
          String s = CommonsCore.getText(HistoryComboBox.class, "CONTENTS_INVALID");
          // All three messages use the same information icon and duration.
          notifier.showMessage(s, MessageLabel.informationIcon, 5000);
        }
      } else if (source == copyItem) {
        // Copies the untrimmed editor text. The popup listener enables this item only when the
        // trimmed text is non-empty.
        GuiUtils.copyTextToClipboard(getText());
        if (notifier != null) {
          // show message
          String s = CommonsCore.getText(HistoryComboBox.class, "COPIED_PATH");
          notifier.showMessage(s, MessageLabel.informationIcon, 5000);
        }
      } else if (source == clearItem) {
        // Also empties the editor text, through setItems.
        setItems(new String[0]);
        if (notifier != null) {
          // show message
          String s = CommonsCore.getText(HistoryComboBox.class, "LIST_CLEARED");
          notifier.showMessage(s, MessageLabel.informationIcon, 5000);
        }
      }
    });
  }


  // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
  JComboBox comboBox;
  // JFormDesigner - End of variables declaration  //GEN-END:variables

}
