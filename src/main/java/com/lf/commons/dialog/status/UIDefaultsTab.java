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
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * A {@link StatusTab} to display the current UI defaults property list.
 */
public class UIDefaultsTab extends JPanel implements StatusTab, ConfigurableUnit {

/**
 * If the displayed content is updatable.
 */
private boolean updatable;

/**
 * The key/value pairs of the current UI defaults.
 */
Object[][] tableData = new Object[][] {};

/**
 * The table column datatypes.
 */
Class<?>[] columnClasses = new Class[] { String.class, String.class };

////////////////////
// Initialization //
////////////////////

/**
 * Creates a new status tab for UI defaults.
 */
@Translations(entries={
    @TranslationEntry(key="TITLE", value="UIDefaults"),
    @TranslationEntry(key="PROPERTY", value="Property"),
    @TranslationEntry(key="VALUE", value="Value")
})
public UIDefaultsTab() {
    // Create resources.
    initComponents();
    
    // In a GUI designer only the components are built and no table model or renderer is installed.
    if(Beans.isDesignTime()) {
        // No further actions in design time.
        return;
    }
    
    // Set up and display data.
    updatable = false;
    
    // Build model for table.
    final String[] columnNames = new String[] {
        CommonsCore.getText(UIDefaultsTab.class, "PROPERTY"), CommonsCore.getText(UIDefaultsTab.class, "VALUE")
    };
    // The model reads the fields tableData and columnClasses on each call, so replacing tableData
    // and firing a change is enough to refresh the table.
    final AbstractTableModel tableModel = new AbstractTableModel() {
        /** {@inheritDoc} */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
        
        /** {@inheritDoc} */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return columnClasses[columnIndex];
        }
        
        /** {@inheritDoc} */
        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /** {@inheritDoc} */
        @Override
        public int getRowCount() {
            return tableData.length;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object getValueAt(int row, int column) {
            return tableData[row][column];
        }
    };
    
    // Update table with model.
    try {
        // Swing components must be changed on the event dispatch thread; when constructed
        // elsewhere the model is set synchronously through invokeAndWait.
        Runnable runnable = () -> {
            tableDefaults.setModel(tableModel);
            tableDefaults.getTableHeader().setReorderingAllowed(false);
        };
        // Any exception from invokeAndWait is swallowed, so the table then keeps the designer
        // model from initComponents.
        if(SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeAndWait(runnable);
    } catch(Exception e) {}
    
    // Add renderer for tooltips.
    tableDefaults.setDefaultRenderer(String.class, new TooltipCellRenderer());
}

@Override
public String getTitle()
{
    return CommonsCore.getText(UIDefaultsTab.class, "TITLE");
}

@Override
public Component getComponent()
{
    return this;
}

@Override
public boolean isUpdatable()
{
    return updatable;
}

/**
 * Determines if this status tab can be updated.
 * 
 * @param updatable  true if the state changes automatically, otherwise false. 
 */
public void setUpdatable(boolean updatable)
{
    this.updatable = updatable;
}

@Override
public void update()
{
    // Reload data.
    tableData = createDataStatic();
    
    // Get the table data model.
    AbstractTableModel tableModel = (AbstractTableModel) tableDefaults.getModel();
    tableModel.fireTableDataChanged();
    
    // Update table.
    tableDefaults.invalidate();
    tableDefaults.repaint();
}

/**
 * Returns the current UIDefaults table data as an {@code Object} array,
 * which rows contain the UIDefaults key and value strings.
 * 
 * @return an array of the UIDefaults table data.
 */
protected static Object[][] createDataStatic()
{
    // Get defaults.
    UIDefaults defaults = UIManager.getDefaults();
    
    // List property keys.
    Vector<String> keys = new Vector<String>(defaults.size());
    // UIDefaults keys may be any object, so keys are sorted by their string form and this table
    // maps each string back to the original key. Two keys with the same string form keep only the
    // later mapping.
    Hashtable<String, Object> reverse = new Hashtable<String, Object>(defaults.size());
    Enumeration<?> enumeration = defaults.keys();
    while(enumeration.hasMoreElements()) {
        Object key = enumeration.nextElement();
        keys.addElement(key.toString());
        reverse.put(key.toString(), key);
    }
    
    // Sort keys.
    Collections.sort(keys);
    
    // Create array.
    Object[][] array = new Object[keys.size()][2];
    for(int i = 0; i < keys.size(); i++) {
        String key = keys.elementAt(i);
        array[i][0] = key;
        Object value = defaults.get(reverse.get(key));
        // Null values are shown as an empty string, so every cell holds a String as declared in
        // columnClasses.
        array[i][1] = (value != null ? value.toString() : "");
    }
    
    // Cleanup.
    keys.removeAllElements();
    reverse.clear();
    
    return array;
}

@Override
public void reset()
{
    // Not needed.
}

@Override
public ActionDataSource getStatus()
{
    return getStatusStatic();
}

/**
 * Returns a serializable data source of this status tab's content.
 * <br><br>
 * <b>Note:</b> The returned value is an instance of {@link ConfigurationDataSource}.
 * 
 * @return a serializable data source of this status tab's content.
 */
public static ActionDataSource getStatusStatic()
{
    try
    {
        // Create content object.
        String title = CommonsCore.getDefaultText(UIDefaultsTab.class, "TITLE");
        Configuration configuration = new Configuration();
        configuration.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
        configuration.setCompression("UNCOMPRESSED");
        // Gives "UTF-8", the name of the charset.
        configuration.setEncoding("" + StandardCharsets.UTF_8);
        configuration.setSorting(true);
        
        // Store data in configuration.
        ConfigUtils.setTableData(configuration, createDataStatic());

        // Create and return data source.
        return new ConfigurationDataSource(title, null,
            new Date(), null, configuration, ActionDataSource.ACTION_UNKNOWN);
    }
    catch (Exception exception)
    {
        CommonsCore.logException(exception);
        return null;
    }
}

@Override
public void setStatus(ActionDataSource content)
{
    if (content == null) throw new NullPointerException();
    try {
        // Get data.
        Configuration configuration = ((ConfigurationDataSource) content).getConfiguration();
        // Expects the layout written by ConfigUtils.setTableData in getStatusStatic and converts
        // columns to the declared String types.
        tableData = ConfigUtils.getTableData(configuration, columnClasses);
        
        // Notify about the change.
        AbstractTableModel tableModel = (AbstractTableModel) tableDefaults.getModel();
        tableModel.fireTableDataChanged();
        
        // Update table.
        tableDefaults.invalidate();
        tableDefaults.repaint();
    } catch (Exception exception) {
        CommonsCore.logException(exception);
        throw new IllegalArgumentException("Data source is invalid");
    }
}

@Override
public void configureUnit(String prefix, Configuration config)
{
    ComponentStateUtils.restoreTable(prefix, config, tableDefaults, "tableDefaults");
}

@Override
public void storeUnit(String prefix, Configuration config)
{
    ComponentStateUtils.saveTable(prefix, config, tableDefaults, "tableDefaults");
}

@Override
public void unitRegistered(Workspace space, String prefix)
{
}

@Override
public void unitUnregistered(Workspace space, String prefix)
{
}

/**
 * Not needed to implement.
 */
public void setDialog(final StatusDialog dialog)
{
}

private void initComponents()
{
    JScrollPane scrollPane = new JScrollPane();
    tableDefaults = new JTable();
    
    // ======== this ========
    setName("this");
    setLayout(new BorderLayout());
    
    // ======== scrollPane ========
    {
        scrollPane.setName("scrollPane");
        
        // ======== tableDefaults ========
        {
            tableDefaults.setRowSelectionAllowed(false);
            // Placeholder model with uneditable cells; it is replaced at runtime by the model
            // built in the constructor.
            tableDefaults.setModel(new DefaultTableModel(
                new Object[][] {},
                new String[] { "Property", "Value" }) {
                boolean[] columnEditable = new boolean[] { false, false };
                @Override
                public boolean isCellEditable(int row, int column)
                {
                    return columnEditable[column];
                }
            });
            tableDefaults.setName("tableDefaults");
            scrollPane.setViewportView(tableDefaults);
        }
    }
    add(scrollPane, BorderLayout.CENTER);
}

private JTable tableDefaults;
}
