package com.lf.commons.docking.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.multiview.MultiViewWindow;
import com.lf.commons.docking.multiview.WindowView;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;

import java.beans.Beans;
import java.net.URL;

/**
 * Implements a {@link MultiViewWindow} for {@link OptionsView}s.
 * <p>
 * The windows supports storing and restoring of several properties/items; These
 * include:
 * <ul>
 * <li>The visible view</li>
 * </ul>
 * <p>
 * The mapping for configuration properties is as follows:
 * 
 * <pre>
 * visibleID (String, ID of the visible view)
 * </pre>
 */
public class MultiViewOptionsWindow extends MultiViewWindow {

	/**
	 * Creates the window with its default parameters.
	 */
	@Translations(entries = { @TranslationEntry(key = "TITLE", value = "Options"), @TranslationEntry(key = "TOOLTIP", value = "Here you can define the options") })
	public MultiViewOptionsWindow() {
		// At design time the window keeps its default parameters and skips the text and resource
		// lookups.
		if (Beans.isDesignTime()) {
			return;
		}

		this.windowParams.title = CommonsCore.getText(MultiViewOptionsWindow.class, "TITLE");
		this.windowParams.tooltip = CommonsCore.getText(MultiViewOptionsWindow.class, "TOOLTIP");
		this.windowParams.icon = MultiViewOptionsWindow.class.getResource("/com/lf/commons/resource/preferences_16.png");

		this.windowParams.width = 190;
		this.windowParams.height = 190;
		// Mode 1 and orientation 1 are passed through to the base class unchanged.
		this.windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
		this.windowParams.buttonVisible = true;

		// The simple class name serves as the window ID, so all instances of this class share one
		// ID.
		this.windowParams.windowID = MultiViewOptionsWindow.class.getSimpleName();

		super.setOrientation(1);

		// Set the help-ID
		this.helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_MULTIVIEW_OPTIONS_WINDOW");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized String addView(final WindowView view) {
		// Only OptionsView instances are accepted, so every view here has getConfiguration and
		// help support.
		if (!(view instanceof OptionsView)) {
			throw new IllegalArgumentException("Views must be of the type OptionsView here!");
		}
		return super.addView(view);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configureUnit(final String unitId, final Configuration cfg) {
		super.configureUnit(unitId, cfg);

		try {
			// The visible view is restored after the base configuration; a missing or wrong key is
			// ignored and leaves the current view.
			super.setVisibleView(cfg.getObject(unitId + ":" + CONFIG_VISIBLE_ID, String.class));
		} catch (Exception ex) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void storeUnit(final String unitId, final Configuration cfg) {
		super.storeUnit(unitId, cfg);

		try {
			String id = super.getVisibleViewID();
			// The key is the unit ID followed by ":visibleID"; for example unit "opts" gives
			// "opts:visibleID". A failure here is ignored, and the base state is still stored.
			cfg.setObject(unitId + ":" + CONFIG_VISIBLE_ID, id);
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the title of the window.
	 * 
	 * @param title
	 *             The title of the window.
	 */
	public void setTitle(final String title) {
		// These setters only change the parameters; whether an already shown window picks them up
		// depends on the base class.
		this.windowParams.title = title;
	}

	/**
	 * Sets the tooltip of the window.
	 * 
	 * @param tooltip
	 *             The tooltip.
	 */
	public void setTooltip(final String tooltip) {
		this.windowParams.tooltip = tooltip;
	}

	/**
	 * Sets the icon of the window. By default the icon
	 * "preferences_16.png" from the resources is used.
	 * 
	 * @param icon
	 *             Icon resource.
	 */
	public void setIcon(final URL icon) {
		this.windowParams.icon = icon;
	}

	/**
	 * Identifier (key) of the visible view in the property-map.
	 */
	protected static final String CONFIG_VISIBLE_ID = "visibleID";

}
