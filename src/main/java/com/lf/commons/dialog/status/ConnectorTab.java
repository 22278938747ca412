/*
 * Shows database connectors in a status-dialog tab, with a filterable list on the left and the
 * selected connector's type, connection flag and stack trace on the right. update rebuilds the
 * shown vector from the live DatabaseManager when a dialog is attached, or otherwise from
 * connectors restored by setStatus. updateList then hands that vector to the JList and reports the
 * count on the dialog's status bar. getStatus snapshots the connectors into a Configuration under
 * numbered keys that setStatus reads back. Picking a filter entry runs update later on the event
 * thread, and selecting a row fills the text area.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnectorDef;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.ui.IconCache;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.message.MessageLabel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

public class ConnectorTab
  extends JPanel
  implements StatusTab, ConfigurableUnit, ActionListener, ListSelectionListener {
  /**
   * Read by getStatus, and by update when a dialog is set; neither checks it for null, so
   * setDatabaseManager must come first.
   */
  private DatabaseManager databaseManager = null;
  /**
   * The vector handed to the JList, so its indexes match the list rows, which valueChanged relies
   * on.
   */
  private Vector          shownConnectors = null;
  /**
   * Connectors rebuilt by setStatus; update filters these instead of the manager's when no dialog
   * is set.
   */
  private Vector          restoredConnectors = null;
  /**
   * Also a mode switch: non-null means live data and status-bar messages, null means restored data
   * only.
   */
  private StatusDialog    dialog = null;
  private boolean updatable;

  @Translations(
      entries = {
          @TranslationEntry(key="TITLE", value = "Connectors"),
          @TranslationEntry(key="DMBS_ALL", value = "All DBMS"),
          @TranslationEntry(key="MSG_CONNECTOR_COUNT", value="Found %count% connector(s) currently managed"),
          @TranslationEntry(key="MSG_NO_CONNECTORS", value="No connectors found for selection")
      }
  )
  public ConnectorTab() {
    // Components are built first so a bean editor can show the layout; at design time construction
    // stops here, with no renderer, listeners or filter entries.
    initComponents();
    if (Beans.isDesignTime()) {
      return;
    }

    CommonsCore.registerObject(this, ConnectorTab.class);
    updatable = true;
    listConnectors.setCellRenderer(new ConnectorRenderer());
    listConnectors.addListSelectionListener(this);
    ComboBoxUtils.populateDatabaseDrivers(comboBoxFilter_I18N, (DatabaseDriverDef) null, false, true);
    // The catch-all entry has an empty value at index 0, which createDataStatic treats as no
    // filter.
    ComboItem allDBMS = new ComboItem("", CommonsCore.getText(ConnectorTab.class, "DMBS_ALL"));
    comboBoxFilter_I18N.insertItemAt(allDBMS, 0);
    comboBoxFilter_I18N.setSelectedIndex(0);
    // Added after the initial selection, so selecting index 0 does not trigger an update during
    // construction.
    comboBoxFilter_I18N.addActionListener(this);
    ((DefaultCaret) this.textAreaData.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
  }

  public String getTitle() {
    return CommonsCore.getText(ConnectorTab.class, "TITLE");
  }

  public Component getComponent() {
    return this;
  }

  public boolean isUpdatable() {
    return this.updatable;
  }

  public void setUpdatable(boolean updatable) {
    this.updatable = updatable;
  }

  /**
   * Synchronized so the clear and replace of shownConnectors do not interleave between calls; the
   * new vector is filtered by the combo's selected value.
   */
  public synchronized void update() {
    if (shownConnectors != null) {
    	shownConnectors.removeAllElements();
    }
    
    String dbms = (String) ((ComboItem) comboBoxFilter_I18N.getSelectedItem()).getValue();
    if (dialog != null) {
      shownConnectors = createDataStatic(dbms, databaseManager.getAllDatabaseConnectorDefs());
    } else {
      shownConnectors = createDataStatic(dbms, restoredConnectors);
    }
    updateList();
  }

  public void reset() {
  }

  /**
   * setListData keeps the vector itself as the list's data, so rows stay aligned with
   * shownConnectors.
   */
  private void updateList() {
    listConnectors.setListData(shownConnectors);
    listConnectors.invalidate();
    listConnectors.repaint();
    // The message is posted only when a dialog exists and the tab is visible.
    if ((dialog != null) && isShowing()) {
      String text = null;
      if (shownConnectors.isEmpty()) {
        text = CommonsCore.getText(ConnectorTab.class, "MSG_NO_CONNECTORS");
      } else {
        // The shown count is substituted for the count placeholder in the translated text.
        text = CommonsCore.getDefaultTextWithArgs(ConnectorTab.class, "MSG_CONNECTOR_COUNT", new String[] {"(%count%)"}, new String[] {String.valueOf(shownConnectors.size())});
      }

      dialog.getStatusBar().showMessage(text, MessageLabel.informationIcon, 5000);
    }
  }

  /**
   * Walks the input from last to first, so [A, B, C] gives [C, B, A]. A null or empty dbms keeps
   * every entry; otherwise only names starting with dbms are kept, e.g. "ORA" keeps "ORA-main" but
   * not "pg-ORA".
   */
  protected static Vector createDataStatic(String dbms, List connectors) {
    Vector list = new Vector(0);
    for (int i = connectors.size() - 1; i >= 0; --i) {
      DatabaseConnectorDef con = (DatabaseConnectorDef)connectors.get(i);
      if ((dbms != null) && (!dbms.isEmpty())) {
        if (con.getName().startsWith(dbms)) {
        	list.addElement(con);
        }
      } else {
      	list.addElement(con);
      }
    }
    return(list);
  }

  /**
   * Stores every connector, unfiltered and in createDataStatic's reversed order, as count plus
   * keys numbered from 1 such as 1.type and 1.name. Any failure, including an unset manager, is
   * logged and null is returned.
   */
  public ActionDataSource getStatus() {
    try {
      String title = CommonsCore.getDefaultText(ConnectorTab.class, "TITLE");
      Configuration cfg = new Configuration();
      cfg.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
      cfg.setCompression("UNCOMPRESSED");
      cfg.setEncoding(String.valueOf(StandardCharsets.UTF_8));
      cfg.setSorting(true);
      Vector connectors = createDataStatic(null, databaseManager.getAllDatabaseConnectorDefs());
      cfg.setInt("count", connectors.size());
      int n = 1;
      for (Iterator iter = connectors.iterator(); iter.hasNext(); ++n) {
        DatabaseConnectorDef con = (DatabaseConnectorDef) iter.next();
        cfg.setObject(n + ".type", con.getType());
        cfg.setObject(n + ".name", con.getName());
        cfg.setObject(n + ".icon", con.getIcon());
        cfg.setObject(n + ".stackTrace", con.getStackTrace());
        cfg.setBoolean(n + ".connected", con.isConnected());
      }
      return(new ConfigurationDataSource(title, null, new java.util.Date(), null, cfg, ActionDataSource.ACTION_UNKNOWN));
    } catch (Exception exc) {
      CommonsCore.logException(exc);
    }
    return(null);
  }

  /**
   * Reads the keys written by getStatus, with "?" for a missing type or name, the empty icon for a
   * missing icon and false for connected. Both vectors get the same entries, so the list shows
   * everything until update applies the filter. Any failure, including a source that is not a
   * ConfigurationDataSource, is logged and rethrown as IllegalArgumentException.
   */
  public void setStatus(ActionDataSource status) {
    if (status == null) {
      throw(new NullPointerException());
    }

    try {
      Configuration cfg = ((ConfigurationDataSource)status).getConfiguration();
      Vector connectors = new Vector(0);
      Vector shown = new Vector(0);
      // A missing count reads as 0 and leaves both vectors empty.
      int connectorCount = cfg.getInt("count", 0);
      for (int i = 1; i <= connectorCount; ++i) {
        String type = cfg.getObject(i + ".type", String.class, "?");
        String name = cfg.getObject(i + ".name", String.class, "?");
        ImageIcon icon = cfg.getObject(i + ".icon", ImageIcon.class, null);
        if (icon == null) {
        	icon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));
        }
        String[] stackTrace = cfg.getObject(i + ".stackTrace", String[].class, null);
        boolean connected = cfg.getBoolean(i + ".connected", false);
        DatabaseConnectorDef con = new DatabaseConnectorDef(type, name, icon, stackTrace, connected);
        connectors.addElement(con);
        shown.addElement(con);
      }
      this.restoredConnectors = connectors;
      this.shownConnectors = shown;
      updateList();
    } catch (Exception exc) {
      CommonsCore.logException(exc);
      throw(new IllegalArgumentException("Data source is invalid"));
    }
  }

  /**
   * The keys must match those in storeUnit so the divider position and filter choice come back.
   */
  public void configureUnit(String basePath, Configuration config) {
    ComponentStateUtils.restoreSplitPane(basePath, config, splitPane, "splitPane");
    ComponentStateUtils.restoreComboBoxSelection(basePath, config, comboBoxFilter_I18N, "comboBoxFilter");
  }

  public void storeUnit(String basePath, Configuration config) {
    ComponentStateUtils.saveSplitPane(basePath, config, splitPane, "splitPane");
    ComponentStateUtils.saveComboBoxSelection(basePath, config, comboBoxFilter_I18N, "comboBoxFilter");
  }

  public void unitRegistered(Workspace ws, String basePath) {
  }

  public void unitUnregistered(Workspace ws, String basePath) {
  }

  public void setDatabaseManager(DatabaseManager manager) {
    this.databaseManager = manager;
  }

  public void setDialog(StatusDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * The index points into shownConnectors because that vector backs the list; -1 means no
   * selection and clears the text.
   */
  public void valueChanged(ListSelectionEvent e) {
    int index = listConnectors.getSelectedIndex();
    if (index == -1) {
      textAreaData.setText("");
    } else {
      DatabaseConnectorDef con = (DatabaseConnectorDef)this.shownConnectors.elementAt(index);
      String[] st           = con.getStackTrace();
      // When the selected connector has no stack trace only its type and connected lines are shown.
      if (st != null) {
        StringBuilder sbTrace = new StringBuilder(0);
        sbTrace.append("type="+con.getType()+"\n");
        sbTrace.append("connected="+con.isConnected()+"\n");
        // Entries start at index 1, so entry 0 is never shown; as the builder already holds the
        // two header lines, a newline precedes every entry.
        for (int i = 1; i < st.length; ++i) {
          if (!sbTrace.isEmpty()) {
            sbTrace.append('\n');
          }
          sbTrace.append(st[i]);
        }
        textAreaData.setText(sbTrace.toString());
      } else {
        textAreaData.setText("type="+con.getType()+"\n"+"connected="+con.isConnected()+"\n");
      }
    }
  }

  /**
   * Deferred to the event queue so update runs after the combo finishes handling the event; other
   * sources are ignored.
   */
  public void actionPerformed(final ActionEvent e) {
    SwingUtilities.invokeLater(() -> {
          if (e.getSource() == comboBoxFilter_I18N) {
      		  update();
          }
        }
    );
  }

  private void initComponents() {
    splitPane = new JSplitPane();
    JPanel panel2 = new JPanel();
    JScrollPane scrollPane1 = new JScrollPane();
    listConnectors = new JList();
    labelConnectors_I18N = new JLabel();
    JPanel panel3 = new JPanel();
    comboBoxFilter_I18N = new JComboBox();
    JPanel panel1 = new JPanel();
    JScrollPane scrollPane2 = new JScrollPane();
    textAreaData = new JTextArea();
    labelParams_I18N = new JLabel();

    setName("this");
    setLayout(new BorderLayout());

    splitPane.setResizeWeight(0.3D);
    splitPane.setContinuousLayout(true);
    splitPane.setName("splitPane");

    panel2.setName("panel2");
    panel2.setLayout(new BorderLayout());

    scrollPane1.setName("scrollPane1");

    // 0 is single selection, so valueChanged only ever handles one row.
    listConnectors.setSelectionMode(0);
    listConnectors.setName("listConnectors");
    scrollPane1.setViewportView(listConnectors);

    panel2.add(scrollPane1, "Center");

    labelConnectors_I18N.setText("Database Connectors");
    labelConnectors_I18N.setName("labelConnectors_I18N");
    panel2.add(labelConnectors_I18N, "North");

    panel3.setBorder(new EmptyBorder(5, 5, 5, 0));
    panel3.setName("panel3");
    panel3.setLayout(new TableLayout(new double[][]{{-1.0D}, {-1.0D}}));

    comboBoxFilter_I18N.setName("comboBoxFilter_I18N");
    panel3.add(comboBoxFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, 0, 2));

    panel2.add(panel3, "South");

    this.splitPane.setLeftComponent(panel2);

    panel1.setName("panel1");
    panel1.setLayout(new BorderLayout());

    scrollPane2.setName("scrollPane2");

    // Style 0 is plain; a monospaced font keeps stack-trace lines aligned.
    textAreaData.setFont(new Font("Monospaced", 0, 12));
    textAreaData.setEditable(false);
    textAreaData.setName("textAreaData");
    scrollPane2.setViewportView(textAreaData);

    panel1.add(scrollPane2, "Center");

    labelParams_I18N.setText("Properties");
    labelParams_I18N.setName("labelParams_I18N");
    panel1.add(labelParams_I18N, "North");

    splitPane.setRightComponent(panel1);

    add(splitPane, "Center");
  }

  private JSplitPane splitPane;
  private JList listConnectors;
  private JLabel labelConnectors_I18N;
  private JComboBox comboBoxFilter_I18N;
  private JTextArea textAreaData;
  private JLabel labelParams_I18N;
}
