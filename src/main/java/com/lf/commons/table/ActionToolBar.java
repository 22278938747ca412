/*
 * Builds a Swing tool bar of action buttons for a table panel and keeps each button's enabled
 * state in step with the table's row selection. Items come in bulk through setItems or one at a
 * time through addItem. Known action names get a preset button from createItemComponent; other
 * names get a plain or drop-down button. Each button is recorded by name together with either a
 * SelectionFilter or an enabling pattern, and updateEnabledState checks these against the
 * selected-row count whenever the selection settles, the read-only flag changes, an item is added
 * or a table is attached. Action listeners registered on the bar are also attached to every button
 * created later.
 */
package com.lf.commons.table;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.swing.button.DropDownButton;
import com.lf.commons.swing.button.MenuEntry;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds one JToolBar inside this panel and listens to the selection model of the attached table.
 * The three Hashtables are all keyed by item name, and an item has an entry in selectionFilters or
 * in commands but never in both.
 */
public class ActionToolBar
		extends JPanel implements ListSelectionListener {
	
	// ----- Constants

	public static final String SEPARATOR = "Separator";
	/**
	 * These names are the keys createItemComponent recognizes: an item with one of them gets a
	 * preset icon, translated texts and enabling pattern. isEditAction uses the same names to
	 * choose what read-only mode disables. An item named SEPARATOR becomes a tool bar separator
	 * and is never stored in components.
	 */
	public static final String ADD = "Add";
	public static final String DELETE = "Delete";
	public static final String EDIT = "Edit";
	public static final String VIEW = "View";
	public static final String RENAME = "Rename";
	public static final String HELP = "Help";
	public static final String REFRESH = "Refresh";
	public static final String PRINT = "Print";
	public static final String OPEN = "Open";
	public static final String CUT = "Cut";
	public static final String COPY = "Copy";
	public static final String PASTE = "Paste";
	public static final String FIND = "Find";
	public static final String SETTINGS = "Settings";
	public static final String CONNECT = "Connect";
	public static final String DISCONNECT = "Disconnect";
	public static final String ACTIVE = "Active";
	public static final String INACTIVE = "Inactive";
	public static final String TRASH = "Trash";
	public static final String LOAD_FILE = "Load File";
	public static final String SAVE_FILE = "Save File";

	/**
	 * Each icon is resolved through the class loader once, when the class loads; a resource
	 * missing from the class path leaves its constant null.
	 */
	public static final URL ADD_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/add2_24.png");
	public static final URL DELETE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/delete2_24.png");
	public static final URL EDIT_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/pencil2_24.png");
	public static final URL VIEW_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/eyeglasses_24.png");
	public static final URL RENAME_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/spellcheck_24.png");
	public static final URL HELP_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/help2_24.png");
	public static final URL REFRESH_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/refresh_24.png");
	public static final URL PRINT_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/printer_24.png");
	public static final URL OPEN_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/window_24.png");
	public static final URL CUT_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/cut_24.png");
	public static final URL COPY_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/copy_24.png");
	public static final URL PASTE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/clipboard_24.png");
	public static final URL FIND_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/view_24.png");
	public static final URL SETTINGS_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/magic-wand_24.png");
	public static final URL CONNECT_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/plug_24.png");
	public static final URL DISCONNECT_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/plug_delete_24.png");
	public static final URL ACTIVE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/bullet_ball_green_24.png");
	public static final URL INACTIVE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/bullet_ball_grey_24.png");
	public static final URL TRASH_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/garbage_can_24.png");
	public static final URL LOAD_FILE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/folder_24.png");
	public static final URL SAVE_FILE_ICON =
			ActionToolBar.class.getResource("/com/lf/commons/resource/disk_blue_24.png");

	// ----- Members

	private Hashtable components = null;
	/**
	 * Maps item name to the enabling pattern string that updateEnabledState passes to
	 * ConfigItem.appliesTo together with the selected-row count.
	 */
	private Hashtable commands = null;
	/**
	 * Maps item name to its SelectionFilter; an item with a filter gets no pattern entry, so the
	 * filter alone decides its state.
	 */
	private Hashtable selectionFilters = null;

	/**
	 * Stays null until setTableComponent succeeds, and only a TablePanel is ever stored. While it
	 * is null, updateEnabledState changes nothing.
	 */
	private Component tableComponent = null;
	/**
	 * Listeners from addActionListener2, kept so that buttons built later by setItems or addItem
	 * receive them too; the vector holds each listener at most once.
	 */
	private Vector listeners = null;
	/**
	 * When set, updateEnabledState disables every edit action before filters or patterns are
	 * consulted.
	 */
	private boolean readOnly = false;

	// ----- Components

	protected JToolBar toolBar;

	// ----- Constructor

	@Translations(
			entries = {
				@TranslationEntry(
						key = "TOOLTIP_ADD",
						value = "Add a new item"
				),
				@TranslationEntry(
						key = "POPUP_ADD",
						value = "Add..."
				),
				@TranslationEntry(
						key = "TOOLTIP_DELETE",
						value = "Delete the selected items"
				),
				@TranslationEntry(
						key = "POPUP_DELETE",
						value = "Delete"
				),
				@TranslationEntry(
						key = "TOOLTIP_EDIT",
						value = "Edit the selected item"
				),
				@TranslationEntry(
						key = "POPUP_EDIT",
						value = "Edit..."
				),
				@TranslationEntry(
						key = "TOOLTIP_VIEW",
						value = "View the selected item (read-only)"
				),
				@TranslationEntry(
						key = "POPUP_VIEW",
						value = "View..."
				),
				@TranslationEntry(
						key = "TOOLTIP_RENAME",
						value = "Rename the selected item"
				),
				@TranslationEntry(
						key = "POPUP_RENAME",
						value = "Rename..."
				),
				@TranslationEntry(
						key = "TOOLTIP_HELP",
						value = "Show help"
				),
				@TranslationEntry(
						key = "POPUP_HELP",
						value = "Show Help..."
				),
				@TranslationEntry(
						key = "TOOLTIP_REFRESH",
						value = "Refresh the list"
				),
				@TranslationEntry(
						key = "POPUP_REFRESH",
						value = "Refresh"
				),
				@TranslationEntry(
						key = "TOOLTIP_PRINT",
						value = "Print the current data"
				),
				@TranslationEntry(
						key = "POPUP_PRINT",
						value = "Print..."
				),
				@TranslationEntry(
						key = "TOOLTIP_OPEN",
						value = "Open the selected item"
				),
				@TranslationEntry(
						key = "POPUP_OPEN",
						value = "Open..."
				),
				@TranslationEntry(
						key = "TOOLTIP_CUT",
						value = "Cut the selected items"
				),
				@TranslationEntry(
						key = "POPUP_CUT",
						value = "Cut"
				),
				@TranslationEntry(
						key = "TOOLTIP_COPY",
						value = "Copy the selected items"
				),
				@TranslationEntry(
						key = "POPUP_COPY",
						value = "Copy"
				),
				@TranslationEntry(
						key = "TOOLTIP_PASTE",
						value = "Paste items from clipboard"
				),
				@TranslationEntry(
						key = "POPUP_PASTE",
						value = "Paste"
				),
				@TranslationEntry(
						key = "TOOLTIP_FIND",
						value = "Search the items for patterns (e.g. regular expressions)"
				),
				@TranslationEntry(
						key = "POPUP_FIND",
						value = "Find"
				),
				@TranslationEntry(
						key = "TOOLTIP_SETTINGS",
						value = "Adjust the settings"
				),
				@TranslationEntry(
						key = "POPUP_SETTINGS",
						value = "Settings..."
				),
				@TranslationEntry(
						key = "TOOLTIP_CONNECT",
						value = "Connect to a data source"
				),
				@TranslationEntry(
						key = "POPUP_CONNECT",
						value = "Connect..."
				),
				@TranslationEntry(
						key = "TOOLTIP_DISCONNECT",
						value = "Disconnect from a data source"
				),
				@TranslationEntry(
						key = "POPUP_DISCONNECT",
						value = "Disconnect"
				),
				@TranslationEntry(
						key = "TOOLTIP_ACTIVE",
						value = "Set the state to active"
				),
				@TranslationEntry(
						key = "POPUP_ACTIVE",
						value = "Activate"
				),
				@TranslationEntry(
						key = "TOOLTIP_INACTIVE",
						value = "Set the state to inactive"
				),
				@TranslationEntry(
						key = "POPUP_INACTIVE",
						value = "Deactivate"
				),
				@TranslationEntry(
						key = "TOOLTIP_TRASH",
						value = "Show deleted items in trash"
				),
				@TranslationEntry(
						key = "POPUP_TRASH",
						value = "Trash"
				),
				@TranslationEntry(
						key = "TOOLTIP_LOAD_FILE",
						value = "Load items from file"
				),
				@TranslationEntry(
						key = "POPUP_LOAD_FILE",
						value = "Load..."
				),
				@TranslationEntry(
						key = "TOOLTIP_SAVE_FILE",
						value = "Save items into file"
				),
				@TranslationEntry(
						key = "POPUP_SAVE_FILE",
						value = "Save..."
				)
			}
	)
	public ActionToolBar() {

		// The tool bar is built even at design time so a GUI builder can show it, but the maps and
		// the listener vector are only created outside design time, and the item methods rely on
		// them.
		initToolBar();
		if (Beans.isDesignTime()) {
			return;
		}

		components = new Hashtable(0);
		commands = new Hashtable(0);
		selectionFilters = new Hashtable(0);

		listeners = new Vector(0);

	} // ActionToolBar

	/**
	 * Empties the maps and the listener vector; each is checked for null because a design-time
	 * instance never created them.
	 */
	protected void finalize()
			throws Throwable {
		super.finalize();
		if (components != null) {
			components.clear();
		}

		if (commands != null) {
			commands.clear();
		}
		if (selectionFilters != null) {
			selectionFilters.clear();
		}
		if (listeners != null) {
			listeners.removeAllElements();
		}
	} // finalize

	/**
	 * Sets the tool items.
	 * @param items the tool items to be used.
	 */
	public synchronized void setItems(ConfigItem[] items) {

		String item = null;
		String data = null;

		JButton button = null;
		Component component = null;

		// Holds the names seen so far in the pre-scan. The whole array is checked before the tool
		// bar is touched, so a null item or a repeated name throws and leaves the current buttons,
		// maps and listeners as they were. For example, the names Add, Separator, Add fail on the
		// third element, while any number of Separator entries pass.
		Vector localCommands = new Vector(items.length);

		// Pre-scan the items for uniqueness of the keys
		for (int idx = 0; idx < items.length; idx++) {
			if (items[idx] == null) {
				throw new NullPointerException();
			}
			item = items[idx].name;

			if (item.equals(SEPARATOR)) {
				continue;
			}
			if (localCommands.contains(item)) {
				throw new IllegalArgumentException("Keys must be unique (check " + item + ")");
			}
			localCommands.addElement(item);
		}
		localCommands.removeAllElements();

		// Remove all and prepare
		toolBar.removeAll();
		// Old buttons are dropped along with their filters and patterns, but the listeners vector
		// is kept, so the new buttons get the same listeners.
		components.clear();
		commands.clear();
		selectionFilters.clear();

		for (int idx = 0; idx < items.length; idx++) {
			item = items[idx].name;
			if (item.equals(SEPARATOR)) {
				toolBar.addSeparator();
				continue;
			}
			data = null;

			// May preset the property
			component = createItemComponent(item, items[idx].subItems);
			// A preset button arrives with its enabling pattern as its action command. The pattern
			// is read into data here because the action command is overwritten further down.
			if (component != null) {
				button = (JButton) component;
				data = button.getActionCommand();
			} else if (items[idx].subItems == null) {
				button = new JButton();
				component = button;
			} else {
				button = new DropDownButton();
				button.setText(" ");
				component = button;
				for (int idx2 = 0; idx2 < items[idx].subItems.length; idx2++) {
					((DropDownButton) component).addItem(items[idx].subItems[idx2]);
				}
			}

			// The item's label becomes the tooltip text and its tooltip becomes the component
			// name, each replacing the preset value only when it is set.
			if (items[idx].label != null) {
				button.setToolTipText(items[idx].label);
			}
			if (items[idx].icon != null) {
				button.setIcon(items[idx].icon);
			}
			if (items[idx].tooltip != null) {
				button.setName(items[idx].tooltip);
			}
			// Once the pattern has been read, a plain button's action command becomes the item
			// name, such as Add, which is what the listeners see. A drop-down button carries the
			// item's helpId instead, or an empty string.
			if (component instanceof DropDownButton) {
				((DropDownButton) component).setActionCommand(
						items[idx].helpId != null ? items[idx].helpId : "");
			} else {
				button.setActionCommand(items[idx].name);
			}
			// add all action listeners to the new button
			for (ActionListener listener : ((Vector<ActionListener>) listeners)) {
				button.addActionListener(listener);
			}

			toolBar.add(component);
			components.put(item, component);
			// An item with its own SelectionFilter is governed by that filter alone. Otherwise its
			// autoEnablePattern overrides the preset pattern. An item with neither is left out of
			// commands, so only read-only mode can change its enabled state.
			if (items[idx].selectionFilter != null) {
				selectionFilters.put(item, items[idx].selectionFilter);
			} else {
				// take the item's own pattern or the pre-set one
				if (items[idx].autoEnablePattern != null) {
					data = items[idx].autoEnablePattern;
				}
				if (data != null) {
					commands.put(item, data);
				}
			}
		}

		// Update the state
		updateEnabledState();

	} // setItems

	/**
	 * Adds a tool item.
	 *
	 * @param item the tool item to be added.
	 * @return the created tool component.
	 */
	public synchronized Component addItem(ConfigItem item) {

		// Builds one item the same way setItems does, but checks it against the buttons already
		// present instead of against a batch.
		if (item == null) {
			throw new NullPointerException();
		}
		String data = null;
		JButton button = null;
		Component component = null;

		// A name already on the bar throws and leaves it unchanged; names are compared with the
		// map's equals, so case matters.
		if (components.get(item.name) != null) {
			throw new IllegalArgumentException("Keys must be unique (check " + item.name + ")");
		}

		// SEPARATOR is never stored in components, so the uniqueness check lets any number of
		// separators through, and null is returned for each.
		if (item.name.equals(SEPARATOR)) {
			toolBar.addSeparator();
		} else {
			// May preset the property
			data = null;

			component = createItemComponent(item.name, item.subItems);
			if (component != null) {
				button = (JButton) component;
				data = button.getActionCommand();
			} else if (item.subItems == null) {
				button = new JButton();
				component = button;
			} else {
				button = new DropDownButton();
				((DropDownButton) button).setText(" ");
				component = button;
				for (int idx2 = 0; idx2 < item.subItems.length; idx2++) {
					((DropDownButton) component).addItem(item.subItems[idx2]);
				}
			}

			if (item.label != null) {
				button.setToolTipText(item.label);
			}
			if (item.icon != null) {
				button.setIcon(item.icon);
			}
			if (item.tooltip != null) {
				button.setName(item.tooltip);
			}
			if (component instanceof DropDownButton) {
				((DropDownButton) component).setActionCommand(item.helpId != null ? item.helpId : "");
			} else {
				button.setActionCommand(item.name);
			}
			// add all action listeners to the new button
			for (ActionListener listener : ((Vector<ActionListener>) listeners)) {
				button.addActionListener(listener);
			}

			// button and component refer to the same object here, so the tool bar and the map hold
			// one instance.
			toolBar.add(button);
			components.put(item.name, component);
			if (item.selectionFilter != null) {
				selectionFilters.put(item.name, item.selectionFilter);
			} else {
				// take the item's own pattern or the pre-set one
				if (item.autoEnablePattern != null) {
					data = item.autoEnablePattern;
				}
				if (data != null) {
					commands.put(item.name, data);
				}
			}
		}
		// Re-evaluates every button, so the new one matches the current selection and read-only
		// state straight away.
		updateEnabledState();

		// Returns the new button for further setup, or null for a separator.
		return component;

	} // addItem

	/**
	 * Gets a tool button.
	 * @param key the key of the tool button.
	 * @return the tool button identified by the key.
	 */
	public Component getComponent(String key) {
		// Returns null for an unknown name and for SEPARATOR, since separators are never stored.
		return (Component) components.get(key);
	} // getComponent

	/**
	 * Gets the tool buttons.
	 * @return the tool buttons of this panel.
	 */
	public Component[] getToolButtons() {

		// Gathers matching children of the tool bar in two passes, one per class name, then copies
		// them into an array in the order they were collected.
		Vector vector = new Vector(0);
		GuiUtils.collectComponents(toolBar, vector, JButton.class.getName());
		GuiUtils.collectComponents(toolBar, vector, DropDownButton.class.getName());

		int size = vector.size();
		Component[] buttons = new Component[size];
		for (int idx = 0; idx < size; idx++) {
			buttons[idx] = (Component) vector.elementAt(idx);
		}
		vector.removeAllElements();

		return buttons;

	} // getToolButtons

	/**
	 * Adds an action listener to all tool bar buttons.
	 * @param listener the event listener to be triggered.
	 */
	public void addActionListener2(ActionListener listener) {
		// Attaches the listener to every button already present; the vector entry below makes
		// setItems and addItem attach it to later buttons as well.
		for (Enumeration e = components.keys(); e.hasMoreElements();) {
			Component component = (Component) components.get(e.nextElement());
			if (component instanceof JButton) {
				((JButton) component).addActionListener(listener);
			}
		}
		// The contains check keeps at most one vector entry per listener.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	} // addActionListener2

	/**
	 * Removes an action listener from all tool bar buttons.
	 * @param listener the event listener to be removed.
	 */
	public void removeActionListener2(ActionListener listener) {
		// Detaches the listener from every present button and drops it from the vector, so buttons
		// built afterwards no longer receive it.
		for (Enumeration e = components.keys(); e.hasMoreElements();) {
			Component component = (Component) components.get(e.nextElement());
			if (component instanceof JButton) {
				((JButton) component).removeActionListener(listener);
			}
		}
		listeners.remove(listener);
	} // removeActionListener2

	/**
	 * Sets the table component.
	 * @param tableComponent the data table component to be used.
	 * @exception IllegalArgumentException thrown if the specified table component is not supported.
	 */
	public void setTableComponent(Component tableComponent) {
		// Only a TablePanel is accepted. The bar subscribes to its table's selection model, so
		// valueChanged runs on each change, and the enabled states are computed once right away.
		// Any other type throws IllegalArgumentException naming its class; a null argument fails
		// at getClass with NullPointerException.
		if (tableComponent instanceof TablePanel) {
			((TablePanel) tableComponent).getTable().getSelectionModel().addListSelectionListener(this);
			this.tableComponent = tableComponent;
			updateEnabledState();
		} else {
			String clazz = tableComponent.getClass().getName();
			throw new IllegalArgumentException("Table component type " + clazz + " is not supported");
		}
	} // setTableComponent

	/**
	 * Creates the item components natively.
	 * @return the component constructed, <b>null</b> if nothing else available.
	 */
	private static Component createItemComponent(String name, MenuEntry[] subItems) {
		// Returns a preset button for each of the 21 action names and null for any other name,
		// including SEPARATOR. The second createButton argument is the enabling pattern. Tooltip
		// and button name are translations looked up under this class with the TOOLTIP_ and POPUP_
		// keys declared on the constructor.
		Component component = null;
		switch (name) {
		case ADD:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_ADD"),
		ADD_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_ADD"));
			break;
		case DELETE:
			component = createButton(subItems, "+", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_DELETE"),
		DELETE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_DELETE"));
			break;
		case EDIT:
			component = createButton(subItems, "1", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_EDIT"),
		EDIT_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_EDIT"));
			break;
		case VIEW:
			component = createButton(subItems, "1", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_VIEW"),
		VIEW_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_VIEW"));
			break;
		case RENAME:
			component = createButton(subItems, "1", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_RENAME"),
		RENAME_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_RENAME"));
			break;
		case HELP:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_HELP"),
		HELP_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_HELP"));
			break;
		case REFRESH:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_REFRESH"),
		REFRESH_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_REFRESH"));
			break;
		case PRINT:
			// Print is the only preset whose pattern depends on the environment: it gets always
			// when a PrintingManager is registered under that key and reports printing support,
			// and never otherwise. The choice is fixed when the button is created.
			PrintingManager printingMgr = (PrintingManager) CommonsCore.getEventValue("PrintingManager", null);
			boolean enabled = printingMgr != null && printingMgr.isPrintingSupported();
			component = createButton(subItems, enabled ? "always" : "never", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_PRINT"),
		PRINT_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_PRINT"));
			break;
		case OPEN:
			component = createButton(subItems, "1", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_OPEN"),
		OPEN_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_OPEN"));
			break;
		case CUT:
			component = createButton(subItems, "+", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_CUT"),
		CUT_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_CUT"));
			break;
		case COPY:
			component = createButton(subItems, "+", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_COPY"),
		COPY_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_COPY"));
			break;
		case PASTE:
			component = createButton(subItems, "never", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_PASTE"),
		PASTE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_PASTE"));
			break;
		case FIND:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_FIND"),
		FIND_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_FIND"));
			break;
		case SETTINGS:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_SETTINGS"),
		SETTINGS_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_SETTINGS"));
			break;
		case CONNECT:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_CONNECT"),
		CONNECT_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_CONNECT"));
			break;
		case DISCONNECT:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_DISCONNECT"),
		DISCONNECT_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_DISCONNECT"));
			break;
		case ACTIVE:
			component = createButton(subItems, "+", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_ACTIVE"),
		ACTIVE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_ACTIVE"));
			break;
		case INACTIVE:
			component = createButton(subItems, "+", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_INACTIVE"),
		INACTIVE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_INACTIVE"));
			break;
		case TRASH:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_TRASH"),
		TRASH_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_TRASH"));
			break;
		case LOAD_FILE:
			component = createButton(subItems, "always", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_LOAD_FILE"),
		LOAD_FILE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_LOAD_FILE"));
			break;
		case SAVE_FILE:
			component = createButton(subItems, "1", CommonsCore.getText(ActionToolBar.class, "TOOLTIP_SAVE_FILE"),
		SAVE_FILE_ICON, CommonsCore.getText(ActionToolBar.class, "POPUP_SAVE_FILE"));
			break;
		}
		return component;
	} // createItemComponent

	/**
	 * Constructs a tool button, a dropdown button if sub items are given.
	 *
	 * @param subItems
	 *            the sub items to be added (optional).
	 * @param command
	 *            the action command to be used.
	 * @param tooltip
	 *            the tooltip text of the button.
	 * @param icon
	 *            the optional icon URL to be used for the button. May be null.
	 * @param name
	 *            the name of the button.
	 * @return the button component created and configured.
	 */
	private static Component createButton(MenuEntry[] subItems, String command, String tooltip, URL icon,
		String name) {

		// Builds a JButton when subItems is null; any array, even an empty one, yields a
		// DropDownButton with the entries appended in order.
		DropDownButton dropdown = null;
		JButton button = null;
		Component comp = null;

		if (subItems == null) {
			button = new JButton();
			comp = button;
		} else {
			button = dropdown = new DropDownButton();
			((DropDownButton) button).setText(" ");
			comp = dropdown;
			for (int idx2 = 0; idx2 < subItems.length; idx2++) {
				dropdown.addItem(subItems[idx2]);
			}

		}
		button.setToolTipText(tooltip);
		// The command set here is the enabling pattern; setItems and addItem read it back before
		// replacing it with the item name.
		button.setActionCommand(command);
		button.setName(name);
		if (icon != null) {
			// The icon is loaded through the shared IconCache, keyed by the URL string. A null
			// URL, for example from a resource that was not found, leaves the button without an
			// icon.
			button.setIcon((ImageIcon) IconCache.getInstance().request(icon.toString()));
		}

		return comp;
	} // createButton

	/**
	 * Returns the created toolbar.
	 * @return the toolbar.
	 */
	public JToolBar getToolBar() {
		return toolBar;
	} // getToolBar

	/**
	 * Determines and sets the state of menu items regarding the current selection.
	 */
	protected void updateEnabledState() {
		// Nothing happens until a TablePanel has been attached. Three passes run in order of
		// precedence, each skipping names that an earlier pass already settled: read-only disables
		// the edit actions, then each SelectionFilter decides from the table, then each pattern is
		// checked against the selected-row count.
		int rowcnt = 0;
		String command = null;
		Component component = null;

		if (tableComponent instanceof TablePanel) {
			// The number of selected rows is the only input the pattern pass uses.
			rowcnt = ((TablePanel) tableComponent).countSelected();
			// Records the names already settled, so a later pass cannot override an earlier one.
			Vector processed = new Vector(0);

			// First go through all edit entries for read-only and disable them
			if (readOnly) {
				// Every edit action present on the bar is disabled, whatever its filter or pattern
				// would give.
				for (Enumeration e = components.keys(); e.hasMoreElements();) {
					command = (String) e.nextElement();
					if (isEditAction(command)) {
						((Component) components.get(command)).setEnabled(false);
						processed.addElement(command);
					}
				}
			}
			if (tableComponent != null) {
				for (Enumeration e = selectionFilters.keys(); e.hasMoreElements();) {
					command = (String) e.nextElement();
					if (processed.contains(command)) {
						continue;
					}
					// The filter receives the whole table component, not the row count.
					SelectionFilter sf = (SelectionFilter) selectionFilters.get(command);

					component = (Component) components.get(command);

					// Set status according to the selection filter
					component.setEnabled(sf.acceptSelection(tableComponent));
					processed.addElement(command);
				}
			}

			// Go through all assigned commands and adapt enabled state.
			for (Enumeration e = commands.keys(); e.hasMoreElements();) {
				command = (String) e.nextElement();
				if (processed.contains(command)) {
					continue;
				}
				// For example, with three rows selected, a Refresh button with pattern always is
				// set from ConfigItem.appliesTo(always, 3), and an Edit button with pattern 1 is
				// decided by the same call with the count 3.
				component = (Component) components.get(command);

				String key = (String) commands.get(command);

				if(key !=null) {
					// Set status according to the number of selected rows
					component.setEnabled(ConfigItem.appliesTo(key, rowcnt));
				}
			}
			processed.removeAllElements();
		}
	} // updateEnabledState

	/**
	 * Locks or unlocks the toolbar for read-only usage.
	 *
	 * @param flag
	 *            the flag indicating a locking state. Locking disables the edit actions.
	 */
	public void setReadOnly(boolean flag) {
		// Re-evaluates at once, so locking disables the edit actions immediately. With no table
		// attached the flag is only stored and takes effect when setTableComponent runs.
		readOnly = flag;
		updateEnabledState();
	} // setReadOnly

	/**
	 * Determines whether the toolbar is set to read-only.
	 * @return the setting of the read-only flag.
	 */
	public boolean isReadOnly() {
		return readOnly;
	} // isReadOnly

	/**
	 * Determines whether the specified command follows an edit action.
	 *
	 * @param command
	 *            the command to be checked.
	 * @return the result of the check. <b>true</b> means that the specified command is a edit action.
	 */
	public boolean isEditAction(String command) {
		// Thirteen names count as edit actions. View, Help, Refresh, Print, Find, Settings,
		// Connect and Disconnect are not disabled by read-only mode, nor is any custom name. A
		// null command throws NullPointerException.
		return command.equals(ADD) ||
				command.equals(DELETE) ||
				command.equals(EDIT) ||
				command.equals(RENAME) ||
				command.equals(OPEN) ||
				command.equals(CUT) ||
				command.equals(COPY) ||
				command.equals(PASTE) ||
				command.equals(ACTIVE) ||
				command.equals(INACTIVE) ||
				command.equals(TRASH) ||
				command.equals(LOAD_FILE) ||
				command.equals(SAVE_FILE);
	} // isEditAction

// -----------------------------------------------
// Interface: ListSelectionListener
// -----------------------------------------------

	/**
	 * Called whenever the value of the selection changes.
	 *
	 * @param event
	 *            the list selection event.
	 */
	public void valueChanged(ListSelectionEvent event) {
		// Events fired while the selection is still changing are skipped, so the states are
		// recomputed once per finished change.
		if (event.getValueIsAdjusting()) {
			return;
		}
		updateEnabledState();
	} // valueChanged

// -----------------------------------------------
// Initializer methods
// -----------------------------------------------

	private void initToolBar() {

		// Created first, because setItems, addItem, getToolButtons and getToolBar all work on this
		// field.
		toolBar = new JToolBar();
		setName("this");

		// The panel lays out its single tool bar centered with no gaps. The bar cannot be dragged
		// off and highlights buttons under the mouse.
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setName("toolBar");
		this.add(toolBar);

	} // initToolBar

} // ActionToolBar
