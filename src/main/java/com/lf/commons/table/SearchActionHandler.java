package com.lf.commons.table;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.docking.search.DBTableSearchOptionsView;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.r.renderer.IntegerCellRenderer;
import com.lf.commons.ui.ActionTask;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.message.MessageType;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implementation of an event handler for the <code>TablePanel</code>
 * component to process the button clicks and other events.
 *
 */
public class SearchActionHandler implements PageListener, ActionListener,
	ListSelectionListener, PopupMenuListener
{
	protected TablePanel panel = null;
	protected Component optionsComponent = null;

	protected boolean suppressSelection = false;
	protected int anchorRow = -1;
	protected boolean filterActive = false;

	/** <strong>Special constructor for using the class in the GUI Designer only!</strong> */

	@Translations(entries={
		@TranslationEntry(key="EMPTY", value="(empty)"),
		@TranslationEntry(key="ITEM_CLOSE_SEARCH", value="Close Search"),
		@TranslationEntry(key="PATTERN_INVALID", value="The pattern is not a valid regular expression"),
		@TranslationEntry(key="UNEXPECTED_ERROR", value="Unexpected error, check log"),
		@TranslationEntry(key="SEARCH_CANCELLED", value="Searching was cancelled"),
		@TranslationEntry(key="FOUND_SINGLE", value="Found %count% entry"),
		@TranslationEntry(key="FOUND_MULTI", value="Found %count% entries"),
		@TranslationEntry(key="FOUND_INVISIBLE_SINGLE", value=" (invisible column)"),
		@TranslationEntry(key="FOUND_INVISIBLE_MULTI", value=" (%invisible% in invisible columns)"),
		@TranslationEntry(key="FOUND_NONE", value="No matching entries"),
		@TranslationEntry(key="FILTER_CANCELLED", value="Filtering was cancelled"),
		@TranslationEntry(key="LOAD_CANCELLED", value="Loading was cancelled"),
		@TranslationEntry(key="LOAD_RUNNING", value="Loading data..."),
		@TranslationEntry(key="LOAD_ERROR", value="Data could not be loaded due to errors"),
		@TranslationEntry(key="LOAD_NO_ROWS", value="No data loaded"),
		@TranslationEntry(key="SEARCH_NO_LOADER", value="Searching is not possible (missing loader)"),
		@TranslationEntry(key="FILTER_NO_LOADER", value="Filtering is not possible (missing loader)")
	})
	public SearchActionHandler() throws InstantiationException
	{
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!"); //$NON-NLS-1$
	}

	/**
	 * The constructor for building objects.
	 *
	 * @param panel the associated table panel
	 */
	public SearchActionHandler(TablePanel panel)
	{
		super();
		this.panel = panel;
	}

	/** Internal method that checks and updates all button states. */
	protected void updateButtonStates()
	{
		boolean haveOptionsView = (panel.searchOptionsView != null);
		boolean searchEnabled = panel.searchPanel.isShowing()
			&& isSearchValid(true);
		boolean enabled = haveOptionsView && searchEnabled;
		boolean fieldsOk = true;
		if (panel.searchOptionsView instanceof DBTableSearchOptionsView)
		{
			DBTableSearchOptionsView dbOptions = (DBTableSearchOptionsView)panel.searchOptionsView;
			fieldsOk = dbOptions.getDBTableSearchOptionsPanel().checkFields();
		}
		panel.buttonSearch_I18N.setEnabled(enabled && panel.enabledState && fieldsOk);
		// Search reset is offered only while a filtered result exists; the opaque etched border
		// marks that state.
		panel.buttonSearchReset_I18N.setEnabled(panel.filteredRows != null
			&& panel.enabledState);
		if (panel.buttonSearchReset_I18N.isEnabled())
		{
			panel.searchPanel.setOpaque(true);
			panel.searchPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		else
		{
			panel.searchPanel.setOpaque(false);
			panel.searchPanel.setBorder(new EmptyBorder(0, 0, 0, 3));
		}
		if (panel.searchOptionsView != null)
		{
			boolean showing = panel.searchPanel.isShowing();
			JButton searchButton = panel.searchOptionsView.getSearchButton();
			if (searchButton != null)
				searchButton.setEnabled(panel.buttonSearch_I18N.isEnabled() && showing);
		}
		panel.buttonFilterReset_I18N.setEnabled(panel.searchedRows != null
			&& panel.enabledState);
		if (panel.buttonFilterReset_I18N.isEnabled())
		{
			panel.filterPanel.setOpaque(true);
			panel.filterPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		}
		else
		{
			panel.filterPanel.setOpaque(false);
			panel.filterPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		}
	}

	/**
	 * Validation of the search string input details. When searching with
	 * regular expressions, the pattern is checked if the check is forced or
	 * searching on the fly is enabled; an invalid pattern is marked in the
	 * search field.
	 *
	 * @param force <code>true</code> to check the search pattern in any case
	 * @return <code>true</code> if the search text is valid and not empty
	 * else <code>false</code>
	 */
	protected boolean isSearchValid(boolean force)
	{
		if (panel.searchOptionsView == null)
		{
			return false;
		}
		String searchText = panel.searchField.getText();
		Configuration configuration = panel.searchOptionsView.getConfiguration();
		if (configuration == null)
		{
			// Without stored options only non-blank text counts as a search term.
			return !searchText.trim().isEmpty();
		}
		// 1 = simple search, 2 = regular expression
		int searchMethod = configuration.getBoolean("radioButtonSimple", true) ?
			1 : 2;
		boolean searchOnTheFly = configuration.getBoolean("checkBoxOnTheFly", true);

		Color bg = UIManager.getDefaults().getColor("TextField.background");
		/*
		 * A regular expression pattern is only validated when the check is
		 * forced or the search is performed on the fly.
		 */
		if (searchMethod == 2 && !searchText.isEmpty() && (force || searchOnTheFly))
		{
			if (!StringUtils2.isValidRegex(searchText))
			{
				panel.searchField.getEditorField().setOpaque(true);
				panel.searchField.getEditorField().setBackground(Color.PINK);
				String message = CommonsCore.getText(
					SearchActionHandler.class, "PATTERN_INVALID");
				panel.searchField.setToolTipText(message);
				return false;
			}
			panel.searchField.getEditorField().setBackground(bg);
			panel.searchField.setToolTipText(null);
			return true;
		}
		panel.searchField.getEditorField().setBackground(bg);
		panel.searchField.setToolTipText(null);
		// Whitespace-only text counts as valid here, unlike the branch without a configuration.
		return !panel.searchField.getText().isEmpty();
	}

	/**
	 * Callback for reacting on the user's selection or deselection of rows
	 * in the table. Information about the current selection is stored in
	 * a separate array.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores intermediate drag events and selection changes made by the code itself while
		// suppressSelection is set.
		if (e.getValueIsAdjusting() || suppressSelection)
			return;
		// remember and update selection
		int firstRow = panel.navigation.getFirstItem()-1;
		int lastRow = panel.navigation.getLastItem()-1;
		if (firstRow != -1 && lastRow != -1)
		{
			for (int i=firstRow; i <= lastRow; i++)
			{
				// The table only holds the visible page, so table row 0 corresponds to absolute
				// row firstRow.
				boolean selected = panel.table.isRowSelected(i-firstRow);
				panel.selectedRows[i] = selected;
			}
		}
		panel.updateStatistics();
		panel.hideSearchOptions();
		panel.hideFilterOptions();
	}

	/**
	 * Listener method that handles all button actions and custom events
	 * from the options views.
	 *
	 * @param e the triggering event object
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// queue action on the event dispatch thread
		SwingUtilities.invokeLater(() ->
		{
			String command = e.getActionCommand();
			Object source = e.getSource();
			if (source == panel.toggleButtonIndex_I18N)
			{
				toggleIndexColumn(true);
			}
			else if (source == panel.toggleButtonAuto_I18N)
			{
				toggleAutoAdjust(true);
			}
			else if (source == panel.buttonSelectNone_I18N)
			{
				if (panel.table.getRowCount() == 0)
				{
					String message = CommonsCore.getText(TablePanel.class, "EMPTY_LIST");
					if (panel.source != null)
						panel.source.showMessage(message, MessageType.INFORMATION, 5000);
				}
				else
				{
					panel.deselectAll();
					if (panel.source != null)
					{
						String message = CommonsCore.getText(TablePanel.class, "CLEAR_SELECTION");
						panel.source.showMessage(message, MessageType.INFORMATION, 5000);
					}
				}
				panel.buttonPanel.updateEnabledState();
			}
			else if (source == panel.buttonSelectAll_I18N)
			{
				if (panel.table.getRowCount() == 0)
				{
					String message = CommonsCore.getText(TablePanel.class, "EMPTY_LIST");
					if (panel.source != null)
						panel.source.showMessage(message, MessageType.INFORMATION, 5000);
				}
				else
				{
					panel.selectAll();
					if (panel.source != null)
					{
						String message = CommonsCore.getText(TablePanel.class, "SELECT_ALL");
						panel.source.showMessage(message, MessageType.INFORMATION, 5000);
					}
				}
			}
			else if (source == panel.buttonSearch_I18N ||
				command.equals(panel.buttonSearch_I18N.getActionCommand()))
			{
				// Remembers whether results came from a reload rather than a page view; the reset
				// branches use this to decide between reloading and showing allRows again.
				filterActive = !panel.navigation.isPagingActive();
				panel.hideSearchOptions();
				if (isSearchValid(true))
				{
					// With a loader, searching switches to the secondary loader and reloads;
					// without one, a background search task filters the data.
					if (panel.currentSource != null)
					{
						if (panel.secondarySource != null)
						{
							panel.currentSource = panel.secondarySource;
							panel.clearRows();
							boolean scroll = (Boolean)CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.TRUE);
							panel.reload(scroll);
						}
						else
						{
							if (panel.source != null)
							{
								String message = CommonsCore.getText(
									SearchActionHandler.class, "SEARCH_NO_LOADER");
								panel.source.showMessage(message, MessageType.WARNING, 15000);
							}
						}
					}
					else
					{
						startLoadTask();
					}
				}
			}
			else if (source == panel.buttonFilter_I18N ||
				command.equals(panel.buttonFilter_I18N.getActionCommand()))
			{
				filterActive = !panel.navigation.isPagingActive();
				panel.hideFilterOptions();
				if (panel.currentSource != null)
				{
					if (panel.tertiarySource != null)
					{
						panel.currentSource = panel.tertiarySource;
						panel.clearRows();
						boolean scroll = (Boolean)CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.TRUE);
						panel.reload(scroll);
					}
					else
					{
						if (panel.source != null)
						{
							String message = CommonsCore.getText(SearchActionHandler.class, "FILTER_NO_LOADER");
							panel.source.showMessage(message, MessageType.WARNING, 15000);
						}
					}
				}
			}
			else if (source == panel.buttonSearchReset_I18N ||
				command.equals(panel.buttonSearchReset_I18N.getActionCommand()))
			{
				// switch back to the primary loader
				panel.currentSource = panel.primarySource;
				panel.knownKeys.clear();
				if (filterActive)
				{
					panel.clearRows();
					boolean scroll = (Boolean)CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.TRUE);
					panel.reload(scroll);
				}
				else
				{
					panel.setRows(panel.allRows);
				}
			}
			else if (source == panel.buttonFilterReset_I18N ||
				command.equals(panel.buttonFilterReset_I18N.getActionCommand()))
			{
				// switch back to the primary loader
				panel.currentSource = panel.primarySource;
				if (filterActive)
				{
					panel.clearRows();
					boolean scroll = (Boolean)CommonsCore.getEventValue("GUIUnitScrollRestore", Boolean.TRUE);
					panel.reload(scroll);
				}
				else
				{
					panel.setRows(panel.allRows);
				}
			}
			else if (source == panel.hyperLinkSearch_I18N)
			{
				panel.searchField.requestFocus();
			}
			else if (source == panel.hyperLinkFilter_I18N)
			{
				try
				{
					MultiViewOptionsWindow window = (MultiViewOptionsWindow)
						panel.filterOptionsView.getMultiViewWindow();
					if (!window.isShowing())
						window.getDockingManager().showWindow(window);
				}
				catch (Exception ex)
				{
					// ignore
				}
			}
			else if (source == panel.rowStatesCombo)
			{
				// A change of the row state filter is always handled by reloading when the search
				// or filter is reset.
				filterActive = true;
			}
			updateButtonStates();
		});
	}

	/**
	 * Toggle the display of the index column in the table. The current
	 * column widths are kept when the index column is added or removed.
	 *
	 * @param b flag whether a message should be shown
	 */
	protected void toggleIndexColumn(boolean b)
	{
		String message = CommonsCore.getText(TablePanel.class, "INDEX_COLUMN_OFF");
		if (panel.toggleButtonIndex_I18N.isSelected())
		{
			message = CommonsCore.getText(TablePanel.class, "INDEX_COLUMN_ON");
			// Case 1: turn ON. Modify table / columns and models.
			// Store column sizes
			Hashtable<Integer, Integer> cwidths = GuiUtils.getColumnWidths(panel.table);
			// insert index column
			String iname = CommonsCore.getText(TablePanel.class, "INDEX_COLUMN_NAME");
			// The index column is always prepended as the first visible column, so all other view
			// positions move right by one.
			Setting[] oldVisible = new Setting[] { new Setting(iname, "_NO_", true)  };
			for (int i=0; i < panel.visibleColumns.length; i++)
				oldVisible = (Setting[]) Utils.appendElement(oldVisible, panel.visibleColumns[i]);
			panel.visibleColumns = oldVisible;
			Hashtable<Integer, Integer> oldCols = new Hashtable<>(0);
			// The index column has no model column, so it is mapped to -1; every existing entry
			// shifts up by one, e.g. 0->3 becomes 1->3.
			oldCols.put(0, -1);
			int count = panel.columnIndexMap.size();
			// Walks from the highest key down so each value is read from the old map before the
			// new one is filled.
			for (int i=count-1; i >= 0; --i)
			{
				int sv = (Integer) panel.columnIndexMap.get(i);
				oldCols.put(i+1, sv);
			}
			panel.columnIndexMap = oldCols;
			// activate renderer
			if (panel.pageSettings == null)
			{
				panel.pageSettings = new IntegerCellRenderer();
				panel.setColumnRenderer("_NO_", panel.pageSettings);
			}
			panel.updateTableModel();
			panel.refreshTable();
			TableColumnModel cm = panel.table.getColumnModel();
			cm.getColumn(0).setPreferredWidth(panel.rowHeight);
			// set sizes to columns again
			for (Enumeration<Integer> e = cwidths.keys(); e.hasMoreElements(); )
			{
				int col = e.nextElement();
				int width = cwidths.get(col);
				// Widths were captured before the index column was inserted, so each old view
				// column col now sits at col+1.
				TableColumn tc = cm.getColumn(col+1);
				tc.setPreferredWidth(width);
			}
			cwidths.clear();
		}
		else if (panel.visibleColumns.length >= 1)
		{
			// Case 2: turn OFF. Modify table / columns and models.
			Hashtable<Integer, Integer> cwidths = GuiUtils.getColumnWidths(panel.table);
			// Remembers the width of column 0, the index column while it is shown, in rowHeight;
			// the turn-on branch gives column 0 this width again.
			panel.rowHeight = cwidths.get(0);
			Setting[] newVisible = new Setting[0];
			// Starts at 1 to drop the first entry, which this branch treats as the index column.
			for (int i=1; i < panel.visibleColumns.length; i++)
				newVisible = (Setting[]) Utils.appendElement(newVisible, panel.visibleColumns[i]);
			panel.visibleColumns = newVisible;
			Hashtable<Integer, Integer> newCols = new Hashtable<>(0);
			// Reverse of the turn-on mapping: key i becomes i-1 and key 0, the index entry, is
			// dropped, e.g. 1->3 becomes 0->3.
			for (int i=panel.columnIndexMap.size()-1; i >= 1; --i)
				newCols.put(i-1, (Integer) panel.columnIndexMap.get(i));
			panel.columnIndexMap = newCols;
			panel.updateTableModel();
			panel.refreshTable();
			TableColumnModel cm = panel.table.getColumnModel();
			// set sizes to columns again
			for (Enumeration<Integer> e = cwidths.keys(); e.hasMoreElements(); )
			{
				int col = e.nextElement();
				// Column 0 was the index column and has no counterpart after removal.
				if (col - 1 < 0)
					continue;
				int width = cwidths.get(col);
				TableColumn tc = cm.getColumn(col-1);
				tc.setPreferredWidth(width);
			}
			cwidths.clear();
		}
		if (b && panel.source != null)
			panel.source.showMessage(message, MessageType.INFORMATION, 5000);
	}

	/**
	 * Toggle auto-resize of the table columns. On/Off state is taken from
	 * panel.toggleButtonAuto_I18N.isSelected().
	 *
	 * @param b flag whether a message should be shown
	 */
	protected void toggleAutoAdjust(boolean b)
	{
		String message = CommonsCore.getText(TablePanel.class, "AUTO_ADJUST_OFF");
		if (panel.toggleButtonAuto_I18N.isSelected())
		{
			GuiUtils.packColumns(panel.table, panel.margin);
			message = CommonsCore.getText(TablePanel.class, "AUTO_ADJUST_ON");
		}
		if (b && panel.source != null)
		{
			panel.source.showMessage(message, MessageType.INFORMATION, 5000);
		}
	}

	/**
	 * This method is called from the <code>JPopupMenu</code> object
	 * used by the table when the popup menu is cancelled. The event is
	 * passed on to the popup listener of the panel, if any.
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		if (panel.popupListener != null)
			panel.popupListener.popupMenuCanceled(e);
	}

	/**
	 * This method is called from the <code>JPopupMenu</code> object
	 * used by the table and is triggered just before the popup menu
	 * gets hidden. The event is passed on to the popup listener of the
	 * panel, if any.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		if (panel.popupListener != null)
			panel.popupListener.popupMenuWillBecomeInvisible(e);
	}

	/**
	 * This method is called from the <code>JPopupMenu</code> object
	 * used by the table and is triggered just before the menu gets
	 * displayed.<br>
	 * <br>
	 * The menu is rebuilt from the items of the toolbar each time it
	 * is opened.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		panel.popupMenu.removeAll();
		// the items are collected in a menu and moved into the popup menu
		JMenu items = new JMenu();
		GuiUtils.addToolBarItemsToMenu(items, panel.buttonPanel.toolBar, true);
		for (java.awt.Component item : items.getMenuComponents())
			panel.popupMenu.add(item);
		if (panel.popupListener != null)
			panel.popupListener.popupMenuWillBecomeVisible(e);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPageEvent(int event)
	{
		if (panel.currentSource != null)
		{
			boolean forceLoad = true;
			int s = panel.navigation.getFirstItem();
			int e = panel.navigation.getLastItem();
			int sz = panel.navigation.getMaxCount();
			// Chooses the row cache that matches the active loader: filteredRows for the secondary
			// and searchedRows for the tertiary loader.
			Object[][] sourceRows = panel.allRows;
			if (panel.currentSource == panel.secondarySource)
				sourceRows = panel.filteredRows;
			else if (panel.currentSource == panel.tertiarySource)
				sourceRows = panel.searchedRows;

			// Event 1 shows at most one page from the cached rows and never reloads; events 2 to 4
			// reload unless the visible range is already covered by the cache.
			if (event == 1)
			{
				panel.navigation.setPagingActive(false);
				if (sourceRows.length >= 1)
				{
					int rcount = Math.min(sourceRows.length,
						panel.navigation.getPageSize());
					// Column count is taken from the first row, so all rows are assumed to be
					// equally wide.
					Object[][] data = new Object[rcount][sourceRows[0].length];
					System.arraycopy(sourceRows, 0, data, 0, rcount);
					panel.rows = data;
				}
				else
				{
					panel.rows = new Object[0][0];
				}
				// The truncated page replaces the cache of the active loader, so later events see
				// only these rows.
				if (panel.currentSource == panel.primarySource)
					panel.allRows = panel.rows;
				else if (panel.currentSource == panel.secondarySource)
					panel.filteredRows = panel.rows;
				else if (panel.currentSource == panel.tertiarySource)
					panel.searchedRows = panel.rows;
				forceLoad = false;
			}
			else if (event == 2)
			{
				panel.navigation.setPagingActive(false);

				if (anchorRow != -1)
					forceLoad = sourceRows.length != sz;
			}
			else if (event == 3)
			{
				if (anchorRow != -1)
				{
					if (sourceRows.length == sz)
						forceLoad = false;
					else if (s <= sourceRows.length && e <= sourceRows.length)
						forceLoad = false;
				}
			}
			else if (event == 4)
			{
				if (anchorRow == -1)
				{
					// A last row of -1 means nothing is visible yet, so a load is still needed.
					if (e != -1 && s <= sourceRows.length && e <= sourceRows.length)
						forceLoad = false;
				}
				else if (sourceRows.length == sz)
				{
					forceLoad = false;
				}
				else if (s <= sourceRows.length && e <= sourceRows.length)
				{
					forceLoad = false;
				}
			}

			if (forceLoad)
			{
				startReloadTask();
			}
			else
			{
				panel.refreshTable();
				panel.updateStatistics();
			}
		}
		else
		{
			panel.refreshTable();
			panel.updateStatistics();
		}
	}

	/**
	 * Internal method that creates and associates the given execution
	 * task with a <code>SearchLoadTask</code> object to run in the background.
	 * For starting a load operation, use the method <code>startLoadTask</code>.
	 * For starting a reload operation, use the method <code>startReloadTask</code>.
	 *
	 * @param runner the runnable to use
	 * @return the started background worker
	 */
	protected BackgroundWorker startTask(ActionTask runner)
	{
		// Clears the cancel flag left by an earlier cancellation; CancelListener sets it to true.
		runner.setRunning(false);
		BackgroundWorker bw = new SearchLoadTask(this,
			1, runner);
		bw.start();
		return bw;
	}

	/** Starts a search task with the configuration of the searchOptionsView.
	 *
	 * @return the started background worker or <code>null</code> if there
	 * is no configuration
	 */
	private BackgroundWorker startLoadTask()
	{
		Configuration configuration = panel.searchOptionsView.getConfiguration();
		if (configuration == null)
		{
			return null;
		}
		// A maximum of 0 resets the progress range before the task reports its own counts.
		panel.progressBar.setMaximum(0);
		SearchTask runner = new SearchTask(this, configuration);
		return startTask(runner);
	}

	/** Starts a reload task for the current loader, if any. */
	protected BackgroundWorker startReloadTask()
	{
		if (panel.currentSource == null)
			return null;
		panel.progressBar.setMaximum(0);
		LoadTask runner = new LoadTask(this);
		return startTask(runner);
	}

	/**
	 * Internal method that computes the row range to load, based on the
	 * rows of the current loader and the visible rows of the navigation.
	 */
	final int[] computeRowRange()
	{
		int[] heights = new int[2];

		int start_y = panel.navigation.getFirstItem();
		int end_y = panel.navigation.getLastItem();
		Object[][] sourceRows = panel.allRows;
		if (panel.currentSource == panel.secondarySource)
			sourceRows = panel.filteredRows;
		else if (panel.currentSource == panel.tertiarySource)
			sourceRows = panel.searchedRows;
		// One more than the cached row count; the first element of the result is always this
		// value.
		final int rowsMax = sourceRows.length + 1;

		if (anchorRow == -1)
		{
			heights[0] = rowsMax;
			if (end_y == -1)
				heights[1] = end_y;
			else
				heights[1] = start_y + panel.navigation.getPageSize() - 1;
		}
		else
		{
	        if (rowsMax < start_y)
				heights[0] = rowsMax;
			else
		    	heights[0] = rowsMax;
			heights[1] = end_y;
		}

		return heights;
	}

	/**
	 * Internal method that computes the row range to load, based on the
	 * rows of the current loader and the given end row.
	 */
	final int[] computeRowRangeAt(int y)
	{
		int[] heights = new int[2];

		int pageIndex = 1;
		Object[][] sourceRows = panel.allRows;
		if (panel.currentSource == panel.secondarySource)
			sourceRows = panel.filteredRows;
		else if (panel.currentSource == panel.tertiarySource)
			sourceRows = panel.searchedRows;
		final int rowsMax = sourceRows.length + 1;
        if (rowsMax < pageIndex)
			heights[0] = rowsMax;
		else
        	heights[0] = rowsMax;

		// Without an anchor row the end is -1 whatever y is.
		heights[1] = anchorRow == -1 ? -1 : y;
		return heights;
	}
}
