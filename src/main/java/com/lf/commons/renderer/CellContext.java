package com.lf.commons.renderer;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

import javax.swing.JTable;

/**
 * Cell decorator context.
 * <p/>Contains information of cell context, and data.
 * 
 */
public class CellContext {
    // PROPERTIES
    ///////////////
    /**
     * The table.
     * Allows table asking the table its current state.
     */
    public JTable table = null;

    /**
     * Object value in cell.
     */
    public Object value = null;

    /**
     * True if specified cell is selected.
     */
    public boolean selected;

    /**
     * True if specified cell has focus.
     */
    public boolean focused;

    /**
     * Row index.
     */
    public int row;

    /**
     * Column index.
     */
    public int column;

    // CONSTRUCTORS
    ///////////////
    /**
     * Blank constructor.
     * Can be invoked only in design mode.
     */
    public CellContext()
        throws InstantiationException {
        // This constructor is only for design tools; outside design time it throws so every
        // context carries real cell data.
        super();

        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Default constructor.
     * 
     * @param table the table referenced to in context
     * @param value the object represented in cell
     * @param selected <code>true</code> if cell is selected, otherwise <code>false</code>
     * @param focused <code>true</code> if cell has focus, otherwise <code>false</code>
     * @param row the row index
     * @param column the column index
     */
    public CellContext(final JTable table,
                       final Object value,
                       final boolean selected,
                       final boolean focused,
                       final int row,
                       final int column) {
        // Fields are public and set without copying, so a decorator sees the same table and value
        // objects the renderer got.
        this.table = table;
        this.value = value;
        this.selected = selected;
        this.focused = focused;
        this.row = row;
        this.column = column;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String string = "table=" + table +
                        ", value=" + value +
                        ", isSelected=" + selected +
                        ", hasFocus=" + focused +
                        ", row=" + row +
                        ", column=" + column;

        return string;
    }

    /**
     * Compare this context with another context.
     * 
     * @param other contains other context
     * 
     * @return <code>true</code> if contexts are equal,
     *         otherwise <code>false</code>
     */
    public boolean matches(final CellContext other) {
        // Equality is field by field through FieldAccessor, not by identity, so two contexts made
        // for the same cell match.
        return FieldAccessor.equalFields(this, other);
    }

}
