/*
 * Builds the Oracle parameter panel with twelve rows of the shared base. In order they are host,
 * port, database, SID, service name, user, password, the save-password box, a connect-as choice,
 * encryption algorithm, the report-remarks box and additional parameters.
 */
package com.lf.commons.dialog.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

/**
 * Connection parameters of Oracle (<code>OracleConnector</code>).
 */
public class OraclePanel extends DatabaseParamsPanel
{
	@Translations(entries = {
		@TranslationEntry(key = "PARAM_DB_HOST", value = "Host"),
		@TranslationEntry(key = "PARAM_DB_PORT", value = "Port"),
		@TranslationEntry(key = "PARAM_DB_NAME", value = "Database"),
		@TranslationEntry(key = "PARAM_DB_SID", value = "SID"),
		@TranslationEntry(key = "PARAM_DB_SERVICE", value = "Service name"),
		@TranslationEntry(key = "PARAM_DB_CONNECT_AS", value = "Connect as"),
		@TranslationEntry(key = "PARAM_DB_ENCRYPTION_ALGO", value = "Encryption algorithm"),
		@TranslationEntry(key = "PARAM_DB_ORACLE_REMARKS", value = "Report remarks"),
		@TranslationEntry(key = "PARAM_DB_ADDITIONAL_PARAMS", value = "Additional parameters"),
		@TranslationEntry(key = "PARAM_DB_USER", value = "User"),
		@TranslationEntry(key = "PARAM_DB_USER_PWD", value = "Password"),
		@TranslationEntry(key = "VAR_SAVE_USER_PASSWORD", value = "Save password")
	})
	public OraclePanel()
	{
		CommonsCore.registerObject(this, OraclePanel.class);
		addTextField(getClass(), "PARAM_DB_HOST", "localhost", false);
		addTextField(getClass(), "PARAM_DB_PORT", "1521", false);
		addTextField(getClass(), "PARAM_DB_NAME", "", false);
		// SID and service name are separate keys. Both are always written to the configuration,
		// and nothing here keeps one of them empty.
		addTextField(getClass(), "PARAM_DB_SID", "XE", false);
		addTextField(getClass(), "PARAM_DB_SERVICE", "", false);
		addTextField(getClass(), "PARAM_DB_USER", "", false);
		addTextField(getClass(), "PARAM_DB_USER_PWD", "", true);
		addCheckBox(getClass(), VAR_SAVE_USER_PASSWORD, false);
		// The editable combo defaults to its first entry, the empty string. Other typed text is
		// stored as well, and a null selection is read back as an empty string.
		addComboBox(getClass(), "PARAM_DB_CONNECT_AS", new String[] { "", "SYSDBA", "SYSOPER" });
		addTextField(getClass(), "PARAM_DB_ENCRYPTION_ALGO", "", false);
		addCheckBox(getClass(), "PARAM_DB_ORACLE_REMARKS", false);
		addTextField(getClass(), "PARAM_DB_ADDITIONAL_PARAMS", "", false);
	}
}
