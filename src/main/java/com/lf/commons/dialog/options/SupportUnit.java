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
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * This is a special options unit that can be added to an OptionsDialog in
 * order to provide the user a chance to tweak the support feature.
 */

public class SupportUnit extends JPanel implements OptionsUnit, ConfigurableUnit, ActionListener {

    public static URL   ICON_SMALL = SupportUnit.class.getResource("/com/lf/commons/resource/form_yellow_16.png");

    protected String    tableColumns[] = null;
    protected Class     tableClasses[] = {String.class, String.class, Boolean.class, String.class};
    protected Object    tableData[][]  = new Object[0][4];
    protected DefaultTreeModel        model = null;
    protected boolean   initialized = false;

    protected java.util.Vector  matches = null;
    protected FormatProperties allowedCategoryIDs = null;

    @Translations(entries = {
            @TranslationEntry(key = "OVERVIEW_TEXT", value = "Support"), @TranslationEntry(key = "TITLE", value = "Configure how status reports are collected and submitted"),
            @TranslationEntry(key = "COLUMN_TYPE", value = "Category"), @TranslationEntry(key = "COLUMN_DESC", value = "Description"),
            @TranslationEntry(key = "COLUMN_ENABLED", value = "Enabled")})
    public SupportUnit() {
        // Outside a GUI builder the components are built lazily, on the first call to
        // unitBecomesShown, so creating the unit is cheap.
        if (Beans.isDesignTime()) {
            initComponents();
        }
    }

    protected void init() {
        // The guard makes init run once. A second run would rebuild the components and register
        // the button listeners twice.
        if (initialized) { return; }
        initialized = true;

        initComponents();

		CommonsCore.registerObject(this, SupportUnit.class);

        tableColumns = new String[] {CommonsCore.getText(SupportUnit.class, "COLUMN_TYPE"), CommonsCore.getText(SupportUnit.class, "COLUMN_DESC"), CommonsCore.getText(SupportUnit.class, "COLUMN_ENABLED")};

        // The model has three columns but each row holds four values. Index 3 keeps the category
        // ID, which storeUnit and getRowIndex read but the table never shows. tableClasses also
        // has four entries, and only the first three are asked for.
        final AbstractTableModel tableModel = new AbstractTableModel() {
            public int getColumnCount() { return tableColumns.length; }
            public String getColumnName(int column) { return tableColumns[column]; }
            public Class getColumnClass(int column) { return tableClasses[column]; }
            public int getRowCount() { return tableData.length; }
            public Object getValueAt(int row, int column) { return tableData[row][column]; }
            public void setValueAt(Object value, int row, int column) { tableData[row][column] = value; }
            // Only the "Enabled" column is editable. tableClasses marks it Boolean, so the table
            // shows it as a checkbox.
            public boolean isCellEditable(int row, int column) { return (column == 2); }  // hard wired for checkbox column
        };
        try {
            // The model is set on the event dispatch thread. If init already runs there,
            // invokeAndWait cannot be used, so the runnable is called directly.
            Runnable runnable = ()->{tableCategories.setModel(tableModel);};
            if (SwingUtilities.isEventDispatchThread())
                runnable.run();
            else
                SwingUtilities.invokeAndWait(runnable);
        } catch (Exception ee) {}
        // The column widths apply to the model set above. Setting them before setModel would let
        // the new model's columns replace them.
        tableCategories.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableCategories.getColumnModel().getColumn(1).setPreferredWidth(260);
        tableCategories.getColumnModel().getColumn(2).setPreferredWidth(50);
        tableCategories.setShowGrid(true);
        tableCategories.getTableHeader().setReorderingAllowed(false);

        tableCategories.setDefaultRenderer(String.class, new StringRenderer());

        buttonEnable_I18N.addActionListener(this);
        buttonDisable_I18N.addActionListener(this);
    }

     /**
     * Fuer explizite Finalisierung, um Referenzen unter Kontrolle zu behalten
     **/

    protected void finalize() throws Throwable {
        super.finalize();

        if (matches != null) { matches.removeAllElements(); }
        if (allowedCategoryIDs != null) { allowedCategoryIDs.clear(); }
    }

     /**
     * Diese Methode fuegt dem Support-Feature eine neue Problemkategorie hinzu.
     * Diese Methode sollte fuer jede zulaessige Problemkategorie
     * <b>vor</b> configureUnit() bzw. noch vor dem Anzeigen des Unit-Panels
     * aufgerufen werden.
     *
     * @param id Abfragecode fuer die Kategorie, etwa "gui.frames" oder
     * "tcpip.errors"
     * @param type Kurzbeschreibung fuer den Typ, etwa "Frames", "Fehler"
     * @param desc Genauere Bezeichnung (Description) fuer den Typ, etwa
     * "Frame-Anzeige" (GUI) bzw. "Fehler im TCP-Protokoll".  Die Beschreibung
     * sollte so allgemein sein, dass ein Report zu beliebig vielen Details in
     * dieser Kategorie genuegt.
     */

    public synchronized void addCategory(String id, String type, String desc) {
        // The map is created on first use. configureUnit reads its size without a null check, so
        // at least one category must be added before configureUnit is called.
        if (allowedCategoryIDs == null) {
            allowedCategoryIDs = new FormatProperties(1);
        }
        if (type == null)  { throw new NullPointerException(); }
        if (desc == null)  { throw new NullPointerException(); }
        // A category ID that is added again replaces the earlier type and description. It does not
        // add a second row.
        allowedCategoryIDs.put(id, new Object[] {type, desc});
    }


    public void configureUnit(String key, Configuration config) {
        ComponentStateUtils.restoreState(key, config, tableCategories, "tableCategories");

        // Stored indices 1..max(m, count) are checked, where m is the number of registered
        // categories and count is the stored key:count. With 3 categories, a count of 5 and a key
        // of "support", it looks at "support:1.id" to "support:5.id".
        int m = allowedCategoryIDs.size();
        int stored = config.contains(key+":count") ? config.getInt(key+":count") : 0;
        FormatProperties disallows = new FormatProperties(m);
        for (int n=0; n<Math.max(m, stored); n++) {

            try {
                if (config.contains(key+":"+(n+1)+".id")) {
                    String catID  = (String) config.getObject(key+":"+(n+1)+".id",  String.class);
                    // Despite the variable name, this is the stored "enabled" flag. A missing flag
                    // counts as enabled.
                    boolean  disallowThis = config.getBoolean(key+":"+(n+1)+".enabled",  true);
                    // Stored IDs that are no longer registered are dropped. A read error on one
                    // index only skips that index.
                    if ((catID != null) && allowedCategoryIDs.containsKey(catID)) {
                        disallows.put(catID, disallowThis);
                    }
                }
            } catch (Exception eee) {}
        }

        // Jetzt die Tabelle komplett fuellen
        //
        tableData = new Object[m][4];
        // Row order follows the enumeration order of the registered IDs, not the stored index
        // order. Categories with no stored entry start enabled.
        int index = 0;
        Enumeration e = allowedCategoryIDs.keys();
        while (e.hasMoreElements()) {
            String catID = (String) e.nextElement();
            Object fullDesc[] = (Object[]) allowedCategoryIDs.get(catID);
            Boolean enabled = (Boolean) disallows.get(catID);

            tableData[index][0] = fullDesc[0];
            tableData[index][1] = fullDesc[1];
            tableData[index][2] = (enabled != null) ? enabled.booleanValue() : true;  // default
            tableData[index][3] = catID;
            index++;
        }
        disallows.clear();
        ((AbstractTableModel) tableCategories.getModel()).fireTableDataChanged();

        tableCategories.invalidate();
        tableCategories.repaint();
    }


    public void storeUnit(String key, Configuration config) {
        ComponentStateUtils.saveState(key, config, tableCategories, "tableCategories");

        // Wir speichern ab:
        // - die Anzahl z der gueltigen Kategorie-Eintraege
        // - z Tupel von Kategorie-ID Strings
        //
        // Die tupel sind von der Form
        // - (key+":"+n+".id", idString)
        // - (key+":"+n+".enabled", boolean)
		//
        int z = 0;
        for (int n=0; n < tableData.length; n++) {
            // Rows missing an ID or a flag are not written and not counted.
            if ((tableData[n][3] == null) || (tableData[n][2] == null)) { continue; }  // invalid

            // Entries are numbered from 1. With key "support" and two valid rows, this writes
            // "support:1.id", "support:1.enabled", "support:2.id", "support:2.enabled" and
            // "support:count" = 2.
            config.setObject (key+":"+(n+1)+".id",  tableData[n][3]);
            config.setBoolean(key+":"+(n+1)+".enabled", ((Boolean) tableData[n][2]).booleanValue());
            z++;
        }
        config.setInt(key+":count", z);

        // entferne alle anderen _restlichen_ dieser Eintraege
        //
        ComponentStateUtils.removeIndexedEntries(config, z+1, key+":%index%.id");
        ComponentStateUtils.removeIndexedEntries(config, z+1, key+":%index%.enabled");
    }

     /**
     * Speichert alle Informationen in einer Configuration, die notwendig sind, um
     * einen Default-Zustand dieses Support-Units abzuspeichern.
     *
     * @param key der Schluessel-Praefix in der Configuration, unter dem die
     * Support-Unit Daten gespeichert werden
     * @param config diejenige Konfiguration in die Daten gespeichert werden
     * @param allowedReports Liste aller bekannten Report-Eintraege in welchen
     * speichert werden soll, welche Klassen von Fehlern erlaubt werden
     */

    public static void storeDefaultValues(String key, Configuration config, FormatProperties allowedReports) {
        // Every value in allowedReports must be a Boolean, since each one is cast. The layout
        // written here is the same key:count plus 1-based id/enabled pairs that storeUnit writes.
        if (key == null) { throw new NullPointerException(); }

        int index = 0;
        config.setInt(key+":count", allowedReports.size());
        Enumeration e = allowedReports.keys();
        while (e.hasMoreElements()) {
            String id = (String) e.nextElement();

            boolean  enabled = ((Boolean) allowedReports.get(id)).booleanValue();

            config.setObject (key+":"+(index+1)+".id",  id);
            config.setBoolean(key+":"+(index+1)+".enabled", enabled);
            index++;
        }
    }

    public void unitRegistered(Workspace ws, String groupID) {}
    public void unitUnregistered(Workspace ws, String groupID) {}

    public static boolean getCategoryEnabled(String key, Configuration config, String catID) {
        if (key == null || config == null || catID == null) { throw new NullPointerException(); }

        // This is a linear search over the stored entries, from 1 to key:count. An entry that
        // fails to read is skipped. An ID that is not listed counts as disabled.
        int n = config.getInt(key+":count");
        for (int i=0; i<n; i++) {
            try {
                if (((String) config.getObject(key+":"+(i+1)+".id", String.class)).equals(catID)) {
                    return config.getBoolean(key+":"+(i+1)+".enabled", false);
                }
            } catch (Exception e) {}
        }
        return false;  // nicht definiert
    }

     /**
     * Diese Methode legt fest und speichert wie, die Konfiguration auf die
     * angegebene Support-Kategorie reagiert.
     *
     * @param key der Schluessel-Praefix in der Configuration, unter dem die
     * Support-Unit Daten gespeichert werden
     * @param config diejenige Konfiguration von der die Daten zur Unit gelesen
     * werden
     * @param catID ein eindeutiger String der Code fuer einen bestimmten Typ
     * von Reports oder Support-Kategorie festlegt
     * @param enabled gibt an, ob dieser Typ erlaubt oder verhindert wird
     */

    public static boolean setCategoryEnabled(String key, Configuration config, String catID, boolean enabled) {
        if (key == null || config == null || catID == null) { throw new NullPointerException(); }

        // Only an existing entry is changed. For an unlisted ID the count and entries stay as they
        // are, and the method returns false.
        int n = config.getInt(key+":count");
        for (int i=0; i<n; i++) {
            try {
                if (((String) config.getObject(key+":"+(i+1)+".id", String.class)).equals(catID)) {
                    config.setBoolean(key+":"+(i+1)+".enabled", enabled);
                    return true;
                }
            } catch (Exception e) {}
        }
        return false;  // nicht definiert
    }

    protected int getRowIndex(String catID) {
        for (int i=0; i<tableData.length; i++) {
            // This compares against the hidden ID in column index 3 and returns -1 when no row
            // matches.
            if (tableData[i][3].equals(catID)) {
                return i;
            }
        }
        return -1;
    }

    public int getCategoryCount() { return tableData.length; }

// [START OptionsUnit Implementation]

    public String getText() { return CommonsCore.getText(SupportUnit.class, "OVERVIEW_TEXT"); }

    public ImageIcon getBigIcon() {
        return GuiUtils.getIconOfSize(getSmallIcon(), 32);
    }

    public ImageIcon getSmallIcon() {
        // The icon is loaded from the cache by the URL string of the bundled resource.
        return (ImageIcon) IconCache.getInstance().request(ICON_SMALL.toString());
    }

    public String getTitle() { return CommonsCore.getText(SupportUnit.class, "TITLE"); }

    public Component getComponent() { return this; }

    /**
     * The match list is rebuilt on each search. It keeps only the components that match the text,
     * so resetSearch can restore them.
     */
    public synchronized int find(String which) {
        matches = new Vector(0);
        GuiUtils.collectComponents(this, matches, null);
        ComponentHighlighter.removeNonMatching(matches, which);
        return matches.size();
    }

    public synchronized void resetSearch(String nowItIs) {
        // resetSearch needs an earlier find, because matches is null before find and again after
        // this method.
        ComponentHighlighter.resetComponents(matches, nowItIs);
        matches.removeAllElements();
        matches = null;
    }

    /**
     * Once the unit has been shown it always counts as modified, so storeUnit runs whenever it has
     * been opened.
     */
    public boolean isModified() { return initialized; }

    public boolean isInputValid() { return true; }  // always valid

    public void unitAdded  (OptionsDialog dialog, String unitID) {}
    public void unitRemoved(OptionsDialog dialog, String unitID) {}

    public void unitBecomesShown()  { init(); }
    public void unitBecomesHidden() {}
    public void unitIsShowing() {}
    public void unitIsHiding() {}

// [END OptionsUnit Implementation]

    public JTable getCategoryTable() { return tableCategories; }

    private void initComponents() {
        JPanel panel1 = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        tableCategories = new JTable();
        JPanel panel2 = new JPanel();
        buttonEnable_I18N = new JButton();
        buttonDisable_I18N = new JButton();

        //======== this ========
        setBorder(new EmptyBorder(10, 5, 5, 5));
        setName("this");
        setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));
        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(5);

        //======== panel1 ========
        {
            panel1.setBorder(new EmptyBorder(5, 0, 0, 0));
            panel1.setName("panel1");
            panel1.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {TableLayout.FILL, TableLayout.PREFERRED}}));
            ((TableLayout)panel1.getLayout()).setHGap(10);
            ((TableLayout)panel1.getLayout()).setVGap(5);

            //======== scrollPane ========
            {
                scrollPane.setName("scrollPane");

                //---- tableCategories ----
                tableCategories.setModel(new DefaultTableModel(
                    new Object[][] {
                        {null, null, null},
                    },
                    new String[] {
                        "Category", "Description", "Enabled"
                    }
                ));
                // This placeholder model is only used until init puts the real model in place.
                tableCategories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                tableCategories.setName("tableCategories");
                scrollPane.setViewportView(tableCategories);
            }
            panel1.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

            //======== panel2 ========
            {
                panel2.setName("panel2");
                panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

                //---- buttonEnable_I18N ----
                buttonEnable_I18N.setText("Enable All");
                buttonEnable_I18N.setToolTipText("Click here to enable all listed items");
                buttonEnable_I18N.setActionCommand("actionEnable");
                buttonEnable_I18N.setName("buttonEnable_I18N");
                panel2.add(buttonEnable_I18N);

                //---- buttonDisable_I18N ----
                buttonDisable_I18N.setText("Disable All");
                buttonDisable_I18N.setToolTipText("Click here to disable all listed items");
                buttonDisable_I18N.setActionCommand("actionDisable");
                buttonDisable_I18N.setName("buttonDisable_I18N");
                panel2.add(buttonDisable_I18N);
            }
            panel1.add(panel2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        add(panel1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }
    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JTable tableCategories;
    private JButton buttonEnable_I18N;
    private JButton buttonDisable_I18N;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(()->{
            // Any source other than the Enable button clears every flag. Both buttons are handled
            // here.
            boolean doEnable = (e.getSource() == buttonEnable_I18N);
            for (int n=0; n<tableData.length; n++) {
                tableData[n][2] = doEnable;
            }
            ((AbstractTableModel) tableCategories.getModel()).fireTableDataChanged();

            tableCategories.invalidate();
            tableCategories.repaint();

        });
    }
}
