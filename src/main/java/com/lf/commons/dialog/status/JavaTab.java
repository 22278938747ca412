/*
 * Shows the JVM system properties as a read-only, two-column table sorted by key, and can export
 * those rows to a configuration-backed data source or load them back from one. The constructor
 * replaces the placeholder model from initComponents with one that reads the shared tableData
 * array on every call. That lets update and setStatus refresh the view just by swapping the array
 * and firing a data-changed event. configureUnit and storeUnit restore and save the table's layout
 * state under the name "tableProps".
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * A status tab that shows the Java system properties.
 */
public class JavaTab extends JPanel implements StatusTab, ConfigurableUnit {
    /**
     * Set to false by the constructor at run time; only setUpdatable changes it and only
     * isUpdatable reads it here.
     */
    private boolean updatable;

    /**
     * Rows of key and value; starts with zero rows, so the table is empty until update or
     * setStatus assigns a new array.
     */
    Object[][] tableData = new Object[0][2];

    /**
     * Shared by the model's getColumnClass and by setStatus when decoding rows, so the String
     * renderer registered in the constructor covers both columns.
     */
    Class[] columnClasses = new Class[] {
            String.class, String.class
        };

    private JTable tableProps;

    /**
     * Creates new form JavaTab.
     */
    @Translations(entries = {
        @TranslationEntry(key = "TITLE",    value = "Java"),
        @TranslationEntry(key = "PROPERTY", value = "Property"),
        @TranslationEntry(key = "VALUE",    value = "Value")
    })
    public JavaTab() {
        initComponents();

        // At design time the constructor stops here, so the placeholder model and its untranslated
        // headers stay in place.
        if (Beans.isDesignTime())
            return;

        updatable = false;

        final String[] colNames = new String[] {
                CommonsCore.getText(JavaTab.class, "PROPERTY"),
                CommonsCore.getText(JavaTab.class, "VALUE")
            };

        // Cells stay read-only because AbstractTableModel's isCellEditable returns false by
        // default; row count and values come live from tableData.
        AbstractTableModel model = new AbstractTableModel() {
                public int getColumnCount() {
                    return colNames.length;
                }

                public Class getColumnClass(int column) {
                    return columnClasses[column];
                }

                public String getColumnName(int column) {
                    return colNames[column];
                }

                public int getRowCount() {
                    return tableData.length;
                }

                public Object getValueAt(int row, int column) {
                    return tableData[row][column];
                }
            };

        try {
            // The model swap runs on the event dispatch thread. invokeAndWait blocks until it is
            // done, so the new two-column model exists before the widths below are set; any
            // exception from the wait is ignored.
            Runnable runnable = () -> {        	
            	 	tableProps.setModel(model);
                    tableProps.getTableHeader().setReorderingAllowed(false);
            };
            if( SwingUtilities.isEventDispatchThread() )
            	runnable.run();
            else
            	SwingUtilities.invokeAndWait(runnable);	
        } catch (Exception e) {
        }

        // These widths index columns 0 and 1 and depend on the model above having exactly two
        // columns.
        tableProps.getColumnModel().getColumn(0).setPreferredWidth(250);
        tableProps.getColumnModel().getColumn(1).setPreferredWidth(380);
        tableProps.setDefaultRenderer(String.class, new TooltipCellRenderer());
    }

    public String getTitle() {
        return CommonsCore.getText(JavaTab.class, "TITLE");
    }

    public Component getComponent() {
        return this;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    /**
     * Takes a fresh snapshot of the current system properties; unlike the constructor, it makes
     * its Swing calls on the calling thread.
     */
    public void update() {
        tableData = createDataStatic();
        ((AbstractTableModel) tableProps.getModel()).fireTableDataChanged();
        tableProps.invalidate();
        tableProps.repaint();
    }

    /**
     * Builds the table rows from the system properties, sorted by key.
     *
     * @return rows of key and value
     */
    protected static Object[][] createDataStatic() {
        // Keys are cast to String, so a non-String key throws ClassCastException. They are sorted
        // in natural order, so "file.encoding" comes before "java.version".
        Properties properties = System.getProperties();
        int size = 0;
        Vector vector = new Vector(50);
        String key = null;
        Enumeration enumeration = properties.keys();

        while (enumeration.hasMoreElements()) {
            vector.addElement((String) enumeration.nextElement());
        }

        Collections.sort(vector);

        Object[][] data = new Object[properties.size()][2];
        size = vector.size();

        for (int i = 0;i < size;i++) {
            key = (String) vector.elementAt(i);
            data[i][0] = key;
            data[i][1] = properties.getProperty(key);
        }

        vector.removeAllElements();

        return data;
    }

    /**
     * Clears the dialog contents for the next shown. Does nothing.
     */
    public void reset() {
    }

    public ActionDataSource getStatus() {
        return getStatusStatic();
    }

    /**
     * Builds a sorted, uncompressed UTF-8 Configuration from a fresh snapshot and names it with
     * getDefaultText rather than the translated title; on any exception it logs and returns null.
     */
    public static ActionDataSource getStatusStatic() {
        try {
            String name = CommonsCore.getDefaultText(JavaTab.class,
                    "TITLE");

            Configuration config = new Configuration();

            config.setComment(CommonsCore.getText(Workspace.class,
                    "CONFIG_COMMENT"));
            config.setCompression("UNCOMPRESSED");
            config.setEncoding("UTF-8");
            config.setSorting(true);
            ConfigUtils.setTableData(config, createDataStatic());

            return new ConfigurationDataSource(name, null, new Date(), null,
                config, ActionDataSource.ACTION_UNKNOWN);
        } catch (Exception e) {
            CommonsCore.logException(e);

            return null;
        }
    }

    /**
     * A null argument throws NullPointerException. A source that is not a ConfigurationDataSource,
     * or any other failure, is logged and rethrown as IllegalArgumentException. tableData is
     * reassigned only after getTableData succeeds, so a failed call leaves the old rows shown.
     */
    public void setStatus(ActionDataSource status) {
        if (status == null) {
            throw new NullPointerException();
        }

        try {
            Configuration config = ((ConfigurationDataSource) status)
                .getConfiguration();

            tableData = ConfigUtils.getTableData(config, columnClasses);
            ((AbstractTableModel) tableProps.getModel()).fireTableDataChanged();
            tableProps.invalidate();
            tableProps.repaint();
        } catch (Exception e) {
            CommonsCore.logException(e);

            throw new IllegalArgumentException("Data source is invalid");
        }
    }

    /**
     * The "tableProps" key matches the name given to the table in initComponents, so restore and
     * save use the same entry.
     */
    public void configureUnit(String id, Configuration config) {
        ComponentStateUtils.restoreTable(id, config, tableProps,
            "tableProps");
    }

    public void storeUnit(String id, Configuration config) {
        ComponentStateUtils.saveTable(id, config, tableProps, "tableProps");
    }

    public void unitRegistered(Workspace workspace, String id) {
    }

    public void unitUnregistered(Workspace workspace, String id) {
    }

    public void setDialog(StatusDialog rootDialog) {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
        tableProps = new JTable();

        setName("this");
        setLayout(new BorderLayout());

        jScrollPane1.setName("scrollPane");
        tableProps.setRowSelectionAllowed(false);
        // A placeholder with English headers and no rows; at run time the constructor replaces it.
        tableProps.setModel(new DefaultTableModel(new Object[][] {
                },
            new String[] {
                "Property", "Value"
            }) {
                // Neither column can be edited.
                boolean[] columnEditable = new boolean[] {
                        false, false
                    };

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return columnEditable[columnIndex];
                }
            });
        tableProps.setName("tableProps");
        jScrollPane1.setViewportView(tableProps);

        add(jScrollPane1, BorderLayout.CENTER);
    }
}
