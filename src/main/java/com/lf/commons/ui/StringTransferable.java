/*
 * Wraps one text as a clipboard payload that offers only the plain string flavor, handing that
 * same text back from getTransferData.
 */
package com.lf.commons.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard payload of GuiUtils.copyTextToClipboard offering the text as DataFlavor.stringFlavor.
 */
class StringTransferable implements Transferable {
  final String text;

  StringTransferable(String text) {
    this.text = text;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{DataFlavor.stringFlavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return DataFlavor.stringFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    // Any flavor other than stringFlavor, null included, is refused with
    // UnsupportedFlavorException instead of returning the text.
    if (!DataFlavor.stringFlavor.equals(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    return text;
  }
}
