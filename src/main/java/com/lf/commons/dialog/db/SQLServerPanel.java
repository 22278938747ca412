/*
 * Builds the SQL Server parameter panel from the same seven rows as the PostgreSQL one, differing
 * only in the prefilled port. Both panels therefore read and write the same configuration keys.
 */
package com.lf.commons.dialog.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

/**
 * Connection parameters of Microsoft SQL Server (<code>SQLServerConnector</code>).
 */
public class SQLServerPanel extends DatabaseParamsPanel
{
	@Translations(entries = {
		@TranslationEntry(key = "PARAM_DB_HOST", value = "Host"),
		@TranslationEntry(key = "PARAM_DB_PORT", value = "Port"),
		@TranslationEntry(key = "PARAM_DB_NAME", value = "Database"),
		@TranslationEntry(key = "PARAM_DB_ADDITIONAL_PARAMS", value = "Additional parameters"),
		@TranslationEntry(key = "PARAM_DB_USER", value = "User"),
		@TranslationEntry(key = "PARAM_DB_USER_PWD", value = "Password"),
		@TranslationEntry(key = "VAR_SAVE_USER_PASSWORD", value = "Save password")
	})
	public SQLServerPanel()
	{
		// Registration uses the literal class, while the labels below are fetched with getClass().
		// In a subclass the two name different classes.
		CommonsCore.registerObject(this, SQLServerPanel.class);
		addTextField(getClass(), "PARAM_DB_HOST", "localhost", false);
		addTextField(getClass(), "PARAM_DB_PORT", "1433", false);
		addTextField(getClass(), "PARAM_DB_NAME", "", false);
		addTextField(getClass(), "PARAM_DB_USER", "", false);
		addTextField(getClass(), "PARAM_DB_USER_PWD", "", true);
		addCheckBox(getClass(), VAR_SAVE_USER_PASSWORD, false);
		// This is the last row. Rows stack downward from the top while the base panel's filler row
		// takes the remaining height.
		addTextField(getClass(), "PARAM_DB_ADDITIONAL_PARAMS", "", false);
	}
}
