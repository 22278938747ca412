package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//----------------------------------------------------------------------------------------------------

/**
 * Forwards window close requests to the dialog
 * as if the escape keystroke had been pressed.
 */

class ChoiceDialogCloseListener extends WindowAdapter
{
  // [DATA] ====================================================================
  
  /**
   * The dialog to notify upon close.
   */
  
  final ChoiceDialog dialog;
  
  // [CONSTRUCTION] ============================================================
	
	ChoiceDialogCloseListener(ChoiceDialog dialog)
	{
		// A window close reaches the dialog as an ActionEvent with ID 0 and the command
		// allowEscapeOnKeyStroke, so the dialog decides how a close ends, as it does for escape.
		this.dialog = dialog;
	}
  
  // [WINDOW OPERATIONS] =======================================================
  
  //----------------------------------------------------------------------------------------------------
  /**
   * Notifies the dialog itself about an imminent close operation.
   *
   * @param we information about the window event
   */
  //----------------------------------------------------------------------------------------------------
	@Override
	public void windowClosing(WindowEvent we)
	{
		// The root pane is used as source so that the dialog handles a window close the same way
		// as the escape keystroke.
		dialog.actionPerformed(new ActionEvent
    (
      dialog.getRootPane(), 0, "allowEscapeOnKeyStroke")
    );
	}
}
//----------------------------------------------------------------------------------------------------
