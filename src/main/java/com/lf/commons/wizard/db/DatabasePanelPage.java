/*
 * Shows the settings panel for the database driver the user picked in the wizard, binds it to a
 * freshly created DatabaseConnection, and hands that connection on to the setup page.
 * setDatabaseManager has to be called before setConnectorDef, because the connector setter asks
 * the manager for a unique connection ID. setConnectorDef takes a panel from a per-type cache,
 * puts it in the scroll pane and gives it the new connection's cache configuration. When the user
 * leaves with Next, pageBecomesHidden copies the panel's values and the expert defaults into that
 * cache and passes the connection to the setup page.
 */
package com.lf.commons.wizard.db;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.db.mariadb.MariaDBConnector;
import com.lf.commons.db.mysql.MySQLConnector;
import com.lf.commons.db.oracle.OracleConnector;
import com.lf.commons.db.postgresql.PostgreSQLConnector;
import com.lf.commons.db.sqlserver.SQLServerConnector;
import com.lf.commons.dialog.DatabaseConnectionPanel;
import com.lf.commons.dialog.db.JavaDBEmbeddedPanel;
import com.lf.commons.dialog.db.MySQLPanel;
import com.lf.commons.dialog.db.OraclePanel;
import com.lf.commons.dialog.db.PostgreSQLPanel;
import com.lf.commons.dialog.db.SQLServerPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * A wizard page and configurable unit; its state lives in the chooser/setup page links, the
 * current connector and the connection built for it.
 */
public class DatabasePanelPage extends JPanel implements ConfigurableUnit, WizardPage 
{
    /**
     * Stays null until pageAdded runs, and the button and hand-off logic skip their work while it
     * is null.
     */
    private WizardDialog parent = null;

    /**
     * Used only to read the connection name when the user moves on with Next.
     */
    private DatabaseChooserPage pageChooser = null;
    /**
     * When this is null the page is the last step: Finish is enabled instead of Next, and nothing
     * is handed on.
     */
    private DatabaseSetupPage pageSetup = null;
    /**
     * Drives the page title, the icon and which settings panel is shown.
     */
    private DatabaseDriverDef connectorDef = null;
    private DatabaseManager dbManager = null;
    
    private DatabaseConnectionPanel currentPanel = null;
    /**
     * Replaced by a new object on each non-null setConnectorDef, so edits made under an earlier
     * connector are dropped.
     */
    private DatabaseConnection currentConnection = null;
    /**
     * Maps connector class names to panel instances, so each type's panel is built once and reused
     * when the user switches back.
     */
    private Hashtable cachePanels = null;
    
    @Translations(entries={
        @TranslationEntry(key="TITLE", value="External database configuration (%name%)"),
        @TranslationEntry(key="OVERVIEW_TEXT", value="External database") 
    })
    public DatabasePanelPage() 
    {
        // Runs before the design-time check so the form still renders in a GUI builder, where the
        // cache and registration are skipped.
        initComponents();
        
        if (Beans.isDesignTime())
            return;
        
        CommonsCore.registerObject(this, DatabasePanelPage.class);
        this.cachePanels = new Hashtable(0);
        
        updateDialogButtons();
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        if (this.cachePanels != null)
            this.cachePanels.clear();
    }
    
    public void setChooserPage(DatabaseChooserPage pageChooser)
    {
        this.pageChooser = pageChooser;
    }
    
    public void setSetupPage(DatabaseSetupPage pageSetup)
    {
        this.pageSetup = pageSetup;
    }
    
    /**
     * A null def only records null and leaves the shown panel and connection as they were.
     */
    public void setConnectorDef(DatabaseDriverDef connectorDef)
    {
        this.connectorDef = connectorDef;
        if (connectorDef != null)
        {
            if (this.currentPanel != null)
                this.currentPanel = null;
            
            // The view is cleared first, so a type with no matching panel leaves the scroll pane
            // empty rather than showing the old panel.
            this.scrollPane.setViewportView(null);
            DatabaseConnectionPanel panel = getConnectionPanel(connectorDef.getType());
            if (panel != null)
            {
                this.scrollPane.setViewportView(panel.getComponent());
                this.currentPanel = panel;

                Configuration configuration = new Configuration();
                String uniqueDatabaseConnectionID = this.dbManager.getUniqueDatabaseConnectionID();
                this.currentConnection = new DatabaseConnection(uniqueDatabaseConnectionID, configuration, this.dbManager);
                this.currentConnection.setReadOnly(false);

                this.currentConnection.setConnectorType(connectorDef.getType());
                // The panel edits the connection's own cache configuration.
                panel.setConfiguration(this.currentConnection.getCache());

                // The panel's editability follows whatever the connection reports, after the
                // connection has been made writable just above.
                boolean readOnly = this.currentConnection.isReadOnly(true);
                this.currentPanel.setReadOnly(readOnly);
            }
            
            // Needed because the viewport contents changed after layout.
            doLayout();
            repaint();
        }
    }
    
    /**
     * Does nothing before a connector is chosen, and pageBecomesHidden later replaces this name
     * with the chooser's value.
     */
    public void setConnectionName(String connectionName)
    {
        if (this.currentConnection != null)
            this.currentConnection.setName(connectionName);
    }
    
    public void setDatabaseManager(DatabaseManager dbManager)
    {
        this.dbManager = dbManager;
    }
    
    @Override
    public String getTitle() 
    {
        // Stays empty when no connector is chosen, so the placeholder is filled with an empty
        // string.
        String header = "";
        
        if (this.connectorDef != null)
            header = this.connectorDef.getName();
        
        return CommonsCore.getDefaultTextWithArgs(DatabasePanelPage.class, "TITLE", new String[]{"(%name%)"}, new String[]{header});
    }
    @Override
    public String getOverviewText() 
    {
        return CommonsCore.getText(DatabasePanelPage.class, "OVERVIEW_TEXT");
    }
    @Override
    public ImageIcon getIcon() 
    {
        if (this.connectorDef != null)
            return this.connectorDef.getIcon();
        // Falls back to the chooser page's image key when no connector is set.
        return (ImageIcon)IconCache.getInstance().request(String.valueOf(DatabaseChooserPage.IMAGE));
    }

    @Override
    public Component getComponent() 
    {
        return this;
    }
    
    @Override
    public void pageAdded(WizardDialog parent)
    {
        this.parent = parent;
    }
    @Override
    public void pageBecomesShown()
    {
        updateDialogButtons();
    }

    /**
     * Back is always allowed, and exactly one of Next or Finish is enabled, depending on whether a
     * setup page follows.
     */
    private void updateDialogButtons()
    {
        if (this.parent == null)
            return;

        this.parent.setEnabledBack(true);
        this.parent.setEnabledNext(this.pageSetup != null);
        this.parent.setEnabledFinish(this.pageSetup == null);
    }
    
    @Override
    public void pageBecomesHidden()
    {
        if (this.parent == null)
            return;

        // Only a Next click hands the connection on; Back or closing the dialog leaves the setup
        // page untouched.
        if (this.parent.getClickedButton() != WizardDialog.BUTTON_NEXT)
            return;
        
        if (this.pageChooser == null || this.pageSetup == null)
            return;

        if (this.currentConnection == null)
            return;
        
        // The setup page is cleared before it gets the new connection, so values from an earlier
        // pass do not linger.
        this.pageSetup.reset();
        
        // The name typed on the chooser page takes precedence over any value given to
        // setConnectionName.
        String connectionName = this.pageChooser.getConfiguration().getObject("textFieldName", String.class);
        this.currentConnection.setName(connectionName);
        
        Configuration cache = this.currentConnection.getCache();
        
        // This copy runs before the expert defaults below, so same-named keys coming from the
        // panel are overwritten on every Next.
        if (this.currentPanel != null)
            ConfigUtils.copyVariables(this.currentPanel.getConfiguration(), cache);
        
        // defaults for the expert connection settings
        cache.setBoolean("VAR_EXPERT_MAX_WAIT", false);
        // The 30 s wait and 60 s keep-alive intervals are stored even while their switches are
        // off, so a later change to a switch finds values already in the cache.
        cache.setInt("VAR_EXPERT_MAX_WAIT_SECONDS", 30);
        cache.setBoolean("VAR_EXPERT_AUTO_RECONNECT", false);
        cache.setBoolean("VAR_EXPERT_KEEP_ALIVE", false);
        cache.setInt("VAR_EXPERT_KEEP_ALIVE_SECONDS", 60);
        cache.setBoolean("VAR_EXPERT_KEEP_ALIVE_PING", true);
        cache.setBoolean("VAR_EXPERT_KEEP_ALIVE_QUERY", false);
        cache.setBoolean("VAR_EXPERT_DISPLAY_BEFORE", false);
        
        // The setup page receives the same object, so its changes go to this connection.
        this.pageSetup.setDatabaseConnection(this.currentConnection);
    }
    @Override
    public void pageIsShowing()
    {  
        if (this.currentPanel != null)
            GuiUtils.findTextComponent(this.currentPanel.getComponent());
    }
    @Override
    public void pageIsHiding()
    {
        
    }
    @Override
    public WizardPage getNextPage()
    {
        return this.pageSetup;
    }
    @Override
    public WizardPage[] getPossibleNextPages()
    {
        // Returns null instead of an empty array when no setup page is linked.
        return (this.pageSetup != null) ? (new WizardPage[]{this.pageSetup}) : null;
    }
    @Override
    public void setNextPage(WizardPage page)
    {
    }
    
    @Override
    public Configuration getConfiguration() 
    {
        // Wraps the panel's configuration under the key "connection", which is null while no panel
        // is shown.
        Configuration conf = new Configuration();
        
        conf.setObject("connection", (this.currentPanel != null) ? this.currentPanel.getConfiguration() : null);
        
        return conf;
    }
    @Override
    public void configureUnit(String path, Configuration configuration)
    {
    }
    
    @Override
    public void storeUnit(String path, Configuration data) 
    {
    }
    
    @Override
    public void unitRegistered(Workspace workspace, String name) 
    {
    }
    @Override
    public void unitUnregistered(Workspace workspace, String name)
    {
    }
    
    /**
     * Builds a panel on first request for a known connector class name. An unknown name caches
     * nothing and returns null. MariaDB and MySQL share the MySQLPanel class but each gets its own
     * instance.
     */
    protected DatabaseConnectionPanel getConnectionPanel(String type)
    {
        if (cachePanels.containsKey(type) == false)
        {
            if (type.equals(DerbyEmbeddedConnector.class.getName()))
            {
                JavaDBEmbeddedPanel panel = new JavaDBEmbeddedPanel();
                cachePanels.put(DerbyEmbeddedConnector.class.getName(), panel);
            }
            else if (type.equals(MariaDBConnector.class.getName()))
            {
                MySQLPanel panel = new MySQLPanel();
                cachePanels.put(MariaDBConnector.class.getName(), panel);
            }
            else if (type.equals(MySQLConnector.class.getName()))
            {
                MySQLPanel panel = new MySQLPanel();
                cachePanels.put(MySQLConnector.class.getName(), panel);
            }
            else if (type.equals(OracleConnector.class.getName()))
            {
                OraclePanel panel = new OraclePanel();
                cachePanels.put(OracleConnector.class.getName(), panel);
            }
            else if (type.equals(PostgreSQLConnector.class.getName()))
            {
                PostgreSQLPanel panel = new PostgreSQLPanel();
                cachePanels.put(PostgreSQLConnector.class.getName(), panel);
            }
            else if (type.equals(SQLServerConnector.class.getName()))
            {
                SQLServerPanel panel = new SQLServerPanel();
                cachePanels.put(SQLServerConnector.class.getName(), panel);
            }
        }
        // Also serves repeat requests straight from the cache, with no new panel built.
        return (DatabaseConnectionPanel)cachePanels.get(type);
    }

    /**
     * Drops the connector and connection but keeps the cached panels and the scroll pane's current
     * view, so the next setConnectorDef starts from a new connection.
     */
    public void reset() 
    {
        this.connectorDef = null;
        if (this.currentPanel != null)
        {
            this.currentPanel = null;
        }
        
        this.currentConnection = null;
    }

    /**
     * This method is called from within the constructor to initialize
     * the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the form: the scroll pane holding the connector panel fills the centre, and the
        // hint strip sits at the bottom.
        scrollPane = new javax.swing.JScrollPane();
        panelHint = new javax.swing.JPanel();
        labelIcon = new javax.swing.JLabel();
        textPaneHint_I18N = new javax.swing.JTextPane();

        setBorder(null);
        setName("this"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        scrollPane.setName("scrollPane"); // NOI18N
        add(scrollPane, java.awt.BorderLayout.CENTER);

        panelHint.setBackground(java.awt.Color.white);
        // A one-pixel grey top edge separates the hint strip from the settings above.
        panelHint.setBorder(new javax.swing.border.MatteBorder(1, 0, 0, 0, java.awt.Color.gray));
        panelHint.setName("panelHint"); // NOI18N
        // Columns are a 5 px gap, the icon at preferred width, a 15 px gap and the text filling
        // the rest; rows are a 5 px gap and a fixed 70 px band.
        panelHint.setLayout(new info.clearthought.layout.TableLayout(new double[][] {{5.0, -2.0, 15.0, -1.0}, {5.0, 70.0}}));

        // Loaded from the classpath.
        labelIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lf/commons/resource/data_32.png"))); // NOI18N
        labelIcon.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        labelIcon.setBorder(new javax.swing.border.EmptyBorder(5, 0, 0, 0));
        labelIcon.setName("labelIcon"); // NOI18N
        panelHint.add(labelIcon, new info.clearthought.layout.TableLayoutConstraints(1, 1, 1, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        // Read-only guidance shown under every connector panel.
        textPaneHint_I18N.setText("Each database has its own special configuration requirements. If you do not know how to setup the database please consult the database manual, ask your administrator or use the embedded database instead.\n"); // NOI18N
        textPaneHint_I18N.setEditable(false);
        textPaneHint_I18N.setName("textPaneHint_I18N"); // NOI18N
        panelHint.add(textPaneHint_I18N, new info.clearthought.layout.TableLayoutConstraints(3, 1, 3, 1, info.clearthought.layout.TableLayout.FULL, info.clearthought.layout.TableLayout.FULL));

        add(panelHint, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel labelIcon;
    private javax.swing.JPanel panelHint;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextPane textPaneHint_I18N;
    // End of variables declaration//GEN-END:variables
    
}
