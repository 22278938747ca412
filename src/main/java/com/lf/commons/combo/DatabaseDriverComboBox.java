package com.lf.commons.combo;

import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;

import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * A combo box which allows to choose a {@link DatabaseDriverDef} database
 * driver
 * <p>
 * The list of available database drivers can be refreshed programmatically by
 * calling {@link #refresh()}
 * 
 */
public class DatabaseDriverComboBox extends JComboBox {

    // Properties ------------------------------------------------------------------------/

    protected DatabaseManager manager = null;

    // If true only available database drivers are shown
    protected boolean availableOnly = false;
    protected boolean readOnly = false;
    protected boolean showIcons = true;

    /**
     * The default item is created once and then reused, so the getters can recognise it by
     * identity.
     */
    protected boolean showDefaultItem = true; // Default selection of emptiness
    protected ComboItem defaultItem = null;

    // -----------------------------------------------------------------------------------/

    /**
     * Populates the combo box with the database driver from the manager
     */
    private void populate() {
	if (manager == null) {
	    return;
	}
	// Save currently selected client (if any)
	ComboItem oldItem = (ComboItem) super.getSelectedItem();
	DatabaseDriverDef oldSelection = oldItem != null
		? (DatabaseDriverDef) oldItem.getValue() : null;

	// Remove all entries and create new entries from the list
	super.removeAllItems();

	int[] indexHolder = new int[] { -1 }; // Store selected index here
	int index = showDefaultItem ? 1 : 0;

	if (showDefaultItem) {
	    // The default item wraps a placeholder driver with empty values and the empty icon, under
	    // the "Please choose" label.
	    if (defaultItem == null) {
		ImageIcon icon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));
		defaultItem = ComboItem.of(new DatabaseDriverDef("","",icon,false));
	    }	    
	    super.addItem(defaultItem);
	}

	DatabaseDriverDef[] all = manager.getAllDatabaseDriverDefs();
	for (DatabaseDriverDef def : all) {
	    String type = def.getType();
	    if (type == null) {
		continue;
	    }

	    // The listed definition is replaced by the one the manager returns for its type, and that
	    // replacement is what gets stored and compared.
	    DatabaseDriverDef normalDef = manager.getDatabaseDriverDef(type);

	    if (normalDef == null) {
		continue;
	    }

	    if (availableOnly && !normalDef.isAvailable()) {
		continue;
	    }

	    String caption = normalDef.getName();

	    if (showIcons) {
		caption = GuiUtils.toHtmlWithIcon(caption, normalDef.getIcon());
	    }

	    super.addItem(new ComboItem(normalDef, caption));

	    // Select last selection, if it was found
	    if (oldSelection != null) {
		// index also counts the default item at position 0, so it matches the driver's position
		// in the box.
		if (normalDef.getName().equals(oldSelection.getName())) {
		    indexHolder[0] = index;
		}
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
    /**
     * Sets the {@link DatabaseManager} to be used to show all available
     * database drivers
     * 
     * @param manager
     *            The manager, must not be null
     */
    public void setManager(DatabaseManager manager) {
	if (manager == null) {
	    throw new NullPointerException();
	}
	this.manager = manager;
	populate();
    }

    /**
     * Return the currently set manager from where the database drivers are
     * used. Can be null.
     */
    public DatabaseManager getManager() {
	return manager;
    }

    /**
     * Sets whether only available database drivers should be shown. Otherwise
     * all entries are shown.
     */
    public void setAvailableOnly(boolean availableOnly) {
	if (availableOnly == this.availableOnly) {
	    return;
	}
	this.availableOnly = availableOnly;
	populate();
    }

    /**
     * Returns true if only available database drivers will be shown
     */
    public boolean isAvailableOnly() {
	return availableOnly;
    }

    /**
     * Sets whether icons of the database drivers should be shown or not
     */
    public void setShowIcons(boolean showIcons) {
	if (showIcons == this.showIcons) {
	    return;
	}
	this.showIcons = showIcons;
	populate();
    }

    /**
     * Returns true if icons of the database drivers will be shown
     */
    public boolean isShowIcons() {
	return showIcons;
    }

    /** Sets the read only flag */
    public void setReadOnly(boolean readOnly) {
	if (readOnly == this.readOnly) {
	    return;
	}
	this.readOnly = readOnly;
	// Every flag change repopulates the box, even for the read only flag, which populate() does
	// not use.
	populate();
    }

    /** Returns the read only flag */
    public boolean isReadOnly() {
	return readOnly;
    }

    /**
     * Sets whether a default item should be shown or not
     * <p>
     * The default item holds a dummy database driver and is labelled with the
     * "please choose" text.
     * 
     */
    public void setShowDefaultItem(boolean showDefaultItem) {
	if (showDefaultItem == this.showDefaultItem) {
	    return;
	}

	this.showDefaultItem = showDefaultItem;
	populate();
    }

    /**
     * Returns true if a default item should be shown.
     */
    public boolean isShowDefaultItem() {
	return showDefaultItem;
    }

    /** Removes simply a certain {@link DatabaseDriverDef} from the combox box */
    public void removeDriver(DatabaseDriverDef d) {
	if (d == null) {
	    throw new NullPointerException();
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    if (buf.getValue().equals(d)) {
		// Remove
		super.removeItemAt(i);
		return;
	    }
	}

    }

    /**
     * Removes a database driver from the list of displayed drivers - by
     * name. Does nothing if the driver is not found.
     * 
     * @param name
     *            The name of the driver to remove
     */
    public void removeDriverByName(String name) {
	if (name == null) {
	    throw new NullPointerException();
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // The default item's placeholder also passes through this cast, and its name is compared
	    // like any other.
	    String nameBuf = ((DatabaseDriverDef) buf.getValue()).getName();
	    if (nameBuf != null && nameBuf.equals(name)) {
		// Remove
		super.removeItemAt(i);
		return;
	    }
	}
    }

    /**
     * Selects the given database driver, compared by object reference. Does
     * nothing if not found.
     * 
     * @param def
     *            The driver to select
     */
    public void selectDriver(DatabaseDriverDef def) {
	if (Beans.isDesignTime()) {
	    return;
	}

	if (def == null)
	    throw new NullPointerException();

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    DatabaseDriverDef bufDef = (DatabaseDriverDef) buf.getValue();
	    // Matching is by object identity, so the driver must be the same object that populate()
	    // got from manager.getDatabaseDriverDef.
	    if (bufDef == def) {
		// Select
		super.setSelectedIndex(i);
		return;
	    }
	}
    }

    /**
     * Returns the currently selected database driver or null, if nothing is
     * selected
     */
    public DatabaseDriverDef getSelectedDriver() {
	if (Beans.isDesignTime()) {
	    return null;
	}

	ComboItem selected = (ComboItem) super.getSelectedItem();
	// The default item counts as no selection. This check is made only while showDefaultItem is
	// set.
	if (showDefaultItem) {
	    if (selected == defaultItem)
		selected = null;
	}

	if (selected != null)
	    return (DatabaseDriverDef) selected.getValue();
	return null;
    }

    /**
     * Returns the name of the currently selected database driver or null, if
     * nothing is selected
     */
    public String getSelectedDriverName() {
	if (Beans.isDesignTime())
	    return null;

	ComboItem selected = (ComboItem) super.getSelectedItem();
	if (showDefaultItem) {
	    if (selected == defaultItem)
		selected = null;
	}
	if (selected == null)
	    return null;

	DatabaseDriverDef def = (DatabaseDriverDef) selected.getValue();
	if (def == null)
	    return null;
	return def.getName();
    }

    /** Selects a database driver - by name. Does nothing if not found. */
    public void selectDriverByName(String name) {
	if (Beans.isDesignTime()) {
	    return;
	}

	if (name == null) {
	    throw new NullPointerException();
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    String nameBuf = ((DatabaseDriverDef) buf.getValue()).getName();
	    if (nameBuf != null && nameBuf.equals(name)) {
		// Select
		super.setSelectedIndex(i);
		return;
	    }
	}
    }

    /**
     * Returns the currently selected database driver type or null, if nothing
     * is selected
     */
    public String getSelectedDriverType() {
	if (Beans.isDesignTime())
	    return null;

	ComboItem selected = (ComboItem) super.getSelectedItem();
	if (showDefaultItem) {
	    if (selected == defaultItem)
		selected = null;
	}
	if (selected == null)
	    return null;

	DatabaseDriverDef def = (DatabaseDriverDef) selected.getValue();
	if (def == null)
	    return null;
	return def.getType();
    }

    /**
     * Selects a driver in the combo box which has the given driver type.
     * Nothing will be done if the type is not found.
     * 
     * @param type
     *            The driver type to select
     * @param keepListeners
     *            If false, the action listeners are detached while selecting
     */
    public void selectDriverByType(String type, boolean keepListeners) {
	if (Beans.isDesignTime()) {
	    return;
	}

	if (type == null) {
	    throw new NullPointerException();
	}
	
	// Selection is done on the event dispatch thread. Calls from other threads return at once and
	// run later.
	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(() -> selectDriverByType(type, keepListeners));
	    return; // We will entry back here on the edt...
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    String typeBuf = ((DatabaseDriverDef) buf.getValue()).getType();
	    if (typeBuf != null && typeBuf.equals(type)) {

		// The listeners are copied before they are removed, so the same listeners can be put back
		// in their original order.
		ActionListener[] ls = super.getActionListeners();
		if (!keepListeners) {
		    for (ActionListener l : ls) {
			removeActionListener(l);
		    }
		}

		// The finally block puts the listeners back even when selection fails. A failure is
		// swallowed and nothing else happens.
		try {
		    // Select
		    super.setSelectedIndex(i);
		}catch(Exception ex) {
		    return;
		}finally {
		    if (!keepListeners) {
			for (ActionListener l : ls) {
			    addActionListener(l);
			}
		    }
		}

		return;
	    }
	}
    }

    /**
     * Selects the default item of the combo box if present.
     * 
     * @param keepListeners
     *            If false, the action listeners are detached while selecting
     */
    public void selectDefaultItem(boolean keepListeners) {
	if (!showDefaultItem) {
	    return;
	}
	
	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(() -> selectDefaultItem(keepListeners));
	    
	    return; // We will entry back here on the edt...
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // The default item is found by identity, so this only works after populate() has added the
	    // cached instance.
	    if (buf == defaultItem) {
		// Select

		ActionListener[] ls = super.getActionListeners();
		if (!keepListeners) {
		    for (ActionListener l : ls) {
			removeActionListener(l);
		    }
		}

		try {
		    // Select
		    super.setSelectedIndex(i);
		}catch(Exception ex) {
		    return;
		}finally {
		    if (!keepListeners) {
			for (ActionListener l : ls) {
			    addActionListener(l);
			}
		    }
		}

		return;
	    }
	}
    }

    /**
     * Returns true if the default item which is shown if
     * {@link #setShowDefaultItem(boolean)} is set to true, is selected.
     */
    public boolean isDefaultItemSelected() {
	// Returns false when the default item is switched off, even if the cached item is still
	// selected.
	return showDefaultItem && super.getSelectedItem() == defaultItem;
    }

    /**
     * Returns null until populate() has run with showDefaultItem set.
     */
    public ComboItem getDefaultItem() {
	return defaultItem;
    }

    /** Refreshing */
    public void refresh() {
	populate();

	// Unlike the connection box, this runs populate() on the calling thread, and the resize is not
	// guarded against exceptions.
	super.setPreferredSize(super.getMinimumSize());
    }

    /** Searches the items in this combo box for one with the given driver type */
    public ComboItem findItemByType(String type) {
	if (type == null) {
	    throw new NullPointerException();
	}

	int count = super.getItemCount();
	for (int i = 0; i < count; i++) {
	    // Check if this is the entry with the given key
	    ComboItem buf = (ComboItem) super.getItemAt(i);
	    // The default item's placeholder type is compared like any other, so searching for its
	    // type returns the default item.
	    String typeBuf = ((DatabaseDriverDef) buf.getValue()).getType();
	    if (typeBuf != null) {
		if (typeBuf.equals(type)) {
		    return buf;
		}
	    }
	}

	return null;
    }

    // --------------------------------------------------------------------------------/
}
