package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.r.renderer.StringRenderer;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.util.FormatProperties;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Defines an {@link OptionsUnit OptionsUnit} for {@link OptionsDialog OptionsDialog} to change
 * which optional messages should still be shown to the user.</p>
 * <p>This unit displays a list of options with a checkbox each on whether to display the respective
 * dialog.</p>
 * <p>The dialogs are registered with {@link #addDialog(java.lang.String, java.lang.String,
 * java.lang.String) }</p>
 * <p>The user's choices are stored using {@link #storeUnit(java.lang.String,
 * com.lf.commons.config.Configuration)}.</p>
 *
 * @see OptionsUnit
 *
 */
@SuppressWarnings("rawtypes")
public class SuppressedDialogUnit extends JPanel implements
		OptionsUnit, ConfigurableUnit, ActionListener {

	public static URL ICON_SMALL = SuppressedDialogUnit.class.getResource("/com/lf/commons/resource/window_delete_16.png");

	// the columns for the dialog's table
	protected String[] dialogsColumns = null;

	// classes for the columns
	protected Class[] dialogsClasses = new Class[] {
		String.class, String.class, Boolean.class, String.class
	};

	// the data for the table
	protected Object[][] dialogsData = new Object[0][4];

	// the tree model of this unit (if used in a options tree dialog)
	protected DefaultTreeModel model = null;

	// indicates whether the this unit has been initialized
	protected boolean initialized = false;

	// matches of a search operation, null if not in search mode at the moment
	protected Vector matches = null;

	// dialogs registered with addDialog(...)
	protected FormatProperties allowedDialogIDs = null;

	/**
	 * Creates a new configuration unit for suppressing previous opt-out dialogs.
	 */
	@Translations(entries={
		@TranslationEntry(key="OVERVIEW_TEXT", value="Disabled Dialogs"),
		@TranslationEntry(key="TITLE", value="Reactivate dialogs that have been opted out before"),
		@TranslationEntry(key="COLUMN_TYPE", value="Dialog Type"),
		@TranslationEntry(key="COLUMN_DESC", value="Description"),
		@TranslationEntry(key="COLUMN_ENABLED", value="Enabled")
	})
	public SuppressedDialogUnit() {
		// Outside a GUI builder, the components are built lazily in init when the unit is first
		// shown, so fields such as tableDialogs stay null until then.
		if(Beans.isDesignTime()) {
			initComponents();
		}
	}


	/**
	 * Initializes this unit.
	 */
	protected void init() {
		// Guards against repeated calls from unitBecomesShown so the components, model and
		// listeners are built only once.
		if(initialized) {
			return;
		}
		initialized = true;

		// initComponents must run first because everything below uses tableDialogs and the buttons
		// it creates.
		initComponents();
		CommonsCore.registerObject(this, SuppressedDialogUnit.class);

		// create columns from language strings
		dialogsColumns = new String[] {
			CommonsCore.getText(SuppressedDialogUnit.class, "COLUMN_TYPE"),
			CommonsCore.getText(SuppressedDialogUnit.class, "COLUMN_DESC"),
			CommonsCore.getText(SuppressedDialogUnit.class, "COLUMN_ENABLED")
		};

		// assign the table model
		AbstractTableModel model = new AbstractTableModel() {
			public int getColumnCount() {
				// Three headers are defined while each data row holds four values; the fourth
				// value, the id, is never shown as a column.
				return dialogsColumns.length;
			}
			public String getColumnName(int columnIndex) {
				return dialogsColumns[columnIndex];
			}
			public Class getColumnClass(int columnIndex) {
				return dialogsClasses[columnIndex];
			}
			public int getRowCount() {
				return dialogsData.length;
			}
			public Object getValueAt(int rowIndex, int columnIndex) {
				return dialogsData[rowIndex][columnIndex];
			}
			public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
				dialogsData[rowIndex][columnIndex] = aValue;
			}
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only the enabled checkbox column can be edited; the type and description columns
				// are read-only.
				return (columnIndex == 2);
			}
		};
		try {
			final Runnable setter = () -> {
				tableDialogs.setModel(model);
			};
			// Swing models must be set on the event dispatch thread; running directly there avoids
			// the deadlock invokeAndWait would cause.
			if (SwingUtilities.isEventDispatchThread()) {
				setter.run();
			}
			else {
				SwingUtilities.invokeAndWait(setter);
			}
		}
		catch(Exception e) {
			// ignore interrupt or InvocationTargetException
		}
		// The widths are set after the model is assigned because assigning a model rebuilds the
		// column model.
		tableDialogs.getColumnModel().getColumn(0).setPreferredWidth(120);
		tableDialogs.getColumnModel().getColumn(1).setPreferredWidth(240);
		tableDialogs.getColumnModel().getColumn(2).setPreferredWidth(50);

		tableDialogs.setShowGrid(true);
		// don't allow reordering of columns
		tableDialogs.getTableHeader().setReorderingAllowed(false);
		// use a StringRenderer for text
		tableDialogs.setDefaultRenderer(String.class, new StringRenderer());

		// add listeners to buttons now too
		buttonEnable_I18N.addActionListener(this);
		// Listeners are added here rather than in initComponents so design-time construction has
		// no listeners.
		buttonDisable_I18N.addActionListener(this);
	}

	/**
	 * Removes anything that might cause memory leaks when removed.
	 * @throws java.lang.Throwable if something goes wrong when freeing resources of super call
	 */
	protected void finalize() throws Throwable {
		super.finalize();

		// kill any matchs that might be still referenced
		if(matches != null) {
			matches.removeAllElements();
		}
		// dispose data
		if(allowedDialogIDs != null) {
			allowedDialogIDs.clear();
		}
	}



	/**
	 * Adds a new optional dialog to the list of dialogs that can be suppressed later. This must be
	 * added, so the user can see, which dialogs could be still shown.
	 *
	 * @param id the id of the dialog
	 * @param title the title to display in the user interface
	 * @param description the dialog's description
	 */
	public synchronized void addDialog(String id, String title, String description) {
		// create storage
		if (allowedDialogIDs == null) {
			// Storage is created when the first dialog is registered; configureUnit needs at least
			// one call to addDialog first.
			allowedDialogIDs = new FormatProperties(1);
		}
		// Title and description are checked so the values copied into the table rows are never
		// null.
		if (title == null) {
			throw new NullPointerException();
		}
		if (description == null) {
			throw new NullPointerException();
		}
		// Registering an id again replaces its earlier title and description.
		allowedDialogIDs.put(id, new Object[] {
			title, description});
	}

	/**
	 * Configures the suppressed dialogs from the given configuration. This will remove the current
	 * suppressions that are set so far.
	 *
	 * @param prefix the prefix for keys in configuration
	 * @param configuration the stored configuration
	 */
	public void configureUnit(String prefix, Configuration configuration) {
		// load the column widths
		ComponentStateUtils.restoreTable(prefix, configuration, tableDialogs, "tableDialogs");


		// read all properties
		final int listSize = allowedDialogIDs.size();
		// Only registered ids survive, so entries stored for dialogs that were never passed to
		// addDialog are dropped here and disappear on the next storeUnit.
		FormatProperties properties = new FormatProperties(listSize);

		// At least the first listSize stored indices are read, where listSize is the number of
		// registered dialogs; reading continues beyond that while further stored ids follow.
		for (int i = 0; i < listSize || configuration.contains(prefix + ":" + (i + 1) + ".id"); i++) {
			try {
				// test for existing entries
				if (configuration.contains(prefix + ":" + (i + 1) + ".id")) {
					String id = (String) configuration.getObject(prefix + ":" + (i + 1) + ".id", String.class);
					// A stored id without an enabled key counts as enabled.
					boolean enabled = configuration.getBoolean(prefix + ":" + (i + 1) + ".enabled", true);
					// skip ids that are not registered
					if (id != null && allowedDialogIDs.containsKey(id)) {
						properties.put(id, Boolean.valueOf(enabled));
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}

		// retrieve the cached data in form of <code>dialogsData</code>
		dialogsData = new Object[listSize][4];
		int index = 0;
		// The order of rows follows the enumeration of allowedDialogIDs, not the stored indices,
		// so a row's position can differ from the index it was loaded from.
		for (Enumeration e = allowedDialogIDs.keys(); e.hasMoreElements(); index++) {
			String id = (String) e.nextElement();
			Object[] temp = (Object[]) allowedDialogIDs.get(id);
			Boolean enabled = (Boolean) properties.get(id);
			dialogsData[index][0] = temp[0];
			dialogsData[index][1] = temp[1];
			// Dialogs with no stored entry start enabled, so a newly registered dialog shows as
			// enabled until the user changes it.
			dialogsData[index][2] = enabled != null ? (boolean) enabled.booleanValue() : true;
			dialogsData[index][3] = id;
		}
		properties.clear();

		// tell table that the data has been changed
		((AbstractTableModel) tableDialogs.getModel()).fireTableDataChanged();
		tableDialogs.invalidate();
		tableDialogs.repaint();
	}

	/**
	 * Saves the dialog list and the to enabled/disabled values to the given configuration. Calling
	 * this method will replace the current values that are stored in the given evironment.
	 *
	 * @param prefix the prefix for all keys to store in configuration
	 * @param configuration where to store the configuration
	 */
	public void storeUnit(String prefix, Configuration configuration) {
		// store the column widths
		ComponentStateUtils.saveTable(prefix, configuration, tableDialogs, "tableDialogs");

		// reset count first
		int listSize = 0;
		// store all dialog entries
		for (int i = 0; i < dialogsData.length; i++) {
			// Rows with a null id or null enabled value are skipped but the key index still uses
			// i, so skipped rows leave gaps and the count can be lower than the highest index
			// written.
			if (dialogsData[i][3] != null && dialogsData[i][2] != null) {
				configuration.setObject(prefix + ":" + (i + 1) + ".id", dialogsData[i][3]);
				configuration.setBoolean(prefix + ":" + (i + 1) + ".enabled", ((Boolean) dialogsData[i][2]).booleanValue());
				// Counts only the rows actually written; this value both becomes the stored count
				// and marks where surplus removal starts.
				listSize++;
			}
		}

		// set the count
		configuration.setInt(prefix + ":count", listSize);
		// remove surplus elements, if there were any
		ComponentStateUtils.removeIndexedEntries(configuration, listSize + 1, prefix + ":%index%.id");
		// Entries from listSize + 1 upward are removed so a shorter list does not leave older
		// entries that getShowDialog would still find while walking the indices.
		ComponentStateUtils.removeIndexedEntries(configuration, listSize + 1, prefix + ":%index%.enabled");
	}



	/**
	 * Saves the dialog list and the to enabled/disabled values from the list of default values to
	 * the given configuration. Calling this method will replace the current values that might be
	 * set before in the given evironment.
	 *
	 * @param prefix the prefix for all keys to store in configuration
	 * @param configuration where to store the configuration
	 * @param listingInfos contains all properties that should be set, the <code>boolean</code>s must
	 * hold the values that define whether the dialog enabled
	 */
	public static void storeDefaultValues(String prefix, Configuration configuration, FormatProperties listingInfos) {
		if (prefix == null) {
			throw new NullPointerException();
		}
		int listSize = 0;

		// set the count
		configuration.setInt(prefix + ":count", listingInfos.size());
		// store all dialog entries
		for (Enumeration e = listingInfos.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			// Every value must be a Boolean, otherwise the cast fails and the entries written so
			// far stay in the configuration.
			boolean enabled = ((Boolean) listingInfos.get(id)).booleanValue();

			// Indices are assigned in enumeration order, starting at 1.
			configuration.setObject(prefix + ":" + (listSize + 1) + ".id", id);
			configuration.setBoolean(prefix + ":" + (listSize + 1) + ".enabled", enabled);

			listSize++;
		}
	}



	/**
	 * Informs the unit that it has been registered.
	 *
	 * @param workspace the workspace that now includes the unit
	 * @param prefixKey the prefix for keys in configuration
	 */
	public void unitRegistered(Workspace workspace, String prefixKey) {
		// nothing to do
	}

	/**
	 * Informs the unit that it has been unregistered.
	 *
	 * @param workspace the workspace that has stored the unit
	 * @param prefixKey the prefix for keys in configuration
	 */
	public void unitUnregistered(Workspace workspace, String prefixKey) {
		// nothing to do
	}



	/**
	 * Determines the index of a given dialog in our list.
	 *
	 * @param id the id of the dialog to search
	 * @return index of the dialog, -1 if there is no such type in table
	 */
	protected int getRowIndex(String id) {
		for (int i = 0; i < dialogsData.length; i++) {
			// Each row must have an id in column 3, otherwise this comparison throws.
			if (dialogsData[i][3].equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the number of dialogs currently enabled/known by this dialog management.
	 *
	 * @return count of dialogs
	 */
	public int getDialogCount() {
		return dialogsData.length;
	}

	/**
	 * Gets the overview text.
	 *
	 * @return the overview text
	 */
	public String getText() {
		return CommonsCore.getText(SuppressedDialogUnit.class, "OVERVIEW_TEXT");
	}

	/**
	 * Get the unit's 32x32 icon.
	 *
	 * @return the large icon
	 */
	public ImageIcon getBigIcon() {
		return GuiUtils.getIconOfSize(getSmallIcon(), 32);
	}

	/**
	 * Get the unit's 16x16 icon.
	 *
	 * @return the small icon
	 */
	public ImageIcon getSmallIcon() {
		// The icon is looked up through the cache using the resource URL as its key.
		return (ImageIcon) IconCache.getInstance().request(ICON_SMALL.toString());
	}

	/**
	 * Gets the title of this option unit.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return CommonsCore.getText(SuppressedDialogUnit.class, "TITLE");
	}

	/**
	 * Gets the options component to show on the right side of the dialog.
	 *
	 * @return the containing <code>Component</code>
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * Searches the options unit by highlighting matching components & moving scrollbars.
	 *
	 * @param text the text to locate
	 * @return the number of matches found
	 */
	public synchronized int find(String text) {
		// The matches are kept so resetSearch can clear their highlighting later.
		matches = new Vector(0);

		// collect all components inside this panel
		GuiUtils.collectComponents(this, matches, null);

		// remove components that did not contain the search string
		ComponentHighlighter.removeNonMatching(matches, text);

		// indicate the number of matches found
		return matches.size();
	}

	/**
	 * Resets the highlighting for the last search operation.
	 *
	 * @param text the text that has been searched for ('needle')
	 */
	public synchronized void resetSearch(String text) {
		// Expects a preceding call to find, because matches is null otherwise.
		ComponentHighlighter.resetComponents(matches, text);
		// get rid of references
		matches.removeAllElements();
		matches = null;
	}



	/**
	 * Determines whether the settings of this unit have been modified.
	 *
	 * @return <code>true</code> if the unit's settings have changed
	 */
	public boolean isModified() {
		// treated as modified once the unit has been initialized
		return initialized;
	}

	/**
	 * Checks, if the input is valid. Returns <code>false</code> if this unit cannot be left yet.
	 * This happens, for example, if the entered data is invalid.
	 *
	 * @return true if the input is valid, false otherwise
	 */
	public boolean isInputValid() {
		// input is always valid
		return true;
	}

	/**
	 * This is called internally to inform the unit that it has been added to a
	 * <code>OptionsDialog</code>.
	 *
	 * @param dialog the options dialog this is added to
	 * @param sublistTitle holds the name of the superior group
	 */
	public void unitAdded(OptionsDialog dialog, final String sublistTitle) {
		// not interested
	}

	/**
	 * This is called internally to inform the unit that it has been removed from a
	 * <code>OptionsDialog</code>.
	 *
	 * @param dialog the options dialog this was added to
	 * @param sublistTitle holds the name of the superior group
	 */
	public void unitRemoved(OptionsDialog dialog, final String sublistTitle) {
		// not interested
	}

	/**
	 * Informs the unit that it becomes shown. Initializes the unit on first call.
	 */
	public void unitBecomesShown() {
		// we are now ready for everything
		init();
	}

	/**
	 * Informs the unit that it becomes hidden.
	 */
	public void unitBecomesHidden() {
		// nothing to do
	}

	/**
	 * Informs the unit that it is visible.
	 */
	public void unitIsShowing() {
		// ignored
	}

	/**
	 * Informs the unit that it is hidden currently.
	 */
	public void unitIsHiding() {
		// ignored
	}



	/**
	 * Gets the <code>JTable</code> that shows all dialogs. By modification of this table, you can
	 * change the column layout.
	 *
	 * @return the <code>JTable</code> that is used for showing the dialogs
	 */
	public JTable getDialogsTable() {
		return tableDialogs;
	}


	/**
	 * Determines whether a specific dialog should be shown or if it has been disabled by the user
	 * before.
	 *
	 * @param prefix the prefix for all keys to store in configuration
	 * @param c the configuration with exclusion entries
	 * @param id determines the id of the dialog whose supression state is requested
	 * @param defaultValue the default value to return, if no entry was stored yet
	 * @return whether the dialog associated with the given id should be shown
	 */
	public static boolean getShowDialog(String prefix, Configuration c, String id, boolean defaultValue) {
		try {
			int i = 0;
			// Entries are numbered from 1 and the walk stops at the first missing id, so a gap in
			// the numbering hides every entry after it.
			String t = (String) c.getObject(prefix + ":" + (i + 1) + ".id", String.class, null);
			while (t != null) {
				// is this the requested id?
				if (t.equals(id)) {
					// extract the enabled status
					return c.getBoolean(prefix + ":" + (i + 1) + ".enabled", false);
				}
				// next entry
				t = (String) c.getObject(prefix + ":" + (++i + 1) + ".id", String.class, null);
			}
			// Reached when no stored entry has this id, including when there are no entries at
			// all.
			return defaultValue;
		} catch (Exception ex) {
			CommonsCore.logException(ex);
			// Any failure while reading the configuration is logged and answered with the caller's
			// default.
			return defaultValue;
		}
	}

	/**
	 * Controls whether a specific dialog should be shown or if it has been disabled by the user
	 * before. Disable it, by calling this method with <code>false</code>, enable it by calling again
	 * with <code>true</code>.
	 *
	 * @param prefix the prefix for all keys to store in configuration
	 * @param c the configuration with exclusion entries
	 * @param id determines the id of the dialog whose supression states are modified
	 * @param show the new value
	 */
	public static void setShowDialog(String prefix, Configuration c, String id, boolean show) {
		try {
			int i = 0;
			String t = (String) c.getObject(prefix + ":" + (i + 1) + ".id", String.class, null);
			// Ids that are already stored are updated; an id that is not found is added as a new
			// entry after the last one.
			boolean found = false;
			while (t != null) {
				// is this the requested id?
				if (t.equals(id)) {
					// store new enabled status
					c.setBoolean(prefix + ":" + (i + 1) + ".enabled", show);
					found = true;
				}
				// next entry
				t = (String) c.getObject(prefix + ":" + (++i + 1) + ".id", String.class, null);
			}
			if (!found) {
				c.setObject(prefix + ":" + (i + 1) + ".id", id);
				c.setBoolean(prefix + ":" + (i + 1) + ".enabled", show);
				c.setInt(prefix + ":count", i + 1);
			}
		} catch (Exception ex) {
			CommonsCore.logException(ex);
		}
	}


	/**
	 * Builds the components and layout of this panel.
	 */
	private void initComponents() {
		JPanel panel1 = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		tableDialogs = new JTable();
		JPanel panel2 = new JPanel();
		buttonEnable_I18N = new JButton();
		buttonDisable_I18N = new JButton();

		// ======== this ========
		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		setLayout(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL}}));
		((TableLayout)getLayout()).setHGap(10);
		((TableLayout)getLayout()).setVGap(5);

		// ======== panel1 ========
		{
			panel1.setBorder(new EmptyBorder(5, 0, 0, 0));
			panel1.setName("panel1");
			panel1.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL, TableLayout.PREFERRED}}));
			((TableLayout)panel1.getLayout()).setHGap(10);
			((TableLayout)panel1.getLayout()).setVGap(5);

			// ======== scrollPane1 ========
			{
				scrollPane1.setName("scrollPane1");

				// ---- tableDialogs ----
				tableDialogs.setModel(new DefaultTableModel(
					new Object[][] {
					},
					new String[] {
						"Dialog Type", "Description", "Enabled"
					}
				));
				tableDialogs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				tableDialogs.setName("tableDialogs");
				scrollPane1.setViewportView(tableDialogs);
			}
			panel1.add(scrollPane1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			// ======== panel2 ========
			{
				panel2.setName("panel2");
				panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

				// ---- buttonEnable_I18N ----
				buttonEnable_I18N.setText("Enable All");
				buttonEnable_I18N.setToolTipText("Click here to enable all listed dialogs");
				buttonEnable_I18N.setActionCommand("actionEnable");
				buttonEnable_I18N.setName("buttonEnable_I18N");
				panel2.add(buttonEnable_I18N);

				// ---- buttonDisable_I18N ----
				buttonDisable_I18N.setText("Disable All");
				buttonDisable_I18N.setToolTipText("Click here to disable all listed dialogs");
				buttonDisable_I18N.setActionCommand("actionDisable");
				buttonDisable_I18N.setName("buttonDisable_I18N");
				panel2.add(buttonDisable_I18N);
			}
			panel1.add(panel2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panel1, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}

	private JTable tableDialogs;
	private JButton buttonEnable_I18N;
	private JButton buttonDisable_I18N;

	/**
	 * Reacts on button/menu activations that are assigned to this form.
	 *
	 * @param e holds the event that has just occured.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Deferred to the event dispatch thread so the data update and the table refresh run
		// together with other Swing work.
		SwingUtilities.invokeLater(() -> {
			// enable if enable-all button pressed
			boolean enable = e.getSource() == buttonEnable_I18N;
			// set all values to desired state
			for (int i = 0; i < dialogsData.length; i++) {
				dialogsData[i][2] = enable;
			}
			// tell table that the data has been changed
			((AbstractTableModel) tableDialogs.getModel()).fireTableDataChanged();
			tableDialogs.invalidate();
			tableDialogs.repaint();
		});
	}
}
