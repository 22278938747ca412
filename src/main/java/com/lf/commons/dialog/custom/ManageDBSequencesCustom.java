package com.lf.commons.dialog.custom;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.SQL;
import com.lf.commons.db.exchange.DBTableDef;
import com.lf.commons.db.exchange.DatabaseData;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.renderer.HighlightChecker;
import com.lf.commons.renderer.HighlightTableCellRenderer;
import com.lf.commons.util.NumberUtils;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Hashtable;
import java.util.Vector;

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
 * Component to show the sequences of the application database with their current
 * values and the max. values used in the tables. Sequences whose max. value is
 * greater than the current value can be repaired.
 */
@SQL({
})
public class ManageDBSequencesCustom extends JPanel
                                     implements ConfigurableUnit, ActionListener {

   //--- Members -------------------------------------------------------------------

                                      protected DatabaseConnector  dbConnector = null;
                                      protected StatusBar          statusBar = null;

                                      protected String[]           tableColumns = null;
                                      protected Class[]            tableClasses = new Class[] {
                                                                                    Integer.class,
                                                                                    String.class,
                                                                                    String.class,
                                                                                    String.class,
                                                                                    Integer.class,
                                                                                    Integer.class
                                                                                  };
                                      protected Object[][]         tableData = new Object[0][tableClasses.length];
                                      protected DefaultTreeModel   model = null;
                                      protected Vector             tableDefs = null;
                                      protected DatabaseData       dbData = null;


   //--- Messages ------------------------------------------------------------------

   @Translations(entries = {
    @TranslationEntry(key = "COLUMN_INDEX",            value = "#"),
    @TranslationEntry(key = "COLUMN_SEQUENCE",         value = "Sequence"),
    @TranslationEntry(key = "COLUMN_DEFAULT_SCHEMA",   value = "Default Schema"),
    @TranslationEntry(key = "COLUMN_USED_SCHEMA",      value = "Used Schema"),
    @TranslationEntry(key = "COLUMN_CURRVAL",          value = "Current Value"),
    @TranslationEntry(key = "COLUMN_MAXVAL",           value = "Max. Value"),
    @TranslationEntry(key = "SCANNING",                value = "Analyzing database schema..."),
    @TranslationEntry(key = "FOUND_SEQUENCES_OK",      value = "Found %count% sequences, all OK"),
    @TranslationEntry(key = "FOUND_SEQUENCES_ERROR",   value = "Found %count% sequences, %errors% to be repaired"),
    @TranslationEntry(key = "NO_SEQUENCES",            value = "No sequences available"),
    @TranslationEntry(key = "REPAIRING",               value = "Repairing sequences..."),
    @TranslationEntry(key = "REPAIR_SUCCESS",          value = "Sequences successfully repaired"),
    @TranslationEntry(key = "REPAIR_ERROR",            value = "Error: Sequences could not be repaired"),
    @TranslationEntry(key = "DIALOG_TEXT",             value = "<html>All sequences in the database will be repaired now.<br>"+
                                                               "It is recommended to create a backup of this database first.<br>&nbsp;<br></html>"),
    @TranslationEntry(key = "BUTTON_REPAIR",           value = "Repair Now"),
    @TranslationEntry(key = "BUTTON_NOT_REPAIR",       value = "No"),
    @TranslationEntry(key = "REPAIR_ABORTED",          value = "Repairing sequences aborted")
   })

   /**
    * Constructor to create the component and internal objects.
    */
   public ManageDBSequencesCustom() {

      // Create the Swing component.
      initComponents();

      // Do not initialize the subcomponents further in the IDE, the application
      // has to fill the given data.
      if (Beans.isDesignTime()) {
         // At design time the translated headers and the custom model are never set, so the table
         // keeps the placeholder model from initComponents.
         return;
      }

      // Register this component with the commons core.
      CommonsCore.registerObject(this, getClass());

      // Translated column headers of the table.
      tableColumns = new String[] {
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_INDEX"),
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_SEQUENCE"),
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_DEFAULT_SCHEMA"),
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_USED_SCHEMA"),
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_CURRVAL"),
                        CommonsCore.getText(ManageDBSequencesCustom.class, "COLUMN_MAXVAL")
                     };

      // Use a table model that reports the column classes, so the matching table
      // cell renderers are used. The default table model does not recognize the
      // different classes.
      try {
         // The model reads the fields tableColumns, tableClasses and tableData each time it is
         // asked, so assigning a new tableData array is enough once a change is fired.
         // getColumnClass is what lets the Integer renderer below apply to columns 0, 4 and 5.
         Runnable runnable = () -> {
            table.setModel(new javax.swing.table.AbstractTableModel()
                           {
                              @Override
                              public int getColumnCount() {
                                 return tableColumns.length;
                              }
                              @Override
                              public String getColumnName(int col) {
                                 return tableColumns[col];
                              }
                              @Override
                              public Class getColumnClass(int col) {
                                 return tableClasses[col];
                              }
                              @Override
                              public int getRowCount() {
                                 return tableData.length;
                              }
                              @Override
                              public Object getValueAt(int row, int col) {
                                 return tableData[row][col];
                              }
                              @Override
                              public void setValueAt(Object value, int row, int col) {
                                 tableData[row][col] = value;
                              }
                           });
         };

         // The model is installed on the event thread, directly when already on it and otherwise
         // with invokeAndWait. Any failure is swallowed, and the design-time DefaultTableModel
         // then stays in place.
         if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
         } else {
            SwingUtilities.invokeAndWait(runnable);
         }
      } catch (Exception ex) {
      }

      // Set the preferred width of all columns.
      table.getColumnModel().getColumn(0).setPreferredWidth( 30);
      // The widths assume the six columns of tableClasses. Adding a column means adding its width,
      // its class and its header together.
      table.getColumnModel().getColumn(1).setPreferredWidth(160);
      table.getColumnModel().getColumn(2).setPreferredWidth(130);
      table.getColumnModel().getColumn(3).setPreferredWidth(130);
      table.getColumnModel().getColumn(4).setPreferredWidth( 80);
      table.getColumnModel().getColumn(5).setPreferredWidth( 80);

      // Configure the table.
      table.setShowGrid(true);
      table.getTableHeader().setReorderingAllowed(false);
      table.setRowSelectionAllowed(false);

      // Use a highlight checker to color the max. value cell if it is greater
      // than the current value of the sequence.
      HighlightChecker colorChecker = (Component comp, int row, int column) -> {
         if (column == 5) {
            // Cells are read as strings and parsed with -1 as the fallback. A null max. value
            // (stored by addToList for an unanalysable sequence) or a missing current value
            // therefore never highlights.
            int currvalue = NumberUtils.parseIntOrDefault(String.valueOf(tableData[row][4]), -1);
            int maxvalue  = NumberUtils.parseIntOrDefault(String.valueOf(tableData[row][5]), -1);
            // A cell is highlighted only when both values are known and the max. value is strictly
            // greater. For example, current 120 and max. 150 is highlighted, while 150 and 150 is
            // not.
            return (maxvalue != -1) &&
                   (currvalue != -1) &&
                   (maxvalue > currvalue);
         } else {
            return false;
         }
      };

      // Use a table cell renderer to colorize the cells if the numbers are invalid.
      HighlightTableCellRenderer tableCellRenderer = new HighlightTableCellRenderer(colorChecker, Color.PINK, Color.BLACK);
      tableCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      // The renderer is registered for Integer only, so the string columns never highlight even
      // though the checker is asked about every cell.
      table.setDefaultRenderer(Integer.class, tableCellRenderer);

      // Add the listener.
      buttonRepair_I18N.addActionListener(this);
      buttonRepair_I18N.setEnabled(false);
      buttonClipboard_I18N.addActionListener(this);
      buttonClipboard_I18N.setEnabled(false);

      // Reset the connection labels until a database connector is set.
      labelConnection.setText("");
      labelDBHost.setText("");
      labelDB.setText("");
   }


   //--- Table updating ------------------------------------------------------------

   /**
    * Set the current JDBC Connector to access the active database.
    *
    * @param dbConnector  Current JDBC Connector (not NULL).
    */
   public void setDatabaseConnector(DatabaseConnector dbConnector) {
      // A null connector is rejected at once because the labels and the background scan
      // dereference it.
      if (dbConnector == null) {
         throw new NullPointerException();
      } else {
         this.dbConnector = dbConnector;
      }

      // Get the current connection and update the labels.
      DatabaseConnection dbConn = dbConnector.getDatabaseManager().getDatabaseConnection(dbConnector);
      // dbConn is used without a null check, so the manager must know a connection for this
      // connector.
      labelConnection.setText(dbConn.getName(""));
      labelDBHost.setText(dbConnector.getParamDatabaseHost());

      // Create the string for the current database product and version.
      String product = dbConnector.getDatabaseProductName();
      if (product == null) {
         product = "";
      }
      String version = dbConnector.getDatabaseProductVersion();
      if (version == null) {
         version = "";
      }
      // Some drivers already include the product name in the version string. For example, product
      // "Oracle" and version "Oracle Database 11g" give just the version, avoiding a doubled name.
      // The check ignores case.
      String db = (version.toLowerCase().startsWith(product.toLowerCase())) ? (version) : (product+" "+version);
      labelDB.setText(db);
      labelDB.setToolTipText(db);

      // Update the table.
      updateTable(true);
   }

   /**
    * Set the status bar to be used for showing messages. This message is necessary to
    * show the users the current operation is finished. If this is not set, no messages
    * will be visible.
    *
    * @param bar  The status bar of the parent application window (or NULL).
    */
   public void setStatusBar (StatusBar bar) {
      this.statusBar = bar;
   }

   /**
    * Update operation to retrieve all sequences of the current database and its
    * values. It is performed in a background task. The parameter defines if this
    * operation shall show the messages in the status bar or not.
    *
    * @param showStatusBar  If TRUE, show messages in the status bar. Otherwise the
    *                       operation is done silently.
    */
   final void updateTable(boolean showStatusBar) {

      // Clear the table and notify the component that the structure has changed.
      tableData = new Object[0][tableClasses.length];
      ((AbstractTableModel) table.getModel()).fireTableDataChanged();
      table.invalidate();
      table.repaint();

      // Use a worker thread to read the value from the database.
      (new BackgroundWorker(1) {

          // The count is kept per worker. It is written in construct() and read in finished()
          // after the worker ends.
          private int errors = 0;

          @Override
          public Object construct() {
             Hashtable result = null;
             DBTableDef tabledef = null;
             DatabaseManager dbMan = dbConnector.getDatabaseManager();
             String seq, schema;
             int value, maxval, size;

             // Initialize the storage vector and get all database definitions.
             tableDefs = new Vector(0);
             try {
                if (statusBar != null) {
                   if (showStatusBar) {
                      String text = CommonsCore.getText(ManageDBSequencesCustom.class, "SCANNING");
                      statusBar.showMessage(text, MessageLabel.gearIcon);
                   }
                   // The progress bar is set busy whenever a status bar exists, even for silent
                   // updates. finished() always resets it under the same condition.
                   statusBar.getMemoryController().getProgressBar().setIndeterminate(true);
                }

                // Create the database data and read all sequences.
                dbData = new DatabaseData(dbConnector,
                                          dbMan.getBackupSchemas(), null,
                                          dbMan.getApplicationSchemas(), null,
                                          null, true, true, true, null);
                result = dbData.getExportSequencesAndMaxValues(tableDefs);

                // Update the table.
                size = tableDefs.size();
                for (int i=0; i<size; i++) {
                   tabledef = (DBTableDef) tableDefs.elementAt(i);
                   schema = tabledef.getSchema();
                   seq = tabledef.getTable();

                   // Get the real current value of the sequence from the active database.
                   value = dbConnector.getSequenceCurrentValue(schema, seq);
                   // The map key is "schema.table", built from the same definition the sequence
                   // came from. A missing key unboxes null and throws, which ends the loop through
                   // the catch below, so only the rows added so far are shown.
                   maxval = (Integer) result.get(tabledef.getSchema()+"."+tabledef.getTable());

                   // Count the values that have errors (Max. value > current value).
                   if ((maxval != -1) && (value != -1) && (maxval > value)) {
                      errors++;
                   }

                   // Add the current values to the list.
                   addToList("SEQ_"+seq, value, tabledef.getDefaultSchema(), schema, maxval);
                }

             } catch (Exception ex) {
                CommonsCore.logException(ex);
             } finally {
                // The map is only needed while building rows, so it is cleared whether the scan
                // succeeded or failed.
                if (result != null) {
                   result.clear();
                }
             }
             return null;
          }

          @Override
          public void finished() {
             if (statusBar != null) {
                String text;
                statusBar.getMemoryController().getProgressBar().setIndeterminate(false);
                if (showStatusBar) {
                   // An empty table covers both "no sequences" and a scan that failed early. The
                   // two cases show the same message.
                   if (tableData.length == 0) {
                      text = CommonsCore.getText(ManageDBSequencesCustom.class, "NO_SEQUENCES");
                      statusBar.showMessage(text, MessageLabel.informationIcon, 10000);
                   } else
                   if (errors >= 1) {
                      text = CommonsCore.getDefaultTextWithArgs(ManageDBSequencesCustom.class, "FOUND_SEQUENCES_ERROR",
                                                    new String[] {"(%count%)", "(%errors%)"},
                                                    new String[] {String.valueOf(tableData.length), String.valueOf(errors)});
                      statusBar.showMessage(text, MessageLabel.warningIcon);
                   } else {
                      text = CommonsCore.getDefaultTextWithArgs(ManageDBSequencesCustom.class, "FOUND_SEQUENCES_OK",
                                                    new String[] {"(%count%)"},
                                                    new String[] {String.valueOf(tableData.length)});
                      statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
                   }
                }
             }
             ((AbstractTableModel) table.getModel()).fireTableDataChanged();
             table.invalidate();
             table.repaint();
             // The buttons are enabled only after the scan. The repair button depends on counted
             // errors and the clipboard button on at least one row, matching the disabled state
             // set in the constructor.
             buttonRepair_I18N.setEnabled(errors >= 1);
             buttonClipboard_I18N.setEnabled(tableData.length >= 1);
          }
      }).start();
   }

   /**
    * Add a row to the table with the given entries.
    *
    * @param sequence  Name of the sequence.
    * @param currval   Current value of the sequence in the database.
    * @param defschema Default schema name of the sequence/table.
    * @param useschema Used (existing) schema in the database.
    * @param maxval    Maximum value of the sequence regarding the table data entries
    *                  and used primary key values (or -1 if the sequence cannot be analyzed).
    */
   final void addToList(String sequence, int currval, String defschema, String useschema, int maxval) {
      // The array grows by one row per call. This runs on the worker thread while the model reads
      // tableData, and the table is only told about the change in finished().
      tableData = (Object[][]) Utils.appendElement(tableData, new Object[tableClasses.length]);

      // The index column is 1-based: it is the new length after the row is appended, so the third
      // row gets 3.
      tableData[tableData.length-1][0] = tableData.length;
      tableData[tableData.length-1][1] = sequence;
      tableData[tableData.length-1][2] = defschema;
      tableData[tableData.length-1][3] = useschema;
      tableData[tableData.length-1][4] = currval;
      // -1 is stored as null so the cell stays empty instead of showing -1. The checker and the
      // repair loop map null back to -1 when they parse it.
      tableData[tableData.length-1][5] = (maxval != -1) ? Integer.valueOf(maxval) : null;
   }


   //--- Database repairing --------------------------------------------------------

   /**
    * Display a message to the users asking if all sequences shall be repaired now or not.
    */
   private void repairSequences() {
      ChoiceDialog box = ChoiceDialog.createAskingDialog(DialogUtils.getWindowParent(this));
      JButton buttonRepair, buttonNotRepair, buttonCancel;

      // Configure the message box.
      box.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_MANAGE_SEQUENCES"));
      buttonRepair    = box.addButton(ChoiceDialog.BUTTON_YES); buttonRepair.setName("BUTTON_REPAIR");
      buttonRepair.setText   (CommonsCore.getText(getClass(), "BUTTON_REPAIR"));
      buttonNotRepair = box.addButton(ChoiceDialog.BUTTON_NO);  buttonNotRepair.setName("BUTTON_NOT_REPAIR");
      buttonNotRepair.setText(CommonsCore.getText(getClass(), "BUTTON_NOT_REPAIR"));
      buttonCancel    = box.addButton(ChoiceDialog.BUTTON_CANCEL);  buttonCancel.setName("BUTTON_CANCEL");
      box.setMessageText(CommonsCore.getText(getClass(), "DIALOG_TEXT"));
      // Cancel is the default so the destructive repair needs an explicit click.
      box.setDefaultButton(2);
      box.setSize(450, 220);

      // Register the dialog under its event name before it is shown.
      String event = "Commons_ChoiceDialogManageSequences";
      // The dialog is handed to the event before it is shown and the event is notified after it
      // closes. This order brackets the dialog's lifetime.
      CommonsCore.getEventValue(event, box);

      // Execute the dialog and wait for the user choice.
      int choice = box.execute();

      // Notify the event after the dialog was closed.
      CommonsCore.notifyEvent(event);

      // Handle the user decision.
      if ((choice != 1) && (choice != 2)) {
         (new BackgroundWorker(1) {

             private int errors = 0;

             @Override
             public Object construct() {
                try {
                   if (statusBar != null) {
                      String text = CommonsCore.getText(ManageDBSequencesCustom.class, "REPAIRING");
                      statusBar.showMessage(text, MessageLabel.gearIcon);
                      statusBar.getMemoryController().getProgressBar().setIndeterminate(true);
                      // The whole component is disabled while the repair runs so no second repair
                      // or rescan can start on the same tableData. This happens only when a status
                      // bar is set.
                      GuiUtils.setEnabledRecursive(ManageDBSequencesCustom.this, false);
                   }

                   // Reset the sequences in the database, that have a calculated value that is
                   // greater than the current value.
                   String seq, schema;
                   int currValue, maxValue;
                   for (Object[] tableRow : tableData) {
                      // Values are read back through String.valueOf and parsed, so a null max.
                      // value cell becomes "null" and falls back to -1.
                      currValue = NumberUtils.parseIntOrDefault(String.valueOf(tableRow[4]), -1);
                      maxValue = NumberUtils.parseIntOrDefault(String.valueOf(tableRow[5]), -1);
                      // This is the same test as the highlight checker and the scan count. A -1 on
                      // either side means the value is unknown, so that row is never reset, and a
                      // matching value needs no reset either.
                      if ((maxValue != -1) && (currValue != -1) && (maxValue > currValue)) {
                         seq = (String) tableRow[1];
                         schema = (String) tableRow[3];
                         // Rows are built in addToList with a "SEQ_" prefix on the name; skipping
                         // exactly 4 characters turns "SEQ_ORDERS" back into "ORDERS" for the
                         // database calls. If that prefix changes, this offset must change with
                         // it.
                         seq = seq.substring(4);

                         // Only sequences that still exist are reset. A missing sequence is
                         // skipped without counting as an error, so the success message can appear
                         // even though nothing was changed.
                         if (dbConnector.checkSequenceExists(schema, seq)) {
                            if (!dbConnector.resetSequence(schema, seq, maxValue)) {
                               errors++;
                            }
                         }
                      }
                   }

                } catch (Exception ex) {
                   CommonsCore.logException(ex);
                }
                return null;
             }
             @Override
             public void finished() {
                if (statusBar != null) {
                   String text;
                   statusBar.getMemoryController().getProgressBar().setIndeterminate(false);
                   // Re-enabling all children also turns the repair and clipboard buttons on,
                   // whatever their state was before the repair.
                   GuiUtils.setEnabledRecursive(ManageDBSequencesCustom.this, true);
                   if (errors >= 1) {
                      text = CommonsCore.getText(ManageDBSequencesCustom.class, "REPAIR_ERROR");
                      statusBar.showMessage(text, MessageLabel.warningIcon);
                   } else {
                      text = CommonsCore.getText(ManageDBSequencesCustom.class, "REPAIR_SUCCESS");
                      statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
                      // The table is rescanned silently after a success so the fixed rows lose
                      // their highlight. After errors the old rows stay, leaving the failures
                      // visible.
                      updateTable(false);
                   }
                }
             }
         }).start();
      } else {
         if (statusBar != null) {
            String text = CommonsCore.getText(ManageDBSequencesCustom.class, "REPAIR_ABORTED");
            statusBar.showMessage(text, MessageLabel.informationIcon, 15000);
         }
      }
   }


   //--- Interface ConfigurableUnit ------------------------------------------------

   /**
    * Method to configure the unit from the given configuration.
    *
    * @param key     The unique unit key name (separately required, as multiple unit
    *                instances can be registered with the same class type).
    * @param config  The configuration source (not NULL).
    */
   @Override
   public void configureUnit(String key, Configuration config) {

      // Restore the table settings from the configuration.
      ComponentStateUtils.restoreTable(key, config, table, "table");
   }

   /**
    * Method to store all data from the unit in the given configuration.
    *
    * @param key     The unique unit key name (separately required, as multiple unit
    *                instances can be registered with the same class type).
    * @param config  The configuration target (not NULL).
    */
   @Override
   public void storeUnit(String key, Configuration config) {

      // Save the table settings to the configuration.
      ComponentStateUtils.saveTable(key, config, table, "table");
   }

   /**
    * Method called when the ConfigurableUnit was registered.
    *
    * @param work  The workspace that hosts all ConfigurableUnits.
    * @param key   The unique unit key name (separately required, as multiple unit
    *              instances can be registered with the same class type).
    */
   @Override
   public void unitRegistered(Workspace work, String key) {
   }

   /**
    * Method called when the ConfigurableUnit was unregistered.
    *
    * @param work  The workspace that hosts all ConfigurableUnits.
    * @param key   The unique unit key name (separately required, as multiple unit
    *              instances can be registered with the same class type).
    */
   @Override
   public void unitUnregistered(Workspace work, String key) {
   }


   //--- Interface ActionListener --------------------------------------------------

   /**
    * Handle actions that are performed on components if this listener
    * is assigned. The component causing the event is then compared with
    * all listened components and action is executed.
    * <p>This method must not execute long operations, because other
    * events will hang during this time. This method should not use the
    * default synchronized SwingUtilities.invokeAndWait() methods to
    * synchronize with the GUI.
    *
    * @param event   Object containing all event information.
    */
   @Override
   public void actionPerformed(ActionEvent event) {

      // The actions are executed later in the GUI thread. Do not use
      // invokeAndWait, because this might block the thread.
      SwingUtilities.invokeLater(() -> {
         Object source = event.getSource();

         if (source == buttonRepair_I18N) {
            repairSequences();
         } else
         if (source == buttonClipboard_I18N) {
            try {
               // The whole tableData array is copied as tab-separated text, using the rows as they
               // are now.
               GuiUtils.copyTextToClipboard(StringUtils2.toTabularText(tableData, 5, null));
               String text = CommonsCore.getText(ManageDBTablesCustom.class, "ON_CLIPBOARD");
               // The text key belongs to ManageDBTablesCustom, not this class. statusBar is used
               // without a null check, and a resulting exception is swallowed by the empty catch.
               statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
            } catch (Exception ex) {
            }
         }
      });
   }


   //--- Component creation and initialization methods -----------------------------

   /**
    * This method is called from within the constructor to initialize
    * this component. All contents of this method can be modified.
    */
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
      table = new JTable();
      JPanel panel5 = new JPanel();
      JPanel panel4 = new JPanel();
      buttonClipboard_I18N = new JButton();
      buttonRepair_I18N = new JButton();

      //======== this ========
      setBorder(BorderFactory.createEmptyBorder());
      setName("this");
      setLayout(new BorderLayout());

      //======== panel1 ========
      {
         panel1.setName("panel1");
         // The rows of this layout are the info panel, the table filling the remaining height, and
         // the button bar.
         panel1.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
         ((TableLayout)panel1.getLayout()).setHGap(5);

         //======== panel2 ========
         {
            panel2.setBorder(new EmptyBorder(5, 10, 20, 10));
            panel2.setName("panel2");
            panel2.setLayout(new TableLayout(new double[][] {
               {TableLayout.PREFERRED, TableLayout.FILL},
               {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
            ((TableLayout)panel2.getLayout()).setHGap(15);
            ((TableLayout)panel2.getLayout()).setVGap(5);

            //---- labelConnection_I18N ----
            labelConnection_I18N.setText("Connection");
            labelConnection_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
            labelConnection_I18N.setName("labelConnection_I18N");
            panel2.add(labelConnection_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

            //---- labelConnection ----
            labelConnection.setText("Oracle");
            labelConnection.setHorizontalTextPosition(SwingConstants.LEADING);
            labelConnection.setIconTextGap(10);
            labelConnection.setName("labelConnection");
            panel2.add(labelConnection, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

            //---- labelDBHost_I18N ----
            labelDBHost_I18N.setText("Server");
            labelDBHost_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
            labelDBHost_I18N.setName("labelDBHost_I18N");
            panel2.add(labelDBHost_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

            //---- labelDBHost ----
            labelDBHost.setText("dbhost.example");
            labelDBHost.setHorizontalTextPosition(SwingConstants.LEADING);
            labelDBHost.setIconTextGap(10);
            labelDBHost.setName("labelDBHost");
            panel2.add(labelDBHost, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

            //---- labelDB_I18N ----
            labelDB_I18N.setText("Database");
            labelDB_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
            labelDB_I18N.setName("labelDB_I18N");
            panel2.add(labelDB_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));

            //---- labelDB ----
            labelDB.setText("Oracle Database 11g");
            labelDB.setHorizontalTextPosition(SwingConstants.LEADING);
            labelDB.setIconTextGap(10);
            labelDB.setName("labelDB");
            panel2.add(labelDB, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.FULL, TableLayout.FULL));
         }
         panel1.add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

         //======== scrollPane ========
         {
            scrollPane.setName("scrollPane");

            //---- table ----
            table.setModel(new DefaultTableModel(
               new Object[][] {
               },
               new String[] {
                  "#", "Sequence", "Default Schema", "Used Schema", "Current Value", "Max. Value"
               }
            ));
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Auto-resize is off, so the preferred widths set in the constructor are kept and the
            // table scrolls horizontally.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setName("table");
            scrollPane.setViewportView(table);
         }
         panel1.add(scrollPane, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

         //======== panel5 ========
         {
            panel5.setBorder(new EmptyBorder(5, 5, 0, 5));
            panel5.setName("panel5");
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

               //---- buttonRepair_I18N ----
               buttonRepair_I18N.setText("Repair Sequences");
               buttonRepair_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/wrench_16.png")));
               buttonRepair_I18N.setToolTipText("Reset the sequences to proper values for the database tables");
               buttonRepair_I18N.setName("buttonRepair_I18N");
               panel4.add(buttonRepair_I18N);
            }
            panel5.add(panel4, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
         }
         panel1.add(panel5, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
      }
      add(panel1, BorderLayout.CENTER);
   }


   //--- Class fields --------------------------------------------------------------

   private JPanel panel1;
   private JPanel panel2;
   private JLabel labelConnection_I18N;
   private JLabel labelConnection;
   private JLabel labelDBHost_I18N;
   private JLabel labelDBHost;
   private JLabel labelDB_I18N;
   private JLabel labelDB;
   JTable table;
   JButton buttonClipboard_I18N;
   JButton buttonRepair_I18N;
}
