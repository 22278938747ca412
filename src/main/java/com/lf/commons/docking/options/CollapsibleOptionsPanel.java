package com.lf.commons.docking.options;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.TableColumnSpec;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.filesystem.TemplateListener;
import com.lf.commons.filesystem.TemplateSelectorPanel;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This panel contains a list of <code>CollapsibleUnits</code>.
 * 
 */
@SuppressWarnings("serial")
public class CollapsibleOptionsPanel extends JPanel implements
		TemplateListener, ConfigurableUnit,
		ActionListener, ItemListener, MouseListener {

	public static final String LOGIC_AND = "AND";

	public static final String LOGIC_OR = "OR";

	public static final String LOGIC_XOR = "XOR";

	//
	// Context fields.
	//
	protected CollapsibleUnit popupUnit = null;

	protected JPopupMenu popupMenu = null;

	protected JMenuItem itemResetUnit = null;

	protected JSeparator separator = null;

	protected JMenuItem itemResetAll = null;

	protected JMenuItem itemRefreshAll = null;

	protected JMenuItem itemExpandAll = null;

	protected JMenuItem itemCollapseAll = null;

	protected FormatProperties cacheTemplates = null;

	//
	// The current template being edited
	//
	protected String currentTemplate = null;
	
	/**
	 * Creates new form CollapsibleOptionsPanel
	 */
	@Translations({
			@TranslationEntry(key = "ITEM_RESET_UNIT", value = "Reset Unit"),
			@TranslationEntry(key = "ITEM_RESET_ALL", value = "Reset All"),
			@TranslationEntry(key = "ITEM_REFRESH_ALL", value = "Refresh All"),
			@TranslationEntry(key = "ITEM_EXPAND_ALL", value = "Expand All"),
			@TranslationEntry(key = "ITEM_COLLAPSE_ALL", value = "Collapse All") })
	public CollapsibleOptionsPanel() {
		// 
		// Init the GUI elements.
		//
		initComponents();

		//
		// Since this component is a Bean, it is needed not to initialize
		// in design time.
		//
		if (Beans.isDesignTime()) {
			// In design time the popup, combo items, cache and listeners are never created, so
			// methods using them must not run.
			return;
		}

		CommonsCore.registerObject(this, CollapsibleOptionsPanel.class);

		//
		// Add listeners.
		//
		buttonReset_I18N.addActionListener(this);
		buttonRefresh_I18N.addActionListener(this);
		buttonExpand_I18N.addActionListener(this);
		buttonCollapse_I18N.addActionListener(this);
		buttonApply_I18N.addActionListener(this);

		//
		// Init popups.
		//
		popupMenu = new JPopupMenu();
		itemResetUnit = new JMenuItem(CommonsCore.getText(CollapsibleOptionsPanel.class, "ITEM_RESET_UNIT"));
		separator = new JSeparator();
		itemResetAll = new JMenuItem(CommonsCore.getText(CollapsibleOptionsPanel.class, "ITEM_RESET_ALL"));
		itemRefreshAll = new JMenuItem(CommonsCore.getText(CollapsibleOptionsPanel.class, "ITEM_REFRESH_ALL"));
		itemExpandAll = new JMenuItem(CommonsCore.getText(CollapsibleOptionsPanel.class, "ITEM_EXPAND_ALL"));
		itemCollapseAll = new JMenuItem(CommonsCore.getText(CollapsibleOptionsPanel.class, "ITEM_COLLAPSE_ALL"));

		//
		// Init logical controls.
		//
		comboBoxLogic_I18N.addItem(new ComboItem(LOGIC_AND, LOGIC_AND));
		comboBoxLogic_I18N.addItem(new ComboItem(LOGIC_OR, LOGIC_OR));
		comboBoxLogic_I18N.addItem(new ComboItem(LOGIC_XOR, LOGIC_XOR));
		comboBoxLogic_I18N.setSelectedIndex(0);
		
		//
		// Init templates.
		//
		currentTemplate = "<Default>";
		
		// Created before the template panel listeners, since addUnit and the template callbacks
		// put entries into it.
		cacheTemplates = new FormatProperties(0);

		templatePanel.setBaseTemplate("<Default>");
		templatePanel.setSorted(true);
		templatePanel.addSelectionListener(this);
		templatePanel.addTemplateChangeListener(this);
		templatePanel.setEditable(true);

		updateButtons();
	}

	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		// Clears the cache when the panel is finalized; a panel built in design time has no cache.
		if (cacheTemplates != null) {
			cacheTemplates.clear();
		}
	}

	/**
	 * Returns the refresh button.
	 * 
	 * @return the refresh button
	 */
	protected JButton getRefreshButton() {
		return buttonRefresh_I18N;
	}

	/**
	 * Returns the apply button.
	 * 
	 * @return the apply button
	 */
	public JButton getApplyButton() {
		return buttonApply_I18N;
	}

	/**
	 * Adds a new unit into the panel.
	 * 
	 * @param unit
	 *            the unit to add
	 */
	protected void addUnit(CollapsibleUnit unit) {
		//
		// Add an extra row to the layout manager.
		//
		TableLayout mainLayoutMgr = (TableLayout) panelMain.getLayout();
		// The new unit goes at index count, so the row array grows to count + 1 preferred-height
		// rows; all rows are rebuilt as PREFERRED.
		int count = panelMain.getComponentCount();
		double a[] = new double[count + 1];
		for (int i = 0; i <= count; i++) {
			a[i] = TableLayout.PREFERRED;
		}
		mainLayoutMgr.setRow(a);

		//
		// Add component and force a re-layout.
		//
		panelMain.add(unit, new TableLayoutConstraints(0, count, 0, count, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));
		mainLayoutMgr.layoutContainer(panelMain);
		panelMain.repaint();

		//
		// Set the unit's options panel as myself.
		//
		unit.setOptionsPanel(this);

		//
		// If the just added unit allows refresh and the refresh button is
		// enabled, then do nothing. In other case, maybe refresh should be
		// enabled.
		//
		buttonRefresh_I18N.setEnabled(buttonRefresh_I18N.isEnabled() || unit.canRefresh());

		//
		// Install popup.
		//
		installUnitPopup(unit);

		//
		// Update options.
		//
		updateButtons();
		
		//
		// Cache the default template.
		//
		cacheTemplates.put("<Default>", getTemplate());
	}

	/**
	 * Expands all the units in the panel.
	 */
	public void expandAll() {
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			unit.expand();
		}
		updateButtons();
	}

	/**
	 * Expands all the units in the panel, or collapses, depending on the state (reset, or not).
	 */
	public void expandAuto() {
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			if (unit.isReset()) {
				unit.collapse();
			} else {
				unit.expand();
			}
		}
		updateButtons();
	}
	
	/**
	 * Collapses all the units in the panel.
	 */
	public void collapseAll() {
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			unit.collapse();
		}
		updateButtons();
	}

	/**
	 * Installs a unit's popup.
	 * 
	 * @param unit
	 *            the collapsible unit
	 */
	protected void installUnitPopup(CollapsibleUnit unit) {
		//
		// Install popup.
		//
		popupMenu.add(itemResetUnit);
		popupMenu.add(separator);
		popupMenu.add(itemResetAll);
		popupMenu.add(itemRefreshAll);
		popupMenu.add(itemExpandAll);
		popupMenu.add(itemCollapseAll);

		//
		// Install listeners.
		//
		itemResetUnit.addActionListener(this);
		itemResetAll.addActionListener(this);
		itemRefreshAll.addActionListener(this);
		itemExpandAll.addActionListener(this);
		itemCollapseAll.addActionListener(this);

		unit.getHeader().addMouseListener(this); // they're gradient panels
	}

	/**
	 * Reset all units in the panel.
	 */
	public void resetAll() {
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			unit.reset();
		}
		updateButtons();
	}

	/**
	 * Refresh all units in the panel.
	 */
	public void refreshAll() {
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			if (unit.canRefresh()) {
				unit.refresh();
			}
		}
		updateButtons();
	}

	/**
	 * Updates the panel and popup buttons/items.
	 */
	public void updateButtons() {
		boolean allReset = true;
		boolean allValid = true;
		int expanded = 0;
		GradientPanel header = null;

		int count = panelMain.getComponentCount();
		for (int i = 0; i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			header = unit.getHeader();
			if (unit.isReset()) {
				// A reset unit gets a flat header in its right default color; a changed unit goes
				// back to its gradient defaults via null.
				header.setLeftColor(header.getRightDefaultColor());
				header.setRightColor(header.getRightDefaultColor());
			} else {
				allReset = false;
				header.setLeftColor(null); // force to default
				header.setRightColor(null); // force to default
			}
			if (unit.isExpanded()) {
				expanded++;
			}
			if (!unit.isInputValid()) {
				allValid = false;
			}
		}

		//
		// Update panel buttons.
		//
		buttonReset_I18N.setEnabled(!allReset);
		// Expand is enabled only when some unit is collapsed; with zero units both expand and
		// collapse stay disabled.
		buttonExpand_I18N.setEnabled((expanded != count && count >= 1));
		buttonCollapse_I18N.setEnabled(expanded >= 1);
		// Apply requires at least one unit, all input valid and at least one unit not reset, read
		// back from the reset button just set.
		buttonApply_I18N.setEnabled((allValid && count >= 1 && buttonReset_I18N.isEnabled()));

		//
		// Update popup items.
		//
		itemResetUnit.setEnabled(true);
		// These items follow the expand button, but maybeShowPopup sets them again from their own
		// buttons before showing the popup.
		itemResetAll.setEnabled(buttonExpand_I18N.isEnabled());
		itemRefreshAll.setEnabled(buttonExpand_I18N.isEnabled());
		itemExpandAll.setEnabled(buttonExpand_I18N.isEnabled());
		itemCollapseAll.setEnabled(buttonCollapse_I18N.isEnabled());
	}

	/**
	 * Aligns horizontally all the components inside this panel.
	 */
	public void alignHorizontally() {
		TableColumnSpec[] alignDefs = new TableColumnSpec[0];
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			TableColumnSpec alignDef = unit.getAlignmentDef();
			if (alignDef != null) {
				alignDefs = (TableColumnSpec[]) Utils.appendElement(alignDefs, alignDef);
			} else {
				String text = "Unit " + unit.getClass().getName() + " does not provide alignment definition";
				CommonsCore.logMessage(Level.CONFIG, text);
			}
		}
		// Alignment runs only when at least one unit gives a definition; units without one are
		// logged and left out.
		if (alignDefs.length >= 1) {
			GuiUtils.alignLayoutColumns(alignDefs);
		}
	}

	/**
	 * Configures a unit using a given configuration.
	 * 
	 * @param alias
	 *            alias of component
	 * @param configuration
	 *            configuration holding variables
	 * @see #storeUnit(String,Configuration)
	 */
	public void configureUnit(String alias, Configuration configuration) {
		//
		// Read templates.
		//
		int n = configuration.getInt(alias + ":templates", 0);
		// Indices are 1-based: n = 3 reads template_1 to template_3. A bad entry is logged and
		// skipped, so the others still load.
		for (int i = 1; i <= n; i++) {
			try {
				String tid = (String) configuration.getObject(alias + ":template_" + i + ".id", String.class);
				// The default is skipped on load so the snapshot built by addUnit from the live
				// units wins over a stored one.
				if (tid.equals("<Default>")) {
					continue;
				}
				Configuration c = (Configuration) configuration.getObject(alias + ":template_" + i,
						Configuration.class);
				cacheTemplates.put(tid, c);
			} catch (Exception exc) {
				CommonsCore.logException(exc);
			}
		}
		
		//
		// Read settings.
		//
		currentTemplate = "<Default>";
		// currentTemplate is reset first, so the first change event does not save the live state
		// over a loaded template.
		updateTemplates((String)configuration.getObject(alias + ":templates.selection", String.class, "<Default>"));
	}

	/**
	 * Stores the unit to a given configuration.
	 * 
	 * @param alias
	 *            alias of component
	 * @param configuration
	 *            configuration holding variables
	 * @see #configureUnit(String,Configuration)
	 */
	public void storeUnit(String alias, Configuration configuration) {
		//
		// Be sure that current template contents are updated.
		//
		updateTemplate(templatePanel.getSelectedTemplate());

		//
		// Store templates.
		//
		configuration.removeStartsWith(alias + ":template");
		configuration.setInt(alias + ":templates", cacheTemplates.size());
		int i = 1;
		// i starts at 1 to match the numbering read by configureUnit.
		for (Enumeration tids = cacheTemplates.keys(); tids.hasMoreElements(); i++) {
			String tid = (String) tids.nextElement();
			configuration.setObject(alias + ":template_" + i + ".id", tid);
			Configuration c = (Configuration) cacheTemplates.get(tid);
			configuration.setObject(alias + ":template_" + i, c);
		}
		
		//
		// Store settings.
		//
		configuration.setObject(alias + ":templates.selection", currentTemplate);
	}

	public void unitRegistered(Workspace mgr, String alias) {
	}

	public void unitUnregistered(Workspace mgr, String alias) {
	}

	/**
	 * Sets the logic operator on how the options must be applied.
	 * 
	 * @param operator
	 *            the operator
	 */
	public void setLogicOperator(String operator) {
		// Only the three LOGIC_ constants are accepted; a null operator throws
		// NullPointerException here.
		if (!operator.equals(LOGIC_AND) && !operator.equals(LOGIC_OR) && !operator.equals(LOGIC_XOR)) {
			throw new IllegalArgumentException("Unknown logic operator " + operator);
		}

		comboBoxLogic_I18N.setSelectedItem(ComboBoxUtils.findItemByValue(comboBoxLogic_I18N, (Object) operator));
	}

	/**
	 * Returns the logic operator.
	 * 
	 * @return the logic operator
	 */
	public String getLogicOperator() {
		ComboItem item = (ComboItem) comboBoxLogic_I18N.getSelectedItem();
		return (String) item.getValue();
	}

	/**
	 * Sets the border title.
	 * 
	 * @param title
	 *            the title for the border
	 */
	public void setBorderTitle(String title) {
		panelMain.setBorder(new TitledBorder(title));
	}

	/**
	 * Removes a logical operator.
	 * 
	 * @param operator
	 *            the logical operator symbol to remove
	 */
	public void removeLogicOperator(String operator) {
		if (!operator.equals(LOGIC_AND) && !operator.equals(LOGIC_OR) && !operator.equals(LOGIC_XOR)) {
			throw new IllegalArgumentException("Unknown logic operator " + operator);
		}
		comboBoxLogic_I18N.removeItem(ComboBoxUtils.findItemByValue(comboBoxLogic_I18N, (Object) operator));
	}

	/**
	 * Returns the templates panel.
	 * 
	 * @return the template panel
	 */
	public TemplateSelectorPanel getTemplatePanel() {
		return templatePanel;
	}

	/**
	 * Returns the configuration containing the current template state.
	 * 
	 * @return a configuration object with all the loaded options / state
	 */
	protected Configuration getTemplate() {
		Configuration c = new Configuration();
		//
		// Write common settings for all.
		//
		ComponentStateUtils.saveComboBoxIndex("global", c, comboBoxLogic_I18N, "comboBoxLogic");

		//
		// Write data from the panels, options, etc.
		//
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			unit.storeUnit(unit.getUnitID(), c);
		}

		return c;
	}

	/**
	 * Restores the state of all the panels, having read it from the configuration.
	 * 
	 * @param configuration
	 *            the config
	 */
	public void setTemplate(Configuration configuration) {
		//
		// Read global settings.
		//
		ComponentStateUtils.restoreComboBoxIndex("global", configuration, comboBoxLogic_I18N, "comboBoxLogic");

		//
		// Read data from the panels.
		//
		for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
			CollapsibleUnit unit = (CollapsibleUnit) panelMain.getComponent(i);
			unit.configureUnit(unit.getUnitID(), configuration);
		}
	}

	/**
	 * Debugs the templates that are stored at the moment.
	 */
	protected void debugTemplates() {
		for (Enumeration tid = cacheTemplates.keys(); tid.hasMoreElements();) {
			String template = (String) tid.nextElement();
			Configuration c = (Configuration) cacheTemplates.get(template);
			System.out.println("Template: " + template);
			System.out.println(ConfigUtils.debugVariables(c));
		}
	}

	/**
	 * Routes the event to the correct sub method.
	 * 
	 * @param e
	 *            the event
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == itemResetUnit) {
			if (popupUnit != null) {
				popupUnit.reset();
			}
		} else if (source == itemResetAll) {
			resetAll();
		} else if (source == itemRefreshAll) {
			refreshAll();
		} else if (source == itemExpandAll || source == buttonExpand_I18N) {
			expandAll();
		} else if (source == itemCollapseAll || source == buttonCollapse_I18N) {
			collapseAll();
		} else if (source == buttonReset_I18N) {
			resetAll();
		} else if (source == buttonRefresh_I18N) {
			refreshAll();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	/**
	 * Shows the unit context menu.
	 * 
	 * @param e
	 *            the mouse event
	 */
	protected void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			GradientPanel header = (GradientPanel) e.getSource();
			CollapsibleUnit unit = null;
			for (int i = 0, count = panelMain.getComponentCount(); i < count; i++) {
				unit = (CollapsibleUnit) panelMain.getComponent(i);
				if (unit.getHeader() == header) {
					popupUnit = unit;
					break;
				}
			}
			// If no header matches, unit is the last unit checked and popupUnit keeps its previous
			// value.
			if (unit != null) { // set state
				itemResetUnit.setEnabled(!unit.isReset());
			}
			itemResetAll.setEnabled(buttonReset_I18N.isEnabled());
			itemRefreshAll.setEnabled(buttonRefresh_I18N.isEnabled());
			itemExpandAll.setEnabled(buttonExpand_I18N.isEnabled());
			itemCollapseAll.setEnabled(buttonCollapse_I18N.isEnabled());
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public void itemStateChanged(ItemEvent e) {
		//
		// Avoid deselect events.
		//
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
		changeTemplate();
	}

	/**
	 * Keeps the template cache in sync with the changes made in the template panel.
	 * 
	 * @param panel
	 *            the template panel
	 * @param action
	 *            1 = template added, 2 = template removed, 3 = template renamed
	 * @param template
	 *            the affected template
	 * @param currentTemplate
	 *            the template to copy from when adding, or the new name when renaming
	 */
	public void templatesChanged(TemplateSelectorPanel panel, int action, String template, String currentTemplate) {
		// Saves the live state under the selected template before the cache is changed, so a new
		// template copied from it includes unsaved edits.
		updateTemplate(templatePanel.getSelectedTemplate());
		if (action == 1) {
			Configuration c = new Configuration();
			if (currentTemplate != null) {
				// A copy, not the shared object, is cached so the new template can change without
				// affecting its source.
				ConfigUtils.copyVariables((Configuration) cacheTemplates.get(currentTemplate), c);
			} else {
				ConfigUtils.copyVariables((Configuration) cacheTemplates.get("<Default>"), c);
			}
			cacheTemplates.put(template, c);
		} else if (action == 2) {
			cacheTemplates.remove(template);
			if (template != null && template.equals(this.currentTemplate)) {
				this.currentTemplate = "<Default>";
			}
		} else if (action == 3) {
			// Rename keeps the same Configuration object under the new key and moves
			// currentTemplate with it, so the next changeTemplate saves under the new name, not
			// the dropped one.
			Configuration c = (Configuration) cacheTemplates.remove(template);
			cacheTemplates.put(currentTemplate, c);
			this.currentTemplate = currentTemplate;
		}
	}

	/**
	 * Changes the current template.
	 */
	protected void changeTemplate() {
		String newTemplate = templatePanel.getSelectedTemplate();
		// The state on screen still belongs to the old template, so it must be saved before
		// setTemplate overwrites it; after a rename currentTemplate already holds the new name.
		if (currentTemplate != null && !currentTemplate.equals(newTemplate)) {
			updateTemplate(currentTemplate);
		}
		currentTemplate = newTemplate;
		// If the selected name has no cached entry, setTemplate gets null; restoring relies on
		// every listed template having been put in the cache.
		setTemplate((Configuration)cacheTemplates.get(currentTemplate));
		expandAuto();
	}

	/**
	 * Updates the current template into the cache of templates.
	 * 
	 * @param name
	 *            the template name to store
	 */
	protected void updateTemplate(String name) {
		// The default template is never overwritten from the live state; it keeps the snapshot
		// taken in addUnit, so resetting to it always restores the initial values.
		if (name.equals("<Default>")) {
			return;
		}
		Configuration config = getTemplate();
		cacheTemplates.put(name, config);
	}

	/**
	 * Updates the templates into the panel.
	 * 
	 * @param selection 
	 *  	the currently selected template to set after all items have been inserted. 
	 */
	protected void updateTemplates(String selection) {
		// The selection listener is detached first so that clearing and refilling the combo does
		// not fire changeTemplate, which would store the live state over a half-loaded template.
		templatePanel.removeSelectionListener(this);
		templatePanel.resetTemplates();

		// Iteration follows the cache's key list; the default template is never listed, since it
		// is always the base template of the panel.
		for (String tid : (Vector<String>) cacheTemplates.getKeyList()) {
			if (!tid.equals("<Default>")) {
				templatePanel.addTemplate(tid, tid);
			}
		}

		// Clearing the selection before reattaching ensures that selectTemplate below counts as a
		// change and fires a SELECTED event even when the same name was selected before.
		templatePanel.getComboBoxTemplates().setSelectedIndex(-1);
		templatePanel.addSelectionListener(this);
		templatePanel.selectTemplate(selection);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		JPanel panelLeft = new JPanel();
		toolBarLeft = new JToolBar();
		buttonReset_I18N = new JButton();
		buttonRefresh_I18N = new JButton();
		buttonExpand_I18N = new JButton();
		buttonCollapse_I18N = new JButton();
		comboBoxLogic_I18N = new JComboBox();
		JScrollPane scrollPane = new JScrollPane();
		panelMain = new JPanel();
		panelTemplate = new JPanel();
		templatePanel = new TemplateSelectorPanel();
		JPanel panelButtons = new JPanel();
		buttonApply_I18N = new JButton();

		setName("this");
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED } }));

		panelLeft.setName("panel1");
		panelLeft.setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } }));

		toolBarLeft.setFloatable(false);
		toolBarLeft.setRollover(true);
		toolBarLeft.setName("toolBarLeft");

		buttonReset_I18N.setIcon(new ImageIcon(getClass().getResource(
				"/com/lf/commons/resource/eraser_16.png")));
		buttonReset_I18N.setToolTipText("Reset all option units to their initial values");
		buttonReset_I18N.setActionCommand("closeAllTabs");
		buttonReset_I18N.setName("buttonReset_I18N");
		toolBarLeft.add(buttonReset_I18N);

		buttonRefresh_I18N.setIcon(new ImageIcon(getClass().getResource(
				"/com/lf/commons/resource/refresh_16.png")));
		buttonRefresh_I18N.setToolTipText("Refresh the collapsible units");
		buttonRefresh_I18N.setActionCommand("closeAllTabs");
		buttonRefresh_I18N.setEnabled(false);
		buttonRefresh_I18N.setName("buttonRefresh_I18N");
		toolBarLeft.add(buttonRefresh_I18N);

		buttonExpand_I18N.setIcon(new ImageIcon(getClass().getResource(
				"/com/lf/commons/resource/navigate_up2_16.png")));
		buttonExpand_I18N.setToolTipText("Expand all collapsible units");
		buttonExpand_I18N.setActionCommand("closeAllTabs");
		buttonExpand_I18N.setName("buttonExpand_I18N");
		toolBarLeft.add(buttonExpand_I18N);

		buttonCollapse_I18N.setIcon(new ImageIcon(getClass().getResource(
				"/com/lf/commons/resource/navigate_down2_16.png")));
		buttonCollapse_I18N.setToolTipText("Collapse all collapsible units");
		buttonCollapse_I18N.setActionCommand("closeAllTabs");
		buttonCollapse_I18N.setName("buttonCollapse_I18N");
		toolBarLeft.add(buttonCollapse_I18N);

		panelLeft.add(toolBarLeft, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

		comboBoxLogic_I18N.setToolTipText("Please choose the logical operator type when options are applied");
		comboBoxLogic_I18N.setName("comboBoxLogic_I18N");
		panelLeft.add(comboBoxLogic_I18N, new TableLayoutConstraints(2, 0, 2, 0, 2, 1));

		add(panelLeft, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));

		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		panelMain.setBorder(new TitledBorder(""));
		panelMain.setName("panelMain");
		// The main panel starts with no rows; addUnit adds one row for each unit.
		panelMain.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, {} }));
		scrollPane.setViewportView(panelMain);

		add(scrollPane, new TableLayoutConstraints(0, 1, 0, 1, 2, 2));

		panelTemplate.setBorder(new EmptyBorder(10, 5, 5, 5));
		panelTemplate.setName("panelTemplate");
		panelTemplate.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } }));
		((TableLayout) panelTemplate.getLayout()).setHGap(5);

		templatePanel.setName("templatePanel");
		panelTemplate.add(templatePanel, new TableLayoutConstraints(0, 0, 0, 0, 2, 2));
		add(panelTemplate, new TableLayoutConstraints(0, 2, 0, 2, 2, 2));

		panelButtons.setName("panel7");
		panelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));

		buttonApply_I18N.setText("Apply");
		buttonApply_I18N.setToolTipText("Apply the current options");
		buttonApply_I18N.setName("buttonApply_I18N");
		panelButtons.add(buttonApply_I18N);

		add(panelButtons, new TableLayoutConstraints(0, 3, 0, 3, 2, 2));
	}

	private JToolBar toolBarLeft;

	private JButton buttonReset_I18N;

	private JButton buttonRefresh_I18N;

	private JButton buttonExpand_I18N;

	private JButton buttonCollapse_I18N;

	private JComboBox comboBoxLogic_I18N;

	private JPanel panelMain;

	private JPanel panelTemplate;

	private TemplateSelectorPanel templatePanel;

	private JButton buttonApply_I18N;
}
