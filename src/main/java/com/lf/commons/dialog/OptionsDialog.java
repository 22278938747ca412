package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.options.OptionsUnit;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements a central dialog for handling various options of any installed OptionUnit component. The
 * user interface provides several ways to display and search these capabilities. For configuration, this
 * dialog is using a Workspace model thus allowing any ConfigurableUnit implementation to determine itself
 * where to store these information.
 */
public class OptionsDialog extends JDialog implements ConfigurableUnit, ActionListener, PopupMenuListener, TreeSelectionListener
{
	public static URL ICON_BIG = OptionsDialog.class.getResource("/com/lf/commons/resource/magic-wand_32.png");

	/** View mode for this dialog: display an option units tree */
	public static final int MODE_TREE = 1;
	/** View mode for this dialog: display an option units symbol list */
	public static final int MODE_SYMBOL_LIST = 2;

	/** Constant for determining if the Ok button was clicked */
	public static final int BUTTON_OK = 1;

	/** Constant for determining if the Cancel button was clicked */
	public static final int BUTTON_CANCEL = 2;

	protected int mode = OptionsDialog.MODE_TREE;
	protected Workspace model = null;
	protected String helpID = null;
	protected FormatProperties units = null;
	protected int exitButton = BUTTON_CANCEL;
	protected DefaultMutableTreeNode rootNode = null;
	protected Hashtable unitNodes = null;
	protected OptionsUnit selectedUnit = null;
	protected DefaultTreeModel treeModel = null;
	protected JPopupMenu popupMenu;
	protected ButtonGroup buttonGroupSymbols;
	protected Vector searchMatchers = null;
	protected String matchedPattern = null;
	protected Hashtable unitParents = null;
	protected ComboItem itemTree = null;
	protected ComboItem itemSymbols = null;
	protected HierarchyBoundsListener resizeListener = null;

	/**
	 * Application components designer constructor must not be used by any application!
	 */
	@Translations(entries = {
		@TranslationEntry(key = "TITLE", value = "Options Dialog"),
		@TranslationEntry(key = "MODE_TREE", value = "Options Tree"),
		@TranslationEntry(key = "MODE_SYMBOL_LIST", value = "Symbol List"),
		@TranslationEntry(key = "ERROR_INVALID", value = "Please correct the invalid value(s) first"),
		@TranslationEntry(key = "ERROR_RESET", value = "Please correct the invalid value(s) first"),
		@TranslationEntry(key = "ERROR_APPLY", value = "Error: The current settings could not be applied"),
		@TranslationEntry(key = "POPUP_RESET_UNIT", value = "Restore Unit Defaults"),
		@TranslationEntry(key = "POPUP_RESET_ALL", value = "Restore All Units"),
		@TranslationEntry(key = "POPUP_EXPAND_ALL", value = "Expand All"),
		@TranslationEntry(key = "POPUP_COLLAPSE_ALL", value = "Collapse All"),
		@TranslationEntry(key = "PATTERN_INFO", value = "Please enter a valid search pattern first"),
		@TranslationEntry(key = "SEARCH_NOITEMS", value = "Pattern could not be found, please try another one"),
		@TranslationEntry(key = "SEARCH_MATCHES_SINGLE", value = "1 match for %pattern%"),
		@TranslationEntry(key = "SEARCH_MATCHES_MULTI", value = "%count% matches for %pattern%"),
	})
	public OptionsDialog() throws InstantiationException
	{
		// This constructor exists only for GUI builders: outside design time it always throws, so
		// application code must use one of the owner/model constructors.
		if (!java.beans.Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}

		initComponents();
	}

	/**
	 * Creates a new instance of OptionsDialog.
	 *
	 * @param owner
	 * @param model
	 * @throws NullPointerException
	 */
	public OptionsDialog(Frame owner, Workspace model)
	{
		super(owner);

		// The owner goes to super first because a constructor call must come first; the null check
		// can only follow it.
		if (owner == null) {
			throw new NullPointerException("Frame owner must not be null");
		}

		super.setModal(true);

		if (model == null) {
			throw new NullPointerException();
		}
		this.model = model;

		this.initComponents();

		// At design time the runtime setup in init is skipped, leaving only the bare component
		// layout.
		if (Beans.isDesignTime()) {
			return;
		}

		this.init();
	}

	/**
	 * Creates a new instance of OptionsDialog.
	 *
	 * @param owner
	 * @param model
	 */
	public OptionsDialog(Dialog owner, Workspace model)
	{
		super(owner);

		if (owner == null) {
			throw new NullPointerException("Dialog owner must not be null");
		}

		super.setModal(true);

		if (model == null) {
			throw new NullPointerException();
		}
		this.model = model;

		this.initComponents();

		if (Beans.isDesignTime()) {
			return;
		}

		this.init();
	}

	/**
	 * Runtime setup. It needs the components from initComponents, so it always runs after them. It
	 * creates the unit tables, view items, listeners, tree model and popup menu.
	 */
	private void init()
	{
		CommonsCore.registerObject(this, OptionsDialog.class);

		// Translate dialog title
		super.setTitle(CommonsCore.getText(OptionsDialog.class, "TITLE"));

		// Every unit table starts empty. addUnit fills units, unitNodes and unitParents together,
		// keyed by the same unit ID.
		this.units = new FormatProperties(0);
		this.rootNode = new DefaultMutableTreeNode();
		this.unitNodes = new Hashtable(0);
		this.searchMatchers = new Vector(0);
		this.unitParents = new Hashtable(0);

		this.itemTree = new ComboItem(MODE_TREE, CommonsCore.getText(OptionsDialog.class, "MODE_TREE"));
		this.comboBoxViews_I18N.addItem(this.itemTree);
		this.itemSymbols = new ComboItem(MODE_SYMBOL_LIST, CommonsCore.getText(OptionsDialog.class, "MODE_SYMBOL_LIST"));
		this.comboBoxViews_I18N.addItem(this.itemSymbols);
		// Each combo selection switches the view. setViewingMode removes this listener while it
		// sets the combo itself, so the two never call each other in a loop.
		this.comboBoxViews_I18N.addItemListener((ItemEvent t) -> {
			ComboItem item = (ComboItem) comboBoxViews_I18N.getSelectedItem();
			setViewingMode((Integer) item.getValue());
		});
		// mode already starts as MODE_TREE, so this call returns at once. The tree card shows
		// because it was the first card added to the CardLayout.
		this.setViewingMode(MODE_TREE);

		// Optimize memory display
		MemoryMonitorPanel mmp = this.statusBar.getMemoryController();
		// The memory display in the status bar is trimmed for this dialog: a cancel threshold is
		// set and the garbage collection button is taken out of its parent.
		mmp.setCancelThreshold(100);
		mmp.getGcButton().getParent().remove(mmp.getGcButton());

		// Add all possible references
		this.buttonOK_I18N.addActionListener(this);
		this.buttonCancel_I18N.addActionListener(this);
		this.buttonHelp.addActionListener(this);
		this.buttonExpandAll_I18N.addActionListener(this);
		this.buttonCollapseAll_I18N.addActionListener(this);
		this.buttonSearch_I18N.addActionListener(this);
		this.buttonSearchReset_I18N.addActionListener(this);
		this.treeUnits.setShowsRootHandles(true);
		this.treeUnits.addTreeSelectionListener(this);
		// Single selection keeps getSelectedUnit well defined, because it reads only the first
		// selected path.
		this.treeUnits.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		this.treeModel = new DefaultTreeModel(this.rootNode);
		// The root node carries no unit and stays hidden. Top-level units show as the visible
		// roots, with handles from setShowsRootHandles.
		this.treeUnits.setRootVisible(false);
		this.treeUnits.setModel(this.treeModel);
		this.treeUnits.setCellRenderer(new UnitTreeCellRenderer(this));

		// Painting
		this.labelMain_I18N.setText(" ");
		this.labelMainIcon.setIcon(null);
		this.popupMenu = new JPopupMenu();
		this.popupMenu.addPopupMenuListener(this);
		GuiUtils.attachPopupMenu(this.treeUnits, this.popupMenu);
		this.buttonGroupSymbols = new ButtonGroup();
		// The row count of the symbol toolbar is reset each time a button is added or removed, so
		// every button gets exactly one grid row.
		this.toolBarUnits.setLayout(new GridLayout(0, 1));

		// Searching
		this.searchField_I18N.addDocumentListener(new OptionsSearchDocumentListener(this));
		this.searchField_I18N.addKeyListener(new OptionsSearchKeyListener(this));
		this.updateSearchComponents();

		// Starting width of the left tree/symbol panel in pixels. A stored split pane state in
		// configureUnit can override it.
		this.splitPane.setDividerLocation(190);

		this.helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_OPTIONS_DIALOG");
	}

	/**
	 * @see Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Drops the unit tables and unlinks every tree node from its user object and parent.
		super.finalize();

		if (this.units != null) {
			this.units.clear();
		}
		if (this.unitNodes != null) {
			this.unitNodes.clear();
		}

		if (this.searchMatchers != null) {
			this.searchMatchers.removeAllElements();
		}
		if (this.unitParents != null) {
			this.unitParents.clear();
		}

		Vector nodes = new Vector(0);
		GuiUtils.collectNodes(nodes, this.rootNode);

		DefaultMutableTreeNode node;

		for (Iterator i = nodes.iterator(); i.hasNext();) {
			node = (DefaultMutableTreeNode) i.next();
			node.setUserObject(null);
			node.setParent(null);
		}

		nodes.removeAllElements();
	}

	/**
	 * Method to switch the viewing mode of the ListBox or TreeBox.
	 *
	 * @param value The new viewing mode, one of the MODE_XYZ constants
	 */
	public void setViewingMode(int value)
	{
		// Choosing the current mode again does nothing. No card switch happens and the unit area
		// is not refreshed.
		if (value == this.mode) {
			return;
		}

		// Only MODE_TREE and MODE_SYMBOL_LIST are accepted. Any other value throws before any
		// state changes.
		if (!(value == MODE_TREE || value == MODE_SYMBOL_LIST)) {
			throw new IllegalArgumentException("Parameter mode is invalid");
		}
		this.mode = value;

		// Switch combo box view
		ComboItem item = (ComboItem) this.comboBoxViews_I18N.getSelectedItem();
		int refValue = (Integer) item.getValue();

		// The combo is updated only when it disagrees with the new mode, for example when the mode
		// is set from code or restored from a configuration.
		if (refValue != value) {

			// Disable combo box listeners temporarily
			ItemListener[] listeners = this.comboBoxViews_I18N.getItemListeners();

			for (ItemListener listener : listeners) {
				this.comboBoxViews_I18N.removeItemListener(listener);
			}

			if (value == MODE_TREE) {
				this.comboBoxViews_I18N.setSelectedItem(this.itemTree);
			} else {
				this.comboBoxViews_I18N.setSelectedItem(this.itemSymbols);
			}

			// Enable combo box listeners again
			for (ItemListener listener : listeners) {
				this.comboBoxViews_I18N.addItemListener(listener);
			}
		}

		// Update card panels
		CardLayout cl = (CardLayout) this.panelCardLayout.getLayout();

		// Only one view keeps a selection. Entering tree mode clears the symbol buttons and
		// entering symbol mode clears the tree, so getSelectedUnit, which reads only the active
		// view, gives an unambiguous result.
		if (value == MODE_TREE) {
			this.buttonGroupSymbols.clearSelection(); // Remove button selections
			cl.show(this.panelCardLayout, "cardTree");
			this.toolBarView.setVisible(true);
			this.expandAll();
		} else {
			this.treeUnits.clearSelection(); // Remove tree selection
			cl.show(this.panelCardLayout, "cardSymbols");
			this.toolBarView.setVisible(false);
		}
		// The selection was just cleared, so the unit area falls back to the empty header until
		// the user selects a unit in the new view.
		this.updateUnitArea();
	}

	/**
	 * Method to allow the regular escape mechanism on the dialog for the Cancel
	 * or other tasks. The key must be a key code from java.awt.event.KeyEvent.VK_XYZ
	 * constants.
	 *
	 * @param key The key that should be acknowledged
	 */
	public void allowEscapeOnKeyStroke(int key)
	{
		KeyStroke k = KeyStroke.getKeyStroke(key, 0);
		this.getRootPane().registerKeyboardAction(this, k, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The window close button is routed through the listener below instead of hiding the
		// dialog directly.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new OptionsDialogCloseListener(this));
	}

	/**
	 * Configurable method: allows assigning a configuration to this OptionsDialog instance.
	 *
	 * @param unitId The section to be assigned to
	 * @param cfg The configuration to be applied
	 */
	@Override
	public void configureUnit(String unitId, Configuration cfg)
	{
		ComponentStateUtils.restoreDialog(unitId, cfg, this, "this");
		ComponentStateUtils.restoreSplitPane(unitId, cfg, this.splitPane, "splitPane");
		ComponentStateUtils.restoreComboBoxIndex(unitId, cfg, this.comboBoxViews_I18N, "comboBoxViews");
		ComponentStateUtils.restoreHistoryItems(unitId, cfg, this.searchField_I18N, "searchField");
		String data;

		// expanded
		if (cfg.contains(unitId + ":expanded")) {
			int units = cfg.getInt(unitId + ":expanded", 0);
			String name;
			DefaultMutableTreeNode node;
			TreePath path;

			for (int i = 0; i < units; i++) {
				name = cfg.getObject(unitId + ":expanded." + (i + 1), String.class);

				// IDs that are no longer registered are skipped quietly, so a stale configuration
				// does not fail.
				if (name != null && this.unitNodes.containsKey(name)) {
					node = (DefaultMutableTreeNode) this.unitNodes.get(name);
					path = new TreePath(node.getPath());
					this.treeUnits.expandPath(path);
				}
			}
		} else {
			this.expandAll();
		}

		// selected
		if ((data = cfg.getObject(unitId + ":selection", String.class, null)) != null) {
			this.setSelectedUnit(data);
		}
	}

	/**
	 * Configurable method: allows storing a configuration from this OptionsDialog instance.
	 *
	 * @param unitId The section to be assigned to
	 * @param cfg The configuration to be filled with information
	 */
	@Override
	public void storeUnit(String unitId, Configuration cfg)
	{
		ComponentStateUtils.saveDialog(unitId, cfg, this, "this");
		ComponentStateUtils.saveSplitPane(unitId, cfg, this.splitPane, "splitPane");
		ComponentStateUtils.saveComboBoxIndex(unitId, cfg, this.comboBoxViews_I18N, "comboBoxViews");
		ComponentStateUtils.saveHistoryItems(unitId, cfg, this.searchField_I18N, "searchField");

		// Save selected item
		OptionsUnit currentUnit = this.getSelectedUnit();
		// If nothing is selected, null is stored, and configureUnit then leaves the selection
		// unchanged.
		cfg.setObject(unitId + ":selection", (currentUnit != null) ? this.getUnitID(currentUnit) : null);

		Vector nodes = new Vector(0);
		GuiUtils.collectExpandedNodes(nodes, this.rootNode, this.treeUnits);
		// The hidden root has no unit, so it must not be counted or saved as an expanded entry.
		nodes.remove(this.rootNode);
		int size = nodes.size();
		cfg.setObject(unitId + ":expanded", size);
		DefaultMutableTreeNode node;
		OptionsUnit unit;

		for (int i = 0; i < size; i++) {
			node = (DefaultMutableTreeNode) nodes.elementAt(i);
			unit = (OptionsUnit) node.getUserObject();
			cfg.setObject(unitId + ":expanded." + (i + 1), this.getUnitID(unit));
		}
		// Numbered entries from size+1 upward are removed, so leftovers from an earlier, longer
		// list do not survive. For example, 5 saved before and 2 now means entries 3 to 5 are
		// dropped.
		ComponentStateUtils.removeNumberedEntries(cfg, unitId + ":expanded.", (size + 1));
		nodes.removeAllElements();
	}

	/**
	 * ConfigurableUnit method: called when the unit is registered.
	 *
	 * @param model The workspace model
	 * @param unitId The section certain to this unit
	 */
	@Override
	public void unitRegistered(Workspace model, String unitId)
	{
	}

	/**
	 * ConfigurableUnit method: called when the unit is unregistered.
	 *
	 * @param model The workspace model
	 * @param unitId The section certain to this unit
	 */
	@Override
	public void unitUnregistered(Workspace model, String unitId)
	{
	}

	/**
	 * Method to set the help ID to be passed to the Help key.
	 *
	 * @param value The context sensitive help ID
	 */
	public void setHelpID(String value)
	{
		this.helpID = value;
		// The Help button is usable only while a help ID is set.
		this.buttonHelp.setEnabled(this.helpID != null);
	}

	/**
	 * Getter method for the recently pressed button.
	 *
	 * @return The result code for either the Ok or the cancel button
	 */
	public int getExitButton()
	{
		return this.exitButton;
	}

	/**
	 * Modal method: pops up the dialog on screen modal and waits for any
	 * action to occur.
	 *
	 * @return The exit result of this dialog
	 */
	public int execute()
	{
		final Runnable r = () -> {
			setVisible(true);
		};

		// Show the dialog on the event dispatch thread
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		} else {
			this.setVisible(true);
		}

		return this.exitButton;
	}

	/**
	 * Setter method for the visibility property.
	 *
	 * @param visible When TRUE, the dialog will pop up like a normal dialog
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// Each showing starts as a cancel, so Escape, the close button or Cancel all report
		// BUTTON_CANCEL unless OK succeeds first.
		if (visible) {
			this.exitButton = BUTTON_CANCEL;
			new FocusRequester(this.buttonOK_I18N);
		}
		this.statusBar.showMessage("", MessageLabel.informationIcon);

		// The resize listener is attached at most once while visible and removed on hiding, so
		// showing the dialog again does not stack listeners.
		if (visible && this.resizeListener == null) {
			this.resizeListener = GuiUtils.addDialogResizeListener(this.statusBar, this);
		} else if (!visible && this.resizeListener != null) {
			GuiUtils.removeDialogResizeListener(this, this.resizeListener);
			this.resizeListener = null;
		}

		super.setVisible(visible);
	}

	/**
	 * Retrieves the currently selected unit.
	 *
	 * @return The currently selected unit
	 */
	public OptionsUnit getSelectedUnit()
	{
		OptionsUnit result = null;

		if (this.mode == OptionsDialog.MODE_TREE) {

			// Retrieve the selected tree node
			TreePath[] paths = this.treeUnits.getSelectionPaths();
			if (paths == null) {
				return null;
			}

			try {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
				result = (OptionsUnit) node.getUserObject();
			} catch (Exception e) {
			}
		} else {
			// Search for the actual selected button
			JToggleButton jtb = this.getSelectedUnitButton();

			if (jtb != null) {
				// The action command of a symbol button holds its unit ID.
				String id = jtb.getActionCommand();
				result = (OptionsUnit) this.units.get(id);
			}
		}

		return result;
	}

	/**
	 * Setter method for the currently selected unit.
	 *
	 * @param unit The unit the user wants to get selected
	 */
	public void setSelectedUnit(OptionsUnit unit)
	{
		this.setSelectedUnit(this.getUnitID(unit));
	}

	/**
	 * Setter method for the currently selected unit.
	 *
	 * @param unitID The section of the options dialog certain to this unit
	 */
	public void setSelectedUnit(String unitID)
	{
		if (unitID == null) {

			if (this.mode == MODE_TREE) {
				this.treeUnits.clearSelection();
			} else {
				this.buttonGroupSymbols.clearSelection();
			}
		} else if (this.units.containsKey(unitID)) {

			if (this.mode == MODE_TREE) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.unitNodes.get(unitID);

				// During a search, nodes of units that do not match are pruned from unitNodes, so
				// the node may be missing.
				if (node != null) {
					TreePath path = new TreePath(node.getPath());
					// The path is made visible first, so collapsed parents open before scrolling
					// and selecting.
					this.treeUnits.makeVisible(path);
					this.treeUnits.scrollPathToVisible(path);
					this.treeUnits.setSelectionPath(path);
				}
			} else {
				JToggleButton jtb = this.getUnitButton(unitID);

				if (jtb != null) {
					jtb.setSelected(true);
					jtb.scrollRectToVisible(jtb.getBounds());
				}
			}
		}
		this.updateUnitArea();
	}

	/**
	 * Refreshes the search components of this dialog.
	 */
	protected void updateSearchComponents()
	{
		this.buttonSearchReset_I18N.setEnabled(!this.searchMatchers.isEmpty());
	}

	/**
	 * Adds a new unit with the given section and the given parent section to this
	 * dialog. It has to be defined first through an instance of OptionsUnit that
	 * should have unique section name (unitID). A parent section can be given
	 * for nested hierarchical structures or <b>null</b> for an immediate child of
	 * the root node.
	 *
	 * @param unitID The section to add
	 * @param unit The unit to add
	 * @param parentID The optional section of the parent node
	 */
	public void addUnit(String unitID, OptionsUnit unit, String parentID)
	{
		if (unitID == null) {
			throw new NullPointerException();
		}
		if (unit == null) {
			throw new NullPointerException();
		}

		if (this.units.containsKey(unitID)) {
			throw new IllegalArgumentException("Unit ID " + unitID + " does already exist");
		}
		// Rejects the same unit instance under a second ID, because getUnitID maps each unit back
		// to one key by identity.
		if (this.units.contains(unit)) {
			throw new IllegalArgumentException("Unit " + unit + " does already exist");
		}
		// Parents must be added before their children. Children are added to the parent's existing
		// node.
		if (parentID != null && !this.unitNodes.containsKey(parentID)) {
			throw new IllegalArgumentException("Parent unit does not exist");
		}

		this.units.put(unitID, unit);

		// Add new item in tree hierarchy
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
		newNode.setUserObject(unit);
		this.unitNodes.put(unitID, newNode);
		DefaultMutableTreeNode parentNode;

		if (parentID == null) {
			this.rootNode.add(newNode);
			this.treeModel.nodeStructureChanged(this.rootNode);
		} else {
			parentNode = (DefaultMutableTreeNode) this.unitNodes.get(parentID);
			parentNode.add(newNode);
			this.treeModel.nodeStructureChanged(parentNode);
			// Only nested units get an entry in unitParents. Top-level units have none, which
			// updateOverview reads as "attach to root".
			this.unitParents.put(unitID, parentID);
		}

		// Add new item to button palette
		if (unit.getComponent() != null) {
			JToggleButton jtb = new JToggleButton();
			ImageIcon icon = unit.getBigIcon();
			ImageIcon defaultIcon = (ImageIcon) IconCache.getInstance().request(OptionsDialog.ICON_BIG.toString());
			jtb.setIcon(icon != null ? icon : defaultIcon);

			jtb.setText(unit.getText());
			jtb.setToolTipText(unit.getTitle());
			jtb.setActionCommand(unitID);
			jtb.addActionListener(this);
			jtb.setHorizontalAlignment(SwingConstants.LEFT);
			GuiUtils.attachPopupMenu(jtb, this.popupMenu);
			this.buttonGroupSymbols.add(jtb);
			// The row count is raised to the new button count before adding. For example, 3
			// buttons give a 4x1 grid for the fourth.
			this.toolBarUnits.setLayout(new GridLayout(this.toolBarUnits.getComponentCount() + 1, 1));
			this.toolBarUnits.add(jtb);
		}

		// Some actions to do when the unit is registered at the dialog
		unit.unitAdded(this, unitID);

		// Sanitize expansion of all units
		if (this.units.size() == 1) {
			TreePath path = new TreePath(this.rootNode.getPath());
			this.treeUnits.expandPath(path);
		} else if (this.units.size() >= 2) {
			this.collapseAll();
		}
	}

	/**
	 * Deletes all information about the given unit.
	 *
	 * @param unit The unit to remove
	 * @return Always <b>null</b>
	 */
	public OptionsUnit removeUnit(OptionsUnit unit)
	{
		return this.removeUnit(this.getUnitID(unit));
	}

	/**
	 * Deletes all information about the given unit.
	 *
	 * @param unitID The section of the options dialog certain to this unit
	 * @return Always <b>null</b>
	 */
	public OptionsUnit removeUnit(String unitID)
	{
		if (unitID == null) {
			throw new NullPointerException();
		}

		if (this.units.containsKey(unitID)) {
			// Remove unit from bijective map
			OptionsUnit unit = (OptionsUnit) this.units.get(unitID);

			// The unit is unregistered from the workspace before it is dropped here, so the
			// workspace keeps no entry for a removed unit.
			if (unit instanceof ConfigurableUnit) {
				this.model.unregisterUnit((ConfigurableUnit) unit);
			}
			this.units.remove(unitID);

			// Remove item from tree hierarchy
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.unitNodes.get(unitID);
			TreeNode parentNode = node.getParent();
			node.removeFromParent();
			this.treeModel.nodeStructureChanged(parentNode);
			this.unitParents.remove(unitID);

			// Remove item from button palette; units without a component have no button
			JToggleButton jtb = this.getUnitButton(unitID);
			if (jtb != null) {
				jtb.removeActionListener(this);
				this.buttonGroupSymbols.remove(jtb);
				// Shrinks the grid by one row to match the button that is removed next.
				this.toolBarUnits.setLayout(new GridLayout(this.toolBarUnits.getComponentCount() - 1, 1));
				this.toolBarUnits.remove(jtb);
			}

			// Some actions to do when the unit is unregistered at the dialog
			unit.unitRemoved(this, unitID);
		}

		return null;
	}

	protected void updateUnitArea()
	{
		// Remove old unit from panel
		if (this.selectedUnit != null) {
			this.selectedUnit.unitBecomesHidden();
		}
		this.panelUnit.removeAll();

		if (this.selectedUnit != null) {
			this.selectedUnit.unitIsHiding();
		}
		OptionsUnit newUnit = this.getSelectedUnit();

		// Add new unit to panel
		if (newUnit != null) {
			this.labelMain_I18N.setText(newUnit.getTitle());
			ImageIcon icon = newUnit.getBigIcon();
			if (icon != null) {
				// The header shows the unit's big icon scaled to 16 pixels.
				icon = GuiUtils.getIconOfSize(icon, 16);
			}
			this.labelMainIcon.setIcon(icon);
			String id = this.getUnitID(newUnit);
			newUnit.unitBecomesShown();
			// Register the ConfigurableUnit if needed
			if (newUnit instanceof ConfigurableUnit) {
				ConfigurableUnit unit = (ConfigurableUnit) newUnit;
				if (!this.model.containsUnit(unit)) {
					this.model.registerUnit(id, unit);
				}
			}
			Component c = newUnit.getComponent();
			// Paint central unit
			if (c != null) {
				this.panelUnit.add("Center", c);
			}

			this.panelUnit.repaint();
			newUnit.unitIsShowing();
		} else {
			// Paint empty unit header
			this.labelMain_I18N.setText(" ");
			this.labelMainIcon.setIcon(null);
		}
		// Remembered so the next call can send the hiding callbacks to this unit.
		this.selectedUnit = newUnit;
	}

	/**
	 * Expands all existing tree nodes of this dialog.
	 */
	public void expandAll()
	{
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				expandAll();
			});
		}

		Vector nodes = new Vector(0);
		GuiUtils.collectNodes(nodes, this.rootNode);
		DefaultMutableTreeNode node;
		TreePath path;

		for (Iterator i = nodes.iterator(); i.hasNext();) {
			node = (DefaultMutableTreeNode) i.next();
			path = new TreePath(node.getPath());
			this.treeUnits.expandPath(path);
		}
		nodes.removeAllElements();
	}

	/**
	 * Collapses all existing tree nodes of this dialog. The first tree node
	 * (root) is not collapsed obviously.
	 */
	public void collapseAll()
	{
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				collapseAll();
			});
		}

		Vector nodes = new Vector(0);
		GuiUtils.collectNodes(nodes, this.rootNode);
		DefaultMutableTreeNode node;
		TreePath path;

		for (int i = nodes.size() - 1; i >= 0; i--) {
			node = (DefaultMutableTreeNode) nodes.elementAt(i);

			if (node == this.rootNode) {
				continue;
			}

			path = new TreePath(node.getPath());
			this.treeUnits.collapsePath(path);
		}
		nodes.removeAllElements();
	}

	/**
	 * Applies all current options from the GUI to the internal configuration
	 * of each unit.
	 *
	 * @return TRUE when all options could be applied correctly
	 */
	protected boolean apply()
	{
		Configuration cfg = this.model.getConfiguration();

		try {
			OptionsUnit unit;
			Object unitID;

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				unitID = e.nextElement();

				// Only apply those changes being modified
				if (!(unit = (OptionsUnit) this.units.get(unitID)).isModified() ||
						!(unit instanceof ConfigurableUnit)) {
					continue;
				}
				((ConfigurableUnit) unit).storeUnit((String) unitID, cfg);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Resets all options back to the current internal configurations of
	 * each unit.
	 *
	 * @return TRUE when all options could be reset correctly
	 */
	public boolean reload()
	{
		Configuration cfg = this.model.getConfiguration();

		try {
			OptionsUnit unit;
			Object unitID;

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				unitID = e.nextElement();

				// Only reload those units being modified
				if (!(unit = (OptionsUnit) this.units.get(unitID)).isModified() ||
						!(unit instanceof ConfigurableUnit)) {
					continue;
				}
                ((ConfigurableUnit) unit).configureUnit((String) unitID, cfg);
            }
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Checks all modified units for their consistency. When a unit has not been
	 * modified and is not displayed it might be invalid as well.
	 *
	 * @return TRUE when the unit is valid and applied
	 */
	protected boolean checkUnits()
	{
		try {
			OptionsUnit unit;
			Object unitID;

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				unitID = e.nextElement();
				unit = (OptionsUnit) this.units.get(unitID);

				// Check for valid input of modified units
				if (unit.isModified() && !unit.isInputValid()) {
					CommonsCore.logWithPrefix(Level.CONFIG, "Options are invalid: " + unit.getClass().getSimpleName());
					this.setSelectedUnit(unit);

					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Resets all modified units for their initial load. This way all changes
	 * are trashed.
	 *
	 * @return TRUE when all options could be reset correctly
	 */
	protected boolean resetUnits()
	{
		try {
			OptionsUnit unit;
			ConfigurableUnit cUnit;
			Object unitID;
			String registeredId;

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				unitID = e.nextElement();
				unit = (OptionsUnit) this.units.get(unitID);

				// Only check those units being modified for being reset
				if (!unit.isModified() || !(unit instanceof ConfigurableUnit)) {
					continue;
				}

				// Reset the options unit
				cUnit = (ConfigurableUnit) unit;

				if (this.model.containsUnit(cUnit)) {
					this.model.removeUnit(cUnit, false);
				}
				// Same lookup by value as getUnitID. It gives the ID the unit was added under.
				registeredId = (String) Utils.findKeyByValue(this.units, unit);
				this.model.registerUnit(registeredId, cUnit);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Reverse mapping for retrieving the section of a certain unit.
	 *
	 * @param unit The unit to retrieve the ID from
	 * @return The section of the options dialog certain to the given unit
	 */
	public String getUnitID(OptionsUnit unit)
	{
		try {
			Object key;

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				key = e.nextElement();

				if (this.units.get(key) == unit) {
					return (String) key;
				}
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Helper method to retrieve the JToggleButton for a certain section.
	 *
	 * @param unitID The section to be looked for
	 * @return The assigned JToggleButton instance or null
	 */
	public JToggleButton getUnitButton(String unitID)
	{
		int len = this.toolBarUnits.getComponentCount();
		JToggleButton jtb;

		for (int i = 0; i < len; i++) {
			// Every entry in the symbol toolbar is a JToggleButton, because only addUnit and
			// updateOverview add to it.
			jtb = (JToggleButton) this.toolBarUnits.getComponentAtIndex(i);

			if (jtb.getActionCommand().equals(unitID)) {
				return jtb;
			}
		}

		return null;
	}

	/**
	 * Helper method to retrieve the currently pressed or active symbol panel
	 * button. When none is selected the result is null.
	 *
	 * @return The selected JToggleButton instance or null
	 */
	public JToggleButton getSelectedUnitButton()
	{
		int len = this.toolBarUnits.getComponentCount();
		JToggleButton jtb;

		for (int i = 0; i < len; i++) {
			jtb = (JToggleButton) this.toolBarUnits.getComponentAtIndex(i);

			if (jtb.isSelected()) {
				return jtb;
			}
		}

		return null;
	}

	/**
	 * Searches all units for the pattern given in the search field of the
	 * toolbar.
	 */
	protected void findPattern()
	{
		String pattern = this.searchField_I18N.getText().trim();

		if (pattern.isEmpty()) {
			String text = CommonsCore.getText(OptionsDialog.class, "PATTERN_INFO");
			this.statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
			new FocusRequester(this.searchField_I18N);

			return;
		}

		OptionsUnit unit;
		int result;
		int count = 0;

		// Clear search prior to finding
		this.resetSearch();
		this.matchedPattern = pattern;

		// Find matches within the options units
		for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
			unit = (OptionsUnit) this.units.get(e.nextElement());
			// Attach and Detach tree/panels where needed
			unit.unitBecomesShown();

			try {
				result = unit.find(pattern);
				// A unit counts as matching when find returns at least 1. A unit that throws is
				// logged and skipped, and the others are still searched.
				if (result >= 1) {
					this.searchMatchers.addElement(unit);
				}
				count += result;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}

		// Update user interface
		this.updateSearchComponents();

		if (this.searchMatchers.isEmpty()) {
			String text = CommonsCore.getText(OptionsDialog.class, "SEARCH_NOITEMS");
			this.statusBar.showMessage(text, MessageLabel.informationIcon, 5000);
			new FocusRequester(this.searchField_I18N);
			this.matchedPattern = null;
		} else {
			String text = CommonsCore.getText(OptionsDialog.class, "SEARCH_MATCHES_SINGLE");

			// Exactly one match uses the singular text. Otherwise the plural is used, for example
			// count 3 and pattern "font" give "3 matches for font".
			if (count == 0 || count >= 2) {
				text = CommonsCore.getText(OptionsDialog.class, "SEARCH_MATCHES_MULTI").replaceAll("(%count%)", String.valueOf(count));
			}
			// quoteReplacement keeps characters like $ and \ in the user's pattern literal in the
			// replacement.
			text = text.replaceAll("(%pattern%)", Matcher.quoteReplacement(pattern));
			this.statusBar.showMessage(text, MessageLabel.informationIcon);
			this.updateOverview();
		}
	}

	/**
	 * Resets all the units for their searching data and paints back the
	 * complete settings again if there is no further search executed.
	 */
	protected void resetSearch()
	{
		if (this.searchMatchers.isEmpty()) {
			return;
		}
		this.statusBar.showMessage("");
		OptionsUnit unit;

		// Reset all the search highlights
		for (Iterator i = this.searchMatchers.iterator(); i.hasNext();) {
			unit = (OptionsUnit) i.next();

			try {
				unit.resetSearch(this.matchedPattern);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		}

		// Update user interface
		this.searchMatchers.removeAllElements();
		this.matchedPattern = null;
		this.updateSearchComponents();
		this.updateOverview();
	}

	/**
	 * Rebuilds the tree and symbol buttons. During a search only matching units, plus the branches
	 * that lead to them, remain. Otherwise all units are shown. The selection is kept when it is
	 * still shown.
	 */
	protected void updateOverview()
	{
		// Determine what units should be displayed
		boolean searching = !this.searchMatchers.isEmpty();
		OptionsUnit unit0;

		if (searching) {
			unit0 = this.getSelectedUnit();
		} else {
			unit0 = this.getSelectedUnit();
		}

		// While searching, units is the searchMatchers vector itself, not a copy. It must not be
		// cleared below.
		Vector units = (searching) ? this.searchMatchers : null;

		if (!searching) {
			int len = this.units.size();
			units = new Vector(len);

			for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
				units.addElement(this.units.get(e.nextElement()));
			}
		}

		// Rebuild tree model
        String id;
        OptionsUnit unit;
        String parentId;
        DefaultMutableTreeNode parentNode;
        DefaultMutableTreeNode newNode;
        this.rootNode.removeAllChildren();
        this.treeModel.nodeStructureChanged(this.rootNode);
        this.unitNodes.clear();

        // The tree is first rebuilt from all units, then pruned if searching. A parent node that
        // is not yet in unitNodes is created early and reused when its own unit comes up.
        for (Enumeration e = this.units.keys(); e.hasMoreElements();) {
            unit = (OptionsUnit) this.units.get(e.nextElement());
            id = this.getUnitID(unit);
            newNode = (DefaultMutableTreeNode) this.unitNodes.get(id);
            if (newNode == null) {
                newNode = new DefaultMutableTreeNode();
            }
            newNode.setUserObject(unit);
            parentId = (String) this.unitParents.get(id);

            if (parentId == null) {
                this.rootNode.add(newNode);
                this.treeModel.nodeStructureChanged(this.rootNode);
            } else {
                parentNode = (DefaultMutableTreeNode) this.unitNodes.get(parentId);
                if (parentNode == null) {
                    parentNode = new DefaultMutableTreeNode();
                    this.unitNodes.put(parentId, parentNode);
                }
                parentNode.add(newNode);
                this.treeModel.nodeStructureChanged(parentNode);
            }
            this.unitNodes.put(id, newNode);
        }

		// Remove empty tree branches for not matching units
		if (searching) {
			Vector nodes = new Vector(0);
			Vector childNodes;
			GuiUtils.collectNodes(nodes, this.rootNode);
			DefaultMutableTreeNode node;
			DefaultMutableTreeNode childNode;
			OptionsUnit unit2;
			TreeNode parentNode2;
			int counter;

			// Walks nodes from last to first. A node is removed only when neither its unit nor any
			// unit below it matches, so parents of matches stay.
			for (int i = nodes.size() - 1; i >= 0; i--) {
				node = (DefaultMutableTreeNode) nodes.elementAt(i);
				unit = (OptionsUnit) node.getUserObject();

				if (unit == null || units.contains(unit)) {
					continue;
				}

				childNodes = new Vector(0);
				GuiUtils.collectNodes(childNodes, node);
				childNodes.removeElement(node);
				counter = 0;

				for (Iterator i2 = childNodes.iterator(); i2.hasNext();) {
					childNode = (DefaultMutableTreeNode) i2.next();
					unit2 = (OptionsUnit) childNode.getUserObject();

					if (unit2 == null || !units.contains(unit2)) {
						continue;
					}
					counter++;
				}
				childNodes.removeAllElements();

				if (counter == 0) {
					parentNode2 = node.getParent();

					if (parentNode2 != null) {
						node.removeFromParent();
						this.treeModel.nodeStructureChanged(parentNode2);
						// Pruned units also leave unitNodes, so setSelectedUnit cannot select a
						// node that is not in the tree.
						this.unitNodes.remove(this.getUnitID(unit));
					}
				}
			}
			nodes.removeAllElements();
		}
		this.expandAll();

		// Clear button panel
		this.toolBarUnits.removeAll();
		ImageIcon icon;
		ImageIcon defaultIcon;
		JToggleButton jtb;

		// Rebuild and fill button panel
		for (Iterator i = units.iterator(); i.hasNext();) {
			unit = (OptionsUnit) i.next();

			if (unit.getComponent() == null) {
				continue;
			}
			jtb = new JToggleButton();
			icon = unit.getBigIcon();
			defaultIcon = (ImageIcon) IconCache.getInstance().request(OptionsDialog.ICON_BIG.toString());
			jtb.setIcon(icon != null ? icon : defaultIcon);

			jtb.setText(unit.getText());
			jtb.setToolTipText(unit.getTitle());
			jtb.setActionCommand(this.getUnitID(unit));
			jtb.addActionListener(this);
			jtb.setHorizontalAlignment(SwingConstants.LEFT);
			GuiUtils.attachPopupMenu(jtb, this.popupMenu);
			this.buttonGroupSymbols.add(jtb);
			this.toolBarUnits.setLayout(new GridLayout(this.toolBarUnits.getComponentCount() + 1, 1));
			this.toolBarUnits.add(jtb);
		}

		// Drop mapping vector again
		if (!searching) {
			units.removeAllElements();
		}

		// Select the current option unit again
		if (unit0 != null && (!searching || this.searchMatchers.contains(unit0))) {
			this.setSelectedUnit(unit0);
		}

		// Select the first unit as possible action when nothing is selected
		if (this.getSelectedUnit() == null && searching && !units.isEmpty()) {
			this.setSelectedUnit((OptionsUnit) units.elementAt(0));
		}
		this.updateUnitArea();
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		JPanel dialogPane = new JPanel();
		splitPane = new JSplitPane();
		panel1 = new JPanel();
		panel3 = new JPanel();
		comboBoxViews_I18N = new JComboBox<>();
		toolBarView = new JToolBar();
		buttonExpandAll_I18N = new JButton();
		buttonCollapseAll_I18N = new JButton();
		panelCardLayout = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		treeUnits = new JTree();
		JScrollPane scrollPane2 = new JScrollPane();
		JPanel panel5 = new JPanel();
		toolBarUnits = new JToolBar();
		panelSearch = new JPanel();
		searchField_I18N = new HistoryComboBox();
		toolBarSearch = new JToolBar();
		buttonSearch_I18N = new JButton();
		buttonSearchReset_I18N = new JButton();
		JPanel panelMain = new JPanel();
		GradientPanel panel4 = new GradientPanel();
		labelMain_I18N = new JLabel();
		labelMainIcon = new JLabel();
		panelUnit = new JPanel();
		JPanel buttonBar = new JPanel();
		JPanel panel2 = new JPanel();
		statusBar = new StatusBar();
		buttonOK_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();

		// ======== this ========
		setTitle("Options Dialog");
		// Closing through the window frame does nothing unless allowEscapeOnKeyStroke adds its
		// window listener.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			// ======== splitPane ========
			{
				splitPane.setContinuousLayout(true);
				splitPane.setResizeWeight(0.5);
				splitPane.setName("splitPane");

				// ======== panel1 ========
				{
					panel1.setName("panel1");
					panel1.setLayout(new TableLayout(new double[][]{
							{TableLayout.FILL},
							{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
					((TableLayout) panel1.getLayout()).setVGap(3);

					// ======== panel3 ========
					{
						panel3.setBorder(new EmptyBorder(3, 0, 0, 0));
						panel3.setName("panel3");
						panel3.setLayout(new TableLayout(new double[][]{
								{3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
								{TableLayout.PREFERRED}}));
						((TableLayout) panel3.getLayout()).setVGap(5);

						// ---- comboBoxViews_I18N ----
						comboBoxViews_I18N.setToolTipText("Please chooose one of the possible option views");
						comboBoxViews_I18N.setName("comboBoxViews_I18N");
						panel3.add(comboBoxViews_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

						// ======== toolBarView ========
						{
							toolBarView.setFloatable(false);
							toolBarView.setName("toolBarView");

							// ---- buttonExpandAll_I18N ----
							buttonExpandAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_up2_16.png")));
							buttonExpandAll_I18N.setToolTipText("Expand all units in the tree");
							buttonExpandAll_I18N.setActionCommand("search");
							buttonExpandAll_I18N.setName("buttonExpandAll_I18N");
							toolBarView.add(buttonExpandAll_I18N);

							// ---- buttonCollapseAll_I18N ----
							buttonCollapseAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_down2_16.png")));
							buttonCollapseAll_I18N.setToolTipText("Collapse all units in the tree");
							buttonCollapseAll_I18N.setActionCommand("searchreset");
							buttonCollapseAll_I18N.setName("buttonCollapseAll_I18N");
							toolBarView.add(buttonCollapseAll_I18N);
						}
						panel3.add(toolBarView, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
					}
					panel1.add(panel3, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					// ======== panelCardLayout ========
					{
						panelCardLayout.setName("panelCardLayout");
						panelCardLayout.setLayout(new CardLayout());

						// ======== scrollPane1 ========
						{
							scrollPane1.setOpaque(false);
							scrollPane1.setName("scrollPane1");

							// ---- treeUnits ----
							treeUnits.setLargeModel(true);
							treeUnits.setName("treeUnits");
							scrollPane1.setViewportView(treeUnits);
						}
						panelCardLayout.add(scrollPane1, "cardTree");

						// ======== scrollPane2 ========
						{
							scrollPane2.setOpaque(false);
							scrollPane2.setEnabled(false);
							scrollPane2.setName("scrollPane2");

							// ======== panel5 ========
							{
								panel5.setName("panel5");
								panel5.setLayout(new BorderLayout());

								// ======== toolBarUnits ========
								{
									toolBarUnits.setOrientation(SwingConstants.VERTICAL);
									toolBarUnits.setFloatable(false);
									toolBarUnits.setName("toolBarUnits");
								}
								panel5.add(toolBarUnits, BorderLayout.NORTH);
							}
							scrollPane2.setViewportView(panel5);
						}
						panelCardLayout.add(scrollPane2, "cardSymbols");
					}
					panel1.add(panelCardLayout, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					// ======== panelSearch ========
					{
						panelSearch.setMinimumSize(new Dimension(0, 28));
						panelSearch.setBorder(new EmptyBorder(0, 3, 3, 0));
						panelSearch.setName("panelSearch");
						panelSearch.setLayout(new TableLayout(new double[][]{{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));

						// ---- searchField_I18N ----
						searchField_I18N.setToolTipText("Please enter a pattern to search the installed option units");
						searchField_I18N.setName("searchField_I18N");
						panelSearch.add(searchField_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

						// ======== toolBarSearch ========
						{
							toolBarSearch.setFloatable(false);
							toolBarSearch.setName("toolBarSearch");

							// ---- buttonSearch_I18N ----
							buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
							buttonSearch_I18N.setToolTipText("Start searching for the given pattern");
							buttonSearch_I18N.setActionCommand("search");
							buttonSearch_I18N.setName("buttonSearch_I18N");
							toolBarSearch.add(buttonSearch_I18N);

							// ---- buttonSearchReset_I18N ----
							buttonSearchReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
							buttonSearchReset_I18N.setToolTipText("Reset the list to full data mode if a search subset is being displayed");
							buttonSearchReset_I18N.setActionCommand("searchreset");
							buttonSearchReset_I18N.setName("buttonSearchReset_I18N");
							toolBarSearch.add(buttonSearchReset_I18N);
						}
						panelSearch.add(toolBarSearch, new TableLayoutConstraints(1, 0, 1, 0, 0, 0));
					}
					panel1.add(panelSearch, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
				}
				splitPane.setLeftComponent(panel1);

				// ======== panelMain ========
				{
					panelMain.setName("panelMain");
					panelMain.setLayout(new BorderLayout(0, 5));

					// ======== panel4 ========
					{
						panel4.setBackground(Color.white);
						panel4.setBorder(new EtchedBorder());
						panel4.setLeftColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
						panel4.setName("panel4");
						panel4.setLayout(new TableLayout(new double[][]{
								{3, TableLayout.FILL, TableLayout.PREFERRED},
								{TableLayout.PREFERRED}}));

						// ---- labelMain_I18N ----
						labelMain_I18N.setText("Unit Title");
						labelMain_I18N.setFont(new Font("Tahoma", Font.BOLD, 12));
						labelMain_I18N.setBorder(new EmptyBorder(3, 3, 3, 3));
						labelMain_I18N.setForeground(Color.white);
						labelMain_I18N.setName("labelMain_I18N");
						panel4.add(labelMain_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

						// ---- labelMainIcon ----
						labelMainIcon.setBorder(new EmptyBorder(3, 3, 3, 3));
						labelMainIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
						labelMainIcon.setName("labelMainIcon");
						panel4.add(labelMainIcon, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
					}
					panelMain.add(panel4, BorderLayout.NORTH);

					// ======== panelUnit ========
					{
						panelUnit.setBorder(new EtchedBorder());
						panelUnit.setName("panelUnit");
						panelUnit.setLayout(new BorderLayout());
					}
					panelMain.add(panelUnit, BorderLayout.CENTER);
				}
				splitPane.setRightComponent(panelMain);
			}
			dialogPane.add(splitPane, BorderLayout.CENTER);

			// ======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(10, 0, 5, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new BorderLayout());

				// ======== panel2 ========
				{
					panel2.setName("panel2");
					panel2.setLayout(new TableLayout(new double[][]{
							{TableLayout.FILL, 20, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
					((TableLayout) panel2.getLayout()).setHGap(5);

					// ---- statusBar ----
					statusBar.setTimeVisible(false);
					statusBar.setBordersVisible(false);
					statusBar.setName("statusBar");
					panel2.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

					// ---- buttonOK_I18N ----
					buttonOK_I18N.setText("OK");
					buttonOK_I18N.setName("buttonOK_I18N");
					panel2.add(buttonOK_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

					// ---- buttonCancel_I18N ----
					buttonCancel_I18N.setText("Cancel");
					buttonCancel_I18N.setName("buttonCancel_I18N");
					panel2.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

					// ======== toolBar ========
					{
						toolBar.setFloatable(false);
						toolBar.setName("toolBar");

						// ---- buttonHelp ----
						buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
						buttonHelp.setEnabled(false);
						buttonHelp.setName("buttonHelp");
						toolBar.add(buttonHelp);
					}
					panel2.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
				}
				buttonBar.add(panel2, BorderLayout.CENTER);
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Default size in pixels. configureUnit can restore a stored size afterwards.
		setSize(615, 460);
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents

	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	protected JSplitPane splitPane;
	private JPanel panel1;
	private JPanel panel3;
	private JComboBox comboBoxViews_I18N;
	private JToolBar toolBarView;
	protected JButton buttonExpandAll_I18N;
	protected JButton buttonCollapseAll_I18N;
	private JPanel panelCardLayout;
	private JTree treeUnits;
	private JToolBar toolBarUnits;
	protected JPanel panelSearch;
	protected HistoryComboBox searchField_I18N;
	private JToolBar toolBarSearch;
	protected JButton buttonSearch_I18N;
	protected JButton buttonSearchReset_I18N;
	private JLabel labelMain_I18N;
	private JLabel labelMainIcon;
	private JPanel panelUnit;
	private StatusBar statusBar;
	private JButton buttonOK_I18N;
	private JButton buttonCancel_I18N;
	private JButton buttonHelp;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Handling is deferred to a later event dispatch turn, so it runs after the current event,
		// such as a toggle or menu action, has finished.
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();

			// The root pane is the source only for the keystroke registered in
			// allowEscapeOnKeyStroke. It hides the dialog without resetting units.
			if (source == getRootPane()) {

				setVisible(false);
			} else if (source == buttonOK_I18N) {
				// Clear search prior to any action
				resetSearch();

				// Validation comes before apply, so nothing is stored while any modified unit is
				// invalid. The dialog stays open and shows a warning.
				if (checkUnits()) {
					if (apply()) {
						exitButton = BUTTON_OK;
						setVisible(false);
					} else {
						String text = CommonsCore.getText(OptionsDialog.class, "ERROR_APPLY");
						statusBar.showMessage(text, MessageLabel.warningIcon, 10000);
					}
				} else {
					String text = CommonsCore.getText(OptionsDialog.class, "ERROR_INVALID");
					statusBar.showMessage(text, MessageLabel.warningIcon, 10000);
				}
			} else if (source == buttonCancel_I18N) {
				// Clear search prior to any action
				resetSearch();

				// Cancel always closes the dialog, even when reverting fails. A failed revert only
				// shows a warning before closing.
				if (!resetUnits()) {
					String text = CommonsCore.getText(OptionsDialog.class, "ERROR_RESET");
					statusBar.showMessage(text, MessageLabel.warningIcon, 10000);
				}
				setVisible(false);
			} else if (source == buttonHelp) {
				CommonsCore.clearCacheValue(helpID);
			} else if (source == buttonExpandAll_I18N) {
				expandAll();
			} else if (source == buttonCollapseAll_I18N) {
				collapseAll();
			} else if (source instanceof JMenuItem) {

				// A fresh configuration is used, so units configured from it fall back to their
				// defaults instead of the stored settings.
				Configuration cfg = model.createConfiguration();
				String cmd = ((JMenuItem) source).getActionCommand();
				OptionsUnit unit = getSelectedUnit();

				// Every popup command, including Expand All and Collapse All, is ignored while no
				// unit is selected.
				if (unit != null) {
					// Menu items carry their translated label as action command, so commands are
					// matched against the same translated texts.
					if (cmd.equals(CommonsCore.getText(OptionsDialog.class, "POPUP_RESET_UNIT"))) {
						if (unit instanceof ConfigurableUnit) {
							((ConfigurableUnit) unit).configureUnit(getUnitID(unit), cfg);
						}
					} else if (cmd.equals(CommonsCore.getText(OptionsDialog.class, "POPUP_RESET_ALL"))) {
						try {
							String id;

							for (Enumeration t = units.keys(); t.hasMoreElements();) {
								id = (String) t.nextElement();
								unit = (OptionsUnit) units.get(id);

								if (!(unit instanceof ConfigurableUnit)) {
									continue;
								}
								((ConfigurableUnit) unit).configureUnit(id, cfg);
							}
						} catch (Exception t) {
						}
					} else if (cmd.equals(CommonsCore.getText(OptionsDialog.class, "POPUP_EXPAND_ALL"))) {
						expandAll();
					} else if (cmd.equals(CommonsCore.getText(OptionsDialog.class, "POPUP_COLLAPSE_ALL"))) {
						collapseAll();
					}
				}
			} else if (source == buttonSearch_I18N) {
				findPattern();
			} else if (source == buttonSearchReset_I18N) {
				resetSearch();
			} else {
				// The remaining sources are the symbol toggle buttons, whose selection has just
				// changed.
				updateUnitArea();
			}
		});
	}

	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		this.updateUnitArea();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// The menu is rebuilt on every opening, so the enabled states match the current mode and
		// selection.
		OptionsUnit unit = this.getSelectedUnit();
		this.popupMenu.removeAll();

		String itemName = CommonsCore.getText(OptionsDialog.class, "POPUP_EXPAND_ALL");
		JMenuItem jmi = new JMenuItem(itemName);
		jmi.setActionCommand(itemName);
		jmi.addActionListener(this);
		// Expanding and collapsing only apply to the tree view, so these items are disabled in
		// symbol mode.
		jmi.setEnabled(this.mode == OptionsDialog.MODE_TREE);
		this.popupMenu.add(jmi);

		itemName = CommonsCore.getText(OptionsDialog.class, "POPUP_COLLAPSE_ALL");
		jmi = new JMenuItem(itemName);
		jmi.setActionCommand(itemName);
		jmi.addActionListener(this);
		jmi.setEnabled(this.mode == OptionsDialog.MODE_TREE);
		this.popupMenu.add(jmi);

		this.popupMenu.addSeparator();

		itemName = CommonsCore.getText(OptionsDialog.class, "POPUP_RESET_UNIT");
		jmi = new JMenuItem(itemName);
		jmi.setActionCommand(itemName);
		jmi.addActionListener(this);
		// Reset Unit is offered only for a selected unit that has a component.
		jmi.setEnabled(unit != null && unit.getComponent() != null);
		this.popupMenu.add(jmi);

		itemName = CommonsCore.getText(OptionsDialog.class, "POPUP_RESET_ALL");
		jmi = new JMenuItem(itemName);
		jmi.setActionCommand(itemName);
		jmi.addActionListener(this);
		this.popupMenu.add(jmi);
	}

	/**
	 * Renders option tree nodes with the text of their OptionsUnit and a transparent background.
	 */
	protected static class UnitTreeCellRenderer extends DefaultTreeCellRenderer 
	{
		final OptionsDialog dialog;

		protected UnitTreeCellRenderer(OptionsDialog dialog)
		{
			this.dialog=dialog;
		}

		@Override
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
		{

			// The superclass call sets the default icon, colours and text. The text is replaced below
			// only for nodes that carry a unit.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			// Every node must be a DefaultMutableTreeNode holding an OptionsUnit or null. Any other
			// type throws ClassCastException.
			OptionsUnit unit = (OptionsUnit)((DefaultMutableTreeNode)value).getUserObject();
			if(unit!=null)
			{

				setOpaque(false);
				setText(unit.getText());

			}


			return this;

		}

	}

}
