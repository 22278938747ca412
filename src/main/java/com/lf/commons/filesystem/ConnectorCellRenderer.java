/*
 * Draws each cell of the connector table and chooses the text, icon, alignment and padding by the
 * column index that Swing passes in. The panel registers one instance as the default renderer for
 * each column class, so every cell goes through this one method. The result is correct only while
 * that index matches the order in which the panel fills its rows: ID, connector, database, login
 * and connected flag. Each text is also set as the cell's tooltip.
 */
package com.lf.commons.filesystem;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.awt.Component;
import java.beans.Beans;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ConnectorCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Used only to turn a connector into its display name in column 1; the bean-designer
     * constructor leaves it null.
     */
    protected DatabaseManager manager = null;

    @Translations(entries =
    {
        @TranslationEntry(key = "STATUS_CONNECTED", value = "Connected"),
        @TranslationEntry(key = "STATUS_DISCONNECTED", value = "Disonnected"),
    })
    public ConnectorCellRenderer() throws InstantiationException
    {  
        // Outside a visual designer this constructor always fails, so real code has to supply a
        // manager through the other constructor.
        if (Beans.isDesignTime() == false)
        {
            throw new InstantiationException("Do not use this constructor!");
        }        
    }
    
    public ConnectorCellRenderer(DatabaseManager manager)
    {
        super();
        this.manager = manager;
    }   
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The superclass sets the selection and focus colours and the default text first; each
        // branch below then replaces the text, icon and border.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
            row, column);

        // The column index is the view index, which matches the model only because the panel turns
        // off header reordering. A null value in columns 0, 2 or 3 raises NullPointerException at
        // toString.
        if (column == 0)
        {
            this.setText(value.toString());
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(SwingConstants.RIGHT);
            // The ID is right-aligned with 3 pixels of space on the right; the other columns are
            // left-aligned with 3 pixels on the left.
            super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
        }
        else if (column == 1)
        {
            DatabaseConnector connector = (DatabaseConnector) value;
            this.setText(manager.getDatabaseConnectionName(connector));
            this.setToolTipText(this.getText());
            this.setIcon(connector.getIcon());
            this.setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }
        else if (column == 2)
        {
            this.setText(value.toString());
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }
        else if (column == 3)
        {
            this.setText(value.toString());
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }
        else if (column == 4)
        {
            // Unboxing a null value here throws; the flag picks one of the two translated status
            // strings declared on the design-time constructor.
            boolean connected = (Boolean) value;
            String str1 = CommonsCore.getText(ConnectorCellRenderer.class,
                "STATUS_CONNECTED");
            String str2 = CommonsCore.getText(ConnectorCellRenderer.class,
                "STATUS_DISCONNECTED");

            this.setText(connected ? str1 : str2);
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        }
        else
        {
            // The component is still returned for unknown columns, so the cell keeps whatever text
            // the superclass set.
            CommonsCore.logWithPrefix(Level.WARNING, "Unknown column with " +
                "value " + value.toString());
        }

        return this;
    }
}
