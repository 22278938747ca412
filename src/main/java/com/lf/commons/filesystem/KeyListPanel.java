/*
 * Shows the keys of one named key set at a time in a sortable table and maps selected view rows
 * back to key objects. Key sets are kept by id in insertion order and mirrored as combo box items.
 * Choosing an item rebuilds the row arrays that DataTableModel reads and fires a data change.
 * rowKeys and rows are replaced together in showKeySet, so a model row index addresses the same
 * key in both. Column widths are kept in a Configuration under the unit's prefix.
 */
package com.lf.commons.filesystem;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.license.PgpHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.Beans;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Lists PGP keys in a table, one row per key (id, name, e-mail, creation and expiry date). The keys come in named
 * key sets, chosen in a combo box above the table.
 */
public class KeyListPanel extends JPanel implements ConfigurableUnit {

	/** read by DataTableModel */
	String[] columnNames = {"Key ID", "Name", "E-Mail", "Created", "Expires"};
	/**
	 * Parallel to columnNames, index for index, one class per column.
	 */
	Class[] columnClasses = {String.class, String.class, String.class, Date.class, Date.class};
	/**
	 * Starts empty, so the table shows no rows until a key set is shown.
	 */
	Object[][] rows = new Object[0][];

	/**
	 * The keys behind the rows, in model order: rowKeys[i] is the key shown in rows[i].
	 */
	private KeyPairInformation[] rowKeys = new KeyPairInformation[0];
	/**
	 * LinkedHashMap keeps the sets in insertion order, and a put under an existing id keeps that
	 * id's original position in the map.
	 */
	private final Map<String, KeySet> keySets = new LinkedHashMap<>();
	private final DataTableModel model = new DataTableModel(this);
	private final JTable table = new JTable(model);
	private final JComboBox comboBoxKeySet = new JComboBox();
	private final JLabel labelKeySet = new JLabel();
	/**
	 * Holds the label and the combo box; hidden until a second key set is added.
	 */
	private final JPanel panelKeySet = new JPanel(new BorderLayout(5, 0));

	/** a named list of keys */
	private static final class KeySet {
		/**
		 * id is the key in keySets; label is the text the combo box shows through toString.
		 */
		final String id;
		final String label;
		final ImageIcon icon;
		final KeyPairInformation[] keys;

		KeySet(String id, String label, ImageIcon icon, KeyPairInformation[] keys) {
			this.id = id;
			this.label = label;
			this.icon = icon;
			// A null key array becomes an empty one, so showKeySet can loop over keys without a
			// null check.
			this.keys = keys != null ? keys : new KeyPairInformation[0];
		}

		@Override
		public String toString() {
			// The combo box renderer shows this text for the item.
			return label;
		}
	}

	/**
	 * Outside design time, the panel registers itself and replaces the English column names and
	 * label text with translated ones, index for index with the keys below. In a GUI builder the
	 * defaults from the annotations stay.
	 */
	@Translations(entries = { @TranslationEntry(key = "COLUMN_ID", value = "Key ID"), @TranslationEntry(key = "COLUMN_NAME", value = "Name"),
			@TranslationEntry(key = "COLUMN_EMAIL", value = "E-Mail"), @TranslationEntry(key = "COLUMN_CREATED", value = "Created"),
			@TranslationEntry(key = "COLUMN_EXPIRES", value = "Expires"), @TranslationEntry(key = "LABEL_KEY_SET", value = "Keys:") })
	public KeyListPanel() {
		super(new BorderLayout(0, 5));
		if (!Beans.isDesignTime()) {
			CommonsCore.registerObject(this, KeyListPanel.class);
			String[] keys = {"COLUMN_ID", "COLUMN_NAME", "COLUMN_EMAIL", "COLUMN_CREATED", "COLUMN_EXPIRES"};
			for (int i = 0; i < keys.length; i++) {
				columnNames[i] = CommonsCore.getText(KeyListPanel.class, keys[i]);
			}
			labelKeySet.setText(CommonsCore.getText(KeyListPanel.class, "LABEL_KEY_SET"));
		}
		// With the auto row sorter, the view row order can differ from the model order. The
		// selection methods below convert indexes between the two for that reason.
		table.setAutoCreateRowSorter(true);
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The super call sets the item's text and clears any icon. The override then adds the
		// set's icon, so no icon from an earlier cell is left on the reused label.
		comboBoxKeySet.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
				super.getListCellRendererComponent(list, value, index, selected, focused);
				if (value instanceof KeySet) setIcon(((KeySet) value).icon);
				return this;
			}
		});
		// Every selection change rebuilds the table. This includes the first item, which the combo
		// box selects on its own when it is added.
		comboBoxKeySet.addActionListener(e -> showKeySet((KeySet) comboBoxKeySet.getSelectedItem()));
		panelKeySet.setBorder(new EmptyBorder(0, 0, 5, 0));
		panelKeySet.add(labelKeySet, BorderLayout.WEST);
		panelKeySet.add(comboBoxKeySet, BorderLayout.CENTER);
		// Hidden while there is at most one key set; addKeySet shows it once there are two.
		panelKeySet.setVisible(false);
		add(panelKeySet, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	private void showKeySet(KeySet set) {
		// A null set (from clear, or an empty combo box) shows an empty table.
		KeyPairInformation[] keys = set != null ? set.keys : new KeyPairInformation[0];
		Object[][] data = new Object[keys.length][];
		for (int i = 0; i < keys.length; i++) {
			// Only the first user id is used; a key with no user ids gets an empty name and
			// e-mail.
			String userId = keys[i].getUserIDs().length > 0 ? keys[i].getUserIDs()[0] : "";
			// The expiry column is derived from the creation time and the key's valid days through
			// PgpHelper.addDays.
			data[i] = new Object[] {PgpHelper.formatKeyId(keys[i].getKeyID()), PgpHelper.getNameOnly(userId), PgpHelper.getEmail(userId),
				keys[i].getCreationTime(), PgpHelper.addDays(keys[i].getCreationTime(), keys[i].getValidDays())};
		}
		// Both arrays are swapped before the change is fired, so the model never reads rows of one
		// set with the keys of another.
		rowKeys = keys;
		rows = data;
		model.fireTableDataChanged();
	}

	public JTable getTable() {
		return table;
	}

	public void setMultiSelection(boolean multiSelection) {
		table.setSelectionMode(multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	public boolean isMultiSelection() {
		// Any mode other than single selection, single interval included, counts as multi
		// selection.
		return table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
	}

	/**
	 * Same as setMultiSelection.
	 */
	public void setMultiSelectionEnabled(boolean enabled) {
		setMultiSelection(enabled);
	}

	public boolean isMultiSelectionEnabled() {
		return isMultiSelection();
	}

	/** The keys of the selected rows. */
	public KeyPairInformation[] getSelectedKeys() {
		int[] selected = table.getSelectedRows();
		KeyPairInformation[] ret = new KeyPairInformation[selected.length];
		for (int i = 0; i < selected.length; i++) {
			// getSelectedRows returns view indexes, and sorting may reorder them. For example,
			// when sorted by name descending, view row 0 may be model row 2, which gives
			// rowKeys[2].
			ret[i] = rowKeys[table.convertRowIndexToModel(selected[i])];
		}
		return ret;
	}

	/** Selects the rows of the given keys (matched by key id) in the current key set. */
	public void setSelectedKeys(KeyPairInformation[] keys) {
		table.clearSelection();
		if (keys == null) return;
		for (KeyPairInformation key : keys) {
			for (int i = 0; i < rowKeys.length; i++) {
				// Keys are matched by key id value, not by identity, so key objects obtained
				// elsewhere still select their rows. Null entries and keys not in the current set
				// are skipped. An id that occurs in several rows selects all of them.
				if (key != null && rowKeys[i].getKeyID() == key.getKeyID()) {
					// The loop walks model indexes, which must be turned into view indexes before
					// selecting.
					int row = table.convertRowIndexToView(i);
					table.addRowSelectionInterval(row, row);
				}
			}
		}
	}

	/** The key of the first selected row, {@code null} if none is selected. */
	public KeyPairInformation getSelectedKey() {
		KeyPairInformation[] keys = getSelectedKeys();
		// The first key in view order.
		return keys.length > 0 ? keys[0] : null;
	}

	public void setSelectedKey(KeyPairInformation key) {
		setSelectedKeys(key != null ? new KeyPairInformation[] {key} : null);
	}

	/** Adds a key set; the first one added is shown. The key set choice is shown once there are two. */
	public void addKeySet(String id, String label, ImageIcon icon, KeyPairInformation[] keys) {
		KeySet set = new KeySet(id, label, icon, keys);
		// put returns the set stored earlier under the same id, if there is one.
		KeySet old = keySets.put(id, set);
		// The replaced set's item is removed so each id appears once in the combo box; the new
		// item always goes to the end.
		if (old != null) comboBoxKeySet.removeItem(old);
		comboBoxKeySet.addItem(set);
		panelKeySet.setVisible(keySets.size() > 1);
		// The table is rebuilt only when the new set is the selected one. For example, the first
		// set added to an empty combo box is auto-selected and shown, while a second set added
		// later leaves the first one shown.
		if (comboBoxKeySet.getSelectedItem() == set) showKeySet(set);
	}

	public void setSelectedKeySet(String id) {
		KeySet set = keySets.get(id);
		// Unknown ids are ignored. A successful selection reaches the action listener, which shows
		// the set.
		if (set != null) comboBoxKeySet.setSelectedItem(set);
	}

	public void setTextLabelKeySet(String text) {
		labelKeySet.setText(text);
	}

	public int getKeySetCount() {
		return keySets.size();
	}

	/** Clears the selection and shows the first key set. */
	public void reset() {
		if (comboBoxKeySet.getItemCount() > 0) comboBoxKeySet.setSelectedIndex(0);
		// Cleared after switching sets, so no selection remains.
		table.clearSelection();
	}

	/** Removes all key sets. */
	public void clear() {
		keySets.clear();
		// A fresh model empties the combo box in one step; the table is then emptied explicitly
		// through showKeySet(null).
		comboBoxKeySet.setModel(new DefaultComboBoxModel());
		panelKeySet.setVisible(false);
		showKeySet(null);
	}

	/** Restores the column widths. */
	@Override
	public void configureUnit(String prefix, Configuration config) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Keys look like prefix "keys", column 2 → "keys.column.2.width". The default -1, or
			// any non-positive stored value, leaves the preferred width unchanged.
			int width = config.getInt(prefix + ".column." + i + ".width", -1);
			if (width > 0) table.getColumnModel().getColumn(i).setPreferredWidth(width);
		}
	}

	/** Stores the column widths. */
	@Override
	public void storeUnit(String prefix, Configuration config) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Stores the current width, not the preferred one, so a later restore reproduces the
			// on-screen widths. The indexes are column model (view) positions.
			config.setInt(prefix + ".column." + i + ".width", table.getColumnModel().getColumn(i).getWidth());
		}
	}

	/**
	 * Neither registration callback needs any work here.
	 */
	@Override
	public void unitRegistered(Workspace workspace, String id) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String id) {
	}
}
