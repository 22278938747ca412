/*
 * Checks what the CommonsCore singleton answers from its bundled resources: the locale, the build
 * version, a class's text, a numbered message with a replaced placeholder, and an SQL statement
 * looked up by class and key.
 */
package com.lf.commons.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lf.commons.config2.Workspace;
import com.lf.commons.db.update.CSVTask;

import org.junit.jupiter.api.Test;

class CommonsCoreTest {

	@Test
	void answersTextsMessagesAndSqlStatements() {
		CommonsCore core = CommonsCore.getInstance();
		assertNotNull(core.getLocale());
		assertEquals("1.0.0", core.getBuildProperties().getVersion());
		assertEquals("Configuration written by the workspace", CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
		assertEquals("COMMONS-0023: SQL statements file x.conf could not be loaded",
				core.getMessages().getMessage("COMMONS-0023", core.getDefaultLocale(), true, "(%file%)", "x.conf"));
		// With null as the last argument the statement is answered as stored, with %table% not
		// replaced.
		assertEquals("select %table%.* from %table%", CommonsCore.getSqlStatement(CSVTask.class, "SELECT", null));
	}
}
