/*
 * Renders a file table row by row. Column 0 keeps the default rendering. Column 1 shows a
 * FileObject's name with an icon from the model, column 2 shows a byte count, and column 3 shows
 * the value's string form. Because one renderer instance paints every cell, each handled column
 * sets its own text, tooltip, icon, alignment and padding.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.vfs2.FileObject;

public class URLTableCellRenderer extends DefaultTableCellRenderer {

    @Translations(entries = {@TranslationEntry(key = "LEVEL_UP", text = "Parent directory"), @TranslationEntry(key = "BYTES", text = "Bytes")})
    public URLTableCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // The superclass call applies selection colors, font and focus border and sets text from
        // value; the branches below then override text and layout per column.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        if (col == 0) {
            // Column 0 keeps the default rendering
        } else if (col == 1) {
            // Column 1 expects a FileObject and shows its name; the icon comes from column 4 of
            // the table model for the same row.
            setText(((FileObject) value).getName().toString());
            setToolTipText(getText());
            setIcon((Icon) table.getModel().getValueAt(row, 4));
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        } else if (col == 2) {
            // Column 2 expects a Long byte count. The cell shows the formatted size padded with
            // three spaces, and the tooltip shows the exact number followed by the translated
            // Bytes text.
            setText(Utils.formatSize(((Long) value).longValue()) + "   ");

            String strNR = Utils.formatNumber(((Long) value).longValue());
            String strBytes = CommonsCore.getText(getClass(), "BYTES") + " ";
            setToolTipText(strNR + " " + strBytes);
            setIcon(null);
            setHorizontalAlignment(SwingConstants.RIGHT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        } else if (col == 3) {
            // Column 3 shows the value's string form as both text and tooltip.
            setText(value.toString());
            setToolTipText(getText());
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        } else {
            // Other columns only log a warning and keep the superclass rendering.
            CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with value " + value.toString());
        }
        return this;
    }
}
