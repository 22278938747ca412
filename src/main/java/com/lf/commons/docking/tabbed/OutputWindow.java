package com.lf.commons.docking.tabbed;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

/**
 * A tabbed window mode for the 'Output' window in the application. Applications
 * can use the output window to display information about their execution.
 * 
 */
public class OutputWindow extends TabbedWindow {

	/**
	 * Constructor of the view mode.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Output"),
			@TranslationEntry(key = "TOOLTIP", value = "Provides the application output and logging") })
	public OutputWindow() {
		super();

		// At design time only an instance is needed; translated texts, icon and help lookup are
		// skipped and the inherited defaults remain.
		if (Beans.isDesignTime())
			return;

		windowParams.title = CommonsCore.getText(OutputWindow.class, "TITLE");
		windowParams.tooltip = CommonsCore.getText(OutputWindow.class, "TOOLTIP");
		windowParams.icon = OutputWindow.class.getResource("/com/lf/commons/resource/messages_16.png");
		windowParams.width = 190;
		windowParams.height = 190;
		// Output uses mode 1, unlike Find and Results, which both use mode 2.
		windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
		windowParams.growing = false;
		windowParams.buttonVisible = true;
		// The window ID is the simple class name, so renaming this class changes the ID.
		windowParams.windowID = OutputWindow.class.getSimpleName();

		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_OUTPUT_WINDOW");
	}

	@Override
	public void configureUnit(final String groupID, final Configuration config) {
		// The base state is restored first, then the tab selection under the "tabbedPane" key,
		// which must match the key used in storeUnit.
		super.configureUnit(groupID, config);
		ComponentStateUtils.restoreTabbedPane(groupID, config, tabbedPane, "tabbedPane");
	}

	@Override
	public void storeUnit(final String groupID, final Configuration config) {
		super.storeUnit(groupID, config);
		// Same "tabbedPane" key as in configureUnit; changing one without the other stops the
		// stored tab state from being restored.
		ComponentStateUtils.saveTabbedPane(groupID, config, tabbedPane, "tabbedPane");
	}

	/**
	 * Updates the 'Maximum Characters' setting of all output log file tabs.
	 */
	public void updateMaxCharacters() {
		for (final TabbedWindowTab tabbedWindowTab : getAllTabs()) {
			// Only output log file tabs have a character limit; other tab types are left
			// unchanged.
			if (tabbedWindowTab instanceof OutputLogFileTab) {
				((OutputLogFileTab) tabbedWindowTab).updateMaxCharacters();
			}
		}
	}

}
