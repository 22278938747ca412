package com.lf.commons.combo;

import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.ui.GuiUtils;

import javax.swing.JComboBox;

/**
 * A combo box which allows to select a {@link DatabaseConnector} from a list
 * <p>
 * The list is populated again whenever the manager or one of the display
 * properties is changed.
 * 
 */
public class DatabaseConnectorComboBox extends JComboBox {

    // Properties ------------------------------------------------------------------------/

    protected DatabaseManager manager = null;

    // If true only available database connectors are shown
    protected boolean availableOnly = true;
    protected boolean showIcons = true;

    // -----------------------------------------------------------------------------------/

    /**
     * Populates the combo box.
     */
    private void populate() {
	// Unlike the connection box, this box rebuilds its list right away on every change and does
	// not move to the event dispatch thread.
	if (manager == null)
	    return;

	// Save currently selected database connector
	ComboItem oldItem = (ComboItem) super.getSelectedItem();
	DatabaseConnector oldSelection = oldItem != null ? (DatabaseConnector) oldItem.getValue()
		: null;

	// Remove items
	super.removeAllItems();

	int[] indexHolder = new int[] { -1 }; // Store selected index here
	int index = 0;

	// Add found connector
	DatabaseConnector[] connectors = manager.getAllConnectors();
	for (DatabaseConnector c : connectors) {
	    if (availableOnly && !c.isAvailable())
		continue;

	    String caption = c.getDatabaseName();
	    if (showIcons)
		caption = GuiUtils.toHtmlWithIcon(caption, c.getIcon());

	    super.addItem(new ComboItem(c, caption));

	    // Select last selection, if it was found
	    if (oldSelection != null) {
		// The old selection is matched by object identity, so it is only kept if the manager
		// returns the same connector objects.
		if (c == oldSelection)
		    indexHolder[0] = index;
	    }

	    index++;
	}

	// Set selection
	if (indexHolder[0] != -1) {
	    // Select
	    super.setSelectedIndex(indexHolder[0]);
	}
    }

    // SETTER AND GETTER ------------------------------------------------------
    /** Sets the {@link DatabaseManager} which holds the connectors */
    public void setManager(DatabaseManager manager) {
	if (manager == null)
	    throw new NullPointerException();
	this.manager = manager;

	// The list is rebuilt as soon as the manager is set.
	populate();
    }

    /** Returns the {@link DatabaseManager} which holds the connectors */
    public DatabaseManager getManager() {
	return manager;
    }

    /**
     * Sets whether only available database connector should be shown or all
     */
    public void setAvailableOnly(boolean availableOnly) {
	if (availableOnly == this.availableOnly)
	    return;
	this.availableOnly = availableOnly;

	populate();
    }

    /** Returns true if only available database connector should be shown */
    public boolean isAvailableOnly() {
	return availableOnly;
    }

    /**
     * Sets whether icons of the database connectors should be shown or not
     */
    public void setShowIcons(boolean showIcons) {
	if (showIcons == this.showIcons)
	    return;
	this.showIcons = showIcons;

	populate();
    }

    /**
     * Returns true if icons of the database connectors will be shown
     */
    public boolean isShowIcons() {
	return showIcons;
    }

    /**
     * Removes simply a certain {@link DatabaseConnector} from the combox box
     */
    public void removeConnector(DatabaseConnector d) {
	if (d == null)
	    throw new NullPointerException();

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // Only the first item whose value equals the given connector is removed.
	    if (buf.getValue().equals(d)) {
		// Remove
		super.removeItemAt(i);
		return;
	    }
	}

    }

    /**
     * Returns the currently selected database connector or null, if nothing is
     * selected
     */
    public DatabaseConnector getSelectedConnector() {
	ComboItem selected = (ComboItem) super.getSelectedItem();
	if (selected != null)
	    return (DatabaseConnector) selected.getValue();
	return null;
    }

    // -----------------------------------------------------------------------------------/
}
