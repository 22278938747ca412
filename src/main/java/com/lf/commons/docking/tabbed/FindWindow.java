package com.lf.commons.docking.tabbed;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

/**
 * A view mode for the 'Find' dockable in the application. The results of searching
 * operations are shown here.
 * 
 */
public class FindWindow extends TabbedWindow {

	/**
	 * Constructor of the view mode.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Find"),
			@TranslationEntry(key = "TOOLTIP", value = "Shows the results of searching operations") })
	public FindWindow() {
		super();

		// At design time the builder needs only an instance, so the runtime lookups of text, icon
		// and help ID are skipped and the default window parameters stay in effect.
		if (Beans.isDesignTime())
			return;

		windowParams.title = CommonsCore.getText(FindWindow.class, "TITLE");
		windowParams.tooltip = CommonsCore.getText(FindWindow.class, "TOOLTIP");
		windowParams.icon = FindWindow.class.getResource("/com/lf/commons/resource/view_16.png");
		windowParams.width = 190;
		windowParams.height = 190;
		// Find shares mode 2 with the Results window, while the Output window uses mode 1.
		windowParams.mode = DockingManager.MODE_DOCKING_UNPINNED;
		windowParams.growing = false;
		windowParams.buttonVisible = true;
		// The simple class name is the window ID, so renaming the class changes the ID.
		windowParams.windowID = FindWindow.class.getSimpleName();

		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_FIND_RESULTS_WINDOW");
	}

}
