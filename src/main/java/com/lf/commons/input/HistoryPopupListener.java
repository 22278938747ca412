/*
 * Sets which items of the HistoryComboBox popup are enabled just before the menu appears, from the
 * clipboard, the editor text and the history list. Paste is enabled when the clipboard offers
 * exactly one file or any text. Copy is enabled when the trimmed editor text is non-empty, and
 * clear when at least one item is stored. Cancel and hide events need no handling.
 */
package com.lf.commons.input;

import com.lf.commons.ui.GuiUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * @noinspection unchecked, rawtypes
 */
class HistoryPopupListener implements PopupMenuListener {

  final HistoryComboBox owner;

  HistoryPopupListener(HistoryComboBox owner) {
    this.owner = owner;
  }

  public void popupMenuCanceled(PopupMenuEvent event) {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    boolean found = false;

    Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    owner.pasteItem.setEnabled(GuiUtils.hasClipboardData(systemClipboard));

    // File lists are checked first, as in actionPerformed, so a clipboard offering both flavors is
    // judged by its file list alone.
    if (systemClipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
      try {
        List ss = (List) systemClipboard.getData(DataFlavor.javaFileListFlavor);
        // A list of two or more files leaves found false, so copying two files leaves paste
        // disabled.
        if (ss.size() == 1 && ss.get(0) instanceof File) {
          found = true;
        }
      } catch (Exception ignored) {
      }
    } else if (systemClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
      found = true;
    }

    // This value decides the paste item's final enabled state.
    owner.pasteItem.setEnabled(found);
    owner.copyItem.setEnabled(!owner.getText().trim().isEmpty());
    owner.clearItem.setEnabled(owner.getItems().length >= 1);
  }
}
