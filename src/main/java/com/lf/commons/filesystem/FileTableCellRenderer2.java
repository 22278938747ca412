/*
 * Renders the cells of a file table by column index. Column 0 shows a DisplayItem's text, tooltip
 * and icon. Columns 1 and 3 show the value's string and repeat it as the tooltip. Column 2 formats
 * a Long size and puts the exact byte count in the tooltip. Column 4 keeps what the superclass
 * produced, and any other column logs a warning.
 */
package com.lf.commons.filesystem;

import java.awt.Component;
import java.util.logging.Level;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A single renderer instance paints every cell, so each branch for columns 0 to 3 sets text,
 * tooltip, icon, alignment and border itself rather than relying on the previous cell.
 */
public class FileTableCellRenderer2 extends DefaultTableCellRenderer {

    // ====================================================================================================================
    // The definition of the translation strings
    // ====================================================================================================================

    @Translations(entries = {
        @TranslationEntry(key = "LEVEL_UP", value = "Parent directory"),
        @TranslationEntry(key = "BYTES", value = "Bytes")})
    public FileTableCellRenderer2() {
        // Intentionally blank
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, 
                                                   final Object value, 
                                                   final boolean isSelected, 
                                                   final boolean hasFocus, 
                                                   final int row, 
                                                   final int col) {
        
        // The superclass call applies the selection colors, the focus border and a default text
        // first; the branches below then override what they need.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        if (col == 0) {
            // File name
            if (value instanceof DisplayItem<?> item) {
                setText(item.text);
                setToolTipText(item.tooltip);
                setIcon(item.icon);
            } else {
                // Any value that is not a DisplayItem, including null, leaves the cell blank
                // instead of showing its toString.
                setText(null);
                setToolTipText(null);
                setIcon(null);
            }

            // Configure component
            setHorizontalAlignment(SwingConstants.LEFT);
            // The 3-pixel left inset replaces the focus border set by the superclass, so a focused
            // cell in this column draws no focus outline.
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        } else if (col == 1) {
            if (value != null) {
                setText(value.toString());
            } else {
                setText(null);
            }
            // The tooltip repeats the text, so a value wider than the column can still be read in
            // full.
            setToolTipText(getText());
            setIcon(null);

            // Configure component
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        } else if (col == 2) {
            // Size
            if (value instanceof Long) {
                // Example: for 2048L the text is the output of Utils.formatSize(2048L) padded with
                // three spaces on the right. The tooltip is the formatNumber output, a space, the
                // translated BYTES text and a trailing space.
                setText(Utils.formatSize((Long) value) + "   ");
                final String nf = Utils.formatNumber((Long) value);
                final String bytes = CommonsCore.getText(this.getClass(), "BYTES") + " ";
                setToolTipText(nf + " " + bytes);
            } else {
                setText(null);
                setToolTipText(null);
                setIcon(null);
            }
            // The icon is cleared on both paths, so an icon left over from rendering a column 0
            // cell never appears in a size cell.
            setIcon(null);

            // Configure component
            setHorizontalAlignment(SwingConstants.RIGHT);
            // Sizes are right-aligned, and the inset sits on the right edge to match that
            // alignment.
            super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        } else if (col == 3) {
            if (value != null) {
                setText(value.toString());
            } else {
                setText(null);
            }
            setToolTipText(getText());
            setIcon(null);

            // Configure component
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        } else if (col != 4) {
            // Unknown
            CommonsCore.logMessage(Level.WARNING, "Unknown column with value " + (value));
        }

        // The renderer returns itself, so all cells share this one configured component.
        return this;
    }
}
