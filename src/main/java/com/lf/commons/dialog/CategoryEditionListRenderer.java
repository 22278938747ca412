/*
 * Draws each list cell as the name held at index 1 of a String array value, in the list's
 * selection or normal colours; the renderer hands back itself, so one label is reused for every
 * cell.
 */
package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

//  CategoryEditionListRenderer class

/** Renders text for a list cell. */
class CategoryEditionListRenderer extends DefaultListCellRenderer
{

// variables________________________________________________________________________________

	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	CategoryEditionListRenderer(ReleaseNotesDialog dialog) { super(); this.dialog = dialog; }


// methods__________________________________________________________________________________

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Set colors
		if (isSelected)
		{
			super.setBackground(list.getSelectionBackground());
			super.setForeground(list.getSelectionForeground());
		}
		else
		{
			super.setBackground(list.getBackground());
			super.setForeground(list.getForeground());
		}

		// Display contents
		if (value != null)
		{
			// The value must be a String array with at least two items, ID then name, like the
			// category pairs built in ReleaseNotes; any other type throws ClassCastException.
			super.setText(((String[])value)[1]);
			super.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		}

		// A null value keeps the text of the cell drawn before, because the base method that would
		// reset it is not called.
		return this;
	}

}
