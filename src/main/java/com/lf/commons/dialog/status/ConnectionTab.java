/*
 * Lists database connection definitions in reverse source order, filtered by using the selected
 * combo item's value as a name prefix. The selected connection's open state, pool flag, JDBC URL
 * and recorded stack trace appear in the text area beside the list. With a dialog attached, update
 * reads DatabaseManager's live connection log; without one, it reuses the connections loaded by
 * setStatus. getStatusStatic flattens every logged connection into a count plus numbered keys
 * ("1.name", "2.name", ...), and setStatus rebuilds ConnectionDef objects from those keys. The
 * split-pane position and the filter selection are saved and restored through the ConfigurableUnit
 * methods under fixed sub-keys.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.combo.ComboBoxUtils;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.ConnectionDef;
import com.lf.commons.db.DatabaseDriverDef;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.IconCache;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**
 * The tab which allows the display of the current DBMS connections managed by the running JVM.
 *
 */
public class ConnectionTab extends JPanel implements StatusTab, ConfigurableUnit, ActionListener, ListSelectionListener
{
	private boolean updatable;
	/**
	 * Backs the JList, so a selected list index is looked up here; it must stay the vector last
	 * passed to setListData.
	 */
	private Vector shownConnections = null;
	/**
	 * Set only by setStatus; it is the source update filters when no dialog is attached.
	 */
	private Vector restoredConnections = null;
	/**
	 * Null until setDialog; it selects the live log over the restored connections and enables
	 * status-bar messages.
	 */
	private StatusDialog dialog = null;

	// METHODS

	/**
	 * The constructor.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "TITLE", value = "Connections"),
		@TranslationEntry(key = "DMBS_ALL", value = "All DBMS"),
		@TranslationEntry(key = "MSG_CONNECTION_COUNT", value = "Found %count% connection(s) currently managed"),
		@TranslationEntry(key = "MSG_NO_CONNS", value = "No open connections found for selection")})
	public ConnectionTab()
	{
		initComponents();
		if (Beans.isDesignTime())
			return;
		CommonsCore.registerObject(this, ConnectionTab.class);
		// The tab reports itself as refreshable, unlike the arguments tab.
		updatable = true;

		listConnections.setCellRenderer(new ConnectionRenderer());
		listConnections.addListSelectionListener(this);

		// Compose the combo box (always the same).
		ComboBoxUtils.populateDatabaseDrivers(comboBoxFilter_I18N, (DatabaseDriverDef)null, false, true);
		// The first item has an empty value, which createDataStatic treats as matching every
		// connection.
		ComboItem all = new ComboItem("", CommonsCore.getText(ConnectionTab.class, "DMBS_ALL"));
		comboBoxFilter_I18N.insertItemAt(all, 0);
		comboBoxFilter_I18N.setSelectedIndex(0);
		// The listener is added after the initial selection, so building the combo does not
		// trigger an update.
		comboBoxFilter_I18N.addActionListener(this);

		((DefaultCaret)textAreaData.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
	}

	@Override
	public String getTitle()
	{
		return CommonsCore.getText(ConnectionTab.class, "TITLE");
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public boolean isUpdatable()
	{
		return updatable;
	}

	/**
	 * Set if this tab has to be updateable.
	 *
	 * @param update True to signal the container that
	 * this tab can be updated by itself, false otherwise.
	 */
	public void setUpdatable(boolean update)
	{
		updatable = update;
	}

	/**
	 * Synchronized on the tab, so two refreshes cannot interleave while replacing
	 * shownConnections.
	 */
	@Override
	public synchronized void update()
	{
		// Cleanup dynamic connections.
		if (shownConnections != null)
			shownConnections.removeAllElements();

		// Retrieve currently selected value.
		String filter = (String)((ComboItem)comboBoxFilter_I18N.getSelectedItem()).getValue();

		// With a dialog, use the live connection log; otherwise the restored connections.
		if (dialog != null)
			shownConnections = createDataStatic(filter, DatabaseManager.getConnectionLog());
		else
			shownConnections = createDataStatic(filter, restoredConnections);

		// Update layout.
		updateList();
	}

	@Override
	public void reset()
	{
	}

	/**
	 * Update the internal list.
	 */
	private void updateList()
	{
		// After this, list indices line up with shownConnections, which valueChanged relies on.
		listConnections.setListData(shownConnections); //NOI18N
		listConnections.invalidate();
		listConnections.repaint();

		// Messages appear only when a dialog exists and the tab is on screen; an empty result
		// shows MSG_NO_CONNS, otherwise the size replaces the count placeholder.
		if (dialog != null && isShowing())
		{
			String message;
			if (shownConnections.isEmpty())
				message = CommonsCore.getText(ConnectionTab.class, "MSG_NO_CONNS");
			else
				message = CommonsCore.getDefaultTextWithArgs(ConnectionTab.class, "MSG_CONNECTION_COUNT", new String[]{"(%count%)"}, new String[]{String.valueOf(shownConnections.size())});
			dialog.getStatusBar().showMessage(message, MessageLabel.informationIcon, 5000);
		}
	}

	// STATIC METHODS

	/**
	 * Create data without a tab instance.
	 *
	 * @param filter The name prefix to match, null or empty for all.
	 * @param source The source of values.
	 * @return The matching connections, in reverse order.
	 */
	protected static Vector createDataStatic(String filter, Vector source)
	{
		Vector en = new Vector(0);
		int size = source.size();
		// Walks the source backwards, so [A, B, C] with an empty filter gives [C, B, A]; with
		// filter "B", only names starting with "B" are kept.
		for (int i = size - 1; i >= 0; --i)
		{
			ConnectionDef v = (ConnectionDef)source.elementAt(i);
			if (filter == null || filter.isEmpty() || v.getName().startsWith(filter))
				en.addElement(v);
		}
		return en;
	}

	@Override
	public ActionDataSource getStatus()
	{
		return getStatusStatic();
	}

	/**
	 * Get status without a component instance.
	 *
	 * @return The extracted data source.
	 */
	public static ActionDataSource getStatusStatic()
	{
		try
		{
			String title = CommonsCore.getDefaultText(ConnectionTab.class, "TITLE");
			Date now = new Date();
			Configuration config = new Configuration();
			config.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding(String.valueOf(StandardCharsets.UTF_8));
			config.setSorting(true);

			// Generate data for connections.
			Vector connections = createDataStatic(null, DatabaseManager.getConnectionLog());
			// The count is written first so setStatus knows how many numbered groups to read; the
			// numbering starts at 1.
			config.setInt("count", connections.size()); //NOI18N
			int i = 1;
			for (ConnectionDef c : (Vector<ConnectionDef>)connections)
			{
				// The post-increment yields "1.", then "2.", and so on, one prefix per connection.
				String k = i++ + ".";
				config.setObject(k + "type", c.getType()); //NOI18N
				config.setObject(k + "name", c.getName()); //NOI18N
				config.setObject(k + "jdbcurl", c.getJdbcURL()); //NOI18N
				config.setObject(k + "icon", c.getIcon()); //NOI18N
				config.setBoolean(k + "open", c.isOpen()); //NOI18N
				config.setObject(k + "stackTrace", c.getStackTrace()); //NOI18N
				// Written as a string so a null Boolean becomes "null"; setStatus turns anything
				// other than "true" or "false" back into null.
				config.setObject(k + "poolregistered", String.valueOf(c.isPoolRegistered())); //NOI18N
			}
			return new ConfigurationDataSource(title, null, now, null, config, ActionDataSource.ACTION_UNKNOWN);
		}
		catch (Exception lex)
		{
			CommonsCore.logException(lex);
		}
		return null;
	}

	@Override
	public void setStatus(ActionDataSource logs)
	{
		// Sanity check.
		if (logs == null)
			throw new NullPointerException();
		try
		{
			Configuration config = ((ConfigurationDataSource)logs).getConfiguration();

			// Read connection definitions.
			Vector connections = new Vector(0);
			Vector sorter = new Vector(0);
			// A missing count reads as 0, giving an empty list.
			int count = config.getInt("count", 0); //NOI18N
			for (int i = 1; i <= count; ++i)
			{
				String k = i + ".";
				// Missing fields fall back to "?" for the texts, the empty icon, false for open
				// and null for the stack trace.
				String type = config.getObject(k + "type", String.class, "?"); //NOI18N
				String name = config.getObject(k + "name", String.class, "?"); //NOI18N
				String jdbcURL = config.getObject(k + "jdbcurl", String.class, "?"); //NOI18N
				ImageIcon icon = config.getObject(k + "icon", ImageIcon.class, null); //NOI18N
				if (icon == null)
					icon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));
				boolean open = config.getBoolean(k + "open", false); //NOI18N
				String[] stack =  config.getObject(k + "stackTrace", String[].class, null); //NOI18N
				String pool = config.getObject(k + "poolregistered", String.class, null); //NOI18N
				Boolean pools = null;
				if (pool != null && pool.equals("true")) //NOI18N
					pools = true;
				else if (pool != null && pool.equals("false")) //NOI18N
					pools = false;
				// The same object goes into both vectors: restoredConnections keeps the full
				// loaded set for later filtering by update, while shownConnections displays all of
				// it now, whatever filter is selected.
				ConnectionDef c = new ConnectionDef(type, name, jdbcURL, icon, open, stack, pools);
				connections.addElement(c);
				sorter.addElement(c);
			}

			// Update workspace data.
			this.restoredConnections = connections;
			this.shownConnections = sorter;
			updateList();
		}
		catch (Exception lex)
		{
			CommonsCore.logException(lex);
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void configureUnit(String persistenceKey, Configuration config)
	{
		// The sub-key names must match those used in storeUnit, or the saved state is not found.
		ComponentStateUtils.restoreSplitPane(persistenceKey, config, splitPane, "splitPane");
		ComponentStateUtils.restoreComboBoxSelection(persistenceKey, config, comboBoxFilter_I18N, "comboBoxFilter");
	}

	@Override
	public void storeUnit(String persistenceKey, Configuration config)
	{
		ComponentStateUtils.saveSplitPane(persistenceKey, config, splitPane, "splitPane");
		ComponentStateUtils.saveComboBoxSelection(persistenceKey, config, comboBoxFilter_I18N, "comboBoxFilter");
	}

	@Override
	public void unitRegistered(Workspace ws, String persistenceKey)
	{
		// Nothing to do in this case.
	}

	@Override
	public void unitUnregistered(Workspace ws, String persistenceKey)
	{
		// Nothing to do in this case.
	}

	@Override
	public void setDialog(StatusDialog dialog)
	{
		// Changing the dialog switches update between the live log and the restored connections.
		this.dialog = dialog;
	}

	private void initComponents()
	{
		splitPane = new JSplitPane();
		JPanel panel2 = new JPanel();
		JScrollPane scrollPane1 = new JScrollPane();
		listConnections = new JList<ConnectionDef>();
		labelConnections_I18N = new JLabel();
		JPanel panel3 = new JPanel();
		comboBoxFilter_I18N = new JComboBox<ComboItem>();
		JPanel panel1 = new JPanel();
		JScrollPane scrollPane2 = new JScrollPane();
		textAreaData = new JTextArea();
		labelParams_I18N = new JLabel();

		setName("this");
		setLayout(new BorderLayout());

		// The list side receives 30% of any extra width.
		splitPane.setResizeWeight(0.3);
		splitPane.setContinuousLayout(true);
		splitPane.setName("splitPane");

		panel2.setName("panel2");
		panel2.setLayout(new BorderLayout());

		scrollPane1.setName("scrollPane1");

		// Single selection, so valueChanged needs only one index.
		listConnections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listConnections.setName("listConnections");
		scrollPane1.setViewportView(listConnections);

		panel2.add(scrollPane1, BorderLayout.CENTER);

		labelConnections_I18N.setText("Database Connections");
		labelConnections_I18N.setName("labelConnections_I18N");
		panel2.add(labelConnections_I18N, BorderLayout.NORTH);

		panel3.setBorder(new EmptyBorder(5, 5, 5, 0));
		panel3.setName("panel3");
		panel3.setLayout(new TableLayout(new double[][]{	{TableLayout.FILL}, {TableLayout.FILL} }));

		comboBoxFilter_I18N.setName("comboBoxFilter_I18N");
		// Left alignment keeps the combo at its preferred width inside the filling cell.
		panel3.add(comboBoxFilter_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.LEFT, TableLayout.FULL));

		panel2.add(panel3, BorderLayout.SOUTH);

		splitPane.setLeftComponent(panel2);

		panel1.setName("panel1");
		panel1.setLayout(new BorderLayout());

		scrollPane2.setName("scrollPane2");

		textAreaData.setFont(new Font("Monospaced", 0, 12));
		textAreaData.setEditable(false);
		textAreaData.setName("textAreaData");
		scrollPane2.setViewportView(textAreaData);

		panel1.add(scrollPane2, BorderLayout.CENTER);

		labelParams_I18N.setText("Properties");
		labelParams_I18N.setName("labelParams_I18N");
		panel1.add(labelParams_I18N, BorderLayout.NORTH);

		splitPane.setRightComponent(panel1);

		add(splitPane, BorderLayout.CENTER);
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		int selected = listConnections.getSelectedIndex();
		if (selected == -1)
			textAreaData.setText("");
		else
		{
			// The index refers to shownConnections, which matches the list model set in
			// updateList.
			ConnectionDef c = (ConnectionDef)shownConnections.elementAt(selected);
			String[]stack = c.getStackTrace();
			// When the connection has no stack trace only the open, pool and URL lines are shown.
			StringBuilder sb = new StringBuilder(0);
			Boolean pools = c.isPoolRegistered();
			sb.append("open=").append(c.isOpen()).append('\n');
			// A null pool flag is shown as "null (default)".
			sb.append("poolregistered=" + pools + (pools == null ? " (default)" : "") + "\n");
			sb.append("jdbcurl=" + c.getJdbcURL() + "\n");
			// Stack entries start at index 1. Because the builder already holds three lines ending
			// in a newline, the check is always true: a blank line separates the header from the
			// frames, and each frame gets its own line.
			if (stack != null)
			{
				// (start=1, we don't care about this and other reflection methods).
				for (int i = 1; i < stack.length; ++i)
				{
					if (!sb.isEmpty())
						sb.append('\n');
					sb.append(stack[i]);
				}
			}
			textAreaData.setText(sb.toString());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Runs update later on the event dispatch thread, after the current combo event completes;
		// events from any other source are ignored.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					// DBMS selected?
					if (e.getSource() == comboBoxFilter_I18N)
						update();
				}
			}
		);
	}

	// INNER CLASS

	/**
	 * The component which renders a connection.
	 */
	static class ConnectionRenderer extends JLabel implements ListCellRenderer
	{
		/**
		 * The constructor.
		 */
		public ConnectionRenderer()
		{
			// Used to paint the background of the list.
			super.setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
		{
			// Colours follow the list's selection state, because the single label instance is
			// reused for every row.
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Any exception is swallowed, which leaves the text and icon from the previously
			// rendered row on the reused label.
			ConnectionDef connection = (ConnectionDef)value;
			try
			{
				String name = connection.getName();
				setText(name);
				ImageIcon icon = connection.getIcon();
				// A connection without an icon gets the empty icon.
				if (icon == null)
					icon = IconCache.getIcon(String.valueOf(IconCache.EMPTY_ICON_URL));
				setIcon(icon);
				setFont(list.getFont());
			}
			catch (Exception ex)
			{
				// It should never happen.
			}
			return this;
		}
	}

	private JSplitPane splitPane;
	private JList listConnections;
	private JLabel labelConnections_I18N;
	private JComboBox comboBoxFilter_I18N;
	private JTextArea textAreaData;
	private JLabel labelParams_I18N;
}
