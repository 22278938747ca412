/*
 * Builds the MySQL/MariaDB parameter panel from eight rows of the shared base. They are host,
 * port, database, user, password, the save-password box, the SSL box and a free text of additional
 * parameters.
 */
package com.lf.commons.dialog.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

/**
 * Connection parameters of MySQL and MariaDB (<code>MySQLConnector</code>, <code>MariaDBConnector</code>).
 */
public class MySQLPanel extends DatabaseParamsPanel
{
	@Translations(entries = {
		@TranslationEntry(key = "PARAM_DB_HOST", value = "Host"),
		@TranslationEntry(key = "PARAM_DB_PORT", value = "Port"),
		@TranslationEntry(key = "PARAM_DB_NAME", value = "Database"),
		@TranslationEntry(key = "PARAM_DB_USE_SSL", value = "Use SSL/TLS"),
		@TranslationEntry(key = "PARAM_DB_ADDITIONAL_PARAMS", value = "Additional parameters"),
		@TranslationEntry(key = "PARAM_DB_USER", value = "User"),
		@TranslationEntry(key = "PARAM_DB_USER_PWD", value = "Password"),
		@TranslationEntry(key = "VAR_SAVE_USER_PASSWORD", value = "Save password")
	})
	public MySQLPanel()
	{
		CommonsCore.registerObject(this, MySQLPanel.class);
		// Host and port start prefilled. Those texts become the values when a configuration lacks
		// the keys, and getConfiguration writes them back unless they were edited.
		addTextField(getClass(), "PARAM_DB_HOST", "localhost", false);
		addTextField(getClass(), "PARAM_DB_PORT", "3306", false);
		addTextField(getClass(), "PARAM_DB_NAME", "", false);
		addTextField(getClass(), "PARAM_DB_USER", "", false);
		addTextField(getClass(), "PARAM_DB_USER_PWD", "", true);
		addCheckBox(getClass(), VAR_SAVE_USER_PASSWORD, false);
		// Checkbox values travel through the configuration as the strings "true" or "false".
		addCheckBox(getClass(), "PARAM_DB_USE_SSL", false);
		addTextField(getClass(), "PARAM_DB_ADDITIONAL_PARAMS", "", false);
	}
}
