/*
 * Shows release notes in a modal dialog with a products table, an entries table, a detail area and
 * three filter combo boxes. A caller builds it with an owner, passes loaded notes to
 * setReleaseNotes and calls execute. setReleaseNotes fills the product rows and filter lists, a
 * product selection or filter change rebuilds the entry rows through updateEntries and
 * acceptEntry, and an entry selection fills title, links and text through updateText. Rows live in
 * two Object arrays that each refresh replaces. Layout, split positions, table state and filter
 * choices are saved and restored under the component names set in initComponents.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.TooltipCellRenderer;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class ReleaseNotesDialog extends JDialog implements ConfigurableUnit, ActionListener, ItemListener, ListSelectionListener {
	/**
	 * Icon resource locations whose toString forms serve as IconCache keys in the filter list, the
	 * entry rows and acceptEntry; all three must request the same key for the type filter's
	 * identity comparison to match.
	 */
	public static final URL ICON_NEW			= ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/add_16.png");
	public static final URL ICON_ENHANCEMENT	= ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/lightbulb_on_16.png");
	public static final URL ICON_BUGFIX			= ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/bug_green_16.png");
	public static final URL ICON_SECURITY		= ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/shield_green_16.png");
	public static final URL ICON_MISC			= ReleaseNotesDialog.class.getResource("/com/lf/commons/resource/about_16.png");

	/**
	 * Set only by setReleaseNotes and left non-null only when the notes report isArmed;
	 * updateComps returns early while it is null.
	 */
	private ReleaseNotes releaseNotes = null;
	/**
	 * Fallback id, name and date for a product whose own value is empty; see updateComps.
	 */
	private String currentID = null;
	private String currentName = null;
	private Date currentDate = null;
	/**
	 * Turns true once any product lacked an id and took currentID, after which updateEntries maps
	 * that id back to the empty string before querying the notes; nothing resets it to false.
	 */
	private boolean usedCurrentID = false;

	/**
	 * Row data behind the tables: a product row holds name, release Date and id, and an entry row
	 * holds icon, title, Date, active, change, categories, editions, text and a Vector of name/url
	 * pairs. Both start empty and are replaced, not resized, on each refresh.
	 */
	Object[][] tableDataProducts = new Object[0][3];
	Object[][] tableDataEntries = new Object[0][9];

	/**
	 * Loaded by init from a CommonsCore cache value and overridden by setHelpID, which also
	 * enables the help button.
	 */
	private String helpID = null;

	@Translations (entries = {
			@TranslationEntry (key="TITLE",				value="Release Notes Dialog"),
			@TranslationEntry (key="COL_PRODUCT_NAME",	value="Product"),
			@TranslationEntry (key="COL_PRODUCT_DATE",	value="Released"),
			@TranslationEntry (key="COL_ENTRY_TYPE",	value="Type"),
			@TranslationEntry (key="COL_ENTRY_TITLE",	value="Title"), 
			@TranslationEntry (key="COL_ENTRY_DATE",	value="Date"),
			@TranslationEntry (key="TYPE_NEW",			value="New feature"),
			@TranslationEntry (key="TYPE_ENHANCEMENT",	value="Enhanced functionality"),
			@TranslationEntry (key="TYPE_BUGFIX",		value="Fixed bug"),
			@TranslationEntry (key="TYPE_SECURITY",		value="Security issue solved"),
			@TranslationEntry (key="TYPE_MISC",			value="Miscellaneous change"),
			@TranslationEntry (key="CATEGORIES",		value="Categories"),
			@TranslationEntry (key="EDITIONS",			value="Editions"),
			@TranslationEntry (key="FILTER_TYPES",		value="All types"),
			@TranslationEntry (key="FILTER_CATEGORIES",	value="All categories"),
			@TranslationEntry (key="FILTER_EDITIONS",	value="All editions")
	})
	public ReleaseNotesDialog() throws InstantiationException {
		// The no-argument form exists only for design tools; outside design time it refuses to
		// build.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
		initComponents();
	}

	public ReleaseNotesDialog(Frame owner) {
		// super(owner) must come first in a constructor, so the null check follows it; a
		// design-time instance gets the layout but skips init, which reads texts from CommonsCore
		// and wires the listeners.
		super(owner);
		if (owner == null) throw new NullPointerException("Frame owner must not be null");
		super.setModal(true);
		initComponents();
		if (Beans.isDesignTime()) return;
		init();
	}

	public ReleaseNotesDialog(Dialog owner) {
		// Same sequence as the Frame constructor, for a dialog owner.
		super(owner);
		if (owner == null) throw new NullPointerException("Dialog owner must not be null");
		super.setModal(true);
		initComponents();
		if (Beans.isDesignTime()) return;
		init();
	}

	/**
	 * Runs once per instance after initComponents: replaces the placeholder table models with ones
	 * built on this dialog, sets renderers and column widths, and registers this dialog as
	 * listener for the buttons, both table selections and the three combo boxes. The filter combo
	 * boxes stay empty until setupFilters fills them.
	 */
	private void init() {
		CommonsCore.registerObject(this, ReleaseNotesDialog.class);
		super.setTitle(CommonsCore.getText(ReleaseNotesDialog.class, "TITLE"));
		// A single space, the same value updateText restores when no entry is shown.
		labelTitle.setText(" ");

		buttonClose_I18N.addActionListener(this);
		
		buttonHelp.addActionListener(this);
		
		String colNameProductName	= CommonsCore.getText(ReleaseNotesDialog.class, "COL_PRODUCT_NAME");
		String colNameProductDate	= CommonsCore.getText(ReleaseNotesDialog.class, "COL_PRODUCT_DATE");
		String colNameEntryType		= CommonsCore.getText(ReleaseNotesDialog.class, "COL_ENTRY_TYPE");
		String colNameEntryTitle	= CommonsCore.getText(ReleaseNotesDialog.class, "COL_ENTRY_TITLE");
		String colNameEntryDate		= CommonsCore.getText(ReleaseNotesDialog.class, "COL_ENTRY_DATE");

		String[] colNamesProducts = { colNameProductName, colNameProductDate };
		String[] colNamesEntries = { colNameEntryType, colNameEntryTitle, colNameEntryDate };

		// Two column names while product rows carry three values; the third, the id, is read by
		// updateEntries straight from the row array.
		tableProducts.setModel(new ProductsTableModel(this, colNamesProducts));
		tableProducts.getTableHeader().setReorderingAllowed(false);
		tableProducts.getColumnModel().getColumn(0).setPreferredWidth(160);
		tableProducts.getColumnModel().getColumn(1).setPreferredWidth(80);
		// The date locale comes from the StatusBar text key DATE_TIME_LOCALE; the medium and full
		// formats go to one renderer that both tables share.
		Locale loc = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE"));
		DateFormat dateFormat     = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
		DateFormat dateFormatLong = DateFormat.getDateInstance(DateFormat.FULL, loc);
		DateTableCellRenderer dateRenderer = new DateTableCellRenderer(dateFormat, dateFormatLong);
		tableProducts.setDefaultRenderer(Date.class, dateRenderer);
		TooltipCellRenderer tooltipCellRenderer = new TooltipCellRenderer();
		tableProducts.setDefaultRenderer(String.class, tooltipCellRenderer);
		// Product selection changes reach valueChanged, which rebuilds the entry rows.
		tableProducts.getSelectionModel().addListSelectionListener(this);

		tableEntries.setModel(new EntriesTableModel(this, colNamesEntries));
		tableEntries.getTableHeader().setReorderingAllowed(false);
		// Column 0 holds the change-type icon, hence the narrow width; those cells are drawn by
		// ChangeTypeIconRenderer, registered for the ImageIcon column class.
		tableEntries.getColumnModel().getColumn(0).setPreferredWidth(35);
		tableEntries.getColumnModel().getColumn(1).setPreferredWidth(310);
		tableEntries.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableEntries.setDefaultRenderer(Date.class, dateRenderer);
		IconCache iconCache = IconCache.getInstance();
		tableEntries.setDefaultRenderer(ImageIcon.class, new ChangeTypeIconRenderer(this, iconCache));
		tableEntries.setDefaultRenderer(String.class, tooltipCellRenderer);
		tableEntries.getSelectionModel().addListSelectionListener(this);

		// Registered before setupFilters adds items, so filling the combo boxes already fires
		// itemStateChanged and runs updateEntries.
		comboBoxTypes.addItemListener(this);
		comboBoxCategories.addItemListener(this);
		comboBoxEditions.addItemListener(this);

		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_NOTES_DIALOG");
	}

	/**
	 * The int is used as the key code with no modifiers, so passing the Escape key code makes that
	 * key hide the dialog: the root pane action arrives in actionPerformed with the root pane as
	 * source. The default close operation is turned off and window closing goes to
	 * ReleaseNotesDialogCloseListener.
	 */
	public void allowEscapeOnKeyStroke(int modifier) {
		KeyStroke stroke = KeyStroke.getKeyStroke(modifier, 0);
		super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new ReleaseNotesDialogCloseListener(this));
	}

	/**
	 * Null notes raise NullPointerException. Notes that are not armed are rejected: all four
	 * fields are cleared again and IllegalArgumentException is thrown, so no unarmed notes stay
	 * stored. Armed notes fill the product table and filters at once through updateComps.
	 */
	public void setReleaseNotes(ReleaseNotes rn, String currentID, String currentName, Date currentDate) {
		if (rn == null) throw new NullPointerException();
		releaseNotes = rn;
		this.currentID = currentID;
		this.currentName = currentName;
		this.currentDate = currentDate;
		if (releaseNotes.isArmed()) {
			updateComps();
		} else {
			releaseNotes = null;
			this.currentID = null;
			this.currentName = null;
			this.currentDate = null;
			throw new IllegalArgumentException("The release notes could not be loaded");
		}
	}

	/**
	 * Rebuilds the product rows from the notes, updates the count in the products label, then
	 * appends the filter choices.
	 */
	private void updateComps() {
		if ((releaseNotes == null) || !releaseNotes.isArmed()) return;

		Vector products = releaseNotes.getProducts();
		// A null list is treated as no products, giving an empty table and a label without a
		// count.
		if (products == null) products = new Vector(0);

		tableDataProducts = new Object[products.size()][3];
		int count = products.size();
		int index = -1;
		for (int i = 0; i < count; i++) {
			Properties p = (Properties)products.elementAt(i);
			String id = p.getProperty("id", "");
			String name = p.getProperty("name", "");
			String date = p.getProperty("date", "");
			// Empty name, id or date fall back to the values given to setReleaseNotes. For
			// example, with product ids "a", "" and "b" and currentID "X", row 1 shows id "X",
			// index becomes 1 and usedCurrentID turns true; if several ids are empty, index ends
			// at the last of them.
			if (name.isEmpty() && (currentName != null)) {
				name = currentName;
			}
			if (id.isEmpty() && (currentID != null)) {
				id = currentID;
				usedCurrentID = true;
				index = i;
			}
			// A non-empty date is parsed as yyyy-MM-dd; an empty date with no currentDate, or an
			// unparsable one, leaves the cell null because the parse exception is ignored.
			Date dateDate = null;
			if (date.isEmpty() && (currentDate != null)) {
				dateDate = currentDate;
			} else {
				try {
					dateDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
				} catch (Exception e) {
				}
			}
			tableDataProducts[i][0] = name;
			tableDataProducts[i][1] = dateDate;
			tableDataProducts[i][2] = id;
		}

		// With three products the label reads the translated text, two spaces and "(3)"; with none
		// it shows the text alone.
		String textLabel = CommonsCore.getText(ReleaseNotesDialog.class, "labelProducts.text");
		if (count > 0) {
			labelProducts_I18N.setText(textLabel + "  (" + count + ")");
		} else {
			labelProducts_I18N.setText(textLabel);
		}
		// The row array now holds everything the table shows, so the Vector from getProducts is
		// emptied before the model is told the data changed.
		products.removeAllElements();
		((AbstractTableModel)tableProducts.getModel()).fireTableDataChanged();
		tableProducts.invalidate();
		tableProducts.repaint();
		// index stays -1 unless a row took currentID, so only then is a row preselected.
		if (index != -1) {
			// selects the current product row from a separate thread
			new InitialSelectionWorker(this, 1, index).start();
		}

		setupFilters();
	}

	/**
	 * Appends the filter choices; each combo box gets an all-entries item at index 0, which
	 * acceptEntry treats as no filter. Type items are text/icon pairs, category and edition items
	 * are String pairs of id and display text with a null id in the first item. Items are
	 * appended, not replaced, so each call lengthens the lists.
	 */
	private void setupFilters() {
		IconCache iconCache = IconCache.getInstance();

		// types
		Object[] item;

		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "FILTER_TYPES");
		item[1] = null;
		comboBoxTypes.addItem(item);

		// Each type item pairs the translated label with the cached icon; acceptEntry identifies
		// the chosen type only by that icon object.
		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_NEW");
		item[1] = iconCache.request(ICON_NEW.toString());
		comboBoxTypes.addItem(item);

		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT");
		item[1] = iconCache.request(ICON_ENHANCEMENT.toString());
		comboBoxTypes.addItem(item);

		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_BUGFIX");
		item[1] = iconCache.request(ICON_BUGFIX.toString());
		comboBoxTypes.addItem(item);

		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_SECURITY");
		item[1] = iconCache.request(ICON_SECURITY.toString());
		comboBoxTypes.addItem(item);

		item = new Object[2];
		item[0] = CommonsCore.getText(ReleaseNotesDialog.class, "TYPE_MISC");
		item[1] = iconCache.request(ICON_MISC.toString());
		comboBoxTypes.addItem(item);

		// ChangeTypeListRenderer draws these Object pairs; the shared CategoryEditionListRenderer
		// draws the String pairs of the other two lists.
		comboBoxTypes.setRenderer(new ChangeTypeListRenderer(this));

		// categories
		item = new String[2];
		item[0] = null;
		item[1] = CommonsCore.getText(ReleaseNotesDialog.class, "FILTER_CATEGORIES");
		comboBoxCategories.addItem(item);

		// Each element must be a String array whose first value is the id that acceptEntry matches
		// against an entry's categories list.
		Vector categories = releaseNotes.getCategories(true);
		int count = categories.size();
		for (int i = 0; i < count; i++) {
			item = (String[])categories.elementAt(i);
			comboBoxCategories.addItem(item);
		}

		CategoryEditionListRenderer renderer = new CategoryEditionListRenderer(this);
		comboBoxCategories.setRenderer(renderer);

		// editions
		item = new String[2];
		item[0] = null;
		item[1] = CommonsCore.getText(ReleaseNotesDialog.class, "FILTER_EDITIONS");
		comboBoxEditions.addItem(item);

		// Editions have the same shape as categories: id first, display text second.
		Vector editions = releaseNotes.getEditions();
		count = editions.size();
		for (int i = 0; i < count; i++) {
			item = (String[])editions.elementAt(i);
			comboBoxEditions.addItem(item);
		}
		comboBoxEditions.setRenderer(renderer);
	}

	/**
	 * Rebuilds the entry rows for the single selected product, keeping only entries that pass
	 * acceptEntry. With no selection, more than one, or any exception while fetching, the table is
	 * emptied instead.
	 */
	private void updateEntries() {
		IconCache iconCache = IconCache.getInstance();

		Vector entries = null;
		int[] indices = tableProducts.getSelectedRows();
		if ((indices != null) && (indices.length == 1)) {
			try {
				String productID = (String)tableDataProducts[indices[0]][2];
				// Undoes the substitution from updateComps: the row shows currentID, but the notes
				// are queried with an empty id for that product.
				if (usedCurrentID && productID.equals(currentID)) {
					productID = "";
				}
				entries = releaseNotes.getEntries(productID, true);
			} catch (Exception e) {
			}
		}
		if (entries == null) entries = new Vector(0);
		// Filters in place: after a removal i is decremented and then incremented, so the element
		// that moved into slot i is checked next. Removing element 2 of 5, for example, leaves i
		// at 2 for what was element 3.
		int i = 0;
		while (i < entries.size()) {
			Properties p = (Properties)entries.elementAt(i);
			String change		= p.getProperty("change", "");
			String categories	= p.getProperty("categories", "");
			String editions		= p.getProperty("editions", "");
			if (!acceptEntry(change, categories, editions)) {
				entries.remove(i);
				i--;
			}
			i++;
		}

		tableDataEntries = new Object[entries.size()][9];
		int count = entries.size();
		for (i = 0; i < count; i++) {
			Properties p = (Properties)entries.elementAt(i);

			// Parsed as yyyy-MM-dd; a missing or unparsable date leaves null.
			String dateStr = p.getProperty("date", "");
			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			} catch (Exception e) {
			}
			ImageIcon icon = null;
			String active		= p.getProperty("active", "");
			String change		= p.getProperty("change", "");
			// Any change value other than the four named ones, including misc or an empty value,
			// gets the misc icon.
			switch (change) {
				case "new":
					icon = (ImageIcon)iconCache.request(ICON_NEW.toString());
					break;
				case "enhancement":
					icon = (ImageIcon)iconCache.request(ICON_ENHANCEMENT.toString());
					break;
				case "bugfix":
					icon = (ImageIcon)iconCache.request(ICON_BUGFIX.toString());
					break;
				case "security":
					icon = (ImageIcon)iconCache.request(ICON_SECURITY.toString());
					break;
				default:
					icon = (ImageIcon)iconCache.request(ICON_MISC.toString());
			}
			String categories	= p.getProperty("categories", "");
			String editions		= p.getProperty("editions", "");
			String title		= p.getProperty("title", "");
			String text			= p.getProperty("text", "");
			
			// Links are numbered pairs link_name_1/link_url_1, link_name_2/link_url_2 and so on,
			// read until the first number where either key is missing; with pairs 1, 2 and 4 only
			// the first two are kept.
			Vector links = new Vector(0);
			int li = 1;
			String link_name = null;
			String link_url = null;
			while (true) {
				link_name = p.getProperty("link_name_" + li);
				link_url = p.getProperty("link_url_" + li);
				if ((link_name != null) && (link_url != null)) {
					links.addElement(new String[] { link_name, link_url });
				} else {
					break;
				}
				li++;
			}
			
			// updateText reads indices 0, 1, 5, 6, 7 and 8 from this layout; the entries table has
			// three named columns for the first three values.
			tableDataEntries[i][0] = icon;
			tableDataEntries[i][1] = title;
			tableDataEntries[i][2] = date;
			tableDataEntries[i][3] = active;
			tableDataEntries[i][4] = change;
			tableDataEntries[i][5] = categories;
			tableDataEntries[i][6] = editions;
			tableDataEntries[i][7] = text;
			tableDataEntries[i][8] = links;
		}

		String textLabel = CommonsCore.getText(ReleaseNotesDialog.class, "labelNotes.text");
		if (count > 0) {
			labelNotes_I18N.setText(textLabel + "  (" + count + ")");
		} else {
			labelNotes_I18N.setText(textLabel);
		}
		// The row array holds the data, so the working Vector is cleared before the model
		// announces the change.
		entries.removeAllElements();
		((AbstractTableModel)tableEntries.getModel()).fireTableDataChanged();
		tableEntries.invalidate();
		tableEntries.repaint();
	}

	/**
	 * Applies the three filters; a selected index of 0 or -1 means no filter. The type filter
	 * compares the chosen item's icon by identity with the cached icon for the entry's change
	 * value, so it relies on IconCache returning one object per key, and a change value outside
	 * the five known ones passes any type filter. Category and edition lists are split on commas
	 * and spaces and need an exact token match: "a, b" matches a selected id b, but "ab" does not.
	 */
	private boolean acceptEntry(String change, String categories, String editions) {
		// check type
		if (comboBoxTypes.getSelectedIndex() > 0) {
			IconCache iconCache = IconCache.getInstance();
			Icon icon = (Icon)((Object[])comboBoxTypes.getSelectedItem())[1];
			if (change.equals("new")) {
				if (icon != iconCache.request(ICON_NEW.toString())) return false;
			} else if (change.equals("enhancement")) {
				if (icon != iconCache.request(ICON_ENHANCEMENT.toString())) return false;
			} else if (change.equals("bugfix")) {
				if (icon != iconCache.request(ICON_BUGFIX.toString())) return false;
			} else if (change.equals("security")) {
				if (icon != iconCache.request(ICON_SECURITY.toString())) return false;
			} else if (change.equals("misc")) {
				if (icon != iconCache.request(ICON_MISC.toString())) return false;
			}
		}

		// check categories
		if (comboBoxCategories.getSelectedIndex() > 0) {
			// Element 0 of the selected pair is the id; the display text in element 1 plays no
			// part in matching.
			String category = ((String[])comboBoxCategories.getSelectedItem())[0];
			StringTokenizer st = new StringTokenizer(categories, ", ");
			boolean found = false;
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals(category)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}

		// check editions
		if (comboBoxEditions.getSelectedIndex() > 0) {
			String edition = ((String[])comboBoxEditions.getSelectedItem())[0];
			StringTokenizer st = new StringTokenizer(editions, ", ");
			boolean found = false;
			while (st.hasMoreTokens()) {
				if (st.nextToken().equals(edition)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}

		return true;
	}

	/**
	 * Fills the detail area for a single selected entry: the text, then the category and edition
	 * ids turned into names through replaceIDs, plus the title, icon and one HyperlinkButton per
	 * link. Without exactly one selection, or if any step throws, it shows the empty state
	 * instead.
	 */
	private void updateText() {
		int[] indices = tableEntries.getSelectedRows();
		if ((indices != null) && (indices.length == 1)) {
			try {
				String text = "\n" + (String)tableDataEntries[indices[0]][7];
				Hashtable categories = releaseNotes.getCategoriesByID(true);
				String label = CommonsCore.getText(ReleaseNotesDialog.class, "CATEGORIES");
				String categoryIDs = (String)tableDataEntries[indices[0]][5];
				String categoryNames = releaseNotes.replaceIDs(categoryIDs, categories);
				String categoryText = label + ": " + categoryNames;
				categories.clear();
				Hashtable editions = releaseNotes.getEditionsByID();
				label = CommonsCore.getText(ReleaseNotesDialog.class, "EDITIONS");
				String editionIDs = (String)tableDataEntries[indices[0]][6];
				String editionNames = releaseNotes.replaceIDs(editionIDs, editions);
				String editionText = label + ": " + editionNames;
				textAreaText.setText(text + "\n" + categoryText + "\n" + editionText);
				editions.clear();
				
				// Posted to the event queue so the scroll to the top runs after the new text is in
				// place, showing the start of the text.
				SwingUtilities.invokeLater(() -> {
					Rectangle scrollRect = new Rectangle(0, 0, 0, 0);
					textAreaText.scrollRectToVisible(scrollRect);
				});
				
				Icon icon = (Icon)tableDataEntries[indices[0]][0];
				String title = (String)tableDataEntries[indices[0]][1];
				
				// Old link buttons are dropped before this entry's links are added.
				panelLinks.removeAll();
				Vector links = (Vector)tableDataEntries[indices[0]][8];
				
				int count = links.size();
				for (int i = 0; i < count; i++) {
					String[] link = (String[])links.elementAt(i);
					String link_name = link[0];
					String link_url = link[1];
					HyperlinkButton hb = new HyperlinkButton(link_name, null, link_url);
					panelLinks.add(hb);
				}
				
				labelTitle.setText(title);
				labelTitle.setIcon(icon);
				return;
			} catch (Exception e) {
			}
		}
		// Empty state; the single-space title matches init.
		textAreaText.setText("");
		labelTitle.setText(" ");
		labelTitle.setIcon(null);
	}

	/**
	 * Restores state under keys that match the component names set in initComponents, and must
	 * stay in step with storeUnit. Restoring a combo box index that differs from the current one
	 * fires itemStateChanged and so rebuilds the entry rows.
	 */
	@Override
	public void configureUnit(String id, Configuration configuration) {
		ComponentStateUtils.restoreDialog(id, configuration, this, "this");
		ComponentStateUtils.restoreSplitPane(id, configuration, splitPaneVertical, "splitPaneVertical");
		ComponentStateUtils.restoreSplitPane(id, configuration, splitPaneHorizontal, "splitPaneHorizontal");
		ComponentStateUtils.restoreTable(id, configuration, tableProducts, "tableProducts");
		ComponentStateUtils.restoreTable(id, configuration, tableEntries, "tableEntries");
		ComponentStateUtils.restoreComboBoxIndex(id, configuration, comboBoxTypes, "comboBoxTypes");
		ComponentStateUtils.restoreComboBoxIndex(id, configuration, comboBoxCategories, "comboBoxCategories");
		ComponentStateUtils.restoreComboBoxIndex(id, configuration, comboBoxEditions, "comboBoxEditions");
	}

	@Override
	public void storeUnit(String id, Configuration configuration) {
		ComponentStateUtils.saveDialog(id, configuration, this, "this");
		ComponentStateUtils.saveSplitPane(id, configuration, splitPaneVertical, "splitPaneVertical");
		ComponentStateUtils.saveSplitPane(id, configuration, splitPaneHorizontal, "splitPaneHorizontal");
		ComponentStateUtils.saveTable(id, configuration, tableProducts, "tableProducts");
		ComponentStateUtils.saveTable(id, configuration, tableEntries, "tableEntries");
		ComponentStateUtils.saveComboBoxIndex(id, configuration, comboBoxTypes, "comboBoxTypes");
		ComponentStateUtils.saveComboBoxIndex(id, configuration, comboBoxCategories, "comboBoxCategories");
		ComponentStateUtils.saveComboBoxIndex(id, configuration, comboBoxEditions, "comboBoxEditions");
	}

	@Override
	public void unitRegistered(Workspace arg0, String arg1) {
	}

	@Override
	public void unitUnregistered(Workspace arg0, String arg1) {
	}

	/**
	 * A null id disables the help button and any other value enables it. The button starts
	 * disabled and init does not enable it, so help is usable only after this call with a non-null
	 * id.
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
		buttonHelp.setEnabled(this.helpID != null);
	}

	/**
	 * Shows the dialog on the event dispatch thread. From another thread invokeAndWait is used;
	 * because the dialog is modal, setVisible(true) blocks until it is hidden, so the caller waits
	 * until then, and an interruption or a failure in the runnable is logged rather than thrown.
	 */
	public void execute() {
		Runnable runnable = () -> {
			setVisible(true);
		};
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
		} else {
			setVisible(true);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Builds the component tree: a vertical split with the products and entries tables side by
	 * side on top, and title, links, text and filters below, plus Close and help buttons at the
	 * bottom right. The table models set here are replaced by init.
	 */
	private void initComponents() {
		JPanel dialogPane = new JPanel();
		splitPaneVertical = new JSplitPane();
		splitPaneHorizontal = new JSplitPane();
		JPanel panel1 = new JPanel();
		labelProducts_I18N = new JLabel();
		JScrollPane scrollPane1 = new JScrollPane();
		tableProducts = new JTable();
		JPanel panel4 = new JPanel();
		labelNotes_I18N = new JLabel();
		JScrollPane scrollPane2 = new JScrollPane();
		tableEntries = new JTable();
		JPanel panel6 = new JPanel();
		JPanel panel8 = new JPanel();
		labelTitle = new JLabel();
		panelLinks = new JPanel();
		JScrollPane scrollPane3 = new JScrollPane();
		textAreaText = new JTextArea();
		JPanel panel5 = new JPanel();
		labelFilter_I18N = new JLabel();
		comboBoxTypes = new JComboBox<Object>();
		comboBoxCategories = new JComboBox<Object>();
		comboBoxEditions = new JComboBox<Object>();
		JPanel buttonBar = new JPanel();
		JPanel panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonClose_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();

		//======== this ========
		setTitle("Release Notes Dialog");
		// The window's close button does nothing by itself; closing is left to the Close button,
		// an escape key set up through allowEscapeOnKeyStroke, or a window listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 10, 5, 10));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			//======== splitPaneVertical ========
			{
				splitPaneVertical.setOrientation(JSplitPane.VERTICAL_SPLIT);
				splitPaneVertical.setContinuousLayout(true);
				splitPaneVertical.setDividerLocation(220);
				splitPaneVertical.setName("splitPaneVertical");

				//======== splitPaneHorizontal ========
				{
					splitPaneHorizontal.setContinuousLayout(true);
					splitPaneHorizontal.setDividerLocation(250);
					splitPaneHorizontal.setName("splitPaneHorizontal");

					//======== panel1 ========
					{
						panel1.setName("panel1");
						panel1.setLayout(new BorderLayout());

						//---- labelProducts_I18N ----
						labelProducts_I18N.setText("Products");
						labelProducts_I18N.setName("labelProducts_I18N");
						panel1.add(labelProducts_I18N, BorderLayout.NORTH);

						//======== scrollPane1 ========
						{
							scrollPane1.setName("scrollPane1");

							//---- tableProducts ----
							tableProducts.setModel(new DefaultTableModel(
								new Object[][] {
								},
								new String[] {
									"Product", "Released"
								}
							));
							tableProducts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							tableProducts.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
							tableProducts.setName("tableProducts");
							scrollPane1.setViewportView(tableProducts);
						}
						panel1.add(scrollPane1, BorderLayout.CENTER);
					}
					splitPaneHorizontal.setLeftComponent(panel1);

					//======== panel4 ========
					{
						panel4.setName("panel4");
						panel4.setLayout(new BorderLayout());

						//---- labelNotes_I18N ----
						labelNotes_I18N.setText("Notes");
						labelNotes_I18N.setName("labelNotes_I18N");
						panel4.add(labelNotes_I18N, BorderLayout.NORTH);

						//======== scrollPane2 ========
						{
							scrollPane2.setName("scrollPane2");

							//---- tableEntries ----
							tableEntries.setModel(new DefaultTableModel(
								new Object[][] {
								},
								new String[] {
									"Type", "Title", "Date"
								}
							));
							tableEntries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							tableEntries.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
							tableEntries.setName("tableEntries");
							scrollPane2.setViewportView(tableEntries);
						}
						panel4.add(scrollPane2, BorderLayout.CENTER);
					}
					splitPaneHorizontal.setRightComponent(panel4);
				}
				splitPaneVertical.setTopComponent(splitPaneHorizontal);

				//======== panel6 ========
				{
					panel6.setName("panel6");
					panel6.setLayout(new BorderLayout());

					//======== panel8 ========
					{
						panel8.setBorder(new EmptyBorder(10, 5, 0, 0));
						panel8.setName("panel8");
						panel8.setLayout(new TableLayout(new double[][] {
							{TableLayout.FILL, TableLayout.PREFERRED},
							{25}}));

						//---- labelTitle ----
						labelTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
						labelTitle.setText("Title");
						labelTitle.setBorder(new EmptyBorder(0, 0, 3, 0));
						labelTitle.setName("labelTitle");
						panel8.add(labelTitle, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, 0));

						//======== panelLinks ========
						{
							panelLinks.setName("panelLinks");
							panelLinks.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
						}
						panel8.add(panelLinks, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, 0));
					}
					panel6.add(panel8, BorderLayout.NORTH);

					//======== scrollPane3 ========
					{
						scrollPane3.setName("scrollPane3");

						//---- textAreaText ----
						textAreaText.setEditable(false);
						textAreaText.setText("  ");
						textAreaText.setFont(new Font("Monospaced", Font.PLAIN, 12));
						textAreaText.setName("textAreaText");
						scrollPane3.setViewportView(textAreaText);
					}
					panel6.add(scrollPane3, BorderLayout.CENTER);

					//======== panel5 ========
					{
						panel5.setBorder(new EmptyBorder(10, 5, 5, 5));
						panel5.setName("panel5");
						panel5.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel5.getLayout()).setHGap(10);
						((TableLayout)panel5.getLayout()).setVGap(5);

						//---- labelFilter_I18N ----
						labelFilter_I18N.setText("Filter");
						labelFilter_I18N.setName("labelFilter_I18N");
						panel5.add(labelFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

						//---- comboBoxTypes ----
						comboBoxTypes.setName("comboBoxTypes");
						panel5.add(comboBoxTypes, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));

						//---- comboBoxCategories ----
						comboBoxCategories.setName("comboBoxCategories");
						panel5.add(comboBoxCategories, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

						//---- comboBoxEditions ----
						comboBoxEditions.setName("comboBoxEditions");
						panel5.add(comboBoxEditions, new TableLayoutConstraints(3, 0, 3, 0, TableLayout.FULL, TableLayout.FULL));
					}
					panel6.add(panel5, BorderLayout.SOUTH);
				}
				splitPaneVertical.setBottomComponent(panel6);
			}
			dialogPane.add(splitPaneVertical, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new BorderLayout());

				//======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					//======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel2.getLayout()).setHGap(5);

						//---- buttonClose_I18N ----
						buttonClose_I18N.setText("Close");
						buttonClose_I18N.setName("buttonClose_I18N");
						panel2.add(buttonClose_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- buttonHelp ----
							buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							// Disabled until setHelpID receives a non-null id.
							buttonHelp.setEnabled(false);
							buttonHelp.setName("buttonHelp");
							toolBar.add(buttonHelp);
						}
						panel2.add(toolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));
					}
					panel3.add(panel2);
				}
				buttonBar.add(panel3, BorderLayout.EAST);
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// Initial size, centred on the owner; the constructor sets both before any stored state
		// can be applied through configureUnit.
		setSize(520, 425);
		setLocationRelativeTo(getOwner());
	}

	private JSplitPane splitPaneVertical;
	private JSplitPane splitPaneHorizontal;
	private JLabel labelProducts_I18N;
	/**
	 * Package-visible, unlike the other components; valueChanged compares event sources against
	 * these tables' selection models.
	 */
	JTable tableProducts;
	private JLabel labelNotes_I18N;
	JTable tableEntries;
	private JLabel labelTitle;
	private JPanel panelLinks;
	private JTextArea textAreaText;
	private JLabel labelFilter_I18N;
	private JComboBox<Object> comboBoxTypes;
	private JComboBox<Object> comboBoxCategories;
	private JComboBox<Object> comboBoxEditions;
	private JButton buttonClose_I18N;
	private JButton buttonHelp;

	/**
	 * Handled later on the event queue. A root pane source comes from the key registered by
	 * allowEscapeOnKeyStroke; both it and the Close button hide the dialog, which releases a
	 * caller blocked in execute.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(() -> {
			Object source = e.getSource();
			if (source == getRootPane()) {
				setVisible(false);
			} else if (source == buttonClose_I18N) {
				setVisible(false);
			} else if (source == buttonHelp) {
				CommonsCore.clearCacheValue(helpID);
			}
		});
	}

	/**
	 * Events fired while a selection is still being dragged are skipped, so each finished change
	 * rebuilds once. A product change refreshes the entry table, whose data change empties its
	 * selection, and updateText then shows the empty state.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		Object source = e.getSource();
		if (source == tableProducts.getSelectionModel()) {
			updateEntries();
		} else if (source == tableEntries.getSelectionModel()) {
			updateText();
		}
	}

	/**
	 * JComboBox fires one event for the deselected item and one for the newly selected item, so a
	 * filter change rebuilds the entry rows twice; both rebuilds read the current selections.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if ((source == comboBoxTypes) || (source == comboBoxCategories) || (source == comboBoxEditions)) {
			updateEntries();
		}
	}

}
