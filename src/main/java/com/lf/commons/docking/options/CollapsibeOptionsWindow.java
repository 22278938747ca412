package com.lf.commons.docking.options;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;
import java.net.URL;

/**
 * A multi-view options window with a default title, tooltip and icon.
 * 
 */
public class CollapsibeOptionsWindow extends MultiViewOptionsWindow {

	/**
	 * Create a new option window view.
	 */
	@Translations({ @TranslationEntry(key = "TITLE", value = "Options"),
			@TranslationEntry(key = "TOOLTIP", value = "Here you can define the options") })
	public CollapsibeOptionsWindow() {
		// Passing nulls makes every window parameter take its default below.
		this(null, null, null);
	}

	/**
	 * Create a new option window view.
	 * 
	 * @param title
	 *            the window title
	 * @param tooltip
	 *            the window tooltip
	 * @param iconUrl
	 *            the window icon
	 */
	public CollapsibeOptionsWindow(String title, String tooltip, URL iconUrl) {
		//
		// Since this component is a Bean, it is needed not to initialize
		// in design time.
		//
		if (Beans.isDesignTime()) {
			// In design time windowParams stays untouched, so no title, tooltip or icon is set.
			return;
		}

		// A null argument falls back to the translated default; an empty string is kept as given,
		// since only null is tested.
		windowParams.title = (title != null ? title : CommonsCore.getText(CollapsibeOptionsWindow.class, "TITLE"));
		windowParams.tooltip = (tooltip != null ? tooltip : CommonsCore.getText(CollapsibeOptionsWindow.class,
				"TOOLTIP"));
		windowParams.icon = (iconUrl != null ? iconUrl : CollapsibeOptionsWindow.class
				.getResource("/com/lf/commons/resource/view_16.png"));
	}

}
