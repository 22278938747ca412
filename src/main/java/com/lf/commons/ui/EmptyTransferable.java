/*
 * Reports an empty flavor list and refuses every flavor, so placing it on a clipboard leaves
 * nothing to paste.
 */
package com.lf.commons.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard payload of GuiUtils.clearClipboard offering no flavor at all.
 */
class EmptyTransferable implements Transferable {

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[0];
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return false;
  }

  /**
   * No flavor is ever reported as supported, so every request throws.
   */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    throw new UnsupportedFlavorException(flavor);
  }
}
