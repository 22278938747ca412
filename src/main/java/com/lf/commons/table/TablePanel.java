package com.lf.commons.table;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.options.CollapsibleOptionsPanel;
import com.lf.commons.docking.options.CollapsibleOptionsView;
import com.lf.commons.docking.options.CollapsibleUnit;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.docking.search.TableSearchOptionsView;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.r.renderer.IntegerCellRenderer;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.util.Utils;
import com.lf.vfslib.net.VFSURI;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * <b>TablePanel</b> 
 * <p> 
 * 
 * Basic GUI panel that acts as an extendable table view with paging, searching and filtering. It makes
 * use of {@link RowTableModel} and allows cell renderers to be set per column key.
 */
public class TablePanel extends JPanel implements ConfigurableUnit, SearchManager 
{
	//=======================================================================================
	// GLOBAL CONSTANTS
	//======================================================================================= 
	protected static final String NO_VALUE_MARK = "_NO_";

	//============================================================================================================
	// MEMBERS
	//============================================================================================================
	protected Setting[] columns = new Setting[0]; 
	protected Setting[] visibleColumns = new Setting[0]; 

	// maps visible column indexes to the indexes of all columns
	protected Hashtable columnIndexMap = new Hashtable(0); 
	protected Object[][] rows = new Object[0][0]; 

	// full dataset, from which search subsets are taken
	protected Object[][] allRows = new Object[0][0]; 

	// filtered set of rows
	protected Object[][] filteredRows = null; 

	// searched set of rows
	protected Object[][] searchedRows = null; 

	// handles the actions of buttons, search field and table
	protected SearchActionHandler actionHandler = null; 
	protected String title = null; 
	protected int margin = 5; 
	protected StatusBar source = null; 

	// selection state for each row across all pages, so it can be restored when the table is refreshed
	protected boolean[] selectedRows = new boolean[0]; 

	// context menu of the table
	protected JPopupMenu popupMenu; 
	protected PopupMenuListener popupListener; 
	protected int rowHeight = 40; 
	protected Color textColor = Color.BLACK; 
	protected Color highlightColor = Color.YELLOW; 
	protected TableSearchOptionsView searchOptionsView = null; 
	protected CollapsibleOptionsView filterOptionsView = null; 
	protected ColumnRendererManager cellRenderers = null; 
	protected IntegerCellRenderer pageSettings = null; 

	// known keys, checked by isMatch()
	protected Hashtable knownKeys = new Hashtable(0); 
	protected Hashtable columnUnits = new Hashtable(0); 
	protected DataTable currentSource = null; 
	protected DataTable primarySource = null; 
	protected boolean primaryEnabled = true; 
	protected DataTable secondarySource = null; 
	protected boolean secondaryEnabled = true; 
	protected DataTable tertiarySource = null; 
	protected boolean tertiaryEnabled = true; 
	protected final Vector changeListeners = new Vector(0); 
	protected boolean enabledState = true; 
	protected boolean active = true;

	// used to invoke a button when clicking on the table (eg. Add/edit/delete)
	protected MouseListener rowClickListener = null; 

	// visibility state of the row states panel
	protected boolean rowStatesVisible = false; 
	private JLabel labelTitle_I18N;
	protected ActionToolBar buttonPanel;
	private JPanel controlPanel;
	private JPanel toolbarPanel;
	protected JToolBar tableToolBar;
	protected JToggleButton toggleButtonIndex_I18N;
	protected JToggleButton toggleButtonAuto_I18N;
	protected JButton buttonSelectNone_I18N;
	protected JButton buttonSelectAll_I18N;
	protected JPanel searchPanel;
	protected HyperlinkButton hyperLinkSearch_I18N;
	protected HistoryComboBox searchField;
	private JToolBar searchToolBar;
	protected JButton buttonSearch_I18N;
	protected JButton buttonSearchReset_I18N;
	protected GradientPanel filterPanel;
	protected HyperlinkButton hyperLinkFilter_I18N;
	private JComboBox templateCombo;
	private JToolBar filterToolBar;
	protected JButton buttonFilter_I18N;
	protected JButton buttonFilterReset_I18N;
	protected JPanel rowStatesPanel;
	private JLabel labelRowStates_I18N;
	protected JComboBox rowStatesCombo;
	private JLabel labelPage_I18N;
	protected JLabel pageSelectionCount;
	protected JLabel pageDivider;
	protected JLabel pageSelectionTotal;
	private JLabel labelAll_I18N;
	protected JLabel overallSelectionCount;
	protected JLabel overallSelectionTotal;
	private JScrollPane scrollPane;
	protected JTable table;
	protected PageNavigator navigation;
	protected JPanel progressPanel;
	private JToolBar progressToolBar;
	protected JProgressBar progressBar;
	protected JButton cancelButton;

	//========================================================================================================
	// CONSTRUCTORS
	//========================================================================================================

	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "File System"),  
		@TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified"),  
		@TranslationEntry(key = "SELECT_ALL", value = "All items selected"),  
		@TranslationEntry(key = "CLEAR_SELECTION", value = "Selection has been cleared"),  
		@TranslationEntry(key = "AUTO_ADJUST_ON", value = "Column widths are adjusted automatically now"),  
		@TranslationEntry(key = "AUTO_ADJUST_OFF", value = "Auto-adjusting column widths has been disabled"),  
		@TranslationEntry(key = "EMPTY_LIST", value = "No items available"),  
		@TranslationEntry(key = "INDEX_COLUMN_ON", value = "First column shows item indexes now"),  
		@TranslationEntry(key = "INDEX_COLUMN_OFF", value = "First index column has been disabled"),
		@TranslationEntry(key = "INDEX_COLUMN_NAME", value = "#"), 
		@TranslationEntry(key = "HYPERLINK_SEARCH_TOOLTIP", value = "Click here to view the current search options"),  	
		@TranslationEntry(key = "HYPERLINK_FILTER_TOOLTIP", value = "Click here to view the current filter options")})  
	public TablePanel() {

		initComponents();

		// In a GUI designer only the components are built; listeners, models and renderers are not
		// set up.
		if (Beans.isDesignTime()) return;

		CommonsCore.registerObject(this, TablePanel.class);


		// The handler is created before any listener registration below, since all of them use it.
		actionHandler = new SearchActionHandler(this);

		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(actionHandler);

		GuiUtils.attachPopupMenu((Component) table, popupMenu);

		toggleButtonIndex_I18N.addActionListener(actionHandler);
		toggleButtonAuto_I18N.addActionListener(actionHandler);
		buttonSelectNone_I18N.addActionListener(actionHandler);
		buttonSelectAll_I18N.addActionListener(actionHandler);

		buttonSearch_I18N.addActionListener(actionHandler);
		buttonSearchReset_I18N.addActionListener(actionHandler);

		buttonFilter_I18N.addActionListener(actionHandler);
		buttonFilterReset_I18N.addActionListener(actionHandler);

		// passes itself to the button panel
		buttonPanel.setTableComponent(this); 

		// The row model must be set before the renderer manager is created and registered for
		// String cells.
		updateTableModel();

		cellRenderers = new ColumnRendererManager(this); 

		table.setDefaultRenderer(String.class, cellRenderers);
		table.setShowGrid(true);

		table.getSelectionModel().addListSelectionListener(actionHandler);
		// Columns are fixed, so visible column indexes in the model and in the view always match.
		table.getTableHeader().setReorderingAllowed(false); // make the columns fixed 

		navigation.addPageListener(actionHandler);

		searchField.addFocusListener(new FocusHandler(this));
		searchField.addDocumentListener(new DocumentHandler(this));
		searchField.addKeyListener(new EnterKeyHandler(this));

		// hides the progress panel
		progressPanel.setVisible(false); 

		hyperLinkSearch_I18N.setDrawUnderline(true);
		hyperLinkSearch_I18N.addActionListener(actionHandler); 

		// The link only needs some URI to act as a link; a failure to create it is ignored and the
		// link stays without one.
		try 
		{
			hyperLinkSearch_I18N.setUri(new VFSURI("dummy://test"));
		} catch (Exception e) {} // kept empty intentionally

		String searchTooltip = CommonsCore.getText(TablePanel.class,  "HYPERLINK_SEARCH_TOOLTIP");

		hyperLinkSearch_I18N.setToolTipText(searchTooltip);

		hyperLinkFilter_I18N.setDrawUnderline(true);
		hyperLinkFilter_I18N.addActionListener(actionHandler); 

		try 
		{
			hyperLinkFilter_I18N.setUri(new VFSURI("dummy://test"));
		} catch (Exception e) {} // kept empty intentionally 

		String filterTooltip = CommonsCore.getText(TablePanel.class,  "HYPERLINK_FILTER_TOOLTIP");

		hyperLinkFilter_I18N.setToolTipText(filterTooltip);

		GuiUtils.markFieldIfEmpty(searchField.getEditorField());
		ComboBoxUtils.populateFixedRowStates(rowStatesCombo, true);

		// The default entry is the item whose value equals this constraint; if none matches, the
		// combo keeps its current selection.
		String rowStateMaskConstraint = DBUtils.getRowStateMaskConstraint(3);

		// select the default item
		rowStatesCombo.setSelectedItem(ComboBoxUtils.findItemByValue(rowStatesCombo, (Object) rowStateMaskConstraint));

		// refreshes the rows when the state filter changes
		rowStatesCombo.addActionListener(actionHandler); 


		// by default, these are not shown in the control panel
		searchPanel.getParent().remove(searchPanel);
		// These panels are added back by setSearchOptionsView, setFilterOptionsView,
		// setFilterTemplates and setRowStatesVisible.
		filterPanel.getParent().remove(filterPanel);
		rowStatesPanel.getParent().remove(rowStatesPanel);

		// Initial button states and counters must match the empty table.
		actionHandler.updateButtonStates();
		updateStatistics();
	}

	//========================================================================================================
	// PUBLIC METHODS: Construction
	//========================================================================================================

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		if (columnIndexMap != null) columnIndexMap.clear(); 
		if (knownKeys != null) knownKeys.clear();
		if (columnUnits != null) columnUnits.clear();
	}

	//========================================================================================================
	// PUBLIC METHODS: ConfigurableUnit interface
	//========================================================================================================  

	@Override
	public void configureUnit(final String unitId, final Configuration configuration) {

		// executes the given code in the EDT regardless of calling thread
		Runnable runnable = () -> {

			// removes the listener to avoid control actions from being executed
			toggleButtonIndex_I18N.removeActionListener(actionHandler);
			toggleButtonAuto_I18N.removeActionListener(actionHandler);

			// restores the states of the buttons
			ComponentStateUtils.restoreToggleButton(unitId, configuration, toggleButtonIndex_I18N, "toggleButtonIndex");
			ComponentStateUtils.restoreToggleButton(unitId, configuration, toggleButtonAuto_I18N, "toggleButtonAuto");

			// applies any modifications to table as a result of the button states
			if (toggleButtonIndex_I18N.isSelected()) actionHandler.toggleIndexColumn(false);
			if (toggleButtonAuto_I18N.isSelected()) actionHandler.toggleAutoAdjust(false);

			toggleButtonIndex_I18N.addActionListener(actionHandler);
			toggleButtonAuto_I18N.addActionListener(actionHandler);


			table.getColumnModel();

			// if auto-fit is enabled, column widths are NOT restored, otherwise they are
			if (!toggleButtonAuto_I18N.isSelected()) ComponentStateUtils.restoreTable(unitId, configuration, table,
					"table");

			// restores the components' states from configuration
			ComponentStateUtils.restoreState(unitId, configuration, searchField, "searchField");
			ComponentStateUtils.restoreState(unitId, configuration, navigation, "navigation");
			ComponentStateUtils.restoreComboBoxIndex(unitId, configuration, rowStatesCombo, "comboBoxRowStates");
		};

		// runs directly in the EDT, otherwise queues it there
		if (SwingUtilities.isEventDispatchThread()) runnable.run();
		else SwingUtilities.invokeLater(runnable);
	}

	@Override
	public void storeUnit(String unitId, Configuration configuration) {

		ComponentStateUtils.saveToggleButton(unitId, configuration, toggleButtonIndex_I18N, "toggleButtonIndex");
		ComponentStateUtils.saveToggleButton(unitId, configuration, toggleButtonAuto_I18N, "toggleButtonAuto");
		// Widths are saved in every case, though they are only restored when auto-adjust is off.
		ComponentStateUtils.saveTable(unitId, configuration, table, "table");
		ComponentStateUtils.saveState(unitId, configuration, searchField, "searchField");
		ComponentStateUtils.saveState(unitId, configuration, navigation, "navigation");
		ComponentStateUtils.saveComboBoxIndex(unitId, configuration, rowStatesCombo, "comboBoxRowStates");
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitId) {
		// keep empty intentionally
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitId) {
		// keep empty intentionally
	}

	//========================================================================================================
	// PUBLIC METHODS: Getters / Setters
	//========================================================================================================

	/**
	 * Sets the title text.
	 */

	public void setTitle(String title) {

		this.title = title;
	}

	/**
	 * Gets the button panel that is positioned next to the title label.
	 */

	public ActionToolBar getButtonPanel() {

		return buttonPanel;
	}

	/**
	 * Gets the margin in pixels that will be used when adjusting column widths.
	 */

	public int getMargin() {

		return margin;
	}

	/**
	 * Sets the margin in pixels that will be used when adjusting column widths.
	 */

	public void setMargin(int margin) {

		// A negative margin is rejected and the previous value is kept.
		if (margin < 0) throw new IllegalArgumentException("Margin must be a value >= 0");

		this.margin = margin;
	}

	/**
	 * Gets the underlying navigation bar.  
	 */

	public PageNavigator getNavigation() {

		return navigation;
	}

	public void setSource(StatusBar source) {

		this.source = source;
	}

	//========================================================================================================
	// METHODS USED FOR SETTING UP THE COLUMNS, TYPES AND CELL RENDERERS
	//========================================================================================================

	protected void updateTableModel() {

		// A new model is created on every call so the table rebuilds its columns from the current
		// column settings.
		RowTableModel model = new RowTableModel(this);

		try 
		{
			Runnable runnable = () -> table.setModel(model);

			// The model is set on the event thread; from another thread the caller blocks until
			// the change is applied, so code after this call sees the new model.
			if (SwingUtilities.isEventDispatchThread()) runnable.run();
			else SwingUtilities.invokeAndWait(runnable);
		} 
		catch (Exception e) {} // keep empty intentionally 
	}

	/**
	 * Sets the columns of this table.
	 * @param columns The column keys and titles.
	 */

	public void setColumns(Setting[] columns) {

		// this list holds only visible columns and will be set on successful run
		Setting[] visible = new Setting[0]; 
		Hashtable indexMap = new Hashtable(0); 

		Vector keys = new Vector(columns.length);

		for (int i = 0; i < columns.length; i++) 
		{
			Setting column = columns[i];

			// A null element is rejected before its key is read; the current columns are not
			// changed.
			if (column == null) throw new NullPointerException();

			// Duplicate keys are rejected because columns are looked up by key, which would
			// otherwise only ever find the first match.
			if (keys.contains(column.key)) throw new IllegalArgumentException("Keys must be unique (check " + column
					+ ")");

			keys.addElement(column.key);

			// in order to update the renderer map, all visible columns must be processed
			if (column.enabled) 
			{
				visible = (Setting[]) Utils.appendElement(visible, column);
				// The key is the index among visible columns and the value is the index among all
				// columns. Example: with columns A (visible), B (hidden), C (visible), the map
				// holds 0 -> 0 and 1 -> 2.
				indexMap.put(visible.length - 1, i);
			}
		}

		// Clears the old map before it is replaced by the new one.
		keys.removeAllElements();
		columnIndexMap.clear();

		// sets the list visible columns and updates the table model
		this.columnIndexMap = indexMap;
		this.columns = columns;
		this.visibleColumns = visible;

		updateTableModel();

		// if auto-resize is enabled, widths must be recalculated after setting columns
		if (toggleButtonAuto_I18N.isSelected()) GuiUtils.packColumns(table, margin);
	}

	/**
	 * Adds a column to the current list of columns as defined by the setColumns() method.
	 */

	public void addColumn(Setting column) {

		for (Setting existing : columns) 
		{
			// Only keys are compared; the new column itself must not be null, or reading its key
			// fails before anything is appended.
			if (existing.key.equals(column.key)) throw new IllegalArgumentException("Keys must be unique (check "
					+ existing + ")");
		}

		this.columns = (Setting[]) Utils.appendElement(columns, column);

		if (column.enabled) 
		{
			this.visibleColumns = (Setting[]) Utils.appendElement(visibleColumns, column);
			// Mirrors the mapping built in setColumns: the new visible position maps to the new
			// position in the full column array.
			columnIndexMap.put(visibleColumns.length - 1, columns.length - 1);
		}

		// updates the model just in case a table is using it
		updateTableModel();
	}	

	/**
	 * Gets the index of the column with the given key taking into consideration ALL (also hidden) columns.
	 */

	public int getColumnIndex(String key) {

		for (int i = 0; i < columns.length; i++) 
		{
			if (columns[i].key.equals(key)) return i;
		}

		return -1;
	}

	/**
	 * Gets the key of the given column index, taking the index column into account.
	 */

	public String getColumnKey(int index) {

		if (index >= visibleColumns.length || index < 0) throw new IllegalArgumentException("Column index " + index
				+ " is invalid");

		return visibleColumns[index].key;
	}

	/**
	 * Gets the index of the column with the given key taking into only currently visible columns.
	 */

	public int getVisibleColumnIndex(String key) {

		for (int i = 0; i < visibleColumns.length; i++) 
		{
			if (visibleColumns[i].key.equals(key)) return i;
		}

		return -1;
	}

	/**
	 * Gets the key of the given column index which must be a visible column.
	 */

	public String getVisibleColumnKey(int index) {

		if (index >= visibleColumns.length || index < 0) throw new IllegalArgumentException("Column index " + index
				+ " is not visible");

		return visibleColumns[index].key;
	}

	/**
	 * Gets the title of the given column index which must be a visible column.
	 */

	public String getVisibleColumnTitle(int index) {

		if (index >= visibleColumns.length || index < 0) throw new IllegalArgumentException("Column index " + index
				+ " is not visible");

		return visibleColumns[index].name;
	}

	/**
	 * Returns the current number of columns that are visible (not taking into account the index column even if it is visible).
	 */

	public int getVisibleColumnCount() {

		return visibleColumns.length;
	}

	/**
	 * Convenience method for setting the width of a visible column in pixels.
	 */

	public void setColumnWidth(String key, int width) {

		int columnIndex = getVisibleColumnIndex(key);

		// A hidden column has no column in the table's column model, so only visible keys are
		// accepted.
		if (columnIndex == -1) throw new IllegalArgumentException("Column with key " + key + " is not visible");

		table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
	}

	/**
	 * Sets the renderer for the column with the given key. The column must be visible also.
	 */

	public void setColumnRenderer(String key, TableCellRenderer renderer) {

		// Renderers are only accepted for visible columns.
		if (getVisibleColumnIndex(key) == -1) throw new IllegalArgumentException("Column with key " + key
				+ " does not exist");

		cellRenderers.setColumnRenderer(key, renderer);
	}

	//========================================================================================================
	// METHODS RELATED TO DATA MANAGEMENT (SETTNG / GETTING ROWS AND SELECTION).
	//========================================================================================================

	/**
	 * Updates the counter labels for selected rows.
	 */

	protected void updateStatistics() {

		int totalCount = navigation.getTotalCount();
		// When all items are shown on one page this is the page length; otherwise it is replaced
		// by the navigator's page range below.
		int length = rows.length;

		// if showing all items, the page counters are not visible
		boolean allSelected = navigation.isAllSelected();

		if (!allSelected) 
		{
			int first = navigation.getFirstItem();
			int last = navigation.getLastItem();

			// if there are no counts, the first & last will be 0
			length = (first == 0 && last == 0) ? 0 : (last - first + 1);
		}

		String totalText = "<html><b>" + countSelected() + "</b></html>";
		overallSelectionCount.setText(totalText);
		overallSelectionTotal.setText(String.valueOf(totalCount));

		labelPage_I18N.setVisible(!allSelected);
		pageSelectionCount.setVisible(!allSelected);
		pageDivider.setVisible(!allSelected);
		pageSelectionTotal.setVisible(!allSelected);

		if (!allSelected) 
		{
			String selectedText = "<html><b>" + table.getSelectedRowCount() + "</b></html>";
			pageSelectionCount.setText(selectedText);
			pageSelectionTotal.setText(String.valueOf(length));
		}	
	}

	/**
	 * Redraws the contents of the table and restores the selection of the current page from the
	 * stored row selection states.
	 */

	protected void refreshTable() {

		// suppresses selection events while the table is refreshed
		actionHandler.suppressSelection = true;

		try 
		{
			// updates the table contents
			((AbstractTableModel)table.getModel()).fireTableDataChanged();

			if (toggleButtonAuto_I18N.isSelected()) GuiUtils.packColumns(table, margin);

			table.invalidate();
			table.repaint();

			// calculate the offsets that represent the current page
			int firstIndex = navigation.getFirstItem() - 1;
			int lastIndex = navigation.getLastItem() - 1;

			// skips an empty list
			if (firstIndex == -1 || lastIndex == -1) return;

			ListSelectionModel selectionModel = table.getSelectionModel();

			// maps selection states to the current page 
			for (int i = firstIndex; i <= lastIndex; i++) 
			{
				// selectedRows is indexed over the whole current row set while the table model
				// only shows the current page, so the stored index i maps to view row i -
				// firstIndex. Example: page 2 with 25 rows per page gives firstIndex 25, so stored
				// row 30 selects view row 5.
				if (selectedRows[i]) selectionModel.addSelectionInterval(i - firstIndex, i - firstIndex);
			}
		} 
		catch (Exception e) {} // keep empty intentionally 
		finally 
		{
			// reset the flag
			actionHandler.suppressSelection = false;
		}
	}

	/**
	 * Sets the rows that this table should display. No row may be null.
	 */

	public void setRows(Object[][] rows) {

		// Every row is checked before any state changes, so a null row leaves the table as it was.
		for (Object[] row : rows) 
		{
			if (row == null) throw new NullPointerException();
		}

		// The same array becomes both the displayed rows and the full dataset; filtering and
		// searching later take subsets from allRows.
		this.rows = rows;
		this.allRows = rows;

		this.filteredRows = null;
		this.searchedRows = null;

		// Total and unfiltered counts are equal because no filter is active after new rows are
		// set.
		navigation.setItemCounts(rows.length, rows.length);
		navigation.setForceNavigation(false); 

		// Selection states are reset to one false entry per row; its length must always match the
		// current row set, since refreshTable and getSelectedRows index it with row positions.
		selectedRows = new boolean[rows.length];

		// resets selection states and populate table
		table.getSelectionModel().clearSelection();

		refreshTable();
		updateStatistics();
		actionHandler.updateButtonStates();

		// notifies change listeners that the table data has changed
		synchronized (changeListeners) 
		{
			for (ChangeListener listener : (Vector<ChangeListener>) changeListeners) 
			{
				listener.stateChanged(new ChangeEvent(this));
			}
		}
	}

	/**
	 * Gets the rows that are currently used as backing store for the table.
	 */

	public Object[][] getRows() {

		return rows;
	}

	/**
	 * Gets the filtered rows if set, else the searched rows if set, else all rows.
	 */

	public Object[][] getCurrentRows() {

		if (filteredRows != null) return filteredRows;
		if (searchedRows != null) return searchedRows;

		return allRows;
	}

	/**
	 * Sets the rows resulting from a filter.
	 */

	protected void setFilteredRows(Object[][] rows) {

		this.rows = rows;
		this.filteredRows = rows;
		this.searchedRows = null;

		// The second count is the size of the unfiltered dataset, so the navigator can show both
		// the filtered and the full total.
		navigation.setItemCounts(rows.length, allRows.length);

		selectedRows = new boolean[rows.length];

		table.getSelectionModel().clearSelection();

		refreshTable();
		updateStatistics();
		actionHandler.updateButtonStates();
	}

	/**
	 * Clears the table and notifies the change listeners.
	 */

	public void clearRows() {

		Object[][] empty = new Object[0][0];
		rows = empty;

		if (currentSource != null) 
		{
			// makes sure the current source is marked as disabled
			if (currentSource == primarySource) 
			{
				primaryEnabled = false;
				allRows = empty;
				filteredRows = null;
				searchedRows = null;
			} 
			else if (currentSource == secondarySource) 
			{
				secondaryEnabled = false;
				// An empty filtered array, unlike null, still makes getCurrentRows return it
				// instead of falling back to other rows.
				filteredRows = empty;
				searchedRows = null;
			} 
			else if (currentSource == tertiarySource) 
			{
				tertiaryEnabled = false;
				filteredRows = null;
				// An empty searched array makes getCurrentRows return it while no filtered rows
				// are set.
				searchedRows = empty;
			}

			currentSource.isEditable();

		} 
		else 
		{
			// resets the row data
			allRows = empty;
			filteredRows = null;
			searchedRows = null;
		}

		// Both counts are zero because the displayed rows are now empty.
		navigation.setItemCounts(empty.length, empty.length);
		navigation.setForceNavigation(false); 

		selectedRows = new boolean[empty.length];

		// resets selection states and populate table
		table.getSelectionModel().clearSelection();

		refreshTable();
		updateStatistics();
		actionHandler.updateButtonStates();

		// notifies change listeners that the table data has changed
		synchronized (changeListeners) 
		{
			for (ChangeListener listener : (Vector<ChangeListener>) changeListeners) 
			{
				listener.stateChanged(new ChangeEvent(this));
			}
		}
	}

	/**
	 * Starts the load task if a data source is set and returns it, otherwise returns null.
	 */

	public BackgroundWorker getLoadTask() {

		// Without a data source there is nothing to load, so null is returned and no task is
		// started.
		if (currentSource != null) return actionHandler.startReloadTask();

		return null;
	}

	/**
	 * Reloads the data into the table. Returns a handle to the loader or null if no load thread has been started.
	 * The restoreScroll parameter defines if scroll position should be retained once the table has been reloaded.
	 */

	public BackgroundWorker reload(boolean restoreScroll) {

		if (currentSource != null) 
		{
			// gets the scrollbar positions before initiating the potentially long running tasks
			int verticalValue = scrollPane.getVerticalScrollBar().getValue();
			int horizontalValue = scrollPane.getHorizontalScrollBar().getValue();

			BackgroundWorker worker = actionHandler.startReloadTask();

			// if scroll should be retained, waits until the load task is done
			// and restores both scroll positions on the Swing EDT
			if (restoreScroll && worker != null) 
			{
				Runnable runnable = () -> {

					try {
						// Waits for the load to finish; an interrupted or failed wait still
						// restores the scroll positions.
						worker.join();
					} 
					catch (Exception e) {} // keep empty intentionally

					// Scroll bars are Swing components, so they are set back on the event thread
					// after the wait.
					SwingUtilities.invokeLater(() -> {
						scrollPane.getVerticalScrollBar().setValue(verticalValue);
						scrollPane.getHorizontalScrollBar().setValue(horizontalValue);
					});
				};

				// if we are in the event thread, a helper thread is used - otherwise, it is
				// executed in the same thread as we are already outside of the event thread
				if (SwingUtilities.isEventDispatchThread()) new Thread(runnable).start();
				else runnable.run();
			}

			return worker;
		}

		return null;
	}

	/**
	 * Gets the number of rows that are currently selected on all pages.
	 */

	public int countSelected() {

		int count = 0;

		for (boolean selected : selectedRows) 
		{
			if (selected) count++;
		}

		return count;
	}

	/**
	 * Gets the selected rows. If there are no rows, an empty array is returned.
	 */

	public Object[][] getSelectedRows() {

		// The count decides the size of the result array, so it must match the number of true
		// entries in selectedRows.
		int count = countSelected();

		if (count == 0) return new Object[0][0];

		Object[][] current = null;

		// Same precedence as getCurrentRows: filtered rows first, then searched rows, then all
		// rows.
		if (filteredRows != null) current = filteredRows;
		else if (searchedRows != null) current = searchedRows;
		else current = allRows;

		// With a selection but no current rows, an empty result is returned instead of reading
		// current[0].
		if (current.length == 0) return new Object[0][0];

		// All rows are assumed to have the width of the first row; each selected row is copied
		// into a new array so callers receive copies of the row arrays.
		int length = current[0].length;
		Object[][] selected = new Object[count][length];

		for (int i = 0, j = 0; i < selectedRows.length; i++) 
		{
			if (selectedRows[i]) 
			{
				// Index i in selectedRows is a position in the current row set, so the copy reads
				// from the same set the selection was made on.
				System.arraycopy(current[i], 0, selected[j], 0, length);
				j++;
			}
		}

		return selected;
	}

	/**
	 * Gets the selected row indexes. If there are no rows, an empty array is returned.
	 */

	public int[] getSelectedIndices() {

		int count = countSelected();

		// An empty array, never null, is returned when nothing is selected.
		if (count == 0) return new int[0];

		Object[][] current = null;

		if (filteredRows != null) current = filteredRows;
		else if (searchedRows != null) current = searchedRows;
		else current = allRows;

		if (current.length == 0) return new int[0];

		int[] indices = new int[count];

		for (int i = 0, j = 0; i < selectedRows.length; i++) 
		{
			if (selectedRows[i]) 
			{
				// The returned indexes refer to positions in the current row set, not to rows of
				// the visible page.
				indices[j] = i;
				j++;
			}
		}

		return indices;
	}

	/**
	 * Clears the current selections on all pages, so no items are marked as selected at all. 
	 */

	protected void deselectAll() {

		// Clears the stored states for all pages as well as the visible page selection.
		Arrays.fill(selectedRows, false);
		table.clearSelection();
		updateStatistics();
	}

	/**
	 * Selects all items on all pages.
	 */

	protected void selectAll() {

		// Marks every row on every page, while table.selectAll only selects the rows of the
		// visible page.
		Arrays.fill(selectedRows, true);

		table.selectAll();
	}

	public void setHeaderText(String text) {

		this.labelTitle_I18N.setText(text);
	}

	public void setHeaderIcon(Icon icon) {

		this.labelTitle_I18N.setIcon(icon);
	}

	public void setIndexColumnVisible(boolean visible) {

		toggleButtonIndex_I18N.setSelected(visible);
		actionHandler.toggleIndexColumn(false);
	}

	public boolean isIndexColumnVisible() {

		return toggleButtonIndex_I18N.isSelected();
	}

	public void setAutoAdjust(boolean autoAdjust) {

		toggleButtonAuto_I18N.setSelected(autoAdjust);
		actionHandler.toggleAutoAdjust(false);
	}

	public Object getValueAt2(int row, String key) {

		int columnIndex = getVisibleColumnIndex(key);

		// The row index is a model row of the current page and the column is looked up among
		// visible columns; an unknown key gives -1.
		return table.getModel().getValueAt(row, columnIndex);
	}

	public Object getRawValue(int row, String key) {

		// Reads from the full dataset by position among all columns, so hidden columns are
		// readable too, and the row index refers to allRows rather than the current page.
		int columnIndex = getColumnIndex(key);

		return allRows[row][columnIndex];
	}

	public void setSearchOptionsView(TableSearchOptionsView view) {

		// ignores setting a view twice or resetting an unset view
		if (view != null && searchOptionsView != null) return;

		if (view == null && this.searchOptionsView == null) return;

		this.searchOptionsView = view;

		// The panel goes into column 1 of the control panel's layout; the constructor removed it,
		// so it is only shown once a view is set.
		if (view != null) controlPanel.add(searchPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		updateStatistics();

		// A null view only resets the field; no listener or button is wired.
		if (searchOptionsView == null) return;

		// if the configuration changes, updates the button states and the renderers
		searchOptionsView.addConfigurationListener(configuration -> {

			// Configuration changes may arrive off the event thread, so the UI update is queued
			// onto it.
			SwingUtilities.invokeLater(() -> {

				actionHandler.isSearchValid(false);

				actionHandler.updateButtonStates();

				// The view may have been reset between the event and the queued update, so it is
				// checked again here.
				if (searchOptionsView != null) 
				{
					cellRenderers.applyConfiguration(searchOptionsView.getConfiguration());
					table.repaint();
				}
			});
		});

		// the search button of the detachable view starts the search too
		JButton b = searchOptionsView.getSearchButton();

		if (b != null) 
		{
			// Sharing the action command lets the action handler treat the view's button like the
			// fixed search button.
			b.setActionCommand(buttonSearch_I18N.getActionCommand());
			b.addActionListener(actionHandler);
		}
	}

	public void setFilterOptionsView(CollapsibleOptionsView view) {

		// ignores setting a view twice or resetting an unset view
		if (view != null && filterOptionsView != null) return;

		if (view == null && filterOptionsView == null) return;

		filterOptionsView = view;

		// The filter panel goes into column 2, the same cell used by setFilterTemplates.
		if (view != null) controlPanel.add(filterPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		updateStatistics();

		if (filterOptionsView == null) return;

		// the apply button of the detachable view starts the filter too
		CollapsibleOptionsPanel optionsPanel = filterOptionsView.getOptionsPanel(); 

		// bind detachable & fixed versions of buttons to each other to keep their state in sync
		GuiUtils.bindEnabledState((Component)optionsPanel.getApplyButton(), (Component)buttonFilter_I18N);

		JButton b = optionsPanel.getApplyButton();

		// Sharing the action command lets the action handler treat the view's apply button like
		// the fixed filter button.
		b.setActionCommand(buttonFilter_I18N.getActionCommand());
		b.addActionListener(actionHandler);

		// button is shown in the fixed panel
		optionsPanel.getApplyButton().setToolTipText(buttonFilter_I18N.getToolTipText());
		// Copies the current enabled state once; later changes are kept in sync by the binding
		// above.
		buttonFilter_I18N.setEnabled(optionsPanel.getApplyButton().isEnabled());

		// connect template combo boxes to each other to keep their state in sync
		ComboBoxUtils.bindComboBoxes(optionsPanel.getTemplatePanel().getComboBoxTemplates(), templateCombo);
	}

	public void setFilterTemplates(ComboItem[] items, ActionListener listener) {

		// resets any filter options view
		setFilterOptionsView((CollapsibleOptionsView)null); 

		// this just adds the simple filter panel with hyperlink items only
		controlPanel.add(filterPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// reflects changes in view (if any) and then populate actual filter templates
		updateStatistics();

		templateCombo.removeAllItems();

		for (ComboItem item : items) 
		{
			templateCombo.addItem(item);
		}

		// hooks up action listeners for processing
		buttonFilter_I18N.setEnabled(items.length >= 1);

		// Each call adds the listener again, so calling this more than once with the same listener
		// registers it more than once.
		if (listener != null) 
		{
			buttonFilter_I18N.addActionListener(listener);
			buttonFilterReset_I18N.addActionListener(listener);
		}
	}

	/**
	 * Enables all components of the panel.
	 */

	public void enableComponents() {

		// store enabled state for cell renderers etc
		enabledState = true;

		Vector vector = new Vector(0);
		int componentCount = getComponentCount();

		// Collects every nested component so that all children, not only the direct ones, are
		// enabled.
		for (int i = 0; i < componentCount; i++) 
		{
			GuiUtils.collectComponents(getComponent(i), vector, null);
		}

		for (Component component : (Vector<Component>) vector) 
		{
			component.setEnabled(true);
		}

		table.requestFocus();

		if (filterOptionsView != null) 
		{
			CollapsibleOptionsPanel optionsPanel = filterOptionsView.getOptionsPanel();

			// restores the filter button state from the options panel
			buttonFilter_I18N.setEnabled(optionsPanel.getApplyButton().isEnabled());
		}

		updateStatistics();

		buttonPanel.updateEnabledState();

		// ensures the state of next & previous is updated
		navigation.updateView(true);
		actionHandler.updateButtonStates();
	}

	/**
	 * Disables all components of the panel.
	 */

	public void disableComponents() {

		// store enabled state for cell renderers etc
		enabledState = false;

		Vector vector = new Vector(0);
		int componentCount = getComponentCount();

		// Collects every nested component so that all children, not only the direct ones, are
		// disabled.
		for (int i = 0; i < componentCount; i++) 
		{
			GuiUtils.collectComponents(getComponent(i), vector, null);
		}

		for (Component component : (Vector<Component>) vector) 
		{
			component.setEnabled(false);
		}
	}	

	/**
	 * Returns the enabled state last set by enableComponents() or disableComponents().
	 */

	public boolean isEnabledState() {

		return enabledState;
	}

	/**
	 * Sets the collapsible unit of the column with the given key. The column must be visible.
	 */

	public void setColumnUnit(String key, CollapsibleUnit unit) {

		// Units are only accepted for visible columns.
		if (getVisibleColumnIndex(key) == -1) throw new IllegalArgumentException("Column with key " + key
				+ " does not exist");

		columnUnits.put(key, unit);
	}

	/**
	 * Gets the collapsible unit for this column. It may be null.
	 */

	public CollapsibleUnit getColumnUnit(String key) {

		// The key must be visible; a visible column without a unit gives null.
		if (getVisibleColumnIndex(key) == -1) throw new IllegalArgumentException("Column with key " + key
				+ " does not exist");

		return (CollapsibleUnit)(columnUnits.get(key));
	}

	/**
	 * Sets up the primary, secondary and tertiary data sources, clears the table and, if requested,
	 * starts loading.
	 */

	public BackgroundWorker setDataSources(DataTable primary, DataTable secondary, DataTable tertiary, boolean load) {

		// A primary source is required; secondary and tertiary may be null.
		if (primary == null) throw new NullPointerException();

		Object[][] empty = new Object[0][0];

		// defaults to the primary source as the currently used one
		primarySource = primary;
		currentSource = primarySource;
		// All sources start disabled until a load has run.
		primaryEnabled = false;

		secondarySource = secondary;
		secondaryEnabled = false;

		tertiarySource = tertiary;
		tertiaryEnabled = false;

		// clears the table just like the clearRows() method would do.
		rows = empty;
		allRows = empty;

		filteredRows = null;
		searchedRows = null;

		navigation.setItemCounts(empty.length, empty.length);
		navigation.setForceNavigation(false); 

		selectedRows = new boolean[empty.length];

		// resets selection states and populate table
		table.getSelectionModel().clearSelection();

		refreshTable();
		updateStatistics();
		actionHandler.updateButtonStates();

		// notifies change listeners that the table data has changed
		synchronized (changeListeners) 
		{
			for (ChangeListener listener : (Vector<ChangeListener>) changeListeners) 
			{
				listener.stateChanged(new ChangeEvent(this));
			}
		}

		// shall we actually load the data
		if (load) return actionHandler.startReloadTask();

		return null;
	}

	/**
	 * Gets the primary data source if set.
	 */

	public DataTable getPrimarySource() {

		return primarySource;
	}

	public boolean isPrimaryEnabled() {

		return primaryEnabled;
	}

	/**
	 * Gets the secondary data source if set.
	 */

	public DataTable getSecondarySource() {

		return secondarySource;
	}

	public boolean isSecondaryEnabled() {

		return secondaryEnabled;
	}

	/**
	 * Gets the tertiary data source if set.
	 */

	public DataTable getTertiarySource() {

		return tertiarySource;
	}

	public boolean isTertiaryEnabled() {

		return tertiaryEnabled;
	}

	/**
	 * Adds a change listener that will be notified when the data contained in the table
	 * is changed. This event is fired by the setRows(), clearRows() and setDataSources() methods.
	 */

	public void addChangeListener(ChangeListener listener) {

		synchronized (changeListeners) 
		{
			// A listener is registered at most once, so repeated adds do not cause repeated
			// notifications.
			if (!changeListeners.contains(listener)) changeListeners.addElement(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {

		synchronized (changeListeners) 
		{
			changeListeners.removeElement(listener);
		}
	}

	/**
	 * Refreshes the search options view and, if the docking manager handles its window automatically,
	 * makes it the visible view, showing the window first if requested.
	 */

	public void showSearchOptions(boolean show) {

		if (searchOptionsView == null) return;

		try 
		{
			searchOptionsView.refresh();

			final MultiViewOptionsWindow multiViewWindow = (MultiViewOptionsWindow)searchOptionsView.getMultiViewWindow();

			if (DockingManager.isAutomatic(multiViewWindow)) 
			{
				// Shown without activating, so the window does not take focus from the table.
				if (show && !multiViewWindow.isShowing()) multiViewWindow.getDockingManager().showWindowNonActive(multiViewWindow);

				multiViewWindow.setVisibleView(searchOptionsView.getComponent());
			}
		} 
		catch (Exception ex) 
		{
			CommonsCore.logException(ex); 
		}
	}

	public void hideSearchOptions() {

		try 
		{
			// hides the window in the docking manager
			final MultiViewOptionsWindow multiViewWindow = (MultiViewOptionsWindow)searchOptionsView.getMultiViewWindow();

			if (DockingManager.isAutomatic(multiViewWindow) && multiViewWindow.isShowing()) multiViewWindow.getDockingManager()
			.hideWindow(multiViewWindow);
		} 
		catch (Exception ex) {} // keep empty intentionally
	}	

	/**
	 * Refreshes the filter options view and, if the docking manager handles its window automatically,
	 * shows the window and makes it the visible view.
	 */

	protected void showFilterOptions() {

		if (filterOptionsView == null) return;

		try 
		{
			filterOptionsView.refresh();

			final MultiViewOptionsWindow multiViewWindow = (MultiViewOptionsWindow) filterOptionsView.getMultiViewWindow();

			if (DockingManager.isAutomatic(multiViewWindow)) 
			{
				// Unlike the search options, the filter window is always shown when it is not yet
				// showing.
				if (!multiViewWindow.isShowing()) multiViewWindow.getDockingManager().showWindow(multiViewWindow);

				multiViewWindow.setVisibleView(filterOptionsView.getComponent());
			}
		} 
		catch (Exception ex) {}
	}

	protected void hideFilterOptions() {

		try 
		{
			// hides the window in the docking manager
			final MultiViewOptionsWindow multiViewWindow = (MultiViewOptionsWindow) filterOptionsView.getMultiViewWindow();

			if (DockingManager.isAutomatic(multiViewWindow) && multiViewWindow.isShowing()) 
			{
				multiViewWindow.getDockingManager().hideWindow(multiViewWindow);
			}
		} 
		catch (Exception ex) {}
	}

	public JButton getSearchButton() {

		return this.buttonSearch_I18N;
	}	

	public JTable getTable() {

		return this.table;
	}

	public JScrollPane getScrollPane() {

		return this.scrollPane;
	}

	public JToggleButton getIndexToggle() {

		return this.toggleButtonIndex_I18N;
	}

	public JToggleButton getAutoToggle() {

		return this.toggleButtonAuto_I18N;
	}

	public JButton getSelectNoneButton() {

		return buttonSelectNone_I18N;
	}

	public JButton getSelectAllButton() {

		return buttonSelectAll_I18N;
	}

	public void setActive(boolean active) {

		this.active = active;	
	}

	public boolean isActive() {

		return active;
	}

	/**
	 * Sets a button that will be invoked by mouse clicks on the table. Only ONE button can be registered with the table;
	 * null removes the current one. 
	 */

	public void setDoubleClickButton(JButton button) {

		// some previous button has been registered, so remove the previous mouse listener
		if (rowClickListener != null) table.removeMouseListener(rowClickListener);

		rowClickListener = null;

		// a null assignment clears any previous assignment of the mouse listener so the button will not activate
		if (button != null) 
		{
			rowClickListener = new ButtonMouseListener(this, button);
			table.addMouseListener(rowClickListener);
		}
	}

	/**
	 * Enables / disables all components in the table panel.
	 */

	@Override
	public void setEnabled(boolean z) {

		if (z) enableComponents();
		else disableComponents();
	}

	/**
	 * Gets the value of the selected item in the row states combo box, or null if there is none.
	 */

	public String getRowStateValue() {

		try 
		{
			// retrieves the selected item and returns its value
			return (String)(((ComboItem)(rowStatesCombo.getSelectedItem())).getValue());
		} 
		catch (Exception e) {} // keep empty intentionally

		return null;
	}

	/**
	 * Gets the combo box used to select row states.
	 */

	public JComboBox getRowStatesCombo() {

		return rowStatesCombo;
	}

	/**
	 * Gets the combo box used for filter templates.
	 */

	public JComboBox getTemplateCombo() {

		return templateCombo;
	}

	/**
	 * Gets reference to the filter button (triggering the filter action).
	 */

	public JButton getFilterButton() {

		return buttonFilter_I18N;
	}

	/**
	 * Gets reference to the filter button (triggering resetting the current filter).
	 */

	public JButton getFilterResetButton() {

		return buttonFilterReset_I18N;
	}

	/**
	 * Shows or hides the row state panel.
	 */

	public void setRowStatesVisible(boolean visible) {

		// Ignores repeated calls with the same state, so the panel is never added twice or removed
		// when it has no parent.
		if (this.rowStatesVisible == visible) return;

		this.rowStatesVisible = visible;

		// The row states panel takes column 3 of the control panel's layout.
		if (visible) controlPanel.add(rowStatesPanel, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));
		else rowStatesPanel.getParent().remove(rowStatesPanel);

		updateStatistics();
	}

	/**
	 * Gets reference to the search field.
	 */

	public HistoryComboBox getSearchField() {

		return searchField;
	}

	/**
	 * Gets the current text in the search field.
	 */

	public String getSearchText() {

		// Reads the text currently in the search field's editor, which may not yet be in its
		// history.
		return searchField.getText();
	}

	/**
	 * Returns true if the search reset button is currently enabled. 
	 */

	public boolean isSearchResetEnabled() {

		// The reset button's enabled state reflects whether a search subset is shown, as set by
		// the action handler.
		return buttonSearchReset_I18N.isEnabled();
	}

	/**
	 * Returns true if the filter reset button is currently enabled. 
	 */

	public boolean isFilterResetEnabled() {

		return buttonFilterReset_I18N.isEnabled();
	}

	/**
	 * Returns the label of the currently selected filter template, or null if none is selected.
	 */

	public String getSelectedTemplate() {

		ComboItem selectedItem = (ComboItem) templateCombo.getSelectedItem();

		return (selectedItem != null) ? selectedItem.getLabel() : null;
	}

	/**
	 * Forces an update of the statistics, button enabled states, status of next & previous etc. This
	 * does not reload the table data.
	 */

	public void refreshAll() {

		updateStatistics();
		actionHandler.updateButtonStates();

		// sets the current selection states for buttons
		buttonPanel.updateEnabledState();

		// ensures the state of next & previous is updated
		navigation.updateView(false);
	}	

	/**
	 * Convenience method to set the readOnly state of the button panel.
	 */

	public void setButtonPanelEnabled(boolean z) {

		// Despite the name, the value is passed to the read-only setting, so true makes the button
		// panel read-only.
		buttonPanel.setReadOnly(z);
	}

	/**
	 * Returns the readOnly state of the button panel.
	 */

	public boolean isButtonPanelActive() {

		// Returns the read-only state, so true means the button panel is read-only.
		return buttonPanel.isReadOnly();
	}

	// Defines the panel for interactive use
	private void initComponents() 
	{
		JPanel titlePanel = new JPanel();
		labelTitle_I18N = new JLabel();
		buttonPanel = new ActionToolBar();
		controlPanel = new JPanel();
		toolbarPanel = new JPanel();
		tableToolBar = new JToolBar();
		toggleButtonIndex_I18N = new JToggleButton();
		toggleButtonAuto_I18N = new JToggleButton();
		buttonSelectNone_I18N = new JButton();
		buttonSelectAll_I18N = new JButton();
		searchPanel = new JPanel();
		hyperLinkSearch_I18N = new HyperlinkButton();
		searchField = new HistoryComboBox();
		searchToolBar = new JToolBar();
		buttonSearch_I18N = new JButton();
		buttonSearchReset_I18N = new JButton();
		filterPanel = new GradientPanel();
		hyperLinkFilter_I18N = new HyperlinkButton();
		templateCombo = new JComboBox();
		filterToolBar = new JToolBar();
		buttonFilter_I18N = new JButton();
		buttonFilterReset_I18N = new JButton();
		rowStatesPanel = new JPanel();
		labelRowStates_I18N = new JLabel();
		rowStatesCombo = new JComboBox();
		JPanel statsPanel = new JPanel();
		labelPage_I18N = new JLabel();
		pageSelectionCount = new JLabel();
		pageDivider = new JLabel();
		pageSelectionTotal = new JLabel();
		labelAll_I18N = new JLabel();
		overallSelectionCount = new JLabel();
		JLabel overallDivider = new JLabel();
		overallSelectionTotal = new JLabel();
		scrollPane = new JScrollPane();
		table = new JTable();
		JPanel navigationPanel = new JPanel();
		navigation = new PageNavigator();
		progressPanel = new JPanel();
		progressToolBar = new JToolBar();
		progressBar = new JProgressBar();
		cancelButton = new JButton();

		// ---- this ----
		setName("this");
		setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL},
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, 3, TableLayout.PREFERRED, 3}}));

		// ======== titlePanel ========
		titlePanel.setBorder(new EmptyBorder(0, 8, 0, 0));
		titlePanel.setName("panel7");
		titlePanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.FILL, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)titlePanel.getLayout()).setHGap(5);
		((TableLayout)titlePanel.getLayout()).setVGap(5);

		// ---- labelTitle_I18N ----
		labelTitle_I18N.setText("License Agreements");
		labelTitle_I18N.setFont(new Font("Tahoma", Font.BOLD, 16));
		labelTitle_I18N.setIconTextGap(10);
		labelTitle_I18N.setName("labelTitle_I18N");
		titlePanel.add(labelTitle_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ======== buttonPanel ========
		buttonPanel.setName("buttonPanel");
		titlePanel.add(buttonPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));
		add(titlePanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

		// ======== controlPanel ========
		controlPanel.setBorder(new EmptyBorder(0, 0, 0, 10));
		controlPanel.setName("panel6");
		// Columns 1 to 3 hold the search, filter and row state panels, which the constructor
		// removes and the setters add back; column 4 fills the space so the statistics stay at the
		// right edge.
		controlPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)controlPanel.getLayout()).setHGap(15);
		((TableLayout)controlPanel.getLayout()).setVGap(5);

		// ======== panelToolbar ========
		toolbarPanel.setName("panelToolbar");
		toolbarPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)toolbarPanel.getLayout()).setVGap(5);

		// ======== toolBarTable ========
		tableToolBar.setFloatable(false);
		tableToolBar.setMinimumSize(new Dimension(0, 31));
		tableToolBar.setName("toolBarTable");

		// ---- toggleButtonIndex_I18N ----
		toggleButtonIndex_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/down_plus_16.png")));
		toggleButtonIndex_I18N.setToolTipText("Display item index as first column");
		toggleButtonIndex_I18N.setActionCommand("toggleButtonIndex");
		toggleButtonIndex_I18N.setName("toggleButtonIndex_I18N");
		tableToolBar.add(toggleButtonIndex_I18N);

		// ---- toggleButtonAuto_I18N ----
		toggleButtonAuto_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/layout_vertical_16.png")));
		toggleButtonAuto_I18N.setToolTipText("Adjust the column widths automatically");
		toggleButtonAuto_I18N.setActionCommand("toggleButtonAuto");
		toggleButtonAuto_I18N.setName("toggleButtonAuto_I18N");
		tableToolBar.add(toggleButtonAuto_I18N);

		// ---- buttonSelectNone_I18N ----
		buttonSelectNone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/selection_16.png")));
		buttonSelectNone_I18N.setToolTipText("Clears the current selection on all pages so that no items are selected at all");
		buttonSelectNone_I18N.setActionCommand("search");
		buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
		tableToolBar.add(buttonSelectNone_I18N);

		// ---- buttonSelectAll_I18N ----
		buttonSelectAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/selection_recycle_16.png")));
		buttonSelectAll_I18N.setToolTipText("Select all items on all pages");
		buttonSelectAll_I18N.setActionCommand("search");
		buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
		tableToolBar.add(buttonSelectAll_I18N);
		toolbarPanel.add(tableToolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));
		controlPanel.add(toolbarPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ======== panelSearch ========
		searchPanel.setBorder(new EmptyBorder(0, 0, 0, 3));
		searchPanel.setMinimumSize(new Dimension(0, 28));
		searchPanel.setBackground(Color.yellow);
		searchPanel.setName("panelSearch");
		searchPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, 160, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));

		// ---- hyperLinkSearch_I18N ----
		hyperLinkSearch_I18N.setText("Search:");
		hyperLinkSearch_I18N.setBorder(new EmptyBorder(5, 5, 5, 5));
		hyperLinkSearch_I18N.setName("hyperLinkSearch_I18N");
		searchPanel.add(hyperLinkSearch_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ---- searchField ----
		searchField.setName("searchField");
		searchPanel.add(searchField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ======== toolBarSearch ========
		searchToolBar.setFloatable(false);
		searchToolBar.setOpaque(false);
		searchToolBar.setName("toolBarSearch");

		// ---- buttonSearch_I18N ----
		buttonSearch_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/view_16.png")));
		buttonSearch_I18N.setToolTipText("Start searching for the given pattern");
		buttonSearch_I18N.setActionCommand("search");
		buttonSearch_I18N.setOpaque(false);
		buttonSearch_I18N.setName("buttonSearch_I18N");
		searchToolBar.add(buttonSearch_I18N);

		// ---- buttonSearchReset_I18N ----
		buttonSearchReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		buttonSearchReset_I18N.setToolTipText("Reset the list to full data mode if a search subset is being displayed");
		buttonSearchReset_I18N.setActionCommand("searchreset");
		buttonSearchReset_I18N.setOpaque(false);
		buttonSearchReset_I18N.setName("buttonSearchReset_I18N");
		searchToolBar.add(buttonSearchReset_I18N);
		searchPanel.add(searchToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.BOTTOM));
		controlPanel.add(searchPanel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ======== panelFilter ========
		filterPanel.setBorder(new EmptyBorder(0, 2, 0, 2));
		filterPanel.setToggleDefaultColors(true);
		filterPanel.setName("panelFilter");
		filterPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)filterPanel.getLayout()).setHGap(5);
		((TableLayout)filterPanel.getLayout()).setVGap(5);

		// ---- hyperLinkFilter_I18N ----
		hyperLinkFilter_I18N.setText("Filter:");
		hyperLinkFilter_I18N.setBorder(new EmptyBorder(2, 5, 5, 0));
		hyperLinkFilter_I18N.setName("hyperLinkFilter_I18N");
		filterPanel.add(hyperLinkFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ---- comboBoxTemplates ----
		templateCombo.setOpaque(false);
		templateCombo.setName("comboBoxTemplates");
		filterPanel.add(templateCombo, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ======== toolBarFilter ========
		filterToolBar.setFloatable(false);
		filterToolBar.setOpaque(false);
		filterToolBar.setName("toolBarFilter");

		// ---- buttonFilter_I18N ----
		buttonFilter_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/funnel_16.png")));
		buttonFilter_I18N.setToolTipText("Apply current filter settings");
		buttonFilter_I18N.setActionCommand("filter");
		buttonFilter_I18N.setOpaque(false);
		buttonFilter_I18N.setName("buttonFilter_I18N");
		filterToolBar.add(buttonFilter_I18N);

		// ---- buttonFilterReset_I18N ----
		buttonFilterReset_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
		buttonFilterReset_I18N.setToolTipText("Reset the list to full data mode if a filter subset is being displayed");
		buttonFilterReset_I18N.setActionCommand("filterreset");
		buttonFilterReset_I18N.setOpaque(false);
		buttonFilterReset_I18N.setName("buttonFilterReset_I18N");
		filterToolBar.add(buttonFilterReset_I18N);
		filterPanel.add(filterToolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.BOTTOM));
		controlPanel.add(filterPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ======== panelRowStates ========
		rowStatesPanel.setBorder(new EmptyBorder(0, 0, 0, 3));
		rowStatesPanel.setMinimumSize(new Dimension(0, 28));
		rowStatesPanel.setName("panelRowStates");
		rowStatesPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)rowStatesPanel.getLayout()).setHGap(5);

		// ---- labelRowStates_I18N ----
		labelRowStates_I18N.setText("State:");
		labelRowStates_I18N.setBorder(new EmptyBorder(4, 5, 5, 0));
		labelRowStates_I18N.setName("labelRowStates_I18N");
		rowStatesPanel.add(labelRowStates_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ---- comboBoxRowStates ----
		rowStatesCombo.setName("comboBoxRowStates");
		rowStatesPanel.add(rowStatesCombo, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.BOTTOM));
		controlPanel.add(rowStatesPanel, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.CENTER));

		// ======== panelStats ========
		statsPanel.setName("panelStats");
		statsPanel.setLayout(new TableLayout(new double[][] {
						{TableLayout.PREFERRED, 0, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
						{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)statsPanel.getLayout()).setHGap(5);

		// ---- labelPage_I18N ----
		labelPage_I18N.setText("Page");
		labelPage_I18N.setName("labelPage_I18N");
		statsPanel.add(labelPage_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.RIGHT,
				TableLayoutConstraints.FULL));

		// ---- labelPageSelectionCount ----
		pageSelectionCount.setText("<html><b>17</b></html>");
		pageSelectionCount.setToolTipText("Shows the number of selected items for this page");
		pageSelectionCount.setName("labelPageSelectionCount");
		statsPanel.add(pageSelectionCount, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.RIGHT,
				TableLayoutConstraints.FULL));

		// ---- labelDivider ----
		pageDivider.setText("/");
		pageDivider.setToolTipText("Shows the number of selected items for this page");
		pageDivider.setName("labelDivider");
		statsPanel.add(pageDivider, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ---- labelPageSelectionTotal ----
		pageSelectionTotal.setText("25");
		pageSelectionTotal.setToolTipText("Shows the number of selected items for this page");
		pageSelectionTotal.setName("labelPageSelectionTotal");
		statsPanel.add(pageSelectionTotal, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.LEFT,
				TableLayoutConstraints.FULL));

		// ---- labelAll_I18N ----
		labelAll_I18N.setText("All");
		labelAll_I18N.setName("labelAll_I18N");
		statsPanel.add(labelAll_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.RIGHT,
				TableLayoutConstraints.FULL));

		// ---- labelOverallSelectionCount ----
		overallSelectionCount.setText("<html><b>46</b></html>");
		overallSelectionCount.setToolTipText("Shows the total number of selected items (all pages)");
		overallSelectionCount.setName("labelOverallSelectionCount");
		statsPanel.add(overallSelectionCount, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.RIGHT,
				TableLayoutConstraints.FULL));

		// ---- label2 ----
		overallDivider.setText("/");
		overallDivider.setToolTipText("Shows the total number of selected items (all pages)");
		overallDivider.setName("label2");
		statsPanel.add(overallDivider, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ---- labelOverallSelectionTotal ----
		overallSelectionTotal.setText("283");
		overallSelectionTotal.setToolTipText("Shows the total number of selected items (all pages)");
		overallSelectionTotal.setName("labelOverallSelectionTotal");
		statsPanel.add(overallSelectionTotal, new TableLayoutConstraints(4, 1, 4, 1, TableLayoutConstraints.LEFT,
				TableLayoutConstraints.FULL));
		controlPanel.add(statsPanel, new TableLayoutConstraints(5, 0, 5, 0, TableLayoutConstraints.RIGHT,
				TableLayoutConstraints.BOTTOM));
		add(controlPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ======== scrollPane ========
		scrollPane.setName("scrollPane");

		// ---- table ----
		table.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null},
						},
						new String[] {
							null, null, null
	}));
		table.setFocusTraversalPolicyProvider(true);
		// Column widths are not shrunk to the viewport, so the auto-adjust toggle and restored
		// widths decide them and the scroll pane scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setAutoscrolls(false);
		table.setName("table");
		scrollPane.setViewportView(table);
		add(scrollPane, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// ======== panel5 ========
		navigationPanel.setName("panel5");
		// The first column has zero width, so the navigator starts at the left and the progress
		// panel sits to its right.
		navigationPanel.setLayout(new TableLayout(new double[][] {
						{0, TableLayout.FILL, TableLayout.PREFERRED},
						{TableLayout.PREFERRED}}));
		((TableLayout)navigationPanel.getLayout()).setHGap(5);
		((TableLayout)navigationPanel.getLayout()).setVGap(5);

		// ---- navigation ----
		navigation.setName("navigation");
		navigationPanel.add(navigation, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));

		// ======== panelProgress ========
		progressPanel.setName("panelProgress");
		progressPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		// ======== toolBarProgress ========
		progressToolBar.setFloatable(false);
		progressToolBar.setName("toolBarProgress");

		// ---- progressBar ----
		progressBar.setPreferredSize(new Dimension(120, 20));
		progressBar.setStringPainted(true);
		progressBar.setName("progressBar");
		progressToolBar.add(progressBar);

		// ---- buttonProgressCancel ----
		cancelButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/media_stop_red_16.png")));
		cancelButton.setToolTipText("Cancel the current action");
		cancelButton.setActionCommand("close");
		cancelButton.setPreferredSize(new Dimension(20, 20));
		cancelButton.setName("buttonProgressCancel");
		progressToolBar.add(cancelButton);
		progressPanel.add(progressToolBar);
		navigationPanel.add(progressPanel, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL,
				TableLayoutConstraints.FULL));
		add(navigationPanel, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
	}

	// returns true if the given key is a known key
	@Override
	public boolean isMatch(Object key) 
	{
		// Matching is by key only; the stored values are not checked.
		return knownKeys.containsKey(key);
	}

	// true if a filtered subset is shown and no secondary source is set
	@Override
	public boolean hasMatches() 
	{
		// A filtered subset only counts as matches when no secondary source is set.
		return filteredRows != null && secondarySource == null;
	}	

	//========================================================================================================
	// FOR INTERNAL USE ONLY
	//========================================================================================================

	/**
	 * Sets the popup menu listener of an external source.
	 */

	public void setPopupListener(PopupMenuListener listener) {

		this.popupListener = listener;
	}

	/**
	 * Gets the current cell renderer for the column with the given key. The column must be visible also.
	 */

	public TableCellRenderer getColumnRenderer(String key) {

		// Renderers can only be read for visible columns.
		if (getVisibleColumnIndex(key) == -1) throw new IllegalArgumentException("Column with key " + key
				+ " does not exist");

		return cellRenderers.getColumnRenderer(key);
	}

}
