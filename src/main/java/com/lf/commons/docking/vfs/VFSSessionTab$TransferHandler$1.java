/*
 * Transferable made for drags from the session tab. It carries the selected FileObjects as a
 * Vector under the single flavor GuiUtils.uriListFlavor, and asking for any other flavor throws
 * UnsupportedFlavorException. The Vector is returned as is, so receivers get the same list the
 * handler built.
 */
package com.lf.commons.docking.vfs;

import com.lf.commons.ui.GuiUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

class VFSSessionTab$TransferHandler$1 implements Transferable {
    final Vector list;
    final VFSSessionTab$TransferHandler handler;

    VFSSessionTab$TransferHandler$1( VFSSessionTab$TransferHandler transferHandler, Vector fileList) {
        handler = transferHandler;

        list = fileList;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{GuiUtils.uriListFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor dataflavor) {
        return dataflavor.equals(GuiUtils.uriListFlavor);
    }

    public Object getTransferData(DataFlavor dataflavor) throws UnsupportedFlavorException {
        if (!GuiUtils.uriListFlavor.equals(dataflavor))
            throw new UnsupportedFlavorException(dataflavor);
        else
            return list;
    }
}
