/*
 * Shows the tasks of a CronTaskManager in a read-only five-column table of plan, description,
 * execution count, last run and priority. The table model reads the tableData and columnClasses
 * fields on every call, so update and setStatus only replace tableData and fire a data change.
 * update and getStatus need a manager from setManager. setStatus instead fills the table from a
 * Configuration of the kind getStatusStatic builds.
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
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.tasks.CronPlan;
import com.lf.commons.tasks.CronTaskManager;
import com.lf.commons.renderer.TooltipCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class CronTab extends JPanel implements StatusTab, ConfigurableUnit {
	private boolean updatable;
	
	@Translations(
	    entries = {
	        @TranslationEntry(key="TITLE", value="Cron"),
	        @TranslationEntry(key="PLAN", value="Plan"),
	        @TranslationEntry(key="DESCRIPTION", value="Description"),
	        @TranslationEntry(key="EXECUTIONS", value="Executions"),
	        @TranslationEntry(key="LAST_RUN", value="Last Run"),
	        @TranslationEntry(key="PRIO", value="Priority")
	    }
	)	
	public CronTab() {
	    // At design time only the placeholder table from initComponents remains.
	    initComponents();
	    if (Beans.isDesignTime()) {
	    	return;
	    }

		updatable = true;
		
		String[] columnNames = {
			CommonsCore.getText(CronTab.class, "PLAN"),
			CommonsCore.getText(CronTab.class, "DESCRIPTION"),
			CommonsCore.getText(CronTab.class, "EXECUTIONS"),
			CommonsCore.getText(CronTab.class, "LAST_RUN"),
			CommonsCore.getText(CronTab.class, "PRIO"),
		};

		// Field initializers run before this body, so the model starts with zero rows from the
		// empty tableData.
		AbstractTableModel model = new AbstractTableModel() {
			public int getColumnCount() {
				return columnNames.length;
			}

			public Class getColumnClass(int column) {
			    return columnClasses[column];
			}

			public String getColumnName(int column) {
			    return columnNames[column];
			}

			public int getRowCount() { 
			    return tableData.length; 
			}

			public Object getValueAt(int r, int c) {
			    return tableData[r][c];
			}
		};

		try {
			Runnable runnable = () -> {
					tableTasks.setModel(model);
					tableTasks.getTableHeader().setReorderingAllowed(false);
			    };
			// The model is installed on the event thread, waiting for it when called from
			// elsewhere, so the widths below apply to the columns it creates.
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (Exception exc) {
		}
		
		tableTasks.getColumnModel().getColumn(0).setPreferredWidth(100);
		tableTasks.getColumnModel().getColumn(1).setPreferredWidth(210);
		tableTasks.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableTasks.getColumnModel().getColumn(3).setPreferredWidth(190);
		tableTasks.getColumnModel().getColumn(4).setPreferredWidth(50);
		TooltipCellRenderer renderer = new TooltipCellRenderer();
		// Every column class is String, so this renderer covers all cells.
		tableTasks.setDefaultRenderer(String.class, renderer);		
	}
	
	/**
	 * Required before update or getStatus, which use the manager without checking it.
	 */
	public void setManager(CronTaskManager manager) {
		if (manager == null) {
			throw new NullPointerException("Cron manager must not be null");
		}
		this.manager = manager;
	}

	public String getTitle() {
		return(CommonsCore.getText(CronTab.class, "TITLE"));
	}
	
    public Component getComponent() {
    	return(this);
	}	
    
    public boolean isUpdatable() {
      return(this.updatable);
    }

    public void setUpdatable(boolean flag) {
      this.updatable = flag;
    } 	

	/**
	 * Replaced whole by update and setStatus; each row holds five cells in column order.
	 */
	Object[][] tableData = new Object[0][5];
	/**
	 * Used by getColumnClass and by setStatus to convert stored cells back.
	 */
	Class[] columnClasses = new Class[]{String.class, String.class, String.class, String.class, String.class};
	
    public void update() {
    	tableData = createDataStatic(manager);
    	((AbstractTableModel) tableTasks.getModel()).fireTableDataChanged();
		tableTasks.invalidate();
		tableTasks.repaint();
    }
	
    /**
     * One row per id from getTaskIds, in that order; count and priority become strings and a null
     * last run becomes "", e.g. a task run 3 times at priority 5 gives "3" and "5".
     */
    protected static Object[][] createDataStatic(CronTaskManager manager) {
		String[] taskNames = manager.getTaskIds();
		Object[][] rowData = new Object[taskNames.length][5];
		for (int i = 0; i < taskNames.length; ++i) {
			CronPlan ti = manager.getTask(taskNames[i]);
			rowData[i][0] = ti.getCronExpression();
			rowData[i][1] = ti.getDescription();
			rowData[i][2] = String.valueOf(ti.getExecutionCount());
			rowData[i][3] = (ti.getLastExecuted() != null)? ti.getLastExecuted() : "";
			rowData[i][4] = String.valueOf(ti.getPriority());
		}
    	return(rowData);		
    }
    
	public void reset() {
	}

    public ActionDataSource getStatus() {
    	return getStatusStatic(manager);
    }

    /**
     * Static so a snapshot needs only a manager; rows are stored through ConfigUtils.setTableData,
     * and on failure the exception is logged and null returned.
     */
    public static ActionDataSource getStatusStatic(CronTaskManager manager) {
    	try {
			String title = CommonsCore.getDefaultText(CronTab.class, "TITLE");
			Configuration cfg = new Configuration();
			cfg.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
			cfg.setCompression("UNCOMPRESSED");
			cfg.setEncoding("UTF-8");
			cfg.setSorting(true);
			ConfigUtils.setTableData(cfg, createDataStatic(manager));
    		return(new ConfigurationDataSource(title, null, new java.util.Date(), null, cfg, ActionDataSource.ACTION_UNKNOWN));
    	} catch (Exception exc) {
    		CommonsCore.logException(exc);
    	}
    	return(null);
    }
    
    /**
     * Only tableData changes; the manager is neither read nor changed. Any failure, including a
     * source that is not a ConfigurationDataSource, is logged and rethrown as
     * IllegalArgumentException.
     */
    public void setStatus(ActionDataSource status) {
    	if (status == null) {
    		throw(new NullPointerException());
    	}
        try {
        	Configuration cfg = ((ConfigurationDataSource) status).getConfiguration();
        	this.tableData = ConfigUtils.getTableData(cfg, columnClasses);
        	((AbstractTableModel) tableTasks.getModel()).fireTableDataChanged();
			tableTasks.invalidate();
			tableTasks.repaint();
        } catch (Exception exc) {
        	CommonsCore.logException(exc);
        	throw(new IllegalArgumentException("Data source is invalid"));
        }    	
    }

	/**
	 * Uses the same key as storeUnit, so saved table state maps back.
	 */
	public void configureUnit(String basePath, Configuration config) {
		ComponentStateUtils.restoreTable(basePath, config, tableTasks, "tableTasks");		
	}

	public void storeUnit(String basePath, Configuration config) {
		ComponentStateUtils.saveTable(basePath, config, tableTasks, "tableTasks");		
	}

	public void unitRegistered(Workspace configurationManager, String basePath) {
	}

	public void unitUnregistered(Workspace configurationManager, String basePath) {
	}
    
	/**
	 * The dialog is not kept; this tab posts no status-bar messages.
	 */
	public void setDialog(StatusDialog dialog) {
	}
	
	private CronTaskManager manager;

	private JTable tableTasks;

	private void initComponents() {
		JScrollPane scrollPane = new JScrollPane();
		tableTasks = new JTable();

		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setName("scrollPane");

		tableTasks.setRowSelectionAllowed(false);
		// A one-row placeholder with no editable cells, replaced by the translated model outside
		// design time.
		tableTasks.setModel(new DefaultTableModel(
			new Object[][] {
				{null, null, null, null, null},
			},
			new String[] {
				"Plan", "Description", "Executions", "Last Run", "Priority"
			}
		) {
			boolean[] columnEditable = new boolean[] {
				false, false, false, false, false
			};
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return columnEditable[columnIndex];
			}
		});
		tableTasks.setName("tableTasks");
		scrollPane.setViewportView(tableTasks);

		add(scrollPane, "Center");
	}    
}
