/*
 * Presets a tabbed window for showing database update results. Its constructor fills the inherited
 * windowParams with a localized title and tooltip, an icon, a 190 by 190 size, unpinned docking
 * mode, a visible button and an ID taken from the simple class name, and then reads the help ID
 * from the CommonsCore cache.
 */
package com.lf.commons.docking.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;

public
class DatabaseUpdateLogWindow extends TabbedWindow {

        /**
         * Creates the shell of a database update log window. The window is independent of a
         * docking manager, i.e. no association is created.
         */
        @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Update Log"),
            @TranslationEntry(key = "TOOLTIP", value = "Shows the results of database updates")
        })
        public
    DatabaseUpdateLogWindow() {
        // At design time the constructor returns before any lookup, leaving windowParams and
        // helpID at their inherited values.
        if(Beans.isDesignTime()) {
            return;
        }
        this.windowParams.title = CommonsCore.getText(DatabaseUpdateLogWindow.class, "TITLE");
        this.windowParams.tooltip = CommonsCore.getText(DatabaseUpdateLogWindow.class, "TOOLTIP");
        this.windowParams.icon = DatabaseUpdateLogWindow.class.getResource("/com/lf/commons/resource/data_edit_16.png");
        this.windowParams.width = 190;
        this.windowParams.height = 190;
        this.windowParams.mode = DockingManager.MODE_DOCKING_UNPINNED;
        this.windowParams.buttonVisible = true;
        this.windowParams.windowID = DatabaseUpdateLogWindow.class.getSimpleName();

        // Reads the help ID from the CommonsCore cache by key, so it holds whatever was stored
        // there when this window is created.
        this.helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_DATABASE_UPDATE_LOG_WINDOW");
    }
}
