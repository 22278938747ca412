/*
 * Sets up a docked, pinned options window. It gets its title and tooltip from translations, a
 * bundled icon, a 190 by 190 size and its class name as window ID. Only OptionsTab tabs are
 * accepted. When the window's configuration is stored or restored, the superclass handles its part
 * first, then the tabbed pane's state is saved or restored under the same unit identifier.
 */
package com.lf.commons.docking.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;

import java.beans.Beans;

/**
 * Implements a tabbed options window.
 * <p>
 * The state of the tabbed pane is stored in and restored from the
 * configuration.
 */
public class TabbedOptionsWindow extends TabbedWindow {

    /**
     * Creates the window with its default parameters.
     */
    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Options"),
            @TranslationEntry(key = "TOOLTIP", value = "Here you can define the options") })
    public TabbedOptionsWindow() {
        // At design time the constructor returns before reading translations or resources, leaving
        // the window parameters as the superclass set them.
        if (Beans.isDesignTime()) {
            return;
        }

        this.windowParams.title = CommonsCore.getText(
                TabbedOptionsWindow.class, "TITLE");
        this.windowParams.tooltip = CommonsCore.getText(
                TabbedOptionsWindow.class, "TOOLTIP");
        this.windowParams.icon = TabbedOptionsWindow.class
                .getResource("/com/lf/commons/resource/preferences_16.png");

        this.windowParams.width = 190;
        this.windowParams.height = 190;
        this.windowParams.mode = DockingManager.MODE_DOCKING_PINNED;
        this.windowParams.buttonVisible = true;

        // The simple class name is the same for every instance, so all instances of this class get
        // the same window ID.
        this.windowParams.windowID = TabbedOptionsWindow.class.getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String addTab(final TabbedWindowTab tab) {
        // A null tab also fails the instanceof test, so it is rejected with
        // IllegalArgumentException before reaching the superclass.
        if (!(tab instanceof OptionsTab)) {
            throw new IllegalArgumentException(
                    "Tabs must be of the type OptionsTab here!");
        }
        return super.addTab(tab);
    }

    /** {@inheritDoc} */
    @Override
    public void configureUnit(final String unitId, final Configuration cfg) {
        super.configureUnit(unitId, cfg);
        // The "tabbedPane" key must match the one passed in storeUnit, or stored tab state would
        // not be found on restore.
        ComponentStateUtils.restoreTabbedPane(unitId, cfg, this.tabbedPane,
                "tabbedPane");
    }

    /** {@inheritDoc} */
    @Override
    public void storeUnit(final String unitId, final Configuration cfg) {
        super.storeUnit(unitId, cfg);
        ComponentStateUtils.saveTabbedPane(unitId, cfg, this.tabbedPane,
                "tabbedPane");
    }

}
