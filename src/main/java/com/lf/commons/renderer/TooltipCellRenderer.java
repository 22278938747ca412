package com.lf.commons.renderer;

import com.lf.commons.table.PrintTextProvider;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer with tool tips.
 * 
 */
public class TooltipCellRenderer extends DefaultTableCellRenderer
    implements PrintTextProvider {
    // INSTANCE MEMBERS
    ///////////////////
    /**
     * Tool tip for columns.
     * See {@link TooltipProvider}.
     * <p/>
     * Maps columns to providers.
     */
    private Hashtable cacheProvider = null;

    // PUBLIC
    /////////
    /**
     * Default constructor.
     */
    public TooltipCellRenderer() {
        super();
    }

    /**
     * Set tooltip provider for column.
     * 
     * @param column the column index
     * @param provider the tooltip provider
     *                 (<code>null</code> removes provider
     *                  which may be already associated)
     */
    public synchronized void setProvider(final int column,
                                         final TooltipProvider provider) {
        if (cacheProvider == null) {
            // The map is created only when the first provider is set, so renderers without
            // providers never allocate it.
            cacheProvider = new Hashtable(0);
        }

        if (provider != null) {
            // The column index is boxed as the key, so providers are keyed by view column index as
            // passed to the renderer.
            cacheProvider.put(column, provider);
        } else {
            cacheProvider.remove(column);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                            row, column);

        // A column with no provider falls back to the value's text, which reads "null" for a null
        // value.
        if ((cacheProvider != null) && cacheProvider.containsKey(column)) {
            TooltipProvider provider = (TooltipProvider) cacheProvider.get(column);
            setToolTipText(provider.getTooltip(table, row, column));
        } else {
            setToolTipText(String.valueOf(value));
        }

        return this;
    }

    /**
     * {@link PrintTextProvider#getPrintText(java.lang.Object, int, int, java.awt.Component)}.
     */
    @Override
    public String getPrintText(final Object value,
                               final int rowIndex,
                               final int columnIndex,
                               final Component columnHeaderComponent) {
        // A null value prints as the text "null", not as an empty string.
        return String.valueOf(value);
    }

}
