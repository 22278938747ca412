package com.lf.commons.combo;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.license.EventHandler;
import com.lf.commons.ui.GuiUtils;

import java.beans.Beans;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * A combo box which allows to select a database connection from a list
 * <p>
 * The database connection list can be refreshed by calling {@link #refresh()}.
 * 
 */
public class DatabaseConnectionComboBox extends JComboBox {

    // Properties ------------------------------------------------------------------------/

    protected DatabaseManager manager = null;
    protected EventHandler validator = null;

    // If true only available database connections are shown
    protected boolean showAvailable = false;
    protected boolean readOnly = false;
    protected boolean showIcons = true;

    // -----------------------------------------------------------------------------------/

    /**
     * Populates the combo box with the database connection from the list
     */
    private void populate() {
	if (manager == null)
	    return;	
	// Swing models must only be touched on the event dispatch thread. Calls from other threads are
	// posted there, and this call returns without changing anything.
	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(() -> populate());
	                
	    return; // We will get back here on the edt...
	}

	// -1 means the previous selection was not found, and then no selection is set.
	int[] indexHolder = new int[] { -1 }; // Store selected index here
	int index = 0;

	DatabaseConnection[] all = manager.getAllDatabaseConnection();

	// Save currently selected client (if any)
	ComboItem oldItem = (ComboItem) super.getSelectedItem();
	DatabaseConnection oldSelection = oldItem != null ? (DatabaseConnection) oldItem.getValue()
		: null;
	
	// Add clients with all the same to temporary vector
	final Vector vector = new Vector(0);
	for (DatabaseConnection buf : all) {
	    // Get connector
	    String connectorType = buf.getConnectorType(null);
	    // A connection without a connector type or without a driver definition is left out,
	    // because its icon comes from the definition.
	    if (connectorType == null) {
		CommonsCore.logMessage(Level.CONFIG, "clazz=null");
		continue;
	    }
	    DatabaseDriverDef def = manager.getDatabaseDriverDef(connectorType);
	    if (def == null) {		
		CommonsCore.logMessage(Level.CONFIG, "def=null class="+connectorType);
		continue;
	    }

	    boolean available = buf.isAvailable();
	    if (showAvailable && !available) {
		CommonsCore.logMessage(Level.CONFIG, "showAvailable=" + showAvailable + ", available=" + available);
		continue;
	    }

	    // A non-null result from isValid means the connection is invalid; it is still listed, but
	    // struck through.
	    String text = buf.isValid(manager.getAllDatabaseConnectionsVector(), validator);
	    String caption = buf.getName("");

	    // If client is invalid or not available => add strikethrough

	    if (text != null || !available) {
		caption = "<html><s>" + caption + "</s></html>";
	    }

	    if (showIcons) {
		caption = GuiUtils.toHtmlWithIcon(caption, def.getIcon());
	    }
	    vector.addElement(new ComboItem(buf, caption));

	    // Select last selection, if it was found
	    if (oldSelection != null) {
		// Connections are matched by ID rather than by object, so the selection survives even when
		// the manager returns new objects. The default value differs on the two sides (empty
		// string and single space), so two connections with no ID never match.
		if (buf.getID("").equals(oldSelection.getID(" "))) {
		    indexHolder[0] = index;
		}
	    }

	    index++;
	}

	// If items already match => keep them
	if (ComboBoxUtils.itemsMatch(this, vector)) {
	    CommonsCore.logWithPrefix(Level.CONFIG, "Clients are being kept (equal items)");
	} else {
	    CommonsCore.logWithPrefix(Level.CONFIG, "Clients are populated (changed items)");

	    // Remove items
	    super.removeAllItems();

	    // Add ComboItem's to it
	    for (Object o : vector) {
		super.addItem((ComboItem) o);
	    }

	    // Set selection
	    if (indexHolder[0] != -1) {
		// Select
		super.setSelectedIndex(indexHolder[0]);
	    }
	}
	
	try {
	    // Exceptions while resizing are ignored, so a failed size change never stops the
	    // population.
	    super.setPreferredSize(super.getMinimumSize());
	}catch(Exception ex) {
	    
	}
    }

    // SETTER AND GETTER ------------------------------------------------------
    /**
     * Sets the database manager from where the database connections are used
     * 
     * @param manager
     *            The manager, must not be null
     */
    public void setManager(DatabaseManager manager) {
	// Setting the manager does not repopulate the box; the list is only built when refresh() is
	// called.
	if (manager == null)
	    throw new NullPointerException();
	this.manager = manager;
    }

    /**
     * Return the currently set manager from where the database connections are
     * used. Can be null.
     */
    public DatabaseManager getManager() {
	return manager;
    }

    /**
     * Sets whether only available database connections should be shown.
     * Otherwise all entries are shown.
     */
    public void setShowAvailable(boolean showAvailable) {
	// Changing this flag also waits for the next refresh() before it has any effect.
	if (showAvailable == this.showAvailable)
	    return;
	this.showAvailable = showAvailable;
    }

    /**
     * Returns true if only available database connections will be shown
     */
    public boolean isShowAvailable() {
	return showAvailable;
    }

    /**
     * Sets whether icons of the database connections should be shown or not
     */
    public void setShowIcons(boolean showIcons) {
	if (showIcons == this.showIcons)
	    return;
	this.showIcons = showIcons;
    }

    /**
     * Returns true if icons of the database connections will be shown
     */
    public boolean isShowIcons() {
	return showIcons;
    }

    /** Sets the read only flag */
    public void setReadOnly(boolean readOnly) {
	if (readOnly == this.readOnly)
	    return;
	this.readOnly = readOnly;
    }

    /** Returns the read only flag */
    public boolean isReadOnly() {
	return readOnly;
    }

    /**
     * Removes simply a certain {@link DatabaseConnection} from the combox box
     */
    public void removeConnection(DatabaseConnection d) {
	if (d == null)
	    throw new NullPointerException();

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // Only the first matching item is removed, and the return also stops the loop from running
	    // past the shrunken list.
	    if (buf.getValue().equals(d)) {
		// Remove
		super.removeItemAt(i);
		return;
	    }
	}

    }

    /**
     * Removes a database connection from the list of displayed connections - by
     * name. Does nothing if the connection is not found.
     * 
     * @param name
     *            The name of the connection to remove
     */
    public void removeConnectionByName(String name) {
	if (name == null)
	    throw new NullPointerException();

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // This cast requires every item in the box to hold a DatabaseConnection.
	    String nameBuf = ((DatabaseConnection) buf.getValue()).getName(null);
	    if (nameBuf != null && nameBuf.equals(name)) {
		// Remove
		super.removeItemAt(i);
		return;
	    }
	}
    }

    /**
     * Returns the currently selected database connection or null, if nothing is
     * selected
     */
    public DatabaseConnection getSelectedConnection() {
	ComboItem selected = (ComboItem) super.getSelectedItem();
	if (selected != null)
	    return (DatabaseConnection) selected.getValue();
	return null;
    }

    /**
     * Returns the name of the currently selected database connection or null,
     * if nothing is selected
     */
    public String getSelectedConnectionName() {
	if (Beans.isDesignTime())
	    return null;

	ComboItem item = (ComboItem) super.getSelectedItem();
	if (item == null)
	    return null;
	DatabaseConnection d = (DatabaseConnection) item.getValue();
	if (d == null)
	    return null;
	String ret = d.getName(null);
	return ret;
    }

    /** Selects a database connection - by name. Does nothing if not found. */
    public void selectConnectionByName(String name) {
	if (Beans.isDesignTime())
	    return;

	if (name == null)
	    throw new NullPointerException();

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    String nameBuf = ((DatabaseConnection) buf.getValue()).getName(null);
	    if (nameBuf != null && nameBuf.equals(name)) {
		// Select
		super.setSelectedIndex(i);
		return;
	    }
	}
    }

    /** Refreshing */
    public void refresh() {
        populate();
    }

    /**
     * Sets the {@link EventHandler} which validates the database connections
     * which will be added here. A database connection which is not valid will
     * be strike through.
     */
    public void setValidator(EventHandler validator) {
	this.validator = validator;
    }

    /**
     * Returns the {@link EventHandler} which validates the database connection
     * added here. If null is returned, no validator is set.
     */
    public EventHandler getValidator() {
	return validator;
    }

    // --------------------------------------------------------------------------------/
}
