package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Wizard page offering one choice among radio buttons; each choice may route to its own next page,
 * and choices without one finish the wizard.
 */
public class RadioButtonPage extends JPanel implements ConfigurableUnit, WizardPage, ItemListener
{
	public static final String VARIABLE = "SELECTION";

	private static final URL	IMAGE	= RadioButtonPage.class.getResource("/com/lf/commons/resource/branch_element_16.png");

	private String title = null;
	private String overviewText = null;
	private ImageIcon icon = null;
	private WizardDialog parent = null;

	private final Hashtable items = new Hashtable(0);
	private final ButtonGroup group = new ButtonGroup();
	private final Hashtable nextPages = new Hashtable(0);

	private int verticalGap = 10;
	private JRadioButton firstButton = null;
	private GridLayout layout = null;
	private JPanel panelSurrounder;
	private JPanel panelMain;

	/**
	 * Creates a new radio button page.
	 */
	@Translations
	(
		entries =
		{
			@TranslationEntry(key = "TITLE", value = "Please make your choice"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Choice"),
		}
	)
	public RadioButtonPage()
	{
		initComponents();

		if (Beans.isDesignTime())
			return;

		// Texts are resolved only at runtime so that a GUI builder can instantiate the page at
		// design time.
		this.title = CommonsCore.getText(RadioButtonPage.class,"TITLE");
		this.overviewText = CommonsCore.getText(RadioButtonPage.class,"OVERVIEW_TEXT");
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		if (group != null)
		{
			final Enumeration eKeys = items.keys();
			while (eKeys.hasMoreElements())
			{
				final AbstractButton button = (AbstractButton) items.get(eKeys.nextElement());
				group.remove(button);
			}
		}
		if (items != null)
			items.clear();
		if (nextPages != null)
			nextPages.clear();
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getOverviewText()
	{
		return overviewText;
	}

	@Override
	public ImageIcon getIcon()
	{
		if (icon != null)
			return icon;
		return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void pageAdded(WizardDialog parent)
	{
		this.parent = parent;
	}

	@Override
	public void pageBecomesShown()
	{
		updateButtons();
	}

	private void updateButtons()
	{
		// Without a dialog (before pageAdded) there are no buttons to update, so selection changes
		// are ignored.
		if (parent == null)
			return;
		final ButtonModel model = group.getSelection();
		if (model == null)
		{
			parent.setEnabledNext(false);
			parent.setEnabledFinish(false);
		}
		else
		{
			// The action command equals the choice id, so this looks up the page registered in
			// addItem; an id added with a null next page has no entry and makes this page a
			// finishing choice.
			final WizardPage nextPage = (WizardPage) nextPages.get(model.getActionCommand());
			parent.setEnabledNext(nextPage != null);
			parent.setEnabledFinish(nextPage == null);
		}

		// Focus goes to the selected button, or to the first added one when nothing is selected
		// yet; with no items at all nothing is focused.
		if (model != null)
		{
			new FocusRequester((JComponent) items.get(model.getActionCommand()));
		}
		else if (firstButton != null)
		{
			new FocusRequester(firstButton);
		}
	}

	@Override
	public void pageBecomesHidden()
	{
	}

	@Override
	public void pageIsShowing()
	{
	}

	@Override
	public void pageIsHiding()
	{
	}

	@Override
	public WizardPage getNextPage()
	{
		// Throws NullPointerException when no button is selected; callers rely on updateButtons
		// having kept Next disabled until a choice exists.
		return (WizardPage) nextPages.get(group.getSelection().getActionCommand());
	}

	@Override
	public void setNextPage(WizardPage nextPage)
	{
	}

	@Override
	public WizardPage[] getPossibleNextPages()
	{
		WizardPage[] pages = null;
		final Vector vPages = new Vector(0);
		final Enumeration eKeys = nextPages.keys();
		while (eKeys.hasMoreElements())
		{
			// Several choices may lead to the same page; each page is returned once, in Hashtable
			// key order, which is not the order of adding.
			final WizardPage page = (WizardPage) nextPages.get(eKeys.nextElement());
			if (!vPages.contains(page))
				vPages.addElement(page);
		}

		final int size = vPages.size();
		pages = new WizardPage[size];
		for (int i = 0; i < size; i++)
			pages[i] = (WizardPage) vPages.elementAt(i);
		vPages.removeAllElements();

		return pages;
	}

	@Override
	public Configuration getConfiguration()
	{
		// Only the chosen id is stored under VARIABLE; with no selection null is returned rather
		// than an empty configuration.
		final ButtonModel selection = group.getSelection();

		if (selection != null)
		{
			final Configuration configuration = new Configuration();
			configuration.setObject(RadioButtonPage.VARIABLE, selection.getActionCommand());
			return configuration;
		}
		else
			return null;
	}

	/**
	 * Sets the title of this page.
	 *
	 * @param title the pages title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Sets the overview text of this page.
	 *
	 * @param text the overview text
	 */
	public void setOverviewText(String text)
	{
		this.overviewText = text;
	}

	/**
	 * Sets the icon of this page.
	 *
	 * @param icon the new icon
	 */
	public void setIcon(ImageIcon icon)
	{
		this.icon = icon;
	}

	/**
	 * Adds a new choice to this page, which redirects to the given next page.
	 *
	 * @param id an identifier, that uniquely identifies this choice (refer to {@link #getConfiguration() }
	 * @param text the text, which will appear near the choice
	 * @return the radio button representing this choice
	 */
	public JRadioButton addItem(String id, String text, WizardPage nextPage)
	{
		// Ids are unique keys into items and nextPages; a second add with the same id would leave
		// two buttons sharing one action command.
		if (items.containsKey(id))
			throw new IllegalArgumentException("Choice id does exist");
		if (nextPage != null)
			nextPages.put(id, nextPage);

		// A custom GridLayout is reused as given; otherwise the default grid grows to one row per
		// item, e.g. the third item yields a 3x1 grid with the current vertical gap.
		if (layout != null)
			panelMain.setLayout(layout);
		else
			panelMain.setLayout(new java.awt.GridLayout(items.size() + 1, 1, 0, verticalGap));

		final JRadioButton button = new JRadioButton(text);
		button.setActionCommand(id);
		button.addItemListener(this);
		button.setName(id);

		group.add(button);
		panelMain.add(button);

		// Checked before the put, so only the very first added button is remembered as the focus
		// fallback.
		if (items.isEmpty())
			firstButton = button;

		items.put(id, button);

		return button;
	}

	/**
	 * Used to preselect a specific entry in the list.
	 *
	 * @param id the id of the entry to preselect
	 */
	public void setSelectedItem(String id)
	{
		final JRadioButton button = (JRadioButton) items.get(id);
		if (button != null)
			button.setSelected(true);
	}

	/**
	 * Sets the border that will be around the radio buttons.
	 *
	 * @param border the border
	 */
	public void setEmptyBorder(EmptyBorder border)
	{
		panelSurrounder.setBorder(border);
	}

	/**
	 * Sets the vertical gap between the radio buttons.
	 *
	 * @param verticalGap the gap
	 */
	public void setVerticalGap(int verticalGap)
	{
		this.verticalGap = verticalGap;
		// This replaces any layout set through setGridLayout with a single-column grid sized to
		// the current item count.
		panelMain.setLayout(new java.awt.GridLayout(items.size(), 1, 0, this.verticalGap));
	}

	/**
	 * Sets a layout manager for this page. Note that passing <i>null</i>, the radio buttons
	 * will be organized as a vertical linear list.
	 *
	 * @param layout a grid layout which organizes the radio buttons, or <i>null</i>
	 */
	public void setGridLayout(GridLayout layout)
	{
		this.layout = layout;
		if (layout != null)
			panelMain.setLayout(this.layout);
		else
			panelMain.setLayout(new java.awt.GridLayout(items.size(), 1, 0, verticalGap));
	}

	@Override
	public void configureUnit(String id, Configuration config)
	{
		// Every child of panelMain is cast to JRadioButton, so only addItem may add components
		// there; the component name, set to the id, is the key for saving and restoring.
		final Component[] components = panelMain.getComponents();
		for (Component component : components)
			ComponentStateUtils.restoreRadioButton(id, config, (JRadioButton) component, component.getName());
	}

	@Override
	public void storeUnit(String id, Configuration config)
	{
		final Component[] components = panelMain.getComponents();
		for (Component component : components)
			ComponentStateUtils.saveRadioButton(id, config, (JRadioButton) component, component.getName());
	}

	@Override
	public void unitRegistered(Workspace workspace, String id)
	{
	}

	@Override
	public void unitUnregistered(Workspace workspace, String id)
	{
	}

	public ButtonGroup getButtonGroup()
	{
		return group;
	}

	/**
	 * Builds the components of this page.
	 */
	private void initComponents()
	{
		JScrollPane scrollPane = new JScrollPane();

		panelSurrounder = new JPanel();
		panelMain = new JPanel();

		setBorder(null);
		setName("this");
		setLayout(new BorderLayout()
			);

		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout()
                );

		panelMain.setBorder(null);
		panelMain.setName("panelMain");
		// Initial placeholder grid; the first addItem replaces it.
		panelMain.setLayout(new GridLayout(10, 1, 0, 10)
					);
		panelSurrounder.add(panelMain, BorderLayout.NORTH);

		scrollPane.setViewportView(panelSurrounder);

		add(scrollPane, BorderLayout.CENTER);

	}


	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		// Any selection change re-evaluates Next and Finish.
		updateButtons();
	}
}
