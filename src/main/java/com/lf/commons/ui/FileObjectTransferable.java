package com.lf.commons.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * Drag and clipboard payload offering the given files in a single flavor, GuiUtils.uriListFlavor.
 */
class FileObjectTransferable implements Transferable {
  final FileObject[] files;

  FileObjectTransferable(FileObject[] files) {
    this.files = files;
  }

  /**
   * Get a list of supported flavors
   *
   * @return array of DataFlavor objects indicating the flavors the data can be provided in.
   */
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{GuiUtils.uriListFlavor};
  }

  /**
   * Check if this data flavor is supported
   *
   * @param flavor DataFlavor object
   * @return true if data in this flavor is supported
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return GuiUtils.uriListFlavor.equals(flavor);
  }

  /**
   * Get the transferable data in specified flavor
   *
   * @param flavor DataFlavor object, indicates requested flavor for data
   * @return requested transferable data
   * @throws UnsupportedFlavorException if the requested data flavor is not supported, this exception is thrown
   */
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!GuiUtils.uriListFlavor.equals(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }

    // A fresh Vector is built on each call, so a receiver that changes the list leaves the files
    // array untouched.
    Vector<FileObject> v = new Vector<FileObject>(files.length);
    for (FileObject file : files) {
      v.addElement(file);
    }

    return v;
  }
}
