package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.filesystem.ConnectorPanel;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * This class provides a wizard page from which a single database connection
 * can be selected and stored to a configuration.
 * 
 */
public class DatabaseConnectorPage extends JPanel implements ConfigurableUnit, WizardPage {
	
	protected static final URL IMAGE = DatabaseConnectorPage.class.getResource("/com/lf/commons/resource/data_16.png");
	public static final String VARIABLE = "CONNECTOR_ID";
	
	protected String title = null;
	protected String overviewText = null;
	protected ImageIcon icon = null;
	
	protected WizardDialog parent = null;
	protected WizardPage nextPage = null;
	
	private ConnectorPanel panelConnectors;
	
	/**
	 * Creates a new instance of database connector page.
	 * 
	 */
	@Translations({ @TranslationEntry(key = "TITLE", text = "Please choose the database connection"),
			@TranslationEntry(key = "OVERVIEW_TEXT", text = "Database connection") })
	public DatabaseConnectorPage() {
		initComponents();
		// At design time only the layout is built; the title, overview text and listeners stay
		// unset, so a designer tool can create the page without the translation lookup or a
		// wizard.
		if (Beans.isDesignTime())
			return;
		
		title = CommonsCore.getText(DatabaseConnectorPage.class, "TITLE");
		overviewText = CommonsCore.getText(DatabaseConnectorPage.class, "OVERVIEW_TEXT");
		
		JTable table = panelConnectors.getTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// A double click only acts on exactly one selected row. With multi-selection on, a
				// double click that leaves several rows selected does nothing.
				if (event.getClickCount() == 2 && table.getSelectedRowCount() == 1) {
					int index = table.getSelectedRow();
					
					// Column 1 of the connector table holds the DatabaseConnector itself; the cast
					// fails if the column layout of ConnectorPanel changes.
					DatabaseConnector connector = (DatabaseConnector) table.getValueAt(index, 1);
					// Only a connected connector advances the wizard, matching the rule in
					// updateButtons. Button 4 is tried before button 1, so the page finishes when
					// finishing is enabled and otherwise moves on to the next page.
					if (connector.isConnected()) {
						// parent is only set by pageAdded; a double click before the page is added
						// to a wizard would throw here.
						if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
							parent.clickButton(WizardDialog.BUTTON_NEXT);
						else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
							parent.clickButton(WizardDialog.BUTTON_FINISH);
					}
				}
			}
		});
		
		// Adjusting events are skipped so the buttons are recomputed once per finished selection
		// change, not on every intermediate step of a drag.
		panelConnectors.getTable().getSelectionModel().addListSelectionListener(event -> {
			if (event.getValueIsAdjusting())
				return;
			
			updateButtons();
		});
		
		// Enter on the focused table presses button 4 or, failing that, button 1, without the
		// connected check of the double click; the wizard's own enablement from updateButtons
		// decides whether anything happens.
		table.registerKeyboardAction(event -> {
			if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
				parent.clickButton(WizardDialog.BUTTON_NEXT);
			else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
				parent.clickButton(WizardDialog.BUTTON_FINISH);
		}, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Gets the title of this page.
	 * 
	 * @return the page title
	 */
	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * Gets the overview text of this page.
	 * 
	 * @return the page overview text
	 */
	@Override
	public String getOverviewText() {
		return overviewText;
	}
	
	/**
	 * Gets the icon of this page.
	 * 
	 * @return the page icon
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null)
			return icon;
		
		// Without an explicit icon the shared cached icon for IMAGE is used, keyed by its URL
		// string.
		return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
	}
	
	/**
	 * Gets the component that is shown representing this page.
	 * 
	 * @return the component shown
	 */
	@Override
	public Component getComponent() {
		return this;
	}
	
	/**
	 * Invoked when the page is added to a wizard.
	 * 
	 * @param wizard the wizard.
	 */
	@Override
	public void pageAdded(WizardDialog wizard) {
		this.parent = wizard;
	}
	
	/**
	 * Invoked when the page becomes shown.
	 */
	@Override
	public void pageBecomesShown() {
		// The table is reloaded on every show so connections opened or closed elsewhere are
		// reflected, and the buttons are then recomputed from the fresh selection.
		panelConnectors.reloadTable(true);
		updateButtons();
	}
	
	/**
	 * Invoked when the page becomes hidden.
	 */
	@Override
	public void pageBecomesHidden() {
	}
	
	/**
	 * Invoked when the page is showing, after it becomes shown.
	 */
	@Override
	public void pageIsShowing() {
	}
	
	/**
	 * Invoked when the page is hiding, before it becomes hidden.
	 */
	@Override
	public void pageIsHiding() {
	}
	
	/**
	 * Gets the following wizard page.
	 * 
	 * @return the following page, <i>null</i> will terminate the wizard.
	 */
	@Override
	public WizardPage getNextPage() {
		return nextPage;
	}
	
	/**
	 * Gets all possible following wizard pages.
	 * 
	 * @return the possible following pages, <i>null</i> if there are none.
	 */
	@Override
	public WizardPage[] getPossibleNextPages() {
		// One fixed follower at most; null, not an empty array, when this page ends the wizard.
		return (nextPage != null ? new WizardPage[] { nextPage } : null);
	}
	
	/**
	 * Gets the configuration of this page.
	 * 
	 * @return the page configuration
	 */
	@Override
	public Configuration getConfiguration() {
		Configuration config = new Configuration();
		
		DatabaseConnector[] connectors = panelConnectors.getSelectedConnectors2();
		// The connector ID is stored only when exactly one connector is selected. With zero or
		// several selected, the returned configuration has no VARIABLE entry at all.
		if (connectors.length == 1) {
			int id = panelConnectors.getDatabaseManager().getConnectorID(connectors[0]);
			config.setInt(VARIABLE, id);
		}
		return config;
	}
	
	/**
	 * Sets the title of this page.
	 * 
	 * @param title the page title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets the overview text of this page.
	 * 
	 * @param overviewText the page overview text
	 */
	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}
	
	/**
	 * Sets the icon of this page.
	 * 
	 * @param icon the page icon
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}
	
	/**
	 * Sets the following wizard page.
	 * 
	 * @param nextPage the following page, which may be <i>null</i> to terminate the wizard
	 */
	@Override
	public void setNextPage(WizardPage nextPage) {
		this.nextPage = nextPage;
	}
	
	/**
	 * Configures the unit to all configurable components.
	 * 
	 * @param unitPrefix the unit prefix
	 * @param cfg the configuration
	 */
	@Override
	public void configureUnit(String unitPrefix, Configuration cfg) {
		panelConnectors.configureUnit(unitPrefix, cfg);
	}
	
	/**
	 * Stores the unit to all configurable components.
	 * 
	 * @param unitPrefix the unit prefix
	 * @param cfg the configuration
	 */
	@Override
	public void storeUnit(String unitPrefix, Configuration cfg) {
		panelConnectors.storeUnit(unitPrefix, cfg);
	}
	
	/**
	 * Invoked when the unit is registered for an existent workspace.
	 * 
	 * @param workspace the workspace
	 * @param unitName the unit name
	 */
	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
	}
	
	/**
	 * Invoked when the unit is unregistered for its workspace.
	 * 
	 * @param workspace the workspace
	 * @param unitName the unit name
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
	}
	
	/**
	 * Sets whether multi-selection is enabled.
	 * 
	 * @param multiSelectionEnabled whether multi-selection is enabled
	 */
	public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
		panelConnectors.setMultiSelectionEnabled(multiSelectionEnabled);
	}
	
	/**
	 * Gets whether multi-selection is enabled.
	 * 
	 * @return whether multi-selection is enabled
	 */
	public boolean isMultiSelectionEnabled() {
		return panelConnectors.isMultiSelectionEnabled();
	}
	
	/**
	 * Gets the selected database connectors.
	 * 
	 * @return the selected database connectors
	 */
	public DatabaseConnector[] getSelectedConnectors() {
		return panelConnectors.getSelectedConnectors2();
	}
	
	/**
	 * Sets all selected database connectors to select.
	 * 
	 * @param selected the entries to select
	 */
	public void setSelectedConnectors(DatabaseConnector[] selected) {
		panelConnectors.setSelectedConnectors(selected);
	}
	
	/**
	 * Sets the selected database connector.
	 * 
	 * @param selected the selected entry to set
	 */
	public void setSelectedConnector(DatabaseConnector selected) {
		panelConnectors.setSelectedConnector2(selected);
	}
	
	/**
	 * Updates the buttons enabling and availability.
	 */
	protected void updateButtons() {
		// Selection events can arrive before the page belongs to a wizard; nothing is enabled
		// until pageAdded sets parent.
		if (parent == null)
			return;
		
		DatabaseConnector[] selectedConnectors = panelConnectors.getSelectedConnectors2();
		// Going further needs at least one selection and every selected connector connected; one
		// disconnected connector disables both buttons.
		boolean enableFurther = selectedConnectors.length > 0;
		
		for (DatabaseConnector connector : selectedConnectors) {
			if (!connector.isConnected()) {
				enableFurther = false;
				break;
			}
		}
			
		// Next and Finish are mutually exclusive: Next when a follower exists, Finish when this is
		// the last page.
		parent.setEnabledNext(enableFurther && nextPage != null);
		parent.setEnabledFinish(enableFurther && nextPage == null);
	}
	
	/**
	 * Sets the database manager that is used by this page to manage the items being shown.
	 * 
	 * @param databaseManager the new database manager
	 */
	public void setDatabaseManager(DatabaseManager databaseManager) {
		panelConnectors.setDatabaseManager(databaseManager);
	}
	
	/**
	 * Sets the new set of database connectors to show.
	 * 
	 * @param connectors the new connectors
	 */
	public void setDatabaseConnectors(DatabaseConnector[] connectors) {
		panelConnectors.setConnectors(connectors);
	}
	
    /**
     * This method initializes this.
     */
    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane();
        JPanel panelSurrounder = new JPanel();
        panelConnectors = new ConnectorPanel();

        //======== this ========
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setName("this");
        setLayout(new BorderLayout(10,10));

        //======== scrollPane ========
        {
            scrollPane.setViewportBorder(null);
            scrollPane.setBorder(null);
            scrollPane.setName("scrollPane");

            //======== panelSurrounder ========
            {
                panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
                panelSurrounder.setName("panelSurrounder");
                panelSurrounder.setLayout(new BorderLayout());

                //---- panelConnectors ----
                panelConnectors.setName("panelConnectors");
                panelSurrounder.add(panelConnectors, BorderLayout.CENTER);
            }
            scrollPane.setViewportView(panelSurrounder);
        }
        add(scrollPane, BorderLayout.CENTER);
    }
	
}
