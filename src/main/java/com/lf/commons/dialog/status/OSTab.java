package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.ComponentStateUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * A tab for the status dialog. It shows the
 * environment variables of the operating system.
 */
public class OSTab extends JPanel implements StatusTab, ConfigurableUnit {
	/**
	 * Updatable?
	 */
	private boolean updatable;

	/**
	 * Table data
	 */
	Object[][] tableData = new Object[0][2];
	/**
	 * Column classes
	 */
	Class[] columnClasses = new Class[] { String.class, String.class };

	/**
	 * Creates the tab.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "OS"),
			@TranslationEntry(key = "VARIABLE", value = "Variable"),
			@TranslationEntry(key = "VALUE", value = "Value") })
	public OSTab() {
		// Both initComponents and the table model setup must run before anything else touches
		// tableProps. The field is only assigned inside initComponents.
		super();
		initComponents();
		// A GUI builder only needs the placeholder table from initComponents. Runtime setup is
		// skipped there, so translation lookups and the real model are never created at design
		// time.
		if (Beans.isDesignTime()) {
			return;
		}
		updatable = false;

		// Create table model
		final String[] columnNames = new String[]{
		  CommonsCore.getText(OSTab.class, "VARIABLE"),
			CommonsCore.getText(OSTab.class, "VALUE")};
		// The model reads tableData on every call instead of copying it. Replacing the array and
		// firing a change event is enough to show new rows, as update and setStatus do.
		AbstractTableModel model = new AbstractTableModel() {
			/**
			 * Returns the number of columns.
			 * 
			 * @return int
			 */
			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			/**
			 * Returns the class of a column.
			 * 
			 * @return Class
			 */
			@Override
			public Class getColumnClass(int columnIndex) {
				// The index must stay below columnClasses.length, which is 2 here and matches
				// columnNames.
				return columnClasses[columnIndex];
			}

			/**
			 * Returns the name of a column.
			 * 
			 * @param column
			 *            int
			 * @return String
			 */
			@Override
			public String getColumnName(int column) {
				return columnNames[column];
			}

			/**
			 * Returns the number of rows.
			 * 
			 * @return int
			 */
			@Override
			public int getRowCount() {
				return tableData.length;
			}

			/**
			 * Returns the data at a specific location.
			 * 
			 * @param row
			 *            int
			 * @param column
			 *            int
			 * @return Object
			 */
			@Override
			public Object getValueAt(int row, int column) {
				// Each row must hold at least two entries. Rows come from createDataStatic or from
				// ConfigUtils.getTableData with the same columnClasses.
				return tableData[row][column];
			}
		};
		try {
			// Swapping the model replaces the placeholder DefaultTableModel built in
			// initComponents. It runs on the event dispatch thread, directly if already there,
			// otherwise by blocking until it has run.
			Runnable r = () -> {
				tableProps.setModel(model);
				tableProps.getTableHeader().setReorderingAllowed(false);
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception ex) {
		}
		// Column widths are set after the model swap, because setModel rebuilds the column model
		// and would drop earlier widths.
		tableProps.getColumnModel().getColumn(0).setPreferredWidth(250);
		tableProps.getColumnModel().getColumn(1).setPreferredWidth(380);
		// The renderer is registered for String because both column classes are String.
		tableProps.setDefaultRenderer(String.class, new TooltipCellRenderer());

	}

	/**
	 * Returns the title of the tab.
	 * 
	 * @return String
	 */
	@Override
	public String getTitle() {
		return CommonsCore.getText(OSTab.class, "TITLE");
	}

	/**
	 * Returns the UI component of the tab.
	 * 
	 * @return Component
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Is the tab updatable?
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isUpdatable() {
		return updatable;
	}

	/**
	 * @param updatable
	 *            The updatable to set.
	 */
	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/**
	 * Called to update the tab.
	 */
	@Override
	public void update() {
		// Environment variables are re-read on each call, so the table reflects the current
		// process environment.
		tableData = createDataStatic();
		((AbstractTableModel) tableProps.getModel()).fireTableDataChanged();
		tableProps.invalidate();
		tableProps.repaint();
	}

	/**
	 * Creates the data for the environment variable display, sorted by name.
	 * 
	 * @return Object[][]
	 */
	protected static Object[][] createDataStatic() {
		// System.getenv returns an unmodifiable map. The names are copied out so they can be
		// sorted.
		Map props = System.getenv();
		Vector<String> names = new Vector<String>(50);
		for (String s : (Set<String>) props.keySet()) {
			names.addElement(s);
		}
		// Sorting by name gives a stable row order. For example, HOME comes before PATH, which
		// comes before USER.
		Collections.sort(names);
		// An empty environment gives a zero-row array, not null.
		Object[][] data = new Object[names.size()][2];
		for (int i = 0, n = names.size(); i < n; i++) {
			String name = names.elementAt(i);
			data[i][0] = name;
			data[i][1] = props.get(name);
		}
		names.removeAllElements();
		return data;
	}

	/**
	 * Does nothing for this tab.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Returns a data source representing the contents of the tab.
	 * 
	 * @return ActionDataSource
	 */
	@Override
	public ActionDataSource getStatus() {
		return getStatusStatic();
	}

	/**
	 * Returns a data source representing the contents of the tab.
	 * 
	 * @return ActionDataSource
	 */
	public static ActionDataSource getStatusStatic() {
		// Any failure is logged and yields null rather than an exception, so callers must handle a
		// null result.
		try {
			// The default, untranslated text is used as the title so the stored data source has
			// the same name in every locale.
			String title = CommonsCore.getDefaultText(OSTab.class, "TITLE");
			Configuration config = new Configuration();
			config.setComment(CommonsCore.getText(Workspace.class,
					"CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorting(true);
			ConfigUtils.setTableData(config, createDataStatic());
			return new ConfigurationDataSource(title, null, new Date(), null,
					config, ActionDataSource.ACTION_UNKNOWN);
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			return null;
		}
	}

	/**
	 * Sets the contents of the tab.
	 * 
	 * @param status
	 *            ActionDataSource the tab's data
	 */
	@Override
	public void setStatus(ActionDataSource status) {
		// A null source is rejected before the cast. Any other failure, including a source that is
		// not a ConfigurationDataSource, becomes IllegalArgumentException.
		if (status == null) {
			throw new NullPointerException();
		}

		try {
			// Load table
			tableData = ConfigUtils.getTableData(((ConfigurationDataSource) status)
					.getConfiguration(), columnClasses);
			((AbstractTableModel) tableProps.getModel()).fireTableDataChanged();
			tableProps.invalidate();
			tableProps.repaint();
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	/**
	 * Configures the unit from the config file.
	 * 
	 * @param id
	 *            java.lang.String
	 * @param config
	 *            Configuration the configurations
	 */
	@Override
	public void configureUnit(String id, Configuration config) {
		// The string "tableProps" is the key the table state is stored under. It must match
		// storeUnit to restore what was saved.
		ComponentStateUtils.restoreTable(id, config, tableProps, "tableProps");
	}

	/**
	 * Stores the unit in the config file.
	 * 
	 * @param id
	 *            java.lang.String
	 * @param config
	 *            Configuration the configurations
	 */
	@Override
	public void storeUnit(String id, Configuration config) {
		ComponentStateUtils.saveTable(id, config, tableProps, "tableProps");
	}

	/**
	 * Will be called when the unit is registered in the config file.
	 * 
	 * @param config
	 *            Workspace
	 * @param id
	 *            java.lang.String
	 */
	@Override
	public void unitRegistered(Workspace config, String id) {
	}

	/**
	 * Will be called when the unit is removed from the config file.
	 * 
	 * @param config
	 *            Workspace
	 * @param id
	 *            java.lang.String
	 */
	@Override
	public void unitUnregistered(Workspace config, String id) {
	}

	/**
	 * Ignores the parent dialog.
	 * 
	 * @param dialog
	 *            StatusDialog
	 */
	@Override
	public void setDialog(StatusDialog dialog) {
	}

	/**
	 * Builds the UI components of the tab.
	 */
	private void initComponents() {
		JScrollPane scrollPane = new JScrollPane();
		tableProps = new JTable();

		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setName("scrollPane");
		// Only the placeholder model is non-editable here. The model set in the constructor
		// inherits AbstractTableModel's default of no editable cells.
		tableProps.setRowSelectionAllowed(false);
		tableProps
				.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Variable", "Value" }) {
					boolean[] columnEditable = new boolean[] { false, false };

					@Override
					public boolean isCellEditable(int row, int col) {
						return columnEditable[col];
					}
				});
		tableProps.setName("tableProps");
		scrollPane.setViewportView(tableProps);

		add(scrollPane, "Center");

	}
	private javax.swing.JTable tableProps;

}
