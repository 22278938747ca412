package com.lf.commons.table;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.ActionTask;
import com.lf.commons.message.MessageLabel;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Background task that loads the next block of rows, or all rows, from the panel's current source
 * and appends them to the row array that belongs to that source.
 */
class LoadTask
		extends ActionTask
{
	final SearchActionHandler owner;
	
	LoadTask( final SearchActionHandler handler )
	{
		super();
		
		this.owner = handler;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#run()
	 */
	@Override
	public void run()
	{
		Object[][] newRows = null;
		Object[][] tempRows = null;
		int rowfetch = 0;
		int allVisible = 0;
		boolean knownCount = false;
		// Defaults to allRows; the primary source therefore appends to the full row set.
		Object[][] oldRows = this.owner.panel.allRows;
		
		// determine the row count state and the previous rows of the current source:
		if ( this.owner.panel.currentSource == this.owner.panel.primarySource )
		{
			knownCount = this.owner.panel.primaryEnabled;
		} else
			if ( this.owner.panel.currentSource == this.owner.panel.secondarySource )
			{
				knownCount = this.owner.panel.secondaryEnabled;
				// Each source appends to its own array: secondary to filteredRows, tertiary to
				// searchedRows.
				oldRows = this.owner.panel.filteredRows;
			} else
				if ( this.owner.panel.currentSource == this.owner.panel.tertiarySource )
				{
					knownCount = this.owner.panel.tertiaryEnabled;
					oldRows = this.owner.panel.searchedRows;
				}
		
		// Before loading, knownCount tells whether this source has already been counted; when
		// false, countRows is called first.
		try
		{
			// inform user:
			if ( this.owner.panel.source != null )
				this.owner.panel.source.showMessage(
						CommonsCore.getText( SearchActionHandler.class,
								"LOAD_RUNNING" ),
						MessageLabel.gearIcon );
			
			// check if loading of all rows is requested:
			final boolean allRows = this.owner.panel.navigation.isAllSelected();
			
			// determine if we need to update the row range of
			// navigator:
			final boolean updateStats = !allRows &&
					knownCount ? false : true;
			
			// store current rowcount:
			final int currentCount = this.owner.panel.navigation.getTotalCount();
			
			// fix row count to 0, if necessary:
			if ( updateStats )
				this.owner.panel.navigation.setItemCounts( 0, 0 );
			
			// load all rows:
			if ( allRows )
			{
				// evaluate the row counts:
				if ( !knownCount )
				{
					// A count of -1 means the source cannot tell its size; navigation is then
					// forced so the user can keep paging.
					this.owner.anchorRow = this.owner.panel.currentSource.countRows();
					this.owner.panel.navigation.setForceNavigation(
							this.owner.anchorRow == -1 );
					
					// no rows to process:
					if ( this.owner.anchorRow == 0 )
					{
						// inform the user:
						if ( this.owner.panel.source != null )
							this.owner.panel.source.showMessage(
									CommonsCore.getText( SearchActionHandler.class,
											"LOAD_NO_ROWS" ),
									MessageLabel.informationIcon,
									5000 );
						
						// remember that rowcount is now known:
						if ( this.owner.panel.currentSource == this.owner.panel.primarySource )
						{
							// The source is marked as counted even though it is empty, so the next
							// run skips countRows.
							this.owner.panel.primaryEnabled = true;
						} else
							if ( this.owner.panel.currentSource == this.owner.panel.secondarySource )
							{
								this.owner.panel.secondaryEnabled = true;
							} else
								if ( this.owner.panel.currentSource == this.owner.panel.tertiarySource )
								{
									this.owner.panel.tertiaryEnabled = true;
								}
						// Returns before the merge, so the panel rows and listeners are left
						// unchanged.
						return;
					}
					
					// adjust the progress bar to the total row count of the source:
					if ( this.owner.anchorRow != -1 )
						this.owner.panel.progressBar.setMaximum( this.owner.anchorRow );
					
					// load the remaining rows:
					newRows = this.owner.panel.currentSource.loadRows( 1, this.owner.anchorRow );
					
					// remember how many rows were requested in total:
					rowfetch = this.owner.anchorRow;
				} else
				{
					// With a known count, loads the range holding the current total; an end of -1
					// gives a fetch of -1, meaning unbounded.
					final int[] range = this.owner.computeRowRangeAt( currentCount );
					// The progress maximum is set without checking for a range end of -1.
					this.owner.panel.progressBar.setMaximum( range[ 1 ] - range[ 0 ] + 1 );
					newRows = this.owner.panel.currentSource.loadRows( range[ 0 ], range[ 1 ] );
					
					// remember how many rows were requested in total:
					rowfetch = range[ 1 ] == -1 ? -1 : range[ 1 ] - range[ 0 ] + 1;
				}
			}
			
			// load next rows:
			else
			{
				// evaluate the row counts:
				if ( !knownCount )
				{
					// Same counting step as in the load-all branch.
					this.owner.anchorRow = this.owner.panel.currentSource.countRows();
					this.owner.panel.navigation.setForceNavigation(
							this.owner.anchorRow == -1 );
					
					// no rows to process:
					if ( this.owner.anchorRow == 0 )
					{
						// inform the user:
						if ( this.owner.panel.source != null )
							this.owner.panel.source.showMessage(
									CommonsCore.getText( SearchActionHandler.class,
											"LOAD_NO_ROWS" ),
									MessageLabel.informationIcon,
									5000 );
						
						// remember that rowcount is now known:
						if ( this.owner.panel.currentSource == this.owner.panel.primarySource )
						{
							// Same empty-source handling as in the load-all branch.
							this.owner.panel.primaryEnabled = true;
						} else
							if ( this.owner.panel.currentSource == this.owner.panel.secondarySource )
							{
								this.owner.panel.secondaryEnabled = true;
							} else
								if ( this.owner.panel.currentSource == this.owner.panel.tertiarySource )
								{
									this.owner.panel.tertiaryEnabled = true;
								}
						// Returns before the merge, so the panel rows and listeners are left
						// unchanged.
						return;
					}
					
					// set limiting row count:
					int nextCount =
						this.owner.panel.navigation.getSelectedCount();
					// A known size caps the first page; for example a page size of 50 with 20 rows
					// fetches rows 1 to 20.
					if ( this.owner.anchorRow != -1 )
						nextCount = Math.min( nextCount, this.owner.anchorRow );
					
					// adjust the progress bar:
					this.owner.panel.progressBar.setMaximum( nextCount );
					
					// load the remaining rows:
					newRows = this.owner.panel.currentSource.loadRows( 1, nextCount );
					
					// remember that at least count rows were loaded:
					rowfetch = nextCount;
				} else
				{
					// Continues after the rows already loaded; the progress bar is set only when
					// the range has a known end.
					final int[] range = this.owner.computeRowRange();
					if ( range[ 1 ] != -1 )
						this.owner.panel.progressBar.setMaximum( range[ 1 ] - range[ 0 ] + 1 );
					newRows = this.owner.panel.currentSource.loadRows( range[ 0 ], range[ 1 ] );
					
					// remember how many rows were requested in total:
					rowfetch = range[ 1 ] == -1 ? -1 : range[ 1 ] - range[ 0 ] + 1;
				}
			}
			
			// mark the current source panel as loaded:
			if ( this.owner.panel.currentSource == this.owner.panel.primarySource )
				this.owner.panel.primaryEnabled = true;
			else if ( this.owner.panel.currentSource == this.owner.panel.secondarySource )
				this.owner.panel.secondaryEnabled = true;
			else if ( this.owner.panel.currentSource == this.owner.panel.tertiarySource )
				this.owner.panel.tertiaryEnabled = true;
			
			// throw exception, if processing interrupted:
			if ( super.isRunning() )
				throw new InterruptedException();
			
			// terminate on load error:
			if ( newRows == null )
			{
				// A null result is treated as a load error; the source was already marked as
				// loaded above.
				if ( this.owner.panel.source != null )
					this.owner.panel.source.showMessage( CommonsCore.getText(
							SearchActionHandler.class,
							"LOAD_ERROR" ),
							MessageLabel.flashIcon, 10000 );
				// Returns without touching the panel rows, so the earlier rows stay in place.
				return;
			}
			
			// terminate on empty load:
			if ( newRows.length == 0 )
			{
				// determine if no further rows are needing loading:
				if ( !this.owner.panel.navigation.isAllSelected() && this.owner.anchorRow == -1 &&
						( newRows.length < rowfetch || rowfetch == -1 ) )
				{
					// Once an unknown-size source yields nothing, forced navigation is turned off
					// so no further pages are offered.
					this.owner.panel.navigation.setForceNavigation( false );
				}
				// The anchor is reset to the rows already held.
				this.owner.anchorRow = oldRows.length;
				if ( this.owner.panel.source != null )
					this.owner.panel.source.showMessage(
							CommonsCore.getText( SearchActionHandler.class,
									"LOAD_NO_ROWS" ),
							MessageLabel.informationIcon,
							5000 );
				return;
			}
			
			// merge rows:
			tempRows = new Object[ oldRows.length + newRows.length ][ newRows[ 0 ].length ];
			// Copies only the references, so the old and new arrays share their row objects.
			System.arraycopy( oldRows, 0, tempRows, 0, oldRows.length );
			System.arraycopy( newRows, 0, tempRows, oldRows.length, newRows.length );
			if ( this.owner.panel.currentSource == this.owner.panel.primarySource )
				this.owner.panel.allRows = tempRows;
			else if ( this.owner.panel.currentSource == this.owner.panel.secondarySource )
				this.owner.panel.filteredRows = tempRows;
			else if ( this.owner.panel.currentSource == this.owner.panel.tertiarySource )
				this.owner.panel.searchedRows = tempRows;
			// The displayed rows always follow the source that was just loaded.
			this.owner.panel.rows = tempRows;
			
			// count the visible rows:
			if ( this.owner.anchorRow == -1 )
			{
				// determine if no further rows are needing loading:
				if ( ( ( newRows.length > rowfetch ) || ( newRows.length < rowfetch ) ) )
				{
					this.owner.panel.navigation.setForceNavigation( false );
					this.owner.anchorRow = tempRows.length;
				}
				allVisible = tempRows.length;
				// The totals shown for an unknown-size source are the rows loaded so far.
				this.owner.panel.navigation.setItemCounts( allVisible, allVisible );
				
				// goto last page:
				if ( newRows.length < rowfetch || rowfetch == -1 )
					this.owner.panel.navigation.setCurrentPage(
							this.owner.panel.navigation.getPageCount() );
			} else
			{
				// With a known size, the anchor holds the total that the navigator reports.
				allVisible = this.owner.anchorRow;
				if ( updateStats )
					this.owner.panel.navigation.setItemCounts( allVisible, allVisible );
			}
			
			// reset the row selection flags:
			this.owner.panel.selectedRows = new boolean[ tempRows.length ];
			
			// initialize the GUI:
			SwingUtilities.invokeLater(
					new Runnable()
			{
				/*
				 * (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				public void run()
				{
					// refresh the table:
					LoadTask.this.owner.panel.refreshTable();
					
					// update the statistics:
					LoadTask.this.owner.panel.updateStatistics();
					
					// refresh the buttons:
					LoadTask.this.owner.updateButtonStates();
				}
			} );
			
			// reset status bar:
			if ( this.owner.panel.source != null )
				this.owner.panel.source.showMessage( "" );
			
			// notify the change listeners:
			synchronized ( this.owner.panel.changeListeners )
			{
				// Listeners are notified on this worker thread while the vector is locked, so a
				// listener must not rely on running on the event dispatch thread.
				for ( final ChangeListener listener : (Vector<ChangeListener>)this.owner.panel.changeListeners )
				{
					listener.stateChanged( new ChangeEvent( this.owner ) );
				}
			}
		} catch ( Exception exception )
		{
			// check for proper exception:
			if ( exception.getClass().getName().equals( "java.lang.InterruptedException" ) )
			{
				// A cancel found after loading leaves the panel rows untouched.
				if ( this.owner.panel.source != null )
					this.owner.panel.source.showMessage( CommonsCore.getText(
							SearchActionHandler.class,
							"LOAD_CANCELLED" ),
							MessageLabel.informationIcon,
							5000 );
			} else
			// log unexpected exception:
			{
				// Unexpected errors are shown and logged only when a message source exists.
				if ( this.owner.panel.source != null )
				{
					this.owner.panel.source.showMessage(
							CommonsCore.getText( SearchActionHandler.class,
									"UNEXPECTED_ERROR" ),
							MessageLabel.flashIcon, 10000 );
					CommonsCore.logException( exception );
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#getPriority()
	 */
	@Override
	public int getPriority()
	{
		return this.owner.panel.currentSource.getPriority();
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#isReady()
	 */
	@Override
	public boolean isReady()
	{
		// The task stays ready until the current source is exhausted.
		return !this.owner.panel.currentSource.isExhausted();
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.ui.ActionTask#setRunning(boolean)
	 */
	@Override
	public void setRunning( boolean flag )
	{
		// forward the request to source:
		super.setRunning( flag );
		// Cancelling also reaches the source, so a load already running in it can stop.
		this.owner.panel.currentSource.setRunning( flag );
	}
}
