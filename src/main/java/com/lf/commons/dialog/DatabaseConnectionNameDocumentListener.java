package com.lf.commons.dialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Copies each edit of the name field into the connection being edited and checks the dialog again,
 * so a name that is not unique is marked at once.
 */
class DatabaseConnectionNameDocumentListener implements DocumentListener
{
	final DatabaseConnectionDialog dialog;

	DatabaseConnectionNameDocumentListener(DatabaseConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	private void nameChanged()
	{
		// With no connection being edited the name is stored nowhere, but checkForErrors still
		// runs, so the dialog state follows the field.
		if (dialog.currentConnection != null)
		{
			dialog.currentConnection.setName(dialog.textFieldName_I18N.getText());
		}
		dialog.checkForErrors();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		nameChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		nameChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		nameChanged();
	}
}
