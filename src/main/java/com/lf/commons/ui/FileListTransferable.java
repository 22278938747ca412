package com.lf.commons.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Clipboard payload of GuiUtils.copyFilesToClipboard offering the files as
 * DataFlavor.javaFileListFlavor.
 */
class FileListTransferable implements Transferable {
  final File[] files;

  FileListTransferable(File[] files) {
    // The array is kept as given, so later changes to it show up in transfers.
    this.files = files;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{DataFlavor.javaFileListFlavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // Also false for a null flavor.
    return DataFlavor.javaFileListFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!DataFlavor.javaFileListFlavor.equals(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    // a fresh Vector on each call, as the windows' paste checks read it, so a receiver that
    // changes it leaves the files array untouched
    return new Vector<File>(Arrays.asList(files));
  }
}
