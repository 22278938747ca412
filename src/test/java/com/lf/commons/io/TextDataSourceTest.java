/*
 * Checks that a TextDataSource without a file stores its text, name and action through storeUnit
 * into a Configuration within a Workspace, and that a new source restores them with configureUnit.
 * Each source must be registered with the workspace under the same ID, ds1, before it is stored or
 * configured.
 */
package com.lf.commons.io;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.ds.TextDataSource;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDataSourceTest {

	@TempDir
	File dir;

	@Test
	void textWithoutFileIsKeptInTheWorkspaceAndRestored() {
		Workspace ws = new Workspace(new File(dir, "ws.conf"), CommonsCore.getInstance().getBuildProperties());
		Configuration config = new Configuration();
		// The file argument is null, so the text and the charset name are the only source of the
		// content.
		TextDataSource source = new TextDataSource("Notes", null, new Date(), null, "Grüße\nzwei".toCharArray(), "UTF-8", null, null,
				ActionDataSource.ACTION_FILE_EDIT);
		// Registered before storeUnit, because the store refers to the workspace and the unit ID.
		source.unitRegistered(ws, "ds1");
		source.storeUnit("ds1", config);

		TextDataSource restored = new TextDataSource();
		restored.unitRegistered(ws, "ds1");
		restored.configureUnit("ds1", config);
		// The umlauts survive the round trip, so the text is written and read back with the
		// charset it was given.
		assertEquals("Grüße\nzwei", new String(restored.getTextData()));
		assertEquals("Notes", restored.getName());
		assertEquals(ActionDataSource.ACTION_FILE_EDIT, restored.getAction());

		// a second restore finds the temporary file used up and keeps no text
		TextDataSource again = new TextDataSource();
		again.unitRegistered(ws, "ds1");
		again.configureUnit("ds1", config);
		assertNull(again.getTextData());
	}
}
