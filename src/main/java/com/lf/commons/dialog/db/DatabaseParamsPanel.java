package com.lf.commons.dialog.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.dialog.DatabaseConnectionPanel;
import com.lf.commons.ui.FocusRequester;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base of the connector panels of the {@link DatabaseConnectionDialog}: a column of labelled
 * fields, each editing one connector parameter (<code>PARAM_DB_*</code>) of the connection's
 * configuration. Every change lets the dialog check its state again.
 */
abstract class DatabaseParamsPanel extends JPanel implements DatabaseConnectionPanel, DocumentListener
{
	/** The key of the flag whether the password is stored with the connection */
	static final String VAR_SAVE_USER_PASSWORD = DatabaseConnection.VAR_SAVE_USER_PASSWORD;

	/** The fields by parameter key, in display order */
	protected final Map<String, JComponent> fields = new LinkedHashMap<>();

	/** The default values by parameter key */
	protected final Map<String, String> defaults = new LinkedHashMap<>();

	protected DatabaseConnectionDialog dialog = null;

	private int row = 0;

	protected DatabaseParamsPanel()
	{
		super(new GridBagLayout());
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// A last row takes the remaining space, so the fields stay at the top
		final GridBagConstraints filler = new GridBagConstraints();
		// Row 1000 stays below the field rows as long as fewer than 1000 fields are added.
		filler.gridy = 1000;
		// This row takes all spare height, so the field rows keep their preferred height at the
		// top.
		filler.weighty = 1.0;
		add(new JLabel(), filler);
	}

	/**
	 * Adds a text field (or password field) with its label.
	 *
	 * @param labelClass the class whose texts hold the label under the key
	 */
	protected JTextField addTextField(Class labelClass, String key, String def, boolean password)
	{
		// 20 columns sets the preferred width of every text field.
		final JTextField field = password ? new JPasswordField(20) : new JTextField(20);
		field.getDocument().addDocumentListener(this);
		addRow(labelClass, key, field, def);
		return field;
	}

	protected JCheckBox addCheckBox(Class labelClass, String key, boolean def)
	{
		final JCheckBox box = new JCheckBox();
		box.addActionListener(e -> changed());
		addRow(labelClass, key, box, String.valueOf(def));
		return box;
	}

	protected JComboBox addComboBox(Class labelClass, String key, String[] values)
	{
		final JComboBox<String> box = new JComboBox<>(values);
		// Editable, so a value outside the list can be typed.
		box.setEditable(true);
		box.addActionListener(e -> changed());
		// The first value is the default; an empty array gives "".
		addRow(labelClass, key, box, values.length > 0 ? values[0] : "");
		return box;
	}

	private void addRow(Class labelClass, String key, JComponent field, String def)
	{
		final GridBagConstraints c = new GridBagConstraints();
		// Each field takes the next grid row, so fields show in the order they are added.
		c.gridy = row++;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel(CommonsCore.getText(labelClass, key)), c);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(field, c);
		// A repeated key replaces the earlier field and default in the maps, but the earlier row
		// stays in the panel.
		fields.put(key, field);
		defaults.put(key, def);
	}

	private void changed()
	{
		// Changes before setDialog, such as filling in defaults, trigger no check.
		if (dialog != null)
		{
			dialog.checkForErrors();
		}
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void setDialog(DatabaseConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void setConfiguration(Configuration config)
	{
		for (Map.Entry<String, JComponent> entry : fields.entrySet())
		{
			// With no configuration, or no value for the key, the field gets its default.
			final String value = config != null ? (String) config.getCache().get(entry.getKey()) : null;
			setValue(entry.getValue(), value != null ? value : defaults.get(entry.getKey()));
		}
	}

	@Override
	public Configuration getConfiguration()
	{
		final Configuration config = new Configuration();
		for (Map.Entry<String, JComponent> entry : fields.entrySet())
		{
			// Every field is written, empty ones too; check boxes as "true" or "false".
			config.setVariable(entry.getKey(), getValue(entry.getValue()));
		}
		return config;
	}

	@Override
	public void setReadOnly(boolean flag)
	{
		for (JComponent field : fields.values())
		{
			field.setEnabled(!flag);
		}
	}

	@Override
	public FocusRequester setPasswordFocus()
	{
		final JComponent field = fields.get("PARAM_DB_USER_PWD");
		// Null when the panel has no password field.
		return field != null ? new FocusRequester(field) : null;
	}

	@Override
	public void updateFinally()
	{
		// All values are read when the configuration is taken
	}

	private static void setValue(JComponent field, String value)
	{
		// For a check box, any value other than "true" (ignoring case), null included, clears it.
		if (field instanceof JCheckBox)
		{
			((JCheckBox) field).setSelected(Boolean.parseBoolean(value));
		}
		else if (field instanceof JComboBox)
		{
			((JComboBox) field).setSelectedItem(value);
		}
		else
		{
			((JTextComponent) field).setText(value);
		}
	}

	private static String getValue(JComponent field)
	{
		if (field instanceof JCheckBox)
		{
			return String.valueOf(((JCheckBox) field).isSelected());
		}
		if (field instanceof JComboBox)
		{
			final Object item = ((JComboBox) field).getSelectedItem();
			// No selection gives "", never null.
			return item != null ? String.valueOf(item) : "";
		}
		return ((JTextComponent) field).getText();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		changed();
	}
}
