package com.lf.commons.renderer;

import java.awt.Component;

/**
 * Tool tip provider.
 * <p/>
 * This interface can be used by {@link TooltipCellRenderer}.
 * 
 */
public interface TooltipProvider {
    // INTERFACE
    ////////////
    /**
     * Obtain tool tip for a table cell.
     * 
     * @param component the component
     * @param row the row index
     * @param column the column index
     * 
     * @return the tooltip
     */
    String getTooltip(final Component component,
                      final int row,
                      final int column);

}
