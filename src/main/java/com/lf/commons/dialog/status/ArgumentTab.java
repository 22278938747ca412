/*
 * Shows a usage text in a read-only monospaced area and the program arguments joined on one label
 * below it, and converts that pair to and from a configuration-backed data source. setArguments
 * fills both widgets and keeps the array. getStatus packs the current usage text and that array
 * through getStatusStatic, and setStatus reads them back and passes them to setArguments again.
 * update and reset do nothing, so the content changes only through setArguments or setStatus.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.ui.ContentProvider;
import com.lf.commons.ui.GuiUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * The tab which allows the display of the arguments and usage.
 *
 */
public class ArgumentTab extends JPanel implements StatusTab
{
	/**
	 * Kept so getStatus exports the exact array last given, not the label's joined text; null
	 * until setArguments runs.
	 */
	private String[] args = null;
	private boolean updatable;

	// METHODS

	/**
	 * The constructor.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "TITLE", value = "Arguments"),
		@TranslationEntry(key = "NONE", value = "(none)")})
	public ArgumentTab()
	{
		initComponents();
		// At design time only the widgets are built; registration, the updatable flag and the
		// caret policy are skipped.
		if (Beans.isDesignTime())
			return;
		CommonsCore.registerObject(this, ArgumentTab.class);
		// Reports to the container that the tab has no refresh of its own; setUpdatable can change
		// this. The caret policy set next keeps the view from scrolling when the text is replaced.
		updatable = false;

		((DefaultCaret)textArea.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
	}

	/**
	 * Set usage and arguments static information.
	 *
	 * @param usage The usage text.
	 * @param argsx The arguments.
	 */
	public void setArguments(String usage, String[] argsx)
	{
		textArea.setText(usage);
		args = argsx;

		// Each argument gets a leading space, so {"-a", "b"} shows " -a b". A null or zero-length
		// array leaves the builder empty and the NONE text is shown instead; an array holding one
		// empty string still gives " ".
		StringBuilder line = new StringBuilder(0);
		if (argsx != null)
		{
			for (String arg : argsx)
			{
				line.append(' ');
				line.append(arg);
			}
		}
		String none = CommonsCore.getText(ArgumentTab.class, "NONE");
		labelArgs.setText(line.length() > 0 ? line.toString() : none);
		labelArgs.setToolTipText(labelArgs.getText());
		// The provider reads the label when the copy is requested, so it copies whatever is shown
		// then, including the NONE text.
		GuiUtils.addCopyPopup(labelArgs, new ContentProvider()
		{
			@Override
			public String getContent(Component source)
			{
				return labelArgs.getText(); //NOI18N
			}
		});
	}

	@Override
	public String getTitle()
	{
		return CommonsCore.getText(ArgumentTab.class, "TITLE");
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

	@Override
	public void update()
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public ActionDataSource getStatus()
	{
		// The usage is read back from the text area, since it is not stored in a field.
		return getStatusStatic(textArea.getText(), args);
	}

	/**
	 * Get status from given arguments without a component instance.
	 *
	 * @param usage The usage text.
	 * @param argsx The arguments.
	 * @return The extracted data source.
	 */
	public static ActionDataSource getStatusStatic(String usage, String[] argsx)
	{
		try
		{
			String title = CommonsCore.getDefaultText(ArgumentTab.class, "TITLE");
			Date now = new Date();
			Configuration config = new Configuration();
			config.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT")); //NOI18N
			// Stored uncompressed, UTF-8 encoded and with sorted keys.
			config.setCompression("UNCOMPRESSED");
			config.setEncoding(String.valueOf(StandardCharsets.UTF_8));
			config.setSorting(true);
			config.setObject("usage", usage); //NOI18N
			config.setObject("args", argsx); //NOI18N
			// Any exception is logged and null is returned, so callers must handle a null result.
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
			// Any failure here, including a data source that is not a ConfigurationDataSource, is
			// logged and rethrown as IllegalArgumentException. A null argument fails earlier with
			// the unwrapped NullPointerException.
			Configuration config = ((ConfigurationDataSource)logs).getConfiguration();
			setArguments
			(
				config.getObject("usage", String.class), //NOI18N
				config.getObject("args", String[].class) //NOI18N
			);
		}
		catch (Exception lex)
		{
			CommonsCore.logException(lex);
			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void setDialog(StatusDialog dialog)
	{
		// Do nothing here.
	}

	private void initComponents()
	{
		JScrollPane scrollPane = new JScrollPane();
		textArea = new JTextArea();
		JPanel panel1 = new JPanel();
		labelArguments_I18N = new JLabel();
		labelArgs = new JLabel();

		setName("this");
		setLayout(new BorderLayout());

		scrollPane.setName("scrollPane");

		textArea.setFont(new Font("Monospaced", 0, 12));
		textArea.setEditable(false);
		textArea.setName("textArea");
		scrollPane.setViewportView(textArea);

		add(scrollPane, BorderLayout.CENTER);

		panel1.setBorder(new EmptyBorder(5, 10, 5, 0));
		panel1.setName("panel1");
		// Three columns: the caption at preferred width, a 10-pixel gap, and the argument label
		// filling the rest; one row at preferred height.
		panel1.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 10, TableLayout.FILL}, {TableLayout.PREFERRED}}));

		labelArguments_I18N.setText("Arguments:");
		labelArguments_I18N.setName("labelArguments_I18N");
		panel1.add(labelArguments_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		// Placeholder text, replaced on the first setArguments call.
		labelArgs.setText("-loglevel CONFIG");
		labelArgs.setName("labelArgs");
		panel1.add(labelArgs, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

		add(panel1, BorderLayout.SOUTH);
	}

	private JTextArea textArea;
	private JLabel labelArguments_I18N;
	JLabel labelArgs;
}
