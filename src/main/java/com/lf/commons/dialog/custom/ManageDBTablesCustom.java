/*
 * Shows the tables of the connected database with their default schema, the schema in use and
 * their row counts, and can delete the rows of every listed table. setDatabaseConnector fills the
 * connection labels and starts a scan through updateTable, which rebuilds the shared tableData
 * array row by row with addToList; a table model reads that array directly. The tableDefs vector
 * kept by the scan is what deleteDatasets later orders by dependency and clears, after which a
 * silent rescan refreshes the counts. A connector must be set before either button can do
 * anything, since both buttons start disabled and are only enabled by a scan that found rows.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.SQL.Statement;
import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.graph.AdjacencyGraph;
import com.lf.commons.graph.DependencyGraphBuilder;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * The DELETE statement declared here is fetched by its id in deleteDatasets, where its %table%
 * placeholder is rewritten once for each table being cleared.
 */
@SQL(value = {
		@Statement(id = "DELETE", value = "delete from %table%",
                method = "execute", 
                concurrency = "CONCUR_UPDATABLE",
                rpatterns = { "%table%" }, rvalues = { "%BATTMANSYS%.SYSUSER" }, replace=true)
})
public class ManageDBTablesCustom extends JPanel implements ConfigurableUnit, ActionListener {

	// Used without a null check by updateTable and deleteDatasets, so setDatabaseConnector must
	// run before a scan or a delete can start.
	protected DatabaseConnector dbConnector = null;
	protected StatusBar statusBar = null;
	protected String[] tableColumns = null;
	// Column types in display order: running number, table name, default schema, used schema and
	// row count; its length of five also sizes every row of tableData.
	protected Class[] tableClasses = new Class[] { Integer.class, String.class, String.class, String.class, Integer.class };
	// Starts with zero rows; updateTable replaces it with a new empty array and addToList grows it
	// one row at a time, so the table model always reads the current array.
	protected Object[][] tableData = new Object[0][tableClasses.length];
	protected DefaultTreeModel model = null;
	// Replaced with a new vector at the start of every scan and filled by getExportTablesAndRows;
	// deleteDatasets clears exactly the tables held here from the last scan.
	protected Vector tableDefs = null;
	// Rebuilt on every scan from the backup and application schemas of the connector's database
	// manager.
	protected DatabaseData dbData = null;

	/**
	 * Constructor
	 */
	@Translations(entries = {
			@TranslationEntry(key="COLUMN_INDEX", value="#"),
			@TranslationEntry(key="COLUMN_TABLE", value="Table"),
			@TranslationEntry(key="COLUMN_DEFAULT_SCHEMA", value="Default Schema"),
			@TranslationEntry(key="COLUMN_USED_SCHEMA", value="Used Schema"),
			@TranslationEntry(key="COLUMN_ROWS", value="Datasets"),
			@TranslationEntry(key="SCANNING", value="Analyzing database schema..."),
			@TranslationEntry(key="FOUND_TABLES", value="Found %count% tables"),
			@TranslationEntry(key="NO_TABLES", value="No tables available"),
			@TranslationEntry(key="DELETING", value="Deleting datasets..."),
			@TranslationEntry(key="DELETE_SUCCESS", value="Tables successfully cleared"),
			@TranslationEntry(key="DELETE_ERROR", value="Error: Datasets could not be removed"),
			@TranslationEntry(key="DIALOG_TEXT", value="<html>All datasets in the database will be deleted now.<br>Make sure to create a backup of this database first.<br>Otherwise you will not be able to restore it, the data will be lost!<br>&nbsp;<br></html>"),
			@TranslationEntry(key="BUTTON_DELETE", value="Delete Now"),
			@TranslationEntry(key="BUTTON_NOT_DELETE", value="No"),
			@TranslationEntry(key="DELETE_ABORTED", value="Deleting datasets aborted"),
			@TranslationEntry(key="ON_CLIPBOARD", value="List copied to clipboard")
	})
	public ManageDBTablesCustom() {
		super();
		// The components are built before the design-time check, so a GUI builder still sees the
		// full layout with its placeholder model.
		initComponents();
		// At design time the constructor stops here, leaving the DefaultTableModel from
		// initComponents and skipping all text lookups and listeners.
		if(Beans.isDesignTime()) {
			return;
		}
		CommonsCore.registerObject(this, getClass());
		tableColumns = new String[] {
				CommonsCore.getText(ManageDBTablesCustom.class,"COLUMN_INDEX"),
				CommonsCore.getText(ManageDBTablesCustom.class,"COLUMN_TABLE"),
				CommonsCore.getText(ManageDBTablesCustom.class,"COLUMN_DEFAULT_SCHEMA"),
				CommonsCore.getText(ManageDBTablesCustom.class,"COLUMN_USED_SCHEMA"),
				CommonsCore.getText(ManageDBTablesCustom.class,"COLUMN_ROWS") };
		// The anonymous model reads tableColumns, tableClasses and tableData through the fields on
		// every call rather than copying them, so when a method assigns a new tableData array, the
		// model shows it after fireTableDataChanged.
		AbstractTableModel tableModel = new AbstractTableModel() {
			@Override
			public int getColumnCount() {
				return tableColumns.length;
			}
			@Override
			public String getColumnName(int column) {
				return tableColumns[column];
			}
			@Override
			public Class getColumnClass(int column) {
				return tableClasses[column];
			}
			@Override
			public int getRowCount() {
				return tableData.length;
			}
			@Override
			public Object getValueAt(int row, int column) {
				return tableData[row][column];
			}
			@Override
			public void setValueAt(Object obj, int row, int column) {
				tableData[row][column] = obj;
			}
		};
		try {
			Runnable runnable = () -> {
				tableSchema.setModel(tableModel);
			};
			// make sure we are in the event dispatch thread
			if(SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			}
			else {
				SwingUtilities.invokeAndWait(runnable);
			}
		}
		catch(Exception e) {
		}
		// Widths are set only after the new model is installed, because JTable rebuilds its
		// columns from a new model by default; the five indexes match the five entries in
		// tableClasses.
		tableSchema.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableSchema.getColumnModel().getColumn(1).setPreferredWidth(150);
		tableSchema.getColumnModel().getColumn(2).setPreferredWidth(150);
		tableSchema.getColumnModel().getColumn(3).setPreferredWidth(150);
		tableSchema.getColumnModel().getColumn(4).setPreferredWidth(70);
		tableSchema.setShowGrid(true);
        tableSchema.getTableHeader().setReorderingAllowed(false);
        tableSchema.setRowSelectionAllowed(false);

		buttonClear_I18N.addActionListener(this);
		// Both buttons stay disabled until a scan finishes with at least one row.
		buttonClear_I18N.setEnabled(false);
		buttonClipboard_I18N.addActionListener(this);
		buttonClipboard_I18N.setEnabled(false);
		labelConnection.setText("");
		labelDBHost.setText("");
		labelDB.setText("");
	}

	 /**
	  * Sets the database connector
	  */
	 public void setDatabaseConnector(DatabaseConnector dbConnector) {
		 // Rejecting null here leaves the panel's previous connector and labels unchanged.
		 if(dbConnector == null) {
			 throw new NullPointerException();
		 }
		 
		 this.dbConnector = dbConnector;
				
		 DatabaseConnection connection = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
		 labelConnection.setText(connection.getName(""));
	     labelDBHost.setText(dbConnector.getParamDatabaseHost());
	     String dbProduct = dbConnector.getDatabaseProductName();
	     if(dbProduct == null) {
	    	 dbProduct = "";
	     }
	     String dbVersion = dbConnector.getDatabaseProductVersion();
	     if(dbVersion == null) {
	    	 dbVersion = "";
	     }
	     String dbDetails = "";
	     // Avoids repeating the product name when the version text already starts with it,
	     // ignoring case. For example, product "SampleDB" with version "sampledb release 7" shows
	     // only the version, while version "7.2" shows "SampleDB 7.2". A null product becomes "",
	     // which every version starts with, so only the version is shown.
	     if(dbVersion.toLowerCase().startsWith(dbProduct.toLowerCase())) {
	    	 dbDetails = dbVersion;
	     }
	     else {
	    	 dbDetails = dbProduct + " " + dbVersion;
	     }
	     labelDB.setText(dbDetails);
	     labelDB.setToolTipText(dbDetails);
	     // update table
	     updateTable(true);
	 }

	 /**
	  * Sets the status bar
	  */
	 public void setStatusBar(StatusBar statusBar) {
		 this.statusBar = statusBar;
	 }

	 /**
	  * Updates the table schema overview
	  */
	 final void updateTable(final boolean showMessages) {
		 // Empties the table at once, so the old rows are not displayed while the background scan
		 // runs.
		 tableData = new Object[0][tableClasses.length];
		 ((AbstractTableModel)tableSchema.getModel()).fireTableDataChanged();
         tableSchema.invalidate();
         tableSchema.repaint();
		 // construct collects the rows and finished then refreshes the table model, the status bar
		 // and the buttons from the tableData it produced.
		 new BackgroundWorker(1) {
			 public Object construct() {
				 Hashtable tableRows = null;
				 DatabaseManager databaseManager = dbConnector.getDatabaseManager();
				 tableDefs = new Vector(0);
				 try {
					 if(statusBar != null) {
						 // show message
						 if(showMessages) {
							 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"SCANNING");
							 statusBar.showMessage(msg, MessageLabel.gearIcon);
						 }
						 // start progress bar indeterminate
						 statusBar.getMemoryController().getProgressBar().setIndeterminate(true);
					 }
					 
					 // load table definitions from database
					 dbData = new DatabaseData(
					     dbConnector,
					     // schemata of backup files
					     databaseManager.getBackupSchemas(),
					     null, 
					     // used schemata
					     databaseManager.getApplicationSchemas(),
					     null,
					     null, 
					     true, 
					     true, 
					     true, 
					     null);
					 
					 // get tables and row counts
					 tableRows = dbData.getExportTablesAndRows(tableDefs);
					 // size of vector
					 int len = tableDefs.size();
					 for(int i=0; i<len; i++) {
						 DBTableDef tableDef = (DBTableDef)tableDefs.elementAt(i);
						 String tableSchemaKey = tableDef.getSchema() + "." + tableDef.getTable();
						 // Row counts are keyed by "schema.table", for example "APP.ORDERS". If a
						 // key is missing, the unboxing throws, and the catch below ends the scan,
						 // keeping the rows added so far.
						 int rows = (Integer)tableRows.get(tableSchemaKey);
						 addToList(tableDef.getTable(), rows, tableDef.getDefaultSchema(), tableDef.getSchema());
					 }
				 }
				 catch(Exception e) {
					 CommonsCore.logException(e);
					 return null;
				 }
				 finally {
					 // The row-count map is only needed for this loop, so it is emptied whether or
					 // not the scan failed.
					 if(tableRows != null) {
						 tableRows.clear();
					 }
				 }
				 return null;
			 }

			 public void finished() {
				 if(statusBar != null) {
					 // stop progress bar indeterminate
					 statusBar.getMemoryController().getProgressBar().setIndeterminate(false);
					// show message
					 if(showMessages) {
						 // Messages are shown only when showMessages is true, so the rescan after
						 // a delete updates the table silently.
						 if(tableData.length==0) {
							 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"NO_TABLES");
							 statusBar.showMessage(msg, MessageLabel.informationIcon, 10000);
						 }
						 else {
							 // The row count of tableData is put into the translated FOUND_TABLES
							 // text, so 12 rows gives "Found 12 tables" with the default text.
							 String msg = CommonsCore.getDefaultTextWithArgs(ManageDBTablesCustom.class,"FOUND_TABLES", new String[] { "(%count%)" }, new String[] { String.valueOf(tableData.length) } );
							 statusBar.showMessage(msg, MessageLabel.informationIcon, 5000);
						 }
					 }
				 }
				 ((AbstractTableModel)tableSchema.getModel()).fireTableDataChanged();
		         tableSchema.invalidate();
		         tableSchema.repaint();
		         // With zero rows, neither clearing nor copying is offered.
		         buttonClear_I18N.setEnabled(tableData.length >= 1);
				 buttonClipboard_I18N.setEnabled(tableData.length >= 1);
			 }
		 }.start();
	 }

	 /**
	  * Adds an entry to the list
	  */
	 final void addToList(String table, int rows, String schemaDefault, String schemaUsed) {
		 // Each call copies tableData into a new array one row longer, so a scan of n tables makes
		 // n copies.
		 tableData = (Object[][])Utils.appendElement(tableData, new Object[tableClasses.length]);
		 int row = tableData.length-1;
		 // The number column is one-based and equals the new row count; the first added table gets
		 // 1 and the fifth gets 5.
		 tableData[row][0] = Integer.valueOf(tableData.length);
		 tableData[row][1] = table;
		 tableData[row][2] = schemaDefault;
		 tableData[row][3] = schemaUsed;
		 tableData[row][4] = Integer.valueOf(rows);
	 }

	 /**
	  * Deletes datasets in schema definition tables
	  */
	 private void deleteDatasets() {
		 // ask user if (s)he is sure
		 ChoiceDialog dialog = ChoiceDialog.createAskingDialog(DialogUtils.getWindowParent(this));
		 dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANAGE_TABLES"));
		 JButton buttonDelete = dialog.addButton(ChoiceDialog.BUTTON_YES);
		 buttonDelete.setText(CommonsCore.getText(getClass(),"BUTTON_DELETE"));
		 buttonDelete.setName("BUTTON_DELETE");
		 JButton buttonNo = dialog.addButton(ChoiceDialog.BUTTON_NO);
		 buttonNo.setText(CommonsCore.getText(getClass(),"BUTTON_NOT_DELETE"));
		 buttonNo.setName("BUTTON_NOT_DELETE");
		 JButton buttonClose = dialog.addButton(ChoiceDialog.BUTTON_CANCEL);
		 buttonClose.setName("BUTTON_CANCEL");
		 String dialogText = CommonsCore.getText(getClass(),"DIALOG_TEXT");
		 dialog.setMessageText(dialogText);
		 dialog.setDefaultButton(2);
		 dialog.setSize(450,220);
		 String eventName = "Commons_ChoiceDialogManageTables";
		 CommonsCore.getEventValue(eventName, dialog);
		 int option = dialog.execute();
		 CommonsCore.notifyEvent(eventName);
		 // A result of 1 or 2 aborts and reports that to the status bar; any other value goes on
		 // to the deletion.
		 if (option == 1 || option == 2) {
			 if(statusBar != null) {
				 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"DELETE_ABORTED");
				 statusBar.showMessage(msg, MessageLabel.informationIcon, 15000);
			 }
			 return;
		 }
		 // delete in a background thread
		 new BackgroundWorker(1) {
			 // Written by construct and read by finished to choose between the success and error
			 // messages.
			 private boolean success = false;
			 public Object construct() {
				 // acquire connection
				 Connection connection = dbConnector.getConnectionFromPool();
				 // A single pooled connection is used for every table and is returned in the
				 // finally block, whether the loop completes or throws.
				 try {
					 if(statusBar != null) {
						 // show message
						 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"DELETING");
						 statusBar.showMessage(msg, MessageLabel.gearIcon);
						 // start progress bar indeterminate
						 statusBar.getMemoryController().getProgressBar().setIndeterminate(true);
						 // disable components
						 GuiUtils.setEnabledRecursive(ManageDBTablesCustom.this, false);
					 }
					 // sort tables by their dependencies
					 AdjacencyGraph ordered = DependencyGraphBuilder.buildGraph(tableDefs);
					 ordered.printAdjacency();
					 // Tables are cleared one after another in the order the dependency graph
					 // built from the last scan's tableDefs returns for getOrder(false).
					 Iterator orderedTables = ordered.getOrder(false).iterator();
					 // delete data
					 while(orderedTables.hasNext()) {
						 DBTableDef tableDef = (DBTableDef)orderedTables.next();
						 String table = tableDef.getTable();
						 // Each %table% in the DELETE text becomes the table name wrapped in
						 // percent signs, so ORDERS gives "%ORDERS%", and replaceTableFQN then
						 // receives that text together with the table name.
						 String sql = CommonsCore.getSqlStatement(ManageDBTablesCustom.class, "DELETE", dbConnector).replaceAll("(%table%)", "%" + table + "%");
						 sql = dbConnector.replaceTableFQN(sql, table);
						 CommonsCore.logWithPrefix(Level.CONFIG, "sql=" + sql);
						 // The first failing table stops the loop, and the remaining tables keep
						 // their rows; success stays false.
						 DBUtils.execute(connection, sql, ResultSet.CONCUR_UPDATABLE);
						 // reset the table's sequence if one exists
						 String seqSchema = dbConnector.getTableSchema(table);
						 // After a table is emptied, any sequence found for it in the table's
						 // schema is reset to 1.
						 if(dbConnector.checkSequenceExists(seqSchema, table)) {
							 dbConnector.resetSequence(seqSchema, table, 1);
						 }
					 }
					 success = true;
				 }
				 catch(Exception e) {
					 CommonsCore.logException(e);
					 success = false;
				 }
				 finally {
					 // release connection
					 DBUtils.releaseConnectionFromPool(dbConnector, connection);
				 }
				 return null;
			 }

			 public void finished() {
				 if(statusBar != null) {
					 // stop progress bar indeterminate
					 statusBar.getMemoryController().getProgressBar().setIndeterminate(false);
					 // Components disabled in construct are re-enabled here; both steps only
					 // happen when a status bar is set.
					 GuiUtils.setEnabledRecursive(ManageDBTablesCustom.this, true);
					 if(success) {
						 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"DELETE_SUCCESS");
						 statusBar.showMessage(msg, MessageLabel.informationIcon, 5000);
						 // After a successful delete, the table is rescanned without messages, so
						 // the row counts shown reflect the emptied tables.
						 updateTable(false);
					 }
					 else {
						 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"DELETE_ERROR");
						 statusBar.showMessage(msg, MessageLabel.warningIcon);
					 }
				 }
			 }
		 }.start();
	 }

	/**
	 * Gets the table column widths from the configuration
	 */
	public void configureUnit(String baseKey, Configuration config) {
		// get column widths
		ComponentStateUtils.restoreTable(baseKey, config, tableSchema, "tableSchema");
	}

	/**
	 * Stores the table column widths to the configuration
	 */
	public void storeUnit(String baseKey, Configuration config) {
		// store column widths
		ComponentStateUtils.saveTable(baseKey, config, tableSchema, "tableSchema");
	}

	/**
	 * Called when registered to a workspace
	 */
	public void unitRegistered(Workspace workspace, String id) {
		// nothing to do
	}

	/**
	 * Called when unregistered from a workspace
	 */
	public void unitUnregistered(Workspace workspace, String id) {
		// nothing to do
	}


	// Builds the designer layout: a three-row panel with connection labels on top, the scrollable
	// table filling the middle, and the button bar at the bottom. The sample label texts set here
	// are cleared by the constructor at runtime.
	private void initComponents() {
		panel1 = new JPanel();
		panel2 = new JPanel();
		labelConnection_I18N = new JLabel();
		labelConnection = new JLabel();
		labelDBHost_I18N = new JLabel();
		labelDBHost = new JLabel();
		labelDB_I18N = new JLabel();
		labelDB = new JLabel();
		JScrollPane scrollPane = new JScrollPane();
		tableSchema = new JTable();
		JPanel panel5 = new JPanel();
		JPanel panel4 = new JPanel();
		buttonClipboard_I18N = new JButton();
		buttonClear_I18N = new JButton();

		//======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this");
		setLayout(new BorderLayout());

		//======== panel1 ========
		{
			panel1.setName("panel1");
			// A single filling column over three rows, so only the table row grows with the panel
			// and the label and button rows keep their preferred height.
			panel1.setLayout(new TableLayout(new double[][] {
				{TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)panel1.getLayout()).setHGap(5);

			//======== panel2 ========
			{
				panel2.setBorder(new EmptyBorder(5, 10, 20, 10));
				panel2.setName("panel2");
				// Two columns pair each bold caption with its value label, one row each for
				// connection, server and database.
				panel2.setLayout(new TableLayout(new double[][] {
					{TableLayout.PREFERRED, TableLayout.FILL},
					{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
				((TableLayout)panel2.getLayout()).setHGap(15);
				((TableLayout)panel2.getLayout()).setVGap(5);

				//---- labelConnection_I18N ----
				labelConnection_I18N.setText("Connection");
				labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelConnection_I18N.setName("labelConnection_I18N");
				panel2.add(labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelConnection ----
				labelConnection.setText("Oracle");
				labelConnection.setHorizontalTextPosition(SwingConstants.LEADING);
				labelConnection.setIconTextGap(10);
				labelConnection.setName("labelConnection");
				panel2.add(labelConnection, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDBHost_I18N ----
				labelDBHost_I18N.setText("Server");
				labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDBHost_I18N.setName("labelDBHost_I18N");
				panel2.add(labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDBHost ----
				labelDBHost.setText("dbserver.example");
				labelDBHost.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDBHost.setIconTextGap(10);
				labelDBHost.setName("labelDBHost");
				panel2.add(labelDBHost, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDB_I18N ----
				labelDB_I18N.setText("Database");
				labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
				labelDB_I18N.setName("labelDB_I18N");
				panel2.add(labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

				//---- labelDB ----
				labelDB.setText("Oracle Database 11g");
				labelDB.setHorizontalTextPosition(SwingConstants.LEADING);
				labelDB.setIconTextGap(10);
				labelDB.setName("labelDB");
				panel2.add(labelDB, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panel1.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== scrollPane ========
			{
				scrollPane.setName("scrollPane");

				//---- tableSchema ----
				tableSchema.setModel(new DefaultTableModel(
					new Object[][] {
					},
					new String[] {
						"#", "Table", "Default Schema", "Used Schema", "Datasets"
					}
				));
				// This DefaultTableModel only serves the design view; the constructor replaces it
				// with the model backed by tableData.
				tableSchema.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// With auto-resize off, the preferred widths from the constructor and from
				// configureUnit are kept, and the scroll pane scrolls horizontally when the
				// columns are wider than the view.
				tableSchema.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				tableSchema.setName("tableSchema");
				scrollPane.setViewportView(tableSchema);
			}
			panel1.add(scrollPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//======== panel5 ========
			{
				panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
				panel5.setName("panel5");
				// The filling first column pushes the button panel in the second column to the
				// right edge.
				panel5.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}}));
				((TableLayout)panel5.getLayout()).setHGap(5);

				//======== panel4 ========
				{
					panel4.setName("panel4");
					panel4.setLayout(new FlowLayout());

					//---- buttonClipboard_I18N ----
					buttonClipboard_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/clipboard_16.png")));
					buttonClipboard_I18N.setToolTipText("Copy overview to clipboard (tabular plain text)");
					buttonClipboard_I18N.setName("buttonClipboard_I18N");
					panel4.add(buttonClipboard_I18N);

					//---- buttonClear_I18N ----
					buttonClear_I18N.setText("Clear Tables");
					buttonClear_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
					buttonClear_I18N.setToolTipText("Delete all datasets in all tables of the current database e.g. to restore from backup ");
					buttonClear_I18N.setName("buttonClear_I18N");
					panel4.add(buttonClear_I18N);
				}
				panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
			}
			panel1.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panel1, BorderLayout.CENTER);
	}

	/**
	 * Called if a button is pressed
	 */
	public void actionPerformed(ActionEvent e) {
		// The handling is queued to run later on the event dispatch thread, so the confirmation
		// dialog and the clipboard copy run after the current event is done.
		SwingUtilities.invokeLater(() -> {
			Object src = e.getSource();
			// clear
			if(src == buttonClear_I18N) {
				deleteDatasets();
			}
			// copy to clipboard
			else if(src == buttonClipboard_I18N) {
				// copy table to clipboard
				try {
					// Copies whatever rows tableData holds at the moment of the click, in its five
					// columns, as tabular text.
					String tableString = StringUtils2.toTabularText(tableData, 5, null);
					GuiUtils.copyTextToClipboard(tableString);
					if(statusBar != null) {
						 // show message
						 String msg = CommonsCore.getText(ManageDBTablesCustom.class,"ON_CLIPBOARD");
						 statusBar.showMessage(msg, MessageLabel.informationIcon, 5000);
					}
				}
				catch(Exception ignore) {
				}
			}
		});
	}

	private JPanel panel1;
	private JPanel panel2;
	private JLabel labelConnection_I18N;
	private JLabel labelConnection;
	private JLabel labelDBHost_I18N;
	private JLabel labelDBHost;
	private JLabel labelDB_I18N;
	private JLabel labelDB;
	// Package-private, unlike the other components, so code in the same package can reach the
	// table and both buttons.
	JTable tableSchema;
	JButton buttonClipboard_I18N;
	JButton buttonClear_I18N;
}
