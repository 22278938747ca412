package com.lf.commons.dialog;

import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.ui.IconCache;

import java.awt.Component;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Utility class to render single DatabaseConnection item in JList.
 */
public class DatabaseConnectionDialogRenderer extends JLabel implements ListCellRenderer {

	protected DatabaseConnectionDialog dialog = null;

	public DatabaseConnectionDialogRenderer() throws InstantiationException {
		super();
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public DatabaseConnectionDialogRenderer(DatabaseConnectionDialog owner) {
		super.setOpaque(true);
		this.dialog = owner;
	}

	/**
	 * Renders a database connection with its driver icon; invalid or unavailable connections are struck through.
	 *
	 * @return this label configured for the given list item
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		DatabaseConnection comp = (DatabaseConnection) value;
		// Rendering assumes every list value is a DatabaseConnection; any other type causes
		// ClassCastException.
		String name = comp.getName(null);

		// prepare the tip (at the end will be used as tooltip as well
		String tip = comp.getConnectorType(null);
		DatabaseDriverDef dbDriverDef = tip != null ? comp.getDatabaseManager().getDatabaseDriverDef(tip) : null;

		ImageIcon icon = dbDriverDef != null ? dbDriverDef.getIcon() : null; // resolved icon
		// The empty icon keeps text aligned with rows that do have a driver icon.
		ImageIcon emptyIcon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));

		// The connector type is no longer needed, so tip is reused: a non-null result here means
		// the connection is invalid and also becomes the tooltip.
		tip = comp.isValid(this.dialog.connections, this.dialog.licenseChecker);
		boolean available = comp.isAvailable();

		// when there is problem with this component or it's ignored...
		if (tip != null || !available)
			name = "<html>&nbsp;<s>" + name + "</s></html>";// strike-trough its text
		this.setText(name); // set component name
		this.setIcon(icon != null ? icon : emptyIcon); // use provided icon or use empty (to make texts aligned)
		this.setFont(list.getFont());

		// set invalid hint as tooltip
		this.setToolTipText(tip);
		return this;
	}

}
