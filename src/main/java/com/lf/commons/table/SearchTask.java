package com.lf.commons.table;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.r.renderer.StringRenderer;
import com.lf.commons.ui.ActionTask;
import com.lf.commons.message.MessageLabel;

import java.util.Hashtable;

import javax.swing.table.TableCellRenderer;

/**
 * Background task that matches every cell of the panel's full row set against the search pattern
 * and publishes the matching rows as the panel's filtered rows. Matching is delegated to the cell
 * renderers, so the result depends on which renderer is registered for each column or value class.
 */
class SearchTask
		extends ActionTask
{
	final Configuration configuration;
	final SearchActionHandler owner;
	
	SearchTask( final SearchActionHandler handler, final Configuration configuration )
	{
		super();
		
		this.owner = handler;
		this.configuration = configuration;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#run()
	 */
	@Override
	public void run()
	{
		String message = null;
		TableCellRenderer renderer = null;
		int allFound = 0;
		int allInvisible = 0;
		SearchHighlighter highlighter = null;
		// Keys are row indexes into allRows; a row matching in several columns is stored once, so
		// the filtered row count is the number of distinct matching rows, not allFound.
		Hashtable thisIndexToNewIndex = new Hashtable( 0 );
		
		try
		{
			// retrieve relevant configuration
			final boolean allColumns = this.configuration.getBoolean( "checkBoxInvisible" );
			
			// release the previous key map:
			this.owner.panel.knownKeys.clear();
			
			// retrieve the column definitions:
			final Setting[] columns = allColumns ? this.owner.panel.columns : this.owner.panel.visibleColumns;
			
			// initialize the progressbar:
			this.owner.panel.progressBar.setMaximum( columns.length * this.owner.panel.allRows.length );
			
			// loop over columns:
			for ( int columnIndex = 0; columnIndex < columns.length; columnIndex++ )
			{
				// caching some column values:
				final int viewIndex = this.owner.panel.getColumnIndex( columns[ columnIndex ].key );
				// A match in a column whose setting is not enabled is also counted in
				// allInvisible, so the message can report hits the user cannot see.
				final boolean enabled = columns[ columnIndex ].enabled;
				
				// retrieve prototypical renderer for the column:
				renderer = this.owner.panel.cellRenderers.getColumnRenderer(
						columns[ columnIndex ].key );
				
				// search by renderer highlighting, if applicable:
				if ( renderer instanceof SearchHighlighter )
				{
					// The column has a highlighting renderer, so one highlighter decides for every
					// row of this column.
					highlighter = (SearchHighlighter)renderer;
					
					// loop over rows:
					for ( int rowIndex = 0; rowIndex < this.owner.panel.allRows.length; rowIndex++ )
					{
						// Cells are read by view index, while the copy below takes the first
						// columns.length cells; both assume the row arrays hold every column in
						// panel order.
						Object value = this.owner.panel.allRows[ rowIndex][ viewIndex ];
						
						// update progress:
						this.priority++;
						
						// skip null values:
						if ( value == null )
							continue;
						
						// check for pattern match:
						if ( highlighter.checkPatternMatch( value ) )
						{
							// remember matching value:
							this.owner.panel.knownKeys.put( value, value );
							
							// remember the row match:
							thisIndexToNewIndex.put( rowIndex, rowIndex );
							
							// increase counters:
							allFound++;
							// Counted per matching cell, so allInvisible can exceed the number of
							// rows found.
							if ( !enabled )
								allInvisible++;
						}
						
						// throw exception, if processing interrupted:
						if ( super.isRunning() )
							throw new InterruptedException();
					}
				} else
				// search value by value, but only if no renderer is present:
				if ( renderer == null )
				{
					// loop over rows:
					for ( int rowIndex = 0; rowIndex < this.owner.panel.allRows.length; rowIndex++ )
					{
						// No column renderer is registered, so a matcher is looked up per value
						// from its runtime class name.
						Object value = this.owner.panel.allRows[ rowIndex ][ viewIndex ];
						
						// update progress:
						this.priority++;
						
						// skip null values:
						if ( value == null )
							continue;
						
						// check for pattern match:
						renderer = this.owner.panel.cellRenderers.getTypeRenderer(
								value.getClass().getName() );
						// The class renderer is reassigned on each row, so each value is matched
						// by the renderer of its own class.
						if ( renderer instanceof SearchHighlighter )
						{
							if ( ( (SearchHighlighter)renderer ).checkPatternMatch( value ) )
							{
								// remember matching value:
								this.owner.panel.knownKeys.put( value, value );
								
								// remember the row match:
								thisIndexToNewIndex.put( rowIndex, rowIndex );
								
								// increase counters:
								allFound++;
								// Same counting rule as the highlighter branch.
								if ( !enabled )
									allInvisible++;
							}
						} else
						// use default string search, if no specific renderer was found:
						if ( renderer == null )
							if ( ( (StringRenderer)this.owner.panel.cellRenderers.getTypeRendererFor(
									String.class ) ).checkPatternMatch( value ) )
							{
								// remember matching value:
								this.owner.panel.knownKeys.put( value, value );
								
								// remember the row match:
								thisIndexToNewIndex.put( rowIndex, rowIndex );
								
								// increase counters:
								allFound++;
								// Falls back to the string renderer when no renderer is registered
								// for the value's class; the cast assumes that renderer is a
								// StringRenderer.
								if ( !enabled )
									allInvisible++;
							}
						
						// throw exception, if processing interrupted:
						if ( super.isRunning() )
							throw new InterruptedException();
					}
				} else
					// update progress:
					this.priority += this.owner.panel.allRows.length;
			}
			
			// apply the result:
			int resultIndex = 0;
			// Sized by distinct matching rows; for example 3 hits in row 2 and 1 in row 5 give two
			// filtered rows.
			Object[][] filteredRows = new Object[ thisIndexToNewIndex.size() ][ this.owner.panel.columns.length ];
			// Walking allRows in order keeps the filtered rows in their original order.
			for ( int rowIndex = 0; rowIndex < this.owner.panel.allRows.length; rowIndex++ )
				if ( thisIndexToNewIndex.containsKey( rowIndex ) )
				{
					System.arraycopy( this.owner.panel.allRows[ rowIndex ], 0,
							filteredRows[ resultIndex ], 0,
							this.owner.panel.columns.length );
					resultIndex++;
				}
			// Replaces the filtered rows even when nothing matched, leaving an empty array.
			this.owner.panel.setFilteredRows( filteredRows );
			
			// inform user:
			if ( this.owner.panel.source != null )
			{
				// Messages are built only when a message source is attached; the counts are
				// otherwise dropped.
				if ( allFound == 0 )
					message = CommonsCore.getText( SearchActionHandler.class,
							"FOUND_NONE" );
				else
				{
					// The singular text is chosen only for exactly one hit, and its invisible
					// suffix only for exactly one invisible hit.
					if ( allFound == 1 )
					{
						message = CommonsCore.getText( SearchActionHandler.class,
								"FOUND_SINGLE" );
						if ( allInvisible == 1 )
							message += CommonsCore.getText( SearchActionHandler.class,
									"FOUND_INVISIBLE_SINGLE" );
					} else
					{
						message = CommonsCore.getText( SearchActionHandler.class,
								"FOUND_MULTI" );
						if ( allInvisible >= 1 )
							message += CommonsCore.getText( SearchActionHandler.class,
									"FOUND_INVISIBLE_MULTI" );
					}
					// The placeholders are regular expressions; the parentheses only form a group,
					// so the literal %count% text is replaced.
					message = message.replaceAll( "(%count%)", String.valueOf( allFound ) );
					message = message.replaceAll( "(%invisible%)", String.valueOf( allInvisible ) );
				}
				this.owner.panel.source.showMessage( message,
						MessageLabel.informationIcon, 10000 );
			}
		} catch ( Exception exception )
		{
			// check for proper exception:
			if ( exception.getClass().getName().equals( "java.lang.InterruptedException" ) )
			{
				// An interruption ends the search with a notice; setFilteredRows has not been
				// called, so the panel keeps its earlier result.
				if ( this.owner.panel.source != null )
					this.owner.panel.source.showMessage( CommonsCore.getText(
							SearchActionHandler.class,
							"SEARCH_CANCELLED" ),
							MessageLabel.informationIcon,
							5000 );
			} else
			// log unexpected exception:
			if ( this.owner.panel.source != null )
			{
				// Unexpected errors are shown and logged only when a message source exists;
				// otherwise they pass silently.
				this.owner.panel.source.showMessage(
						CommonsCore.getText( SearchActionHandler.class,
								"UNEXPECTED_ERROR" ),
						MessageLabel.flashIcon, 10000 );
				CommonsCore.logException( exception );
			}
		} finally
		{
			// release the temporary map:
			thisIndexToNewIndex.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#isReady()
	 */
	@Override
	public boolean isReady()
	{
		// Always false, so this task never reports itself ready.
		return false;
	}
}
