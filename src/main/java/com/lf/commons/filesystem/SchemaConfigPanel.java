/*
 * Shows a two-column table that pairs each application schema name with its database schema name,
 * and converts between that table and a Configuration. buildLayout installs a placeholder
 * EditableTableModel4. Outside design time, the constructor swaps in a SchemaTableModel, which
 * reads columnNames, columnClasses and rows straight from this panel. setConfiguration replaces
 * rows with the configuration's variables in sorted order and notifies the table. getConfiguration
 * reads the cells back, including any database names edited in place.
 */
package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.Beans;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;

import com.lf.commons.r.renderer.DateCellRenderer;
import com.lf.commons.r.renderer.StringRenderer;

/**
 * A panel containing a JTable that displays the application and DB represenations for 
 * all table schema.
 */
public class SchemaConfigPanel extends JPanel{

	/**
	 * Shared with SchemaTableModel, which reads these fields on every call; columnNames and rows
	 * stay null unless the constructor gets past the design-time check.
	 */
	protected String[] columnNames = null;
	protected Class[] columnClasses = new Class[]{String.class, String.class};
	protected Object[][] rows = null;

	protected DefaultTreeModel treeModel;
	protected JTable table;

	@Translations(entries={
		@TranslationEntry(key="COLUMN_APPSCHEMA", value="Application Schema"),
		@TranslationEntry(key="COLUMN_DBSCHEMA", value="Database Schema")
	})
	public SchemaConfigPanel() {
		
		super();
		buildLayout();
		
		if (Beans.isDesignTime())
			return;
		
		CommonsCore.registerObject(this, SchemaConfigPanel.class);
				
		columnNames = new String[]{
			CommonsCore.getText(SchemaConfigPanel.class, "COLUMN_APPSCHEMA"), 
			CommonsCore.getText(SchemaConfigPanel.class, "COLUMN_DBSCHEMA")
		};
		// Starts with zero rows, so the model reports an empty table until a configuration is set.
		rows = new Object[0][columnNames.length];

		final SchemaTableModel model = new SchemaTableModel(this);
		
		// set the model on the EDT, directly if we are already on it
		try {
			// invokeAndWait blocks until the model is set, so the column setup below sees the new
			// model. An exception from it is swallowed, which leaves the placeholder model in
			// place.
			Runnable r =
			() -> table.setModel( model);

			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeAndWait(r);
			}
		catch (Exception x) {
			// Don't even bother logging the error.
		}
	
		
		// Setting a new model rebuilds the table's columns and drops the widths applied in
		// buildLayout, so the widths are applied again here.
		TableColumn column;
		column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(160);
		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(160);
		
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0,0));
		// A fixed column order keeps view column indices equal to model indices, which
		// getConfiguration relies on when it reads columns 0 and 1.
		table.getTableHeader().setReorderingAllowed(false);
		
		// The locale comes from the same translated StatusBar text that PropertiesPanel.formatDate
		// uses.
		Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.FULL, locale);
		table.setDefaultRenderer(Date.class, new DateCellRenderer(dateTimeFormatter, dateFormatter));
		table.setDefaultRenderer(String.class, new StringRenderer());

	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
	}
	
	
	/**
	 * Returns a sorting Configuration with one entry per table row, mapping the column 0 name to
	 * the column 1 value; at design time it comes back empty. The row count is taken from rows, so
	 * it matches what the model reports.
	 */
	public Configuration getConfiguration(){
		Configuration config = new Configuration();
		config.setSorting(true);
		if(Beans.isDesignTime()) return config;
	
		for(int i = 0; i < rows.length; i++){
			config.setObject((String)table.getValueAt(i,0), (String)table.getValueAt(i, 1));
		}

		return config;
	}


	public void setConfiguration(Configuration config){
		if(Beans.isDesignTime()) return;
		// A null argument is rejected before any table state changes.
		if(config == null) throw new NullPointerException();

		// Clearing the selection first means no selected index is carried over into a shorter new
		// row set.
		table.getSelectionModel().clearSelection();
		
		//extract the variable names from the config store and sort them.
		Vector<String> vec = new Vector<>(0);
		Enumeration<String> en = config.getVariables();
		while(en.hasMoreElements())
			vec.addElement(en.nextElement());
		
		
		// For example, "Users" sorts before "accounts" because uppercase letters come before
		// lowercase in String order.
		Collections.sort(vec);//This should always sort consistently; case-
		                      //sensitive.
		
		//now populate the rows array with the sorted keys/vals.
		int size = vec.size();
		
		// rows is replaced with a new array rather than resized; the model sees it because it
		// reads owner.rows on every call.
		rows = new Object[size][columnNames.length];
		for(int i = 0; i < size; i++){
			String schemaName = vec.elementAt(i);
			String schemaValue = config.getObject(schemaName, String.class);
			rows[i][0] = schemaName;
			rows[i][1] = schemaValue;
		}
		vec.removeAllElements();
		
		// The table is notified only after rows holds the complete new data, and the notification
		// goes through GuiUtils.runOnEdt.
		GuiUtils.runOnEdt( () -> {
			// Needed for the table to actually display the update's new data!
			((AbstractTableModel)table.getModel()).fireTableDataChanged(); 
			table.invalidate();
			table.repaint();	
		});

	}

	public JTable getTable() {
		return table;
	}

	private void buildLayout() {
        JScrollPane scrollPane1 = new JScrollPane();
        // The placeholder model built below has fixed English headers; it stays in use only at
        // design time or if the constructor's model swap fails.
        table = new JTable();

        //======== this ========
        setBorder(javax.swing.BorderFactory.createEmptyBorder());
        setName("this");
        setLayout(new BorderLayout(10, 10));

        //======== scrollPane1 ========
        scrollPane1.setName("scrollPane");

        //---- table ----
        table.setModel(new EditableTableModel4(this,
        	new Object[][] {
        	},

        	new String[] {
				"Application Schema",
				"Database Schema"
        	}
        ));
        TableColumnModel cm = table.getColumnModel();
        cm.getColumn(0).setPreferredWidth(160);
        cm.getColumn(1).setPreferredWidth(160);
        // With auto-resize off, columns keep their preferred widths, and the scroll pane scrolls
        // horizontally when they are wider than the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setPreferredScrollableViewportSize(new Dimension( 0, 0));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setToolTipText(null);
        table.setName("tableSchemas");
        scrollPane1.setViewportView(table);
        add(scrollPane1, BorderLayout.CENTER);
	}

}
