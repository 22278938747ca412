package com.lf.commons.dialog.custom;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.TaskDialog;
import com.lf.commons.dialog.TaskDialogCustom;
import com.lf.commons.filesystem.CollapsiblePanel;
import com.lf.commons.filesystem.CollapsibleListener;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.Beans;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

/**
 * Customizable panel to display the log messages collected so far.
 */
public class LogHistoryCustom extends JPanel implements TaskDialogCustom, ConfigurableUnit
{
	protected JPopupMenu popupMenu = null;
	protected Vector messages = null;
	/**
	 * Number of entries from messages already written to the text area. update appends only
	 * entries from this index onward.
	 */
	protected int countMessages = 0;
	
	/** the configuration whose entries might be changed through the popup menu */
	protected Configuration popupConfig = null;
	CollapsiblePanel collapsiblePanel;
	private JScrollPane scrollPane;
	private JTextArea textArea_I18N;
	
	
	/** Creates new form */
	@Translations(entries =
		{
			@TranslationEntry(key = "COLLAPSED", value = "Show details"),
			@TranslationEntry(key = "EXPANDED", value = "Hide details")
		}
	)
	public LogHistoryCustom() throws InstantiationException
	{
		// The no-argument constructor exists only for bean builders. At runtime a message list is
		// required.
		if (Beans.isDesignTime() == false)
		{
			throw new InstantiationException("Do not use this constructor!");
		}
		this.initComponents();
	}
	
	
	public LogHistoryCustom(Vector messages)
	{
		this.initComponents();
		if (Beans.isDesignTime() == true)
		{
			return;
		}
		
		CommonsCore.registerObject(this, this.getClass());
		this.messages = messages;
		// Both gradient ends are set to the header background, which shows the header as a flat
		// color.
		GradientPanel headerPanel = this.collapsiblePanel.getHeader();
		headerPanel.setLeftColor(headerPanel.getBackground());
		headerPanel.setRightColor(headerPanel.getBackground());
		this.collapsiblePanel.getTitleLabel().setForeground(Color.BLACK);
		this.collapsiblePanel.setContent(this.scrollPane);
		this.collapsiblePanel.setClosable(false);
		// Starts collapsed to match the COLLAPSED title set next. The listener keeps the title in
		// step after that.
		this.collapsiblePanel.collapse();
		String txt = CommonsCore.getText(LogHistoryCustom.class, "COLLAPSED");
		this.collapsiblePanel.getTitleLabel().setText(txt);
		this.collapsiblePanel.addListener(new CollapsibleListener()
		{
			@Override
			public void panelExpanded(CollapsiblePanel panel)
			{
				String h = CommonsCore.getText(LogHistoryCustom.class, "EXPANDED");
				LogHistoryCustom.this.collapsiblePanel.getTitleLabel().setText(h);
			}
			
			
			@Override
			public void panelCollapsed(CollapsiblePanel panel)
			{
				String h = CommonsCore.getText(LogHistoryCustom.class, "COLLAPSED");
				LogHistoryCustom.this.collapsiblePanel.getTitleLabel().setText(h);
			}
			
			
			@Override
			public void panelClosed(CollapsiblePanel panel)
			{
			}
		});
		// The returned configuration holds the autoscroll flag that configureUnit and storeUnit
		// read and write.
		this.popupConfig = GuiUtils.createAutoScrollPopup(this.textArea_I18N, false, true, true, true);
		DefaultCaret caret = (DefaultCaret) this.textArea_I18N.getCaret();
		// NEVER_UPDATE keeps inserted text from moving the caret. Scrolling is left to the
		// autoscroll popup setting.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		// Writes the backlog as soon as the area becomes visible, e.g. when the panel is expanded.
		this.textArea_I18N.addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
						&& LogHistoryCustom.this.textArea_I18N.isShowing())
				{
					LogHistoryCustom.this.update();
				}
			}
		});
	}


	public CollapsiblePanel getCollapsiblePanel()
	{
		return this.collapsiblePanel;
	}
	
	
	/****************************************************************************
	* IMPLEMENTATION OF TASKDIALOGCUSTOM INTERFACE *
	***************************************************************************/
	
	/**
	 * Returns the component to display in the task dialog.
	 * 
	 * @return The component.
	 */
	@Override
	public Component getComponent()
	{
		return this;
	}
	
	
	/**
	 * Called when this custom is added to a dialog.
	 * 
	 * @param dialog
	 *           the hosting dialog
	 */
	@Override
	public void customAdded(TaskDialog dialog)
	{
	}
	
	
	/**
	 * Called when this custom is removed from a dialog.
	 * 
	 * @param dialog
	 *           the hosting dialog
	 */
	@Override
	public void customRemoved(TaskDialog dialog)
	{
	}
	
	
	/**
	 * Appends the messages not shown yet to the text area.
	 */
	@Override
	public void update()
	{
		int size = this.messages.size();
		if (size < 1)
		{
			return;
		}
		
		// Appending is skipped while the area is hidden. countMessages does not advance, so the
		// backlog is written the next time update runs while the area is visible.
		if ((this.countMessages == size) || (this.textArea_I18N.isShowing() == false))
		{
			return;
		}
		
		try
		{
			Document doc = this.textArea_I18N.getDocument();
			for (int i = this.countMessages; i < size; i++)
			{
				// Each message entry is a String array, and only its first element is shown. The
				// text is inserted as it is, with no separator added.
				String s = ((String[]) this.messages.elementAt(i))[0];
				// A document always ends with one implicit newline, so end offset minus 1 is the
				// last valid insert position.
				doc.insertString(doc.getEndPosition().getOffset() - 1, s, null);
			}
			// Advanced only after every insert succeeds. If an insert fails, the same messages are
			// retried on the next update.
			this.countMessages = size;
		}
		catch (Exception e)
		{
			CommonsCore.logException(e);
		}
	}
	
	
	/**
	 * Performs a last update.
	 */
	@Override
	public void updateFinal()
	{
		this.update();
	}
	
	
	/****************************************************************************
	* IMPLEMENTATION OF CONFIGURABLEUNIT INTERFACE *
	***************************************************************************/
	
	/**
	 * Configures this unit
	 * 
	 * @param name
	 *           The name of this unit
	 * @param config
	 *           The configuration to use for configuration
	 */
	@Override
	public void configureUnit(String name, Configuration config)
	{
		// Autoscroll defaults to off when the configuration has no entry for this unit.
		boolean autoScroll = config.getBoolean(name + ":autoscroll", false);
		this.popupConfig.setBoolean("autoscroll", autoScroll);
		ComponentStateUtils.restoreExpandable(name, config, this.collapsiblePanel, "collapsiblePanel");
	}
	
	
	/**
	 * Stores data of this unit into the given config
	 * 
	 * @param name
	 *           The name of this unit
	 * @param config
	 *           The configuration to use for storing data
	 */
	@Override
	public void storeUnit(String name, Configuration config)
	{
		boolean autoScroll = this.popupConfig.getBoolean("autoscroll");
		config.setBoolean(name + ":autoscroll", autoScroll);
		ComponentStateUtils.saveExpandable(name, config, this.collapsiblePanel, "collapsiblePanel");
	}
	
	
	@Override
	public void unitRegistered(Workspace workspace, String name)
	{
	}
	
	
	@Override
	public void unitUnregistered(Workspace workspace, String name)
	{
	}

	
	private void initComponents()
	{
		this.collapsiblePanel = new CollapsiblePanel();
		JPanel panelSpacer = new JPanel();
		this.scrollPane = new JScrollPane();
		this.textArea_I18N = new JTextArea();

		//======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new BorderLayout());

		//---- collapsiblePanel ----
		this.collapsiblePanel.setTitle("Show details");
		this.collapsiblePanel.setName("collapsiblePanel");
		this.add(this.collapsiblePanel, BorderLayout.CENTER);

		//======== panelSpacer ========
		panelSpacer.setName("panelSpacer");
		panelSpacer.setLayout(new TableLayout(new double[][]{
			{TableLayout.FILL},
			{5}}));
		this.add(panelSpacer, BorderLayout.NORTH);

		//======== scrollPane ========
		this.scrollPane.setName("scrollPane");

		//---- textArea_I18N ----
		this.textArea_I18N.setFont(new Font("Monospaced", Font.PLAIN, 12));
		this.textArea_I18N.setToolTipText("Here you can see all log messages generated so far");
		this.textArea_I18N.setEditable(false);
		this.textArea_I18N.setName("textArea_I18N");
		this.scrollPane.setViewportView(this.textArea_I18N);
	}
}
