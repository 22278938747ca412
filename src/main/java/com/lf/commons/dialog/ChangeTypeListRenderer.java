/*
 * Draws each list cell as a text label with an icon, both taken from an Object array value,
 * coloured by whether the cell is selected.
 */
package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;

//  ChangeTypeListRenderer class

/** Renders both text and icon for a list cell. */
class ChangeTypeListRenderer extends DefaultListCellRenderer
{

// variables________________________________________________________________________________

	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	ChangeTypeListRenderer(ReleaseNotesDialog dialog) { super(); this.dialog = dialog; }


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
			// Index 0 must be a String and index 1 an Icon or null; any other shape throws
			// ClassCastException or ArrayIndexOutOfBoundsException.
			Object[] values = (Object[])value;
			super.setText((String)values[0]);
			super.setIcon((Icon)values[1]);
			super.setHorizontalAlignment(SwingConstants.LEFT);
		}

		// The same label is returned each time, so a null value keeps the text and icon of the
		// cell drawn before it.
		return this;
	}

}
