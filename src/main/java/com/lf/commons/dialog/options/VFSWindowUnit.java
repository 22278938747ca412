/*
 * Options page for the remote session window, with two exclusive radio buttons that choose between
 * starting without sessions and reopening those of the last exit. Its components are built lazily
 * by init on the first unitBecomesShown, or at once under a visual builder, so the radio buttons
 * exist only after that. configureUnit and storeUnit move the two selection states to and from the
 * Configuration under the given key, while the static getInitialSessionMode reads stored flags
 * without needing a panel. find and resetSearch share the matches vector used for the options
 * dialog's search highlighting.
 */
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Options of the VFS session window: which sessions it opens on start (read through the event value
 * "VFSUnitMode" by VFSSessionWindow), like the file system window's {@link FileSystemWindowUnit}.
 */
public class VFSWindowUnit extends JPanel implements OptionsUnit, ConfigurableUnit {
	/**
	 * As a string, this URL is also the IconCache key in getSmallIcon, and getBigIcon scales that
	 * same icon to 32 pixels.
	 */
	public static URL ICON_SMALL = VFSWindowUnit.class.getResource("/com/lf/commons/resource/folder_network_16.png");

	/** Start without sessions. */
	public static final int MODE_NONE = 1;
	/** Reopen the sessions that were open at the last exit. */
	public static final int MODE_RESTORE = 2;

	/**
	 * Set once by init and never cleared; isModified returns it, so the unit reports itself
	 * modified as soon as it has been shown.
	 */
	protected boolean initialized = false;
	protected Vector matches = null;

	@Translations(entries={
		@TranslationEntry(key="TEXT", value="Remote Window"),
		@TranslationEntry(key="TITLE", value="Here are the options of the remote session docking window"),
		@TranslationEntry(key="BORDER_TITLE", value="Initial Remote Sessions")
	})
	public VFSWindowUnit() {
		// Beans.isDesignTime is true inside a visual GUI builder, which needs the components at
		// once; at run time they wait for init.
		if (Beans.isDesignTime())
			initComponents();
	}

	/** Builds the components once, when the unit is first shown. */
	protected void init() {
		if (initialized)
			return;
		// The flag is set before building, so a repeated unitBecomesShown returns early and the
		// components, registration and border title are created only once.
		initialized = true;
		initComponents();
		CommonsCore.registerObject(this, VFSWindowUnit.class);
		// The titled border gets the translated BORDER_TITLE text here, replacing the fixed
		// English title set in initComponents.
		LocaleUtils.setBorderTitle(panelInitial_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE"));
	}

	public void configureUnit(String key, Configuration config) {
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonNone_I18N, "radioButtonNone");
		ComponentStateUtils.restoreRadioButton(key, config, radioButtonRestore_I18N, "radioButtonRestore");
	}

	public void storeUnit(String key, Configuration config) {
		ComponentStateUtils.saveRadioButton(key, config, radioButtonNone_I18N, "radioButtonNone");
		ComponentStateUtils.saveRadioButton(key, config, radioButtonRestore_I18N, "radioButtonRestore");
	}

	public void unitRegistered(Workspace workspace, String key) {
	}

	public void unitUnregistered(Workspace workspace, String key) {
	}

	public String getText() {
		return CommonsCore.getText(VFSWindowUnit.class, "TEXT");
	}

	public ImageIcon getBigIcon() {
		return GuiUtils.getIconOfSize(getSmallIcon(), 32);
	}

	public ImageIcon getSmallIcon() {
		return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());
	}

	public String getTitle() {
		return CommonsCore.getText(VFSWindowUnit.class, "TITLE");
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Collects every component of the panel into a fresh vector, drops those not matching the text
	 * and returns how many remain; resetSearch works on this vector and then discards it, so it
	 * expects find to have run first.
	 */
	public synchronized int find(String searchText) {
		matches = new Vector(0);
		GuiUtils.collectComponents(this, matches, null);
		ComponentHighlighter.removeNonMatching(matches, searchText);
		return matches.size();
	}

	public synchronized void resetSearch(String searchText) {
		ComponentHighlighter.resetComponents(matches, searchText);
		matches.removeAllElements();
		matches = null;
	}

	public boolean isModified() {
		return initialized;
	}

	public boolean isInputValid() {
		return true;
	}

	public void unitAdded(OptionsDialog parent, String name) {
	}

	public void unitRemoved(OptionsDialog parent, String name) {
	}

	public void unitBecomesShown() {
		init();
	}

	public void unitBecomesHidden() {
	}

	public void unitIsShowing() {
	}

	public void unitIsHiding() {
	}

	/**
	 * Returns MODE_NONE or MODE_RESTORE as stored, or the default when neither is.
	 */
	public static int getInitialSessionMode(String key, Configuration config, int defaultMode) {
		try {
			// MODE_NONE is tested first, so if both flags are stored as true the result is
			// MODE_NONE; with both false, or if the configuration throws, defaultMode comes back,
			// e.g. a defaultMode of MODE_RESTORE gives 2.
			if (config.getBoolean(key + ":radioButtonNone.selected", false)) return MODE_NONE;
			if (config.getBoolean(key + ":radioButtonRestore.selected", false)) return MODE_RESTORE;
		} catch (Exception e) {
			// default
		}
		return defaultMode;
	}

	private JPanel panelInitial_I18N;
	private JRadioButton radioButtonNone_I18N;
	private JRadioButton radioButtonRestore_I18N;

	private void initComponents() {
		panelInitial_I18N = new JPanel();
		// None starts selected until configureUnit restores stored states.
		radioButtonNone_I18N = new JRadioButton("No sessions", true);
		radioButtonRestore_I18N = new JRadioButton("Reopen the sessions of the last exit");

		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		// One column filling the width and one row at preferred height, holding the titled panel.
		setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));

		panelInitial_I18N.setBorder(new TitledBorder("Initial Remote Sessions"));
		panelInitial_I18N.setName("panelInitial_I18N");
		panelInitial_I18N.setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		radioButtonNone_I18N.setName("radioButtonNone_I18N");
		radioButtonRestore_I18N.setName("radioButtonRestore_I18N");
		panelInitial_I18N.add(radioButtonNone_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		panelInitial_I18N.add(radioButtonRestore_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		// The button group keeps exactly one of the two choices selected.
		ButtonGroup group = new ButtonGroup();
		group.add(radioButtonNone_I18N);
		group.add(radioButtonRestore_I18N);
		add(panelInitial_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
