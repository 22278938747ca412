/*
 * Shows each Look & Feel known to the settings with its themes, its descriptive fields and the
 * properties of a chosen theme. update() builds a cache keyed by display name, with one
 * Configuration per Look & Feel, by creating each class through reflection. setStatus() fills the
 * same cache from a Configuration of the numbered form written by getStatusStatic(). Both paths
 * end in updateList, whose selection fires valueChanged. valueChanged reads the cache to fill the
 * text fields and the theme list, then the property table through tableData. Table and split pane
 * state is saved and restored through the ConfigurableUnit methods.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.lookandfeel.LookAndFeels;
import com.lf.commons.lookandfeel.ThemedLookAndFeel;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <code>StatusTab</code> implementation that shows Look & Feel settings.
 */
public class LookAndFeelTab extends JPanel implements StatusTab,
		ConfigurableUnit, ListSelectionListener {
	/**
	 * Returned by isUpdatable; the constructor sets it to false and only setUpdatable changes it
	 * afterwards.
	 */
	private boolean updatable;
	/**
	 * Property/value rows read by the anonymous table model on every call; valueChanged replaces
	 * the whole array and then fires a data change, and it starts with zero rows.
	 */
	Object[][] tableData = new Object[0][2];
	/**
	 * Maps a display name to a Configuration with keys name, desc, class, supported, native,
	 * themes, themeprops.N (N counted from 1) and activetheme; null until update or setStatus
	 * runs.
	 */
	private FormatProperties cachePLAFByDisplayName;
	private JSplitPane splitPane;
	private JLabel labelTitle_I18N;
	private JList listLookAndFeels;
	private JSplitPane splitPane2;
	private JSplitPane splitPane3;
	private JLabel labelThemes_I18N;
	private JList listThemes;
	JTable tableProps;
	private JPanel panelData;
	private JLabel labelLaF_I18N;
	private JTextField textFieldName;
	private JLabel labelDescription_I18N;
	private JTextField textFieldDesc;
	private JLabel labelClass_I18N;
	private JTextField textFieldClass;
	private JLabel labelSupported_I18N;
	private JTextField textFieldSupported;
	private JLabel labelNative_I18N;
	private JTextField textFieldNative;

	/**
	 * Creates the Look&Feel Tab.
	 */
	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Look & Feels"),
			@TranslationEntry(key = "PROPERTY", value = "Property"),
			@TranslationEntry(key = "YES", value = "Yes"),
			@TranslationEntry(key = "NO", value = "No"),
			@TranslationEntry(key = "VALUE", value = "Value") })
	public LookAndFeelTab() {
		// Builds the components first, because everything below uses these fields; at design time
		// the constructor stops here and leaves just the component tree.
		initComponents();

		if (Beans.isDesignTime()) {
			return;
		}

		// register object
		CommonsCore.registerObject(this, LookAndFeelTab.class);

		// table model
		final String[] names = new String[] {
				CommonsCore.getText(LookAndFeelTab.class, "PROPERTY"),
				CommonsCore.getText(LookAndFeelTab.class, "VALUE") };

		// Column names are localized once here, and rows come straight from tableData, so swapping
		// that array and firing a change is all a refresh needs.
		TableModel tableModel = new AbstractTableModel() {
			public int getColumnCount() {
				return names.length;
			}

			public Class getColumnClass(int index) {
				return String.class;
			}

			public String getColumnName(int column) {
				return names[column];
			}

			public int getRowCount() {
				return tableData.length;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				return tableData[rowIndex][columnIndex];
			}
		};

		// set model
		try {
			// The worker's construct does no work; its finished callback is where the custom model
			// replaces the placeholder DefaultTableModel from initComponents.
			BackgroundWorker worker = new BackgroundWorker(1) {
				@Override
				public Object construct() {
					return null;
				}

				@Override
				public void finished() {
					// Until this runs the table still has the DefaultTableModel, which is also an
					// AbstractTableModel, so the cast in valueChanged holds either way.
					tableProps.setModel(tableModel);
					tableProps.getTableHeader().setReorderingAllowed(false);
				}
			};

			worker.start();
		} catch (Exception ignore) {
		}

		// not updatable
		this.updatable = false;

		// add listeners
		listLookAndFeels.addListSelectionListener(this);
		// Both lists share this listener, and valueChanged tells them apart by the event source.
		listThemes.addListSelectionListener(this);

		// hide data
		panelData.setVisible(false);

		// set table cell renderer
		this.tableProps.setDefaultRenderer(String.class,
				new TooltipCellRenderer());
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Empties the cache map when the panel is finalized.
		if (this.cachePLAFByDisplayName != null) {
			this.cachePLAFByDisplayName.clear();
		}
	}

	// implement

	/**
	 * @see com.lf.commons.dialog.StatusTab#getTitle()
	 */
	public String getTitle() {
		return CommonsCore.getText(LookAndFeelTab.class, "TITLE");
	}

	/**
	 * @see com.lf.commons.dialog.StatusTab#getComponent()
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * @see com.lf.commons.dialog.StatusTab#isUpdatable()
	 */
	public boolean isUpdatable() {
		return this.updatable;
	}

	public void setUpdatable(boolean b) {
		this.updatable = b;
	}

	/**
	 * @see com.lf.commons.dialog.StatusTab#update()
	 */
	public synchronized void update() {
		// get look & feel settings
		final LookAndFeelManager settings = LookAndFeels.getSettings();
		// Its display name is matched later against the sorted list entries so that the active
		// entry can be marked and selected.
		final ThemedLookAndFeel activePLAF = settings.getActiveLookAndFeel();

		// get themed plafs
		if (this.cachePLAFByDisplayName != null)
			this.cachePLAFByDisplayName.clear();
		// The cache is rebuilt from the settings on each call, and the old map is emptied before
		// it is replaced.
		this.cachePLAFByDisplayName = createPLAFDataStatic();

		// generate data for display
		final String[] names = settings.getAvailableNames();
		// The list holds display names from getLookAndFeelName, not the registry names, because
		// those are the cache keys that valueChanged looks up.
		final Vector data = new Vector(names.length);
		for (String name : names) {
			ThemedLookAndFeel plaf = settings.getLookAndFeel(name);
			data.addElement(plaf.getLookAndFeelName());
		}

		// Natural String order, so the list order does not depend on the order the settings
		// return.
		Collections.sort(data);
		updateList(data, activePLAF.getLookAndFeelName());
	}

	/**
	 * Builds the name-keyed cache from the current settings without touching any instance, which
	 * lets getStatusStatic use it as well. Each Look & Feel class is created by reflection to read
	 * its description and flags. If a display name repeats, the later entry replaces the earlier
	 * one.
	 */
	protected static FormatProperties createPLAFDataStatic() {
		// create
		final FormatProperties plafs = new FormatProperties(0);

		// get look & feel settings
		final LookAndFeelManager settings = LookAndFeels.getSettings();

		// generate data for cache
		final String[] names = settings.getAvailableNames();

		for (String name : names) {
			ThemedLookAndFeel themedPLAF = settings.getLookAndFeel(name);

			// create property holder
			final Configuration cfg = new Configuration();
			// The entry goes into the map before the reflective work, so a Look & Feel whose class
			// cannot be loaded still appears, holding the fallback values set in the catch block.
			plafs.put(themedPLAF.getLookAndFeelName(), cfg);

			// Class.forName plus newInstance can raise checked exceptions and linkage errors;
			// catching Throwable sends all of them to the fallback values.
			try {
				// create plaf
				final LookAndFeel plaf = (LookAndFeel) Class.forName(
						themedPLAF.getClassName()).newInstance();

				// get all themes
				final String[] themes = themedPLAF.getThemeNames();

				// put name, desc, etc.
				cfg.setObject("name", themedPLAF.getLookAndFeelName());
				cfg.setObject("desc", plaf.getDescription());
				cfg.setObject("class", plaf.getClass().getName());
				cfg.setBoolean("supported", plaf.isSupportedLookAndFeel());
				cfg.setBoolean("native", plaf.isNativeLookAndFeel());

				// put all themes
				cfg.setObject("themes", themes);

				// set properties for each theme and one active theme
				String activeTheme = null;
				// The active theme is the first one, in array order, that acceptsTheme allows; for
				// themes {A, B, C} where B and C are accepted it becomes B, and if none is
				// accepted an empty string is stored.
				for (int tidx = 0; tidx < themes.length; tidx++) {
					// put active theme
					if (activeTheme == null
							&& themedPLAF.acceptsTheme(themes[tidx])) {
						activeTheme = themes[tidx];
					}

					// put theme
					final Properties props = themedPLAF
							.getTheme(themes[tidx]);
					// Keys count from 1, so themes[0] is stored under themeprops.1; valueChanged
					// and both status methods use the same offset.
					cfg.setObject("themeprops." + (tidx + 1),
							ConfigUtils.convertFromProperties(props));
				}

				// active theme
				cfg.setObject("activetheme", activeTheme != null ? activeTheme
						: "");
			} catch (Throwable t) {
				// println exception
				CommonsCore.logException(t);

				// set empty properties
				cfg.setObject("name", "");
				// On failure the stored fields are blanked while the map key keeps the display
				// name, so the list still shows the entry. supported and native default to true,
				// and the empty themes array leaves the theme list empty.
				cfg.setObject("desc", "");
				cfg.setObject("class", "");
				cfg.setBoolean("supported", true);
				cfg.setBoolean("native", true);
				cfg.setObject("themes", new String[0]);
				cfg.setObject("activetheme", "");
			}
		}

		// return data
		return plafs;
	}

	/**
	 * @see com.lf.commons.dialog.StatusTab#reset()
	 */
	public void reset() {
	}

	/**
	 * Updates the list of Look&Feels.
	 */
	private void updateList(Vector data, String activePLAF) {
		// remove current list
		listLookAndFeels.removeAll();

		// set data
		listLookAndFeels.setListData(data);

		// set active index
		int index = data.indexOf(activePLAF);
		// A list model built by setListData from a Vector reads that same Vector, so replacing the
		// element here changes what is shown. For [Metal, Nimbus, Windows] with Nimbus active, the
		// insert at 1 shifts the plain Nimbus to 2, and removing 2 leaves the italic HTML entry at
		// 1.
		if (index != -1) {
			data.insertElementAt("<html><i>" + activePLAF + "</i></html>",
					index);
			data.remove(index + 1);
		}

		if (index != -1) {
			// Selecting fires valueChanged, which strips the HTML again to find the cache key; if
			// the active name is not in the list, nothing is selected and the data panel stays as
			// it was.
			listLookAndFeels.setSelectedIndex(index);
		}
	}

	/**
	 * Returns the status of the tab.
	 */
	public ActionDataSource getStatus() {
		return getStatusStatic();
	}

	/**
	 * Works without an instance: it builds a fresh cache, flattens it into a single Configuration
	 * with keys of the form idx.field, and then clears the temporary map.
	 */
	public static ActionDataSource getStatusStatic() {
		try {
			// localized strings
			final String title = CommonsCore.getDefaultText(
					LookAndFeelTab.class, "TITLE");
			// Supported and native are written as these yes/no texts rather than as booleans.
			final String yes = CommonsCore.getDefaultText(LookAndFeelTab.class,
					"YES");
			final String no = CommonsCore.getDefaultText(LookAndFeelTab.class,
					"NO");

			// create property holder
			final Configuration cfg = new Configuration();
			cfg.setComment(CommonsCore
					.getText(Workspace.class, "CONFIG_COMMENT"));
			// Uncompressed UTF-8 output with sorted keys, so the written configuration has a
			// stable key order.
			cfg.setCompression("UNCOMPRESSED");
			cfg.setEncoding(String.valueOf(StandardCharsets.UTF_8));
			cfg.setSorting(true);

			// get look & feel settings
			final ThemedLookAndFeel activePLAF = LookAndFeels.getSettings()
					.getActiveLookAndFeel();

			// get data
			final FormatProperties plafs = createPLAFDataStatic();

			// put count
			cfg.setInt("count", plafs.size());

			// put active
			cfg.setObject("active", activePLAF.getLookAndFeelName());

			// put each look & feel
			int idx = 1;
			// idx starts at 1 and goes up once per map key, in enumeration order rather than
			// sorted order; the second Look & Feel's first theme ends up under 2.themeprops.1.
			for (Enumeration en = plafs.keys(); en.hasMoreElements(); idx++) {
				Configuration plaf = (Configuration) plafs.get(en
						.nextElement());
				cfg.setObject(idx + ".name",
						plaf.getObject("name", String.class));
				cfg.setObject(idx + ".desc",
						plaf.getObject("desc", String.class));
				cfg.setObject(idx + ".class",
						plaf.getObject("class", String.class));
				cfg.setObject(idx + ".supported", plaf.getBoolean("supported") ? yes
						: no);
				cfg.setObject(idx + ".native", plaf.getBoolean("native") ? yes
						: no);
				String[] themes = plaf.getObject("themes",
						String[].class);
				cfg.setObject(idx + ".themes", themes);
				for (int tidx = 0; tidx < themes.length; tidx++) {
					cfg.setObject(
							idx + ".themeprops." + (tidx + 1),
							plaf.getObject("themeprops." + (tidx + 1),
									Configuration.class));
				}
				cfg.setObject(idx + ".activetheme",
						plaf.getObject("activetheme", String.class));
			}

			// clear plafs
			plafs.clear();

			// return config
			return new ConfigurationDataSource(title, null,
					new Date(), null, cfg, ActionDataSource.ACTION_UNKNOWN);
		} catch (Exception ignore) {
			// Any failure is logged and the caller gets null instead of a data source.
			CommonsCore.logException(ignore);
			return null;
		}
	}

	/**
	 * Sets the status of the tab.
	 */
	public void setStatus(ActionDataSource status) {
		// A null status is rejected at once rather than being wrapped in the
		// IllegalArgumentException below.
		if (status == null) {
			// check if null
			throw new NullPointerException();
		}

		// Only a ConfigurationDataSource is accepted; any other type fails the cast, and that
		// failure leaves as IllegalArgumentException.
		try {
			// get configuration
			final Configuration cfg = ((ConfigurationDataSource) status)
					.getConfiguration();

			// create local data
			final FormatProperties plafs = new FormatProperties(0);
			final Vector names = new Vector(0);

			// get count
			int count = cfg.getInt("count", 0);

			// get active
			final String activePLAF = cfg.getObject("active",
					String.class);

			// Reads entries 1 to count; when count is absent it defaults to 0, giving an empty
			// cache and an empty list.
			for (int idx = 1; idx <= count; idx++) {
				String name = cfg.getObject(idx + ".name",
						String.class);
				names.addElement(name);

				Configuration plaf = new Configuration();
				plaf.setObject("name",
						cfg.getObject(idx + ".name", String.class));
				plaf.setObject("desc",
						cfg.getObject(idx + ".desc", String.class));
				plaf.setObject("class",
						cfg.getObject(idx + ".class", String.class));
				// supported and native are copied as the stored strings, in the form
				// getStatusStatic wrote them.
				plaf.setObject("supported",
						cfg.getObject(idx + ".supported", String.class));
				plaf.setObject("native",
						cfg.getObject(idx + ".native", String.class));
				String[] themes = cfg.getObject(idx + ".themes",
						String[].class);
				plaf.setObject("themes", themes);
				for (int tidx = 0; tidx < themes.length; tidx++)
					plaf.setObject(
							"themeprops." + (tidx + 1),
							cfg.getObject(idx + ".themeprops." + (tidx + 1),
									Configuration.class));
				plaf.setObject("activetheme",
						cfg.getObject(idx + ".activetheme", String.class));

				// Entries are keyed by their stored name, which matches the display names placed
				// in the list.
				plafs.put(name, plaf);
			}

			if (this.cachePLAFByDisplayName != null)
				this.cachePLAFByDisplayName.clear();
			// The cache is replaced only after every entry has been read, so an input that fails
			// partway leaves the previous cache in place.
			this.cachePLAFByDisplayName = plafs;

			Collections.sort(names);
			updateList(names, activePLAF);
		} catch (Exception ignore) {
			CommonsCore.logException(ignore);
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	// ConfigurableUnit

	/**
	 * @see com.lf.commons.config2.ConfigurableUnit#configureUnit(java.lang.String,
	 *      com.lf.commons.config.Configuration)
	 */
	public void configureUnit(String path, Configuration cfg) {
		// restore states
		ComponentStateUtils.restoreTable(path, cfg, this.tableProps,
				"tableProps");
		// State is read under the given path with one key per component; storeUnit writes the same
		// keys, so the saved layout comes back on restore.
		ComponentStateUtils.restoreSplitPane(path, cfg, this.splitPane,
				"splitPane");
		ComponentStateUtils.restoreSplitPane(path, cfg, this.splitPane2,
				"splitPane2");
		ComponentStateUtils.restoreSplitPane(path, cfg, this.splitPane3,
				"splitPane3");
	}

	/**
	 * @see com.lf.commons.config2.ConfigurableUnit#storeUnit(java.lang.String,
	 *      com.lf.commons.config.Configuration)
	 */
	public void storeUnit(String path, Configuration cfg) {
		// save states
		ComponentStateUtils.saveTable(path, cfg, this.tableProps, "tableProps");
		// Uses the same component keys as configureUnit so that the two round-trip.
		ComponentStateUtils.saveSplitPane(path, cfg, this.splitPane,
				"splitPane");
		ComponentStateUtils.saveSplitPane(path, cfg, this.splitPane2,
				"splitPane2");
		ComponentStateUtils.saveSplitPane(path, cfg, this.splitPane3,
				"splitPane3");
	}

	/** @see com.lf.commons.config2.ConfigurableUnit#unitRegistered(com.lf.commons.config2.Workspace, java.lang.String) */
	public void unitRegistered(Workspace workspace, String id) {}

	/** @see com.lf.commons.config2.ConfigurableUnit#unitUnregistered(com.lf.commons.config2.Workspace, java.lang.String) */
	public void unitUnregistered(Workspace workspace, String id) {}

	/**
	 * Does nothing with the dialog.
	 */
	public void setDialog(StatusDialog dialog) {
	}

	/** Builds the component tree. */
	private void initComponents() {
		// Builds the layout: the Look & Feel list on the left, with themes and properties above
		// and the detail fields below on the right; the detail panel stays hidden until a
		// selection is made.
		splitPane = new JSplitPane();
		JPanel panel2 = new JPanel();
		labelTitle_I18N = new JLabel();
		JScrollPane scrollPane1 = new JScrollPane();
		listLookAndFeels = new JList();
		splitPane2 = new JSplitPane();
		splitPane3 = new JSplitPane();
		JPanel panel1 = new JPanel();
		labelThemes_I18N = new JLabel();
		JScrollPane scrollPane2 = new JScrollPane();
		listThemes = new JList();
		JScrollPane scrollPane3 = new JScrollPane();
		tableProps = new JTable();
		JScrollPane panel3 = new JScrollPane();
		panelData = new JPanel();
		labelLaF_I18N = new JLabel();
		JLabel label7 = new JLabel();
		textFieldName = new JTextField();
		labelDescription_I18N = new JLabel();
		textFieldDesc = new JTextField();
		labelClass_I18N = new JLabel();
		textFieldClass = new JTextField();
		labelSupported_I18N = new JLabel();
		textFieldSupported = new JTextField();
		labelNative_I18N = new JLabel();
		textFieldNative = new JTextField();
		
		//======== this ========
		setName("this");
		setLayout(new BorderLayout());
		
		//======== splitPane ========
		{
			// Weight 0.3 gives the left list 30% of any extra width, and the divider starts 130
			// pixels from the left.
			splitPane.setResizeWeight(0.3);
			splitPane.setContinuousLayout(true);
			splitPane.setDividerLocation(130);
			splitPane.setName("splitPane");
			
			//======== panel2 ========
			{
				panel2.setName("panel2");
				panel2.setLayout(new BorderLayout());
				
				//---- labelTitle_I18N ----
				labelTitle_I18N.setText("Look & Feels");
				labelTitle_I18N.setName("labelTitle_I18N");
				panel2.add(labelTitle_I18N, BorderLayout.NORTH);
				
				//======== scrollPane1 ========
				{
					scrollPane1.setName("scrollPane1");
					
					//---- listLookAndFeels ----
					listLookAndFeels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					listLookAndFeels.setName("listLookAndFeels");
					scrollPane1.setViewportView(listLookAndFeels);
				}
				panel2.add(scrollPane1, BorderLayout.CENTER);
			}
			splitPane.setLeftComponent(panel2);
			
			//======== splitPane2 ========
			{
				// Vertical split, with the themes/table split on top and the scrollable detail
				// panel underneath, its divider starting at 200 pixels.
				splitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
				splitPane2.setDividerLocation(200);
				splitPane2.setName("splitPane2");
				
				//======== splitPane3 ========
				{
					splitPane3.setDividerLocation(130);
					splitPane3.setName("splitPane3");
					
					//======== panel1 ========
					{
						panel1.setName("panel1");
						panel1.setLayout(new BorderLayout());
						
						//---- labelThemes_I18N ----
						labelThemes_I18N.setText("Themes");
						labelThemes_I18N.setName("labelThemes_I18N");
						panel1.add(labelThemes_I18N, BorderLayout.NORTH);
						
						//======== scrollPane2 ========
						{
							scrollPane2.setName("scrollPane2");
							
							//---- listThemes ----
							listThemes.setName("listThemes");
							scrollPane2.setViewportView(listThemes);
						}
						panel1.add(scrollPane2, BorderLayout.CENTER);
					}
					splitPane3.setLeftComponent(panel1);
					
					//======== scrollPane3 ========
					{
						scrollPane3.setName("scrollPane3");
						
						//---- tableProps ----
						tableProps.setModel(new DefaultTableModel(
							new Object[][] {
								{null, null},
							},
							new String[] {
								"Property", "Value"
							}
						));
						// The one-row placeholder model stays until the constructor's worker
						// installs the model backed by tableData.
						tableProps.setName("tableProps");
						scrollPane3.setViewportView(tableProps);
					}
					splitPane3.setRightComponent(scrollPane3);
				}
				splitPane2.setTopComponent(splitPane3);
				
				//======== panel3 ========
				{
					panel3.setName("panel3");
					
					//======== panelData ========
					{
						panelData.setBorder(new EmptyBorder(10, 10, 10, 10));
						panelData.setName("panelData");
						// Three columns (label, spacer, field that fills) and six rows: five
						// preferred rows for the fields and a last row that fills and takes up
						// extra height.
						panelData.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
						((TableLayout)panelData.getLayout()).setVGap(2);
						
						//---- labelLaF_I18N ----
						labelLaF_I18N.setText("Look & Feel:");
						labelLaF_I18N.setName("labelLaF_I18N");
						panelData.add(labelLaF_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- label7 ----
						label7.setText("   ");
						label7.setName("label7");
						// The blank label in column 1 gives that preferred-size column its width,
						// which puts a gap between every label and its field.
						panelData.add(label7, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- textFieldName ----
						textFieldName.setEditable(false);
						textFieldName.setName("textFieldName");
						// Each field sits in column 2 on the same row as its label, and every
						// field is read-only.
						panelData.add(textFieldName, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
						
						//---- labelDescription_I18N ----
						labelDescription_I18N.setText("Description:");
						labelDescription_I18N.setName("labelDescription_I18N");
						panelData.add(labelDescription_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
						
						//---- textFieldDesc ----
						textFieldDesc.setEditable(false);
						textFieldDesc.setName("textFieldDesc");
						panelData.add(textFieldDesc, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));
						
						//---- labelClass_I18N ----
						labelClass_I18N.setText("Class:");
						labelClass_I18N.setName("labelClass_I18N");
						panelData.add(labelClass_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
						
						//---- textFieldClass ----
						textFieldClass.setEditable(false);
						textFieldClass.setName("textFieldClass");
						panelData.add(textFieldClass, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.FULL, TableLayout.FULL));
						
						//---- labelSupported_I18N ----
						labelSupported_I18N.setText("Supported:");
						labelSupported_I18N.setName("labelSupported_I18N");
						panelData.add(labelSupported_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));
						
						//---- textFieldSupported ----
						textFieldSupported.setEditable(false);
						textFieldSupported.setName("textFieldSupported");
						panelData.add(textFieldSupported, new TableLayoutConstraints(2, 3, 2, 3, TableLayout.FULL, TableLayout.FULL));
						
						//---- labelNative_I18N ----
						labelNative_I18N.setText("Native:");
						labelNative_I18N.setName("labelNative_I18N");
						panelData.add(labelNative_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayout.FULL, TableLayout.FULL));
						
						//---- textFieldNative ----
						textFieldNative.setEditable(false);
						textFieldNative.setName("textFieldNative");
						panelData.add(textFieldNative, new TableLayoutConstraints(2, 4, 2, 4, TableLayout.FULL, TableLayout.FULL));
					}
					panel3.setViewportView(panelData);
				}
				splitPane2.setBottomComponent(panel3);
			}
			splitPane.setRightComponent(splitPane2);
		}
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Handles both lists. A Look & Feel selection fills the detail fields and the theme list, and
	 * a theme selection fills the property table from the cached theme properties.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		if (source == listLookAndFeels) {
			String displayName = (String) listLookAndFeels.getSelectedValue();
			// A null value means the selection was cleared, so the themes are emptied and the
			// details are hidden.
			if (displayName == null) {
				// hide all
				listThemes.setListData(new Vector(0));
				panelData.setVisible(false);
				return;
			} else {
				// remove html
				final String nameOfPLAF = StringUtils2.stripHtml(displayName);

				// get localized strings
				String yes = CommonsCore.getText(LookAndFeelTab.class, "YES");
				// Localized texts shown in place of the supported and native flags.
				String no = CommonsCore.getText(LookAndFeelTab.class, "NO");

				// get properties
				final Configuration cfg = (Configuration) this.cachePLAFByDisplayName
						.get(nameOfPLAF);

				// Any failure while filling the fields is logged and not passed on, so the panel
				// stays as it was.
				try {
					// set name
					this.textFieldName.setText(cfg.getObject(
							"name", String.class));
					this.textFieldDesc.setText(cfg.getObject(
							"desc", String.class));
					this.textFieldClass.setText(cfg.getObject(
							"class", String.class));
					this.textFieldSupported.setText(cfg
							.getBoolean("supported") ? yes : no);
					this.textFieldNative.setText(cfg.getBoolean("native") ? yes
							: no);

					// show data
					panelData.setVisible(true);

					// get all themes
					final String[] themes = cfg.getObject(
							"themes", String[].class);
					// Stays -1 when no theme equals activetheme; an empty activetheme matches
					// nothing, and then no theme is selected.
					int selIndex = -1;
					String activeTheme = cfg.getObject(
							"activetheme", String.class);
					for (int idx = 0; idx < themes.length; idx++) {
						if (themes[idx].equals(activeTheme)) {
							// The active theme is shown in italic HTML; the listThemes branch
							// strips this markup before it compares names.
							themes[idx] = "<html><i>" + themes[idx]
									+ "</i></html>";
							selIndex = idx;
							// Only the first matching theme is marked.
							break;
						}
					}
					listThemes.setListData(themes);

					if (selIndex != -1) {
						// This selection fires the listThemes branch, which loads that theme's
						// properties into the table.
						listThemes.setSelectedIndex(selIndex);
					}
				} catch (Exception ignore) {
					CommonsCore.logException(ignore);
				}
			}
		} else if (source == listThemes) {
			// get selected properties
			Configuration selProperties = null;

			// get selected plaf
			String displayNameOfPLAF = (String) listLookAndFeels
					.getSelectedValue();
			// With no Look & Feel selected, selProperties stays null and the table is emptied
			// below.
			if (displayNameOfPLAF != null) {
				// remove html
				final String nameOfPLAF = StringUtils2
						.stripHtml(displayNameOfPLAF);

				// get theme name
				final String displayNameOfTheme = (String) listThemes
						.getSelectedValue();
				if (displayNameOfTheme != null) {
					// remove html
					final String nameOfTheme = StringUtils2
							.stripHtml(displayNameOfTheme);

					// get selected look&feel configuration
					String idx = null;
					final Configuration cfg = (Configuration) this.cachePLAFByDisplayName
							.get(nameOfPLAF);

					try {
						// get theme index
						final String[] themes = cfg.getObject(
								"themes", String[].class);
						for (int tidx = 0; tidx < themes.length; tidx++) {
							// The name with its HTML stripped is compared with the plain names
							// kept in the cached themes array.
							if (themes[tidx].equals(nameOfTheme)) {
								// found
								idx = "themeprops." + (tidx + 1);
								break;
							}
						}

						// get properties
						if (idx != null) {
							selProperties = cfg.getObject(
									idx, Configuration.class);
						}
					} catch (Exception ignore) {
						CommonsCore.logException(ignore);
					}
				}
			}

			// create new if needed
			if (selProperties == null)
				selProperties = new Configuration();

			// build table data
			this.tableData = new Object[selProperties.size()][2];
			// The rows come out in the order that getSortedVariables returns; an empty
			// Configuration gives zero rows, which clears the table.
			int idx = 0;
			final Vector symVals = ConfigUtils.getSortedVariables(selProperties);
			for (Iterator en = symVals.iterator(); en.hasNext(); idx++) {
				// get sym and val
				String sym = (String) en.next();
				// Values are read as Strings with an empty default. A licenseKey value then has
				// each character replaced by an asterisk, so AB12 is shown as ****.
				String val = selProperties.getObject(sym,
						String.class, "");

				// mask license keys
				if (sym.equals("licenseKey"))
					val = val.replaceAll(".", "*");

				// set data
				this.tableData[idx][0] = sym;
				this.tableData[idx][1] = val;
			}

			// reset model
			((AbstractTableModel) this.tableProps.getModel())
					.fireTableDataChanged();
			// Invalidating and repainting after the data-change event make the table lay out and
			// draw the new rows.
			this.tableProps.invalidate();
			this.tableProps.repaint();
		}
	}
}
