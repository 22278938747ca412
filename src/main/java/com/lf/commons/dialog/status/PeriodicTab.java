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
import com.lf.commons.tasks.ScheduledJob;
import com.lf.commons.tasks.PeriodicTaskManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * A tab for the status dialog. It shows the periodic tasks
 * of a task manager.
 */
public class PeriodicTab extends JPanel implements StatusTab,
		ConfigurableUnit {
	/**
	 * Updatable?
	 */
	private boolean updatable;
	/**
	 * Periodic task manager
	 */
	private PeriodicTaskManager manager;

	/**
	 * Table data
	 */
	Object[][] tableData = new Object[0][5];
	/**
	 * Column classes
	 */
	Class[] columnClasses = new Class[] { String.class, String.class,
			String.class, String.class, String.class };

	/**
	 * Creates the tab.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Periodic"),
			@TranslationEntry(key = "INTERVAL", value = "Interval/s"),
			@TranslationEntry(key = "DESCRIPTION", value = "Description"),
			@TranslationEntry(key = "EXECUTIONS", value = "Executions"),
			@TranslationEntry(key = "LAST_RUN", value = "Last Run"),
			@TranslationEntry(key = "PRIO", value = "Priority") })
	public PeriodicTab() {
		// Both initComponents and the table model setup must run before any other use of
		// tableTasks. That field is only assigned inside initComponents.
		super();
		initComponents();
		// At design time only the placeholder table is built. The manager stays null and the
		// translated model is never installed.
		if (Beans.isDesignTime()) {
			return;
		}
		// Unlike OSTab, this tab starts updatable, because task counts and last-run times change
		// while the dialog is open.
		updatable = true;

		// Create table model
		final String[] columnNames = new String[]{
		  CommonsCore.getText(PeriodicTab.class, "INTERVAL"),
			CommonsCore.getText(PeriodicTab.class, "DESCRIPTION"),
			CommonsCore.getText(PeriodicTab.class, "EXECUTIONS"),
			CommonsCore.getText(PeriodicTab.class, "LAST_RUN"),
			CommonsCore.getText(PeriodicTab.class, "PRIO")};
		// The model reads tableData on every call. Replacing the array and firing a change event
		// shows new rows without rebuilding the model.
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
				// Five columns: interval, description, executions, last run and priority. Their
				// order must match the rows built in createDataStatic.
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
				return tableData[row][column];
			}
		};
		try {
			Runnable r = () -> {
				// The real model replaces the one-row placeholder from initComponents. The swap
				// runs on the event dispatch thread, blocking the caller until it is done.
				tableTasks.setModel(model);
				tableTasks.getTableHeader().setReorderingAllowed(false);
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (Exception ex) {
		}
		// Widths are applied after the model swap, because setModel recreates the table columns.
		// They add up to 630 pixels, the same total as OSTab uses.
		tableTasks.getColumnModel().getColumn(0).setPreferredWidth(80);
		tableTasks.getColumnModel().getColumn(1).setPreferredWidth(230);
		tableTasks.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableTasks.getColumnModel().getColumn(3).setPreferredWidth(190);
		tableTasks.getColumnModel().getColumn(4).setPreferredWidth(50);
		// The renderer is registered for String, which is the declared class of every column.
		tableTasks.setDefaultRenderer(String.class, new TooltipCellRenderer());
	}

	/**
	 * Sets the jobs manager.
	 * 
	 * @param manager
	 *            PeriodicTaskManager
	 */
	public void setManager(PeriodicTaskManager manager) {
		// A null manager is refused at once. Without one, update and getStatus would fail later
		// inside createDataStatic.
		if (manager != null) {
			this.manager = manager;
		} else {
			throw new NullPointerException(
					"Periodic task manager must not be null");
		}
	}

	/**
	 * Returns the title of the tab.
	 * 
	 * @return String
	 */
	@Override
	public String getTitle() {
		return CommonsCore.getText(PeriodicTab.class, "TITLE");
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
		// This requires setManager to have been called first. With no manager, createDataStatic
		// dereferences null.
		tableData = createDataStatic(manager);
		((AbstractTableModel) tableTasks.getModel()).fireTableDataChanged();
		tableTasks.invalidate();
		tableTasks.repaint();
	}

	/**
	 * Creates the data for the periodic tasks.
	 * 
	 * @param manager
	 *            PeriodicTaskManager
	 * @return Object[][]
	 */
	protected static Object[][] createDataStatic(PeriodicTaskManager manager) {
		// Rows follow the order returned by getTaskNames. The table does no sorting of its own.
		String[] names = manager.getTaskNames();
		Object[][] data = new Object[names.length][5];
		for (int i = 0; i < names.length; i++) {
			// The lookup is by name, so a task removed between getTaskNames and getTask could come
			// back as null here.
			ScheduledJob task = manager.getTask(names[i]);

			// Interval and last run are stored as returned by the task. The other numeric columns
			// are turned into strings with String.valueOf.
			data[i][0] = task.getIntervalSeconds();
			data[i][1] = task.getDescription();
			data[i][2] = String.valueOf(task.getExecutionCount());
			// A task that has never run shows an empty cell instead of null.
			data[i][3] = task.getLastRun() != null ? task.getLastRun() : "";
			data[i][4] = String.valueOf(task.getPriority());
		}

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
		// If the manager is unset, the null passed here makes getStatusStatic log the failure and
		// return null.
		return getStatusStatic(manager);
	}

	/**
	 * Returns a data source representing the contents of the tab.
	 * 
	 * @return ActionDataSource
	 */
	public static ActionDataSource getStatusStatic(PeriodicTaskManager manager) {
		// Any failure, including a null manager, is logged and turned into a null return.
		try {
			String title = CommonsCore.getDefaultText(PeriodicTab.class, "TITLE");
			Configuration config = new Configuration();
			config.setComment(CommonsCore.getText(Workspace.class,
					"CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorting(true);
			// The same row layout as the table is stored, so setStatus can read it back using
			// columnClasses.
			ConfigUtils.setTableData(config, createDataStatic(manager));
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
		// Null is rejected explicitly. A wrong source type or malformed data becomes
		// IllegalArgumentException after being logged.
		if (status == null) {
			throw new NullPointerException();
		}

		try {
			// Load table
			tableData = ConfigUtils.getTableData(((ConfigurationDataSource) status)
					.getConfiguration(), columnClasses);
			((AbstractTableModel) tableTasks.getModel()).fireTableDataChanged();
			tableTasks.invalidate();
			tableTasks.repaint();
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
		// The key "tableTasks" must match the one used in storeUnit.
		ComponentStateUtils.restoreTable(id, config, tableTasks, "tableTasks");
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
		ComponentStateUtils.saveTable(id, config, tableTasks, "tableTasks");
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
		tableTasks = new JTable();

		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setName("scrollPane");
		tableTasks.setRowSelectionAllowed(false);
		// This placeholder has one empty row and English headers. The constructor replaces it
		// outside design time.
		tableTasks.setModel(new DefaultTableModel(
				new Object[][] { { null, null, null, null, null } },
				new String[] { "Interval", "Description", "Executions",
						"Last Run", "Priority" }) {
			boolean[] columnEditable = new boolean[] { false, false, false,
					false, false };

			@Override
			public boolean isCellEditable(int row, int col) {
				return columnEditable[col];
			}
		});
		tableTasks.setName("tableTasks");
		scrollPane.setViewportView(tableTasks);

		add(scrollPane, "Center");

	}
	private javax.swing.JTable tableTasks;

}
