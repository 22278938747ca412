package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.DockingUtils;
import com.lf.commons.docking.multiview.MultiViewWindow;
import com.lf.commons.docking.options.OptionsView;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ActionCommand;
import com.lf.commons.ui.ActionDescriptor;
import com.lf.commons.ui.Controllable;
import com.lf.commons.util.Utils;

import java.beans.Beans;

/**
 * Represents a <code>Controllable</code> file system search options view.
 *
 */
public class FileSearchOptionsView extends OptionsView implements Controllable, ConfigurableUnit {
	
	/** The options panel. */
	protected FileSearchOptionsPanel panel;
	
	/**
	 * Throws an instantiation exception unless called at design time, i.e. when the view
	 * is accessed as a JavaBean in a GUI builder.
	 */
    @Translations(entries = {})
	public FileSearchOptionsView() throws InstantiationException {
		super();
		
		if (Beans.isDesignTime() == false) {
			// The view needs a title, so this constructor is only for JavaBean tools at design
			// time.
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * The constructor.
	 *
	 * @param title the title of this options view
	 */
	public FileSearchOptionsView(String title) {
		super(title);
		
		// set all I18N
		CommonsCore.registerObject(this, FileSearchOptionsView.class);
		
		// construct GUI
		panel = new FileSearchOptionsPanel();
		// The inherited comp field holds the displayed component. processAction also uses it to
		// find the DockingManager.
		comp = panel;
		
		// set the supported actions
		supportedActions = new String[] { "Hide Window", "Help" };
		

		// set the associated help id
        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SEARCH_VIEW");
	}

	/**
	 * Returns the message associated with this component.
	 *
	 * @return the message, may be <code>null</code>
	 */
	@Override
	public ActionDescriptor getMessage() {
		return null;
	}

	/**
	 * A message that is fired before the view is removed.
	 *
	 * @param mvw the MultiViewWindow containing this view
	 * @param id the ID of the view within the MultiViewWindow
	 */
	@Override
	public void viewRemoved(MultiViewWindow mvw, String id) {
	}

	/**
	 * A message that is fired when the view is shown.
	 */
	@Override
	public void viewBecomesShown() {
	}

	/**
	 * A message that is fired when the view is hidden.
	 */
	@Override
	public void viewBecomesHidden() {
	}

	/**
	 * Called when this view is showing.
	 */
	@Override
	public void viewIsShowing() {
	}

	/**
	 * Called when this view is hiding.
	 */
	@Override
	public void viewIsHiding() {
	}
	
	/** Refreshes this view. */
	@Override
	public void refresh() {
	}
	
	/**
	 * Allows the controller to set the actions for all supported action command names. If the command
	 * is not supported in this component the command is still set, but it is irrelevant to the state
	 * of the GUI component.
	 *
	 * @param actions the set of actions associated with this component
	 */
	@Override
	public void startControl(ActionCommand[] actions) {
		// A null array is stored as given and leaves all actions untouched.
		this.actions = actions;
		if (this.actions == null) {
			return;
		}

		ActionCommand h = ActionCommand.find(actions, "Hide Window");
		if (h != null) {
			h.setEnabled(true);
		}
		h = ActionCommand.find(actions, "Help");
		// Help is enabled only when a help ID exists, matching the check in processAction.
		if (h != null && helpID != null) {
			h.setEnabled(true);
		}
	}

	/**
	 * Processes the given action, associated with this GUI component.
	 *
	 * @param e the action to process
	 */
	@Override
	public void processAction(ActionCommand e) {
		if (e.getName().equals("Hide Window")) {
			DockingManager dm = DockingUtils.findDockingManager(comp);
			// If the view is not placed under a DockingManager, hiding does nothing.
			if (dm != null) {
				dm.hideWindow(multiViewWindow);
			}
		}
		else if (e.getName().equals("Help") && helpID != null) {
			// The help ID is passed as the address to open in a browser.
			Utils.browseUrl(helpID);
		}
	}

	/**
	 * Returns the configuration as it is at runtime for this component.
	 *
	 * @return a Configuration
	 */
	@Override
	public Configuration getConfiguration() {
		// Delegates to the panel, which holds all of the option state for this view.
		return panel.getConfiguration();
	}
    
	/**
	 * Returns the options panel.
	 *
	 * @return the options panel
	 */
	public FileSearchOptionsPanel getOptionsPanel() {
		return panel;
	}
	
	/**
	 * Configures this configurable.
	 *
	 * @param id the configurable identifier
	 * @param cfg the configuration to be used for configuration
	 */
	@Override
	public void configureUnit(String id, Configuration cfg) {
		panel.configureUnit(id, cfg);
	}

	/**
	 * Stores this configurable.
	 *
	 * @param id the configurable identifier
	 * @param cfg the configuration to be used for storing
	 */
	@Override
	public void storeUnit(String id, Configuration cfg) {
		panel.storeUnit(id, cfg);
	}

	/**
	 * Called when the configurable unit is registered into a <code>Workspace</code>.
	 *
	 * @param workspace the workspace
	 * @param id the unique identifier of the unit
	 */
	@Override
	public void unitRegistered(Workspace workspace, String id) {
		panel.unitRegistered(workspace, id);
	}

	/**
	 * Called when the configurable unit is unregistered from a <code>Workspace</code>.
	 *
	 * @param workspace the workspace
	 * @param id the unique identifier of the unit
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String id) {
		panel.unitUnregistered(workspace, id);
	}
}
