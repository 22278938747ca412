/*
 * Renders each VFSConnection in a list by name, striking through connections that fail validation
 * against the shared connection list or are unavailable, with the validation error as tooltip. The
 * no-argument constructor exists only for design-time tools.
 */
package com.lf.commons.dialog;

import com.lf.commons.i18n.Translations;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VFSConnectionDialogRenderer extends JLabel implements ListCellRenderer {


    /**
     * Full connection list that each rendered connection is validated against.
     */
    protected Vector connections = null;

    @Translations(entries = {})
    public VFSConnectionDialogRenderer() throws InstantiationException {
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    public VFSConnectionDialogRenderer(Vector connections) {
        super();
        // Opaque, so the per-cell selection and list background colors are actually painted.
        super.setOpaque(true);
        this.connections = connections;

    }

    /**
     * Colors follow the list's selection state; validity decides between plain and struck-through
     * text.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int i, boolean isSelected, boolean bln1) {

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        VFSConnection con = (VFSConnection) value;
        String errMsg = con.isValid(connections);
        // A connection counts as valid only when isValid returns no error message and it is
        // available; the tooltip carries that error, which is null when there is none.
        boolean isValid = (errMsg == null && con.isAvailable());
        String conn = con.getName(null);
        // The leading space or &nbsp; keeps both forms aligned; HTML is needed for the
        // strike-through.
        setText(isValid ? " " + conn : "<html>&nbsp;<s>" + conn + "</s></html>");
        setToolTipText(errMsg);
        setFont(list.getFont());
        return this;
    }
}
