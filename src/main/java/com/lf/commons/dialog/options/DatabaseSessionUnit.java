package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.table.PageNavigator;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Default option unit to configure the session window. This unit can 
 * be used as a normal options unit and prompts you for the session's default
 * settings (initial connections and default number of list entries)
 * 
 */
public class DatabaseSessionUnit extends JPanel implements OptionsUnit, ConfigurableUnit {
	
	/**
	 * This is the default icon associated with this options unit
	 * 
	 */
	public static URL ICON_SMALL = DatabaseSessionUnit.class.getResource("/com/lf/commons/resource/data_16.png");
	
	/**
	 * No auto connect at all
	 * 
	 */
	public static int MODE_NONE = 1;
	
	/**
	 * Restore at startup
	 * 
	 */
	public static int MODE_RESTORE = 2;

	/**
	 * The unit's initialization status
	 * 
	 */
	protected boolean initialized = false;

	/**
	 * The list of temporary matches found for the last search procedure. By default, is
	 * set to null because not instantiated. This field is set during the search and nulled
	 * afterwards
	 * 
	 */
	protected Vector matches = null;

	/**
	 * The options dialog that has been set, if any
	 * 
	 */
	protected OptionsDialog parent = null;
	private JPanel panelInitialDir_I18N;
	private JRadioButton radioButtonNone_I18N;
	private JRadioButton radioButtonRestore_I18N;
	private JPanel panelSession_I18N;
	private JLabel labelListEntries_I18N;
	private JComboBox comboBoxListEntries_I18N;

	/**
	 * Creates the unit. In design mode the components are created right away, otherwise
	 * when the unit becomes shown
	 */
	@Translations(
		entries = {
			@TranslationEntry( key = "TEXT", value = "Session Window"),
			@TranslationEntry( key ="TITLE", value = "Here are the options of the database session docking window"),
			@TranslationEntry( key ="BORDER_TITLE", value = "Initial Database Connections"),
			@TranslationEntry( key ="BORDER_TITLE_SESSION", value = "Database Session Settings")
		}
	)
	public DatabaseSessionUnit() {
		super();
		
		// Outside a GUI builder the components are built lazily by init(), so the component fields
		// stay null until the unit is first shown.
		if (Beans.isDesignTime())
			initComponents();
	}

	/**
	 * Initialize the unit
	 * 
	 */
	protected void init() {
		// unitBecomesShown() may fire on every display; this guard makes sure components are built
		// and the object registered only once.
		if (this.initialized)
			return;

		// Now go ahead
		this.initialized = true;
		
		// Create the components
		initComponents();
		
		// Register the class
		CommonsCore.registerObject(this, DatabaseSessionUnit.class);
		
		// Set the borders
		LocaleUtils.setBorderTitle(this.panelInitialDir_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE"));
		// The border titles set in initComponents() are fixed English texts; here they are
		// replaced with the translated ones.
		LocaleUtils.setBorderTitle(this.panelSession_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE_SESSION"));
		
		// Prepare the page navigator
		PageNavigator.populateCountBox(this.comboBoxListEntries_I18N, null);
	}

	/**
	 * Makes sure the data structure is cleared up
	 * 
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		// matches is only non-null between find() and resetSearch(), so it may be null here.
		if (this.matches != null)
			this.matches.removeAllElements();
	}

	/**
	 * Retrieves the unit's configuration state stored in the config object
	 * 
	 * @param configName String, should never be null
	 * @param config Configuration
	 */
	public void configureUnit(String configName, Configuration config) {
		// The key suffixes must match the ones used by storeUnit() and the static accessors
		// ("radioButtonNone", "radioButtonRestore", "comboBoxListEntries"). These calls read the
		// component fields, so they need init() to have run first.
		ComponentStateUtils.restoreRadioButton(configName, config, this.radioButtonNone_I18N, "radioButtonNone");
		ComponentStateUtils.restoreRadioButton(configName, config, this.radioButtonRestore_I18N, "radioButtonRestore");
		ComponentStateUtils.restoreComboBoxSelection(configName, config, this.comboBoxListEntries_I18N, "comboBoxListEntries");
	}

	/**
	 * This method should be notified when the unit should store its state
	 * 
	 * @param configName String, should never be null
	 * @param config Configuration
	 */
	public void storeUnit(String configName, Configuration config) {
		// These calls read the component fields, so the unit must have been initialized first.
		// They write the same keys as configureUnit() and the static setters.
		ComponentStateUtils.saveRadioButton(configName, config, this.radioButtonNone_I18N, "radioButtonNone");
		ComponentStateUtils.saveRadioButton(configName, config, this.radioButtonRestore_I18N, "radioButtonRestore");
		ComponentStateUtils.saveComboBoxSelection(configName, config, this.comboBoxListEntries_I18N, "comboBoxListEntries");
	}
	
	/**
	 * Stores the given default values in the configuration
	 * 
	 * @param configName String the configuration name. 
	 * @param config Configuration
	 * @param aConnection int the initial connection mode
	 * @param aListEntries int the default number of list entries
	 */
	public static void storeDefaultValues( String configName, Configuration config, int aConnection, int aListEntries) {
		// First check parameters
		if (configName == null)
			throw new NullPointerException();
		
		// Exactly one flag is true for MODE_NONE or MODE_RESTORE; any other value stores both as
		// false, and getInitialConnectionMode() then returns its default.
		config.setBoolean(configName + ":radioButtonNone.selected", aConnection == MODE_NONE);
		config.setBoolean(configName + ":radioButtonRestore.selected", aConnection == MODE_RESTORE);
		// The value is stored under ":comboBoxListEntries.selection", the key getListEntries()
		// reads back as an int.
		config.setObject(configName + ":comboBoxListEntries.selection", aListEntries);
	}

	/**
	 * Called by the unit workspace when the unit is registered
	 * 
	 * @param ws The registering workspace
	 * @param configName String, the name used to register the unit
	 */
	public void unitRegistered(Workspace ws, String configName) {
	}

	/**
	 * Called by the unit workspace when the unit has been unregistered
	 * 
	 * @param ws The registering workspace
	 * @param configName String, the name used to register the unit
	 */
	public void unitUnregistered(Workspace ws, String configName) {
	}

	/**
	 * The unit "nice" name
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getText()
	 * @return String
	 */
	public String getText() {
		return CommonsCore.getText(DatabaseSessionUnit.class, "TEXT");
	}

	/**
	 * getBigIcon
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getBigIcon()
	 * @return ImageIcon
	 */
	public ImageIcon getBigIcon() {
		// The big icon is the 16-pixel icon scaled to 32 pixels, so both always show the same
		// image.
		return GuiUtils.getIconOfSize(this.getSmallIcon(), 32);
	}

	/**
	 * getSmallIcon
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getSmallIcon()
	 * @return ImageIcon
	 */
	public ImageIcon getSmallIcon() {
		// Icons are cached by URL string, so repeated calls share a single ImageIcon.
		return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());
	}

	/**
	 * getTitle
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getTitle()
	 * @return String
	 */
	public String getTitle() {
		return CommonsCore.getText(DatabaseSessionUnit.class, "TITLE");
	}

	/**
	 * This component is this unit
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#getComponent()
	 * @return Component
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * This method is invoked to highlight components matching the given string
	 * 
	 * @param searchText String
	 * @return int the number of matches found
	 * @see com.lf.commons.dialog.options.OptionsUnit#find(String)
	 */
	public synchronized int find(String searchText) {
		// Instantiate the local structure
		this.matches = new Vector(0);

		// Recursively browse the whole dialog contents
		GuiUtils.collectComponents(this, this.matches, null);

		// Now highlight or not those matches
		ComponentHighlighter.removeNonMatching(this.matches, searchText);

		// The number of matches is returned
		return this.matches.size();
	}

	/**
	 * This method is invoked to reset searching features and unhighlight every possible
	 * components
	 * 
	 * @param searchText String
	 * @see com.lf.commons.dialog.options.OptionsUnit#resetSearch(String)
	 */
	public synchronized void resetSearch(String searchText) {
		// matches is set by find(); calling this without a preceding find() would hit a null
		// matches field.
		ComponentHighlighter.resetComponents(this.matches, searchText);
		this.matches.removeAllElements();
		// Clearing the field lets the next find() start with a fresh list.
		this.matches = null;
	}

	/**
	 * This method is called to know whether the unit inner state has changed. Always
	 * returns false if you are in designer mode
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#isModified()
	 * @return boolean
	 */
	public boolean isModified() {
		// Once the unit has been shown, this reports it as modified whether or not anything
		// changed, so its state is stored every time. Before it is shown it always reports false.
		return this.initialized;
	}

	/**
	 * The current options are valid if one of the connection modes is selected
	 * 
	 * @return boolean
	 * @see com.lf.commons.dialog.options.OptionsUnit#isInputValid()
	 */
	public boolean isInputValid() {
		// The button group allows at most one selection, and radioButtonNone starts selected, so
		// this normally passes. The component fields must exist, so this needs init() or design
		// time.
		return this.radioButtonNone_I18N.isSelected() || this.radioButtonRestore_I18N.isSelected();
	}

	/**
	 * This method is invoked when the unit is added to a dialog and allows the unit
	 * to keep a reference to the parent dialog
	 * 
	 * @param parent OptionsDialog
	 * @param entryName String
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitAdded(OptionsDialog,String )
	 */
	public void unitAdded(OptionsDialog parent, String entryName) {
		// Only the most recent dialog is kept; unitRemoved() does not clear this field.
		this.parent = parent;
	}

	/**
	 * This method is invoked when the tabbed options unit is about to be removed
	 * 
	 * @param parent OptionsDialog
	 * @param entryName String
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitRemoved(OptionsDialog,String )
	 */
	public void unitRemoved(OptionsDialog parent, String entryName) {
	}

	/**
	 * This method is invoked when this unit becomes shown; it initializes the unit
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitBecomesShown()
	 */
	public void unitBecomesShown() {
		// Components are created on the first show, so configureUnit(), storeUnit() and
		// isInputValid() need the unit to have been shown first.
		this.init();
	}

	/**
	 * This method is invoked when this unit has been hidden
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitBecomesHidden()
	 */
	public void unitBecomesHidden() {
	}

	/**
	 * This method is invoked anytime the options dialog puts the unit to show status
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitIsShowing()
	 */
	public void unitIsShowing() {
	}

	/**
	 * This method is invoked anytime the options dialog hides the option unit
	 * 
	 * @see com.lf.commons.dialog.options.OptionsUnit#unitIsHiding()
	 */
	public void unitIsHiding() {
	}
	
	/**
	 * Retrieves the required initial connection mode
	 * 
	 * @param configName String the configuration name
	 * @param config Configuration the configuration structure
	 * @param defaultValue int the default value to return if not found
	 * @return int MODE_NONE, MODE_RESTORE, or the default value
	 */
	public static int getInitialConnectionMode( String configName, Configuration config, int defaultValue) {
		try {
			// The None flag is checked first, so if both flags are somehow true, MODE_NONE wins.
			// If neither is set, the default is returned.
			if (config.getBoolean(configName + ":radioButtonNone.selected", false))
				return MODE_NONE;
			if (config.getBoolean(configName + ":radioButtonRestore.selected", false))
				return MODE_RESTORE;
			
			return defaultValue;
		} catch (Exception e) {
			// A read failure is logged and treated the same as a missing value, so callers always
			// get a mode.
			CommonsCore.logException(e);
			
			return defaultValue;
		}
	}
	
	/**
	 * Sets the initial connection mode
	 * 
	 * @param configName String
	 * @param config Configuration
	 * @param aConnection int
	 */
	public static void setInitialConnectionMode( String configName, Configuration config, int aConnection) {
		try {
			// These are the same keys as storeDefaultValues() writes; an unknown mode stores both
			// flags as false.
			config.setBoolean(configName + ":radioButtonNone.selected", aConnection == MODE_NONE);
			config.setBoolean(configName + ":radioButtonRestore.selected", aConnection == MODE_RESTORE);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	/**
	 * Retrieves the number of list entries to show by default
	 * 
	 * @param configName String the configuration name
	 * @param config Configuration the configuration structure
	 * @param defaultValue int the default value to return if not found
	 * @return int 
	 */
	public static int getListEntries( String configName, Configuration config, int defaultValue) {
		try {
			// Example: if nothing is stored under the key, getInt returns defaultValue, e.g. 50
			// for a call with 50.
			return config.getInt(configName + ":comboBoxListEntries.selection", defaultValue);
		} catch (Exception e) {
			CommonsCore.logException(e);
			
			return defaultValue;
		}
	}
	
	
	/**
	 * Sets the number of list entries to show by default
	 * 
	 * @param configName String
	 * @param config Configuration
	 * @param entries int
	 */
	public static void setListEntries( String configName, Configuration config, int entries) {
		try {
			config.setInt(configName + ":comboBoxListEntries.selection", entries);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

	/**
	 * Creates and lays out the components of the form.
	 */
	private void initComponents() {
	  this.panelInitialDir_I18N = new JPanel();
	  this.radioButtonNone_I18N = new JRadioButton();
	  this.radioButtonRestore_I18N = new JRadioButton();
	  this.panelSession_I18N = new JPanel();
	  this.labelListEntries_I18N = new JLabel();
	  this.comboBoxListEntries_I18N = new JComboBox();
	
	  this.setBorder(new EmptyBorder(10, 5, 5, 5));
	  this.setName("this");
	  // There are two columns (fill, preferred) and two rows. Both child panels span columns 0 to
	  // 1, so each one takes the full width.
	  this.setLayout(new TableLayout(new double[][] {
	    {TableLayout.FILL, TableLayout.PREFERRED},
	        {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
	  ((TableLayout) this.getLayout()).setHGap(10);
	  ((TableLayout) this.getLayout()).setVGap(5);
	
	  this.panelInitialDir_I18N.setBorder(new TitledBorder("Initial Database Connections"));
	  this.panelInitialDir_I18N.setName("panelInitialDir_I18N");
	  this.panelInitialDir_I18N.setLayout(new TableLayout(new double[][] {
	    {TableLayout.PREFERRED, TableLayout.FILL},
	        {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
	
	  this.radioButtonNone_I18N.setText("No connections");
	  // Selecting None as the default makes isInputValid() true right after the components are
	  // created.
	  this.radioButtonNone_I18N.setSelected(true);
	  this.radioButtonNone_I18N.setToolTipText("Automatically start showing no connections at all (empty window)");
	  this.radioButtonNone_I18N.setName("radioButtonNone_I18N");
	  this.panelInitialDir_I18N.add(this.radioButtonNone_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  this.radioButtonRestore_I18N.setText("Restore previous connections");
	  this.radioButtonRestore_I18N.setToolTipText("Automatically start showing the previous connections");
	  this.radioButtonRestore_I18N.setName("radioButtonRestore_I18N");
	  this.panelInitialDir_I18N.add(this.radioButtonRestore_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  this.add(this.panelInitialDir_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  this.panelSession_I18N.setBorder(new TitledBorder(null,
	      "Database Session Settings", TitledBorder.LEADING, TitledBorder.TOP));
	  this.panelSession_I18N.setName("panelSession_I18N");
	  // The rows of 5, preferred and 5 put 5 pixels of padding above and below the label and combo
	  // row (row 1).
	  this.panelSession_I18N.setLayout(new TableLayout(new double[][] {
	    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
	        {5, TableLayout.PREFERRED, 5}}));
	  ((TableLayout) this.panelSession_I18N.getLayout()).setHGap(5);
	
	  this.labelListEntries_I18N.setText("Default number of list entries");
	  this.labelListEntries_I18N.setToolTipText("This global setting is used to display the items of new database sessions");
	  this.labelListEntries_I18N.setBorder(new EmptyBorder(0, 5, 0, 0));
	  this.labelListEntries_I18N.setName("labelListEntries_I18N");
	  this.panelSession_I18N.add(this.labelListEntries_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  this.comboBoxListEntries_I18N.setToolTipText("This global setting is used to display the items of new database sessions");
	  this.comboBoxListEntries_I18N.setName("comboBoxListEntries_I18N");
	  this.panelSession_I18N.add(this.comboBoxListEntries_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  this.add(this.panelSession_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	
	  // The group makes the two radio buttons mutually exclusive, so at most one mode flag is ever
	  // saved as true.
	  ButtonGroup buttonGroup = new ButtonGroup();
	  buttonGroup.add(this.radioButtonNone_I18N);
	  buttonGroup.add(this.radioButtonRestore_I18N);
	}

}
