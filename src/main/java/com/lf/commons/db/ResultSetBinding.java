package com.lf.commons.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Class that binds application components in graphical interfaces and attributes in SQL
 * database result sets together and facilitates their exchange.<br>
 * There is a data exchange between application components and <u>JDBC</u> result sets (both ways):<br>
 * <ul>
 * <li>when data is read (displayed, loaded), data from the database is inserted in the GUI,</li>
 * <li>while when data is written (saved, dumped) data from the GUI is updated the database.</li>
 * </ul>
 * The binding map that provides the association between application components, result sets
 * and the columns in the result sets is automatically generated based on matching of:<br>
 * <ul>
 * <li>components <code>name</code> property (i.e. setName(...)), that must specify the
 * target database <u>SQL</u> column at its last field: xxx_yyy_zzz ⇔ DBFIELD, where
 * DBFIELD must match a column name in the target <code>ResultSet</code>.</li>
 * <li>the given GUI container components collection.</li>
 * </ul>
 * The following application components (<u>SWING</u>) <i><u>with text</u></i>
 * are supported by this class:<br>
 * <ul>
 * <li><i>JTextField, JFormattedTextField, JPasswordField, JTextArea</i></li>
 * <li><i>JComboBox, HistoryComboBox</i></li>
 * <li><i>JCheckBox</i></li>
 * </ul>
 * Returned components contain all the components that can be matched. If no containers
 * are given, an <code>IllegalArgumentException</code> is thrown.<br>
 */
public class ResultSetBinding {
    //Binding name, used in log messages
    protected String name = null;

    //Components binding map per result set
    protected Hashtable bindingMaps = null;

    //Connector cache per result set
    protected Hashtable cacheConnectors = null;

    //Analytics components data load failures
    protected Vector loadLosers = null;

    //Analytics components data write failures
    protected Vector writeLosers = null;

    /**
     * Design time constructor only.
     * @throws  InstantiationException if not called at design time.
     */
    public ResultSetBinding() throws InstantiationException {
        if (!java.beans.Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Creates a binding with the given name.
     * @param   name  the binding name, used in log messages.
     */
    public ResultSetBinding(String name) {
        super();
        this.name = name;
    }

    /**
     * Releases the resources used by this binding.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        super.finalize();
        //Mapping between Resultset-->(dbfield, component)
        if (bindingMaps != null) {
            for (Enumeration eNum = bindingMaps.keys(); eNum.hasMoreElements();)
                ((FormatProperties) bindingMaps.get(eNum.nextElement())).clear();
            bindingMaps.clear();
        }

        //Mapping between Resultset-->Connector
        if (cacheConnectors != null) cacheConnectors.clear();

        //Analytics components data load/write failures
        if (loadLosers != null) loadLosers.removeAllElements();
        if (writeLosers != null) writeLosers.removeAllElements();
    }

    /**
     * Creates a binding between the containers/components and one database connector's result set. The
     * connector is cached in this binding and is used for loading/writing.
     * @param connector the database connector used to read and update the result set.
     * @param rs the result set of interest from the given connector that needs to be binded.
     * @param containers one or more application containers.
     * @return the binding map that was created.
     * @throws IllegalArgumentException if no containers are given.
     */
    public synchronized FormatProperties addBinding(DatabaseConnector connector, ResultSet rs, Container... containers) {
        //Sanity check, create bindings
        if (bindingMaps == null) cacheConnectors = new Hashtable(1);
        // The connector cache is only created when no binding map exists yet, so once bindingMaps
        // is set every later call reuses the same cache and replaces any earlier connector stored
        // for this result set.
        cacheConnectors.put(rs, connector);

        //Validation
        if (containers.length == 0) throw new IllegalArgumentException("Parameter containers is invalid, specify at least one container");

        //Create the new map
        FormatProperties mapRS = new FormatProperties(0);

        //Sanity check, create binding
        if (bindingMaps == null) bindingMaps = new Hashtable(1);
        // A result set bound a second time gets a fresh map that replaces the previous one, while
        // the loser vectors keep the earlier column names, so repeated bindings leave duplicates
        // in them.
        bindingMaps.put(rs, mapRS);

        //Sanity check, create Resultset's loser components to track
        if (loadLosers == null) loadLosers = new Vector(0);
        if (writeLosers == null) writeLosers = new Vector(0);

        //Container's components
        Vector comps = new Vector(0);

        //Matching name pattern
        String strMatch;

        //Bind components with database columns
        try {
            // Column names are upper-cased so the last field of a component name must be written
            // in upper case to match, e.g. "txt_cust_NAME" binds to column "name" but
            // "txt_cust_name" does not.
            ResultSetMetaData md = rs.getMetaData();
            int nCols = md.getColumnCount();
            //Capture label from result set throught its meta data...
            String colSet[] = new String[nCols];
            for (int i = 1; i <= nCols; i++)
                colSet[i - 1] = md.getColumnName(i).toUpperCase();

            //Process only result sets with at least one column
            if (colSet.length >= 1) {
                //Process containers
                for (Container container: containers)
                    //Get matching components inside given container
                    GuiUtils.collectComponents(container, comps, null);

                //Iterate stored comps, and filter them
                for (Component comp: (Vector<Component>) comps) {
                    // Unnamed components are skipped; a name is matched only by the text after its
                    // last underscore once the I18N tag is stripped, e.g. "I18N_lbl_client_CODE"
                    // becomes "lbl_client_CODE" and binds to CODE.
                    strMatch = comp.getName();
                    if (strMatch == null) continue;
                    //Remove tag prefix/postfix
                    strMatch = strMatch.replaceFirst("(^I18N_)", "");
                    strMatch = strMatch.replaceFirst("(_I18N$)", "");
                    //Split fields
                    String[] fields = strMatch.split("[_]");
                    //Only names with at least two fields participate
                    if (fields.length >= 2) {
                        //Filter by database column label
                        strMatch = fields[fields.length - 1];
                        // Components are visited in the order collected from the containers, so
                        // the first component whose name ends in a given column wins and later
                        // ones only log a duplicate warning.
                        if (Utils.arrayContains(strMatch, colSet)) {
                            //Unique map keeps the first entry...
                            if (!mapRS.containsKey(strMatch)) {
                                //Map component to result set's column
                                mapRS.put(strMatch, comp);
                                //Put component in loaders#: no data yet!
                                loadLosers.addElement(strMatch);
                                //Put component in writers#: no write yet!
                                writeLosers.addElement(strMatch);
                            } else
                                //Report duplicate match
                                CommonsCore.logMessageCodeWithArgs("COMMONS-0026", java.util.logging.Level.WARNING, new String[] { "(%field%)" }, new String[] { strMatch });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A metadata failure is logged and not rethrown, so the caller still gets a map,
            // possibly partly filled or empty.
            CommonsCore.logException(e);
        } finally {
            //Clear temporary collector
            comps.removeAllElements();
        }

        //Return built map
        CommonsCore.logMessageCodeWithArgs("COMMONS-0027", java.util.logging.Level.CONFIG, new String[] { "(%count%)", "(%target%)"}, new String[] { String.valueOf(mapRS.size()), name != null ? name: "?"});
        // The returned map is the same instance stored for rs, so changes made by the caller
        // affect later loads and writes.
        return mapRS;
    }

    /**
     * Loads the GUI components from data supplied by the given result set binding. The
     * loading is done in the <b>calling thread context compatibility (JDBC)</b>.
     * @param rs the database result set with the data to load the components.
     * @return <code>true</code>for success load, <code>false</code>otherwise.
     * @throws IllegalArgumentException for invalid parameters.
     * @throws IllegalStateException if called in <b>EDT</b> context.
     */
    public boolean loadComponentsThr(ResultSet rs) {
        //Check running thread (EDT)
        if (javax.swing.SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("Do not call from EDT");

        //Check binding map
        if (bindingMaps == null || !bindingMaps.containsKey((rs))) throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");

        //Fetch the binding map of the resultset
        FormatProperties mapRS = (FormatProperties) bindingMaps.get(rs);
        //Column being processed, for error reporting
        String colName = null;

        // Columns are walked in result set order and only those present in the map are touched;
        // map entries for columns no longer in the result set are ignored.
        try {
            //1."Load" structure of the given resultset
            ResultSetMetaData md = rs.getMetaData();
            int nCols = md.getColumnCount();
            String colSet[] = new String[nCols];
            for (int i = 1; i <= nCols; i++)
                colSet[i - 1] = md.getColumnName(i).toUpperCase();

            //Fetch connector for passed resultset
            DatabaseConnector connector = (DatabaseConnector) cacheConnectors.get(rs);
            //Column string value
            String strMatch;

            //2.Bind components one-by-one
            Component comp;
            // A failing column aborts the rest of the loop, so columns after it are not loaded and
            // remain listed as load losers.
            for (String column: colSet) {
                //Set colName field for debug exception
                colName = column;
                //Get bind component
                comp = (Component) mapRS.get(colName);
                //Fill-in data
                if (comp != null) {
                    // Only text components and check boxes are loaded here; combo boxes bound to
                    // this result set are left for loadComponentsEDT and stay in the load losers
                    // until then.
                    if (comp instanceof JTextComponent) {
                        //Fetch string value
                        strMatch = connector.getBindingString(rs, colName);
                        //Force empty string value for blank values
                        ((JTextComponent) comp).setText(strMatch != null && strMatch.trim().isEmpty() ? "" : strMatch);
                        //Remove component from wreck bag
                        loadLosers.removeElement(colName);
                    } else if (comp instanceof javax.swing.JCheckBox) {
                        //Force set accordingly (Y/N literals)
                        ((javax.swing.JCheckBox) comp).setSelected("Y".equals(connector.getBindingString(rs, colName)) ? true: false);
                        //Remove component from wreck bag
                        loadLosers.removeElement(colName);
                    }
                }
            }

            //Conventional return
            return true;
        } catch (Exception e) {
            // The column name logged is the one that was being processed when the exception
            // occurred, or null if metadata reading failed.
            CommonsCore.logMessage(java.util.logging.Level.WARNING, Utils.getCallingMethod(true) + ": dbfield=" +  colName);
            CommonsCore.logException(e);
        }

        //Error on load occurred
        return false;
    }

    /**
     * Loads the GUI components from data supplied by the given result set binding. The
     * loading shall be done in the <b>AWT Event Dispatach Thread {EDT}</b>.
     * @param rs the database result set with the data to load the components.
     * @return <code>true</code>for success load, <code>false</code>otherwise.
     * @throws IllegalArgumentException for invalid parameters.
     * @throws IllegalStateException if called in non {EDT} context.
     */
    public boolean loadComponentsEDT(ResultSet rs) {
        //Check running thread (EDT)
        if (!javax.swing.SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("Do not call from thread");

        //Check binding map
        if (bindingMaps == null || !bindingMaps.containsKey((rs))) throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");

        //Fetch the binding map of the resultset
        FormatProperties mapRS = (FormatProperties) bindingMaps.get(rs);
        //Column being processed, for error reporting
        String colName = null;

        try {
            //1."Load" structure of the given resultset
            ResultSetMetaData md = rs.getMetaData();
            int nCols = md.getColumnCount();
            String colSet[] = new String[nCols];
            for (int i = 1; i <= nCols; i++)
                colSet[i - 1] = md.getColumnName(i).toUpperCase();

            //Fetch connector for passed resultset
            DatabaseConnector connector = (DatabaseConnector) cacheConnectors.get(rs);
            //Column string value
            String strMatch;

            //2.Bind components one-by-one
            Component comp;
            // Only combo boxes are loaded here, since their selection must change on the event
            // dispatch thread; text fields and check boxes are handled by loadComponentsThr.
            for (String column: colSet) {
                //Set colName field for debug exception
                colName = column;
                //Get bind component
                comp = (Component) mapRS.get(colName);
                //Fill-in data
                if (comp != null) {
                    // A value not found among the combo items leaves the current selection
                    // unchanged but the column still counts as loaded.
                    if (comp instanceof JComboBox) {
                        //Fetch string value from database
                        strMatch = connector.getBindingString(rs, colName);

                        //Set combobox value only if read from database is in list
                        if (strMatch != null) {
                            //Pick a combobox item based on the database value
                            ComboItem cItem = ComboBoxUtils.findItemByStringValue(((JComboBox) comp), strMatch.trim());
                            if (cItem != null)
                                ((JComboBox) comp).setSelectedItem(cItem);
                        }

                        //Remove component from wreck bag
                        loadLosers.removeElement(colName);
                    } else if (comp instanceof HistoryComboBox) {
                        //Fetch string value
                        strMatch = connector.getBindingString(rs, colName);
                        //Force empty string value for blank values
                        ((HistoryComboBox) comp).setText(strMatch != null && strMatch.trim().isEmpty() ? "": strMatch);
                        //Remove component from wreck bag
                        loadLosers.removeElement(colName);
                    }
                }
            }

            //Conventional return
            return true;
        } catch (Exception e) {
            CommonsCore.logMessage(java.util.logging.Level.WARNING, Utils.getCallingMethod(true) + ": dbfield=" +  colName);
            CommonsCore.logException(e);
        }

        //Error on load occurred
        return false;
    }

    /**
     * Prints to <code>System.out</code> the components that FAILED the last data load of a
     * <b>JDBC resultset</b>.
     */
    public void debugPrintLoadLosers() {
        //Bundle components#loaders/formatter context
        if (loadLosers != null && !loadLosers.isEmpty()) {
            //Missbind
            String colName;
            //Line formatter
            StringBuilder strBuffer = new StringBuilder("\n\n  ");
            //Line number format
            NumberFormat lineFormat = new DecimalFormat("000");

            // Entries are numbered from 1 with three digits, e.g. the second loser prints as "002.
            // dbfield = CODE".
            try {
                //Create line formatting context
                for (int i = 1, nObjects = loadLosers.size(); i <= nObjects; i++) {
                    //Column of the unloaded component
                    colName = (String) loadLosers.elementAt((i - 1));
                    strBuffer.append(lineFormat.format(i)).append(". dbfield = ").append(colName).append("\n  ");
                }
            } catch (Exception e) {
                strBuffer.append("\n  ResultSetBinding.debugPrintLoadLosers: ").append(e.getMessage());
                CommonsCore.logException(e);
            }
            //Show bundle data
            System.out.println(Utils.getCallingMethod(false) + strBuffer);
        }
    }

    /**
     * Write the data from the GUI components recorded by this binding to the given <b>JDBC
     * resultset</b>. The writing is done in the <b>calling thread context compatibility (JDBC)</b>.
     * @param rs the result set to receive data from the GUI components.
     * @return <code>true</code>for success write operation, <code>false</code>otherwise.
     * @throws IllegalArgumentException for invalid parameters.
     * @throws IllegalStateException if called in <b>EDT</b> context.
     */
    public boolean writeComponentsThr(ResultSet rs) {
        //Check running thread (EDT)
        if (javax.swing.SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("Do not call from EDT");

        //Check binding map
        if (bindingMaps == null || !bindingMaps.containsKey((rs))) throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");

        //Fetch the binding map of the resultset
        FormatProperties mapRS = (FormatProperties) bindingMaps.get(rs);
        //Column being processed, for error reporting
        String colName = null;

        try {
            //1."Load" structure of the given resultset
            ResultSetMetaData md = rs.getMetaData();
            int nCols = md.getColumnCount();
            String colSet[] = new String[nCols];
            for (int i = 1; i <= nCols; i++)
                colSet[i - 1] = md.getColumnName(i).toUpperCase();

            //Fetch connector for passed resultset
            DatabaseConnector connector = (DatabaseConnector) cacheConnectors.get(rs);
            //Selected combobox item
            Object component;

            //2.Bind components one-by-one
            Component dColumn;
            // Check boxes write "Y" or "N", the same literals loadComponentsThr reads back; a
            // combo item writes its value rather than its display text, and an empty selection
            // writes NULL.
            for (String column: colSet) {
                //Set colName field for debug exception
                colName = column;
                //Get bind component
                dColumn = (Component) mapRS.get(colName);
                //Fill-in data (component ==> dbfield/entity's column)
                if (dColumn != null) {
                    // This runs off the event dispatch thread yet reads Swing component state
                    // directly, and a failing column stops the loop so later columns stay listed
                    // as write losers.
                    if (dColumn instanceof JTextComponent) {
                        //Update jdbc/db
                        connector.updateBindingString(rs, colName, ((JTextComponent) dColumn).getText());
                        //Remove component from wreck bag
                        writeLosers.removeElement(colName);
                    } else if (dColumn instanceof JComboBox) {
                        //What's in it? Combo item container?
                        component = ((JComboBox<?>) dColumn).getSelectedItem();
                        //Update jdbc/db
                        connector.updateBindingString(rs, colName, component == null ? null: component instanceof ComboItem ? String.valueOf(((ComboItem) component).getValue()): String.valueOf(component));
                        //Remove component from wreck bag
                        writeLosers.removeElement(colName);
                    } else if (dColumn instanceof HistoryComboBox) {
                        //Update jdbc/db
                        connector.updateBindingString(rs, colName, ((HistoryComboBox) dColumn).getText());
                        //Remove component from wreck bag
                        writeLosers.removeElement(colName);
                    } else if (dColumn instanceof javax.swing.JCheckBox) {
                        //Force write accordingly (Y on selected=true)
                        connector.updateBindingString(rs, colName, (((javax.swing.JCheckBox) dColumn).isSelected() ? "Y": "N"));
                        //Remove component from wreck bag
                        writeLosers.removeElement(colName);
                    }
                }
            }

            //Conventional return
            return true;
        } catch (Exception e) {
            // Any failure is reported through the log and the false return only; no exception
            // reaches the caller.
            CommonsCore.logMessage(java.util.logging.Level.WARNING, Utils.getCallingMethod(true) + ": dbfield=" +  colName);
            CommonsCore.logException(e);
        }

        //Error on write occurred
        return false;
    }

    /**
     * Prints to <code>System.out</code> the components that FAILED the last data write to a
     * <b>JDBC resultset</b>.
     */
    public void debugPrintWriteLosers() {
        //Bundle components#loaders/formatter context
        if (writeLosers != null && !writeLosers.isEmpty()) {
            //Missbind
            String colName;
            //Line formatter
            StringBuilder strBuffer = new StringBuilder("\n\n  ");
            //Line number format
            NumberFormat lineFormat = new DecimalFormat("000");

            // The list is never reset after a successful write, so it shows columns that were
            // never written since binding.
            try {
                //Create line formatting context
                for (int i = 1, nObjects = writeLosers.size(); i <= nObjects; i++) {
                    //Column of the unwritten component
                    colName = (String) writeLosers.elementAt((i - 1));
                    strBuffer.append(lineFormat.format(i)).append(". dbfield = ").append(colName).append("\n  ");
                }
            } catch (Exception e) {
                strBuffer.append("\n  ResultSetBinding.debugPrintWriteLosers: ").append(e.getMessage());
                CommonsCore.logException(e);
            }
            //Show bundle data
            System.out.println(Utils.getCallingMethod(false) + strBuffer);
        }
    }

    /**
     * Prints to <code>System.out</code> the binding content for the given binding associative
     * map, where:
     * <ul>
     * <li><b>K:</b> the resultset column dbfield (i.e. NUMERO_CUENTA)</li>
     * <li><b>V:</b> the bound graphical component (i.e. javax.swing.JTextField)</li>
     * </ul>
     * Use this call as a debug tool.
     * @param bindings associative map returned by {@link #addBinding}
     */
    public static void debugPrint(FormatProperties bindings) {
        //Bundle components#loader/formatter context
        StringBuilder strBuffer = new StringBuilder("\n\n  ");

        //Binding components variables#
        String colName;
        Component comp;
        int hdrIdx = 1;

        //Line formatter
        NumberFormat lineFormat = new DecimalFormat("000");

        try {
            // hdrIdx advances with each key, giving 1-based line numbers; entry order follows the
            // map's enumeration, not column order.
            for (Enumeration e = bindings.keys(); e.hasMoreElements(); hdrIdx++) {
                //Column name
                colName = (String) e.nextElement();
                //Bound component
                comp = (Component) bindings.get(colName);
                //Component class name
                strBuffer.append(lineFormat.format((hdrIdx))).append(". dbfield = ").append(colName).append(", comp = ").append(comp.getClass().getSimpleName()).append("\n  ");
            }
        } catch (Exception e) {
            strBuffer.append("\n  ResultSetBinding.debugPrint: ").append(e.getMessage());
            CommonsCore.logException(e);
        }
        //Show bundle data
        System.out.println(Utils.getCallingMethod(false) + strBuffer);
    }
}
