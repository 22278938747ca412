package com.lf.commons.docking.tabbed;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

/**
 * A view mode for the 'Results' window in the application. Here, the results of
 * operations are shown.
 * 
 */
public class ResultsWindow extends TabbedWindow {

	/**
	 * Constructor for creating the window and setting the title.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TITLE", value = "Results"),
			@TranslationEntry(key = "TOOLTIP", value = "Shows the results of operations") })
	public ResultsWindow() {
		super();

		// At design time the constructor stops after super(), so no text, icon or help ID is
		// looked up.
		if (Beans.isDesignTime())
			return;

		windowParams.title = CommonsCore.getText(ResultsWindow.class, "TITLE");
		windowParams.tooltip = CommonsCore.getText(ResultsWindow.class, "TOOLTIP");
		windowParams.icon = ResultsWindow.class.getResource("/com/lf/commons/resource/line-chart_16.png");
		windowParams.width = 190;
		windowParams.height = 190;
		// Results uses mode 2, the same as the Find window.
		windowParams.mode = DockingManager.MODE_DOCKING_UNPINNED;
		windowParams.growing = false;
		windowParams.buttonVisible = true;
		// The simple class name is used as the window ID, so a rename changes it.
		windowParams.windowID = ResultsWindow.class.getSimpleName();

		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_RESULTS_WINDOW");
	}

}
