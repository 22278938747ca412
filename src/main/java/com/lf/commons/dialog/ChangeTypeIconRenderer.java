/*
 * Shows the change-type column as a centred icon with no text, and adds a localized tool-tip
 * picked by comparing the cell's icon with the icons the cache returns for the new, enhancement,
 * bugfix and security types. Any Icon that matches none of them gets the miscellaneous tip. Values
 * that are not an Icon keep only what the base renderer set from them.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.IconCache;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

//  ChangeTypeIconRenderer class

/** Renders the icons of the change types column. */
class ChangeTypeIconRenderer extends DefaultTableCellRenderer
{

// variables________________________________________________________________________________

	private final IconCache iconCache;
	private final ReleaseNotesDialog dialog;


// constructors_____________________________________________________________________________

	ChangeTypeIconRenderer(ReleaseNotesDialog dialog, IconCache iconCache)
	{
		super();

		this.dialog = dialog;
		this.iconCache = iconCache;
	}


// methods__________________________________________________________________________________

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		// Use default implementation
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

		// Show type icon
		if (value instanceof Icon icon)
		{
			super.setIcon(icon);

			// Show tool-tip
			String tip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_MISC");	//$NON-NLS-1$
			// The comparison is by reference, so a match needs the cache to return the very Icon
			// object stored in the table data; an equal but separate icon falls through to the
			// miscellaneous tip.
			if (icon == iconCache.request(String.valueOf(ReleaseNotesDialog.ICON_NEW)))
				tip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_NEW");	//$NON-NLS-1$
			else if (icon == iconCache.request(String.valueOf(ReleaseNotesDialog.ICON_ENHANCEMENT)))
				tip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT");	//$NON-NLS-1$
			else if (icon == iconCache.request(String.valueOf(ReleaseNotesDialog.ICON_BUGFIX)))
				tip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_BUGFIX");	//$NON-NLS-1$
			else if (icon == iconCache.request(String.valueOf(ReleaseNotesDialog.ICON_SECURITY)))
				tip = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_SECURITY");	//$NON-NLS-1$
			super.setToolTipText(tip);

			// Clears the text that the base call set from the value's toString, so the cell shows
			// only the icon.
			super.setText("");	//$NON-NLS-1$
			super.setHorizontalAlignment(SwingConstants.CENTER);
		}

		return this;
	}

}
