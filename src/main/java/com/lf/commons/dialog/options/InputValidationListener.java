package com.lf.commons.dialog.options;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Revalidates the numeric text fields of GUIUnit whenever one of the watched documents gains or
 * loses text, so an invalid entry is marked while typing.
 */
class InputValidationListener implements DocumentListener
{
	final GUIUnit unit;

	InputValidationListener(GUIUnit unit)
	{
		this.unit = unit;
	}

	/**
	 * Attribute-only changes leave the text unchanged and are ignored.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// The result is ignored. The call matters only for the marking that isInputValid does.
		unit.isInputValid();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		unit.isInputValid();
	}

}
