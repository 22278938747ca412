package com.lf.commons.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Clipboard payload of GuiUtils.copyFilesToClipboard offering the files as
 * DataFlavor.javaFileListFlavor.
 */
class FileListTransferable implements Transferable {
  final File[] files;

  FileListTransferable(File[] files) {
    this.files = files;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{DataFlavor.javaFileListFlavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return DataFlavor.javaFileListFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!DataFlavor.javaFileListFlavor.equals(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    // a fresh list on each call, so a receiver that changes it leaves the files array untouched
    return new ArrayList<File>(Arrays.asList(files));
  }
}
