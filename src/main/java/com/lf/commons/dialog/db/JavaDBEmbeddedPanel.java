/*
 * Fills the shared parameter panel for the embedded Derby connector with seven rows. In order they
 * are the database directory, user, password, the save-password box, the encryption box, the
 * encryption algorithm and the boot password.
 */
package com.lf.commons.dialog.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

/**
 * Connection parameters of the embedded Apache Derby (JavaDB) database (<code>DerbyEmbeddedConnector</code>); the database name is its directory.
 */
public class JavaDBEmbeddedPanel extends DatabaseParamsPanel
{
	/**
	 * The keys here match the parameter keys passed to the add calls below, because the base panel
	 * fetches each row's label text by that row's key.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "PARAM_DB_NAME", value = "Database directory"),
		@TranslationEntry(key = "PARAM_DB_ENCRYPTION", value = "Encrypt database"),
		@TranslationEntry(key = "PARAM_DB_ENCRYPTION_ALGO", value = "Encryption algorithm"),
		@TranslationEntry(key = "PARAM_DB_ENCRYPTION_KEY", value = "Boot password"),
		@TranslationEntry(key = "PARAM_DB_USER", value = "User"),
		@TranslationEntry(key = "PARAM_DB_USER_PWD", value = "Password"),
		@TranslationEntry(key = "VAR_SAVE_USER_PASSWORD", value = "Save password")
	})
	public JavaDBEmbeddedPanel()
	{
		CommonsCore.registerObject(this, JavaDBEmbeddedPanel.class);
		addTextField(getClass(), "PARAM_DB_NAME", "", false);
		addTextField(getClass(), "PARAM_DB_USER", "", false);
		addTextField(getClass(), "PARAM_DB_USER_PWD", "", true);
		addCheckBox(getClass(), VAR_SAVE_USER_PASSWORD, false);
		addCheckBox(getClass(), "PARAM_DB_ENCRYPTION", false);
		// This is the prefilled algorithm text, and setConfiguration falls back to it whenever the
		// given configuration holds no value for this key.
		addTextField(getClass(), "PARAM_DB_ENCRYPTION_ALGO", "AES/CBC/NoPadding", false);
		addTextField(getClass(), "PARAM_DB_ENCRYPTION_KEY", "", true);
	}
}
