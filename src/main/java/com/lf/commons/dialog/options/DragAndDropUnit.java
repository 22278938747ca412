/*
 * Builds an options page that lists registered Drag & Drop gestures in a table, with an enabled
 * checkbox per row, a master checkbox and Enable All/Disable All buttons, and saves the choices in
 * a Configuration. Callers register gestures with addGesture first. The widgets are built lazily
 * by init when the unit is first shown, and configureUnit then merges the stored flags into
 * dndData, the row array the table model reads directly. storeUnit writes the rows back as 1-based
 * indexed id/enabled entries plus a count under the unit path, and the static helpers read or
 * change those same keys without a UI instance.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.r.renderer.StringRenderer;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FormatProperties;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Provides a GUI for enabling/disabling special Drag & Drop gestures.
 * <p>
 * Note: You have to manually register allowed gestures.
 *
 * @see #addGesture(String, String, String)
 */
public class DragAndDropUnit
    extends JPanel
    implements OptionsUnit,
        ConfigurableUnit,
        ActionListener,
        ItemListener {
    /**
     * Classpath location of the 16-pixel icon; getSmallIcon passes its string form to IconCache as
     * the lookup key.
     */
    public static URL ICON_SMALL =
            DragAndDropUnit.class.getResource(
                    "/com/lf/commons/resource/document_exchange_16.png");

    /**
     * Header texts for the three visible columns, filled by init from translated texts.
     */
    protected String[] dndColumns = null;
    /**
     * Column classes for Type, Description, Enabled and the gesture id; Boolean in slot 2 makes
     * JTable show that column as a checkbox.
     */
    protected Class[] dndClasses = {String.class, String.class, Boolean.class, String.class};
    /**
     * One row per registered gesture: type, description, enabled flag and id. It starts empty and
     * is replaced wholesale by configureUnit.
     */
    protected Object[][] dndData = new Object[0][4];
    protected DefaultTreeModel model = null;
    /**
     * Set by the first init call so later calls return at once; isModified also reports it.
     */
    protected boolean initialized = false;
    /**
     * Components matched by the last find, kept so resetSearch can undo their highlighting.
     */
    protected Vector matches = null;

    /**
     * Registered gestures keyed by id, each value a two-element array of type and description; it
     * stays null until the first addGesture.
     */
    protected FormatProperties allowedGestureIDs = null;

    /** Creates a new instance of DragAndDropUnit */
    @Translations(
            entries = {
                @TranslationEntry(key = "OVERVIEW_TEXT", value = "Drag & Drop"),
                @TranslationEntry(
                        key = "TITLE",
                        value = "Control Drag & Drop gestures provided by this application"),

                @TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
                @TranslationEntry(key = "COLUMN_DESC", value = "Description"),
                @TranslationEntry(key = "COLUMN_ENABLED", value = "Enabled")
            })
    public DragAndDropUnit() {
        // Outside design time no widget exists until init runs, so the fields for the checkbox,
        // table and buttons are null before the unit is first shown.
        if (Beans.isDesignTime()) {
            initComponents();
        }
    }

    /**
     * Does the one-time UI setup; unitBecomesShown calls it on every show, and the initialized
     * guard makes repeat calls cheap.
     */
    protected void init() {
        if (initialized) return;

        initialized = true;

        initComponents();
        CommonsCore.registerObject(this, DragAndDropUnit.class);

        // The listener is attached before updateComps syncs the buttons and table with the
        // checkbox, so every later toggle keeps them in step.
        checkBoxEnable_I18N.addItemListener(this);
        updateComps();

        dndColumns = new String[3];

        dndColumns[0] = CommonsCore.getText(DragAndDropUnit.class, "COLUMN_TYPE");
        dndColumns[1] = CommonsCore.getText(DragAndDropUnit.class, "COLUMN_DESC");
        dndColumns[2] = CommonsCore.getText(DragAndDropUnit.class, "COLUMN_ENABLED");

        // The model reads the dndData field on every call, so a new array assigned by
        // configureUnit shows up after fireTableDataChanged. getColumnCount comes from the three
        // headers, which keeps the id in slot 3 out of view.
        AbstractTableModel tableModel =
                new AbstractTableModel() {
                    public int getColumnCount() {
                        return dndColumns.length;
                    }

                    public String getColumnName(int col) {
                        return dndColumns[col];
                    }

                    public Class getColumnClass(int col) {
                        return dndClasses[col];
                    }

                    public int getRowCount() {
                        return dndData.length;
                    }

                    public Object getValueAt(int row, int col) {
                        return dndData[row][col];
                    }

                    // Edits to the Enabled checkbox are written straight into dndData, which
                    // storeUnit later persists.
                    public void setValueAt(Object value, int row, int col) {
                        dndData[row][col] = value;
                    }

                    // Only the Enabled column can be edited; type and description are read-only.
                    public boolean isCellEditable(int row, int col) {
                        return col == 2;
                    }
                };

        try {
            Runnable runnable = () -> tableGestures.setModel(tableModel);

            // Swing models are set on the event dispatch thread. On that thread the code runs
            // directly, because invokeAndWait throws when called from it.
            if (SwingUtilities.isEventDispatchThread()) runnable.run();
            else SwingUtilities.invokeAndWait(runnable);

        } catch (Exception ex) {
        }

        // Widths for the Type, Description and Enabled columns, in that order.
        tableGestures.getColumnModel().getColumn(0).setPreferredWidth(140);
        tableGestures.getColumnModel().getColumn(1).setPreferredWidth(220);
        tableGestures.getColumnModel().getColumn(2).setPreferredWidth(50);

        tableGestures.setShowGrid(true);
        tableGestures.getTableHeader().setReorderingAllowed(false);
        tableGestures.setDefaultRenderer(String.class, new StringRenderer());

        buttonEnable_I18N.addActionListener(this);
        buttonDisable_I18N.addActionListener(this);
    }

    protected void finalize() throws Throwable {
        super.finalize();

        if (matches != null) {
            matches.removeAllElements();
        }

        if (allowedGestureIDs != null) {
            allowedGestureIDs.clear();
        }
    }

    /**
     * Registers one gesture the page may show; configureUnit only builds rows for ids registered
     * here, so calls must come before it.
     */
    public synchronized void addGesture(String id, String type, String desc) {
        if (allowedGestureIDs == null) {
            allowedGestureIDs = new FormatProperties(1);
        }

        // type and desc become table cells, so null is rejected with an exception; id is passed to
        // put unchecked.
        if (type == null) {
            throw new NullPointerException();
        }

        if (desc == null) {
            throw new NullPointerException();
        }

        allowedGestureIDs.put(id, new Object[] {type, desc});
    }

    /**
     * Rebuilds the rows from the registered gestures and the stored flags. It uses tableGestures
     * and allowedGestureIDs, so it expects init and at least one addGesture call beforehand.
     */
    public void configureUnit(String path, Configuration config) {
        ComponentStateUtils.restoreCheckBox(path, config, checkBoxEnable_I18N, "checkBoxEnable");

        ComponentStateUtils.restoreTable(path, config, tableGestures, "tableGestures");

        int ids = this.allowedGestureIDs.size();

        // Maps each registered id found in the stored entries to its stored enabled flag.
        FormatProperties dropped = new FormatProperties(ids);

        // Reads the indexed entries 1..n, where n is the larger of path:count and the number of
        // gestures registered now, so stored entries beyond the registered count are still read.
        int stored = ids;
        try {
            stored = Math.max(ids, config.getInt(path + ":count"));
        } catch (Exception ex) {

        }

        for (int i = 0; i < stored; i++) {
            try {
                // Missing indexes are skipped, and a failure reading one entry skips only that
                // entry.
                if (!config.contains(path + ":" + (i + 1) + ".id")) {

                    continue;
                }

                String id = (String) config.getObject(path + ":" + (i + 1) + ".id", String.class);
                boolean enabled = config.getBoolean(path + ":" + (i + 1) + ".enabled", true);

                // Stored ids that are no longer registered are dropped; they will not be written
                // again by storeUnit.
                if (id == null || !this.allowedGestureIDs.containsKey(id)) {
                    continue;
                }

                dropped.put(id, enabled);

            } catch (Exception ex) {

            }
        }

        // Row count equals the registered count, and rows follow the enumeration order of
        // allowedGestureIDs.
        this.dndData = new Object[ids][4];
        int i = 0;
        for (Enumeration e = this.allowedGestureIDs.keys(); e.hasMoreElements( ); ) {
            String id = (String) e.nextElement();

            Object[] value = (Object[]) this.allowedGestureIDs.get(id);
            Boolean enabled = (Boolean) dropped.get(id);

            dndData[i][0] = value[0];
            dndData[i][1] = value[1];
            // A gesture with no stored entry defaults to enabled. For example, with ids a and b
            // registered and only 1.id=a, 1.enabled=false stored, row a is false and row b is
            // true.
            dndData[i][2] = enabled != null ? enabled.booleanValue() : true;
            dndData[i][3] = id;

            i++;
        }

        // The table is told its whole data set changed because dndData was replaced, not edited in
        // place.
        dropped.clear();

        ((AbstractTableModel) tableGestures.getModel()).fireTableDataChanged();
        tableGestures.invalidate();
        tableGestures.repaint();
    }

    /**
     * Writes the checkbox, table state and each row as path:N.id and path:N.enabled, where N is
     * the row index plus one, followed by path:count.
     */
    public void storeUnit(String path, Configuration config) {
        ComponentStateUtils.saveCheckBox(path, config, checkBoxEnable_I18N, "checkBoxEnable");

        ComponentStateUtils.saveTable(path, config, tableGestures, "tableGestures");

        int count = 0;
        for (int i = 0; i < this.dndData.length; i++) {
            // A row lacking an id or an enabled flag is not written and not counted.
            if (this.dndData[i][3] == null || this.dndData[i][2] == null) continue;

            config.setObject(path + ":" + (i + 1) + ".id", this.dndData[i][3]);
            config.setBoolean(path + ":" + (i + 1) + ".enabled", ((Boolean) this.dndData[i][2]));

            count++;
        }

        config.setInt(path + ":count", count);

        // count + 1 is passed as the start index for both key patterns; with 3 rows written that
        // is 4, the first index past those just stored.
        ComponentStateUtils.removeIndexedEntries(config, count + 1, path + ":%index%.id");
        ComponentStateUtils.removeIndexedEntries(config, count + 1, path + ":%index%.enabled");
    }

    /**
     * Writes a preset table of id to Boolean flags in the same key layout as storeUnit, without
     * needing a UI instance; every value in map must be a Boolean.
     */
    public static void storeDefaultValues(String path, Configuration config, FormatProperties map) {
        if (path == null) throw new NullPointerException();

        int i = 0;

        // The count is the map size, and indexes follow the map's key enumeration order starting
        // at 1.
        config.setInt(path + ":count", map.size());

        for (Enumeration e = map.keys(); e.hasMoreElements( ); ) {
            String id = (String) e.nextElement();

            boolean enabled = ((Boolean) map.get(id)).booleanValue();

            config.setObject(path + ":" + (i + 1) + ".id", id);
            config.setBoolean(path + ":" + (i + 1) + ".enabled", enabled);

            i += 1;
        }
    }

    public void unitRegistered(Workspace workspace, String path) {
    }

    public void unitUnregistered(Workspace workspace, String path) {
    }

    /**
     * Checks if a specific gesture is allowed. If there are any problems to get the specific
     * information, the method returns <code>false</code>
     */
    public static boolean getGestureEnabled(String path, Configuration config, String id) {
        if (path == null || config == null || id == null) {
            throw new NullPointerException();
        }

        // The count lookup sits outside the try, so whatever getInt does on a missing key reaches
        // the caller.
        int count = config.getInt(path + ":count");

        for (int i = 0; i < count; i++) {
            try {
                String current = (String) config.getObject(path + ":" + (i + 1) + ".id", String.class);

                // Scans entries 1..count in order; the first entry whose id matches decides the
                // result, and failing entries are passed over.
                if (!current.equals(id)) {
                    continue;
                }

                // A stored id without an enabled entry reads as disabled.
                return config.getBoolean(path + ":" + (i + 1) + ".enabled", false);

            } catch (Exception ex) {

            }
        }

        return false;
    }

    /**
     * Enables or disables a specific Drag & Drop gesture. If there are any problems to do this, the
     * method returns <code>false</code>
     */
    public static boolean setGestureEnabled(
            String path, Configuration config, String id, boolean enabled) {
        if (path == null || config == null || id == null) {
            throw new NullPointerException();
        }

        // Only an entry already stored is updated; an id that is not in the stored list is never
        // added, and the method then returns false.
        int count = config.getInt(path + ":count");

        for (int i = 0; i < count; i++) {
            try {
                String current = (String) config.getObject(path + ":" + (i + 1) + ".id", String.class);

                if (!current.equals(id)) {
                    continue;
                }

                config.setBoolean(path + ":" + (i + 1) + ".enabled", enabled);
                return true;

            } catch (Exception ex) {

            }
        }

        return false;
    }

    /** Checks if the Drag & Drop operation is enabled at all. */
    public static boolean getDragAndDropEnabled(String path, Configuration config) {
        if (path == null || config == null) {
            throw new NullPointerException();
        }

        try {
            // Reads the same key storeUnit writes for the master checkbox under the name
            // checkBoxEnable.
            return config.getBoolean(path + ":checkBoxEnable.selected", false);

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Enables or disables the Drag & Drop operation for the whole application.
     */
    public static void setDragAndDropEnabled(
            String path, Configuration config, boolean enabled) {
        if (path == null || config == null) {
            throw new NullPointerException();
        }

        try {
            // Failures while writing are ignored, and the method returns nothing to signal them.
            config.setBoolean(path + ":checkBoxEnable.selected", enabled);

        } catch (Exception ex) {

        }
    }

    /**
     * Linear search over the hidden id column; returns -1 when no row has that id.
     */
    protected int getRowIndex(String id) {
        for (int i = 0; i < dndData.length; i++) {
            if (dndData[i][3].equals(id)) return i;
        }

        return -1;
    }

    public int getGestureCount() {
        return this.dndData.length;
    }

    public String getText() {
        return CommonsCore.getText(DragAndDropUnit.class, "OVERVIEW_TEXT");
    }

    public ImageIcon getBigIcon() {
        // Builds the 32-pixel icon by resizing the small one through GuiUtils.
        return GuiUtils.getIconOfSize(getSmallIcon(), 32);
    }

    public ImageIcon getSmallIcon() {
        return (ImageIcon) IconCache.getInstance().request(ICON_SMALL.toString());
    }

    public String getTitle() {
        return CommonsCore.getText(DragAndDropUnit.class, "TITLE");
    }

    public Component getComponent() {
        return this;
    }

    /**
     * Collects the components of this page, keeps only those that match search, and returns how
     * many remain; the list stays in matches for resetSearch.
     */
    public synchronized int find(String search) {
        matches = new Vector(0);

        GuiUtils.collectComponents(this, matches, null);
        ComponentHighlighter.removeNonMatching(matches, search);

        return matches.size();
    }

    /**
     * Uses the matches left by find, so a find call must come first; the list is then emptied and
     * dropped.
     */
    public synchronized void resetSearch(String search) {
        ComponentHighlighter.resetComponents(matches, search);

        matches.removeAllElements();
        matches = null;
    }

    /**
     * Reports the page as modified as soon as it has been shown once, whether or not anything
     * changed.
     */
    public boolean isModified() {
        return initialized;
    }

    public boolean isInputValid() {
        return true;
    }

    public void unitAdded(OptionsDialog dlg, String path) {
    }

    public void unitRemoved(OptionsDialog dlg, String path) {
    }

    /**
     * Showing the page is what triggers the lazy UI setup.
     */
    public void unitBecomesShown() {
        init();
    }

    public void unitBecomesHidden() {
    }

    public void unitIsShowing() {
    }

    public void unitIsHiding() {
    }

    public JTable getGesturessTable() {
        return this.tableGestures;
    }

    /**
     * The master checkbox governs the buttons and the gesture table, so unchecking it disables
     * both buttons and the table together.
     */
    public void updateComps() {
        boolean enabled = checkBoxEnable_I18N.isSelected();

        this.buttonEnable_I18N.setEnabled(enabled);
        this.buttonDisable_I18N.setEnabled(enabled);

        this.tableGestures.setEnabled(enabled);
    }

    /**
     * Lays the page out in two rows: the master checkbox at preferred height, then the table with
     * the button bar filling the rest.
     */
    private void initComponents() {
        JPanel panel3 = new JPanel();
        checkBoxEnable_I18N = new JCheckBox();
        JPanel panel1 = new JPanel();
        JScrollPane scrollPane1 = new JScrollPane();
        this.tableGestures = new JTable();
        JPanel panel2 = new JPanel();
        this.buttonEnable_I18N = new JButton();
        this.buttonDisable_I18N = new JButton();

        this.setBorder(new EmptyBorder(10, 5, 5, 5));
        this.setName("this");
        this.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL}}));
        ((TableLayout) this.getLayout()).setHGap(10);
        ((TableLayout) this.getLayout()).setVGap(5);

        panel3.setName("panel3");
        panel3.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED}}));
        ((TableLayout) panel3.getLayout()).setHGap(10);
        ((TableLayout) panel3.getLayout()).setVGap(5);

        checkBoxEnable_I18N.setText("Enable Drag & Drop");
        checkBoxEnable_I18N.setToolTipText(
                "Shall Drag & Drop be enabled for the application at all?");
        // The master checkbox starts checked until configureUnit restores a stored state.
        checkBoxEnable_I18N.setSelected(true);
        checkBoxEnable_I18N.setName("checkBoxEnable_I18N");
        panel3.add(checkBoxEnable_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        this.add(panel3, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panel1.setBorder(new EmptyBorder(5, 0, 0, 0));
        panel1.setName("panel1");
        panel1.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL, TableLayout.PREFERRED}}));
        ((TableLayout) panel1.getLayout()).setHGap(10);
        ((TableLayout) panel1.getLayout()).setVGap(5);

        scrollPane1.setName("scrollPane1");
        // A placeholder model that init replaces with the model backed by dndData.
        this.tableGestures.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Type", "Description", "Enabled"}));
        // 0 is ListSelectionModel.SINGLE_SELECTION, so only one row can be selected at a time.
        this.tableGestures.setSelectionMode(0);
        this.tableGestures.setName("tableGestures");
        scrollPane1.setViewportView(this.tableGestures);

        panel1.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panel2.setName("panel2");
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.buttonEnable_I18N.setText("Enable All");
        this.buttonEnable_I18N.setToolTipText("Click here to enable all listed items");
        this.buttonEnable_I18N.setActionCommand("actionEnable");
        this.buttonEnable_I18N.setName("buttonEnable_I18N");
        panel2.add(this.buttonEnable_I18N);

        this.buttonDisable_I18N.setText("Disable All");
        this.buttonDisable_I18N.setToolTipText("Click here to disable all listed items");
        this.buttonDisable_I18N.setActionCommand("actionDisable");
        this.buttonDisable_I18N.setName("buttonDisable_I18N");
        panel2.add(this.buttonDisable_I18N);

        panel1.add(panel2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        this.add(panel1, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

    }

    /**
     * Both buttons share this handler, which runs later on the event dispatch thread.
     */
    public void actionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(
                () -> {
                    // The Enable All button sets every row to true; any other source, the Disable
                    // All button, sets them to false.
                    boolean enable = evt.getSource() == buttonEnable_I18N;

                    for (int i = 0; i < dndData.length; i++) {
                        dndData[i][2] = enable;
                    }

                    AbstractTableModel tableModel = ((AbstractTableModel) tableGestures.getModel( ));
                    tableModel.fireTableDataChanged();

                    tableGestures.invalidate();
                    tableGestures.repaint();
                });
    }

    /**
     * Only the master checkbox is registered, but the source check keeps other sources from
     * toggling the components.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == checkBoxEnable_I18N) {
            updateComps();
        }
    }

    /**
     * The widgets are created only by initComponents and stay null until then.
     */
    private JCheckBox checkBoxEnable_I18N;
    private JTable tableGestures;
    private JButton buttonEnable_I18N;
    private JButton buttonDisable_I18N;

}
