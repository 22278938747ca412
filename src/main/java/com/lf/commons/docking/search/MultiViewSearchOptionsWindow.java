package com.lf.commons.docking.search;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.options.MultiViewOptionsWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;
import java.net.URL;

/**
 * A <code>MultiViewOptionsWindow</code> holding search related options.
 *
 * <table border="1" cellpadding="5">
 *   <caption>Translation Table</caption>
 *   <thead>
 *     <tr><th>Key</th><th>Value</th></tr>
 *   </thead>
 *   <tfoot>
 *     <tr><td>TITLE</td><td>Search</td></tr>
 *     <tr><td>TOOLTIP</td><td>Here you can define the options used for searching</td></tr>
 *   </tfoot>
 * </table>
 *
 */
public class MultiViewSearchOptionsWindow extends MultiViewOptionsWindow {

	@Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Search"),
            @TranslationEntry(key = "TOOLTIP", value = "Here you can define the options used for searching")})
	public MultiViewSearchOptionsWindow() {
		// Nulls select the translated title, the translated tooltip and the default icon.
		this(null, null, null);
	}
	
	/**
	 * The constructor.
	 *
	 * @param title the title
	 * @param tip the tooltip
	 * @param icon the URL of the icon
	 */
	public MultiViewSearchOptionsWindow(String title, String tip, URL icon) {
		super();
		
		// At design time windowParams keeps its inherited values and no text or help lookup is
		// made.
		if (Beans.isDesignTime()) {
			return;
		}
		
		windowParams.title = (title != null ? title : CommonsCore.getText(MultiViewSearchOptionsWindow.class, "TITLE"));
		windowParams.tooltip = (tip != null ? tip : CommonsCore.getText(MultiViewSearchOptionsWindow.class, "TOOLTIP"));
		// The default icon is loaded from the class path, relative to this class's loader.
		windowParams.icon = (icon != null ? icon : MultiViewSearchOptionsWindow.class.getResource("/com/lf/commons/resource/view_16.png"));
		
        // May be null when the cache has no entry.
        helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_FIND_WINDOW");
	}
}
