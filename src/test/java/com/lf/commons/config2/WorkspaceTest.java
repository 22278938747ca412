/*
 * Checks that a Workspace hands each registered unit its stored settings and stores them again on
 * save or unregister. A new Workspace on the same file is expected to read the saved state. Also
 * checks the entry and setting maps and the saving and restoring of a Swing component's state.
 */
package com.lf.commons.config2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Configuration;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkspaceTest {

	/** A unit keeping one text under its prefix. */
	static class TextUnit implements ConfigurableUnit {
		/**
		 * The value a unit keeps when the configuration has nothing under its prefix.
		 */
		String text = "default";
		/**
		 * Set and cleared through the register callbacks, so the test can see which callbacks ran.
		 */
		Workspace registeredIn;

		@Override
		public void configureUnit(String prefix, Configuration config) {
			// Reads with a default, so a first start with an empty configuration leaves text at
			// "default" rather than throwing.
			text = config.getObject(prefix + ".text", String.class, "default");
		}

		@Override
		public void storeUnit(String prefix, Configuration config) {
			config.setObject(prefix + ".text", text);
		}

		@Override
		public void unitRegistered(Workspace workspace, String id) {
			registeredIn = workspace;
		}

		@Override
		public void unitUnregistered(Workspace workspace, String id) {
			registeredIn = null;
		}
	}

	@Test
	void savesUnitsAndANewWorkspaceReadsThemBack(@TempDir Path dir) throws Exception {
		// The ws folder does not exist yet; save is expected to write the file anyway.
		File file = new File(dir.toFile(), "ws/workspace.conf");
		Workspace first = new Workspace(file, null);
		// No file exists yet, so the workspace is expected to count as fresh.
		assertTrue(first.isFresh());
		TextUnit unit = new TextUnit();
		// Registering calls unitRegistered and configures the unit from the workspace, which here
		// gives the default.
		first.registerUnit("editor", unit);
		assertSame(first, unit.registeredIn);
		assertEquals("default", unit.text);
		unit.text = "changed";
		// save asks each unit to store itself first, so "changed" lands in the file.
		first.save();

		Workspace second = new Workspace(file, null);
		assertFalse(second.isFresh());
		TextUnit restored = new TextUnit();
		// The restored unit gets "changed" because the second workspace read the file written by
		// the first.
		second.registerUnit("editor", restored);
		assertEquals("changed", restored.text);
		assertEquals("editor", second.findOptionUnitId(TextUnit.class));

		// unregistering stores the unit's state first
		restored.text = "again";
		// The unit is stored under editor before it is dropped, so its latest text stays in the
		// configuration.
		second.unregisterUnit(restored);
		assertNull(restored.registeredIn);
		assertFalse(second.containsUnit(restored));
		assertEquals("again", second.getConfiguration().getObject("editor.text", String.class));
		// The backup settings still hold the value as read from the file, not the one stored on
		// unregister.
		assertEquals("changed", second.getBackupSettings().getConfiguration().getObject("editor.text", String.class));
	}

	@Test
	void settingsEntriesAreUnitsAndSettingsAreValues() {
		Workspace ws = new Workspace(null, null);
		TextUnit unit = new TextUnit();
		// A unit given as an entry value is registered as a unit, and removeEntry unregisters it.
		ws.setEntry("shared", unit);
		assertTrue(ws.containsUnit(unit));
		ws.removeEntry("shared");
		assertFalse(ws.containsUnit(unit));
		assertEquals("dflt", ws.getSetting("k", "dflt"));
		ws.setSetting("k", 5);
		assertEquals(5, ws.getSetting("k", "dflt"));
		// Setting null removes the key, so the default is answered again.
		ws.setSetting("k", null);
		assertEquals("dflt", ws.getSetting("k", "dflt"));
	}

	@Test
	void componentStateIsSavedAndRestored() {
		Configuration config = new Configuration();
		JTextArea area = new JTextArea("first line\nsecond = line");
		// Saves under the prefix dlg and the name notes; restoreState must use the same pair to
		// find the text. The text contains a newline and an = sign.
		ComponentStateUtils.saveState("dlg", config, area, "notes");
		JTextArea restored = new JTextArea();
		ComponentStateUtils.restoreState("dlg", config, restored, "notes");
		assertEquals(area.getText(), restored.getText());
	}
}
