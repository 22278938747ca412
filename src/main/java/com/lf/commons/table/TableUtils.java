package com.lf.commons.table;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.swing.button.DropDownButton;
import com.lf.commons.swing.button.MenuEntry;
import com.lf.commons.swing.button.SubMenuEntry;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableModel;

/**
 * Static helpers for the table panels: row array handling, paging, component syncing and print
 * menus. Not for instantiation; the constructor exists only to carry the translation entries.
 */
public class TableUtils
{
	/**
	 * Constant for synchronizing the indexing button groups of all
	 * registered table panels.
	 */
	public final static int SYNC_FIRST_BUTTON_GROUP = 0x01;

	/**
	 * Constant for synchronizing the automatic update button groups
	 * of all registered table panels.
	 */
	public final static int SYNC_SECOND_BUTTON_GROUP = 0x02;

	/**
	 * Constant for synchronizing the combo boxes of all registered
	 * table panels.
	 */
	public final static int SYNC_COMBO_BOXES = 0x04;

	/**
	 * Constant for synchronizing column widths of all registered
	 * table panels.
	 */
	public final static int SYNC_COLUMN_MODELS = 0x08;

	/** Command string of the default menu item: Print portrait. */
	public final static String PRINT_PORTRAIT_CMD = "printPortrait";

	/** Command string of the default menu item: Print landscape. */
	public final static String PRINT_LANDSCAPE_CMD = "printLandscape";

	/** Command string of the default menu item: Print barcode (portrait). */
	public final static String PRINT_BARCODE_PORTRAIT_CMD = "printBarcodePortrait";

	/** Command string of the default menu item: Print barcode (12mm tape). */
	public final static String PRINT_BARCODE_TAPE_12MM_CMD = "printBarcodeTape12mm";

	/** Command string of the default menu item: Print barcode (18mm tape). */
	public final static String PRINT_BARCODE_TAPE_18MM_CMD = "printBarcodeTape18mm";

	/** Command string of the default menu item: Print barcode (24mm tape). */
	public final static String PRINT_BARCODE_TAPE_24MM_CMD = "printBarcodeTape24mm";

	/** Command string of the default menu item: Print name only (12mm tape). */
	public final static String PRINT_NAME_ONLY_TAPE_12MM_CMD = "printNameOnlyTape12mm";

	/** Command string of the default menu item: Print name only (18mm tape). */
	public final static String PRINT_NAME_ONLY_TAPE_18MM_CMD = "printNameOnlyTape18mm";

	/** Command string of the default menu item: Print name only (24mm tape). */
	public final static String PRINT_NAME_ONLY_TAPE_24MM_CMD = "printNameOnlyTape24mm";

	/**
	 * The texts are looked up by key through CommonsCore.getText with TableUtils.class.
	 */
	@Translations(
			entries =
			{
					@TranslationEntry(
							key = "POPUP_PRINT_PORTRAIT",
							value = "Print Portrait..." ),
					@TranslationEntry(
							key = "POPUP_PRINT_LANDSCAPE",
							value = "Print Landscape..." ),
					@TranslationEntry(
							key = "POPUP_BARCODE_MENU",
							value = "Print Barcode" ),
					@TranslationEntry(
							key = "POPUP_BARCODE_PORTRAIT",
							value = "Print Barcode (Portrait)..." ),
					@TranslationEntry(
							key = "POPUP_BARCODE_TAPE_12MM",
							value = "Print Barcode (12 mm Tape)..." ),
					@TranslationEntry(
							key = "POPUP_BARCODE_TAPE_18MM",
							value = "Print Barcode (18 mm Tape)..." ),
					@TranslationEntry(
							key = "POPUP_BARCODE_TAPE_24MM",
							value = "Print Barcode (24 mm Tape)..." ),
					@TranslationEntry(
							key = "POPUP_NAME_ONLY_TAPE_12MM",
							value = "Print Name Only (12 mm Tape)..." ),
					@TranslationEntry(
							key = "POPUP_NAME_ONLY_TAPE_18MM",
							value = "Print Name Only (18 mm Tape)..." ),
					@TranslationEntry(
							key = "POPUP_NAME_ONLY_TAPE_24MM",
							value = "Print Name Only (24 mm Tape)..." ),
					@TranslationEntry(
							key = "DIALOG_TEXT",
							value = "<html>The new setting could be transferred to other tables.<br>"
							+ "Transfer new setting now?<br>&nbsp;<br></html>" ),
					@TranslationEntry(
							key = "DIALOG_BORDER",
							value = "Transfer current setting?" ),
					@TranslationEntry(
							key = "BUTTON_CLOSE",
							value = "Transfer" )
			} )
	public TableUtils()
			throws InstantiationException
	{
		// A builder tool may create an instance at design time; any other call fails.
		if ( !Beans.isDesignTime() )
		{
			throw new InstantiationException( "Do not use this constructor!" );
		}
	}

	/**
	 * Returns the dominating type for the given column of the
	 * table.
	 * 
	 * @param rows
	 *            the table rows
	 * @param column
	 *            the column index
	 * @return the dominating type or <code>null</code>
	 */
	public static Class getColumnType( final Object[][] rows, final int column )
	{
		// Null cells are ignored; the result is null when the column is all null, holds mixed
		// classes, or cannot be read.
		Class columnType = null;
		try
		{
			for ( final Object[] row : rows )
			{
				if ( row[ column ] != null )
				{
					if ( columnType == null )
					{
						// Only exact classes are compared, so Integer and Long in one column give
						// null.
						columnType = row[ column ].getClass();
					} else
					if ( !row[ column ].getClass().equals( columnType ) )
					{
						return null;
					}
				}
			}
		} catch ( final Exception exception )
		{}
		// A row that is too short ends the scan silently, returning the class found so far.
		return columnType;
	}

	/**
	 * Computes the page split according to the given parameters.
	 * 
	 * @param rows
	 *            the number of rows to split
	 * @param pagesize
	 *            the number of rows per page
	 * @return an array which defines first and last row for each page
	 * @exception IllegalArgumentException
	 *                if any parameter does not meet the requirements
	 */
	public static int[][] splitIntoPages( final int rows, final int pagesize )
	{
		if ( rows < 0 )
		{
			throw new IllegalArgumentException( "Parameter rows must be >= 0" );
		}
		if ( pagesize <= 0 )
		{
			throw new IllegalArgumentException( "Parameter pagesize must be >= 1" );
		}
		// Page count is rounded up: 45 rows at 20 per page give 3 pages, covering rows 1–20, 21–40
		// and 41–45.
		final int pages = (int)Math.ceil( (double)rows / pagesize );
		// Zero rows yield an empty array; row numbers are 1-based and the last page is clipped to
		// rows.
		int[][] result = new int[ 0 ][ 0 ];
		for ( int page = 0; page < pages; page++ )
		{
			final int[] pageRow = new int[ 2 ];
			pageRow[ 0 ] = page * pagesize + 1;
			pageRow[ 1 ] = Math.min( pageRow[ 0 ] + ( pagesize - 1 ), rows );
			result = (int[][])Utils.appendElement( result, pageRow );
		}
		return result;
	}

	/**
	 * Converts the contents of an individual row with respect to table columns to a hashtable. The
	 * individual table columns are used as hashkeys and the values of the row to the corresponding
	 * attached value.
	 * 
	 * @param row
	 *            the array of column values
	 * @param columns
	 *            the array of columns
	 * @return a hashtable of the column values
	 */
	public static Hashtable toColumnValueMap( final Object[] row, final Setting[] columns )
	{
		if ( row.length != columns.length )
		{
			throw new IllegalArgumentException(
					"Row data and column definition arrays need to have the same lengths" );
		}
		// Null values are left out, so a missing key means a null cell.
		final Hashtable result = new Hashtable( 0 );
		for ( int index = 0; index < row.length; index++ )
		{
			if ( row[ index ] != null )
			{
				result.put( columns[ index ].key, row[ index ] );
			}
		}
		return result;
	}

	/**
	 * Removes the rows containing the given value at the given column position.
	 * 
	 * @param table
	 *            the table to add the rows
	 * @param rows
	 *            the array of rows
	 * @param value
	 *            the value to search for in all rows
	 * @param column
	 *            the column to search for value, starting at 0 or -1
	 * @return the reduced array of rows or <code>null</code> if nor changes
	 */
	public static Object[][] removeRowsWithValue( final JTable table, final Object[][] rows, final Object value,
			final int column )
	{
		if ( value == null )
		{
			throw new NullPointerException();
		}
		if ( column < -1 )
		{
			throw new IllegalArgumentException( "Column must be a value >= 0 or -1 (all)" );
		}
		// A DisplayItem is matched by its userObject; all comparisons use identity, so an equal
		// but distinct object is not removed.
		Object[][] result = new Object[ 0 ][ table.getModel().getColumnCount() ];
		for ( final Object[] row : rows )
		{
			if ( column == -1 )
			{
				boolean skip = false;
				for ( Object rowValue : row )
				{
					if ( rowValue instanceof DisplayItem )
					{
						rowValue = ( (DisplayItem)rowValue ).userObject;
					}
					if ( rowValue == value )
					{
						skip = true;
						break;
					}
				}
				if ( skip )
				{
					continue;
				}
			} else
			{
				Object rowValue = row[ column ];
				if ( rowValue instanceof DisplayItem )
				{
					rowValue = ( (DisplayItem)rowValue ).userObject;
				}
				if ( rowValue == value )
				{
					continue;
				}
			}
			result = (Object[][])Utils.appendElement( result, row );
		}
		// Null means nothing was removed, which callers must tell apart from an empty result.
		return ( ( result.length < rows.length ) ? result : null );
	}

	/**
	 * Determines the current possibility to move the currently selected row upwards in a
	 * <code>JTable</code>.
	 * 
	 * @param table
	 *            the table to check the current selection
	 * @return <code>true</code> if and only if a single row is selected and it's not the first row
	 *         in table
	 */
	public static boolean canMoveRowUp( final JTable table )
	{
		final int[] selectedRows = table.getSelectedRows();
		// A row index of 0 means the first row.
		return ( selectedRows.length == 1 && selectedRows[ 0 ] != 0 );
	}

	/**
	 * Determines the current possibility to move the currently selected row downwards in a
	 * <code>JTable</code>.
	 * 
	 * @param table
	 *            the table to check the current selection
	 * @return <code>true</code> if and only if a single row is selected and it's not the bottom
	 *         row in table
	 */
	public static boolean canMoveRowDown( final JTable table )
	{
		final int[] selectedRows = table.getSelectedRows();
		// Also false when nothing or several rows are selected.
		return ( selectedRows.length == 1 && selectedRows[ 0 ] != table.getRowCount() - 1 );
	}

	/**
	 * Searches the given value in the cells of the rows.
	 * 
	 * @param rows
	 *            the array of rows
	 * @param value
	 *            the value to search for in all rows
	 * @param column
	 *            the column to search for value, starting at 0 or -1
	 * @return the index of the first row containing the value, or <code>-1</code> if no row
	 *         contains it
	 */
	public static int indexOfValue( final Object[][] rows, final Object value, final int column )
	{
		if ( value == null )
		{
			throw new NullPointerException();
		}
		if ( column < -1 )
		{
			throw new IllegalArgumentException( "Column must be a value >= 0 or -1 (all)" );
		}
		for ( int index = 0; index < rows.length; index++ )
		{
			final Object[] row = rows[ index ];
			if ( column == -1 )
			{
				for ( final Object rowValue : row )
				{
					// Identity comparison, unlike removeRowsWithValue, does not unwrap
					// DisplayItem.
					if ( rowValue == value )
					{
						return index;
					}
				}
			} else
			{
				if ( row[ column ] == value )
				{
					return index;
				}
			}
		}
		return -1;
	}

	/**
	 * Swaps the contents of the two rows.
	 * 
	 * @param rows
	 *            the rows to swap
	 * @param row
	 *            the row to swap with the second
	 * @param offset
	 *            the offset to row
	 */
	public static void swapRows( final Object[][] rows, final int row, final int offset )
	{
		if ( row < 0 )
		{
			throw new IllegalArgumentException(
					"Row must be a value >= 0" );
		}
		if ( offset == 0 )
		{
			throw new IllegalArgumentException(
					"Offset must be a value >= 1 or <= 1" );
		}
		// A negative offset swaps with an earlier row; the two rows must have the same length, and
		// an out-of-range target throws.
		final Object[] temp = new Object[ rows[ row ].length ];
		System.arraycopy( rows[ row + offset ], 0, temp, 0, temp.length );
		System.arraycopy( rows[ row ], 0, rows[ row + offset ], 0, temp.length );
		System.arraycopy( temp, 0, rows[ row ], 0, temp.length );
	}

	/**
	 * Synchronizes the components of table panels as specified by the flags.
	 * Valid constants are:
	 * <ul>
	 * <li><code>SYNC_FIRST_BUTTON_GROUP</code> - sync indexing button groups
	 * <li><code>SYNC_SECOND_BUTTON_GROUP</code> - sync automatic update button groups
	 * <li><code>SYNC_COMBO_BOXES</code> - sync all combo boxes
	 * <li><code>SYNC_COLUMN_MODELS</code> - sync the column models
	 * </ul>
	 * 
	 * @param panels
	 *            the table panels to sync
	 * @param flag
	 *            the flags specifying the components to sync
	 */
	public static void syncComponents( final TablePanel[] panels, final int flag )
	{
		// With fewer than two panels there is nothing to sync.
		if ( panels.length < 2 )
		{
			return;
		}
		if ( ( flag & SYNC_FIRST_BUTTON_GROUP ) == SYNC_FIRST_BUTTON_GROUP )
		{
			final JToggleButton[] buttons = new JToggleButton[ panels.length ];
			for ( int p = 0; p < panels.length; p++ )
			{
				buttons[ p ] = panels[ p ].getIndexToggle();
			}
			GuiUtils.makeToggleGroup( buttons );
		}
		if ( ( flag & SYNC_SECOND_BUTTON_GROUP ) == SYNC_SECOND_BUTTON_GROUP )
		{
			final JToggleButton[] buttons = new JToggleButton[ panels.length ];
			for ( int p = 0; p < panels.length; p++ )
			{
				buttons[ p ] = panels[ p ].getAutoToggle();
			}
			GuiUtils.makeToggleGroup( buttons );
		}
		if ( ( flag & SYNC_COMBO_BOXES ) == SYNC_COMBO_BOXES )
		{
			final ItemListener listener = new ItemListener()
			{
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
				 */
				public void itemStateChanged( final ItemEvent event )
				{
					// do not react on deselection events:
					if ( event.getStateChange() == ItemEvent.DESELECTED )
					{
						// Only the selection event is forwarded, so a change is not copied twice.
						return;
					}

					// retrieve the triggering combo box:
					final JComboBox box = (JComboBox)event.getSource();

					// loop over all panels:
					for ( final TablePanel panel : panels )
					{
						// skip the triggering combobox:
						final JComboBox candidate = panel.getNavigation().getCountComboBox();
						// Skipping the source box matters because each copy fires the shared
						// listener again; boxes already at the index fire no further event.
						if ( candidate == box ) continue;

						// alter the selected index of the candidate:
						candidate.setSelectedIndex( box.getSelectedIndex() );
					}
				}
			};

			// loop over all panels:
			for ( final TablePanel panel : panels )
			{
				// Listeners are only added, so calling this twice for the same panels adds them
				// twice.
				panel.getNavigation().getCountComboBox().addItemListener( listener );
			}
		}

		// synchronize column models:
		if ( ( flag & SYNC_COLUMN_MODELS ) == SYNC_COLUMN_MODELS )
		{
			// create the shared model sync listener:
			final ColumnWidthSync listener = new ColumnWidthSync( panels );

			// loop over all panels:
			for ( final TablePanel panel : panels )
			{
				// register respective column model listener:
				panel.getTable().getColumnModel().addColumnModelListener( listener );
			}
		}
	}

	/**
	 * Returns the default print menu items.
	 * 
	 * @param alignedComponent
	 *            the component to align the popup menu to
	 * @return an array with the default print menu items
	 */
	public static MenuEntry[] createPrintMenuItems( final Component alignedComponent )
	{
		// Portrait and landscape items have no icon and no selection filter.
		return new MenuEntry[] {
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_PRINT_PORTRAIT" ),
						TableUtils.PRINT_PORTRAIT_CMD,
						null, null, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_PRINT_LANDSCAPE" ),
						TableUtils.PRINT_LANDSCAPE_CMD,
						null, null, alignedComponent ),
		};
	}

	/**
	 * Adds the default print menu items (landscape and portrait) to the
	 * given <code>DropDownButton</code> and optionally customizes the
	 * default display action.
	 * 
	 * @param button
	 *            the button the append the items to
	 * @param defaultcmd
	 *            '<code>null</code>' to use the original default action,
	 *            <code>PRINT_LANDSCAPE_CMD</code> or <code>PRINT_PORTRAIT_CMD</code>
	 *            to customize the default action
	 * @exception IllegalArgumentException
	 *                if the <code>'defaultcmd'</code> parameter does not match the
	 *                requirements
	 */
	public static void addPrintItems( final DropDownButton button, final String defaultcmd )
	{
		if ( defaultcmd != null &&
				!defaultcmd.equals( TableUtils.PRINT_PORTRAIT_CMD ) &&
				!defaultcmd.equals( TableUtils.PRINT_LANDSCAPE_CMD ) )
		{
			throw new IllegalArgumentException( "Parameter defaultcmd is invalid" );
		}

		// create the default print menu items:
		final MenuEntry[] commands = TableUtils.createPrintMenuItems( null );

		// add the items to the menu:
		for ( final MenuEntry command : commands )
		{
			button.addItem( command );
		}

		// customize the default action:
		if ( defaultcmd != null )
		{
			button.setActionCommand( defaultcmd );
		}
	}

	/**
	 * Registers the respective listeners to keep the contents of the page navigators in sync.
	 * 
	 * @param toGroup
	 *            the listener sync group
	 * @exception NullPointerException
	 *                if any parameter or any group array element is <code>null</code>
	 */
	public static void addSharedActionListener( final PageNavigator... toGroup )
	{
		// One shared listener is used for the whole group.
		final NaviSyncAction listener = new NaviSyncAction( toGroup );
		for ( final PageNavigator element : toGroup )
		{
			element.getCountComboBox().addActionListener( listener );
		}
	}

	/**
	 * Returns the barcode print menu.
	 * 
	 * @param alignedComponent
	 *            the component to align the popup menu to
	 * @return an array with the barcode print menu
	 */
	public static MenuEntry[] createBarcodeMenu( final Component alignedComponent )
	{
		// create the 'selected rows' filter:
		final SelectionFilter selection = new SelectionFilter()
		{
			/*
			 * (non-Javadoc)
			 * @see SelectionFilter#acceptSelection(java.awt.Component)
			 */
			@Override
			public boolean acceptSelection( final Component component )
			{
				// The filter assumes the component is a TablePanel; items are enabled only when at
				// least one row is selected.
				return ( (TablePanel)component ).getSelectedRows().length >= 1;
			}
		};

		// create the menu:
		final SubMenuEntry menu = new SubMenuEntry( CommonsCore.getText(
				TableUtils.class, "POPUP_BARCODE_MENU" ) );
		menu.setChildren( new MenuEntry[] {
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_BARCODE_PORTRAIT" ),
						TableUtils.PRINT_BARCODE_PORTRAIT_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_BARCODE_TAPE_12MM" ),
						TableUtils.PRINT_BARCODE_TAPE_12MM_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_BARCODE_TAPE_18MM" ),
						TableUtils.PRINT_BARCODE_TAPE_18MM_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_BARCODE_TAPE_24MM" ),
						TableUtils.PRINT_BARCODE_TAPE_24MM_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_NAME_ONLY_TAPE_12MM" ),
						TableUtils.PRINT_NAME_ONLY_TAPE_12MM_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_NAME_ONLY_TAPE_18MM" ),
						TableUtils.PRINT_NAME_ONLY_TAPE_18MM_CMD,
						null, selection, alignedComponent ),
				new MenuEntry(
						CommonsCore.getText( TableUtils.class, "POPUP_NAME_ONLY_TAPE_24MM" ),
						TableUtils.PRINT_NAME_ONLY_TAPE_24MM_CMD,
						null, selection, alignedComponent ),
		} );
		return new MenuEntry[] { menu };
	}

	/**
	 * Returns the current contents of the <code>TableModel</code> as an
	 * array of <code>Objects</code>.
	 * 
	 * @param model
	 *            the model to extract the values from
	 * @param row
	 *            the row to extract the values from
	 * @return a copy of the model contents
	 * @exception IllegalArgumentException
	 *                if the row parameter does not meet its requirements
	 */
	public static Object[] getRowValues( final TableModel model, final int row )
	{
		if ( row < 0 )
		{
			throw new IllegalArgumentException( "Row must be a value >= 0" );
		}
		final int columns = model.getColumnCount();
		final Object[] rows = new Object[ columns ];

		// loop over columns:
		for ( int column = 0; column < columns; column++ )
		{
			// The values are read through the model, so they follow model order and ignore view
			// sorting.
			rows[ column ] = model.getValueAt( row, column );
		}
		return rows;
	}
}
