/*
 * Shows a one-page dialog for choosing PHP files or directories, then starts a JoomlaAccessTask
 * built from the selection as a background task. checkDirectAccess is the entry point. When called
 * on the Swing event thread, it calls itself again on a new thread and returns at once. It then
 * builds the wizard, sizes and centres it, registers it with the commons workspace and shows it.
 * Only when the dialog ends through Finish are the selected sources handed to the task and started
 * through the docking manager. The source page receives VFS connections when a VFS session window
 * exists and is disabled otherwise.
 */
package com.lf.commons.wizard;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.vfs.VFSSessionWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.tasks.JoomlaAccessTask;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.page.ComboChooserPage;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class JoomlaAccessWizard extends WizardDialog
{
	protected DockingManager manager = null;
	protected ComboChooserPage pageSources = null;

	/**
	 * Instantiates a Joomla! Direct Access Wizard
	 *
	 * WARNING: Do not use this constructor. It only exists due to
	 * JavaBeans requirements and will issue an InstantiationException if 
	 * called during run time!
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Joomla! Direct Access Wizard"),
			@TranslationEntry(key = "TITLE_SOURCES_PAGE", value = "Please choose the PHP files or directories to be checked"),
			@TranslationEntry(key = "OVERVIEW_SOURCES_PAGE", value = "Source entries")
	})
	public JoomlaAccessWizard() throws InstantiationException
	{
		super();

		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Instantiates a Joomla! Direct Access Wizard
	 *
	 * @param owner frame owner of wizard
	 * @param manager docking manager
	 */
	public JoomlaAccessWizard(Frame owner, DockingManager manager)
	{
		super(owner);

		this.manager = manager;

		// Set title
		super.setTitle(CommonsCore.getText(getClass(), "TITLE"));

		// Set icon
		URL icon = getClass().getResource("/com/lf/commons/resource/joomla_16.png");
		super.setIconImage(((ImageIcon) IconCache.getInstance().request(icon.toString())).getImage());

		pageSources = new ComboChooserPage();
		pageSources.setTitle(CommonsCore.getText(getClass(), "TITLE_SOURCES_PAGE"));
		pageSources.setOverviewText(CommonsCore.getText(getClass(), "OVERVIEW_SOURCES_PAGE"));
		pageSources.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		pageSources.setMultiSelectionEnabled(true);
		pageSources.setStatusBar(statusBar);

		// getVFSSessionWindow may return null; in that case the page is disabled and given no
		// connections or docking manager.
		VFSSessionWindow vsw = DockingUtils.getVFSSessionWindow(manager);
		if(vsw != null)
		{
			VFSConnection vfsCon = vsw.getSelectedComboConnection();
			// The page lists every connection known to the network manager and preselects the one
			// chosen in the session window's combo, if there is one.
			Vector vfsCons = VFSLibSettings.getManagerNetwork().getConnections();

			pageSources.setDockingManager(manager);
			pageSources.setConnections(vfsCons);

			if(vfsCon != null)
				pageSources.setSelectedConnection(vfsCon);
		}
		else
			pageSources.setEnabled(false);

		// The source page is the only page, so it ends the sequence.
		pageSources.setNextPage(null);

		super.setStartingPage(pageSources);
	}

	public Configuration getConfiguration()
	{
		// Don't return anything if Wizard has been cancelled...
		if (super.getExitButton() != BUTTON_FINISH)
			return null;

		Configuration config = new Configuration();
		Configuration tmp = pageSources.getConfiguration();
		// The key is prefixed "pageSources.SELECTION", unlike the plain SELECTION used by the
		// other wizards.
		config.setObject("pageSources.SELECTION", (String[])
				tmp.getObject("SELECTION", String[].class));

		return config;
	}

	/**
	 * Reads the selection straight from the page, without checking the exit button;
	 * checkDirectAccess checks that before calling it.
	 */
	public Object[] getSelectedSources()
	{
		return pageSources.getSelectedFiles();
	}

	@Override
	public void configureUnit(String id, Configuration config)
	{
		super.configureUnit(id, config);

		// The page's unit id gets a suffix; for example, an id of "Commons_JoomlaAccess" becomes
		// "Commons_JoomlaAccess.sources".
		pageSources.configureUnit(id + ".sources", config);
	}

	@Override
	public void storeUnit(String id, Configuration config)
	{
		super.storeUnit(id, config);

		// Uses the same suffixed id as configureUnit, so the stored values line up with the ones
		// read back.
		pageSources.storeUnit(id + ".sources", config);
	}

	@Override
	public void unitRegistered(Workspace workspace, String id) {
	}

	@Override
	public void unitUnregistered(Workspace workspace, String id) {
	}

	/**
	 * There is no state to clear, because the page keeps its own selection.
	 */
	public void reset() {
	}

	public static void checkDirectAccess(Frame owner, DockingManager manager)
	{
		// After this branch, the rest of the method always runs on a thread other than the event
		// dispatch thread, since the new thread's call fails this test.
		if(SwingUtilities.isEventDispatchThread())
		{
			Thread thrd = new Thread(()->{
				checkDirectAccess(owner, manager);
			}, "[commons] Joomla Wizard Checker");
			thrd.start();

			return;
		}

		// Commons configuration workspace
		Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();

		// Instantiate Joomla! Wizard
		JoomlaAccessWizard wizard = new JoomlaAccessWizard(owner, manager);
		wizard.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_JOOMLA_ACCESS"));
		// Fixed size of 800 by 530, centred on the owner, with the page divider 170 pixels from
		// the left.
		Dimension size = new Dimension(800, 530);
		wizard.setSize(size);        
		wizard.setLocation(DialogUtils.centerForWindow(owner, size.width, size.height));
		wizard.setDividerLocation(170);
		// Registered under "Commons_JoomlaAccess" before the dialog is shown.
		workspace.registerUnit("Commons_JoomlaAccess", wizard);

		// Register keyboard events
		wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
		wizard.allowConfirmOnKeyStroke(KeyEvent.VK_ENTER);

		// Customize and display wizard
		wizard.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		wizard.setVisible(true);

		// Exit button
		if (wizard.getExitButton() != BUTTON_FINISH)
		{
			return;
		}

		// Fetch paths to be checked
		Object[] objs = wizard.getSelectedSources();

		// Generate icon
		ImageIcon icon = IconCache.getIcon(JoomlaAccessTask.joomlaIconUrl.toString());

		// Start the direct access check as a background task
		manager.startBackgroundTask(JoomlaAccessTask.create(icon, objs, null, true), icon, "Commons_JoomlaAccessManualTask", null);
	}
}
