/*
 * Reruns OptionsDialog.updateSearchComponents whenever text is inserted into or removed from the
 * search document; attribute changes are ignored.
 */
package com.lf.commons.dialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class OptionsSearchDocumentListener  implements DocumentListener
{
	final OptionsDialog dialog;

	OptionsSearchDocumentListener(OptionsDialog dialog)
	{
		this.dialog = dialog;
	}
		
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		
		// do nothing!!!
		
	}

	@Override
	public void insertUpdate(DocumentEvent e) {

		dialog.updateSearchComponents();
					
	}

	@Override
	public void removeUpdate(DocumentEvent e) {

		dialog.updateSearchComponents();
	
	}

}
