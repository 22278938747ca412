/*
 * Waits until the dialog is on screen, then selects the given product row and, if there are
 * entries, the first entry row.
 */
package com.lf.commons.dialog;

import com.lf.commons.ui.BackgroundWorker;

//  InitialSelectionWorker class

/** Selects the first entry after the dialog has been displayed. */
class InitialSelectionWorker extends BackgroundWorker
{

// variables________________________________________________________________________________

	private final int productIndex;
	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	InitialSelectionWorker(ReleaseNotesDialog dialog, int priority, int productIndex)
	{
		super(priority);

		this.dialog = dialog;
		this.productIndex = productIndex;
	}


// methods__________________________________________________________________________________

	@Override
	public Object construct()
	{
		// Polls every 100 ms; an interruption or any other exception ends the wait early without
		// being reported.
		try { while (dialog.isShowing() == false) Thread.sleep(100); }
		catch (Exception ignored) {}

		return null;
	}


	@Override
	public void finished()
	{
		// Select product
		dialog.tableProducts.getSelectionModel().setSelectionInterval(productIndex, productIndex);

		// Select first entry
		if (dialog.tableDataEntries.length > 0)
		{
			// Guarded by the entry count, so an empty entries table gets no selection, while
			// productIndex is used as given.
			dialog.tableEntries.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

}
