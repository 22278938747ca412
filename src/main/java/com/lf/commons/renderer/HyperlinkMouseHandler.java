/*
 * Reacts to mouse activity over a table drawn by HyperlinkRenderer, sharing that renderer's table,
 * defaultCursor and mousePoint fields. Moving the pointer shows the hand cursor over a
 * LocationEntry that has a URI or callback and repaints both the previously hovered cell and the
 * current one, so the renderer can switch the active link colour on and off. Releasing the button
 * flags the entry and then either opens its URI in the browser or runs its callback. The renderer
 * sets its table field before it creates this handler, so every event sees a non-null table.
 */
package com.lf.commons.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for Hyperlink renderer.
 * 
 */
class HyperlinkMouseHandler extends MouseAdapter {
    // INSTANCE MEMBERS
    ///////////////////
    /**
     * Renderer.
     */
    final HyperlinkRenderer renderer;

    // CONSTRUCTORS
    ///////////////
    /**
     * Constructor.
     * 
     * @param renderer the parent renderer
     */
    HyperlinkMouseHandler(HyperlinkRenderer renderer) {
        this.renderer = renderer;
    }

    // PUBLIC
    /////////
    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point point = e.getPoint();
        int column = renderer.table.columnAtPoint(point);
        int row = renderer.table.rowAtPoint(point);
        // Points outside any cell have no value
        Object userValue = (row >= 0 && column >= 0) ? renderer.table.getValueAt(row, column) : null;

        if (userValue instanceof LocationEntry) {
            LocationEntry entry = (LocationEntry) userValue;

            // Only entries that lead somewhere get the hand cursor; an entry with neither a URI
            // nor a callback falls back to the cursor saved by the renderer.
            if ((entry.getUri() != null) || (entry.getCallback() != null)) {
                renderer.table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                renderer.table.setCursor(renderer.defaultCursor);
            }
        } else {
            renderer.table.setCursor(renderer.defaultCursor);
        }

        // Repaints on every move, even over plain cells, so a link that just lost the pointer
        // drops its active colour.
        repaintCellAt(point);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseExited(MouseEvent e) {
        // Moving mousePoint to the exit point and repainting lets the last hovered cell redraw
        // without the active colour.
        repaintCellAt(e.getPoint());
    }

    /**
     * Repaint cell at point.
     * 
     * @param point the point to repaint
     */
    private void repaintCellAt(final Point point) {
        int column = renderer.table.columnAtPoint(point);
        int row = renderer.table.rowAtPoint(point);

        // Bounds start with the cell now under the pointer.
        Rectangle cellBounds = renderer.table.getCellRect(row, column, false);

        // Adding the previously hovered cell to the repaint area lets one repaint clear the old
        // active link and draw the new one.
        if (renderer.mousePoint != null) {
            cellBounds = cellBounds.union(renderer.table.getCellRect(renderer.table.rowAtPoint(renderer.mousePoint),
                                                                     renderer.table.columnAtPoint(renderer.mousePoint),
                                                                     false));
        }

        // Must be assigned only after the old cell's bounds are read above, because those bounds
        // come from the previous mousePoint.
        renderer.mousePoint = point;
        renderer.table.repaint(cellBounds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        Point point = e.getPoint();
        int column = renderer.table.columnAtPoint(point);
        int row = renderer.table.rowAtPoint(point);
        // Points outside any cell have no value
        Object userValue = (row >= 0 && column >= 0) ? renderer.table.getValueAt(row, column) : null;

        if (userValue instanceof LocationEntry) {
            LocationEntry entry = (LocationEntry) userValue;
            VFSURI uri = entry.getUri();

            // A URI takes precedence; when an entry has both a URI and a callback, only the
            // browser is opened.
            if (uri != null) {
                try {
                    // Flagged before the action runs, so the entry is shown in the visited colour
                    // even if browsing fails.
                    entry.setFlagged(true);

                    Utils.browseUrl(uri.toString());
                } catch (Exception ex) {
                    // Failures are logged instead of being thrown back into the event dispatch
                    // thread.
                    CommonsCore.logException(ex);
                }
            } else {
                NodeCallback callback = entry.getCallback();

                if (callback != null) {
                    try {
                        entry.setFlagged(true);

                        callback.run(entry);
                    } catch (Exception ex) {
                        // A callback exception is logged in the same way, and the entry stays
                        // flagged.
                        CommonsCore.logException(ex);
                    }
                }
            }
        }
    }

}
